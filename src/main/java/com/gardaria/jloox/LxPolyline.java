/*
 * Creates a polyline that is empty, built from a flat coordinate array, or empty and already added
 * to a graph unless the graph is null.
 */
package com.gardaria.jloox;

/**
 * A polyline.
 */
public class LxPolyline extends LxAbstractPolyline
{
    public LxPolyline()
    {
    }

    /** An empty polyline added to <code>graph</code>. */
    public LxPolyline(LxAbstractGraph graph)
    {
        if(graph != null)
            graph.add(this);
    }

    public LxPolyline(double[] xy)
    {
        setPoints(xy);
    }
}
