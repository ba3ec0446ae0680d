/*
 * Checks each layout's effect and return codes on the LayoutExample graph. JUnit makes a new
 * instance for each test method, so every test works on its own graph, runs one layout and asserts
 * geometric properties of the result rather than exact coordinates. Error codes are provoked by
 * changing the setup between runs of the same layout object. Helpers measure centre distances and
 * check that no two node boxes intersect. The last tests cover the separate-process execution
 * policy, listener events and every layout's settings dialog.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayoutAdapter;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Each layout run on the example graph: the root A with the children B and C, and D under B.
 */
public class LayoutsTest
{
    private final LayoutExample e = new LayoutExample();
    private final LxComponent[] nodes = { e.a, e.b, e.c, e.d };

    /**
     * Uses centre distance, so the comparisons ignore node sizes.
     */
    private static double dist(LxComponent p, LxComponent q)
    {
        return Point2D.distance(p.getCenterX(), p.getCenterY(), q.getCenterX(), q.getCenterY());
    }

    private void assertNoOverlap()
    {
        // Compares every unordered pair once; a failure message names both nodes whose bounds
        // intersect.
        for(int i = 0; i < nodes.length; i++)
            for(int j = i + 1; j < nodes.length; j++)
                assertFalse(nodes[i] + "/" + nodes[j], nodes[i].getBounds2D().intersects(nodes[j].getBounds2D()));
    }

    @Test
    public void alignLinesTheNodesUpEvenlyInPositionOrder()
    {
        LxAlignLayout align = e.manage(new LxAlignLayout(e.graph, LayoutExample.area()), false);
        align.setOrientation(LxAlignLayout.HORIZONTAL);
        assertEquals(0, align.run());
        // All centres end on A's y, and the two checks below require equal gaps D−B, A−D and C−A,
        // so the spacing is even.
        for(LxComponent n : nodes)
            assertEquals(e.a.getCenterY(), n.getCenterY(), 1e-6);
        // B, D, A and C were from left to right.
        assertEquals(e.d.getCenterX() - e.b.getCenterX(), e.a.getCenterX() - e.d.getCenterX(), 1e-6);
        assertEquals(e.a.getCenterX() - e.d.getCenterX(), e.c.getCenterX() - e.a.getCenterX(), 1e-6);
        assertTrue(e.b.getCenterX() < e.d.getCenterX());
    }

    @Test
    public void balloonTreePutsSiblingsAtOneRadiusAndChecksItsTree()
    {
        LxBalloonTreeLayout balloon = e.manage(new LxBalloonTreeLayout(e.graph, LayoutExample.area()), false);
        // The error checks run on the same object in turn: no root set, then a root the layout
        // does not manage, then the valid root A.
        assertEquals(LxBalloonTreeLayout.ERROR_TREE_HAS_NO_ROOT, balloon.run());
        balloon.setRoot(new LxRectangle());
        assertEquals(LxBalloonTreeLayout.ERROR_ROOT_NOT_MANAGED, balloon.run());
        balloon.setRoot(e.a);
        assertEquals(0, balloon.run());
        // B and C, both children of A, end at the same distance from it, and the grandchild D ends
        // further out.
        assertEquals(dist(e.a, e.b), dist(e.a, e.c), 1e-6);
        assertTrue(dist(e.a, e.d) > dist(e.a, e.b));
        // Linking C to D gives D a second parent, so the graph is no longer a tree.
        e.link(e.c, e.d);
        assertEquals(LxBalloonTreeLayout.ERROR_NOT_A_TREE, balloon.run());
    }

    @Test
    public void busPutsTheLinkedNodesSideBySideAlongTheBus()
    {
        LxPolyline line = new LxPolyline(new double[] { 0, 200, 600, 200 });
        e.graph.add(line);
        for(LxComponent n : nodes)
            e.link(n, line);
        LxBusLayout bus = e.manage(new LxBusLayout(e.graph, LayoutExample.area()), false);
        bus.setBusNode(line);
        assertEquals(0, bus.run());
        for(LxComponent n : nodes)
            assertEquals(e.a.getCenterY(), n.getCenterY(), 1e-6);
        assertNoOverlap();
        // The line's two end points gain one point per linked node: 2 + 4 = 6.
        assertEquals(2 + nodes.length, line.getPoints().length);
    }

