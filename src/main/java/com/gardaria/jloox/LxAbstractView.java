/*
 * Paints a graph's shown components, scaled by the zoom factor, and turns mouse and key input into
 * graph operations. Mouse positions are divided by the zoom to get graph coordinates. A press
 * picks the kind of drag in _drag (move, resize, rubber band, create, link, polyline), drags apply
 * it and the release finishes it. In run mode presses go instead to the top-most mouse-sensitive
 * component, which then gets the drags and the release. Painting draws components in graph
 * coordinates, then handles and drag feedback in view pixels.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

/**
 * A Swing component that shows a graph, zoomed by its zoom factor; a graph may have several
 * views. In edit mode the mouse selects (click, shift-click, rubber band), moves, resizes by the
 * selection handles and creates objects; Delete removes the selection. Each such operation is one
 * undo edit of the graph.
 */
public abstract class LxAbstractView extends JComponent
{
    /** getComponentAt mode: links and other objects alike. */
    public static final int BOTH_OBJECT = 0;
    /** getComponentAt mode: links only. */
    public static final int LINK_OBJECT = 1;
    /** getComponentAt mode: any object but links. */
    public static final int NON_LINK_OBJECT = 2;

    /** The mouse works the dynos and the components that listen to it. */
    public static final int RUN_MODE = 1;
    /** The mouse edits the graph. */
    public static final int EDIT_MODE = 2;

    /**
     * Side of a selection handle square, in view pixels.
     */
    private static final int HANDLE = 6;
    /**
     * The values _drag takes between a press and its release.
     */
    private static final int NONE = 0, MOVE = 1, RESIZE = 2, RUBBER = 3, CREATE = 4, LINK = 5, POLY = 6;

    private LxAbstractGraph _graph = null;
    private double _zoom = 1.0;
    private boolean _antialiasing = false;
    private int _editMode = RUN_MODE;
    private boolean _handlesVisibleOnDrag = true;
    private JPopupMenu _popupMenu = null;
    /**
     * One visible layer by default; _isShown counts layers past the array's end as shown.
     */
    private boolean[] _layers = new boolean[] { true };
    /**
     * Applied to the Graphics at the start of every paint.
     */
    private final Map _hints = new HashMap();
    private Class _creationClass = null;
    private final Vector _creationListeners = new Vector();

    /**
     * What the current press started; reset to NONE on release, except POLY, which lasts across
     * clicks.
     */
    private int _drag = NONE;
    private boolean _undoStarted = false;
    /**
     * Press point in graph coordinates; resizing and the rubber band measure from it.
     */
    private Point2D _press = null;
    /**
     * Latest mouse point in graph coordinates; moves step from it and the feedback lines end at
     * it.
     */
    private Point2D _last = null;
    private LxComponent _target = null;
    /**
     * Index, 0 to 7, of the resize handle being dragged, in the order _handles returns them.
     */
    private int _handle = -1;
    /**
     * The run-mode component that got the press; it receives the drags and release until the
     * release clears it.
     */
    private LxComponent _mouseTarget = null;
    /**
     * Bounds of the resized object at press, so each drag recomputes from the start rather than
     * from the last step.
     */
    private Rectangle2D _startBounds = null;
    /**
     * Points clicked so far for a polyline being created.
     */
    private final Vector _polyPoints = new Vector();

