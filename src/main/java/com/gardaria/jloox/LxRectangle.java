/*
 * Creates a rectangle, either empty or with the given bounds passed to the superclass.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;

/**
 * A rectangle.
 */
public class LxRectangle extends LxAbstractRectangle
{
    public LxRectangle()
    {
    }

    public LxRectangle(Rectangle2D bounds)
    {
        super(bounds);
    }
}
