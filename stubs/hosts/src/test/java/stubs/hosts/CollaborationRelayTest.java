package stubs.hosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nlk.SynchCollabMod.ClientCommunicationHandler;
import nlk.SynchCollabMod.MessageListener;
import nlk.SynchCollabMod.messages.ActionMessage;
import nlk.SynchCollabMod.messages.ClientLeftSessionMessage;
import nlk.SynchCollabMod.messages.ConnectClientToSessionMessage;
import nlk.SynchCollabMod.messages.GetMapFromClientMessage;
import nlk.SynchCollabMod.messages.GetSessionClientsMessage;
import nlk.SynchCollabMod.messages.MapClosedMessage;
import nlk.SynchCollabMod.messages.Message;
import nlk.SynchCollabMod.messages.Packet;
import nlk.SynchCollabMod.messages.SessionMasterChangedMessage;
import nlk.base.Concept;
import nlk.base.ObjectId;
import nlk.resio.PingHelper;
import nlk.util.storableEvents.EntityAddedAction;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

/**
 * Two clients through the collaboration relay: join, a concept added, leave; then two running
 * programs, each a JVM of its own started like nlk.basic.Main (a modal dialog in one program
 * blocks its event thread, which two programs in one JVM would share), with the resource server
 * and the relay.
 */
public class CollaborationRelayTest {

    static class Inbox implements MessageListener {
        final LinkedBlockingQueue messages = new LinkedBlockingQueue();

        public void receiveMessage(Message message) {
            messages.add(message);
        }

        public void disconnectClientFromService() {
        }

        Message next() throws InterruptedException {
            return (Message) messages.poll(10, TimeUnit.SECONDS);
        }
    }

    @Test
    public void twoClientsShareASession() throws Exception {
        final CollaborationRelay relay = new CollaborationRelay(0);
        new Thread() { public void run() { relay.serve(); } }.start();
        System.setProperty("nlk.collaboration.port", Integer.toString(relay.getPort()));
        try {
            ObjectId server = new ObjectId(), map = new ObjectId(), alice = new ObjectId(), bob = new ObjectId();
            Inbox aliceIn = new Inbox(), bobIn = new Inbox();
            ClientCommunicationHandler a = new ClientCommunicationHandler(server, aliceIn);
            ClientCommunicationHandler b = new ClientCommunicationHandler(server, bobIn);

            a.sendMessage(new ConnectClientToSessionMessage(alice, map, "alice"));
            Thread.sleep(300);
            b.sendMessage(new ConnectClientToSessionMessage(bob, map, "bob"));
            Message askMap = aliceIn.next();
            assertTrue(askMap instanceof GetMapFromClientMessage);
            assertEquals(bob, askMap.getClientId());

            b.sendMessage(new GetSessionClientsMessage(map, bob));
            Vector names = ((GetSessionClientsMessage) bobIn.next()).getConnectedClients();
            assertEquals("[alice]", names.toString());

            Vector added = new Vector();
            added.addElement(new Concept("relay"));
            a.sendMessage(new ActionMessage(alice, map, new Packet("CMapEntityAddedEvt",
                    new EntityAddedAction("1", "alice", added, false), false, 0)));
            Packet received = ((ActionMessage) bobIn.next()).getPacket();
            assertEquals("relay", ((Concept) received.getAction().getVectorOfEntities().elementAt(0)).getLabel());

            a.sendMessage(new MapClosedMessage(alice, map));
            assertEquals("alice", ((ClientLeftSessionMessage) bobIn.next()).getLeavingUserName());
            assertEquals(bob, ((SessionMasterChangedMessage) bobIn.next()).getClientId());
            a.stopThread();
            b.stopThread();
        } finally {
            relay.close();
        }
    }

    /** A JVM on this test's class path running that main in that folder, its output to out.log. */
    static Process start(File dir, String main, String... args) throws Exception {
        return start(dir, new File("../../002_nlk/slp.conf"), main, args);
    }

