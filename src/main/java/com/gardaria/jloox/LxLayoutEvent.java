/*
 * Carries a layout change to listeners: the layout manager is the event source, an int id tells
 * the kind of change, and the component is the one concerned.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * A component was added to (300), removed from (301) or restacked in (302) a layout manager.
 */
public class LxLayoutEvent extends EventObject
{
    private final int _id;
    private final LxComponent _component;

    public LxLayoutEvent(LxLayoutManager source, int id, LxComponent component)
    {
        super(source);
        _id = id;
        _component = component;
    }

    public int getID()
    {
        return _id;
    }

    public LxComponent getComponent()
    {
        return _component;
    }
}
