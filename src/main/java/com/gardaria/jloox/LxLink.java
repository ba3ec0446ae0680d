/*
 * Creates a link, either unattached or joining two handles through the superclass.
 */
package com.gardaria.jloox;

/**
 * A link between two handles.
 */
public class LxLink extends LxAbstractLink
{
    public LxLink()
    {
    }

    public LxLink(LxHandle h1, LxHandle h2)
    {
        super(h1, h2);
    }
}
