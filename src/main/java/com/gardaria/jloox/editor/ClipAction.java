package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "clip" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class ClipAction extends LxAbstractAction implements Constants
{
    ClipAction(LxAbstractGraph graph)
    {
        super("clip", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
