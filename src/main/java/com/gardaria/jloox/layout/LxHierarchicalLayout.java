package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.hierarchical.Graph;
import com.gardaria.jloox.layout.hierarchical.Hierarchical;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * The hierarchical layout algorithm arranges your diagram's components so that it
 * is divided into several horizontal or vertical layers (according to the specified
 * layout direction), where the root components are placed on the first level.
 */
public class LxHierarchicalLayout extends LxLayoutManager {
	
	/** The name of the class */
	static final String CLASS_NAME = "LxHierarchicalLayout";

	//texts for create interactively
    private static final String ACTION = "hierarchical-settings-dialog";
    /**
     * Each resource key is ACTION followed by a name and a suffix, so the title key is ACTION with
     * "Title" appended.
     */
    private static final String DIALOG_TITLE = ACTION+LxLayoutConstants.TITLE_SUFFIX;
    private static final String DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL = ACTION+"TopToBottomDirection"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL = ACTION+"BottomToTopDirection"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL = ACTION+"LeftToRightDirection"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL = ACTION+"RightToLeftDirection"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL = ACTION+"UpperLeftCornerAlignment"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_CENTER_ALIGNMENT_LABEL = ACTION+"CenterAlignment"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_ROOT_SELECTION_LABEL = ACTION+"RootSelection"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL = ACTION+"SelectedComponentAsRoot"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_VERTICAL_SPACING_LABEL = ACTION+"VerticalSpacing"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_DIRECTION_LABEL = ACTION+"Direction"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_ALIGNMENT_LABEL = ACTION+"Alignment"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_HORIZONTAL_SPACING_LABEL = ACTION+"HorizontalSpacing"+LxLayoutConstants.LABEL_SUFFIX;
    private static final String DIALOG_STRAIGHTEN_PATHS_LABEL = ACTION+"StraightenPaths"+LxLayoutConstants.LABEL_SUFFIX;
	
    /** The constant to specify the upper left corner alignment */
    public static final int UPPER_LEFT_CORNER_ALIGNMENT = 0;

    /** The constant to specify the center alignment */
    public static final int CENTER_ALIGNMENT = 1;

    /** The constants to specify the layout direction. */
    public static final int TOP_TO_BOTTOM = 0, BOTTOM_TO_TOP = 1,
    			LEFT_TO_RIGHT = 2, RIGHT_TO_LEFT = 3;
    
    
    /** The return code indicating the graph contains cycles */
    public static final int ERROR_GRAPH_CONTAINS_CYCLES = 1;
    
    /** The return code indicating there isn't more than one component for the algorithm to work */
    public static final int ERROR_ONLY_ONE_NODE = 2;
    
    
    /** The return code indicating there are too many nested levels of sub-graphs */
    public static final int ERROR_TOO_MANY_NESTED_SUBGRAPHS = 3;
    
    
    /** The code corresponding to the display of the popup error messages. */
    public final static int DISPLAY_POPUP_ENABLED = 0;
    
    /** The code not to display popup error window. */
    public final static int DISPLAY_POPUP_DISABLED = 1;

    
    private double _verticalSpacing;
    private double _horizontalSpacing;
    private int _direction;
    private int _alignment;
    private boolean _rootSelected;
    private LxComponent[] _roots;
    
    private boolean _straightenPaths;

    
    private int _maxNested;
    
    private int _popupPolicy;

    
    /**
     * Constructs a hierarchical algorithm to arrange your components in horizontal or vertical layers.
     * @see #LxLayoutManager() LxLayoutManager Constructor
     */
    public LxHierarchicalLayout() {
    	super();
    	// All four constructors set the same defaults and must be kept in step.
    	_verticalSpacing = _horizontalSpacing = 10;
    	_direction = TOP_TO_BOTTOM;
    	_alignment = UPPER_LEFT_CORNER_ALIGNMENT;
    	_rootSelected = false;
    	_roots = null;
    	_straightenPaths = false;
		// The default limit of 50 is handed to Hierarchical as its maximum number of levels on
		// each run.
		_maxNested = 50;
		_popupPolicy = DISPLAY_POPUP_ENABLED;
    }
   
