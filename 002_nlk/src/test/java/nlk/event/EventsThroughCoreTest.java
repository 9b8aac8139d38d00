/*
 * Checks module event delivery through a CoreImp that is built fresh before each test with two
 * modules and a Hashtable-backed settings stub. Lister registers its handlers during the core's
 * setup and answers folder listing requests; Asker only posts. One test round-trips a request
 * through EventSynchronizer, and another checks that a handler registered for a base event
 * receives its subclass. The remaining two test events directly: serialization of a collaboration
 * request and the padded size of a bandwidth probe.
 */
package nlk.event;

import static org.junit.Assert.*;

import core.base.Core;
import core.base.CoreImp;
import core.base.Module;
import core.util.EventSynchronizer;

import edu.cyverix.utils.AppSettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import nlk.SynchCollabMod.messages.IncrementedBandwidthMessage;
import nlk.base.ObjectId;
import nlk.event.SynchCollab.CollaborationReqToServiceEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;

import org.junit.Before;
import org.junit.Test;

/** Events posted by one module through the Core reach another module's handler, and replies return. */
public class EventsThroughCoreTest
{
	/** A module that does nothing but keep the Core. */
	public static class Mod implements Module
	{
		/**
		 * This is set by initialize, and subclasses use it in addEvtHandlers to register with the
		 * core.
		 */
		protected Core _core;
		public String getName() { return getClass().getSimpleName(); }
		public String getVersion() { return "1"; }
		public String getDescription() { return "test module"; }
		public String getAuthorAddress() { return "author@example.org"; }
		public void initialize(Core core) { _core = core; }
		public void registerDSTypes() {}
		public void registerPopupTypes() {}
		public void addMenus() {}
		public void addEvtHandlers() throws Exception {}
		public void addDSInstances() {}
		public void getFromCore() {}
		public void initCompleted() {}
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() {}
		public void finalCleanup() {}
	}

	/** Answers folder listings, as the resource manager does, and keeps the modified entities it is told of. */
	public static class Lister extends Mod
	{
		public Vector modified = new Vector();
		public void addEvtHandlers() throws Exception
		{
			// Each handler is named by method string, so it must match a public method below; 17
			// is the same value the synchronizer test passes to go.
			_core.registerForModuleEvt(this, new GetFolderTOCEvt(), this, "handleGetFolderTOCEvt", 17);
			_core.registerForModuleEvt(this, new CMapEntityModifiedEvt(), this, "handleModified", 17);
		}
		public void handleGetFolderTOCEvt(GetFolderTOCEvt evt)
		{
			// Each listing entry echoes a field of the request, including the transient
			// "acl.xcp.helper" value, so the test can see which data reached the handler.
			Vector toc = new Vector();
			toc.add(evt._serverId);
			toc.add(evt._folderId);
			toc.add(evt._account);
			toc.add(evt.getTrans("acl.xcp.helper"));
			// Replying through the request event is what lets the reply report its originating
			// event and module.
			evt.reply(new GetFolderTOCRepEvt(this, toc));
		}
		/**
		 * Registered for the base CMapEntityModifiedEvt, this handler also collects subclasses
		 * such as the text-modified event.
		 */
		public void handleModified(CMapEntityModifiedEvt evt) { modified.add(evt); }
	}

	public static class Asker extends Mod {}

	/**
	 * Only put stores values; the default and transient variants are no-ops, and removeTransient
	 * always returns null.
	 */
	public static class Settings extends Hashtable implements AppSettings
	{
		public void put(Object key, Serializable value) { super.put(key, value); }
		public void putDefault(Object key, Serializable value) {}
		public void putTransient(Object key, Serializable value) {}
		public void putTransientDefault(Object key, Serializable value) {}
		public Object removeTransient(Object key) { return null; }
		public String getWorkingDirectory() { return "."; }
	}

	private CoreImp core;
	private Lister lister;
	private Asker asker;

