/*
 * Maps the variable's range to a 270-degree arc both ways: a mouse press or drag sets the value
 * from the pointer's angle, and painting turns the pointer from that value. Events go on to the
 * superclass after the value is set.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;

/**
 * A knob: a circle with a pointer turned to the value of its variable, from 135 degrees left of
 * the top at the minimum to 135 degrees right at the maximum. In a view that is not in edit
 * mode, pressing or dragging the mouse on it turns the pointer there and sets the value.
 */
public class LxKnob extends LxAbstractDyno
{
    /** The turn of the pointer from the minimum to the maximum, in degrees. */
    private static final double SWEEP = 270;

    public LxKnob()
    {
        super(0, 100, 0);
        setPaint(Color.lightGray);
    }

    protected void processMouseEvent(LxMouseEvent e)
    {
        if(e.getID() == LxMouseEvent.MOUSE_PRESSED || e.getID() == LxMouseEvent.MOUSE_DRAGGED)
        {
            // The angle from the top, clockwise.
            double angle = Math.toDegrees(Math.atan2(e.getX() - getCenterX(), getCenterY() - e.getY()));
            // atan2(dx, -dy) measures clockwise from the top, with y pointing down. A point right
            // of centre gives 90 degrees, so (90 + 135) / 270 is about 0.833. Angles beyond the
            // arc are clamped: straight below gives 180 or -180, which becomes 1 or 0.
            double percent = Math.max(0, Math.min(1, (angle + SWEEP / 2) / SWEEP));
            LxVariable v = getVariable();
            // With min 0 and max 100, a fraction of 0.833 sets about 83.3.
            setVariableValue(v.getMin() + percent * (v.getMax() - v.getMin()));
        }
        super.processMouseEvent(e);
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        Ellipse2D knob = new Ellipse2D.Double(-w / 2, -h / 2, w, h);
        // A null paint leaves the knob unfilled; the outline and the pointer fall back to black.
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(knob);
        }
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        g.draw(knob);
        // A fraction of 0 gives -135 degrees (down-left), 0.5 gives 0 (straight up) and 1 gives
        // 135 degrees.
        double angle = Math.toRadians(getVariable().toPercent() * SWEEP - SWEEP / 2);
        // The pointer reaches 90% of the radius; x uses sin and y uses minus cos because y points
        // down.
        g.draw(new Line2D.Double(0, 0, 0.9 * w / 2 * Math.sin(angle), -0.9 * h / 2 * Math.cos(angle)));
    }
}
