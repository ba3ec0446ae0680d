/*
 * Contract of the ranking step: after setLayout and setNetwork, assign() returns a Ranking of the
 * network; like the other steps it has a name, a settings panel and a JLX form.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Assigns a rank to every node of the network.
 */
public interface LxRankAssigner
{
    void setLayout(LxHierarchyLayout layout);

    void setNetwork(Network network);

    Ranking assign();

    String getName();

    LxHierarchyLayout.SettingsPanel getSettingsPanel();

    void readFromJLX(InputStream inputStream) throws IOException;

    void saveAsJLX(OutputStream outputStream) throws IOException;
}
