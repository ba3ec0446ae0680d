/*
 * Holds settings, set through the package setters before compute, and runs a force-directed
 * placement. compute gathers each component's centre, fixed flag, weight and radius, and turns the
 * graph's links between those components into weighted springs. It spreads free components that
 * share a centre, then iterates: pairwise repulsion plus spring forces, and a capped step for each
 * free node. It stops when the largest step falls under epsilon or at the iteration limit. Results
 * stay in centerX and centerY; components only move when _show runs during the iterations.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.WeakHashMap;

import javax.swing.SwingUtilities;

/**
 * The spring embedder of LxSpringLayout. The links of the graph between the components given are
 * springs of a natural length that pull or push their two ends, and every two components push each
 * other apart; the components move until no one moves more than epsilon. compute leaves the new
 * centres in centerX and centerY, in the order of the components.
 */
class Spring
{
    /**
     * Upper bound on rounds when the layout never settles under epsilon.
     */
    private static final int MAX_ITERATIONS = 2000;

    /**
     * Results of the last compute, indexed like the components passed in.
     */
    double[] centerX;
    double[] centerY;

    private Rectangle2D _rectangle = new Rectangle2D.Double(0, 0, 500, 500);
    private boolean _autoEdgeLength = true;
    private double _edgeLength = 100;
    private boolean _widthIgnored = false;
    private boolean _heightIgnored = false;
    private boolean _fixSelected = false;
    private int _repaintPeriod = 0;
    /**
     * Used both as the convergence threshold and as the smallest step size.
     */
    private double _epsilon = 1.5;
    private HashMap _nodeConstraints = new HashMap();
    /**
     * Weak keys: an entry goes away once its link is no longer referenced elsewhere.
     */
    private WeakHashMap _linkConstraints = new WeakHashMap();

    void setRectangle(Rectangle2D r) { _rectangle = r; }
    void setAutoEdgeLength(boolean b) { _autoEdgeLength = b; }
    void setEdgeLength(double d) { _edgeLength = d; }
    void setWidthIgnored(boolean b) { _widthIgnored = b; }
    void setHeightIgnored(boolean b) { _heightIgnored = b; }
    void setFixSelected(boolean b) { _fixSelected = b; }
    void setRepaintPeriod(int n) { _repaintPeriod = n; }
    void setEpsilon(double d) { _epsilon = d; }
    void setNodeConstraints(HashMap m) { _nodeConstraints = m; }
    void setLinkConstraints(WeakHashMap m) { _linkConstraints = m; }

