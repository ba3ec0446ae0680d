/*
 * Describes one change to a container's contents: the container is the source, the id tells add,
 * remove or restack apart, and the component is the one affected.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * A component was added to, removed from or restacked in a container.
 */
public class LxContainerEvent extends EventObject
{
    public static final int COMPONENT_ADDED = 200;
    public static final int COMPONENT_REMOVED = 201;
    public static final int COMPONENT_RESTACKED = 202;

    private final int _id;
    private final LxComponent _component;

    public LxContainerEvent(LxContainer source, int id, LxComponent component)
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
