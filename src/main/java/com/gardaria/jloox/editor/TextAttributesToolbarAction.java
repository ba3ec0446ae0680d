/*
 * A check-box action that flips the visibility of the editor toolbar named text_attributes and
 * keeps its checked state equal to that visibility.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JToolBar;

/**
 * The "text-attributes-toolbar" check box: shows or hides the text properties toolbar.
 */
final class TextAttributesToolbarAction extends LxAbstractAction implements Constants
{
    private final JLooxMaker _jlm;

    TextAttributesToolbarAction(JLooxMaker jlm)
    {
        super("text-attributes-toolbar", BLANK, BLANK, null, true);
        _jlm = jlm;
        // Starts checked; each processAction afterwards copies the toolbar's actual visibility.
        putValue(Action.SELECTED_KEY, Boolean.TRUE);
    }

    public void processAction(ActionEvent event)
    {
        JToolBar bar = _jlm.getToolBar("text_attributes");
        // Without that toolbar the action does nothing and the check state stays as it is.
        if(bar == null)
            return;
        bar.setVisible(!bar.isVisible());
        putValue(Action.SELECTED_KEY, Boolean.valueOf(bar.isVisible()));
        // The parent is revalidated so its layout gives or takes back the toolbar's space.
        bar.getParent().revalidate();
    }
}
