package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.FontRenderContext;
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
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String _text = "";
    private Font _font = Lx.getDefaultFont();
    private Color _foreground = Color.black;
    private Color _background = null;
    private double _x = 0.0;
    private double _y = 0.0;
    private int _segment = -1;
    private int _position = 1;
    private int _orientation = 0;
    private int _horizontalAlignment = 1;
    private int _verticalAlignment = 1;
    private int _textHorizontalAlignment = 0;
    private int _gravity = 0;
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
    public void setSegment(int segment) { _segment = segment; }
    public int getPosition() { return _position; }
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

    /** The bounds of the text in graph coordinates, when it labels <code>owner</code>. */
    public Rectangle2D getRotatedBounds2D(LxComponent owner)
    {
        Rectangle2D t = _font.getStringBounds(_text == null ? "" : _text, FRC);
        Rectangle2D o = owner.getBounds2D();
        double ax = o.getCenterX() + _x * o.getWidth() + _horizontalOffset;
        double ay = o.getCenterY() + _y * o.getHeight() + _verticalOffset;
        double x = ax - t.getWidth() * _horizontalAlignment / 2.0;
        double y = ay - t.getHeight() * (2 - _verticalAlignment) / 2.0;
        return new Rectangle2D.Double(x, y, t.getWidth(), t.getHeight());
    }

    public Object clone()
    {
        try
        {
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
        LxSaveUtils.writeString(out, _font.getName());
        LxSaveUtils.writeInt(out, _font.getStyle());
        LxSaveUtils.writeInt(out, _font.getSize());
        LxSaveUtils.writePaint(out, _foreground);
        LxSaveUtils.writePaint(out, _background);
        LxSaveUtils.writeDouble(out, _x);
        LxSaveUtils.writeDouble(out, _y);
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
        _font = new Font(LxSaveUtils.readString(in), LxSaveUtils.readInt(in), LxSaveUtils.readInt(in));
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
