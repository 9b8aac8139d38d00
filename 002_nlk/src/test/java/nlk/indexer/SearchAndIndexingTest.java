/*
 * Starts a Core with the index and search modules, runs a local server, and saves text, HTML, PDF,
 * Word and concept-map resources into its folders. The tests then check the local index, a
 * wildcard query, re-saves and deletions, a separate index server process, term counts, and the
 * search window. The setup method fills static state that every test shares. Saved resources reach
 * the index only after a delay, so the helpers retry a query with a time limit until the expected
 * hits appear or the time runs out.
 */
package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import core.base.CoreImp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceInfo;
import nlk.base.ServerId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.ClientWriter;
import nlk.resio.LocalServer;
import nlk.resio.RawClient;
import nlk.resio.WriteToken;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.pdfbox.pdmodel.edit.PDPageContentStream;
import org.pdfbox.pdmodel.font.PDType1Font;

/**
 * My places indexed as its resources are saved, and searched from the search window, as the
 * program starts them: the index module first, then My places, whose index change service keeps
 * the index current.
 */
public class SearchAndIndexingTest {
    /**
     * Set once by the setup method and shared by every test; the tests add resources to it and
     * delete some, and never tear it down.
     */
    static CoreImp core;
    static SearchMod searchMod;
    static RawClient client;
    /**
     * Identifies the local server in every client call; built from that server's own id string.
     */
    static ServerId sid;
    /**
     * The Biology folder, kept so tests can restrict a search to it and expect only the leaves
     * resource.
     */
    static ObjectId biology;

