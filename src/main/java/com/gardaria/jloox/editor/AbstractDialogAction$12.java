package com.gardaria.jloox.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AbstractDialogAction$12 extends WindowAdapter {
   private final AbstractDialogAction _action;

   AbstractDialogAction$12(AbstractDialogAction action) {
      this._action = action;
   }

   /**
    * Closing the window from its frame controls runs the same close path as the action itself.
    */
   public void windowClosing(WindowEvent event) {
      this._action._close();
   }
}
