package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The layer assignment dialog. Its job is not written yet: the action stays disabled and out of
 * the menus.
 */
final class LayerAssDialogAction extends AbstractDialogAction
{
    LayerAssDialogAction(LxAbstractGraph graph)
    {
        super("layer-assignment-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }

    /** Called when the graph changes or is saved; there is no dialog to refresh yet. */
    void update()
    {
    }
}
