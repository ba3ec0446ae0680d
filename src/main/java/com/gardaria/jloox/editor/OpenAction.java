/*
 * Replaces the graph with one read from a file the user picks, after the user has had the chance
 * to save. _chooseFile turns the pick into a URL. _loadFile reads into a separate LxGraph first
 * and copies the components only after the read succeeds, so a failed read leaves the target graph
 * untouched.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditListener;

/**
 * Opens a graph file in place of the graph, after offering to save it.
 */
class OpenAction extends NewAction
{
    /** ACTION = "open-graph" */
    private static final String ACTION = "open-graph";
    /**
     * Resource key for the error text.
     */
    private static final String OPEN_ERR = ACTION + "OpenError";
    /**
     * Resource key for the error dialog title.
     */
    private static final String ERROR_TITLE = ACTION + "ErrorTitle";

    OpenAction(LxAbstractGraph graph, UndoableEditListener undoListener, JLooxMaker jlm)
    {
        super(graph, jlm, ACTION, BLANK, BLANK, null, true, DIALOG_MSG, false);
    }

    public void processAction(ActionEvent event)
    {
        // Stops when the user cancels at the save offer.
        if(!getUserSaveOpinion(event))
            return;
        // A cancelled choice gives null and opens nothing.
        URL url = _chooseFile(_graph);
        if(url != null)
            _openFile(url);
    }

    /** Asks for a graph file; returns its URL, or null. */
    static URL _chooseFile(LxAbstractGraph graph)
    {
        FileDialog chooser = new FileDialog();
        // The first view is the parent. Anything but approval returns null.
        if(chooser.showOpenDialog(graph.getView(0)) != JFileChooser.APPROVE_OPTION)
            return null;
        try
        {
            // A file that cannot be turned into a URL is treated like a cancel.
            return chooser.getSelectedFile().toURI().toURL();
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /**
     * Reads the graph file at <code>url</code> into <code>graph</code>, in place of its
     * components when <code>replace</code>. A file that cannot be read is reported and leaves
     * the graph as it was; returns whether it was read.
     */
    static boolean _loadFile(URL url, LxAbstractGraph graph, boolean replace)
    {
        // A null URL reads nothing and returns false.
        if(url == null)
            return false;
        // Reading into a separate graph means a failure happens before the target is touched.
        LxGraph read = new LxGraph();
        try
        {
            read.read(url);
        }
        catch(Exception e)
        {
            // Uses the first view as the parent when there is one, and otherwise no parent.
            DialogFrame.showMessageDialog(graph.getViewCount() > 0 ? graph.getView(0) : null,
                                          Resources.get(OPEN_ERR, "Cannot open ") + url + ": " + e,
                                          Resources.get(ERROR_TITLE, "Error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // When replacing, the target is cleared and takes the animation speed of the file;
        // otherwise the components are added to those already there.
        if(replace)
        {
            graph.removeAll();
            graph.setAnimationSpeed(read.getAnimationSpeed());
        }
        LxComponent[] components = read.getComponents();
        for(int i = 0; i < components.length; i++)
            graph.add(components[i]);
        // Runs only after a successful read.
        Lx.addSearchURL(url);
        return true;
    }
}
