package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * <P><code>LxLayoutManager</code> is the top level class for automatic 
 * layout. It contains several functions to help you build your own 
 * automatic drawing algorithms. It maintains a list of components 
 * to lay out, and a flag that allows or not the layout to propagate 
 * to the other Layout Managers found among its components. The flag is 
 * maintained by the <code>(get|set)Propagate</code> methods.</P>
 *
 * <P>It also handles a simple mechanism that launch a layout sequence by
 * creating a Thread and calling the <code>performLayout()</code> method.</P>
 *
 * <P>In order to write a new layout algorithm,
 * you must write your own subclass of <code>LxLayoutManager</code>
 * that override the <code>performLayout()</code> method.
 * You can also add some specific behaviors on the <code>preLayoutProcess()</code>
 * and <code>postLayoutProcess()</code> methods.</P>
 *
 * <P><U>How to use:</U></P>
 * <PRE>
 * LxLayoutManager layout   = new MyLayoutManager(bounds);
 * Rectangle2D     newbounds;
 * layout.setBounds              (newbounds);
 * layout.setPropagate           (boolean);
 * layout.add                    (LxComponent);
 * layout.removeAll              ();
 * layout.remove                 (LxComponent);
 * layout.run();                      // SAME_PROCESS: returns the result of performLayout()
 * layout.setExecutionPolicy(SEPARATE_PROCESS);
 * layout.run();                      // With Subthread
 * </PRE>
 */
public abstract class LxLayoutManager extends LxAbstractRectangle
{
    static final String CLASS_NAME = "LxLayoutManager";
    private String _version = null;

    // Actions

    /**
     * Action to display the layout settings dialog
     */
    public static final String SETTINGS_DIALOG_ACTION = "settings-dialog-action";

    private static boolean _JLooxLayoutOKTestDone = false;
    static boolean shouldExit = false;
    public static int SAME_PROCESS = 0;
    public static int SEPARATE_PROCESS = 1;
    
    /**
     * If layout was not started yet
     */
    public static int LAYOUT_NOT_STARTED = -1;

    /**
     * If layout was successfully started
     */
    public static int LAYOUT_STARTED = -2;

    /**
     * If layout was interrupted before end
     */
    public static int LAYOUT_INTERRUPTED = -3;
    

    private static boolean actions_inited = false;

	/** Contains all components to affect during the layout. */
    private final Storage _list;
    /** A vector containing listeners to the layout events */
    private final transient Vector _layoutListeners;
    /** True by default, should the layout propagate in other layout */
    private boolean _propagate;
    /** A Dialog for setting parameters of the layout algorithm */
    protected SettingsDialog _dialog;
    protected transient LayoutThread _layoutThread;
    private int _executionPolicy;
    private int _threadPriority;
    private transient int _lastLayoutResult;

    /** Create a new layout engine */
    public LxLayoutManager() {
		// Registration happens once per class load. The flag is shared by all four constructors.
		if( ! actions_inited ) {
			actions_inited = true;
			registerActionClass( SETTINGS_DIALOG_ACTION,
							 SettingsDialogAction.class,
							 LxLayoutManager.class
                             );
		}

		_list = new Storage();
		_layoutListeners = new Vector();
		_propagate       = true;
		_dialog          = null;
		_layoutThread    = null;
		_executionPolicy = SAME_PROCESS;
		// The default thread priority, 4, lies between Thread.MIN_PRIORITY and
		// Thread.NORM_PRIORITY.
		_threadPriority  = 4;
		_lastLayoutResult = LAYOUT_NOT_STARTED;
    
		// Runs last in every constructor, after all fields have their defaults.
		this.postConstructor();
    }  
  
    /** Create a new layout engine */
    public LxLayoutManager(LxContainer parent) {
		super(parent);
		if( ! actions_inited ) {
			actions_inited = true;
			registerActionClass( SETTINGS_DIALOG_ACTION,
							 SettingsDialogAction.class,
							 LxLayoutManager.class
                             );
		}
		_list = new Storage();
		_layoutListeners = new Vector();
		_propagate       = true;
		_dialog          = null;
		_layoutThread    = null;
		_executionPolicy = SAME_PROCESS;
		_threadPriority  = 4;
		_lastLayoutResult = LAYOUT_NOT_STARTED;
    
		this.postConstructor();
    }
 
    /** Create a new layout engine */
    public LxLayoutManager(Rectangle2D bounds) {
		super(bounds);
		if( ! actions_inited ) {
			actions_inited = true;
			registerActionClass( SETTINGS_DIALOG_ACTION,
							 SettingsDialogAction.class,
							 LxLayoutManager.class
                             );
		}
		_list            = new Storage();
		_layoutListeners = new Vector();
		_propagate       = true;
		_dialog          = null;
		_layoutThread    = null;
		_executionPolicy = SAME_PROCESS;
		_threadPriority  = 4;
		_lastLayoutResult = LAYOUT_NOT_STARTED;
    
		this.postConstructor();
    }  
  
    /** Create a new layout engine */
    public LxLayoutManager(LxContainer parent, Rectangle2D bounds) {
		super(parent, bounds);
		if( ! actions_inited ) {
			actions_inited = true;
			registerActionClass( SETTINGS_DIALOG_ACTION,
							 SettingsDialogAction.class,
							 LxLayoutManager.class
                             );
		}
		_list            = new Storage();
		_layoutListeners = new Vector();
		_propagate       = true;
		_dialog          = null;
		_layoutThread    = null;
		_executionPolicy = SAME_PROCESS;
		_threadPriority  = 4;
		_lastLayoutResult = LAYOUT_NOT_STARTED;
    
		this.postConstructor();
    }
 
