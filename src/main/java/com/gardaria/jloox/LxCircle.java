/*
 * Ellipse component that inherits all behaviour from LxAbstractCircle; constructors only set its
 * starting bounds.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * An ellipse.
 */
public class LxCircle extends LxAbstractCircle
{
    public LxCircle()
    {
    }

    public LxCircle(Rectangle2D bounds)
    {
        // Sets the field directly, so no event or repaint happens.
        _bounds.setRect(bounds);
    }
}
