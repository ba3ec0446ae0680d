/*
 * Shows one label from a list of states, using the dyno's variable as the index of the state
 * shown. A mouse release inside the dyno advances to the next state and wraps after the last one;
 * paintElement draws the current label in a box. The index is saved before the labels.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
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
        // Uses the same three numbers as the LxVariable that setStates builds for a new list.
        super(0, states.length - 1, 0);
        _states = states;
        setPaint(Color.white);
    }

    public String[] getStates()
    {
        return _states;
    }

    /** Shows <code>states</code>, from the first. */
    public void setStates(String[] states)
    {
        _states = states;
        // A new variable resets the display to the first state.
        setVariable(new LxVariable(0, states.length - 1, 0));
    }

    public int getValue()
    {
        // The variable's value is cut to an int index.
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
        paintBox(g, _states[getValue()]);
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeInt(out, getValue());
        LxSaveUtils.writeInt(out, _states.length);
        for(int i = 0; i < _states.length; i++)
            LxSaveUtils.writeString(out, _states[i]);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        int value = LxSaveUtils.readInt(in);
        // Older data has no state list, so the states given to the constructor are kept.
        if(LxSaveUtils.isVersionAtLeast(version, "3.5.0"))
        {
            _states = new String[LxSaveUtils.readInt(in)];
            for(int i = 0; i < _states.length; i++)
                _states[i] = LxSaveUtils.readString(in);
        }
        // The value is set once the states are known.
        getVariable().setValue(value);
        LxSaveUtils.readEndOfPart(in);
    }
}
