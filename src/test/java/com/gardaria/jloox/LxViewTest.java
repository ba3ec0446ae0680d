/*
 * Drives a live LxView in a JFrame with synthetic events on the Swing event thread. It checks
 * painting, selection, editing, creation, actions, copying, restacking and undo grouping. setUp
 * builds the same five components each time and tearDown disposes the frame. mouse and drag post
 * events with invokeAndWait, so each assertion sees the finished effect, and image() paints the
 * view offscreen so pixel colours can be read at model coordinates.
 */
package com.gardaria.jloox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.layout.LxTreeLayout;

import java.awt.Color;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LxViewTest
{
    private JFrame frame;
    private LxGraph graph;
    private LxView view;
    private UndoManager undo;
    private LxRectangle rect;
    private LxCircle circle;
    private LxPolyline poly;
    private LxText text;
    private LxLink link;

    @Before
    public void setUp() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            graph = new LxGraph();
            undo = new UndoManager();
            rect = new LxRectangle(new Rectangle2D.Double(20, 20, 60, 40));
            rect.setPaint(Color.red);
            circle = new LxCircle(new Rectangle2D.Double(200, 20, 50, 50));
            circle.setPaint(Color.blue);
            poly = new LxPolyline(new double[] { 20, 200, 80, 260, 140, 200 });
            text = new LxText("Hello");
            text.setCenter(250, 250);
            graph.add(rect);
            graph.add(circle);
            graph.add(poly);
            graph.add(text);
            link = new LxLink(rect.getHandle(0), circle.getHandle(0));
            graph.add(link);
            // The undo manager is attached after the five adds, so they are not undoable; the edit
            // test relies on the history emptying after three undos.
            graph.addUndoableEditListener(undo);
            view = (LxView)graph.addView();
            view.setEditMode(LxAbstractView.EDIT_MODE);
            frame = new JFrame();
            frame.getContentPane().add(view);
            frame.setSize(400, 400);
            frame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception
    {
        // BUTTON1_DOWN_MASK is always added, so every event, releases included, reads as a
        // left-button event with the given extra modifiers.
        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(),
                modifiers | InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, false, MouseEvent.BUTTON1)));
    }

    private void drag(int x0, int y0, int x1, int y1, int modifiers) throws Exception
    {
        mouse(MouseEvent.MOUSE_PRESSED, x0, y0, modifiers, 1);
        // One midway step before the end; integer division means a drag from (30, 30) to (50, 40)
        // passes (40, 35).
        mouse(MouseEvent.MOUSE_DRAGGED, (x0 + x1) / 2, (y0 + y1) / 2, modifiers, 1);
        mouse(MouseEvent.MOUSE_DRAGGED, x1, y1, modifiers, 1);
        mouse(MouseEvent.MOUSE_RELEASED, x1, y1, modifiers, 1);
    }

    private BufferedImage image()
    {
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        view.setSize(400, 400);
        // Painting into a BufferedImage lets pixels be read without capturing the screen.
        view.paint(image.getGraphics());
        return image;
    }

    @Test
    public void drawsEachComponentWhereItIsAtTheZoom() throws Exception
    {
        BufferedImage image = image();
        assertEquals(Color.red.getRGB(), image.getRGB(30, 30));
        // (225, 60) is inside the circle (centre 225, 45, radius 25); (80, 260) is the polyline's
        // middle vertex, drawn black; (300, 100) touches nothing and shows the white background.
        assertEquals(Color.blue.getRGB(), image.getRGB(225, 60));
        assertEquals(Color.black.getRGB(), image.getRGB(80, 260));
        assertEquals(Color.white.getRGB(), image.getRGB(300, 100));
        Rectangle2D t = text.getBounds2D();
        boolean ink = false;
        for(int x = (int)t.getX(); x < t.getMaxX(); x++)
            for(int y = (int)t.getY(); y < t.getMaxY(); y++)
                ink |= image.getRGB(x, y) == Color.black.getRGB();
        assertTrue(ink);
        // The link runs between the two centres.
        boolean line = false;
        // From the rectangle's centre (50, 40) to the circle's (225, 45), at x 150 the link is at
        // y = 40 + 5 * 100 / 175, about 42.9, so rows 41 to 44 allow for stroke and rounding.
        for(int y = 41; y <= 44; y++)
            line |= image.getRGB(150, y) == Color.black.getRGB();
        assertTrue(line);
        view.setZoomFactor(2);
        // At zoom 2 the model point (30, 30) inside the rectangle is drawn at (60, 60).
        assertEquals(Color.red.getRGB(), image().getRGB(60, 60));
    }

    @Test
    public void selectsMovesResizesAndDeletesWithUndoAndRedo() throws Exception
    {
        mouse(MouseEvent.MOUSE_PRESSED, 30, 30, 0, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 30, 30, 0, 1);
        assertTrue(rect.isSelected());
        assertEquals(1, graph.getSelectedObjectCount());

        // Moving by (20, 10) puts the rectangle at (40, 30) and the link's start, held at its
        // centre, at (70, 50).
        drag(30, 30, 50, 40, 0);
        assertEquals(new Rectangle2D.Double(40, 30, 60, 40), rect.getBounds2D());
        assertEquals(new java.awt.geom.Point2D.Double(70, 50), link.getPathPoint(0));

        // The bottom right handle.
        drag(100, 70, 120, 90, 0);
        // After the move that corner sits at (100, 70); dragging it by (20, 20) grows the
        // rectangle to 80 by 60 with its origin unchanged.
        assertEquals(new Rectangle2D.Double(40, 30, 80, 60), rect.getBounds2D());

        SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new KeyEvent(view, KeyEvent.KEY_PRESSED,
                System.currentTimeMillis(), 0, KeyEvent.VK_DELETE, KeyEvent.CHAR_UNDEFINED)));
        // Deleting the rectangle also removes its link, leaving the circle, polyline and text.
        assertEquals(3, graph.getComponentCount());

        // Undos run in reverse order: delete, resize, then move.
        undo.undo();
        assertEquals(5, graph.getComponentCount());
        assertEquals(new Rectangle2D.Double(40, 30, 80, 60), graph.getComponent(0).getBounds2D());
        undo.undo();
        assertEquals(new Rectangle2D.Double(40, 30, 60, 40), graph.getComponent(0).getBounds2D());
        undo.undo();
        assertEquals(new Rectangle2D.Double(20, 20, 60, 40), graph.getComponent(0).getBounds2D());
        assertFalse(undo.canUndo());
        // Redo reapplies only the move; the link restored at index 4 attaches to the restored
        // rectangle's handle.
        undo.redo();
        assertEquals(new Rectangle2D.Double(40, 30, 60, 40), graph.getComponent(0).getBounds2D());
        LxAbstractLink restored = (LxAbstractLink)graph.getComponent(4);
        assertSame(graph.getComponent(0).getHandle(0), restored.getHandle1());
    }

    @Test
    public void rubberBandAndShiftClickSelectSeveral() throws Exception
    {
        // The band from (5, 5) to (300, 100) encloses the rectangle, the circle and the link
        // between them, but not the polyline, which starts at y 200.
        drag(5, 5, 300, 100, 0);
        assertTrue(rect.isSelected() && circle.isSelected());
        assertFalse(poly.isSelected());
        // Shift-click toggles the circle out, leaving the rectangle and the link.
        mouse(MouseEvent.MOUSE_PRESSED, 225, 60, InputEvent.SHIFT_DOWN_MASK, 1);
        mouse(MouseEvent.MOUSE_RELEASED, 225, 60, InputEvent.SHIFT_DOWN_MASK, 1);
        assertFalse(circle.isSelected());
        assertTrue(link.isSelected());
        assertEquals(2, graph.getUnlockedSelectedObjectCount());
        // Locking the rectangle drops it from the unlocked count.
        rect.setLocked(true);
        assertEquals(1, graph.getUnlockedSelectedObjectCount());
    }

    @Test
    public void createsShapesAndLinksInteractively() throws Exception
    {
        final LxElement[] created = new LxElement[1];
        view.addInteractiveCreationListener(e -> created[0] = e.getElement());
        // The action arms rectangle creation; the drag's corners give the bounds, and the new
        // element is appended on top and reported to the listener.
        graph.getAction("create-rectangle").actionPerformed(null);
        drag(300, 300, 360, 340, 0);
        assertTrue(created[0] instanceof LxRectangle);
        assertEquals(new Rectangle2D.Double(300, 300, 60, 40), created[0].getBounds2D());
        assertSame(created[0], graph.getComponent(graph.getComponentCount() - 1));

        view.createInteractively(LxLink.class);
        // The drag runs from inside the circle to inside the new rectangle at index 5; undo then
        // removes just the link, leaving six components.
        drag(225, 60, 330, 320, 0);
        LxAbstractLink l = (LxAbstractLink)created[0];
        assertSame(circle, l.getHandle1().getComponent());
        assertSame(graph.getComponent(5), l.getHandle2().getComponent());
        undo.undo();
        assertEquals(6, graph.getComponentCount());

        // A polyline takes a link's end only where its stroke is, not across its bounds, though
        // it lies over the node.
        LxRectangle inside = new LxRectangle(new Rectangle2D.Double(30, 240, 20, 15));
        // Index 0 stacks the new rectangle beneath everything, inside the polyline's bounds (20 to
        // 140 across, 200 to 260 down).
        graph.add(inside, 0);
        view.createInteractively(LxLink.class);
        // The end (110, 230) lies on the polyline segment from (80, 260) to (140, 200), whose y at
        // x 110 is 230.
        drag(40, 247, 110, 230, 0);
        l = (LxAbstractLink)created[0];
        assertSame(inside, l.getHandle1().getComponent());
        assertTrue(l.getHandle2().getComponent() instanceof LxPolyline);
    }

    @Test
    public void aComponentOffersItsActionsAndRunsTheFirstOnDoubleClick() throws Exception
    {
        LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(300, 120, 60, 60));
        LxAbstractAction[] actions = tree.getActions();
        assertEquals("Layout settings", actions[0].getValue(javax.swing.Action.NAME));
        assertNotNull(actions[0].getValue(javax.swing.Action.SHORT_DESCRIPTION));
        // A click count of 2 at (300, 150), on the layout's left edge, runs the first action,
        // which opens the settings dialog.
        mouse(MouseEvent.MOUSE_PRESSED, 300, 150, 0, 2);
        mouse(MouseEvent.MOUSE_RELEASED, 300, 150, 0, 2);
        assertTrue(tree.getSettingsDialog() != null && tree.getSettingsDialog().isVisible());
        SwingUtilities.invokeAndWait(() -> tree.getSettingsDialog().dispose());
    }

    @Test
    public void referencesCopiesAndRestacking() throws Exception
    {
        rect.setSelected(true);
        // With the rectangle selected, the action adds a reference to it at index 5, which paints
        // in the rectangle's red.
        graph.getAction("create-reference").actionPerformed(null);
        LxAbstractReference ref = (LxAbstractReference)graph.getComponent(5);
        assertSame(rect, ref.getReference());
        assertEquals(Color.red.getRGB(), image().getRGB(70, 60));

        graph.unselectAll();
        circle.setSelected(true);
        graph.copySelection();
        graph.pasteFromClipboard();
        LxCircle copy = (LxCircle)graph.getComponent(6);
        // The pasted copy is offset by (10, 10) from the circle at (200, 20), and the selection
        // moves to it.
        assertEquals(new Rectangle2D.Double(210, 30, 50, 50), copy.getBounds2D());
        assertTrue(copy.isSelected() && !circle.isSelected());
        // lower sends the copy to index 0; adding it again puts it at the top of the stack.
        graph.lower(copy);
        assertSame(copy, graph.getComponent(0));
        graph.add(copy);
        assertSame(copy, graph.getComponent(graph.getComponentCount() - 1));

        Rectangle2D before = poly.getBounds2D();
        // Moving the clone leaves the original's bounds unchanged, and the clone's handles report
        // the clone as their component.
        LxPolyline twin = (LxPolyline)poly.clone();
        twin.setLocation(0, 0);
        assertEquals(before, poly.getBounds2D());
        assertEquals(poly.getHandleCount(), twin.getHandleCount());
        assertSame(twin, twin.getHandle(1).getComponent());
    }

    @Test
    public void changesMadeInOneEventOutsideAnEditAreUndoneTogether() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            // Both changes happen in one event-thread task with no explicit edit open.
            rect.getStyle().setCustomStroke(new LxWaveStroke());
            LxLabel label = new LxLabel();
            label.setText("note");
            circle.addLabel("k", label);
        });
        // An empty task waits until events queued by the first task have run before canUndo is
        // checked.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(undo.canUndo());
        // One undo reverts both the stroke and the label and leaves nothing more to undo; one redo
        // restores both.
        SwingUtilities.invokeAndWait(() -> undo.undo());
        assertEquals(null, ((LxElement)graph.getComponent(0)).getStyle().getCustomStroke());
        assertEquals(0, graph.getComponent(1).getLabelCount());
        assertFalse(undo.canUndo());
        SwingUtilities.invokeAndWait(() -> undo.redo());
        assertTrue(((LxElement)graph.getComponent(0)).getStyle().getCustomStroke() instanceof LxWaveStroke);
        assertEquals("note", graph.getComponent(1).getLabel("k").getText());
    }
}
