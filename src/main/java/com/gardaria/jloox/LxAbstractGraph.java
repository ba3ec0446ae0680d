/*
 * Keeps the components of a drawing in stacking order, together with the views showing them, the
 * selection and the listeners for additions, selection and modification. Every mutating call ends
 * in setModified(true), which feeds an undo scheme built on whole-graph snapshots: the graph is
 * serialized with saveAsJLX, and undo or redo clears it and reads a stored snapshot back. Changes
 * are grouped either by a startUndoEdit/finishUndoEdit bracket or, outside one, per event-dispatch
 * cycle through invokeLater. A Swing timer moves components along their trajectories, and copy and
 * paste go through the same file format with one clipboard shared by all graphs.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * A graph: the ordered components (index 0 at the bottom), the links between them, the views
 * that show it and the selection.
 */
public abstract class LxAbstractGraph implements LxContainer
{
    /**
     * Stacking order: index 0 is painted first, so later entries lie on top.
     */
    private final Vector _components = new Vector();
    private final Vector _views = new Vector();
    /**
     * Kept equal to the selected components by _selectionChanged, in the order they were selected.
     */
    private final Vector _selection = new Vector();
    private final Vector _containerListeners = new Vector();
    private final Vector _itemListeners = new Vector();
    private final Vector _modifiedListeners = new Vector();
    private final Vector _unlockedItemListeners = new Vector();
    private final Vector _undoListeners = new Vector();
    private boolean _modified = false;
    /**
     * Taken from Lx when the graph is created; a later change of that default does not reach this
     * field.
     */
    private String _encoding = Lx.getDefaultEncoding();
    /** The graph before the undo edit being recorded, and how deep the edits nest. */
    private byte[] _undoBefore = null;
    /**
     * The name given by the outermost open edit; nested starts leave it alone.
     */
    private String _undoName = null;
    private int _undoDepth = 0;
    /** The graph as the last edit left it, and the count of the resets of that state. */
    private byte[] _lastState = null;
    private int _generation = 0;
    /**
     * Set while a deferred flush is queued, so one batch of changes schedules a single
     * invokeLater.
     */
    private boolean _pending = false;
    /** The view the user works in, for the actions that need one. */
    LxAbstractView _activeView = null;
    /**
     * Built on the first getActions and reused after.
     */
    private LxAbstractAction[] _actions = null;
    /** The speed of a new graph's components on their trajectories, in pixels per second. */
    public static final double DEFAULT_ANIMATION_SPEED = 50;
    /** The speed of the components on their trajectories, in pixels per second. */
    private double _animationSpeed = DEFAULT_ANIMATION_SPEED;
    /** Moves the components on their trajectories while one has a trajectory. */
    private final javax.swing.Timer _animator = new javax.swing.Timer(40, e -> _animate());
    /**
     * Time of the previous animation step in milliseconds; the next step's length comes from the
     * gap since it.
     */
    private long _lastStep = 0;
    /** Set while the animator moves components: those moves are no edit. */
    private boolean _animating = false;
    /** What copySelection copied, in the graph file format; shared by every graph. */
    private static byte[] _clipboard = null;

    // ---------------------------------------------------------------- components

    public void add(LxComponent component)
    {
        // Detaching first means the append index below is read after the removal, so re-adding a
        // component of this graph puts it on top.
        if(component.getGraph() != null)
            component.getGraph().remove(component);
        add(component, _components.size());
    }

    /** Adds the component at stacking position <code>index</code>. */
    public void add(LxComponent component, int index)
    {
        if(component.getGraph() != null)
            component.getGraph().remove(component);
        _components.insertElementAt(component, index);
        component._setGraph(this);
        // A component already selected when added enters the selection list directly, without an
        // item event.
        if(component.isSelected())
            _selection.addElement(component);
        if(component.getTrajectory() != null)
            _startAnimation();
        _fireContainer(LxContainerEvent.COMPONENT_ADDED, component);
        component.fireVisualChanged();
        // Marking the graph modified also records the addition for undo.
        setModified(true);
    }

    public void remove(LxComponent component)
    {
        // A component not in this graph is ignored, so a second remove does nothing.
        if(!_components.contains(component))
            return;
        // Views are told before the component leaves the graph, while it can still report its
        // area.
        component.fireVisualChanged();
        // Deselecting while still attached lets the selection list and the item listeners be
        // updated.
        if(component.isSelected())
            component.setSelected(false);
        _components.removeElement(component);
        component._setGraph(null);
        _fireContainer(LxContainerEvent.COMPONENT_REMOVED, component);
        setModified(true);
    }

