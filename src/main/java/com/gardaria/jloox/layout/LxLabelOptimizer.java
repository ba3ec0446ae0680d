/*
 * Moves labels in a diagram so they overlap as few drawn items as possible. It handles three kinds
 * of label: a link's own label, placed by segment, position and alignment; standalone label
 * components tied to a link through addSeparatedLabel; and the LxLabel annotations of registered
 * components. run clears the lists of placed items, then places each kind in that order, taking
 * the first candidate with no intersection or else the one with the fewest. It marks the graph
 * modified only if label bounds changed. Every score comes from getIntersectionCount, which walks
 * the layout's components and everything placed so far in the pass, so each label placed earlier
 * becomes an obstacle for later ones. The candidate count and minimum segment length are the
 * persisted settings: saveAsJLX writes them, readFromJLX reads them and the settings dialog edits
 * them.
 */
package com.gardaria.jloox.layout;

import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxLabel;
import com.gardaria.jloox.LxLayoutManager;
import com.gardaria.jloox.LxSaveUtils;
import com.gardaria.jloox.LxVectorial;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LxLabelOptimizer extends LxLayoutManager {
	/**
	 * Counting in getIntersectionCount stops once the count passes this value, so every score is
	 * at most 21 and any two crowded candidates scoring 21 tie.
	 */
	private static final int INTERSECTION_COUNT_TRESHOLD = 20;
	/**
	 * Prefix for the resource keys the settings dialog looks up; each key below appends a suffix
	 * to it.
	 */
	private static final String ACTION = "labeloptimizer-settings-dialog";
	private static final String DIALOG_TITLE = ACTION + "Title";
	private static final String DIALOG_CANDIDATES_LABEL = ACTION + "CandidatesLabel";
	private static final String DIALOG_MIN_SEGMENT_SIZE = ACTION + "MinSegmentSizeLabel";
	/**
	 * Horizontal alignment codes handed to LxLabel.setHorizontalAlignment and, through hAlignTab,
	 * to setLabelHAlign on links.
	 */
	private static final short LHL = 0;
	private static final short LHC = 1;
	private static final short LHR = 2;

	/**
	 * Vertical alignment codes handed to LxLabel.setVerticalAlignment and, through vAlignTab, to
	 * setLabelVAlign on links.
	 */
	private static final short LVB = 0;
	private static final short LVC = 1;
	private static final short LVT = 2;

	/**
	 * Relative x of the twelve component-label candidates. This table and the three below are
	 * parallel: index i of all four makes candidate i, so they must keep the same length, because
	 * LxLabelCandidateIterator checks only candidateX.length.
	 */
	private static final double[] candidateX=
	{0, 0, -0.5, 0.5, -0.5, -0.5, +0.5, +0.5, -0.5, -0.5, +0.5, +0.5 };
	/**
	 * Relative y of each candidate. Entries 4 to 7 and 8 to 11 share corners but swap horizontal
	 * alignment: index 4 is (-0.5, -0.5) with LHR and LVB, while index 8 is the same corner with
	 * LHL and LVB.
	 */
	private static final double[] candidateY=
	{-0.5, 0.5, 0, 0, -0.5, +0.5, -0.5, +0.5, -0.5, +0.5, -0.5, +0.5};
	/**
	 * Horizontal alignment of each of the twelve candidates, matched by index.
	 */
	private static final short[] candidateHorizontalAlignment=
	{LHC, LHC, LHR, LHL, LHR, LHR, LHL, LHL, LHL, LHL, LHR, LHR};
	/**
	 * Vertical alignment of each candidate, matched by index.
	 */
	private static final short[] candidateVerticalAlignment=
	{LVB, LVT, LVC, LVC, LVB, LVT, LVB, LVT, LVB, LVT, LVB, LVT};

	/**
	 * Tabs to iterate over alignments.
	 */
	static final short hAlignTab[] = { LHC, LHL, LHR };
	/**
	 * Alignment values tried for a link's own label, in this order, each center first;
	 * optimizeSelfLabeledLinkLocation skips LVC when the label orientation is 1.
	 */
	static final short vAlignTab[] = { LVC, LVT, LVB };
	static final double relativeTab[] = { -0.5, 0.0, -1.0 };
	/**
	 * Values passed to setLabelPosition, tried in the order 1, 0, 2 for each segment.
	 */
	static final short labelPositionTab[] = { 1, 0, 2 };

	/**
	 * Link to separated label. A link maps to at most one label here, so a second
	 * addSeparatedLabel for the same link replaces the entry, while the first label stays in
	 * _separatedLabels and _separatedLabelToLink.
	 */
	private transient HashMap    _linkToSeparatedLabel          = new HashMap(100);
	/**
	 * Reverse of the map above, keyed by the label component; getAssociatedLink and removeLabel
	 * read it.
	 */
	private transient HashMap    _separatedLabelToLink          = new HashMap(100);
	/**
	 * Components whose LxLabel annotations are placed; each link among them also feeds
	 * _unmovableLxLabels with its labels that have a fixed segment.
	 */
	private List                 _lxLabeledComponents           = new ArrayList();
	/**
	 * Pairs of component and label placed in the current pass; the intersection iterator reports
	 * their rotated bounds as obstacles.
	 */
	private transient List       _placedLxLabels                = new ArrayList();
	/**
	 * Links whose own label has been placed in this pass; the iterator reports each link's bounds
	 * as an obstacle.
	 */
	private transient List       _placedSelfAnnotatedLinks      = new ArrayList();
	/**
	 * Separated label components placed in this pass; the iterator reports their bounds.
	 */
	private transient List       _placedSeparatedLabels         = new ArrayList();
	private transient List       _selfAnnotatedLinks            = new ArrayList();
	private transient List       _separatedLabels               = new ArrayList();
	/**
	 * Pairs for labels with a segment other than -1. They are never moved and always count as
	 * obstacles.
	 */
	private transient List		 _unmovableLxLabels          	= new ArrayList();
	/**
	 * Segments shorter than this are not given a link's own label.
	 */
	private double				 _minimumSegmentLength          = 15;
	/**
	 * Kept equal to the square of _minimumSegmentLength so the length test needs no square root.
	 * It stays 0 until setMinimumSegmentLength or readFromJLX runs, and until then no segment is
	 * short enough to be skipped.
	 */
	private transient double	 minimumSegmentLengthSquare;
	/**
	 * Number of points tried on each straight segment; the placement methods turn it into a
	 * divisor as candidates = _numCandidates + 1, plus 1 more when even.
	 */
	private int                  _numCandidates                 = 7;

	/**
	 * Cached Class object, resolved on first use by createInteractively.
	 */
	static Class labelOptimizerClass;

  /* Constructor */
  public LxLabelOptimizer() {
    super();
  }
  
  /* Constructor */
  public LxLabelOptimizer(LxContainer container) {
    super(container);
  }

  /* Constructor */
  public LxLabelOptimizer(Rectangle2D rect) {
    super(rect);
  }

  /* Constructor */
  public LxLabelOptimizer(LxContainer container, Rectangle2D rect) {
    super(container, rect);
  }
  
 /**
  * creates a new LxLabelOptimizer for the passed view via an
  * user interaction.
  */
    public static void createInteractively(LxAbstractView view) {
  	  // Resolves the class only once and keeps it in labelOptimizerClass; classForName turns a
  	  // ClassNotFoundException into a NoClassDefFoundError.
  	  LxAbstractRectangle.createInteractively(labelOptimizerClass == null ? (labelOptimizerClass = classForName("com.gardaria.jloox.layout.LxLabelOptimizer")) : labelOptimizerClass, view);
    }
  
   /**
    * This method retrieves the link for the given label component.
    * If the label does not belongs to any link, <code>null</code> is returned.
    */
   public Object getAssociatedLink(LxComponent label) {
      // Gives null for a label never passed to addSeparatedLabel, or already dropped by
      // removeLabel.
      return _separatedLabelToLink.get(label);
   }

	/**
	 * This method sets the number of candidate labels along each link segment.
	 * The greater the number, the slower is the layout process, but the greater 
	 * the chance to produce an optimal layout.
	 */
	public void setCandidates(int numCandidates) {
		// Accepts any value. With 0 the divisor becomes 2 and only the segment midpoint is tried;
		// with a negative value the divisor is 0 or less and no point is tried. The dialog passes
		// only positive values.
		_numCandidates = numCandidates;
	}
  
	/**
	 * This method returns the number of candidate label positions along each link segment.
	 */
	public int getCandidates() { return _numCandidates; }

	/**
	 * For each link the optimizer can place a label separated from a link. If the link segment 
	 * is shorter than the minSegmentLength chosen the optimizer will not place
	 * any label at this segment.
	 */
	public void setMinimumSegmentLength(double minSegmentLength) {
		_minimumSegmentLength = minSegmentLength;
    	// Recomputed here so the squared threshold never lags behind the length.
    	minimumSegmentLengthSquare = _minimumSegmentLength * _minimumSegmentLength;
	}
    
	public double getMinimumSegmentLength() {
		return _minimumSegmentLength;
	}
  
	/**
	 * This method returns an iterator providing access to the label
	 * components that were added explictly by the addSeparatedLabel method.
	 */
	public Iterator getOptimizedLabels() {
		// Covers separated labels only, not links' own labels or LxLabel annotations.
		return _separatedLabels.iterator();
	}
	
	/**
	 * This method adds a component to be optimized
	 * i.e. the link's and component's self-annotations
	 */
	public void addAnnotatedComponent(LxComponent component) {
		// Adding the same component twice lists it twice, so run places its labels twice and its
		// fixed labels are recorded twice.
		_lxLabeledComponents.add(component);
		
		if (component instanceof LxAbstractLink) {
		
			Enumeration lxLabels = component.getLabels();
			while (lxLabels != null && lxLabels.hasMoreElements()) {
				LxLabel lxLabel = (LxLabel)lxLabels.nextElement();
				
				// Only labels with segment -1 are later moved by optimizeComponentsLabelLocation.
				if (lxLabel.getSegment() != -1) { // unmovable segments are treated as they were fixed to links
					_unmovableLxLabels.add(new Pair(component, lxLabel));
				}
			}
		}
	}
	
	/**
	 * This method adds a self-annotated link to be optimized.
	 */
	public void addAnnotatedLink(LxComponent link) {
		// Only links whose label is non-null and visible are moved; the others are skipped on each
		// run.
		_selfAnnotatedLinks.add(link);
	}

	/**
	 * This method adds a label component to be optimized with respect to the
	 * link specified.
	 */
	public void addLabel(LxComponent label, LxComponent link) {
		// Throws ClassCastException when link is not an LxAbstractLink.
		addSeparatedLabel((LxAbstractLink)link, label);
	}

	/**
	 * This method adds a label component separated from the given link.
	 */
	public void addSeparatedLabel(LxAbstractLink link, LxComponent label) {
		// All three collections are updated together so removeLabel and run stay consistent with
		// each other.
		_separatedLabels.add(label);
		_separatedLabelToLink.put(label, link);
		_linkToSeparatedLabel.put(link, label);
	}
	
	/**
	 * This method removes all optimized labels.
	 */
	public void clearLabels() {
    	// Empties both placed lists and registrations; after this, run places nothing until
    	// components are added again.
    	_placedSelfAnnotatedLinks.clear();
    	_placedSeparatedLabels.clear();
    	_placedLxLabels.clear();
    	_selfAnnotatedLinks.clear();
    	_separatedLabels.clear();
    	_separatedLabelToLink.clear();
    	_linkToSeparatedLabel.clear();
    	_lxLabeledComponents.clear();
    	_unmovableLxLabels.clear();  	

	}

	/**
	 * This method places the attached self-annotations of a component
	 */
	public void placeComponentLabels(LxComponent component) {
		// Unregistered components are ignored.
		if (_lxLabeledComponents.contains(component)) {
			
			// Removing the previously placed lxLabels of this component
			// before placing them again.
			Iterator iter = _placedLxLabels.iterator();
			// Drops this component's earlier placements so they don't count as obstacles against
			// its own new positions; other components' placements stay in the list.
			while (iter.hasNext()) {
				Pair p = (Pair)iter.next();
				if (p.component == component) {
					iter.remove();
				} 
			}
			
			// Appends each newly placed label back to _placedLxLabels.
			optimizeComponentsLabelLocation(component);
		}
	}
	
	/**
	 * Re-places one link's own label after an earlier run.
	 */
	public void placeLabel(LxAbstractLink link) {
		// Removed before placing so the link isn't counted twice; optimizeSelfLabeledLinkLocation
		// adds it again on every path except the early exit for a null or hidden label.
		_placedSelfAnnotatedLinks.remove(link);
		if (_selfAnnotatedLinks.contains(link)) {
			optimizeSelfLabeledLinkLocation(link);
		}
	}

	/**
	 * This method places a once placed attached self-annotation 
	 */
	public void placeLabel(LxComponent link) {
		placeComponentLabels(link);
	}
	
	/**
	 * Places the separated label tied to the given link, not the link's own label; the cast throws
	 * unless the argument is an LxAbstractLink.
	 */
	public void placeLabelOnLink(LxComponent selfAnnotatedLink) {
		placeSeparatedLabel((LxAbstractLink)selfAnnotatedLink);
	}

	/**
	 * This method places a once placed separate label 
	 */
	public void placeSeparatedLabel(LxAbstractLink link) {
		Object val = _linkToSeparatedLabel.get(link);
		// Links without a separated label are ignored.
		if (val != null) {
			LxComponent reAddLabel = (LxComponent)val;
			// Removed first so its old bounds don't count against its new candidates.
			_placedSeparatedLabels.remove(reAddLabel);
			optimizeSeparateLabeledLinkLocation(reAddLabel, link);
		}
	}

    /**
     * Reads in the same order saveAsJLX writes: candidate count, segment length, end-of-part
     * marker.
     */
    public void readFromJLX(InputStream in, String version) throws IOException {
    	super.readFromJLX(in, version);
    	_numCandidates = LxSaveUtils.readInt(in);
		_minimumSegmentLength = LxSaveUtils.readDouble(in);
    	LxSaveUtils.readEndOfPart(in);
    	
    	// The squared threshold isn't stored, so it is derived again here.
    	minimumSegmentLengthSquare = _minimumSegmentLength * _minimumSegmentLength;

    	// The palette gives the optimizer its components to optimize, and a read, as an Undo or a
    	// Redo does, gives them again once the layout has its components back.
    	LxSaveUtils.addPostProcessing(3, new LxSaveUtils.PostProcessing() {
    		public void run() {
    			// Registers every component of the layout, and also every link among them as a
    			// self-annotated link. Separated labels are not restored this way.
    			LxComponent[] components = getComponents();
    			for (int i = 0; i < components.length; i++) {
    				addAnnotatedComponent(components[i]);
    				if (components[i] instanceof LxAbstractLink) {
    					addAnnotatedLink(components[i]);
    				}
    			}
    		}
    	});
    }
    
    /**
     * Clears every registration that names the component, whichever role it had; the placed lists
     * are left as they are.
     */
    public void removeLabel(LxComponent label) {
    	_selfAnnotatedLinks.remove(label);
    	if (_separatedLabels.remove(label)) {
    		// The link removed here is the key that identifies the reverse entry.
    		Object val = _separatedLabelToLink.remove(label);
    		_linkToSeparatedLabel.remove(val);
    	}
    	if (_lxLabeledComponents.remove(label)) {
    		// Fixed labels that belong to the removed component stop counting as obstacles.
    		Iterator iter = _unmovableLxLabels.iterator();
    		while (iter.hasNext()) {
    			if (((Pair)iter.next()).component == label) {
    				iter.remove();
    			}
    		}
    	}
    }
    
	/**
	 * This method places links labels.
	 * The labels should have been added before by the addLabel method
	 */
	public int run() {

	    	// Previous placements are dropped so that each run starts with only the layout
	    	// components as obstacles.
	    	_placedSelfAnnotatedLinks.clear();
	    	_placedSeparatedLabels.clear();
	    	_placedLxLabels.clear();

    	// Bounds snapshot used below to decide whether anything moved.
    	List before = _labelPlaces();

    	// optimize self labeled links
    	Iterator iter = _selfAnnotatedLinks.iterator();
    	// Links' own labels are placed first, so each placed link becomes an obstacle for the
    	// phases that follow.
    	while (iter.hasNext()) {
    		optimizeSelfLabeledLinkLocation((LxAbstractLink)iter.next());
    	}

    	// optimize link labels
    	iter = _linkToSeparatedLabel.entrySet().iterator();
    	while (iter.hasNext()) {
    		Map.Entry e = (Map.Entry)iter.next();
    		LxAbstractLink link = (LxAbstractLink)e.getKey();
    		LxComponent label = (LxComponent)e.getValue();
    		
    		optimizeSeparateLabeledLinkLocation(label, link);
    	}
    	
		// optimize self labeled components
    	iter = _lxLabeledComponents.iterator();
    	while (iter.hasNext()) {
    		optimizeComponentsLabelLocation((LxComponent)iter.next());
    	}
    	// The lists of Rectangle2D are compared by equals, which compares geometry, so the graph
    	// is marked modified only when some label bound really changed.
    	if (getGraph() != null && !before.equals(_labelPlaces())) {
    		getGraph().setModified(true);
    	}
    	// Always 0.
    	return 0;
    }

	/** Where the labels to optimize are drawn: they tell nobody themselves when they move. */
	private List _labelPlaces() {
		// Collects each registered link's label bounds, then the rotated bounds of every LxLabel
		// of every registered component; separated label components are not part of it.
		List places = new ArrayList();
		Iterator iter = _selfAnnotatedLinks.iterator();
		while (iter.hasNext()) {
			places.add(((LxAbstractLink)iter.next()).getLabelBounds());
		}
		iter = _lxLabeledComponents.iterator();
		while (iter.hasNext()) {
			LxComponent component = (LxComponent)iter.next();
			Enumeration labels = component.getLabels();
			while (labels != null && labels.hasMoreElements()) {
				places.add(((LxLabel)labels.nextElement()).getRotatedBounds2D(component));
			}
		}
		return places;
	}
    
    /**
     * Write order must match readFromJLX: int, double, end-of-part marker.
     */
    public void saveAsJLX(OutputStream out) throws IOException {
    	super.saveAsJLX(out);
    	LxSaveUtils.writeInt(out, _numCandidates);
    	LxSaveUtils.writeDouble(out, _minimumSegmentLength);
    	LxSaveUtils.writeEndOfPart(out);
    }

    /**
     * Adds the two optimizer settings under the dialog's standard content.
     */
    protected LxLayoutManager.SettingsDialog createSettingsDialog() {
        LxLayoutManager.SettingsDialog dialog = super.createSettingsDialog();
        dialog.setTitle(Resources.get(DIALOG_TITLE, "Label Optimizer layout settings"));
	
        JPanel panel = new JPanel();
        panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints constraint = new GridBagConstraints();
        constraint.insets = LxLayoutManager.SettingsDialog.stdInsets;


	// candidates field
        JLabel candidatesLabel = new JLabel(" " + Resources.get(DIALOG_CANDIDATES_LABEL, "Points per segment"));
        JLabel minSegmentLengthLabel = new JLabel(" " + Resources.get(DIALOG_MIN_SEGMENT_SIZE, "Minimum segment length"));
        // Shows the current value; the apply listener writes back the value actually in force.
        final JTextField candidatesField = new JTextField("" + _numCandidates);
        candidatesField.setColumns(6);

	// minimum segment length field
	final LxLayoutManager.SettingsDialog.JDoubleField minSegmentLengthField = dialog.new JDoubleField(_minimumSegmentLength);
	
	// setting up candidates & minimum segment length field
	panel.setLayout(gridBag);
	panel.setBorder(LxLayoutManager.SettingsDialog.stdHalfBorder);
        // minimum segment size
        constraint.anchor = GridBagConstraints.EAST; constraint.gridwidth = 1;
        gridBag.setConstraints(minSegmentLengthLabel, constraint);
        panel.add(minSegmentLengthLabel);
	constraint.gridwidth = GridBagConstraints.REMAINDER;
        constraint.anchor = GridBagConstraints.CENTER;
	gridBag.setConstraints(minSegmentLengthField, constraint);
	panel.add(minSegmentLengthField);	
	// points per segment
        constraint.anchor = GridBagConstraints.EAST; constraint.gridwidth = 1;
        gridBag.setConstraints(candidatesLabel, constraint);
        panel.add(candidatesLabel);
        constraint.gridwidth = GridBagConstraints.REMAINDER;
	constraint.anchor = GridBagConstraints.CENTER;
        gridBag.setConstraints(candidatesField, constraint);
        panel.add(candidatesField);


        // Glue goes above the panel in the dialog's main panel.
        JPanel optionPanel = dialog.getMainPanel();
	optionPanel.add(Box.createVerticalGlue());
	optionPanel.add(panel);
	// Only updates the settings; this listener does not lay out again.
	dialog.addApplyListener(new ActionListener() {
		public void actionPerformed(ActionEvent ev) {
		    // number of candidates
		    double candidates = 0;
		    try {
			// Parsed as an integer, so text such as "3.5" or "abc" throws and is ignored.
			candidates = Integer.valueOf(candidatesField.getText()).doubleValue();
		    } catch (Exception e) {};
		    // Only positive counts are accepted. Entering "0" keeps the old value, and the field
		    // is then reset to it.
		    if (candidates > 0 ) { setCandidates((int)candidates); }
		    candidatesField.setText("" + getCandidates());
		    // minimum segment length
		    double minSegmentLength = minSegmentLengthField.getValue();
		    // Zero is allowed here, but negative lengths are rejected.
		    if (minSegmentLength >= 0) { setMinimumSegmentLength(minSegmentLength); }
		    minSegmentLengthField.setText("" + getMinimumSegmentLength());
		}
	    });
   	dialog.pack();
        return dialog;
   }

   protected int performLayout() {
   	// The layout entry point of LxLayoutManager runs the full optimization.
   	return run();
   }

	/**
	 * A fresh iterator for every count, so each one sees the placed lists as they are at that
	 * moment.
	 */
	IntersectionCandidatesIterator getIntersectionCandidatesIterator(LxComponent[] ignoreComponentsArray) {
		return new IntersectionCandidatesIterator(ignoreComponentsArray);
	}

   /**
     * This method counts the components and placed labels intersecting the
     * given rectangle, ignoring the given components. Counting stops once
     * the count exceeds the threshold.
     */
	private int getIntersectionCount(Rectangle2D rect, LxComponent[] ignoreComponentsArray) {
		// Vectorial items are tested with their own intersects method; every other item arrives as
		// a Rectangle2D and is tested by rectangle overlap.
		int count = 0;
		Iterator iter = getIntersectionCandidatesIterator(ignoreComponentsArray);
		
		while (iter.hasNext()) {
			Object curr = iter.next();

			if (curr instanceof LxVectorial) {
				LxVectorial vectorialComponent = ((LxVectorial)curr);
				boolean visible = false;
				// the link's own label is hidden while testing the link itself
				if (vectorialComponent instanceof LxAbstractLink) {
					// The visibility is remembered so that it is restored only on links that had a
					// visible label.
					visible = ((LxAbstractLink)vectorialComponent).isLabelVisible();
					if (visible) {
						((LxAbstractLink)vectorialComponent).setLabelVisible(false);
					}
				}
				if (vectorialComponent.intersects(rect)) {
					count++;
				}
				if (vectorialComponent instanceof LxAbstractLink && visible) {
					((LxAbstractLink)vectorialComponent).setLabelVisible(true);
				}

			} else {
				if (rect.intersects((Rectangle2D)curr)) {
					count++;
				}
			}
			// Stops early: with 30 overlapping items the loop ends after the 21st and returns 21.
			if (count > INTERSECTION_COUNT_TRESHOLD) {
				break;
			}
		}
		
		return count;
	}

	private Iterator getLxLabelCandidateIterator() {
		return new LxLabelCandidateIterator();
	}
	

	/**
	 * This method calculates the squared distance between two points
	 * (lx1, ly1) & (lx2, ly2)
	 */
	private static final double distanceSquare(double lx1, double ly1, double lx2, double ly2) {
		// Points (0, 0) and (9, 12) give 81 + 144 = 225, exactly 15 squared, so the default length
		// does not reject them.
		return (lx2-lx1)*(lx2-lx1)+(ly2-ly1)*(ly2-ly1);
	}
	
	/**
	 * Used by run and placeComponentLabels.
	 */
	private double optimizeComponentsLabelLocation(LxComponent component) {
		return optimizeComponentsLabelLocation(component, 0);
	}
	
    /**
     * Links are searched along their path, and any other component is tried at the twelve table
     * candidates.
     */
    private double optimizeComponentsLabelLocation(LxComponent component, double intersectionThreshold) {
    	if (component instanceof LxAbstractLink) {
	    	LxAbstractLink link = (LxAbstractLink)component;
	        // With 7 the divisor is 8 and middle is 4. With 6 it is also 8 (7 + 1 more for even),
	        // and both give seven interior points per segment.
	        int candidates = _numCandidates+1;
	        if (_numCandidates % 2  == 0) {
	        	candidates++;		// equalize the order of candidates, otherwise we will start from strange points
	        }
	        // Index where the ordering below starts; for 8 the order of p is 4, 5, 6, 7, 1, 2, 3,
	        // which are the fractions 4/8, 5/8 and so on along each segment.
	        int middle = candidates/2;
	        
	        Enumeration labelEnum = link.getLabels();
	        while (labelEnum != null && labelEnum.hasMoreElements()) {
	        	final LxLabel label = (LxLabel)labelEnum.nextElement();
	        	// A label fixed to a segment is already an obstacle in _unmovableLxLabels and is
	        	// never moved.
	        	if (label.getSegment() != -1) {
	        		continue;
	        	}
	        	label.setSegment(-1); //  overwriting possible local segment value
	        	// Orientation and alignment are reset before the bounds are measured, so the
	        	// candidate rectangles use the size in this configuration.
	        	label.setOrientation((short) 0);
	        	label.setHorizontalAlignment(LHL);
	    		Rectangle2D labelRect= label.getRotatedBounds2D(component);
	    		double bbWidth = labelRect.getWidth();
	    		double bbHeight = labelRect.getHeight();

	    		int currMinIntersectionCount = Integer.MAX_VALUE; 
	        	Rectangle2D currMinIntersectionRect = null;
	        	// Carries the end point of one segment to the next, so the segments must be
	        	// visited in path order.
	        	double startSegX = 0, startSegY = 0;

	        	// The outer loop is over fractions and the inner one over segments, so the middle
	        	// of every segment is tried before any other fraction; with the strict comparison
	        	// below, ties go to the earliest tried.
	        	for (int pos=1; pos < candidates; pos++) {
		    		int p;
		    		// Candidates will be ordered starting at the middle position, then increasingly
		    		// up from the middle and then increasingly down from the middle and so on
		    		if (pos <= middle) {
		    		   p = pos+middle-1;
		    		} else {
		    	       p = pos-middle; 
		    		}

	        			
	    	        for (int i=0; i < link.getPathSegmentCount(); i++) {
	    				float[] seg = link.getPathSegmentData(i);
	    			    switch (link.getPathSegmentType(i)) {
	    			    	case PathIterator.SEG_MOVETO: 
	    			    		double tx = link.getCenterX() + seg[0];
	    			    		double ty = link.getCenterY() + seg[1];
	    			    		startSegX = link.getCenterX() + seg[0];
	    			    		startSegY = link.getCenterY() + seg[1];
	    			    		break;
	    			    	case PathIterator.SEG_LINETO:
	    			    		double x0 = startSegX;
	    			    		double y0 = startSegY;
	    			    		startSegX = link.getCenterX() + seg[0];
	    			    		startSegY = link.getCenterY() + seg[1];
	    			    		// For a segment from (0, 0) to (80, 0) with divisor 8, xinc is 10,
	    			    		// and p = 4 gives the point (40, 0).
	    			    		double xinc = (startSegX - x0)/(candidates);
	    			    		double yinc = (startSegY - y0)/(candidates);

	    			    		double x = x0 + p*xinc;
	    			    		double y = y0 + p*yinc;

				        		Rectangle2D candidateRect = new Rectangle2D.Double();
		    			    	// First rectangle: the label sits above the point and to its left,
		    			    	// with its bottom-right corner on the point.
		    			    	candidateRect.setRect(x - bbWidth, y - bbHeight, bbWidth, bbHeight);
		    			    	int intersectionCount = getIntersectionCount(candidateRect, new LxComponent[0]);
		    			    	// Strict comparison keeps the earliest rectangle among equal
		    			    	// counts.
		    			    	if (intersectionCount < currMinIntersectionCount) {
		    			    		currMinIntersectionCount = intersectionCount;
		    			    		// Cloned because candidateRect is reused for the second test.
		    			    		currMinIntersectionRect = (Rectangle2D)candidateRect.clone();
		    			    	}
		    			    	
				        		// Second rectangle: above the point and to its right, with its
				        		// bottom-left corner on the point.
				        		candidateRect.setRect(x, y - bbHeight, bbWidth, bbHeight);
		    			    	intersectionCount = getIntersectionCount(candidateRect, new LxComponent[0]);
		    			    	if (intersectionCount < currMinIntersectionCount) {
		    			    		currMinIntersectionCount = intersectionCount;
		    			    		currMinIntersectionRect = (Rectangle2D)candidateRect.clone();;
		    			    	}
	    			    		break;
	    			    }
	    	        }
	    	    
	        	}
    	        // Stays null when the path has no LINETO segment or no point is tried, so the
    	        // label keeps its settings.
    	        if (currMinIntersectionRect != null) {

    	        	// Found a minimal position for this label.
    	        	// This position is set here.

    	        	// Calculates relative position to link's bounding box
	    			Rectangle2D newBBLink = link.getBounds2D();
	    			// The location stored is the rectangle's bottom-left corner relative to the
	    			// link's bounds center, scaled by width and height. With center (100, 50),
	    			// size 200 by 40, minX 90 and maxY 45, the location is (-0.05, -0.125).
	    			double relX = currMinIntersectionRect.getMinX() - newBBLink.getCenterX();
	    			double relY = currMinIntersectionRect.getMaxY() - newBBLink.getCenterY();

	    			// Setting the new position
	    			label.setLocation(relX/newBBLink.getWidth(), relY/newBBLink.getHeight());
	    		
	    	        // Adding the label to the list of already placed labels
	    	        _placedLxLabels.add(new Pair(component, label));
    	        }

	        }
    	} else {
    		
		    // A component other than a link tries each of its labels at all twelve table
		    // candidates.
		    Enumeration labelEnum = component.getLabels();
		    while (labelEnum != null && labelEnum.hasMoreElements()) {
		    	LxLabel label = (LxLabel)labelEnum.nextElement();
		    	LxLabelCandidate optimalCandidate = null;
		    	
		        int currMinIntersectionCount = Integer.MAX_VALUE;
		        Iterator iter = getLxLabelCandidateIterator();
		        while (iter.hasNext()) {
		        	LxLabelCandidate candidate = (LxLabelCandidate)iter.next();
		        	// apply changes the label itself, so the bounds below describe this candidate.
		        	candidate.apply(label);

		        	Rectangle2D labelRect= label.getRotatedBounds2D(component);
			    	// The owning component isn't excluded, so overlapping it counts like any other
			    	// obstacle.
			    	int intersectionCount = getIntersectionCount(labelRect, new LxComponent[0]);
			    	if (intersectionCount < currMinIntersectionCount) {
			    		currMinIntersectionCount = intersectionCount;
			    		optimalCandidate = candidate;
			    	}
		        }
		        
		        // Counts never exceed 21, so any non-empty table yields a candidate. After the
		        // loop the label holds the last candidate, so the best one is applied again.
		        if (optimalCandidate != null) {
		        	optimalCandidate.apply(label);
		        	
		        	// Adding the label to the list of already placed labels
		        	_placedLxLabels.add(new Pair(component, label));
		        }
		    }
    	}
    	
    	
    	// Always 0.
    	return 0;
   }

   /**
    * This method optimizes a single label associated with a self-labeled link.
    */
   private int optimizeSelfLabeledLinkLocation(LxAbstractLink link) {
   	   // With threshold 0, only a placement with no intersections is accepted early.
   	   return optimizeSelfLabeledLinkLocation(link, 0);
   }
   
   private int optimizeSelfLabeledLinkLocation(LxAbstractLink link, int intersectionThreshold) {
       // Returns without recording the link as placed.
       if (link.getLabel() == null || !link.isLabelVisible()) {
       	   return 0;
       }

       // NaN until a MOVETO or a preceding segment sets the start point.
       double startSegX = Double.NaN;
       double startSegY = Double.NaN;
       int segmentCount = link.getPathSegmentCount();
       for (int i=0; i < segmentCount; i++) {
       	   // segments are visited starting from the middle of the path, alternating outwards
       	   int j; 
       	   // Segments are visited from the middle outwards. For 5 segments the order is 2, 3, 1,
       	   // 4, 0; for 4 it is 2, 3, 1, 0.
       	   if ((i % 2) == 0) {
       	   		j = segmentCount/2 - i/2;
       	   } else {
       	   		j = (segmentCount/2 + (i+1)/2) % segmentCount;
       	   }
           
   		   float[] seg = link.getPathSegmentData(j);
   		   
           // Because segments aren't visited in path order, the start point is taken from the
           // stored end point of segment j-1.
           if (j > 0) {
           	   float[] preseg = link.getPathSegmentData(j-1);
	    	   startSegX = link.getCenterX() + preseg[0];
	    	   startSegY = link.getCenterY() + preseg[1];
           }
           
           switch (link.getPathSegmentType(j)) {
               case PathIterator.SEG_MOVETO: 
                   double tx = link.getCenterX() + seg[0];
                   double ty = link.getCenterY() + seg[1];
                   startSegX = link.getCenterX() + seg[0];
                   startSegY = link.getCenterY() + seg[1];
                   break;
               case PathIterator.SEG_LINETO:
                   double x0 = startSegX;
                   double y0 = startSegY;
                   startSegX = link.getCenterX() + seg[0];
                   startSegY = link.getCenterY() + seg[1];

       			   // With the default 15, a segment from (0, 0) to (6, 8) has squared length 100 <
       			   // 225 and gets no label.
       			   if (distanceSquare(x0, y0, startSegX, startSegY) < minimumSegmentLengthSquare) {
       	    		   // Short links are dismissed from labelling
       	    		   break;
       			   }

       			   for (int p=0; p < labelPositionTab.length; p++) {
                       final Rectangle2D candidateRect = new Rectangle2D.Double();
                       
           			   // With orientation 1, the combinations are tried twice: first with the link
           			   // counting as an obstacle, then with the link excluded.
           			   if (link.getLabelOrientation() == 1) {
           				   // Iterate over all label-link - intersections, if the
           				   // label-link alignment is fixed
           				   for (int ha=0; ha < hAlignTab.length; ha++) {
           					   for (int va=0; va < vAlignTab.length; va++) {
           						   if (vAlignTab[va] == LVC) {
           							   continue;	// vAlignTab[va] == LVC is dismissed because
           							   				// such a position would always intersect with the link
           						   }
           						   		// Settings are applied and updateLabel called before
           						   		// getLabelBounds, so the bounds describe this combination.
           						   		link.setLabelSegment(j);
						                link.setLabelPosition(labelPositionTab[p]);
						                link.setLabelVAlign(vAlignTab[va]);
						                link.setLabelHAlign(hAlignTab[ha]);
						                link.updateLabel();
			
						       	    	int intersectionCount = getIntersectionCount(link.getLabelBounds(), new LxComponent[0]);
						           	    
						           	    // The first combination within the threshold wins; the
						           	    // search order is segment, then position, then horizontal,
						           	    // then vertical alignment.
						           	    if (intersectionCount <= intersectionThreshold) {
						           	    	// From now on the iterator reports this link's bounds
						           	    	// as an obstacle.
						           	    	_placedSelfAnnotatedLinks.add(link);
						           	    	return intersectionCount;
						           	    }
           					   } // valign
           				   } // halign
           				  // And now iterate again, ignoring the link itself
           				   for (int ha=0; ha < hAlignTab.length; ha++) {
           					   for (int va=0; va < vAlignTab.length; va++) {
           						   if (vAlignTab[va] == LVC) {
           							   continue;
           						   }
           						   		link.setLabelSegment(j);
						                link.setLabelPosition(labelPositionTab[p]);
						                link.setLabelVAlign(vAlignTab[va]);
						                link.setLabelHAlign(hAlignTab[ha]);
						                link.updateLabel();
			
						       	    	// Excluding the link drops only its own entries from the
						       	    	// layout components and placed links; placed and fixed
						       	    	// LxLabels are still counted.
						       	    	int intersectionCount = getIntersectionCount(link.getLabelBounds(), new LxComponent[]{link});
						           	    
						           	    if (intersectionCount <= intersectionThreshold) {
						           	    	_placedSelfAnnotatedLinks.add(link);
						           	    	return intersectionCount;
						           	    }
           					   } // valign
           				   } // halign
           			   } else {
           				   // Other orientations try all nine alignment pairs, including the
           				   // vertical center.
           				   for (int ha=0; ha < hAlignTab.length; ha++) {
           					   for (int va=0; va < vAlignTab.length; va++) {
           						   		link.setLabelSegment(j);
						                link.setLabelPosition(labelPositionTab[p]);
						                link.setLabelVAlign(vAlignTab[va]);
						                link.setLabelHAlign(hAlignTab[ha]);
						                link.updateLabel();
			
						       	    	int intersectionCount = getIntersectionCount(link.getLabelBounds(), new LxComponent[0]);
						           	    
						           	    if (intersectionCount <= intersectionThreshold) {
						           	    	_placedSelfAnnotatedLinks.add(link);
						           	    	return intersectionCount;
						           	    }
           					   } // valign
           				   } // halign
           			   }
       			   } // position
                   break;
           }
       }
     	   // No combination met the threshold: the label keeps the last combination tried, the
     	   // link is still recorded as placed, and the threshold, not a count, is returned.
     	   _placedSelfAnnotatedLinks.add(link);
     	   return intersectionThreshold;
    }

    private double optimizeSeparateLabeledLinkLocation(LxComponent label, LxAbstractLink link) {
        return optimizeSeparateLabeledLinkLocation(label, link, 0.0);
    }
    
    /**
     * Tries interior points of each straight segment in the same middle-first order as the link
     * branch above, stopping at the first segment whose best point meets the threshold.
     */
    private double optimizeSeparateLabeledLinkLocation(LxComponent label, LxAbstractLink link, double intersectionThreshold) {
    	int currMinIntersectionCount = Integer.MAX_VALUE; 
        double newX = 0, newY = 0;
        double startSegX = 0.0, startSegY = 0.0, x = 0.0, y = 0.0;
        
        // The link and both of its end components are excluded from the count, so touching them
        // costs nothing.
        LxComponent node1 = link.getHandle1().getComponent();
        LxComponent node2 = link.getHandle2().getComponent();
        
        // Reused for every candidate, since only its position is read.
        Rectangle2D labelRect = new Rectangle2D.Double();
        for (int i=0; i < link.getPathSegmentCount(); i++) {
			float[] seg = link.getPathSegmentData(i);
            switch (link.getPathSegmentType(i)) {
                case PathIterator.SEG_MOVETO: 
                    x = link.getCenterX() + seg[0];
                    y = link.getCenterY() + seg[1];
                    startSegX = link.getCenterX() + seg[0];
                    startSegY = link.getCenterY() + seg[1];
                    break;
                case PathIterator.SEG_LINETO:
                    double x0 = startSegX;
                    double y0 = startSegY;
                    startSegX = link.getCenterX() + seg[0];
                    startSegY = link.getCenterY() + seg[1];
                    
                    int candidates = _numCandidates+1;
                    if (_numCandidates % 2  == 0) {
                    	candidates++;	// equalize the order of candidates, otherwise we will start
                    			        // from strange points
                    }
                    // Same arithmetic as in optimizeComponentsLabelLocation: with 5 candidates the
                    // divisor is 6 and p runs 3, 4, 5, 1, 2.
                    double xinc = (startSegX - x0)/(candidates);
                    double yinc = (startSegY - y0)/(candidates);
                    int middle = candidates/2;
                    
                    for (int pos=1; pos < candidates; pos++) {
                         int p;
                    	 if (pos <= middle) {
                    	   p = pos+middle-1;
                    	 } else {
                	       p = pos-middle; 
                    	 }
                    	 x = x0 + p*xinc;
                    	 y = y0 + p*yinc;
                         // The tested rectangle is the one stored in newX/newY: it puts the
                         // label's bottom edge 1 unit above the point.
                         labelRect.setRect(x - label.getWidth()/2.0, y - label.getHeight() - 1.0, label.getWidth(), label.getHeight());
                         
                        // Counted against everything except the link and its two end components.
                        int intersectionCount = getIntersectionCount(labelRect, new LxComponent[] {link, node1, node2});
                        
                        // Strict, so the earliest point keeps ties; the best point so far persists
                        // across segments.
                        if (intersectionCount < currMinIntersectionCount) {
                            currMinIntersectionCount = intersectionCount;
                            newX = x - label.getWidth()/2.0;
                            newY = y - label.getHeight() - 1.0;

                            // Stops trying points on this segment once the threshold is met.
                            if (intersectionCount <= intersectionThreshold) {
                                break;
                            }
                        }
                         
                    }

					// Since the best count carries over, a zero found on an earlier segment ends
					// the method there.
					if (currMinIntersectionCount <= intersectionThreshold) {
			            label.setLocation(newX, newY);
			            _placedSeparatedLabels.add(label);
			            return currMinIntersectionCount;
					}
                    break;
            }
        }
        
        // No segment met the threshold, so the label goes to the best point over the whole path.
        // Without any LINETO segment it goes to (0, 0) and Integer.MAX_VALUE is returned.
        label.setLocation(newX, newY);
        _placedSeparatedLabels.add(label);
        
        return currMinIntersectionCount;
    }
    
    
  /**
    * Proxy method, that implements the
    * <code>Class.forName(className)</code> functionality.
    */
   static Class classForName(String className) {
    // Converts the checked exception into an Error so callers need no throws clause.
    try { return Class.forName(className); }
	catch(ClassNotFoundException e) {
		NoClassDefFoundError err = new NoClassDefFoundError(e.getMessage());
		throw err;
	}
   }
   
	/**
	 * One entry of the candidate tables; apply sets location and both alignments but leaves
	 * orientation unchanged.
	 */
	private class LxLabelCandidate {
		public double x;
		public double y;
		public short horizontalAlignment;
		public short verticalAlignment;
    
		LxLabelCandidate(double x, double y, short horizontalAlignment, short verticalAlignment) {
			this.x = x;
			this.y = y;
			this.horizontalAlignment = horizontalAlignment;
			this.verticalAlignment = verticalAlignment;
		}
    
		void apply(LxLabel label) {
			label.setLocation(x, y);
			label.setHorizontalAlignment(horizontalAlignment);
			label.setVerticalAlignment(verticalAlignment);
		}
	}
	
	/**
	 * Walks the twelve table entries once, creating a new candidate for each; a new iterator is
	 * needed for each label.
	 */
	private class LxLabelCandidateIterator implements Iterator {
		int index;
		LxLabelCandidateIterator() {
			index = 0;
		}
		
		public boolean hasNext() {
			return (index < candidateX.length);
		}
		public Object next() {
			LxLabelCandidate res = new LxLabelCandidate(candidateX[index], candidateY[index], 
				candidateHorizontalAlignment[index], candidateVerticalAlignment[index]);
			index++;
			return res;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * This iterator iterates over the layout components, the placed self labeled links,
	 * the placed separated labels, the placed lxLabels and the unmovable lxLabels.
	 */
	private class IntersectionCandidatesIterator implements Iterator {
		// the following iteration phases are used:
		// ITERATION_START
		// ITERATION_LAYOUT_COMPONENTS 
		// ITERATION_PLACED_SELF_ANNOTATED
		// ITERATION_PLACED_SEPARATEDLY_LABELED
		// ITERATION_PLACED_LXLABELS
		// ITERATION_UNMOVABLE_LXLABEL
		// ITERATION_FINISHED 
		static final int ITERATION_START = 0;
		/**
		 * Phases run in numeric order; the gap at 4 has no effect because the switch names each
		 * phase.
		 */
		static final int ITERATION_LAYOUT_COMPONENTS = 1;
		static final int ITERATION_PLACED_SELF_ANNOTATED = 2;
		static final int ITERATION_PLACED_SEPARATEDLY_LABELED = 3;
		static final int ITERATION_PLACED_LXLABELS = 5;
		static final int ITERATION_UNMOVABLE_LXLABEL = 6;
		/**
		 * This phase has no case in the switch, so advanceToNext reaches its default and returns
		 * false, ending the iteration.
		 */
		static final int ITERATION_FINISHED = Integer.MAX_VALUE;

		/**
		 * Excluded components are matched by identity.
		 */
		LxComponent[] excludeds;
		/**
		 * Look-ahead item; null means the iteration is exhausted.
		 */
		Object theNext;
		int iterationPhase;
		int componentIndex;
		/**
		 * Size of the current phase's source, read once when the phase starts.
		 */
		int componentCount;
		
		public IntersectionCandidatesIterator(LxComponent[] ignoreComponentsArray) {
			reset(ignoreComponentsArray);
		}
		public boolean hasNext() {
			// Correct only because next and reset always load the following item ahead of time.
			return theNext != null;
		}
		/**
		 * Returns the loaded item and then advances until another item is found or the phases run
		 * out.
		 */
		public Object next() {
			Object res = theNext;
			theNext = null;		// clearing the previously returned value
			while (theNext == null && advanceToNext());
			return res;
		}
		public void remove() {
			throw new UnsupportedOperationException();
		}
		
		/**
		 * Restarts from the first phase with a new exclusion list and loads the first item.
		 */
		public void reset(LxComponent[] ignoreComponentsArray) {
			this.excludeds = ignoreComponentsArray;
			theNext = null;
			iterationPhase = ITERATION_START;
			advanceToFirst();
		}
		void advanceToFirst() {
			while (theNext == null && advanceToNext());	// obtain first item
		}
		/**
		 * Takes one step: it either loads at most one item into theNext or moves to the next
		 * phase. It returns false only after the last phase.
		 */
		boolean advanceToNext() {
			switch (iterationPhase) {
				case ITERATION_START:
					componentIndex = 0;
					iterationPhase = ITERATION_LAYOUT_COMPONENTS;
					// Layout components added while iterating are not seen, because the count is
					// fixed here.
					componentCount = getComponentCount();
					break;
				case ITERATION_LAYOUT_COMPONENTS:
					if (componentIndex < componentCount) {
						LxComponent component = getComponent(componentIndex);
						boolean found = false;
						// avoiding reporting intersection with one of the excluded components
						for (int i=0; !found && i < excludeds.length; i++) {
							if (excludeds[i] == component) {
								found = true;
							}
						}
						// component not excluded - report to caller
						if (!found) {
							// Vectorial components are returned themselves so getIntersectionCount
							// can test their drawn shape; all others are returned as bounding
							// rectangles.
							if (component instanceof LxVectorial) {
								theNext = component;
							} else {
								theNext = component.getBounds2D();
							}
						}
						componentIndex++;
					} else {
						iterationPhase = ITERATION_PLACED_SELF_ANNOTATED;
						componentIndex = 0;
						componentCount = _placedSelfAnnotatedLinks.size();
						theNext = null;
					}
					break;
				case ITERATION_PLACED_SELF_ANNOTATED:
					if (componentIndex < componentCount) {
						LxComponent component = (LxComponent)_placedSelfAnnotatedLinks.get(componentIndex);
						boolean found = false;
						// avoiding reporting intersection with one of the excluded components
						for (int i=0; !found && i < excludeds.length; i++) {
							if (excludeds[i] == component) {
								found = true;
							}
						}
						// component not excluded - report to caller
						if (!found) {
							// A placed link is reported by its bounding rectangle, so here it is
							// tested as a box rather than by its path.
							theNext = component.getBounds2D();
						}
						componentIndex++;
					} else {
						componentIndex = 0;
						iterationPhase = ITERATION_PLACED_SEPARATEDLY_LABELED;
						componentCount = _placedSeparatedLabels.size();
						theNext = null;
					}
					break;
				case ITERATION_PLACED_SEPARATEDLY_LABELED:
					if (componentIndex < componentCount) {
						LxComponent component = (LxComponent)_placedSeparatedLabels.get(componentIndex);
						boolean found = false;
						// avoiding reporting intersection with one of the excluded components
						for (int i=0; !found && i < excludeds.length; i++) {
							if (excludeds[i] == component) {
								found = true;
							}
						}
						// component not excluded - report to caller
						if (!found) {
							theNext = component.getBounds2D();
						}
						componentIndex++;
					} else {
						iterationPhase = ITERATION_PLACED_LXLABELS;
						componentIndex = 0;
						componentCount = _placedLxLabels.size();
						theNext = null;
					}
					break;
				case ITERATION_PLACED_LXLABELS:
					if (componentIndex < componentCount) {
						// Placed and fixed labels ignore the exclusion list.
						Pair pair = ((Pair)_placedLxLabels.get(componentIndex));
						LxComponent component = pair.component;
						// Rotated bounds are computed at the moment the label is reported, so they
						// reflect the label's current settings.
						theNext = pair.label.getRotatedBounds2D(component);
						componentIndex++;
					} else {
						iterationPhase = ITERATION_UNMOVABLE_LXLABEL;
						componentIndex = 0;
						componentCount = _unmovableLxLabels.size();
						theNext = null;
					}
					break;
				case ITERATION_UNMOVABLE_LXLABEL:
					if (componentIndex < componentCount) {
						Pair pair = ((Pair)_unmovableLxLabels.get(componentIndex));
						LxComponent component = pair.component;
						theNext = pair.label.getRotatedBounds2D(component);
						componentIndex++;
					} else {
						iterationPhase = ITERATION_FINISHED;
						theNext = null;
					}
					break;
				default:
					return false;
			}
			return true;
		}
		
	}
	
	

	/**
	 * Ties a label to the component whose geometry positions it; removals compare component by
	 * identity.
	 */
	private class Pair {
		LxComponent component;
		LxLabel label;
		
		Pair(LxComponent component, LxLabel label) {
			this.component = component;
			this.label = label;
		}
	}
}
