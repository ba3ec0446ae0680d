package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/**
 * A layout manager to arrange objects on a bus.
 * <P>
 * Objects are placed along the bus, level after level. Different options
 * are available to configure object ordering and to position objects relative
 * to the bus.
 * </P><P>
 * An {@link LxAbstractPolyline} object is used to mark the bus itself.
 * </P><P>
 * The popup policy can be set using {@link #setPopupPolicy}.
 * </P>
 * @see com.gardaria.jloox.LxContainer
 * @see com.gardaria.jloox.LxComponent
 * @see LxAbstractGraph
 */
public class LxBusLayout extends LxLayoutManager
{
  /**
   * Sets alignment to top/left.
   */
  public final static int ALIGNMENT_TOP_LEFT = 0;

  /**
   * Sets alignment to center.
   */
  public final static int ALIGNMENT_CENTER = 1;

  /**
   * Sets alignment to bottom/right.
   */
  public final static int ALIGNMENT_BOTTOM_RIGHT = 2;

  /**
   * Sets orientation to horizontal.
   */
  public final static int ORIENTATION_HORIZONTAL = 0;

  /**
   * Sets orientation to vertical.
   */
  public final static int ORIENTATION_VERTICAL = 1;

  /**
   * Sets the objects position relative to the bus as 'before bus, after bus'.
   */
  public final static int POSITION_BEFORE_BUS = 0;

  /**
   * Sets the objects position relative to the bus as 'after bus, before bus'.
   */
  public final static int POSITION_AFTER_BUS = 1;

  /**
   * Sets the node order type to original graph object list order.
   * <p>
   * The first element in the list is the first one on the bus.
   * </p>
   */
  public final static int LIST_ORDER = 0;

  /**
   * Sets the node order type so that iteratively the closest unprocessed object to the bus
   * position is added to the bus & removed from the original list.
   */
  public final static int MOVE_CLOSEST_OBJECT_TO_POSITION_ORDER = 1;

  /**
   * Sets the node order type to ascending width.
   */
  public final static int WIDTH_ORDER_ASCENDING = 2;

  /**
   * Sets the node order type to descending width.
   */
  public final static int WIDTH_ORDER_DESCENDING = 3;

  /**
   * Sets the node order type to ascending height.
   */
  public final static int HEIGHT_ORDER_ASCENDING = 4;

  /**
   * Sets the node order type to descending height.
   */
  public final static int HEIGHT_ORDER_DESCENDING = 5;

  /**
   * Sets the node order type to ascending surface.
   */
  public final static int SURFACE_ORDER_ASCENDING = 6;

  /**
   * Sets the node order type to descending surface.
   */
  public final static int SURFACE_ORDER_DESCENDING = 7;

  /**
   * Sets the fit-to-bounds policy to 'always'.
   * <p>
   * This policy tells the layout to always fit the diagram to the bounds computed using
   * the layout algorithm.
   * </p>
   */
  public final static int FIT_ALWAYS = 0;

  /**
   * Sets the fit-to-bounds policy to 'never'.
   * <p>
   * This policy tells the layout to never fit the diagram to the bounds computed using
   * the layout algorithm.
   * </p>
   */
  public final static int FIT_NEVER = 1;

  /**
   * Sets the fit-to-bounds policy to 'as needed'.
   * <p>
   * This policy tells the layout to fit the diagram to the bounds computed using
   * the layout algorithm only if needed, that is if the computed bounds are larger
   * than the layout bounds.
   * </p>
   */
  public final static int FIT_AS_NEEDED = 2;

  /**
   * The error code for a missing bus.
   */
  public final static int ERROR_NO_BUS_DEFINED = 2;

  /**
   * These are resource keys. Each Resources.get call also supplies the text shown when a key has
   * no entry.
   */
  private static final String ACTION = "bus-settings-dialog";
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_LAYOUT_LABEL = ACTION + "LayoutLabel";
  private static final String DIALOG_LAYOUT_ORIENTATION_LABEL = ACTION + "OrientationLabel";
  private static final String DIALOG_LAYOUT_ALIGNMENT_LABEL = ACTION + "Object AlignmentLabel";
  private static final String DIALOG_LAYOUT_OBJECT_POSITION_LABEL = ACTION + "Nodes Relative PositionLabel";
  private static final String DIALOG_LAYOUT_ORIENTATION_HORIZONTAL_LABEL = ACTION + "HorizontalLabel";
  private static final String DIALOG_LAYOUT_ORIENTATION_VERTICAL_LABEL = ACTION + "VerticalLabel";
  private static final String DIALOG_LAYOUT_ALIGNMENT_TOP_LEFT_LABEL = ACTION + "Top/LeftLabel";
  private static final String DIALOG_LAYOUT_ALIGNMENT_CENTER_LABEL = ACTION + "CenterLabel";
  private static final String DIALOG_LAYOUT_ALIGNMENT_BOTTOM_RIGHT_LABEL = ACTION + "Bottom/RightLabel";
  private static final String DIALOG_LAYOUT_POSITION_BEFORE_BUS_LABEL = ACTION + "Before BusLabel";
  private static final String DIALOG_LAYOUT_POSITION_AFTER_BUS_LABEL = ACTION + "After BusLabel";
  private static final String DIALOG_SPACING_LABEL = "SpacingLabel";
  private static final String DIALOG_SPACING_TO_NEXT_LEVEL_LABEL = "To Next LevelLabel";
  private static final String DIALOG_SPACING_TO_PREVIOUS_LEVEL_LABEL = "From Previous LevelLabel";
  private static final String DIALOG_SPACING_NODE_SPACING_LABEL = "Between NodesLabel";
  private static final String DIALOG_SPACING_MARGIN_LABEL = "Bus MarginLabel";
  private static final String DIALOG_SORT_LABEL = "Node Order: Label";
  private static final String DIALOG_SORT_LIST_ORDER_LABEL = "NoneLabel";
  private static final String DIALOG_SORT_CLOSEST_POSITION_ORDER_LABEL = "ClosestLabel";
  private static final String DIALOG_SORT_WIDTH_ORDER_ASCENDING_LABEL = "Ascending WidthLabel";
  private static final String DIALOG_SORT_WIDTH_ORDER_DESCENDING_LABEL = "Descending WidthLabel";
  private static final String DIALOG_SORT_HEIGHT_ORDER_ASCENDING_LABEL = "Ascending HeightLabel";
  private static final String DIALOG_SORT_HEIGHT_ORDER_DESCENDING_LABEL = "Descending HeightLabel";
  private static final String DIALOG_SORT_SURFACE_ORDER_ASCENDING_LABEL = "Ascending SurfaceLabel";
  private static final String DIALOG_SORT_SURFACE_ORDER_DESCENDING_LABEL = "Descending SurfaceLabel";
  private static final String DIALOG_FIT_TO_BOUNDS_POLICY_LABEL = "Fit to Bounds PolicyLabel";
  private static final String DIALOG_USE_OBJECTS_SIZE_LABEL = "Use Objects SizeLabel";
  private static final String DIALOG_FIT_POLICY_ALWAYS_LABEL = "AlwaysLabel";
  private static final String DIALOG_FIT_POLICY_NEVER_LABEL = "NeverLabel";
  private static final String DIALOG_FIT_POLICY_AS_NEEDED_LABEL = "As NeededLabel";

  /**
   * The popup menu item to make the popup enabled.
   * <P>
   * The popup menu will be enabled.
   * </P>
   */
  public static final int DISPLAY_POPUP_ENABLED = 0;

  /**
   * The popup menu item to make the popup disabled.
   * <P>
   * The popup menu will be disabled.
   * </P>
   */
  public static final int DISPLAY_POPUP_DISABLED = 1;

