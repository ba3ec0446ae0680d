/*
 * Makes LxAbstractGraph instantiable through a public no-argument constructor, adding nothing
 * else.
 */
package com.gardaria.jloox;

/**
 * A graph.
 */
public class LxGraph extends LxAbstractGraph
{
    public LxGraph()
    {
    }
}
