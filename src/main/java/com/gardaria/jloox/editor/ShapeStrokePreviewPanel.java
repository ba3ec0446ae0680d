/*
 * Shows a live preview of the edited shape stroke. On its first paint it builds a view holding one
 * horizontal line whose custom stroke is the panel's _shapeStroke, then has ShapeStrokePanel load
 * its shared settings into that stroke.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxShapeStroke;
import com.gardaria.jloox.LxView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

class ShapeStrokePreviewPanel extends JPanel {
	
	/**
	 * True until the first paint has built the preview.
	 */
	private boolean _flag;
	LxAbstractView lxCSView;
	LxAbstractGraph lxCSGraph;
	LxLine _line;
	private final ShapeStrokePanel strokePanel;
	
	ShapeStrokePreviewPanel(ShapeStrokePanel panel) {
		strokePanel = panel;
		_flag = true;
		lxCSView = new LxView();
		lxCSGraph = new LxGraph();
		_line = null;
	}
	
	public void paintComponent(Graphics g) {
		// build the preview once, when the panel is painted the first time
		if (_flag) {
			_flag = false;
			// A fresh stroke replaces any clone made by setCustomStroke; the initalize and update
			// calls below fill it from the shared settings.
			strokePanel._shapeStroke = new LxShapeStroke();
			// The view is sized from the panel's size at the first paint and is not resized
			// afterwards.
			Dimension dimension = new Dimension(getWidth(), getHeight());
			lxCSView.setSize(dimension);
			lxCSView.setPreferredSize(dimension);
			lxCSView.setAntialiasingActivated(true);
			lxCSView.setGraph(lxCSGraph);
			_line = new LxLine();
			// The division is done on ints and then widened, so the line runs from a quarter to
			// three quarters of the view width; a width of 400 gives x from 100 to 300.
			double x0 = lxCSView.getWidth() / 4;
			double y0 = lxCSView.getHeight() / 4;
			double widthLx = lxCSView.getWidth() / 2;
			double heightLx = lxCSView.getHeight() / 2;
			_line.setPoint1(x0, y0 + widthLx / 2);
			_line.setPoint2(x0 + widthLx, y0 + widthLx / 2);
			_line.setLocation(x0, y0);
			_line.setSize(widthLx, heightLx);
			_line.setLineColor(Color.black);
			_line.getStyle().setCustomStroke(strokePanel._shapeStroke);
			lxCSGraph.add(_line);
			add(lxCSView, BorderLayout.CENTER);
			strokePanel.initalizeShapeStrokePanel();
			// The update repaints this panel, so a second paint follows, with the stroke now
			// applied.
			strokePanel.updateShapeStrokePanel();
		}
		super.paintComponent(g);
	}
}
