/*
 * Edits, in a Swing panel, the list of LxTickMarks sets held by a component that implements
 * LxTickMarksHost. update(component) copies the host's sets into two parallel vectors, lists them
 * as "1", "2" and so on, and selects the first; selecting an entry loads all its values into the
 * fields through updateFromTicksMarks. Edits go back through updateFromDialog, which takes an
 * APPLY_ code to write one attribute, or APPLY_ALL to write them all, into the selected set. It
 * then repaints the area the component covered before the change and forces a repaint of the
 * component. Text fields commit one value on Enter and all values on focus loss, while buttons,
 * checkboxes and radio buttons commit one value each; setView must be called first because both
 * paths use the view.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxFontChooser;
import com.gardaria.jloox.LxTickMarks;
import com.gardaria.jloox.LxTickMarksHost;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * Class to edit the TickMarks add-on
 */
public class LxTickMarksPanel extends JPanel implements Constants {
  /**
   * Fallback font handed to the font chooser when the selected set has no major-tick label font;
   * reset() uses its own Arial 12 instead.
   */
  static final Font DEFAULT_FONT = new Font("Default", Font.PLAIN, 12);

  // Dialog resources keys
  private final static String DIALOG = "tickmarks-dialog";
  /**
   * Each key is passed to Resources.get in jbInit together with an English text, for the section
   * titles, the Add and Remove buttons and the field labels.
   */
  private final static String DIALOG_PANEL_TICKSMARKS = "tickmarks-dialogTicksMarksLabel";
  private final static String DIALOG_PANEL_POSITION = "tickmarks-dialogPositionLabel";
  private final static String DIALOG_PANEL_BORDER = "tickmarks-dialogBorderLabel";
  private final static String DIALOG_PANEL_TICKS = "tickmarks-dialogTicksLabel";
  private final static String DIALOG_PANEL_MAJORTICKS = "tickmarks-dialogMajorTicksLabel";
  private final static String DIALOG_BUTTON_ADD = "tickmarks-dialogButtonAddLabel";
  private final static String DIALOG_BUTTON_REMOVE = "tickmarks-dialogButtonRemoveLabel";
  private final static String DIALOG_START = "tickmarks-dialogStartLabel";
  private final static String DIALOG_END = "tickmarks-dialogEndLabel";
  private final static String DIALOG_OFFSET = "tickmarks-dialogOffsetLabel";
  private final static String DIALOG_MINIMUM = "tickmarks-dialogMinimumLabel";
  private final static String DIALOG_MAXIMUM = "tickmarks-dialogMaximumLabel";
  private final static String DIALOG_VISIBLE = "tickmarks-dialogVisibleLabel";
  private final static String DIALOG_BORDER_THICKNESS = "tickmarks-dialogBorderThicknessLabel";
  private final static String DIALOG_BORDER_COLOR = "tickmarks-dialogBorderColorLabel";
  private final static String DIALOG_BACKGROUND_HEIGHT = "tickmarks-dialogBackgroundHeightLabel";
  private final static String DIALOG_BACKGROUND_COLOR = "tickmarks-dialogBackgroundColorLabel";
  private final static String DIALOG_TICK_SPACING = "tickmarks-dialogTickSpacingLabel";
  private final static String DIALOG_TICK_LENGTH = "tickmarks-dialogTickLengthLabel";
  private final static String DIALOG_TICK_COLOR = "tickmarks-dialogTickColorLabel";
  private final static String DIALOG_TICK_ABOVE = "tickmarks-dialogTickAboveLabel";
  private final static String DIALOG_TICK_BELOW = "tickmarks-dialogTickBelowLabel";
  private final static String DIALOG_MAJORTICK_SPACING = "tickmarks-dialogMajorTickSpacingLabel";
  private final static String DIALOG_MAJORTICK_LENGTH = "tickmarks-dialogMajorTickLengthLabel";
  private final static String DIALOG_MAJORTICK_COLOR = "tickmarks-dialogMajorTickColorLabel";
  private final static String DIALOG_MAJORTICK_FONT = "tickmarks-dialogMajorTickFontLabel";
  private final static String DIALOG_MAJORTICK_FONTCOLOR = "tickmarks-dialogMajorTickFontColorLabel";
  private final static String DIALOG_MAJORTICK_VISIBLE = "tickmarks-dialogMajorTickVisibleLabel";
  // Apply value to tick marks
  final static short APPLY_ALL = -1;
  /**
   * The codes are grouped by tens: 1x for position and values, 2x for border and background, 3x
   * for minor ticks and 4x for major ticks. Each branch of updateFromDialog tests for its own code
   * or APPLY_ALL, so -1 writes every attribute in one call.
   */
  final static short APPLY_START = 10;
  final static short APPLY_END = 11;
  final static short APPLY_MINIMUM = 12;
  final static short APPLY_MAXIMUM = 13;
  final static short APPLY_OFFSET = 14;
  final static short APPLY_VISIBLE = 15;
  final static short APPLY_BORDER_THICKNESS = 20;
  final static short APPLY_BACKGROUND_HEIGHT = 21;
  final static short APPLY_BORDER_COLOR = 22;
  final static short APPLY_BACKGROUND_COLOR = 23;
  final static short APPLY_TICK_SPACING = 30;
  final static short APPLY_TICK_LENGTH = 31;
  final static short APPLY_TICK_COLOR = 33;
  final static short APPLY_TICK_ABOVE = 34;
  final static short APPLY_TICK_BELOW = 35;
  final static short APPLY_MAJORTICK_SPACING = 40;
  final static short APPLY_MAJORTICK_LENGTH = 41;
  final static short APPLY_MAJORTICK_VISIBLE = 42;
  final static short APPLY_MAJORTICK_COLOR = 43;
  final static short APPLY_MAJORTICK_LABEL_COLOR = 44;
  final static short APPLY_MAJORTICK_LABEL_FONT = 45;
  //
  //----------------------------------------------------------------------
  //                              Attributes
  //----------------------------------------------------------------------
  //
  /* View */
  LxAbstractView _view = null;
  /* Current component */
  private LxComponent _currentComponent = null;
  /**
   * The set whose values the fields show and to which updateFromDialog writes. It is null until a
   * list entry is selected, and every update() call sets it back to null, so edits are ignored
   * until an entry is selected again.
   */
  private LxTickMarks _currentTickMarks = null;
  /* Tickmarks vector */
  private Vector _tickMarks = new Vector();
  /**
   * Display names that run parallel to _tickMarks: list entry i shows the string i+1 and stands
   * for element i of _tickMarks. update() is the only place that fills either vector, and it
   * clears and refills both together.
   */
  private Vector _tickMarksName = new Vector();
  /**
   * Label font waiting to be written by APPLY_MAJORTICK_LABEL_FONT or APPLY_ALL. No widget shows
   * it, so it is held here, and reset(), updateFromTicksMarks and the font button all set it.
   */
  private Font _currentFont = null;
  /**
   * Number of sets found by the last update(); the Add handler uses this value minus one as the
   * index of the last list entry.
   */
  private int _tickCount = 0;
  // Keep previous component size to update the view
  private Rectangle2D oldbounds = null;
  
  
  
