package com.gardaria.jloox.layout.routingalgo;

import java.awt.Color;
import java.awt.geom.Point2D;

public class LinkOptimizer {

    private boolean _leftRouting;

    /**
     * Offsets are multiplied by linkIndex, so each further link between the same sides runs one
     * spacing farther out.
     */
    private int _linkSpacing;

    /**
     * the obstacle edges
     */
    private EdgeList _obstacles = new EdgeList(this, Color.RED);

    /**
     * the last obstacle edge that was set
     */
    private double[] _lastObstacleEdge = new double[4];

    /**
     * flag, indicating if the path is diagonally reflected
     */
    private boolean _diagonalReflected = false;

    /**
     * the relative position between the start and the end coordinate at which
     * the middle segment of a path is placed
     */
    private double _orthoCenter = 0.5;

    /**
     * offsets added to the segments of the several paths
     */
    private double[] _offsets = { 0, 0, 0, 0, 0 };

    /**
     * This stays -1 until set. Every Edge built here carries it together with the node IDs.
     */
    private int _currLinkID = -1;

    /**
     * This is added only to the larger getOffset value, which is used when the target lies left of
     * or above the start.
     */
    private double _minRoutingDistance;

    /**
     * the IDs of the start and target node of the link currently processed
     */
    private int _startNodeID = -1;

    /**
     * This stays -1 until set and is stamped on every built edge next to _startNodeID.
     */
    private int _targetNodeID = -1;

    /**
     * Static, so every LinkOptimizer shares this one point. getOffset overwrites it, and callers
     * read offset.x and offset.y right after the call, before any other getOffset call can replace
     * them.
     */
    private static final Point2D.Double offset = new Point2D.Double();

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

        // With a reflected path and right routing, h2 grows by _offsets[3] minus one spacing
        // before the middle line is placed.
        if (_diagonalReflected && !_leftRouting) {
            h2 = h2 + _offsets[3] - _linkSpacing;
        }

