package com.gardaria.jloox;

/**
 * The style of an element.
 */
public class LxStyle extends LxAbstractStyle
{
}
