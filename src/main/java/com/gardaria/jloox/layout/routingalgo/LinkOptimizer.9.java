package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLine;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;

public class LinkOptimizer
{
    public static boolean graphicDebug = false;  /* Whether to draw the edges on the graph */
    public static boolean algoDebug = false;     /* Whether to print debug output */
    public static int fullDebug = -1;            /* Which link to watch closely for lots of debug */
            static boolean algoDebug2 = false;   /* Set per link (inside tickThroughSector) for debug */

            static DebugPrintStream debugStream = new DebugPrintStream();

            static class DebugPrintStream
            {
                String tabs = "";

                void println(String s)
                {
                    System.out.println(tabs + s);
                }

                /**
                 * The indent grows by one space before the line is printed.
                 */
                void pushln(String s)
                {
                    tabs += " ";
                    println(s);
                }

                void pop()
                {
                    // Each pop must follow a pushln; popping with no indent throws.
                    tabs = tabs.substring(1);
                }
            };


//-------------------------------------------------------
// Algo parms

    private boolean _leftRouting;
    private boolean _simplify;
    private int _maxEdgeNumber;

    
//-------------------------------------------------------
// Data containers

    Node[] _nodes = null;  /* one slot for each node */
    private ArrayList _hitList = new ArrayList();  /* contains the current Hits */

    private EdgeList _obstacles = new EdgeList(this, Color.red);
    private EdgeList _validatedEdges = new EdgeList(this, Color.green);

    
    /* This is the data structure that links that handles with the LxLink objects
    when available. It is used to assign labels to the links etc. */
    private Hashtable _handleIDToLxLink = new Hashtable();
    private LxAbstractGraph _lxGraph = null;

    
//-------------------------------------------------------
// Some status variables that we need to reset between link routings

    private double[] _currStart = null;
    private double[] _currTarget = null;
    private boolean tryAgain = false;
    private boolean _cut = false;

    private boolean _diagonalReflected = false;

    private boolean _wasToggled = false;

    private int MAX_SIMPLIFICATION_RECURSIONS = 100;

    private int _absoluteStartSector = -1;
    private int _absoluteTargetSector = -1;

    private int _currLinkID = -1;
    private int _currStartSector = -1;
    private int _currTargetSector = -1;
    private double _minRoutingDistance;

//-------------------------------------------------------
// recursion counters

    private int _simlificationRecursionCounter = 0;
    private int _startNodeID = -1;
    private int _targetNodeID = -1;


//-------------------------------------------------------
//-------------------------------------------------------
// various methods

    private double[] thinkAboutIt()
    {
        // When _simplify is set, only the result of removeCorners decides whether another pass
        // runs.
        boolean result = removePeaks();
        if (algoDebug2 && result)
            debugStream.println("removePeaks worked");
        if (_simplify) result = removeCorners();

        // This needs at least one validated edge; an empty list makes the index -1.
        int lastIndex = _validatedEdges.size() - 1;
        Edge resultEdge = _validatedEdges.get(lastIndex);
        double[] lastPoint = {resultEdge._startAndEnd[2], resultEdge._startAndEnd[3]};

        if (algoDebug2) debugStream.println("thinkAboutIt returns " + resultEdge);

        _simlificationRecursionCounter++;

        // Passes repeat while simplification still changes something, capped at
        // MAX_SIMPLIFICATION_RECURSIONS in total. The result of a nested pass is not used; the end
        // point taken above is returned.
        if (result) {
            if (_simlificationRecursionCounter < MAX_SIMPLIFICATION_RECURSIONS)
                thinkAboutIt();
        }
        return lastPoint;
    }

    private int countHits()
    {
        int count = 0;
        return count;
    }

