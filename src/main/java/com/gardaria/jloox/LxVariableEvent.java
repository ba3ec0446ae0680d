/*
 * Event whose source is the LxAbstractDyno that changed and whose payload is that dyno's
 * LxVariable.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * The variable of a dyno changed.
 */
public class LxVariableEvent extends EventObject
{
    private final LxVariable _variable;

    public LxVariableEvent(LxAbstractDyno source, LxVariable variable)
    {
        super(source);
        _variable = variable;
    }

    public LxVariable getVariable()
    {
        return _variable;
    }
}
