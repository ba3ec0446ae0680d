/*
 * Supplies a look-and-feel delegate that draws an iconified internal frame as a 150 by 100 tile,
 * with a bordered image label in the center and a title label at the bottom. installDefaults
 * builds both labels and lays them out on the desktop icon. installListeners adds a listener on
 * the image label that restores the frame on a double press. Both labels copy each mouse event
 * onto their parent, so the base class's handling on the desktop icon still sees presses and drags
 * made over them. setIcon and setLabel change the image and title only after installDefaults has
 * created the labels, and uninstallDefaults removes the labels again.
 */
package com.gardaria.jloox.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicDesktopIconUI;

class LxBasicDesktopIconUI extends BasicDesktopIconUI implements Constants {

    // Dimensions
    static final int ICON_WIDTH = 150;

    static final int ICON_HEIGHT = 100;

    static final int ICON_IMAGE_HEIGHT = 75;

    // Font
    static final Font TITLE_FONT = new Font("Arial", Font.PLAIN, 12);

    // Colors
    static final Color ICON_BACKGROUND_COLOR = new Color(255, 255, 204, 48);

    protected DesktopIconMouseListener desktopIconMouseListener;

    protected Icon defaultIcon;

    protected IconButton iconButton;

    protected IconLabel iconLabel;

    /**
     * Returns an instance of LxBasicDesktopIconUI.
     */
    public static ComponentUI createUI(JComponent b) {
        // Creates a new delegate for each component, since each one keeps its own labels and
        // listener in fields.
        return new LxBasicDesktopIconUI();
    }

    public LxBasicDesktopIconUI() {
    }

    /**
     *  Installs the UI for a component. This method is invoked when this UIComponent 
     *  instance is being installed as the UI delegate on the specified component.
     *  This method should completely configure the component for use with this look 
     *  and feel.<br>
     *  Installed:
     *  <li> DefaultIcon
     *  <li> IconButton
     *  <li> IconLabel
     *  <br>
     */
    protected void installDefaults() {
        // The base defaults are applied first, and the border set below then replaces the one they
        // install on the desktop icon.
        super.installDefaults();
        // The default icon is only stored here; the image shown on the button is whatever setIcon
        // is later given.
        setDefaultIcon(new ImageIcon(Resources
                .getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));
        iconButton = new IconButton(this);
        iconButton.setOpaque(true);
        iconButton.setBackground(ICON_BACKGROUND_COLOR);
        iconButton.setBorder(BorderFactory.createLineBorder(Color.black));
        iconButton.setHorizontalAlignment(SwingConstants.CENTER);
        // frame is the internal frame this icon stands for, which the base class sets before
        // installing defaults.
        this.iconLabel = new IconLabel(this, frame);
        this.iconLabel.setOpaque(true);
        this.iconLabel.setBorder(BorderFactory.createLineBorder(Color.darkGray));
        this.iconLabel.setBackground(Color.white);
        desktopIcon.setLayout(new BorderLayout());
        // The desktop icon itself is left transparent and borderless, so only the two labels'
        // borders and backgrounds show.
        desktopIcon.setOpaque(false);
        desktopIcon.setBorder(null);
        desktopIcon.add(iconButton, BorderLayout.CENTER);
        desktopIcon.add(iconLabel, BorderLayout.SOUTH);
        desktopIcon.validate();
        // setSize applies the preferred size at once, since the desktop pane does not lay its
        // children out.
        desktopIcon.setPreferredSize(new Dimension(150, 100));
        desktopIcon.setSize(desktopIcon.getPreferredSize());
        // Puts the icon on the same JLayeredPane layer as its frame, so it appears among the
        // windows of that layer.
        JLayeredPane.putLayer(desktopIcon, JLayeredPane
                .getLayer(frame));
    }

    public void setIcon(Icon icon) {
        iconButton.setIcon(icon);
    }

    public void setLabel(String label) {
        iconLabel.setText(label);
    }

    /**
     * Left empty so the base class adds none of its own components; the two labels added in
     * installDefaults are the whole content.
     */
    protected void installComponents() {
    }

    protected void uninstallComponents() {
    }

    /**
     * Installs the desktop icon mouse listener on the icon button.
     */
    protected void installListeners() {
        // The base listeners stay on the desktop icon; the double-press listener is registered on
        // the image label instead, so it sees presses made over the image.
        super.installListeners();
        desktopIconMouseListener = new DesktopIconMouseListener(this);
        this.iconButton.addMouseListener(desktopIconMouseListener);
    }

