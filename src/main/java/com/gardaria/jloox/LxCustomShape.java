/*
 * Keeps a free outline as a GeneralPath in absolute coordinates, along with the point it turns
 * about. Rotating transforms the path and resets the bounds from it, while a change of bounds maps
 * both path and centre from the old rectangle onto the new one. createShapes hands the path out
 * shifted so the element's centre is the origin. Saving writes the inherited state, then the path
 * and the centre, and reading consumes them in that order.
 */
package com.gardaria.jloox;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A free shape that can be turned, such as a vectorial element turned into one. It keeps the
 * point it turns about, which rotateCenter turns along when several objects turn together.
 */
public class LxCustomShape extends LxVectorial implements LxRotatable
{
    private GeneralPath _shape = new GeneralPath();
    private Point2D.Double _rotationCenter = new Point2D.Double();

    public LxCustomShape()
    {
    }

    /** A shape with the outline, style, name, handles and selection of <code>v</code>. */
    public LxCustomShape(LxVectorial v)
    {
        Shape[] shapes = v.getShape();
        // v's shapes are relative to its centre, so translating by that centre puts them back in
        // absolute coordinates, which is the inverse of the shift in createShapes.
        AffineTransform t = AffineTransform.getTranslateInstance(v.getCenterX(), v.getCenterY());
        for(int i = 0; i < shapes.length; i++)
            _shape.append(t.createTransformedShape(shapes[i]), false);
        _bounds.setRect(v.getBounds2D());
        _rotationCenter.setLocation(_bounds.getCenterX(), _bounds.getCenterY());
        setStyle((LxAbstractStyle)v.getStyle().clone());
        setName(v.getName());
        // Skips handle 0 and copies the others as new handles at the same centres.
        for(int i = 1; i < v.getHandleCount(); i++)
            addHandle(new LxHandle(new Point2D.Double(v.getHandle(i).getCenterX(), v.getHandle(i).getCenterY())));
    }

    public Point2D getRotationCenter()
    {
        return (Point2D)_rotationCenter.clone();
    }

    public void rotate(double angle, double x, double y)
    {
        // The stroked bounds are captured before turning, so the morph event reports the area the
        // element covered.
        Rectangle2D old = getStrokedBounds2D();
        _shape.transform(AffineTransform.getRotateInstance(angle, x, y));
        // The bounds are reset from the turned path, but _rotationCenter stays put unless
        // rotateCenter is called as well.
        _bounds.setRect(_shape.getBounds2D());
        fireComponentMorphed(old);
    }

    /** Turns the rotation centre, which the outline turned by rotate has left behind. */
    public void rotateCenter(double angle, Point2D.Double p)
    {
        AffineTransform.getRotateInstance(angle, p.getX(), p.getY()).transform(_rotationCenter, _rotationCenter);
    }

    protected void boundsChanged(Rectangle2D old)
    {
        // The same mapping moves both the path and the centre, so they keep their place relative
        // to the new bounds.
        AffineTransform t = _mapping(old, _bounds);
        _shape.transform(t);
        t.transform(_rotationCenter, _rotationCenter);
    }

    protected Shape[] createShapes()
    {
        return new Shape[] { AffineTransform.getTranslateInstance(-getCenterX(), -getCenterY()).createTransformedShape(_shape) };
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        LxSaveUtils.writeShape(out, _shape);
        LxSaveUtils.writeDouble(out, _rotationCenter.x);
        LxSaveUtils.writeDouble(out, _rotationCenter.y);
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        _shape = new GeneralPath(LxSaveUtils.readShape(in));
        _rotationCenter.setLocation(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in));
        LxSaveUtils.readEndOfPart(in);
    }

    public Object clone()
    {
        LxCustomShape s = (LxCustomShape)super.clone();
        // Copies the path and the centre; otherwise the clone would share them, and turning one
        // would turn the other.
        s._shape = (GeneralPath)_shape.clone();
        s._rotationCenter = (Point2D.Double)_rotationCenter.clone();
        return s;
    }
}