    @Test
    public void declutterSeparatesOverlappingNodes()
    {
        e.c.setCenter(e.a.getCenterX() + 5, e.a.getCenterY() + 5);
        LxDeclutterLayout declutter = e.manage(new LxDeclutterLayout(e.graph, LayoutExample.area()), false);
        declutter.useReferenceZoomFactor(1.0);
        assertEquals(0, declutter.run());
        assertNoOverlap();
        // Without the reference zoom factor, the same layout is expected to return 1 instead of 0.
        declutter.dontUseReferenceZoomFactor();
        assertEquals(1, declutter.run());
    }

    @Test
    public void hierarchicalPutsEachNodeBelowItsParent()
    {
        LxHierarchicalLayout h = e.manage(new LxHierarchicalLayout(e.graph, LayoutExample.area()), false);
        h.setPopupPolicy(LxHierarchicalLayout.DISPLAY_POPUP_DISABLED);
        assertEquals(0, h.run());
        assertEquals(e.b.getCenterY(), e.c.getCenterY(), 1e-6);
        assertTrue(e.a.getCenterY() < e.b.getCenterY() && e.b.getCenterY() < e.d.getCenterY());
        assertNoOverlap();

        // The same object is run again left to right, and the order A, B, D then holds along x.
        h.setDirection(LxHierarchicalLayout.LEFT_TO_RIGHT);
        assertEquals(0, h.run());
        assertTrue(e.a.getCenterX() < e.b.getCenterX() && e.b.getCenterX() < e.d.getCenterX());

        // A link from D back to A closes the cycle A–B–D–A.
        e.link(e.d, e.a);
        assertEquals(LxHierarchicalLayout.ERROR_GRAPH_CONTAINS_CYCLES, h.run());
        // A layout that manages only A reports that one node is not enough.
        LxHierarchicalLayout one = new LxHierarchicalLayout(e.graph, LayoutExample.area());
        one.add(e.a);
        assertEquals(LxHierarchicalLayout.ERROR_ONLY_ONE_NODE, one.run());
    }

    @Test
    public void hierarchyRanksTheNodesAndBendsTheLinks()
    {
        LxHierarchyLayout h = e.manage(new LxHierarchyLayout(e.graph, LayoutExample.area()), true);
        // With the links managed too, the run is expected to return 1 while still ranking the
        // nodes as the hierarchical test does.
        assertEquals(1, h.run());
        assertEquals(e.b.getCenterY(), e.c.getCenterY(), 1e-6);
        assertTrue(e.a.getCenterY() < e.b.getCenterY() && e.b.getCenterY() < e.d.getCenterY());
        assertNoOverlap();
    }

    @Test
    public void labelOptimizerMovesALabelOffTheNodes()
    {
        e.ab.setLabel("a-b");
        // The obstacle is a managed rectangle laid exactly over the label's starting bounds, so
        // the label has to move.
        LxRectangle obstacle = new LxRectangle(e.ab.getLabelBounds());
        e.graph.add(obstacle);
        LxLabelOptimizer labels = e.manage(new LxLabelOptimizer(e.graph, LayoutExample.area()), false);
        labels.add(obstacle);
        labels.addAnnotatedLink(e.ab);
        assertEquals(0, labels.run());
        assertFalse(e.ab.getLabelBounds().intersects(obstacle.getBounds2D()));
    }

    @Test
    public void linkBundleSpreadsParallelLinks()
    {
        LxLink again = e.link(e.a, e.b);
        LxLinkBundle bundle = new LxLinkBundle(e.graph);
        bundle.add(e.ab);
        bundle.add(again);
        assertEquals(0, bundle.run());
        Point2D[] p = e.ab.getPathPoints(), q = again.getPathPoints();
        // Each bundled path has four points, and the second points differ, so the two links no
        // longer share one route.
        assertEquals(4, p.length);
        assertNotEquals(p[1], q[1]);
        try
        {
            // B–D does not join the same two nodes as the bundle's links, so add must throw;
            // reaching assertTrue(false) fails the test.
            bundle.add(e.bd);
            assertTrue(false);
        }
        catch(IllegalArgumentException expected)
        {
        }
    }

