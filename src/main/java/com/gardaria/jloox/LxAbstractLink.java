/*
 * Draws a link as a polyline whose first and last points are pinned to two handles, plus an
 * optional text label. _sync does the core work: it moves the end points onto the handles, or onto
 * the edge of their components found by _border when the link starts on border. It also rebuilds
 * the bounds from all points and places the link's own handles, one per point. Most getters call
 * _sync first, so they see where the handles are now. Path edits rebuild the handles through
 * _pathChanged and fire a morph event with the old area. The label sits on one segment and its
 * bounds are cached in _labelBounds; on reading, the handle references are resolved only after the
 * whole graph has been read.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * A line that joins a handle of one component (handle 1) to a handle of another (handle 2)
 * along a path of points in graph coordinates. Its end points follow its two handles, on the
 * border of the components when it starts on border. The link has a handle on each path point.
 */
public abstract class LxAbstractLink extends LxPathElement
{
    /**
     * One shared context, antialiased and with fractional metrics, so label text is measured the
     * same way for painting, bounds and hit-testing.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private LxHandle _h1 = null;
    private LxHandle _h2 = null;
    /**
     * Path points from first to last; whenever both handles are set, _sync overwrites the two
     * ends.
     */
    private ArrayList _points = new ArrayList();
    private boolean _startOnBorder = false;
    private short _intersectionMethod = 0;

    private String _label = null;
    private boolean _labelVisible = true;
    private Font _labelFont = Lx.getDefaultFont();
    /**
     * -1 asks for the middle segment (see _segment); the defaults below mean middle of the
     * segment, centred text and horizontal orientation.
     */
    private int _labelSegment = -1;
    private short _labelPosition = 1;
    private short _labelHAlign = 1;
    private short _labelVAlign = 1;
    private int _labelOrientation = 0;
    /**
     * Cached label rectangle; it is null when there is no label or before updateLabel has run.
     */
    private Rectangle2D _labelBounds = null;

    protected LxAbstractLink()
    {
    }

    protected LxAbstractLink(LxHandle h1, LxHandle h2)
    {
        _h1 = h1;
        _h2 = h2;
        // Two placeholder points, which the following _pathChanged gives handles and _sync moves
        // onto h1 and h2.
        _points.add(new Point2D.Double());
        _points.add(new Point2D.Double());
        _pathChanged();
    }

    // ---------------------------------------------------------------- ends

    public LxHandle getHandle1()
    {
        return _h1;
    }

    public LxHandle getHandle2()
    {
        return _h2;
    }

    public void setHandles(LxHandle h1, LxHandle h2)
    {
        // The old area is captured first, since _pathChanged moves the ends.
        Rectangle2D old = getStrokedBounds2D();
        _h1 = h1;
        _h2 = h2;
        _pathChanged();
        fireComponentMorphed(old);
    }

    public boolean getStartOnBorder()
    {
        return _startOnBorder;
    }

    public void setStartOnBorder(boolean flag)
    {
        _startOnBorder = flag;
        fireVisualChanged();
    }

    public void setIntersectionMethod(short method)
    {
        _intersectionMethod = method;
    }

    public short getIntersectionMethod()
    {
        return _intersectionMethod;
    }

    /** Fills <code>start</code> and <code>end</code> with the points where the link leaves its two components. */
    public void getIntersection(Point2D start, Point2D end)
    {
        // Both ends are found on the straight line between the two handles, which ignores inner
        // path points, unlike _sync.
        Point2D p1 = _h1.getLocation(), p2 = _h2.getLocation();
        start.setLocation(_border(_h1, p1, p2));
        end.setLocation(_border(_h2, p2, p1));
    }

