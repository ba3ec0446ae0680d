package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * An action that shows a dialog over the graph's view, made once by _createDialog and shown
 * again on later calls.
 */
abstract class AbstractDialogAction extends LxAbstractAction implements Constants
{
    /** The buttons _createDialog can put under the content, added up. */
    static final int APPLY = 1;
    static final int REAPPLY = 2;
    static final int RESET = 4;
    static final int CLOSE = 8;
    static final int UPDATE = 16;

    protected static final Border stdBorder =
        BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6));

    protected LxAbstractGraph _graph = null;
    protected DialogFrame _dialog = null;
    /** The button focused when the dialog shows. */
    protected Component _focusButton = null;

    AbstractDialogAction(String name, String label, String tooltip, String icon, boolean enabled)
    {
        super(name, label, tooltip, icon, enabled);
    }

    /** Shows the dialog again; subclasses make it on their first call. */
    public void processAction(ActionEvent event)
    {
        if(_dialog != null)
        {
            _dialog.show();
            if(_focusButton != null)
                _focusButton.requestFocus();
        }
    }

    /**
     * Makes and shows the dialog titled <code>title</code> over the first view of
     * <code>graph</code>: <code>message</code> above <code>content</code>, and the
     * <code>buttons</code> below.
     */
    void _createDialog(LxAbstractGraph graph, String title, JPanel content, String message, int buttons)
    {
        _dialog = new DialogFrame(graph, title, false);
        Container pane = _dialog.getContentPane();
        pane.setLayout(new BorderLayout());
        if(message != null)
        {
            JLabel label = new JLabel(message);
            label.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
            pane.add(label, BorderLayout.NORTH);
        }
        pane.add(content, BorderLayout.CENTER);
        JPanel south = new JPanel();
        _button(south, buttons, APPLY, APPLY_STR, "Apply");
        _button(south, buttons, REAPPLY, REAPPLY_STR, "Reapply");
        _button(south, buttons, UPDATE, UPDATE_STR, "Update");
        _button(south, buttons, RESET, RESET_STR, "Reset");
        _button(south, buttons, CLOSE, CLOSE_STR, "Close");
        pane.add(south, BorderLayout.SOUTH);

        Container dialog = _dialog.getDialog();
        dialog.addComponentListener(new AbstractDialogAction$3(this, title));
        if(dialog instanceof Window)
            ((Window)dialog).addWindowListener(new AbstractDialogAction$12(this));
        else if(dialog instanceof JInternalFrame)
            ((JInternalFrame)dialog).addInternalFrameListener(new AbstractDialogAction$13(this));
        _dialog.pack();
        _dialog.center();
        _dialog.show();
        if(_focusButton != null)
            _focusButton.requestFocus();
    }

    private void _button(JPanel panel, int buttons, final int which, String key, String label)
    {
        if((buttons & which) == 0)
            return;
        JButton button = new JButton(Resources.get(key, label));
        button.addActionListener(e -> {
            if(which == APPLY) _apply();
            else if(which == REAPPLY) _reapply();
            else if(which == UPDATE) _update();
            else if(which == RESET) _reset();
            else _close();
        });
        panel.add(button);
        if(_focusButton == null)
            _focusButton = button;
    }

    protected void _apply()
    {
    }

    protected void _reapply()
    {
    }

    protected void _update()
    {
    }

    protected void _reset()
    {
    }

    /** Hides the dialog. */
    void _close()
    {
        if(_dialog != null)
            _dialog.setVisible(false);
    }
}
