package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A dyno with several states, one label each: a click shows the next state. Its variable is the
 * index of the state shown.
 */
public abstract class LxAbstractMultiState extends LxAbstractDyno
{
    private String[] _states;

    protected LxAbstractMultiState(String[] states)
    {
        super(0, states.length - 1, 0);
        _states = states;
        setPaint(Color.white);
    }

    public String[] getStates()
    {
        return _states;
    }

    public int getValue()
    {
        return (int)getVariable().getValue();
    }

    public void setValue(int value)
    {
        setVariableValue(value);
    }

    protected void processMouseEvent(LxMouseEvent e)
    {
        if(e.getID() == LxMouseEvent.MOUSE_RELEASED && contains(e.getX(), e.getY()))
            setValue((getValue() + 1) % _states.length);
        super.processMouseEvent(e);
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        Rectangle2D r = new Rectangle2D.Double(-w / 2, -h / 2, w, h);
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(r);
        }
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        g.draw(r);
        String label = _states[getValue()];
        g.setFont(Lx.getDefaultFont());
        Rectangle2D b = g.getFontMetrics().getStringBounds(label, g);
        g.drawString(label, (float)(-b.getWidth() / 2), (float)(-b.getCenterY()));
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeInt(out, getValue());
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        getVariable().setValue(LxSaveUtils.readInt(in));
        LxSaveUtils.readEndOfPart(in);
    }
}
