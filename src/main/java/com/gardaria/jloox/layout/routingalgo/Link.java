/*
 * Pairs a start handle with a target handle. IDs come from a class-wide counter starting at 0, and
 * _edges begins as null.
 */
package com.gardaria.jloox.layout.routingalgo;

public class Link {

	private static int _instanceCounter = -1;
	int _LinkID = -1;
	private  int _startNodeID = -1;
	Handle _startHandle = null;
	Handle _targetHandle = null;
	LinkOptimizer.EdgeList _edges = null;

	public Link(Handle startHdl_p, Handle targetHdl_p, int startNodeID_p) {
		_instanceCounter++;
		_LinkID = _instanceCounter;
		_startHandle = startHdl_p;
		_targetHandle = targetHdl_p;
		_startNodeID = startNodeID_p;
	}

}
