/*
 * Makes the last selected object the clip of each other selected object, in one undoable edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxVectorial;

import java.awt.event.ActionEvent;

/**
 * The "clip" action on the selection: the last selected shape clips the other selected objects,
 * which are drawn only inside its outline.
 */
final class ClipAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    ClipAction(LxAbstractGraph graph)
    {
        super("clip", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        final Object[] selection = _graph.getSelectedObjects();
        // Needs two or more objects, the last being an LxVectorial; otherwise nothing happens.
        // With A, B and C selected in that order, C clips A and B and is not clipped itself.
        if(selection.length < 2 || !(selection[selection.length - 1] instanceof LxVectorial))
            return;
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length - 1; i++)
                ((LxComponent)selection[i]).setClip((LxComponent)selection[selection.length - 1]);
        });
    }
}
