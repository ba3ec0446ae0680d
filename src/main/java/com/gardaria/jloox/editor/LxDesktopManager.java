/*
 * Desktop manager for the main window's internal frames. When an LxInternalFrame that is not
 * iconified is activated, its menu bar and the four side components of its editor move into the
 * main JFrame, and the previously active frame gets its menu bar back. Fields remember what is
 * currently moved so the next activation can swap it out. Activating an LxInternalFrame also
 * enables the graph's delete-selection action; activating any other internal frame disables it on
 * the current frame's graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.DefaultDesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

class LxDesktopManager extends DefaultDesktopManager
{
	/**
	 * Main window whose menu bar and content pane regions receive the active editor's components.
	 */
	private JFrame _frame = null;
	private JDesktopPane _desktop = null;
	
	/**
	 * Last non-iconified LxInternalFrame activated, and the menu bar taken from it and shown in
	 * _frame; the bar is returned to that frame on the next such activation.
	 */
	private JInternalFrame _currentInternalFrame = null;
	private LxAbstractGraph _currentGraph = null;
	private JMenuBar _currentMenubar = null;

	/**
	 * Components currently in the main content pane's WEST, EAST, NORTH and SOUTH regions, taken
	 * from the active editor.
	 */
	private JComponent _currentWestToolBar = null;
	private JComponent _currentEastToolBar = null;
	private JComponent _currentNorthPanel = null;
	private JComponent _currentSouthToolBar = null;

	/**
	 * Constructor.
	 */
	public LxDesktopManager(JFrame frame, JDesktopPane desktop)
	{
		_frame = frame;
		_desktop = desktop;
	}

	/**
	 * Activates a frame.
	 */
	public void activateFrame(JInternalFrame internalFrame)
	{
        // Default activation runs first. The code below expects the internal frame's first content
        // child to be a JLooxMaker; the cast throws ClassCastException otherwise.
        super.activateFrame(internalFrame);
        
        if (internalFrame instanceof LxInternalFrame)
        {
            LxAbstractGraph graphx = ((JLooxMaker) internalFrame.getContentPane().getComponent(0)).getGraph();
            graphx.getAction("delete-selection").setEnabled(true);
            // Recorded so that activating a frame of another type can still reach this frame's
            // graph.
            LxViewManager.setCurrentInternalFrame((LxInternalFrame) internalFrame);

            JLooxMaker currentLooxMaker = ((JLooxMaker) internalFrame.getContentPane().getComponent(0));
            LxAbstractGraph currentGraph = currentLooxMaker.getGraph();

            // An iconified frame leaves the menu bar, the regions and the tracking fields as they
            // are.
            if (internalFrame.isIcon())
            {
                setEnabled(_currentMenubar, false);
                setEnabled(_currentWestToolBar, false);
                setEnabled(_currentEastToolBar, false);
                setEnabled(_currentNorthPanel, false);
                setEnabled(_currentSouthToolBar, false);
            }
            else
            {
                setEnabled(_currentMenubar, true);
                setEnabled(_currentWestToolBar, true);
                setEnabled(_currentEastToolBar, true);
                setEnabled(_currentNorthPanel, true);
                setEnabled(_currentSouthToolBar, true);

                // The previous frame's bar is hidden and handed back to that frame before the new
                // bar is taken.
                if (_currentMenubar != null)
                {
                    if (_currentMenubar != null)
                    {
                        _currentMenubar.setVisible(false);
                        _currentInternalFrame.setJMenuBar(_currentMenubar);
                    }
                }

                JMenuBar currentMenuBar = internalFrame.getJMenuBar();
                if (currentMenuBar != null)
                {
                    currentMenuBar.setVisible(false);
                }
                // The new bar is detached from its internal frame before being placed on the main
                // frame, so it appears once, at the top of the window.
                internalFrame.setJMenuBar(null);

                if (currentMenuBar != null)
                {
                    currentMenuBar.setVisible(true);
                    _frame.setJMenuBar(currentMenuBar);
                }
                // Both fields are updated even when the new frame has no bar; a null bar is then
                // remembered and nothing is handed back next time.
                _currentMenubar = currentMenuBar;
                _currentInternalFrame = internalFrame;

                // west toolbar ........................................................................
                JToolBar currentToolBar = currentLooxMaker.getToolBar("west");
                // Each region follows the same steps: remove what the previous editor put there,
                // add this editor's component, remember it. A null from getToolBar or getPanel
                // leaves the region empty.
                replaceComponent(currentToolBar, _currentWestToolBar, BorderLayout.WEST);
                _currentWestToolBar = currentToolBar;

                // east toolbar ........................................................................
                currentToolBar = currentLooxMaker.getToolBar("east");
                replaceComponent(currentToolBar, _currentEastToolBar, BorderLayout.EAST);
                _currentEastToolBar = currentToolBar;

                // north panel .........................................................................
                JComponent currentPanel = currentLooxMaker.getPanel("north");
                replaceComponent(currentPanel, _currentNorthPanel, BorderLayout.NORTH);
                _currentNorthPanel = currentPanel;

                // south toolbar .......................................................................
                currentToolBar = currentLooxMaker.getToolBar("south");
                replaceComponent(currentToolBar, _currentSouthToolBar, BorderLayout.SOUTH);
                _currentSouthToolBar = currentToolBar;
            }
        }
        else
        {
            // Expects LxViewManager to hold an earlier activated frame whose first content child
            // is a JLooxMaker.
            LxAbstractGraph graphx = ((JLooxMaker) LxViewManager.getCurrentInternalFrame().getContentPane().getComponent(0)).getGraph();
            graphx.getAction("delete-selection").setEnabled(false);
        }
	}

	private void setEnabled(Component c, boolean enabled)
	{
		// Intentionally does nothing.
	}

	/**
	 * Swaps one BorderLayout region of the main frame. When current is null the old component is
	 * removed and the region stays empty.
	 */
	private void replaceComponent(JComponent current, JComponent old, Object constraints)
	{
		if (old != null)
		{
			old.setVisible(false);
			_frame.getContentPane().remove(old);
		}
		if (current == null) return;

		// Made visible because the same component was hidden when it was last swapped out.
		current.setVisible(true);

		_frame.getContentPane().add(current, constraints);
	}
}
