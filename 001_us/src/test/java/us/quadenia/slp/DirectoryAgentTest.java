package us.quadenia.slp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import edu.cyverix.io.RequestSender;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import us.quadenia.slp.ua.UserAgent;
import us.quadenia.slp.util.DALocator;
import us.quadenia.slp.util.ServiceInfo;
import us.quadenia.slp.util.ServiceInfoAttribute;
import us.quadenia.slp.util.ServiceLocator;
import us.quadenia.slp.util.ServiceRegistrar;

/**
 * A service agent that is also the directory agent, and the user agent, in this JVM,
 * on 127.0.0.1 and a free port; requests that would be broadcast go to 127.0.0.1.
 */
public class DirectoryAgentTest
{
    /**
     * The port shared by setup and all tests. TCP and UDP traffic for every agent goes to it.
     */
    private static int port;

    @BeforeClass
    public static void startDirectoryAgent() throws Exception
    {
        ServerSocket s = new ServerSocket(0);
        port = s.getLocalPort();
        s.close();
        // Binding a DatagramSocket on the same port throws if UDP on it is already taken, so setup
        // fails early instead of running on a half-free port.
        new DatagramSocket(port).close();
        // Makes this agent the directory agent at its own address, sends would-be broadcasts to
        // loopback, and shortens the discovery timeouts so the tests do not wait long.
        String[][] settings = {
            {"net.slp.port", "" + port}, {"net.slp.interfaces", "127.0.0.1"},
            {"net.slp.isDA", "true"}, {"net.slp.DAAddresses", "127.0.0.1:" + port},
            {"net.slp.isBroadcastOnly", "true"}, {"net.slp.broadcastAddress", "127.0.0.1"},
            {"net.slp.multicastTimeouts", "200"}, {"net.slp.DADiscoveryTimeouts", "200"},
            {"net.slp.datagramTimeouts", "2000"}, {"net.slp.unicastRequestTimeout", "5000"}};
        for (int i = 0; i < settings.length; i++)
            SLPConfig.setDefault(settings[i][0], settings[i][1]);
        // Called only after all defaults are set, in this one setup, so every test talks to an
        // agent built with the settings above.
        ServiceLocationManager.getAdvertiser(null);
    }

