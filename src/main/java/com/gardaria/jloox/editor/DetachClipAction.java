/*
 * Clears the clip of every selected object in one undoable edit, undoing what the clip action set.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

/**
 * The "detach-clip" action on the selection: the selected objects are drawn whole again.
 */
final class DetachClipAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    DetachClipAction(LxAbstractGraph graph)
    {
        super("detach-clip", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        final Object[] selection = _graph.getSelectedObjects();
        // Runs even with nothing selected, giving an edit that changes nothing. Locked objects are
        // included, since getSelectedObjects is used.
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
                ((LxComponent)selection[i]).setClip(null);
        });
    }
}
