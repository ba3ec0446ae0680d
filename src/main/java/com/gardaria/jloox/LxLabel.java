/*
 * Holds a label's text and placement, and measures and draws it for a given owner in graph
 * coordinates. Placement is computed in three steps: _anchor picks the point, the angle and the
 * segment length, either on a link's or polyline's segment or free around the owner's bounds. _box
 * sets the text box around that point by alignment or gravity, and _place turns and scales that
 * box into place. paint and getRotatedBounds2D use the same three steps, so the bounds match what
 * is drawn. Save and read must keep the same field order.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A text attached to a component. Its location is relative to the component: its centre plus the
 * location times its size. The alignments place the text on that point: horizontally 0 left of
 * the text, 1 centred, 2 right; vertically 0 bottom, 1 centred, 2 top.
 */
public class LxLabel implements Serializable, Cloneable
{
    /**
     * Measuring with a fixed, antialiased context with fractional metrics makes the sizes
     * independent of whatever Graphics later draws the label.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String _text = "";
    private Font _font = Lx.getDefaultFont();
    private Color _foreground = Color.black;
    private Color _background = null;
    private double _x = 0.0;
    private double _y = 0.0;
    private int _segment = -1;
    /**
     * The anchor sits _position / 2 of the way along the segment: 0 at its first point, 1 in the
     * middle, 2 at its end.
     */
    private int _position = 1;
    /**
     * 1 turns the text along its segment; any other value keeps it level.
     */
    private int _orientation = 0;
    private int _horizontalAlignment = 1;
    private int _verticalAlignment = 1;
    /**
     * Aligns each line within the widest line: 0 left, 1 centred, 2 right.
     */
    private int _textHorizontalAlignment = 0;
    /**
     * On a segment, 0 keeps the vertical alignment, 1 puts the text above the anchor, and any
     * other value puts it below.
     */
    private int _gravity = 0;
    /**
     * Offsets are added to the anchor in graph units, on or off a segment.
     */
    private double _horizontalOffset = 0.0;
    private double _verticalOffset = 0.0;
    private boolean _fitToSegment = false;

    public String getText() { return _text; }
    public void setText(String text) { _text = text; }
    public Font getFont() { return _font; }
    public void setFont(Font font) { _font = font; }
    public Color getForeground() { return _foreground; }
    public void setForeground(Color color) { _foreground = color; }
    public Color getBackground() { return _background; }
    public void setBackground(Color color) { _background = color; }
    public double getX() { return _x; }
    public double getY() { return _y; }

    /** Sets the location, relative to the owner in units of its size. */
    public void setLocation(double x, double y)
    {
        _x = x;
        _y = y;
    }

    /** The segment of a link or polyline the label sits on; -1 places it freely. */
    public int getSegment() { return _segment; }
    /**
     * Only values from 1 to the point count minus 1 select a segment; anything else falls back to
     * free placement.
     */
    public void setSegment(int segment) { _segment = segment; }
    public int getPosition() { return _position; }
    /**
     * Setters take a short, but values are stored and saved as ints.
     */
    public void setPosition(short position) { _position = position; }
    public int getOrientation() { return _orientation; }
    public void setOrientation(short orientation) { _orientation = orientation; }
    public int getHorizontalAlignment() { return _horizontalAlignment; }
    public void setHorizontalAlignment(short align) { _horizontalAlignment = align; }
    public int getVerticalAlignment() { return _verticalAlignment; }
    public void setVerticalAlignment(short align) { _verticalAlignment = align; }
    public int getTextHorizontalAlignment() { return _textHorizontalAlignment; }
    public void setTextHorizontalAlignment(short align) { _textHorizontalAlignment = align; }
    public int getGravity() { return _gravity; }
    public void setGravity(short gravity) { _gravity = gravity; }
    public double getHorizontalOffset() { return _horizontalOffset; }
    public void setHorizontalOffset(double offset) { _horizontalOffset = offset; }
    public double getVerticalOffset() { return _verticalOffset; }
    public void setVerticalOffset(double offset) { _verticalOffset = offset; }
    public boolean isFitToSegment() { return _fitToSegment; }
    public void setFitToSegment(boolean fit) { _fitToSegment = fit; }

