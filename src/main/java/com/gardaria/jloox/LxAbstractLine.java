/*
 * Keeps a line as two points in graph coordinates and uses the rectangle with those points on
 * opposite corners as its bounds. Setting either point goes through _setPoints, which refreshes
 * the bounds. When the bounds change in other ways, boundsChanged moves both points with the
 * transform _mapping gives from the old bounds to the new ones.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A straight line between two points.
 */
public abstract class LxAbstractLine extends LxVectorial
{
    private Point2D.Double _p1 = new Point2D.Double();
    private Point2D.Double _p2 = new Point2D.Double();

    public Point2D getPoint1()
    {
        // A copy is returned, so callers cannot move the point without events.
        return (Point2D)_p1.clone();
    }

    public Point2D getPoint2()
    {
        return (Point2D)_p2.clone();
    }

    public void setPoint1(double x, double y)
    {
        _setPoints(x, y, _p2.x, _p2.y);
    }

    public void setPoint2(double x, double y)
    {
        _setPoints(_p1.x, _p1.y, x, y);
    }

    void _setPoints(double x1, double y1, double x2, double y2)
    {
        // The old stroked area is captured before the points change, for the morph event.
        Rectangle2D old = getStrokedBounds2D();
        _p1.setLocation(x1, y1);
        _p2.setLocation(x2, y2);
        // setFrameFromDiagonal orders the corners, so the bounds never get a negative size,
        // whichever side each point lies on.
        _bounds.setFrameFromDiagonal(_p1, _p2);
        fireComponentMorphed(old);
    }

    protected void boundsChanged(Rectangle2D old)
    {
        _map(_p1, old, _bounds);
        _map(_p2, old, _bounds);
    }

    /** Maps <code>p</code> from the bounds <code>o</code> to the bounds <code>n</code>. */
    static void _map(Point2D p, Rectangle2D o, Rectangle2D n)
    {
        _mapping(o, n).transform(p, p);
    }

    protected Shape[] createShapes()
    {
        double cx = getCenterX(), cy = getCenterY();
        // Coordinates are taken relative to the centre of the bounds, e.g. points (0, 0) and (10,
        // 4) give a line from (-5, -2) to (5, 2).
        return new Shape[] { new Line2D.Double(_p1.x - cx, _p1.y - cy, _p2.x - cx, _p2.y - cy) };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeDouble(out, _p1.x);
        LxSaveUtils.writeDouble(out, _p1.y);
        LxSaveUtils.writeDouble(out, _p2.x);
        LxSaveUtils.writeDouble(out, _p2.y);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        // Java evaluates arguments left to right, so x is read before y, matching saveAsJLX.
        _p1.setLocation(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in));
        _p2.setLocation(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in));
        LxSaveUtils.readEndOfPart(in);
    }

    public Object clone()
    {
        LxAbstractLine l = (LxAbstractLine)super.clone();
        l._p1 = (Point2D.Double)_p1.clone();
        l._p2 = (Point2D.Double)_p2.clone();
        return l;
    }
}
