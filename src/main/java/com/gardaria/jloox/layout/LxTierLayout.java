/*
 * Arranges registered graph components in numbered rows (tiers), reorders each row to lower a
 * weighted count of link crossings, then places the nodes and gives each link a bend path. add and
 * setTier fill _nodes; performLayout builds _tiers from it, creates one NodeLink for each graph
 * link whose two ends are both registered, sorts each tier by current position and calls layout,
 * which alternates weight sorting with swaps of equal-weight neighbours and keeps a change only
 * when the computeAllCrossings total allows it. updatePositions then places every tier, refreshing
 * _nodesBounds, and routeLinks assigns lanes; setting a lane rebuilds the link's path, so
 * placement must come before routing. Node indexes are shared state, rewritten by setAllIndexes
 * whenever crossings or weights are computed, and all geometry goes through orientation helpers so
 * one set of formulas serves both horizontal and vertical layouts. Settings and tier numbers are
 * saved and read back in a fixed order through LxSaveUtils.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Tier Layout Algorithm.
 * <p>
 * The Tier Layout algorithm arranges the nodes in the graph into rows
 * ("tiers") according to a tier number attached to each node. The links are
 * then routed according to the tiers they start and end.
 * <p>
 * This algorithm attempts to order the nodes of each tier in order to reduce
 * the overall number of link crossings, using a weight (barycentric) method:
 * the nodes of each tier are sorted by weight, and neighbouring nodes with the
 * same weight are exchanged. A sort is kept only if it lowers the number of
 * crossings, an exchange only if it does not raise it. This process is
 * repeated until all tiers are ordered or the iteration count is reached.
 * <p>
 * This algorithm has several parameters, settable from the GUI or the API:
 * <ul>
 * <li><b>Orientation</b> Tier layout may be vertical or horizontal.
 * <li><b>Inter-tier gap</b> The distance between 2 tiers.
 * <li><b>Inter-node gap</b> The distance between 2 nodes in the same tier.
 * <li><b>fitToBounds</b> if set to true, the nodes of each tier are spread
 * across the assigned bounds.
 * <li><b>beautifySpacing</b> if set to true, the nodes of each tier are spread
 * across the width of the widest tier.
 * </ul>
 */
public class LxTierLayout extends LxLayoutManager
{

        /**
         * Route-meter value meaning that no lane is assigned yet. isRouted compares against it,
         * clearRouting resets every link to it, and setRouteMeter with it leaves the link's drawn
         * path as it is.
         */
        private static final int NOT_ROUTED = -1;

        final static String CLASS_NAME = "LxTierLayout";

        /**
         * Orientation values. The settings dialog uses the orientation as the index of its
         * Horizontal/Vertical combo box and stores the selected index back, so these must stay 0
         * and 1 in that order.
         */
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        /**
         * Link types, chosen by NodeLink.getType from how many tiers a link spans (0, 1, or 2 and
         * more); getType never returns NONE. The numbers also index _linkStyles and the priority
         * combo boxes, whose entries NONE, INTRA, ADJACENT and SKIP follow this order.
         */
        public static final int NONE = 0;
        public static final int INTRA_TIER = 1;
        public static final int ADJACENT_TIER = 2;
        public static final int SKIP_TIER = 3;
        /**
         * Weight that setPriority gives to the link type placed in priority slot i: 5 for the
         * first slot, 3 for the second and 1 for the third. Crossing counts multiply two such
         * weights, so an intra-tier type in slot 0 makes each intra-intra crossing weigh 5 × 5 =
         * 25.
         */
        public final double[] WEIGHT_PRIORITY =
        { 5, 3, 1 };

        /**
         * Read through the getX/getY/getWidth/getHeight helpers and Tier's getters; link paths
         * swap their coordinates only when the value equals VERTICAL.
         */
        private int _orientation = HORIZONTAL;
        /**
         * Distance between tier centers when neither fit-to-bounds nor object sizes is on. With
         * object sizes it is the free space between the tallest nodes of neighbouring tiers.
         * Fitting to bounds ignores it.
         */
        private double _interTierGap = 50;
        /**
         * Center-to-center pitch of the nodes in a tier without object sizes, and edge-to-edge
         * space with object sizes. Fitting or beautifying replaces it with a computed gap.
         */
        private double _interNodeGap = 50;
        /**
         * Outer pass count of the crossing reduction. The same number also caps the total number
         * of weight-sort rounds across all passes (maxIter in layout); zero skips reordering and
         * goes straight to placement.
         */
        private int _niters = 5;
        /**
         * When true, node widths and tier heights drive the spacing; when false, nodes sit on a
         * fixed pitch and tiers on a fixed step.
         */
        private boolean _useObjectsSizes = false;
        /**
         * Spreads every tier across the span of the widest tier; checked only when fit-to-bounds
         * is off.
         */
        private boolean _beautifySpacing = false;
        /**
         * Step between successive lanes of skip-tier links around the node area; lane n sits (n +
         * 1) steps outside it.
         */
        private double _skipLinkSpacing = 4;
        /**
         * Step between the lanes of intra-tier links; lane n sits n steps beyond half the tier's
         * height.
         */
        private double _intraLinkSpacing = 4;
        /**
         * Spreads the tiers across the height of the bounds and each tier's nodes across its
         * width; takes precedence over beautify spacing.
         */
        private boolean _fitToBounds = false;

        /**
         * Three ordered priority slots, each holding a link type or NONE. A slot can hold a type
         * only when every earlier slot does (see setPriority).
         */
        private int[] _priorities =
        { NONE, NONE, NONE };
        /**
         * Weight of each priority slot, parallel to _priorities, with 1 for an empty slot;
         * getPriorityWeight looks a type up through its slot.
         */
        private double[] _prioritiesWeight =
        { 1, 1, 1 };

        /**
         * Style per link type, indexed 1 to 3; index 0 is never written because setLinkStyle
         * rejects NONE. A null entry leaves the link's style untouched when its path is updated.
         */
        private LxAbstractStyle _linkStyles[] =
                        new LxAbstractStyle[4];

        /**
         * One Tier per tier number, at the index equal to that number. performLayout builds it and
         * removeAll clears it, so getMaxWidthTier, routeLinks, computeAllCrossings and
         * updatePositions need a performLayout first.
         */
        private Tier[] _tiers;

        /**
         * Union of the bounds of all registered components, refreshed after each tier is arranged.
         * Skip-link paths and isLeft read it, so it must be set before routing; it stays null
         * while no component is registered.
         */
        Rectangle _nodesBounds = null;

        /**
         * Maps each added component to its LxTierNode. A Hashtable enumerates in no fixed order,
         * which is why performLayout sorts each tier by position after filling it.
         */
        private final Hashtable _nodes = new Hashtable();

        /**
         * Sets the initial order of a tier by node center along the tier. Collections.sort is
         * stable, so nodes that compare equal keep their current order.
         */
        private Comparator _xComparator = new Comparator()
        {
                public int compare(Object o1, Object o2)
                {
                        LxTierNode n1 = (LxTierNode) o1;
                        LxTierNode n2 = (LxTierNode) o2;
                        // The difference is truncated to int, so centers less than one unit apart
                        // compare as equal.
                        return (int) (n1.getComponentCenterX() - n2.getComponentCenterX());
                }
        };

        /**
         * Orders nodes by ascending weight. The sign tests keep a fractional difference such as
         * 0.3 from becoming 0, which a cast to int would do.
         */
        private Comparator _wComparator = new Comparator()
        {
                public int compare(Object o1, Object o2)
                {
                        LxTierNode n1 = (LxTierNode) o1;
                        LxTierNode n2 = (LxTierNode) o2;
                        double diff = n1.getWeight() - n2.getWeight();
                        if (diff < 0)
                        {
                                return -1;
                        }
                        if (diff > 0)
                        {
                                return 1;
                        }
                        return 0;
                }
        };

        /**
         * Resource keys for Resources.get; each lookup in createSettingsDialog passes its English
         * text as the fallback.
         */
        private static final String ACTION = "tier-settings-dialog";
        private static final String DIALOG_TITLE = "tier-settings-dialogTitle";
        private static final String DIALOG_INTER_TIER_GAP_LABEL = "tier-settings-dialogInterTierLabel";
        private static final String DIALOG_INTER_NODE_GAP_LABEL = "tier-settings-dialogInterNodeLabel";
        private static final String DIALOG_ITERATIONS_LABEL = "tier-settings-dialogIterationsLabel";
        private static final String DIALOG_USE_OBECTS_SIZES_LABEL = "tier-settings-dialogUseObjectsSizesLabel";
        private static final String DIALOG_BEAUTIFY_SPACING_LABEL = "tier-settings-dialogBeautifySpacingLabel";
        private static final String DIALOG_FIT_TO_BOUNDS_LABEL = "tier-settings-dialogFitToBoundsLabel";
        private static final String DIALOG_PRIORITY1_LABEL = "tier-settings-dialogPriority1Label";
        private static final String DIALOG_PRIORITY2_LABEL = "tier-settings-dialogPriority2Label";
        private static final String DIALOG_PRIORITY3_LABEL = "tier-settings-dialogPriority3Label";
        private static final String DIALOG_ORIENTATION_LABEL = "tier-settings-dialogOrientationLabel";
        private static final String DIALOG_INTRA_LINK_SPACING_LABEL = "tier-settings-dialogIntraLinkSpacingLabel";
        private static final String DIALOG_SKIP_LINK_SPACING_LABEL = "tier-settings-dialogSkipLinkSpacingLabel";

        /**
         * Extent along a tier: the rectangle's width for horizontal layouts and its height for
         * vertical ones, so a 200 × 80 rectangle gives 200 or 80. With these four helpers the
         * placement and path code is written once, in horizontal terms.
         */
        private double getWidth(Rectangle rectangle)
        {
                if (getOrientation() == HORIZONTAL)
                {
                        return rectangle.getWidth();
                }
                else
                {
                        return rectangle.getHeight();
                }
        }

        /**
         * Extent across the tiers, the counterpart of getWidth.
         */
        private double getHeight(Rectangle rectangle)
        {
                if (getOrientation() == HORIZONTAL)
                {
                        return rectangle.getHeight();
                }
                else
                {
                        return rectangle.getWidth();
                }
        }

        /**
         * Start coordinate along a tier: x when horizontal, y when vertical.
         */
        private double getX(Rectangle rectangle)
        {
                if (getOrientation() == HORIZONTAL)
                {
                        return rectangle.getX();
                }
                else
                {
                        return rectangle.getY();
                }
        }

        /**
         * Start coordinate across the tiers: y when horizontal, x when vertical. Tier 0 is placed
         * nearest to it.
         */
        private double getY(Rectangle rectangle)
        {
                if (getOrientation() == HORIZONTAL)
                {
                        return rectangle.getY();
                }
                else
                {
                        return rectangle.getX();
                }
        }

