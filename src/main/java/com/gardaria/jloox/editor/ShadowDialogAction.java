package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "shadow-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class ShadowDialogAction extends AbstractDialogAction
{
    ShadowDialogAction(LxAbstractGraph graph)
    {
        super("shadow-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
