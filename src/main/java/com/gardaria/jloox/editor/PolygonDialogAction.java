package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "polygon-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class PolygonDialogAction extends AbstractDialogAction
{
    PolygonDialogAction(LxAbstractGraph graph)
    {
        super("polygon-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
