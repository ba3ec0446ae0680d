/*
 * Represents a connection point on a Node, built from a fixed base position plus adjustable x and
 * y offsets that getX and getY add together. Each handle sits in one of the parent's four sectors.
 * setHandleSector keeps the parent's north, east, south and west sets in step by removing the
 * handle from the old sector's set and adding it to the new one. getBorderLocation derives a point
 * just outside a given side of the parent from the node's center, size and site count.
 */
package com.gardaria.jloox.layout.routingalgo;

public class Handle {

	private static int _instanceCounter = -1;
	/**
	 * Values 0 to 4 are the sector codes that setHandleSector and getBorderLocation act on. The
	 * compound codes 5 to 12 match no case in those switches.
	 */
	public static final int NOT_SPECIFIED = 0;
	public static final int NORTH = 1;
	public static final int EAST = 2;
	public static final int SOUTH = 3;
	public static final int WEST = 4;
	public static final int EN = 7;
	public static final int ES = 8;
	public static final int NE = 6;
	public static final int NW = 5;
	public static final int SE = 9;
	public static final int SW = 10;
	public static final int WN = 12;
	public static final int WS = 11;

	private final int _handleID;
	private final double _x;
	/**
	 * Offsets added to the final base coordinates, so a handle can be shifted without changing its
	 * base.
	 */
	private double _dx = 0;
	private final double _y;
	private double _dy = 0;

	private int _handleSector = NOT_SPECIFIED;
	private final Node _parent;
	boolean _sameSiteTarget = false;
	private boolean _sectorFixed = false;
	private boolean _shouldBeRouted = true;

	int _sortIndex = 0;
	private final boolean _startHandle;

	public Handle(Node parent_p, double x_p, double y_p, boolean startHandle_p) {
		_handleID = ++_instanceCounter;
		_parent = parent_p;
		_x = x_p;
		_y = y_p;
		_dx = 0;
		_dy = 0;

		_startHandle = startHandle_p;

	}

	double getNodeCenterX() {
		return _parent.getCenterX();
	}

	double getNodeCenterY() {
		return _parent.getCenterY();
	}

	int getHandleID() {
		return _handleID;
	}

	int getParentNodeID() {
		return _parent._nodeID;
	}

	Node getParent() {
		return _parent;
	}

	int getHandleSector() {
		return _handleSector;
	}

	double getX() {
		return _x + _dx;
	}

	double getY() {
		return _y + _dy;
	}

	boolean isRouted() {
		return _shouldBeRouted;
	}

	boolean isStartHandle() {
		return _startHandle;
	}

	boolean isSectorFixed() {
		return _sectorFixed;
	}

	void setRouted(boolean shouldBeRouted_p) {
		_shouldBeRouted = shouldBeRouted_p;
	}

	void setOffsetX(double dx_p) {
		_dx = dx_p;
	}

	void setOffsetY(double dy_p) {
		_dy = dy_p;
	}

	//moves this handle from the parent's set of its current sector to the set of the given sector
	void setHandleSector(int handleSector_p, boolean fixed) {
		// The handle leaves the old sector's set before joining the new one. NOT_SPECIFIED or any
		// unknown code matches no case, so nothing is removed or added for it.
		if ((_handleSector != NOT_SPECIFIED) && (handleSector_p != handleSector_p)) {
		}
		switch (_handleSector) {
			case NORTH:
				_parent._northSet.remove(this);
				break;
			case EAST:
				_parent._eastSet.remove(this);
				break;
			case SOUTH:
				_parent._southSet.remove(this);
				break;
			case WEST:
				_parent._westSet.remove(this);
				break;
			default:
				break;
		}
		_handleSector = handleSector_p;
		switch (_handleSector) {
			case NORTH:
				_parent._northSet.add(this);
				break;
			case EAST:
				_parent._eastSet.add(this);
				break;
			case SOUTH:
				_parent._southSet.add(this);
				break;
			case WEST:
				_parent._westSet.add(this);
				break;
			default:
				break;
		}
		// The fixed flag is stored even when the new sector is NOT_SPECIFIED.
		_sectorFixed = fixed;

	}

	public String toString() {
		return (new StringBuffer("").append(_handleID).append("(").append(getParentNodeID())
				.append(") ").append(this.getX()).append(",").append(getY()).append(" (")
				.append(_handleSector).append(",").append(_sectorFixed).append(")")).toString();
	}
	

        /**
         * Starts at the parent's center and moves half the height or width plus 0.05 outward on
         * the given side, which need not be this handle's own sector. The offset along that side
         * is getSiteCount(side) * index_p, applied only while it stays under half the side's
         * length. With width 100 and 4 sites, index 3 gives 12 < 50 and shifts x by 12, while
         * index 20 gives 80 and the point stays centered. An unknown side returns the center.
         */
        public double[] getBorderLocation(int sector_p, int index_p){

          double[] loc = {getNodeCenterX(), getNodeCenterY()};
          switch(sector_p){
             case NORTH: 
                 loc[1]-= (_parent.getHeight()/2.0)+0.05;
                 double x=_parent.getSiteCount(NORTH)*index_p;
                  if(x<(_parent.getWidth()/2.0)) { loc[0] += x; }
                 break;
             case EAST:
                 loc[0]+= (_parent.getWidth()/2.0)+0.05;
                 double y=_parent.getSiteCount(EAST)*index_p;
                 if(y<(_parent.getHeight()/2.0)) { loc[1] += y; }
                 break;
             case SOUTH:
                 loc[1]+= (_parent.getHeight()/2.0)+0.05;
                 x=_parent.getSiteCount(SOUTH)*index_p;
                 if(x<(_parent.getWidth()/2.0)) { loc[0] += x; }
                 break;
             case WEST:
                 loc[0]-= (_parent.getWidth()/2.0)+0.05;
                 y=_parent.getSiteCount(WEST)*index_p;
                 if(y<(_parent.getHeight()/2.0)) { loc[1] += y; }
            break;
           default:
          }
          return loc;
        }

}
