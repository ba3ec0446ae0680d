/*
 * Switches the editor to the Swing Metal look and feel.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Metal Look & Feel Action
 */
final class MetalLookAction extends AbstractLookAndFeelAction implements Constants {

    /** ACTION = "metal-look" */
    private final static String ACTION = "metal-look";

    /**
     * The class name that _setLook installs and that is compared with the current look.
     */
    private final static String LOOK = "javax.swing.plaf.metal.MetalLookAndFeel";

    public MetalLookAction(LxAbstractGraph graph) {
        // Starts selected when Metal is already the look in use.
        super(graph, ACTION, UIManager.getLookAndFeel().getClass().getName().equals(LOOK));
        // Disables the action when this look cannot be used here.
        _disableIfUnsupported(LOOK);
    }

    public void processAction(ActionEvent event) {
        _setLook(LOOK);
    }
}