    public void removeAll()
    {
        LxComponent[] components = getComponents();
        // Works on a copy, top first, since each remove shrinks the vector.
        for(int i = components.length - 1; i >= 0; i--)
            remove(components[i]);
    }

    public LxComponent getComponent(int index)
    {
        return (LxComponent)_components.elementAt(index);
    }

    /** The first component named <code>name</code>, or null. */
    public LxComponent getComponent(String name)
    {
        // A null name matches nothing; among components of the same name the lowest one wins.
        for(int i = 0; i < _components.size(); i++)
            if(name != null && name.equals(getComponent(i).getName()))
                return getComponent(i);
        return null;
    }

    public int getComponentCount()
    {
        return _components.size();
    }

    public int getComponentIndex(LxComponent component)
    {
        return _components.indexOf(component);
    }

    /** All the components, links included, bottom first. */
    public LxComponent[] getComponents()
    {
        LxComponent[] components = new LxComponent[_components.size()];
        _components.copyInto(components);
        return components;
    }

    /** Moves <code>component</code> to stacking position <code>index</code>. */
    public void setComponentIndex(LxComponent component, int index)
    {
        // A component not in this graph is ignored.
        if(!_components.removeElement(component))
            return;
        // The index is clamped after the removal: with 5 components, stepUp on the top one asks
        // for 5, the list holds 4 after removal, and it goes back to index 4; stepDown on the
        // bottom one asks for -1 and stays at 0.
        _components.insertElementAt(component, Math.max(0, Math.min(index, _components.size())));
        _fireContainer(LxContainerEvent.COMPONENT_RESTACKED, component);
        component.fireVisualChanged();
        setModified(true);
    }

    /** Puts <code>component</code> on top of the others. */
    public void raise(LxComponent component)
    {
        setComponentIndex(component, _components.size());
    }

    /** Puts <code>component</code> under the others. */
    public void lower(LxComponent component)
    {
        setComponentIndex(component, 0);
    }

    /** Moves <code>component</code> one step up. */
    public void stepUp(LxComponent component)
    {
        setComponentIndex(component, getComponentIndex(component) + 1);
    }

    /** Moves <code>component</code> one step down. */
    public void stepDown(LxComponent component)
    {
        setComponentIndex(component, getComponentIndex(component) - 1);
    }

    /** The links attached to <code>component</code> by either end. */
    public LxAbstractLink[] getLinks(LxComponent component)
    {
        Vector links = new Vector();
        for(int i = 0; i < _components.size(); i++)
        {
            Object c = _components.elementAt(i);
            if(!(c instanceof LxAbstractLink))
                continue;
            LxAbstractLink link = (LxAbstractLink)c;
            LxHandle h1 = link.getHandle1(), h2 = link.getHandle2();
            // Either end may be null; only a direct attachment to component counts, not one to an
            // element inside it.
            if((h1 != null && h1.getComponent() == component) || (h2 != null && h2.getComponent() == component))
                links.addElement(link);
        }
        LxAbstractLink[] result = new LxAbstractLink[links.size()];
        links.copyInto(result);
        return result;
    }

    /** The union of the components' bounds. */
    public Rectangle2D getBounds2D()
    {
        Rectangle2D r = null;
        for(int i = 0; i < _components.size(); i++)
        {
            Rectangle2D b = getComponent(i).getStrokedBounds2D();
            if(r == null)
                r = b;
            else
                r.add(b);
        }
        // An empty graph gives an empty rectangle at the origin.
        return r == null ? new Rectangle2D.Double() : r;
    }

    public void addContainerListener(LxContainerListener listener)
    {
        _containerListeners.addElement(listener);
    }

    public void removeContainerListener(LxContainerListener listener)
    {
        _containerListeners.removeElement(listener);
    }

    private void _fireContainer(int id, LxComponent component)
    {
        LxContainerEvent e = new LxContainerEvent(this, id, component);
        // Listeners are copied so they may unregister while being told; any id other than added or
        // removed is sent as a restack.
        Object[] listeners = _containerListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
        {
            LxContainerListener l = (LxContainerListener)listeners[i];
            if(id == LxContainerEvent.COMPONENT_ADDED)
                l.componentAdded(e);
            else if(id == LxContainerEvent.COMPONENT_REMOVED)
                l.componentRemoved(e);
            else
                l.componentRestacked(e);
        }
    }

