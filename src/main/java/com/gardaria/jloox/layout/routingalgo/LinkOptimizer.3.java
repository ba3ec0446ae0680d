package com.gardaria.jloox.layout.routingalgo;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * Builds orthogonal edge sequences between node sides and finds where a new edge first meets an
 * obstacle. Edge type codes mark the shape: 4 is straight, 5 and 6 one bend, 7 to 12 three or five
 * segments, 13 to 16 four segments.
 */
public class LinkOptimizer {
    private boolean _ignoreAllObstacles;
    private boolean _ignoreBundleHit;
    private boolean _ignoreOrthogonalCrossings;
    private boolean _ignoreLinkObstacles;
    private boolean _ignoreNodeObstacles;
    private boolean _ignoreSelfHit;
    private int _closeRange;
    private boolean _leftRouting;
    private int _linkSpacing;
    Node[] _nodes = null;
    private EdgeList _obstacles = new EdgeList(this, Color.red);
    private double[] _currStart = null;
    private double[] _currTarget = null;
    private boolean _diagonalReflected = false;
    /**
     * Fraction of the bound-to-target gap where a middle bend is placed. 0.5 puts it halfway.
     */
    private double _orthoCenter = 0.5;
    private double[] _offsets = {0.0, 0.0, 0.0, 0.0, 0.0};
    private int _currLinkID = -1;
    private double _minRoutingDistance;
    private int _startNodeID = -1;
    private int _targetNodeID = -1;