        /**
         * Stored without a check. The helpers treat every value other than HORIZONTAL as vertical,
         * and the dialog only passes 0 or 1.
         */
        public void setOrientation(int ori)
        {
                _orientation = ori;
        }

        public int getOrientation()
        {
                return _orientation;
        }

        public void setInterTierGap(double g)
        {
                _interTierGap = g;
        }

        public double getInterTierGap()
        {
                return _interTierGap;
        }

        public void setIntraLinkSpacing(double gap)
        {
                _intraLinkSpacing = gap;
        }

        public double getIntraLinkSpacing()
        {
                return _intraLinkSpacing;
        }

        public void setSkipLinkSpacing(double gap)
        {
                _skipLinkSpacing = gap;
        }

        public double getSkipLinkSpacing()
        {
                return _skipLinkSpacing;
        }

        public void setInterNodeGap(double g)
        {
                _interNodeGap = g;
        }

        /**
         * Returned as a double although it is stored and set as an int.
         */
        public double getIterationCount()
        {
                return _niters;
        }

        /**
         * No range check; a value of 0 or less makes layout skip all reordering.
         */
        public void setIterationCount(int _iterations)
        {
                _niters = _iterations;
        }

        public double getInterNodeGap()
        {
                return _interNodeGap;
        }

        public void setUseObjectsSizes(boolean mode)
        {
                _useObjectsSizes = mode;
        }

        public boolean isUseObjectsSizes()
        {
                return _useObjectsSizes;
        }

        public void setBeautifySpacing(boolean mode)
        {
                _beautifySpacing = mode;
        }

        public boolean isBeautifySpacing()
        {
                return _beautifySpacing;
        }

        public void setFitToBounds(boolean g)
        {
                _fitToBounds = g;
        }

        public boolean isFitToBounds()
        {
                return _fitToBounds;
        }

        /**
         * Puts a link type into priority slot _index (0 to 2) with that slot's WEIGHT_PRIORITY
         * weight. Storing NONE first empties this slot and every later one. If any earlier slot is
         * empty, the type is refused and the slot stays NONE: with slots {NONE, NONE, NONE},
         * setPriority(1, SKIP_TIER) changes nothing. If an earlier slot already holds the same
         * type, setPriority(i, NONE) empties it along with every later slot, _index included: from
         * {INTRA, ADJACENT, NONE}, setPriority(2, INTRA_TIER) ends with no type in any slot.
         */
        public void setPriority(int _index, int priority)
        {
                int i;
                boolean placeBefore = true;
                if ((_index >= _priorities.length) || (_index < 0))
                        throw new IllegalArgumentException(
                                        "Wrong Priority number - must be between 0 and 2");
                if (priority == NONE)
                {
                        for (i = _index; i < _priorities.length; i++)
                        {
                                _priorities[i] = NONE;
                                _prioritiesWeight[i] = 1;
                        }
                }
                for (i = 0; i < _index; i++)
                {
                        if (_priorities[i] == NONE)
                        {
                                placeBefore = false;
                        }
                }
                if (placeBefore == true)
                {
                        _priorities[_index] = priority;
                        _prioritiesWeight[_index] = WEIGHT_PRIORITY[_index];
                }
                else
                {
                        _priorities[_index] = NONE;
                        _prioritiesWeight[_index] = 1;
                }
                // Runs after the slot is written, so the recursive clearing also wipes the value
                // just stored.
                for (i = 0; i < _index; i++)
                {
                        if (_priorities[i] == priority)
                        {
                                setPriority(i, NONE);
                        }
                }
        }

        /**
         * Lower-case display name of a link type; any value outside the four types gives an empty
         * string.
         */
        public String priorityToString(int p)
        {
                String s = "";
                if (p == INTRA_TIER)
                {
                        s = "intra";
                }
                else if (p == ADJACENT_TIER)
                {
                        s = "adjacent";
                }
                else if (p == SKIP_TIER)
                {
                        s = "skip";
                }
                else if (p == NONE)
                {
                        s = "none";
                }
                return s;
        }

        /**
         * Returns the link type held in slot _index, or NONE when the slot is empty. Indexes
         * outside 0 to 2 throw IllegalArgumentException, the same check as in setPriority.
         */
        public int getPriority(int _index)
        {
                if ((_index >= _priorities.length) || (_index < 0))
                {
                        throw new IllegalArgumentException(
                                        "Wrong Priority number - must be between 0 and 2");
                }
                return _priorities[_index];
        }

        /**
         * Weight of the first slot holding type priority, or 1 when no slot holds it. For example,
         * slots {ADJACENT, SKIP, NONE} with weights {5, 3, 1} give 3 for SKIP_TIER and 1 for
         * INTRA_TIER. Asking for NONE returns the weight of the first empty slot.
         */
        public double getPriorityWeight(int priority)
        {
                int i;
                double retVal = 1;
                for (i = 0; i < _priorities.length; i++)
                {
                        if (_priorities[i] == priority)
                        {
                                retVal = _prioritiesWeight[i];
                                break;
                        }
                        else
                        {
                                retVal = 1; // default
                        }
                }
                return retVal;
        }

        /**
         * Writes the weight into every slot holding the type. A type in no slot keeps the implicit
         * 1, so weights only matter for prioritised types. A later setPriority call replaces these
         * weights with WEIGHT_PRIORITY values.
         */
        public void setPriorityWeight(int priority, double weight)
        {
                int i;
                for (i = 0; i < _priorities.length; i++)
                {
                        if (_priorities[i] == priority)
                        {
                                _prioritiesWeight[i] = weight;
                        }
                }
        }

        /**
         * Accepts types 1 to 3 only and ignores other values without error. The style is applied
         * the next time a link of that type is routed.
         */
        public void setLinkStyle(int _type, LxAbstractStyle style)
        {
                if ((_type > NONE) && (_type < 4))
                {
                        _linkStyles[_type] = style;
                }
        }

        /**
         * Gives null for types outside 1 to 3 and for types with no style set.
         */
        public LxAbstractStyle getLinkStyle(int _type)
        {
                if ((_type > NONE) && (_type < 4))
                {
                        return _linkStyles[_type];
                }
                return null;
        }

        public LxTierLayout()
        {
                super();
        }

        /** Lets the user draw the layout in <code>view</code>: the next drag makes it. */
        public static void createInteractively(LxAbstractView view)
        {
                LxAbstractRectangle.createInteractively(LxTierLayout.class, view);
        }

        /**
         * Initializes a new LxTierLayout instance for the given graph.
         */
        public LxTierLayout(LxContainer _graph)
        {
                super(_graph);
        }

        /**
         * Creates a new LxTierLayout instance using the given Rectangle2D
         * as a bounding box in which the layout is performed.
         */
        public LxTierLayout(Rectangle2D bounds)
        {
                super(bounds);
        }

        /**
         * Initializes a new LxTierLayout instance for the given graph using the
         * given Rectangle2D as a bounding box in which the layout is performed.
         */
        public LxTierLayout(LxContainer graph, Rectangle2D bounds)
        {
                super(graph, bounds);
        }

        /**
         * Adds the specified <code>comp</code> to be layout out in the specified
         * <code>tier</code>.
         * 
         * @param comp
         *                the component to be added
         * @param tier
         *                the tier number of the component
         */
        public void add(LxComponent comp, int tier)
        {
                // Registers comp with the base manager and records its tier. put replaces any node
                // already kept for comp, so adding a component again starts it with a fresh node.
                // Tier numbers index the tier array built by performLayout, so tiers 0 and 3 alone
                // give four tiers, two of them empty.
                super.add(comp);
                final LxTierNode tnode = new LxTierNode(this, comp, tier);
                _nodes.put(comp, tnode);
        }

        /**
         * Assigns the specified <code>tier</code> to this component.
         * 
         * @param comp
         *                the component to be added
         * @param tier
         *                the tier number of the component
         */
        public void setTier(LxComponent comp, int tier)
        {
                // Changes only components already added and ignores the rest. performLayout
                // rebuilds the tiers, so the new tier is used from its next run.
                final LxTierNode node = (LxTierNode) _nodes.get(comp);
                if (node != null)
                {
                        node.setTier(tier);
                }
        }

        /**
         * @see LxLayoutManager#remove
         */
        public void remove(LxComponent node)
        {
                // The node is dropped from _nodes before the base removal, and any Throwable from
                // the base removal is discarded, so the component leaves this layout's tiers
                // whatever the base class does.
                _nodes.remove(node);
                try
                {
                        super.remove(node);
                }
                catch (Throwable t)
                {
                }
        }

        /**
         * Removes all the components from this layout.
         */
        public void removeAll()
        {
                // With _tiers cleared, methods that walk the tiers need another performLayout
                // before use.
                super.removeAll();
                _tiers = null;
                _nodes.clear();
        }

        /**
         * Gets the tier node object for the specified component. This is an
         * internal representation of the component. It is required to access
         * links to other tier nodes.
         * 
         * @param component
         *                the component for which to retrieve the tier node.
         */
        public LxTierNode getNode(LxComponent component)
        {
                // Gives null for a null component or for one never added.
                final LxTierNode retVal;
                if (component == null)
                {
                        retVal = null;
                }
                else
                {
                        retVal = (LxTierNode) _nodes.get(component);
                }
                return retVal;
        }

        /**
         * Adds the specified component to the layout, using no constraint objects.
         * 
         * @param comp
         *                the component to be added
         */
        public void add(LxComponent comp)
        {
                // A component added without a tier goes to tier 0.
                this.add(comp, 0);
        }

        /**
         * Span along the tier axis of the widest tier, measured from node widths rather than
         * positions. Without object sizes the span is half the first width, plus (n − 1) gaps,
         * plus half the last width: a first width of 40, a last width of 60, three nodes and a gap
         * of 50 give 20 + 100 + 30 = 150. With object sizes it is every width plus the gaps
         * between them: widths 40, 20 and 60 give 120 + 100 = 220. Empty tiers are skipped, and
         * the result is 0 when all are empty.
         */
        public double getMaxWidthTier()
        {
                int i;
                double gap = 0;
                double _maxWidthTier = 0;
                double width;
                width = 0;
                for (i = 0; i < _tiers.length; i++)
                {
                        Tier tier = _tiers[i];
                        width = 0;
                        if (tier.size() > 0)
                        {
                                if (!isUseObjectsSizes())
                                {
                                        width = tier.getNode(0).getComponentWidth()
                                                                        / 2
                                                                        + tier.getNode(
                                                                                        tier.size() - 1)
                                                                                        .getComponentWidth() / 2
                                                                        + (tier._nodeList
                                                                                        .size() - 1)
                                                                                        * _interNodeGap;
                                }
                                else
                                {
                                        for (int j = 0; j < tier.size(); j++)
                                        {
                                                width += tier.getNode(j).getComponentWidth()
                                                                                + _interNodeGap;
                                        }
                                        // The loop adds a gap after every node, which is one more
                                        // than the number of spaces between nodes.
                                        width -= _interNodeGap;
                                }
                                if (_maxWidthTier < width)
                                {
                                        _maxWidthTier = width;
                                }
                        }
                }
                return _maxWidthTier;
        }

