/*
 * Callback interface that receives an LxVariableEvent when a dyno's variable changes.
 */
package com.gardaria.jloox;

import java.util.EventListener;

/**
 * Receives the changes of the variable of a dyno.
 */
public interface LxVariableListener extends EventListener
{
    void valueChanged(LxVariableEvent event);
}