  private transient ArrayList nodes = new ArrayList();
  private transient LxAbstractGraph graph;
  private LxAbstractPolyline busLxComponent;
  private boolean useObjectsSize;
  private double busMargin;
  private double nextLevelSpacing;
  private double nodeSpacing;
  private double previousLevelSpacing;
  private int alignment;
  private int fitToBoundsPolicy;
  private int nodesRelativePosition;
  private int order;
  private int orientation;
  private transient int popupPolicy = DISPLAY_POPUP_ENABLED;
  private LxLayoutManager labelOptimizer;
  private LxLinkRouter linkRouter;

/**
 * Constructs a bus layout manager.
 */
 public LxBusLayout() {
  super();
  init();
 }

/**
 * Constructs a bus layout manager with the given container.
 * @param container this container
 */
 public LxBusLayout( LxContainer container) {
  super( container);
  init();
 }

/**
 * Constructs a bus layout manager with the given bounds.
 * @param bounds the bounds of the area this manager is applied to
 */
 public LxBusLayout( Rectangle2D bounds) {
  super( bounds);
  init();
 }

/**
 * Constructs a bus layout manager with the given container and bounds.
 * @param container this container
 * @param bounds the bounds of the area this manager is applied to
 */
 public LxBusLayout( LxContainer container, Rectangle2D bounds) {
  super( container, bounds);
  init();
 }

/**
 * Sets the alignment.
 *
 * @param alignment <em>ALIGNMENT_TOP_LEFT</em>, <em>ALIGNMENT_CENTER</em> or
 *                  <em>ALIGNMENT_BOTTOM_RIGHT</em>
 */
 public void setAlignment( int alignment) {
  this.alignment = alignment;
 }

/**
 * Returns the alignment.
 *
 * @return the alignment
 */
 public int getAlignment() {
  return alignment;
 }

/**
 * Sets the bus margin.
 * <p>
 * The bus margin is the space between actual bus borders and the
 * area that is used by the layout algorithm to place nodes.
 * </p>
 * @param margin the bus margin
 */
 public void setBusMargin( double margin) {
  this.busMargin = margin;
 }

/**
 * Returns the bus margin.
 *
 * @return the bus margin
 */
 public double getBusMargin() {
  return busMargin;
 }

/**
 * Sets the bus object.
 * <p>
 * Set the object to be used as the bus. If no bus object is set, a new polyline
 * will be created when running the layout.
 * </p>
 * @param busLxComponent the bus object or <I>null</I>.
 * @see #getBusNode
 */
 public void setBusNode( LxAbstractPolyline busLxComponent) {
  this.busLxComponent = busLxComponent;
 }

/**
 * Returns the bus object.
 * <p>
 * An empty polyline object is built if none is currently set.
 * </p>
 * @return the bus object
 * @see #setBusNode
 */
 public LxAbstractPolyline getBusNode() {
  // Lazily creates a one-point polyline, so callers never receive null.
  if( busLxComponent == null) {
   busLxComponent = new LxPolyline( new double[] { 0, 0});
  }
  return busLxComponent;
 }

/**
 * Set the fit-to-bounds policy to the given one.
 *
 * @param policy the policy to fit the diagram to the computed bounds or not
 */
 public void setFitToBoundsPolicy( int policy) {
  fitToBoundsPolicy = policy;
 }

/**
 * Get the fit-to-bounds policy.
 *
 * @return the policy to fit the diagram to the computed bounds or not
 */
 public int getFitToBoundsPolicy() {
  return fitToBoundsPolicy;
 }

/**
 * Sets the label optimizer.
 *
 * @param labelOptimizer a layout manager that will run after the main layout algorithm
 * has run.
 */
 public void setLabelOptimizer( LxLayoutManager labelOptimizer) {
  this.labelOptimizer = labelOptimizer;
 }

/**
 * Returns the label optimizer.
 *
 * @return the label optimizer
 */
 public LxLayoutManager getLabelOptimizer() {
  return labelOptimizer;
 }

/**
 * Sets the link router.
 *
 * @param router the link router
 */
 public void setLinkRouter( LxLinkRouter router) {
  linkRouter = router;
 }

/**
 * Returns the link router.
 *
 * @return the link router
 */
 public LxLinkRouter getLinkRouter() {
  return linkRouter;
 }

/**
 * Sets the next level spacing.
 *
 * @param spacing the next level spacing
 *
 * @see #getNextLevelSpacing
 */
 public void setNextLevelSpacing( double spacing) {
  this.nextLevelSpacing = spacing;
 }

/**
 * Returns the next level spacing.
 *
 * @return the next level spacing
 *
 * @see #setNextLevelSpacing
 */
 public double getNextLevelSpacing() {
  return nextLevelSpacing;
 }

/**
 * Sets the spacing between nodes.
 *
 * @param spacing the spacing between nodes
 *
 * @see #getNodeSpacing
 */
 public void setNodeSpacing( double spacing) {
  this.nodeSpacing = spacing;
 }

/**
 * Returns the spacing between nodes.
 *
 * @return the spacing between nodes
 *
 * @see #setNodeSpacing
 */
 public double getNodeSpacing() {
  return nodeSpacing;
 }

/**
 * Sets the objects relative position to bus.
 *
 * @param position <em>POSITION_BEFORE_BUS</em> or <em>POSITION_AFTER_BUS</em>
 *
 * @see #getNodesRelativePosition
 */
 public void setNodesRelativePosition( int position) {
  this.nodesRelativePosition = position;
 }

/**
 * Returns the objects relative position to bus.
 *
 * @return the objects relative position to bus
 *
 * @see #setNodesRelativePosition
 */
 public int getNodesRelativePosition() {
  return nodesRelativePosition;
 }

/**
 * Set the object sorting order type.
 *
 * @param order <CODE>LIST_ORDER</CODE>, <CODE>MOVE_CLOSEST_OBJECT_TO_POSITION_ORDER</CODE>,
 * <CODE>WIDTH_ORDER_ASCENDING</CODE>, <CODE>WIDTH_ORDER_DESCENDING</CODE>, <CODE>HEIGHT_ORDER_ASCENDING</CODE>,
 * <CODE>HEIGHT_ORDER_DESCENDING</CODE>, <CODE>SURFACE_ORDER_ASCENDING</CODE>,
 * <CODE>SURFACE_ORDER_DESCENDING</CODE>
 *
 * @see #getOrder
 */
 public void setOrder( int order) {
  this.order = order;
 }

/**
 * Returns the object sorting order type.
 *
 * @return the object sorting order type
 *
 * @see #setOrder
 */
 public int getOrder() {
  return order;
 }

/**
 * Sets the bus orientation
 *
 * @param orientation <em>ORIENTATION_HORIZONTAL</em> or <em>ORIENTATION_VERTICAL</em>
 *
 * @see #getOrientation
 */
 public void setOrientation( int orientation) {
  this.orientation = orientation;
 }

/**
 * Returns the bus orientation.
 *
 * @return the bus orientation
 *
 * @see #setOrientation
 */
 public int getOrientation() {
  return orientation;
 }

/**
 * Sets the popup menu policy.
 * <p>
 * Popup enabling policies include <em>DISPLAY_POPUP_ENABLED</em> and
 * <em>DISPLAY_POPUP_DISABLED</em>.
 * </p>
 */
 public void setPopupPolicy( int policy) {
  this.popupPolicy = policy;
 }

/**
 * Returns the popup menu policy.
 *
 * @return the current popup policy
 *
 * @see #setPopupPolicy
 */
 public int getPopupPolicy() {
  return popupPolicy;
 }

/**
 * Sets the previous level spacing.
 *
 * @param spacing the previous level spacing
 *
 * @see #getPreviousLevelSpacing
 */
 public void setPreviousLevelSpacing( double spacing) {
  this.previousLevelSpacing = spacing;
 }

/**
 * Returns the previous level spacing.
 *
 * @return the previous level spacing
 *
 * @see #setPreviousLevelSpacing
 */
 public double getPreviousLevelSpacing() {
  return previousLevelSpacing;
 }

/**
 * Creates an instance of this kind of class for a complete interactive creation.
 * This method is called when the corresponding menu item is selected. The
 * newly created instance is linked in the specified view.
 *
 * @param view the view where the instance is created
 */
 public static void createInteractively(LxAbstractView view) {
  // The class object is looked up once and cached in lxBusLayoutClass.
  LxAbstractRectangle.createInteractively(lxBusLayoutClass != null ? lxBusLayoutClass : (lxBusLayoutClass =
      loadClass("com.gardaria.jloox.layout.LxBusLayout")), view);
 }

/**
 * Specifies whether the node size is taken into account or not.
 *
 * @param f <I>true</I> means the node size is taken into account, <I>false</I> means it is ignored.
 */
 public void setUseObjectsSize(boolean f) {
  useObjectsSize = f;
 }

/**
 * Is the node size taken into account ?
 *
 * @return <I>true</I> if and only if the node size is taken into account.
 */
 public boolean isUseObjectsSize() {
  return useObjectsSize;
 }

/**
 * Reads this object from the specified input stream using the JLOOX format.
 */
 public void readFromJLX(InputStream in, String comments) throws IOException {
        super.readFromJLX(in, comments);
        // Fields are read in exactly the order saveAsJLX writes them.
        final String busReference = LxSaveUtils.readReference(in);
        nextLevelSpacing = LxSaveUtils.readDouble(in);
        previousLevelSpacing = LxSaveUtils.readDouble(in);
        busMargin = LxSaveUtils.readDouble(in);
        nodeSpacing = LxSaveUtils.readDouble(in);
        alignment = LxSaveUtils.readInt(in);
        orientation = LxSaveUtils.readInt(in);
        nodesRelativePosition = LxSaveUtils.readInt(in);
        order = LxSaveUtils.readInt(in);
        useObjectsSize = LxSaveUtils.readBoolean(in);
        fitToBoundsPolicy = LxSaveUtils.readInt(in);
        try {
            String routerClassName = LxSaveUtils.readString(in);
            // The class is loaded without being initialized, and its type is checked before an
            // instance is created.
            Class routerClass = Class.forName(routerClassName, false, LxBusLayout.class.getClassLoader());
            if (!LxLinkRouter.class.isAssignableFrom(routerClass)) {
                throw new IOException("Not a link router class: " + routerClassName);
            }
            // If the named class cannot be found or instantiated, linkRouter keeps the value set
            // by init.
            linkRouter = (LxLinkRouter) routerClass.newInstance();
            linkRouter.readFromJLX(in);
        }
        catch (ClassNotFoundException e) {
        }
        catch (InstantiationException e) {
        }
        catch (IllegalAccessException e) {
        }
        LxSaveUtils.readEndOfPart(in);

        // The bus reference is resolved after the whole file is read, because the bus component
        // may be stored later than this layout.
        LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing() {
            private LxBusLayout layout;
            {
                layout = LxBusLayout.this;
            }

            public void run() throws IOException {
                LxAbstractGraph graph = layout.getGraph();
                busLxComponent = (LxAbstractPolyline) LxSaveUtils.getComponentByReference(graph, busReference);
            }
        });
  }

