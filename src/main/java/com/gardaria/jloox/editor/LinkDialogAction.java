package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "link-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class LinkDialogAction extends AbstractDialogAction
{
    LinkDialogAction(LxAbstractGraph graph)
    {
        super("link-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