    protected LxAbstractView()
    {
        setBackground(Color.white);
        setOpaque(true);
        setFocusable(true);
        // One adapter serves both listener kinds so presses, drags and releases share the state
        // above.
        MouseInputAdapter mouse = new MouseInputAdapter() {
            public void mousePressed(MouseEvent e) { _pressed(e); }
            public void mouseDragged(MouseEvent e) { _dragged(e); }
            public void mouseReleased(MouseEvent e) { _released(e); }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) { _key(e); }
        });
    }

    // ---------------------------------------------------------------- properties

    public LxAbstractGraph getGraph()
    {
        return _graph;
    }

    public void setGraph(LxAbstractGraph graph)
    {
        // Leaving the old graph first keeps the view registered with at most one graph.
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
        // Rulers are refreshed because their ticks and sizes depend on the zoom.
        udpateRulers();
    }

    /**
     * Zooms so that the whole graph fits in the view, less the margins <code>hMargin</code> and
     * <code>vMargin</code> on each side: in the visible area of a view in a viewport, which then
     * shows the graph from its top left, rulers and scroll bars aside; a view not laid out yet,
     * its preferred size.
     */
    public void fitToGraph(int hMargin, int vMargin)
    {
        // An empty graph has no extent to fit, so the zoom stays.
        if(_graph == null || _graph.getComponentCount() == 0)
            return;
        Rectangle2D r = _graph.getBounds2D();
        // A viewport of zero width has not been laid out, so the view's own size is used instead.
        JViewport port = getParent() instanceof JViewport && getParent().getWidth() > 0 ? (JViewport)getParent() : null;
        JScrollPane pane = port != null && port.getParent() instanceof JScrollPane ? (JScrollPane)port.getParent() : null;
        if(pane != null)
        {
            // Installing the rulers and validating first makes the extent size below already
            // exclude them.
            udpateRulers();
            pane.validate();
        }
        Dimension size = port != null ? port.getExtentSize() : getWidth() > 0 && getHeight() > 0 ? getSize() : getPreferredSize();
        if(pane != null)
        {
            // the area left when both scroll bars show, whether they show now or not
            size.width -= pane.getVerticalScrollBar().isVisible() ? 0 : pane.getVerticalScrollBar().getPreferredSize().width;
            size.height -= pane.getHorizontalScrollBar().isVisible() ? 0 : pane.getHorizontalScrollBar().getPreferredSize().height;
        }
        // The fit runs from the graph origin to its far corner, not from the graph's left and top:
        // a graph spanning x 200 to 400 needs 400 units. The floor of 1 avoids a division by zero.
        // For a 500 by 400 area with margins 10 and 10, the zooms are 480 / 400 = 1.2 and 380 /
        // 300 ≈ 1.27, and the smaller, 1.2, is kept.
        double w = Math.max(r.getMaxX(), 1), h = Math.max(r.getMaxY(), 1);
        double zoom = Math.min((size.width - 2 * hMargin) / w, (size.height - 2 * vMargin) / h);
        // Margins wider than the area give a zero or negative zoom, which is ignored.
        if(zoom > 0)
            setZoomFactor(zoom);
        // Scrolled to 0,0 because the fit assumes the graph is seen from its origin.
        if(zoom > 0 && port != null)
            port.setViewPosition(new Point());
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

    public void setRenderingHint(RenderingHints.Key key, Object value)
    {
        _hints.put(key, value);
        repaint();
    }

    /** RUN_MODE or EDIT_MODE. */
    public int getEditMode()
    {
        return _editMode;
    }

    public void setEditMode(int mode)
    {
        _editMode = mode;
    }

    /** Whether the selection handles show while objects are dragged. */
    public void setHandlesVisibleOnDrag(boolean visible)
    {
        _handlesVisibleOnDrag = visible;
    }

    public void setPopupMenu(JPopupMenu popup)
    {
        _popupMenu = popup;
    }

    public JPopupMenu getPopupMenu()
    {
        return _popupMenu;
    }

    /**
     * The visibility of each layer, indexed by LxComponent.getLayer(). Views given the same
     * array share their layers.
     */
    public Object getLayers()
    {
        return _layers;
    }

    public void setLayers(Object layers)
    {
        // Stored without copying, which is what lets views share layers.
        _layers = (boolean[])layers;
        repaint();
    }

    private boolean _isShown(LxComponent c)
    {
        int layer = c.getLayer();
        // A layer number past the end of the array counts as visible.
        return c.isVisible() && (layer >= _layers.length || _layers[layer]);
    }

    public Dimension getPreferredSize()
    {
        if(isPreferredSizeSet() || _graph == null)
            return super.getPreferredSize();
        Rectangle2D r = _graph.getBounds2D();
        // Reaches from the origin to the graph's far corner, rounded up, plus one pixel: max 200.4
        // at zoom 2 gives 401 + 1 = 402.
        return new Dimension((int)Math.ceil(r.getMaxX() * _zoom) + 1, (int)Math.ceil(r.getMaxY() * _zoom) + 1);
    }

    /** The top-most shown component at the view point <code>p</code>, or null. */
    public LxComponent getComponentAt(Point p, int mode)
    {
        if(_graph == null)
            return null;
        // Searched from the last component, which is painted last and so lies on top.
        Rectangle2D r = _near(_toGraph(p));
        for(int i = _graph.getComponentCount() - 1; i >= 0; i--)
        {
            LxComponent c = _graph.getComponent(i);
            boolean link = c instanceof LxAbstractLink;
            if(!_isShown(c) || (mode == LINK_OBJECT && !link) || (mode == NON_LINK_OBJECT && link))
                continue;
            // Vectorial components are hit on their shape, the others on their bounds box.
            if(c instanceof LxVectorial ? c.intersects(r) : c.getBounds2D().intersects(r))
                return c;
        }
        return null;
    }

    /** The square of the graph within 3 pixels of the graph point <code>p</code>, where a click hits. */
    private Rectangle2D _near(Point2D p)
    {
        // Three pixels in graph units: at zoom 2 it is 1.5, giving a square 3 units wide.
        double d = 3 / _zoom;
        return new Rectangle2D.Double(p.getX() - d, p.getY() - d, 2 * d, 2 * d);
    }

    /**
     * The top-most shown line or polyline at the graph point <code>p</code>, found as a click
     * finds it; else the top-most shown component but a link, line or polyline whose bounds hold
     * <code>p</code>, the area of a layout last.
     */
    private LxComponent _nodeAt(Point2D p)
    {
        LxComponent node = null, area = null;
        for(int i = _graph.getComponentCount() - 1; i >= 0; i--)
        {
            LxComponent c = _graph.getComponent(i);
            if(!_isShown(c) || c instanceof LxAbstractLink)
                continue;
            // A line or polyline is returned as soon as it is hit; other components are only
            // remembered, top-most first.
            if(c instanceof LxAbstractLine || c instanceof LxAbstractPolyline)
            {
                if(c.intersects(_near(p)))
                    return c;
            }
            else if(c instanceof LxLayoutManager && area == null && c.getBounds2D().contains(p))
                area = c;
            else if(!(c instanceof LxLayoutManager) && node == null && c.getBounds2D().contains(p))
                node = c;
        }
        // A node is preferred over a layout area even when the area lies above it, so a node
        // inside a layout can be linked.
        return node != null ? node : area;
    }

    /** Repaints <code>c</code>. */
    public void forceRepaint(LxComponent c)
    {
        repaint();
    }

    /** Repaints the whole view now. */
    public void paintImmediately()
    {
        paintImmediately(0, 0, getWidth(), getHeight());
    }

    // ---------------------------------------------------------------- creation

    /** The next drag (or clicks, for a polyline) in edit mode creates an object of class <code>cls</code>. */
    public void createInteractively(Class cls)
    {
        _creationClass = cls;
        // Starting any creation discards a half-built polyline.
        _polyPoints.removeAllElements();
        setCursor(cls == null ? null : Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
    }

    public void addInteractiveCreationListener(LxCreationListener listener)
    {
        _creationListeners.addElement(listener);
    }

    public void removeInteractiveCreationListener(LxCreationListener listener)
    {
        _creationListeners.removeElement(listener);
    }

    private void _create(LxElement e)
    {
        // One undo edit covers the add, the selection change and whatever the listeners do.
        _graph.startUndoEdit("Create");
        _graph.add(e);
        _graph.unselectAll();
        e.setSelected(true);
        createInteractively(null);
        // The listeners are told inside the creation's undo edit: what they change is undone with it.
        LxCreationEvent event = new LxCreationEvent(this, e);
        // Iterating over a copy lets a listener add or remove listeners while being told.
        Object[] listeners = _creationListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((LxCreationListener)listeners[i]).elementCreated(event);
        _graph.finishUndoEdit();
    }

    private LxElement _newElement()
    {
        try
        {
            java.lang.reflect.Constructor c = _creationClass.getDeclaredConstructor();
            // setAccessible lets classes whose no-argument constructor is not public be created
            // too.
            c.setAccessible(true);
            return (LxElement)c.newInstance();
        }
        catch(Exception e)
        {
            // Creation mode is cleared before throwing, so the next press does not fail the same
            // way.
            createInteractively(null);
            throw new IllegalArgumentException("Cannot create a " + _creationClass.getName() + ": " + e);
        }
    }

    // ---------------------------------------------------------------- mouse and keys

    private Point2D _toGraph(Point p)
    {
        return new Point2D.Double(p.getX() / _zoom, p.getY() / _zoom);
    }

    private void _pressed(MouseEvent e)
    {
        // Taking focus lets Delete and Escape reach _key after a click.
        requestFocusInWindow();
        if(_graph != null)
            _graph._activeView = this;
        if(e.isPopupTrigger())
        {
            _popup(e);
            return;
        }
        // Only the left button starts anything below; the popup was handled above.
        if(_graph == null || !SwingUtilities.isLeftMouseButton(e))
            return;
        Point2D p = _toGraph(e.getPoint());
        _press = _last = p;
        // Each press starts without an undo edit; the first real drag opens one.
        _undoStarted = false;
        if(_editMode != EDIT_MODE)
        {
            _mouseTarget = null;
            // Top-most first; the loop stops at the first sensitive component whose bounds hold
            // the point.
            for(int i = _graph.getComponentCount() - 1; i >= 0 && _mouseTarget == null; i--)
            {
                LxComponent c = _graph.getComponent(i);
                if(_isShown(c) && c._isMouseSensitive() && c.getBounds2D().contains(p))
                    _mouseTarget = c;
            }
            if(_mouseTarget != null)
                _mouseTarget.processMouseEvent(new LxMouseEvent(e, (int)p.getX(), (int)p.getY(), _mouseTarget));
            else if(e.getClickCount() == 2)
                _doubleClick(getComponentAt(e.getPoint(), BOTH_OBJECT));
            return;
        }
        if(_creationClass != null)
        {
            // A link drag starts only on a node; pressing elsewhere leaves NONE, so the release
            // creates nothing.
            if(LxAbstractLink.class.isAssignableFrom(_creationClass))
            {
                _target = _nodeAt(p);
                _drag = _target == null ? NONE : LINK;
            }
            else if(LxAbstractPolyline.class.isAssignableFrom(_creationClass))
            {
                _drag = POLY;
                // A repeated press on the same point adds nothing. Clicks at A and B, then a
                // double click at B, give the two points A and B.
                if(_polyPoints.isEmpty() || !_polyPoints.lastElement().equals(p))
                    _polyPoints.addElement(p);
                // A double click with at least two points builds the polyline and ends creation.
                if(e.getClickCount() == 2 && _polyPoints.size() > 1)
                {
                    double[] xy = new double[2 * _polyPoints.size()];
                    for(int i = 0; i < _polyPoints.size(); i++)
                    {
                        xy[2 * i] = ((Point2D)_polyPoints.elementAt(i)).getX();
                        xy[2 * i + 1] = ((Point2D)_polyPoints.elementAt(i)).getY();
                    }
                    LxAbstractPolyline poly = (LxAbstractPolyline)_newElement();
                    poly.setPoints(xy);
                    _drag = NONE;
                    _create(poly);
                }
                // Repaints so the preview lines of the clicked points show.
                repaint();
            }
            else
                _drag = CREATE;
            return;
        }
        _target = null;
        LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        for(int i = 0; i < selection.length && _target == null; i++)
        {
            // Handles of selected objects are checked before any hit test, so a handle lying over
            // another object still resizes. Links are skipped here.
            int h = _handleAt(selection[i], e.getPoint());
            if(h >= 0 && !(selection[i] instanceof LxAbstractLink))
            {
                _target = selection[i];
                _handle = h;
                _startBounds = selection[i].getBounds2D();
                _drag = RESIZE;
                return;
            }
        }
        LxComponent c = getComponentAt(e.getPoint(), BOTH_OBJECT);
        if(c == null)
        {
            // Shift keeps the selection so the rubber band adds to it.
            if(!e.isShiftDown())
                _graph.unselectAll();
            _drag = RUBBER;
            return;
        }
        // Shift toggles one object. Pressing an already selected object keeps a multiple
        // selection, so it all moves together.
        if(e.isShiftDown())
            c.setSelected(!c.isSelected());
        else if(!c.isSelected())
        {
            _graph.unselectAll();
            c.setSelected(true);
        }
        _drag = MOVE;
        if(e.getClickCount() == 2)
            _doubleClick(c);
    }

    private void _dragged(MouseEvent e)
    {
        Point2D p = _toGraph(e.getPoint());
        // In run mode the pressed component gets every drag, even outside its bounds.
        if(_mouseTarget != null)
        {
            _mouseTarget.processMouseEvent(new LxMouseEvent(e, (int)p.getX(), (int)p.getY(), _mouseTarget));
            return;
        }
        // NONE and POLY do nothing on drags; rubber band, create and link fall through only to
        // track the mouse for feedback.
        if(_drag == NONE || _drag == POLY)
            return;
        if(_drag == MOVE || _drag == RESIZE)
        {
            // The undo edit opens on the first real drag, so a plain click records no edit.
            if(!_undoStarted)
            {
                _graph.startUndoEdit(_drag == MOVE ? "Move" : "Resize");
                _undoStarted = true;
            }
            // A move applies the step since the last event to every unlocked selected object; a
            // resize is recomputed from the bounds at press and the total offset, so it depends
            // only on where the mouse is now.
            if(_drag == MOVE)
            {
                double dx = p.getX() - _last.getX(), dy = p.getY() - _last.getY();
                LxComponent[] selection = _graph.getUnlockedSelectedObjects();
                for(int i = 0; i < selection.length; i++)
                    selection[i].setLocation(selection[i].getX() + dx, selection[i].getY() + dy);
            }
            else
                _target.setBounds(_resized(_startBounds, _handle, p.getX() - _press.getX(), p.getY() - _press.getY()));
        }
        // _last drives the rubber band, creation box and link line drawn by _paintSelection.
        _last = p;
        repaint();
    }

    private void _released(MouseEvent e)
    {
        if(e.isPopupTrigger())
        {
            _popup(e);
            return;
        }
        Point2D p = _toGraph(e.getPoint());
        if(_mouseTarget != null)
        {
            LxComponent target = _mouseTarget;
            // Cleared before dispatch so the view is free for the next press whatever the handler
            // does.
            _mouseTarget = null;
            target.processMouseEvent(new LxMouseEvent(e, (int)p.getX(), (int)p.getY(), target));
            return;
        }
        int drag = _drag;
        // A polyline stays in progress across releases until a double click or Escape.
        if(drag == POLY)
            return;
        _drag = NONE;
        // Closes the move or resize edit opened by the first drag.
        if(_undoStarted)
        {
            _undoStarted = false;
            _graph.finishUndoEdit();
        }
        if(drag == RUBBER)
        {
            Rectangle2D r = new Rectangle2D.Double();
            // Only objects wholly inside the band are added; earlier selections stay, since the
            // press cleared them only without shift.
            r.setFrameFromDiagonal(_press, p);
            for(int i = 0; i < _graph.getComponentCount(); i++)
            {
                LxComponent c = _graph.getComponent(i);
                if(_isShown(c) && r.contains(c.getBounds2D()))
                    c.setSelected(true);
            }
        }
        else if(drag == CREATE)
        {
            LxElement element = _newElement();
            if(element instanceof LxAbstractLine)
                ((LxAbstractLine)element)._setPoints(_press.getX(), _press.getY(), p.getX(), p.getY());
            else
            {
                Rectangle2D r = new Rectangle2D.Double();
                r.setFrameFromDiagonal(_press, p);
                // A click without a drag, under 3 units both ways, gives a default 60 by 40 object
                // at the press point.
                if(r.getWidth() < 3 && r.getHeight() < 3)
                    r.setRect(_press.getX(), _press.getY(), 60, 40);
                element.setBounds(r);
                // A text keeps the size of its text, so it is placed by the box's centre.
                if(element instanceof LxAbstractText)
                    element.setCenter(r.getCenterX(), r.getCenterY());
            }
            _create(element);
        }
        else if(drag == LINK)
        {
            LxComponent end = _nodeAt(p);
            // Releasing on the start node or on nothing creates no link.
            if(end != null && end != _target)
            {
                LxAbstractLink link = (LxAbstractLink)_newElement();
                link.setHandles(_target.getHandle(0), end.getHandle(0));
                link.setPath(new double[4]);
                _create(link);
            }
        }
        repaint();
    }

    private void _key(KeyEvent e)
    {
        if(_graph == null || _editMode != EDIT_MODE)
            return;
        // Backspace deletes too.
        if(e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            _graph.deleteSelection();
        else if(e.getKeyCode() == KeyEvent.VK_ESCAPE)
        {
            // Escape cancels a pending creation, including a half-built polyline.
            createInteractively(null);
            _drag = NONE;
            repaint();
        }
    }

    /** Runs the first action of <code>c</code>, its double-click action. */
    private void _doubleClick(LxComponent c)
    {
        // Lx can switch double-click actions off for every view.
        if(c == null || !Lx.getDefaultDoubleClickActionActive())
            return;
        LxAbstractAction[] actions = c.getActions();
        if(actions.length > 0 && actions[0].isEnabled())
            actions[0].actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actions[0].getActionName()));
    }

    /** Shows the actions of the component under the mouse, or else the view's popup menu. */
    private void _popup(MouseEvent e)
    {
        LxComponent c = getComponentAt(e.getPoint(), BOTH_OBJECT);
        // A component's own actions take precedence over the view's popup menu.
        LxAbstractAction[] actions = c == null ? new LxAbstractAction[0] : c.getActions();
        if(actions.length > 0)
        {
            JPopupMenu menu = new JPopupMenu();
            for(int i = 0; i < actions.length; i++)
                menu.add(actions[i]);
            menu.show(this, e.getX(), e.getY());
        }
        else if(_popupMenu != null)
            _popupMenu.show(this, e.getX(), e.getY());
    }

    // ---------------------------------------------------------------- handles

    /** The eight resize handles of a bounds, in view coordinates: corners, then side middles. */
    private Point2D[] _handles(Rectangle2D b)
    {
        // Scaled by the zoom so handle hit tests and painting work in view pixels.
        double x0 = b.getX() * _zoom, y0 = b.getY() * _zoom, x1 = b.getMaxX() * _zoom, y1 = b.getMaxY() * _zoom;
        double xm = (x0 + x1) / 2, ym = (y0 + y1) / 2;
        return new Point2D[] {
            new Point2D.Double(x0, y0), new Point2D.Double(x1, y0), new Point2D.Double(x1, y1), new Point2D.Double(x0, y1),
            new Point2D.Double(xm, y0), new Point2D.Double(x1, ym), new Point2D.Double(xm, y1), new Point2D.Double(x0, ym) };
    }

    private int _handleAt(LxComponent c, Point p)
    {
        Point2D[] h = _handles(c.getBounds2D());
        for(int i = 0; i < h.length; i++)
            if(Math.abs(h[i].getX() - p.getX()) <= HANDLE / 2 + 1 && Math.abs(h[i].getY() - p.getY()) <= HANDLE / 2 + 1)
                return i;
        return -1;
    }

    /** The bounds <code>b</code> with handle <code>h</code> moved by dx, dy. */
    private static Rectangle2D _resized(Rectangle2D b, int h, double dx, double dy)
    {
        double x0 = b.getX(), y0 = b.getY(), x1 = b.getMaxX(), y1 = b.getMaxY();
        // Each handle moves the edges it sits on: 0 top-left, 1 top-right, 2 bottom-right, 3
        // bottom-left, 4 top, 5 right, 6 bottom, 7 left. Handle 5 with dx 10 widens the bounds by
        // 10.
        if(h == 0 || h == 3 || h == 7)
            x0 += dx;
        if(h == 1 || h == 2 || h == 5)
            x1 += dx;
        if(h == 0 || h == 1 || h == 4)
            y0 += dy;
        if(h == 2 || h == 3 || h == 6)
            y1 += dy;
        Rectangle2D r = new Rectangle2D.Double();
        // Normalises the corners, so dragging past the opposite edge flips the rectangle instead
        // of giving a negative size.
        r.setFrameFromDiagonal(x0, y0, x1, y1);
        return r;
    }

    // ---------------------------------------------------------------- painting

    protected void paintComponent(Graphics g)
    {
        // Works on a copy so hints, transform, XOR mode and stroke do not leak back to Swing.
        Graphics2D g2 = (Graphics2D)g.create();
        if(isOpaque())
        {
            g2.setColor(getBackground());
            g2.fillRect(0, 0, getWidth(), getHeight());
        }
        if(_graph == null)
        {
            g2.dispose();
            return;
        }
        for(Iterator i = _hints.entrySet().iterator(); i.hasNext();)
        {
            Map.Entry entry = (Map.Entry)i.next();
            g2.setRenderingHint((RenderingHints.Key)entry.getKey(), entry.getValue());
        }
        // Saved so the selection is drawn afterwards in unscaled view pixels.
        AffineTransform t = g2.getTransform();
        g2.scale(_zoom, _zoom);
        Vector shown = new Vector();
        for(int i = 0; i < _graph.getComponentCount(); i++)
            if(_isShown(_graph.getComponent(i)))
                shown.addElement(_graph.getComponent(i));
        LxComponent[] components = new LxComponent[shown.size()];
        shown.copyInto(components);
        // Only shown components are painted; the same array is used for the selection handles.
        _paintElements(components, g2, null, _zoom, _antialiasing, true);
        g2.setTransform(t);
        _paintSelection(g2, components);
        g2.dispose();
    }

    private void _paintSelection(Graphics2D g, LxComponent[] components)
    {
        // Handles are drawn without anti-aliasing so they stay crisp squares.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        if(Lx.getUseXORForSelection())
            Lx.setXORMode(g, Color.white);
        g.setColor(Color.black);
        boolean dragging = _drag == MOVE || _drag == RESIZE;
        // While objects are dragged with handles hidden on drag, the loop does not run at all.
        for(int i = 0; i < components.length && (_handlesVisibleOnDrag || !dragging); i++)
        {
            if(!components[i].isSelected())
                continue;
            Point2D[] h;
            if(components[i] instanceof LxAbstractLink)
            {
                // A link's handles are its path points, scaled here into view pixels.
                h = ((LxAbstractLink)components[i]).getPathPoints();
                for(int j = 0; j < h.length; j++)
                    h[j].setLocation(h[j].getX() * _zoom, h[j].getY() * _zoom);
            }
            else
                h = _handles(components[i].getBounds2D());
            for(int j = 0; j < h.length; j++)
                g.fillRect((int)h[j].getX() - HANDLE / 2, (int)h[j].getY() - HANDLE / 2, HANDLE, HANDLE);
        }
        // Back from XOR so the feedback lines are drawn plainly.
        g.setPaintMode();
        g.setColor(Color.gray);
        g.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] { 3f, 3f }, 0f));
        if((_drag == RUBBER || _drag == CREATE) && _last != null)
        {
            Rectangle2D r = new Rectangle2D.Double();
            r.setFrameFromDiagonal(_press.getX() * _zoom, _press.getY() * _zoom, _last.getX() * _zoom, _last.getY() * _zoom);
            g.draw(r);
        }
        else if(_drag == LINK && _last != null)
            g.draw(new Line2D.Double(_press.getX() * _zoom, _press.getY() * _zoom, _last.getX() * _zoom, _last.getY() * _zoom));
        // The polyline preview joins consecutive clicked points, so it appears from the second
        // point.
        for(int i = 1; i < _polyPoints.size(); i++)
        {
            Point2D a = (Point2D)_polyPoints.elementAt(i - 1), b = (Point2D)_polyPoints.elementAt(i);
            g.draw(new Line2D.Double(a.getX() * _zoom, a.getY() * _zoom, b.getX() * _zoom, b.getY() * _zoom));
        }
    }

    /** Paints <code>elements</code>, bottom first, in graph coordinates. */
    public static void _paintElements(LxComponent[] elements, Graphics2D g, Object clip, double zoom, boolean antialiasing, boolean all)
    {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           antialiasing ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        // Each element paints around its own centre, hence the translation to it.
        for(int i = 0; i < elements.length; i++)
            elements[i]._paint(g, AffineTransform.getTranslateInstance(elements[i].getCenterX(), elements[i].getCenterY()), clip, zoom, all);
    }

    // ---------------------------------------------------------------- rulers

    /** Shows rulers, in graph units, along the top and left of the scroll pane around the view. */
    public void udpateRulers()
    {
        // Rulers exist only for a view directly inside a scroll pane's viewport.
        if(!(getParent() instanceof JViewport) || !(getParent().getParent() instanceof JScrollPane))
            return;
        JScrollPane pane = (JScrollPane)getParent().getParent();
        // Rulers are installed once; later calls only refresh their size and drawing.
        if(pane.getColumnHeader() == null || !(pane.getColumnHeader().getView() instanceof Ruler))
        {
            pane.setColumnHeaderView(new Ruler(true));
            pane.setRowHeaderView(new Ruler(false));
        }
        pane.getColumnHeader().getView().revalidate();
        pane.getColumnHeader().getView().repaint();
        pane.getRowHeader().getView().revalidate();
        pane.getRowHeader().getView().repaint();
    }

    /** A ruler with a tick every 10 graph units and a number every 100. */
    private class Ruler extends JComponent
    {
        private final boolean _horizontal;

        Ruler(boolean horizontal)
        {
            _horizontal = horizontal;
        }

        public Dimension getPreferredSize()
        {
            // Follows the view's preferred size, so the ruler scrolls the full length of the
            // graph.
            Dimension d = LxAbstractView.this.getPreferredSize();
            return _horizontal ? new Dimension(d.width, 18) : new Dimension(24, d.height);
        }

        protected void paintComponent(Graphics g)
        {
            g.setColor(new Color(235, 235, 235));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.darkGray);
            // Below zoom 0.3 ticks come every 100 units instead of 10, keeping them apart on
            // screen.
            double step = _zoom < 0.3 ? 100 : 10;
            int length = _horizontal ? getWidth() : getHeight();
            // Ticks run until the ruler's length in pixels; at zoom 0.5 the tick for 100 units is
            // at pixel 50.
            for(double u = 0; u * _zoom < length; u += step)
            {
                int v = (int)(u * _zoom);
                // Multiples of 100 get a longer tick and a number; the rest get short ticks.
                int tick = Math.round(u) % 100 == 0 ? 8 : 4;
                if(_horizontal)
                    g.drawLine(v, getHeight() - tick, v, getHeight());
                else
                    g.drawLine(getWidth() - tick, v, getWidth(), v);
                if(Math.round(u) % 100 == 0)
                {
                    // The number sits just right of its tick on the top ruler and just below it on
                    // the left one.
                    if(_horizontal)
                        g.drawString(Integer.toString((int)u), v + 2, 10);
                    else
                        g.drawString(Integer.toString((int)u), 1, v + 11);
                }
            }
        }
    }
}
