/*
 * Lays out every link that runs between the same two handles, either fanning them apart as
 * separate four-point polylines or collapsing them into one closed outline drawn by the bundle
 * itself. Links enter through _add, which only accepts links whose two handles match the first
 * link's; that first link supplies the two end points through getPoints, and _updateBounds makes
 * the bundle's bounds the rectangle spanned by them. performLayout rewrites each link's path,
 * using _computeLinkPoints (with _computeAngleMax and _computeOffsetMax when overlap reduction is
 * on) to place the two inner points of every spread link. With autorun on, _compAdapter sits on
 * the two end components and reruns the layout whenever they move, resize or morph, except while
 * _add is running. The settings are written and read in one fixed order, and the settings dialog
 * writes back through the same setters before rerunning the layout.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxComponentAdapter;
import com.gardaria.jloox.LxComponentEvent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxCreationEvent;
import com.gardaria.jloox.LxCreationListener;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxHandle;
import com.gardaria.jloox.LxLayoutAdapter;
import com.gardaria.jloox.LxLayoutEvent;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.LxVectorial;

import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class represents the layout that groups several links between two
 * components into one representation (line).
 *
 */
public class LxLinkBundle extends LxLayoutManager {
    ///////////////////////////////////////////////////////////////////////////
    //
    // Constants
    //
    ///////////////////////////////////////////////////////////////////////////

    static final String CLASS_NAME        = "LxLinkBundle";
    /**
     * Resource keys for the dialog texts, all built on this prefix; createSettingsDialog passes
     * each one to Resources.get together with an English default.
     */
    private static final String ACTION                    = "linkbundle-settings-dialog";
    private static final String DIALOG_TITLE              = ACTION+"Title";
    private static final String DIALOG_AUTORUN_LABEL      = ACTION+"AutorunLabel";
    private static final String DIALOG_SHRINKED_LABEL      = ACTION+"ShrinkedLabel";
    private static final String DIALOG_START_ON_BORDER_LABEL = ACTION+"StartOnBorderLabel";
    private static final String DIALOG_SPACE_LABEL        = ACTION+"LinkSpacingLabel";
    private static final String DIALOG_OFFSET_LABEL       = ACTION+"OffsetLabel";
    private static final String DIALOG_ANGLE_LABEL        = ACTION+"AngleLabel";
    private static final String DIALOG_OFFSET_METHOD_LABEL        = ACTION+"OffsetMethodLabel";
    private static final String DIALOG_ANGLE_SPACING_METHOD_LABEL = ACTION+"AngleSpacingMethodLabel";
    private static final String DIALOG_ANGLE_AMPLITUDE_METHOD_LABEL = ACTION+"AngleAmplitudeMethodLabel";
    private static final String DIALOG_REDUCED_OVERLAPPING_LABEL = ACTION+"ReducedOverlappingLabel";

    ///////////////////////////////////////////////////////////////////////////
    //
    // 'Geometry' method settings
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final short OFFSET_METHOD                    = 1;
    /**
     * Values held in _method; any value other than 2 or 3 falls into the default branch of
     * _computeLinkPoints and the else branch of _computeOffsetMax, so it behaves as the offset
     * method.
     */
    public static final short ANGLE_SPACING_METHOD             = 2;
    public static final short ANGLE_AMPLITUDE_METHOD           = 3;


    ///////////////////////////////////////////////////////////////////////////
    //
    // Error codes
    //
    ///////////////////////////////////////////////////////////////////////////

    public static final int ERROR_NO_CHILD = 1;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Instance
    //
    ///////////////////////////////////////////////////////////////////////////

    // Component adapter for the two components linked by this link bundle.
    LxComponentAdapter _compAdapter = new LxComponentAdapter() {
        // A move of either end component reruns the whole layout, except while _add is inserting a
        // link and has _adding set.
        public void componentMoved(LxComponentEvent e) {
            if (!_adding) run();
        }

        // A resize is handled exactly like a move.
        public void componentResized(LxComponentEvent e) {
            componentMoved(e);
        }

        // A morph is handled exactly like a move.
        public void componentMorphed(LxComponentEvent e) {
            componentMoved(e);
        }
    };

    /**
     * True only between the start and the end of _add, so that _compAdapter does not run the
     * layout on a half-inserted link.
     */
    boolean _adding = false;

    // Whether the layout will be executed automatically.
    boolean _autorun = true;

    // Whether the links are displayed individually or not.
    boolean _shrinked = false;

    // The angle betweem the links.
    double _angle = Math.toRadians(20);

    // The offset of the links from the points where they leave the
    // components.
    double _offset = 10;

    // The spacing between the links on the same side of this layout manager.
    double _spacing = 10;

    // The links mode.
    short _method = OFFSET_METHOD;

    // Whether the link starts on the border of the component.
    boolean _startOnBorder = true;

    // Whether the links are automatically spaced to reduce overlapping.
    boolean _automaticMode = false;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ///////////////////////////////////////////////////////////////////////////

    public LxLinkBundle() {
        // _init wires the layout and bounds listeners and drops the default handles; both
        // constructors must call it after super.
        _init();
    }

