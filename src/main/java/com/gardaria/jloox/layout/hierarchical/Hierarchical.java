/*
 * Turns a Graph into node centres. compute refuses tiny graphs, builds the Network and walks it
 * depth-first from the start roots to catch cycles. It then ranks nodes by longest path over a
 * Kahn topological order, fills and properizes a Ranking, and runs the crossing sweeps. Finally
 * _place writes one Point2D per network node into graph._places. compute returns the first failure
 * message or null, so the places are complete only when it returns null, and cycle breaking
 * reverses edges of the network in place.
 */
package com.gardaria.jloox.layout.hierarchical;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.layout.hierarchy.LxBarycenterCrossingReducer;
import com.gardaria.jloox.layout.hierarchy.Network;
import com.gardaria.jloox.layout.hierarchy.Rank;
import com.gardaria.jloox.layout.hierarchy.Ranking;

import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

/**
 * Lays a graph out in ranks from its roots: each node goes one rank below its lowest parent, the
 * links that span several ranks bend through each rank they cross (the hierarchy Ranking), the
 * order in each rank follows the barycentre of its neighbours (the hierarchy crossing reducer),
 * and the ranks are hSpacing and vSpacing apart.
 */
public class Hierarchical
{
    /**
     * Each sweep is one pass down the ranks and one pass back up.
     */
    private static final int SWEEPS = 4;

    /** The largest number of ranks. */
    public int _maxLevels = 50;
    private double _hSpacing = 10;
    private double _vSpacing = 10;

    public void setHSpacing(double spacing)
    {
        _hSpacing = spacing;
    }

    public void setVSpacing(double spacing)
    {
        _vSpacing = spacing;
    }

    /** Computes the places of the graph's nodes; returns null, or why it could not. */
    public String compute(Graph graph)
    {
        if(graph._nodes.length < 2)
            return "A hierarchy needs at least two nodes.";
        Network network = graph.buildNetwork();
        HashSet roots = new HashSet();
        // chosen holds when fewer roots are named than there are nodes: then every named root
        // starts a walk and back links are reversed; otherwise only parentless nodes start and any
        // cycle is refused.
        boolean chosen = graph._roots.length < graph._nodes.length;
        for(int i = 0; i < graph._roots.length; i++)
            roots.add(network.getNode(graph._roots[i]));

        // The starts: the chosen roots, or else the roots no link enters.
        Vector starts = new Vector();
        for(int i = 0; i < network.getNodeCount(); i++)
        {
            Network.Node n = network.getNode(i);
            if(roots.contains(n) && (chosen || _parents(n) == 0))
                starts.addElement(n);
        }
        // A depth-first walk from the starts; a link back to a node on the walk closes a cycle,
        // which the chosen roots break by turning it round.
        HashMap state = new HashMap();
        for(int i = 0; i < starts.size(); i++)
            if(!_walk((Network.Node)starts.elementAt(i), state, chosen, graph))
                return "The graph contains cycles.";
        // Without chosen roots, an unwalked node cannot be reached from any parentless node, which
        // in a finite graph means a cycle lies above it, so the graph is refused; with chosen
        // roots the node starts its own walk that breaks cycles.
        for(int i = 0; i < network.getNodeCount(); i++)
        {
            Network.Node n = network.getNode(i);
            if(state.get(n) == null && (!chosen || !_walk(n, state, true, graph)))
                return "The graph contains cycles.";
        }

        // Each node one rank below its lowest parent, in topological order.
        HashMap rank = new HashMap();
        Vector order = new Vector();
        _topological(network, order);
        int ranks = 0;
        for(int i = 0; i < order.size(); i++)
        {
            Network.Node n = (Network.Node)order.elementAt(i);
            // Longest path from a parentless node, taken in topological order so every parent is
            // ranked first: for links a→b, a→c and b→c, a gets 0, b gets 1 and c gets 2, so ranks
            // is 3.
            int r = 0;
            for(int j = 0; j < n.getInputDegree(); j++)
            {
                Network.Node p = n.getInputNode(j);
                if(p != n)
                    r = Math.max(r, ((Integer)rank.get(p)).intValue() + 1);
            }
            rank.put(n, Integer.valueOf(r));
            ranks = Math.max(ranks, r + 1);
        }
        if(ranks > _maxLevels)
            return "The graph has too many nested sub-graphs.";

        Ranking ranking = new Ranking(network);
        for(int r = 0; r < ranks; r++)
            ranking.addNewRank();
        for(int i = 0; i < order.size(); i++)
            ranking.addNodeInRank((Network.Node)order.elementAt(i), ((Integer)rank.get(order.elementAt(i))).intValue());
        ranking.properize();

        LxBarycenterCrossingReducer reducer = new LxBarycenterCrossingReducer();
        for(int sweep = 0; sweep < SWEEPS; sweep++)
        {
            // Rank r-1 stays put while r is reordered; the upward pass holds r+1 instead, so rank
            // 0 changes only going up and the last rank only going down.
            for(int r = 1; r < ranking.getRankCount(); r++)
                _reduce(reducer, ranking.getRank(r - 1), ranking.getRank(r));
            for(int r = ranking.getRankCount() - 2; r >= 0; r--)
                _reduce(reducer, ranking.getRank(r + 1), ranking.getRank(r));
        }
        _place(graph, ranking);
        return null;
    }

