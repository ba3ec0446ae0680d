/*
 * Draws a preview of the composite stroke. On its first paint it creates a fresh LxCompositeStroke
 * for the owning panel, puts a black line styled with that stroke into an LxView sized to this
 * panel, and asks the owner to refill its fields and rebuild both strokes.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCompositeStroke;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class CompositeStrokePreviewPanel extends JPanel
{
  private boolean _flag = false;
  LxAbstractView lxCSView = null;
  LxAbstractGraph lxCSGraph = null;
  LxLine _line = null;
  private final CompositeStrokePanel panel;

  CompositeStrokePreviewPanel(CompositeStrokePanel panel)
  {
    this.panel = panel;
    _flag = true;
    lxCSView = new LxView();
    lxCSGraph = new LxGraph();
    _line = null;
  }

  public void paintComponent(Graphics g)
  {

    // the preview is built lazily on the first paint, once the panel has a size
    if (_flag) 
    {
      _flag = false;


      // This replaces any stroke the owner held before, including one passed to setCustomStroke.
      panel._compositeStroke = new LxCompositeStroke();

      Dimension d = new Dimension(getWidth(), getHeight());

      lxCSView.setSize(d);
      lxCSView.setPreferredSize(d);

      lxCSView.setAntialiasingActivated(true);

      lxCSView.setGraph(lxCSGraph);

      _line = new LxLine();

      double x;
      double y;
      double w;
      double h;

      // For a 200x100 panel: x=50, y=25, w=100, h=50, so the line runs from (50,75) to (150,75).
      x = lxCSView.getWidth() / 4;
      y = lxCSView.getHeight() / 4;
      w = lxCSView.getWidth() / 2;
      h = lxCSView.getHeight() / 2;

      _line.setPoint1(x, y + w / 2);
      _line.setPoint2(x + w, y + w / 2);

      _line.setLocation(x, y);
      _line.setSize(w, h);

      _line.setLineColor(Color.black);
      _line.getStyle().setCustomStroke(panel._compositeStroke);

      lxCSGraph.add(_line);

      add(lxCSView, BorderLayout.CENTER);

      panel.initalizeCompositeStrokePanel();
      panel.updateCompositeStrokePanel();

    }

    super.paintComponent(g);

  } // end void paintComponent(Graphics g)

} // end class CompositeStrokePreviewPanel
