package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "spy-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class SpyDialogAction extends AbstractDialogAction
{
    SpyDialogAction(LxAbstractGraph graph)
    {
        super("spy-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
