package nlk.dtservice;

import static org.junit.Assert.assertEquals;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.nio.file.Files;

import javax.mail.internet.MimeMessage;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.notifier.MailSender;
import nlk.dtservice.notifier.Notifier;
import nlk.dtservice.utils.Utils;
import nlk.resio.LocalServer;
import nlk.resio.PrivServer;
import nlk.util.CMapSettings;

import org.junit.Test;

/** A discussion thread kept by the server over IMAP: start, post, the headers read again, mail. */
public class DiscussionThreadsTest {

    @Test
    public void postedMessageIsListedAgainAndMailed() throws Exception {
        CMapSettings settings = new CMapSettings(Files.createTempDirectory("dt").toString());
        settings.putTransient("client.id", new ObjectId());
        settings.put("server.imap.port", "15143");
        settings.put("server.smtp.port", "15025");
        LocalServer local = new LocalServer(settings);
        local.startProjectManager();
        PrivServer ps = PrivServer.getPrivServer();
        GreenMail smtp = new GreenMail(new ServerSetup(15025, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.start();
        try {
            ObjectId root = ps.getRootResourceInfo().getResourceId();
            ResourceInfo ri = new ResourceInfo("talk", "", "me", "me", Utils.DT_MIMETYPE);
            DiscussionThread dt = new DiscussionThreadManager(ps).createDiscussionThread(root, ri,
                    new DTProperties(0, 0, false, 0));
            DTUserAuthenticator alice = new DTUserAuthenticator("alice@127.0.0.1", "pw", "Alice", "alice@127.0.0.1");
            dt.addUser(alice, 1);
            String id = dt.postMessage("Hello", "First message", "attached", alice, null);

            DiscussionThread read = new DiscussionThreadManager(ps).getDiscussionThread(ri.getResourceId(), ri);
            MessageHeader[] headers = read.getHeaders(null);
            assertEquals(1, headers.length);
            assertEquals(id, headers[0].getMsgId());
            assertEquals("Hello", headers[0].getSubject());
            assertEquals("Alice", headers[0].getSender().getFullName());
            assertEquals(true, headers[0].hasAttachments());

            ((Notifier) read).sendMessage("New message", "Hello from Alice", new MailSender(ps), 1);
            MimeMessage[] mails = smtp.getReceivedMessages();
            assertEquals(1, mails.length);
            assertEquals("alice@127.0.0.1", mails[0].getAllRecipients()[0].toString());
        } finally {
            smtp.stop();
        }
    }
}
