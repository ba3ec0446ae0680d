package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A Swing component that shows a graph, zoomed by its zoom factor. A graph may have several views.
 */
public abstract class LxAbstractView extends JComponent
{
    /** getComponentAt mode: links and other objects alike. */
    public static final int BOTH_OBJECT = 0;
    /** getComponentAt mode: links only. */
    public static final int LINK_OBJECT = 1;
    /** getComponentAt mode: any object but links. */
    public static final int NON_LINK_OBJECT = 2;

    private LxAbstractGraph _graph = null;
    private double _zoom = 1.0;
    private boolean _antialiasing = false;
    private Class _creationClass = null;
    private final Vector _creationListeners = new Vector();

    protected LxAbstractView()
    {
        setBackground(Color.white);
        setOpaque(true);
    }

    public LxAbstractGraph getGraph()
    {
        return _graph;
    }

    public void setGraph(LxAbstractGraph graph)
    {
        LxAbstractGraph old = _graph;
        if(old != null)
            old._removeView(this);
        _graph = graph;
        if(graph != null)
            graph._addView(this);
        firePropertyChange("graph", old, graph);
        revalidate();
        repaint();
    }

    public double getZoomFactor()
    {
        return _zoom;
    }

    public void setZoomFactor(double zoom)
    {
        double old = _zoom;
        _zoom = zoom;
        firePropertyChange("zoom", old, zoom);
        revalidate();
        repaint();
    }

    public void setAntialiasingActivated(boolean on)
    {
        _antialiasing = on;
        repaint();
    }

    public boolean isAntialiasingActivated()
    {
        return _antialiasing;
    }

    public Dimension getPreferredSize()
    {
        if(isPreferredSizeSet() || _graph == null)
            return super.getPreferredSize();
        Rectangle2D r = _graph.getBounds2D();
        return new Dimension((int)Math.ceil(r.getMaxX() * _zoom) + 1, (int)Math.ceil(r.getMaxY() * _zoom) + 1);
    }

    /** The top-most visible component at the view point <code>p</code>, or null. */
    public LxComponent getComponentAt(Point p, int mode)
    {
        if(_graph == null)
            return null;
        double x = p.getX() / _zoom, y = p.getY() / _zoom;
        double d = 3 / _zoom;
        Rectangle2D r = new Rectangle2D.Double(x - d, y - d, 2 * d, 2 * d);
        for(int i = _graph.getComponentCount() - 1; i >= 0; i--)
        {
            LxComponent c = _graph.getComponent(i);
            boolean link = c instanceof LxAbstractLink;
            if(!c.isVisible() || (mode == LINK_OBJECT && !link) || (mode == NON_LINK_OBJECT && link))
                continue;
            if(link ? c.intersects(r) : c.contains(x, y))
                return c;
        }
        return null;
    }

    /** Lets the user create an object of class <code>cls</code> with the mouse. */
    public void createInteractively(Class cls)
    {
        _creationClass = cls;
    }

    public void addInteractiveCreationListener(LxCreationListener listener)
    {
        _creationListeners.addElement(listener);
    }

    public void removeInteractiveCreationListener(LxCreationListener listener)
    {
        _creationListeners.removeElement(listener);
    }

    /** Repaints the whole view now. */
    public void paintImmediately()
    {
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D)g.create();
        if(isOpaque())
        {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        if(_graph != null)
        {
            g2.scale(_zoom, _zoom);
            _paintElements(_graph.getComponents(), g2, null, _zoom, _antialiasing, true);
        }
        g2.dispose();
    }

    /** Paints <code>elements</code>, bottom first, in graph coordinates. */
    public static void _paintElements(LxComponent[] elements, Graphics2D g, Object clip, double zoom, boolean antialiasing, boolean all)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        for(int i = 0; i < elements.length; i++)
            elements[i]._paint(g, AffineTransform.getTranslateInstance(elements[i].getCenterX(), elements[i].getCenterY()), clip, zoom, all);
    }
}
