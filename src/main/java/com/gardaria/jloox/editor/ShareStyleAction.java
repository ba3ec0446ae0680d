package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "share-style" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class ShareStyleAction extends LxAbstractAction implements Constants
{
    ShareStyleAction(LxAbstractGraph graph)
    {
        super("share-style", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
