/*
 * Switches the editor to the CDE/Motif look and feel.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * CDE/Motif Look & Feel Action
 */
final class MotifLookAction extends AbstractLookAndFeelAction implements Constants {

    /** ACTION = "motif-look" */
    private final static String ACTION = "motif-look";

    /**
     * A com.sun class, which a given runtime may not provide.
     */
    private final static String LOOK = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";

    public MotifLookAction(LxAbstractGraph graph) {
        // Starts selected when Motif is already the look in use.
        super(graph, ACTION, UIManager.getLookAndFeel().getClass().getName().equals(LOOK));
        // Disables the action where the class is not supported.
        _disableIfUnsupported(LOOK);
    }

    public void processAction(ActionEvent event) {
        _setLook(LOOK);
    }
}
