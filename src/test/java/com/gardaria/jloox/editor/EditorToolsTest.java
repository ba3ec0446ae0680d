/*
 * Drives the editor's dialogs and tools end to end on one editor shown in a frame, acting on the
 * event thread as a user would and then checking the graph. A class-level setup builds the frame,
 * editor and graph once and registers an UndoManager on the graph, so a test can undo what a
 * dialog applied. Most tests begin by clearing that shared graph. Helpers find a showing dialog by
 * its title, fill its text fields, press its buttons by label, send mouse events to the graph's
 * view, paint the view into an image and round-trip the graph through a save. Modal dialogs are
 * opened with invokeLater or from another thread and then polled for, because waiting on them
 * would block.
 */
package com.gardaria.jloox.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxGeneralPath;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxTextStroke;
import com.gardaria.jloox.LxWaveStroke;

import java.awt.Font;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.undo.UndoManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's own dialogs and tools, on the graph of an editor in a window.
 */
public class EditorToolsTest
{
    /**
     * Frame, editor and graph are made once in open() and shared by the tests. A test sees
     * whatever an earlier one left in the graph or left showing as a dialog, unless it clears it.
     */
    private static JFrame frame;
    private static JLooxMaker editor;
    private static LxAbstractGraph graph;
    /**
     * Receives the graph's undoable edits once open() registers it. Tests call undo() and redo()
     * on it, and call discardAllEdits() first where a later undo() must reach only the test's own
     * edit.
     */
    private static final UndoManager undo = new UndoManager();

