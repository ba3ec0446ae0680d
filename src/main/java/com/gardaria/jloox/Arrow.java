/*
 * Holds the line-arrow codes, checks that a code lies in range, and fills an arrow head as a
 * triangle built with its tip at the origin, then turned and moved onto the end of a line.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * The arrows drawn at the ends of lines: NONE, at the END, at the START or at BOTH ends.
 */
final class Arrow
{
    static final int NONE = 0;
    static final int END = 1;
    static final int START = 2;
    static final int BOTH = 3;

    private Arrow()
    {
    }

    /** Throws if <code>line_arrow</code> is no arrow type. */
    static void _verifyLineArrow(int line_arrow)
    {
        if(line_arrow < NONE || line_arrow > BOTH)
            throw new IllegalArgumentException("No such line arrow: " + line_arrow);
    }

    /** Fills an arrow head at <code>tip</code>, pointing away from <code>from</code>. */
    static void paint(Graphics2D g, Point2D from, Point2D tip, double size)
    {
        double angle = Math.atan2(tip.getY() - from.getY(), tip.getX() - from.getX());
        GeneralPath head = new GeneralPath();
        // The head points along +x with its base size units back and size wide; e.g. from (0,0) to
        // tip (10,0) with size 8 gives angle 0 and corners (10,0), (2,4), (2,-4).
        head.moveTo(0f, 0f);
        head.lineTo((float)-size, (float)(size / 2));
        head.lineTo((float)-size, (float)(-size / 2));
        head.closePath();
        AffineTransform t = AffineTransform.getTranslateInstance(tip.getX(), tip.getY());
        t.rotate(angle);
        g.fill(t.createTransformedShape(head));
    }
}
