/*
 * Holds every setting of one tick-mark scale as a plain mutable field with a default value, read
 * and written through getter and setter pairs that only store and return. Nothing is derived,
 * checked or kept consistent here, so whatever draws the scale must read the fields and cope with
 * any combination they hold. Instances are Serializable and are attached to an object through
 * LxTickMarksHost.addTickMarks.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * The settings of a scale of tick marks along an object: where it runs, its value range, its
 * border and background, and its minor and major ticks.
 */
public class LxTickMarks implements Serializable
{
    /**
     * Start and end default to 0 and 1; no setter stops the end from being placed before the
     * start.
     */
    private double _start = 0.0;
    private double _end = 1.0;
    private float _offset = 0f;
    /**
     * The value range defaults to 0..100; the setters accept a minimum at or above the maximum
     * without complaint.
     */
    private double _minValue = 0.0;
    private double _maxValue = 100.0;
    private boolean _visible = true;
    private float _borderThickness = 1f;
    private Color _borderColor = Color.black;
    private float _height = 10f;
    /**
     * The only colour field that starts null; every other colour defaults to black.
     */
    private Color _backgroundColor = null;
    /**
     * The default spacings give ten minor steps for each major step (10 / 1); a zero or negative
     * spacing is stored as given.
     */
    private double _minorTicksSpacing = 1.0;
    private float _minorTicksLength = 4f;
    private Color _minorTicksColor = Color.black;
    /**
     * A plain int code, 0 by default; any int is accepted.
     */
    private int _ticksPosition = 0;
    private double _majorTicksSpacing = 10.0;
    private float _majorTicksLength = 8f;
    private Color _majorTicksColor = Color.black;
    /**
     * Taken from Lx.getDefaultFont when each instance is constructed, so a later change of that
     * default does not reach instances already made.
     */
    private Font _majorTicksLabelFont = Lx.getDefaultFont();
    private Color _majorTicksLabelColor = Color.black;
    /**
     * Major ticks have their own switch, separate from _visible, which covers the scale as a
     * whole.
     */
    private boolean _majorTicksVisible = true;

    public double getStart() { return _start; }
    public void setStart(double value) { _start = value; }
    public double getEnd() { return _end; }
    public void setEnd(double value) { _end = value; }
    public float getOffset() { return _offset; }
    public void setOffset(float value) { _offset = value; }
    public double getMinValue() { return _minValue; }
    public void setMinValue(double value) { _minValue = value; }
    public double getMaxValue() { return _maxValue; }
    public void setMaxValue(double value) { _maxValue = value; }
    public boolean isVisible() { return _visible; }
    public void setVisible(boolean value) { _visible = value; }
    public float getBorderThickness() { return _borderThickness; }
    public void setBorderThickness(float value) { _borderThickness = value; }
    public Color getBorderColor() { return _borderColor; }
    public void setBorderColor(Color value) { _borderColor = value; }
    public float getHeight() { return _height; }
    public void setHeight(float value) { _height = value; }
    public Color getBackgroundColor() { return _backgroundColor; }
    public void setBackgroundColor(Color value) { _backgroundColor = value; }
    public double getMinorTicksSpacing() { return _minorTicksSpacing; }
    public void setMinorTicksSpacing(double value) { _minorTicksSpacing = value; }
    public float getMinorTicksLength() { return _minorTicksLength; }
    public void setMinorTicksLength(float value) { _minorTicksLength = value; }
    public Color getMinorTicksColor() { return _minorTicksColor; }
    public void setMinorTicksColor(Color value) { _minorTicksColor = value; }
    public int getTicksPosition() { return _ticksPosition; }
    public void setTicksPosition(int value) { _ticksPosition = value; }
    public double getMajorTicksSpacing() { return _majorTicksSpacing; }
    public void setMajorTicksSpacing(double value) { _majorTicksSpacing = value; }
    public float getMajorTicksLength() { return _majorTicksLength; }
    public void setMajorTicksLength(float value) { _majorTicksLength = value; }
    public Color getMajorTicksColor() { return _majorTicksColor; }
    public void setMajorTicksColor(Color value) { _majorTicksColor = value; }
    public Font getMajorTicksLabelFont() { return _majorTicksLabelFont; }
    public void setMajorTicksLabelFont(Font value) { _majorTicksLabelFont = value; }
    public Color getMajorTicksLabelColor() { return _majorTicksLabelColor; }
    public void setMajorTicksLabelColor(Color value) { _majorTicksLabelColor = value; }
    public boolean isMajorTicksVisible() { return _majorTicksVisible; }
    public void setMajorTicksVisible(boolean value) { _majorTicksVisible = value; }
}
