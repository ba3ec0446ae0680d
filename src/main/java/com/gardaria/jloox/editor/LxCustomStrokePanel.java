/*
 * Builds a panel where the user picks a custom stroke kind (composite, shape, text, wave or none),
 * edits it in a kind-specific sub-panel, and applies it to the selected vectorial objects of a
 * graph. createGUI stacks three parts in one grid: the radio selector, the editor held in
 * _customStrokePanel, and a row of Apply, Update and Close buttons. Clicking a kind runs
 * switchStrokePanel, which replaces the editor with a new one and resizes this panel. Apply writes
 * the editor's stroke into the style of each selected LxVectorial, then updatePanel reads the
 * styles back to re-sync the radios and the editor.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCompositeStroke;
import com.gardaria.jloox.LxConstants;
import com.gardaria.jloox.LxCustomStroke;
import com.gardaria.jloox.LxShapeStroke;
import com.gardaria.jloox.LxTextStroke;
import com.gardaria.jloox.LxVectorial;
import com.gardaria.jloox.LxWaveStroke;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

public class LxCustomStrokePanel extends JPanel implements LxConstants
{
    /**
     * Prefix shared by every resource key below, so each key is this prefix plus a suffix such as
     * "BorderLabel".
     */
    private static final String STROKE_TYPE = "custom-stroke-type";
    private static final String BORDER = STROKE_TYPE + "BorderLabel";
    private static final String NAME_COMPOSITE = STROKE_TYPE + "CompositeLabel";
    private static final String NAME_SHAPE = STROKE_TYPE + "ShapeLabel";
    private static final String NAME_TEXT = STROKE_TYPE + "TextLabel";
    private static final String NAME_WAVE = STROKE_TYPE + "WaveLabel";
    private static final String NAME_NONE = STROKE_TYPE + "NoneLabel";

    private static final String ACTION_APPLY = STROKE_TYPE + "ApplyLabel";
    private static final String ACTION_UPDATE = STROKE_TYPE + "UpdateLabel";
    private static final String ACTION_CLOSE = STROKE_TYPE + "CloseLabel";

    /**
     * Dialog hosting this panel: it is packed after each editor swap and hidden by Close. It may
     * be null, and both uses check for that.
     */
    private DialogFrame _parent = null;

    private LxAbstractView _lxView = null;
    private LxAbstractGraph _lxGraph = null;

    private JPanel _selectCustomStrokePanel = null;
    private JRadioButton _compositeStrokeRB = null;
    private JRadioButton _shapeStrokeRB = null;
    private JRadioButton _textStrokeRB = null;
    private JRadioButton _waveStrokeRB = null;
    private JRadioButton _noStrokeRB = null;

    /**
     * Editor for the selected kind, shown in the grid cell at row 4. It is cast to JPanel whenever
     * it is added, removed or shown, so each implementation placed here must also be a JPanel or
     * the cast throws ClassCastException.
     */
    private CustomStrokePanelIF _customStrokePanel = null;

    private JPanel _okPanel = null;
    private JButton _applyB = null;
    private JButton _updateB = null;
    private JButton _closeB = null;

    /**
     * Constructs a LxCustomStrokePanel.
     */
    public LxCustomStrokePanel(DialogFrame parent, LxAbstractView lxview, LxAbstractGraph lxgraph)
    {
        _parent = parent;
        setLxView(lxview);
        setLxGraph(lxgraph);

        // Matches the size switchStrokePanel sets for the composite editor, which is the editor
        // shown first.
        Dimension panelSize = new Dimension(315, 600);
        this.setSize(panelSize);
        this.setPreferredSize(panelSize);

        createGUI();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // INTERNAL
    //////////////////////////////////////////////////////////////////////////////////////

    void updatePanel()
    {
        // Re-syncs the radios and the editor with the selected objects. Non-LxVectorial objects
        // are skipped and each vectorial one overwrites what the previous one set, so with several
        // selected the last vectorial object in the array decides what is shown. With no vectorial
        // object selected nothing changes.
        Object[] selectedObjects = getLxGraph().getSelectedObjects();
        LxVectorial lxVectorial = null;
        for (int i = 0; i < selectedObjects.length; i++)
        {
            if (selectedObjects[i] instanceof LxVectorial)
            {
                lxVectorial = (LxVectorial) selectedObjects[i];

                // The matching radio is selected before switchStrokePanel runs, because that
                // method builds the editor from whichever radio is selected. A stroke of any other
                // class keeps the current radio, and that radio's editor is rebuilt and given the
                // stroke.
                LxCustomStroke lxCustomStroke = lxVectorial.getStyle().getCustomStroke();
                // With no custom stroke only the None radio is selected; the current editor stays
                // in place with its contents.
                if (lxCustomStroke != null)
                {
                    if (lxCustomStroke instanceof LxCompositeStroke)
                        _compositeStrokeRB.setSelected(true);
                    else if (lxCustomStroke instanceof LxShapeStroke)
                        _shapeStrokeRB.setSelected(true);
                    else if (lxCustomStroke instanceof LxTextStroke)
                        _textStrokeRB.setSelected(true);
                    else if (lxCustomStroke instanceof LxWaveStroke)
                        _waveStrokeRB.setSelected(true);

                    // setSelected does not fire ActionEvents, so the radio change above does not
                    // trigger the swap and it is requested here. The swap always creates a new
                    // editor, dropping edits made in the old one, and the stroke is then loaded
                    // into it.
                    switchStrokePanel();
                    _customStrokePanel.setCustomStroke(lxCustomStroke);
                }
                else _noStrokeRB.setSelected(true);
            }
        }

        // Relayout is requested because the editor may have been replaced.
        revalidate();
    }

    /**
     * Replaces the editor with a new one for the selected kind and sizes this panel for it, for
     * example 370 by 690 for the shape editor and 315 by 500 for the wave editor. With None
     * selected no branch matches, so the same editor object is added back and the size is
     * unchanged.
     */
    void switchStrokePanel()
    {
        ((JPanel) _customStrokePanel).setVisible(false);
        // Same cell as in createGUI (column 0, row 4, two columns wide), but with HORIZONTAL fill
        // instead of BOTH, so after the first swap the editor stretches only sideways.
        GridBagConstraints panelGridBagConstraints =
                new GridBagConstraints(0, 4, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                        GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 50, 0);

        // The old editor is removed by reference before the field is overwritten, after which this
        // panel no longer holds it.
        this.remove((JPanel) _customStrokePanel);
        if (_compositeStrokeRB.isSelected())
        {
            _customStrokePanel = new CompositeStrokePanel();
            Dimension panelSize = new Dimension(315, 600);
            this.setSize(panelSize);
            this.setPreferredSize(panelSize);
        }
        else if (_shapeStrokeRB.isSelected())
        {
            _customStrokePanel = new ShapeStrokePanel();
            Dimension panelSize = new Dimension(370, 690);
            this.setSize(panelSize);
            this.setPreferredSize(panelSize);
        }
        else if (_textStrokeRB.isSelected())
        {
            _customStrokePanel = new TextStrokePanel();
            Dimension panelSize = new Dimension(315, 550);
            this.setSize(panelSize);
            this.setPreferredSize(panelSize);
        }
        else if (_waveStrokeRB.isSelected())
        {
            _customStrokePanel = new WaveStrokePanel();
            Dimension panelSize = new Dimension(315, 500);
            this.setSize(panelSize);
            this.setPreferredSize(panelSize);
        }

        this.add((JPanel) _customStrokePanel, panelGridBagConstraints);

        ((JPanel) _customStrokePanel).setVisible(true);

       // pack sizes the dialog to the preferred size set above; without a parent only this panel's
       // own size changes.
       if (_parent != null)
            _parent.pack();
    }

    void setLxView(LxAbstractView view)
    {
        _lxView = view;
    }

    LxAbstractView getLxView()
    {
        return _lxView;
    }

    void setLxGraph(LxAbstractGraph graph)
    {
        _lxGraph = graph;
    }

    LxAbstractGraph getLxGraph()
    {
        return _lxGraph;
    }

    ///////////////////////////////////////////////////////////////////////////////
    // PRIVATE
    ///////////////////////////////////////////////////////////////////////////////

    private void createGUI()
    {
        // One GridBagLayout instance serves the selector panel, the button panel and this panel.
        // The selector stacks its five radios in rows 0 to 4; this panel puts the selector, editor
        // and buttons in rows 0, 4 and 6.
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // select custom stroke type ---------------------------------------------------------
        _selectCustomStrokePanel = new JPanel();
        _selectCustomStrokePanel.setLayout(gridBag);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                null, Resources.get(BORDER, "Select Custom Stroke"));
        _selectCustomStrokePanel.setBorder(titledBorder);

        _compositeStrokeRB = new JRadioButton(Resources.get(NAME_COMPOSITE, "Composite Stroke"));
        // Composite is the default kind, matching the CompositeStrokePanel created below as the
        // first editor.
        _compositeStrokeRB.setSelected(true);
        _compositeStrokeRB.addActionListener(_customStrokeAction);
        GridBagConstraints compositeStrokeRBGridBagConstraints =
                new GridBagConstraints(0, 0, 2, 1, 100.0, 100.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0);
        _selectCustomStrokePanel.add(_compositeStrokeRB, compositeStrokeRBGridBagConstraints);

        _shapeStrokeRB = new JRadioButton(Resources.get(NAME_SHAPE, "Shape Stroke"));
        _shapeStrokeRB.setSelected(false);
        _shapeStrokeRB.addActionListener(_customStrokeAction);
        GridBagConstraints shapeStrokeRBGridBagConstraints =
                new GridBagConstraints(0, 1, 2, 1, 100.0, 100.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0);
        _selectCustomStrokePanel.add(_shapeStrokeRB, shapeStrokeRBGridBagConstraints);

        _textStrokeRB = new JRadioButton(Resources.get(NAME_TEXT, "Text Stroke"));
        _textStrokeRB.setSelected(false);
        _textStrokeRB.addActionListener(_customStrokeAction);
        GridBagConstraints textStrokeRBGridBagConstraints =
                new GridBagConstraints(0, 2, 2, 1, 100.0, 100.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0);
        _selectCustomStrokePanel.add(_textStrokeRB, textStrokeRBGridBagConstraints);

        _waveStrokeRB = new JRadioButton(Resources.get(NAME_WAVE, "Wave Stroke"));
        _waveStrokeRB.setSelected(false);
        _waveStrokeRB.addActionListener(_customStrokeAction);
        GridBagConstraints waveStrokeRBGridBagConstraints =
                new GridBagConstraints(0, 3, 2, 1, 100.0, 100.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0);
        _selectCustomStrokePanel.add(_waveStrokeRB, waveStrokeRBGridBagConstraints);

        _noStrokeRB = new JRadioButton(Resources.get(NAME_NONE, "None"));
        _noStrokeRB.setSelected(false);
        _noStrokeRB.addActionListener(_customStrokeAction);
        GridBagConstraints noneStrokeRBGridBagConstraints =
                new GridBagConstraints(0, 4, 2, 1, 100.0, 100.0, GridBagConstraints.WEST,
                                            GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 50, 0);
        _selectCustomStrokePanel.add(_noStrokeRB, noneStrokeRBGridBagConstraints);

        // The group makes the five radios mutually exclusive: selecting one clears the one
        // selected before.
        ButtonGroup radioButtonGroup = new ButtonGroup();
        radioButtonGroup.add(_compositeStrokeRB);
        radioButtonGroup.add(_shapeStrokeRB);
        radioButtonGroup.add(_textStrokeRB);
        radioButtonGroup.add(_waveStrokeRB);
        radioButtonGroup.add(_noStrokeRB);

        // custom stroke panel ---------------------------------------------------------------------
        _customStrokePanel = new CompositeStrokePanel();


        // ok panel ---------------------------------------------------------------------
        _okPanel = new JPanel();
        _okPanel.setLayout(gridBag);

        _applyB = new JButton(Resources.get(ACTION_APPLY, "Apply"));
        _applyB.addActionListener(_okPanelAction);
        // The three buttons share row 2 at grid columns 0, 3 and 6, each two columns wide.
        GridBagConstraints applyGridBagConstraints =
                new GridBagConstraints(0, 2, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 50, 0);
        _okPanel.add(_applyB, applyGridBagConstraints);

        _updateB = new JButton(Resources.get(ACTION_UPDATE, "Update"));
        _updateB.addActionListener(_okPanelAction);
        GridBagConstraints updateGridBagConstraints =
                new GridBagConstraints(3, 2, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 50, 0);
        _okPanel.add(_updateB, updateGridBagConstraints);

        _closeB = new JButton(Resources.get(ACTION_CLOSE, "Close"));
        _closeB.addActionListener(_okPanelAction);
        GridBagConstraints closeGridBagConstraints =
                new GridBagConstraints(6, 2, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 50, 0);
        _okPanel.add(_closeB, closeGridBagConstraints);


        // main layout --------------------------------------------------------------
        this.setLayout(gridBag);
        GridBagConstraints selectPanelGridBagConstraints =
                new GridBagConstraints(0, 0, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 50, 0);
        this.add(_selectCustomStrokePanel, selectPanelGridBagConstraints);
        GridBagConstraints panelGridBagConstraints =
                new GridBagConstraints(0, 4, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 50, 0);
        this.add((JPanel) _customStrokePanel, panelGridBagConstraints);
        GridBagConstraints okPanelGridBagConstraints =
                new GridBagConstraints(0, 6, 2, 1, 100.0, 100.0, GridBagConstraints.CENTER,
                                          GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 50, 0);
        this.add(_okPanel, okPanelGridBagConstraints);
    }

    /**
     * Listener on all five radios. Picking a stroke kind only swaps the editor and writes nothing
     * until Apply. Picking None instead clears the custom stroke on every selected LxVectorial at
     * once, without a repaint, and leaves the current editor in place.
     */
    private ActionListener _customStrokeAction = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == _compositeStrokeRB) switchStrokePanel();
            else if (e.getSource() == _shapeStrokeRB) switchStrokePanel();
            else if (e.getSource() == _textStrokeRB) switchStrokePanel();
            else if (e.getSource() == _waveStrokeRB) switchStrokePanel();
            else if (e.getSource() == _noStrokeRB)
            {
                Object[] selectedObjects = _lxGraph.getSelectedObjects();
                LxVectorial lxVectorial = null;
                for (int i = 0; i < selectedObjects.length; i++)
                {
                    if (selectedObjects[i] instanceof LxVectorial)
                    {
                        lxVectorial = (LxVectorial) selectedObjects[i];
                        lxVectorial.getStyle().setCustomStroke(null);
                    }
                }
            }
        }
    };

    /**
     * Listener on the three buttons; each click is matched to its button by comparing the event
     * source.
     */
    private ActionListener _okPanelAction = new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            if (e.getSource() == _applyB)
            {
                revalidate();

                // Every selected LxVectorial receives the result of one getCustomStroke call made
                // for that object, or no custom stroke when None is selected.
                Object[] selectedObjects = getLxGraph().getSelectedObjects();
                LxVectorial lxVectorial = null;
                for (int i = 0; i < selectedObjects.length; i++)
                {
                    if (selectedObjects[i] instanceof LxVectorial)
                    {
                        lxVectorial = (LxVectorial) selectedObjects[i];
                        lxVectorial.getStyle().setCustomStroke(
                                _noStrokeRB.isSelected() ? null : _customStrokePanel.getCustomStroke());
                    }
                }
                ((Component) getLxView()).repaint();

                // Reloads the radios and editor from what was just written, so the editor shown
                // afterwards is a new one filled from the last vectorial object's stroke.
                updatePanel();
            }
            else if (e.getSource() == _updateB)
            {
                // Update only re-reads the selection and writes nothing, which picks up a
                // selection change made while the panel is open.
                updatePanel();
            }
            else if (e.getSource() == _closeB)
            {
                // Close only hides the dialog; this panel and its current editor remain for the
                // next time the dialog is shown.
                if (_parent != null) _parent.setVisible(false);
            }
        }
    };
}