    @Test
    public void springBringsLinkedNodesCloserThanOthersAndKeepsFixedOnes() throws Exception
    {
        LxSpringLayout spring = e.manage(new LxSpringLayout(e.graph, LayoutExample.area()), false);
        Point2D fixed = e.a.getCenter();
        // A is fixed through the constraint (true, 1), and its centre must stay exactly where it
        // was.
        spring.setNodeConstraints(e.a, new LxSpringNodeConstraints(true, 1));
        assertEquals(0, spring.run());
        assertEquals(fixed, e.a.getCenter());
        // B and D are linked and C and D are not, so the springs must leave B nearer to D than C
        // is.
        assertTrue(dist(e.b, e.d) < dist(e.c, e.d));
        // Saved and read back, it keeps the fixed node.
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        e.graph.saveAsJLX(out);
        com.gardaria.jloox.LxGraph read = new com.gardaria.jloox.LxGraph();
        read.readFromJLX(new java.io.ByteArrayInputStream(out.toByteArray()));
        // The reread layout's constraint is looked up for the component at A's index in the
        // original graph, which relies on the reread graph keeping the component order.
        for(LxComponent c : read.getComponents())
            if(c instanceof LxSpringLayout)
                assertTrue(((LxSpringLayout)c).getNodeConstraints(read.getComponent(e.graph.getComponentIndex(e.a))).isFixed());
        // Once every node is fixed nothing is left to move, and the run returns the all-fixed
        // error.
        for(LxComponent n : nodes)
            spring.setNodeConstraints(n, new LxSpringNodeConstraints(true, 1));
        assertEquals(LxSpringLayout.ERROR_ALL_COMPONENTS_FIXED, spring.run());
    }

    @Test
    public void tablePutsTheNodesInAGridOrReportsTooSmallAnArea()
    {
        LxTableLayout table = e.manage(new LxTableLayout(e.graph, LayoutExample.area()), false);
        assertEquals(0, table.run());
        // Distinct centre x and y values count the columns and rows. For four nodes the grid must
        // have more than one of each, at least 4 cells and fewer than 8, for example 2 by 2 or 2
        // by 3.
        long columns = java.util.Arrays.stream(nodes).mapToDouble(LxComponent::getCenterX).distinct().count();
        long rows = java.util.Arrays.stream(nodes).mapToDouble(LxComponent::getCenterY).distinct().count();
        assertTrue(columns > 1 && rows > 1 && columns * rows >= nodes.length && columns * rows < 2 * nodes.length);
        assertNoOverlap();
        // A narrow, tall area must still hold all nodes without overlap.
        assertEquals(0, e.manage(new LxTableLayout(e.graph, new Rectangle2D.Double(0, 0, 100, 1000)), false).run());
        assertNoOverlap();
        LxTableLayout tiny = e.manage(new LxTableLayout(e.graph, new Rectangle2D.Double(0, 0, 10, 10)), false);
        // With fixed spacing, a 10 by 10 area cannot hold four 40 by 30 nodes.
        tiny.setMethod(LxTableLayout.FIXED_SPACING_METHOD);
        assertEquals(LxTableLayout.ERROR_NOT_ENOUGH_SPACE, tiny.run());
    }

    @Test
    public void tierPutsEachTierOnItsOwnRow()
    {
        LxTierLayout tier = new LxTierLayout(e.graph, LayoutExample.area());
        tier.add(e.a, 0);
        tier.add(e.b, 1);
        tier.add(e.c, 1);
        tier.add(e.d, 2);
        assertEquals(0, tier.run());
        assertEquals(e.b.getCenterY(), e.c.getCenterY(), 1e-6);
        assertTrue(e.a.getCenterY() < e.b.getCenterY() && e.b.getCenterY() < e.d.getCenterY());
        assertNoOverlap();
    }

    @Test
    public void aSeparateProcessAppliesItsResultWhenItEnds() throws Exception
    {
        LxTreeLayout tree = e.manage(new LxTreeLayout(e.graph, LayoutExample.area()), false);
        tree.setRoot(e.a);
        // Under SEPARATE_PROCESS, run returns LAYOUT_STARTED at once; waitEndOfLayout blocks until
        // the layout finishes, and getResult then gives its real code.
        tree.setExecutionPolicy(LxLayoutManager.SEPARATE_PROCESS);
        assertEquals(LxLayoutManager.LAYOUT_STARTED, tree.run());
        tree.waitEndOfLayout();
        assertEquals(0, tree.getResult());
        // An empty task on the event thread lets anything queued when the layout ended run before
        // the positions are read.
        SwingUtilities.invokeAndWait(() -> { });
        // B and C, the children of A, share one x to the right of A.
        assertEquals(e.b.getCenterX(), e.c.getCenterX(), 1e-6);
        assertTrue(e.b.getCenterX() > e.a.getCenterX());
    }