    /** Called by a component that moved, was resized or changed its shape. */
    void _componentChanged(LxComponent component)
    {
        // Moves made by the animator do not mark the graph modified, so no undo edit is recorded
        // per frame.
        if(_animating)
            return;
        setModified(true);
    }

    // ---------------------------------------------------------------- animation

    public double getAnimationSpeed()
    {
        return _animationSpeed;
    }

    public void setAnimationSpeed(double speed)
    {
        _animationSpeed = speed;
    }

    void _startAnimation()
    {
        if(!_animator.isRunning())
        {
            // Resetting the step clock keeps the idle time before the start out of the first step.
            _lastStep = System.currentTimeMillis();
            _animator.start();
        }
    }

    /** Moves each component with a trajectory in the graph as far as the time since the last step takes it. */
    private void _animate()
    {
        long now = System.currentTimeMillis();
        // Distance for this step is speed times elapsed seconds, e.g. 50 pixels per second over 40
        // ms gives 2.0.
        double step = _animationSpeed * (now - _lastStep) / 1000.0;
        _lastStep = now;
        boolean moving = false;
        _animating = true;
        try
        {
            for(int i = 0; i < _components.size(); i++)
            {
                LxComponent c = getComponent(i);
                // Only a trajectory that is a vectorial still in this graph is followed; a
                // component whose trajectory left the graph stays where it is.
                if(c.getTrajectory() instanceof LxVectorial && _components.contains(c.getTrajectory()))
                {
                    moving = true;
                    c._followTrajectory(step);
                }
            }
        }
        finally
        {
            // Cleared in finally so a failing step cannot leave later real changes unrecorded.
            _animating = false;
        }
        // With nothing left to move the timer stops; adding a component that has a trajectory
        // starts it again.
        if(!moving)
            _animator.stop();
    }

    // ---------------------------------------------------------------- views

    /** Creates a view of this graph. */
    public LxAbstractView addView()
    {
        LxView view = new LxView();
        view.setGraph(this);
        return view;
    }

    void _addView(LxAbstractView view)
    {
        // A view is listed at most once.
        if(!_views.contains(view))
            _views.addElement(view);
    }

    void _removeView(LxAbstractView view)
    {
        _views.removeElement(view);
    }

    /** The view at <code>index</code>, or null if there is none. */
    public LxAbstractView getView(int index)
    {
        return index < _views.size() ? (LxAbstractView)_views.elementAt(index) : null;
    }

    public int getViewCount()
    {
        return _views.size();
    }

    void _repaint(Rectangle2D r)
    {
        // Every view repaints in full.
        for(int i = 0; i < _views.size(); i++)
            getView(i).repaint();
    }

    // ---------------------------------------------------------------- selection

    /** The selected components, in the order they were selected. */
    public Object[] getSelectedObjects()
    {
        LxComponent[] selection = new LxComponent[_selection.size()];
        _selection.copyInto(selection);
        return selection;
    }

    public int getSelectedObjectCount()
    {
        return _selection.size();
    }

    public LxComponent getSelectedObject(int index)
    {
        return index < _selection.size() ? (LxComponent)_selection.elementAt(index) : null;
    }

    /** The selected components that are not locked. */
    public LxComponent[] getUnlockedSelectedObjects()
    {
        Vector v = new Vector();
        for(int i = 0; i < _selection.size(); i++)
            if(!getSelectedObject(i).isLocked())
                v.addElement(_selection.elementAt(i));
        LxComponent[] result = new LxComponent[v.size()];
        v.copyInto(result);
        return result;
    }

    public int getUnlockedSelectedObjectCount()
    {
        return getUnlockedSelectedObjects().length;
    }

    public void selectAll()
    {
        for(int i = 0; i < _components.size(); i++)
            getComponent(i).setSelected(true);
    }

    public void unselectAll()
    {
        // Iterates a copy, since each setSelected(false) takes the component out of _selection
        // through _selectionChanged.
        Object[] selection = getSelectedObjects();
        for(int i = 0; i < selection.length; i++)
            ((LxComponent)selection[i]).setSelected(false);
    }

    public void addItemListener(ItemListener listener)
    {
        _itemListeners.addElement(listener);
    }

