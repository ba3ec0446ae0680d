/*
 * A java.util.Stack whose push and pop also print each element to LinkOptimizer.debugStream while
 * the static algoDebug2 flag is set.
 */
package com.gardaria.jloox.layout.routingalgo;

import java.util.Stack;

class DebugStack extends Stack {

	private final LinkOptimizer owner;

	DebugStack(LinkOptimizer parent) {
		super();
		owner = parent;
	}

	//logs pushed and popped elements when debugging is enabled
	public Object push(Object o) {
		if (LinkOptimizer.algoDebug2) {
			LinkOptimizer.debugStream.println("push " + o);
		}
		return super.push(o);
	}

	public Object pop() {
		// The pop happens before logging, so the printed value is the element actually removed,
		// and an empty stack throws before anything is printed.
		Object o = super.pop();
		if (LinkOptimizer.algoDebug2) {
			LinkOptimizer.debugStream.println("pop " + o);
		}
		return o;
	}
}