/**
 * Removes all components from the internal list.
 */
 public void removeAll() {
  super.removeAll();
  // Forgetting the bus makes the next layout create a new one.
  busLxComponent = null;
 }

/**
 * Saves this object in the specified output stream using the JLOOX format.
 */
 public void saveAsJLX(OutputStream out) throws IOException {
  super.saveAsJLX(out);
  // The bus is stored as a reference, not a copy, and the link router is stored as its class name
  // followed by its own data.
  LxSaveUtils.writeReference(out, busLxComponent);
  LxSaveUtils.writeDouble(out, nextLevelSpacing);
  LxSaveUtils.writeDouble(out, previousLevelSpacing);
  LxSaveUtils.writeDouble(out, busMargin);
  LxSaveUtils.writeDouble(out, nodeSpacing);
  LxSaveUtils.writeInt(out, alignment);
  LxSaveUtils.writeInt(out, orientation);
  LxSaveUtils.writeInt(out, nodesRelativePosition);
  LxSaveUtils.writeInt(out, order);
  LxSaveUtils.writeBoolean(out, useObjectsSize);
  LxSaveUtils.writeInt(out, fitToBoundsPolicy);
  if( linkRouter != null) {
   LxSaveUtils.writeString(out, linkRouter.getClass().getName());
   linkRouter.saveAsJLX(out);
  }
  else {
   LxSaveUtils.writeString(out, "");
  }
  LxSaveUtils.writeEndOfPart(out);
 }

    /**
     * All node sizes used by the layout go through this method, so subclasses can change the sizes
     * the layout sees without resizing the components.
     */
    protected Dimension2D getObjectSize( LxComponent node){
        return node.getSize();
    }

/**
 * Creates the settings dialog.
 * <p>
 * Child classes should reimplement this method to add their settings to the
 * dialog panel.
 * </p>
 */
 protected LxLayoutManager.SettingsDialog createSettingsDialog() {
  JCheckBox jUseObjectsSizeCheckBox;
  JComboBox jOrientationComboBox;
  JComboBox jAlignmentComboBox;
  JComboBox jObjectPositionComboBox;
  JComboBox jObjectsOrderComboBox;
  JComboBox jFitToBoundsPolicyComboBox;
  LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
  dialog.setTitle( Resources.get(DIALOG_TITLE, "Bus layout settings"));
  JPanel mainPanel = dialog.getMainPanel();
  JPanel spacingPanel = new JPanel();
  JPanel spacingInnerPanel = new JPanel();
  JLabel jTextField3 = new JLabel();
  JLabel jTextField4 = new JLabel();
  JLabel jTextField5 = new JLabel();
  JLabel jTextField6 = new JLabel();
  LxLayoutManager.SettingsDialog.JDoubleField jNextLevelSpacingTextField = dialog.new JDoubleField(nextLevelSpacing);
  LxLayoutManager.SettingsDialog.JDoubleField jPreviousLevelSpacingTextField = dialog.new JDoubleField(previousLevelSpacing);
  LxLayoutManager.SettingsDialog.JDoubleField jNodeSpacingTextField = dialog.new JDoubleField(nodeSpacing);
  LxLayoutManager.SettingsDialog.JDoubleField jBusMarginTextField = dialog.new JDoubleField(busMargin);
  jUseObjectsSizeCheckBox = new JCheckBox();
  JPanel layoutPanel = new JPanel();
  JPanel layoutInnerPanel = new JPanel();
  JLabel jOrientationLabel = new JLabel();
  JLabel jAlignmentLabel = new JLabel();
  JLabel jObjectPositionLabel = new JLabel();
  jOrientationComboBox = new JComboBox();
  jAlignmentComboBox = new JComboBox();
  jObjectPositionComboBox = new JComboBox();
  jFitToBoundsPolicyComboBox = new JComboBox();
  JLabel jSortLabel = new JLabel();
  jObjectsOrderComboBox = new JComboBox();

  GridBagConstraints gridBagConstraints47,gridBagConstraints48,gridBagConstraints49,gridBagConstraints50,gridBagConstraints51;
  GridBagConstraints gridBagConstraints52,gridBagConstraints53,
        gridBagConstraints55,gridBagConstraints56,gridBagConstraints57,gridBagConstraints58,gridBagConstraints61,gridBagConstraints62,gridBagConstraints63,
        gridBagConstraints64,gridBagConstraints65,gridBagConstraints66,gridBagConstraints67;

  mainPanel.setLayout( new BoxLayout(mainPanel, BoxLayout.Y_AXIS));

  spacingPanel.setLayout( new BorderLayout());
  spacingPanel.setBorder( new TitledBorder(SettingsDialog.stdHalfBorder,
     Resources.get(DIALOG_SPACING_LABEL, "Spacing"), TitledBorder.LEADING,
     TitledBorder.TOP));

  spacingInnerPanel.setLayout( new GridBagLayout());
  spacingInnerPanel.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
  jTextField3.setText( Resources.get(DIALOG_SPACING_TO_NEXT_LEVEL_LABEL, "To Next Level: "));
  jTextField3.setLabelFor( jNextLevelSpacingTextField);
  gridBagConstraints47 = new GridBagConstraints();
  gridBagConstraints47.gridy = 1;
  gridBagConstraints47.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jTextField3, gridBagConstraints47);
  jTextField4.setLabelFor( jPreviousLevelSpacingTextField);
  jTextField4.setText( Resources.get(DIALOG_SPACING_TO_PREVIOUS_LEVEL_LABEL, "From Previous Level: "));
  gridBagConstraints48 = new GridBagConstraints();
  gridBagConstraints48.gridy = 2;
  gridBagConstraints48.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jTextField4, gridBagConstraints48);
  jTextField5.setLabelFor( jNodeSpacingTextField);
  jTextField5.setText( Resources.get(DIALOG_SPACING_NODE_SPACING_LABEL, "Between Nodes: "));
  gridBagConstraints49 = new GridBagConstraints();
  gridBagConstraints49.gridy = 3;
  gridBagConstraints49.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jTextField5, gridBagConstraints49);
  jTextField6.setLabelFor( jBusMarginTextField);
  jTextField6.setText( Resources.get(DIALOG_SPACING_MARGIN_LABEL, "Bus Margin: "));
  gridBagConstraints50 = new GridBagConstraints();
  gridBagConstraints50.gridy = 4;
  gridBagConstraints50.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jTextField6, gridBagConstraints50);
  gridBagConstraints51 = new GridBagConstraints();
  gridBagConstraints51.gridy = 1;
  gridBagConstraints51.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints51.ipadx = 40;
  spacingInnerPanel.add(jNextLevelSpacingTextField, gridBagConstraints51);
  gridBagConstraints52 = new GridBagConstraints();
  gridBagConstraints52.gridy = 2;
  gridBagConstraints52.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints52.ipadx = 40;
  spacingInnerPanel.add(jPreviousLevelSpacingTextField, gridBagConstraints52);
  gridBagConstraints53 = new GridBagConstraints();
  gridBagConstraints53.gridy = 3;
  gridBagConstraints53.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints53.ipadx = 40;
  spacingInnerPanel.add(jNodeSpacingTextField, gridBagConstraints53);
  gridBagConstraints55 = new GridBagConstraints();
  gridBagConstraints55.gridy = 4;
  gridBagConstraints55.fill = GridBagConstraints.HORIZONTAL;
  gridBagConstraints55.ipadx = 40;
  spacingInnerPanel.add(jBusMarginTextField, gridBagConstraints55);
  jUseObjectsSizeCheckBox.setText( Resources.get(DIALOG_USE_OBJECTS_SIZE_LABEL, "Use Objects Size"));
  gridBagConstraints56 = new GridBagConstraints();
  gridBagConstraints56.gridx = 0;
  gridBagConstraints56.gridy = 0;
  gridBagConstraints56.gridwidth = 2;
  gridBagConstraints56.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jUseObjectsSizeCheckBox, gridBagConstraints56);


