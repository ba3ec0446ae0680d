package com.gardaria.jloox.layout.routingalgo;

import java.awt.Color;
import java.util.Stack;

public class LinkOptimizer {
    /**
     * Shared by all instances for debug and warning output.
     */
    static DebugPrintStream debugStream = new DebugPrintStream();
    /**
     * A static switch that enables the detailed trace for every instance at once.
     */
    static boolean algoDebug2 = false;
    private EdgeList _obstacles = new EdgeList(this, Color.red);
    private EdgeList _validatedEdges = new EdgeList(this, Color.green);
    // directions: 1 = up, 2 = right, 3 = down, 4 = left
    private Stack _direction = new Stack() {
        // Logs which direction leaves the stack. Values outside 1 to 4 are warned about but still
        // returned.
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

        // Logs the pushed direction. Values outside 1 to 4 are warned about but still pushed.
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
    private double[] _currStart = null;
    private double[] _currTarget = null;
    /**
     * The bend position as a fraction of the distance to the target, where 0.5 is halfway.
     */
    private double _orthoCenter = 0.5;
    private int _maxBundleSize;
    private double _minRoutingDistance;
    private int _linkSpacing;
    /**
     * Copied into every edge created here, together with the two node IDs below. -1 until set.
     */
    private int _currLinkID = -1;
    private int _startNodeID = -1;
    private int _targetNodeID = -1;

    private Edge[] optimizedOrthoPath(double startX, double startY, double boundX, double boundY, double targetX, double targetY, int startNodeID, int targetNodeID, int depth) {
        Edge[] rc = null;
        // Each call starts from the middle position 0.5, including each recursive retry.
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

        for (i = 0; i < rc.length; i++) {
            hit = findCrossPoint(rc[i], _validatedEdges);
            // Hit type 2 means the edge crosses nothing.
            if (hit._hitType != 2) {
                // A crossing with an edge of the same link is accepted, and the route is returned
                // as is.
                if (hit._hitObstacle._linkID == rc[i]._linkID) {
                    return rc;
                }
                if ((rc[i]._edgeType >= 13) && (rc[i]._edgeType <= 16)) {
                    if (algoDebug2) debugStream.println(" - egde[" + i + "]" + rc[i] + " cuts at " + hit);
                    // Edge types 13 to 16 are not reshaped. The first two edges retry with the
                    // same arguments and depth + 1. The depth bound is at least 6; for example,
                    // _maxBundleSize 10 allows depth up to 10.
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

                // lastStart and lastEnd come from rc[0] only, so the four branches pick the
                // direction of the first edge: rightward, leftward, increasing y (down) and
                // decreasing y (up).
                if (lastStartY == lastEndY && lastStartX <= lastEndX) {
                    if (rc[i]._edgeType == 7) {
                        if (curX - lastStartX < _minRoutingDistance && check) {
                            return rc;
                        }
                        // This reads the following edge, so a type 7 edge must not be the last one
                        // in rc.
                        y1 = rc[i + 1]._startAndEnd[3];
                        value = lastStartX;
                        // The route gives up when either obstacle end reaches to within
                        // _minRoutingDistance of the level y1 that the next edge leads to, or past
                        // it, on the side the path turns toward. Shifting the bend would then run
                        // into the obstacle.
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
                        // _orthoCenter is a fraction of the span from the path start to the
                        // target. For example, with lastStartX 0, target x 200, hit at curX 100
                        // and _minRoutingDistance 10, breite is 90 and the center is 0.45. breite
                        // is clamped so the center never falls below _minRoutingDistance / span.
                        _orthoCenter = breite / span;
                        // Only the first crossing changes _orthoCenter, because every handled case
                        // leaves the loop.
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
                        // The bend is moved in front of the obstacle only when its near end is
                        // more than _minRoutingDistance ahead and the obstacle stays clear of the
                        // next level. Otherwise the bend is moved beyond the obstacle's far end.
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
                            // The center is put 2 * _minRoutingDistance + 1 beyond the obstacle's
                            // right end. For example, with start 0, right end 120, distance 10 and
                            // target 200, the center is 141 / 200 = 0.705.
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
                        // The center is placed _minRoutingDistance past the obstacle's far end,
                        // since span - laenge equals obstacleFarX - lastStartX. For example, with
                        // start 0, target 200, far end 150 and distance 10, the center is 160 /
                        // 200 = 0.8.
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
                            // The vertical variant adds 2.0 instead of the 1.0 used in the
                            // horizontal branches, which gives a slightly larger offset past the
                            // obstacle.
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

        // This is a shallow copy: rc2 keeps the first route's Edge objects for the fallback below.
        Edge[] rc2 = (Edge[]) rc.clone();
        // Re-routing happens after the loop may have changed _orthoCenter. Apart from early
        // returns, that change is the loop's only effect.
        rc = findOrthogonalPathToTarget(startX, startY, boundX, boundY, targetX, targetY, startNodeID, targetNodeID, depth);

        for (i = 0; i < rc.length; i++) {
            hit = findCrossPoint(rc[i], _validatedEdges);
            if (hit._hitType != 2) {
                // If the new route crosses a validated edge that starts at the same node, the
                // first route is kept instead.
                if (hit._hitObstacle._startNodeID == rc[i]._startNodeID) {
                    return rc2;
                }
            }
        }
        return rc;
    }

    /**
     * Only axis-parallel placement is handled. A diagonal pair returns null and pushes no
     * direction. Equal start and target take the first branch.
     */
    private Edge placeNewEdge(double startX, double startY, double targetX, double targetY) {
        Edge rc = null;

        if (algoDebug2) debugStream.println("placing " + startX + "," + startY + "-" + targetX + "," + targetY);
        if (startX == targetX && startY <= targetY) {
            // The end stops _linkSpacing short of the target. For example, start (0,0), target
            // (0,100) and spacing 5 give (0,0)-(0,95).
            rc = new Edge(startX, startY, targetX, targetY - _linkSpacing, 4, _startNodeID, _targetNodeID, _currLinkID, true);
            addValidatedEdge(rc);
            // Direction 3 means increasing y (down), matching the numbering on _direction.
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
            // The end point is cut back to the crossing, offset by deltaX and deltaY.
            x2 = proposed._startAndEnd[2] = h._x + deltaX;
            y2 = proposed._startAndEnd[3] = h._y + deltaY;
        }
        // If the shortened edge still crosses something, it is not validated and following
        // continues from the proposal's start point.
        if (findCrossPoint(proposed, _validatedEdges)._hitType != 2) {
            x2 = x;
            y2 = y;
        } else {
            addValidatedEdge(proposed);
        }
        // nextDir is pushed last, so it is the first direction popped.
        _direction.push(new Integer(currentDir));
        _direction.push(new Integer(nextDir));
        // h is passed even when it reports no hit (type 2).
        followObstacle(x2, y2, h);
        // This is paired with the pushln at the start of the method.
        if (algoDebug2) debugStream.pop();
    }

    private boolean removeCorners() {
        // With fewer than three validated edges there is no corner to remove, and the lists stay
        // untouched.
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
            // fixedPath is rebuilt from new Edge objects, so the old validated edges must leave
            // _obstacles first. Otherwise the crossing tests below would run against edges that
            // are being replaced.
            _obstacles.remove(_validatedEdges.get(i));
        }

        // erste nehmen wir frisch, dann hat das fixedPath schon eine
        // ver-clusterte Ausgangslage ...
        bestGuess = new Edge(_validatedEdges.get(0));
        fixedPath.add(bestGuess);

        // Every edge appended to fixedPath is also added to _obstacles, so later crossing tests
        // see the partly rebuilt path.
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

            // Sliding window over the last three kept edges. After a merge two edges are removed
            // and one is added, so the merged edge takes part in the next window.
            Edge letzte = fixedPath.get(fixedPath.size() - 1);
            Edge vorletzte = fixedPath.get(fixedPath.size() - 2);
            Edge vorvorletzte = fixedPath.get(fixedPath.size() - 3);
            firstStartX = vorvorletzte._startAndEnd[0];
            firstStartY = vorvorletzte._startAndEnd[1];
            firstEndX = vorvorletzte._startAndEnd[2];
            firstEndY = vorvorletzte._startAndEnd[3];
            // Only axis-parallel edges can be merged. An edge with both coordinates changing is
            // appended as it is.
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
                    // The stretched edge is tested against fixedPath only. On failure its start x
                    // is set back to bestStartX before it is appended unchanged.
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
                        // The cluster edge only shortens vorvorletzte and stretches bestGuess back
                        // to its x. For example, for (0,0)-(0,50), (0,50)-(30,50), (30,50)-(30,20)
                        // and best (30,20)-(10,20), the result is (0,0)-(0,20) and (0,20)-(10,20),
                        // so one path edge fewer.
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

                    // Both the stretched bestGuess and the shortened vorvorletzte must pass the
                    // crossing test. If either fails, both coordinates are restored and
                    // vorvorletzte goes back into _obstacles.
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
                    // This is the vertical mirror of the x case: the edge is stretched back to
                    // vorvorletzte's start y.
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
                        // Any edge in fixedPath whose coordinates change is taken out of
                        // _obstacles first and added back afterwards. Keep this order when adding
                        // cases.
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
                    // This is the vertical counterpart of the middle case: the x end of
                    // vorvorletzte is moved instead of y.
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
                fixedPath.add(bestGuess);
                // place also wird bei größeren Pfaden
                // im if gemacht
                _obstacles.add(bestGuess);
            }
        }
        // _validatedEdges is replaced by the rebuilt path. The return value tells whether any
        // merge happened.
        _validatedEdges.clear();  //alte Connects dort entfernen
        for (int i = 0; i < fixedPath.size(); i++) {
            _validatedEdges.add(fixedPath.get(i));
        }
        fixedPath.clear();
        return rc;
    }
}