        // Example: h2 100, y2 200 and _orthoCenter 0.5 give y2part 50, so the middle segment aims
        // at y 150, moved by _offsets[3].
        double y2part = (y2 - h2) * _orthoCenter;
        double offsetBottom = _offsets[3];
        if (y1 < y2) { // we go down towards the target
            if (x1 > x2) {
                path = new Edge[3];
                // Going left subtracts the offset and going right adds it. The clamp keeps the
                // horizontal run between the two points.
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
                // x1 == x2, so one straight vertical edge is enough.
                path = new Edge[1];
                path[0] = new Edge(x1, y1, x2, y2, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            }
        } else {
            // The target is not below the start, so the path takes five segments. It drops
            // _offsets[3] below the start, crosses to halfX, climbs to _offsets[1] above the
            // target, crosses again, then enters the target.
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

    private Edge[] findOrthogonalPathFromSOUTHToSOUTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double x2 = endX;
        double y2 = endY;

        path = new Edge[3];
        double offset = _offsets[3];

        // The sign of _offsets[3] depends on direction, so links going left and right get
        // different loop depths.
        if (x1 >= x2) {
            offset = -offset;
        }

        // Example: spacing 10, linkIndex 2, _offsets[3] 4 and x1 < x2 give 10+10+20+4 = 44.
        double y2Offset = _linkSpacing + _linkSpacing + (_linkSpacing * linkIndex) + offset;

        // The horizontal run sits y2Offset below whichever point has the larger y, so the loop
        // passes under both ends.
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
        // Example: spacing 10, linkIndex 1, _minRoutingDistance 5, _offsets[2] 3 gives y2Offset
        // 10+10+10+5-3 = 32 and xOffset 10+3 = 13.
        double y2Offset = _linkSpacing * linkIndex + _linkSpacing + _linkSpacing + _minRoutingDistance - _offsets[2];

        double xOffset = _linkSpacing * linkIndex + _offsets[2];

        // The x comparison sets offset.y and the y comparison sets offset.x. Each takes the larger
        // y2Offset only when its comparison is strictly greater; equal coordinates get xOffset.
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

    private Edge[] findOrthogonalPathFromSOUTHToWEST(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        // If the target lies down and to the right, one bend reaches its west side.
        if (y1 < y2 && x1 < x2) { // we go down and to the right
            path = new Edge[2];
            path[0] = new Edge(x1, y1, x1, y2, 5, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x1, y2, x2, y2, 6, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {

            if (_diagonalReflected && !_leftRouting) {
                h2 += _offsets[2] - _linkSpacing;
            }

            // The offsets land in the shared offset point and must be read before another
            // getOffset call.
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

        // With a reflected path and right routing, h2 shrinks by _offsets[4] minus one spacing
        // before the middle line is placed.
        if (_diagonalReflected && !_leftRouting) {
            h2 = h2 - _offsets[4] + _linkSpacing;
        }

        // Example: h2 300, x2 100 and _orthoCenter 0.5 give w2part 100, so lineX starts at 200
        // before offsetRight is applied.
        double w2part = (h2 - x2) * _orthoCenter;
        double offsetRight = _offsets[4] - _linkSpacing;
        if (x1 > x2) { // the start lies right of the target
            if (y1 > y2) {
                path = new Edge[3];
                // The clamp keeps the vertical run within [x2, x1].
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
            // The start is not right of the target, so the path detours. All three offsets equal
            // offset.x, which makes the second and fourth segments vertical.
            getOffset(linkIndex, x1, y1, x2, y2);

            double x1Offset;
            double x2Offset;
            double arOffset;

            x1Offset = offset.x;
            x2Offset = offset.x;
            arOffset = offset.x;

            // The crossing runs at the mean y. For example, y1 40 and y2 120 give 80.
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

    private Edge[] findOrthogonalPathFromWESTToNORTH(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double h2 = startWidth;
        double x2 = endX;
        double y2 = endY;

        // If the start lies right of and above the target, one bend reaches its north side.
        if (x1 > x2 && y1 < y2) {
            path = new Edge[2];
            path[0] = new Edge(x1, y1, x2, y1, 5, _startNodeID, _targetNodeID, _currLinkID, true);
            path[1] = new Edge(x2, y1, x2, y2, 6, _startNodeID, _targetNodeID, _currLinkID, true);
        } else {

            if (_diagonalReflected && !_leftRouting) {
                h2 += _offsets[2] - _linkSpacing;
            }

            // Unlike getOffset, this does not depend on direction. For example, spacing 10,
            // linkIndex 2 and _offsets[2] 3 give 23 left of the start and 23 above the target.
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

            // The horizontal run lies offset.y below the target, so the last segment enters its
            // south side going up.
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

    private Edge[] findOrthogonalPathFromWESTToWEST(double startX, double startY, double startWidth, double startHeight, double endX, double endY, int linkIndex) {
        Edge[] path = null;
        double x1 = startX;
        double y1 = startY;
        double x2 = endX;
        double y2 = endY;
        path = new Edge[3];
        double offset = _offsets[4];
        // The sign of _offsets[4] depends on whether the start is lower, so links going up and
        // down get different loop widths.
        if (y1 >= y2) {
            offset = -offset;
        }
        double x2Offset = _linkSpacing + _linkSpacing + (_linkSpacing * linkIndex) + offset;

        // The vertical run sits x2Offset left of whichever point has the smaller x, so the loop
        // passes west of both ends.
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
        // Each start and end side pair has its own builder. Every builder gets the same arguments,
        // whatever it reads.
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
        // Reached only for a side outside 1 to 4. The stack trace goes to System.out and the
        // caller gets null instead of a path.
        return null;
    }

    /**
     * Returns the far end of the first obstacle edge, in list order, that ends at (x, y). With no
     * match it returns a new array holding (x, y) itself.
     */
    private double[] findOtherEndPoint(double x, double y, double ignoreX, double ignoreY) {
        double[] res = { x, y };
        Edge currEdge = null;
        int count = _obstacles.size();
        for (int i = 0; i < count; i++) {
            currEdge = _obstacles.get(i);
            // Both far-end coordinates must differ from the ignored point, so an edge whose far
            // end shares only x or only y with it is skipped as well. Endpoints match by exact
            // double equality.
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
     * Overwrites the reused array in place, so an earlier caller holding it sees the new edge.
     */
    private void setObstacleEdge(double x1, double y1, double x2, double y2) {
        _lastObstacleEdge[0] = x1;
        _lastObstacleEdge[1] = y1;
        _lastObstacleEdge[2] = x2;
        _lastObstacleEdge[3] = y2;
    }
}
