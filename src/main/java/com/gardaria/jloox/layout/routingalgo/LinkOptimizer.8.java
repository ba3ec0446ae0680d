package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.layout.LxRoutingLayout;

import java.awt.Color;
import java.util.ArrayList;

public class LinkOptimizer {

	public static boolean algoDebug = false;
	static boolean algoDebug2 = false;
	static DebugPrintStream debugStream = new DebugPrintStream();

	private int _maxBundleSize;
	private int _distanceToNode;
	private boolean _testAllPossibleDirections;
	private boolean _globalTargetDetection;
	private boolean _judgeByDistanceToTarget;
	private boolean _judgeByObstacleLength;
	private boolean _judgeByTargetLocation;
	private boolean _leftRouting;
	private boolean _rightRoutingOnly;
	private int _linkSpacing;

	Node _nodes[] = null;
	/**
	 * Hits found during routing.
	 */
	private ArrayList _hitList = new ArrayList();
	/**
	 * List of edges that pass validation during the current iteration.
	 */
	private EdgeList _validatedEdges =
		new EdgeList(this, Color.green);
	/*
	 * Certain algorithms need a reference to the originating
	 * layout in order to properly route the links. 
	 */
	private LxRoutingLayout _routingLayout = null;

	private double _currStart[] = null;
	private double _currTarget[] = null;
	private boolean tryAgain = false;
	private boolean _diagonalReflected = false;
	private boolean _wasToggled = false;

	/**
	 * Index 0 is not used by routeLinks. Indices 1 to 4 hold the current link offset per sector.
	 */
	private double _offsets[] = { 0.0, 0.0, 0.0, 0.0, 0.0 };

	private int _absoluteStartSector = -1;
	private int _absoluteTargetSector = -1;
	private int _currLinkID = -1;
	private int _currStartSector = -1;
	private int _currTargetSector = -1;
	private double _minRoutingDistance;

	final Settings settings;

