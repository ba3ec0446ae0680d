/*
 * Holds static per-editor registries and builds Swing menus from resource keys. putAction and
 * putExtension fill tables keyed by the JLooxMaker editor. getAction looks a name up in that
 * editor's actions, then in its extensions, then in the active view's graph. configureMenubar and
 * configureMenu read a key's item list and turn each item into a separator, submenu, button or
 * menu item bound to the action found. _menu recurses through configureMenu for nested menus. The
 * active view is static state shared by all editors.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractView;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;

/**
 * Builds the menu bar, menus, toolbars and popup menus of the editors from the resources. The
 * value of a bar's key lists its items, "-" being a separator. An item whose name is itself a
 * key is a menu of the items it lists; any other item is the action of that name, or of the
 * name its key &lt;item&gt;Action gives. &lt;item&gt;Label, &lt;item&gt;Mnemonic and
 * &lt;item&gt;Accelerator give its text, mnemonic and key. Actions with a state become check
 * items. Items whose action does not exist are left out.
 */
final class GUI implements Constants
{
    private static final String LABEL_SUFFIX = "Label";

    /**
     * The last view made active, or null before any; getAction falls back on it.
     */
    private static LxAbstractView _activeView = null;
    /** The actions of each editor, by name. */
    private static final Hashtable _actions = new Hashtable();
    /** The extensions of each editor. */
    private static final Hashtable _extensions = new Hashtable();

    private GUI()
    {
    }

    /** Makes <code>view</code> the one the actions work in; returns the previous one. */
    static LxAbstractView setActiveView(LxAbstractView view)
    {
        LxAbstractView previous = _activeView;
        _activeView = view;
        return previous;
    }

    static LxAbstractView getActiveView()
    {
        return _activeView;
    }

    static void putAction(JLooxMaker jlm, LxAbstractAction action)
    {
        // Each editor gets its own name table on first use. A later action with the same name
        // replaces the earlier one.
        Hashtable actions = (Hashtable)_actions.get(jlm);
        if(actions == null)
            _actions.put(jlm, actions = new Hashtable());
        actions.put(action.getActionName(), action);
    }

    static void putExtension(JLooxMaker jlm, LxEditorExtension extension)
    {
        // Extensions are kept in registration order, which is the order getAction searches them.
        Vector extensions = (Vector)_extensions.get(jlm);
        if(extensions == null)
            _extensions.put(jlm, extensions = new Vector());
        extensions.addElement(extension);
    }

    /**
     * The action named <code>name</code> of the editor <code>jlm</code>; with no editor, of the
     * editor of the active view's graph.
     */
    static Action getAction(JLooxMaker jlm, String name)
    {
        // Without an editor, the editor is found by matching its graph to the active view's graph.
        // If several editors share that graph, the last one enumerated wins.
        if(jlm == null && _activeView != null)
        {
            for(Enumeration e = _actions.keys(); e.hasMoreElements();)
            {
                JLooxMaker editor = (JLooxMaker)e.nextElement();
                if(editor.getGraph() == _activeView.getGraph())
                    jlm = editor;
            }
        }
        Hashtable actions = jlm == null ? null : (Hashtable)_actions.get(jlm);
        // The editor's own actions come before extensions, so an extension offering a name the
        // editor already has is never asked.
        if(actions != null && actions.get(name) != null)
            return (Action)actions.get(name);
        Vector extensions = jlm == null ? null : (Vector)_extensions.get(jlm);
        for(int i = 0; extensions != null && i < extensions.size(); i++)
        {
            LxEditorExtension extension = (LxEditorExtension)extensions.elementAt(i);
            String[] names = extension.getActionNames();
            // The first extension that lists the name supplies the action, made for the active
            // view.
            for(int j = 0; j < names.length; j++)
                if(names[j].equals(name))
                    return extension.getAction(name, _activeView);
        }
        // Last resort is the graph of the active view. Null means nothing has the name, and
        // configureMenu then leaves the item out.
        if(_activeView != null && _activeView.getGraph() != null)
            return _activeView.getGraph().getAction(name);
        return null;
    }

