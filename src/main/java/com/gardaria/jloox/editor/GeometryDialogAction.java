/*
 * Edits the bounds of the first selected object. An item listener on the graph refreshes the
 * fields whenever it fires while the dialog exists. _apply sets all four values at once in one
 * undoable edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "geometry-dialog" dialog: the x, y, width and height of the selected object, refreshed
 * when the selection changes.
 */
final class GeometryDialogAction extends AbstractDialogAction
{
    private final JTextField[] _fields = { new JTextField(6), new JTextField(6), new JTextField(6), new JTextField(6) };

    GeometryDialogAction(LxAbstractGraph graph)
    {
        super("geometry-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "X", "Y", "Width", "Height" }, _fields, APPLY | CLOSE);
        _graph.addItemListener(e -> {
            // Until the dialog is first built, item events are ignored.
            if(_dialog != null)
                _update();
        });
    }

    protected void _update()
    {
        LxComponent c = _graph.getSelectedObject(0);
        // With no selection, all four fields are emptied.
        double[] v = c == null ? null : new double[] { c.getX(), c.getY(), c.getWidth(), c.getHeight() };
        for(int i = 0; i < _fields.length; i++)
            _fields[i].setText(v == null ? "" : "" + v[i]);
    }

    protected void _apply()
    {
        // Only the first selected object changes, even when more are selected. Nothing happens
        // when none is selected or _numbers gives null.
        final LxComponent c = _graph.getSelectedObject(0);
        final double[] v = _numbers(_fields);
        if(c == null || v == null)
            return;
        // setBounds takes x, y, width and height, the same order as the fields.
        _edit(_graph, getActionName(), () -> c.setBounds(v[0], v[1], v[2], v[3]));
    }
}
