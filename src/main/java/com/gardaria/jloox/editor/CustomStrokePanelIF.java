/*
 * Lets an editor panel load and return an LxCustomStroke.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxCustomStroke;

public interface CustomStrokePanelIF
{

  public void setCustomStroke(LxCustomStroke customStroke);

  public LxCustomStroke getCustomStroke();

} // end interface CustomStrokePanelIF
