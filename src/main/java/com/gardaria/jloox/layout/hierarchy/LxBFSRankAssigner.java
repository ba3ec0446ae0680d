/*
 * Assigns ranks by breadth-first search from seed nodes, following edges in both directions. Nodes
 * are tried as seeds in order of fewest inputs, then most outputs. Each unmarked seed starts a new
 * search at depth 0, and each node goes into the rank equal to the depth at which it is first
 * taken from the queue. markedNodes records placed nodes and exists only while assign() runs.
 */
package com.gardaria.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class LxBFSRankAssigner extends LxAbstractRankAssigner
{
    HashMap  markedNodes;

    public String getName()
    {
        return "BFS";
    }

    public Ranking assign()
    {
        Ranking result = new Ranking( getNetwork() );

        // First, create an array with all nodes and sort it by inDegree
        ArrayList list = new ArrayList( getNetwork().getNodeCount() );

        for (int i=0; i<getNetwork().getNodeCount(); i++)
            list.add( getNetwork().getNode( i ) );

        // Example: A (0 inputs, 3 outputs), B (0 inputs, 1 output) and C (1 input) are tried as
        // seeds in the order A, B, C.
        Collections.sort( list, new InDegreeComparator() );

        markedNodes = new HashMap( getNetwork().getNodeCount() );

        // Second, traverse the graph and make assignments
        for (Iterator it = list.iterator(); it.hasNext(); )
        {
            Network.Node node = (Network.Node)it.next();

            if (!isMarked( node ) )
            {
                LinkedList queue = new LinkedList();
                queue.addLast( new WalkedNode( node, 0 ) );

                // The queue is first in, first out, so depths come off it in non-decreasing order,
                // and each node's rank is its smallest hop count from the seed of that search.
                while (queue.isEmpty() == false)
                {
                    WalkedNode walked = (WalkedNode)queue.removeFirst();
                    Network.Node curNode = walked.getNetworkNode();

                    // A node can be queued several times through different neighbours; only its
                    // first removal places it.
                    if (isMarked( curNode ) )
                        continue;

                    // Mark it and assign the depth
                    mark( curNode );

                    // Add the node to the ranking
                    result.addNodeInRank( curNode, walked.getDepth() );

                    for (int i=0; i<curNode.getOutputDegree(); i++)
                    {
                          Network.Node nextNode = curNode.getOutputNode( i );

                          queue.addLast( new WalkedNode( nextNode, walked.getDepth()+1) );
                    }

                    // Predecessors are also queued one level deeper: with A→B, C→B and seed A, A
                    // goes to rank 0, B to rank 1 and C to rank 2.
                    for (int i=0; i<curNode.getInputDegree(); i++)
                    {
                          Network.Node nextNode = curNode.getInputNode( i );

                          queue.addLast( new WalkedNode( nextNode, walked.getDepth()+1) );
                    }

                }
            }
        }

        // Release memory
        list.clear();
        list = null;

        // Release memory
        markedNodes.clear();
        // Cleared and set to null, so isMarked and mark work only during assign().
        markedNodes = null;

        return result;
    }

    final boolean isMarked(Network.Node node)
    {
        return markedNodes.containsKey(node);
    }

    final void mark(Network.Node node)
    {
        markedNodes.put( node, node );
    }

    class WalkedNode
    {
        private Network.Node node;
        private int depth;

        WalkedNode(Network.Node node, int depth)
        {
            this.node = node;
            this.depth = depth;
        }

        int getDepth()
        {
            return this.depth;
        }

        Network.Node getNetworkNode()
        {
            return this.node;
        }
    }

    class InDegreeComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Network.Node n1 = (Network.Node)o1;
            Network.Node n2 = (Network.Node)o2;

            int diff = n1.getInputDegree() - n2.getInputDegree();

            if (diff != 0)
                return diff;

            // When input counts tie, the node with more outputs comes first.
            return n2.getOutputDegree() - n1.getOutputDegree();
        }
    }
}
