package com.gardaria.jloox;

/**
 * The constants shared by the jLoox classes; they are declared where they are used.
 */
public interface LxConstants
{
}
