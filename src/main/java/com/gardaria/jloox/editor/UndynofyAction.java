/*
 * For each unlocked dyno in the selection, builds a static group: a rectangle of the dyno's bounds
 * with a copy of its style, plus a label centred on the dyno when there is text to show. The group
 * takes the dyno's place at the same stacking index. The whole loop runs inside
 * AbstractDialogAction._edit under the action's name.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDigit;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;

import java.awt.event.ActionEvent;

/**
 * The "undynofy" action on the selection: each selected dyno is replaced by a static picture of
 * what it shows, a group of a rectangle with its bounds and style and, where it shows a text or
 * a value, a text of it.
 */
final class UndynofyAction extends LxAbstractAction implements Constants
{
    private final LxAbstractGraph _graph;

    UndynofyAction(LxAbstractGraph graph)
    {
        super("undynofy", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // Read once, before any replacement, and final so the edit lambda can use it.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        AbstractDialogAction._edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
                if(selection[i] instanceof LxAbstractDyno)
                    _replace((LxAbstractDyno)selection[i]);
        });
    }

    private void _replace(LxAbstractDyno dyno)
    {
        LxGroup group = new LxGroup();
        LxRectangle picture = new LxRectangle(dyno.getBounds2D());
        // The style is cloned so the picture does not share a style object with the removed dyno.
        picture.setStyle((LxAbstractStyle)dyno.getStyle().clone());
        group.add(picture);
        // Push buttons show their text, or their name when the text is null. Multi-states show the
        // state label at their value, e.g. value 1 of states Off, On gives On. Other dynos show
        // their variable's value as formatted by LxDigit.toText.
        String text = dyno instanceof LxPushButton ? (((LxPushButton)dyno).getText() != null ? ((LxPushButton)dyno).getText() : dyno.getName())
                    : dyno instanceof LxAbstractMultiState ? ((LxAbstractMultiState)dyno).getStates()[((LxAbstractMultiState)dyno).getValue()]
                    : LxDigit.toText(dyno.getVariable().getValue());
        // With no text, for instance a push button with neither text nor name, the group holds
        // only the rectangle.
        if(text != null)
        {
            LxText label = new LxText(text);
            label.setCenter(dyno.getCenter());
            group.add(label);
        }
        group.setName(dyno.getName());
        // The index is read before remove, so the group goes back into the dyno's slot in the
        // stacking order.
        int index = _graph.getComponentIndex(dyno);
        _graph.remove(dyno);
        _graph.add(group, index);
    }
}
