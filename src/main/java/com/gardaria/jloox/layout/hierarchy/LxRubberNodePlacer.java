/*
 * Places the nodes of an already ranked network. Each rank is first laid out left to right, then
 * repeated sweeps shift the nodes of each rank horizontally toward the mean x of their neighbours
 * in the adjacent rank while keeping minimum gaps. computeZ scores the total imbalance, and the x
 * positions with the best score are kept in a Positionning snapshot. After the sweeps stop, that
 * snapshot is restored, ranks are stacked vertically with per-rank alignment and spacing, and
 * edges may be split into zero-size bend points. A SettingsPanel edits the fields the placer
 * reads, and readFromJLX and saveAsJLX stream most of them in a fixed order.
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Node placer that moves the nodes of each rank horizontally, pulled by the
 * positions of their neighbours, until the layout stops improving.
 */
public class LxRubberNodePlacer extends LxAbstractNodePlacer {

  /**
   * Orders {edge, side} pairs by the center x of one edge end: side -1 means the source end and
   * side 1 the destination end. The sorted array thus lists every edge end of a rank from left to
   * right, and the result is only ever -1, 0 or 1, the sign of the difference.
   */
  Comparator edgeComparator = new Comparator() {
    public int compare(Object arg0, Object arg1) {
      Object[] pair0 = (Object[]) arg0;
      Object[] pair1 = (Object[]) arg1;

      int side0 = ((Integer) pair0[1]).intValue();
      int side1 = ((Integer) pair1[1]).intValue();

      Network.Edge edge0 = (Network.Edge) pair0[0];
      Network.Edge edge1 = (Network.Edge) pair1[0];

      // compare the opposite ends if both sides are the same
      // and the two edges share that end
      if (side0 == side1
          && ((side0 == -1 && edge0.getSource() == edge1.getSource()) || (side0 == 1 && edge0
              .getDestination() == edge1.getDestination()))) {
        // Ends at the same node tie on x, so such edges are ordered by their other ends instead.
        // For example, two edges leaving one source toward destinations at x 40 and 160 sort with
        // the one going to 40 first.
        double v0;
        double v1;
        if (side0 == -1) {
          v0 = edge0.getDestination().getBounds().getCenterX();
          v1 = edge1.getDestination().getBounds().getCenterX();
        }
        else {
          v0 = edge0.getSource().getBounds().getCenterX();
          v1 = edge1.getSource().getBounds().getCenterX();
        }

        double product = v0 - v1;

        return product > 0 ? 1 : (product < 0 ? -1 : 0);
      }

      // Otherwise each pair is keyed on its own end: the source x for side -1 and the destination
      // x for side 1.
      double v0;
      double v1;
      if (side0 == -1)
        v0 = edge0.getSource().getBounds().getCenterX();
      else
        v0 = edge0.getDestination().getBounds().getCenterX();

      if (side1 == -1)
        v1 = edge1.getSource().getBounds().getCenterX();
      else
        v1 = edge1.getDestination().getBounds().getCenterX();

      double product = v0 - v1;

      return product > 0 ? 1 : (product < 0 ? -1 : 0);
    }
  };

  /**
   * Changed only through the protected setter. ORTHOGONAL makes placeNodes add two bend points per
   * sloped edge and turns off the crossing-avoidance splits.
   */
  private LinkShape linkShape = LinkShape.STRAIGHT;

  private NodeAlignment nodeAlignment = NodeAlignment.CENTER;

  private LxHierarchyLayout.TraversalMethod traversalMethod = LxHierarchyLayout.TraversalMethod.PENDULUM;

  /**
   * When set, the edges entering and leaving each rank are split at the top
   * and bottom of the rank so that they do not cross the nodes of the rank.
   */
  private boolean avoidNodeCrossings = true;

  /**
   * When set, the gap under each rank is scaled by how many of its outgoing edges overlap
   * horizontally, instead of being the fixed rankSpacing.
   */
  private boolean variableRankSpacing = false;

  /**
   * Minimum gap between two neighbouring nodes in a rank when either of them is virtual; also part
   * of the initial step between nodes.
   */
  private double edgeSpacing = 20.0;

  /**
   * Minimum gap between two neighbouring nodes that are both real.
   */
  private double nodeSpacing = 40.0;

  /**
   * Vertical gap under a rank, or the gap per overlapping edge when variableRankSpacing is set.
   */
  private double rankSpacing = 45.0;

  /**
   * Number of further near-flat iterations tolerated before the sweeps stop. With 2, the third
   * consecutive iteration whose Z changes by under 0.1% ends the loop.
   */
  private int allowedRetryCount = 2;

  /**
   * Upper bound on sweep iterations, whatever the Z trend.
   */
  private int maxIterationCount = 16;

  public LxRubberNodePlacer() {
  }

  /**
   * Sets every option except the link shape, which stays STRAIGHT. Arguments are stored without
   * the checks the setters apply.
   */
  public LxRubberNodePlacer(
      NodeAlignment nodeAlignment,
      LxHierarchyLayout.TraversalMethod traversalMethod,
      boolean variableRankSpacing,
      double edgeSpacing,
      double nodeSpacing,
      double rankSpacing,
      int allowedRetryCount,
      int maxIterationCount,
      boolean avoidNodeCrossings) {
    this.nodeAlignment = nodeAlignment;
    this.traversalMethod = traversalMethod;
    this.variableRankSpacing = variableRankSpacing;
    this.edgeSpacing = edgeSpacing;
    this.nodeSpacing = nodeSpacing;
    this.rankSpacing = rankSpacing;
    this.allowedRetryCount = allowedRetryCount;
    this.maxIterationCount = maxIterationCount;
    this.avoidNodeCrossings = avoidNodeCrossings;
  }

