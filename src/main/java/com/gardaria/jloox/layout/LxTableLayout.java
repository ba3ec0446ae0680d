package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A simple grid layout manager. The gap is always 0<BR>
 * The layout can be done filling in x only, in y only, handling both
 * directions, with best ratio, or with fixed spacing<BR>
 * <b>Note : </b> There is NO locking here.
 */
public class LxTableLayout extends LxLayoutManager {
	static final String CLASS_NAME = "LxTableLayout";

	//-----------------------
	// Constants
	//-----------------------

	/** Constant to choose to fill in x direction (y direction is adapted following the other settings)*/
	public final static int FILL_X_METHOD = 0;

	/** Constant to choose to fill in y direction (x direction is adapted following the other settings)*/
	public final static int FILL_Y_METHOD = 1;

	/** Constant to choose to fill in the direction leading to the best ratio -- no alteration. */
	public final static int FILL_BEST_METHOD = 2;

	/** Constant to choose to fill in both directions, with separate x and y spacings. */
	public final static int FILL_BOTH_METHOD = 3;

	/** Constant to choose not use an adaptative spacing, but a fixed one */
	public final static int FIXED_SPACING_METHOD = 4;

	/** Constant used to place components following the order they exist into the container's list */
	public final static int LIST_ORDER = 0;

	/** Constant used to place components following the closest position order*/
	public final static int POSITION_ORDER = 1;

	/**
	  * Constant used to place components by closest position order,
	  * Handling first selected elements<BR>
	  * (does not lock calls to other methods, so selecting a different element than the
	  * one being placed can break the layout).
	  */
	public final static int SELECTED_FIRST_ORDER = 2;

	/** Constant defining the error cause for a not enough space in container error */
	public final static int ERROR_NOT_ENOUGH_SPACE = 1;

	/** Constant defining the error cause for an internal error. */
	public final static int ERROR_INTERNAL_ERROR = 2;

	//--------------------------------
	// Resources
	//--------------------------------

	private final static String ACTION = "table-settings-dialog";

	private final static String DIALOG_TITLE = ACTION+"Title";

	private final static String DIALOG_METHOD_LABEL = ACTION+"MethodLabel";
	private final static String DIALOG_RATIO_LABEL = ACTION+"RatioLabel";

	private final static String DIALOG_FILL_X_LABEL = ACTION+"FillXLabel";
	private final static String DIALOG_FILL_Y_LABEL = ACTION+"FillYLabel";
	private final static String DIALOG_FILL_BEST_LABEL = ACTION+"FillBestLabel";
	private final static String DIALOG_FILL_BOTH_LABEL = ACTION+"FillBothLabel";

	private final static String DIALOG_ORDER_LABEL = ACTION+"OrderLabel";

	private final static String DIALOG_LIST_ORDER_LABEL = ACTION+"ListOrderLabel";
	private final static String DIALOG_POSITION_ORDER_LABEL = ACTION+"PositionOrderLabel";
	private final static String DIALOG_SELECTED_ORDER_LABEL = ACTION+"SelectedOrderLabel";

	private final static String DIALOG_FIXED_LABEL = ACTION+"FixedLabel";
	private final static String DIALOG_HORI_FIXED_LABEL = ACTION+"HorizontalSpacingLabel";
	private final static String DIALOG_VERT_FIXED_LABEL = ACTION+"VerticalSpacingLabel";

	//--------------------------------
	// Ivars
	//--------------------------------

	private int _method = FILL_BEST_METHOD;
	private int _order = SELECTED_FIRST_ORDER;

	private double _spaceRatio = 1.0;

	private double _fixedXSpacing = 100.0;
	private double _fixedYSpacing = 100.0;

	//--------------------------------
	// Constructors
	//--------------------------------

	/** Constructs a new table layout manager */
	public LxTableLayout() {
	}

	/** Constructs a new table layout manager for <code>container</code> */
	public LxTableLayout(LxContainer container) {
		super(container);
	}

