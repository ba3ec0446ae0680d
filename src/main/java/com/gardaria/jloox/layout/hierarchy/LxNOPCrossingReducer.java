/*
 * Names itself "None" and takes all other behaviour from LxAbstractCrossingReducer.
 */
package com.gardaria.jloox.layout.hierarchy;

/**
 * The crossing reducer that leaves the ranks as they are.
 */
public class LxNOPCrossingReducer extends LxAbstractCrossingReducer
{
    public String getName()
    {
        return "None";
    }
}
