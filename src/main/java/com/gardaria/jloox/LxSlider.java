/*
 * Makes a slider dyno whose variable is set from the mouse position and drawn as a thumb on a
 * track. On a press or drag, the offset from getX as a fraction of the width is mapped across the
 * variable's range, before the superclass sees the event.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * A horizontal slider: a track, with a thumb at the value of its variable. In a view that is
 * not in edit mode, pressing or dragging the mouse on it sets the value.
 */
public class LxSlider extends LxAbstractDyno
{
    public LxSlider()
    {
        super(0, 100, 0);
        setPaint(Color.lightGray);
    }

    protected void processMouseEvent(LxMouseEvent e)
    {
        if(e.getID() == LxMouseEvent.MOUSE_PRESSED || e.getID() == LxMouseEvent.MOUSE_DRAGGED)
        {
            LxVariable v = getVariable();
            // With width 200, a point 50 past getX and a range of 0 to 100, the fraction is 0.25
            // and the value 25. A zero or negative width gives the minimum.
            double percent = getWidth() <= 0 ? 0 : (e.getX() - getX()) / getWidth();
            setVariableValue(v.getMin() + percent * (v.getMax() - v.getMin()));
        }
        super.processMouseEvent(e);
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        // The track is a quarter of the height and, like the rest of the drawing, is centred on
        // the origin.
        g.draw(new Rectangle2D.Double(-w / 2, -h / 8, w, h / 4));
        double x = -w / 2 + getVariable().toPercent() * w;
        // The thumb is half as wide as it is tall, centred on the value's x position.
        Rectangle2D thumb = new Rectangle2D.Double(x - h / 4, -h / 2, h / 2, h);
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(thumb);
        }
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        g.draw(thumb);
    }
}