    /** Get String representation */
    public String toString() {
		return CLASS_NAME;
    }

    public void readFromJLX(InputStream istream, String version) 
		throws IOException {

		super.readFromJLX(istream, version);
	
		// String.compareTo compares character by character, not as version numbers. The version
		// string exists only in streams written from 1.3.0 on.
		if( version.compareTo("1.3.0") >= 0 ) {
			_version = LxSaveUtils.readString(istream);
		}
	
		// Fields must be read in the order saveAsJLX writes them: version string, propagate flag,
		// end of part, count, end of part, then one reference and end of part per component.
		_propagate = LxSaveUtils.readBoolean(istream);
		LxSaveUtils.readEndOfPart(istream);

		final int componentCount = LxSaveUtils.readInt(istream);
	
		// A negative count from the stream throws NegativeArraySizeException here.
		final String[] componentReferences = new String[componentCount];
	
		LxSaveUtils.readEndOfPart(istream);

		for (int i = 0; i < componentCount; i++) {
			componentReferences[i] = LxSaveUtils.readReference(istream);
			LxSaveUtils.readEndOfPart(istream);
		}
	
		// Components are reconnected once the whole graph has been read
		LxSaveUtils.addPostProcessing
			(3,
			 new LxSaveUtils.PostProcessing() {
					 private final LxLayoutManager layout = LxLayoutManager.this;

					 public void run() throws IOException {
						 final LxAbstractGraph graph = layout.getGraph();

						 for (int i = 0; i < componentCount; i++) {
							 layout.add
								 (LxSaveUtils.getComponentByReference
								  (graph, componentReferences[i]));
						 }
					 }
				 });
    }

    public void saveAsJLX(OutputStream ostream) throws IOException {
		super.saveAsJLX(ostream);
	
		// Always writes the version string, which readFromJLX expects for any version from 1.3.0
		// on.
		LxSaveUtils.writeString(ostream, "3.3.0");
	
		LxSaveUtils.writeBoolean(ostream, _propagate);
		LxSaveUtils.writeEndOfPart(ostream);
	
		// The component order written here is the stacking order restored on reading.
		final LxComponent[] components = this.getComponents();

		LxSaveUtils.writeInt(ostream, components.length);
		LxSaveUtils.writeEndOfPart(ostream);

		for (int i = 0; i < components.length; i++) {
			LxSaveUtils.writeReference(ostream, components[i]);
			LxSaveUtils.writeEndOfPart(ostream);
		}
    }

    /**
	 * Interactively create a new layout manager on `view'.
     */
    public static void createInteractively(LxAbstractView view) {
        LxAbstractRectangle.createInteractively(LxLayoutManager.class, view);
    }

    /** <P>Add a new component to the layout.</P> */
    public synchronized void add(LxComponent component) {
		_list.addElement(component);
		fireComponentAdded(component);
    }

    /** <P>Add a new component into the layout at the given position.</P> */
    public synchronized void add(LxComponent component, int position) {
		_list.insertElementAt(component, position);
		fireComponentAdded(component);
    }

    /** Add a new layout listener */
    public void addLayoutListener(LxLayoutListener listener) {
		// A listener already registered is not added twice, so it receives each event once.
		if (! _layoutListeners.contains(listener))
			_layoutListeners.addElement(listener);
    }

    /** Return the component at the given index */
    public LxComponent getComponent(int position) {
		return (LxComponent)_list.elementAt(position);
    }

    /** Return the component with the given name */
    public LxComponent getComponent(String name) {
		if (name == null)
			return null;

		for (int i = 0, n = _list.size(); i < n; i++) {
			LxComponent component = (LxComponent)_list.elementAt(i);
			if (name.equals(component.getName()))
				return component;
		}
		return null;
    }

    /** Return how many components in the layout */
    public int getComponentCount() {
		// _list is null only while a superclass constructor is still running, before this
		// constructor assigns it.
		return null == _list ? 0 : _list.size();
    }

    /** Return the index of this component in the layout */
    public int getComponentIndex(LxComponent comp) {
		if (comp == null)
			return -1;

		for (int i = 0, n = _list.size(); i < n; i++)
			if (_list.elementAt(i) == comp)
				return i;

		return -1;
    }

	/** <P>Get the array of all components.</P> */
	public LxComponent[] getComponents() {
		// Returns a snapshot array. Later changes to the layout do not affect it, and changes to
		// the array do not affect the layout.
		final LxComponent[] result = new LxComponent[this.getComponentCount()];

		_list.copyInto(result);

		return result;
    }

    /** Return the Layout Setting Dialog associated with this LayoutManager */
    public SettingsDialog getSettingsDialog() {
		return _dialog;
    }

    /** The settings dialog drives only a layout in a graph: it closes when the layout leaves it. */
    void _setGraph(LxAbstractGraph graph) {
        super._setGraph(graph);
        if (graph == null && _dialog != null) {
            _dialog.dispose();
            _dialog = null;
        }
    }

    protected void directLinks()
	{
		// Each link with path points is reset to exactly two points at the origin. For other
		// components, the same is done to the links the graph reports for them. Links with no path
		// points are left alone.
		for( int i = 0; i < getComponentCount(); i++ ) {
			LxComponent component = getComponent(i);

			if( component instanceof LxAbstractLink ) {

				final LxAbstractLink link = (LxAbstractLink)component;

				if (link.getPathPointCount() > 0) {
					link.removeAllPathPoints();
					link.addPath(0.0, 0.0);
					link.addPath(0.0, 0.0);
				}
			} else {
				final LxAbstractGraph graph = component.getGraph();

				if (graph != null) {
					final LxAbstractLink[] links = graph.getLinks(component);

					for (int j = 0; j < links.length; j++) {
						final LxAbstractLink link = links[j];

						if (link.getPathPointCount() > 0) {
							link.removeAllPathPoints();
							link.addPath(0.0, 0.0);
							link.addPath(0.0, 0.0);
						}
					}
				}
			}
		}
	}

