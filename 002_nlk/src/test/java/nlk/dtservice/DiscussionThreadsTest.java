/*
 * Checks discussion threads end to end against a local server that is started once per class. It
 * uses fresh settings in a temporary directory and fixed IMAP and SMTP ports. Each test makes a
 * thread with startThread, which also adds alice as a user, and then works on it. The checks read
 * the thread back through a second manager, made by reader, so they see what was stored rather
 * than the object that posted. Mail tests catch the server's SMTP output with GreenMail on the
 * configured port. The window test finds Swing components with the recursive all and button
 * helpers.
 */
package nlk.dtservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import core.base.CoreImp;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.Notifier;
import nlk.dtservice.utils.NullParameter;
import nlk.dtservice.utils.Utils;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;
import nlk.util.CMapSettings;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** A discussion thread kept by the server over IMAP: start, post, read again, mail, reply. */
public class DiscussionThreadsTest {

    /**
     * These settings are made once in startServer and are handed to the CoreImp of the window test
     * as well.
     */
    static CMapSettings settings;
    /**
     * This server is obtained only after startProjectManager has run, and every test shares it.
     */
    static PrivServer ps;
    /**
     * Alice is the user of every thread startThread makes; her full name is asserted in headers
     * and her address is the expected mail recipient.
     */
    static DTUserAuthenticator alice = new DTUserAuthenticator("alice@127.0.0.1", "pw", "Alice", "alice@127.0.0.1");

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary directory per run means the server starts with no threads from earlier
        // runs.
        settings = new CMapSettings(Files.createTempDirectory("dt").toString());
        settings.putTransient("client.id", new ObjectId());
        settings.put("server.imap.port", "15143");
        // This port must equal the one each GreenMail ServerSetup uses, or the server's mail would
        // not be caught.
        settings.put("server.smtp.port", "15025");
        new LocalServer(settings).startProjectManager();
        ps = PrivServer.getPrivServer();
    }

    /**
     * The third DTProperties argument is the registrationRequired flag. Alice joins with 1, which
     * in the digest test means a mail for each new message, while Carol's 2 means the daily
     * digest.
     */
    static DiscussionThread startThread(String name, boolean registrationRequired) throws Exception {
        ObjectId root = ps.getRootResourceInfo().getResourceId();
        ResourceInfo ri = new ResourceInfo(name, "", "me", "me", Utils.DT_MIMETYPE);
        DiscussionThread dt = new DiscussionThreadManager(ps).createDiscussionThread(root, ri,
                new DTProperties(0, 0, registrationRequired, 0));
        dt.addUser(alice, 1);
        return dt;
    }

    /** The thread as another manager reads it. */
    static DiscussionThread reader(DiscussionThread dt) throws Exception {
        ResourceInfo ri = dt.getResourceInfo();
        // A new manager reads the thread by its resource id, so the assertions see the stored
        // thread and not dt's in-memory state.
        return new DiscussionThreadManager(ps).getDiscussionThread(ri.getResourceId(), ri);
    }

    @Test
    public void postedMessageIsReadAgainAndMailed() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(15025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        // GreenMail starts per test and is stopped in finally, so the port is free for the next
        // test.
        smtp.start();
        try {
            DiscussionThread dt = startThread("talk", false);
            String id = dt.postMessage("Hello", "First message", "attached", alice, null);
            String id2 = dt.postMessage("Plain", "Second message", null, alice, null);

            DiscussionThread read = reader(dt);
            // A null filter returns every header, oldest first, which is why the first post's id
            // is at index 0.
            MessageHeader[] headers = read.getHeaders(null);
            assertEquals(2, headers.length);
            assertEquals(id, headers[0].getMsgId());
            assertEquals("Hello", headers[0].getSubject());
            assertEquals("Alice", headers[0].getSender().getFullName());
            // The first post carries the attachment string "attached"; the second passes null and
            // so has none.
            assertEquals(true, headers[0].hasAttachments());
            // the body and the attachment are found by the message's id
            DTMessage m = read.getMessage(id, Boolean.TRUE);
            assertEquals("First message", m.getMessage());
            assertEquals("attached", m.getAttachments());
            assertEquals("attached", read.getAttachments(id));
            assertEquals("Second message", read.getMessage(id2, Boolean.TRUE).getMessage());

            ((Notifier) read).sendMessage("New message", "Hello from Alice", new MailSender(ps), 1);
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("alice@127.0.0.1", mails[0].getAllRecipients()[0].toString());

            // a user the thread does not know yet is registered by his first post, and stays so
            dt.postMessage("Me too", "Third message", null,
                    new DTUserAuthenticator("bob@127.0.0.1", "pw", "Bob", "bob@127.0.0.1"), null);
            // Bob's first post registered him, so the reread thread has two users: alice and bob.
            assertEquals(2, reader(dt).getUsers().length);
        } finally {
            smtp.stop();
        }
    }

    /** A message posted through the service reaches, the next day, a user who asked for the daily digest. */
    @Test
    public void dailyDigestMailsTheMessagePostedThroughTheService() throws Exception {
        GreenMail smtp = new GreenMail(new ServerSetup(15025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            DiscussionThread dt = startThread("digest", false);
            dt.addUser(new DTUserAuthenticator("carol@127.0.0.1", "pw", "Carol", "carol@127.0.0.1"), 2);
            DiscussionThreadService service = new DiscussionThreadService();
            service.runService(ps);
            // The request names the thread's resource and the operation "postMessage"; bypassing
            // permissions lets the guest credentials through.
            DTServiceRequestEvt post = new DTServiceRequestEvt(new DTServiceRequestRepEvt(), null, ps.getServerId(),
                    ps.getRootResourceInfo().getResourceId(), dt.getResourceInfo(), "postMessage", "guest", "guest");
            post.setBypassPermissions(true);
            // These are the five dt.postMessage arguments in order, keyed "0" to "4", with
            // NullParameter where the direct call would pass null.
            Serializable[] args = { "Today", "Digest me", new NullParameter(), alice, new NullParameter() };
            for (int i = 0; i < args.length; i++)
                post.put(Integer.toString(i), args[i]);
            service.requestService(new ServiceRequest(new ObjectId(), null, "guest", "guest", post), false);
            // This waits up to 10 seconds for the one per-message mail, which goes to alice.
            smtp.waitForIncomingEmail(10000, 1); // alice's mail for each new message

            // Running the digest task directly stands in for the daily schedule.
            new DiscussionThreadService.PerDayNotifier(service).run();
            // Alice's earlier mail is also in the inbox, so every message is scanned for Carol's
            // digest and its exact subject.
            boolean digest = false;
            for (MimeMessage m : smtp.getReceivedMessages())
                digest |= "Daily Digest for DT: digest".equals(m.getSubject())
                        && "carol@127.0.0.1".equals(m.getAllRecipients()[0].toString());
            assertTrue(digest);
        } finally {
            smtp.stop();
        }
    }

    /**
     * The thread's window, made here around a thread read on this server as ComposeMessageWnd
     * expects it. A reply composed there by a user who gives his name in the user info dialog is
     * posted under the message, listed in the window in arrival order, and found by its sender.
     */
    @Test
    public void replyFromComposeWindowIsPostedListedAndFiltered() throws Exception {
        // The test is skipped without a display.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // This thread requires registration, which is what makes composing open the user info
        // dialog.
        DiscussionThread dt = startThread("window talk", true);
        String id = dt.postMessage("Hello", "First message\nof two lines", null, alice, null);
        DiscussionThread read = reader(dt);

        CoreImp core = new CoreImp();
        core.setAppSettings(settings);
        core.addCoreWndClass(ComposeMessageWnd.class);
        // ComposeMessageWnd must be registered before registration is finalized, so that createWnd
        // can build it by name.
        core.finalizeWndClassRegistration();
        core.instantiateModules();
        DTWnd dtWnd = new DTWnd(core);
        DTPanel panel = new DTPanel(read, read.getResourceInfo());
        dtWnd.initialize(null, panel);
        dtWnd.updateDT();
        ComposeMessageWnd compose = (ComposeMessageWnd) core.createWnd("ComposeMessageWnd", false);
        compose.initialize(dtWnd, panel, read.getMessage(id, Boolean.FALSE), read.getProperties(), false, true);
        // The window is shown from another thread so this one can keep polling for the dialog it
        // opens.
        new Thread(() -> compose.showWnd()).start();

        // no user known yet: the user info dialog asks for one
        JDialog dlg = null;
        // The loop polls for up to 30 seconds (300 × 100 ms) for an active dialog titled "User
        // Information".
        for (int i = 0; i < 300 && dlg == null; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && w.isActive() && "User Information".equals(((JDialog) w).getTitle()))
                    dlg = (JDialog) w;
        }
        JDialog info = dlg;
        SwingUtilities.invokeAndWait(() -> {
            List<JTextField> f = all(info, JTextField.class);
            // The values fill the dialog's text fields in the depth-first order that all returns
            // them.
            String[] values = { "bob@127.0.0.1", "Bob", "pw2", "pw2", "bob@127.0.0.1" };
            for (int i = 0; i < values.length; i++)
                f.get(i).setText(values[i]);
            button(info, "OK").doClick();
        });
        // This waits up to 5 seconds for the compose frame to appear after OK.
        for (int i = 0; i < 50 && !compose.getFrame().isShowing(); i++)
            Thread.sleep(100);
        // the reply is filled in from the message
        assertEquals("Re: Hello", compose.getSubject());
        // Each line of the quoted message gets a "> " prefix; carriage returns are stripped so the
        // check holds whatever the line separator.
        assertEquals("> First message\n> of two lines", compose.getMessage().replace("\r", ""));
        SwingUtilities.invokeAndWait(() -> button(compose.getContentPane(), "Send").doClick());

        JList list = all(panel, JList.class).get(0);
        // The loop polls up to 30 seconds until the sent reply appears as the second list entry.
        for (int i = 0; i < 300 && list.getModel().getSize() < 2; i++)
            Thread.sleep(100);
        assertEquals(2, list.getModel().getSize());
        // List entries read "sender: subject" in arrival order, so Bob's reply is at index 1.
        assertEquals("Bob: Re: Hello", list.getModel().getElementAt(1));
        // Only Bob's messages are selected; the 0L passed with the user keeps his reply in the
        // result, which holds exactly one header.
        MessageHeader[] bobs = read.getHeaders(new Filter(new DTUser("bob@127.0.0.1", "Bob"), 0L));
        assertEquals(1, bobs.length);
        // The reply id links Bob's message to the one it answered.
        assertEquals(id, bobs[0].getReplyId());
        assertTrue(read.getHeaders(null)[0].getArriveTime() <= bobs[0].getArriveTime());
    }

    /**
     * This returns the first button with exactly this text in depth-first order, or null if there
     * is none.
     */
    static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class))
            if (text.equals(b.getText()))
                return b;
        return null;
    }

    /**
     * The search is depth-first and recursive and reaches nested components; the container passed
     * in is never itself included.
     */
    static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(type.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }
}
