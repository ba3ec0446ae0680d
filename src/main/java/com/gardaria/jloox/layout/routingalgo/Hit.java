/*
 * Plain record filled by the router's crossing search: the tested edge, the obstacle met, the
 * crossing point and a hit type, all printed by toString for tracing.
 */
package com.gardaria.jloox.layout.routingalgo;

/**
 * Where a new edge meets an obstacle. A new Hit means "no hit" (type 2); findCrossPoint sets
 * type 1 for a crossing of another edge and 3, 4 or 5 for one of the link's own last three edges.
 */
class Hit {
    /** The edge that was tested. */
    Edge _crossedEdge = null;
    /** The obstacle edge it crosses, null while there is no hit. */
    Edge _hitObstacle = null;
    /** The crossing point. */
    double _x;
    double _y;
    int _hitType = 2;

    public String toString() {
        return "Hit[type=" + _hitType + ", x=" + _x + ", y=" + _y + ", obstacle=" + _hitObstacle + "]";
    }
}
