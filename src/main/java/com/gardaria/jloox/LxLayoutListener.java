/*
 * Declares one callback per kind of layout change; LxLayoutAdapter gives empty bodies for all
 * three.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the components added to, removed from or restacked in a layout manager.
 */
public interface LxLayoutListener extends EventListener
{
    void componentAdded(LxLayoutEvent e);

    void componentRemoved(LxLayoutEvent e);

    void componentRestacked(LxLayoutEvent e);
}
