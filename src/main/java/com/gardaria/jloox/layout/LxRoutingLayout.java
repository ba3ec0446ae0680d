/*
 * Holds the settings for a link-routing layout, shows them in a Swing settings dialog, saves and
 * loads them, and runs the routing. Every setter, the stream reader and the dialog's Apply
 * listener write into the single settings object, which the constructor also hands to the
 * LinkOptimizer together with this layout. Each setter also mirrors its new value into the
 * matching dialog widget, so the widgets exist from construction on and must be created before any
 * setter is used. run() splits the layout's components into nodes and links, passes both to the
 * optimizer and returns its result or an error code. readFromJLX must read fields in exactly the
 * order saveAsJLX writes them, and it schedules a run once loading has finished.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.editor.IntTextField;
import com.gardaria.jloox.layout.routingalgo.LinkOptimizer;
import com.gardaria.jloox.layout.routingalgo.Settings;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

/**
 * A layout manager whose state lives in the settings object; the widget fields below are built
 * once and reused by every settings dialog this instance creates.
 */
public class LxRoutingLayout extends LxLayoutManager {
	/**
	 * Values 0 to 3 follow the order of straightenLinksValues, so each constant is also the combo
	 * box index that shows it and the value kept in STRAIGHT_LINKS_CREATION_POLICY.
	 */
	public final static int MAKE_STRAIGHT_LINKS_NEVER = 0;
	public final static int MAKE_STRAIGHT_LINKS_WHEN_NO_NODES = 1;
	public final static int MAKE_STRAIGHT_LINKS_WHEN_NO_LINKS = 2;
	public final static int MAKE_STRAIGHT_LINKS_WHEN_NO_NODES_NOR_LINKS = 3;
	/**
	 * These quality codes are plain public static fields, not final, so other code can reassign
	 * them at runtime.
	 */
	public static int QUALITY_ALL_CONSTRAINTS_RESPECTED = 0;
	public static int QUALITY_IGNORE_ORTHOGONAL_CROSSINGS = 1;
	public static int QUALITY_IGNORE_BUNDLES = 2;
	public static int QUALITY_IGNORE_LINKS = 3;
	public static int QUALITY_IGNORE_SELF = 4;
	public static int QUALITY_IGNORE_ALL = 5;
	/**
	 * Error codes returned by run(); they are numbered after the quality values 0 to 5, so they
	 * never equal one of those codes.
	 */
	public final static int ERROR_NO_NODES = 6;
	public final static int ERROR_NO_LINKS = 7;
	/**
	 * Resource keys passed to Resources.get together with an English text for every dialog title,
	 * border and label.
	 */
	private static final String ACTION = "linkrouting-settings-dialog";
	private static final String DIALOG_TITLE = "linkrouting-settings-dialogTitle";
	private static final String DIALOG_MANAGING_LAYOUT_TYPE_LABEL = "linkrouting-settings-dialogManagingLayoutTypeLabel";
	private static final String DIALOG_LINEAR_LAYOUT_LABEL = "linkrouting-settings-dialogLinearLayoutLabel";
	private static final String DIALOG_ORTHOGONAL_LAYOUT_LABEL = "linkrouting-settings-dialogOrthogonalLayoutLabel";
	private static final String DIALOG_ROUTED_ORTHOGONAL_LAYOUT_LABEL = "linkrouting-settings-dialogRoutedOrthogonalLayoutLabel";

	private static final String DIALOG_MANAGING_DISTANCES_LABEL = "linkrouting-settings-dialogManagingDistancesLabel";
	private static final String DIALOG_LINK_SPACING_LABEL = "linkrouting-settings-dialogLinkSpacingLabel";
	private static final String DIALOG_DISTANCE_TO_NODE_LABEL = "linkrouting-settings-dialogDistanceToNodeLabel";
	private static final String DIALOG_CLOSE_RANGE_LABEL = "linkrouting-settings-dialogCloseRangeLabel";
	private static final String DIALOG_CLOSE_RANGE_HANDLING_LABEL = "linkrouting-settings-dialogCloseRangeHandlingLabel";

	private static final String DIALOG_MANAGING_ROUTING_BEHAVIOR_LABEL = "linkrouting-settings-dialogManagingRoutingBehaviorLabel";
	private static final String DIALOG_MAX_BUNDLE_SIZE_LABEL = "linkrouting-settings-dialogMaxBundleSizeLabel";
	private static final String DIALOG_MAX_ROUTING_RECURSION_LABEL = "linkrouting-settings-dialogMaxRoutingRecursionLabel";
	private static final String DIALOG_CENTERED_ORTHOGONAL_ONLY_LABEL = "linkrouting-settings-dialogCenteredOrthogonalOnlyLabel";
	private static final String DIALOG_RIGHT_ROUTING_ONLY_LABEL = "linkrouting-settings-dialogRightRoutingOnlyLabel";
	private static final String DIALOG_JUDGE_BY_TARGET_LOCATION_LABEL = "linkrouting-settings-dialogJudgeByTargetLocationLabel";
	private static final String DIALOG_JUDGE_BY_OBSTACLE_LENGTH_LABEL = "linkrouting-settings-dialogJudgeByObstacleLengthLabel";
	private static final String DIALOG_JUDGE_BY_DISTANCE_TO_TARGET_LABEL = "linkrouting-settings-dialogJudgeByDistanceToTargetLabel";
	private static final String DIALOG_GLOBAL_TARGET_DETECTION_LABEL = "linkrouting-settings-dialogGlobalTargetDetectionLabel";
	private static final String DIALOG_TEST_ALL_DIRECTIONS_LABEL = "linkrouting-settings-dialogTestAllDirectionsLabel";
	private static final String DIALOG_IGNORE_ALL_OBSTACLES_LABEL = "linkrouting-settings-dialogIgnoreAllObstacleLabel";
	private static final String DIALOG_IGNORE_LINK_OBSTACLES_LABEL = "linkrouting-settings-dialogIgnoreLinkObstaclesLabel";
	private static final String DIALOG_IGNORE_NODE_OBSTACLES_LABEL = "linkrouting-settings-dialogIgnoreNodeObstaclesLabel";
	private static final String DIALOG_IGNORE_BUNDLE_HIT_LABEL = "linkrouting-settings-dialogIgnoreBundleHitLabel";
	private static final String DIALOG_IGNORE_ORTHO_HIT_LABEL = "linkrouting-settings-dialogIgnoreOrthoHitLabel";
	private static final String DIALOG_IGNORE_SELF_HIT_LABEL = "linkrouting-settings-dialogIgnoreSelfHitLabel";

