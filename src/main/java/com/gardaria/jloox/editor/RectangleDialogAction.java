package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "rectangle-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class RectangleDialogAction extends AbstractDialogAction
{
    RectangleDialogAction(LxAbstractGraph graph)
    {
        super("rectangle-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
