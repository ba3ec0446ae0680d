/*
 * Sizes a text element to the outline of its text. The outline is laid out in the font, scaled,
 * rotated and centred on 0,0. _resize then sets the bounds to that outline's box around the
 * current centre. Every property setter calls _resize. boundsChanged throws away any size change
 * made from outside, so only the position follows the bounds. Painting fills the outline's box
 * with the fill paint, if any, then fills the glyph outline with the line colour.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A line of text, drawn with the line colour in its font, scaled and rotated about its centre.
 * Its size follows its text.
 */
public abstract class LxAbstractText extends LxNonVectorial
{
    /**
     * One shared context with anti-aliasing and fractional metrics on; the null transform means
     * identity.
     */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private String _text = "Text";
    private Font _font = Lx.getDefaultFont();
    private double _scaleX = 1.0;
    private double _scaleY = 1.0;

    protected LxAbstractText()
    {
        // A new text's bounds fit the default string from the start.
        _resize();
    }

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        // Null is stored as "", so _text is never null in the code below.
        _text = text == null ? "" : text;
        _resize();
    }

    public Font getFont()
    {
        return _font;
    }

    public void setFont(Font font)
    {
        _font = font;
        _resize();
    }

    public double getScaleX()
    {
        return _scaleX;
    }

    public void setScaleX(double scale)
    {
        _scaleX = scale;
        _resize();
    }

    public double getScaleY()
    {
        return _scaleY;
    }

    public void setScaleY(double scale)
    {
        _scaleY = scale;
        _resize();
    }

    public void setRotation(double rotation)
    {
        super.setRotation(rotation);
        _resize();
    }

    /** The outline of the text, around its centre. */
    protected Shape getTrajectoryShape()
    {
        // TextLayout does not accept an empty string, so empty text gets an empty rectangle and
        // bounds of zero size.
        if(_text.length() == 0)
            return new Rectangle2D.Double();
        TextLayout layout = new TextLayout(_text, _font, FRC);
        Rectangle2D b = layout.getBounds();
        AffineTransform t = _transform();
        // Translating by the layout centre, applied before scale and rotation, puts the text's
        // middle at 0,0 so it scales and turns about its centre.
        t.translate(-b.getCenterX(), -b.getCenterY());
        return t.createTransformedShape(layout.getOutline(null));
    }

    private AffineTransform _transform()
    {
        // Rotation then scale in the matrix means points are scaled first and rotated after.
        AffineTransform t = AffineTransform.getRotateInstance(getRotation());
        t.scale(_scaleX, _scaleY);
        return t;
    }

    /** Sizes the bounds to the text, about the same centre. */
    private void _resize()
    {
        Rectangle2D b = getTrajectoryShape().getBounds2D();
        // Read before the bounds change so the morph event covers the old area.
        Rectangle2D old = getStrokedBounds2D();
        double cx = _bounds.getCenterX(), cy = _bounds.getCenterY();
        // Keeps the centre: centre (50, 20) with an outline box 30 wide and 10 high gives bounds
        // 35, 15, 30, 10.
        _bounds.setRect(cx - b.getWidth() / 2, cy - b.getHeight() / 2, b.getWidth(), b.getHeight());
        fireComponentMorphed(old);
    }

    /** A text keeps the size of its text: only its place follows the bounds. */
    protected void boundsChanged(Rectangle2D old)
    {
        double cx = _bounds.getCenterX(), cy = _bounds.getCenterY();
        // The old size is put back around the new centre. Dragging a resize handle therefore
        // shifts the text but leaves its width and height.
        _bounds.setRect(cx - old.getWidth() / 2, cy - old.getHeight() / 2, old.getWidth(), old.getHeight());
    }

    public Rectangle2D getStrokedBounds2D()
    {
        // Text has no stroke, so the plain bounds are used.
        return getBounds2D();
    }

    protected void paintElement(Graphics2D g)
    {
        Paint fill = getPaint();
        Shape outline = getTrajectoryShape();
        if(fill != null)
        {
            g.setPaint(fill);
            // The fill covers the outline's box, which _resize keeps equal in size to the bounds.
            g.fill(outline.getBounds2D());
        }
        g.setPaint(getLineColor() != null ? getLineColor() : java.awt.Color.black);
        g.fill(outline);
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, _text);
        LxSaveUtils.writeFont(out, _font);
        LxSaveUtils.writeDouble(out, _scaleX);
        LxSaveUtils.writeDouble(out, _scaleY);
        LxSaveUtils.writeDouble(out, getRotation());
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _text = LxSaveUtils.readString(in);
        _font = LxSaveUtils.readFont(in);
        _scaleX = LxSaveUtils.readDouble(in);
        _scaleY = LxSaveUtils.readDouble(in);
        // super.setRotation skips this class's override, so _resize runs once, after every value
        // is read.
        super.setRotation(LxSaveUtils.readDouble(in));
        LxSaveUtils.readEndOfPart(in);
        _resize();
    }
}
