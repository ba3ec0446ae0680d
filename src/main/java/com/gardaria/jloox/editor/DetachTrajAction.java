package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "detach-traj" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class DetachTrajAction extends LxAbstractAction implements Constants
{
    DetachTrajAction(LxAbstractGraph graph)
    {
        super("detach-traj", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
