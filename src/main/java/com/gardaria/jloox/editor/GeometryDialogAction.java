package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "geometry-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class GeometryDialogAction extends AbstractDialogAction
{
    GeometryDialogAction(LxAbstractGraph graph)
    {
        super("geometry-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
