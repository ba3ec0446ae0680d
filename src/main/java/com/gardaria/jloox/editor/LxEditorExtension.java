/*
 * Lets extra action sets, named in the "userClasses" resource, add named actions to the editor,
 * each built for a given view, and receive a graph through setGraph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

/**
 * A set of actions added to the editor by the "userClasses" resource; its action names can be
 * used in the menus and toolbars.
 */
public interface LxEditorExtension
{
    /** The names of the actions it offers. */
    String[] getActionNames();

    /** The action named <code>name</code>, for the view <code>view</code>. */
    LxAbstractAction getAction(String name, LxAbstractView view);

    /**
     * Gives the extension a graph; the interface itself sets no order between this call and
     * getAction.
     */
    void setGraph(LxAbstractGraph graph);
}
