/*
 * Supplies two editor actions by name. Each is created lazily against the current graph and
 * enabled according to whether a graph is set. getActionNames lists the two names getAction
 * understands. getAction builds the matching action on first request and stores it in its slot of
 * _actions. setGraph records the graph and walks _actions to enable or disable the actions created
 * so far.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

/**
 * Convenient box containing all the interactors specific actions
 */
public final class InteractorsActionBox implements LxEditorExtension
{
    /**
     * Slot 0 holds the logical-area action and slot 1 the control-point action; both start null
     * and are filled by getAction.
     */
    private LxAbstractAction [] _actions = null;

    private LxLogicalAreaOperationAction _logicalAreaOperationAction = null;

    private LxControlPointManipulationAction _controlPointManipulationAction = null;

    private LxAbstractGraph _graph;

    /**
     * Constructs a new instance.
     */
    public InteractorsActionBox()
    {
        // The fields are still null here, so both slots start empty until getAction fills them.
        _actions = new LxAbstractAction [] {_logicalAreaOperationAction,
                _controlPointManipulationAction};
    }

    /**
     * Returns the action for the given name.
     */
    public LxAbstractAction getAction( String name , LxAbstractView view )
    {
        // name must not be null, because equals is called on it. The view argument is not used.
        // Each action is built with the graph set at its first request, and later setGraph calls
        // do not rebuild it.
        if( name.equals( "logical-area-operation" ) )
        {
            if( _logicalAreaOperationAction == null )
            {
                _logicalAreaOperationAction = new LxLogicalAreaOperationAction( _graph );
                _actions[0] = _logicalAreaOperationAction;
            }

            return _logicalAreaOperationAction;
        }
        
        if( name.equals( "control-point-manipulation" ) )
        {
            if( _controlPointManipulationAction == null )
            {
                _controlPointManipulationAction = new LxControlPointManipulationAction( _graph );
                _actions[1] = _controlPointManipulationAction;
            }

            return _controlPointManipulationAction;
        }
        
        // Any other name yields null.
        return null;
    }
    
    /**
     * Returns the list of actions name.
     */
    public String[] getActionNames()
    {
        return new String[] { "logical-area-operation" , "control-point-manipulation" };
    }
    
    /**
     * Sets the graph.
     */
    public void setGraph( LxAbstractGraph graph )
    {
        // Setting the same graph again is ignored, so the enabled state is recomputed only on a
        // real change.
        if( _graph == graph )
            return;    

        _graph = graph;

        setEnabled();
    }

    /**
     * Enables/Disables the actions.
     */
    private void setEnabled()
    {
        boolean isDiagram = false;
        if( _graph != null )
            isDiagram = true;

        // Actions not yet created are skipped; a null graph disables the others and any non-null
        // graph enables them.
        for( int i = 0; i < _actions.length; ++i )
            if( _actions[i] != null )
                _actions[i].setEnabled( isDiagram );
    }
}