    private void tickThroughSector(Node node, Handle currStartHandle, int toggleCount)
    {
        Object result = null;
        Object result2 = null;
        _diagonalReflected = false;
        Handle targetHandle = (Handle)node._handles.get(currStartHandle);
        _currStart = new double[] {currStartHandle.getX(), currStartHandle.getY()};
        _currTarget = new double[] { targetHandle.getX(), targetHandle.getY() };

        _startNodeID = node._nodeID;
        // The target handle's parent ID is used as an index into _nodes, so it must lie within the
        // array.
        _targetNodeID = _nodes[targetHandle.getParentNodeID()]._nodeID;

        Link currLink = new Link(currStartHandle, targetHandle, _startNodeID);

        /* This is only used for labelling of the links in debug mode. */
        if (LinkOptimizer.graphicDebug || LinkOptimizer.algoDebug)
        {
            LxAbstractLink lxLink = (LxAbstractLink)_handleIDToLxLink.get(
                new Integer(currStartHandle.getHandleID()));
            lxLink.setLabel(currLink._LinkID + "");
        }

        _currLinkID = currLink._LinkID;
        /* Get more debug output for a certain link of interest */
        algoDebug2 = algoDebug && (_currLinkID == fullDebug);

        if (algoDebug)
            debugStream.println("** ROUTING " + _currLinkID + " from " + currStartHandle + " to " + targetHandle);

        /* Establish base values */
        resetForNextLink();
        double currStartX = currStartHandle.getX();
        double currStartY = currStartHandle.getY();
        _absoluteStartSector = currStartHandle.getHandleSector();
        _absoluteTargetSector = targetHandle.getHandleSector();
        _currStartSector = _absoluteStartSector;
        _currTargetSector = _absoluteTargetSector;

        /* Route according to "more stringent" rule-set. */
        routeFromStartToTarget(currStartX, currStartY, currStartX, currStartY, toggleCount);
        if (countHits() > 2) tryAgain("Too many hits");

        /* If required, choose a more simple rule-set and retry */
        if (_validatedEdges.size() < _maxEdgeNumber) {
            // This repeats until the ratio is accepted and tryAgain is false, so
            // routeLessStringent must bring both about or the loop does not end.
            while (!acceptRatioDPathToEPath() || tryAgain) {
                if (algoDebug) debugStream.println(
                    "Ratio inacceptable for" + _currLinkID + ", try less stringent");
                routeLessStringent(currStartHandle, targetHandle);
            }
        } else {
            if (algoDebug) debugStream.println("Too many edges, try less stringent");
            routeLessStringent(currStartHandle, targetHandle);
        }
        if (currLink._edges != null) currLink._edges.clear();
        /* Copy all the validated edges into the link object */
        currLink._edges = new EdgeList(_validatedEdges, null);
        trace("Final");
        node._links.add(currLink);
    }

    /* Lets us see intermediate steps. */
    private void trace(String message)
    {
        // Pauses only when graphic debug is on and this link is the watched one. A message opens a
        // modal dialog that blocks until it is closed; with no message there is a one second
        // pause.
        if (graphicDebug && algoDebug2) {
            _lxGraph.getView(0).paintImmediately();
            if (message != null) {
                debugStream.println("STOP " + message);
                JOptionPane.showMessageDialog(_lxGraph.getView(0), message);
            } else {
                try {
                    Thread.sleep(1000);
                } catch (Exception ex) { };
            }
        }
    }

    /** Changes direction slightly and adapts length of Edge such that End
        of edge lies on same line/column as target. */
    private void toggle(Edge inputEdge)
    {
        int split = 0;
        // Only the first entry of _hitList is used, so the list must hold at least one Hit.
        // Indices 0 and 1 of _startAndEnd are the edge start, 2 and 3 its end.
        Edge outputEdge = inputEdge;
        Hit hit = (Hit)_hitList.get(split);
        double vWidth = inputEdge._startAndEnd[0];
        double vHeight = inputEdge._startAndEnd[1];
        double hWidth = hit._x;
        double hHeight = hit._y;
        Hit obstacleHit = acceptObstacleDistances(inputEdge, hit);

        // The two height tests together cover every case, so this branch runs whenever the start x
        // equals the hit x and no obstacle hit is found.
        if ( ((vWidth==hWidth && vHeight>=hHeight) || (vWidth==hWidth && vHeight<hHeight)) && obstacleHit == null ) {
            if ((outputEdge._edgeType == 9)
                && (_validatedEdges.size() > 3) )
            {
                /* Drop the two latest validated edges and obstacles */
                Edge zEdge = _validatedEdges.get(_validatedEdges.size() - 1);
                Edge zEdge2 = _validatedEdges.get(_validatedEdges.size() - 2);
                removeValidatedEdge(zEdge);
                _obstacles.remove(_obstacles.get(_obstacles.size() - 1));
                removeValidatedEdge(zEdge2);
                _obstacles.remove(_obstacles.get(_obstacles.size() - 2));
                hWidth = hit._x = zEdge2._startAndEnd[0];
                outputEdge = new Edge(zEdge2._startAndEnd[0], zEdge2._startAndEnd[1], hWidth, hHeight,
                                      17, _startNodeID, _targetNodeID, _currLinkID, true);
                split = 1;
            } else {
                // The end is pushed _minRoutingDistance past the hit, away from the start. For
                // example, start (50,100), hit (50,40) and distance 10 give an edge ending at
                // (50,30), marked as cutting through.
                if (vHeight >= hHeight)
                    hHeight -= _minRoutingDistance;
                else
                    hHeight += _minRoutingDistance;
                outputEdge = new Edge(vWidth, vHeight, hWidth, hHeight,
                                      4, _startNodeID, _targetNodeID, _currLinkID, true);
                outputEdge._cutsThrough = true;
                _cut = true;
                // The routing decision for a cut-through edge gets a fresh Hit, not the one that
                // was found.
                hit = new Hit();
            }
        } else if ( ((vHeight==hHeight && vWidth>=hWidth) || (vHeight==hHeight && vWidth<hWidth)) && obstacleHit == null ) {
            if ((outputEdge._edgeType == 9)
                && (_validatedEdges.size() > 3) )
            {
                /* Drop the two latest validated edges and obstacles */
                Edge zEdge = _validatedEdges.get(_validatedEdges.size() - 1);
                Edge zEdge2 = _validatedEdges.get(_validatedEdges.size() - 2);
                removeValidatedEdge(zEdge);
                _obstacles.remove(_obstacles.get(_obstacles.size() - 1));
                removeValidatedEdge(zEdge2);
                _obstacles.remove(_obstacles.get(_obstacles.size() - 2));
                hHeight = hit._y = zEdge2._startAndEnd[1];
                outputEdge = new Edge(zEdge2._startAndEnd[0], zEdge2._startAndEnd[1], hWidth, hHeight,
                                      17, _startNodeID, _targetNodeID, _currLinkID, true);

                split = 1;
            } else {
                if (vWidth >= hWidth)
                    hWidth -= _minRoutingDistance;
                else
                    hWidth += _minRoutingDistance;
                outputEdge = new Edge(vWidth, vHeight, hWidth, hHeight,
                                      4, _startNodeID, _targetNodeID, _currLinkID, true);
                outputEdge._cutsThrough = true;
                _cut = true;
                hit = new Hit();
            }
        }

        // After a split, the hit list holds only the adjusted hit and the cut and toggle flags are
        // cleared. Otherwise, including when neither branch matched and the input edge goes on
        // unchanged, the routing side flips.
        if (split != 0) {
            _hitList.clear();
            if (algoDebug2) debugStream.println("+hit(within toggle) " + hit);
            _hitList.add(hit);
            _cut = false;
            _wasToggled = false;
        } else {
            _leftRouting = !_leftRouting;  /* Toggle the routing direction */
            _wasToggled = true;
            recursionIncrease("routeFromStartToTarget");
        }
        routeDecision(outputEdge, hit);
    }
    