    /**
     * Everything is built inside invokeAndWait, so the Swing objects are created on the event
     * thread and no test starts before the frame is visible. The undo listener is added before any
     * edit, so every later change to the graph is recorded.
     */
    @BeforeClass
    public static void open() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            editor = new JLooxMaker();
            graph = editor.getGraph();
            graph.addUndoableEditListener(undo);
            frame = new JFrame();
            frame.getContentPane().add(editor);
            frame.setSize(600, 500);
            frame.setVisible(true);
            editor.setEditorParent(frame);
        });
    }

    /**
     * Disposes the frame on the event thread once all the tests have run.
     */
    @AfterClass
    public static void close() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /**
     * Adds a 40 by 20 rectangle with its top-left corner at (x, y) and leaves it unselected; many
     * expected bounds below follow from this size, e.g. rectangle(20, 20) spans 20 to 60 across
     * and 20 to 40 down.
     */
    private static LxRectangle rectangle(double x, double y)
    {
        LxRectangle r = new LxRectangle(new Rectangle2D.Double(x, y, 40, 20));
        graph.add(r);
        return r;
    }

    /**
     * Fires the editor action of that name on the event thread with a null event and waits for it
     * to finish. An action that opens a modal dialog would keep this call from returning, which is
     * why the modal theme dialog is opened with invokeLater instead.
     */
    private static void run(String action) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> editor.getAction(action).actionPerformed(null));
    }

    /**
     * Searches every showing JDialog whose title equals title, on the event thread, and returns
     * what Dialogs._find gives for its content pane and type. A null result from one dialog lets
     * the search go on to another dialog with the same title, and null comes back when none
     * matches.
     */
    private static <T> T inDialog(String title, Class<T> type) throws Exception
    {
        // One-element array, because the lambda can only read effectively final locals and must
        // still hand its result back.
        final Object[] found = { null };
        SwingUtilities.invokeAndWait(() -> {
            for(java.awt.Window w : java.awt.Window.getWindows())
                if(found[0] == null && w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                    found[0] = Dialogs._find(((JDialog)w).getContentPane(), type);
        });
        // type.cast passes null through, so an absent dialog yields null rather than an exception;
        // the polling loops rely on that.
        return type.cast(found[0]);
    }

    @Test
    public void rotateTurnsTheSelectionAboutItsCommonCentre() throws Exception
    {
        // Starts from an empty graph, since the graph is shared with the other tests.
        graph.removeAll();
        LxRectangle a = rectangle(80, 90), b = rectangle(180, 90);
        // A link from a's first handle back to itself checks that links follow the object the
        // rotation puts in a's place.
        com.gardaria.jloox.LxLink loop = new com.gardaria.jloox.LxLink(a.getHandle(0), a.getHandle(0));
        graph.add(loop);
        a.setSelected(true);
        b.setSelected(true);
        run("rotate-dialog");
        JSlider angle = inDialog("Rotate", JSlider.class);
        // Setting the slider is enough to rotate; no Apply button is pressed.
        SwingUtilities.invokeAndWait(() -> angle.setValue(90));
        // The selection spans 80..220 by 90..110, so the common centre is (150, 100). a's centre
        // (100, 100) turns to (150, 50) and b's centre (200, 100) turns to (150, 150). The 40 by
        // 20 rectangle becomes a custom shape 20 wide at index 0.
        assertTrue(graph.getComponent(0) instanceof LxCustomShape);
        assertEquals(150, graph.getComponent(0).getCenterX(), 1e-6);
        assertEquals(50, graph.getComponent(0).getCenterY(), 1e-6);
        assertEquals(150, graph.getComponent(1).getCenterY() - 0, 1e-6);
        assertEquals(20, graph.getComponent(0).getWidth(), 1e-6);
        // The loop's end now points at the replacement shape instead of the removed rectangle.
        assertSame(graph.getComponent(0), loop.getHandle2().getComponent());
        // A single undo restores both the rectangle class and its first bounds.
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertTrue(graph.getComponent(0) instanceof LxRectangle);
        assertEquals(new Rectangle2D.Double(80, 90, 40, 20), graph.getComponent(0).getBounds2D());
    }

    /**
     * Presses, through doClick, every AbstractButton at any depth whose text equals text, in every
     * showing dialog with that title; nothing happens when none matches. doClick runs the button's
     * listeners inside this invokeAndWait, so work they do directly is finished when click
     * returns.
     */
    private static void click(String title, String text) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            for(java.awt.Window w : java.awt.Window.getWindows())
                if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                    for(java.awt.Component c : all(((JDialog)w).getContentPane()))
                        if(c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()))
                            ((AbstractButton)c).doClick();
        });
    }

    /**
     * Collects every descendant of c depth first, each container before its own children, and
     * leaves c itself out. type() and addLabel() take fields by their position in this order.
     */
    private static java.util.List<java.awt.Component> all(java.awt.Container c)
    {
        java.util.List<java.awt.Component> list = new java.util.ArrayList<>();
        for(java.awt.Component child : c.getComponents())
        {
            list.add(child);
            if(child instanceof java.awt.Container)
                list.addAll(all((java.awt.Container)child));
        }
        return list;
    }

    @Test
    public void textDialogSetsTheTextOfTheSelectedTextsInOneUndoEdit() throws Exception
    {
        graph.removeAll();
        LxText text = new LxText("old");
        graph.add(text);
        text.setSelected(true);
        run("text-dialog");
        JTextField field = inDialog("Text", JTextField.class);
        assertEquals("old", field.getText());
        SwingUtilities.invokeAndWait(() -> field.setText("new"));
        // Apply sets the text; the single undo that follows must bring back "old".
        click("Text", "Apply");
        assertEquals("new", ((LxText)graph.getComponent(0)).getText());
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals("old", ((LxText)graph.getComponent(0)).getText());
        // Closing the dialog keeps a later search by the title "Text" from finding this one still
        // showing.
        click("Text", "Close");
    }

    /**
     * Each panel is given a stroke of its own kind and must hand back a stroke of that kind
     * carrying the value set: the text "along", and the wave length 33.
     */
    @Test
    public void textAndWaveStrokePanelsLoadTheirOwnKind()
    {
        LxTextStroke text = new LxTextStroke();
        text.setText("along");
        TextStrokePanel textPanel = new TextStrokePanel();
        textPanel.setCustomStroke(text);
        assertEquals("along", ((LxTextStroke)textPanel.getCustomStroke()).getText());
        LxWaveStroke wave = new LxWaveStroke();
        wave.setWaveLength(33f);
        WaveStrokePanel wavePanel = new WaveStrokePanel();
        wavePanel.setCustomStroke(wave);
        assertEquals(33f, ((LxWaveStroke)wavePanel.getCustomStroke()).getWaveLength(), 0f);
    }

    @Test
    public void aDialogFrameIsOwnedByTheFrameItIsGiven() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // The dialog's JDialog owner and the DialogFrame's own owner frame must both be the
            // frame given to the constructor; the third argument is passed as false.
            DialogFrame d = new DialogFrame(frame, "owned", false);
            assertSame(frame, ((JDialog)d.getDialog()).getOwner());
            assertSame(frame, d.getOwnerFrame());
        });
    }

    @Test
    public void skinLFAppliesAThemePack() throws Exception
    {
        // The theme dialog is modal: it is opened as a user would, without waiting for it.
        SwingUtilities.invokeLater(() -> editor.getAction("skinLnF-look").actionPerformed(null));
        // Polls every 50 ms, up to 100 times (about five seconds), until the dialog shows and
        // holds a JList; list stays null if it never appears.
        JList list = null;
        for(int i = 0; i < 100 && list == null; i++)
        {
            Thread.sleep(50);
            list = inDialog("SkinLF themes", JList.class);
        }
        final JList themes = list;
        // Picks the first theme in the list.
        SwingUtilities.invokeAndWait(() -> themes.setSelectedIndex(0));
        click("SkinLF themes", "Apply");
        assertEquals("SkinLF", UIManager.getLookAndFeel().getName());
        click("SkinLF themes", "Close");
        // Restores the cross-platform look and feel so later tests do not run under the applied
        // theme. The checked exception is rethrown unchecked because a Runnable cannot throw it.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
            catch(Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
    }

    @Test
    public void droppedShadowTurnsTheSelectionIntoAShadowedGroup() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(60, 60);
        r.setName("box");
        r.setSelected(true);
        // Earlier edits are dropped so the one undo below can only reverse this Apply.
        SwingUtilities.invokeAndWait(() -> undo.discardAllEdits());
        run("droppedshadow-dialog");
        // The title comes from the resources, and every click on this dialog uses the same string.
        String title = Resources.getMessage("droppedshadow-dialogTitle", 1.0F);
        click(title, "Apply");
        // Waiting on an empty task lets anything still queued on the event thread, such as work
        // posted by Apply, run before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(1, graph.getComponentCount());
        // The rectangle is replaced by a single group that keeps its name "box".
        com.gardaria.jloox.LxGroup group = (com.gardaria.jloox.LxGroup)graph.getComponent(0);
        assertEquals("box", group.getName());
        com.gardaria.jloox.LxComponent shadow = group.getComponent("SHADOW_ELEMENT"), foreground = group.getComponent("FOREGROUND_ELEMENT");
        // The shadow lies one unit right of and below the foreground: with the foreground at x,
        // the shadow is at x + 1, and likewise for y.
        assertEquals(foreground.getX() + 1, shadow.getX(), 1e-6);
        assertEquals(foreground.getY() + 1, shadow.getY(), 1e-6);
        // One Undo gives the rectangle back, with its name.
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals(1, graph.getComponentCount());
        assertEquals("box", graph.getComponent(0).getName());

        // Taking a text out of the selection leaves the dialog on the rectangle that Apply acts on.
        LxText out = new LxText("out");
        graph.add(out);
        // The text is selected and unselected while the rectangle ends up selected, so the dialog
        // sees the selection change several times before Apply.
        graph.getComponent(0).setSelected(false);
        out.setSelected(true);
        graph.getComponent(0).setSelected(true);
        out.setSelected(false);
        click(title, "Apply");
        // The text was added after the rectangle, and the group replacing the rectangle is
        // expected after it, at index 1.
        assertEquals("box", graph.getComponent(1).getName());
        assertTrue(graph.getComponent(1) instanceof com.gardaria.jloox.LxGroup);

        // Closed by its window's close box, the dialog is reopened on a text and shows its text field.
        java.awt.Window box = (java.awt.Window)((ShadowPluginAction)editor.getAction("droppedshadow-dialog"))._frame.getDialog();
        Runnable closeBox = () -> box.dispatchEvent(new java.awt.event.WindowEvent(box, java.awt.event.WindowEvent.WINDOW_CLOSING));
        SwingUtilities.invokeAndWait(closeBox);
        // A plain text takes the text typed in the dialog.
        graph.removeAll();
        LxText text = new LxText("Text");
        graph.add(text);
        text.setSelected(true);
        run("droppedshadow-dialog");
        // The text field is read straight from the action's _text field, so the test can check
        // that it is visible for a text selection.
        JTextField typed = ((ShadowPluginAction)editor.getAction("droppedshadow-dialog"))._text;
        assertTrue(typed.isVisible());
        SwingUtilities.invokeAndWait(() -> typed.setText("Fresh"));
        click(title, "Apply");
        group = (com.gardaria.jloox.LxGroup)graph.getComponent(0);
        // Both the foreground and the shadow take the typed text.
        assertEquals("Fresh", ((LxText)group.getComponent("FOREGROUND_ELEMENT")).getText());
        assertEquals("Fresh", ((LxText)group.getComponent("SHADOW_ELEMENT")).getText());

        // A link's shadow is a copy of it, one down and right, and the link stays where it was.
        SwingUtilities.invokeAndWait(closeBox);
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(200, 60);
        com.gardaria.jloox.LxLink link = new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);
        // The link's bounds before the shadow is made. The group must cover them plus one unit in
        // width and in height, since the shadow is shifted by (1, 1).
        Rectangle2D drawn = link.getBounds2D();
        link.setSelected(true);
        run("droppedshadow-dialog");
        click(title, "Apply");
        // a and b sit at 0 and 1, so the group that replaces the link is expected at index 2.
        group = (com.gardaria.jloox.LxGroup)graph.getComponent(2);
        assertEquals(group.getComponent("FOREGROUND_ELEMENT").getY() + 1, group.getComponent("SHADOW_ELEMENT").getY(), 1e-6);
        assertEquals(new Rectangle2D.Double(drawn.getX(), drawn.getY(), drawn.getWidth() + 1, drawn.getHeight() + 1), group.getBounds2D());
        click(title, "Close");
    }

    @Test
    public void anObjectThatTheShadowGroupsKeepsItsSharedStyleAndItsLinkThroughASave() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(60, 60), b = rectangle(200, 60);
        b.setName("other");
        a.setSelected(true);
        b.setSelected(true);
        // Both rectangles get one shared style before a goes into a shadow group.
        run("share-style");
        com.gardaria.jloox.LxLink link = new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);
        Rectangle2D ends = link.getBounds2D();
        // Only a stays selected, so only a is grouped; the link must keep its end on a inside the
        // group and keep its bounds.
        b.setSelected(false);
        run("droppedshadow-dialog");
        String title = Resources.getMessage("droppedshadow-dialogTitle", 1.0F);
        click(title, "Apply");
        click(title, "Close");
        assertEquals(ends, link.getBounds2D());
        // After a save and read, the link keeps its bounds and the foreground copy of a still
        // shares one style object with "other".
        com.gardaria.jloox.LxGraph read = reread();
        for(com.gardaria.jloox.LxComponent c : read.getComponents())
        {
            if(c instanceof com.gardaria.jloox.LxLink)
                assertEquals(ends, c.getBounds2D());
            if(c instanceof com.gardaria.jloox.LxGroup)
                assertSame(((LxRectangle)read.getComponent("other")).getStyle(),
                           ((LxRectangle)((com.gardaria.jloox.LxGroup)c).getComponent("FOREGROUND_ELEMENT")).getStyle());
        }
        // Copied with both its ends, one in a group, the link goes along; deleted with the group, it goes.
        graph.selectAll();
        // Copying all three objects and pasting them gives six. The pasted link is expected at
        // index 4, shifted 10 to the right, and the pasted group at 5.
        SwingUtilities.invokeAndWait(() -> graph.getAction("copy-selection").actionPerformed(null));
        SwingUtilities.invokeAndWait(() -> graph.getAction("paste").actionPerformed(null));
        assertEquals(6, graph.getComponentCount());
        com.gardaria.jloox.LxLink pasted = (com.gardaria.jloox.LxLink)graph.getComponent(4);
        assertEquals(ends.getX() + 10, pasted.getBounds2D().getX(), 1e-6);
        graph.unselectAll();
        graph.getComponent(5).setSelected(true);
        // Deleting the pasted group takes the pasted link with it, leaving four objects and no
        // pasted link.
        SwingUtilities.invokeAndWait(() -> graph.getAction("delete-selection").actionPerformed(null));
        assertEquals(4, graph.getComponentCount());
        assertEquals(-1, graph.getComponentIndex(pasted));
    }

    @Test
    public void fusingTwoShapesReplacesTheOtherByOnePath() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(100, 100), b = rectangle(120, 110);
        a.setName("under");
        b.setSelected(true);
        SwingUtilities.invokeAndWait(() -> GUI.getAction(editor, "logical-area-operation").actionPerformed(null));
        // Fuse picks the operation, and Apply combines the selected b with a.
        click("Combine Shapes", "Fuse");
        click("Combine Shapes", "Apply");
        SwingUtilities.invokeAndWait(() -> { });
        // The path is found by scanning because its index is not asserted; if there are several,
        // the last one wins.
        LxGeneralPath path = null;
        for(int i = 0; i < graph.getComponentCount(); i++)
            if(graph.getComponent(i) instanceof LxGeneralPath)
                path = (LxGeneralPath)graph.getComponent(i);
        assertEquals("under", path.getName());
        // a spans 100..140 by 100..120 and b spans 120..160 by 110..130, so the union spans
        // 100..160 by 100..130, a 60 by 30 box at (100, 100). The path takes the name of a, the
        // shape that was not selected.
        assertEquals(new Rectangle2D.Double(100, 100, 60, 30), path.getBounds2D());
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals(new Rectangle2D.Double(100, 100, 40, 20), graph.getComponent("under").getBounds2D());

        // Xor gives several regions: each one is closed.
        graph.removeAll();
        rectangle(100, 100);
        // The circle covers x 130..150 and overlaps the rectangle's right end at 130..140, so the
        // xor leaves more than one region.
        com.gardaria.jloox.LxCircle circle = new com.gardaria.jloox.LxCircle(new Rectangle2D.Double(130, 105, 20, 20));
        graph.add(circle);
        circle.setSelected(true);
        click("Combine Shapes", "Xor");
        click("Combine Shapes", "Apply");
        SwingUtilities.invokeAndWait(() -> { });
        // Counts subpath starts and closes over every resulting path. Each region starts with a
        // move and ends with a close, so the two counts are equal and above one.
        int moves = 0, closes = 0;
        for(int i = 0; i < graph.getComponentCount(); i++)
            if(graph.getComponent(i) instanceof LxGeneralPath)
                for(java.awt.geom.PathIterator it = ((LxGeneralPath)graph.getComponent(i)).getShape()[0].getPathIterator(null); !it.isDone(); it.next())
                {
                    int type = it.currentSegment(new double[6]);
                    moves += type == java.awt.geom.PathIterator.SEG_MOVETO ? 1 : 0;
                    closes += type == java.awt.geom.PathIterator.SEG_CLOSE ? 1 : 0;
                }
        assertTrue(moves > 1);
        assertEquals(moves, closes);
        click("Combine Shapes", "Close");
    }

    @Test
    public void labelsDialogPutsALabelOnASegmentAndCopiesItToTheSelection() throws Exception
    {
        graph.removeAll();
        // The polyline runs right along y = 40 and then down x = 240. The asserted centre (240,
        // 120) is the midpoint of the vertical part, which segment number 2 names.
        com.gardaria.jloox.LxPolyline line = new com.gardaria.jloox.LxPolyline(new double[] { 40, 40, 240, 40, 240, 200 });
        graph.add(line);
        // r stays unselected at first; it gets the label only once it is selected before the
        // second Apply.
        LxRectangle r = rectangle(60, 150);
        line.setSelected(true);
        run("labels-dialog");
        SwingUtilities.invokeAndWait(() -> { });
        LxLabelPanel panel = inDialog("Labels management", LxLabelPanel.class);
        addLabel("name", "middle");
        // The segment is typed straight into the panel's _tfSegment field.
        SwingUtilities.invokeAndWait(() -> panel._tfSegment.setText("2"));
        click("Labels management", "Label on segment");
        click("Labels management", "Apply");
        com.gardaria.jloox.LxLabel label = line.getLabel("name");
        assertEquals("middle", label.getText());
        assertEquals(2, label.getSegment());
        assertEquals(240, label.getRotatedBounds2D(line).getCenterX(), 1);
        assertEquals(120, label.getRotatedBounds2D(line).getCenterY(), 1);

        // The label list shows the new label's text in its second column.
        assertEquals("middle", panel._lstLabels.getValueAt(0, 1).toString());

        // Fitted to its vertical segment of 160, the label is 160 wide; North puts it above. The
        // graph is then modified.
        SwingUtilities.invokeAndWait(() -> graph.setModified(false));
        click("Labels management", "Fit to segment");
        assertTrue(graph.isModified());
        click("Labels management", "North");
        // The vertical segment runs from y 40 to 200, 160 long, so the fitted label is 160 wide.
        // North puts the bottom of its rotated bounds at the midpoint y 120; South puts the top
        // there.
        assertEquals(160, label.getRotatedBounds2D(line).getWidth(), 1e-6);
        assertEquals(120, label.getRotatedBounds2D(line).getMaxY(), 1e-6);
        click("Labels management", "South");
        assertEquals(120, label.getRotatedBounds2D(line).getMinY(), 1e-6);

        r.setSelected(true);
        // With r selected as well, Apply copies the label onto r.
        click("Labels management", "Apply");
        assertEquals("middle", r.getLabel("name").getText());

        // After Remove, then Add, the dialog edits the label of the selected row, the new one.
        com.gardaria.jloox.LxComponent edited = panel._currentComponent;
        click("Labels management", "Remove");
        addLabel("name2", "new text");
        assertEquals("new text", panel._taLabel.getText());
        click("Labels management", "Fit to segment");
        click("Labels management", "Apply");
        assertTrue(edited.getLabel("name2").isFitToSegment());

        // Remove of the only label leaves no text to edit; Undo takes the object from the dialog.
        click("Labels management", "Remove");
        assertEquals("", panel._taLabel.getText());
        SwingUtilities.invokeAndWait(() -> undo.undo());
        SwingUtilities.invokeAndWait(() -> { });
        // The undo takes away the object the dialog was editing, so the panel drops it and lists
        // no rows.
        assertEquals(null, panel._currentComponent);
        assertEquals(0, panel._lstLabels.getRowCount());

        // Update on an object with no labels leaves no label current, so typing edits none.
        graph.removeAll();
        LxRectangle labelled = rectangle(40, 40), bare = rectangle(140, 40);
        com.gardaria.jloox.LxLabel kept = new com.gardaria.jloox.LxLabel();
        kept.setText("kept");
        labelled.addLabel("k", kept);
        labelled.setSelected(true);
        // Update loads labelled and its label "k" into the panel; the second Update then loads
        // bare, which has no labels.
        click("Labels management", "Update");
        labelled.setSelected(false);
        bare.setSelected(true);
        click("Labels management", "Update");
        SwingUtilities.invokeAndWait(() -> panel._taLabel.setText("X"));
        assertEquals("kept", kept.getText());
        click("Labels management", "Close");
    }

    /** Adds a label through the Add button of the labels dialog. */
    private static void addLabel(String key, String text) throws Exception
    {
        // Add opens a modal dialog, so it is pressed from a new thread that may block inside click
        // while this thread goes on. Exceptions on that thread are dropped.
        new Thread(() -> { try { click("Labels management", "Add"); } catch(Exception e) { } }).start();
        JTextField field = null;
        // Polls every 50 ms, up to 100 times, for the first text field of the Add label dialog;
        // field stays null if it never appears.
        for(int i = 0; i < 100 && (field = inDialog("Add label", JTextField.class)) == null; i++)
            Thread.sleep(50);
        final JTextField keyField = field;
        SwingUtilities.invokeAndWait(() -> {
            // The first text field takes the key. The fourth descendant of that field's parent, in
            // all() order, takes the label text.
            keyField.setText(key);
            ((JTextField)all(keyField.getParent()).get(3)).setText(text);
        });
        click("Add label", "Add");
    }

    @Test
    public void textToolbarSetsTheSizeStyleAndTextOfTheSelectedTexts() throws Exception
    {
        graph.removeAll();
        LxText text = new LxText("one");
        com.gardaria.jloox.LxTextArea area = new com.gardaria.jloox.LxTextArea();
        area.setText("two");
        graph.add(text);
        graph.add(area);
        // The toolbar is found inside the editor by its class.
        TextPropertiesToolbar bar = (TextPropertiesToolbar)Dialogs._find(editor, TextPropertiesToolbar.class);
        // The texts are selected on the event thread, and the empty task that follows waits for
        // anything queued in response.
        SwingUtilities.invokeAndWait(() -> {
            text.setSelected(true);
            area.setSelected(true);
        });
        SwingUtilities.invokeAndWait(() -> { });
        javax.swing.JTextArea field = (javax.swing.JTextArea)Dialogs._find(bar, javax.swing.JTextArea.class);
        // With two texts selected, the field shows the first one's text, "one".
        assertEquals("one", field.getText());
        // Children by index: 1 is the size combo, given the string "30"; 3 is a button the asserts
        // show sets bold; 7 applies the typed text to every selected text.
        SwingUtilities.invokeAndWait(() -> {
            ((javax.swing.JComboBox)bar.getComponent(1)).setSelectedItem("30");
            ((AbstractButton)bar.getComponent(3)).doClick();
            field.setText("three");
            ((AbstractButton)bar.getComponent(7)).doClick();
        });
        assertEquals(Font.BOLD, text.getFont().getStyle());
        assertEquals(30, text.getFont().getSize());
        assertEquals(30, area.getFont().getSize());
        assertEquals("three", text.getText());
        assertEquals("three", area.getText());
        // A multi-line text is selected on its own; changing the size afterwards must keep its two
        // lines in the field.
        SwingUtilities.invokeAndWait(() -> {
            text.setSelected(false);
            area.setSelected(false);
            area.setText("a\nb");
            area.setSelected(true);
        });
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox)bar.getComponent(1)).setSelectedItem("12"));
        assertEquals("a\nb", field.getText());
    }

    /**
     * Sends a press, release and click at (x, y) in pixels of the graph's first view, each one
     * dispatched and finished on the event thread before the next, with no modifiers and a click
     * count of 1.
     */
    private static void clickView(int x, int y) throws Exception
    {
        java.awt.Component view = (java.awt.Component)graph.getView(0);
        for(int id : new int[] { java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED, java.awt.event.MouseEvent.MOUSE_CLICKED })
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseEvent(view, id, 0, 0, x, y, 1, false, java.awt.event.MouseEvent.BUTTON1)));
    }

    /**
     * Lists one point per path segment: the first coordinate pair the iterator reports, moved by
     * the component's centre and rounded to whole numbers. A close segment writes no coordinates,
     * so it would repeat the previous pair.
     */
    private static java.util.List<java.awt.geom.Point2D> nodes(com.gardaria.jloox.LxComponent c)
    {
        java.util.List<java.awt.geom.Point2D> list = new java.util.ArrayList<>();
        double[] p = new double[6];
        for(java.awt.geom.PathIterator i = ((LxGeneralPath)c).getShape()[0].getPathIterator(null); !i.isDone(); i.next())
        {
            i.currentSegment(p);
            list.add(new java.awt.geom.Point2D.Double(Math.round(p[0] + c.getCenterX()), Math.round(p[1] + c.getCenterY())));
        }
        return list;
    }

    @Test
    public void pathNodesAreInsertedOnASegmentAndDeletedWhereClicked() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxPolyline line = new com.gardaria.jloox.LxPolyline(new double[] { 40, 40, 240, 40, 240, 200 });
        graph.add(line);
        line.setSelected(true);
        // Old edits are dropped so the two undos at the end reverse only the two node edits.
        SwingUtilities.invokeAndWait(() -> undo.discardAllEdits());
        javax.swing.Action tool = GUI.getAction(editor, "control-point-manipulation");
        // The tool is fired again before each click, once per node edit.
        SwingUtilities.invokeAndWait(() -> tool.actionPerformed(null));
        // (140, 40) lies on the first segment, between (40, 40) and (240, 40), so a node is
        // inserted there and the line stays a single object.
        clickView(140, 40);
        assertEquals(1, graph.getComponentCount());
        assertEquals(java.util.Arrays.asList(new java.awt.geom.Point2D.Double(40, 40), new java.awt.geom.Point2D.Double(140, 40),
                                             new java.awt.geom.Point2D.Double(240, 40), new java.awt.geom.Point2D.Double(240, 200)),
                     nodes(graph.getComponent(0)));

        SwingUtilities.invokeAndWait(() -> tool.actionPerformed(null));
        // (240, 40) is an existing node, so this click deletes it, and the path runs from (140,
        // 40) straight to (240, 200).
        clickView(240, 40);
        assertEquals(java.util.Arrays.asList(new java.awt.geom.Point2D.Double(40, 40), new java.awt.geom.Point2D.Double(140, 40),
                                             new java.awt.geom.Point2D.Double(240, 200)),
                     nodes(graph.getComponent(0)));
        SwingUtilities.invokeAndWait(() -> { undo.undo(); undo.undo(); });
        // After both undos the component is a polyline again, whereas nodes() read the edited one
        // as a general path.
        assertTrue(graph.getComponent(0) instanceof com.gardaria.jloox.LxPolyline);
    }

    @Test
    public void deletingEndNodesKeepsTheOthersInPlaceAndAnEmptyCanvasIsIgnored() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxPolyline line = new com.gardaria.jloox.LxPolyline(new double[] { 120, 200, 170, 150, 220, 200, 270, 150 });
        graph.add(line);
        line.setSelected(true);
        javax.swing.Action tool = GUI.getAction(editor, "control-point-manipulation");
        SwingUtilities.invokeAndWait(() -> tool.actionPerformed(null));
        // Deleting (220, 200) and then the end node (270, 150) leaves the first two nodes in
        // place, and the object's left edge stays at 120.
        clickView(220, 200);
        SwingUtilities.invokeAndWait(() -> tool.actionPerformed(null));
        clickView(270, 150);
        assertEquals(java.util.Arrays.asList(new java.awt.geom.Point2D.Double(120, 200), new java.awt.geom.Point2D.Double(170, 150)),
                     nodes(graph.getComponent(0)));
        assertEquals(120, graph.getComponent(0).getX(), 1e-6);

        // With nothing selected, a click in an empty spot far from the line must leave the graph
        // unchanged.
        graph.unselectAll();
        SwingUtilities.invokeAndWait(() -> tool.actionPerformed(null));
        clickView(500, 400);
        assertEquals(1, graph.getComponentCount());
    }

    @Test
    public void customStrokeDialogAppliesAWaveToTheSelectionAndNoneRemovesIt() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(60, 60);
        // The plain picture is taken while the rectangle is unselected, so no selection marks are
        // painted; the wave picture below is taken the same way.
        java.awt.image.BufferedImage plain = image();
        r.setSelected(true);
        run("custom-stroke-dialog");
        SwingUtilities.invokeAndWait(() -> { });
        // The wave editor is chosen and applied to the selected rectangle.
        click("Custom Stroke", "Wave Stroke");
        click("Custom Stroke", "Apply");
        assertTrue(r.getStyle().getCustomStroke() instanceof LxWaveStroke);
        SwingUtilities.invokeAndWait(() -> r.setSelected(false));
        java.awt.image.BufferedImage wave = image();
        boolean differs = false;
        // Compares the area from (40, 40) to (119, 99), which holds the rectangle's outline at
        // 60..100 by 60..80; any differing pixel shows the wave was drawn.
        for(int x = 40; x < 120; x++)
            for(int y = 40; y < 100; y++)
                differs |= plain.getRGB(x, y) != wave.getRGB(x, y);
        assertTrue(differs);
        SwingUtilities.invokeAndWait(() -> r.setSelected(true));
        // None clears the stroke at once, before any Apply, and Apply then keeps it cleared.
        click("Custom Stroke", "None");
        assertEquals(null, r.getStyle().getCustomStroke());
        click("Custom Stroke", "Apply");
        assertEquals(null, r.getStyle().getCustomStroke());

        // An editor given another stroke after its preview has painted previews that stroke.
        com.gardaria.jloox.LxCompositeStroke composite = new com.gardaria.jloox.LxCompositeStroke();
        composite.setStrokeA(new java.awt.BasicStroke(3));
        assertEquals(3f, ((com.gardaria.jloox.LxCompositeStroke)previewed("Composite Stroke", composite)).getStrokeA().getLineWidth(), 0);
        com.gardaria.jloox.LxShapeStroke shape = new com.gardaria.jloox.LxShapeStroke();
        shape.setGap(33);
        assertEquals(33f, ((com.gardaria.jloox.LxShapeStroke)previewed("Shape Stroke", shape)).getGap(), 0);
        LxTextStroke text = new LxTextStroke();
        text.setText("Other");
        assertEquals("Other", ((LxTextStroke)previewed("Text Stroke", text)).getText());
        click("Custom Stroke", "Close");
    }

    /** Loads <code>stroke</code> into the painted editor of <code>type</code>; returns the stroke its preview line draws. */
    private static Object previewed(String type, com.gardaria.jloox.LxCustomStroke stroke) throws Exception
    {
        // Choosing the stroke kind makes its editor panel the one found in the dialog.
        click("Custom Stroke", type);
        CustomStrokePanelIF panel = inDialog("Custom Stroke", CustomStrokePanelIF.class);
        final Object[] drawn = { null };
        SwingUtilities.invokeAndWait(() -> {
            javax.swing.JComponent c = (javax.swing.JComponent)panel;
            // Paints the panel once into a scrap image of its own size before the stroke is set,
            // so the check covers a preview that has already painted.
            c.paint(new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
            panel.setCustomStroke(stroke);
            // Reads the stroke from the _line of any preview panel the editor contains. The last
            // one in all() order wins, and null is returned when there is none.
            for(java.awt.Component k : all(c))
                if(k instanceof CompositeStrokePreviewPanel)
                    drawn[0] = ((CompositeStrokePreviewPanel)k)._line.getStyle().getCustomStroke();
                else if(k instanceof ShapeStrokePreviewPanel)
                    drawn[0] = ((ShapeStrokePreviewPanel)k)._line.getStyle().getCustomStroke();
                else if(k instanceof TextStrokePreviewPanel)
                    drawn[0] = ((TextStrokePreviewPanel)k)._line.getStyle().getCustomStroke();
        });
        return drawn[0];
    }

    @Test
    public void updateLoadsAShapeStrokeOnceAndOnlyApplyChangesTheObject() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxPolyline line = new com.gardaria.jloox.LxPolyline(new double[] { 40, 40, 240, 40 });
        graph.add(line);
        com.gardaria.jloox.LxShapeStroke stroke = new com.gardaria.jloox.LxShapeStroke();
        stroke.setPattern(new java.awt.Shape[] { new java.awt.geom.Ellipse2D.Double(0, 0, 10, 10) });
        line.getStyle().setCustomStroke(stroke);
        line.setSelected(true);
        run("custom-stroke-dialog");
        SwingUtilities.invokeAndWait(() -> { });
        // Update loads the line's stroke into the dialog. The pattern must still hold exactly one
        // shape, neither lost nor doubled, after Update and again after Apply.
        click("Custom Stroke", "Update");
        assertEquals(1, ((com.gardaria.jloox.LxShapeStroke)line.getStyle().getCustomStroke()).getPattern().length);
        click("Custom Stroke", "Apply");
        assertEquals(1, ((com.gardaria.jloox.LxShapeStroke)line.getStyle().getCustomStroke()).getPattern().length);
        click("Custom Stroke", "Close");
    }

    /** Types <code>values</code> in the text fields of the dialog titled <code>title</code>, in their order. */
    private static void type(String title, String... values) throws Exception
    {
        // The count i runs across every showing dialog with that title and fills text fields in
        // all() order. Extra values are ignored, and fields beyond the last value keep their text.
        SwingUtilities.invokeAndWait(() -> {
            int i = 0;
            for(java.awt.Window w : java.awt.Window.getWindows())
                if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                    for(java.awt.Component c : all(((JDialog)w).getContentPane()))
                        if(c instanceof JTextField && i < values.length)
                            ((JTextField)c).setText(values[i++]);
        });
    }

    /**
     * Adds an unselected circle whose 40 by 40 bounding box has its top-left at (x, y).
     */
    private static com.gardaria.jloox.LxCircle circle(double x, double y)
    {
        com.gardaria.jloox.LxCircle c = new com.gardaria.jloox.LxCircle(new Rectangle2D.Double(x, y, 40, 40));
        graph.add(c);
        return c;
    }

    @Test
    public void arcDialogDrawsTheSelectedCirclesAsPieSlices() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxCircle c = circle(50, 50);
        // The action is off with nothing selected and comes on once the circle is selected.
        assertFalse(editor.getAction("arc-dialog").isEnabled());
        c.setSelected(true);
        assertTrue(editor.getAction("arc-dialog").isEnabled());
        SwingUtilities.invokeAndWait(() -> undo.discardAllEdits());
        run("arc-dialog");
        // The two fields take 0 and 90, and Apply turns the circle's shape into an Arc2D.
        type("Arc", "0", "90");
        click("Arc", "Apply");
        assertTrue(c.getShape()[0] instanceof java.awt.geom.Arc2D);
        assertTrue(graph.isModified());
        // Undo returns the circle's shape to an Ellipse2D.
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertTrue(((com.gardaria.jloox.LxCircle)graph.getComponent(0)).getShape()[0] instanceof java.awt.geom.Ellipse2D);
        click("Arc", "Close");
    }

    @Test
    public void arrayDialogFillsTheGridWithCopiesAndRefusesAWrongField() throws Exception
    {
        graph.removeAll();
        rectangle(20, 20).setSelected(true);
        run("array-dialog");
        type("Array", "2", "3", "10", "x");
        // Sets OK as the answer to the message that Apply is expected to raise over "x", so the
        // test does not wait on it; the graph keeps its one rectangle.
        Dialogs.answer(javax.swing.JOptionPane.OK_OPTION);
        click("Array", "Apply");
        assertEquals(1, graph.getComponentCount());
        type("Array", "2", "3", "10", "5");
        click("Array", "Apply");
        // Two rows by three columns give six rectangles. The last copy, at index 5, is in row 1,
        // column 2: x = 20 + 2 * (40 + 10) = 120 and y = 20 + 1 * (20 + 5) = 45, so each step is
        // the size plus the gap.
        assertEquals(6, graph.getComponentCount());
        assertEquals(new Rectangle2D.Double(120, 45, 40, 20), graph.getComponent(5).getBounds2D());
        click("Array", "Close");
        // What was copied before stays on the clipboard.
        graph.removeAll();
        circle(20, 20).setSelected(true);
        // The circle is copied first. The array must not replace the clipboard, so the paste gives
        // a circle after the rectangle and its one copy, at index 3.
        SwingUtilities.invokeAndWait(() -> graph.copySelection());
        graph.unselectAll();
        rectangle(100, 20).setSelected(true);
        run("array-dialog");
        type("Array", "1", "2", "10", "10");
        click("Array", "Apply");
        click("Array", "Close");
        SwingUtilities.invokeAndWait(() -> graph.pasteFromClipboard());
        assertTrue(graph.getComponent(3) instanceof com.gardaria.jloox.LxCircle);
    }

    @Test
    public void rectangleDialogRoundsTheCorners() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(20, 20);
        r.setSelected(true);
        run("rectangle-dialog");
        type("Rectangle corners", "10", "8");
        click("Rectangle corners", "Apply");
        // The shape is held relative to the centre: the 40 by 20 rectangle starts at (-20, -10),
        // and the two typed values become arc width 10 and arc height 8.
        assertEquals(new java.awt.geom.RoundRectangle2D.Double(-20, -10, 40, 20, 10, 8), r.getShape()[0]);
        click("Rectangle corners", "Close");
    }

    @Test
    public void geometryDialogFollowsTheSelectionAndSetsTheBounds() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(100, 30);
        a.setSelected(true);
        run("geometry-dialog");
        JTextField x = inDialog("Geometry", JTextField.class);
        // Values show as doubles, so x 20 reads "20.0". The field turns to b's x as soon as the
        // selection changes, with no button pressed.
        assertEquals("20.0", x.getText());
        SwingUtilities.invokeAndWait(() -> { graph.unselectAll(); b.setSelected(true); });
        assertEquals("100.0", x.getText());
        // The four fields are x, y, width and height in that order, as the asserted bounds (5, 6,
        // 70, 80) show.
        type("Geometry", "5", "6", "70", "80");
        click("Geometry", "Apply");
        assertEquals(new Rectangle2D.Double(5, 6, 70, 80), b.getBounds2D());
        click("Geometry", "Close");
    }

    @Test
    public void alignDialogAlignsTheSelectionThroughLx() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(100, 80);
        a.setSelected(true);
        b.setSelected(true);
        run("align-dialog");
        // inDialogNow is used because this code already runs on the event thread. Option 1 moves b
        // to a's left edge, x 20, and leaves its y at 80.
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox)inDialogNow("Align", javax.swing.JComboBox.class)).setSelectedIndex(1));
        click("Align", "Apply");
        assertEquals(20, b.getX(), 1e-6);
        assertEquals(80, b.getY(), 1e-6);
        click("Align", "Close");
    }

    /**
     * Performs the same search as inDialog but on the calling thread, for callers already on the
     * event thread. It returns the result for the first matching dialog even when that result is
     * null, and null when no dialog matches.
     */
    private static Object inDialogNow(String title, Class type)
    {
        for(java.awt.Window w : java.awt.Window.getWindows())
            if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                return Dialogs._find(((JDialog)w).getContentPane(), type);
        return null;
    }

    @Test
    public void shadowDialogDrawsABevelOnTheSelection() throws Exception
    {
        graph.removeAll();
        // A 100 by 100 gray square at (40, 40), so its edges lie at 40 and 140.
        LxRectangle r = new LxRectangle(new Rectangle2D.Double(40, 40, 100, 100));
        r.setPaint(java.awt.Color.gray);
        graph.add(r);
        r.setSelected(true);
        run("shadow-dialog");
        // With 5 typed, pixel (90, 42), inside the top edge, turns white; (90, 137), inside the
        // bottom edge, turns dark gray; and (90, 90) in the middle keeps the gray.
        type("Shadow", "5");
        click("Shadow", "Apply");
        SwingUtilities.invokeAndWait(() -> r.setSelected(false));
        java.awt.image.BufferedImage bevel = image();
        assertEquals(java.awt.Color.white.getRGB(), bevel.getRGB(90, 42));
        assertEquals(java.awt.Color.darkGray.getRGB(), bevel.getRGB(90, 137));
        assertEquals(java.awt.Color.gray.getRGB(), bevel.getRGB(90, 90));
        click("Shadow", "Close");
    }

    @Test
    public void sharedStylesFollowEachOtherThroughASaveAndDetachApart() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(100, 20);
        a.setSelected(true);
        b.setSelected(true);
        run("share-style");
        // Setting a's paint changes b's as well, because both hold one style. After a save and
        // read, the two still share one style object.
        a.setPaint(java.awt.Color.red);
        assertEquals(java.awt.Color.red, b.getPaint());
        com.gardaria.jloox.LxGraph read = reread();
        assertSame(((LxRectangle)read.getComponent(0)).getStyle(), ((LxRectangle)read.getComponent(1)).getStyle());
        // Detaching gives the still-selected objects separate styles, so b's blue no longer
        // reaches a.
        run("detach-style");
        b.setPaint(java.awt.Color.blue);
        assertEquals(java.awt.Color.red, a.getPaint());
    }

    @Test
    public void polygonDialogClosesTheSelectedPolylines() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxPolyline line = new com.gardaria.jloox.LxPolyline(new double[] { 40, 40, 140, 40, 140, 100 });
        graph.add(line);
        line.setSelected(true);
        run("polygon-dialog");
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JCheckBox)inDialogNow("Polygon", javax.swing.JCheckBox.class)).doClick());
        click("Polygon", "Apply");
        assertTrue(line.isClosed());
        click("Polygon", "Close");
    }

    @Test
    public void linkDialogSetsTheArrowAndThickness() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(200, 20);
        com.gardaria.jloox.LxLink link = new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);
        link.setSelected(true);
        run("link-dialog");
        // Arrow choice index 3 gives arrow value 3, and the single text field sets thickness 3.
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComboBox)inDialogNow("Link", javax.swing.JComboBox.class)).setSelectedIndex(3));
        type("Link", "3");
        click("Link", "Apply");
        assertEquals(3, link.getLineArrow());
        assertEquals(3, link.getLineThickness(), 1e-6);
        click("Link", "Close");
    }

    @Test
    public void findDialogSelectsTheNamedObjectsInsideGroupsToo() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(100, 20);
        a.setName("box");
        b.setName("box");
        com.gardaria.jloox.LxGroup group = new com.gardaria.jloox.LxGroup();
        group.add(b);
        graph.add(group);
        run("find-dialog");
        type("Find", "box");
        click("Find", "Apply");
        assertTrue(a.isSelected());
        assertTrue(b.isSelected());
        // A name that no object has, or none, leaves the selection as it is.
        for(String name : new String[] { "none", "" })
        {
            // Each name that matches nothing raises a message, answered OK in advance; a, selected
            // by the first search, stays selected.
            type("Find", name);
            Dialogs.answer(javax.swing.JOptionPane.OK_OPTION);
            click("Find", "Apply");
            assertTrue(a.isSelected());
        }
        graph.unselectAll();
        click("Find", "Close");
    }

    @Test
    public void characterizeDialogNamesAndLocksTheSelection() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(20, 20);
        r.setSelected(true);
        run("characterize-dialog");
        // The text field takes the name, and the check box, clicked once, locks the object.
        type("Characterize", "door");
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JCheckBox)inDialogNow("Characterize", javax.swing.JCheckBox.class)).doClick());
        click("Characterize", "Apply");
        assertEquals("door", r.getName());
        assertTrue(r.isLocked());
        click("Characterize", "Close");
    }

    @Test
    public void browserDialogShowsGroupMembersAndSelectsTheChosenOne() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(100, 20);
        b.setName("inner");
        com.gardaria.jloox.LxGroup group = new com.gardaria.jloox.LxGroup();
        group.add(a);
        group.add(b);
        graph.add(group);
        group.setSelected(true);
        run("browser-dialog");
        javax.swing.JTree tree = inDialog("Browser", javax.swing.JTree.class);
        // Three rows: the group and its two members. Row 2 is b, shown by class name and name.
        assertEquals(3, tree.getRowCount());
        assertEquals("LxRectangle inner", tree.getPathForRow(2).getLastPathComponent().toString());
        // Choosing a row selects that object and unselects the group.
        SwingUtilities.invokeAndWait(() -> tree.setSelectionRow(2));
        assertTrue(b.isSelected());
        assertFalse(group.isSelected());
        click("Browser", "Close");
    }

    @Test
    public void layersDialogAssignsTheSelectionAndHidesALayer() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(20, 20);
        r.setSelected(true);
        run("layer-assignment-dialog");
        type("Layers", "1");
        // Assign puts the selection on the typed layer 1.
        click("Layers", "Assign");
        assertEquals(1, r.getLayer());
        // The Layer 1 button hides that layer in the first view, so entry 1 of the view's layer
        // flags turns false. Pressing it again shows the layer once more for later tests.
        click("Layers", "Layer 1");
        assertFalse(((boolean[])graph.getView(0).getLayers())[1]);
        click("Layers", "Layer 1");
        click("Layers", "Close");
    }

    @Test
    public void viewMetricsDialogSetsTheZoom() throws Exception
    {
        graph.removeAll();
        rectangle(20, 20);
        run("view-metrics-dialog");
        type("View metrics", "2");
        click("View metrics", "Apply");
        assertEquals(2, graph.getView(0).getZoomFactor(), 1e-9);
        // Fit shows the whole graph, its far lines too, in the visible area of the window, and again
        // changes nothing: first where the rulers are not there yet, as in a new editor.
        graph.add(new LxRectangle(new Rectangle2D.Double(1300, 1000, 200, 200)));
        java.awt.Component view = (java.awt.Component)graph.getView(0);
        // The view's parent is the viewport, and the viewport's parent is the scroll pane.
        javax.swing.JScrollPane pane = (javax.swing.JScrollPane)view.getParent().getParent();
        // Removing the column and row headers gives a pane without rulers.
        SwingUtilities.invokeAndWait(() -> { pane.setColumnHeader(null); pane.setRowHeader(null); });
        double[] zoom = new double[2];
        // Fit is pressed twice, and the second zoom must equal the first.
        for(int i = 0; i < 2; i++)
        {
            click("View metrics", "Fit");
            // The editor sizes its view to the zoom every second.
            SwingUtilities.invokeAndWait(() -> { editor._updater.actionPerformed(null); frame.validate(); });
            zoom[i] = graph.getView(0).getZoomFactor();
        }
        java.awt.Dimension visible = ((javax.swing.JViewport)view.getParent()).getExtentSize();
        Rectangle2D far = graph.getBounds2D();
        // At the first zoom, the scaled far corner must lie at least one pixel inside both the
        // visible extent and the view's own size.
        assertTrue(far.getMaxX() * zoom[0] <= Math.min(visible.width, view.getWidth()) - 1);
        assertTrue(far.getMaxY() * zoom[0] <= Math.min(visible.height, view.getHeight()) - 1);
        assertEquals(zoom[0], zoom[1], 1e-9);
        // The zoom is set back to 1 for the tests that follow.
        SwingUtilities.invokeAndWait(() -> graph.getView(0).setZoomFactor(1));
        click("View metrics", "Close");
    }

    @Test
    public void textToolbarItemHidesAndShowsTheToolbar() throws Exception
    {
        // The action toggles the toolbar, so running it twice leaves it visible again.
        run("text-attributes-toolbar");
        assertFalse(editor.getToolBar("text_attributes").isVisible());
        run("text-attributes-toolbar");
        assertTrue(editor.getToolBar("text_attributes").isVisible());
    }

    /**
     * Sends a press at the start, one drag event straight to the end and a release there, each
     * with button 1 held in the modifiers and each finished on the event thread before the next.
     * view may be any view, including one not in the window.
     */
    private static void drag(java.awt.Component view, int x0, int y0, int x1, int y1) throws Exception
    {
        int[][] events = { { java.awt.event.MouseEvent.MOUSE_PRESSED, x0, y0 }, { java.awt.event.MouseEvent.MOUSE_DRAGGED, x1, y1 },
                           { java.awt.event.MouseEvent.MOUSE_RELEASED, x1, y1 } };
        for(int[] e : events)
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new java.awt.event.MouseEvent(view, e[0], 0, java.awt.event.InputEvent.BUTTON1_DOWN_MASK,
                                                                                             e[1], e[2], 1, false, java.awt.event.MouseEvent.BUTTON1)));
    }

    /** Runs the creating dialog <code>action</code> titled <code>title</code> and drags in the view: the dyno made. */
    private static com.gardaria.jloox.LxAbstractDyno create(String action, String title, String... values) throws Exception
    {
        // Clears the graph, types the values and presses Apply to arm the tool, then drops the
        // edits so the drag's creation is the only undoable step. The drag from (40, 40) to (140,
        // 80) makes a 100 by 40 object at (40, 40), and exactly one object must result.
        graph.removeAll();
        run(action);
        type(title, values);
        click(title, "Apply");
        SwingUtilities.invokeAndWait(() -> undo.discardAllEdits());
        drag((java.awt.Component)graph.getView(0), 40, 40, 140, 80);
        click(title, "Close");
        assertEquals(1, graph.getComponentCount());
        return (com.gardaria.jloox.LxAbstractDyno)graph.getComponent(0);
    }

    @Test
    public void toggleDialogMakesATwoStateMultiStateOnTheNextDrag() throws Exception
    {
        // No values are typed, so the toggle takes the states Off and On.
        com.gardaria.jloox.LxMultiState toggle = (com.gardaria.jloox.LxMultiState)create("toggle-dialog", "Toggle");
        assertEquals(java.util.Arrays.asList("Off", "On"), java.util.Arrays.asList(toggle.getStates()));
        assertEquals(new Rectangle2D.Double(40, 40, 100, 40), toggle.getBounds2D());
        // Values left waiting when another tool draws are lost: neither the rectangle drawn nor
        // the toggle that its undo brings back takes them.
        run("toggle-dialog");
        type("Toggle", "Yes", "No");
        click("Toggle", "Apply");
        click("Toggle", "Close");
        SwingUtilities.invokeAndWait(() -> graph.getAction("create-rectangle").actionPerformed(null));
        drag((java.awt.Component)graph.getView(0), 200, 40, 260, 80);
        // The first undo removes the drawn rectangle and leaves the Off/On toggle; the second
        // removes the toggle made in create().
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals(java.util.Arrays.asList("Off", "On"), java.util.Arrays.asList(((com.gardaria.jloox.LxMultiState)graph.getComponent(0)).getStates()));
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals(0, graph.getComponentCount());
    }

    @Test
    public void multiStateDialogMakesOneStateALineAndRefusesNone() throws Exception
    {
        graph.removeAll();
        run("multi-state-dialog");
        javax.swing.JTextArea states = inDialog("Multi-state", javax.swing.JTextArea.class);
        // A blank line gives no state, so Apply is refused and the drag that follows creates
        // nothing.
        SwingUtilities.invokeAndWait(() -> states.setText(" \n"));
        Dialogs.answer(javax.swing.JOptionPane.OK_OPTION);
        click("Multi-state", "Apply");
        drag((java.awt.Component)graph.getView(0), 40, 40, 140, 80);
        assertEquals(0, graph.getComponentCount());
        // Three lines give three states.
        SwingUtilities.invokeAndWait(() -> states.setText("low\nmid\nhigh"));
        click("Multi-state", "Apply");
        drag((java.awt.Component)graph.getView(0), 40, 40, 140, 80);
        assertEquals(3, ((com.gardaria.jloox.LxMultiState)graph.getComponent(0)).getStates().length);
        click("Multi-state", "Close");
    }

    @Test
    public void pushButtonDialogMakesAButtonOfTheText() throws Exception
    {
        assertEquals("Go", ((com.gardaria.jloox.LxPushButton)create("push-button-dialog", "Push button", "Go")).getText());
    }

    @Test
    public void valueDialogsMakeTheirDynoWithItsRangeAndRefuseAValueOutsideIt() throws Exception
    {
        String[][] dialogs = { { "slider-dialog", "Slider" }, { "dial-dialog", "Dial" }, { "knob-dialog", "Knob" }, { "digit-dialog", "Digit" } };
        Class[] kinds = { com.gardaria.jloox.LxSlider.class, com.gardaria.jloox.LxDial.class, com.gardaria.jloox.LxKnob.class, com.gardaria.jloox.LxDigit.class };
        // For each of the four dialogs, minimum 10, maximum 20 and value 15 are typed, and the
        // dyno made must be exactly that dialog's class with that range and value.
        for(int i = 0; i < dialogs.length; i++)
        {
            com.gardaria.jloox.LxAbstractDyno dyno = create(dialogs[i][0], dialogs[i][1], "10", "20", "15");
            assertSame(kinds[i], dyno.getClass());
            assertEquals(10, dyno.getVariable().getMin(), 0);
            assertEquals(20, dyno.getVariable().getMax(), 0);
            assertEquals(15, dyno.getVariable().getValue(), 0);
        }
        graph.removeAll();
        run("slider-dialog");
        // Value 25 is above the maximum of 20, so Apply is refused and the drag creates nothing.
        type("Slider", "10", "20", "25");
        Dialogs.answer(javax.swing.JOptionPane.OK_OPTION);
        click("Slider", "Apply");
        drag((java.awt.Component)graph.getView(0), 40, 40, 140, 80);
        assertEquals(0, graph.getComponentCount());
        click("Slider", "Close");
    }

    @Test
    public void aDragSetsTheSliderAndTheKnobInAViewThatIsNotInEditMode() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxSlider slider = new com.gardaria.jloox.LxSlider();
        slider.setBounds(0, 0, 100, 20);
        com.gardaria.jloox.LxKnob knob = new com.gardaria.jloox.LxKnob();
        knob.setBounds(0, 100, 100, 100);
        graph.add(slider);
        graph.add(knob);
        // A second view of the graph, not in edit mode, where a drag works the dyno instead of
        // moving it.
        com.gardaria.jloox.LxAbstractView run = graph.addView();
        run.setSize(300, 300);
        // A drag on the 100-wide slider from x 10 to x 75 leaves its value at 75.
        drag(run, 10, 10, 75, 10);
        assertEquals(75, slider.getVariable().getValue(), 1e-6);
        // A press and release at (50, 110), the top middle of the knob's 100 by 100 box, sets the
        // knob to 50.
        drag(run, 50, 110, 50, 110);
        assertEquals(50, knob.getVariable().getValue(), 1e-6);
        // Detaches the extra view from the graph.
        run.setGraph(null);
    }

    @Test
    public void chainedDynosShareAValueThroughASaveAndUnchainApart() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxSlider a = new com.gardaria.jloox.LxSlider(), b = new com.gardaria.jloox.LxSlider();
        a.setBounds(0, 0, 100, 20);
        b.setBounds(0, 50, 100, 20);
        graph.add(a);
        graph.add(b);
        a.setSelected(true);
        b.setSelected(true);
        run("dyno-chain-dialog");
        // Chain makes the two sliders share a value: a drag on a to x 30 gives b 30, and after a
        // save and read both hold the same variable object.
        click("Chain dynos", "Chain");
        com.gardaria.jloox.LxAbstractView run = graph.addView();
        drag(run, 30, 10, 30, 10);
        assertEquals(30, b.getVariable().getValue(), 1e-6);
        com.gardaria.jloox.LxGraph read = reread();
        assertSame(((com.gardaria.jloox.LxSlider)read.getComponent(0)).getVariable(), ((com.gardaria.jloox.LxSlider)read.getComponent(1)).getVariable());
        // After Unchain, a drag on a to 60 leaves b at 30.
        click("Chain dynos", "Unchain");
        drag(run, 60, 10, 60, 10);
        assertEquals(30, b.getVariable().getValue(), 1e-6);
        run.setGraph(null);
        click("Chain dynos", "Close");
    }

    @Test
    public void undynofyReplacesAButtonByAPictureOfIt() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxPushButton button = new com.gardaria.jloox.LxPushButton();
        button.setBounds(20, 20, 80, 30);
        button.setText("Go");
        graph.add(button);
        button.setSelected(true);
        run("undynofy");
        // The button becomes a group with the button's bounds (20, 20, 80, 30): a rectangle first,
        // then a text holding the button's label.
        com.gardaria.jloox.LxGroup group = (com.gardaria.jloox.LxGroup)graph.getComponent(0);
        assertEquals(new Rectangle2D.Double(20, 20, 80, 30), group.getBounds2D());
        assertTrue(group.getComponent(0) instanceof LxRectangle);
        assertEquals("Go", ((LxText)group.getComponent(1)).getText());

        // A slider shows its value, as a digit does.
        graph.removeAll();
        com.gardaria.jloox.LxSlider slider = new com.gardaria.jloox.LxSlider();
        slider.setVariable(new com.gardaria.jloox.LxVariable(0, 10, 3.75));
        graph.add(slider);
        slider.setSelected(true);
        run("undynofy");
        // The slider's value 3.75 becomes the text of the group's second member.
        assertEquals("3.75", ((LxText)((com.gardaria.jloox.LxGroup)graph.getComponent(0)).getComponent(1)).getText());
    }

    @Test
    public void spyDialogFollowsTheValuesOfTheDynos() throws Exception
    {
        graph.removeAll();
        com.gardaria.jloox.LxSlider slider = new com.gardaria.jloox.LxSlider();
        slider.setBounds(0, 0, 100, 20);
        slider.setName("level");
        slider.setVariable(new com.gardaria.jloox.LxVariable(0, 100, 20));
        com.gardaria.jloox.LxDigit digit = new com.gardaria.jloox.LxDigit();
        digit.setBounds(0, 40, 100, 20);
        graph.add(slider);
        graph.add(digit);
        run("spy-dialog");
        // Row 0 is the named slider and row 1 the digit; column 1 holds the values and cannot be
        // edited.
        javax.swing.JTable table = inDialog("Spy", javax.swing.JTable.class);
        assertEquals("level", table.getValueAt(0, 0));
        assertFalse(table.isCellEditable(0, 1));
        // A chained value shows at once, and the dynos that undo and redo bring back are followed.
        slider.setSelected(true);
        digit.setSelected(true);
        run("dyno-chain-dialog");
        click("Chain dynos", "Chain");
        click("Chain dynos", "Close");
        // Once chained, the digit shares the slider's value, so its row shows 20.0 without any
        // drag.
        assertEquals(20.0, table.getValueAt(1, 1));
        // After undo and redo, a drag to x 40 on the 100-wide slider with range 0 to 100 must set
        // both rows to 40.0, so the spy follows the objects that redo put back.
        SwingUtilities.invokeAndWait(() -> { undo.undo(); undo.redo(); });
        com.gardaria.jloox.LxAbstractView run = graph.addView();
        drag(run, 40, 10, 40, 10);
        assertEquals(40.0, table.getValueAt(0, 1));
        assertEquals(40.0, table.getValueAt(1, 1));
        run.setGraph(null);
        click("Spy", "Close");
    }

    @Test
    public void paletteMakesEachLayoutOnTheNextDragWithTheSelectionAndItRuns() throws Exception
    {
        run("palette-dialog");
        // The thirteen layout buttons of the palette; each pass below starts from two rectangles
        // and a link between them.
        String[] buttons = { "Align", "Balloon tree", "Bus", "Declutter", "Hierarchical", "Hierarchy", "Label optimizer", "Link bundle",
                             "Routing", "Spring", "Table", "Tier", "Tree" };
        for(String button : buttons)
        {
            graph.removeAll();
            LxRectangle a = rectangle(20, 20), b = rectangle(100, 120);
            com.gardaria.jloox.LxLink link = new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0));
            graph.add(link);
            // Link bundle takes only the selected link and is dragged over it. Every other layout
            // also takes the rectangles and is dragged in empty space from (300, 300).
            boolean bundle = button.equals("Link bundle");
            link.setSelected(true);
            if(!bundle)
            {
                a.setSelected(true);
                b.setSelected(true);
            }
            click("Layouts", button);
            if(bundle)
                drag((java.awt.Component)graph.getView(0), 40, 30, 120, 130);
            else
                drag((java.awt.Component)graph.getView(0), 300, 300, 500, 450);
            com.gardaria.jloox.LxLayoutManager layout = null;
            // The layout made is found by scanning the graph for a layout manager.
            for(int i = 0; i < graph.getComponentCount(); i++)
                if(graph.getComponent(i) instanceof com.gardaria.jloox.LxLayoutManager)
                    layout = (com.gardaria.jloox.LxLayoutManager)graph.getComponent(i);
            assertTrue(button, layout != null);
            // Every layout except Link bundle and Routing must hold the link, and every layout
            // except Link bundle must hold both rectangles.
            assertTrue(button, !(bundle || button.equals("Routing")) || layout.getComponentIndex(link) >= 0);
            assertTrue(button, bundle || layout.getComponentIndex(a) >= 0 && layout.getComponentIndex(b) >= 0);
            // The tree settings take a root first; the hierarchy layout answers 1 once done.
            if(layout instanceof com.gardaria.jloox.layout.LxTreeLayout)
                ((com.gardaria.jloox.layout.LxTreeLayout)layout).setRoot(a);
            if(layout instanceof com.gardaria.jloox.layout.LxBalloonTreeLayout)
                ((com.gardaria.jloox.layout.LxBalloonTreeLayout)layout).setRoot(a);
            // A final copy for the lambda; code holds -1 until run() returns, and each failure is
            // labelled with its button.
            final com.gardaria.jloox.LxLayoutManager made = layout;
            final int[] code = { -1 };
            SwingUtilities.invokeAndWait(() -> code[0] = made.run());
            assertEquals(button, made instanceof com.gardaria.jloox.layout.LxHierarchyLayout ? 1 : 0, code[0]);
        }
        click("Layouts", "Close");
    }

    @Test
    public void aPaletteButtonGivesTheSelectionToTheLayoutOfItsDragOnly() throws Exception
    {
        graph.removeAll();
        rectangle(20, 20);
        rectangle(100, 20);
        graph.selectAll();
        run("palette-dialog");
        // With both rectangles selected, Table and the drag make the first table, which is
        // expected at index 2 after them.
        click("Layouts", "Table");
        java.awt.Component view = (java.awt.Component)graph.getView(0);
        drag(view, 300, 300, 500, 450);
        graph.unselectAll();
        rectangle(200, 200).setSelected(true);
        // Table pressed again, but a rectangle drawn instead; its Undo puts a copy of the table back.
        click("Layouts", "Table");
        SwingUtilities.invokeAndWait(() -> graph.getAction("create-rectangle").actionPerformed(null));
        drag(view, 40, 300, 80, 340);
        SwingUtilities.invokeAndWait(() -> undo.undo());
        click("Layouts", "Close");
        // The first table still holds just the two rectangles; the rectangle selected before the
        // second Table press has not joined it.
        assertEquals(2, ((com.gardaria.jloox.LxLayoutManager)graph.getComponent(2)).getComponentCount());
    }

    @Test
    public void aSettingsDialogClosesWhenUndoTakesItsLayoutAndUndoKeepsTheRootPickedBeforeApply() throws Exception
    {
        // The tree and the balloon tree grab their root the same way, each with its own cursor.
        String[][] layouts = { { "Tree", "Tree layout settings" }, { "Balloon tree", "Balloon tree layout settings" } };
        for(String[] layout : layouts)
        {
            String title = layout[1];
            graph.removeAll();
            // The link makes a and b a tree. a sits at index 0, b at 1, the link at 2 and the
            // layout at 3.
            LxRectangle a = rectangle(20, 20), b = rectangle(300, 200);
            graph.add(new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0)));
            graph.selectAll();
            run("palette-dialog");
            click("Layouts", layout[0]);
            drag((java.awt.Component)graph.getView(0), 10, 10, 400, 300);
            click("Layouts", "Close");
            final com.gardaria.jloox.LxLayoutManager tree = (com.gardaria.jloox.LxLayoutManager)graph.getComponent(3);
            // Opens the layout's settings dialog through its settings action.
            SwingUtilities.invokeAndWait(() -> tree.getAction(com.gardaria.jloox.LxLayoutManager.SETTINGS_DIALOG_ACTION).actionPerformed(null));
            click(title, "Grab root...");
            // The click at (20, 30) falls inside a, which spans 20..60 by 20..40, so a is grabbed
            // as the root.
            clickView(20, 30);
            click(title, "Apply");
            // Undoing the Apply must close the settings dialog, so no button is found under its
            // title, and must leave a at (20, 20, 40, 20) with a still the root.
            SwingUtilities.invokeAndWait(() -> undo.undo());
            assertEquals(null, inDialog(title, javax.swing.JButton.class));
            assertEquals(new Rectangle2D.Double(20, 20, 40, 20), graph.getComponent(0).getBounds2D());
            com.gardaria.jloox.LxComponent root = graph.getComponent(3) instanceof com.gardaria.jloox.layout.LxTreeLayout
                ? ((com.gardaria.jloox.layout.LxTreeLayout)graph.getComponent(3)).getRoot()
                : ((com.gardaria.jloox.layout.LxBalloonTreeLayout)graph.getComponent(3)).getRoot();
            assertSame(title, graph.getComponent(0), root);

            // A root grab still under way ends when its layout leaves the graph.
            final com.gardaria.jloox.LxLayoutManager again = (com.gardaria.jloox.LxLayoutManager)graph.getComponent(3);
            SwingUtilities.invokeAndWait(() -> again.getAction(com.gardaria.jloox.LxLayoutManager.SETTINGS_DIALOG_ACTION).actionPerformed(null));
            click(title, "Grab root...");
            SwingUtilities.invokeAndWait(() -> undo.undo());
            SwingUtilities.invokeAndWait(() -> { });
            // An undo while the grab still waits for a click must bring back the default cursor on
            // the view.
            assertEquals(title, java.awt.Cursor.DEFAULT_CURSOR, ((java.awt.Component)graph.getView(0)).getCursor().getType());
        }
    }

    @Test
    public void labelOptimizerFromThePaletteMovesTheLabelOfTheSelectedLinkOffItsNode() throws Exception
    {
        graph.removeAll();
        LxRectangle a = rectangle(20, 20), b = rectangle(300, 220);
        com.gardaria.jloox.LxLink link = new com.gardaria.jloox.LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);
        com.gardaria.jloox.LxLabel label = new com.gardaria.jloox.LxLabel();
        label.setText("over");
        // The label is placed at (-0.5, -0.5), a spot the last assertion shows overlaps node a.
        label.setLocation(-0.5, -0.5);
        link.addLabel("name", label);
        link.setSelected(true);
        run("palette-dialog");
        click("Layouts", "Label optimizer");
        // The layout's area is drawn away from the objects, from (400, 300).
        drag((java.awt.Component)graph.getView(0), 400, 300, 500, 400);
        click("Layouts", "Close");
        // Undo and Redo read the graph back, as Open does. With a rectangle's Redo left to do,
        // Apply marks the graph modified and is one undo step that ends what Redo could give back.
        SwingUtilities.invokeAndWait(() -> { undo.undo(); undo.redo(); });
        rectangle(500, 20);
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { undo.undo(); graph.setModified(false); });
        // The layout is taken as the last component and fetched again, because undo and redo
        // rebuild the graph's objects.
        final com.gardaria.jloox.LxLayoutManager made = (com.gardaria.jloox.LxLayoutManager)graph.getComponent(graph.getComponentCount() - 1);
        SwingUtilities.invokeAndWait(() -> made.run());
        SwingUtilities.invokeAndWait(() -> { });
        // The link is fetched again at index 2 for the same reason; its label must now clear a's
        // bounds.
        com.gardaria.jloox.LxComponent read = graph.getComponent(2);
        assertFalse(read.getLabel("name").getRotatedBounds2D(read).intersects(graph.getComponent(0).getBounds2D()));
        assertTrue(graph.isModified());
        assertFalse(undo.canRedo());
        // One undo puts the label back over a.
        SwingUtilities.invokeAndWait(() -> undo.undo());
        read = graph.getComponent(2);
        assertTrue(read.getLabel("name").getRotatedBounds2D(read).intersects(graph.getComponent(0).getBounds2D()));
    }

    @Test
    public void aLinkDrawnOntoTheBusLineEndsOnItAndTheBusPlacesTheLinkedNodes() throws Exception
    {
        graph.removeAll();
        // B lies inside the layout's area.
        LxRectangle a = rectangle(60, 50), b = rectangle(440, 320);
        graph.selectAll();
        run("palette-dialog");
        click("Layouts", "Bus");
        java.awt.Component view = (java.awt.Component)graph.getView(0);
        // b at (440, 320) lies inside the layout's area, which runs from (300, 160) to (780, 510).
        drag(view, 300, 160, 780, 510);
        click("Layouts", "Close");
        final com.gardaria.jloox.layout.LxBusLayout bus = (com.gardaria.jloox.layout.LxBusLayout)graph.getComponent(graph.getComponentCount() - 1);
        SwingUtilities.invokeAndWait(() -> bus.run());
        // Bounds of the bus line after the first run. Each link below is drawn from a node's
        // centre to the line's centre.
        Rectangle2D line = bus.getBusNode().getBounds2D();
        for(LxRectangle node : new LxRectangle[] { a, b })
        {
            SwingUtilities.invokeAndWait(() -> graph.getAction("create-link").actionPerformed(null));
            drag(view, (int)node.getCenterX(), (int)node.getCenterY(), (int)line.getCenterX(), (int)line.getCenterY());
        }
        com.gardaria.jloox.LxLink link = (com.gardaria.jloox.LxLink)graph.getComponent(graph.getComponentCount() - 1);
        // The last link drawn, from b, must end on the bus node itself.
        assertSame(bus.getBusNode(), link.getHandle2().getComponent());
        SwingUtilities.invokeAndWait(() -> bus.run());
        Rectangle2D placed = bus.getBusNode().getBounds2D();
        for(LxRectangle node : new LxRectangle[] { a, b })
        {
            Rectangle2D r = node.getBounds2D();
            assertTrue(r.getX() >= placed.getX() && r.getMaxX() <= placed.getMaxX());
            // After the second run, each linked node lies within the bus horizontally and sits
            // above it, its bottom no more than 40 units above the bus top.
            assertTrue(r.getMaxY() <= placed.getY() && r.getMaxY() > placed.getY() - 40);
        }
    }

    /** The centres of the rectangles of a tree, linked 1-2, 1-3, 2-4 and 2-5, once the palette's <code>button</code> lays them out. */
    private static String layTree(String button, boolean links) throws Exception
    {
        graph.removeAll();
        // Five rectangles; the links join them 0-1, 0-2, 1-3 and 1-4 by array index.
        LxRectangle[] r = { rectangle(62, 51), rectangle(442, 71), rectangle(242, 321), rectangle(592, 371), rectangle(92, 421) };
        for(int[] l : new int[][] { { 0, 1 }, { 0, 2 }, { 1, 3 }, { 1, 4 } })
            graph.add(new com.gardaria.jloox.LxLink(r[l[0]].getHandle(0), r[l[1]].getHandle(0)));
        // Every rectangle is selected, and the links are selected only when links is true.
        for(com.gardaria.jloox.LxComponent c : graph.getComponents())
            c.setSelected(links || c instanceof LxRectangle);
        click("Layouts", button);
        // The layout's area is dragged from (302, 161) to (782, 511); the layout made is the
        // graph's last component.
        drag((java.awt.Component)graph.getView(0), 302, 161, 782, 511);
        final com.gardaria.jloox.LxLayoutManager made = (com.gardaria.jloox.LxLayoutManager)graph.getComponent(graph.getComponentCount() - 1);
        SwingUtilities.invokeAndWait(() -> made.run());
        // Joins Point2D's string form of each centre, so two runs can be compared as plain
        // strings.
        StringBuilder centres = new StringBuilder();
        for(LxRectangle node : r)
            centres.append(node.getCenter());
        return centres.toString();
    }

    @Test
    public void springTierAndDeclutterPlaceTheNodesAlikeWhetherTheLinksAreSelectedOrNot() throws Exception
    {
        run("palette-dialog");
        // Each layout must place the nodes the same whether the links were selected or not.
        for(String button : new String[] { "Spring", "Tier", "Declutter" })
            assertEquals(button, layTree(button, false), layTree(button, true));
        click("Layouts", "Close");
    }

    @Test
    public void objectsGoRoundTheirTrajectoryWithoutAnEditAndStopWhereTheyAre() throws Exception
    {
        graph.removeAll();
        LxRectangle r = rectangle(0, 0);
        // A horizontal line from (100, 100) to (300, 100) serves as the trajectory.
        com.gardaria.jloox.LxLine line = new com.gardaria.jloox.LxLine(100, 100, 300, 100);
        graph.add(line);
        r.setSelected(true);
        line.setSelected(true);
        run("attach-traj");
        // The modified flag and the edits are cleared after attaching, so any change seen later
        // can only come from the movement.
        SwingUtilities.invokeAndWait(() -> { graph.setModified(false); undo.discardAllEdits(); });
        // Half a second of animation, followed by a wait for queued event work.
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(100, r.getCenterY(), 1e-6);
        // The rectangle's centre rides on the line: y stays 100 and x lies strictly between the
        // line's ends, with the graph unmodified and nothing to undo.
        assertTrue(r.getCenterX() > 100 && r.getCenterX() < 300);
        assertFalse(graph.isModified());
        assertFalse(undo.canUndo());
        com.gardaria.jloox.LxGraph read = reread();
        // The saved graph keeps the line as the rectangle's trajectory.
        assertSame(read.getComponent(1), read.getComponent(0).getTrajectory());
        run("detach-traj");
        // Once detached, the centre must not move over the next 200 ms.
        double x = r.getCenterX();
        Thread.sleep(200);
        assertEquals(x, r.getCenterX(), 0);
    }

    @Test
    public void animationSpeedIsSavedWithTheGraphAndMustBeAboveZero() throws Exception
    {
        run("anim-speed-dialog");
        // 0 is refused, leaving the speed at its default of 50.
        type("Animation speed", "0");
        Dialogs.answer(javax.swing.JOptionPane.OK_OPTION);
        click("Animation speed", "Apply");
        assertEquals(50, graph.getAnimationSpeed(), 0);
        type("Animation speed", "120");
        click("Animation speed", "Apply");
        assertEquals(120, graph.getAnimationSpeed(), 0);
        com.gardaria.jloox.LxGraph read = reread();
        assertEquals(120, read.getAnimationSpeed(), 0);
        click("Animation speed", "Close");

        // Open gives the graph the file's speed, and moves its objects; New the default speed.
        graph.removeAll();
        LxRectangle r = rectangle(0, 0);
        com.gardaria.jloox.LxLine line = new com.gardaria.jloox.LxLine(100, 100, 300, 100);
        graph.add(line);
        r.setTrajectory(line);
        // The file is written under target, relative to the working directory.
        java.io.File file = new java.io.File("target/speed.jlx");
        try(java.io.FileOutputStream out = new java.io.FileOutputStream(file))
        {
            graph.saveAsJLX(out);
        }
        // The graph is cleared and set to speed 50, so the 120 seen after opening can only come
        // from the file.
        SwingUtilities.invokeAndWait(() -> {
            graph.removeAll();
            graph.setAnimationSpeed(50);
        });
        // _openFile is called directly with the file's URL, so no file chooser appears; the
        // checked MalformedURLException is rethrown unchecked for the Runnable.
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                ((OpenAction)editor.getAction("open-graph"))._openFile(file.toURI().toURL());
            }
            catch(java.net.MalformedURLException e)
            {
                throw new IllegalStateException(e);
            }
        });
        assertEquals(120, graph.getAnimationSpeed(), 0);
        double x = graph.getComponent(0).getCenterX();
        Thread.sleep(300);
        SwingUtilities.invokeAndWait(() -> { });
        // After 300 ms, the rectangle read from the file has moved along its trajectory.
        assertTrue(graph.getComponent(0).getCenterX() != x);
        // new-graph puts the speed back to 50.
        run("new-graph");
        assertEquals(50, graph.getAnimationSpeed(), 0);
    }

    @Test
    public void aClipDrawsTheOtherObjectsOnlyInsideItsOutline() throws Exception
    {
        graph.removeAll();
        LxRectangle big = new LxRectangle(new Rectangle2D.Double(20, 20, 160, 160));
        big.setPaint(java.awt.Color.red);
        graph.add(big);
        com.gardaria.jloox.LxCircle clip = new com.gardaria.jloox.LxCircle(new Rectangle2D.Double(60, 60, 80, 80));
        // The clip circle has no outline, so only the clipped fill decides the pixel colours.
        clip.setLineColor(null);
        graph.add(clip);
        big.setSelected(true);
        clip.setSelected(true);
        run("clip");
        SwingUtilities.invokeAndWait(() -> graph.unselectAll());
        java.awt.image.BufferedImage clipped = image();
        // (100, 100) is inside the circle spanning 60..140 and shows the red rectangle; (30, 30)
        // is inside the rectangle but outside the circle and shows white.
        assertEquals(java.awt.Color.red.getRGB(), clipped.getRGB(100, 100));
        assertEquals(java.awt.Color.white.getRGB(), clipped.getRGB(30, 30));
        com.gardaria.jloox.LxGraph read = reread();
        // After the read, the rectangle's clip is the circle object itself.
        assertSame(read.getComponent(1), read.getComponent(0).getClip());
        big.setSelected(true);
        // With the clip detached, (30, 30) is red again.
        run("detach-clip");
        assertEquals(java.awt.Color.red.getRGB(), image().getRGB(30, 30));
        // A clip shape deleted clips no more, as the file saved then has no clip.
        clip.setSelected(true);
        run("clip");
        graph.unselectAll();
        clip.setSelected(true);
        SwingUtilities.invokeAndWait(() -> graph.getAction("delete-selection").actionPerformed(null));
        assertEquals(java.awt.Color.red.getRGB(), image().getRGB(30, 30));
    }

    /** The graph as it reads back after a save. */
    private static com.gardaria.jloox.LxGraph reread() throws Exception
    {
        // Writes the shared graph in JLX form to memory and reads it into a new LxGraph. Tests
        // then check identity between objects of the copy, such as a shared style, variable,
        // trajectory or clip.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        graph.saveAsJLX(out);
        com.gardaria.jloox.LxGraph read = new com.gardaria.jloox.LxGraph();
        read.readFromJLX(new java.io.ByteArrayInputStream(out.toByteArray()));
        return read;
    }

    private static java.awt.image.BufferedImage image() throws Exception
    {
        // Paints the graph's first view into a 200 by 200 RGB image on the event thread; only that
        // top-left area of the view, in view pixels, is captured.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        SwingUtilities.invokeAndWait(() -> ((javax.swing.JComponent)graph.getView(0)).paint(image.getGraphics()));
        return image;
    }
}
