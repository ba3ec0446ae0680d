/*
 * Makes a momentary button: a press sets its variable to 1 and a release sets it back to 0, and
 * only then does the superclass handle the event. Painting reads that value to draw the 3D
 * rectangle sunken while pressed, then centres the label over it. The text is saved after the
 * superclass's data and closed with its own end-of-part marker, so reading must take the same
 * steps in the same order.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A button: its variable is 1 while the mouse presses it and 0 once released. It shows its
 * text, or its name.
 */
public class LxPushButton extends LxAbstractDyno
{
    private String _text = null;

    public LxPushButton()
    {
        super(0, 1, 0);
        setPaint(Color.lightGray);
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        _text = text;
        fireVisualChanged();
    }

    protected void processMouseEvent(LxMouseEvent e)
    {
        // The value is set before super.processMouseEvent runs, so anything the superclass
        // triggers already sees the new value.
        if(e.getID() == LxMouseEvent.MOUSE_PRESSED)
            setVariableValue(1);
        else if(e.getID() == LxMouseEvent.MOUSE_RELEASED)
            setVariableValue(0);
        super.processMouseEvent(e);
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        // Any value above 0 counts as pressed, and fill3DRect then draws the rectangle sunken
        // rather than raised.
        boolean pressed = getVariable().getValue() > 0;
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            // The element is painted centred on the origin, so the rectangle starts at minus half
            // its width and height.
            g.fill3DRect((int)(-w / 2), (int)(-h / 2), (int)w, (int)h, !pressed);
        }
        // The name is the fallback label; with both null, only the rectangle is drawn.
        String label = _text != null ? _text : getName();
        if(label != null)
        {
            g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
            g.setFont(Lx.getDefaultFont());
            Rectangle2D b = g.getFontMetrics().getStringBounds(label, g);
            // String bounds are measured from the baseline, so subtracting their centre y puts the
            // middle of the text on the origin.
            g.drawString(label, (float)(-b.getWidth() / 2), (float)(-b.getCenterY()));
        }
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, _text);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _text = LxSaveUtils.readString(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