	/** Constructs a new table layout manager for <code>bounds</code> */
	public LxTableLayout(Rectangle2D bounds) {
		super(bounds);
	}

	/** Constructs a new table layout manager for <code>container</code> and <code>bounds</code> */
	public LxTableLayout(LxContainer container, Rectangle2D bounds) {
		super(container, bounds);
	}

	//--------------------------------
	// Object methods
	//--------------------------------

	public void readFromJLX(InputStream in, String path)
		throws IOException
	{
		super.readFromJLX(in, path);
		// Fields must be read in exactly the order saveAsJLX writes them (method, order, ratio, x
		// spacing, y spacing, then the end-of-part marker), after the superclass part.
		_method = LxSaveUtils.readInt(in);
		_order = LxSaveUtils.readInt(in);
		_spaceRatio = LxSaveUtils.readDouble(in);
		_fixedXSpacing = LxSaveUtils.readDouble(in);
		_fixedYSpacing = LxSaveUtils.readDouble(in);
		LxSaveUtils.readEndOfPart(in);
	}

	public void saveAsJLX(OutputStream out)
		throws IOException
	{
		// The superclass part is written first and readFromJLX reads it back first; keep the five
		// values and the end-of-part marker in this order.
		super.saveAsJLX(out);
		LxSaveUtils.writeInt(out, _method);
		LxSaveUtils.writeInt(out, _order);
		LxSaveUtils.writeDouble(out, _spaceRatio);
		LxSaveUtils.writeDouble(out, _fixedXSpacing);
		LxSaveUtils.writeDouble(out, _fixedYSpacing);
		LxSaveUtils.writeEndOfPart(out);
	}


	//--------------------------------
	// Actions
	//--------------------------------

	/**
	  * Creates a new table layout manager interactively. Launches a display
	  * to select a place for the layout manager in the view.
	  */
	public static void createInteractively(LxAbstractView view) {
		// The class object is looked up once and cached in layoutClass; a missing class surfaces
		// as NoClassDefFoundError from classForName.
		LxAbstractRectangle.createInteractively(layoutClass == null
			? (layoutClass = classForName("com.gardaria.jloox.layout.LxTableLayout"))
			: layoutClass, view);
	}

	//--------------------------------
	// Protected methods
	//--------------------------------