        /**
         * Center coordinate across the tier axis for tier. The tier is found by identity in _tiers
         * (index 0 if absent), and the tallest node of every tier is summed. With fit-to-bounds, a
         * lone tier is centered; otherwise the free height is split into equal gaps. For example,
         * a height of 300 with tiers 40 and 60 tall gives a gap of 200, tier 0 at top + 20 and
         * tier 1 at top + 270, so tier 1 ends at the bottom. Without fitting and without object
         * sizes, the step is _interTierGap plus half of tier 0's height: a gap of 50 with tier 0
         * 40 tall puts tier 2 at top + 120.
         */
        private double getYTier(Tier tier)
        {
                int i;
                double hseq = 0;
                double y = 0;
                double heightTiers = 0;
                int idx_tier = 0;
                for (i = 0; i < _tiers.length; i++)
                {
                        if (_tiers[i] == tier)
                        {
                                idx_tier = i;
                        }
                        heightTiers += _tiers[i].getMaxHeight();
                }
                if (isFitToBounds())
                {
                        if ((_tiers.length) == 1)
                        {
                                y = getY(getBounds()) + getHeight(getBounds()) / 2;
                        }
                        else
                        {
                                hseq = (getHeight(getBounds()) - heightTiers)
                                                / (_tiers.length - 1);
                                if (idx_tier == 0)
                                {
                                        y = getY(getBounds()) + tier.getMaxHeight() / 2;
                                }
                                else
                                {
                                        Tier previous = _tiers[idx_tier - 1];
                                        // Recursing through every earlier tier places this tier
                                        // below the previous one. Each call re-scans all tiers, so
                                        // the cost grows with the square of the tier count.
                                        y += getYTier(previous) + previous.getMaxHeight()
                                                        / 2 + hseq + tier.getMaxHeight() / 2;
                                }
                        }
                }
                else
                {
                        if (!isUseObjectsSizes())
                        {
                                hseq = _interTierGap;
                                y = getY(getBounds()) + idx_tier * hseq
                                                + _tiers[0].getMaxHeight() / 2;
                        }
                        else
                        {
                                if (idx_tier == 0)
                                {
                                        y = getY(getBounds()) + tier.getMaxHeight() / 2;
                                }
                                else
                                {
                                        Tier previous = _tiers[idx_tier - 1];
                                        // Same recursion without fitting: previous center, half
                                        // the previous tier's tallest node, the configured gap,
                                        // then half this tier's tallest node. A previous center of
                                        // 20 with height 40, a gap of 50 and this tier 60 tall
                                        // gives 20 + 20 + 50 + 30 = 120.
                                        y += getYTier(previous) + previous.getMaxHeight()
                                                        / 2 + _interTierGap + tier.getMaxHeight()
                                                        / 2;
                                }
                        }
                }
                return y;
        }

        /**
         * Sets the node centers of tier in list order, stepping by interNodeGap along the tier and
         * putting each node's cross center on getYTier. Nodes reporting a fixed location keep
         * their position but still use up a slot, so later nodes are spaced as if the fixed node
         * had moved. An empty tier is left alone.
         */
        private void placeNodes(Tier tier, double interNodeGap)
        {
                LxTierNode node;
                int i;
                double x = getX(getBounds());
                double y;
                double width = 0;
                double sumWidth = 0;
                double maxWidth = 0;

                if (tier.size() == 0)
                {
                        return;
                }

                // The first center is inset by half of maxWidth so the first node touches the
                // bounds edge. Fitting uses this tier's first node; otherwise the widest first
                // node over all tiers is used, so the first centers of all tiers line up.
                if (isFitToBounds())
                {
                        maxWidth = tier.getNode(0).getComponentWidth();
                }
                else
                {
                        for (i = 0; i < _tiers.length; i++)
                        {
                                Tier iTier = _tiers[i];
                                if (iTier.size() > 0)
                                {
                                        node = iTier.getNode(0);
                                        if (maxWidth < node.getComponentWidth())
                                        {
                                                maxWidth = node.getComponentWidth();
                                        }
                                }
                        }
                }
                y = getYTier(tier);

                for (i = 0; i < tier.size(); i++)
                {
                        node = tier.getNode(i);
                        width = node.getComponentWidth();
                        if (!isUseObjectsSizes())
                        {
                                // Fixed pitch: centers at start + i × gap + maxWidth / 2, so start
                                // 0, gap 50 and maxWidth 40 give 20, 70 and 120.
                                x = getX(getBounds())
                                                + i
                                                * interNodeGap
                                                + maxWidth
                                                / 2;
                                if (!node.isFixedLocation())
                                {
                                        node.setComponentCenterX(x);
                                }
                        }
                        else
                        {
                                // With object sizes only the first node is placed by its center. x
                                // then becomes that node's right edge plus the gap, and each later
                                // node gets its left edge at x, moving x on by its width and the
                                // gap. Widths 40, 20 and 60 with gap 10 and maxWidth 40 give a
                                // first center of 20, then left edges at 50 and 80.
                                if (i == 0)
                                {
                                        x = getX(getBounds()) + maxWidth / 2;
                                        if (!node.isFixedLocation())
                                        {
                                                node.setComponentCenterX(x);
                                        }
                                        x += (node.getComponentWidth() / 2
                                                        + interNodeGap + 0);
                                }
                                else
                                {
                                        if (!node.isFixedLocation())
                                        {
                                                node.setComponentX(x);
                                        }
                                        x += interNodeGap + node.getComponentWidth();
                                }
                        }
                        // Every movable node is centered on the tier line, so nodes of different
                        // heights in one tier share a center line.
                        if (!node.isFixedLocation())
                        {
                                node.setComponentCenterY(y);
                        }
                }
        }

        /**
         * Inverse of getMaxWidthTier: the gap that makes this tier span fitWidth. Without object
         * sizes it is a center pitch, (fitWidth − half first width − half last width) / (n − 1):
         * 300 with end widths 40 and 60 over three nodes gives (300 − 20 − 30) / 2 = 125. With
         * object sizes it is free space, (fitWidth − sum of widths) / (n − 1). Tiers with fewer
         * than two nodes get 0, and nodes wider than fitWidth give a negative gap.
         */
        private double computesInterNodeGap(Tier tier, double fitWidth)
        {
                int i;
                LxTierNode node;
                double width = 0;
                double sumWidth = 0;
                double hseq = 0;
                double y = 0;
                double interNode = 0;
                for (i = 0; i < tier.size(); i++)
                {
                        node = tier.getNode(i);
                        width = node.getComponentWidth();
                        sumWidth += width;
                }
                if (tier.size() > 1)
                {
                        if (!isUseObjectsSizes())
                        {
                                interNode = (fitWidth
                                                - tier.getNode(0).getComponentWidth() / 2 - tier
                                                .getNode(tier.size() - 1).getComponentWidth()
                                                / 2)
                                                / (tier.size() - 1);
                        }
                        else
                        {
                                interNode = (fitWidth - sumWidth) / (tier.size() - 1);
                        }
                }
                else if (tier.size() == 1)
                {
                        interNode = 0;
                }
                return interNode;
        }

        /**
         * Chooses the gap for one tier and places it: fit-to-bounds uses the width of the bounds,
         * beautify uses the widest tier's span, and otherwise _interNodeGap applies. Under
         * beautify the widest tier gets back exactly _interNodeGap, because getMaxWidthTier and
         * computesInterNodeGap use the same formula, and narrower tiers are stretched to the same
         * span. _nodesBounds is refreshed afterwards so routing sees the new positions.
         */
        void arrangeNodes(Tier tier)
        {
                double interNodeSpace;
                if (isFitToBounds())
                {
                        interNodeSpace = computesInterNodeGap(tier,
                                        getWidth(getBounds()));
                        placeNodes(tier, interNodeSpace);
                }
                else
                {
                        if (isBeautifySpacing())
                        {
                                interNodeSpace = computesInterNodeGap(tier,
                                                getMaxWidthTier());
                                placeNodes(tier, interNodeSpace);
                        }
                        else
                        {
                                placeNodes(tier, _interNodeGap);
                        }
                }
                updateNodeBounds();
        }

        /**
         * Resets the lane of every link touching the tier so routeLinks assigns all lanes again
         * from current indexes. A link between two nodes of this tier is reset once from each end.
         */
        private void clearRouting(Tier tier)
        {
                int links, i;
                for (i = 0; i < tier.size(); i++)
                {
                        LxTierNode node = tier.getNode(i);
                        for (links = 0; links < node.getLinkCount(); links++)
                        {
                                NodeLink l1 = node.getLink(links);
                                l1.setRouteMeter(NOT_ROUTED);
                        }
                }
        }

        /**
         * Gives an intra-tier link its lane and returns it; lane 0 lies closest to the tier. The
         * loop walks node indexes from the link's left end up to, but not including, its right
         * end, and looks at those nodes' intra-tier links. Indexes are 1-based, hence
         * getNode(index − 1). The lane goes one above any routed link with the same ends, inside
         * this one or overlapping it, and one above any unrouted link strictly inside it, which is
         * routed first. Recursion only enters links with a strictly smaller span, so it ends.
         */
        private int routIntraTierLink(NodeLink l, Tier tier)
        {
                if (l.isRouted())
                {
                        return l.getRouteMeter();
                }
                else
                {
                        int startTier = 0;
                        int tiers = l.getMinIndex();
                        int maxIndex = l.getMaxIndex();
                        while (tiers < maxIndex)
                        {
                                // Index 0 has no node, and this guard keeps getNode from being
                                // called with −1.
                                if (tiers != 0)
                                {
                                        LxTierNode node = tier.getNode(tiers - 1);
                                        for (int numberLinks = 0; numberLinks < node
                                                        .getLinkCount(); numberLinks++)
                                        {
                                                NodeLink l1 = node.getLink(numberLinks);
                                                if (l1.getType() == INTRA_TIER)
                                                {
                                                        if (l1.isRouted())
                                                        {

                                                                if ((l1.hasSameNodes(l))
                                                                                || l1.isInside(l)
                                                                                || (l1.intersects(l)))
                                                                {
                                                                        startTier = Math
                                                                                        .max(
                                                                                                        l1
                                                                                                                        .getRouteMeter() + 1,
                                                                                                        startTier);
                                                                }

                                                        }
                                                        else
                                                        {
                                                                if (l1.isInside(l)
                                                                                && (!l1.hasSameNodes(l)))
                                                                {
                                                                        // Example: with A between nodes 1 and 3 and B
                                                                        // between nodes 1 and 2, routing A first routes B,
                                                                        // which gets lane 0, so A takes lane 1 and passes
                                                                        // around it.
                                                                        startTier = Math
                                                                                        .max(
                                                                                                        routIntraTierLink(
                                                                                                                        l1,
                                                                                                                        tier) + 1,
                                                                                                        startTier);
                                                                }
                                                        }

                                                }
                                        }
                                }
                                tiers++;
                        }

                        // setRouteMeter also rebuilds the path, so the nodes must be placed before
                        // this runs.
                        l.setRouteMeter(startTier);
                        return l.getRouteMeter();
                }
        }