  //----------------------------------------------------------------------
  //                          Graphics components
  //----------------------------------------------------------------------
  //
  private BorderLayout borderLayout1 = new BorderLayout();
  private GridBagLayout gridBagLayout1 = new GridBagLayout();
  private Border border1;
  private TitledBorder titledBorder1;
  /**
   * Top section of the form, holding the list of sets and the Add and Remove buttons; it sits in
   * row 0 of _mainPanel.
   */
  private JPanel _panelList = new JPanel();
  private GridBagLayout gridBagLayout3 = new GridBagLayout();
  private JPanel _mainPanel = new JPanel();
  private JPanel jPanel2 = new JPanel();
  private Border border2;
  private TitledBorder titledBorder2;
  private GridBagLayout gridBagLayout4 = new GridBagLayout();
  private JPanel jPanel3 = new JPanel();
  private Border border3;
  private TitledBorder titledBorder3;
  private JPanel jPanel4 = new JPanel();
  private Border border4;
  private TitledBorder titledBorder4;
  private JPanel jPanel5 = new JPanel();
  private Border border5;
  private TitledBorder titledBorder5;
  private GridBagLayout gridBagLayout5 = new GridBagLayout();
  private GridBagLayout gridBagLayout6 = new GridBagLayout();
  private JPanel jPanel6 = new JPanel();
  private GridBagLayout gridBagLayout7 = new GridBagLayout();
  private JPanel jPanel1 = new JPanel();
  private GridBagLayout gridBagLayout2 = new GridBagLayout();
  private JButton _btnAdd = new JButton();
  /**
   * Shows _tickMarksName; a mouse click on it chooses which set the fields edit.
   */
  private JList _list = new JList();
  private GridBagLayout gridBagLayout8 = new GridBagLayout();
  private JPanel jPanel7 = new JPanel();
  private JScrollPane jScrollPane1 = new JScrollPane();
  private JButton _btnRemove = new JButton();
  private GridBagLayout gridBagLayout9 = new GridBagLayout();
  private JPanel jPanel8 = new JPanel();
  private GridBagLayout gridBagLayout10 = new GridBagLayout();
  private JTextField _tfMaximum = new JTextField();
  private JTextField _tfMinimum = new JTextField();
  private JTextField _tfOffset = new JTextField();
  private JTextField _tfEnd = new JTextField();
  private JTextField _tfStart = new JTextField();
  private JCheckBox _cbVisible = new JCheckBox();
  private JLabel _labelMaximum = new JLabel();
  private JLabel _labelMinimum = new JLabel();
  private JLabel _labelOffset = new JLabel();
  private JLabel _labelEnd = new JLabel();
  private JLabel _labelStart = new JLabel();
  private JTextField _tfTicksCount = new JTextField();
  private JLabel _labelTicksColor = new JLabel();
  private JLabel _labelTicksLength = new JLabel();
  private JLabel _labelTicksCount = new JLabel();
  private JButton _btnTicksColor = new JButton();
  private JTextField _tfTicksLength = new JTextField();
  private JPanel jPanel9 = new JPanel();
  private JRadioButton _rbTicksAbove = new JRadioButton();
  private JRadioButton _rbTicksBelow = new JRadioButton();
  private GridBagLayout gridBagLayout11 = new GridBagLayout();
  private JPanel jPanel10 = new JPanel();
  private GridBagLayout gridBagLayout12 = new GridBagLayout();
  private JLabel _labelMajorTicksFontColor = new JLabel();
  private JLabel _labelMajorTicksColor = new JLabel();
  private JLabel _labelMajorTicksLength = new JLabel();
  private JLabel _labelMajorTicksSpacing = new JLabel();
  private JCheckBox _cbMajorTicksVisible = new JCheckBox();
  private JButton _btnMajorTicksFontColor = new JButton();
  private JButton _btnMajorTicksFont = new JButton();
  private JButton _btnMajorTicksColor = new JButton();
  private JTextField _tfMajorTicksLength = new JTextField();
  private JTextField _tfMajorTicksSpacing = new JTextField();
  private JPanel jPanel11 = new JPanel();
  private GridBagLayout gridBagLayout13 = new GridBagLayout();
  private GridBagLayout gridBagLayout14 = new GridBagLayout();
  private JLabel jLabel1 = new JLabel();
  private JTextField _tfBorderThickness = new JTextField();
  private JLabel jLabel2 = new JLabel();
  private JButton _btnBordeColor = new JButton();
  private JLabel jLabel3 = new JLabel();
  private JTextField _tfBackgroundHeight = new JTextField();
  private JLabel jLabel4 = new JLabel();
  private JButton _btnBackgroundColor = new JButton();
  /**
   * Makes the Above and Below radio buttons mutually exclusive, so updateFromDialog only needs to
   * read _rbTicksAbove and can treat every other state as below.
   */
  private ButtonGroup buttonGroup1 = new ButtonGroup();

