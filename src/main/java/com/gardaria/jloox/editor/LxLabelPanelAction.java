/*
 * Builds a labels dialog for one graph and view on first use and shows it again on later uses. The
 * dialog holds an LxLabelPanel filled from the first selected object, with Apply, Update and Close
 * buttons. A container listener clears the panel when its object leaves the graph, and show and
 * hide events are reported to LxViewManager.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxContainerListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * This action pops-up a modeless dialog that can be used
 * to manage the label associated with selected objects.
 *
 */	
public class LxLabelPanelAction extends LxAbstractAction {

	/**
	 * Constructor for LxLabelPanelAction
	 */
	public LxLabelPanelAction(LxAbstractGraph graph, LxAbstractView view) {
		super(
			ACTION,
			Resources.get(ACTION_POPUPMENU_LABEL, "Labels..."),
			Resources.get(ACTION_POPUPMENU_TOOLTIP, "Manages object labels"),
			null,
			true);
      _graph = graph;
      _view = view;	
  }

	/**
	 * Method processAction.
	 * @param event ActionEvent
	 */
	public void processAction(ActionEvent event) {
		// Defers the dialog to the Swing event thread, after the triggering event has been
		// handled.
		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					 displayDialog();
				}
			});
	}

	private void displayDialog() {
  	
    // Later calls reuse the dialog and panel built by the first call, only re-binding the view and
    // reloading the panel from the first selected object; with nothing selected, the panel keeps
    // its previous content.
    if (_dialog != null) {
      _panel.setView(_view);

      // labels dialog management
      if (_graph.getSelectedObjectCount() > 0) {			
        _panel.update(_graph.getSelectedObject(0));
      }

      _dialog.pack();
      _dialog.center();
      _dialog.setVisible(true);
      return;
    } else {
      _dialog = new DialogFrame(_view, Resources.get(ACTION_TITLE, "Labels management"), false);
		  _panel = new LxLabelPanel();
      // The panel shows only an object of the graph: one that left it, as on Undo, Redo or
      // Delete, is dropped once the change is over.
      _graph.addContainerListener(new LxContainerListener() {
        public void componentAdded(LxContainerEvent e) {}
        public void componentRemoved(LxContainerEvent e) {
          // Deferred so the check runs once the removal has completed; the panel is cleared only
          // if the object it shows no longer belongs to this graph, so removals of other objects
          // leave it untouched.
          SwingUtilities.invokeLater(() -> {
            if (_panel._currentComponent != null && _panel._currentComponent.getGraph() != _graph)
              _panel.clear();
          });
        }
        public void componentRestacked(LxContainerEvent e) {}
      });
  		
      // labels dialog management
      if (_graph.getSelectedObjectCount() > 0) {			
        _panel.update(_graph.getSelectedObject(0));
      }
  		
      _dialog.getContentPane().setLayout(new BorderLayout());
      _dialog.getContentPane().add(_panel, BorderLayout.CENTER);

      // notifie le gestionnaire de vues quand le dialogue est affiché ou masqué
      Component comp = _dialog.getDialog();
      // The listener is attached only when the dialog exposes a component; the same title string
      // identifies this dialog to LxViewManager on both show and hide.
      if(comp != null) {
        comp.addComponentListener( new ComponentAdapter() {
          public void componentShown( ComponentEvent e) {
            LxViewManager.focusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Labels management") );
          }
          public void componentHidden( ComponentEvent e) {
            LxViewManager.unfocusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Labels management") );
          }
        } );
      }           

      JPanel bottomPanel = new JPanel();
      _dialog.getContentPane().add(bottomPanel, BorderLayout.SOUTH);
  		
      JButton button;

      button = new JButton();
      bottomPanel.add(button);
      button.setText(Resources.get(ACTION_APPLY, "Apply"));
      // Apply writes the panel's values to every selected object, not only the one it was loaded
      // from; nothing happens with an empty selection.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          if (_graph.getSelectedObjectCount() > 0) {
            _panel.apply(_graph.getSelectedObjects());
          }
        }
      });
  		
      button = new JButton();
      bottomPanel.add(button);
      button.setText(Resources.get(ACTION_UPDATE, "Update"));
      // Update reloads the panel from the first selected object and repacks, since the panel's
      // size may change with the loaded labels.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          if (_graph.getSelectedObjectCount() > 0) {
            _panel.update(_graph.getSelectedObject(0));
          }
          _dialog.pack();
        }
      });
  		
      button = new JButton();
      bottomPanel.add(button);
      button.setText(Resources.get(ACTION_CLOSE, "Close"));
      // Close only hides the dialog, so the next displayDialog call finds it and reuses it.
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent event) {
          _dialog.setVisible(false);
        }
      });
  		
      _panel.setView(_view);
  		
      _dialog.pack();
      _dialog.center();
      _dialog.setVisible(true);
    }
	}
	
  private LxAbstractView _view = null;
	private LxAbstractGraph _graph = null;	
	private DialogFrame _dialog = null;
	private LxLabelPanel _panel = null;
	
	/**
	 * Resource keys looked up through Resources.get, each paired at the call site with an English
	 * default text.
	 */
	private static final String ACTION = "labels-dialog";
	private static final String ACTION_POPUPMENU_LABEL = "labels-dialogPopupLabel";
	private static final String ACTION_POPUPMENU_TOOLTIP = "labels-dialogPopupTooltipLabel";
	private static final String ACTION_TITLE = "labels-dialogTitle";	
	private static final String ACTION_APPLY = "labels-dialogApplyLabel";	
	private static final String ACTION_UPDATE = "labels-dialogUpdateLabel";	
	private static final String ACTION_CLOSE = "labels-dialogCloseLabel";		
}
