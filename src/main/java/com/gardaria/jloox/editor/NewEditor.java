/*
 * Opens one more independent editor. In MDI mode a new JLooxMaker goes into an LxInternalFrame on
 * the shared desktop pane; otherwise it goes into its own JFrame. Either way the new editor's menu
 * bar, icon and numbered title are put on the container, and the container is registered as the
 * editor's parent. Closing the container calls the editor's close with that parent.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameEvent;

/**
 * New editor action. Opens a new editor, in an internal frame in MDI mode
 * or in a new frame otherwise.
 */
class NewEditor extends LxAbstractAction implements Constants {

    /** ACTION = "new-editor" */
    private static final String ACTION = "new-editor";

    /** DIALOG_MSG = "new-editorMessage" */
    protected static final String DIALOG_MSG = "new-editorMessage";

    private String _save_msg;
    private boolean _force_change;
    private JLooxMaker _jlm = null;

    /**
     * Create new editor action.
     *
     * @param jlm a JLooxMaker
     */
    public NewEditor(JLooxMaker jlm) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/newwin.gif", true);
        _jlm = jlm;
    }

    /**
     * Open a new editor.
     *
     * @param event an action event
     */
    public void processAction(ActionEvent event) {

        if (JLooxMaker.isMDI()) {
            JDesktopPane desktop = JLooxMaker.getDesktopPane();
            LxInternalFrame someInternalFrame;

            someInternalFrame = new LxInternalFrame();
            JLooxMaker editor2 = new JLooxMaker();
            JMenuBar mb = editor2.getMenuBar();
            if (mb != null)
                someInternalFrame.setJMenuBar(mb);
            someInternalFrame.setFrameIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));
            // Fixed placement at 10,10 with a 400 by 500 size, so each internal editor opens on
            // the same spot.
            someInternalFrame.setBounds(10, 10, 400, 500);
            someInternalFrame.getContentPane().add(editor2);

            someInternalFrame.setResizable(true);
            someInternalFrame.setMaximizable(true);
            someInternalFrame.setIconifiable(true);
            someInternalFrame.setClosable(true);
            someInternalFrame.show();
            someInternalFrame.setTitle(Resources.get("title") + " " + editor2.getNum());
            someInternalFrame.setBackground(Color.lightGray);
            someInternalFrame.addInternalFrameListener(new javax.swing.event.InternalFrameAdapter() {
                public void internalFrameClosing(InternalFrameEvent e) {
                    // The parent is looked up when the frame closes, so it sees the value set just
                    // after the frame is added to the desktop.
                    editor2.close(editor2.getEditorParent());
                }
            });

            desktop.add(someInternalFrame, JLayeredPane.DEFAULT_LAYER);

            editor2.setEditorParent(someInternalFrame);
            // Makes the new frame the active one on the desktop.
            desktop.getDesktopManager().activateFrame(someInternalFrame);

        } else {
            JFrame e = new JFrame();
            JLooxMaker editor2 = new JLooxMaker();
            JMenuBar mb = editor2.getMenuBar();
            if (mb != null)
                e.setJMenuBar(mb);
            e.setIconImage(new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")).getImage());
            e.setTitle(Resources.get("title") + " " + editor2.getNum());
            e.setBackground(Color.lightGray);
            e.getContentPane().setLayout(new BorderLayout());
            e.getContentPane().add(editor2, BorderLayout.CENTER);
            // The window is never closed automatically. The listener below hides it only when the
            // editor's close returns true, so a refused close leaves the window open.
            e.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            e.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent evt) {
                    if (!editor2.close(editor2.getEditorParent()))
                        return;
                    // The window is only hidden, not disposed.
                    evt.getWindow().setVisible(false);
                }
            });
            // Pack gives a natural size and Resources.setBounds is applied after it. The window is
            // then shifted 20 pixels right and down, so a location of (100, 50) becomes (120, 70).
            e.pack();
            Resources.setBounds(e);
            Point pt = e.getLocation(null);
            pt.translate(20, 20);
            e.setLocation(pt);
            e.addComponentListener(new ComponentAdapter() {
                public void componentMoved(ComponentEvent e2) {
                    // Every move of the window is passed to the editor together with the frame
                    // itself.
                    editor2.notifyMoveDialog(e);
                }
            });
            e.show();
            // Raised after showing so the new editor opens above the existing windows.
            e.toFront();
            // Set after showing; the listeners read getEditorParent only when they fire, so they
            // see this frame.
            editor2.setEditorParent(e);
        }
    }
}
