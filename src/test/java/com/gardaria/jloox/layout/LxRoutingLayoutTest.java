/*
 * Checks that LxRoutingLayout reroutes links through a graph: one link must bend around a node
 * lying between its ends, every link of a tree read from a resource must be routed for two bundle
 * sizes, and an empty layout must report an error. Each test adds the layout to the graph and
 * registers the components with it before calling run. A successful run returns a quality between
 * 0 and QUALITY_IGNORE_ALL.
 */
package com.gardaria.jloox.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxRectangle;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.Test;

public class LxRoutingLayoutTest
{
    @Test
    public void routesALinkAroundTheNodeBetweenItsEnds()
    {
        LxGraph graph = new LxGraph();
        LxRectangle a = new LxRectangle(new Rectangle2D.Double(0, 100, 40, 40));
        // The obstacle sits between a (x 0–40) and b (x 320–360) and covers y 80–160, which
        // contains both ends' range of 100–140, so no straight horizontal path can link them.
        LxRectangle obstacle = new LxRectangle(new Rectangle2D.Double(150, 80, 60, 80));
        LxRectangle b = new LxRectangle(new Rectangle2D.Double(320, 100, 40, 40));
        graph.add(a);
        graph.add(obstacle);
        graph.add(b);
        LxLink link = new LxLink(a.getHandle(0), b.getHandle(0));
        graph.add(link);

        LxRoutingLayout routing = new LxRoutingLayout();
        graph.add(routing);
        routing.add(a);
        routing.add(obstacle);
        routing.add(b);
        routing.add(link);
        routing.setOrthogonalRouted(true);

        int quality = routing.run();
        assertTrue("quality " + quality, quality >= 0 && quality <= LxRoutingLayout.QUALITY_IGNORE_ALL);
        Point2D[] path = link.getPathPoints();
        // More than two points means bends were added rather than a straight start-to-end segment.
        assertTrue(path.length > 2);
        Rectangle2D inner = obstacle.getBounds2D();
        // Shrinking the bounds by one unit on every side means a segment that only runs along or
        // touches the obstacle's edge is not counted as crossing it.
        inner.setRect(inner.getX() + 1, inner.getY() + 1, inner.getWidth() - 2, inner.getHeight() - 2);
        for(int i = 1; i < path.length; i++)
            assertFalse("segment " + i + " crosses the obstacle", inner.intersectsLine(new Line2D.Double(path[i - 1], path[i])));
    }

    @Test
    public void routesEveryLinkOfATreeWhateverTheBundleSize() throws Exception
    {
        // Bundle size 1 and 4 are both run on a fresh graph, so the second run is not affected by
        // paths from the first.
        for(int size : new int[] { 1, 4 })
        {
            LxGraph graph = new LxGraph();
            graph.read(LxRoutingLayoutTest.class.getResource("tree.jlx"));
            LxRoutingLayout routing = new LxRoutingLayout();
            graph.add(routing);
            // The layout is itself a component of the graph, so it is skipped and never registered
            // with itself.
            for(com.gardaria.jloox.LxComponent c : graph.getComponents())
                if(c != routing)
                    routing.add(c);
            routing.setMaxBundleSize(size);
            int quality = routing.run();
            assertTrue("quality " + quality, quality >= 0 && quality <= LxRoutingLayout.QUALITY_IGNORE_ALL);
            for(com.gardaria.jloox.LxComponent c : graph.getComponents())
                if(c instanceof LxLink)
                    assertTrue(size + " " + c, ((LxLink)c).getPathPoints().length > 2);
        }
    }

    @Test
    public void needsNodesAndLinksBetweenThem()
    {
        LxGraph graph = new LxGraph();
        LxRoutingLayout routing = new LxRoutingLayout();
        graph.add(routing);
        // Nothing is registered with the layout, so run returns an error code instead of a
        // quality.
        assertEquals(LxRoutingLayout.ERROR_NO_NODES, routing.run());
    }
}
