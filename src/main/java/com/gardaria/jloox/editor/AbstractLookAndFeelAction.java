/*
 * Base for actions that apply a look and feel to every open window and keep their check states
 * exclusive. The checked state lives in the Action SELECTED_KEY value, so check items bound to the
 * action follow it. All instances register in one static list at construction, so that _setLook
 * can update the state of every look after a switch.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Window;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * An action that switches every window to a look and feel. Its state, shown as a check item,
 * tells whether its look is the one in use.
 */
abstract class AbstractLookAndFeelAction extends LxAbstractAction implements Constants
{
    /** Every look action, so that switching unchecks the others. */
    private static final Vector _looks = new Vector();

    protected LxAbstractGraph _graph;

    AbstractLookAndFeelAction(LxAbstractGraph graph, String name, boolean state)
    {
        super(name, BLANK, BLANK, null, true);
        _graph = graph;
        setState(state);
        // Instances stay in _looks for as long as the class is loaded; nothing here removes them.
        _looks.addElement(this);
    }

    void setState(boolean state)
    {
        putValue(Action.SELECTED_KEY, Boolean.valueOf(state));
    }

    boolean getState()
    {
        // An unset value is null, which reads as false.
        return Boolean.TRUE.equals(getValue(Action.SELECTED_KEY));
    }

    /** Disables the action when the look <code>className</code> is not installed here. */
    void _disableIfUnsupported(String className)
    {
        // Compares full class names with UIManager's installed list; with no match the action is
        // disabled but its state is left as it was.
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        for(int i = 0; i < installed.length; i++)
            if(installed[i].getClassName().equals(className))
                return;
        setEnabled(false);
    }

    /** Switches to the look <code>className</code> and updates every window. */
    void _setLook(String className)
    {
        // done turns true only when setting the look and refreshing every window all succeeded.
        boolean done = false;
        try
        {
            UIManager.setLookAndFeel(className);
            Window[] windows = Window.getWindows();
            // Every Window, hidden ones included, is refreshed, so dialogs built earlier take the
            // new look when shown again.
            for(int i = 0; i < windows.length; i++)
                SwingUtilities.updateComponentTreeUI(windows[i]);
            done = true;
        }
        catch(Exception e)
        {
            // A failure leaves done false and reports e.toString() in an error box with no parent
            // window.
            JOptionPane.showMessageDialog(null, e.toString(), Resources.get(TITLE_STR), JOptionPane.ERROR_MESSAGE);
        }
        // Trace: if the switch succeeded, this action is checked and every other unchecked; if it
        // failed, this action is unchecked and the others keep their states.
        for(int i = 0; i < _looks.size(); i++)
        {
            AbstractLookAndFeelAction look = (AbstractLookAndFeelAction)_looks.elementAt(i);
            if(look == this)
                look.setState(done);
            else if(done)
                look.setState(false);
        }
    }
}
