package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "push-button-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class PushButtonDialogAction extends AbstractDialogAction
{
    PushButtonDialogAction(LxAbstractGraph graph)
    {
        super("push-button-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