        /**
         * Computes for each link the path inside the diagram.
         */
        public void routeLinks()
        {
                int rightMeter = 0;
                int leftMeter = 0;
                // All lanes are cleared first so none carries over from an earlier order.
                for (int tiers = 0; tiers < _tiers.length; tiers++)
                {
                        clearRouting(_tiers[tiers]);
                }
                // Links are visited in tier order, then in node order. Each link is in the lists
                // of both its nodes, and the isRouted checks stop the second visit from giving it
                // another lane.
                for (int tiers = 0; tiers < _tiers.length; tiers++)
                {
                        Tier tier = _tiers[tiers];
                        for (int actualNode = 0; actualNode < tier.size(); actualNode++)
                        {
                                LxTierNode node = tier.getNode(actualNode);
                                for (int numberLinks = 0; numberLinks < node
                                                .getLinkCount(); numberLinks++)
                                {
                                        NodeLink l = node.getLink(numberLinks);
                                        if (l.getType() == INTRA_TIER && !l.isRouted())
                                        {
                                                routIntraTierLink(l, tier);
                                        }
                                        else if (l.getType() == SKIP_TIER
                                                        && !l.isRouted())
                                        {
                                                // Skip links take consecutive lanes on each side, so
                                                // each gets its own ring around the nodes. Three
                                                // skip links, two of them going left, get left lanes
                                                // 1 and 2 and right lane 1.
                                                if (l.isLeft())
                                                {
                                                        int temp = leftMeter + 1;
                                                        l.setRouteMeter(temp);
                                                        leftMeter += 1;
                                                }
                                                else
                                                {
                                                        int temp = rightMeter + 1;
                                                        l.setRouteMeter(temp);
                                                        rightMeter += 1;
                                                }
                                        }
                                        else if (l.getType() == ADJACENT_TIER
                                                        && !l.isRouted())
                                        {
                                                // Lane 0 on an adjacent link only applies its style;
                                                // its path is not changed.
                                                l.setRouteMeter(0);
                                        }
                                }
                        }
                }
        }

        /**
         * Rewrites the 1-based index of each movable node to match its list position. Nodes with a
         * fixed order or location are moved back to slot index − 1 and keep their stored index.
         * Example: [F, A, B] with F fixed at index 2 becomes [A, F, B]; slot 0 is revisited, so A
         * gets 1, F stays at 2 and B gets 3.
         */
        private void setAllIndexes(Tier tier)
        {
                int tiers, index;
                for (tiers = 0; tiers < tier.size(); tiers++)
                {
                        LxTierNode node = tier.getNode(tiers);
                        index = node.getIndex();
                        if (node.isFixedOrder() || node.isFixedLocation())
                        {
                                tier.removeNode(node);
                                tier.insertNode(index - 1, node);
                                // A node moved to a later slot shifts the next node into this
                                // slot, so this slot is visited again.
                                if (index - 1 > tiers)
                                {
                                        tiers--;
                                }
                        }
                        else
                        {
                                // Writing the node back into its own slot leaves the list
                                // unchanged; only the index is updated.
                                tier.setNode(tiers, node);
                                node.setIndex(tiers + 1);
                        }
                }
        }

        /**
         * Returns the number of crossings in the graph
         * 
         * @return the number of crossings in the graph
         */
        public int computeAllCrossings()
        {
                // Sums the weighted counts of all tiers. A link between two tiers is counted from
                // both of them, hence the halving, which truncates. Each call also reindexes every
                // tier through computeCrossings, so layout follows a change of order with
                // updateWeight.
                int nCross = 0;
                for (int i = 0; i < _tiers.length; i++)
                {
                        Tier tier = _tiers[i];
                        nCross += computeCrossings(tier);
                }
                return nCross / 2;
        }

        /**
         * Crossing test for two links in one tier, comparing their index spans: the result is 1
         * when l1 starts before l2 and ends strictly inside it. Links joining neighbours (span 1)
         * never count. Example: l1 1–3 with l2 2–4 gives 1, while l1 2–4 with l2 1–3 gives 0;
         * computeCrossings tries both orders, so the pair is still found.
         */
        private int intraIntraCrossings(NodeLink l1, NodeLink l2)
        {
                int cross;
                cross = 0;
                int minIndex1 = l1.getMinIndex();
                int maxIndex1 = l1.getMaxIndex();
                int minIndex2 = l2.getMinIndex();
                int maxIndex2 = l2.getMaxIndex();

                if (((maxIndex1 - minIndex1) == 1) || (maxIndex2 - minIndex2) == 1)
                {
                        cross = 0;
                }
                else if ((minIndex1 < minIndex2) && (maxIndex1 > minIndex2)
                                && (maxIndex1 < maxIndex2))
                {
                        cross = 1;
                }
                return cross;
        }

        /**
         * Checks an adjacent link l2 against an intra link l1. It finds the end of l2 that lies in
         * l1's tier and reports a crossing when that end's index lies strictly between l1's ends.
         * l1 from 2 to 5 with l2 ending at 3 gives 1; an end at 2 or 5 shares a node and gives 0.
         * If neither end of l2 is in that tier, the index stays −1, which lies outside every span.
         */
        private int intraAdjacentCrossings(NodeLink l1, NodeLink l2)
        {
                int cross = 0;
                int adjacent_ind = -1;
                int minIndex1 = l1.getMinIndex();
                int maxIndex1 = l1.getMaxIndex();

                if (l2.getStart().getTier() == l1.getStart().getTier())
                {
                        adjacent_ind = l2.getStartIndex();
                }
                else if (l2.getEnd().getTier() == l1.getStart().getTier())
                {
                        adjacent_ind = l2.getEndIndex();
                }
                if (adjacent_ind != minIndex1 && adjacent_ind != maxIndex1)
                {
                        if ((adjacent_ind > minIndex1) && (adjacent_ind < maxIndex1))
                        {
                                cross = 1;
                        }
                }
                return cross;
        }

        /**
         * Turns both links so that idx1 is the end in current_tier and idx2 the end in the other
         * tier, then reports a crossing when the two orders disagree. Example: l1 joins index 1
         * here to 3 there and l2 joins 2 here to 1 there; 1 < 2 but 3 > 1, so the result is 1. A
         * shared end makes one comparison equal and gives 0.
         */
        private int adjacentAdjacentCrossings(int current_tier, NodeLink l1,
                        NodeLink l2)
        {
                int adjacent_ind_idx1_n1;
                int adjacent_ind_idx2_n1;
                int adjacent_ind_idx1_n2;
                int adjacent_ind_idx2_n2;
                int cross = 0;

                if (l1.getStart().getTier() == current_tier)
                {
                        adjacent_ind_idx1_n1 = l1.getStartIndex();
                        adjacent_ind_idx2_n1 = l1.getEndIndex();
                }
                else
                {
                        adjacent_ind_idx2_n1 = l1.getStartIndex();
                        adjacent_ind_idx1_n1 = l1.getEndIndex();
                }

                if (l2.getStart().getTier() == current_tier)
                {
                        adjacent_ind_idx1_n2 = l2.getStartIndex();
                        adjacent_ind_idx2_n2 = l2.getEndIndex();
                }
                else
                {
                        adjacent_ind_idx2_n2 = l2.getStartIndex();
                        adjacent_ind_idx1_n2 = l2.getEndIndex();
                }
                if (((adjacent_ind_idx1_n1 < adjacent_ind_idx1_n2) && (adjacent_ind_idx2_n2 < adjacent_ind_idx2_n1))
                                || ((adjacent_ind_idx1_n2 < adjacent_ind_idx1_n1) && (adjacent_ind_idx2_n1 < adjacent_ind_idx2_n2)))
                {
                        cross = 1;
                }

                return cross;
        }

        /**
         * Uses the same orientation as adjacentAdjacentCrossings and the same test of opposite
         * orders, written with the comparisons flipped; a shared end never counts.
         */
        private int skipSkipCrossings(int current_tier, NodeLink l1, NodeLink l2)
        {
                int adjacent_ind_idx1_n1;
                int adjacent_ind_idx2_n1;
                int adjacent_ind_idx1_n2;
                int adjacent_ind_idx2_n2;
                int cross = 0;

                if (l1.getStart().getTier() == current_tier)
                {
                        adjacent_ind_idx1_n1 = l1.getStartIndex();
                        adjacent_ind_idx2_n1 = l1.getEndIndex();
                }
                else
                {
                        adjacent_ind_idx2_n1 = l1.getStartIndex();
                        adjacent_ind_idx1_n1 = l1.getEndIndex();
                }

                if (l2.getStart().getTier() == current_tier)
                {
                        adjacent_ind_idx1_n2 = l2.getStartIndex();
                        adjacent_ind_idx2_n2 = l2.getEndIndex();
                }
                else
                {
                        adjacent_ind_idx2_n2 = l2.getStartIndex();
                        adjacent_ind_idx1_n2 = l2.getEndIndex();
                }
                if (((adjacent_ind_idx1_n2 > adjacent_ind_idx1_n1) && (adjacent_ind_idx2_n2 < adjacent_ind_idx2_n1))
                                || ((adjacent_ind_idx1_n2 < adjacent_ind_idx1_n1) && (adjacent_ind_idx2_n2 > adjacent_ind_idx2_n1)))
                {
                        cross = 1;
                }

                return cross;
        }

