/*
 * Contract of the placement step: the caller gives the layout, the network and its ranking, then
 * calls placeNodes(); a placer also has a name, a settings panel and a JLX form.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Places the nodes of a ranking.
 */
public interface LxNodePlacer
{
    void setLayout(LxHierarchyLayout layout);

    void setNetwork(Network network);

    void setRanking(Ranking ranking);

    void placeNodes();

    String getName();

    LxHierarchyLayout.SettingsPanel getSettingsPanel();

    void readFromJLX(InputStream inputStream) throws IOException;

    void saveAsJLX(OutputStream outputStream) throws IOException;
}
