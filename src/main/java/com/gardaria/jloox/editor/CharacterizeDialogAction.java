/*
 * Edits the name and four flags of the selection. _update copies them from the first selected
 * object into the form. _apply writes the form to every selected object in one undoable edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "characterize-dialog" dialog: the name of the selected objects, and whether they are
 * locked, visible, selectable and zoomable.
 */
final class CharacterizeDialogAction extends AbstractDialogAction
{
    private final JTextField _name = new JTextField(12);
    /**
     * Indexes 0 to 3 are locked, visible, selectable and zoomable. This order matches the labels
     * given to _form and the order used in _update and _apply.
     */
    private final JCheckBox[] _flags = { new JCheckBox(), new JCheckBox(), new JCheckBox(), new JCheckBox() };

    CharacterizeDialogAction(LxAbstractGraph graph)
    {
        super("characterize-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        _form(new String[] { "Name", "Locked", "Visible", "Selectable", "Zoomable" },
              new JComponent[] { _name, _flags[0], _flags[1], _flags[2], _flags[3] }, APPLY | UPDATE | CLOSE);
    }

    /** Shows the first selected object. */
    protected void _update()
    {
        LxComponent c = _graph.getSelectedObject(0);
        if(c == null)
            return;
        // A null name shows as an empty field.
        _name.setText(c.getName() == null ? "" : c.getName());
        boolean[] flags = { c.isLocked(), c.isVisible(), c.isSelectable(), c.isZoomable() };
        for(int i = 0; i < flags.length; i++)
            _flags[i].setSelected(flags[i]);
    }

    protected void _apply()
    {
        // Uses getSelectedObjects rather than the unlocked objects, so locked objects are edited
        // too and can be unlocked from here.
        final Object[] selection = _graph.getSelectedObjects();
        _edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
            {
                LxComponent c = (LxComponent)selection[i];
                // An empty field sets the name to null, the reverse of what _update does. Every
                // selected object receives the same name and the same four flags.
                c.setName(_name.getText().length() == 0 ? null : _name.getText());
                c.setLocked(_flags[0].isSelected());
                c.setVisible(_flags[1].isSelected());
                c.setSelectable(_flags[2].isSelected());
                c.setZoomable(_flags[3].isSelected());
            }
        });
    }
}
