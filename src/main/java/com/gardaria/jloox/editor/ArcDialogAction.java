/*
 * Edits the pie-slice arc of selected circles. _update copies the first selected circle's start
 * angle and extent into the two fields. _apply parses both fields and sets them on every selected
 * circle through _applyTo.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "arc-dialog" dialog: the start angle and the extent, in degrees, of the selected circles,
 * each drawn as that pie-slice arc. 0 and 360 give the whole circle.
 */
final class ArcDialogAction extends AbstractDialogAction
{
    private final JTextField _start = new JTextField("0", 6);
    private final JTextField _extent = new JTextField("0", 6);

    ArcDialogAction(LxAbstractGraph graph)
    {
        super("arc-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        _form(new String[] { "Start", "Extent" }, new JComponent[] { _start, _extent }, APPLY | UPDATE | CLOSE);
    }

    /** Shows the arc of the first selected circle. */
    protected void _update()
    {
        // With no circle selected, the method returns early and the fields keep whatever text they
        // last showed.
        LxAbstractCircle c = (LxAbstractCircle)_first(LxAbstractCircle.class);
        if(c == null)
            return;
        _start.setText("" + c.getStartAngle());
        _extent.setText("" + c.getExtent());
    }

    protected void _apply()
    {
        final double[] v = _numbers(new JTextField[] { _start, _extent });
        // Nothing changes unless _numbers gives values for both fields. v[0] is the start and v[1]
        // the extent, in the order the fields were passed.
        if(v != null)
            _applyTo(LxAbstractCircle.class, c -> ((LxAbstractCircle)c).setArc(v[0], v[1]));
    }
}
