/*
 * Wraps one window so editor code can show, size, place, title and dispose it the same way,
 * whether it is a JFrame, a JDialog owned by a Frame, or a JInternalFrame on a JDesktopPane. The
 * constructors resolve the owner first and choose the container kind from it. Each instance method
 * then branches on the runtime type of _dialog and forwards to the matching Swing call. setVisible
 * keeps _opened in step and, for desktop-hosted dialogs, reselects the owner on hide and puts the
 * frame back on the desktop when it has no parent. The static helpers forward to JOptionPane with
 * the given parent.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;

import javax.swing.Icon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JRootPane;
import javax.swing.RootPaneContainer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Helper class used to manage parent frame, dialogs and internal frames in a unique way.
 */
class DialogFrame
{
    /**
     * The wrapped window: a JFrame, a JDialog or a JInternalFrame, depending on the constructor
     * and the resolved owner. It stays null when the three-argument constructor resolves no owner.
     */
    Container _dialog = null;
    /**
     * Resolved owner. It is only ever a JInternalFrame, a JDesktopPane, a Frame or null, and it
     * decides both the container kind and the default placement.
     */
    private Component _owner = null;
    /**
     * Mirrors the last value passed to setVisible.
     */
    boolean _opened = false;

    /**
     * Constructs the DialogFrame where the owner is null
     */ 
    public DialogFrame( String title )
    {
        // With no owner the wrapper is a plain top-level JFrame, so setVisible skips its desktop
        // steps and setLocationRelativeTo centres it on the screen.
        _owner = null;
        _dialog = new JFrame( title );
    }

    /**
     * Constructs a new instance
     */
    public DialogFrame( Component owner , String title , boolean modal )
    {
        // An owner that is already an internal frame, a desktop or a Frame is kept as is; any
        // other component is mapped to a container below.
        if( owner instanceof JInternalFrame ||
            owner instanceof JDesktopPane ||
            owner instanceof Frame )
        {
            _owner = owner;
        }
        else
        {
            // The internal frame that Util returns for the component is preferred, so a dialog
            // opened from inside an internal frame stays on that desktop; a Frame is looked up
            // only when that result is null.
            JInternalFrame iframe = Util.getInternalFrame( owner );
            if( iframe != null )
            {
                _owner = iframe;
            }
            else
            {
            	// If Util returns no Frame either, _owner stays null and no window is created
            	// below.
            	Frame frame = Util.getFrame( owner );
            	if( frame != null )
            	{
            		_owner = frame;
            	}
            }
        }

        // Desktop-hosted owners get a JInternalFrame, a Frame owner gets a JDialog, and a null
        // owner leaves _dialog null.
        if( _owner instanceof JInternalFrame ||
            _owner instanceof JDesktopPane )
        {
            JInternalFrame iframe = new JInternalFrame( title );

            JDesktopPane desktop;
            if( _owner instanceof JDesktopPane )
            {
                desktop = (JDesktopPane)_owner;
            }
            else
            {
                // An internal frame owner contributes the desktop it sits on.
                desktop = ((JInternalFrame)_owner).getDesktopPane();
            }

            // Modal requests go to MODAL_LAYER so the frame stacks above ordinary frames, and
            // non-modal ones go to PALETTE_LAYER; the layer only sets the stacking order.
            desktop.add( iframe , modal ? JLayeredPane.MODAL_LAYER : JLayeredPane.PALETTE_LAYER );

            iframe.setResizable( true );
            iframe.setMaximizable( false );
            iframe.setIconifiable( false );
            iframe.setClosable( true );

            _dialog = iframe;

            // When the owning internal frame closes, this frame is disposed along with it so it
            // does not linger on the desktop.
            if( _owner instanceof JInternalFrame )
            {
                ((JInternalFrame)_owner).addInternalFrameListener( new InternalFrameAdapter()
                {
                    public void internalFrameClosed(InternalFrameEvent e)
                    {
                        dispose();
                    }
                });
            }

            // Clears the selection on every desktop frame, then selects the new one so it takes
            // the focus. A vetoed setSelected throws, and the failure is ignored.
            try
            {
                JInternalFrame frames[] = desktop.getAllFrames();
                for( int i = 0; i < frames.length; ++i )
                    frames[i].setSelected( false );
                iframe.setSelected( true );
            }
            catch( Exception e ) { }
        }
        else if( _owner instanceof Frame )
        {
            // For a Frame owner the modal flag is honoured by JDialog itself, which blocks input
            // to the owner while shown.
            _dialog = new JDialog( (Frame)_owner , title , modal );
        }
    }

