/*
 * Builds a modal font dialog from a family list, a size spinner and bold and italic boxes, with a
 * label that previews the current choice. Every control fires the same update runnable, so the
 * preview always uses the font that OK would return. Both the preview and the result come from
 * _font, which reads the controls at that moment. Cancelling or closing the dialog returns the
 * starting font.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A dialog to choose a font: family, size, bold and italic, with a sample text.
 */
public class LxFontChooser
{
    private LxFontChooser()
    {
    }

    /** Returns the chosen font, or <code>font</code> if the dialog is cancelled. */
    public static Font showDialog(Component parent, Font font, String sample)
    {
        // With no font given, the default font is both the starting point and the value a cancel
        // returns.
        if(font == null)
            font = Lx.getDefaultFont();
        final JComboBox family = new JComboBox(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        family.setSelectedItem(font.getFamily());
        // Sizes run from 2 to 200 in steps of 1.
        final JSpinner size = new JSpinner(new SpinnerNumberModel(font.getSize(), 2, 200, 1));
        final JCheckBox bold = new JCheckBox("Bold", font.isBold());
        final JCheckBox italic = new JCheckBox("Italic", font.isItalic());
        // A null or empty sample falls back to the word "sample", so the preview is never blank.
        final JLabel preview = new JLabel(sample == null || sample.length() == 0 ? "sample" : sample);
        Runnable update = () -> preview.setFont(_font(family, size, bold, italic));
        family.addActionListener(e -> update.run());
        size.addChangeListener(e -> update.run());
        bold.addActionListener(e -> update.run());
        italic.addActionListener(e -> update.run());
        // Run once now so the preview shows the starting font before any control changes.
        update.run();
        JPanel controls = new JPanel();
        controls.add(family);
        controls.add(size);
        controls.add(bold);
        controls.add(italic);
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(controls, BorderLayout.NORTH);
        panel.add(preview, BorderLayout.CENTER);
        // Any result other than OK, including closing the window, counts as a cancel.
        if(JOptionPane.showConfirmDialog(parent, panel, "Font", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION)
            return font;
        return _font(family, size, bold, italic);
    }

    private static Font _font(JComboBox family, JSpinner size, JCheckBox bold, JCheckBox italic)
    {
        // The style flags are combined with OR: bold and italic together give Font.BOLD |
        // Font.ITALIC.
        return new Font((String)family.getSelectedItem(), (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0),
                        ((Number)size.getValue()).intValue());
    }
}
