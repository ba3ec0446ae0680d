/*
 * Builds one action object per row of a fixed table for a graph, each remembering its row index.
 * On use, a row that names a class starts interactive creation of that class in the graph's active
 * view. Any other row is dispatched by its action name to a graph operation or to the view's zoom.
 * The raising and lowering of the selection are grouped into a single undo edit.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;

/**
 * The actions of a graph: the tools that create each kind of object in the active view, and the
 * operations on the selection and on the zoom.
 */
final class LxGraphActions extends LxAbstractAction
{
    /**
     * Each row holds an action name, a label, a description and the class to create, or null for
     * the operations. A row's index is what an action keeps, so changing the order changes which
     * row each action runs.
     */
    private static final Object[][] ACTIONS = {
        { "create-rectangle", "Rectangle", "Draws a rectangle", LxRectangle.class },
        { "create-circle", "Circle", "Draws a circle", LxCircle.class },
        { "create-line", "Line", "Draws a line", LxLine.class },
        { "create-polyline", "Polyline", "Draws a polyline: a click a point, a double-click ends it", LxPolyline.class },
        { "create-link", "Link", "Links two objects: drag from one to the other", LxLink.class },
        { "create-text", "Text", "Writes a text", LxText.class },
        { "delete-selection", "Delete", "Deletes the selected objects", null },
        { "create-reference", "Reference", "Creates a reference to each selected object", null },
        { "copy-selection", "Copy", "Copies the selected objects", null },
        { "cut-selection", "Cut", "Moves the selected objects to the clipboard", null },
        { "paste", "Paste", "Pastes the copied objects", null },
        { "select-all", "Select all", "Selects every object", null },
        { "raise-selection", "Raise", "Puts the selected objects on top", null },
        { "lower-selection", "Lower", "Puts the selected objects at the bottom", null },
        { "zoom-in", "Zoom in", "Doubles the zoom", null },
        { "zoom-out", "Zoom out", "Halves the zoom", null },
    };

    private final LxAbstractGraph _graph;
    private final int _index;

    private LxGraphActions(LxAbstractGraph graph, int index)
    {
        // The action name, label and description all come from the row.
        super((String)ACTIONS[index][0], (String)ACTIONS[index][1], (String)ACTIONS[index][2], null, true);
        _graph = graph;
        _index = index;
    }

    static LxAbstractAction[] create(LxAbstractGraph graph)
    {
        // One action per row, in table order.
        LxAbstractAction[] actions = new LxAbstractAction[ACTIONS.length];
        for(int i = 0; i < actions.length; i++)
            actions[i] = new LxGraphActions(graph, i);
        return actions;
    }

    public void processAction(ActionEvent event)
    {
        LxAbstractView view = _graph.getActiveView();
        // Creation tools do nothing without an active view.
        if(ACTIONS[_index][3] != null)
        {
            if(view != null)
                view.createInteractively((Class)ACTIONS[_index][3]);
            return;
        }
        String name = getActionName();
        if(name.equals("delete-selection"))
            _graph.deleteSelection();
        else if(name.equals("create-reference"))
            _graph.createReference();
        else if(name.equals("copy-selection"))
            _graph.copySelection();
        else if(name.equals("cut-selection"))
        {
            // Cut is a copy followed by a delete of the same selection.
            _graph.copySelection();
            _graph.deleteSelection();
        }
        else if(name.equals("paste"))
            _graph.pasteFromClipboard();
        else if(name.equals("select-all"))
            _graph.selectAll();
        else if(name.equals("raise-selection") || name.equals("lower-selection"))
        {
            // The label of the action names the undo edit, and every raise or lower in the loop
            // goes into that one edit.
            _graph.startUndoEdit(getValue(NAME).toString());
            LxComponent[] selection = _graph.getUnlockedSelectedObjects();
            for(int i = 0; i < selection.length; i++)
            {
                // Raising goes from first to last. Lowering goes from last to first: if lower puts
                // an object at the bottom, the first selected ends lowest, keeping the same
                // relative order that raising keeps.
                if(name.equals("raise-selection"))
                    _graph.raise(selection[i]);
                else
                    _graph.lower(selection[selection.length - 1 - i]);
            }
            _graph.finishUndoEdit();
        }
        else if(view != null)
            view.setZoomFactor(view.getZoomFactor() * (name.equals("zoom-in") ? 2 : 0.5));
    }
}
