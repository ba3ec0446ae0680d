/*
 * Opens on the directory in the user.dir property, with a filter that shows only files ending in
 * the EXTENSION constant.
 */
package com.gardaria.jloox.editor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The file chooser of the editor, showing the graph files (.jlx) of the current directory.
 */
class FileDialog extends JFileChooser implements Constants
{
    FileDialog()
    {
        super(new File(System.getProperty("user.dir")));
        // The filter's label and its accepted suffix both come from EXTENSION, so changing that
        // constant changes both.
        setFileFilter(new FileNameExtensionFilter("Graphs (*." + EXTENSION + ")", EXTENSION));
    }
}
