/*
 * Shows the licence text in a modal information box whose parent is the editor frame, with the
 * message and title read from resources.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The licence notice shown once as the editor starts; it waits until the user closes it.
 */
final class LicenseDialogAction extends AbstractDialogAction
{
    private static final String ACTION = "license-dialog";

    private final JFrame _frame;

    LicenseDialogAction(JFrame frame)
    {
        super(ACTION, BLANK, BLANK, null, true);
        _frame = frame;
    }

    /**
     * The no-argument form lets the editor show the notice without an event. showMessageDialog is
     * modal, so this returns only after the user closes it.
     */
    void processAction()
    {
        JOptionPane.showMessageDialog(_frame, Resources.get(ACTION + MESSAGE_SUFFIX, ""),
                                      Resources.get(ACTION + "Title", "License"), JOptionPane.INFORMATION_MESSAGE);
    }

    public void processAction(ActionEvent event)
    {
        // A menu or toolbar use shows the same notice.
        processAction();
    }
}
