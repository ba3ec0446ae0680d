/*
 * Reorders the changeable rank with the median heuristic: each node is weighted by the median of
 * its neighbours' indices in the fixed rank, and the rank is then sorted by ascending weight read
 * from a map built beforehand.
 */
package com.gardaria.jloox.layout.hierarchy;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

public class LxMedianCrossingReducer extends LxAbstractCrossingReducer
{
    public String getName()
    {
        return "Median";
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

            // No neighbours give weight 0. Otherwise the sorted indices are read at positions
            // floor(len/2) and ceil(len/2)-1 and averaged. For 3 indices both positions are 1, the
            // middle value. For 4 indices the positions are 2 and 1, so 1, 3, 5, 9 weigh 4.0. A
            // single index is its own weight.
            if (len == 0)
                weight = 0;
            else
            {
                // Sort the array
                Arrays.sort( index );

                // compute weight
                weight = ((float)(index[(int)Math.floor( (float)len/2.0f )+1-1]
                                  + index[(int)Math.ceil( (float)len/2.0f)-1]))/2.0f;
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
