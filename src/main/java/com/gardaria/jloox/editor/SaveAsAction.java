/*
 * Always asks for a file before saving, reusing SaveAction's chooser and save steps.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * Saves the graph to a file the user chooses.
 */
final class SaveAsAction extends SaveAction
{
    /** ACTION = "save-as-graph" */
    private static final String ACTION = "save-as-graph";

    public SaveAsAction(LxAbstractGraph graph, JLooxMaker jlm)
    {
        // Starts enabled, unlike Save.
        super(graph, jlm, ACTION, BLANK, BLANK, null, true);
    }

    public void processAction(ActionEvent event)
    {
        // The result is not used here.
        _saveAs();
    }
}
