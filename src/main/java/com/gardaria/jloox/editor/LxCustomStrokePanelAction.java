/*
 * Menu action that opens a dialog holding an LxCustomStrokePanel for one graph and view. The
 * dialog and panel are created on the first invocation and kept in fields, so later invocations
 * reuse the same panel, with its last selected kind and editor, and only pack, center and show the
 * dialog again.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.SwingUtilities;

public class LxCustomStrokePanelAction extends LxAbstractAction
{
    private static final String ACTION = "custom-stroke-dialog";
    private static final String ACTION_POPUPMENU_LABEL = ACTION + "PopupLabel";
    private static final String ACTION_POPUPMENU_TOOLTIP = ACTION + "PopupTooltipLabel";
    private static final String ACTION_TITLE = ACTION + "Title";

    private LxAbstractView _lxView = null;
    private LxAbstractGraph _lxGraph = null;
    private DialogFrame _dialogFrame = null;
    private LxCustomStrokePanel _customStrokePanel = null;

    /**
     * Constructor.
     */
    public LxCustomStrokePanelAction(LxAbstractGraph lxgraph, LxAbstractView lxview)
    {
        super(ACTION, Resources.get(ACTION_POPUPMENU_LABEL, "Custom Strokes..."),
                      Resources.get(ACTION_POPUPMENU_TOOLTIP, "Manages custom strokes"), null, true);
        setLxGraph(lxgraph);
        setLxView(lxview);
    }

    //////////////////////////////////////////////////////////////////////////////
    // INTERNAL
    //////////////////////////////////////////////////////////////////////////////

    void setCustomStrokePanel(LxCustomStrokePanel panel)
    {
        _customStrokePanel = panel;
    }

    LxCustomStrokePanel getCustomStrokePanel()
    {
        return _customStrokePanel;
    }

    void setDialogFrame(DialogFrame dialogFrame)
    {
        _dialogFrame = dialogFrame;
    }

    DialogFrame getDialogFrame()
    {
        return _dialogFrame;
    }

    void setLxView(LxAbstractView view)
    {
        _lxView = view;
    }

    LxAbstractView getLxView()
    {
        return _lxView;
    }

    void setLxGraph(LxAbstractGraph graph)
    {
        _lxGraph = graph;
    }

    LxAbstractGraph getLxGraph()
    {
        return _lxGraph;
    }

    //////////////////////////////////////////////////////////////////////////////
    // ACTION
    //////////////////////////////////////////////////////////////////////////////

    public void processAction(ActionEvent actionEvent)
    {
        // The dialog is built and shown on a later turn of the Swing event queue, not inside the
        // action callback itself.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                displayDialog();
            }
        });
    }

    /**
     * The first call builds the dialog, puts the panel in the center of a BorderLayout, and
     * registers a listener that reports to LxViewManager when the dialog is shown or hidden,
     * passing the dialog title. Every call then packs, centers and shows it.
     */
    private void displayDialog()
    {
        DialogFrame dialog = getDialogFrame();

        if (dialog == null)
        {
            // The frame is created before the panel so the panel can receive it as its parent,
            // which it packs after editor swaps and hides on Close.
            setDialogFrame(new DialogFrame(getLxView(), Resources.get(ACTION_TITLE, "Custom Stroke"), false));
            dialog = getDialogFrame();
            setCustomStrokePanel(new LxCustomStrokePanel(dialog, getLxView(), getLxGraph()));
            dialog.getContentPane().setLayout(new BorderLayout());
            dialog.getContentPane().add(getCustomStrokePanel(), BorderLayout.CENTER);

            // When getDialog returns null no show or hide notifications are registered, and the
            // dialog is still displayed.
            Component dialogComponent = dialog.getDialog();
            if (dialogComponent != null)
            {
                dialogComponent.addComponentListener(new ComponentAdapter()
                {
                    public void componentShown(ComponentEvent e)
                    {
                        LxViewManager.focusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Custom Stroke"));
                    }
                    public void componentHidden(ComponentEvent e)
                    {
                        LxViewManager.unfocusOnCurrentInternalFrame(Resources.get(ACTION_TITLE, "Custom Stroke"));
                    }
                });
            }
        }

        // pack runs on every display, so the dialog takes the panel's current preferred size,
        // which depends on the last selected stroke kind.
        dialog.pack();
        dialog.center();
        dialog.setVisible(true);
    }
}
