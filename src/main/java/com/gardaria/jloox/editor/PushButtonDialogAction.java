/*
 * Arms the view so that its next drag makes a push button labelled with the typed text, unless
 * that text is blank.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxPushButton;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * The "push-button-dialog" dialog: the next drag in the view makes a push button of the text
 * typed.
 */
final class PushButtonDialogAction extends AbstractDialogAction
{
    private final JTextField _text = new JTextField(12);

    PushButtonDialogAction(LxAbstractGraph graph)
    {
        super("push-button-dialog", BLANK, BLANK, null, true);
        _graph = graph;
        _form(new String[] { "Text" }, new JComponent[] { _text }, APPLY | CLOSE);
    }

    protected void _apply()
    {
        // Trimmed, so text of spaces alone counts as empty.
        final String text = _text.getText().trim();
        // Empty text shows a message and arms no drag.
        if(text.length() == 0)
            _message("push-button-dialogTextMessage", "Please type the text of the button.");
        else
            _createOnDrag(LxPushButton.class, c -> ((LxPushButton)c).setText(text));
    }
}
