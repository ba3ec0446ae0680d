package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.layout.LxRoutingLayout;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

public class LinkOptimizer {
    private boolean _closeRangeHandling;
    private boolean _ignoreAllObstacles;
    private boolean _ignoreBundleHit;
    private boolean _ignoreOrthogonalCrossings;
    private boolean _ignoreLinkObstacles;
    private boolean _ignoreNodeObstacles;
    private boolean _ignoreSelfHit;

    private int _closeRange;
    private int _maxBundleSize;
    private int _distanceToNode;

    private boolean _testAllPossibleDirections;
    private boolean _globalTargetDetection;
    private boolean _judgeByDistanceToTarget;
    private boolean _judgeByObstacleLength;
    private boolean _judgeByTargetLocation;

    private boolean _centeredOrthogonalOnly;
    private boolean _leftRouting;
    private boolean _rightRoutingOnly;
    private boolean _simplify;
    private int _linkSpacing;
    private int _maxEdgeNumber;
    private int _maxPathRatio;
    private int _maxRoutingRecursion;

    private int _routingQuality = LxRoutingLayout.QUALITY_ALL_CONSTRAINTS_RESPECTED;

    Node[] _nodes = null;

    private ArrayList _hitList = new ArrayList();
    private EdgeList _obstacles = new EdgeList(this, Color.red);
    private EdgeList _validatedEdges = new EdgeList(this, Color.green);

    private Hashtable _componentToNode = new Hashtable();
    private Hashtable _handleIDToLxLink = new Hashtable();
    private Hashtable _nodeToComponent = new Hashtable();
    private LxAbstractGraph _lxGraph = null;
    private LxRoutingLayout _routingLayout = null;

    private Stack _direction = new Stack() {
    };

    private double[] _currStart = null;
    private double[] _currTarget = null;
    private double[] _lastObstacleEdge = new double[4];
    private double[] _lastTargeting = new double[6];

    private LxAbstractLink[] _linksToRoute = null;
    private LxComponent[] _nodesToRoute = null;
    private double[] _overallNodeBounds = null;

    private boolean tryAgain = false;

    final Settings settings;

    private static final Point2D.Double offset = new Point2D.Double();

    public LinkOptimizer(LxRoutingLayout routingLayout, Settings param) {
        _routingLayout = routingLayout;
        this.settings = param;

        // Settings are copied once, so later changes to these fields are not seen.
        // STRAIGHT_LINKS_CREATION_POLICY, however, is read from settings on each run.
        _closeRangeHandling = param.CLOSE_RANGE_HANDLING;
        _ignoreAllObstacles = param.IGNORE_ALL_OBSTACLES;
        _ignoreBundleHit = param.IGNORE_BUNDLE_HIT;
        _ignoreOrthogonalCrossings = param.IGNORE_ORTHOGONAL_LINK;
        _ignoreLinkObstacles = param.IGNORE_LINK_OBSTACLES;

        _ignoreNodeObstacles = param.IGNORE_NODE_OBSTACLES;
        _ignoreSelfHit = param.IGNORE_SELF_HIT;

        _closeRange = param.CLOSE_RANGE;
        _distanceToNode = param.DISTANCE_TO_NODE;

        _testAllPossibleDirections = param.TEST_ALL_DIRECTIONS;
        _globalTargetDetection = param.GLOBAL_TARGET_DETECTION;
        _judgeByDistanceToTarget = param.JUDGE_BY_DISTANCE_TO_TARGET;
        _judgeByObstacleLength = param.JUDGE_BY_OBSTACLE_LENGTH;
        _judgeByTargetLocation = param.JUDGE_BY_TARGET_LOCATION;
        _centeredOrthogonalOnly = param.CENTERED_ORTHOGONAL_ONLY;
        // The two routing flags are always opposite.
        _leftRouting = !param.RIGHT_ROUTING_ONLY;
        _rightRoutingOnly = param.RIGHT_ROUTING_ONLY;
        _simplify = param.SIMPLIFY;
        _linkSpacing = param.LINK_SPACING;
        _maxEdgeNumber = param.MAX_EDGE_NUMBER;
        _maxPathRatio = param.MAX_PATH_RATIO;
        _maxRoutingRecursion = param.MAX_ROUTING_RECURSION;

        // This clearance is used when a hit is moved off a node edge in setCuttingEdge and
        // acceptObstacleDistances.
        _minRoutingDistance = Math.min(_maxBundleSize * _linkSpacing, _distanceToNode) + 1;
    }