    /** Put the component on the Bottom of the list */
    public void lower(LxComponent comp) {
        // Index 0 is the bottom of the stack and the last index is the top.
        if ( comp == _list.firstElement())
	    	return;

		_list.removeElement(comp);
		_list.insertElementAt(comp, 0);
		fireComponentRestacked(comp);
    }

    /** Put the component on the Top of the list */
    public void raise(LxComponent comp) {
        if ( comp == _list.lastElement())
			return;

		_list.removeElement(comp);
		_list.insertElementAt(comp, _list.size());
		fireComponentRestacked(comp);
    }

    /** <P>Remove a component from the layout.</P> */
    public synchronized void remove(LxComponent component) {
		if (_list.indexOf(component) == -1)
			throw new IllegalArgumentException("bad item");

		_list.removeElement(component);
		fireComponentRemoved(component);
    }
  
    /** <P>Remove a component from the layout.</P> */
    public synchronized void remove(int position) {
		LxComponent element = getComponent(position);

		if (element == null)
			throw new IllegalArgumentException("bad index");

		// remove(LxComponent) already notifies the listeners
		remove(element);
    }
  
    /** <P>Remove all components from the layout.</P> */
    public synchronized void removeAll() {
		// The snapshot is taken before clearing, so listeners can still be told about every
		// removed component. By the time they are called, the list is already empty.
		LxComponent[] elements = getComponents();

		_list.removeAllElements();

		for (int i = 0; i < elements.length; i++) {
			fireComponentRemoved(elements[i]);
		}
    }

    /** Remove a layout listener */
    public void removeLayoutListener(LxLayoutListener listener) {
		_layoutListeners.removeElement(listener);
    }
  
    /** Put the component 1 step down in the list */
    public void stepDown(LxComponent comp) {
        if ( comp == _list.firstElement() )
			return;

		// The index is taken before removal, so the component moves from k to k - 1. Example:
		// [a,b,c] with stepDown(c) becomes [a,c,b].
		int indexOf = _list.indexOf(comp);

		_list.removeElement(comp);
		_list.insertElementAt(comp, indexOf - 1);
		fireComponentRestacked(comp);
    }

    /** Put the component 1 step up in the list */
    public void stepUp(LxComponent comp) {
        if ( comp == _list.lastElement() )
			return;

		// The component moves from index k to k + 1. Example: [a,b,c] with stepUp(a) becomes
		// [b,a,c].
		int indexOf = _list.indexOf(comp);

		_list.removeElement(comp);
		_list.insertElementAt(comp, indexOf + 1);
		fireComponentRestacked(comp);
    }
    
    /**
	 <P>Return whether the layout is propagated to the Layout Managers
	 found among the components.</P>
	 */
    public boolean getPropagate() {
        return _propagate;
    }

    /**
       <P>Run every Layout Manager found among the components.
       Returns 1 if at least one was found, 0 otherwise.</P>
    */
    public int propagate() {
        // Iterates a snapshot. Each nested manager runs under its own execution policy and, if its
        // own propagate flag is set, propagates further.
        LxComponent[] components = this.getComponents();
        boolean arret = false;
    
        for (int i = 0; i < components.length; i++) {
            if ( components[i] instanceof LxLayoutManager ) {
                ((LxLayoutManager)components[i]).run();
                arret=true;
            }
        }
        // Returns 1 if at least one nested manager was run, 0 otherwise.
        return arret?1:0;
    }
  
    public String getFileVersion()
    {
        return _version;
    }
    
    // Start the layout process.
    
    /**
     * <P>Start the layout process, depending on the <code>ExecutionPolicy</code> you gave to LxLayoutManager.</P>
     * <P>It can run in a separate process and the 
     * method returns a code <code>LAYOUT_STARTED</code> after starting this process.</P>
     * <P>It can run performLayout() in the same process and return its result.</P>
     */
    public synchronized int run()
    {
        // In SEPARATE_PROCESS mode, a call made while a thread already exists starts nothing and
        // still returns LAYOUT_STARTED. Propagation to nested managers is not done in this mode.
        if (this.getExecutionPolicy() == SEPARATE_PROCESS) {
            if (_layoutThread == null) {
                // Start normal mode.
                _layoutThread = new LayoutThread(this);
                _layoutThread.setPriority(_threadPriority);
                _layoutThread.start();
            }
            return LAYOUT_STARTED;
        } else {// SAME_PROCESS
            // The result is stored before propagating, so getResult reflects this manager's
            // layout, not a nested one.
            int result = performLayout();
            setResult(result); // keep result of this layout.
            if ( this.getPropagate() == true ) {  propagate();    }
            return result;
        }
    }
    
    // Subclasses override this to implement the layout algorithm.
    protected int performLayout() { 
        return 0; 
    }
    
    /** Thread-safe request to suspend the running layout thread */
    public void suspendLayout()  {
        if (_layoutThread != null )
        {
            _layoutThread.requestSuspend();
        }
    }
  
    /** Thread-safe request to stop the running layout thread */
    public void abortLayout() {
        if (_layoutThread != null ) {
            _layoutThread.requestStop();
        }
    }
  
