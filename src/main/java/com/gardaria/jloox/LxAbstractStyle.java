/*
 * Holds an element's drawing properties and writes and reads them in one fixed order. That order
 * is fill paint, line colour, thickness, dash count and values, arrow, transparency, then the
 * custom stroke's class name followed by its own data. The setters only store values. The
 * exception is setCustomStroke, which tells the owning element its stroked shape changed. clone
 * copies the dash array and the custom stroke, so the copy can be changed without touching the
 * original.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * How an element is drawn: its fill paint, line colour, thickness, dashes, arrows and
 * transparency (1 opaque, 0 invisible).
 */
public abstract class LxAbstractStyle implements Serializable, Cloneable
{
    /**
     * Null means no fill; the text elements check for it before filling.
     */
    private Paint _paint = null;
    private Paint _lineColor = Color.black;
    private double _lineThickness = 1.0;
    private float[] _lineDashes = null;
    /**
     * The default arrow is read from Lx when each style is created.
     */
    private int _lineArrow = Lx.getDefaultLineArrow();
    private float _transparency = 1.0f;
    private LxCustomStroke _customStroke = null;
    /** The element that uses this style, told when the custom stroke changes. */
    transient LxElement _owner = null;

    public Paint getPaint()
    {
        return _paint;
    }

    public void setPaint(Paint paint)
    {
        _paint = paint;
    }

    public Paint getLineColor()
    {
        return _lineColor;
    }

    public void setLineColor(Paint color)
    {
        _lineColor = color;
    }

    public double getLineThickness()
    {
        return _lineThickness;
    }

    public void setLineThickness(double thickness)
    {
        _lineThickness = thickness;
    }

    public float[] getLineDashes()
    {
        return _lineDashes;
    }

    public void setLineDashes(float[] dashes)
    {
        _lineDashes = dashes;
    }

    public int getLineArrow()
    {
        return _lineArrow;
    }

    public void setLineArrow(int arrow)
    {
        // The check runs before the assignment, so a value it rejects by throwing leaves the old
        // arrow.
        Arrow._verifyLineArrow(arrow);
        _lineArrow = arrow;
    }

    public float getTransparency()
    {
        return _transparency;
    }

    public void setTransparency(float transparency)
    {
        _transparency = transparency;
    }

    /** The stroke that draws the outline instead of the line thickness and dashes, or null. */
    public LxCustomStroke getCustomStroke()
    {
        return _customStroke;
    }

    public void setCustomStroke(LxCustomStroke stroke)
    {
        _customStroke = stroke;
        // Without an owner the stroke is only stored; no event is fired.
        if(_owner != null)
            _owner.fireComponentMorphed(_owner.getStrokedBounds2D());
    }

    public Object clone()
    {
        try
        {
            // Object.clone copies fields shallowly, so the dash array and stroke would be shared
            // unless replaced below.
            LxAbstractStyle s = (LxAbstractStyle)super.clone();
            if(_lineDashes != null)
                s._lineDashes = (float[])_lineDashes.clone();
            if(_customStroke != null)
                s._customStroke = (LxCustomStroke)_customStroke.clone();
            return s;
        }
        catch(CloneNotSupportedException e)
        {
            // The class is Cloneable, so this path is not expected; it is turned into an error
            // rather than a checked exception.
            throw new InternalError(e.getMessage());
        }
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writePaint(out, _paint);
        LxSaveUtils.writePaint(out, _lineColor);
        LxSaveUtils.writeDouble(out, _lineThickness);
        // -1 stands for null, so null dashes and an empty array read back as different values.
        LxSaveUtils.writeInt(out, _lineDashes == null ? -1 : _lineDashes.length);
        for(int i = 0; _lineDashes != null && i < _lineDashes.length; i++)
            LxSaveUtils.writeDouble(out, _lineDashes[i]);
        LxSaveUtils.writeInt(out, _lineArrow);
        LxSaveUtils.writeDouble(out, _transparency);
        // A null name marks "no custom stroke", which tells readFromJLX whether stroke data
        // follows.
        LxSaveUtils.writeString(out, _customStroke == null ? null : _customStroke.getClass().getName());
        if(_customStroke != null)
            _customStroke.saveAsJLX(out);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        _paint = LxSaveUtils.readPaint(in);
        _lineColor = LxSaveUtils.readPaint(in);
        _lineThickness = LxSaveUtils.readDouble(in);
        int n = LxSaveUtils.readInt(in);
        _lineDashes = n < 0 ? null : new float[n];
        for(int i = 0; i < n; i++)
            _lineDashes[i] = (float)LxSaveUtils.readDouble(in);
        _lineArrow = LxSaveUtils.readInt(in);
        _transparency = (float)LxSaveUtils.readDouble(in);
        String stroke = LxSaveUtils.readString(in);
        try
        {
            // The class is loaded by name without initialising it, must be a LxCustomStroke and
            // needs a no-argument constructor. Any failure becomes an IOException naming the
            // class.
            _customStroke = stroke == null ? null : Class.forName(stroke, false, LxAbstractStyle.class.getClassLoader()).asSubclass(LxCustomStroke.class).getDeclaredConstructor().newInstance();
        }
        catch(Exception e)
        {
            throw new IOException("Cannot create a " + stroke + ": " + e);
        }
        // Stroke data is read only when a stroke was created, mirroring saveAsJLX.
        if(_customStroke != null)
            _customStroke.readFromJLX(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