    /** The same with those SLP settings. */
    static Process start(File dir, File slpConf, String main, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (arg.startsWith("-Xbootclasspath"))
                cmd.add(arg);
        cmd.add("-Duser.home=" + dir);
        cmd.add("-Dslp.conf.path=" + slpConf.getAbsolutePath());
        cmd.add("-Dnlk.collaboration.port=" + System.getProperty("nlk.collaboration.port"));
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(main);
        for (String a : args)
            cmd.add(a);
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
    }

    /** Talks to a CollaboratingProgram: a command, then its answer. */
    static class Program {
        final Process process;
        final PrintWriter in;
        final LinkedBlockingQueue answers = new LinkedBlockingQueue();

        Program(String user) throws Exception {
            final File dir = Files.createTempDirectory(user).toFile();
            process = start(dir, "stubs.hosts.CollaboratingProgram", user);
            in = new PrintWriter(process.getOutputStream(), true);
            new Thread() {
                public void run() {
                    try (PrintWriter log = new PrintWriter(new File(dir, "out.log"))) {
                        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        for (String line; (line = out.readLine()) != null; log.flush()) {
                            log.println(line);
                            if (line.startsWith("> "))
                                answers.add(line.substring(2));
                        }
                    } catch (Exception e) {
                    }
                }
            }.start();
        }

        String next() throws Exception {
            String answer = (String) answers.poll(120, TimeUnit.SECONDS);
            return answer == null ? "no answer" : answer;
        }

        String ask(String command) throws Exception {
            in.println(command);
            return next();
        }
    }

    CollaborationRelay relay;
    Process server;
    Program ann, bob, carl;
    String bobId;
    String[] map; // "map", its folder's id, its id

