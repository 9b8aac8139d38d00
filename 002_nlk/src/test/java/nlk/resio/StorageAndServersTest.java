/*
 * Exercises the program's storage end to end. It uses My places, a LocalServer in this JVM over a
 * temporary folder, and the resource server run from its main in a separate JVM that answers on
 * port 4447; both are reached through RawClient. It also uses the ServerListManager, which finds
 * servers over SLP or as places a user adds. The static fields hold one set of servers per JVM:
 * startMyPlaces fills the first four and is also called by ResourceLockTest, startServers adds the
 * resource server process and the list manager, and stopResourceServer ends the process. Small
 * helpers create folders, save and open text, and list folder names, all as the guest account.
 */
package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.lang.management.ManagementFactory;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.serverManager.ServerEntry;
import nlk.serverManager.ServerEvent;
import nlk.serverManager.ServerListManager;
import nlk.serverManager.ServerListener;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.DefaultGraphicalRepresentationMaker;
import nlk.util.ServerList;
import nlk.util.UserInfo;

import edu.cyverix.exception.GenericXcp;
import edu.cyverix.server.ConnectionListener;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * My places (the program's own server) and the resource server, run from
 * its main with the shipped settings, as the program uses them: through
 * RawClient over their connections, and the ServerListManager over SLP.
 */
public class StorageAndServersTest {

    /**
     * Shared by every test and by ResourceLockTest. A transient value put here is seen by later
     * calls, so a test that adds one removes it in finally.
     */
    static CMapSettings _settings;
    static LocalServer _local;
    static ServerId _localId;
    static RawClient _client;
    static Process _resourceServer;
    static ServerListManager _slm;

    /** Starts My places, the program's own server, once for all tests. */
    static synchronized void startMyPlaces() throws Exception {
        // Both test classes call this, so it is synchronized and starts the server only on the
        // first call.
        if (_local != null)
            return;
        _settings = new CMapSettings(Files.createTempDirectory("myplaces").toString());
        // A new ObjectId is set as the client id each time the servers start.
        _settings.putTransient("client.id", new ObjectId());
        _local = new LocalServer(_settings);
        // The id is rebuilt from its string form as a ServerId.
        _localId = new ServerId(_local.getServerId().toString());
        // Registers the local server in the shared server list under its id, with its address,
        // port and service names, before the raw client is made.
        ServerList.getServerList().put(_localId, new ServerInfo("My CMaps", "My CMaps", "localhost",
                "127.0.0.1", _local.getPort(), _localId.toString(), _local.getNamesOfAllServices(), "cmapV3"), true);
        _local.startProjectManager();
        _client = new RawClient(_settings);
    }

    @BeforeClass
    public static void startServers() throws Exception {
        startMyPlaces();
        // startResourceServer returns only once the server answers, so every test finds it up.
        _resourceServer = startResourceServer();
        ServerListManager.init(_settings);
        _slm = ServerListManager.getInstance();
    }

    /** Runs the resource server from its main in a process of its own, with the shipped settings; returns once it answers. */
    public static Process startResourceServer() throws Exception {
        // Each call gets a new folder, so a run does not reuse the files of an earlier one.
        return startResourceServer(serverFolder());
    }

    /** A new folder for the resource server, with the shipped settings. */
    public static File serverFolder() throws Exception {
        File dir = Files.createTempDirectory("resourceserver").toFile();
        // The shipped files are read from a server folder under the working directory. Files.copy
        // throws if one of them is missing.
        for (String name : new String[] {"serverconfig.txt", "slp.conf"})
            Files.copy(new File("server", name).toPath(), new File(dir, name).toPath());
        return dir;
    }

    /** Runs the resource server in the folder (again); returns once it answers and is advertised. */
    public static Process startResourceServer(File dir) throws Exception {
        // This sets the SLP configuration path of this JVM to slp.conf in its working directory.
        // The child runs in dir, next to its own copy.
        System.setProperty("slp.conf.path", new File("slp.conf").getAbsolutePath());
        File log = new File(dir, "server.log");
        Process server = startJava(dir, log, "nlk.resio.RemoteServer", "serverconfig.txt");
        // Polls every half second until a ping to port 4447 is answered and the log contains the
        // startup line. Both must hold, and the whole log is read again each time. After 60
        // seconds the assertion fails and names the folder, so its log can be read.
        for (long end = System.currentTimeMillis() + 60000; PingHelper.sendPing("127.0.0.1", 4447, 1000) == null
                || !new String(Files.readAllBytes(log.toPath())).contains("runs on port");) {
            assertTrue("resource server not up, see " + dir, System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
        return server;
    }

    /** Runs the main of a class of this class path in a JVM of its own, in the folder given, its output into log. */
    public static Process startJava(File dir, File log, String... mainAndArgs) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // The child uses the same Java installation as this JVM.
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        // Only -Xbootclasspath arguments are carried over from this JVM; all other JVM arguments
        // are left out.
        for (String arg : ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (arg.startsWith("-Xbootclasspath"))
                cmd.add(arg);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.addAll(java.util.Arrays.asList(mainAndArgs));
        // Error output is merged into standard output and both go to the log file that the startup
        // loop reads. Working in dir makes the relative config name resolve there.
        return new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(log).start();
    }

    @AfterClass
    public static void stopResourceServer() {
        // The null check covers the case where the server never started.
        if (_resourceServer != null)
            _resourceServer.destroy();
    }

    /** Keeps the servers the ServerListManager tells of. */
    static class Places implements ServerListener {
        /**
         * Every event that is not a removal is appended, so the same server can appear more than
         * once, and nothing is ever taken out. Vector's methods are synchronized.
         */
        Vector entries = new Vector();
        public void handleServerEvent(ServerEvent e) {
            if (e._type != ServerEvent.SERVER_REMOVED)
                entries.add(e._serverEntry);
        }
        /** Waits for the server at that port, found over SLP, to be up. */
        ServerInfo waitForFoundUp(int port) throws Exception {
            // Checks every 200 ms for up to 60 seconds. A match must have the port, status up, and
            // have been found through directory places or broadcast, so an entry that a user added
            // for the same port does not count.
            for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(200))
                for (int i = 0; i < entries.size(); i++) {
                    ServerEntry e = (ServerEntry) entries.get(i);
                    if (e.getServerInfoRef().getPortNumber() == port && "up".equals(e.getServerInfoRef().getStatus())
                            && (e.getSourceInfoRef().isFoundViaDirPlaces() || e.getSourceInfoRef().isFoundViaBroadcast()))
                        return e.getServerInfoRef();
                }
            // fail always throws; the return only satisfies the compiler.
            fail("no server on port " + port + " found up");
            return null;
        }
    }

    /**
     * Creates a folder as guest. The ACL comes from the server's default for that parent, with its
     * dummy_owner entry replaced by the guest account.
     */
    static ResourceInfo folder(ObjectId sid, ObjectId parent, String name) throws Exception {
        ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
        ProjectAclInfo pai = _client.getDefaultProjectAclInfo(sid, parent, "guest", "guest", null, null);
        pai.replaceEntry("dummy_owner", "guest", "guest");
        return _client.createFolder(sid, parent, ri, pai, "guest", "guest", null, null);
    }

    /** Saves text as a resource of the folder under a write token; returns its info. */
    static ResourceInfo save(ObjectId sid, ObjectId folderId, String name, String text) throws Exception {
        // A save takes three steps: the begin call returns a write token, ClientWriter sends the
        // bytes under it, and the done call ends the write and returns the stored info with the
        // resource's id.
        ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("text/plain"));
        WriteToken token = _client.beginWritingResource(sid, folderId, ri, "guest", "guest", null, null);
        new ClientWriter(token, sid, "cmap", "text/plain", ri).writeResourceBytes(text.getBytes("UTF-8"), 0, text.length());
        return _client.doneWritingResource(sid, token, new Hashtable());
    }

    static String open(ObjectId sid, ObjectId folderId, ObjectId resourceId) throws Exception {
        // The reader is cast to SBResourceReader to read every byte at once, decoded as UTF-8.
        return new String(((SBResourceReader) _client.getResourceReader(sid, folderId, resourceId,
                "", "guest", "guest", null, null)).readBytes(), "UTF-8");
    }

    static Vector names(ObjectId sid, ObjectId folderId) throws Exception {
        Vector names = new Vector();
        // Only names are kept, so two resources with the same name show up as two equal entries.
        for (Enumeration e = _client.getFolderTOC(sid, folderId, "guest", "guest", null, null).elements(); e.hasMoreElements();)
            names.addElement(((ResourceInfo) e.nextElement()).getResourceName());
        return names;
    }

    @Test
    public void myPlacesSaveOpenListCopyMoveDeleteWithTokensAndLocks() throws Exception {
        ObjectId root = _client.getRootFolderId(_localId, "guest", "guest", null, null);
        // Two folders under the root give copy and move a source and a target.
        ObjectId a = folder(_localId, root, "A").getResourceId();
        ObjectId b = folder(_localId, root, "B").getResourceId();

        ResourceInfo note = save(_localId, a, "note", "hello");
        assertEquals("hello", open(_localId, a, note.getResourceId()));
        // read into a buffer behind what it holds already
        byte[] buf = "to:      ".getBytes("UTF-8");
        nlk.base.ResourceReader rr = _client.getResourceReader(_localId, a, note.getResourceId(), "", "guest", "guest", null, null);
        // The read reports the number of bytes it placed, here 5.
        assertEquals(5, rr.readResourceBytes(buf, 4, 5));
        rr.closeResource();
        assertEquals("to: hello", new String(buf, "UTF-8"));
        assertTrue(names(_localId, a).contains("note"));
        // a part that the server cannot write fails the save
        ResourceInfo unwritten = new ResourceInfo("unwritten", "", "me", "me", new MIMEType("text/plain"));
        WriteToken token = _client.beginWritingResource(_localId, a, unwritten, "guest", "guest", null, null);
        try {
            // The writer gets an empty third argument here, unlike the "cmap" of the other writes.
            // The test passes only if this write throws ResioXcp.
            new ClientWriter(token, _localId, "", "text/plain", unwritten).writeResourceBytes(buf, 0, 4);
            fail("a part that was not written was taken as written");
        } catch (ResioXcp x) {
        }

        // The copy goes into B under the same name, and its new id is used from here on.
        ResourceInfo copy = _client.copyResource(_localId, a, note.getResourceId(), "guest", "guest", b,
                new ResourceInfo("note", "", "me", "me", new MIMEType("text/plain")), "guest", "guest", false, null, null);
        assertEquals("hello", open(_localId, b, copy.getResourceId()));

        // Moving note to the root must add it there and remove it from A.
        _client.moveResource(_localId, a, note.getResourceId(), "guest", "guest", root, "guest", "guest", false, null, null);
        assertTrue(names(_localId, root).contains("note"));
        assertTrue(!names(_localId, a).contains("note"));

        LockToken lock = _client.getResourceLock(_localId, b, copy.getResourceId(), 60000L, new LockInfo(copy),
                "guest", "guest", "EDIT_LOCK", null, null);
        try {
            // A second lock request for the same resource and account is also refused with
            // ResourceAlreadyLockedXcp.
            _client.getResourceLock(_localId, b, copy.getResourceId(), 60000L, new LockInfo(copy),
                    "guest", "guest", "EDIT_LOCK", null, null);
            fail("locked twice");
        } catch (ResioXcp x) {
            assertTrue(x instanceof ResourceAlreadyLockedXcp);
        }
        _client.releaseResourceLock(_localId, lock, null);
        // After the release, a new lock is taken and released at once; it would throw if the first
        // lock were still held.
        _client.releaseResourceLock(_localId, _client.getResourceLock(_localId, b, copy.getResourceId(), 60000L,
                new LockInfo(copy), "guest", "guest", "EDIT_LOCK", null, null), null);

        // Deleting removes the copy's name from B's listing.
        _client.deleteResourceFromFolder(_localId, b, copy.getResourceId(), "guest", "guest", null, null);
        assertTrue(!names(_localId, b).contains("note"));
    }

    @Test
    public void storedMapReadsBackAsAnObjectAndOtherClassesAreRefused() throws Exception {
        ObjectId root = _client.getRootFolderId(_localId, "guest", "guest", null, null);
        ConceptMap map = new ConceptMap();
        map.addConceptRef(new Concept("sun"));
        // The default graphical representation is added before the map is stored.
        DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(map, true, null, null);
        ResourceInfo ri = new ResourceInfo("sky", "", "me", "me", new MIMEType("x-cmap/x-storable"));
        WriteToken token = _client.beginWritingResource(_localId, root, ri, "guest", "guest", null, null);
        // writeResource stores the map as an object, and readObject below rebuilds it, so the
        // first concept's label must survive the round trip.
        new ClientWriter(token, _localId, "cmap", "x-cmap/x-storable", ri).writeResource(map);
        ObjectId mapId = _client.doneWritingResource(_localId, token, new Hashtable()).getResourceId();
        ConceptMap read = (ConceptMap) ((SBResourceReader) _client.getResourceReader(_localId, root, mapId, "",
                "guest", "guest", null, null)).readObject();
        assertEquals("sun", ((Concept) read.getConceptRefs().nextElement()).getLabel());

        // a stored object of a class the program does not store
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        // The bytes are a serialized java.io.File. They are stored as plain bytes, so the check
        // happens only when they are read back.
        oos.writeObject(new File("sky"));
        oos.close();
        ri = new ResourceInfo("file", "", "me", "me", new MIMEType("application/octet-stream"));
        token = _client.beginWritingResource(_localId, root, ri, "guest", "guest", null, null);
        new ClientWriter(token, _localId, "cmap", "application/octet-stream", ri).writeResourceBytes(bytes.toByteArray(), 0, bytes.size());
        ObjectId fileId = _client.doneWritingResource(_localId, token, new Hashtable()).getResourceId();
        try {
            ((SBResourceReader) _client.getResourceReader(_localId, root, fileId, "", "guest", "guest", null, null)).readObject();
            fail("a java.io.File was read back");
        } catch (ResioXcp x) {
            // Reading them back as an object must fail with ResioXcp, code 38.
            assertEquals(38, x.getCode());
        }
    }

    @Test
    public void accountIsValidatedAndAccessGrantedOnlyWithItsPassword() throws Exception {
        ObjectId root = _client.getRootFolderId(_localId, "guest", "guest", null, null);
        ObjectId a = folder(_localId, root, "Checked").getResourceId();
        // The guest account is checked against the new folder. The right password raises nothing,
        // and a wrong one must raise NO_VALID_ACCOUNT.
        PrivServer ps = PrivServer.getPrivServer();
        ps.validateAccount(a, "guest", "guest");
        try {
            ps.validateAccount(a, "guest", "wrong");
            fail("a wrong password was accepted");
        } catch (ResioXcp x) {
            assertEquals(ResioXcp.NO_VALID_ACCOUNT, x.getCode());
        }
        // canAccess gives the same verdicts as a boolean instead of an exception.
        assertTrue(ps.canAccess(a, "guest", "guest"));
        assertTrue(!ps.canAccess(a, "guest", "wrong"));
    }

    @Test
    public void connectionListenerServesRequestsHoldingOnlyTheProgramsClasses() throws Exception {
        // A free port is found by opening a socket on port 0 and closing it, then handing that
        // port to the listener.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        ConnectionListener listener = new ConnectionListener(PrivServer.getPrivServer(), port);
        listener.start();
        try {
            // A raw request names the function, server id and account. Its answer must equal the
            // root folder id that RawClient gets.
            Hashtable req = new Hashtable();
            req.put("function.name", "getRootFolderId");
            req.put("server.id", _localId);
            req.put("account", "guest");
            req.put("password", "guest");
            assertEquals(_client.getRootFolderId(_localId, "guest", "guest", null, null),
                    RequestHandler.sendServerRequest("127.0.0.1", port, "Resource", req));
            // With a java.io.File value added, the listener must not serve the request, and the
            // client call throws GenericXcp.
            req.put("note", new File("sky"));
            try {
                RequestHandler.sendServerRequest("127.0.0.1", port, "Resource", req);
                fail("a request holding a java.io.File was served");
            } catch (GenericXcp x) {
            }
            // the resource server, run from its main, reads its requests the same way
            req.remove("note");
            // The same request, addressed to the resource server's id and sent to the child on
            // port 4447, gets a non-null answer.
            req.put("server.id", new ServerId("53:RESOURCESERVER:1"));
            assertNotNull(RequestHandler.sendServerRequest("127.0.0.1", 4447, "Resource", req));
            req.put("note", new File("sky"));
            // its answer to a request it does not serve is the error
            assertTrue(RequestHandler.sendServerRequest("127.0.0.1", 4447, "Resource", req) instanceof GenericXcp);
        } finally {
            // The listener is shut down even when an assertion fails.
            listener.shutdown();
        }
    }

    @Test
    public void resourceServerIsAdvertisedOverSlpAndFoundUp() throws Exception {
        Places places = new Places();
        // The listener sees servers of type cmapV3 and is removed again in finally.
        _slm.addServerListener("cmapV3", places, 2000, 30000);
        try {
            ServerInfo found = places.waitForFoundUp(4447);
            // The server found must carry the same id string that the request test used on port
            // 4447.
            assertEquals("53:RESOURCESERVER:1", found.getServerId());
            assertEquals("127.0.0.1", found.getIPAddress());
        } finally {
            _slm.removeServerListener("cmapV3", places);
        }
    }

    @Test
    public void resourceServerAddedAsAPlaceKeepsAMapForItsAccountsOnly() throws Exception {
        Hashtable properties = new Hashtable();
        properties.put("webserverPortNumber", "8001");
        // The place is added with a fresh ServerId. The id used afterwards is the one in the
        // record made from the server's answer.
        _slm.addServer(new ServerInfo("127.0.0.1", "127.0.0.1", "127.0.0.1", "127.0.0.1", 4447,
                new ServerId().toString(), new Vector(), "cmapV3", properties));
        // the place is pinged, and its record taken from the server's answer
        ServerInfo place = null;
        // Checks every 200 ms for up to 60 seconds for an entry on port 4447 that a user added and
        // that is up. If none appears, place stays null and the next assertion fails.
        for (long end = System.currentTimeMillis() + 60000; place == null && System.currentTimeMillis() < end; Thread.sleep(200))
            for (Enumeration e = _slm.getCachedListOfServerEntries("cmapV3"); e.hasMoreElements();) {
                ServerEntry entry = (ServerEntry) e.nextElement();
                if (entry.getServerInfoRef().getPortNumber() == 4447 && entry.getSourceInfoRef().isFoundViaUserAdded()
                        && "up".equals(entry.getServerInfoRef().getStatus()))
                    place = entry.getServerInfoRef();
            }
        assertNotNull("place not up", place);
        ServerId sid = new ServerId(place.getServerId());
        // The place's record is put into the shared server list under its real id before the raw
        // client calls with that id.
        ServerList.getServerList().put(sid, place, false);

        // The guest can read the root folder and list it.
        ObjectId root = _client.getRootFolderId(sid, "guest", "guest", null, null);
        assertNotNull(_client.getFolderTOC(sid, root, "guest", "guest", null, null));
        ConceptMap map = new ConceptMap();
        map.addConceptRef(new Concept("sun"));
        ResourceInfo ri = new ResourceInfo("sky", "", "me", "me", new MIMEType("x-cmap/x-storable"));
        try {
            // The guest may not begin writing in the root folder; the expected code is 55.
            _client.beginWritingResource(sid, root, ri, "guest", "guest", new ACLXcpHelper(false), null);
            fail("a guest saved in the root folder");
        } catch (ResioXcp x) {
            assertEquals(55, x.getCode());
        }

        // With an admin user info in the shared settings, the same call with the same guest
        // arguments now succeeds.
        _settings.putTransient("userInfo", new UserInfo("Admin", "", "", "admin", "admin"));
        try {
            WriteToken token = _client.beginWritingResource(sid, root, ri, "guest", "guest", new ACLXcpHelper(false), null);
            new ClientWriter(token, sid, "cmap", "x-cmap/x-storable", ri).writeResource(map);
            ObjectId mapId = _client.doneWritingResource(sid, token, new Hashtable()).getResourceId();
            assertTrue(names(sid, root).contains("sky"));
            // This time the generic readResource returns the map, without a cast to
            // SBResourceReader.
            ConceptMap read = (ConceptMap) _client.getResourceReader(sid, root, mapId, "", "guest", "guest",
                    null, null).readResource();
            assertEquals("sun", ((Concept) read.getConceptRefs().nextElement()).getLabel());
        } finally {
            // The user info is removed even on failure, so later tests do not run with it.
            _settings.removeTransient("userInfo");
        }
    }
}
