/*
 * Clears the graph for a fresh drawing after offering to save unsaved changes, and also loads a
 * graph from a URL. processAction first asks getUserSaveOpinion, which may run the inherited save,
 * and calls doNewGraph only when that returns true. doNewGraph resets the content, encoding,
 * animation speed, view sizes, window title and current file name, and leaves the graph marked
 * unmodified. _openFile does the same title and modified-flag bookkeeping after a successful load.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.JViewport;

/**
 * New graph action. If graph has been modified, uses a dialog to ask for
 * save modifications.
 */
class NewAction extends SaveAction implements Constants {

    /** ACTION = "new-graph" */
    private static final String ACTION = "new-graph";

    /** DIALOG_MSG = "new-graphMessage" */
    protected static final String DIALOG_MSG = "new-graphMessage";

    /**
     * Resource key of the save prompt text; callers of the package constructor supply their own
     * key.
     */
    private String _save_msg;
    /**
     * When true, answering No discards the changes by clearing the modified flag before
     * proceeding.
     */
    private boolean _force_change;

    /**
     * Create new graph action.
     *
     * @param graph a graph
     * @param jlm a JLooxMaker
     */
    public NewAction(LxAbstractGraph graph, JLooxMaker jlm) {
        this(graph, jlm, ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/new.gif", true, DIALOG_MSG, false);
    }

    NewAction(LxAbstractGraph graph, JLooxMaker jlm, String action, String label, String tooltip, String icon, boolean enable, String msg, boolean force) {
        super(graph, jlm, action, label, tooltip, icon, enable);
        _save_msg = msg;
        _force_change = force;
    }


    /**
     * If graph has not been  modified, create a new one. Else use a dialog
     * to ask for graph return.
     *
     * @param event an action event
     */
    public void processAction(ActionEvent event) {
        if (getUserSaveOpinion(event)) {
            doNewGraph();
        }
    }

    void _openFile(URL url) {
        // Nothing else changes, neither the file name nor the title, unless the load reports
        // success.
        if (OpenAction._loadFile(url, _graph, true)) {
            _jlm.setCurrentFileName(url.toString());

            String title;
            // A file URL shows only its path part in the title; any other protocol shows the whole
            // URL.
            if (url.getProtocol().equals("file"))
                title = Resources.get("title") + " " + url.getFile();
            else
                title = Resources.get("title") + " " + url.toString();
            Frame main = Util.getFrame(_graph);
            // In MDI the title goes on the internal frame, as doNewGraph does.
            if (main != null)
                main.setTitle(title);
            else if (Util.getInternalFrame(_graph) != null)
                Util.getInternalFrame(_graph).setTitle(title);
            // Cleared after loading so the freshly read graph is not reported as having unsaved
            // changes.
            _graph.setModified(false);
            OpenLastAction._registerFile(url);
        }
    }

    protected void doNewGraph() {
        _graph.removeAll();
        _graph.setEncoding(Lx.getDefaultEncoding());
        _graph.setAnimationSpeed(LxAbstractGraph.DEFAULT_ANIMATION_SPEED);

        for (int i = 0; i < _graph.getViewCount(); i++) {
            // A view inside a JViewport gets a 1280x1024 viewport view size; a view without one
            // gets that size as its preferred size instead.
            if (((Component) _graph.getView(i)).getParent() instanceof JViewport)
                ((JViewport) ((Component) _graph.getView(i)).getParent()).setViewSize(
                        new Dimension(1280, 1024));
            else
                ((JComponent) _graph.getView(i)).setPreferredSize(new Dimension(1280, 1024));
        }

        Frame main = Util.getFrame(_graph);
        if (main != null) {
            main.setTitle(Resources.get("title"));
        } else {
            JInternalFrame tmp = Util.getInternalFrame(_graph);
            if (tmp != null) {
                tmp.setTitle(Resources.get("title"));
            }
        }

        // Must come before setCurrentFileName(null), since it reads the old file name.
        Lx.removeSearchURL(_jlm.getCurrentFileName());
        _jlm.setCurrentFileName(null);
        _graph.setModified(false);
        _graph.cleanUp();
        OpenLastAction._registerFile(null);
    }

    protected boolean getUserSaveOpinion(ActionEvent event) {
        Frame main = Util.getFrame(_graph);
        if (_graph.isModified()) {
            // Cancel or closing the prompt returns false. Yes runs the inherited save and returns
            // false if the graph is still modified afterwards, for instance when the save did not
            // complete. No returns true, and clears the flag first only when _force_change is set.
            int rep = DialogFrame.showConfirmDialog(main, Resources.get(_save_msg), Resources.get("save-as-graphTitle"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
            if (_force_change && rep == JOptionPane.NO_OPTION)
                _graph.setModified(false);
            else {
                if (rep == JOptionPane.CANCEL_OPTION || rep == JOptionPane.CLOSED_OPTION)
                    return false;
                else if (rep == JOptionPane.YES_OPTION) {
                    super.processAction(event); // "Save"
                    if (_graph.isModified())
                        return false;
                }
            }
        }
        return true;
    }
}