	private static final String DIALOG_SPECIAL_FEATURES_LABEL = "linkrouting-settings-dialogSpecialFeaturesLabel";
	private static final String DIALOG_SIMPLIFY_LABEL = "linkrouting-settings-dialogSimplifyLabel";
	private static final String DIALOG_STRAIGHTEN_LINKS_LABEL = "linkrouting-settings-dialogStraighten Links when: Label";
	private static final String DIALOG_STRAIGHTEN_LINKS_NEVER_LABEL = "linkrouting-settings-dialogNeverLabel";
	private static final String DIALOG_STRAIGHTEN_LINKS_NODES_LABEL = "linkrouting-settings-dialogNo NodesLabel";
	private static final String DIALOG_STRAIGHTEN_LINKS_LINKS_LABEL = "linkrouting-settings-dialogNo LinksLabel";
	private static final String DIALOG_STRAIGHTEN_LINKS_NODES_AND_LINKS_LABEL = "linkrouting-settings-dialogNo Nodes & LinksLabel";
	private static final String DIALOG_MAX_PATH_RATIO_LABEL = "linkrouting-settings-dialogMaxPathRatioLabel";
	private static final String DIALOG_MAX_EDGE_NUMBER_LABEL = "linkrouting-settings-dialogMaxEdgeNumberLabel";
	/**
	 * The single store of all routing options; it is final, so the optimizer and this layout keep
	 * referring to the same object for the layout's whole life.
	 */
	private final Settings settings;
	/**
	 * Integer input fields; each starts from the matching settings value and is rewritten whenever
	 * that value is set, loaded or applied.
	 */
	private IntTextField _closeRangeT;
	private IntTextField _distanceToNodeT;
	private IntTextField _linkSpacingT;
	private IntTextField _maxBundleSizeT;
	private IntTextField _maxEdgeNumberT;
	private IntTextField _maxPathRatioT;
	private IntTextField _maxRoutingRecursionT;
	/**
	 * Option check boxes; the setters update them at once, and createSettingsDialog re-reads the
	 * settings into them each time a dialog is built.
	 */
	private JCheckBox _centeredOrthogonalOnlyC;
	private JCheckBox _closeRangeHandlingC;
	private JCheckBox _globalTargetDetectionC;
	private JCheckBox _ignoreAllObstaclesC;
	private JCheckBox _ignoreBundleHitC;
	private JCheckBox _ignoreOrthoHitC;
	private JCheckBox _ignoreLinkObstaclesC;
	private JCheckBox _ignoreNodeObstaclesC;
	private JCheckBox _ignoreSelfHitC;
	private JCheckBox _testAllDirectionsC;
	private JCheckBox _judgeByDistanceToTargetC;
	private JCheckBox _judgeByObstacleLengthC;
	private JCheckBox _judgeByTargetLocationC;
	private JCheckBox _rightRoutingOnlyC;
	private JCheckBox _simplifyC;
	/**
	 * Field initializers run before the constructor body, so these labels exist by the time the
	 * constructor passes them to the combo box.
	 */
	String[] straightenLinksValues = {
		Resources.get(DIALOG_STRAIGHTEN_LINKS_NEVER_LABEL, "Never"),
		Resources.get(DIALOG_STRAIGHTEN_LINKS_NODES_LABEL, "No Nodes"),
		Resources.get(DIALOG_STRAIGHTEN_LINKS_LINKS_LABEL, "No Links"),
		Resources.get(DIALOG_STRAIGHTEN_LINKS_NODES_AND_LINKS_LABEL, "No Nodes & Links")
	};
	/**
	 * Index-based choice of the straight-link policy; its selected index is copied straight into
	 * STRAIGHT_LINKS_CREATION_POLICY on Apply.
	 */
	private JComboBox _straightenLinksComboBox;
	/**
	 * The three layout-type buttons; createSettingsDialog puts them in one ButtonGroup, so the
	 * user can select only one of them in the dialog.
	 */
	private JRadioButton _linearRB;
	private JRadioButton _orthogonalRB;
	private JRadioButton _routedRB;
	/**
	 * Does the routing work; run() hands it the nodes and links, then calls its own run().
	 */
	private LinkOptimizer _linkOptimizer;

