/*
 * Builds a ranking from where nodes already sit rather than from the graph's edges. Nodes whose
 * spans overlap on the layout axis are gathered into inner Rank groups, and neighbouring groups
 * that touch or overlap are merged. Nodes inside each group are ordered by their position across
 * the axis, and the groups are copied in order into a Ranking. The inner Rank class keeps each
 * group's node list and the union of its node bounds, which drives both the grouping and the merge
 * tests.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LxAsIsRankAssigner extends LxAbstractRankAssigner
{
/**
 * Orders nodes by ascending left edge: with n1 at x=10 and n2 at x=30, diff is 20, so -1 puts n1
 * first; equal edges compare as 0.
 */
Comparator  nodeXComparator   = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Network.Node n1 = (Network.Node)o1;
            Network.Node n2 = (Network.Node)o2;

            double diff = n2.getBounds().getX() - n1.getBounds().getX();

            if (diff > 0)
                return -1;

            if (diff < 0)
                return 1;

            return 0;
        }

    };

/**
 * Same ascending order as nodeXComparator, but on the top edge.
 */
Comparator  nodeYComparator   = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Network.Node n1 = (Network.Node)o1;
            Network.Node n2 = (Network.Node)o2;

            double diff = n2.getBounds().getY() - n1.getBounds().getY();

            if (diff > 0)
                return -1;

            if (diff < 0)
                return 1;

            return 0;
        }

    };

/**
 * Orders groups by the ascending top edge of their bounds, so rows are listed from top to bottom
 * before merging.
 */
Comparator  ranksYComparator   = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Rank r1 = (Rank)o1;
            Rank r2 = (Rank)o2;

            double diff = r2.getBounds().getY() - r1.getBounds().getY();

            if (diff > 0)
                return -1;

            if (diff < 0)
                return 1;

            return 0;
        }

    };

/**
 * Orders groups by the ascending left edge of their bounds, for column groups.
 */
