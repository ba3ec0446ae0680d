package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "align-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class AlignDialogAction extends AbstractDialogAction
{
    AlignDialogAction(LxAbstractGraph graph)
    {
        super("align-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
