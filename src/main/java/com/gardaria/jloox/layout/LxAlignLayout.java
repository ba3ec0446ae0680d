/*
 * Arranges a container's components in a row or column inside the layout's own rectangle.
 * performLayout can first sort the components by their center. It then places them along the
 * alignment axis: evenly, evenly after their sizes, or packed with a fixed gap toward the start,
 * the center or the end. Finally it lines them up on the other axis. Five setting fields drive
 * this; saveAsJLX and readFromJLX stream them in one fixed order, setters change them without
 * checks, and the settings dialog copies its radio-button choices into them only when its apply
 * listener fires.
 */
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
import java.util.Arrays;
import java.util.Comparator;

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
 * Every int setting is meant to hold one of the constants below. Other values fall through the
 * else branches of performLayout: for example, any orientation other than HORIZONTAL is laid out
 * as vertical, and any order other than POSITION_ORDER keeps list order.
 */
public class LxAlignLayout 
  extends LxLayoutManager
{
  final static String CLASS_NAME = "LxAlignLayout";

  /**
   * Method codes are shared by both axes and are written to the stream as plain ints, so
   * renumbering them changes how saved layouts read back. The dialog offers EVEN_METHOD and
   * EVEN_USE_SIZE_METHOD only for the alignment axis.
   */
  public final static int NONE_METHOD = 0;

  public final static int CENTER_METHOD = 1;

  public final static int LEFT_TOP_METHOD = 2;

  public final static int RIGHT_BOTTOM_METHOD = 3;

  public final static int EVEN_METHOD = 4;

  public final static int EVEN_USE_SIZE_METHOD = 5;

  /**
   * HORIZONTAL places items along X and aligns them on Y; VERTICAL places them along Y and aligns
   * them on X.
   */
  public final static int HORIZONTAL = 0;

  public final static int VERTICAL = 1;

  /**
   * LIST_ORDER keeps the order getComponents returns; POSITION_ORDER sorts by center along the
   * orientation before placing.
   */
  public final static int LIST_ORDER = 0;

  public final static int POSITION_ORDER = 1;

  // Dialog Resources
  //---------------------------------------------------------------------------

  private final static String ACTION = "align-settings-dialog";

  /**
   * Resource keys are ACTION plus a suffix, e.g. DIALOG_TITLE is "align-settings-dialogTitle";
   * each key is passed to Resources.get together with English text.
   */
  private final static String DIALOG_TITLE = ACTION + "Title";

  private final static String DIALOG_ORIENTATION_LABEL =
    ACTION + "OrientationLabel";

  private final static String DIALOG_HORIZONTAL_LABEL =
    ACTION + "HorizontalLabel";

  private final static String DIALOG_VERTICAL_LABEL =
    ACTION + "VerticalLabel";

  private final static String DIALOG_EVEN_LABEL =
    ACTION + "EvenLabel";

  private final static String DIALOG_SIZE_LABEL =
    ACTION + "SizeLabel";

  private final static String DIALOG_CENTER_LABEL = 
    ACTION + "CenterLabel";

  private final static String DIALOG_TOP_LEFT_LABEL =
    ACTION + "TopLeftLabel";

  private final static String DIALOG_BOTTOM_RIGHT_LABEL = 
    ACTION + "BottomRightLabel";

  private final static String DIALOG_NONE_LABEL =
    ACTION + "NoneLabel";

  private final static String DIALOG_ALIGN_AXIS_LABEL =
    ACTION + "AlignAxisLabel";

  private final static String DIALOG_NORMAL_AXIS_LABEL =
    ACTION + "NormalAxisLabel";

  private final static String DIALOG_ORDER_LABEL =
    ACTION + "OrderLabel";

  private final static String DIALOG_LIST_ORDER_LABEL =
    ACTION + "ListOrderLabel";

  private final static String DIALOG_POSITION_ORDER_LABEL =
    ACTION + "PositionOrderLabel";

  private final static String DIALOG_SPACING_LABEL =
    ACTION + "SpacingLabel";

  /**
   * Alignment-axis rule; by default items are spread evenly.
   */
  private int _alignAxisMethod = EVEN_METHOD;

  private int _normalAxisMethod = CENTER_METHOD;

  private int _orientation = HORIZONTAL;

  private int _order = POSITION_ORDER;

  /**
   * The gap between neighbours for the CENTER, LEFT_TOP and RIGHT_BOTTOM alignment methods; the
   * even methods ignore it and derive their own spacing.
   */
  private double _fixedSpacing = 100;

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------

  public LxAlignLayout()
  {
    super();
  }

  public LxAlignLayout(LxContainer container)
  {
    super(container);
  }

  public LxAlignLayout(Rectangle2D region)
  {
    super(region);
  }

  public LxAlignLayout(LxContainer container, Rectangle2D region)
  {
    super(container, region);
  }

  // -------------------------------------------------------------------------
  // Reading and Saving
  // -------------------------------------------------------------------------

  public void readFromJLX(InputStream stream, String localDir)
    throws IOException
  {
    // Reads the superclass part first, then the five settings in exactly the order saveAsJLX
    // writes them; a change to either method must be mirrored in the other, or later fields are
    // read from the wrong bytes.
    super.readFromJLX(stream, localDir);
    _alignAxisMethod = LxSaveUtils.readInt(stream);
    _normalAxisMethod = LxSaveUtils.readInt(stream);
    _orientation = LxSaveUtils.readInt(stream);
    _order = LxSaveUtils.readInt(stream);
    _fixedSpacing = LxSaveUtils.readDouble(stream);
    // The end-of-part marker closes this class's section of the stream, after the settings written
    // last by saveAsJLX.
    LxSaveUtils.readEndOfPart(stream);
  }

  public void saveAsJLX(OutputStream stream)
    throws IOException
  {
    super.saveAsJLX(stream);
    LxSaveUtils.writeInt(stream, _alignAxisMethod);
    LxSaveUtils.writeInt(stream, _normalAxisMethod);
    LxSaveUtils.writeInt(stream, _orientation);
    LxSaveUtils.writeInt(stream, _order);
    LxSaveUtils.writeDouble(stream, _fixedSpacing);
    LxSaveUtils.writeEndOfPart(stream);
  }

  // -------------------------------------------------------------------------
  // Other Public Methods
  // -------------------------------------------------------------------------

  public static void createInteractively(LxAbstractView view)
  {
    // Passes this class and the view to LxAbstractRectangle.createInteractively.
    LxAbstractRectangle.createInteractively(LxAlignLayout.class, view);
  }

  // -------------------------------------------------------------------------
  // Settings Dialog
  // -------------------------------------------------------------------------

  protected LxLayoutManager.SettingsDialog createSettingsDialog()
  {
    // Starts from the superclass dialog and adds sections for order, orientation, alignment axis,
    // spacing and normal axis to its main panel.
    final LxLayoutManager.SettingsDialog dialog = 
      super.createSettingsDialog();

    dialog.setTitle(Resources.get(DIALOG_TITLE, "Align layout settings"));

    JPanel main = new JPanel();
    main.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();

    JLabel jlSpacing = new JLabel(
      Resources.get(DIALOG_SPACING_LABEL, "Fixed spacing"));

    // The field starts with the current fixed spacing. Its value is read back only on apply, and
    // only for the fixed-gap methods.
    final LxLayoutManager.SettingsDialog.JDoubleField jtfSpacing = 
      dialog.new JDoubleField(_fixedSpacing);

    main.setLayout(gbl);
    main.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
    gbc.weighty = 1;
    gbc.weightx = 1;
    gbc.insets = LxLayoutManager.SettingsDialog.stdInsets;

    // One grid row: the label anchored right, and the field ending the row through REMAINDER.
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.EAST;
    gbl.setConstraints(jlSpacing, gbc);
    main.add(jlSpacing);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.CENTER;
    gbl.setConstraints(jtfSpacing, gbc);
    main.add(jtfSpacing);

    // Order
    //-----------------------------------

    JPanel orderPanel = new JPanel(new BorderLayout());
    JPanel orderButtonPanel = new JPanel();
    orderButtonPanel.setLayout(
      new BoxLayout(orderButtonPanel, BoxLayout.Y_AXIS));

    orderPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    JLabel orderLabel =
      new JLabel(Resources.get(DIALOG_ORDER_LABEL, "Layout order"));

    orderPanel.add(BorderLayout.NORTH, orderLabel);
    orderPanel.add(BorderLayout.CENTER, orderButtonPanel);
    orderPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup orderButtonGroup = new ButtonGroup();

    // A button starts selected only if it matches the current field. If the field holds a value
    // outside the constants, no button in the group starts selected, and apply then takes its else
    // branch.
    final JRadioButton jrbListOrder =
      new JRadioButton(
         Resources.get(DIALOG_LIST_ORDER_LABEL, "List Order"),
         _order == LIST_ORDER
        );
    final JRadioButton jrbPositionOrder =
      new JRadioButton(
        Resources.get(DIALOG_POSITION_ORDER_LABEL, "Closest position"), 
        _order == POSITION_ORDER); 

    orderButtonGroup.add(jrbListOrder);
    orderButtonGroup.add(jrbPositionOrder);

    orderButtonPanel.add(jrbListOrder);
    orderButtonPanel.add(jrbPositionOrder);

    // Orientation
    //-----------------------------------

    JPanel orientationPanel = new JPanel(new BorderLayout());
    JPanel orientationButtonPanel = new JPanel();
    orientationButtonPanel.setLayout(
      new BoxLayout(orientationButtonPanel, BoxLayout.Y_AXIS));

    orientationPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    JLabel orientationLabel =
      new JLabel(
        Resources.get(DIALOG_ORIENTATION_LABEL, "Orientation"));

    orientationPanel.add(BorderLayout.NORTH, orientationLabel);
    orientationPanel.add(BorderLayout.CENTER, orientationButtonPanel);
    orientationPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup orientationButtonGroup = new ButtonGroup();

    final JRadioButton jrbHorizontal =
      new JRadioButton(Resources.get(DIALOG_HORIZONTAL_LABEL, "Horizontal"), 
        _orientation == HORIZONTAL);
    final JRadioButton jrbVertical =
      new JRadioButton(Resources.get(DIALOG_VERTICAL_LABEL, "Vertical"), 
        _orientation == VERTICAL);

    orientationButtonGroup.add(jrbHorizontal);
    orientationButtonGroup.add(jrbVertical);

    orientationButtonPanel.add(jrbHorizontal);
    orientationButtonPanel.add(jrbVertical);

    // Alignement Axis
    //----------------------------------

    JPanel alignAxisPanel = new JPanel(new BorderLayout());
    JPanel alignAxisButtonPanel = new JPanel();
    alignAxisButtonPanel.setLayout(
      new BoxLayout(alignAxisButtonPanel, BoxLayout.Y_AXIS));

    alignAxisPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    JLabel alignAxisLabel =
      new JLabel(
        Resources.get(DIALOG_ALIGN_AXIS_LABEL,
          "Alignment axis action"));

    alignAxisPanel.add(BorderLayout.NORTH, alignAxisLabel);
    alignAxisPanel.add(BorderLayout.CENTER, alignAxisButtonPanel);
    alignAxisPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));

    ButtonGroup alignAxisButtonGroup = new ButtonGroup();

    // The six alignment-axis choices share one group, so at most one can be selected.
    final JRadioButton jrbEvenAlign =
      new JRadioButton(Resources.get(DIALOG_EVEN_LABEL, "Space evenly"), 
        _alignAxisMethod == EVEN_METHOD);
    final JRadioButton jrbEvenSizeAlign =
      new JRadioButton(Resources.get(DIALOG_SIZE_LABEL, "Use objects' sizes"), 
        _alignAxisMethod == EVEN_USE_SIZE_METHOD);

    final JRadioButton jrbCenterXAlign =
      new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"), 
        _alignAxisMethod == CENTER_METHOD);
    final JRadioButton jrbLeftTopXAlign =
      new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"), 
        _alignAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton jrbRightBottomXAlign =
      new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL, 
        "Bottom/Right"), 
        _alignAxisMethod == RIGHT_BOTTOM_METHOD);
    final JRadioButton jrbNoneXAlign =
      new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"), 
        _alignAxisMethod == NONE_METHOD);

    alignAxisButtonGroup.add(jrbEvenAlign);
    alignAxisButtonGroup.add(jrbEvenSizeAlign);
    alignAxisButtonGroup.add(jrbCenterXAlign);
    alignAxisButtonGroup.add(jrbLeftTopXAlign);
    alignAxisButtonGroup.add(jrbRightBottomXAlign);
    alignAxisButtonGroup.add(jrbNoneXAlign);

    alignAxisButtonPanel.add(jrbEvenAlign);
    alignAxisButtonPanel.add(jrbEvenSizeAlign);
    alignAxisButtonPanel.add(jrbCenterXAlign);
    alignAxisButtonPanel.add(jrbLeftTopXAlign);
    alignAxisButtonPanel.add(jrbRightBottomXAlign);
    alignAxisButtonPanel.add(jrbNoneXAlign);

    //! adds a listener to enable and disable the text field
    ChangeListener ils = new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          boolean b =
            jrbCenterXAlign.isSelected() ||
            jrbLeftTopXAlign.isSelected() ||
            jrbRightBottomXAlign.isSelected();
          jtfSpacing.setEnabled(b);
        }
      };

    jrbEvenAlign.addChangeListener(ils);
    jrbEvenSizeAlign.addChangeListener(ils);
    jrbCenterXAlign.addChangeListener(ils);
    jrbLeftTopXAlign.addChangeListener(ils);
    jrbRightBottomXAlign.addChangeListener(ils);
    jrbNoneXAlign.addChangeListener(ils);

    // Sets the initial enabled state for the buttons' starting selection, before any change event
    // has fired.
    boolean b =
      jrbCenterXAlign.isSelected() ||
      jrbLeftTopXAlign.isSelected() ||
      jrbRightBottomXAlign.isSelected();

    jtfSpacing.setEnabled(b);

    // Normal Axis
    //----------------------------------

    JPanel normalAxisPanel = new JPanel(new BorderLayout());
    JPanel normalAxisButtonPanel = new JPanel();
    normalAxisButtonPanel.setLayout(
      new BoxLayout(normalAxisButtonPanel, BoxLayout.Y_AXIS));

    normalAxisPanel.setBorder(LxLayoutManager.SettingsDialog.stdBorder);
    JLabel normalAxisLabel =
      new JLabel(
        Resources.get(DIALOG_NORMAL_AXIS_LABEL, 
          "Normal axis action"));

    normalAxisPanel.add(BorderLayout.NORTH, normalAxisLabel);
    normalAxisPanel.add(BorderLayout.CENTER, normalAxisButtonPanel);
    normalAxisPanel.add(BorderLayout.WEST, Box.createHorizontalStrut(20));


    ButtonGroup normalAxisButtonGroup = new ButtonGroup();

    // The normal axis has no even methods; its four buttons reuse the same resource keys as the
    // alignment-axis buttons.
    final JRadioButton jrbCenterYAlign =
      new JRadioButton(Resources.get(DIALOG_CENTER_LABEL, "Center"), 
        _normalAxisMethod == CENTER_METHOD);
    final JRadioButton jrbLeftTopYAlign =
      new JRadioButton(Resources.get(DIALOG_TOP_LEFT_LABEL, "Top/Left"), 
        _normalAxisMethod == LEFT_TOP_METHOD);
    final JRadioButton jrbRightBottomYAlign =
      new JRadioButton(Resources.get(DIALOG_BOTTOM_RIGHT_LABEL, 
        "Bottom/Right"), 
        _normalAxisMethod == RIGHT_BOTTOM_METHOD);
    final JRadioButton jrbNoneYAlign =
      new JRadioButton(Resources.get(DIALOG_NONE_LABEL, "None"), 
        _normalAxisMethod == NONE_METHOD);

    normalAxisButtonGroup.add(jrbCenterYAlign);
    normalAxisButtonGroup.add(jrbLeftTopYAlign);
    normalAxisButtonGroup.add(jrbRightBottomYAlign);
    normalAxisButtonGroup.add(jrbNoneYAlign);

    normalAxisButtonPanel.add(jrbCenterYAlign);
    normalAxisButtonPanel.add(jrbLeftTopYAlign);
    normalAxisButtonPanel.add(jrbRightBottomYAlign);
    normalAxisButtonPanel.add(jrbNoneYAlign);

    // Sections stack in this order, with the spacing row placed after the alignment section it
    // belongs to; glue and 6-pixel vertical struts separate them.
    JPanel mainPanel = dialog.getMainPanel();

    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(orderPanel);
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(orientationPanel);
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(alignAxisPanel);
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(main);
    mainPanel.add(Box.createVerticalGlue());
    mainPanel.add(Box.createVerticalStrut(6));
    mainPanel.add(normalAxisPanel);
    mainPanel.add(Box.createVerticalGlue());
  
    // Apply copies every radio choice back into the fields; until it runs, the layout's settings
    // stay as they were.
    dialog.addApplyListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          if(jrbListOrder.isSelected()) _order = LIST_ORDER;
          else _order = POSITION_ORDER;

          if(jrbHorizontal.isSelected()) _orientation = HORIZONTAL;
          else _orientation = VERTICAL;

          // When no button in the group is selected, the chain ends at NONE_METHOD.
          if(jrbEvenAlign.isSelected())
          {
            _alignAxisMethod = EVEN_METHOD;
          }
          else if(jrbEvenSizeAlign.isSelected())
          {
            _alignAxisMethod = EVEN_USE_SIZE_METHOD;
          }
          else if(jrbCenterXAlign.isSelected())
          {
            _alignAxisMethod = CENTER_METHOD;
          }
          else if(jrbLeftTopXAlign.isSelected())
          {
            _alignAxisMethod = LEFT_TOP_METHOD;
          }
          else if(jrbRightBottomXAlign.isSelected())
          {
            _alignAxisMethod = RIGHT_BOTTOM_METHOD;
          }
          else _alignAxisMethod = NONE_METHOD;

          if(jrbCenterYAlign.isSelected())
          {
            _normalAxisMethod = CENTER_METHOD;
          }
          else if(jrbLeftTopYAlign.isSelected())
          {
            _normalAxisMethod = LEFT_TOP_METHOD;
          }
          else if(jrbRightBottomYAlign.isSelected())
          {
            _normalAxisMethod = RIGHT_BOTTOM_METHOD;
          }
          else _normalAxisMethod = NONE_METHOD;

          // Spacing is read only for the fixed-gap methods, the same cases in which the field is
          // enabled. A NaN from the field leaves _fixedSpacing at its old value, while the
          // settings already assigned above still stand.
          if(_alignAxisMethod == CENTER_METHOD ||
             _alignAxisMethod == LEFT_TOP_METHOD ||
             _alignAxisMethod == RIGHT_BOTTOM_METHOD)
          {
            double v = jtfSpacing.getValue();
            if(Double.isNaN(v)) return;
            _fixedSpacing = v;
          }
        }
      });

    dialog.pack();
    return dialog;
  }

  // -------------------------------------------------------------------------
  // Overrided Methods
  // -------------------------------------------------------------------------

  protected int performLayout()
  {
    directLinks();

    final LxComponent[] subs = getComponents();
    final int componentCount = subs.length;

    // With no components there is nothing to place, and the division by componentCount below is
    // never reached.
    if(componentCount == 0) return 0;

    // Sorts in ascending order by center X (horizontal) or center Y (vertical). Arrays.sort on
    // objects is stable, so items with equal centers keep their list order.
    if(_order == POSITION_ORDER)
    {
      Comparator comp;
      if(_orientation == HORIZONTAL)
      {
        comp = new Comparator()
          {
            public int compare(Object o1, Object o2)
            {
              double x1 = ((LxComponent)o1).getCenterX();
              double x2 = ((LxComponent)o2).getCenterX();

              if(x1 == x2) return 0;
              else if(x1 > x2) return 1;
              else return -1;
            }
          };
      }
      else
      {
        comp = new Comparator()
          {
            public int compare(Object o1, Object o2)
            {
              double y1 = ((LxComponent)o1).getCenterY();
              double y2 = ((LxComponent)o2).getCenterY();

              if(y1 == y2) return 0;
              else if(y1 > y2) return 1;
              else return -1;
            }
          };
      }

      Arrays.sort(subs, comp);
    }

    // lengths stay zero for NONE_METHOD and EVEN_METHOD, so EVEN_METHOD steps item centers rather
    // than item extents. Only the other methods measure widths or heights.
    final double[] lengths = new double[componentCount];
    double totalLength = 0;

    // Align axis
    //-----------
    if(_alignAxisMethod != NONE_METHOD &&
       _alignAxisMethod != EVEN_METHOD)
    {
      if(_orientation == HORIZONTAL)
      {
        for(int i = 0; i < componentCount; i++)
        {
          lengths[i] = subs[i].getWidth();
          totalLength += lengths[i];
        }
      }
      else
      {
        for(int i = 0; i < componentCount; i++)
        {
          lengths[i] = subs[i].getHeight();
          totalLength += lengths[i];
        }
      }
    }

    // Global dimensions
    //------------------
    double startPoint, actualLength;
    // The layout's own rectangle gives the start coordinate and the available length along the
    // alignment axis.
    if(_orientation == HORIZONTAL)
    {
      startPoint = getX();
      actualLength = getWidth();
    }
    else
    {
      startPoint = getY();
      actualLength = getHeight();
    }

    // Spacing
    //--------
    final double spacing;
    // The even methods split whatever the sizes leave into componentCount gaps, one after each
    // item. Example for EVEN_USE_SIZE_METHOD: width 300 and widths 40, 60 and 50 give a total of
    // 150 and spacing 50. For EVEN_METHOD the lengths are zero, so width 300 and three items give
    // spacing 100 and centers at x, x+100 and x+200.
    if(_alignAxisMethod == EVEN_METHOD ||
       _alignAxisMethod == EVEN_USE_SIZE_METHOD)
    {
      spacing = (actualLength - totalLength) / componentCount;
    }
    else
    {
      // The fixed methods add the n-1 inner gaps to totalLength so the whole block can be
      // positioned. NONE_METHOD also arrives here but never uses the result.
      spacing = _fixedSpacing;
      totalLength += (componentCount - 1) * _fixedSpacing;
    }
    

    // Align axis adjustments
    //-----------------------
    if(_alignAxisMethod == RIGHT_BOTTOM_METHOD)
    {
      startPoint += actualLength - totalLength;
    }
    else if(_alignAxisMethod == CENTER_METHOD)
    {
      startPoint += 0.5 * (actualLength - totalLength);
    }

    // Align axis adjustments
    //-----------------------
    if(_alignAxisMethod == LEFT_TOP_METHOD)
    {
      startPoint += 0.5 * spacing;
    }
    else if(_alignAxisMethod == RIGHT_BOTTOM_METHOD)
    {
      startPoint -= 0.5 * spacing;
    }

    // All values are computed on the calling thread and captured; the runnable only writes
    // positions.
    final double finalStart = startPoint;
    Runnable runnable =
      new Runnable()
      {
        public void run()
        {
          // preLayoutProcess and postLayoutProcess bracket the writes, on whichever thread runs
          // the runnable.
          preLayoutProcess();

          // Each item's center is its start plus half its length; the cursor then advances by that
          // length and one gap. Continuing the EVEN_USE_SIZE_METHOD example gives centers at 20,
          // 120 and 225.
          double currentPosition = finalStart;
          double currentSpacing = spacing;

          // Align axis
          //-----------
          if(_alignAxisMethod != NONE_METHOD)
          {
            if(_orientation == HORIZONTAL)
            {
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setCenterX(currentPosition + 0.5 * lengths[i]);
                currentPosition += lengths[i] + currentSpacing;
              }
            }
            else
            {
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setCenterY(currentPosition + 0.5 * lengths[i]);
                currentPosition += lengths[i] + currentSpacing;
              }
            }
          }

          // Normal axis
          //------------
          if(_normalAxisMethod == CENTER_METHOD)
          {
            if(_orientation == HORIZONTAL)
            {
              double y = getCenterY();
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setCenterY(y);
              }
            }
            else
            {
              double x = getCenterX();
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setCenterX(x);
              }
            }
          }
          else if(_normalAxisMethod == LEFT_TOP_METHOD)
          {
            if(_orientation == HORIZONTAL)
            {
              double y = getY();
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setY(y);
              }
            }
            else
            {
              double x = getX();
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setX(x);
              }
            }
          }
          else if(_normalAxisMethod == RIGHT_BOTTOM_METHOD)
          {
            if(_orientation == HORIZONTAL)
            {
              double y = getY() + getHeight();
              for(int i = 0; i < componentCount; i++)
              {
                // Example: a layout at y 10 with height 100 and an item of height 30 gives y 80,
                // so the item ends at 110.
                subs[i].setY(y - subs[i].getHeight());
              }
            }
            else
            {
              double x = getX() + getWidth();
              for(int i = 0; i < componentCount; i++)
              {
                subs[i].setX(x - subs[i].getWidth());
              }
            }
          }

          postLayoutProcess();
        }
      };

    // Called from a LayoutThread, the writes are queued onto the Swing event thread with
    // invokeLater and happen after this method returns; otherwise they happen now. Either way the
    // method returns 0.
    if(Thread.currentThread() instanceof LayoutThread)
    {
      SwingUtilities.invokeLater(runnable);
    }
    else
    {
      runnable.run();
    }

    return 0;
  }

  // Add component And add component at specified index:
  // To check links
  //---------------------------------------------------------------------------

  public void add(LxComponent comp)
  {
    // Links are refused with IllegalArgumentException before they reach the superclass; the
    // indexed overload below applies the same check.
    if(comp instanceof LxAbstractLink)
    {
      throw new IllegalArgumentException(
        "Links cannot be added to an align layout.");
    }

    super.add(comp);
  }

  public void add(LxComponent comp, int index)
  {
    if(comp instanceof LxAbstractLink)
    {
      throw new IllegalArgumentException(
        "Links cannot be added to an align layout.");
    }

    super.add(comp, index);
  }

  // -------------------------------------------------------------------------
  // Getters
  // -------------------------------------------------------------------------

  public int getAlignAxisMethod()
  {
    return _alignAxisMethod;
  }

  public double getFixedSpacing()
  {
    return _fixedSpacing;
  }

  public int getNormalAxisMethod()
  {
    return _normalAxisMethod;
  }

  public int getOrder()
  {
    return _order;
  }

  public int getOrientation()
  {
    return _orientation;
  }

  // -------------------------------------------------------------------------
  // Setters
  // -------------------------------------------------------------------------

  public void setFixedSpacing(double s)
  {
    // Setters store values unchecked. A spacing of zero or below is used as given, and a method,
    // order or orientation outside the constants falls through performLayout's else branches.
    _fixedSpacing = s;
  }

  public void setAlignAxisMethod(int m)
  {
    _alignAxisMethod = m;
  }

  public void setNormalAxisMethod(int m)
  {
    _normalAxisMethod = m;
  }

  public void setOrder(int o)
  {
    _order = o;
  }

  public void setOrientation(int o)
  {
    _orientation = o;
  }
}
