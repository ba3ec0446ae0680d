/*
 * Shows the owning panel's current component as a two-column table of label keys and labels. It
 * reads that component again on every call, so the rows follow it, and an unset component gives no
 * rows.
 */
package com.gardaria.jloox.editor;

import java.util.Enumeration;

import javax.swing.table.AbstractTableModel;

class LabelTableModel
        extends AbstractTableModel {

  private final LxLabelPanel owner;

  LabelTableModel(LxLabelPanel owner) {
    this.owner = owner;
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int col) {
    if (col == 0) {
      return Resources.get("labels-dialogHeaderKeysLabel", "Keys");
    }
    else {
      return Resources.get("labels-dialogHeaderLabelsLabel", "Labels");
    }
  }

  public int getRowCount() {
    if (owner._currentComponent != null) {
      return owner._currentComponent.getLabelCount();
    }
    return 0;
  }

  /**
   * Walks the key enumeration up to the given row, so row order is the order of getLabelKeys.
   * Column 1 returns the LxLabel object itself, and a row or column that matches nothing returns
   * the string none.
   */
  public Object getValueAt(int row, int col) {
    int i = 0;
    Enumeration keys = owner._currentComponent.getLabelKeys();
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      if (i == row) {
        if (col == 0) {
          return key;
        }
        else if (col == 1) {
          return owner._currentComponent.getLabel(key);
        }
      }
      i++;
    }
    return "none";
  }


}