    /**
     * Places the first <code>n</code> components; returns null, or why they could not be placed:
     * "No component to layout", "Cannot layout a non-connected graph!" (the centres are still
     * computed) or "All components are fixed".
     */
    String compute(LxComponent[] components, int n)
    {
        // The arrays are replaced on every call, even when n is 0, so no centres from an earlier
        // run remain.
        centerX = new double[n];
        centerY = new double[n];
        if(n == 0)
            return "No component to layout";
        // Maps each component to its array slot, so link ends can be turned into indices.
        HashMap index = new HashMap();
        boolean[] fixed = new boolean[n];
        double[] weight = new double[n];
        double[] radius = new double[n];
        int fixedCount = 0;
        for(int i = 0; i < n; i++)
        {
            LxComponent c = components[i];
            index.put(c, Integer.valueOf(i));
            centerX[i] = c.getCenterX();
            centerY[i] = c.getCenterY();
            LxSpringNodeConstraints con = (LxSpringNodeConstraints)_nodeConstraints.get(c);
            // With fixSelected, selection alone decides, and the constraint's fixed flag is
            // ignored.
            fixed[i] = _fixSelected ? c.isSelected() : con != null && con.isFixed();
            // A missing or non-positive weight counts as 1.
            weight[i] = con != null && con.getWeight() > 0 ? con.getWeight() : 1;
            double w = _widthIgnored ? 0 : c.getWidth(), h = _heightIgnored ? 0 : c.getHeight();
            // Half the diagonal: a 60 by 80 component has radius 50, and with its width ignored,
            // 40.
            radius[i] = Math.sqrt(w * w + h * h) / 2;
            if(fixed[i])
                fixedCount++;
        }

        // The springs: the links of the graph whose two ends are among the components.
        int[][] springs = new int[0][];
        double[] stiffness = new double[0];
        // Links are sought among all components of the first component's graph, not only the n
        // given; without a graph there are no springs.
        LxComponent[] all = components[0].getGraph() == null ? new LxComponent[0] : components[0].getGraph().getComponents();
        java.util.Vector s = new java.util.Vector();
        for(int i = 0; i < all.length; i++)
        {
            if(!(all[i] instanceof LxAbstractLink))
                continue;
            LxAbstractLink link = (LxAbstractLink)all[i];
            Integer a = link.getHandle1() == null ? null : (Integer)index.get(link.getHandle1().getComponent());
            Integer b = link.getHandle2() == null ? null : (Integer)index.get(link.getHandle2().getComponent());
            // Links with an end missing, an end outside the n components, or both ends on one
            // component make no spring.
            if(a == null || b == null || a.equals(b))
                continue;
            LxSpringLinkConstraints con = (LxSpringLinkConstraints)_linkConstraints.get(link);
            // Each spring is held as {end a, end b, stiffness} and split into springs and
            // stiffness below.
            s.addElement(new double[] { a.intValue(), b.intValue(), con != null && con.getWeight() > 0 ? con.getWeight() : 1 });
        }
        springs = new int[s.size()][2];
        stiffness = new double[s.size()];
        for(int i = 0; i < s.size(); i++)
        {
            double[] e = (double[])s.elementAt(i);
            springs[i][0] = (int)e[0];
            springs[i][1] = (int)e[1];
            stiffness[i] = e[2];
        }

        // Checked before any movement, so the centres stay the components' current ones.
        if(fixedCount == n)
            return "All components are fixed";

        // The automatic length is half the side of one node's share of the rectangle, at least 20.
        // For 500 by 500 with 25 nodes, sqrt(10000) / 2 = 50; with 400 nodes it is 12.5, raised to
        // 20.
        double length = _autoEdgeLength ? Math.max(20, Math.sqrt(_rectangle.getWidth() * _rectangle.getHeight() / n) / 2) : _edgeLength;
        // Done first because coinciding nodes give a zero direction, so repulsion alone could
        // never separate them.
        _spreadCoincident(fixed, length);

        // The largest move per round starts at half the length and shrinks by 1% each round, never
        // below epsilon.
        double step = length / 2;
        for(int iteration = 0; iteration < MAX_ITERATIONS; iteration++)
        {
            double[] fx = new double[n], fy = new double[n];
            // Every two components push each other apart, within twice the spring length.
            for(int i = 0; i < n; i++)
            {
                for(int j = i + 1; j < n; j++)
                {
                    double dx = centerX[i] - centerX[j], dy = centerY[i] - centerY[j];
                    // The 0.01 floor keeps the divisions by d finite for nodes on top of each
                    // other.
                    double d = Math.max(Math.sqrt(dx * dx + dy * dy), 0.01);
                    double reach = 2 * length + radius[i] + radius[j];
                    if(d >= reach)
                        continue;
                    // The push falls linearly from length at distance 0 to nothing at reach. With
                    // length 50 and radii 10 and 10, reach is 120, and at d 60 each node gets 60 /
                    // 120 * 50 = 25, in opposite directions.
                    double f = (reach - d) / reach * length;
                    fx[i] += f * dx / d;
                    fy[i] += f * dy / d;
                    fx[j] -= f * dx / d;
                    fy[j] -= f * dy / d;
                }
            }
            // Each spring pulls or pushes its ends towards its natural length.
            for(int k = 0; k < springs.length; k++)
            {
                int i = springs[k][0], j = springs[k][1];
                double dx = centerX[j] - centerX[i], dy = centerY[j] - centerY[i];
                double d = Math.max(Math.sqrt(dx * dx + dy * dy), 0.01);
                // Positive when the spring is longer than its rest length (length plus both
                // radii), pulling the ends together; negative pushes them apart.
                double f = stiffness[k] * (d - (length + radius[i] + radius[j]));
                fx[i] += f * dx / d;
                fy[i] += f * dy / d;
                fx[j] -= f * dx / d;
                fy[j] -= f * dy / d;
            }
            double moved = 0;
            for(int i = 0; i < n; i++)
            {
                if(fixed[i])
                    continue;
                double f = Math.sqrt(fx[i] * fx[i] + fy[i] * fy[i]);
                if(f == 0)
                    continue;
                // The step is the force halved and divided by the weight, capped by step: a force
                // of 30 moves weight 1 by 15 and weight 3 by 5.
                double d = Math.min(f / weight[i] / 2, step);
                centerX[i] += fx[i] / f * d;
                centerY[i] += fy[i] / f * d;
                moved = Math.max(moved, d);
            }
            // Shows intermediate positions every repaintPeriod rounds, starting with the first; 0
            // turns this off.
            if(_repaintPeriod > 0 && iteration % _repaintPeriod == 0)
                _show(components, fixed);
            // Stops once no free node moved epsilon or more in this round.
            if(moved < _epsilon)
                break;
            step = Math.max(step * 0.99, _epsilon);
        }
        // Judged on the springs only, after the centres are computed, so a disconnected graph
        // still gets positions along with the message.
        return _connected(n, springs) ? null : "Cannot layout a non-connected graph!";
    }

