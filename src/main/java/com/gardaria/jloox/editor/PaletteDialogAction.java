/*
 * Shows one button per layout class; pressing one records the current selection and arms the
 * active view for a drag. The callback given to _armOnDrag later fills the new layout manager with
 * that selection, and the layout's own static createInteractively is then called by reflection on
 * the view that _armOnDrag returned.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.layout.LxAlignLayout;
import com.gardaria.jloox.layout.LxBalloonTreeLayout;
import com.gardaria.jloox.layout.LxBusLayout;
import com.gardaria.jloox.layout.LxDeclutterLayout;
import com.gardaria.jloox.layout.LxHierarchicalLayout;
import com.gardaria.jloox.layout.LxHierarchyLayout;
import com.gardaria.jloox.layout.LxLabelOptimizer;
import com.gardaria.jloox.layout.LxLinkBundle;
import com.gardaria.jloox.layout.LxRoutingLayout;
import com.gardaria.jloox.layout.LxSpringLayout;
import com.gardaria.jloox.layout.LxTableLayout;
import com.gardaria.jloox.layout.LxTierLayout;
import com.gardaria.jloox.layout.LxTreeLayout;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The "palette-dialog" dialog: a button for each layout, which calls the layout's own static
 * createInteractively(LxAbstractView) on the active view. The next drag there makes the layout, given the
 * objects that were selected when the button was pressed.
 */
final class PaletteDialogAction extends AbstractDialogAction
{
    /**
     * The order sets the button order, and each class must have a static
     * createInteractively(LxAbstractView).
     */
    private static final Class[] LAYOUTS = {
        LxAlignLayout.class, LxBalloonTreeLayout.class, LxBusLayout.class, LxDeclutterLayout.class, LxHierarchicalLayout.class,
        LxHierarchyLayout.class, LxLabelOptimizer.class, LxLinkBundle.class, LxRoutingLayout.class, LxSpringLayout.class,
        LxTableLayout.class, LxTierLayout.class, LxTreeLayout.class };

    PaletteDialogAction(LxAbstractGraph graph)
    {
        super("palette-dialog", BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // An existing dialog goes to the superclass instead of being built again.
        if(_dialog != null)
        {
            super.processAction(event);
            return;
        }
        // One column, with 2-pixel gaps.
        JPanel panel = new JPanel(new GridLayout(0, 1, 2, 2));
        panel.setBorder(stdBorder);
        for(int i = 0; i < LAYOUTS.length; i++)
        {
            final int layout = i;
            // The simple class name, such as "LxTreeLayout", is the default label and forms part
            // of the resource key.
            String name = LAYOUTS[i].getName().substring(LAYOUTS[i].getName().lastIndexOf('.') + 1);
            JButton button = new JButton(Resources.get(getActionName() + name + "Label", name));
            // The index captured here picks the layout when the button is pressed.
            button.addActionListener(e -> _create(layout));
            panel.add(button);
        }
        _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel, null, CLOSE);
    }

    private void _create(int layout)
    {
        // Taken at press time, so selection changes before the drag do not count.
        final Object[] selection = _graph.getSelectedObjects();
        // The drag of a link bundle makes a link, which is not handed on: the bundle takes the
        // links between the two nodes of the new link itself.
        LxAbstractView view = _armOnDrag(LAYOUTS[layout], c -> {
            // The component made by the drag is the layout manager itself.
            LxLayoutManager manager = (LxLayoutManager)c;
            for(int i = 0; i < selection.length; i++)
            {
                // A spring or tier layout takes each of its components for a node, and finds the
                // links between them in the graph; a declutter layout keeps each one's box clear.
                if(selection[i] instanceof LxAbstractLink
                   && (manager instanceof LxSpringLayout || manager instanceof LxTierLayout || manager instanceof LxDeclutterLayout))
                    continue;
                try
                {
                    // Skips the manager itself and members it already holds, so nothing is added
                    // twice.
                    if(selection[i] != manager && manager.getComponentIndex((LxComponent)selection[i]) < 0)
                        manager.add((LxComponent)selection[i]);
                    // The label optimizer moves the labels of what its own adders gave it.
                    if(manager instanceof LxLabelOptimizer)
                        ((LxLabelOptimizer)manager).addAnnotatedComponent((LxComponent)selection[i]);
                    // Selected links also go to the optimizer as annotated links.
                    if(manager instanceof LxLabelOptimizer && selection[i] instanceof LxAbstractLink)
                        ((LxLabelOptimizer)manager).addAnnotatedLink((LxComponent)selection[i]);
                }
                catch(IllegalArgumentException refused)
                {
                    // The layout takes no such object, as an align layout takes no links.
                }
            }
        });
        try
        {
            // The invocation is static, so the receiver is null; it gets the view that _armOnDrag
            // returned.
            LAYOUTS[layout].getMethod("createInteractively", LxAbstractView.class).invoke(null, view);
        }
        catch(ReflectiveOperationException e)
        {
            // A reflection failure, such as a missing method, is rethrown unchecked.
            throw new IllegalStateException(e.toString());
        }
    }
}
