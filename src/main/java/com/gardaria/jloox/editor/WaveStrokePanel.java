/*
 * Provides a Swing panel for designing a wave stroke, with three numeric fields for width,
 * wavelength and amplitude and a live preview of a line drawn with that stroke. The values live in
 * static settings shared by every instance of the panel. setCustomStroke and the field listener
 * write those settings, initalizeWaveStrokePanel copies them into the fields, and
 * updateWaveStrokePanel copies them onto the edited stroke and repaints the preview. The preview
 * builds its view, line and a fresh stroke on its first paint, and getCustomStroke hands out a
 * clone of the edited stroke.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCompositeStroke;
import com.gardaria.jloox.LxCustomStroke;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.LxView;
import com.gardaria.jloox.LxWaveStroke;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class WaveStrokePanel extends javax.swing.JPanel implements CustomStrokePanelIF{
  /**
   * Every key is prefixed with "wave-stroke" and is passed to Resources.get together with the
   * English label text.
   */
  private static String CUSTOM_STROKE_TYPE         = "wave-stroke";
  private static String STROKE_BORDER              = CUSTOM_STROKE_TYPE+"Border";
  private static String STROKE_WIDTH               = CUSTOM_STROKE_TYPE+"Width";
  private static String STROKE_LENGTH              = CUSTOM_STROKE_TYPE+"Length";
  private static String STROKE_AMPLITUDE           = CUSTOM_STROKE_TYPE+"Amplitude";
  private static String STROKE_PREVIEW             = CUSTOM_STROKE_TYPE+"Preview";
  
  private JLabel           _waveWidthL       = null;
  private DoubleTextField  _waveWidthDTF     = null;
  private JLabel           _waveLengthL      = null;
  private DoubleTextField  _waveLengthDTF    = null;
  private JLabel           _waveAmplitudeL   = null;
  private DoubleTextField  _waveAmplitudeDTF = null;
  
  private JPanel            _waveStrokeViewPanel = null;
  private JLabel            _previewL            = null;

  /**
   * Holds the stroke being edited; setCustomStroke assigns it only while it is null, and the
   * preview's first paint replaces it with a new LxWaveStroke.
   */
  LxWaveStroke              _waveStroke          = null;

  public WaveStrokePanel() {
    super();
    createGUI();
  }

/**
 * Only LxWaveStroke instances are taken; any other stroke is ignored. Its values go into the
 * shared settings, then into the fields and the edited stroke.
 */
public void setCustomStroke(LxCustomStroke customStroke){  
  if(customStroke instanceof LxWaveStroke){
    LxWaveStroke waveStroke = (LxWaveStroke)customStroke;
    // Only the first accepted stroke is cloned; later calls keep this instance and change it
    // through updateWaveStrokePanel.
    if(_waveStroke == null)
      _waveStroke = (LxWaveStroke)waveStroke.clone();
    // These fields are static, so values set here also become the starting values of any other
    // WaveStrokePanel.
    WaveStrokeSettings._waveWidth     = waveStroke.getWaveWidth();
    WaveStrokeSettings._waveLength    = waveStroke.getWaveLength();
    WaveStrokeSettings._waveAmplitude = waveStroke.getWaveAmplitude(); 
    
    // Fields are refreshed first, then the stroke; updateWaveStrokePanel needs _waveStroke set,
    // which the lines above guarantee.
    initalizeWaveStrokePanel();
    updateWaveStrokePanel();
  }
}

/**
 * Returns a clone, not the edited instance, so further edits in the panel act on _waveStroke
 * rather than on the returned object.
 */
public LxCustomStroke getCustomStroke(){
  return (LxCustomStroke)_waveStroke.clone();
}

