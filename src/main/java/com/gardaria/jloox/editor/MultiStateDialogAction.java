/*
 * Arms the view so that its next drag makes a multi-state component labelled with the states typed
 * in the text area, one to a line.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxMultiState;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The "multi-state-dialog" dialog: the next drag in the view makes a multi-state of the states
 * typed, one to a line.
 */
final class MultiStateDialogAction extends AbstractDialogAction
{
    /**
     * Five rows and twelve columns; the scroll pane lets longer lists through.
     */
    private final JTextArea _states = new JTextArea(5, 12);

    MultiStateDialogAction(LxAbstractGraph graph)
    {
        super("multi-state-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        // Only Apply and Close, since this dialog creates components rather than editing the
        // selection.
        _form(new String[] { "States" }, new JComponent[] { new JScrollPane(_states) }, APPLY | CLOSE);
    }

    protected void _apply()
    {
        // Lines are trimmed and blank ones dropped. For example, "On\n\n Off " gives the states
        // "On" and "Off".
        final List<String> states = new ArrayList<>();
        for(String line : _states.getText().split("\n"))
            if(line.trim().length() > 0)
                states.add(line.trim());
        // With no state typed, a message is shown and no drag is armed.
        if(states.isEmpty())
            _message("dyno-stateMessage", "Please type a label for each state.");
        else
            _createOnDrag(LxMultiState.class, c -> ((LxMultiState)c).setStates(states.toArray(new String[0])));
    }
}
