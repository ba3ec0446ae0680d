package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLine;
import com.gardaria.jloox.layout.LxRoutingLayout;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.swing.JOptionPane;

public class LinkOptimizer {
	// Settings from outside
    private boolean _closeRangeHandling;
    /**
     * Copies of the Settings flags. resetStartConditions copies them again at each run and
     * resetForNextLink before each link, while routeLessStringent switches the ignore flags on one
     * at a time for the link it is retrying.
     */
    private boolean _ignoreAllObstacles;
    /**
     * When set, findCrossPoint skips link edges that share the tested edge's start node or its
     * target node.
     */
    private boolean _ignoreBundleHit;
    /**
     * When set, findCrossPoint skips a link edge that the tested edge crosses at a right angle
     * with neither of its own ends on that edge's line; touching it with an end still counts as a
     * crossing.
     */
    private boolean _ignoreOrthogonalCrossings;
    /**
     * When set, findCrossPoint skips link edges whose start node differs from the tested edge's
     * start node; edges leaving the same node still count.
     */
    private boolean _ignoreLinkObstacles;
    /**
     * When set, findCrossPoint skips the inflated node outlines, the edges typed 0 to 3.
     */
    private boolean _ignoreNodeObstacles;
    /**
     * When set, findCrossPoint skips edges carrying the same link ID, so the link may cross its
     * own path.
     */
    private boolean _ignoreSelfHit;

    /**
     * Node centres closer than this, measured with distanceP1P2, make findCrossPoint report no
     * crossings, and make routeFromStartToTarget lay the plain template unless close-range
     * handling is on.
     */
    private int _closeRange;
    /**
     * Largest number of links expected between two nodes; -1 in the settings makes routeLinks
     * compute it. siteReflection sizes its bundle offsets from it and optimizedOrthoPath bounds
     * its retries with it.
     */
    private int _maxBundleSize;
    /**
     * Gap added on every side of each node box when setNodeObstacles builds the outline obstacles.
     */
    private int _distanceToNode;

    /**
     * When set, routeLessStringent first runs directionJudgement over the sixteen combinations of
     * the judge flags below, once per link.
     */
    private boolean _testAllPossibleDirections;
    /**
     * When set, siteReflection takes the next direction from the reflected end point toward the
     * target instead of keeping the current travel direction.
     */
    private boolean _globalTargetDetection;
    /**
     * Judge flags read by siteReflection to pick the side of an obstacle to pass. They are checked
     * in the order target location, obstacle length, distance to target, so a later flag overrides
     * what an earlier one chose.
     */
    private boolean _judgeByDistanceToTarget;
    private boolean _judgeByObstacleLength;
    private boolean _judgeByTargetLocation;

    /**
     * When set, routeFromStartToTarget lays the template with the middle segment halfway and skips
     * the recentring done by optimizedOrthoPath.
     */
    private boolean _centeredOrthogonalOnly;
//-------------------------------------------------------
// Algo parms
    private boolean _leftRouting;
    /**
     * _leftRouting (above) is the current side choice, flipped by toggle and rewritten by
     * siteReflection; _rightRoutingOnly forces the right side there.
     */
    private boolean _rightRoutingOnly;
    /**
     * When off, thinkAboutIt only merges collinear edges with removePeaks and does not run
     * removeCorners.
     */
    private boolean _simplify;
    /**
     * Base distance unit: spacing between parallel links, the step back from obstacles and the
     * unit of every template offset.
     */
    private int _linkSpacing;
    /**
     * A link whose validated edge count reaches this is treated as failed by checkIfOutOfThePot
     * and retried less strictly by tickThroughSector.
     */
    private int _maxEdgeNumber;
    /**
     * Limit on the routed Manhattan length divided by the plain template's length; see
     * acceptRatioDPathToEPath.
     */
    private int _maxPathRatio;
    /**
     * Bound on the _recursion counter, checked by routeDecision and checkIfOutOfThePot.
     */
    private int _maxRoutingRecursion;

    /**
     * Returned by run. routeLessStringent replaces it with QUALITY_IGNORE_* constants as it
     * relaxes rules; resetStartConditions puts it back at the start of each run.
     */
    private int _routingQuality = LxRoutingLayout.QUALITY_ALL_CONSTRAINTS_RESPECTED;

	// State
//-------------------------------------------------------
// Data containers
    // one slot for each node
    Node[] _nodes = null;

	/**
	 * Hits found during routing.
	 */
    // contains the current Hits
    private ArrayList _hitList = new ArrayList();
    /**
     * the obstacle edges
     */
    private EdgeList _obstacles = new EdgeList(this, Color.red);
	/**
	 * List of edges that pass validation during the current iteration.
	 */
    private EdgeList _validatedEdges = new EdgeList(this, Color.green);

    /**
     * Maps each LxComponent to its Node; _nodeToComponent below maps back. Both are filled by
     * collectInfo and cleared by resetStartConditions.
     */
    private Hashtable _componentToNode = new Hashtable();
    /* This is the data structure that links that handles with the LxLink objects
    when available. It is used to assign labels to the links etc. */
    private Hashtable _handleIDToLxLink = new Hashtable();
    private Hashtable _nodeToComponent = new Hashtable();
    /**
     * Graph of the first node, set by setNodes; used for the debug lines of EdgeList and the trace
     * dialog.
     */
    private LxAbstractGraph _lxGraph = null;
	/*
	 * Certain algorithms need a reference to the originating
	 * layout in order to properly route the links. 
	 */
    private LxRoutingLayout _routingLayout = null;

	/*
		Direction: pending directions, popped in pairs by followObstacle
	*/
    // directions: 1 = up, 2 = right, 3 = down, 4 = left
    private Stack _direction = new Stack() {
        // Each pop and push writes the direction's name to debugStream, indenting on push and
        // dedenting on pop, so the printed trace shows how deep the obstacle following has gone;
        // any other value is printed as a warning.
        public Object pop() {
            Integer i = (Integer) super.pop();
            switch (i.intValue()) {
                case 1:
                    debugStream.pop("popUp");
                    break;
                case 2:
                    debugStream.pop("popRight");
                    break;
                case 3:
                    debugStream.pop("popDown");
                    break;
                case 4:
                    debugStream.pop("popLeft");
                    break;
                default:
                    debugStream.warnln("pop " + i);
            }
            return i;
        }

        public Object push(Object obj) {
            int i = ((Integer) obj).intValue();
            switch (i) {
                case 1:
                    debugStream.push("pushUp");
                    break;
                case 2:
                    debugStream.push("pushRight");
                    break;
                case 3:
                    debugStream.push("pushDown");
                    break;
                case 4:
                    debugStream.push("pushLeft");
                    break;
                default:
                    debugStream.warnln("push " + i);
            }
            return super.push(obj);
        }
    };

//-------------------------------------------------------
// Some status variables that we need to reset between link routings
    private double[] _currStart = null;
    /**
     * Start and target points of the segment being routed. tickThroughSector sets them from the
     * handles and trySectors from the sector border points; findCrossPoint,
     * acceptObstacleDistances, optimizedOrthoPath and removeCorners compare against them.
     */
    private double[] _currTarget = null;
    /**
     * the last obstacle edge that was set
     */
    private double[] _lastObstacleEdge = new double[4];
    private double[] _lastTargeting = new double[6];

    /**
     * Inputs from setLinks and setNodes; collectInfo nulls both when either is missing or empty.
     */
    private LxAbstractLink[] _linksToRoute = null;
    private LxComponent[] _nodesToRoute = null;
    /**
     * {minX, minY, maxX, maxY} over all raw node boxes, without the _distanceToNode margin; set by
     * setNodeObstacles.
     */
    private double[] _overallNodeBounds = null;

    /**
     * Failure flag. tryAgain(String) sets it when a routing step gives up; tickThroughSector,
     * routeLessStringent, directionJudgement and tryAllSectors read it to decide on another, less
     * strict attempt.
     */
    private boolean tryAgain = false;

	// Settings
    final Settings settings;

    /**
     * Result of getOffset: the SOUTH and WEST templates read its x and y right after the call.
     * Being static, it is shared by every LinkOptimizer instance.
     */
    private static final Point2D.Double offset = new Point2D.Double();

    public LinkOptimizer(LxRoutingLayout routingLayout, Settings param) {
        _routingLayout = routingLayout;
        this.settings = param;

        // Settings are copied here, and copied again by resetStartConditions on each run.
        // STRAIGHT_LINKS_CREATION_POLICY is read from settings where it is used.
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
        _leftRouting = !param.RIGHT_ROUTING_ONLY;
        _rightRoutingOnly = param.RIGHT_ROUTING_ONLY;
        _simplify = param.SIMPLIFY;
        _linkSpacing = param.LINK_SPACING;
        _maxEdgeNumber = param.MAX_EDGE_NUMBER;
        _maxPathRatio = param.MAX_PATH_RATIO;
        _maxRoutingRecursion = param.MAX_ROUTING_RECURSION;

        // _maxBundleSize is still 0 here, so this gives 1 for any non-negative distance to node;
        // resetStartConditions and routeLinks recompute it before it is used.
        _minRoutingDistance = Math.min(_maxBundleSize * _linkSpacing, _distanceToNode) + 1;
    }

    /**
     * Set by toggle when it cuts an edge through the obstacle; routeDecision then skips the
     * reflection and acceptRoute validates the cut edge directly.
     */
    private boolean _cut = false;
    /**
     * flag, indicating if the path is diagonally reflected
     */
    private boolean _diagonalReflected = false;
    /**
     * Guards routeLessStringent so directionJudgement runs at most once per link.
     */
    private boolean _directionJudgement = false;
    /**
     * Chooses which way followObstacle steps along the current obstacle; it flips between
     * proposals as described there.
     */
    private boolean _lastHit = true;
    /**
     * Set after toggle flipped _leftRouting for a hit. The next unresolved hit then goes to
     * routeOutOfThePot, and siteReflection keeps the side it had on entry.
     */
    private boolean _wasToggled = false;
    /**
     * Cap on thinkAboutIt's repeated passes per link; the counter is reset in resetForNextLink and
     * resetStartConditions.
     */
    private int MAX_SIMPLIFICATION_RECURSIONS = 100;

    /**
     * Ortho center ratio for origins and destinations.
     */
    /**
     * the relative position between the start and the end coordinate at which
     * the middle segment of a path is placed
     */
    private double _orthoCenter = .5d;

    /**
     * Offsets for links to nodes.
     */
    /**
     * offsets added to the segments of the several paths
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

    /**
     * Smallest clearance kept from obstacles and targets: min(_maxBundleSize × _linkSpacing,
     * _distanceToNode) + 1. Example: bundle 3, spacing 10, distance 20 give min(30, 20) + 1 = 21.
     */
    private double _minRoutingDistance;

    /**
     * Recursion depth
     */
    private int _recursion = 0;
    /**
     * The simplification recursion counter
     */
//-------------------------------------------------------
// recursion counters
    private int _simlificationRecursionCounter = 0;

    /**
     * the IDs of the start and target node of the link currently processed
     */
    private int _startNodeID = -1;
    /**
     * Indices into _nodes of the current link's two ends; every Edge built for the link carries
     * them, and findCrossPoint uses them to look up the nodes.
     */
    private int _targetNodeID = -1;

    /**
     * These scratch points are static, so every instance shares them.
     */
    // Shared scratch points used by getIntersection
    private static Point2D.Double getIntersectionRtn = new Point2D.Double();
    /**
     * getIntersection returns getIntersectionRtn itself, so a caller must read the point before
     * the next call; findCrossPoint does so at once.
     */
    private static Point2D.Double getIntersectionPu = new Point2D.Double();
    private static Point2D.Double getIntersectionPv = new Point2D.Double();
    private static Point2D.Double getIntersectionPw = new Point2D.Double();

    /**
     * Returns -1 when collectInfo finds no nodes or no links, otherwise the quality level left by
     * the routing. Handles must exist and be sorted before routeLinks reads their sectors, and
     * drawLinks reads the Link objects routeLinks stored on the nodes, hence this order.
     */
    public int run() {
        resetStartConditions();
        if (!collectInfo()) {
            return -1;
        }
        sortHandles();
        routeLinks();
        drawLinks();

        // Node outlines and every routed edge are dropped after drawing; straightenLinks works
        // only on the LxComponent geometry.
        _obstacles.clear();

        // Policy 1 tests against nodes only, 2 against links only, 3 against both; 0 skips
        // straightening.
        if (settings.STRAIGHT_LINKS_CREATION_POLICY != 0) {
            straightenLinks();
        }

        return _routingQuality;
    }