    /**
     * These field initialisers still run before the constructor body, even though they are
     * declared after it.
     */
    private boolean _cut = false;
    private boolean _diagonalReflected = false;
    private boolean _directionJudgement = false;
    private boolean _lastHit = true;
    private boolean _wasToggled = false;
    private int MAX_SIMPLIFICATION_RECURSIONS = 100;

    /**
     * Ortho center ratio for origins and destinations.
     */
    private double _orthoCenter = .5d;

    /**
     * Offsets for links to nodes.
     */
    private double[] _offsets = new double[]{0d, 0d, 0d, 0d, 0d};
    /**
     * Incremental offset for links to nodes
     */
    private double _toNodeOffset = 0d;

    /**
     * Absolute start sector of the current link
     */
    private int _absoluteStartSector = -1;
    /**
     * Absolute target sector of the current link
     */
    private int _absoluteTargetSector = -1;
    /**
     * Current link being processed
     */
    private int _currLinkID = -1;
    /**
     * Current start direction to process
     */
    private int _currStartSector = -1;
    /**
     * Current target direction to process
     */
    private int _currTargetSector = -1;

    private double _minRoutingDistance;

    /**
     * Recursion depth
     */
    private int _recursion = 0;
    /**
     * The simplification recursion counter
     */
    private int _simlificationRecursionCounter = 0;

    private int _startNodeID = -1;
    private int _targetNodeID = -1;

    /**
     * These scratch points are static, so every instance shares them.
     */
    private static Point2D.Double getIntersectionRtn = new Point2D.Double();
    private static Point2D.Double getIntersectionPu = new Point2D.Double();
    private static Point2D.Double getIntersectionPv = new Point2D.Double();
    private static Point2D.Double getIntersectionPw = new Point2D.Double();

    public int run() {
        // Returns -1 when collectInfo fails. Otherwise returns the routing quality, which starts
        // at QUALITY_ALL_CONSTRAINTS_RESPECTED.
        resetStartConditions();
        if (!collectInfo()) {
            return -1;
        }
        sortHandles();
        routeLinks();
        drawLinks();

        _obstacles.clear();

        // Straightening reads the links' path points, so it runs after routing and drawing.
        if (settings.STRAIGHT_LINKS_CREATION_POLICY != 0) {
            straightenLinks();
        }

        return _routingQuality;
    }

