/*
 * Strokes a shape twice: stroke A turns the path into the filled area of its line, then stroke B
 * draws the border of that area. Both strokes are written to a JLX stream and read back in the
 * same field order.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws the outline of the shape that stroke A draws, with stroke B: a wide A and a thin B give a
 * hollow line.
 */
public class LxCompositeStroke extends LxCustomStroke
{
    private BasicStroke _strokeA = new BasicStroke(10f);
    private BasicStroke _strokeB = new BasicStroke(0.5f);

    public Shape createStrokedShape(Shape shape)
    {
        // A's result is a closed area, and B traces its edges, so with the defaults a 10-unit band
        // is drawn as two 0.5-unit lines.
        return _strokeB.createStrokedShape(_strokeA.createStrokedShape(shape));
    }

    public BasicStroke getStrokeA() { return _strokeA; }
    public void setStrokeA(BasicStroke stroke) { _strokeA = stroke; }
    public BasicStroke getStrokeB() { return _strokeB; }
    public void setStrokeB(BasicStroke stroke) { _strokeB = stroke; }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        _write(out, _strokeA);
        _write(out, _strokeB);
    }

    public void readFromJLX(InputStream in) throws IOException
    {
        _strokeA = _read(in);
        _strokeB = _read(in);
    }

    private static void _write(OutputStream out, BasicStroke s) throws IOException
    {
        LxSaveUtils.writeDouble(out, s.getLineWidth());
        LxSaveUtils.writeInt(out, s.getEndCap());
        LxSaveUtils.writeInt(out, s.getLineJoin());
        LxSaveUtils.writeDouble(out, s.getMiterLimit());
        float[] dash = s.getDashArray();
        // A null dash array is written as count -1 with no values, and _read turns a negative
        // count back into null, so a solid stroke reloads as solid.
        LxSaveUtils.writeInt(out, dash == null ? -1 : dash.length);
        for(int i = 0; dash != null && i < dash.length; i++)
            LxSaveUtils.writeDouble(out, dash[i]);
        LxSaveUtils.writeDouble(out, s.getDashPhase());
    }

    private static BasicStroke _read(InputStream in) throws IOException
    {
        // Reads the fields in exactly the order _write wrote them; floats were widened to doubles
        // and are narrowed back here.
        float width = (float)LxSaveUtils.readDouble(in);
        int cap = LxSaveUtils.readInt(in), join = LxSaveUtils.readInt(in);
        float miter = (float)LxSaveUtils.readDouble(in);
        int n = LxSaveUtils.readInt(in);
        float[] dash = n < 0 ? null : new float[n];
        for(int i = 0; i < n; i++)
            dash[i] = (float)LxSaveUtils.readDouble(in);
        // Java evaluates the arguments left to right, so the dash phase, the last field, is read
        // after the dash values.
        return new BasicStroke(width, cap, join, miter, dash, (float)LxSaveUtils.readDouble(in));
    }
}
