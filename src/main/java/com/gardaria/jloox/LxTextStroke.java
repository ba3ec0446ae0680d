/*
 * Builds the outline of a stroked line from the glyph outlines of a text laid along it. The text
 * is shaped once into a glyph vector. Each glyph's centre is placed at its distance along the path
 * and turned with the line. Placing stops at the first glyph whose centre passes the end of the
 * line. Settings are saved and read in one fixed order.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws a line as its text written along it; when cycling, the text repeats, <code>cycleGap</code>
 * apart, to the end of the line.
 */
public class LxTextStroke extends LxCustomStroke
{
    /**
     * Uses an identity transform with antialiasing and fractional metrics, fixed so that glyph
     * layout is the same on every call.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String _text = "Text";
    private Font _font = Lx.getDefaultFont();
    private boolean _textCycling = false;
    private float _cycleGap = 10f;

    public Shape createStrokedShape(Shape shape)
    {
        GeneralPath result = new GeneralPath();
        // Null or empty text draws nothing.
        if(_text == null || _text.length() == 0)
            return result;
        GlyphVector glyphs = _font.createGlyphVector(FRC, _text);
        double length = walk(shape, Double.MAX_VALUE, (d, x, y, a) -> { });
        double start = 0;
        double textWidth = glyphs.getLogicalBounds().getWidth();
        do
        {
            for(int i = 0; i < glyphs.getNumGlyphs(); i++)
            {
                Rectangle2D b = glyphs.getGlyphLogicalBounds(i).getBounds2D();
                // This is the distance of the glyph's centre along the line. Copies start
                // textWidth + cycleGap apart: a width of 40 with a gap of 10 starts them at 0, 50
                // and 100.
                double at = start + b.getCenterX();
                // Returning here also ends cycling, since the loop has no other stop while
                // cycling.
                if(at > length)
                    return result;
                double[] p = pointAt(shape, at);
                AffineTransform t = at(p[0], p[1], p[2], true);
                // Centres the glyph on its point along the line's direction and moves it a third
                // of the font size down in the turned frame, so the baseline sits below the line.
                t.translate(-b.getCenterX(), _font.getSize2D() / 3);
                result.append(t.createTransformedShape(glyphs.getGlyphOutline(i)), false);
            }
            // The loop repeats only when cycling and when the text has a positive width, because a
            // zero width would never advance start.
            start += textWidth + _cycleGap;
        }
        while(_textCycling && textWidth > 0);
        return result;
    }

    public String getText() { return _text; }
    public void setText(String text) { _text = text; }
    public Font getFont() { return _font; }
    public void setFont(Font font) { _font = font; }
    public boolean getTextCycling() { return _textCycling; }
    public void setTextCycling(boolean cycling) { _textCycling = cycling; }
    public float getCycleGap() { return _cycleGap; }
    public void setCycleGap(float gap) { _cycleGap = gap; }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeString(out, _text);
        LxSaveUtils.writeFont(out, _font);
        LxSaveUtils.writeBoolean(out, _textCycling);
        LxSaveUtils.writeDouble(out, _cycleGap);
    }

    public void readFromJLX(InputStream in) throws IOException
    {
        _text = LxSaveUtils.readString(in);
        // Reads the fields in the same order saveAsJLX wrote them.
        _font = LxSaveUtils.readFont(in);
        _textCycling = LxSaveUtils.readBoolean(in);
        _cycleGap = (float)LxSaveUtils.readDouble(in);
    }
}