    /**
     * The bounds of the text in graph coordinates, when it labels <code>owner</code>: placed at
     * its location, or on its segment of a link or polyline, and turned along that segment when
     * its orientation is 1.
     */
    public Rectangle2D getRotatedBounds2D(LxComponent owner)
    {
        Rectangle2D t = _textBounds();
        double[] a = _anchor(owner);
        return _place(a, t).createTransformedShape(_box(a, t)).getBounds2D();
    }

    /**
     * Maps the text box to graph coordinates: about the anchor, turned along the segment and, when
     * fitted to its segment, scaled to the segment's length.
     */
    private AffineTransform _place(double[] a, Rectangle2D t)
    {
        // The rotation is about the anchor, followed by a move to it, so the box's origin lands
        // exactly on the anchor whatever the angle.
        AffineTransform p = AffineTransform.getRotateInstance(a[2], a[0], a[1]);
        p.translate(a[0], a[1]);
        // The scale is the segment length over the text width, on both axes: an 80-unit segment
        // and 40-unit text double the text. It is skipped off a segment or for empty text, which
        // avoids dividing by zero.
        if(_fitToSegment && a[3] > 0 && t.getWidth() > 0)
            p.scale(a[3] / t.getWidth(), a[3] / t.getWidth());
        return p;
    }

    /** The text box about its anchor: on a segment, gravity North puts it above, South below. */
    private Rectangle2D _box(double[] a, Rectangle2D t)
    {
        // On a segment, gravity 1 uses the bottom alignment (0), so the box sits above the anchor;
        // any other nonzero gravity uses the top alignment (2), so the box sits below it.
        int vertical = a[3] > 0 && _gravity != 0 ? (_gravity == 1 ? 0 : 2) : _verticalAlignment;
        // x is minus width times alignment over 2, and y is minus height times (2 - vertical) over
        // 2. Text 40 by 12, centred both ways, gives (-20, -6, 40, 12); left and bottom alignment
        // give (0, -12, 40, 12).
        return new Rectangle2D.Double(-t.getWidth() * _horizontalAlignment / 2.0, -t.getHeight() * (2 - vertical) / 2.0,
                                      t.getWidth(), t.getHeight());
    }

    /** The text of the label, as a table shows it. */
    public String toString()
    {
        // May be null, since setText accepts null; measuring and painting treat null as empty
        // text.
        return _text;
    }

    /** The size of the text, one line under the other. */
    private Rectangle2D _textBounds()
    {
        // The -1 limit keeps trailing empty lines, and an empty line is measured as a space so it
        // still adds a line's height. The width is the widest line and the height the sum of the
        // lines.
        String[] lines = (_text == null ? "" : _text).split("\n", -1);
        double w = 0, h = 0;
        for(int i = 0; i < lines.length; i++)
        {
            Rectangle2D b = _font.getStringBounds(lines[i].length() == 0 ? " " : lines[i], FRC);
            w = Math.max(w, b.getWidth());
            h += b.getHeight();
        }
        return new Rectangle2D.Double(0, 0, w, h);
    }

    /**
     * {x, y, angle, length}: the point the label is aligned on, the angle of its text, and the
     * length of its segment (0 off a segment).
     */
    private double[] _anchor(LxComponent owner)
    {
        // Segments come from a link's path points or a polyline's points; any other owner always
        // places freely.
        Point2D[] points = owner instanceof LxAbstractLink ? ((LxAbstractLink)owner).getPathPoints()
                         : owner instanceof LxAbstractPolyline ? ((LxAbstractPolyline)owner).getPoints() : null;
        if(_segment >= 1 && points != null && _segment < points.length)
        {
            // Segment i runs from point i-1 to point i, so segment 1 is the first.
            Point2D p = points[_segment - 1], q = points[_segment];
            double f = _position / 2.0;
            double angle = _orientation == 1 ? Math.atan2(q.getY() - p.getY(), q.getX() - p.getX()) : 0;
            // A segment pointing leftwards is turned by a half turn so the text never reads upside
            // down: from (100,0) to (0,0), atan2 gives pi, which becomes 2 pi, the same as level.
            if(angle > Math.PI / 2 || angle < -Math.PI / 2)
                angle += Math.PI;
            return new double[] { p.getX() + f * (q.getX() - p.getX()) + _horizontalOffset,
                                  p.getY() + f * (q.getY() - p.getY()) + _verticalOffset, angle, p.distance(q) };
        }
        // Free placement: the owner's centre plus the location times its size, for example centre
        // (50, 20), size 100 by 40 and location (0.5, 0) give (100, 20) before offsets.
        Rectangle2D o = owner.getBounds2D();
        return new double[] { o.getCenterX() + _x * o.getWidth() + _horizontalOffset,
                              o.getCenterY() + _y * o.getHeight() + _verticalOffset, 0, 0 };
    }

