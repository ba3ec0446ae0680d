package com.gardaria.jloox.editor;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class AbstractDialogAction$13 extends InternalFrameAdapter {
   private final AbstractDialogAction _action;

   AbstractDialogAction$13(AbstractDialogAction action) {
      this._action = action;
   }

   /**
    * Internal frames report closing through their own listener type, so this mirrors the top-level
    * window handler.
    */
   public void internalFrameClosing(InternalFrameEvent event) {
      this._action._close();
   }
}
