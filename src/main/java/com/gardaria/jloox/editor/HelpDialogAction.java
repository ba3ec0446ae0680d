/*
 * On first use, builds a read-only HTML pane in a scroll pane sized 420 by 320 and shows it in a
 * dialog with only Close. Later calls reopen that same dialog through the superclass.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Shows the help text of the resources.
 */
final class HelpDialogAction extends AbstractDialogAction
{
    /** ACTION = "help-dialog" */
    private static final String ACTION = "help-dialog";

    HelpDialogAction(LxAbstractGraph graph)
    {
        super(ACTION, BLANK, BLANK, null, true);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        if(_dialog != null)
        {
            super.processAction(event);
            return;
        }
        // The text is the resource named ACTION + "Text", read as HTML. When that resource is
        // absent, the pane is empty.
        JEditorPane text = new JEditorPane("text/html", Resources.get(ACTION + "Text", ""));
        text.setEditable(false);
        JScrollPane pane = new JScrollPane(text);
        pane.setPreferredSize(new Dimension(420, 320));
        JPanel panel = new JPanel(new java.awt.BorderLayout());
        panel.add(pane);
        _createDialog(_graph, Resources.get(ACTION + "Title", "Help"), panel, null, CLOSE);
    }
}
