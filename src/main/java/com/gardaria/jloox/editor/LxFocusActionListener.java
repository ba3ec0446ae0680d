/*
 * Routes both action and focus events to one actionPerformed handler: losing focus fires it with
 * command "FOCUS_LOST", while gaining focus does nothing.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

public abstract class LxFocusActionListener implements ActionListener, FocusListener {

    // javadoc inherited
    public void focusGained(FocusEvent event) {
    }

    // javadoc inherited
    public void focusLost(FocusEvent event) {
        this.actionPerformed(new ActionEvent(event.getSource(), event.getID(), "FOCUS_LOST"));
    }

    public abstract void actionPerformed(ActionEvent event);
}
