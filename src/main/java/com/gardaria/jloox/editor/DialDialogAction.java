package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "dial-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class DialDialogAction extends AbstractDialogAction
{
    DialDialogAction(LxAbstractGraph graph)
    {
        super("dial-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
