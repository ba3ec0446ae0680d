/*
 * Immutable, serializable settings for one node. Spring keeps a fixed node still, unless fixing
 * follows the selection instead. It divides the node's moves by the weight when the weight is
 * above 0, and by 1 otherwise.
 */
package com.gardaria.jloox.layout;

import java.io.Serializable;

/**
 * How a node of a spring layout moves: a fixed node keeps its centre; a heavier node moves less.
 */
public class LxSpringNodeConstraints implements Serializable
{
    private final boolean _fixed;
    private final double _weight;

    public LxSpringNodeConstraints(boolean fixed, double weight)
    {
        _fixed = fixed;
        _weight = weight;
    }

    public boolean isFixed()
    {
        return _fixed;
    }

    public double getWeight()
    {
        return _weight;
    }
}
