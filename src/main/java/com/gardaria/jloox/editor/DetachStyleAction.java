package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "detach-style" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class DetachStyleAction extends LxAbstractAction implements Constants
{
    DetachStyleAction(LxAbstractGraph graph)
    {
        super("detach-style", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
