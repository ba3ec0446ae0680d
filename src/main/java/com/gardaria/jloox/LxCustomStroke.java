/*
 * Base for custom strokes: subclasses supply createStrokedShape and their own JLX saving, and
 * inherit a shallow clone plus path helpers. walk reports evenly spaced points along a flattened
 * path, pointAt uses walk to find one point, and at builds the transform that places a mark there.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * A stroke of its own kind that the style of an element may draw its outline with.
 */
public abstract class LxCustomStroke implements Stroke, Cloneable, Serializable
{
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

    public abstract void saveAsJLX(OutputStream out) throws IOException;

    public abstract void readFromJLX(InputStream in) throws IOException;

    /** Receives the points of a path, one every <code>step</code> along it. */
    interface Walker
    {
        /** (x, y) lies at <code>distance</code> along the path, which runs in direction <code>angle</code> there. */
        void point(double distance, double x, double y, double angle);
    }

    /** Calls <code>walker</code> at every <code>step</code> along the flattened <code>shape</code>; returns its length. */
    static double walk(Shape shape, double step, Walker walker)
    {
        double[] c = new double[6];
        double length = 0, next = 0, mx = 0, my = 0, lx = 0, ly = 0;
        // Curves are flattened to lines within 0.5 units, so every segment below is straight and
        // lengths are chord lengths.
        for(PathIterator i = new FlatteningPathIterator(shape.getPathIterator(null), 0.5); !i.isDone(); i.next())
        {
            int type = i.currentSegment(c);
            if(type == PathIterator.SEG_MOVETO)
            {
                mx = lx = c[0];
                my = ly = c[1];
                continue;
            }
            if(type == PathIterator.SEG_CLOSE)
            {
                // A close counts as a line back to the start of the subpath.
                c[0] = mx;
                c[1] = my;
            }
            double dx = c[0] - lx, dy = c[1] - ly, d = Math.sqrt(dx * dx + dy * dy);
            double angle = Math.atan2(dy, dx);
            // next carries over between segments, so spacing stays even across corners, and
            // zero-length segments emit nothing. For example, with step 3 and two segments of
            // length 4, points fall at 0 and 3 on the first and at 6 on the second (f = 0.5).
            while(d > 0 && next <= length + d)
            {
                double f = (next - length) / d;
                walker.point(next, lx + f * dx, ly + f * dy, angle);
                next += step;
            }
            length += d;
            lx = c[0];
            ly = c[1];
        }
        return length;
    }

    /** {x, y, angle} of the point at <code>distance</code> along the flattened <code>shape</code>. */
    static double[] pointAt(Shape shape, final double distance)
    {
        final double[] result = new double[3];
        final boolean[] found = { false };
        // A positive distance becomes the step, and the first point at or past it, with 1e-9
        // slack, is kept. A non-positive distance uses a step too large to repeat, so only the
        // start matches.
        walk(shape, distance > 0 ? distance : Double.MAX_VALUE, (d, x, y, a) -> {
            if(!found[0] && d >= distance - 1e-9)
            {
                found[0] = true;
                result[0] = x;
                result[1] = y;
                result[2] = a;
            }
        });
        // When the path is shorter than distance, nothing matches and {0, 0, 0} is returned.
        return result;
    }

    /** The transform that puts the origin at (x, y), turned by <code>angle</code> when asked. */
    static AffineTransform at(double x, double y, double angle, boolean rotate)
    {
        AffineTransform t = AffineTransform.getTranslateInstance(x, y);
        // The rotation follows the translation, so the mark turns about (x, y), not about the
        // origin.
        if(rotate)
            t.rotate(angle);
        return t;
    }
}
