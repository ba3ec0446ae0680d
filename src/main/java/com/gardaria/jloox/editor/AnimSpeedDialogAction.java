package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "anim-speed-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class AnimSpeedDialogAction extends AbstractDialogAction
{
    AnimSpeedDialogAction(LxAbstractGraph graph)
    {
        super("anim-speed-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
