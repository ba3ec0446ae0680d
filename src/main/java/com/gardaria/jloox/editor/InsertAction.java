/*
 * Picks a file with OpenAction._chooseFile and loads it into the current graph with
 * OpenAction._loadFile. The load is bracketed by startUndoEdit and finishUndoEdit, so one undo
 * takes back everything inserted.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.event.UndoableEditListener;

/**
 * Adds the components of another graph file to the graph, as one undoable edit.
 */
final class InsertAction extends LxAbstractAction implements Constants
{
    /** ACTION = "insert-graph" */
    private static final String ACTION = "insert-graph";

    private final LxAbstractGraph _graph;

    InsertAction(LxAbstractGraph graph, UndoableEditListener undoListener)
    {
        super(ACTION, BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        URL url = OpenAction._chooseFile(_graph);
        // Cancelling the chooser ends here, before any undo edit is opened.
        if(url == null)
            return;
        // The start and finish calls wrap only the load, so the recorded edit is named Insert.
        _graph.startUndoEdit("Insert");
        OpenAction._loadFile(url, _graph, false);
        _graph.finishUndoEdit();
    }
}