	/**
	 * Tries every start/target sector pair from 1 to 4 and keeps the one whose validated edges are
	 * shortest. It returns false without trying when both sectors are fixed, and it never retries
	 * the pair already in use. On failure the sectors, the start handle's sector and the current
	 * endpoints are restored.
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
				// Each trial starts from the same state: tryAgain is cleared, recursion control is
				// reset, and twiddled settings are reset, so one trial can't leak into the next.
				tryAgain = false;
				recursionSet(recursion);
				resetForSettingsTwiddling();
				trySectors(s, t, s2, t2);

				double edgeL = 0;
				Edge tempEdge = null;
				if (!tryAgain
					&& countHits() == 0 //No collisions with nodes or generated edges
					&& acceptRatioDPathToEPath()) {
					for (int i = 0; i < _validatedEdges.size(); i++) {
						tempEdge = _validatedEdges.get(i);
						double one = tempEdge._startAndEnd[0];
						double two = tempEdge._startAndEnd[1];
						double three = tempEdge._startAndEnd[2];
						double four = tempEdge._startAndEnd[3];
						// This is the Manhattan length of each edge. Example: an edge
						// (10,20)-(10,50) adds 0 + 30 = 30.
						edgeL += one <= three ? three - one : one - three;
						edgeL += two <= four ? four - two : two - four;
					}
					// The comparison is strict, so on equal lengths the first accepted pair wins.
					// Target sectors form the outer loop.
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
			// The loop leaves the state of the last pair tried, so the chosen pair is routed again
			// and must pass the same three checks.
			trySectors(s, t, optimalS, optimalT);
			success = !tryAgain && countHits() == 0 && acceptRatioDPathToEPath();
		}

		// tryAgain goes back to its value on entry whether or not the search succeeded.
		tryAgain = tempTryAgain;

		if (!success) {
			//re-copy settings
			_absoluteStartSector = tempStartSector;
			_absoluteTargetSector = tempTargetSector;

			// A fixed start sector is never rewritten.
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
			// calculateMaxBundleSize runs first. The settings field holds the computed value only
			// while the layout is updated, and is then set back to -1 so the next run
			// recalculates. Example for _minRoutingDistance: bundle 3, spacing 5, distanceToNode
			// 20 gives min(15,20) + 1 = 16.
			settings.MAX_BUNDLE_SIZE = _maxBundleSize = calculateMaxBundleSize();
			_routingLayout.setMaxBundleSize(_maxBundleSize);
			settings.MAX_BUNDLE_SIZE = -1;
			_minRoutingDistance = Math.min(_maxBundleSize * _linkSpacing, _distanceToNode) + 1;
		}
		_testAllPossibleDirections = settings.TEST_ALL_DIRECTIONS;

		Handle h;
		setNodeObstacles();

		//For each handle in each sector of each node, 
		Edge generatedEdge = null;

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
					// Only routed start handles advance the offset. Example: with spacing 5, the
					// three routed start handles of a sector get 5, 10 and 15. All four entries
					// get the same value, whichever way the link later bends.
					_offsets[1] = _offsets[1] + _linkSpacing;
					_offsets[3] = _offsets[1];
					_offsets[2] = _offsets[1];
					_offsets[4] = _offsets[1];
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
	 * Needs at least three hits in _hitList, where index 0 is the first hit. The side to turn
	 * toward depends on whether the first hit lies straight above, below, left or right of the
	 * pot's start. If it lies in none of those positions, the turn point stays (0,0).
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
		// Routes to the first hit, then to the chosen turn point. A null edge at either step asks
		// for another try instead of following the obstacle.
		Edge e1 = placeNewEdge(x1, y1, x5, y5);
		if (e1 != null) {
			e1 = placeNewEdge(e1.getX2(), e1.getY2(), dirX, dirY);
		}

		//Try to follow the obstacle
		if (e1 != null) {
			if (LinkOptimizer.algoDebug2)
				LinkOptimizer.debugStream.println("follow obstacle");
			// The hit to follow is h2 whenever the turn point's x equals h2's x, otherwise h1.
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
		if (from == null) {
			return null;
		}
		if (h1._hitType == 2) {
			return null;
		}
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
		// Example: with a bundle size of 3 and an obstacle hit count of 1, remainingBundle is 3
		// and offsets is 2 * spacing. Each call to this method, including the re-reflection below,
		// adds one hit first, so later links swing wider. remainingBundle drops below 0 only when
		// the hit count exceeds bundle size + 1, and then left routing is turned off.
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

			if (_leftRouting) {
				if (y1 < y2) {
					// Example: hit at (100,50), obstacle from y 20 to 80, spacing 5, offsets 10.
					// Left gives (85,50)-(85,5); the right branch below gives (95,50)-(95,85) and
					// ignores offsets.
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

		// With global target detection, the direction always comes from the detour's end point
		// relative to the target, overriding any per-case value.
		if (this._globalTargetDetection)
			returnData[4] =
				LinkOptimizer.findTargetDirection(
					returnData[2],
					returnData[3],
					targetCoord[0],
					targetCoord[1]);
		this._rightRoutingOnly = false;
		// This is a fallback for when no case set a direction.
		if (returnData[4] == 0)
			returnData[4] =
				LinkOptimizer.findTargetDirection(
					returnData[2],
					returnData[3],
					targetCoord[0],
					targetCoord[1]);
		return returnData;
	} //siteReflection

	private void sortHandles() {

		// Keep these as two passes: every node's sectors are set before any node sorts its
		// handles.
		for (int i = 0; i < _nodes.length; i++) {
			_nodes[i].setHandleSectors();
		}

		for (int i = 0; i < _nodes.length; i++) {
			_nodes[i].sortHandles();
		}

	}

	/**
	 * Returns true only for a horizontal or vertical edge. A zero-length edge also passes.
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

}
