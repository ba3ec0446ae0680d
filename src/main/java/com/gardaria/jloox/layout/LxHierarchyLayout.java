/*
 * Lays out the components of a container as a layered hierarchy. The components become a Network,
 * which is split into connected pieces; each piece is ranked by an LxRankAssigner, reordered
 * within its ranks by an LxCrossingReducer under a sweep-and-shuffle loop, and positioned by an
 * LxNodePlacer. The pieces are sorted largest first and placed side by side through a Transformer
 * that maps the top-to-bottom result onto the chosen Direction, and ApplyingTask writes node
 * positions and link paths back. Links may then be straightened and everything fitted to the
 * bounds. Strategies and options come from setters, a settings dialog, or the JLX stream, whose
 * read and write order must match.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.layout.hierarchy.LxBarycenterCrossingReducer;
import com.gardaria.jloox.layout.hierarchy.LxCrossingReducer;
import com.gardaria.jloox.layout.hierarchy.LxDFSRankAssigner;
import com.gardaria.jloox.layout.hierarchy.LxNOPCrossingReducer;
import com.gardaria.jloox.layout.hierarchy.LxNodePlacer;
import com.gardaria.jloox.layout.hierarchy.LxNodeSizer;
import com.gardaria.jloox.layout.hierarchy.LxRankAssigner;
import com.gardaria.jloox.layout.hierarchy.LxRubberNodePlacer;
import com.gardaria.jloox.layout.hierarchy.Network;
import com.gardaria.jloox.layout.hierarchy.Rank;
import com.gardaria.jloox.layout.hierarchy.Ranking;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Dimension2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * A layout manager whose strategies are pluggable objects held in fields. performLayout
 * reconfigures the same strategy instances for each connected piece, so the pieces are processed
 * one after another and never in parallel.
 */
public class LxHierarchyLayout extends LxLayoutManager {
    /**
     * Registry of crossing reducers offered in the settings dialog. Each entry is an Object[] of
     * {Class, label}, and the list position is the combo-box index, so the order of the add calls
     * in the static block decides what each index means.
     */
    static List crossingReducers = new java.util.LinkedList();

    /**
     * Registry of rank assigners, in the same {Class, label} form and with the same
     * index-to-combo-box rule as crossingReducers.
     */
    static List rankAssigners = new java.util.LinkedList();

    /**
     * Registry of node placers, in the same {Class, label} form; the dialog instantiates the class
     * at the selected index.
     */
    static List nodePlacers = new java.util.LinkedList();

    public static final int DISPLAY_POPUP_ENABLED = 0;

    public static final int DISPLAY_POPUP_DISABLED = 1;

    /**
     * Orders {Network, Ranking} pairs so that the largest piece comes first. It sorts by rank
     * count, then ranking width, then node count, all descending. Transient, so it is not written
     * by Java serialization.
     */
    private transient Comparator connexComponentComparator =
            new Comparator() {
                public int compare(Object o1, Object o2) {
                    Object[] values1 = (Object[]) o1;
                    Object[] values2 = (Object[]) o2;
                    Ranking r1 = (Ranking) values1[1];
                    Ranking r2 = (Ranking) values2[1];
                    // A lower rank count returns 1, which places r1 after r2. For example, pieces
                    // with 5 and 3 ranks sort as 5 then 3, and the 5-rank piece is placed nearest
                    // the layout origin.
                    if (r1.getRankCount() < r2.getRankCount())
                        return 1;
                    else if (r1.getRankCount() > r2.getRankCount())
                        return -1;
                    else if (r1.getWidth() < r2.getWidth())
                        return 1;
                    else if (r1.getWidth() > r2.getWidth())
                        return -1;
                    else {
                        // Same rank count and width: fall back to the node count of the underlying
                        // networks, still descending; a full tie keeps the order from
                        // computeConnexComponents, because Collections.sort is stable.
                        Network n1 = r1.getNetwork();
                        Network n2 = r2.getNetwork();
                        if (n1.getNodeCount() < n2.getNodeCount())
                            return 1;
                        else if (n1.getNodeCount() > n2.getNodeCount())
                            return -1;
                        else
                            return 0;
                    }
                }
            };

    /**
     * When true, performLayout merges zero-length and collinear consecutive edges of each link
     * before the link paths are written.
     */
    private boolean simplifyLinks = true;

    /**
     * Holds one of the DISPLAY_POPUP_* constants; transient and not part of the JLX record.
     */
    private transient int popupPolicy = DISPLAY_POPUP_ENABLED;

    private Direction direction = Direction.TOP_TO_BOTTOM;

    /**
     * Passed to fitComponentsToManagerBounds at the end of performLayout, together with keepRatio
     * and resizeNodes.
     */
    private FitPolicy fitToBoundsPolicy = FitPolicy.NEVER;

    /**
     * NEVER skips straightenLinks entirely; the other values choose which kinds of components
     * count as obstacles there.
     */
    private LinkStraighteningPolicy linkStraighteningPolicy =
            LinkStraighteningPolicy.NEVER;

    private LxCrossingReducer crossingReducer = new LxBarycenterCrossingReducer();

    private LxNodePlacer nodePlacer = new LxRubberNodePlacer();

    private LxNodeSizer nodeSizer = new DefaultNodeSizer();

    private LxRankAssigner rankAssigner = new LxDFSRankAssigner();

    /**
     * PENDULUM alternates the sweep direction after every sweep in reduceCrossing; the other two
     * values sweep one way only.
     */
    private TraversalMethod traversalMethod = TraversalMethod.PENDULUM;

    private boolean keepRatio = true;

    private boolean resizeNodes = false;

    /**
     * Gap, in layout units, between consecutive connected pieces along the axis on which they are
     * placed side by side.
     */
    private double connectedComponentSpacing = 20;

    /**
     * Number of consecutive sweeps without a new local minimum that ends one shuffle run in
     * reduceCrossing; kept at 1 or more by its setter.
     */
    private int allowedReducingFails = 3;

    /**
     * Number of runs in reduceCrossing, each one after the first starting from a random reordering
     * of the ranks; kept at 1 or more by its setter.
     */
    private int nodeShuffleCount = 4;

    /**
     * Class objects of the registered strategies, filled in by the static block below through
     * loadClass.
     */
    static Class barycenterCrossingReducerClass;

    static Class medianCrossingReducerClass;

    static Class nopCrossingReducerClass;

    static Class bfsRankAssignerClass;

    static Class dfsRankAssignerClass;

    static Class asIsRankAssignerClass;

    static Class randomRankAssignerClass;

    static Class basicNodePlacerClass;

    static Class rubberNodePlacerClass;

    static {
        // Registration order fixes the combo-box indices. loadClass turns a missing class into
        // NoClassDefFoundError, so the whole layout class fails to initialise if any listed
        // strategy is absent.
        crossingReducers.add(new Object[] {
                barycenterCrossingReducerClass = barycenterCrossingReducerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxBarycenterCrossingReducer"),
                "Barycenter" });

        crossingReducers.add(new Object[] {
                medianCrossingReducerClass = medianCrossingReducerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxMedianCrossingReducer"),
                "Median" });

        crossingReducers.add(new Object[] {
                nopCrossingReducerClass = nopCrossingReducerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxNOPCrossingReducer"),
                "None" });

        rankAssigners.add(new Object[] {
                bfsRankAssignerClass = bfsRankAssignerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxBFSRankAssigner"),
                "BFS" });

        rankAssigners.add(new Object[] {
                dfsRankAssignerClass = dfsRankAssignerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxDFSRankAssigner"),
                "DFS" });

        rankAssigners.add(new Object[] {
                asIsRankAssignerClass = asIsRankAssignerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxAsIsRankAssigner"),
                "As is" });

        rankAssigners.add(new Object[] {
                randomRankAssignerClass = randomRankAssignerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxRandomRankAssigner"),
                "Random" });

        nodePlacers.add(new Object[] {
                basicNodePlacerClass = basicNodePlacerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxBasicNodePlacer"),
                "Basic" });

        nodePlacers.add(new Object[] {
                rubberNodePlacerClass = rubberNodePlacerClass =
                        loadClass("com.gardaria.jloox.layout.hierarchy.LxRubberNodePlacer"),
                "Rubber" });

    }

    /**
     * Creates a layout with the default strategies: DFS ranking, barycenter crossing reduction,
     * rubber node placement and the DefaultNodeSizer.
     */
    public LxHierarchyLayout() {
    }

    /** Lets the user draw the layout in <code>view</code>: the next drag makes it. */
    public static void createInteractively(LxAbstractView view) {
        LxAbstractRectangle.createInteractively(LxHierarchyLayout.class, view);
    }

    public LxHierarchyLayout(LxContainer c) {
        super(c);
    }

    public LxHierarchyLayout(Rectangle2D bounds) {
        super(bounds);
    }

    public LxHierarchyLayout(LxContainer c, Rectangle2D bounds) {
        super(c, bounds);
    }

    /**
     * Values below 1 are ignored and the previous value stays, so reduceCrossing always performs
     * at least one sweep per run.
     */
    public void setAllowedReducingFails(int allowedReducingFails) {
        if (allowedReducingFails >= 1)
            this.allowedReducingFails = allowedReducingFails;
    }

    public int getAllowedReducingFails() {
        return allowedReducingFails;
    }

    /**
     * Stored without any range check; the settings dialog only filters out NaN.
     */
    public void setConnectedComponentSpacing(double connectedComponentSpacing) {
        this.connectedComponentSpacing = connectedComponentSpacing;
    }

    public double getConnectedComponentSpacing() {
        return connectedComponentSpacing;
    }

    /**
     * Null is replaced by an LxNOPCrossingReducer instead of being stored, so performLayout never
     * sees a null reducer from this setter.
     */
    public void setCrossingReducer(LxCrossingReducer crossingReducer) {
        if (crossingReducer == null)
            this.crossingReducer = new LxNOPCrossingReducer();
        else
            this.crossingReducer = crossingReducer;
    }

    public LxCrossingReducer getCrossingReducer() {
        return crossingReducer;
    }

    /**
     * Null is ignored. The same holds for the fit-policy, link-straightening, node-placer,
     * rank-assigner and traversal setters, which keep the previous value.
     */
    public void setDirection(Direction direction) {
        if (direction != null)
            this.direction = direction;
    }

    public Direction getDirection() {
        return direction;
    }

    public void setFitToBoundsPolicy(FitPolicy fitToBoundsPolicy) {
        if (fitToBoundsPolicy != null)
            this.fitToBoundsPolicy = fitToBoundsPolicy;
    }

