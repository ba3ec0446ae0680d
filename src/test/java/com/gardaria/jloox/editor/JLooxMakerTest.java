/*
 * Drives the JLooxMaker editor through its own window, as a user would. The class setup saves a
 * one-rectangle file, starts the program on it, and finds the frame, the editor and its graph,
 * which every test then shares. Tests click menu items found by their text and send mouse drags to
 * the first view, always on the event thread, then poll with waitFor for results that arrive
 * later. Prompts and file choosers are answered in advance through Dialogs, so nothing blocks.
 * Because the window and graph persist across tests, tests that need an empty graph call fresh
 * first, and later tests see the views, windows and recent files that earlier ones left.
 */
package com.gardaria.jloox.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.Test;

public class JLooxMakerTest
{
    /**
     * Shared by every test and set once in start: the temporary folder, the one-rectangle file in
     * it, the editor's window, the editor found inside it and its graph. The title and component
     * count are read right after loading, before any test changed them.
     */
    private static File dir;
    private static File file;
    private static JFrame frame;
    private static JLooxMaker editor;
    private static LxAbstractGraph graph;
    private static String startTitle;
    private static int startCount;

    @BeforeClass
    public static void start() throws Exception
    {
        // A new temporary folder keeps each run's saved files apart; one.jlx holds a single 40 by
        // 30 rectangle at (10, 10).
        dir = java.nio.file.Files.createTempDirectory("editor").toFile();
        file = new File(dir, "one.jlx");
        LxGraph g = new LxGraph();
        g.add(new LxRectangle(new Rectangle2D.Double(10, 10, 40, 30)));
        save(g, file);

        // The answer is set before main, so a prompt shown at start-up gets OK instead of waiting
        // for a user.
        Dialogs.answer(JOptionPane.OK_OPTION);
        JLooxMaker.main(new String[] { file.getPath() });
        // Polls at most 100 times, 100 ms apart, and takes a frame only once it shows, is a JFrame
        // and has a title beginning with JLooxMaker.
        for(int i = 0; i < 100 && frame == null; i++)
        {
            Thread.sleep(100);
            for(Frame f : Frame.getFrames())
                if(f.isShowing() && f instanceof JFrame && f.getTitle().startsWith("JLooxMaker"))
                    frame = (JFrame)f;
        }
        // The editor is a component inside the frame's content pane, looked up by its class.
        editor = (JLooxMaker)Dialogs._find(frame.getContentPane(), JLooxMaker.class);
        graph = editor.getGraph();
        // The file is loaded on the event thread once the window shows; a slow machine takes longer.
        for(int i = 0; i < 200 && !frame.getTitle().endsWith(file.getPath()); i++)
            Thread.sleep(100);
        // An empty task on the event thread returns only after the events queued before it, so the
        // title and count below are read once loading has been handled.
        SwingUtilities.invokeAndWait(() -> { });
        startTitle = frame.getTitle();
        startCount = graph.getComponentCount();
    }

    private static void save(LxAbstractGraph g, File f) throws Exception
    {
        OutputStream out = new FileOutputStream(f);
        g.saveAsJLX(out);
        out.close();
    }

    /**
     * Searches the menu tree depth first for a button with that text. Menus themselves never match
     * but are searched into, so a submenu with the same text cannot stand in for an item. Returns
     * null when nothing matches.
     */
    private static AbstractButton item(MenuElement menu, String text)
    {
        for(MenuElement e : menu.getSubElements())
        {
            if(e instanceof AbstractButton && !(e instanceof JMenu) && text.equals(((AbstractButton)e).getText()))
                return (AbstractButton)e;
            AbstractButton found = item(e, text);
            if(found != null)
                return found;
        }
        return null;
    }

    /** Chooses the menu item <code>text</code> of the editor's menu bar. */
    private static void menu(String text) throws Exception
    {
        // Failing here names the missing or disabled item, instead of leaving a click that does
        // nothing.
        AbstractButton b = item(frame.getJMenuBar(), text);
        assertNotNull(text, b);
        assertTrue(text + " enabled", b.isEnabled());
        // The click runs on the event thread and this returns once the click has returned; results
        // that come later are awaited with waitFor, as after Open.
        SwingUtilities.invokeAndWait(() -> b.doClick());
    }

