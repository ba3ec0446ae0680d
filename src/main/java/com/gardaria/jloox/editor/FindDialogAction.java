package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxComponent;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "find-dialog" dialog: the components of the graph with the name typed, inside groups too,
 * become the selection.
 */
final class FindDialogAction extends AbstractDialogAction
{
    private final JTextField _name = new JTextField(12);

    FindDialogAction(LxAbstractGraph graph)
    {
        super("find-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Name" }, new JComponent[] { _name }, APPLY | CLOSE);
    }

    protected void _apply()
    {
        _graph.unselectAll();
        if(_select(_graph.getComponents()) == 0)
            _message("find-dialogNotFoundMessage", "No object has this name.");
    }

    /** Selects the components named as typed among <code>components</code> and their groups; returns how many. */
    private int _select(LxComponent[] components)
    {
        int found = 0;
        for(int i = 0; i < components.length; i++)
        {
            if(_name.getText().equals(components[i].getName()))
            {
                components[i].setSelected(true);
                found++;
            }
            if(components[i] instanceof LxAbstractGroup)
                found += _select(((LxAbstractGroup)components[i]).getComponents());
        }
        return found;
    }
}
