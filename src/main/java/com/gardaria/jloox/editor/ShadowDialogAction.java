/*
 * Sets the shadow thickness and inversion of every selected element through a form with Apply and
 * Close.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxElement;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "shadow-dialog" dialog: the shadow thickness and inversion of the selected objects, from
 * the defaults of Lx at first.
 */
final class ShadowDialogAction extends AbstractDialogAction
{
    /**
     * Filled from Lx's defaults when the dialog is built.
     */
    private final JTextField _thickness = new JTextField("" + Lx.getDefaultShadowThickness(), 6);
    private final JCheckBox _inverted = new JCheckBox("", Lx.getDefaultShadowInversion());

    ShadowDialogAction(LxAbstractGraph graph)
    {
        super("shadow-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        // No Update button, so the fields are never read back from the selection.
        _form(new String[] { "Thickness", "Inverted" }, new JComponent[] { _thickness, _inverted }, APPLY | CLOSE);
    }

    protected void _apply()
    {
        // Non-numeric thickness gives null and applies nothing.
        final double[] v = _numbers(new JTextField[] { _thickness });
        if(v != null)
            _applyTo(LxElement.class, e -> ((LxElement)e).setShadow(v[0], _inverted.isSelected()));
    }
}
