/*
 * A dialog with one text field and a Font button for text objects. _update copies the text and
 * font of the first text or text area in the selection into the field and _font, and the Font
 * button replaces _font with the chooser's result. _apply writes the field, and _font when set,
 * onto every unlocked selected text and text area, between startUndoEdit and finishUndoEdit. The
 * dialog is built on the first processAction and reused afterwards.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxFontChooser;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the text and the font of the selected texts and text areas; Apply sets them on each, as
 * one undo edit, and Update shows those of the first one.
 */
final class TextDialogAction extends AbstractDialogAction
{
    /** ACTION = "text-dialog" */
    private static final String ACTION = "text-dialog";

    private final JTextField _text = new JTextField(24);
    /**
     * Null until the selection or the chooser supplies a font. While it is null, Apply leaves
     * fonts unchanged and the chooser opens on the graph's default font.
     */
    private Font _font = null;

    TextDialogAction(LxAbstractGraph graph)
    {
        super(ACTION, BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // The fields are refilled from the selection each time the action runs, before the dialog
        // is shown or created.
        _update();
        if(_dialog != null)
        {
            super.processAction(event);
            return;
        }
        JButton font = new JButton(Resources.get(ACTION + "FontLabel", "Font..."));
        // The chooser is owned by the dialog and previews the text typed so far; _dialog is set by
        // _createDialog below, before the button can be pressed.
        font.addActionListener(e -> _font = showFontChooserDialog(_dialog.getDialog(), _font, _text.getText()));
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(stdBorder);
        panel.add(_text, BorderLayout.CENTER);
        panel.add(font, BorderLayout.EAST);
        _createDialog(_graph, Resources.get(ACTION + "Title", "Text"), panel, null, APPLY | UPDATE | CLOSE);
    }

    /** Lets the user choose a font, shown on <code>text</code>; returns it, or <code>font</code> if cancelled. */
    Font showFontChooserDialog(Container owner, Font font, String text)
    {
        return LxFontChooser.showDialog(owner, font != null ? font : _graph.getDefaultFont(), text);
    }

    protected void _update()
    {
        // The whole selection is searched, locked objects included; the first text or text area
        // found wins. With none, the field and _font keep their last values.
        Object[] selection = _graph.getSelectedObjects();
        for(int i = 0; i < selection.length; i++)
        {
            if(selection[i] instanceof LxAbstractText)
            {
                _text.setText(((LxAbstractText)selection[i]).getText());
                _font = ((LxAbstractText)selection[i]).getFont();
                return;
            }
            if(selection[i] instanceof LxAbstractTextArea)
            {
                _text.setText(((LxAbstractTextArea)selection[i]).getText());
                _font = ((LxAbstractTextArea)selection[i]).getFont();
                return;
            }
        }
    }

    protected void _apply()
    {
        // Only unlocked objects are changed, and objects of other kinds in the selection are
        // skipped.
        LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        // All the changes below form one undo step named Text, so one Undo reverts the whole
        // selection.
        _graph.startUndoEdit("Text");
        for(int i = 0; i < selection.length; i++)
        {
            if(selection[i] instanceof LxAbstractText)
            {
                ((LxAbstractText)selection[i]).setText(_text.getText());
                if(_font != null)
                    ((LxAbstractText)selection[i]).setFont(_font);
            }
            else if(selection[i] instanceof LxAbstractTextArea)
            {
                ((LxAbstractTextArea)selection[i]).setText(_text.getText());
                if(_font != null)
                    ((LxAbstractTextArea)selection[i]).setFont(_font);
            }
        }
        // Closes the step opened above, even when no selected object was a text.
        _graph.finishUndoEdit();
    }
}
