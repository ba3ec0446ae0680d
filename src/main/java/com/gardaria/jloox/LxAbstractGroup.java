/*
 * Keeps a list of elements that move, scale, hit-test, paint and save as one component. Each
 * element's location is stored relative to the group origin (_originX, _originY): add sets that
 * origin from the first element and converts each element to it, remove converts back, and
 * setBounds shifts it. getBounds2D, contains, intersects and paintCentered add or subtract the
 * same offset, so graph coordinates are always element coordinates plus the origin.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Elements moved and drawn as one. Its elements are placed relative to the group's origin; the
 * group's bounds are theirs, put at that origin.
 */
public abstract class LxAbstractGroup extends LxComponent implements LxContainer
{
    private Vector _elements = new Vector();
    /**
     * Graph position of the group's local origin; both stay 0 until the first element is added.
     */
    double _originX = 0, _originY = 0;

    /**
     * Adds <code>e</code>, taking it out of its graph; it keeps its place in the graph.
     */
    public void add(LxElement e)
    {
        // The old bounds are taken before anything changes, so fireComponentMorphed can report the
        // area the group covered before.
        Rectangle2D old = getBounds2D();
        // Only an element that is still one of its graph's components is deselected and taken out
        // of it; its graph is then set to the group's graph below.
        if(e.getGraph() != null && e.getGraph().getComponentIndex(e) >= 0)
        {
            e.setSelected(false);
            e.getGraph().remove(e);
        }
        // The first element fixes the origin at its own location. For example, a first element at
        // (50, 30) gives origin (50, 30) and is stored at (0, 0), and a later one at (70, 40) is
        // stored at (20, 10).
        if(_elements.isEmpty())
        {
            _originX = e.getX();
            _originY = e.getY();
        }
        e.setLocation(e.getX() - _originX, e.getY() - _originY);
        e._setGraph(getGraph());
        e._group = this;
        _elements.addElement(e);
        fireComponentMorphed(old);
    }

    public void remove(LxElement e)
    {
        Rectangle2D old = getBounds2D();
        // Only an element that was in the group is turned back into graph coordinates, e.g. (20,
        // 10) with origin (50, 30) returns to (70, 40); the event fires either way.
        if(_elements.removeElement(e))
        {
            e.setLocation(e.getX() + _originX, e.getY() + _originY);
            e._setGraph(null);
            e._group = null;
        }
        fireComponentMorphed(old);
    }

    public LxComponent getComponent(int index)
    {
        return (LxComponent)_elements.elementAt(index);
    }

    /** The element named <code>name</code>, or null. */
    public LxComponent getComponent(String name)
    {
        // A null name matches nothing, so it yields null.
        for(int i = 0; i < _elements.size(); i++)
            if(name != null && name.equals(getComponent(i).getName()))
                return getComponent(i);
        return null;
    }

    public int getComponentCount()
    {
        return _elements.size();
    }

    public LxComponent[] getComponents()
    {
        LxComponent[] components = new LxComponent[_elements.size()];
        _elements.copyInto(components);
        return components;
    }

    void _setGraph(LxAbstractGraph graph)
    {
        super._setGraph(graph);
        for(int i = 0; i < _elements.size(); i++)
            getComponent(i)._setGraph(graph);
    }

    /** The union of the elements' bounds, at the group's origin. */
    public Rectangle2D getBounds2D()
    {
        // The first element's rectangle is used as the accumulator; with no elements the result is
        // an empty rectangle at the origin.
        Rectangle2D r = null;
        for(int i = 0; i < _elements.size(); i++)
        {
            Rectangle2D b = getComponent(i).getBounds2D();
            if(r == null)
                r = b;
            else
                r.add(b);
        }
        if(r == null)
            return new Rectangle2D.Double(_originX, _originY, 0, 0);
        r.setRect(r.getX() + _originX, r.getY() + _originY, r.getWidth(), r.getHeight());
        return r;
    }

    public Rectangle2D getStrokedBounds2D()
    {
        Rectangle2D r = getBounds2D();
        for(int i = 0; i < _elements.size(); i++)
        {
            Rectangle2D b = getComponent(i).getStrokedBounds2D();
            r.add(new Rectangle2D.Double(b.getX() + _originX, b.getY() + _originY, b.getWidth(), b.getHeight()));
        }
        return r;
    }

