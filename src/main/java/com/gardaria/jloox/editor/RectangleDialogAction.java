/*
 * Edits the corner width and height of the selected rectangles; _update reads the first selected
 * one, and _apply sets both values on every selected one.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractRectangle;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "rectangle-dialog" dialog: the corner width and height of the selected rectangles, drawn
 * as rounded corners. 0 gives square corners.
 */
final class RectangleDialogAction extends AbstractDialogAction
{
    /**
     * Both fields start at 0, which means square corners.
     */
    private final JTextField _width = new JTextField("0", 6);
    private final JTextField _height = new JTextField("0", 6);

    RectangleDialogAction(LxAbstractGraph graph)
    {
        super("rectangle-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        _form(new String[] { "Width", "Height" }, new JComponent[] { _width, _height }, APPLY | UPDATE | CLOSE);
    }

    /** Shows the corners of the first selected rectangle. */
    protected void _update()
    {
        // With no rectangle selected, the fields keep their text.
        LxAbstractRectangle r = (LxAbstractRectangle)_first(LxAbstractRectangle.class);
        if(r == null)
            return;
        _width.setText("" + r.getCornerWidth());
        _height.setText("" + r.getCornerHeight());
    }

    protected void _apply()
    {
        // Both fields must parse, or nothing is applied. v[0] is the width and v[1] the height.
        final double[] v = _numbers(new JTextField[] { _width, _height });
        if(v != null)
            _applyTo(LxAbstractRectangle.class, r -> ((LxAbstractRectangle)r).setCorners(v[0], v[1]));
    }
}