    /** Thread-safe request to resume the suspended layout thread */
    public void resumeLayout() {
        if (_layoutThread != null ) {
            _layoutThread.requestResume();
        }
    }
  
    /** Wait for the end of the current layout process */
    public void waitEndOfLayout() {
        if (_layoutThread != null ) {
            // An interrupt ends the wait early without rethrowing, so the layout may still be
            // running on return.
            try { _layoutThread.join(); } catch (InterruptedException e ) {}
        }
    }
  
    /** Indicate if a thread is still running */
    public boolean isLayoutRunning() {
        return _layoutThread != null;
    }

    public int getExecutionPolicy() {
        return _executionPolicy;
    }

    public void setExecutionPolicy(int policy)
    {
        _executionPolicy = policy;
    }
       
    /** Return the bounds of all contained objects of this LayoutManager */
    public void getComponentsBounds(Rectangle2D result) {
		int count = getComponentCount();
		Rectangle2D.Double temp = new Rectangle2D.Double();

		boolean firstTime = true;

		// init to zero bounds at upper left corner
		result.setRect(0.0, 0.0, 0.0, 0.0);

		for (int i = 0; i < count; i++) {
			getComponent(i).getStrokedBounds2D(temp);

			// The first rectangle replaces the result rather than being unioned with it, so the
			// origin is not pulled into the bounds. Example: one component at (10,10,5,5) gives
			// (10,10,5,5), not (0,0,15,15).
			if (firstTime) {
				result.setRect(temp);
				firstTime = false;
			} else {
				result.add(temp);	
			}
		}
    }

    public static void main(String[] args) {
		DialogFrame.showConfirmDialog
			(null,
			 "Example Vendor - www.vendor.example \n\n"
			 + "Java version: " + System.getProperty("java.version") + "\n"
			 + "JLOOXLayout version: "+"3.3.0.0"+"\n",
			 "Version Information",
			 JOptionPane.DEFAULT_OPTION,
			 JOptionPane.INFORMATION_MESSAGE);
	
		// Shows the version dialog and then ends the process.
		System.exit(0);
    }

    public void fitManagerToComponentBounds() {
		final Rectangle2D.Double bounds = new Rectangle2D.Double();
	
		this.getComponentsBounds(bounds);
	
		// returned bounds are already stroked
		this.setBounds(bounds);
    }

    public void fitComponentsToManagerBounds(final FitPolicy fitPolicy,
											 final boolean uniformScale,
											 final boolean changeComponents,
											 final boolean centered) {
		if (fitPolicy == FitPolicy.ALWAYS ||
			fitPolicy == FitPolicy.AS_NEEDED) {
			final Rectangle2D contentBounds = new Rectangle2D.Double();
			final Rectangle2D bounds = this.getBounds2D();

			this.getComponentsBounds(contentBounds);

			// Scale is content size over manager size. Content 200x100 in a 100x100 manager gives
			// scaleX 2, scaleY 1. A manager with zero width or height makes the double division
			// give Infinity or NaN. NEVER skips the whole method.
			double scaleX = contentBounds.getWidth() / bounds.getWidth();
			double scaleY = contentBounds.getHeight() / bounds.getHeight();
	    
			if (fitPolicy == FitPolicy.AS_NEEDED) {
				// AS_NEEDED only shrinks: content smaller than the manager keeps scale 1.
				if (scaleX < 1.0) scaleX = 1.0;
				if (scaleY < 1.0) scaleY = 1.0;
			}

			if (changeComponents) {
				if (uniformScale &&
					(scaleX != 1.0 || scaleY != 1.0)) {
					// Uniform scaling uses the larger factor on both axes, so the content fits on
					// both.
					scaleX = scaleY = Math.max(scaleX, scaleY);
				}

				final int contentCount = this.getComponentCount();
		    
				Rectangle2D elementBounds = new Rectangle2D.Double();
				for (int i = 0; i < contentCount; i++) {
					final LxComponent element = this.getComponent(i);
		
					element.getStrokedBounds2D(elementBounds);
		
					// Both position and size are scaled, and positions are taken relative to the
					// content's top-left corner and moved to the manager's corner.
					element.setBounds
						((elementBounds.getX() - contentBounds.getX()) / scaleX + bounds.getX(),
						 (elementBounds.getY() - contentBounds.getY()) / scaleY + bounds.getY(),
						 elementBounds.getWidth() / scaleX,
						 elementBounds.getHeight() / scaleY);
				}
			} else {
				if (uniformScale) {
					scaleX = scaleY = Math.max(scaleX, scaleY);

					if (centered) {
						// Centred mode splits the leftover space evenly on each side. Example:
						// manager width 100 and scaled content width 60 give an offset of 20.
						bounds.setRect
							(bounds.getX() + (bounds.getWidth() - contentBounds.getWidth() / scaleX) * 0.5,
							 bounds.getY() + (bounds.getHeight() - contentBounds.getHeight() / scaleY) * 0.5,
							 contentBounds.getWidth() / scaleX,
							 contentBounds.getHeight() / scaleY);
					} else {
						bounds.setRect
							(bounds.getX(),
							 bounds.getY(),
							 contentBounds.getWidth() / scaleX,
							 contentBounds.getHeight() / scaleY);
					}
				}

				final int contentCount = this.getComponentCount();
		    
				Rectangle2D elementBounds = new Rectangle2D.Double();
				for (int i = 0; i < contentCount; i++) {
					final LxComponent element = this.getComponent(i);

					element.getStrokedBounds2D(elementBounds);

					if (element instanceof LxAbstractLink) {
						element.setBounds
							((elementBounds.getX() - contentBounds.getX()) / scaleX + bounds.getX(),
							 (elementBounds.getY() - contentBounds.getY()) / scaleY + bounds.getY(),
							 elementBounds.getWidth() / scaleX,
							 elementBounds.getHeight() / scaleY);
					} else {
						double newX = 0.0;
						final double elementCenterX = elementBounds.getCenterX() - contentBounds.getX();
						if (scaleX != 1.0) {
							// A component whose centre lies in the left half keeps its scaled
							// distance from the left edge; one in the right half keeps its scaled
							// distance from the right edge. Its size is unchanged. Example:
							// content spans x 0..200, manager x 0..100, scaleX 2. A component at x
							// 20 moves to x 10. A component at x 150 with width 20 has a right gap
							// of 30, which scales to 15, so it moves to 100 - 15 - 20 = 65.
							if (elementCenterX <= contentBounds.getWidth() / 2) {
								newX = (elementBounds.getX() - contentBounds.getX()) / scaleX + bounds.getX();
							} else {
								newX = bounds.getX() + bounds.getWidth() -
									(contentBounds.getX() + contentBounds.getWidth()
									 - (elementBounds.getX() + elementBounds.getWidth())) / scaleX
									- elementBounds.getWidth();
							}
						} else {
							// At scale 1 this is a pure translation that keeps relative positions.
							newX = elementBounds.getX() - contentBounds.getX() + bounds.getX();
						}
			    
						double newY = 0.0;
						final double elementCenterY = elementBounds.getCenterY() - contentBounds.getY();
						if (scaleY != 1.0) {
							if (elementCenterY <= contentBounds.getHeight() / 2) {
								newY = (elementBounds.getY() - contentBounds.getY()) / scaleY + bounds.getY();
							} else {
								newY = bounds.getY() + bounds.getHeight() -
									(contentBounds.getY() + contentBounds.getHeight()
									 - (elementBounds.getY() + elementBounds.getHeight())) / scaleY
									- elementBounds.getHeight();
							}
						} else {
							newY = elementBounds.getY() - contentBounds.getY() + bounds.getY();
						}
			    
						element.setX(newX);
						element.setY(newY);
					}
				}
			}
		}
    }

