package nlk.dtservice;

import static nlk.dtservice.DiscussionThreadsTest.all;
import static nlk.dtservice.DiscussionThreadsTest.button;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import nlk.basic.Main;
import nlk.dtclient.gui.panels.DTInfoPanel;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Discussion threads from the program, as a user makes and reads them: the resource server runs
 * from its main with GreenMail as its SMTP server, the program starts from nlk.basic.Main with the
 * admin account, and a thread is created, opened and written to through its windows.
 */
public class DiscussionThreadsFromProgramTest {

    static Process resourceServer;
    static GreenMail smtp;
    static JFrame views;

    @BeforeClass
    public static void start() throws Exception {
        Assume.assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        // the server mails its notifications to 127.0.0.1:5025, its default server.smtp.port
        smtp = new GreenMail(new ServerSetup(5025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        resourceServer = nlk.resio.StorageAndServersTest.startResourceServer();
        System.setProperty("user.home", Files.createTempDirectory("dtprogram").toFile().getPath());
        CMapSettings.getCMapSettings().put("userInfo", new UserInfo("Admin", "Example Org", "admin@127.0.0.1", "admin", "admin"));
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
     * File > New Discussion Thread... on the server's folder refuses an empty name, then creates the
     * thread, which the folder lists; a double-click opens it, New Message posts a message that is
     * listed, read and mailed to its creator, who asked for each message; Reply answers it.
     */
    @Test
    public void createOpenPostReadAndReplyFromTheViewsWindow() throws Exception {
        JTree places = placesTree();
        DefaultMutableTreeNode server = waitFor(() -> child(places, (DefaultMutableTreeNode) places.getModel().getRoot(), "Resource Server"));
        onEdt(() -> places.setSelectionPath(new TreePath(server.getPath())));
        click(item("File", "New Discussion Thread..."));
        JDialog dlg = waitFor(() -> infoDialog());
        click(button(dlg, "OK"));
        // an empty name is refused, and the values are asked for again
        JDialog refused = waitFor(() -> (JDialog) window(w -> w != dlg && w.isShowing() && w instanceof JDialog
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

        // the folder lists the thread once refreshed; a double-click opens it
        DefaultMutableTreeNode dt = waitFor(() -> {
            onEdt(() -> places.setSelectionPath(new TreePath(server.getPath())));
            click(button(views, "Refresh"));
            Thread.sleep(1000);
            return child(places, server, "Seasons talk");
        });
        onEdt(() -> {
            places.setSelectionPath(new TreePath(dt.getPath()));
            java.awt.Rectangle r = places.getPathBounds(places.getSelectionPath());
            places.dispatchEvent(new MouseEvent(places, MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 5, r.y + 5, 2, false, MouseEvent.BUTTON1));
        });
        Frame dtWnd = waitFor(() -> frame("Seasons talk"));
        DTPanel panel = all((JFrame) dtWnd, DTPanel.class).get(0);
        JList list = all(panel, JList.class).get(0);

        click(button(panel, "New Message"));
        ComposeMessageWnd compose = waitFor(() -> composeWnd());
        onEdt(() -> {
            compose.setSubject("Why summer");
            compose.setMessage("The sun is higher in summer.");
        });
        click(button(compose.getContentPane(), "Send"));
        waitFor(() -> list.getModel().getSize() == 1 ? "" : null);
        assertEquals("Admin: Why summer", list.getModel().getElementAt(0));
        // the creator asked for each new message by e-mail
        waitFor(() -> smtp.getReceivedMessages().length > 0 ? "" : null);
        assertEquals("admin@127.0.0.1", smtp.getReceivedMessages()[0].getAllRecipients()[0].toString());
        assertTrue(String.valueOf(smtp.getReceivedMessages()[0].getContent()).contains("The sun is higher in summer."));

        // selected, the message is shown
        onEdt(() -> list.setSelectedIndex(0));
        JTextArea text = all(panel, JTextArea.class).get(0);
        waitFor(() -> text.getText().contains("The sun is higher in summer.") ? "" : null);

        click(button(panel, "Reply"));
        ComposeMessageWnd reply = waitFor(() -> composeWnd());
        assertEquals("Re: Why summer", reply.getSubject());
        click(button(reply.getContentPane(), "Send"));
        waitFor(() -> list.getModel().getSize() == 2 ? "" : null);
        assertEquals("Admin: Re: Why summer", list.getModel().getElementAt(1));
    }

    // ------------------------------------------------------------------------

    static JDialog infoDialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, DTInfoPanel.class).isEmpty())
                return (JDialog) w;
        return null;
    }

    static ComposeMessageWnd composeWnd() throws Exception {
        for (Object w : java.util.Collections.list(core.base.CoreImp.getCore().getAllWndInstances(ComposeMessageWnd.WND_NAME)))
            if (((ComposeMessageWnd) w).isShowing())
                return (ComposeMessageWnd) w;
        return null;
    }

    /** The tree of the places, shown by the Shared Places button on the left of the Views window. */
    static JTree placesTree() throws Exception {
        for (JLabel l : all(views, JLabel.class))
            if ("Shared".equals(l.getText()) && l.getParent().getMouseListeners().length > 0) {
                Component b = l.getParent();
                onEdt(() -> {
                    for (int id : new int[] { MouseEvent.MOUSE_ENTERED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
                        b.dispatchEvent(new MouseEvent(b, id, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
                });
            }
        return waitFor(() -> {
            for (JTree t : all(views, JTree.class))
                if (t.isShowing() && "Places".equals(t.getModel().getRoot().toString()))
                    return t;
            return null;
        });
    }

    static DefaultMutableTreeNode child(JTree tree, DefaultMutableTreeNode parent, String name) {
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

    static Frame frame(String title) {
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && title.equals(f.getTitle()))
                return f;
        return null;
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
