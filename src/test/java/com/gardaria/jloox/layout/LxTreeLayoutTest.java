/*
 * Checks that LxTreeLayout, working inside an 800 by 600 area, puts a root's two children on one
 * level beneath it and centres the root over them. It also checks that run reports an error when
 * no root is set or when the root was never added to the layout. The layout needs its root set
 * with setRoot before run.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;

import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class LxTreeLayoutTest
{
    @Test
    public void placesChildrenOneLevelBelowTheRoot()
    {
        LxGraph graph = new LxGraph();
        LxRectangle root = new LxRectangle(new Rectangle2D.Double(300, 300, 40, 20));
        LxRectangle a = new LxRectangle(new Rectangle2D.Double(10, 10, 40, 20));
        LxRectangle b = new LxRectangle(new Rectangle2D.Double(500, 20, 40, 20));
        graph.add(root);
        graph.add(a);
        graph.add(b);
        graph.add(new LxLink(root.getHandle(0), a.getHandle(0)));
        graph.add(new LxLink(root.getHandle(0), b.getHandle(0)));

        // The rectangle is the area the tree is laid out in.
        LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(0, 0, 800, 600));
        tree.add(root);
        tree.add(a);
        tree.add(b);
        tree.setRoot(root);
        tree.setOrientation(LxTreeLayout.ROOT_TOP);

        // A result of 0 means the layout ran without error.
        assertEquals(0, tree.run());
        assertEquals(a.getCenterY(), b.getCenterY(), 1e-9);
        assertTrue(a.getCenterY() > root.getCenterY());
        // The two children are each 40 wide, so centres at least 40 apart keep them from
        // overlapping.
        assertTrue(Math.abs(a.getCenterX() - b.getCenterX()) >= 40);
        // The root's x is the midpoint of its children, e.g. children centred at 100 and 200 give
        // a root at 150.
        assertEquals((a.getCenterX() + b.getCenterX()) / 2, root.getCenterX(), 1e-6);
    }

    @Test
    public void refusesARootItDoesNotManage()
    {
        LxGraph graph = new LxGraph();
        LxRectangle root = new LxRectangle(new Rectangle2D.Double(0, 0, 10, 10));
        LxRectangle other = new LxRectangle(new Rectangle2D.Double(50, 0, 10, 10));
        graph.add(root);
        graph.add(other);
        LxTreeLayout tree = new LxTreeLayout(graph, new Rectangle2D.Double(0, 0, 800, 600));
        tree.add(other);
        // No root has been set yet.
        assertEquals(LxTreeLayout.ERROR_TREE_HAS_NO_ROOT, tree.run());
        tree.setRoot(root);
        // The root is in the graph but not registered with the layout.
        assertEquals(LxTreeLayout.ERROR_ROOT_NOT_MANAGED, tree.run());
    }
}
