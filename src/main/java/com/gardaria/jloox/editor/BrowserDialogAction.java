package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

/**
 * The "browser-dialog" dialog. Its job is not written yet: the action stays disabled and out of the menus.
 */
final class BrowserDialogAction extends AbstractDialogAction
{
    BrowserDialogAction(LxAbstractGraph graph)
    {
        super("browser-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
