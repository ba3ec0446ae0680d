package com.gardaria.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

/**
*
*  A <code>Rank</code> is basically a list of nodes which should be on the same level in an hierarchical
*  representation of a graph.<p>
*  The ranking of the nodes in the {@link Ranking#getRank(int) Ranking's list} depends on their distance to the source
*  of the graph, in directed edges (e.g. the source
*  of the graph is a member of <code>Rank(0)</code>,
*  its childs are in <code>Rank(1)</code> etc...)<p>
*
*  A <code>Rank</code> also points to its container, the <code>Ranking</code>.
* 
*/
public class Rank implements Cloneable
{

    ArrayList nodes;

    Ranking ranking;

    /**
     * Kept equal to the rank's position in its Ranking; insertNewRank shifts it.
     */
    int index;

    public Rank(Ranking ranking, int index)
    {
        this.ranking = ranking;
        this.index = index;
        nodes = new ArrayList();
    }

    public Rank(Rank r)
    {
        this.ranking = r.ranking;
        this.index = r.index;
        // A new list with the same node objects. ranking still points to the old container until
        // setRanking is called.
        this.nodes = new ArrayList(r.nodes);
    }

    /**
     *  Used by crossing minimizers to get the current position
     *  of the nodes connected to a node in a given rank.
     *
     * @param node a <code>Node</code>, whose input nodes are looked up.
     * @param r the Rank containing the InputNodes.
     * @return an array containing the indices of the nodes in the Rank <code>r</code>.
     */
    public int[] getInNodesIndex(Network.Node node, Rank r)
    {
        // Input nodes not in r (index -1) are skipped, so the result may be shorter than the input
        // degree. Order follows the input edges, and parallel edges repeat an index.
        LinkedList list = new LinkedList();
        for (int i = 0; i < node.getInputDegree(); i++)
        {
            int index = r.getNodeIndex(node.getInputNode(i));
            if (index >= 0)
            {
                int[] a =
                {
                    index
                };
                list.add(a);
            }
        }
        int[] connectedNodes;
        connectedNodes = new int[list.size()];
        Iterator i = list.iterator();
        int k = 0;
        while (i.hasNext())
        {
            connectedNodes[k] = ((int[]) i.next())[0];
            k++;
        }
        return connectedNodes;
    }

    public void setIndex(int index)
    {
        this.index = index;
    }

    public int getIndex()
    {
        return index;
    }

    public Network.Node getNode(int i)
    {
        return (Network.Node) nodes.get(i);
    }

    /**
     * @return the number of nodes contained in this rank.
     */
    public int getNodeCount()
    {
        return nodes.size();
    }

    /**
     * Returns the index of a node in its rank, -1 if it is not found.
     *
     * @param n a <code>Node</code>
     * @return an <code>int</code>, the index of <code>n</code>.
     */
    public int getNodeIndex(Network.Node n)
    {
        return nodes.indexOf(n);
    }

    /**
     * Used by crossing minimizers to get the current position
     * of the nodes connected to a node in a given rank.
     *
     * @param node a <code>Node</code>, whose output nodes are looked up.
     * @param r the rank in which to find output Node
     * @return an array containing the indices of the nodes in the Rank <code>r</code>.
     */
    public int[] getOutNodesIndex(Network.Node node, Rank r)
    {
        // Same rules as getInNodesIndex, applied to output nodes.
        LinkedList list = new LinkedList();
        for (int i = 0; i < node.getOutputDegree(); i++)
        {
            int index = r.getNodeIndex(node.getOutputNode(i));
            if (index >= 0)
            {
                int[] a =
                {
                    index
                };
                list.add(a);
            }
        }
        int[] connectedNodes;
        connectedNodes = new int[list.size()];
        Iterator i = list.iterator();
        int k = 0;
        while (i.hasNext())
        {
            connectedNodes[k] = ((int[]) i.next())[0];
            k++;
        }
        return connectedNodes;
    }

    public void setRanking(Ranking r)
    {
        ranking = r;
    }

    public Ranking getRanking()
    {
        return ranking;
    }

    /**
     *  Adds a node to the end of the list which represents this rank.
     *
     * @param n a <code>Node</code> of this network.
     */
    public void addNode(Network.Node n)
    {
        nodes.add(n);
    }

    public Object clone()
    {
        return new Rank(this);
    }

    public boolean contains(Network.Node node)
    {
        return nodes.contains(node);
    }

    /**
     * Inserts a node at the specified index
     *
     * @param n
     * @param index
     */
    public void insertNode(Network.Node n, int index)
    {
        // index must lie in 0 to getNodeCount(), or ArrayList throws.
        nodes.add(index, n);
    }

    /**
     * Randomizes the nodes in the rank
     */
    public void randomizeNodes(Random r)
    {
        // The same Random state gives the same order.
        Collections.shuffle(nodes, r);
    }

    public void sort(Comparator comp)
    {
        Collections.sort(nodes, comp);
    }

}