    /** Moves apart the free components that share a centre, around a circle. */
    private void _spreadCoincident(boolean[] fixed, double length)
    {
        // Each pair is met both ways. Only the free member j moves, by length at angle 2πj/n, so
        // different j go in different directions.
        int n = centerX.length;
        for(int i = 0; i < n; i++)
        {
            for(int j = 0; j < n; j++)
            {
                if(i != j && !fixed[j] && Math.abs(centerX[i] - centerX[j]) < 1e-6 && Math.abs(centerY[i] - centerY[j]) < 1e-6)
                {
                    // With n 4, j 1 moves a quarter turn, straight along +y.
                    double a = 2 * Math.PI * j / n;
                    centerX[j] += length * Math.cos(a);
                    centerY[j] += length * Math.sin(a);
                }
            }
        }
    }

    private static boolean _connected(int n, int[][] springs)
    {
        // Each node starts as its own group. Each pass relabels both ends of a spring with the
        // smaller of their labels, until a pass changes nothing; then every node must share node
        // 0's label.
        int[] group = new int[n];
        for(int i = 0; i < n; i++)
            group[i] = i;
        for(boolean changed = true; changed; )
        {
            changed = false;
            for(int k = 0; k < springs.length; k++)
            {
                int a = group[springs[k][0]], b = group[springs[k][1]];
                if(a != b)
                {
                    int m = Math.min(a, b);
                    group[springs[k][0]] = group[springs[k][1]] = m;
                    changed = true;
                }
            }
        }
        for(int i = 0; i < n; i++)
            if(group[i] != group[0])
                return false;
        return true;
    }

    /** Shows the positions reached so far. */
    private void _show(final LxComponent[] components, final boolean[] fixed)
    {
        // Copied so that the deferred runnable sees this round's positions while later rounds
        // overwrite centerX and centerY.
        final double[] x = (double[])centerX.clone(), y = (double[])centerY.clone();
        Runnable show = () -> {
            for(int i = 0; i < x.length; i++)
                if(!fixed[i])
                    components[i].setCenter(x[i], y[i]);
        };
        // Applied at once on the event thread or on any thread that is not a LayoutThread; from a
        // LayoutThread it is queued on the event thread.
        if(SwingUtilities.isEventDispatchThread() || !(Thread.currentThread() instanceof com.gardaria.jloox.LxLayoutManager.LayoutThread))
            show.run();
        else
            SwingUtilities.invokeLater(show);
    }
}
