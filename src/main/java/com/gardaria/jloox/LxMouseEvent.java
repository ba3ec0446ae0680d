/*
 * Rebuilds an AWT mouse event with new coordinates and the diagram component that was hit. The
 * source, id, time, modifiers, click count, popup flag and button are copied from the original
 * event.
 */
package com.gardaria.jloox;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a component of a view; its x and y are graph coordinates.
 */
public class LxMouseEvent extends MouseEvent
{
    private final LxComponent _component;

    public LxMouseEvent(MouseEvent e, int x, int y, LxComponent component)
    {
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), x, y, e.getClickCount(), e.isPopupTrigger(), e.getButton());
        _component = component;
    }

    public LxComponent getLxComponent()
    {
        return _component;
    }
}
