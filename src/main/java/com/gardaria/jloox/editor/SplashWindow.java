/*
 * Builds a borderless window owned by the frame, with the startup image above a one-line caption,
 * and shows it centred on the screen as soon as it is constructed. setComment may then be called
 * from any thread to change the caption.
 */
package com.gardaria.jloox.editor;

import java.awt.BorderLayout;
import java.awt.Image;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * The window shown while the editor starts: its image and a line telling what is being done.
 */
class SplashWindow extends JWindow
{
    private final JLabel _comment = new JLabel(" ");

    SplashWindow(JFrame owner, Image image)
    {
        super(owner);
        getContentPane().add(new JLabel(new ImageIcon(image)), BorderLayout.CENTER);
        _comment.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        getContentPane().add(_comment, BorderLayout.SOUTH);
        pack();
        // Passing null centres the window on the screen; it follows pack so the final size is
        // used.
        setLocationRelativeTo(null);
        setVisible(true);
    }

    void setComment(final String comment)
    {
        // The text is set later on the event dispatch thread, so startup code on another thread
        // never touches the label itself.
        SwingUtilities.invokeLater(() -> _comment.setText(comment));
    }
}
