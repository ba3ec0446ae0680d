package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

/**
 * The text attributes toolbar action. Its job is not written yet: it stays disabled and out of
 * the menus.
 */
final class TextAttributesToolbarAction extends LxAbstractAction implements Constants
{
    TextAttributesToolbarAction(JLooxMaker jlm)
    {
        super("text-attributes-toolbar", BLANK, BLANK, null, false);
    }

    public void processAction(ActionEvent event)
    {
    }
}
