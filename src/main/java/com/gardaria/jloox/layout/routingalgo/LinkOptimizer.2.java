package com.gardaria.jloox.layout.routingalgo;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxHandle;

import java.awt.Color;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

public class LinkOptimizer {
    public static boolean algoDebug = false;
    public static int fullDebug = -1;
    static boolean algoDebug2 = false;
    static DebugPrintStream debugStream = new DebugPrintStream();
    private boolean _judgeByTargetLocation;
    private boolean _judgeByObstacleLength;
    private boolean _judgeByDistanceToTarget;
    private boolean _globalTargetDetection;
    private boolean _simplify;
    private int _linkSpacing;
    private int _maxEdgeNumber;
    private int _maxRoutingRecursion;
    Node[] _nodes = null;
    private ArrayList _hitList = new ArrayList();
    private EdgeList _obstacles = new EdgeList(this, Color.red);
    private EdgeList _validatedEdges = new EdgeList(this, Color.green);
    private Hashtable _componentToNode = new Hashtable();
    private Hashtable _handleIDToLxLink = new Hashtable();
    private Hashtable _nodeToComponent = new Hashtable();

    private double[] _currStart = null;
    private double[] _currTarget = null;
    private LxAbstractLink[] _linksToRoute = null;
    private LxComponent[] _nodesToRoute = null;
    private boolean tryAgain = false;
    private boolean _cut = false;
    private boolean _wasToggled = false;
    private int _absoluteStartSector = -1;
    private int _absoluteTargetSector = -1;
    private int _currStartSector = -1;
    private int _currTargetSector = -1;
    final Settings settings;

    // Shared scratch points used by getIntersection
    private static Point2D.Double getIntersectionRtn = new Point2D.Double();
    private static Point2D.Double getIntersectionPu = new Point2D.Double();
    private static Point2D.Double getIntersectionPv = new Point2D.Double();
    private static Point2D.Double getIntersectionPw = new Point2D.Double();

    private void acceptRoute(Edge start, Edge finished, Edge nochmal) {
        double[] currTarget = null;
        double[] currStart = null;
        // After a cut only the start edge is committed, and routing resumes from its end toward
        // that same point. Otherwise both edges are committed and routing heads for the first
        // recorded hit, read before the hit list is cleared.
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
        // The start sector follows the last committed non-zero-length edge, if there is one.
        _currStartSector = this.findLastValidatedDirection(_currStartSector);
        this.routeFromStartToTarget(currStart[0], currStart[1], currTarget[0], currTarget[1], 1);
    }

    private int findLastValidatedDirection(int def) {
        for (int i = _validatedEdges.size() - 1; i >= 0; i--) {
            Edge edge = (Edge) _validatedEdges.get(i);
            if (edge.getLength() != 0D) {
                return edge.getDirection();
            }
        }
        return def;
    }

