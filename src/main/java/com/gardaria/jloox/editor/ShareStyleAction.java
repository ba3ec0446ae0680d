/*
 * Gives every other unlocked selected element the style object of the first one, as one edit
 * through AbstractDialogAction._edit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;

import java.awt.event.ActionEvent;

/**
 * The "share-style" action on the selection: the selected objects take the style object of the
 * first one selected, so a later change of it shows on all.
 */
final class ShareStyleAction extends LxAbstractAction implements Constants
{
    /**
     * Its unlocked selection is what gets changed.
     */
    private final LxAbstractGraph _graph;

    ShareStyleAction(LxAbstractGraph graph)
    {
        // Starts disabled.
        super("share-style", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // Only unlocked objects take part.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        // Does nothing when nothing is selected or the first object is not an element.
        if(selection.length == 0 || !(selection[0] instanceof LxElement))
            return;
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            // Starts at 1, since the first object is the source; objects that are not elements are
            // skipped.
            for(int i = 1; i < selection.length; i++)
                if(selection[i] instanceof LxElement)
                    ((LxElement)selection[i]).setStyle(((LxElement)selection[0]).getStyle());
        });
    }
}
