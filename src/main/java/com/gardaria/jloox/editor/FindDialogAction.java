/*
 * Finds components by exact name. _apply walks the whole graph through the recursive _find,
 * collecting matches inside groups as well. It then makes those matches the selection.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxComponent;

import java.util.ArrayList;
import java.util.List;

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

    /** An empty name, or one that no component has, leaves the selection as it is. */
    protected void _apply()
    {
        List<LxComponent> found = new ArrayList<>();
        // The search starts from every top-level component of the graph, not from the selection.
        _find(_graph.getComponents(), found);
        // An empty field also gives this message, so an empty name never changes the selection.
        if(_name.getText().isEmpty() || found.isEmpty())
        {
            _message("find-dialogNotFoundMessage", "No object has this name.");
            return;
        }
        // Matches replace the selection; with two objects named door, both end up selected.
        _graph.unselectAll();
        for(LxComponent c : found)
            c.setSelected(true);
    }

    /** Adds the components named as typed among <code>components</code> and their groups to <code>found</code>. */
    private void _find(LxComponent[] components, List<LxComponent> found)
    {
        for(int i = 0; i < components.length; i++)
        {
            // The match is exact and case-sensitive via String.equals, so components with a null
            // name never match.
            if(_name.getText().equals(components[i].getName()))
                found.add(components[i]);
            // A matching group is kept, and its members are searched as well.
            if(components[i] instanceof LxAbstractGroup)
                _find(((LxAbstractGroup)components[i]).getComponents(), found);
        }
    }
}
