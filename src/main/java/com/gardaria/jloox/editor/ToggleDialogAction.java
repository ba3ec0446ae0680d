package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "toggle-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class ToggleDialogAction extends AbstractDialogAction
{
    ToggleDialogAction(LxAbstractGraph graph)
    {
        super("toggle-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
