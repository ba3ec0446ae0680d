package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "dyno-chain-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class DynoChainDialogAction extends AbstractDialogAction
{
    DynoChainDialogAction(LxAbstractGraph graph)
    {
        super("dyno-chain-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
