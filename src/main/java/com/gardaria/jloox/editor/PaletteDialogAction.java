package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "palette-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class PaletteDialogAction extends AbstractDialogAction
{
    PaletteDialogAction(LxAbstractGraph graph)
    {
        super("palette-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