    /**
     * Constructs a hierarchical algorithm to arrange your components in horizontal or vertical layers
     * for the specified container.
     * @param container the container (typically a diagram) where you want to
     * apply the layout manager
     * @see #LxLayoutManager(LxContainer) LxLayoutManager Constructor
     */
    public LxHierarchicalLayout(LxContainer container) {
    	super(container);
    	_verticalSpacing = _horizontalSpacing = 10;
    	_direction = TOP_TO_BOTTOM;
    	_alignment = UPPER_LEFT_CORNER_ALIGNMENT;
    	_rootSelected = false;
    	_roots = null;
    	_straightenPaths = false;
		_maxNested = 50;
		_popupPolicy = DISPLAY_POPUP_ENABLED;
    }
   
   /**
    * Constructs a hierarchical algorithm to arrange your components in horizontal or vertical layers
    * for the given bounds.
    * @param bounds the bounds of the layout manager
    * @see #LxLayoutManager(Rectangle2D) LxLayoutManager Constructor
    */
    public LxHierarchicalLayout(Rectangle2D bounds) {
    	super(bounds);
    	_verticalSpacing = _horizontalSpacing = 10;
    	_direction = TOP_TO_BOTTOM;
    	_alignment = UPPER_LEFT_CORNER_ALIGNMENT;
    	_rootSelected = false;
    	_roots = null;
    	_straightenPaths = false;
		_maxNested = 50;
		_popupPolicy = DISPLAY_POPUP_ENABLED;
    }
   
    /**
     * Constructs a hierarchical algorithm to arrange your components in horizontal or vertical layers
     * for the specified container and bounds.
     * @param container the container (typically a diagram) where you want to
     * apply the layout manager
     * @param bounds the bounds of the layout manager
     * @see #LxLayoutManager(LxContainer, Rectangle2D) LxLayoutManager Constructor
     */
    public LxHierarchicalLayout(LxContainer container, Rectangle2D bounds) {
    	super (container, bounds);
    	_verticalSpacing = _horizontalSpacing = 10;
    	_direction = TOP_TO_BOTTOM;
    	_alignment = UPPER_LEFT_CORNER_ALIGNMENT;
    	_rootSelected = false;
    	_roots = null;
    	_straightenPaths = false;
		_maxNested = 50;
		_popupPolicy = DISPLAY_POPUP_ENABLED;
    }
 
    /**
     * Loads the layout settings from a stream.
     * @param is the stream to load the <CODE>LxHierarchicalLayout</CODE> from
     * @param who the name of the part to be read 
     * @throws IOException if a problem occurred in the read
     * @see #readFromJLX(InputStream,String) LxLayoutManager.readFromJLX
     */
    public void readFromJLX(InputStream is, String who) throws IOException {
    	// The fields must be read in exactly the order saveAsJLX writes them. The roots, nesting
    	// limit and popup policy are not stored, so they keep their current values.
    	super.readFromJLX(is, who);
    	
		_direction = LxSaveUtils.readInt (is);
		
		_verticalSpacing = LxSaveUtils.readDouble (is);
		_horizontalSpacing = LxSaveUtils.readDouble (is);
		
		_alignment = LxSaveUtils.readInt (is);
		
		_rootSelected = LxSaveUtils.readBoolean (is);
		
		_straightenPaths = LxSaveUtils.readBoolean (is);
		
		LxSaveUtils.readEndOfPart (is);
    }

	/**
     * Saves the layout settings to a stream.
     * @param os the stream to save this <CODE>LxHierarchicalLayout</CODE> to
     * @throws IOException if a problem occurred in the save
     * @see #saveAsJLX(OutputStream) LxLayoutManager.saveAsJLX
     */
    public void saveAsJLX(OutputStream os) throws IOException {
    	// The order written here is direction, vertical spacing, horizontal spacing, alignment,
    	// root selection, straighten paths, then the end marker. It must stay in step with
    	// readFromJLX.
    	super.saveAsJLX(os);
    	
        LxSaveUtils.writeInt (os, _direction);
        
        LxSaveUtils.writeDouble (os, _verticalSpacing);
        LxSaveUtils.writeDouble (os, _horizontalSpacing);
        
        LxSaveUtils.writeInt (os, _alignment);
        
        LxSaveUtils.writeBoolean (os, _rootSelected);
        
        LxSaveUtils.writeBoolean (os, _straightenPaths);
        
        LxSaveUtils.writeEndOfPart (os);
    }

