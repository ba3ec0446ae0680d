/*
 * Base of every graph object, keeping its bounds, state flags, handles, ordered labels, listeners,
 * trajectory and clip. Geometry setters all end in setBounds, which tells boundsChanged, the
 * component listeners and the graph, then repaints the old and new areas. Actions are built lazily
 * through reflection from a static registry shared by all components and cached per component. The
 * graph calls _followTrajectory to animate a component along another one's outline, and _paint
 * draws it through paintCentered, clipped and with its labels. saveAsJLX and readFromJLX write and
 * read the same fields in the same order, and references to other components are resolved after
 * the whole graph is read.
 */
package com.gardaria.jloox;

import java.awt.geom.PathIterator;
import java.awt.Shape;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The root of every object of a graph. Its geometry is given in absolute graph coordinates, X and
 * Y being the top-left corner of its bounds. Every setter fires the component events and repaints
 * the views of its graph itself.
 */
public abstract class LxComponent implements Serializable, Cloneable
{
    /** Registered action classes: {name, action class, component class}. */
    private static final Vector _actionClasses = new Vector();

    String _name = null;
    /**
     * Null while the component is in no graph; then every notification and repaint below does
     * nothing.
     */
    LxAbstractGraph _graph = null;
    /** The group the component is an element of, or null. */
    LxAbstractGroup _group = null;
    /** The bounds; subclasses whose bounds follow other data override getBounds2D(). */
    protected Rectangle2D.Double _bounds = new Rectangle2D.Double();
    private boolean _selected = false;
    private boolean _visible = true;
    private boolean _locked = false;
    private boolean _selectable = true;
    private boolean _zoomable = true;
    private Object _userData = null;
    private int _layer = 0;
    /**
     * Filled by the constructor through createHandles; clone rebuilds it with new handles.
     */
    private Vector _handles = new Vector();
    private Hashtable _labels = null;
    private Vector _labelKeys = null;
    /**
     * Transient, like the action cache and the mouse listeners, so none survives Java
     * serialization; each is created again lazily when first needed.
     */
    private transient Vector _componentListeners = null;
    private transient Hashtable _actions = null;
    private transient Vector _mouseListeners = null;
    /** The line or path the component moves along, or null; how far along it it is. */
    private LxComponent _trajectory = null;
    /**
     * Transient, so after deserialization the component restarts at the beginning of its
     * trajectory.
     */
    private transient double _trajectoryPosition = 0;
    /** The shape the component is drawn inside of, or null. */
    private LxComponent _clip = null;

    protected LxComponent()
    {
        // Runs from the base constructor, before a subclass's own field initializers, so an
        // override must not rely on the subclass's fields being set.
        createHandles();
    }

    // ---------------------------------------------------------------- actions

    /**
     * Registers the action class to create, under the name <code>name</code>, for every component
     * of class <code>componentClass</code> or of a subclass. The action class needs a constructor
     * that takes such a component.
     */
    public static void registerActionClass(String name, Class actionClass, Class componentClass)
    {
        // Entries are never removed and are shared by every component; registering a name again
        // adds a new entry that getAction prefers.
        _actionClasses.addElement(new Object[] { name, actionClass, componentClass });
    }

    /**
     * Returns the action named <code>name</code> of this component, created on first use, or null.
     */
    public LxAbstractAction getAction(String name)
    {
        // Lazily created because it is transient.
        if(_actions == null)
            _actions = new Hashtable();
        LxAbstractAction action = (LxAbstractAction)_actions.get(name);
        if(action != null)
            return action;
        // Searches from the newest entry, so the latest matching registration wins: with "edit"
        // registered for LxComponent and then for LxCircle, an LxCircle gets the second class and
        // other components the first.
        for(int i = _actionClasses.size() - 1; i >= 0; i--)
        {
            Object[] entry = (Object[])_actionClasses.elementAt(i);
            if(!entry[0].equals(name) || !((Class)entry[2]).isInstance(this))
                continue;
            // When construction fails, the search goes on with older entries; a null result is not
            // cached, so the lookup repeats on the next call.
            action = _createAction((Class)entry[1]);
            if(action != null)
            {
                _actions.put(name, action);
                return action;
            }
        }
        return null;
    }

