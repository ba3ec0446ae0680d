/*
 * Arranges the components managed by a layout container as a tree. The tree's edges are the
 * graph's links between those components, and it is rooted at a chosen component, with levels
 * along one axis and siblings along the other. performLayout calls buildTree, which makes a
 * TreeNode per component, sorts each node's neighbours by list index or on-screen position, strips
 * cycles and assigns levels from the root. TreeNode methods then compute each node's place across
 * its level in size units and in slot units, either filling levels independently or giving each
 * subtree its own band. The results are swapped or mirrored for the orientation and written to the
 * components in a Runnable, which is posted to the Swing event thread when the call comes from a
 * LayoutThread. The settings dialog edits the same fields as the setters and lets the user pick
 * the root by clicking in a view, and saveAsJLX and readFromJLX store those fields in one fixed
 * order.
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

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Extends LxLayoutManager for tree placement; buildTree and performLayout read the settings below
 * afresh at each layout.
 */
public class LxTreeLayout extends LxLayoutManager
{
   static final String CLASS_NAME = "LxTreeLayout";

   /**
    * try to place nodes without empty spaces
    */
   public static final int COMPACT_METHOD = 0;

   /**
    * keep each subtree in its own band, without overlapping other subtrees
    */
   public static final int SEPARATE_METHOD = 1;

   /**
    * use order of added objects, or list order
    */
   public static final int LIST_ORDER = 0;

   /**
    * use position order. This will take into account objects positions but also the orientation
    */
   public static final int POSITION_ORDER = 1;

   /**
    * Orientation values give the side the root sits on. For ROOT_TOP and ROOT_BOTTOM, buildTree
    * swaps each node's width and height and performLayout swaps the axes, so one computation
    * serves both directions; ROOT_RIGHT and ROOT_BOTTOM also start from the far edge and count
    * backwards.
    */
   public static final int ROOT_LEFT = 0;
   public static final int ROOT_TOP = 1;
   public static final int ROOT_RIGHT = 2;
   public static final int ROOT_BOTTOM = 3;

   /**
    * Non-zero results of buildTree, passed on by performLayout: no root set, a root that is not
    * one of this layout's components, or links that give a node a second parent.
    */
   public static final int ERROR_TREE_HAS_NO_ROOT = 1;
   public static final int ERROR_ROOT_NOT_MANAGED = 2;
   public static final int ERROR_NOT_A_TREE = 3;

   /**
    * Binding that cancels a root grab; the view's previous action for it is kept in _old_action
    * and put back by _grabCleanUp.
    */
   private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke((char)27);

   /**
    * Prefix of the resource keys; ACTION+"DefaultLabel", used for _grab_label, builds the same key
    * as DIALOG_DEFAULT_ROOT_LABEL.
    */
   private static final String ACTION = "tree-settings-dialog";
   private static final String DIALOG_TITLE = "tree-settings-dialogTitle";
   private static final String DIALOG_ROOT_LABEL = "tree-settings-dialogRootLabel";
   private static final String DIALOG_GRAB_ROOT_LABEL = "tree-settings-dialogGrabRootLabel";
   private static final String DIALOG_DEFAULT_ROOT_LABEL = "tree-settings-dialogDefaultLabel";
   private static final String DIALOG_METHOD_LABEL = "tree-settings-dialogMethodLabel";
   private static final String DIALOG_COMPACT_LABEL = "tree-settings-dialogCompactLabel";
   private static final String DIALOG_SIZE_LABEL = "tree-settings-dialogSizeLabel";
   private static final String DIALOG_ORIENTATION_LABEL = "tree-settings-dialogOrientationLabel";
   private static final String DIALOG_LEFT_LABEL = "tree-settings-dialogLeftLabel";
   private static final String DIALOG_TOP_LABEL = "tree-settings-dialogTopLabel";
   private static final String DIALOG_RIGHT_LABEL = "tree-settings-dialogRightLabel";
   private static final String DIALOG_BOTTOM_LABEL = "tree-settings-dialogBottomLabel";
   private static final String DIALOG_ORDER_LABEL = "tree-settings-dialogOrderLabel";
   private static final String DIALOG_LIST_ORDER_LABEL = "tree-settings-dialogListOrderLabel";
   private static final String DIALOG_POSITION_ORDER_LABEL = "tree-settings-dialogPositionOrderLabel";
   private static final String DIALOG_FIXED_LABEL = "tree-settings-dialogFixedLabel";
   private static final String DIALOG_HORI_SPACE_LABEL = "tree-settings-dialogHorizontalSpacingLabel";
   private static final String DIALOG_VERT_SPACE_LABEL = "tree-settings-dialogVerticalSpacingLabel";
   
   /**
    * Maps each managed component to its TreeNode; buildTree clears and refills it on every layout,
    * and it is used to resolve link ends and the root to nodes.
    */
   private transient Hashtable _compToNode = new Hashtable();

   /**
    * Component placed at level 0. It can be set by setRoot, by a click during a root grab or by
    * the post-processing step after reading; none of these checks that it belongs to this layout,
    * which buildTree reports as ERROR_ROOT_NOT_MANAGED.
    */
   LxComponent _root = null;
   /**
    * Parallel to the getComponents() array at buildTree time: _nodes[i] belongs to component i,
    * and the Runnable in performLayout relies on the same order when it reads the components
    * again.
    */
   private transient TreeNode[] _nodes = null;
   private transient ActionListener _old_action = null;
   /**
    * Cursor the view had before a grab; a non-null value marks a grab in progress, which makes the
    * grab button ignore further presses and lets _grabCleanUp do its work.
    */
   private transient Cursor _cursor = null;
   /**
    * Shows the root's toString() in the dialog, or the padded default text until a root is known.
    */
   transient JLabel _grab_label = new JLabel(
      "                "+
      Resources.get(ACTION+"DefaultLabel","???")+
      "                ");
   /**
    * View the current grab runs on, the first view of the graph.
    */
   transient LxAbstractView _view = null;
   