    // Finds the obstacle crossed closest to the start of the edge; hits on the link's own
    // recent path edges are reported with the types 3, 4 and 5.
    private Hit findCrossPoint(Edge newEdge, EdgeList pathEdges) {
        Hit hit = new Hit();
        hit._crossedEdge = newEdge;
        Node startNode = this._nodes[newEdge._startNodeID];
        Node targetNode = this._nodes[newEdge._targetNodeID];
        // Nodes whose centers lie closer than _closeRange get no obstacle check at all, and the
        // returned hit carries only _crossedEdge.
        if (distanceP1P2(startNode.getCenterX(), startNode.getCenterY(),
                targetNode.getCenterX(), targetNode.getCenterY()) < this._closeRange) {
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
            // Zero-length obstacles cannot be crossed and are skipped.
            if (ox1 == ox2 && oy1 == oy2)
                continue;
            // Box rejection uses strict comparisons, so an obstacle whose box only touches the
            // edge's box still goes to the exact intersection test.
            if (ox1 > x1 && ox1 > x2 && ox2 > x1 && ox2 > x2)
                continue;
            if (ox1 < x1 && ox1 < x2 && ox2 < x1 && ox2 < x2)
                continue;
            if (oy1 > y1 && oy1 > y2 && oy2 > y1 && oy2 > y2)
                continue;
            if (oy1 < y1 && oy1 < y2 && oy2 < y1 && oy2 < y2)
                continue;
            // Border edges of the start node are passed over when the new edge begins at the
            // current start point, or runs parallel to the border, or the border ends on the new
            // edge's start x or y. This lets a segment leave its own node without counting as a
            // crossing. _currStart must be set by then.
            if (newEdge._startNodeID == obstacle._startNodeID && isNodeEdge(obstacle._edgeType) && (x1 == this._currStart[0] && y1 == this._currStart[1] || (x1 == x2 && ox1 == ox2) || (y1 == y2 && oy1 == oy2) || ox2 == x1 || oy2 == y1))
                continue;
            // Same rule for the target node's borders, checked against the new edge's end point
            // and _currTarget.
            if (newEdge._targetNodeID == obstacle._startNodeID && isNodeEdge(obstacle._edgeType) && (x2 == this._currTarget[0] && y2 == this._currTarget[1] || (x1 == x2 && ox1 == ox2) || (y1 == y2 && oy1 == oy2) || ox1 == x2 || oy1 == y2))
                continue;
            if (this._ignoreBundleHit && !isNodeEdge(obstacle._edgeType) && newEdge._startNodeID == obstacle._startNodeID)
                continue;
            if (this._ignoreBundleHit && !isNodeEdge(obstacle._edgeType) && newEdge._targetNodeID == obstacle._targetNodeID)
                continue;
            // A vertical edge crossing a horizontal link segment is skipped only when the
            // segment's y differs from both end y's of the edge. Meeting at an end point is still
            // a hit. The horizontal case mirrors this.
            if (this._ignoreOrthogonalCrossings && !isNodeEdge(obstacle._edgeType) && ((x1 == x2 && oy1 == oy2 && Math.abs(y2 - oy1) > 0.0D && Math.abs(y1 - oy1) > 0.0D) || (y1 == y2 && ox1 == ox2 && Math.abs(x2 - ox1) > 0.0D && Math.abs(x1 - ox1) > 0.0D)))
                continue;
            if (this._ignoreSelfHit && newEdge._linkID == obstacle._linkID)
                continue;
            // With _ignoreLinkObstacles, only link edges leaving the same start node are still
            // tested.
            if (this._ignoreLinkObstacles && !isNodeEdge(obstacle._edgeType) && obstacle._startNodeID != newEdge._startNodeID)
                continue;
            if (this._ignoreNodeObstacles && isNodeEdge(obstacle._edgeType))
                continue;
            // The link's own edge that ends exactly where this edge starts is its preceding
            // segment, so touching it is no crossing. It still counts if the new edge ends inside
            // that segment's box, which means the path folds back on itself.
            if (ox2 == x1 && oy2 == y1 && !isNodeEdge(obstacle._edgeType) && obstacle._linkID == newEdge._linkID && ((x1 == x2 && y1 == y2) || !pointInBox(x2, y2, ox1, oy1, ox2, oy2)))
                continue;
            Point2D intersection = getIntersection(x1, y1, x2, y2, ox1, oy1,
                    ox2, oy2);
            if (intersection != null) {
                double distanceSq = intersection.distanceSq(x1, y1);
                // Obstacles of other links outrank the link's own edges. A self-link hit is
                // dropped once another link's hit is held. A hit on another link discards a held
                // self-link hit by resetting bestDistance, whatever its distance.
                if (obstacle._linkID == newEdge._linkID) {
                    if (hit._hitObstacle != null && hit._hitObstacle._linkID != newEdge._linkID)
                        continue;
                } else if (hit._hitObstacle != null && hit._hitObstacle._linkID == newEdge._linkID) {
                    bestDistance = -1.0D;
                }
                // Squared distances are compared, which keeps the order without a square root. On
                // a tie the later obstacle in the list wins.
                if (bestDistance == -1.0D || distanceSq <= bestDistance) {
                    bestDistance = distanceSq;
                    hit._hitType = 1;
                    hit._hitObstacle = obstacle;
                    hit._x = intersection.getX();
                    hit._y = intersection.getY();
                }
            }
        }
        // A self-link hit is tested against the last three path edges, newest first. It is typed
        // 3, 4 or 5 by how far back the hit edge lies. Any other hit keeps type 1.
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
        // Two spacings plus one per level, moved by offsets[2]. The offset is subtracted when the
        // start is not below the target. With spacing 10, level 1 and offsets[2] 4, that gives 34
        // or 26.
        double distance = (1 * this._linkSpacing + 1 * this._linkSpacing + level * this._linkSpacing + offset);
        // The vertical leg lies this distance right of whichever point is further right, so both
        // legs leave and enter eastward.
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

    private Edge[] findOrthogonalPathFromEASTToNORTH(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        // Only a target that lies right of and below the start can be reached with one bend. Any
        // other placement takes the four-segment detour.
        if (fromX < toX && fromY < toY) {
            byte edgeCount = 2;
            arrayOfEdge = new Edge[edgeCount];
            arrayOfEdge[0] = new Edge(fromX, fromY, toX, fromY, 5, this._startNodeID, this._targetNodeID, this._currLinkID, true);
            arrayOfEdge[1] = new Edge(toX, fromY, toX, toY, 6, this._startNodeID, this._targetNodeID, this._currLinkID, true);
        } else {
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            // The detour grows by one spacing per level. At level 0 it is offsets[2] alone.
            double distance = (1 * this._linkSpacing * level + this._offsets[2]);
            double bendX = fromX + distance;
            // The third leg runs distance above the target so the path enters it from the north.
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
            // The detour is one spacing plus offsets[2] and does not grow with level. With spacing
            // 10 and offsets[2] 4 it is 14.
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
            // Under diagonal reflection without left routing, the bound moves by offsets[2] minus
            // one spacing before the midpoint is taken.
            if (this._diagonalReflected && !this._leftRouting)
                boundX = boundX + this._offsets[2] - this._linkSpacing;
            // The bend sits at the _orthoCenter fraction of the gap between bound and target. With
            // bound 100, target x 200 and 0.5, the bend is at 150 plus or minus the offset.
            centerDistance = (toX - boundX) * this._orthoCenter;
            double offset = this._offsets[2];
            if (fromY > toY) {
                byte edgeCount = 3;
                arrayOfEdge = new Edge[edgeCount];
                double bendX = boundX + centerDistance + offset;
                // The bend is clamped into [fromX, toX] so no horizontal leg runs backwards.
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
            // When the target is not right of the start, the path leaves east by offsets[2] and
            // turns at the vertical midpoint. For y 40 and 100 the turn is at 70. It then enters
            // the target from offsets[4] to its west.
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

    private Edge[] findOrthogonalPathFromNORTHToEAST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        // One bend suffices only when the target lies left of and above the start.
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
            // The return leg runs distance right of the target so the last segment enters from the
            // east.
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
        // When the start lies left of the target, the shared run sits further out. With spacing
        // 10, level 2, offsets[2] 4 and minimum routing distance 20, far = 20 + 10 + 20 - 4 = 46
        // and near = 20 + 4 = 24.
        double farDistance = (1 * this._linkSpacing * level + this._linkSpacing + this._minRoutingDistance - this._offsets[2]);
        double nearDistance = (1 * this._linkSpacing * level + this._offsets[2]);
        double distance = (fromX < toX) ? farDistance : nearDistance;
        // The horizontal run passes above whichever end point is higher, so neither vertical leg
        // crosses its own node.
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
        // Mirrors the east-west case on the y axis, using offsets[1] and adding one spacing.
        if (this._diagonalReflected && !this._leftRouting)
            boundY = boundY - this._offsets[1] + this._linkSpacing;
        centerDistance = (boundY - toY) * this._orthoCenter;
        double offset = this._offsets[1];
        // Offset sign follows the horizontal direction. It is subtracted when the target lies left
        // and added when it lies right. The bend is then clamped into [toY, fromY].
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
            // When the start is not below the target, the path goes up by offsets[1], crosses to
            // the x midpoint, then descends to offsets[3] below the target and enters it from the
            // south.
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
            // The bend is capped at distance left of the target so the last leg still arrives from
            // the west. With bound 100, target x 60, 0.5 and distance 14, the center 80 becomes
            // 46.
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

    private Edge[] findOrthogonalPathFromSOUTHToEAST(double startX,
            double startY, double startBoundX, double startBoundY,
            double targetX, double targetY, int level) {
        Edge[] arrayOfEdge = null;
        double fromX = startX;
        double fromY = startY;
        double boundX = startBoundX;
        double toX = targetX;
        double toY = targetY;
        // One bend suffices only when the target lies left of and below the start.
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
}
