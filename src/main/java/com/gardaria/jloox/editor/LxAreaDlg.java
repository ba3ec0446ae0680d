/*
 * Shows a small dialog in which the user picks one of four ways to combine shapes (fuse, subtract,
 * intersect, xor) and applies it through the LxLogicalAreaOperationAction passed to the
 * constructor. The constructor stores that action, centers the dialog on its parent and builds the
 * panels with createDlgGUI, which wires every button to the single listener _overallControl.
 * Choosing a radio button sets the matching flag on the action and clears the other three. Apply
 * asks the action to process the selected objects, and Close only hides the dialog. When the
 * dialog is shown or hidden, LxViewManager is told, with the dialog title passed along.
 */
package com.gardaria.jloox.editor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class LxAreaDlg extends DialogFrame implements Constants {
    // Resources keys
    private static final String DIALOG = "area-dialog";
    /**
     * Each key is DIALOG plus a suffix, so this one is "area-dialogTitle"; every lookup below
     * passes its key to Resources.get with an English text beside it.
     */
    private static final String DIALOG_TITLE = DIALOG + "Title";
    private static final String DIALOG_BUTTON_FUSE = DIALOG + "ButtonFuseLabel";
    private static final String DIALOG_BUTTON_SUBTRACT = DIALOG
            + "ButtonSubtractLabel";
    private static final String DIALOG_BUTTON_INTERSECT = DIALOG
            + "ButtonIntersectLabel";
    private static final String DIALOG_BUTTON_XOR = DIALOG + "ButtonXorLabel";
    private static final String DIALOG_BUTTON_APPLY = DIALOG
            + "ButtonApplyLabel";
    private static final String DIALOG_BUTTON_CLOSE = DIALOG
            + "ButtonCloseLabel";
    private static final String DIALOG_BORDER_TITLE = DIALOG
            + "BorderTitleLabel";

    // Action performing the area operations
    private LxLogicalAreaOperationAction _parent = null;

    // GUI elements
    private JPanel _mainPanel = null;

    private JPanel _commandPanel = null;

    private JPanel _inputPanel = null;

    /**
     * Fuse is the only button created selected, so it is the one shown as chosen when the dialog
     * first opens.
     */
    private JRadioButton _fusionB = new JRadioButton(Resources.get(
            DIALOG_BUTTON_FUSE, "Fuse"), true);

    private JRadioButton _substractionB = new JRadioButton(Resources.get(
            DIALOG_BUTTON_SUBTRACT, "Subtract"), false);

    private JRadioButton _intersectB = new JRadioButton(Resources.get(
            DIALOG_BUTTON_INTERSECT, "Intersect"), false);

    private JRadioButton _xorB = new JRadioButton(Resources.get(
            DIALOG_BUTTON_XOR, "Xor"), false);

    /**
     * Holds the four radio buttons so that selecting one deselects the others.
     */
    private ButtonGroup _workingModeG = new ButtonGroup();

    private JButton _applyB = new JButton(Resources.get(DIALOG_BUTTON_APPLY,
            "Apply"));

    private JButton _closeB = new JButton(Resources.get(DIALOG_BUTTON_CLOSE,
            "Close"));

    /**
     * One listener serves all six buttons, telling them apart by comparing the event source by
     * identity. For a radio button, the flags are written only when it ends up selected, so each
     * selection leaves exactly one of fusion, subtraction, intersection and xor set true on the
     * action.
     */
    private ActionListener _overallControl = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            Object c = e.getSource();
            if (c == _fusionB) {
                if (_fusionB.isSelected()) {
                    _parent.setFusion(true);
                    _parent.setSubstraction(false);
                    _parent.setIntersection(false);
                    _parent.setXor(false);
                }
            } else if (c == _substractionB) {
                if (_substractionB.isSelected()) {
                    _parent.setFusion(false);
                    _parent.setSubstraction(true);
                    _parent.setIntersection(false);
                    _parent.setXor(false);
                }
            } else if (c == _intersectB) {
                if (_intersectB.isSelected()) {
                    _parent.setFusion(false);
                    _parent.setSubstraction(false);
                    _parent.setIntersection(true);
                    _parent.setXor(false);
                }
            } else if (c == _xorB) {
                if (_xorB.isSelected()) {
                    _parent.setFusion(false);
                    _parent.setSubstraction(false);
                    _parent.setIntersection(false);
                    _parent.setXor(true);
                }
            } else if (c == _applyB) {
                _parent.processSelectedObjects();
            } else if (c == _closeB) {
                // Hides rather than disposes, so the same dialog, with its chosen mode, can be
                // shown again.
                LxAreaDlg.this.setVisible(false);
            }
        }
    };

    public LxAreaDlg(Component parent, LxLogicalAreaOperationAction parentAction) {
        super(parent, Resources.get(DIALOG_TITLE, "Combine Shapes"), false);
        // getDialog can return null here, in which case no show or hide listener is attached and
        // LxViewManager is never told about the dialog's visibility.
        Component dialog = this.getDialog();
        if (dialog != null) {
            dialog.addComponentListener(new ComponentAdapter() {
                public void componentShown(ComponentEvent e) {
                    // Show and hide pass the same title text, built from the same key and
                    // fallback, to the matching LxViewManager calls.
                    LxViewManager.focusOnCurrentInternalFrame(Resources.get(
                            DIALOG_TITLE, "Combine Shapes"));
                }

                public void componentHidden(ComponentEvent e) {
                    LxViewManager.unfocusOnCurrentInternalFrame(Resources.get(
                            DIALOG_TITLE, "Combine Shapes"));
                }
            });
        }
        // Keep a reference to our parent
        _parent = parentAction;
        // Centered with respect to parent
        this.setLocationRelativeTo(parent);
        // Create dialog GUI
        createDlgGUI();
    }

    public void dispose() {
        super.dispose();
    }

    private void createDlgGUI() {
        // Create layout
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        _mainPanel = new JPanel();
        _mainPanel.setLayout(new BorderLayout());
        this.getContentPane().setLayout(new BorderLayout());
        this.getContentPane().add(_mainPanel, BorderLayout.CENTER);

        // Create input panel
        _inputPanel = new JPanel();
        _inputPanel.setLayout(gbl);
        _mainPanel.add(_inputPanel, BorderLayout.CENTER);

        // Define border
        Border inputPanelBorder = BorderFactory.createEtchedBorder();
        TitledBorder inputPanelTitledBorder = BorderFactory.createTitledBorder(
                inputPanelBorder, Resources.get(DIALOG_BORDER_TITLE,
                        "Chose Operation"));
        _inputPanel.setBorder(inputPanelTitledBorder);

        // Each radio button sits in column 1 spanning two columns, on rows 1 to 4 in turn; equal
        // weights of 100 share any extra space evenly, BOTH fills the cell, and the insets leave
        // 10 pixels on the left and right.
        gbc = new GridBagConstraints(1, 1, 2, 1, 100.0, 100.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        10, 0, 10), 0, 0);
        // Listener, panel and group are set the same way for each button; a button left out of
        // _workingModeG could be selected alongside another.
        _fusionB.addActionListener(_overallControl);
        _inputPanel.add(_fusionB, gbc);
        _workingModeG.add(_fusionB);

        gbc = new GridBagConstraints(1, 2, 2, 1, 100.0, 100.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        10, 0, 10), 0, 0);
        _substractionB.addActionListener(_overallControl);
        _inputPanel.add(_substractionB, gbc);
        _workingModeG.add(_substractionB);

        gbc = new GridBagConstraints(1, 3, 2, 1, 100.0, 100.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        10, 0, 10), 0, 0);
        _intersectB.addActionListener(_overallControl);
        _inputPanel.add(_intersectB, gbc);
        _workingModeG.add(_intersectB);

        gbc = new GridBagConstraints(1, 4, 2, 1, 100.0, 100.0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,
                        10, 0, 10), 0, 0);
        _xorB.addActionListener(_overallControl);
        _inputPanel.add(_xorB, gbc);
        _workingModeG.add(_xorB);

        // Create command panel
        _commandPanel = new JPanel();
        _commandPanel.setLayout(new FlowLayout());
        // Apply and Close sit in one row below the options.
        _mainPanel.add(_commandPanel, BorderLayout.SOUTH);

        _applyB.addActionListener(_overallControl);
        _commandPanel.add(_applyB);
        _closeB.addActionListener(_overallControl);
        _commandPanel.add(_closeB);
    }
}
