/*
 * Creates a text element, either empty or set to the given string.
 */
package com.gardaria.jloox;

/**
 * A text.
 */
public class LxText extends LxAbstractText
{
    public LxText()
    {
    }

    public LxText(String text)
    {
        setText(text);
    }
}
