/*
 * Lays out the components held by this layout manager with a spring-embedder computation, stores
 * the resulting centers in a shared table and then applies them in one step. performLayout first
 * runs the embedder over all components. When that run reports a non-connected graph, it builds a
 * matrix of the graph's links, places the unlinked components in rows with layoutSingleComponents,
 * and splits the linked ones into groups that layoutConnectedComponents runs one below another.
 * Per-node and per-link constraint maps are kept in step with add and remove, and are saved and
 * restored together with the settings.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.WeakHashMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This layout manager uses the spring embedder algorithm to
 * place the managed components. The algorithm takes into account 
 * also graphs that are not completely connected: all the components
 * which have no connections are placed in rows, and the connected
 * groups are laid out one below the other under them.
 *
 * @see com.gardaria.jloox.LxLayoutManager
 */
public class LxSpringLayout extends LxLayoutManager {
    static final String CLASS_NAME = "LxSpringLayout";

    /*****************Resources stuff***********************************/
    private static final String ACTION =
	                        "spring-settings-dialog";
    /**
     * Keys looked up through Resources.get in createSettingsDialog; every lookup also passes an
     * English text used as the default.
     */
    private static final String DIALOG_TITLE =
	                        "spring-settings-dialogTitle";
    private static final String DIALOG_EDGE_LENGTH_LABEL =
	                        "spring-settings-dialogEdgeLengthLabel";
    private static final String DIALOG_SIZE_LABEL =
	                        "spring-settings-dialogSizeLabel";
    private static final String DIALOG_FIX_SELECTED_LABEL =
	                        "spring-settings-dialogFixSelectedLabel";
    private static final String DIALOG_AUTO_EDGE_LABEL =
	                        "spring-settings-dialogAutomaticEdgeLengthLabel";
    private static final String DIALOG_REPAINT_LABEL =
	                        "spring-settings-dialogRepaintPeriodLabel";
    private static final String DIALOG_EPSILON_LABEL =
                                "spring-settings-dialogEpsilonLabel";
    
    private static final String DIALOG_HORIZONTAL_SPACING_LABEL =
	                        "spring-settings-dialogHorizontalSpacingLabel";
    private static final String DIALOG_VERTICAL_SPACING_LABEL =
	                        "spring-settings-dialogVerticalSpacingLabel";
    private static final String DIALOG_FRAME_TITLE_LABEL =
	                        "spring-settings-dialogSingleComponentsSettingsLabel";
    private static final String DIALOG_AUTOMATIC_SPACING_LABEL =
                                "spring-settings-dialogAutomaticSingleSpacingLabel";
    private static final String DIALOG_SPECIFY_SIZE_LABEL =
                                "spring-settings-dialogSpecifyManagerSizeLabel";
    private static final String DIALOG_ALIGNMENT_LABEL =
                                "spring-settings-dialogAlignmentLabel";
    private static final String DIALOG_RIGHT_LABEL =
                                "spring-settings-dialogRightLabel";
    private static final String DIALOG_LEFT_LABEL =
                                "spring-settings-dialogLeftLabel";
    private static final String DIALOG_CENTER_LABEL =
                                "spring-settings-dialogCenterLabel";
    private static final String DIALOG_TOP_LABEL =
                                "spring-settings-dialogTopLabel";
    private static final String DIALOG_BOTTOM_LABEL =
                                "spring-settings-dialogBottomLabel";                             
    /*********************************************************************/

    public static final int LEFT_ALIGNMENT = 0;
    /**
     * The values let the setters test a range: horizontal values are 0, 1 and 2, vertical values
     * are 2, 3 and 4, and CENTER is shared by both axes.
     */
    public static final int CENTER_ALIGNMENT = 2;
    public static final int RIGHT_ALIGNMENT = 1;
    public static final int TOP_ALIGNMENT = 3;    
    public static final int BOTTOM_ALIGNMENT = 4;

//errori ritornati       	
    public static final int ERROR_NO_COMPONENT = 1;
    /**
     * run maps the message returned by Spring.compute to one of these codes by its ending; a
     * non-connected result makes performLayout lay out the unlinked rows and the linked groups
     * separately.
     */
    public static final int ERROR_NON_CONNECTED_GRAPH = 2;
    public static final int ERROR_ALL_COMPONENTS_FIXED = 3;
    
    /**
     * Passed to Spring together with _edgeLength; the settings dialog reads the edge length field
     * only when this flag is false.
     */
    private boolean _autoEdgeLength = true;
    private double _edgeLength = 1000;
    /**
     * Its inverse is passed to Spring as both the width-ignored and the height-ignored flag.
     */
    private boolean _useObjectsSizes = true;
    /**
     * When true, run treats selected components as fixed and does not consult node constraints for
     * fixedness.
     */
    private boolean _fixSelected = false;
    
    
    /**
     * Gap after each unlinked component when _automaticSingleSpacing is false; in automatic mode
     * it is only the starting gap before a row computes its own.
     */
    private double _XSpacing = 10;
    /**
     * Vertical gap added after every row of unlinked components, the last row included.
     */
    private double _YSpacing = 10;
    /**
     * When true, every row of unlinked components except the last of several is stretched so that
     * its gaps fill the layout width.
     */
    private boolean _automaticSingleSpacing= true;
    /**
     * When true, run hands Spring a square of side _layoutSize at this layout's origin instead of
     * the layout bounds.
     */
    private boolean _specifyLayoutSize = false;
    private double _layoutSize = 500;
    /**
     * Decides which edge or center of the placed bounds run moves to the matching point of the
     * layout; see the setters for the values each axis accepts.
     */
    private int _horizontalAlignment = CENTER_ALIGNMENT;
    private int _verticalAlignment = CENTER_ALIGNMENT;

    private int _repaintPeriod = 0;
    private double _epsilon = 1.5;
    /**
     * Every managed component is a key; one without constraints maps to null, so containsKey tells
     * whether a component is managed, and saveAsJLX writes only the non-null entries.
     */
    private final HashMap _nodeConstraints = new HashMap();
    /**
     * Not tied to the managed components: any link may be given constraints, and as a WeakHashMap
     * an entry goes once its link is no longer strongly reachable.
     */
    private final WeakHashMap _linkConstraints = new WeakHashMap();
    
    /**
     * Centers computed during one performLayout call, keyed by component; cleared at the start of
     * each call and read by the Runnable that applies them.
     */
    private transient Hashtable _componentsPositions= new Hashtable();
    
    public LxSpringLayout() {
    }

    public LxSpringLayout(LxContainer container) {
	super(container);
    }
    
    public LxSpringLayout(Rectangle2D bounds) {
        super(bounds);
	}

    public LxSpringLayout(LxContainer container, Rectangle2D bounds) {
        super(container, bounds);
    }

