/*
 * Asks the user for a location and hands the trimmed text to the JLooxMaker's load, after offering
 * to save.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Opens a graph from a URL, a "www." address or a file path that the user types.
 */
final class OpenURLAction extends NewAction
{
    /** ACTION = "open-url" */
    private static final String ACTION = "open-url";

    OpenURLAction(LxAbstractGraph graph, JLooxMaker jlm)
    {
        super(graph, jlm, ACTION, BLANK, BLANK, null, true, DIALOG_MSG, false);
    }

    public void processAction(ActionEvent event)
    {
        if(!getUserSaveOpinion(event))
            return;
        // The first view is the parent of the input box.
        Object url = DialogFrame.showInputDialog(_graph.getView(0), Resources.get(ACTION + MESSAGE_SUFFIX, "URL:"),
                                                 Resources.get(TITLE_STR), JOptionPane.QUESTION_MESSAGE);
        // A cancel gives null, and blank text is ignored as well.
        if(url != null && url.toString().trim().length() > 0)
            _jlm.load(url.toString().trim());
    }
}