    /** A new, empty graph, whatever the last test left. */
    private static void fresh() throws Exception
    {
        // Clearing the modified flag first lets New replace the graph without the save prompt that
        // theSavePromptChoices exercises.
        graph.setModified(false);
        menu("New");
    }

    private static void drag(int x0, int y0, int x1, int y1) throws Exception
    {
        // Events go to the graph's first view, and the coordinates are that view's own.
        LxAbstractView view = graph.getView(0);
        int[][] events = { { MouseEvent.MOUSE_PRESSED, x0, y0 }, { MouseEvent.MOUSE_DRAGGED, x1, y1 }, { MouseEvent.MOUSE_RELEASED, x1, y1 } };
        // Press, drag to the far corner and release, each sent in its own invokeAndWait so one is
        // handled before the next, each with button 1 down and a click count of one.
        for(int[] e : events)
            SwingUtilities.invokeAndWait(() -> view.dispatchEvent(new MouseEvent(view, e[0], 0, InputEvent.BUTTON1_DOWN_MASK, e[1], e[2], 1, false, MouseEvent.BUTTON1)));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception
    {
        // Polls every 50 ms for about five seconds at most; the assertion after the loop fails the
        // test if the condition never came true.
        for(int i = 0; i < 100 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startsWithItsMenusToolbarsAndTheFileGiven() throws Exception
    {
        JMenuBar bar = frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertNotNull(Dialogs._find(editor, JToolBar.class));
        assertNotNull(item(bar, "Rectangle"));
        // The title ends with the path given to main, and the graph holds the one rectangle that
        // start saved.
        assertTrue(startTitle, startTitle.endsWith(file.getPath()));
        assertEquals(1, startCount);
    }

    @Test
    public void drawsSavesAndOpensAgain() throws Exception
    {
        // Cleared so Open replaces the graph without a save prompt; the file to pick is set before
        // the menu opens the chooser.
        graph.setModified(false);
        Dialogs.choose(file);
        menu("Open...");
        waitFor(() -> graph.getComponentCount() == 1);
        menu("Circle");
        // With the Circle tool, the drag from (100, 100) to (160, 140) makes a circle with bounds
        // 100, 100, 60, 40, which is checked after the copy is reopened.
        drag(100, 100, 160, 140);
        waitFor(() -> graph.getComponentCount() == 2);
        assertTrue(item(frame.getJMenuBar(), "Save").isEnabled());

        File copy = new File(dir, "copy.jlx");
        Dialogs.choose(copy);
        menu("Save as...");
        // The save counts as done once the modified flag is cleared.
        waitFor(() -> !graph.isModified());
        assertTrue(copy.exists());

        // New empties the graph within the click, so the count is checked at once.
        menu("New");
        assertEquals(0, graph.getComponentCount());
        Dialogs.choose(copy);
        menu("Open...");
        waitFor(() -> graph.getComponentCount() == 2);
        assertTrue(graph.getComponent(1) instanceof LxCircle);
        assertEquals(new Rectangle2D.Double(100, 100, 60, 40), graph.getComponent(1).getBounds2D());

        menu("New");
        // The recent-files item numbered 1 names the last saved file, copy.jlx; choosing it
        // reopens that file and makes its URL the current file name.
        menu("1 copy.jlx");
        waitFor(() -> graph.getComponentCount() == 2);
        assertEquals(copy.toURI().toURL().toString(), editor.getCurrentFileName());
    }

    @Test
    public void undoesAndRedoesFromTheMenu() throws Exception
    {
        fresh();
        menu("Rectangle");
        drag(20, 20, 80, 60);
        waitFor(() -> graph.getComponentCount() == 1);
        menu("Undo");
        assertEquals(0, graph.getComponentCount());
        menu("Redo");
        assertEquals(1, graph.getComponentCount());
    }

    @Test
    public void insertAddsAnotherFilesComponents() throws Exception
    {
        fresh();
        menu("Rectangle");
        drag(20, 20, 80, 60);
        Dialogs.choose(file);
        menu("Insert...");
        waitFor(() -> graph.getComponentCount() == 2);
        menu("Undo");
        assertEquals(1, graph.getComponentCount());
    }

    @Test
    public void addsAViewAndAnEditorWindow() throws Exception
    {
        // Views and editor windows added here stay for the rest of the run, so counts are taken
        // relative to the values before.
        int views = graph.getViewCount();
        menu("Add view");
        assertEquals(views + 1, graph.getViewCount());
        // The added view sits at the old count as its index and shares the very layers object of
        // view 0.
        assertSame(graph.getView(0).getLayers(), graph.getView(views).getLayers());

        int editors = editor.getNum();
        // A new window raises the editor count by one and shows a frame titled JLooxMaker followed
        // by the new count; if the count was 1, that is JLooxMaker 2.
        menu("New window");
        assertEquals(editors + 1, editor.getNum());
        waitFor(() -> {
            for(Frame f : Frame.getFrames())
                if(f.isShowing() && f.getTitle().equals("JLooxMaker " + (editors + 1)))
                    return true;
            return false;
        });
    }

    @Test
    public void switchesTheLook() throws Exception
    {
        // The look-and-feel items act as a radio group: choosing Metal clears Motif. The Windows
        // item is expected to be disabled here.
        menu("Motif");
        assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
        assertTrue(item(frame.getJMenuBar(), "Motif").isSelected());
        menu("Metal");
        assertEquals("Metal", UIManager.getLookAndFeel().getName());
        assertFalse(item(frame.getJMenuBar(), "Motif").isSelected());
        assertFalse(item(frame.getJMenuBar(), "Windows").isEnabled());
    }

    @Test
    public void exitAsksToSaveAModifiedGraph() throws Exception
    {
        fresh();
        menu("Rectangle");
        drag(20, 20, 80, 60);
        // Unmodified, the graph would close without a prompt, and the last window ends the program.
        waitFor(() -> graph.isModified());
        int editors = editor.getNum();
        // CANCEL answers the save prompt, so close returns false and leaves the window count, the
        // shown frame and the modified flag as they were.
        Dialogs.answer(JOptionPane.CANCEL_OPTION);
        SwingUtilities.invokeAndWait(() -> assertFalse(editor.close(frame)));
        assertEquals(editors, editor.getNum());
        assertTrue(frame.isShowing());
        assertTrue(graph.isModified());

        // Closing the main window and cancelling leaves the other windows' Exit to themselves.
        Dialogs.answer(JOptionPane.CANCEL_OPTION);
        // A window-closing event on the main frame goes through the same prompt; after the cancel,
        // the frame stays shown and the static _generalClosing flag is false again.
        SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
        assertTrue(frame.isShowing());
        assertFalse(JLooxMaker._generalClosing);
    }

    @Test
    public void aFileOpenedByARelativeNameIsSavedToItself() throws Exception
    {
        fresh();
        File target = new File(dir, "relative.jlx");
        save(new LxGraph(), target);
        // The path is made relative to the working directory, so load gets a name like those given
        // on the command line.
        String relative = new File("").getAbsoluteFile().toPath().relativize(target.toPath()).toString();
        SwingUtilities.invokeAndWait(() -> editor.load(relative));
        menu("Rectangle");
        drag(20, 20, 80, 60);
        waitFor(() -> graph.isModified());
        menu("Save");
        waitFor(() -> !graph.isModified());
        LxGraph saved = new LxGraph();
        saved.read(target.toURI().toURL());
        assertEquals(1, saved.getComponentCount());
        // Saving puts the file at the head of the recent list under its absolute URL, not under
        // the relative name.
        assertEquals(target.toURI().toURL().toString(), OpenLastAction._files()[0]);
    }

    @Test
    public void recentFilesKeepTheLatestFirstOnceEach() throws Exception
    {
        // Seven registrations leave the latest five, newest first: f7, f6, f5, f4, f3. Registering
        // f5 again moves it to the front instead of adding a copy, giving f5, f7, f6, f4, f3.
        for(int i = 1; i <= 7; i++)
            OpenLastAction._registerFile(new File(dir, "f" + i + ".jlx").toURI().toURL());
        OpenLastAction._registerFile(new File(dir, "f5.jlx").toURI().toURL());
        String[] files = OpenLastAction._files();
        assertEquals(5, files.length);
        assertTrue(files[0].endsWith("f5.jlx"));
        assertTrue(files[1].endsWith("f7.jlx"));
        assertTrue(files[4].endsWith("f3.jlx"));
        // After registering, a .JLooxMaker entry is expected in the user's home folder.
        assertTrue(new File(System.getProperty("user.home"), ".JLooxMaker").exists());
    }

    @Test
    public void theSavePromptChoices() throws Exception
    {
        fresh();
        menu("Rectangle");
        drag(20, 20, 80, 60);
        // The prompt is called directly on the event thread with a null argument. It returns true
        // for No and for Yes once saved, and false when the dialog is closed.
        NewAction newAction = (NewAction)editor.getAction("new-graph");
        Dialogs.answer(JOptionPane.NO_OPTION);
        SwingUtilities.invokeAndWait(() -> assertTrue(newAction.getUserSaveOpinion(null)));
        assertTrue(graph.isModified());
        // Closing the prompt without a choice makes it return false and leaves the graph modified.
        Dialogs.close();
        SwingUtilities.invokeAndWait(() -> assertFalse(newAction.getUserSaveOpinion(null)));
        File saved = new File(dir, "prompt.jlx");
        Dialogs.answer(JOptionPane.YES_OPTION);
        Dialogs.choose(saved);
        // With no current file name, Yes has to ask for a file, and the chooser answer set above
        // supplies prompt.jlx.
        editor.setCurrentFileName(null);
        SwingUtilities.invokeAndWait(() -> assertTrue(newAction.getUserSaveOpinion(null)));
        assertFalse(graph.isModified());
        assertTrue(saved.exists());
    }

    @Test
    public void mdiDesktopShowsThumbnailsAndShadesTheOtherFrames() throws Exception
    {
        // The frames that existed before are remembered, so the desktop frame that main opens with
        // -mdi can be told apart.
        java.util.Set<Frame> before = new java.util.HashSet<>(java.util.Arrays.asList(Frame.getFrames()));
        Dialogs.answer(JOptionPane.OK_OPTION);
        JLooxMaker.main(new String[] { "-mdi" });
        // _isMDI is a private static field of JLooxMaker, reached by reflection so the finally
        // block can reset it.
        Field mdi = JLooxMaker.class.getDeclaredField("_isMDI");
        mdi.setAccessible(true);
        try
        {
            JFrame main = null;
            for(Frame f : Frame.getFrames())
                if(!before.contains(f) && f instanceof JFrame && f.isShowing())
                    main = (JFrame)f;
            javax.swing.JDesktopPane desktop = (javax.swing.JDesktopPane)Dialogs._find(main.getContentPane(), javax.swing.JDesktopPane.class);
            assertTrue(desktop instanceof LxDesktopPane);
            javax.swing.JInternalFrame[] frames = desktop.getAllFrames();
            assertEquals(1, frames.length);
            assertTrue(frames[0] instanceof LxInternalFrame);
            assertNotNull(Dialogs._find(frames[0].getContentPane(), JLooxMaker.class));
            assertNotNull(main.getJMenuBar());
            assertNotNull(item(main.getJMenuBar(), "Rectangle"));

            // An iconified frame shows its graph's thumbnail; a dialog shades the other frames.
            JLooxMaker first = (JLooxMaker)Dialogs._find(frames[0].getContentPane(), JLooxMaker.class);
            LxRectangle r = new LxRectangle(new Rectangle2D.Double(40, 40, 200, 100));
            // A 200 by 100 rectangle gives the first graph something to draw in its thumbnail.
            SwingUtilities.invokeAndWait(() -> first.getGraph().add(r));
            AbstractButton newWindow = item(main.getJMenuBar(), "New window");
            SwingUtilities.invokeAndWait(() -> newWindow.doClick());
            assertEquals(2, desktop.getAllFrames().length);
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    // Iconifying runs on the event thread; the checked PropertyVetoException is
                    // rethrown unchecked because a Runnable cannot throw it.
                    frames[0].setIcon(true);
                }
                catch(java.beans.PropertyVetoException e)
                {
                    throw new IllegalStateException(e);
                }
            });
            // The desktop icon's UI is expected to be LxBasicDesktopIconUI, whose iconButton holds
            // the thumbnail as an ImageIcon 150 pixels wide.
            javax.swing.ImageIcon thumbnail = (javax.swing.ImageIcon)((LxBasicDesktopIconUI)frames[0].getDesktopIcon().getUI()).iconButton.getIcon();
            assertEquals(150, thumbnail.getIconWidth());
            // Drawn onto a 150 by 75 RGB image, the thumbnail must have a blue channel below 128
            // at the corner and above 128 at the centre pixel (75, 37).
            java.awt.image.BufferedImage pixels = new java.awt.image.BufferedImage(150, 75, java.awt.image.BufferedImage.TYPE_INT_RGB);
            pixels.getGraphics().drawImage(thumbnail.getImage(), 0, 0, null);
            assertTrue((pixels.getRGB(0, 0) & 0xff) < 128 && (pixels.getRGB(75, 37) & 0xff) > 128);

            JFrame mainFrame = main;
            SwingUtilities.invokeAndWait(() -> {
                try
                {
                    // Restored and selected, the first frame is placed at x 0 and every other
                    // frame at x 150, each 40 by 40, so the shading check knows where each one
                    // lies.
                    frames[0].setIcon(false);
                    frames[0].setSelected(true);
                    for(javax.swing.JInternalFrame f : desktop.getAllFrames())
                        f.setBounds(f == frames[0] ? 0 : 150, 0, 40, 40);
                }
                catch(java.beans.PropertyVetoException e)
                {
                    throw new IllegalStateException(e);
                }
                // With the rectangle selected, Labels... opens its dialog, which is expected to
                // make LxViewManager's shared _panel visible.
                r.setSelected(true);
                item(mainFrame.getJMenuBar(), "Labels...").doClick();
            });
            waitFor(() -> LxViewManager._panel.isVisible());
            java.awt.image.BufferedImage shade = new java.awt.image.BufferedImage(200, 50, java.awt.image.BufferedImage.TYPE_INT_ARGB);
            SwingUtilities.invokeAndWait(() -> LxViewManager._panel.paint(shade.getGraphics()));
            // Painted into a transparent 200 by 50 image, the panel leaves alpha 0 over the
            // selected frame at (1, 1) and alpha 32 over the other frame at (151, 1).
            assertEquals(0, shade.getRGB(1, 1) >>> 24);
            assertEquals(32, shade.getRGB(151, 1) >>> 24);
        }
        finally
        {
            // Resets the static _isMDI flag to false even when an assertion failed, so the JVM's
            // shared state does not stay in desktop mode for the other tests.
            mdi.set(null, false);
        }
    }