	/**
	 * Builds the settings first, because every widget below takes its starting value or selection
	 * from it.
	 */
	public LxRoutingLayout() {
		settings = new Settings();
		// Each text field starts with the current settings value, so a new dialog shows the
		// defaults held by Settings.
		_closeRangeT = new IntTextField(settings.CLOSE_RANGE, 4);
		_distanceToNodeT = new IntTextField(settings.DISTANCE_TO_NODE, 4);
		_linkSpacingT = new IntTextField(settings.LINK_SPACING, 4);
		_maxBundleSizeT = new IntTextField(settings.MAX_BUNDLE_SIZE, 4);
		_maxEdgeNumberT = new IntTextField(settings.MAX_EDGE_NUMBER, 4);
		_maxPathRatioT = new IntTextField(settings.MAX_PATH_RATIO, 4);
		_maxRoutingRecursionT = new IntTextField(settings.MAX_ROUTING_RECURSION, 4);
		_centeredOrthogonalOnlyC = new JCheckBox(Resources.get(
						DIALOG_CENTERED_ORTHOGONAL_ONLY_LABEL,
						"Centered Orthogonal Only"));
		_closeRangeHandlingC = new JCheckBox(Resources.get(DIALOG_CLOSE_RANGE_HANDLING_LABEL, "Close Range Handling"));
		_globalTargetDetectionC = new JCheckBox(Resources.get(
						DIALOG_GLOBAL_TARGET_DETECTION_LABEL,
						"Global Target Detection"));
		_ignoreAllObstaclesC = new JCheckBox(Resources.get(DIALOG_IGNORE_ALL_OBSTACLES_LABEL, "All Obstacles"));
		_ignoreBundleHitC = new JCheckBox(Resources.get(DIALOG_IGNORE_BUNDLE_HIT_LABEL, "Bundle Hit"));
		_ignoreOrthoHitC = new JCheckBox(Resources.get(DIALOG_IGNORE_ORTHO_HIT_LABEL, "Orthogonal link Hit"));
		_ignoreLinkObstaclesC = new JCheckBox(Resources.get(
						DIALOG_IGNORE_LINK_OBSTACLES_LABEL, "Link Obstacles"));
		_ignoreNodeObstaclesC = new JCheckBox(Resources.get(
						DIALOG_IGNORE_NODE_OBSTACLES_LABEL, "Node Obstacles"));
		_ignoreSelfHitC = new JCheckBox(Resources.get(DIALOG_IGNORE_SELF_HIT_LABEL, "Self Hit"));
		_testAllDirectionsC = new JCheckBox(Resources.get(
						DIALOG_TEST_ALL_DIRECTIONS_LABEL,
						"Change judgement method if necessary"));
		_judgeByDistanceToTargetC = new JCheckBox(Resources.get(
						DIALOG_JUDGE_BY_DISTANCE_TO_TARGET_LABEL,
						"Judge by Distance to Target"));
		_judgeByObstacleLengthC = new JCheckBox(Resources.get(
						DIALOG_JUDGE_BY_OBSTACLE_LENGTH_LABEL,
						"Judge by Obstacle Length"));
		_judgeByTargetLocationC = new JCheckBox(Resources.get(
						DIALOG_JUDGE_BY_TARGET_LOCATION_LABEL,
						"Judge by Target Location"));
		_rightRoutingOnlyC = new JCheckBox(Resources.get(
						DIALOG_RIGHT_ROUTING_ONLY_LABEL,
						"Right Routing Only"));
		_simplifyC = new JCheckBox(
				Resources.get(DIALOG_SIMPLIFY_LABEL, "Simplify"));
		_straightenLinksComboBox = new JComboBox(straightenLinksValues);
		// The boolean argument selects each radio button when its settings flag is true.
		_linearRB = new JRadioButton(Resources.get(DIALOG_LINEAR_LAYOUT_LABEL,
						"Linear Layout"),
				settings.LINEAR);
		_orthogonalRB = new JRadioButton(Resources.get(
						DIALOG_ORTHOGONAL_LAYOUT_LABEL, "Orthogonal Layout"),
				settings.ORTHOGONAL);
		_routedRB = new JRadioButton(Resources.get(
						DIALOG_ROUTED_ORTHOGONAL_LAYOUT_LABEL,
						"Orthogonal Routed Layout"),
				settings.ORTHOGONAL_ROUTED);
		// Created last, after settings and all widgets exist, and given both this layout and the
		// settings object.
		_linkOptimizer = new LinkOptimizer(this, settings);
	}

	/** Lets the user draw the layout in <code>view</code>: the next drag makes it. */
	public static void createInteractively(LxAbstractView view) {
		LxAbstractRectangle.createInteractively(LxRoutingLayout.class, view);
	}

	/**
	 * Boolean setters store the flag and set the check box in the same call, so model and dialog
	 * agree without opening a dialog.
	 */
	public void setCenteredOrthogonalOnly(boolean b) {
		settings.CENTERED_ORTHOGONAL_ONLY = b;
		_centeredOrthogonalOnlyC.setSelected(b);
	}

	public boolean isCenteredOrthogonalOnly() {
		return settings.CENTERED_ORTHOGONAL_ONLY;
	}

	/**
	 * Values below 1 are raised to 1 before storing; for example setCloseRange(0) and
	 * setCloseRange(-7) both store 1 and show "1".
	 */
	public void setCloseRange(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.CLOSE_RANGE = n;
		_closeRangeT.setText(new Integer(n).toString());
	}

	public int getCloseRange() {
		return settings.CLOSE_RANGE;
	}

	public void setCloseRangeHandling(boolean handleCloseRange) {
		settings.CLOSE_RANGE_HANDLING = handleCloseRange;
		_closeRangeHandlingC.setSelected(handleCloseRange);
	}

	public boolean closeRangesAreHandled() {
		return settings.CLOSE_RANGE_HANDLING;
	}

	/**
	 * Has no widget, so this setting can be changed only through code, and it is not part of the
	 * saved stream either.
	 */
	public void setDeduceSectorsFromHandles(boolean b) {
		settings.DEDUCE_SECTORS_FROM_HANDLES = b;
	}

	public void setDistanceToNode(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.DISTANCE_TO_NODE = n;
		_distanceToNodeT.setText(new Integer(n).toString());
	}

	public int getDistanceToNode() {
		return settings.DISTANCE_TO_NODE;
	}

	public void setGlobalTargetDetection(boolean b) {
		settings.GLOBAL_TARGET_DETECTION = b;
		_globalTargetDetectionC.setSelected(b);
	}

	public void setIgnoreAllObstacles(boolean b) {
		settings.IGNORE_ALL_OBSTACLES = b;
		_ignoreAllObstaclesC.setSelected(b);
	}

	public void setIgnoreBundleHit(boolean b) {
		settings.IGNORE_BUNDLE_HIT = b;
		_ignoreBundleHitC.setSelected(b);
	}

	public void setIgnoreOrthogonalLinkHit(boolean b) {
		settings.IGNORE_ORTHOGONAL_LINK = b;
		_ignoreOrthoHitC.setSelected(b);
	}

	public void setIgnoreLinkObstacles(boolean b) {
		settings.IGNORE_LINK_OBSTACLES = b;
		_ignoreLinkObstaclesC.setSelected(b);
	}

	public void setIgnoreNodeObstacles(boolean b) {
		settings.IGNORE_NODE_OBSTACLES = b;
		_ignoreNodeObstaclesC.setSelected(b);
	}

	public void setIgnoreSelfHit(boolean b) {
		settings.IGNORE_SELF_HIT = b;
		_ignoreSelfHitC.setSelected(b);
	}

	public void setJudgeByDistanceToTarget(boolean b) {
		settings.JUDGE_BY_DISTANCE_TO_TARGET = b;
		_judgeByDistanceToTargetC.setSelected(b);
	}

	public void setJudgeByObstacleLength(boolean b) {
		settings.JUDGE_BY_OBSTACLE_LENGTH = b;
		_judgeByObstacleLengthC.setSelected(b);
	}

	public void setJudgeByTargetLocation(boolean b) {
		settings.JUDGE_BY_TARGET_LOCATION = b;
		_judgeByTargetLocationC.setSelected(b);
	}

	public void setLinear(boolean b) {
		settings.LINEAR = b;
		_linearRB.setSelected(b);
	}