	/** Creates the settings dialog */
	protected LxLayoutManager.SettingsDialog createSettingsDialog() {
		LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
		dialog.setTitle(Resources.get(DIALOG_TITLE, "Table layout settings"));

		JPanel fixed = new JPanel();

		GridBagLayout lay = new GridBagLayout();
		GridBagConstraints cons = new GridBagConstraints();

		JLabel hFixedLabel = new JLabel(Resources.get(DIALOG_HORI_FIXED_LABEL, "Horizontal fixed spacing"));
		JLabel vFixedLabel = new JLabel(Resources.get(DIALOG_VERT_FIXED_LABEL, "Vertical fixed spacing"));

		JLabel ratioLabel = new JLabel(Resources.get(DIALOG_RATIO_LABEL, "Fill ratio"));

		// The fields start from the current settings; edits reach the layout only through the
		// apply listener below.
		final SettingsDialog.JDoubleField hFixedField = dialog.new JDoubleField(_fixedXSpacing);		
		final SettingsDialog.JDoubleField vFixedField = dialog.new JDoubleField(_fixedYSpacing);		
		final SettingsDialog.JDoubleField ratioField = dialog.new JDoubleField(_spaceRatio);

		fixed.setLayout(lay);
		fixed.setBorder(SettingsDialog.stdHalfBorder);

		cons.weighty = 1;
		cons.weightx = 1;
		cons.insets = SettingsDialog.stdInsets;
		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.EAST;
		lay.setConstraints(hFixedLabel, cons);
		fixed.add(hFixedLabel);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.anchor = GridBagConstraints.CENTER;
		lay.setConstraints(hFixedField, cons);
		fixed.add(hFixedField);

		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.EAST;
		lay.setConstraints(vFixedLabel, cons);
		fixed.add(vFixedLabel);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.anchor = GridBagConstraints.CENTER;
		lay.setConstraints(vFixedField, cons);
		fixed.add(vFixedField);

		cons.gridwidth = 1;
		cons.anchor = GridBagConstraints.EAST;
		lay.setConstraints(ratioLabel, cons);
		fixed.add(ratioLabel);

		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.anchor = GridBagConstraints.CENTER;
		lay.setConstraints(ratioField, cons);
		fixed.add(ratioField);

		// Order
		
		JPanel orderP = new JPanel(new BorderLayout());
		JPanel panelP = new JPanel();
		
		panelP.setLayout(new BoxLayout(panelP, BoxLayout.Y_AXIS));
		orderP.setBorder(SettingsDialog.stdBorder);
		orderP.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Layout order")));
		orderP.add(BorderLayout.CENTER, panelP);
		orderP.add(BorderLayout.WEST, Box.createHorizontalStrut(20));
		
		ButtonGroup group = new ButtonGroup();
		
		final JRadioButton listButton = new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL, "List Order"),
											_order == LIST_ORDER);
		final JRadioButton positionButton = new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL, "Closest position"),
											_order == POSITION_ORDER);
		final JRadioButton selectedFirstButton = new JRadioButton(Resources.get(DIALOG_SELECTED_ORDER_LABEL, "Closest position, selected first"),
											_order == SELECTED_FIRST_ORDER);
			
		group.add(listButton);
		group.add(positionButton);
		group.add(selectedFirstButton);
		
		panelP.add(listButton);
		panelP.add(positionButton);
		panelP.add(selectedFirstButton);		
		
		// Layout method

		JPanel methodP = new JPanel(new BorderLayout());
		JPanel cornerP = new JPanel();
		
		cornerP.setLayout(new BoxLayout(cornerP, BoxLayout.Y_AXIS));
		methodP.setBorder(SettingsDialog.stdBorder);
		methodP.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_METHOD_LABEL, "Layout method")));
		methodP.add(BorderLayout.CENTER, cornerP);
		methodP.add(BorderLayout.WEST, Box.createHorizontalStrut(20));
		
		ButtonGroup methodGroup = new ButtonGroup();
		
		final JRadioButton fillXButton = new JRadioButton(Resources.get(DIALOG_FILL_X_LABEL, "Fill horizontally"),
											_method == FILL_X_METHOD);
		final JRadioButton fillYButton = new JRadioButton(Resources.get(DIALOG_FILL_Y_LABEL, "Fill vertically"),
											_method == FILL_Y_METHOD);
		final JRadioButton fillBestButton = new JRadioButton(Resources.get(DIALOG_FILL_BEST_LABEL, "Fill best direction"),
											_method == FILL_BEST_METHOD);
		final JRadioButton fillBothButton = new JRadioButton(Resources.get(DIALOG_FILL_BOTH_LABEL, "Fill both"),
											_method == FILL_BOTH_METHOD);
		final JRadioButton fixedButton = new JRadioButton(Resources.get(DIALOG_FIXED_LABEL, "Fixed spacing"),
											_method == FIXED_SPACING_METHOD);
		
		methodGroup.add(fillXButton);
		methodGroup.add(fillYButton);
		methodGroup.add(fillBestButton);
		methodGroup.add(fillBothButton);
		methodGroup.add(fixedButton);
		
		cornerP.add(fillXButton);
		cornerP.add(fillYButton);
		cornerP.add(fillBestButton);
		cornerP.add(fillBothButton);
		cornerP.add(fixedButton);
		
		// Fixed spacing uses only the two spacing fields, and every other method uses only the
		// ratio, so the fields not in use are disabled.
		fixedButton.addChangeListener(new ChangeListener() {
										public void stateChanged(ChangeEvent e) {
											boolean def = fixedButton.isSelected();
											
											hFixedField.setEnabled(def);
											vFixedField.setEnabled(def);
											ratioField.setEnabled(!def);										
										}
									});

		
		// The change listener fires only on later toggles, so the enabled state for the initial
		// selection is set here.
		boolean fixed2 = fixedButton.isSelected();
		
		hFixedField.setEnabled(fixed2);
		vFixedField.setEnabled(fixed2);
		ratioField.setEnabled(!fixed2);										

		// Add...

		JPanel panel = dialog.getMainPanel();

		panel.add(Box.createVerticalGlue());
		panel.add(orderP);
		panel.add(Box.createVerticalGlue());
		panel.add(Box.createVerticalStrut(6));
		panel.add(methodP);
		panel.add(Box.createVerticalGlue());
		panel.add(Box.createVerticalStrut(6));
		panel.add(fixed);
		panel.add(Box.createVerticalGlue());
		
		dialog.addApplyListener(new ActionListener() {
											public void actionPerformed(ActionEvent e) {
												// Anything but the first two buttons maps to
												// SELECTED_FIRST_ORDER, and anything but the first
												// four to FIXED_SPACING_METHOD.
												if (listButton.isSelected())
													_order = LIST_ORDER;
												else if (positionButton.isSelected())
													_order = POSITION_ORDER;
												else
													_order = SELECTED_FIRST_ORDER;
													
												if (fillXButton.isSelected())
													_method = FILL_X_METHOD;
												else if (fillYButton.isSelected())
													_method = FILL_Y_METHOD;
												else if (fillBestButton.isSelected())
													_method = FILL_BEST_METHOD;
												else if (fillBothButton.isSelected())
													_method = FILL_BOTH_METHOD;
												else
													_method = FIXED_SPACING_METHOD;
													
												// Order and method are already stored before the
												// numbers are checked. NaN in the horizontal field
												// keeps both old spacings, while NaN only in the
												// vertical one keeps the new horizontal value.
												if (_method == FIXED_SPACING_METHOD) {
													double value = hFixedField.getValue();
							
													if (Double.isNaN(value))
														return;											
												
													_fixedXSpacing = value;
	
													value = vFixedField.getValue();
							
													if (Double.isNaN(value))
														return;											
												
													_fixedYSpacing = value;												
												} else {
													double value = ratioField.getValue();
							
													if (Double.isNaN(value))
														return;											
												
													_spaceRatio = value;
												}												
											}
										});

		dialog.pack();
		
		return dialog;
	}

	/** Performs the layout effectuation */
	protected int performLayout() {
		final LxComponent[] components = getComponents();
		final int componentCount = getComponentCount();
		int nx, ny, spaceCount;
		double xSpacing, ySpacing;
		final double fXSpacing, fYSpacing;
		final double width = getWidth();
		final double height = getHeight();

		directLinks();

		if (_method != FIXED_SPACING_METHOD) {
			// The grid must hold ratio times as many cells as there are components, e.g. 10
			// components at ratio 1.5 ask for 15 cells.
			spaceCount = (int)Math.ceil((double)componentCount * _spaceRatio);
			
			// Over sampling
			
			nx = (int)Math.ceil(Math.sqrt((double)spaceCount * width / height));

			// Start from the column count that gives square cells, then add columns until columns
			// times whole rows reaches spaceCount. E.g. 200x100 with 8 cells: sqrt(16) = 4
			// columns, 4*100/200 = 2 rows, 8 cells.
			int nxMax = Math.max(spaceCount, (int)Math.ceil(width / height));

			while (nx * (int)((double)nx * height / width) < spaceCount && nx < nxMax)
				nx++;

			// Same search with rows as the free variable; both counts are needed because the
			// branches below may derive either one from the other.
			ny = (int)Math.ceil(Math.sqrt((double)spaceCount * height / width));

			int nyMax = Math.max(spaceCount, (int)Math.ceil(height / width));

			while (ny * (int)((double)ny * width / height) < spaceCount && ny < nyMax)
				ny++;

			// When either search ends without enough cells, no grid was found and nothing is
			// moved.
			if (nx * (int)((double)nx * height / width) < spaceCount
				|| ny * (int)((double)ny * width / height) < spaceCount)
				return ERROR_INTERNAL_ERROR;
			
			// Spacing
			
			if (_method == FILL_X_METHOD) {
				// Columns fill the width and rows follow from square cells. E.g. width 200, 4
				// columns: spacing 50, rows = (int)(4*100/200) = 2.
				xSpacing = width / (double)nx;
				ny = (int)((double)nx * height / width);
				ySpacing = xSpacing;
			} else if (_method == FILL_Y_METHOD) {
				ySpacing = height / (double)ny;
				nx = (int)((double)ny * width / height);
				xSpacing = ySpacing;
			} else if ((double)width / (double)nx > (double)height / (double)ny) {
				xSpacing = width / (double)nx;
				ny = (int)((double)nx * height / width);
				ySpacing = xSpacing;
			} else {
				ySpacing = height / (double)ny;
				nx = (int)((double)ny * width / height);
				xSpacing = ySpacing;
			}
			
			// FILL_BOTH then stretches x and y independently, so the grid spans the whole width
			// and height with non-square cells.
			if (_method == FILL_BOTH_METHOD) {
				fXSpacing = width / (double)nx;
				fYSpacing = height / (double)ny;
			} else {
				fXSpacing = xSpacing;
				fYSpacing = ySpacing;
			}
		} else {
			// Fixed spacing
			
			fXSpacing = _fixedXSpacing;
			fYSpacing = _fixedYSpacing;
			// Fixed spacing fits as many whole cells as the size allows, e.g. width 350 at spacing
			// 100 gives 3 columns.
			nx = (int)(width / fXSpacing);
			ny = (int)(height / fYSpacing);
		}

		// spaceCount becomes min(cells, components); when it is below componentCount, nothing is
		// placed.
		if (nx * ny < componentCount)
			spaceCount = nx * ny;
		else
			spaceCount = componentCount;

		if (spaceCount < componentCount)
			return ERROR_NOT_ENOUGH_SPACE;

		// Centres sit half a spacing inside the bounds, so each component is centred in its cell.
		final double leftX = getX() + 0.5 * fXSpacing;
		final double topY = getY() + 0.5 * fYSpacing;
		final int fny = ny;
		final int fnx = nx;
		final int fSpaceCount = spaceCount;

		// All moves happen inside one run, bracketed by preLayoutProcess and postLayoutProcess.
		final Runnable runnable = new Runnable() {
										public void run() {
											int i, j, k, index, selectedCount, minI, minX, minY, count;
											double xPos, yPos, x, y, diff, minDiff;

											preLayoutProcess();

											if (_order == LIST_ORDER) {
												// List order fills row by row, left to right, in
												// array order.
												yPos = topY;
												index = 0;

												for (k = 0; k < fny && index < fSpaceCount; k++) {
													xPos = leftX;

													for (i = 0; i < fnx && index < fSpaceCount; i++, index++) {
														components[index].setCenterX(xPos);
														components[index].setCenterY(yPos);											
														xPos += fXSpacing;
													}

													yPos += fYSpacing;
												}
											} else {
												// Init

												boolean boxes[][] = new boolean[fnx][fny];
												LxComponent dummy;
												selectedCount = 0;

												// Move the selected components to the front of the array
												if (_order == SELECTED_FIRST_ORDER) {
													// Selected components are swapped to the front,
													// keeping their relative order; selectedCount marks
													// where they end.
													for (k = 0; k < componentCount; k++) {
														if (components[k].isSelected()) {
															dummy = components[selectedCount];
															components[selectedCount] = components[k];
															components[k] = dummy;
															selectedCount++;
														}
													}
												}
												
												// Sort by position & by selected

												for (k = 0; k < fSpaceCount; k++) {
													// Each pass finds the free cell and unplaced
													// component with the smallest distance and fixes
													// that pair. Passes number at most the cell count,
													// so a free cell always remains.
													minI = -1;
													minX = -1;
													minY = -1;
													minDiff = Double.MAX_VALUE;

													count = componentCount;

													// Until every selected component is placed, only
													// selected ones are candidates, so they claim the
													// nearest cells first.
													if (_order == SELECTED_FIRST_ORDER && k < selectedCount)
														count = selectedCount;

													// Components already placed have been swapped into
													// slots below k, so the search starts at k.
													for (i = k; i < count; i++) {
														x = components[i].getCenterX();
														y = components[i].getCenterY();
														yPos = topY;

														for (j = 0; j < fny; j++, yPos += fYSpacing) {
															xPos = leftX;

															for (int l = 0; l < fnx; l++, xPos += fXSpacing) {
																if (!boxes[l][j]) {
																	// The squared distance is enough for comparison, so
																	// no square root is taken.
																	diff = (x - xPos) * (x - xPos) + (y - yPos) * (y - yPos);

																	// Strict comparison keeps the first minimum found:
																	// lowest component index, then top row, then left
																	// column.
																	if (diff < minDiff) {
																		minDiff = diff;
																		minI = i;
																		minX = l;
																		minY = j;
																	}
																}
															}
														}
													}

													boxes[minX][minY] = true;

													components[minI].setCenterX(leftX + (double)minX * fXSpacing);
													components[minI].setCenterY(topY + (double)minY * fYSpacing);

													// The placed component moves to slot k so the next
													// pass skips it.
													dummy = components[minI];
													components[minI] = components[k];
													components[k] = dummy;
												}
											}

											postLayoutProcess();
										}
									};

		// Invoke
		
		if (Thread.currentThread() instanceof LayoutThread)
			SwingUtilities.invokeLater(runnable);
		else
			runnable.run();

		// 0 means success even when the moves were queued with invokeLater and have not happened
		// yet.
		return 0;
	}

	//--------------------------------
	// Public methods
	//--------------------------------

	/** Adds <code>component</code> to the table layout manager's list. Links are rejected. */
	public void add(LxComponent component) {
		// Links are rejected before the superclass sees them, so the component list holds no
		// links.
		if (component instanceof LxAbstractLink)
			throw new IllegalArgumentException("Links cannot be added to a table layout.");

		super.add(component);
	}

	/** Adds <code>component</code> at <code>index</code> to the table layout manager's list. Links are rejected. */
	public void add(LxComponent component, int index) {
		if (component instanceof LxAbstractLink)
			throw new IllegalArgumentException("Links cannot be added to a table layout.");

		super.add(component, index);
	}

	//--------------------------------
	// Accessors
	//--------------------------------

	/** Returns the x fixed spacing between components. This is valid only if _method is FIXED_SPACING_METHOD  */
	public double getFixedXSpacing() {
		return _fixedXSpacing;
	}

	/** Returns the y fixed spacing between components. This is valid only if _method is FIXED_SPACING_METHOD  */
	public double getFixedYSpacing() {
		return _fixedYSpacing;
	}

	/** Returns the layout method. */
	public int getMethod() {
		return _method;
	}

	/** Returns the layout order. */
	public int getOrder() {
		return _order;
	}

	/** Returns the layout ratio. */
	public double getSpaceRatio() {
		return _spaceRatio;
	}

	/** Sets the x fixed spacing between components. This is valid only if _method is FIXED_SPACING_METHOD  */
	public void setFixedXSpacing(double fixedXSpacing) {
		_fixedXSpacing = fixedXSpacing;
	}

	/** Sets the y fixed spacing between components. This is valid only if _method is FIXED_SPACING_METHOD  */
	public void setFixedYSpacing(double fixedYSpacing) {
		_fixedYSpacing = fixedYSpacing;
	}

	/** Sets the layout method. */
	public void setMethod(int method) {
		_method = method;
	}

	/** Sets the layout order. */
	public void setOrder(int method) {
		_order = method;
	}

	/** Sets the layout ratio. */
	public double setSpaceRatio(double spaceRatio) {
		_spaceRatio = spaceRatio;
		return _spaceRatio;
	}

	//--------------------------------------------------
	// Reflection
	//--------------------------------------------------

	static Class layoutClass;

	static Class classForName(String name) {
		try {return Class.forName(name);}

		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
