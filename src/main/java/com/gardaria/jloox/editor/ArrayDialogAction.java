/*
 * Repeats the selection as a grid inside one undoable edit. _apply checks the four numbers and
 * measures the box enclosing all selected objects. It then pastes one serialized copy of the
 * selection for each extra cell and moves each paste into its cell. Finally the original objects
 * are selected again.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;

import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "array-dialog" dialog: copies of the selection fill a grid of rows and columns, to the
 * right and below, spaced by the horizontal and vertical spacing. The first cell is the
 * selection itself.
 */
final class ArrayDialogAction extends AbstractDialogAction
{
    private final JTextField _rows = new JTextField("2", 6);
    private final JTextField _columns = new JTextField("2", 6);
    private final JTextField _hSpacing = new JTextField("10", 6);
    private final JTextField _vSpacing = new JTextField("10", 6);

    ArrayDialogAction(LxAbstractGraph graph)
    {
        super("array-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        _form(new String[] { "Rows", "Columns", "HSpacing", "VSpacing" }, new JComponent[] { _rows, _columns, _hSpacing, _vSpacing },
              APPLY | CLOSE);
    }

    protected void _apply()
    {
        final double[] v = _numbers(new JTextField[] { _rows, _columns, _hSpacing, _vSpacing });
        if(v == null)
            return;
        // Rows and columns must be whole and at least 1, so 2.5 is refused because (int)2.5 is 2.
        // The two spacings are not checked here.
        if(v[0] < 1 || v[1] < 1 || v[0] != (int)v[0] || v[1] != (int)v[1])
        {
            _message("array-dialogCountMessage", "Rows and columns are whole numbers from 1.");
            return;
        }
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        if(selection.length == 0)
            return;
        // The cell size is the box enclosing every selected object, grown one bound at a time with
        // add.
        Rectangle2D r = selection[0].getBounds2D();
        for(int i = 1; i < selection.length; i++)
            r.add(selection[i].getBounds2D());
        // Pitch of the grid: a selection 50 wide and 30 high with spacings of 10 gives dx 60 and
        // dy 40. The cell at row 1, column 2 therefore lands 120 right and 40 down of the
        // original.
        final double dx = r.getWidth() + v[2], dy = r.getHeight() + v[3];
        _edit(_graph, getActionName(), () -> {
            // Serialized once, before any paste, so every cell copies the original selection
            // rather than the previous paste.
            final byte[] copy = _graph.getSelectionAsJLX();
            for(int row = 0; row < v[0]; row++)
            {
                for(int column = 0; column < v[1]; column++)
                {
                    // Cell (0, 0) is the original selection, so only rows × columns − 1 pastes are
                    // made; 2 by 2 gives three.
                    if(row == 0 && column == 0)
                        continue;
                    // A paste is put 10 down and right of what was copied, and selected.
                    _graph.paste(copy);
                    // After a paste the selection is the new copy, so this reads exactly the
                    // objects just pasted.
                    LxComponent[] copies = _graph.getUnlockedSelectedObjects();
                    // Links are left where the paste put them. Every other object has the paste
                    // offset of 10 taken back and the cell's offset added.
                    for(int i = 0; i < copies.length; i++)
                        if(!(copies[i] instanceof LxAbstractLink))
                            copies[i].setLocation(copies[i].getX() - 10 + column * dx, copies[i].getY() - 10 + row * dy);
                }
            }
            // The last paste is still selected; the original objects are selected again, so the
            // selection after the edit is the one before it.
            _graph.unselectAll();
            for(int i = 0; i < selection.length; i++)
                selection[i].setSelected(true);
        });
    }
}
