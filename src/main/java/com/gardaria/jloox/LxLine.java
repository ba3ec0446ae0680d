/*
 * Builds a straight line, either empty or with its two end points set.
 */
package com.gardaria.jloox;

/**
 * A straight line.
 */
public class LxLine extends LxAbstractLine
{
    public LxLine()
    {
    }

    public LxLine(double x1, double y1, double x2, double y2)
    {
        _setPoints(x1, y1, x2, y2);
    }
}
