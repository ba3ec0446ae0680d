package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;

/**
 * An ellipse inscribed in its bounds.
 */
public abstract class LxAbstractCircle extends LxVectorial
{
    protected Shape[] createShapes()
    {
        double w = getWidth(), h = getHeight();
        return new Shape[] { new Ellipse2D.Double(-w / 2, -h / 2, w, h) };
    }
}
