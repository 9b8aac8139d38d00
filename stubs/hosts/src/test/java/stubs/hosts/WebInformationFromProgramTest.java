package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import core.base.CoreImp;
import nlk.base.GraphicalConcept;
import nlk.basic.Main;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerLocationManager;
import nlk.indexer.ResultTableModel;
import nlk.indexer.SearchFrame;
import nlk.indexer.WebSearchResult;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;
import nlk.wsServer.client.WebSearchClient;
import nlk.wsServer.util.WSServerUtil;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Web information searched from the program's windows: the web-search stand-in, started by its
 * main on a folder of pages, registers with the SLP directory agent that the program asks, and
 * the program, started as a user starts it, finds it there.
 */
public class WebInformationFromProgramTest {
    static Process directoryAgent, webSearch;
    static Frame views;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", java.awt.GraphicsEnvironment.isHeadless());
        File dir = Files.createTempDirectory("websearch").toFile(), pages = new File(dir, "pages");
        pages.mkdir();
        page(pages, "glaciers.html", "Glaciers", "<h1>Meltwater</h1><p>Meltwater flows from the glaciers when their ice melts.</p>");
        page(pages, "rivers.html", "Rivers", "<p>Rivers carry rain and meltwater to the sea.</p>");
        page(pages, "volcanoes.html", "Volcanoes", "<p>A volcano pours out lava; the lava cools into rock.</p>");
        File daLog = new File(dir, "da.log");
        directoryAgent = logged(CollaborationRelayTest.start(dir, new File("../../002_nlk/server/slp.conf"),
                "us.quadenia.slp.sa.ServiceAgent"), daLog);
        // the stand-in once the directory agent is up, as README orders them: one that starts before finds none to register with
        CollaboratingProgram.waitFor(() -> daLog.exists() && new String(Files.readAllBytes(daLog.toPath())).contains("running on port") ? "" : null);
        webSearch = logged(CollaborationRelayTest.start(dir, new File("slp.conf"), "stubs.hosts.WebSearchServer",
                pages.getPath(), new File("wsServer.conf").getAbsolutePath()), new File(dir, "ws.log"));