    /**
     * Removes the inner bends of links whose straight middle segment crosses no other component.
     */
    private void straightenLinks() {
        // Starts non-zero so the loop runs at least once; each pass counts the links it
        // straightened, and the loop ends after a pass that straightens none.
        int countOfStraighteningLoops = Integer.MAX_VALUE;

        Rectangle2D nodeBounds = new Rectangle2D.Double();
        Rectangle2D linkBounds = new Rectangle2D.Double();
        // Only links with more than four path points are touched, and straightening leaves exactly
        // four: both ends, point 1 and the former second-to-last point.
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
            // Aims at about eight nodes per cell and shapes the grid to the box. Example: 20 nodes
            // in a 400 by 200 box want ceil(20/8) = 3 cells; ratio 2 gives rows ceil(sqrt(1.5)) =
            // 2 and columns ceil(sqrt(6)) = 3, so cells are 133.3 by 100.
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
                                    // The link itself and the components at its two ends never
                                    // block it. Each match is stored as the component followed by
                                    // a copy of its bounds, so the list is read in pairs below.
                                    if (com != startC && com != endC && com != l) {
                                        com.getBounds2D(nodeBounds);
                                        if (linkBounds.intersects(nodeBounds)) {
                                            componentsInRectangle.add(com);
                                            componentsInRectangle.add((Rectangle2D) nodeBounds.clone());
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // --- 3.B: check whether a component crosses the straight line between the second and the last but one point:
                    if (hasComponentsInside) {
                        // The candidate straight segment runs from path point 1 to the
                        // second-to-last point; the end segments are kept as they are.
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
                                // A node blocks as soon as its bounding box touches the line.
                                if (componentBounds.intersectsLine(linkLine)) {
                                    hasComponentsInside = false;
                                }
                            }
                        }
                    }

                    // --- 3.C: Straighten or not depending on previous analysis:
                    if (hasComponentsInside) {
                        countOfStraighteningLoops++;
                        // Removing index 2 repeatedly deletes the inner points one by one.
                        // Example: seven points p0 to p6 lose p2, p3 and p4, leaving p0, p1, p5,
                        // p6.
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
     * Adds lxc to every grid cell its bounds overlap, creating cell lists on demand; rect is
     * scratch and is overwritten with lxc's bounds. Cells outside the grid are skipped, so a
     * component may land in none.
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
     * Probes beyond a hit: marks the crossed edge as cutting through, moves its start to
     * _minRoutingDistance past the hit along its direction, searches for the next crossing, then
     * restores the start. Returns that hit when it is a crossing (type 1), else null; an edge
     * neither horizontal nor vertical also gives null. Example: edge (0,10)-(100,10), hit x 40,
     * distance 21: the probe runs (61,10)-(100,10).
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
        // Needs at least one node, since the running min and max start from _nodes[0]. _nodeBounds
        // is read as four corner pairs clockwise from the top-left (0-1, 2-3, 4-5, 6-7), the
        // layout collectInfo passes to each Node.
        double minX = _nodes[0]._nodeBounds[0];
        double minY = _nodes[0]._nodeBounds[1];
        double maxX = _nodes[0]._nodeBounds[4];
        double maxY = _nodes[0]._nodeBounds[5];
        // The colour only matters for graphicDebug drawing; it is set back to red for the link
        // edges added later.
        _obstacles.setColor(Color.blue);
        // Each node gets four sides pushed out by _distanceToNode, typed 0 top, 1 right, 2 bottom,
        // 3 left, with the node's ID as start and target node and link ID -1. Example: box
        // (10,10)-(50,30) with distance 5 gives the top side (5,5)-(55,5).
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
        _overallNodeBounds = new double[]{minX, minY, maxX, maxY};
        _obstacles.setColor(Color.red);
    }

    // edge types 0 to 3 are the four sides of a node
    private boolean isNodeEdge(int a) {
        return a == 0 || a == 1 || a == 2 || a == 3;
    }

    /**
     * Decides whether a crossing needs rerouting. Returns null for a null startEdge and h
     * unchanged for link obstacles or node sides hit at least _minRoutingDistance from the target.
     * For a node side hit closer, it probes past the hit with setCuttingEdge: null tells callers
     * the edge may be kept; otherwise the next crossing is returned.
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
            // Example: target (200,100), hit (190,100), _minRoutingDistance 21: distance 10 is
            // below 21, so the edge is probed instead of rerouted.
            double distance = distanceP1P2(h._x, h._y, _currTarget[0], _currTarget[1]);
            if (distance < _minRoutingDistance) { // go out a little bit
                Hit fake = setCuttingEdge(h);
                if (fake == null) {
                    return null;
                }
                // The hit returned by setCuttingEdge names the same crossed edge, so when it lies
                // on the same node's outline a second probe looks further along that edge.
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
     * Compares the Manhattan length of the validated edges with that of the unobstructed template
     * from _currStart to _currTarget for the absolute sectors, returning false when the ratio
     * exceeds _maxPathRatio. Example: template 200, validated 700, limit 3: 3.5 > 3, so false. The
     * template reads the current _orthoCenter and _offsets; if both lengths are 0 the ratio is NaN
     * and the result is true.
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
    /** An Exception for links that have no Node. */
    private static class LinkWithoutNodeException extends Exception {
        public LinkWithoutNodeException() {
        }
    }

    /**
     * Accepts the links only if both handle components are among the nodes given to setNodes, so
     * setNodes must come first. Returns 1 when either array is empty and 0 on success; a link with
     * an end outside the nodes throws. _linksToRoute is nulled first, so any failure leaves no
     * links set and run returns -1.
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
     * Returns 1 and leaves no nodes set when the array is empty or holds a link; otherwise stores
     * it, takes the graph from its first element and returns 0.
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
     * Euclidean distance as the larger axis difference times sqrt(1 + r²), r being the smaller
     * over the larger, so the squared term never exceeds 1. Example: differences 3 and 4 give 4 ×
     * sqrt(1.5625) = 5. Equal differences use sqrt(2), and identical points give 0.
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
        // Directions follow the numbering of _direction: 1 up, 2 right, 3 down, 4 left. Example:
        // origin (0,0), target (10,-30) lies steeply up and right, sector 6, so direction 1.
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

        // With ty negated, diry equals sy minus the original ty, positive when the target is
        // higher on screen. Each quadrant splits on the diagonal. Example: source (0,0), target
        // (10,-20): dirx 10, diry 20, so 6; target (20,-10) gives 7. A point on an axis falls in
        // the quadrant whose test includes it, so straight right gives 7 and straight up gives 5.
        double dirx = tx - sx;
        double diry = ty + sy;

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

    /**
     * Console printer indented by one space per open push: pushln adds a space before printing and
     * pop removes one.
     */
    static class DebugPrintStream {
        String tabs = "";

        void println(String coms) {
            System.out.println(tabs + coms);
        }

        void pushln(String coms) {
            tabs = tabs + " ";
            println(coms);
        }


        void pop() {
            tabs = tabs.substring(1);
        }

        // push(String) and pop(String) pair like pushln and pop; the line is printed at the
        // outer indent.
        void push(String coms) {
            pushln(coms);
        }

        void pop(String coms) {
            pop();
            println(coms);
        }

        void warnln(String coms) {
            println("WARNING: " + coms);
        }
    }

    /**
     * Marks the attempt as failed; the caller then returns and the flag is read by
     * tickThroughSector, routeLessStringent, directionJudgement and tryAllSectors. With
     * graphicDebug and the detailed trace on, trace shows the reason in a blocking dialog.
     */
    private void tryAgain(String s) {
        if (algoDebug)
            debugStream.println("Try again,reason=" + s
            );
        if (graphicDebug)
            trace("Try again,reason=" + s
            );
        tryAgain = true;
    }

    /**
     * _recursion counts reflection retries, toggles and following steps of the current attempt.
     * The resets set it to 0, and directionJudgement and tryAllSectors restore the value they saw
     * on entry before each try.
     */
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

    // Whether to draw the edges on the graph
    public static boolean graphicDebug = false;
    // enables debug output
    // Whether to print debug output
    public static boolean algoDebug = false;
    // Which link to watch closely for lots of debug
    public static int fullDebug = -1;
    /**
     * A static switch that enables the detailed trace for every instance at once.
     */
    // enables debug display of some
    // Set per link (inside tickThroughSector) for debug
    static boolean algoDebug2 = false;
										// parameters
    static DebugPrintStream debugStream = new DebugPrintStream();

	/**
	 * Decides whether a merged edge from removeCorners may stay. No crossing (type 2) passes. A
	 * crossing of the link's own last three edges (types 3 to 5) passes only if setCuttingEdge
	 * finds nothing further along the edge and the edge is horizontal or vertical; any other
	 * crossing fails. setCuttingEdge also marks the edge as cutting through.
	 */
	private boolean removeCornersHitTest(Hit hit, Edge edge) {
		if (hit._hitType != 2) {
			if (hit._hitType == 3
					|| hit._hitType == 4
					|| hit._hitType == 5) {
				Hit splitHit = setCuttingEdge(hit);
				if (splitHit != null) {
					return false;
				}
			} else {
				return false;
			}
			if (!testCreatedOrthogonalEdge(edge)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Merges consecutive collinear edges of the path, working on copies. The originals leave
	 * _obstacles first and each kept copy is put back, so _obstacles and _validatedEdges keep
	 * naming the same Edge objects. Needs at least one validated edge; returns true when anything
	 * merged, which makes thinkAboutIt run again.
	 */
	private boolean removePeaks() {
		boolean modifiedEdges = false;
		double ax, ay, bx, by, ax2, ay2, bx2, by2;
		// Temporary edge list collecting the merged edges
		EdgeList removedEdges = new EdgeList(this, null);
		for (int i = 0; i < _validatedEdges.size(); i++) {
			_obstacles.remove(_validatedEdges.get(i));
		}

		// Handle first entry
		Edge ae = new Edge(_validatedEdges.get(0));
		removedEdges.add(ae);
		_obstacles.add(ae);

		for (int i = 1; i < _validatedEdges.size(); i++) {
			Edge be = new Edge(_validatedEdges.get(i));
			// new entry check
			ax = be._startAndEnd[0];
			ay = be._startAndEnd[1];
			ax2 = be._startAndEnd[2];
			ay2 = be._startAndEnd[3];
			// edge to check against
			Edge ce = removedEdges.get(removedEdges.size() - 1);
			bx = ce._startAndEnd[0];
			by = ce._startAndEnd[1];
			bx2 = ce._startAndEnd[2];
			by2 = ce._startAndEnd[3];
			// horiz. alignment without common edge
			if (ay == ay2 && by == by2) {
				if ((ax <= ax2 && ax <= bx && bx <= ax2)
						|| (ax2 <= ax && ax >= bx && bx >= ax2)) {
					// Replace start point
					be._startAndEnd[0] = bx;
					removedEdges.remove(ce);
					_obstacles.remove(ce);
					removedEdges.add(be);
					_obstacles.add(be);
					modifiedEdges = true;
					continue;
				} else if ((ax <= ax2 && ax <= bx && bx >= ax2)
						|| (ax2 <= ax && ax >= bx && bx <= ax2)) {
					// Replace end point of the previous edge
					_obstacles.remove(ce);
					ce._startAndEnd[2] = be._startAndEnd[0];
					_obstacles.add(ce);
					modifiedEdges = true;
					continue;
				}
			}
			// vert alignment identical edges
			else if (ax == ax2 && bx == bx2) {
				if ((ay <= ay2 && ay <= by && by <= ay2)
						|| (ay2 <= ay && ay >= by && by >= ay2)) {
					// Replace start point
					be._startAndEnd[1] = by;
					removedEdges.remove(ce);
					_obstacles.remove(ce);
					removedEdges.add(be);
					_obstacles.add(be);
					modifiedEdges = true;
					continue;
				} else if ((ay <= ay2 && ay <= by && by >= ay2)
						|| (ay2 <= ay && ay >= by && by <= ay2)) {
					// Replace end point of the previous edge
					_obstacles.remove(ce);
					ce._startAndEnd[3] = be._startAndEnd[1];
					_obstacles.add(ce);
					modifiedEdges = true;
					continue;
				}
			}
			// horiz. alignment with common edge
			if (ay == ay2 && by == by2) {
				// one outer edge
				if ((ax <= ax2 && bx <= bx2) || (ax2 <= ax && bx2 <= bx)) {
					// Replace start point
					be._startAndEnd[0] = bx;
					removedEdges.remove(ce);
					_obstacles.remove(ce);
					removedEdges.add(be);
					_obstacles.add(be);
					modifiedEdges = true;
					continue;
				}
			}
			// vert alignment with common edge
			else if (ax == ax2 && bx == bx2) {
				if ((ay <= ay2 && by <= by2) || (ay2 <= ay && by2 <= by)) {
					// Replace start point
					be._startAndEnd[1] = by;
					removedEdges.remove(ce);
					_obstacles.remove(ce);
					removedEdges.add(be);
					_obstacles.add(be);
					modifiedEdges = true;
					continue;
				}
			}
			// Now add new edge without replacing previous
			removedEdges.add(be);
			_obstacles.add(be);
		}
		// Now copy back the modified edges
		_validatedEdges.clear();
		for (int i = 0; i < removedEdges.size(); i++) {
			_validatedEdges.add(removedEdges.get(i));
		}
		removedEdges.clear();
		return modifiedEdges;
	}

	/**
	 * Per-link reset: restores the side and ignore flags from settings, undoing any relaxation
	 * made for the previous link, and clears hits, toggles and counters. _validatedEdges is
	 * emptied without taking its edges out of _obstacles, so the previous link's path stays an
	 * obstacle for this one.
	 */
	private void resetForNextLink() {
		_leftRouting = !settings.RIGHT_ROUTING_ONLY;
		_centeredOrthogonalOnly = settings.CENTERED_ORTHOGONAL_ONLY;
		_rightRoutingOnly = settings.RIGHT_ROUTING_ONLY;
		_ignoreAllObstacles = settings.IGNORE_ALL_OBSTACLES;
		_ignoreLinkObstacles = settings.IGNORE_LINK_OBSTACLES;
		_ignoreNodeObstacles = settings.IGNORE_NODE_OBSTACLES;
		_ignoreBundleHit = settings.IGNORE_BUNDLE_HIT;
		_ignoreSelfHit = settings.IGNORE_SELF_HIT;
		_ignoreOrthogonalCrossings = settings.IGNORE_ORTHOGONAL_LINK;
		_cut = false;
		_hitList.clear();
		_wasToggled = false;
		_diagonalReflected = false;
		recursionSet(0);
		_validatedEdges.clear();
		_lastTargeting = new double[6];
		_lastHit = true;
		_simlificationRecursionCounter = 0;
		_directionJudgement = false;
	}

	/**
	 * Reset between attempts on one link: takes this attempt's edges out of _obstacles, empties
	 * the path, zeroes every obstacle's hit count so siteReflection's bundle offsets start afresh,
	 * and restores the side flags. The ignore flags are left alone, so relaxations made by
	 * routeLessStringent carry into the next attempt.
	 */
	private void resetForSettingsTwiddling() {
		for (int i = 0; i < _validatedEdges.size(); i++) {
			_obstacles.remove(_validatedEdges.get(i));
		}

		int sz = _obstacles.size();
		for (int i = 0; i < sz; i++) {
			_obstacles.get(i)._hitCount = 0;
		}

		_validatedEdges.clear();

		_leftRouting = !settings.RIGHT_ROUTING_ONLY;
		_centeredOrthogonalOnly = settings.CENTERED_ORTHOGONAL_ONLY;
		_rightRoutingOnly = settings.RIGHT_ROUTING_ONLY;
		_cut = false;
		_hitList.clear();
		_wasToggled = false;
		_diagonalReflected = false;
		recursionSet(0);
		_lastTargeting = new double[6];
		_lastHit = true;
	}

	/**
	 * Full reset at the start of run. Node._instanceCounter is reset before collectInfo creates
	 * the nodes, whose IDs are then used as indices into _nodes by findCrossPoint,
	 * routeFromStartToTarget and tickThroughSector.
	 */
	private void resetStartConditions() {
		Node._instanceCounter = -1;
		_nodes = null;
		_componentToNode.clear();
		_nodeToComponent.clear();
		_handleIDToLxLink.clear();
		_overallNodeBounds = null;
		_linkSpacing = settings.LINK_SPACING;
		_distanceToNode = settings.DISTANCE_TO_NODE;
		_closeRange = settings.CLOSE_RANGE;
		_closeRangeHandling = settings.CLOSE_RANGE_HANDLING;
		_routingQuality = LxRoutingLayout.QUALITY_ALL_CONSTRAINTS_RESPECTED;

		_leftRouting = !settings.RIGHT_ROUTING_ONLY;
		_centeredOrthogonalOnly = settings.CENTERED_ORTHOGONAL_ONLY;
		_rightRoutingOnly = settings.RIGHT_ROUTING_ONLY;
		_maxBundleSize = settings.MAX_BUNDLE_SIZE;
		// With MAX_BUNDLE_SIZE at -1 this yields a negative value, e.g. spacing 10 and distance 20
		// give min(-10, 20) + 1 = -9; routeLinks replaces it once the real bundle size is known.
		_minRoutingDistance = Math.min(_maxBundleSize * _linkSpacing, _distanceToNode) + 1;
		_maxRoutingRecursion = settings.MAX_ROUTING_RECURSION;
		_judgeByTargetLocation = settings.JUDGE_BY_TARGET_LOCATION;
		_judgeByObstacleLength = settings.JUDGE_BY_OBSTACLE_LENGTH;
		_judgeByDistanceToTarget = settings.JUDGE_BY_DISTANCE_TO_TARGET;
		_globalTargetDetection = settings.GLOBAL_TARGET_DETECTION;
		_ignoreAllObstacles = settings.IGNORE_ALL_OBSTACLES;
		_ignoreLinkObstacles = settings.IGNORE_LINK_OBSTACLES;
		_ignoreNodeObstacles = settings.IGNORE_NODE_OBSTACLES;
		_ignoreBundleHit = settings.IGNORE_BUNDLE_HIT;
		_ignoreSelfHit = settings.IGNORE_SELF_HIT;
		_ignoreOrthogonalCrossings = settings.IGNORE_ORTHOGONAL_LINK;
		_simplify = settings.SIMPLIFY;
		_maxPathRatio = settings.MAX_PATH_RATIO;
		_maxEdgeNumber = settings.MAX_EDGE_NUMBER;

		_cut = false;
		_hitList.clear();
		_wasToggled = false;
		_diagonalReflected = false;
		recursionSet(0);
		_obstacles.clear();
		_validatedEdges.clear();
		_toNodeOffset = 0.0;
		_offsets[2] = 0.0;
		_offsets[3] = 0.0;
		_offsets[4] = 0.0;
		_offsets[1] = 0.0;
		_lastTargeting = new double[6];
		_lastHit = true;
		_simlificationRecursionCounter = 0;
		_directionJudgement = false;
	}

	/**
	 * Handles a crossing on edge hE. Outside cut mode it reflects around the hit obstacle: rE
	 * (type 17) runs from hE's start to the reflection point, fE (type 18) continues past the
	 * obstacle's end. Each siteReflection calls addHit on the obstacle, whose _hitCount sets the
	 * offset, so every retry lands at a new spacing until rE is clear or the recursion limit sets
	 * tryAgain.
	 */
	private void routeDecision(Edge hE, Hit hit) {
		double tg0 = _currTarget[0];
		double tg1 = _currTarget[1];
		double hE0 = hE._startAndEnd[0];
		double hE1 = hE._startAndEnd[1];

		Edge rE = null;
		Edge fE = null;

		if (!_cut) {
			double[] refVal = null;

			// Get reflected routing
			while (getRecursionControl() < _maxRoutingRecursion) {
				refVal = siteReflection(hE, hit, new double[] { tg0, tg1 });
				// acceptRoute later replaces this with the direction of the newest validated edge
				// when one exists.
				_currStartSector = (int) refVal[4];
				rE = new Edge(hE0, hE1, refVal[0], refVal[1],
						17, _startNodeID, _targetNodeID,
						_currLinkID, true);

				if (algoDebug2) {
					debugStream
							.println(new StringBuffer().append("checking ").append(
									rE).toString());
				}

				hit = findCrossPoint(rE, _validatedEdges);
				// Loop until a valid path has been found, then get a forward
				// declaration for a target approach
				if (hit._hitType == 2) {
					break;
				}

				recursionIncrease("routeDecision");
			}
			if (getRecursionControl() >= _maxRoutingRecursion) {
				tryAgain("Recursion too big ");
				return;
			}
			// Get forward declaration
			fE = new Edge(refVal[0], refVal[1], refVal[2], refVal[3],
					18, _startNodeID, _targetNodeID,
					_currLinkID, true);

			if (algoDebug2) {
				debugStream.println(new StringBuffer().append("checking2 ")
						.append(fE).toString());
			}
			// fE is tested last; its result decides below between accepting, toggling and routing
			// out of the pot.
			hit = findCrossPoint(fE, _validatedEdges);
		}
		//
		// In the cut case rE and fE are just set to null pointers
		//
		if (hit._hitType == 2) {
			// Accept the route
			if (algoDebug2) {
				debugStream.println(new StringBuffer().append("accept ")
						.append(hE).toString());
			}
			acceptRoute(hE, rE, fE);
		} else {
			// First failure for this edge: the hit is stored and toggle tries the other side. A
			// failure after toggling goes to routeOutOfThePot, which reads the three stored hits.
			if (!_wasToggled) {
				// Not toggled yet: store the hit and toggle
				_hitList.add(hit);
				if (algoDebug2) {
					debugStream.println(new StringBuffer().append("+hit(not toggled) ")
							.append(hit).toString());
				}
				if (algoDebug2) {
					debugStream.println(new StringBuffer().append("toggle ")
							.append(hE).toString());
				}
				toggle(hE);
			} else {
				// Toggled once, get pot
				if (_wasToggled) {
					_hitList.add(hit);
					if (algoDebug2) {
						debugStream.println(new StringBuffer().append("+hit(toggled) ")
								.append(hit).toString());
					}
					if (algoDebug2) {
						debugStream.println(new StringBuffer().append("this is pot ")
								.append(hE).toString());
					}
					routeOutOfThePot(hE);
				}
			}
		}
	}

	/**
	 * Routes from a start point toward _currTarget, appending to _validatedEdges and recursing
	 * through routeDecision and acceptRoute when a segment is blocked. numEdge is passed on as the
	 * template level. The second point pair is not a destination: it is the bound the templates
	 * use to place their middle segment.
	 */
	private void routeFromStartToTarget(double startPointX, double startPointY,
			double endPointX, double endPointY, int numEdge) {
		double[] borderPoint = null;
		double distP1P2;
		Hit refHit = null;
		Edge[] edgeToTest = null;
		int currSegment = 0;

		// LINEAR mode adds one straight, possibly diagonal, edge from start to target and does
		// nothing else.
		if (settings.LINEAR) {
			addValidatedEdge(new Edge(_currStart[0], _currStart[1], _currTarget[0],
					_currTarget[1], 4, _startNodeID,
					_targetNodeID, _currLinkID, false));
			return;
		}
		Node n1 = (Node) _nodes[_startNodeID];
		Node n2 = (Node) _nodes[_targetNodeID];
		distP1P2 = distanceP1P2(n1.getCenterX(), n1.getCenterY(),
				n2.getCenterX(), n2.getCenterY());
		// Obstacle-aware routing runs only when ORTHOGONAL is off, obstacles are not all ignored,
		// and the node centres are farther apart than _closeRange or close-range handling is on;
		// otherwise the else branch lays the plain template.
		if (!settings.ORTHOGONAL
				&& !_ignoreAllObstacles
				&& (!(distP1P2 <= _closeRange) || settings.CLOSE_RANGE_HANDLING)) {
			recursionIncrease("routeFromStartToTarget " + _currStartSector
					+ "->" + _currTargetSector);

			if (_centeredOrthogonalOnly) {
				_orthoCenter = 0.5;
				edgeToTest = findOrthogonalPathToTarget(startPointX, startPointY,
						endPointX, endPointY, _currTarget[0], _currTarget[1],
						_currStartSector, _currTargetSector, numEdge);
			} else {
				// Compute best orthogonal edge for settings provided
				edgeToTest = optimizedOrthoPath(startPointX, startPointY,
						endPointX, endPointY, _currTarget[0], _currTarget[1],
						_currStartSector, _currTargetSector, numEdge);
			}
			// Test each orthogonal segment of the path
			for (currSegment = 0; currSegment < edgeToTest.length; currSegment++) {
				// Check if the edge is really orthogonal.
				if (!testCreatedOrthogonalEdge(edgeToTest[currSegment])) {
					tryAgain("Edge is not orthogonal");
					return;
				}
				// Check if the edge to test has hits
				refHit = findCrossPoint(edgeToTest[currSegment],
						_validatedEdges);
				// A segment that crosses nothing is validated and the next one tested. At the
				// first blocked segment that needs rerouting, routeDecision takes over and the
				// rest of the template is dropped, since the rerouting lays its own way to the
				// target.
				if (refHit._hitType == 2) {
					if (algoDebug2) {
						debugStream.println(new StringBuffer().append("edge ")
								.append(currSegment).append(" has no hits ")
								.append(edgeToTest[currSegment]).toString());
					}
					addValidatedEdge(edgeToTest[currSegment]);
					continue;
				}
				if (algoDebug2) {
					debugStream.println(new StringBuffer().append("edge ")
							.append(currSegment).append(" has hits ")
							.append(refHit).toString());
				}
				// Check if the obstacle distances are ok
				refHit = acceptObstacleDistances(edgeToTest[currSegment], refHit);
				if (refHit != null) {
					// Decide on routing
					_diagonalReflected = true;
					if (algoDebug2) {
						debugStream.println(new StringBuffer().append("+hit(route) ")
								.append(refHit).toString());
					}
					_hitList.add(refHit);
					if (algoDebug2) {
						debugStream.println(new StringBuffer().append("edge ")
								.append(currSegment).append(" is routed ")
								.append(edgeToTest[currSegment]).toString());
					}
					routeDecision(edgeToTest[currSegment], refHit);
					return;
				}
				if (algoDebug2) {
					debugStream.println(new StringBuffer().append("edge ")
							.append(currSegment)
							.append(" has ok distances ")
							.append(edgeToTest[currSegment]).toString());
				}

				// acceptObstacleDistances returned null: the crossing is near the target with
				// nothing beyond it, so the segment is kept as laid.
				addValidatedEdge(edgeToTest[currSegment]);

			}
		} else {
			// Plain template from _currStart, not from the passed start point. _simplify is off
			// while adding so thinkAboutIt only merges collinear edges and the template's corners
			// survive; it is restored afterwards.
			_orthoCenter = 0.5;
			edgeToTest = findOrthogonalPathToTarget(_currStart[0], _currStart[1],
					_currStart[0], _currStart[1], _currTarget[0], _currTarget[1],
					_currStartSector, _currTargetSector, numEdge);
			_simplify = false;
			for (int i = 0; i < edgeToTest.length; i++) {
				addValidatedEdge(edgeToTest[i]);
			}
			_simplify = settings.SIMPLIFY;
		}
	}

	/**
	 * Retry chain for a failed link: once per link directionJudgement over the judge flags, then
	 * tryAllSectors over other sector pairs, then one rule relaxed per call in the order
	 * orthogonal crossings, bundle hits, link obstacles, self hits, all obstacles. The else-if
	 * chain reads in reverse because each branch needs the earlier relaxations already on. Each
	 * relaxation reroutes from the absolute sectors and recurses while tryAgain is set; ignoring
	 * everything does not recurse.
	 */
	private void routeLessStringent(Handle start, Handle target) {
		// directionJudgement loops only while tryAgain is set; when it ends with tryAgain clear
		// the link is done.
		if (_testAllPossibleDirections && !_directionJudgement) {
			_directionJudgement = true;
			directionJudgement(start);
			if (!tryAgain) {
				return;
			}
		}
		// The relaxed ignore flags survive this reset; only the path, toggles and hit counts are
		// cleared.
		resetForSettingsTwiddling();
		tryAgain = false;

		// Try all sector combinations first
		if (tryAllSectors(start, target)) {
			return;
		}
		// Relax the constraints step by step
		if (_ignoreOrthogonalCrossings && _ignoreBundleHit
				&& _ignoreLinkObstacles && _ignoreSelfHit
				&& !_ignoreAllObstacles) {
			if (algoDebug) {
				debugStream.println(new StringBuffer().append(
						"------Ignore all for ").append(_currLinkID).toString());
			}
			// With all obstacles ignored, findCrossPoint reports no crossings and
			// routeFromStartToTarget lays the template directly.
			_routingQuality = LxRoutingLayout.QUALITY_IGNORE_ALL;
			_ignoreAllObstacles = true;
			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
					_currStart[1], 1);
		} else if (_ignoreOrthogonalCrossings && _ignoreBundleHit
				&& _ignoreLinkObstacles && !_ignoreSelfHit) {
			if (algoDebug) {
				debugStream.println(new StringBuffer().append(
						"------Ignore self for ").append(_currLinkID)
						.toString());
			}
			if (_routingQuality < LxRoutingLayout.QUALITY_IGNORE_SELF) {
				_routingQuality = LxRoutingLayout.QUALITY_IGNORE_SELF;
			}
			_ignoreSelfHit = true;
			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
					_currStart[1], 1);
			if (tryAgain || countHits() != 0) {
				routeLessStringent(start, target);
			}
		} else if (_ignoreOrthogonalCrossings && _ignoreBundleHit
				&& !_ignoreLinkObstacles) {
			if (_routingQuality < LxRoutingLayout.QUALITY_IGNORE_LINKS) {
				_routingQuality = LxRoutingLayout.QUALITY_IGNORE_LINKS;
			}
			_ignoreLinkObstacles = true;
			if (algoDebug) {
				debugStream.println(new StringBuffer().append(
						"------Ignore links for ").append(_currLinkID)
						.toString());
			}
			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
					_currStart[1], 1);
			if (tryAgain || countHits() != 0) {
				routeLessStringent(start, target);
			}
		} else if (_ignoreOrthogonalCrossings && !_ignoreBundleHit) {
			if (_routingQuality < LxRoutingLayout.QUALITY_IGNORE_BUNDLES) {
				_routingQuality = LxRoutingLayout.QUALITY_IGNORE_BUNDLES;
			}
			if (algoDebug) {
				debugStream.println(new StringBuffer().append(
						"------Ignore bundles for ").append(_currLinkID)
						.toString());
			}
			_ignoreBundleHit = true;
			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
					_currStart[1], 1);
			if (tryAgain || countHits() != 0) {
				routeLessStringent(start, target);
			}
		} else if (!_ignoreOrthogonalCrossings) {
			if (_routingQuality < LxRoutingLayout.QUALITY_IGNORE_ORTHOGONAL_CROSSINGS) {
				_routingQuality = LxRoutingLayout.QUALITY_IGNORE_ORTHOGONAL_CROSSINGS;
			}
			if (algoDebug) {
				debugStream.println(new StringBuffer().append(
						"------Ignore crossings for ").append(_currLinkID)
						.toString());
			}
			_ignoreOrthogonalCrossings = true;
			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
					_currStart[1], 1);
			if (tryAgain || countHits() != 0) {
				routeLessStringent(start, target);
			}
		}
	}

	/**
	 * Routes once with the given start and target sectors. Unless isSectorFixed, the target and
	 * start points move to getBorderLocation for the new sector and the start handle takes that
	 * sector. While routing, all four offsets are raised by _linkSpacing × (sites on that side +
	 * 1) and lowered again afterwards. Example: spacing 10 with two sites adds 30.
	 */
	private void trySectors(Handle start, Handle target, int startSec,
			int targetSec) {
		int startSiteMultiple = 0;
		_absoluteStartSector = startSec;
		_currStartSector = startSec;
		_absoluteTargetSector = targetSec;
		_currTargetSector = targetSec;

		// Set or reset target site
		if (!target.isSectorFixed()) {
			_currTarget = target.getBorderLocation(targetSec, _linkSpacing);
		}
		if (!start.isSectorFixed()) {

			// Set start site
			_currStart = start.getBorderLocation(startSec, _linkSpacing);
			start.setHandleSector(startSec, false);
			startSiteMultiple = start.getParent().getSiteCount(startSec);
			for (int sec = 1; sec <= 4; sec++) {
				_offsets[sec] += _linkSpacing * (startSiteMultiple + 1);
			}
		}
		// START routing
		routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
				_currStart[1], 1);
		if (!start.isSectorFixed()) {

			// Reset start site for later testing
			for (int i = 1; i <= 4; i++) {
				_offsets[i] -= _linkSpacing * (startSiteMultiple + 1);
			}
		}

	}

    /**
     * Commits a reflection and continues. In cut mode only the cut edge is added and routing goes
     * on from its end. Otherwise rE (finished) and fE (nochmal) are added, routing goes on from
     * fE's end after any simplification, and the first stored hit's point is passed as the bound.
     * Hits and toggle state are cleared first.
     */
    private void acceptRoute(Edge start, Edge finished, Edge nochmal) {
        double[] currTarget = null;
        double[] currStart = null;
        if(_cut){
            currTarget = addValidatedEdge(start);
            currStart = currTarget;
        }
        else{
            addValidatedEdge(finished);
            currStart = addValidatedEdge(nochmal);
            Hit lastHit = (Hit) _hitList.get(0);
            currTarget = new double[]{ lastHit._x, lastHit._y };
        }
        _hitList.clear();
        _cut = false;
        _wasToggled = false;
        _currStartSector = this.findLastValidatedDirection(_currStartSector);
        this.routeFromStartToTarget(currStart[0], currStart[1], currTarget[0], currTarget[1], 1);
    }

    /**
     * Direction of the newest validated edge with non-zero length, or def when there is none; the
     * value is used as a side number and pushed on _direction.
     */
    private int findLastValidatedDirection(int def) {
        for (int i = _validatedEdges.size() - 1; i >= 0; i--) {
            Edge edge = (Edge) _validatedEdges.get(i);
            if (edge.getLength() != 0D) {
                return edge.getDirection();
            }
        }
        return def;
    }

    /**
     * Appends an edge to the path and to _obstacles, so later edges of the same link see it as a
     * self hit. Zero-length edges are not stored. Returns the point routing continues from: the
     * edge's end for the first two edges, and from the third on the end of the last edge after
     * thinkAboutIt merged edges.
     */
    private double[] addValidatedEdge(Edge next) {
        double[] currStart = null;
        if (next._startAndEnd[0] == next._startAndEnd[2]
            && next._startAndEnd[1] == next._startAndEnd[3]) {
            if (algoDebug2) {
                debugStream.println("Did not add " + next);
            }
            currStart = new double[]{ next._startAndEnd[2], next._startAndEnd[3] };
            return currStart;
        }
        if (algoDebug2) {
            debugStream.println("Added " + next);
        }
        if (_validatedEdges.size() < 2) {
            _validatedEdges.add(next);
            _obstacles.add(next);
            currStart = new double[]{ next._startAndEnd[2], next._startAndEnd[3] };
            this.trace(null);
        }
        else {
            _validatedEdges.add(next);
            _obstacles.add(next);
            currStart = this.thinkAboutIt();
        }
        return currStart;
    }

    /**
     * Removes the edge only from the path; callers take it out of _obstacles themselves.
     */
    private void removeValidatedEdge(Edge obsolete) {
        _validatedEdges.remove(obsolete);
        if (algoDebug2) {
            debugStream.println("Removed " + obsolete);
        }
    }
    

    /**
     * Largest number of links between one node and one other node. For each handle, the partner
     * stored in _handles names the other node, and every handle on the node whose partner lies on
     * that node is counted. Example: node A with three links to B and one to C gives 3. At least
     * 1; quadratic in the handles per node.
     */
    private int calculateMaxBundleSize() {
        int maxSize = 1;
        for (int i = 0; i < _nodes.length; i++) {
            Enumeration handles1 = _nodes[i]._handles.keys();
            while (handles1.hasMoreElements()) {
                Handle handle1 = (Handle) handles1.nextElement();
                handle1 = (Handle) _nodes[i]._handles.get(handle1);
                int id = handle1.getParentNodeID();
                Enumeration handles2 = _nodes[i]._handles.keys();
                int size = 0;
                while (handles2.hasMoreElements()) {
                    Handle handle2 = (Handle) handles2.nextElement();
                    handle2 = (Handle) _nodes[i]._handles.get(handle2);
                    int id2 = handle2.getParentNodeID();
                    if (id == id2) {
                        size++;
                    }
                }
                maxSize = (maxSize < size) ? size : maxSize;
            }
        }
        return maxSize;
    }

    /**
     * Stop test for followObstacle. Returns true to stop: either the attempt failed on path ratio,
     * edge count or recursion limit (each setting tryAgain), or the template from this point
     * crosses nothing, in which case follow state is cleared and routing restarts here. Returns
     * false while the template is still blocked. Each call counts one recursion step, which bounds
     * the following.
     */
    private boolean checkIfOutOfThePot(double startX, double startY) {
        if (this.acceptRatioDPathToEPath() == false) {
            this.tryAgain("Edges too long");
            _simplify = settings.SIMPLIFY;
            return true;
        }
        if (_validatedEdges.size() >= this._maxEdgeNumber) {
            this.tryAgain("Too many edges " + _validatedEdges.size());
            _simplify = settings.SIMPLIFY;
            return true;
        }
        this.recursionIncrease("checkIfOutOfThePot");
        if (this.getRecursionControl() > _maxRoutingRecursion) {
            this.tryAgain("Too many recursion levels");
            _simplify = settings.SIMPLIFY;
            return true;
        }
        // The start side comes from where the target lies as seen from the current point, not from
        // the handle.
        _currStartSector = findTargetDirection(startX, startY, _currTarget[0], _currTarget[1]);

        Edge[] edges = null;
        edges =
            optimizedOrthoPath(
                startX,
                startY,
                startX,
                startY,
                this._currTarget[0],
                this._currTarget[1],
                _currStartSector,
                this._currTargetSector,
                1);
        Hit cp = null;
        for (int i = 0; i < edges.length; i++) {
            cp = this.findCrossPoint(edges[i], _validatedEdges);
            if (cp._hitType != 2.0) {
                return false;
            }
        }
        _hitList.clear();
        _cut = false;
        _wasToggled = false;
        _simplify = settings.SIMPLIFY;
        this.routeFromStartToTarget(startX, startY, startX, startY, 1);
        return true;
    }

    /**
     * Builds the model: one Node per component and two Handles per link. Returns false, clearing
     * both input arrays, when either is missing or empty; otherwise true.
     */
    private boolean collectInfo() {
        if (_nodesToRoute == null
            || _linksToRoute == null
            || _nodesToRoute.length < 1
            || _linksToRoute.length < 1) {
            _nodesToRoute = null;
            _linksToRoute = null;
            return false;
        }

        _nodes = new Node[_nodesToRoute.length];
        Node node = null;
        double x = 0, y = 0, w = 0, h = 0, scale = 1;
        for (int i = 0; i < _nodesToRoute.length; i++) {
            scale = 1;
            // Components that do not zoom keep their screen size, so their box is their size
            // divided by view 0's zoom, centred on their centre. Example: width 100 at zoom 2
            // gives a box 50 wide from centerX - 25. If reading the zoom throws, the trace is
            // printed and scale 1 is used.
            if (_nodesToRoute[i].isZoomable() == false) {
                try {
                    scale = _nodesToRoute[i].getGraph().getView(0).getZoomFactor();
                }
                catch (Exception e) {
                    e.printStackTrace(System.out);
                }
                x =
                    _nodesToRoute[i].getCenterX()
                        - (_nodesToRoute[i].getWidth() / 2 / scale);
                y =
                    _nodesToRoute[i].getCenterY()
                        - (_nodesToRoute[i].getHeight() / 2 / scale);
                w = _nodesToRoute[i].getWidth() / scale;
                h = _nodesToRoute[i].getHeight() / scale;
            }
            else {
                x = _nodesToRoute[i].getX();
                y = _nodesToRoute[i].getY();
                w = _nodesToRoute[i].getWidth();
                h = _nodesToRoute[i].getHeight();
            }
            node =
                new Node(
                    new double[] { x, y, x + w, y, x + w, y + h, x, y + h },
                    _linkSpacing,
                    this);
            _nodes[i] = node;
            _componentToNode.put(_nodesToRoute[i], node);
            _nodeToComponent.put(node, _nodesToRoute[i]);
        }

        LxAbstractLink link;
        double updatedX = 0, updatedY = 0;
        Node fromNode = null, toNode = null;
        Handle fromHandle = null, toHandle = null;
        LxHandle fh = null, th = null;
        for (int i = 0; i < _linksToRoute.length; i++) {
            link = _linksToRoute[i]; //Handle1 is Start, Handle2 the one to be followed
            fh = link.getHandle1();
            LxComponent fromComponent = fh.getComponent();
            fromNode = (Node) _componentToNode.get(fromComponent);
            th = link.getHandle2();
            LxComponent toComponent = th.getComponent();
            toNode = (Node) _componentToNode.get(toComponent);

            // Handle points are the node centre plus the LxHandle centre times the node size.
            // Example: (0.5, 0) on a 100 by 40 node centred at (200,100) gives (250,100). Without
            // DEDUCE_SECTORS_FROM_HANDLES both handles sit on the node centres.
            if (settings.DEDUCE_SECTORS_FROM_HANDLES == true) {
                updatedX = fromNode.getCenterX() + (fh.getCenterX() * fromNode.getWidth());
                updatedY = fromNode.getCenterY() + (fh.getCenterY() * fromNode.getHeight());
                fromHandle = new Handle(fromNode, updatedX, updatedY, true);
                // Only the start handle's ID is mapped to the LxAbstractLink; drawLinks and
                // tickThroughSector look links up through it.
                this._handleIDToLxLink.put(new Integer(fromHandle.getHandleID()), _linksToRoute[i]);
                updatedX = toNode.getCenterX() + (th.getCenterX() * toNode.getWidth());
                updatedY = toNode.getCenterY() + (th.getCenterY() * toNode.getHeight());
                toHandle = new Handle(toNode, updatedX, updatedY, false);
            }
            else {
                updatedX = fromNode.getCenterX();
                updatedY = fromNode.getCenterY();
                fromHandle = new Handle(fromNode, updatedX, updatedY, true);
                this._handleIDToLxLink.put(new Integer(fromHandle.getHandleID()), _linksToRoute[i]);
                updatedX = toNode.getCenterX();
                updatedY = toNode.getCenterY();
                toHandle = new Handle(toNode, updatedX, updatedY, false);
            }

            // Each handle's sort index is the number of links seen on its node so far, so handles
            // are numbered in link order per node.
            fromNode._handleSortCounter++;
            toNode._handleSortCounter++;
            fromHandle._sortIndex = fromNode._handleSortCounter;
            toHandle._sortIndex = toNode._handleSortCounter;

            // Each node maps its handle to the partner on the other node; tickThroughSector and
            // calculateMaxBundleSize find the far end this way.
            fromNode._handles.put(fromHandle, toHandle);
            toNode._handles.put(toHandle, fromHandle);

        }
        return true;
    }

    /**
     * Tries the 16 combinations of the judge flags (bit 0 target location, bit 1 obstacle length,
     * bit 2 distance to target, bit 3 global detection) from scratch and stops at the first route
     * with no failure and an acceptable length ratio. Example: b = 5 sets target location and
     * distance to target. The route found stays; flags and recursion counter return to settings
     * and the entry value.
     */
    private void directionJudgement(Handle h) {
        int recCount = this.getRecursionControl();
        if (algoDebug2) {
            debugStream.println("directionJudgement");
        }
        
        byte b = 0;
        // try every combination of the four judgement flags until one succeeds
        for (b = 0; b <= 15 && tryAgain; b++) {
            recursionSet(recCount);
            _currStartSector = _absoluteStartSector;
            _currTargetSector = _absoluteTargetSector;
            _judgeByTargetLocation = (b & 1) == 1;
            _judgeByObstacleLength = (b & 2) == 2;
            _judgeByDistanceToTarget = (b & 4) == 4;
            _globalTargetDetection = (b & 8) == 8;
            this.tryAgain = false;
            this.resetForSettingsTwiddling();
            this.routeFromStartToTarget(
                _currStart[0],
                _currStart[1],
                _currStart[0],
                _currStart[1],
                1);
            if (this.countHits() != 0 || this.acceptRatioDPathToEPath() == false) {
                tryAgain = true;
            }
        }
        if (tryAgain == false) {
            if (algoDebug2 == true) {
                debugStream.println("ok for b=" + b);
            }
        }
        recursionSet(recCount);
        _judgeByTargetLocation = settings.JUDGE_BY_TARGET_LOCATION;
        _judgeByObstacleLength = settings.JUDGE_BY_OBSTACLE_LENGTH;
        _judgeByDistanceToTarget = settings.JUDGE_BY_DISTANCE_TO_TARGET;
        _globalTargetDetection = settings.GLOBAL_TARGET_DETECTION;
    }

    /**
     * Squared distance; drawLinks compares it with 1 to test whether an end point sits on a
     * component centre.
     */
    private double distanceSq(Point2D p1, Point2D p2) {
        return (p2.getX() - p1.getX()) * (p2.getX() - p1.getX())
            + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY());
    }

    /**
     * Writes the routed edges into the LxAbstractLink objects. Each Link is stored once, on its
     * start node, and found through its start handle ID. The points are the link's current first
     * path point, the start of every edge, the end of the last edge, and the target handle point
     * computed as in collectInfo.
     */
    private void drawLinks() {
        double[] pointsArray;
        double startX = 0, startY = 0;
        double targetX = 0, targetY = 0;
        LxAbstractLink lxLink = null;
        boolean preserveState = false;

        int i = 0;
        Point2D start = null;
        for (i = 0; i < _nodes.length; i++) {
            Iterator it = _nodes[i]._links.iterator();
            Link link = null;
            while (it.hasNext()) {
                link = (Link) it.next();
                // Turns on the detailed trace for the link chosen by fullDebug.
                algoDebug2 = (algoDebug && link._LinkID == fullDebug);
                if (link._startHandle.isStartHandle() == false) {
                    continue; //do not draw twice
                }
                lxLink =
                    (LxAbstractLink) _handleIDToLxLink.get(
                        new Integer(link._startHandle.getHandleID()));
                start = lxLink.getPathPoint(0);
                startX = start.getX();
                startY = start.getY();
                LxHandle last = lxLink.getHandle2();
                LxComponent to = last.getComponent();
                start = lxLink.getHandle2().getComponent().getLocation();
                targetX = start.getX();
                targetY = start.getY();
                targetX = to.getCenterX() + (last.getCenterX() * to.getWidth());
                targetY = to.getCenterY() + (last.getCenterY() * to.getHeight());

                int index = 0;
                if (link._edges == null) { //must not be initialized yet
                    continue;
                }
                int upToEdges = link._edges.size();
                // Two slots per edge plus start, last edge end and target.
                pointsArray = new double[upToEdges * 2 + 6];
                Edge edge = null;
                pointsArray[index++] = startX;
                pointsArray[index++] = startY;
                if (algoDebug) {
                    debugStream.println(
                        "First: "
                            + pointsArray[index - 2]
                            + " "
                            + pointsArray[index - 1]);
                }
                for (int j = 0; j < upToEdges; j++) {
                    edge = (Edge) link._edges.get(j);
                    pointsArray[index++] = edge._startAndEnd[0];
                    pointsArray[index++] = edge._startAndEnd[1];
                    if (algoDebug) {
                        debugStream.println(
                            " "
                                + pointsArray[index - 2]
                                + " "
                                + pointsArray[index - 1]);
                    }
                }
                if (edge != null) {
                    pointsArray[index++] = edge._startAndEnd[2];
                    pointsArray[index++] = edge._startAndEnd[3];
                    if (algoDebug) {
                        debugStream.println(
                            " "
                                + pointsArray[index - 2]
                                + " "
                                + pointsArray[index - 1]);
                    }
                }
                pointsArray[index++] = targetX;
                pointsArray[index++] = targetY;

                if (algoDebug) {
                    debugStream.println(
                        "Last: "
                            + pointsArray[index - 2]
                            + " "
                            + pointsArray[index - 1]);
                }

                // The start-on-border flag is read before setPath and written back after it, and
                // after each replacePath below, so the link keeps the value it had.
                preserveState = lxLink.getStartOnBorder();
                lxLink.setPath(pointsArray);

                lxLink.setStartOnBorder(preserveState);

                if (preserveState == false) {
                    continue;
                }
                //startOnBorder = true:
                //------------------
                //Check now that there is a safety distance to the border at both ends of the line.
                int count = lxLink.getPathPointCount();
                if (count >= 4) {
                    Point2D end0, end1;
                    double length, angle;

                    //START:
                    //------
                    end0 = lxLink.getPathPoint(0);
                    if (distanceSq(end0, lxLink.getHandle1().getComponent().getCenter())
                        < 1) { //maybe even exact
                        end1 = lxLink.getPathPoint(1);
                        length = Math.sqrt(distanceSq(end1, end0));
                        angle =
                            Math.atan2(
                                end1.getY() - end0.getY(),
                                end1.getX() - end0.getX());
                        if (Math.abs(Math.cos(angle)) > Math.abs(Math.sin(angle))) { //this is horizontal
                            targetX = end0.getX() + ((length + 2.0) * Math.cos(angle));
                            targetY = end1.getY();
                        }
                        else { //this is vertical
                            targetY = end0.getY() + ((length + 2.0) * Math.sin(angle));
                            targetX = end1.getX();
                        }
                        lxLink.replacePath(targetX, targetY, 1);
                        lxLink.setStartOnBorder(preserveState);
                    }

                    //END:
                    //--
                    end1 = lxLink.getPathPoint(count - 1);
                    if (distanceSq(end1, lxLink.getHandle2().getComponent().getCenter())
                        < 1) {
                        end0 = lxLink.getPathPoint(count - 2);
                        length = Math.sqrt(distanceSq(end0, end1));
                        angle =
                            Math.atan2(
                                end0.getY() - end1.getY(),
                                end0.getX() - end1.getX());
                        if (Math.abs(Math.cos(angle)) > Math.abs(Math.sin(angle))) { //this is horizontal
                            targetX = end1.getX() + ((length + 2.0) * Math.cos(angle));
                            targetY = end0.getY();
                        }
                        else { //this is vertical
                            targetY = end1.getY() + ((length + 2.0) * Math.sin(angle));
                            targetX = end0.getX();
                        }
                        lxLink.replacePath(targetX, targetY, count - 2);
                        lxLink.setStartOnBorder(preserveState);
                    }
                }

            }
        }
    }
    
    /**
     * Two-dimensional cross product; zero when u and v are parallel.
     */
    private static double perp(Point2D.Double u, Point2D.Double v){
        return u.x * v.y - u.y * v.x;
    }
    
    /**
     * Inclusive test against the axis-aligned box spanned by the two points.
     */
    private static boolean pointInBox(double x, double y, double lx0, double ly0, double lx1, double ly1){
        return (x >= Math.min(lx0, lx1) && x <= Math.max(lx0, lx1) && y >= Math.min(ly0, ly1) && y <= Math.max(ly0, ly1));
    }

    /**
     * Crossing point of segments s and b, or null when they do not touch. Crossing segments are
     * solved as s1 + ua·u with ua = perp(v,w) / perp(u,v). Example: s (0,0)-(10,0), b
     * (5,-5)-(5,5): u (10,0), v (0,10), w (-5,-5), ua = 50/100 = 0.5, point (5,0). Overlapping
     * parallel segments give s's start if inside b's box, else b's end nearest s's start among
     * those inside s's box.
     */
    private static Point2D.Double getIntersection(
        double sx1,
        double sy1,
        double sx2,
        double sy2,
        double bx1,
        double by1,
        double bx2,
        double by2) {

        boolean doesLinesIntersect = Line2D.linesIntersect(sx1, sy1, sx2, sy2, bx1, by1, bx2, by2);

        if (doesLinesIntersect) {
            // Solving 2 linear equations to find intersection point
            getIntersectionPu.setLocation(sx2 - sx1, sy2 - sy1);
            getIntersectionPv.setLocation(bx2 - bx1, by2 - by1);
            getIntersectionPw.setLocation(sx1 - bx1, sy1 - by1);
            double uaTop = perp(getIntersectionPu, getIntersectionPv);
            if (uaTop != 0.0) {
                double ua = perp(getIntersectionPv, getIntersectionPw) / uaTop;

                // Calc intersection point
                getIntersectionRtn.setLocation(sx1 + ua * getIntersectionPu.x, sy1 + ua * getIntersectionPu.y);
                return getIntersectionRtn;
            }
            // The segments are parallel and overlap
            else {
                if(pointInBox(sx1, sy1, bx1, by1, bx2, by2)){
                    getIntersectionRtn.setLocation(sx1, sy1);
                    return getIntersectionRtn;
                }
                double bx1Dist = -1D;
                double bx2Dist = -1D;
                if(pointInBox(bx2, by2, sx1, sy1, sx2, sy2)){
                    bx2Dist = Point2D.distanceSq(sx1, sy1, bx2, by2);
                }
                if(pointInBox(bx1, by1, sx1, sy1, sx2, sy2)){
                    bx1Dist = Point2D.distanceSq(sx1, sy1, bx1, by1);
                }
                if(bx1Dist != -1D){
                    if(bx2Dist == -1D || bx1Dist < bx2Dist){
                        getIntersectionRtn.setLocation(bx1, by1);
                        return getIntersectionRtn;
                    }
                    else{
                        getIntersectionRtn.setLocation(bx2, by2);
                        return getIntersectionRtn; 
                    }
                }
                else if(bx2Dist != -1D){
                    getIntersectionRtn.setLocation(bx2, by2);
                    return getIntersectionRtn; 
                }
            }
        }
        return null;
    }

	/**
	 * Tries every other start/target sector pair, up to 15 with neither sector fixed and 3 with
	 * one fixed, keeping the successful one with the shortest Manhattan path; the first found wins
	 * ties. The winner is routed again and checked. On failure the sectors, start handle sector
	 * and start and target points are put back; tryAgain returns to its entry value either way.
	 * Returns false at once when both sectors are fixed.
	 */
	private boolean tryAllSectors(Handle s, Handle t) {
		if (s.isSectorFixed() && t.isSectorFixed()) {
			return false;
		}
		if (LinkOptimizer.algoDebug) {
			LinkOptimizer.debugStream.println(
				"------Try all sectors for " + _currLinkID);
		}

		//store settings
		int tempStartSector = _absoluteStartSector;
		int tempTargetSector = _absoluteTargetSector;

		//Goal: For this edge, find the pair of sectors that gives the 
		//shortest dPath.
		//curr** variables define the edge that's being tested;
		//_absolute** variables define the final chosen edge
		int recursion = getRecursionControl();
		double[] tempTo = _currStart;
		double[] tempFrom = _currTarget;
		boolean tempTryAgain = tryAgain;

		boolean success = false;
		double edgeLength = 0;
		int optimalS = -1;
		int optimalT = -1;
		int startSector = s.getHandleSector();
		for (int t2 = 1; t2 <= 4; t2++) {
			//Ignore fixed target sector
			if (t.isSectorFixed() && t2 != tempTargetSector)
				continue;
			for (int s2 = 1; s2 <= 4; s2++) {
				if (s.isSectorFixed() && s2 != tempStartSector) {
					continue;
				}
				if ((s2 == tempStartSector) && (t2 == tempTargetSector)) {
					continue;
				}
				if (LinkOptimizer.algoDebug) {
					LinkOptimizer.debugStream.println(
						"Testing : [" + s2 + "," + t2 + "]");
				}
				tryAgain = false;
				recursionSet(recursion);
				resetForSettingsTwiddling();
				trySectors(s, t, s2, t2);

				double edgeL = 0;
				Edge tempEdge = null;
				// Success means no failure flag and an acceptable length ratio.
				if (!tryAgain
					&& countHits() == 0 //No collisions with nodes or generated edges
					&& acceptRatioDPathToEPath()) {
					for (int i = 0; i < _validatedEdges.size(); i++) {
						tempEdge = _validatedEdges.get(i);
						double one = tempEdge._startAndEnd[0];
						double two = tempEdge._startAndEnd[1];
						double three = tempEdge._startAndEnd[2];
						double four = tempEdge._startAndEnd[3];
						edgeL += one <= three ? three - one : one - three;
						edgeL += two <= four ? four - two : two - four;
					}
					if (optimalS == -1 || edgeL < edgeLength) {
						edgeLength = edgeL;
						optimalS = s2;
						optimalT = t2;
					}
				}
			} //for sectors
		} //for targets

		if (optimalS != -1) {
			//Use the shortest route by default
			tryAgain = false;
			recursionSet(recursion);
			resetForSettingsTwiddling();
			if (LinkOptimizer.algoDebug) {
				LinkOptimizer.debugStream.println(
					"Chosing : ["
						+ optimalS
						+ ","
						+ optimalT
						+ "] for "
						+ _currLinkID);
			}
			trySectors(s, t, optimalS, optimalT);
			success = !tryAgain && countHits() == 0 && acceptRatioDPathToEPath();
		}

		tryAgain = tempTryAgain;

		if (!success) {
			//re-copy settings
			_absoluteStartSector = tempStartSector;
			_absoluteTargetSector = tempTargetSector;

			if (!s.isSectorFixed()) {
				s.setHandleSector(startSector, false);
			}
			_currStart = tempTo;
			_currTarget = tempFrom;

			_currStartSector = _absoluteStartSector;
			_currTargetSector = _absoluteTargetSector;
			resetForSettingsTwiddling();
		}

		return success;
	}

	/*
	 * Routes the start handles of every node that should be routed,
	 * sector by sector, spacing the links of a sector apart.
	 */
	private void routeLinks() {

		//determine & set max bundle size
		if (settings.MAX_BUNDLE_SIZE == -1) {
			// MAX_BUNDLE_SIZE -1 asks for the size to be computed from the links. It is written to
			// settings for the layout call and set back to -1 so the next run computes it again;
			// _minRoutingDistance is recomputed because resetStartConditions derived it from -1.
			settings.MAX_BUNDLE_SIZE = _maxBundleSize = calculateMaxBundleSize();
			_routingLayout.setMaxBundleSize(_maxBundleSize);
			settings.MAX_BUNDLE_SIZE = -1;
			_minRoutingDistance = Math.min(_maxBundleSize * _linkSpacing, _distanceToNode) + 1;
		}
		_testAllPossibleDirections = settings.TEST_ALL_DIRECTIONS;

		Handle h;
		// Node outlines go in after the handles exist and before any link is routed; routed edges
		// then join the same obstacle list.
		setNodeObstacles();

		//For each handle in each sector of each node, 
		Edge generatedEdge = null;

		// Each node routes only its start handles, side by side; _offsets slots 1 to 4 belong to
		// sides 1 to 4. Within a side each further start handle raises the offset by _linkSpacing,
		// copied to all four slots, so parallel links are spaced apart. Example: the third start
		// handle on the north side routes with offsets 30 at spacing 10. Offsets are zeroed
		// between sides.
		for (int i = 0; i < _nodes.length; i++) {
			_diagonalReflected = false;
			if (!_nodes[i]._shouldBeRouted) {
				continue;
			}
			//Reset the link spacing
			_offsets[2] = 0;
			_offsets[3] = 0;
			_offsets[4] = 0;
			_offsets[1] = 0;
			for (int k = 0; k < _nodes[i]._northSector.length; k++) {
				h = (Handle) _nodes[i]._northSector[k];
				if (!h.isRouted())
					continue;
				if (h.isStartHandle()) {
					_offsets[1] = _offsets[1] + _linkSpacing;
					_offsets[3] = _offsets[1];
					_offsets[2] = _offsets[1];
					_offsets[4] = _offsets[1];
					// The side's site count is passed on as the template level of the first
					// attempt.
					tickThroughSector(_nodes[i], h, _nodes[i]._northSiteCount);
				}
			}
			_offsets[2] = 0;
			_offsets[3] = 0;
			_offsets[4] = 0;
			_offsets[1] = 0;
			for (int k = 0; k < _nodes[i]._eastSector.length; k++) {
				h = (Handle) _nodes[i]._eastSector[k];
				if (!h.isRouted())
					continue;
				if (h.isStartHandle()) {
					_offsets[2] = _offsets[2] + _linkSpacing;
					_offsets[1] = _offsets[2];
					_offsets[3] = _offsets[2];
					_offsets[4] = _offsets[2];
					tickThroughSector(_nodes[i], h, _nodes[i]._eastSiteCount);
				}
			}
			_offsets[2] = 0;
			_offsets[3] = 0;
			_offsets[4] = 0;
			_offsets[1] = 0;
			for (int k = 0; k < _nodes[i]._southSector.length; k++) {
				h = (Handle) _nodes[i]._southSector[k];
				if (!h.isRouted())
					continue;
				if (h.isStartHandle()) {
					_offsets[3] = _offsets[3] + _linkSpacing;
					_offsets[1] = _offsets[3];
					_offsets[2] = _offsets[3];
					_offsets[4] = _offsets[3];
					tickThroughSector(_nodes[i], h, _nodes[i]._southSiteCount);
				}
			}
			_offsets[2] = 0;
			_offsets[3] = 0;
			_offsets[4] = 0;
			_offsets[1] = 0;
			for (int k = 0; k < _nodes[i]._westSector.length; k++) {
				h = (Handle) _nodes[i]._westSector[k];
				if (!h.isRouted())
					continue;
				if (h.isStartHandle()) {
					_offsets[4] = _offsets[4] + _linkSpacing;
					_offsets[1] = _offsets[4];
					_offsets[3] = _offsets[4];
					_offsets[2] = _offsets[4];
					tickThroughSector(_nodes[i], h, _nodes[i]._westSiteCount);
				}
			}
			_offsets[2] = 0;
			_offsets[3] = 0;
			_offsets[4] = 0;
			_offsets[1] = 0;

		}
	} //route

	/**
	 * Escape after both reflection sides failed. Needs three stored hits, index 0 being the first.
	 * An edge is laid from the pot edge's start toward the first hit point, then toward one of the
	 * later hit points, chosen by comparing its coordinate with the pot start; followObstacle then
	 * traces the obstacle of the chosen hit. Each placeNewEdge pushes a direction, and
	 * followObstacle pops both.
	 */
	private void routeOutOfThePot(Edge pot) {
		double x1 = pot._startAndEnd[0];
		double y1 = pot._startAndEnd[1];

		Hit h1 = (Hit) _hitList.get(2);
		Hit h2 = (Hit) _hitList.get(1);
		Hit h3 = (Hit) _hitList.get(0);
		double x3 = h1._x;
		double y3 = h1._y;
		double x4 = h2._x;
		double y4 = h2._y;
		double x5 = h3._x;
		double y5 = h3._y;

		if (LinkOptimizer.algoDebug2)
			LinkOptimizer.debugStream.println(
				"Hit1=" + h3 + " Hit2=" + h2 + "Hit3=" + h1);

		double dirX = 0;
		double dirY = 0;

		if (x1 == x5 && y1 <= y5) {
			dirX = x1 > x4 ? x4 : x3;
			dirY = dirX == x4 ? y4 : y3;
		} else if (x1 == x5 && y1 >= y5) {
			dirX = x1 < x4 ? x4 : x3;
			dirY = dirX == x4 ? y4 : y3;
		} else if (y1 == y5 && x1 <= x5) {
			dirY = y1 < y4 ? y4 : y3;
			dirX = dirY == y4 ? x4 : x3;
		} else if (y1 == y5 && x1 >= x5) {
			dirY = y1 > y4 ? y4 : y3;
			dirX = dirY == y4 ? x4 : x3;
		}
		// placeNewEdge stops one link spacing short of each point and returns null for a diagonal
		// move, which ends the attempt with tryAgain.
		Edge e1 = placeNewEdge(x1, y1, x5, y5);
		if (e1 != null) {
			e1 = placeNewEdge(e1.getX2(), e1.getY2(), dirX, dirY);
		}

		//Try to follow the obstacle
		if (e1 != null) {
			if (LinkOptimizer.algoDebug2)
				LinkOptimizer.debugStream.println("follow obstacle");
			followObstacle(e1.getX2(), e1.getY2(), dirX == x4 ? h2 : h1);
		} else {
			tryAgain("Null edge");
		}

	} //routeOutOfThePot

	/*
	 * Once we hit an obstacle, compute the segment that leads around it.
	 * The side chosen depends on the position of the target,
	 * and the link spacing depends on the number of hits.
	 * Returns start x, start y, end x, end y and the direction.
	 */
	private double[] siteReflection(Edge from, Hit h1, double targetCoord[]) {
		// Returns null for a missing edge or a hit of type 2. The result is {start x, start y, end
		// x, end y, next direction}.
		if (from == null) {
			return null;
		}
		if (h1._hitType == 2) {
			return null;
		}
		// addHit runs before _hitCount is read. remainingBundle = _maxBundleSize + 1 - _hitCount
		// and offsets = (remainingBundle - 1) × spacing. Example: bundle 3, spacing 10, count 1:
		// remaining 3, offsets 20; a higher count shrinks the offset.
		h1._hitObstacle.addHit();
		double[] returnData = new double[5];
		double fromX1 = from._startAndEnd[0];
		double fromY1 = from._startAndEnd[1];
		double x1 = h1._hitObstacle._startAndEnd[0];
		double y1 = h1._hitObstacle._startAndEnd[1];
		double x2 = h1._hitObstacle._startAndEnd[2];
		double y2 = h1._hitObstacle._startAndEnd[3];
		double x = h1._x;
		double y = h1._y;

		boolean originalLeftRouting = _leftRouting;
		double remainingBundle = _maxBundleSize + 1 - h1._hitObstacle._hitCount;
		//Create one fewer offset if it is the last link in the bundle
		double offsets = (remainingBundle - 1) * _linkSpacing;
		int targetSector = findTargetSector(x, y, targetCoord[0], targetCoord[1]);
		double dist1 = distanceP1P2(x1, y1, targetCoord[0], targetCoord[1]);
		double dist2 = distanceP1P2(x2, y2, targetCoord[0], targetCoord[1]);

		//Spacing is determined by link spacing
		if (fromY1 == y && fromX1 < x) { //travelling east
			if (_judgeByTargetLocation) {
				if (targetSector == 12
					|| targetSector == 5
					|| targetSector == 6
					|| targetSector == 7) {
					_leftRouting = true;
				} else {
					_leftRouting = false;
				}
			}
			if (_judgeByObstacleLength) {
				if (y1 <= y2 && y - y1 <= y2 - y) {
					_leftRouting = true; //y1 is shorter

				} else if (y2 <= y1 && y - y2 <= y1 - y) {
					_leftRouting = true; //y2 is shorter
				}
			}
			if (_judgeByDistanceToTarget) {
				if (y1 < y2 && dist1 <= dist2) { //y1 is close
					_leftRouting = true;
				} else if (y1 < y2 && dist1 >= dist2) {
					_leftRouting = false;
				} else if (y2 < y1 && dist2 <= dist1) {
					_leftRouting = true;
				} else if (y2 < y1 && dist2 >= dist1) {
					_leftRouting = false;
				}
			}
			if (_wasToggled) {
				_leftRouting = originalLeftRouting;
			}

			if (remainingBundle < 0) {
				_leftRouting = false;
			}

			if (_rightRoutingOnly) {
				_leftRouting = false;
			}

			// Left of east is up: step back offsets + spacing before the hit and rise to offsets +
			// spacing beyond the obstacle's upper end; right steps back one spacing and goes one
			// spacing below the lower end. Example: hit (100,50), obstacle (100,20)-(100,80),
			// spacing 10, offsets 20: left gives (70,50)-(70,-10), right (90,50)-(90,90).
			if (_leftRouting) {
				if (y1 < y2) {
					returnData[0] = x - offsets - _linkSpacing;
					returnData[1] = y;
					returnData[2] = x - offsets - _linkSpacing;
					returnData[3] =
						y - ((y - y1) + offsets) - (_linkSpacing);
				} else {
					returnData[0] = x - offsets - _linkSpacing;
					returnData[1] = y;
					returnData[2] = x - offsets - _linkSpacing;
					returnData[3] =
						y - ((y - y2) + offsets) - (_linkSpacing);
				}
				if (!this._globalTargetDetection)
					returnData[4] = 2;
				//Recursive call to re-reflect
				if ((returnData[0] < fromX1
					|| returnData[0] - fromX1 < this._linkSpacing)
					&& !_wasToggled) {
					this._rightRoutingOnly = true;
					returnData =
						siteReflection(from, h1, targetCoord);
					this._rightRoutingOnly = false;
				}
			} else {
				if (y1 < y2) {
					returnData[0] = x - _linkSpacing;
					returnData[1] = y;
					returnData[2] = x - _linkSpacing;
					returnData[3] = y + (y2 - y) + _linkSpacing;
				} else {
					returnData[0] = x - _linkSpacing;
					returnData[1] = y;
					returnData[2] = x - _linkSpacing;
					returnData[3] = y + (y1 - y) + _linkSpacing;
				}
				if (!this._globalTargetDetection)
					returnData[4] = 2;
			}

		} else if (fromY1 == y && fromX1 > x) { //travelling west
			if (_judgeByTargetLocation) {
				if (targetSector == 8
					|| targetSector == 9
					|| targetSector == 10
					|| targetSector == 11) {
					_leftRouting = true;
				} else {
					_leftRouting = false;
				}
			}
			if (_judgeByObstacleLength) {
				if (y1 <= y2 && y - y1 <= y2 - y) {
					_leftRouting = false; //y1 is shorter
				} else if (y2 <= y1 && y - y2 <= y1 - y) {
					_leftRouting = false; //y2 is shorter
				}
			}
			if (_judgeByDistanceToTarget) {
				if (y1 < y2 && dist1 <= dist2) { //y1 is close
					_leftRouting = false;
				} else if (y1 < y2 && dist1 >= dist2) {
					_leftRouting = true;
				} else if (y2 < y1 && dist2 <= dist1) {
					_leftRouting = false;
				} else if (y2 < y1 && dist2 >= dist1) {
					_leftRouting = true;
				}
			}
			if (_wasToggled) {
				_leftRouting = originalLeftRouting;
			}
			if (remainingBundle < 0) {
				_leftRouting = false;
			}

			if (_rightRoutingOnly) {
				_leftRouting = false;
			}

			if (_leftRouting) {
				if (y1 < y2) {
					returnData[0] = x + offsets + _linkSpacing;
					returnData[1] = y;
					returnData[2] = x + offsets + _linkSpacing;
					returnData[3] =
						y + ((y2 - y) + offsets) + (_linkSpacing);
				} else {
					returnData[0] = x + offsets + _linkSpacing;
					returnData[1] = y;
					returnData[2] = x + offsets + _linkSpacing;
					returnData[3] =
						y + ((y1 - y) + offsets) + (_linkSpacing);
				}
				returnData[4] = 4;
				//Check if hit edge itself
				if ((returnData[0] > fromX1
					|| fromX1 - returnData[0] < this._linkSpacing)
					&& !_wasToggled) {
					this._rightRoutingOnly = true;
					returnData =
						siteReflection(from, h1, targetCoord);
					this._rightRoutingOnly = false;
				}
			} else {
				if (y1 < y2) {
					returnData[0] = x + _linkSpacing;
					returnData[1] = y;
					returnData[2] = x + _linkSpacing;
					returnData[3] = y - ((y - y1) + _linkSpacing);
				} else {
					returnData[0] = x + _linkSpacing;
					returnData[1] = y;
					returnData[2] = x + _linkSpacing;
					returnData[3] = y - ((y - y2) + _linkSpacing);
				}
				if (!this._globalTargetDetection)
					returnData[4] = 4;
			}
		} else if (fromX1 == x && fromY1 > y) { //travelling north
			if (_judgeByTargetLocation) {
				if (targetSector == 5
					|| targetSector == 12
					|| targetSector == 11
					|| targetSector == 10) {
					_leftRouting = true;
				} else {
					_leftRouting = false;
				}
			}
			if (_judgeByObstacleLength) {
				if (x1 <= x2 && x - x1 <= x2 - x) {
					_leftRouting = true; //x1 is shorter
				} else if (x2 <= x1 && x - x2 <= x1 - x) {
					_leftRouting = true; //x2 is shorter
				}
			}
			if (_judgeByDistanceToTarget) {
				if (x1 < x2 && dist1 <= dist2) { //travelling north, x1 is close
					_leftRouting = true;
				} else if (x1 < x2 && dist1 >= dist2) {
					_leftRouting = false;
				} else if (x2 < x1 && dist2 <= dist1) {
					_leftRouting = true;
				} else if (y2 < y1 && dist2 >= dist1) {
					_leftRouting = false;
				}
			}
			if (_wasToggled) {
				_leftRouting = originalLeftRouting;
			}
			if (remainingBundle < 0) {
				_leftRouting = false;
			}

			if (_rightRoutingOnly) {
				_leftRouting = false;
			}

			if (_leftRouting) {
				if (x1 < x2) {
					returnData[0] = x;
					returnData[1] = y + offsets + _linkSpacing;
					//Points to the left
					returnData[2] =
						x - ((x - x1) + offsets) - (_linkSpacing);
					returnData[3] = y + offsets + _linkSpacing;
				} else {
					returnData[0] = x;
					returnData[1] = y + offsets + _linkSpacing;
					//Points to the left
					returnData[2] =
						x - ((x - x2) + offsets) - (_linkSpacing);
					returnData[3] = y + offsets + _linkSpacing;
				}
				if (!this._globalTargetDetection)
					returnData[4] = 1;
				//Check if hit edge itself
				if ((returnData[1] > fromY1
					|| fromY1 - returnData[1] < this._linkSpacing)
					&& !_wasToggled) {
					this._rightRoutingOnly = true;
					returnData =
						siteReflection(from, h1, targetCoord);
					this._rightRoutingOnly = false;
				}

			} else { //go east
				if (x1 < x2) {
					returnData[0] = x;
					returnData[1] = y + _linkSpacing;
					returnData[2] = x + (x2 - x) + _linkSpacing;
					returnData[3] = y + _linkSpacing;
				} else {
					returnData[0] = x;
					returnData[1] = y + _linkSpacing;
					returnData[2] = x + (x1 - x) + _linkSpacing;
					returnData[3] = y + _linkSpacing;
				}
				if (!this._globalTargetDetection)
					returnData[4] = 1;
			}

		} else if (fromX1 == x && fromY1 < y) {//travelling south
			if (_judgeByTargetLocation) {
				if (targetSector == 6
					|| targetSector == 7
					|| targetSector == 8
					|| targetSector == 9) {
					_leftRouting = true;
				} else {
					_leftRouting = false;
				}
			}
			if (_judgeByObstacleLength) {
				if (x1 <= x2 && x - x1 <= x2 - x) {
					_leftRouting = false; //x1 is shorter
				} else if (x2 <= x1 && x - x2 <= x1 - x) {
					_leftRouting = false; //x2 is shorter
				}
			}
			if (_judgeByDistanceToTarget) {
				if (x1 < x2 && dist1 <= dist2) { //travelling south, x1 is close
					_leftRouting = false;
				} else if (x1 < x2 && dist1 >= dist2) {
					_leftRouting = true;
				} else if (x2 < x1 && dist2 <= dist1) {
					_leftRouting = false;
				} else if (y2 < y1 && dist2 >= dist1) {
					_leftRouting = true;
				}
			}
			if (_wasToggled) {
				_leftRouting = originalLeftRouting;
			}
			if (remainingBundle < 0) {
				_leftRouting = false;
			}

			if (_rightRoutingOnly) {
				_leftRouting = false;
			}

			if (_leftRouting) {
				if (x1 < x2) {
					returnData[0] = x;
					returnData[1] = y - offsets - _linkSpacing;
					returnData[2] =
						x + ((x2 - x) + offsets) + (_linkSpacing);
					returnData[3] = y - offsets - _linkSpacing;
				} else {
					returnData[0] = x;
					returnData[1] = y - offsets - _linkSpacing;
					returnData[2] =
						x + ((x1 - x) + offsets) + (_linkSpacing);
					returnData[3] = y - offsets - _linkSpacing;
				}
				if (!this._globalTargetDetection)
					returnData[4] = 3;
				//Check if hit edge itself
				if ((returnData[1] < fromY1
					|| returnData[1] - fromY1 < this._linkSpacing)
					&& !_wasToggled) {
					this._rightRoutingOnly = true;
					returnData =
						siteReflection(from, h1, targetCoord);
					this._rightRoutingOnly = false;
				}

			} else {
				if (x1 < x2) {
					returnData[0] = x;
					returnData[1] = y - _linkSpacing;
					returnData[2] = x - (x - x1) - _linkSpacing;
					returnData[3] = y - _linkSpacing;
				} else {
					returnData[0] = x;
					returnData[1] = y - _linkSpacing;
					returnData[2] = x - (x - x2) - _linkSpacing;
					returnData[3] = y - _linkSpacing;
				}
				if (!this._globalTargetDetection)
					returnData[4] = 3;
			}
		}

		// With global detection the next direction points from the reflected end toward the
		// target; otherwise it is the travel direction (1 north, 2 east, 3 south, 4 west), with
		// the target direction as fallback when no branch set one.
		if (this._globalTargetDetection)
			returnData[4] =
				LinkOptimizer.findTargetDirection(
					returnData[2],
					returnData[3],
					targetCoord[0],
					targetCoord[1]);
		// _rightRoutingOnly is cleared on every return whatever its settings value; the per-link
		// and per-attempt resets copy it from settings again.
		this._rightRoutingOnly = false;
		if (returnData[4] == 0)
			returnData[4] =
				LinkOptimizer.findTargetDirection(
					returnData[2],
					returnData[3],
					targetCoord[0],
					targetCoord[1]);
		return returnData;
	} //siteReflection

	/**
	 * Two separate loops, so every node has assigned its handle sectors before the first node
	 * sorts its handles.
	 */
	private void sortHandles() {

		for (int i = 0; i < _nodes.length; i++) {
			_nodes[i].setHandleSectors();
		}

		for (int i = 0; i < _nodes.length; i++) {
			_nodes[i].sortHandles();
		}

	}

	/**
	 * True for horizontal, vertical and zero-length edges; a diagonal edge fails.
	 */
	private boolean testCreatedOrthogonalEdge(Edge e1) {
		boolean testResult = false; //assume it fails
		int edge1Recursion = 1;
		if (e1._startAndEnd[0] == e1._startAndEnd[2]
			|| e1._startAndEnd[1] == e1._startAndEnd[3]) {
			testResult = true;
		}
		return testResult;
	}


