/*
 * Models one straight segment of a route as a coordinate array [x1,y1,x2,y2], together with a type
 * code, start and target node IDs, a link ID and a hit counter. Each constructor takes the next
 * value of a class-wide counter as the edge ID. When asked, it straightens a diagonal segment by
 * moving only its end point. getDirection reports the segment's heading using Handle's sector
 * codes, and getLength gives its x plus y extent.
 */
package com.gardaria.jloox.layout.routingalgo;

public class Edge {
    /**
     * Type codes passed in as edgeType and kept in _edgeType; no method in this class reads them.
     */
    public static final int NODE_NORTH = 0;
    public static final int NODE_EAST = 1;
    public static final int NODE_SOUTH = 2;
    public static final int NODE_WEST = 3;

    public static final int ORTHO_1_EDGE = 4;
    public static final int ORTHO_2_EDGE = 5;
    public static final int ORTHO_3_EDGE = 6;
    public static final int ORTHO_4_EDGE = 7;
    public static final int ORTHO_5_EDGE = 8;
    public static final int ORTHO_6_EDGE = 9;
    public static final int ORTHO_7_EDGE = 10;
    public static final int ORTHO_8_EDGE = 11;
    public static final int ORTHO_9_EDGE = 12;
    public static final int ORTHO_10_EDGE = 13;
    public static final int ORTHO_11_EDGE = 14;
    public static final int ORTHO_12_EDGE = 15;
    public static final int ORTHO_13_EDGE = 16;

    public static final int START_TO_R1 = 17;
    public static final int R1_TO_R2 = 18;

    public static final int SHORTCUT_EDGE = 19;

    /**
     * Shared by every Edge and pre-incremented, so the first edge gets ID 0, the next 1, and so
     * on.
     */
    private static int _instanceCounter = -1;
    private final int _edgeID;
    final int _startNodeID;
    final int _targetNodeID;
    final int _linkID;
    /**
     * Raised only through addHit, which returns the new count, e.g. 1 after the first call.
     */
    int _hitCount = 0;

    double[] _startAndEnd = null; //[x1,y1,x2,y2]
    final int _edgeType;
    boolean _cutsThrough = false;
    boolean _isOrthogonal = false;

    public Edge(Edge edgeToCopy) {
        _instanceCounter++;
        _edgeID = _instanceCounter;
        _startAndEnd = new double[] { edgeToCopy._startAndEnd[0],
                edgeToCopy._startAndEnd[1], edgeToCopy._startAndEnd[2],
                edgeToCopy._startAndEnd[3] };
        // The coordinates go into a new array, so straightening the copy below leaves the source
        // edge's points unchanged.
        _edgeType = edgeToCopy._edgeType;
        _startNodeID = edgeToCopy._startNodeID;
        _targetNodeID = edgeToCopy._targetNodeID;
        _linkID = edgeToCopy._linkID;
        _isOrthogonal = edgeToCopy._isOrthogonal;
        // The orthogonal flag is copied, and when it is set the copy is straightened again on its
        // own array.
        if (_isOrthogonal) makeOrthogonal();
    }

    public Edge(double x1, double y1, double x2, double y2, int edgeType,
            int nodeID1, int nodeID2, int linkID, boolean forceOrthogonal) {
        _instanceCounter++;
        _edgeID = _instanceCounter;
        _startAndEnd = new double[] { x1, y1, x2, y2 };

        _edgeType = edgeType;
        _startNodeID = nodeID1;
        _targetNodeID = nodeID2;
        _linkID = linkID;

        if (forceOrthogonal) makeOrthogonal();
    }

    public Edge(double[] startAndEndPoint, int edgeType, int nodeID1,
            int nodeID2, boolean forceOrthogonal) {
        _instanceCounter++;
        _edgeID = _instanceCounter;
        // The caller's array is kept as is, so makeOrthogonal below, and any later change through
        // either reference, affects both the caller and this edge.
        _startAndEnd = startAndEndPoint;

        _edgeType = edgeType;
        _startNodeID = nodeID1;
        _targetNodeID = nodeID2;
        // Edges built this way carry no link, marked by -1.
        _linkID = -1;

        if (forceOrthogonal) makeOrthogonal();
    }

    // collapses a diagonal edge onto its longer axis by moving the end point
    private void makeOrthogonal() {
        if (_startAndEnd[0] == _startAndEnd[2]
                || _startAndEnd[1] == _startAndEnd[3]) {
            //horizontal || vertical, requires nothing
            return;
        }
        // The shorter axis collapses and ties go vertical: (0,0)->(3,10) has |dx| 3 <= |dy| 10, so
        // x2 becomes 0 and the edge is (0,0)->(0,10); the start point never moves.
        if (Math.abs(_startAndEnd[0] - _startAndEnd[2]) <= Math
                .abs(_startAndEnd[1] - _startAndEnd[3])) {
            _startAndEnd[2] = _startAndEnd[0];
        } else {
            _startAndEnd[3] = _startAndEnd[1];
        }
    }

    int addHit() {
        _hitCount++;
        return _hitCount;
    }

    public String toString() {
        return (new StringBuffer(_edgeID + " ").append("[")
                .append(_startAndEnd[0]).append(",").append(_startAndEnd[1])
                .append("->").append(_startAndEnd[2]).append(",")
                .append(_startAndEnd[3]).append("]")).toString();
    }

    public String idString() {
        return this._edgeID + "";
    }

    /**
     * X is tested before y, so a diagonal edge reports WEST or EAST. A zero-length edge returns
     * NODE_NORTH, whose value 0 equals Handle.NOT_SPECIFIED.
     */
    public int getDirection() {
        if (_startAndEnd[2] < _startAndEnd[0]) {
            return Handle.WEST; //west-east
        } else {
            if (_startAndEnd[2] > _startAndEnd[0]) {
                return Handle.EAST; //west-east
            } else {
                if (_startAndEnd[3] < _startAndEnd[1]) {
                    return Handle.NORTH; //north-south
                } else {
                    if (_startAndEnd[3] > _startAndEnd[1]) {
                        return Handle.SOUTH; //north-south
                    } else {
                        if (LinkOptimizer.algoDebug2) {
                            LinkOptimizer.debugStream.println("NO HANDLE "
                                    + getLength() + "");
                        }
                        return NODE_NORTH; //NO HANDLE !!!
                    }
                }
            }
        }
    }

    /**
     * Manhattan length, which equals the true length for horizontal or vertical edges;
     * (0,0)->(3,4) gives 7.
     */
    public double getLength() {
        return (Math.abs(_startAndEnd[2] - _startAndEnd[0]) + Math
                .abs(_startAndEnd[3] - _startAndEnd[1]));
    }

    public double getX1() {
        return _startAndEnd[0];
    }

    public double getY1() {
        return _startAndEnd[1];
    }
    public double getX2() {
        return _startAndEnd[2];
    }
    public double getY2() {
        return _startAndEnd[3];
    }
}
