/*
 * Creates an empty text area; all its behaviour comes from the superclass.
 */
package com.gardaria.jloox;

/**
 * A text area.
 */
public class LxTextArea extends LxAbstractTextArea
{
    public LxTextArea()
    {
    }
}
