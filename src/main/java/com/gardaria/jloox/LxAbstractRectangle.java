/*
 * Draws a rectangle centred on 0,0 in its own coordinates and sized to the element's width and
 * height. When either corner size is not zero it draws a rounded rectangle instead. The corner
 * sizes are written after the superclass data, and they are read back only from files of version
 * 3.4.0 or later.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A rectangle, with rounded corners of the corner width and height when they are not 0.
 */
public abstract class LxAbstractRectangle extends LxVectorial
{
    private double _cornerWidth = 0;
    private double _cornerHeight = 0;

    public LxAbstractRectangle()
    {
    }

    /** Creates the rectangle in <code>parent</code>. */
    public LxAbstractRectangle(LxContainer parent)
    {
        // Only a LxAbstractGraph parent takes the rectangle; any other container leaves it
        // unattached.
        if(parent instanceof LxAbstractGraph)
            ((LxAbstractGraph)parent).add(this);
    }

    public LxAbstractRectangle(Rectangle2D bounds)
    {
        _bounds.setRect(bounds);
    }

    public LxAbstractRectangle(LxContainer parent, Rectangle2D bounds)
    {
        _bounds.setRect(bounds);
        if(parent instanceof LxAbstractGraph)
            ((LxAbstractGraph)parent).add(this);
    }

    public double getCornerWidth()
    {
        return _cornerWidth;
    }

    public double getCornerHeight()
    {
        return _cornerHeight;
    }

    public void setCorners(double width, double height)
    {
        _cornerWidth = width;
        _cornerHeight = height;
        // The bounds do not move when the corners change, so the current stroked bounds serve as
        // the old area.
        fireComponentMorphed(getStrokedBounds2D());
    }

    protected Shape[] createShapes()
    {
        double w = getWidth(), h = getHeight();
        // One non-zero size is enough: corners 10 and 0 still give a RoundRectangle2D.
        if(_cornerWidth != 0 || _cornerHeight != 0)
            return new Shape[] { new RoundRectangle2D.Double(-w / 2, -h / 2, w, h, _cornerWidth, _cornerHeight) };
        return new Shape[] { new Rectangle2D.Double(-w / 2, -h / 2, w, h) };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeDouble(out, _cornerWidth);
        LxSaveUtils.writeDouble(out, _cornerHeight);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        // Older files have no corner part, so the corners stay 0 and no end-of-part marker is
        // read.
        if(!LxSaveUtils.isVersionAtLeast(version, "3.4.0"))
            return;
        _cornerWidth = LxSaveUtils.readDouble(in);
        _cornerHeight = LxSaveUtils.readDouble(in);
        LxSaveUtils.readEndOfPart(in);
    }

    /** Lets the user draw an object of class <code>cls</code> in <code>view</code>. */
    public static void createInteractively(Class cls, LxAbstractView view)
    {
        // Only delegates: the view keeps cls and builds it on the next drag in edit mode.
        view.createInteractively(cls);
    }
}
