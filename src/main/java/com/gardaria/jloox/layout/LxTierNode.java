/*
 * Wraps one component as a node of a tiered graph, holding its tier, its index within the tier,
 * two fixed flags and the links that the owning layout attaches to it. The coordinate accessors
 * swap x and y when the layout's orientation is not 0, so layout code can work in one axis frame
 * and have it applied either way. computeWeight reads the indices of the linked nodes, so those
 * indices should be set before it runs. setIndex must come before setFixedLocation or
 * setFixedOrder.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxComponent;

import java.util.Vector;

/**
* This class defines a node of the graph. Each node is associated with a <code>LxComponent</code>.
*/
public class LxTierNode {
	static final String CLASS_NAME = "LxTierNode";

	private LxTierLayout _layout = null;
	
	/**
	 * -1 marks a node with no index yet; setFixedLocation and setFixedOrder throw
	 * IllegalStateException while the index still holds it.
	 */
	private static final int NOT_INDEXED = -1;

	private LxComponent _component;

	private int _tier;
	private int _index = NOT_INDEXED;
	
	private boolean _fixedLocation = false;
	private boolean _fixedOrder = false;
	/**
	 * Holds the last result of computeWeight: 0 until it is called, and 0 again if the node has no
	 * links.
	 */
	private double _weight;
	private Vector _links;

	public int getTier() {
		return _tier;
	}

	public void setTier(int tier) {
		_tier = tier;
	}

	public void setIndex(int value) {
		_index = value;
	}

	public int getIndex() {
		return _index;
	}

	public void setFixedLocation(boolean value) {
		if (_index == NOT_INDEXED)
			throw new IllegalStateException("Can not set fixedLocation for this node : the node is not indexed\n");

		_fixedLocation = value;
	}

	public boolean isFixedLocation() {
		return _fixedLocation;
	}

	public void setFixedOrder(boolean value) {
		if (_index == NOT_INDEXED)
			throw new IllegalStateException("Can not set fixedOrder for this node : the node is not indexed\n");

		_fixedOrder = value;
	}

	public boolean isFixedOrder() {
		return _fixedOrder;
	}
	
	public void setComponentCenterX(double v) {
		// Orientation 0 maps the node's x onto the component's x; any other value maps it onto the
		// component's y, and every accessor below applies the same swap.
		if(_layout.getOrientation() == 0)
			_component.setCenterX(v);
		else
			_component.setCenterY(v);
	}

	public void setComponentCenterY(double v) {
		if(_layout.getOrientation() == 0)
			_component.setCenterY(v);
		else
			_component.setCenterX(v);
	}

	public void setComponentX(double v) {
		if(_layout.getOrientation() == 0)
			_component.setX(v);
		else
			_component.setY(v);
	}

	public void setComponentY(double v) {
		if(_layout.getOrientation() == 0)
			_component.setY(v);
		else
			_component.setX(v);
	}

	public double getComponentCenterX() {
		if(_layout.getOrientation() == 0)
			return _component.getCenterX();
		else
			return _component.getCenterY();
	}

	public double getComponentCenterY() {
		if(_layout.getOrientation() == 0)
			return _component.getCenterY();
		else
			return _component.getCenterX();
	}

	public double getComponentX() {
		if(_layout.getOrientation() == 0)
			return _component.getX();
		else
			return _component.getY();
	}

	public double getComponentY() {
		if(_layout.getOrientation() == 0)
			return _component.getY();
		else
			return _component.getX();
	}
	
	public double getComponentWidth() {
		if(_layout.getOrientation() == 0)
			return _component.getWidth();
		else
			return _component.getHeight();
	}

	public double getComponentHeight() {
		if(_layout.getOrientation() == 0)
			return _component.getHeight();
		else
			return _component.getWidth();
	}

	public double getWeight() {
		return _weight;
	}

	/**
	 * Returns the attached component.
	* @return		  The attached component
	*/
	public LxComponent getComponent() {
		return _component;
	}

	void addLink(LxTierLayout.NodeLink link) {
		_links.add(link);
	}

	void removeLink(LxTierLayout.NodeLink link) {
		_links.remove(link);
	}

	void removeAllLinks() {
		_links.clear();
	}

	public int getLinkCount() {
		return _links.size();
	}
	
	LxTierLayout.NodeLink getLink(int i) {
		return (LxTierLayout.NodeLink)_links.get(i);
	}

	/**
	 * Creates a new node.
	 * @param tier the tier assigned to the node.
	 * @param c the attached component.
	*/
	public LxTierNode(LxTierLayout layout, LxComponent c, int tier) {
		_component = c;
		_tier = tier;
		_links = new Vector();
		_weight = 0;
		_layout = layout;
	}

	/** Compute the node weight, that is the average index of the nodes linked to it.*/
	public void computeWeight() {
		double w = 0;
		int count = 0;
		
		if (getLinkCount() > 0) {
			for (int i = 0; i < getLinkCount(); i++) {
				LxTierLayout.NodeLink lk = getLink(i);
				LxTierNode start = lk.getStart();
				LxTierNode end = lk.getEnd();
				LxTierNode linked = null;

				// A link of type 1 adds both end indices and counts twice, which can include this
				// node's own index; any other type adds only the node at the far end. Example: a
				// type-1 link between indices 2 and 4 plus an ordinary link to index 6 gives
				// (2+4+6)/3 = 4.
				if (lk.getType() != 1) {
					if (start == this)
						linked = end;
					else 
						linked = start;

					w += linked.getIndex();
					count++;
				} else {
					w += start.getIndex();
					count++;
					w += end.getIndex();
					count++;
				}
			}

			// count is at least 1 here because every link adds to it, so this never divides by
			// zero.
			w /= (double)count;
		}
		
		_weight = w;
	}

}
