/*
 * Collects the library's global defaults and shared factories behind static methods: it aligns
 * arrays of LxComponent, builds and caches colors, fill paints and images, paints components
 * scaled into a box, places popup menus on screen, and keeps the list of search URLs used to
 * locate resource files. The three caches (colors, JLooxColor fills, texture paints) each reuse
 * one mutable key object that is set before a Hashtable lookup and cloned only when a new entry is
 * stored. Pattern fills go from a FILL_* index to a lazily loaded image in PATTERN_IMAGES, then to
 * a tinted JLooxTexturePaint. The serializable paint classes write only their parameters and
 * rebuild themselves through these same factory methods in readResolve. Image loading takes
 * candidate URLs from createSearchPaths, keeps the first that opens, tries each registered
 * ImageConverter, falls back to the AWT toolkit, and records every result in a weak Image-to-URL
 * map.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.Externalizable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectStreamException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

/**
 * Contains static methods to control some jLoox global parameters.
 */
public final class Lx implements LxConstants {

/**
 * Runs once when the class is initialized; the returned family names are discarded, since only the
 * side effect of the environment enumerating its fonts is wanted, so that cost is paid at class
 * load rather than at a later first font query.
 */
static
{
        // Preload font families
        GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
}

/**
 * Only static members are used; the private constructor prevents instances.
 */
private Lx()
{
}

    /**
     * No alignment.
     */
    public static final int NO_ALIGN = 0;
    /**
     * Align components to the left or top side.
     */
    public static final int TOP_LEFT_ALIGN  = 1;
    /**
     * Align components to the right or bottom side.
     */
    public static final int BOTTOM_RIGHT_ALIGN = 2;
    /**
     * Align components centers.
     */
    public static final int CENTER_ALIGN = 3;
    /**
     * Arrange components one near the other.
     */
    public static final int SIDE_BY_SIDE_ALIGN = 4;

    /**
     * Indices into DASHES: getPredefinedDashes(LINE_DASHED) returns the {2,2} pattern, and
     * LINE_NORMAL selects the null entry.
     */
    public static final int LINE_NORMAL = 0;
    public static final int LINE_DASHED = 1;
    public static final int LINE_DOUBLE_DASHED = 2;
    public static final int LINE_DASH_DOT = 3;
    public static final int LINE_LONG_DASH = 4;
    public static final int LINE_DASH_DOUBLE_DOT = 5;
    public static final int LINE_LINE_TRIPLE_DOT = 6;