	public boolean isLinear() {
		return settings.LINEAR;
	}

	public void setLinkSpacing(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.LINK_SPACING = n;
		_linkSpacingT.setText(new Integer(n).toString());
	}

	public int getLinkSpacing() {
		return settings.LINK_SPACING;
	}

	public void setMaxBundleSize(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.MAX_BUNDLE_SIZE = n;
		_maxBundleSizeT.setText(new Integer(n).toString());
	}

	public int getMaxBundleSize() {
		return settings.MAX_BUNDLE_SIZE;
	}

	/**
	 * Unlike the other integer settings, the lower bound here is 5: setMaxEdgeNumber(3) stores 5
	 * and shows "5".
	 */
	public void setMaxEdgeNumber(int n) {
		if (n < 5) {
			n = 5;
		}
		settings.MAX_EDGE_NUMBER = n;
		_maxEdgeNumberT.setText(new Integer(n).toString());
	}

	public int getMaxEdgeNumber() {
		return settings.MAX_EDGE_NUMBER;
	}

	public void setMaxPathRatio(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.MAX_PATH_RATIO = n;
		_maxPathRatioT.setText(new Integer(n).toString());
	}

	public int getMaxPathRatio() {
		return settings.MAX_PATH_RATIO;
	}

	public void setMaxRoutingRecursion(int n) {
		if (n < 1) {
			n = 1;
		}
		settings.MAX_ROUTING_RECURSION = n;
		_maxRoutingRecursionT.setText(new Integer(n).toString());
	}

	public int getMaxRoutingRecursion() {
		return settings.MAX_ROUTING_RECURSION;
	}

	public void setOrthogonal(boolean b) {
		settings.ORTHOGONAL = b;
		_orthogonalRB.setSelected(b);
	}

	public boolean isOrthogonal() {
		return settings.ORTHOGONAL;
	}

	public void setOrthogonalRouted(boolean b) {
		settings.ORTHOGONAL_ROUTED = b;
		_routedRB.setSelected(b);
	}

	public boolean isOrthogonalRouted() {
		return settings.ORTHOGONAL_ROUTED;
	}

	public boolean isRightRoutedOnly() {
		return settings.RIGHT_ROUTING_ONLY;
	}

	public void setRightRoutingOnly(boolean b) {
		settings.RIGHT_ROUTING_ONLY = b;
		_rightRoutingOnlyC.setSelected(b);
	}

	/**
	 * Updates only the settings; the "Change judgement method if necessary" check box picks the
	 * value up the next time a dialog is built.
	 */
	public void setAllowDirectionSearch(boolean b) {
		settings.TEST_ALL_DIRECTIONS = b;
	}

	public boolean allowsDirectionSearch() {
		return settings.TEST_ALL_DIRECTIONS;
	}

	public void setSimplified(boolean b) {
		settings.SIMPLIFY = b;
		_simplifyC.setSelected(b);
	}

	public boolean isSimplified() {
		return settings.SIMPLIFY;
	}

	/**
	 * Stores n without range checking; the combo box is updated only when it exists, and
	 * JComboBox.setSelectedIndex throws IllegalArgumentException for an index below -1 or not less
	 * than its item count, after settings has already been written.
	 */
	public void setStraightLinksCreationPolicy(int n) {
		settings.STRAIGHT_LINKS_CREATION_POLICY = n;
		if (_straightenLinksComboBox != null) {
			_straightenLinksComboBox.setSelectedIndex(n);
		}
	}

	public int getStraightLinksCreationPolicy() {
		return settings.STRAIGHT_LINKS_CREATION_POLICY;
	}

	public boolean ignoresAllObstacles() {
		return settings.IGNORE_ALL_OBSTACLES;
	}

	public boolean ignoresBundleHit() {
		return settings.IGNORE_BUNDLE_HIT;
	}

	public boolean ignoresOrthogonalLinkHit() {
		return settings.IGNORE_ORTHOGONAL_LINK;
	}

	public boolean ignoresLinkObstacles() {
		return settings.IGNORE_LINK_OBSTACLES;
	}

	public boolean ignoresNodeObstacles() {
		return settings.IGNORE_NODE_OBSTACLES;
	}

	public boolean ignoresSelfHit() {
		return settings.IGNORE_SELF_HIT;
	}

	public boolean judgesByDistanceToTarget() {
		return settings.JUDGE_BY_DISTANCE_TO_TARGET;
	}

	public boolean judgesByObstacleLength() {
		return settings.JUDGE_BY_OBSTACLE_LENGTH;
	}

	public boolean judgesByTargetLocation() {
		return settings.JUDGE_BY_TARGET_LOCATION;
	}

