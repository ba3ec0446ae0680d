/*
 * Implements every LxComponentListener callback as empty, so a listener can extend it and override
 * only the events it needs.
 */
package com.gardaria.jloox;

/**
 * An LxComponentListener that does nothing.
 */
public class LxComponentAdapter implements LxComponentListener
{
    public void componentMoved(LxComponentEvent e)
    {
    }

    public void componentResized(LxComponentEvent e)
    {
    }

    public void componentMorphed(LxComponentEvent e)
    {
    }
}
