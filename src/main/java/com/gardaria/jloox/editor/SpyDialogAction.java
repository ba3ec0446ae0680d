/*
 * Shows a read-only two-column table of the graph's dynos and their variable values. The first
 * processAction registers a container listener on the graph and builds the dialog; later calls
 * only refresh the list and defer to the base action. _update rebuilds the dyno list and moves the
 * one shared variable listener onto it. Both _update and every value change end in _show, which
 * refills the table from that list.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxContainerListener;
import com.gardaria.jloox.LxVariableListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The "spy-dialog" dialog: each dyno of the graph by name, with the value of its variable,
 * updated as the dynos and their values change.
 */
final class SpyDialogAction extends AbstractDialogAction
{
    /**
     * _show rebuilds the rows wholesale, so cells are read-only: an edit would never reach the
     * dyno and would vanish at the next refresh.
     */
    private final DefaultTableModel _values = new DefaultTableModel(new Object[] {
        Resources.get("spy-dialogNameLabel", "Name"), Resources.get("spy-dialogValueLabel", "Value") }, 0)
    {
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }
    };
    private final List<LxAbstractDyno> _dynos = new ArrayList<>();
    /**
     * A single listener instance, so it can be removed from every dyno it was added to; any value
     * change redraws the whole table.
     */
    private final LxVariableListener _listener = e -> _show();

    SpyDialogAction(LxAbstractGraph graph)
    {
        super("spy-dialog", BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // The list is refreshed before the dialog exists as well, so the first display already has
        // rows.
        _update();
        // Once built, the dialog is reused; the container listener below is only added on this
        // first path, so it is registered once.
        if(_dialog != null)
        {
            super.processAction(event);
            return;
        }
        // Undo, Redo and Paste replace the dynos: the list follows the graph's dynos as they are.
        _graph.addContainerListener(new LxContainerListener()
        {
            public void componentAdded(LxContainerEvent e)
            {
                if(e.getComponent() instanceof LxAbstractDyno)
                    _update();
            }

            public void componentRemoved(LxContainerEvent e)
            {
                // A removal is handled like an addition: only dynos trigger a full relisting.
                componentAdded(e);
            }

            public void componentRestacked(LxContainerEvent e)
            {
            }
        });
        JPanel panel = new JPanel();
        JScrollPane scroll = new JScrollPane(new JTable(_values));
        scroll.setPreferredSize(new Dimension(260, 200));
        panel.add(scroll);
        _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel, null, UPDATE | CLOSE);
    }

    /** Lists the dynos of the graph again, and listens to each. */
    protected void _update()
    {
        // The listener comes off the previous dynos first, so a dyno that left the graph stops
        // refreshing the table and no dyno gets it twice.
        for(LxAbstractDyno dyno : _dynos)
            dyno.removeVariableListener(_listener);
        _dynos.clear();
        LxComponent[] components = _graph.getComponents();
        for(int i = 0; i < components.length; i++)
        {
            if(components[i] instanceof LxAbstractDyno)
            {
                _dynos.add((LxAbstractDyno)components[i]);
                ((LxAbstractDyno)components[i]).addVariableListener(_listener);
            }
        }
        _show();
    }

    private void _show()
    {
        // Clears every row, then adds one per listed dyno; a dyno with a null name shows its
        // class's simple name.
        _values.setRowCount(0);
        for(LxAbstractDyno dyno : _dynos)
            _values.addRow(new Object[] { dyno.getName() != null ? dyno.getName() : dyno.getClass().getSimpleName(), Double.valueOf(dyno.getVariable().getValue()) });
    }
}