    /** A listener that makes <code>view</code> the active view when the mouse is pressed on it. */
    static MouseListener getMousePopupListener(JLooxMaker jlm, final LxAbstractView view)
    {
        return new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                setActiveView(view);
            }
        };
    }

    static JMenuBar configureMenubar(JLooxMaker jlm, JMenuBar menubar, String key)
    {
        // Every top-level item becomes a JMenu built by _menu.
        String[] items = Util.tokenize(Resources.get(key));
        for(int i = 0; i < items.length; i++)
            menubar.add(_menu(jlm, items[i]));
        return menubar;
    }

    /** Fills <code>target</code>, a menu, popup menu or toolbar, with the items of <code>key</code>. */
    static Component configureMenu(JLooxMaker jlm, JComponent target, String key, Object unused)
    {
        String[] items = Util.tokenize(Resources.get(key));
        for(int i = 0; i < items.length; i++)
        {
            String item = items[i];
            // "-" becomes a separator on toolbars, popup menus and menus; any other kind of target
            // gets nothing.
            if(item.equals("-"))
            {
                if(target instanceof JToolBar)
                    ((JToolBar)target).addSeparator();
                else if(target instanceof JPopupMenu)
                    ((JPopupMenu)target).addSeparator();
                else if(target instanceof JMenu)
                    ((JMenu)target).addSeparator();
                continue;
            }
            // An item that is itself a resource key becomes a submenu. On toolbars it is looked up
            // as an action instead.
            if(!(target instanceof JToolBar) && Resources.get(item) != null)
            {
                target.add(_menu(jlm, item));
                continue;
            }
            // If the key item + ACTION_SUFFIX names save-file, the item binds save-file. Without
            // that key, an item called open binds the action open.
            String actionName = Resources.get(item + ACTION_SUFFIX, item);
            Action action = getAction(jlm, actionName);
            // Unknown actions are skipped silently, so one resource list can name actions that
            // only some editors have.
            if(action == null)
                continue;
            AbstractButton button;
            if(target instanceof JToolBar)
            {
                button = new JButton(action);
                button.setText(_label(item, action));
                Object tip = action.getValue(Action.SHORT_DESCRIPTION);
                // The tooltip prefers the action's short description and falls back on the label.
                button.setToolTipText(tip != null ? tip.toString() : _label(item, action));
                // Not focusable, so clicking a toolbar button leaves keyboard focus where it was.
                button.setFocusable(false);
            }
            else
            {
                // An action holding a value under SELECTED_KEY gets a check item, which Swing
                // keeps in step with that value.
                button = action.getValue(Action.SELECTED_KEY) != null ? new JCheckBoxMenuItem(action) : new JMenuItem(action);
                button.setText(_label(item, action));
                // Accelerators use KeyStroke.getKeyStroke string syntax. A string it cannot parse
                // gives null, leaving the item without a key.
                String accelerator = Resources.get(item + ACCEL_SUFFIX);
                if(accelerator != null)
                    ((JMenuItem)button).setAccelerator(KeyStroke.getKeyStroke(accelerator));
            }
            _mnemonic(button, item);
            target.add(button);
        }
        return target;
    }

    private static JMenu _menu(JLooxMaker jlm, String key)
    {
        // The menu text is key + "Label", falling back on the key itself.
        JMenu menu = new JMenu(Resources.get(key + LABEL_SUFFIX, key));
        _mnemonic(menu, key);
        configureMenu(jlm, menu, key, null);
        return menu;
    }

    private static String _label(String item, Action action)
    {
        Object name = action.getValue(Action.NAME);
        // The label is the item + "Label" resource if present, then the action's NAME, then the
        // item name.
        return Resources.get(item + LABEL_SUFFIX, name != null ? name.toString() : item);
    }

    private static void _mnemonic(AbstractButton button, String item)
    {
        String mnemonic = Resources.get(item + MNEMONIC_SUFFIX);
        // Only the first character is used; an empty value sets no mnemonic.
        if(mnemonic != null && mnemonic.length() > 0)
            button.setMnemonic(mnemonic.charAt(0));
    }
}
