/*
 * A Swing editor panel for one JLOOX graph, plus a static entry point that launches the whole
 * editor application. Field initialisers create the graph, its view, an undo manager and a fixed
 * table of actions. The constructor then registers those actions and builds the toolbars and popup
 * from Resources keys, with the view placed in a scroll pane. A one-second timer keeps each view's
 * preferred size large enough for the graph. Static fields shared by all instances track the
 * editor count, the main frame, the MDI desktop and whether the whole application is closing; main
 * fills them while it shows a splash window, builds the first editor in a plain frame or in an
 * internal frame, and optionally loads a file.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.RectangularShape;
import java.io.File;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class JLooxMaker extends JPanel implements Constants
{
  /**
   * Resource keys read with Resources.get; the menubar, each toolbar and the view popup are built
   * only when their key returns non-null.
   */
  private static final String MENUBAR = "menubar";

  private static final String TOOLBAR_NORTH = "north";
  private static final String TOOLBAR_SOUTH = "south";
  private static final String TOOLBAR_EAST = "east";
  private static final String TOOLBAR_WEST = "west";
  private static final String TOOLBAR_TEXTATTRIBUTES = "text_attributes";

  private static final String VIEW_POPUP = "viewPopup";

  /**
   * Keys naming classes loaded by reflection: userGraph and userView replace the default graph and
   * view, and userClasses lists editor extensions.
   */
  private static final String USER_CLASSES = "userClasses";
  private static final String USER_VIEW    = "userView";
  private static final String USER_GRAPH   = "userGraph";

  /**
   * Each constant is the position of its action in _actions, so MODIFIED, SELECTION, NEW and OPEN
   * reach actions by index; an entry added to _actions must go at the end, or these indexes point
   * at the wrong actions.
   */
  private static final int PALETTE   =  0;
  private static final int NEWEDITOR =  1;
  private static final int NEW       =  2;
  private static final int OPEN      =  3;
  private static final int INSERT    =  4;
  private static final int SAVE      =  5;
  private static final int SAVE_AS   =  6;
  private static final int EXIT      =  7;
  private static final int ADD_VIEW  =  8;
  private static final int ROTATE    =  9;
  private static final int ABOUT     = 10;
  private static final int HELP      = 11;
  private static final int UNDO      = 12;
  private static final int REDO      = 13;
  private static final int ARC       = 14;
  private static final int ARRAY     = 15;

  private static final int TOGGLE    = 16;
  private static final int SLIDER    = 17;
  private static final int MOTIF     = 18;
  private static final int WINDOWS   = 19;
  private static final int METAL     = 20;
  private static final int MAC       = 21;
  private static final int ATTACH    = 22;

  private static final int DETACH    = 23;
  private static final int CORNERS   = 24;
  private static final int CHAINING  = 25;
  private static final int CHARACT   = 26;
  private static final int DIAL      = 27;
  private static final int LAYER_ASS = 28;
  private static final int TEXT      = 29;

  private static final int GEOMETRY  = 30;
  private static final int ALIGN     = 31;
  private static final int BROWSER   = 32;
  private static final int MULTSTATE = 33;
  private static final int DIGIT     = 34;
  private static final int SHADOW    = 35;
  private static final int KNOB      = 36;

  private static final int PUSHBUTTON = 37;
  private static final int OPEN_LAST1 = 38;
  private static final int OPEN_LAST2 = 39;
  private static final int OPEN_LAST3 = 40;
  private static final int OPEN_LAST4 = 41;
  private static final int SHARE_STYLE = 42;
  private static final int DETACH_STYLE = 43;
  private static final int POLYGON   = 44;
  private static final int ANIM_SPEED= 45;
  private static final int OPEN_URL  = 46;
  private static final int UNDYNOFY  = 47;

  private static final int OPEN_LAST5 = 48;
  private static final int CLIP = 49;
  private static final int DETACH_CLIP = 50;
  private static final int SPY = 51;

  private static final int DROPPEDSHADOW = 52;
  private static final int LINK_DIALOG = 53;
  private static final int FIND = 54;

  /**
   * Indexes of actions enabled exactly while the graph reports it is modified.
   */
  private static final int[] MODIFIED = 
  {
    SAVE,
  };

  /**
   * Indexes of actions refreshed whenever the unlocked selection changes; each is enabled when at
   * least one unlocked object is selected, unless it implements SelectionEnabled and computes its
   * own state.
   */
  private static final int[] SELECTION =
  {
    ROTATE,
    ARC,
    ARRAY,
    ATTACH,
    DETACH,
    CORNERS,
    CHAINING,
    CHARACT,
    TEXT,
    BROWSER,
    SHADOW,
    DROPPEDSHADOW,
    SHARE_STYLE,
    DETACH_STYLE,
    POLYGON,
    UNDYNOFY,
    CLIP,
    DETACH_CLIP,
    LINK_DIALOG,
  };

  /**
   * Actions with no index in _actions, found by name in the list that also holds the graph's own
   * actions, and treated like SELECTION entries.
   */
  private static String[] SELECTION_BY_NAME =
  {
    "create-reference"
  };


  private static final String ENGLISH = "english";
  private static final String FRENCH = "francais";
  private static final String ITALIAN = "italiano";
  private static final String SPANISH = "espanol";
  private static final String GERMAN = "deutsch";
  
  /**
   * Count of live editors, shared by every instance: the constructor increments it and
   * decreaseWindowEditorCount decrements it; reaching zero there ends the program.
   */
  private static int _numEditors = 0;
  /**
   * -1 means the undo-limit resource has not been read or is absent; _getUndoLimit caches the
   * parsed value here once the key is present.
   */
  private static int UNDO_LIMIT = -1;
  
  /**
   * Becomes true once main has shown the frame; the splash thread waits for it, and resize events
   * before it are ignored.
   */
  private static boolean displayed = false;
  /**
   * Created on the splash thread; main busy-waits until it is non-null before calling setComment.
   */
  private static SplashWindow sw = null;
  /**
   * Set by the -mdi flag in main, before any editor is built, and read through isMDI.
   */
  private static boolean _isMDI = false;
  private static JFrame _mainFrame = null;
  private static LxDesktopPane _desktop = null;
  
  /**
   * True only while the main frame's close handler runs exit-app, so decreaseWindowEditorCount
   * exits the program instead of removing a single internal frame.
   */
  static boolean _generalClosing = false;


  private final UndoManager _undo_manager = new UndoManager();
  /**
   * createGraph and createView are public instance methods called while fields initialise, so an
   * override runs before any field declared in a subclass is set.
   */
  private final LxAbstractGraph _graph = createGraph();
  /**
   * Declared after _graph because createView needs the graph; every later field that takes _graph
   * or _view relies on this order.
   */
  private final LxAbstractView _view = createView(_graph);

  private final UndoAction _undo_action = new UndoAction(_undo_manager);
  private final RedoAction _redo_action = new RedoAction(_undo_manager, _undo_action);

  private Component _parent = null;

  /**
   * Null when the undo limit is 0, which turns undo recording off; otherwise each edit from the
   * graph goes to the undo manager, and the undo and redo actions refresh their enabled state.
   */
  private final UndoableEditListener _undo_lstnr = (_getUndoLimit() == 0) ? null : new UndoableEditListener()
  {
    public void undoableEditHappened(UndoableEditEvent e)
    {
      _undo_manager.addEdit(e.getEdit());
      _undo_action.update();
      _redo_action.update();
    }
  };

  /**
   * Kept in its own field so the modified listener can call update on it; the same object also
   * sits at index LAYER_ASS in _actions.
   */
  LayerAssDialogAction layerAssDialogAction = new LayerAssDialogAction(_graph);
  
  /**
   * Positions 0 to 54 must match the index constants above; the five entries after
   * FindDialogAction have no constant and are reached only by name.
   */
  private final LxAbstractAction[] _actions =
  {
    new PaletteDialogAction(_graph),
    new NewEditor(this),
    new NewAction(_graph, this),
    new OpenAction(_graph, _undo_lstnr, this),
    new InsertAction(_graph, _undo_lstnr),
    new SaveAction(_graph, this),
    new SaveAsAction(_graph, this),
    new ExitAction(_graph, this),

    new AddViewAction(_graph, this),
    new RotateDialogAction(_graph),
    new AboutDialogAction(_graph),
    new HelpDialogAction(_graph),
    _undo_action,
    _redo_action,
    new ArcDialogAction(_graph),
    new ArrayDialogAction(_graph),

    new ToggleDialogAction(_graph),
    new SliderDialogAction(_graph),
    new MotifLookAction(_graph),
    new WindowsLookAction(_graph),
    new MetalLookAction(_graph),
    new MacLookAction(_graph),
    new AttachTrajAction(_graph),

    new DetachTrajAction(_graph),
    new RectangleDialogAction(_graph),
    new DynoChainDialogAction(_graph),
    new CharacterizeDialogAction(_graph),
    new DialDialogAction(_graph),
    layerAssDialogAction,
    new TextDialogAction(_graph),

    new GeometryDialogAction(_graph),
    new AlignDialogAction(_graph),
    new BrowserDialogAction(_graph),
    new MultiStateDialogAction(_graph),
    new DigitDialogAction(_graph),
    new ShadowDialogAction(_graph),
    new KnobDialogAction(_graph),
    new PushButtonDialogAction(_graph),
    new OpenLastAction(_graph, 1, this),
    new OpenLastAction(_graph, 2, this),
    new OpenLastAction(_graph, 3, this),
    new OpenLastAction(_graph, 4, this),
    new ShareStyleAction(_graph),
    new DetachStyleAction(_graph),
    new PolygonDialogAction(_graph),
    new AnimSpeedDialogAction(_graph),
    new OpenURLAction(_graph, this),
    new UndynofyAction(_graph),
    new OpenLastAction(_graph, 5, this),
    new ClipAction(_graph),
    new DetachClipAction(_graph),
    new SpyDialogAction(_graph),
    new ShadowPluginAction(_graph, _view, this),
    new LinkDialogAction(_graph),
    new FindDialogAction(_graph),
    new TextAttributesToolbarAction(this),
    new ViewMetricsDialogAction(_graph, _view, this),
    new LxLabelPanelAction(_graph, _view),
    new LxCustomStrokePanelAction(_graph, _view),
    new SkinLnFAction(_graph),
  };
  
  private JToolBar _north_toolbar = null;
  private JToolBar _south_toolbar = null;
  private JToolBar _east_toolbar =  null;
  private JToolBar _west_toolbar =  null;
  private JMenuBar _menubar =       null;
  private TextPropertiesToolbar _textAttributesToolBar = null;
  private JPanel _northPanel =      null;
     
  /**
   * Runs every second from _sizeUpdater. It sizes each view to cover the graph's far edge, but
   * never less than 1280x1024, scaled by that view's zoom. For example, bounds x=100 and
   * width=1500 give maxw=1600, and at zoom 0.5 the preferred width is 801: rounded up, and a
   * pixel more, so the lines on the far edges are drawn.
   */
  ActionListener _updater = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      LxAbstractGraph graph = getGraph();

      // The far edge is origin plus size, so a graph placed away from zero still fits inside the
      // computed area.
      RectangularShape box = graph.getBounds2D();
      double maxw = 1280;
      double maxh = 1024;
      if(box.getWidth() + box.getX() > maxw) 
        maxw = box.getWidth() + box.getX();
      if(box.getHeight() + box.getY() > maxh) 
        maxh = box.getHeight() + box.getY();

      LxAbstractView[] views = null;

      //collect the graph's views
      views = new LxAbstractView[graph.getViewCount()];
      for ( int i = 0; i < graph.getViewCount(); i++ )
        views[i] = graph.getView(i);

      if(views != null)
      {
        for(int i = 0; i < views.length; i++)
        {
          double zoomFactor = views[i].getZoomFactor();
          int newWidth = (int)Math.ceil(maxw * zoomFactor) + 1;
          int newHeight = (int)Math.ceil(maxh * zoomFactor) + 1;

          // a view inside a viewport also needs the viewport's view size updated
          if(((Component)views[i]).getParent() instanceof JViewport)
          {
            JViewport port = (JViewport)((Component)views[i]).getParent();
            ((JComponent)views[i]).setPreferredSize(new Dimension(newWidth, newHeight));
            port.setViewSize(new Dimension(newWidth, newHeight));
            ((Container)views[i]).invalidate();
            // Validating the viewport's parent lays that container out again, so it picks up the
            // new view size.
            port.getParent().validate();
          }
          else
            ((JComponent)views[i]).setPreferredSize(new Dimension(newWidth, newHeight));
        }
      }
    }
  };
  /**
   * Created and started as the last step of the constructor, firing _updater every 1000 ms.
   */
  Timer _sizeUpdater = null;

  private String _file_name = null;


  public JLooxMaker()
  {
    super(true);  // double buffered.

    // default encoding for writing graph files...
    String s = Resources.get("default-encoding");
    // A missing or empty default-encoding resource sets the default encoding to null.
    if(s == null || s.equals(""))
      Lx.setDefaultEncoding(null);
    else
      Lx.setDefaultEncoding(s);

    // The graph created during field initialisation takes the encoding just set, so it follows the
    // resource too.
    _graph.setEncoding(Lx.getDefaultEncoding());

    String useXOR = Resources.get("use-xor-for-selection");

    // Only the exact value false turns XOR selection drawing off; any other value, or none, leaves
    // the library default.
    if(useXOR != null && "false".equals(useXOR))
      Lx.setUseXORForSelection(false);

    ++_numEditors;

    this.setBorder(BorderFactory.createEtchedBorder());
    this.setLayout(new BorderLayout());

    _northPanel = new JPanel();
    _northPanel.setLayout(new BorderLayout());
    this.add(_northPanel, BorderLayout.NORTH);

    JPanel eastPanel = new JPanel();
    eastPanel.setLayout(new BorderLayout());
    this.add(eastPanel, BorderLayout.EAST);

    _view.setEditMode(2);
    _view.setHandlesVisibleOnDrag(false);

    // The newest editor's view becomes the active view in GUI.
    GUI.setActiveView(_view);

    // The graph's actions combined with this editor's table; they are registered with GUI before
    // any menu, popup or toolbar below is configured.
    final LxAbstractAction[] actions = _getActions();

    for(int i = 0; i < actions.length; i++)
      GUI.putAction(this, actions[i]);

    // The create-reference action starts disabled and is enabled later by the selection listener.
    _initActionsState(actions);
    _putThirdPartyExtensions();

    // When undo-limit is absent, -1 is passed here.
    _undo_manager.setLimit(_getUndoLimit());

    if(_undo_lstnr != null)
      _graph.addUndoableEditListener(_undo_lstnr);

    //update the toolbuttons/menu items when there is a selection
    _graph.addUnlockedItemListener(new ItemListener()
    {
      public void itemStateChanged(ItemEvent e)
      {
        LxAbstractAction  action = null;
        // Locked objects do not count, so a selection holding only locked objects leaves these
        // actions disabled.
        boolean          enable = _graph.getUnlockedSelectedObjectCount() > 0;

        for(int i = 0; i < SELECTION.length; i++)
        {
          action = _actions[SELECTION[i]];
          
          if( action instanceof SelectionEnabled )
            ((SelectionEnabled)action).recalcEnabled( (LxComponent)e.getItem() );
          else
            action.setEnabled(enable);
        
        }
        
        // Searched in the combined list, so an action supplied by the graph can be matched; the
        // first action with the name wins, and a name with no match is skipped.
        for(int i = 0; i < SELECTION_BY_NAME.length; i++)
        {
          action = null;
          for(int j = 0; j < actions.length; j++)
          {
            if( actions[j].getActionName().equals(SELECTION_BY_NAME[i]) )
            {
              action = actions[j];
              break;
            }
          }
          
          if ( action != null )
          {
            if( action instanceof SelectionEnabled )
              ((SelectionEnabled)action).recalcEnabled( (LxComponent)e.getItem() );
            else
              action.setEnabled(enable); 
          }
        }
      }
    });

    //update the save button when it's valid
    _graph.addModifiedListener(new ChangeListener()
    {
      public void stateChanged(ChangeEvent e)
      {
        boolean state = _graph.isModified();

        // Save follows the modified flag, enabled only while there are unsaved changes.
        for(int i = 0; i < MODIFIED.length; i++)
          _actions[MODIFIED[i]].setEnabled(state);
        
        // New is re-enabled on every change, whether the graph became modified or not.
        _actions[NEW].setEnabled(true);

        // When the graph is no longer modified, the undo history is discarded, so undo cannot
        // reach edits from before that point.
        if(!state)
        {
          _undo_manager.discardAllEdits();
          _undo_action.update();
          _redo_action.update();
        }

        if(layerAssDialogAction != null)
        {
          layerAssDialogAction.update();
        }


      }
    });

    _view.addMouseListener(GUI.getMousePopupListener(this, _view));

    // The view sits in a scroll pane, and its size inside the viewport is set by _updater.
    final JScrollPane pane = new JScrollPane(_view);
    pane.setPreferredSize(new Dimension(450,550));
    pane.getViewport().setBackingStoreEnabled(true);
    // With no layout manager, the viewport does not resize the view itself; _updater sets the view
    // size instead.
    pane.getViewport().setLayout(null);

    // The popup is configured from the viewPopup key and attached only when that key exists.
    s = Resources.get(VIEW_POPUP);

    if(s != null)
    {
      JPopupMenu popup =
        (JPopupMenu)GUI.configureMenu(this, new JPopupMenu(), VIEW_POPUP, null);

      _view.setPopupMenu(popup);
    }

    s = Resources.get(TOOLBAR_WEST);

    if(s != null) {
      _west_toolbar = new JToolBar(JToolBar.VERTICAL);
      this.add(GUI.configureMenu(this, _west_toolbar, TOOLBAR_WEST, null), BorderLayout.WEST);
    }

    s = Resources.get(TOOLBAR_NORTH);

    if(s != null) {
      _north_toolbar = new JToolBar(JToolBar.HORIZONTAL);
      // The north toolbar takes the top of _northPanel, and the text attributes toolbar takes its
      // bottom.
      _northPanel.add(GUI.configureMenu(this, _north_toolbar, TOOLBAR_NORTH, null), BorderLayout.NORTH);
    }

    s = Resources.get(TOOLBAR_EAST);

    if(s != null) {
      _east_toolbar = new JToolBar(JToolBar.VERTICAL);
      // The east toolbar goes inside eastPanel, not directly into this panel.
      eastPanel.add(GUI.configureMenu(this, _east_toolbar, TOOLBAR_EAST, null), BorderLayout.EAST);
    }

    s = Resources.get(TOOLBAR_SOUTH);

    if(s != null) {
      _south_toolbar = new JToolBar(JToolBar.HORIZONTAL);
      this.add(GUI.configureMenu(this, _south_toolbar, TOOLBAR_SOUTH, null), BorderLayout.SOUTH);
    }

    // Unlike the other toolbars, this one is always created, whatever the resources contain.
    _textAttributesToolBar = new TextPropertiesToolbar(_view, _graph);
    _northPanel.add(_textAttributesToolBar, BorderLayout.SOUTH);
    
    this.add(pane, BorderLayout.CENTER);
     _sizeUpdater = new Timer(1000, _updater);
     _sizeUpdater.start();
  }

  /**
   * Disables every action named create-reference, including any that comes from the graph's own
   * actions.
   */
  private void _initActionsState(LxAbstractAction[] actions)
  {
    for(int i = 0; i < actions.length; i++)
    {
      if(actions[i].getActionName().equals("create-reference"))
        actions[i].setEnabled(false);
    }
  }

  /**
   * Parses the arguments, shows a splash window on a second thread, builds the first editor in a
   * plain frame or an MDI desktop, and then loads the file named on the command line. A Throwable
   * from any step is printed instead of propagating.
   */
  public static void main(String[] args)
  {
   try
   {
	// java.version is compared as a string; when the test fails, the program exits with status 0.
	if(System.getProperty("java.version").compareTo("1.2") < 0)
	{
	  System.err.println("!!!WARNING: JLooxMaker must be run with a 1.2 or higher version VM!!!");
	  System.exit(0);
	}

    Locale locale = null;
    boolean show_usage = false;
    String filename = null;

    // parse the command-line flags

    int j = 0;
    // The help flags and -mdi are checked first; -mdi matches in any letter case.
    for(j = 0; j < args.length; j++)
    {
      String arg = args[j];
      
      if(arg.equals("-?") || arg.equals("-h") || arg.equals("-help"))
        show_usage = true;
      else if(arg.toLowerCase().equals("-mdi"))
        _isMDI = true;
      else
      {
        // Every other argument is first tried as a locale by dropping its first character, so -fr
        // and -francais both give French. Only the first locale found is applied; later ones are
        // reported as ignored.
        Locale lc = parseLocale(arg.substring(1));

        if(lc != null) 
        {
          if(locale == null) 
          {
            locale = lc;
            Locale.setDefault(locale);
          } 
          else 
            System.err.println("Ignored option: " + arg);
        }
        else if(arg.startsWith("-")) 
        {
          System.err.println("Unknown option: " + arg);
          show_usage = true;
        } 
        else 
        {
          // The first argument without a dash is the file name, and a second one triggers the
          // usage text.
          if(filename == null)
            filename = arg;
          else 
            show_usage = true;
        }
      }
    }

    // Prints the usage text and exits with status 0, before any window is built.
    if(show_usage)
    {
      System.out.println("Usage: java JLooxMaker [-options] [filename]");
      System.out.println();
      System.out.println("Valid options are:");
      System.out.println("    -h  -help      print this help message");
      System.out.println("    -fr -francais  lance la version francaise");
      System.out.println("    -en -english   start the English version");
      System.out.println();
      System.exit(0);
    }

    // then open main window

    final JFrame mainFrame = new JFrame();
    // Kept so decreaseWindowEditorCount can store this frame's bounds when the application exits
    // from MDI mode.
    _mainFrame = mainFrame;
    
    mainFrame.setIconImage(
      new ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")).getImage());

    // The splash thread creates the splash window, then keeps it open until displayed becomes
    // true.
    Runnable r = new Runnable()
    {
      public void run()
      {
         MediaTracker mt = new MediaTracker(mainFrame);
         Image logo = Toolkit.getDefaultToolkit().getImage(Resources.getURL("com/gardaria/jloox/editor/images/splash.gif"));
         mt.addImage(logo, 0);

         try
         {
           // Waits until the splash image is fully loaded before the window is built; an
           // interruption just ends the wait.
           mt.waitForID(0);
         }
         catch (InterruptedException ie) { }

          sw = new SplashWindow(mainFrame, logo);

          try 
          {          
            // Polled every 2 seconds, so the splash can stay up to about two seconds after the
            // frame is shown.
            while(!displayed) 
            {
              Thread.currentThread().sleep(2000);
            }
          }
          catch(InterruptedException ie) 
          { }
                            
          sw.dispose();
        }
    };

    Thread th = new Thread(r);
    th.start();

    try 
    {
      // Waits in 50 ms steps for the splash thread, because the next line calls setComment on sw.
      while(sw == null) 
      {
        Thread.currentThread().sleep(50);
      }
    }
    catch(InterruptedException ie) 
    { }

    sw.setComment("Creating user interface... please wait");

    // The license dialog runs before the first editor is constructed.
    new LicenseDialogAction(mainFrame).processAction();

    final JLooxMaker editor = new JLooxMaker();
    
    JMenuBar menubar = editor.getMenuBar();

    sw.setComment("Configuring user interface...");

    mainFrame.setTitle(Resources.get("title"));
    mainFrame.setBackground(Color.lightGray);

    // In MDI mode the editor goes into an internal frame on a desktop pane, and the menubar
    // belongs to that internal frame rather than to the main frame.
    if(isMDI())
    {
      _desktop = 
        new LxDesktopPane(
          Lx.getImage(Resources.getURL("com/gardaria/jloox/editor/images/bg1.gif")), 2);

      _desktop.setDoubleBuffered(true);
      _desktop.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

      new LxViewManager(_desktop);

      LxDesktopManager dsk = new LxDesktopManager(mainFrame, _desktop);
      _desktop.setDesktopManager(dsk);
      mainFrame.getContentPane().add(_desktop, BorderLayout.CENTER);
      
      // create first frame
      LxInternalFrame iFrame = new LxInternalFrame("", true, true, true, true);
      LxViewManager.setCurrentInternalFrame(iFrame);
      iFrame.getContentPane().add(editor, BorderLayout.CENTER);
      iFrame.setBounds(10, 10, 400, 500);
      iFrame.setTitle(Resources.get("title") + " " + editor.getNum());
      iFrame.setBackground(Color.lightGray);
      
      if(menubar != null)
        iFrame.setJMenuBar(menubar);
      
      iFrame.setVisible(true);
      _desktop.add(iFrame);
      _desktop.setSelectedFrame(iFrame);

      // The parent recorded here decides how decreaseWindowEditorCount closes this editor.
      editor.setEditorParent(iFrame);

      dsk.activateFrame(iFrame);
    }
    else
    {
      mainFrame.setTitle(Resources.get("title") + " " + editor.getNum());
      mainFrame.setBackground(Color.lightGray);

      mainFrame.getContentPane().setLayout(new BorderLayout());
      mainFrame.getContentPane().add(editor, BorderLayout.CENTER);

      if(menubar != null)
        mainFrame.setJMenuBar(menubar);

      editor.setEditorParent(mainFrame);
    }

    // Closing is handled by the listener below, so the window stays open when the exit action does
    // not end the program.
    mainFrame.setDefaultCloseOperation(mainFrame.DO_NOTHING_ON_CLOSE);

    mainFrame.addWindowListener(
        new WindowAdapter()
        {
          public void windowClosing(WindowEvent e)
          {
            // The flag is raised only for the duration of the exit-app call, so
            // decreaseWindowEditorCount sees it during a general close.
            _generalClosing = true;
            editor.getAction("exit-app").actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
            // Still running: the save prompt was cancelled.
            _generalClosing = false;
          }
        });
        
    // The stored geometry is applied after pack, so a saved size replaces the packed size.
    mainFrame.pack();

    // restore the stored geometry once the frame is packed
    Resources.setBounds(mainFrame);

    mainFrame.addComponentListener(
      new ComponentAdapter()
      {
        public void componentResized(ComponentEvent e)
        {
          // Before the frame is shown, resizes do not touch the rulers.
          if(displayed)
            editor.updateRulers();
        }
      });

    sw.setComment("Launching JLOOXMaker...");

    mainFrame.show();

    displayed = true;
    
    if(filename != null) 
    {
      sw.setComment("Launching JLOOXMaker...Loading file...");
      final String theFileName = filename;

      // A one-shot timer: it stops itself on its first tick, so the file loads once, on the event
      // thread, after the frame is shown.
      javax.swing.Timer showTimer = 
        new javax.swing.Timer(50, 
          new ActionListener()
          {
            public void actionPerformed(ActionEvent e)
            {
              displayed = true;
              // stop timer...
              ((javax.swing.Timer)(e.getSource())).stop();
              editor.load(theFileName);
            }
          });

      showTimer.start();
    }
   }
   catch(Throwable t)
   {
     System.err.println("uncaught exception: " + t);
     t.printStackTrace();
   }
  }

  public String getCurrentFileName()
  {
    return _file_name;
  }

  /**
   * A null name clears the current file name; otherwise a new String with the same characters is
   * stored.
   */
  public void setCurrentFileName(String name)
  {
    if(name == null)
      _file_name = null;
    else
      _file_name = new String(name);
  }

  /**
   * Reads undo-limit only until a value is cached. A negative or unparsable value becomes
   * Integer.MAX_VALUE; for example, undo-limit=-3 prints an error and gives 2147483647. A missing
   * key returns -1 each time, and 0 disables undo recording.
   */
  private static int _getUndoLimit()
  {
    if(UNDO_LIMIT < 0)
    {
      String s = Resources.get("undo-limit");
         
      if(s != null)
      {
        int limit = 0;
                
        try
        {
          limit = Integer.parseInt(s);

          if(limit < 0)
          {
            System.err.println("undo-limit cannot be negative: " + limit);
            limit = Integer.MAX_VALUE;
          }
        }
        catch(Exception e)
        {
          System.err.println("bad undo-limit: " + s);
          limit = Integer.MAX_VALUE;
        }
                
        UNDO_LIMIT = limit;
      }
    }

    return UNDO_LIMIT;
  }

  /**
   * Maps the text after the dash, as a short code or a full name, to a locale; Spanish is built
   * from its language code. Any other text gives null, which main reads as not being a locale.
   */
  static Locale parseLocale(String lang)
  {
    if(lang.equals("fr") || lang.equals(FRENCH)) return Locale.FRENCH;
    else if(lang.equals("it") || lang.equals(ITALIAN)) return Locale.ITALIAN;
    else if(lang.equals("es") || lang.equals(SPANISH)) return new Locale("es", "", "");
    else if(lang.equals("dk") || lang.equals(GERMAN)) return Locale.GERMAN;
    else if(lang.equals("en") || lang.equals(ENGLISH)) return Locale.ENGLISH;
    else return null;
  }

  /**
   * Instantiates the userGraph class through its no-argument constructor when it extends
   * LxAbstractGraph. Any failure is printed, and the method falls back to a new LxGraph, so it
   * never returns null.
   */
  public LxAbstractGraph createGraph()
  {
    LxAbstractGraph userGraph = null;

    String userGraphName = Resources.get(USER_GRAPH);

    if(userGraphName != null)
    {
      try
      {
        Class cls = Class.forName(userGraphName);

        try
        {
          if(LxAbstractGraph.class.isAssignableFrom(cls))
            try
            {
              userGraph = (LxAbstractGraph)cls.newInstance();
            }
            catch(InstantiationException e)
            {
              System.err.println("Bad user graph: " + e);
            }
            catch(IllegalAccessException e)
            {
              System.err.println("Bad user graph: " + e);
            }
            catch(Throwable e)
            {
              System.err.println("Unknown exception: " + e);
            }
          else
            System.err.println("Bad user graph: " + userGraphName);

        }
        catch(NullPointerException e)
        {
          System.err.println("internal error:  " + e);
        }
      }
      catch(ClassNotFoundException e)
      {
        System.err.println("Class " + userGraphName + " not found");
      }
    }

    if(userGraph == null) userGraph = new LxGraph();

    return userGraph;
  }

  /**
   * Like createGraph but for the view: a userView class that extends LxAbstractView is
   * instantiated and attached to the graph. Otherwise the graph creates its own default view
   * through addView.
   */
  public LxAbstractView createView(LxAbstractGraph graph)
  {
    LxAbstractView userView = null;

    String userViewName = Resources.get(USER_VIEW);

    if(userViewName != null)
    {
      try
      {
        Class cls = Class.forName(userViewName);

        try
        {
          if(LxAbstractView.class.isAssignableFrom(cls))
            try
            {
              userView = (LxAbstractView)cls.newInstance();
            }
            catch(InstantiationException e)
            {
              System.err.println("Bad user view: " + e);
            }
            catch(IllegalAccessException e)
            {
              System.err.println("Bad user view: " + e);
            }
            catch(Throwable e)
            {
              System.err.println("Unknown exception: " + e);
            }
          else
            System.err.println("Bad user view: " + userViewName);

        }
        catch(NullPointerException e)
        {
          System.err.println("internal error:  " + e);
        }
      }
      catch(ClassNotFoundException e)
      {
        System.err.println("Class " + userViewName + " not found");
      }
    }

    if(userView != null) userView.setGraph(graph);
    else                 userView = graph.addView();

    return userView;
  }

  public LxAbstractGraph getGraph()
  {
    return _graph;
  }

  /**
   * Built lazily and only once; returns null when no menubar key exists, which main checks before
   * installing it.
   */
  public JMenuBar getMenuBar()
  {
    if(_menubar == null && Resources.get(MENUBAR) != null)
      _menubar = GUI.configureMenubar(this, new JMenuBar(), MENUBAR);

    return _menubar;
  }

  /**
   * Matches the name in any letter case; returns null for an unknown name or for a toolbar whose
   * resource key was absent.
   */
  public JToolBar getToolBar(String name)
  {
    name = name.toLowerCase();

    if(name.equals(TOOLBAR_NORTH))           return _north_toolbar;
    else if(name.equals(TOOLBAR_SOUTH))      return _south_toolbar;
    else if(name.equals(TOOLBAR_WEST))       return _west_toolbar;
    else if(name.equals(TOOLBAR_EAST))       return _east_toolbar;
    else if(name.equals(TOOLBAR_TEXTATTRIBUTES)) return _textAttributesToolBar;

    else return null;
  }

  /**
   * Only north, in any letter case, returns a panel; every other name gives null.
   */
  JComponent getPanel(String name)
  {
    JComponent panel = null;

    name =  name.toLowerCase();

    if(name.equals(TOOLBAR_NORTH))
      panel = _northPanel;

    return panel;
  }


  /**
   * Merges the graph's actions with this editor's table through LxAbstractAction.augmentList.
   */
  private LxAbstractAction[] _getActions()
  {
    return (LxAbstractAction[])LxAbstractAction.augmentList(_graph.getActions(), _actions);
  }

  void load(String fileName)
  {
    URL url = null;

    try
    {
      url = new URL(fileName);
    }

    catch(Exception e1)
    {
      try
      {
        if(fileName.startsWith("www."))
          url = new URL("http://" + fileName);

        else
          url = new File(fileName).getCanonicalFile().toURI().toURL();
      }

      catch(Exception e2)
      {
        System.out.println("Invalid URL : " + fileName);
      }
    }

    ((OpenAction)_actions[OPEN])._openFile(url);
  }

  /**
   * Each class named in userClasses must implement LxEditorExtension. It is instantiated,
   * registered with GUI, then given the graph. Each failure is printed, and the remaining classes
   * are still tried.
   */
  private void _putThirdPartyExtensions()
  {
    String userClassNames = Resources.get(USER_CLASSES);

    if(userClassNames == null) return;

    String[] userClasses = Util.tokenize(userClassNames);
    Vector<String> checkBoxes = new Vector<String>();
    Vector<String> radioButtons = new Vector<String>();

    for(int i = 0; i < userClasses.length; i++)
    {
      try
      {
        Class cls = Class.forName(userClasses[i]);

        try
        {
          if(LxEditorExtension.class.isAssignableFrom(cls))
            try
            {
              LxEditorExtension ext = (LxEditorExtension)cls.newInstance();
              GUI.putExtension(this, ext);
              ext.setGraph(_graph);
            }
            catch(InstantiationException e)
            {
              System.err.println("Bad user class: " + e);
            }
            catch(IllegalAccessException e)
            {
              System.err.println("Bad user class: " + e);
            }
            catch(Throwable e)
            {
              System.err.println("Unknown exception: " + e);
            }
          else
            System.err.println("Bad user class: " + userClasses[i]);

        }
        catch(NullPointerException e)
        {
          System.err.println("internal error:  " + e);
        }
      }
      catch(Exception e)
      {
        System.err.println("Class not found:  " + userClasses[i]);
      }
    }
  }

  public void setFrame(JFrame f)
  {
  }

  public JFrame getFrame()
  {
    return null;
  }

  /**
   * The parent decides how decreaseWindowEditorCount closes this editor: a JFrame parent is
   * disposed, while any other parent is treated as a JInternalFrame.
   */
  public void setEditorParent(Component c)
  {
    _parent = c;
  }

  public Component getEditorParent()
  {
    return _parent;
  }

  /**
   * Returns the shared live-editor count, not a number of this instance, so a title built from it
   * shows how many editors existed at that moment.
   */
  public int getNum()
  {
    return _numEditors;
  }

 /**
  * get an action by its name.
  * @param name the action name.
  * @return the action, or null if no action has that name.
  */
  public Action getAction(String name)
  {
    // Only this editor's table is searched, not the graph's actions; the first name match is
    // returned.
    for(int i = 0; i < _actions.length; i++)
      if(_actions[i].getActionName().equals(name))
        return _actions[i];
    
    return null;
  }
  
  /**
   * Called when an editor closes: the count drops first, and the rest depends on the kind of
   * parent and on whether other editors remain.
   */
  public void decreaseWindowEditorCount()
  {
    Component editorParent = getEditorParent();
    --_numEditors;
    
    if(editorParent instanceof JFrame) 
    {
      JFrame editorFrame = (JFrame)editorParent;
    
      // While other editors remain, this frame is disposed, and so is the window of every view
      // from index 1 on; view 0 is skipped.
      if(_numEditors != 0)
      {
        editorFrame.dispose();
        for(int i = 1; i < _graph.getViewCount(); i++)
        {
          ((Window)((JComponent)_graph.getView(i)).getTopLevelAncestor()).dispose();
        }
      }
      else
      {
        // The last editor stores its frame geometry and ends the program.
        storeFrameBounds((JFrame)editorParent);
        System.exit(0);
      }
    }
    else
    {
      // In MDI mode, a close started from the main frame stores the main frame's bounds and exits.
      if(_generalClosing)
      {
        storeFrameBounds(_mainFrame);
        System.exit(0);
      }
      else
      {
        // Otherwise only this internal frame is removed from the desktop, and the program keeps
        // running.
        JInternalFrame editorFrame = (JInternalFrame)editorParent;
        JDesktopPane desktop = getDesktopPane();
        desktop.remove(editorFrame);
        // The whole desktop is repainted so that the area the removed frame covered is redrawn.
        desktop.repaint(0, 0, desktop.getWidth(), desktop.getHeight());
      }
    }
  }

  /**
   * Saves the frame bounds as the geometry property, unless the frame exactly fills the screen
   * with its borders pushed off the edges.
   */
  void storeFrameBounds(JFrame f)
  {
    Rectangle r = f.getBounds();
    Insets i = f.getInsets();
    
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    
    // With insets of 4 on every side and a 1280x1024 screen, bounds of x=-4, y=-4, width 1288 and
    // height 1032 match all four tests, so nothing is stored; any other bounds are saved.
    if(r.width - i.left - i.right != screenSize.getWidth() || 
       r.height - (2*i.bottom) != screenSize.getHeight() ||
       r.x != -i.left || r.y != -i.bottom)
    {
      Resources.updateUserProperties("geometry", 
        r.x + " " + r.y + " " + r.width + " " + r.height);
    }
  }

  /**
   * Closes this editor as "exit-app" does, after offering to save a modified graph. Returns
   * false when the user cancels.
   */
  public boolean close(Component parent)
  {
    return ((ExitAction)getAction("exit-app"))._exit(null);
  }

  /**
   * Called when the window of this editor moved: its place is kept as the geometry of the next
   * windows.
   */
  public void notifyMoveDialog(JFrame frame)
  {
    storeFrameBounds(frame);
  }

  void updateRulers()
  {
    _view.udpateRulers();
  }
  
  public static boolean isMDI()
  {
    return _isMDI;
  }

  /**
   * Null unless main ran in MDI mode.
   */
  static JDesktopPane getDesktopPane()
  {
    return _desktop;
  }

  private static final String ACTION = "open-graph";
  private static final String OPEN_ERR = ACTION + "OpenError";
  private static final String PROGRESS_TITLE = ACTION + "ProgressTitle";
  private static final String ERROR_TITLE = ACTION + "ErrorTitle";
}
