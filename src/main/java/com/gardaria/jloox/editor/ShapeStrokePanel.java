/*
 * Edits the settings of an LxShapeStroke: its pattern of shapes, gap, rotation and shape
 * placement. setCustomStroke copies a stroke's values into the static ShapeStrokeSettings and
 * rebuilds the upper design graph from its shapes. The user draws or loads shapes there, selects
 * some and presses Add to append them to the pattern. Each control's listener writes its value
 * into ShapeStrokeSettings and calls updateShapeStrokePanel, which pushes every setting into
 * _shapeStroke and repaints the preview, whose line is drawn with that stroke. getCustomStroke
 * returns a clone of _shapeStroke, and because the settings are static, every instance of this
 * panel shares them.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractLine;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxContainerListener;
import com.gardaria.jloox.LxCustomStroke;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxShapeStroke;
import com.gardaria.jloox.LxVectorial;
import com.gardaria.jloox.LxView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This is a helper panel that is used to configure
 * the <code>LxShapeStroke</code>.
 * @see LxShapeStroke
 */
public class ShapeStrokePanel extends JPanel implements CustomStrokePanelIF {
	/**
	 * Prefix of every resource key below; each key is passed to Resources.get together with the
	 * English text written at that call.
	 */
	private static String CUSTOM_STROKE_TYPE = "shape-stroke";

	private static String STROKE_BORDER = CUSTOM_STROKE_TYPE + "Border";
	private static String STROKE_GAP = CUSTOM_STROKE_TYPE + "Gap";
	private static String STROKE_ROTATED = CUSTOM_STROKE_TYPE + "Rotated";
	private static String STROKE_CENTER = CUSTOM_STROKE_TYPE + "Center";
	private static String STROKE_OUTSIDE = CUSTOM_STROKE_TYPE + "Outside";
	private static String STROKE_INSIDE = CUSTOM_STROKE_TYPE + "Inside";
	private static String STROKE_DESIGN = CUSTOM_STROKE_TYPE + "Design";
	private static String SHAPE_LOAD = CUSTOM_STROKE_TYPE + "Load-Shape";
	private static String SHAPE_CLEAR = CUSTOM_STROKE_TYPE + "Clear-Shape";
	private static String SHAPE_ADD = CUSTOM_STROKE_TYPE + "Add-Shape";
	private static String STROKE_PREVIEW = CUSTOM_STROKE_TYPE + "Preview";
	private static String STROKE_REMOVE = CUSTOM_STROKE_TYPE + "Remove-Stroke";
	private static String STROKE_CLEAR = CUSTOM_STROKE_TYPE + "Clear-Stroke";

	private JLabel _strokeGapL = null;
	private DoubleTextField _strokeGapDTF = null;
	private JCheckBox _rotatedCB = null;
	private JRadioButton _shapeCenteredRB = null;
	private JRadioButton _shapeAboveRB = null;
	private JRadioButton _shapeUnderRB = null;
	private JLabel _dndL = null;
	// drag'n'drop view and graph; to design a shape stroke
	private LxAbstractView _dndView = null;
	/**
	 * Graph behind the design view; its container and item listeners switch the Clear and Add
	 * buttons on and off.
	 */
	private LxAbstractGraph _dndGraph = null;
	private JButton _addDNDB = null;
	private JButton _loadDNDB = null;
	private JButton _clearDNDB = null;
	private JLabel _strokeL = null;
	// the preview panel itself
	private JPanel _shapeStrokeViewPanel = null;
	private JButton _removeStrokeB = null;
	private JButton _clearStrokeB = null;

	/**
	 * Stroke drawn by the preview line and rewritten by updateShapeStrokePanel. It is
	 * package-private so ShapeStrokePreviewPanel can replace it on its first paint, and it stays
	 * null until either setCustomStroke or that first paint sets it.
	 */
	LxShapeStroke _shapeStroke = null;

	public ShapeStrokePanel() {
		// Field initializers, including the listener fields declared further down, run before this
		// body, so createGUI can already register them.
		createGUI();
	}

