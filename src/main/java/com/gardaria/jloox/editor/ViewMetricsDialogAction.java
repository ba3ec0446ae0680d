/*
 * A form with the view's zoom factor in an editable field, the graph's bounds in a label and a Fit
 * button. _update reads the zoom and the bounds into the form. Fit refits the view and reads them
 * again. _apply parses the zoom field and sets it on the view when it is positive.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The "view-metrics-dialog" dialog: the zoom factor of the view, which Apply sets, the bounds of
 * the graph, and "Fit", which fits the view to the graph.
 */
final class ViewMetricsDialogAction extends AbstractDialogAction
{
    private final LxAbstractView _view;
    private final JTextField _zoom = new JTextField(6);
    private final JLabel _bounds = new JLabel();

    ViewMetricsDialogAction(LxAbstractGraph graph, LxAbstractView view, JLooxMaker jlm)
    {
        super("view-metrics-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _view = view;
        JButton fit = new JButton(Resources.get(getActionName() + "FitButtonLabel", "Fit"));
        fit.addActionListener(e -> {
            // After fitting with the arguments 10 and 10, the form is refreshed so the field shows
            // the zoom the fit chose.
            _view.fitToGraph(10, 10);
            _update();
        });
        _form(new String[] { "Zoom", "Bounds", "Fit" }, new JComponent[] { _zoom, _bounds, fit }, APPLY | UPDATE | CLOSE);
    }

    protected void _update()
    {
        _zoom.setText("" + _view.getZoomFactor());
        Rectangle2D r = _graph.getBounds2D();
        // Values are cut to int for display: x 12.7, y -3.2 and size 400.5 by 300 show as "12, -3
        // 400 x 300".
        _bounds.setText((int)r.getX() + ", " + (int)r.getY() + "  " + (int)r.getWidth() + " x " + (int)r.getHeight());
    }

    protected void _apply()
    {
        double[] v = _numbers(new JTextField[] { _zoom });
        // A null result from _numbers ends Apply with the view unchanged.
        if(v == null)
            return;
        // Zero and negative factors are refused with a message, and the view keeps its zoom.
        if(v[0] <= 0)
        {
            _message("view-metrics-dialogZoomMessage", "The zoom factor must be above 0.");
            return;
        }
        _view.setZoomFactor(v[0]);
    }
}
