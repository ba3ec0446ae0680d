/*
 * Shows the selection as a tree. _update rebuilds a fresh model from the selected objects,
 * recursing into groups through _add. A tree selection listener turns a chosen node back into the
 * graph's selection. processAction builds the dialog on first use; later it reopens it through the
 * superclass and refreshes the tree.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * The "browser-dialog" dialog: a tree of the selected objects, each group opened into its
 * members. A node shows the class and name of its object; choosing it selects that object.
 */
final class BrowserDialogAction extends AbstractDialogAction
{
    private final JTree _tree = new JTree(new DefaultMutableTreeNode());

    BrowserDialogAction(LxAbstractGraph graph)
    {
        super("browser-dialog", BLANK, BLANK, null, false);
        _graph = graph;
        // The root is an empty holder, so the selected objects appear as the top-level rows.
        _tree.setRootVisible(false);
        _tree.addTreeSelectionListener(e -> {
            Object node = _tree.getLastSelectedPathComponent();
            // The last selected path component is null when the tree selection is empty, for
            // instance right after a new model is set.
            if(node == null)
                return;
            // Choosing a node replaces the graph selection with that single object, so pressing
            // Update afterwards shows only that object.
            _graph.unselectAll();
            ((LxComponent)((DefaultMutableTreeNode)node).getUserObject()).setSelected(true);
        });
    }

    public void processAction(ActionEvent event)
    {
        if(_dialog == null)
        {
            // The tree is filled before the dialog is created, so it opens on the current
            // selection.
            _update();
            JPanel panel = new JPanel(new BorderLayout());
            JScrollPane scroll = new JScrollPane(_tree);
            scroll.setPreferredSize(new Dimension(260, 300));
            panel.add(scroll);
            _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel, null, UPDATE | CLOSE);
        }
        else
        {
            super.processAction(event);
            // Refreshed after reopening, since the selection may have changed since the tree was
            // last built.
            _update();
        }
    }

    /** Builds the tree again from the selection. */
    protected void _update()
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        _add(root, (LxComponent[])_graph.getSelectedObjects());
        _tree.setModel(new DefaultTreeModel(root));
        // getRowCount grows as rows expand, so nested groups open too. Expanding a group at row 2
        // adds its members as rows 3 onward, which this same loop reaches later.
        for(int i = 0; i < _tree.getRowCount(); i++)
            _tree.expandRow(i);
    }

    private static void _add(DefaultMutableTreeNode parent, LxComponent[] components)
    {
        for(int i = 0; i < components.length; i++)
        {
            final LxComponent c = components[i];
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(c)
            {
                public String toString()
                {
                    // The node text is the short class name plus the name. An object of class
                    // a.b.Box named door shows as "Box door"; an unnamed one shows as "Box".
                    return c.getClass().getName().substring(c.getClass().getName().lastIndexOf('.') + 1)
                           + (c.getName() == null ? "" : " " + c.getName());
                }
            };
            parent.add(node);
            // Groups recurse, so nesting in the tree follows group nesting to any depth.
            if(c instanceof LxAbstractGroup)
                _add(node, ((LxAbstractGroup)c).getComponents());
        }
    }
}
