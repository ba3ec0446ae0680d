package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A rectangle.
 */
public abstract class LxAbstractRectangle extends LxVectorial
{
    public LxAbstractRectangle()
    {
    }

    /** Creates the rectangle in <code>parent</code>. */
    public LxAbstractRectangle(LxContainer parent)
    {
        if(parent instanceof LxAbstractGraph)
            ((LxAbstractGraph)parent).add(this);
    }

    public LxAbstractRectangle(Rectangle2D bounds)
    {
        _bounds.setRect(bounds);
    }

    public LxAbstractRectangle(LxContainer parent, Rectangle2D bounds)
    {
        _bounds.setRect(bounds);
        if(parent instanceof LxAbstractGraph)
            ((LxAbstractGraph)parent).add(this);
    }

    protected Shape[] createShapes()
    {
        double w = getWidth(), h = getHeight();
        return new Shape[] { new Rectangle2D.Double(-w / 2, -h / 2, w, h) };
    }

    /** Lets the user draw an object of class <code>cls</code> in <code>view</code>. */
    public static void createInteractively(Class cls, LxAbstractView view)
    {
        view.createInteractively(cls);
    }
}