    private double[] addValidatedEdge(Edge next) {
        double[] currStart = null;
        // A zero-length edge is not stored, but its end point is still returned as the next start.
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
        // The first two edges are taken as they are. From the third on, thinkAboutIt decides the
        // next start point.
        if (_validatedEdges.size() < 2) {
            _validatedEdges.add(next);
            // Committed edges also become obstacles, so later segments route around them.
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

    private void removeValidatedEdge(Edge obsolete) {
        // The edge stays in the obstacle list.
        _validatedEdges.remove(obsolete);
        if (algoDebug2) {
            debugStream.println("Removed " + obsolete);
        }
    }
    

    private int calculateMaxBundleSize() {
        int maxSize = 1;
        for (int i = 0; i < _nodes.length; i++) {
            Enumeration handles1 = _nodes[i]._handles.keys();
            while (handles1.hasMoreElements()) {
                Handle handle1 = (Handle) handles1.nextElement();
                // Map values are the partner handle at the other end of the link, so id is the
                // partner's node. size counts links from this node to that same node. The result
                // is at least 1, even for nodes without handles.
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

    private boolean checkIfOutOfThePot(double startX, double startY) {
        // Each abort sets tryAgain and restores the simplify setting before returning true.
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
        // The recursion count is raised before it is checked, so this call counts toward the
        // limit.
        this.recursionIncrease("checkIfOutOfThePot");
        if (this.getRecursionControl() > _maxRoutingRecursion) {
            this.tryAgain("Too many recursion levels");
            _simplify = settings.SIMPLIFY;
            return true;
        }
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
            // Any cross point other than type 2.0 returns false and leaves routing state
            // untouched. Only when every edge of the direct path passes is state reset and routing
            // restarted from the start point.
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

    private boolean collectInfo() {
        // Fails and clears both inputs if either list is missing or empty.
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
            // A non-zoomable component keeps its screen size, so its size is divided by the zoom
            // factor and placed around its unchanged centre. Example: width 100 at zoom 2 gives
            // w=50 and x=centerX-25. If the zoom lookup throws, scale stays 1.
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
            // A link end whose component is not in _nodesToRoute yields a null node, and the
            // following dereference throws.
            fromNode = (Node) _componentToNode.get(fromComponent);
            th = link.getHandle2();
            LxComponent toComponent = th.getComponent();
            toNode = (Node) _componentToNode.get(toComponent);

            if (settings.DEDUCE_SECTORS_FROM_HANDLES == true) {
                // The handle's centre is a relative offset scaled by the node size. For example,
                // 0.5 on a node 40 wide puts the handle 20 right of the node centre.
                updatedX = fromNode.getCenterX() + (fh.getCenterX() * fromNode.getWidth());
                updatedY = fromNode.getCenterY() + (fh.getCenterY() * fromNode.getHeight());
                fromHandle = new Handle(fromNode, updatedX, updatedY, true);
                // Only the start handle's ID is mapped to the link, because drawLinks looks links
                // up by their start handle.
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

            // Counters are incremented before use, so sort indices on each node start at 1 and
            // follow link order.
            fromNode._handleSortCounter++;
            toNode._handleSortCounter++;
            fromHandle._sortIndex = fromNode._handleSortCounter;
            toHandle._sortIndex = toNode._handleSortCounter;

            // Each node maps its own handle to the partner handle on the opposite node.
            fromNode._handles.put(fromHandle, toHandle);
            toNode._handles.put(toHandle, fromHandle);

        }
        return true;
    }

    private void directionJudgement(Handle h) {
        int recCount = this.getRecursionControl();
        if (algoDebug2) {
            debugStream.println("directionJudgement");
        }
        
        byte b = 0;
        // try every combination of the four judgement flags until one succeeds
        for (b = 0; b <= 15 && tryAgain; b++) {
            // Each attempt restarts from the same recursion count and the same absolute sectors,
            // so earlier tries do not use up the budget of later ones.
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
        _judgeByTargetLocation = settings.JUDGE_BY_DISTANCE_TO_TARGET;
        _judgeByObstacleLength = settings.JUDGE_BY_OBSTACLE_LENGTH;
        _judgeByDistanceToTarget = settings.JUDGE_BY_TARGET_LOCATION;
        _globalTargetDetection = settings.GLOBAL_TARGET_DETECTION;
    }

    private double distanceSq(Point2D p1, Point2D p2) {
        // Squared distance, compared against 1 to avoid a square root.
        return (p2.getX() - p1.getX()) * (p2.getX() - p1.getX())
            + (p2.getY() - p1.getY()) * (p2.getY() - p1.getY());
    }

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
                // Detailed tracing is on only for the link whose ID equals fullDebug, and only
                // while algoDebug is set.
                algoDebug2 = (algoDebug && link._LinkID == fullDebug);
                // Both nodes hold the same Link, so only the start side draws it.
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
                // Room for the start point, the start of every edge, the end of the last edge and
                // the target: 2 + 2n + 2 + 2.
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

                // setPath may reset startOnBorder, so it is saved and restored after each path
                // change.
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
                    // A path end within 1 unit of the component centre is treated as lying at the
                    // centre. Its neighbouring bend is then pushed 2 units further along the
                    // segment, and the other coordinate is kept so the segment stays orthogonal.
                    // Example: (10,10)-(30,10) moves the bend to (32,10).
                    if (distanceSq(end0, lxLink.getHandle1().getComponent().getCenter())
                        < 1) { //maybe even exact
                        end1 = lxLink.getPathPoint(1);
                        length = Math.sqrt(distanceSq(end1, end0));
                        angle =
                            Math.atan2(
                                end1.getY() - end0.getY(),
                                end1.getX() - end0.getX());
                        // An exact 45-degree segment counts as vertical.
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
    
    private static double perp(Point2D.Double u, Point2D.Double v){
        return u.x * v.y - u.y * v.x;
    }
    
    private static boolean pointInBox(double x, double y, double lx0, double ly0, double lx1, double ly1){
        return (x >= Math.min(lx0, lx1) && x <= Math.max(lx0, lx1) && y >= Math.min(ly0, ly1) && y <= Math.max(ly0, ly1));
    }

    /**
     * Returns a single shared static point that the next call overwrites, so callers must read or
     * copy x and y before calling again. Returns null when the segments do not touch.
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
            // uaTop is the cross product of the two direction vectors. Zero means the segments are
            // parallel, and because linesIntersect already held they are collinear and overlap.
            // Example: s (0,0)-(4,0), b (2,-1)-(2,1) give u=(4,0), v=(0,2), w=(-2,1), uaTop=8,
            // ua=4/8=0.5, point (2,0).
            if (uaTop != 0.0) {
                double ua = perp(getIntersectionPv, getIntersectionPw) / uaTop;

                // Calc intersection point
                getIntersectionRtn.setLocation(sx1 + ua * getIntersectionPu.x, sy1 + ua * getIntersectionPu.y);
                return getIntersectionRtn;
            }
            // The segments are parallel and overlap
            else {
                // For overlapping collinear segments, return the shared point nearest s's start:
                // s's start itself if it lies on b, otherwise the nearer b endpoint lying within
                // s. A squared distance is never negative, so -1 marks "not inside".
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


}
