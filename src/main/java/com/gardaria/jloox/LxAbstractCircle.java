/*
 * Gives a vectorial component an ellipse or a pie slice centred on the origin of its own
 * coordinates, and stores the arc's start and extent in the graph file right after the vectorial
 * data.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An ellipse inscribed in its bounds, or the pie-slice arc of it that its start angle and extent
 * give, in degrees. An extent of 0 or 360 gives the whole ellipse.
 */
public abstract class LxAbstractCircle extends LxVectorial
{
    private double _startAngle = 0;
    private double _extent = 0;

    public double getStartAngle()
    {
        return _startAngle;
    }

    public double getExtent()
    {
        return _extent;
    }

    /** Sets the arc drawn: from <code>start</code> over <code>extent</code> degrees. */
    public void setArc(double start, double extent)
    {
        _startAngle = start;
        _extent = extent;
        // The morph is fired on every call, even when the values are unchanged.
        fireComponentMorphed(getStrokedBounds2D());
    }

    protected Shape[] createShapes()
    {
        double w = getWidth(), h = getHeight();
        // The remainder makes every whole turn a full ellipse: an extent of 720 or -360 leaves 0,
        // while 90 gives a quarter pie slice.
        if(_extent % 360 != 0)
            return new Shape[] { new Arc2D.Double(-w / 2, -h / 2, w, h, _startAngle, _extent, Arc2D.PIE) };
        return new Shape[] { new Ellipse2D.Double(-w / 2, -h / 2, w, h) };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeDouble(out, _startAngle);
        LxSaveUtils.writeDouble(out, _extent);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        // Files older than 3.4.0 carry no arc part, so the fields keep 0 and the shape is a whole
        // ellipse; the reads below follow the order of saveAsJLX's writes.
        if(!LxSaveUtils.isVersionAtLeast(version, "3.4.0"))
            return;
        _startAngle = LxSaveUtils.readDouble(in);
        _extent = LxSaveUtils.readDouble(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
