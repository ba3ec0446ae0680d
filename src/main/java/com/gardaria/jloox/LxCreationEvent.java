/*
 * Pairs the view that created an element interactively, kept as the event source, with the created
 * element.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * An element was created interactively in a view.
 */
public class LxCreationEvent extends EventObject
{
    private final LxElement _element;

    public LxCreationEvent(LxAbstractView source, LxElement element)
    {
        super(source);
        _element = element;
    }

    public LxElement getElement()
    {
        return _element;
    }
}
