/*
 * Shows a dialog for picking one of seven bundled SkinLF theme packs and switching the look and
 * feel to it. The action's state starts from whether the current look and feel is named SkinLF,
 * and the action is disabled when the SkinLF class cannot be loaded. The dialog is built once;
 * Apply loads the pack at the selected list index, and Close or closing the window hides the
 * dialog and resyncs the state.
 */
package com.gardaria.jloox.editor;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * H1: SkinLnFAction lets the user pick a SkinLF theme pack
 */
final class SkinLnFAction extends AbstractLookAndFeelAction implements Constants {

    // H2: ACTION is the key of this Action
    private final static String ACTION = "skinLnF-look";
    
    // H2: DIALOG_TITLE is the key for the dialog's title
    private final static String DIALOG_TITLE = ACTION + "Title";
    
    // H2: keys for the labels of the dialog's buttons
    private final static String DIALOG_APPLY = ACTION + "ApplyLabel";  
    private final static String DIALOG_CLOSE = ACTION + "CloseLabel";

    // H2: _dialog is the dialog itself
    private DialogFrame _dialog = null;
    private JList list;
    private JLooxMaker _jlm;
    private LxAbstractGraph _graph = null;
    /**
     * themeNames and themeFiles are parallel: the selected list index picks the zip at the same
     * position, so both arrays must keep the same order and length.
     */
    private final String[] themeNames={"Aqua", "BBJ", "BeOS", "MacOS", "Modern", "Whistler", "XP Luna"};
    private final String[] themeFiles={"aquathemepack.zip", "bbjthemepack.zip", "beosthemepack.zip","macosthemepack.zip",  "modernthemepack.zip", "whistlerthemepack.zip", "xplunathemepack.zip"};


    public SkinLnFAction(LxAbstractGraph graph) {
        // The third argument is true only while the active look and feel reports the name SkinLF.
        super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("SkinLF"));
        _graph = graph;        
        try {
            // The lookup only probes for the SkinLF library on the class path, so a missing
            // library disables the action up front.
            Class.forName("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
        } catch(ClassNotFoundException cnfe) {
            setEnabled(false);
        }
    }    

    public void processAction(ActionEvent e) {
        // Later invocations reuse the hidden dialog, which keeps the last list selection.
        if(_dialog != null) {
            _dialog.show();
            return;
        }
        
        final Container panel = new JPanel();

        panel.setLayout(new BorderLayout());
        list = new JList();
               
        panel.add(new JScrollPane(list), BorderLayout.CENTER);
        list.setListData(themeNames);
        final Container cpanel = new JPanel();
        cpanel.setLayout(new FlowLayout());
        panel.add(cpanel, BorderLayout.SOUTH);

        // The given label is used when no property source defines the key.
        final JButton apply = new JButton(Resources.get(DIALOG_APPLY, "Apply"));
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                apply();
            }
        });
        cpanel.add(apply);
        
        final JButton cancel = new JButton(Resources.get(DIALOG_CLOSE, "Close"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        });
        cpanel.add(cancel);

        _dialog = new DialogFrame(_graph, Resources.get(DIALOG_TITLE, "SkinLF themes"), true);
        // The dialog may be hosted in a JDialog or a JInternalFrame, so the close listener is
        // attached to whichever is returned; both routes run cancel.
        Container c =  _dialog.getDialog();
        if(c instanceof JDialog) {
            ((JDialog)c).addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    cancel();
                }
            });
        } else if(c instanceof JInternalFrame) {
            ((JInternalFrame)c).addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent e) {
                cancel();
                }
            });
        }        
       
        _dialog.getContentPane().add(panel);
        _dialog.pack();
        _dialog.setVisible(true);
    }
    
    private void apply() {
        try {
            // With nothing selected the index is -1, the array access throws, and the catch only
            // prints the trace, leaving the look unchanged.
            String pack=themeFiles[list.getSelectedIndex()];
            com.l2fprod.gui.plaf.skin.Skin skin=null;
            // Theme packs are loaded from the class path under com/gardaria/jloox/editor/themes/.
            SkinLookAndFeel.setSkin(SkinLookAndFeel.loadThemePack(Resources.getURL("com/gardaria/jloox/editor/themes/"+pack)));
            _setLook("com.l2fprod.gui.plaf.skin.SkinLookAndFeel");
        }  catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }    

    final void cancel() {
        // Hiding instead of disposing keeps the dialog for reuse; the state then follows the look
        // and feel actually in use.
        _dialog.setVisible(false);
        setState(UIManager.getLookAndFeel().getName().equals("SkinLF"));
    }
}
