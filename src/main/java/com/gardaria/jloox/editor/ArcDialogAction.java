package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "arc-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class ArcDialogAction extends AbstractDialogAction
{
    ArcDialogAction(LxAbstractGraph graph)
    {
        super("arc-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
