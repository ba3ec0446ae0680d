/*
 * Draws multi-line text inside the element's box, in the font and line colour. Each newline starts
 * a new line, and writing begins at the top-left corner. Nothing is measured, so text too long for
 * the box runs past the bounds. The setters only store and repaint; the bounds never change here.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

/**
 * Lines of text written inside the element's bounds, from its top-left corner, with the line
 * colour; the fill paint, if any, fills the bounds.
 */
public abstract class LxAbstractTextArea extends LxNonVectorial
{
    private String _text = "";
    private Font _font = Lx.getDefaultFont();

    public String getText()
    {
        return _text;
    }

    public void setText(String text)
    {
        // Null is stored as "" so painting always has a string to split.
        _text = text == null ? "" : text;
        fireVisualChanged();
    }

    public Font getFont()
    {
        return _font;
    }

    public void setFont(Font font)
    {
        _font = font;
        fireVisualChanged();
    }

    protected void paintElement(Graphics2D g)
    {
        double w = getWidth(), h = getHeight();
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(new java.awt.geom.Rectangle2D.Double(-w / 2, -h / 2, w, h));
        }
        // Rotating after the fill leaves the fill box unrotated while the text turns; the matching
        // rotate at the end returns the Graphics to the caller as it came.
        g.rotate(getRotation());
        g.setPaint(getLineColor() != null ? getLineColor() : java.awt.Color.black);
        g.setFont(_font);
        FontMetrics m = g.getFontMetrics();
        // The first baseline sits one ascent below the top edge, so the first line's letters start
        // at the top.
        float y = (float)(-h / 2) + m.getAscent();
        // Returning the delimiters lets each "\n" move down one line, so blank lines count:
        // "a\n\nb" draws b two line heights below a.
        for(StringTokenizer t = new StringTokenizer(_text, "\n", true); t.hasMoreTokens();)
        {
            String line = t.nextToken();
            if(line.equals("\n"))
            {
                y += m.getHeight();
                continue;
            }
            g.drawString(line, (float)(-w / 2), y);
        }
        g.rotate(-getRotation());
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeString(out, _text);
        LxSaveUtils.writeFont(out, _font);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _text = LxSaveUtils.readString(in);
        _font = LxSaveUtils.readFont(in);
        LxSaveUtils.readEndOfPart(in);
    }
}
