/*
 * Carries one hierarchical layout run. initAlgorithm stores the nodes, links and roots, and
 * buildNetwork merges nodes and links into a hierarchy Network. adjustObjects reads the node
 * places kept in _places, keyed by network node, and turns each into screen coordinates for the
 * direction. It shifts the whole drawing into the given bounds, centres each real node on its
 * place, and routes each link through the places of the network nodes its edges pass through.
 */
package com.gardaria.jloox.layout.hierarchical;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.layout.LxHierarchyLayout;
import com.gardaria.jloox.layout.hierarchy.Network;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The graph that LxHierarchicalLayout hands to Hierarchical: its nodes, links and roots as a
 * hierarchy Network, and, once computed, the place of every node and link bend. Directions:
 * 0 top to bottom, 1 bottom to top, 2 left to right, 3 right to left.
 */
public class Graph
{
    private final int _direction;
    private final boolean _straightenPaths;

    LxComponent[] _nodes = new LxComponent[0];
    LxAbstractLink[] _links = new LxAbstractLink[0];
    LxComponent[] _roots = new LxComponent[0];
    Vector _reverseLinks = null;
    Network _network = null;
    /** The centre of each network node, in the layout's own frame: ranks run down the y axis. */
    final HashMap _places = new HashMap();

    public Graph(int direction, boolean straightenPaths, boolean unused)
    {
        _direction = direction;
        _straightenPaths = straightenPaths;
    }

    /**
     * Takes the nodes, the links between them (null with fewer than two nodes) and the roots to
     * lay out; <code>reverseLinks</code> receives the links turned round to break cycles.
     */
    public void initAlgorithm(LxComponent[] nodes, LxAbstractLink[] links, Vector reverseLinks, LxComponent[] roots)
    {
        _nodes = nodes;
        // A null link array becomes empty, so the loops below need no null checks.
        _links = links == null ? new LxAbstractLink[0] : links;
        _reverseLinks = reverseLinks;
        // With no roots given, every node counts as a root.
        _roots = roots == null ? nodes : roots;
    }

    /** Whether the ranks run across the screen. */
    boolean isHorizontal()
    {
        return _direction == 2 || _direction == 3;
    }

    /** The extent of <code>c</code> along (0) and across (1) its rank. */
    double[] extent(LxComponent c)
    {
        // A node 40 wide and 20 high has extent {20, 40} for directions 2 and 3, and {40, 20}
        // otherwise.
        return isHorizontal() ? new double[] { c.getHeight(), c.getWidth() } : new double[] { c.getWidth(), c.getHeight() };
    }

    /** Builds the network of the nodes and links; the hierarchy layout sizes its nodes. */
    Network buildNetwork()
    {
        // Nodes first, then links, in one array for the Network.
        LxComponent[] all = new LxComponent[_nodes.length + _links.length];
        System.arraycopy(_nodes, 0, all, 0, _nodes.length);
        System.arraycopy(_links, 0, all, _nodes.length, _links.length);
        // Each call replaces the previous network, and adjustObjects only works with the latest
        // one.
        _network = new Network(all, new LxHierarchyLayout());
        return _network;
    }

    private Point2D _screen(Point2D p)
    {
        // Maps the layout frame, where ranks grow along y, to the screen. Direction 1 flips y, and
        // 2 swaps the axes. Direction 3 also negates the new x, so (5, 20) becomes (-20, 5).
        switch(_direction)
        {
            case 1: return new Point2D.Double(p.getX(), -p.getY());
            case 2: return new Point2D.Double(p.getY(), p.getX());
            case 3: return new Point2D.Double(-p.getY(), p.getX());
            default: return new Point2D.Double(p.getX(), p.getY());
        }
    }

    /**
     * Moves the nodes to the places computed and sets the link paths through their bends, in
     * <code>bounds</code>: at its upper-left corner plus the margins (alignment 0) or at its
     * centre (1).
     */
    public void adjustObjects(Rectangle2D bounds, int alignment, double hMargin, double vMargin, Vector reverseLinks)
    {
        // Nothing is moved before buildNetwork has run.
        if(_network == null)
            return;
        HashMap screen = new HashMap();
        Rectangle2D box = null;
        for(int i = 0; i < _network.getNodeCount(); i++)
        {
            Network.Node node = _network.getNode(i);
            Point2D p = (Point2D)_places.get(node);
            // A node without a place is left out of the box and is not moved.
            if(p == null)
                continue;
            Point2D s = _screen(p);
            screen.put(node, s);
            if(node instanceof Network.RealNode)
            {
                LxComponent c = ((Network.RealNode)node).getComponent();
                // Only real nodes widen the box, each by its own rectangle around its screen
                // centre.
                Rectangle2D r = new Rectangle2D.Double(s.getX() - c.getWidth() / 2, s.getY() - c.getHeight() / 2, c.getWidth(), c.getHeight());
                if(box == null)
                    box = r;
                else
                    box.add(r);
            }
        }
        // With no placed real node there is nothing to move or route.
        if(box == null)
            return;
        double dx, dy;
        // Alignment 1 centres the box in bounds. Any other value puts the box's corner at the
        // bounds' corner plus the margins: a box at (-30, 10), bounds at (0, 0) and margins 5 and
        // 5 give dx 35 and dy -5.
        if(alignment == 1)
        {
            dx = bounds.getCenterX() - box.getCenterX();
            dy = bounds.getCenterY() - box.getCenterY();
        }
        else
        {
            dx = bounds.getX() + hMargin - box.getX();
            dy = bounds.getY() + vMargin - box.getY();
        }
        // Every node and bend gets the same shift, so the drawing keeps its shape.
        for(int i = 0; i < _network.getNodeCount(); i++)
        {
            Network.Node node = _network.getNode(i);
            Point2D s = (Point2D)screen.get(node);
            if(s != null && node instanceof Network.RealNode)
                ((Network.RealNode)node).getComponent().setCenter(s.getX() + dx, s.getY() + dy);
        }
        for(int i = 0; i < _links.length; i++)
        {
            List edges = _network.getEdges(_links[i]);
            // Links the network holds no edges for are left untouched.
            if(edges == null)
                continue;
            Vector bends = new Vector();
            // Starts at the second edge, because the source of each later edge is a point inside
            // the link. With straightenPaths no bends are collected, so the path is straight.
            for(int j = 1; j < edges.size() && !_straightenPaths; j++)
            {
                Point2D s = (Point2D)screen.get(((Network.Edge)edges.get(j)).getSource());
                if(s != null)
                    bends.addElement(new Point2D.Double(s.getX() + dx, s.getY() + dy));
            }
            // The edges of a link turned round run from its handle 2 to its handle 1.
            if(!edges.isEmpty() && ((Network.Edge)edges.get(0)).isReversed())
                java.util.Collections.reverse(bends);
            // Two slots per bend plus two for each end: 2 bends give 8 doubles. The end slots, 0
            // and 1 and the last two, stay 0.0.
            double[] path = new double[2 * (bends.size() + 2)];
            for(int j = 0; j < bends.size(); j++)
            {
                path[2 * j + 2] = ((Point2D)bends.elementAt(j)).getX();
                path[2 * j + 3] = ((Point2D)bends.elementAt(j)).getY();
            }
            _links[i].setPath(path);
        }
    }
}
