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
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * LxBalloonTreeLayout.java
 * <p>
 * The Balloon tree layout manager.
 * <p>
 * Supposing any tree placed inside a layout manager, this manager
 * places all children elements in a circle around their parent element
 * (the 'balloon' width of an element being its bounding sphere).
 * It optimizes the distance and the angular position of each element
 * by building concentric circles around each parent element.
 * <p>
 * This space partitionning is controlled by six parameters:
 * <ol><li> the <b>method</b> for calculating the space utilization of a node
 * <li> the <b>angle range</b> allocated to children of root, leaves
 * and 'others'
 * <li> the angular <b>order</b> for each element.
 * <li> the <b>initial angle</b> of the tree
 * <li> the <b>minimum radius</b> of a balloon
 * <li> whether the tree is <b>fit to the bounds</b> of the layout manager
 * </ol>
 * <p>
 * The calculated width for a node is the width necessary for
 * itself plus all the subtree of that node.
 * <p>
 * <ol>There are two methods for calculating the space necessary for an
 * element:
 * <li> 'regular' : angle range/nb children for all children
 * <li> 'proportional' : calculation based on the surface of the node sub-tree,
 * optimizing the proportionality between surface and angle, but
 * guaranteeing a maximum of 180° for one node (unless it is the only child).
 * </ol>
 * <p>
 * There are three methods for guaranteeing a priority between children subtrees
 * <ol><li> 'list' : nodes are ordered according to their order in the
 * layout manager list
 * <li> 'angle' : sister nodes are ordered by their current angle
 * around their father
 * <li> 'surface' : sister nodes are distributed with the subtrees
 * of greater surface at the center
 * </ol>
 */

public class LxBalloonTreeLayout extends LxLayoutManager {
    private static final KeyStroke ESC_KEY;
    //for accessing resources
    private static final String ACTION ="balloontree-settings-dialog";
    private static final String DIALOG_ANGLE_RANGE_LABEL = new StringBuffer().append(ACTION).append("AngleRangeLabel").toString();
    private static final String DIALOG_ANGLE_SPACING_LABEL = new StringBuffer().append(ACTION).append("AngleSpacingLabel").toString();
    private static final String DIALOG_DEFAULT_ROOT_LABEL = new StringBuffer().append(ACTION).append("DefaultLabel").toString();
    private static final String DIALOG_FIT_TO_BOUNDS_LABEL = new StringBuffer().append(ACTION).append("FitToBoundsLabel").toString();
    private static final String DIALOG_GENERAL_LABEL = new StringBuffer().append(ACTION).append("GeneralLabel").toString();
    private static final String DIALOG_GRAB_ROOT_LABEL = new StringBuffer().append(ACTION).append("GrabRootLabel").toString();
    private static final String DIALOG_INITIAL_ANGLE_LABEL = new StringBuffer().append(ACTION).append("InitialAngleLabel").toString();
    private static final String DIALOG_LEAVES_LABEL = new StringBuffer().append(ACTION).append("LeavesLabel").toString();
    private static final String DIALOG_MINIMUM_RADIUS_LABEL = new StringBuffer().append(ACTION).append("MinimumRadiusLabel").toString();
    private static final String DIALOG_ORDER_LABEL = new StringBuffer().append(ACTION).append("OrderLabel").toString();
    private static final String DIALOG_LIST_ORDER_LABEL = new StringBuffer().append(ACTION).append("ListOrderLabel").toString();
    private static final String DIALOG_SURFACE_ORDER_LABEL = new StringBuffer().append(ACTION).append("SurfaceOrderLabel").toString();
    private static final String DIALOG_ANGLE_ORDER_LABEL = new StringBuffer().append(ACTION).append("AngleOrderLabel").toString();
    private static final String DIALOG_METHOD_LABEL = new StringBuffer().append(ACTION).append("MethodLabel").toString();
    private static final String DIALOG_REGULAR_ANGLE_SPACING_LABEL = new StringBuffer().append(ACTION).append("RegularSpacingLabel").toString();
    private static final String DIALOG_PROPORTIONAL_ANGLE_SPACING_LABEL = new StringBuffer().append(ACTION).append("ProportionalSpacingLabel").toString();
    private static final String DIALOG_ROOT_LABEL = new StringBuffer().append(ACTION).append("RootLabel").toString();
    private static final String DIALOG_TITLE = new StringBuffer().append(ACTION).append("Title").toString();
    
    public static final int REGULAR_ANGLE_SPACING;
    public static final int PROPORTIONAL_ANGLE_SPACING;
    public static final int LIST_ORDER;
    public static final int ANGLE_ORDER;
    public static final int SURFACE_ORDER;
    public static final int ERROR_TREE_HAS_NO_ROOT;
    public static final int ERROR_ROOT_NOT_MANAGED;
    public static final int ERROR_NOT_A_TREE;
   
    static final String CLASS_NAME;
   
    /**
     * The map is rebuilt by every layout and holds only the components reachable from the root.
     */
    private transient Hashtable _compToNode=new Hashtable();//transient
    LxComponent _root=null;
    private transient TreeNode [] _nodes=null;//transient
    private ActionListener _old_action=null;
    private Cursor _cursor=null;
    javax.swing.JLabel _grab_label=new javax.swing.JLabel("                "+Resources.get(DIALOG_DEFAULT_ROOT_LABEL,"???")+"                ");
    LxAbstractView _view=null;
    private MouseListener _lstnr=new GrabMouseListener(this);
    private boolean _fitManagerBounds=true;
    private double _generalAngleRange=360;
    private double _initialAngle=0;
    private double _leafAngleRange=360;
    private double _minimumRadius=20;
    private double _rootAngleRange=360;
    private int _angleSpacing=REGULAR_ANGLE_SPACING;
    /**
     * This is the deepest tree level found by the last successful build, or -1 when there is none.
     * It is saved with the layout.
     */
    private int _depth=-1;
    private int _order=ANGLE_ORDER;
    
    static Class layoutClass=null;


    /**
     * Constructor for LxBalloonTreeLayout.
     */
    public LxBalloonTreeLayout() {
    }
   
    /**
     * Constructor with the graph containing this component
     * @param graph graph containing this component
     */
    public LxBalloonTreeLayout(LxContainer graph) {
	super(graph);
    }
   
    /**
     * constructor with the bouding rectangle of this component
     * @param bounds bounding rectangle of this component 
     * (in an unspecified coordinate system)
     */
    public LxBalloonTreeLayout(java.awt.geom.Rectangle2D bounds) {
	super(bounds);
    }
   
	/**
	 * Complete constructor
	 * @param graph The graph containing this component
	 * @param bounds The bounding rectangle of this component (in an unspecified coordinate system)
	 */
    public LxBalloonTreeLayout(LxContainer graph, java.awt.geom.Rectangle2D bounds) {
	super(graph, bounds); 
    }

