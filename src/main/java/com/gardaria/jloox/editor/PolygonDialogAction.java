/*
 * Sets whether the selected polylines are closed, through a form with a single check box; Update
 * loads it from the first selected polyline.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractPolyline;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The "polygon-dialog" dialog: whether the selected polylines are closed, as polygons.
 */
final class PolygonDialogAction extends AbstractDialogAction
{
    private final JCheckBox _closed = new JCheckBox();

    PolygonDialogAction(LxAbstractGraph graph)
    {
        super("polygon-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        // UPDATE lets the box be reloaded from the selection.
        _form(new String[] { "Closed" }, new JComponent[] { _closed }, APPLY | UPDATE | CLOSE);
    }

    /** Shows whether the first selected polyline is closed. */
    protected void _update()
    {
        // With no polyline selected, the box keeps its state.
        LxAbstractPolyline p = (LxAbstractPolyline)_first(LxAbstractPolyline.class);
        if(p != null)
            _closed.setSelected(p.isClosed());
    }

    protected void _apply()
    {
        // Every selected polyline takes the box's current state.
        _applyTo(LxAbstractPolyline.class, p -> ((LxAbstractPolyline)p).setClosed(_closed.isSelected()));
    }
}
