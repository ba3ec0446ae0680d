package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

/**
 * An element that shows another component, fitted into its own bounds.
 */
public class LxAbstractReference extends LxElement
{
    /** The component shown. */
    LxComponent _ref;

    public LxAbstractReference(LxComponent ref)
    {
        _ref = ref;
        if(ref != null)
            _bounds.setRect(ref.getBounds2D());
    }

    public LxComponent getReference()
    {
        return _ref;
    }

    protected void paintElement(Graphics2D g)
    {
        if(_ref == null)
            return;
        double w = getWidth(), h = getHeight();
        Lx.paintComponentInBox(g, _ref, new Rectangle2D.Double(-w / 2, -h / 2, w, h));
    }
}