	/**
	 * Create a balloon tree layout interactively
	 * @param view The view to use for dropping the layout manager
	 */
    public static void createInteractively(LxAbstractView view) {
	// The class object is loaded once and cached in layoutClass.
	LxAbstractRectangle.createInteractively((layoutClass==null)?(layoutClass = loadClass("com.gardaria.jloox.layout.LxBalloonTreeLayout")):layoutClass,view);
    }


    /**
     * Sets the Angle Spacing (Regular or Proportional) parameter
     * @param angleSpacing The Angle spacing to set
     * @see #getAngleSpacing
     * @see #setMethod(int) 
     */
    public void setAngleSpacing(int angleSpacing) {
		_angleSpacing = angleSpacing;
    }
	
	/**
	 * Gets the  Angle Spacing (Regular or Proportional) parameter.
	 * @return int The Angle spacing
	 * @see #setAngleSpacing(int)  
	 * @see #getMethod
	 */
    public int getAngleSpacing() {
	return _angleSpacing;
    }

	
	/**
	 * Sets a flag to specify if children should be layed out in an optimal radius (if possible)
	 * or alternatively take all remaining space of this layout manager bounds
	 * @param fitManagerBounds The flag to set
	 * @see #isFitManagerBounds
	 */
    public void setFitManagerBounds(boolean fitManagerBounds) {
	_fitManagerBounds = fitManagerBounds;
    }

	/**
	 * Gets a flag to specify if children should be layed out in an optimal radius (if possible)
	 * @return <code>true</code> if children should be layed out in an optimal radius (if possible)      
	 * @see #setFitManagerBounds
	 */
    public boolean isFitManagerBounds() {
	return _fitManagerBounds;
    }
	
	
	/**
	 * Sets the span (in degree) allocated drawing the whole subtree.
	 * This value can be overwritten by <i>root</i> or <i>leaf</i> angle range.
	 * @param generalAngleRange the angle range to set
	 * @see #setRootAngleRange(double)
	 * @see #getRootAngleRange
	 * @see #setLeafAngleRange(double)
	 * @see #getLeafAngleRange
	 * @see #getGeneralAngleRange
	 */
    public void setGeneralAngleRange(double generalAngleRange) {
		// Values outside (0,360] are ignored and the previous range is kept.
		if((generalAngleRange>360)||(generalAngleRange<=0)) return;
		_generalAngleRange = generalAngleRange;
    }
	
	/**
	 * Gets the span (in degree) allocated drawing the whole subtree.
	 * This value can be overwritten by local <i>root</i> or <i>leaf</i> angle range.
	 * @return The general angle range
         * @see #setGeneralAngleRange
	 */
    public double getGeneralAngleRange() {
	return _generalAngleRange;
    }
	
		
    /**
     * Sets the angle, in degree, of the 1st radius (pointing East direction)
     * @param initialAngle the initial angle to set
     * @see #getInitialAngle
     * @see #setMethod(int)
     * @see #getOrder
     */
    public void setInitialAngle(double initialAngle) {
	_initialAngle = initialAngle;
    }
	
	/**
	 * Gets the angle, in degree, of the 1st radius (pointing East direction)
	 * @return the initial angle
	 * @see #setInitialAngle
	 */
    public double getInitialAngle() {
	return _initialAngle;
    }
    
    
    /**
     * Sets the angle range for leaf radius 
     * @param leafAngleRange the angle to set
     * @see #getLeafAngleRange
     */
    public void setLeafAngleRange(double leafAngleRange) {
	// Values outside (0,360] are ignored and the previous range is kept.
	if((leafAngleRange>360)||(leafAngleRange<=0)) return;
	_leafAngleRange = leafAngleRange;
    }
    
    
    
    /**
     * returns the angle range for leaf radius
     * @return the leaf angle range
     * @see #setLeafAngleRange
     */
    public double getLeafAngleRange() {
	return _leafAngleRange;
    }
	
	/**
	 * Sets the method parameter
	 * @param method The method to set
	 * @see #getMethod
	 * @see #REGULAR_ANGLE_SPACING
	 * @see #PROPORTIONAL_ANGLE_SPACING
	 * @see #setMinimumRadius(double)
	 * @see #getMinimumRadius
	 */
    public void setMethod(int method) {
	// This is the same field as setAngleSpacing.
	_angleSpacing = method;
    }
	
	/**
	 * Gets the method parameter
	 * @return The method to set
	 * @see #setMethod
	 */
    public int getMethod() {
    	return _angleSpacing;
    }
	
	/**
	 * Sets the minimum radius between two layers
	 * @param minimumRadius The minimum radius
	 * @see #getMinimumRadius
	 * @see #setMethod(int)
	 * @see #getMethod
	 */
    public void setMinimumRadius(double minimumRadius) {
	_minimumRadius = minimumRadius;
    }
	
	/**
	 * Gets the minimum radius between two layers
	 * @return The minimum radius
	 * @see #setMinimumRadius
	 */
    public double getMinimumRadius() {
	return _minimumRadius;
    }
	
	/**
	 * Sets the method used to arrange the order of sub trees
	 * @param order The method to use
	 * @see #LIST_ORDER
	 * @see #ANGLE_ORDER
	 * @see #SURFACE_ORDER
	 * @see #getOrder
	 */
    public void setOrder(int order) {
	_order = order;
    }
	
	/**
	 * Gets the method used to arrange the order of sub trees
	 * @return The method to use
	 * @see #setOrder(int)
	 */
    public int getOrder() {
	return _order;
    }
	
	/**
	 * Sets the component of this layout manager used as the root of this tree
	 * @param root The root component to use
	 * @see #getRoot
	 */
    public void setRoot(LxComponent root) {
	_root = root;
    }
	
	/**
	 * Gets the component of this layout manager used as the root of this tree
	 * @return The root component to use
	 * @see #setRoot(LxComponent)
	 */
    public LxComponent getRoot() {
	return _root;
    }
	
	/**
	 * Sets the angle, in degree, allocated to the sub trees of the root
	 * @param rootAngleRange The angle range to set
	 * @see #getRootAngleRange
	 */
    public void setRootAngleRange(double rootAngleRange) {
	// Values outside (0,360] are ignored and the previous range is kept.
	if((rootAngleRange>360)||(rootAngleRange<=0)) return;
	_rootAngleRange = rootAngleRange;
    }
    
    /**
     * Gets the angle, in degree, allocated to the sub trees of the root
     * @return The root Angle range
     * @see #setRootAngleRange(double)
     */
    public double getRootAngleRange() {
	return _rootAngleRange;
    }
    
    /**
     * Adds a component to the layout manager.
     * Links cannot be added to a tree layout.
     * @param component The component to add
     */
    public void add(LxComponent component) { 
	// Links are rejected because buildTree takes them from the graph itself rather than from the
	// managed components.
	if (component instanceof LxAbstractLink) {
	    throw new IllegalArgumentException ("Links cannot be added to a tree layout.");
	}
	super.add(component);
    }
    
                        
    /**
     * Adds a component to the layout manager at the specified index.
     * @param comp The component to add
     * @param constraint The constraint of the component to add
     */
    public void add(LxComponent comp,int constraint) {
	if (comp instanceof LxAbstractLink) {
	    throw new IllegalArgumentException ("Links cannot be added to a tree layout.");
	}
	
	super.add(comp,constraint);
  
    }
   

