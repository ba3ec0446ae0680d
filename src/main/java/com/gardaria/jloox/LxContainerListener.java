/*
 * Declares the callbacks for components added to, removed from or restacked within a container.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the components added to, removed from or restacked in a container.
 */
public interface LxContainerListener extends EventListener
{
    void componentAdded(LxContainerEvent e);

    void componentRemoved(LxContainerEvent e);

    void componentRestacked(LxContainerEvent e);
}
