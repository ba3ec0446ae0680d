/*
 * Keeps a rotation angle for elements and fires a visual change each time it is set, even to the
 * same value, so that views redraw.
 */
package com.gardaria.jloox;

/**
 * An element not drawn from shapes, such as a text; it may be rotated about its centre.
 */
public abstract class LxNonVectorial extends LxElement
{
    private double _rotation = 0.0;

    public double getRotation()
    {
        return _rotation;
    }

    public void setRotation(double rotation)
    {
        _rotation = rotation;
        fireVisualChanged();
    }
}
