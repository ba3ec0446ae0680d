/*
 * Contract mapping a component, with a Rectangle2D passed alongside, to the rectangle it occupies
 * in a layout; a sizer also reads and writes itself as JLX.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.LxComponent;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives the bounds a node takes in the layout.
 */
public interface LxNodeSizer
{
    Rectangle2D getBounds2D(LxComponent u, Rectangle2D r);

    void readFromJLX(InputStream inputStream) throws IOException;

    void saveAsJLX(OutputStream outputStream) throws IOException;
}