    /** Moves and scales the elements with the group. */
    public void setBounds(double x, double y, double w, double h)
    {
        Rectangle2D old = getBounds2D();
        // An unchanged rectangle returns early, with no events and no repaint.
        if(old.getX() == x && old.getY() == y && old.getWidth() == w && old.getHeight() == h)
            return;
        // Each scale factor is the new size over the old one, e.g. 100 x 50 set to 200 x 50 gives
        // sx = 2 and sy = 1. A zero old size gives 1, which avoids a division by zero.
        double sx = old.getWidth() == 0 ? 1 : w / old.getWidth(), sy = old.getHeight() == 0 ? 1 : h / old.getHeight();
        if(sx != 1 || sy != 1)
        {
            for(int i = 0; i < _elements.size(); i++)
            {
                LxComponent c = getComponent(i);
                Rectangle2D b = c.getBounds2D();
                // rx and ry are the element's offset from the group's top-left corner in graph
                // coordinates. Scaling them and adding back the corner, less the origin, stretches
                // the layout about that corner: with sx = 2, an element 30 right of the corner
                // moves to 60 and doubles its width.
                double rx = b.getX() + _originX - old.getX(), ry = b.getY() + _originY - old.getY();
                c.setBounds(old.getX() - _originX + rx * sx, old.getY() - _originY + ry * sy, b.getWidth() * sx, b.getHeight() * sy);
            }
        }
        // Shifting the origin by the move of the top-left corner carries every element along
        // without touching them.
        _originX += x - old.getX();
        _originY += y - old.getY();
        if(sx == 1 && sy == 1)
            fireComponentMoved();
        else
            fireComponentResized();
        // Repaints both the new stroked area and the old bounds, so nothing is left drawn at the
        // old place.
        Rectangle2D r = getStrokedBounds2D();
        r.add(old);
        _repaint(r);
    }

    public boolean contains(double x, double y)
    {
        for(int i = 0; i < _elements.size(); i++)
            if(getComponent(i).contains(x - _originX, y - _originY))
                return true;
        return false;
    }

    public boolean intersects(Rectangle2D r)
    {
        // The rectangle is moved into group-relative coordinates and keeps its size.
        Rectangle2D rel = new Rectangle2D.Double(r.getX() - _originX, r.getY() - _originY, r.getWidth(), r.getHeight());
        for(int i = 0; i < _elements.size(); i++)
            if(getComponent(i).intersects(rel))
                return true;
        return false;
    }

    protected void paintCentered(Graphics2D g)
    {
        double cx = getCenterX(), cy = getCenterY();
        for(int i = 0; i < _elements.size(); i++)
        {
            LxComponent c = getComponent(i);
            // Each element is translated by the offset of its centre from the group's centre, so
            // the group is drawn around its own centre.
            c._paint(g, AffineTransform.getTranslateInstance(_originX + c.getCenterX() - cx, _originY + c.getCenterY() - cy), null, 1.0, true);
        }
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        // Writes the inherited data, then the origin, the element count, and for each element its
        // class name followed by its data; readFromJLX reads in exactly this order.
        super.saveAsJLX(out);
        LxSaveUtils.writeDouble(out, _originX);
        LxSaveUtils.writeDouble(out, _originY);
        LxSaveUtils.writeInt(out, _elements.size());
        for(int i = 0; i < _elements.size(); i++)
        {
            LxSaveUtils.writeString(out, getComponent(i).getClass().getName());
            getComponent(i).saveAsJLX(out);
        }
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _originX = LxSaveUtils.readDouble(in);
        _originY = LxSaveUtils.readDouble(in);
        int n = LxSaveUtils.readInt(in);
        for(int i = 0; i < n; i++)
        {
            // The stored class name picks the type to create before that element's data is read;
            // elements are appended with their saved relative locations.
            LxElement e = (LxElement)LxSaveUtils.newComponent(LxSaveUtils.readString(in));
            e.readFromJLX(in, version);
            e._setGraph(getGraph());
            e._group = this;
            _elements.addElement(e);
        }
        LxSaveUtils.readEndOfPart(in);
    }

    public Object clone()
    {
        LxAbstractGroup g = (LxAbstractGroup)super.clone();
        // The clone gets its own list of element copies, each pointing back to the clone, so
        // changing one group leaves the other alone.
        g._elements = new Vector();
        for(int i = 0; i < _elements.size(); i++)
        {
            LxComponent c = (LxComponent)getComponent(i).clone();
            c._group = g;
            g._elements.addElement(c);
        }
        return g;
    }
}
