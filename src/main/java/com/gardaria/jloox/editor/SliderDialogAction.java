/*
 * A three-field form, labelled Min, Max and Value and starting at 0, 100 and 0. Apply passes
 * LxSlider and the fields to the base class's _createValueDyno.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxSlider;

import javax.swing.JTextField;

/**
 * The "slider-dialog" dialog: the next drag in the view makes a slider of the minimum, maximum
 * and value typed.
 */
final class SliderDialogAction extends AbstractDialogAction
{
    /**
     * The order is min, max, value, and it must match the labels given to _form.
     */
    private final JTextField[] _fields = { new JTextField("0", 6), new JTextField("100", 6), new JTextField("0", 6) };

    SliderDialogAction(LxAbstractGraph graph)
    {
        super("slider-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Min", "Max", "Value" }, _fields, APPLY | CLOSE);
    }

    protected void _apply()
    {
        _createValueDyno(LxSlider.class, _fields);
    }
}
