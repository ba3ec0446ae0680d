/*
 * Disables the graph's delete-selection action while one of the label panel's fields has focus.
 * When that field loses focus, it writes every field into the current label and enables the action
 * again.
 */
package com.gardaria.jloox.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class LabelPanelFocusAdapter
        extends FocusAdapter {
  private final LxLabelPanel owner;

  LabelPanelFocusAdapter(LxLabelPanel owner) {
    this.owner = owner;
  }

  public void focusGained(FocusEvent e) {
    owner._view.getGraph().getAction("delete-selection").setEnabled(false);
  }

  public void focusLost(FocusEvent e) {
    owner.updateFromDialog(LxLabelPanel.APPLY_ALL);
    owner._view.getGraph().getAction("delete-selection").setEnabled(true);
  }
}
