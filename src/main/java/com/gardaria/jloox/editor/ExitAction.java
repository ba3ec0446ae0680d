/*
 * Reuses the save prompt of NewAction. processAction calls _exit, which asks through
 * getUserSaveOpinion and only then lowers the editor window count.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * Closes the editor after offering to save a modified graph; No leaves the changes.
 */
final class ExitAction extends NewAction
{
    /** ACTION = "exit-app" */
    private static final String ACTION = "exit-app";

    ExitAction(LxAbstractGraph graph, JLooxMaker jlm)
    {
        super(graph, jlm, ACTION, BLANK, BLANK, null, true, ACTION + MESSAGE_SUFFIX, true);
    }

    public void processAction(ActionEvent event)
    {
        _exit(event);
    }

    /** Closes the editor unless the user cancels; returns whether it closed. */
    boolean _exit(ActionEvent event)
    {
        // A false answer means the user cancelled, so the window count is left unchanged.
        if(!getUserSaveOpinion(event))
            return false;
        // Counted down once per confirmed exit. The boolean result lets callers decide whether to
        // go on closing.
        _jlm.decreaseWindowEditorCount();
        return true;
    }
}
