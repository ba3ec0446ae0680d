/*
 * A two-field form for the labels of a toggle's off and on states. Apply rejects a blank label
 * with a message. Otherwise it passes LxMultiState to _createOnDrag with a setup step that gives
 * the new component the two labels as its states.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxMultiState;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "toggle-dialog" dialog: the next drag in the view makes a multi-state of the two state
 * labels typed, "Off" and "On" at first.
 */
final class ToggleDialogAction extends AbstractDialogAction
{
    private final JTextField _off = new JTextField(Resources.get("toggle-dialogOffText", "Off"), 8);
    private final JTextField _on = new JTextField(Resources.get("toggle-dialogOnText", "On"), 8);

    ToggleDialogAction(LxAbstractGraph graph)
    {
        super("toggle-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Off", "On" }, new JComponent[] { _off, _on }, APPLY | CLOSE);
    }

    protected void _apply()
    {
        // Labels are trimmed, so a field of only spaces counts as empty. Index 0 is the off state
        // and index 1 the on state. The array is final because the setup lambda keeps it.
        final String[] states = { _off.getText().trim(), _on.getText().trim() };
        if(states[0].length() == 0 || states[1].length() == 0)
            _message("dyno-stateMessage", "Please type a label for each state.");
        else
            _createOnDrag(LxMultiState.class, c -> ((LxMultiState)c).setStates(states));
    }
}