    /** Draws the label of <code>owner</code>, in graph coordinates. */
    void paint(Graphics2D g, LxComponent owner)
    {
        Rectangle2D t = _textBounds();
        double[] a = _anchor(owner);
        Rectangle2D box = _box(a, t);
        // The caller's transform is restored at the end, so the turn and scale stay within this
        // label.
        AffineTransform old = g.getTransform();
        g.transform(_place(a, t));
        double x = box.getX(), y = box.getY();
        if(_background != null)
        {
            g.setPaint(_background);
            // The background fills the whole box, not each line.
            g.fill(box);
        }
        g.setPaint(_foreground != null ? _foreground : Color.black);
        g.setFont(_font);
        String[] lines = (_text == null ? "" : _text).split("\n", -1);
        for(int i = 0; i < lines.length; i++)
        {
            Rectangle2D b = _font.getStringBounds(lines[i].length() == 0 ? " " : lines[i], FRC);
            // Each line is shifted by the free width times the alignment over 2: a 30-unit line in
            // a 40-unit box moves 5 when centred and 10 when right-aligned.
            double lx = x + (t.getWidth() - b.getWidth()) * _textHorizontalAlignment / 2.0;
            // String bounds start at minus the ascent, so subtracting their y puts the baseline
            // where the line's top meets the box's top; each line then moves down by its own
            // height.
            g.drawString(lines[i], (float)lx, (float)(y - b.getY()));
            y += b.getHeight();
        }
        g.setTransform(old);
    }

    public Object clone()
    {
        try
        {
            // A shallow copy holds: String, Font and Color are immutable, and every other field is
            // a primitive. The InternalError can only come if Cloneable were dropped from the
            // class.
            return super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            throw new InternalError(e.getMessage());
        }
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeString(out, _text);
        LxSaveUtils.writeFont(out, _font);
        LxSaveUtils.writePaint(out, _foreground);
        LxSaveUtils.writePaint(out, _background);
        LxSaveUtils.writeDouble(out, _x);
        LxSaveUtils.writeDouble(out, _y);
        // The seven ints are written in a fixed order that readFromJLX reads back one by one;
        // inserting a field here requires the same change there.
        int[] ints = { _segment, _position, _orientation, _horizontalAlignment, _verticalAlignment, _textHorizontalAlignment, _gravity };
        for(int i = 0; i < ints.length; i++)
            LxSaveUtils.writeInt(out, ints[i]);
        LxSaveUtils.writeDouble(out, _horizontalOffset);
        LxSaveUtils.writeDouble(out, _verticalOffset);
        LxSaveUtils.writeBoolean(out, _fitToSegment);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        _text = LxSaveUtils.readString(in);
        _font = LxSaveUtils.readFont(in);
        // The casts hold because only Color values are ever written for these two fields.
        _foreground = (Color)LxSaveUtils.readPaint(in);
        _background = (Color)LxSaveUtils.readPaint(in);
        _x = LxSaveUtils.readDouble(in);
        _y = LxSaveUtils.readDouble(in);
        _segment = LxSaveUtils.readInt(in);
        _position = LxSaveUtils.readInt(in);
        _orientation = LxSaveUtils.readInt(in);
        _horizontalAlignment = LxSaveUtils.readInt(in);
        _verticalAlignment = LxSaveUtils.readInt(in);
        _textHorizontalAlignment = LxSaveUtils.readInt(in);
        _gravity = LxSaveUtils.readInt(in);
        _horizontalOffset = LxSaveUtils.readDouble(in);
        _verticalOffset = LxSaveUtils.readDouble(in);
        _fitToSegment = LxSaveUtils.readBoolean(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
