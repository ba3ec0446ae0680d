package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * A graph or network data structure.<p>
 * 
 * This class holds a representation of a 2 dimensionnal graph.
 * This graph is made of nodes (<b><code>Node</code></b>) connected via
 * directed edges (<b><code>Edge</code></b>).<p>
 * A <b><code>Edge</code></b> can only have one source node (see
 * {@link Node#getOutputEdge getOutputEdge}  (<b><code>Node</code></b>))
 * and one destination node (see
 * {@link Node#getInputEdge getInputEdge} (<b><code>Node</code></b>))
 * <p>.
 * 
 * It also has methods to count the edges and nodes in a network.<br>
 *
 * When constructing a network with an LxComponent, the following rules are applied :
 * <ol> <li> every non link component is converted into a node in the network</li>
 * <li> every link is converted into an edge in the network between the shape of its source handle
 *      and the shape of its destination handle</li>
 *</ol>
 * 
 *
 */
public class Network implements Cloneable
{

    /**
     * Also holds the split nodes and split edges that Edge.split adds later.
     */
    ArrayList edges = new ArrayList();

    ArrayList nodes = new ArrayList();

    /**
     * Maps each link to its edges in source-to-destination order; split inserts each new piece
     * right after the edge it came from.
     */
    HashMap looxEdgeToNetworkEdgeMap = new HashMap();

    /**
     * Holds the same pairs as the constructor's local comp2node map.
     */
    HashMap looxNodeToNetworkNodeMap = new HashMap();

    private LxHierarchyLayout layout;

    private LxComponent[] components;

    /**
     *  Creates a <code>Network</code> with the following rules :
     *  <ol><li>Extracts a <code>Node</code> out of every non link components</li>
     *      <li>Extracts edges out of every link components</li></ol>
     *
     *  @param comp a list of components to convert to a network.
     *  @param layout the layout holding this network
     */
    public Network(LxComponent[] comp, LxHierarchyLayout layout)
    {
        HashMap comp2node;

        this.components = comp;
        this.layout = layout;

        comp2node = new HashMap(comp.length);

        // Nodes are made in a first pass so that both ends of every link can be looked up in the
        // second pass, whatever the order of comp.
        for (int i = 0; i < comp.length; ++i)
        {
            LxComponent c = comp[i];
            if (!(c instanceof LxAbstractLink))
            {
                Node n = new RealNode(c);
                nodes.add(n);
                comp2node.put(c, n);
                // Store the Network Nodes to node Map
                looxNodeToNetworkNodeMap.put(c, n);
            }
        }

        // adds links (edges)
        for (int i = 0; i < comp.length; ++i)
        {
            LxComponent c = comp[i];
            Edge e;

            if (c instanceof LxAbstractLink)
            {
                LxAbstractLink link = (LxAbstractLink) c;
                LxComponent c1, c2;

                c1 = link.getHandle1().getComponent();
                c2 = link.getHandle2().getComponent();

                Node n1, n2;
                // Null when a handle sits on a link or on a component not in comp. Such a link
                // gets no edge and no map entry, so getEdges returns null for it.
                n1 = (Node) comp2node.get(c1);
                n2 = (Node) comp2node.get(c2);

                // XXX this check is to avoid creation of an edge between 2
                // nodes when a link which is linked to another link
                // is present in the network's source.
                // Im not sure whether this is the best, but this seems
                // to be better than no test at all.
                if (n1 != null && n2 != null)
                {
                    e = new Edge(link, n1, n2);
                    n1.addOutputEdge(e);
                    n2.addInputEdge(e);
                    edges.add(e);
                    // Update the edge list for the link
                    LinkedList edgeList;
                    edgeList = new LinkedList();
                    edgeList.add(e);
                    // A list, not a single edge, because split later adds more edges for the same
                    // link.
                    looxEdgeToNetworkEdgeMap.put(link, edgeList);
                }
            }
        }
        comp2node.clear();
        comp2node = null;
    }

    /**
     * Creates a shallow copy of the network, but
     * clones the nodes.
     */
    protected Network(Network n)
    {
        // The components array is shared. Edges and both maps stay empty, and the cloned nodes
        // carry no edges, since Node(Node) copies none.
        this.components = n.components;

        // clone real nodes so that their x and y can be changed.
        for (int i = 0; i < n.nodes.size(); ++i)
        {
            Node no = (Node) n.nodes.get(i);
            no = (Node) no.clone();
            this.nodes.add(no);
        }
    }

    /**
     * Returns the bounds of the network :
     * the union of every node
     * @return a <code>Rectangle2D</code>, the bounds of the network.
     */
    public Rectangle2D getBounds()
    {
        Iterator iterator = this.nodes.iterator();
        Rectangle2D bbox = null;

        if (iterator.hasNext())
        {
            // Cloned so that add() widens the copy and not the first node's own bounds.
            bbox = (Rectangle2D) ((Node) iterator.next()).getBounds().clone();
        }
        while (iterator.hasNext())
        {
            Node n = (Node) iterator.next();
            bbox.add(n.getBounds());
        }

        // Null when the network has no nodes.
        return bbox;
    }

    /**
     * @return all components
     */
    public LxComponent[] getComponents()
    {
        return this.components;
    }

    /**
     * Retrieves the <code>i</code>th edge.
     *
     *  @param i the edge index.
     *  @return an <code>Edge</code>.
     */
    public Edge getEdge(int i)
    {
        return (Edge) edges.get(i);
    }

    /**
     *  Returns the number of edges in the graph.
     *
     *  @return the number of edges in the graph.
     */
    public int getEdgeCount()
    {
        return edges.size();
    }

    /**
     * Gets the edges that
     * are associated to a  component
     * @param link a <code>LxAbstractLink</code>
     * @return a list of <code> Edges </code>
     */
    public List getEdges(LxAbstractLink link)
    {
        // Null for a link that got no edge.
        return (List) looxEdgeToNetworkEdgeMap.get(link);
    }

    /**
     * Retrieves the <code>i</code>th node.
     *
     *  @param i the node index.
     *  @return a <code>Node</code>.
     */
    public Node getNode(int i)
    {
        return (Node) nodes.get(i);
    }

    /**
     * Returns the Network Node associated with a component
     *
     * @param comp an <code> LxComponent </code>
     * @return the <code> Node </code> associated with the Component.
     */
    public Node getNode(LxComponent comp)
    {
        return (Node) looxNodeToNetworkNodeMap.get(comp);
    }

    /**
     *  Returns the number of nodes in the graph.
     *
     *  @return the number of nodes in the graph.
     */
    public int getNodeCount()
    {
        return nodes.size();
    }

    public Object clone()
    {
        return new Network(this);
    }

    /**
     *
     * Removes an edge, also from the edge list of its link.
     *
     * @param edge
     */
    public void removeEdge(Edge edge)
    {
        this.edges.remove(edge);
        // The edge's link must have an entry in the map. The edge leaves the network list and the
        // link's list, but stays in the edge lists of its end nodes.
        List l = (LinkedList) looxEdgeToNetworkEdgeMap.get(edge.getLink());
        l.remove(edge);
    }

    /////////////////////////////////////////////////////////////////////////
    ////   Edge Class
    /////////////////////////////////////////////////////////////////////////

    /**
     * A directed edge of a <code>Network</code>.
     *
     */
    public class Edge
    {

        LxAbstractLink link;

        Node destination, source;

        /**
         * True when source and destination are swapped against handle1 to handle2; reverse()
         * toggles it.
         */
        boolean isReversed;

        /**
         * Creates a non reversed Edge for the given Link between the
         * given source and destination nodes.
         */
        Edge(LxAbstractLink link, Node source, Node destination)
        {
            this(link, source, destination, false);
        }

        Edge(LxAbstractLink link, Node source, Node destination, boolean isReversed)
        {
            this.link = link;
            this.source = source;
            this.destination = destination;
            this.isReversed = isReversed;
        }

        /**
         * Changes this edge's destination.
         * @param destination <code>Node</code>, the new destination of <code>this</code>.
         */
        public void setDestination(Node destination)
        {
            // The current destination must list this edge as an input, or removeInputEdge gets
            // index -1 and throws.
            this.destination.removeInputEdge(this);
            destination.addInputEdge(this);
            this.destination = destination;
        }

        /**
         * Retrieves this edge's destination.
         * @return the destination node of this edge.
         */
        public Node getDestination()
        {
            return this.destination;
        }

        /**
         * Returns the Link associated with this edge
         * @return the link associated with this edge.
         */
        public LxAbstractLink getLink()
        {
            return this.link;
        }

        /**
         * Returns true if this is a reversed edge,
         * that is the "real" edge is the reversed
         * image of this edge.
         *
         * @return true if this edge is reversed.
         */
        public boolean isReversed()
        {
            return this.isReversed;
        }

        /**
         * @return the start <code>Node</code> of this edge.
         */
        public Node getSource()
        {
            return this.source;
        }

        /**
         * <code>Reverse</code> the orientation of this edge.
         */
        public void reverse()
        {
            // Both end nodes move the edge between their lists before the fields are swapped. The
            // edge goes to the end of each new list, so its old position is not kept. Reversing
            // twice restores both the direction and the flag.
            this.source.removeOutputEdge(this);
            this.source.addInputEdge(this);

            this.destination.removeInputEdge(this);
            this.destination.addOutputEdge(this);

            Node n = this.source;
            this.source = this.destination;
            this.destination = n;
            this.isReversed = !this.isReversed;
        }


        /**
         * Split this edge into <code>c + 1</code> edges,
         * so that the returned node is shared by
         * the edges.
         */
        public Node split(int c)
        {
            // Ends the recursion: split(0) changes nothing and returns null.
            if (c == 0)
            {
                return null;
            }

            // The positions are saved so that this edge and its new piece take back the same slots
            // in the end nodes' lists. This keeps the neighbour order seen by getInputNode and
            // getOutputNode.
            int i1 = this.source.removeOutputEdge(this);
            int i2 = this.destination.removeInputEdge(this);

            LayoutNode splitNode = new LayoutNode();

            nodes.add(splitNode);

            // Keeps the link and the reversal flag, so both pieces still belong to the same link.
            Edge e = new Edge(link, splitNode, this.destination, this.isReversed);

            edges.add(e);

            // Insert the newly created edge in the map
            List l = (LinkedList) looxEdgeToNetworkEdgeMap.get(link);
            // Placed right after this edge, which keeps the link's list in source-to-destination
            // order; the link must already have a list.
            l.add(l.indexOf(this)+1, e);

            this.destination.addInputEdge(e, i2);

            // From here the chain is source, this edge, splitNode, e, old destination.
            this.destination = splitNode;
            this.destination.addInputEdge(this);
            this.destination.addOutputEdge(e);

            this.source.addOutputEdge(this, i1);

            // Example: split(2) on A to B gives A to S1, S1 to S2 and S2 to B, and returns S2, the
            // split node next to B; split(1) returns S1.
            Node n = e.split(c - 1);
            if (n != null)
            {
                return n;
            }
            return splitNode;
        }

    }


    /////////////////////////////////////////////////////////////////////////
    ////   Node Class
    /////////////////////////////////////////////////////////////////////////

    /**
     * An abstract node that has some given bounds.
     *
     */
    public abstract class Node implements Cloneable
    {
        /**
         * inNodes and outNodes are caches built on demand from the edge lists. Every edge add or
         * remove clears them, so their order always follows the edge lists.
         */
        ArrayList inEdges = new ArrayList(1);

        ArrayList inNodes = new ArrayList(1);

        // inNodesCreated is true if inNodes[] contains the nodes that are input nodes of this node.
        boolean inNodesCreated = false;

        ArrayList outEdges = new ArrayList(1);

        ArrayList outNodes = new ArrayList(1);

        // outNodesCreated is true if outNodes[] contains the nodes that are output nodes of this node.
        boolean outNodesCreated = false;

        protected Node()
        {}

        protected Node(Node n)
        {}

        // Looks for an edge leading to n.
        // Returns null if there is none
        public Edge getEdgeTo(Node n)
        {
            // Returns the first match in output order.
            for (int i = 0; i < this.outEdges.size(); i++)
            {
                Edge e = (Edge) this.outEdges.get(i);
                if (e.getDestination() == n)
                {
                    return e;
                }
            }
            return null;
        }

        public int getInputDegree()
        {
            return this.inEdges.size();
        }

        public Edge getInputEdge(int i)
        {
            return (Edge) inEdges.get(i);
        }

        public Node getInputNode(int i)
        {
            if (!this.inNodesCreated)
            {
                createInNodelist();
            }
            return (Node) this.inNodes.get(i);
        }

        public int getOutputDegree()
        {
            return this.outEdges.size();
        }

        public Edge getOutputEdge(int i)
        {
            return (Edge) outEdges.get(i);
        }

        public Node getOutputNode(int i)
        {
            if (!this.outNodesCreated)
            {
                createOutNodelist();
            }
            return (Node) this.outNodes.get(i);
        }

        /**
         * Should be invoked only when structure of graph has changed
         */
        protected void createInNodelist()
        {
            // Appends without clearing first, so it relies on the list having been cleared
            // whenever inNodesCreated was reset.
            for (int i = 0; i < this.inEdges.size(); i++)
            {
                this.inNodes.add(((Edge) this.inEdges.get(i)).getSource());
            }
            this.inNodesCreated = true;
        }

        /**
         * Should be invoked only when structure of graph has changed
         */
        protected void createOutNodelist()
        {
            for (int i = 0; i < this.outEdges.size(); i++)
            {
                this.outNodes.add(((Edge) this.outEdges.get(i)).getDestination());
            }
            this.outNodesCreated = true;
        }

        public abstract Object clone();

        public abstract Rectangle2D getBounds();

        public abstract boolean isReal();

        /**
         * Adds a new inputEdge
         */
        void addInputEdge(Edge e)
        {
            this.inEdges.add(e);
            this.inNodesCreated = false;
            this.inNodes.clear();
        }

        /**
         * Inserts the edge at the given index
         */
        void addInputEdge(Edge e, int i)
        {
            this.inEdges.add(i, e);
            this.inNodesCreated = false;
            this.inNodes.clear();
        }

        void addOutputEdge(Edge e)
        {
            this.outEdges.add(e);
            this.outNodesCreated = false;
            this.outNodes.clear();
        }

        void addOutputEdge(Edge e, int i)
        {
            this.outEdges.add(i, e);
            this.outNodesCreated = false;
            this.outNodes.clear();
        }

        /**
         * Removes an <code>Edge</code>, returns the index of the removed edge and updates the lists.
         */
        int removeInputEdge(Edge e)
        {
            // e must be in the list; otherwise indexOf gives -1 and remove throws.
            int i = this.inEdges.indexOf(e);
            this.inEdges.remove(i);
            this.inNodesCreated = false;
            this.inNodes.clear();
            return i;
        }

        /**
         * Removes an <code>Edge</code>, returns the index of the removed edge and updates the lists.
         */
        int removeOutputEdge(Edge e)
        {
            int i = this.outEdges.indexOf(e);
            this.outEdges.remove(i);
            this.outNodesCreated = false;
            this.outNodes.clear();
            return i;
        }
    }

    /**
     * A node that is linked to a real <code>LxComponent</code>.
     *
     */
    public class RealNode extends Node
    {
        LxComponent n;

        Rectangle2D bounds;

        public RealNode(LxComponent n)
        {
            super();
            this.n = n;
            init();
        }

        protected RealNode(RealNode r)
        {
            super(r);
            this.n = r.n;
            init();
        }

        public Rectangle2D getBounds()
        {
            return this.bounds;
        }

        public LxComponent getComponent()
        {
            return this.n;
        }

        public boolean isReal()
        {
            return true;
        }

        public Object clone()
        {
            return new RealNode(this);
        }

        protected void init()
        {
            // Recomputed from the layout's node sizer on every construction, clones included, so a
            // clone never shares its bounds rectangle with the original.
            bounds = new Rectangle2D.Double();
            layout.getNodeSizer().getBounds2D(n, bounds);

            if (layout.getDirection() == LxHierarchyLayout.Direction.LEFT_TO_RIGHT
                || layout.getDirection() == LxHierarchyLayout.Direction.RIGHT_TO_LEFT)
            {
                // For left-to-right and right-to-left layouts, width and height are swapped while
                // x and y stay: 40 wide by 10 high is stored as 10 wide by 40 high.
                bounds.setRect(bounds.getX(), bounds.getY(), bounds.getHeight(), bounds.getWidth());
            }
        }

    } // RealNode

    /**
     * An artificial node created by this layout algorithm
     *
     */
    public class LayoutNode extends Node
    {
        /**
         * Split nodes have zero size at the origin; the copy constructor gets a fresh rectangle,
         * not the source's.
         */
        Rectangle2D bounds = new Rectangle2D.Double(0, 0, 0, 0);

        /**
         * Set by Ranking.properize on nodes added above a same-rank edge.
         */
        boolean intraRank;

        public LayoutNode()
        {
            super();
        }

        public LayoutNode(LayoutNode l)
        {
            super(l);
            this.intraRank = l.intraRank;
        }

        public Rectangle2D getBounds()
        {
            return this.bounds;
        }

        public void setIntraRank(boolean b)
        {
            intraRank = b;
        }

        public boolean isIntraRank()
        {
            return intraRank;
        }

        public boolean isReal()
        {
            return false;
        }

        public Object clone()
        {
            return new LayoutNode(this);
        }
    }
}