    synchronized private void cleanThreadReference() { _layoutThread=null; }
    synchronized private void setResult(int result)  { _lastLayoutResult=result; }
    synchronized  public int getResult()    { return  _lastLayoutResult; }

    /** <P>Can affect how much computing power can be soaked.</P> 
	<code>Thread.MIN_PRIORITY</code>; 
	<code>Thread.MAX_PRIORITY</code>; 
	<code>Thread.NORM_PRIORITY</code>
    */
    public void setLayoutPriority(int i) {  _threadPriority=i; }

    /** Return the priority of this layout */
    public int getLayoutPriority() { return _threadPriority; }

    /** <P>Hook for work before the layout; does nothing by default.</P> */
    public void preLayoutProcess() { }

    /** <P>Hook for work after the layout; does nothing by default.</P> */
    public void postLayoutProcess() { }

    /** Set the propagate attribute */
    public void setPropagate(boolean p) {
        _propagate=p;
    }

    /** Create generic Dialog for settings */
    protected SettingsDialog createSettingsDialog() {
        return new SettingsDialog(this);
    }

    /** Fire Add Event to the listener */
    protected void fireComponentAdded(LxComponent component) {
        // Listeners are called in registration order, on the calling thread.
        LxLayoutEvent event = new LxLayoutEvent(this, 300, component);
            for (int i = 0; i < _layoutListeners.size(); i++)
            ((LxLayoutListener)_layoutListeners.elementAt(i)).componentAdded(event);
    }
  
    /** Fire Remove Event to the listener */
    protected void fireComponentRemoved(LxComponent component) {
        LxLayoutEvent event = new LxLayoutEvent(this, 301, component);
            for (int i = 0; i < _layoutListeners.size(); i++)
            ((LxLayoutListener)_layoutListeners.elementAt(i)).componentRemoved(event);
    }
  
    /** Fire Restack Event to the listener */
    protected void fireComponentRestacked(LxComponent component) {
        LxLayoutEvent event = new LxLayoutEvent(this, 302, component);
            for (int i = 0; i < _layoutListeners.size(); i++)
            ((LxLayoutListener)_layoutListeners.elementAt(i)).componentRestacked(event);
    }
  
    /** Return the Frame containing the first view of the graph, or null */
    private Frame getFrame() {
        if ( this.getGraph() == null ) {
            return null;
        }
        // Walks up from the first view of the graph to its enclosing Frame. Returns null when
        // there is no graph or no Frame above it.
        Component comp = ((LxAbstractGraph)this.getGraph()).getView(0);
        
        while ( comp != null ) {
            if ( comp instanceof Frame ) {
                return (Frame)comp;
            }
            comp = comp.getParent();
        }
        return null;
    }


