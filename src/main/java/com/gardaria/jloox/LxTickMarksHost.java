/*
 * Lets an object own several LxTickMarks scales, enumerate them, and add or remove one.
 */
package com.gardaria.jloox;

import java.util.Enumeration;

/**
 * An object that carries tick marks.
 */
public interface LxTickMarksHost
{
    Enumeration getTickMarks();

    void addTickMarks(LxTickMarks ticks);

    void removeTickMarks(LxTickMarks ticks);
}
