/*
 * A concrete, publicly constructible group; all its behaviour comes from LxAbstractGroup.
 */
package com.gardaria.jloox;

/**
 * A group.
 */
public class LxGroup extends LxAbstractGroup
{
    public LxGroup()
    {
    }
}
