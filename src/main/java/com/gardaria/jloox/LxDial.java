/*
 * Paints a half-circle gauge, filled with the paint if one is set and outlined in the line colour
 * or black, with a needle whose angle follows the variable's percentage.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;

/**
 * A dial: a gauge arc over half a circle, from the minimum on the left to the maximum on the
 * right, and a needle at the value of its variable.
 */
public class LxDial extends LxAbstractDyno
{
    public LxDial()
    {
        super(0, 100, 0);
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        // The arc box is 2h tall and starts at -h/2, so the upper half fills the bounds and the
        // flat edge lies at y = h/2.
        Arc2D gauge = new Arc2D.Double(-w / 2, -h / 2, w, 2 * h, 0, 180, Arc2D.PIE);
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(gauge);
        }
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        g.draw(gauge);
        // A fraction of 0 gives pi (pointing left), 1 gives 0 (pointing right), and 0.5 points
        // straight up.
        double angle = Math.PI * (1 - getVariable().toPercent());
        g.draw(new Line2D.Double(0, h / 2, 0.9 * w / 2 * Math.cos(angle), h / 2 - 0.9 * h * Math.sin(angle)));
    }
}
