/*
 * Keeps a free path of lines and curves in graph coordinates and draws it as one shape centred on
 * the origin. Each addPath appends a segment, sets the inherited bounds to the path's bounds and
 * fires a morph with the stroked bounds from before the change. When the bounds are changed from
 * outside, boundsChanged maps the path into the new bounds. When closed, every subpath is drawn
 * closed, while the stored path keeps its open form.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A path of lines and curves, open or closed.
 */
public class LxGeneralPath extends LxPathElement
{
    /**
     * Holds absolute graph coordinates; createShapes shifts a copy to the centre.
     */
    private GeneralPath _path = new GeneralPath();
    /**
     * Affects drawing only; the stored path is never closed by this flag.
     */
    private boolean _closed = false;

    public LxGeneralPath()
    {
    }

    public int getPathSegmentCount()
    {
        // Counts every segment the iterator yields, including move-tos and closes: a move, a line
        // and a curve give 3.
        int n = 0;
        for(PathIterator i = _path.getPathIterator(null); !i.isDone(); i.next())
            n++;
        return n;
    }

    public void addPath(double x, double y, boolean moveTo)
    {
        Rectangle2D old = getStrokedBounds2D();
        // A path cannot start with a line, so the first point is always a move-to even when moveTo
        // is false.
        if(moveTo || _path.getCurrentPoint() == null)
            _path.moveTo((float)x, (float)y);
        else
            _path.lineTo((float)x, (float)y);
        _changed(old);
    }

    public void addPath(double x1, double y1, double x2, double y2)
    {
        Rectangle2D old = getStrokedBounds2D();
        _path.quadTo((float)x1, (float)y1, (float)x2, (float)y2);
        _changed(old);
    }

    public void addPath(double x1, double y1, double x2, double y2, double x3, double y3)
    {
        Rectangle2D old = getStrokedBounds2D();
        _path.curveTo((float)x1, (float)y1, (float)x2, (float)y2, (float)x3, (float)y3);
        _changed(old);
    }

    public void setClosed(boolean closed)
    {
        _closed = closed;
        fireVisualChanged();
    }

    public boolean isClosed()
    {
        return _closed;
    }

    private void _changed(Rectangle2D old)
    {
        // The bounds follow the path exactly, so they grow or shrink with each added point.
        _bounds.setRect(_path.getBounds2D());
        fireComponentMorphed(old);
    }

    protected void boundsChanged(Rectangle2D old)
    {
        // The transform is built from the old and new bounds, so a move or resize of the element
        // carries the path with it.
        AffineTransform t = _mapping(old, _bounds);
        _path.transform(t);
    }

    protected Shape[] createShapes()
    {
        // Works on a copy so the stored path is never closed or shifted.
        GeneralPath p = (GeneralPath)_path.clone();
        if(_closed)
        {
            // A closed path closes each of its subpaths.
            p = new GeneralPath();
            float[] c = new float[6];
            for(PathIterator i = _path.getPathIterator(null); !i.isDone(); i.next())
            {
                int type = i.currentSegment(c);
                // Before starting a new subpath, the previous one is closed; on the first move-to
                // there is no current point, so nothing is closed.
                if(type == PathIterator.SEG_MOVETO && p.getCurrentPoint() != null)
                    p.closePath();
                if(type == PathIterator.SEG_MOVETO)
                    p.moveTo(c[0], c[1]);
                else if(type == PathIterator.SEG_LINETO)
                    p.lineTo(c[0], c[1]);
                else if(type == PathIterator.SEG_QUADTO)
                    p.quadTo(c[0], c[1], c[2], c[3]);
                else if(type == PathIterator.SEG_CUBICTO)
                    p.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                else
                    p.closePath();
            }
            // Closes the last subpath, which no later move-to closes.
            p.closePath();
        }
        // Shapes are drawn around the centre, so the path is shifted by minus its centre: bounds
        // centred at (60, 40) put that point at (0, 0).
        p.transform(AffineTransform.getTranslateInstance(-getCenterX(), -getCenterY()));
        return new Shape[] { p };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeBoolean(out, _closed);
        LxSaveUtils.writeShape(out, _path);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _closed = LxSaveUtils.readBoolean(in);
        // The loaded path replaces the current one outright.
        _path = new GeneralPath(LxSaveUtils.readShape(in));
        LxSaveUtils.readEndOfPart(in);
    }

    public Object clone()
    {
        LxGeneralPath p = (LxGeneralPath)super.clone();
        // The copy gets its own path, so adding points to one does not change the other.
        p._path = (GeneralPath)_path.clone();
        return p;
    }
}
