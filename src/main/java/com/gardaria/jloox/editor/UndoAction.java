/*
 * Wraps a Swing UndoManager. processAction undoes one edit if there is one, then refreshes its own
 * enabled state and tool tip and has the paired redo action do the same, since an undo changes
 * what can be redone.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.undo.UndoManager;

/**
 * Undoes the last edit of the editor's undo manager.
 */
final class UndoAction extends LxAbstractAction implements Constants
{
    /** ACTION = "undo" */
    private static final String ACTION = "undo";

    private final UndoManager _manager;
    /** Set by the redo action, which follows each undo. */
    RedoAction _redo = null;

    UndoAction(UndoManager manager)
    {
        super(ACTION, BLANK, BLANK, null, false);
        _manager = manager;
    }

    public void processAction(ActionEvent event)
    {
        // canUndo is checked first because UndoManager.undo throws CannotUndoException when there
        // is nothing to undo.
        if(_manager.canUndo())
            _manager.undo();
        update();
        if(_redo != null)
            _redo.update();
    }

    /** Enabled while there is an edit to undo, whose name is the tool tip. */
    void update()
    {
        setEnabled(_manager.canUndo());
        // UndoManager prefixes the edit's name with its localized Undo text.
        putValue(Action.SHORT_DESCRIPTION, _manager.getUndoPresentationName());
    }
}
