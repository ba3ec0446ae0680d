/*
 * Answers a modal dialog from a daemon thread. The thread polls the showing JDialogs every 50 ms
 * on the event thread, up to 600 times (about 30 seconds), and hands each one to an Answer until
 * one returns true. Each of answer, close and choose builds an Answer that uses _find to look in
 * the dialog for an option pane or file chooser and act on it. The call must come before the
 * action that opens the dialog, because that action blocks its caller until the dialog closes.
 */
package com.gardaria.jloox.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Answers the next modal dialog the editor shows, from another thread, as a user would.
 */
final class Dialogs
{
    private Dialogs()
    {
    }

    /** Chooses <code>option</code> in the next option pane. */
    static void answer(final Object option)
    {
        // Returning false for a dialog without an option pane lets the scan go on to other
        // windows, and to later polls.
        _when(d -> {
            JOptionPane pane = (JOptionPane)_find(d, JOptionPane.class);
            if(pane == null)
                return false;
            pane.setValue(option);
            return true;
        });
    }

    /** Closes the next option pane by its window's close box. */
    static void close()
    {
        _when(d -> {
            if(_find(d, JOptionPane.class) == null)
                return false;
            d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return true;
        });
    }

    /** Chooses <code>file</code> in the next file chooser. */
    static void choose(final File file)
    {
        _when(d -> {
            JFileChooser chooser = (JFileChooser)_find(d, JFileChooser.class);
            if(chooser == null)
                return false;
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return true;
        });
    }

    interface Answer
    {
        boolean to(JDialog dialog);
    }

    /**
     * The Answer gets only dialogs that are showing, one at a time, and the first true ends the
     * polling. If no dialog matches within 600 polls, the thread ends without answering.
     */
    private static void _when(final Answer answer)
    {
        Thread t = new Thread(() -> {
            for(int i = 0; i < 600; i++)
            {
                try
                {
                    Thread.sleep(50);
                    // The one-element array carries the result out of the event-thread lambda.
                    // Once it is true, the remaining windows are skipped, so one call answers at
                    // most one dialog.
                    final boolean[] done = { false };
                    SwingUtilities.invokeAndWait(() -> {
                        for(Window w : Window.getWindows())
                            if(!done[0] && w instanceof JDialog && w.isShowing())
                                done[0] = answer.to((JDialog)w);
                    });
                    if(done[0])
                        return;
                }
                catch(Exception e)
                {
                    // Any exception, an interrupt or one thrown by the Answer, ends the polling
                    // silently.
                    return;
                }
            }
        });
        // As a daemon, a thread still waiting for a dialog that never shows does not keep the JVM
        // running.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Searches depth-first in component order and returns the first descendant of the given type.
     * The container itself is never tested, and the result is null when no descendant matches.
     */
    static Component _find(Container c, Class type)
    {
        for(Component child : c.getComponents())
        {
            if(type.isInstance(child))
                return child;
            if(child instanceof Container)
            {
                Component found = _find((Container)child, type);
                if(found != null)
                    return found;
            }
        }
        return null;
    }
}