    /** Waits until the locator finds (or no longer finds) the service type. */
    private static ServiceInfo find(String type, boolean present) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            Enumeration e = ServiceLocator.getListOfServices(type);
            ServiceInfo info = e.hasMoreElements() ? (ServiceInfo) e.nextElement() : null;
            // Returns as soon as the wanted state is seen, or at the deadline with the last
            // result. With present=true a timeout therefore gives null, which the callers'
            // assertNotNull reports as "not found".
            if ((info != null) == present || System.currentTimeMillis() > end)
                return info;
            Thread.sleep(300);
        }
    }

    /** Waits until the directory agent holds (or no longer holds) a URL of the type. */
    private static Vector heldByDA(String type, boolean present) throws Exception
    {
        long end = System.currentTimeMillis() + 30000;
        Vector held;
        // Loops while emptiness equals present: with present=true it waits while the list is
        // empty, and with present=false it waits while the list is still filled.
        while ((held = askDA(type)).isEmpty() == present && System.currentTimeMillis() < end)
            Thread.sleep(200);
        return held;
    }

    /** The URLs the directory agent itself holds for the type, asked over TCP as SLPRequester does. */
    private static Vector askDA(String type) throws Exception
    {
        // Opens a connection to the service named DAService and keeps only its socket, over which
        // raw SLP messages are exchanged.
        Socket socket = RequestSender.talkToService("127.0.0.1", port, "DAService", 5000).getSocket();
        try
        {
            // The first argument is the XID, here 7, and the scope is DEFAULT.
            FixedSLPMessage.SrvRqst(7, false, "en", "", type, "DEFAULT", "", "").sendSLPMessage(socket);
            SLPMessage reply = VariableSizeSLPMessage.receiveVariableSizeSLPMessage(socket);
            reply.parseSLPHeader();
            reply.parseSLPMessageBody();
            assertEquals(SLPMessage.SrvRply, reply.getFunctionId());
            // A reply without URL entries becomes an empty Vector, so callers can always use
            // size().
            return reply.getURLEntryVector() == null ? new Vector() : reply.getURLEntryVector();
        }
        finally
        {
            socket.close();
        }
    }

    /** The URLs that the service agent offers over UDP for the type, none when it does not answer. */
    private static Vector askSA(String type, String prList) throws Exception
    {
        DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        udp.setSoTimeout(3000);
        try
        {
            // prList is passed in the request; the second call in the lamp test fills it with
            // another address to check that this agent still answers.
            FixedSLPMessage.SrvRqst(11, false, "en", prList, type, "DEFAULT", "", "")
                .sendSLPMessage(udp, InetAddress.getByName("127.0.0.1"), port);
            SLPMessage reply = FixedSLPMessage.getEmptyMessage();
            reply.receiveSLPMessage(udp);
            reply.parseSLPHeader();
            reply.parseSLPMessageBody();
            return reply.getURLEntryVector() == null ? new Vector() : reply.getURLEntryVector();
        }
        catch (java.net.SocketTimeoutException none)
        {
            // Silence for the 3-second socket timeout counts as no URLs, so an agent that does not
            // answer gives size 0.
            return new Vector();
        }
        finally
        {
            udp.close();
        }
    }

    @Test
    public void serviceAgentAnswersForItsTypeInAnyCaseAndBesideOtherResponders() throws Exception
    {
        ServiceRegistrar.register("service:lamp", "127.0.0.1", 3034, null, 60, true);
        // The type is registered as service:lamp and asked for as service:LAMP, so one match shows
        // that matching ignores case.
        assertEquals(1, askSA("service:LAMP", "").size());
        // 127.0.0.12 has answered this request already; this agent, 127.0.0.1, has not
        assertEquals(1, askSA("service:lamp", "/127.0.0.12:" + port).size());
    }

    @Test
    public void directoryAgentIsFoundOverTcpAndUdp() throws Exception
    {
        UserAgent ua = UserAgent.getUserAgent();
        // Runs one lookup before the directory agent selector is read; the lookup's result is
        // ignored.
        ServiceLocator.getListOfServices("service:nothing").hasMoreElements();
        DAInfo da = ua.getDASelector(SLPConfig.getSLPConfig().getScopes()).getNextDA();
        assertNotNull(da);
        assertEquals(new InetSocketAddress("127.0.0.1", port), da.getDAAddress());

        DatagramSocket udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        udp.setSoTimeout(5000);
        FixedSLPMessage.SrvRqst(9, true, "en", "", "service:directory-agent", "DEFAULT", "", "")
            .sendSLPMessage(udp, InetAddress.getByName("127.0.0.1"), port);
        SLPMessage advert = FixedSLPMessage.getEmptyMessage();
        advert.receiveSLPMessage(udp);
        udp.close();
        advert.parseSLPHeader();
        advert.parseSLPMessageBody();
        assertEquals(SLPMessage.DAAdvert, advert.getFunctionId());
        // The DAAdvert must carry XID 9, the same value the request was sent with.
        assertEquals(9, advert.getXID());
        assertEquals("service:directory-agent://127.0.0.1", advert.getURL());
    }

    @Test
    public void registeredServiceIsFoundWithItsAttributes() throws Exception
    {
        Vector atts = new Vector();
        // The second value contains a comma and parentheses, so the assertion below checks both
        // the round trip through the locator and the escaped form that the directory agent holds.
        atts.add(new ServiceInfoAttribute("color", new Vector(java.util.Arrays.asList(new String[] {"blue", "dark, red (matte)"}))));
        ServiceRegistrar.register("service:printer", "127.0.0.1", 3030, atts, 60, true);

        ServiceInfo info = find("service:printer", true);
        assertNotNull("not found", info);
        assertEquals("127.0.0.1", info.getIpAddress());
        assertEquals(3030, info.getPort());
        ServiceInfoAttribute color = (ServiceInfoAttribute) info.getAttributes().get(0);
        assertEquals("color", color.getId());
        assertEquals(java.util.Arrays.asList(new Object[] {"blue", "dark, red (matte)"}), color.getValues());

        Vector held = heldByDA("service:printer", true);
        assertEquals(1, held.size());
        // Expects the comma and parentheses escaped with backslashes. It uses startsWith, so
        // anything after the attribute list is not compared.
        assertTrue(held.get(0).toString(), held.get(0).toString().startsWith("service:printer://127.0.0.1:3030/(color=blue,dark\\, red \\(matte\\))"));
    }

    @Test
    public void deregisteredServiceIsNoLongerFound() throws Exception
    {
        ServiceRegistrar.register("service:scanner", "127.0.0.1", 3031, null, 60, true);
        assertNotNull("not found", find("service:scanner", true));
        assertEquals(1, heldByDA("service:scanner", true).size());

        ServiceRegistrar.deregister("service:scanner", "127.0.0.1", 3031);
        // Asked once without polling: the directory agent must have dropped the URL by the time
        // deregister returns. The locator, in contrast, is polled until the service is gone.
        assertEquals(0, askDA("service:scanner").size());
        assertEquals(null, find("service:scanner", false));
    }

    @Test
    public void registrationEndsWithItsLifetime() throws Exception
    {
        // Lifetime is 3 seconds, so the 5-second sleep below lets it run out before the directory
        // agent and locator are asked again.
        ServiceRegistrar.register("service:clock", "127.0.0.1", 3032, null, 3, false);
        assertNotNull("not found", find("service:clock", true));
        assertEquals(1, heldByDA("service:clock", true).size());
        Thread.sleep(5000);
        assertEquals(0, askDA("service:clock").size());
        assertEquals(null, find("service:clock", false));
    }

    @Test
    public void daLocatorAddsFoundDirectoryAgentsToTheConfiguration() throws Exception
    {
        ServiceRegistrar.register("da", "127.0.0.2", port, null, 60, true);
        DALocator locator = new DALocator(500, "da", true);
        locator.setDaemon(true);
        locator.start();
        long end = System.currentTimeMillis() + 30000;
        String daAddresses;
        do
        {
            Thread.sleep(300);
            daAddresses = SLPConfig.getSLPConfig().getConfigValue(SLPConfig.DA_ADDRESSES);
        } while (daAddresses.indexOf("127.0.0.2") < 0 && System.currentTimeMillis() < end);
        assertEquals("127.0.0.1:" + port + ",127.0.0.2", daAddresses);
    }

    @Test
    public void registrationOutsideTheDirectoryAgentScopesIsRefused() throws Exception
    {
        Socket socket = RequestSender.talkToService("127.0.0.1", port, "DAService", 5000).getSocket();
        try
        {
            URLEntry entry = new URLEntry(60, "service:fax://127.0.0.1:3033", null);
            for (int i = 0; i < 2; i++)
            {
                // The first pass sends scope list "DEFAULT,elsewhere", which must be refused with
                // error 4. The second sends "default" in lower case, which must be accepted with
                // 0, so scope names are compared ignoring case.
                String scopes = i == 0 ? "DEFAULT,elsewhere" : "default";
                VariableSizeSLPMessage.SrvReg(20 + i, "en", true, entry, "service:fax", scopes, "", null).sendSLPMessage(socket);
                SLPMessage ack = VariableSizeSLPMessage.receiveVariableSizeSLPMessage(socket);
                ack.parseSLPHeader();
                ack.parseSLPMessageBody();
                assertEquals(SLPMessage.SrvAck, ack.getFunctionId());
                assertEquals(20 + i, ack.getXID());
                // The assertion message is the scope list, so a failure shows which of the two
                // cases failed.
                assertEquals(scopes, i == 0 ? 4 : 0, ack.getErrorCode());
            }
        }
        finally
        {
            socket.close();
        }
        // Only the accepted registration is held, so exactly one fax URL is found.
        assertEquals(1, askDA("service:fax").size());
    }
}
