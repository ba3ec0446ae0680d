/*
 * Gives empty mouse callbacks, so a subclass overrides only the ones it handles.
 */
package com.gardaria.jloox;

/**
 * Receives the mouse events on a component of a view that is not in edit mode; does nothing.
 */
public class LxMouseAdapter
{
    public void mousePressed(LxMouseEvent e)
    {
    }

    public void mouseReleased(LxMouseEvent e)
    {
    }

    public void mouseClicked(LxMouseEvent e)
    {
    }
}
