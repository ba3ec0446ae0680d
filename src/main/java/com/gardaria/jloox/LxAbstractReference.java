/*
 * Paints another component, scaled into this element's box. The link to it is kept by reference:
 * saving writes a reference, and reading resolves it only in a post-processing step, once the rest
 * of the graph has been read.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An element that shows another component, fitted into its own bounds.
 */
public class LxAbstractReference extends LxElement
{
    /** The component shown. */
    LxComponent _ref;

    public LxAbstractReference()
    {
    }

    public LxAbstractReference(LxComponent ref)
    {
        _ref = ref;
        // Without a component the bounds stay as they are, and paintElement draws nothing.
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
        // The box is centred on 0,0 because elements paint in coordinates around their centre.
        Lx.paintComponentInBox(g, _ref, new Rectangle2D.Double(-w / 2, -h / 2, w, h));
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeReference(out, _ref);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        final String ref = LxSaveUtils.readReference(in);
        LxSaveUtils.readEndOfPart(in);
        // Deferred because the referenced component may not have been read yet when this element
        // is.
        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
            public void run() throws IOException {
                _ref = LxSaveUtils.getComponentByReference(getGraph(), ref);
            }
        });
    }
}
