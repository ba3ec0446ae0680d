/*
 * Contract of one crossing step: the caller sets the layout, the fixed rank and the changeable
 * rank, then calls reduce(); a reducer also has a name, a settings panel and a JLX form.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reorders the nodes of the changeable rank to reduce the crossings with the fixed rank.
 */
public interface LxCrossingReducer
{
    void setLayout(LxHierarchyLayout layout);

    void setFixedRank(Rank fixedRank);

    void setChangeableRank(Rank changeableRank);

    void reduce();

    String getName();

    LxHierarchyLayout.SettingsPanel getSettingsPanel();

    void readFromJLX(InputStream inputStream) throws IOException;

    void saveAsJLX(OutputStream outputStream) throws IOException;
}