    /**
     * Reads attributes specific to this component from a .jlx file.
     *  @param is The inputstream to use
     *  @param type The type of this component (what method to use for reading this component)
     *  @throws java.io.IOException
     */
    public void readFromJLX(InputStream is,String type) throws IOException {
	String root_ref;
 
	super.readFromJLX(is,type);
	root_ref = LxSaveUtils.readReference(is);
	// The read order must match saveAsJLX exactly.
	_depth=LxSaveUtils.readInt(is);
	_order=LxSaveUtils.readInt(is);
	_angleSpacing=LxSaveUtils.readInt(is);
	_fitManagerBounds=LxSaveUtils.readBoolean(is);
	_initialAngle=LxSaveUtils.readDouble(is);
	_rootAngleRange=LxSaveUtils.readDouble(is);
	_leafAngleRange=LxSaveUtils.readDouble(is);
	_generalAngleRange=LxSaveUtils.readDouble(is);
	_minimumRadius=LxSaveUtils.readDouble(is);
	LxSaveUtils.readEndOfPart(is);
	
	// The root reference is resolved after loading, once every component of the graph has been
	// read.
	LxSaveUtils.addPostProcessing(
	new LxSaveUtils.PostProcessing() {
		private final LxBalloonTreeLayout layout=LxBalloonTreeLayout.this;
		public void run() throws IOException {
		    LxAbstractGraph g = layout.getGraph();
		    _root = LxSaveUtils.getComponentByReference(g,root_ref);
		}
	    });
    }      

    /**
     * Writes the object in a JLX file
     * @param os The outputstream to use for writing datas
     * @throws java.io.IOException 
     */
    public void saveAsJLX(OutputStream os) throws IOException {
	super.saveAsJLX(os);
 	
	// The write order must match readFromJLX exactly.
	LxSaveUtils.writeReference(os,_root);
	LxSaveUtils.writeInt(os,_depth);
	LxSaveUtils.writeInt(os,_order);
	LxSaveUtils.writeInt(os,_angleSpacing);
	LxSaveUtils.writeBoolean(os,_fitManagerBounds);
	LxSaveUtils.writeDouble(os,_initialAngle);
	LxSaveUtils.writeDouble(os,_rootAngleRange);
	LxSaveUtils.writeDouble(os,_leafAngleRange);
	LxSaveUtils.writeDouble(os,_generalAngleRange);
	LxSaveUtils.writeDouble(os,_minimumRadius);	
	LxSaveUtils.writeEndOfPart(os);
    }
	