JLabel jFitToBoundsPolicyLabel = new JLabel();
jFitToBoundsPolicyLabel.setText(Resources.get(DIALOG_FIT_TO_BOUNDS_POLICY_LABEL, "Fit to Bounds Policy: "));
gridBagConstraints57 = new GridBagConstraints();
gridBagConstraints57.gridy = 5;
gridBagConstraints57.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jFitToBoundsPolicyLabel, gridBagConstraints57);

  String[] fitLabels = { Resources.get(DIALOG_FIT_POLICY_ALWAYS_LABEL, "Always"), Resources.get(DIALOG_FIT_POLICY_NEVER_LABEL, "Never"), Resources.get(DIALOG_FIT_POLICY_AS_NEEDED_LABEL, "As Needed") };
  jFitToBoundsPolicyComboBox.setModel( new DefaultComboBoxModel( fitLabels));

  gridBagConstraints58 = new GridBagConstraints();
  gridBagConstraints58.gridy = 5;
  gridBagConstraints58.gridwidth = 1;
  gridBagConstraints58.anchor = GridBagConstraints.WEST;
  spacingInnerPanel.add(jFitToBoundsPolicyComboBox, gridBagConstraints58);


  spacingPanel.add( spacingInnerPanel, BorderLayout.WEST);

  layoutPanel.setLayout( new BorderLayout());
  layoutPanel.setBorder( new TitledBorder(SettingsDialog.stdHalfBorder,
       Resources.get(DIALOG_LAYOUT_LABEL, "Layout"), TitledBorder.LEADING,
       TitledBorder.TOP));

  layoutInnerPanel.setLayout( new GridBagLayout());
  layoutInnerPanel.setBorder(new EmptyBorder(new Insets(8, 8, 8, 8)));
  jOrientationLabel.setText( Resources.get(DIALOG_LAYOUT_ORIENTATION_LABEL, "Orientation: "));
  gridBagConstraints61 = new GridBagConstraints();
  gridBagConstraints61.anchor = GridBagConstraints.WEST;
  layoutInnerPanel.add(jOrientationLabel, gridBagConstraints61);
  jAlignmentLabel.setText( Resources.get(DIALOG_LAYOUT_ALIGNMENT_LABEL, "Object Alignment: "));
  gridBagConstraints62 = new GridBagConstraints();
  gridBagConstraints62.gridy = 1;
  gridBagConstraints62.anchor = GridBagConstraints.WEST;
  layoutInnerPanel.add(jAlignmentLabel, gridBagConstraints62);
  jObjectPositionLabel.setText( Resources.get(DIALOG_LAYOUT_OBJECT_POSITION_LABEL, "Nodes Relative Position: "));
  gridBagConstraints63 = new GridBagConstraints();
  gridBagConstraints63.gridy = 2;
  gridBagConstraints63.anchor = GridBagConstraints.WEST;
  layoutInnerPanel.add(jObjectPositionLabel, gridBagConstraints63);
  String[] orientationLabels = { Resources.get(DIALOG_LAYOUT_ORIENTATION_HORIZONTAL_LABEL, "Horizontal"), Resources.get(DIALOG_LAYOUT_ORIENTATION_VERTICAL_LABEL, "Vertical") };
  jOrientationComboBox.setModel( new DefaultComboBoxModel( orientationLabels));

  gridBagConstraints64 = new GridBagConstraints();
  gridBagConstraints64.fill = GridBagConstraints.HORIZONTAL;
  layoutInnerPanel.add(jOrientationComboBox, gridBagConstraints64);

  String[] alignmentLabels = { Resources.get(DIALOG_LAYOUT_ALIGNMENT_TOP_LEFT_LABEL, "Top/Left"), Resources.get(DIALOG_LAYOUT_ALIGNMENT_CENTER_LABEL, "Center"), Resources.get(DIALOG_LAYOUT_ALIGNMENT_BOTTOM_RIGHT_LABEL, "Bottom/Right") };
  jAlignmentComboBox.setModel( new DefaultComboBoxModel( alignmentLabels));

  gridBagConstraints65 = new GridBagConstraints();
  gridBagConstraints65.gridy = 1;
  gridBagConstraints65.fill = GridBagConstraints.HORIZONTAL;
  layoutInnerPanel.add(jAlignmentComboBox, gridBagConstraints65);

  String[] objectPositionLabels = { Resources.get(DIALOG_LAYOUT_POSITION_BEFORE_BUS_LABEL, "Before Bus"), Resources.get(DIALOG_LAYOUT_POSITION_AFTER_BUS_LABEL, "After Bus") };
  jObjectPositionComboBox.setModel( new DefaultComboBoxModel( objectPositionLabels));

  gridBagConstraints66 = new GridBagConstraints();
  gridBagConstraints66.gridy = 2;
  gridBagConstraints66.fill = GridBagConstraints.HORIZONTAL;
  layoutInnerPanel.add(jObjectPositionComboBox, gridBagConstraints66);
  jSortLabel.setText( Resources.get(DIALOG_SORT_LABEL, "Node Order"));
  gridBagConstraints67 = new GridBagConstraints();
  gridBagConstraints67.gridy = 3;
  gridBagConstraints67.anchor = GridBagConstraints.WEST;
  layoutInnerPanel.add(jSortLabel, gridBagConstraints67);
  String[] objectsOrderLabels = { Resources.get(DIALOG_SORT_LIST_ORDER_LABEL, "List Order"), Resources.get(DIALOG_SORT_CLOSEST_POSITION_ORDER_LABEL, "Closest"), Resources.get(DIALOG_SORT_WIDTH_ORDER_ASCENDING_LABEL, "Ascending Width"), Resources.get(DIALOG_SORT_WIDTH_ORDER_DESCENDING_LABEL, "Descending Width"), Resources.get(DIALOG_SORT_HEIGHT_ORDER_ASCENDING_LABEL, "Ascending Height"), Resources.get(DIALOG_SORT_HEIGHT_ORDER_DESCENDING_LABEL, "Descending Height"), Resources.get(DIALOG_SORT_SURFACE_ORDER_ASCENDING_LABEL, "Ascending Surface"), Resources.get(DIALOG_SORT_SURFACE_ORDER_DESCENDING_LABEL, "Descending Surface") };
  jObjectsOrderComboBox.setModel( new DefaultComboBoxModel( objectsOrderLabels));

  gridBagConstraints67 = new GridBagConstraints();
  gridBagConstraints67.gridy = 3;
  gridBagConstraints67.fill = GridBagConstraints.HORIZONTAL;
  layoutInnerPanel.add(jObjectsOrderComboBox, gridBagConstraints67);

  layoutPanel.add(layoutInnerPanel, BorderLayout.WEST);

  mainPanel.add( layoutPanel);
  mainPanel.add( spacingPanel);

  // Updates GUI
  jUseObjectsSizeCheckBox.setSelected(useObjectsSize);
  // Combo indices equal the constant values, so each label list must stay in the same order as its
  // constants.
  jFitToBoundsPolicyComboBox.setSelectedIndex(fitToBoundsPolicy);
  jAlignmentComboBox.setSelectedIndex( alignment);
  jObjectPositionComboBox.setSelectedIndex(nodesRelativePosition);
  jOrientationComboBox.setSelectedIndex( orientation);
  jObjectsOrderComboBox.setSelectedIndex(order);

  // Adds action performed when 'Apply' is pressed
  dialog.addApplyListener( new ActionListener() {
   // Values are applied one by one. A field holding NaN stops the apply at that point, keeping the
   // settings already applied and leaving the later ones unchanged.
   public void actionPerformed( ActionEvent e) {
    setNodesRelativePosition( jObjectPositionComboBox.getSelectedIndex());
    setUseObjectsSize( jUseObjectsSizeCheckBox.isSelected());
    setFitToBoundsPolicy(jFitToBoundsPolicyComboBox.getSelectedIndex());
    double val = jNodeSpacingTextField.getValue();
    if( Double.isNaN(val)) {
     return;
    }
    setNodeSpacing( val);
    val = jBusMarginTextField.getValue();
    if( Double.isNaN(val)) {
     return;
    }
    setBusMargin( val);
    setOrder( jObjectsOrderComboBox.getSelectedIndex());
    setOrientation( jOrientationComboBox.getSelectedIndex());
    setAlignment( jAlignmentComboBox.getSelectedIndex());
    val = jNextLevelSpacingTextField.getValue();
    if( Double.isNaN(val)) {
     return;
    }
    setNextLevelSpacing( val);
    val = jPreviousLevelSpacingTextField.getValue();
    if( Double.isNaN(val)) {
     return;
    }
    setPreviousLevelSpacing( val);
   }
  });
  dialog.pack();
  return dialog;
 }

