/*
 * Builds the outline of a stroked line by placing copies of pattern shapes along it, instead of
 * tracing a pen width. createStrokedShape measures the path with walk and counts how many shapes
 * fit. It spreads the leftover length among the gaps when that is small enough, then places each
 * shape's centre using the values pointAt returns, through a transform from at. Settings are saved
 * and read in one fixed order: shape count, shapes, gap, limit, rotation flag, placement.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws a line as its pattern of shapes laid one after the other along it, <code>gap</code> apart,
 * centred on it (placement 0), outside it (1) or inside it (2), turned with it when rotated. The
 * gaps stretch by up to <code>gapAdjustLimit</code> percent so that the shapes end with the line.
 */
public class LxShapeStroke extends LxCustomStroke
{
    /**
     * By default the pattern is one 6 by 6 square centred on its own origin.
     */
    private Shape[] _pattern = { new Rectangle2D.Double(-3, -3, 6, 6) };
    private float _gap = 4f;
    /**
     * The percentage of _gap by which each gap may grow.
     */
    private int _gapAdjustLimit = 20;
    private boolean _rotated = true;
    private int _shapePlacement = 0;

    public Shape createStrokedShape(Shape shape)
    {
        GeneralPath result = new GeneralPath();
        if(_pattern == null || _pattern.length == 0)
            return result;
        // The total length decides how much the gaps stretch.
        double length = walk(shape, Double.MAX_VALUE, (d, x, y, a) -> { });
        double run = 0;
        int count = 0;
        // Counts shapes, cycling through the pattern, while the next one still fits; run ends one
        // gap past the last shape. With length 30, one shape of width 6 and gap 4, shapes start at
        // 0, 10 and 20, and the last ends at 26. A fourth would end at 36, so count is 3 and run
        // is 30.
        while(true)
        {
            double w = _pattern[count % _pattern.length].getBounds2D().getWidth();
            if(run + w > length)
                break;
            run += w + _gap;
            count++;
        }
        double stretch = 0;
        if(count > 1)
        {
            // run minus one gap is the length the shapes actually cover, and the leftover is
            // shared among the count - 1 gaps. In the example that is (30 - 26) / 2 = 2.
            double spare = (length - (run - _gap)) / (count - 1);
            // Stretching is applied only when each gap grows by at most the limit's percentage of
            // _gap. A limit of 20 with gap 4 allows 0.8, so a spare of 2 is refused and the shapes
            // keep their plain spacing. With a single shape there is never any stretch.
            if(spare <= _gap * _gapAdjustLimit / 100.0)
                stretch = spare;
        }
        double[] starts = new double[count];
        double s = 0;
        for(int i = 0; i < count; i++)
        {
            starts[i] = s;
            // Each shape starts one width plus the stretched gap after the one before it.
            s += _pattern[i % _pattern.length].getBounds2D().getWidth() + _gap + stretch;
        }
        for(int i = 0; i < count; i++)
        {
            Shape p = _pattern[i % _pattern.length];
            Rectangle2D b = p.getBounds2D();
            // The shape's centre, not its start, is placed on the line.
            double[] at = pointAt(shape, starts[i] + b.getWidth() / 2);
            // Placement 1 shifts the shape by minus half its height and placement 2 by plus half;
            // any other value leaves it centred.
            double offset = _shapePlacement == 1 ? -b.getHeight() / 2 : _shapePlacement == 2 ? b.getHeight() / 2 : 0;
            AffineTransform t = at(at[0], at[1], at[2], _rotated);
            // Moving the bounds' centre to the origin before the placing transform centres the
            // shape on the point, whatever its own coordinates are.
            t.translate(-b.getCenterX(), offset - b.getCenterY());
            result.append(t.createTransformedShape(p), false);
        }
        return result;
    }

    public Shape[] getPattern() { return _pattern; }
    public void setPattern(Shape[] pattern) { _pattern = pattern; }
    public float getGap() { return _gap; }
    public void setGap(float gap) { _gap = gap; }
    public int getGapAdjustLimit() { return _gapAdjustLimit; }
    public void setGapAdjustLimit(int limit) { _gapAdjustLimit = limit; }
    public boolean isRotated() { return _rotated; }
    public void setRotated(boolean rotated) { _rotated = rotated; }
    public int getShapePlacement() { return _shapePlacement; }
    public void setShapePlacement(int placement) { _shapePlacement = placement; }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        // A null pattern is saved as zero shapes. It reads back as an empty array, which draws
        // nothing, as null does.
        LxSaveUtils.writeInt(out, _pattern == null ? 0 : _pattern.length);
        for(int i = 0; _pattern != null && i < _pattern.length; i++)
            LxSaveUtils.writeShape(out, _pattern[i]);
        // The float gap is widened to double for storage and narrowed back without loss when read.
        LxSaveUtils.writeDouble(out, _gap);
        LxSaveUtils.writeInt(out, _gapAdjustLimit);
        LxSaveUtils.writeBoolean(out, _rotated);
        LxSaveUtils.writeInt(out, _shapePlacement);
    }

    public void readFromJLX(InputStream in) throws IOException
    {
        _pattern = new Shape[LxSaveUtils.readInt(in)];
        for(int i = 0; i < _pattern.length; i++)
            _pattern[i] = LxSaveUtils.readShape(in);
        _gap = (float)LxSaveUtils.readDouble(in);
        _gapAdjustLimit = LxSaveUtils.readInt(in);
        _rotated = LxSaveUtils.readBoolean(in);
        _shapePlacement = LxSaveUtils.readInt(in);
    }
}