//-------------------------------------------------------
//-------------------------------------------------------
// various methods

    private double[] thinkAboutIt()
    {
        // Simplifies the path after an edge is added: removePeaks merges collinear pieces, and
        // removeCorners, when _simplify is on, merges staircases and its result decides the rerun.
        // While a pass reports a change it runs again, up to MAX_SIMPLIFICATION_RECURSIONS passes
        // per link in total.
        boolean result = removePeaks();
        if (algoDebug2 && result)
            debugStream.println("removePeaks worked");
        if (_simplify) result = removeCorners();

        int lastIndex = _validatedEdges.size() - 1;
        Edge resultEdge = _validatedEdges.get(lastIndex);
        double[] lastPoint = {resultEdge._startAndEnd[2], resultEdge._startAndEnd[3]};

        if (algoDebug2) debugStream.println("thinkAboutIt returns " + resultEdge);

        _simlificationRecursionCounter++;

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
        // Routes one link from a start handle to its partner. After the first, strict attempt it
        // retries through routeLessStringent while the path is too long against the template or
        // tryAgain is set; with too many edges it retries once. The validated edges are then
        // copied into the Link, which goes on the start node's list for drawLinks, and stay in
        // _obstacles for later links.
        Object result = null;
        Object result2 = null;
        _diagonalReflected = false;
        Handle targetHandle = (Handle)node._handles.get(currStartHandle);
        _currStart = new double[] {currStartHandle.getX(), currStartHandle.getY()};
        _currTarget = new double[] { targetHandle.getX(), targetHandle.getY() };

        _startNodeID = node._nodeID;
        // The partner handle's parent ID indexes _nodes to find the target node.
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
        // Only with graphicDebug and the detailed trace for this link: repaints view 0, then
        // blocks on a message dialog, or pauses one second when there is no message.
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
        // Retries a blocked edge using the first stored hit. When the hit lies on the edge's own
        // line and acceptObstacleDistances finds nothing to reroute, the path is backed up or the
        // edge is cut through the obstacle; otherwise only the side flips. Example cut: start
        // (50,200), hit (50,120), _minRoutingDistance 21: the new edge runs to (50,99), past the
        // hit.
        int split = 0;
        Edge outputEdge = inputEdge;
        Hit hit = (Hit)_hitList.get(split);
        double vWidth = inputEdge._startAndEnd[0];
        double vHeight = inputEdge._startAndEnd[1];
        double hWidth = hit._x;
        double hHeight = hit._y;
        Hit obstacleHit = acceptObstacleDistances(inputEdge, hit);

        // The paired tests reduce to the hit having the edge start's x here (vertical edge) and
        // its y in the branch below (horizontal edge).
        if ( ((vWidth==hWidth && vHeight>=hHeight) || (vWidth==hWidth && vHeight<hHeight)) && obstacleHit == null ) {
            // When the blocked edge is the last leg of a three-edge template (type 9) and more
            // than three edges are validated, the last two edges are dropped and a type-17 edge is
            // rebuilt from the older one's start to the hit's row; the hit's x moves to that start
            // so routeDecision sees it on the new edge.
            if ((outputEdge._edgeType == 9)
                && (_validatedEdges.size() > 3) )
            {
                /* Drop the two latest validated edges and obstacles */
                Edge zEdge = _validatedEdges.get(_validatedEdges.size() - 1);
                Edge zEdge2 = _validatedEdges.get(_validatedEdges.size() - 2);
                removeValidatedEdge(zEdge);
                _obstacles.remove(_obstacles.get(_obstacles.size() - 1));
                removeValidatedEdge(zEdge2);
                _obstacles.remove(zEdge2);
                hWidth = hit._x = zEdge2._startAndEnd[0];
                outputEdge = new Edge(zEdge2._startAndEnd[0], zEdge2._startAndEnd[1], hWidth, hHeight,
                                      17, _startNodeID, _targetNodeID, _currLinkID, true);
                split = 1;
            } else {
                if (vHeight >= hHeight)
                    hHeight -= _minRoutingDistance;
                else
                    hHeight += _minRoutingDistance;
                outputEdge = new Edge(vWidth, vHeight, hWidth, hHeight,
                                      4, _startNodeID, _targetNodeID, _currLinkID, true);
                outputEdge._cutsThrough = true;
                _cut = true;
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
                _obstacles.remove(zEdge2);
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

        // After backing up, the hit list restarts with the adjusted hit and the toggle state is
        // cleared, giving the rebuilt edge a fresh first try. Otherwise the side flips, and the
        // next failure counts as the second, sending routeDecision to routeOutOfThePot.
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
        /**
         * Ordered list of Edge references. With graphicDebug and a colour it also adds an LxLine
         * per edge to the graph and removes it again, keyed by edge in lineByEdge; remove and
         * contains use ArrayList's equals-based lookup.
         */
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

        /**
         * Lines for edges cutting through an obstacle are drawn three times as thick. Duplicates
         * are still added; in debug mode they are only reported.
         */
        void add(Edge e)
        {
            if (graphicDebug && (color != null))
            {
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

            edges.remove(e);
        }

        /**
         * Clears through remove so each debug line also leaves the graph.
         */
        void clear()
        {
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

        /**
         * Copy with a new colour. The Edge objects are shared, not copied, so changing an edge
         * shows in both lists.
         */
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

    // Finds the obstacle crossed closest to the start of the edge; hits on the link's own
    // recent path edges are reported with the types 3, 4 and 5.
    private Hit findCrossPoint(Edge newEdge, EdgeList pathEdges) {
        // Searches all of _obstacles; pathEdges only decides the 3/4/5 classification at the end.
        // The Hit names newEdge as its crossed edge; with no crossing its type is left as
        // constructed, which callers treat as 2.
        Hit hit = new Hit();
        hit._crossedEdge = newEdge;
        Node startNode = this._nodes[newEdge._startNodeID];
        Node targetNode = this._nodes[newEdge._targetNodeID];
        if (distanceP1P2(startNode.getCenterX(), startNode.getCenterY(),
                targetNode.getCenterX(), targetNode.getCenterY()) < this._closeRange) {
            // Links between close nodes and the ignore-all mode report no crossing at all.
            return hit;
        }
        if (this._ignoreAllObstacles) {
            return hit;
        }
        double x1 = newEdge._startAndEnd[0];
        double y1 = newEdge._startAndEnd[1];
        double x2 = newEdge._startAndEnd[2];
        double y2 = newEdge._startAndEnd[3];
        double bestDistance = -1.0D;
        int size = this._obstacles.size();
        for (int index = 0; index < size; index++) {
            Edge obstacle = this._obstacles.get(index);
            double ox1 = obstacle._startAndEnd[0];
            double oy1 = obstacle._startAndEnd[1];
            double ox2 = obstacle._startAndEnd[2];
            double oy2 = obstacle._startAndEnd[3];
            // Zero-length obstacles, and those whose bounding box lies wholly to one side of
            // newEdge's, are skipped before any intersection math.
            if (ox1 == ox2 && oy1 == oy2)
                continue;
            if (ox1 > x1 && ox1 > x2 && ox2 > x1 && ox2 > x2)
                continue;
            if (ox1 < x1 && ox1 < x2 && ox2 < x1 && ox2 < x2)
                continue;
            if (oy1 > y1 && oy1 > y2 && oy2 > y1 && oy2 > y2)
                continue;
            if (oy1 < y1 && oy1 < y2 && oy2 < y1 && oy2 < y2)
                continue;
            // Sides of the link's own start node are skipped when the edge starts at the link
            // start, runs parallel to the side, or meets it at the side's end; the next test does
            // the same for the target node at the edge's end.
            if (newEdge._startNodeID == obstacle._startNodeID && isNodeEdge(obstacle._edgeType) && (x1 == this._currStart[0] && y1 == this._currStart[1] || (x1 == x2 && ox1 == ox2) || (y1 == y2 && oy1 == oy2) || ox2 == x1 || oy2 == y1))
                continue;
            if (newEdge._targetNodeID == obstacle._startNodeID && isNodeEdge(obstacle._edgeType) && (x2 == this._currTarget[0] && y2 == this._currTarget[1] || (x1 == x2 && ox1 == ox2) || (y1 == y2 && oy1 == oy2) || ox1 == x2 || oy1 == y2))
                continue;
            // The skips from here to the node-obstacle test follow the ignore flags described at
            // the fields.
            if (this._ignoreBundleHit && !isNodeEdge(obstacle._edgeType) && newEdge._startNodeID == obstacle._startNodeID)
                continue;
            if (this._ignoreBundleHit && !isNodeEdge(obstacle._edgeType) && newEdge._targetNodeID == obstacle._targetNodeID)
                continue;
            if (this._ignoreOrthogonalCrossings && !isNodeEdge(obstacle._edgeType) && ((x1 == x2 && oy1 == oy2 && Math.abs(y2 - oy1) > 0.0D && Math.abs(y1 - oy1) > 0.0D) || (y1 == y2 && ox1 == ox2 && Math.abs(x2 - ox1) > 0.0D && Math.abs(x1 - ox1) > 0.0D)))
                continue;
            if (this._ignoreSelfHit && newEdge._linkID == obstacle._linkID)
                continue;
            if (this._ignoreLinkObstacles && !isNodeEdge(obstacle._edgeType) && obstacle._startNodeID != newEdge._startNodeID)
                continue;
            if (this._ignoreNodeObstacles && isNodeEdge(obstacle._edgeType))
                continue;
            // The link's own edge ending where newEdge starts is skipped unless newEdge's end lies
            // inside that edge's box, i.e. unless the new edge folds back over it.
            if (ox2 == x1 && oy2 == y1 && !isNodeEdge(obstacle._edgeType) && obstacle._linkID == newEdge._linkID && ((x1 == x2 && y1 == y2) || !pointInBox(x2, y2, ox1, oy1, ox2, oy2)))
                continue;
            Point2D intersection = getIntersection(x1, y1, x2, y2, ox1, oy1,
                    ox2, oy2);
            if (intersection != null) {
                // The crossing nearest newEdge's start wins by squared distance, ties going to the
                // later obstacle. Own-link crossings rank below others: once a foreign one is
                // stored own ones are ignored, and the first foreign one replaces an own one
                // whatever its distance.
                double distanceSq = intersection.distanceSq(x1, y1);
                if (obstacle._linkID == newEdge._linkID) {
                    if (hit._hitObstacle != null && hit._hitObstacle._linkID != newEdge._linkID)
                        continue;
                } else if (hit._hitObstacle != null && hit._hitObstacle._linkID == newEdge._linkID) {
                    bestDistance = -1.0D;
                }
                if (bestDistance == -1.0D || distanceSq <= bestDistance) {
                    bestDistance = distanceSq;
                    hit._hitType = 1;
                    hit._hitObstacle = obstacle;
                    hit._x = intersection.getX();
                    hit._y = intersection.getY();
                }
            }
        }
        // An own-link crossing on the newest, second or third newest path edge is typed 3, 4 or 5;
        // otherwise it stays type 1.
        if (hit._hitType == 1 && hit._hitObstacle._linkID == newEdge._linkID) {
            double[] hitPoint = {hit._x, hit._y};
            if (pathEdges.size() > 0 && hitOnEdge(hitPoint, pathEdges.get(pathEdges.size() - 1))) {
                bestDistance = -1.0D;
                hit._hitType = 3;
            } else if (pathEdges.size() > 1 && hitOnEdge(hitPoint, pathEdges.get(pathEdges.size() - 2))) {
                bestDistance = -1.0D;
                hit._hitType = 4;
            } else if (pathEdges.size() > 2 && hitOnEdge(hitPoint, pathEdges.get(pathEdges.size() - 3))) {
                bestDistance = -1.0D;
                hit._hitType = 5;
            }
        }
        return hit;
    }

    /**
     * U out of the east side and back into the target's east side, (2 + level) spacings past the
     * further right point, adjusted by _offsets[2], which is subtracted when the start is above or
     * level with the target. Example: spacing 10, level 1, offset 10, (100,50) to (80,120): 20 +
     * 10 - 10 = 20, turning at x 120.
     */
    private Edge[] findOrthogonalPathFromEASTToEAST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double toX = targetX;
        double toY = targetY;
        byte edgeCount = 3;
        arrayOfEdge = new Edge[edgeCount];
        double offset = this._offsets[2];
        if (fromY <= toY)
            offset = -offset;
        double distance = (1 * this._linkSpacing + 1 * this._linkSpacing + level * this._linkSpacing + offset);
        if (fromX >= toX) {
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX + distance, fromY, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX + distance, fromY, fromX + distance, toY, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(fromX + distance, toY, toX, toY, 12, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            arrayOfEdge[0] = new Edge(fromX, fromY, toX + distance, fromY, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(toX + distance, fromY, toX + distance, toY, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(toX + distance, toY, toX, toY, 12, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Target right of and below the start: east, then down into its top. Otherwise four edges:
     * east by spacing × level + _offsets[2], to that distance above the target, across to its x,
     * down into it. Example: spacing 10, level 1, offset 0, (100,100) to (50,40): (110,100),
     * (110,30), (50,30), (50,40).
     */
    private Edge[] findOrthogonalPathFromEASTToNORTH(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        if (fromX < toX && fromY < toY) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, toX, fromY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(toX, fromY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            double distance = (1 * this._linkSpacing * level + this._offsets[2]);
            double bendX = fromX + distance;
            double bendY = toY - distance;
            byte edgeCount = 4;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, bendX, fromY, 13, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(bendX, fromY, bendX, bendY, 14, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(bendX, bendY, toX, bendY, 15, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(toX, bendY, toX, toY, 16, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Two edges when the target lies right of and above the start. Otherwise four edges passing
     * spacing + _offsets[2] below the target, the level leaving this distance unchanged, and
     * coming up into its bottom.
     */
    private Edge[] findOrthogonalPathFromEASTToSOUTH(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        if (this._diagonalReflected && !this._leftRouting)
            boundX = boundX + this._offsets[2] - this._linkSpacing;
        if (fromX < toX && fromY > toY) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, toX, fromY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(toX, fromY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            double distance = (1 * this._linkSpacing * (1 + level * 0) + this._offsets[2]);
            double bendX = fromX + distance;
            double bendY = toY + distance;
            byte edgeCount = 4;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, bendX, fromY, 13, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(bendX, fromY, bendX, bendY, 14, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(bendX, bendY, toX, bendY, 15, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(toX, bendY, toX, toY, 16, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Target to the right: a Z whose vertical leg sits at boundX + (toX - boundX) × _orthoCenter,
     * moved left by _offsets[2] when going down and right when going up, clamped between start and
     * target x; one edge on one row. Otherwise five edges out by _offsets[2], across at the mean
     * y, in from _offsets[4] left of the target. Example: bound 0, (0,0) to (100,50), centre 0.5,
     * offset 10: leg at x 40.
     */
    private Edge[] findOrthogonalPathFromEASTToWEST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        double centerDistance = 0.0D;
        if (fromX < toX) {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            centerDistance = (toX - boundX) * this._orthoCenter;
            double offset = this._offsets[2];
            if (fromY > toY) {
                byte edgeCount = 3;
                arrayOfEdge = new Edge[edgeCount];
                double bendX = boundX + centerDistance + offset;
                if (bendX < fromX) {
                    bendX = fromX;
                } else if (bendX > toX) {
                    bendX = toX;
                }
                arrayOfEdge[0] = new Edge(fromX, fromY, bendX, fromY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[1] = new Edge(bendX, fromY, bendX, toY, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[2] = new Edge(bendX, toY, toX, toY, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            } else if (fromY < toY) {
                byte edgeCount = 3;
                arrayOfEdge = new Edge[edgeCount];
                double bendX = boundX + centerDistance - offset;
                if (bendX < fromX) {
                    bendX = fromX;
                } else if (bendX > toX) {
                    bendX = toX;
                }
                arrayOfEdge[0] = new Edge(fromX, fromY, bendX, fromY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[1] = new Edge(bendX, fromY, bendX, toY, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[2] = new Edge(bendX, toY, toX, toY, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            } else {
                byte edgeCount = 1;
                arrayOfEdge = new Edge[edgeCount];
                arrayOfEdge[0] = new Edge(fromX, fromY, toX, toY, 4, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            }
        } else {
            byte edgeCount = 5;
            arrayOfEdge = new Edge[edgeCount];
            double startBendX = fromX + this._offsets[2];
            double targetBendX = toX - this._offsets[4];
            arrayOfEdge[0] = new Edge(fromX, fromY, startBendX, fromY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(startBendX, fromY, startBendX, (fromY + toY) / 2.0D, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(startBendX, (fromY + toY) / 2.0D, targetBendX, (fromY + toY) / 2.0D, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(targetBendX, (fromY + toY) / 2.0D, targetBendX, toY, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[4] = new Edge(targetBendX, toY, toX, toY, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Target left of and above the start: up to its row, then left into its east side. Otherwise
     * four edges: up by spacing × level + _offsets[2], across to that distance right of the
     * target, to its row, then left into it.
     */
    private Edge[] findOrthogonalPathFromNORTHToEAST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        if (fromY > toY && fromX > toX) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, toY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, toY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            double distance = (1 * this._linkSpacing * level + this._offsets[2]);
            double bendY = fromY - distance;
            double bendX = toX + distance;
            byte edgeCount = 4;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, bendY, 13, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, bendY, bendX, bendY, 14, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(bendX, bendY, bendX, toY, 15, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(bendX, toY, toX, toY, 16, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * U above the higher of start and target, rising spacing × level + _offsets[2] when the start
     * is right of or level with the target, and spacing × (level + 1) + _minRoutingDistance -
     * _offsets[2] when left of it. Example: spacing 10, level 1, distance 21, offset 0, start
     * left: 41 above.
     */
    private Edge[] findOrthogonalPathFromNORTHToNORTH(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double toX = targetX;
        double toY = targetY;
        byte edgeCount = 3;
        arrayOfEdge = new Edge[edgeCount];
        double farDistance = (1 * this._linkSpacing * level + this._linkSpacing + this._minRoutingDistance - this._offsets[2]);
        double nearDistance = (1 * this._linkSpacing * level + this._offsets[2]);
        double distance = (fromX < toX) ? farDistance : nearDistance;
        if (fromY >= toY) {
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, toY - distance, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, toY - distance, toX, toY - distance, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(toX, toY - distance, toX, toY, 12, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, fromY - distance, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, fromY - distance, toX, fromY - distance, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(toX, fromY - distance, toX, toY, 12, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Target above: a Z whose horizontal leg sits at boundY - (boundY - toY) × _orthoCenter, moved
     * up by _offsets[1] when the start is right of the target and down when left, clamped between
     * the rows; one edge when x matches. Otherwise five edges up by _offsets[1], across at the
     * mean x, to _offsets[3] below the target, up into it. Example: (200,300), bound 300, target
     * (100,100), centre 0.5, offset 10: leg at y 190.
     */
    private Edge[] findOrthogonalPathFromNORTHToSOUTH(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundY = startBoundY;
        double toX = targetX;
        double toY = targetY;
        double centerDistance = 0.0D;
        if (this._diagonalReflected && !this._leftRouting)
            boundY = boundY - this._offsets[1] + this._linkSpacing;
        centerDistance = (boundY - toY) * this._orthoCenter;
        double offset = this._offsets[1];
        if (fromY > toY) {
            if (fromX > toX) {
                byte edgeCount = 3;
                arrayOfEdge = new Edge[edgeCount];
                double bendY = boundY - centerDistance - offset;
                if (bendY > fromY) {
                    bendY = fromY;
                } else if (bendY < toY) {
                    bendY = toY;
                }
                arrayOfEdge[0] = new Edge(fromX, fromY, fromX, bendY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[1] = new Edge(fromX, bendY, toX, bendY, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[2] = new Edge(toX, bendY, toX, toY, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            } else if (fromX < toX) {
                byte edgeCount = 3;
                arrayOfEdge = new Edge[edgeCount];
                double bendY = boundY - centerDistance + offset;
                if (bendY > fromY) {
                    bendY = fromY;
                } else if (bendY < toY) {
                    bendY = toY;
                }
                arrayOfEdge[0] = new Edge(fromX, fromY, fromX, bendY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[1] = new Edge(fromX, bendY, toX, bendY, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
                arrayOfEdge[2] = new Edge(toX, bendY, toX, toY, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            } else {
                byte edgeCount = 1;
                arrayOfEdge = new Edge[edgeCount];
                arrayOfEdge[0] = new Edge(fromX, fromY, toX, toY, 4, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            }
        } else {
            byte edgeCount = 5;
            arrayOfEdge = new Edge[edgeCount];
            double startBendY = fromY - this._offsets[1];
            double targetBendY = toY + this._offsets[3];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, startBendY, 7, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, startBendY, (fromX + toX) / 2.0D, startBendY, 8, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge((fromX + toX) / 2.0D, startBendY, (fromX + toX) / 2.0D, targetBendY, 9, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge((fromX + toX) / 2.0D, targetBendY, toX, targetBendY, 10, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[4] = new Edge(toX, targetBendY, toX, toY, 11, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Target right of and above the start: two edges. Otherwise four: up by spacing × level +
     * _offsets[2], across to boundX - (boundX - toX) × _orthoCenter but at least that distance
     * left of the target, to its row, then right into it. Example: bound 200, target x 100, centre
     * 0.5, distance 10: 150 is capped to 90.
     */
    private Edge[] findOrthogonalPathFromNORTHToWEST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        if (fromY > toY && fromX < toX) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, toY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, toY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            double centerDistance = (boundX - toX) * this._orthoCenter;
            double distance = (1 * this._linkSpacing * level + this._offsets[2]);
            double bendY = fromY - distance;
            double bendX = boundX - centerDistance;
            if (bendX > toX - distance)
                bendX = toX - distance;
            byte edgeCount = 4;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, bendY, 13, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, bendY, bendX, bendY, 14, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(bendX, bendY, bendX, toY, 15, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(bendX, toY, toX, toY, 16, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Two edges when the target lies left of and below the start. Otherwise four, dropping spacing
     * × level + _offsets[2] below the start and entering the target from that distance on its
     * right.
     */
    private Edge[] findOrthogonalPathFromSOUTHToEAST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        if (fromY < toY && fromX > toX) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, toY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, toY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            double distance = (1 * this._linkSpacing * level + this._offsets[2]);
            double bendY = fromY + distance;
            double bendX = toX + distance;
            byte edgeCount = 4;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, fromX, bendY, 13, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(fromX, bendY, bendX, bendY, 14, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[2] = new Edge(bendX, bendY, bendX, toY, 15, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[3] = new Edge(bendX, toY, toX, toY, 16, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        }
        return arrayOfEdge;
    }

    /**
     * Builds the path from the south side of the start to the north side of the target.
     * If the path is diagonally reflected and not routed left, the start height gets
     * an extra offset.
     */
    private Edge[] findOrthogonalPathFromSOUTHToNORTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startHeight;
        double x2 = endX;
        double y2 = endY;

        if (_diagonalReflected && !_leftRouting) {
            h2 = h2 + _offsets[3] - _linkSpacing;
        }

        // Target below: the horizontal leg sits at h2 + (y2 - h2) × _orthoCenter, moved up by
        // _offsets[3] when the start is right of the target and down when left, clamped between
        // the rows. Example: start (200,100), h2 100, target (100,300), centre 0.5, offset 10: leg
        // at y 190.
        double y2part = (y2 - h2) * _orthoCenter;
        double offsetBottom = _offsets[3];
        if (y1 < y2) { // we go down towards the target
            if (x1 > x2) {
                path = new Edge[3];
                double lineY = (h2 + y2part - offsetBottom);
                // restrict to between or equal the bounds
                if (lineY < y1) {
                    lineY = y1;
                } else if (lineY > y2) {
                    lineY = y2;
                }
                path[0] = new Edge(x1, y1, x1, lineY, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                path[1] = new Edge(x1, lineY, x2, lineY, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                path[2] = new Edge(x2, lineY, x2, y2, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            } else if (x1 < x2) {
                path = new Edge[3];
                double lineY = (h2 + y2part + offsetBottom);
                // restrict to between or equal the bounds
                if (lineY < y1) {
                    lineY = y1;
                } else if (lineY > y2) {
                    lineY = y2;
                }
                path[0] = new Edge(x1, y1, x1, lineY, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                path[1] = new Edge(x1, lineY, x2, lineY, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                path[2] = new Edge(x2, lineY, x2, y2, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            } else {
                path = new Edge[1];
                path[0] = new Edge(x1, y1, x2, y2, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        } else {
            // Target not below: five edges down by _offsets[3], across to the mean x, up to
            // _offsets[1] above the target, across, and down into it.
            path = new Edge[5];
            path[0] = new Edge(x1, y1, x1, y1 + _offsets[3], 7, _startNodeID, _targetNodeID, _currLinkID, true);
            double halfX = (x1 + x2) / 2;
            path[1] = new Edge(x1, y1 + _offsets[3], halfX, y1 + _offsets[3], 8, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(halfX, y1 + _offsets[3], halfX, y2 - _offsets[1], 9, _startNodeID, _targetNodeID, _currLinkID, true);
            path[3] = new Edge(halfX, y2 - _offsets[1], x2, y2 - _offsets[1], 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[4] = new Edge(x2, y2 - _offsets[1], x2, y2, 11, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * U below the lower of the two by spacing × (2 + linkIndex) plus _offsets[3], the offset
     * subtracted when the start is right of or level with the target.
     */
    private Edge[] findOrthogonalPathFromSOUTHToSOUTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double x2 = endX;
        double y2 = endY;

        path = new Edge[3];
        double offset = _offsets[3];

        if (x1 >= x2) {
            offset = -offset;
        }

        double y2Offset = _linkSpacing + _linkSpacing + (_linkSpacing * linkIndex) + offset;

        if (y1 >= y2) {
            path[0] = new Edge(x1, y1, x1, y1 + y2Offset, 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1, y1 + y2Offset, x2, y1 + y2Offset, 11, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x2, y1 + y2Offset, x2, y2, 12, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {
            path[0] = new Edge(x1, y1, x1, y2 + y2Offset, 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1, y2 + y2Offset, x2, y2 + y2Offset, 11, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x2, y2 + y2Offset, x2, y2, 12, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * Stores the offsets for the given link in the shared <code>offset</code> point.
     */
    public void getOffset(int linkIndex, double x1, double y1, double x2, double y2) {
        // Far offset spacing × (linkIndex + 2) + _minRoutingDistance - _offsets[2], near offset
        // spacing × linkIndex + _offsets[2]; offset.y takes the far one when x1 > x2, offset.x
        // when y1 > y2. Example: linkIndex 1, spacing 10, distance 21, offset 0: far 51, near 10.
        // The results must be read before the next call by any instance.
        double y2Offset = _linkSpacing * linkIndex + _linkSpacing + _linkSpacing + _minRoutingDistance - _offsets[2];

        double xOffset = _linkSpacing * linkIndex + _offsets[2];

        if (x1 > x2) {
            offset.y = y2Offset;
        } else {
            offset.y = xOffset;
        }

        if (y1 > y2) {
            offset.x = y2Offset;
        } else {
            offset.x = xOffset;
        }
    }

    /**
     * Two edges when the target lies right of and below the start. Otherwise four via getOffset:
     * down by offset.y, across to offset.x left of the target, to its row, and right into it.
     */
    private Edge[] findOrthogonalPathFromSOUTHToWEST(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        if (y1 < y2 && x1 < x2) { // we go down and to the right
            path = new Edge[2];
            path[0] = new Edge(x1, y1, x1, y2, 5, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1, y2, x2, y2, 6, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {

            if (_diagonalReflected && !_leftRouting) {
                h2 += _offsets[2] - _linkSpacing;
            }

            getOffset(linkIndex, x1, y1, x2, y2);

            double y2Offset;
            double x1Offset;
            y2Offset = y1 + offset.y;

            x1Offset = x2 - offset.x;
            path = new Edge[4];
            path[0] = new Edge(x1, y1, x1, y2Offset, 13, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1, y2Offset, x1Offset, y2Offset, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x1Offset, y2Offset, x1Offset, y2, 15, _startNodeID, _targetNodeID, _currLinkID, true);
            path[3] = new Edge(x1Offset, y2, x2, y2, 16, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * Builds the path from the west side of the start to the east side of the target.
     */
    private Edge[] findOrthogonalPathFromWESTToEAST(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        if (_diagonalReflected && !_leftRouting) {
            h2 = h2 - _offsets[4] + _linkSpacing;
        }

        // Start right of target: a Z whose vertical leg sits at h2 - (h2 - x2) × _orthoCenter,
        // moved right by _offsets[4] - spacing when the start is below and left when above,
        // clamped between the x values; one edge on one row. Otherwise five edges offset.x left of
        // the start, across at the mean y, in from offset.x right of the target.
        double w2part = (h2 - x2) * _orthoCenter;
        double offsetRight = _offsets[4] - _linkSpacing;
        if (x1 > x2) { // the start lies right of the target
            if (y1 > y2) {
                path = new Edge[3];
                double lineX = (h2 - w2part + offsetRight);

                // restrict to between or equal the bounds
                if (lineX > x1) {
                    lineX = x1;
                } else if (lineX < x2) {
                    lineX = x2;
                }
                path[0] = new Edge(x1, y1, lineX, y1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                path[1] = new Edge(lineX, y1, lineX, y2, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                path[2] = new Edge(lineX, y2, x2, y2, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            } else if (y1 < y2) {
                path = new Edge[3];
                double lineX = (h2 - w2part - offsetRight);

                // restrict to between or equal the bounds
                if (lineX > x1) {
                    lineX = x1;
                } else if (lineX < x2) {
                    lineX = x2;
                }
                path[0] = new Edge(x1, y1, lineX, y1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
                path[1] = new Edge(lineX, y1, lineX, y2, 8, _startNodeID, _targetNodeID, _currLinkID, true);
                path[2] = new Edge(lineX, y2, x2, y2, 9, _startNodeID, _targetNodeID, _currLinkID, true);

            } else if (y1 == y2) {
                path = new Edge[1];
                path[0] = new Edge(x1, y1, x2, y2, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        } else {
            getOffset(linkIndex, x1, y1, x2, y2);

            double x1Offset;
            double x2Offset;
            double arOffset;

            x1Offset = offset.x;
            x2Offset = offset.x;
            arOffset = offset.x;

            double system = (y1 + y2) / 2;
            path = new Edge[5];
            path[0] = new Edge(x1, y1, x1 - x1Offset, y1, 7, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1 - x1Offset, y1, x1 - arOffset, system, 8, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x1 - arOffset, system, x2 + x2Offset, system, 9, _startNodeID, _targetNodeID, _currLinkID, true);
            path[3] = new Edge(x2 + x2Offset, system, x2 + arOffset, y2, 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[4] = new Edge(x2 + arOffset, y2, x2, y2, 11, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * Two edges when the start lies right of and above the target. Otherwise four: left by spacing
     * × linkIndex + _offsets[2], to that distance above the target, across to its x, and down into
     * it.
     */
    private Edge[] findOrthogonalPathFromWESTToNORTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        if (x1 > x2 && y1 < y2) {
            path = new Edge[2];
            path[0] = new Edge(x1, y1, x2, y1, 5, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x2, y1, x2, y2, 6, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {

            if (_diagonalReflected && !_leftRouting) {
                h2 += _offsets[2] - _linkSpacing;
            }

            double arOffset = (_linkSpacing * linkIndex) + _offsets[2];

            double x1Offset;
            double y1Offset;
            x1Offset = x1 - arOffset;

            y1Offset = y2 - arOffset;
            path = new Edge[4];
            path[0] = new Edge(x1, y1, x1Offset, y1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1Offset, y1, x1Offset, y1Offset, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x1Offset, y1Offset, x2, y1Offset, 15, _startNodeID, _targetNodeID, _currLinkID, true);
            path[3] = new Edge(x2, y1Offset, x2, y2, 16, _startNodeID, _targetNodeID, _currLinkID, true);

        }

        return path;

    }

    private Edge[] findOrthogonalPathFromWESTToSOUTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        // if the start lies right of and below the target, one bend is enough
        if (x1 > x2 && y1 > y2) {
            path = new Edge[2];
            path[0] = new Edge(x1, y1, x2, y1, 5, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x2, y1, x2, y2, 6, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {

            if (_diagonalReflected && !_leftRouting) {
                h2 += _offsets[2] - _linkSpacing;
            }

            // Otherwise four via getOffset: left by offset.x, to offset.y below the target, across
            // to its x, and up into it.
            getOffset(linkIndex, x1, y1, x2, y2);

            double x1Offset;
            double y1Offset;
            x1Offset = x1 - offset.x;

            y1Offset = y2 + offset.y;
            path = new Edge[4];
            path[0] = new Edge(x1, y1, x1Offset, y1, 13, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1Offset, y1, x1Offset, y1Offset, 14, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x1Offset, y1Offset, x2, y1Offset, 15, _startNodeID, _targetNodeID, _currLinkID, true);
            path[3] = new Edge(x2, y1Offset, x2, y2, 16, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * U left of the leftmost of the two by spacing × (2 + linkIndex) plus _offsets[4], subtracted
     * when the start is below or level with the target.
     */
    private Edge[] findOrthogonalPathFromWESTToWEST(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double x2 = endX;
        double y2 = endY;
        path = new Edge[3];
        double offset = _offsets[4];
        if (y1 >= y2) {
            offset = -offset;
        }
        double x2Offset = _linkSpacing + _linkSpacing + (_linkSpacing * linkIndex) + offset;

        if (x1 >= x2) {
            path[0] = new Edge(x1, y1, x2 - x2Offset, y1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x2 - x2Offset, y1, x2 - x2Offset, y2, 11, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x2 - x2Offset, y2, x2, y2, 12, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {
            path[0] = new Edge(x1, y1, x1 - x2Offset, y1, 10, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1 - x2Offset, y1, x1 - x2Offset, y2, 11, _startNodeID, _targetNodeID, _currLinkID, true);
            path[2] = new Edge(x1 - x2Offset, y2, x2, y2, 12, _startNodeID, _targetNodeID, _currLinkID, true);
        }

        return path;
    }

    /**
     * Sides: 1 = NORTH, 2 = EAST, 3 = SOUTH, 4 = WEST.
     */
    private Edge[] findOrthogonalPathToTarget(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int startSide, int endSide, int linkIndex) {
        // Dispatches on start and target side to the sixteen builders; an unknown side prints a
        // stack trace and yields null. Edge types mark the template: 4 straight, 5-6 two edges,
        // 7-9 the Z, 10-12 the U, 7-11 the five-edge detours, 13-16 four edges; optimizedOrthoPath
        // relies on them.
        switch (startSide) {
            case 1:
                switch (endSide) {
                    case 1:
                        return findOrthogonalPathFromNORTHToNORTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 2:
                        return findOrthogonalPathFromNORTHToEAST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 3:
                        return findOrthogonalPathFromNORTHToSOUTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 4:
                        return findOrthogonalPathFromNORTHToWEST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    default:
                        new Exception("Missing case").printStackTrace(System.out);
                        break;
                }
                break;
            case 2:
                switch (endSide) {
                    case 1:
                        return findOrthogonalPathFromEASTToNORTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 2:
                        return findOrthogonalPathFromEASTToEAST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 3:
                        return findOrthogonalPathFromEASTToSOUTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 4:
                        return findOrthogonalPathFromEASTToWEST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    default:
                        new Exception("Missing case").printStackTrace(System.out);
                        break;
                }
                break;
            case 3:
                switch (endSide) {
                    case 1:
                        return findOrthogonalPathFromSOUTHToNORTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 2:
                        return findOrthogonalPathFromSOUTHToEAST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 3:
                        return findOrthogonalPathFromSOUTHToSOUTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 4:
                        return findOrthogonalPathFromSOUTHToWEST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    default:
                        new Exception("Missing case").printStackTrace(System.out);
                        break;
                }
                break;
            case 4:
                switch (endSide) {
                    case 1:
                        return findOrthogonalPathFromWESTToNORTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 2:
                        return findOrthogonalPathFromWESTToEAST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 3:
                        return findOrthogonalPathFromWESTToSOUTH(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    case 4:
                        return findOrthogonalPathFromWESTToWEST(startX, startY, startWidth, startHeight, endX, endY, linkIndex);
                    default:
                        new Exception("Missing case").printStackTrace(System.out);
                        break;
                }
                break;
            default:
                new Exception("Missing case " + startSide).printStackTrace(System.out);
                break;
        }
        return null;
    }

    /**
     * Finds, in _obstacles order, the first edge with an end exactly at (x, y) whose other end
     * differs from the ignore point in both x and y, and returns that other end, or (x, y) when
     * none matches. Example on an outline: from corner (0,0) ignoring (100,0), the top side is
     * skipped and the left side's corner (0,100) is returned.
     */
    private double[] findOtherEndPoint(double x, double y, double ignoreX, double ignoreY) {
        double[] res = { x, y };
        Edge currEdge = null;
        int count = _obstacles.size();
        for (int i = 0; i < count; i++) {
            currEdge = _obstacles.get(i);
            if (currEdge._startAndEnd[0] == x && currEdge._startAndEnd[1] == y && currEdge._startAndEnd[2] != ignoreX && currEdge._startAndEnd[3] != ignoreY) {
                res[0] = currEdge._startAndEnd[2];
                res[1] = currEdge._startAndEnd[3];
                return res;
            }
            if (currEdge._startAndEnd[2] == x && currEdge._startAndEnd[3] == y && currEdge._startAndEnd[0] != ignoreX && currEdge._startAndEnd[1] != ignoreY) {
                res[0] = currEdge._startAndEnd[0];
                res[1] = currEdge._startAndEnd[1];
                return res;
            }
        }
        return res;
    }

    /**
     * Records the obstacle edge being traced; followObstacle reads it back when a move crossed
     * nothing.
     */
    private void setObstacleEdge(double x1, double y1, double x2, double y2) {
        _lastObstacleEdge[0] = x1;
        _lastObstacleEdge[1] = y1;
        _lastObstacleEdge[2] = x2;
        _lastObstacleEdge[3] = y2;
    }

	// Follow the obstacle
	private void followObstacle(double x0, double y0, Hit hit)
	{
		// Traces around an obstacle one move at a time, re-entering through proposeEdge until
		// checkIfOutOfThePot stops it. w is the direction of the last move and w2 the one before,
		// as proposeEdge pushes them; only perpendicular pairs are handled, any other pair sets
		// tryAgain.
		if (checkIfOutOfThePot(x0,y0))
		{
			if (algoDebug2) debugStream.println("out of the pot ");
			return ;
		}

		double xu = 0, yu=0;
		Object huo = null;
		int xha = -1,xhd = -1,yha = -1,yhd = -1;
		double x1 = hit._hitObstacle._startAndEnd[0];
		double y1 = hit._hitObstacle._startAndEnd[1];
		int w = ((Integer)_direction.pop()).intValue();
		int w2 = ((Integer)_direction.pop()).intValue();

		if (algoDebug2) debugStream.println(new StringBuffer().append("follow ").append(w).append(" ").append(w2).toString());

		switch (w)
		{
			case 1:
				switch (w2)
				{
					case 2:
						// Last move crossed something: an end of the hit obstacle is chosen,
						// recorded as the traced edge, and a move is proposed to one spacing
						// beyond it. With _lastHit set the move goes one way; otherwise _lastHit
						// is set and it goes the other way.
						if (hit._hitType != 2)
						{
							
							if (_lastHit)
							{
								xha = (hit._x>=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,1,4,_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x<=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,1,2,-_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]<=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,1,2,-_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,1,4,_linkSpacing,0.0);
							}

							return ;
						}
						break;
					case 4:
						if (hit._hitType != 2)
						{
							
							if (_lastHit)
							{
								xha = (hit._x<=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,1,2,-_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x>=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,1,4,_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]<=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,1,4,_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,1,2,-_linkSpacing,0.0);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			// Cases 2 and 4 mirror 1 and 3 with the axes swapped: the moves are vertical and use
			// the obstacle's y ends.
			case 2:
				switch (w2)
				{
					case 1:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y<=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y>=y1)?1:3;							
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]>=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							}

							return ;
						}
						break;
					case 3:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y>=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);

								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y<=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);

							proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]>=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,3,0.0,-_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,2,1,0.0,_linkSpacing);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			case 3:
				switch (w2)
				{
					case 2:
						if (hit._hitType != 2)
						{
							
							if (_lastHit)
							{
								xha = (hit._x>=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,3,4,_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;	
							xha = (hit._x<=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,3,2,-_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]>=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,3,2,-_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,3,4,_linkSpacing,0.0);
							}

							return ;
						}
						break;
					case 4:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								xha = (hit._x<=x1)?0:2;
								xhd = xha+1;
								yha = (xha==0)?2:0;
								yhd = yha+1;
										
								xu = hit._hitObstacle._startAndEnd[xha]+_linkSpacing;
								yu = y0;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
								);
										
								proposeEdge(x0,y0,xu,yu,3,2,-_linkSpacing,0.0);
								return ;
							}
							
							_lastHit = true;
							xha = (hit._x>=x1)?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;
							yhd = yha+1;
										
							xu = hit._hitObstacle._startAndEnd[xha]-_linkSpacing;
							yu = y0;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[yha],hit._hitObstacle._startAndEnd[yhd],
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd]
							);
										
							proposeEdge(x0,y0,xu,yu,3,4,_linkSpacing,0.0);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[1]>=_lastObstacleEdge[3])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								proposeEdge(x0,y0,au[0]-_linkSpacing,y0,3,4,_linkSpacing,0.0);
							}
							else
							{
								proposeEdge(x0,y0,au[0]+_linkSpacing,y0,3,2,-_linkSpacing,0.0);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			case 4:
				switch (w2)
				{
					case 1:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y<=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y>=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]<=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							}

							return ;
						}
						break;
					case 3:
						if (hit._hitType != 2)
						{
							if (_lastHit)
							{
								yha = (hit._y>=y1)?1:3;
								yhd = yha-1;
								xha = (yhd==0)?2:0;
								xhd = xha+1;

								xu = x0;
								yu = hit._hitObstacle._startAndEnd[yha]-_linkSpacing;
								setObstacleEdge
								(
									hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
									hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
								);
							
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
								return ;
							}
							
							_lastHit = true;
							yha = (hit._y<=y1)?1:3;
							yhd = yha-1;
							xha = (yhd==0)?2:0;
							xhd = xha+1;

							xu = x0;
							yu = hit._hitObstacle._startAndEnd[yha]+_linkSpacing;
							setObstacleEdge
							(
								hit._hitObstacle._startAndEnd[xha],hit._hitObstacle._startAndEnd[xhd],
								hit._hitObstacle._startAndEnd[yhd],hit._hitObstacle._startAndEnd[yha]
							);
							
							proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							return ;
						}
						else if (hit._hitType != 1)
						{
							xha = (_lastObstacleEdge[0]<=_lastObstacleEdge[2])?0:2;
							xhd = xha+1;
							yha = (xha==0)?2:0;

							double au[] = findOtherEndPoint
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xha+1],
								_lastObstacleEdge[yha],_lastObstacleEdge[yha+1]
							);

							setObstacleEdge
							(
								_lastObstacleEdge[xha],_lastObstacleEdge[xhd],
								au[0],au[1]
							);

							if (_lastHit)
							{
								_lastHit = false;

								xu = x0;
								yu = au[1]+_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,3,0.0,-_linkSpacing);
							}
							else
							{
								xu = x0;
								yu = au[1]-_linkSpacing;
								proposeEdge(x0,y0,xu,yu,4,1,0.0,_linkSpacing);
							}

							return ;
						}
						break;
					default:
					{
						tryAgain(new StringBuffer().append("Undefined handle ").append(w).append(" ").append(w2).toString());
						return ;
					}
				}
				break;

			default:
				{
					tryAgain(new StringBuffer().append("Undefined handle ").append(w).toString());
					return ;
				}
		}
	}

	// test if a point lies on a horizontal or vertical edge
	private boolean hitOnEdge(double[] hit, Edge edge)
	{
		// Exact comparison: the point must lie within the edge's span and match its fixed
		// coordinate exactly; diagonal edges never match.
		double x0 = edge._startAndEnd[0];
		double y0 = edge._startAndEnd[1];
		double x1 = edge._startAndEnd[2];
		double y1 = edge._startAndEnd[3];

		if (x0==x1)
		{
			// vertical edge
			double maxY = (y0>=y1)?y0:y1;
			double minY = (y0<y1)?y0:y1;

			if ((hit[1]>=minY && hit[1]<=maxY) && hit[0]==x0) return true;
			else return false;
		}
		else if (y0==y1)
		{
			// horizontal edge
			double maxX = (x0>=x1)?x0:x1;
			double minX = (x0<x1)?x0:x1;

			if ((hit[0]>=minX && hit[0]<=maxX) && hit[1]==y0) return true;
			else return false;
		}

		return false;
	}

    /**
     * Lays the template with the middle leg centred; if a Z leg is blocked, recomputes
     * _orthoCenter so the middle leg clears the obstacle by _minRoutingDistance and lays it again.
     * The sixth and seventh parameters are passed as start and target sides and depth as the
     * level. _orthoCenter keeps the computed value afterwards, which later template calls read.
     */
    private Edge[] optimizedOrthoPath(double startX, double startY, double boundX, double boundY, double targetX, double targetY, int startNodeID, int targetNodeID, int depth) {
        Edge[] rc = null;
        _orthoCenter = 0.5;
        rc = findOrthogonalPathToTarget(startX, startY, boundX, boundY, targetX, targetY, startNodeID, targetNodeID, depth);
        if (rc == null) {
            System.out.println("null");
        }
        if (algoDebug2) {
            debugStream.println("created " + rc.length + " edges " + startNodeID +
                    " (" + startX + "," + startY + ") to " + targetNodeID + " (" + targetX + "," + targetY + ")");
        }

        double lastStartX = rc[0]._startAndEnd[0];
        double lastStartY = rc[0]._startAndEnd[1];
        double lastEndX = rc[0]._startAndEnd[2];
        double lastEndY = rc[0]._startAndEnd[3];
        int i;
        double span;
        double breite;
        double left;
        double value;
        double y;
        double y1;
        double laenge;
        double minStreich;
        boolean check = true;
        Hit hit;

        // A crossing of the link's own path returns the template unchanged. A blocked four-edge
        // template (types 13 to 16) is retried one level deeper, widening its detour, when its
        // first or second edge is blocked and depth is below max(bundle size, 6).
        for (i = 0; i < rc.length; i++) {
            hit = findCrossPoint(rc[i], _validatedEdges);
            if (hit._hitType != 2) {
                if (hit._hitObstacle._linkID == rc[i]._linkID) {
                    return rc;
                }
                if ((rc[i]._edgeType >= 13) && (rc[i]._edgeType <= 16)) {
                    if (algoDebug2) debugStream.println(" - egde[" + i + "]" + rc[i] + " cuts at " + hit);
                    if (i < 2 && depth < Math.max(_maxBundleSize, 6)) {
                        return optimizedOrthoPath(startX, startY, boundX, boundY, targetX, targetY, startNodeID, targetNodeID, depth + 1);
                    }
                    return rc;
                }
                double curX = hit._x;
                double curY = hit._y;
                double obstacleStartX = hit._hitObstacle._startAndEnd[0];
                double obstacleStartY = hit._hitObstacle._startAndEnd[1];
                double obstacleEndX = hit._hitObstacle._startAndEnd[2];
                double obstacleEndY = hit._hitObstacle._startAndEnd[3];
                double[] otherEnd = findOtherEndPoint(obstacleStartX, obstacleStartY, obstacleEndX, obstacleEndY);
                double obstacleNearX = obstacleStartX;
                double obstacleNearY = obstacleStartY;
                double obstacleFarX = otherEnd[0];
                double obstacleFarY = otherEnd[1];

                // The first segment's orientation picks the branch; each branch sets _orthoCenter
                // as a fraction of the distance from the segment start to the target and stops at
                // the first blocked segment, or returns the template unchanged when there is no
                // room.
                if (lastStartY == lastEndY && lastStartX <= lastEndX) {
                    // First leg blocked: the middle leg moves to _minRoutingDistance before the
                    // hit, but no closer to the start than that. Example: start x 0, hit x 60,
                    // target x 200, distance 21: (60 - 0 - 21) / 200 = 0.195, a leg at x 39.
                    if (rc[i]._edgeType == 7) {
                        if (curX - lastStartX < _minRoutingDistance && check) {
                            return rc;
                        }
                        // The obstacle must stay _minRoutingDistance clear of the row the middle
                        // leg leads to; otherwise the template is returned unchanged.
                        y1 = rc[i + 1]._startAndEnd[3];
                        value = lastStartX;
                        if (y1 <= lastStartY) {
                            if (obstacleStartY < y1 + _minRoutingDistance ||
                                    obstacleEndY < y1 + _minRoutingDistance) {
                                if (check) return rc;
                            }
                        } else {
                            if (obstacleStartY > y1 - _minRoutingDistance ||
                                    obstacleEndY > y1 - _minRoutingDistance) {
                                if (check) return rc;
                            }
                        }

                        span = _currTarget[0] - value;
                        breite = curX - value - _minRoutingDistance;
                        if (breite < _minRoutingDistance) {
                            breite = _minRoutingDistance;
                        }
                        _orthoCenter = breite / span;
                        break;
                    } else if (rc[i]._edgeType == 8) {
                        left = (obstacleStartX <= obstacleEndX) ? obstacleStartX : obstacleEndX;
                        boolean rechtWertHit = false;
                        y = rc[i]._startAndEnd[3];
                        if (y <= lastStartY) {
                            if (obstacleNearY < y + _minRoutingDistance ||
                                    obstacleFarY < y + _minRoutingDistance) {
                                rechtWertHit = true;
                            }
                        } else {
                            if (obstacleNearY > y - _minRoutingDistance ||
                                    obstacleFarY > y - _minRoutingDistance) {
                                rechtWertHit = true;
                            }
                        }
                        if (left - lastStartX > _minRoutingDistance && !rechtWertHit) {
                            span = _currTarget[0] - lastStartX;
                            breite = left - lastStartX - _minRoutingDistance;
                            _orthoCenter = breite / span;
                            break;
                        } else {
                            value = (obstacleStartX >= obstacleEndX) ? obstacleStartX : obstacleEndX;
                            if (_currTarget[0] - value < _minRoutingDistance) {
                                if (check) return rc;
                            }
                            _orthoCenter = (value + _minRoutingDistance - lastStartX + _minRoutingDistance + 1.0) / (_currTarget[0] - lastStartX);
                            break;
                        }
                    } else if (rc[i]._edgeType == 9) {
                        if (_currTarget[0] - obstacleFarX < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        span = _currTarget[0] - lastStartX;
                        laenge = _currTarget[0] - obstacleFarX;
                        minStreich = _minRoutingDistance;
                        _orthoCenter = (span - (laenge - minStreich)) / span;
                        break;
                    }
                } else if (lastStartY == lastEndY && lastStartX > lastEndX) {
                    if (rc[i]._edgeType == 7) {
                        if ((lastStartX - curX) < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        y1 = rc[i + 1]._startAndEnd[3];
                        value = lastStartX;
                        if (y1 <= lastStartY) {
                            if (obstacleStartY < y1 + _minRoutingDistance ||
                                    obstacleEndY < y1 + _minRoutingDistance) {
                                if (check) return rc;
                            }
                        } else {
                            if (obstacleStartY > y1 - _minRoutingDistance ||
                                    obstacleEndY > y1 - _minRoutingDistance) {
                                if (check) return rc;
                            }
                        }

                        span = value - _currTarget[0];
                        breite = value - curX - _minRoutingDistance;

                        if (breite < _minRoutingDistance) {
                            breite = _minRoutingDistance;
                        }
                        _orthoCenter = breite / span;
                        break;
                    } else if (rc[i]._edgeType == 8) {
                        value = (obstacleStartX >= obstacleEndX) ? obstacleStartX : obstacleEndX;
                        boolean linksWertHit = false;
                        y = rc[i]._startAndEnd[3];
                        if (y <= lastStartY) {
                            if (obstacleNearY < y + _minRoutingDistance ||
                                    obstacleFarY < y + _minRoutingDistance) {
                                linksWertHit = true;
                            }
                        } else {
                            if (obstacleNearY > y - _minRoutingDistance ||
                                    obstacleFarY > y - _minRoutingDistance) {
                                linksWertHit = true;
                            }
                        }
                        if ((lastStartX - value) > _minRoutingDistance && !linksWertHit) {
                            span = lastStartX - _currTarget[0];
                            _orthoCenter = (lastStartX - value - _minRoutingDistance) / span;
                            break;
                        } else {
                            left = (obstacleStartX <= obstacleEndX) ? obstacleStartX : obstacleEndX;
                            // Abstand hinter dem Ziel
                            if (left - _currTarget[0] < _minRoutingDistance) {
                                if (check) return rc;
                            }
                            // eigentliche Percent-Berechnung:
                            span = lastStartX - _currTarget[0];
                            laenge = left - _currTarget[0];
                            minStreich = _minRoutingDistance;
                            _orthoCenter = (span - (laenge - minStreich)) / span;
                            break;
                        }
                    } else if (rc[i]._edgeType == 9) {
                        if (obstacleFarX - _currTarget[0] < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        span = lastStartX - _currTarget[0];
                        laenge = obstacleFarX - _currTarget[0];
                        minStreich = _minRoutingDistance;
                        _orthoCenter = (span - (laenge - minStreich)) / span;
                        break;
                    }
                } else if (lastStartX == lastEndX && lastStartY <= lastEndY) {
                    if (rc[i]._edgeType == 7) {
                        if (curY - lastStartY < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        y1 = rc[i + 1]._startAndEnd[2];
                        value = lastStartY;
                        if (y1 <= lastStartX) {
                            if (obstacleStartX < y1 + _minRoutingDistance ||
                                    obstacleEndX < y1 + _minRoutingDistance) {
                                if (check) return rc;
                            }
                        } else {
                            if (obstacleStartX > y1 - _minRoutingDistance ||
                                    obstacleEndX > y1 - _minRoutingDistance) {
                                if (check) return rc;
                            }
                        }

                        span = _currTarget[1] - value;

                        breite = curY - value - _minRoutingDistance;
                        if (breite < _minRoutingDistance) {
                            breite = _minRoutingDistance;
                        }
                        _orthoCenter = breite / span;
                        break;
                    } else if (rc[i]._edgeType == 8) {
                        left = (obstacleStartY <= obstacleEndY) ? obstacleStartY : obstacleEndY;
                        boolean obenWertHit = false;
                        y = rc[i]._startAndEnd[2];
                        if (y <= lastStartX) {
                            if (obstacleNearX < y + _minRoutingDistance ||
                                    obstacleFarX < y + _minRoutingDistance) {
                                obenWertHit = true;
                            }
                        } else {
                            if (obstacleNearX > y - _minRoutingDistance ||
                                    obstacleFarX > y - _minRoutingDistance) {
                                obenWertHit = true;
                            }
                        }

                        if ((left - lastStartY > _minRoutingDistance) && !obenWertHit) {
                            span = _currTarget[1] - lastStartY;
                            breite = left - lastStartY - _minRoutingDistance;
                            _orthoCenter = breite / span;
                            break;
                        } else {
                            value = (obstacleStartY >= obstacleEndY) ? obstacleStartY : obstacleEndY;
                            if (_currTarget[1] - value < _minRoutingDistance) {
                                if (check) return rc;
                            }
                            span = _currTarget[1] - lastStartY;
                            _orthoCenter = (value - lastStartY + _minRoutingDistance + _minRoutingDistance + 2.0) / span;
                            break;
                        }
                    } else if (rc[i]._edgeType == 9) {
                        if (_currTarget[1] - obstacleFarY < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        span = _currTarget[1] - lastStartY;
                        laenge = _currTarget[1] - obstacleFarY;
                        minStreich = _minRoutingDistance;
                        _orthoCenter = (span - (laenge - minStreich)) / span;
                        break;
                    }
                } else if (lastStartX == lastEndX && lastStartY > lastEndY) {
                    if (rc[i]._edgeType == 7) {
                        if ((lastStartY - curY) < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        y1 = rc[i + 1]._startAndEnd[2];
                        value = lastStartY;

                        if (y1 <= lastStartX) {
                            if (obstacleStartX < y1 + _minRoutingDistance ||
                                    obstacleEndX < y1 + _minRoutingDistance) {
                                if (check) return rc;
                            }
                        } else {
                            if (obstacleStartX > y1 - _minRoutingDistance ||
                                    obstacleEndX > y1 - _minRoutingDistance) {
                                if (check) return rc;
                            }
                        }

                        span = value - _currTarget[1];
                        breite = value - curY - _minRoutingDistance;

                        if (breite < _minRoutingDistance) {
                            breite = _minRoutingDistance;
                        }
                        _orthoCenter = breite / span;
                        break;
                    } else if (rc[i]._edgeType == 8) {
                        value = (obstacleStartY >= obstacleEndY) ? obstacleStartY : obstacleEndY;
                        boolean untenWertHit = false;
                        y = rc[i]._startAndEnd[2];
                        if (y <= lastStartX) {
                            if (obstacleNearX < y + _minRoutingDistance ||
                                    obstacleFarX < y + _minRoutingDistance) {
                                untenWertHit = true;
                            }
                        } else {
                            if (obstacleNearX > y - _minRoutingDistance ||
                                    obstacleFarX > y - _minRoutingDistance) {
                                untenWertHit = true;
                            }
                        }
                        if ((lastStartY - value) > _minRoutingDistance && !untenWertHit) {
                            span = lastStartY - _currTarget[1];
                            breite = lastStartY - value - _minRoutingDistance;
                            _orthoCenter = breite / span;
                            break;
                        } else {
                            left = (obstacleStartY <= obstacleEndY) ? obstacleStartY : obstacleEndY;

                            // Abstand hinter dem Ziel
                            if (left - _currTarget[1] < _minRoutingDistance) {
                                if (check) return rc;
                            }
                            // eigentliche Percent-Berechnung:
                            span = lastStartY - _currTarget[1];
                            laenge = left - _currTarget[1];
                            minStreich = _minRoutingDistance;
                            _orthoCenter = (span - (laenge - minStreich)) / span;
                            break;
                        }
                    } else if (rc[i]._edgeType == 9) {
                        if (obstacleFarY - _currTarget[1] < _minRoutingDistance) {
                            if (check) return rc;
                        }
                        span = lastStartY - _currTarget[1];
                        laenge = obstacleFarY - _currTarget[1];
                        minStreich = _minRoutingDistance;
                        _orthoCenter = (span - (laenge - minStreich)) / span;
                        break;
                    }
                }
            }
        }

        // The first template is kept; if the recentred one crosses an obstacle of the start node,
        // the first one is returned instead.
        Edge[] rc2 = (Edge[]) rc.clone();
        rc = findOrthogonalPathToTarget(startX, startY, boundX, boundY, targetX, targetY, startNodeID, targetNodeID, depth);

        for (i = 0; i < rc.length; i++) {
            hit = findCrossPoint(rc[i], _validatedEdges);
            if (hit._hitType != 2) {
                if (hit._hitObstacle._startNodeID == rc[i]._startNodeID) {
                    return rc2;
                }
            }
        }
        return rc;
    }

    /**
     * Lays an axis-aligned edge from the start to one link spacing short of the target point,
     * validates it, and pushes the direction of the newest non-empty validated edge, the move's
     * own direction being the default. A diagonal pair returns null and pushes nothing. Example:
     * (0,0) to (0,100), spacing 10: edge (0,0)-(0,90), default 3.
     */
    private Edge placeNewEdge(double startX, double startY, double targetX, double targetY) {
        Edge rc = null;

        if (algoDebug2) debugStream.println("placing " + startX + "," + startY + "-" + targetX + "," + targetY);
        if (startX == targetX && startY <= targetY) {
            rc = new Edge(startX, startY, targetX, targetY - _linkSpacing, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            addValidatedEdge(rc);
            _direction.push(new Integer(findLastValidatedDirection(3)));
        } else if (startX == targetX && startY >= targetY) {
            rc = new Edge(startX, startY, targetX, targetY + _linkSpacing, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            addValidatedEdge(rc);
            _direction.push(new Integer(findLastValidatedDirection(1)));
        } else if (startY == targetY && startX <= targetX) {
            rc = new Edge(startX, startY, targetX - _linkSpacing, targetY, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            addValidatedEdge(rc);
            _direction.push(new Integer(findLastValidatedDirection(2)));
        } else if (startY == targetY && startX >= targetX) {
            rc = new Edge(startX, startY, targetX + _linkSpacing, targetY, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            addValidatedEdge(rc);
            _direction.push(new Integer(findLastValidatedDirection(4)));
        }
        return rc;
    }

    /**
     * One following step: a move that crosses something is cut back to the hit plus (deltaX,
     * deltaY), one spacing short. If it still crosses, nothing is added and following resumes from
     * (x, y); otherwise the edge is validated. Example: left from (100,50) with a hit at x 60 and
     * deltaX 10 stops at (70,50). The first check's hit is passed on, so a free move arrives as
     * type 2.
     */
    private void proposeEdge(double x, double y, double x2, double y2, int currentDir, int nextDir, double deltaX, double deltaY) {
        Hit h;
        Edge proposed = new Edge(x, y, x2, y2, 4, _startNodeID, _targetNodeID, _currLinkID, true);
        if (algoDebug2) debugStream.pushln("propose " + currentDir + " " + nextDir + " " + proposed);
        h = findCrossPoint(proposed, _validatedEdges);
        if (h._hitType == 2) {
            if (algoDebug2) debugStream.println("no hits, route again");
        } else {
            if (algoDebug2) {
                debugStream.println("Hit " + h + " follow again with " + proposed);
            }
            x2 = proposed._startAndEnd[2] = h._x + deltaX;
            y2 = proposed._startAndEnd[3] = h._y + deltaY;
        }
        if (findCrossPoint(proposed, _validatedEdges)._hitType != 2) {
            x2 = x;
            y2 = y;
        } else {
            addValidatedEdge(proposed);
        }
        _direction.push(new Integer(currentDir));
        _direction.push(new Integer(nextDir));
        followObstacle(x2, y2, h);
        if (algoDebug2) debugStream.pop();
    }

    /**
     * Merges staircase corners of the path on copies, keeping _obstacles in step as removePeaks
     * does. The first three edges are copied unchanged; each later edge is compared with
     * vorvorletzte, and if removeCornersHitTest accepts, the new edge is stretched back to
     * vorvorletzte's start coordinate, vorvorletzte is cut or stretched to the new edge's line,
     * and letzte and vorletzte are removed. Returns whether anything merged.
     */
    private boolean removeCorners() {
        if (_validatedEdges.size() < 3) return false;
        // Merges corner sequences of the validated path into fewer edges
        boolean rc = false;
        EdgeList fixedPath = new EdgeList(this, null);
        Edge bestGuess;
        double firstStartX, firstStartY, firstEndX, firstEndY;
        double bestStartX, bestStartY, bestEndX, bestEndY;
        Hit h1;
        Hit h2;

        // Erst einmal alle Kanten aus der Hindernisliste entfernen
        for (int i = 0; i < _validatedEdges.size(); i++) {
            _obstacles.remove(_validatedEdges.get(i));
        }

        // erste nehmen wir frisch, dann hat das fixedPath schon eine
        // ver-clusterte Ausgangslage ...
        bestGuess = new Edge(_validatedEdges.get(0));
        fixedPath.add(bestGuess);

        _obstacles.add(bestGuess);
        for (int i = 1; i < _validatedEdges.size(); i++) {
            bestGuess = new Edge(_validatedEdges.get(i));
            bestStartX = bestGuess._startAndEnd[0];
            bestStartY = bestGuess._startAndEnd[1];
            bestEndX = bestGuess._startAndEnd[2];
            bestEndY = bestGuess._startAndEnd[3];
            // wir benötigen mind. 2 echte Kanten
            // und 1 Hypo-Kante, um eine 3er-Lücke
            // notfalls ausfüllen zu können
            if (fixedPath.size() < 3) {
                fixedPath.add(bestGuess);
                // place also wird bei größeren Pfaden
                // im if gemacht
                _obstacles.add(bestGuess);
                continue;
            }

            Edge letzte = fixedPath.get(fixedPath.size() - 1);
            Edge vorletzte = fixedPath.get(fixedPath.size() - 2);
            Edge vorvorletzte = fixedPath.get(fixedPath.size() - 3);
            firstStartX = vorvorletzte._startAndEnd[0];
            firstStartY = vorvorletzte._startAndEnd[1];
            firstEndX = vorvorletzte._startAndEnd[2];
            firstEndY = vorvorletzte._startAndEnd[3];
            // Horizontal new edge. The first two cases leave the path alone: vorvorletzte starts
            // at the link start and the new edge lies behind that start, or the new edge ends at
            // the target with vorvorletzte starting on its far side.
            if (bestStartY == bestEndY) {
                // Erster Fall: clustern mit Start- bzw. Target-Punkt
                if (firstStartX == _currStart[0] && firstStartY == _currStart[1]
                        && ((firstStartY <= firstEndY && bestStartY <= firstStartY) ||
                            (firstEndY <= firstStartY && bestStartY >= firstStartY))) {
                    fixedPath.add(bestGuess);
                    _obstacles.add(bestGuess);
                    continue;
                } else if (bestEndX == _currTarget[0] && bestEndY == _currTarget[1]
                        && ((bestEndX <= bestStartX && firstStartX <= bestEndX) ||
                            (bestStartX <= bestEndX && firstStartX >= bestEndX))) {
                    fixedPath.add(bestGuess);
                    _obstacles.add(bestGuess);
                    continue;
                } else if ((bestStartY <= ((firstStartY >= firstEndY) ? firstStartY : firstEndY)) &&
                        (bestStartY > ((firstStartY < firstEndY) ? firstStartY : firstEndY)) &&
                        (((firstStartX <= bestEndX && bestEndX <= bestStartX)) ||
                                ((firstStartX >= bestEndX && bestEndX >= bestStartX)))) {
                    // Zweiter Fall: clustern mit der ersten Kante - nur anfügen, wenn
                    // nicht mit einem schwebenden Ende des ver-clusterten Stuecks das i-te
                    // clustert wuerde
                    bestGuess._startAndEnd[0] = firstStartX;
                    // findCrossPoint searches _obstacles; fixedPath only decides whether a self
                    // crossing counts as type 3 to 5.
                    Hit h3 = findCrossPoint(bestGuess, fixedPath);
                    if (removeCornersHitTest(h3, bestGuess)) {
                        // Entfernt letzte mittlere Kante und ersetzt
                        // die erste Kante mit der cluster-Kante
                        fixedPath.remove(vorletzte);
                        _obstacles.remove(vorletzte);
                        if (algoDebug2) debugStream.println("xremove " + vorletzte);
                        // Die letzte Kante wird auch weggemacht
                        fixedPath.remove(letzte);
                        _obstacles.remove(letzte);
                        if (algoDebug2) debugStream.println("xremove " + letzte);
                        _obstacles.remove(vorvorletzte);
                        vorvorletzte._startAndEnd[3] = bestEndY;
                        _obstacles.add(vorvorletzte);
                        if (algoDebug2) debugStream.println("xchange " + vorvorletzte);
                        fixedPath.add(bestGuess);
                        if (algoDebug2) debugStream.println("xchange " + bestGuess);
                        _obstacles.add(bestGuess);
                        rc = true;
                    } else {
                        // Hmm... dann clustern wir nicht
                        bestGuess._startAndEnd[0] = bestStartX;
                        fixedPath.add(bestGuess);
                        // place also wird bei größeren Pfaden
                        // im if gemacht
                        _obstacles.add(bestGuess);
                    }
                } else {
                    // Dritter Fall: Clustern in der 'Mitte'
                    _obstacles.remove(vorvorletzte);

                    // Otherwise vorvorletzte is stretched or cut to the new row and the new edge
                    // starts at its x; both must pass, with vorvorletzte out of _obstacles so it
                    // does not block itself, and both are restored on failure. Example:
                    // (0,0)-(0,50), (0,50)-(30,50), (30,50)-(30,80), new (30,80)-(60,80) become
                    // (0,0)-(0,80) and (0,80)-(60,80).
                    bestGuess._startAndEnd[0] = firstStartX;
                    vorvorletzte._startAndEnd[3] = bestEndY;
                    h1 = findCrossPoint(bestGuess, fixedPath);
                    h2 = findCrossPoint(vorvorletzte, fixedPath);
                    if (removeCornersHitTest(h1, bestGuess) &&
                            removeCornersHitTest(h2, vorvorletzte)) {
                        if (algoDebug2) debugStream.println("hit1=" + h1);
                        if (algoDebug2) debugStream.println("hit2=" + h2);
                        fixedPath.remove(vorletzte);
                        _obstacles.remove(vorletzte);
                        fixedPath.remove(letzte);
                        _obstacles.remove(letzte);
                        if (algoDebug2) debugStream.println("x2remove " + vorletzte);
                        if (algoDebug2) debugStream.println("x2remove " + letzte);
                        _obstacles.add(vorvorletzte);

                        fixedPath.add(bestGuess);
                        _obstacles.add(bestGuess);
                        rc = true;
                    } else {
                        bestGuess._startAndEnd[0] = bestStartX;
                        vorvorletzte._startAndEnd[3] = firstEndY;
                        _obstacles.add(vorvorletzte);

                        fixedPath.add(bestGuess);
                        // place also wird bei größeren Pfaden
                        // im if gemacht
                        _obstacles.add(bestGuess);
                    }
                }
            } else if (bestStartX == bestEndX) {
                // Erster Fall: clustern mit Start- bzw. Target-Punkt
                if (firstStartX == _currStart[0] && firstStartY == _currStart[1]
                        && ((firstStartX <= firstEndX && bestStartX <= firstStartX) ||
                            (firstEndX <= firstStartX && bestStartX >= firstStartX))) {
                    // Vertical new edge: the same four cases with x and y swapped, starting with
                    // the one that keeps the path near the link start.
                    fixedPath.add(bestGuess);
                    _obstacles.add(bestGuess);
                    continue;
                } else if (bestEndX == _currTarget[0] && bestEndY == _currTarget[1]
                        && ((bestEndY <= bestStartY && firstStartY <= bestEndY) ||
                            (bestStartY <= bestEndY && firstStartY >= bestEndY))) {
                    fixedPath.add(bestGuess);
                    _obstacles.add(bestGuess);
                    continue;
                } else if ((bestStartX <= ((firstStartX >= firstEndX) ? firstStartX : firstEndX)) &&
                        (bestStartX > ((firstStartX < firstEndX) ? firstStartX : firstEndX)) &&
                        (((firstStartY <= bestEndY && bestEndY <= bestStartY))
                                || ((firstStartY >= bestEndY && bestEndY >= bestStartY)))) {
                    bestGuess._startAndEnd[1] = firstStartY;
                    Hit h3 = findCrossPoint(bestGuess, fixedPath);
                    if (removeCornersHitTest(h3, bestGuess)) {
                        // Entfernt letzte mittlere Kante und ersetzt
                        // die erste Kante mit der cluster-Kante
                        fixedPath.remove(vorletzte);
                        _obstacles.remove(vorletzte);
                        if (algoDebug2) debugStream.println("yremove " + vorletzte);
                        // Die letzte Kante wird auch weggemacht
                        fixedPath.remove(letzte);
                        _obstacles.remove(letzte);
                        if (algoDebug2) debugStream.println("yremove " + vorletzte);
                        _obstacles.remove(vorvorletzte);
                        vorvorletzte._startAndEnd[2] = bestEndX;
                        _obstacles.add(vorvorletzte);
                        if (algoDebug2) debugStream.println("ychange " + vorletzte);
                        fixedPath.add(bestGuess);
                        _obstacles.add(bestGuess);
                        rc = true;
                    } else {
                        bestGuess._startAndEnd[1] = bestStartY;
                        fixedPath.add(bestGuess);
                        // place also wird bei größeren Pfaden
                        // im if gemacht
                        _obstacles.add(bestGuess);
                    }
                } else {
                    _obstacles.remove(vorvorletzte);

                    bestGuess._startAndEnd[1] = firstStartY;
                    vorvorletzte._startAndEnd[2] = bestEndX;
                    h1 = findCrossPoint(bestGuess, fixedPath);
                    h2 = findCrossPoint(vorvorletzte, fixedPath);
                    if (removeCornersHitTest(h1, bestGuess) &&
                            removeCornersHitTest(h2, vorvorletzte)) {
                        fixedPath.remove(vorletzte);
                        _obstacles.remove(vorletzte);
                        if (algoDebug2) debugStream.println("y2remove " + vorletzte);
                        fixedPath.remove(letzte);
                        _obstacles.remove(letzte);
                        if (algoDebug2) debugStream.println("y2remove " + vorletzte);

                        _obstacles.add(vorvorletzte);

                        fixedPath.add(bestGuess);
                        _obstacles.add(bestGuess);
                        rc = true;
                    } else {
                        bestGuess._startAndEnd[1] = bestStartY;
                        vorvorletzte._startAndEnd[2] = firstEndX;
                        _obstacles.add(vorvorletzte);

                        fixedPath.add(bestGuess);
                        // place also wird bei größeren Pfaden
                        // im if gemacht
                        _obstacles.add(bestGuess);
                    }
                }
            } else {
                // A diagonal edge is kept as it is.
                fixedPath.add(bestGuess);
                // place also wird bei größeren Pfaden
                // im if gemacht
                _obstacles.add(bestGuess);
            }
        }
        // The merged copies replace the path.
        _validatedEdges.clear();  //alte Connects dort entfernen
        for (int i = 0; i < fixedPath.size(); i++) {
            _validatedEdges.add(fixedPath.get(i));
        }
        fixedPath.clear();
        return rc;
    }
}
