/*
 * Edits the arrow placement and line thickness of the selected links through a form with Apply,
 * Update and Close. _update fills the form from the first selected link, and _apply writes both
 * values to every selected link.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "link-dialog" dialog: the arrow (none, at the start, at the end, at both ends) and the
 * line thickness of the selected links.
 */
final class LinkDialogAction extends AbstractDialogAction
{
    /** The line arrow of each item: none, start, end, both. */
    private static final int[] ARROWS = { 0, 2, 1, 3 };

    /**
     * Item j stands for arrow ARROWS[j]. For example, "At the start" is index 1 and gives arrow
     * value 2.
     */
    private final JComboBox _arrow = new JComboBox(new String[] {
        Resources.get("link-dialogNoneLabel", "None"), Resources.get("link-dialogStartLabel", "At the start"),
        Resources.get("link-dialogEndLabel", "At the end"), Resources.get("link-dialogBothLabel", "Both") });
    private final JTextField _thickness = new JTextField("1", 6);

    LinkDialogAction(LxAbstractGraph graph)
    {
        super("link-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        // UPDATE lets the form be reloaded from the selection.
        _form(new String[] { "Arrow", "Thickness" }, new JComponent[] { _arrow, _thickness }, APPLY | UPDATE | CLOSE);
    }

    /** Shows the first selected link. */
    protected void _update()
    {
        // With no link selected, the fields keep what they showed.
        LxAbstractLink link = (LxAbstractLink)_first(LxAbstractLink.class);
        if(link == null)
            return;
        // Finds the item whose arrow value matches; if no value matches, the combo box is left as
        // it was.
        for(int j = 0; j < ARROWS.length; j++)
            if(ARROWS[j] == link.getLineArrow())
                _arrow.setSelectedIndex(j);
        _thickness.setText("" + link.getLineThickness());
    }

    protected void _apply()
    {
        // When _numbers gives null, nothing is applied.
        final double[] v = _numbers(new JTextField[] { _thickness });
        if(v == null)
            return;
        // The arrow is set on the link's style object, while the thickness is set on the link
        // itself.
        _applyTo(LxAbstractLink.class, link -> {
            ((LxAbstractLink)link).getStyle().setLineArrow(ARROWS[_arrow.getSelectedIndex()]);
            ((LxAbstractLink)link).setLineThickness(v[0]);
        });
    }
}
