/*
 * Builds Swing actions that carry a name, label, tool tip and optional icon, and runs each one's
 * work between the pre- and post-processing hooks of the action processor that Lx holds.
 * augmentList merges arrays of such actions by name, so a later action overrides an earlier one.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * An action of jLoox, known by its name. Subclasses do their work in processAction, between the
 * two calls of the action processor installed with Lx.setActionProcessor.
 */
public abstract class LxAbstractAction extends AbstractAction
{
    private final String _actionName;

    /**
     * @param name the action name
     * @param label the text of its menu item
     * @param tooltip the tool tip of its menu item
     * @param icon the class path of its icon, or null
     * @param enabled whether it starts enabled
     */
    public LxAbstractAction(String name, String label, String tooltip, String icon, boolean enabled)
    {
        super(label);
        _actionName = name;
        putValue(Action.SHORT_DESCRIPTION, tooltip);
        if(icon != null)
        {
            // The icon path is looked up on the class path through the class loader; a path that
            // finds no resource leaves the action without an icon.
            URL url = LxAbstractAction.class.getClassLoader().getResource(icon);
            if(url != null)
                putValue(Action.SMALL_ICON, new ImageIcon(url));
        }
        setEnabled(enabled);
    }

    /**
     * The actions of <code>list</code> followed by those of <code>additions</code>; an addition
     * replaces an action of the same name.
     */
    public static LxAbstractAction[] augmentList(LxAbstractAction[] list, LxAbstractAction[] additions)
    {
        // Example: list [A, B] with additions [B2, C] gives [A, B2, C]; a replacing action goes to
        // the end, so [B, A] with [B2] gives [A, B2].
        java.util.Vector v = new java.util.Vector(java.util.Arrays.asList(list));
        for(int i = 0; i < additions.length; i++)
        {
            for(int j = 0; j < v.size(); j++)
                if(((LxAbstractAction)v.elementAt(j)).getActionName().equals(additions[i].getActionName()))
                    v.removeElementAt(j--);
            v.addElement(additions[i]);
        }
        LxAbstractAction[] result = new LxAbstractAction[v.size()];
        v.copyInto(result);
        return result;
    }

    public String getActionName()
    {
        return _actionName;
    }

    public void actionPerformed(ActionEvent event)
    {
        Lx.ActionProcessor processor = Lx.getActionProcessor();
        Object source = event == null ? null : event.getSource();
        // A processor whose preprocessing returns false cancels the action, so neither
        // processAction nor postprocessing runs; with no processor the work always runs.
        if(processor != null && !processor.preprocessing(this, source, event))
            return;
        processAction(event);
        if(processor != null)
            processor.postprocessing(this, source, event);
    }

    /** Does the work of the action. */
    public abstract void processAction(ActionEvent event);
}