    public FitPolicy getFitToBoundsPolicy() {
        return fitToBoundsPolicy;
    }

    public void setKeepRatio(boolean keepRatio) {
        this.keepRatio = keepRatio;
    }

    public boolean isKeepRatio() {
        return keepRatio;
    }

    public void setLinkStraighteningPolicy(
            LinkStraighteningPolicy linkStraighteningPolicy) {
        if (linkStraighteningPolicy != null)
            this.linkStraighteningPolicy = linkStraighteningPolicy;
    }

    public LinkStraighteningPolicy getLinkStraighteningPolicy() {
        return linkStraighteningPolicy;
    }

    public void setNodePlacer(LxNodePlacer nodePlacer) {
        if (nodePlacer != null)
            this.nodePlacer = nodePlacer;
    }

    public LxNodePlacer getNodePlacer() {
        return nodePlacer;
    }

    /**
     * Values below 1 are ignored, so reduceCrossing always makes at least one run.
     */
    public void setNodeShuffleCount(int nodeShuffleCount) {
        if (nodeShuffleCount >= 1)
            this.nodeShuffleCount = nodeShuffleCount;
    }

    public int getNodeShuffleCount() {
        return nodeShuffleCount;
    }

    /**
     * Null restores a fresh DefaultNodeSizer, which uses each component's own bounds.
     */
    public void setNodeSizer(LxNodeSizer nodeSizer) {
        if (nodeSizer == null)
            this.nodeSizer = new DefaultNodeSizer();
        else
            this.nodeSizer = nodeSizer;
    }

    public LxNodeSizer getNodeSizer() {
        return nodeSizer;
    }

    /**
     * Accepts any int without checking it against the DISPLAY_POPUP_* constants.
     */
    public void setPopupPolicy(int popupPolicy) {
        this.popupPolicy = popupPolicy;
    }

    public int getPopupPolicy() {
        return popupPolicy;
    }

    public void setRankAssigner(LxRankAssigner rankAssigner) {
        if (rankAssigner != null) {
            this.rankAssigner = rankAssigner;
        }
    }

    public LxRankAssigner getRankAssigner() {
        return rankAssigner;
    }

    public void setResizeNodes(boolean resizeNodes) {
        this.resizeNodes = resizeNodes;
    }

    public boolean isResizeNodes() {
        return resizeNodes;
    }

    public void setSimplifyLinks(boolean simplifyLinks) {
        this.simplifyLinks = simplifyLinks;
    }

    public boolean isSimplifyLinks() {
        return simplifyLinks;
    }

    public void setTraversalMethod(TraversalMethod traversalMethod) {
        if (traversalMethod != null)
            this.traversalMethod = traversalMethod;
    }

    public TraversalMethod getTraversalMethod() {
        return traversalMethod;
    }

    /**
     * Reads the record written by saveAsJLX, field for field in the same order, after the base
     * class has read its own part. The fields are assigned directly, so the setters' null and
     * range checks do not apply to values read here.
     */
    public void readFromJLX(InputStream ip, String binaryPath)
            throws IOException {
        super.readFromJLX(ip, binaryPath);

        // keepRatio comes first, then the two counts, then the four option objects as int codes.
        // The same order appears in saveAsJLX; changing one without the other misreads every later
        // field.
        keepRatio = LxSaveUtils.readBoolean(ip);

        allowedReducingFails = LxSaveUtils.readInt(ip);
        nodeShuffleCount = LxSaveUtils.readInt(ip);
        // Each option readFromJLX returns null when no registered constant has the stored code,
        // and that null is stored as is.
        direction = Direction.readFromJLX(ip);
        fitToBoundsPolicy = FitPolicy.readFromJLX(ip);
        traversalMethod = TraversalMethod.readFromJLX(ip);
        linkStraighteningPolicy = LinkStraighteningPolicy.readFromJLX(ip);
        simplifyLinks = LxSaveUtils.readBoolean(ip);

        // The strategy is rebuilt by reflection from its stored class name, which needs a public
        // no-argument constructor; the new instance then reads its own settings from the stream.
        // Node placer, node sizer and rank assigner follow the same pattern.
        try {
            crossingReducer =
                    (LxCrossingReducer) Class.forName(
                            LxSaveUtils.readString(ip)).newInstance();
            crossingReducer.readFromJLX(ip);
        }
        catch (ClassNotFoundException exc) {
            // Keep the current crossing reducer
        }
        catch (InstantiationException exc) {
            // Keep the current crossing reducer
        }
        catch (IllegalAccessException exc) {
            // Keep the current crossing reducer
        }

        try {
            nodePlacer =
                    (LxNodePlacer) Class.forName(LxSaveUtils.readString(ip))
                            .newInstance();
            nodePlacer.readFromJLX(ip);
        }
        catch (ClassNotFoundException exc) {
            // Keep the current node placer
        }
        catch (InstantiationException exc) {
            // Keep the current node placer
        }
        catch (IllegalAccessException exc) {
            // Keep the current node placer
        }

        try {
            nodeSizer =
                    (LxNodeSizer) Class.forName(LxSaveUtils.readString(ip))
                            .newInstance();
            nodeSizer.readFromJLX(ip);
        }
        catch (ClassNotFoundException exc) {
            // Keep the current node sizer
        }
        catch (InstantiationException exc) {
            // Keep the current node sizer
        }
        catch (IllegalAccessException exc) {
            // Keep the current node sizer
        }

        try {
            rankAssigner =
                    (LxRankAssigner) Class.forName(LxSaveUtils.readString(ip))
                            .newInstance();
            rankAssigner.readFromJLX(ip);
        }
        catch (ClassNotFoundException exc) {
            // Keep the current rank assigner
        }
        catch (InstantiationException exc) {
            // Keep the current rank assigner
        }
        catch (IllegalAccessException exc) {
            // Keep the current rank assigner
        }

        // Consumes the end-of-part marker written by writeEndOfPart in saveAsJLX.
        LxSaveUtils.readEndOfPart(ip);
    }

    /**
     * Writes the layout settings after the base class part. resizeNodes, connectedComponentSpacing
     * and popupPolicy are not part of this record.
     */
    public void saveAsJLX(OutputStream op) throws IOException {
        super.saveAsJLX(op);

        LxSaveUtils.writeBoolean(op, keepRatio);
        LxSaveUtils.writeInt(op, allowedReducingFails);
        LxSaveUtils.writeInt(op, nodeShuffleCount);
        direction.saveAsJLX(op);
        fitToBoundsPolicy.saveAsJLX(op);
        traversalMethod.saveAsJLX(op);
        linkStraighteningPolicy.saveAsJLX(op);
        LxSaveUtils.writeBoolean(op, simplifyLinks);

        // For each strategy the fully qualified class name is written, then the strategy's own
        // data, so readFromJLX can instantiate the class before asking it to read that data.
        LxSaveUtils.writeString(op, crossingReducer.getClass().getName());
        crossingReducer.saveAsJLX(op);
        LxSaveUtils.writeString(op, nodePlacer.getClass().getName());
        nodePlacer.saveAsJLX(op);
        LxSaveUtils.writeString(op, nodeSizer.getClass().getName());
        nodeSizer.saveAsJLX(op);
        LxSaveUtils.writeString(op, rankAssigner.getClass().getName());
        rankAssigner.saveAsJLX(op);

        LxSaveUtils.writeEndOfPart(op);
    }

    /**
     * Tells whether two edges between the same pair of ranks cross, given the node indices of each
     * edge in the upper and lower rank. They cross exactly when their order flips: edges (0,2) and
     * (1,1) cross, because 0 < 1 but 2 > 1. Edges sharing an endpoint, such as (0,1) and (1,1), do
     * not.
     */
    protected static final boolean isCrossing(int start1,
                                              int end1,
                                              int start2,
                                              int end2) {
        // Two edges do not cross when both indices of one are less than or equal to the other's,
        // or both greater than or equal; any other mix is a crossing.
        return !((start1 <= start2 && end1 <= end2) || (start1 >= start2 && end1 >= end2));
    }

    /**
     * Splits the network into its connected pieces, treating links as undirected. Each piece
     * becomes a new Network built from its own components and links, in the order they were
     * discovered.
     */
    protected java.util.List computeConnexComponents(Network network) {
        java.util.List list = new LinkedList();

        // One map serves as the visited set for both nodes and edges, keyed by the object itself,
        // so each node and each link edge is taken once.
        HashMap nodeMap = new java.util.HashMap(network.getNodeCount());
        for (int i = 0, size = network.getNodeCount(); i < size; i++) {
            Network.Node node = network.getNode(i);
            java.util.List comps = new LinkedList();
            // Nodes already reached from an earlier start belong to an earlier piece and start no
            // new one.
            if (!nodeMap.containsKey(node)) {

                // Breadth-first walk: removing from the front of the list and adding at the back
                // visits nodes in order of distance from the start node.
                LinkedList pile = new LinkedList();
                pile.addLast(node);

                while (!pile.isEmpty()) {
                    Network.Node n = (Network.Node) pile.removeFirst();
                    if (!nodeMap.containsKey(n)) {
                        // The cast assumes every node of the full network wraps a real component,
                        // which holds for a network built straight from the container's
                        // components.
                        comps.add(((Network.RealNode) n).getComponent());
                        nodeMap.put(n, n);

                        // Following outgoing edges and then incoming edges makes the walk ignore
                        // link direction, so a node reached only as a link target still joins the
                        // piece.
                        for (int j = 0; j < n.getOutputDegree(); j++) {
                            Network.Node out = n.getOutputNode(j);
                            if (!nodeMap.containsKey(out))
                                pile.addLast(out);
                            Network.Edge outE = n.getOutputEdge(j);
                            if (!nodeMap.containsKey(outE)) {
                                comps.add(outE.getLink());
                                nodeMap.put(outE, outE);
                            }
                        }

                        for (int j = 0; j < n.getInputDegree(); j++) {
                            Network.Node in = n.getInputNode(j);
                            if (!nodeMap.containsKey(in))
                                pile.addLast(in);
                            Network.Edge inE = n.getInputEdge(j);
                            if (!nodeMap.containsKey(inE)) {
                                comps.add(inE.getLink());
                                nodeMap.put(inE, inE);
                            }
                        }
                    }
                }

                // The collected nodes and links become the component array of the piece's own
                // Network.
                LxComponent[] elems = new LxComponent[comps.size()];
                comps.toArray(elems);

                Network sub = new Network(elems, this);
                list.add(sub);
            }
        }

        return list;
    }