	/**
	 * Sets the custom stroke that is to be edited in this panel.
	 * @param customStroke The <code>LxCustomStroke</code> (could also be
	 * something different from <code>LxShapeStroke</code>; but
	 * right now only <code>LxShapeStroke</code> works) to be edited.
	 */
	public void setCustomStroke(LxCustomStroke customStroke) {
		// Any other stroke type is ignored, and the panel keeps its current settings and shapes.
		if (customStroke instanceof LxShapeStroke) {
			LxShapeStroke shapeStroke = (LxShapeStroke) customStroke;
			// A copy is edited, so the object's stroke changes only on Apply. Once the preview has
			// painted, its line draws _shapeStroke, so the values are loaded into it.
			if (_shapeStroke == null)
				_shapeStroke = (LxShapeStroke) shapeStroke.clone();
			// set the variables that could have been changed
			ShapeStrokeSettings._gap = shapeStroke.getGap();
			// No control in this panel edits the gap adjust limit; it is only carried from the
			// loaded stroke back out through updateShapeStrokePanel.
			ShapeStrokeSettings._gapAdjustLimit = shapeStroke.getGapAdjustLimit();
			ShapeStrokeSettings._rotated = shapeStroke.isRotated();
			ShapeStrokeSettings._shapePlacement = shapeStroke.getShapePlacement();
			LxGeneralPath generalPath = null;
			double acc = 0f;
			// The design graph and the shared shape list are cleared, so they show this stroke's
			// shapes once. Each shape is placed right of the running width total. For example,
			// widths 30 and 20 give centers at x=40 (10+30) and x=70 (20+50), both at y=50.
			_dndGraph.removeAll();
			ShapeStrokeSettings._shapes.clear();
			// An empty pattern leaves both the graph and the list empty, so updateShapeStrokePanel
			// then gives the stroke a null pattern.
			for (int i = 0; i < shapeStroke.getPattern().length; i++) {
				generalPath = buildGeneralPath(shapeStroke.getPattern()[i]);
				generalPath.setPaint(
					new Color(
						(float) Math.random(),
						(float) Math.random(),
						(float) Math.random()));
				acc += generalPath.getWidth();
				generalPath.setCenter(10 * (i + 1) + acc, 50f);
				_dndGraph.add(generalPath);
				ShapeStrokeSettings._shapes.add(generalPath);
			}
			// Setting the check box here can fire _shapeStrokeItem, which already calls
			// updateShapeStrokePanel; the explicit call afterwards makes sure the stroke is
			// updated even when no control changed state.
			initalizeShapeStrokePanel();
			updateShapeStrokePanel();
		}
	}

	/**
	 * Copies a Java2D shape into an LxGeneralPath by walking its path iterator with no transform,
	 * one segment at a time.
	 */
	private LxGeneralPath buildGeneralPath(Shape shape) {
		PathIterator pIter = shape.getPathIterator(null);
		// Six doubles are enough for the largest segment, a cubic curve with three points.
		double[] points = new double[6];
		int type = -1;
		LxGeneralPath gPath = new LxGeneralPath();
		while (!pIter.isDone()) {
			type = pIter.currentSegment(points);
			switch (type) {
				// The cases follow the PathIterator constants SEG_MOVETO, SEG_LINETO, SEG_QUADTO,
				// SEG_CUBICTO and SEG_CLOSE; the boolean passed to addPath is true for a move and
				// false for a line.
				case 0 :
					gPath.addPath(points[0], points[1], true);
					break;
				case 1 :
					gPath.addPath(points[0], points[1], false);
					break;
				case 2 :
					gPath.addPath(points[0], points[1], points[2], points[3]);
					break;
				case 3 :
					gPath.addPath(
						points[0],
						points[1],
						points[2],
						points[3],
						points[4],
						points[5]);
					break;
				case 4 :
					// A close segment carries no coordinates and only marks the path as closed.
					gPath.setClosed(true);
					break;
				// Reached only for a segment type outside 0 to 4; that segment is skipped after
				// the message is printed.
				default :
					System.out.println("Oh no! What am I doing here?");
			}

			pIter.next();
		}
		return gPath;
	}

	/**
	 * Produces the customized stroke with all its configuration.
	 * @return The customized <code>LxCustomStroke</code>.
	 */
	public LxCustomStroke getCustomStroke() {
		// Needs _shapeStroke to be set first, either by setCustomStroke or by the preview's first
		// paint.
		return (LxCustomStroke) _shapeStroke.clone();
	}

	private void createGUI() {
		// Lays out a grid: gap at row 0, rotation at row 3, placement at row 4, the design view
		// across rows 6 to 17 with its buttons in column 9, and the preview across rows 20 to 27
		// with its buttons in column 9.
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);

