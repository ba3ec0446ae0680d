/*
 * Gives indexed and whole-array access to the components a container holds.
 */
package com.gardaria.jloox;

/**
 * An object that holds components.
 */
public interface LxContainer
{
    LxComponent getComponent(int index);

    int getComponentCount();

    LxComponent[] getComponents();
}