Comparator  ranksXComparator   = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            Rank r1 = (Rank)o1;
            Rank r2 = (Rank)o2;

            double diff = r2.getBounds().getX() - r1.getBounds().getX();

            if (diff > 0)
                return -1;

            if (diff < 0)
                return 1;

            return 0;
        }

    };

    public String getName()
    {
        return "As is";
    }

    public Ranking assign()
    {
        Ranking result = new Ranking(  getNetwork() );

        // Vertical layouts use horizontal ranks, the others vertical ranks
        int direction = Rank.VERTICAL;

        if (  getLayout().getDirection() == LxHierarchyLayout.Direction.BOTTOM_TO_TOP
           || getLayout().getDirection() == LxHierarchyLayout.Direction.TOP_TO_BOTTOM )
            direction = Rank.HORIZONTAL;

        // First, feed the ranks with the nodes
        LinkedList ranks = new LinkedList();

        // Nodes are taken in network order, and each joins the first group whose span overlaps it.
        // Because a group's bounds grow with every node added, groups formed early can later come
        // to overlap, which the merge pass below resolves.
        for (int i=0; i<getNetwork().getNodeCount(); i++)
        {
            Network.Node node = getNetwork().getNode(i);
            boolean added = false;

            for (Iterator it=ranks.iterator(); !added && it.hasNext();)
            {
                Rank next = (Rank)it.next();

                if (next.intersects( node ) )
                {
                    next.addNode( node );
                    added = true;
                }
            }

            if (!added)
            {
                // Create a new rank for the node
                Rank rank = new Rank( direction );
                ranks.add( rank );
                rank.addNode( node );
            }
        }

        // Sort the ranks along the layout axis
        if (direction == Rank.HORIZONTAL)
            Collections.sort( ranks, ranksYComparator );
        else
            Collections.sort( ranks, ranksXComparator );

        // Second, compute the intersections
        boolean hasChanged;
        // Merge pass over the sorted groups: each group starts no earlier than the one before it,
        // so a group whose far edge reaches the next group's start absorbs it. The grown group is
        // then tested against the following one in the same sweep. With rows at y 0..30, 25..60
        // and 70..90, the first two merge into 0..60 and the third stays separate. Sweeps repeat
        // until one merges nothing.
        do
        {
            hasChanged = false;
            LinkedList newranks = new LinkedList();
            Rank prev = null;
            for (Iterator it=ranks.iterator(); it.hasNext();)
            {
                Rank next = (Rank)it.next();

                if (prev == null)
                {
                    prev = next;
                    newranks.add( next );
                }
                else
                {
                    if (prev.intersects( next ) )
                    {
                        prev.merge( next );
                        hasChanged = true;
                    }
                    else
                    {
                        prev = next;
                        newranks.add( next );
                    }
                }

            }

            ranks = newranks;
        }
        while (hasChanged);


        // Third, sort the nodes inside the ranks
        for (Iterator it=ranks.iterator(); it.hasNext();)
        {
            Rank next = (Rank)it.next();
            // Order across the axis: left to right within a row, top to bottom within a column.
            if (direction == Rank.HORIZONTAL)
                Collections.sort( next.getNodes(), nodeXComparator );
            else
                Collections.sort( next.getNodes(), nodeYComparator );
        }

        // Fourth, reverse the rank order for the reversed directions
        if (  getLayout().getDirection() == LxHierarchyLayout.Direction.BOTTOM_TO_TOP
            || getLayout().getDirection() == LxHierarchyLayout.Direction.RIGHT_TO_LEFT )
        {
            // Groups were sorted from the top or the left, so reversing puts the bottom row or the
            // rightmost column into rank 0 for these two directions.
            Collections.reverse( ranks );
        }

        // Fifth, return the rank assignation
        for (Iterator it=ranks.iterator(); it.hasNext();)
        {
            Rank next = (Rank)it.next();
            // Fully qualified because the inner class Rank hides the package's Rank type in this
            // scope.
            com.gardaria.jloox.layout.hierarchy.Rank rank = result.addNewRank();
            for (Iterator it2 = next.getNodes().iterator(); it2.hasNext();)
            {
                Network.Node node = (Network.Node)it2.next();
                rank.addNode( node );
            }
        }

        return result;
    }

    /*
    * Little internal class to represent a rank
    */
    class Rank
    {
        /**
         * HORIZONTAL groups are rows and compare Y spans; VERTICAL groups are columns and compare
         * X spans.
         */
        static final int HORIZONTAL = 1;
        static final int VERTICAL = 2;

        int orientation = 0;

        // The set of nodes for this rank
        private List nodes = new ArrayList();

        // The bounds of this rank
        private Rectangle2D bounds;

        Rank(int orientation)
        {
            this.orientation = orientation;
        }

        Rectangle2D getBounds()
        {
            return this.bounds;
        }

        List getNodes()
        {
            return this.nodes;
        }

        void addNode(Network.Node node)
        {
            nodes.add( node );

            Rectangle2D nb = node.getBounds();

            // The first node's rectangle is cloned because add() below unions into this.bounds in
            // place; sharing it would let the union grow the node's own bounds rectangle.
            if (this.bounds == null)
                this.bounds = (Rectangle2D)nb.clone();
            else
                this.bounds.add( nb );
        }

        /**
         * Overlap test on the group's axis with inclusive ends, so touching counts: a row spanning
         * y 0..50 accepts a node at y 50..80. An empty group has no bounds and matches nothing.
         */
        boolean intersects(Network.Node node)
        {
            if (this.bounds == null)
                return false;

            Rectangle2D nb = node.getBounds();

            if (orientation == HORIZONTAL)
            {
                double y1 = this.bounds.getY();
                double y2 = this.bounds.getY() + this.bounds.getHeight();
                double oy1 = nb.getY();
                double oy2 = nb.getY() + nb.getHeight();

                return (oy1 <= y2 && oy2 >= y1 );
            }
            else
            {
                double x1 = this.bounds.getX();
                double x2 = this.bounds.getX() + this.bounds.getWidth();
                double ox1 = nb.getX();
                double ox2 = nb.getX() + nb.getWidth();

                return (ox1 <= x2 && ox2 >= x1);
            }

        }

        /**
         * Checks only that this group's far edge reaches the other group's start, so it relies on
         * the argument starting at or after this group, which the sorted order in assign()
         * provides.
         */
        boolean intersects(Rank rank)
        {
            if (orientation == HORIZONTAL)
                return (this.getBounds().getY() + this.getBounds().getHeight()
                            >= rank.getBounds().getY());
            else
                return (this.getBounds().getX() + this.getBounds().getWidth()
                            >= rank.getBounds().getX());
        }

        /**
         * Unions the bounds and appends the other group's nodes; the caller leaves the absorbed
         * group out of its new list.
         */
        void merge(Rank rank)
        {
            this.bounds.add( rank.bounds );
            this.nodes.addAll( rank.nodes );
        }

    }
}
