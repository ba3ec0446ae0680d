/*
 * Creates a multi-state dyno; the no-argument constructor passes three default state names to the
 * other constructor.
 */
package com.gardaria.jloox;

/**
 * A multi-state dyno, by default with the states "1", "2" and "3".
 */
public class LxMultiState extends LxAbstractMultiState
{
    public LxMultiState()
    {
        this(new String[] { "1", "2", "3" });
    }

    public LxMultiState(String[] states)
    {
        super(states);
    }
}
