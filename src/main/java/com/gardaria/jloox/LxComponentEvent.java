/*
 * Carries one component change: the component as source, a type id from the three constants below,
 * and optionally the bounds it had before the change.
 */
package com.gardaria.jloox;

import java.awt.geom.Rectangle2D;
import java.util.EventObject;

/**
 * A component was moved, resized or morphed.
 */
public class LxComponentEvent extends EventObject
{
    public static final int COMPONENT_MOVED = 100;
    public static final int COMPONENT_RESIZED = 101;
    public static final int COMPONENT_MORPHED = 102;

    private final int _id;
    private final Rectangle2D _oldBounds;

    public LxComponentEvent(LxComponent source, int id, Rectangle2D oldBounds)
    {
        super(source);
        _id = id;
        _oldBounds = oldBounds;
    }

    public int getID()
    {
        return _id;
    }

    public LxComponent getComponent()
    {
        // The cast holds because the constructor only accepts an LxComponent as source.
        return (LxComponent)getSource();
    }

    /** The area the component covered before a morph, or null. */
    public Rectangle2D getOldBounds()
    {
        return _oldBounds;
    }
}
