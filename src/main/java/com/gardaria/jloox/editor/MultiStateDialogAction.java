package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "multi-state-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class MultiStateDialogAction extends AbstractDialogAction
{
    MultiStateDialogAction(LxAbstractGraph graph)
    {
        super("multi-state-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