   /**
    * Installed on _view only during a grab. Any click ends the grab; a right click, or a click on
    * empty space, leaves the root unchanged.
    */
   private transient MouseListener _lstnr = new java.awt.event.MouseAdapter()
   {
      public void mouseClicked(java.awt.event.MouseEvent ev)
      {
         if ((ev.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
         {
            _grabCleanUp();
            return;
         }
         // Cleanup comes before the hit test so the cursor and ESC binding are restored even when
         // the click finds no component.
         _grabCleanUp();
         LxAbstractView view = (LxAbstractView)ev.getSource();
         LxComponent obj = view.getComponentAt(ev.getPoint(),LxAbstractView.BOTH_OBJECT);
         if (obj == null)
            return;
         
         // Any component under the click is accepted; whether it belongs to this layout is checked
         // only later by buildTree.
         _root = obj;
         // The root is saved with the layout, so picking it is a change of the graph.
         view.getGraph().setModified(true);
         _grab_label.setText(_root.toString());
         _grabCleanUp();
      }
   };
  
   /**
    * When true, performLayout uses _fixedXSpacing and _fixedYSpacing as the step between levels
    * and between siblings, instead of spreading the tree over the layout's width and height.
    */
   private boolean _fixedSpacing = false;
   /**
    * When true, level positions follow the widest node of each level and sibling positions follow
    * node heights; when false, only slot numbers and the spacing steps place nodes.
    */
   private boolean _useObjectsSizes = true;

   /**
    * Gap in horizontal world units whatever the orientation: performLayout applies it between
    * levels for ROOT_LEFT and ROOT_RIGHT, and between siblings for ROOT_TOP and ROOT_BOTTOM.
    */
   private double _fixedXSpacing = 100.0;
   /**
    * Vertical counterpart of _fixedXSpacing.
    */
   private double _fixedYSpacing = 100.0;

   /**
    * Deepest level index returned by setParent; it is -1 until a tree is built, and it sizes the
    * per-level arrays in performLayout.
    */
   private int _depth = -1;
   private int _method = COMPACT_METHOD;
   private int _order = POSITION_ORDER;
   private int _orientation = ROOT_LEFT;

   /**
    * Cached by createInteractively so the class is looked up by name once.
    */
   static Class layoutClass;


   /**
    * Create a new LxTreeLayout, belonging to no LxContainer and providing no
    * bounding box.
    */
   public LxTreeLayout() 
   {
      super();
   }

   /**
    * Create a new LxTreeLayout, belonging to the given LxContainer and with
    * no bounding box.
    */
   public LxTreeLayout(LxContainer parent)
   {
      super(parent);
   }

   /**
    * Create a new LxTreeLayout, belonging to no LxContainer but providing a
    * bounding box.
    */
   public LxTreeLayout(Rectangle2D boundingBox)
   {
      super(boundingBox);
   }

   /**
    * Create a new LxTreeLayout, belonging to the given LxContainer and
    * providing a bounding box.
    */
   public LxTreeLayout(LxContainer parent, Rectangle2D boundingBox)
   {
      super(parent, boundingBox);
   }

   /**
    * Starts interactive creation of a tree layout in the view through LxAbstractRectangle;
    * classForName turns a failed lookup into NoClassDefFoundError.
    */
   public static void createInteractively(LxAbstractView view)
   {
      LxAbstractRectangle.createInteractively(layoutClass == null ? (layoutClass =
         classForName("com.gardaria.jloox.layout.LxTreeLayout")) : layoutClass, view);
   }

   public void setFixedSpacing(boolean fixedSpacing)
   {
      _fixedSpacing = fixedSpacing;
   }

   public boolean getFixedSpacing()
   {
      return _fixedSpacing;
   }

   public void setFixedXSpacing(double fixedXSpacing)
   {
      _fixedXSpacing = fixedXSpacing;
   }

   public double getFixedXSpacing()
   {
      return _fixedXSpacing;
   }

   public void setFixedYSpacing(double fixedYSpacing)
   {
      _fixedYSpacing = fixedYSpacing;
   }

   public double getFixedYSpacing()
   {
      return _fixedYSpacing;
   }

   /**
    * Stored unchecked: performLayout treats every value other than COMPACT_METHOD as
    * SEPARATE_METHOD.
    */
   public void setMethod(int method)
   {
      _method = method;
   }

   public int getMethod()
   {
      return _method;
   }

   /**
    * Stored unchecked: buildTree treats every value other than LIST_ORDER as POSITION_ORDER.
    */
   public void setOrder(int order)
   {
      _order = order;
   }

   public int getOrder()
   {
      return _order;
   }

   /**
    * Stored unchecked and read by buildTree and performLayout at the next layout.
    */
   public void setOrientation(int orientation)
   {
      _orientation = orientation;
   }

   public int getOrientation()
   {
      return _orientation;
   }

   /**
    * Unlike a grab in the dialog, this does not mark the graph modified.
    */
   public void setRoot(LxComponent root)
   {
      _root = root;
   }

   public LxComponent getRoot()
   {
      return _root;
   }

   public void setUseObjectsSizes(boolean useObjectsSizes)
   {
      _useObjectsSizes = useObjectsSizes;
   }

   public boolean getUseObjectsSizes()
   {
      return _useObjectsSizes;
   }

   /**
    * Links are not nodes here: buildTree reads them from the graph as edges, so only non-link
    * components may be managed.
    */
   public void add(LxComponent component)
   {
      if (component instanceof LxAbstractLink)
         throw new IllegalArgumentException("Links cannot be added to a tree layout.");

      super.add(component);
   }

   public void add(LxComponent component, int pos)
   {
      if (component instanceof LxAbstractLink)
         throw new IllegalArgumentException("Links cannot be added to a tree layout.");

      super.add(component, pos);
   }

   /**
    * Reads the fields in exactly the order saveAsJLX writes them, so a change to one method needs
    * the same change to the other.
    */
   public void readFromJLX(InputStream in, String version) throws IOException
   {
      super.readFromJLX(in, version);
      // The root arrives as a reference, not a component. The post-processing step queued below
      // turns it into a component, using the graph the layout belongs to when that step runs.
      final String rootReference = LxSaveUtils.readReference(in);
      _depth = LxSaveUtils.readInt(in);
      
      _order = LxSaveUtils.readInt(in);
      _orientation = LxSaveUtils.readInt(in);
      _method = LxSaveUtils.readInt(in);
      _useObjectsSizes = LxSaveUtils.readBoolean(in);

      _fixedSpacing = LxSaveUtils.readBoolean(in);
      _fixedXSpacing = LxSaveUtils.readDouble(in);
      _fixedYSpacing = LxSaveUtils.readDouble(in);
      
      LxSaveUtils.readEndOfPart(in);
      LxSaveUtils.addPostProcessing(new LxSaveUtils.PostProcessing()
      {
         private final LxTreeLayout layout = LxTreeLayout.this;
         
         public void run() throws IOException
         {
            LxAbstractGraph graph = layout.getGraph();
            _root = LxSaveUtils.getComponentByReference(graph, rootReference);
         }
      });
   }

   /**
    * Writes the root as a reference, then the settings in the order readFromJLX expects, then an
    * end-of-part mark.
    */
   public void saveAsJLX(OutputStream out) throws IOException
   {
      super.saveAsJLX(out);
      LxSaveUtils.writeReference(out,_root);
      LxSaveUtils.writeInt(out,_depth);
      
      LxSaveUtils.writeInt(out,_order);
      LxSaveUtils.writeInt(out,_orientation);
      LxSaveUtils.writeInt(out,_method);
      LxSaveUtils.writeBoolean(out,_useObjectsSizes);

      LxSaveUtils.writeBoolean(out,_fixedSpacing);
      LxSaveUtils.writeDouble(out,_fixedXSpacing);
      LxSaveUtils.writeDouble(out,_fixedYSpacing);

      LxSaveUtils.writeEndOfPart(out);
   }      

   /**
    * Adds the tree panels to the base dialog: root grab, orientation, order, method and spacing.
    * The widgets start from the current fields and are copied back only by the apply listener, so
    * closing without applying changes nothing except a root picked by grabbing.
    */
   protected SettingsDialog createSettingsDialog()
   {
      final LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
      // The dialog is disposed when the layout leaves its graph, and a root grab ends with it.
      dialog.addWindowListener(new java.awt.event.WindowAdapter()
      {
         public void windowClosed(java.awt.event.WindowEvent e)
         {
            _grabCleanUp();
         }
      });
      dialog.setTitle(Resources.get(DIALOG_TITLE,"Tree layout settings"));

      GridBagLayout layout = new GridBagLayout();
      GridBagConstraints layoutc = new GridBagConstraints();

      JPanel rootPanel = new JPanel();

      JLabel rootLabel = new JLabel(Resources.get(DIALOG_ROOT_LABEL,"Root:"));

      layoutc.weighty = 1.0;
      layoutc.weightx = 1.0;
      layoutc.insets = SettingsDialog.stdInsets;

      JButton grabRootB = new JButton(Resources.get(DIALOG_GRAB_ROOT_LABEL,"Grab root..."));
      // Starts a root grab on the first view of the graph of the first managed component, or of
      // the layout's own graph when it manages none. The crosshair cursor, an ESC binding and
      // _lstnr stay in place until _grabCleanUp.
      grabRootB.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            // A grab is already running.
            if (_cursor != null)
               return;
            LxAbstractGraph graph;
            if (getComponentCount() != 0)
               graph = getComponent(0).getGraph();
            else
               graph = getGraph();
            if (graph == null || graph.getViewCount() == 0)
               return;
            _view = graph.getView(0);
            _view.requestFocus();
            _cursor = _view.getCursor();
            _view.setCursor(java.awt.Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

            // ESC ends the grab without a new root and invokes the layout's settings-dialog
            // action.
            java.awt.event.ActionListener escAction = new java.awt.event.ActionListener()
            {
               public void actionPerformed(java.awt.event.ActionEvent ev)
               {
                  _grabCleanUp();
                  getAction("settings-dialog-action").actionPerformed(null);
               }
            };

            // Saved before rebinding so _grabCleanUp can restore the view's own ESC handling.
            _old_action = _view.getActionForKeyStroke(ESC_KEY);
            _view.registerKeyboardAction(escAction, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
            
            _view.addMouseListener(_lstnr);
         }
      });

      rootPanel.setLayout(layout);
      rootPanel.setBorder(SettingsDialog.stdHalfBorder);

      layoutc.gridwidth = 1;
      layoutc.anchor = GridBagConstraints.CENTER;
      layout.setConstraints(rootLabel, layoutc);
      rootPanel.add(rootLabel);

      // REMAINDER ends the row: the caption and _grab_label share the first row, and the grab
      // button gets the next row by itself.
      layoutc.gridwidth = GridBagConstraints.REMAINDER;
      layout.setConstraints(_grab_label, layoutc);
      rootPanel.add(_grab_label);

      layout.setConstraints(grabRootB, layoutc);
      rootPanel.add(grabRootB);

      // orientations
      final JPanel orientationPanel = new JPanel(new BorderLayout());
      JPanel buttonContainer = new JPanel();
      buttonContainer.setLayout(new BoxLayout(buttonContainer, BoxLayout.Y_AXIS));
      orientationPanel.setBorder(SettingsDialog.stdBorder);
      orientationPanel.add("North", new JLabel(Resources.get(DIALOG_ORIENTATION_LABEL,"Tree orientation")));
      orientationPanel.add("Center", buttonContainer);
      orientationPanel.add("West",Box.createHorizontalStrut(20));

      ButtonGroup rootGroup = new ButtonGroup();
      final JRadioButton rootLeft = new JRadioButton(Resources.get(DIALOG_LEFT_LABEL,"Left"), _orientation == ROOT_LEFT);
      final JRadioButton rootTop = new JRadioButton(Resources.get(DIALOG_TOP_LABEL,"Top"), _orientation == ROOT_TOP);
      final JRadioButton rootRight = new JRadioButton(Resources.get(DIALOG_RIGHT_LABEL,"Right"), _orientation == ROOT_RIGHT);
      final JRadioButton rootBottom = new JRadioButton(Resources.get(DIALOG_BOTTOM_LABEL,"Bottom"), _orientation == ROOT_BOTTOM);
      rootGroup.add(rootLeft);
      rootGroup.add(rootTop);
      rootGroup.add(rootRight);
      rootGroup.add(rootBottom);
      buttonContainer.add(rootLeft);
      buttonContainer.add(rootTop);
      buttonContainer.add(rootRight);
      buttonContainer.add(rootBottom);

      final JPanel spacingPanel = new JPanel();
      spacingPanel.setBorder(SettingsDialog.stdHalfBorder);

      GridBagLayout spacingLayout = new GridBagLayout();

      JLabel hslabel = new JLabel(Resources.get(DIALOG_HORI_SPACE_LABEL,"Horizontal fixed spacing"));
      JLabel vslabel = new JLabel(Resources.get(DIALOG_VERT_SPACE_LABEL,"Vertical fixed spacing"));

      // Number fields built with the dialog's inner class, seeded with the current spacings.
      final SettingsDialog.JDoubleField xSpacing = dialog.new JDoubleField(_fixedXSpacing);
      final SettingsDialog.JDoubleField ySpacing = dialog.new JDoubleField(_fixedYSpacing);

      spacingPanel.setLayout(spacingLayout);
      spacingPanel.setBorder(SettingsDialog.stdHalfBorder);

      layoutc.gridwidth = 1;
      layoutc.anchor = GridBagConstraints.EAST;
      spacingLayout.setConstraints(hslabel, layoutc);
      spacingPanel.add(hslabel);

      layoutc.gridwidth = GridBagConstraints.REMAINDER;
      layoutc.anchor = GridBagConstraints.CENTER;
      spacingLayout.setConstraints(xSpacing, layoutc);
      spacingPanel.add(xSpacing);

      layoutc.gridwidth = 1;
      layoutc.anchor = GridBagConstraints.EAST;
      spacingLayout.setConstraints(vslabel, layoutc);
      spacingPanel.add(vslabel);

      layoutc.gridwidth = GridBagConstraints.REMAINDER;
      layoutc.anchor = GridBagConstraints.CENTER;
      spacingLayout.setConstraints(ySpacing, layoutc);
      spacingPanel.add(ySpacing);

      JPanel orderPanel = new JPanel(new BorderLayout());
      JPanel orderButtonContainer = new JPanel();
      orderButtonContainer.setLayout(new BoxLayout(orderButtonContainer, BoxLayout.Y_AXIS));
      orderPanel.setBorder(SettingsDialog.stdBorder);
      orderPanel.add("North", new JLabel(Resources.get(DIALOG_ORDER_LABEL,"Layout order")));
      orderPanel.add("Center", orderButtonContainer);
      orderPanel.add("West",Box.createHorizontalStrut(20));

      ButtonGroup orderGroup = new ButtonGroup();
      final JRadioButton listOrder = new JRadioButton(Resources.get(DIALOG_LIST_ORDER_LABEL,"List Order"), _order == LIST_ORDER);
      final JRadioButton positionOrder = new JRadioButton(Resources.get(DIALOG_POSITION_ORDER_LABEL,"Closest position"), _order == POSITION_ORDER);
      orderGroup.add(listOrder);
      orderGroup.add(positionOrder);
      orderButtonContainer.add(listOrder);
      orderButtonContainer.add(positionOrder);

      JPanel methodPanel = new JPanel(new BorderLayout());
      JPanel methodButtonContainer = new JPanel();
      methodButtonContainer.setLayout(new BoxLayout(methodButtonContainer, BoxLayout.Y_AXIS));
      methodPanel.setBorder(SettingsDialog.stdBorder);
      methodPanel.add("North", new JLabel(Resources.get(DIALOG_METHOD_LABEL,"Layout method")));
      methodPanel.add("Center", methodButtonContainer);
      methodPanel.add("West",Box.createHorizontalStrut(20));

      // One checkbox stands for the method: checked means COMPACT_METHOD, unchecked means
      // SEPARATE_METHOD.
      final JCheckBox compact = new JCheckBox(Resources.get(DIALOG_COMPACT_LABEL,"Compact"), _method == COMPACT_METHOD);
      final JCheckBox fixedSpacing = new JCheckBox(Resources.get(DIALOG_FIXED_LABEL,"Fixed spacing"), _fixedSpacing);
      final JCheckBox useObjectsSizes = new JCheckBox(Resources.get(DIALOG_SIZE_LABEL,"Use objects' sizes"), _useObjectsSizes);
      methodButtonContainer.add(compact);
      methodButtonContainer.add(fixedSpacing);
      methodButtonContainer.add(useObjectsSizes);
      
      // The spacing fields are editable only while Fixed spacing is ticked.
      fixedSpacing.addChangeListener(new ChangeListener()
      {
         public void stateChanged(ChangeEvent ev)
         {
            boolean isSelected = fixedSpacing.isSelected();
            xSpacing.setEnabled(isSelected);
            ySpacing.setEnabled(isSelected);
         }
      });
      // The listener reacts only to changes, so the initial enabled state is set here once.
      boolean isSelected = fixedSpacing.isSelected();
      xSpacing.setEnabled(isSelected);
      ySpacing.setEnabled(isSelected);
      
      JPanel mainPanel = dialog.getMainPanel();
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(rootPanel);
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(Box.createVerticalStrut(6));
      mainPanel.add(orientationPanel);
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(Box.createVerticalStrut(6));
      mainPanel.add(orderPanel);
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(Box.createVerticalStrut(6));
      mainPanel.add(methodPanel);
      mainPanel.add(Box.createVerticalGlue());
      mainPanel.add(Box.createVerticalStrut(6));
      mainPanel.add(spacingPanel);
      mainPanel.add(Box.createVerticalGlue());

      // Copies the widgets into the fields. Orientation falls through to ROOT_BOTTOM, and order to
      // POSITION_ORDER, when no earlier button is selected.
      dialog.addApplyListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent e)
         {
            if (rootLeft.isSelected())
               _orientation = ROOT_LEFT;
            else
            if (rootTop.isSelected())
               _orientation = ROOT_TOP;
            else
            if (rootRight.isSelected())
               _orientation = ROOT_RIGHT;
            else
               _orientation = ROOT_BOTTOM;

            if (listOrder.isSelected())
               _order = LIST_ORDER;
            else
               _order = POSITION_ORDER;

            if (compact.isSelected())
               _method = COMPACT_METHOD;
            else
               _method = SEPARATE_METHOD;

            _fixedSpacing = fixedSpacing.isSelected();
            _useObjectsSizes = useObjectsSizes.isSelected();

            // Spacings are read only with fixed spacing on. A NaN from a field stops the copy
            // there: a NaN X keeps both old spacings, and a NaN Y keeps the new X but the old Y;
            // all other settings are already stored.
            if (_fixedSpacing)
            {
               double v = xSpacing.getValue();
               if (Double.isNaN(v))
                  return;
               _fixedXSpacing = v;

               v = ySpacing.getValue();
               if (Double.isNaN(v))
                  return;
               _fixedYSpacing = v;
            }
         }
      });

      dialog.pack();
      if (_root != null)
         _grab_label.setText(""+_root);
      return dialog;
   }

   /**
    * Lays out the managed components and returns 0, an ERROR_ code from buildTree, or
    * LAYOUT_INTERRUPTED. Positions are computed along a depth axis (levels) and a breadth axis
    * (siblings) as if the root were on the left, then swapped or mirrored for the orientation. Any
    * Throwable is printed and reported as 0, and 0 is also returned before the positions are
    * applied when the Runnable is posted.
    */
   protected int performLayout()
   {try{
      directLinks();

      int count = getComponentCount();
      if (count == 0)
         return 0;
               
      int result = buildTree();
      if (result != 0)
         return result;
      // Cancellation checks between phases apply only on the layout thread once it has been told
      // to stop; nothing is moved before the last check.
      if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
         return LAYOUT_INTERRUPTED;

      TreeNode root = (TreeNode)_compToNode.get(_root);
      if (root == null)
         return ERROR_ROOT_NOT_MANAGED;
         
      // Preorder pass with one slot per level that links each node to the previous node on its
      // level, for use by setEven.
      root.setNeighbors(new TreeNode[_depth+1]);
      double factor1, ratio, x, y, totalWidth, plateLength, plateBreadth;
      double[] positions = new double[_depth + 1];
      totalWidth = plateLength = plateBreadth = 0.0;
      factor1 = 1.0;
      if (_method == COMPACT_METHOD)
      {
         // Per-level running extents along the breadth axis, in size units (the sum of node
         // heights) and in slots (one per leaf, fractional for centred parents).
         double[] absoluteSpaceLeftDown = new double[_depth + 1];
         double[] relativeSpaceLeftDown = new double[_depth + 1];
         root.calculatePosition(absoluteSpaceLeftDown, relativeSpaceLeftDown);
         root.setEven();
         for (int lvl = 0; lvl <= _depth; ++lvl)
            plateBreadth = Math.max(plateBreadth, relativeSpaceLeftDown[lvl]);
         // Level centres: each level gets the width of its widest node, and the levels are
         // stacked. Widths 40 and 60 give centres 20 and 70 and a totalWidth of 100.
         if (_useObjectsSizes)
         {
            root.getMaximumWidths(positions);
            for (int lvl = 0; lvl <= _depth; ++lvl)
            {
               double w = positions[lvl];
               positions[lvl] = totalWidth - 0.5 * w + positions[lvl];
               totalWidth += w;
               // plateLength is the longest level extent, the breadth the tree needs in size
               // units.
               plateLength = Math.max(plateLength, absoluteSpaceLeftDown[lvl]);
            }
         }
      }
      else
      {
         // The separate method keeps one extent shared by all levels, so a subtree starts only
         // below everything placed before it, at any level.
         double[] absoluteSpaceLeftDown = new double[1];
         double[] relativeSpaceLeftDown = new double[1];
         root.calculateSeparatePosition(absoluteSpaceLeftDown, relativeSpaceLeftDown);
         plateBreadth = relativeSpaceLeftDown[0];
         if (_useObjectsSizes)
         {
            root.getMaximumWidths(positions);
            for (int lvl = 0; lvl <= _depth; ++lvl)
            {
               double w = positions[lvl];
               positions[lvl] = totalWidth - 0.5 * w + positions[lvl];
               totalWidth += w;
            }
            plateLength = absoluteSpaceLeftDown[0];
         }
      }
      if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
         return LAYOUT_INTERRUPTED;

      x = 0.0;
      y = 0.0;
      double width = getWidth();
      double height = getHeight();
      double translateX = getX();
      double translateY = getY();
      // x and y scale the size-unit positions; they stay 0 without _useObjectsSizes, so then only
      // slots and the spacing steps place nodes.
      ratio = 0.0;
      if(_useObjectsSizes)
      {
         x = 1.0;
         y = x;
      }
      // From here on, width and translateX refer to the depth axis, and height and translateY to
      // the breadth axis; for vertical trees that means world height and Y.
      if (_orientation == ROOT_TOP || _orientation == ROOT_BOTTOM)
      {
         double t = width;
         width = height;
         height = t;
         t = translateX;
         translateX = translateY;
         translateY = t;
      }
      // Far-side roots start at the opposite corner and step backwards along both axes; buildTree
      // negated the order keys for these orientations, so siblings keep their on-screen order.
      if (_orientation == ROOT_RIGHT || _orientation == ROOT_BOTTOM)
      {
         translateX += width;
         translateY += height;
         x = -x;
         y = -y;
         factor1 = -1.0;
      }
   
      double dx = 0.0;
      double dy = 0.0;
      if (_fixedSpacing)
      {
         if (_orientation == ROOT_TOP || _orientation == ROOT_BOTTOM)
         {
            dx = factor1 * _fixedYSpacing;
            dy = factor1 * _fixedXSpacing;
         }
         else
         {
            dx = factor1 * _fixedXSpacing;
            dy = factor1 * _fixedYSpacing;
         }
      }
      else
      {
         // Without fixed spacing, the room left along the depth axis is split into one step per
         // level, and the breadth left after plateLength into one step per slot. Example: width
         // 500, totalWidth 100 and _depth 1 give dx = 400 / 2 = 200.
         dx = factor1 * (width - totalWidth) / ((double)(_depth+1));
         dy = factor1 * (height - plateLength) / plateBreadth;
         // Ratio of the layout's width to the breadth the tree needs; only vertical trees use it,
         // and only when it is below 1, to squeeze size-unit positions into the width.
         ratio = getWidth() / plateLength;
      }
   
      // Half steps centre the grid: levels start half a dx in, and slot 1 lands half a dy from the
      // edge because relative positions count from 1.
      translateX += 0.5 * dx;
      translateY -= 0.5 * dy;
   
      // Continuing the example with the left edge at 0: translateX is 100, so level 0 lands at 100
      // + 20 = 120 and level 1 at 100 + 70 + 200 = 370, leaving 100 free on each side.
      for (int lvl = 0; lvl <= _depth; ++lvl)
         positions[lvl] = translateX + x * positions[lvl] + dx * lvl;

      final double factorY = y;
      final double factorRatio = ratio;
      final double deltaY = dy;
      final double offsetY = translateY;
      // The components are read again here; _nodes[i] must still belong to components[i].
      final LxComponent[] components = getComponents();
      final int componentCount = components.length;
      if (Thread.currentThread() == _layoutThread && !_layoutThread.isGoing())
         return LAYOUT_INTERRUPTED;

      // Applies the positions between preLayoutProcess and postLayoutProcess; the depth coordinate
      // goes to X for horizontal trees and to Y for vertical ones.
      Runnable r = new Runnable()
      {
         public void run()
         {
            preLayoutProcess();
            if (_orientation == ROOT_RIGHT || _orientation == ROOT_LEFT)
            {
               for (int i = 0; i < componentCount; ++i)
               {
                  LxComponent component = components[i];
                  TreeNode node = _nodes[i];
                  // Level -1 marks a node not reached from the root; it keeps its position.
                  if (node._level != -1)
                  {
                     component.setCenterX(positions[node._level]);
                     component.setCenterY(node._absolutePosition * factorY + node._relativePosition * deltaY + offsetY);
                  }
               }
            }
            else
            {
               for (int i = 0; i < componentCount; ++i)
               {
                  LxComponent component = components[i];
                  TreeNode node = _nodes[i];
                  if (node._level != -1)
                  {
                     component.setCenterY(positions[node._level]);
                     // In vertical trees with object sizes, no fixed spacing and a ratio below 1,
                     // the breadth coordinate is the scaled size-unit position alone, without the
                     // slot term.
                     component.setCenterX((_useObjectsSizes && !_fixedSpacing && factorRatio < 1.0) ? node._absolutePosition * factorY * factorRatio + offsetY : node._absolutePosition * factorY + node._relativePosition * deltaY + offsetY);
                  }
               }
            }
            postLayoutProcess();
         }      
      };
      // From a LayoutThread the moves are posted to the Swing event thread; other callers apply
      // them at once.
      if (Thread.currentThread() instanceof LayoutThread)
         SwingUtilities.invokeLater(r);
      else
         r.run();

   }
   catch(Throwable t)
   {
      t.printStackTrace();
   }
      return 0;
   }

   /**
    * Ends a grab by removing _lstnr and restoring the cursor and the ESC binding. It does nothing
    * when no grab is running, so the mouse listener, the ESC action and the closing dialog may all
    * call it.
    */
   final void _grabCleanUp()
   {
      if (_cursor == null)
         return;

      _view.removeMouseListener(_lstnr);
      _view.setCursor(_cursor);
      _cursor = null;

      _view.unregisterKeyboardAction(ESC_KEY);
      if (_old_action != null)
         _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);
   }

   /**
    * Builds the tree for the current components and returns 0 or an ERROR_ code; with no
    * components it returns 0 and leaves _nodes as it was.
    */
   private int buildTree()
   {
      _compToNode.clear();
      int nbComp = getComponentCount();
      if (nbComp == 0)
         return 0;
      LxComponent[] components = getComponents();
      _nodes = new TreeNode[nbComp];
      for (int i = 0; i < nbComp; ++i)
      {
         LxComponent comp = components[i];
         _nodes[i] = new TreeNode(comp);
         _compToNode.put(comp, _nodes[i]);
      }
      // Sort key for children: the list index, or the centre coordinate across the levels, negated
      // for ROOT_RIGHT and for ROOT_BOTTOM and any other remaining value.
      if (_order == LIST_ORDER)
         for (int i = 0; i < nbComp; ++i)
            _nodes[i]._orderVar = i;
      else
      if (_orientation == ROOT_LEFT)
         for (int i = 0; i < nbComp; ++i)
            _nodes[i]._orderVar = components[i].getCenterY();
      else
      if (_orientation == ROOT_TOP)
         for (int i = 0; i < nbComp; ++i)
            _nodes[i]._orderVar = components[i].getCenterX();
      else
      if (_orientation == ROOT_RIGHT)
         for (int i = 0; i < nbComp; ++i)
            _nodes[i]._orderVar = -components[i].getCenterY();
      else
         for (int i = 0; i < nbComp; ++i)
            _nodes[i]._orderVar = -components[i].getCenterX();

      // _width is a node's extent along the depth axis and _height its extent along the breadth
      // axis, swapped for vertical trees.
      if (_orientation == ROOT_LEFT || _orientation == ROOT_RIGHT)
         for (int i = 0; i < nbComp; ++i)
         {
            _nodes[i]._width = components[i].getWidth();
            _nodes[i]._height = components[i].getHeight();
         }
      else
         for (int i = 0; i < nbComp; ++i)
         {
            _nodes[i]._width = components[i].getHeight();
            _nodes[i]._height = components[i].getWidth();
         }

      // Every link in the graph is scanned. Each link between two managed components adds each end
      // to the other's list, so _children first holds undirected neighbours, kept sorted by
      // addLinkToNode.
      LxComponent[] links = components[0].getGraph().getComponents();
      for (int i = 0; i < links.length; ++i)
      {
         LxComponent comp = links[i];
         if (comp instanceof LxAbstractLink)
         {
            LxAbstractLink link = (LxAbstractLink)comp;
            TreeNode node1 = (TreeNode)_compToNode.get(link.getHandle1().getComponent());
            TreeNode node2 = (TreeNode)_compToNode.get(link.getHandle2().getComponent());
            // Links with an end outside this layout are ignored.
            if (node1 == null || node2 == null)
               continue;
            node1.addLinkToNode(node2);
            node2.addLinkToNode(node1);
         }
      }
      if (_root == null)
         return ERROR_TREE_HAS_NO_ROOT;
      TreeNode root = (TreeNode)_compToNode.get(_root);
      if (root == null)
         return ERROR_ROOT_NOT_MANAGED;
      _depth = -1;
      // Drops edges that close a cycle before levels are assigned; see removeCyclesStep1.
      root.removeCycles(null);

      try
      {
         // setParent strips each node's parent from its list, sets levels and returns the deepest
         // level; a node that already has a parent throws.
         _depth = root.setParent(null);
      }
      catch(NotATreeException e)
      {
         return ERROR_NOT_A_TREE;
      }
      return 0;
   }

   static Class classForName(String name)
   {
      try
      {
         return Class.forName(name);
      }
      catch(ClassNotFoundException e)
      {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   /**
    * Layout state of one component. _children holds neighbours until setParent, then children
    * sorted by _orderVar; positions along the breadth axis are kept twice, in size units
    * (absolute) and in slots (relative).
    */
   private class TreeNode
   {
      private final LxComponent _component;
      private TreeNode _parent;
      TreeNode removing;
      int depth;
      private final Vector _children;
      private TreeNode _downNeighbor;
      private TreeNode _upNeighbor;
      private boolean _downSibling;
      private boolean _upSibling;
      private double _width;
      private double _height;
      private double _orderVar;
      /**
       * Centre across the level in size units, measured from the start of the tree.
       */
      private double _absolutePosition;
      private double _absoluteSpaceLeft;
      /**
       * Centre in slots: leaves take consecutive whole numbers at their level, and parents take
       * the mean of their first and last child.
       */
      private double _relativePosition;
      private double _relativeSpaceLeft;
      /**
       * Depth from the root; -1 until setParent reaches the node.
       */
      private int _level;
      /**
       * Visit counter for removeCyclesStep1; a value above 0 means the node was already visited.
       */
      private int _gotIt;

      public TreeNode(LxComponent comp)
      {
         _level = -1;
         _gotIt = 0;
         depth = 0;
         _orderVar = 0.0;
         _absolutePosition = 0.0;
         _absoluteSpaceLeft = 0.0;
         _relativePosition = 0.0;
         _relativeSpaceLeft = 0.0;
         _component = comp;
         _parent = null;
         _children = new Vector();
         _upNeighbor = null;
         _downNeighbor = null;
         _upSibling = false;
         _downSibling = false;
         _width = 0.0;
         _height = 0.0;
      }

      /**
       * Walks the tree bottom-up; each child with room left moves up by the amount absoluteSetEven
       * or relativeSetEven chooses.
       */
      public void setEven()
      {
         int count = _children.size();
         for (int i = 0; i < count; ++i)
         {
            TreeNode node = (TreeNode)_children.get(i);
            node.setEven();
            if (node._absoluteSpaceLeft > 0.0)
               node.absoluteSetEven(node._absoluteSpaceLeft, 1);
            if (node._relativeSpaceLeft > 0.0)
               node.relativeSetEven(node._relativeSpaceLeft, 1);
         }
      }

      /**
       * Preorder: latest[level] holds the last node met at each level, which becomes this node's
       * up neighbour; _upSibling records whether both share a parent.
       */
      public void setNeighbors(TreeNode[] latest)
      {
         if (latest[_level] != null)
         {
            _upNeighbor = latest[_level];
            _upSibling = _upNeighbor._parent == _parent;

            _upNeighbor._downNeighbor = this;
            _upNeighbor._downSibling = _upSibling;
         }
         latest[_level] = this;
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).setNeighbors(latest);
      }
      
      /**
       * Assigns the parent and level, then recurses; returns the deepest level in the subtree.
       * Throws NotATreeException when the node already has a parent.
       */
      public int setParent(TreeNode parent) throws NotATreeException
      {
         if (_parent != null)
            throw new NotATreeException();
         _parent = parent;
         if (parent != null)
            _level = parent._level + 1;
         else
            _level = 0;
         // The link pass recorded the parent as a neighbour; removing it leaves only children, and
         // for the root (null parent) nothing is removed.
         _children.remove(parent);
         int count = _children.size();
         int depth = _level;
         for (int i = 0; i < count; ++i)
            depth = Math.max(depth, ((TreeNode)_children.get(i)).setParent(this));
         return depth;
      }

      /**
       * Inserts node keeping _children in ascending _orderVar. It scans to the first child whose
       * key is not smaller and returns without adding when that child is node itself; a new node
       * goes before children with an equal key.
       */
      public void addLinkToNode(TreeNode node)
      {
         int i = 0;
         int count = _children.size();
         while (i < count && ((TreeNode)_children.get(i))._orderVar < node._orderVar)
            ++i;
         if (i < count && (TreeNode)_children.get(i) == node)
            return;
         _children.add(i, node);
      }

      /**
       * Compact placement, in postorder. A leaf takes the next free place at its level. A parent
       * is centred between its first and last child, and if that overlaps what is already placed
       * at its own level, the whole subtree moves down. Levels fill independently, so a subtree
       * may sit beside a shallower one.
       */
      public void calculatePosition(double[] absoluteSpaceLeftDown, double[] relativeSpaceLeftDown)
      {
         int count = _children.size();      
         if (count == 0)
         {
            // Leaves of height 20 at an empty level get centres 10 and 30 and slots 1 and 2.
            _absolutePosition = absoluteSpaceLeftDown[_level] + 0.5 * _height;
            absoluteSpaceLeftDown[_level] += _height;
            _relativePosition = relativeSpaceLeftDown[_level] + 1.0;
            relativeSpaceLeftDown[_level] = _relativePosition;
         }
         else
         {
            double down, absSL, down2, relSL;
            down = down2 = relSL = 0.0;
            for (int i = 0; i < count; ++i)
            {
               TreeNode node = (TreeNode)_children.get(i);
               node.calculatePosition(absoluteSpaceLeftDown, relativeSpaceLeftDown);
               down = node._absolutePosition;
               down2 = node._relativePosition;
            }

            int[] downCount = new int[1];
            double[] sd = new double[2];
            for (int i = count - 2; i >= 0; --i)
            {
               TreeNode node = (TreeNode)_children.get(i);
               downCount[0] = _level;
               node.calculateSpaceDown(downCount, sd);
               double sdv = sd[0];
               double sdv2 = sd[1] - 1.0;
               if (sdv < 0.0)
                  sdv = 0.0;
               if (sdv2 < 0.0)
                  sdv2 = 0.0;
            }
            // For a parent of those two leaves, the centre is 20 and the slot is 1.5.
            TreeNode node = (TreeNode)_children.get(0);
            _absolutePosition = 0.5 * (node._absolutePosition + down);
            _relativePosition = 0.5 * (node._relativePosition + down2);
            double sal1 = node._absoluteSpaceLeft;
            double sar1 = node._relativeSpaceLeft;
            int i = 1;
            while(i < count && node._absoluteSpaceLeft > 0.0)
            {
               node._absoluteSpaceLeft -= sal1;
               if (node._absoluteSpaceLeft < 0.0)
                  node._absoluteSpaceLeft = 0.0;
               node = (TreeNode)_children.get(i);
               ++i;
            }
            i = 1;
            node = (TreeNode)_children.get(0);
            while(i < count && node._relativeSpaceLeft > 0.0)
            {
               node._relativeSpaceLeft -= sar1;
               if (node._relativeSpaceLeft < 0.0)
                  node._relativeSpaceLeft = 0.0;
               node = (TreeNode)_children.get(i);
               ++i;
            }
            
            // down3 is where the parent could start at its own level. With level 0 empty and a
            // height of 20, down3 is 10 and absSL = 10 - 20 is clamped to 0, so nothing shifts and
            // level 0's extent becomes 30.
            double down3 = absoluteSpaceLeftDown[_level] + 0.5 * _height;
            down = _absolutePosition;
            down2 = relativeSpaceLeftDown[_level] + 1.0;
            sal1 = _relativePosition;
            if ((absSL = down3 - down) < 0.0)
               absSL = 0.0;
            if ((relSL = down2 - sal1) < 0.0)
               relSL = 0.0;
            // Either overlap shifts the subtree by both amounts; shiftDown also raises the extents
            // of the levels below.
            if (absSL > 0.0 || relSL > 0.0)
               shiftDown(absoluteSpaceLeftDown, relativeSpaceLeftDown, absSL, relSL);
            else
            {
               absoluteSpaceLeftDown[_level] = _absolutePosition + 0.5 * _height;
               relativeSpaceLeftDown[_level] = _relativePosition;
            }
         }
      }

      /**
       * Separate placement: like calculatePosition, but with one extent shared by all levels, so
       * each subtree occupies its own band. Example: with extent 100 before, children of height 20
       * land at 110 and 130; a parent of height 60 centred at 120 would start at 90, so the
       * subtree moves down 10 and the extent ends at 160.
       */
      public void calculateSeparatePosition(double[] absoluteSpaceLeftDown, double[] relativeSpaceLeftDown)
      {
         int count = _children.size();
         if (count == 0)
         {
            _absolutePosition = absoluteSpaceLeftDown[0] + 0.5 * _height;
            absoluteSpaceLeftDown[0] += _height;
            _relativePosition = relativeSpaceLeftDown[0] + 1.0;
            relativeSpaceLeftDown[0] = _relativePosition;
         }
         else
         {
            double down, absSL, down2;
            down = down2 = 0.0;
            // extent reached before the children were placed
            double sal = absoluteSpaceLeftDown[0];
            for (int i = 0; i < count; ++i)
            {
               TreeNode node = (TreeNode)_children.get(i);
               node.calculateSeparatePosition(absoluteSpaceLeftDown, relativeSpaceLeftDown);
               down = node._absolutePosition;
               down2 = node._relativePosition;
            }
            TreeNode node = (TreeNode)_children.get(0);
            _absolutePosition = 0.5 * (node._absolutePosition + down);
            _relativePosition = 0.5 * (node._relativePosition + down2);
            // Start of the parent's own box; a positive gap to the saved extent is the shift.
            absSL = _absolutePosition - 0.5 * _height;
            if ((absSL = sal - absSL) > 0.0)
               shiftSeparateDown(absoluteSpaceLeftDown, absSL);
            // The extent now covers the parent's box as well as its children.
            absoluteSpaceLeftDown[0] = Math.max(_absolutePosition + 0.5 * _height, absoluteSpaceLeftDown[0]);
         }
      }

      public void removeCycles(TreeNode removing)
      {
         removeCyclesStep1(removing);
      }

      /**
       * Depth-first marking from the root. A neighbour already visited closes a cycle and is
       * dropped from this list, while the neighbour we came from (removing) is kept for setParent
       * to strip. Example: links A-B, B-C and C-A, root A, with B before C in A's list; C drops A,
       * then A drops C, leaving the chain A-B-C.
       */
      public void removeCyclesStep1(TreeNode removing)
      {
         ++_gotIt;
         int count = _children.size();
         for (int i = 0; i < count; ++i)
         {
            TreeNode node = (TreeNode)_children.get(i);
            if (node == removing)
               continue;
            if (node._gotIt > 0)
            {
               ++node._gotIt;
               _children.remove(node);
               --count;
               --i;
            }
            else
               node.removeCyclesStep1(this);
         }
      }

      public void removeCyclesStep2(TreeNode removing)
      {
      }

      /**
       * Raises positions[level] to the widest _width found at each level of the subtree.
       */
      private void getMaximumWidths(double[] positions)
      {
         positions[_level] = Math.max(positions[_level], _width);
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).getMaximumWidths(positions);
      }

      /**
       * Moves this subtree up by a share of sal capped by its own room, letting the down neighbour
       * move first while it is a sibling with room. adjustment = sal2 + (sal - sal2) / (depth +
       * 1), so sal 6 at depth 1 with no sibling below gives 3.
       */
      private double absoluteSetEven(double sal, int depth)
      {
         double sal2, adjustment;
         sal2 = adjustment = 0.0;
         sal = Math.min(sal, _absoluteSpaceLeft);
         if (_downSibling && _downNeighbor._absoluteSpaceLeft > 0.0)
            sal2 = _downNeighbor.absoluteSetEven(sal, depth + 1);
         adjustment = sal2 + (sal - sal2) / (double)(depth + 1);
         if (adjustment > 0.0)
            shiftUpAbsolute(adjustment);
         _absoluteSpaceLeft = 0.0;
         return adjustment;
      }

      /**
       * Walks the subtree from the last child back. At each level deeper than downLevel[0] it
       * measures the gap to the down neighbour in size units and in slots and keeps the smallest
       * usable one, stopping early once the size gap is at most 0 and the slot gap at most 1.
       */
      private void calculateSpaceDown(int[] downLevel, double[] spaceDown)
      {
         double sd = -1.0;
         double sd2 = -1.0;
         if (_level > downLevel[0])
         {
            downLevel[0] = _level;
            if (_downNeighbor != null)
            {
               sd = _downNeighbor._absolutePosition - _absolutePosition - 0.5 * (_height + _downNeighbor._height);
               sd2 = _downNeighbor._relativePosition - _relativePosition;
               if (sd <= 0.0 && sd2 <= 1.0)
               {
                  spaceDown[0] = sd;
                  spaceDown[1] = sd2;
                  return;
               }
            }
         }
         int count = _children.size();

         for (int i = count - 1; i >= 0; --i)
         {
            TreeNode node = (TreeNode)_children.get(i);
            node.calculateSpaceDown(downLevel, spaceDown);
            if (spaceDown[0] >= 0.0 && (spaceDown[0] < sd || sd < 0.0))
               sd = spaceDown[0];
            if (spaceDown[1] >= 1.0 && (spaceDown[1] < sd2 || sd2 < 0.0))
               sd2 = spaceDown[1];
            if (sd <= 0.0 && sd2 <= 1.0)
            {
               spaceDown[0] = sd;
               spaceDown[1] = sd2;
               return;
            }
         }
         spaceDown[0] = sd;
         spaceDown[1] = sd2;
      }

      /**
       * Slot-unit counterpart of absoluteSetEven.
       */
      private double relativeSetEven(double sal, int depth)
      {
         double sal2, adjustment;
         sal2 = adjustment = 0.0;
         sal = Math.min(sal,_relativeSpaceLeft);
         if (_downSibling && _downNeighbor._relativeSpaceLeft > 0.0)
            sal2 = _downNeighbor.relativeSetEven(sal, depth + 1);
         adjustment = sal2 + (sal - sal2) / (double)(depth + 1);
         if (adjustment > 0.0)
            shiftUpRelative(adjustment);
         _relativeSpaceLeft = 0.0;
         return adjustment;
      }

      /**
       * Moves the subtree down and raises each touched level's extents, so later placements start
       * below the moved nodes.
       */
      private void shiftDown(double[] absoluteSpaceLeftDown, double[] relativeSpaceLeftDown, double sal, double sar)
      {
         _absolutePosition += sal;
         _relativePosition += sar;
         absoluteSpaceLeftDown[_level] = Math.max(absoluteSpaceLeftDown[_level], _absolutePosition + 0.5 * _height);
         relativeSpaceLeftDown[_level] = Math.max(relativeSpaceLeftDown[_level], _relativePosition);
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).shiftDown(absoluteSpaceLeftDown, relativeSpaceLeftDown, sal, sar);
      }

      /**
       * Same as shiftDown, for the single shared extent of the separate method.
       */
      private void shiftSeparateDown(double[] absoluteSpaceLeftDown, double sal)
      {
         _absolutePosition += sal;
         absoluteSpaceLeftDown[0] = Math.max(absoluteSpaceLeftDown[0], _absolutePosition + 0.5 * _height);
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).shiftSeparateDown(absoluteSpaceLeftDown, sal);
      }

      /**
       * Moves the whole subtree up by the same amount in size units.
       */
      private void shiftUpAbsolute(double adjustment)
      {
         _absolutePosition -= adjustment;
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).shiftUpAbsolute(adjustment);
      }

      private void shiftUpRelative(double adjustment)
      {
         _relativePosition -= adjustment;
         int count = _children.size();
         for (int i = 0; i < count; ++i)
            ((TreeNode)_children.get(i)).shiftUpRelative(adjustment);
      }
   }

   /**
    * Signals that setParent found a node that already had a parent; buildTree turns it into
    * ERROR_NOT_A_TREE.
    */
   private static class NotATreeException extends Exception
   {
      public NotATreeException()
      {
      }
   }
}
