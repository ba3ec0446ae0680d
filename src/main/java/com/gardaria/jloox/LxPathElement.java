/*
 * Gives path-built elements a contract for adding points and a helper that turns a list of points
 * into a GeneralPath. The curve overloads of addPath drop their control points and pass only the
 * end point to the abstract two-coordinate form. A subclass that implements only that form
 * therefore gets each curve as a straight segment, unless it overrides the curve overloads too.
 */
package com.gardaria.jloox;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.List;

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

    /** The lines through <code>points</code>, less (cx, cy), closed back to the first when <code>closed</code>. */
    static GeneralPath _lines(List points, double cx, double cy, boolean closed)
    {
        // Each point is shifted by (cx, cy), so the path is relative to that point: (10, 5) with
        // cx 4 and cy 2 becomes (6, 3). Coordinates are narrowed to float.
        GeneralPath path = new GeneralPath();
        for(int i = 0; i < points.size(); i++)
        {
            Point2D p = (Point2D)points.get(i);
            if(i == 0)
                path.moveTo((float)(p.getX() - cx), (float)(p.getY() - cy));
            else
                path.lineTo((float)(p.getX() - cx), (float)(p.getY() - cy));
        }
        // An empty list gives an empty path with no close segment.
        if(closed && points.size() > 0)
            path.closePath();
        return path;
    }

    /** Whether the path ends with a line back to its start. */
    public abstract void setClosed(boolean closed);
}
