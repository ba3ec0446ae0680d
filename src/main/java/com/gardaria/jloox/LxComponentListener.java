/*
 * Declares the three callbacks that a component's moves, resizes and shape changes are reported
 * to.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the moves, resizes and shape changes of a component.
 */
public interface LxComponentListener extends EventListener
{
    void componentMoved(LxComponentEvent e);

    void componentResized(LxComponentEvent e);

    void componentMorphed(LxComponentEvent e);
}
