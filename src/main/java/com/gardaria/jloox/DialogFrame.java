/*
 * Wraps JOptionPane.showConfirmDialog so callers can pass the parent as a plain Object; the call
 * blocks until the user answers, and a non-Component parent fails the cast.
 */
package com.gardaria.jloox;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * The message boxes of jLoox.
 */
final class DialogFrame
{
    private DialogFrame()
    {
    }

    /** Shows a modal option pane over <code>parent</code> (a Component, or null) and returns the choice. */
    static int showConfirmDialog(Object parent, Object message, String title, int optionType, int messageType)
    {
        return JOptionPane.showConfirmDialog((Component)parent, message, title, optionType, messageType);
    }
}