    public void removeItemListener(ItemListener listener)
    {
        _itemListeners.removeElement(listener);
    }

    /** Like addItemListener, for the selection changes of unlocked components only. */
    public void addUnlockedItemListener(ItemListener listener)
    {
        _unlockedItemListeners.addElement(listener);
    }

    public void removeUnlockedItemListener(ItemListener listener)
    {
        _unlockedItemListeners.removeElement(listener);
    }

    /** Called by a component of this graph whose selected state changed. */
    void _selectionChanged(LxComponent component)
    {
        boolean selected = component.isSelected();
        if(selected)
            _selection.addElement(component);
        else
            _selection.removeElement(component);
        // ItemEvent requires an ItemSelectable source, which a new java.awt.List supplies;
        // listeners find the component as the event's item.
        ItemEvent e = new ItemEvent(new java.awt.List(), ItemEvent.ITEM_STATE_CHANGED, component,
                                    selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        Object[] listeners = _itemListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((ItemListener)listeners[i]).itemStateChanged(e);
        // Locked components reach only the general item listeners.
        listeners = component.isLocked() ? new Object[0] : _unlockedItemListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((ItemListener)listeners[i]).itemStateChanged(e);
    }

    // ---------------------------------------------------------------- state

    public boolean isModified()
    {
        return _modified;
    }

    /**
     * A change that marks the graph modified is recorded as an undo edit. An unmodified graph
     * starts a new undo history, whose first state is the graph as it is.
     */
    public void setModified(boolean modified)
    {
        // True queues an undo edit; false, while undo listeners exist, makes the current graph the
        // new baseline, drops a pending edit and bumps the generation so a flush already queued
        // does nothing.
        if(modified)
            _changed();
        else if(!_undoListeners.isEmpty())
        {
            _lastState = _snapshot();
            _pending = false;
            _generation++;
        }
        // Modified listeners hear only transitions; repeated true calls still go through the undo
        // path above.
        if(_modified == modified)
            return;
        _modified = modified;
        ChangeEvent e = new ChangeEvent(this);
        Object[] listeners = _modifiedListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((ChangeListener)listeners[i]).stateChanged(e);
    }

    public void addModifiedListener(ChangeListener listener)
    {
        _modifiedListeners.addElement(listener);
    }

    public void removeModifiedListener(ChangeListener listener)
    {
        _modifiedListeners.removeElement(listener);
    }

    public String getEncoding()
    {
        return _encoding;
    }

    public void setEncoding(String encoding)
    {
        _encoding = encoding;
    }

    public Font getDefaultFont()
    {
        return Lx.getDefaultFont();
    }

    /** Ends an undo edit left open and forgets the clipboard of this session's work. */
    public void cleanUp()
    {
        // Dropping the depth and the before-state makes a later finishUndoEdit return without
        // posting.
        _undoDepth = 0;
        _undoBefore = null;
    }

    // ---------------------------------------------------------------- undo

    public void addUndoableEditListener(UndoableEditListener listener)
    {
        _undoListeners.addElement(listener);
        // The first listener needs a baseline, because _changed does nothing while _lastState is
        // null.
        if(_lastState == null)
            _lastState = _snapshot();
    }

    public void removeUndoableEditListener(UndoableEditListener listener)
    {
        _undoListeners.removeElement(listener);
    }

    /**
     * Starts recording the changes of one operation named <code>name</code>; finishUndoEdit ends
     * it and hands one undoable edit to the listeners. Edits started inside it are part of it.
     */
    public void startUndoEdit(String name)
    {
        // Only the outermost start acts; nested starts just count.
        if(_undoDepth++ > 0)
            return;
        // Changes still waiting for their deferred flush are posted first as their own edit, so
        // they are not folded into this one.
        _flush();
        _undoName = name;
        // With no undo listener there is no before-state, and finishUndoEdit will post nothing.
        _undoBefore = _undoListeners.isEmpty() ? null : _snapshot();
    }

    public void finishUndoEdit()
    {
        // Finishes at depth 0 are ignored; only the finish that closes the outermost start posts
        // the edit.
        if(_undoDepth == 0 || --_undoDepth > 0 || _undoBefore == null)
            return;
        byte[] before = _undoBefore;
        _undoBefore = null;
        _post(_undoName, before, _snapshot());
    }

    /**
     * Called on every change of the graph. A change made outside startUndoEdit and
     * finishUndoEdit is recorded too: all such changes of one event make one edit.
     */
    private void _changed()
    {
        // Inside an open edit the finishing snapshot covers the change; without listeners or a
        // baseline nothing is recorded; a change made while one is pending shares the queued
        // flush.
        if(_undoDepth > 0 || _undoListeners.isEmpty() || _lastState == null || _pending)
            return;
        _pending = true;
        final int generation = _generation;
        SwingUtilities.invokeLater(() -> {
            // A baseline reset between queuing and running, by setModified(false) or a restore,
            // changes the generation and cancels this flush.
            if(generation == _generation)
                _flush();
        });
    }

    /** Records the changes made since the last edit, if any. */
    private void _flush()
    {
        if(!_pending)
            return;
        _pending = false;
        _post("Edit", _lastState, _snapshot());
    }

    /** Hands the edit from <code>before</code> to <code>after</code> to the listeners. */
    private void _post(final String name, final byte[] before, final byte[] after)
    {
        // The after-state becomes the baseline even when no edit is posted.
        _lastState = after;
        // No before-state, or byte-identical states, mean there is nothing to undo.
        if(before == null || Arrays.equals(before, after))
            return;
        UndoableEditEvent e = new UndoableEditEvent(this, new AbstractUndoableEdit() {
            public void undo() {
                // super.undo checks that the edit can be undone and throws otherwise, before the
                // graph is replaced.
                super.undo();
                _restore(before);
            }

            public void redo() {
                super.redo();
                _restore(after);
            }

            public String getPresentationName() {
                return name;
            }
        });
        Object[] listeners = _undoListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((UndoableEditListener)listeners[i]).undoableEditHappened(e);
    }

    private byte[] _snapshot()
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The snapshot is the whole graph in file format, so comparing bytes compares
            // everything the format keeps.
            saveAsJLX(out);
            return out.toByteArray();
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    private void _restore(byte[] state)
    {
        int depth = _undoDepth;
        // Depth 1 makes every change from removeAll and readFromJLX return early in _changed, so
        // restoring records no new edit.
        _undoDepth = 1;
        try
        {
            removeAll();
            readFromJLX(new ByteArrayInputStream(state));
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
        finally
        {
            _undoDepth = depth;
        }
        // The restored state is the new baseline, and the generation bump cancels any flush queued
        // before it.
        _lastState = state;
        _pending = false;
        _generation++;
    }

    // ---------------------------------------------------------------- clipboard

    /**
     * Copies the selected components; a link goes along with both its ends, in groups too, or as
     * it is drawn, with its ends free, when neither end is copied.
     */
    public void copySelection()
    {
        _clipboard = getSelectionAsJLX();
    }

    /** The selected components in the graph file format, as copySelection copies them; paste adds a copy. */
    public byte[] getSelectionAsJLX()
    {
        Vector v = new Vector();
        for(int i = 0; i < _components.size(); i++)
        {
            LxComponent c = getComponent(i);
            // A selected link is copied only when both of its ends are copied or neither is; e.g.
            // with A and B selected, a selected link A–B is copied, while a selected link A–C with
            // C unselected is left out.
            if(c.isSelected() && (!(c instanceof LxAbstractLink) || _copied(((LxAbstractLink)c).getHandle1()) == _copied(((LxAbstractLink)c).getHandle2())))
                v.addElement(c);
        }
        LxComponent[] components = new LxComponent[v.size()];
        v.copyInto(components);
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            LxSaveUtils.writeComponents(components, out);
            return out.toByteArray();
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    /** Whether the end <code>h</code> lies on a selected component, or in a selected group. */
    private static boolean _copied(LxHandle h)
    {
        LxComponent e = h == null ? null : h.getComponent();
        // Climbs to the outermost group and tests that one's selection; a component in no group is
        // tested itself.
        while(e != null && e._group != null)
            e = e._group;
        return e != null && e.isSelected();
    }

    /** Adds a copy of what was copied last, 10 units down and right, and selects it. */
    public void pasteFromClipboard()
    {
        paste(_clipboard);
    }

    /** Adds a copy of <code>copy</code>, given by getSelectionAsJLX, 10 units down and right, and selects it. */
    public void paste(byte[] copy)
    {
        if(copy == null)
            return;
        startUndoEdit("Paste");
        try
        {
            // Everything read lands after the existing components, so the indices from first on
            // are the pasted ones.
            int first = getComponentCount();
            readFromJLX(new ByteArrayInputStream(copy));
            unselectAll();
            for(int i = first; i < getComponentCount(); i++)
            {
                LxComponent c = getComponent(i);
                // Links are not shifted; only the other components move 10 down and right.
                if(!(c instanceof LxAbstractLink))
                    c.setLocation(c.getX() + 10, c.getY() + 10);
                c.setSelected(true);
            }
        }
        catch(IOException e)
        {
            throw new IllegalStateException(e.toString());
        }
        finally
        {
            // finally closes the undo edit even when reading fails.
            finishUndoEdit();
        }
    }

    /** Removes the selected components that are not locked, and the links that lose an end, in a group too. */
    public void deleteSelection()
    {
        startUndoEdit("Delete");
        // Locked selected components stay in the graph.
        LxComponent[] selection = getUnlockedSelectedObjects();
        for(int i = 0; i < selection.length; i++)
        {
            // Fetched again for each component because earlier passes removed links; a link
            // already removed is skipped by remove's contains check.
            LxComponent[] all = getComponents();
            for(int j = 0; j < all.length; j++)
                if(all[j] instanceof LxAbstractLink
                   && (_endsOn(((LxAbstractLink)all[j]).getHandle1(), selection[i]) || _endsOn(((LxAbstractLink)all[j]).getHandle2(), selection[i])))
                    remove(all[j]);
            remove(selection[i]);
        }
        finishUndoEdit();
    }

    /** Whether the end <code>h</code> lies on <code>c</code>, or on an element of the group <code>c</code>. */
    private static boolean _endsOn(LxHandle h, LxComponent c)
    {
        LxComponent e = h == null ? null : h.getComponent();
        // Walks from the end's component up through its groups until it meets c; reaching the top
        // without meeting c means the end lies elsewhere.
        while(e != null && e != c)
            e = e._group;
        return e != null;
    }

    /** Adds a reference to each selected component beside it, and selects the references. */
    public void createReference()
    {
        startUndoEdit("Create reference");
        LxComponent[] selection = getUnlockedSelectedObjects();
        // Only unlocked components get references, and everything is deselected so that only the
        // new references end up selected.
        unselectAll();
        for(int i = 0; i < selection.length; i++)
        {
            LxAbstractReference r = new LxAbstractReference(selection[i]);
            // Offset 20 down and right, twice the paste offset.
            r.setLocation(selection[i].getX() + 20, selection[i].getY() + 20);
            add(r);
            r.setSelected(true);
        }
        finishUndoEdit();
    }

    // ---------------------------------------------------------------- actions

    /** The actions of the graph: creation tools and operations on the selection. */
    public LxAbstractAction[] getActions()
    {
        if(_actions == null)
            _actions = LxGraphActions.create(this);
        // The clone keeps callers from changing the cached array; the actions in it are the same
        // objects.
        return (LxAbstractAction[])_actions.clone();
    }

    /** The action of the graph named <code>name</code>, or null. */
    public LxAbstractAction getAction(String name)
    {
        LxAbstractAction[] actions = getActions();
        for(int i = 0; i < actions.length; i++)
            if(actions[i].getActionName().equals(name))
                return actions[i];
        return null;
    }

    /** The view the user works in: the last one used, else the first one, else null. */
    public LxAbstractView getActiveView()
    {
        // A remembered view that has left the graph is passed over for the first view.
        if(_activeView != null && _views.contains(_activeView))
            return _activeView;
        return _views.isEmpty() ? null : getView(0);
    }

    // ---------------------------------------------------------------- files

    /**
     * Adds the components of the graph file at <code>url</code>; throws UncheckedIOException if
     * it cannot be read.
     */
    public void read(URL url)
    {
        try
        {
            // The stream is closed in finally whether or not reading succeeds; failing to open or
            // read it ends in UncheckedIOException.
            InputStream in = url.openStream();
            try
            {
                readFromJLX(in);
            }
            finally
            {
                in.close();
            }
        }
        catch(IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** Adds the components of the graph file read from <code>in</code>. */
    public void readFromJLX(InputStream in) throws IOException
    {
        // Components are added to those already present; _restore clears the graph before calling
        // this.
        LxSaveUtils.readGraph(this, in);
    }

    /** Writes every component to <code>out</code> in the graph file format. */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeGraph(this, out);
    }
}
