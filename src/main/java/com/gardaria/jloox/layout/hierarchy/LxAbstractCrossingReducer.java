/*
 * Base for crossing reducers: it holds the layout and the two ranks that one reduce() pass
 * compares, the changeable rank whose node order a subclass rearranges and the fixed rank it is
 * measured against. The subclasses shown read both ranks inside reduce(), so both setters must be
 * called before it. The defaults here do nothing: reduce() changes no order, no settings panel is
 * offered and no JLX data is read or written.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class LxAbstractCrossingReducer implements LxCrossingReducer
{
    private LxHierarchyLayout layout;
    private Rank changeableRank;
    private Rank fixedRank;

    public void setChangeableRank(Rank changeableRank)
    {
        this.changeableRank = changeableRank;
    }

    public Rank getChangeableRank()
    {
        return changeableRank;
    }

    public void setFixedRank(Rank fixedRank)
    {
        this.fixedRank = fixedRank;
    }

    public Rank getFixedRank()
    {
        return fixedRank;
    }

    public void setLayout(LxHierarchyLayout layout)
    {
        this.layout = layout;
    }

    public LxHierarchyLayout getLayout()
    {
        return layout;
    }

    /**
     * Fully qualified runtime class name, so a subclass that does not override this still gets a
     * distinct label.
     */
    public String getName()
    {
        return getClass().getName();
    }

    public LxHierarchyLayout.SettingsPanel getSettingsPanel()
    {
        return null;
    }

    public void reduce()
    {
    }

    public void readFromJLX(InputStream inputStream) throws IOException
    {
    }

    public void saveAsJLX(OutputStream outputStream) throws IOException
    {
    }
}