    /** Class for collecting edges. Has an optional graphic view. */
    final static class EdgeList
    {
        final private ArrayList edges;
        final private LinkOptimizer ctx;
        private Color color;
        private Hashtable lineByEdge;

        int size()
        { return edges.size(); }

        final Edge get(int index)
        { return (Edge)edges.get(index); }

        void setColor(Color c)
        {
            color = c;
        }

        void add(Edge e)
        {
            // Edges are drawn only in graphic debug mode and only for a list with a colour. The
            // map ties each edge to its line so that remove can erase it.
            if (graphicDebug && (color != null))
            {
                // The map is created here as well because graphicDebug may be switched on after
                // the list was built.
                if (lineByEdge == null) lineByEdge = new Hashtable();
                LxLine l = new LxLine(e._startAndEnd[0], e._startAndEnd[1],
                                           e._startAndEnd[2], e._startAndEnd[3]);
                l.setLineColor(color);
                if (e._cutsThrough) l.setLineThickness(3f);
                lineByEdge.put(e, l);
                ctx._lxGraph.add(l);

                if (edges.contains(e)) debugStream.println("Already contains " + e);
            }

            edges.add(e);
        }

        void remove(Edge e)
        {
            if (graphicDebug)
            {
                if (lineByEdge == null) lineByEdge = new Hashtable();
                LxComponent l = (LxComponent)lineByEdge.get(e);
                if (l != null)
                {
                    ctx._lxGraph.remove(l);
                }
                lineByEdge.remove(e);

                if (!edges.contains(e)) debugStream.println("Does not contain " + e);
            }

            // This removes only the first equal entry.
            edges.remove(e);
        }

        void clear()
        {
            // Edges are removed one at a time so that each drawn line also leaves the graph.
            while (size() > 0)
            {
                remove(get(0));
            }
        }

        EdgeList(LinkOptimizer o, Color c)
        {
            ctx = o;
            color = c;
            if (graphicDebug)
                lineByEdge = new Hashtable();
            else
                lineByEdge = null;

            edges = new ArrayList();
        }

        EdgeList(EdgeList t, Color c)
        {
            ctx = t.ctx;
            color = c;
            edges = new ArrayList();

            if (graphicDebug)
                lineByEdge = new Hashtable();
            else
                lineByEdge = null;

            int size = t.size();
            for (int i = 0; i < size; i++)
                add(t.get(i));
        }
    }

    /** An Exception for links that have no Node. */
    private static class LinkWithoutNodeException extends Exception
    {
        public LinkWithoutNodeException()
        {
        }
    }
}
