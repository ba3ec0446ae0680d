package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A link router providing specific link routing.
 */
public interface LxLinkRouter {
    /**
     * Sets the graph that uses this link router.
     * @param graph the graph that uses this link router
     */
    public void setGraph(LxAbstractGraph graph);

    /**
     * Returns the graph based on Jloox.
     * @return the graph based on Jloox
     */
    public LxAbstractGraph getGraph();
    
    /**
     * Cleans up resources used by this route and destroys them.
     */
    public void cleanup();

    /** 
     * Loads this link router from the specified input stream
     * @param is the input stream to read from
     * @throws IOException if there is a problem while reading from the input stream
     */
    public void readFromJLX(InputStream is) throws IOException;

    /**
     * Routes links.
     * You can set your own link routing algorithm here.
     * @param node1 the first component
     * @param node2 the second component
     */
    public void routeLinks(LxComponent node1, LxComponent node2);

    /**
     * Saves this link router to the specified outputstream.
     * @param os the outputstream to save the link router to
     * @throws IOException if there is a problem while writing to the outputstream.
     */
    public void saveAsJLX(OutputStream os) throws IOException;
}