    /**
     * Reads the superclass part, then the fields in the order saveAsJLX writes them, so the two
     * methods must change together.
     */
    public void readFromJLX(InputStream stream, String version) throws IOException {
	super.readFromJLX(stream, version);
	_autoEdgeLength = LxSaveUtils.readBoolean(stream);
	_edgeLength = LxSaveUtils.readDouble(stream);
	_useObjectsSizes = LxSaveUtils.readBoolean(stream);
	_fixSelected = LxSaveUtils.readBoolean(stream);
	_repaintPeriod = LxSaveUtils.readInt(stream);
	_epsilon = LxSaveUtils.readDouble(stream);

	// The version is compared as a string; for a missing version or one ordering below 1.3.0 the
	// spacing, size and alignment fields are not in the stream and keep their current values.
	if(getFileVersion() != null && 
	   getFileVersion().compareTo("1.3.0") >= 0) {
	    _XSpacing = LxSaveUtils.readDouble(stream);
	    _YSpacing = LxSaveUtils.readDouble(stream);
	    _automaticSingleSpacing = LxSaveUtils.readBoolean(stream);
	    _specifyLayoutSize = LxSaveUtils.readBoolean(stream);
	    _layoutSize = LxSaveUtils.readDouble(stream);
	    _horizontalAlignment = LxSaveUtils.readInt(stream);
	    _verticalAlignment = LxSaveUtils.readInt(stream);
	}

        LxSaveUtils.readEndOfPart(stream);

	// The node block is a count and an end marker, then for each entry a reference, the fixed
	// flag, the weight and an end marker.
	final int nodeCount = LxSaveUtils.readInt(stream);
	LxSaveUtils.readEndOfPart(stream);
	final String[] nodeRefs = new String[nodeCount];
	final LxSpringNodeConstraints[] nodeCons = new LxSpringNodeConstraints[nodeCount];
	for (int i=0; i<nodeCount; i++) {
	    nodeRefs[i] = LxSaveUtils.readReference(stream);
	    nodeCons[i] = new LxSpringNodeConstraints(
	      LxSaveUtils.readBoolean(stream), 
	      LxSaveUtils.readDouble(stream)
	    );
	    LxSaveUtils.readEndOfPart(stream);
	}
			
	// The link block has the same shape, with only a weight per entry.
	final int linkCount = LxSaveUtils.readInt(stream);
	LxSaveUtils.readEndOfPart(stream);
	final String[] linkRefs = new String[linkCount];
	final LxSpringLinkConstraints[] linkCons = new LxSpringLinkConstraints[linkCount];
	for (int i=0; i<linkCount; i++) {
	    linkRefs[i] = LxSaveUtils.readReference(stream);
	    linkCons[i] = new LxSpringLinkConstraints(
	      LxSaveUtils.readDouble(stream)
	    );
	    LxSaveUtils.readEndOfPart(stream);
	}

	// Constraints are stored by reference and are resolved in a post-processing step against the
	// layout's graph, not while this part of the stream is read: once the layout has its components
	// back, at the order of LxLayoutManager.
	LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing() {
		private final LxSpringLayout layout = LxSpringLayout.this;
		public void run() throws IOException {
		    LxAbstractGraph graph = layout.getGraph();
		    for (int i=0; i<nodeCount; i++) {
			// setNodeConstraints throws IllegalArgumentException for a component that is not a key
			// of _nodeConstraints, so every stored reference must resolve to a managed component
			// by the time this runs.
			setNodeConstraints(LxSaveUtils.getComponentByReference(graph, nodeRefs[i]), nodeCons[i]);
		    }
		    for (int i=0; i<linkCount; i++) {
			// The cast requires each link reference to resolve to an LxAbstractLink;
			// setLinkConstraints checks no membership.
			setLinkConstraints((LxAbstractLink)LxSaveUtils.getComponentByReference(graph, linkRefs[i]), linkCons[i]);
		    }
		}
	    }
	);
    }

    /**
     * Writes the seven spacing, size and alignment fields unconditionally, matching the branch
     * readFromJLX takes when the file version is at least 1.3.0.
     */
    public void saveAsJLX(OutputStream stream) throws IOException {
	super.saveAsJLX(stream);
	LxSaveUtils.writeBoolean(stream, _autoEdgeLength);
	LxSaveUtils.writeDouble(stream, _edgeLength);
	LxSaveUtils.writeBoolean(stream, _useObjectsSizes);
	LxSaveUtils.writeBoolean(stream, _fixSelected);
	LxSaveUtils.writeInt(stream, _repaintPeriod);
	LxSaveUtils.writeDouble(stream, _epsilon);

	LxSaveUtils.writeDouble(stream, _XSpacing);
	LxSaveUtils.writeDouble(stream, _YSpacing);
	LxSaveUtils.writeBoolean(stream, _automaticSingleSpacing);
	LxSaveUtils.writeBoolean(stream, _specifyLayoutSize);
	LxSaveUtils.writeDouble(stream, _layoutSize);
	LxSaveUtils.writeInt(stream, _horizontalAlignment);
	LxSaveUtils.writeInt(stream, _verticalAlignment);

        LxSaveUtils.writeEndOfPart(stream);
	
	// Components added without constraints map to null, so a first pass counts the non-null
	// entries, letting the count precede the entries in the stream.
	Object[] keys = _nodeConstraints.keySet().toArray();
	int nodes = 0;
	for (int i=0; i<keys.length; i++) {
	    LxComponent comp = (LxComponent)keys[i];
	    LxSpringNodeConstraints con = (LxSpringNodeConstraints)_nodeConstraints.get(comp);
	    if (con != null) {
		nodes++;
	    }
	}
	
	LxSaveUtils.writeInt(stream, nodes);
        LxSaveUtils.writeEndOfPart(stream);

	// The second pass walks the same key snapshot with the same null test, so it writes exactly
	// the entries counted above.
	for (int i=0; i<keys.length; i++) {
	    LxComponent comp = (LxComponent)keys[i];
	    LxSpringNodeConstraints con = (LxSpringNodeConstraints)_nodeConstraints.get(comp);
	    if (con != null) {
		LxSaveUtils.writeReference(stream, comp);
		LxSaveUtils.writeBoolean(stream, con.isFixed());
		LxSaveUtils.writeDouble(stream, con.getWeight());
                LxSaveUtils.writeEndOfPart(stream);
	    }
	}

	// Same two-pass scheme for the link constraints, which carry only a weight.
	keys = _linkConstraints.keySet().toArray();
	int links = 0;
	for (int i=0; i<keys.length; i++) {
	    LxComponent comp = (LxComponent)keys[i];
	    LxSpringLinkConstraints con = (LxSpringLinkConstraints)_linkConstraints.get(comp);
	    if (con != null) {
		links++;
	    }
	}
	
	LxSaveUtils.writeInt(stream, links);
        LxSaveUtils.writeEndOfPart(stream);

	for (int i=0; i<keys.length; i++) {
	    LxComponent comp = (LxComponent)keys[i];
	    LxSpringLinkConstraints con = (LxSpringLinkConstraints)_linkConstraints.get(comp);
	    if (con != null) {
		LxSaveUtils.writeReference(stream, comp);
		LxSaveUtils.writeDouble(stream, con.getWeight());
                LxSaveUtils.writeEndOfPart(stream);
	    }
	}
    }

    /*************Create a layout interactively*************************************/
    static Class springLayoutClass;
    /**
     * Resolves this class by name on first use, caches it in springLayoutClass and hands it to the
     * generic interactive rectangle creation.
     */
    public static void createInteractively(LxAbstractView view) {
	LxAbstractRectangle.createInteractively(springLayoutClass == null?
	  (springLayoutClass = classForName("com.gardaria.jloox.layout.LxSpringLayout")):
	  springLayoutClass, view);
    }
    /******************************************************************************/

    /*************Methods to override in order to manage constraints***********/
    public void add(LxComponent comp) {
	super.add(comp);
	// Registers the component with a null constraint so that the node constraint methods accept
	// it.
	_nodeConstraints.put(comp, null);
    }

    public void add(LxComponent comp, int idx) {
	super.add(comp, idx);
	_nodeConstraints.put(comp, null);
    }

    public void remove(LxComponent comp) {
	super.remove(comp);
	// Removing the key makes the node constraint methods reject this component afterwards.
	_nodeConstraints.remove(comp);
    }

    public void remove(int idx) {
	// Fetched before super.remove, since after removal the index no longer refers to this
	// component.
	LxComponent comp = getComponent(idx);
	super.remove(idx);
	_nodeConstraints.remove(comp);
    }

    public void removeAll() {
	super.removeAll();
	_nodeConstraints.clear();
    }
    /**********************************************************************************/

    /***************Methods to override in order to get a settings dialog*************/
    protected SettingsDialog createSettingsDialog() {
	// Extends the superclass dialog with four panels: general spring settings, row settings for
	// unlinked components, alignment radio groups and the layout-size option. Controls start from
	// the current field values, and only the apply listener writes them back, so cancelling leaves
	// the layout unchanged.
	final SettingsDialog dlg = super.createSettingsDialog();
	dlg.setTitle(Resources.get(DIALOG_TITLE, "Spring layout settings"));//spring-settings-dialogTitle
	//--------------------------------------------------------------------------------------
        final JPanel panel = new JPanel(), panel1 = new JPanel(), panel2 = new JPanel(), panel3 = new JPanel();
        panel.setBorder(SettingsDialog.stdHalfBorder);

        TitledBorder border1 = BorderFactory.createTitledBorder(" " + Resources.get(DIALOG_FRAME_TITLE_LABEL, "Single components settings") + " ");
        border1.setBorder(BorderFactory.createEtchedBorder());
        border1.setTitleColor(Color.black);
        panel1.setBorder(border1);

        border1 = BorderFactory.createTitledBorder(" " + Resources.get(DIALOG_ALIGNMENT_LABEL, "Horizontal / vertical  alignment") + " ");
        border1.setBorder(BorderFactory.createEtchedBorder());
        border1.setTitleColor(Color.black);
        panel2.setBorder(border1);
	//----------------------------------------------------------------------------------
	final JPanel mainPanel = dlg.getMainPanel();
	panel3.setBorder(SettingsDialog.stdHalfBorder);
	final GridBagLayout  gb = new GridBagLayout();
	// One GridBagConstraints object is reused for every control in all four panels, so each
	// control takes whatever anchor, width and fill were last set before its setConstraints call.
	final GridBagConstraints gc = new GridBagConstraints();
	gc.insets = SettingsDialog.stdInsets;
        final GridBagLayout panel1Layout = new GridBagLayout(), panel3Layout = new GridBagLayout(), panel2Layout = new GridBagLayout();

	final JLabel edgeLengthLabel = new JLabel(Resources.get(DIALOG_EDGE_LENGTH_LABEL, "Edge length constant"));
	final JLabel repaintPeriodLabel = new JLabel(Resources.get(DIALOG_REPAINT_LABEL, "Repaint period"));
	final JLabel epsilonLabel = new JLabel(Resources.get(DIALOG_EPSILON_LABEL, "Epsilon"));
        // Each ButtonGroup keeps one alignment per axis selected; the initial selection comes from
        // comparing the current field with each constant.
        final ButtonGroup hButtonGroup = new ButtonGroup(), vButtonGroup = new ButtonGroup();
        final JRadioButton leftAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_LEFT_LABEL, "Left"),
          _horizontalAlignment == LEFT_ALIGNMENT);
        final JRadioButton hCenterAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_CENTER_LABEL, "Center"),
          _horizontalAlignment == CENTER_ALIGNMENT);
        final JRadioButton rightAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_RIGHT_LABEL, "Right"),
          _horizontalAlignment == RIGHT_ALIGNMENT);
        hButtonGroup.add(leftAlignmentRadioButton);
        hButtonGroup.add(hCenterAlignmentRadioButton);
        hButtonGroup.add(rightAlignmentRadioButton);
        final JRadioButton topAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_TOP_LABEL, "Top"),
          _verticalAlignment == TOP_ALIGNMENT);
        final JRadioButton vCenterAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_CENTER_LABEL, "Center"),
          _verticalAlignment == CENTER_ALIGNMENT);
        final JRadioButton bottomAlignmentRadioButton = new JRadioButton(
          " " + Resources.get(DIALOG_BOTTOM_LABEL, "Bottom"),
          _verticalAlignment == BOTTOM_ALIGNMENT);
        vButtonGroup.add(topAlignmentRadioButton);
        vButtonGroup.add(vCenterAlignmentRadioButton);
        vButtonGroup.add(bottomAlignmentRadioButton);
        final JLabel xSpacingLabel = new JLabel(Resources.get(DIALOG_HORIZONTAL_SPACING_LABEL, "Horizontal spacing"));
	final JLabel ySpacingLabel = new JLabel(Resources.get(DIALOG_VERTICAL_SPACING_LABEL, "Vertical spacing"));

	final JCheckBox autoSingleLengthButton = new JCheckBox(" " +Resources.get(DIALOG_AUTOMATIC_SPACING_LABEL, "Automatic horizontal spacing"),
          _automaticSingleSpacing);
	final JCheckBox specifyManagerSizeButton = new JCheckBox( " " +
                Resources.get(DIALOG_SPECIFY_SIZE_LABEL, "Specify layout size") + ": ", _specifyLayoutSize);
	final JCheckBox autoObjSizesButton = new JCheckBox(" "+Resources.get(DIALOG_SIZE_LABEL, "Use objects' sizes"), _useObjectsSizes);
	final JCheckBox fixSelectedButton = new JCheckBox(" "+Resources.get(DIALOG_FIX_SELECTED_LABEL, "Fix selected objects"), _fixSelected);//spring-settings-dialogFixSelectedLabel
	final JCheckBox autoLengthButton = new JCheckBox(" "+Resources.get(DIALOG_AUTO_EDGE_LABEL, "Automatic edge length"), _autoEdgeLength);//spring-settings-dialogAutomaticEdgeLengthLabel
    	
	// JDoubleField is an inner class of the dialog, so it is created through dlg; the apply
	// listener treats a NaN from its getValue as invalid input.
	final SettingsDialog.JDoubleField edgeLengthTF = dlg.new JDoubleField(_edgeLength);
	// The repaint period uses a plain text field, parsed with Integer.parseInt on apply.
	final JTextField repaintPeriodTF = new JTextField(Integer.toString(_repaintPeriod));
	final SettingsDialog.JDoubleField epsilonLabelTF = dlg.new JDoubleField(_epsilon);
	final SettingsDialog.JDoubleField xSpacingTextField = dlg.new JDoubleField(_XSpacing);
	final SettingsDialog.JDoubleField ySpacingTextField = dlg.new JDoubleField(_YSpacing);
	final SettingsDialog.JDoubleField specifyLayoutSizeTextField = dlg.new JDoubleField(_layoutSize);

	// general settings
	panel.setLayout(gb);
	gc.anchor = GridBagConstraints.WEST;
	// REMAINDER ends the grid row, so each checkbox sits on its own line.
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gb.setConstraints(autoObjSizesButton, gc);
	panel.add(autoObjSizesButton);
	gb.setConstraints(fixSelectedButton, gc);
	panel.add(fixSelectedButton);
	gb.setConstraints(autoLengthButton, gc);
	panel.add(autoLengthButton);

	gc.anchor = GridBagConstraints.EAST;
	// A width-1 label followed by a REMAINDER field puts each label and its field on one row.
	gc.gridwidth = 1;
	gb.setConstraints(edgeLengthLabel, gc);
	panel.add(edgeLengthLabel);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.CENTER;
	gb.setConstraints(edgeLengthTF, gc);
	panel.add(edgeLengthTF);

	gc.anchor = GridBagConstraints.EAST;
	gc.gridwidth = 1;
	gb.setConstraints(repaintPeriodLabel, gc);
	panel.add(repaintPeriodLabel);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.CENTER;
	// fill is set to HORIZONTAL here and not reset, so every control laid out after this one in
	// any panel is stretched as well.
	gc.fill = GridBagConstraints.HORIZONTAL;
	gb.setConstraints(repaintPeriodTF, gc);
	panel.add(repaintPeriodTF);

	gc.anchor = GridBagConstraints.EAST;
	gc.gridwidth = 1;
	gb.setConstraints(epsilonLabel, gc);
	panel.add(epsilonLabel);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.CENTER;
	gb.setConstraints(epsilonLabelTF, gc);
	panel.add(epsilonLabelTF);

	// single components settings
        panel1.setLayout(panel1Layout);
	gc.anchor = GridBagConstraints.WEST;
	gc.gridwidth = GridBagConstraints.REMAINDER;
        panel1Layout.setConstraints(autoSingleLengthButton, gc);
	panel1.add(autoSingleLengthButton);
    
	gc.anchor = GridBagConstraints.EAST;
	gc.gridwidth = 1;
        panel1Layout.setConstraints(xSpacingLabel, gc);
	panel1.add(xSpacingLabel);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.CENTER;
        panel1Layout.setConstraints(xSpacingTextField, gc);
	panel1.add(xSpacingTextField);

	gc.anchor = GridBagConstraints.EAST;
	gc.gridwidth = 1;
        panel1Layout.setConstraints(ySpacingLabel, gc);
	panel1.add(ySpacingLabel);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.CENTER;
        panel1Layout.setConstraints(ySpacingTextField, gc);
	panel1.add(ySpacingTextField);

	// layout size
    	gc.anchor = GridBagConstraints.WEST;
        // Checkbox and size field share one row in panel3.
        gc.gridwidth = 1;
        panel3.setLayout(panel3Layout);
        panel3Layout.setConstraints(specifyManagerSizeButton, gc);
        panel3.add(specifyManagerSizeButton);
	gc.gridwidth = GridBagConstraints.REMAINDER;
	gc.anchor = GridBagConstraints.EAST;
        panel3Layout.setConstraints(specifyLayoutSizeTextField, gc);
	panel3.add(specifyLayoutSizeTextField);

	// alignment
        panel2.setLayout(panel2Layout);
	gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        panel2Layout.setConstraints(leftAlignmentRadioButton, gc);
        panel2.add(leftAlignmentRadioButton);
        
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        panel2Layout.setConstraints(hCenterAlignmentRadioButton, gc);
        panel2.add(hCenterAlignmentRadioButton);
        
        gc.anchor = GridBagConstraints.WEST;
        // REMAINDER after the right button ends the horizontal row, so the three vertical buttons
        // go on the next row.
        gc.gridwidth = GridBagConstraints.REMAINDER;
        panel2Layout.setConstraints(rightAlignmentRadioButton, gc);
        panel2.add(rightAlignmentRadioButton);
        
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        panel2Layout.setConstraints(topAlignmentRadioButton, gc);
        panel2.add(topAlignmentRadioButton);
        
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        panel2Layout.setConstraints(vCenterAlignmentRadioButton, gc);
        panel2.add(vCenterAlignmentRadioButton);
        
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 1;
        panel2Layout.setConstraints(bottomAlignmentRadioButton, gc);
        panel2.add(bottomAlignmentRadioButton);

        // Automatic edge length disables the edge length field and enables the layout-size
        // checkbox; the size field is enabled only when both boxes are ticked.
        final ChangeListener clde1 = new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                edgeLengthTF.setEnabled(!autoLengthButton.isSelected());
                specifyManagerSizeButton.setEnabled(autoLengthButton.isSelected());
	        specifyLayoutSizeTextField.setEnabled(autoLengthButton.isSelected() && specifyManagerSizeButton.isSelected());
            }
	};
        autoLengthButton.addChangeListener(clde1);

        final ChangeListener clde2 = new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                xSpacingTextField.setEnabled(!autoSingleLengthButton.isSelected());
            }
	};
        autoSingleLengthButton.addChangeListener(clde2);

        // Considers only its own checkbox, whereas clde1 also requires automatic edge length; the
        // listener fired last sets the size field's state.
        final ChangeListener clde3 = new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                specifyLayoutSizeTextField.setEnabled(specifyManagerSizeButton.isSelected());
            }
	};
        specifyManagerSizeButton.addChangeListener(clde3);

	// Listeners fire only on change, so the initial enabled states are set here; the layout-size
	// checkbox itself starts enabled whatever automatic edge length is, until clde1 first fires.
	edgeLengthTF.setEnabled(!autoLengthButton.isSelected());
	xSpacingTextField.setEnabled(!autoSingleLengthButton.isSelected());
        specifyLayoutSizeTextField.setEnabled(specifyManagerSizeButton.isSelected());

        // Panels are stacked as layout size, alignment, general settings, then single components,
        // with glue between them.
        mainPanel.add(Box.createVerticalGlue());
	mainPanel.add(panel3);
        mainPanel.add(Box.createVerticalGlue());
	mainPanel.add(panel2);
        mainPanel.add(Box.createVerticalGlue());
	mainPanel.add(panel);
        mainPanel.add(Box.createVerticalGlue());
        mainPanel.add(panel1);
        mainPanel.add(Box.createVerticalGlue());

	//parte finale
	dlg.addApplyListener(new ActionListener() {
		public void actionPerformed(ActionEvent event) {
		    // Checkbox values are stored directly; alignments go through the setters, whose range
		    // checks accept each constant offered by the matching group.
		    _useObjectsSizes = autoObjSizesButton.isSelected();
	      	    _autoEdgeLength = autoLengthButton.isSelected();
	            _fixSelected = fixSelectedButton.isSelected();
                    _automaticSingleSpacing = autoSingleLengthButton.isSelected();
                    _specifyLayoutSize = specifyManagerSizeButton.isSelected();

                    if (topAlignmentRadioButton.isSelected())
	                setVerticalAlignment(TOP_ALIGNMENT);
                    if (vCenterAlignmentRadioButton.isSelected())
	                setVerticalAlignment(CENTER_ALIGNMENT);
                    if (bottomAlignmentRadioButton.isSelected())
	                setVerticalAlignment(BOTTOM_ALIGNMENT);

                    if (hCenterAlignmentRadioButton.isSelected())
	                setHorizontalAlignment(CENTER_ALIGNMENT);
                    if (leftAlignmentRadioButton.isSelected())
	                setHorizontalAlignment(LEFT_ALIGNMENT);
                    if (rightAlignmentRadioButton.isSelected())
	                setHorizontalAlignment(RIGHT_ALIGNMENT);
                    
	            // Numeric fields are read in turn and a NaN ends the apply at once, so fields
	            // after an invalid one keep their old values while the earlier ones are already
	            // stored. The edge length field is read only when automatic edge length is off.
	            if(!_autoEdgeLength) {
			double newValue = edgeLengthTF.getValue();
	                if(Double.isNaN(newValue)) {
	                    return;
	                }
		        _edgeLength = newValue;
	            }
		    try {
		        // An unparsable period is ignored and a negative one is rejected by
		        // setRepaintPeriod; either way the field text is then reset to the stored period.
		        int newPeriod = Integer.parseInt(repaintPeriodTF.getText());
		        setRepaintPeriod(newPeriod);
		    } catch(NumberFormatException nfe) {
		    }
	    	    repaintPeriodTF.setText(Integer.toString(getRepaintPeriod()));
	            double newValue = epsilonLabelTF.getValue();
	            if(Double.isNaN(newValue)) {
	                return;
	            }
		    _epsilon = newValue;

                    newValue = xSpacingTextField.getValue();
                    if(Double.isNaN(newValue)) {
	                return;
	            }
                    _XSpacing = newValue;
                    
                    newValue = ySpacingTextField.getValue();
                    if(Double.isNaN(newValue)) {
	                return;
	            }
                    _YSpacing = newValue;
                    
                    // The layout size is read and stored even when the specify-size box is
                    // unticked.
                    newValue = specifyLayoutSizeTextField.getValue();
                    if(Double.isNaN(newValue)) {
	                return;
	            }
                    _layoutSize = newValue;
		}
	    }
	);
	dlg.pack();
	return dlg;
    }
    
    /**********************************************************************************/

    /********************************implementation**********************************/
    protected int performLayout() {
	// directLinks runs first; positions from the previous call are then discarded so the Runnable
	// applies only this call's results.
	directLinks();
	_componentsPositions.clear();
    		
    	// First pass treats all managed components as one graph; its positions stay in the table
    	// and are overwritten below only if it reports a non-connected graph.
    	int code = run(getComponents(), getComponentCount(), 0, 0);
    		
    	// On the layout thread, once it has been told to stop, the method returns before any
    	// position is applied; the same check repeats after each long step.
    	if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
		return LAYOUT_INTERRUPTED;
	}
    	/***********if the graph is not connected*************/
    	if(code == ERROR_NON_CONNECTED_GRAPH) {
    		
    		// Forced to top while groups are laid out, so that run places each group's top at
    		// startY below the layout's top; restored once the groups are done.
    		int oldVAlign= getVerticalAlignment();
    		setVerticalAlignment(TOP_ALIGNMENT);
    		
            LxAbstractLink linkConnection[][] = null;
            Hashtable linkHash= new Hashtable();
            Vector connectedComponents;
        	
            LxComponent [] components= getComponents();
	    	// Links are searched in the whole graph of the first managed component, not only among
	    	// the managed components.
	    	LxComponent [] graphComponents= components[0].getGraph().getComponents();
	    	
            Integer a,b;
            int i;
            
        	/***********creo l'hash table per i nodi*************/
			for (i=0; i<components.length; i++) {
	    		// Maps each managed component to its index, which is its row and column in the
	    		// link matrix.
	    		linkHash.put(components[i], new Integer(i));
			}
			// Square matrix over the managed components; an entry holds the link joining the two
			// indices, or null.
			linkConnection= new LxAbstractLink[components.length][components.length];
			/***********creo la matrice di collegamenti*************/
        	for(i=0; i<graphComponents.length; i++) {
            	// Links with either end outside this layout are skipped; each link is stored in
            	// both directions, and a later link between the same pair replaces an earlier one.
            	if(graphComponents[i] != null && graphComponents[i] instanceof LxAbstractLink) {
					LxAbstractLink link = (LxAbstractLink)graphComponents[i];
            	    a = (Integer)linkHash.get(link.getHandle1().getComponent());
            	    if(a == null) {
            	        continue;
            	    }
                    b = (Integer)linkHash.get(link.getHandle2().getComponent());
                    if(b == null) {
                        continue;
                    }
                    int k = a.intValue();
                    int l = b.intValue();
                    linkConnection[k][l] = link;
                    linkConnection[l][k] = link;
            	}
        	}

        	Vector singleComponents= new Vector();
        	connectedComponents= new Vector();      

        	if(linkConnection != null) {
	        	// A component whose matrix row is all null has no link inside the layout and goes
	        	// to the rows; every other component goes to the groups.
	        	for(int ii=0; ii<linkConnection.length; ii++) {
	        		boolean unique= true;
	        		for(int jj=0; jj<linkConnection.length; jj++) {
	        			if(linkConnection[ii][jj] != null) {
	        				unique= false;
	        			}
	        		}
	        		if(unique) {
	        			singleComponents.add(components[ii]);
	        		} else {
	        			connectedComponents.add(components[ii]);
	        		}
	        	}
        	}
        	
        	Rectangle2D rect= null;
        	/***********invoco la run sui componenti singoli*************/
        	if(singleComponents.size()>0) {
        		// The returned rectangle covers the rows and tells layoutConnectedComponents where
        		// the groups start.
        		rect= layoutSingleComponents((LxComponent[])singleComponents.toArray(new LxComponent[1]));
        	} else {
        		// With no unlinked components the groups start below a zero-height area at the
        		// origin.
        		rect= new Rectangle2D.Double(0,0,0,0);
        	}
        		
			if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
				return LAYOUT_INTERRUPTED;
			}
        	/***********invoco la run sui componenti collegati*************/
			if(connectedComponents.size()>0) {
				// A clone is passed because layoutConnectedComponents empties the vector it is
				// given while grouping.
				code= layoutConnectedComponents((Vector)connectedComponents.clone(), linkConnection, linkHash, rect);
			}
			
			setVerticalAlignment(oldVAlign);
    	}
		
		if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
			return LAYOUT_INTERRUPTED;
		}
		
		// All positions are applied in one Runnable between preLayoutProcess and
		// postLayoutProcess.
		Runnable run= new Runnable() {
			public void run () {
	    		/***************************assegno le posizioni*************************************/
				preLayoutProcess();
	    	    Enumeration keys= _componentsPositions.keys();
	    		while(keys.hasMoreElements()) {
	    			LxComponent component= (LxComponent)keys.nextElement();
	    			Point2D position= (Point2D)_componentsPositions.get(component);
	    			if(position != null) {
	    				component.setCenter(position);
	    			}
	    		}
	    		/*******************************************************************************/
				postLayoutProcess();
			}
		};
		//se sono nel layout thread "schedulo" una runnable sull'EventQueue altrimenti modifico subito
		if(Thread.currentThread() instanceof LayoutThread) {
			// From a LayoutThread the component changes are queued on the Swing event thread, so
			// the method can return before they are applied; from any other thread they are
			// applied at once.
			SwingUtilities.invokeLater(run);
		} else {
			run.run();	
		}

		// For a non-connected graph with linked groups the code becomes the value
		// layoutConnectedComponents returned; with only unlinked components it stays
		// ERROR_NON_CONNECTED_GRAPH.
		return code;
    }

    /**
     * Runs one Spring computation over the first componentsCount entries and stores each center in
     * _componentsPositions, shifted by the alignment offsets unless a component is fixed. startX
     * and startY move the aligned result away from the layout's aligned edge; performLayout passes
     * 0, 0 and layoutConnectedComponents passes the height reached so far.
     */
    int run(LxComponent[] components, int componentsCount, double startX, double startY) {
    	Spring spring= new Spring();
    	
    	// An empty list returns 0 before Spring is configured, leaving the positions table
    	// untouched.
    	if (componentsCount == 0) {
    		return 0;
    	}
    	
    	Rectangle2D rect;
    	// The specified size gives a square at the layout's own x and y, whatever the layout's
    	// actual width and height.
    	if (_specifyLayoutSize) {
    	    rect= new Rectangle2D.Double(getX(), getY(), _layoutSize, _layoutSize);
    	} else {
    	    rect= getBounds2D();
    	}
    	spring.setRectangle(rect);
   	spring.setAutoEdgeLength(_autoEdgeLength);
    	spring.setEdgeLength(_edgeLength);
    	spring.setWidthIgnored(!_useObjectsSizes);
    	spring.setHeightIgnored(!_useObjectsSizes);
	spring.setFixSelected(_fixSelected);
    	
   	spring.setRepaintPeriod(_repaintPeriod);
   	spring.setEpsilon(_epsilon);
		
   	// Both constraint maps are handed over whole, including entries for components outside this
   	// run.
   	spring.setNodeConstraints(_nodeConstraints);
   	spring.setLinkConstraints(_linkConstraints);
   	
    	String message= spring.compute(components, componentsCount);
    	if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
			return LAYOUT_INTERRUPTED;
		}
    	
    	// Set as soon as one component is fixed, by selection or by its constraints; then Spring's
    	// centers are stored as they are, with no alignment shift.
    	boolean all_fixed= false;
    	
    	/***************************check whether any component is fixed*************************/
		if (_fixSelected) {
			//just test if there are some selected components
			for (int i=0; i<componentsCount; i++) {
				if (components[i].isSelected()) {
					all_fixed= true;
					break;
				}
			}
		} else {
			for (int i=0; i<componentsCount; i++) {
				LxSpringNodeConstraints con = (LxSpringNodeConstraints)_nodeConstraints.get(components[i]);
				if(con != null && con.isFixed()) {
				    all_fixed  = true;
				    break;
				}
			}
		}
		if(all_fixed) {
			for (int i=0; i<componentsCount; i++) {
				_componentsPositions.put(components[i],new Point2D.Double(spring.centerX[i],spring.centerY[i]));
			}      
		} else {
	        // Union of the boxes of all components around their computed centers, which measures
	        // the placed group.
	        Rectangle2D placed= null;
	        for (int i=0; i<componentsCount; i++) {
	            if(placed == null) {
	        	placed = new Rectangle2D.Double(spring.centerX[i]-components[i].getWidth()/2,
	               					  spring.centerY[i]-components[i].getHeight()/2,
	               					  components[i].getWidth(),
	               					  components[i].getHeight());
	            } else {
	        	placed.add(new Rectangle2D.Double(spring.centerX[i]-components[i].getWidth()/2,
	               				  spring.centerY[i]-components[i].getHeight()/2,
	               				  components[i].getWidth(),
	               				  components[i].getHeight()));
	            }
	        }
		// offsets that align the placed bounds inside the layout
		  double dif_x;
		  double dif_y;
		  // Each offset is how far the chosen edge or center of the placed bounds lies from the
		  // matching point of the layout, less the start offset, and subtracting it moves the
		  // group there. Example: left alignment, placed x 130, layout x 100, startX 0 gives dif_x
		  // 30, so a center at 150 ends at 120 and the left edge lands on 100. Any value other
		  // than LEFT or CENTER aligns right.
		  if (_horizontalAlignment == LEFT_ALIGNMENT)
		  	dif_x= -startX+ placed.getX() - getX();
                  else if(_horizontalAlignment == CENTER_ALIGNMENT)
        		dif_x= -startX+ placed.getX()+ placed.getWidth()*0.5- getCenterX();
                  else
        		dif_x= -startX+ placed.getX()+ placed.getWidth()- getX()- getWidth();  

                  // Any vertical value other than TOP or CENTER aligns to the bottom; under TOP a
                  // group's top ends at the layout's y plus startY.
                  if (_verticalAlignment == TOP_ALIGNMENT)
                        dif_y= -startY+ placed.getY() - getY();
                  else if(_verticalAlignment == CENTER_ALIGNMENT)
        		dif_y= -startY+ placed.getY()+ placed.getHeight()*0.5- getCenterY();
                  else
        		dif_y= -startY+ placed.getY()+ placed.getHeight()- getY()- getHeight();
                  
                  for(int i=0;i<componentsCount;i++) {
        			_componentsPositions.put(components[i],new Point2D.Double(spring.centerX[i]- dif_x,spring.centerY[i]-dif_y));
        		}
	      }
      // Codes come from the ending of Spring's message; any other non-null message is reported as
      // ERROR_ALL_COMPONENTS_FIXED.
      if (message == null)
      	return 0;
      else {
      	if (message.endsWith("to layout")) {
      		return ERROR_NO_COMPONENT;
      	}
      	else if (message.endsWith("non-connected graph!")) {
      		return ERROR_NON_CONNECTED_GRAPH;
      	}
      	else 
      		return ERROR_ALL_COMPONENTS_FIXED;            
      }
    }
    //----------------------------------------------------------------------------------------
    private Rectangle2D layoutSingleComponents(LxComponent[] LxComponents) {
    	// Places unlinked components in rows from the layout's top-left corner, closing a row when
    	// the next component would pass the layout width, and returns the rectangle the rows cover
    	// at the layout's width. Rows are measured in a first loop and positioned in a second.
    	double maxHeight= 0.0;
        double rowWidthValue = 0.0;
        double layoutHeight = 0.0;
        int rowCountValue = 0;
        final Vector rowHeight = new Vector(); // height of each row
        final Vector rowWidth = new Vector(); // width of each row
        final Vector rowCount = new Vector(); // number of components in each row

        /*****************split the components into rows*****************/
        for(int i = 0; i < LxComponents.length; i++) {
            // eseguo il test per la componente successiva
            if ((rowWidthValue + LxComponents[i].getWidth()) > getWidth()) {
                // A component that does not fit closes the current row; a first component wider
                // than the layout closes an empty row of count 0 and height 0, which later adds
                // only _YSpacing.
                rowHeight.add(new Double(maxHeight));
                rowWidth.add(new Double(rowWidthValue));
                rowCount.add(new Integer(rowCountValue));
                rowWidthValue = 0.0;
                maxHeight = 0.0;
                rowCountValue = 0;
            }
            maxHeight = Math.max(maxHeight, LxComponents[i].getHeight());
        	if(_automaticSingleSpacing) {
        		// Automatic mode measures rows by component widths alone, since the gaps are
        		// computed afterwards from the space left over.
        		rowWidthValue += LxComponents[i].getWidth();
        	} else {
        		// Fixed spacing adds _XSpacing after every component, the last included, so a row
        		// closes once widths plus gaps would pass the width.
        		rowWidthValue = rowWidthValue + LxComponents[i].getWidth() + _XSpacing;
        	}
            rowCountValue++;
        }
        // The row still open when the loop ends is stored here.
        rowHeight.add(new Double(maxHeight));
        rowWidth.add(new Double(rowWidthValue));
        rowCount.add(new Integer(rowCountValue));
        /**************************fine_calcolo************************/
        

/*************calcolo la misura reale dei row************************/
 
 	  double pre = _XSpacing;
        double rowRealWidth= 0.0;
        double rowRealHeight= 0.0;
        double delta_coord_x= 0.0;
 	  int recCount=0;
        for(int i = 0; i < rowCount.size(); i++) {
            rowCountValue = ((Integer)rowCount.elementAt(i)).intValue();
            double rowHeightValue = ((Double)rowHeight.elementAt(i)).doubleValue();
            rowWidthValue = ((Double)rowWidth.elementAt(i)).doubleValue();
            // Automatic gap is the width left over divided by the gaps between components.
            // Example: layout width 500, row width 380 over 4 components gives (500 - 380) / 3 =
            // 40. The last of several rows keeps the previous row's gap instead of stretching, and
            // a one-component row leaves the gap unchanged.
            if(i<rowCount.size()-1||rowCount.size()==1) {
                  if(rowCountValue > 1) {
	        	pre=(getWidth()-rowWidthValue)/(rowCountValue-1);
                  }
        	}
    		
 		  delta_coord_x = 0.0;
            for(int j = 0; j < rowCountValue; j++) {
        	// The center is the running left offset plus half the component's width, and half the
        	// row height below the row's top, so the components of a row share one center line.
        	Point2D.Double p = new Point2D.Double(
      		getX() + delta_coord_x + LxComponents[recCount+j].getWidth()/2,
      		getY() + rowRealHeight + rowHeightValue/2);
 		      _componentsPositions.put(LxComponents[recCount+j],p);
        	if(_automaticSingleSpacing) {
            	    delta_coord_x = delta_coord_x + LxComponents[recCount+j].getWidth() + pre;
        	} else {
      		      delta_coord_x = delta_coord_x + LxComponents[recCount+j].getWidth() + _XSpacing;
        	}
            }
 		// Every row adds _YSpacing, the last one included, so the returned height ends with a
 		// trailing gap.
 		rowRealHeight=rowRealHeight+rowHeightValue+_YSpacing;
             // recCount is the index of the row's first component in the array, since rows take
             // components in array order.
             recCount=recCount+rowCountValue;
        }
        // layoutConnectedComponents starts the first group 10 below the height of this rectangle.
        return new Rectangle2D.Double(this.getX(), this.getY(), this.getWidth(), rowRealHeight);
        /**************************fine_calcolo************************/
    }
    //-----------------------------------------------------------------------------
    private void findConnectedComponents(LxComponent compo, Vector vettorealbero, 
    									 LxAbstractLink[][] matrice, Hashtable hash,
    									 Vector v){
    	// Depth-first walk from compo over the link matrix: each component reached is added to v
    	// and removed from vettorealbero, so each call takes one whole group out of the caller's
    	// list. Recursion depth grows with the longest chain walked.
    	int i,j;
    	v.add(compo);
    	vettorealbero.remove(compo);
    	Vector temp= new Vector();
    	Integer ii= (Integer)hash.get(compo);
    	int i_index= ii.intValue();
    	for (j=0; j<matrice.length; j++) {            	
        	if(matrice[i_index][j] != null) {
        		temp.add(matrice[i_index][j]);
        	}
    	}
    	LxComponent comp;
    	for (i=0; i<temp.size(); i++) {
			// The far end of a link is whichever handle is not compo; a link from compo to itself
			// yields compo, which v already holds.
			if(((LxAbstractLink)temp.elementAt(i)).getHandle2().getComponent() != compo) {
				comp= ((LxAbstractLink)temp.elementAt(i)).getHandle2().getComponent();
			} else {
				comp= ((LxAbstractLink)temp.elementAt(i)).getHandle1().getComponent();
			}
    		// Components already in v are skipped, which ends the walk on cycles.
    		if (!v.contains(comp)) {
    			findConnectedComponents(comp, vettorealbero, matrice, hash, v);
    		}
    	}
    }
    //-----------------------------------------------------------------------------
    private int layoutConnectedComponents(Vector connectedComponents, LxAbstractLink [][]linkConnection, Hashtable hash, Rectangle2D area) {
    	// Splits the linked components into groups, orders them largest first and runs the
    	// embedder on each with startY set to the bottom reached so far, stacking groups downward
    	// below area. Returns the last non-zero status from the groups, LAYOUT_INTERRUPTED if
    	// stopped, or 0.
    	int code= 0;
    	
    	Vector groups= new Vector();
    	
    	int i;

    	// Each pass removes one whole group from connectedComponents, so the loop ends once every
    	// component belongs to a group.
    	while(connectedComponents.size()>0) {
    		Vector vettorealbero= new Vector();
    		findConnectedComponents((LxComponent)connectedComponents.elementAt(0),connectedComponents, linkConnection, hash, vettorealbero);
    		groups.add(vettorealbero);
    	}	

    	Vector [] groupsArray= (Vector[])groups.toArray(new Vector[1]);
		
		/****************************sort dei gruppi***************************************/

		Arrays.sort(groupsArray, new java.util.Comparator() {
		  public boolean equals(Object object) {return false;}
		  // Orders by group size, largest first; Arrays.sort on objects is stable, so groups of
		  // equal size keep the order they were found in.
		  public int compare(Object object1, Object object2) {
			if(((Vector)object1).size()>((Vector)object2).size())
				return -1;
			else if(((Vector)object1).size()==((Vector)object2).size())
				return 0;
			else
				return 1;
		  }
		});
    	/********************************************************************/
    	LxComponent [] components;
    	Vector groupComponents;
		// The first group starts 10 below the rows; with top alignment in force, startY is the
		// distance of the group's top from the layout's top.
		double currentHeight= area.getHeight()+10 ;
    	for(i=0; i<groupsArray.length; i++) {
    		groupComponents= groupsArray[i];
    		components= (LxComponent [])groupComponents.toArray(new LxComponent[0]);
    		
    		// startX 0 leaves each group's horizontal alignment as configured.
    		int status = run(components, components.length, 0, currentHeight);
    		if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing()) {
    			return LAYOUT_INTERRUPTED;
    		}
    		// A later non-zero status replaces an earlier one, so only the last is reported.
    		if(status != 0) {
    			code= status;
    		}
    		/***********************************************************************************/
    		Point2D position;
    		Rectangle2D placed= null;
    		for(int j = 0; j < components.length; j++) {
    			// run stored a position for every component of a non-empty group, so each lookup
    			// finds one.
    			position= (Point2D)_componentsPositions.get(components[j]);
    			if(placed == null) {
    				placed = new Rectangle2D.Double(position.getX()-components[j].getWidth()/2,
											position.getY()-components[j].getHeight()/2,
											components[j].getWidth(),
											components[j].getHeight());
    			} else {
    				placed.add(new Rectangle2D.Double(position.getX()-components[j].getWidth()/2,
    											  position.getY()-components[j].getHeight()/2,
    											  components[j].getWidth(),
    											  components[j].getHeight()));
    			}
    		}
			// The next group starts 10 below this group's bottom, measured from the layout's top.
			// Example: layout y 50 and group bottom at 400 give currentHeight 360.
			currentHeight= placed.getY()+placed.getHeight()-this.getY()+10; 
    		/***********************************************************************************/
    	}
		return code;
    }
    /*****************************End_implementation*************************************/
    
    public LxSpringNodeConstraints getNodeConstraints(LxComponent node) {
	// Only components added to this layout are keys, so unknown components raise
	// IllegalArgumentException; a managed component without constraints returns null.
	if(!_nodeConstraints.containsKey(node)) {
	    throw new IllegalArgumentException("Component "+node+" is not managed by this layout");
	}
	return (LxSpringNodeConstraints)_nodeConstraints.get(node);
    }

    public void removeNodeConstraints(LxComponent node) {
	if(!_nodeConstraints.containsKey(node)) {
	    throw new IllegalArgumentException("Component "+node+" is not managed by this layout");
	}
	// Keeps the key with a null value, so the component stays managed and is left out of saved
	// constraints.
	_nodeConstraints.put(node, null);
    }

    public void setNodeConstraints(LxComponent node, LxSpringNodeConstraints cons) {
	if(!_nodeConstraints.containsKey(node)) {
	    throw new IllegalArgumentException("Component "+node+" is not managed by this layout");
	}
	_nodeConstraints.put(node, cons);
    }
    
    public LxSpringLinkConstraints getLinkConstraints(LxAbstractLink link) {
	// Accepts any link, managed or not, and returns null when none is set.
	return (LxSpringLinkConstraints)_linkConstraints.get(link);
    }

    public void removeLinkConstraints(LxAbstractLink link) {
	_linkConstraints.remove(link);
    }

    public void setLinkConstraints(LxAbstractLink link, LxSpringLinkConstraints cons) {
	_linkConstraints.put(link, cons);
    }

    /**
     * Determine if edge lengths are automatically computed.
     * @see #setAutoEdgeLength
     */
    public boolean getAutoEdgeLength() {
	return _autoEdgeLength;
    }

    /**
     * Get the constant which determines spring strength of spring
     * embedder. This constant is used only if autoEdgeLength is
     * false.
     * @see #getAutoEdgeLength
     */
    public double getEdgeLength() {
	return _edgeLength;
    }
    
    /**
     * Get the value of epsilon which tells the spring embedder
     * to stop simulation when global energy is below that
     * value.
     */
    public double getEpsilon() {
	return _epsilon;
    }

    /**
     * Get the number of iterations between display repaints. 
     * Default is 0 (spring embedder is running silently).
     */
    public int getRepaintPeriod() {
	return _repaintPeriod;
    }

    /**
     * Determine whether components size should be taken into account.
     * Default is true (components size are taken into account).
     */
    public boolean getUseObjectsSizes() {
	return _useObjectsSizes;
    }

    /**
     * Set automatic edge length computation. When set to
     * true, edge lengths are computed based on the size
     * of the layout rectangle.
     */
    public void setAutoEdgeLength(boolean flag) {
	_autoEdgeLength = flag;
    }

    /**
     * Set the value of the edge length factor. This parameter
     * influences the spring strength of the algorithm. It is
     * used only if setAutoEdgeLength is set to false.
     * @see #setAutoEdgeLength
     */
    public void setEdgeLength(double length) {
	_edgeLength = length;
    }  
     
    /**
     * Set the epsilon parameter. When global energy gets below
     * this value, iterations are stopped.
     */
    public void setEpsilon(double epsilon) {
	_epsilon = epsilon;
    }
    
    /**
     * Set the repaint period. If period is positive, graph is
     * repainted every period iterations of algorithm. If period
     * is zero, graph is not repainted after a partial layout.
     * Negative values are ignored.
     */
    public void setRepaintPeriod(int period) {
	if(period >= 0) {
	    _repaintPeriod = period;
	}
    }
    
    /**
     * Determine if components size should be taken into account
     * according to their bounding box size (true). If false
     * vertices are considered as points.
     */
    public void setUseObjectsSizes(boolean flag) {
	_useObjectsSizes = flag;
    }
	
    
    public int getHorizontalAlignment() {
	return _horizontalAlignment;
    }

    public void setHorizontalAlignment(int h_a) {
	// Any value up to 2 passes, which covers LEFT, RIGHT and CENTER; larger values such as TOP or
	// BOTTOM are ignored.
	if(h_a <= CENTER_ALIGNMENT) {
	    _horizontalAlignment = h_a;
	}
    }

    public int getVerticalAlignment() {
	return _verticalAlignment;
    }

    public void setVerticalAlignment(int v_a) {
	// Any value of 2 or more passes, which covers CENTER, TOP and BOTTOM; smaller values are
	// ignored.
	if(v_a >= CENTER_ALIGNMENT) {
	    _verticalAlignment = v_a;
	}
    }
    
    public boolean getSpecifyLayoutSize() {
	return _specifyLayoutSize;
    }
    
    public void setSpecifyLayoutSize(boolean value) {
	// run uses this flag to choose between the layout bounds and the square of side _layoutSize.
	_specifyLayoutSize = value;
    }
    
    public boolean getAutomaticSingleSpacing() {
	return _automaticSingleSpacing;
    }
    
    public void setAutomaticSingleSpacing(boolean value) {
	// Changes take effect at the next layout, in layoutSingleComponents.
	_automaticSingleSpacing = value;
    }
    
    public double getLayoutSize() {
	return _layoutSize;
    }
    
    public void setLayoutSize(double size) {
	// Used by run as both width and height of the square given to Spring, only while
	// _specifyLayoutSize is true.
	_layoutSize = size;
    }
			
    public double getXSpacing() {
	return _XSpacing;
    }
    
    public void setXSpacing(double xs) {
	// Used by layoutSingleComponents both to split rows and to place components when automatic
	// spacing is off.
	_XSpacing = xs;
    }
  
    public double getYSpacing() {
	return _YSpacing;
    }
    
    public void setYSpacing(double ys) {
	// Added below every row of unlinked components by layoutSingleComponents.
	_YSpacing = ys;
    }
    
    static Class classForName(String name) {
	// Turns a missing class into NoClassDefFoundError carrying the same message, so callers face
	// no checked exception.
	try {
	    return Class.forName(name);
	} catch(java.lang.ClassNotFoundException e) {
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