/**
 * Runs the bus layout algorithm.
 *
 * @return exit status: 0 on success, {@link #LAYOUT_INTERRUPTED} if the layout
 * thread was stopped, 1 if no graph could be found.
 */
 protected int performLayout() {
  nodes.clear();
  // With no bus set, a fresh polyline is created in the graph found. An existing bus that has no
  // graph is added to the graph found instead.
  if( busLxComponent == null) {
    graph = getGraph();
    if (graph == null && getComponentCount() > 0)
      graph = getComponent(0).getGraph();
    busLxComponent = new LxPolyline(graph);
  }
   else {
    graph = busLxComponent.getGraph();
    if( graph == null) {
    	graph = getGraph();
    	if( graph == null) {
         if( getComponentCount() > 0)
            graph = getComponent( 0).getGraph();
         if( graph != null) {
          graph.add( busLxComponent);
         }
        }
      }
   }
  // Nothing can be laid out without a graph
  if( graph == null) {
   // Returns 1 when neither the layout, its first component nor the bus yields a graph.
   return 1;
  }

  // The bus and all links are excluded. Everything else managed by this layout is a candidate
  // node.
  for (int i = 0; i < getComponentCount(); i++) {
      LxComponent component = getComponent( i);
      if (component != busLxComponent && !(component instanceof LxAbstractLink))
        nodes.add( component);
  }

  Bus bus;
  // The interruption checks run only on the layout thread, before and after the computing pass,
  // and before any component is modified.
  if (Thread.currentThread() == _layoutThread) {
    if (!_layoutThread.isGoing()) {
      return LAYOUT_INTERRUPTED;
    }
  }

  bus = new Bus();
  bus.layout();
  
  if (Thread.currentThread() == _layoutThread) {
    if (!_layoutThread.isGoing()) {
      return LAYOUT_INTERRUPTED;
    }
  }

  final Bus fbus = bus;
  Runnable run = new Runnable() {
    public void run() {
        // Model changes happen in this order: pre-processing, positions and bus, link routing,
        // label optimization, then post-processing.
        preLayoutProcess();
        fbus.applyChanges();
        if( linkRouter != null) {
          fbus.routeLinks();
        }
        if( labelOptimizer != null) {
          labelOptimizer.run();
        }
        postLayoutProcess();
    }
  };
  // On a LayoutThread, the component changes are queued on the Swing event thread, so this method
  // can return before they are applied. On any other thread they run right away.
  if (Thread.currentThread() instanceof LayoutThread) {
    SwingUtilities.invokeLater(run);
  }
  else run.run();
  nodes.clear();
  return 0;
 }

