/*
 * A mouse listener placed on a view while the balloon tree layout is grabbing a root. A right
 * click, or a click on an object, ends the grab through _grabCleanUp; a click on an object also
 * makes it the root and labels it. A click on empty space leaves the grab running.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Listens on the view while the root of a balloon tree is grabbed. Right-clicking cancels the
 * grab; any other click takes the object under the pointer, if there is one, as the root.
 */
class GrabMouseListener extends MouseAdapter
{
    private final LxBalloonTreeLayout _layout;

    GrabMouseListener(LxBalloonTreeLayout layout)
    {
        _layout = layout;
    }

    public void mouseClicked(MouseEvent ev)
    {
        // BUTTON3_MASK in the modifiers marks a right-button click.
        if ((ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
        {
            _layout._grabCleanUp();
            return;
        }
        // The source is cast to LxAbstractView, so the listener must only be registered on views.
        LxAbstractView view = (LxAbstractView)ev.getSource();
        LxComponent obj = view.getComponentAt(ev.getPoint(), LxAbstractView.BOTH_OBJECT);
        // A click on nothing keeps the grab active, so the user can click again.
        if (obj == null)
            return;

        _layout.setRoot(obj);
        // The root is saved with the layout, so picking it is a change of the graph.
        view.getGraph().setModified(true);
        // The label shows the object's toString.
        _layout._grab_label.setText("" + obj);
        _layout._grabCleanUp();
    }
}