    JInternalFrame.JDesktopIcon getDesktopIcon() {
        return desktopIcon;
    }

    void setDesktopIcon(JInternalFrame.JDesktopIcon c) {
        this.desktopIcon = c;
    }

    JInternalFrame getFrame() {
        return frame;
    }

    void setFrame(JInternalFrame f) {
        frame = f;
    }

    /**
     * Removes the icon button and the icon label from the desktop icon.
     */
    protected void uninstallDefaults() {
        super.uninstallDefaults();
        // Undoes installDefaults: the layout is cleared and both labels are taken off the desktop
        // icon.
        desktopIcon.setLayout(null);
        desktopIcon.remove(iconButton);
        desktopIcon.remove(iconLabel);
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        // Removes the same listener instance that installListeners added.
        iconButton.removeMouseListener(desktopIconMouseListener);
    }

    /**
     * Returns the default icon.
     */
    public Icon getDefaultIcon() {
        return defaultIcon;
    }

    /**
     * Sets the default icon.
     */
    public void setDefaultIcon(Icon defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    //
    // Classes
    //
    /**
     * Label showing the icon image; forwards its mouse events to the desktop
     * icon.
     */
    protected static class IconButton extends JLabel {

        private final LxBasicDesktopIconUI ui;

        /**
         * Forwards every mouse and mouse-motion event, so a press here reaches the desktop icon as
         * well as DesktopIconMouseListener.
         */
        IconButton(final LxBasicDesktopIconUI ui) {
            super();
            this.ui = ui;
            addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseMoved(MouseEvent e) {
                    forwardEventToParent(e);
                }
            });
            addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mousePressed(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseReleased(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseEntered(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseExited(MouseEvent e) {
                    forwardEventToParent(e);
                }
            });
        }

        void forwardEventToParent(MouseEvent e) {
            // The copy keeps the type, time, modifiers, click count, popup flag and the x and y of
            // the original, but names the parent as its source; the parent is the desktop icon
            // while the label is installed.
            getParent().dispatchEvent(
                    new MouseEvent(getParent(), e.getID(), e.getWhen(), e
                            .getModifiers(), e.getX(), e.getY(), e
                            .getClickCount(), e.isPopupTrigger()));
        }

        /**
         * Keeps the label out of keyboard focus traversal.
         */
        public boolean isFocusTraversable() {
            return false;
        }

    }

    /**
     * Label showing the title; forwards its mouse events to the desktop icon.
     */
    protected static class IconLabel extends JLabel {

        private final LxBasicDesktopIconUI ui;

        IconLabel(final LxBasicDesktopIconUI ui, JInternalFrame frame) {
            super();
            this.ui = ui;
            // The title uses TITLE_FONT, 12-point plain Arial.
            setFont(TITLE_FONT);
            addMouseMotionListener(new MouseMotionListener() {

                public void mouseDragged(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseMoved(MouseEvent e) {
                    forwardEventToParent(e);
                }
            });
            addMouseListener(new MouseListener() {

                public void mouseClicked(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mousePressed(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseReleased(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseEntered(MouseEvent e) {
                    forwardEventToParent(e);
                }

                public void mouseExited(MouseEvent e) {
                    forwardEventToParent(e);
                }
            });
        }

        void forwardEventToParent(MouseEvent e) {
            getParent().dispatchEvent(
                    new MouseEvent(getParent(), e.getID(), e.getWhen(), e
                            .getModifiers(), e.getX(), e.getY(), e
                            .getClickCount(), e.isPopupTrigger()));
        }

        public boolean isFocusTraversable() {
            return false;
        }

    }

    /**
     * Listens for when the mouse is pressed on the desktop icon.
     */
    protected static class DesktopIconMouseListener extends MouseAdapter {

        private final LxBasicDesktopIconUI ui;

        protected DesktopIconMouseListener(LxBasicDesktopIconUI ui) {
            super();
            this.ui = ui;
        }

        public void mousePressed(MouseEvent e) {
            // A double press restores the frame from its icon; a veto of that change is ignored,
            // and the frame then stays iconified.
            if (e.getClickCount() == 2) {
                try {
                    ui.getFrame().setIcon(false);
                } catch (PropertyVetoException e2) {
                }
                // Tells the desktop manager that dragging ends, naming the image label that
                // received the press, since this listener is installed only there.
                ui.getFrame().getDesktopPane().getDesktopManager()
                        .endDraggingFrame((JComponent) e.getSource());
            }
        }
    }
}
