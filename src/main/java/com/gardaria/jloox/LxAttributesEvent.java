/*
 * Event that carries the LxAttributesPanel whose attribute changed; listeners read the new values
 * back from that source.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * An attribute was changed in an attributes panel, its source.
 */
public class LxAttributesEvent extends EventObject
{
    public LxAttributesEvent(LxAttributesPanel source)
    {
        super(source);
    }
}
