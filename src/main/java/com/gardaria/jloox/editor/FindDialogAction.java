package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "find-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class FindDialogAction extends AbstractDialogAction
{
    FindDialogAction(LxAbstractGraph graph)
    {
        super("find-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
