package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Macintosh Look & Feel Action
 */
final class MacLookAction extends AbstractLookAndFeelAction implements Constants {

    /** ACTION = "macintosh-look" */
    private final static String ACTION = "macintosh-look";

    /**
     * Create new Macintosh look & feel action.
     *
     * @param graph a graph
     */
    public MacLookAction(LxAbstractGraph graph) {
        // The initial state is true only when the active look and feel reports exactly the
        // Macintosh name.
        super(graph, ACTION, UIManager.getLookAndFeel().getName().equals("Macintosh Look and Feel"));

        // This probe disables the action when the Mac look-and-feel class cannot be loaded.
        try {
            Class.forName("com.sun.java.swing.plaf.mac.MacLookAndFeel");
        } catch (ClassNotFoundException e) {
            setEnabled(false);
        }
    }

    /**
     * Set Macintosh Look and Feel.
     *
     * @param event an action event parameter
     */
    public void processAction(ActionEvent event) {
        _setLook("com.sun.java.swing.plaf.mac.MacLookAndFeel");
    }
}
