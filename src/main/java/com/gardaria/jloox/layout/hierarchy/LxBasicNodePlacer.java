/*
 * Places nodes on a grid: each rank becomes a row, rows are one rankSpacing apart starting at y 0,
 * and a row's nodes sit nodeSpacing apart in rank order around an X centre shared by every row.
 * Only node positions change; widths and heights are kept. Both spacings are stored in the JLX
 * stream and edited through the Swing SettingsPanel, which writes them back into this placer.
 */
package com.gardaria.jloox.layout.hierarchy;

import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.LxHierarchyLayout;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class LxBasicNodePlacer extends LxAbstractNodePlacer
{
    /**
     * Distance between neighbouring node centres within a row.
     */
    private double nodeSpacing = 40;
    /**
     * Distance between neighbouring row centres, independent of node heights.
     */
    private double rankSpacing = 45;

    /**
     * Keeps the default spacings of 40 and 45.
     */
    public LxBasicNodePlacer()
    {
    }

    public LxBasicNodePlacer(double nspacing, double rspacing)
    {
        this.nodeSpacing    = nspacing;
        this.rankSpacing    = rspacing;
    }

    public String getName()
    {
        return "Basic";
    }

    public void setNodeSpacing(double nodeSpacing)
    {
        this.nodeSpacing = nodeSpacing;
    }

    public double getNodeSpacing()
    {
        return nodeSpacing;
    }

    public void setRankSpacing(double rankSpacing)
    {
        this.rankSpacing = rankSpacing;
    }

    public double getRankSpacing()
    {
        return rankSpacing;
    }

    public LxHierarchyLayout.SettingsPanel getSettingsPanel()
    {
        return new SettingsPanel( this );
    }

    public void placeNodes()
    {
        // First, discover the rank with largest number of nodes
        int maximumNodes = 0;

        // An empty ranking leaves maximumNodes at 0, and nothing is placed.
        for (int i=0; i<getRanking().getRankCount(); i++)
        {
            Rank next = getRanking().getRank( i );

            maximumNodes = Math.max( maximumNodes, next.getNodeCount() );
        }

        // Compute the Y position of first rank, and the
        // X center of all the nodes
        double startX, startY;

        // Half the span of the widest row: with a widest row of 4 nodes and spacing 40, startX is
        // 80.
        startX = maximumNodes / 2.0 * getNodeSpacing();
        startY = 0;

        // Now, increment the startY by rankSpacing for
        // each rank, and place the nodes of the rank
        for (int i=0; i<getRanking().getRankCount(); i++)
        {
            Rank rank = getRanking().getRank( i );
            int nodes = rank.getNodeCount();

            // Place each node of the current rank
            for (int j=0; j<nodes; j++)
            {
                // Node j's centre is startX - (nodes/2 - j) * spacing: a row of 4 gets 0, 40, 80
                // and 120, and a row of 2 gets 40 and 80, so both are centred on 60.
                Network.Node node = rank.getNode( j );

                // Compute the X coordinate of the node
                double ix = startX - ( nodes / 2.0 - j ) * getNodeSpacing();

                Rectangle2D nb = node.getBounds();
                double w = nb.getWidth();
                double h = nb.getHeight();

                // Writes into the rectangle returned by getBounds(), moving the node so its centre
                // lands on (ix, startY) with its size unchanged.
                nb.setRect(
                    ix - w/2.0,
                    startY - h /2.0,
                    w,
                    h );
            }

            // Rank i's centre ends up at y = i * rankSpacing, for example 0, 45 and 90 with the
            // default.
            startY = startY + getRankSpacing();
        }
    }

    /**
     * Reads in the order saveAsJLX writes, node spacing then rank spacing; changing one order
     * alone breaks files written by the other.
     */
    public void readFromJLX(InputStream in) throws IOException
    {
        nodeSpacing      = LxSaveUtils.readDouble(in);
        rankSpacing      = LxSaveUtils.readDouble(in);
    }

    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeDouble(out,nodeSpacing);
        LxSaveUtils.writeDouble(out,rankSpacing);
    }

    static class SettingsPanel extends LxHierarchyLayout.SettingsPanel
    {
        JTextField jNodeSpacingTextField;
        JTextField jRankSpacingTextField;
        private final LxBasicNodePlacer placer;

        SettingsPanel(LxBasicNodePlacer placer)
        {
            this.placer = placer;

            // The fields are filled from the placer's current values when the panel is built.
            jNodeSpacingTextField = new JTextField( Double.toString( this.placer.nodeSpacing ) );
            jRankSpacingTextField = new JTextField( Double.toString( this.placer.rankSpacing ) );

            setLayout( new GridBagLayout() );

            // Row 0 holds rank spacing and row 1 node spacing; weightx 1 gives the text fields the
            // spare width.
            JLabel jLabel = new JLabel("Rank Spacing: ");
            GridBagConstraints constr = new GridBagConstraints();
            constr.gridy = 0;
            constr.anchor = GridBagConstraints.WEST;
            add( jLabel, constr );

            jRankSpacingTextField.setHorizontalAlignment(  JTextField.TRAILING );
            constr = new GridBagConstraints();
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.weightx = 1;
            constr.gridy = 0;
            constr.anchor = GridBagConstraints.WEST;
            add( jRankSpacingTextField, constr );

            jLabel = new JLabel("Node Spacing: ");
            constr = new GridBagConstraints();
            constr.gridy = 1;
            constr.anchor = GridBagConstraints.WEST;
            add( jLabel, constr );

            jNodeSpacingTextField.setHorizontalAlignment(  JTextField.TRAILING );
            constr = new GridBagConstraints();
            constr.fill = GridBagConstraints.HORIZONTAL;
            constr.weightx = 1;
            constr.gridy = 1;
            constr.anchor = GridBagConstraints.WEST;
            add( jNodeSpacingTextField, constr );
        }

        public void applyChanges()
        {
            // Text that is not a number leaves the setting unchanged, and the field is then
            // rewritten from the placer, so typing abc restores the previous value, such as 40.0.
            // Any value that parseDouble accepts, negatives included, is stored.
            try {
                double d = Double.parseDouble( jNodeSpacingTextField.getText() );
                placer.setNodeSpacing( d );
            } catch (NumberFormatException exc){}

            jNodeSpacingTextField.setText( Double.toString( placer.getNodeSpacing() ) );

            try {
                double d = Double.parseDouble( jRankSpacingTextField.getText() );
                placer.setRankSpacing( d );
            } catch (NumberFormatException exc){}

            jRankSpacingTextField.setText( Double.toString( placer.getRankSpacing() ) );
        }
    }
}
