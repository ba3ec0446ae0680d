package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * An object that can be turned.
 */
public interface LxRotatable
{
    /** The point the object turns about. */
    Point2D getRotationCenter();

    /** Turns the object by <code>angle</code> radians about the point (x, y). */
    void rotate(double angle, double x, double y);
}
