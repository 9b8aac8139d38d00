package nlk.dtservice;

import static nlk.basic.ViewsWindowTest.frame;
import static nlk.dtservice.DiscussionThreadsTest.all;
import static nlk.dtservice.DiscussionThreadsTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.basic.Main;
import nlk.dtclient.gui.components.AttachmentsMenuBar;
import nlk.dtclient.gui.panels.DTInfoPanel;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.indexer.ResultTableModel;
import nlk.resio.RawClient;
import nlk.util.CMapSettings;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Discussion threads from the program, as a user makes and reads them: the resource server runs
 * from its main with GreenMail as its SMTP server, the program starts from nlk.basic.Main with the
 * admin account, and a thread is created, opened and written to through its windows. The tests
 * run in the order of their names, each going on with the thread the ones before left.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DiscussionThreadsFromProgramTest {

    static Process resourceServer;
    static GreenMail smtp;
    static File home;
    static JFrame views;
    static JTree places;
    static DefaultMutableTreeNode folder;
    static DTPanel panel;
    static JList list;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // the server mails its notifications to 127.0.0.1:5025, its default server.smtp.port
        smtp = new GreenMail(new ServerSetup(5025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        resourceServer = nlk.resio.StorageAndServersTest.startResourceServer();
        startProgram("admin");
        // a folder of the guest, where he may post
        PlaceInfo place = ((nlk.folderBrowser.PlaceNode) server()).getPlaceInfo();
        ObjectId sid = new ObjectId(place.getServerInfoRef().getServerId());
        ObjectId root = place.getRootFolderInfo().getResourceId();
        RawClient client = new RawClient(CMapSettings.getCMapSettings());
        ProjectAclInfo pai = client.getDefaultProjectAclInfo(sid, root, "guest", "guest", null, null);
        pai.replaceEntry("dummy_owner", "guest", "guest");
        client.createFolder(sid, root, new ResourceInfo("Class", "", "guest", "guest", new MIMEType("x-nlk-project/x-binary")),
                pai, "guest", "guest", null, null);
    }

    /** Starts the program from nlk.basic.Main in a new home folder, with the account of this name. */
    static void startProgram(String account) throws Exception {
        home = Files.createTempDirectory("dt" + account).toFile();
        System.setProperty("user.home", home.getPath());
        String name = Character.toUpperCase(account.charAt(0)) + account.substring(1);
        CMapSettings.getCMapSettings().put("userInfo", new UserInfo(name, "Example Org", account + "@127.0.0.1", account, account));
        Thread main = new Thread(() -> {
            try { Main.main(new String[0]); } catch (Exception x) { x.printStackTrace(); }
        });
        main.setDaemon(true);
        main.start();
        views = waitFor(() -> (JFrame) frame("Views"));
    }

    @AfterClass
    public static void stop() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
        if (resourceServer != null)
            resourceServer.destroyForcibly().waitFor(30, java.util.concurrent.TimeUnit.SECONDS);
        if (smtp != null)
            smtp.stop();
    }

    /**
     * File > New Discussion Thread... on a server folder refuses an empty name, then creates the
     * thread, with its creator asking for each message by e-mail; the folder lists it at once,
     * without Refresh, and a second thread of its name is refused.
     */
    @Test
    public void a_adminCreatesAThreadInAServerFolder() throws Exception {
        folder = refreshed(server(), "Class");
        onEdt(() -> places.setSelectionPath(new TreePath(folder.getPath())));
        click(item("File", "New Discussion Thread..."));
        JDialog dlg = waitFor(() -> infoDialog());
        click(button(dlg, "OK"));
        // an empty name is refused, and the values are asked for again
        JDialog refused = waitFor(() -> (JDialog) window(w -> w != dlg && w.isShowing() && w.isActive() && w instanceof JDialog
                && text((JDialog) w).contains("Please enter a name")));
        click(button(refused, "OK"));
        JDialog again = waitFor(() -> infoDialog());
        onEdt(() -> {
            all(again, JTextField.class).get(0).setText("Seasons talk");
            for (AbstractButton b : all(again, AbstractButton.class))
                if ("E-mail me each new message".equals(b.getText()))
                    b.setSelected(true);
        });
        click(button(again, "OK"));
        waitFor(() -> child(folder, "Seasons talk"));

        // a second thread of the same name is refused
        onEdt(() -> places.setSelectionPath(new TreePath(folder.getPath())));
        click(item("File", "New Discussion Thread..."));
        JDialog same = waitFor(() -> infoDialog());
        onEdt(() -> all(same, JTextField.class).get(0).setText("Seasons talk"));
        click(button(same, "OK"));
        JDialog exists = waitFor(() -> (JDialog) window(w -> w.isShowing() && w.isActive() && w instanceof JDialog
                && text((JDialog) w).contains("exists already")));
        click(button(exists, "OK"));
    }

    /**
     * A double-click opens the thread; New Message posts a message with a text and an image
     * attachment, which is listed; chosen, it shows its attachments in menus named by their groups,
     * the names that Edit Resource Links gave the groups.
     */
    @Test
    public void b_newMessageWithAttachmentsIsPostedAndListed() throws Exception {
        panel = openThread(folder);
        list = all(panel, JList.class).get(0);
        Files.write(new File(home, "light.txt").toPath(), "Light comes from the sun.".getBytes("UTF-8"));
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB),
                "png", new File(home, "sun.png"));
        java.util.Set<Object> groups = post("Why summer", "light.txt", "sun.png");
        waitFor(() -> list.getModel().getSize() == 1 ? "" : null);
        assertEquals("Admin: Why summer", list.getModel().getElementAt(0));
        choose(0, "sun");
        java.util.Set<String> menus = new java.util.TreeSet<>();
        for (AttachmentsMenuBar bar : all(panel, AttachmentsMenuBar.class))
            for (int i = 0; i < bar.getMenuCount(); i++)
                menus.add(bar.getMenu(i).getText());
        assertEquals("[Images, Text]", menus.toString());
        assertEquals(menus.toString(), groups.toString());
    }

    /** The creator, who asked for each new message, gets it by e-mail at the SMTP server. */
    @Test
    public void c_creatorIsMailedTheNewMessage() throws Exception {
        waitFor(() -> smtp.getReceivedMessages().length > 0 ? "" : null);
        assertEquals("admin@127.0.0.1", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
        assertTrue(String.valueOf(smtp.getReceivedMessages()[0].getContent()).contains("The sun is higher in summer."));
    }

    /**
     * The guest, in a program of his own, reads the message and its attachment and replies; the
     * reply is listed in the admin's window after a refresh.
     */
    @Test
    public void d_guestReadsAndRepliesFromHisProgram() throws Exception {
        Process guest = nlk.resio.StorageAndServersTest.startJava(new File("."),
                new File(home, "guest.log"), DiscussionThreadsFromProgramTest.class.getName());
        try {
            assertTrue("guest did not finish, see " + home + "/guest.log", guest.waitFor(5, java.util.concurrent.TimeUnit.MINUTES));
            assertEquals("see " + home + "/guest.log", 0, guest.exitValue());
        } finally {
            guest.destroyForcibly();
        }
        click(button(panel, "Refresh"));
        waitFor(() -> list.getModel().getSize() == 2 ? "" : null);
        assertEquals("Guest: Re: Why summer", list.getModel().getElementAt(1));
    }

    /** Closed, the thread is found by a word of its message, and the search result opens it. */
    @Test
    public void e_searchFindsTheThreadByAWordOfAMessageAndOpensIt() throws Exception {
        core.base.CoreImp.getCore().destroyWnd((core.base.CoreWnd) core.base.CoreImp.getCore().getAllWndInstances("DTWnd").nextElement());
        waitFor(() -> frame("Seasons talk") == null ? "" : null);
        click(waitFor(() -> {
            JMenu searchMenu = (JMenu) item("Tools", "Search");
            for (java.awt.Component c : searchMenu == null ? new java.awt.Component[0] : searchMenu.getMenuComponents())
                if (c instanceof AbstractButton && "Cmaps and Resources...".equals(((AbstractButton) c).getText()))
                    return (AbstractButton) c;
            return null;
        }));
        JFrame search = waitFor(() -> (JFrame) frame("Search"));
        onEdt(() -> all(search, javax.swing.JComboBox.class).get(0).setSelectedItem("higher"));
        click(button(search, "Go"));
        JTable hits = waitFor(() -> {
            for (JTable t : all(search, JTable.class))
                for (int i = 0; t.getModel() instanceof ResultTableModel && i < t.getRowCount(); i++)
                    if ("Seasons talk".equals(((ResultTableModel) t.getModel()).getResult(i).getName())) {
                        int row = i;
                        onEdt(() -> t.setRowSelectionInterval(row, row));
                        return t;
                    }
            return null;
        });
        onEdt(() -> hits.dispatchEvent(new MouseEvent(hits, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        waitFor(() -> frame("Seasons talk"));
    }

    /**
     * On the top of My Cmaps, File > New Discussion Thread... tells the user in a plain message
     * that threads live on a resource server; no dialog asks for the thread, nothing is created.
     */
    @Test
    public void f_myCmapsFolderIsRefusedWithAMessage() throws Exception {
        JTree myCmaps = view("My", "My Cmaps");
        Object root = myCmaps.getModel().getRoot();
        int before = myCmaps.getModel().getChildCount(root);
        onEdt(() -> myCmaps.setSelectionPath(new TreePath(root)));
        click(item("File", "New Discussion Thread..."));
        JDialog told = waitFor(() -> (JDialog) window(w -> w.isShowing() && w.isActive() && w instanceof JDialog
                && text((JDialog) w).contains("Discussion threads live on a resource server")));
        assertNull(infoDialog());
        click(button(told, "OK"));
        waitFor(() -> told.isShowing() ? null : "");
        Thread.sleep(1000);
        assertNull(infoDialog());
        assertEquals(before, myCmaps.getModel().getChildCount(root));
    }

    /**
     * In the thread window, a message with a web page is chosen after the one with a text and an
     * image: its attachment menus are drawn on the screen as they paint, no letter of the menus
     * before stays beside them.
     */
    @Test
    public void g_attachmentMenusOfTheMessageBeforeLeaveNoTrace() throws Exception {
        JFrame dtWnd = waitFor(() -> (JFrame) frame("Seasons talk"));
        panel = all(dtWnd, DTPanel.class).get(0);
        list = all(panel, JList.class).get(0);
        Files.write(new File(home, "page.html").toPath(), "<html><body>Seasons</body></html>".getBytes("UTF-8"));
        post("Web page", "page.html");
        waitFor(() -> list.getModel().getSize() == 3 ? "" : null);
        onEdt(() -> dtWnd.toFront());
        AttachmentsMenuBar bar = all(panel, AttachmentsMenuBar.class).get(0);
        choose(0, "sun");
        waitFor(() -> drawnAsPainted(bar));
        choose(2, "page");
        assertEquals("Web Pages", bar.getMenu(0).getText());
        waitFor(() -> drawnAsPainted(bar));
    }

    /**
     * The guest's program: opens the thread, reads the message and its attachment, which the
     * folder holds, and replies.
     */
    public static void main(String[] args) {
        new nlk.basic.WindowsWhereDrawn().testRunStarted(null); // a program of its own, outside surefire's listener
        try {
            System.setProperty("slp.conf.path", new File("slp.conf").getAbsolutePath());
            startProgram("guest");
            DefaultMutableTreeNode folder = refreshed(server(), "Class");
            DTPanel panel = openThread(folder);
            JList list = all(panel, JList.class).get(0);
            waitFor(() -> list.getModel().getSize() == 1 ? "" : null);
            onEdt(() -> list.setSelectedIndex(0));
            JTextArea text = all(panel, JTextArea.class).get(0);
            waitFor(() -> text.getText().contains("The sun is higher in summer.") ? "" : null);
            AbstractButton light = waitFor(() -> attachment(panel, "light"));
            refreshed(folder, "light");
            // chosen, the attachment opens in its viewer, read through the server's web port
            onEdt(() -> light.doClick());
            JFrame viewer = waitFor(() -> (JFrame) frame("light"));
            waitFor(() -> all(viewer, JTextArea.class).get(0).getText().contains("Light comes from the sun.") ? "" : null);

            click(button(panel, "Reply"));
            ComposeMessageWnd reply = waitFor(() -> composeWnd());
            assertEquals("Re: Why summer", reply.getSubject());
            click(button(reply.getContentPane(), "Send"));
            waitFor(() -> list.getModel().getSize() == 2 ? "" : null);
            System.exit(0);
        } catch (Throwable x) {
            x.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * New Message in the thread window: a message of this subject with these files of the home
     * folder attached is sent. Gives the Group column of the attachments' Edit Resource Links.
     */
    static java.util.Set<Object> post(String subject, String... files) throws Exception {
        click(button(panel, "New Message"));
        ComposeMessageWnd compose = waitFor(() -> composeWnd());
        onEdt(() -> {
            compose.setSubject(subject);
            compose.setMessage("The sun is higher in summer.");
        });
        click(button(compose.getContentPane(), "Attachments"));
        JDialog add = waitFor(() -> (JDialog) window(w -> w.isShowing() && w.isActive() && w instanceof JDialog
                && button((JDialog) w, "Add to List") != null));
        JTable table = all(add, JTable.class).get(0);
        for (String name : files) {
            int rows = table.getRowCount();
            pick(add, "Desktop", name);
            click(button(add, "Add to List"));
            waitFor(() -> table.getRowCount() == rows + 1 ? "" : null);
        }
        java.util.Set<Object> groups = new java.util.TreeSet<>();
        for (int i = 0; i < table.getRowCount(); i++)
            groups.add(table.getValueAt(i, 2));
        click(button(add, "Update"));
        waitFor(() -> attachment(compose.getContentPane(), files[0].substring(0, files[0].indexOf('.'))));
        click(button(compose.getContentPane(), "Send"));
        return groups;
    }

    /** Chooses the message at this index in the thread window until its attachment of this name shows. */
    static void choose(int index, String attachment) throws Exception {
        // chosen again until it shows: a choice while the window still reads the headers may fail on the server
        waitFor(() -> {
            onEdt(() -> list.clearSelection());
            onEdt(() -> list.setSelectedIndex(index));
            Thread.sleep(2000);
            return attachment(panel, attachment);
        });
    }

    /** "" when the component on the screen has the pixels it paints now, else null. */
    static String drawnAsPainted(Component c) throws Exception {
        java.awt.image.BufferedImage painted = new java.awt.image.BufferedImage(c.getWidth(), c.getHeight(),
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Rectangle[] onScreen = new java.awt.Rectangle[1];
        onEdt(() -> {
            c.paint(painted.getGraphics());
            onScreen[0] = new java.awt.Rectangle(c.getLocationOnScreen(), c.getSize());
        });
        java.awt.image.BufferedImage shot = new java.awt.Robot().createScreenCapture(onScreen[0]);
        for (int x = 0; x < shot.getWidth(); x++)
            for (int y = 0; y < shot.getHeight(); y++)
                if (shot.getRGB(x, y) != painted.getRGB(x, y))
                    return null;
        return "";
    }

    /** A double-click on the thread in the folder opens its window. */
    static DTPanel openThread(DefaultMutableTreeNode folder) throws Exception {
        DefaultMutableTreeNode dt = refreshed(folder, "Seasons talk");
        onEdt(() -> {
            places.setSelectionPath(new TreePath(dt.getPath()));
            java.awt.Rectangle r = places.getPathBounds(places.getSelectionPath());
            places.dispatchEvent(new MouseEvent(places, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        Frame dtWnd = waitFor(() -> frame("Seasons talk"));
        return all((JFrame) dtWnd, DTPanel.class).get(0);
    }

    /** The child of this name, once Refresh on the folder lists it. */
    static DefaultMutableTreeNode refreshed(DefaultMutableTreeNode folder, String name) throws Exception {
        return waitFor(() -> {
            onEdt(() -> places.setSelectionPath(new TreePath(folder.getPath())));
            click(button(views, "Refresh"));
            Thread.sleep(1000);
            onEdt(() -> places.expandPath(new TreePath(folder.getPath())));
            return child(folder, name);
        });
    }

    /** The item of the attachment of this name, in the attachments bar. */
    static AbstractButton attachment(Container c, String name) {
        for (AttachmentsMenuBar bar : all(c, AttachmentsMenuBar.class))
            for (int i = 0; i < bar.getMenuCount(); i++)
                for (int j = 0; j < bar.getMenu(i).getItemCount(); j++)
                    if (name.equals(bar.getMenu(i).getItem(j).getText()))
                        return bar.getMenu(i).getItem(j);
        return null;
    }

    /** Shows the place given in the add dialog's chooser, then picks the entry of this name. */
    static void pick(JDialog dlg, String place, String name) throws Exception {
        for (AbstractButton b : all(dlg, AbstractButton.class))
            if (place.equals(b.getToolTipText()))
                onEdt(() -> b.doClick());
        JList list = all(dlg, JList.class).get(0);
        int i = waitFor(() -> {
            for (int j = 0; j < list.getModel().getSize(); j++)
                if (list.getModel().getElementAt(j) instanceof FolderEntry
                        && name.equals(((FolderEntry) list.getModel().getElementAt(j)).getName()))
                    return j;
            return null;
        });
        onEdt(() -> list.setSelectedIndex(i));
    }

    // ------------------------------------------------------------------------

    static JDialog infoDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && w.isActive() && !all((JDialog) w, DTInfoPanel.class).isEmpty())
                return (JDialog) w;
        return null;
    }

    static ComposeMessageWnd composeWnd() throws Exception {
        for (Object w : java.util.Collections.list(core.base.CoreImp.getCore().getAllWndInstances(ComposeMessageWnd.WND_NAME)))
            if (((ComposeMessageWnd) w).isShowing())
                return (ComposeMessageWnd) w;
        return null;
    }

    /** The resource server in the tree of the places, shown by the Shared Places button on the left of the Views window. */
    static DefaultMutableTreeNode server() throws Exception {
        places = view("Shared", "Places");
        return waitFor(() -> child((DefaultMutableTreeNode) places.getModel().getRoot(), "Resource Server"));
    }

    /** The tree of this root, shown by the view button of this text on the left of the Views window. */
    static JTree view(String button, String root) throws Exception {
        for (JLabel l : all(views, JLabel.class))
            if (button.equals(l.getText()) && l.getParent().getMouseListeners().length > 0) {
                Component b = l.getParent();
                onEdt(() -> {
                    for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                        b.dispatchEvent(new MouseEvent(b, id, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                });
            }
        return waitFor(() -> {
            for (JTree t : all(views, JTree.class))
                if (t.isShowing() && root.equals(t.getModel().getRoot().toString()))
                    return t;
            return null;
        });
    }

    static DefaultMutableTreeNode child(DefaultMutableTreeNode parent, String name) {
        for (int i = 0; i < parent.getChildCount(); i++)
            if (name.equals(parent.getChildAt(i).toString()))
                return (DefaultMutableTreeNode) parent.getChildAt(i);
        return null;
    }

    static AbstractButton item(String menu, String text) {
        for (int i = 0; i < views.getJMenuBar().getMenuCount(); i++) {
            JMenu m = views.getJMenuBar().getMenu(i);
            if (menu.equals(m.getText()))
                for (int j = 0; j < m.getItemCount(); j++)
                    if (m.getItem(j) != null && text.equals(m.getItem(j).getText()))
                        return m.getItem(j);
        }
        return null;
    }

    static String text(JDialog dlg) {
        StringBuilder sb = new StringBuilder();
        for (JLabel l : all(dlg, JLabel.class))
            sb.append(l.getText()).append('\n');
        for (JTextComponent t : all(dlg, JTextComponent.class))
            sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    static void click(AbstractButton b) throws Exception {
        assertNotNull(b);
        SwingUtilities.invokeLater(() -> b.doClick());
    }

    static Window window(java.util.function.Predicate<Window> which) {
        for (Window w : Window.getWindows())
            if (which.test(w))
                return w;
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Polls until the value is not null, for at most two minutes. */
    static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 1200; i++) {
            T t = value.call();
            if (t != null)
                return t;
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }
}
