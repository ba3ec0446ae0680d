/*
 * Redoes through a shared UndoManager, linked to the editor's UndoAction in both directions so
 * each can refresh the other after a change.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.undo.UndoManager;

/**
 * Redoes the last edit undone in the editor's undo manager.
 */
final class RedoAction extends LxAbstractAction implements Constants
{
    /** ACTION = "redo" */
    private static final String ACTION = "redo";

    private final UndoManager _manager;
    /**
     * Refreshed after each redo, since a redo can also be undone.
     */
    private final UndoAction _undo;

    RedoAction(UndoManager manager, UndoAction undo)
    {
        super(ACTION, BLANK, BLANK, null, false);
        _manager = manager;
        _undo = undo;
        // Gives the undo action this back-link.
        undo._redo = this;
    }

    public void processAction(ActionEvent event)
    {
        // The canRedo check keeps UndoManager from throwing when there is nothing to redo.
        if(_manager.canRedo())
            _manager.redo();
        // Both actions are refreshed, since a redo changes what each can do.
        update();
        _undo.update();
    }

    /** Enabled while there is an edit to redo, whose name is the tool tip. */
    void update()
    {
        setEnabled(_manager.canRedo());
        // The redo presentation name serves as the tool tip.
        putValue(Action.SHORT_DESCRIPTION, _manager.getRedoPresentationName());
    }
}
