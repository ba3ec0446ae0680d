/*
 * Reorders the changeable rank with the barycenter heuristic: each node is weighted by the mean of
 * its neighbours' indices in the fixed rank, and the rank is then sorted by ascending weight. The
 * weights are stored in a map before sorting, so the comparator only looks them up.
 */
package com.gardaria.jloox.layout.hierarchy;

import java.util.Comparator;
import java.util.HashMap;

public class LxBarycenterCrossingReducer extends LxAbstractCrossingReducer
{
    public String getName()
    {
        return "Barycenter";
    }

    public void reduce()
    {
        HashMap wmap = new HashMap();

        for (int i=0; i<getChangeableRank().getNodeCount(); i++)
        {
            Network.Node node = getChangeableRank().getNode( i );

            float weight;
            int[] index;

            // When the changeable rank comes before the fixed rank, its nodes' output neighbours
            // are used; otherwise their input neighbours are used.
            if (getChangeableRank().getIndex() < getFixedRank().getIndex() )
                index = getChangeableRank().getOutNodesIndex( node, getFixedRank() );
            else
                index = getChangeableRank().getInNodesIndex( node, getFixedRank() );
            
            int len = index.length;

            // A node with no neighbours in the fixed rank weighs 0, the same as a node linked only
            // to index 0.
            if (len == 0)
                weight = 0;
            else
            {
                int sum = 0;
                for (int j=0; j<len; j++)
                    sum = sum + index[j];
                // Example: indices 1, 2 and 6 give 9/3 = 3.0.
                weight = (float)sum/(float)len;
            }

            wmap.put(node , new Float(weight));
        }


        MyComparator comp =
            new MyComparator( wmap );

        getChangeableRank().sort( comp );
    }

    class MyComparator implements Comparator
    {
        HashMap wmap;

        MyComparator(HashMap wmap)
        {
            this.wmap = wmap;
        }

        /**
         * Ascending by stored weight; equal weights compare as 0.
         */
        public int compare(Object o1, Object o2)
        {
            Network.Node n1 = (Network.Node)o1;
            Network.Node n2 = (Network.Node)o2;

            float w1 = ((Float)wmap.get(n1)).floatValue();
            float w2 = ((Float)wmap.get(n2)).floatValue();

            if (w1 < w2)
                return -1;
            if (w1 > w2)
                return 1;
            else
                return 0;
        }
    }

}