	@Before
	public void start() throws Exception
	{
		core = new CoreImp();
		core.setAppSettings(new Settings());
		core.addModuleClass(Lister.class);
		core.addModuleClass(Asker.class);
		// Registration is finalized before instantiateModules, the same order used in the window
		// test.
		core.finalizeWndClassRegistration();
		core.instantiateModules();
		// Modules are looked up by their full class name.
		lister = (Lister)core.getModule(Lister.class.getName());
		asker = (Asker)core.getModule(Asker.class.getName());
	}

	@Test
	public void requestReachesItsHandlerAndItsReplyReturns() throws Exception
	{
		ObjectId serverId = new ObjectId("server");
		ObjectId folderId = new ObjectId("folder");
		GetFolderTOCEvt evt = new GetFolderTOCEvt(asker, serverId, folderId, "guest", "secret", null);
		evt.putTrans("acl.xcp.helper", "helper");

		EventSynchronizer sync = new EventSynchronizer(core, asker);
		sync.addEventToPost(evt);
		sync.addExpectedReplyEvent(new GetFolderTOCRepEvt());
		sync.setNrExpectedReplies(1);
		// The synchronizer posts as asker and waits for one GetFolderTOCRepEvt; a timeout of -1 is
		// passed, and the test relies on the reply arriving.
		sync.setTimeout(-1);
		sync.go(0L, 17);
		GetFolderTOCRepEvt rep = (GetFolderTOCRepEvt)sync.getReplyEvent();

		assertNull(rep._exception);
		assertEquals(4, rep._folderTOC.size());
		// assertSame shows the handler received the very ObjectId instances that were posted.
		assertSame(serverId, rep._folderTOC.get(0));
		assertSame(folderId, rep._folderTOC.get(1));
		assertEquals("guest", rep._folderTOC.get(2));
		assertEquals("helper", rep._folderTOC.get(3));
		assertSame(evt, rep.getOriginatingEvt());
		assertSame(asker, rep.getOriginatingModule());
	}

	@Test
	public void handlerOfABaseEventGetsItsSubclasses() throws Exception
	{
		CMapEntityTextModifiedEvt evt = new CMapEntityTextModifiedEvt(asker);
		evt._text = "new label";
		core.postModuleEvt(evt);
		// The check runs right after posting, so delivery must have completed within
		// postModuleEvt.
		assertEquals(1, lister.modified.size());
		assertEquals("new label", ((CMapEntityTextModifiedEvt)lister.modified.get(0))._text);
	}

	@Test
	public void serviceRequestKeepsItsDataOnTheWayToTheServer() throws Exception
	{
		ObjectId mapId = new ObjectId("map");
		CollaborationReqToServiceEvt evt = new CollaborationReqToServiceEvt(asker, "ann",
			new ObjectId("request"), mapId, new ObjectId("client"), new ObjectId("owner"), "a map");
		// A Java serialization round trip, as on the way to the server, must keep the map id,
		// names, service function and reply event.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(evt);
		out.close();
		CollaborationReqToServiceEvt read = (CollaborationReqToServiceEvt)new ObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(mapId, read.getCMapId());
		assertEquals("ann", read.getRequestingClientUserName());
		assertEquals("a map", read.getCMapName());
		assertEquals("CollaborationRequestToService", read.getServiceFunction());
		assertNotNull(read._serviceRequestRepEvt);
	}

	@Test
	public void bandwidthProbeIsMeasuredWithItsPadding() throws Exception
	{
		IncrementedBandwidthMessage probe = new IncrementedBandwidthMessage(new ObjectId("map"), 1000, 0);
		assertTrue(probe.isEstimatingBandwidth());
		assertTrue("size " + probe.getMessageSize(), probe.getMessageSize() > 10000);
		// A third argument of 0 leaves the probe above 10000; 3000 brings it between 3000 and
		// 10000.
		IncrementedBandwidthMessage capped = new IncrementedBandwidthMessage(new ObjectId("map"), 1000, 3000);
		assertTrue("size " + capped.getMessageSize(), capped.getMessageSize() > 3000 && capped.getMessageSize() < 10000);
	}
}