    private static int _parents(Network.Node n)
    {
        int parents = 0;
        for(int i = 0; i < n.getInputDegree(); i++)
            if(n.getInputNode(i) != n)
                parents++;
        return parents;
    }

    /** Walks from <code>n</code>; returns false on a cycle it may not break. */
    private static boolean _walk(Network.Node n, HashMap state, boolean breakCycles, Graph graph)
    {
        if(state.get(n) != null)
            return true;
        // 'open' marks nodes on the current path and 'done' marks finished ones; only a link to an
        // 'open' node closes a cycle, since a 'done' node returns at once above.
        state.put(n, "open");
        for(int i = 0; i < n.getOutputDegree(); i++)
        {
            Network.Edge e = n.getOutputEdge(i);
            Network.Node child = e.getDestination();
            if(child == n)
                continue;
            if("open".equals(state.get(child)))
            {
                if(!breakCycles)
                    return false;
                e.reverse();
                if(graph._reverseLinks != null && !graph._reverseLinks.contains(e.getLink()))
                    graph._reverseLinks.addElement(e.getLink());
                // The same index is read again, so the loop moves on only if reverse() takes e out
                // of n's output edges.
                i--;
                continue;
            }
            if(!_walk(child, state, breakCycles, graph))
                return false;
        }
        state.put(n, "done");
        return true;
    }

    private static void _topological(Network network, Vector order)
    {
        HashMap left = new HashMap();
        Vector ready = new Vector();
        for(int i = 0; i < network.getNodeCount(); i++)
        {
            Network.Node n = network.getNode(i);
            // left counts the parents not yet ordered, without self loops; each output link
            // subtracts one, so duplicate links balance out.
            left.put(n, Integer.valueOf(_parents(n)));
            if(_parents(n) == 0)
                ready.addElement(n);
        }
        while(!ready.isEmpty())
        {
            Network.Node n = (Network.Node)ready.remove(0);
            order.addElement(n);
            for(int i = 0; i < n.getOutputDegree(); i++)
            {
                Network.Node c = n.getOutputNode(i);
                if(c == n)
                    continue;
                int l = ((Integer)left.get(c)).intValue() - 1;
                left.put(c, Integer.valueOf(l));
                if(l == 0)
                    ready.addElement(c);
            }
        }
    }

    private static void _reduce(LxBarycenterCrossingReducer reducer, Rank fixed, Rank changeable)
    {
        reducer.setFixedRank(fixed);
        reducer.setChangeableRank(changeable);
        reducer.reduce();
    }

    /** Places the ranks vSpacing apart and their nodes hSpacing apart, each rank centred on the widest. */
    private void _place(Graph graph, Ranking ranking)
    {
        double y = 0;
        double widest = 0;
        double[][] along = new double[ranking.getRankCount()][];
        for(int r = 0; r < ranking.getRankCount(); r++)
        {
            Rank rank = ranking.getRank(r);
            // Left offsets, plus a last slot for the rank's width: widths 30 and 20 with _hSpacing
            // 10 give offsets 0 and 40 and a width of 60.
            along[r] = new double[rank.getNodeCount() + 1];
            double x = 0;
            for(int i = 0; i < rank.getNodeCount(); i++)
            {
                along[r][i] = x;
                x += _size(graph, rank.getNode(i))[0] + _hSpacing;
            }
            along[r][rank.getNodeCount()] = x - _hSpacing;
            widest = Math.max(widest, x - _hSpacing);
        }
        for(int r = 0; r < ranking.getRankCount(); r++)
        {
            Rank rank = ranking.getRank(r);
            double depth = 0;
            for(int i = 0; i < rank.getNodeCount(); i++)
                depth = Math.max(depth, _size(graph, rank.getNode(i))[1]);
            // With widest 100 and a rank 60 wide, shift is 20, so a 30-wide node at offset 0 is
            // centred at x 35; y is the middle of the rank's tallest node.
            double shift = (widest - along[r][rank.getNodeCount()]) / 2;
            for(int i = 0; i < rank.getNodeCount(); i++)
            {
                Network.Node n = rank.getNode(i);
                graph._places.put(n, new Point2D.Double(shift + along[r][i] + _size(graph, n)[0] / 2, y + depth / 2));
            }
            y += depth + _vSpacing;
        }
    }

    private static double[] _size(Graph graph, Network.Node n)
    {
        if(n instanceof Network.RealNode)
            return graph.extent(((Network.RealNode)n).getComponent());
        // Nodes that are not RealNode take no room, so only _hSpacing parts them from their
        // neighbours.
        return new double[] { 0, 0 };
    }
}
