/*
 * Declares the single callback that a view's interactive creations are reported to.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the elements a view creates interactively.
 */
public interface LxCreationListener extends EventListener
{
    void elementCreated(LxCreationEvent e);
}