private void createGUI() {
  GridBagLayout layout = new GridBagLayout();
  GridBagConstraints ct = new GridBagConstraints();
  
  setLayout(layout);
  setBorder(BorderFactory.createTitledBorder(null, Resources.get(STROKE_BORDER, "Design Wave Stroke")));
  
  // Stroke Width
  _waveWidthL = new JLabel(Resources.get(STROKE_WIDTH, "Stroke Width:"));
  // Labels sit in grid column 0 and fields in column 2, one row per value, all with equal weights.
  ct = new GridBagConstraints(0, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);
  add(_waveWidthL, ct);

  _waveWidthDTF = new DoubleTextField(WaveStrokeSettings._waveWidth, 20);
  _waveWidthDTF.setHorizontalAlignment(SwingConstants.RIGHT);
  // The same listener is registered for Enter (action) and for focus events.
  _waveWidthDTF.addActionListener(_waveStrokeAction);
  _waveWidthDTF.addFocusListener(_waveStrokeAction);
  ct = new GridBagConstraints(2, 0, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);
  add(_waveWidthDTF, ct);

  // Wavelength
  _waveLengthL = new JLabel(Resources.get(STROKE_LENGTH, "Wavelength:"));
  ct = new GridBagConstraints(0, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);
  add(_waveLengthL, ct);
   
  _waveLengthDTF = new DoubleTextField(WaveStrokeSettings._waveLength, 20);
  _waveLengthDTF.setHorizontalAlignment(SwingConstants.RIGHT);
  _waveLengthDTF.addActionListener(_waveStrokeAction);
  _waveLengthDTF.addFocusListener(_waveStrokeAction);
  ct = new GridBagConstraints(2, 1, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);
  add(_waveLengthDTF, ct);

  // Amplitude
  _waveAmplitudeL = new JLabel(Resources.get(STROKE_AMPLITUDE, "Amplitude:"));
  ct = new GridBagConstraints(0, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0);
  add(_waveAmplitudeL, ct);
   
  _waveAmplitudeDTF = new DoubleTextField(WaveStrokeSettings._waveAmplitude, 20);
  _waveAmplitudeDTF.setHorizontalAlignment(SwingConstants.RIGHT);
  _waveAmplitudeDTF.addActionListener(_waveStrokeAction);
  _waveAmplitudeDTF.addFocusListener(_waveStrokeAction);
  // Unlike the two fields above, this one gets a bottom inset of 10.
  ct = new GridBagConstraints(2, 2, 1, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0);
  add(_waveAmplitudeDTF, ct);

  // Stroke View
  _waveStrokeViewPanel = new JPanel(){
    // Stays true until the first paint has built the preview.
    private boolean _flag = true;
    
    LxAbstractView _lxCSView   = new LxView();
    LxAbstractGraph  _lxCSGraph  = new LxGraph();

    LxLine _line               = null; 
            
    public void paintComponent(Graphics g){
      // Build the preview lazily, once the panel has its real size
      if(_flag){
        _flag = false;

        // Example: a 400x200 panel gives sx=100, sy=50, ex=200, ey=100, so the line runs from
        // (100,150) to (300,150) inside bounds starting at (100,50) of size 200x100. getWidth()
        // and getHeight() return ints, so the divisions by 4 and 2 truncate, and 401 wide still
        // gives sx=100.
        java.awt.Dimension d = new java.awt.Dimension(getWidth(), getHeight());
        _lxCSView.setSize(d);
        _lxCSView.setPreferredSize(d);
        _lxCSView.setAntialiasingActivated(true);
        _lxCSView.setGraph(_lxCSGraph);
        
        // Add line
        _line = new LxLine();
        double sx = _lxCSView.getWidth() / 4;
        double sy = _lxCSView.getHeight() / 4;
        double ex = _lxCSView.getWidth() / 2;
        double ey = _lxCSView.getHeight() / 2;
        
        _line.setPoint1(sx, sy + ex / 2.0D);
        _line.setPoint2(sx + ex, sy + ex / 2.0D);
        _line.setLocation(sx, sy);
        _line.setSize(ex, ey);
        _line.setLineColor(Color.black);
        
        // The clone made by setCustomStroke is dropped here, but its values already sit in
        // WaveStrokeSettings and are reapplied to this new stroke just below.
        _waveStroke = new LxWaveStroke();
        _line.getStyle().setCustomStroke(_waveStroke);

        _lxCSGraph.add(_line);
        
        add(_lxCSView, BorderLayout.CENTER);
        
        initalizeWaveStrokePanel();
        updateWaveStrokePanel();                         
      }
      
      super.paintComponent(g);
    }
  };
  
  _previewL = new JLabel(Resources.get(STROKE_PREVIEW, "Preview:"));
  ct = new GridBagConstraints(0, 3, 2, 1, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 10, 0), 0, 0);
  add(_previewL, ct);
  // The preview starts at grid row 8, spans 8 columns and 4 rows, and the internal padding of 50
  // in each direction enlarges its minimum size.
  ct = new GridBagConstraints(0, 8, 8, 4, 100.0, 100.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 10, 10, 10), 50, 50);
  add(_waveStrokeViewPanel, ct);  
}

  void initalizeWaveStrokePanel(){
    // Float.toString formats each value, so a width of 3 shows as "3.0".
    _waveWidthDTF.setText(new Float(WaveStrokeSettings._waveWidth).toString());
    _waveLengthDTF.setText(new Float(WaveStrokeSettings._waveLength).toString());
    _waveAmplitudeDTF.setText(new Float(WaveStrokeSettings._waveAmplitude).toString());
  }
  
  /**
   * Runs from setCustomStroke, from the preview's first paint and after each field edit.
   */
  void updateWaveStrokePanel(){
    _waveStroke.setWaveWidth(WaveStrokeSettings._waveWidth);
    _waveStroke.setWaveLength(WaveStrokeSettings._waveLength);
    _waveStroke.setWaveAmplitude(WaveStrokeSettings._waveAmplitude);

    _waveStrokeViewPanel.repaint();
  }

/**
 * The defaults are width 3, wavelength 30 and amplitude 20; being static, they persist across
 * panels and calls.
 */
static class WaveStrokeSettings{
  static float  _waveWidth         = 3;
  static float  _waveLength        = 30.0f;
  static float  _waveAmplitude     = 20.0f;
}

private LxFocusActionListener _waveStrokeAction = new LxFocusActionListener(){
  public void actionPerformed(java.awt.event.ActionEvent evt){
    // The source decides which setting changes. Empty text and a value of zero leave the setting
    // unchanged, and negative input is made positive, so "-5" stores 5.
    if(evt.getSource() == _waveWidthDTF){
      if(_waveWidthDTF.getText().length() == 0)
        return;
        
      float value = Math.abs((new Float(_waveWidthDTF.getText())).floatValue());
      if(value == 0.0f)
        return;
        
      WaveStrokeSettings._waveWidth = value;
    }
    else if(evt.getSource() == _waveLengthDTF){
      if(_waveLengthDTF.getText().length() == 0)
        return;
        
      float value = Math.abs((new Float(_waveLengthDTF.getText())).floatValue());
      if(value == 0.0f)
        return;
        
      WaveStrokeSettings._waveLength = value;
    }  
    else if(evt.getSource() == _waveAmplitudeDTF){
      if(_waveAmplitudeDTF.getText().length() == 0)
        return;
        
      float value = Math.abs((new Float(_waveAmplitudeDTF.getText())).floatValue());
      if(value == 0.0f)
        return;
        
      WaveStrokeSettings._waveAmplitude = value;
    }

    // Also runs when the source is none of the three fields, which reapplies the unchanged
    // settings and repaints.
    updateWaveStrokePanel();
  }
};

}