    /**
     * Indices into PATTERN_IMAGES and PATTERN_NAMES, and the values returned by getFillPattern;
     * FILL_FORE and FILL_BACK are served as JLooxColor instances rather than textures, while
     * FILL_CUSTOM and FILL_GRADIENT have no predefined image and getFillPatternImage rejects them.
     */
    public static final int FILL_EMPTY = 0;
    public static final int FILL_FORE = 1;
    public static final int FILL_BACK = 2;
    public static final int FILL_DITHER25 = 3;
    public static final int FILL_DITHER50 = 4;
    public static final int FILL_DITHER75 = 5;
    public static final int FILL_HATCH1 = 6;
    public static final int FILL_HATCH2 = 7;
    public static final int FILL_HATCH3 = 8;
    public static final int FILL_HATCH4 = 9;
    public static final int FILL_DB_HATCH = 10;
    public static final int FILL_DB_HATCH1 = 11;
    public static final int FILL_DB_GRID = 12;
    public static final int FILL_GRID = 13;
    public static final int FILL_CUSTOM = 14;
    public static final int FILL_GRADIENT = 15;
    
    
    /**
     * Aligns the specified components relative to each others.
     * @param components The array of the components to be aligned.
     * @param horizontal_align The horizontal alignment mode.
     * @param horizontal_spacing The horizontal spacing between components.
     *                           It is ignored unless horizontal_align
     *                           is not NO_ALIGN.
     * @param vertical_align The vertical alignment mode.
     * @param vertical_spacing The vertical spacing between components.
     *                         It is ignored unless vertical_align
     *                         is not NO_ALIGN.
     * @param sort Specifies if components have to be sorted ascendingly
     *             w.r.t. the horizontal and vertical alignment.
     */
public static void alignComponents(LxComponent[] components,
                                   int horizontal_align,double horizontal_spacing,
                                   int vertical_align,double vertical_spacing,
                                   boolean sort)
{
        // Moves the components in place, horizontal pass first and vertical pass second, so a sort
        // in the vertical pass starts from the order left by the horizontal one; sorting reorders
        // the caller's array itself. Each pass works from the components' current bounds, and in
        // the CENTER, TOP_LEFT and BOTTOM_RIGHT modes spacing is added as i*spacing, so it
        // staggers components rather than separating them. A mode value matching no case leaves
        // that axis untouched.
        final int n = components.length;
        
        // With zero or one component there is nothing to align against; this also guarantees that
        // components[0] exists in every case below.
        if(n <= 1)
                return;
        double x;
        
        switch(horizontal_align)
        {
                case NO_ALIGN:
                        break;
                // Lays components end to end along x after sorting by center x; the first
                // component keeps its place and acts as the anchor. For example, a first component
                // at x=10 with width 20 and spacing 5 puts the second at x=35, and a second width
                // of 30 puts the third at x=70.
                case SIDE_BY_SIDE_ALIGN:
                {
                        if(sort)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double x1 = ((LxComponent)o1).getCenterX();
                                                double x2 = ((LxComponent)o2).getCenterX();
                                                if(x1 == x2)
                                                        return 0;
                                                if(x1 > x2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        // x holds the left edge for the next component and advances by each width
                        // plus the spacing.
                        x = components[0].getX() + components[0].getWidth() + horizontal_spacing;
                        for(int i=1; i < n; i++)
                        {
                                components[i].setX(x);
                                x += components[i].getWidth() + horizontal_spacing;
                        }
                }
                        break;
                // All centers move to their mean; for example, centers at 10 and 30 with spacing 0
                // both become 20, while spacing 4 moves them to 20 and 24.
                case CENTER_ALIGN:
                {
                        double sum_x = 0.0;
                        for(int i=0; i < n; i++)
                                sum_x += components[i].getCenterX();
                        // The mean is taken before any sorting; sorting only reorders the array
                        // and does not change the set of centers.
                        sum_x /= n;
                        
                        // With non-zero spacing the offset i*spacing depends on array order, so
                        // the array is first sorted by center y to make the stagger follow the
                        // components' vertical order; with zero spacing the order has no effect
                        // and the sort is skipped.
                        if(sort && horizontal_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double y1 = ((LxComponent)o1).getCenterY();
                                                double y2 = ((LxComponent)o2).getCenterY();
                                                if(y1 == y2)
                                                        return 0;
                                                if(y1 > y2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        
                        for(int i=0; i < n; i++)
                                components[i].setCenterX(sum_x+i*horizontal_spacing);
                }
                        break;
                // Right edges are matched to the largest right edge found; for example, right
                // edges at 50 and 80 with spacing 0 both end at 80, so a component of width 30
                // gets x=50.
                case BOTTOM_RIGHT_ALIGN:
                {
                        double right_side = components[0].getX()+components[0].getWidth();
                        for(int i=1; i < n; i++)
                        {
                                x = components[i].getX()+components[i].getWidth();
                                if(x > right_side)
                                        right_side = x;
                        }
                        // As in the center case, sorting by center y makes the i*spacing stagger
                        // follow vertical order.
                        if(sort && horizontal_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double y1 = ((LxComponent)o1).getCenterY();
                                                double y2 = ((LxComponent)o2).getCenterY();
                                                if(y1 == y2)
                                                        return 0;
                                                if(y1 > y2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        // Subtracting the width turns the target right edge into the left x that
                        // setX expects.
                        for(int i=0; i < n; i++)
                                components[i].setX(right_side+i*horizontal_spacing-components[i].getWidth());
                }
                        break;
                // Left edges are matched to the smallest x; for example, x values of 15 and 40
                // become 15 and 15, or 15 and 15+spacing.
                case TOP_LEFT_ALIGN:
                {
                        double left_side = components[0].getX();
                        for(int i=1; i < n; i++)
                        {
                                x = components[i].getX();
                                if(x < left_side)
                                        left_side = x;
                        }
                        if(sort && horizontal_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double y1 = ((LxComponent)o1).getCenterY();
                                                double y2 = ((LxComponent)o2).getCenterY();
                                                if(y1 == y2)
                                                        return 0;
                                                if(y1 > y2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        for(int i=0; i < n; i++)
                                components[i].setX(left_side+i*horizontal_spacing);
                }
                        break;
        }
        
        double y;
        switch(vertical_align)
        {
                case NO_ALIGN:
                        break;
                // Stacks components top to bottom after sorting by center y, mirroring the
                // horizontal side-by-side case with heights in place of widths; the first
                // component stays where it is.
                case SIDE_BY_SIDE_ALIGN:
                {
                        if(sort)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double y1 = ((LxComponent)o1).getCenterY();
                                                double y2 = ((LxComponent)o2).getCenterY();
                                                if(y1 == y2)
                                                        return 0;
                                                if(y1 > y2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        y = components[0].getY() + components[0].getHeight() + vertical_spacing;
                        for(int i=1; i < n; i++)
                        {
                                components[i].setY(y);
                                y += components[i].getHeight() + vertical_spacing;
                        }
                }
                        break;
                // Vertical centers move to their mean y; with non-zero spacing the array is sorted
                // by center x first, so the vertical stagger follows left-to-right order.
                case CENTER_ALIGN:
                {
                        double sum_y = 0.0;
                        for(int i=0; i < n; i++)
                                sum_y += components[i].getCenterY();
                        sum_y /= n;
                        if(sort && vertical_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double x1 = ((LxComponent)o1).getCenterX();
                                                double x2 = ((LxComponent)o2).getCenterX();
                                                if(x1 == x2)
                                                        return 0;
                                                if(x1 > x2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        for(int i=0; i < n; i++)
                                components[i].setCenterY(sum_y+i*vertical_spacing);
                }
                        break;
                // Bottom edges are matched to the largest y+height, and subtracting each height
                // converts that edge into the component's y.
                case BOTTOM_RIGHT_ALIGN:
                {
                        double bottom_side = components[0].getY()+components[0].getHeight();
                        for(int i=1; i < n; i++)
                        {
                                y = components[i].getY()+components[i].getHeight();
                                if(y > bottom_side)
                                        bottom_side = y;
                        }
                        if(sort && vertical_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double x1 = ((LxComponent)o1).getCenterX();
                                                double x2 = ((LxComponent)o2).getCenterX();
                                                if(x1 == x2)
                                                        return 0;
                                                if(x1 > x2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        for(int i=0; i < n; i++)
                                components[i].setY(bottom_side+i*vertical_spacing-components[i].getHeight());
                }
                        break;
                // Top edges are matched to the smallest y, with the same optional sort by center x
                // for the stagger.
                case TOP_LEFT_ALIGN:
                {
                        double top_side = components[0].getY();
                        for(int i=1; i < n; i++)
                        {
                                y = components[i].getY();
                                if(y < top_side)
                                        top_side = y;
                        }
                        if(sort && vertical_spacing != 0.0)
                                Arrays.sort(components, new Comparator() 
                                { 
                                        public int compare(Object o1, Object o2)
                                        { 
                                                double x1 = ((LxComponent)o1).getCenterX();
                                                double x2 = ((LxComponent)o2).getCenterX();
                                                if(x1 == x2)
                                                        return 0;
                                                if(x1 > x2)
                                                        return 1;
                                                return -1;
                                        } 
                                });
                        for(int i=0; i < n; i++)
                                components[i].setY(top_side+i*vertical_spacing);
                }
                        break;
        }
}
    
    /**
     * Returns the global action processor.
     * The global action processor allows to change the behavior of all
     * the LxAction or subclasses fired on the module.
     *
     * Returns null if no global action processor has been installed.
     */
public static ActionProcessor getActionProcessor()
{
        return _action_processor;
}

/**
 * Returns a cached opaque color with the given components.
 */
static Color _getColor(int red, int green, int blue)
{
        // Alpha 255 makes the color opaque and shares the cache entries of the four-argument form,
        // so _getColor(1,2,3) and _getColor(1,2,3,255) return the same instance.
        return _getColor(red,green,blue,255);
}

/**
 * Returns a cached color with the given components.
 */
static Color _getColor(int red, int green, int blue, int alpha)
{
        // The shared _color_key packs the four components into one int, so a lookup allocates
        // nothing; a component outside 0..255 makes the Color constructor below throw before
        // anything is stored.
        _color_key.set(red,green,blue,alpha);

        // Try to get cached object
        Color color = (Color)_color_hash.get(_color_key);
        if(color != null)
                return color;

        // No such object, then create new one
        color = new Color(red,green,blue,alpha);
        // The key is cloned on insert because _color_key is overwritten by the next call, and
        // storing the shared object would change the table's key under it. Nothing in this class
        // removes entries, so each distinct color stays cached.
        _color_hash.put(_color_key.clone(),color);
        return color;
}

/**
 * Returns boolean value specifying if by default the active double click action is
 * active.
 */
public static boolean getDefaultDoubleClickActionActive()
{
        return _double_click;
}

public static int getDefaultLineArrow()
{
        return _line_arrow;
}

public static double getDefaultShadowThickness()
{
	return _shadow_thickness;
}

public static boolean getDefaultShadowInversion()
{
	return _is_inverted;
}

public static LxAbstractStyle getDefaultStyle()
{
	return _style;
}

/**
 * Returns the pattern that fills the paint argument.
 */
public static int getFillPattern(Paint fill)
{
        // A null paint reads as no fill.
        if(fill == null)
                return FILL_EMPTY;
        
        if(fill instanceof Color)
        {
                // A JLooxColor carries the pattern it was made for (FILL_FORE or FILL_BACK through
                // getFillPatternPaint); any other Color counts as a solid background fill.
                if(fill instanceof JLooxColor)
                        /* needed for the dithered colors fill type */
                        return ((JLooxColor)fill)._fill_pattern;
                return FILL_BACK;
        }
        else if(fill instanceof GradientPaint || fill instanceof JLooxRadialGradientPaint)
                return FILL_GRADIENT;
        else if(fill instanceof TexturePaint)
        {
                // Texture paints made by getFillPatternPaint remember the FILL_* index matched in
                // their constructor, or FILL_CUSTOM; any other texture paint is reported as
                // FILL_EMPTY.
                if(fill instanceof JLooxTexturePaint)
                {
                        /* needed for the texture fill types */
                        return ((JLooxTexturePaint)fill)._fill_pattern;
                }
                return FILL_EMPTY;
        }
        return FILL_EMPTY;
}

/**
 * Returns the color used as foreground when creating a fill.
 * If a paint is not customizable returns null.
 */
public static Color getFillForegroundColor(Paint fill)
{
        // For gradients the end color serves as foreground and the start color as background. A
        // plain Color is both foreground and background, and any other paint, including a
        // GradientPaint not created here, gives null.
        if(fill == null)
                return null;
        
        if(fill instanceof JLooxTexturePaint)
                return ((JLooxTexturePaint)fill)._fg;
        else if(fill instanceof JLooxGradientPaint)
                return ((JLooxGradientPaint)fill).getColor2();
        else if(fill instanceof JLooxRadialGradientPaint)
                return ((JLooxRadialGradientPaint)fill)._info._line_color;
        else if(fill instanceof Color)
                return (Color)fill;
        return null;
}

/**
 * Returns the color used as background when creating a fill.
 * If a paint is not customizable returns null.
 */
public static Color getFillBackgroundColor(Paint fill)
{
        // Mirror of getFillForegroundColor: the texture background, the gradient start color
        // (color1, or the radial fill color), or the color itself.
        if(fill == null)
                return null;
        
        if(fill instanceof JLooxTexturePaint)
                return ((JLooxTexturePaint)fill)._bg;
        else if(fill instanceof JLooxGradientPaint)
                return ((JLooxGradientPaint)fill).getColor1();
        else if(fill instanceof JLooxRadialGradientPaint)
                return ((JLooxRadialGradientPaint)fill)._info._fill_color;
        else if(fill instanceof Color)
                return (Color)fill;
        return null;
}

/**
 * Returns the image relevant to the pattern <code>fill_pattern</code>.
 */
public static Image getFillPatternImage(int fill_pattern)
{
        // Gradient and custom fills are rejected before the range check because their indices lie
        // inside the table but have no image file.
        if(fill_pattern == FILL_GRADIENT)
                throw new IllegalArgumentException("gradient fills have no images");
        else if(fill_pattern == FILL_CUSTOM)
                throw new IllegalArgumentException("custom fills have no single image");
        
        // Verifies parameter
        if((fill_pattern < 0)||(fill_pattern >= Lx.PATTERN_IMAGES.length))
                throw new ArrayIndexOutOfBoundsException("No such pattern: "+fill_pattern);

        // Images are loaded on first request and kept in PATTERN_IMAGES for the life of the class;
        // FILL_EMPTY has a null name, so its slot stays null and null is returned.
        if(Lx.PATTERN_IMAGES[fill_pattern] == null)
        {
                try
                {
                        String file_name = Lx.PATTERN_NAMES[fill_pattern];
                        if(file_name != null)
                                Lx.PATTERN_IMAGES[fill_pattern] = Resources.getImage("com/gardaria/jloox/images/"+file_name);
                }
                catch(Exception e)
                {
                        // A failed load leaves the slot null, so a later call tries again.
                        return null;
                }
        }
        return Lx.PATTERN_IMAGES[fill_pattern];
}

/**
 * Returns the paint relevant to the pattern <code>fill_pattern</code>. 
 */
public static Paint getFillPatternPaint(int fill_pattern, Color fg, Color bg)
{
        // FILL_FORE yields a solid JLooxColor of fg and FILL_BACK a solid JLooxColor of bg; the
        // unused color of the pair is kept in its _other_color.
        if(fill_pattern == Lx.FILL_FORE)
        {
                // Foreground color filling
                return JLooxColor.getColor(fg,Lx.FILL_FORE,bg);
        }
        else if(fill_pattern == Lx.FILL_BACK)
        {
		// Real color filling
                return JLooxColor.getColor(bg,Lx.FILL_BACK,fg);
        }
        else
        {
                // Other indices go through the image table: FILL_EMPTY produces a null image and
                // therefore a null paint, and FILL_CUSTOM or FILL_GRADIENT make
                // getFillPatternImage throw.
                return Lx.getFillPatternPaint(Lx.getFillPatternImage(fill_pattern),fg,bg);
        }
}

/**
 * Creates a texture paint by means of the image <code>image</code>, by using
 * the colors <code>fg</code> and <code>bg</code> as foreground and background, respectively.
 */
public static Paint getFillPatternPaint(Image image, Color fg, Color bg)
{
        // A null image gives a null paint before the shared cache key is touched.
        if(image == null)
                return null;

        // The lookup key holds the image by identity and the colors by equality, so the same
        // pattern image with equal colors returns the cached paint instance.
        _paint_key.set(image,fg,bg);

        Paint paint = (Paint)_paint_hash.get(_paint_key);
        if(paint != null)
                return paint;

        /* BEGIN hack for manage the color fills */
        Image this_image = image;
        
        // The solid black and white pattern images are recognized by identity with the loaded
        // table entries and answered with a JLooxColor instead of a texture; this match only
        // happens once those slots have been loaded, and these results are not put in the paint
        // cache.
        if(image == Lx.PATTERN_IMAGES[Lx.FILL_FORE])
                return JLooxColor.getColor(fg,Lx.FILL_FORE,bg);
        else if(image == Lx.PATTERN_IMAGES[Lx.FILL_BACK])
                return JLooxColor.getColor(bg,Lx.FILL_BACK,fg);
        
        // The filter scales each channel of a pattern pixel by the matching fg channel, so black
        // pattern pixels stay black and white ones take roughly the fg color;
        // canFilterIndexColorModel lets it recolor a palette instead of every pixel.
        FilteredImageSource fis = new FilteredImageSource(image.getSource(),new RGBImageFilter()
                                                                            {
                                                                                    {
                                                                                            canFilterIndexColorModel = true;
                                                                                    }

                                                                                    // Tints every pixel with the foreground color
                                                                                    public int filterRGB(int x, int y, int rgb)
                                                                                    {
                                                                                            int a = (rgb >> 24) & 0xFF;
                                                                                            int r = (rgb >> 16) & 0xFF;
                                                                                            int g = (rgb >> 8) & 0xFF;
                                                                                            int b = (rgb >> 0) & 0xFF;

                                                                                            // Each product is shifted right by 8, which divides
                                                                                            // by 256 rather than 255; for example, a white
                                                                                            // opaque pixel tinted with opaque pure red gives
                                                                                            // 255*255>>8 = 254 for alpha and red, and 0 for
                                                                                            // green and blue.
                                                                                            return ((a*fg.getAlpha())>>8 << 24)
                                                                                                   | ((r*fg.getRed())>>8 << 16)
                                                                                                   | ((g*fg.getGreen())>>8 << 8)
                                                                                                   | ((b*fg.getBlue())>>8 << 0);
                                                                                    }
                                                                            });
        
        // Going through ImageIcon waits for the filtered image to be produced, so its width and
        // height can be read right after.
        Image img = new ImageIcon(Toolkit.getDefaultToolkit().createImage(fis)).getImage();
        
        int image_w = img.getWidth(null);
        int image_h = img.getHeight(null);
        
        // A size of -1 means the image could not be measured; then null is returned and nothing is
        // cached.
        if(image_w != -1 && image_h != -1)
        {
                /* END hack for manage the color fills */
                BufferedImage buffered_image = GraphicsEnvironment.getLocalGraphicsEnvironment().
                                               getDefaultScreenDevice().getDefaultConfiguration().createCompatibleImage(image_w,image_h,Transparency.BITMASK);
                
                // The bitmask-transparent buffer is filled with bg first when one is given and the
                // tinted pattern is drawn over it; with a null bg the pattern's transparent pixels
                // stay transparent.
                Graphics2D g = buffered_image.createGraphics();
                
                if(bg != null)
                {
                        g.setColor(bg);
                        g.fillRect(0,0,image_w,image_h);
                }
                g.drawImage(img,0,0,null);

                // The anchor rectangle matches the image's pixel size, so the texture repeats
                // every image_w by image_h user units. The untinted caller image is stored so that
                // equality, pattern matching and URL lookup all work on the caller's image.
                paint = new JLooxTexturePaint(buffered_image,new Rectangle(0,0,image_w,image_h),this_image,fg,bg);
                // Cloned for the same reason as in _getColor; set gave the shared key a fresh
                // WeakReference, so the stored clone keeps its own reference.
                _paint_hash.put(_paint_key.clone(),paint);
                return paint;
        }
        return null;
}

 /**
  * Rebuilds a linear gradient from stored parameters; when the info is marked transparent, the
  * start color uses the fill color's RGB with alpha 0.
  */
 static Paint _getGradientPaint(GradientInfo _info)
 {
                Color cline;
                if(_info._transparent)
                        cline = new Color(_info._fill_color.getRed(),_info._fill_color.getGreen(),_info._fill_color.getBlue(),0);
                else
                        cline = _info._fill_color;
                Paint ret = Lx.getGradientPaint(_info._start_x, _info._start_y,cline, _info._end_x, _info._end_y, _info._line_color, _info._cyclic);
                
                // The new paint's info was built from the zero-alpha color; putting the full fill
                // color back keeps the transparent flag (set because that alpha was 0) together
                // with the real color, so writing and reading the paint again gives the same
                // result.
                if(_info._transparent)
                        ((Lx.JLooxGradientPaint)ret)._info._fill_color = _info._fill_color;
                return ret;
}

 /**
  * Radial counterpart of _getGradientPaint; the resulting paint's info keeps the zero-alpha start
  * color as built.
  */
 static Paint _getRadialGradientPaint(GradientInfo _info)
 {
                Color cline;
                if(_info._transparent)
                        cline = new Color(_info._fill_color.getRed(),_info._fill_color.getGreen(),_info._fill_color.getBlue(),0);
                else
                        cline = _info._fill_color;
                Paint ret = Lx.getRadialGradientPaint(_info._start_x, _info._start_y,cline, _info._end_x, _info._end_y, _info._line_color);
                
                if(_info._transparent)
                {
                }
                return ret;
 }

/**
 * Returns a linear gradient paint built starting from the parameters.
 */
 public static Paint getGradientPaint(float x1, float y1, Color c1, float x2, float y2, Color c2, boolean cyclic)
 {
         // Each call creates a new instance; gradient paints are not cached.
         return new JLooxGradientPaint(x1, y1, c1, x2, y2, c2, cyclic);
 }

/**
 * Returns a radial gradient paint centered in (x1,y1) whose radius is the
 * vector (x2,y2).
 */
 public static Paint getRadialGradientPaint(float x1, float y1, Color c1, float x2, float y2, Color c2)
 {
         // The radius is a vector, not a point: its length sets where the end color is reached,
         // and a zero-length vector makes the constructor throw.
         return new JLooxRadialGradientPaint(x1, y1, c1, x2, y2, c2);
 }

/**
 * Equivalent to getImage(<code>image_file_name</code>,true).
 */
public static Image getImage(String image_file_name)
{
        return getImage(image_file_name,true);
}

/**
 * Returns null if an error occurred.
 */
public static Image getImage(String image_file_name, boolean is_cache_used)
{
        try
        {
                // The name becomes the path of a file URL; any exception while building it ends in
                // null.
                URL image_url = new URL("file",null,image_file_name);
                return getImage(image_url,is_cache_used);
        }
        catch(Exception e)
        {
        }
        return null;
}

/**
 * Loads and returns an image previously resolved.
 */
public static Image getImage(URL image_url)
{
        return getImage(image_url,true);
}

/**
 * Loads and returns an image previously resolved.
 * If the image can't be loaded and resolved the method returns null.
 */
public static Image getImage(URL image_url, boolean is_cache_used)
{
        // Look if image hasn't already be loaded
        if(is_cache_used && _images.containsValue(image_url))
        {
                 // The map goes from Image to URL, so finding the image for a URL means scanning
                 // the keys; the containsValue test skips the scan when the URL is absent, and
                 // images already collected are no longer found.
                 Iterator keys = _images.keySet().iterator();
                 Image key;
                 while(keys.hasNext())
                 {
                         key = (Image)keys.next();
                         if(image_url.equals((URL)_images.get(key)))
                                 return key;
                 }
        }
        
        try
        {
                Image image = null;
                // Candidate locations are probed in order and the first whose stream opens is
                // used. If none opens, round stays 0 and the first candidate is still passed on,
                // so the result then rests on the converters or the toolkit.
                URL[] paths = createSearchPaths(image_url);
                int round = 0;
                // The loop stops at the first null slot, since createSearchPaths may leave unused
                // slots at the end of its array.
                for(int i=0; i < paths.length && paths[i] != null; i++)
                {
                        try
                        {
                                paths[i].openStream().close();
                                round = i;
                                break;
                        }
                        catch(Exception e)
                        {
                                continue;
                        }
                }
                
                // Search for conversion
                for(int j=0; j < _imageConverters.size(); j++)
                {
                        // Every converter is asked in order; when several accept, the last
                        // accepting converter's result is kept, even a null one.
                        ImageConverter _c = (ImageConverter)_imageConverters.get(j);
                        if(_c != null && _c.accept(paths[round]))
                                image = _c.read(paths[round]);
                }
                if(image == null)
                {
                        // With caching, Toolkit.getImage may hand back an image the toolkit
                        // already holds for that URL, while createImage always loads anew; both
                        // return before the pixels are loaded, and the short sleep gives loading a
                        // head start.
                        if(is_cache_used)
                        {
                                image = java.awt.Toolkit.getDefaultToolkit().getImage(paths[round]);
                                Thread.currentThread().sleep(10);
                        }
                        else
                        {
                                image = java.awt.Toolkit.getDefaultToolkit().createImage(paths[round]);
                                Thread.currentThread().sleep(10);
                        }
                }
                // Every loaded image is recorded with the URL it came from, whether or not caching
                // was requested; getURLFromImage and texture-paint serialization depend on this
                // entry.
                _images.put(image,paths[round]);
                return image;
        }
        catch(Exception e) 
        {
                // Any failure, including an interrupted sleep, yields null.
                return null;
        }
}

/**
 * Returns a predefined dash. The dash are given as an array
 * of values.
 * @param dash A value between 0 and a default value.
 * @return The predefined dash specified by dash.
 */
public static float[] getPredefinedDashes(final int dash)
{
        // Index 0 gives null (a solid line); other entries are cloned so callers cannot change the
        // shared table, and an index outside the table throws ArrayIndexOutOfBoundsException.
        float[] ret = DASHES[dash];
        if(ret != null)
                ret = (float[])ret.clone();
        return ret;
}

/**
 * Return the index of dash array already present in
 * predefined dash, return -1 if no match is found.
 */
public static int getPredefinedDashesIndex(float[] findDash)
{
    // Null means a solid line and maps to 0, the LINE_NORMAL slot, and the search starts at 1 to
    // skip that null entry. For example {12,4} matches index 4, {12,4,4,4} matches index 3, and an
    // unlisted pattern returns -1.
    if (findDash == null) return 0;
    for(int i = 1; i < DASHES.length; i++)
    {
        float[] dash = DASHES[i];
        int size = dash.length;
        if (size != findDash.length) continue;
        int j = 0;
        for(; j < size; j++)
        {
            if (dash[j] != findDash[j]) break;
        }
        if (j == size) return i;
    }
    return -1;
}

/**
 * Returns the URL relative to <code>image</code> image if present or null
 * if absent.
 */
public static URL getURLFromImage(Image image)
{
        // Only images loaded by getImage have an entry; other images, and images already
        // collected, give null.
        return (URL)_images.get(image);
}

/**
 * Paints a component so that it fits into the <code>rect</code> rectangle.
 */
public static void paintComponentInBox(Graphics2D g, LxComponent component, Rectangle2D rect)
{
        // References are unwrapped recursively and their target is painted in the box instead.
        if(component instanceof LxAbstractReference)
        {
                LxAbstractReference reference = (LxAbstractReference)component;
                paintComponentInBox(g,reference._ref,rect);
                return;
        }

        // The clip is saved and put back at the end, since painting may change it.
        Shape clip = g.getClip();
        
        RectangularShape bounds = component.getBounds2D();
        
        AffineTransform t = new AffineTransform();
        
        // The line thickness is added to the size so that a stroke straddling the outline still
        // fits; a thickness of 0 or less counts as 1.
        double line_thickness = 1.0;
        if(component instanceof LxElement)
                line_thickness = ((LxElement)component).getLineThickness();
        if(line_thickness <= 0.0)
                line_thickness = 1.0;
        
        double w = bounds.getWidth()+line_thickness;
        double h = bounds.getHeight()+line_thickness;
        
        double sy = rect.getHeight()/h;
        double sx = rect.getWidth()/w;
        
        // Scaling is uniform, with the smaller factor used for both axes, and the free space on
        // the other axis is split evenly. For example, a 100x50 box and a 40x40 component with
        // thickness 0 give w=h=41, sy≈1.22 and sx≈2.44, so both become 1.22 and
        // tx=0.5*(100-41*1.22)≈25.
        double tx = 0.0;
        double ty = 0.0;
        if(sy < sx)
        {
                sx = sy;
                tx = 0.5*(rect.getWidth()-w*sx);
        }
        else
        {
                sy = sx;
                ty = 0.5*(rect.getHeight()-h*sy);
        }
        // An element is painted around its own center, so it is translated to the box center and
        // tx/ty are not needed; since sx equals sy by now, the order of the scale arguments makes
        // no difference.
        if(component instanceof LxElement)
        {
                t.translate(rect.getX()+0.5*rect.getWidth(),rect.getY()+0.5*rect.getHeight());
                t.scale(sy,sx);
                ((LxElement)component)._paint(g,t,null,1.0,true);
        }
        else
        {
                // A container is placed at the box corner plus the centering offset, and its
                // children are painted relative to that origin.
                t.translate(rect.getX()+tx,rect.getY()+ty);
                t.scale(sy,sx);
                paintContainerWithTransfrom(g,(LxContainer)component,t);
        }
        g.setClip(clip);
}

/**
 * Walks a container's children depth first, giving each child its own copy of the transform so
 * translations do not pile up across siblings. Elements are translated to their center and painted
 * there, references paint their target in their place, and any child that is not an element is
 * treated as a nested container translated by its x and y.
 */
private static void paintContainerWithTransfrom(Graphics2D g, LxContainer container, AffineTransform t)
{
        int component_count = container.getComponentCount();
        for(int i = 0; i < component_count; i++)
        {
                LxComponent component = container.getComponent(i);
                AffineTransform new_t = new AffineTransform(t); 
                if(component instanceof LxElement)
                {
                        // A reference whose target is null falls to the else branch and is painted
                        // as an ordinary element.
                        if(component instanceof LxAbstractReference &&
                           ((LxAbstractReference)component)._ref != null)
                        {
                                LxAbstractReference link = (LxAbstractReference)component;
                                if(link._ref instanceof LxContainer)
                                {
                                        new_t.translate(component.getX(),component.getY());
                                        paintContainerWithTransfrom(g,(LxContainer)((LxAbstractReference)component)._ref,new_t);
                                }
                                else
                                {
                                        new_t.translate(component.getCenterX(),component.getCenterY());
                                        link._ref._paint(g,new_t,null,1.0,true);
                                }
                        }
                        else
                        {
                                new_t.translate(component.getCenterX(),component.getCenterY());
                                ((LxElement)component)._paint(g,new_t,null,1.0,true);
                        }
                }
                else
                {
                        new_t.translate(component.getX(),component.getY());
                        paintContainerWithTransfrom(g,(LxContainer)component,new_t);
                }
        }
}

/**
 * Installs a global action processor and returns the last action
 * processor installed, if any. If no action processor has been
 * installed yet, the last action processor is null.
 * @param action_processor The global action processor.
 * @return The previously installed action processor.
 */
public static ActionProcessor setActionProcessor(ActionProcessor action_processor)
{
        ActionProcessor previous = _action_processor;
        _action_processor = action_processor;
        return previous;
}

/**
 * If set true all the double click actions are available. Otherwise they
 * are not. By default the method is activated.
 */
public static void setDefaultDoubleClickActionActive(boolean active)
{
        _double_click = active;
}

public static void setDefaultLineArrow(int line_arrow)
{
        Arrow._verifyLineArrow(line_arrow);
        _line_arrow = line_arrow;
}

public static void setDefaultShadowInversion(boolean enable)
{
        _is_inverted = enable;
}

public static void setDefaultShadowThickness(double thickness)
{
    _shadow_thickness = thickness;
}

/**
 * Sets the default style.
 */
public static void setDefaultStyle(LxAbstractStyle style)
{
	_style = style;
}

/**
 * Shows the popup menu at the position of the mouse event <code>e</code>,
 * keeping it inside the screen.
 */
public static void showPopupMenu(JPopupMenu popup_menu, MouseEvent e)
{
        // A popup that has never been shown has zero size; showing and hiding it once forces
        // layout so its real size can be measured.
        int menu_width = popup_menu.getWidth();
        int menu_height = popup_menu.getHeight();
        
        // If popup menu has never been showed
        popup_menu.setInvoker(e.getComponent());
        if(menu_width == 0 || menu_height == 0)
        {
                popup_menu.show(e.getComponent(),e.getX(),e.getY());
                popup_menu.setVisible(false);
                menu_width = popup_menu.getWidth();
                menu_height = popup_menu.getHeight();
        }
        
        // The event position is converted to screen coordinates, and the menu is pushed left or up
        // so it ends at the screen's right or bottom edge; for example, on a 1280-wide screen a
        // 150-wide menu at x=1200 moves to x=1130.
        Point point = e.getComponent().getLocationOnScreen();
        Toolkit tk = popup_menu.getToolkit();
        Dimension screen_dim = tk.getScreenSize();
        int popup_menu_x = (int)point.getX()+e.getX();
        int popup_menu_y = (int)point.getY()+e.getY();
        
        if(popup_menu_x+menu_width > (int)screen_dim.getWidth())
                popup_menu_x = (int)screen_dim.getWidth() - menu_width;
        if(popup_menu_y+menu_height > (int)screen_dim.getHeight())
                popup_menu_y = (int)screen_dim.getHeight() - menu_height;
        
        // The click position is kept in the invoker's coordinates, not screen ones, and is
        // returned later by getLastPopupClickPosition.
        _lastPopupX = e.getX();
        _lastPopupY = e.getY();
        popup_menu.setLocation(popup_menu_x,popup_menu_y);
        popup_menu.setVisible(true);
}

/**
 * Adds a url to the urls used to find the resource files.
 */
public static void addSearchURL(String str_url)
{
        // The string is tried first as a full URL, then as a path with "file:" prepended; if
        // neither parses, nothing is added.
        URL url = null;
        try   { url = new URL(str_url);                }
        catch (Exception e1)   { url = null; }
        if(url == null)
        try    
        { 
                url = new URL("file:" + str_url);
        }
        catch    (Exception e2) { }
        
        if(url != null)
                addSearchURL(url);
}

/**
 * Adds a url to the urls used to find the resource files.
 */
public static void addSearchURL(URL url)
{
    // Duplicates are ignored using URL.equals, and insertion order is the order createSearchPaths
    // uses.
    int found_index = _search_urls.indexOf(url);
    if(found_index == -1)
        _search_urls.add(url);
}

/**
 * Removes a url from the urls used to find the resource files.
 */
public static void removeSearchURL(URL url)
{
    // Removes one matching entry; an absent URL is ignored.
    int found_index = _search_urls.indexOf(url);
    if(found_index != -1)
        _search_urls.remove(found_index);
}

/**
 * Removes a url from the urls used to find the resource files.
 */
public static void removeSearchURL(String str_url)
{
    // Uses the same two-step parsing as addSearchURL(String) and removes at most one match.
    URL url = null;
    try  {
        url = new URL(str_url);
    }
    catch   (Exception e1)   {
        url = null; }
    if   (url == null)
        try   { 
                url = new URL("file:" + str_url);
        }
        catch  (Exception e2)  { }
    
    if   (url != null) 
    {
        int found_index = _search_urls.indexOf(url);
        if  (found_index != -1) {
            _search_urls.remove(found_index);
        }
    }
}

/**
 * Registers a search path factory.
 */
public static void registerSearchURLFactory(LxSearchPathFactory factory)
{
        // Only one factory is kept; registering replaces the previous one and makes
        // createSearchPaths use the factory's answers instead of its built-in candidates.
        searchPathFactory = factory;
}

/**
 * Unregisters a search path factory.
 */
public static void unregisterSearchURLFactory()
{
        searchPathFactory = null;
}

/*
 * Creates a number of url paths for reading a file.
 * @param url_source The url_path of the file to be read.
 * @return The paths where the file could be found.
 */
public static URL[] createSearchPaths(URL url_source)
{
    URL result[];
    // With no search URLs the source is the only candidate, even when a factory is registered.
    if(_search_urls.size() == 0)
    {
                result = new URL[1];
                result[0] = url_source;
                return result;
    }

        // Only the final name component of the source is reused under each search directory.
        File url_file = new File(url_source.getFile());
        String url_file_name = url_file.getName();
        url_file.getParent();

    // Room for the source plus three candidates per search URL; slots left unfilled stay null,
    // which is where getImage stops reading.
    result = new URL[3*_search_urls.size()+1];
    
    int current_result_size = 0;
    
    // The factory is called with (source, source) for the first slot and with (search URL, source)
    // for each search URL; a null answer is not counted, so the next answer overwrites that slot.
    if(searchPathFactory != null)
    {
                result[current_result_size] = searchPathFactory.createSearchPath(url_source,url_source);
                if(result[current_result_size] != null)
                        current_result_size++;
    }
    else
    {
                // Inserts first url as default
                result[current_result_size++] = url_source;
    }
    
    for(int i = 0; i < _search_urls.size(); i++)
    {
                URL browsing = (URL)_search_urls.get(i);

                if(searchPathFactory != null)
                {
                        result[current_result_size] = searchPathFactory.createSearchPath(browsing,url_source);
                        if(result[current_result_size] != null)
                                current_result_size++;
                }
                else
                {
                        // Solve case for url that point to resources files 
                        File f = new File(browsing.getFile());
                        // For example, a search URL whose file is lib/model.jlx gives dir lib,
                        // while lib/res gives dir lib/res. For a source named pic.gif the
                        // candidates are then dir/pic.gif, dir/images/pic.gif and the source's own
                        // path on the search URL's protocol, host and port.
                        String lw = f.getName().toLowerCase();
                        String dir;
                        // When the search URL names a resource file with one of these extensions,
                        // its parent directory is used as dir. Otherwise dir is the whole path of
                        // the search URL.
                        if(lw.endsWith(".g") || 
                                                        lw.endsWith(".jlx") || 
                                                        lw.endsWith(".jlz") || 
                                                        lw.endsWith(".ser") || 
                                                        lw.endsWith(".class"))
                        {
                                dir = new File(browsing.getFile()).getParent();
                        }
                        else
                        {
                                dir = new File(browsing.getFile()).getPath();
                        }
                        // A resource file with no parent falls back to the current directory ".";
                        // otherwise, for http, jar and ftp, backslashes produced by a backslash
                        // file separator are turned into slashes.
                        if(dir == null)
                                dir = ".";
            else if("http".equals(browsing.getProtocol()) ||
                                          "jar".equals(browsing.getProtocol()) ||
                       "ftp".equals(browsing.getProtocol()))
                                dir = dir.replace('\\','/');

                        try
                        {
                                if(dir.startsWith("http:/"))
                                         dir = "http://"+new String(dir.getBytes(),6,dir.length()-6);
                        }
                        catch(Exception e)
                        {
                        }

                        // Each candidate is counted only if its URL could be built, so a malformed
                        // one is skipped without leaving a gap.
                        try
                        {
                                // dir/<name>
                                result[current_result_size] = new URL(browsing.getProtocol(),browsing.getHost(),
                                                                                                                                                browsing.getPort(),dir+"/"+url_file_name);
                                current_result_size += 1;
                        }
                        catch(Exception e)
                        {
                        }
                        
                        try
                        {
                                // dir/images/<name>
                                result[current_result_size] = new URL(browsing.getProtocol(),browsing.getHost(),
                                                                browsing.getPort(),dir+"/images/"+url_file_name);
                                current_result_size += 1;
                        }
                        catch(Exception e)
                        {
                        }
                        
                        try
                        {
                                // original file path on the search host
                                result[current_result_size] = new URL(browsing.getProtocol(),browsing.getHost(),
                                                browsing.getPort(),url_source.getFile());
                                current_result_size += 1;
                        }
                        catch(Exception e)
                        {
                        }
                }
    }
    return result;
}

/**
 * Returns the actual style listener activated value. 
 *
 * @return Boolean value with the listener style activated value.
 * @see #setStyleListenerActivated
 */
public static boolean isStyleListenerActivated() {
        return _styleListenerActivated;
    }

/**
 * Sets the actual style listener activated to the parameter value.
 *
 * @param _new_activated Boolean value with the listener style activated value.
 * @see #isStyleListenerActivated
 */
public static void setStyleListenerActivated(boolean _new_activated) {
        _styleListenerActivated = _new_activated;
    }

static Point getLastPopupClickPosition()
{
        // A fresh Point is returned on each call, so callers may change it freely.
        return new Point(_lastPopupX,_lastPopupY);
}

/**
 * Set XOR mode for graphics.
 */
public static void setXORMode(Graphics gr, Color c1)
{
        // The drawing color is white for a dark c1 and black otherwise. Three components each
        // below 150 already sum below 450, so the test comes down to a sum below 450; for example
        // (200,200,40) sums to 440 and gets white, while (200,200,60) gets black.
        Color c2;
        int iRed = c1.getRed();
        int iGrn = c1.getGreen();
        int iBlu = c1.getBlue();
        if ((iRed < 150 && iGrn < 150 && iBlu < 150) || (iRed+iGrn+iBlu < 450))
            c2 = Color.white;
        else
            c2 = Color.black;
        
        gr.setColor(c2);
        // In XOR mode, pixels of the current color and of c1 swap, so drawing the same shape twice
        // restores what was there before.
        gr.setXORMode(c1);
}

/**
 * Returns a boolean if the XOR color is used to paint the selection
 * box around an element, false otherwise.
 */
public static boolean getUseXORForSelection()
{
        return _useXORForSelection;
}

/**
 * Sets to <code>use</code> the value of the use XOR for
 * the selection.
 */
public static void setUseXORForSelection(boolean use)
{
        _useXORForSelection = use;
}

/**
 * Adds an image converter to the image conversion list.
 */
public static void addImageConverter(ImageConverter c)
{
        // Null converters are ignored; converters are consulted in the order they were added.
        if(c != null)
                _imageConverters.add(c);
}

/**
 * Sets the default string encoding.
 *
 * @see #getDefaultEncoding
 */
public static void setDefaultEncoding(String name)
{
        Lx._encoding = name;
}

/**
 * Returns the default string encoding.
 *
 * @see #setDefaultEncoding
 */
public static String getDefaultEncoding()
{
        return Lx._encoding;
}

/**
 * Sets to <code>value</code> the value of <code>name</code> resource.
 */
public static void setResource(String name, String value)
{
        Resources.set(name,value);
}

/**
 * Creates an image from the specified array of elements. In order to specify
 * the width and the height of the image, you have to put them to -1 if
 * you don't care about this.
 * @param elements The array of the elements.
 * @param width The width of the image.
 * @param height The height of the image.
 * @param background The background color of the image.
 * @param antialiasing Specifies if you want to use antialiasing.
 */
public static Image createImage(LxComponent[] elements, int width, int height, Color background, boolean antialiasing)
{
        // The union of all bounds sets the image area; an empty array, or a union with zero width
        // or height, gives null.
        Rectangle2D max_r = null;
        
        if(elements.length > 0)
        {
                max_r = (Rectangle2D)elements[0].getBounds2D().clone();
                for(int i=1; i < elements.length; i++)
                        max_r.add(elements[i].getBounds2D());
                if(max_r.getWidth() == 0.0 || max_r.getHeight() == 0.0)
                        return null;
        }
        else
                return null;
        
        BufferedImage buffer = null;
        try
        {
        
                // Sizes are truncated and 1 is added so fractional edges still fit; for example, a
                // union at (10.5,20.2) of size 99.7x49.9 gives a 100x50 image translated by
                // (-10,-20).
                buffer = new BufferedImage((int)max_r.getWidth()+1,
                                           (int)max_r.getHeight()+1, 
                                           BufferedImage.TYPE_INT_RGB);
                if(buffer == null)
                        return null;
        
                Graphics2D g = buffer.createGraphics();
                if(g == null)
                        return null;
                        
                if(antialiasing)
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
                else
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
                
                int max_x = (int)max_r.getX();
                int max_y = (int)max_r.getY();
                int max_w = (int)max_r.getWidth()+1;
                int max_h = (int)max_r.getHeight()+1;
                g.setClip(0,0,max_w,max_h);
                
                g.translate(-max_x,-max_y);
                
                // Without a background, the TYPE_INT_RGB buffer, which has no alpha, keeps its
                // initial black pixels.
                if(background != null)
                {
                        g.setPaint(background);
                        g.setColor(background);
                        g.fillRect(max_x,max_y,max_w+1,max_h+1);
                }
                LxAbstractView._paintElements(elements,g,null,1.0,false,true);
                // If either size is given, the buffer is scaled; with Image.getScaledInstance, a
                // -1 for the other dimension keeps the aspect ratio.
                if(width != -1 || height != -1)
                        return buffer.getScaledInstance(width,height,Image.SCALE_SMOOTH);
                return buffer;
        }
        catch(Exception e)
        {
                // Errors are reported on standard error and turn into null.
                System.err.println(e.getMessage());
                return null;
        }
}

/**
 * Returns the default font.
 */
public static Font getDefaultFont()
{
    return _defaultFont;
}

/**
 * It is used in order to process actions automatically.
 * @see #setActionProcessor
 */
public interface ActionProcessor
{
    /**
     * @param action The action to be processed.
     * @param source The source of the event.
     * @param event The event object.
     */
    public boolean preprocessing(LxAbstractAction action, Object source, ActionEvent event);

    /**
     * Invoked after an action has been processed.
     * @param action The action that will be or has been executed.
     * @param source The source of the event.
     * @param event The event object.
     */
    public void postprocessing(LxAbstractAction action, Object source, ActionEvent event);
}

/**
 * Lets callers replace the built-in candidate-path logic of createSearchPaths.
 */
public interface LxSearchPathFactory
{
        /**
         * Receives either the source URL twice or a search URL plus the source; a null result is
         * dropped.
         */
        public URL createSearchPath(URL url, URL start_url);
}

/**
 * Lets getImage read formats through registered code; as a FileFilter it can also filter a file
 * chooser.
 */
public abstract static class ImageConverter extends javax.swing.filechooser.FileFilter
{
        public abstract boolean accept(URL url); 
        
        /**
         * Directories pass so that a file chooser can browse into them; any other file is
         * converted to a URL and judged by accept(URL), and any Throwable counts as not accepted.
         */
        public boolean accept(File file)
        {
                try
                {
                        if(file.isDirectory())
                                return true;
                        return accept(file.toURL());
                }
                catch(Throwable e )
                {
                }
                return false;
        }

        public abstract Image read(URL url);
        
        public String getDescription()
        {
                return "Image file";
        }
}

/**
 * Texture paint kept in the jLoox paint cache.
 */
static final class JLooxTexturePaint extends TexturePaint implements Externalizable
{
        /**
         * The FILL_* index whose table image this texture was made from, or FILL_CUSTOM.
         */
        private int _fill_pattern = FILL_EMPTY;
        Color _fg = null;
    Color _bg = null;
    Image _image = null;
        /**
         * URL that getImage recorded for the source image, or null if the image was not loaded
         * through it; it is serialized instead of pixels.
         */
        private URL _imageURL = null;
        
        /* required */
        public JLooxTexturePaint()
        {
                // Externalizable needs a public no-argument constructor; the 1x1 image only
                // satisfies the superclass constructor, because readResolve replaces the object
                // with a freshly built paint.
                super(new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB),
                                                new Rectangle(0,0,1,1));
        }
        
        JLooxTexturePaint(BufferedImage img, Rectangle r, Image _image, Color fg, Color bg)
        {
                super(img,r);
                this._fg = fg;
                this._bg = bg;
        this._image = _image;
                // Pattern images are matched by identity against the loaded table; any other image
                // makes the texture FILL_CUSTOM.
                _imageURL = getURLFromImage(this._image);
                for(int i=0; i < PATTERN_IMAGES.length; i++)
                {
                        if(_image == PATTERN_IMAGES[i])
                        {
                                _fill_pattern = i;
                                return;
                        }
                }
                _fill_pattern = FILL_CUSTOM;
        }
        
        /**
         * Two texture paints are equal if they share the source image and the colors.
         */
        public boolean equals(Object obj)
        {
                /* Fast path */
                if(this == obj)
                        return true;
                
                if(obj instanceof JLooxTexturePaint)
                {
                        JLooxTexturePaint jltp = (JLooxTexturePaint)obj;
                        // Images are compared by identity and colors by equality, with null
                        // matching null, the same rule the PaintKey cache uses.
                        return _image == jltp._image &&
                               (_fg == jltp._fg || (_fg != null && _fg.equals(jltp._fg))) &&
                               (_bg == jltp._bg || (_bg != null && _bg.equals(jltp._bg)));
                }
                return false;
        }
        
        public int hashCode()
        {
                // Depends only on the fields equals compares, so equal paints hash alike; _image
                // must be non-null here.
                int h = _image.hashCode();
                if(_fg != null)
                        h += _fg.hashCode()<<4;
                if(_bg != null)
                        h += _bg.hashCode()<<8;
                return h;
        }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
                // Read order must match writeExternal: one byte of pattern, then fg, bg and URL; a
                // single byte holds every FILL_* value from 0 to 15.
                _fill_pattern = in.read();
                _fg = (Color)in.readObject();
                _bg = (Color)in.readObject();
                _imageURL = (URL)in.readObject();
        }
        
        private Object readResolve() throws java.io.ObjectStreamException
        {
                // A custom texture can only be rebuilt from its URL; without one, or if the image
                // no longer loads, deserialization fails with ObjectStreamException. Predefined
                // patterns are rebuilt from their index through getFillPatternPaint, so equal
                // parameters give the cached instance.
                if(_fill_pattern == FILL_CUSTOM)
                {
                        if(_imageURL != null)
                        {
                                Image _image = Lx.getImage(_imageURL);
                                if(_image != null)
                                        return Lx.getFillPatternPaint(_image,_fg,_bg);
                                else
                                        throw new ObjectStreamException("Read error: invalid image") {};
                        }
                        else
                                throw new ObjectStreamException("Read error: invalid URL") {};
                }
                return Lx.getFillPatternPaint(_fill_pattern,_fg,_bg);
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
                out.write(_fill_pattern);
                out.writeObject(_fg);
                out.writeObject(_bg);
            out.writeObject(_imageURL);
        }
}

/**
 * Produces the pixels of a radial gradient in device space, given a center, the start color, a
 * radius vector and the end color.
 */
static final class JLooxRadialGradientContext implements PaintContext 
{
    protected Point2D mPoint;
    protected Point2D mRadius;
    protected Color mC1;
    protected Color mC2;

    public JLooxRadialGradientContext(Point2D aPoint, Color aColor1, Point2D aRadius, Color aColor2) {
        mPoint = aPoint;
        mC1 = aColor1;
        mRadius = aRadius;
        mC2 = aColor2;
    }
    
    public void dispose() {
    }

    public ColorModel getColorModel() {
        return ColorModel.getRGBdefault();
    }

    /**
     * Each pixel's distance from the center is divided by the length of the radius vector, capped
     * at 1, and used to interpolate every channel from mC1 to mC2. For example, with center (0,0),
     * radius (10,0) and black to white, a pixel at (5,0) gets 0+0.5*255=127, and any pixel 10 or
     * more away gets white.
     */
    public Raster getRaster(int x, int y, int w, int h) {
        WritableRaster raster = getColorModel().createCompatibleWritableRaster(w, h);
        // Four ints per pixel in R, G, B, A order, the band order of the default RGB color model's
        // raster.
        int[] data = new int[w*h*4];
        double maxDist = mRadius.distance(0,0);
        int idx;
        //find out colors' components
        int r1 = mC1.getRed();
        int g1 = mC1.getGreen();
        int b1 = mC1.getBlue();
        int a1 = mC1.getAlpha();
        
        int rd = mC2.getRed() - r1;
        int gd = mC2.getGreen() - g1;
        int bd = mC2.getBlue() - b1;
        int ad = mC2.getAlpha() - a1;
        
        for(int iy = 0; iy < h; iy++){
            for(int ix = 0; ix < w; ix++){
                //compute the distance to the center
                double dist = mPoint.distance(x+ix,y+iy);
                //let percent be in the range [0,1]
                double percent = dist/maxDist;
                //never let it be bigger than 1
                if (percent > 1.0) percent = 1.0;
                //compute the index in the data array
                idx = (iy*w+ix)*4; //4 is the # of channels [RGBA]
                data[idx+0] = (int)(r1 + percent*rd);
                data[idx+1] = (int)(g1 + percent*gd);
                data[idx+2] = (int)(b1 + percent*bd);
                data[idx+3] = (int)(a1 + percent*ad);
                
            }
        }
        
        raster.setPixels(0,0,w,h,data);
        
        return raster;
    }
}

/**
 * Radial gradient paint kept in the jLoox paint cache.
 */
static final class JLooxRadialGradientPaint implements Paint, Externalizable
{
        /**
         * Used only by the no-argument constructor, before readExternal replaces it.
         */
        GradientInfo _info = new GradientInfo(0,0,1,0,false,Color.black,Color.black,false,GradientInfo.RADIAL_GRADIENT);

        public JLooxRadialGradientPaint() {}
        public JLooxRadialGradientPaint(float x1, float y1, Color c1,float x2, float y2, Color c2) {
            super();
            Point2D.Float p2 = new Point2D.Float(x2, y2);
            // A zero radius vector would make every pixel's distance ratio divide by zero, so it
            // is rejected.
            if (p2.distance(0, 0) <= 0) {
                throw new IllegalArgumentException("Radius must be greater than 0.");
            }
            // The start is marked transparent when c1 has alpha 0, the flag that
            // _getRadialGradientPaint reads when rebuilding.
            _info = new GradientInfo(x1, y1, x2, y2, false, c1, c2, c1.getAlpha() == 0, GradientInfo.RADIAL_GRADIENT);
        }
        public PaintContext createContext(ColorModel model, Rectangle devBounds, Rectangle2D userBounds, AffineTransform userToDev, RenderingHints hints) {
                // The center is mapped with the full transform and the radius with deltaTransform,
                // so translation does not change the radius vector.
                Point2D rend = userToDev.transform(new Point2D.Float(_info._start_x,_info._start_y),null);
                Point2D rradius = userToDev.deltaTransform(new Point2D.Float(_info._end_x,_info._end_y),null);
                return new JLooxRadialGradientContext(rend,_info._fill_color,rradius,_info._line_color);
        }
        public int getTransparency() {
            // 255 has all eight low bits set, so the AND equals 255 only when both alphas are 255;
            // for example, alphas of 255 and 128 give 128 and TRANSLUCENT.
            return ((_info._fill_color.getAlpha()) & (_info._line_color.getAlpha())) == 255 ? OPAQUE : TRANSLUCENT;
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
                out.writeObject(_info);
        }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
                _info = (GradientInfo)in.readObject();
        }
        
        /**
         * Replaces the read object with a paint rebuilt from the read info.
         */
        private Object readResolve() throws java.io.ObjectStreamException
        {
                return Lx._getRadialGradientPaint(_info);
        }
} // end of JLooxRadialGradientPaint
static final class JLooxGradientPaint extends GradientPaint implements Externalizable
{
        /**
         * Stays null in objects made by the no-argument constructor until readExternal fills it.
         */
        GradientInfo _info = null;

        public JLooxGradientPaint()
        {
                // Only satisfies the superclass for Externalizable; just _info is read, and
                // readResolve builds the real paint.
                super(0f,0f,Color.black,1f,0f,Color.black,false);
        }
        
        JLooxGradientPaint(float x1, float y1, Color c1,float x2, float y2, Color c2, boolean cyclic)
        {
                super(x1, y1, c1, x2, y2, c2, cyclic);
            _info = new GradientInfo(x1, y1, x2, y2, cyclic, c1, c2, c1.getAlpha() == 0, GradientInfo.LINEAR_GRADIENT);
        }
        
        public void writeExternal(ObjectOutput out) throws IOException
        {
                out.writeObject(_info);
        }
        
        public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
        {
                _info = (GradientInfo)in.readObject();
        }

        /**
         * The rebuilt paint uses alpha 0 for its start color when the info is marked transparent.
         */
        private Object readResolve() throws java.io.ObjectStreamException
        {
                return Lx._getGradientPaint(_info);
        }
}

/**
 * Serializable carrier of gradient parameters; for radial gradients the start point is the center
 * and the end point is the radius vector.
 */
static final class GradientInfo implements Serializable
{
        public float _start_x,_start_y;
        public float _end_x,_end_y;
        public boolean _cyclic;
        /**
         * True when the start color had alpha 0 at creation; the rebuilding methods then use alpha
         * 0 for the start color.
         */
        public boolean _transparent;
        public Color _fill_color,_line_color;
        public int _type;
        
        public static final int LINEAR_GRADIENT = 0;
        public static final int RADIAL_GRADIENT = 1;
        
        public GradientInfo(float x1, float y1, float x2, float y2, boolean cyclic,
                                                Color fill_color, Color line_color, boolean transparent, int type)
        {
                _start_x = x1;
                _start_y = y1;
                _end_x = x2;
                _end_y = y2;
                _cyclic = cyclic;
                _fill_color = fill_color;
                _line_color = line_color;
                _transparent = transparent;
                _type = type;
        }
}

/**
 * A Color that also remembers the fill pattern it stands for and the other color of the pair, so
 * that getFillPattern can tell FILL_FORE from FILL_BACK.
 */
static final class JLooxColor extends Color implements Serializable
{
	private final int _fill_pattern;
	final Color _other_color;

	private JLooxColor(Color c, int fill_pattern, Color other_color)
	{
		// The components are copied, so as a Color it equals any Color with the same ARGB value.
		super(c.getRed(),c.getGreen(),c.getBlue(),c.getAlpha());
		_fill_pattern = fill_pattern;
		_other_color = other_color;
	}
	
	static JLooxColor getColor(Color c, int fill_pattern, Color other_color)
	{
		// Same cached-key scheme as _getColor: the shared key is set, used for the lookup and
		// cloned only on insert.
		Lx._jcolor_key.set(c,fill_pattern,other_color);

                // Try to get cached object
                JLooxColor j = (JLooxColor)Lx._jcolor_hash.get(Lx._jcolor_key);
                if(j != null)
                        return j;

                // No such object, then create new one
		j = new JLooxColor(c,fill_pattern,other_color);
		Lx._jcolor_hash.put(Lx._jcolor_key.clone(),j);
		return j;
	}
}

/**
 * Cache key for JLooxColor; _color must be non-null, because equals and hashCode call it directly.
 */
private static final class JColorKey implements Cloneable
{
        private int _fill;
        private Color _color;
        private Color _other;
        
        public Object clone()
        {
                try { return super.clone(); }
                catch (Exception e) { return null; }
        }
        
        public boolean equals(Object o)
        {
                if(this == o)
                        return true;
                
                if(!(o instanceof JColorKey))
                        return false;
                JColorKey jck = (JColorKey)o;
                
                return _fill == jck._fill && 
                       _color.equals(jck._color) && 
                       ((_other == null) ? jck._other == null : _other.equals(jck._other));
        }
        
        public JColorKey set(Color color, int fill, Color other)
        {
                _fill = fill;
                _color = color;
                _other = other;
                return this;
        }
        
        public int hashCode()
        {
                // Since + binds tighter than <<, this computes ((fill<<8)+colorHash)<<8 and then
                // adds the other color's hash.
                return ((_fill<<8) + _color.hashCode()<<8) + ((_other != null) ? _other.hashCode() : 0);
        }
}

/**
 * Cache key for texture paints; the image is held through a WeakReference and compared by
 * identity.
 */
private static final class PaintKey implements Cloneable
{
        private WeakReference _image;
        private Color _fg;
        private Color _bg;
        
        public Object clone()
        {
                try { return super.clone(); }
                catch(Exception e) { return null; }
        }
        
        public boolean equals(Object o)
        {
                if(this == o)
                        return true;
                
                if(!(o instanceof PaintKey))
                        return false;
                PaintKey pk = (PaintKey)o;
                
                return (Image)_image.get() == (Image)pk._image.get() &&
                       ((_fg == null) ? pk._fg == null : _fg.equals(pk._fg)) &&
                       ((_bg == null) ? pk._bg == null : _bg.equals(pk._bg));
        }
        
        public PaintKey set(Image image, Color fg, Color bg)
        {
                _fg = fg;
                _bg = bg;
                // A new WeakReference is made on every set, so a clone already stored in the cache
                // keeps its own reference.
                if(image != null)
                        _image = new WeakReference(image);
                else
                        _image = null;
                return this;
        }
        
        public int hashCode()
        {
                // A cleared reference contributes 0 for the image part.
                Object r = _image.get();
                return (((((r != null) ? r.hashCode() : 0)<<8) +
                        ((_fg != null) ? _fg.hashCode() : 0)<<8) +
                        ((_bg != null) ? _bg.hashCode() : 0));
        }
}

private static final class ColorKey implements Cloneable
{
    private int _val;
    
    public Object clone()
    {
        try { return super.clone(); }
        catch(Exception e) { return null; }
    }
    
    public boolean equals(Object o)
    {
        if(this == o)
            return true;
        
        if(!(o instanceof ColorKey))
            return false;
        
        ColorKey pk = (ColorKey)o;

        return _val == pk._val;
    }
    
    /**
     * Packs the components as ARGB in one int, masking each to 8 bits; for example, r=255, g=0,
     * b=0, a=255 gives 0xFFFF0000.
     */
    public ColorKey set(int r, int g, int b, int a)
    {
        _val = ((a &0xFF) << 24 |
                (r &0xFF) << 16 |
                (g &0xFF) << 8  |
                (b &0xFF) << 0
               );
        
        return this;
    }
    
    public int hashCode()
    {
        return _val;
    }
}

		/**
		 * Indexed by LINE_* constant; entries alternate drawn and skipped lengths, and entry 0 is
		 * null for a solid line.
		 */
		private static final float [][] DASHES = new float[][] {
			null,
			new float[] {2.0f,2.0f},
			new float[] {4.0f,4.0f},
			new float[] {12.0f,4.0f,4.0f,4.0f},
			new float[] {12.0f,4.0f},
			new float[] {12.0f,4.0f,4.0f,4.0f,4.0f,4.0f},
			new float[] {4.0f,4.0f,4.0f,4.0f,4.0f,16.0f}
		};

/**
 * Filled lazily by getFillPatternImage; identity with these entries is how the solid fill images
 * and the pattern textures are recognized.
 */
private static final Image [] PATTERN_IMAGES = new Image[] { 
	null,			/* FILL_EMPTY */
	null,			/* FILL_FORE */
	null,			/* FILL_BACK */
	null,			/* FILL_DITHER25 */
	null,			/* FILL_DITHER50 */
	null,			/* FILL_DITHER75 */
	null,			/* FILL_HATCH1 */
	null,			/* FILL_HATCH2 */
	null,			/* FILL_HATCH3 */
	null,			/* FILL_HATCH4 */
	null,			/* FILL_DB_HATCH */
	null,			/* FILL_DB_HATCH1 */
	null,			/* FILL_DB_GRID */
	null,			/* FILL_GRID */
        null,                   /* FILL_CUSTOM */
        null                    /* FILL_GRADIENT */
};

/**
 * File names under com/gardaria/jloox/images/, indexed by FILL_* constant. null marks a pattern with
 * no image.
 */
private final static String [] PATTERN_NAMES = {
        null,
        "black.gif",
        "white.gif",
	"gray0.gif",
	"gray1.gif",
	"gray2.gif",
	"hatch0.gif",
	"hatch1.gif",
	"hatch2.gif",
	"hatch3.gif",
	"hatch4.gif",
	"hatch5.gif",
	"hatch6.gif",
	"hatch7.gif",
        null,
        null
};

/**
 * Ordered list of URLs that createSearchPaths expands into candidate locations.
 */
private static ArrayList _search_urls = new ArrayList();
private final static JColorKey _jcolor_key = new JColorKey();
/**
 * JLooxColor cache; nothing in this class removes its entries.
 */
private final static Hashtable _jcolor_hash = new Hashtable();
private static final PaintKey _paint_key = new PaintKey();
/**
 * Texture paint cache keyed by PaintKey.
 */
private static final Hashtable _paint_hash = new Hashtable();
private static final ColorKey _color_key = new ColorKey();
/**
 * Color cache keyed by packed ARGB value.
 */
private static final Hashtable _color_hash = new Hashtable();
private static ActionProcessor _action_processor = null;
private static boolean _is_inverted = false;
private static boolean _double_click = true;
private static double _shadow_thickness = 0.0;
private static int _line_arrow = 0;
private static LxAbstractStyle _style = null;
private static boolean _styleListenerActivated = true;
/**
 * Maps each loaded Image to its URL; the weak keys let an entry drop out once nothing else holds
 * the image.
 */
private static WeakHashMap _images = new WeakHashMap();
private static int _lastPopupX = 0;
private static int _lastPopupY = 0;
private static boolean _useXORForSelection = true;
/**
 * Consulted in insertion order by getImage.
 */
static java.util.Vector _imageConverters = new java.util.Vector();
private static String _encoding = "UTF8";
private static Font _defaultFont = new Font("Arial",Font.PLAIN,12);

/**
 * Optional; when set, createSearchPaths takes its candidates from this factory.
 */
private static LxSearchPathFactory searchPathFactory = null;
}