	/**
	 * Overridden to handle additional parameters of the balloon tree layout manager
	 * @return SettingsDialog the JDialog box for setting the dialog
	 */
    protected SettingsDialog createSettingsDialog() {
	final SettingsDialog dialog=super.createSettingsDialog();
	// The dialog is disposed when the layout leaves its graph, and a root grab ends with it.
	dialog.addWindowListener(new java.awt.event.WindowAdapter() {
		public void windowClosed(java.awt.event.WindowEvent e) {
		    _grabCleanUp();
		}
	    });
	dialog.setTitle(Resources.get(DIALOG_TITLE,"Balloon tree layout settings"));         
	GridBagLayout layout=new GridBagLayout();
	GridBagConstraints c=new GridBagConstraints();
	JPanel p = new JPanel();
            
	// Root item
	JLabel label=new JLabel(Resources.get(DIALOG_ROOT_LABEL,"Root:"));
	c.weighty=1;
	c.weightx=1;		
	c.insets=SettingsDialog.stdInsets;
	JButton button = new JButton(Resources.get(DIALOG_GRAB_ROOT_LABEL,"Grab root..."));
	button.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // A grab is already in progress.
		    if(_cursor!=null) return;
		    LxAbstractGraph g;
		    
			// The graph comes from the first managed component when there is one, otherwise from
			// the manager itself.
			if (getComponentCount() != 0) {
				g=getComponent(0).getGraph();
			}else{
				g=getGraph();
			}
		    if((g==null)||(g.getViewCount()==0))return;
		    _view=g.getView(0); 
		    _view.requestFocus(); 
		    _cursor = _view.getCursor();
		    _view.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));  
		    ActionListener esc_action=new ActionListener() {
			    public void actionPerformed(ActionEvent e) {
				_grabCleanUp();
				getAction("settings-dialog-action").actionPerformed(null);
			    }
			};
		    //register ESC key to cancel grabbing and reopen the settings dialog
		    _old_action=_view.getActionForKeyStroke(ESC_KEY);
		    _view.registerKeyboardAction(esc_action,ESC_KEY,JComponent.WHEN_IN_FOCUSED_WINDOW);
		    _view.addMouseListener(_lstnr);
		}
	    });
	p.setLayout(layout);
	p.setBorder(SettingsDialog.stdHalfBorder);            
       
	c.gridwidth=1;                
	c.anchor=GridBagConstraints.CENTER;
	layout.setConstraints(label,c);
	p.add(label);
	c.gridwidth=GridBagConstraints.REMAINDER;
            
	layout.setConstraints(_grab_label,c);
	p.add(_grab_label);
	layout.setConstraints(button,c);
	p.add(button);
            
	// Method part
	JPanel methodPanel=new JPanel();
	TitledBorder border=new TitledBorder(SettingsDialog.stdHalfBorder,
					     new StringBuffer().
            		                append(" ").
            		                        append(Resources.get(DIALOG_METHOD_LABEL,"Method")).
            		                        append(" ").
            		                        toString(),TitledBorder.LEADING,TitledBorder.TOP);
            
	border.setTitleColor(Color.black);
	methodPanel.setBorder(border);
	methodPanel.setLayout(new GridBagLayout());
		
	JLabel angleSpacingLabel=
	    new JLabel(Resources.get(DIALOG_ANGLE_SPACING_LABEL,"Angle spacing:"));
	angleSpacingLabel.setHorizontalAlignment(SwingConstants.CENTER);
	String [] angleSpacings={
	    Resources.get(DIALOG_REGULAR_ANGLE_SPACING_LABEL,"Regular"),
	    Resources.get(DIALOG_PROPORTIONAL_ANGLE_SPACING_LABEL,"Proportional")
	};
	final JComboBox angleSpacingCombo=new JComboBox(angleSpacings);            
        	
	// The combo index is the constant itself, so the item order must match REGULAR_ANGLE_SPACING=0
	// and PROPORTIONAL_ANGLE_SPACING=1.
	angleSpacingCombo.setSelectedIndex(_angleSpacing);
	angleSpacingCombo.
	    setPreferredSize(new Dimension(105,
				       (int)angleSpacingCombo.getPreferredSize().getHeight()));
	// Row 0
	methodPanel.add(angleSpacingLabel,
			new GridBagConstraints
			(0,0,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0));	
	methodPanel.add(angleSpacingCombo,
			new GridBagConstraints
			(1,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0));
            
	JLabel orderLabel=
	    new JLabel(Resources.get(DIALOG_ORDER_LABEL,"Order:"));
	orderLabel.setHorizontalAlignment(SwingConstants.RIGHT);
	String [] orders={
	    Resources.get(DIALOG_LIST_ORDER_LABEL,"List"),
	    Resources.get(DIALOG_ANGLE_ORDER_LABEL,"Angle"),
	    Resources.get(DIALOG_SURFACE_ORDER_LABEL,"Surface")
	};
	final JComboBox orderCombo=new JComboBox(orders);            
        	
	// The item order must match LIST_ORDER=0, ANGLE_ORDER=1 and SURFACE_ORDER=2.
	orderCombo.setSelectedIndex(_order);
	orderCombo.
	    setPreferredSize(new Dimension(105,
				       (int)orderCombo.getPreferredSize().getHeight()));           
	// Row 1
	methodPanel.add(orderLabel,
			new GridBagConstraints
			(0,1,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(0,0,0,5),0,0));
	methodPanel.add(orderCombo,
			new GridBagConstraints
			(1,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));
            
	// Parameters
	JPanel parametersPanel=new JPanel();
	parametersPanel.setBorder(SettingsDialog.stdHalfBorder);
	parametersPanel.setLayout(new BoxLayout(parametersPanel,BoxLayout.Y_AXIS));
            
	JPanel anglePanel=new JPanel();
	anglePanel.setLayout(new GridBagLayout());
	border=new TitledBorder(SettingsDialog.stdHalfBorder,
				new StringBuffer().
            		        append(" ").
            		        append(Resources.get(DIALOG_ANGLE_RANGE_LABEL,"Angle range")).
            		        append(" ").
            		        toString(),TitledBorder.LEADING,TitledBorder.TOP);
            
	border.setTitleColor(Color.black);
	anglePanel.setBorder(border);
	// Titles
	JLabel rootLabel=
	    new JLabel(Resources.get(DIALOG_ROOT_LABEL,"Root"));
	final SettingsDialog.JDoubleField rootAngleRange=dialog.
	    new JDoubleField(_rootAngleRange);
	rootAngleRange.setColumns(4);
	JLabel leavesLabel=
	    new JLabel(Resources.get(DIALOG_LEAVES_LABEL,"Leaves"));
	final SettingsDialog.JDoubleField leafAngleRange=dialog.
	    new JDoubleField(_leafAngleRange);
	leafAngleRange.setColumns(4);

	JLabel generalLabel=
	    new JLabel(Resources.get(DIALOG_GENERAL_LABEL,"Others"));
	final SettingsDialog.JDoubleField generalAngleRange=dialog.
	    new JDoubleField(_generalAngleRange);
	generalAngleRange.setColumns(4);
	anglePanel.add(rootLabel,
		       new GridBagConstraints
		       (0,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	anglePanel.add(leavesLabel,
		       new GridBagConstraints
		       (1,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	anglePanel.add(generalLabel,
		       new GridBagConstraints
		       (2,0,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(0,0,0,0),0,0));
	anglePanel.add(rootAngleRange,
		       new GridBagConstraints
		       (0,1,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,10,0,10),0,0));
	anglePanel.add(leafAngleRange,
		       new GridBagConstraints
		       (1,1,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,10,0,10),0,0));
	anglePanel.add(generalAngleRange,
		       new GridBagConstraints
		       (2,1,1,1,0,0,GridBagConstraints.CENTER,GridBagConstraints.NONE,new Insets(5,10,0,10),0,0));
            
	// angular features
	JPanel angularPanel=new JPanel();
	final SettingsDialog.JDoubleField initialAngle=dialog.
	    new JDoubleField(_initialAngle);
	initialAngle.setColumns(4);
	angularPanel.setLayout(new GridBagLayout());
	JLabel label2=new JLabel(Resources.get(DIALOG_INITIAL_ANGLE_LABEL,"Initial angle"));
	angularPanel.add(label2,
			 new GridBagConstraints
			 (0,0,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,20),0,0));
	angularPanel.add(initialAngle,
			 new GridBagConstraints
			 (1,0,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,10),0,0));	
	final SettingsDialog.JDoubleField minimumRadius=dialog.
	    new JDoubleField(_minimumRadius);
	minimumRadius.setColumns(4);
	// The minimum radius can only be edited when fit to bounds is off.
	minimumRadius.setEnabled(!_fitManagerBounds);
	JLabel label3=new JLabel(Resources.get(DIALOG_MINIMUM_RADIUS_LABEL,"Minimum radius"));
	angularPanel.add(label3,
			 new GridBagConstraints
			 (0,1,1,1,1,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,20),0,0));
	angularPanel.add(minimumRadius,
			 new GridBagConstraints
			 (1,1,1,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,10),0,0));
	String label4=Resources.get(DIALOG_FIT_TO_BOUNDS_LABEL,"Fit to bounds");
	final JCheckBox fitToBounds=new JCheckBox(label4,_fitManagerBounds);
	fitToBounds.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    minimumRadius.setEnabled(!fitToBounds.isSelected());
		}
	    });
	angularPanel.add(fitToBounds,
			 new GridBagConstraints
			 (0,2,2,1,0,0,GridBagConstraints.EAST,GridBagConstraints.NONE,new Insets(3,0,0,5),0,0));            
            
	parametersPanel.add(angularPanel);
	parametersPanel.add(Box.createVerticalGlue());
            
	JPanel mainPanel=dialog.getMainPanel();
	mainPanel.add(Box.createVerticalGlue());
	mainPanel.add(p);
	mainPanel.add(Box.createVerticalGlue());
        
	mainPanel.add(Box.createVerticalStrut(6));
	mainPanel.add(methodPanel);
	mainPanel.add(Box.createVerticalGlue());
        
	mainPanel.add(anglePanel);
	mainPanel.add(Box.createVerticalGlue());
        
	mainPanel.add(Box.createVerticalStrut(6));
	mainPanel.add(parametersPanel);
	mainPanel.add(Box.createVerticalGlue());
            
	dialog.addApplyListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    double d;
		    setFitManagerBounds(fitToBounds.isSelected());
            		
		    // A field without a valid number stops the apply at that point. Settings already
		    // applied are kept, and the later ones, including order and spacing, are not applied.
		    d=initialAngle.getValue();
		    if(Double.isNaN(d)){
			return;
		    }         		
		    setInitialAngle(d);            	
            		
		    d=minimumRadius.getValue();
		    if(Double.isNaN(d)){
			return;
		    }
		    setMinimumRadius(d);
            		
		    d=rootAngleRange.getValue();
		    if(Double.isNaN(d)){
			return;
		    }         		
		    setRootAngleRange(d);            	
		    // The field is rewritten with the value actually kept, since the setter ignores values
		    // outside (0,360].
		    rootAngleRange.setText(""+getRootAngleRange());		
            		
		    d=leafAngleRange.getValue();
		    if(Double.isNaN(d)){
			return;
		    }         		
		    setLeafAngleRange(d);            	
		    leafAngleRange.setText(""+getLeafAngleRange());		
            		
		    d=generalAngleRange.getValue();
		    if(Double.isNaN(d)){return;
		    }         		
		    setGeneralAngleRange(d);            	
		    generalAngleRange.setText(""+getGeneralAngleRange());		
            		
		    setOrder(orderCombo.getSelectedIndex());
                    setAngleSpacing(angleSpacingCombo.getSelectedIndex());
                    
 		}
	    });
            
	dialog.pack();
	// init the component
	if(_root!=null){
	    _grab_label.setText(""+_root);
	}
	return dialog;
    }

    // functions for building the tree

    /**      
     *So far for general definition... balloon trees layout is done here
     */
    protected int performLayout(){ 

	// This returns 0 for an empty manager, and otherwise an ERROR_ code or LAYOUT_INTERRUPTED. The
	// interruption checks only apply when running on the layout thread.
	directLinks();		
	if(getComponentCount()==0) return 0;
	int errs=buildTree();
	if(errs!=0){
	    return errs;
	}
	if((Thread.currentThread()==_layoutThread)&&!_layoutThread.isGoing()) return LAYOUT_INTERRUPTED;
	// get tree root     
	TreeNode rootNode=(TreeNode)_compToNode.get(_root);
	if(rootNode==null) return ERROR_ROOT_NOT_MANAGED;


	// relative positions calculate
	rootNode._absolutePositionX=0;
	rootNode._absolutePositionY=0;
	// The root's half-diagonal keeps its children clear of it. For a 30x40 root it is 25.
	rootNode.computeRadiuses(180,_initialAngle,0.5*java.lang.Math.sqrt(rootNode._width*rootNode._width+rootNode._height*rootNode._height));
	if((Thread.currentThread()==_layoutThread)&&!_layoutThread.isGoing()) return LAYOUT_INTERRUPTED;
	// absolute positions calculate
	double tmpScaling=1;
	double sclH=1;double sclW=1;
	// The smaller of the two ratios scales the whole tree to fit the manager bounds while keeping
	// its aspect ratio.
	if(_fitManagerBounds){
	    sclH=getHeight()/rootNode._lineOfDescentBounds.getHeight();
	    sclW=getWidth()/rootNode._lineOfDescentBounds.getWidth();
	    tmpScaling=java.lang.Math.min(sclW,sclH);
	}
	rootNode.calculateAbsolutePosition(_initialAngle,tmpScaling,tmpScaling);
	// move up elements
	LxComponent[] comps=getComponents();
	double finalOffsetX=getCenterX();
	double finalOffsetY=getCenterY();

	if(_fitManagerBounds){
	    // This shifts by the scaled centre of the subtree bounds so the tree is centred on the
	    // manager.
	    finalOffsetX=finalOffsetX+(-(rootNode._lineOfDescentBounds.getX()+rootNode._lineOfDescentBounds.getWidth()/2))*tmpScaling;
	    finalOffsetY=finalOffsetY+(-(rootNode._lineOfDescentBounds.getY()+rootNode._lineOfDescentBounds.getHeight()/2))*tmpScaling;
	}
	final double finalOffsetXCopy=finalOffsetX;
	final double finalOffsetYCopy=finalOffsetY;	
	if((Thread.currentThread()==_layoutThread)&&!_layoutThread.isGoing()) return LAYOUT_INTERRUPTED;
	Runnable runnable=new Runnable(){
		public void run(){
		    preLayoutProcess();
	      	    for(int i=0;i<comps.length;i++){
			TreeNode nde= (TreeNode)(_compToNode.get(comps[i]));
			// Only nodes reachable from the root have a TreeNode, so other components keep their
			// place.
			if(nde!=null){
			    double newXdbl=(nde._absolutePositionX+finalOffsetXCopy);
			    double newYdbl=(nde._absolutePositionY+finalOffsetYCopy);

			    comps[i].setCenter(newXdbl,newYdbl);
			}
	      	    }
	      	    if(_fitManagerBounds){
	      		fitComponentsToManagerBounds(FitPolicy.AS_NEEDED,true,false,true);
            		}
		    postLayoutProcess();
		}
	    };
	// On the layout thread the component moves are handed to the Swing event thread. Otherwise
	// they run directly.
	if(Thread.currentThread() instanceof LxLayoutManager.LayoutThread)
	    SwingUtilities.invokeLater(runnable);
	else
	    runnable.run();
	return 0;
    }


    // make sure component is not grabbed anymore
    final void _grabCleanUp(){
	// _cursor is non-null only while a grab is in progress, so extra calls do nothing.
	if(_cursor==null)return;
	_view.removeMouseListener(_lstnr);
	_view.setCursor(null);
	_cursor=null;
	_view.unregisterKeyboardAction(ESC_KEY);
	// This puts back the ESC action that was active before grabbing started.
	if(_old_action!=null) _view.registerKeyboardAction(_old_action,ESC_KEY,JComponent.WHEN_IN_FOCUSED_WINDOW);
    }


    /*
      In this function, we'll first get the root. Then we'll fill the TreeNode's objects
      in a LinkedList. In the LinkedList.add we add the child at the end, and in the 
      TreeNode, addLinkToNode() add a child to the son's list ordered by the _orderVar.
    */
    private int buildTree(){

	// The map is cleared first so that a failed build leaves no nodes from an earlier layout.
	_compToNode.clear();
	if(_root==null) return ERROR_TREE_HAS_NO_ROOT;
	int compCount=getComponentCount();
	if(compCount==0) return 0;

	Hashtable listNodes=new Hashtable();
	LxComponent [] tmpCompTable=getComponents();
	TreeNode []compTable=new TreeNode[compCount];
	// create nodes corresponding to components
	for(int i=0;i<compCount;i++){
	    final LxComponent comp=tmpCompTable[i];
	    compTable[i]=new TreeNode(comp);
	    listNodes.put(comp,compTable[i]);
	}
	// save the natural ordering of components (and then nodes)
	// This will be used as a criterium of order for links
	// (children of each node)
	for(int i=0;i<compCount;i++){
	    compTable[i]._orderVar=i;
	}
	// calculate nodes' width...
	for(int i=0;i<compCount;i++){
	    compTable[i]._width=tmpCompTable[i].getWidth();
	    compTable[i]._height=tmpCompTable[i].getHeight();
	}

	// we take all the links in the graph and add them in nodes as "children"
	LxComponent[] comps=tmpCompTable[0].getGraph().getComponents();
	for(int i=0;i<comps.length;++i){
	    final LxComponent link=comps[i];
	    if(link instanceof LxAbstractLink){
		final LxAbstractLink alin=(LxAbstractLink)link;
		final TreeNode node1=(TreeNode)listNodes.get(alin.getHandle1().getComponent());
		final TreeNode node2=(TreeNode)listNodes.get(alin.getHandle2().getComponent());
		if(node1==null||node2==null) continue;
		node1.addLinkToNode(node2);
		node2.addLinkToNode(node1);
	    }
	}
	// get the root
	TreeNode node=(TreeNode)listNodes.get(_root);
	if(node==null) return ERROR_ROOT_NOT_MANAGED;
	try {
	    // _depth stays -1 when the structure is not a tree.
	    _depth=-1;
	    _depth=node.setParent(null); //we make sure it is a tree
	}catch (NotATreeException e){
	    return ERROR_NOT_A_TREE;
	}
	// we get all nodes into a linkedlist
	LinkedList queue=new LinkedList();
	LinkedList res=new LinkedList();
	queue.add(node);
	while(!queue.isEmpty()){
	    // Taking from the end makes this depth-first. Only nodes reachable from the root enter
	    // _compToNode, so components not connected to the root are never moved by performLayout.
	    TreeNode tmpNode=(TreeNode)queue.removeLast();
	    res.add(tmpNode);
	    _compToNode.put(tmpNode._component,tmpNode);
	    queue.addAll(tmpNode._children);
	}
	// we get them back in the table _nodes
	_nodes=new TreeNode[res.size()];
	res.toArray(_nodes);
	return 0;
    }

    static private class NotATreeException extends Exception{
	public NotATreeException(){
	    super();
	}
    }

    // Auxiliary class used by the layout manager, in order to be able to have simple
    // access to parents & sons
    private class TreeNode {
	TreeNode removing;

	Vector loops=null;
	int depth=0;



	private final LxComponent _component;
	private Rectangle2D _lineOfDescentBounds=null;
	private TreeNode _parent;
	private final Vector _children;
	private double [] _childrenAngleSectors; //angle assigned to children
	private double [] _childrenRadiuses; //radius assigned to children
	// needed for absolute position               
	private double _absolutePositionX,_absolutePositionY;
	//bounding box values of components represented by this node
	private double _height;
	private double _orderVar;
	private double _width;
	private int _gotIt;
	private int _level=-1;
	// constructor...
	public TreeNode(LxComponent component){
	    _gotIt=0;
	    _orderVar=0;
	    _component=component;
	    _parent=null;
	    _children=new Vector();	
	    _childrenRadiuses=null;
	    _childrenAngleSectors=null;
	    _width=0;
	    _height=0;
	}
	

	/*
	  Sets the parent of this node, then recursively of its children.
	  Returns the deepest level of this subtree.
	*/
	public int setParent(final TreeNode parent) throws NotATreeException{
	    // A second parent means the node can be reached by two paths, which happens with a cycle
	    // or a link from a node to itself, so the structure is not a tree.
	    if(_parent!=null){
		throw new NotATreeException();//this not a tree !!!
	    }
	    _parent=parent;
	    if(parent!=null){
		_level=parent._level+1;
	    }else {
		_level=0;
	    }
	    // the parent is linked to this node but is not a child
	    _children.remove(parent);
	    int size=_children.size();
	    int tmp=0;
	    for(int i=0;i<size;i++){
		// The recursion is as deep as the tree. The returned value is the deepest level, with the
		// root at level 0.
		tmp=java.lang.Math.max(tmp,((TreeNode)_children.get(i)).setParent(this));
	    }
	    return java.lang.Math.max(_level,tmp);
	}

	/*
	  Inserts a linked node in the children of this node, keeping them
	  ordered by their orderVar variable. A node is only registered once.
	*/
	public void addLinkToNode(final TreeNode node){ 
	    // order it
	    int s=_children.size(), i=0;    	    
	    while((i<s)&&(((TreeNode)_children.get(i))._orderVar<node._orderVar)) i++;
	    if(i<s) if((TreeNode)_children.get(i)==node) return; //already registered
	    _children.add(i,node);
	}

	public void removeCycles (final TreeNode root){
	    loops=new Vector();
	    removeCyclesStep1(root);
	    int ll=loops.size();
	    for(int i=0;i<ll;i++){
		TreeNode tn=(TreeNode)loops.get(i);
		removing=tn;
		tn.removeCyclesStep2(tn);
	    }
	}
	// marks visited nodes, and records the nodes reached more than once
	public void removeCyclesStep1(final TreeNode root){
	    _gotIt++;
	    int tmp=_children.size();
	    for(int i=0;i<tmp;i++){
		TreeNode tn=(TreeNode)_children.get(i);
		if(tn!=root){
		    if(tn._gotIt>0){
			tn._gotIt++;
			loops.add(tn);
		    } else {
			tn.removeCyclesStep1(this);
		    }
		}
	    }
	}

	public void removeCyclesStep2(final TreeNode root){
	}

	// this is just the params angle range to get real node's angle range
	private double getAngleRange(){
	    // The root always uses the root range, even when all its children are leaves. A node whose
	    // children are all leaves, or that has no children, uses the leaf range.
	    if(_parent==null) return _rootAngleRange;
	    if(hasOnlyLeaf()) return _leafAngleRange;
	    return _generalAngleRange;
	}

	/*
	  This is the factor used for weighting the angle given to that node
	  with proportional spacing: the square root of the surface of this node
	  plus the factors of all its children.
	*/
	private double getChildrenSurfaceFactor(){
	    int s=_children.size(); 
	    TreeNode tn=null;
	    // Example: a 10x10 node with two childless 4x4 children gives 10 + 4 + 4 = 18. The value
	    // is recomputed on every call.
	    double tot=java.lang.Math.sqrt(getSurface());
	    for(int i=0;i<s;i++){
		tn=(TreeNode)_children.get(i);
		tot=tot+tn.getChildrenSurfaceFactor();
	    }
	    return tot;
	}
	/*
	  This returns height*width parameter for lay out a node.
	*/
	private double getSurface(){
	    return _width*_height;
	}

	/*
	  This calculates the absolute positions of all children of this node,
	  placing each child in the middle of its angle sector, at its radius
	  scaled by the given factors, then recursing into the child.
	*/
	private void calculateAbsolutePosition(final double yAngle, final double scaleX, final double scaleY){
	    final int s=_children.size();
	    final double angleRange=getAngleRange();
	    if(s==0){
		return;
	    }
	    double angleSector;
	    // This starting angle must match the one used in computeRadiuses, so the sectors line up
	    // with the stored radiuses.
	    double lastAngle=yAngle-angleRange/2;
	    TreeNode tn=null;
	    for (int i=0; i<s;i++){
		tn=(TreeNode)_children.get(i);
		// angle is in the middle af this angle sector
		angleSector=_childrenAngleSectors[i];
		double currentAngle=lastAngle+angleSector/2;
	    	double tmpX=_absolutePositionX+_childrenRadiuses[i]*scaleX*java.lang.Math.cos(java.lang.Math.toRadians(currentAngle));
	    	// Screen y grows downward, so y is subtracted to make angles run counterclockwise from
	    	// east.
	    	double tmpY=_absolutePositionY-_childrenRadiuses[i]*scaleY*java.lang.Math.sin(java.lang.Math.toRadians(currentAngle));       	
	    	tn._absolutePositionX=tmpX;
	    	tn._absolutePositionY=tmpY;
	    	tn.calculateAbsolutePosition(currentAngle,scaleX,scaleY);
	    	lastAngle=lastAngle+angleSector;
	    }
	}

	/*
	  Computes the angle sector and the radius of each child of this node,
	  and the bounds of the whole subtree (_lineOfDescentBounds) relative to this node.
	  The _lineOfDescent of this node is always the greater rectangle that contains all the rectangles of the
	  children of this node.
	*/
	// returns 0:radius of this node from its parent, 1 and 2: center of the subtree bounds
	private double[] computeRadiuses(final double angleSector, final double angle,final double prox2Extremes){	
	    Object tmp=null;
	    final int s=_children.size();
	    // Sectors wider than 180 degrees are treated as 180 when working out the radius. The root
	    // is always called with 180.
	    final double angleSectorTmp=(angleSector>180)?180:angleSector;
	    if(s>0) {
		_childrenRadiuses=new double[s];
		_childrenAngleSectors=new double[s];
	    }
	    double [] result=null;
	    // the bounds start as the bounding box of this node
	    _lineOfDescentBounds=new Rectangle2D.Double(-_width/2,-_height/2,_width,_height);
            double maximalMargin=0.5*java.lang.Math.sqrt(_width*_width+_height*_height);
	    double max=0;
	    // Children are spread over this node's own angle range, centred on its direction from its
	    // parent. calculateAbsolutePosition must start from the same angle, or the positions will
	    // not match the computed bounds.
	    double initXAngle=angle-getAngleRange()/2;
	    // This sorts _children in place. calculateAbsolutePosition indexes _childrenAngleSectors
	    // and _childrenRadiuses by the same order, so _children must not be reordered between the
	    // two passes.
	    if(_order==SURFACE_ORDER) {
		Collections.sort(_children,new nodeSurfaceComparator());

		// move every second child to the end in reverse order, so the biggest subtrees are in the middle
		for(int i=(s-1)/2;i>0;i--){
		    tmp=_children.remove(2*i-1);
		    _children.add(tmp);
		}
	    }else if (_order==ANGLE_ORDER) {
		// The sort uses the components' current positions, so the order follows the layout as it
		// is now on screen.
		Collections.sort(_children,new nodeAngleComparator());
	    }
            double tmpArea=0;
	    for(int i=0;i<s;i++){
		// tmpArea is used only by proportional spacing, as the starting denominator.
		tmpArea+=java.lang.Math.sqrt(((TreeNode)_children.get(i)).getChildrenSurfaceFactor()); // weighting by the surface of the subtrees
            }
            // regular: every child gets the same sector
            if(_angleSpacing==REGULAR_ANGLE_SPACING){
                // Every child gets an equal share, for example 360/4 = 90 degrees each.
                for(int i=s-1;i>=0;i--){
                    _childrenAngleSectors[i]=getAngleRange()/s; 
                }
            }
            // proportional: the biggest subtrees are served first, a sector is at most 180 degrees unless it is the only one
            else if(_angleSpacing==PROPORTIONAL_ANGLE_SPACING){
            	final double tmpAngleRange=getAngleRange();
            	double accumAngle=tmpAngleRange;
            	double accumArea=tmpArea;
                Vector rootSummarySubTrees=(Vector)_children.clone();
                Collections.sort(rootSummarySubTrees,new nodeSurfaceComparator());                
                // The loop walks from the largest subtree down. Each share is capped at 180
                // degrees unless there is only one child, and whatever is left is divided among
                // the rest. Example with range 360 and weights 6, 2, 2: the largest gets min(180,
                // 216) = 180, then 180*2/4 = 90, then 90, for a total of 360.
                for(int i=s-1;i>=0;i--){  
                	TreeNode sub=(TreeNode)rootSummarySubTrees.get(i);
                	int ndxOfsub=_children.indexOf(sub);
                	double surf=java.lang.Math.sqrt(sub.getChildrenSurfaceFactor());
                	double currArea=surf;	
                    double maxAngle=(s==1)?360:180;
                    _childrenAngleSectors[ndxOfsub]=java.lang.Math.min(maxAngle,accumAngle*currArea/accumArea);
                    accumAngle-=_childrenAngleSectors[ndxOfsub];
                    accumArea-=currArea;
                }
            }
	    for(int i=0;i<s;i++){
		// we center the middle angle
		TreeNode tn=(TreeNode)_children.get(i);

		// Each child is aimed at the middle of its own sector. Its recursive call receives this
		// node's half-diagonal so the child clears this node.
		double currentAngle=initXAngle+_childrenAngleSectors[i]/2;
		result = tn.computeRadiuses(_childrenAngleSectors[i],currentAngle,maximalMargin);

		_childrenRadiuses[i]=result[0];		
		double arx2=_childrenRadiuses[i]*java.lang.Math.cos(java.lang.Math.toRadians(currentAngle));//polar to cartesians		
		double ary2=-_childrenRadiuses[i]*java.lang.Math.sin(java.lang.Math.toRadians(currentAngle));//polar to cartesians
		//center the data
		arx2=arx2+result[1];
		ary2=ary2+result[2];
		 double wwid=tn._lineOfDescentBounds.getWidth();
		 double whei=tn._lineOfDescentBounds.getHeight();
		 _lineOfDescentBounds.add(new Rectangle2D.Double(arx2-wwid/2,ary2-whei/2,wwid,whei));

		// this will give the next angle from initial to end
		initXAngle=currentAngle+_childrenAngleSectors[i]/2;
	    }
		// corners of the subtree bounds
		Point2D.Double[] vertice = new Point2D.Double[4];
		vertice[0] = new Point2D.Double(_lineOfDescentBounds.getMinX(),_lineOfDescentBounds.getMinY());
		vertice[1] = new Point2D.Double(_lineOfDescentBounds.getMinX(),_lineOfDescentBounds.getMaxY());
		vertice[2] = new Point2D.Double(_lineOfDescentBounds.getMaxX(),_lineOfDescentBounds.getMaxY());
                vertice[3] = new Point2D.Double(_lineOfDescentBounds.getMaxX(),_lineOfDescentBounds.getMinY());
                        

                /* limits of the angle sector assigned to this node */
		double initAng=angle-angleSectorTmp/2;
		double finAng=angle+angleSectorTmp/2;

                double sinOrient=java.lang.Math.sin(java.lang.Math.toRadians(angle));
                double cosOrient=java.lang.Math.cos(java.lang.Math.toRadians(angle));
                /* radius along the bisector of the sector so that the subtree bounds stay between both limits */

                double neuvo=0;
                // Exact multiples of 90 degrees have no usable tangent, so the vertical limit line
                // is handled by dividing by the cosine instead. Only an exact match takes this
                // branch.
                if(initAng!=-90&&initAng!=90){
	            double tanInit=java.lang.Math.tan(java.lang.Math.toRadians(initAng));
	            for(int i=0;i<4;i++){
		        // This finds the distance along the bisector that puts the corner on or past the
		        // sector's starting limit line. The result is relative to this node, with y
		        // flipped for screen coordinates. max starts at 0, so the radius is never
		        // negative.
		        neuvo=(vertice[i].y+vertice[i].x*tanInit)/(sinOrient-cosOrient*tanInit);
	                max=java.lang.Math.max(max,neuvo);
	            }
                }
                else {
        	    for(int i=0;i<4;i++){
		        neuvo=-vertice[i].x/cosOrient;
	                max=java.lang.Math.max(max,neuvo);
		    }
                }
                // The ending limit is handled the same way as the starting one, and max keeps the
                // larger requirement of the two.
                if(finAng!=-90&&finAng!=90){
	            double tanFin=java.lang.Math.tan(java.lang.Math.toRadians(finAng));
	            for(int i=0;i<4;i++){
		        neuvo=(vertice[i].y+vertice[i].x*tanFin)/(sinOrient-cosOrient*tanFin);
	                max=java.lang.Math.max(max,neuvo);
	            }
                }
                else {
        	    for(int i=0;i<4;i++){
		        neuvo=-vertice[i].x/cosOrient;
			max=java.lang.Math.max(max,neuvo);
		    }
                }
		
		double oX=_lineOfDescentBounds.getCenterX();
		double oY=_lineOfDescentBounds.getCenterY();
                // The extra distance grows with the sector: at 180 degrees the sine argument is
                // about 1.571, which adds nearly the full minimum radius. At 90 degrees it is
                // about 0.0245, which adds almost nothing. Sectors above 180 were capped to 180
                // before this point.
                double deMedio=max+java.lang.Math.sin(java.lang.Math.pow(java.lang.Math.toRadians(angleSectorTmp),6)/612)*_minimumRadius+prox2Extremes;

		// The radius is never below the minimum radius plus the parent's half-diagonal. For
		// example, a 30x40 parent (half-diagonal 25) with the default minimum radius of 20 gives
		// at least 45.
		max=java.lang.Math.max(deMedio,_minimumRadius+prox2Extremes);

		// The result holds the radius from the parent, then the centre of this subtree's bounds
		// relative to this node.
		result=new double[]{max,oX,oY};
		return result;
	}

	private boolean hasOnlyLeaf(){
	    boolean result=true;
	    int nrChildren=_children.size();
	    for(int i=0;i<nrChildren;i++){
		if(((TreeNode)_children.get(i))._children.size()>0){
		    result=false;
		}
	    }
	    return result;
	}



	public class nodeSurfaceComparator implements Comparator{
	    /**
	     * The sort is ascending by subtree weight, and the surface and proportional code rely on
	     * that direction.
	     */
	    public int compare(Object obj1, Object obj2) {
		TreeNode tn1=(TreeNode)obj1;
		TreeNode tn2=(TreeNode)obj2;
		// surface of the children of this node
		Double i1=new Double(tn1.getChildrenSurfaceFactor());
		Double i2=new Double(tn2.getChildrenSurfaceFactor());
		return i1.compareTo(i2);
	    }
	}

	public class nodeAngleComparator implements Comparator{	    
	    public int compare(Object obj1, Object obj2){
		double anglePointer = 0.0;
		TreeNode tn1=(TreeNode)obj1;
		TreeNode tn2=(TreeNode)obj2;
		
		// Only siblings are ordered. Any other pair compares as equal.
		TreeNode tn=tn1._parent;
		// only siblings are compared
		if(tn2._parent!=tn) return 0;
		TreeNode gr=tn._parent;
		
		// direction from the grandparent to the parent
		if(gr==null)
		    anglePointer = _initialAngle;
		else{                   
			double rParY = -(tn._component.getCenterY()-gr._component.getCenterY());
			double rParX = (tn._component.getCenterX()-gr._component.getCenterX());            

			if (rParX==0) anglePointer = (rParY>=0)?+90:-90;
			else {
				anglePointer = java.lang.Math.toDegrees(java.lang.Math.atan(rParY/rParX));

				// atan only covers -90..90, so points to the left are moved into the other
				// half-turn.
				if (rParX<=0){
					if (rParY>=0)
						anglePointer += 180;
					else
						anglePointer -= 180;
				}
			}
		}
		// angle of tn1 around its parent; screen y axis points down, so it is flipped
		double rY = -(tn1._component.getCenterY()-tn._component.getCenterY());
		double rX = (tn1._component.getCenterX()-tn._component.getCenterX());
		double vogelAngle = 0;

		if (rX==0) vogelAngle = (rY>=0)?+90:-90;
		else {
			vogelAngle = java.lang.Math.toDegrees(java.lang.Math.atan(rY/rX));

			if (rX<=0){
				if (rY>=0)
					vogelAngle += 180;
				else
					vogelAngle -= 180;
			}
		}
		// relative to the direction of the parent, in ]-180,180]
		vogelAngle = vogelAngle - anglePointer;
		// The angle is wrapped into -180..180. An ascending sort then puts the child with the
		// smallest angle first, and that child receives the first sector.
		if (vogelAngle>180) vogelAngle = vogelAngle - 360;
		else if (vogelAngle<-180) vogelAngle = vogelAngle + 360;
		Double d1 = new Double(vogelAngle);
		// same for tn2
		rY = -(tn2._component.getCenterY()-tn._component.getCenterY());
		rX = (tn2._component.getCenterX()-tn._component.getCenterX());
		vogelAngle = 0;

		if (rX==0) vogelAngle = (rY>=0)?+90:-90;
		else {
			vogelAngle = java.lang.Math.toDegrees(java.lang.Math.atan(rY/rX));

			if (rX<=0){
				if (rY>=0)
					vogelAngle += 180;
				else
					vogelAngle -= 180;
			}
		}
		vogelAngle = vogelAngle - anglePointer;
		if (vogelAngle>180) vogelAngle = vogelAngle - 360;
		else if (vogelAngle<-180) vogelAngle = vogelAngle + 360;
		Double d2 = new Double(vogelAngle);
		
		return d1.compareTo(d2);				    
	    }
	}


    }

    // create all static variables and initialize consts
    static {
	CLASS_NAME="LxBalloonTreeLayout";
	// These values double as combo box indexes in the settings dialog and are stored in saved
	// files.
	REGULAR_ANGLE_SPACING=0;
	PROPORTIONAL_ANGLE_SPACING=1;
        LIST_ORDER=0;
	ANGLE_ORDER=1;
	SURFACE_ORDER=2;
	// These are nonzero results returned by performLayout.
	ERROR_TREE_HAS_NO_ROOT=1;
	ERROR_ROOT_NOT_MANAGED=2;
	ERROR_NOT_A_TREE=3;
	ESC_KEY=javax.swing.KeyStroke.getKeyStroke((char)27);
    }
    
    static Class loadClass(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
	    // The checked exception is turned into an error so callers need not handle it.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }
}