/**
 * Initializes this LxBusLayout.
 */
 void init() {
  // Defaults shared by every constructor. Orientation is horizontal, nodes sit before the bus, and
  // layouts never fit to bounds.
  nextLevelSpacing = 15;
  previousLevelSpacing = 25;
  busMargin = 10;
  nodeSpacing = 15;
  alignment = ALIGNMENT_CENTER;
  orientation = ORIENTATION_HORIZONTAL;
  nodesRelativePosition = POSITION_BEFORE_BUS;
  order = LIST_ORDER;
  fitToBoundsPolicy = FIT_NEVER;
  useObjectsSize = true;
  linkRouter = new BusLinkRouter();
  labelOptimizer = null;
  popupPolicy = DISPLAY_POPUP_ENABLED;
 }


  static Class lxBusLayoutClass;

  static Class loadClass(String name) {
    try {
      return Class.forName( name);
    }
    catch (ClassNotFoundException e) {
      // Turns a missing class into an error rather than a checked exception.
      throw new NoClassDefFoundError( e.getMessage());
    }
  }

 class Bus
 {
  /**
   * Comparators read sizes through getObjectSize, in absolute width and height, whatever the
   * orientation.
   */
  Comparator ascendingHeightComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o1).getHeight() - ((Node)o2).getHeight();
    return (int)i;
   }};

  Comparator ascendingSurfaceComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o1).getWidth() * ((Node)o1).getHeight() - ((Node)o2).getWidth() * ((Node)o2).getHeight();
    return (int)i;
   }};

  Comparator ascendingWidthComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o1).getWidth() - ((Node)o2).getWidth();
    return (int)i;
   }};

  Comparator descendingHeightComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o2).getHeight() - ((Node)o1).getHeight();
    return (int)i;
   }};

  Comparator descendingSurfaceComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o2).getWidth() * ((Node)o2).getHeight() - ((Node)o1).getWidth() * ((Node)o1).getHeight();
    return (int)i;
   }};

  Comparator descendingWidthComparator = new Comparator() {
   public int compare(Object o1, Object o2)
   {
    double i = ((Node)o2).getWidth() - ((Node)o1).getWidth();
    return (int)i;
   }};

    private ArrayList levels = new ArrayList();
  private ArrayList nodes = new ArrayList();
  private ArrayList layoutNodes = new ArrayList( LxBusLayout.this.nodes);
  private double[] busPoints;
  private double busAxisDim;
  private double busAxisPos;
  double busNormalAxisDim;
  private double busNormalAxisPos;
  double firstLevelNormalAxisDim;

   void applyChanges()
  {
   Rectangle2D bRect = getBounds();
   double rx = bRect.getX();
   double ry = bRect.getY();

   // A zero-size rectangle that never joins the graph. Its first handle parks the bus end of
   // node-to-bus links while the bus handles are rebuilt, and it marks those links so the later
   // loop can re-attach them to the new bus handles.
   LxRectangle rect = new LxRectangle( new Rectangle2D.Double( 0, 0, 0, 0));
   LxHandle tmp = rect.getHandle( 0);

   double nodePos = 0;
   // Moves only links that join a laid-out node directly to the bus onto the parking handle. Links
   // to other components keep their handles.
   for (Iterator it = nodes.iterator(); it.hasNext(); )
   {
    Node node = (Node)it.next();
    LxComponent looxNode = node.getLooxNode();
    LxAbstractLink[] links = graph.getLinks( looxNode);
    for( int i = 0; i < links.length; i++) {
     LxAbstractLink link = links[i];
     LxHandle h1 = link.getHandle1();
     LxHandle h2 = link.getHandle2();
     if( h1.getComponent() == looxNode && h2.getComponent() == busLxComponent) {
      link.setHandles( h1, tmp);
      h1 = null;
     }
     else if( h2.getComponent() == looxNode && h1.getComponent() == busLxComponent) {
      link.setHandles( tmp, h2);
      h2 = null;
     }
    }
   }

   // The bus handles and path points are cleared only after every bus link has been moved off
   // them. That is why the parking loop has to come first.
   busLxComponent.removeAllHandles( false);
   busLxComponent.removeAllPathPoints();
   busLxComponent.setClosed( false);

   // The new bus polyline holds, for each level, its start point, one point per node on that
   // level, then its end point. busPoints holds 4 values per level. For example, 2 levels and 3
   // nodes give 8 + 6 = 14 doubles, or 7 points.
   double[] a = new double[busPoints.length + 2 * nodes.size()]; // besides "busPoints", add node pos.
   int idx = 0;
   int offset = 0;
   for (Iterator it = levels.iterator(); it.hasNext(); )
   {
    Level level = (Level)it.next();
    double normalAxisDim = level.getNodeMaxNormalAxisDim();
    // Set bus points
    if( orientation == ORIENTATION_HORIZONTAL) {
     // busPoints stores (axis, normal) pairs. Horizontal buses use them as (x, y); vertical buses
     // swap them. Every bus point is shifted by the layout bounds origin.
     a[idx] = busPoints[offset] + rx;
     a[idx + 1] = busPoints[offset + 1] + ry;
    }
    else {
     double x = busPoints[offset];
     a[idx] = busPoints[offset + 1] + rx;
     a[idx + 1] = x + ry;
    }
    idx += 2;
    offset += 2;

    for (Iterator it2 = level.getNodes().iterator(); it2.hasNext(); )
    {
     Node node = (Node)it2.next();
     // Set nodes position in bus reference
     LxComponent looxNode = node.getLooxNode();
     // z is the normal-axis coordinate of this level's bus segment, using the same formula as
     // computeNodesNormalAxisPosition. For example, with POSITION_BEFORE_BUS, nodePos 0, a tallest
     // node of 40 and nextLevelSpacing 15, the bus lies at 55 below the level's top edge.
     double z = nodesRelativePosition == POSITION_BEFORE_BUS ? nodePos + normalAxisDim + nextLevelSpacing : nodePos;
     // Each node adds a bus point on the bus line, at the node's axis center, so its link can
     // attach straight across from the node.
     double tmpX = node.getAxisPosition() + node.getAxisDim() / 2;
     if( orientation == ORIENTATION_HORIZONTAL) {
      a[idx] = rx + tmpX;
      a[idx + 1] = ry + z;
      tmpX = rx + node.getAxisPosition();
      double tmpY = ry + node.getNormalAxisPosition();
      looxNode.setCenter( tmpX + node.getAxisDim() / 2, tmpY + node.getNormalAxisDim() / 2);
     }
     else {
      a[idx] = z + rx;
      a[idx + 1] = ry + tmpX;
      tmpX = rx + node.getNormalAxisPosition();
      double tmpY = ry + node.getAxisPosition();
      looxNode.setCenter( tmpX + node.getNormalAxisDim() / 2, tmpY + node.getAxisDim() / 2);
     }
     idx += 2;
    }
    // Must advance exactly as in computeNodesNormalAxisPosition, or the bus points computed here
    // drift away from the stored node positions.
    nodePos = nodePos + normalAxisDim + nextLevelSpacing + previousLevelSpacing;
    // Set bus point
    if( orientation == ORIENTATION_HORIZONTAL) {
     a[idx] = busPoints[offset] + rx;
     a[idx + 1] = busPoints[offset + 1] + ry;
    }
    else {
     double x = busPoints[offset];
     a[idx] = busPoints[offset + 1] + rx;
     a[idx + 1] = x + ry;
    }
    idx += 2;
    offset += 2;
   }
   busLxComponent.setPoints( a);

   // Walks the new bus handles in the order the points were written. In this arithmetic, handle
   // numbers run one above the point index in a. With two nodes on the first level, they get
   // handles 2 and 3. The level's end point and the next level's start point are skipped, so the
   // next level's first node gets handle 6.
   int counter = 1;
   for (Iterator it = levels.iterator(); it.hasNext(); )
   { ++counter;/* skip 1st ref */
    Level level = (Level)it.next();
    for (Iterator it2 = level.getNodes().iterator(); it2.hasNext(); )
    {
     Node node = (Node)it2.next();
     LxComponent looxNode = node.getLooxNode();
     LxAbstractLink[] links = graph.getLinks( looxNode);
     LxHandle h = busLxComponent.getHandle( counter++);
     for( int i = 0; i < links.length; i++) {
      LxAbstractLink link = links[i];
      LxHandle h1 = link.getHandle1();
      LxHandle h2 = link.getHandle2();
      // Only links parked on the temporary rectangle are re-attached, each to the bus handle built
      // for its own node.
      if( h1.getComponent() == looxNode && h2.getComponent() == rect) {
       link.setHandles( h1, h);
      }
      else if( h2.getComponent() == looxNode && h1.getComponent() == rect) {
       link.setHandles( h, h2);
      }
      // Applies to every link of the node, including those not connected to the bus.
      link.setStartOnBorder(true);
     }
    }
    ++counter;/* skip last pts */
   }

   // check bounds bus vs. nodes
   double totalXmax = -Double.MAX_VALUE;
   double totalYmax = -Double.MAX_VALUE;
   double totalXmin = Double.MAX_VALUE;
   double totalYmin = Double.MAX_VALUE;
   // Bounding box of all laid-out components plus the bus, in absolute coordinates. It is used
   // both for the fit decision and for growing the layout bounds.
   for (Iterator it = layoutNodes.iterator(); it.hasNext(); )
   {
    LxComponent node = (LxComponent)it.next();

    totalXmax = Math.max( totalXmax, node.getX() + node.getWidth());
    totalYmax = Math.max( totalYmax, node.getY() + node.getHeight());

    totalXmin = Math.min( totalXmin, node.getX());
    totalYmin = Math.min( totalYmin, node.getY());
   }

   totalXmax = Math.max( totalXmax, busLxComponent.getX() + busLxComponent.getWidth());
   totalYmax = Math.max( totalYmax, busLxComponent.getY() + busLxComponent.getHeight());

   totalXmin = Math.min( totalXmin, busLxComponent.getX());
   totalYmin = Math.min( totalYmin, busLxComponent.getY());

   boolean tooBig = (totalXmax - totalXmin > bRect.getWidth())
     || (totalYmax - totalYmin > bRect.getHeight());
   boolean doFit = (fitToBoundsPolicy == FIT_ALWAYS)
     || (fitToBoundsPolicy == FIT_AS_NEEDED) && tooBig;
   if( doFit) {
    // The scale maps the content extent onto the bounds extent, and positions are scaled toward
    // the box's top-left corner. For example, content 600 wide in bounds 400 wide gives xscale
    // 1.5, so a node 300 right of totalXmin moves to 200. With FIT_ALWAYS, content smaller than
    // the bounds gives a scale below 1 and is spread out. Only the bus is resized; other
    // components only move.
    double xscale = (totalXmax - totalXmin) / bRect.getWidth();
    double yscale = (totalYmax - totalYmin) / bRect.getHeight();
    // The bus may or may not be one of the managed components. This flag makes sure it is scaled
    // exactly once.
    boolean busFound = false;
    for (int i = 0; i < LxBusLayout.this.getComponentCount(); i++) {
     LxComponent node = LxBusLayout.this.getComponent( i);
     double xnor = node.getX();
     double ynor = node.getY();
     double decW = node.getWidth();
     double decH = node.getHeight();
     node.setX( totalXmin + (xnor - totalXmin) / xscale);
     node.setY( totalYmin + (ynor - totalYmin) / yscale);
     if( node == busLxComponent) {
      busFound = true;
      node.setWidth( (decW) / xscale);
            node.setHeight( (decH) / yscale);
     }
    }
    if( !busFound) {
     double xnor = busLxComponent.getX();
     double ynor = busLxComponent.getY();
     double decW = busLxComponent.getWidth();
     double decH = busLxComponent.getHeight();
     busLxComponent.setX( totalXmin + (xnor - totalXmin) / xscale);
     busLxComponent.setY( totalYmin + (ynor - totalYmin) / yscale);
     busLxComponent.setWidth( (decW) / xscale);
            busLxComponent.setHeight( (decH) / yscale);
    }
   }
   // Set layout bounds to fit the resulting bus laying if needed
   if (fitToBoundsPolicy == FIT_NEVER && tooBig) {
        // With FIT_NEVER, content that overflows is not shrunk. The layout bounds grow to the
        // content size instead, keeping their origin.
        setBounds( rx, ry, totalXmax - totalXmin, totalYmax - totalYmin);
   }
  }

  void layout()
  {
   Rectangle2D bRect = getBounds();
      if( orientation == ORIENTATION_HORIZONTAL) {
       busAxisDim = bRect.getWidth();
       busAxisPos = bRect.getX();
       busNormalAxisPos = bRect.getY();
      }
      else {
       busAxisDim = bRect.getHeight();
       busAxisPos = bRect.getY();
       busNormalAxisPos = bRect.getX();
      }
   createBusNodes();  // translates Loox objects into bus nodes
   // Sort the nodes
   if( order != MOVE_CLOSEST_OBJECT_TO_POSITION_ORDER)
    sortNodes();
   else {
    // Closest ordering. Unprocessed nodes are handed out in groups, one group per visited bus
    // point, each group taking the nodes on the near side of that point's normal coordinate.
    // Groups are sorted along the axis in alternating directions, so they follow the serpentine
    // order of the levels. Nodes matched by no point are appended at the end in their original
    // order. The points come from the bus as it stands before this layout.
    LinkedList priorityNodes = new LinkedList( nodes);
    nodes.clear();
    // priorityNodes contains unprocessed nodes considered as priority in the arranging algorithm
    Point2D[] pts = busLxComponent.getPoints();
    // Uses the point at every even index, in the same absolute coordinates as the node positions.
    if( nodesRelativePosition == POSITION_BEFORE_BUS) {
     boolean ascendingOrder = true;
     for( int i = 0; i < pts.length - 1; i += 2) {
      Point2D pos = pts[i];
      double ypos = orientation == ORIENTATION_HORIZONTAL ? pos.getY() :
                                                            pos.getX();
      // List of objects between this position and the next
      LinkedList newObjects = new LinkedList();
      // For each object you have yet to process
      for( Iterator ite = priorityNodes.iterator(); ite.hasNext(); ) {
       Node objY = (Node)ite.next();
       // If the object position is located before the ypos coordinate
       if( objY.getNormalAxisCenter() < ypos) {
        // Add it in the newObjects list and remove it from the unprocessed objects list
        newObjects.add( objY);
        // Removing the node here means each node joins only the first group whose point it lies
        // before.
        ite.remove();
       }
      }
      // Sort these objects
      Collections.sort( newObjects, new MyComparator( ascendingOrder));
      // Add these objects to the objects results list
      nodes.addAll( newObjects);
      ascendingOrder = !ascendingOrder;
     }
    }
    else {
     // Walk the bus points backwards
     boolean ascendingOrder = (pts.length / 2 & 1) == 1;
     // Walks the points from the end and prepends each group, so groups nearer the bus end end up
     // later in the list. The starting direction depends on whether the point count is an odd
     // number of pairs. For example, 6 points give 3 pairs, so the walk starts ascending.
     for( int i = pts.length - 1; i >= 1; i -= 2) {
      Point2D pos = pts[i];
      double ypos = orientation == ORIENTATION_HORIZONTAL ? pos.getY() :
                                                            pos.getX();
      LinkedList newObjects = new LinkedList();
      for( Iterator ite = priorityNodes.iterator(); ite.hasNext(); ) {
       Node objY = (Node)ite.next();
       // If the object position is located after the ypos coordinate
       if( objY.getNormalAxisCenter() > ypos) {
        newObjects.add( objY);
        ite.remove();
       }
      }
      Collections.sort( newObjects, new MyComparator( ascendingOrder));
      // Insert these objects before the ones already placed
      nodes.addAll( 0, newObjects);
      ascendingOrder = !ascendingOrder;
     }
    }
    // Remaining objects keep their original order
    nodes.addAll( priorityNodes);
   }

   // Dispatch the nodes by levels
   dispatchNodes();
   // Computes the bus dimension along the normal axis
   computeNormalAxisDims();
   // Computes normal axis bus polyline points and node positions
   computeNodesNormalAxisPosition();
  }

  void routeLinks() {
    Node node;
    // Routes links node by node after positions are final. The router's cleanup runs once at the
    // end.
    for (Iterator iterator = nodes.iterator(); iterator.hasNext(); ) {
         node = (Node) iterator.next();
         LxComponent component = node.getLooxNode();
         LxAbstractPolyline bus = busLxComponent;
         linkRouter.routeLinks( component, bus);
    }
    linkRouter.cleanup();
  }

