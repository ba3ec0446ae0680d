/*
 * An immutable, serializable weight for one link. Spring uses it as that spring's stiffness when
 * it is above 0, and 1 otherwise.
 */
package com.gardaria.jloox.layout;

import java.io.Serializable;

/**
 * The stiffness of the spring of a link in a spring layout: a heavier link pulls harder.
 */
public class LxSpringLinkConstraints implements Serializable
{
    private final double _weight;

    public LxSpringLinkConstraints(double weight)
    {
        _weight = weight;
    }

    public double getWeight()
    {
        return _weight;
    }
}