        // the program, once the directory agent knows the server, as on a network
        System.setProperty("slp.conf.path", new File("../../002_nlk/slp.conf").getAbsolutePath());
        CollaboratingProgram.waitFor(() -> ServerLocationManager.getLocator()
                .getListOfServers(WebSearchClient.SERVICE_NAME).hasMoreElements() ? "" : null);
        System.setProperty("user.home", dir.getPath());
        CMapSettings.getCMapSettings().put("userInfo", new UserInfo("Ann Tester", "Example Org", "ann@example.org", "ann", "secret"));
        Thread main = new Thread(() -> {
            try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
        });
        main.setDaemon(true);
        main.start();
        views = CollaboratingProgram.waitFor(() -> CollaboratingProgram.frame("Views"));
        // the Views window shows before the program has looked the server up, once, at its start
        CollaboratingProgram.waitFor(() -> WSServerUtil.getServerInfo());
    }

    @AfterClass
    public static void stop() throws Exception {
        for (Process p : new Process[] {webSearch, directoryAgent})
            if (p != null)
                p.destroyForcibly().waitFor();
        for (Frame f : Frame.getFrames())
            SwingUtilities.invokeAndWait(() -> f.dispose());
    }

    @Test
    public void webInformationFromToolsSearchFindsRankedPagesAndOpensOne() throws Exception {
        SearchFrame search = (SearchFrame) newWindow(SearchFrame.class, () -> choose(((JFrame) views).getJMenuBar(),
                "Tools", "Search", "Web Information..."));
        assertEquals("[glaciers.html, rivers.html]", search(search, "meltwater", 2).toString());
        assertEquals("[volcanoes.html]", search(search, "lava", 1).toString());

        // a double click opens the page in the web browser
        JTable table = search._sp._hitsTable;
        File browserLog = new File("../../002_nlk/target/browser.log");
        long before = browserLog.length();
        CollaboratingProgram.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                    10, 10, 2, false, MouseEvent.BUTTON1));
        });
        CollaboratingProgram.waitFor(() -> browserLog.length() > before
                && new String(Files.readAllBytes(browserLog.toPath())).substring((int) before).contains("volcanoes.html") ? "" : null);

        // an empty query starts no search: the results stay
        TableModel shown = table.getModel();
        query(search, "");
        Thread.sleep(3000);
        assertSame(shown, table.getModel());
        SwingUtilities.invokeAndWait(() -> search.dispose());
    }

    @Test
    public void webInformationFromAConceptsPopupSearchesWithTheMapOrTheSelection() throws Exception {
        choose(((JFrame) views).getJMenuBar(), "File", "New Cmap");
        CoreImp core = CollaboratingProgram.core = (CoreImp) CoreImp.getCore();
        CollaboratingProgram.wnd = CollaboratingProgram.waitFor(() -> {
            for (Object w : Collections.list(core.getAllWndInstances("CMapWnd")))
                if (((CMapWnd) w).isShowing())
                    return (CMapWnd) w;
            return null;
        });
        CollaboratingProgram.run(new String[] {"add", "Meltwater"}, null);
        CollaboratingProgram.run(new String[] {"add", "Lava"}, null);
        CollaboratingProgram.waitFor(() -> CollaboratingProgram.labels().size() == 2 ? "" : null);

        SearchFrame related = popupSearch("Meltwater", "Web Information Related to the Selection and the Cmap...");
        assertEquals("Related to (\"Meltwater\" )", queryField(related).getSelectedItem());
        assertEquals("[glaciers.html, rivers.html]", found(related, 2).toString());
        assertTrue(related._sp.getEncodedCm().contains("Lava"));  // the map is sent along

        SearchFrame containing = popupSearch("Lava", "Web Information Containing the Selection...");
        assertEquals("[volcanoes.html]", found(containing, 1).toString());
    }

    /** Right-clicks the concept and chooses the item of its popup: the search window it opens. */
    static SearchFrame popupSearch(String concept, String item) throws Exception {
        return (SearchFrame) newWindow(SearchFrame.class, () -> {
            GraphicalConcept gc = CollaboratingProgram.find(concept);
            Point p = CollaboratingProgram.component().getLocationOnScreen();
            Robot robot = new Robot();
            robot.mouseMove(p.x + gc.getX() + 5, p.y + gc.getY() + 5);
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
            robot.mousePress(InputEvent.BUTTON3_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON3_DOWN_MASK);
            JPopupMenu popup = CollaboratingProgram.waitFor(() -> {
                for (Window w : Window.getWindows())
                    for (JPopupMenu m : CollaboratingProgram.all(w, JPopupMenu.class))
                        if (m.isShowing())
                            return m;
                return null;
            });
            choose(popup, "Search", item);
        });
    }

    /** Types the query into the search window and presses Go: the names of the pages found. */
    static List<String> search(SearchFrame search, String text, int expected) throws Exception {
        query(search, text);
        return found(search, expected);
    }

    static void query(SearchFrame search, String text) throws Exception {
        CollaboratingProgram.onEdt(() -> {
            JComboBox box = queryField(search);
            box.getEditor().setItem(text);
            box.setSelectedItem(text);
            CollaboratingProgram.button(search, "Go").doClick();
        });
    }

    static JComboBox queryField(SearchFrame search) {
        for (JComboBox box : CollaboratingProgram.all(search._sp, JComboBox.class))
            if (box.isEditable())
                return box;
        return null;
    }

    /** Waits until the search window lists that many pages: their names, best first. */
    static List<String> found(SearchFrame search, int expected) throws Exception {
        return CollaboratingProgram.waitFor(() -> {
            List<String> names = new ArrayList<String>();
            if (search._sp._hitsTable.getModel() instanceof ResultTableModel) {
                ResultTableModel model = (ResultTableModel) search._sp._hitsTable.getModel();
                for (int i = 0; i < model.getRowCount(); i++)
                    if (model.getResult(i) instanceof WebSearchResult) {
                        String url = ((WebSearchResult) model.getResult(i)).getUrl();
                        names.add(url.substring(url.lastIndexOf('/') + 1));
                    }
            }
            return names.size() == expected ? names : null;
        });
    }

    /** Does the step, then waits for the new window of that kind it opens. */
    static Window newWindow(Class<?> kind, CollaboratingProgram.Step step) throws Exception {
        List<Window> before = new ArrayList<Window>();
        Collections.addAll(before, Window.getWindows());
        step.run();
        return CollaboratingProgram.waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && !before.contains(w) && kind.isInstance(w))
                    return w;
            return null;
        });
    }

    /** Chooses the item along the path of menus, as clicks on them do. */
    static void choose(MenuElement menu, String... path) throws Exception {
        CollaboratingProgram.onEdt(() -> {
            MenuElement at = menu;
            for (String name : path)
                for (MenuElement e : (at instanceof JMenu ? ((JMenu) at).getPopupMenu() : at).getSubElements())
                    if (e instanceof JMenuItem && name.equals(((JMenuItem) e).getText()))
                        at = e;
            ((JMenuItem) at).doClick();
            javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();  // the menus close
        });
    }

    static void page(File dir, String name, String title, String body) throws Exception {
        FileWriter w = new FileWriter(new File(dir, name));
        w.write("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
        w.close();
    }

    /** The process, its output copied into the log file. */
    static Process logged(Process p, File log) {
        new Thread(() -> {
            try (InputStream in = p.getInputStream(); OutputStream out = new FileOutputStream(log)) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; out.flush())
                    out.write(b, 0, n);
            } catch (Exception e) {
            }
        }).start();
        return p;
    }
}