/**
     * Computes normal axis bus polyline points and node positions accordingly.
     * <P>
     * Each level uses the maximum normal axis dim value of the nodes it holds.
     * For each level, the bus start point at axis coordinate 0 and the bus end
     * point are added to the polyline, alternating direction from level to level,
     * and each node gets its normal axis position according to the alignment.
     * <P>
     * The method fills busPoints according to the previously computed values.
*/
   private void computeNodesNormalAxisPosition()
  {
   double nodePos = 0; // initial (horizontal orientation) y coord of 1st level's nodes/y coord of bus
       // Four values per level: the level's start and end bus points, as (axis, normal) pairs.
       busPoints = new double[4 * (levels.size())];
   int idx = 0;
   boolean leftToRight = true;
   for (Iterator it = levels.iterator(); it.hasNext(); )
   {
    Level level = (Level)it.next();
    double normalAxisDim = level.getNodeMaxNormalAxisDim();
    // Swaps start and end on alternate levels, so that consecutive segments join end to start into
    // one continuous polyline.
    if( leftToRight) {
     busPoints[idx] = 0;
     busPoints[idx + 1] = nodesRelativePosition == POSITION_BEFORE_BUS ?
       nodePos + normalAxisDim + nextLevelSpacing : nodePos;
     idx += 2;
     // The end point sits at busAxisDim - 1 on the axis.
     busPoints[idx] = busAxisDim - 1;
     busPoints[idx + 1] = nodesRelativePosition == POSITION_BEFORE_BUS ?
       nodePos + normalAxisDim + nextLevelSpacing : nodePos;
     idx += 2;
    }
    else {
     busPoints[idx] = busAxisDim - 1;
     busPoints[idx + 1] = nodesRelativePosition == POSITION_BEFORE_BUS ?
       nodePos + normalAxisDim + nextLevelSpacing : nodePos;
     idx += 2;
     busPoints[idx] = 0;
     busPoints[idx + 1] = nodesRelativePosition == POSITION_BEFORE_BUS ?
       nodePos + normalAxisDim + nextLevelSpacing : nodePos;
     idx += 2;
    }

    for (Iterator it2 = level.getNodes().iterator(); it2.hasNext(); )
    {
     Node node = (Node)it2.next();
     double tmp = 0;
     switch( alignment)
     {
      case ALIGNMENT_TOP_LEFT:
       tmp = nodePos;
       break;
      case ALIGNMENT_CENTER:
       double ndDim = node.getNormalAxisDim();
       // Centers the node within the level's tallest node. For example, a level of 40 with a node
       // of 20 at nodePos 0 gives 10.
       tmp = nodePos + (normalAxisDim - ndDim) / 2;
       break;
      case ALIGNMENT_BOTTOM_RIGHT:
       tmp = nodePos + normalAxisDim - node.getNormalAxisDim();
       break;
      default:
       // Any alignment other than the three constants stops the layout here.
       throw new RuntimeException();
     }
     // With POSITION_AFTER_BUS, the bus runs at nodePos and the nodes are pushed
     // previousLevelSpacing past it.
     if (nodesRelativePosition == POSITION_AFTER_BUS)
      tmp += previousLevelSpacing;
    node.setNormalAxisPosition( tmp);
    }
    leftToRight = !leftToRight;
    // Each level takes its tallest node plus both spacings. For example, 40 + 15 + 25 moves the
    // next level to 80.
    nodePos = nodePos + normalAxisDim + nextLevelSpacing + previousLevelSpacing;
   }
  }

// Computes the bus dimension along the normal axis
private void computeNormalAxisDims()
  {
   busNormalAxisDim = 0;
   firstLevelNormalAxisDim = Double.NaN;
   int idx = 0;
   for (Iterator it = levels.iterator(); it.hasNext(); idx++)
   {
    Level level = (Level)it.next();
    double levelAxisDim;
    // First level has no previousLevelSpacing above
    if (idx == 0 && nodesRelativePosition == POSITION_BEFORE_BUS) {
     // Under POSITION_BEFORE_BUS the first level counts no previousLevelSpacing. For example, with
     // maximum dims 40, 30 and 20, nextLevelSpacing 15 and previousLevelSpacing 25, the total is
     // 55 + 70 + 60 = 185.
     levelAxisDim = nextLevelSpacing + level.getNodeMaxNormalAxisDim();
     firstLevelNormalAxisDim = levelAxisDim;
    }
    // Last level adds nothing when nodes are after the bus
    else if (idx == (levels.size() - 1) && levels.size() > 1
                        && nodesRelativePosition == POSITION_AFTER_BUS) {
     // Under POSITION_AFTER_BUS the last of several levels adds nothing. firstLevelNormalAxisDim
     // stays NaN in that mode.
     levelAxisDim = 0;
    }
    else levelAxisDim = previousLevelSpacing + level.getNodeMaxNormalAxisDim() + nextLevelSpacing;
    busNormalAxisDim += levelAxisDim;
   }
  }

// Creates bus nodes for the Loox nodes that are linked to the bus
  private void createBusNodes() {
    LxComponent component;
    for( Iterator ite = LxBusLayout.this.nodes.iterator(); ite.hasNext(); ) {
     boolean link = false;
       component = (LxComponent)ite.next();
       // Only components with at least one link whose end is on the bus become bus nodes. Unlinked
       // components are collected but never moved.
       LxAbstractLink[] links = graph.getLinks(component);
       for (int i = 0; !link && i < links.length; )
       {
        link = links[i].getHandle1().getComponent() == busLxComponent
          || links[i].getHandle2().getComponent() == busLxComponent;
        i++;
       }
    if( link ) {
         Node node = new Node( component);
         nodes.add( node);
      }
     }
   }

/**
 * Places nodes in the bus according to size & nodes-to-bus spacing.
 */
   private void dispatchNodes()
  {
      Object previousGap = null;
   // Levels fill in a serpentine way. Even levels run left to right from busMargin; odd levels run
   // right to left from busAxisDim - busMargin.
   double currentFreePos = busMargin; // depending on current level feeding
   boolean leftToRight = true; // depending on current level feeding
   Level currentLevel = new Level();
   levels.add( currentLevel);
   for (Iterator it = nodes.iterator(); it.hasNext(); )
   {
    Node node = (Node)it.next();
    if (leftToRight) // will add node from left to right...
    {// Not enough space
     // For example, with busAxisDim 400, busMargin 10, nodeSpacing 15 and nodes 100 wide, the
     // first level takes positions 10, 125 and 240. A fourth node would end at 455, which is past
     // 390, so it starts a new level.
     if (currentFreePos + node.getAxisDim() > (busAxisDim - busMargin))
     {
      // A node that does not fit on an empty level is still placed there, overflowing the margin,
      // and the level is closed with that node alone. The new level created here stays in the list
      // and gets bus points even if no node follows.
      if( currentLevel.getNodes().isEmpty()) {
       node.setLevel( currentLevel);
       currentLevel.addNode( node);
       node.setAxisPosition( currentFreePos);
          currentLevel = new Level();
       levels.add( currentLevel);
       currentFreePos = busAxisDim - busMargin;
       leftToRight = !leftToRight;
       continue;
      }
      double position = busAxisDim - busMargin;
      currentLevel = new Level();
      levels.add( currentLevel);
      node.setLevel(currentLevel);
          currentLevel.addNode(node);
      // The first node of a right-to-left level sits flush against the right margin. With the
      // numbers above it lands at 290, and the next node's right edge is 275.
      node.setAxisPosition(position - node.getAxisDim());
      currentFreePos = position - (node.getAxisDim() + nodeSpacing);
      // prepare next loop
      leftToRight = !leftToRight;
     }
     else // Enough space on the current level
     {
      node.setLevel(currentLevel);
          currentLevel.addNode(node);
      node.setAxisPosition(currentFreePos);
      currentFreePos += node.getAxisDim() + nodeSpacing;
     }
    }
    else // will add node from right to left...
    {// Not enough space
     // Mirror of the left-to-right case: the node's left edge must not go below busMargin.
     if( currentFreePos - node.getAxisDim() < busMargin)
     {
      if( currentLevel.getNodes().isEmpty()) {
       node.setLevel( currentLevel);
       currentLevel.addNode( node);
       node.setAxisPosition( currentFreePos - node.getAxisDim());
          currentLevel = new Level();
       levels.add( currentLevel);
       currentFreePos = busMargin;
       leftToRight = !leftToRight;
       continue;
      }
      // The first node of a left-to-right level starts at busMargin, and the next one starts after
      // its width plus nodeSpacing.
      double position = busMargin;
      currentLevel = new Level();
      levels.add( currentLevel);
      node.setLevel(currentLevel);
          currentLevel.addNode(node);
      node.setAxisPosition(position);
      position += node.getAxisDim() + nodeSpacing;
      currentFreePos = position;
      // prepare next loop
      leftToRight = !leftToRight;
     }
     else // Enough space on the current level
     {
      node.setLevel(currentLevel);
          currentLevel.addNode(node);
      node.setAxisPosition(currentFreePos - node.getAxisDim());
      currentFreePos -= node.getAxisDim() + nodeSpacing;
     }
    }
   }
  }