		setBorder(
			BorderFactory.createTitledBorder(
				null,
				Resources.get(STROKE_BORDER, "Design Shape Stroke")));

		_strokeGapL = new JLabel(Resources.get(STROKE_GAP, "Stroke Gap:"));
		// Arguments in order are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
		// fill, insets, ipadx and ipady.
		gbc = new GridBagConstraints(
				0,
				0,
				2,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,0,10),
				0,
				0);
		gbl.setConstraints(_strokeGapL, gbc);
		add(_strokeGapL);

		_strokeGapDTF = new DoubleTextField(ShapeStrokeSettings._gap, 20);
		_strokeGapDTF.setHorizontalAlignment(JTextField.RIGHT);
		_strokeGapDTF.addActionListener(_shapeStrokeAction);
		_strokeGapDTF.addFocusListener(_shapeStrokeAction);
		gbc = new GridBagConstraints(
				2,
				0,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,0,10),
				0,
				0);
		gbl.setConstraints(_strokeGapDTF, gbc);
		add(_strokeGapDTF);

		// Starts selected, matching the default _rotated value of true.
		_rotatedCB = new JCheckBox(Resources.get(STROKE_ROTATED, "Rotated Shapes"), true);
		_rotatedCB.addItemListener(_shapeStrokeItem);
		gbc = new GridBagConstraints(
				0,
				3,
				2,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,10,10),
				0,
				0);
		gbl.setConstraints(_rotatedCB, gbc);
		add(_rotatedCB);

		// Center starts selected, matching the default placement 0.
		_shapeCenteredRB = new JRadioButton(Resources.get(STROKE_CENTER, "Center"), true);
		_shapeCenteredRB.addActionListener(_shapeStrokeAction);
		gbc = new GridBagConstraints(
				0,
				4,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0,10,0,0),
				0,
				0);
		gbl.setConstraints(_shapeCenteredRB, gbc);
		add(_shapeCenteredRB);

		_shapeAboveRB = new JRadioButton(Resources.get(STROKE_OUTSIDE, "Outside"), false);
		_shapeAboveRB.addActionListener(_shapeStrokeAction);
		gbc = new GridBagConstraints(
				1,
				4,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0,10,0,0),
				0,
				0);
		gbl.setConstraints(_shapeAboveRB, gbc);
		add(_shapeAboveRB);

		_shapeUnderRB = new JRadioButton(Resources.get(STROKE_INSIDE, "Inside"), false);
		_shapeUnderRB.addActionListener(_shapeStrokeAction);
		gbc = new GridBagConstraints(
				2,
				4,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(0,10,0,0),
				0,
				0);
		gbl.setConstraints(_shapeUnderRB, gbc);
		add(_shapeUnderRB);

		// The group keeps exactly one of the three placement buttons selected.
		ButtonGroup bg = new ButtonGroup();
		bg.add(_shapeCenteredRB);
		bg.add(_shapeAboveRB);
		bg.add(_shapeUnderRB);

		_dndL = new JLabel(Resources.get(STROKE_DESIGN, "Shape design:"));
		gbc = new GridBagConstraints(
				0,
				5,
				2,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,0,10),
				0,
				0);
		gbl.setConstraints(_dndL, gbc);
		add(_dndL);

		// dnd view
		_dndView = new LxView();
		_dndGraph = new LxGraph();
		_dndView.setGraph(_dndGraph);
		Dimension dimension = new Dimension(300, 200);
		_dndView.setSize(dimension);
		_dndView.setPreferredSize(dimension);
		_dndView.setEditMode(2);
		_dndView.setAntialiasingActivated(true);
		// The container listener toggles Clear and the item listener toggles Add, so both buttons
		// follow the graph's contents and selection.
		_dndGraph.addContainerListener(_containerListener);
		_dndGraph.addItemListener(_itemListener);
		// Twelve rows tall, with an ipady of 130 added to the scroll pane's minimum height.
		gbc =
			new GridBagConstraints(
				0,
				6,
				8,
				12,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,10,10),
				0,
				130);
		JScrollPane dndScrollPane = new JScrollPane(_dndView);
		gbl.setConstraints(dndScrollPane, gbc);
		add(dndScrollPane);

		// buttons to load, clear and add shapes to the stroke
		_loadDNDB = new JButton(Resources.get(SHAPE_LOAD, "Load"));
		_loadDNDB.addActionListener(_shapeStrokeAction);
		gbc =
			new GridBagConstraints(
				9,
				6,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,0),
				0,
				0);
		gbl.setConstraints(_loadDNDB, gbc);
		add(_loadDNDB);

		_clearDNDB = new JButton(Resources.get(SHAPE_CLEAR, "Clear"));
		// Disabled until the container listener sees a component added to the design graph.
		_clearDNDB.setEnabled(false);
		_clearDNDB.addActionListener(_shapeStrokeAction);
		gbc =
			new GridBagConstraints(
				9,
				7,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,0),
				0,
				0);
		gbl.setConstraints(_clearDNDB, gbc);
		add(_clearDNDB);

		_addDNDB = new JButton(Resources.get(SHAPE_ADD, "Add"));
		_addDNDB.addActionListener(_shapeStrokeAction);
		// Disabled until the item listener sees a selection in the design graph.
		_addDNDB.setEnabled(false);
		gbc =
			new GridBagConstraints(
				9,
				8,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,0),
				0,
				0);
		gbl.setConstraints(_addDNDB, gbc);
		add(_addDNDB);

		_strokeL = new JLabel(Resources.get(STROKE_PREVIEW, "Preview:"));
		gbc =
			new GridBagConstraints(
				0,
				19,
				2,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,0,10),
				0,
				0);
		gbl.setConstraints(_strokeL, gbc);
		add(_strokeL);

		// preview the shape stroke
		_shapeStrokeViewPanel = new ShapeStrokePreviewPanel(this);
		gbc =
			new GridBagConstraints(
				0,
				20,
				8,
				8,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.BOTH,
				new Insets(10,10,10,10),
				0,
				70);
		gbl.setConstraints(_shapeStrokeViewPanel, gbc);
		add(_shapeStrokeViewPanel);

		// buttons to remove or clear the whole stroke
		_removeStrokeB = new JButton(Resources.get(STROKE_REMOVE, "Remove"));
		// Remove and Clear for the pattern are enabled by the Add branch and disabled again as
		// shapes are removed.
		_removeStrokeB.setEnabled(false);
		_removeStrokeB.addActionListener(_shapeStrokeAction);
		gbc =
			new GridBagConstraints(
				9,
				20,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,0),
				0,
				0);
		gbl.setConstraints(_removeStrokeB, gbc);
		add(_removeStrokeB);
		_clearStrokeB = new JButton(Resources.get(STROKE_CLEAR, "Clear"));
		_clearStrokeB.setEnabled(false);
		_clearStrokeB.addActionListener(_shapeStrokeAction);
		gbc =
			new GridBagConstraints(
				9,
				21,
				1,
				1,
				100,
				100,
				GridBagConstraints.WEST,
				GridBagConstraints.NONE,
				new Insets(0,0,0,0),
				0,
				0);
		gbl.setConstraints(_clearStrokeB, gbc);
		add(_clearStrokeB);
	}

	// listener

	private ItemListener _itemListener = new ItemListener() {
		public void itemStateChanged(ItemEvent e) {
			// Add is enabled only while at least one object is selected in the design graph.
			if (_dndGraph.getSelectedObjects().length >= 1) {
				_addDNDB.setEnabled(true);
			} else {
				_addDNDB.setEnabled(false);
			}
		}
	};

	private LxContainerListener _containerListener = new LxContainerListener() {
		public void componentAdded(LxContainerEvent e) {
			_clearDNDB.setEnabled(true);
		}
		public void componentRestacked(LxContainerEvent e) {
		}
		public void componentRemoved(LxContainerEvent e) {
			// Clear is disabled again once the last component is gone.
			if (_dndGraph.getComponentCount() < 1) {
				_clearDNDB.setEnabled(false);
			}
		}
	};

	/**
	 * One listener serves every button, the radio buttons and the gap field, and tells them apart
	 * by the event source.
	 */
	private LxFocusActionListener _shapeStrokeAction = new LxFocusActionListener() {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _shapeCenteredRB) {
				ShapeStrokeSettings._shapePlacement = 0;
				updateShapeStrokePanel();
			} else if (e.getSource() == _shapeAboveRB) {
				ShapeStrokeSettings._shapePlacement = 1;
				updateShapeStrokePanel();
			} else if (e.getSource() == _shapeUnderRB) {
				ShapeStrokeSettings._shapePlacement = 2;
				updateShapeStrokePanel();
			} else if (e.getSource() == _strokeGapDTF) {
				if (_strokeGapDTF.getText().length() == 0)
					return;
				// Negative input is made positive, so "-12.5" gives 12.5; empty text or a zero gap
				// keeps the previous gap.
				float gap = Math.abs(new Float(_strokeGapDTF.getText()).floatValue());
				// stroke gap cannot be 0
				if (gap == 0)
					return;
				ShapeStrokeSettings._gap = gap;
				updateShapeStrokePanel();
			// drag'n'drop panel
			} else if (e.getSource() == _addDNDB) {
				Object[] selectedObjects = _dndGraph.getSelectedObjects();
				LxVectorial tempVec = null;
				boolean vectorial = false;
				for (int i = 0; i < selectedObjects.length; i++) {
					if (selectedObjects[i] instanceof LxVectorial) {
						tempVec = (LxVectorial) selectedObjects[i];
						// Only LxVectorial objects are taken, and an object that is already in the
						// list is added again, so it repeats in the pattern.
						ShapeStrokeSettings._shapes.add(tempVec);
						vectorial = true;
					}
				}
				if (vectorial) {
					// Remove is enabled only with more than one shape; Clear with at least one.
					if (ShapeStrokeSettings._shapes.size() > 1) {
						_removeStrokeB.setEnabled(true);
					}
					_clearStrokeB.setEnabled(true);
				}
				Comparator comparator = new Comparator() {
					public int compare(Object o1, Object o2) {
						LxComponent c1 = (LxComponent) o1;
						LxComponent c2 = (LxComponent) o2;
						if (c1.getX() < c2.getX())
							return -1;
						else if (c1.getX() > c2.getX()) {
							return 1;
						} else {
							return 0;
						}
					}
					public int equals(Object o1, Object o2) {
						LxComponent c1 = (LxComponent) o1;
						LxComponent c2 = (LxComponent) o2;
						if (c1.getX() == c2.getX())
							return 0;
						else {
							return -1;
						}
					}
				};
				// sort the shapes by their x position,
				// so the stroke is "ordered" from left to right
				Object[] shapes = ShapeStrokeSettings._shapes.toArray();
				// Arrays.sort on objects is stable, so shapes with equal x keep their list order;
				// for example, x values 80, 20 and 50 become 20, 50 and 80. The sort and the
				// update run even when no vectorial object was selected.
				Arrays.sort(shapes, comparator);
				ShapeStrokeSettings._shapes.clear();
				for (int i = 0; i < shapes.length; i++) {
					ShapeStrokeSettings._shapes.add(shapes[i]);
				}
				updateShapeStrokePanel();
			} else if (e.getSource() == _loadDNDB) {
				FileDialog fd = new FileDialog();
				fd.showOpenDialog(ShapeStrokePanel.this);
				File file = fd.getSelectedFile();
				// Only files whose name ends in "jlx" are read; a cancelled dialog or any other
				// file does nothing.
				if (file != null && file.getName().endsWith("jlx")) {
					FileInputStream fis =null;
					try {
						fis = new FileInputStream(file);
						_dndGraph.readFromJLX(fis);
						// we should load shapes only
						// so remove groups, texts, links and lines
						LxComponent[] components = _dndGraph.getComponents();
						for (int i = 0; i < components.length; i++) {
							if (components[i] instanceof LxAbstractGroup) {
								_dndGraph.remove(components[i]);
							} else if (components[i] instanceof LxAbstractText) {
								_dndGraph.remove(components[i]);
							} else if (components[i] instanceof LxAbstractTextArea) {
								_dndGraph.remove(components[i]);
							} else if (components[i] instanceof LxAbstractLink) {
								_dndGraph.remove(components[i]);
							} else if (components[i] instanceof LxAbstractLine) {
								_dndGraph.remove(components[i]);
							}
						}
						((LxAbstractView) _dndGraph.getView(0)).fitToGraph(0,0);
					} catch (IOException e1) {
						e1.printStackTrace();
					} finally {
						// The stream is closed in finally, so it is released whether or not
						// reading failed.
						if (fis != null) {
							try {
								fis.close();
							} catch (IOException e2) {
								e2.printStackTrace();
							}
						}
					}
				}
			} else if (e.getSource() == _clearDNDB) {
				// Empties only the design graph; the pattern in ShapeStrokeSettings and the
				// preview stay unchanged.
				_dndGraph.removeAll();
			} else if (e.getSource() == _removeStrokeB) {
				if (ShapeStrokeSettings._shapes.size() >= 1) {
					// Drops the last shape, which after Add's sort is the rightmost one.
					ShapeStrokeSettings._shapes.remove(ShapeStrokeSettings._shapes.size() - 1);
				}
				// As in the Add branch, Remove stays enabled only while more than one shape is
				// left.
				if (ShapeStrokeSettings._shapes.size() == 1) {
					_removeStrokeB.setEnabled(false);
				}
				if (ShapeStrokeSettings._shapes.size() < 1) {
					_removeStrokeB.setEnabled(false);
					_clearStrokeB.setEnabled(false);
				}
				updateShapeStrokePanel();
			} else if (e.getSource() == _clearStrokeB) {
				ShapeStrokeSettings._shapes.clear();
				_removeStrokeB.setEnabled(false);
				_clearStrokeB.setEnabled(false);
				updateShapeStrokePanel();
			}

		}
	};

	private ItemListener _shapeStrokeItem = new ItemListener() {
        public void itemStateChanged(ItemEvent e) {
            if (e.getSource() == _rotatedCB) {
                ShapeStrokeSettings._rotated = _rotatedCB.isSelected();
                if (_rotatedCB.isSelected()) {
                    _shapeAboveRB.setEnabled(true);
                    _shapeUnderRB.setEnabled(true);
                } else {
                    // Without rotation only centered placement is allowed, so Center is forced and
                    // the other two buttons are disabled.
                    _shapeCenteredRB.setSelected(true);
                    ShapeStrokeSettings._shapePlacement = 0;
                    _shapeAboveRB.setEnabled(false);
                    _shapeUnderRB.setEnabled(false);
                }
            }
			updateShapeStrokePanel();
		}
	};

	void initalizeShapeStrokePanel() {
		// Copies the shared settings into the controls; a placement outside 0 to 2 leaves the
		// radio buttons unchanged after a message is printed.
		_strokeGapDTF.setText(new Float(ShapeStrokeSettings._gap).toString());
		_rotatedCB.setSelected(ShapeStrokeSettings._rotated);
		switch (ShapeStrokeSettings._shapePlacement) {
			case 0 :
				_shapeCenteredRB.setSelected(true);
				break;
			case 1 :
				_shapeAboveRB.setSelected(true);
				break;
			case 2 :
				_shapeUnderRB.setSelected(true);
				break;
			default :
				System.out.println("What are you doing here?");
		}
	}

	void updateShapeStrokePanel() {
		Shape[] shapes = null;
		// shapes stays null when the list is empty; otherwise each entry contributes only the
		// first shape returned by its getShape().
		if (ShapeStrokeSettings._shapes.size() >= 1) {
			shapes = new Shape[ShapeStrokeSettings._shapes.size()];
			for (int i = 0; i < ShapeStrokeSettings._shapes.size(); i++) {
				shapes[i] =
					((LxVectorial) ShapeStrokeSettings._shapes.get(i)).getShape()[0];
			}
		}
		// Requires _shapeStroke to be non-null; all settings are pushed on every call, not just
		// the one that changed.
		_shapeStroke.setGap(ShapeStrokeSettings._gap);
		_shapeStroke.setGapAdjustLimit(ShapeStrokeSettings._gapAdjustLimit);
		_shapeStroke.setRotated(ShapeStrokeSettings._rotated);
		_shapeStroke.setShapePlacement(ShapeStrokeSettings._shapePlacement);
		_shapeStroke.setPattern(shapes);
		_shapeStrokeViewPanel.repaint();
	}

	/**
	 * All fields are static, so they outlive any single panel and are shared by every
	 * ShapeStrokePanel.
	 */
	static class ShapeStrokeSettings {

		static float _gap = 50f;
    	static int _gapAdjustLimit = 20;
    	static int _shapePlacement = 0;
    	static boolean _rotated = true;

    	// for setting the shapes in the stroke
    	static ArrayList _shapes = new ArrayList();
    }

}
