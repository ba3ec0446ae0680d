/*
 * Holds a dyno value between fixed bounds; the constructor stores the value as given, and only the
 * package-private setValue clamps it.
 */
package com.gardaria.jloox;

import java.io.Serializable;

/**
 * The value of a dyno, between its minimum and maximum.
 */
public class LxVariable implements Serializable
{
    private double _value;
    private final double _min;
    private final double _max;

    public LxVariable(double min, double max, double value)
    {
        _min = min;
        _max = max;
        _value = value;
    }

    public double getMin()
    {
        return _min;
    }

    public double getMax()
    {
        return _max;
    }

    public double getValue()
    {
        return _value;
    }

    void setValue(double value)
    {
        // Clamps into [_min, _max]: with bounds 0 and 10, 12 becomes 10 and -3 becomes 0.
        _value = Math.max(_min, Math.min(_max, value));
    }

    /** Where the value lies from the minimum (0) to the maximum (1). */
    public double toPercent()
    {
        // Equal bounds give 0 instead of dividing by zero; for bounds 0..10 and value 2.5 this
        // returns 0.25.
        return _max == _min ? 0 : (_value - _min) / (_max - _min);
    }
}
