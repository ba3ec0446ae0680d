/*
 * Holds one node's box, its fixed center and the handles where links attach to it, and places
 * those handles on the node's four sides. setHandleSectors gives each routed handle a side, taken
 * either from the handle's own position or from where the linked node lies. sortHandles orders the
 * four side lists with a geometric comparator and writes each handle's offset from the center. The
 * comparator reads _handles, which maps each handle here to the handle at the other end of its
 * link. When two links end at the same node on matching sides, it marks those far handles, and
 * that mark changes how the far node's own sort orders them later. The node ID comes from a static
 * counter shared by all nodes and is used as an index into the optimizer's node array.
 */
package com.gardaria.jloox.layout.routingalgo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * These objects represent nodes in a network. IDs are numbered starting at 0.
 * Handle sectors are numbered 1 = north, 2 = east, 3 = south, 4 = west.
 */
public class Node {
//- STATIC VARIABLES

  static int _instanceCounter = -1;

//- FINAL VARIABLES

  private final double _cx;
  /**
   * Both center coordinates are fixed in the constructor from the bounds given then. Later changes
   * to the bounds array do not move them.
   */
  private final double _cy;

//- OBJECT VARIABLES

  ArrayList _eastSet = new ArrayList();
  /**
   * Supplies the settings flags read throughout this class, and the _nodes array that
   * setHandleSectors indexes by a far handle's parent node ID.
   */
  LinkOptimizer linkOptimizer;
  ArrayList _links = new ArrayList();
  /**
   * Side lists read by sortHandles and getSiteCount. The sector arrays below are sorted copies of
   * them, made by sortHandles.
   */
  ArrayList _northSet = new ArrayList();
  ArrayList _southSet = new ArrayList();
  ArrayList _westSet = new ArrayList();

  /**
   * Key is a handle on this node; value is the handle at the other end of the same link. Both the
   * comparator and setHandleSectors require every handle they see to be a key here; a missing key
   * yields null and then a NullPointerException.
   */
  Hashtable _handles = new Hashtable();
  /**
   * Null until sortHandles runs. After that, each holds its side's handles in sorted order.
   */
  Object[] _eastSector = null;
  /**
   * Even indices are read as x values and odd indices as y values: width uses 2 and 0, height 5
   * and 1, the horizontal gap 0 and 4. The constructor stores the caller's array itself rather
   * than a copy.
   */
  double[] _nodeBounds = new double[8];
  Object[] _northSector = null;
  Object[] _southSector = null;
  Object[] _westSector = null;
  boolean _shouldBeRouted = true;

//- INT VARIABLES

  int _eastSiteCount = 0;
  int _handleSortCounter = 0;
  int _nodeID = 0; // Node IDs start with 0. This value is unique for this node.
  /**
   * Raised only for close-range handles in setHandleSectors. getSiteCount reports list sizes and
   * does not read these counters.
   */
  int _northSiteCount = 0;
  int _southSiteCount = 0;
  int _westSiteCount = 0;

  ////