    /**
     * Counts crossings between the edges leaving rank r1 and arriving in rank r2 by testing every
     * pair of edges whose sources are in r1, with the earlier source first. With real false,
     * intra-rank layout nodes are skipped on both sides of each pair. The work grows with the
     * square of the node count times the square of the degrees.
     */
    protected int countCrossings(Rank r1, Rank r2, boolean real) {
        int ret = 0;

        for (int t = 0; t < r1.getNodeCount(); t++) {
            Network.Node node = r1.getNode(t);
            // The cast to LayoutNode is reached only for nodes that are not real, because the ||
            // stops at isReal().
            if (real || node.isReal() ||
                    !((Network.LayoutNode) node).isIntraRank()) {
                int nr0 = t;
                // Each out-index is the position in r2 of a node that this node links to.
                int[] out = r1.getOutNodesIndex(node, r2);
                for (int u = 0; u < out.length; u++) {
                    int nr1 = out[u];
                    // Only nodes to the right of t are paired with it, so each unordered pair of
                    // edges is tested once.
                    for (int v = t + 1; v < r1.getNodeCount(); v++) {
                        Network.Node node2 = r1.getNode(v);
                        if (real || node2.isReal() ||
                                !((Network.LayoutNode) node2).isIntraRank()) {
                            int nr2 = v;
                            int[] out2 = r1.getOutNodesIndex(node2, r2);
                            for (int w = 0; w < out2.length; w++) {
                                int nr3 = out2[w];

                                // The rank position t, v and the out-indices are passed to
                                // isCrossing as the two ends of each edge.
                                if (isCrossing(nr0, nr1, nr2, nr3))
                                    ret++;
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Builds the dialog with three tabs: Layout, Node Rank and Node Order. Strategy combo boxes
     * install a new strategy as soon as a choice is made, while every other control is applied
     * only by the Apply listener registered at the end.
     */
    protected SettingsDialog createSettingsDialog() {
        SettingsDialog d = super.createSettingsDialog();
        d.setTitle("Hierarchy layout settings");
        JPanel main = d.getMainPanel();

        JTabbedPane center = new JTabbedPane();

        JPanel layoutTab = new JPanel();
        JPanel layoutPanel = new JPanel();
        JLabel jDirectionLabel = new JLabel();
        JLabel nodePlacementLabel = new JLabel();
        JLabel jFailsLabel = new JLabel();
        JLabel jRunsLabel = new JLabel();
        JLabel jTraversalMethodLabel = new JLabel();
        JLabel jFitToBoundsLabel = new JLabel();
        JLabel jConnectedComponentsSpacingLabel = new JLabel();
        JLabel jLinkStraighteningLabel = new JLabel();

        JPanel jRankingPolicyPanel = new JPanel();
        JPanel jRankingPolicyGridPanel = new JPanel();
        JLabel jRankingPolicyLabel = new JLabel();

        JPanel jWeightHeuristicPanel = new JPanel();
        JPanel jWeightHeuristicGridPanel = new JPanel();
        JLabel jWeightHeuristicLabel = new JLabel();

        JPanel jRankingPolicyParametersPanel = new JPanel();
        JPanel jCrossingReducerParametersPanel = new JPanel();
        JPanel jNodePlacerParametersPanel = new JPanel();

        // Final, because the anonymous listeners below read these controls.
        final JComboBox jDirectionComboBox = new JComboBox();
        final JComboBox jNodePlacerComboBox = new JComboBox();
        final JTextField jFailsTextField = new JTextField();
        final JTextField jRunsTextField = new JTextField();
        final JComboBox jTraversalMethodComboBox = new JComboBox();
        // Holds the current spacing on opening; the Apply listener reads it back through getValue.
        final SettingsDialog.JDoubleField jConnectedComponentsSpacingTextField =
                d.new JDoubleField(getConnectedComponentSpacing());
        final JComboBox jFitPolicyComboBox = new JComboBox();
        final JCheckBox jKeepRatioCheckBox = new JCheckBox();
        final JCheckBox jResizeNodesCheckBox = new JCheckBox();
        final JComboBox jLinkStraighteningPolicyComboBox = new JComboBox();

        final JComboBox jRankingPolicyComboBox = new JComboBox();
        final JComboBox jWeightHeuristicComboBox = new JComboBox();

        final JCheckBox jSimplifyLinksCheckBox =
                new JCheckBox("Simplify Links", isSimplifyLinks());

        // Choosing a placer instantiates it from the registry at the same index and installs it at
        // once, before Apply, then shows its own settings panel in place of the previous one.
        jNodePlacerComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemevent) {
                // Each change also fires a DESELECTED event for the old item; only the SELECTED
                // event does the work, so the placer is not created twice.
                if (itemevent.getStateChange() == ItemEvent.DESELECTED)
                    return;
                // Cleared first, so the Apply listener finds at most one child and treats it as
                // the SettingsPanel of the current placer.
                jNodePlacerParametersPanel.removeAll();
                try {
                    int index = jNodePlacerComboBox.getSelectedIndex();
                    Class clazz = (Class) (((Object[]) nodePlacers.get(index))[0]);
                    LxNodePlacer placer = (LxNodePlacer) clazz.newInstance();
                    setNodePlacer(placer);

                    SettingsPanel p = placer.getSettingsPanel();
                    if (p != null)
                        jNodePlacerParametersPanel.add(p, BorderLayout.CENTER);
                }
                catch (InstantiationException exc) {
                    exc.printStackTrace();
                }
                catch (IllegalAccessException exc) {
                    exc.printStackTrace();
                }
                // Packs again because the parameter panel may have changed size.
                d.pack();
            }
        });

        main.add(center);

        layoutTab.setLayout(new BorderLayout());
        layoutPanel.setLayout(new GridBagLayout());

        jDirectionLabel.setText("Direction: ");
        GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jDirectionLabel, gridBagConstraints11);

        // Labels are gathered in Direction list order, so the combo index equals the direction's
        // int value; the Apply listener relies on this when it maps the index back with
        // getDirections().get.
        String[] directionLabels =
                new String[Direction.getDirections().size()];
        int index = 0;
        for (Iterator it = Direction.getDirections().iterator(); it.hasNext();) {
            directionLabels[index] = ((Direction) it.next()).getName();
            index++;
        }
        jDirectionComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                directionLabels));
        // Selects by int value, which is valid only while Direction values run 0, 1, 2 … in
        // declaration order.
        jDirectionComboBox.setSelectedIndex(direction.getIntValue());
        GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        layoutPanel.add(jDirectionComboBox, gridBagConstraints3);

        jFitToBoundsLabel.setText("Fit to Bounds: ");
        GridBagConstraints jFitToBoundsGridBagConstraints13 =
                new java.awt.GridBagConstraints();
        jFitToBoundsGridBagConstraints13.gridy = 1;
        jFitToBoundsGridBagConstraints13.gridx = 0;
        jFitToBoundsGridBagConstraints13.gridwidth = 1;
        jFitToBoundsGridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jFitToBoundsLabel, jFitToBoundsGridBagConstraints13);

        String[] fitChoices =
                new String[LxLayoutManager.FitPolicy.getPolicies().size()];
        index = 0;
        for (Iterator it = FitPolicy.getPolicies().iterator(); it.hasNext();) {
            fitChoices[index] = ((FitPolicy) it.next()).getName();
            index++;
        }
        jFitPolicyComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                fitChoices));
        // Preselects the current fit policy by int value, which assumes the values match list
        // positions as they do for Direction.
        jFitPolicyComboBox.setSelectedIndex(fitToBoundsPolicy.getIntValue());
        GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridwidth = 1;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jFitPolicyComboBox, gridBagConstraints7);

        jKeepRatioCheckBox.setText("Keep ratio");
        jKeepRatioCheckBox.setSelected(isKeepRatio());
        GridBagConstraints keepRatioGridBagConstraints9 = new java.awt.GridBagConstraints();
        keepRatioGridBagConstraints9.gridy = 2;
        keepRatioGridBagConstraints9.gridx = 1;
        keepRatioGridBagConstraints9.gridwidth = 1;
        keepRatioGridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jKeepRatioCheckBox, keepRatioGridBagConstraints9);

        jResizeNodesCheckBox.setText("Resize Nodes");
        jResizeNodesCheckBox.setSelected(isResizeNodes());
        GridBagConstraints resizeNodesGridBagConstraints9 = new java.awt.GridBagConstraints();
        resizeNodesGridBagConstraints9.gridy = 3;
        resizeNodesGridBagConstraints9.gridx = 1;
        resizeNodesGridBagConstraints9.gridwidth = 1;
        resizeNodesGridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jResizeNodesCheckBox, resizeNodesGridBagConstraints9);

        jLinkStraighteningLabel.setText("Straighten links when:  ");
        GridBagConstraints jLinkStraighteningGridBagConstraints13 =
                new java.awt.GridBagConstraints();
        jLinkStraighteningGridBagConstraints13.gridy = 4;
        jLinkStraighteningGridBagConstraints13.gridx = 0;
        jLinkStraighteningGridBagConstraints13.gridwidth = 1;
        jLinkStraighteningGridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jLinkStraighteningLabel,
                jLinkStraighteningGridBagConstraints13);

        String[] linkStraighteningLabels =
                new String[LxHierarchyLayout.LinkStraighteningPolicy.getPolicies().size()];
        index = 0;
        for (Iterator it =
                LinkStraighteningPolicy.getPolicies().iterator(); it.hasNext();) {
            linkStraighteningLabels[index] =
                    ((LinkStraighteningPolicy) it.next()).getName();
            index++;
        }
        jLinkStraighteningPolicyComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                linkStraighteningLabels));
        jLinkStraighteningPolicyComboBox.setSelectedIndex(getLinkStraighteningPolicy().getIntValue());
        GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridy = 4;
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridwidth = 1;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jLinkStraighteningPolicyComboBox, gridBagConstraints17);

        layoutTab.add(layoutPanel, BorderLayout.NORTH);

        jConnectedComponentsSpacingLabel.setText("Components Spacing: ");
        GridBagConstraints jConnectedComponentsSpacingGridBagConstraints2 =
                new java.awt.GridBagConstraints();
        jConnectedComponentsSpacingGridBagConstraints2.gridy = 5;
        jConnectedComponentsSpacingGridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jConnectedComponentsSpacingLabel,
                jConnectedComponentsSpacingGridBagConstraints2);

        jConnectedComponentsSpacingTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        GridBagConstraints jConnectedComponentsSpacingTextFieldGridBagConstraints3 =
                new java.awt.GridBagConstraints();
        jConnectedComponentsSpacingTextFieldGridBagConstraints3.gridy = 5;
        jConnectedComponentsSpacingTextFieldGridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(jConnectedComponentsSpacingTextField,
                jConnectedComponentsSpacingTextFieldGridBagConstraints3);

        nodePlacementLabel.setText("Node Placement: ");
        GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridy = 6;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.WEST;
        layoutPanel.add(nodePlacementLabel, gridBagConstraints19);

        // Labels are the second element of each registry entry, so index i here is registry entry
        // i in the listener.
        Object[] nodePlacersLabels = new Object[nodePlacers.size()];
        index = 0;
        for (Iterator it = nodePlacers.iterator(); it.hasNext();) {
            nodePlacersLabels[index] = ((Object[]) it.next())[1];
            index++;
        }
        jNodePlacerComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                nodePlacersLabels));

        GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridy = 6;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints21.weightx = 1.0;
        layoutPanel.add(jNodePlacerComboBox, gridBagConstraints21);

        GridBagConstraints gridBagConstraints37 = new java.awt.GridBagConstraints();
        gridBagConstraints37.gridy = 7;
        gridBagConstraints37.gridwidth = 2;
        gridBagConstraints37.anchor = java.awt.GridBagConstraints.EAST;
        layoutPanel.add(jSimplifyLinksCheckBox, gridBagConstraints37);

        GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.gridy = 8;
        gridBagConstraints23.gridwidth = 2;
        gridBagConstraints23.weightx = 1.0;
        gridBagConstraints23.weighty = 1.0;
        jNodePlacerParametersPanel.setLayout(new BorderLayout());
        layoutPanel.add(jNodePlacerParametersPanel, gridBagConstraints23);

        center.addTab("Layout", layoutTab);

        // Same pattern as the node placer combo: a rank assigner is created and installed on
        // selection, and its settings panel replaces the previous one.
        jRankingPolicyComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent itemevent) {
                if (itemevent.getStateChange() == ItemEvent.DESELECTED)
                    return;

                jRankingPolicyParametersPanel.removeAll();
                try {
                    int index = jRankingPolicyComboBox.getSelectedIndex();
                    Class clazz = (Class) (((Object[]) rankAssigners.get(index))[0]);
                    LxRankAssigner ranker =
                            (LxRankAssigner) clazz.newInstance();
                    setRankAssigner(ranker);

                    SettingsPanel p = ranker.getSettingsPanel();
                    if (p != null)
                        jRankingPolicyParametersPanel.add(p,
                                BorderLayout.CENTER);
                }
                catch (InstantiationException exc) {
                    exc.printStackTrace();
                }
                catch (IllegalAccessException exc) {
                    exc.printStackTrace();
                }
                d.pack();
            }
        });

        jRankingPolicyPanel.setLayout(new BorderLayout());
        jRankingPolicyGridPanel.setLayout(new GridBagLayout());

        jRankingPolicyLabel.setText("Ranking Policy: ");
        GridBagConstraints gridBagConstraints41 = new java.awt.GridBagConstraints();
        jRankingPolicyGridPanel.add(jRankingPolicyLabel, gridBagConstraints41);

        Object[] rankingPolicyLabels = new Object[rankAssigners.size()];
        index = 0;
        for (Iterator it = rankAssigners.iterator(); it.hasNext();) {
            rankingPolicyLabels[index] = ((Object[]) it.next())[1];
            index++;
        }
        jRankingPolicyComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                rankingPolicyLabels));
        GridBagConstraints gridBagConstraints43 = new java.awt.GridBagConstraints();
        gridBagConstraints43.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints43.weightx = 1.0;
        jRankingPolicyGridPanel.add(jRankingPolicyComboBox,
                gridBagConstraints43);

        GridBagConstraints jRankingPolicyParametersGridBagConstraints2 =
                new java.awt.GridBagConstraints();
        jRankingPolicyParametersGridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        jRankingPolicyParametersGridBagConstraints2.gridy = 1;
        jRankingPolicyParametersGridBagConstraints2.gridwidth = 2;
        jRankingPolicyParametersGridBagConstraints2.weightx = 1.0;
        jRankingPolicyParametersGridBagConstraints2.weighty = 1.0;
        jRankingPolicyParametersPanel.setLayout(new BorderLayout());
        jRankingPolicyGridPanel.add(jRankingPolicyParametersPanel,
                jRankingPolicyParametersGridBagConstraints2);

        jRankingPolicyPanel.add(jRankingPolicyGridPanel, BorderLayout.NORTH);

        center.add("Node Rank", jRankingPolicyPanel);

        // Same pattern for crossing reducers, which the dialog labels as weight heuristics.
        jWeightHeuristicComboBox.addItemListener(
                new ItemListener() {
                    public void itemStateChanged(ItemEvent itemevent) {
                        if (itemevent.getStateChange() == ItemEvent.DESELECTED)
                            return;

                        jCrossingReducerParametersPanel.removeAll();
                        try {
                            int index =
                                    jWeightHeuristicComboBox.getSelectedIndex();
                            Class clazz = (Class) (((Object[]) crossingReducers.get(index))[0]);
                            LxCrossingReducer reducer =
                                    (LxCrossingReducer) clazz.newInstance();
                            setCrossingReducer(reducer);
                            SettingsPanel p = reducer.getSettingsPanel();
                            if (p != null)
                                jCrossingReducerParametersPanel.add(p,
                                        BorderLayout.CENTER);
                        }
                        catch (InstantiationException exc) {
                            exc.printStackTrace();
                        }
                        catch (IllegalAccessException exc) {
                            exc.printStackTrace();
                        }
                        d.pack();
                    }
                });

        jWeightHeuristicPanel.setLayout(new BorderLayout());
        jWeightHeuristicGridPanel.setLayout(new GridBagLayout());

        jWeightHeuristicLabel.setText("Weight Heuristic: ");
        GridBagConstraints jWeightHeuristicLabelGridBagConstraints27 =
                new java.awt.GridBagConstraints();
        jWeightHeuristicLabelGridBagConstraints27.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicLabelGridBagConstraints27.gridy = 3;
        jWeightHeuristicGridPanel.add(jWeightHeuristicLabel,
                jWeightHeuristicLabelGridBagConstraints27);

        // Labels follow crossingReducers order, so combo index i maps back to registry entry i.
        Object[] weightHeuristicLabels = new Object[crossingReducers.size()];
        index = 0;
        for (Iterator it = crossingReducers.iterator(); it.hasNext();) {
            weightHeuristicLabels[index] = ((Object[]) it.next())[1];
            index++;
        }
        jWeightHeuristicComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                weightHeuristicLabels));
        GridBagConstraints crossingReducerGridBagConstraints17 =
                new java.awt.GridBagConstraints();
        crossingReducerGridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        crossingReducerGridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
        crossingReducerGridBagConstraints17.gridy = 3;
        crossingReducerGridBagConstraints17.weightx = 1.0;
        jWeightHeuristicGridPanel.add(jWeightHeuristicComboBox,
                crossingReducerGridBagConstraints17);

        jFailsLabel.setText("Allowed Reducing Fails: ");
        GridBagConstraints gridBagConstraints47 = new java.awt.GridBagConstraints();
        gridBagConstraints47.gridy = 0;
        gridBagConstraints47.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicGridPanel.add(jFailsLabel, gridBagConstraints47);

        jFailsTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        // Both count fields start from the current values; the Apply listener rewrites them with
        // whatever value the setter kept.
        jFailsTextField.setText(Integer.toString(getAllowedReducingFails()));
        GridBagConstraints gridBagConstraints49 = new java.awt.GridBagConstraints();
        gridBagConstraints49.gridy = 0;
        gridBagConstraints49.ipadx = 30;
        gridBagConstraints49.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicGridPanel.add(jFailsTextField, gridBagConstraints49);

        jRunsLabel.setText("Allowed Node Shuffle Count: ");
        GridBagConstraints gridBagConstraints55 = new java.awt.GridBagConstraints();
        gridBagConstraints55.gridy = 1;
        gridBagConstraints55.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicGridPanel.add(jRunsLabel, gridBagConstraints55);

        jRunsTextField.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        jRunsTextField.setText(Integer.toString(getNodeShuffleCount()));
        GridBagConstraints gridBagConstraints61 = new java.awt.GridBagConstraints();
        gridBagConstraints61.gridy = 1;
        gridBagConstraints61.ipadx = 30;
        gridBagConstraints61.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicGridPanel.add(jRunsTextField, gridBagConstraints61);

        jTraversalMethodLabel.setText("Traversal Method: ");
        GridBagConstraints jTraversalMethodLabelGridBagConstraints = new java.awt.GridBagConstraints();
        jTraversalMethodLabelGridBagConstraints.gridy = 2;
        jTraversalMethodLabelGridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jWeightHeuristicGridPanel.add(jTraversalMethodLabel,
                jTraversalMethodLabelGridBagConstraints);

        String[] traversalMethodChoices =
                new String[LxHierarchyLayout.TraversalMethod.getMethods().size()];
        index = 0;
        for (Iterator it = TraversalMethod.getMethods().iterator(); it.hasNext();) {
            traversalMethodChoices[index] =
                    ((TraversalMethod) it.next()).getName();
            index++;
        }
        jTraversalMethodComboBox.setModel(new javax.swing.DefaultComboBoxModel(
                traversalMethodChoices));
        jTraversalMethodComboBox.setSelectedIndex(getTraversalMethod().getIntValue());
        GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.weightx = 1.0;
        jWeightHeuristicGridPanel.add(jTraversalMethodComboBox,
                gridBagConstraints5);

        jWeightHeuristicPanel.add(jWeightHeuristicGridPanel,
                BorderLayout.NORTH);

        // Selection is by label, so it matches only when a strategy's getName() equals its
        // registry label. A change of selection fires the listeners above, which install a fresh
        // instance of that class and show its settings panel.
        jNodePlacerComboBox.setSelectedItem(getNodePlacer().getName());
        jRankingPolicyComboBox.setSelectedItem(getRankAssigner().getName());
        jWeightHeuristicComboBox.setSelectedItem(getCrossingReducer().getName());

        center.add("Node Order", jWeightHeuristicPanel);

        // Copies the plain controls into the layout when Apply is pressed. Text fields that fail
        // to parse, or values a setter rejects, leave the setting as it was, and the field is then
        // rewritten to show the value that stays in effect.
        d.addApplyListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Direction direction =
                        (Direction) Direction.getDirections().get(jDirectionComboBox.getSelectedIndex());
                setDirection(direction);

                try {
                    int failsCount =
                            Integer.parseInt(jFailsTextField.getText());
                    setAllowedReducingFails(failsCount);
                }
                catch (NumberFormatException exc) {
                    // Do nothing;
                }
                // For example, typing 0 is ignored by setAllowedReducingFails, so the field goes
                // back to showing the previous count, such as 3.
                jFailsTextField.setText(Integer.toString(getAllowedReducingFails()));

                FitPolicy fitPolicy =
                        (FitPolicy) LxLayoutManager.FitPolicy.getPolicies().get(jFitPolicyComboBox.getSelectedIndex());
                setFitToBoundsPolicy(fitPolicy);
                setKeepRatio(jKeepRatioCheckBox.isSelected());
                setResizeNodes(jResizeNodesCheckBox.isSelected());
                LinkStraighteningPolicy linkStraighteningPolicy =
                        (LinkStraighteningPolicy) LinkStraighteningPolicy.getPolicies().get(jLinkStraighteningPolicyComboBox.getSelectedIndex());
                setLinkStraighteningPolicy(linkStraighteningPolicy);

                setNodeSizer(nodeSizer);
                try {
                    // NaN from the double field is skipped, so an unreadable entry keeps the
                    // previous spacing; any other value, even a negative one, is stored.
                    double spacing =
                            jConnectedComponentsSpacingTextField.getValue();
                    if (!Double.isNaN(spacing))
                        setConnectedComponentSpacing(spacing);
                }
                catch (NumberFormatException exc) {
                    // Do nothing
                }
                jConnectedComponentsSpacingTextField.setText(Double.toString(getConnectedComponentSpacing()));

                setSimplifyLinks(jSimplifyLinksCheckBox.isSelected());

                try {
                    int runCount = Integer.parseInt(jRunsTextField.getText());
                    setNodeShuffleCount(runCount);
                }
                catch (NumberFormatException exc) {
                    // Do nothing;
                }
                jRunsTextField.setText(Integer.toString(getNodeShuffleCount()));

                TraversalMethod traversalMethod =
                        (TraversalMethod) TraversalMethod.getMethods().get(jTraversalMethodComboBox.getSelectedIndex());
                setTraversalMethod(traversalMethod);

                // Each parameter panel holds at most one child, the SettingsPanel added by its
                // combo listener, so its changes are applied only when a strategy offered one.
                if (jNodePlacerParametersPanel.getComponentCount() == 1)
                    ((SettingsPanel) jNodePlacerParametersPanel.getComponent(0)).applyChanges();
                if (jRankingPolicyParametersPanel.getComponentCount() == 1)
                    ((SettingsPanel) jRankingPolicyParametersPanel.getComponent(0)).applyChanges();
                if (jCrossingReducerParametersPanel.getComponentCount() == 1)
                    ((SettingsPanel) jCrossingReducerParametersPanel.getComponent(0)).applyChanges();
            }
        });

        d.pack();

        return d;
    }

    /**
     * Runs the whole layout: split into connected pieces, rank, reduce crossings, place nodes and
     * optionally simplify links per piece, then sort the pieces, place them side by side in the
     * chosen direction, write the geometry back, optionally straighten links and fit to bounds.
     * Returns 1 after a layout.
     */
    protected int performLayout() {
        // Returns 0 with nothing moved when any of the three strategies is missing.
        if (rankAssigner == null || crossingReducer == null
                || nodePlacer == null)
            return 0;

        // All components go into one network first, and each connected piece is then laid out on
        // its own.
        java.util.List l =
                computeConnexComponents(new Network(getComponents(), this));
        java.util.List rankings = new LinkedList();

        // The strategies are bound to this layout once; network and ranking are set again for
        // every piece, so each strategy keeps per-piece state between these calls.
        rankAssigner.setLayout(this);
        nodePlacer.setLayout(this);
        crossingReducer.setLayout(this);

        for (Iterator it = l.iterator(); it.hasNext();) {
            Network network = (Network) it.next();
            rankAssigner.setNetwork(network);

            Ranking ranking = rankAssigner.assign();
            ranking.properize();
            // reduceCrossing returns its own best ranking, and that result, not the assigner's
            // original, is what the node placer and the later steps use.
            ranking = reduceCrossing(ranking);

            nodePlacer.setNetwork(network);
            nodePlacer.setRanking(ranking);
            nodePlacer.placeNodes();

            // zero-length and consecutive collinear edges of a link are merged
            if (isSimplifyLinks()) {
                LxComponent[] comps = network.getComponents();
                for (int i = 0; i < comps.length; i++) {
                    LxComponent comp = comps[i];

                    if (comp instanceof LxAbstractLink) {
                        LxAbstractLink link = (LxAbstractLink) comp;

                        // Merges one pair of edges per pass and restarts from the link's first
                        // edge whenever something changed, so the edge list is never walked again
                        // after removeEdge has been called on it. It ends when a full pass makes
                        // no change.
                        boolean next = true;
                        while (next) {
                            next = false;

                            // NaN makes the first angle test false, because any arithmetic with
                            // NaN yields NaN, so the first non-degenerate edge is never merged
                            // backwards.
                            double lastAngle = Double.NaN;
                            Network.Edge lastEdge = null;

                            for (Iterator edges =
                                    network.getEdges(link).iterator(); edges.hasNext();) {
                                Network.Edge edge = (Network.Edge) edges.next();
                                double dx = edge.getDestination().getBounds().getCenterX()
                                        - edge.getSource().getBounds().getCenterX();
                                double dy = edge.getDestination().getBounds().getCenterY()
                                        - edge.getSource().getBounds().getCenterY();
                                // Treats an edge whose end centers are less than 0.1 apart on both
                                // axes as zero length. It absorbs the next edge by taking over
                                // that edge's destination; a zero-length edge at the end of the
                                // link has no next edge and stays.
                                if (Math.abs(dx) < 0.1 && Math.abs(dy) < 0.1) {
                                    if (edges.hasNext()) {
                                        Network.Edge nextEdge = (Network.Edge) edges.next();
                                        edge.setDestination(nextEdge.getDestination());
                                        network.removeEdge(nextEdge);
                                        next = true;
                                        break;
                                    }
                                }
                                else {
                                    // Direction of the edge in radians; consecutive edges within
                                    // 0.05 of each other are treated as collinear.
                                    double theta = Math.atan2(dy, dx);
                                    // Collinear with the previous edge: the previous edge is
                                    // extended to this edge's destination and this edge is
                                    // removed. For example, angles 0.785 and 0.79 differ by 0.005
                                    // and merge.
                                    if (Math.abs(lastAngle - theta) < 0.05) {
                                        lastEdge.setDestination(edge.getDestination());
                                        network.removeEdge(edge);
                                        next = true;
                                        break;
                                    }

                                    lastAngle = theta;
                                }
                                lastEdge = edge;
                            }
                        }
                    }
                }
            }

            // Network and ranking are kept in pairs, in the form connexComponentComparator
            // expects.
            rankings.add(new Object[] { network, ranking });
        }

        // Largest pieces first, so they are placed nearest the layout origin.
        Collections.sort(rankings, connexComponentComparator);

        double maxHeight = 0;
        for (Iterator it = rankings.iterator(); it.hasNext();) {
            Object[] data = (Object[]) it.next();
            Network network = (Network) data[0];
            maxHeight = Math.max(maxHeight, network.getBounds().getHeight());
        }

        // Running offset of the next piece from the layout origin; only x1 grows for vertical
        // directions and only y1 for horizontal ones.
        double x1 = 0;
        double y1 = 0;

        for (Iterator it = rankings.iterator(); it.hasNext();) {
            Object[] data = (Object[]) it.next();
            Network network = (Network) data[0];
            Ranking ranking = (Ranking) data[1];

            Rectangle2D bounds = network.getBounds();

            Transformer transformer = null;
            // Translation only: the piece's top-left moves to the layout's top-left plus x1. For
            // example, a piece at (50,30) of width 200, in a layout at (10,10), gets an x shift of
            // -40, and x1 then grows by 200 plus the spacing, so 220 with the default 20.
            if (direction == Direction.TOP_TO_BOTTOM) {
                transformer =
                        new Transformer(1,
                                0,
                                -bounds.getX() + getBounds2D().getX() + x1,
                                0,
                                1,
                                -bounds.getY() + getBounds2D().getY() + y1);
                x1 += bounds.getWidth() + getConnectedComponentSpacing();
                y1 += 0;
            }
            else if (direction == Direction.LEFT_TO_RIGHT) {
                // Swaps the axes, so ranks that stacked downward now advance to the right. The new
                // x is y - bounds.y + layout x, and the new y is x - bounds.x + layout y + y1. The
                // piece's width therefore becomes its vertical extent, which is why y1 grows by
                // the width.
                transformer =
                        new Transformer(0,
                                1,
                                -bounds.getY() + getBounds2D().getX() + x1,
                                1,
                                0,
                                -bounds.getX() + getBounds2D().getY() + y1);
                x1 += 0;
                y1 += bounds.getWidth() + getConnectedComponentSpacing();
            }
            else if (direction == Direction.BOTTOM_TO_TOP) {
                // Mirrors y: a point at the piece's top, bounds.y, maps to the layout's bottom
                // edge, layout y + height, and lower points map upward.
                transformer =
                        new Transformer(1,
                                0,
                                -bounds.getX() + getBounds2D().getX() + x1,
                                0,
                                -1,
                                bounds.getY() + getBounds2D().getY() +
                                        getBounds2D().getHeight() + y1);
                x1 += bounds.getWidth() + getConnectedComponentSpacing();
                y1 += 0;
            }
            else if (direction == Direction.RIGHT_TO_LEFT) {
                // Swaps the axes and mirrors the new x: a point on the piece's top edge maps to
                // the layout's right edge, and deeper ranks move left.
                transformer =
                        new Transformer(0,
                                -1,
                                bounds.getY() + getBounds2D().getX() +
                                        getBounds2D().getWidth() + x1,
                                1,
                                0,
                                -bounds.getX() + getBounds2D().getY() + y1);
                x1 += 0;
                y1 += bounds.getWidth() + getConnectedComponentSpacing();
            }

            // Runs synchronously on the current thread; the Runnable form only wraps the per-piece
            // write-back.
            new ApplyingTask(network, ranking, transformer).run();
        }

        // Runs after all pieces are written back, because it reads the final bounds and link paths
        // of every component.
        if (linkStraighteningPolicy != LinkStraighteningPolicy.NEVER)
            straightenLinks();

        // Fitting comes last, so it scales or shifts the straightened result as a whole.
        fitComponentsToManagerBounds(fitToBoundsPolicy,
                keepRatio,
                resizeNodes,
                false);

        return 1;
    }

    /**
     * Improves the node order inside ranks by repeated sweeps of the crossing reducer. Each sweep
     * fixes one rank and reorders its neighbour, going through all adjacent pairs. A run stops
     * after allowedReducingFails consecutive sweeps fail to beat its local minimum, and
     * nodeShuffleCount runs are made, each after the first from a random reshuffle. The argument
     * is reordered in place; the clone made at the lowest crossing count is returned.
     */
    protected Ranking reduceCrossing(Ranking ranking) {
        // Fixed seed, so the same input always yields the same shuffles and the same layout.
        Random rand = new java.util.Random(12345678);
        int runs = nodeShuffleCount;

        Ranking bestRanking = null;
        int bestRankingCrossings = Integer.MAX_VALUE;
        // Starts downward for PENDULUM and TOP_TO_BOTTOM and upward for BOTTOM_TO_TOP. The flag is
        // not reset between runs, so a pendulum run can start in either direction.
        boolean up =
                traversalMethod == TraversalMethod.TOP_TO_BOTTOM ||
                        traversalMethod == TraversalMethod.PENDULUM;
        while (runs > 0) {
            int localMinimum = Integer.MAX_VALUE;
            // The fail budget is refilled at every new local minimum. With 3 allowed fails and
            // counts 10, 8, 8, 9, 8, the budget goes 3, 3, 2, 1, 0 and the run stops after the
            // fifth sweep.
            int fail = allowedReducingFails;
            while (fail > 0) {
                if (up) {
                    // Top-down sweep: rank t is fixed and rank t+1 is handed to the reducer for
                    // reordering, so each change builds on the rank just reordered above it.
                    for (int t = 0; t < ranking.getRankCount() - 1; t++) {
                        Rank rank = ranking.getRank(t);
                        Rank fixedRank = ranking.getRank(t + 1);
                        crossingReducer.setFixedRank(rank);
                        crossingReducer.setChangeableRank(fixedRank);
                        crossingReducer.reduce();
                    }
                }
                else {
                    // Bottom-up sweep: rank t is fixed and rank t-1 is reordered, down to rank 0.
                    for (int t = ranking.getRankCount() - 1; t > 0; t--) {
                        Rank rank = ranking.getRank(t);
                        Rank fixedRank = ranking.getRank(t - 1);
                        crossingReducer.setFixedRank(rank);
                        crossingReducer.setChangeableRank(fixedRank);
                        crossingReducer.reduce();
                    }
                }

                if (traversalMethod == TraversalMethod.PENDULUM)
                    up = !up;

                // Counted with real true, so edges of intra-rank layout nodes are included as
                // well.
                int crossCount = countHierarchyCrossings(ranking, true);
                if (crossCount < bestRankingCrossings) {
                    bestRankingCrossings = crossCount;
                    // Kept as a clone, because later sweeps and shuffles keep reordering the
                    // working ranking. Since every run makes at least one sweep, a clone always
                    // exists by the end and the result is never null.
                    bestRanking = (Ranking) ranking.clone();
                }

                if (crossCount < localMinimum) {
                    localMinimum = crossCount;
                    fail = allowedReducingFails;
                }
                else
                    fail--;

                // Zero crossings cannot be improved on, so the run ends at once and the outer
                // check then skips the remaining runs.
                if (crossCount == 0)
                    break;
            }
            if (bestRankingCrossings == 0)
                break;
            runs--;

            // No shuffle after the last run, so the working ranking stays as that run left it.
            if (runs > 0)
                ranking.randomizeRanksNodes(rand);
        }

        return bestRanking;
    }

    /**
     * Total crossings of the ranking as the sum over each pair of adjacent ranks; 0 when there are
     * fewer than two ranks.
     */
    int countHierarchyCrossings(Ranking ranking, boolean real) {
        int count = 0;

        for (int i = 0; i < ranking.getRankCount() - 1; i++) {
            Rank rank = ranking.getRank(i);
            Rank nextRank = ranking.getRank(i + 1);
            count += countCrossings(rank, nextRank, real);
        }

        return count;
    }

    /**
     * True when every node at positions startIndex through endIndex is a layout node rather than a
     * real one. An empty range, where startIndex is greater than endIndex, also gives true; for
     * nodes at 2 and 5 the positions checked are 3 and 4.
     */
    boolean interNodesAreLayoutNodes(Rank rank, int startIndex, int endIndex) {
        boolean ret = true;

        // ret in the loop condition stops the scan at the first real node.
        for (int i = startIndex; ret && i <= endIndex; i++)
            ret &= !rank.getNode(i).isReal();

        return ret;
    }

    /**
     * Replaces the bend points of a link with a straight segment when the line between its first
     * and last path points meets no obstacle. Nodes, links or both are obstacles depending on the
     * policy. Obstacles are bucketed in a grid of cells so each link is tested only against nearby
     * ones, and passes repeat until one straightens nothing.
     */
    void straightenLinks() {
        int ret = Integer.MAX_VALUE;

        int count = getComponentCount();

        // ret counts the links straightened in this pass; the grid is rebuilt each pass because
        // straightened links change the link obstacles.
        while (ret != 0) {
            ret = 0;

            int tabCount = 0;

            Rectangle2D.Double tabBounds = null;

            Rectangle2D.Double tmpRect = new Rectangle2D.Double();
            Rectangle2D.Double bounds = new Rectangle2D.Double();

            // Node obstacles: tabCount counts them and tabBounds becomes the union of their
            // bounds.
            if (linkStraighteningPolicy ==
                    LinkStraighteningPolicy.WHEN_NO_NODES ||
                    linkStraighteningPolicy ==
                            LinkStraighteningPolicy.WHEN_NO_NODES_NOR_LINKS) {
                for (int i = 0; i < count; i++) {
                    LxComponent comp = getComponent(i);

                    if (!(comp instanceof LxAbstractLink)) {
                        tabCount++;

                        comp.getBounds2D(tmpRect);
                        if (tabBounds == null)
                            tabBounds = (Rectangle2D.Double) tmpRect.clone();
                        else
                            tabBounds.add(tmpRect);
                    }
                }
            }
            // Link obstacles are added to the same count and union. For ALWAYS neither block runs,
            // so nothing counts as an obstacle.
            if (linkStraighteningPolicy ==
                    LinkStraighteningPolicy.WHEN_NO_LINKS ||
                    linkStraighteningPolicy ==
                            LinkStraighteningPolicy.WHEN_NO_NODES_NOR_LINKS) {
                for (int i = 0; i < count; i++) {
                    LxComponent comp = getComponent(i);

                    if (comp instanceof LxAbstractLink) {
                        tabCount++;

                        ((LxAbstractLink) comp).getBounds2D(tmpRect);
                        if (tabBounds == null)
                            tabBounds = (Rectangle2D.Double) tmpRect.clone();
                        else
                            tabBounds.add(tmpRect);
                    }
                }
            }

            double tabWidth, tabHeight;
            int w, h;

            // No obstacles at all: the grid has no cells, the pile stays empty, and every link
            // with more than two points is straightened.
            if (tabBounds == null) {
                tabBounds = new Rectangle2D.Double(0, 0, 0, 0);
                w = 0;
                h = 0;
                tabHeight = Double.POSITIVE_INFINITY;
                tabWidth = Double.POSITIVE_INFINITY;
            }
            else {
                // About eight obstacles per cell, with cell counts along each axis chosen to
                // follow the union's aspect ratio. For example, 40 obstacles in a 400 by 100 area
                // give itab 5 and delt 4, so h is 2 and w is 5, for cells of 80 by 50.
                double itab = Math.ceil(tabCount / 8.);
                double delt = tabBounds.width / tabBounds.height;

                h = (int) Math.ceil(Math.sqrt(itab / delt));
                w = (int) Math.ceil(Math.sqrt(itab * delt));
                tabHeight = tabBounds.height / h;
                tabWidth = tabBounds.width / w;
            }

            // Cell lists are created lazily by addInTab; a cell no obstacle touches stays null.
            LinkedList[][] tabs = new LinkedList[h][w];

            if (linkStraighteningPolicy ==
                    LinkStraighteningPolicy.WHEN_NO_NODES ||
                    linkStraighteningPolicy ==
                            LinkStraighteningPolicy.WHEN_NO_NODES_NOR_LINKS) {
                for (int i = 0; i < count; i++) {
                    LxComponent comp = getComponent(i);
                    if (!(comp instanceof LxAbstractLink))
                        addInTab(comp,
                                tmpRect,
                                tabBounds,
                                tabWidth,
                                tabHeight,
                                tabs);
                }
            }
            if (linkStraighteningPolicy ==
                    LinkStraighteningPolicy.WHEN_NO_LINKS ||
                    linkStraighteningPolicy ==
                            LinkStraighteningPolicy.WHEN_NO_NODES_NOR_LINKS) {
                for (int i = 0; i < count; i++) {
                    LxComponent comp = getComponent(i);
                    if (comp instanceof LxAbstractLink)
                        addInTab((LxAbstractLink) comp,
                                tmpRect,
                                tabBounds,
                                tabWidth,
                                tabHeight,
                                tabs);
                }
            }

            // Holds alternating entries, each candidate component followed by a clone of its
            // bounds, so the check loop below reads them in pairs.
            LinkedList pile = new LinkedList();
            for (int i = 0; i < count; i++) {
                LxComponent comp = getComponent(i);

                if (comp instanceof LxAbstractLink) {
                    LxAbstractLink link = (LxAbstractLink) comp;

                    int pathCount = link.getPathPointCount();

                    // A link with two points is already straight, and in the next pass it no
                    // longer counts as straightened, which lets the loop end.
                    if (pathCount > 2) {
                        pile.clear();

                        link.getBounds2D(bounds);

                        // The components at both ends of the link are excluded, because the
                        // straight line always meets them.
                        LxComponent comp1 = link.getHandle1().getComponent();
                        LxComponent comp2 = link.getHandle2().getComponent();

                        // Cell range covered by the link's bounds, with the same minus-one rule as
                        // in addInTab; the loops clamp it to the grid.
                        int istart =
                                (int) Math.floor((bounds.getX() -
                                        tabBounds.getX()) /
                                        tabWidth);
                        int iend =
                                (int) Math.floor((bounds.getX() +
                                        bounds.getWidth() - 1 -
                                        tabBounds.getX()) /
                                        tabWidth);
                        int jstart =
                                (int) Math.floor((bounds.getY() -
                                        tabBounds.getY()) /
                                        tabHeight);
                        int jend =
                                (int) Math.floor((bounds.getY() +
                                        bounds.getHeight() - 1 -
                                        tabBounds.getY()) /
                                        tabHeight);

                        for (int j = Math.max(0, jstart); j <= jend &&
                                j < tabs.length; j++)
                            for (int i2 = Math.max(0, istart); i2 <= iend &&
                                    i2 < tabs[j].length; i2++) {
                                List tab = tabs[j][i2];
                                if (tab != null)
                                    for (Iterator it = tab.iterator(); it.hasNext();) {
                                        LxComponent comp3 =
                                                (LxComponent) it.next();
                                        // A component spanning several cells can be found more
                                        // than once and is then checked more than once, which
                                        // costs time but does not change the outcome.
                                        if (comp3 != comp1 && comp3 != comp2 &&
                                                comp3 != link) {
                                            comp3.getBounds2D(tmpRect);
                                            if (bounds.intersects(tmpRect)) {
                                                pile.add(comp3);
                                                // The bounds are cloned because tmpRect is
                                                // overwritten for the next candidate.
                                                pile.add(tmpRect.clone());
                                            }
                                        }
                                    }
                            }

                        boolean ok = true;
                        // The candidate segment runs from the link's first path point to its last
                        // one.
                        Line2D.Double line =
                                new Line2D.Double(link.getPathPoint(0),
                                        link.getPathPoint(pathCount - 1));
                        for (Iterator it = pile.iterator(); it.hasNext() && ok;) {
                            LxComponent comp3 = (LxComponent) it.next();
                            tmpRect = (Rectangle2D.Double) it.next();

                            // For a link obstacle the bounds test only filters; the line is
                            // blocked only if it actually crosses one of that link's segments. For
                            // a node, touching its bounds blocks it.
                            if (comp3 instanceof LxAbstractLink) {
                                if (tmpRect.intersectsLine(line)) {
                                    Point2D[] points =
                                            ((LxAbstractLink) comp3).getPathPoints();
                                    Point2D last = points[0];
                                    for (int t = 1; t < points.length && ok; t++) {
                                        Point2D cur = points[t];

                                        if (new Line2D.Double(last, cur).intersectsLine(line))
                                            ok = false;

                                        last = cur;
                                    }
                                }
                            }
                            else if (tmpRect.intersectsLine(line))
                                ok = false;
                        }

                        // Removing index 1 until two points remain drops all interior points and
                        // keeps both endpoints.
                        if (ok) {
                            ret++;
                            while (pathCount > 2) {
                                link.removePath(1);
                                pathCount--;
                            }
                        }
                    }
                }
            }

            // Under WHEN_NO_NODES the obstacles are nodes only, which straightening does not move,
            // so a second pass could change nothing and the loop stops after one.
            if (linkStraighteningPolicy == LinkStraighteningPolicy.WHEN_NO_NODES)
                ret = 0;
        }
    }

    /**
     * Adds comp to every cell its bounds cover. Cells are counted from tabBounds' origin, and
     * indices outside the grid are clamped or skipped, so a component partly outside the grid is
     * stored only in the cells inside it.
     */
    private static final void addInTab(LxComponent comp,
                                       Rectangle2D.Double tmpRect,
                                       Rectangle2D.Double tabBounds,
                                       double tabWidth,
                                       double tabHeight,
                                       LinkedList[][] tabs) {
        comp.getBounds2D(tmpRect);

        // One unit is subtracted from the right and bottom edges, so bounds ending exactly on a
        // cell border stay out of the next cell. For x 0, width 80 and cell width 80, iend is
        // floor(79/80), which is 0.
        int istart =
                (int) Math.floor((tmpRect.getX() - tabBounds.getX()) / tabWidth);
        int iend =
                (int) Math.floor((tmpRect.getX() + tmpRect.getWidth() - 1 - tabBounds.getX()) /
                        tabWidth);
        int jstart =
                (int) Math.floor((tmpRect.getY() - tabBounds.getY()) / tabHeight);
        int jend =
                (int) Math.floor((tmpRect.getY() + tmpRect.getHeight() - 1 - tabBounds.getY()) /
                        tabHeight);

        // With POSITIVE_INFINITY cell sizes the grid has no rows, so this loop adds nothing.
        for (int j = Math.max(0, jstart); j <= jend && j < tabs.length; j++)
            for (int i = Math.max(0, istart); i <= iend && i < tabs[j].length; i++)
                if (tabs[j][i] == null) {
                    LinkedList list = new LinkedList();
                    tabs[j][i] = list;

                    list.add(comp);
                }
                else
                    tabs[j][i].add(comp);
    }

    /**
     * Writes one laid-out piece back to its components: node positions through the transformer,
     * then new paths for every link of the piece. Field values are fixed when it is constructed.
     */
    class ApplyingTask implements Runnable {
        Network network;

        Ranking ranking;

        Transformer transformer;

        ApplyingTask(Network network, Ranking ranking, Transformer transformer) {
            this.network = network;
            this.ranking = ranking;
            this.transformer = transformer;
        }

        /**
         * The write-back is bracketed by the base class pre- and post-layout hooks, once per
         * piece.
         */
        public void run() {
            preLayoutProcess();

            {
                for (int i = 0; i < network.getNodeCount(); i++) {
                    Network.Node node = network.getNode(i);

                    Rectangle2D bounds = node.getBounds();
                    // The node's center is mapped through the transformer; the rectangle is then
                    // rebuilt around the mapped center.
                    double x =
                            transformer.getTransformedX(bounds.getCenterX(),
                                    bounds.getCenterY());
                    double y =
                            transformer.getTransformedY(bounds.getCenterX(),
                                    bounds.getCenterY());

                    // The size is mapped as a vector, by subtracting the image of the origin so
                    // the translation cancels, and abs drops the sign from mirroring. For
                    // LEFT_TO_RIGHT, width 40 and height 20 come out as w 20 and h 40, so the axes
                    // are swapped.
                    double w = transformer.getTransformedX(bounds.getWidth(),
                            bounds.getHeight());
                    w =
                            Math.abs(w -
                                    transformer.getTransformedX(0.0, 0.0));
                    double h =
                            transformer.getTransformedY(bounds.getWidth(),
                                    bounds.getHeight());
                    h =
                            Math.abs(h -
                                    transformer.getTransformedY(0.0, 0.0));

                    // The rectangle returned by getBounds is overwritten with the transformed
                    // geometry, and only real nodes pass its corner on to a component.
                    bounds.setRect(x - w / 2, y - h / 2, w, h);

                    if (node instanceof Network.RealNode) {
                        LxComponent comp =
                                ((Network.RealNode) node).getComponent();
                        comp.setX(bounds.getX());
                        comp.setY(bounds.getY());
                    }
                }

                for (int i = 0; i < network.getComponents().length; i++) {
                    LxComponent comp = network.getComponents()[i];

                    if (comp instanceof LxAbstractLink) {
                        LxAbstractLink link = (LxAbstractLink) comp;

                        // Old bend points are cleared, so every link path below is rebuilt from
                        // the new positions.
                        link.removeAllPathPoints();
                        LxComponent compSrc =
                                link.getHandle1().getComponent();
                        LxComponent compDest =
                                link.getHandle2().getComponent();

                        // Self-loop: five points from the center out 10 units left of the node, up
                        // to 10 above its top-left corner, across to above the center and back
                        // down to the center.
                        if (compSrc == compDest) {
                            LxComponent c = compSrc;
                            double[] path = new double[10];

                            Rectangle2D.Double bounds =
                                    new Rectangle2D.Double();
                            nodeSizer.getBounds2D(c, bounds);

                            // The node sizer is asked after the real nodes have been moved above,
                            // so these bounds are the new ones.
                            path[0] = bounds.getCenterX();
                            path[1] = bounds.getCenterY();
                            path[2] = bounds.getMinX() - 10;
                            path[3] = bounds.getCenterY();
                            path[4] = bounds.getMinX() - 10;
                            path[5] = bounds.getMinY() - 10;
                            path[6] = bounds.getCenterX();
                            path[7] = bounds.getMinY() - 10;
                            path[8] = bounds.getCenterX();
                            path[9] = bounds.getCenterY();

                            link.setPath(path);
                        }
                        else {
                            Network.Node nodeSrc =
                                    network.getNode(compSrc);
                            Network.Node nodeDest =
                                    network.getNode(compDest);

                            Rectangle2D.Double boundsSrc =
                                    new Rectangle2D.Double();
                            Rectangle2D.Double boundsDest =
                                    new Rectangle2D.Double();

                            nodeSizer.getBounds2D(compSrc, boundsSrc);
                            nodeSizer.getBounds2D(compDest, boundsDest);

                            Rank rankSrc = ranking.getContainingRank(nodeSrc);
                            Rank rankDest =
                                    ranking.getContainingRank(nodeDest);

                            // Both ends are in the same rank. rankSrc being non-null rules out
                            // nodes that no rank contains, which would otherwise compare equal as
                            // null.
                            if (rankSrc == rankDest && rankSrc != null) {
                                int indexSrc = rankSrc.getNodeIndex(nodeSrc);
                                int indexDest = rankDest.getNodeIndex(nodeDest);
                                int sign = indexDest - indexSrc;

                                // Neighbours, or only layout nodes between them: a straight
                                // center-to-center path, because no real node sits in the way.
                                if (Math.abs(sign) == 1 ||
                                        interNodesAreLayoutNodes(rankSrc,
                                                Math.min(indexSrc, indexDest) +
                                                        1,
                                                Math.max(indexSrc, indexDest) -
                                                        1)) {
                                    double path[] = new double[4];

                                    path[0] = boundsSrc.getCenterX();
                                    path[1] = boundsSrc.getCenterY();
                                    path[2] = boundsDest.getCenterX();
                                    path[3] = boundsDest.getCenterY();

                                    link.setPath(path);
                                }
                                else {
                                    double path[] = new double[12];

                                    path[0] = 0;
                                    path[1] = 0;

                                    // Leaves the source a quarter of its width toward the
                                    // destination. For a source centered at x 100 with width 40
                                    // and the destination to its right, the path leaves at x 110.
                                    path[2] =
                                            boundsSrc.getCenterX() +
                                                    (sign > 0 ? boundsSrc.getWidth() / 4
                                                            : -boundsSrc.getWidth() /
                                                            4);
                                    path[3] = boundsSrc.getCenterY();
                                    path[4] = path[2];
                                    // Rank direction is applied before this point, so the arch is
                                    // always 10 units above in final coordinates, whatever the
                                    // Direction.
                                    path[5] =
                                            Math.min(boundsSrc.getMinY(),
                                                    boundsDest.getMinY()) - 10;
                                    path[6] =
                                            boundsDest.getCenterX() +
                                                    (sign > 0 ? -boundsDest.getWidth() / 4
                                                            : boundsDest.getWidth() /
                                                            4);
                                    path[7] = path[5];
                                    path[8] = path[6];
                                    path[9] = boundsDest.getCenterY();
                                    path[10] = 0;
                                    path[11] = 0;

                                    link.setPath(path);
                                }
                            }
                            else {
                                // Links across ranks follow their edges in the network, which may
                                // include layout nodes added for long links.
                                java.util.List edges =
                                        network.getEdges(link);
                                // One point per edge, from the edge's source, plus one more slot
                                // pair. Non-reversed edges fill from the front and leave the last
                                // pair unset; reversed edges fill from the back and leave the
                                // first pair unset.
                                double[] path = new double[2 * (edges.size() + 1)];
                                int j = 0;

                                for (Iterator it = edges.iterator(); it.hasNext(); j += 2) {
                                    Network.Edge edge = (Network.Edge) it.next();
                                    Rectangle2D bounds =
                                            edge.getSource().getBounds();
                                    // A reversed edge writes its point mirrored from the array's
                                    // end, so the points come out in the opposite order of the
                                    // edge list.
                                    if (edge.isReversed()) {
                                        path[path.length - 2 - j] =
                                                bounds.getCenterX();
                                        path[path.length - 2 - j + 1] =
                                                bounds.getCenterY();
                                    }
                                    else {
                                        path[j] = bounds.getCenterX();
                                        path[j + 1] = bounds.getCenterY();
                                    }
                                }

                                link.setPath(path);
                            }
                        }
                    }
                }
            }

            postLayoutProcess();
        }
    }

    /**
     * Affine map x' = m00·x + m01·y + m02 and y' = m10·x + m11·y + m12, used to turn a
     * top-to-bottom layout into the chosen direction and to move each piece into place.
     */
    class Transformer {
        /**
         * Direction codes for the int constructor. They start at 1 and are not the Direction int
         * values, which start at 0.
         */
        static final int TOP_TO_BOTTOM = 1;

        static final int LEFT_TO_RIGHT = 2;

        static final int BOTTOM_TO_TOP = 3;

        static final int RIGHT_TO_LEFT = 4;

        double m00, m01, m02, m10, m11, m12;

        Transformer(double m00, double m01, double m02, double m10, double m11,
                    double m12) {
            this.m00 = m00;
            this.m01 = m01;
            this.m02 = m02;
            this.m10 = m10;
            this.m11 = m11;
            this.m12 = m12;
        }

        /**
         * Builds the matrix for a direction code with translation x, y. For the swapped-axis
         * directions x and y are stored in crossed slots. Any other code throws
         * IllegalArgumentException.
         */
        Transformer(int direction, double x, double y) {
            switch (direction) {
                case TOP_TO_BOTTOM:
                    m00 = 1;
                    m01 = 0;
                    m02 = x;
                    m10 = 0;
                    m11 = 1;
                    m12 = y;
                    break;
                case LEFT_TO_RIGHT:
                    m00 = 0;
                    m01 = 1;
                    m02 = y;
                    m10 = 1;
                    m11 = 0;
                    m12 = x;
                    break;
                case BOTTOM_TO_TOP:
                    m00 = 1;
                    m01 = 0;
                    m02 = x;
                    m10 = 0;
                    m11 = -1;
                    m12 = y;
                    break;
                case RIGHT_TO_LEFT:
                    m00 = 0;
                    m01 = -1;
                    m02 = y;
                    m10 = 1;
                    m11 = 0;
                    m12 = x;
                    break;
                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Writes the transformed point into dst and returns it, so one instance can be reused
         * without allocating.
         */
        Point2D getTransformed(Point2D src, Point2D dst) {
            double x = src.getX();
            double y = src.getY();
            dst.setLocation(m00 * x + m01 * y + m02, m10 * x + m11 * y + m12);
            return dst;
        }

        double getTransformedX(double x, double y) {
            return m00 * x + m01 * y + m02;
        }

        double getTransformedY(double x, double y) {
            return m10 * x + m11 * y + m12;
        }
    }

    /**
     * Sizes nodes from the component's own bounds and size and has no settings, so both JLX
     * methods read and write nothing.
     */
    public static class DefaultNodeSizer implements LxNodeSizer {
        public Rectangle2D getBounds2D(LxComponent u, Rectangle2D r) {
            return u.getBounds2D(r);
        }

        public Dimension2D getSize(LxComponent u, Dimension2D d) {
            return u.getSize(d);
        }

        public void readFromJLX(InputStream ip) throws IOException {
            // Do nothing
        }

        public void saveAsJLX(OutputStream op) throws IOException {
            // Do nothing
        }
    }

    /**
     * Strategy settings shown in the dialog; applyChanges is called from the dialog's Apply
     * listener when the panel is the single child of its parameter panel.
     */
    public static abstract class SettingsPanel extends JPanel {
        protected SettingsPanel() {
        }

        public abstract void applyChanges();
    }

    /**
     * Enum-like option class: each constant registers itself in directions on construction, so
     * list order is declaration order and matches the int values 0 to 3, which the dialog relies
     * on when mapping combo indices.
     */
    public static class Direction {
        /**
         * Declared before the constants on purpose: static initialisers run in text order, so the
         * constructors would find this list still null if it came after them.
         */
        private static List directions = new ArrayList();

        public static final Direction TOP_TO_BOTTOM = new Direction(0,
                "Top to Bottom");

        public static final Direction LEFT_TO_RIGHT = new Direction(1,
                "Left to Right");

        public static final Direction BOTTOM_TO_TOP = new Direction(2,
                "Bottom to Top");

        public static final Direction RIGHT_TO_LEFT = new Direction(3,
                "Right to Left");

        private int value;

        private String name;

        private Direction(int value, String name) {
            this.value = value;
            this.name = name;
            directions.add(this);
        }

        /**
         * Read-only view of the shared list, so callers cannot add or reorder directions.
         */
        public static List getDirections() {
            return Collections.unmodifiableList(directions);
        }

        public String getName() {
            return name;
        }

        /**
         * Reads an int code and returns the constant with that value by scanning the registered
         * list.
         */
        public static Direction readFromJLX(InputStream ip) throws IOException {
            int value = LxSaveUtils.readInt(ip);
            for (Iterator it = directions.iterator(); it.hasNext();) {
                Direction dir = (Direction) it.next();
                if (dir.getIntValue() == value)
                    return dir;
            }
            // Reached for a code no constant has, for example one from a stream written with other
            // values.
            return null;
        }

        public int getIntValue() {
            return value;
        }

        public void saveAsJLX(OutputStream op) throws IOException {
            LxSaveUtils.writeInt(op, getIntValue());
        }
    }

    /**
     * Enum-like policy of the same pattern as Direction, whose int value is also the dialog index.
     * NEVER disables straightening; ALWAYS straightens with no obstacles considered; the other
     * three choose nodes, links or both as obstacles in straightenLinks.
     */
    public static class LinkStraighteningPolicy {
        private static List policies = new ArrayList();

        public static final LinkStraighteningPolicy NEVER = new LinkStraighteningPolicy(0,
                "Never");

        public static final LinkStraighteningPolicy WHEN_NO_NODES = new LinkStraighteningPolicy(1,
                "No nodes");

        public static final LinkStraighteningPolicy WHEN_NO_LINKS = new LinkStraighteningPolicy(2,
                "No links");

        public static final LinkStraighteningPolicy WHEN_NO_NODES_NOR_LINKS = new LinkStraighteningPolicy(3,
                "No nodes nor links");

        public static final LinkStraighteningPolicy ALWAYS = new LinkStraighteningPolicy(4,
                "Always");

        private int value;

        private String name;

        /**
         * Registers each constant in declaration order, so the value passed here must equal its
         * list position for the dialog mapping to hold.
         */
        private LinkStraighteningPolicy(int value, String name) {
            this.value = value;
            this.name = name;
            policies.add(this);
        }

        public static List getPolicies() {
            return Collections.unmodifiableList(policies);
        }

        public String getName() {
            return name;
        }

        /**
         * Returns null when no policy has the stored code; the caller stores that result directly.
         */
        public static LinkStraighteningPolicy readFromJLX(InputStream ip) throws IOException {
            int value = LxSaveUtils.readInt(ip);
            for (Iterator it = policies.iterator(); it.hasNext();) {
                LinkStraighteningPolicy pol =
                        (LinkStraighteningPolicy) it.next();
                if (pol.getIntValue() == value)
                    return pol;
            }
            return null;
        }

        public int getIntValue() {
            return value;
        }

        public void saveAsJLX(OutputStream op) throws IOException {
            LxSaveUtils.writeInt(op, getIntValue());
        }
    }

    /**
     * Enum-like sweep order for reduceCrossing, registered in declaration order with values 0 to 2
     * so the dialog index equals the int value.
     */
    public static class TraversalMethod {
        private static List methods = new ArrayList();

        public static final TraversalMethod PENDULUM = new TraversalMethod(0,
                "Pendulum");

        public static final TraversalMethod TOP_TO_BOTTOM = new TraversalMethod(1,
                "Top to Bottom");

        public static final TraversalMethod BOTTOM_TO_TOP = new TraversalMethod(2,
                "Bottom to Top");

        private int value;

        private String name;

        /**
         * Adds each constant to methods; methods is declared above the constants so it already
         * exists when they are built.
         */
        private TraversalMethod(int value, String name) {
            this.value = value;
            this.name = name;
            methods.add(this);
        }

        public static List getMethods() {
            return Collections.unmodifiableList(methods);
        }

        /**
         * Returns the method with the stored code, or null when none matches.
         */
        public static TraversalMethod readFromJLX(InputStream ip) throws IOException {
            int value = LxSaveUtils.readInt(ip);
            for (Iterator it = methods.iterator(); it.hasNext();) {
                TraversalMethod method = (TraversalMethod) it.next();
                if (method.getIntValue() == value)
                    return method;
            }
            return null;
        }

        public int getIntValue() {
            return value;
        }

        public String getName() {
            return name;
        }

        public void saveAsJLX(OutputStream op) throws IOException {
            LxSaveUtils.writeInt(op, getIntValue());
        }
    }

    /**
     * Generate a Class instance for the given class name
     */
    static Class loadClass(String cname) {
        // Wraps the checked ClassNotFoundException in NoClassDefFoundError so this can be called
        // from the static initialiser, where a missing class then fails loading of the whole
        // layout class.
        try {
            return Class.forName(cname);
        }
        catch (ClassNotFoundException exc) {
            throw new NoClassDefFoundError(exc.getMessage());
        }
    }
}
