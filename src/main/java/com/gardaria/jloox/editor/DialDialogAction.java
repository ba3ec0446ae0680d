/*
 * Collects a minimum, maximum and value, and on Apply passes LxDial and the three fields to
 * _createValueDyno.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxDial;

import javax.swing.JTextField;

/**
 * The "dial-dialog" dialog: the next drag in the view makes a dial of the minimum, maximum
 * and value typed.
 */
final class DialDialogAction extends AbstractDialogAction
{
    /**
     * The order min, max, value is the order _createValueDyno receives. The defaults give a range
     * of 0 to 100 starting at 0.
     */
    private final JTextField[] _fields = { new JTextField("0", 6), new JTextField("100", 6), new JTextField("0", 6) };

    DialDialogAction(LxAbstractGraph graph)
    {
        super("dial-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Min", "Max", "Value" }, _fields, APPLY | CLOSE);
    }

    protected void _apply()
    {
        _createValueDyno(LxDial.class, _fields);
    }
}