    @Test
    public void localeOptions()
    {
        // parseLocale accepts a language code or a word, and returns null for one it does not
        // know.
        assertEquals(Locale.FRENCH, JLooxMaker.parseLocale("fr"));
        assertEquals(Locale.FRENCH, JLooxMaker.parseLocale("francais"));
        assertEquals(Locale.GERMAN, JLooxMaker.parseLocale("dk"));
        assertNull(JLooxMaker.parseLocale("xx"));

        // Each translation holds keys of the base bundle only, and translates the menus.
        String name = "com.gardaria.jloox.editor.resources.Resources";
        // The base bundle is the reference set of keys that every translation is checked against.
        java.util.ResourceBundle base = java.util.ResourceBundle.getBundle(name, Locale.ROOT);
        for(Locale l : new Locale[] { Locale.FRENCH, Locale.ITALIAN, new Locale("es"), Locale.GERMAN })
        {
            java.util.ResourceBundle b = java.util.ResourceBundle.getBundle(name, l);
            // Each translation must really exist: the loaded bundle's language has to be the one
            // asked for.
            assertEquals(l.getLanguage(), b.getLocale().getLanguage());
            for(String key : b.keySet())
                assertTrue(key, base.containsKey(key));
            // Equal exit labels would mean the menu text was left untranslated.
            assertFalse(base.getString("exit-appLabel").equals(b.getString("exit-appLabel")));
        }
    }

    @Test
    public void helpOptionPrintsTheUsage() throws Exception
    {
        // Runs the -h option in its own process, so its printed usage and its exit status can be
        // checked.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                                       "com.gardaria.jloox.editor.JLooxMaker", "-h").redirectErrorStream(true).start();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        assertTrue(r.readLine().startsWith("Usage: java JLooxMaker"));
        // The first printed line begins the usage text, and the process ends with status 0.
        assertEquals(0, p.waitFor());
    }
}
