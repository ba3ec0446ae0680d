package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 *
 * This ranker assigns a random rank to nodes.<p>
 *
 * The rank is chosen randomly in the interval [0, rankCount[;
 * rankCount is the number of ranks specified in the constructor.
 * If one wants to use the default rankCount (that is 5), one
 * should use the no arg constructor.
 * 
 */
public class LxRandomRankAssigner extends LxAbstractRankAssigner
{
    /**
     * Read by assign() both as the number of ranks to create and as the scale of the random pick.
     */
    int rankCount;

    /**
     *  Creates a random assigner which assigns a rank
     *  which is chosen randomly in the interval [0, rankCount[;
     *  Default rankCount is 5
     */
    public LxRandomRankAssigner()
    {
        rankCount = 5;
    }

    /**
     *  Creates a random assigner which assigns a rank
     *  which is chosen randomly in the interval [0, rankCount[
     * @param rankCount number of ranks to use.
     */
    public LxRandomRankAssigner(int rankCount)
    {
        this.rankCount = rankCount;
    }

    /**
     *
     * @return the "Random" string.
     */
    public String getName()
    {
        return "Random";
    }

    /**
     * Set the number of allowed levels
     * @param c number of levels in the tree
     */
    public void setRankCount(int c)
    {
        // Values below 1 are ignored without notice, so the previous count stays.
        if (c >= 1)
        {
            this.rankCount = c;
        }
    }

    /**
     * Get the number of allowed levels
     * @return the number of levels
     */
    public int getRankCount()
    {
        return this.rankCount;
    }

    /**
     * @return a new settings panel for this assigner
     */
    public LxHierarchyLayout.SettingsPanel getSettingsPanel()
    {
        return new SettingsPanel(this);
    }

    public Ranking assign()
    {
        Ranking ranking = new Ranking(this.getNetwork());
        // Every rank is created before any node is placed, so each index the random pick can give
        // already exists; some ranks may stay empty.
        for (int i = 0; i < rankCount; i++)
        {
            ranking.addNewRank();
        }

        for (int i = 0; i < this.getNetwork().getNodeCount(); i++)
        {
            // Math.random() lies in [0, 1), so the cast truncates into [0, rankCount - 1]; with
            // rankCount 5, 0.87 gives 4.35 and rank 4.
            ranking.getRank((int) (Math.random()*rankCount)).addNode(this.getNetwork().getNode(i));
        }
        return ranking;
    }

    public void readFromJLX(InputStream in) throws IOException
    {
        // A single int, in the same form saveAsJLX writes it.
        this.rankCount = LxSaveUtils.readInt(in);
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeInt(out, this.rankCount);
    }

    static class SettingsPanel extends LxHierarchyLayout.SettingsPanel
    {
        JTextField jRankCountTextField;
        private final LxRandomRankAssigner assigner;

        SettingsPanel(LxRandomRankAssigner assigner)
        {
            super();
            this.assigner = assigner;

            jRankCountTextField = new JTextField(Integer.toString(this.assigner.rankCount));
            this.setLayout(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            JLabel jLabel1 = new JLabel("Rank Count: ");
            c.anchor = GridBagConstraints.WEST;
            this.add(jLabel1, c);

            jRankCountTextField.setHorizontalAlignment(JTextField.TRAILING);
            c = new GridBagConstraints();
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            this.add(jRankCountTextField, c);
        }

        /**
         * Applies the entered rank count and shows the resulting value.
         */
        public void applyChanges()
        {
            try
            {
                // Text that is not a number leaves the count unchanged, and so does a value below
                // 1, which setRankCount ignores.
                int n = Integer.parseInt(jRankCountTextField.getText());
                assigner.setRankCount(n);
            }
            catch (NumberFormatException ex)
            {
            }
            // Shows the value actually kept, so "0" or "abc" reverts to the previous count.
            jRankCountTextField.setText(Integer.toString(assigner.getRankCount()));
        }

    }
}
