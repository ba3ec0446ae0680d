package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "knob-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class KnobDialogAction extends AbstractDialogAction
{
    KnobDialogAction(LxAbstractGraph graph)
    {
        super("knob-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
