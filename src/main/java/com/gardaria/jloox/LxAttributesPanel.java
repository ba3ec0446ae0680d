/*
 * Swing form that shows and edits the fill, opacity, line colour, dashes, thickness and arrows of
 * an LxStyle. setStyle loads the values into the widgets while a guard flag is set, so loading
 * them fires no events. Every widget listener, and the Apply button of createDialog, funnels into
 * _fire with a change code, which calls the matching method on each registered
 * LxAttributesAdapter. Listeners then read the current values back through the getters, which turn
 * widget state into style values.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Edits the graphic attributes of a style: fill colour, transparency, line colour, dashes,
 * thickness and arrows. Every change goes at once to the attributes listeners.
 */
public class LxAttributesPanel extends JPanel
{
    /**
     * The selected index is passed as is to Lx.getPredefinedDashes, so this order must stay in
     * step with the predefined dashes of Lx.
     */
    private static final String[] DASHES = { "Solid", "Dashed", "Double dashed", "Dash dot", "Long dash", "Dash double dot", "Triple dot" };
    /**
     * The selected index is the value getLineArrow returns, so this order defines the arrow codes.
     */
    private static final String[] ARROWS = { "None", "End", "Start", "Both" };

    /**
     * Holds LxAttributesAdapter instances; _fire casts every element to that type.
     */
    private final java.util.Vector _listeners = new java.util.Vector();
    private final JButton _paint = new JButton(" ");
    private final JCheckBox _filled = new JCheckBox("Filled");
    /**
     * Range 0 to 100, shown as percent opacity and read back divided by 100.
     */
    private final JSlider _transparency = new JSlider(0, 100, 100);
    private final JButton _lineColor = new JButton(" ");
    private final JComboBox _dashes = new JComboBox(DASHES);
    /**
     * Starts at 1.0, allows 0.0 to 100.0 in steps of 0.5.
     */
    private final JSpinner _thickness = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 100.0, 0.5));
    private final JComboBox _arrows = new JComboBox(ARROWS);
    /**
     * True while setStyle loads values, so the widget events that loading triggers are dropped by
     * _fire.
     */
    private boolean _setting = false;

    public LxAttributesPanel()
    {
        // Two columns and as many rows as needed; each _add call fills one row with a label and
        // its widget, so the calls below set the row order.
        super(new GridLayout(0, 2, 6, 6));
        JPanel fill = new JPanel(new BorderLayout());
        fill.add(_filled, BorderLayout.WEST);
        fill.add(_paint, BorderLayout.CENTER);
        _add("Fill:", fill);
        _add("Opacity:", _transparency);
        _add("Line colour:", _lineColor);
        _add("Dashes:", _dashes);
        _add("Thickness:", _thickness);
        _add("Arrows:", _arrows);
        _paint.setBackground(Color.white);
        _lineColor.setBackground(Color.black);
        // The two colour buttons open a colour chooser first; the other widgets report their
        // change at once, with codes 0 to 5 matching the cases in _fire.
        _paint.addActionListener(e -> _choose(_paint, 0));
        // Toggling the check box counts as a paint change, because getPaint returns null while it
        // is unchecked.
        _filled.addActionListener(e -> _fire(0));
        _transparency.addChangeListener(e -> _fire(1));
        _lineColor.addActionListener(e -> _choose(_lineColor, 2));
        _dashes.addActionListener(e -> _fire(3));
        _thickness.addChangeListener(e -> _fire(4));
        _arrows.addActionListener(e -> _fire(5));
    }

    private void _add(String label, java.awt.Component c)
    {
        add(new JLabel(label));
        add(c);
    }

    private void _choose(JButton button, int what)
    {
        // The chooser starts on the button's current colour and returns null when it is cancelled.
        Color c = JColorChooser.showDialog(this, "Colour", button.getBackground());
        if(c == null)
            return;
        button.setBackground(c);
        // Choosing a fill colour ticks Filled, so that getPaint returns the new colour at once.
        if(what == 0)
            _filled.setSelected(true);
        _fire(what);
    }

    /** Shows the attributes of <code>style</code>. */
    public void setStyle(LxStyle style)
    {
        // Every setter below fires a widget event that would otherwise reach the listeners as a
        // user change.
        _setting = true;
        Paint paint = style.getPaint();
        _filled.setSelected(paint != null);
        if(paint instanceof Color)
            _paint.setBackground((Color)paint);
        // For example, a transparency of 0.37 becomes slider value 37.
        _transparency.setValue(Math.round(style.getTransparency() * 100));
        if(style.getLineColor() instanceof Color)
            _lineColor.setBackground((Color)style.getLineColor());
        // A dash pattern that getPredefinedDashesIndex does not find gives a negative index, which
        // is shown as entry 0.
        _dashes.setSelectedIndex(Math.max(0, Lx.getPredefinedDashesIndex(style.getLineDashes())));
        _thickness.setValue(Double.valueOf(style.getLineThickness()));
        _arrows.setSelectedIndex(style.getLineArrow());
        // Cleared only after the last widget is set, so no change from setStyle reaches _fire.
        _setting = false;
    }

    public Color getPaint()
    {
        // The fill colour is kept on the button even while unchecked, so ticking Filled again
        // brings it back.
        return _filled.isSelected() ? _paint.getBackground() : null;
    }

    public float getTransparency()
    {
        // For example, slider value 75 gives 0.75.
        return _transparency.getValue() / 100f;
    }

    public Paint getLineColor()
    {
        return _lineColor.getBackground();
    }

    public float[] getLineDashes()
    {
        return Lx.getPredefinedDashes(_dashes.getSelectedIndex());
    }

    public double getLineThickness()
    {
        return ((Number)_thickness.getValue()).doubleValue();
    }

    public int getLineArrow()
    {
        return _arrows.getSelectedIndex();
    }

    public void addAttributesListener(LxAttributesAdapter listener)
    {
        _listeners.addElement(listener);
    }

    public void removeAttributesListener(LxAttributesAdapter listener)
    {
        _listeners.removeElement(listener);
    }

    /** Tells the listeners of change <code>what</code>: 0 paint ... 5 arrows, 6 apply. */
    private void _fire(int what)
    {
        // Drops the events caused by setStyle.
        if(_setting)
            return;
        LxAttributesEvent e = new LxAttributesEvent(this);
        // Dispatches over a copy, so a listener may add or remove listeners while it is being
        // called.
        Object[] listeners = _listeners.toArray();
        for(int i = 0; i < listeners.length; i++)
        {
            LxAttributesAdapter l = (LxAttributesAdapter)listeners[i];
            switch(what)
            {
                case 0: l.paintChanged(e); break;
                case 1: l.transparencyChanged(e); break;
                case 2: l.lineColorChanged(e); break;
                case 3: l.lineDashesChanged(e); break;
                case 4: l.lineThicknessChanged(e); break;
                case 5: l.lineArrowsChanged(e); break;
                // Any code outside 0 to 5 lands here; the dialog's Apply button uses 6.
                default: l.applyAttributes(e);
            }
        }
    }

    /** A modal dialog over <code>owner</code> that shows <code>panel</code> with Apply and Close. */
    public static Dialog createDialog(Container owner, String title, final LxAttributesPanel panel)
    {
        // Takes the owner itself when it is a window, otherwise its enclosing window; a null owner
        // gives a dialog with no parent window.
        Window w = owner == null ? null : owner instanceof Window ? (Window)owner : SwingUtilities.getWindowAncestor(owner);
        // JDialog has separate constructors for Dialog and Frame parents, hence the branch; the
        // third argument makes it modal.
        final JDialog dialog = w instanceof Dialog ? new JDialog((Dialog)w, title, true)
                             : new JDialog(w instanceof Frame ? (Frame)w : null, title, true);
        JButton apply = new JButton("Apply");
        JButton close = new JButton("Close");
        // Apply fires code 6, so listeners get applyAttributes; Close only disposes of the dialog,
        // without firing.
        apply.addActionListener(e -> panel._fire(6));
        close.addActionListener(e -> dialog.dispose());
        JPanel buttons = new JPanel();
        buttons.add(apply);
        buttons.add(close);
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(6, 6, 6, 6));
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        // The dialog is returned hidden; the caller shows it, and because it is modal, showing it
        // blocks until it is closed.
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }
}
