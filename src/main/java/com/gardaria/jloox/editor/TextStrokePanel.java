/*
 * Edits the settings of a text stroke: a text area, a font button, a cycling check box and a gap
 * field each write into the static TextStrokeSettings, and every listener then calls
 * updateTextStrokePanel, which copies all four settings into _textStroke and repaints the preview
 * panel that draws a line with that stroke. setCustomStroke loads values from an existing stroke
 * into the settings and widgets, and getCustomStroke hands back a clone of the edited stroke.
 * Because the settings are static, values edited in one panel are seen by every other panel and
 * outlast it.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxCompositeStroke;
import com.gardaria.jloox.LxCustomStroke;
import com.gardaria.jloox.LxFontChooser;
import com.gardaria.jloox.LxTextStroke;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/**
 * Panel to configure text strokes.
 *
 */
public class TextStrokePanel
extends JPanel
implements CustomStrokePanelIF
{
  /**
   * Every resource key below is built from this prefix, e.g. STROKE_FONT is "text-strokeFont".
   */
  private static String CUSTOM_STROKE_TYPE = "text-stroke";
  private static String STROKE_BORDER = CUSTOM_STROKE_TYPE + "Border";
  private static String STROKE_TEXT_INPUT = CUSTOM_STROKE_TYPE + "Text-Input";
  private static String STROKE_FONT = CUSTOM_STROKE_TYPE + "Font";
  private static String STROKE_CYCLE = CUSTOM_STROKE_TYPE + "Cycle";
  private static String STROKE_CYCLE_GAP = CUSTOM_STROKE_TYPE + "Cycle-Gap";
  private static String STROKE_PREVIEW = CUSTOM_STROKE_TYPE + "Preview";

  private JLabel _strokeTextL = null;
  private JTextArea _strokeTextTA = null;
  private JButton _chooseFontB = null;
  private JCheckBox _cycleCB = null;
  private JLabel _cycleGapL = null;
  private DoubleTextField _cycleGap = null;
  private JPanel _textStrokeViewPanel = null;
  LxTextStroke _textStroke = null;
  private JLabel _previewL = null;

  /**
   * The listener fields are instance initializers, which run before this constructor body, so they
   * already exist when createGUI registers them.
   */
  public TextStrokePanel()
  {
    createGUI();
  }

  /**
   * Strokes that are not an LxTextStroke are ignored and leave the panel unchanged.
   */
  public void setCustomStroke(LxCustomStroke customStroke)
  {
    if (customStroke instanceof LxTextStroke)
    {
      LxTextStroke textStroke = (LxTextStroke)customStroke;
      // Once the preview has painted, its line draws _textStroke, so the values are loaded into it.
      if (_textStroke == null)
        _textStroke = (LxTextStroke)textStroke.clone();

      // Initialize dialog values.
      TextStrokeSettings._text = textStroke.getText();
      TextStrokeSettings._font = textStroke.getFont();
      TextStrokeSettings._cycle = textStroke.getTextCycling();
      TextStrokeSettings._cycleGap = textStroke.getCycleGap();

      // Now populate dialog.
      initalizeTextStrokePanel();
      // Copies the loaded settings into _textStroke and repaints the preview; _textStroke is
      // non-null here, either from the clone above or from an earlier assignment.
      updateTextStrokePanel();
    }
  }

  /**
   * The returned object is a separate instance from the one the preview draws, so later edits in
   * this panel, which write to _textStroke, do not reach the returned clone.
   */
  public LxCustomStroke getCustomStroke()
  {
    return (LxCustomStroke)_textStroke.clone();
  }

  private void createGUI()
  {
    GridBagLayout gblMain = new GridBagLayout();
    GridBagConstraints gbcMain = new GridBagConstraints();

    setLayout(gblMain);
    setBorder(BorderFactory.createTitledBorder(null,
      Resources.get(STROKE_BORDER, "Design Text Stroke")));

    _strokeTextL = new JLabel(Resources.get(STROKE_TEXT_INPUT, "The text of the stroke:"));
    gbcMain = new GridBagConstraints(0, 0, 1, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(10, 10, 0, 10), 0, 0);
    add(_strokeTextL, gbcMain);
    // Starts with the shared settings' text, which is the default sentence until a stroke is
    // loaded or the text is edited.
    _strokeTextTA = new JTextArea(TextStrokeSettings._text, 3, 1);
    _strokeTextTA.setLineWrap(true);
    _strokeTextTA.setWrapStyleWord(true);
    _strokeTextTA.addCaretListener(_textStrokeCaret);
    gbcMain = new GridBagConstraints(0, 1, 8, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(10, 10, 10, 10), 0, 0);
    add(_strokeTextTA, gbcMain);

    _chooseFontB = new JButton(Resources.get(STROKE_FONT, "Font"));
    _chooseFontB.addActionListener(_textStrokeAction);
    gbcMain = new GridBagConstraints(0, 2, 1, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.NONE,
      new Insets(10, 10, 10, 10), 0, 0);
    add(_chooseFontB, gbcMain);

    // Starts selected, matching the default cycling setting of true.
    _cycleCB = new JCheckBox(Resources.get(STROKE_CYCLE, "Cycle Text"), true);
    _cycleCB.addItemListener(_textStrokeItem);
    gbcMain = new GridBagConstraints(0, 3, 2, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(10, 10, 0, 10), 0, 0);
    add(_cycleCB, gbcMain);

    _cycleGapL = new JLabel(Resources.get(STROKE_CYCLE_GAP, "Cycle Spacing:"));
    gbcMain = new GridBagConstraints(0, 4, 1, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(0, 10, 0, 0), 0, 0);
    add(_cycleGapL, gbcMain);
    _cycleGap = new DoubleTextField(TextStrokeSettings._cycleGap, 20);
    _cycleGap.setHorizontalAlignment(SwingConstants.RIGHT);
    _cycleGap.addActionListener(_textStrokeAction);
    _cycleGap.addFocusListener(_textStrokeAction);
    gbcMain = new GridBagConstraints(1, 4, 2, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(0, 0, 0, 10), 0, 0);
    add(_cycleGap, gbcMain);

    // The preview gets this panel so that on its first paint it can install a fresh _textStroke
    // and call back into initalizeTextStrokePanel and updateTextStrokePanel.
    _textStrokeViewPanel = new TextStrokePreviewPanel(this);
    _previewL = new JLabel(Resources.get(STROKE_PREVIEW, "Preview:"));
    gbcMain = new GridBagConstraints(0, 5, 2, 1, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(10, 10, 10, 0), 0, 0);
    add(_previewL, gbcMain);
    // The preview sits at row 8, spanning eight columns and four rows, with 50 pixels of internal
    // padding in each direction, so it claims more room than the single-row controls above it.
    gbcMain = new GridBagConstraints(0, 8, 8, 4, 100, 100,
      GridBagConstraints.WEST, GridBagConstraints.BOTH,
      new Insets(0, 10, 10, 10), 50, 50);
    add(_textStrokeViewPanel, gbcMain);
  }



  // ##############################
  // # Text Stroke                #
  // ##############################
  static class TextStrokeSettings
  {
    /**
     * Defaults used until setCustomStroke or a widget overwrites them.
     */
    static String _text = "Beati pauperes spiritu!";
    static Font _font = new Font("Monotype Corsiva", Font.BOLD, 20);
    static boolean _cycle = true;
    static float _cycleGap = 10.0f;
  }

  /**
   * Action and focus listener for the "text stroke" composite stroke.
   */
  private LxFocusActionListener _textStrokeAction = new LxFocusActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      if (e.getSource() == _chooseFontB)
      {
        // Stores whatever the font chooser returns as the new font.
        TextStrokeSettings._font = LxFontChooser.showDialog(TextStrokePanel.this, TextStrokeSettings._font, "sample");
      }
      else if (e.getSource() == _cycleGap)
      {
        // An empty gap field is ignored: returning here skips both the parse and the repaint.
        if (_cycleGap.getText().length() == 0)
          return;

        // Negative input is stored as its magnitude, e.g. "-3.5" becomes 3.5.
        TextStrokeSettings._cycleGap = Math.abs(new Float(_cycleGap.getText()).floatValue());
      }

      updateTextStrokePanel();
    }
  };

  private ItemListener _textStrokeItem = new ItemListener()
  {
    public void itemStateChanged(ItemEvent event)
    {
      if (event.getSource() == _cycleCB)
      {
        // Events from other sources still fall through to the update, so any item event refreshes
        // the stroke.
        TextStrokeSettings._cycle = _cycleCB.isSelected();
      }

      updateTextStrokePanel();
    }
  };

  private CaretListener _textStrokeCaret = new CaretListener()
  {
    public void caretUpdate(CaretEvent e)
    {
      if (e.getSource() == _strokeTextTA)
      {
        String text = _strokeTextTA.getText();

        // An empty text area is stored as "?" while the area itself stays empty, so the stroke
        // keeps at least one character to draw.
        if (text.length() == 0)
          text = "?";

        TextStrokeSettings._text = text;
      }

      updateTextStrokePanel();
    }
  };

  /**
  * initialize "text stroke" panel
  */
  void initalizeTextStrokePanel()
  {
    // Writes the shared settings back into the widgets; the font has no widget of its own and is
    // kept only in TextStrokeSettings._font.
    _strokeTextTA.setText(TextStrokeSettings._text);
    _cycleCB.setSelected(TextStrokeSettings._cycle);
    _cycleGap.setText(new Float(TextStrokeSettings._cycleGap).toString());
  }

  /**
   * update "text stroke" panel
   */
  void updateTextStrokePanel()
  {
    // All four settings are copied on every call, whichever widget changed, so the stroke always
    // matches TextStrokeSettings.
    _textStroke.setText(TextStrokeSettings._text);
    _textStroke.setFont(TextStrokeSettings._font);
    _textStroke.setTextCycling(TextStrokeSettings._cycle);
    _textStroke.setCycleGap(TextStrokeSettings._cycleGap);

    _textStrokeViewPanel.repaint();
  }
}