    /**
     * The relay, the resource server, and ann and bob's programs; ann writes a map "sky" to the
     * resource server, both open it and ann changes it first, so that she holds its lock.
     */
    void startBothOnOneMap() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", java.awt.GraphicsEnvironment.isHeadless());
        relay = new CollaborationRelay(0);
        new Thread() { public void run() { relay.serve(); } }.start();
        System.setProperty("nlk.collaboration.port", Integer.toString(relay.getPort()));
        File dir = Files.createTempDirectory("resourceserver").toFile();
        for (String name : new String[] {"serverconfig.txt", "slp.conf"})
            Files.copy(new File("../../002_nlk/server", name).toPath(), new File(dir, name).toPath());
        server = WebInformationFromProgramTest.logged(start(dir, "nlk.resio.RemoteServer", "serverconfig.txt"), new File(dir, "out.log"));
        for (long end = System.currentTimeMillis() + 60000; PingHelper.sendPing("127.0.0.1", 4447, 1000) == null;) {
            assertTrue("resource server not up", System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
        ann = new Program("ann");
        bob = new Program("bob");
        String annStarted = ann.next();
        bobId = bob.next().substring("started ".length());
        assertTrue(annStarted, annStarted.startsWith("started"));
        map = ann.ask("write").split(" ");
        assertEquals("map", map[0]);
        assertEquals("opened [sun]", ann.ask("open " + map[1] + " " + map[2]));
        assertEquals("added", ann.ask("add rain"));
        assertEquals("seen [rain, sun]", ann.ask("see rain"));
        assertEquals("opened [sun]", bob.ask("open " + map[1] + " " + map[2]));
    }

    @After
    public void stopAll() throws Exception {
        for (Process p : new Process[] {ann == null ? null : ann.process, bob == null ? null : bob.process,
                carl == null ? null : carl.process, server})
            if (p != null)
                p.destroyForcibly().waitFor();
        if (relay != null)
            relay.close();
    }

    @Test
    public void twoProgramsCollaborateOnAMapOfTheResourceServer() throws Exception {
        // 1. bob's change finds the map locked: he asks ann, she accepts, he gets her map
        startSession();
        assertEquals("seen [rain, sun]", bob.ask("see rain"));
        assertEquals("clients [ann, bob]", ann.ask("clients 2"));

        // 2. what one does appears in the other: a concept added, moved, restyled, selected
        // (held under that user's name) and let go, deleted; chat
        assertEquals("added", bob.ask("add moon"));
        assertEquals("seen [moon, rain, sun]", ann.ask("see moon"));
        assertEquals("done", ann.ask("move moon"));
        assertEquals("state 300,250 12 false", bob.ask("state moon 300,250 12 false ann"));
        assertEquals("done", ann.ask("style moon"));
        assertEquals("state 300,250 30 false", bob.ask("state moon 300,250 30 false ann"));
        assertEquals("done", ann.ask("select moon"));
        assertEquals("state 300,250 30 true", bob.ask("state moon 300,250 30 true ann"));
        assertEquals("done", ann.ask("deselect moon"));
        assertEquals("state 300,250 30 false", bob.ask("state moon 300,250 30 false ann"));
        assertEquals("done", bob.ask("delete rain"));
        assertEquals("state none", ann.ask("state rain none bob"));
        assertEquals("sent", bob.ask("chat hello"));
        assertEquals("read bob: hello", ann.ask("read hello"));

        // 3. ann closes the map with its close box: bob is told, and the master role passes to him
        assertLeavesTheSession("close");
    }

    /** Both programs on the map; bob's change finds it locked: he asks ann to collaborate, she accepts. */
    void startSession() throws Exception {
        startBothOnOneMap();
        assertEquals("added", bob.ask("add moon"));
        assertEquals("answered", bob.ask("answer Yes"));
        assertEquals("answered", ann.ask("answer Yes"));
        assertEquals("clients [ann, bob]", bob.ask("clients 2"));
    }

    /** Both collaborate; ann closes the map that way (and does not save it): bob is alone in the session and its master. */
    void assertLeavesTheSession(String close) throws Exception {
        assertEquals("closed", ann.ask(close));
        assertEquals("answered", ann.ask("answer No")); // the question whether to save her changes
        assertEquals("clients [bob]", bob.ask("clients 1"));
        assertEquals("master " + bobId, bob.ask("master"));
    }

    @Test
    public void fileCloseEndsTheSessionLikeTheCloseBox() throws Exception {
        startSession();
        assertLeavesTheSession("close menu");
        // the relay keeps the map's lock for bob's session: a third program that changes the map is refused
        carlChangesTheMap();
        assertEquals("answered", carl.ask("answer No"));
        assertEquals("text The cmap is being edited by someone else; you can edit it as a new, untitled copy.", carl.ask("text OK"));
    }

    /** carl's program opens the map and changes it: he finds it locked. */
    void carlChangesTheMap() throws Exception {
        carl = new Program("carl");
        assertTrue(carl.next().startsWith("started"));
        assertEquals("opened [sun]", carl.ask("open " + map[1] + " " + map[2]));
        assertEquals("added", carl.ask("add star"));
    }

    /** In ann and bob's session, carl changes the map and asks to collaborate; ann, the master, gives that answer. */
    void carlAsksToJoin(String answer) throws Exception {
        startSession();
        carlChangesTheMap();
        assertEquals("answered", carl.ask("answer Yes"));
        assertEquals("answered", ann.ask("answer " + answer));
    }

    @Test
    public void aThirdProgramJoinsTheSessionWhenItsMasterAccepts() throws Exception {
        carlAsksToJoin("Yes");
        assertEquals("seen [rain, sun]", carl.ask("see rain"));
        assertEquals("clients [ann, bob, carl]", ann.ask("clients 3"));
        assertEquals("clients [ann, bob, carl]", carl.ask("clients 3"));
        assertEquals("added", carl.ask("add comet"));
        assertEquals("seen [comet, rain, sun]", ann.ask("see comet"));
        assertEquals("seen [comet, rain, sun]", bob.ask("see comet"));
        assertEquals("sent", ann.ask("chat welcome"));
        assertEquals("read ann: welcome", carl.ask("read welcome"));
    }

    @Test
    public void aThirdProgramIsRefusedWhenTheMasterDeclines() throws Exception {
        carlAsksToJoin("No");
        assertEquals("answered", carl.ask("answer OK"));
        assertEquals("title Untitled", carl.ask("title Untitled"));
        // ann and bob chat on as before: each line shows in both windows
        assertEquals("sent", ann.ask("chat still"));
        assertEquals("read ann: still", ann.ask("read still"));
        assertEquals("read ann: still", bob.ask("read still"));
        assertEquals("sent", bob.ask("chat here"));
        assertEquals("read bob: here", bob.ask("read here"));
        assertEquals("read bob: here", ann.ask("read here"));
        // bob adds a concept in the session, ann saves the map
        assertEquals("added", bob.ask("add cloud"));
        assertEquals("seen [cloud, rain, sun]", ann.ask("see cloud"));
        assertEquals("saved", ann.ask("save"));
        // carl keeps the copy open and opens the map again, as the server keeps it: asked again, a second No gives him a second copy
        carlOpensTheMapAndAsks("No");
        assertEquals("answered", carl.ask("answer OK"));
        assertEquals("title Untitled", carl.ask("title Untitled"));
        // and again after that copy is closed: ann accepts, carl joins with the current map, and the three chat
        assertEquals("closed", carl.ask("close"));
        assertEquals("answered", carl.ask("answer No"));
        carlOpensTheMapAndAsks("Yes");
        assertEquals("clients [ann, bob, carl]", carl.ask("clients 3"));
        assertEquals("state none", carl.ask("state star none carl")); // his own change gives way to the session's map
        assertEquals("seen [cloud, rain, sun]", carl.ask("see cloud"));
        Program[] three = {ann, bob, carl};
        String[] names = {"ann", "bob", "carl"};
        for (int from = 0; from < 3; from++) {
            assertEquals("sent", three[from].ask("chat line" + from));
            for (int to = 0; to < 3; to++)
                if (to != from)
                    assertEquals("read " + names[from] + ": line" + from, three[to].ask("read line" + from));
        }
    }

    /**
     * carl opens the map again, as the server keeps it (ann's and bob's concepts), and changes it:
     * he asks to collaborate, ann gives that answer.
     */
    void carlOpensTheMapAndAsks(String answer) throws Exception {
        assertEquals("opened [cloud, rain, sun]", carl.ask("open " + map[1] + " " + map[2]));
        assertEquals("added", carl.ask("add star"));
        // his account is now his name, as the question to collaborate set it: the server asks for another
        assertEquals("account given", carl.ask("account"));
        assertEquals("answered", carl.ask("answer Yes"));
        assertEquals("answered", ann.ask("answer " + answer));
    }

    @Test
    public void aDeclinedRequestLeavesTheRequesterAnUntitledCopy() throws Exception {
        startBothOnOneMap();
        assertEquals("added", bob.ask("add moon"));
        assertEquals("answered", bob.ask("answer Yes"));
        assertEquals("answered", ann.ask("answer No"));
        assertEquals("answered", bob.ask("answer OK"));
        assertEquals("title Untitled", bob.ask("title Untitled"));
        assertEquals("seen [moon, sun]", bob.ask("see moon"));
    }

    @Test
    public void aMapInUseOpensAsAnUntitledCopyForWhoDoesNotCollaborate() throws Exception {
        startBothOnOneMap();
        assertEquals("added", bob.ask("add moon"));
        assertEquals("answered", bob.ask("answer No"));
        assertEquals("text The cmap is being edited by someone else; you can edit it as a new, untitled copy.", bob.ask("text OK"));
        assertEquals("answered", bob.ask("answer OK"));
        assertEquals("title Untitled", bob.ask("title Untitled"));
    }
}