  /**
   * Negative counts are ignored; zero stops the sweeps at the first near-flat iteration.
   */
  public void setAllowedRetryCount(int count) {
    if (count >= 0)
      allowedRetryCount = count;
  }

  /**
   * Returns the allowed retry count, which defines the amount of iterations
   * before aborting if the Z value does not vary enough.
   */
  public int getAllowedRetryCount() {
    return allowedRetryCount;
  }

  public void setAvoidNodeCrossings(boolean flag) {
    avoidNodeCrossings = flag;
  }

  public boolean isAvoidNodeCrossings() {
    return avoidNodeCrossings;
  }

  /**
   * Sets the edge spacing value, which defines the space between to parallel
   * links.
   */
  public void setEdgeSpacing(double value) {
    edgeSpacing = value;
  }

  /**
   * Returns the edge spacing value, which defines the space between to parallel
   * links.
   */
  public double getEdgeSpacing() {
    return edgeSpacing;
  }

  /**
   * Sets the max iteration count, which defines the maximum amount of
   * iteration.
   */
  public void setMaxIterationCount(int count) {
    // Counts below 1 are ignored, so a value set here lets at least one sweep run.
    if (count >= 1)
      maxIterationCount = count;
  }

  /**
   * Returns the max iteration count, which defines the maximum amount of
   * iteration.
   */
  public int getMaxIterationCount() {
    return maxIterationCount;
  }

  /** Returns a short name for the node placer. */
  public String getName() {
    return "Rubber";
  }

  /**
   * A null alignment is ignored and the previous one is kept.
   */
  public void setNodeAlignment(NodeAlignment alignment) {
    if (alignment != null)
      nodeAlignment = alignment;
  }

  public NodeAlignment getNodeAlignment() {
    return nodeAlignment;
  }

  /**
   * Sets the nodes spacing value, which defines the space between two adjacent
   * nodes in a rank.
   */
  public void setNodeSpacing(double value) {
    nodeSpacing = value;
  }

  /**
   * Returns the nodes spacing value, which defines the space between two
   * adjacent nodes in a rank.
   */
  public double getNodeSpacing() {
    return nodeSpacing;
  }

  /**
   * Sets the rank spacing value, which defines the space between two adjacent
   * ranks.
   */
  public void setRankSpacing(double value) {
    rankSpacing = value;
  }

  /**
   * Returns the rank spacing value, which defines the space between two
   * adjacent ranks.
   */
  public double getRankSpacing() {
    return rankSpacing;
  }

  public LxHierarchyLayout.SettingsPanel getSettingsPanel() {
    // Each call builds a new panel bound to this placer, which reads the current settings once,
    // when it is constructed.
    return new SettingsPanel(this);
  }

  /**
   * Null is ignored.
   */
  public void setTraversalMethod(LxHierarchyLayout.TraversalMethod method) {
    if (method != null)
      traversalMethod = method;
  }

  public LxHierarchyLayout.TraversalMethod getTraversalMethod() {
    return traversalMethod;
  }

  public void setVariableRankSpacing(boolean flag) {
    variableRankSpacing = flag;
  }

  public boolean isVariableRankSpacing() {
    return variableRankSpacing;
  }

