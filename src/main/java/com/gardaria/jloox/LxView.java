/*
 * Concrete view that adds nothing to LxAbstractView; its constructor does no extra work.
 */
package com.gardaria.jloox;

/**
 * A view of a graph.
 */
public class LxView extends LxAbstractView
{
    public LxView()
    {
    }
}