    /**
	 <P>At last, a post constructor function. Called by all the constructors. 
	 <code>JLOOXLayout-evaluation-version</code> warning dialog 
	 is performed here.</P>*/
    private final void postConstructor() {
        // The check runs at most once per class load, whichever constructor runs first.
        if ( !_JLooxLayoutOKTestDone ) {
            _JLooxLayoutOKTestDone = true;
            
            // the check is only done when the TnB class is present
            try { 
        	    String pkg = ("com/gardaria/jloox").replace('/', '.');
                Class.forName(pkg+".TnB"); 
            }
            catch (Exception checkt) {
                // Without this class on the classpath, no check is made at all.
                return;
            }

            // bypass any other test when the TnBL class is present.
            try {
          	    String pkg = ("com/gardaria/jloox").replace('/', '.');
                Class.forName(pkg+".TnBL"); 
            }
            catch (Exception check) {
                // The message is printed to standard output instead of a dialog when the editor
                // class below can be loaded.
                boolean show_dialog = true;    // assume NOT running in JBuilder: show a message box
                try {
                    Class.forName("com.borland.jbcl.editors.FileNameEditor"); 
                    show_dialog = false;       // running in JBuilder: print the message instead
                }
                catch (Exception alternative_dialog) {}

                String version_msg="";
                boolean EOF = false;
                ResourceBundle resources = ResourceBundle.getBundle((String)(("com/gardaria/jloox").replace('/', '.')+".layout.resources.Resources"));
                
                String unCrypted = "";
                String crypt = "";
                try {  crypt = resources.getString("id-version"); }
                catch (Exception noProp) {}
                try {  unCrypted = resources.getString("id-release"); }
                catch (Exception noProp) {}        
                
                // If either resource value is missing or has at most one character, the copy is
                // treated as expired.
                if ( crypt.length() > 1 && unCrypted.length() > 1) {
                    char[] deCrypted = new char[ crypt.length() ];
                    // Each character is lowered by its index plus 3. The resulting text is split
                    // on '*' into year, month and day.
                    for (int i = 0; i < crypt.length(); i++) {  deCrypted[i] = (char)(crypt.charAt(i) - i - 3); }
                    String from = new String(deCrypted);
                    
                    deCrypted = new char[ unCrypted.length() ];
                    for (int i = 0; i < unCrypted.length(); i++) {  deCrypted[i] = (char)(unCrypted.charAt(i) - i - 3); }
                    String until = new String(deCrypted);
                    
                    Calendar startDate = java.util.Calendar.getInstance();
                    StringTokenizer strTokStart =  new StringTokenizer(from,"*");
                    startDate.set(java.util.Calendar.YEAR, Integer.parseInt(strTokStart.nextToken()) );
                    // Calendar.MONTH is zero-based, so the parsed month is used as is.
                    startDate.set(java.util.Calendar.MONTH, Integer.parseInt(strTokStart.nextToken()) );
                    startDate.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(strTokStart.nextToken()) );
                    // The window runs from the start of the first day to 23:59:59 on the last day.
                    // Before or after it counts as expired.
                    startDate.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    startDate.set(java.util.Calendar.MINUTE, 0);
                    startDate.set(java.util.Calendar.SECOND, 0);
                    
                    Calendar endDate = java.util.Calendar.getInstance();
                    StringTokenizer strTokEnd =  new StringTokenizer(until,"*");
                    endDate.set(java.util.Calendar.YEAR, Integer.parseInt(strTokEnd.nextToken()) );
                    endDate.set(java.util.Calendar.MONTH, Integer.parseInt(strTokEnd.nextToken()) );
                    endDate.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(strTokEnd.nextToken()) );
                    endDate.set(java.util.Calendar.HOUR_OF_DAY, 23);
                    endDate.set(java.util.Calendar.MINUTE, 59);
                    endDate.set(java.util.Calendar.SECOND, 59);
                    
                    java.util.Calendar now = java.util.Calendar.getInstance();
                    if (now.before(startDate))  {  EOF = true;  }
                    if (now.after(endDate))     {  EOF = true;  }

                    DateFormat formatter = DateFormat.getDateInstance();
                    formatter.setCalendar(endDate);
                    version_msg = new String("This version will expire on "+ formatter.format(endDate.getTime()) +"\n\n");                    
                }
                else { EOF = true; }
                
                if (EOF) {  
                    version_msg = new String("SORRY, THIS VERSION NO LONGER AVAILABLE...\n\n");
                    shouldExit = true;
                }
                
                String str =  "This is an evaluation copy of JLOOXLayout\n\n"
                    +  version_msg
                    + "To register your license, please contact your local\n"
                    + "vendor by phone fax or by Email:\n\n"
                    + "info@vendor.example  (United States, Canada & South America)\n" 
                    + "info-europe@vendor.example (Europe)\n";
                if (show_dialog) {
                    DialogFrame.showConfirmDialog( null, str, "JLOOXLayout", JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
                }
                else {
                    System.out.println(str);
                }
            
                // On expiry the process exits after the message. shouldExit is set even when exit
                // is not reached.
                if (EOF) {
                    try { 
                        Thread.sleep(1);
                        System.exit(0);
                    }
                    catch (Exception ex) {}
                }
            } // catch
        }// if test already done
    }


    //////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    //////////////////////////////////////////////////////////////////////

    /**
     * This is a light implementation of a layout thread.
     * Override it and redefine the <code>run</code>method to 
     * support other requirement (ie: with progress widget).
     */
    public static class LayoutThread extends Thread
    {
        private boolean _isSuspended;
        private boolean _isStopped;
        private final LxLayoutManager layout;

        public LayoutThread(LxLayoutManager theLay) {
		layout       = theLay;
		_isSuspended = false;
		_isStopped   = false;
        }

        /**
         * notify wakes a thread waiting in isGoing, so a stop takes effect while suspended.
         */
        public synchronized void requestStop() {
		_isStopped = true;
		notify();
        }

        /**
         * Only sets the flag. The thread pauses when it next calls isGoing, which means
         * performLayout must poll isGoing for suspend, resume or abort to have any effect.
         */
        public synchronized void requestSuspend() {
		_isSuspended = true;
        }

        public synchronized void requestResume() {
		// Notifies only when actually suspended, so resuming a running thread does nothing.
		if (_isSuspended) {
			_isSuspended = false;
			notify();
		}
        }

        /**
         * Recurses only into JPanel children. Other JComponents are enabled or disabled
         * themselves, and non-Swing components are skipped.
         */
        void setEnabledComponent(JComponent p,boolean flag) {
		Component[] comp = p.getComponents();
		for (int i=0; i< comp.length; i++) {
			if (comp[i] instanceof JComponent) {
				if (comp[i] instanceof JPanel) {
					setEnabledComponent((JComponent)comp[i],flag);
				}
				else {
					((JComponent)comp[i]).setEnabled(flag);
                }
			}
		}
        }

        public synchronized boolean isGoing() {
		// Blocks while suspended, unless a stop has been requested. An interrupt is swallowed and
		// waiting resumes. Returns false once a stop was requested, even while suspended.
		while (_isSuspended  && (!_isStopped)) {
			try { wait(); }
			catch (InterruptedException e) {}
		}
		return !_isStopped;
        }

        public void run() {
		// Holds the manager's monitor for the whole layout. The synchronized run(), add, remove
		// and removeAll on the same manager block until the thread finishes.
		synchronized(this.layout) {
			if(layout._dialog!=null) {
				// Disable Dialog interface here
				setEnabledComponent(layout._dialog.getMainPanel(),false);
				layout._dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			}
		
			// Perform layout if it is possible
			int result = layout.performLayout();
			layout.setResult(result);
		
			// Enabled Dialog interface again
			if(layout._dialog!=null) {
				setEnabledComponent(layout._dialog.getMainPanel(),true);
				layout._dialog.setCursor(null);
			}
			// The thread reference is cleared only here, after the result is stored.
			// isLayoutRunning stays true until this point, and run() starts no second thread
			// before it.
			layout.cleanThreadReference();
		}
        }
    }

    /**
     * Action to start an interactive dialog to set parameters.
     */
    private static final class SettingsDialogAction extends LxAbstractAction {
        private final LxLayoutManager layout;

        SettingsDialogAction(LxLayoutManager layout) {
            super(SETTINGS_DIALOG_ACTION,
                  "Layout settings",
                  "Popup the layout settings dialog box.",
                  null,
                  true
                  );
            this.layout = layout;
        }

        public void processAction(ActionEvent actionevent) {
            // The dialog is created on first use and reused afterwards. It is positioned relative
            // to its owner only the first time.
            if (layout._dialog == null) {
                layout._dialog = layout.createSettingsDialog();
                layout._dialog.setLocationRelativeTo(layout._dialog.getOwner());
                layout._dialog.setVisible(true);
            } else {
                layout._dialog.setVisible(true);
            }
        }
    }

    /**
     * Represents the ways in which the components may be fitted to the
     * Layout Manager bounds.
     */
    public static class FitPolicy {
        /**
         * This list must be declared before the constants below. Static initialisers run in text
         * order, and each constructor adds itself to the list, so the list has to exist by then.
         */
        private static List fitPolicies = new ArrayList();

        /**
         * Create the component components rectangle to be equal to the 
         * the Layout Manager view rectangle.
         */
        public static final FitPolicy ALWAYS    = new FitPolicy(0, "Always");

        /**
         * Create the component components rectangle lesser of equal to
         * that of the the Layout Manager view rectangle.
         */
        public static final FitPolicy AS_NEEDED = new FitPolicy(1, "As needed");

        /**
         * Don't modify the component components rectangle.
         */
        public static final FitPolicy NEVER     = new FitPolicy(2, "Never");

        private String name;
        private int value;
        
        protected FitPolicy(int value, String name) {
            this.value = value;
            this.name  = name;
            // Registration follows construction order, so getPolicies lists ALWAYS, AS_NEEDED,
            // NEVER. Instances of subclasses are appended after them.
            fitPolicies.add(this);
        }

        public static List getPolicies() {
            return Collections.unmodifiableList(fitPolicies);
        }

        public String getName() {
            return name;
        }

        public static FitPolicy readFromJLX(InputStream istream) throws IOException {
            final int value = LxSaveUtils.readInt(istream);

            for (Iterator it = fitPolicies.iterator(); it.hasNext(); ) {
                final FitPolicy fitPolicy = (FitPolicy)it.next();

                if (fitPolicy.getIntValue() == value) {
                    return fitPolicy;
                }
            }

            // An unknown stored value yields null, not an exception.
            return null;
        }

        public int getIntValue() {
            return value;
        }

        public void saveAsJLX(OutputStream ostream) throws IOException {
            LxSaveUtils.writeInt(ostream, this.getIntValue());
        }
    }

    /**
     * Generic dialog for the settings of a layout.
     */
    public static class SettingsDialog extends JDialog
    {
	
	public static final int stdSpacing = 6;
	public static final Insets stdInsets = new Insets(3,3,3,3);
	public static final Border stdBorder = new CompoundBorder(new EtchedBorder(),new EmptyBorder(stdSpacing,stdSpacing,stdSpacing,stdSpacing));
	public static final Border stdHalfBorder = new CompoundBorder(new EtchedBorder(),new EmptyBorder(stdInsets));
	
	private static final String ACTION = "settings-dialog";
	
	private static final String DIALOG_APPLY = "settings-dialogApplyLabel";
	private static final String DIALOG_CLOSE = "settings-dialogCloseLabel";
	private static final String DIALOG_REORDER = "settings-dialogReorderLabel";
	private static final String DIALOG_PROPAGATION = "settings-dialogPropagationLabel";
	private static final String DIALOG_PROPAGATE = "settings-dialogPropagateLabel";
	private static final String DIALOG_ERROR_TITLE = "settings-dialogErrorTitle";
	private static final String DIALOG_NUMBER_ERROR = "settings-dialogNumberErrorLabel";
	
	private boolean _doubleParseSuccess=true;
	
	private LxLayoutManager _layout;
	
	private JPanel _mainPanel;
	
	//Listeners added here are fired by apply() before the layout is run.
	private final Vector _applyListeners=new Vector();


        /**
         * The SettingsDialog is owned by the Frame containing
         * the first view of the graph of `layout'.
         */
        public SettingsDialog(final LxLayoutManager layout) {
		// With a null Frame, Swing gives the dialog a shared hidden owner.
		super(layout.getFrame());

		_layout = layout;

		_mainPanel = new JPanel();
		JPanel buttonPanel = new JPanel();

		final JCheckBox propagateBox = new JCheckBox(" "+Resources.get(DIALOG_PROPAGATE,"Propagate"), layout.getPropagate());

		JPanel propagationPanel = new JPanel(new BorderLayout());
		propagationPanel.setBorder(stdBorder);
		propagationPanel.add("North",new JLabel(Resources.get(DIALOG_PROPAGATION,"Propagation")));
		propagationPanel.add("West",Box.createHorizontalStrut(20));
		propagationPanel.add("Center",propagateBox);
	
		_mainPanel.setLayout(new BoxLayout(_mainPanel, BoxLayout.Y_AXIS));
		_mainPanel.setBorder(new EmptyBorder(stdSpacing,stdSpacing,stdSpacing,stdSpacing));
		_mainPanel.add(propagationPanel);
		_mainPanel.add(Box.createVerticalStrut(stdSpacing));
	
		//same for each layout manager:
		JButton applyButton = new JButton(Resources.get(DIALOG_APPLY,"Apply"));
		applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (layout.isLayoutRunning()) return;
					// The propagate flag is stored before apply, so the layout run by apply
					// already uses it.
					layout.setPropagate(propagateBox.isSelected());
					apply(e);
				}
			});
		buttonPanel.add(applyButton);
		getRootPane().setDefaultButton(applyButton);

		JButton runButton = new JButton(Resources.get(DIALOG_REORDER,"Reorder"));
		runButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Runs with the current settings without calling the apply listeners.
					if (!_layout.isLayoutRunning()) _layout.run();
				}
			});
		buttonPanel.add(runButton);
		this._focusButton = runButton;
	
		JButton closeButton = new JButton(Resources.get(DIALOG_CLOSE,"Close"));
		closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			});
		buttonPanel.add(closeButton);

		final ActionListener aa = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setVisible(false);
				}
			};
	
		// The escape character closes the dialog from anywhere in the window.
		final KeyStroke ks = KeyStroke.getKeyStroke('\u001b');
	
		this.getRootPane().registerKeyboardAction(aa,ks,JComponent.WHEN_IN_FOCUSED_WINDOW);
	
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getContentPane().add(_mainPanel, BorderLayout.CENTER);
	
		// closing the window acts like the Close button
		this.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					closeButton.doClick();
				}
			});
        }
	
        /** Adds a listener called by apply() before the layout is run, so the
	    user can do some job beforehand. */
        public void addApplyListener (ActionListener l) { _applyListeners.add (l); }
	
        public JPanel getMainPanel () { return _mainPanel; }
	
        private JButton _focusButton;
	
        public void setVisible(boolean flag) {
		// give the focus to the Reorder button when shown
		super.setVisible(flag);
		// Focus is requested after the dialog is shown. The dialog is not modal, so this runs
		// straight away.
		if (flag) _focusButton.requestFocus();
	}
	
        /**
         * All the apply listeners are called, then the layout is run
         * if no field failed to parse.
         */
        public void apply(ActionEvent ae) {
		// The flag is reset first, so only failures during this apply block the run.
		_doubleParseSuccess=true;
		// Listeners are called in reverse order of registration. A JDoubleField read that fails
		// clears the flag.
		for(int i=_applyListeners.size()-1; i>=0; i--) {
			ActionListener l = (ActionListener) _applyListeners.get (i);
			l.actionPerformed (ae);
		}
		if (_doubleParseSuccess)
			_layout.run();
        }
	
        public class JDoubleField extends JTextField
		{
			final SettingsDialog owner;
		
			public JDoubleField(final double defaultValue) {
				// The field is 6 columns wide. Its text is checked on Enter and on loss of focus.
				super(6);
				this.owner = SettingsDialog.this;
				setText(""+defaultValue);
				this.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							(JDoubleField.this).getValue();
						}
					});
				this.addFocusListener(new FocusAdapter() {
						public void focusLost(FocusEvent e) {
							(JDoubleField.this).getValue();
						}
					});
			}
		
			public double getValue() {
				try {
					return Double.valueOf(getText()).doubleValue();
				} catch (NumberFormatException nfExc) {
					JOptionPane.showConfirmDialog(this,
												  Resources.get(DIALOG_NUMBER_ERROR,"Field content is not a valid real number"),
												  Resources.get(DIALOG_ERROR_TITLE,"Layout error"),	
												  JOptionPane.DEFAULT_OPTION,
												  JOptionPane.ERROR_MESSAGE);
					selectAll();
					requestFocus();
					// Clearing the owner's flag makes the current apply skip the layout run.
					owner._doubleParseSuccess = false;
					// Callers get NaN for unparsable text, after the field has been reselected and
					// refocused.
					return Double.NaN;
				}
			}
		}
		
    }
}
