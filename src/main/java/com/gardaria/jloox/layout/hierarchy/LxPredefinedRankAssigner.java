package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.LxComponent;

/*
* Use this class as basis for rank assigners that use a predefinition
* of the rank in which each component should be placed. For example,
* this rank assigner might give preference to components lets say
* from the same package (c1,c2,c3) be in rank 0, other components (c4,c5,c6) to
* be in rank 1 and so on.
*/
public abstract class LxPredefinedRankAssigner extends LxAbstractRankAssigner
{
    protected LxPredefinedRankAssigner()
    {
    }

    /**
     * The rank index chosen for a component. Any index past the current rank count adds ranks.
     */
    abstract public int getRankIndex(LxComponent component);

    /**
     * Only real nodes are ranked; other nodes are skipped. If the first component maps to rank 3,
     * ranks 0 to 3 are created and 0 to 2 stay empty until filled.
     */
    public Ranking assign()
    {
        Ranking ranking = new Ranking( getNetwork() );

        int size          = getNetwork().getNodeCount();

        for (int i=0; i<size; i++)
        {
            Network.Node node = getNetwork().getNode( i );

            if (node.isReal())
            {
                Network.RealNode rnode = (Network.RealNode)node;
                LxComponent component  = rnode.getComponent();
                int rankIndex          = getRankIndex( component );

                // Add blank rankings as needed
                while (rankIndex >= ranking.getRankCount())
                    ranking.addNewRank();

                ranking.addNodeInRank( rnode, rankIndex );
            }
        }

        return ranking;
    }

}
