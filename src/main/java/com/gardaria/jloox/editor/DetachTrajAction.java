/*
 * Clears the trajectory of every selected object in one undoable edit, undoing what attach-traj
 * set.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

/**
 * The "detach-traj" action on the selection: the selected objects stop where they are on their
 * trajectories.
 */
final class DetachTrajAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    DetachTrajAction(LxAbstractGraph graph)
    {
        super("detach-traj", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        final Object[] selection = _graph.getSelectedObjects();
        // Locked objects are included, and an empty selection gives an edit that changes nothing.
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
                ((LxComponent)selection[i]).setTrajectory(null);
        });
    }
}
