/*
 * Shows its variable's value as text in a white-filled box; getText and the static toText share
 * one formatting rule.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A digital display: the value of its variable as a number.
 */
public class LxDigit extends LxAbstractDyno
{
    public LxDigit()
    {
        super(0, 100, 0);
        setPaint(Color.white);
    }

    /** The value shown: a whole number without decimals. */
    public String getText()
    {
        return toText(getVariable().getValue());
    }

    /** <code>value</code> as a digit shows it: a whole number without decimals. */
    public static String toText(double value)
    {
        // A value equal to its own rounding, such as 42.0, prints as "42"; 2.5 prints as "2.5",
        // and NaN, which never equals its rint, prints as "NaN".
        return value == Math.rint(value) ? Long.toString((long)value) : Double.toString(value);
    }

    protected void paintElement(Graphics2D g)
    {
        paintBox(g, getText());
    }
}