/**
 * Sorts nodes according to order value.
 */
   private void sortNodes()
  {
   // LIST_ORDER, and any value not listed here, leave the nodes in component order.
   switch( order) {
    case WIDTH_ORDER_ASCENDING:
     Collections.sort( nodes, ascendingWidthComparator);
     break;
    case WIDTH_ORDER_DESCENDING:
     Collections.sort( nodes, descendingWidthComparator);
     break;
    case HEIGHT_ORDER_ASCENDING:
     Collections.sort( nodes, ascendingHeightComparator);
     break;
    case HEIGHT_ORDER_DESCENDING:
     Collections.sort( nodes, descendingHeightComparator);
     break;
    case SURFACE_ORDER_ASCENDING:
     Collections.sort( nodes, ascendingSurfaceComparator);
     break;
    case SURFACE_ORDER_DESCENDING:
     Collections.sort( nodes, descendingSurfaceComparator);
     break;
   }
  }

  class Node
  {
   private Level level;
   private LxComponent looxNode;
   private double axisPosition;
   private double normalAxisPosition;

   /**
    * Starts from the component's current position. Closest ordering reads this position before
    * dispatchNodes and computeNodesNormalAxisPosition overwrite it.
    */
   Node(LxComponent looxNode) {
    this.looxNode = looxNode;
         if( orientation == ORIENTATION_HORIZONTAL) {
          axisPosition = looxNode.getX();
          normalAxisPosition = looxNode.getY();
         }
         else {
          axisPosition = looxNode.getY();
          normalAxisPosition = looxNode.getX();
         }
   }

   double getAxisCenter()
   {
    return axisPosition + getAxisDim() / 2;
   }

   double getAxisDim()
   {
    // With useObjectsSize off, nodes take no room along the bus and are separated only by
    // nodeSpacing. The normal-axis size is still the real size.
    if( useObjectsSize) {
     if( orientation == ORIENTATION_HORIZONTAL) {
      return getObjectSize( looxNode).getWidth();
     }
    return getObjectSize( looxNode).getHeight();
   }
    return 0;
   }

   void setAxisPosition(double pos)
   {
    this.axisPosition = pos;
   }

   double getAxisPosition()
   {
    return axisPosition;
   }

   double getHeight()
   {
    return getObjectSize( looxNode).getHeight();
   }

   void setLevel(Level level)
   {
    this.level = level;
   }

   LxComponent getLooxNode()
   {
    return looxNode;
   }

   double getNormalAxisCenter()
   {
    return normalAxisPosition + getNormalAxisDim() / 2;
   }

   double getNormalAxisDim()
   {
       if( orientation == ORIENTATION_HORIZONTAL) {
        return getObjectSize( looxNode).getHeight();
       }
    return getObjectSize( looxNode).getWidth();
   }

   void setNormalAxisPosition( double pos)
   {
    this.normalAxisPosition = pos;
   }

   double getNormalAxisPosition()
   {
    return normalAxisPosition;
   }

   double getWidth()
   {
    return getObjectSize( looxNode).getWidth();
   }
  }

/**
 * Used to sort objects in the bus according to their center coordinates
 */
 class MyComparator implements Comparator
 {
  boolean leftToRight;

        MyComparator(boolean leftToRight)
  {
   this.leftToRight = leftToRight;
  }

  public int compare(Object o1, Object o2)
  {
   Node arg1 = (Node)o1, arg2 = (Node)o2;
   // Compares axis centers. The flag selects increasing or decreasing order.
   double col1 = arg1.getAxisCenter(), col2 = arg2.getAxisCenter();
   if( leftToRight)
    return (int)(col1 - col2);
   return (int)(col2 - col1);
  }
 }

/**
 * Stores bus nodes belonging to the same level.
 */
 class Level
 {
  private ArrayList nodes = new ArrayList();

  Level()
  {
  }

  /**
   * Returns 0 for a level with no nodes, so an empty trailing level gets only spacing.
   */
  double getNodeMaxNormalAxisDim()
  {
   double max = 0;
   for (Iterator it = nodes.iterator(); it.hasNext(); )
   {
    Node node = (Node)it.next();
    double dim = node.getNormalAxisDim();
    if (max < dim)
     max = dim;
   }
   return max;
  }

  List getNodes()
  {
   return nodes;
  }

  void addNode(Node node)
  {
   nodes.add( node);
  }
 }
 }

/**
 * The default link router of the bus layout.
 * <p>
 * When multiple links are handled, the links of a node are spread
 * using a link bundle.
 * </p><p>
 * An instance of LxLinkBundle is used internally so instances of this class should not
 * be used in multiple layouts at the same time.
 * </p>
 * @see com.gardaria.jloox.layout.LxBusLayout
 */
 public static class BusLinkRouter implements LxLinkRouter {
 private LxLinkBundle lb;
 private boolean multipleLinks;
 private boolean startOnBorder;

 public BusLinkRouter() {
  lb = new LxLinkBundle();
  multipleLinks = false;
  // Offset and start-on-border apply to every link bundle this router builds.
  lb.setOffset( .01); // offset 1%
  lb.setMethod( (short) 1);
  lb.setStartOnBorder( true);
 }

 public void setGraph( LxAbstractGraph graph) {
 }

 /**
  * This router keeps no graph; routeLinks takes the graph from the node.
  */
 public LxAbstractGraph getGraph() {
  return null;
 }

/**
 * Specifies whether two links between the same nodes should be handled.
 * By default, multiple links are ignored.
 *
 * @param multipleLinks true means multiple links should be handled.
 *
 * @see #isMultipleLinks
 */
    public void setMultipleLinks( boolean multipleLinks) {
        this.multipleLinks = multipleLinks;
    }

/**
 * Should multiple links between two nodes be detected ?
 *
 * @return true means multiple links should be handled.
 *
 * @see #setMultipleLinks
 */
    public boolean isMultipleLinks() {
        return multipleLinks;
    }

/**
     * Specifies whether links should really start at the border of the nodes.
     *
     * @param f true means the link start on the border of the nodes
     */
    public void setStartOnBorder( boolean f) {
        startOnBorder = f;
        lb.setStartOnBorder( startOnBorder);
    }

/**
     * Should the link start on the border of the node?
     */
    public boolean isStartOnBorder() {
        return startOnBorder;
    }

    public void cleanup() {
      // Empties the shared bundle so no link stays in it after a layout run.
      lb.removeAll();
    }

    public void readFromJLX( InputStream in) throws IOException {
        multipleLinks = LxSaveUtils.readBoolean(in);
        startOnBorder = LxSaveUtils.readBoolean(in);
    }

/**
     * Routes all the links of a node relative to the bus object.
     *
     * @param node the node which hold the links to route.
     * @param busObject the bus object.
     */
 public void routeLinks( LxComponent node, LxComponent busObject) {
  // Routing only happens when multipleLinks is on. Otherwise the links are left as they are.
  if( multipleLinks) {
   LxAbstractLink[] links = node.getGraph().getLinks( node);
   if( links.length < 1)
    return;
   double sizeDim;
   // Spreads the links across the node side facing the bus. Width is used when the node is farther
   // from the bus horizontally, height otherwise.
   if( Math.abs(node.getCenterX() - busObject.getCenterX()) > Math.abs(node.getCenterY() - busObject.getCenterY()))
     sizeDim = node.getWidth();
   else
     sizeDim = node.getHeight();

   lb.removeAll();
   // For example, a node 60 wide with 3 links gives a spacing of 15 between the bundled links.
   lb.setSpacing( sizeDim / ( links.length + 1));
   for( int i = 0; i < links.length; i++) {
    LxAbstractLink link = links[i];
    lb.add( link);
   }
   lb.run();
  }
 }

 public void saveAsJLX( OutputStream out) throws IOException {
        LxSaveUtils.writeBoolean( out, multipleLinks);
        LxSaveUtils.writeBoolean( out, startOnBorder);
    }
 }
}
