/*
 * An action that switches the Swing look and feel to the Windows one, by class name, through the
 * base class.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Windows Look & Feel Action
 */
final class WindowsLookAction extends AbstractLookAndFeelAction implements Constants {

    /** ACTION = "windows-look" */
    private final static String ACTION = "windows-look";

    private final static String LOOK = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";

    public WindowsLookAction(LxAbstractGraph graph) {
        // The action starts selected only when that look is the one already installed.
        super(graph, ACTION, UIManager.getLookAndFeel().getClass().getName().equals(LOOK));
        _disableIfUnsupported(LOOK);
    }

    public void processAction(ActionEvent event) {
        _setLook(LOOK);
    }
}
