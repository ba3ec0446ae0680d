package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "array-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class ArrayDialogAction extends AbstractDialogAction
{
    ArrayDialogAction(LxAbstractGraph graph)
    {
        super("array-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
