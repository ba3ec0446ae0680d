package com.gardaria.jloox.editor;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Area;
import java.util.Vector;

import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;

/**
 * Graph Internal frame manager.
 *
 */
public class LxViewManager {
	/**
	 * All state is static and shared by every manager. A later constructor replaces the desktop
	 * and the dialog list but keeps the existing overlay panel.
	 */
	private static LxInternalFrame _currentInternalFrame = null;
	static JDesktopPane _desktop = null;
	static MyPanel _panel = null;
	/**
	 * Counts focus calls not yet matched by an unfocus call. The overlay is removed only when this
	 * count is back to 0.
	 */
	private static int _stack = 0;
	private static Vector _dialogs = null;

	/**
	 * Create a new graph Internal Frame manager. When an Internal Frame is
	 * "blocked" (by being an active dialog), a translucent pane covers all
	 * other managed Internal Frames except this one.
	 */
	public LxViewManager(JDesktopPane desktop) {
		_desktop = desktop;

		_dialogs = new Vector(50);

		// The overlay is created once. It starts hidden at zero size and then follows the desktop
		// size on every resize.
		if (_panel == null) {
			_panel = new MyPanel(this);
			// Any registered mouse listener makes the overlay receive the clicks itself, so they
			// stop at it instead of reaching the frames it covers.
			_panel.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
				}
			});
			_panel.setLocation(0, 0);
			_panel.setSize(0, 0);
			_panel.setVisible(false);
			desktop.add(_panel);
			desktop.addComponentListener(new ComponentAdapter() {
				public void componentResized(java.awt.event.ComponentEvent e) {
					if (_panel != null)
						_panel.setSize(_desktop.getSize());
				}
			});
		}
	}

	/**
	 * Get the current Internal Frame used (ie whom has the focus).
	 *
	 * @return the current LxInternalFrame object
	 */
	static LxInternalFrame getCurrentInternalFrame() {
		return _currentInternalFrame;
	}

	/**
	 * Set the current Internal Frame that is to be the only one usable from
	 * keyboard and mouse.
	 *
	 * @param f
	 *            LxInternalFrame to used
	 */
	static void setCurrentInternalFrame(LxInternalFrame f) {
		_currentInternalFrame = f;
	}

	/**
	 * Inhibit the use of all defined graph views but this one.
	 * when displaying a message box.
	 */
	public static void focusOnCurrentInternalFrame(String title) {
		// With no current frame, nothing is counted or blocked.
		if (_currentInternalFrame == null)
			return;

		_stack++;

		boolean _isDialog = false;
		// Each title is recorded at most once. A null title is counted but not recorded.
		if (title != null && !_dialogs.contains(title)) {
			_dialogs.add(title);
			_isDialog = true;
		}

		// A nested call only increments the counter; the overlay that is already shown serves
		// every open dialog.
		if (_panel.isVisible())
			return;

		// make the panel appear
		_desktop.setLayer(_panel, JLayeredPane.DEFAULT_LAYER.intValue(), 1);
		_panel.setVisible(true);

		_currentInternalFrame.setIconifiable(false);
		_currentInternalFrame.setMaximizable(false);
		_currentInternalFrame.setClosable(false);
	}

	/**
	 * Restore the use of all defined graph views once no message box
	 * is displayed any more.
	 */
	public static void unfocusOnCurrentInternalFrame(String title) {
		// A call with no outstanding focus call is ignored.
		if (_stack <= 0)
			return;

		_stack--;

		if (title != null && _panel != null && _dialogs.contains(title)) {
		}

		// Runs only when the last outstanding focus call is matched. It hides the overlay,
		// restores the frame buttons and activates the current frame again.
		if (_stack == 0) {
			_panel.setVisible(false);
			if (_currentInternalFrame != null) {
				_currentInternalFrame.setIconifiable(true);
				_currentInternalFrame.setMaximizable(true);
				_currentInternalFrame.setClosable(true);

				_desktop.getDesktopManager().activateFrame(_currentInternalFrame);
			}
		}
	}

	static class MyPanel extends JPanel {
		public final boolean _drawDialogList = false;
		/**
		 * An alpha of 32 out of 255 gives roughly 12% opacity.
		 */
		private final Color bgColor = new Color(0, 0, 0, 32);
		private final Color boxColor = new Color(255, 0, 0, 128);
		private final Color textColor = Color.yellow;
		private final int FONT_SIZE = 12;
		private final int LABEL_SPACE = 3;
		private final Font _font = new Font("Arial", Font.BOLD, FONT_SIZE);
		private Area area = new Area();
		private final LxViewManager manager;

		public MyPanel(LxViewManager manager) {
			super();
			
			this.manager = manager;

			setOpaque(false);
		}

		/**
		 * Shades the bounds of every LxInternalFrame except the current one. Other frames and the
		 * rest of the desktop stay unshaded.
		 */
		public void paintComponent(Graphics g) {
			area.reset();
			JInternalFrame fr[] = _desktop.getAllFrames();
			g.setColor(bgColor);
			for (int i = 0; i < fr.length; i++) {
				if ((fr[i] instanceof LxInternalFrame)
						&& (fr[i] != _currentInternalFrame)) {
					area.add(new Area(fr[i].getBounds()));
				}
			}
			((Graphics2D) g).fill(area);
		}
	}
}
