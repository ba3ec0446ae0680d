/*
 * Form dialog with two alignment combos and two spacing fields; Apply parses the spacings, then
 * aligns the unlocked selection in one undo edit, passing each combo's selected index straight to
 * Lx.alignComponents.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "align-dialog" dialog: aligns the selected objects horizontally and vertically (none,
 * top or left, bottom or right, centre, side by side), with the spacings, through
 * Lx.alignComponents. The items are in the order of the Lx alignment values.
 */
final class AlignDialogAction extends AbstractDialogAction
{
    /**
     * Labels come from resources but their order is fixed, so the index is what Lx.alignComponents
     * receives; index 0, None, is selected at start.
     */
    private final JComboBox _horizontal = new JComboBox(_items(new String[] { "None", "Left", "Right", "Centre", "SideBySide" }));
    private final JComboBox _vertical = new JComboBox(_items(new String[] { "None", "Top", "Bottom", "Centre", "SideBySide" }));
    private final JTextField _hSpacing = new JTextField("0", 6);
    private final JTextField _vSpacing = new JTextField("0", 6);

    AlignDialogAction(LxAbstractGraph graph)
    {
        super("align-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        // Keys pair with fields by position, giving the rows Horizontal, HSpacing, Vertical,
        // VSpacing; APPLY | CLOSE adds only Apply and Close.
        _form(new String[] { "Horizontal", "HSpacing", "Vertical", "VSpacing" },
              new JComponent[] { _horizontal, _hSpacing, _vertical, _vSpacing }, APPLY | CLOSE);
    }

    /**
     * For the key "Left" this looks up "align-dialogLeftLabel", with "Left" as the default.
     */
    private static String[] _items(String[] keys)
    {
        String[] items = new String[keys.length];
        for(int i = 0; i < keys.length; i++)
            items[i] = Resources.get("align-dialog" + keys[i] + "Label", keys[i]);
        return items;
    }

    protected void _apply()
    {
        // Spacings are parsed before anything changes; a non-number shows a message and leaves the
        // selection untouched.
        final double[] v = _numbers(new JTextField[] { _hSpacing, _vSpacing });
        if(v == null)
            return;
        // The selection and both combo indices are read when Apply is pressed; with the inherited
        // empty _update, the fields keep what was typed between openings.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        _edit(_graph, getActionName(), () -> Lx.alignComponents(selection, _horizontal.getSelectedIndex(), v[0],
                                                                   _vertical.getSelectedIndex(), v[1], true));
    }
}
