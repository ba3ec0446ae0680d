/*
 * Keeps a handle's centre relative to its component, in units of the component's size, so the
 * handle follows the component when it is moved or resized. getLocation turns it into graph
 * coordinates from the component's graph bounds. The flags are plain state for other code.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;
import java.io.Serializable;

/**
 * A point of a component that links attach to. Its centre is relative to its component: the
 * component's centre plus the handle centre times the component's size.
 */
public class LxHandle implements Serializable
{
    /**
     * Set from within the package; while null, the centre is read as an absolute point.
     */
    LxComponent _component = null;
    private final Point2D.Double _center = new Point2D.Double();
    private boolean _visible = true;
    private boolean _filled = true;
    private boolean _linkable = true;

    public LxHandle(Point2D center)
    {
        // Only the coordinates are copied, so later changes to the caller's point do not move the
        // handle.
        _center.setLocation(center);
    }

    public LxComponent getComponent()
    {
        return _component;
    }

    /** The relative x of the handle, in units of its component's width. */
    public double getCenterX()
    {
        return _center.x;
    }

    /** The relative y of the handle, in units of its component's height. */
    public double getCenterY()
    {
        return _center.y;
    }

    public void setCenter(double x, double y)
    {
        _center.setLocation(x, y);
    }

    /** The absolute position of the handle in the graph, where its component is drawn. */
    public Point2D getLocation()
    {
        // With no component, the relative centre is returned as the location.
        if(_component == null)
            return new Point2D.Double(_center.x, _center.y);
        java.awt.geom.Rectangle2D r = _component._graphBounds();
        // With graph bounds (10, 20, 100, 40), the centre is (60, 40), and a handle at (0.5, -0.5)
        // lands at (110, 20): the right edge, at the top.
        return new Point2D.Double(r.getCenterX() + _center.x * r.getWidth(), r.getCenterY() + _center.y * r.getHeight());
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        _visible = visible;
    }

    public boolean isFilled()
    {
        return _filled;
    }

    public void setFilled(boolean filled)
    {
        _filled = filled;
    }

    public boolean isLinkable()
    {
        return _linkable;
    }

    public void setLinkable(boolean linkable)
    {
        _linkable = linkable;
    }
}
