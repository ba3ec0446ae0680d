/*
 * Base for rank assigners: it stores the layout and the network, and assign() turns the network's
 * nodes into a Ranking. The network must be set before assign(), since every assigner shown builds
 * its result from it.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LxAbstractRankAssigner implements LxRankAssigner
{
    private LxHierarchyLayout layout;
    private Network network;

    public void setLayout(LxHierarchyLayout layout)
    {
        this.layout = layout;
    }

    public LxHierarchyLayout getLayout()
    {
        return layout;
    }

    public String getName()
    {
        return getClass().getName();
    }

    public void setNetwork(Network network)
    {
        this.network = network;
    }

    public Network getNetwork()
    {
        return network;
    }

    public LxHierarchyLayout.SettingsPanel getSettingsPanel()
    {
        return null;
    }

    /**
     * Default result is a new Ranking over the network, into which this method itself adds no
     * nodes.
     */
    public Ranking assign()
    {
        return new Ranking(network);
    }

    public void readFromJLX(InputStream inputStream) throws IOException
    {
    }

    public void saveAsJLX(OutputStream outputStream) throws IOException
    {
    }
}