  /**
   * Constructor
   */
  public LxTickMarksPanel() {
    // An exception from building the UI is printed and swallowed, so construction still returns,
    // possibly with a partly built panel.
    try {
      jbInit();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Builds the whole form. It creates titled etched borders for the five sections, sets label
   * texts from Resources and attaches one listener per editable widget, then places every widget
   * with GridBag constraints.
   */
  void jbInit() throws Exception {
    border1 = new EtchedBorder(EtchedBorder.RAISED, Color.white, new Color(142, 142, 142));
    // Section titles are looked up by the DIALOG_PANEL_ keys, and the second argument gives the
    // English text.
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142)), Resources
        .get(DIALOG_PANEL_TICKSMARKS, "Tickmarks"));
    border2 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder2 = new TitledBorder(border2, Resources.get(DIALOG_PANEL_POSITION, "Position & Values"));
    border3 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder3 = new TitledBorder(border3, Resources.get(DIALOG_PANEL_BORDER, "Background & Border"));
    border4 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder4 = new TitledBorder(border4, Resources.get(DIALOG_PANEL_TICKS, "Minor Tickmarks"));
    border5 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder5 = new TitledBorder(border5, Resources.get(DIALOG_PANEL_MAJORTICKS, "Major Tickmarks"));
    _mainPanel.setLayout(gridBagLayout3);
    _panelList.setAlignmentX((float) 0.0);
    _panelList.setAlignmentY((float) 0.0);
    _panelList.setBorder(titledBorder1);
    _panelList.setLayout(gridBagLayout9);
    this.setLayout(borderLayout1);
    jPanel2.setAlignmentX((float) 0.0);
    jPanel2.setAlignmentY((float) 0.0);
    jPanel2.setBorder(titledBorder2);
    jPanel2.setLayout(gridBagLayout4);
    jPanel3.setAlignmentX((float) 0.0);
    jPanel3.setAlignmentY((float) 0.0);
    jPanel3.setBorder(titledBorder3);
    jPanel3.setLayout(gridBagLayout13);
    jPanel4.setAlignmentX((float) 0.0);
    jPanel4.setAlignmentY((float) 0.0);
    jPanel4.setBorder(titledBorder4);
    jPanel4.setLayout(gridBagLayout5);
    jPanel5.setAlignmentX((float) 0.0);
    jPanel5.setAlignmentY((float) 0.0);
    jPanel5.setBorder(titledBorder5);
    jPanel5.setLayout(gridBagLayout6);
    jPanel6.setLayout(gridBagLayout7);
    this.setBackground(SystemColor.control);
    jPanel1.setLayout(gridBagLayout2);
    _btnAdd.setText(Resources.get(DIALOG_BUTTON_ADD, "Add"));
    // Buttons, checkboxes and radio buttons call named handlers further down. The color and font
    // handlers open a chooser first, and the color handlers apply only when a color was picked.
    _btnAdd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnAdd_actionPerformed(e);
      }
    });
    jPanel7.setLayout(gridBagLayout8);
    // Minimum, preferred and maximum are all set to 100 by 100, so the list area keeps a fixed
    // size whatever the number of entries.
    jScrollPane1.setMaximumSize(new Dimension(100, 100));
    jScrollPane1.setMinimumSize(new Dimension(100, 100));
    jScrollPane1.setPreferredSize(new Dimension(100, 100));
    _btnRemove.setText(Resources.get(DIALOG_BUTTON_REMOVE, "Remove"));
    _btnRemove.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnRemove_actionPerformed(e);
      }
    });
    jPanel8.setLayout(gridBagLayout10);
    // One listener shared by every text field. When a field loses focus, all fields are committed
    // with APPLY_ALL, so a typed value is kept even if Enter was never pressed.
    FocusAdapter itemCommitter = new FocusAdapter() {

      public void focusGained(FocusEvent e) {
        // Needs _view to have been set through setView before any field can take focus.
        _view.getGraph().getAction("delete-selection").setEnabled(false);
      }

      public void focusLost(FocusEvent e) {
        // Commits first and re-enables the action afterwards. When no set is selected,
        // updateFromDialog returns at once and only the re-enable takes effect.
        updateFromDialog(APPLY_ALL);
        _view.getGraph().getAction("delete-selection").setEnabled(true);
      }
    };
    _tfMaximum.setText("");
    // Enter in a field applies only that field's attribute, through the APPLY_ code it passes; the
    // same field also commits everything on focus loss through itemCommitter.
    _tfMaximum.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_MAXIMUM);
      }
    });
    _tfMaximum.addFocusListener(itemCommitter);
    _tfMinimum.setText("");
    _tfMinimum.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_MINIMUM);
      }
    });
    _tfMinimum.addFocusListener(itemCommitter);
    _tfOffset.setText("");
    _tfOffset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_OFFSET);
      }
    });
    _tfOffset.addFocusListener(itemCommitter);
    _tfEnd.setText("");
    _tfEnd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_END);
      }
    });
    _tfEnd.addFocusListener(itemCommitter);
    _tfStart.setText("");
    _tfStart.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_START);
      }
    });
    _tfStart.addFocusListener(itemCommitter);
    _cbVisible.setText(Resources.get(DIALOG_VISIBLE, "Visible"));
    // The checkbox is not a focus committer; its own click applies APPLY_VISIBLE at once.
    _cbVisible.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbVisible_actionPerformed(e);
      }
    });
    _labelMaximum.setText(Resources.get(DIALOG_MAXIMUM, "Maximum"));
    _labelMinimum.setText(Resources.get(DIALOG_MINIMUM, "Minimum"));
    _labelOffset.setText(Resources.get(DIALOG_OFFSET, "Offset"));
    _labelEnd.setText(Resources.get(DIALOG_END, "End"));
    _labelStart.setText(Resources.get(DIALOG_START, "Start"));
    // The small preferred width is widened by the ipadx of 50 given when the field is placed in
    // the grid below.
    _tfTicksCount.setPreferredSize(new Dimension(4, 21));
    _tfTicksCount.setText("");
    // This field edits the minor tick spacing: its label reads Spacing, and Enter applies
    // APPLY_TICK_SPACING.
    _tfTicksCount.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_TICK_SPACING);
      }
    });
    _tfTicksCount.addFocusListener(itemCommitter);
    _labelTicksColor.setText(Resources.get(DIALOG_TICK_COLOR, "Color"));
    _labelTicksLength.setText(Resources.get(DIALOG_TICK_LENGTH, "Length"));
    _labelTicksCount.setText(Resources.get(DIALOG_TICK_SPACING, "Spacing"));
    // The single-space text keeps the button small. The button's background acts as the color
    // swatch, and updateFromDialog reads the color back from it.
    _btnTicksColor.setText(" ");
    _btnTicksColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnTicksColor_actionPerformed(e);
      }
    });
    _tfTicksLength.setPreferredSize(new Dimension(4, 21));
    _tfTicksLength.setText("");
    _tfTicksLength.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_TICK_LENGTH);
      }
    });
    _tfTicksLength.addFocusListener(itemCommitter);
    _rbTicksAbove.setText(Resources.get(DIALOG_TICK_ABOVE, "Above"));
    // Either radio button applies the position; updateFromDialog treats APPLY_TICK_ABOVE and
    // APPLY_TICK_BELOW alike and reads only whether Above is selected.
    _rbTicksAbove.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbTicksAbove_actionPerformed(e);
      }
    });
    _rbTicksBelow.setText(Resources.get(DIALOG_TICK_BELOW, "Below"));
    _rbTicksBelow.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbTicksBelow_actionPerformed(e);
      }
    });
    jPanel9.setLayout(gridBagLayout11);
    jPanel10.setLayout(gridBagLayout12);
    _labelMajorTicksFontColor.setText(Resources.get(DIALOG_MAJORTICK_FONTCOLOR, "Font color"));
    _labelMajorTicksColor.setText(Resources.get(DIALOG_MAJORTICK_COLOR, "Color"));
    _labelMajorTicksLength.setText(Resources.get(DIALOG_MAJORTICK_LENGTH, "Length"));
    _labelMajorTicksSpacing.setText(Resources.get(DIALOG_MAJORTICK_SPACING, "Spacing"));
    _cbMajorTicksVisible.setText(Resources.get(DIALOG_MAJORTICK_VISIBLE, "Visible"));
    _cbMajorTicksVisible.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbMajorTicksVisible_actionPerformed(e);
      }
    });
    _btnMajorTicksFontColor.setText(" ");
    _btnMajorTicksFontColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnMajorTicksFontColor_actionPerformed(e);
      }
    });
    _btnMajorTicksFont.setMnemonic('0');
    _btnMajorTicksFont.setText(Resources.get(DIALOG_MAJORTICK_FONT, "Font..."));
    _btnMajorTicksFont.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnMajorTicksFont_actionPerformed(e);
      }
    });
    _btnMajorTicksColor.setText(" ");
    _btnMajorTicksColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnMajorTicksColor_actionPerformed(e);
      }
    });
    _tfMajorTicksLength.setPreferredSize(new Dimension(4, 21));
    _tfMajorTicksLength.setText("");
    _tfMajorTicksLength.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_MAJORTICK_LENGTH);
      }
    });
    _tfMajorTicksLength.addFocusListener(itemCommitter);
    _tfMajorTicksSpacing.setPreferredSize(new Dimension(4, 21));
    _tfMajorTicksSpacing.setText("");
    _tfMajorTicksSpacing.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_MAJORTICK_SPACING);
      }
    });
    _tfMajorTicksSpacing.addFocusListener(itemCommitter);
    jPanel11.setLayout(gridBagLayout14);
    jLabel1.setText(Resources.get(DIALOG_BORDER_THICKNESS, "Border thickness"));
    _tfBorderThickness.setPreferredSize(new Dimension(4, 21));
    _tfBorderThickness.setText("");
    _tfBorderThickness.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_BORDER_THICKNESS);
      }
    });
    _tfBorderThickness.addFocusListener(itemCommitter);
    jLabel2.setText(Resources.get(DIALOG_BORDER_COLOR, "Border color"));
    _btnBordeColor.setText(" ");
    _btnBordeColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnBordeColor_actionPerformed(e);
      }
    });
    jLabel3.setText(Resources.get(DIALOG_BACKGROUND_HEIGHT, "Background height"));
    _tfBackgroundHeight.setPreferredSize(new Dimension(4, 21));
    _tfBackgroundHeight.setText("");
    _tfBackgroundHeight.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateFromDialog(APPLY_BACKGROUND_HEIGHT);
      }
    });
    _tfBackgroundHeight.addFocusListener(itemCommitter);
    jLabel4.setText(Resources.get(DIALOG_BACKGROUND_COLOR, "Background color"));
    _btnBackgroundColor.setText(" ");
    _btnBackgroundColor.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btnBackgroundColor_actionPerformed(e);
      }
    });
    // Selection is picked up on mouse click; apart from this listener, only selectItem calls
    // _list_clicked.
    _list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        _list_clicked(e);
      }
    });
    // _mainPanel stacks the sections in one column: row 0 the list, row 1 position and values, row
    // 2 background and border, row 3 minor ticks and row 4 major ticks.
    _mainPanel.add(jPanel5, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
        , GridBagConstraints.SOUTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // jPanel10 holds the major-tick widgets: spacing, length and color with their labels in row 0,
    // the font button and font color in row 1, and Visible in row 2 across two columns.
    jPanel5.add(jPanel10, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel10.add(_labelMajorTicksSpacing, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel10.add(_labelMajorTicksLength, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel10.add(_labelMajorTicksColor, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel10.add(_btnMajorTicksFont, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    jPanel10.add(_tfMajorTicksLength, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    jPanel10.add(_tfMajorTicksSpacing, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    jPanel10.add(_btnMajorTicksColor, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel10.add(_labelMajorTicksFontColor, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));
    jPanel10.add(_btnMajorTicksFontColor, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 5, 0), 0, 0));
    jPanel10.add(_cbMajorTicksVisible, new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _mainPanel.add(jPanel4, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel4.add(jPanel6, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // jPanel6 holds the single minor-tick row: spacing, length and color, each after its label.
    jPanel6.add(_labelTicksCount, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel6.add(_btnTicksColor, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel6.add(_labelTicksColor, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel6.add(_tfTicksLength, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    jPanel6.add(_labelTicksLength, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel6.add(_tfTicksCount, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    // The Above and Below radio buttons share jPanel9, which is placed in the position panel
    // jPanel8 rather than in the minor-ticks panel.
    jPanel9.add(_rbTicksAbove, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    jPanel9.add(_rbTicksBelow, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
    _mainPanel.add(jPanel3, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    _mainPanel.add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    jPanel2.add(jPanel8, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // jPanel8 holds start and end in row 0, minimum and maximum in row 1, the radio buttons and
    // offset in row 2, and Visible in row 3.
    jPanel8.add(_labelStart, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel8.add(_labelEnd, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel8.add(_tfStart, new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    jPanel8.add(_labelMinimum, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    jPanel8.add(_tfMinimum, new GridBagConstraints(1, 1, 2, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 50, 0));
    jPanel8.add(_cbVisible, new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel8.add(_labelMaximum, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    jPanel8.add(_tfEnd, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0));
    jPanel8.add(_labelOffset, new GridBagConstraints(4, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel8.add(_tfOffset, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 50, 0));
    jPanel8.add(_tfMaximum, new GridBagConstraints(4, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 50, 0));
    jPanel8.add(jPanel9, new GridBagConstraints(1, 2, 4, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    _mainPanel.add(_panelList, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    _panelList.add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    jPanel7.add(_btnAdd, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
    jPanel7.add(_btnRemove, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
    // The scroll pane wraps _list, which is set as its viewport just below, and sits to the left
    // of the Add and Remove column.
    jPanel1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 1, 1));
    jScrollPane1.setViewportView(_list);
    jPanel1.add(jPanel7, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    // Placing the form in NORTH keeps it at its preferred height at the top when the panel grows
    // taller.
    this.add(_mainPanel, BorderLayout.NORTH);
    jPanel3.add(jPanel11, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
        , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    // jPanel11 puts background height and background color in row 0, and border thickness and
    // border color in row 1.
    jPanel11.add(jLabel1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel11.add(_tfBorderThickness, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 50, 0));
    jPanel11.add(jLabel2, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel11.add(_btnBordeColor, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
    jPanel11.add(jLabel3, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    jPanel11.add(_tfBackgroundHeight, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 50, 0));
    jPanel11.add(jLabel4, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    jPanel11.add(_btnBackgroundColor, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0
        , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 0, 0, 5), 0, 0));
    buttonGroup1.add(_rbTicksAbove);
    buttonGroup1.add(_rbTicksBelow);
  }

  // View, used to disable the delete action while a field has the focus
  public void setView(LxAbstractView view) {
    // Must be called before any field gains focus and before any edit is applied, because the
    // focus handlers and updateFromDialog both call the view.
    _view = view;
  }

  /**
   * Fills every widget with default values without touching any set. The defaults are start 0, end
   * 1.0, range 0 to 100, minor spacing 1 and length 5 below the axis, major spacing and length 10,
   * black colors, label font Arial 12, border 0 and background height 20. Nothing is written to a
   * set until updateFromDialog runs.
   */
  public void reset() {
    _tfStart.setText("0");
    _tfEnd.setText("1.0");
    _tfOffset.setText("0");
    _tfMinimum.setText("0");
    _tfMaximum.setText("100");
    _cbVisible.setSelected(true);
    _tfTicksCount.setText("1");
    _tfTicksLength.setText("5");
    _btnTicksColor.setBackground(Color.black);
    _rbTicksAbove.setSelected(false);
    _rbTicksBelow.setSelected(true);
    _tfMajorTicksSpacing.setText("10");
    _tfMajorTicksLength.setText("10");
    _btnMajorTicksColor.setBackground(Color.black);
    _btnMajorTicksFontColor.setBackground(Color.black);
    _currentFont = new Font("Arial", Font.PLAIN, 12);
    _cbMajorTicksVisible.setSelected(true);
    _tfBorderThickness.setText("0");
    _btnBordeColor.setBackground(Color.black);
    _tfBackgroundHeight.setText("20");
    // With a null background the button falls back to its parent's color. getBackground then
    // reports that color, and APPLY_ALL writes it as the background color.
    _btnBackgroundColor.setBackground(null);
  }

  //
  //----------------------------------------------------------------------
  //                          Dialog update methods
  //----------------------------------------------------------------------
  //
  public void update(LxComponent component) {
    // Components that are not tick-mark hosts are ignored entirely, so the previous component,
    // list and selection stay in place.
    if (!(component instanceof LxTickMarksHost)) {
      return;
    }
    _currentComponent = component;
    // Cleared here so that edits are dropped until selectItem below finds an entry.
    _currentTickMarks = null;
    // Baseline bounds for the next repaint, taken before any change is made.
    oldbounds = _currentComponent.getStrokedBounds2D();
    //
    _tickMarks.clear();
    // Both vectors are emptied even when getTickMarks returns null. In that case the list data,
    // the fields and the selection are not refreshed and _currentTickMarks stays null, so edits do
    // nothing.
    _tickMarksName.clear();
    Enumeration ticks = ((LxTickMarksHost)component).getTickMarks();
    if (ticks != null) {
      LxTickMarks item;
      int count = 1;
      while (ticks.hasMoreElements()) {
        item = (LxTickMarks)ticks.nextElement();
        _tickMarks.add(item);
        // Names are 1-based counters: three sets give 1, 2 and 3, and count ends at 4.
        _tickMarksName.add(new String(count + ""));
        count++;
      }
      // In the example above _tickCount becomes 3; an empty enumeration leaves count at 1 and
      // _tickCount at 0.
      _tickCount = count - 1;
      _list.setListData(_tickMarksName);
      // Defaults are filled first so an empty host still shows values; when there are entries,
      // selectItem overwrites them with the first set's values.
      reset();
      // On an empty list setSelectedIndex(0) selects nothing, so _list_clicked finds index -1 and
      // _currentTickMarks stays null.
      selectItem(0);
    }
  }

  //----------------------------------------------------------------------
  //                             Dialog from TickMarks
  //----------------------------------------------------------------------
  //
  public void updateFromTicksMarks(LxTickMarks ticks) {
    // Copies every attribute of the given set into the widgets and into _currentFont. setText and
    // setSelected fire no action events, so loading values does not write them back through
    // updateFromDialog.
    _tfStart.setText("" + ticks.getStart());
    _tfEnd.setText("" + ticks.getEnd());
    _tfOffset.setText("" + ticks.getOffset());
    _tfMinimum.setText("" + ticks.getMinValue());
    _tfMaximum.setText("" + ticks.getMaxValue());
    _cbVisible.setSelected(ticks.isVisible());
    //
    _tfBorderThickness.setText("" + ticks.getBorderThickness());
    // Colors are held only as button backgrounds; updateFromDialog reads them back from there.
    _btnBordeColor.setBackground(ticks.getBorderColor());
    //
    _tfBackgroundHeight.setText("" + ticks.getHeight());
    _btnBackgroundColor.setBackground(ticks.getBackgroundColor());
    //
    _tfTicksCount.setText("" + ticks.getMinorTicksSpacing());
    _tfTicksLength.setText("" + ticks.getMinorTicksLength());
    _btnTicksColor.setBackground(ticks.getMinorTicksColor());
    //
    // Position 2 is above, anything else is shown as below
    if (ticks.getTicksPosition() == 2) {
      _rbTicksAbove.setSelected(true);
    } else {
      _rbTicksBelow.setSelected(true);
    }
    //
    _tfMajorTicksSpacing.setText("" + ticks.getMajorTicksSpacing());
    _tfMajorTicksLength.setText("" + ticks.getMajorTicksLength());
    _btnMajorTicksColor.setBackground(ticks.getMajorTicksColor());
    // The font has no widget, so it is kept in _currentFont until APPLY_ALL or
    // APPLY_MAJORTICK_LABEL_FONT writes it; a null font is stored as is.
    _currentFont = ticks.getMajorTicksLabelFont();
    _btnMajorTicksFontColor.setBackground(ticks.getMajorTicksLabelColor());
    _cbMajorTicksVisible.setSelected(ticks.isMajorTicksVisible());
  }

  //
  //----------------------------------------------------------------------
  //                             Dialog to TickMarks
  //----------------------------------------------------------------------
  //
  public void updateFromDialog(short type) {
    // Without a component and a selected set there is nothing to write to; this is the case right
    // after update() finds no entries.
    if (_currentComponent == null || _currentTickMarks == null) {
      return;
    }

    double newValue;
    // Bounds before the change, so the area the component used to cover is repainted even if the
    // edit makes it smaller.
    oldbounds = _currentComponent.getStrokedBounds2D();
    //
    if (type == APPLY_ALL || type == APPLY_START) {
      try {
        // Every numeric field follows the same pattern: parse as a double, fall back to 0 when the
        // text is empty or not a number, then write. For example, a Maximum of abc stores a
        // maximum of 0, and the field keeps showing abc until the set is reloaded.
        newValue = Double.parseDouble(_tfStart.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setStart(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_END) {
      try {
        newValue = Double.parseDouble(_tfEnd.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setEnd(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_OFFSET) {
      try {
        newValue = Double.parseDouble(_tfOffset.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      // Offset, border thickness, background height and both tick lengths are narrowed to float;
      // start, end, minimum, maximum and both spacings stay double.
      _currentTickMarks.setOffset((float)newValue);
    }
    if (type == APPLY_ALL || type == APPLY_MINIMUM) {
      try {
        newValue = Double.parseDouble(_tfMinimum.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setMinValue(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_MAXIMUM) {
      try {
        newValue = Double.parseDouble(_tfMaximum.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setMaxValue(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_VISIBLE) {
      // Checkbox, color and font branches copy widget state without parsing, so they have no
      // fallback to 0.
      _currentTickMarks.setVisible(_cbVisible.isSelected());
    }
    if (type == APPLY_ALL || type == APPLY_BORDER_THICKNESS) {
      try {
        newValue = Double.parseDouble(_tfBorderThickness.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setBorderThickness((float)newValue);
    }
    if (type == APPLY_ALL || type == APPLY_BACKGROUND_HEIGHT) {
      try {
        newValue = Double.parseDouble(_tfBackgroundHeight.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setHeight((float)newValue);
    }
    if (type == APPLY_ALL || type == APPLY_BORDER_COLOR) {
      // The color is whatever the button background currently holds, whether set by a chooser
      // handler, by reset() or by updateFromTicksMarks.
      _currentTickMarks.setBorderColor(_btnBordeColor.getBackground());
    }
    if (type == APPLY_ALL || type == APPLY_BACKGROUND_COLOR) {
      _currentTickMarks.setBackgroundColor(_btnBackgroundColor.getBackground());
    }
    if (type == APPLY_ALL || type == APPLY_TICK_SPACING) {
      try {
        newValue = Double.parseDouble(_tfTicksCount.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      // The minor spacing comes from _tfTicksCount, the field labelled Spacing.
      _currentTickMarks.setMinorTicksSpacing(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_TICK_LENGTH) {
      try {
        newValue = Double.parseDouble(_tfTicksLength.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setMinorTicksLength((float)newValue);
    }
    if (type == APPLY_ALL || type == APPLY_TICK_COLOR) {
      _currentTickMarks.setMinorTicksColor(_btnTicksColor.getBackground());
    }
    if (type == APPLY_ALL || type == APPLY_TICK_ABOVE || type == APPLY_TICK_BELOW) {
      // 2 places the ticks above, 0 below
      if (_rbTicksAbove.isSelected()) {
        _currentTickMarks.setTicksPosition(2);
      } else {
        _currentTickMarks.setTicksPosition(0);
      }
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_SPACING) {
      try {
        newValue = Double.parseDouble(_tfMajorTicksSpacing.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setMajorTicksSpacing(newValue);
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_LENGTH) {
      try {
        newValue = Double.parseDouble(_tfMajorTicksLength.getText());
      } catch (NumberFormatException nfe) {
        newValue = 0;
      }
      _currentTickMarks.setMajorTicksLength((float)newValue);
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_VISIBLE) {
      _currentTickMarks.setMajorTicksVisible(_cbMajorTicksVisible.isSelected());
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_COLOR) {
      _currentTickMarks.setMajorTicksColor(_btnMajorTicksColor.getBackground());
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_LABEL_COLOR) {
      _currentTickMarks.setMajorTicksLabelColor(_btnMajorTicksFontColor.getBackground());
    }
    if (type == APPLY_ALL || type == APPLY_MAJORTICK_LABEL_FONT) {
      // _currentFont is written with whatever value it holds, including null.
      _currentTickMarks.setMajorTicksLabelFont(_currentFont);
    }

    // The old region is repainted first, so an edit that makes the component smaller still clears
    // the area it no longer covers.
    _view.repaint(oldbounds.getBounds());
    // Force repaint of the component
    _view.forceRepaint(_currentComponent);
    // Recorded after the change so the next call starts from the current bounds.
    oldbounds = _currentComponent.getStrokedBounds2D();
  }

  //
  // Select an item
  //
  private void selectItem(int index) {
    // Selecting in code does not fire the mouse listener, so the click handler is called directly
    // to load the selected set.
    _list.setSelectedIndex(index);
    // The handler never reads its event, so null is accepted.
    _list_clicked(null);
  }

  //
  //----------------------------------------------------------------------
  //                          Event methods
  //----------------------------------------------------------------------
  //
// List
   void _list_clicked(MouseEvent e) {
    // Makes the selected set current and loads it into the fields. An index outside _tickMarks,
    // such as -1 when nothing is selected, leaves both the fields and _currentTickMarks as they
    // were.
    int index = _list.getSelectedIndex();
    if (index >= 0 && index < _tickMarks.size()) {
      LxTickMarks ticks = (LxTickMarks)_tickMarks.get(index);
      if (ticks != null) {
        _currentTickMarks = ticks;
        updateFromTicksMarks(_currentTickMarks);
      }
    }
  }

  // Visible
  void _cbVisible_actionPerformed(ActionEvent e) {
    // The checkbox already holds its new state when this runs, so updateFromDialog writes the
    // value just clicked.
    updateFromDialog(APPLY_VISIBLE);
  }

  // Major ticks visible
  void _cbMajorTicksVisible_actionPerformed(ActionEvent e) {
    // Same pattern for the major-tick checkbox: the new state is written at once.
    updateFromDialog(APPLY_MAJORTICK_VISIBLE);
  }

  // Border color
  void _btnBordeColor_actionPerformed(ActionEvent e) {
    // With no selected set there is no starting color for the chooser and nothing to write to, so
    // the click is ignored.
    if (_currentTickMarks == null) {
      return;
    }
    // The chooser opens on the set's current border color and blocks until it is closed.
    Color color = JColorChooser.showDialog(this, "Choose Border Color", _currentTickMarks.getBorderColor());
    // A null result means the dialog was cancelled; the button and the set are left unchanged.
    if (color == null) {
      return;
    }
    // The chosen color is kept in the button background, where updateFromDialog reads it.
    _btnBordeColor.setBackground(color);
    updateFromDialog(APPLY_BORDER_COLOR);
  }

  // Background color
  void _btnBackgroundColor_actionPerformed(ActionEvent e) {
    // Same flow as the border color: guard, open a chooser on the current background color, stop
    // on cancel, store in the button, apply one attribute.
    if (_currentTickMarks == null) {
      return;
    }
    Color color = JColorChooser.showDialog(this, "Choose Background Color", _currentTickMarks.getBackgroundColor());
    if (color == null) {
      return;
    }
    _btnBackgroundColor.setBackground(color);
    updateFromDialog(APPLY_BACKGROUND_COLOR);
  }

  // Ticks color
  void _btnTicksColor_actionPerformed(ActionEvent e) {
    // Same flow, using the minor tick color as the chooser's starting value.
    if (_currentTickMarks == null) {
      return;
    }
    Color color = JColorChooser.showDialog(this, "Choose Tick Color", _currentTickMarks.getMinorTicksColor());
    if (color == null) {
      return;
    }
    _btnTicksColor.setBackground(color);
    updateFromDialog(APPLY_TICK_COLOR);
  }

  // Major tick color
  void _btnMajorTicksColor_actionPerformed(ActionEvent e) {
    // Same flow, using the major tick color as the chooser's starting value.
    if (_currentTickMarks == null) {
      return;
    }
    Color color = JColorChooser.showDialog(this, "Choose Major Tick Color", _currentTickMarks.getMajorTicksColor());
    if (color == null) {
      return;
    }
    _btnMajorTicksColor.setBackground(color);
    updateFromDialog(APPLY_MAJORTICK_COLOR);
  }

  // Major tick font color
  void _btnMajorTicksFontColor_actionPerformed(ActionEvent e) {
    // Same flow, using the major tick label color as the chooser's starting value.
    if (_currentTickMarks == null) {
      return;
    }
    Color color = JColorChooser.showDialog(this, "Choose Major Tick Label Color", _currentTickMarks.getMajorTicksLabelColor());
    if (color == null) {
      return;
    }
    _btnMajorTicksFontColor.setBackground(color);
    updateFromDialog(APPLY_MAJORTICK_LABEL_COLOR);
  }

  // Ticks above
  void _rbTicksAbove_actionPerformed(ActionEvent e) {
    // The radio button is already selected when this fires, so updateFromDialog sees the new
    // position.
    updateFromDialog(APPLY_TICK_ABOVE);
  }

  // Ticks below
  void _rbTicksBelow_actionPerformed(ActionEvent e) {
    // Either code leads updateFromDialog to read the radio state, so this call matches the one for
    // Above.
    updateFromDialog(APPLY_TICK_BELOW);
  }

  // Font
  void _btnMajorTicksFont_actionPerformed(ActionEvent e) {
    // A selected set is needed both for the starting font and for the write.
    if (_currentTickMarks == null) {
      return;
    }
    // The chooser is given DEFAULT_FONT when the set has no label font yet.
    Font font = _currentTickMarks.getMajorTicksLabelFont();
    if (font == null) {
      font = DEFAULT_FONT;
    }
    // The chooser's result replaces _currentFont and is then applied as returned.
    _currentFont = LxFontChooser.showDialog(this, font, "sample");
    updateFromDialog(APPLY_MAJORTICK_LABEL_FONT);
  }

  // Add
  void _btnAdd_actionPerformed(ActionEvent e) {
    // Adds a new LxTickMarks to the host, reloads the list, selects the last entry and then writes
    // the panel defaults into the new set.
    LxTickMarks ticks = new LxTickMarks();
    ((LxTickMarksHost)_currentComponent).addTickMarks(ticks);
    ((LxElement)_currentComponent).fireVisualChanged();
    // update() rebuilds both vectors, recounts _tickCount and selects entry 0, loading that set's
    // values into the fields.
    update(_currentComponent);
    // With two sets before the add, _tickCount is now 3, so index 2, shown as 3, is selected and
    // loaded.
    selectItem(_tickCount - 1);
    // The new object is made current directly, whatever position the host gave it, so the write
    // below goes to it.
    _currentTickMarks = ticks;
    // The defaults replace whatever selectItem just loaded, so the new set gets the panel defaults
    // rather than values read from a list entry.
    reset();                // Reset values
    // APPLY_ALL writes every default into the new set and repaints.
    updateFromDialog(APPLY_ALL);
  }

  // Remove
  void _btnRemove_actionPerformed(ActionEvent e) {
    // Removes the selected set from the host and reloads; when there is no valid selection,
    // nothing happens.
    int index = _list.getSelectedIndex();
    if (index >= 0 && index < _tickMarks.size()) {
      LxTickMarks ticks = (LxTickMarks)_tickMarks.get(index);
      if (ticks != null) {
        ((LxTickMarksHost)_currentComponent).removeTickMarks(ticks);
        ((LxElement)_currentComponent).fireVisualChanged();
        // update() clears the current set and selects entry 0, so after a removal the first
        // remaining set is edited, or none if the host is now empty.
        update(_currentComponent);
      }
    }
  }
}