        /**
         * Weighted crossings among the links touching tier. After reindexing, it gathers every
         * link of every node, then checks each ordered pair of distinct links: intra-intra,
         * intra-adjacent in either order, adjacent-adjacent and skip-skip. Pairs that mix skip
         * links with other types are not counted. Each hit adds the product of both types'
         * priority weights, cast to int per pair, so weights of 0.5 and 0.5 add 0. A link with
         * both ends in this tier is listed twice and every pair is met in both orders, so the
         * total is halved.
         */
        private int computeCrossings(Tier tier)
        {
                int nCross = 0;
                Vector ll = new Vector();
                int current_tier = -1;

                setAllIndexes(tier);

                for (int actualNode = 0; actualNode < tier.size(); actualNode++)
                {
                        LxTierNode node = tier.getNode(actualNode);
                        for (int links = 0; links < node.getLinkCount(); links++)
                        {
                                ll.add(node.getLink(links));
                        }
                        // Every node of a tier carries the same tier number, so the last one read
                        // names the tier. The value stays −1 for an empty tier, which has no
                        // links.
                        current_tier = node.getTier();
                }

                for (int i = 0; i < ll.size(); i++)
                {
                        NodeLink l1 = (NodeLink) ll.get(i);
                        switch (l1.getType())
                        {
                        case INTRA_TIER:
                                for (int j = 0; j < ll.size(); j++)
                                {
                                        NodeLink l2 = (NodeLink) ll.get(j);
                                        int l2_type = l2.getType();
                                        if (l2 != l1)
                                        {
                                                int temp;
                                                switch (l2_type)
                                                {
                                                case INTRA_TIER:
                                                        temp = nCross
                                                                        + (int) (intraIntraCrossings(l1, l2)
                                                                                        * getPriorityWeight(NONE + INTRA_TIER) * getPriorityWeight(NONE + INTRA_TIER));
                                                        nCross = temp;
                                                        break;
                                                case ADJACENT_TIER:
                                                        temp = nCross
                                                                        + (int) (intraAdjacentCrossings(
                                                                                        l1,
                                                                                        l2)
                                                                                        * getPriorityWeight(NONE + INTRA_TIER) * getPriorityWeight(NONE + ADJACENT_TIER));
                                                        nCross = temp;
                                                        break;
                                                case SKIP_TIER:
                                                default:
                                                        break;
                                                }
                                        }
                                }
                                break;
                        case ADJACENT_TIER:
                                for (int j = 0; j < ll.size(); j++)
                                {
                                        NodeLink l2 = (NodeLink) ll.get(j);
                                        int temp;
                                        if (l2 != l1)
                                        {
                                                switch (l2.getType())
                                                {
                                                case INTRA_TIER:
                                                        temp = nCross
                                                                        + (int) (intraAdjacentCrossings(
                                                                                        l2,
                                                                                        l1)
                                                                                        * getPriorityWeight(NONE + INTRA_TIER) * getPriorityWeight(NONE + ADJACENT_TIER));
                                                        nCross = temp;
                                                        break;
                                                case ADJACENT_TIER:
                                                        temp = nCross
                                                                        + (int) (adjacentAdjacentCrossings(
                                                                                        current_tier,
                                                                                        l1,
                                                                                        l2)
                                                                                        * getPriorityWeight(NONE + ADJACENT_TIER) * getPriorityWeight(NONE + ADJACENT_TIER));
                                                        nCross = temp;
                                                        break;
                                                case SKIP_TIER:
                                                default:
                                                        break;
                                                }
                                        }
                                }
                                break;
                        case SKIP_TIER:
                                for (int j = 0; j < ll.size(); j++)
                                {
                                        NodeLink l2 = (NodeLink) ll.get(j);
                                        int temp;
                                        if (l2 != l1)
                                        {
                                                switch (l2.getType())
                                                {
                                                case SKIP_TIER:
                                                        temp = nCross
                                                                        + (int) (skipSkipCrossings(
                                                                                        current_tier,
                                                                                        l1,
                                                                                        l2)
                                                                                        * getPriorityWeight(NONE + SKIP_TIER) * getPriorityWeight(NONE + SKIP_TIER));
                                                        nCross = temp;
                                                        break;
                                                case INTRA_TIER:
                                                case ADJACENT_TIER:
                                                default:
                                                        break;
                                                }
                                        }
                                }
                                break;
                        }
                }
                return nCross / 2;
        }

        /**
         * Rebuilds _nodesBounds from every registered component across all tiers. The first
         * rectangle is copied, so add enlarges the copy and not the component's own bounds.
         */
        void updateNodeBounds()
        {
                _nodesBounds = null;
                Enumeration e = _nodes.elements();
                while (e.hasMoreElements())
                {
                        LxComponent comp = ((LxTierNode) e.nextElement()).getComponent();
                        if (_nodesBounds == null)
                        {
                                _nodesBounds = new Rectangle(comp.getBounds());
                        }
                        else
                        {
                                _nodesBounds.add(comp.getBounds());
                        }
                }
        }

        /**
         * Builds a new Tier with the same node objects and sorts it, leaving the input order
         * untouched so that layout can restore it. addNode recomputes the maximum width and
         * height.
         */
        private Tier sortTier(Tier tier, Comparator comparator)
        {
                Tier result = new Tier(this);
                for (int i = 0; i < tier.size(); i++) result
                                .addNode(tier.getNode(i));
                result.sort(comparator);
                return result;
        }

        // ------------------------------- Weight method
        // -----------------------------------------
        // below are some methods for the barycentric algorithm

        public void updatePositions()
        {
                // Places all tiers, then routes. Routing must come last because paths read node
                // centers and _nodesBounds, which change as each tier is placed.
                int tiers;
                for (tiers = 0; tiers < _tiers.length; tiers++)
                {
                        arrangeNodes(_tiers[tiers]);
                }
                routeLinks();
        }

        public void updateWeight()
        {
                // Reindexes every tier before recomputing any weight, so computeWeight runs only
                // once every tier's indexes match its current order.
                int tiers, n;
                for (tiers = 0; tiers < _tiers.length; tiers++)
                {
                        setAllIndexes(_tiers[tiers]);
                }

                for (tiers = 0; tiers < _tiers.length; tiers++)
                {
                        Tier tier = _tiers[tiers];
                        for (n = 0; n < tier.size(); n++)
                        {
                                tier.getNode(n).computeWeight();
                        }
                }
        }

        boolean isOrdered(Tier tier)
        {
                // Returns true when weights do not decrease along the tier. The first node is
                // compared with 0, and the loop ends before the last node. Weights 2, 1, 0 give
                // false at the second node.
                int i;
                double weight = 0;
                double weight_m1 = 0;
                for (i = 0; i < tier.size() - 1; i++)
                {
                        LxTierNode node = tier.getNode(i);
                        weight_m1 = weight;
                        weight = node.getWeight();
                        if (weight < weight_m1)
                        {
                                return false;
                        }
                }
                return true;
        }

        private boolean reverseSameWeight(Tier tier)
        {
                // Swaps each pair of neighbours with equal weights, in place, from left to right.
                // The swapped node is then compared with the next one, so a run of equal weights
                // rotates: A, B, C all equal become B, C, A. Returns whether any swap happened.
                int i;
                double weight;
                double weight_next;
                LxTierNode node;
                LxTierNode met;
                boolean first = false;
                for (i = 0; i < tier.size() - 1; i++)
                {
                        node = tier.getNode(i);
                        met = tier.getNode(i + 1);
                        weight = node.getWeight();
                        weight_next = met.getWeight();
                        if (weight == weight_next)
                        {
                                tier.setNode(i, met);
                                tier.setNode(i + 1, node);
                                first = true;
                        }
                }
                return first;
        }

        // ------------------------------- /Weight method
        // -----------------------------------------

        private void layout()
        {
                // Reorders the nodes of each tier to lower the weighted crossing count, then
                // places them. Each outer pass first repeats weight-sort rounds: a tier sorted by
                // weight is kept only when the total falls, otherwise the old order and weights
                // come back. Rounds repeat while something changed and the shared maxIter stays
                // below _niters. Tiers then swap equal-weight neighbours, kept when the total does
                // not rise. A kept swap that leaves another tier out of weight order starts a new
                // pass; otherwise layout stops early.
                boolean hasChanged = false;
                int i;
                boolean order;
                // counts the sort passes over all the outer iterations
                int maxIter = 0;
                // Weights are computed for the order left by performLayout before any comparison
                // is made.
                updateWeight();
                for (int pass = 0; pass < _niters; pass++)
                {
                        do
                        {
                                // Cancellation check: when run by the layout thread after it has
                                // been stopped, return at once. The tiers may already be
                                // reordered, but no node has moved.
                                if (Thread.currentThread() == _layoutThread)
                                {
                                        if (!_layoutThread.isGoing())
                                        {
                                                return;
                                        }
                                }
                                int oldCrossings, crossings;
                                hasChanged = false;
                                for (i = 0; i < _tiers.length; i++)
                                {
                                        Tier prevTier = _tiers[i];
                                        Tier newTier = sortTier(prevTier, _wComparator);
                                        // Measured against the current order, before the sorted
                                        // tier is installed.
                                        oldCrossings = computeAllCrossings();
                                        _tiers[i] = newTier;
                                        // Counting crossings reindexes the tiers, so weights are
                                        // recomputed after each change of order and again after
                                        // each restore.
                                        updateWeight();
                                        crossings = computeAllCrossings(); // only
                                        // to
                                        // count
                                        // crossings
                                        if (crossings < oldCrossings)
                                        {
                                                hasChanged = true;
                                        }
                                        else
                                        {
                                                _tiers[i] = prevTier;
                                                updateWeight();
                                        }
                                }
                                // Never reset between passes, so once it reaches _niters every
                                // later pass runs a single sort round.
                                maxIter += 1;
                        }
                        while (hasChanged && (maxIter < _niters));

                        // Exchanges neighbouring nodes of the same weight when this does
                        // not add crossings.
                        order = false;
                        for (i = 0; i < _tiers.length; i++)
                        {
                                if (Thread.currentThread() == _layoutThread)
                                {
                                        if (!_layoutThread.isGoing())
                                        {
                                                return;
                                        }
                                }
                                int oldCrossings = computeAllCrossings();
                                hasChanged = false;
                                // A copy is taken because reverseSameWeight works in place.
                                Tier prevTier = new Tier(this);
                                for (int k = 0; k < _tiers[i].size(); k++)
                                {
                                        prevTier.addNode(_tiers[i].getNode(k));
                                }
                                reverseSameWeight(_tiers[i]);
                                updateWeight();
                                // An equal count also keeps the swap, so nodes tied in weight can
                                // change place at no cost.
                                if (computeAllCrossings() <= oldCrossings)
                                {
                                        hasChanged = true;
                                }
                                // If no change has been occurred restore the state ...
                                if (!hasChanged)
                                {
                                        _tiers[i] = prevTier;
                                        updateWeight();
                                        continue;
                                }
                                // Another tier out of weight order calls for a new pass of
                                // sorting.
                                for (int j = 0; j < _tiers.length; j++)
                                {
                                        if (j == i)
                                        {
                                                continue;
                                        }
                                        if (isOrdered(_tiers[j]))
                                        {
                                                continue;
                                        }
                                        order = true;
                                        break;
                                }
                                if (order)
                                {
                                        break;
                                }
                        }
                        // The exchange step left every other tier ordered, so the remaining passes
                        // are skipped.
                        if (!order)
                        {
                                break;
                        }
                }

                // Placement runs between the base class's preLayoutProcess and postLayoutProcess
                // hooks.
                Runnable notification = new Runnable()
                {
                        public void run()
                        {
                                preLayoutProcess();
                                updatePositions();
                                postLayoutProcess();
                        }
                };

                // From a LayoutThread the placement is posted to the Swing event thread and
                // happens after layout returns; from any other thread it runs at once.
                if (Thread.currentThread() instanceof LayoutThread)
                {
                        SwingUtilities.invokeLater(notification);
                }
                else
                {
                        notification.run();
                }
        }

