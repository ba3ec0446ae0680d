/*
 * Pops up a modal information box, placed over the graph's first view, with the editor title and
 * version and the running Java version; it never builds a DialogFrame.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Shows the title and version of the editor.
 */
final class AboutDialogAction extends AbstractDialogAction
{
    /** ACTION = "about-dialog" */
    private static final String ACTION = "about-dialog";

    AboutDialogAction(LxAbstractGraph graph)
    {
        super(ACTION, BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // The box title key is ACTION + "Title", that is "about-dialogTitle", with "About" as the
        // default text passed.
        JOptionPane.showMessageDialog(_graph.getView(0), Resources.get(TITLE_STR) + " " + VERSION + "\n"
                                      + "Java " + System.getProperty("java.version"),
                                      Resources.get(ACTION + "Title", "About"), JOptionPane.INFORMATION_MESSAGE);
    }
}
