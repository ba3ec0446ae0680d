/*
 * Base for elements whose look is a list of Shape objects given by createShapes around the
 * element's centre. The list is rebuilt on every call to getShape, getTrajectoryShape,
 * getShapeData, contains and intersects, so subclasses can compute the shapes from their current
 * state. Painting wraps each shape in a StandardShapeData that fills and outlines it with the
 * element's style; hit tests shift the point or rectangle by the centre into the shapes' frame and
 * test the fill, when there is a paint, and the stroked outline.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * An element drawn from shapes. The shapes are given relative to the element's centre.
 */
public abstract class LxVectorial extends LxElement
{
    /**
     * Returns the shapes of the element, relative to its centre.
     */
    protected abstract Shape[] createShapes();

    /** The shapes of the element, relative to its centre. */
    public Shape[] getShape()
    {
        // Each call runs createShapes again; nothing is cached.
        return createShapes();
    }

    /** The shape objects follow, relative to the centre. */
    protected Shape getTrajectoryShape()
    {
        Shape[] shapes = createShapes();
        // The first shape serves as the trajectory; an element with no shapes has none and gets
        // null.
        return shapes.length > 0 ? shapes[0] : null;
    }

    /** What is painted, relative to the centre. */
    protected ShapeData[] getShapeData()
    {
        Shape[] shapes = createShapes();
        // One StandardShapeData per shape, in createShapes order, so later shapes paint over
        // earlier ones.
        ShapeData[] data = new ShapeData[shapes.length];
        for(int i = 0; i < shapes.length; i++)
            data[i] = new StandardShapeData(this, shapes[i]);
        return data;
    }

    /** Paints the shape data, relative to the centre. */
    protected void paintElement(Graphics2D g)
    {
        ShapeData[] data = getShapeData();
        for(int i = 0; i < data.length; i++)
            data[i].paint(g);
    }

    public boolean contains(double x, double y)
    {
        Shape[] shapes = createShapes();
        // Example: with the centre at (100, 50), the point (110, 55) is tested against the shapes
        // at (10, 5).
        double cx = getCenterX(), cy = getCenterY();
        for(int i = 0; i < shapes.length; i++)
        {
            // The interior counts only when the element has a paint; an unfilled shape is hit only
            // on its outline.
            if(getPaint() != null && shapes[i].contains(x - cx, y - cy))
                return true;
            // The outline test uses the band of the line stroke, so points near the edge also hit;
            // this test runs whether or not a line colour or thickness is set.
            if(getLineStroke().createStrokedShape(shapes[i]).contains(x - cx, y - cy))
                return true;
        }
        return false;
    }

    /** Whether the real shape, not its bounds, meets <code>r</code>. */
    public boolean intersects(Rectangle2D r)
    {
        Shape[] shapes = createShapes();
        // Only the origin moves into the centre-relative frame; the width and height stay as
        // given.
        Rectangle2D rel = new Rectangle2D.Double(r.getX() - getCenterX(), r.getY() - getCenterY(), r.getWidth(), r.getHeight());
        for(int i = 0; i < shapes.length; i++)
        {
            if(getPaint() != null && shapes[i].intersects(rel))
                return true;
            if(getLineStroke().createStrokedShape(shapes[i]).intersects(rel))
                return true;
        }
        return false;
    }

    /**
     * A shape to paint with its element's style.
     */
    public static abstract class ShapeData
    {
        /**
         * Relative to the element's centre, like the shapes it wraps.
         */
        protected final Shape _shape;

        protected ShapeData(Shape shape)
        {
            _shape = shape;
        }

        public Shape getShape()
        {
            return _shape;
        }

        public abstract void paint(Graphics2D g);
    }

    /**
     * A shape filled with the element's paint and outlined with its line stroke and colour.
     */
    public static class StandardShapeData extends ShapeData
    {
        private final LxVectorial _owner;

        public StandardShapeData(LxVectorial owner, Shape shape)
        {
            super(shape);
            _owner = owner;
        }

        public void paint(Graphics2D g)
        {
            // Fill comes first so that the outline is painted over it; g keeps the last paint and
            // stroke set here.
            Paint fill = _owner.getPaint();
            if(fill != null)
            {
                g.setPaint(fill);
                g.fill(_shape);
            }
            Paint line = _owner.getLineColor();
            // The outline is skipped when there is no line colour or the thickness is zero or
            // less.
            if(line != null && _owner.getLineThickness() > 0)
            {
                g.setPaint(line);
                g.setStroke(_owner.getLineStroke());
                g.draw(_shape);
            }
        }
    }
}
