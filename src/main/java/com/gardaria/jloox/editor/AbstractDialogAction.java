/*
 * Base for editor actions whose dialog is built once and afterwards only hidden and shown again. A
 * subclass either calls _form in its constructor, so that the first processAction builds a
 * two-column label and field grid through _createForm and _createDialog, or builds its own dialog
 * through _createDialog; either way _dialog stays set and later calls just reshow it. Buttons
 * chosen by bit flags call the _apply, _reapply, _update, _reset and _close hooks. Helpers parse
 * numeric fields, wrap changes to the selection in one undo edit, and arm a view so that its next
 * drag creates a preset object.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCreationEvent;
import com.gardaria.jloox.LxCreationListener;
import com.gardaria.jloox.LxVariable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * An action that shows a dialog over the graph's view, made once by _createDialog and shown
 * again on later calls.
 */
abstract class AbstractDialogAction extends LxAbstractAction implements Constants
{
    /** The buttons _createDialog can put under the content, added up. */
    static final int APPLY = 1;
    static final int REAPPLY = 2;
    static final int RESET = 4;
    static final int CLOSE = 8;
    static final int UPDATE = 16;

    /**
     * Shared by all subclasses: an etched line with 6 pixels of padding inside.
     */
    protected static final Border stdBorder =
        BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6));

    /**
     * Each subclass constructor sets this after super; _createForm and the helpers dereference it.
     */
    protected LxAbstractGraph _graph = null;
    /**
     * Null until the first dialog is built; once set, processAction reshows it instead of
     * rebuilding.
     */
    protected DialogFrame _dialog = null;
    /** The button focused when the dialog shows. */
    protected Component _focusButton = null;
    /** The label keys, fields and buttons of a form dialog, given by _form. */
    private String[] _formKeys = null;
    /**
     * Pairs with _formKeys by index: field i sits beside the label of key i.
     */
    private JComponent[] _formFields = null;
    /**
     * Button flags for the form, added with | as for _createDialog.
     */
    private int _formButtons = 0;

    AbstractDialogAction(String name, String label, String tooltip, String icon, boolean enabled)
    {
        super(name, label, tooltip, icon, enabled);
    }

    /**
     * Shows the dialog again; subclasses make it on their first call, or give a form with _form,
     * which is made then and refreshed by _update at each call.
     */
    public void processAction(ActionEvent event)
    {
        // On the first call of a form action _createForm builds and shows the dialog, so it is not
        // shown twice; later calls reshow the kept dialog and return focus to _focusButton. A
        // non-form subclass with no dialog yet gets nothing here.
        if(_dialog == null && _formKeys != null)
            _createForm(_formKeys, _formFields, _formButtons);
        else if(_dialog != null)
        {
            _dialog.show();
            if(_focusButton != null)
                _focusButton.requestFocus();
        }
        // _update runs on every call, the first included, so the fields show the graph's current
        // values each time the dialog opens.
        if(_formKeys != null)
            _update();
    }

    /** Gives this action a form dialog: see _createForm. */
    void _form(String[] keys, JComponent[] fields, int buttons)
    {
        // Only stores the form; nothing is built until the first processAction.
        _formKeys = keys;
        _formFields = fields;
        _formButtons = buttons;
    }

    /**
     * Makes and shows the dialog titled <code>title</code> over the first view of
     * <code>graph</code>: <code>message</code> above <code>content</code>, and the
     * <code>buttons</code> below.
     */
    void _createDialog(LxAbstractGraph graph, String title, JPanel content, String message, int buttons)
    {
        _dialog = new DialogFrame(graph, title, false);
        Container pane = _dialog.getContentPane();
        pane.setLayout(new BorderLayout());
        // Without a message no NORTH label is added and the content sits at the top.
        if(message != null)
        {
            JLabel label = new JLabel(message);
            label.setBorder(BorderFactory.createEmptyBorder(6, 6, 0, 6));
            pane.add(label, BorderLayout.NORTH);
        }
        pane.add(content, BorderLayout.CENTER);
        // Buttons are always laid out Apply, Reapply, Update, Reset, Close, whatever order the
        // flags were added in.
        JPanel south = new JPanel();
        _button(south, buttons, APPLY, APPLY_STR, "Apply");
        _button(south, buttons, REAPPLY, REAPPLY_STR, "Reapply");
        _button(south, buttons, UPDATE, UPDATE_STR, "Update");
        _button(south, buttons, RESET, RESET_STR, "Reset");
        _button(south, buttons, CLOSE, CLOSE_STR, "Close");
        pane.add(south, BorderLayout.SOUTH);

        // The container behind the DialogFrame is either a top-level Window or a JInternalFrame;
        // the component listener works for both, while closing needs a listener of each kind.
        Container dialog = _dialog.getDialog();
        dialog.addComponentListener(new ComponentAdapter()
        {
            /**
             * Focus follows visibility. Showing the component focuses the internal frame with this title,
             * and hiding it releases that focus.
             */
            public void componentShown(ComponentEvent event)
            {
                LxViewManager.focusOnCurrentInternalFrame(title);
            }

            public void componentHidden(ComponentEvent event)
            {
                LxViewManager.unfocusOnCurrentInternalFrame(title);
            }
        });
        // Both close paths call _close, which only hides, so _dialog and its fields are kept and
        // the next processAction shows the same dialog again.
        if(dialog instanceof Window)
            ((Window)dialog).addWindowListener(new WindowAdapter()
            {
                /**
                 * Closing the window from its frame controls runs the same close path as the action itself.
                 */
                public void windowClosing(WindowEvent event)
                {
                    _close();
                }
            });
        else if(dialog instanceof JInternalFrame)
            ((JInternalFrame)dialog).addInternalFrameListener(new InternalFrameAdapter()
            {
                /**
                 * Internal frames report closing through their own listener type, so this mirrors the top-level
                 * window handler.
                 */
                public void internalFrameClosing(InternalFrameEvent event)
                {
                    _close();
                }
            });
        // Packed first so that the size is settled before the dialog is centred and shown.
        _dialog.pack();
        _dialog.center();
        _dialog.show();
        if(_focusButton != null)
            _focusButton.requestFocus();
    }

    /**
     * Makes and shows the dialog of this action, titled by its <code>Title</code> key: a row for
     * each field, after the text of its <code>&lt;name&gt;&lt;key&gt;Label</code> key.
     */
    void _createForm(String[] keys, JComponent[] fields, int buttons)
    {
        // Zero rows lets GridLayout add as many rows as needed, two columns wide, each label
        // followed by its field; fields must be at least as long as keys, or the loop throws.
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 4));
        panel.setBorder(stdBorder);
        for(int i = 0; i < keys.length; i++)
        {
            // For the action "align-dialog" and key "HSpacing" the label key is
            // "align-dialogHSpacingLabel", with "HSpacing" as the default text.
            panel.add(new JLabel(Resources.get(getActionName() + keys[i] + "Label", keys[i])));
            panel.add(fields[i]);
        }
        // The title key is the action name plus "Title", with the bare action name as the default.
        _createDialog(_graph, Resources.get(getActionName() + "Title", getActionName()), panel, null, buttons);
    }

    /** Tells the user <code>text</code>, the value of the key <code>key</code>, over the dialog. */
    void _message(String key, String text)
    {
        // Parents the message on the dialog, so _dialog must already exist, as it does once a
        // button handler runs.
        JOptionPane.showMessageDialog(_dialog.getDialog(), Resources.get(key, text));
    }

    /** The numbers typed in <code>fields</code>, or null once a message has refused one. */
    double[] _numbers(JTextField[] fields)
    {
        double[] values = new double[fields.length];
        for(int i = 0; i < fields.length; i++)
        {
            try
            {
                // Surrounding spaces are trimmed, so " 12 " reads as 12.0; an empty field throws
                // and is refused like any other non-number.
                values[i] = Double.parseDouble(fields[i].getText().trim());
            }
            catch(NumberFormatException e)
            {
                // The first bad field stops the scan: one message is shown, that field gets focus,
                // and the caller receives null and must return without changing anything.
                _message("number-errorMessage", "Please type a number in each field.");
                fields[i].requestFocus();
                return null;
            }
        }
        return values;
    }

    /** The first unlocked selected object that is a <code>type</code>, or null. */
    LxComponent _first(Class type)
    {
        // isInstance also matches subclasses of type; the first match in selection order wins.
        LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        for(int i = 0; i < selection.length; i++)
            if(type.isInstance(selection[i]))
                return selection[i];
        return null;
    }

    /** Applies <code>edit</code> to each unlocked selected <code>type</code>, as one undo edit. */
    void _applyTo(final Class type, final java.util.function.Consumer<LxComponent> edit)
    {
        // The selection is read before the undo edit opens; objects that are not a type are
        // skipped, yet _edit still marks the graph modified when none matched.
        final LxComponent[] selection = _graph.getUnlockedSelectedObjects();
        _edit(_graph, getActionName(), () -> {
            for(int i = 0; i < selection.length; i++)
                if(type.isInstance(selection[i]))
                    edit.accept(selection[i]);
        });
    }

    /** The active view of the graph, else its first view. */
    LxAbstractView _view()
    {
        // GUI.getActiveView may return a view of another graph, so it is used only when it shows
        // this action's _graph.
        LxAbstractView view = GUI.getActiveView();
        return view != null && view.getGraph() == _graph ? view : _graph.getView(0);
    }

    /**
     * The next drag in the view makes a <code>type</code>, as the Draw tools do, and hands it to
     * <code>setup</code> inside the undo edit of its creation.
     */
    void _createOnDrag(final Class type, final java.util.function.Consumer<LxComponent> setup)
    {
        // The listener is registered by _armOnDrag before the view enters interactive creation of
        // type, so it is in place before the drag can finish.
        _armOnDrag(type, setup).createInteractively(type);
    }

    /**
     * Hands the <code>type</code> that the next drag in the view makes to <code>setup</code>,
     * inside the undo edit of its creation; returns the view. The values wait for that drag only:
     * not once another object is drawn, or another dialog arms the view.
     */
    LxAbstractView _armOnDrag(final Class type, final java.util.function.Consumer<LxComponent> setup)
    {
        final LxAbstractView view = _view();
        LxCreationListener armed = new LxCreationListener()
        {
            public void elementCreated(LxCreationEvent e)
            {
                // Removes itself on the first creation event, whatever was made, so the preset
                // applies to one drag at most.
                view.removeInteractiveCreationListener(this);
                // The client property holds only the latest armed listener: an older one that was
                // replaced sees a different value and does nothing, and an object of another type
                // is left as drawn.
                if(view.getClientProperty(AbstractDialogAction.class) == this && type.isInstance(e.getElement()))
                    setup.accept(e.getElement());
            }
        };
        // Keyed by the class object, so each view has a single armed slot shared by all dialog
        // actions, and arming again replaces the previous listener.
        view.putClientProperty(AbstractDialogAction.class, armed);
        view.addInteractiveCreationListener(armed);
        return view;
    }

    /**
     * Makes a <code>type</code> on the next drag, with the minimum, maximum and value typed in
     * <code>fields</code>; refuses a minimum that is not below the maximum, or a value outside them.
     */
    void _createValueDyno(Class type, JTextField[] fields)
    {
        final double[] v = _numbers(fields);
        if(v == null)
            return;
        // Examples: min 0, max 10, value 5 passes; min 5, max 5 is refused since the minimum is
        // not below the maximum; min 0, max 10, value 12 is refused.
        if(v[0] >= v[1] || v[2] < v[0] || v[2] > v[1])
        {
            _message("dyno-rangeMessage", "The minimum must be below the maximum, and the value between them.");
            return;
        }
        // Each created dyno gets its own new LxVariable built from the captured numbers v; the
        // cast needs type to be an LxAbstractDyno.
        _createOnDrag(type, c -> ((LxAbstractDyno)c).setVariable(new LxVariable(v[0], v[1], v[2])));
    }

    /** Makes <code>edit</code> one undo edit named <code>name</code> of <code>graph</code>, and marks it modified. */
    static void _edit(LxAbstractGraph graph, String name, Runnable edit)
    {
        // finishUndoEdit sits in finally so the undo edit is closed even if edit throws; the
        // exception then propagates and setModified is skipped.
        graph.startUndoEdit(name);
        try
        {
            edit.run();
        }
        finally
        {
            graph.finishUndoEdit();
        }
        graph.setModified(true);
    }

    private void _button(JPanel panel, int buttons, final int which, String key, String label)
    {
        // Bit test: with buttons = 9 (APPLY | CLOSE), which = RESET gives 9 & 4 = 0, so no Reset
        // button is added.
        if((buttons & which) == 0)
            return;
        JButton button = new JButton(Resources.get(key, label));
        // which is captured per button; any value besides the first four runs _close, and only
        // CLOSE reaches it since those are the five flags passed.
        button.addActionListener(e -> {
            if(which == APPLY) _apply();
            else if(which == REAPPLY) _reapply();
            else if(which == UPDATE) _update();
            else if(which == RESET) _reset();
            else _close();
        });
        panel.add(button);
        // Because _focusButton is set only while null, it keeps the first button of the first
        // dialog made; with APPLY | CLOSE that is Apply.
        if(_focusButton == null)
            _focusButton = button;
    }

    /**
     * The hooks do nothing here; a subclass overrides the ones its buttons need.
     */
    protected void _apply()
    {
    }

    protected void _reapply()
    {
    }

    protected void _update()
    {
    }

    protected void _reset()
    {
    }

    /** Hides the dialog. */
    void _close()
    {
        // Does nothing while no dialog has been made.
        if(_dialog != null)
            _dialog.setVisible(false);
    }
}
