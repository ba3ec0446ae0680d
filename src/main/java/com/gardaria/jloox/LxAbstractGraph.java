package com.gardaria.jloox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A graph: the ordered components (index 0 at the bottom), the links between them, the views
 * that show it and the selection.
 */
public abstract class LxAbstractGraph implements LxContainer
{
    private final Vector _components = new Vector();
    private final Vector _views = new Vector();
    private final Vector _selection = new Vector();
    private final Vector _containerListeners = new Vector();
    private final Vector _itemListeners = new Vector();
    private final Vector _modifiedListeners = new Vector();
    private boolean _modified = false;
    private String _encoding = Lx.getDefaultEncoding();

    // ---------------------------------------------------------------- components

    public void add(LxComponent component)
    {
        add(component, _components.size());
    }

    /** Adds the component at stacking position <code>index</code>. */
    public void add(LxComponent component, int index)
    {
        if(component.getGraph() != null)
            component.getGraph().remove(component);
        _components.insertElementAt(component, index);
        component._setGraph(this);
        if(component.isSelected())
            _selection.addElement(component);
        _fireContainer(LxContainerEvent.COMPONENT_ADDED, component);
        component.fireVisualChanged();
        setModified(true);
    }

    public void remove(LxComponent component)
    {
        if(!_components.contains(component))
            return;
        component.fireVisualChanged();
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
        setModified(true);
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
        if(!_views.contains(view))
            _views.addElement(view);
    }

    void _removeView(LxAbstractView view)
    {
        _views.removeElement(view);
    }

    public LxAbstractView getView(int index)
    {
        return (LxAbstractView)_views.elementAt(index);
    }

    public int getViewCount()
    {
        return _views.size();
    }

    void _repaint(Rectangle2D r)
    {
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
        return (LxComponent)_selection.elementAt(index);
    }

    public void unselectAll()
    {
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

    /** Called by a component of this graph whose selected state changed. */
    void _selectionChanged(LxComponent component)
    {
        boolean selected = component.isSelected();
        if(selected)
            _selection.addElement(component);
        else
            _selection.removeElement(component);
        ItemEvent e = new ItemEvent(new java.awt.List(), ItemEvent.ITEM_STATE_CHANGED, component,
                                    selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        Object[] listeners = _itemListeners.toArray();
        for(int i = 0; i < listeners.length; i++)
            ((ItemListener)listeners[i]).itemStateChanged(e);
    }

    // ---------------------------------------------------------------- state

    public boolean isModified()
    {
        return _modified;
    }

    public void setModified(boolean modified)
    {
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

    // ---------------------------------------------------------------- files

    /** Adds the components of the graph file at <code>url</code>. */
    public void read(URL url) throws IOException
    {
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

    /** Adds the components of the graph file read from <code>in</code>. */
    public void readFromJLX(InputStream in) throws IOException
    {
        LxSaveUtils.readGraph(this, in);
    }

    /** Writes every component to <code>out</code> in the graph file format. */
    public void saveAsJLX(OutputStream out) throws IOException
    {
        LxSaveUtils.writeGraph(this, out);
    }
}