        protected int performLayout()
        {
                // Rebuilds the tiers and links from the current components, then runs layout.
                // Returns 0 when there is nothing to place, LAYOUT_INTERRUPTED when the layout
                // thread was stopped, and 0 otherwise.
                LxComponent oldHandle;
                LxTierNode tnode;
                LxComponent component;
                LxTierNode node;
                int retVal = 0;

                final int _layoutStatus = retVal;

                directLinks();

                int maxTier = 0;
                // An empty layout returns before any state changes, leaving _tiers as it was.
                if (_nodes.size() <= 0)
                {
                        return 0;
                }

                Enumeration e = _nodes.elements();

                while (e.hasMoreElements())
                {
                        tnode = (LxTierNode) e.nextElement();
                        int ti = tnode.getTier();
                        // The tier count is the highest tier number plus one, so tiers 0 and 2
                        // give three tiers with tier 1 empty.
                        if (ti >= maxTier)
                        {
                                maxTier = ti + 1;
                        }
                }
                // Stays 0 only when every tier number is negative.
                if (maxTier == 0)
                {
                        return 0;
                }
                _tiers = new Tier[maxTier];
                int i;
                for (i = 0; i < _tiers.length; i++)
                {
                        _tiers[i] = new Tier(this);
                }
                e = _nodes.elements();
                while (e.hasMoreElements())
                {
                        node = (LxTierNode) e.nextElement();
                        Tier tier = _tiers[node.getTier()];
                        tier.addNode(node);

                        // Links from an earlier run are dropped here and rebuilt below, so they
                        // are not doubled.
                        node.removeAllLinks();
                }

                // The graph is taken from whichever node the table yields first, and only that
                // graph's components are scanned for links.
                node = (LxTierNode) _nodes.elements().nextElement();
                component = node.getComponent();
                LxAbstractGraph graph = component.getGraph();
                LxComponent[] comps = graph.getComponents();

                for (i = 0; i < comps.length; i++)
                {
                        component = comps[i];
                        if (component == null)
                        {
                                continue;
                        }
                        if (!(component instanceof LxAbstractLink))
                        {
                                continue;
                        }
                        LxAbstractLink link = (LxAbstractLink) component;
                        oldHandle = link.getHandle1().getComponent();
                        LxComponent oldHandle2 = link.getHandle2().getComponent();

                        LxTierNode node1 = (LxTierNode) _nodes.get(oldHandle);
                        LxTierNode node3 = (LxTierNode) _nodes.get(oldHandle2);
                        // Links with an end outside this layout are left out of crossing counts
                        // and routing.
                        if ((node1 == null) || (node3 == null))
                        {
                                continue;
                        }
                        // One NodeLink is shared by both ends, so the lane set from either node
                        // holds for both.
                        NodeLink l1 = new NodeLink(link, node1, node3);
                        node1.addLink(l1);
                        node3.addLink(l1);
                }
                for (i = 0; i < _tiers.length; i++)
                {
                        // The initial order follows current positions along each tier, so the
                        // reduction starts from the order of the drawing.
                        _tiers[i] = sortTier(_tiers[i], _xComparator);
                }
                layout();
                if (Thread.currentThread() == _layoutThread)
                {
                        if (!_layoutThread.isGoing())
                        {
                                return LAYOUT_INTERRUPTED;
                        }
                }
                return _layoutStatus;
        }