    public LxLinkBundle(LxContainer parent) {
        super(parent);
        _init();
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Debugging
    //
    ///////////////////////////////////////////////////////////////////////////

    public String toString() {
        return CLASS_NAME;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Drawing
    //
    ///////////////////////////////////////////////////////////////////////////

    protected Shape getTrajectoryShape() {
        return _getShape();
    }


    // Overridden.
    protected void createHandles() {
        // Rebuilds the bundle's handles from scratch: every existing handle is removed, then one
        // handle is placed at each end point, expressed relative to the bundle's centre as a
        // fraction of its size.
        Point2D pt1 = new Point2D.Double();
        Point2D pt2 = new Point2D.Double();

        LxHandle[] handles = getHandles();
        for(int i=0; i<handles.length; i++) {
            removeHandle(handles[i]);
        }

        if (getPoints(pt1, pt2)) {
            // A purely horizontal or vertical bundle has zero height or width from _updateBounds,
            // so it gets no handles at all rather than dividing by zero.
            if (getWidth() > 0.0 && getHeight() > 0.0) {
                // Example: bounds x 0..100 give centre 50 and width 100, so an end point at x 0
                // becomes (0-50)/100 = -0.5 and one at x 100 becomes 0.5.
                pt1.setLocation((pt1.getX()-getCenterX())/getWidth(), (pt1.getY()-getCenterY())/getHeight());
                LxHandle start = new LxHandle(pt1);
                addHandle(start);
                // Both handles are shown hollow and marked not linkable, so they mark the ends
                // without being offered as link targets.
                start.setVisible(true);
                start.setFilled(false);
                start.setLinkable(false);
                pt2.setLocation((pt2.getX()-getCenterX())/getWidth(), (pt2.getY()-getCenterY())/getHeight());
                LxHandle end = new LxHandle(pt2);
                addHandle(end);
                end.setVisible(true);
                end.setFilled(false);
                end.setLinkable(false);
            }
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    //
    // Loading/saving
    //
    ///////////////////////////////////////////////////////////////////////////

    // Overridden.
    public void readFromJLX(InputStream in, String version) throws IOException {
        // The superclass part is read first, then the bundle fields in exactly the order saveAsJLX
        // writes them; both methods must change together.
        super.readFromJLX(in, version);

        setAutorunEnabled(LxSaveUtils.readBoolean(in));
        setShrinked(LxSaveUtils.readBoolean(in));
        // The method is stored as an int and narrowed back to short here.
        setMethod((short) LxSaveUtils.readInt(in));
        setOffset(LxSaveUtils.readDouble(in));
        setAngle(LxSaveUtils.readDouble(in));
        setSpacing(LxSaveUtils.readDouble(in));
        setStartOnBorder(LxSaveUtils.readBoolean(in));
        setReducedOverlapping(LxSaveUtils.readBoolean(in));

        // Consumes the end-of-part marker written by saveAsJLX.
        LxSaveUtils.readEndOfPart(in);

        // After loading, a post-processing step queues run() on the Swing event thread, so the
        // paths are recomputed from the loaded geometry instead of while the stream is still being
        // read.
        LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing() {
            // Captures the bundle explicitly so the inner Runnable can call its run() rather than
            // its own.
            private final LxLinkBundle layout = LxLinkBundle.this;
            public void run() throws IOException {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        layout.run();
                    }
                });
            }
        });
    }

