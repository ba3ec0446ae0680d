/*
 * Lists every layer that is in use, each as a check box that shows or hides that layer in the
 * active view, and moves the unlocked selected objects to a layer number the user types. The first
 * processAction builds the dialog, and every call then runs update. update rebuilds the check
 * boxes from the view's layer array and from the layers the components use. _assign changes the
 * layers through _edit and then calls update, so a newly used layer gets its own box.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "layer-assignment-dialog" dialog: the layers in use, each with a check box that shows or
 * hides it in the active view, and "Assign", which puts the selected objects on the layer typed.
 */
final class LayerAssDialogAction extends AbstractDialogAction
{
    /**
     * One column of check boxes, rebuilt on each update.
     */
    private final JPanel _layers = new JPanel(new GridLayout(0, 1));
    /**
     * The typed layer number, "0" at first.
     */
    private final JTextField _layer = new JTextField("0", 4);

    LayerAssDialogAction(LxAbstractGraph graph)
    {
        super("layer-assignment-dialog", BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // The first call builds the dialog; later calls leave it to the superclass.
        if(_dialog == null)
        {
            JPanel panel = new JPanel(new BorderLayout()), assign = new JPanel();
            panel.setBorder(stdBorder);
            panel.add(_layers);
            JButton button = new JButton(Resources.get(getActionName() + "AssignLabel", "Assign"));
            button.addActionListener(e -> _assign());
            assign.add(_layer);
            assign.add(button);
            panel.add(assign, BorderLayout.SOUTH);
            _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel, null, CLOSE);
        }
        else
            super.processAction(event);
        // Runs after both branches, so the list is fresh whenever the dialog is shown.
        update();
    }

    /** Called when the graph changes or is saved: lists the layers in use again. */
    void update()
    {
        if(_dialog == null)
            return;
        final LxAbstractView view = _view();
        // Entry i tells whether layer i is shown.
        boolean[] shown = (boolean[])view.getLayers();
        // The box count covers both the array and the highest layer any component uses. For
        // example, a shown array of length 2 and a component on layer 4 give 5 boxes, for layers 0
        // to 4.
        int count = shown.length;
        LxComponent[] components = _graph.getComponents();
        for(int i = 0; i < components.length; i++)
            count = Math.max(count, components[i].getLayer() + 1);
        // Clears the old boxes so they are not doubled.
        _layers.removeAll();
        for(int i = 0; i < count; i++)
        {
            final int layer = i;
            // A layer past the end of the array starts checked, which matches the growing below,
            // where missing entries count as shown.
            final JCheckBox box = new JCheckBox(Resources.get(getActionName() + "LayerLabel", "Layer") + " " + layer, i >= shown.length || shown[i]);
            box.addActionListener(e -> {
                // Reads the array again at click time, since it may have changed since the boxes
                // were made.
                boolean[] layers = (boolean[])view.getLayers();
                if(layer >= layers.length)
                {
                    // A new array: layers past the old end were shown.
                    boolean[] grown = new boolean[layer + 1];
                    // The fill runs before the copy so that old entries keep their values and the
                    // gap is shown. For example, with length 2 and layer 4 clicked, the result is
                    // {old0, old1, true, true, box}.
                    java.util.Arrays.fill(grown, true);
                    System.arraycopy(layers, 0, grown, 0, layers.length);
                    layers = grown;
                }
                layers[layer] = box.isSelected();
                // Hands the possibly new array back, so growing takes effect.
                view.setLayers(layers);
            });
            _layers.add(box);
        }
        // revalidate and pack resize the dialog to the new number of boxes.
        _layers.revalidate();
        _dialog.pack();
    }

    private void _assign()
    {
        // Text that cannot be parsed keeps -1 and so falls into the same rejection as a negative
        // number.
        int typed = -1;
        try
        {
            typed = Integer.parseInt(_layer.getText().trim());
        }
        catch(NumberFormatException e)
        {
        }
        final int layer = typed;
        if(layer < 0)
        {
            _message("layer-assignment-dialogLayerMessage", "Please type a layer number from 0.");
            return;
        }
        // Only unlocked selected objects are moved.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        // All the moves run inside one _edit under this action's name.
        _edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
                selection[i].setLayer(layer);
        });
        // Refreshes the list, since the new layer may lie past the old count.
        update();
    }
}
