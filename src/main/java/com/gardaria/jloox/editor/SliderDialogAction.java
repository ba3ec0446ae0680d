package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "slider-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class SliderDialogAction extends AbstractDialogAction
{
    SliderDialogAction(LxAbstractGraph graph)
    {
        super("slider-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
