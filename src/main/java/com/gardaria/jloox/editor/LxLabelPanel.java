/*
 * Edits the labels of one diagram component. A table backed by LabelTableModel lists the
 * component's labels by key, and selecting a row makes that label current; updateFromLabel then
 * copies its text, colours, font, alignments, location and segment settings into the widgets. Each
 * widget handler calls updateFromDialog with an APPLY_ code naming the one property to write back,
 * while leaving a text field writes all of them. Callers set the view with setView and choose a
 * component with update. apply copies the current component's labels onto other components.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxFontChooser;
import com.gardaria.jloox.LxLabel;
import com.gardaria.jloox.LxPathElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * A panel to set a component's labels properties.
 *
 */
public class LxLabelPanel
            extends JPanel
            implements Constants {

  /**
   * Starting font offered by the font chooser when the current label has no font of its own.
   */
  static final Font DEFAULT_FONT = new Font("Default", Font.PLAIN, 12);
  /**
   * Resource keys for the panel's texts; every Resources.get call that uses one also passes an
   * English default text.
   */
  private static final String DIALOG = "labels-dialog";
  private static final String DIALOG_PANEL_TEXT = "labels-dialogPanelTextLabel";
  private static final String DIALOG_BUTTON_FONT = "labels-dialogButtonFontLabel";
  private static final String DIALOG_FOREGROUND = "labels-dialogForegroundLabel";
  private static final String DIALOG_BACKGROUND = "labels-dialogBackgroundLabel";
  private static final String DIALOG_NONE = "labels-dialogNoneLabel";
  private static final String DIALOG_LABELONSEGMENT = "labels-dialogLabelOnSegmentLabel";
  private static final String DIALOG_PANEL_LOCATION = "labels-dialogPanelLocationLabel";
  private static final String DIALOG_PANEL_ALIGNMENT = "labels-dialogPanelAlignmentLabel";
  private static final String DIALOG_PANEL_POSITION = "labels-dialogPanelPositionLabel";
  private static final String DIALOG_SEGMENT = "labels-dialogSegmentLabel";
  private static final String DIALOG_HOFFSET = "labels-dialogHOffsetLabel";
  private static final String DIALOG_VOFFSET = "labels-dialogVOffsetLabel";
  private static final String DIALOG_PANEL_ADAPTABILITY = "labels-dialogPanelAdaptabilityLabel";
  private static final String DIALOG_FITTOSEGMENT = "labels-dialogFitToSegmentLabel";
  private static final String DIALOG_ORIENTATION = "labels-dialogOrientationLabel";
  private static final String DIALOG_GRAVITY = "labels-dialogGravityLabel";
  private static final String DIALOG_GRAVITY_NONE = "labels-dialogGravityNoneLabel";
  private static final String DIALOG_GRAVITY_NORTH = "labels-dialogGravityNorthLabel";
  private static final String DIALOG_GRAVITY_SOUTH = "labels-dialogGravitySouthLabel";
  private static final String DIALOG_ADD = "labels-dialogAddLabel";
  private static final String DIALOG_REMOVE = "labels-dialogRemoveLabel";
  private static final String DIALOG_LABEL_LIST = "labels-dialogLabelListLabel";
  private static final String DIALOG_HEADER_KEYS = "labels-dialogHeaderKeysLabel";
  private static final String DIALOG_HEADER_LABELS = "labels-dialogHeaderLabelsLabel";
  private static final String DIALOG_ADD_TITLE = "labels-dialogAddTitleLabel";
  private static final String DIALOG_ADD_KEY = "labels-dialogAddKeyLabel";
  private static final String DIALOG_ADD_LABEL = "labels-dialogAddLabelLabel";
  private static final String DIALOG_ADD_ADD = "labels-dialogAddAddLabel";
  private static final String DIALOG_ADD_CANCEL = "labels-dialogAddCancelLabel";

  /**
   * Mode for updateFromDialog that runs every block, because each block tests for APPLY_ALL as
   * well as for its own code.
   */
  static final short APPLY_ALL = -1;

  /**
   * Property codes, each selecting exactly one block in updateFromDialog. Every handler passes the
   * code of the property it serves, so the values must stay distinct from each other and from
   * APPLY_ALL.
   */
  static final short APPLY_TEXT = 0;
  static final short APPLY_FONT = 1;
  static final short APPLY_FOREGROUND = 2;
  static final short APPLY_BACKGROUND = 3;
  static final short APPLY_TEXT_ALIGNMENT = 4;

  static final short APPLY_LOCATION = 5;
  static final short APPLY_HALIGN = 6;
  static final short APPLY_VALIGN = 7;

  static final short APPLY_SEGMENT = 8;
  static final short APPLY_HOFFSET = 9;
  static final short APPLY_VOFFSET = 10;

  static final short APPLY_FITTOSEGMENT = 11;
  static final short APPLY_ORIENTATION = 12;
  static final short APPLY_GRAVITY = 13;

  static final short APPLY_POSITION = 14;

  static final short APPLY_LABELONSEGMENT = 15;

  /**
   * Package-visible so that LabelPanelFocusAdapter can reach the graph's actions. It stays null
   * until setView, and updateFromDialog repaints only when it is set.
   */
  LxAbstractView _view = null;
  /**
   * Component whose labels are listed and edited. LabelTableModel reads it on every row query, so
   * setting it to null empties the table.
   */
  LxComponent _currentComponent = null;
  /**
   * Label the widgets are bound to, set by selectTable. While it is null, updateFromDialog and the
   * font and colour buttons return without doing anything.
   */
  private LxLabel _currentLabel = null;
  /**
   * Font shown in the text pane and written by APPLY_FONT. updateFromLabel loads it from the
   * label, and the font chooser replaces it.
   */
  private Font _currentFont = null;
  /**
   * StyleConstants alignment of the text pane; updateFromDialog translates it to the label's codes
   * 0, 1 and 2.
   */
  private int _currentAlignment = StyleConstants.ALIGN_LEFT;
  /**
   * LabelTableModel over this panel; selectTable reads column 1 of it to get the LxLabel for a
   * row.
   */
  private TableModel dataModel;
  /**
   * Stroked bounds of the component from before the latest change. They are repainted afterwards
   * so that the area a moved or shrunken label left behind is redrawn.
   */
  private Rectangle2D oldbounds = null;
  /**
   * Cleared around programmatic setText calls on the text pane, so that the caret listener does
   * not write that text back into the current label.
   */
  private boolean _fireCaretListener = true;
  /**
   * Add-label dialog, built on first use and reused afterwards; _tfKey and _tfLabel are its two
   * fields.
   */
  private DialogFrame _dlgAddLabel = null;
  private JTextField _tfKey = null;
  private JTextField _tfLabel = null;

  GridBagLayout gridBagLayout1 = new GridBagLayout();
  JPanel mainPanel = new JPanel();
  JPanel jPanel1 = new JPanel();
  JButton _btForeground = new JButton();
  JButton _btFont = new JButton();
  JButton _btBackground = new JButton();
  JPanel jPanel2 = new JPanel();

  /**
   * Plain buttons, not toggles: the chosen text alignment is held in _currentAlignment, not in any
   * button state.
   */
  JButton _btTextAlignRight = new JButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/AlignRight.gif"));
  JButton _btTextAlignCenter = new JButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/AlignCenter.gif"));
  JButton _btTextAlignLeft = new JButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/AlignLeft.gif"));

  JPanel _panelLocation = new JPanel();
  JTextField _tfPositionY = new JTextField();
  JTextField _tfPositionX = new JTextField();
  JPanel _panelAlignment = new JPanel();
  /**
   * Label alignment toggles. The three horizontal and the three vertical ones each share a
   * ButtonGroup, so at most one of each trio is selected.
   */
  JToggleButton _btHAlignLeft = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignLeft.gif"));
  JToggleButton _btHAlignCenter = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignCenter.gif"));
  JToggleButton _btHAlignRight = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignRight.gif"));
  GridBagLayout gridBagLayout2 = new GridBagLayout();
  JToggleButton _btVAlignBottom = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignBottom.gif"));
  JToggleButton _btVAlignCenter = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignCenter.gif"));
  JToggleButton _btVAlignTop = new JToggleButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelAlignTop.gif"));
  TitledBorder titledBorder1;
  TitledBorder titledBorder2;
  GridBagLayout gridBagLayout3 = new GridBagLayout();
  JPanel _panelPositionOffset = new JPanel();
  TitledBorder titledBorder3;
  GridBagLayout gridBagLayout4 = new GridBagLayout();
  JLabel jLabel1 = new JLabel();
  JTextField _tfSegment = new JTextField();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JTextField _tfHOffset = new JTextField();
  JTextField _tfVOffset = new JTextField();
  JPanel _panelAdaptability = new JPanel();
  TitledBorder titledBorder4;
  JCheckBox _cbFitToSegment = new JCheckBox();
  JCheckBox _cbOrientation = new JCheckBox();
  GridBagLayout gridBagLayout5 = new GridBagLayout();
  JLabel jLabel4 = new JLabel();
  JRadioButton _rbGravityNorth = new JRadioButton();
  JRadioButton _rbGravitySouth = new JRadioButton();
  ButtonGroup buttonGroup1 = new ButtonGroup();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JPanel jPanel7 = new JPanel();
  Border border1;
  JPanel jPanel4 = new JPanel();
  GridBagLayout gridBagLayout8 = new GridBagLayout();
  TitledBorder titledBorder5;
  ButtonGroup buttonGroup2 = new ButtonGroup();
  ButtonGroup buttonGroup3 = new ButtonGroup();
  JRadioButton _rbGravityNone = new JRadioButton();
  JPanel jPanel3 = new JPanel();
  /**
   * Position choices on a segment, written as codes 0, 1 and 2 by updateFromDialog; each shows a
   * separate icon when selected.
   */
  JRadioButton _rbPosition1 = new JRadioButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelPositionStart.gif"));
  JRadioButton _rbPosition2 = new JRadioButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelPositionCenter.gif"));
  JRadioButton _rbPosition3 = new JRadioButton(Resources.getIcon(
          "com/gardaria/jloox/editor/images/LabelPositionEnd.gif"));
  ButtonGroup buttonGroup4 = new ButtonGroup();

  JScrollPane jScrollPane1 = new JScrollPane();
  JTextPane _taLabel = new JTextPane();

  JPanel jPanel6 = new JPanel();
  JButton _btRemoveLabel = new JButton();
  JButton _btAddLabel = new JButton();

  GridBagLayout gridBagLayout7 = new GridBagLayout();
  JPanel jPanel8 = new JPanel();
  TitledBorder titledBorder7;
  JScrollPane jScrollPane2 = new JScrollPane();
  /**
   * Key and label table with single selection; selectTable loads the label of the selected row
   * into the widgets.
   */
  JTable _lstLabels = new JTable();
  BorderLayout borderLayout1 = new BorderLayout();
  BorderLayout borderLayout2 = new BorderLayout();
  GridBagLayout gridBagLayout6 = new GridBagLayout();
  JLabel jLabel7 = new JLabel();
  JLabel jLabel8 = new JLabel();
  JCheckBox _cbForegroundNone = new JCheckBox();
  JCheckBox _cbBackgroundNone = new JCheckBox();
  private JPanel panelLabelOnSegment = new JPanel();
  private JCheckBox _cbLabelOnSegment = new JCheckBox();
  private GridBagLayout gridBagLayout9 = new GridBagLayout();

  /**
   * Builds the widgets first, then attaches the model and the selection listener. If jbInit
   * throws, the exception is printed, the panel stays as far as it got, and neither the model nor
   * the listener is attached.
   */
  public LxLabelPanel() {
    try {
      jbInit();
      dataModel = new LabelTableModel(this);
      _lstLabels.setModel(dataModel);
      // With single selection, selectTable can take the minimum selection index as the one chosen
      // row.
      _lstLabels.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      _lstLabels.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          selectTable(e);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Creates the titled borders, attaches to every widget a listener that forwards to its matching
   * handler, and places the widgets with GridBagConstraints. It only builds the layout; no label
   * is read or written here.
   */
  void jbInit()
          throws Exception {
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_PANEL_LOCATION, "Location"));
    titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_PANEL_ALIGNMENT, "Alignment"));
    titledBorder3 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_PANEL_POSITION,
            "Position and offsets"));
    titledBorder4 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_PANEL_ADAPTABILITY,
            "Adaptability"));
    border1 = BorderFactory.createEtchedBorder(Color.white, new Color(142, 142, 142));
    titledBorder5 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_PANEL_TEXT, "Text"));
    titledBorder7 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
            new Color(142, 142, 142)), Resources.get(DIALOG_LABEL_LIST, "Labels"));
    this.setLayout(gridBagLayout9);
    this.add(mainPanel,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.setLayout(gridBagLayout1);
    _btForeground.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btForeground_actionPerformed(e);
      }
    });
    _btFont.setText(Resources.get(DIALOG_BUTTON_FONT, "Font..."));
    _btFont.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btFont_actionPerformed(e);
      }
    });
    _btBackground.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btBackground_actionPerformed(e);
      }
    });
    _btTextAlignRight.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btTextAlignRight_actionPerformed(e);
      }
    });
    _btTextAlignCenter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btTextAlignCenter_actionPerformed(e);
      }
    });
    _btTextAlignLeft.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btTextAlignLeft_actionPerformed(e);
      }
    });

    // One adapter is shared by every text field and the text pane, so leaving any of them writes
    // all fields into the current label.
    LabelPanelFocusAdapter focusListener =
            new LabelPanelFocusAdapter(this);

    _tfPositionY.setText("");
    _tfPositionY.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tfPositionY_actionPerformed(e);
      }
    });
    _tfPositionY.addFocusListener(focusListener);
    _tfPositionX.setText("");
    _tfPositionX.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tfPositionX_actionPerformed(e);
      }
    });
    _tfPositionX.addFocusListener(focusListener);
    _btHAlignLeft.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btHAlignLeft_actionPerformed(e);
      }
    });
    _btHAlignCenter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btHAlignCenter_actionPerformed(e);
      }
    });
    _btHAlignRight.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btHAlignRight_actionPerformed(e);
      }
    });
    _panelAlignment.setLayout(gridBagLayout2);
    _btVAlignBottom.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btVAlignBottom_actionPerformed(e);
      }
    });
    _btVAlignCenter.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btVAlignCenter_actionPerformed(e);
      }
    });
    _btVAlignTop.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btVAlignTop_actionPerformed(e);
      }
    });
    _panelLocation.setBorder(titledBorder1);
    _panelLocation.setLayout(gridBagLayout3);
    _panelAlignment.setBorder(titledBorder2);
    _panelPositionOffset.setBorder(titledBorder3);
    _panelPositionOffset.setLayout(gridBagLayout4);
    jLabel1.setText(Resources.get(DIALOG_SEGMENT, "segment"));
    _tfSegment.setText("");
    _tfSegment.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tfSegment_actionPerformed(e);
      }
    });
    _tfSegment.addFocusListener(focusListener);

    jLabel2.setText(Resources.get(DIALOG_HOFFSET, "horizontal offset"));
    jLabel3.setText(Resources.get(DIALOG_VOFFSET, "vertical offset"));
    _tfHOffset.setText("");
    _tfHOffset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tfHOffset_actionPerformed(e);
      }
    });
    _tfHOffset.addFocusListener(focusListener);
    _tfVOffset.setText("");
    _tfVOffset.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _tfVOffset_actionPerformed(e);
      }
    });
    _tfVOffset.addFocusListener(focusListener);
    _panelAdaptability.setBorder(titledBorder4);
    _panelAdaptability.setLayout(gridBagLayout5);
    _cbFitToSegment.setText(Resources.get(DIALOG_FITTOSEGMENT, "Fit to segment"));
    _cbFitToSegment.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbFitToSegment_actionPerformed(e);
      }
    });
    _cbOrientation.setText(Resources.get(DIALOG_ORIENTATION, "Orientation"));
    _cbOrientation.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbOrientation_actionPerformed(e);
      }
    });
    jLabel4.setText(Resources.get(DIALOG_GRAVITY, "Gravity:"));
    _rbGravityNorth.setText(Resources.get(DIALOG_GRAVITY_NORTH, "North"));
    _rbGravityNorth.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbGravityNorth_actionPerformed(e);
      }
    });
    _rbGravitySouth.setText(Resources.get(DIALOG_GRAVITY_SOUTH, "South"));
    _rbGravitySouth.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbGravitySouth_actionPerformed(e);
      }
    });
    jLabel5.setText("X");
    jLabel6.setText("Y ");
    jPanel7.setLayout(borderLayout1);

    jPanel4.setLayout(gridBagLayout8);
    _taLabel.setBorder(BorderFactory.createLoweredBevelBorder());
    // Guards the initial empty text so that no caret event writes it back.
    _fireCaretListener = false;
    _taLabel.setText("");
    _fireCaretListener = true;
    // The caret listener fires on typing and on any caret move. While _fireCaretListener is set,
    // each event writes the whole text back with APPLY_TEXT.
    _taLabel.addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        _taLabel_keyPressed(e);
      }
    });
    // The text pane also writes every field on focus loss and disables delete-selection while
    // focused, so typing cannot delete graph elements.
    _taLabel.addFocusListener(focusListener);

    jPanel4.setBorder(titledBorder5);
    _rbGravityNone.setText(Resources.get(DIALOG_GRAVITY_NONE, "None"));
    _rbGravityNone.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbGravityNone_actionPerformed(e);
      }
    });
    _rbPosition1.setMargin(new Insets(0, 0, 0, 0));
    _rbPosition1.setSelectedIcon(Resources.getIcon(
            "com/gardaria/jloox/editor/images/LabelPositionStartS.gif"));
    _rbPosition2.setMargin(new Insets(0, 0, 0, 0));
    _rbPosition2.setSelectedIcon(Resources.getIcon(
            "com/gardaria/jloox/editor/images/LabelPositionCenterS.gif"));
    _rbPosition3.setMargin(new Insets(0, 0, 0, 0));
    _rbPosition3.setSelectedIcon(Resources.getIcon(
            "com/gardaria/jloox/editor/images/LabelPositionEndS.gif"));

    _rbPosition1.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbPosition1_actionPerformed(e);
      }
    });
    _rbPosition2.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbPosition2_actionPerformed(e);
      }
    });
    _rbPosition3.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _rbPosition3_actionPerformed(e);
      }
    });
    _btRemoveLabel.setText(Resources.get(DIALOG_REMOVE, "Remove"));
    _btRemoveLabel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btRemoveLabel_actionPerformed(e);
      }
    });
    _btAddLabel.setText(Resources.get(DIALOG_ADD, "Add"));
    _btAddLabel.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _btAddLabel_actionPerformed(e);
      }
    });
    jPanel8.setLayout(gridBagLayout7);
    jPanel6.setLayout(borderLayout2);
    jPanel6.setBorder(titledBorder7);
    jPanel6.setMaximumSize(new Dimension(0, 0));
    jPanel6.setMinimumSize(new Dimension(0, 0));
    jPanel6.setPreferredSize(new Dimension(200, 200));
    _lstLabels.setBorder(BorderFactory.createLoweredBevelBorder());
    _lstLabels.setPreferredSize(new Dimension(200, 100));

    jPanel1.setLayout(gridBagLayout6);
    jLabel7.setText(Resources.get(DIALOG_FOREGROUND, "foreground"));
    jLabel8.setText(Resources.get(DIALOG_BACKGROUND, "background"));
    _cbForegroundNone.setText(Resources.get(DIALOG_NONE, "none"));
    _cbForegroundNone.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbForegroundNone_actionPerformed(e);
      }
    });
    _cbBackgroundNone.setText(Resources.get(DIALOG_NONE, "none"));
    _cbBackgroundNone.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbBackgroundNone_actionPerformed(e);
      }
    });
    // The colour buttons carry no real text; their background shows the colour, as reset and
    // updateFromLabel set it, and updateFromDialog reads the colour back from there.
    _btForeground.setText(" ");
    _btBackground.setText(" ");
    _cbLabelOnSegment.setText(Resources.get(DIALOG_LABELONSEGMENT, "Label on segment"));
    _cbLabelOnSegment.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        _cbLabelOnSegment_actionPerformed(e);
      }
    });
    jPanel1.add(_btFont,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));
    jPanel1.add(jLabel7,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(_btForeground,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(jLabel8,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jPanel1.add(_btBackground,
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(_cbForegroundNone,
            new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    jPanel1.add(_cbBackgroundNone,
            new GridBagConstraints(2, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    // mainPanel grid: column 0 holds the label list (jPanel7, rows 0 to 3) and the text panel
    // (jPanel4, row 4). Column 1 holds label-on-segment, location, position and offsets, alignment
    // and adaptability in rows 0 to 4.
    mainPanel.add(_panelPositionOffset,
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jPanel4.add(jScrollPane1,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 150, 100));
    jPanel4.add(jPanel2,
            new GridBagConstraints(0, 2, 2, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jScrollPane1.getViewport().add(_taLabel, null);
    jPanel2.add(_btTextAlignLeft, null);
    jPanel2.add(_btTextAlignCenter, null);
    jPanel2.add(_btTextAlignRight, null);
    jPanel4.add(jPanel1,
            new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    mainPanel.add(_panelLocation,
            new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelLocation.add(_tfPositionX,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 50, 0));
    _panelLocation.add(_tfPositionY,
            new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 50, 0));
    _panelLocation.add(jLabel5,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    _panelLocation.add(jLabel6,
            new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(_panelAlignment,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btHAlignLeft,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btHAlignCenter,
            new GridBagConstraints(1, 0, 1, 2, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btHAlignRight,
            new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btVAlignBottom,
            new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btVAlignCenter,
            new GridBagConstraints(1, 2, 1, 2, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAlignment.add(_btVAlignTop,
            new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelPositionOffset.add(jLabel1,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelPositionOffset.add(_tfSegment,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 30, 0));
    _panelPositionOffset.add(jLabel2,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelPositionOffset.add(jLabel3,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelPositionOffset.add(_tfHOffset,
            new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 30, 0));
    _panelPositionOffset.add(_tfVOffset,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 30, 0));
    _panelPositionOffset.add(jPanel3,
            new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jPanel3.add(_rbPosition1, null);
    jPanel3.add(_rbPosition2, null);
    jPanel3.add(_rbPosition3, null);
    mainPanel.add(panelLabelOnSegment,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
    panelLabelOnSegment.add(_cbLabelOnSegment, null);
    mainPanel.add(_panelAdaptability,
            new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAdaptability.add(_cbFitToSegment,
            new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(5, 5, 0, 0), 0, 0));
    _panelAdaptability.add(_cbOrientation,
            new GridBagConstraints(0, 1, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 5, 5), 0, 0));
    _panelAdaptability.add(jLabel4,
            new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    _panelAdaptability.add(_rbGravityNorth,
            new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAdaptability.add(_rbGravitySouth,
            new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    _panelAdaptability.add(_rbGravityNone,
            new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 0), 0, 0));
    mainPanel.add(jPanel7,
            new GridBagConstraints(0, 0, 1, 4, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));

    // The groups make each choice exclusive, so the setSelected calls in reset and updateFromLabel
    // turn off the other members without any extra code.
    buttonGroup1.add(_rbGravityNorth);
    buttonGroup1.add(_rbGravitySouth);
    buttonGroup1.add(_rbGravityNone);
    buttonGroup2.add(_btHAlignLeft);
    buttonGroup2.add(_btHAlignCenter);
    buttonGroup2.add(_btHAlignRight);
    buttonGroup3.add(_btVAlignBottom);
    buttonGroup3.add(_btVAlignCenter);
    buttonGroup3.add(_btVAlignTop);
    buttonGroup4.add(_rbPosition1);
    buttonGroup4.add(_rbPosition2);
    buttonGroup4.add(_rbPosition3);

    // The table sits in a scroll pane at the centre of jPanel6, with the Add and Remove buttons in
    // a row below it.
    jPanel7.add(jPanel6, BorderLayout.CENTER);
    jPanel8.add(_btAddLabel,
            new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    jPanel8.add(_btRemoveLabel,
            new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTH, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));
    mainPanel.add(jPanel4,
            new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0,
            GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
    jPanel6.add(jScrollPane2, BorderLayout.CENTER);
    jScrollPane2.getViewport().add(_lstLabels, null);
    jPanel6.add(jPanel8, BorderLayout.SOUTH);

  }

  /**
   * Must be called before edits can be repainted. LabelPanelFocusAdapter, apply and the add dialog
   * use this view too.
   */
  public void setView(LxAbstractView view) {
    _view = view;
  }

  /**
   * Puts every widget back to its default without touching any label. _currentFont and
   * _currentAlignment are kept, so setTextAreaAttributes restyles the pane with whatever they last
   * held.
   */
  public void reset() {
    // Guards the text clear so that it is not written into the current label as empty text.
    _fireCaretListener = false;
    _taLabel.setText("");
    _fireCaretListener = true;
    // Defaults: black foreground, no background with none ticked, location 0,0, centre toggles in
    // both directions, segment 1, zero offsets, no fitting or orientation, and gravity none.
    _btForeground.setBackground(Color.black);
    _cbForegroundNone.setSelected(false);
    _btBackground.setBackground(null);
    _cbBackgroundNone.setSelected(true);
    _taLabel.setBackground(null);
    setTextAreaAttributes();
    _btTextAlignLeft.setSelected(true);
    _tfPositionX.setText("0");
    _tfPositionY.setText("0");
    _btHAlignCenter.setSelected(true);
    _btVAlignCenter.setSelected(true);
    _tfSegment.setText("1");
    _tfHOffset.setText("0");
    _tfVOffset.setText("0");
    _cbFitToSegment.setSelected(false);
    _cbOrientation.setSelected(false);
    _rbGravityNone.setSelected(true);
  }

  /**
   * Switches the panel to a new component. It sets the component, drops the current label, records
   * the bounds, shows the panels that fit the component type, resets the widgets, then selects row
   * 0 so that selectTable loads the first label. A component with no labels keeps the reset values
   * and no current label.
   */
  public void update(LxComponent component) {
    _currentComponent = component;
    // No label of the old component stays current. Selecting row 0 below loads the new one's first.
    _currentLabel = null;
    oldbounds = _currentComponent.getStrokedBounds2D();

    // Only links and polylines get the segment, position, offset and adaptability panels; other
    // components get a plain X/Y location.
    boolean visible = component instanceof LxAbstractLink || component instanceof LxAbstractPolyline;
    panelLabelOnSegment.setVisible(visible);
    // Ticked by default here; updateFromLabel sets it again for each label from its segment.
    _cbLabelOnSegment.setSelected(true);
    _panelLocation.setVisible(!visible);
    _panelPositionOffset.setVisible(visible);
    _panelAdaptability.setVisible(visible);

    // Runs after the panel visibility is set and before the table is refreshed, so a component
    // without labels shows default values.
    reset();

    // A selection event fires only on change, so clearing first makes selecting row 0 load the
    // label even when row 0 was selected before. The revalidate lays the table out again for the
    // new row count.
    _lstLabels.getSelectionModel().clearSelection();
    _lstLabels.invalidate();
    _lstLabels.revalidate();

    if (_lstLabels.getRowCount() > 0) {
      _lstLabels.getSelectionModel().setSelectionInterval(0, 0);
    }

  }

  /**
   * With exactly one entry that is the current component, this writes every field into the current
   * label. Otherwise it clones each label of the current component onto every LxComponent in the
   * array and makes the first entry the edited component. For example, with current labels a and b
   * and components X and Y, both X and Y receive copies of a and b, and X is shown and selected.
   */
  public void apply(Object[] components) {
    if (components.length == 1 && components[0] instanceof LxComponent) {
      if(components[0]==_currentComponent){
        updateFromDialog(APPLY_ALL);
        return;
      }
    }

    // Entries that are not LxComponent are skipped for copying.
    for (int i = 0, n = components.length; i < n; i++) {
      if (components[i] instanceof LxComponent) {
        LxComponent comp = (LxComponent) components[i];
        // With no current component there is no label to copy.
        Enumeration keyEnum = _currentComponent == null ? null : _currentComponent.getLabelKeys();
        if (keyEnum != null) {
          while (keyEnum.hasMoreElements()) {
            String key = (String) keyEnum.nextElement();
            // Each target receives a clone of every current label, under the same key as in the
            // current component.
            comp.addLabel(key, (LxLabel)_currentComponent.getLabel(key).clone());
          }
        }
        _view.repaint(comp.getBounds());
      }
      // Runs once per array entry, whether or not that entry is a component.
      _view.paintImmediately();
    }
    // The first entry becomes the edited component only when it is a component; otherwise the
    // current component stays.
    if (components.length > 0 && components[0] instanceof LxComponent) {
      update((LxComponent) components[0]);
    }
    // Afterwards only the edited component is selected in the graph.
    _view.getGraph().unselectAll();
    _currentComponent.setSelected(true);
  }

  /**
   * Builds one style from the colour buttons, _currentFont and _currentAlignment, and applies it
   * to the text pane three times: at the caret, over the whole text, and at the start. Both
   * existing and newly typed text then share the style. Font settings are skipped while
   * _currentFont is null.
   */
  private void setTextAreaAttributes() {
    SimpleAttributeSet set = new SimpleAttributeSet();
    StyleConstants.setForeground(set, _btForeground.getBackground());
    StyleConstants.setBackground(set, _btBackground.getBackground());
    if (_currentFont != null) {
      StyleConstants.setFontFamily(set, _currentFont.getFamily());
      StyleConstants.setFontSize(set, _currentFont.getSize());
      StyleConstants.setItalic(set, _currentFont.isItalic());
      StyleConstants.setBold(set, _currentFont.isBold());
      // Underline is always off, whatever the font.
      StyleConstants.setUnderline(set, false);
    }
    StyleConstants.setAlignment(set, _currentAlignment);
    // With no selection, these set the input attributes and the caret's paragraph, so newly typed
    // text gets the style.
    _taLabel.setCharacterAttributes(set, true);
    _taLabel.setParagraphAttributes(set, true);
    // Selecting everything applies the style to the existing text. When there is text, this and
    // the caret reset below move the caret, which fires the caret listener; while
    // _fireCaretListener is set, that writes the text back with APPLY_TEXT.
    _taLabel.selectAll();
    _taLabel.setCharacterAttributes(set, true);
    _taLabel.setParagraphAttributes(set, true);
    // Collapses the selection to the start and applies the style once more at the caret.
    _taLabel.setSelectionStart(0);
    _taLabel.setSelectionEnd(0);
    _taLabel.setCharacterAttributes(set, true);
    _taLabel.setParagraphAttributes(set, true);
  }

  /**
   * Copies a label into every widget. The widgets are changed with setText and setSelected, which
   * raise no ActionEvent, so loading does not call the action handlers; only the caret listener
   * reacts, through setTextAreaAttributes.
   */
  public void updateFromLabel(LxLabel label) {
    // Guards the text load so that it is not written straight back into the label.
    _fireCaretListener = false;
    _taLabel.setText(label.getText());
    _fireCaretListener = true;
    // From here on the code reads _currentLabel rather than label, so callers first set
    // _currentLabel to label, as selectTable does.
    _currentFont = _currentLabel.getFont();
    _btForeground.setBackground(label.getForeground());
    // A null colour shows as none ticked and the colour button disabled, so the user cannot pick a
    // colour until the box is unticked.
    _cbForegroundNone.setSelected(label.getForeground() == null);
    _btForeground.setEnabled(label.getForeground() != null);
    _btBackground.setBackground(label.getBackground());
    _cbBackgroundNone.setSelected(label.getBackground() == null);
    _btBackground.setEnabled(label.getBackground() != null);
    _taLabel.setBackground(label.getBackground());
    // Label codes 0, 1 and 2 map to left, centre and right; any other value leaves
    // _currentAlignment as it was.
    switch (_currentLabel.getTextHorizontalAlignment()) {
      case 0:
        _currentAlignment = StyleConstants.ALIGN_LEFT;
        break;
      case 1:
        _currentAlignment = StyleConstants.ALIGN_CENTER;
        break;
      case 2:
        _currentAlignment = StyleConstants.ALIGN_RIGHT;
        break;
    }
    setTextAreaAttributes();

    // Segment -1 marks a label placed by X/Y location. Only links and polylines can show a label
    // on a segment, so other components always get the location panel.
    boolean visible = _currentComponent instanceof LxAbstractLink || _currentComponent instanceof LxAbstractPolyline;
    boolean onSegment = _currentLabel.getSegment() != -1 && visible;
    _cbLabelOnSegment.setSelected(onSegment);
    _panelPositionOffset.setVisible(onSegment);
    _panelLocation.setVisible(!onSegment);

    // X and Y are filled even when the location panel is hidden, so unticking label-on-segment
    // writes the label's own location and not stale text.
    _tfPositionX.setText("" + label.getX());
    _tfPositionY.setText("" + label.getY());
    // Codes 0, 1 and 2 select the left, centre and right toggles; any other value leaves the
    // previous toggle selected.
    switch (_currentLabel.getHorizontalAlignment()) {
      case 0:
        _btHAlignLeft.setSelected(true);
        break;
      case 1:
        _btHAlignCenter.setSelected(true);
        break;
      case 2:
        _btHAlignRight.setSelected(true);
        break;
    }
    // Vertical codes run 0 bottom, 1 centre, 2 top, the reverse of the button order in
    // updateFromDialog's tests.
    switch (_currentLabel.getVerticalAlignment()) {
      case 0:
        _btVAlignBottom.setSelected(true);
        break;
      case 1:
        _btVAlignCenter.setSelected(true);
        break;
      case 2:
        _btVAlignTop.setSelected(true);
        break;
    }

    // Shown as stored, so a label off any segment shows -1.
    _tfSegment.setText("" + _currentLabel.getSegment());
    // Position 0 selects start, 1 centre, and any other value end.
    if (_currentLabel.getPosition() == 0) {
      _rbPosition1.setSelected(true);
    }
    else if (_currentLabel.getPosition() == 1) {
      _rbPosition2.setSelected(true);
    }
    else {
      _rbPosition3.setSelected(true);
    }

    _tfHOffset.setText("" + _currentLabel.getHorizontalOffset());
    _tfVOffset.setText("" + _currentLabel.getVerticalOffset());
    _cbFitToSegment.setSelected(_currentLabel.isFitToSegment());
    // Orientation 1 ticks the box. Gravity 0 selects none, 1 north, and any other value south.
    _cbOrientation.setSelected(_currentLabel.getOrientation() == 1);
    if(_currentLabel.getGravity()==0){
      _rbGravityNone.setSelected(true);
    }
    else if (_currentLabel.getGravity()==1) {
      _rbGravityNorth.setSelected(true);
    }
    else {
      _rbGravitySouth.setSelected(true);
    }
  }

  /**
   * Pushes the fields chosen by mode into _currentLabel, then repaints the old bounds and the
   * component, and marks the graph modified if the label changed. It does nothing when no
   * component or no label is selected.
   */
  public void updateFromDialog(short mode) {
    if (_currentComponent == null || _currentLabel == null) {
      return;
    }
    // Saved form of the label before any change, compared at the end to decide whether the graph
    // counts as modified.
    byte[] before = _saved(_currentLabel);
    // Bounds before the change, repainted at the end so the area the label leaves is redrawn.
    oldbounds = _currentComponent.getStrokedBounds2D();
    // Each block below runs when mode is APPLY_ALL or its own code, so a single handler writes
    // only its own property.
    if (mode == APPLY_ALL || mode == APPLY_TEXT) {
      _currentLabel.setText(_taLabel.getText());
    }
    if (mode == APPLY_ALL || mode == APPLY_FONT) {
      _currentLabel.setFont(_currentFont);
    }
    if (mode == APPLY_ALL || mode == APPLY_FOREGROUND) {
      // A ticked none box wins over the colour on the button.
      if(_cbForegroundNone.isSelected()){
        _currentLabel.setForeground(null);
      }
      else{
        _currentLabel.setForeground(_btForeground.getBackground());
      }
    }
    if (mode == APPLY_ALL || mode == APPLY_BACKGROUND) {
      if(_cbBackgroundNone.isSelected()){
        _currentLabel.setBackground(null);
      }
      else{
        _currentLabel.setBackground(_btBackground.getBackground());
      }
    }
    if (mode == APPLY_ALL || mode == APPLY_TEXT_ALIGNMENT) {
      // Any alignment other than these three writes nothing.
      switch (_currentAlignment) {
        case StyleConstants.ALIGN_LEFT:
          _currentLabel.setTextHorizontalAlignment((short) 0);
          break;
        case StyleConstants.ALIGN_CENTER:
          _currentLabel.setTextHorizontalAlignment((short) 1);
          break;
        case StyleConstants.ALIGN_RIGHT:
          _currentLabel.setTextHorizontalAlignment((short) 2);
          break;
      }
    }
    if (mode == APPLY_ALL || mode == APPLY_LOCATION) {
      double x;
      // Text that does not parse, such as an empty field or 12,5, is taken as 0.
      try {
        x = Double.parseDouble(_tfPositionX.getText());
      }
      catch (NumberFormatException e) {
        x = 0;
      }
      double y;
      try {
        y = Double.parseDouble(_tfPositionY.getText());
      }
      catch (NumberFormatException e) {
        y = 0;
      }
      _currentLabel.setLocation(x, y);
    }

    if (mode == APPLY_ALL || mode == APPLY_HALIGN) {
      short halign = 0;
      // Left gives 0, centre 1, and otherwise 2, so with no toggle selected the label gets 2.
      if (_btHAlignLeft.isSelected()) {
        halign = 0;
      }
      else if (_btHAlignCenter.isSelected()) {
        halign = 1;
      }
      else {
        halign = 2;
      }
      _currentLabel.setHorizontalAlignment(halign);
    }

    if (mode == APPLY_ALL || mode == APPLY_VALIGN) {
      short valign = 0;
      // Top gives 2, centre 1, and otherwise 0; these codes must match updateFromLabel's vertical
      // switch.
      if (_btVAlignTop.isSelected()) {
        valign = 2;
      }
      else if (_btVAlignCenter.isSelected()) {
        valign = 1;
      }
      else {
        valign = 0;
      }
      _currentLabel.setVerticalAlignment(valign);
    }

    if (mode == APPLY_ALL || mode == APPLY_LABELONSEGMENT) {
      // Only unticking writes here, setting segment -1; ticking leaves the segment to the
      // APPLY_SEGMENT block.
      boolean b = _cbLabelOnSegment.isSelected();
      if (!b) {
        _currentLabel.setSegment(-1);
      }
    }

    // Runs only for path elements; for other components the segment is never written from the
    // field.
    if ( (mode == APPLY_ALL || mode == APPLY_SEGMENT) && _currentComponent instanceof LxPathElement) {
      LxPathElement element = (LxPathElement) _currentComponent;
      // Only an upper bound is applied. With 4 path segments maxSegment is 3, so a typed 7 becomes
      // 3. Text that is not an integer becomes 1 before the clamp, so with a single segment it
      // ends as 0.
      int maxSegment = element.getPathSegmentCount() - 1;
      int segIdx = 1;
      try {
        segIdx = Integer.parseInt(_tfSegment.getText());
      }
      catch (NumberFormatException e) {
        segIdx = 1;
      }
      if (segIdx > maxSegment) {
        segIdx = maxSegment;
      }
      _currentLabel.setSegment(segIdx);
    }

    if (mode == APPLY_ALL || mode == APPLY_POSITION) {
      // Start, centre and end are written as 0, 1 and 2; with no button selected the label gets 2.
      if (_rbPosition1.isSelected()) {
        _currentLabel.setPosition((short) 0);
      }
      else if (_rbPosition2.isSelected()) {
        _currentLabel.setPosition((short) 1);
      }
      else {
        _currentLabel.setPosition((short) 2);
      }
    }

    if (mode == APPLY_ALL || mode == APPLY_HOFFSET) {
      double off;
      try {
        // An unparsable offset is taken as 0, as the location is.
        off = Double.parseDouble(_tfHOffset.getText());
      }
      catch (NumberFormatException e) {
        off = 0;
      }
      _currentLabel.setHorizontalOffset(off);
    }

    if (mode == APPLY_ALL || mode == APPLY_VOFFSET) {
      double off;
      try {
        off = Double.parseDouble(_tfVOffset.getText());
      }
      catch (NumberFormatException e) {
        off = 0;
      }
      _currentLabel.setVerticalOffset(off);
    }

    if (mode == APPLY_ALL || mode == APPLY_FITTOSEGMENT) {
      _currentLabel.setFitToSegment(_cbFitToSegment.isSelected());
    }

    if (mode == APPLY_ALL || mode == APPLY_ORIENTATION) {
      // Ticked writes 1 and unticked writes 0, matching updateFromLabel's test for 1.
      if (_cbOrientation.isSelected()) {
        _currentLabel.setOrientation((short) 1);
      }
      else {
        _currentLabel.setOrientation((short) 0);
      }
    }

    if (mode == APPLY_ALL || mode == APPLY_GRAVITY) {
      // None, north and south are written as 0, 1 and 2; with nothing selected the label gets 2.
      if(_rbGravityNone.isSelected()){
        _currentLabel.setGravity((short) 0);
      }
      else if(_rbGravityNorth.isSelected()){
        _currentLabel.setGravity((short) 1);
      }
      else{
        _currentLabel.setGravity((short) 2);
      }
    }

    // Without a view the label still changes, but nothing is repainted.
    if (_view != null) {
      if (oldbounds != null) {
        _view.repaint( (oldbounds).getBounds());
      }
      _view.forceRepaint(_currentComponent);
    }
    oldbounds = _currentComponent.getStrokedBounds2D();
    // Comparing saved bytes means events that leave the label as it was, such as caret moves that
    // rewrite the same text, do not mark the graph modified. A component outside any graph is
    // never marked.
    if (!java.util.Arrays.equals(before, _saved(_currentLabel)) && _currentComponent.getGraph() != null) {
      _currentComponent.getGraph().setModified(true);
    }
  }

  /** The label as a graph file holds it. */
  private static byte[] _saved(LxLabel label) {
    // Writes into memory only; the bytes are used for comparison and nothing is stored.
    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
    try {
      label.saveAsJLX(out);
    }
    catch (java.io.IOException e) {
      // A failing save stops the edit with an unchecked exception, not a silent mismatch.
      throw new IllegalStateException(e.toString());
    }
    return out.toByteArray();
  }

  /**
   * Ignores adjusting events, such as a mouse drag over rows, so a label is loaded once per
   * settled selection. An empty selection leaves the current label and the widgets unchanged.
   */
  void selectTable(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    ListSelectionModel lsm = (ListSelectionModel) e.getSource();
    if (!lsm.isSelectionEmpty()) {
      int rowIdx = lsm.getMinSelectionIndex();
      // Column 1 of the model gives the LxLabel itself; a null result keeps the previous current
      // label.
      LxLabel label = (LxLabel)dataModel.getValueAt(rowIdx, 1);
      if (label != null) {
        _currentLabel = label;
      }
      else {
        return;
      }
      updateFromLabel(_currentLabel);
    }
  }

  /**
   * The chooser starts from the label's font, or DEFAULT_FONT when it has none. Its result
   * replaces _currentFont, the pane is restyled, and then only the font is written.
   */
  void _btFont_actionPerformed(ActionEvent e) {
    if (_currentLabel == null) {
      return;
    }
    Font f = _currentLabel.getFont();
    if (f == null) {
      f = DEFAULT_FONT;
    }
    _currentFont = LxFontChooser.showDialog(this, f, "sample");
    setTextAreaAttributes();
    updateFromDialog(APPLY_FONT);
  }

  void _btForeground_actionPerformed(ActionEvent e) {
    if (_currentLabel == null) {
      return;
    }
    // A cancelled chooser returns null and leaves everything unchanged.
    Color c = JColorChooser.showDialog(this, "Choose Foreground Color",
                                       _currentLabel.getForeground());
    if (c == null) {
      return;
    }
    // updateFromDialog reads the colour from the button's background, so it is set before
    // APPLY_FOREGROUND is written.
    _btForeground.setBackground(c);
    setTextAreaAttributes();
    updateFromDialog(APPLY_FOREGROUND);
  }

  void _btBackground_actionPerformed(ActionEvent e) {
    if (_currentLabel == null) {
      return;
    }
    Color c = JColorChooser.showDialog(this, "Choose Background Color",
                                       _currentLabel.getBackground());
    if (c == null) {
      return;
    }
    _btBackground.setBackground(c);
    // The text pane's own background follows the choice, as updateFromLabel also sets it.
    _taLabel.setBackground(c);
    setTextAreaAttributes();
    updateFromDialog(APPLY_BACKGROUND);
  }

  /**
   * Each text alignment button sets _currentAlignment, restyles the pane and writes only the
   * alignment.
   */
  void _btTextAlignRight_actionPerformed(ActionEvent e) {
    _currentAlignment = StyleConstants.ALIGN_RIGHT;
    setTextAreaAttributes();
    updateFromDialog(APPLY_TEXT_ALIGNMENT);
  }

  void _btTextAlignLeft_actionPerformed(ActionEvent e) {
    _currentAlignment = StyleConstants.ALIGN_LEFT;
    setTextAreaAttributes();
    updateFromDialog(APPLY_TEXT_ALIGNMENT);
  }

  void _btTextAlignCenter_actionPerformed(ActionEvent e) {
    _currentAlignment = StyleConstants.ALIGN_CENTER;
    setTextAreaAttributes();
    updateFromDialog(APPLY_TEXT_ALIGNMENT);
  }

  /**
   * Called for every caret update, not only key presses; the flag suppresses it while code
   * replaces the text.
   */
  void _taLabel_keyPressed(CaretEvent e) {
    if (_fireCaretListener) {
      updateFromDialog(APPLY_TEXT);
    }
  }

  /**
   * The toggle is already selected when the action fires, so updateFromDialog reads the new choice
   * from the group.
   */
  void _btHAlignLeft_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_HALIGN);
  }

  void _btHAlignCenter_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_HALIGN);
  }

  void _btHAlignRight_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_HALIGN);
  }

  void _btVAlignBottom_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_VALIGN);
  }

  void _btVAlignCenter_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_VALIGN);
  }

  void _btVAlignTop_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_VALIGN);
  }

  /**
   * Fires on Enter; leaving the field writes all fields through the shared focus adapter.
   */
  void _tfPositionX_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_LOCATION);
  }

  void _tfPositionY_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_LOCATION);
  }

  /**
   * The typed segment is clamped in updateFromDialog, so the field may keep a value larger than
   * the one stored.
   */
  void _tfSegment_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_SEGMENT);
  }

  void _tfHOffset_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_HOFFSET);
  }

  void _tfVOffset_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_VOFFSET);
  }

  void _cbFitToSegment_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_FITTOSEGMENT);
  }

  void _cbOrientation_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_ORIENTATION);
  }

  /**
   * Gravity and position buttons are grouped, so the new choice is already selected when
   * updateFromDialog reads it.
   */
  void _rbGravityNone_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_GRAVITY);
  }

  void _rbGravityNorth_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_GRAVITY);
  }

  void _rbGravitySouth_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_GRAVITY);
  }

  void _rbPosition1_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_POSITION);
  }

  void _rbPosition2_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_POSITION);
  }

  void _rbPosition3_actionPerformed(ActionEvent e) {
    updateFromDialog(APPLY_POSITION);
  }

  /**
   * Removes the current label from the component and loads the first remaining one; with none
   * left, the widgets return to defaults.
   */
  void _btRemoveLabel_actionPerformed(ActionEvent e) {
    if (_currentComponent == null || _currentLabel == null) {
      return;
    }
    _currentComponent.removeLabel(_currentLabel);
    // Refreshes the table so that the removed row disappears before a new row is selected.
    _lstLabels.updateUI();
    // Selecting row 0 loads the first remaining label into the widgets, even where row 0 was
    // already selected.
    _lstLabels.getSelectionModel().clearSelection();
    if (_lstLabels.getRowCount() > 0) {
      _lstLabels.getSelectionModel().setSelectionInterval(0, 0);
    }
    else {
      // With no current label, later widget events stop at updateFromDialog's null check.
      _currentLabel = null;
      reset();
    }
  }

  /** Shows no component, as when the dialog is opened with nothing selected. */
  void clear() {
    // The selection is cleared while the component is still set. Once the component is null, the
    // model reports no rows and the updateUI call shows an empty table.
    _lstLabels.getSelectionModel().clearSelection();
    _currentComponent = null;
    _currentLabel = null;
    reset();
    _lstLabels.updateUI();
  }

  /**
   * Opens a dialog that adds a label with the typed key and text to the current component. It does
   * nothing without a component. The dialog is built once and reused with empty fields.
   */
  void _btAddLabel_actionPerformed(ActionEvent e) {
    if (_currentComponent == null) {
      return;
    }
    if (_dlgAddLabel == null) {
      JPanel panel = new JPanel();
      panel.setLayout(new GridBagLayout());

      JLabel keyLabel = new JLabel();
      keyLabel.setText(Resources.get(DIALOG_ADD_KEY, "Key"));
      JLabel labelLabel = new JLabel();
      labelLabel.setText(Resources.get(DIALOG_ADD_LABEL, "Label"));
      _tfKey = new JTextField();
      _tfKey.setText("");
      _tfLabel = new JTextField();
      _tfLabel.setText("");

      JButton addBtn = new JButton();
      JButton cancelBtn = new JButton();
      addBtn.setText(Resources.get(DIALOG_ADD_ADD, "Add"));
      addBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          String key = _tfKey.getText();
          String label = _tfLabel.getText();
          // A new LxLabel with default settings; only its text comes from the dialog.
          LxLabel ll = new LxLabel();
          ll.setText(label);
          _currentComponent.addLabel(key, ll);

          // Elements announce the visual change themselves; other components are repainted through
          // the view.
          if (_currentComponent instanceof LxElement) {
            ( (LxElement) _currentComponent).fireVisualChanged();
          }
          else {
            _view.repaint(_currentComponent.getBounds());
            _view.paintImmediately();
          }

          // The dialog is hidden before the table selection is changed.
          _dlgAddLabel.setVisible(false);
          // This selects the first row in key order, which is not necessarily the label just
          // added. Clearing first loads it where row 0 was already selected.
          _lstLabels.getSelectionModel().clearSelection();
          if (_lstLabels.getRowCount() > 0) {
            _lstLabels.getSelectionModel().setSelectionInterval(0, 0);
          }
          _lstLabels.updateUI();
        }
      });
      cancelBtn.setText(Resources.get(DIALOG_ADD_CANCEL, "Cancel"));
      cancelBtn.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          _dlgAddLabel.setVisible(false);
        }
      });

      JPanel buttonPanel = new JPanel();
      buttonPanel.add(addBtn, null);
      buttonPanel.add(cancelBtn, null);

      panel.add(keyLabel,
                new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                                       GridBagConstraints.WEST,
                                       GridBagConstraints.NONE,
                                       new Insets(5, 5, 0, 5), 0, 0));
      panel.add(_tfKey,
                new GridBagConstraints(1, 0, 1, 2, 1.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 0, 0));
      panel.add(labelLabel,
                new GridBagConstraints(0, 1, 1, 2, 0.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.NONE,
                                       new Insets(0, 0, 0, 0), 0, 0));
      panel.add(_tfLabel,
                new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 0, 0));
      panel.add(buttonPanel,
                new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                                       GridBagConstraints.CENTER,
                                       GridBagConstraints.HORIZONTAL,
                                       new Insets(0, 0, 0, 0), 0, 0));

      _dlgAddLabel = new DialogFrame(this, Resources.get(DIALOG_ADD_TITLE,
              "Add label"), true);
      _dlgAddLabel.getContentPane().setLayout(new BorderLayout());
      _dlgAddLabel.getContentPane().add(panel, BorderLayout.CENTER);
    }
    else {
      // Reuse starts from empty fields, so values from the last add do not carry over.
      _tfKey.setText("");
      _tfLabel.setText("");
    }

    // Packed and centred on every opening.
    _dlgAddLabel.pack();
    _dlgAddLabel.center();
    _dlgAddLabel.setVisible(true);
  }

  /**
   * Ticking disables the colour button and writes null; unticking enables it and writes the colour
   * shown on the button.
   */
  void _cbForegroundNone_actionPerformed(ActionEvent e) {
    _btForeground.setEnabled(!_cbForegroundNone.isSelected());
    updateFromDialog(APPLY_FOREGROUND);
  }

  /**
   * Same as the foreground box, for the background colour.
   */
  void _cbBackgroundNone_actionPerformed(ActionEvent e) {
    _btBackground.setEnabled(!_cbBackgroundNone.isSelected());
    updateFromDialog(APPLY_BACKGROUND);
  }

  /**
   * Swaps the segment and location panels, then writes the matching properties. Unticking sets
   * segment -1 and writes the X/Y location. Ticking writes the segment from the field, then the
   * position and both offsets. Each call snapshots, repaints and checks for changes on its own.
   */
  void _cbLabelOnSegment_actionPerformed(ActionEvent e) {
    boolean onSegment = _cbLabelOnSegment.isSelected();
    _panelPositionOffset.setVisible(onSegment);
    _panelLocation.setVisible(!onSegment);

    // Runs first, so that unticking clears the segment before the location is written.
    updateFromDialog(APPLY_LABELONSEGMENT);
    if (onSegment) {
      updateFromDialog(APPLY_SEGMENT);
      updateFromDialog(APPLY_POSITION);
      updateFromDialog(APPLY_HOFFSET);
      updateFromDialog(APPLY_VOFFSET);
    }
    else {
      updateFromDialog(APPLY_LOCATION);
    }
  }
}
