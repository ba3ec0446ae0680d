/*
 * Opens an extra editing view of an existing graph in its own window. processAction picks a
 * standalone or internal-frame dialog, gets the view from the maker or the graph, and shares the
 * layers of view 0 with it. It then builds an optional menubar, popup and toolbars from resource
 * keys and shows the result. While these are built, GUI's active view is switched to the new view
 * and then switched back. Setting the view's graph to null hides the dialog, and zoom changes
 * update its title.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

final class AddViewAction extends LxAbstractAction implements Constants {
   private static final String ACTION = "add-view";
   private static final String DIALOG_TITLE = "add-viewTitle";
   private static final String VIEW = "new";
   /**
    * These resource keys control which optional bars and menus are built; a key with no resource
    * entry is skipped.
    */
   private static final String MENUBAR = "newMenubar";
   private static final String TOOLBAR_NORTH = "newNorth";
   private static final String TOOLBAR_SOUTH = "newSouth";
   private static final String TOOLBAR_EAST = "newEast";
   private static final String TOOLBAR_WEST = "newWest";
   private static final String VIEW_POPUP = "newViewPopup";
   private final LxAbstractGraph _graph;
   private final JLooxMaker _jlm;

   public AddViewAction(LxAbstractGraph graph, JLooxMaker maker) {
      super("add-view", Constants.BLANK, Constants.BLANK, "com/gardaria/jloox/editor/images/add_view.gif", true);
      this._graph = graph;
      this._jlm = maker;
   }

   public void processAction(ActionEvent event) {
      JInternalFrame internalFrame = Util.getInternalFrame(this._graph);
      // A graph outside any internal frame gets a standalone dialog; otherwise the dialog is tied
      // to that internal frame. Its title starts at zoom 1.0.
      final DialogFrame dialog = internalFrame == null ? new DialogFrame(Resources.getMessage("add-viewTitle", 1.0F)) : new DialogFrame(internalFrame, Resources.getMessage("add-viewTitle", 1.0F), false);
      if (dialog.getDialog() instanceof JFrame) {
         ((JFrame)dialog.getDialog()).setIconImage((new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif"))).getImage());
      } else if (dialog.getDialog() instanceof JInternalFrame) {
         ((JInternalFrame)dialog.getDialog()).setFrameIcon(new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));
      }

      LxAbstractView view;
      // A maker, when given, builds the view; otherwise the graph adds a plain view itself.
      if (this._jlm != null) {
         view = this._jlm.createView(this._graph);
      } else {
         view = this._graph.addView();
      }

      view.setHandlesVisibleOnDrag(false);
      // Reuses the layers of the graph's first view, so the graph must already have a view at
      // index 0.
      view.setLayers(this._graph.getView(0).getLayers());
      // The new view stays active while the menus and toolbars below are configured with a null
      // owner; the earlier view is restored at the end.
      LxAbstractView previousView = GUI.setActiveView(view);
      Container panel = new JPanel(new BorderLayout());
      view.addMouseListener(GUI.getMousePopupListener(null, view));
      final LxAbstractView shownView = view;
      view.addPropertyChangeListener(new PropertyChangeListener() {
         public void propertyChange(PropertyChangeEvent changeEvent) {
            // A graph changed to null means the view was detached, for example by windowClosing
            // below.
            if (changeEvent.getPropertyName().equals("graph") && changeEvent.getNewValue() == null) {
               // Hide the dialog later, outside of the property change notification
               Timer timer = new Timer(0, new ActionListener() {
                  public void actionPerformed(ActionEvent timerEvent) {
                     dialog.setVisible(false);
                  }
               });
               timer.setRepeats(false);
               timer.start();
            } else if (changeEvent.getPropertyName().equals("zoom")) {
               // The title follows the view's zoom; a factor of 2.0 is passed to the message as
               // 2.0F.
               dialog.setTitle(Resources.getMessage("add-viewTitle", (float)shownView.getZoomFactor()));
            }

         }
      });
      // Only standalone frames get this close handler, so an internal-frame dialog does not detach
      // its view here.
      if (dialog.getDialog() instanceof JFrame) {
         ((JFrame)dialog.getDialog()).addWindowListener(new WindowListener() {
            public void windowClosing(WindowEvent windowEvent) {
               dialog.hide();
               // Detaching the view fires the "graph" change above, which hides the dialog again
               // later through the timer.
               shownView.setGraph((LxAbstractGraph)null);
            }

            public void windowOpened(WindowEvent windowEvent) {
            }

            public void windowIconified(WindowEvent windowEvent) {
            }

            public void windowDeiconified(WindowEvent windowEvent) {
            }

            public void windowClosed(WindowEvent windowEvent) {
            }

            public void windowActivated(WindowEvent windowEvent) {
            }

            public void windowDeactivated(WindowEvent windowEvent) {
            }
         });
      }

      if (Resources.get("newMenubar") != null) {
         dialog.setJMenuBar(GUI.configureMenubar(null, new JMenuBar(), "newMenubar"));
      }

      JScrollPane scrollPane = new JScrollPane();
      // The scroll pane's preferred size sets the starting window size when pack runs.
      scrollPane.setPreferredSize(new Dimension(450, 550));
      scrollPane.setViewportView(view);
      // The viewport keeps an off-screen image of the view for scrolling.
      scrollPane.getViewport().setBackingStoreEnabled(true);
      if (Resources.get("newViewPopup") != null) {
         view.setPopupMenu((JPopupMenu)GUI.configureMenu(null, new JPopupMenu(), "newViewPopup", null));
      }

      if (Resources.get("newWest") != null) {
         // West and East toolbars use orientation 1 (vertical); North and South use 0
         // (horizontal).
         panel.add(GUI.configureMenu(null, new JToolBar(1), "newWest", null), "West");
      }

      if (Resources.get("newNorth") != null) {
         panel.add(GUI.configureMenu(null, new JToolBar(0), "newNorth", null), "North");
      }

      if (Resources.get("newEast") != null) {
         panel.add(GUI.configureMenu(null, new JToolBar(1), "newEast", null), "East");
      }

      if (Resources.get("newSouth") != null) {
         panel.add(GUI.configureMenu(null, new JToolBar(0), "newSouth", null), "South");
      }

      GUI.setActiveView(previousView);
      dialog.getContentPane().add(panel, "Center");
      // The scroll pane fills the center of the panel, surrounded by whichever toolbars were
      // added.
      panel.add(scrollPane, "Center");
      dialog.pack();
      dialog.show();
   }
}
