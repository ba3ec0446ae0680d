/*
 * Builds a Swing form for editing the two BasicStroke halves, A and B, of a composite stroke, and
 * shows the result in a preview panel. The values for both halves live in the static fields of
 * CompositeStrokeSettings, so every instance of this panel shares them. One listener handles all
 * the controls: each edit writes into the A or B settings, as chosen by the radio buttons.
 * updateCompositeStrokePanel then rebuilds both strokes from those settings and sets them on the
 * held LxCompositeStroke. That held stroke comes either from setCustomStroke or from the preview's
 * first paint, so updateCompositeStrokePanel must not run before one of them has supplied it.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxCompositeStroke;
import com.gardaria.jloox.LxCustomStroke;

import java.awt.BasicStroke;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class CompositeStrokePanel extends JPanel implements CustomStrokePanelIF
{

  // BEGIN resource keys
  private static String CUSTOM_STROKE_TYPE = "composite-stroke";

  private static String STROKE_BORDER = CUSTOM_STROKE_TYPE + "Border";
  private static String STROKE_WIDTH = CUSTOM_STROKE_TYPE + "Width";
  private static String STROKE_MITER_LIMIT =
    CUSTOM_STROKE_TYPE + "Miter_Limit";
  private static String STROKE_DASH_PATTERN =
    CUSTOM_STROKE_TYPE + "Dash_Pattern";
  private static String STROKE_DASH_PHASE = CUSTOM_STROKE_TYPE + "Dash_Phase";
  private static String STROKE_CAP = CUSTOM_STROKE_TYPE + "Cap";
  private static String STROKE_JOIN = CUSTOM_STROKE_TYPE + "Join";
  private static String STROKE_PREVIEW = CUSTOM_STROKE_TYPE + "Preview";

  private static String STROKE_A = CUSTOM_STROKE_TYPE + "StrokeA";
  private static String STROKE_B = CUSTOM_STROKE_TYPE + "StrokeB";
  // END resource keys


  private JLabel _strokeWidthL = null;
  /**
   * One set of text fields serves both strokes; their contents are reloaded whenever the A/B
   * selection changes.
   */
  private DoubleTextField _strokeWidth = null;

  private JLabel _strokeCapL = null;
  private JComboBox _strokeCap = null;
  private JLabel _strokeJoinL = null;
  private JComboBox _strokeJoin = null;

  private JLabel _miterLimitL = null;
  private DoubleTextField _miterLimit = null;

  private JLabel _dashPatternL = null;
  private JTextField _dashPattern = null;

  private JLabel _dashPhaseL = null;
  private DoubleTextField _dashPhase = null;

  private JPanel _compositeStrokeViewPanel = null;

  /**
   * These buttons choose which half the text fields and combo boxes edit;
   * CompositeStrokeSettings._AnotB mirrors the selection.
   */
  private JRadioButton _strokeARB = null;
  private JRadioButton _strokeBRB = null;

  private JLabel _previewL = null;

  /**
   * Package-private because CompositeStrokePreviewPanel replaces it on its first paint;
   * updateCompositeStrokePanel writes the rebuilt strokes into whichever object is held here.
   */
  LxCompositeStroke _compositeStroke = null;

  /**
   * Registered as both action and focus listener on the text fields. Every branch that does not
   * return early falls through to updateCompositeStrokePanel, so each accepted edit rebuilds both
   * strokes and repaints the preview.
   */
  private LxFocusActionListener _compositeStrokeAction = new LxFocusActionListener() 
  {
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == _strokeWidth) 
      { //Strokewidth
        // An empty field returns without changing settings or rebuilding. Text that Float cannot
        // parse throws NumberFormatException before any setting is written.
        if (_strokeWidth.getText().length() == 0) 
        {
          return;
        }
        if (CompositeStrokeSettings._AnotB) 
        {
          // abs keeps the width non-negative, which the BasicStroke constructor requires; "-2.5"
          // is stored as 2.5.
          CompositeStrokeSettings._strokeWidthA =
          Math.abs(new Float(_strokeWidth.getText()).floatValue());
        } 
        else 
        {
        
          CompositeStrokeSettings._strokeWidthB =
          Math.abs(new Float(_strokeWidth.getText()).floatValue());
        }
      } 
      else if (e.getSource() == _miterLimit) 
      { //miterlimit
        if (_miterLimit.getText().length() == 0) 
        {
          return;
        }
        if (CompositeStrokeSettings._AnotB) 
        {
        
          // BasicStroke rejects a miter limit below 1, so "0.5" becomes max(1, 0.5) = 1.0 and "-3"
          // becomes 3.0.
          CompositeStrokeSettings._strokeMiterLimitA =
          Math.max(1f, Math.abs(new Float(_miterLimit.getText()).floatValue()));
        } 
        else 
        {
        
          CompositeStrokeSettings._strokeMiterLimitB =
          Math.max(1f, Math.abs(new Float(_miterLimit.getText()).floatValue()));
        }
      } 
      else if (e.getSource() == _dashPattern) 
      { //dashPattern
        if (_dashPattern.getText().length() == 0) 
        {
          return;
        }
        // Tokens are split on whitespace, and every token is parsed before anything is stored. A
        // bad token therefore throws and leaves the old pattern in place.
        StringTokenizer st = new StringTokenizer(_dashPattern.getText());
        float[] fArray = new float[st.countTokens()];
        int index = 0;
        while (st.hasMoreTokens()) 
        {
          fArray[index] = Math.abs(new Float(st.nextToken()).floatValue());
          // Each length is at least 0.1, so the array never holds negatives or all zeros, which
          // BasicStroke would reject; "-5 0 2" gives {5.0, 0.1, 2.0}.
          if (fArray[index] < .1f) 
          {
            fArray[index] = .1f;
          }
          index++;
        }
        // Text made only of whitespace yields zero tokens and returns here.
        if (fArray.length == 1 && fArray[0] == 0.0f ||
          fArray.length == 0) 
        {
          return;
        }
        if (CompositeStrokeSettings._AnotB) 
        {
          // The whole array is replaced rather than edited in place.
          CompositeStrokeSettings._strokeDashPatternA = fArray;
        } 
        else 
        {
          CompositeStrokeSettings._strokeDashPatternB = fArray;
        }
      } 
      else if (e.getSource() == _dashPhase) 
      { //dashPhase
        if (_dashPhase.getText().length() == 0) 
        {
          return;
        }
        if (CompositeStrokeSettings._AnotB) 
        {
          // abs because BasicStroke throws on a negative dash phase.
          CompositeStrokeSettings._strokeDashPhaseA =
          Math.abs(new Float(_dashPhase.getText()).floatValue());
        } 
        else 
        {
          CompositeStrokeSettings._strokeDashPhaseB =
          Math.abs(new Float(_dashPhase.getText()).floatValue());
        }
      } 
      else if (e.getSource() == _strokeARB) 
      { //Stroke A selected
        // Switching the target reloads the text fields from the chosen half's settings. The
        // fall-through update then rebuilds both strokes with unchanged values.
        CompositeStrokeSettings._AnotB = true;
        initalizeCompositeStrokePanel();
      } 
      else if (e.getSource() == _strokeBRB) 
      { //Stroke B selected
        CompositeStrokeSettings._AnotB = false;
        initalizeCompositeStrokePanel();
      } 
  else if (e.getSource() instanceof JComboBox) 
      { //ComboBox
    // Both combo boxes share this branch and are matched by item text, so these strings must match
    // the items added in createGUI exactly.
    JComboBox b = (JComboBox) e.getSource();

      if (b.getSelectedItem().equals("CAP_BUTT")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeCapA = BasicStroke.CAP_BUTT;
          } 
          else 
          {
            CompositeStrokeSettings._strokeCapB = BasicStroke.CAP_BUTT;
          }

      } 
      else if (b.getSelectedItem().equals("CAP_ROUND")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeCapA = BasicStroke.CAP_ROUND;
          } 
          else 
          {
            CompositeStrokeSettings._strokeCapB = BasicStroke.CAP_ROUND;
          }

      } 
      else if (b.getSelectedItem().equals("CAP_SQUARE")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeCapA = BasicStroke.CAP_SQUARE;
          } 
          else 
          {
            CompositeStrokeSettings._strokeCapB = BasicStroke.CAP_SQUARE;
          }

      } 
      else if (b.getSelectedItem().equals("JOIN_BEVEL")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeJoinA = BasicStroke.JOIN_BEVEL;
          } 
          else 
          {
            CompositeStrokeSettings._strokeJoinB = BasicStroke.JOIN_BEVEL;
          }

      } 
      else if (b.getSelectedItem().equals("JOIN_MITER")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeJoinA = BasicStroke.JOIN_MITER;
          } 
          else 
          {
            CompositeStrokeSettings._strokeJoinB = BasicStroke.JOIN_MITER;
          }

      } 
      else if (b.getSelectedItem().equals("JOIN_ROUND")) 
      {

          if (CompositeStrokeSettings._AnotB) 
          {
            CompositeStrokeSettings._strokeJoinA = BasicStroke.JOIN_ROUND;
          } 
          else 
          {
            CompositeStrokeSettings._strokeJoinB = BasicStroke.JOIN_ROUND;
          }

      }
    }

      // Reached by every path that does not return early, including radio-button and combo-box
      // events.
      updateCompositeStrokePanel();
    }
  }; // end ActionListener _compositeStrokeAction

  public CompositeStrokePanel()
  {
    // Only builds the controls. The stroke object arrives later, via setCustomStroke or the
    // preview's first paint.
    createGUI();
  }

  /**
   * Any stroke that is not an LxCompositeStroke is ignored. Strokes A and B are copied into the
   * shared settings, then the fields are refreshed and the strokes rebuilt. The rebuild replaces A
   * and B on the passed object itself, or, once the preview has painted, on the stroke it draws.
   */
  public void setCustomStroke(LxCustomStroke s)
  {
    if( s instanceof LxCompositeStroke)
    {
      // Only the first stroke passed in is kept here. Later calls still overwrite the shared
      // settings, which are then rebuilt into whichever stroke is held.
      if (_compositeStroke == null)
        _compositeStroke = (LxCompositeStroke)s;

      BasicStroke stroke = ((LxCompositeStroke)s).getStrokeA();

      CompositeStrokeSettings._strokeWidthA = stroke.getLineWidth();
      CompositeStrokeSettings._strokeCapA = stroke.getEndCap();
      CompositeStrokeSettings._strokeJoinA = stroke.getLineJoin();
      CompositeStrokeSettings._strokeMiterLimitA = stroke.getMiterLimit();
      // A solid stroke returns a null dash array. It is stored as null, shown as "" by
      // floatArrayToString, and accepted again by the BasicStroke constructor.
      CompositeStrokeSettings._strokeDashPatternA = stroke.getDashArray();
      CompositeStrokeSettings._strokeDashPhaseA = stroke.getDashPhase();

      stroke = ((LxCompositeStroke)s).getStrokeB();

      CompositeStrokeSettings._strokeWidthB = stroke.getLineWidth();
      CompositeStrokeSettings._strokeCapB = stroke.getEndCap();
      CompositeStrokeSettings._strokeJoinB = stroke.getLineJoin();
      CompositeStrokeSettings._strokeMiterLimitB = stroke.getMiterLimit();
      CompositeStrokeSettings._strokeDashPatternB = stroke.getDashArray();
      CompositeStrokeSettings._strokeDashPhaseB = stroke.getDashPhase();

      // The text fields are filled first, then the strokes are rebuilt. _compositeStroke is
      // non-null at this point because it was assigned above if it was empty.
      initalizeCompositeStrokePanel();
      updateCompositeStrokePanel();

    }
  }

  /**
   *Method definiert, um den definierten Stroke zu erhalten
   */
  public LxCustomStroke getCustomStroke()
  {
    // Requires a stroke to be held already, either from setCustomStroke or from the preview's
    // first paint; the caller receives a clone of it.
    return (LxCustomStroke)_compositeStroke.clone();
  }

  /**
   *Methode die das Composite-Stroke GUI erstellt.
   */
  private void createGUI()
  {
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    setLayout(layout);
    setBorder(BorderFactory.createTitledBorder(null, Resources.get(
          STROKE_BORDER, "Design Composite Stroke")));

// Stroke Width
    _strokeWidthL = new JLabel(Resources.get(STROKE_WIDTH, "Stroke Width:"));
    // Constraint arguments are gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor,
    // fill, insets, ipadx, ipady. This places the width label at column 0, row 0.
    gridBagConstraints = new GridBagConstraints(0, 0, 1, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_strokeWidthL, gridBagConstraints);
    // The fields start with stroke A's values because stroke A is the one selected at startup.
    _strokeWidth = new DoubleTextField(CompositeStrokeSettings._strokeWidthA,
        20);
    _strokeWidth.setHorizontalAlignment(JTextField.RIGHT);
    _strokeWidth.addActionListener(_compositeStrokeAction);
    _strokeWidth.addFocusListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(2, 0, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_strokeWidth, gridBagConstraints);

// Stroke Miter-Limit
    _miterLimitL = new JLabel(Resources.get(STROKE_MITER_LIMIT,
          "Stroke Miter Limit:"));
    gridBagConstraints = new GridBagConstraints(0, 1, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_miterLimitL, gridBagConstraints);
    _miterLimit = new DoubleTextField(CompositeStrokeSettings._strokeMiterLimitA,
        20);
    _miterLimit.setHorizontalAlignment(JTextField.RIGHT);
    _miterLimit.addActionListener(_compositeStrokeAction);
    _miterLimit.addFocusListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(3, 1, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_miterLimit, gridBagConstraints);

// Stroke Dash Pattern
    _dashPatternL = new JLabel(Resources.get(STROKE_DASH_PATTERN,
          "Stroke Dash Pattern:"));
    gridBagConstraints = new GridBagConstraints(0, 2, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_dashPatternL, gridBagConstraints);
    _dashPattern = new JTextField(CompositeStrokeSettings.floatArrayToString(
          CompositeStrokeSettings._strokeDashPatternA));
    _dashPattern.setHorizontalAlignment(JTextField.RIGHT);
    _dashPattern.addActionListener(_compositeStrokeAction);
    _dashPattern.addFocusListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(3, 2, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_dashPattern, gridBagConstraints);

// Stroke Dash Phase
    _dashPhaseL = new JLabel(Resources.get(STROKE_DASH_PHASE,
          "Stroke Dash Phase:"));
    gridBagConstraints = new GridBagConstraints(0, 3, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_dashPhaseL, gridBagConstraints);
    _dashPhase = new DoubleTextField(CompositeStrokeSettings._strokeDashPhaseA,
        20);
    _dashPhase.setHorizontalAlignment(JTextField.RIGHT);
    _dashPhase.addActionListener(_compositeStrokeAction);
    _dashPhase.addFocusListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(3, 3, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_dashPhase, gridBagConstraints);

// Stroke Cap und Join
    _strokeCapL = new JLabel(Resources.get(STROKE_CAP, "Stroke Cap:"));
    gridBagConstraints = new GridBagConstraints(0, 4, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_strokeCapL, gridBagConstraints);
    // The combo boxes get only the action listener, so a choice takes effect on selection rather
    // than on focus loss.
    _strokeCap = new JComboBox(); 

    _strokeCap.addItem("CAP_BUTT");
    _strokeCap.addItem("CAP_ROUND");
    _strokeCap.addItem("CAP_SQUARE");
    _strokeCap.addActionListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(0, 5, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 10, 10, 10), 0, 0);
    add(_strokeCap, gridBagConstraints);

    _strokeJoinL = new JLabel(Resources.get(STROKE_JOIN, "Stroke Join:"));
    gridBagConstraints = new GridBagConstraints(3, 4, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 0, 10), 0, 0);
    add(_strokeJoinL, gridBagConstraints);
    _strokeJoin = new JComboBox();

    //Stroke Join ComboBox
    _strokeJoin.addItem("JOIN_BEVEL");
    _strokeJoin.addItem("JOIN_MITER");
    _strokeJoin.addItem("JOIN_ROUND");
    _strokeJoin.addActionListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(3, 5, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 10, 10, 10), 0, 0);
    add(_strokeJoin, gridBagConstraints);

    
