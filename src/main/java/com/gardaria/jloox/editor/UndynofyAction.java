package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * The "undynofy" action on the selection. Its job is not written yet: it stays disabled and out of the
 * menus.
 */
final class UndynofyAction extends LxAbstractAction implements Constants
{
    UndynofyAction(LxAbstractGraph graph)
    {
        super("undynofy", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