    /**
     * Returns the actions of every class registered for this component.
     */
    public LxAbstractAction[] getActions()
    {
        // Collects each name that applies once, in order of first registration.
        Vector names = new Vector();
        for(int i = 0; i < _actionClasses.size(); i++)
        {
            Object[] entry = (Object[])_actionClasses.elementAt(i);
            if(((Class)entry[2]).isInstance(this) && !names.contains(entry[0]))
                names.addElement(entry[0]);
        }
        Vector actions = new Vector();
        for(int i = 0; i < names.size(); i++)
        {
            // The class used for each name is the one getAction picks, and actions already cached
            // are reused.
            LxAbstractAction action = getAction((String)names.elementAt(i));
            if(action != null)
                actions.addElement(action);
        }
        LxAbstractAction[] result = new LxAbstractAction[actions.size()];
        actions.copyInto(result);
        return result;
    }

    private LxAbstractAction _createAction(Class actionClass)
    {
        // Declared constructors include non-public ones.
        Constructor[] ctors = actionClass.getDeclaredConstructors();
        for(int i = 0; i < ctors.length; i++)
        {
            Class[] types = ctors[i].getParameterTypes();
            // Only a constructor with a single parameter that accepts this component qualifies,
            // such as one taking this class or a superclass.
            if(types.length == 1 && types[0].isInstance(this))
            {
                try
                {
                    // Lets a private or package-private constructor be called.
                    ctors[i].setAccessible(true);
                    return (LxAbstractAction)ctors[i].newInstance(new Object[] { this });
                }
                catch(Exception e)
                {
                    // Any failure, including an exception thrown by the constructor, gives null,
                    // and no other constructor is tried.
                    return null;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- identity and state

    public String getName()
    {
        return _name;
    }

    public void setName(String name)
    {
        _name = name;
    }

    public String toString()
    {
        // Falls back to the class name without its package, e.g. "com.gardaria.jloox.LxCircle"
        // gives "LxCircle".
        return _name != null ? _name : getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
    }

    public LxAbstractGraph getGraph()
    {
        return _graph;
    }

    /** Called by the graph when the component is added to it or removed from it. */
    void _setGraph(LxAbstractGraph graph)
    {
        // Only assigns; no event or repaint.
        _graph = graph;
    }

    public boolean isSelected()
    {
        return _selected;
    }

    public void setSelected(boolean selected)
    {
        // Selecting an unselectable component is ignored, but deselecting always goes through.
        if(selected && !_selectable)
            return;
        // Returning on an unchanged value keeps the graph and views from being told twice.
        if(_selected == selected)
            return;
        _selected = selected;
        // The graph learns of the selection before the component is repainted.
        if(_graph != null)
            _graph._selectionChanged(this);
        fireVisualChanged();
    }

    public boolean isSelectable()
    {
        return _selectable;
    }

    public void setSelectable(boolean selectable)
    {
        // No event or repaint, and a component already selected stays selected.
        _selectable = selectable;
    }

    public boolean isVisible()
    {
        return _visible;
    }

    public void setVisible(boolean visible)
    {
        if(_visible == visible)
            return;
        _visible = visible;
        fireVisualChanged();
    }

    public boolean isLocked()
    {
        return _locked;
    }

    public void setLocked(boolean locked)
    {
        // Only stored and saved here; no event or repaint.
        _locked = locked;
    }

    /** A component that is not zoomable keeps its screen size whatever the zoom. */
    public boolean isZoomable()
    {
        return _zoomable;
    }

    public void setZoomable(boolean zoomable)
    {
        _zoomable = zoomable;
        // Repaints even when the value is unchanged.
        fireVisualChanged();
    }

    /** The layer of the component; a view shows only its visible layers. */
    public int getLayer()
    {
        return _layer;
    }

    public void setLayer(int layer)
    {
        _layer = layer;
        fireVisualChanged();
    }

    public Object getUserData()
    {
        return _userData;
    }

    public void setUserData(Object data)
    {
        _userData = data;
    }

    // ---------------------------------------------------------------- geometry

    /** Returns a copy of the bounds. */
    public Rectangle2D getBounds2D()
    {
        // A copy, so callers may change it freely; every geometry getter below goes through this
        // method, so a subclass override of it drives them all.
        return (Rectangle2D)_bounds.clone();
    }

    /** The bounds where the component is drawn in the graph: an element's moved by its groups' origins. */
    Rectangle2D _graphBounds()
    {
        // For example, bounds at (10, 5) inside a group with origin (100, 50), itself in a group
        // with origin (20, 0), are drawn at (130, 55).
        Rectangle2D r = getBounds2D();
        Point2D o = _groupOrigin();
        r.setRect(r.getX() + o.getX(), r.getY() + o.getY(), r.getWidth(), r.getHeight());
        return r;
    }

    /** Where the groups that hold the component put its coordinates' origin in the graph. */
    Point2D _groupOrigin()
    {
        Point2D o = new Point2D.Double();
        // Walks up through nested groups, adding each group's origin.
        for(LxAbstractGroup g = _group; g != null; g = g._group)
            o.setLocation(o.getX() + g._originX, o.getY() + g._originY);
        return o;
    }

    /** Fills <code>r</code> with the bounds and returns it. */
    public Rectangle2D getBounds2D(Rectangle2D r)
    {
        r.setRect(getBounds2D());
        return r;
    }

    public Rectangle getBounds()
    {
        // The smallest integer rectangle enclosing the bounds, e.g. (0.5, 0.5, 1, 1) gives (0, 0,
        // 2, 2).
        return getBounds2D().getBounds();
    }

    /** The bounds including what the stroke draws outside them. */
    public Rectangle2D getStrokedBounds2D()
    {
        // By default equal to the bounds; setBounds, fireVisualChanged and intersects use this
        // method, so a subclass whose stroke reaches outside its bounds widens it here.
        return getBounds2D();
    }

    public void getStrokedBounds2D(Rectangle2D r)
    {
        r.setRect(getStrokedBounds2D());
    }

    public double getX()
    {
        return getBounds2D().getX();
    }

    public double getY()
    {
        return getBounds2D().getY();
    }

    public double getWidth()
    {
        return getBounds2D().getWidth();
    }

    public double getHeight()
    {
        return getBounds2D().getHeight();
    }

    public double getCenterX()
    {
        return getBounds2D().getCenterX();
    }

    public double getCenterY()
    {
        return getBounds2D().getCenterY();
    }

    public Point2D getCenter()
    {
        Rectangle2D r = getBounds2D();
        return new Point2D.Double(r.getCenterX(), r.getCenterY());
    }

    public Point2D getLocation()
    {
        Rectangle2D r = getBounds2D();
        return new Point2D.Double(r.getX(), r.getY());
    }

    public Dimension2D getSize()
    {
        // Size is used because Dimension2D is abstract.
        return getSize(new Size());
    }

    public Dimension2D getSize(Dimension2D d)
    {
        Rectangle2D r = getBounds2D();
        d.setSize(r.getWidth(), r.getHeight());
        return d;
    }

    public void setBounds(double x, double y, double w, double h)
    {
        // Comparing with the current bounds first skips all events and repaints when nothing
        // changes.
        Rectangle2D old = getBounds2D();
        if(old.getX() == x && old.getY() == y && old.getWidth() == w && old.getHeight() == h)
            return;
        // Taken before the change so the old area is repainted too.
        Rectangle2D repaint = getStrokedBounds2D();
        _bounds.setRect(x, y, w, h);
        // Subclasses remap their points before any listener or repaint sees the new bounds.
        boundsChanged(old);
        // The repaint area becomes the union of the old and new stroked bounds.
        repaint.add(getStrokedBounds2D());
        // Same size means a plain move; any size change counts as a resize, even if the position
        // changed too.
        if(old.getWidth() == w && old.getHeight() == h)
            fireComponentMoved();
        else
            fireComponentResized();
        _repaint(repaint);
    }

    public void setBounds(Rectangle2D r)
    {
        setBounds(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    /** The transform that maps the bounds <code>from</code> onto the bounds <code>to</code>; an empty side only moves. */
    static AffineTransform _mapping(Rectangle2D from, Rectangle2D to)
    {
        // For example, from (0, 0, 10, 20) to (5, 5, 20, 10) the scale is 2 by 0.5, and the point
        // (10, 20) maps to (25, 15); a zero width or height keeps scale 1 on that axis.
        AffineTransform t = AffineTransform.getTranslateInstance(to.getX(), to.getY());
        t.scale(from.getWidth() == 0 ? 1 : to.getWidth() / from.getWidth(),
                from.getHeight() == 0 ? 1 : to.getHeight() / from.getHeight());
        t.translate(-from.getX(), -from.getY());
        return t;
    }

    /**
     * Called once the bounds changed from <code>old</code>; subclasses that hold points map them
     * to the new bounds here.
     */
    protected void boundsChanged(Rectangle2D old)
    {
    }

    public void setX(double x)
    {
        // These setters keep the other values and all go through setBounds, so events and repaints
        // come from one place.
        Rectangle2D r = getBounds2D();
        setBounds(x, r.getY(), r.getWidth(), r.getHeight());
    }

    public void setY(double y)
    {
        Rectangle2D r = getBounds2D();
        setBounds(r.getX(), y, r.getWidth(), r.getHeight());
    }

    public void setLocation(double x, double y)
    {
        Rectangle2D r = getBounds2D();
        setBounds(x, y, r.getWidth(), r.getHeight());
    }

    public void setWidth(double w)
    {
        Rectangle2D r = getBounds2D();
        setBounds(r.getX(), r.getY(), w, r.getHeight());
    }

    public void setHeight(double h)
    {
        Rectangle2D r = getBounds2D();
        setBounds(r.getX(), r.getY(), r.getWidth(), h);
    }

    public void setSize(double w, double h)
    {
        Rectangle2D r = getBounds2D();
        setBounds(r.getX(), r.getY(), w, h);
    }

    public void setCenterX(double x)
    {
        Rectangle2D r = getBounds2D();
        // For example, with width 40, setCenterX(100) puts X at 80.
        setBounds(x - r.getWidth() / 2, r.getY(), r.getWidth(), r.getHeight());
    }

    public void setCenterY(double y)
    {
        Rectangle2D r = getBounds2D();
        setBounds(r.getX(), y - r.getHeight() / 2, r.getWidth(), r.getHeight());
    }

    public void setCenter(double x, double y)
    {
        Rectangle2D r = getBounds2D();
        setBounds(x - r.getWidth() / 2, y - r.getHeight() / 2, r.getWidth(), r.getHeight());
    }

    public void setCenter(Point2D p)
    {
        setCenter(p.getX(), p.getY());
    }

    /** Moves the component so that its centre turns by <code>angle</code> radians about <code>p</code>. */
    public void rotateCenter(double angle, Point2D.Double p)
    {
        Point2D c = getCenter();
        // Only the position turns; e.g. a quarter turn about (0, 0) moves a centre at (10, 0) to
        // about (0, 10). The component itself is not rotated.
        AffineTransform.getRotateInstance(angle, p.getX(), p.getY()).transform(c, c);
        setCenter(c);
    }

    public boolean contains(double x, double y)
    {
        // Tests the plain bounds, whereas intersects tests the stroked bounds.
        return getBounds2D().contains(x, y);
    }

    public boolean contains(int x, int y)
    {
        return contains((double)x, (double)y);
    }

    public boolean intersects(Rectangle2D r)
    {
        return getStrokedBounds2D().intersects(r);
    }

    // ---------------------------------------------------------------- handles

    /**
     * Creates the handles of the component; by default handle 0 at its centre, the one links
     * attach to.
     */
    protected void createHandles()
    {
        addHandle(new LxHandle(new Point2D.Double(0, 0)));
    }

    public void addHandle(LxHandle handle)
    {
        // Sets the handle's back-reference; there is no duplicate check, so a handle added twice
        // is listed twice.
        handle._component = this;
        _handles.addElement(handle);
    }

    public void removeHandle(LxHandle handle)
    {
        // The handle keeps its _component reference.
        _handles.removeElement(handle);
    }

    public LxHandle getHandle(int index)
    {
        // An index out of range throws ArrayIndexOutOfBoundsException from Vector.
        return (LxHandle)_handles.elementAt(index);
    }

    public int getHandleCount()
    {
        return _handles.size();
    }

    public int getHandleIndex(LxHandle handle)
    {
        return _handles.indexOf(handle);
    }

    public LxHandle[] getHandles()
    {
        LxHandle[] handles = new LxHandle[_handles.size()];
        // A new array, so changing it leaves the component's handles untouched.
        _handles.copyInto(handles);
        return handles;
    }

    // ---------------------------------------------------------------- labels

    public void addLabel(String key, LxLabel label)
    {
        // Both are created together, so _labelKeys is non-null whenever _labels is.
        if(_labels == null)
        {
            _labels = new Hashtable();
            _labelKeys = new Vector();
        }
        // put returns the label replaced, so a reused key keeps its first position in the order;
        // Hashtable rejects a null key or label with NullPointerException.
        if(_labels.put(key, label) == null)
            _labelKeys.addElement(key);
        // Repaints first, then tells the graph.
        fireVisualChanged();
        if(_graph != null)
            _graph._componentChanged(this);
    }

    public void removeLabel(LxLabel label)
    {
        if(_labels == null)
            return;
        for(int i = 0; i < _labelKeys.size(); i++)
        {
            // Compares by identity and removes only the first key holding that label.
            if(_labels.get(_labelKeys.elementAt(i)) == label)
            {
                _labels.remove(_labelKeys.elementAt(i));
                _labelKeys.removeElementAt(i);
                fireVisualChanged();
                if(_graph != null)
                    _graph._componentChanged(this);
                return;
            }
        }
    }

    public LxLabel getLabel(String key)
    {
        return _labels == null ? null : (LxLabel)_labels.get(key);
    }

    public int getLabelCount()
    {
        return _labels == null ? 0 : _labels.size();
    }

    /** The keys in the order the labels were added. */
    public Enumeration getLabelKeys()
    {
        // Enumerates a copy, so labels may be added or removed during the enumeration.
        return _labelKeys == null ? new Vector().elements() : ((Vector)_labelKeys.clone()).elements();
    }

    /** The labels in the order they were added, or null if there is none. */
    public Enumeration getLabels()
    {
        // Returns null rather than an empty enumeration, so callers must check for it.
        if(_labels == null || _labels.isEmpty())
            return null;
        Vector v = new Vector();
        for(int i = 0; i < _labelKeys.size(); i++)
            v.addElement(_labels.get(_labelKeys.elementAt(i)));
        return v.elements();
    }

    // ---------------------------------------------------------------- events

    public void addComponentListener(LxComponentListener listener)
    {
        if(_componentListeners == null)
            _componentListeners = new Vector();
        // Duplicates are ignored here, unlike mouse listeners.
        if(!_componentListeners.contains(listener))
            _componentListeners.addElement(listener);
    }

    public void removeComponentListener(LxComponentListener listener)
    {
        if(_componentListeners != null)
            _componentListeners.removeElement(listener);
    }

    protected void fireComponentMoved()
    {
        // Does not repaint; setBounds repaints after firing.
        _fire(LxComponentEvent.COMPONENT_MOVED, null);
    }

    protected void fireComponentResized()
    {
        _fire(LxComponentEvent.COMPONENT_RESIZED, null);
    }

    /** Tells that the shape changed within <code>old</code>, and repaints that area. */
    protected void fireComponentMorphed(Rectangle2D old)
    {
        _fire(LxComponentEvent.COMPONENT_MORPHED, old);
        // Repaints the union of the new stroked bounds and the old area.
        Rectangle2D r = getStrokedBounds2D();
        if(old != null)
            r.add(old);
        _repaint(r);
    }

    private void _fire(int id, Rectangle2D old)
    {
        // The graph is told even when no listener is registered.
        if(_graph != null)
            _graph._componentChanged(this);
        if(_componentListeners == null || _componentListeners.isEmpty())
            return;
        LxComponentEvent e = new LxComponentEvent(this, id, old);
        // Dispatches over a copy, so a listener may add or remove listeners while it is called.
        Object[] listeners = _componentListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
        {
            LxComponentListener l = (LxComponentListener)listeners[i];
            // Any id other than moved or resized is dispatched as a morph.
            if(id == LxComponentEvent.COMPONENT_MOVED)
                l.componentMoved(e);
            else if(id == LxComponentEvent.COMPONENT_RESIZED)
                l.componentResized(e);
            else
                l.componentMorphed(e);
        }
    }

    /** Adds a receiver of the mouse events on this component in a view not in edit mode. */
    public void addMouseListener(LxMouseAdapter listener)
    {
        if(_mouseListeners == null)
            _mouseListeners = new Vector();
        // No duplicate check, so a listener added twice is called twice.
        _mouseListeners.addElement(listener);
    }

    public void removeMouseListener(LxMouseAdapter listener)
    {
        if(_mouseListeners != null)
            _mouseListeners.removeElement(listener);
    }

    /** Whether the component answers the mouse in a view not in edit mode. */
    boolean _isMouseSensitive()
    {
        // Dynos count as sensitive even without listeners.
        return (_mouseListeners != null && !_mouseListeners.isEmpty()) || this instanceof LxAbstractDyno;
    }

    /** Handles a mouse event of a view not in edit mode, then gives it to the listeners. */
    protected void processMouseEvent(LxMouseEvent e)
    {
        if(_mouseListeners == null)
            return;
        Object[] listeners = _mouseListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
        {
            LxMouseAdapter l = (LxMouseAdapter)listeners[i];
            // Other ids reach no listener.
            if(e.getID() == LxMouseEvent.MOUSE_PRESSED)
                l.mousePressed(e);
            else if(e.getID() == LxMouseEvent.MOUSE_RELEASED)
                l.mouseReleased(e);
            else if(e.getID() == LxMouseEvent.MOUSE_CLICKED)
                l.mouseClicked(e);
        }
    }

    /** Repaints the component in every view of its graph. */
    public void fireVisualChanged()
    {
        _repaint(getStrokedBounds2D());
    }

    void _repaint(Rectangle2D r)
    {
        if(_graph != null)
            _graph._repaint(r);
    }

    // ---------------------------------------------------------------- trajectories and clips

    public LxComponent getTrajectory()
    {
        return _trajectory;
    }

    /**
     * Makes the component go round the outline of <code>trajectory</code>, a line, polyline or
     * path, at the animation speed of the graph; null stops it where it is.
     */
    public void setTrajectory(LxComponent trajectory)
    {
        _trajectory = trajectory;
        // Every new trajectory starts at the beginning of its outline.
        _trajectoryPosition = 0;
        // Animation starts only when the component is in a graph; null just stops the component,
        // as _followTrajectory is not expected to run without a trajectory.
        if(_graph != null && trajectory != null)
            _graph._startAnimation();
    }

    /** Moves the centre <code>step</code> further along the outline of the trajectory. */
    void _followTrajectory(double step)
    {
        // The trajectory must implement LxVectorial, or this cast throws ClassCastException.
        Shape outline = ((LxVectorial)_trajectory).getTrajectoryShape();
        // The trajectory shape is centred on the origin, so it is moved to the trajectory's centre
        // in graph coordinates.
        AffineTransform t = AffineTransform.getTranslateInstance(_trajectory.getCenterX(), _trajectory.getCenterY());
        Vector points = new Vector();
        double length = 0;
        double[] p = new double[6], start = new double[2];
        // The iterator flattens curves with flatness 1.0, so only move, line and close segments
        // occur.
        for(PathIterator i = outline.getPathIterator(t, 1.0); !i.isDone(); i.next())
        {
            int type = i.currentSegment(p);
            // A close segment returns to the last move point, so the closing side is measured too.
            if(type == PathIterator.SEG_MOVETO)
                System.arraycopy(p, 0, start, 0, 2);
            else if(type == PathIterator.SEG_CLOSE)
                System.arraycopy(start, 0, p, 0, 2);
            Point2D point = new Point2D.Double(p[0], p[1]);
            // The step from the end of one subpath to the next move point is also measured and
            // travelled as a straight segment.
            if(!points.isEmpty())
                length += point.distance((Point2D)points.lastElement());
            points.addElement(point);
        }
        // An empty or single-point outline leaves the component where it is.
        if(length == 0)
            return;
        // Wraps around the outline: on a closed outline with four sides of 10, length 40, position
        // 35 plus step 10 gives 5, which is 5 along the first side.
        _trajectoryPosition = (_trajectoryPosition + step) % length;
        double left = _trajectoryPosition;
        for(int i = 1; i < points.size(); i++)
        {
            Point2D a = (Point2D)points.elementAt(i - 1), b = (Point2D)points.elementAt(i);
            double d = a.distance(b);
            // Zero-length segments are skipped; the first segment long enough for the remaining
            // distance holds the new centre.
            if(left <= d && d > 0)
            {
                // Interpolates linearly between the segment's ends.
                setCenter(a.getX() + (b.getX() - a.getX()) * left / d, a.getY() + (b.getY() - a.getY()) * left / d);
                return;
            }
            left -= d;
        }
    }

    public LxComponent getClip()
    {
        return _clip;
    }

    /** Draws the component only inside the outline of the shape <code>clip</code>; null draws it whole. */
    public void setClip(LxComponent clip)
    {
        // Repaints only; listeners and the graph are not told.
        _clip = clip;
        fireVisualChanged();
    }

    // ---------------------------------------------------------------- painting

    /**
     * Paints the component on <code>g</code> through the transform <code>t</code> (null: none),
     * around the origin: the component's centre goes to the origin of <code>t</code>.
     */
    public void _paint(Graphics2D g, AffineTransform t, Object clip, double zoom, boolean all)
    {
        // Returns before the graphics state is touched, so nothing needs restoring.
        if(!_visible)
            return;
        AffineTransform old = g.getTransform();
        Shape oldClip = g.getClip();
        // A clip shape deleted from the graph clips no more.
        if(_clip instanceof LxVectorial && _clip._graph == _graph)
            g.clip(AffineTransform.getTranslateInstance(_clip.getCenterX(), _clip.getCenterY())
                       .createTransformedShape(((LxVectorial)_clip).getShape()[0]));
        // The clip was applied before this transform, so it stays in graph coordinates, translated
        // to the clip's centre and intersected with any clip already set; only the first shape of
        // the clip is used.
        if(t != null)
            g.transform(t);
        paintCentered(g);
        if(_labels != null && !_labels.isEmpty())
        {
            // Undoes the centring, so labels get graph coordinates when t is the centring
            // translation that paint passes.
            g.translate(-getCenterX(), -getCenterY());
            for(Enumeration e = getLabels(); e.hasMoreElements();)
                ((LxLabel)e.nextElement()).paint(g, this);
        }
        // Restoring both keeps the next component from being drawn with this one's transform or
        // clip.
        g.setTransform(old);
        g.setClip(oldClip);
    }

    /** Paints the component where it is in graph coordinates. */
    public void paint(Graphics2D g)
    {
        // The centring translation puts what paintCentered draws around the origin at the
        // component's place in the graph.
        _paint(g, AffineTransform.getTranslateInstance(getCenterX(), getCenterY()), null, 1.0, true);
    }

    /** Paints the component around the origin, its centre. */
    protected abstract void paintCentered(Graphics2D g);

    // ---------------------------------------------------------------- saving

    public void saveAsJLX(OutputStream out) throws IOException
    {
        // Field order must match readFromJLX exactly.
        LxSaveUtils.writeString(out, _name);
        Rectangle2D r = getBounds2D();
        LxSaveUtils.writeDouble(out, r.getX());
        LxSaveUtils.writeDouble(out, r.getY());
        LxSaveUtils.writeDouble(out, r.getWidth());
        LxSaveUtils.writeDouble(out, r.getHeight());
        LxSaveUtils.writeBoolean(out, _visible);
        LxSaveUtils.writeBoolean(out, _locked);
        LxSaveUtils.writeBoolean(out, _selectable);
        LxSaveUtils.writeBoolean(out, _zoomable);
        LxSaveUtils.writeInt(out, _layer);
        LxSaveUtils.writeInt(out, getLabelCount());
        // Labels are written in key order, so reading them back through addLabel restores that
        // order.
        for(Enumeration e = getLabelKeys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            LxSaveUtils.writeString(out, key);
            getLabel(key).saveAsJLX(out);
        }
        // Trajectory and clip are written as references, not as whole components.
        LxSaveUtils.writeReference(out, _trajectory);
        LxSaveUtils.writeReference(out, _clip);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        _name = LxSaveUtils.readString(in);
        // Java evaluates arguments left to right, so X, Y, width and height are read in file
        // order; the field is set directly, without events or boundsChanged.
        _bounds.setRect(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in),
                        LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in));
        _visible = LxSaveUtils.readBoolean(in);
        _locked = LxSaveUtils.readBoolean(in);
        _selectable = LxSaveUtils.readBoolean(in);
        _zoomable = LxSaveUtils.readBoolean(in);
        _layer = LxSaveUtils.readInt(in);
        int labels = LxSaveUtils.readInt(in);
        for(int i = 0; i < labels; i++)
        {
            String key = LxSaveUtils.readString(in);
            LxLabel label = new LxLabel();
            label.readFromJLX(in, version);
            // Adds to any labels already present; without a graph its notifications do nothing.
            addLabel(key, label);
        }
        // Files older than the version tested here carry no trajectory or clip references, so
        // these keep their current values.
        if(LxSaveUtils.isVersionAtLeast(version, "3.6.0"))
        {
            final String trajectory = LxSaveUtils.readReference(in), clip = LxSaveUtils.readReference(in);
            // Deferred because referenced components may be read later; the references are
            // resolved through getGraph when the post-processing runs. The clip is set without a
            // repaint, while setTrajectory restarts the position and may start the animation.
            LxSaveUtils.addPostProcessing(() -> {
                _clip = LxSaveUtils.getComponentByReference(getGraph(), clip);
                setTrajectory(LxSaveUtils.getComponentByReference(getGraph(), trajectory));
            });
        }
        LxSaveUtils.readEndOfPart(in);
    }

    public Object clone()
    {
        try
        {
            LxComponent c = (LxComponent)super.clone();
            // The bounds get their own copy, so moving the clone leaves the original alone.
            c._bounds = (Rectangle2D.Double)_bounds.clone();
            // New handles with the same centre, visibility, fill and linkability, owned by the
            // clone through addHandle.
            c._handles = new Vector();
            for(int i = 0; i < _handles.size(); i++)
            {
                LxHandle h = getHandle(i), copy = new LxHandle(new Point2D.Double(h.getCenterX(), h.getCenterY()));
                copy.setVisible(h.isVisible());
                copy.setFilled(h.isFilled());
                copy.setLinkable(h.isLinkable());
                c.addHandle(copy);
            }
            if(_labels != null)
            {
                c._labels = new Hashtable();
                // Keys keep their order and every label is cloned, so the labels of the two
                // components are independent.
                c._labelKeys = (Vector)_labelKeys.clone();
                for(int i = 0; i < _labelKeys.size(); i++)
                    c._labels.put(_labelKeys.elementAt(i), ((LxLabel)_labels.get(_labelKeys.elementAt(i))).clone());
            }
            // Other references, such as the trajectory, clip and user data, are copied as they are
            // by super.clone, not cloned.
            return c;
        }
        catch(CloneNotSupportedException e)
        {
            // Cannot happen, since the class implements Cloneable.
            throw new InternalError(e.getMessage());
        }
    }

    /** A size in doubles. */
    static class Size extends Dimension2D implements Serializable
    {
        /**
         * Width and height, in that order, as setSize stores them.
         */
        double _w, _h;

        public double getWidth()
        {
            return _w;
        }

        public double getHeight()
        {
            return _h;
        }

        public void setSize(double w, double h)
        {
            _w = w;
            _h = h;
        }
    }
}