    /**
     * The point where the segment from <code>from</code>, a point of the handle's component, to
     * <code>to</code> leaves that component's bounds (an ellipse for circles).
     */
    private static Point2D _border(LxHandle h, Point2D from, Point2D to)
    {
        LxComponent c = h.getComponent();
        // Without a component, or when the handle belongs to another link, the handle point itself
        // is the end.
        if(c == null || c instanceof LxAbstractLink)
            return from;
        Rectangle2D r = c._graphBounds();
        // Circles use the ellipse inscribed in their bounds; other components use the bounds
        // rectangle.
        Shape s = c instanceof LxAbstractCircle ? (Shape)new Ellipse2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()) : r;
        // Bisection needs from inside and to outside. Otherwise there is no single crossing to
        // find, and the handle point is kept.
        if(!s.contains(from) || s.contains(to))
            return from;
        // Bisection between the inside point and the outside point.
        double ix = from.getX(), iy = from.getY(), ox = to.getX(), oy = to.getY();
        // Each step halves the gap between the inside and outside points, so 40 steps cut a
        // 100-unit segment to under 1e-10.
        for(int i = 0; i < 40; i++)
        {
            double mx = (ix + ox) / 2, my = (iy + oy) / 2;
            if(s.contains(mx, my))
            {
                ix = mx;
                iy = my;
            }
            else
            {
                ox = mx;
                oy = my;
            }
        }
        // The outside point is returned, so the end lies on or just outside the border.
        return new Point2D.Double(ox, oy);
    }

    // ---------------------------------------------------------------- path

    /** Moves the end points onto the handles and updates the bounds and the link's own handles. */
    private void _sync()
    {
        int n = _points.size();
        // Ends are only moved when both handles are set; otherwise the stored points stay as they
        // are.
        if(n > 0 && _h1 != null && _h2 != null)
        {
            // The ends are found in the graph; a link in a group holds its points from the group's origin.
            Point2D o = _groupOrigin();
            Point2D p1 = _h1.getLocation(), p2 = _h2.getLocation();
            // The end is aimed at the neighbouring inner point when there is one, so it leaves the
            // component along its first segment. With two or fewer points it is aimed at the other
            // handle.
            Point2D next = n > 2 ? _add((Point2D)_points.get(1), o, 1) : p2;
            Point2D prev = n > 2 ? _add((Point2D)_points.get(n - 2), o, 1) : p1;
            ((Point2D)_points.get(0)).setLocation(_add(_startOnBorder ? _border(_h1, p1, next) : p1, o, -1));
            if(n > 1)
                ((Point2D)_points.get(n - 1)).setLocation(_add(_startOnBorder ? _border(_h2, p2, prev) : p2, o, -1));
        }
        if(n > 0)
        {
            // Bounds are rebuilt from the points, starting at the first point with zero size.
            _bounds.setRect(((Point2D)_points.get(0)).getX(), ((Point2D)_points.get(0)).getY(), 0, 0);
            for(int i = 1; i < n; i++)
                _bounds.add((Point2D)_points.get(i));
        }
        // Each link handle is placed as a fraction of the bounds measured from their centre: with
        // bounds from x 0 to 100, a point at x 100 gets 0.5 and one at x 0 gets -0.5. A zero width
        // or height gives 0, which avoids a division by zero.
        double w = _bounds.getWidth(), h = _bounds.getHeight();
        for(int i = 0; i < n && i < getHandleCount(); i++)
        {
            Point2D p = (Point2D)_points.get(i);
            getHandle(i).setCenter(w == 0 ? 0 : (p.getX() - _bounds.getCenterX()) / w,
                                   h == 0 ? 0 : (p.getY() - _bounds.getCenterY()) / h);
        }
    }

    /** <code>p</code> plus <code>sign</code> times <code>o</code>, as a new point. */
    private static Point2D _add(Point2D p, Point2D o, int sign)
    {
        return new Point2D.Double(p.getX() + sign * o.getX(), p.getY() + sign * o.getY());
    }

    /** Gives every path point its handle, after the path changed. */
    private void _pathChanged()
    {
        // The handle array is read before the loops, so it is compared with the points now
        // present. Extra points get new handles and surplus handles are removed from the end.
        LxHandle[] handles = getHandles();
        for(int i = handles.length; i < _points.size(); i++)
            addHandle(new LxHandle(new Point2D.Double()));
        for(int i = _points.size(); i < handles.length; i++)
            removeHandle(handles[i]);
        _sync();
        // The label is recomputed here only if it had bounds before; otherwise it is computed on
        // first use.
        if(_labelBounds != null)
            updateLabel();
    }

    protected void createHandles()
    {
        // The handles follow the path points, see _pathChanged.
    }

    public Rectangle2D getBounds2D()
    {
        // Syncing first makes the bounds follow handles that moved since the last call.
        _sync();
        return super.getBounds2D();
    }

    public Rectangle2D getStrokedBounds2D()
    {
        Rectangle2D r = super.getStrokedBounds2D();
        // A visible label widens the painted area.
        if(_label != null && _labelVisible && _labelBounds != null)
            r.add(_labelBounds);
        return r;
    }

    protected void boundsChanged(Rectangle2D old)
    {
        // The ends on handles follow them; a free end moves with the bounds, as the inner points do.
        for(int i = _h1 == null ? 0 : 1; i < _points.size() - (_h2 == null ? 0 : 1); i++)
            LxAbstractLine._map((Point2D)_points.get(i), old, _bounds);
    }

    public int getPathPointCount()
    {
        return _points.size();
    }

    public Point2D getPathPoint(int index)
    {
        _sync();
        // A copy is returned, so callers cannot move points without events.
        return (Point2D)((Point2D)_points.get(index)).clone();
    }

    public Point2D[] getPathPoints()
    {
        _sync();
        Point2D[] points = new Point2D[_points.size()];
        for(int i = 0; i < points.length; i++)
            points[i] = (Point2D)((Point2D)_points.get(i)).clone();
        return points;
    }

    /** Sets the path from the coordinates x0, y0, x1, y1...; the ends still follow the handles. */
    public void setPath(double[] xy)
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.clear();
        // Values are read in pairs and an odd trailing value is ignored, e.g. {0, 0, 10, 10, 5}
        // gives two points.
        for(int i = 0; i + 1 < xy.length; i += 2)
            _points.add(new Point2D.Double(xy[i], xy[i + 1]));
        _pathChanged();
        fireComponentMorphed(old);
    }

    public void addPath(double x, double y)
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.add(new Point2D.Double(x, y));
        _pathChanged();
        fireComponentMorphed(old);
    }

    public void removePath(int index)
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.remove(index);
        _pathChanged();
        fireComponentMorphed(old);
    }

    public void replacePath(double x, double y, int index)
    {
        Rectangle2D old = getStrokedBounds2D();
        ((Point2D)_points.get(index)).setLocation(x, y);
        _pathChanged();
        fireComponentMorphed(old);
    }

    public void removeAllPathPoints()
    {
        Rectangle2D old = getStrokedBounds2D();
        _points.clear();
        _pathChanged();
        fireComponentMorphed(old);
    }

    public void addPath(double x, double y, boolean moveTo)
    {
        // moveTo is ignored, so a link stays one unbroken polyline.
        addPath(x, y);
    }

    /** A link is never closed. */
    public void setClosed(boolean closed)
    {
    }

    /** One segment per path point: a move to the first point, then a line to each next one. */
    public int getPathSegmentCount()
    {
        return _points.size();
    }

    public int getPathSegmentType(int index)
    {
        // This matches the polyline: the first point starts it and each later point is reached by
        // a straight line.
        return index == 0 ? PathIterator.SEG_MOVETO : PathIterator.SEG_LINETO;
    }

    /** The coordinates of the segment's point, relative to the link's centre. */
    public float[] getPathSegmentData(int index)
    {
        Point2D p = getPathPoint(index);
        // The last four values are not used by move and line segments and stay 0.
        return new float[] { (float)(p.getX() - getCenterX()), (float)(p.getY() - getCenterY()), 0, 0, 0, 0 };
    }

    protected Shape[] createShapes()
    {
        _sync();
        // Synced first, then the path is built relative to the centre of the bounds.
        return new Shape[] { _lines(_points, _bounds.getCenterX(), _bounds.getCenterY(), false) };
    }

    protected void paintElement(Graphics2D g)
    {
        // The line is only drawn with a colour and a positive thickness; the label below is
        // painted either way.
        if(getLineColor() != null && getLineThickness() > 0)
        {
            g.setPaint(getLineColor());
            g.setStroke(getLineStroke());
            g.draw(createShapes()[0]);
        }
        int n = _points.size();
        double cx = _bounds.getCenterX(), cy = _bounds.getCenterY();
        // Shapes are relative to the centre but stored points are not, so the graphics is shifted
        // back by the centre to draw arrows and label at those points. It is shifted forward again
        // at the end.
        g.translate(-cx, -cy);
        if(n > 1 && getLineColor() != null)
        {
            // Arrow size grows with line thickness, e.g. thickness 2 gives 10.
            double size = 6 + 2 * getLineThickness();
            g.setPaint(getLineColor());
            // The end arrow follows the last segment; the start arrow uses the first segment
            // reversed, so it points at the first point.
            if((getLineArrow() & Arrow.END) != 0)
                Arrow.paint(g, (Point2D)_points.get(n - 2), (Point2D)_points.get(n - 1), size);
            if((getLineArrow() & Arrow.START) != 0)
                Arrow.paint(g, (Point2D)_points.get(1), (Point2D)_points.get(0), size);
        }
        if(_label != null && _labelVisible)
        {
            updateLabel();
            // The label falls back to black when the line has no colour.
            g.setPaint(getLineColor() != null ? getLineColor() : java.awt.Color.black);
            g.setFont(_labelFont);
            Rectangle2D b = _labelTextBounds();
            AffineTransform saved = g.getTransform();
            if(_labelOrientation == 1)
            {
                Point2D a = _labelAnchor();
                // Text along a segment is rotated about its anchor, the same rotation updateLabel
                // applies to the bounds.
                g.rotate(_labelAngle(), a.getX(), a.getY());
            }
            // drawString takes a baseline, so the top of the text box is moved down by the ascent,
            // which is the negated y of the string bounds.
            g.drawString(_label, (float)b.getX(), (float)(b.getY() - _labelFont.getStringBounds(_label, FRC).getY()));
            g.setTransform(saved);
        }
        g.translate(cx, cy);
    }

    // ---------------------------------------------------------------- label

    public String getLabel()
    {
        return _label;
    }

    public void setLabel(String label)
    {
        Rectangle2D old = getStrokedBounds2D();
        _label = label;
        // The label bounds are recomputed before the event, so the new text's area is reported.
        updateLabel();
        fireComponentMorphed(old);
    }

    public boolean isLabelVisible()
    {
        return _labelVisible;
    }

    public void setLabelVisible(boolean visible)
    {
        _labelVisible = visible;
        fireVisualChanged();
    }

    public int getLabelOrientation()
    {
        return _labelOrientation;
    }

    /** 0: horizontal text; 1: along its segment. */
    public void setLabelOrientation(int orientation)
    {
        _labelOrientation = orientation;
        updateLabel();
    }

    /** The segment the label is placed on; -1 for the middle one. */
    public void setLabelSegment(int segment)
    {
        // These setters only store values; the next updateLabel, which painting runs, applies
        // them.
        _labelSegment = segment;
    }

    /** 0: at the start of its segment, 1: in the middle, 2: at its end. */
    public void setLabelPosition(short position)
    {
        _labelPosition = position;
    }

    /** 0: left of the text on the anchor, 1: centred, 2: right. */
    public void setLabelHAlign(short align)
    {
        _labelHAlign = align;
    }

    /** 0: bottom of the text on the anchor, 1: centred, 2: top. */
    public void setLabelVAlign(short align)
    {
        _labelVAlign = align;
    }

    /** Recomputes the label bounds from its segment, position and alignments. */
    public void updateLabel()
    {
        _labelBounds = _label == null ? null : _labelTextBounds();
        if(_labelBounds != null && _labelOrientation == 1)
        {
            Point2D a = _labelAnchor();
            // For text along a segment, the cache holds the box around the rotated text, which is
            // larger than the text on slanted segments.
            _labelBounds = AffineTransform.getRotateInstance(_labelAngle(), a.getX(), a.getY()).createTransformedShape(_labelBounds).getBounds2D();
        }
    }

    /** The label bounds in graph coordinates, or null without a label. */
    public Rectangle2D getLabelBounds()
    {
        if(_label == null)
            return null;
        if(_labelBounds == null)
            updateLabel();
        // A copy is returned, so callers cannot change the cache.
        return (Rectangle2D)_labelBounds.clone();
    }

    private int _segment()
    {
        int n = _points.size();
        if(n < 2)
            return 0;
        // s is the index of the segment's end point. An unset or out-of-range segment gives the
        // middle, n / 2: five points give 2, the segment from point 1 to point 2, and two points
        // give 1. Math.max keeps s - 1 a valid index.
        int s = _labelSegment < 1 || _labelSegment >= n ? n / 2 : _labelSegment;
        return Math.max(1, s);
    }

    private Point2D _labelAnchor()
    {
        int n = _points.size();
        // With fewer than two points there is no segment: an empty path anchors at the centre of
        // the bounds and a single point anchors at that point.
        if(n == 0)
            return new Point2D.Double(_bounds.getCenterX(), _bounds.getCenterY());
        if(n == 1)
            return (Point2D)((Point2D)_points.get(0)).clone();
        int s = _segment();
        Point2D a = (Point2D)_points.get(s - 1), b = (Point2D)_points.get(s);
        // Positions 0, 1 and 2 give f = 0, 0.5 and 1, i.e. the start, middle and end of the
        // segment; from (0, 0) to (10, 20) with position 1 gives (5, 10).
        double f = _labelPosition / 2.0;
        return new Point2D.Double(a.getX() + f * (b.getX() - a.getX()), a.getY() + f * (b.getY() - a.getY()));
    }

    private double _labelAngle()
    {
        if(_points.size() < 2)
            return 0;
        int s = _segment();
        Point2D a = (Point2D)_points.get(s - 1), b = (Point2D)_points.get(s);
        double angle = Math.atan2(b.getY() - a.getY(), b.getX() - a.getX());
        // Angles pointing left are turned by half a turn so text never reads upside down; a
        // segment going straight left, at pi, becomes 2 pi and is drawn like 0.
        if(angle > Math.PI / 2 || angle < -Math.PI / 2)
            angle += Math.PI;
        return angle;
    }

    /** The unrotated bounds of the text. */
    private Rectangle2D _labelTextBounds()
    {
        _sync();
        Rectangle2D t = _labelFont.getStringBounds(_label, FRC);
        Point2D a = _labelAnchor();
        // hAlign 0 puts the text's left edge on the anchor, 1 centres the text and 2 puts its
        // right edge there; width 40 with hAlign 1 starts 20 left of the anchor.
        double x = a.getX() - t.getWidth() * _labelHAlign / 2.0;
        // vAlign 0 puts the bottom of the text on the anchor, 1 centres it and 2 puts the top
        // there; height 12 with vAlign 0 starts 12 above the anchor.
        double y = a.getY() - t.getHeight() * (2 - _labelVAlign) / 2.0;
        return new Rectangle2D.Double(x, y, t.getWidth(), t.getHeight());
    }

    public boolean intersects(Rectangle2D r)
    {
        // The label box is tested first; getLabelBounds computes it if it is not cached.
        if(_label != null && _labelVisible && getLabelBounds().intersects(r))
            return true;
        _sync();
        // Each segment is tested against the rectangle, so a path with fewer than two points can
        // only be hit through its label.
        for(int i = 1; i < _points.size(); i++)
            if(r.intersectsLine(new Line2D.Double((Point2D)_points.get(i - 1), (Point2D)_points.get(i))))
                return true;
        return false;
    }

    // ---------------------------------------------------------------- saving

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        // Writes the handles, the start flag, the point count and points, then the label settings;
        // readFromJLX reads them in the same order.
        LxSaveUtils.writeHandle(out, _h1);
        LxSaveUtils.writeHandle(out, _h2);
        LxSaveUtils.writeBoolean(out, _startOnBorder);
        LxSaveUtils.writeInt(out, _points.size());
        for(int i = 0; i < _points.size(); i++)
        {
            Point2D p = (Point2D)_points.get(i);
            LxSaveUtils.writeDouble(out, p.getX());
            LxSaveUtils.writeDouble(out, p.getY());
        }
        LxSaveUtils.writeString(out, _label);
        LxSaveUtils.writeBoolean(out, _labelVisible);
        LxSaveUtils.writeInt(out, _labelSegment);
        LxSaveUtils.writeInt(out, _labelPosition);
        LxSaveUtils.writeInt(out, _labelHAlign);
        LxSaveUtils.writeInt(out, _labelVAlign);
        LxSaveUtils.writeInt(out, _labelOrientation);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        // Each handle comes back as a reference and an int, which are resolved only later.
        final String r1 = LxSaveUtils.readReference(in);
        final int i1 = LxSaveUtils.readInt(in);
        final String r2 = LxSaveUtils.readReference(in);
        final int i2 = LxSaveUtils.readInt(in);
        _startOnBorder = LxSaveUtils.readBoolean(in);
        int n = LxSaveUtils.readInt(in);
        _points.clear();
        for(int i = 0; i < n; i++)
            _points.add(new Point2D.Double(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in)));
        _label = LxSaveUtils.readString(in);
        _labelVisible = LxSaveUtils.readBoolean(in);
        _labelSegment = LxSaveUtils.readInt(in);
        _labelPosition = (short)LxSaveUtils.readInt(in);
        _labelHAlign = (short)LxSaveUtils.readInt(in);
        _labelVAlign = (short)LxSaveUtils.readInt(in);
        _labelOrientation = LxSaveUtils.readInt(in);
        LxSaveUtils.readEndOfPart(in);
        // The ends are joined once every component of the graph has been read.
        LxSaveUtils.addPostProcessing(0, new LxSaveUtils.PostProcessing() {
            public void run() throws IOException {
                LxAbstractGraph graph = getGraph();
                setHandles(LxSaveUtils.getHandleByReference(graph, r1, i1),
                           LxSaveUtils.getHandleByReference(graph, r2, i2));
            }
        });
    }

    public Object clone()
    {
        LxAbstractLink l = (LxAbstractLink)super.clone();
        // The clone gets its own copies of the points, so editing one path leaves the other alone.
        l._points = new ArrayList();
        for(int i = 0; i < _points.size(); i++)
            l._points.add(((Point2D)_points.get(i)).clone());
        return l;
    }
}
