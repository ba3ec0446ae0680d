/*
 * Assigns ranks by a depth-first walk from seed nodes, following edges in both directions. Seeds
 * are tried in order of fewest inputs, then most outputs. Each unmarked seed starts at depth 0,
 * and a node goes into the rank of the depth at which it is first popped. That depth follows the
 * walk's path, not the shortest distance. markedNodes exists only while assign() runs.
 */
package com.gardaria.jloox.layout.hierarchy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class LxDFSRankAssigner extends LxAbstractRankAssigner
{
    HashMap  markedNodes;

    public String getName()
    {
        return "DFS";
    }

    public Ranking assign()
    {
        Ranking result = new Ranking( getNetwork() );

        // First, create an array with all nodes and sort it by inDegree
        ArrayList list = new ArrayList( getNetwork().getNodeCount() );

        for (int i=0; i<getNetwork().getNodeCount(); i++)
            list.add( getNetwork().getNode( i ) );

        Collections.sort( list, new InDegreeComparator() );

        markedNodes = new HashMap( getNetwork().getNodeCount() );

        // Second, traverse the graph and make assignments
        for (Iterator it = list.iterator(); it.hasNext(); )
        {
            Network.Node node = (Network.Node)it.next();

            if (!isMarked( node ) )
            {
                // Adding and removing at the front makes this LinkedList work as a stack.
                LinkedList stack = new LinkedList();
                stack.addLast( new WalkedNode( node, 0) );

                while (stack.isEmpty() == false)
                {
                    WalkedNode walked = (WalkedNode)stack.removeFirst();
                    Network.Node curNode = walked.getNetworkNode();

                    // Stale entries pushed through other neighbours are skipped here.
                    if (isMarked( curNode ) )
                        continue;

                    // Mark it and assign the depth
                    mark( curNode );

                    // Add the node to the ranking
                    result.addNodeInRank( curNode, walked.getDepth() );

                    for (int i=0; i<curNode.getOutputDegree(); i++)
                    {
                          Network.Node nextNode = curNode.getOutputNode( i );

                          stack.addFirst( new WalkedNode( nextNode, walked.getDepth()+1) );
                    }

                    // Input neighbours are pushed after outputs, so they are popped first.
                    // Example: with A→B, A→C and C→B, and A's outputs listed as B then C, C is
                    // popped at depth 1 and pushes B at depth 2. That entry is popped before the
                    // earlier B entry, so B lands in rank 2 where a breadth-first search would
                    // give rank 1.
                    for (int i=0; i<curNode.getInputDegree(); i++)
                    {
                          Network.Node nextNode = curNode.getInputNode( i );

                          stack.addFirst( new WalkedNode( nextNode, walked.getDepth()+1) );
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