    /**
     * Removes the inner bends of links whose straight middle segment crosses no other component.
     */
    private void straightenLinks() {
        // This starts non-zero only to enter the loop. Each pass resets it to the number of links
        // straightened in that pass.
        int countOfStraighteningLoops = Integer.MAX_VALUE;

        Rectangle2D nodeBounds = new Rectangle2D.Double();
        Rectangle2D linkBounds = new Rectangle2D.Double();
        int smallestCurvedPathLength = 4;

        // Loop while links are straightened.
        while (countOfStraighteningLoops != 0) {
            countOfStraighteningLoops = 0;
            Rectangle2D.Double observedRectangle = null;

            // ---------- PHASE 1. get bounds of whole graph:
            for (int i = 0; i < _nodesToRoute.length; i++) {
                _nodesToRoute[i].getBounds2D(nodeBounds);
                if (observedRectangle == null) {
                    observedRectangle = (Rectangle2D.Double) nodeBounds.clone();
                } else {
                    observedRectangle.add(nodeBounds);
                }
            }
            for (int i = 0; i < _linksToRoute.length; i++) {
                _linksToRoute[i].getBounds2D(nodeBounds);
                if (observedRectangle == null) {
                    observedRectangle = (Rectangle2D.Double) nodeBounds.clone();
                } else {
                    observedRectangle.add(nodeBounds);
                }
            }

            // ---------- PHASE 2. create hash table of nearby components:
            int nodesInBucket = 8;
            // The grid aims at about eight nodes per cell, shaped to the graph's aspect ratio. For
            // example, 32 nodes over a 400 by 100 area give 4 buckets and ratio 4, so 1 row and 4
            // columns of 100 by 100 cells.
            double bucketCount = Math.ceil(((double) _nodesToRoute.length) / nodesInBucket);

            double observedRectangleRatio = observedRectangle.width / observedRectangle.height;
            int nBucketRows = (int) Math.ceil(Math.sqrt(bucketCount / observedRectangleRatio));
            int nBucketCols = (int) Math.ceil(Math.sqrt(bucketCount * observedRectangleRatio));
            double yIncrement = observedRectangle.height / nBucketRows;
            double xIncrement = observedRectangle.width / nBucketCols;

            LinkedList[][] nearbyRectangles;		// create hash table
            nearbyRectangles = new LinkedList[nBucketRows][nBucketCols];

            // put components in hash table
            if (settings.STRAIGHT_LINKS_CREATION_POLICY == 1 || settings.STRAIGHT_LINKS_CREATION_POLICY == 3) {
                for (int i = 0; i < _nodesToRoute.length; i++) {
                    addInTab(_nodesToRoute[i], nodeBounds, observedRectangle, xIncrement, yIncrement, nearbyRectangles);
                }
            }
            if (settings.STRAIGHT_LINKS_CREATION_POLICY == 2 || settings.STRAIGHT_LINKS_CREATION_POLICY == 3) {
                for (int i = 0; i < _linksToRoute.length; i++) {
                    addInTab(_linksToRoute[i], nodeBounds, observedRectangle, xIncrement, yIncrement, nearbyRectangles);
                }
            }


            // ---------- PHASE 3. process all links:
            List componentsInRectangle = new LinkedList();
            for (int i = 0; i < _linksToRoute.length; i++) {
                LxAbstractLink l = _linksToRoute[i];
                int pathLength = l.getPathPointCount();
                // Paths of four points or fewer are left as they are.
                if (pathLength > smallestCurvedPathLength) {
                    componentsInRectangle.clear();
                    l.getBounds2D(linkBounds);
                    // get start and end components
                    LxComponent startC = l.getHandle1().getComponent();
                    LxComponent endC = l.getHandle2().getComponent();
                    // stays true while no component crosses the straight line
                    boolean hasComponentsInside = true;

                    // --- 3.A: put every component in which are crossing link rectangle in componentsInRectangle list:
                    // early tests for boundaries to reduce final search in components
                    // compute first link cell
                    int firstx = (int) Math.floor((linkBounds.getX() - observedRectangle.getX()) / xIncrement);
                    // The -1 keeps a box that ends exactly on a cell border out of the next cell.
                    // For example, x 0, width 100 and cell width 100 give lastx 0, not 1.
                    int lastx = (int) Math.floor((linkBounds.getX() + linkBounds.getWidth() - 1 - observedRectangle.getX()) / xIncrement);
                    int firsty = (int) Math.floor((linkBounds.getY() - observedRectangle.getY()) / yIncrement);
                    int lasty = (int) Math.floor((linkBounds.getY() + linkBounds.getHeight() - 1 - observedRectangle.getY()) / yIncrement);

                    // get components
                    for (int y = Math.max(0, firsty); y <= lasty && y < nearbyRectangles.length; y++) {
                        for (int x = Math.max(0, firstx); x <= lastx && x < nearbyRectangles[y].length; x++) {
                            // set a shortcut in memory
                            List tempComponents = nearbyRectangles[y][x];
                            if (tempComponents != null) {
                                for (Iterator compIt = tempComponents.iterator(); compIt.hasNext();) {
                                    LxComponent com = (LxComponent) compIt.next();
                                    // A link is never blocked by its own end components or by
                                    // itself.
                                    if (com != startC && com != endC && com != l) {
                                        com.getBounds2D(nodeBounds);
                                        if (linkBounds.intersects(nodeBounds)) {
                                            componentsInRectangle.add(com);
                                            // The list holds pairs: a component followed by a copy
                                            // of its bounds. The loop in 3.B reads two entries per
                                            // step. The copy is needed because nodeBounds is
                                            // overwritten for the next component.
                                            componentsInRectangle.add((Rectangle2D) nodeBounds.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // --- 3.B: check whether a component crosses the straight line between the second and the last but one point:
                    if (hasComponentsInside) {
                        // The first and last path points stay fixed. Only the straight line
                        // between the second and the last-but-one point has to be free.
                        Line2D.Double linkLine = new Line2D.Double(l.getPathPoint(1), l.getPathPoint(pathLength - 2));

                        for (Iterator componentsInRectangleIt = componentsInRectangle.iterator(); componentsInRectangleIt.hasNext() && hasComponentsInside;) {
                            LxComponent componentToInspect = (LxComponent) componentsInRectangleIt.next();
                            Rectangle2D componentBounds = (Rectangle2D) componentsInRectangleIt.next();
                            // treat links
                            if (componentToInspect instanceof LxAbstractLink) {
                                // cheap bounds test before checking each segment
                                if (componentBounds.intersectsLine(linkLine)) {
                                    Point2D[] pathPoints = ((LxAbstractLink) componentToInspect).getPathPoints();
                                    Point2D oldPt = pathPoints[0];
                                    for (int j = 1; j < pathPoints.length && hasComponentsInside; j++) {
                                        Point2D pt = pathPoints[j];
                                        // test intersections
                                        Line2D.Double testedSegment = new Line2D.Double(oldPt, pt);
                                        if (testedSegment.intersectsLine(linkLine)) {
                                            hasComponentsInside = false;
                                        }
                                        oldPt = pt;
                                    }
                                }
                            } // treat nodes
                            else {
                                if (componentBounds.intersectsLine(linkLine)) {
                                    hasComponentsInside = false;
                                }
                            }
                        }
                    }

                    // --- 3.C: Straighten or not depending on previous analysis:
                    if (hasComponentsInside) {
                        // This counts straightened links. Another pass follows while it is
                        // non-zero, and the grid is rebuilt each pass because straightened links
                        // have new bounds.
                        countOfStraighteningLoops++;
                        // This calls removePath(2) pathLength - 4 times. A 7-point path gets 3
                        // calls, leaving four points if each call removes one point.
                        for (int c = pathLength; c > smallestCurvedPathLength; c--) {
                            l.removePath(2);
                        }
                    }
                }
            }

            if (settings.STRAIGHT_LINKS_CREATION_POLICY == 1) {
                // Policy 1 runs a single pass only.
                countOfStraighteningLoops = 0;
            }
        }
    }

    /**
     * Puts the component in every grid cell its bounds overlap, creating cells on first use. One
     * component can sit in several cells and so be collected more than once. rect is overwritten
     * with the component's bounds.
     */
    private static void addInTab(LxComponent lxc, Rectangle2D rect, Rectangle2D globalRect, double xIncrement, double yIncrement, List[][] tab) {
        lxc.getBounds2D(rect);
        // compute indexs
        int firstx = (int) Math.floor((rect.getX() - globalRect.getX()) / xIncrement);
        int lastx = (int) Math.floor((rect.getX() + rect.getWidth() - 1 - globalRect.getX()) / xIncrement);
        int firsty = (int) Math.floor((rect.getY() - globalRect.getY()) / yIncrement);
        int lasty = (int) Math.floor((rect.getY() + rect.getHeight() - 1 - globalRect.getY()) / yIncrement);

        // get components
        for (int y = Math.max(0, firsty); y <= lasty && y < tab.length; y++) {
            for (int x = Math.max(0, firstx); x <= lastx && x < tab[y].length; x++) {
                // set a shortcut in memory
                List component = tab[y][x];
                if (component == null) {
                    component = new LinkedList();
                    tab[y][x] = component;
                }
                component.add(lxc);
            }
        }
    }

    /**
     * Marks the crossed edge as cut through and temporarily moves its start to _minRoutingDistance
     * past the hit, along the edge's direction. It then looks for a cross point with the validated
     * edges and restores the start coordinate on both outcomes. Returns that hit only when its
     * type is 0x01. Returns null otherwise, and for edges that are neither horizontal nor
     * vertical.
     */
    private Hit setCuttingEdge(Hit fake) {
        Hit rtnHit = null;
        Edge e = fake._crossedEdge;
        e._cutsThrough = true;
        double a0 = e._startAndEnd[0];
        double a1 = e._startAndEnd[1];
        double a2 = e._startAndEnd[2];
        double a3 = e._startAndEnd[3];
        double b0 = fake._x;
        double b1 = fake._y;
        double save = 0;
        if (a1 == a3) { // horizontal
            if (a0 <= a2) {
                save = e._startAndEnd[0];
                // For example, an edge running right with a hit at x 30 and distance 6 is searched
                // from x 36.
                e._startAndEnd[0] = b0 + _minRoutingDistance;
            } else {
                save = e._startAndEnd[0];
                e._startAndEnd[0] = b0 - _minRoutingDistance;
            }
            Hit selectedFake = null;
            if ((selectedFake = findCrossPoint(e, _validatedEdges))._hitType == 0x01) { // cross point
                e._startAndEnd[0] = save;
                return selectedFake;
            } else {
                e._startAndEnd[0] = save;
                return null;
            }
        } else if (a0 == a2) { // vertical
            if (a1 <= a3) {
                save = e._startAndEnd[1];
                e._startAndEnd[1] = b1 + _minRoutingDistance;
            } else {
                save = e._startAndEnd[1];
                e._startAndEnd[1] = b1 - _minRoutingDistance;
            }
            Hit selectedFake = null;
            if ((selectedFake = findCrossPoint(e, _validatedEdges))._hitType == 0x01) { // cross point
                e._startAndEnd[1] = save;
                return selectedFake;
            } else {
                e._startAndEnd[1] = save;
                return null;
            }
        }
        return rtnHit;
    }

    /**
     * 将所有节点的矩形边，作为node_obstacles进行记录
     *
     */
    private void setNodeObstacles() {
        // The overall bounds are seeded from the first node, so at least one node is required.
        double minX = _nodes[0]._nodeBounds[0];
        double minY = _nodes[0]._nodeBounds[1];
        double maxX = _nodes[0]._nodeBounds[4];
        double maxY = _nodes[0]._nodeBounds[5];
        // Node edges are added while the list colour is blue. Red is restored afterwards for later
        // obstacles.
        _obstacles.setColor(Color.blue);
        // Each side is pushed out by _distanceToNode, so the four obstacle edges enclose the node
        // with that margin. Sides get edge types 0 to 3 clockwise from the top. Corner pairs are
        // 0,1 top-left, 2,3 top-right, 4,5 bottom-right and 6,7 bottom-left. For example, with x
        // from 10 to 50 and margin 5, the top edge runs from x 5 to 55.
        for (int i = 0; i < _nodes.length; i++) {
            minX = Math.min(minX, _nodes[i]._nodeBounds[0]);
            minY = Math.min(minY, _nodes[i]._nodeBounds[1]);

            maxX = Math.max(maxX, _nodes[i]._nodeBounds[4]);
            maxY = Math.max(maxY, _nodes[i]._nodeBounds[5]);

            // Add 上下左右四条边
            // Left top -> Right top
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[0] - _distanceToNode,
                                    _nodes[i]._nodeBounds[1] - _distanceToNode,
                                    _nodes[i]._nodeBounds[2] + _distanceToNode,
                                    _nodes[i]._nodeBounds[3] - _distanceToNode,
                                    0, _nodes[i]._nodeID,
                                    _nodes[i]._nodeID, -1, true));
            // Right top -> Right Bottom
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[2] + _distanceToNode,
                                    _nodes[i]._nodeBounds[3] - _distanceToNode,
                                    _nodes[i]._nodeBounds[4] + _distanceToNode,
                                    _nodes[i]._nodeBounds[5] + _distanceToNode,
                                    1, _nodes[i]._nodeID,
                                    _nodes[i]._nodeID, -1, true));
            // Right bottom -> Left Bottom
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[4] + _distanceToNode,
                                    _nodes[i]._nodeBounds[5] + _distanceToNode,
                                    _nodes[i]._nodeBounds[6] - _distanceToNode,
                                    _nodes[i]._nodeBounds[7] + _distanceToNode,
                                    2, _nodes[i]._nodeID,
                                    _nodes[i]._nodeID, -1, true));
            // Left Bottom -> Left Top
            _obstacles.add(new Edge(_nodes[i]._nodeBounds[6] - _distanceToNode,
                                    _nodes[i]._nodeBounds[7] + _distanceToNode,
                                    _nodes[i]._nodeBounds[0] - _distanceToNode,
                                    _nodes[i]._nodeBounds[1] - _distanceToNode,
                                    3, _nodes[i]._nodeID,
                                    _nodes[i]._nodeID, -1, true));
        }
        // Overall bounds use the corners without the margin, in the order minX, minY, maxX, maxY.
        _overallNodeBounds = new double[]{minX, minY, maxX, maxY};
        _obstacles.setColor(Color.red);
    }

    // edge types 0 to 3 are the four sides of a node
    private boolean isNodeEdge(int a) {
        return a == 0 || a == 1 || a == 2 || a == 3;
    }

    /**
     * Returns null when there is no start edge. Only node-side hits closer than
     * _minRoutingDistance to the current target are replaced. The hit is moved off along the
     * crossed edge, and if the new hit is on an obstacle of the same start node it is moved once
     * more. The result of that second step may be null. Link hits and distant hits come back
     * unchanged.
     */
    private Hit acceptObstacleDistances(Edge startEdge, Hit h) {
        if (startEdge == null) {
            return null;
        }
        double a0 = startEdge._startAndEnd[0];
        double a1 = startEdge._startAndEnd[1];
        double a2 = startEdge._startAndEnd[2];
        double a3 = startEdge._startAndEnd[3];
        double b0 = h._hitObstacle._startAndEnd[0];
        double b1 = h._hitObstacle._startAndEnd[1];
        double b2 = h._hitObstacle._startAndEnd[2];
        double b3 = h._hitObstacle._startAndEnd[3];
        if (isNodeEdge(h._hitObstacle._edgeType)) { // avoid too close collisions in case of node obstacle
            double[] calculatedEndTarget = findOtherEndPoint(b0, b1, b2, b3);
            double distance = distanceP1P2(h._x, h._y, _currTarget[0], _currTarget[1]);
            if (distance < _minRoutingDistance) { // go out a little bit
                Hit fake = setCuttingEdge(h);
                if (fake == null) {
                    return null;
                }
                if (fake._hitObstacle._startNodeID == h._hitObstacle._startNodeID) {
                    fake = setCuttingEdge(fake);
                    return fake;
                } else {
                    return fake;
                }
            }
        }
        return h;
    }

    /**
     * Rejects the validated route when it is more than _maxPathRatio times as long as the direct
     * orthogonal path. Each edge's length is summed as |dx| + |dy|. For example, direct 100 and
     * validated 350 with ratio 3 give 3.5 > 3, so false. A zero direct length gives an infinite
     * ratio, which is rejected, unless the route is also zero long. Then the ratio is NaN, which
     * compares false and is accepted.
     */
    private boolean acceptRatioDPathToEPath() {
        Edge[] _originalPath = findOrthogonalPathToTarget(_currStart[0], _currStart[1], _currStart[0], _currStart[1], _currTarget[0], _currTarget[1], _absoluteStartSector, _absoluteTargetSector, 1);
        double a0 = 0;
        double a1 = 0;
        double a2 = 0;
        double a3 = 0;
        double a4 = 0;
        double a5 = 0;
        double dP = 0;
        for (int i = 0; i < _originalPath.length; i++) {
            a0 = _originalPath[i]._startAndEnd[0];
            a1 = _originalPath[i]._startAndEnd[1];
            a2 = _originalPath[i]._startAndEnd[2];
            a3 = _originalPath[i]._startAndEnd[3];
            dP = dP + (a0 <= a2 ? a2 - a0 : a0 - a2) + (a1 <= a3 ? a3 - a1 : a1 - a3);
        }
        double distance = 0;
        Hit lastH = null;
        for (int i = 0; i < _validatedEdges.size(); i++) {
            Edge e = _validatedEdges.get(i);
            a0 = e._startAndEnd[0];
            a1 = e._startAndEnd[1];
            a2 = e._startAndEnd[2];
            a3 = e._startAndEnd[3];
            distance = distance + (a0 <= a2 ? a2 - a0 : a0 - a2) + (a1 <= a3 ? a3 - a1 : a1 - a3);
        }
        if (_maxPathRatio < distance / dP) {
            return false;
        }
        return true;
    }

    /**
     * Thrown when a link is attached to a component that is not among the nodes to route.
     */
    private static class LinkWithoutNodeException extends Exception {
        public LinkWithoutNodeException() {
        }
    }

    /**
     * setNodes must have succeeded first. _linksToRoute is cleared up front, so it stays null
     * after empty input or an exception. Returns 1 when there are no nodes or no links. Returns 0
     * once both handle components of every link are found among the nodes, compared by identity.
     */
    public int setLinks(LxAbstractLink[] linksToRoute) throws LinkWithoutNodeException {
        _linksToRoute = null;
        if (_nodesToRoute.length <= 0 || linksToRoute.length <= 0) {
            return 1;
        }
        Point2D startPoint = null;
        Point2D endPoint = null;
        LxComponent startComponent = null;
        LxComponent endComponent = null;
        for (int i = 0; i < linksToRoute.length; i++) {
            boolean startLinked = false;
            boolean endLinked = false;
            LxAbstractLink commit = linksToRoute[i];
            startComponent = commit.getHandle1().getComponent();
            endComponent = commit.getHandle2().getComponent();
            for (int j = 0; j < _nodesToRoute.length; j++) {
                if (_nodesToRoute[j] == startComponent) {
                    startLinked = true;
                }
                if (_nodesToRoute[j] == endComponent) {
                    endLinked = true;
                }
            }
            if (startLinked == false || endLinked == false) {
                throw new LinkWithoutNodeException();
            }
        }
        _linksToRoute = linksToRoute;
        return 0;
    }

    /**
     * Returns 1 and leaves _nodesToRoute null for an empty array or one holding a link. The graph
     * is taken from the first node.
     */
    public int setNodes(LxComponent[] nodesToRoute) {
        _nodesToRoute = null;
        if (nodesToRoute.length <= 0) {
            return 1;
        }
        // reject node arrays that contain links
        for (int i = 0; i < nodesToRoute.length; i++) {
            if (nodesToRoute[i] instanceof LxAbstractLink) {
                return 1;
            }
        }
        _nodesToRoute = nodesToRoute;
        _lxGraph = _nodesToRoute[0].getGraph();
        return 0;
    }

    /**
     * Computes the Euclidean distance by scaling with the larger difference. For example,
     * differences 3 and 4 give 4 * sqrt(1 + 0.5625) = 5. Equal differences give diffx * sqrt(2),
     * which is 0 for the same point.
     */
    private static double distanceP1P2(double p1x, double p1y, double p2x, double p2y) {
        double diffx = Math.abs(p2x - p1x);
        double diffy = Math.abs(p2y - p1y);
        double lg = 0;
        double ratio = 0;
        if (diffx > diffy) {
            ratio = diffy / diffx;
            lg = diffx * Math.sqrt(1 + ratio * ratio);
        } else if (diffy > diffx) {
            ratio = diffx / diffy;
            lg = diffy * Math.sqrt(1 + ratio * ratio);
        } else {
            lg = diffx * Math.sqrt(2);
        }
        return lg;
    }

    /**
     * Maps the sector of the target seen from the origin to a direction.
     *
     * @return 1 for sectors 5 and 6, 2 for 7 and 8, 3 for 9 and 10, 4 for 11 and 12, 0 otherwise
     */
    static int findTargetDirection(double originalX, double originalY, double x, double y) {
        int direction = 0;
        switch (findTargetSector(originalX, originalY, x, y)) {
            case 5:
                direction = 1;
                break;
            case 6:
                direction = 1;
                break;
            case 7:
                direction = 2;
                break;
            case 8:
                direction = 2;
                break;
            case 9:
                direction = 3;
                break;
            case 10:
                direction = 3;
                break;
            case 11:
                direction = 4;
                break;
            case 12:
                direction = 4;
                break;
        }
        return direction;
    }

    /**
     * Finds the sector of the target seen from the source point.
     *
     * @param sx origin x coord
     * @param sy origin y coord
     * @param tx target x coord
     * @param ty target y coord
     * @return 6 or 7 for north-east, 8 or 9 for south-east, 10 or 11 for south-west,
     * 12 or 5 for north-west, 0 if source and target are the same point
     */
    static int findTargetSector(double sx, double sy, double tx, double ty) {

        // normalize graphic y values for a traditional trigonometric space
        ty = -ty;

        double dirx = tx - sx;
        double diry = ty + sy;

        // For example, source (0, 10) and target (5, 0) give dirx 5 and diry 10, so sector 6. A
        // target on an axis still falls into a sector; only identical points reach 0.
        if (dirx > 0 && diry >= 0) // NE
        {
            if (diry >= dirx) {
                return 6;
            } else {
                return 7;
            }
        } else if (dirx >= 0 && diry < 0) // SE
        {
            if (-diry <= dirx) {
                return 8;
            } else {
                return 9;
            }
        } else if (dirx <= 0 && diry > 0) // NW
        {
            if (diry <= -dirx) {
                return 12;
            } else {
                return 5;
            }
        } else if (dirx < 0 && diry <= 0) // SW
        {
            if (-diry >= -dirx) {
                return 10;
            } else {
                return 11;
            }
        } else {
            return 0;
        }
    }

    static class DebugPrintStream {
        String tabs = "";

        void println(String coms) {
            System.out.println(tabs + coms);
        }

        /**
         * pushln and pop must be paired. pop drops one leading space and throws on an empty
         * indent.
         */
        void pushln(String coms) {
            tabs = tabs + " ";
            println(coms);
        }


        void pop() {
            tabs = tabs.substring(1);
        }
    }

    private void tryAgain(String s) {
        if (algoDebug)
            debugStream.println("Try again,reason=" + s
            );
        if (graphicDebug)
            trace("Try again,reason=" + s
            );
        // The flag is set whether or not debug output is enabled.
        tryAgain = true;
    }

    private void recursionIncrease(String reason) {
        _recursion ++;
        if (algoDebug2) {
            debugStream.println("+++++" + "+ " + reason);
        }
    }

    private void recursionSet(int i) {
        _recursion = i;
    }

    private int getRecursionControl() {
        return _recursion;
    }

    public static boolean graphicDebug = false;
    public static boolean algoDebug = false;
    public static int fullDebug = -1;
    static boolean algoDebug2 = false;
    static DebugPrintStream debugStream = new DebugPrintStream();
}
