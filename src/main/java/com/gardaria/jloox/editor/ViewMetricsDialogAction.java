package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

/**
 * The view metrics dialog. Its job is not written yet: the action stays disabled and out of the
 * menus.
 */
final class ViewMetricsDialogAction extends AbstractDialogAction
{
    ViewMetricsDialogAction(LxAbstractGraph graph, LxAbstractView view, JLooxMaker jlm)
    {
        super("view-metrics-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }
}
