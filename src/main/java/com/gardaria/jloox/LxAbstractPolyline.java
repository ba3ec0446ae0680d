/*
 * Keeps a polyline's points, in graph coordinates, in a Vector, with one handle per point after
 * the centre handle, and keeps the points, bounds and handles in step. Every change to the point
 * list ends in _pointsChanged. It fits the bounds tightly around the points, places each point's
 * handle relative to those bounds and fires a morph event with the bounds from before the change.
 * When the bounds change from outside, boundsChanged carries every point from the old bounds to
 * the new ones. Saving writes the closed flag, the point count and the coordinates, and reading
 * rebuilds everything through setPoints.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * A line through a list of points, open or closed. Handle 0 is its centre and handle i+1 sits on
 * point i.
 */
public abstract class LxAbstractPolyline extends LxPathElement
{
    private Vector _points = new Vector();
    private boolean _closed = false;

    public Point2D[] getPoints()
    {
        // Each point is cloned, so changing the returned array never reaches _points behind the
        // bounds' and handles' back.
        Point2D[] points = new Point2D[_points.size()];
        for(int i = 0; i < points.length; i++)
            points[i] = (Point2D)((Point2D)_points.elementAt(i)).clone();
        return points;
    }

    /** Sets the points from the coordinates x0, y0, x1, y1... and gives each point a handle. */
    public void setPoints(double[] xy)
    {
        // Taken before the change so the morph event can cover the area the polyline left.
        Rectangle2D old = getStrokedBounds2D();
        _points.removeAllElements();
        // An odd-length array drops its last value: {1, 2, 3} makes the single point (1, 2).
        for(int i = 0; i + 1 < xy.length; i += 2)
            _points.addElement(new Point2D.Double(xy[i], xy[i + 1]));
        // Handle 0, the centre, stays; one fresh handle per point follows, placed later by
        // _updateHandles.
        removeAllHandles(false);
        for(int i = 0; i < _points.size(); i++)
            addHandle(new LxHandle(new Point2D.Double()));
        _pointsChanged(old);
    }

    public int getPathSegmentCount()
    {
        return _points.size();
    }

    /** Adds a point, with its handle. */
    public void addPath(double x, double y, boolean moveTo)
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.addElement(new Point2D.Double(x, y));
        addHandle(new LxHandle(new Point2D.Double()));
        _pointsChanged(old);
    }

    /** Removes the handles of the points; the centre handle stays. */
    public void removeAllHandles(boolean repaint)
    {
        // The loop starts at 1, so the centre handle always survives.
        LxHandle[] handles = getHandles();
        for(int i = 1; i < handles.length; i++)
            removeHandle(handles[i]);
        if(repaint)
            fireVisualChanged();
    }

    public void removeAllPathPoints()
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.removeAllElements();
        removeAllHandles(false);
        _pointsChanged(old);
    }

    public boolean isClosed()
    {
        return _closed;
    }

    public void setClosed(boolean closed)
    {
        _closed = closed;
        fireVisualChanged();
    }

    private void _pointsChanged(Rectangle2D old)
    {
        // With no points the bounds keep whatever they held before.
        if(_points.size() > 0)
        {
            Point2D p = (Point2D)_points.elementAt(0);
            // Starting from a zero-size rectangle on the first point and adding the rest gives the
            // tightest box: points (0,0) and (10,4) give bounds 0, 0, 10, 4.
            _bounds.setRect(p.getX(), p.getY(), 0, 0);
            for(int i = 1; i < _points.size(); i++)
                _bounds.add((Point2D)_points.elementAt(i));
        }
        _updateHandles();
        fireComponentMorphed(old);
    }

    private void _updateHandles()
    {
        // Each handle centre is a fraction of the bounds size, measured from the bounds centre;
        // the i + 1 test stops at the last handle if there are fewer handles than points. For
        // bounds 0, 0, 10, 4, point (10,4) gives (0.5, 0.5). A zero width or height gives 0 on
        // that axis instead of dividing by zero.
        for(int i = 0; i < _points.size() && i + 1 < getHandleCount(); i++)
        {
            Point2D p = (Point2D)_points.elementAt(i);
            double w = _bounds.getWidth(), h = _bounds.getHeight();
            getHandle(i + 1).setCenter(w == 0 ? 0 : (p.getX() - _bounds.getCenterX()) / w,
                                       h == 0 ? 0 : (p.getY() - _bounds.getCenterY()) / h);
        }
    }

    protected void boundsChanged(Rectangle2D old)
    {
        // Every point is passed to LxAbstractLine._map with the old and the current bounds, so the
        // points follow a move or resize made through the bounds.
        for(int i = 0; i < _points.size(); i++)
            LxAbstractLine._map((Point2D)_points.elementAt(i), old, _bounds);
    }

    protected Shape[] createShapes()
    {
        // The path is built from the shared point list around the element's centre, closed or not
        // by the flag.
        return new Shape[] { _lines(_points, getCenterX(), getCenterY(), _closed) };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeBoolean(out, _closed);
        LxSaveUtils.writeInt(out, _points.size());
        for(int i = 0; i < _points.size(); i++)
        {
            Point2D p = (Point2D)_points.elementAt(i);
            LxSaveUtils.writeDouble(out, p.getX());
            LxSaveUtils.writeDouble(out, p.getY());
        }
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _closed = LxSaveUtils.readBoolean(in);
        // The stored count is of points, so the array holds twice as many values.
        double[] xy = new double[2 * LxSaveUtils.readInt(in)];
        for(int i = 0; i < xy.length; i++)
            xy[i] = LxSaveUtils.readDouble(in);
        LxSaveUtils.readEndOfPart(in);
        // Going through setPoints rebuilds the handles and bounds exactly as an edit does.
        setPoints(xy);
    }

    public Object clone()
    {
        LxAbstractPolyline p = (LxAbstractPolyline)super.clone();
        // A fresh Vector of cloned points keeps the copy from sharing points with this polyline.
        p._points = new Vector();
        for(int i = 0; i < _points.size(); i++)
            p._points.addElement(((Point2D)_points.elementAt(i)).clone());
        return p;
    }
}
