/*
 * Gives each element a style and a bevel, and turns every style change into a repaint or a morph
 * event. Setters that can change the stroked bounds (a style swap, the line thickness, the shadow)
 * fire fireComponentMorphed. Purely visual setters fire fireVisualChanged, which also repaints
 * every element of the graph that holds the same style object. Painting applies the transparency,
 * lets the subclass draw through paintElement, then lays the bevel on top. Saving and loading keep
 * styles shared by writing a reference to an earlier sharer, which is resolved after reading.
 */
package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A component drawn with a style. Elements may share one style object. An element with a shadow
 * thickness draws a bevel that wide: light above and left, dark below and right, swapped when
 * inverted.
 */
public abstract class LxElement extends LxComponent
{
    /**
     * Never null once built, since setStyle(null) throws at the _owner assignment. It may be the
     * same object as another element's style, so a change made through one element's setter
     * reaches every sharer.
     */
    private LxAbstractStyle _style;
    /**
     * Read from Lx when the element is created, so later changes to the defaults don't touch
     * existing elements.
     */
    private double _shadowThickness = Lx.getDefaultShadowThickness();
    private boolean _shadowInverted = Lx.getDefaultShadowInversion();

    protected LxElement()
    {
        // The default style is cloned rather than taken as is, so a new element does not start out
        // sharing the default object itself; with no default, a fresh LxStyle is used.
        LxAbstractStyle style = Lx.getDefaultStyle();
        _style = style != null ? (LxAbstractStyle)style.clone() : new LxStyle();
        _style._owner = this;
    }

    public LxAbstractStyle getStyle()
    {
        return _style;
    }

    public void setStyle(LxAbstractStyle style)
    {
        // The old bounds are taken before the swap because the new style's line thickness can
        // change the stroked bounds. The given object itself is adopted, not a copy, which is how
        // styles become shared; _owner then names this element, the last to take it.
        Rectangle2D old = getStrokedBounds2D();
        _style = style;
        style._owner = this;
        fireComponentMorphed(old);
    }

    public double getShadowThickness()
    {
        return _shadowThickness;
    }

    public boolean isShadowInverted()
    {
        return _shadowInverted;
    }

    public void setShadow(double thickness, boolean inverted)
    {
        // The bevel is drawn inside the bounds, so the stroked bounds stay the same and the
        // current ones serve as the old ones.
        _shadowThickness = thickness;
        _shadowInverted = inverted;
        fireComponentMorphed(getStrokedBounds2D());
    }

    /** Repaints this element, and the elements of its graph that share its style. */
    public void fireVisualChanged()
    {
        super.fireVisualChanged();
        LxAbstractGraph graph = getGraph();
        // Styles are compared by identity, so only elements holding this very object are
        // repainted, each over its own stroked bounds. With no graph, only this element repaints.
        for(int i = 0; graph != null && i < graph.getComponentCount(); i++)
        {
            LxComponent c = graph.getComponent(i);
            if(c != this && c instanceof LxElement && ((LxElement)c)._style == _style)
                c._repaint(c.getStrokedBounds2D());
        }
    }

    public Paint getPaint()
    {
        return _style.getPaint();
    }

    public void setPaint(Paint paint)
    {
        _style.setPaint(paint);
        fireVisualChanged();
    }

    public Paint getLineColor()
    {
        return _style.getLineColor();
    }

    public void setLineColor(Paint color)
    {
        _style.setLineColor(color);
        fireVisualChanged();
    }

    public double getLineThickness()
    {
        return _style.getLineThickness();
    }

    public void setLineThickness(double thickness)
    {
        // Captured first because the thickness widens or narrows the stroked bounds.
        Rectangle2D old = getStrokedBounds2D();
        _style.setLineThickness(thickness);
        fireComponentMorphed(old);
    }

    public float[] getLineDashes()
    {
        return _style.getLineDashes();
    }

    public void setLineDashes(float[] dashes)
    {
        _style.setLineDashes(dashes);
        fireVisualChanged();
    }

    public int getLineArrow()
    {
        return _style.getLineArrow();
    }

    public void setLineArrow(int arrow)
    {
        _style.setLineArrow(arrow);
        fireVisualChanged();
    }

    public float getTransparency()
    {
        return _style.getTransparency();
    }

    public void setTransparency(float transparency)
    {
        _style.setTransparency(transparency);
        fireVisualChanged();
    }

    /** The stroke the outline is drawn with: the custom stroke of the style if it has one. */
    public Stroke getLineStroke()
    {
        // A custom stroke replaces the thickness and the dashes entirely. Otherwise butt caps and
        // miter joins (limit 10) are used with dash phase 0, and null dashes give a solid line.
        if(_style.getCustomStroke() != null)
            return _style.getCustomStroke();
        return new BasicStroke((float)getLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                               10.0f, getLineDashes(), 0.0f);
    }

