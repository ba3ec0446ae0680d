/*
 * Attaches every selected object except the last to the last one as its trajectory. The change is
 * made in one undoable edit through AbstractDialogAction._edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLine;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxPathElement;

import java.awt.event.ActionEvent;

/**
 * The "attach-traj" action on the selection: the other selected objects go round the outline of
 * the last selected line, polyline or path, their trajectory.
 */
final class AttachTrajAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    AttachTrajAction(LxAbstractGraph graph)
    {
        super("attach-traj", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        final Object[] selection = _graph.getSelectedObjects();
        // At least two objects are needed: one or more to move, plus the trajectory.
        if(selection.length < 2)
            return;
        // Selection order decides the roles, so the object selected last must be the line,
        // polyline or path. Any other kind makes the action do nothing.
        final LxComponent trajectory = (LxComponent)selection[selection.length - 1];
        if(!(trajectory instanceof LxAbstractLine || trajectory instanceof LxPathElement))
            return;
        // The selection array is read before the edit runs, so the lambda works on that snapshot.
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length - 1; i++)
                ((LxComponent)selection[i]).setTrajectory(trajectory);
        });
    }
}
