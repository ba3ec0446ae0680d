package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "digit-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class DigitDialogAction extends AbstractDialogAction
{
    DigitDialogAction(LxAbstractGraph graph)
    {
        super("digit-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
