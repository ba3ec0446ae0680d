package com.gardaria.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

/**
 *
 *  A list of <code>Rank</code> objects.
 * 
 */
public class Ranking implements Cloneable
{
    ArrayList ranks = new ArrayList();

    Network network;

    public Ranking(Network network)
    {
        super();
        ranks = new ArrayList();
        this.network = network;
    }

    public Ranking(Ranking r)
    {
        this.network = r.network;
        // Ranks are copied and reattached to this ranking; the node objects and the network are
        // shared.
        for (Iterator i = r.ranks.iterator(); i.hasNext();)
        {
            Rank n = (Rank) i.next();
            Rank rank = (Rank) n.clone();
            rank.setRanking(this);
            ranks.add(rank);
        }
    }

    /**
     *  Returns the <code>Rank</code> that contains the given <code>Node</code>,
     *  or null if there is none.
     */
    public Rank getContainingRank(Network.Node node)
    {
        // Linear scan; if a node is listed in several ranks, the lowest index wins.
        for (int i = 0; i < getRankCount(); i++)
        {
            Rank rank = getRank(i);
            if (rank.contains(node))
            {
                return rank;
            }
        }
        return null;
    }

    public Network getNetwork()
    {
        return network;
    }

    public Rank getRank(int i)
    {
        return (Rank) ranks.get(i);
    }

    /**
     * Returns the number of ranks.
     * @return number of ranks
     */
    public int getRankCount()
    {
        return ranks.size();
    }

    /**
     *
     * @return the width of this ranking : the longest rank size.
     */
    public int getWidth()
    {
        int max = 0;
        for (Iterator i = ranks.iterator(); i.hasNext();)
        {
            Rank r = (Rank) i.next();
            max = Math.max(max, r.getNodeCount());
        }
        return max;
    }

    public Rank addNewRank()
    {
        Rank rank = new Rank(this, ranks.size());
        ranks.add(rank);
        return rank;
    }

    public void addNodeInRank(Network.Node n, int rank)
    {
        // Adds at most one rank, so rank may exceed the count by one at most. With 3 ranks, rank 3
        // creates rank 3, while rank 5 makes getRank throw.
        if (rank >= getRankCount())
        {
            addNewRank(); // create new rank
        }
        getRank(rank).addNode(n);
    }

    public Object clone()
    {
        return new Ranking(this);
    }

    /**
     * Creates a new Rank object at the given index
     * position.
     *
     */
    public Rank insertNewRank(int index)
    {
        Rank rank = new Rank(this, index);
        ranks.add(index, rank);
        // Later ranks move down by one, so each index stays equal to its position.
        Iterator it = ranks.listIterator(index + 1);
        for (; it.hasNext();)
        {
            Rank r = (Rank) it.next();
            r.setIndex(r.getIndex() + 1);
        }
        return rank;
    }

    /**
     *  A graph is properized when every edge spans only one level,
     *  this method is used to do that.
     */
    public void properize()
    {
        boolean ok;

        // Repeats full passes until one makes no change; self-loops never count as a change.
        do
        {
            ok = false;
            // Read once per pass; edges added by split are checked in the next pass.
            int len = network.getEdgeCount();
            for (int i = 0; i < len; i++)
            {
                Network.Edge edge = network.getEdge(i);
                int span = span(edge);
                if (span == 0)
                {
                    //
                    // Create an added node to take into account the
                    // fact that the 2 hierarchy nodes are in the same rank.
                    // The edge is split in 2 edges, with the second one
                    // directed downwards.
                    //
                    Network.Node n1 = edge.getSource();
                    Network.Node n2 = edge.getDestination();
                    if (n1 == n2)
                    {
                        continue;
                    }
                    // Positions are read before the split, since split does not touch ranks.
                    Rank r = getContainingRank(n1);
                    int i1 = r.getNodeIndex(n1);
                    int i2 = r.getNodeIndex(n2);
                    edge.split(1);
                    int rk = r.getIndex() - 1; // the rank in which we
                                               // put the new node
                    float ratio = (float) i1 / r.getNodeCount() + (float) i2 / r.getNodeCount();
                    ratio /= 2;
                    Rank rank;
                    // n1 is in rank 0, so a new rank 0 is inserted and every other rank index
                    // grows by one.
                    if (rk == -1)
                    {
                        // add a new rank
                        rank = insertNewRank(0);
                    }
                    else
                    {
                        rank = getRank(rk);
                    }
                    int newIndex = (int) (ratio * rank.getNodeCount());
                    ((Network.LayoutNode) edge.getDestination()).setIntraRank(true);
                    // The edge now runs from n1 up to the new node and then down to n2. The first
                    // piece has span -1 and is reversed in the next pass, so both nodes hang below
                    // the new node.
                    rank.insertNode(edge.getDestination(), newIndex);
                    ok = true;
                }
                if (span < 0)
                {
                    // Flips the edge and goes on with the positive span in the same pass.
                    edge.reverse();
                    span = -span;
                }
                if (span > 1)
                {
                    Network.Node n1 = edge.getSource();
                    Rank r1 = getContainingRank(n1);
                    int i1 = r1.getNodeIndex(n1);
                    Network.Node n2 = edge.getDestination();
                    Rank r2 = getContainingRank(n2);
                    int i2 = r2.getNodeIndex(n2);

                    edge.split(1);

                    // Integer midpoint: ranks 1 and 4 give rank 2, leaving pieces of span 1 and 2,
                    // and later passes split the rest.
                    int rank = (r1.getIndex() + r2.getIndex()) / 2;
                    float fsx = (float) i1 / r1.getNodeCount();
                    float fex = (float) i2 / r2.getNodeCount();
                    float ratio = (fsx + fex) / 2f;
                    Rank r;
                    r = getRank(rank);
                    // Each index is below its rank size, so ratio stays below 1 and newIndex never
                    // passes the end of r.
                    int newIndex = (int) (ratio * r.getNodeCount());
                    r.insertNode(edge.getDestination(), newIndex);
                    ok = true;
                }
            }
        }
        while (ok);
    }

    /**
     * Shuffles the nodes in the ranks
     *
     */
    public void randomizeRanksNodes(Random r)
    {
        for (int i = 0; i < ranks.size(); ++i)
        {
            getRank(i).randomizeNodes(r);
        }
    }

    /**
     * Returns the distance from the source of the edge to its target,
     * measured in Rank numbers.
     *
     */
    final int span(Network.Node n1, Network.Node n2)
    {
        // Both nodes must be in a rank, since getContainingRank returns null otherwise. Example: a
        // source in rank 1 and a destination in rank 4 give 3; a negative result means the edge
        // points upward.
        int r1 = getContainingRank(n1).getIndex();
        int r2 = getContainingRank(n2).getIndex();
        return r2 - r1;
    }

    final int span(Network.Edge edge)
    {
        return span(edge.getSource(), edge.getDestination());
    }
}