    // Overridden.
    public void saveAsJLX(OutputStream out) throws IOException {
        // Write order must stay identical to the read order in readFromJLX.
        super.saveAsJLX(out);

        LxSaveUtils.writeBoolean(out, _autorun);
        LxSaveUtils.writeBoolean(out, _shrinked);
        // _method is widened to int for storage.
        LxSaveUtils.writeInt(out, _method);
        LxSaveUtils.writeDouble(out, _offset);
        LxSaveUtils.writeDouble(out, _angle);
        LxSaveUtils.writeDouble(out, _spacing);
        LxSaveUtils.writeBoolean(out, _startOnBorder);
	LxSaveUtils.writeBoolean(out, _automaticMode);

        LxSaveUtils.writeEndOfPart(out);
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Utility methods
    //
    ///////////////////////////////////////////////////////////////////////////

    public void setSelected(boolean flag) {
        // A selection request is honoured only in shrinked mode, while deselection always passes;
        // a spread bundle therefore never becomes selected itself, and its links are made
        // selectable instead by performLayout.
        if (_shrinked || !flag) {
            super.setSelected(flag);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Public methods
    //
    ///////////////////////////////////////////////////////////////////////////

    public static void createInteractively(final LxAbstractView view) {
        // Creates the layout manager when a link has been created interactively.
        view.addInteractiveCreationListener(new LxCreationListener() {
            // One-shot listener: after the next interactive creation it removes itself, whatever
            // element was created.
            public void elementCreated(LxCreationEvent e) {
                LxElement elem = e.getElement();
                if (elem!=null) {
                    if (elem instanceof LxAbstractLink) {
                        // createIfNecessary returns null when fewer than two links join the same
                        // pair of handles, and then no layout is run.
                        LxLinkBundle linkbundle = LxLinkBundle.createIfNecessary((LxAbstractLink) elem);
                        if (linkbundle != null) linkbundle.run();
                    }
                }
                // Removed even for a null or non-link element, so a cancelled or different
                // creation also ends the wait.
                view.removeInteractiveCreationListener(this);
            }
        });

        // Initiates the creation of a link in the view.
        view.createInteractively((lxLinkClass == null) ? (lxLinkClass = classForName("com.gardaria.jloox.LxLink")) : lxLinkClass);
    }

    /**
     * Filled lazily through classForName the first time createInteractively needs the link class.
     */
    static Class lxLinkClass;

    // Overridden.
    protected void paintElement(Graphics2D g) {
        // In spread mode the bundle paints nothing and the links draw themselves; only the
        // collapsed outline is painted here.
        if (_shrinked) {
            super.paintElement(g);
        }
    }

    // Overridden.
    protected LxVectorial.ShapeData[] getShapeData() {
        // A single shape entry built from _getShape, which is an empty path unless the bundle is
        // shrinked.
        return new LxVectorial.ShapeData[] { new LxVectorial.StandardShapeData(this, _getShape()) };
    }

    // Overridden.
    protected SettingsDialog createSettingsDialog() {
        // Extends the base settings dialog with a panel of bundle options; its apply listener
        // pushes the values back through the setters and reruns the layout.
        SettingsDialog dl = super.createSettingsDialog();

        dl.setTitle(Resources.get(DIALOG_TITLE, "Link bundle settings"));

        // Adds the specific parameters.
        JPanel panel = new JPanel();
        panel.setBorder(SettingsDialog.stdHalfBorder);

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();

        panel.setLayout(layout);

        constraints.insets = SettingsDialog.stdInsets;

        // The three value labels and fields sit in the inner panel under the method radio buttons.
        final JLabel spaceLabel = new JLabel(Resources.get(DIALOG_SPACE_LABEL, "Spacing"));
        final JLabel offsetLabel = new JLabel(Resources.get(DIALOG_OFFSET_LABEL, "Offset"));
        final JLabel angleLabel = new JLabel(Resources.get(DIALOG_ANGLE_LABEL, "Angle"));

        final JCheckBox shrinked = new JCheckBox(Resources.get(DIALOG_SHRINKED_LABEL, "Shrinked"), _shrinked);
        final JCheckBox autorun = new JCheckBox(Resources.get(DIALOG_AUTORUN_LABEL, "Autorun"), _autorun);
        final JCheckBox startonborder = new JCheckBox(Resources.get(DIALOG_START_ON_BORDER_LABEL, "Start on border"), _startOnBorder);
        final JRadioButton offset = new JRadioButton(Resources.get(DIALOG_OFFSET_METHOD_LABEL, "Offset method"), _method == OFFSET_METHOD);
        final JRadioButton angleRegular = new JRadioButton(Resources.get(DIALOG_ANGLE_SPACING_METHOD_LABEL, "Angle spacing method"), _method == ANGLE_SPACING_METHOD);
        final JRadioButton angleSame = new JRadioButton(Resources.get(DIALOG_ANGLE_AMPLITUDE_METHOD_LABEL, "Angle amplitude method"), _method == ANGLE_AMPLITUDE_METHOD);
        final JCheckBox automaticMode = new JCheckBox(Resources.get(DIALOG_REDUCED_OVERLAPPING_LABEL,"Reduce overlapping"), _automaticMode);

        // The fields start from the current values; the angle is shown in degrees although it is
        // stored in radians.
        final SettingsDialog.JDoubleField lseField = dl.new JDoubleField(_spacing);
        final SettingsDialog.JDoubleField offsetField = dl.new JDoubleField(_offset);
        final SettingsDialog.JDoubleField angleField = dl.new JDoubleField(Math.toDegrees(_angle));

        // Only the offset method uses the offset field and only the angle methods use the angle
        // field, so the two are enabled oppositely; the spacing field is always enabled.
        ChangeListener listen = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                angleField.setEnabled(!offset.isSelected());
                offsetField.setEnabled(offset.isSelected());
            }
        };

        // Add Checkbox (Shrinked)
        constraints.anchor = GridBagConstraints.WEST;
        // REMAINDER ends the row, so each check box takes a full row of its own.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(shrinked, constraints);
        panel.add(shrinked);

        // Add Checkbox (Autorun)
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(autorun, constraints);
        panel.add(autorun);

        // Add Checkbox (Start on Border)
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(startonborder, constraints);
        panel.add(startonborder);

        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(automaticMode, constraints);
        panel.add(automaticMode);
        automaticMode.addChangeListener(listen);

        // Add panel (mode)
        JPanel innerPanel = new JPanel();
        innerPanel.setBorder(SettingsDialog.stdHalfBorder);

        // Adds the panel.
        constraints.anchor = GridBagConstraints.NORTH;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(innerPanel, constraints);
        panel.add(innerPanel);

        GridBagLayout innerLayout = new GridBagLayout();
        GridBagConstraints innerConstraints = new GridBagConstraints();
        innerConstraints.insets = SettingsDialog.stdInsets;
        innerPanel.setLayout(innerLayout);

        // Adds radio buttons (modes).
        ButtonGroup buttonGroup = new ButtonGroup();
        // The group makes the three method buttons mutually exclusive.
        buttonGroup.add(offset);
        buttonGroup.add(angleRegular);
        buttonGroup.add(angleSame);

        innerConstraints.anchor = GridBagConstraints.WEST;
        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerLayout.setConstraints(offset, innerConstraints);
        innerPanel.add(offset);
        offset.addChangeListener(listen);

        innerConstraints.anchor = GridBagConstraints.WEST;
        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerLayout.setConstraints(angleRegular, innerConstraints);
        innerPanel.add(angleRegular);
        angleRegular.addChangeListener(listen);

        innerConstraints.anchor = GridBagConstraints.WEST;
        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerLayout.setConstraints(angleSame, innerConstraints);
        // angleSame needs no listener of its own: selecting it deselects whichever other method
        // button was on, and that button's listener refreshes the fields.
        innerPanel.add(angleSame);

        // Label and field pairs: the label takes one cell anchored right and the field ends the
        // row.
        innerConstraints.anchor = GridBagConstraints.EAST;
        innerConstraints.gridwidth = 1;
        innerLayout.setConstraints(spaceLabel, innerConstraints);
        innerPanel.add(spaceLabel);

        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerConstraints.anchor = GridBagConstraints.CENTER;
        innerLayout.setConstraints(lseField, innerConstraints);
        innerPanel.add(lseField);

        innerConstraints.anchor = GridBagConstraints.EAST;
        innerConstraints.gridwidth = 1;
        innerLayout.setConstraints(offsetLabel, innerConstraints);
        innerPanel.add(offsetLabel);

        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerConstraints.anchor = GridBagConstraints.CENTER;
        innerLayout.setConstraints(offsetField, innerConstraints);
        innerPanel.add(offsetField);

        innerConstraints.anchor = GridBagConstraints.EAST;
        innerConstraints.gridwidth = 1;
        innerLayout.setConstraints(angleLabel, innerConstraints);
        innerPanel.add(angleLabel);

        innerConstraints.gridwidth = GridBagConstraints.REMAINDER;
        innerConstraints.anchor = GridBagConstraints.CENTER;
        innerLayout.setConstraints(angleField, innerConstraints);
        innerPanel.add(angleField);

        // Updates the components depending on the mode.
        angleField.setEnabled(!offset.isSelected());
        // Sets the initial enabled state, since the listeners fire only on later changes.
        offsetField.setEnabled(offset.isSelected());

        // Vertical glue above and below centres the panel in the dialog's main panel.
        JPanel innerp = dl.getMainPanel();
        innerp.add(Box.createVerticalGlue());
        innerp.add(panel);
        innerp.add(Box.createVerticalGlue());

        // Specific parameters application.
        dl.addApplyListener(new ActionListener() {
            // Applies the flags and the method first, then the numeric fields; a field whose value
            // is NaN is skipped and its setting kept.
            public void actionPerformed(ActionEvent e) {
                setShrinked(shrinked.isSelected());
                setAutorunEnabled(autorun.isSelected());
                setStartOnBorder(startonborder.isSelected());

                if (offset.isSelected()) setMethod(OFFSET_METHOD);
                else if (angleRegular.isSelected()) setMethod(ANGLE_SPACING_METHOD);
                else if (angleSame.isSelected()) setMethod(ANGLE_AMPLITUDE_METHOD);

                double n = lseField.getValue();

                if (!Double.isNaN(n)) setSpacing(n);
                n = angleField.getValue();

                // The dialog works in degrees; the layout expects radians.
                if (!Double.isNaN(n)) setAngle(Math.toRadians(n));
                n = offsetField.getValue();

                if (!Double.isNaN(n)) setOffset(n);

                // Layouts
		setReducedOverlapping(automaticMode.isSelected());
                // Reruns the layout at once, whether or not autorun is on.
                LxLinkBundle.this.run();
            }
        });

        // Sizes the dialog after all rows are added.
        dl.pack();
        return dl;
    }

    // Overridden.
    protected int performLayout() {
        // preLayoutProcess is paired with postLayoutProcess on both success paths below; the
        // no-child return skips the pairing.
        preLayoutProcess();

        LxComponent[] comps = getComponents();
        int n = getComponentCount();

        // Must have at least one sub-component.
        if (n <= 0) {
            // With no link there are no end points to work from.
            return ERROR_NO_CHILD;
        }

        // The first link's handle1 fixes the orientation; any link attached the other way round
        // gets its points reversed so its path still starts at its own handle1.
        LxHandle h1 = ((LxAbstractLink) getComponents()[0]).getHandle1();
        Point2D pt1 = new Point2D.Double();
        Point2D pt2 = new Point2D.Double();

        // Computes the points outside the components.
        getPoints(pt1, pt2);

        // Start and end points as computed by getPoints, either on the component borders or at the
        // handle positions.
        double sx = pt1.getX();
        double sy = pt1.getY();
        double ex = pt2.getX();
        double ey = pt2.getY();

        // The bounds are refreshed from the same end points before the paths change.
        _updateBounds();

        // Spread mode needs the bundle not shrinked, at least two links, a nonzero spacing and,
        // for the offset method, a nonzero offset; anything else uses the straight or collapsed
        // paths of the else branch.
        if (!_shrinked && n > 1
            && (_method != OFFSET_METHOD || _offset != 0.0)
            && _spacing != 0.0) {

            // 'Large' mode.

            double dx = sx - ex;
            // dx and dy point from the end point back to the start point.
            double dy = sy - ey;
            // dy is negated because screen y grows downward; start (100,0) and end (0,0) give a =
            // 0.
            double a = Math.atan2(-dy, dx); // The angle of the line between the two components.
            Point2D pi1 = new Point2D.Double();
            Point2D pi2 = new Point2D.Double();

            // Computes the maximum angle possible.
            double angleMax = Math.PI;
            // Without overlap reduction the fan is unlimited (π) and the offset is used unchanged.
            double offsetMax = _offset;

            // When the links are automatically spaced to avoid overlapping,
            // we have to adapt certain values.
            if (_automaticMode && _startOnBorder) {
                // Overlap reduction only applies when links start on the borders, since
                // _computeAngleMax reasons about which border edge each end point lies on.
                angleMax = _computeAngleMax(a);

                // A zero limit would collapse the fan, so it falls back to a right angle.
                if (angleMax == 0.0) angleMax = Math.PI / 2;

                offsetMax = _computeOffsetMax(n, angleMax);
            }

            // Each link gets its own inner points from its index i, spread symmetrically around
            // the middle of the bundle.
            for(int i=0; i<n; i++) {
                LxAbstractLink l = (LxAbstractLink) comps[i];

                // The inner points start at the end points every time, since _computeLinkPoints
                // only adds a displacement to them.
                pi1.setLocation(sx, sy);
                pi2.setLocation(ex, ey);

                _computeLinkPoints(dx, dy, a, angleMax, offsetMax, i, n, pi1, pi2);

                // Four points, eight coordinates: start, first inner point, second inner point,
                // end.
                int mx = 8;
		double[] pts = new double[mx];
                int point = 0;

                // Same orientation as the first link, so the path runs start to end; otherwise it
                // is written end to start.
                if (l.getHandle1() == h1) {
                    pts[point++] = sx;
                    pts[point++] = sy;
                    pts[point++] = pi1.getX();
                    pts[point++] = pi1.getY();
                    pts[point++] = pi2.getX();
                    pts[point++] = pi2.getY();
                    pts[point++] = ex;
                    pts[point++] = ey;
                } else {
                    pts[point++] = ex;
                    pts[point++] = ey;
                    pts[point++] = pi2.getX();
                    pts[point++] = pi2.getY();
                    pts[point++] = pi1.getX();
                    pts[point++] = pi1.getY();
                    pts[point++] = sx;
                    pts[point++] = sy;
                }

                // Any exception from setPath is ignored and the loop moves on to the next link.
                try {
                    l.setPath(pts);
                } catch (Exception ex2) {
                }

                // The label segment is chosen by the point count, which is four here.
                if (mx == 8) {
                    l.setLabelSegment(2);
                } else {
                    l.setLabelSegment(1);
                }

                // Intersection method 1 is the same one getPoints sets on the first link.
                l.setIntersectionMethod((short) 1);
                l.setStartOnBorder(_startOnBorder);
                l.setSelectable(true);

                // Only the inner handles, all but the first and last, are touched; they are shown
                // and made not linkable.
                for(int j=1; j<(l.getHandleCount()-1); j++) {
                    LxHandle h = l.getHandle(j);
                    h.setLinkable(false);
                    h.setVisible(true);
                }

                // Makes the children visible.
                if (l instanceof LxContainer) {
                    // Children hidden by an earlier shrinked layout are shown again.
                    LxComponent[] children = ((LxContainer) l).getComponents();
                    for(int j=0; j<children.length; j++) {
                        children[j].setVisible(true);
                    }
                }
            }

            // The spread path ends here with the post-layout step and result 0.
            postLayoutProcess();
            return 0;
        } else {
            // 'Small' mode.

            for(int i=0; i<n; i++) {
                LxAbstractLink l = (LxAbstractLink) comps[i];
                double[] pts;

                // Not shrinked but not spreadable: each link becomes one straight segment,
                // oriented like its own handles.
                if (!_shrinked) {
                    pts = new double[4];
                    if (l.getHandle1() == h1) {
                        pts[0] = sx;
                        pts[1] = sy;
                        pts[2] = ex;
                        pts[3] = ey;
                    } else {
                        pts[0] = ex;
                        pts[1] = ey;
                        pts[2] = sx;
                        pts[3] = sy;
                    }

                    try {
                        l.setPath(pts);
                    } catch (Exception ex2) {
                    }

                    // Straight links stay selectable individually, as in spread mode.
                    l.setSelectable(true);

                    // Makes the children visible.
                    if (l instanceof LxContainer) {
                        LxComponent[] children = ((LxContainer) l).getComponents();
                        for(int j=0; j<children.length; j++) {
                            children[j].setVisible(true);
                        }
                    }
                } else {
                    // Shrinked: every link collapses to the single start point, so only the
                    // bundle's own outline shows.
                    pts = new double[2];
                    pts[0] = sx;
                    pts[1] = sy;

                    try {
                        l.setPath(pts);
                    } catch (Exception ex2) {
                    }

                    // A collapsed link is deselected and made unselectable, leaving selection to
                    // the bundle, which accepts it only in this mode.
                    l.setSelected(false);
                    l.setSelectable(false);

                    // Hides the children.
                    if (l instanceof LxContainer) {
                        // Children of a collapsed link, such as its labels, are hidden with it.
                        LxComponent[] children = ((LxContainer) l).getComponents();
                        for(int j=0; j<children.length; j++) {
                            children[j].setVisible(false);
                        }
                    }
                }

                // Both straight and collapsed links use segment 1 for the label and the same
                // intersection method as the spread case.
                l.setLabelSegment(1);
                l.setIntersectionMethod((short) 1);
                l.setStartOnBorder(_startOnBorder);

                // Inner handles are hidden when collapsed and shown otherwise, never linkable.
                for(int j=1; j<(l.getHandleCount()-1); j++) {
                    LxHandle h = l.getHandle(j);
                    h.setLinkable(false);
		    if (_shrinked)
			h.setVisible(false);
		    else
			h.setVisible(true);
                }
            }

            // Only the collapsed mode draws the bundle itself, so only then are its handles
            // rebuilt and a morph fired with its stroked bounds.
            if (_shrinked) {
                // Computes the handles ... then, update the bounds.
                createHandles();
                fireComponentMorphed(getStrokedBounds2D());
            }

            postLayoutProcess();
            return 0;
        }
    }

    // Overridden to be sure that the layout manager is always ran in
    // the current thread.
    public int getExecutionPolicy() {
        // Always reports SAME_PROCESS so the layout runs in the calling thread.
        return SAME_PROCESS;
    }

    // Overridden to be sure that the layout manager is always ran in
    // the current thread.
    public void setExecutionPolicy(int policy) {
        // The requested policy is ignored and SAME_PROCESS is forced.
        super.setExecutionPolicy(SAME_PROCESS);
    }

    public void add(LxComponent component) {
        // -1 tells _add to append at the end.
        _add(component, -1);
    }

    public void add(LxComponent component, int index) {
        _add(component, index);
    }

    /**
     * Searches the link's own graph.
     */
    public static LxLinkBundle getLayoutFromLink(LxAbstractLink link) {
        return getLayoutFromLink(link, null);
    }

    public static LxLinkBundle getLayoutFromLink(LxAbstractLink link, LxAbstractGraph graph) {
        // With no graph given, the link's graph is used; if that is null too the result is null.
        if (graph == null) {
            graph = link.getGraph();
        }

        // Linear scan of the graph's direct components; the first bundle that directly holds the
        // link is returned.
        if (graph != null) {
            int n = graph.getComponentCount();
            for(int i=0; i<n; i++) {
                LxComponent component = graph.getComponent(i);
                if (component instanceof LxLinkBundle) {
                    LxLinkBundle l = (LxLinkBundle) component;
                    for(int j=0; j<l.getComponentCount(); j++) {
                        if (l.getComponent(j) == link) {
                            return l;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Groups a link with every other link joining the same two handles, reusing an existing bundle
     * where one holds them; returns null when the link stands alone or is not attached at both
     * ends.
     */
    public static LxLinkBundle createIfNecessary(LxAbstractLink link) {
        LxHandle h1 = link.getHandle1();
        LxHandle h2 = link.getHandle2();
        LxComponent c1;
        LxComponent c2;

        // A link missing a handle cannot be bundled.
        if (h1 == null || h2 == null) {
            return null;
        }

        c1 = h1.getComponent();
        c2 = h2.getComponent();

        // Both ends must sit on components for getLinks to find sibling links.
        if (c1 != null && c2 != null) {
            Vector links = new Vector();
            // Candidates are the links that getLinks reports for the first end component.
            LxAbstractLink[] ls = link.getGraph().getLinks(c1);

            if (ls != null) {
                for(int i=0; i<ls.length; i++) {
                    LxHandle sh1 = ls[i].getHandle1();
                    LxHandle sh2 = ls[i].getHandle2();

                    // A candidate must reach the second component and use the very same two handle
                    // objects, in either order, so links on other handles of the same components
                    // are not bundled.
                    if (sh1.getComponent() == c2 || sh2.getComponent() == c2) {
                        // Is the same link ?
                        if ((sh1 == h1 && sh2 == h2) || (sh1 == h2 && sh2 == h1)) {
                            links.add(ls[i]);
                        }
                    }
                }

                // One matching link alone, presumably the link itself, does not make a bundle.
                if (links.size() > 1) {
                    // Do we have already created a link bundle for all these links ?
                    LxLinkBundle bundle = getLayoutFromLink((LxAbstractLink) links.get(0));

                    if (bundle == null) {
                        // A new bundle is placed in the link's graph and receives each matching
                        // link not already in it.
                        bundle = new LxLinkBundle(link.getGraph());
                        for(int i=0; i<links.size(); i++) {
                            LxComponent l = (LxComponent) links.get(i);

                            if (bundle.getComponentIndex(l) == -1)
                                bundle.add(l);
                        }
                    } else {
                        // An existing bundle only receives the new link; the other matches are
                        // assumed to be in it already.
                        if (bundle.getComponentIndex(link) == -1) {
                            bundle.add(link);
                        }
                    }
                    return bundle;
                }
            }
        }

        return null;
    }

    public void setAutorunEnabled(boolean enabled) {
        // Registration changes only when the flag changes, so the adapter is never added twice to
        // the end components.
        if (enabled != _autorun) {
            _autorun = enabled;
            if (enabled) {
                _addListeners();
            } else {
                _removeListeners();
            }
        }
    }

    public boolean isAutorunEnabled() {
        return _autorun;
    }

    public void setShrinked(boolean flag) {
        if (flag != _shrinked) {
            // A spread bundle is never meant to be selected, so leaving shrinked mode first drops
            // any selection.
            if (!flag && isSelected()) {
                setSelected(false);
            }
            _shrinked = flag;
        }
    }

    public boolean isShrinked() {
        return _shrinked;
    }

    public void setAngle(double angle) {
        // The angle is in radians; none of these setters reruns the layout, which takes the next
        // run().
        _angle = angle;
    }

    public double getAngle() {
        return _angle;
    }

    public boolean getReducedOverlapping() {
        return _automaticMode;
    }

    public void setReducedOverlapping(boolean m) {
        _automaticMode = m;
    }

    public void setSpacing(double spacing) {
        // Zero spacing turns spread mode off in performLayout.
        _spacing = spacing;
    }


    public double getSpacing() {
        return _spacing;
    }

    public void setOffset(double offset) {
        // For the offset method a zero offset also turns spread mode off.
        _offset = offset;
    }

    public double getOffset() {
        return _offset;
    }

    public void setMethod(short offset) {
        // Any short is accepted; unknown values act as the offset method.
        _method = offset;
    }

    public double getMethod() {
        // The short is returned widened to double.
        return _method;
    }

    /**
     * Fills start and end from the first link, which all links share by the rule in _add; returns
     * false only when the bundle is empty.
     */
    public boolean getPoints(Point2D start, Point2D end) {
        if (getComponentCount() == 0) {
            return false;
        }

        LxAbstractLink l = (LxAbstractLink) getComponents()[0];
        // As a side effect the first link's intersection method and border flag are set to match
        // the bundle.
        l.setIntersectionMethod((short) 1);
        l.setStartOnBorder(_startOnBorder);

        if (_startOnBorder) {
            // On borders the link itself computes where its line crosses the two components.
            l.getIntersection(start, end);
        } else {
            LxHandle h1 = l.getHandle1();
            LxHandle h2 = l.getHandle2();
            LxComponent c = h1.getComponent();
            // The handle's centre is used as a fraction of the component size from its centre:
            // centre (50,40), width 100, handle centre x 0.5 gives start x 50+100*0.5 = 100.
            start.setLocation(c.getCenterX()+c.getWidth()*h1.getCenterX(), c.getCenterY()+c.getHeight()*h1.getCenterY());
            c = h2.getComponent();
            end.setLocation(c.getCenterX()+c.getWidth()*h2.getCenterX(), c.getCenterY()+c.getHeight()*h2.getCenterY());
        }
        return true;
    }

    public void setStartOnBorder(boolean flag) {
        // Takes effect at the next getPoints, which pushes it to the first link, and at the next
        // layout, which pushes it to all links.
        _startOnBorder = flag;
    }

    public boolean getStartOnBorder() {
        return _startOnBorder;
    }

    ///////////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //
    ///////////////////////////////////////////////////////////////////////////

    private void _init() {
        // The first link added, with autorun on, attaches _compAdapter to that link's two end
        // components.
        addLayoutListener(new LxLayoutAdapter() {
            public void componentAdded(LxLayoutEvent e) {
                if (getComponentCount() == 1 && _autorun) {
                    _addListeners();
                }
            }

            public void componentRemoved(LxLayoutEvent e) {
                if (getComponentCount() == 0 && _autorun) {
                    _removeListeners();
                }
            }
        });


        // The bundle starts without handles; createHandles adds its two when the first link
        // arrives.
        LxHandle[] h = getHandles();
        for(int i=0; i<h.length; i++) {
            removeHandle(h[i]);
        }

        // Keeps the bounds equal to the end-point rectangle whenever the bundle is moved, resized
        // or morphed.
        addComponentListener(new LxComponentAdapter() {
            public void componentMoved(LxComponentEvent e) {
                // The listener is taken off around _updateBounds so the setBounds inside it cannot
                // call this listener again.
                removeComponentListener(this);
                _updateBounds();
                addComponentListener(this);
            }

            public void componentResized(LxComponentEvent e) {
                componentMoved(e);
            }

            public void componentMorphed(LxComponentEvent e) {
                componentMoved(e);
            }
        });

        // The name is the same constant that toString returns.
        setName(CLASS_NAME);
    }

    private void _addListeners() {
        // The end components are found through the first link; with no link there is nothing to
        // attach to.
        if (getComponentCount() > 0) {
            LxAbstractLink l = (LxAbstractLink) getComponent(0);
            LxHandle h1 = l.getHandle1();
            LxHandle h2 = l.getHandle2();
            // A link not attached at both ends leaves the adapter unregistered without any error.
            if (h1 == null || h2 == null)
                return;
            LxComponent c1 = h1.getComponent();
            LxComponent c2 = h2.getComponent();
            if (c1 == null || c2 == null)
                return;
            c1.addComponentListener(_compAdapter);
            c2.addComponentListener(_compAdapter);
        }
    }

    // Overridden to remove the link bundle listeners.
    public void removeAll() {
        // Listeners go first because _removeListeners finds the end components through the first
        // link, which super.removeAll takes away.
        _removeListeners();
        super.removeAll();
    }

    private void _removeListeners() {
        if (getComponentCount() > 0) {
            LxAbstractLink l = (LxAbstractLink) getComponent(0);
            LxHandle h1 = l.getHandle1();
            LxHandle h2 = l.getHandle2();
            if (h1 == null || h2 == null)
                return;
            LxComponent c1 = h1.getComponent();
            LxComponent c2 = h2.getComponent();
            if (c1 == null || c2 == null)
                return;
            c1.removeComponentListener(_compAdapter);
            c2.removeComponentListener(_compAdapter);
        }
    }

    private static boolean _eq(double a, double b) {
        double diff = a-b;
        if (diff < 0) diff = -diff;
        // Absolute tolerance of 1e-9, used for comparing x positions against component edges.
        return diff < 1e-9;
    }

    /**
     * Limits the half-fan angle so the fanned links stay off the component edge each end point
     * lies on; the result is the smaller limit of the two ends.
     */
    private double _computeAngleMax(double a) {
	LxAbstractLink l = (LxAbstractLink) getComponent(0);
	LxHandle h1 = l.getHandle1();
	LxHandle h2 = l.getHandle2();
	// An unattached link leaves the fan unlimited.
	if (h1 == null || h2 == null)
	    return Math.PI;
	LxComponent c1 = h1.getComponent();
	LxComponent c2 = h2.getComponent();
	Point2D pt1 = new Point2D.Double();
        Point2D pt2 = new Point2D.Double();

        // Computes the points outside the components.
	if (getPoints(pt1, pt2)) {
	    // Only the magnitude of the line's angle matters; e1 is the direction at the start side
	    // and e2 at the end side.
	    a = Math.abs(a);
	    double e1 = a+Math.PI;
	    double e2 = a;
	    // Only ends on handle 0 of a non-circle component are analysed; other ends impose no limit
	    // (π).
	    if (h1 == c1.getHandle(0) && !(c1 instanceof LxAbstractCircle)) {
		// End point on the left edge: a corner, checked with exact y equality, gives no limit,
		// otherwise the direction turns by a quarter turn.
		if (_eq(pt1.getX(), c1.getX())) {
		    if (pt1.getY() == c1.getY() || pt1.getY() == c1.getY()+c1.getHeight()) {
			e1 = Math.PI;
		    } else {
			// Example: a = 0 gives e1 = π - π/2 = π/2, so links may fan at most a right angle from
			// the line.
			e1 -= Math.PI/2;
		    }
		} else if (_eq(pt1.getX(), c1.getX()+c1.getWidth())) {
		    // Right edge: same corner rule, but the quarter turn goes the other way.
		    if (pt1.getY() == c1.getY() || pt1.getY() == c1.getY()+c1.getHeight()) {
                        e1 = Math.PI;
                    } else {
                        e1 += Math.PI/2;
                    }
                }

                // Folds the direction into [0, π) and then takes its distance to the nearer of 0
                // and π.
                while (e1>=Math.PI) {e1-=Math.PI;}
                double e = Math.PI - e1;
                if (e > 0) {
                    e1 = Math.min(e, e1);
                }
            } else {
                // No limit at this end.
                e1 = Math.PI;
            }

            // The end side repeats the start-side analysis with e2.
            if (h2 == c2.getHandle(0) && !(c2 instanceof LxAbstractCircle)) {
                if (_eq(pt2.getX(), c2.getX())) {
                    if (pt2.getY() == c2.getY() || pt2.getY() == c2.getY()+c2.getHeight()) {
                        e2 = Math.PI;
                    } else {
                        e2 -= Math.PI/2;
                    }
                } else if (_eq(pt2.getX(), c2.getX()+c2.getWidth())) {
                    if (pt2.getY() == c2.getY() || pt2.getY() == c2.getY()+c2.getHeight()) {
                        e2 = Math.PI;
                    } else {
                        e2 += Math.PI/2;
                    }
                }

                while (e2>=Math.PI) {e2-=Math.PI;}
                double e = Math.PI - e2;
                if (e > 0) {
                    e2 = Math.min(e, e2);
                }
            } else {
                e2 = Math.PI;
            }

            // The absolute value also covers an e2 that went below zero after subtracting π/2,
            // which the folding loop does not raise.
            return Math.abs(Math.min(e1, e2));
        }
        return Math.PI;
    }

    /**
     * Keeps the offset for the angle methods; for the offset method it enlarges the offset when
     * the fan would be wider than twice the angle limit.
     */
    private double _computeOffsetMax(int n, double angleMax) {
        if ((_method==ANGLE_SPACING_METHOD) || (_method==ANGLE_AMPLITUDE_METHOD))
            return _offset;
        else {
            // l1 is the distance from the middle of the bundle to either outer link, counted in
            // links; l2 equals l1.
            double l1= (n-1)/2.0;
            double l2= n-1-l1;
            // a1 and a2 are the angles of the two outer links, so alpha is the full fan width.
            double a1 = Math.atan(-l1*_spacing/_offset);
            double a2 = Math.atan(l2*_spacing/_offset);
            double alpha = Math.abs(a2-a1);
            // Example: n = 3, spacing 10, offset 10 gives a fan of π/2; with a limit of π/8 that
            // exceeds π/4, so the offset becomes 10/tan(π/16) ≈ 50.3.
            if (alpha > 2*angleMax) return _spacing/Math.tan(angleMax/2);
            else return _offset;
        }
    }

    /**
     * Moves pi1 away from the start point and pi2 away from the end point, both inward and to the
     * side, so link i of n runs parallel or fanned beside the others.
     */
    private void _computeLinkPoints(double dx, double dy, double a, double angleMax, double offsetMax, int i, int n, Point2D pi1, Point2D pi2) {
        // l1 is the middle index and l2 the signed distance of link i from it: n = 3 gives -1, 0,
        // 1.
        double l1= (n-1)/2.0;
        double l2= i-l1;
        // Sideways displacement, for example -10 for i = 0 with spacing 10.
        double offset = l2*_spacing;

        double angle = _angle;

        double alpha;

        switch (_method) {
        // Links are spaced evenly by angle; with reduction on, the whole fan (n-1)*angle is
        // squeezed into 2*angleMax.
        case ANGLE_SPACING_METHOD:
            if (_automaticMode && (n-1)*angle > 2*angleMax)
                angle = 2*angleMax/(n-1);

            // Example: n = 3 and 20 degrees give -20, 0 and 20 degrees.
            alpha=(i-l1)*angle;
            break;

        // All links share one amplitude: the first half bends by -angle/2 and the rest, including
        // the middle link, by +angle/2.
        case ANGLE_AMPLITUDE_METHOD:
            if (_automaticMode && angle > 2*angleMax)
                angle = 2*angleMax;

            if (i < l1) alpha=-angle/2;
            else alpha=angle/2;
            break;

        default:
            // Offset method: the bend angle comes from the displacement over the reference offset.
            alpha = Math.atan(offset/offsetMax);
        }

        double sin1, sin2;
	double length;
	// The amplitude method takes its length from the shared angle and keeps it positive.
	if (_method == ANGLE_AMPLITUDE_METHOD) {
	    double divisor = Math.sin(angle/2);
	    // A near-zero divisor returns early, leaving both inner points on the end points, so the
	    // middle link of an odd count stays straight.
	    if (Math.abs(divisor) > 1.e-9)
		length = offset/divisor;
	    else return;
	    if (length < 0) length = -length;
	} else {
	    // cos(π/2 - alpha) is sin(alpha), so length = offset/sin(alpha); for the offset method
	    // that is the hypotenuse: offset -10 and offsetMax 10 give alpha -π/4 and length ≈ 14.14.
	    double divisor = Math.cos(Math.PI/2-alpha);
	    if (Math.abs(divisor) > 1.e-9)
		length = offset/divisor;
	    else return;
	}

	// Distance between the two end points.
	double linkLength = Math.sqrt(dx*dx+dy*dy);
	double cosAlpha = Math.cos(alpha);
	// If an inner point would reach past the halfway mark along the line, the length is cut to 95%
	// of half the line so the two inner points do not cross.
	if (Math.abs(length*cosAlpha) > linkLength/2
	    && Math.abs(cosAlpha) > 1.e-9) {
	    length = linkLength/2/cosAlpha*0.95;
	}

        // Direction π+a-alpha points from the start back toward the end, turned by alpha.
        sin1 = length*Math.cos(Math.PI+a-alpha);
        sin2 = length*Math.sin(Math.PI+a-alpha);

        // Y is subtracted because the angles are mathematical while screen y grows downward: start
        // (100,0), a = 0 and the numbers above give pi1 = (90,10).
        pi1.setLocation(pi1.getX()+sin1, pi1.getY()-sin2);

        // The end side turns the same way, giving pi2 = (10,10) in the example, so that link runs
        // 10 units below the line; i = 2 mirrors it at y -10.
        sin1 = length*Math.cos(a+alpha);
        sin2 = length*Math.sin(a+alpha);

        pi2.setLocation(pi2.getX()+sin1, pi2.getY()-sin2);
    }

    private void _add(LxComponent component, int index) {
        // Any non-link is rejected before anything changes.
        if (component instanceof LxAbstractLink == false) {
            throw new IllegalArgumentException("Only links can be added to a link layout.");
        }

        // Verifies that the new link can be added.
        if (getComponentCount() > 0) {
            // Every later link must have both its handles among the first link's two handles, in
            // either order, so all links share the end points that getPoints reads from the first.
            LxAbstractLink l = (LxAbstractLink) component;
            LxAbstractLink first = (LxAbstractLink) getComponent(0);
            boolean invalid = false;

            if (l.getHandle1() != first.getHandle1() && l.getHandle1() != first.getHandle2()) {
                invalid = true;
            }

            if (l.getHandle2() != first.getHandle1() && l.getHandle2() != first.getHandle2()) {
                invalid = true;
            }

            // A mismatch throws before the link is added.
            if (invalid) {
                throw new IllegalArgumentException("Invalid link (not the same handles).");
            }
        }

        // Suppresses _compAdapter reruns until the link is in and the bounds are updated.
        _adding = true;

        if (index == -1) {
            super.add(component);
        } else {
            super.add(component, index);
        }

        // The bounds follow the end points as soon as the first link exists.
        _updateBounds();

        // Handles are created once, when the first link arrives and the bundle has none.
        if (getComponentCount() == 1 && getHandleCount() == 0) {
            createHandles();
        }

        _adding = false;
    }

    /**
     * Closed outline of the collapsed bundle: the two outer lines of a two-link fan, joined at the
     * end points, in coordinates relative to the bundle's centre; empty unless shrinked and
     * non-empty.
     */
    private Shape _getShape() {
        GeneralPath path = new GeneralPath();

        try {
            if (_shrinked && getComponentCount() > 0) {
                Point2D pt1 = new Point2D.Double();
                Point2D pt2 = new Point2D.Double();

                // Computes the points outside the components.
                getPoints(pt1, pt2);

                double sx = pt1.getX();
                double sy = pt1.getY();
                double ex = pt2.getX();
                double ey = pt2.getY();

                double dx = sx - ex;
                double dy = sy - ey;
                double a = Math.atan2(-dy, dx); // The angle of the line between the two components.
                Point2D pi1 = new Point2D.Double();
                Point2D pi2 = new Point2D.Double();

                // Computes the maximum angle possible.
                double angleMax = Math.PI/2;
                // As in performLayout, but the default limit here is a right angle instead of π.
                double offsetMax = _offset;

                // When the link is automatically spaced to avoid overlapping,
                // we have to adapt certain values.
                if (_automaticMode && _startOnBorder) {
                    angleMax = _computeAngleMax(a);

                    if (angleMax == 0.0) angleMax = Math.PI / 2;

                    // The offset limit uses the real link count, while the outline itself is
                    // computed for two virtual links.
                    offsetMax = _computeOffsetMax(getComponentCount(), angleMax);
                }

                // Coordinates are made relative to the bundle's centre, as the drawing code
                // expects.
                path.moveTo((float) (sx - getCenterX()), (float) (sy - getCenterY()));

                // i = 0 and 1 of two give displacements of -spacing/2 and +spacing/2, one line on
                // each side.
                for(int i=0; i<2; i++) {
                    pi1.setLocation(pt1);
                    pi2.setLocation(pt2);

                    _computeLinkPoints(dx, dy, a, angleMax, offsetMax, i, 2, pi1, pi2);

                    // The first side runs start, inner points, end; the second comes back through
                    // its inner points in reverse, and closing returns to the start.
                    if (i == 0) {
                        path.lineTo((float) (pi1.getX() - getCenterX()), (float) (pi1.getY() - getCenterY()));
                        path.lineTo((float) (pi2.getX() - getCenterX()), (float) (pi2.getY() - getCenterY()));
                        path.lineTo((float) (ex - getCenterX()), (float) (ey - getCenterY()));
                    } else {
                        path.lineTo((float) (pi2.getX() - getCenterX()), (float) (pi2.getY() - getCenterY()));
                        path.lineTo((float) (pi1.getX() - getCenterX()), (float) (pi1.getY() - getCenterY()));
                    }
                }

                path.closePath();
            }
        } catch (Exception ignored) {
            // Any failure leaves an empty shape instead of a partial outline.
            path.reset();
        }

        return path;
    }

    // The method that updates the bounds.
    final void _updateBounds() {
        // Sets the bounds to the rectangle spanned by the two end points; an empty bundle keeps
        // its bounds.
        Point2D pt1 = new Point2D.Double();
        Point2D pt2 = new Point2D.Double();

        if (getPoints(pt1, pt2)) {
            double sx = pt1.getX();
            double sy = pt1.getY();
            double ex = pt2.getX();
            double ey = pt2.getY();

            // Width and height are made non-negative with the smaller coordinate as origin: start
            // (100,0) and end (0,40) give x 0, y 0, w 100, h 40.
            double x = sx;
            double w = ex - sx;
            if (w < 0.0) {
                w = sx - ex;
                x = ex;
            }

            double y = sy;
            double h = ey - sy;
            if (h < 0.0) {
                h = sy - ey;
                y = ey;
            }

            // Calls the superclass setBounds directly with the normalized rectangle.
            super.setBounds(x, y, w, h);
        }
    }

    /**
     * Loads a class by name, turning a missing class into an unchecked NoClassDefFoundError.
     */
    static Class classForName(String name) {
           try {
                 return Class.forName(name);
           } catch (ClassNotFoundException ex) {
                 throw new NoClassDefFoundError(ex.getMessage());
           }
    }
};