	/**
	 * Reads the base layout data first, then this layout's fields in the exact order saveAsJLX
	 * writes them; adding, removing or reordering a field in one method needs the same change in
	 * the other.
	 */
	public void readFromJLX(InputStream s, String loadActionName) throws IOException {
		super.readFromJLX(s, loadActionName);
		// The three layout-type flags are read independently, so a stream may set any combination
		// of them.
		settings.LINEAR = LxSaveUtils.readBoolean(s);
		settings.ORTHOGONAL = LxSaveUtils.readBoolean(s);
		settings.ORTHOGONAL_ROUTED = LxSaveUtils.readBoolean(s);
		// Integer values are stored as read, without the lower bounds the setters and the Apply
		// listener enforce. The text fields and layout radio buttons are updated after reading.
		settings.LINK_SPACING = LxSaveUtils.readInt(s);
		settings.DISTANCE_TO_NODE = LxSaveUtils.readInt(s);
		settings.CLOSE_RANGE = LxSaveUtils.readInt(s);
		// Check-box flags are stored without touching their boxes here; the boxes pick them up
		// when the next dialog is built.
		settings.CLOSE_RANGE_HANDLING = LxSaveUtils.readBoolean(s);
		settings.MAX_BUNDLE_SIZE = LxSaveUtils.readInt(s);
		settings.MAX_ROUTING_RECURSION = LxSaveUtils.readInt(s);
		settings.MAX_PATH_RATIO = LxSaveUtils.readInt(s);
		settings.MAX_EDGE_NUMBER = LxSaveUtils.readInt(s);
		settings.CENTERED_ORTHOGONAL_ONLY = LxSaveUtils.readBoolean(s);
		settings.RIGHT_ROUTING_ONLY = LxSaveUtils.readBoolean(s);
		settings.JUDGE_BY_TARGET_LOCATION = LxSaveUtils.readBoolean(s);
		settings.JUDGE_BY_OBSTACLE_LENGTH = LxSaveUtils.readBoolean(s);
		settings.JUDGE_BY_DISTANCE_TO_TARGET = LxSaveUtils.readBoolean(s);
		settings.GLOBAL_TARGET_DETECTION = LxSaveUtils.readBoolean(s);
		settings.IGNORE_ALL_OBSTACLES = LxSaveUtils.readBoolean(s);
		settings.IGNORE_LINK_OBSTACLES = LxSaveUtils.readBoolean(s);
		settings.IGNORE_NODE_OBSTACLES = LxSaveUtils.readBoolean(s);
		settings.IGNORE_SELF_HIT = LxSaveUtils.readBoolean(s);
		settings.SIMPLIFY = LxSaveUtils.readBoolean(s);
		// The policy index is stored unchecked; a value outside 0 to 3 fails only when a dialog
		// later selects it in the combo box.
		settings.STRAIGHT_LINKS_CREATION_POLICY = LxSaveUtils.readInt(s);
		// Radio buttons and text fields are synced after all fields are read, so they show the
		// loaded values, including any integers below the setters' lower bounds.
		_linearRB.setSelected(settings.LINEAR);
		_orthogonalRB.setSelected(settings.ORTHOGONAL);
		_routedRB.setSelected(settings.ORTHOGONAL_ROUTED);
		_linkSpacingT.setText(new Integer(settings.LINK_SPACING).toString());
		_distanceToNodeT.setText(new Integer(settings.DISTANCE_TO_NODE).toString());
		_closeRangeT.setText(new Integer(settings.CLOSE_RANGE).toString());
		_maxBundleSizeT.setText(new Integer(settings.MAX_BUNDLE_SIZE).toString());
		_maxRoutingRecursionT.setText(new Integer(settings.MAX_ROUTING_RECURSION).toString());
		_maxPathRatioT.setText(new Integer(settings.MAX_PATH_RATIO).toString());
		_maxEdgeNumberT.setText(new Integer(settings.MAX_EDGE_NUMBER).toString());
		// Consumes the end-of-part marker that saveAsJLX writes last.
		LxSaveUtils.readEndOfPart(s);
		// Queues work for after the whole load; the routing itself is not done while the stream is
		// being read.
		LxSaveUtils.addPostProcessing(3,
				new LxSaveUtils.PostProcessing() {
					private final LxRoutingLayout layout = LxRoutingLayout.this;

					public void run() throws IOException {
						// Defers the routing run to the Swing event thread, so it happens after
						// the current load work and on the thread that owns the widgets.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								layout.run();
							}
						});
					}
				});
	}

	/**
	 * Splits the components into links and nodes, feeds both to the optimizer and returns either
	 * an error code or the optimizer's own result.
	 */
	public int run() {
		// Every component that is not an LxAbstractLink counts as a node, so nested layouts or
		// other shapes are routed around as nodes too.
		LxComponent[] allComponents = super.getComponents();
		int nn = 0;
		int nl = 0;
		// The first pass only counts, so both arrays get exact sizes: for 5 components of which 2
		// are links, nn is 3 and nl is 2.
		for (int i = 0; i < allComponents.length; i++) {
			if (allComponents[i] instanceof LxAbstractLink)
				nl++;
			else
				nn++;
		}
		LxComponent[] nodes = new LxComponent[nn];
		LxAbstractLink[] links = new LxAbstractLink[nl];
		int ni = 0;
		int li = 0;
		// The second pass fills the arrays and keeps the components' original order within each
		// array.
		for (int i = 0; i < allComponents.length; i++) {
			if (allComponents[i] instanceof LxAbstractLink) {
				links[li] = (LxAbstractLink) allComponents[i];
				li++;
			} else {
				nodes[ni] = allComponents[i];
				ni++;
			}
		}
		// Any nonzero return from setNodes ends the run with ERROR_NO_NODES before links are set
		// or routing starts.
		if (_linkOptimizer.setNodes(nodes) != 0) {
			return ERROR_NO_NODES;
		}
		// Any exception from setLinks is swallowed and reported only as ERROR_NO_LINKS; the
		// optimizer does not run.
		try {
			_linkOptimizer.setLinks(links);
		} catch (Exception e) {
			return ERROR_NO_LINKS;
		}
		// The optimizer's return value is passed through unchanged as this method's result.
		int r = _linkOptimizer.run();
		// Propagation happens only after a run that passed both checks above, never after an error
		// return.
		if (getPropagate()) {
			propagate();
		}
		return r;
	}

	/**
	 * Writes the base layout data, then the routing settings in the order readFromJLX expects.
	 * Settings not written here, such as TEST_ALL_DIRECTIONS, IGNORE_BUNDLE_HIT and
	 * IGNORE_ORTHOGONAL_LINK, keep whatever value they had in memory across a save and a load.
	 */
	public void saveAsJLX(OutputStream s) throws IOException {
		super.saveAsJLX(s);
		LxSaveUtils.writeBoolean(s, settings.LINEAR);
		LxSaveUtils.writeBoolean(s, settings.ORTHOGONAL);
		LxSaveUtils.writeBoolean(s, settings.ORTHOGONAL_ROUTED);
		LxSaveUtils.writeInt(s, settings.LINK_SPACING);
		LxSaveUtils.writeInt(s, settings.DISTANCE_TO_NODE);
		LxSaveUtils.writeInt(s, settings.CLOSE_RANGE);
		LxSaveUtils.writeBoolean(s, settings.CLOSE_RANGE_HANDLING);
		LxSaveUtils.writeInt(s, settings.MAX_BUNDLE_SIZE);
		LxSaveUtils.writeInt(s, settings.MAX_ROUTING_RECURSION);
		LxSaveUtils.writeInt(s, settings.MAX_PATH_RATIO);
		LxSaveUtils.writeInt(s, settings.MAX_EDGE_NUMBER);
		LxSaveUtils.writeBoolean(s, settings.CENTERED_ORTHOGONAL_ONLY);
		LxSaveUtils.writeBoolean(s, settings.RIGHT_ROUTING_ONLY);
		LxSaveUtils.writeBoolean(s, settings.JUDGE_BY_TARGET_LOCATION);
		LxSaveUtils.writeBoolean(s, settings.JUDGE_BY_OBSTACLE_LENGTH);
		LxSaveUtils.writeBoolean(s, settings.JUDGE_BY_DISTANCE_TO_TARGET);
		LxSaveUtils.writeBoolean(s, settings.GLOBAL_TARGET_DETECTION);
		LxSaveUtils.writeBoolean(s, settings.IGNORE_ALL_OBSTACLES);
		LxSaveUtils.writeBoolean(s, settings.IGNORE_LINK_OBSTACLES);
		LxSaveUtils.writeBoolean(s, settings.IGNORE_NODE_OBSTACLES);
		LxSaveUtils.writeBoolean(s, settings.IGNORE_SELF_HIT);
		LxSaveUtils.writeBoolean(s, settings.SIMPLIFY);
		LxSaveUtils.writeInt(s, settings.STRAIGHT_LINKS_CREATION_POLICY);
		// Marks the end of this layout's part so the reader can check it with readEndOfPart.
		LxSaveUtils.writeEndOfPart(s);
	}

	/**
	 * Reports the GLOBAL_TARGET_DETECTION flag, the same value set by setGlobalTargetDetection.
	 */
	public boolean usesGlobalTargetDetectionOnly() {
		return settings.GLOBAL_TARGET_DETECTION;
	}

	/**
	 * Extends the base dialog with five titled panels built from the shared widget fields, one
	 * Apply listener that copies the widgets into settings, and one listener that enables or
	 * disables the routing widgets by layout type.
	 */
	protected LxLayoutManager.SettingsDialog createSettingsDialog() {
		LxLayoutManager.SettingsDialog result = super.createSettingsDialog();
		result.setTitle(Resources.get(DIALOG_TITLE, "Routing Layout Settings"));

		// One GridBagLayout instance is set on all six panels below; each add passes its own
		// constraints object.
		GridBagLayout lm = new GridBagLayout();

		GridBagConstraints lc = new GridBagConstraints();
		JPanel c_layoutTypes = new JPanel();
		c_layoutTypes.setLayout(lm);
		c_layoutTypes.setBorder(BorderFactory
				.createTitledBorder(null, Resources.get(
								DIALOG_MANAGING_LAYOUT_TYPE_LABEL,
								"Managing the Layout Type.")));

		// Grouping makes the three radio buttons mutually exclusive in the dialog, though the
		// setters can still set several settings flags at once.
		ButtonGroup group = new ButtonGroup();
		group.add(_linearRB);
		// Labels and check boxes span columns 1 to 6 anchored west, while input fields sit alone
		// in column 8 anchored east, giving a label column and a value column.
		lc = new GridBagConstraints(1, 1, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_layoutTypes.add(_linearRB, lc);

		group.add(_orthogonalRB);
		lc = new GridBagConstraints(1, 3, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_layoutTypes.add(_orthogonalRB, lc);

		group.add(_routedRB);
		lc = new GridBagConstraints(1, 5, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_layoutTypes.add(_routedRB, lc);

		// Same grid scheme as the layout-type panel: labels span columns 1 to 6 and their fields
		// sit at column 8 on the same row.
		JPanel c_distances = new JPanel();
		c_distances.setLayout(lm);
		c_distances.setBorder(BorderFactory.createTitledBorder(null,
				Resources.get(DIALOG_MANAGING_DISTANCES_LABEL,
						"Managing Distances.")));

		lc = new GridBagConstraints(1, 1, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(new JLabel(Resources.get(DIALOG_LINK_SPACING_LABEL,
						"Link Spacing:")), lc);
		lc = new GridBagConstraints(8, 1, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(_linkSpacingT, lc);

		lc = new GridBagConstraints(1, 5, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(new JLabel(Resources.get(DIALOG_DISTANCE_TO_NODE_LABEL,
						"Distance to Node:")), lc);
		lc = new GridBagConstraints(8, 5, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(_distanceToNodeT, lc);

		lc = new GridBagConstraints(1, 7, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(new JLabel(Resources.get(DIALOG_CLOSE_RANGE_LABEL,
						"Close Range:")), lc);
		lc = new GridBagConstraints(8, 7, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(_closeRangeT, lc);

		// Each check box is refreshed from settings just before being placed, so the dialog shows
		// values changed by readFromJLX or by the setters that have no widget.
		_closeRangeHandlingC.setSelected(settings.CLOSE_RANGE_HANDLING);
		lc = new GridBagConstraints(1, 9, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_distances.add(_closeRangeHandlingC, lc);

		// Limits and judgement options; its rows pair each limit's label with its field, followed
		// by the check boxes one per row.
		JPanel c_parameters = new JPanel();
		c_parameters.setLayout(lm);
		c_parameters.setBorder(BorderFactory.createTitledBorder(null,
				Resources.get(DIALOG_MANAGING_ROUTING_BEHAVIOR_LABEL,
						"Managing Routing Behavior.")));
		lc = new GridBagConstraints(1, 1, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(new JLabel(Resources.get(DIALOG_MAX_BUNDLE_SIZE_LABEL,
						"Max Bundle Size:")), lc);
		lc = new GridBagConstraints(8, 1, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_maxBundleSizeT, lc);

		lc = new GridBagConstraints(1, 3, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(new JLabel(Resources.get(
						DIALOG_MAX_ROUTING_RECURSION_LABEL, "Max Recursion:")),
				lc);
		lc = new GridBagConstraints(8, 3, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_maxRoutingRecursionT, lc);

		lc = new GridBagConstraints(1, 5, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(new JLabel(Resources.get(DIALOG_MAX_PATH_RATIO_LABEL,
						"Max Path Ratio:")), lc);
		lc = new GridBagConstraints(8, 5, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_maxPathRatioT, lc);

		lc = new GridBagConstraints(1, 7, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(new JLabel(Resources.get(DIALOG_MAX_EDGE_NUMBER_LABEL,
						"Max Edge Number:")), lc);
		lc = new GridBagConstraints(8, 7, 1, 1, 100.0, 100.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_maxEdgeNumberT, lc);

		_centeredOrthogonalOnlyC.setSelected(settings.CENTERED_ORTHOGONAL_ONLY);
		lc = new GridBagConstraints(1, 9, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_centeredOrthogonalOnlyC, lc);
		_rightRoutingOnlyC.setSelected(settings.RIGHT_ROUTING_ONLY);
		lc = new GridBagConstraints(1, 11, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_rightRoutingOnlyC, lc);
		_judgeByTargetLocationC.setSelected(settings.JUDGE_BY_TARGET_LOCATION);
		lc = new GridBagConstraints(1, 13, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_judgeByTargetLocationC, lc);
		_judgeByObstacleLengthC.setSelected(settings.JUDGE_BY_OBSTACLE_LENGTH);
		lc = new GridBagConstraints(1, 15, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_judgeByObstacleLengthC, lc);
		_judgeByDistanceToTargetC.setSelected(settings.JUDGE_BY_DISTANCE_TO_TARGET);
		lc = new GridBagConstraints(1, 17, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_judgeByDistanceToTargetC, lc);
		_globalTargetDetectionC.setSelected(settings.GLOBAL_TARGET_DETECTION);
		lc = new GridBagConstraints(1, 19, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_globalTargetDetectionC, lc);
		_testAllDirectionsC.setSelected(settings.TEST_ALL_DIRECTIONS);
		lc = new GridBagConstraints(1, 21, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);
		c_parameters.add(_testAllDirectionsC, lc);

		// Obstacle options; these use small insets and extra horizontal padding instead of the
		// zero insets of the panels above.
		JPanel c_ignore = new JPanel();
		c_ignore.setLayout(lm);
		// This border title is a fixed string and does not go through Resources.get like the
		// others.
		c_ignore.setBorder(BorderFactory.createTitledBorder(null, "Ignore Obstacles."));
		_ignoreAllObstaclesC.setSelected(settings.IGNORE_ALL_OBSTACLES);
		lc = new GridBagConstraints(1, 1, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreAllObstaclesC, lc);
		_ignoreLinkObstaclesC.setSelected(settings.IGNORE_LINK_OBSTACLES);
		lc = new GridBagConstraints(1, 3, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreLinkObstaclesC, lc);
		_ignoreNodeObstaclesC.setSelected(settings.IGNORE_NODE_OBSTACLES);
		lc = new GridBagConstraints(1, 5, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreNodeObstaclesC, lc);
		_ignoreBundleHitC.setSelected(settings.IGNORE_BUNDLE_HIT);
		lc = new GridBagConstraints(1, 7, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreBundleHitC, lc);
		_ignoreOrthoHitC.setSelected(settings.IGNORE_ORTHOGONAL_LINK);
		lc = new GridBagConstraints(1, 8, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreOrthoHitC, lc);
		_ignoreSelfHitC.setSelected(settings.IGNORE_SELF_HIT);
		lc = new GridBagConstraints(1, 9, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_ignore.add(_ignoreSelfHitC, lc);

		// Holds the Simplify box and the straight-link policy choice; the label and the combo box
		// occupy rows 2 and 3.
		JPanel c_specialFeatures = new JPanel();
		c_specialFeatures.setLayout(lm);
		c_specialFeatures.setBorder(BorderFactory.createTitledBorder(null,
				Resources.get(DIALOG_SPECIAL_FEATURES_LABEL,
						"Special Features.")));
		_simplifyC.setSelected(settings.SIMPLIFY);
		lc = new GridBagConstraints(1, 1, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_specialFeatures.add(_simplifyC, lc);

		lc = new GridBagConstraints(1, 2, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_specialFeatures.add(new JLabel(Resources.get(
						DIALOG_STRAIGHTEN_LINKS_LABEL,
						"Straighten Links when: ")), lc);

		lc = new GridBagConstraints(1, 3, 6, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(1, 1, 1, 1), 10, 0);
		c_specialFeatures.add(_straightenLinksComboBox, lc);
		// Selects the stored policy; an index outside the combo box range makes this call throw
		// while the dialog is being built.
		_straightenLinksComboBox
				.setSelectedIndex(settings.STRAIGHT_LINKS_CREATION_POLICY);

		// Places the layout-type, distance and routing panels in a left column at x 0 and rows 1,
		// 9 and 22, and the ignore and special-feature panels in a right column at x 30.
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(lm);

		mainPanel.add(c_layoutTypes, new GridBagConstraints(0, 1, 8, 7, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 10, 0));

		mainPanel.add(c_distances, new GridBagConstraints(0, 9, 11, 12, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 10, 0));

		mainPanel.add(c_parameters, new GridBagConstraints(0, 22, 11, 15, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 10, 0));

		mainPanel.add(c_ignore, new GridBagConstraints(30, 1, 8, 9, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 10, 0));

		mainPanel.add(c_specialFeatures, new GridBagConstraints(30, 11, 8, 1, 100.0, 100.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 10, 0));

		// The assembled panel goes into the base dialog's main panel; buttons such as Apply come
		// from the base dialog.
		result.getMainPanel().add(mainPanel);
		// Copies every widget into settings when the user applies; values typed into the fields
		// take effect only through this listener.
		result.addApplyListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				settings.LINEAR = _linearRB.isSelected();
				settings.ORTHOGONAL = _orthogonalRB.isSelected();
				settings.ORTHOGONAL_ROUTED = _routedRB.isSelected();
				int n;
				{
					// An integer field is copied only when isValid() returns true; otherwise its
					// setting keeps its old value.
					if (_linkSpacingT.isValid() == true) {
						n = _linkSpacingT.getValue();
						if (n < 1) {
							n = 1;
						}
						settings.LINK_SPACING = n;
						_linkSpacingT.setText(new String(new Integer(n).toString()));
					}
				}
				{
					if (_distanceToNodeT.isValid() == true) {
						n = _distanceToNodeT.getValue();
						if (n < 1) {
							n = 1;
						}
						settings.DISTANCE_TO_NODE = n;
						_distanceToNodeT.setText(new String(new Integer(n).toString()));
					}
				}
				{
					if (_closeRangeT.isValid() == true) {
						n = _closeRangeT.getValue();
						if (n < 1) {
							n = 1;
						}
						settings.CLOSE_RANGE = n;
						_closeRangeT.setText(new String(new Integer(n).toString()));
					}
				}
				// The clamped value is written back to the field, so the dialog shows what was
				// stored: typing 0 here stores and shows 1.
				if (_maxBundleSizeT.isValid() == true) {
					n = _maxBundleSizeT.getValue();
					if (n < 1) {
						n = 1;
					}
					settings.MAX_BUNDLE_SIZE = n;
					_maxBundleSizeT.setText(new String(new Integer(n).toString()));
				}
				{
					if (_maxRoutingRecursionT.isValid() == true) {
						n = _maxRoutingRecursionT.getValue();
						if (n < 1) {
							n = 1;
						}
						settings.MAX_ROUTING_RECURSION = n;
						_maxRoutingRecursionT.setText(new String(new Integer(n).toString()));
					}
				}
				{
					if (_maxPathRatioT.isValid() == true) {
						n = _maxPathRatioT.getValue();
						if (n < 1) {
							n = 1;
						}
						settings.MAX_PATH_RATIO = n;
						_maxPathRatioT.setText(new String(new Integer(n).toString()));
					}
				}
				{
					if (_maxEdgeNumberT.isValid() == true) {
						n = _maxEdgeNumberT.getValue();
						// As in setMaxEdgeNumber the lower bound is 5, so applying 2 stores 5 and
						// rewrites the field to "5".
						if (n < 5) {
							n = 5;
						}
						settings.MAX_EDGE_NUMBER = n;
						_maxEdgeNumberT.setText(new String(new Integer(n).toString()));
					}
				}
				// The check boxes are copied unconditionally, including ones the mode listener has
				// disabled, so their stored values still change on Apply.
				settings.CLOSE_RANGE_HANDLING = _closeRangeHandlingC.isSelected();
				settings.CENTERED_ORTHOGONAL_ONLY = _centeredOrthogonalOnlyC.isSelected();
				settings.RIGHT_ROUTING_ONLY = _rightRoutingOnlyC.isSelected();
				settings.JUDGE_BY_TARGET_LOCATION = _judgeByTargetLocationC.isSelected();
				settings.JUDGE_BY_OBSTACLE_LENGTH = _judgeByObstacleLengthC.isSelected();
				settings.JUDGE_BY_DISTANCE_TO_TARGET = _judgeByDistanceToTargetC.isSelected();
				settings.GLOBAL_TARGET_DETECTION = _globalTargetDetectionC.isSelected();
				// TEST_ALL_DIRECTIONS has its own setter without a widget, but here the dialog
				// check box overwrites it on every Apply.
				settings.TEST_ALL_DIRECTIONS = _testAllDirectionsC.isSelected();
				settings.IGNORE_ALL_OBSTACLES = _ignoreAllObstaclesC.isSelected();
				settings.IGNORE_LINK_OBSTACLES = _ignoreLinkObstaclesC.isSelected();
				settings.IGNORE_NODE_OBSTACLES = _ignoreNodeObstaclesC.isSelected();
				settings.IGNORE_BUNDLE_HIT = _ignoreBundleHitC.isSelected();
				settings.IGNORE_ORTHOGONAL_LINK = _ignoreOrthoHitC.isSelected();
				settings.IGNORE_SELF_HIT = _ignoreSelfHitC.isSelected();
				settings.SIMPLIFY = _simplifyC.isSelected();
				// Stores the combo box index directly, so it always lands in 0 to 3 or is -1 if
				// nothing is selected.
				settings.STRAIGHT_LINKS_CREATION_POLICY = _straightenLinksComboBox.getSelectedIndex();
			}
		});
		// Enables or disables routing-only widgets as the user switches layout type; it reacts
		// only to action events from the three radio buttons.
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				Object source = ev.getSource();
				// Routing options only apply to the routed orthogonal layout
				if ((source == _linearRB || source == _orthogonalRB)
						&& (_linearRB.isSelected() || _orthogonalRB.isSelected())) {
					// Link Spacing, the Change judgement method box and the straight-link combo
					// box are not switched here, so they stay usable in every layout mode.
					_distanceToNodeT.setEnabled(false);
					_closeRangeT.setEnabled(false);
					_maxBundleSizeT.setEnabled(false);
					_maxRoutingRecursionT.setEnabled(false);
					_maxPathRatioT.setEnabled(false);
					_maxEdgeNumberT.setEnabled(false);
					_closeRangeHandlingC.setEnabled(false);
					_centeredOrthogonalOnlyC.setEnabled(false);
					_rightRoutingOnlyC.setEnabled(false);
					_judgeByTargetLocationC.setEnabled(false);
					_judgeByObstacleLengthC.setEnabled(false);
					_judgeByDistanceToTargetC.setEnabled(false);
					_globalTargetDetectionC.setEnabled(false);
					_ignoreAllObstaclesC.setEnabled(false);
					_ignoreLinkObstaclesC.setEnabled(false);
					_ignoreNodeObstaclesC.setEnabled(false);
					_ignoreBundleHitC.setEnabled(false);
					_ignoreOrthoHitC.setEnabled(false);
					_ignoreSelfHitC.setEnabled(false);
					_simplifyC.setEnabled(false);
				} else if (source == _routedRB) {
					if (_routedRB.isSelected() == true) {
						_distanceToNodeT.setEnabled(true);
						_closeRangeT.setEnabled(true);
						_maxBundleSizeT.setEnabled(true);
						_maxRoutingRecursionT.setEnabled(true);
						_maxPathRatioT.setEnabled(true);
						_maxEdgeNumberT.setEnabled(true);
						_closeRangeHandlingC.setEnabled(true);
						_centeredOrthogonalOnlyC.setEnabled(true);
						_rightRoutingOnlyC.setEnabled(true);
						_judgeByTargetLocationC.setEnabled(true);
						_judgeByObstacleLengthC.setEnabled(true);
						_judgeByDistanceToTargetC.setEnabled(true);
						_globalTargetDetectionC.setEnabled(true);
						_ignoreAllObstaclesC.setEnabled(true);
						_ignoreLinkObstaclesC.setEnabled(true);
						_ignoreNodeObstaclesC.setEnabled(true);
						_ignoreBundleHitC.setEnabled(true);
						_ignoreOrthoHitC.setEnabled(true);
						_ignoreSelfHitC.setEnabled(true);
						_simplifyC.setEnabled(true);
					}
				}
			}
		};
		// The listener acts only on user clicks, so the widgets' enabled state when the dialog
		// opens is whatever the last click in an earlier dialog left, or enabled for a new
		// instance.
		_linearRB.addActionListener(al);
		_orthogonalRB.addActionListener(al);
		_routedRB.addActionListener(al);
		// Packing after all panels are added sizes the dialog to their preferred sizes before it
		// is returned.
		result.pack();
		return result;
	}
}
