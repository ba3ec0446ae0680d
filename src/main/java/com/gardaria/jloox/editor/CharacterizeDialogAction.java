package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "characterize-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class CharacterizeDialogAction extends AbstractDialogAction
{
    CharacterizeDialogAction(LxAbstractGraph graph)
    {
        super("characterize-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
