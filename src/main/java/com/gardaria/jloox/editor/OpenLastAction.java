/*
 * Keeps a list of up to five recent graph files in user properties and shows one entry through
 * each of several actions. Every instance registers itself in _instances, so _registerFile can
 * rewrite the list and refresh all labels at once. processAction reads the list again before
 * opening the entry at its index.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Vector;

import javax.swing.Action;

/**
 * Opens one of the five graph files opened or saved last, kept in the user file under the keys
 * recent-file1 (the latest) to recent-file5.
 */
final class OpenLastAction extends NewAction
{
    /**
     * The longest the list gets; keys run from 1 to COUNT.
     */
    static final int COUNT = 5;
    /**
     * The action name gets the index appended, as "open-last1".
     */
    private static final String ACTION = "open-last";
    private static final String KEY = "recent-file";

    /** Every open-last action, to show the list as it changes. */
    private static final Vector _instances = new Vector();

    /**
     * 1-based position in the list, where 1 is the latest file.
     */
    private final int _index;

    OpenLastAction(LxAbstractGraph graph, int index, JLooxMaker jlm)
    {
        super(graph, jlm, ACTION + index, BLANK, BLANK, null, false, DIALOG_MSG, false);
        _index = index;
        // Registering here lets _registerFile refresh this action later.
        _instances.addElement(this);
        _update();
    }

    /** The files, latest first. */
    static String[] _files()
    {
        Vector files = new Vector();
        // Missing or empty keys are skipped, so the result closes up gaps. If recent-file2 is
        // empty, files[1] holds recent-file3.
        for(int i = 1; i <= COUNT; i++)
        {
            String file = Resources.get(KEY + i);
            if(file != null && file.length() > 0)
                files.addElement(file);
        }
        String[] result = new String[files.size()];
        files.copyInto(result);
        return result;
    }

    /** Puts <code>url</code> first in the list; null changes nothing. */
    static void _registerFile(URL url)
    {
        if(url == null)
            return;
        String[] files = _files();
        Vector list = new Vector();
        // The new URL goes first; the rest keep their order, lose any copy of it and stop at
        // COUNT. For example, [a,b,c,d,e] with c registered gives [c,a,b,d,e], and with f
        // registered gives [f,a,b,c,d].
        list.addElement(url.toString());
        for(int i = 0; i < files.length && list.size() < COUNT; i++)
            if(!files[i].equals(url.toString()))
                list.addElement(files[i]);
        // Only list.size() keys are written.
        for(int i = 0; i < list.size(); i++)
            Resources.updateUserProperties(KEY + (i + 1), (String)list.elementAt(i));
        // Every action relabels itself from the new list.
        for(int i = 0; i < _instances.size(); i++)
            ((OpenLastAction)_instances.elementAt(i))._update();
    }

    private void _update()
    {
        String[] files = _files();
        // An index past the list's length has no file.
        String file = _index <= files.length ? files[_index - 1] : null;
        // The label is the index plus the text after the last '/'. For example, a URL ending in
        // /g.jlx at index 2 shows "2 g.jlx".
        putValue(Action.NAME, file == null ? "" + _index : _index + " " + file.substring(file.lastIndexOf('/') + 1));
        putValue(Action.SHORT_DESCRIPTION, file);
        // Entries without a file are disabled.
        setEnabled(file != null);
    }

    public void processAction(ActionEvent event)
    {
        String[] files = _files();
        // The save offer is made only when the entry exists.
        if(_index > files.length || !getUserSaveOpinion(event))
            return;
        try
        {
            _openFile(new URL(files[_index - 1]));
        }
        catch(Exception e)
        {
            // Any exception, whether from the URL or from opening it, ends in this console line.
            System.err.println("Invalid URL : " + files[_index - 1]);
        }
    }
}
