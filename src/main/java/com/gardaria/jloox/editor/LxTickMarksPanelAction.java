/*
 * Opens a non-modal tick-marks dialog for the graph's first selected object. The dialog, its panel
 * and its buttons are built on the first run and kept in fields. Later runs only re-point the
 * panel at the view, refresh it from the selection and show the dialog again. While the dialog is
 * visible, the view manager covers the other internal frames, and hiding the dialog releases that
 * cover.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LxTickMarksPanelAction extends LxAbstractAction {

    private static final String ACTION = "tickmarks-dialog";

    private static final String ACTION_POPUPMENU_LABEL = "tickmarks-dialogPopupLabel";
    private static final String ACTION_POPUPMENU_TOOLTIP = "tickmarks-dialogPopupTooltipLabel";
    private static final String ACTION_TITLE = "tickmarks-dialogTitle";
    private static final String ACTION_UPDATE = "tickmarks-dialogUpdateLabel";
    private static final String ACTION_CLOSE = "tickmarks-dialogCloseLabel";

    private LxAbstractView _view = null;
    private LxAbstractGraph _graph = null;
    private DialogFrame _dialog = null;
    private LxTickMarksPanel _panel = null;

    /**
     * Create new tick marks panel action.
     *
     * @param graph a graph
     * @param view a view
     */
    public LxTickMarksPanelAction(LxAbstractGraph graph, LxAbstractView view) {
        super(ACTION, Resources.get(ACTION_POPUPMENU_LABEL, "Tickmarks..."), Resources.get(ACTION_POPUPMENU_TOOLTIP,
                "Manages object's tickmarks"), null, true);
        this._graph = graph;
        this._view = view;
    }

    /**
     * Creates and setup tickmarks panel in a non-modal dialog
     *
     * @param e an action event parameter
     */
    public void processAction(ActionEvent e) {
        // Deferred with invokeLater so the dialog is built and shown on the event dispatch thread
        // after the triggering event finishes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                displayDialog();
            }
        });
    }

    private void displayDialog() {
        // Reuse path: the dialog already exists, so only the view and the contents are refreshed.
        // With nothing selected, the panel keeps whatever object it showed last.
        if (_dialog != null) {
            _panel.setView(_view);
            if (_graph.getSelectedObjectCount() > 0) {
                LxComponent c = _graph.getSelectedObject(0);
                _panel.update(c);
            }

            _dialog.pack();
            _dialog.center();
            _dialog.setVisible(true);
            return;
        }

        _dialog = new DialogFrame(_view, Resources.get(ACTION_TITLE, "Manage Tickmarks"), false);

        _panel = new LxTickMarksPanel();
        if (_graph.getSelectedObjectCount() > 0) {
            _panel.update(_graph.getSelectedObject(0));
        }

        _dialog.getContentPane().setLayout(new BorderLayout());
        _dialog.getContentPane().add(_panel, BorderLayout.CENTER);
        
        // getDialog may return null; then no show/hide listener is attached, and the view manager
        // never covers the other frames for this dialog.
        Component dialog = _dialog.getDialog();
        if (dialog != null)
            dialog.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentShown(ComponentEvent e) {
                    // Each show raises the view manager's counter and displays its translucent
                    // cover, and the matching hide below lowers it. Shows and hides therefore have
                    // to stay paired.
                    LxViewManager.focusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Manage Tickmarks"));
                }

                @Override
                public void componentHidden(ComponentEvent e) {
                    LxViewManager.unfocusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Manage Tickmarks"));
                }
            });

        Container buttons = new JPanel();
        _dialog.getContentPane().add(buttons, BorderLayout.SOUTH);

        AbstractButton updateButton = new JButton();
        buttons.add(updateButton);
        updateButton.setText(Resources.get(ACTION_UPDATE, "Update"));
        updateButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent event) {
                // The selection is read again at click time, so selecting another object and
                // pressing Update retargets the panel. Pack then resizes the dialog to the new
                // content.
                if (_graph.getSelectedObjectCount() > 0) {
                    _panel.update(_graph.getSelectedObject(0));
                }
                _dialog.pack();
            }
        });

        AbstractButton closeButton = new JButton();
        buttons.add(closeButton);
        closeButton.setText(Resources.get(ACTION_CLOSE, "Close"));
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // Hidden rather than disposed, so the next run of the action takes the reuse path
                // above.
                _dialog.setVisible(false);
            }
        });

        _panel.setView(_view);

        // Packed before centering so the dialog already has its final size when it is positioned.
        _dialog.pack();
        _dialog.center();
        _dialog.setVisible(true);
    }

}