    @BeforeClass
    public static void startMyPlaces() throws Exception {
        // the Core with the index and search modules, then My places, as the program starts them
        CMapSettings settings = new CMapSettings(Files.createTempDirectory("myplaces").toString());
        settings.putTransient("client.id", new ObjectId());
        core = new CoreImp();
        core.setAppSettings(settings);
        // Module classes, window classes and popup types are registered first;
        // finalizeWndClassRegistration and instantiateModules come after them, in that order.
        core.addModuleClass(IndexerMod.class);
        core.addModuleClass(SearchMod.class);
        core.addCoreWndClass(nlk.folderBrowser.FolderBrowserWnd.class);
        core.addCoreWndClass(nlk.cmap.CMapWnd.class);
        for (String popup : new String[] {"FolderBrowserWndPopup", "CMapWndConceptPopup", "CMapWndLinkingPhrasePopup",
                "CMapWndMultipleEntitiesPopup"})
            core.registerPopupType(popup);
        core.finalizeWndClassRegistration();
        core.instantiateModules();
        // Fetched only after instantiateModules has run, and cast to SearchMod to pass to each
        // SearchFrame.
        searchMod = (SearchMod) SearchMod.getModule();
        LocalServer local = new LocalServer(settings);
        sid = new ServerId(local.getServerId().toString());
        // Registers the local server in the shared server list under sid, with its port and
        // service names, so the client calls below can address it by sid alone.
        ServerList.getServerList().put(sid, new ServerInfo("My CMaps", "My CMaps", "localhost", "127.0.0.1",
                local.getPort(), sid.toString(), local.getNamesOfAllServices(), "cmapV3"), true);
        local.startProjectManager();
        client = new RawClient(settings);
        // Waits up to 30 s for the index, polling every 100 ms; if it never becomes ready, setup
        // still goes on and the first index assertion fails instead.
        for (long end = System.currentTimeMillis() + 30000; !CMIndex.isReady() && System.currentTimeMillis() < end; )
            Thread.sleep(100);

        // Every call uses the guest account unless it passes other credentials; the root id is not
        // stored, so tests fetch it again.
        ObjectId root = client.getRootFolderId(sid, "guest", "guest", null, null);
        ResourceInfo folder = new ResourceInfo("Biology", "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
        ProjectAclInfo pai = client.getDefaultProjectAclInfo(sid, root, "guest", "guest", null, null);
        // The default ACL holds a dummy_owner entry, which is replaced by the guest account before
        // the folder is created.
        pai.replaceEntry("dummy_owner", "guest", "guest");
        biology = client.createFolder(sid, root, folder, pai, "guest", "guest", null, null).getResourceId();

        // a folder only ann may read
        ResourceInfo privateFolder = new ResourceInfo("Private", "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
        // This ACL names a different account, so the diary below is saved with that account's
        // password and not with guest's.
        ObjectId secret = client.createFolder(sid, root, privateFolder, new ProjectAclInfo("ann", "annpw", "admin", false),
                "guest", "guest", null, null).getResourceId();
        // The local index still lists the diary (three photosynthesis hits); only the index
        // server's access-control filter hides it later.
        save(secret, "diary", "text/plain", "Photosynthesis notes".getBytes(), "ann", "annpw");
        save(biology, "leaves", "text/plain", "Photosynthesis happens in leaves".getBytes());
        save(root, "sunlight", "text/plain", "Sunlight drives photosynthesis".getBytes());
        save(root, "pigments", "text/html",
                "<html><head><title>Pigments</title></head><body><p>Chlorophyll is green</p></body></html>".getBytes());
        // Builds a one-page PDF in memory, with the text drawn in 12-point Helvetica at (100,
        // 700), so its words can only be found by extracting them from the PDF.
        PDDocument pdf = new PDDocument();
        PDPage page = new PDPage();
        pdf.addPage(page);
        PDPageContentStream text = new PDPageContentStream(pdf, page);
        text.beginText();
        text.setFont(PDType1Font.HELVETICA, 12);
        text.moveTextPositionByAmount(100, 700);
        text.drawString("Mitochondria make energy");
        text.endText();
        text.close();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        pdf.save(bytes);
        pdf.close();
        save(root, "cells", "application/pdf", bytes.toByteArray());
        // The trailing carriage return is part of the Word text and is counted in its length.
        save(root, "enzymes", "application/msword", word("Enzymes speed reactions\r"));
        // A concept map is written as an object through writeResource, not as bytes; it is the
        // same sequence saveMap uses.
        ConceptMap map = new ConceptMap();
        map.addConceptRef(new Concept("Ribosome"));
        ResourceInfo ri = new ResourceInfo("cell map", "", "me", "me", new MIMEType("x-cmap/x-storable"));
        WriteToken token = client.beginWritingResource(sid, root, ri, "guest", "guest", null, null);
        new ClientWriter(token, sid, "cmap", "x-cmap/x-storable", ri).writeResource(map);
        client.doneWritingResource(sid, token, new Hashtable());
    }

    /** A Word 6 document holding the text, in one run of characters without properties. */
    static byte[] word(String text) throws Exception {
        // Text starts at byte offset 300 and ends after its length; Cp1252 gives one byte per
        // char, so the char count equals the byte count. For "Enzymes speed reactions\r" the
        // length is 24, so fcMac is 324.
        int fcMin = 300, fcMac = fcMin + text.length();
        ByteBuffer b = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort(2, (short) 101).putInt(24, fcMin).putInt(28, fcMac);      // nFib 101: Word 6
        b.putInt(184, 200).putInt(188, 10);                                  // the character bin table
        b.putInt(200, fcMin).putInt(204, fcMac).putShort(208, (short) 1);   // one run, on page 1
        b.putInt(512, fcMin).putInt(516, fcMac).put(1023, (byte) 1);         // page 1: one run
        // The header fields are written first; the text then goes in at fcMin, the offset those
        // fields point to.
        b.position(fcMin);
        b.put(text.getBytes("Cp1252"));
        // The whole 1024-byte buffer, zeros included, becomes the WordDocument stream of a new
        // OLE2 file system, which is then serialised to bytes.
        POIFSFileSystem fs = new POIFSFileSystem();
        fs.createDocument(new ByteArrayInputStream(b.array()), "WordDocument");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        fs.writeFilesystem(out);
        return out.toByteArray();
    }

    /**
     * Saves under the guest account and returns the stored ResourceInfo, which callers can pass
     * again to overwrite the same resource.
     */
    static ResourceInfo save(ObjectId folder, String name, String mime, byte[] data) throws Exception {
        return save(folder, new ResourceInfo(name, "", "me", "me", new MIMEType(mime)), data, "guest", "guest");
    }

    /**
     * Same as the guest overload but for another account's credentials; the stored info is
     * dropped.
     */
    static void save(ObjectId folder, String name, String mime, byte[] data, String user, String password) throws Exception {
        save(folder, new ResourceInfo(name, "", "me", "me", new MIMEType(mime)), data, user, password);
    }

    /**
     * Writes the map object under guest; passing the ResourceInfo that an earlier call returned
     * saves over that resource rather than adding a new one.
     */
    static ResourceInfo saveMap(ObjectId folder, ResourceInfo ri, ConceptMap map) throws Exception {
        WriteToken token = client.beginWritingResource(sid, folder, ri, "guest", "guest", null, null);
        new ClientWriter(token, sid, "cmap", "x-cmap/x-storable", ri).writeResource(map);
        return client.doneWritingResource(sid, token, new Hashtable());
    }

    /** Writes the resource (a new one, or again one that was saved) into the folder. */
    static ResourceInfo save(ObjectId folder, ResourceInfo ri, byte[] data, String user, String password) throws Exception {
        // beginWritingResource, writing through a ClientWriter on the token, and
        // doneWritingResource must run in this order; done returns the stored info.
        WriteToken token = client.beginWritingResource(sid, folder, ri, user, password, null, null);
        // The MIME string comes from the ResourceInfo, so one method serves text, HTML, PDF and
        // Word data.
        new ClientWriter(token, sid, "cmap", ri.getResourceMIMETypeRef().toString(), ri).writeResourceBytes(data, 0, data.length);
        return client.doneWritingResource(sid, token, new Hashtable());
    }

    /**
     * Each element must be a SearchResult; the names are sorted so assertions do not depend on hit
     * ranking, e.g. hits sunlight, leaves, diary give [diary, leaves, sunlight].
     */
    static List<String> names(Vector results) {
        List<String> names = new ArrayList<String>();
        for (Object o : results)
            names.add(((SearchResult) o).getName());
        Collections.sort(names);
        return names;
    }

    /** What this computer's index finds for a query, once the saves are indexed. */
    static List<String> local(String query, int expected) throws Exception {
        List<String> found = null;
        // Tries every 200 ms for up to 30 s, initialising and closing CMQuery around each query,
        // and stops as soon as at least the expected number of names is found.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            CMQuery.init();
            found = names(CMQuery.submitLocal(query));
            CMQuery.close();
            if (found.size() >= expected)
                break;
        }
        // After a timeout this is the last, possibly short, list, so the caller's assertEquals
        // shows what was actually found.
        return found;
    }

    @Test
    public void mapsAndResourcesAreIndexedAsTheyAreSaved() throws Exception {
        // Includes the diary from the folder guest cannot read: the local index search applies no
        // access filter.
        assertEquals("[diary, leaves, sunlight]", local("photosynthesis", 3).toString());
        assertEquals("[pigments]", local("chlorophyll", 1).toString());
        assertEquals("[cells]", local("mitochondria", 1).toString());
        assertEquals("[enzymes]", local("reactions", 1).toString());
        assertEquals("[cell map]", local("ribosome", 1).toString());
        // With expected 0 the first query ends the loop, so this checks only the index as it
        // stands after the earlier waits.
        assertEquals("[]", local("nothinghere", 0).toString());
    }

    @Test
    public void wildcardQueryKeepsTheTermsAfterANestedClauseInTheirClause() throws Exception {
        // Waits until the three words together give at least three hits, so the wildcard query
        // below runs on a complete index.
        local("chlorophyll leaves sunlight", 3);
        // as this place's query service searches it for another computer
        CMQuery.init();
        // The required group holds chlorophyll, a nested group, then sunlight; sunlight in the
        // result shows that the term after the nested group stayed in the outer group. Pigments
        // matches through chlorophyll and green, leaves through the nested group.
        List<String> found = names(CMQuery.hitsToVector(CMQuery.submitWildcardLocal("+(chlorophyll (leaves green) sunlight)")));
        CMQuery.close();
        assertEquals("[leaves, pigments, sunlight]", found.toString());
    }

    /** What this computer's index finds for a query, once that is what it finds (or after 30 s). */
    static String localUntil(String query, String expected) throws Exception {
        String found = null;
        // Compares the whole printed list each pass, calling local with 0 so each pass runs one
        // query; it returns the last list, e.g. "[]" once a deleted resource has left the index.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !expected.equals(found); Thread.sleep(200))
            found = local(query, 0).toString();
        return found;
    }

    @Test
    public void changedResourcesAreFoundOnceAndDeletedOnesAndFoldersNoMore() throws Exception {
        ObjectId root = client.getRootFolderId(sid, "guest", "guest", null, null);
        ConceptMap map = new ConceptMap();
        map.addConceptRef(new Concept("quokka"));
        // The returned info is kept so the re-save and the delete below act on this same resource.
        ResourceInfo animals = saveMap(root, new ResourceInfo("animals", "", "me", "me", new MIMEType("x-cmap/x-storable")), map);
        assertEquals("[animals]", localUntil("quokka", "[animals]"));
        map.addConceptRef(new Concept("wombat"));
        saveMap(root, animals, map);
        assertEquals("[animals]", localUntil("wombat", "[animals]"));
        // Expects 1 but would also accept more; a second index document left by the re-save would
        // show as [animals, animals].
        assertEquals("[animals]", local("quokka", 1).toString());
        client.deleteResourceFromFolder(sid, root, animals.getResourceId(), "guest", "guest", null, null);
        assertEquals("[]", localUntil("quokka", "[]"));

        ResourceInfo folder = new ResourceInfo("Marsupials", "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
        ProjectAclInfo pai = client.getDefaultProjectAclInfo(sid, root, "guest", "guest", null, null);
        pai.replaceEntry("dummy_owner", "guest", "guest");
        ObjectId marsupials = client.createFolder(sid, root, folder, pai, "guest", "guest", null, null).getResourceId();
        save(marsupials, "numbat", "text/plain", "Numbats eat termites".getBytes());
        assertEquals("[numbat]", localUntil("termites", "[numbat]"));
        // Only the folder is deleted; its numbat resource must leave the index with it.
        client.deleteResourceFromFolder(sid, root, marsupials, "guest", "guest", null, null);
        assertEquals("[]", localUntil("termites", "[]"));
    }

    @Test
    public void indexServerAnswersQueriesFromTheProgram() throws Exception {
        // Makes sure the local index holds the three photosynthesis resources before it is sent.
        local("photosynthesis", 3);
        java.io.File dir = Files.createTempDirectory("indexserver").toFile();
        // The config files are read from paths relative to the working directory and copied into a
        // fresh directory, which becomes the child process's working directory.
        Files.copy(new java.io.File("indexserver/indexserverconfig.txt").toPath(), new java.io.File(dir, "indexserverconfig.txt").toPath());
        Files.copy(new java.io.File("server/slp.conf").toPath(), new java.io.File(dir, "slp.conf").toPath());
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        // The child JVM gets the same class path and any boot class path option of the running
        // JVM.
        for (String arg : java.lang.management.ManagementFactory.getRuntimeMXBean().getInputArguments())
            if (arg.startsWith("-Xbootclasspath"))
                cmd.add(arg);
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("nlk.IndexServer.IndexServerRHShell");
        cmd.add("indexserverconfig.txt");
        // Output and errors both go to server.log in that directory, which the startup failure
        // message names.
        Process server = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true)
                .redirectOutput(new java.io.File(dir, "server.log")).start();
        try {
            ServerInfo indexServer = new ServerInfo("Index Server", "ExampleOrg", "localhost",
                    "127.0.0.1", 4457, "54:INDEXSERVER:1", new Vector(), "indexer");
            nlk.IndexServer.ISRHClient isc = new nlk.IndexServer.ISRHClient(indexServer);
            // The time check runs before each connection attempt, so the test fails after 60 s;
            // attempts repeat every 500 ms until the client reports that it is connected.
            for (long end = System.currentTimeMillis() + 60000; !isc.connected(); Thread.sleep(500)) {
                assertTrue("index server not up, see " + dir, System.currentTimeMillis() < end);
                isc.init();
            }
            // with the index server's host name set in this place's settings, the client it gets is ready to send
            ServerList.getServerList().put(isc._indexServerId, indexServer, false);
            CMIndex._initializationPresent = true;
            CMIndex._isName = "localhost";
            CMIndex._isServerId = "54:INDEXSERVER:1";
            assertTrue(CMIndex.getISForServer().connected());
            // Reset right after the check, so later calls to CMIndex do not take this path.
            CMIndex._initializationPresent = false;
            // this place's index server feed sends its index, and the program queries it
            new nlk.IndexServer.IndexServerFeed("myplaces", CMIndex.getIndexFileName(), sid.toString(), isc, 10)
                    .sendIndex(true, false);
            List<String> found = new ArrayList<String>();
            // Polls every 500 ms for up to 30 s until the sent index answers with any hit.
            for (long end = System.currentTimeMillis() + 30000; found.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(500))
                found = names(isc.query("chlorophyll"));
            assertEquals("[pigments]", found.toString());
            // the index server's access-control filter hides the folder only ann may read
            assertEquals("[leaves, sunlight]", names(isc.query("photosynthesis")).toString());
            // restricted to the Biology folder of this place, the query as the search window writes it for servers
            SearchFrame frame = onEdt(() -> new SearchFrame(core, searchMod));
            // Folder and server restrictions are added together and the restrict button is
            // selected, so the generated server query covers only the Biology folder of this
            // place.
            frame._rp._folderRestriction.add(biology.toString());
            frame._rp._serverRestriction.add(sid.toString());
            frame._rp._placesRestriction = true;
            frame._rp.restrictSearchButton.setSelected(true);
            assertEquals("[leaves]", names(isc.query(frame._sp.generateQuery("photosynthesis", SearchPanelGUI.SERVER))).toString());
            frame.dispose();
            // One index was sent, under the name myplaces.
            assertEquals(1, isc.indexContainsList().size());
            // an update of the index sent on its own: the document of pigments, as this place deletes it
            CMQuery.init();
            // Chlorophyll is only in pigments, so the first local hit is its stored Lucene
            // document, which is resent with an action field set to delete.
            org.apache.lucene.document.Document gone = CMQuery.getLocalHits("chlorophyll").doc(0);
            CMQuery.close();
            gone.add(org.apache.lucene.document.Field.Text("action", "delete"));
            isc.sendIndex("myplaces", CMIndex.getIndexFileName(), true, sid.toString(), new Vector(Collections.singletonList(gone)));
            // Polls until the deletion takes effect, starting from the pigments hit found above.
            for (long end = System.currentTimeMillis() + 30000; !found.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(500))
                found = names(isc.query("chlorophyll"));
            assertEquals("[]", found.toString());
        } finally {
            server.destroy();
        }
    }

    @Test
    public void indexOfAFolderWithoutItsCbrFolderIsNotPacked() throws Exception {
        // Creates an index directory with nothing in it, so there is no cbr subdirectory; encode
        // must throw an IOException, or fail is reached.
        java.io.File index = new java.io.File(Files.createTempDirectory("nocbr").toFile(), "cmindex.luc");
        index.mkdir();
        try {
            new nlk.IndexServer.index.EncodedIndex(index.getPath(), sid.toString()).encode();
            fail("packed without cbr/");
        } catch (java.io.IOException expected) {
        }
    }

    @Test
    public void termFreqCountsTheDocumentsHoldingTheTerm() throws Exception {
        local("chlorophyll", 1);
        // With no document given, termFreq counts documents holding the term: one for chlorophyll
        // and zero for a word that is nowhere.
        assertEquals(1, CMIndex.termFreq(new org.apache.lucene.index.Term("words", "chlorophyll")));
        assertEquals(0, CMIndex.termFreq(new org.apache.lucene.index.Term("words", "nothinghere")));
        // in one document: pigments holds it once, the document before it not at all
        CMQuery.init();
        // The internal document number of pigments, taken from the first local hit.
        int pigments = CMQuery.getLocalHits("chlorophyll").id(0);
        CMQuery.close();
        assertEquals(1, CMIndex.termFreq(new org.apache.lucene.index.Term("words", "chlorophyll"), pigments));
        // For a document without the term the result is -1, not 0.
        assertEquals(-1, CMIndex.termFreq(new org.apache.lucene.index.Term("words", "chlorophyll"), pigments - 1));
    }

    static byte[] readAll(java.io.InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1, then closes the stream.
        for (int b = in.read(); b >= 0; b = in.read())
            out.write(b);
        in.close();
        return out.toByteArray();
    }

    static <T> T onEdt(final Callable<T> c) throws Exception {
        // An anonymous class cannot assign a local variable, so the result goes through a one-slot
        // array; a checked exception from the call is wrapped in a RuntimeException.
        final Object[] res = new Object[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try { res[0] = c.call(); } catch (Exception e) { throw new RuntimeException(e); }
            }
        });
        // Unchecked cast; the caller's type parameter decides the type.
        return (T) res[0];
    }

    /** Types the query in the search window, searches My Cmaps and returns the names found. */
    static List<String> search(final SearchFrame frame, final String query) throws Exception {
        // Waits until the local index holds at least one hit before typing the query into the
        // window.
        local(query, 1);
        onEdt(new Callable<Object>() {
            public Object call() {
                frame._sp.setQueryField(query);
                frame._sp.startSearch(false);
                return null;
            }
        });
        // Rows left in the table from an earlier search would end the polling loop at once, so the
        // table is read only after a pause.
        Thread.sleep(500);
        ResultTableModel hits = null;
        // Polls up to 20 s for rows and returns whatever the model holds then, an empty list if it
        // has none.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            hits = (ResultTableModel) frame._sp._hitsTable.getModel();
            if (hits.getRowCount() > 0)
                break;
        }
        Vector results = new Vector();
        for (int i = 0; i < hits.getRowCount(); i++)
            results.add(hits.getResult(i));
        return names(results);
    }

    @Test
    public void searchWindowFindsRestrictsToALocationAndRefusesAnEmptyQuery() throws Exception {
        // Only the concept-map source is left checked, the places and web sources unchecked,
        // before startApp.
        final SearchFrame frame = onEdt(new Callable<SearchFrame>() {
            public SearchFrame call() {
                SearchFrame f = new SearchFrame(core, searchMod);
                f._rp._cmapCheckBox.setSelected(true);
                f._rp._placesCheckBox.setSelected(false);
                f._rp._webCheckBox.setSelected(false);
                f.startApp();
                return f;
            }
        });
        assertEquals("[diary, leaves, sunlight]", search(frame, "photosynthesis").toString());

        // a double click on a result asks for its reader and has it shown (the resource manager's
        // and the viewer factory's part answered here, the reader read from My places)
        final List<String> shown = new ArrayList<String>();
        // The handler objects are found by method name, answer; the first one gives the search
        // module a reader from the local server for the resource it asks for.
        core.registerForModuleEvt(searchMod, new GetResourceReaderEvt(), new Object() {
            public void answer(GetResourceReaderEvt e) throws Exception {
                e.reply(new GetResourceReaderRepEvt(searchMod, client.getResourceReader(e._serverId, e._folderId,
                        e._resourceId, "", "guest", "guest", null, null)));
            }
        }, "answer", 17);
        // Records the resource name and its content, read through the reader's URL, then replies
        // that the window was shown.
        core.registerForModuleEvt(searchMod, new ShowResourceInWnd_ResReaderEvt(), new Object() {
            public void answer(ShowResourceInWnd_ResReaderEvt e) throws Exception {
                java.io.InputStream in = e.resReader.getURLToResource().openStream();
                shown.add(e.resReader.getResourceInfo().getResourceName() + ": " + new String(readAll(in)));
                e.reply(new ResourceWndShownEvt(searchMod));
            }
        }, "answer", 17);
        // Selects the sunlight row, then dispatches a mouse release with a click count of 2, which
        // the table handles as a double click on that row.
        onEdt(new Callable<Object>() {
            public Object call() {
                JTable hits = frame._sp._hitsTable;
                for (int row = 0; row < hits.getRowCount(); row++)
                    if (((ResultTableModel) hits.getModel()).getResult(row).getName().equals("sunlight"))
                        hits.setRowSelectionInterval(row, row);
                hits.dispatchEvent(new MouseEvent(hits, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0,
                        5, 5, 2, false, MouseEvent.BUTTON1));
                return null;
            }
        });
        // Waits up to 20 s, checking every 200 ms, for the viewer handler to record something.
        for (long end = System.currentTimeMillis() + 20000; shown.isEmpty() && System.currentTimeMillis() < end; )
            Thread.sleep(200);
        assertEquals("[sunlight: Sunlight drives photosynthesis]", shown.toString());

        // restricted to the Biology folder of My Cmaps
        onEdt(new Callable<Object>() {
            public Object call() {
                // Here the window uses the My Cmaps flag; the index server test set the places
                // flag instead.
                frame._rp._folderRestriction.add(biology.toString());
                frame._rp._serverRestriction.add(sid.toString());
                frame._rp._myCmapsRestriction = true;
                frame._rp.restrictSearchButton.setSelected(true);
                return null;
            }
        });
        assertEquals("[leaves]", search(frame, "photosynthesis").toString());

        // an empty query starts no search: the results of the last one stay
        Object before = frame._sp._hitsTable.getModel();
        onEdt(new Callable<Object>() {
            public Object call() {
                frame._sp._queryField.setSelectedItem("");
                frame._sp.startSearch(false);
                return null;
            }
        });
        // Gives a started search one second to replace the model before the check.
        Thread.sleep(1000);
        assertSame(before, frame._sp._hitsTable.getModel());
        frame.dispose();
    }

    @Test
    public void queryFieldKeepsTheLastSixteenQueriesAndTakesARelatedQueryLeftOpen() throws Exception {
        final SearchFrame frame = onEdt(() -> new SearchFrame(core, searchMod));
        onEdt(() -> {
            // Twenty queries are entered in order 0 to 19, so the oldest four must be dropped.
            for (int i = 0; i < 20; i++)
                frame._sp.setQueryField("query " + i);
            return null;
        });
        // the newest sixteen, then "----" and the entry that clears them
        assertEquals(18, frame._sp._queryField.getItemCount());
        // Newest first: query 19 is at index 0, and index 15 holds query 4 (19 minus 15).
        assertEquals("query 19", frame._sp._queryField.getItemAt(0));
        assertEquals("query 4", frame._sp._queryField.getItemAt(15));
        // a related query whose closing mark the user took out is searched as it stands
        final String related = frame._sp._i18n.getString("wrPrefix") + "roots";
        // The related-query prefix followed by a word and no closing mark must come back from the
        // field unchanged.
        assertEquals(related, onEdt(() -> {
            frame._sp.setQueryField(related);
            return frame._sp.getQueryField();
        }));
        frame.dispose();
    }
}
