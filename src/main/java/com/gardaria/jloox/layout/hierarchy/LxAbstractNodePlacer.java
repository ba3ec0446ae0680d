/*
 * Base for node placers: it stores the layout, the network and the ranking whose nodes a subclass
 * positions in placeNodes(). The basic placer reads its ranks through getRanking(), so the ranking
 * must be set before placeNodes() runs. By default no position changes, no settings panel is
 * offered and no JLX data is read or written.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LxAbstractNodePlacer implements LxNodePlacer
{
    private LxHierarchyLayout layout;
    private Network network;
    private Ranking ranking;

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

    public void setRanking(Ranking ranking)
    {
        this.ranking = ranking;
    }

    public Ranking getRanking()
    {
        return ranking;
    }

    public LxHierarchyLayout.SettingsPanel getSettingsPanel()
    {
        return null;
    }

    public void placeNodes()
    {
    }

    public void readFromJLX(InputStream inputStream) throws IOException
    {
    }

    public void saveAsJLX(OutputStream outputStream) throws IOException
    {
    }
}
