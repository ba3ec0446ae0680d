package com.gardaria.jloox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A component drawn with a style.
 */
public abstract class LxElement extends LxComponent
{
    private LxAbstractStyle _style;

    protected LxElement()
    {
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
        Rectangle2D old = getStrokedBounds2D();
        _style = style;
        style._owner = this;
        fireComponentMorphed(old);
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
        if(_style.getCustomStroke() != null)
            return _style.getCustomStroke();
        return new BasicStroke((float)getLineThickness(), BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                               10.0f, getLineDashes(), 0.0f);
    }

    public Rectangle2D getStrokedBounds2D()
    {
        Rectangle2D r = getBounds2D();
        double t = getLineThickness() / 2;
        r.setRect(r.getX() - t, r.getY() - t, r.getWidth() + 2 * t, r.getHeight() + 2 * t);
        return r;
    }

    protected void paintCentered(Graphics2D g)
    {
        Composite composite = g.getComposite();
        if(getTransparency() < 1.0f)
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0f, getTransparency())));
        paintElement(g);
        g.setComposite(composite);
    }

    /** Paints the element itself, with its style, around its centre. */
    protected abstract void paintElement(Graphics2D g);

    public Object clone()
    {
        LxElement e = (LxElement)super.clone();
        e._style = (LxAbstractStyle)_style.clone();
        e._style._owner = e;
        return e;
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        _style.saveAsJLX(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _style.readFromJLX(in, version);
    }
}
