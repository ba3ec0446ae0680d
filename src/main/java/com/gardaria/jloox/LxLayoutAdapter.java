/*
 * Implements every LxLayoutListener method with an empty body, so a subclass overrides only the
 * layout notifications it needs.
 */
package com.gardaria.jloox;

/**
 * An LxLayoutListener that does nothing.
 */
public class LxLayoutAdapter implements LxLayoutListener
{
    public void componentAdded(LxLayoutEvent e)
    {
    }

    public void componentRemoved(LxLayoutEvent e)
    {
    }

    public void componentRestacked(LxLayoutEvent e)
    {
    }
}