    /**
     * Constructs a new instance
     */
    public DialogFrame( LxAbstractGraph graph , String title , boolean modal )
    {
        // Uses the graph's view at index 0 as the owner, so the same owner resolution applies.
        this( graph.getView(0) , title , modal );
    }

    /**
     * Hiding a desktop-hosted dialog reselects the owning internal frame so focus returns to it; a
     * veto from setSelected is ignored.
     */
    public void setVisible( boolean visible )
    {
        _dialog.setVisible( visible );
        _opened = visible;

        if( !_opened && _owner instanceof JInternalFrame )
        {
            try
            {
                ((JInternalFrame)_owner).setSelected( true );
            }
            catch( Exception e ) { }
        }

        if( _owner instanceof JInternalFrame ||
            _owner instanceof JDesktopPane )
        {
            JDesktopPane desktop;
            if( _owner instanceof JDesktopPane )
                desktop = (JDesktopPane)_owner;
            else
                desktop = ((JInternalFrame)_owner).getDesktopPane();

            // When the internal frame has no parent, for example after it was closed, it is added
            // back to the desktop. This runs for both showing and hiding.
            if( _dialog.getParent() == null )
                desktop.add( _dialog );
        }
    }
  
    /**
     * Same as setVisible(true), so _opened and the desktop state stay in step.
     */
    public void show()
    {
        setVisible( true );
    }

    public void hide()
    {
        setVisible( false );
    }    

    /**
     * JFrame and JDialog are Windows and come to the front of the screen; an internal frame is
     * raised only within its desktop.
     */
    public void toFront()
    {
        if( _dialog instanceof Window )
            ((Window)_dialog).toFront();
        else 
        if( _dialog instanceof JInternalFrame )
            ((JInternalFrame)_dialog).toFront();
    }
        
    public void requestFocus()
    {
        _dialog.requestFocus();
    }        
    
    /**
     * Dialog and Frame cover JDialog and JFrame; a null _dialog matches no branch and the title is
     * dropped.
     */
    public void setTitle( String title )
    {
        if( _dialog instanceof Dialog )
        {
            ((Dialog)_dialog).setTitle( title );
        }
        else if( _dialog instanceof Frame )
        {
            ((Frame)_dialog).setTitle( title );
        }
        else if( _dialog instanceof JInternalFrame )
        {
            ((JInternalFrame)_dialog).setTitle( title );
        }
    }

    public void pack()
    {
        if( _dialog instanceof Window )
        {
            ((Window)_dialog).pack();
        }
        else if( _dialog instanceof JInternalFrame )
        {
            ((JInternalFrame)_dialog).pack();
        }
    }
        
    public Container getDialog()
    {
        return _dialog;
    }

    public Component getOwnerFrame()
    {
        return _owner;
    }

    /**
     * JFrame, JDialog and JInternalFrame are all RootPaneContainers, so null comes back only when
     * _dialog is null.
     */
    public JRootPane getRootPane()
    {
        if( _dialog instanceof RootPaneContainer )
            return ((RootPaneContainer)_dialog).getRootPane();
        return null;
    }

    public Container getContentPane()
    {
        if( _dialog instanceof RootPaneContainer )
            return ((RootPaneContainer)_dialog).getContentPane();
        return null;
    }

    /**
     * Positions the window relative to c, falling back to the owner when c is null. A JDialog uses
     * Swing's own placement; a JFrame or JInternalFrame uses the calculation below, in screen
     * coordinates.
     */
    public void setLocationRelativeTo( Component c )
    {
        if( c == null )
            c = _owner;

        if( _dialog instanceof JDialog )
        {
            ((JDialog)_dialog).setLocationRelativeTo( c );
        }
        else
        {
	        // comp becomes c itself when c is an internal frame, otherwise the nearest ancestor of
	        // c that is an internal frame or a desktop; it stays null when there is none.
	        Component comp = null;
	    	if( c != null )
	    	{        
		        if( c instanceof JInternalFrame )
		        {
		            comp = c;
		        }
		        else
		        {
		            comp = c.getParent();
		            while( comp != null )
		            {
		                if( comp instanceof JInternalFrame ||
		                    comp instanceof JDesktopPane )
		                {
		                    break;
		                }
		                comp = comp.getParent();
		            }
		        }
	    	}
	        
	        // Without a showing reference and a showing desktop ancestor, the window is centred on
	        // the screen: a 400x300 window on a 1920x1080 screen goes to (760, 390).
	        if( c == null ||
	        	c.isShowing() == false ||
	            comp == null || 
	            comp.isShowing() == false )
	        {
	            Dimension dsize = _dialog.getSize();
	            Dimension ssize = _dialog.getToolkit().getScreenSize();
	            _dialog.setLocation( (ssize.width - dsize.width) / 2 ,
	                                (ssize.height - dsize.height) / 2 );
	        }
	        else
	        {
	            Dimension parentSize = c.getSize();
	            Point loc = c.getLocationOnScreen();
	            Rectangle r = _dialog.getBounds();
	            // Centres over c: with c at screen (100, 50) sized 800x600 and a 400x300 window, x
	            // = 100 + 200 = 300 and y = 50 + 150 = 200. The shift halves the difference and
	            // rounds down when the window is larger than c.
	            int x = loc.x + ((parentSize.width -  r.width) >> 1);
	            int y = loc.y + ((parentSize.height -  r.height) >> 1);
	            Dimension ssize = _dialog.getToolkit().getScreenSize();
	            // If the window would run past the bottom edge, it is pinned to that edge and
	            // moved beside c instead: to c's right when c starts in the left half of the
	            // screen, otherwise to its left.
	            if( y + r.height > ssize.height )
	            {
	                y = ssize.height - r.height;
	                if( loc.x < (ssize.width >> 1) )
	                    x = loc.x + parentSize.width;
	                else
	                    x = loc.x - r.width;
	            }
	            // Finally the position is clamped to the screen, right edge first and then left
	            // and top, so a window wider than the screen ends at x = 0.
	            if( x + r.width > ssize.width )
	                x = ssize.width - r.width;
	            if( x < 0 )
	                x = 0;
	            if( y < 0 )
	                y = 0;
	            _dialog.setLocation( x , y );
	        }
    	}
    }

