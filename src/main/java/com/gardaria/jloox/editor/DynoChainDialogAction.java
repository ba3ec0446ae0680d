/*
 * Offers Chain and Unchain buttons in a dialog built on first use. Both buttons go through _chain,
 * which finds the first selected dyno. It then rewrites the variable of every selected dyno
 * through _applyTo.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxVariable;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The "dyno-chain-dialog" dialog: "Chain" makes the selected dynos share the variable of the
 * first one selected, so a value set on one shows on all; "Unchain" gives each its own copy.
 */
final class DynoChainDialogAction extends AbstractDialogAction
{
    DynoChainDialogAction(LxAbstractGraph graph)
    {
        super("dyno-chain-dialog", BLANK, BLANK, null, false);
        _graph = graph;
    }

    public void processAction(ActionEvent event)
    {
        // Once built, the dialog is only reopened, so the buttons and their listeners are created
        // once.
        if(_dialog != null)
        {
            super.processAction(event);
            return;
        }
        JPanel panel = new JPanel();
        panel.setBorder(stdBorder);
        JButton chain = new JButton(Resources.get(getActionName() + "ChainLabel", "Chain"));
        chain.addActionListener(e -> _chain(true));
        JButton unchain = new JButton(Resources.get(getActionName() + "UnchainLabel", "Unchain"));
        unchain.addActionListener(e -> _chain(false));
        panel.add(chain);
        panel.add(unchain);
        _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel,
                      Resources.get(getActionName() + "Message"), CLOSE);
    }

    private void _chain(final boolean chain)
    {
        // The first selected dyno is the source when chaining. With no dyno selected, neither
        // button does anything.
        final LxComponent first = _first(LxAbstractDyno.class);
        if(first == null)
            return;
        _applyTo(LxAbstractDyno.class, c -> {
            // Chaining gives every selected dyno the same LxVariable object, the first one
            // included. Unchaining builds a fresh variable from the current min, max and value.
            // Chained dynos at 0, 100 and 40 each end up with their own 0, 100, 40 variable.
            LxVariable v = ((LxAbstractDyno)c).getVariable();
            ((LxAbstractDyno)c).setVariable(chain ? ((LxAbstractDyno)first).getVariable() : new LxVariable(v.getMin(), v.getMax(), v.getValue()));
        });
    }
}
