/*
 * Builds a small graph of four 40 by 30 rectangles named A, B, C and D, linked A–B, A–C and B–D,
 * and offers helpers to put them under a layout and print where they ended up. Each instance owns
 * its graph, so main builds a new one before every layout and no run sees another's moves. Layouts
 * get the 600 by 400 area from area(). manage adds the nodes and, on request, the links; print
 * writes the return code, each node's rounded centre and each link's path points. LayoutsTest
 * reuses the same graph and helpers.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Runs each of the thirteen layouts on a small graph and prints its return code and what it did:
 * a root A with the children B and C, and D under B.
 */
public class LayoutExample
{
    /**
     * Field initializers run in textual order, so the graph exists before node and link add to it,
     * and the nodes exist before the links that join them.
     */
    LxGraph graph = new LxGraph();
    /**
     * The starting centres are A (320, 35), B (60, 315), C (520, 275) and D (80, 55), each the
     * corner plus half of 40 by 30.
     */
    LxRectangle a = node("A", 300, 20), b = node("B", 40, 300), c = node("C", 500, 260), d = node("D", 60, 40);
    LxLink ab = link(a, b), ac = link(a, c), bd = link(b, d);

    LxRectangle node(String name, double x, double y)
    {
        LxRectangle r = new LxRectangle(new Rectangle2D.Double(x, y, 40, 30));
        r.setName(name);
        graph.add(r);
        return r;
    }

    LxLink link(LxComponent from, LxComponent to)
    {
        // A link joins handle 0 of each end; main also links nodes to the bus line this way.
        LxLink l = new LxLink(from.getHandle(0), to.getHandle(0));
        graph.add(l);
        return l;
    }

    static Rectangle2D area()
    {
        return new Rectangle2D.Double(0, 0, 600, 400);
    }

    /** Adds the nodes, then the links too when <code>links</code>. */
    <T extends LxLayoutManager> T manage(T layout, boolean links)
    {
        // The nodes come first, so a count of 4 takes only them, while links takes all seven.
        LxComponent[] all = { a, b, c, d, ab, ac, bd };
        for(int i = 0; i < (links ? all.length : 4); i++)
            layout.add(all[i]);
        return layout;
    }

    void print(String name, int code)
    {
        // A printed line looks like Tree -> 0: A(320,35) … [(x,y)(x,y)], with centres and path
        // points rounded to whole numbers.
        StringBuilder s = new StringBuilder(name + " -> " + code + ":");
        for(LxComponent n : new LxComponent[] { a, b, c, d })
            s.append(String.format(" %s(%.0f,%.0f)", n.getName(), n.getCenterX(), n.getCenterY()));
        for(LxAbstractLink l : new LxAbstractLink[] { ab, ac, bd })
        {
            s.append(" [");
            for(Point2D p : l.getPathPoints())
                s.append(String.format("(%.0f,%.0f)", p.getX(), p.getY()));
            s.append("]");
        }
        System.out.println(s);
    }

    public static void main(String[] args)
    {
        LayoutExample e = new LayoutExample();
        e.print("Align", e.manage(new LxAlignLayout(e.graph, area()), false).run());

        e = new LayoutExample();
        LxBalloonTreeLayout balloon = e.manage(new LxBalloonTreeLayout(e.graph, area()), false);
        balloon.setRoot(e.a);
        e.print("BalloonTree", balloon.run());

        e = new LayoutExample();
        // A horizontal line at y 200 across the whole area serves as the bus; every node is linked
        // to it before the layout is told which component the bus is.
        LxPolyline line = new LxPolyline(new double[] { 0, 200, 600, 200 });
        e.graph.add(line);
        for(LxComponent n : new LxComponent[] { e.a, e.b, e.c, e.d })
            e.link(n, line);
        LxBusLayout bus = e.manage(new LxBusLayout(e.graph, area()), false);
        bus.setBusNode(line);
        e.print("Bus", bus.run());

        e = new LayoutExample();
        // C is moved 5 right of and 5 below A's centre, so their 40 by 30 boxes overlap and the
        // declutter has work to do.
        e.c.setCenter(e.a.getCenterX() + 5, e.a.getCenterY() + 5);
        LxDeclutterLayout declutter = e.manage(new LxDeclutterLayout(e.graph, area()), false);
        declutter.useReferenceZoomFactor(1.0);
        e.print("Declutter", declutter.run());

        e = new LayoutExample();
        LxHierarchicalLayout hierarchical = e.manage(new LxHierarchicalLayout(e.graph, area()), false);
        hierarchical.setPopupPolicy(LxHierarchicalLayout.DISPLAY_POPUP_DISABLED);
        e.print("Hierarchical", hierarchical.run());

        e = new LayoutExample();
        // This layout gets the links as well, since true is passed to manage.
        e.print("Hierarchy", e.manage(new LxHierarchyLayout(e.graph, area()), true).run());

        e = new LayoutExample();
        e.ab.setLabel("a-b");
        LxLabelOptimizer labels = e.manage(new LxLabelOptimizer(e.graph, area()), false);
        // Only the a-b link is labelled and handed to the optimizer; the label's bounds are
        // printed after the run.
        labels.addAnnotatedLink(e.ab);
        e.print("LabelOptimizer", labels.run());
        System.out.println("  label a-b at " + e.ab.getLabelBounds());

        e = new LayoutExample();
        // A second A–B link makes a parallel pair, and the bundle is given only these two links.
        LxLink again = e.link(e.a, e.b);
        LxLinkBundle bundle = new LxLinkBundle(e.graph);
        bundle.add(e.ab);
        bundle.add(again);
        e.print("LinkBundle", bundle.run());

        e = new LayoutExample();
        // The routing layout takes no graph or area; it is added to the graph itself and manages
        // both nodes and links.
        LxRoutingLayout routing = e.manage(new LxRoutingLayout(), true);
        e.graph.add(routing);
        e.print("Routing", routing.run());

        e = new LayoutExample();
        e.print("Spring", e.manage(new LxSpringLayout(e.graph, area()), false).run());

        e = new LayoutExample();
        e.print("Table", e.manage(new LxTableLayout(e.graph, area()), false).run());

        e = new LayoutExample();
        // Tiers are given per node instead of through manage: A on 0, B and C on 1, D on 2.
        LxTierLayout tier = new LxTierLayout(e.graph, area());
        tier.add(e.a, 0);
        tier.add(e.b, 1);
        tier.add(e.c, 1);
        tier.add(e.d, 2);
        e.print("Tier", tier.run());

        e = new LayoutExample();
        LxTreeLayout tree = e.manage(new LxTreeLayout(e.graph, area()), false);
        tree.setRoot(e.a);
        e.print("Tree", tree.run());
        System.exit(0);
    }
}