    /**
     * Places relative to the owner; with no owner this centres on the screen.
     */
    public void center()
    {
        setLocationRelativeTo( _owner );
    }

    /**
     * Each container type has its own setJMenuBar; a null _dialog is left untouched.
     */
    public void setJMenuBar( JMenuBar menuBar )
    {
        if( _dialog instanceof JDialog )
        {
            ((JDialog)_dialog).setJMenuBar( menuBar );
        }
        else if( _dialog instanceof JFrame )
        {
            ((JFrame)_dialog).setJMenuBar( menuBar );
        }
        else if( _dialog instanceof JInternalFrame )
        {
            ((JInternalFrame)_dialog).setJMenuBar( menuBar );
        }
    }

    /**
     * This is also what the owner's close listener calls. A null _dialog matches no branch and
     * nothing happens.
     */
    public void dispose()
    {
        if( _dialog instanceof JDialog )
        {
            ((JDialog)_dialog).dispose();
        }
        else if( _dialog instanceof JFrame )
        {
            ((JFrame)_dialog).dispose();
        }
        else if( _dialog instanceof JInternalFrame )
        {
            ((JInternalFrame)_dialog).dispose();
        }
    }

    public void setSize( int width , int height )
    {
        _dialog.setSize( width , height );
    }

    public void setSize( Dimension size )
    {
        _dialog.setSize( size );
    }

    public Dimension getMinimumSize()
    {
        return _dialog.getMinimumSize();
    }

    /**
     * Forwards to JOptionPane with c as the parent component, whatever kind of component c is.
     */
    public static void showMessageDialog( Component c , Object message , String title , int messageType )
    {
        if( c instanceof JInternalFrame )
        {
            JOptionPane.showMessageDialog( c , message , title , messageType );
        }
        else
        {
            JOptionPane.showMessageDialog( c , message , title , messageType );
        }
    }

    /**
     * Returns the JOptionPane constant for the button pressed, or CLOSED_OPTION when the dialog is
     * closed without a choice.
     */
    public static int showConfirmDialog( Component c , Object message , String title , int optionType , int messageType )
    {
        if( c instanceof JInternalFrame )
        {
            return JOptionPane.showConfirmDialog( c , message , title , optionType , messageType );
        }
        else
        {
            return JOptionPane.showConfirmDialog( c , message , title , optionType , messageType );
        }
    }

    /**
     * Returns the typed text, or null when the user cancels.
     */
    public static Object showInputDialog( Component c , Object message , String title , int messageType )
    {
        if( c instanceof JInternalFrame )
        {
            return JOptionPane.showInputDialog( c , message , title , messageType );
        }
        else
        {
            return JOptionPane.showInputDialog( c , message , title , messageType );
        }
    }

    /**
     * Returns the chosen entry of values, or typed text when values is null, or null when the user
     * cancels.
     */
    public static Object showInputDialog( Component c , Object message , String title , int messageType , Icon icon , Object[] values , Object initialSelection )
    {
        if( c instanceof JInternalFrame )
        {
            return JOptionPane.showInputDialog( c , message , title , messageType , icon , values , initialSelection );
        }
        else
        {
            return JOptionPane.showInputDialog( c , message , title , messageType , icon , values , initialSelection );
        }
    }    
}