  /**
   * Needs the ranking to exist: it takes the rank order from getRanking(), overwrites the bounds
   * origin of each ranked node and finally splits edges, so the network differs after the call.
   */
  public void placeNodes() {

    boolean traverseTopToBottom;
    double z;
    double lastZ;
    // The stop test uses the relative change of Z in percent, so 0.1 means a change of under one
    // thousandth of the previous Z.
    double stopThreshold = 0.1;
    boolean stop = false;
    int iterationCount = 0;
    int retryCount;
    int rankCount = getRanking().getRankCount();
    Positionning best;
    // Initial placement of each rank from left to right
    for (int i = 0; i < rankCount; i++) {
      Rank rank = getRanking().getRank(i);
      int nodeCount = rank.getNodeCount();
      // Every rank starts at x 0 and y 0. The step is width plus nodeSpacing plus edgeSpacing, so
      // with the defaults two 50-wide nodes land at x 0 and 110.
      double currentX = 0.0;
      for (int j = 0; j < nodeCount; j++) {
        Rectangle2D bounds = rank.getNode(j).getBounds();
        bounds.setRect(currentX, 0.0, bounds.getWidth(), bounds.getHeight());
        currentX += bounds.getWidth() + getNodeSpacing() + getEdgeSpacing();
      }
    }

    z = computeZ();
    lastZ = z;

    // retryCount counts down on flat iterations and is reset by any larger change.
    retryCount = allowedRetryCount;

    // Snapshot of the initial placement, so restore has something to fall back on if no iteration
    // lowers Z.
    best = new Positionning(lastZ);

    // TOP_TO_BOTTOM and PENDULUM start with a downward sweep and any other method sweeps upward;
    // only PENDULUM alternates.
    traverseTopToBottom =
        traversalMethod == LxHierarchyLayout.TraversalMethod.TOP_TO_BOTTOM
            || traversalMethod == LxHierarchyLayout.TraversalMethod.PENDULUM;
    while (!stop && iterationCount < maxIterationCount) {
      if (traverseTopToBottom) {
        // Downward sweep: rank 0 stays fixed, and each later rank is pulled toward its input
        // nodes, which have already moved in this pass.
        for (int i = 1; i < rankCount; i++) {
          Rank rank = getRanking().getRank(i);
          int nodeCount = rank.getNodeCount();

          double[] forces = new double[nodeCount];

          for (int j = 0; j < nodeCount; j++) {
            forces[j] =
                getForce(rank.getNode(j), traverseTopToBottom);
          }
          // Two passes per rank. Blocks are moved left to right, forces are recomputed from the
          // new positions, then blocks are moved right to left, so the free space is not always
          // claimed from one side first.
          moveNodes(rank, forces, true);

          for (int j = 0; j < nodeCount; j++) {
            forces[j] =
                getForce(rank.getNode(j), traverseTopToBottom);
          }
          moveNodes(rank, forces, false);
        }
      }
      else {
        // Upward sweep: the last rank stays fixed, and each earlier rank is pulled toward its
        // output nodes.
        for (int i = rankCount - 2; i >= 0; i--) {
          Rank rank = getRanking().getRank(i);
          int nodeCount = rank.getNodeCount();

          double[] forces = new double[nodeCount];

          for (int j = 0; j < nodeCount; j++) {
            forces[j] =
                getForce(rank.getNode(j), traverseTopToBottom);
          }
          moveNodes(rank, forces, true);

          for (int j = 0; j < nodeCount; j++) {
            forces[j] =
                getForce(rank.getNode(j), traverseTopToBottom);
          }
          moveNodes(rank, forces, false);
        }
      }
      // Pendulum flips the direction after each full sweep.
      if (traversalMethod == LxHierarchyLayout.TraversalMethod.PENDULUM)
        traverseTopToBottom = !traverseTopToBottom;
      iterationCount++;

      z = computeZ();

      // A snapshot is taken whenever Z drops below the previous iteration's Z.
      if (z < lastZ)
        best = new Positionning(z);

      double delta = 0.0;
      // A previous Z of zero leaves delta at 0, which counts as a flat iteration.
      if (lastZ != 0.0)
        delta = 100.0 * (z - lastZ) / lastZ;

      // Example with allowedRetryCount 2: the first two flat iterations leave retryCount at 1 and
      // then 0, and the third sets stop. A non-flat iteration in between resets the count to 2.
      if (Math.abs(delta) < stopThreshold) {
        stop = retryCount == 0;
        retryCount--;
      }
      else {
        stop = false;
        retryCount = allowedRetryCount;
      }

      lastZ = z;
    }

    // Puts back only the snapshot's x positions; y is assigned below.
    best.restore();

    double currentY = 0.0;
    boolean firstNonEmptyRankDone = false;
    // Position the ranks vertically and align the nodes within each rank
    for (int i = 0; i < rankCount; i++) {
      Rank rank = getRanking().getRank(i);
      int nodeCount = rank.getNodeCount();

      // The band height of a rank is its tallest node, so nodes of different heights share one
      // band.
      double maxHeight = 0.0;

      for (int j = 0; j < nodeCount; j++) {
        Network.Node node = rank.getNode(j);
        maxHeight =
            Math.max(maxHeight, node.getBounds().getHeight());
      }

      for (int j = 0; j < nodeCount; j++) {
        Network.Node node = rank.getNode(j);
        Rectangle2D bounds = node.getBounds();

        // CENTER centers each node in the band, LEADING aligns its top with currentY and TRAILING
        // aligns its bottom with the band's bottom. In a 40-high band, a 20-high node sits at
        // currentY+10, currentY or currentY+20 respectively.
        if (getNodeAlignment() == NodeAlignment.CENTER) {
          bounds.setRect(
              bounds.getX(),
              currentY + (maxHeight - bounds.getHeight()) / 2.0,
              bounds.getWidth(),
              bounds.getHeight());
        }
        else
          // nodeAlignment == NodeAlignment.LEADING
          if (getNodeAlignment() == NodeAlignment.LEADING) {
            bounds.setRect(
                bounds.getX(),
                currentY,
                bounds.getWidth(),
                bounds.getHeight());
          }
          else
            // nodeAlignment == NodeAlignment.TRAILING
            if (getNodeAlignment() == NodeAlignment.TRAILING) {
              bounds.setRect(
                  bounds.getX(),
                  currentY + maxHeight - bounds.getHeight(),
                  bounds.getWidth(),
                  bounds.getHeight());
            }
      }
      double currentRankSpacing;
      if (isVariableRankSpacing()) {
        // Edge ends are tagged -1 for the source and 1 for the destination, as edgeComparator
        // expects.
        Integer startSide = new Integer(-1);
        Integer endSide = new Integer(1);

        // Both ends of every edge leaving this rank are collected; after sorting they form a
        // left-to-right sweep.
        LinkedList edgeSides = new LinkedList();
        for (int j = 0; j < nodeCount; j++) {
          Network.Node node = rank.getNode(j);

          for (int k = 0; k < node.getOutputDegree(); k++) {
            Network.Edge edge = node.getOutputEdge(k);
            edgeSides.add(new Object[] { edge, startSide });
            edgeSides.add(new Object[] { edge, endSide });
          }
        }
        Object[] edgeSidesArray = edgeSides.toArray();

        Arrays.sort(edgeSidesArray, edgeComparator);

        int maxEdgeCount = 0;
        LinkedList leftEdges = new LinkedList();
        // Each edge appears twice: the first end met adds it to the list and the second removes
        // it. The peak list size is therefore the largest number of edge spans overlapping at one
        // x. For example, spans 0–100 and 50–150 give ends 0, 50, 100 and 150, a peak of 2, and so
        // twice rankSpacing.
        for (int j = 0; j < edgeSidesArray.length; j++) {
          Object[] pair = (Object[]) edgeSidesArray[j];

          if (!leftEdges.remove(pair[0])) {
            leftEdges.addFirst(pair[0]);
            maxEdgeCount = Math.max(maxEdgeCount, leftEdges.size());
          }
        }

        // A rank with no outgoing edges gets a count of 0 and so no spacing below it.
        currentRankSpacing = maxEdgeCount * getRankSpacing();
      }
      else {
        currentRankSpacing = getRankSpacing();
      }

      // maxHeight > 0.0 tells us that this rank has nodes in it;
      // empty ranks before the first non-empty one take no space
      if (maxHeight != 0.0 || firstNonEmptyRankDone) {
        // Example with fixed rankSpacing 45 and band heights 0, 30, 0, 20: the first rank adds
        // nothing. The second sits at 0 and moves currentY to 75, the empty third sits at 75 and
        // adds 45, and the fourth sits at 120.
        currentY +=
            maxHeight + currentRankSpacing;
        firstNonEmptyRankDone = true;
      }
    }

    // Add the virtual nodes
    for (int rankIndex = 0; rankIndex < rankCount; rankIndex++) {
      Rank r = getRanking().getRank(rankIndex);
      int nodeCount = r.getNodeCount();

      // For orthogonal links, each entering edge whose ends are not vertically aligned gets two
      // zero-size points at the height midway between the source's bottom and this node's top, one
      // under each end.
      if (getLinkShape() == LinkShape.ORTHOGONAL) {
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
          Network.Node n1 = r.getNode(nodeIndex);
          Rectangle2D b1 = n1.getBounds();
          for (int i1 = 0; i1 < n1.getInputDegree(); i1++) {
            Network.Edge e1 = n1.getInputEdge(i1);
            Rectangle2D b0 = e1.getSource().getBounds();
            // For example, a source bottom at 50 and a target top at 95 give y 72.5.
            double y = (b0.getY() + b0.getHeight() + b1.getY()) / 2.0;
            double x0 = b0.getCenterX();
            double x1 = b1.getCenterX();
            if (x0 != x1) {
              // The first point, returned by split, sits under this node. The second comes from
              // splitting the edge that enters that point and sits under the source.
              Network.Node n = e1.split(1);
              n.getBounds().setRect(x1, y, 0.0, 0.0);
              n = n.getInputEdge(0).split(1);
              n.getBounds().setRect(x0, y, 0.0, 0.0);
            }
          }
        }
      }

      if (isAvoidNodeCrossings()
          && getLinkShape() != LinkShape.ORTHOGONAL) {
        // minY and maxY span from the top of the highest node to the bottom of the lowest node of
        // the rank, so the split points sit on the edges of the rank's band.
        double minY = Double.POSITIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;

        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
          Network.Node n = r.getNode(nodeIndex);
          Rectangle2D bounds = n.getBounds();
          minY = Math.min(minY, bounds.getY());
          maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
        }
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++) {
          Network.Node n = r.getNode(nodeIndex);
          Rectangle2D bounds = n.getBounds();
          // Each entering edge gets a point straight above the node's center at minY, and each
          // leaving edge one straight below it at maxY, so the segment between each point and its
          // node is vertical.
          for (int edgeIndex = 0; edgeIndex < n.getInputDegree(); edgeIndex++) {
            Network.Edge e = n.getInputEdge(edgeIndex);
            e.split(1)
                .getBounds()
                .setRect(
                    bounds.getX() + bounds.getWidth() / 2.0,
                    minY,
                    0.0,
                    0.0);
          }
          for (int edgeIndex = 0; edgeIndex < n.getOutputDegree(); edgeIndex++) {
            Network.Edge e = n.getOutputEdge(edgeIndex);
            e.split(1)
                .getBounds()
                .setRect(
                    bounds.getX() + bounds.getWidth() / 2.0,
                    maxY,
                    0.0,
                    0.0);
          }
        }
      }
    }
  }

  /**
   * Reads the fields in exactly the order saveAsJLX writes them. Values are assigned directly,
   * without the setters' range and null checks, and the link shape and variableRankSpacing keep
   * their current values.
   */
  public void readFromJLX(InputStream in) throws IOException {

    maxIterationCount = LxSaveUtils.readInt(in);
    allowedRetryCount = LxSaveUtils.readInt(in);
    traversalMethod = LxHierarchyLayout.TraversalMethod.readFromJLX(in);
    edgeSpacing = LxSaveUtils.readDouble(in);
    nodeSpacing = LxSaveUtils.readDouble(in);
    rankSpacing = LxSaveUtils.readDouble(in);
    nodeAlignment = NodeAlignment.readFromJLX(in);
    avoidNodeCrossings = LxSaveUtils.readBoolean(in);
  }

  /**
   * Writes two ints, the traversal method, three doubles, the alignment and a boolean; any change
   * here must be mirrored in readFromJLX.
   */
  public void saveAsJLX(OutputStream out) throws IOException {

    LxSaveUtils.writeInt(out, maxIterationCount);
    LxSaveUtils.writeInt(out, allowedRetryCount);
    traversalMethod.saveAsJLX(out);
    LxSaveUtils.writeDouble(out, edgeSpacing);
    LxSaveUtils.writeDouble(out, nodeSpacing);
    LxSaveUtils.writeDouble(out, rankSpacing);
    nodeAlignment.saveAsJLX(out);
    LxSaveUtils.writeBoolean(out, avoidNodeCrossings);
  }

  protected void setLinkShape(LinkShape linkShape) {
    this.linkShape = linkShape;
  }

  protected LinkShape getLinkShape() {
    return linkShape;
  }

  /**
   * Returns the mean horizontal offset from the node's center to the centers of its input nodes
   * when down is true, otherwise of its output nodes; a negative result pulls left. For example, a
   * center at 100 with inputs at 40 and 100 gives (-60 + 0) / 2 = -30. A node with no neighbours
   * on that side gets 0.
   */
  double getForce(Network.Node node, boolean down) {
    double nodeX = node.getBounds().getCenterX();
    double deltaX = 0.0;
    if (down) {
      int inputNodeCount = node.getInputDegree();
      for (int i = 0; i < inputNodeCount; i++) {
        Network.Node n = node.getInputNode(i);
        Rectangle2D bounds = n.getBounds();
        double x = bounds.getCenterX();
        deltaX += x - nodeX;
      }
      if (inputNodeCount > 0) {
        deltaX /= inputNodeCount;
      }
    }
    else if (!down) {
      int outputNodeCount = node.getOutputDegree();
      for (int i = 0; i < outputNodeCount; i++) {
        Network.Node n = node.getOutputNode(i);
        Rectangle2D bounds = n.getBounds();
        double x = bounds.getCenterX();
        deltaX += x - nodeX;
      }
      if (outputNodeCount > 0) {
        deltaX /= outputNodeCount;
      }
    }
    return deltaX;
  }

  /**
   * Scores the whole network rather than only the ranked nodes. For each node, the signed offsets
   * to all its input and output neighbours are summed and the absolute value is added, so opposite
   * pulls cancel. A node at 100 with an input at 40 and an output at 160 adds 0; with both at 40
   * it adds 120. Lower is better.
   */
  double computeZ() {
    double z = 0.0;
    for (int i = 0; i < getNetwork().getNodeCount(); i++) {
      Network.Node node = getNetwork().getNode(i);
      int inputNodeCount = node.getInputDegree();
      double nodeX = node.getBounds().getCenterX();
      double zFactor = 0.0;
      for (int j = 0; j < inputNodeCount; j++) {
        Network.Node n = node.getInputNode(j);
        Rectangle2D bounds = n.getBounds();
        double x = bounds.getCenterX();
        zFactor += x - nodeX;
      }
      int outputNodeCount = node.getOutputDegree();
      for (int j = 0; j < outputNodeCount; j++) {
        Network.Node n = node.getOutputNode(j);
        Rectangle2D r = n.getBounds();
        double x = r.getCenterX();
        zFactor += x - nodeX;
      }
      z += Math.abs(zFactor);
    }
    return z;
  }

  // MOVE THE NODES HORIZONTALLY
  void moveNodes(Rank r, double[] forces, boolean blocks) {
    // Gap limits are measured against each block's index neighbours in the rank. blocks set to
    // true processes the blocks left to right, and false processes them right to left.
    List nodeBlocks = new LinkedList();
    double lastForce = Double.NEGATIVE_INFINITY;
    Network.Node lastNode = null;
    int[] block = null;
    int nodeCount = r.getNodeCount();

    // build blocks
    boolean sameBlock;
    for (int i = 0; i < nodeCount; i++) {
      Network.Node node = r.getNode(i);
      double force = forces[i]; // negative force value means movement to
                                // the left
      if (lastNode == null)
        sameBlock = false;
      else {
        // Two nodes touch when their centers are no further apart than half of each width plus
        // nodeSpacing (both real) or edgeSpacing (otherwise).
        double nodeSpacing =
            lastNode.getBounds().getWidth() / 2.0 + node.getBounds().getWidth() / 2.0;
        if (lastNode.isReal() && node.isReal())
          nodeSpacing += getNodeSpacing();
        else
          nodeSpacing += getEdgeSpacing();
        sameBlock =
            (node.getBounds().getCenterX() - lastNode.getBounds().getCenterX()) <= nodeSpacing;
      }
      // add to the current block if the force does not exceed the last one
      // and the last node is not too far from the new one
      // else start a new block
      if (force <= lastForce && sameBlock) {
        // Forces that do not increase to the right mean the left node pushes into the right one at
        // least as hard, so they move as one. For example, forces 10, 5, -3 on touching nodes form
        // one block, while -3 followed by 5 splits the nodes, which pull apart.
        block[1] = i;
      }
      else {
        if (block != null)
          nodeBlocks.add(block);// add currentNode as a new block
        // A block is an inclusive index range {first, last} within the rank.
        block = new int[2];
        block[0] = i;
        block[1] = i;
      }

      lastForce = force;

      lastNode = node;
    }
    if (block != null) {
      nodeBlocks.add(block);// add the last blocks
    }
    // process the blocks from right to left
    if (!blocks) {
      // Reversed copy, because the processing order decides which block claims free space first.
      List reversedList = new ArrayList(nodeBlocks);
      Collections.reverse(reversedList);
      nodeBlocks = reversedList;
    }
    // for all node blocks
    for (Iterator iterator = nodeBlocks.iterator(); iterator.hasNext();) {
      int[] nodeBlock = (int[]) iterator.next();
      double blockForce =
          0.0;
      // compute the block force value by adding nodes force values
      for (int i = nodeBlock[0]; i <= nodeBlock[1]; i++)
        blockForce += forces[i];
      // and dividing by the number of nodes
      blockForce /= nodeBlock[1] - nodeBlock[0] + 1;

      // delta stays 0 when the block force is exactly zero.
      double delta = 0.0;
      // if the force is negative, the block has to be moved to the left
      if (blockForce < 0.0) {
        // check if it is not the leftmost position
        if (nodeBlock[0] > 0) {
          // The block's left end is limited by its left index neighbour, which has already moved
          // when blocks run left to right.
          Network.Node n1 = r.getNode(nodeBlock[0]);
          double bX = n1.getBounds().getCenterX();
          Network.Node n0 = r.getNode(nodeBlock[0] - 1);
          double nX = n0.getBounds().getCenterX();
          double nodeSpacing =
              n0.getBounds().getWidth() / 2.0 + n1.getBounds().getWidth() / 2.0;
          // if both nodes are real add a node spacing to avoid collision
          if (n1.isReal()) {
            // and check if there is enough spacing between this node and the
            // last virtual one
            // if not, check if there is enough for the last node
            if (n0.isReal())
              nodeSpacing += getNodeSpacing();
            else {
              nodeSpacing += getEdgeSpacing();
              // virtualCount counts the unbroken run of virtual nodes to the left, starting with
              // n0. When that run plus one edge gap is narrower than nodeSpacing, extra space is
              // added. With nodeSpacing 60, edgeSpacing 20 and one virtual neighbour, 2 × 20 < 60,
              // so 60 - 20 = 40 is added on top of 20; with the defaults of 40 and 20, nothing is
              // added.
              int virtualCount = 1;
              for (int i = nodeBlock[0] - 2; i >= 0; i--) {
                Network.Node last = r.getNode(i);
                if (last.isReal())
                  break;
                virtualCount++;
              }
              if ((virtualCount + 1) * getEdgeSpacing() < getNodeSpacing())
                nodeSpacing +=
                    getNodeSpacing()
                        - virtualCount * getEdgeSpacing();
            }
          }
          else if (n0.isReal())
            nodeSpacing += getNodeSpacing();
          else
            nodeSpacing += getEdgeSpacing();
          // Moves by the block force but no further than the free gap. If the gap is already below
          // the minimum, the min is negative and the block is pushed right by the shortfall. The
          // leftmost block moves by the full force.
          delta =
              -Math.min(Math.abs(blockForce), bX - nX - nodeSpacing); // delta
                                                                      // is how
                                                                      // much
                                                                      // we can
                                                                      // move
                                                                      // the
                                                                      // block
                                                                      // without
                                                                      // overlapping
                                                                      // with
                                                                      // an
                                                                      // other
                                                                      // block
        }
        else
          delta = -Math.abs(blockForce);
      }
      else if (blockForce > 0.0) {
        // Mirror of the left case: the move is limited by the right index neighbour, and the
        // rightmost block moves by the full force.
        if (nodeBlock[1] < nodeCount - 1) {
          Network.Node n0 = r.getNode(nodeBlock[1]);
          double bX = n0.getBounds().getCenterX();
          Network.Node n1 = r.getNode(nodeBlock[1] + 1);
          double nX = n1.getBounds().getCenterX();
          double nodeSpacing =
              n0.getBounds().getWidth() / 2.0 + n1.getBounds().getWidth() / 2.0;
          if (n0.isReal()) {
            if (n1.isReal())
              nodeSpacing += getNodeSpacing();
            else {
              // and check if there is enough spacing between this node and the
              // next virtual one
              nodeSpacing += getEdgeSpacing();
              // Counts the run of virtual nodes to the right, starting with n1, with the same
              // extra-space rule as on the left.
              int virtualCount = 1;
              for (int i = nodeBlock[1] + 2; i < r.getNodeCount(); i++) {
                Network.Node last = r.getNode(i);
                if (last.isReal())
                  break;
                virtualCount++;
              }
              if ((virtualCount + 1) * getEdgeSpacing() < getNodeSpacing())
                nodeSpacing +=
                    getNodeSpacing()
                        - virtualCount * getEdgeSpacing();
            }
          }
          else if (n1.isReal())
            nodeSpacing += getNodeSpacing();
          else
            nodeSpacing += getEdgeSpacing();
          // A negative free gap likewise turns this into a move to the left.
          delta =
              Math.min(Math.abs(blockForce), nX - bX - nodeSpacing);
        }
        else
          delta = Math.abs(blockForce);
      }

      // then move all the nodes of the block by delta
      for (int i = nodeBlock[0]; i <= nodeBlock[1]; i++) {
        Network.Node n = r.getNode(i);
        Rectangle2D bounds = n.getBounds();
        // Only x changes; y, width and height are kept.
        bounds.setRect(
            bounds.getX() + delta,
            bounds.getY(),
            bounds.getWidth(),
            bounds.getHeight());
      }

    }
  }

  /**
   * Two-column grid of labels and editors for the placer's fields; edits reach the placer only
   * when applyChanges runs.
   */
  static class SettingsPanel extends LxHierarchyLayout.SettingsPanel {
    private final LxRubberNodePlacer placer;

    JCheckBox jAvoidNodeCrossingsCheckBox;
    JCheckBox jVariableRankSpacingCheckBox;
    JComboBox jNodeAlignmentComboBox;
    JComboBox jTraversalMethodComboBox;
    JTextField jAllowedRetryCountTextField;
    JTextField jEdgeSpacingTextField;
    JTextField jMaxIterationCountTextField;
    JTextField jNodeSpacingTextField;
    JTextField jRankSpacingTextField;
    /**
     * Copies the placer's values once; afterwards only applyChanges rewrites the text fields from
     * the placer.
     */
    SettingsPanel(LxRubberNodePlacer placer) {
      this.placer = placer;

      jAvoidNodeCrossingsCheckBox =
          new JCheckBox("Avoid Node Crossings", placer.avoidNodeCrossings);
      jVariableRankSpacingCheckBox =
          new JCheckBox("Variable Rank Spacing", placer.variableRankSpacing);
      jNodeAlignmentComboBox = new JComboBox();
      jTraversalMethodComboBox = new JComboBox();
      jAllowedRetryCountTextField =
          new JTextField(Integer.toString(placer.allowedRetryCount));
      jEdgeSpacingTextField = new JTextField(Double.toString(placer.edgeSpacing));
      jMaxIterationCountTextField =
          new JTextField(Integer.toString(placer.maxIterationCount));
      jNodeSpacingTextField = new JTextField(Double.toString(placer.nodeSpacing));
      jRankSpacingTextField = new JTextField(Double.toString(placer.rankSpacing));

      setLayout(new GridBagLayout());
      GridBagConstraints c;

      JLabel l = new JLabel("Minimal Node Spacing: ");
      c = new GridBagConstraints();
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      jNodeSpacingTextField.setHorizontalAlignment(JTextField.TRAILING);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridy = 0;
      c.anchor = GridBagConstraints.WEST;
      add(jNodeSpacingTextField, c);

      l = new JLabel("Minimal Edge Spacing: ");
      c = new GridBagConstraints();
      c.gridy = 1;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      jEdgeSpacingTextField.setHorizontalAlignment(JTextField.TRAILING);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridy = 1;
      c.anchor = GridBagConstraints.WEST;
      add(jEdgeSpacingTextField, c);

      l = new JLabel("Rank Spacing: ");
      c = new GridBagConstraints();
      c.gridy = 2;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      jRankSpacingTextField.setHorizontalAlignment(JTextField.TRAILING);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridy = 2;
      c.anchor = GridBagConstraints.WEST;
      add(jRankSpacingTextField, c);

      c = new GridBagConstraints();
      c.gridy = 3;
      c.gridwidth = 2;
      c.anchor = GridBagConstraints.EAST;
      add(jVariableRankSpacingCheckBox, c);

      l = new JLabel("Node Alignment:  ");
      c = new GridBagConstraints();
      c.gridy = 4;
      c.gridx = 0;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      // Combo entries follow the order of getAlignments(), which is construction order: Leading,
      // Center, Trailing.
      String[] alignmentsNames =
          new String[NodeAlignment.getAlignments().size()];
      int alignmentIndex = 0;
      for (Iterator iterator = NodeAlignment.getAlignments().iterator(); iterator
          .hasNext();
          alignmentIndex++) {
        alignmentsNames[alignmentIndex] = ((NodeAlignment) iterator.next()).getName();
      }
      jNodeAlignmentComboBox.setModel(new DefaultComboBoxModel(alignmentsNames));
      // Selects by getIntValue, while applyChanges maps the selection back by list position, so
      // the two must coincide. They do for the three alignments, whose values 0, 1 and 2 match
      // their construction order.
      jNodeAlignmentComboBox.setSelectedIndex(placer.nodeAlignment.getIntValue());
      c = new GridBagConstraints();
      c.gridy = 4;
      c.gridx = 1;
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.WEST;
      add(jNodeAlignmentComboBox, c);

      c = new GridBagConstraints();
      c.gridy = 5;
      c.gridwidth = 2;
      c.anchor = GridBagConstraints.EAST;
      add(jAvoidNodeCrossingsCheckBox, c);

      l = new JLabel("Traversal Method: ");
      c = new GridBagConstraints();
      c.gridy = 7;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      String[] traversalMethodNames =
          new String[LxHierarchyLayout.TraversalMethod.getMethods().size()];
      int traversalMethodIndex = 0;
      for (Iterator iterator = LxHierarchyLayout.TraversalMethod.getMethods().iterator(); iterator
          .hasNext();
          traversalMethodIndex++) {
        traversalMethodNames[traversalMethodIndex] =
            ((LxHierarchyLayout.TraversalMethod) iterator.next()).getName();
      }
      jTraversalMethodComboBox.setModel(new DefaultComboBoxModel(
          traversalMethodNames));
      // The same rule of index equals value applies to traversal methods.
      jTraversalMethodComboBox.setSelectedIndex(placer.traversalMethod.getIntValue());
      c = new GridBagConstraints();
      c.gridy = 7;
      c.fill = GridBagConstraints.HORIZONTAL;
      c.anchor = GridBagConstraints.WEST;
      c.weightx = 1.0;
      add(jTraversalMethodComboBox, c);

      l = new JLabel("Allowed Retry: ");
      c = new GridBagConstraints();
      c.gridy = 8;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      jAllowedRetryCountTextField.setHorizontalAlignment(JTextField.TRAILING);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridy = 8;
      c.anchor = GridBagConstraints.WEST;
      add(jAllowedRetryCountTextField, c);

      l = new JLabel("Max Iteration Count: ");
      c = new GridBagConstraints();
      c.gridy = 9;
      c.anchor = GridBagConstraints.WEST;
      add(l, c);
      jMaxIterationCountTextField.setHorizontalAlignment(JTextField.TRAILING);
      c = new GridBagConstraints();
      c.fill = GridBagConstraints.HORIZONTAL;
      c.weightx = 1.0;
      c.gridy = 9;
      c.anchor = GridBagConstraints.WEST;
      add(jMaxIterationCountTextField, c);
    }

    /**
     * Copies every editor to the placer. Unparsable numbers are ignored, and each text field is
     * rewritten with the placer's value so it shows what is in effect. For example, a retry count
     * of "-1" is rejected by the setter and the field reverts to the old count.
     */
    public void applyChanges() {
      try {
        double value = Double.parseDouble(jNodeSpacingTextField.getText());
        placer.setNodeSpacing(value);
      }
      catch (NumberFormatException e1) {
      }

      jNodeSpacingTextField.setText(Double.toString(placer.getNodeSpacing()));

      try {
        double value = Double.parseDouble(jRankSpacingTextField.getText());
        placer.setRankSpacing(value);
      }
      catch (NumberFormatException e1) {
      }

      jRankSpacingTextField.setText(Double.toString(placer.getRankSpacing()));

      try {
        double value = Double.parseDouble(jEdgeSpacingTextField.getText());
        placer.setEdgeSpacing(value);
      }
      catch (NumberFormatException e1) {
      }

      jEdgeSpacingTextField.setText(Double.toString(placer.getEdgeSpacing()));

      NodeAlignment nodeAlignment =
          (NodeAlignment) NodeAlignment.getAlignments().get(jNodeAlignmentComboBox.getSelectedIndex());

      placer.setNodeAlignment(nodeAlignment);

      placer.setVariableRankSpacing(jVariableRankSpacingCheckBox.isSelected());
      placer.setAvoidNodeCrossings(jAvoidNodeCrossingsCheckBox.isSelected());

      LxHierarchyLayout.TraversalMethod traversalMethod =
          (LxHierarchyLayout.TraversalMethod) LxHierarchyLayout.TraversalMethod.getMethods()
              .get(jTraversalMethodComboBox.getSelectedIndex());
      placer.setTraversalMethod(traversalMethod);

      try {
        int count =
            Integer.parseInt(jAllowedRetryCountTextField.getText());
        placer.setAllowedRetryCount(count);
      }
      catch (NumberFormatException e2) {
      }

      jAllowedRetryCountTextField.setText(Integer.toString(placer.getAllowedRetryCount()));

      try {
        int count =
            Integer.parseInt(jMaxIterationCountTextField.getText());
        placer.setMaxIterationCount(count);
      }
      catch (NumberFormatException e3) {
      }

      jMaxIterationCountTextField.setText(Integer.toString(placer.getMaxIterationCount()));
    }
  }

  /**
   * Snapshot of every ranked node's x, indexed by rank and position, together with the Z it
   * scored.
   */
  class Positionning {
    double Z;

    double[][] ranks;

    Positionning(double z) {
      this.Z = z;
      int rankCount = getRanking().getRankCount();
      ranks = new double[rankCount][];
      for (int i = 0; i < rankCount; i++) {
        Rank rank = getRanking().getRank(i);
        int nodeCount = rank.getNodeCount();
        ranks[i] = new double[nodeCount];
        for (int j = 0; j < nodeCount; j++) {
          Network.Node n = rank.getNode(j);
          Rectangle2D bounds = n.getBounds();

          // Only x is stored, since y stays 0 during the sweeps and is assigned after restore.
          ranks[i][j] = bounds.getX();
        }
      }
    }

    double getZ() {
      return Z;
    }

    /**
     * Writes the stored x values back by the same indexes, so the ranking must hold the same nodes
     * in the same order as at snapshot time; placeNodes calls this before any edge is split.
     */
    void restore() {
      int rankCount = getRanking().getRankCount();
      for (int i = 0; i < rankCount; i++) {
        Rank rank = getRanking().getRank(i);
        int nodeCount = rank.getNodeCount();
        for (int j = 0; j < nodeCount; j++) {
          Network.Node n = rank.getNode(j);
          Rectangle2D bounds = n.getBounds();
          bounds.setRect(
              ranks[i][j],
              bounds.getY(),
              bounds.getWidth(),
              bounds.getHeight());
        }
      }
    }
  }

  /**
   * Closed set of link shapes kept as constants, each registered in shapes when constructed; the
   * int value is what the stream stores.
   */
  protected static class LinkShape {
    /**
     * Declared before the constants so it exists when their constructors add to it; moving it
     * below them would make static initialisation fail.
     */
    private static List shapes = new ArrayList();

    public static final LinkShape STRAIGHT = new LinkShape(0, "Straight");

    public static final LinkShape ORTHOGONAL = new LinkShape(1, "Orthogonal");

    private int value;

    private String name;

    /**
     * Each new instance, including one made by a subclass, joins the shared list.
     */
    protected LinkShape(int linkShape, String name) {
      this.value = linkShape;
      this.name = name;

      shapes.add(this);
    }

    public static List getShapes() {
      return Collections.unmodifiableList(shapes);
    }

    /**
     * Linear search by stored value; an unknown value returns null.
     */
    public static LinkShape readFromJLX(InputStream in) throws IOException {

      int index = LxSaveUtils.readInt(in);

      for (Iterator iterator = shapes.iterator(); iterator.hasNext();) {
        LinkShape shape = (LinkShape) iterator.next();
        if (shape.getIntValue() == index)
          return shape;
      }

      return null;
    }

    public int getIntValue() {
      return value;
    }

    public String getName() {
      return name;
    }

    public void saveAsJLX(OutputStream out) throws IOException {
      LxSaveUtils.writeInt(out, getIntValue());
    }
  }

  /**
   * Same registry pattern for the vertical alignment of nodes within a rank's band; the value also
   * serves as the combo box index.
   */
  public static class NodeAlignment {
    /**
     * Must come before the constants, as in LinkShape.
     */
    private static List alignments = new ArrayList();

    public static final NodeAlignment LEADING = new NodeAlignment(0, "Leading");

    public static final NodeAlignment CENTER = new NodeAlignment(1, "Center");

    public static final NodeAlignment TRAILING = new NodeAlignment(2, "Trailing");

    private int value;

    private String name;

    protected NodeAlignment(int alignment, String name) {
      this.value = alignment;
      this.name = name;

      alignments.add(this);
    }

    public static List getAlignments() {
      return Collections.unmodifiableList(alignments);
    }

    /**
     * Returns null for an unknown value, and the placer's readFromJLX stores that result as is.
     */
    public static NodeAlignment readFromJLX(InputStream in)
        throws IOException {

      int index = LxSaveUtils.readInt(in);

      for (Iterator iterator = alignments.iterator(); iterator.hasNext();) {
        NodeAlignment alignment = (NodeAlignment) iterator.next();
        if (alignment.getIntValue() == index)
          return alignment;
      }

      return null;
    }

    public int getIntValue() {
      return value;
    }

    public String getName() {
      return name;
    }

    public void saveAsJLX(OutputStream out) throws IOException {
      LxSaveUtils.writeInt(out, getIntValue());
    }
  }
}