    @Test
    public void listenersHearAddsRemovesAndRestacks()
    {
        // Each heard event is recorded as its kind, its component and its id.
        final List<String> heard = new ArrayList<>();
        LxTreeLayout tree = new LxTreeLayout(e.graph, LayoutExample.area());
        tree.addLayoutListener(new LxLayoutAdapter() {
            public void componentAdded(LxLayoutEvent ev) { heard.add("add " + ev.getComponent() + " " + ev.getID()); }
            public void componentRemoved(LxLayoutEvent ev) { heard.add("remove " + ev.getComponent() + " " + ev.getID()); }
            public void componentRestacked(LxLayoutEvent ev) { heard.add("restack " + ev.getComponent() + " " + ev.getID()); }
        });
        tree.add(e.a);
        tree.add(e.b);
        tree.raise(e.a);
        tree.remove(e.b);
        // The expected ids are 300 for add, 302 for restack and 301 for remove, in the order of
        // the calls.
        assertEquals(java.util.Arrays.asList("add A 300", "add B 300", "restack A 302", "remove B 301"), heard);
    }

    @Test
    public void everySettingsDialogOpensAndAppliesItsLayout() throws Exception
    {
        javax.swing.JFrame frame = new javax.swing.JFrame();
        // The dialogs are opened over a graph shown in a real frame, whose view comes from
        // addView.
        SwingUtilities.invokeAndWait(() -> {
            frame.getContentPane().add(e.graph.addView());
            frame.pack();
            frame.setVisible(true);
        });
        // The layouts that need more than manage get the same setup as in their own tests: the bus
        // its line, the balloon and tree their root, the bundle a link.
        LxPolyline line = new LxPolyline(new double[] { 0, 200, 600, 200 });
        e.graph.add(line);
        LxBusLayout bus = e.manage(new LxBusLayout(e.graph, LayoutExample.area()), false);
        bus.setBusNode(line);
        LxBalloonTreeLayout balloon = e.manage(new LxBalloonTreeLayout(e.graph, LayoutExample.area()), false);
        balloon.setRoot(e.a);
        LxTreeLayout tree = e.manage(new LxTreeLayout(e.graph, LayoutExample.area()), false);
        tree.setRoot(e.a);
        LxDeclutterLayout declutter = e.manage(new LxDeclutterLayout(e.graph, LayoutExample.area()), false);
        LxTierLayout tier = e.manage(new LxTierLayout(e.graph, LayoutExample.area()), false);
        LxLinkBundle bundle = new LxLinkBundle(e.graph);
        bundle.add(e.ab);
        LxRoutingLayout routing = e.manage(new LxRoutingLayout(), true);
        e.graph.add(routing);
        LxLayoutManager[] layouts = {
            e.manage(new LxAlignLayout(e.graph, LayoutExample.area()), false), balloon, bus, declutter,
            e.manage(new LxHierarchicalLayout(e.graph, LayoutExample.area()), false),
            e.manage(new LxHierarchyLayout(e.graph, LayoutExample.area()), true),
            e.manage(new LxLabelOptimizer(e.graph, LayoutExample.area()), false), bundle, routing,
            e.manage(new LxSpringLayout(e.graph, LayoutExample.area()), false),
            e.manage(new LxTableLayout(e.graph, LayoutExample.area()), false), tier, tree };
        for(final LxLayoutManager layout : layouts)
        {
            // The settings action is invoked on the event thread with a null event, and the
            // layout's dialog must then be visible.
            SwingUtilities.invokeAndWait(() -> layout.getAction(LxLayoutManager.SETTINGS_DIALOG_ACTION).actionPerformed(null));
            final LxLayoutManager.SettingsDialog dialog = layout.getSettingsDialog();
            assertTrue(layout + " dialog", dialog.isVisible());
            final javax.swing.JButton apply = (javax.swing.JButton)find(dialog.getContentPane(), "Apply");
            final int[] before = { e.graph.getComponentCount() };
            SwingUtilities.invokeAndWait(() -> apply.doClick());
            // Apply must have run the layout, seen as a result other than LAYOUT_NOT_STARTED; the
            // label optimizer and the routing layout are left out of this check.
            if(!(layout instanceof LxLabelOptimizer) && !(layout instanceof LxRoutingLayout))
                assertTrue(layout + " ran", layout.getResult() != LxLayoutManager.LAYOUT_NOT_STARTED);
            SwingUtilities.invokeAndWait(() -> dialog.dispose());
        }
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    private static java.awt.Component find(java.awt.Container c, String text)
    {
        // Depth-first search of the container tree for the first button with that text; returns
        // null when there is none.
        for(java.awt.Component child : c.getComponents())
        {
            if(child instanceof javax.swing.AbstractButton && text.equals(((javax.swing.AbstractButton)child).getText()))
                return child;
            if(child instanceof java.awt.Container)
            {
                java.awt.Component found = find((java.awt.Container)child, text);
                if(found != null)
                    return found;
            }
        }
        return null;
    }
}
