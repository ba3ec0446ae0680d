package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "detach-clip" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class DetachClipAction extends LxAbstractAction implements Constants
{
    DetachClipAction(LxAbstractGraph graph)
    {
        super("detach-clip", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