        /**
         * Creates an instance of <code>SettingsDialog</code> for the current
         * layout, containing the Settings panels for this layout.
         */
        protected SettingsDialog createSettingsDialog()
        {
                SettingsDialog dialog = super.createSettingsDialog();
                dialog.setTitle(Resources.get(DIALOG_TITLE, "Tier layout settings"));
                JPanel optionBox = new JPanel();
                optionBox.setBorder(SettingsDialog.stdHalfBorder);
                JPanel priorityBox = new JPanel();
                priorityBox.setBorder(SettingsDialog.stdHalfBorder);

                // to layout the d dialog
                GridBagLayout gsl1 = new GridBagLayout();
                GridBagConstraints gc1;
                gc1 = new GridBagConstraints();
                gc1.insets = SettingsDialog.stdInsets;

                GridBagLayout gsl2 = new GridBagLayout();

                // Each control starts from the current value; changes reach the layout only
                // through the apply listener below.
                JCheckBox objectsSizesBox = new JCheckBox(" "
                                + Resources.get(DIALOG_USE_OBECTS_SIZES_LABEL,
                                                "Use objects' sizes"), _useObjectsSizes);
                JCheckBox _beautifySpacingBox = new JCheckBox(" "
                                + Resources.get(DIALOG_BEAUTIFY_SPACING_LABEL,
                                                "Beautify Spacing"), _beautifySpacing);
                JCheckBox _fitToBoundsBox = new JCheckBox(" "
                                + Resources.get(DIALOG_FIT_TO_BOUNDS_LABEL, "Fit to bounds"),
                                _fitToBounds);
                JLabel _interTierLabel = new JLabel(Resources.get(
                                DIALOG_INTER_TIER_GAP_LABEL, "Inter-tier gap"));
                // JDoubleField is an inner class of SettingsDialog, so each field is created
                // through the dialog instance.
                SettingsDialog.JDoubleField _interTierField = dialog.new JDoubleField(_interTierGap);
                JLabel _interNodeLabel = new JLabel(Resources.get(
                                DIALOG_INTER_NODE_GAP_LABEL, "Inter-node gap"));
                SettingsDialog.JDoubleField _interNodeField = dialog.new JDoubleField(_interNodeGap);

                JLabel _intraNodeLabel = new JLabel(Resources.get(DIALOG_INTRA_LINK_SPACING_LABEL,
                                "Intra-link spacing"));
                SettingsDialog.JDoubleField _intraNodeField = dialog.new JDoubleField(getIntraLinkSpacing());
                JLabel _skipNodeLabel = new JLabel(Resources.get(DIALOG_SKIP_LINK_SPACING_LABEL,
                                "Skip-link spacing"));
                SettingsDialog.JDoubleField _skipNodeField = dialog.new JDoubleField(getSkipLinkSpacing());

                JLabel _iterationLabel = new JLabel(Resources.get(
                                DIALOG_ITERATIONS_LABEL, "Iteration count"));
                // Shown as a double; apply truncates it to an int.
                SettingsDialog.JDoubleField _iterationField = dialog.new JDoubleField(_niters);

                // The order matches HORIZONTAL and VERTICAL, because the selected index is the
                // orientation.
                Object[] choice1 =
                { "Horizontal", "Vertical" };
                JLabel _OrientationLabel = new JLabel(Resources.get(
                                DIALOG_ORIENTATION_LABEL, "Orientation"));
                JComboBox _OrientationBox = new JComboBox(choice1);
                _OrientationBox.setSelectedIndex(getOrientation());

                optionBox.setLayout(gsl1);
                // Checkboxes
                gc1.anchor = GridBagConstraints.WEST;
                // REMAINDER ends the row, so each checkbox sits on its own line.
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gsl1.setConstraints(objectsSizesBox, gc1);
                optionBox.add(objectsSizesBox);

                gsl1.setConstraints(_beautifySpacingBox, gc1);
                optionBox.add(_beautifySpacingBox);
                gsl1.setConstraints(_fitToBoundsBox, gc1);
                optionBox.add(_fitToBoundsBox);

                // Label–field rows: the label takes one right-aligned cell and the field ends the
                // row.
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_OrientationLabel, gc1);
                optionBox.add(_OrientationLabel);

                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_OrientationBox, gc1);
                optionBox.add(_OrientationBox);

                // Numerical fields
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_interTierLabel, gc1);
                optionBox.add(_interTierLabel);
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_interTierField, gc1);
                optionBox.add(_interTierField);

                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_interNodeLabel, gc1);
                optionBox.add(_interNodeLabel);
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_interNodeField, gc1);
                optionBox.add(_interNodeField);

                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_intraNodeLabel, gc1);
                optionBox.add(_intraNodeLabel);
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_intraNodeField, gc1);
                optionBox.add(_intraNodeField);
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_skipNodeLabel, gc1);
                optionBox.add(_skipNodeLabel);
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_skipNodeField, gc1);
                optionBox.add(_skipNodeField);

                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl1.setConstraints(_iterationLabel, gc1);
                optionBox.add(_iterationLabel);
                gc1.gridwidth = GridBagConstraints.REMAINDER;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl1.setConstraints(_iterationField, gc1);
                optionBox.add(_iterationField);

                priorityBox.setLayout(gsl2);
                // The order matches the link type constants, because each combo's index is the
                // type stored in its slot.
                Object[] choice =
                { "NONE", "INTRA", "ADJACENT", "SKIP" };

                JLabel _priority1Label = new JLabel(Resources.get(
                                DIALOG_PRIORITY1_LABEL, "Priority 1"));

                JComboBox _priority1Combo = new JComboBox(choice);
                _priority1Combo.setSelectedIndex(getPriority(0));
                JLabel _priority2Label = new JLabel(Resources.get(
                                DIALOG_PRIORITY2_LABEL, "Priority 2"));
                JComboBox _priority2Combo = new JComboBox(choice);
                _priority2Combo.setSelectedIndex(getPriority(1));
                JLabel _priority3Label = new JLabel(Resources.get(
                                DIALOG_PRIORITY3_LABEL, "Priority 3"));
                JComboBox _priority3Combo = new JComboBox(choice);
                _priority3Combo.setSelectedIndex(getPriority(2));

                // Priority rows: labels in column 0 and combos in column 1, each pair on a new row
                // through RELATIVE gridy.
                gc1.gridy = GridBagConstraints.RELATIVE;
                gc1.gridheight = 1;
                gc1.weightx = 0;
                gc1.fill = GridBagConstraints.NONE;
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridx = 0;
                gc1.gridwidth = 1;
                gsl2.setConstraints(_priority1Label, gc1);
                priorityBox.add(_priority1Label);
                gc1.gridx = 1;
                gc1.gridwidth = 1;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl2.setConstraints(_priority1Combo, gc1);
                priorityBox.add(_priority1Combo);
                gc1.gridx = 0;
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl2.setConstraints(_priority2Label, gc1);
                priorityBox.add(_priority2Label);
                gc1.gridx = 1;
                gc1.gridwidth = 1;
                gc1.anchor = GridBagConstraints.CENTER;
                gsl2.setConstraints(_priority2Combo, gc1);
                priorityBox.add(_priority2Combo);
                gc1.gridx = 0;
                gc1.anchor = GridBagConstraints.EAST;
                gc1.gridwidth = 1;
                gsl2.setConstraints(_priority3Label, gc1);
                priorityBox.add(_priority3Label);
                gc1.gridx = 1;
                gc1.gridwidth = 1;

                gc1.anchor = GridBagConstraints.CENTER;
                gsl2.setConstraints(_priority3Combo, gc1);
                priorityBox.add(_priority3Combo);

                // WEIGHTS
                JPanel p3 = new JPanel();
                // Weights panel in grid column 6, spanning four grid rows beside the priority rows
                // and taking the extra horizontal space.
                p3.setBorder(BorderFactory.createTitledBorder("Weights"));
                p3.setLayout(new GridLayout(4, 2));
                gc1.anchor = GridBagConstraints.EAST;
                // Weight fields show getPriorityWeight, so a type that is in no slot shows 1.
                SettingsDialog.JDoubleField intraTierField = dialog.new JDoubleField(
                                getPriorityWeight(NONE + INTRA_TIER));
                SettingsDialog.JDoubleField noneTierField = dialog.new JDoubleField(
                                getPriorityWeight(NONE));
                SettingsDialog.JDoubleField adjTierField = dialog.new JDoubleField(
                                getPriorityWeight(NONE + ADJACENT_TIER));
                SettingsDialog.JDoubleField skipTierField = dialog.new JDoubleField(
                                getPriorityWeight(NONE + SKIP_TIER));
                p3.add(new JLabel("None"));
                p3.add(noneTierField);
                p3.add(new JLabel("Adjacent Tier"));
                p3.add(adjTierField);
                p3.add(new JLabel("Skip Tier"));
                p3.add(skipTierField);
                p3.add(new JLabel("Intra Tier"));
                p3.add(intraTierField);
                gc1.gridwidth = 1;
                gc1.gridheight = 4;
                gc1.fill = GridBagConstraints.BOTH;
                gc1.gridx = 6;
                gc1.gridy = 0;
                gc1.weightx = 1;
                gsl2.setConstraints(p3, gc1);
                priorityBox.add(p3);

                JPanel mainPanel = dialog.getMainPanel();

                mainPanel.add(optionBox);
                mainPanel.add(priorityBox);

                // Applies the fields in order. A field that does not hold a number (NaN) stops the
                // listener there, leaving earlier settings applied and later ones untouched.
                dialog.addApplyListener(new ActionListener()
                {
                        public void actionPerformed(ActionEvent evt)
                        {
                                setUseObjectsSizes(objectsSizesBox.isSelected());
                                setBeautifySpacing(_beautifySpacingBox.isSelected());
                                setFitToBounds(_fitToBoundsBox.isSelected());

                                double gap = _interNodeField.getValue();
                                if (Double.isNaN(gap))
                                {
                                        return;
                                }
                                setInterNodeGap(gap);

                                gap = _interTierField.getValue();
                                if (Double.isNaN(gap))
                                {
                                        return;
                                }
                                setInterTierGap(gap);

                                gap = _intraNodeField.getValue();
                                if (Double.isNaN(gap))
                                {
                                        return;
                                }
                                setIntraLinkSpacing(gap);

                                gap = _skipNodeField.getValue();
                                if (Double.isNaN(gap))
                                {
                                        return;
                                }
                                setSkipLinkSpacing(gap);

                                double iterations = _iterationField.getValue();
                                if (Double.isNaN(iterations))
                                {
                                        return;
                                }
                                else
                                {
                                        setIterationCount((int) iterations);
                                        // The field is rewritten with the truncated count, so 5.7
                                        // becomes 5 and shows as "5.0".
                                        _iterationField
                                                        .setText(((double) ((int) iterations)) + "");
                                }

                                // Slots 0, 1 and 2 are written as NONE, NONE + INTRA_TIER and NONE
                                // + ADJACENT_TIER; each combo's index is the link type.
                                setPriority(NONE, _priority1Combo.getSelectedIndex());
                                setPriority(NONE + INTRA_TIER, _priority2Combo
                                                .getSelectedIndex());
                                setPriority(NONE + ADJACENT_TIER, _priority3Combo
                                                .getSelectedIndex());

                                // setPriority may refuse or clear slots, so the combos are reset
                                // to what was actually stored.
                                _priority1Combo.setSelectedIndex(getPriority(0));
                                _priority2Combo.setSelectedIndex(getPriority(1));
                                _priority3Combo.setSelectedIndex(getPriority(2));

                                setOrientation(_OrientationBox.getSelectedIndex());

                                // Weights come after the priorities so they land on the updated
                                // slots; a weight for a type that is in no slot is not stored.
                                double temp = skipTierField.getValue();
                                if (Double.isNaN(temp))
                                {
                                        return;
                                }
                                setPriorityWeight(NONE + SKIP_TIER, temp);
                                temp = noneTierField.getValue();
                                if (Double.isNaN(temp))
                                {
                                        return;
                                }
                                setPriorityWeight(NONE, temp);
                                temp = intraTierField.getValue();
                                if (Double.isNaN(temp))
                                {
                                        return;
                                }
                                setPriorityWeight(NONE + INTRA_TIER, temp);
                                temp = adjTierField.getValue();
                                if (Double.isNaN(temp))
                                {
                                        return;
                                }
                                setPriorityWeight(NONE + ADJACENT_TIER, temp);
                        }
                });

                dialog.pack();
                _dialog = dialog;
                return dialog;
        }

        public void readFromJLX(InputStream stream, String version) throws IOException
        {
                // Reads the base data, then the settings in exactly the order saveAsJLX writes
                // them, then the tier entries. Priorities, weights and link styles are not in the
                // stream. The count read here sizes both arrays. Each entry is applied through
                // setTier, which ignores components not yet added to this layout.
                super.readFromJLX(stream, version);
                _orientation = LxSaveUtils.readInt(stream);
                _interTierGap = LxSaveUtils.readDouble(stream);
                _interNodeGap = LxSaveUtils.readDouble(stream);
                _niters = LxSaveUtils.readInt(stream);
                _useObjectsSizes = LxSaveUtils.readBoolean(stream);
                _beautifySpacing = LxSaveUtils.readBoolean(stream);
                _skipLinkSpacing = LxSaveUtils.readDouble(stream);
                _intraLinkSpacing = LxSaveUtils.readDouble(stream);
                _fitToBounds = LxSaveUtils.readBoolean(stream);
                int count = LxSaveUtils.readInt(stream);
                final String[] references = new String[count];
                final int[] tiers = new int[count];
                for (int i = 0; i < count; i++)
                {
                        String reference = LxSaveUtils.readReference(stream);
                        int tier = LxSaveUtils.readInt(stream);
                        references[i] = reference;
                        tiers[i] = tier;
                }
                // the tiers are assigned once the referenced components can be resolved
                LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing()
                {
                        public void run() throws IOException
                        {
                                LxAbstractGraph graph = LxTierLayout.this.getGraph();
                                for (int i = 0; i < references.length; i++)
                                {
                                        LxComponent comp = LxSaveUtils.getComponentByReference(graph, references[i]);
                                        LxTierLayout.this.setTier(comp, tiers[i]);
                                }
                        }
                });
                // The end marker follows the entries, matching writeEndOfPart in saveAsJLX.
                LxSaveUtils.readEndOfPart(stream);
        }

        public void saveAsJLX(OutputStream stream) throws IOException
        {
                // Writes the base data, the settings, the number of nodes, and one reference–tier
                // pair per node. The table yields nodes in no fixed order, but every entry carries
                // its own reference, so the order does not matter when reading.
                super.saveAsJLX(stream);
                LxSaveUtils.writeInt(stream, _orientation);
                LxSaveUtils.writeDouble(stream, _interTierGap);
                LxSaveUtils.writeDouble(stream, _interNodeGap);
                LxSaveUtils.writeInt(stream, _niters);
                LxSaveUtils.writeBoolean(stream, _useObjectsSizes);
                LxSaveUtils.writeBoolean(stream, _beautifySpacing);
                LxSaveUtils.writeDouble(stream, _skipLinkSpacing);
                LxSaveUtils.writeDouble(stream, _intraLinkSpacing);
                LxSaveUtils.writeBoolean(stream, _fitToBounds);
                LxSaveUtils.writeInt(stream, _nodes.size());
                for (LxTierNode node : (Collection<LxTierNode>) _nodes.values())
                {
                        LxSaveUtils.writeReference(stream, node.getComponent());
                        LxSaveUtils.writeInt(stream, node.getTier());
                }
                LxSaveUtils.writeEndOfPart(stream);
        }

        /**
         * Ordered node list of one tier, plus the largest width and height added to it. Only
         * addNode updates these maxima; removing, replacing, inserting or sorting leaves them as
         * they are. getMaxWidth and getMaxHeight swap the two for vertical layouts.
         */
        class Tier
        {
                private Vector _nodeList = null;
                private double _maxHeight = 0;
                private double _maxWidth = 0;
                /**
                 * Kept for its orientation, which decides how the maxima are reported.
                 */
                private LxTierLayout _layout = null;

                Tier(LxTierLayout layout)
                {
                        _nodeList = new Vector();
                        _maxHeight = 0;
                        _maxWidth = 0;
                        _layout = layout;
                }

                double getMaxWidth()
                {
                        if (_layout.getOrientation() == HORIZONTAL)
                        {
                                return _maxWidth;
                        }
                        else
                        {
                                return _maxHeight;
                        }
                }

                double getMaxHeight()
                {
                        if (_layout.getOrientation() == HORIZONTAL)
                        {
                                return _maxHeight;
                        }
                        else
                        {
                                return _maxWidth;
                        }
                }

                LxTierNode getNode(int index)
                {
                        return (LxTierNode) _nodeList.get(index);
                }

                /**
                 * The maxima only grow, so a tier given widths 40 and then 60 keeps 60.
                 */
                void addNode(LxTierNode yx)
                {
                        _nodeList.add(yx);
                        if (yx.getComponentHeight() > _maxHeight) _maxHeight = yx.getComponentHeight();
                        if (yx.getComponentWidth() > _maxWidth) _maxWidth = yx.getComponentWidth();
                }

                void removeNode(LxTierNode yx)
                {
                        _nodeList.remove(yx);
                }

                void setNode(int index, LxTierNode node)
                {
                        _nodeList.set(index, node);
                }

                int size()
                {
                        return _nodeList.size();
                }

                /**
                 * Used by setAllIndexes to put a fixed node back in its slot; the nodes after it
                 * shift one place.
                 */
                void insertNode(int index, LxTierNode node)
                {
                        _nodeList.insertElementAt(node, index);
                }

                /**
                 * Collections.sort is stable, so nodes that compare equal keep their relative
                 * order.
                 */
                void sort(Comparator c)
                {
                        Collections.sort(_nodeList, c);
                }
        }

        /**
         * One graph link between two tier nodes, shared by both. Index queries read the nodes'
         * current 1-based indexes, so spans change whenever a tier is reindexed. The route meter
         * is the link's lane and stays NOT_ROUTED until one is assigned.
         */
        class NodeLink
        {
                private LxTierNode _startNode;
                private LxTierNode _endNode;
                private LxAbstractLink _link;
                private int _routeMeter = NOT_ROUTED;

                NodeLink(LxAbstractLink link, LxTierNode startNode,
                                LxTierNode endNode)
                {
                        _startNode = startNode;
                        _endNode = endNode;
                        _link = link;
                }

                LxAbstractLink getComponent()
                {
                        return _link;
                }

                LxTierNode getStart()
                {
                        return _startNode;
                }

                LxTierNode getEnd()
                {
                        return _endNode;
                }

                /**
                 * Spans ignore direction: a link from 4 to 2 spans 2 to 4.
                 */
                int getMinIndex()
                {
                        return Math.min(this.getStartIndex(), this.getEndIndex());
                }

                int getMaxIndex()
                {
                        return Math.max(this.getStartIndex(), this.getEndIndex());
                }

                int getStartIndex()
                {
                        return this.getStart().getIndex();
                }

                int getEndIndex()
                {
                        return this.getEnd().getIndex();
                }

                /**
                 * Returns true when l's span contains this one's, ends included. This link at 2–3
                 * inside l at 1–3 is true, and equal spans are inside each other.
                 */
                boolean isInside(NodeLink l)
                {
                        int min1 = this.getMinIndex();
                        int max1 = this.getMaxIndex();
                        int min2 = l.getMinIndex();
                        int max2 = l.getMaxIndex();
                        if ((max2 >= max1) && (min2 <= min1))
                        {
                                return true;
                        }
                        else
                        {
                                return false;
                        }
                }

                /**
                 * Compares indexes only, not node identity, so links at the same positions in
                 * different tiers also match.
                 */
                boolean hasSameNodes(NodeLink l)
                {
                        int min1 = this.getMinIndex();
                        int max1 = this.getMaxIndex();
                        int min2 = l.getMinIndex();
                        int max2 = l.getMaxIndex();
                        if ((max2 == max1) && (min2 == min1))
                        {
                                return true;
                        }
                        else
                        {
                                return false;
                        }
                }

                /**
                 * Returns true when an end of l lies strictly inside this span. With this link at
                 * 1–4, l at 3–6 is true, l at 4–6 shares an end and is false, and l at 0–6
                 * encloses it and is false.
                 */
                boolean intersects(NodeLink l)
                {
                        int min1 = this.getMinIndex();
                        int max1 = this.getMaxIndex();
                        int min2 = l.getMinIndex();
                        int max2 = l.getMaxIndex();

                        if ((max2 > min1) && (max2 < max1))
                        {
                                return true;
                        }
                        else if ((min2 > min1) && (min2 < max1))
                        {
                                return true;
                        }
                        else
                        {
                                return false;
                        }
                }

                public String toString()
                {
                        return "L:" + this.getStartIndex() + "->" + this.getEndIndex();
                }

                /**
                 * Derived from the tier numbers at each call, so it follows setTier: tiers 0 and 3
                 * give SKIP_TIER, and tiers 2 and 1 give ADJACENT_TIER.
                 */
                int getType()
                {
                        int jump = Math.abs(this.getStart().getTier() - this.getEnd().getTier());
                        if (jump == 0)
                        {
                                return INTRA_TIER;
                        }
                        else if (jump == 1)
                        {
                                return ADJACENT_TIER;
                        }
                        return SKIP_TIER;
                }

                boolean isRouted()
                {
                        return _routeMeter != NOT_ROUTED;
                }

                /**
                 * A real lane rebuilds the path for the link's type at once, so the nodes must
                 * already be placed.
                 */
                void setRouteMeter(int meter)
                {
                        _routeMeter = meter;
                        if (this.isRouted())
                        {
                                if (this.getType() == INTRA_TIER)
                                {
                                        this.updatePathIntra();
                                }
                                else if (this.getType() == SKIP_TIER)
                                {
                                        this.updatePathSkip();
                                }
                                else if (this.getType() == ADJACENT_TIER)
                                {
                                        this.updatePathAdjacent();
                                }
                        }
                }

                int getRouteMeter()
                {
                        return _routeMeter;
                }

                /**
                 * Chooses the side for a skip link. The distances of both end centers from the
                 * left edge of _nodesBounds are summed and compared with their summed distances
                 * from the right edge. Bounds at x 0 with width 400 and centers 100 and 150 give
                 * 250 against 550, so the link goes left. _nodesBounds must be set.
                 */
                boolean isLeft()
                {
                        LxTierNode n1, n2;
                        if (this.getStart().getTier() < this.getEnd().getTier())
                        {
                                n1 = this.getStart();
                                n2 = this.getEnd();
                        }
                        else
                        {
                                n1 = this.getEnd();
                                n2 = this.getStart();
                        }
                        double distReal=(getWidth(_nodesBounds)+getX(_nodesBounds)-n1.getComponentCenterX())+(getWidth(_nodesBounds)+getX(_nodesBounds)-n2.getComponentCenterX());
                        boolean sinistra;
                        // true when going around the left side is shorter
                        if (
                                  n1.getComponentCenterX() -getX(_nodesBounds) + 
                                n2.getComponentCenterX() -getX(_nodesBounds) <distReal)
                                sinistra = true;
                        else
                                sinistra = false;
                        return sinistra;
                }

                /**
                 * Neighbours on lane 0 get a straight segment between their centers. Otherwise a
                 * four-point path leaves the start at a slant, runs parallel to the tier at offset
                 * = half the tier's tallest node + lane × _intraLinkSpacing, and slants back into
                 * the end. The offset is added to the cross coordinate, and subtracted when the
                 * start node is in the last tier. Example: centers (100, 50) and (300, 50), height
                 * 40, lane 2 and spacing 4 give offset 28 and points (100, 50), (128, 78), (272,
                 * 78), (300, 50).
                 */
                void updatePathIntra()
                {
                        int size = _tiers.length;
                        boolean sopra = (this.getStart().getTier() == size - 1);
                        // Version standard
                        if ((Math.abs(this.getStartIndex() - this.getEndIndex()) == 1)
                                        && (this.getRouteMeter() == 0))
                        {
                                _link.removeAllPathPoints();
                                _link.addPath(this.getStart().getComponentCenterX(),
                                                this.getStart().getComponentCenterY());
                                _link
                                                .addPath(this.getEnd().getComponentCenterX(), this
                                                                .getEnd().getComponentCenterY());
                        }
                        else
                        { // version multiline
                                double[] dd =
                                { 0, 0, 0, 0, 0, 0, 0, 0 };
                                double offset;
                                dd[0] = this.getStart().getComponentCenterX();
                                dd[1] = this.getStart().getComponentCenterY();
                                dd[6] = this.getEnd().getComponentCenterX();
                                dd[7] = this.getEnd().getComponentCenterY();
                                offset = (_tiers[this.getStart().getTier()].getMaxHeight() / 2f)
                                                + this.getRouteMeter() * _intraLinkSpacing;
                                if (sopra == false)
                                {
                                        dd[3] = dd[1] + offset;
                                }
                                else
                                {
                                        dd[3] = dd[1] - offset;
                                }
                                dd[5] = dd[3];
                                if (dd[6] > dd[0])
                                {
                                        dd[2] = dd[0] + offset;
                                        dd[4] = dd[6] - offset;
                                }
                                else
                                {
                                        dd[2] = dd[0] - offset;
                                        dd[4] = dd[6] + offset;
                                }
                                // Vertical layouts swap the x and y of each point, because the
                                // values were computed in horizontal terms.
                                if (getOrientation() == VERTICAL)
                                {
                                        for (int i = 0; i < 4; i++)
                                        {
                                                double temp = dd[i * 2 + 1];
                                                dd[i * 2 + 1] = dd[i * 2];
                                                dd[i * 2] = temp;
                                        }
                                }
                                _link.removeAllPathPoints();
                                _link.setPath(dd);
                        }
                        if (getLinkStyle(1) != null)
                                _link.setStyle(_linkStyles[1]);
                }

                /**
                 * Adjacent links keep their own path; only the style is set.
                 */
                void updatePathAdjacent()
                {
                        if (getLinkStyle(2) != null)
                                _link.setStyle(_linkStyles[2]);
                }

                /**
                 * Six-point path around the node area, in horizontal terms. From the end in the
                 * smaller tier it goes past the top edge of _nodesBounds, along to beyond the left
                 * or right edge as isLeft decides, down that side past the bottom edge, and into
                 * the other end. The offset is (lane + 1) × _skipLinkSpacing. Example: area x
                 * 0–400 and y 0–300, lane 1 and spacing 4 give a path from (100, 20) via (100,
                 * −8), (−8, −8), (−8, 308) and (250, 308) to (250, 280).
                 */
                void updatePathSkip()
                {
                        double ofy3 = ((this.getRouteMeter() + 1f)) * _skipLinkSpacing;
                        double ofx3 = ((this.getRouteMeter() + 1f)) * _skipLinkSpacing;
                        double[] dd =
                        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                        double[] ddreal =
                        { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
                        if (this.getStart().getTier() < this.getEnd().getTier())
                        {
                                dd[0] = this.getStart().getComponentCenterX();
                                dd[1] = this.getStart().getComponentCenterY();
                                dd[10] = this.getEnd().getComponentCenterX();
                                dd[11] = this.getEnd().getComponentCenterY();
                        }
                        else
                        {
                                dd[0] = this.getEnd().getComponentCenterX();
                                dd[1] = this.getEnd().getComponentCenterY();
                                dd[10] = this.getStart().getComponentCenterX();
                                dd[11] = this.getStart().getComponentCenterY();
                        }
                        dd[2] = dd[0];

                        dd[3] = getY(_nodesBounds)-ofy3;
                        if (isLeft())
                        {
                                dd[4] = getX(_nodesBounds)-ofx3;
                        }
                        else
                        {
                                dd[4] = getX(_nodesBounds)+getWidth(_nodesBounds)+ofx3;
                        }
                        dd[5] = dd[3];
                        dd[7] = getY(_nodesBounds)+getHeight(_nodesBounds)+ofy3;
                        dd[6] = dd[4];

                        dd[8] = dd[10];
                        dd[9] = dd[7];

                        _link.removeAllPathPoints();
                        // Vertical layouts swap each point's coordinates, since the values were
                        // computed in horizontal terms.
                        if (getOrientation() == VERTICAL)
                        {
                                for (int i = 0; i < 6; i++)
                                {
                                        double temp = dd[i * 2 + 1];
                                        dd[i * 2 + 1] = dd[i * 2];
                                        dd[i * 2] = temp;
                                }
                        }
                        // When the link starts in the larger tier, the points are reversed
                        // pairwise so the path still begins at the link's start node.
                        if (this.getStart().getTier() > this.getEnd().getTier())
                        {
                                ddreal[0] = dd[10];
                                ddreal[1] = dd[11];
                                ddreal[2] = dd[8];
                                ddreal[3] = dd[9];
                                ddreal[4] = dd[6];
                                ddreal[5] = dd[7];
                                ddreal[6] = dd[4];
                                ddreal[7] = dd[5];

                                ddreal[8] = dd[2];
                                ddreal[9] = dd[3];
                                ddreal[10] = dd[0];
                                ddreal[11] = dd[1];
                                _link.setPath(ddreal);
                        }
                        else
                        {
                                _link.setPath(dd);
                        }
                        if (getLinkStyle(3) != null)
                                _link.setStyle(_linkStyles[3]);
                }

        }
}
