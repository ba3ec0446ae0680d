/*
 * Listener for LxAttributesPanel whose every method has an empty body, so a receiver subclasses it
 * and overrides only the changes it cares about; the panel calls these methods from its _fire
 * method.
 */
package com.gardaria.jloox;

/**
 * Receives the changes made in an attributes panel; does nothing.
 */
public class LxAttributesAdapter
{
    /** Apply was pressed. */
    public void applyAttributes(LxAttributesEvent e)
    {
    }

    public void paintChanged(LxAttributesEvent e)
    {
    }

    public void transparencyChanged(LxAttributesEvent e)
    {
    }

    public void lineColorChanged(LxAttributesEvent e)
    {
    }

    public void lineDashesChanged(LxAttributesEvent e)
    {
    }

    public void lineThicknessChanged(LxAttributesEvent e)
    {
    }

    public void lineArrowsChanged(LxAttributesEvent e)
    {
    }
}
