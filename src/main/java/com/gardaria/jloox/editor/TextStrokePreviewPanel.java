/*
 * Shows a sample line drawn with the panel's text stroke, inside a view and graph of its own. On
 * the first paint it installs a new LxTextStroke in the owning TextStrokePanel, builds the line
 * around it, and asks the panel to refill and apply its settings; later paints only repaint.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxTextStroke;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class TextStrokePreviewPanel
extends JPanel
{
  // The preview view and line are set up on the first paint, once the panel has its size.
  private boolean _firstPaint;
  LxAbstractView lxCSView;
  LxAbstractGraph lxCSGraph;
  LxLine _line;

  private final TextStrokePanel strokePanel;

  TextStrokePreviewPanel(TextStrokePanel strokePanel)
  {
    this.strokePanel = strokePanel;
    _firstPaint = true;
    lxCSView = new LxView();
    lxCSGraph = new LxGraph();
    _line = null;
  }

  public void paintComponent(Graphics g)
  {
    if (_firstPaint)
    {
      // Cleared before the setup so that it runs once, even though updateTextStrokePanel below
      // triggers another repaint.
      _firstPaint = false;
      strokePanel._textStroke = new LxTextStroke();
      Dimension size = new Dimension(getWidth(), getHeight());
      lxCSView.setSize(size);
      lxCSView.setPreferredSize(size);
      lxCSView.setAntialiasingActivated(true);
      lxCSView.setGraph(lxCSGraph);

      _line = new LxLine();
      // For a 200 by 100 view this gives x 50, y 25, width 100 and height 50, and both points end
      // up at y 75, a horizontal line from x 50 to x 150.
      double lineX = lxCSView.getWidth() / 4;
      double lineY = lxCSView.getHeight() / 4;
      double lineWidth = lxCSView.getWidth() / 2;
      double lineHeight = lxCSView.getHeight() / 2;

      _line.setPoint1(lineX, lineY + lineWidth / 2.0);
      _line.setPoint2(lineX + lineWidth, lineY + lineWidth / 2.0);
      _line.setLocation(lineX, lineY);
      _line.setSize(lineWidth, lineHeight);
      _line.setLineColor(Color.black);
      _line.getStyle().setCustomStroke(strokePanel._textStroke);
      lxCSGraph.add(_line);
      add(lxCSView, BorderLayout.CENTER);
      strokePanel.initalizeTextStrokePanel();
      strokePanel.updateTextStrokePanel();
    }
    super.paintComponent(g);
  }
}