	/**
	 * Filled on first use by createInteractively and reused afterwards.
	 */
	static Class layoutClass;
    /**
     * Creates a hierarchical layout interactively on the given view.
     * @param view the view on which the object is going to be created
     * @see LxAbstractRectangle#createInteractively(Class, LxAbstractView) LxAbstractRectangle.createInteractively
     */
    public static void createInteractively(LxAbstractView view) {
		// The class is resolved by name once and cached in layoutClass.
		LxAbstractRectangle.createInteractively((layoutClass != null)? layoutClass:
		(layoutClass = loadClass("com.gardaria.jloox.layout.LxHierarchicalLayout")), view);
    }

    /**
     * Creates and returns the dialog to adjust the layout manager settings.
     * @return a <CODE>SettingsDialog</CODE> instance
     */
	protected SettingsDialog createSettingsDialog() {
		SettingsDialog dlg = super.createSettingsDialog();

		// Resources.get falls back to the given English text when the key has no entry.
		dlg.setTitle(Resources.get(DIALOG_TITLE, "Hierarchical layout settings"));
	
		JPanel spacingPanel = new JPanel();
		spacingPanel.setBorder(SettingsDialog.stdHalfBorder);
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		c.insets = SettingsDialog.stdInsets;

		// VerticalGap SettingsDialog created //
		final SettingsDialog.JDoubleField vGapField;
		JLabel vGapLabel = new JLabel (" "+Resources.get(DIALOG_VERTICAL_SPACING_LABEL, "Vertical spacing"));
		
		JLabel hGapLabel = new JLabel (" "+Resources.get(DIALOG_HORIZONTAL_SPACING_LABEL, "Horizontal spacing"));

		// direction for hierarchical layout dialog //
		JPanel directionPanel = new JPanel(new BorderLayout());
		JPanel buttonsPanel = new JPanel();
		buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.Y_AXIS));
		directionPanel.setBorder(SettingsDialog.stdBorder);
		directionPanel.add(BorderLayout.NORTH, new JLabel(" "+Resources.get(DIALOG_DIRECTION_LABEL, "Layout direction")));
		directionPanel.add(BorderLayout.CENTER, buttonsPanel);
		directionPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));
		ButtonGroup directionGroup = new ButtonGroup();
		// Each button starts selected only if it matches the current direction; the ButtonGroup
		// keeps at most one selected.
		final JRadioButton topToBottomButton = new JRadioButton(" "+Resources.get(DIALOG_TOP_TO_BOTTOM_DIRECTION_LABEL, "Top to bottom"), (_direction == TOP_TO_BOTTOM));
		final JRadioButton bottomToTopButton = new JRadioButton(" "+Resources.get(DIALOG_BOTTOM_TO_TOP_DIRECTION_LABEL, "Bottom to top"), (_direction == BOTTOM_TO_TOP));
		final JRadioButton leftToRightButton = new JRadioButton(" "+Resources.get(DIALOG_LEFT_TO_RIGHT_DIRECTION_LABEL, "Left to right"), (_direction == LEFT_TO_RIGHT));
		final JRadioButton rightToLeftButton = new JRadioButton(" "+Resources.get(DIALOG_RIGHT_TO_LEFT_DIRECTION_LABEL, "Right to left"), (_direction == RIGHT_TO_LEFT));
		directionGroup.add(topToBottomButton);
		directionGroup.add(bottomToTopButton);
		directionGroup.add(leftToRightButton);
		directionGroup.add(rightToLeftButton);
		buttonsPanel.add(topToBottomButton);
		buttonsPanel.add(bottomToTopButton);
		buttonsPanel.add(leftToRightButton);
		buttonsPanel.add(rightToLeftButton);

		// alignment for hierarchical layout dialog //
		JPanel alignmentPanel = new JPanel(new BorderLayout());
		JPanel alignmentButtonsPanel = new JPanel();
		alignmentButtonsPanel.setLayout(new BoxLayout(alignmentButtonsPanel, BoxLayout.Y_AXIS));
		alignmentPanel.setBorder(SettingsDialog.stdBorder);
		alignmentPanel.add(BorderLayout.NORTH, new JLabel(Resources.get(DIALOG_ALIGNMENT_LABEL, "Layout alignment")));
		alignmentPanel.add(BorderLayout.CENTER, alignmentButtonsPanel);
		alignmentPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));
		ButtonGroup alignmentGroup = new ButtonGroup();
		final JRadioButton upperLeftCornerButton = new JRadioButton(" "+Resources.get(DIALOG_UPPER_LEFT_CORNER_ALIGNMENT_LABEL, "Upper left corner"), (getAlignment() == UPPER_LEFT_CORNER_ALIGNMENT));
		final JRadioButton centerButton = new JRadioButton (" "+Resources.get(DIALOG_CENTER_ALIGNMENT_LABEL, "Center"), (getAlignment() == CENTER_ALIGNMENT));
		alignmentGroup.add(upperLeftCornerButton);
		alignmentGroup.add(centerButton);
		alignmentButtonsPanel.add(upperLeftCornerButton);
		alignmentButtonsPanel.add(centerButton);
		
		// root selection for hierarchical layout dialog //
		final JCheckBox rootSelectionCheckBox = new JCheckBox(" "+Resources.get(DIALOG_SELECTED_COMPONENT_AS_ROOT_LABEL, "Selected component as root"), isRootSelected());
		JPanel rootSelectionPanel = new JPanel(new BorderLayout());
		rootSelectionPanel.setBorder(SettingsDialog.stdBorder);
		rootSelectionPanel.add(BorderLayout.NORTH, new JLabel(" "+Resources.get(DIALOG_ROOT_SELECTION_LABEL, "Root selection")));
		rootSelectionPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));
		rootSelectionPanel.add(BorderLayout.CENTER, rootSelectionCheckBox);
	
		// JDoubleField is an inner class of SettingsDialog, so it is created through the dialog
		// instance.
		vGapField = dlg.new JDoubleField(_verticalSpacing);
		
		// HorizontalGap SettingsDialog created //
		final SettingsDialog.JDoubleField hGapField = dlg.new JDoubleField(_horizontalSpacing);

		spacingPanel.setLayout(gridbag);
		spacingPanel.setBorder(SettingsDialog.stdHalfBorder);		

		// HorizontalGap SettingsDialog add //	
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		gridbag.setConstraints (hGapLabel, c);
		spacingPanel.add(hGapLabel);
		
		// REMAINDER ends the row, so each label and its field share one grid row.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(hGapField, c);
		spacingPanel.add(hGapField);
		
		// VerticalGap SettingsDialog add //
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = 1;
		gridbag.setConstraints (vGapLabel, c);
		spacingPanel.add(vGapLabel);
		
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.CENTER;
		gridbag.setConstraints(vGapField, c);
		spacingPanel.add(vGapField);
		
    	
		// StraightenPaths create dialog //
		JPanel straightenPanel = new JPanel();
		straightenPanel.setLayout(new BoxLayout(straightenPanel, BoxLayout.X_AXIS));
		straightenPanel.setBorder(SettingsDialog.stdBorder);
		
		final JCheckBox straightenPathsCheckBox = new JCheckBox(" "+Resources.get(DIALOG_STRAIGHTEN_PATHS_LABEL, "Straighten paths"), getStraightenPaths());
		
		Box offsetBox = Box.createVerticalBox();
		offsetBox.add (straightenPathsCheckBox);
		
		straightenPanel.add(Box.createHorizontalStrut(20));
		straightenPanel.add(offsetBox);
		
		straightenPanel.add(Box.createHorizontalGlue());
		
		// add a box with glue between each element of the window
		JPanel mainPanel = dlg.getMainPanel();
    	// Vertical glue sits between the panels so extra height is spread between them.
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(directionPanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(alignmentPanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(rootSelectionPanel);
    	mainPanel.add(Box.createVerticalGlue());
    	mainPanel.add(spacingPanel);
		mainPanel.add(Box.createVerticalGlue());
		mainPanel.add(straightenPanel);
		mainPanel.add(Box.createVerticalGlue());
		
		// On Apply Verif for values changes
		dlg.addApplyListener(new ActionListener() {
			// If the current direction or alignment matches none of the constants, no button
			// starts selected. Applying then leaves that setting unchanged.
			public void actionPerformed(ActionEvent ae) {
				// verif direction changes
				if (topToBottomButton.isSelected())
					setDirection(TOP_TO_BOTTOM);
				if (bottomToTopButton.isSelected())
					setDirection(BOTTOM_TO_TOP);
				if (leftToRightButton.isSelected())
					setDirection(LEFT_TO_RIGHT);
				if (rightToLeftButton.isSelected())
					setDirection(RIGHT_TO_LEFT);
				// verif root selected change
				setRootSelected(rootSelectionCheckBox.isSelected());
				// verif alignment changes
				if (upperLeftCornerButton.isSelected())
					setAlignment(UPPER_LEFT_CORNER_ALIGNMENT);
				if (centerButton.isSelected())
					setAlignment(CENTER_ALIGNMENT);
				//verif straighten paths changes
				setStraightenPaths(straightenPathsCheckBox.isSelected());
				// verif spacing changes
				double d;
				d = hGapField.getValue();
				// A NaN in the horizontal field stops the apply before the vertical field is read.
				// The direction, roots, alignment and straightening above are already applied by
				// then.
				if(Double.isNaN(d)) return;
				// The cast truncates, so a value of 12.7 is stored as 12.
				setHorizontalSpacing((int) d);
				d = vGapField.getValue();
				if(Double.isNaN(d)) return;
				setVerticalSpacing((int) d);
			}
		});

		dlg.pack();
		
		return dlg;
	}

    
    /**
     * Returns 0 when the layout was applied and also when there was nothing to do or the root
     * selection was refused. Otherwise it returns LAYOUT_INTERRUPTED or one of the ERROR_ codes.
     */
    protected int performLayout() {
    	directLinks();

    	LxComponent[] children = getComponents();
    	// With no components there is nothing to lay out, and this counts as success.
    	if (children.length == 0) {
    		return 0;
    	}
        // Null when there are fewer than two components.
        LxAbstractLink[] links = getLinks();

        Vector reverseLinks = new Vector();

        LxAbstractGraph graph = children[0].getGraph();
        
        /* checks if the user select one or many valid start vertices */
        if (isRootSelected()) {
            // The selection is taken from the graph of the first child, so it must be the graph
            // the laid-out components belong to.
            LxComponent[] selectedObjs = (LxComponent[])graph.getSelectedObjects();
            
            if (selectedObjs.length == 0) {
            	if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) {
            		JOptionPane.showMessageDialog(null, "No component selected! Please select root components on the graph first.", "Error",
												  JOptionPane.ERROR_MESSAGE);
            	}
        		return 0;
            }
            
            // The whole run is refused if any selected object is a link or is not one of this
            // layout's components. The roots are then left unchanged.
            for (int i = 0; i < selectedObjs.length; i++) {
                if ((selectedObjs[i] instanceof LxAbstractLink) ||
                	(getComponentIndex(selectedObjs[i]) == -1)) {
                	
                	if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) {
                		JOptionPane.showMessageDialog(null, "Selected roots are not valid.", "Error",
    												  JOptionPane.ERROR_MESSAGE);
                	}
            		return 0;
                }
            }
            setRoots(selectedObjs);
        }
        else if (_roots == null) {
            setRoots(children);
        }

        final Graph layoutGraph = new Graph(_direction, _straightenPaths, false);
        final Hierarchical hierarchical = new Hierarchical();

        // The spacings given to Hierarchical are swapped for every direction other than
        // top-to-bottom and bottom-to-top. With left-to-right, the vertical spacing becomes its
        // horizontal spacing and the reverse. Any unknown direction value also takes the swapped
        // branch.
        if (_direction == TOP_TO_BOTTOM || _direction == BOTTOM_TO_TOP) {
            hierarchical.setVSpacing(getVerticalSpacing());
            hierarchical.setHSpacing(getHorizontalSpacing());
        }
        else {
            hierarchical.setHSpacing(getVerticalSpacing());
            hierarchical.setVSpacing(getHorizontalSpacing());
        }
        // The nesting limit is passed on each run, so a change through setMaximumNested applies to
        // the next layout.
        hierarchical._maxLevels = getMaximumNested();
        layoutGraph.initAlgorithm(children, links, reverseLinks, _roots);
        String error = hierarchical.compute(layoutGraph);
        // The result is discarded only when this call runs on the layout thread and that thread
        // has been stopped. Nothing has been moved yet at this point.
        if (Thread.currentThread() == _layoutThread
				&& !_layoutThread.isGoing()) {
			return LAYOUT_INTERRUPTED;
		}
        if (error != null) {
        	// Errors from the algorithm are recognised only by the ending of their message text,
        	// so changing that wording in Hierarchical silently breaks this mapping. An error with
        	// any other ending falls through and the layout is still applied.
        	if (error.endsWith("contains cycles.")) {
            	if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) {
            		JOptionPane.showMessageDialog(null, "Graph contains cycles! Please use the root selected option to define a valid root component.", "Error", JOptionPane.ERROR_MESSAGE);
            	}
        		return ERROR_GRAPH_CONTAINS_CYCLES;
            }
        	else if (error.endsWith("many nested sub-graphs.")) {
            	if (getPopupPolicy() == DISPLAY_POPUP_ENABLED) {
            		JOptionPane.showMessageDialog(null, "Too many nested sub-graphs.", "Error", JOptionPane.ERROR_MESSAGE);
            	}
                return ERROR_TOO_MANY_NESTED_SUBGRAPHS;
		    }
            else if (error.endsWith("two nodes.")) {
                return ERROR_ONLY_ONE_NODE;
            }
        }
        
        Runnable runnable = new Runnable() {
			public void run() {
	            preLayoutProcess();
	            // Both margins are the spacing plus 5; with the default spacing of 10 each is 15.
	            // The reverseLinks vector is the same one handed to initAlgorithm.
	            layoutGraph.adjustObjects(getBounds2D(), _alignment, getHorizontalSpacing()+5, getVerticalSpacing()+5, reverseLinks);
	    		postLayoutProcess();
			}
		};
		// components must be moved on the event dispatch thread
		if (Thread.currentThread() instanceof LayoutThread)
			SwingUtilities.invokeLater(runnable);
		else
			runnable.run();

        // The roots are cleared only on this path, so the next run falls back to all children
        // unless roots are set again. Every earlier return keeps whatever roots were stored,
        // including roots taken from the selection.
        setRoots(null);
    	return 0;
    }

    /**
     * Collects the links of the graph whose two ends are both components of this layout, in the
     * order the graph lists them. Returns null with fewer than two components.
     */
    private LxAbstractLink[] getLinks() {
    	LxAbstractLink[] links = null;
    	Vector linksV = new Vector();
 
    	LxComponent[] components = getComponents();
    	if (components.length < 2) {
    		return null;
    	}
    	LxComponent[] allComp = components[0].getGraph().getComponents();

		// Used only as a set of the laid-out components; the mapped values are always null.
		HashMap objects = new HashMap();				
		for (int i = 0; i < components.length; i++) {
			objects.put(components[i], null);
		}
		// keep only the links whose both ends belong to the layout
		for (int i1 = 0; i1 < allComp.length; i1++) {
			if (allComp[i1] instanceof LxAbstractLink) {
				LxHandle h1 = ((LxAbstractLink) allComp[i1]).getHandle1();
				LxHandle h2 = ((LxAbstractLink) allComp[i1]).getHandle2();
				if (objects.containsKey(h1.getComponent())
						&& objects.containsKey(h2.getComponent())) {
					linksV.add(allComp[i1]);
				}
			}
		}

		links = new LxAbstractLink[linksV.size()];
		for (int i1 = 0; i1 < links.length; i1++) {
			links[i1] = (LxAbstractLink) linksV.elementAt(i1);
		}

    	return links;
    }
    
    /**
     * Returns the layout direction.
     * @return the layout direction
     * @see #setDirection setDirection
     */
    public int getDirection() {
    	return _direction;
    }

    /**
     * Specifies if the selected components have to be the root used
     * in the layout.
     * @param rootSelected <CODE>true</CODE> if the root of the
     * hierarchical layout is the selected objects, <CODE>false</CODE> else.
     * @see #isRootSelected isRootSelected
     */
    public void setRootSelected (boolean rootSelected) {
    	_rootSelected = rootSelected;
    }
    
    /**
     * Returns if the selected components have to be the root used
     * in the layout.
     * @return <CODE>true</CODE> if the root of the
     * hierarchical layout is the selected objects, <CODE>false</CODE> else.
     * @see #setRootSelected setRootSelected
     */
    public boolean isRootSelected() {
    	return _rootSelected;
    }

    /**
     * Sets the layout direction.
     * @param direction the layout direction. Possible values are:
     * {@link #TOP_TO_BOTTOM}, {@link #BOTTOM_TO_TOP}, {@link #LEFT_TO_RIGHT},
     * and {@link #RIGHT_TO_LEFT}
     * @see #getDirection getDirection
     */
    public void setDirection (int direction) {
    	// The value is not checked. Anything other than TOP_TO_BOTTOM or BOTTOM_TO_TOP is handled
    	// like a horizontal direction when spacings are assigned.
    	_direction = direction;
    }

    /**
     * Returns the vertical spacing.
     * @return the vertical spacing
     * @see #setVerticalSpacing setVerticalSpacing
     */
    public double getVerticalSpacing() {
	    return _verticalSpacing;
	}

    /**
     * Sets the vertical spacing.
     * @param spacing sets the vertical spacing.
     * Default is 10
     * @see #getVerticalSpacing getVerticalSpacing
     */
    public void setVerticalSpacing(double spacing) {
    	_verticalSpacing = spacing;
    }

    /**
     * Returns the horizontal spacing.
     * @return the horizontal spacing
     * @see #setHorizontalSpacing setHorizontalSpacing
     */
    public double getHorizontalSpacing() {
    	return _horizontalSpacing;
    }

    /**
     * Sets the horizontal spacing.
     * @param spacing sets the horizontal spacing.
     * Default is 10
     * @see #getHorizontalSpacing getHorizontalSpacing
     */
    public void setHorizontalSpacing(double spacing) {
    	_horizontalSpacing = spacing;
    }

    /**
     * Sets a single component to start the layout. 
     * It must be a valid entry for your diagram.
     * @param root the component to start with
     * @see #setRoots(LxComponent[]) setRoots(LxComponent[])
     */
    public void setRoot(LxComponent root) {
    	_roots = new LxComponent[1];
    	_roots[0] = root;
    }
 
    /**
     * Sets the list of components to start the layout. 
     * They must be valid entries for your diagram.
     * @param roots the list of components to start with
     * @see #setRoot setRoot
     */
    public void setRoots(LxComponent[] roots) {
    	// The array is stored as given; null makes the next run use all children as roots.
    	_roots = roots;
    }
    
    /**
     * Returns the aligment.
     * @return the aligment
     * @see #setAlignment setAlignment
     */
    public int getAlignment() {
    	return _alignment;
    }

    /**
     * Set the type of alignment.
     * @param type possible values are
     * {@link #UPPER_LEFT_CORNER_ALIGNMENT} or
     * {@link #CENTER_ALIGNMENT}
     * @see #getAlignment getAlignment
     */
    public void setAlignment(int type) {
    	_alignment = type;
    }

    /**
     * Returns if links are straighten.
     * @return the value of the straightenPaths property
     * @see #setStraightenPaths setStraightenPaths
     */
    public boolean getStraightenPaths() {
    	return _straightenPaths;
    }

    /**
     * Sets if links are straighten.
     * @param straightenPaths If set to <CODE>true</CODE>, the value of the straightenPaths property makes
     * the paths of links either horizontal or vertical on the layout,
     * if not, links can have any orientation
     * @see #getStraightenPaths getStraightenPaths
     */
    public void setStraightenPaths(boolean straightenPaths) {
    	_straightenPaths = straightenPaths;
    }

    /**
     * Sets a code for the display of the popup error messages.
     * @param policy {@link #DISPLAY_POPUP_ENABLED} to enables them (default), <CODE>DISPLAY_POPUP_DISABLED</CODE>
     * to disables it
     * @see #getPopupPolicy getPopupPolicy
     */
    public void setPopupPolicy(int policy) {
    	// Only DISPLAY_POPUP_ENABLED shows popups; any other value suppresses them.
    	_popupPolicy = policy;
    }

    /**
     * Returns the code for the display of the popup error messages.
     * @return the code for the display of the popup error messages
     * @see #setPopupPolicy setPopupPolicy
     */
    public int getPopupPolicy() {
    	return _popupPolicy;
    }

    /**
     * Sets the maximum number of nested sub-graphs.
     * @param max integer that corresponds to the maximum number of
     * sub-graphs that this algorithm can handle (default value is 50)
     * @see #getMaximumNested getMaximumNested
     */
    public void setMaximumNested(int max) {
    	_maxNested = max;
    }
    
    /**
     * Returns the maximum number of nested subGraphs.
     * @return the maximum number of nested subGraphs
     * @see #setMaximumNested setMaximumNested
     */
    public int getMaximumNested() {
    	return _maxNested;
    }
    
    /**
     * A missing class is rethrown as NoClassDefFoundError, which callers do not have to declare.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