    public Rectangle2D getStrokedBounds2D()
    {
        Rectangle2D r = getBounds2D();
        // Half the thickness is added on every side: bounds (0, 0, 100, 50) with thickness 4
        // become (-2, -2, 104, 54).
        double t = getLineThickness() / 2;
        r.setRect(r.getX() - t, r.getY() - t, r.getWidth() + 2 * t, r.getHeight() + 2 * t);
        return r;
    }

    protected void paintCentered(Graphics2D g)
    {
        // The composite is saved and restored so the alpha does not leak into later drawing.
        // Transparency at or above 1 leaves it unchanged, and a negative one is clamped to 0
        // because AlphaComposite rejects alphas outside 0 to 1.
        Composite composite = g.getComposite();
        if(getTransparency() < 1.0f)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, getTransparency())));
        paintElement(g);
        // The bevel comes after paintElement so it lies on top of the element, under the same
        // alpha.
        if(_shadowThickness > 0)
            _paintBevel(g);
        g.setComposite(composite);
    }

    /** Paints the bevel inside the bounds, and inside the outline of a vectorial element. */
    private void _paintBevel(Graphics2D g)
    {
        Shape clip = g.getClip();
        // The bevel is clipped to the first shape so it stays inside a non-rectangular outline;
        // the caller's clip is restored at the end.
        if(this instanceof LxVectorial)
            g.clip(((LxVectorial)this).getShape()[0]);
        float w = (float)getWidth() / 2, h = (float)getHeight() / 2, t = (float)_shadowThickness;
        GeneralPath light = new GeneralPath(), dark = new GeneralPath();
        // The light band runs along the left and top edges. With w=50, h=20 and t=4 it goes from
        // (-50,20) up to (-50,-20), across to (50,-20), then in to (46,-16), (-46,-16) and down to
        // (-46,16). Negating every point gives the dark band along the right and bottom edges.
        float[] lx = { -w, -w, w, w - t, -w + t, -w + t }, ly = { h, -h, -h, -h + t, -h + t, h - t };
        light.moveTo(lx[0], ly[0]);
        dark.moveTo(-lx[0], -ly[0]);
        for(int i = 1; i < lx.length; i++)
        {
            light.lineTo(lx[i], ly[i]);
            dark.lineTo(-lx[i], -ly[i]);
        }
        light.closePath();
        dark.closePath();
        // Inversion only swaps the two colours; the shapes stay the same.
        g.setPaint(_shadowInverted ? Color.darkGray : Color.white);
        g.fill(light);
        g.setPaint(_shadowInverted ? Color.white : Color.darkGray);
        g.fill(dark);
        g.setClip(clip);
    }

    /** Paints the element itself, with its style, around its centre. */
    protected abstract void paintElement(Graphics2D g);

    public Object clone()
    {
        LxElement e = (LxElement)super.clone();
        // The copy gets its own style, so it stops sharing even when the original shared, and that
        // style's _owner is set to the copy.
        e._style = (LxAbstractStyle)_style.clone();
        e._style._owner = e;
        return e;
    }

    /** Writes the style, the element written before it that shares that style, and the shadow. */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        _style.saveAsJLX(out);
        // The key function gives LxSaveUtils each element's style, so it can find an earlier
        // element holding the same object; that reference is written, and the read side restores
        // the sharing from it.
        LxSaveUtils.writeReference(out, LxSaveUtils.getSharer(this, c -> c instanceof LxElement ? ((LxElement)c)._style : null));
        LxSaveUtils.writeDouble(out, _shadowThickness);
        LxSaveUtils.writeBoolean(out, _shadowInverted);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _style.readFromJLX(in, version);
        // Files older than 3.4.0 end this part after the style, with no sharer, no shadow and no
        // end-of-part marker, so the shadow keeps its defaults.
        if(!LxSaveUtils.isVersionAtLeast(version, "3.4.0"))
            return;
        final String sharer = LxSaveUtils.readReference(in);
        // The lookup is deferred to LxSaveUtils' post-processing, so the reference is resolved in
        // the graph after reading rather than now. setStyle then replaces the style just read with
        // the sharer's very object.
        if(sharer != null)
            LxSaveUtils.addPostProcessing(() -> setStyle(((LxElement)LxSaveUtils.getComponentByReference(getGraph(), sharer)).getStyle()));
        _shadowThickness = LxSaveUtils.readDouble(in);
        _shadowInverted = LxSaveUtils.readBoolean(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
