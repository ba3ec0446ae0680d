package com.gardaria.jloox;

import java.util.Vector;

/**
 * An element the user works with the mouse in a view that is not in edit mode; what it shows
 * is held by its variable, whose changes go to the variable listeners.
 */
public abstract class LxAbstractDyno extends LxElement
{
    private final LxVariable _variable;
    private transient Vector _variableListeners = null;

    protected LxAbstractDyno(double min, double max, double value)
    {
        _variable = new LxVariable(min, max, value);
    }

    public LxVariable getVariable()
    {
        return _variable;
    }

    public void addVariableListener(LxVariableListener listener)
    {
        if(_variableListeners == null)
            _variableListeners = new Vector();
        _variableListeners.addElement(listener);
    }

    public void removeVariableListener(LxVariableListener listener)
    {
        if(_variableListeners != null)
            _variableListeners.removeElement(listener);
    }

    /** Sets the variable and tells the listeners. */
    protected void setVariableValue(double value)
    {
        _variable.setValue(value);
        fireVisualChanged();
        if(_variableListeners == null)
            return;
        LxVariableEvent e = new LxVariableEvent(this, _variable);
        Object[] listeners = _variableListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((LxVariableListener)listeners[i]).valueChanged(e);
    }
}
