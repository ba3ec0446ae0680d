/*
 * Static helpers that split word lists and find the window holding a component or a graph's first
 * view. getFrame returns null for anything inside an internal frame.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Frame;
import java.util.StringTokenizer;

import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

/**
 * Helpers of the editor.
 */
final class Util
{
    private Util()
    {
    }

    /** The words of <code>s</code>, separated by blanks or commas. */
    static String[] tokenize(String s)
    {
        // Spaces, tabs, newlines, carriage returns and commas all separate words, and runs of them
        // count as one: "a, b,,c" gives a, b and c.
        StringTokenizer t = new StringTokenizer(s, " \t\n\r,");
        // countTokens is read before any nextToken call, so the array size equals the number of
        // words.
        String[] words = new String[t.countTokens()];
        for(int i = 0; i < words.length; i++)
            words[i] = t.nextToken();
        return words;
    }

    /** The Frame that holds <code>c</code>, or null; none when c lies in an internal frame. */
    static Frame getFrame(Component c)
    {
        // A component inside an internal frame gives null, even though a Frame encloses the
        // desktop.
        if(c == null || getInternalFrame(c) != null)
            return null;
        return c instanceof Frame ? (Frame)c : (Frame)SwingUtilities.getAncestorOfClass(Frame.class, c);
    }

    /** The Frame that holds the first view of <code>graph</code>, or null. */
    static Frame getFrame(LxAbstractGraph graph)
    {
        // With no view there is nothing to search from. Otherwise view 0 is cast to Component, so
        // views must be AWT components.
        return graph.getViewCount() == 0 ? null : getFrame((Component)graph.getView(0));
    }

    /** The internal frame that is or holds <code>c</code>, or null. */
    static JInternalFrame getInternalFrame(Component c)
    {
        if(c == null)
            return null;
        return c instanceof JInternalFrame ? (JInternalFrame)c : (JInternalFrame)SwingUtilities.getAncestorOfClass(JInternalFrame.class, c);
    }

    /** The internal frame that holds the first view of <code>graph</code>, or null. */
    static JInternalFrame getInternalFrame(LxAbstractGraph graph)
    {
        return graph.getViewCount() == 0 ? null : getInternalFrame((Component)graph.getView(0));
    }
}
