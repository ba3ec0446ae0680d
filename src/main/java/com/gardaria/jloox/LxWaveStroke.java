/*
 * Builds a stroke that replaces a path by a sine wave running along it and then outlines that
 * wave. createStrokedShape walks the input path at a fixed step, pushes each sample sideways by
 * the sine of its travelled distance, joins the samples into a polyline and widens it with a round
 * BasicStroke. The three wave settings are the whole state, and are saved and read back as doubles
 * in one fixed order.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Draws a line as a wave along it: <code>waveWidth</code> thick, <code>waveLength</code> from
 * crest to crest and <code>waveAmplitude</code> from the line to a crest.
 */
public class LxWaveStroke extends LxCustomStroke
{
    private float _waveWidth = 1f;
    private float _waveLength = 10f;
    private float _waveAmplitude = 3f;

    public Shape createStrokedShape(Shape shape)
    {
        final GeneralPath wave = new GeneralPath();
        // Samples every sixteenth of a wavelength, but never closer than 0.5: a length of 10 gives
        // 0.625, a length of 4 gives 0.5.
        double step = Math.max(_waveLength / 16.0, 0.5);
        walk(shape, step, (d, x, y, a) -> {
            // The offset follows the distance d: at d = length / 4 it is the full amplitude, at d
            // = length / 2 it is back to 0.
            double offset = _waveAmplitude * Math.sin(2 * Math.PI * d / _waveLength);
            // Pushes the point across the direction a by (-sin a, cos a) times the offset; for a =
            // 0 the wave swings along y.
            float wx = (float)(x - offset * Math.sin(a)), wy = (float)(y + offset * Math.cos(a));
            // A sample at distance 0 starts the path; later samples join it with straight
            // segments.
            if(d == 0)
                wave.moveTo(wx, wy);
            else
                wave.lineTo(wx, wy);
        });
        // The wave line is then outlined at _waveWidth with round caps and joins, so the result is
        // an area to fill.
        return new BasicStroke(_waveWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND).createStrokedShape(wave);
    }

    public float getWaveWidth() { return _waveWidth; }
    public void setWaveWidth(float width) { _waveWidth = width; }
    public float getWaveLength() { return _waveLength; }
    public void setWaveLength(float length) { _waveLength = length; }
    public float getWaveAmplitude() { return _waveAmplitude; }
    public void setWaveAmplitude(float amplitude) { _waveAmplitude = amplitude; }

    /**
     * Writes width, length, then amplitude as doubles; readFromJLX reads them in the same order
     * and narrows them back to float.
     */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeDouble(out, _waveWidth);
        LxSaveUtils.writeDouble(out, _waveLength);
        LxSaveUtils.writeDouble(out, _waveAmplitude);
    }

    public void readFromJLX(InputStream in) throws IOException
    {
        _waveWidth = (float)LxSaveUtils.readDouble(in);
        _waveLength = (float)LxSaveUtils.readDouble(in);
        _waveAmplitude = (float)LxSaveUtils.readDouble(in);
    }
}
