package com.gardaria.jloox;

/**
 * An element drawn along a path of segments, in graph coordinates. A curve segment added to a
 * path that holds only straight segments adds its end point.
 */
public abstract class LxPathElement extends LxVectorial
{
    /** The number of segments, the first being a move to the first point. */
    public abstract int getPathSegmentCount();

    /** Adds a point: the start of a new subpath when <code>moveTo</code>, else a line to it. */
    public abstract void addPath(double x, double y, boolean moveTo);

    /** Adds a quadratic curve through the control point (x1, y1) to (x2, y2). */
    public void addPath(double x1, double y1, double x2, double y2)
    {
        addPath(x2, y2, false);
    }

    /** Adds a cubic curve through the control points (x1, y1), (x2, y2) to (x3, y3). */
    public void addPath(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        addPath(x3, y3, false);
    }

    /** Whether the path ends with a line back to its start. */
    public abstract void setClosed(boolean closed);
}
