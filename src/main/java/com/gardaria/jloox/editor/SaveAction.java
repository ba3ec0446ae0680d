/*
 * Saves the graph as JLX to its current local file, or asks the user for one when the current name
 * is not a file: URL. After a successful save it records the file as current, retitles the window,
 * clears the modified flag and puts the file at the top of the recent list; any failure is
 * reported in a dialog.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Saves the graph to its file, or to a file the user chooses when it has none. A saved graph is
 * no longer modified.
 */
class SaveAction extends LxAbstractAction implements Constants
{
    /** ACTION = "save-graph" */
    private static final String ACTION = "save-graph";

    /**
     * Protected so that subclasses share the same graph.
     */
    protected LxAbstractGraph _graph;
    /**
     * Holds the current file name.
     */
    protected JLooxMaker _jlm;

    public SaveAction(LxAbstractGraph graph, JLooxMaker jlm)
    {
        // Starts disabled.
        this(graph, jlm, ACTION, BLANK, BLANK, null, false);
    }

    SaveAction(LxAbstractGraph graph, JLooxMaker jlm, String action, String label, String tooltip, String icon, boolean enable)
    {
        super(action, label, tooltip, icon, enable);
        _graph = graph;
        _jlm = jlm;
    }

    public void processAction(ActionEvent event)
    {
        File file = _currentFile();
        // Without a local file, the user is asked for one.
        if(file == null)
            _saveAs();
        else
            _save(file);
    }

    /** The file the graph was read from or saved to, or null. */
    private File _currentFile()
    {
        String name = _jlm.getCurrentFileName();
        try
        {
            URL url = name == null ? null : new URL(name);
            // Only a file: URL gives a File, so a graph read over http goes to Save As. Any
            // exception gives null as well.
            return url != null && url.getProtocol().equals("file") ? new File(url.toURI()) : null;
        }
        catch(Exception e)
        {
            return null;
        }
    }

    /** Asks for a file and saves the graph to it; returns whether it did. */
    boolean _saveAs()
    {
        FileDialog chooser = new FileDialog();
        // Uses the title of the save-as-graph action.
        chooser.setDialogTitle(Resources.get("save-as-graphTitle"));
        File current = _currentFile();
        // Starts the chooser at the current file when there is one.
        if(current != null)
            chooser.setSelectedFile(current);
        // A cancel returns false and saves nothing.
        if(chooser.showSaveDialog(_graph.getView(0)) != JFileChooser.APPROVE_OPTION)
            return false;
        File file = chooser.getSelectedFile();
        // A name without a dot gets the extension, so "plan" becomes "plan." + EXTENSION; a name
        // with a dot anywhere is kept as typed.
        if(!file.getName().contains("."))
            file = new File(file.getPath() + "." + EXTENSION);
        return _save(file);
    }

    /** Saves the graph to <code>file</code>, which becomes its file; returns whether it did. */
    boolean _save(File file)
    {
        try
        {
            OutputStream out = new FileOutputStream(file);
            try
            {
                _graph.saveAsJLX(out);
            }
            finally
            {
                // Closed even when saving throws.
                out.close();
            }
            URL url = file.toURI().toURL();
            // Runs only after a successful write, so a failure leaves the current file name as it
            // was.
            _jlm.setCurrentFileName(url.toString());
            String title = Resources.get(TITLE_STR) + " " + url.getFile();
            // Retitles a top-level frame if there is one, and otherwise an internal frame.
            if(Util.getFrame(_graph) != null)
                Util.getFrame(_graph).setTitle(title);
            else if(Util.getInternalFrame(_graph) != null)
                Util.getInternalFrame(_graph).setTitle(title);
            _graph.setModified(false);
            // Puts the saved file first in the recent list.
            OpenLastAction._registerFile(url);
            return true;
        }
        catch(Exception e)
        {
            // Any exception, from the stream or the write, is reported here and returns false.
            DialogFrame.showMessageDialog(_graph.getView(0), Resources.get("save-graphError", "Cannot save ") + file + ": " + e,
                                          Resources.get(TITLE_STR), JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
