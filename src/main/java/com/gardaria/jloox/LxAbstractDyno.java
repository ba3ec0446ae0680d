/*
 * Ties an interactive element to an LxVariable that holds min, max and value. Setting the value
 * repaints the dyno and tells its listeners, then does the same for every other dyno of the graph
 * that holds the very same variable object. The graph file stores the variable with a reference to
 * a sharing dyno, and reading restores the sharing once the whole graph is loaded.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * An element the user works with the mouse in a view that is not in edit mode; what it shows
 * is held by its variable, whose changes go to the variable listeners. Dynos may share one
 * variable, chained: a value set on one shows on all.
 */
public abstract class LxAbstractDyno extends LxElement
{
    private LxVariable _variable;
    /**
     * Created on the first addition; being transient, the listeners are left out of Java
     * serialization of the dyno.
     */
    private transient Vector _variableListeners = null;

    protected LxAbstractDyno(double min, double max, double value)
    {
        _variable = new LxVariable(min, max, value);
    }

    public LxVariable getVariable()
    {
        return _variable;
    }

    /** Shows <code>variable</code> from now on, and tells the listeners; chained dynos share one. */
    public void setVariable(LxVariable variable)
    {
        _variable = variable;
        // Only this dyno is repainted and notified here; dynos that share the variable hear of
        // value changes through setVariableValue.
        _variableChanged();
    }

    public void addVariableListener(LxVariableListener listener)
    {
        if(_variableListeners == null)
            _variableListeners = new Vector();
        _variableListeners.addElement(listener);
    }

    public void removeVariableListener(LxVariableListener listener)
    {
        if(_variableListeners != null)
            _variableListeners.removeElement(listener);
    }

    /** Sets the variable and tells the listeners. */
    protected void setVariableValue(double value)
    {
        _variable.setValue(value);
        _variableChanged();
        // A dyno outside any graph has no chain to walk and notifies only itself.
        LxComponent[] chained = getGraph() == null ? new LxComponent[0] : getGraph().getComponents();
        for(int i = 0; i < chained.length; i++)
            if(chained[i] != this && chained[i] instanceof LxAbstractDyno && ((LxAbstractDyno)chained[i])._variable == _variable)
                ((LxAbstractDyno)chained[i])._variableChanged();
    }

    /** Repaints the dyno and tells its listeners. */
    private void _variableChanged()
    {
        fireVisualChanged();
        if(_variableListeners == null)
            return;
        LxVariableEvent e = new LxVariableEvent(this, _variable);
        // Listeners are copied first, so one may add or remove listeners while being told.
        Object[] listeners = _variableListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((LxVariableListener)listeners[i]).valueChanged(e);
    }

    /** Paints a box of the dyno's bounds and style, with <code>label</code> in its middle. */
    protected void paintBox(Graphics2D g, String label)
    {
        double w = getWidth(), h = getHeight();
        Rectangle2D r = new Rectangle2D.Double(-w / 2, -h / 2, w, h);
        if(getPaint() != null)
        {
            g.setPaint(getPaint());
            g.fill(r);
        }
        // The outline falls back to black when no line colour is set.
        g.setPaint(getLineColor() != null ? getLineColor() : Color.black);
        g.draw(r);
        g.setFont(Lx.getDefaultFont());
        Rectangle2D b = g.getFontMetrics().getStringBounds(label, g);
        // String bounds are measured from the baseline, so their centre Y is negative; drawing at
        // minus that centre puts the text's middle on the origin, e.g. a centre Y of -5 puts the
        // baseline at y 5.
        g.drawString(label, (float)(-b.getWidth() / 2), (float)(-b.getCenterY()));
    }

    /** Writes the variable, and the dyno written before it that shares it. */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        super.saveAsJLX(out);
        // The lambda maps each component to the variable it shows, or null for anything but a
        // dyno, which is what getSharer compares to find a component sharing this one's variable.
        LxSaveUtils.writeReference(out, LxSaveUtils.getSharer(this, c -> c instanceof LxAbstractDyno ? ((LxAbstractDyno)c)._variable : null));
        LxSaveUtils.writeDouble(out, _variable.getMin());
        LxSaveUtils.writeDouble(out, _variable.getMax());
        LxSaveUtils.writeDouble(out, _variable.getValue());
        LxSaveUtils.writeEndOfPart(out);
    }

    public void readFromJLX(InputStream in, String version) throws IOException
    {
        super.readFromJLX(in, version);
        // Files older than 3.5.0 hold no dyno part, and the dyno keeps the variable its
        // constructor made.
        if(!LxSaveUtils.isVersionAtLeast(version, "3.5.0"))
            return;
        final String sharer = LxSaveUtils.readReference(in);
        if(sharer != null)
            LxSaveUtils.addPostProcessing(() -> setVariable(((LxAbstractDyno)LxSaveUtils.getComponentByReference(getGraph(), sharer)).getVariable()));
        // Java evaluates the arguments left to right, so min, max and value are read in the order
        // saveAsJLX wrote them.
        _variable = new LxVariable(LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in), LxSaveUtils.readDouble(in));
        LxSaveUtils.readEndOfPart(in);
    }
}
