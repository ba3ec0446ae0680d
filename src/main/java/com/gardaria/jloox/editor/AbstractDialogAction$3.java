package com.gardaria.jloox.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class AbstractDialogAction$3 extends ComponentAdapter {
   private final String _title;
   private final AbstractDialogAction _action;

   AbstractDialogAction$3(AbstractDialogAction action, String title) {
      this._action = action;
      this._title = title;
   }

   /**
    * Focus follows visibility. Showing the component focuses the internal frame with this title,
    * and hiding it releases that focus.
    */
   public void componentShown(ComponentEvent event) {
      LxViewManager.focusOnCurrentInternalFrame(this._title);
   }

   public void componentHidden(ComponentEvent event) {
      LxViewManager.unfocusOnCurrentInternalFrame(this._title);
   }
}
