package com.gardaria.jloox.layout.routingalgo;

import com.gardaria.jloox.layout.LxRoutingLayout;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Hashtable;

public class LinkOptimizer {
	public static boolean algoDebug = false; // enables debug output
	static boolean algoDebug2 = false; // enables debug display of some
										// parameters
	static DebugPrintStream debugStream = new DebugPrintStream();

	// Settings from outside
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

	// State
	Node[] _nodes = null;

	private ArrayList _hitList = new ArrayList();

	private EdgeList _obstacles = new EdgeList(this, Color.red);

	private EdgeList _validatedEdges = new EdgeList(this, Color.green);

	private Hashtable _componentToNode = new Hashtable();

	private Hashtable _handleIDToLxLink = new Hashtable();

	private Hashtable _nodeToComponent = new Hashtable();

	private double[] _currStart = null;

	private double[] _currTarget = null;

	private double[] _lastTargeting = new double[6];

	private double[] _overallNodeBounds = null;

	private boolean tryAgain = false;

	private boolean _cut = false;

	private boolean _diagonalReflected = false;

	private boolean _directionJudgement = false;

	private boolean _lastHit = true;

	private boolean _wasToggled = false;

	private double _orthoCenter = 0.5;

	private double[] _offsets = { 0.0, 0.0, 0.0, 0.0, 0.0 };

	private double _toNodeOffset = 0.0;

	private int _absoluteStartSector = -1;

	private int _absoluteTargetSector = -1;

	private int _currLinkID = -1;

	private int _currStartSector = -1;

	private int _currTargetSector = -1;

	private int _simlificationRecursionCounter = 0;

	private int _startNodeID = -1;

	private int _targetNodeID = -1;

	// Settings
	final Settings settings;

	/**
	 * Returns true for a clear hit (type 2). Types 3 to 5 pass only if no split hit results and
	 * the edge is still orthogonal. Any other type fails.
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
	 * Merges consecutive collinear-direction edges of the validated path, comparing each edge only
	 * with the last kept edge. Returns true when any edge was merged or shortened. Copies are
	 * made, and the obstacle list is kept in step with the merged copies.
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
				// Example with both edges horizontal: previous edge starts at x=30, new edge runs
				// 20 to 40. The new edge's start becomes 30 and the previous edge is dropped.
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

	private void resetForNextLink() {
		// Left routing is allowed exactly when right-only routing is not set.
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
		// Replaced with a fresh zeroed array rather than cleared in place.
		_lastTargeting = new double[6];
		_lastHit = true;
		_simlificationRecursionCounter = 0;
		_directionJudgement = false;
	}

	/**
	 * Validated edges are taken out of the obstacle list first, so a discarded attempt does not
	 * block the next one.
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

	private void resetStartConditions() {
		// Static counter, so resetting it affects every optimizer instance sharing Node.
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
		// Only indices 1 to 4 are used as per-sector offsets; index 0 is left untouched.
		_offsets[2] = 0.0;
		_offsets[3] = 0.0;
		_offsets[4] = 0.0;
		_offsets[1] = 0.0;
		_lastTargeting = new double[6];
		_lastHit = true;
		_simlificationRecursionCounter = 0;
		_directionJudgement = false;
	}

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
			// This also covers the case where the loop never ran, which guarantees refVal is
			// non-null below. On the limit nothing is accepted.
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
			// The first failure toggles the edge and retries. A failure after toggling hands the
			// edge to routeOutOfThePot. Every failing hit is recorded in _hitList.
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

	private void routeFromStartToTarget(double startPointX, double startPointY,
			double endPointX, double endPointY, int numEdge) {
		double[] borderPoint = null;
		double distP1P2;
		Hit refHit = null;
		Edge[] edgeToTest = null;
		int currSegment = 0;

		// Linear mode ignores obstacles entirely and adds one straight edge of type 4 from start
		// to target.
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
		// Obstacle-aware routing applies only for non-orthogonal mode, when obstacles are not all
		// ignored and the nodes are farther apart than the close range or close-range handling is
		// on. Otherwise a plain orthogonal path is added unchecked.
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

				addValidatedEdge(edgeToTest[currSegment]);

			}
		} else {
			_orthoCenter = 0.5;
			edgeToTest = findOrthogonalPathToTarget(_currStart[0], _currStart[1],
					_currStart[0], _currStart[1], _currTarget[0], _currTarget[1],
					_currStartSector, _currTargetSector, numEdge);
			// Simplification is suppressed while the unchecked path is added. It is then restored
			// from settings, not from its previous value.
			_simplify = false;
			for (int i = 0; i < edgeToTest.length; i++) {
				addValidatedEdge(edgeToTest[i]);
			}
			_simplify = settings.SIMPLIFY;
		}
	}

	private void routeLessStringent(Handle start, Handle target) {
		// Direction judgement runs at most once per link; the flag is cleared only in
		// resetForNextLink and resetStartConditions. If it succeeds without tryAgain, no
		// constraint is relaxed.
		if (_testAllPossibleDirections && !_directionJudgement) {
			_directionJudgement = true;
			directionJudgement(start);
			if (!tryAgain) {
				return;
			}
		}
		// Keeps the ignore flags set by earlier calls, so each recursive call falls through to the
		// next relaxation level. Only validated edges, hit counts and routing direction state are
		// reset here.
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
			// Set without the less-than guard used by the other levels. This last level never
			// recurses, so the chain always ends here.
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
			// Quality only ever rises within a link, so a deeper level cannot report a better
			// result than an earlier one.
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
			// Every sector offset (indices 1 to 4) grows by the spacing times one more than the
			// start site count. Example: spacing 10 and 2 sites add 30 to each.
			for (int sec = 1; sec <= 4; sec++) {
				_offsets[sec] += _linkSpacing * (startSiteMultiple + 1);
			}
		}
		// START routing
		routeFromStartToTarget(_currStart[0], _currStart[1], _currStart[0],
				_currStart[1], 1);
		// The offsets are undone only under the same condition as they were added, so the offsets
		// return to their earlier values after routing.
		if (!start.isSectorFixed()) {

			// Reset start site for later testing
			for (int i = 1; i <= 4; i++) {
				_offsets[i] -= _linkSpacing * (startSiteMultiple + 1);
			}
		}

	}
}