  private Comparator _handleComparator = new Comparator() {
    // Returns -1 to put the first handle before the second, and 1 to put it after. Any case that
    // no branch settles ends at the final return 1. x1,y1 is the first handle's node center and
    // serves as this node's center for both handles. x2,y2 and x3,y3 are the centers of the nodes
    // the two links lead to.
    public int compare(Object first, Object second) {
      Handle handle1 = (Handle) first;
      Handle handle2 = (Handle) second;

      // Both handles must be keys of _handles; otherwise the lookup gives null and the calls below
      // throw.
      Handle neighbourHandle1 = (Handle) _handles.get(first);
      Handle neighbourHandle2 = (Handle) _handles.get(second);

      double x1 = handle1.getNodeCenterX();
      double y1 = handle1.getNodeCenterY();

      double x2 = neighbourHandle1.getNodeCenterX();
      double y2 = neighbourHandle1.getNodeCenterY();

      double x3 = neighbourHandle2.getNodeCenterX();
      double y3 = neighbourHandle2.getNodeCenterY();

      double slope = 0;
      double y_intercept = 0;

      // Both handles lead to the same target node.
      //
      if (neighbourHandle1.getParentNodeID() == neighbourHandle2.getParentNodeID()) {

        // The handles lie on different sides of their nodes.
        //
        if (handle1.getHandleSector() == Handle.NORTH && neighbourHandle1.getHandleSector() == Handle.EAST) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.NORTH && neighbourHandle1.getHandleSector() == Handle.SOUTH) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.NORTH && neighbourHandle1.getHandleSector() == Handle.WEST) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.EAST && neighbourHandle1.getHandleSector() == Handle.NORTH) {

          // From here on some side pairs reverse the rule: a higher _sortIndex puts the first
          // handle before.
          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.EAST && neighbourHandle1.getHandleSector() == Handle.SOUTH) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.EAST && neighbourHandle1.getHandleSector() == Handle.WEST) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.SOUTH && neighbourHandle1.getHandleSector() == Handle.NORTH) {

          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.SOUTH && neighbourHandle1.getHandleSector() == Handle.EAST) {

          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.SOUTH && neighbourHandle1.getHandleSector() == Handle.WEST) {

          if (handle1._sortIndex < handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.WEST && neighbourHandle1.getHandleSector() == Handle.NORTH) {

          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.WEST && neighbourHandle1.getHandleSector() == Handle.EAST) {

          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.WEST && neighbourHandle1.getHandleSector() == Handle.SOUTH) {

          if (handle1._sortIndex > handle2._sortIndex) return -1;

        } else if (handle1.getHandleSector() == Handle.NORTH && neighbourHandle1.getHandleSector() == Handle.NORTH) {

          // Matching sides at both ends. While the first handle is unmarked, both far handles are
          // marked and the order is ascending by this node's _sortIndex. A handle already marked
          // by the far node's earlier sort is instead ordered descending by the far handles'
          // indices. Example: far indices 1 and 2 put the handle whose far index is 2 first.
          if (handle1._sameSiteTarget == false) {
            neighbourHandle1._sameSiteTarget = true;
            neighbourHandle2._sameSiteTarget = true;

            if (handle1._sortIndex > handle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }

          } else {
            if (neighbourHandle1._sortIndex < neighbourHandle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.EAST && neighbourHandle1.getHandleSector() == Handle.EAST) {

          // East, south and west matching pairs follow the same two-step rule as north.
          if (handle1._sameSiteTarget == false) {
            neighbourHandle1._sameSiteTarget = true;
            neighbourHandle2._sameSiteTarget = true;

            if (handle1._sortIndex > handle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }

          } else {
            if (neighbourHandle1._sortIndex < neighbourHandle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.SOUTH && neighbourHandle1.getHandleSector() == Handle.SOUTH) {

          if (handle1._sameSiteTarget == false) {
            neighbourHandle1._sameSiteTarget = true;
            neighbourHandle2._sameSiteTarget = true;

            if (handle1._sortIndex > handle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }

          } else {
            if (neighbourHandle1._sortIndex < neighbourHandle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.WEST && neighbourHandle1.getHandleSector() == Handle.WEST) {

          if (handle1._sameSiteTarget == false) {
            neighbourHandle1._sameSiteTarget = true;
            neighbourHandle2._sameSiteTarget = true;

            if (handle1._sortIndex > handle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }

          } else {
            if (neighbourHandle1._sortIndex < neighbourHandle2._sortIndex) {
              return 1;

            } else {
              return -1;
            }
          }
        }

      } else {

        // Both handles on the north side, ordered by the positions of their targets.
        //
        if (handle1.getHandleSector() == Handle.NORTH && handle2.getHandleSector() == Handle.NORTH && linkOptimizer.settings.LINEAR == false) {

          // Both targets lie strictly left of the center. The nearer target's y is tested against
          // the midpoint between the other target's y and the center's y, and the far handle's
          // side picks the result. Example: x1=100, y1=100, x2=60, y2=40, x3=20, y3=0 with the
          // second far handle on SOUTH gives a midpoint of 50; 40<=50 returns 1.
          if (x1 > x2 && x1 > x3) {

            // Far handle sectors other than the two tested here skip every line and reach the
            // final return 1.
            if (x3 < x2) {
              if (y2 <= y3 + (y1 - y3) / 2 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return 1;
              if (y2 > y3 + (y1 - y3) / 2 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return -1;
              if (y2 < y3 && neighbourHandle2.getHandleSector() == Handle.EAST) return 1;
              if (y2 >= y3 && neighbourHandle2.getHandleSector() == Handle.EAST) return -1;

            } else if (x2 < x3) {
              if (y3 <= y2 + (y1 - y2) / 2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return -1;
              if (y3 > y2 + (y1 - y2) / 2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return 1;
              if (y3 <= y2 && neighbourHandle1.getHandleSector() == Handle.EAST) return -1;
              if (y3 > y2 && neighbourHandle1.getHandleSector() == Handle.EAST) return 1;

            } else {
              // Here x2 equals x3, so the order follows y alone: y2<=y3 returns 1.
              if (x2 == x3 && y2 <= y3) return 1;
              if (x2 == x3 && y2 > y3) return -1;
            }

          } else {

            // The targets are not both on the same side of this handle.
            //
            if (!(x1 < x2) || !(x1 < x3)) {
              // Targets ordered left to right by x. Equal x puts the handle whose target has the
              // smaller y after. Example: x2=30, x3=150 returns -1.
              if (x2 == x3 && y2 <= y3) return 1;
              if (x2 == x3 && y2 > y3) return -1;
              if (x2 < x3) return -1;
              return 1;
            }

            // Reached only when both targets lie strictly right of the center. The far sides
            // tested here are SOUTH and WEST instead of SOUTH and EAST.
            if (x3 > x2) {
              if (y2 < y3 + (y1 - y3) / 2 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return -1;
              if (y2 >= y3 + (y1 - y3) / 2 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return 1;
              if (y2 < y3 && neighbourHandle2.getHandleSector() == Handle.WEST) return -1;
              if (y2 >= y3 && neighbourHandle2.getHandleSector() == Handle.WEST) return 1;

            } else if (x3 < x2) {
              if (y3 < y2 + (y1 - y2) / 2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return 1;
              if (y3 >= y2 + (y1 - y2) / 2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return -1;
              if (y3 <= y2 && neighbourHandle1.getHandleSector() == Handle.WEST) return 1;
              if (y3 > y2 && neighbourHandle1.getHandleSector() == Handle.WEST) return -1;

            } else {
              if (x2 == x3 && y2 <= y3) return -1;
              if (x2 == x3 && y2 > y3) return 1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.NORTH && handle2.getHandleSector() == Handle.NORTH && linkOptimizer.settings.LINEAR == true) {
          // Line through this node's center and the second target's center.
          slope = (y3 - y1) / (x3 - x1);
          // Line through (x1,y1) and (x3,y3), with y_intercept as its y at x=0. Example: (0,0) and
          // (-10,-20) give slope 2 and intercept 0. A zero divisor gives infinity or NaN in double
          // arithmetic, not an exception. When x3 equals x1, only the last two branches run, and
          // they do not read the line.
          y_intercept = (y1 * x3 - y3 * x1) / (x3 - x1);

          if (x1 > x2 && x1 > x3) {
            // Both targets left: a first target on or past the line in y sorts first. Both targets
            // right: the same test sorts it last.
            if (y2 >= slope * x2 + y_intercept) return -1;

            return 1;
          } else if (x1 < x2 && x1 < x3) {
            if (y2 >= slope * x2 + y_intercept) return 1;

            return -1;
          } else if (x2 < x3) {
            return -1;
          } else {
            return 1;
          }

          // Both handles on the east side.
          //
        } else if (handle1.getHandleSector() == Handle.EAST && handle2.getHandleSector() == Handle.EAST && linkOptimizer.settings.LINEAR == false) {

          // East side, both targets strictly above the center (smaller y, since larger y means
          // south in setHandleSectors). The nearer target's x is tested against the midpoint
          // between the other target's x and x1, and the far handle's side picks the result.
          if (y1 > y2 && y1 > y3) {

            if (y3 < y2) {
              if (x2 <= x3 - (x3 - x1) / 2 && neighbourHandle2.getHandleSector() == Handle.WEST) return -1;
              if (x2 > x3 - (x3 - x1) / 2 && neighbourHandle2.getHandleSector() == Handle.WEST) return 1;
              if (x2 <= x3 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return -1;
              if (x2 > x3 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return 1;

            } else if (y2 < y3) {
              if (x3 <= x2 - (x2 - x1) / 2 && neighbourHandle1.getHandleSector() == Handle.WEST) return 1;
              if (x3 > x2 - (x2 - x1) / 2 && neighbourHandle1.getHandleSector() == Handle.WEST) return -1;
              if (x3 <= x2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return 1;
              if (x3 > x2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return -1;

            } else {
              if (y2 == y3 && x2 <= x3) return -1;
              if (y2 == y3 && x2 > x3) return 1;
            }

          } else {

            // The targets are not both on the same side of this handle.
            //
            if (!(y1 < y2) || !(y1 < y3)) {
              // Not both below: order by target y, upper first. Equal y puts the smaller x first.
              if (y2 == y3 && x2 <= x3) return -1;
              if (y2 == y3 && x2 > x3) return 1;
              if (y2 < y3) return -1;
              return 1;
            }

            // Both targets strictly below, tested against WEST and NORTH far sides.
            if (y3 > y2) {
              if (x2 <= x3 - (x3 - x1) / 2 && neighbourHandle2.getHandleSector() == Handle.WEST) return 1;
              if (x2 > x3 - (x3 - x1) / 2 && neighbourHandle2.getHandleSector() == Handle.WEST) return -1;
              if (x2 <= x3 && neighbourHandle2.getHandleSector() == Handle.NORTH) return 1;
              if (x2 > x3 && neighbourHandle2.getHandleSector() == Handle.NORTH) return -1;

            } else if (y3 < y2) {
              if (x3 <= x2 - (x2 - x1) / 2 && neighbourHandle1.getHandleSector() == Handle.WEST) return -1;
              if (x3 > x2 - (x2 - x1) / 2 && neighbourHandle1.getHandleSector() == Handle.WEST) return 1;
              if (x3 <= x2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return -1;
              if (x3 > x2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return 1;

            } else {
              if (y2 == y3 && x2 <= x3) return 1;
              if (y2 == y3 && x2 > x3) return -1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.EAST && handle2.getHandleSector() == Handle.EAST && linkOptimizer.settings.LINEAR == true) {
          // Line through this node's center and the second target's center, as x over y.
          slope = (x3 - x1) / (y3 - y1);
          // Here x is a linear function of y through (x1,y1) and (x3,y3), and y_intercept holds x
          // at y=0. The line is read only when y3 differs from y1, as on the north side with the
          // axes swapped.
          y_intercept = (x1 * y3 - x3 * y1) / (y3 - y1);

          if (y1 > y2 && y1 > y3) {
            if (x2 >= slope * y2 + y_intercept) return 1;

            return -1;
          } else if (y1 < y2 && y1 < y3) {
            // Both targets below: a first target on or right of the line sorts last. Targets split
            // above and below: the upper one comes first.
            if (x2 >= slope * y2 + y_intercept) return -1;

            return 1;
          } else if (y2 < y3) {
            return -1;
          } else {
            return 1;
          }

          // Both handles on the south side.
          //
        } else if (handle1.getHandleSector() == Handle.SOUTH && handle2.getHandleSector() == Handle.SOUTH && linkOptimizer.settings.LINEAR == false) {

          // South side mirrors north, with NORTH far sides in place of SOUTH.
          if (x1 > x2 && x1 > x3) {

            if (x3 < x2) {
              if (y2 <= y3 - (y3 - y1) / 2 && neighbourHandle2.getHandleSector() == Handle.NORTH) return 1;
              if (y2 > y3 - (y3 - y1) / 2 && neighbourHandle2.getHandleSector() == Handle.NORTH) return -1;
              if (y2 <= y3 && neighbourHandle2.getHandleSector() == Handle.EAST) return 1;
              if (y2 > y3 && neighbourHandle2.getHandleSector() == Handle.EAST) return -1;

            } else if (x2 < x3) {
              if (y3 <= y2 - (y2 - y1) / 2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return -1;
              if (y3 > y2 - (y2 - y1) / 2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return 1;
              if (y3 <= y2 && neighbourHandle1.getHandleSector() == Handle.EAST) return -1;
              if (y3 > y2 && neighbourHandle1.getHandleSector() == Handle.EAST) return 1;

            } else {
              if (x2 == x3 && y2 <= y3) return 1;
              if (x2 == x3 && y2 > y3) return -1;
            }

          } else {

            // The targets are not both on the same side of this handle.
            //
            if (!(x1 < x2) || !(x1 < x3)) {
              // The result is reversed from north: x2<x3 returns 1, so the right-hand target's
              // handle comes first. This matches sortHandles laying south handles out from right
              // to left.
              if (x2 == x3 && y2 <= y3) return -1;
              if (x2 == x3 && y2 > y3) return 1;
              if (x2 < x3) return 1;
              return -1;
            }

            // Both targets strictly right, tested against NORTH and WEST far sides.
            if (x3 > x2) {
              if (y2 <= y3 - (y3 - y1) / 2 && neighbourHandle2.getHandleSector() == Handle.NORTH) return -1;
              if (y2 > y3 - (y3 - y1) / 2 && neighbourHandle2.getHandleSector() == Handle.NORTH) return 1;
              if (y2 <= y3 && neighbourHandle2.getHandleSector() == Handle.WEST) return -1;
              if (y2 > y3 && neighbourHandle2.getHandleSector() == Handle.WEST) return 1;

            } else if (x3 < x2) {
              if (y3 <= y2 - (y2 - y1) / 2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return 1;
              if (y3 > y2 - (y2 - y1) / 2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return -1;
              if (y3 <= y2 && neighbourHandle1.getHandleSector() == Handle.WEST) return 1;
              if (y3 > y2 && neighbourHandle1.getHandleSector() == Handle.WEST) return -1;

            } else {
              if (x2 == x3 && y2 <= y3) return -1;
              if (x2 == x3 && y2 > y3) return 1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.SOUTH && handle2.getHandleSector() == Handle.SOUTH && linkOptimizer.settings.LINEAR == true) {
          // Line through this node's center and the second target's center.
          slope = (y3 - y1) / (x3 - x1);
          y_intercept = (y1 * x3 - y3 * x1) / (x3 - x1);

          if (x1 > x2 && x1 > x3) {
            // Strict > here, where the north side uses >=.
            if (y2 > slope * x2 + y_intercept) return -1;

            return 1;
          } else if (x1 < x2 && x1 < x3) {
            if (y2 > slope * x2 + y_intercept) return 1;

            return -1;
          } else if (x2 < x3) {
            // Right-hand target first, as in the non-linear south case.
            return 1;
          } else {
            return -1;
          }

          // Both handles on the west side.
          //
        } else if (handle1.getHandleSector() == Handle.WEST && handle2.getHandleSector() == Handle.WEST && linkOptimizer.settings.LINEAR == false) {

          // West side, both targets strictly above. EAST and SOUTH far sides choose the result.
          if (y1 > y2 && y1 > y3) {

            if (y3 < y2) {
              if (x2 < x3 + (x1 - x3) / 2 && neighbourHandle2.getHandleSector() == Handle.EAST) return -1;
              if (x2 >= x3 + (x1 - x3) / 2 && neighbourHandle2.getHandleSector() == Handle.EAST) return 1;
              if (x2 < x3 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return -1;
              if (x2 >= x3 && neighbourHandle2.getHandleSector() == Handle.SOUTH) return 1;

            } else if (y2 < y3) {
              if (x3 <= x2 + (x1 - x2) / 2 && neighbourHandle1.getHandleSector() == Handle.EAST) return 1;
              if (x3 > x2 + (x1 - x2) / 2 && neighbourHandle1.getHandleSector() == Handle.EAST) return -1;
              if (x3 < x2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return 1;
              if (x3 >= x2 && neighbourHandle1.getHandleSector() == Handle.SOUTH) return -1;

            } else {
              if (y2 == y3 && x2 <= x3) return -1;
              if (y2 == y3 && x2 > x3) return 1;
            }

          } else {

            // The targets are not both on the same side of this handle.
            //
            if (!(y1 < y2) || !(y1 < y3)) {
              // y2<=y3 returns 1, so the lower target's handle comes first. This matches west
              // handles being laid out from bottom to top.
              if (y2 == y3 && x2 <= x3) return 1;
              if (y2 == y3 && x2 > x3) return -1;
              if (y2 <= y3) return 1;
              return -1;
            }

            // Both targets strictly below, tested against EAST and NORTH far sides.
            if (y3 > y2) {
              if (x2 < x3 + (x1 - x3) / 2 && neighbourHandle2.getHandleSector() == Handle.EAST) return 1;
              if (x2 >= x3 + (x1 - x3) / 2 && neighbourHandle2.getHandleSector() == Handle.EAST) return -1;
              if (x2 < x3 && neighbourHandle2.getHandleSector() == Handle.NORTH) return 1;
              if (x2 >= x3 && neighbourHandle2.getHandleSector() == Handle.NORTH) return -1;

            } else if (y3 < y2) {
              if (x3 < x2 + (x1 - x2) / 2 && neighbourHandle1.getHandleSector() == Handle.EAST) return -1;
              if (x3 >= x2 + (x1 - x2) / 2 && neighbourHandle1.getHandleSector() == Handle.EAST) return 1;
              if (x3 < x2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return -1;
              if (x3 >= x2 && neighbourHandle1.getHandleSector() == Handle.NORTH) return 1;

            } else {
              if (y2 == y3 && x2 <= x3) return 1;
              if (y2 == y3 && x2 > x3) return -1;
            }
          }

        } else if (handle1.getHandleSector() == Handle.WEST && handle2.getHandleSector() == Handle.WEST && linkOptimizer.settings.LINEAR == true) {
          // Line through this node's center and the second target's center, as x over y.
          slope = (x3 - x1) / (y3 - y1);
          // Same line form as the east side, x over y, read only when y3 differs from y1.
          y_intercept = (x1 * y3 - x3 * y1) / (y3 - y1);

          if (y1 > y2 && y1 > y3) {
            if (x2 >= slope * y2 + y_intercept) return 1;

            return -1;
          } else if (y1 < y2 && y1 < y3) {
            if (x2 >= slope * y2 + y_intercept) return -1;

            return 1;
          } else if (y2 < y3) {
            // Split targets on the west: the lower target first.
            return 1;
          } else {
            return -1;
          }
        }
      }

      // Reached for every pair that no branch settles, including two handles on different sides of
      // this node.
      return 1;
    }

    // Reports no object as equal to this comparator, itself included.
    public boolean equals(Object object) {
      return false;
    }
  };
  /**
   * Gap between neighbouring handles on one side, set once in the constructor and used by
   * sortHandles.
   */
  private double _linkSpacing = 0.0;

//- GETTER METHODS

  double getWidth() {
    // x at index 2 minus x at index 0.
    return _nodeBounds[2] - _nodeBounds[0];
  }

  double getHeight() {
    // y at index 5 minus y at index 1.
    return _nodeBounds[5] - _nodeBounds[1];
  }

  public double getCenterX() {
    return this._cx;
  }

  public double getCenterY() {
    return this._cy;
  }
  //// METHOD: Constructor.

  public Node(double[] bounds, double linkSpacing, LinkOptimizer linkOptimizer) {
    this.linkOptimizer = linkOptimizer;
    // The counter starts at -1, so the first node gets ID 0 and each later node the next number.
    // Nothing in this class resets it. The ID must match the node's position in
    // linkOptimizer._nodes, because setHandleSectors looks nodes up there by ID.
    _instanceCounter++;

    _nodeID = _instanceCounter;
    // Must be set before the center lines below, since getWidth and getHeight read it.
    _nodeBounds = bounds;

    double x = bounds[0];
    double y = bounds[1];

    this._cx = x + this.getWidth() / 2;
    this._cy = y + this.getHeight() / 2;

    _linkSpacing = linkSpacing;
  }

  //// METHOD: Sets the handles direction (only applicable to routed handles).

  public void setHandleSectors() {
    Handle handle;
    Handle neighbourHandle;
    Node targetNode;
    double centerX;
    double centerY;
    double width;
    double height;
    double x;
    double y;
    boolean sectorHasBeenFound = false;
    double horizontalDistance;
    double verticalDistance;
    boolean partialCheck;
    int sector;

    for (Enumeration e = _handles.keys(); e.hasMoreElements(); ) {
      handle = (Handle) e.nextElement();

      // Handles that are not routed keep whatever sector they already have.
      if (handle.isRouted() == false) continue;

      // Determine which sector the handles will be placed at.
      //
      if (linkOptimizer.settings.DEDUCE_SECTORS_FROM_HANDLES) {
        // Tests run east, west, south, then north, so a handle near a corner takes east or west
        // first. Example: center x 100, width 80: a handle at x=125 passes 125>120 and goes east,
        // whatever its y. A handle inside the central half-size box gets no side here.
        sectorHasBeenFound = false;

        centerX = this.getCenterX();
        centerY = this.getCenterY();

        width = this.getWidth();
        height = this.getHeight();

        x = handle.getX();
        y = handle.getY();

        // East Sector.
        //
        if (x > centerX + width / 4) {
          // The second argument is true only for sides deduced from the handle's position; every
          // fallback below passes false.
          handle.setHandleSector(2, true);
          sectorHasBeenFound = true;
          // West Sector.
          //
        } else if (x < centerX - width / 4) {
          handle.setHandleSector(4, true);
          sectorHasBeenFound = true;
          // South Sector.
          //
        } else if (y > centerY + height / 4) {
          handle.setHandleSector(3, true);
          sectorHasBeenFound = true;
          // North Sector.
          //
        } else if (y < centerY - height / 4) {
          handle.setHandleSector(1, true);
          sectorHasBeenFound = true;
        }

      } else
        sectorHasBeenFound = false;


      // Otherwise the sector follows from where the target node lies.
      //
      if (sectorHasBeenFound == false) {
        partialCheck = false;

        // The target node is found by the far handle's parent ID, so that ID must be a valid index
        // into _nodes.
        neighbourHandle = (Handle) _handles.get(handle);
        targetNode = linkOptimizer._nodes[neighbourHandle.getParentNodeID()];

        horizontalDistance = getHorizontalDistance(targetNode);
        verticalDistance = getVerticalDistance(targetNode);

        // Close range needs both gaps below CLOSE_RANGE and both CLOSE_RANGE_HANDLING and
        // ORTHOGONAL_ROUTED on. Overlapping boxes give gaps of 0, which counts as close whenever
        // CLOSE_RANGE is above 0.
        if (verticalDistance < linkOptimizer.settings.CLOSE_RANGE && horizontalDistance < linkOptimizer.settings.CLOSE_RANGE && linkOptimizer.settings.CLOSE_RANGE_HANDLING && linkOptimizer.settings.ORTHOGONAL_ROUTED)
          partialCheck = true;

        // The code is computed from the two node centers only, not from the handle positions.
        sector = LinkOptimizer.findTargetSector(handle.getNodeCenterX(), handle.getNodeCenterY(), neighbourHandle.getNodeCenterX(), neighbourHandle.getNodeCenterY());


        // In close range, the handle takes the side given first and is counted there.
        //
        switch (sector) {
          case 0:

            // Code 0 takes the side from findTargetDirection directly.
            handle.setHandleSector(LinkOptimizer.findTargetDirection(handle.getNodeCenterX(), handle.getNodeCenterY(), neighbourHandle.getNodeCenterX(), neighbourHandle.getNodeCenterY()), false);
            break;

          case 5:

            // Each code from 5 to 12 names two candidate sides. Close range takes the first and
            // raises that side's counter; otherwise the second is used with no counter change.
            // Example: code 5 gives west in close range, north otherwise.
            if (partialCheck) {
              handle.setHandleSector(4, false);
              _westSiteCount++;
            } else {
              handle.setHandleSector(1, false);
            }

            break;

          case 6:

            if (partialCheck) {
              handle.setHandleSector(2, false);
              _eastSiteCount++;
            } else {
              handle.setHandleSector(1, false);
            }

            break;

          case 7:

            if (partialCheck) {
              handle.setHandleSector(1, false);
              _northSiteCount++;
            } else {
              handle.setHandleSector(2, false);
            }

            break;

          case 8:

            if (partialCheck) {
              handle.setHandleSector(3, false);
              _southSiteCount++;
            } else {
              handle.setHandleSector(2, false);
            }

            break;

          case 9:

            if (partialCheck) {
              handle.setHandleSector(4, false);
              _westSiteCount++;
            } else {
              handle.setHandleSector(3, false);
            }

            break;

          case 10:

            if (partialCheck) {
              handle.setHandleSector(2, false);
              _eastSiteCount++;
            } else {
              handle.setHandleSector(3, false);
            }

            break;

          case 11:

            if (partialCheck) {
              handle.setHandleSector(1, false);
              _northSiteCount++;
            } else {
              handle.setHandleSector(4, false);
            }

            break;

          case 12:

            if (partialCheck) {
              handle.setHandleSector(3, false);
              _southSiteCount++;
            } else {
              handle.setHandleSector(4, false);
            }
            break;
          default:
            // Any other code prints this line and leaves the handle's sector as it was.
            System.out.println("WARNING: This statement should not have been reached!");
            break;
        }
      }
    }
  }

  //// METHOD: Sorts the handles of each side and spreads them along it.
  //// NOTE: Handle offsets are relative to the center of the node.

  public void sortHandles() {

    // Each side list is copied into a new array and sorted there; the lists keep their order. The
    // comparator can mark far handles during these sorts.
    _northSector = _northSet.toArray();
    Arrays.sort(_northSector, _handleComparator);

    _eastSector = _eastSet.toArray();
    Arrays.sort(_eastSector, _handleComparator);

    _southSector = _southSet.toArray();
    Arrays.sort(_southSector, _handleComparator);

    _westSector = _westSet.toArray();
    Arrays.sort(_westSector, _handleComparator);


    double nodeWidth = 0;
    double nodeHeight = 0;
    double nodeCX = 0;
    double nodeCY = 0;
    double startOffsetX = 0;
    double spacing;
    Object neighbourObj = null;
    Handle handle;
    // Added to each half size, so side handles sit 0.05 further from the center than half the
    // width or height.
    double fixedSec = 0.05;
    nodeWidth = _nodeBounds[2] - _nodeBounds[0];
    nodeHeight = _nodeBounds[7] - _nodeBounds[1];

    nodeCX = nodeWidth * 0.5 + fixedSec;
    nodeCY = nodeHeight * 0.5 + fixedSec;
    int counterX = 0;
    int counterY = 0;

    if (linkOptimizer.settings.DEDUCE_SECTORS_FROM_HANDLES) {
      counterX = 0;
      counterY = 0;
    } else {
      counterX = 1;
      counterY = 1;
    }

    // If the handles don't fit with the link spacing, spread them evenly over the side;
    // otherwise center them with the link spacing.
    //
    if (_northSector.length + (_northSector.length - 1) * _linkSpacing > _nodeBounds[2] - _nodeBounds[0]) {
      // Overflow case: the side is cut into equal steps, one per handle, with the first half a
      // step in. The side count is compared against width treating each handle as one unit plus
      // the spacing gaps. With no handles, the test is false for a non-negative spacing, so this
      // division never sees zero.
      spacing = (_nodeBounds[2] - _nodeBounds[0]) / _northSector.length;
      startOffsetX = spacing * 0.5;
    } else {
      spacing = _linkSpacing;
      // Fit case, centered on nodeCX. Example: nodeCX 50.05, spacing 10, three handles: start
      // 40.05, X offsets -10, 0, 10. Two handles: start 45.05, offsets -5 and 5.
      if (_northSector.length % 2 == 0) {
        startOffsetX = nodeCX - _linkSpacing * 0.5;
        startOffsetX -= 0.5 * _linkSpacing * (_northSector.length - 2);

      } else {
        startOffsetX = nodeCX - 0.5 * _linkSpacing * (_northSector.length - 1);
      }
    }

    ///////////////////////////////////////////////////////////
    ////// NORTH SECTORS
    ///////////////////////////////////////////////////////////

    for (int i = 0; i < _northSector.length; i++) {
      // X offsets grow with i, so north handles run west to east in sorted order.
      handle = (Handle) _northSector[i];

      // Handles with a fixed sector keep a zero offset on this axis.
      //
      counterY = (handle.isSectorFixed()) ? 0 : 1;

      // Offset is start minus nodeCX, measured from the center.
      handle.setOffsetX(-(nodeCX - startOffsetX));
      handle.setOffsetY(-nodeCY * counterY);

      startOffsetX += spacing;
    }

    ///////////////////////////////////////////////////////////
    ////// EAST SECTORS
    ///////////////////////////////////////////////////////////

    double startOffsetY = 0;
    // The east side's fit test uses y at indices 5 and 3; the offsets still center on nodeCY.
    if (_eastSector.length + (_eastSector.length - 1) * _linkSpacing > _nodeBounds[5] - _nodeBounds[3]) {
      spacing = (_nodeBounds[5] - _nodeBounds[3]) / _eastSector.length;
      startOffsetY = spacing * 0.5;
    } else {
      spacing = _linkSpacing;
      if (_eastSector.length % 2 == 0) {
        startOffsetY = nodeCY - _linkSpacing * 0.5;
        startOffsetY -= 0.5 * _linkSpacing * (_eastSector.length - 2);

      } else {
        startOffsetY = nodeCY - 0.5 * _linkSpacing * (_eastSector.length - 1);
      }
    }


    // Y offsets grow with i, so east handles run north to south, continuing clockwise from north.
    for (int i = 0; i < _eastSector.length; i++) {
      handle = (Handle) _eastSector[i];

      // Handles with a fixed sector keep a zero offset on this axis.
      //
      counterX = (handle.isSectorFixed()) ? 0 : 1;

      handle.setOffsetX(nodeCX * counterX);
      handle.setOffsetY(-nodeCY + startOffsetY);
      startOffsetY += spacing;
    }

    ////////////////////////////////////////////////////////////
    ////// SOUTH SECTORS
    ///////////////////////////////////////////////////////////

    if (_southSector.length + (_southSector.length - 1) * _linkSpacing > _nodeBounds[4] - _nodeBounds[6]) {
      // The south side's fit test uses x at indices 4 and 6.
      spacing = (_nodeBounds[4] - _nodeBounds[6]) / _southSector.length;
      startOffsetX = spacing * 0.5;
    } else {
      spacing = _linkSpacing;
      if (_southSector.length % 2 == 0) {
        startOffsetX = nodeCX - _linkSpacing * 0.5;
        startOffsetX -= 0.5 * _linkSpacing * (_southSector.length - 2);

      } else {
        startOffsetX = nodeCX - 0.5 * _linkSpacing * (_southSector.length - 1);
      }
    }


    // X offset is nodeCX minus start, which falls as i rises, so south handles run east to west.
    for (int i = 0; i < _southSector.length; i++) {
      handle = (Handle) _southSector[i];

      // Handles with a fixed sector keep a zero offset on this axis.
      //
      counterY = (handle.isSectorFixed()) ? 0 : 1;

      handle.setOffsetX(nodeCX - startOffsetX);
      handle.setOffsetY(nodeCY * counterY);

      startOffsetX += spacing;
    }

    ////////////////////////////////////////////////////////////
    ////// WEST SECTORS
    ///////////////////////////////////////////////////////////

    if (_westSector.length + (_westSector.length - 1) * _linkSpacing > _nodeBounds[7] - _nodeBounds[1]) {
      spacing = (_nodeBounds[7] - _nodeBounds[1]) / _westSector.length;
      startOffsetY = spacing * 0.5;
    } else {
      spacing = _linkSpacing;
      if (_westSector.length % 2 == 0) {
        startOffsetY = nodeCY - _linkSpacing * 0.5;
        startOffsetY -= 0.5 * _linkSpacing * (_westSector.length - 2);

      } else {
        startOffsetY = nodeCY - 0.5 * _linkSpacing * (_westSector.length - 1);
      }
    }

    // Y offset falls as i rises, so west handles run south to north and complete the clockwise
    // order.
    for (int i = 0; i < _westSector.length; i++) {
      handle = (Handle) _westSector[i];

      // Handles with a fixed sector keep a zero offset on this axis.
      //
      counterX = (handle.isSectorFixed()) ? 0 : 1;

      handle.setOffsetX(-nodeCX * counterX);
      handle.setOffsetY(nodeCY - startOffsetY);

      startOffsetY += spacing;
    }
  }

  //// METHOD: Retrieves the number of handles on the given side.

  public int getSiteCount(int location) {

    // Returns the size of the side list for 1 to 4, and 0 for any other value or a null list.
    switch (location) {
      case 1:
        if (_northSet == null)
          return 0;
        else
          return _northSet.size();

      case 2:
        if (_eastSet == null)
          return 0;
        else
          return _eastSet.size();

      case 3:
        if (_southSet == null)
          return 0;
        else
          return _southSet.size();

      case 4:
        if (_westSet == null)
          return 0;
        else
          return _westSet.size();

      default:
        return 0;
    }
  }

  //// METHOD: Returns the horizontal gap to the provided target, or 0 if they overlap.

  private double getHorizontalDistance(Node target) {
    // x at index 0 is the left edge and at index 4 the right. Example: this box spans 0 to 50, the
    // target 80 to 120: 80-50 gives 30. Overlap gives a negative difference, clamped to 0.
    double x1 = _nodeBounds[0];
    double x2 = _nodeBounds[4];

    double x1_2 = target._nodeBounds[0];
    double x2_2 = target._nodeBounds[4];

    double distance;

    if (x1 <= x1_2)
      distance = Math.max((x1_2 - x2), 0);
    else
      distance = Math.max((x1 - x2_2), 0);

    return distance;
  }

  //// METHOD: Returns the vertical gap to the provided target, or 0 if they overlap.

  public double getVerticalDistance(Node target) {
    // Same as the horizontal gap, using y at indices 1 and 5 as top and bottom.
    double y1 = _nodeBounds[1];
    double y2 = _nodeBounds[5];

    double y1_2 = target._nodeBounds[1];
    double y2_2 = target._nodeBounds[5];

    double distance;

    if (y1 <= y1_2)
      distance = Math.max((y1_2 - y2), 0);
    else
      distance = Math.max((y1 - y2_2), 0);

    return distance;
  }
}