//PreviewPanel
    _compositeStrokeViewPanel = new CompositeStrokePreviewPanel(this);

    _previewL = new JLabel(Resources.get(STROKE_PREVIEW, "Preview:"));
    gridBagConstraints = new GridBagConstraints(0, 6, 2, 1, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(10, 10, 10, 0), 0, 0);
    add(_previewL, gridBagConstraints);

    // Occupies rows 8 to 11 across 8 columns, with 50 pixels of internal padding each way so the
    // preview keeps a usable minimum size.
    gridBagConstraints = new GridBagConstraints(0, 8, 8, 4, 100, 100,
        GridBagConstraints.WEST, GridBagConstraints.BOTH,
        new Insets(0, 10, 10, 10), 50, 50);
    add(_compositeStrokeViewPanel, gridBagConstraints);

//RadioButtons für Stroke A bzw. Stroke B
    _strokeARB = new JRadioButton(Resources.get(STROKE_A, "Stroke A"));
    // The flag is static and may still hold false from another panel instance; resetting it keeps
    // it in step with button A, which is selected below.
    CompositeStrokeSettings._AnotB = true;
    _strokeARB.setSelected(true);
    _strokeARB.addActionListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(0, 12, 2, 1, 100, 100,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 10, 10, 10), 0, 0);
    add(_strokeARB, gridBagConstraints);
    _strokeBRB = new JRadioButton(Resources.get(STROKE_B, "Stroke B"));
    _strokeBRB.setSelected(false);
    _strokeBRB.addActionListener(_compositeStrokeAction);
    gridBagConstraints = new GridBagConstraints(2, 12, 2, 1, 100, 100,
        GridBagConstraints.CENTER, GridBagConstraints.BOTH,
        new Insets(0, 10, 10, 10), 0, 0);
    add(_strokeBRB, gridBagConstraints);
    // The ButtonGroup makes A and B mutually exclusive.
    ButtonGroup rbg = new ButtonGroup();
    rbg.add(_strokeARB);
    rbg.add(_strokeBRB);
  } // end createGUI()

  /**
   * Copies the selected half's width, miter limit, dash pattern and phase into the text fields;
   * for example, a width of 10f is shown as "10.0".
   */
  void initalizeCompositeStrokePanel()
  {
    if (CompositeStrokeSettings._AnotB) 
    {
      _strokeWidth.setText(new Float(CompositeStrokeSettings._strokeWidthA)
          .toString());
      _miterLimit.setText(new Float(
            CompositeStrokeSettings._strokeMiterLimitA).toString());
      _dashPattern.setText(CompositeStrokeSettings.floatArrayToString(
            CompositeStrokeSettings._strokeDashPatternA));
      _dashPhase.setText(new Float(CompositeStrokeSettings._strokeDashPhaseA)
          .toString());
    } 
    else 
    {
      _strokeWidth.setText(new Float(CompositeStrokeSettings._strokeWidthB)
          .toString());
      _miterLimit.setText(new Float(
            CompositeStrokeSettings._strokeMiterLimitB).toString());
      _dashPattern.setText(CompositeStrokeSettings.floatArrayToString(
            CompositeStrokeSettings._strokeDashPatternB));
      _dashPhase.setText(new Float(CompositeStrokeSettings._strokeDashPhaseB)
          .toString());
    }
  } // end void initalizeCompositeStrokePanel()

  /**
   * Builds fresh BasicStrokes from both halves' settings and sets them on the held stroke. The
   * BasicStroke constructor throws IllegalArgumentException on a negative width or phase, a miter
   * limit below 1, or a bad dash array, and the listener's abs, max and 0.1 clamp keep edited
   * values inside those bounds.
   */
  void updateCompositeStrokePanel()
  {
    BasicStroke strokeA = null;
    BasicStroke strokeB = null;

    strokeA = new BasicStroke(CompositeStrokeSettings._strokeWidthA,
        CompositeStrokeSettings._strokeCapA,
        CompositeStrokeSettings._strokeJoinA,
        CompositeStrokeSettings._strokeMiterLimitA,
        CompositeStrokeSettings._strokeDashPatternA,
        CompositeStrokeSettings._strokeDashPhaseA);

    strokeB = new BasicStroke(CompositeStrokeSettings._strokeWidthB,
        CompositeStrokeSettings._strokeCapB,
        CompositeStrokeSettings._strokeJoinB,
        CompositeStrokeSettings._strokeMiterLimitB,
        CompositeStrokeSettings._strokeDashPatternB,
        CompositeStrokeSettings._strokeDashPhaseB);

    _compositeStroke.setStrokeA(strokeA);
    _compositeStroke.setStrokeB(strokeB);

    // Repainting lets the preview draw its line with the new strokes.
    _compositeStrokeViewPanel.repaint();

  }

  /**
   * Static state shared by every CompositeStrokePanel. The defaults below describe a 10-wide
   * dashed A and a 1-wide dashed B.
   */
  static class CompositeStrokeSettings
  {
    /**
     * true means the controls edit stroke A; false means they edit stroke B.
     */
    static boolean _AnotB = true;
    static float _strokeWidthA = 10f;
    static int _strokeCapA = BasicStroke.CAP_ROUND;
    static int _strokeJoinA = BasicStroke.JOIN_BEVEL;
    static float _strokeMiterLimitA = 1.0f;
    /**
     * The dash alternates 10 units drawn with 20 units skipped.
     */
    static float[] _strokeDashPatternA = { 10.0f, 20.0f };
    static float _strokeDashPhaseA = 0.0f;

    static float _strokeWidthB = 1f;
    static int _strokeCapB = BasicStroke.CAP_ROUND;
    static int _strokeJoinB = BasicStroke.JOIN_BEVEL;
    static float _strokeMiterLimitB = 1.0f;
    /**
     * A single entry repeats as 3 drawn, 3 skipped.
     */
    static float[] _strokeDashPatternB = { 3.0f };
    static float _strokeDashPhaseB = 0.0f;

    /**
     * Joins values with single spaces, e.g. {10.0f, 20.0f} gives "10.0 20.0". trim drops the
     * trailing space, and an empty or null array gives "". The output is in the form the dash pattern
     * tokenizer reads back.
     */
    static String floatArrayToString(float[] f)
    {
      StringBuffer sb = new StringBuffer();
      // The null check in the loop condition turns a null array into zero iterations.
      for (int i = 0; f != null && i < f.length; i++) 
      {
        sb.append(f[i]);
        sb.append(" ");
      }
      return sb.toString().trim();
    }
  } // end class CompositeStrokeSettings
} // end class CompositeStrokePanel
