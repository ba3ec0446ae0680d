/*
 * Gives each unlocked selected element a clone of its current style, all inside one undoable edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;

import java.awt.event.ActionEvent;

/**
 * The "detach-style" action on the selection: each selected object gets its own copy of its
 * style.
 */
final class DetachStyleAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    DetachStyleAction(LxAbstractGraph graph)
    {
        super("detach-style", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // Locked objects are left out, unlike the detach-clip and detach-traj actions, which take
        // the whole selection.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            // Objects that are not an LxElement are skipped. The clone is cast back to
            // LxAbstractStyle for setStyle.
            for(int i = 0; i < selection.length; i++)
                if(selection[i] instanceof LxElement)
                    ((LxElement)selection[i]).setStyle((LxAbstractStyle)((LxElement)selection[i]).getStyle().clone());
        });
    }
}
