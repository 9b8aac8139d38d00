/*
 * Connects index maintenance, search-result saving and concept-map linking to the Core, which
 * calls its menu and event handlers on FolderBrowserWnd commands, root-directory changes, dropped
 * search results and new discussion messages. `initialize` fills the shared static default style
 * sheet, registers a drag-over listener and stores the instance in `_this`, and `initCompleted`
 * starts `FindIndexServers`. Most operations build a request event, post it through an
 * `EventSynchronizer` that waits for one reply with timeout -1, and act on that reply. Search
 * results are split by subclass and saved or linked on background threads. Index verification
 * shares its progress counters and cancel flag between a worker thread and the synchronized
 * `updateProgress`.
 */
package nlk.indexer;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.exception.InvalidModuleNameXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.cyverix.exception.GenericXcp;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import nlk.IndexServer.ISTest;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.cmap.CMapEditMod;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.indexer.DroppedSearchResultsEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

public class IndexerMod implements Module 
{
	/**
	 * Sets up module state before any handler runs: it stores the core, adds each graphical
	 * class's default styles to the shared static sheet and sets `_this`, so `getIndexerMod`
	 * returns null until this has run.
	 */
	public void initialize(Core core) throws Exception
	{
		_core = core;

		// `defaultStyleSheet` is static, so every `initialize` call adds styles to the same sheet
		// rather than to a fresh one.
		IndexerMod.defaultStyleSheet.setName("Default");

		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet); 
		// The listener only reports the allowed drop action while a drag hovers; the drop itself
		// arrives later as a `CMapDroppedObjectEvt` handled by `handleDroppedEvt`.
		CMapListener.addDragOverListener(new IndexerDragOverListener());
		
		_sRemoteHost = "cmapws.indexer.example";
		_sRemotePort = "1099";

		// `_os` is the stream used by the dump handlers and the quiet helpers; `setVoice` can
		// replace it later.
		_os = System.out;

		// Other classes reach this module through the static `getIndexerMod`, and the drop
		// handlers use `_this` as the source of the events they post.
		_this = this;

		initI18N();
	}

	public String getName()
	{
		return("Resource Indexing Module");
	}

	public String getVersion()
	{
		return("Indexer Module - Version 0.1.0");
	}

	public String getDescription()
	{
		return("Indexes all cmaps and resources");
	}

	public void registerDSTypes() throws Exception
	{
		
	}

	public void registerPopupTypes() throws Exception
	{
		
	}

	public void addMenus() throws Exception
	{
		
	}

	/**
	 * Registers eight FolderBrowserWnd File-menu items and four module events. Each handler is
	 * named by a string, so renaming one of the public handler methods below means changing its
	 * string here too.
	 */
	public void addEvtHandlers() throws Exception
	{	
		int priority = 17;
		
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Dump Index", new MenuItemChosenEvt(), this,
				"handleDumpIndex", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Dump Usage Table", new MenuItemChosenEvt(), this,
				"handleDumpCycleTable", priority);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Reset Index", new MenuItemChosenEvt(), this,
		"handleResetIndex", priority);
		
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Verify Index", new MenuItemChosenEvt(), this,
		"handleVerifyIndex", priority);
		
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Find IndexServers", new MenuItemChosenEvt(), this,
		"handleFindIndexServers", priority);
		
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/New Search", new MenuItemChosenEvt(), this,
		"handleNewSearch", priority);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Test IS", new MenuItemChosenEvt(), this,
		"handleTestIS", priority);
		
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Generate Index Test", new MenuItemChosenEvt(), this,
		"handleIndexTest", priority);

		// Root-directory changes are registered with priority 17; the drop and discussion-thread
		// events use priority 9.
		_core.registerForModuleEvt(this, new RootDirectoryChangedEvt(), this, "handleRootDirectoryChangedEvt", 17); 
		_core.registerForModuleEvt(this, new DroppedSearchResultsEvt(), this, "handleDroppedSearchResultsEvt", 9);
		_core.registerForModuleEvt(this, new CMapDroppedObjectEvt(), this, "handleDroppedEvt", 9);

		_core.registerForModuleEvt(this, new NewMsgAddedToDTEvt(), this, "handleNewDTMsg", 9);
	}

	/**
	 * Collects the `ResourceInfo` of each local resource that the last verification found missing
	 * from the index; it is cleared at the start of each run.
	 */
	protected Vector _notInIndex = new Vector();
	/**
	 * Set by `updateProgress` when the user aborts the dialog; the verification loop reads it
	 * before each resource.
	 */
	protected boolean _cancelJob = false;
	protected CoreProgressDialog _progressReporter = null;
	/**
	 * `_numCompleted` and `_totalResources` are written by the verify worker thread through
	 * `updateProgress` and read to decide when to close the dialog.
	 */
	private int _numCompleted;
	private int _totalResources;
	
	/**
	 * Creates the message bundle only once, so later calls keep the existing `_i18n`.
	 */
	public void initI18N() {
		if (_i18n == null )
			_i18n = new I18N(this);
	}
	
	/**
	 * Re-initialises the index using the `_fis` held by `CMIndex`, not the one started by
	 * `initCompleted`.
	 */
	public void handleResetIndex(MenuItemChosenEvt evt) {
			CMIndex.init(CMIndex._fis, true);
	}

	public void handleDumpIndex(MenuItemChosenEvt evt) {
			
			_os.println("\n\nCurrent state of index is :");
			// Prints the header to `_os`, while the index dump itself is produced by `CMIndex`.
			CMIndex.dumpFramer();
	}
	
	public void handleDumpCycleTable(MenuItemChosenEvt evt) {
		
		_os.println("\n\nCurrent state of index usage is :");
		CMIndex._indexInfo.dump();
	}
	
	public void handleFindIndexServers(MenuItemChosenEvt evt) {
		CMIndex.startFIS();
	}
	
	public void handleNewSearch(MenuItemChosenEvt evt) {		
		SearchFrame _sf = new SearchFrame(_core, this);
		_sf.startApp();			
	}
	
	/**
	 * Takes a snapshot of the local resources, resets the counters, cancel flag and result list,
	 * then checks each resource id string against the index usage table on a separate thread, so
	 * this handler returns right away. Resources that are not indexed go into `_notInIndex`.
	 */
	public void handleVerifyIndex(MenuItemChosenEvt evt) {
		_os.println("\n\nVerifing Index :");
		final Vector localResources = CMIndex.getLocalResources(null);
		_totalResources  = localResources.size();
		_numCompleted = 0;
		_cancelJob = false;
		_notInIndex.clear();
		
		// With no resources, neither the dialog nor the thread is created. The dialog closes only
		// when the count reaches the total, so with a total of zero it would stay open.
		if (_totalResources > 0) {
			showProgress();
			Thread validate = new Thread() {
				public void run() {

					Iterator resIter = localResources.iterator();
					int numUns = 0;
					// An abort stops the loop before the remaining resources, so `_notInIndex`
					// then holds only what was found up to that point.
					while(resIter.hasNext() && !_cancelJob) {
						ResourceInfo ri = (ResourceInfo)resIter.next();
						if (!CMIndex._indexInfo.alreadyIndexed(ri.getResourceId().toString()) ) {
							_notInIndex.add(ri);
							System.out.println("Adding " + ri.getResourceName() + " to notInIndex list.");
						}
						// Every resource is counted, indexed or not, so the count reaches
						// `_totalResources` on the last one and the dialog closes.
						updateProgress();
					}		
					System.out.println("There are " + _notInIndex.size() + " resources that were not indexed.");
				}
			};
			validate.start();
		}
	}
	
	/**
	 * Must run after `_totalResources` is set, because that value becomes the upper end of the
	 * dialog range.
	 */
	public void showProgress() {
		_progressReporter = new CoreProgressDialog("Validating index", "validating index...", "",
				2,
				false, 0, 0, "Close", false);

		_progressReporter.setRange(0, _totalResources);
		_progressReporter.showDialog(1, true);
	}
	
	//
	//	Used to update the progress reported to the dialog box being displayed.
	//
	public synchronized int updateProgress() {
		_numCompleted += 1;

		// update the dialog box first.
		if (_progressReporter != null) {
			// check if we should exit the operation now.
			if (_progressReporter.checkAbort()) {
				_cancelJob = true;
			}
			_progressReporter.updateUnitsCompleted(_numCompleted,
					_totalResources);
			if (_numCompleted == _totalResources) {
				_progressReporter.setVisible(false);
				_progressReporter.dispose();
			}
		}

		return _numCompleted;
	}
	
	public void handleIndexTest(MenuItemChosenEvt evt) {
		
	}
	
	public void handleTestIS(MenuItemChosenEvt evt) {
		
		ISTest tt = new ISTest(10, 3);
			tt.start();
			
	}

	public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt evt) throws Exception {
		_os.println("We modified a resource info ");
	}

	public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
		_os.println("++++++++++++++++++++Core inits have been completed++++++++++++++++++++++++++++++++"); 
	}
	
	public void addDSInstances() throws Exception
	{
		
	}

	public void getFromCore() throws Exception
	{
		
	}

	/**
	 * Starts the background search for index servers once the core has finished initialising.
	 * `getFis` returns null until this has run.
	 */
	public void initCompleted()
	{
		_os.println("Done. \n" + "<Indexer Module> Hello. Init is completed."); 
		
		_fis = new FindIndexServers();
		_fis.start();
	}

	public static FindIndexServers getFis() {
		return _fis;
	}
	
	public boolean okToTerminate() {
		return(true);
	}

	public void preliminaryCleanup() throws Exception
	{
		
	}

	public void finalCleanup() {
		
	}

	public String getAuthorAddress()
	{
		return("author@indexer.example");
	}

	
	/*****************************************************************************
	 * This method is called by other modules to get a handle to the folder TOC
	 * @param serverId the ObjectId of the server that contains this folder.
	 * @param folderId the folderId whose contents are to be listed.
	 * @returns vector of ResourceInfo objects.
	 ****************************************************************************/
	public Vector getFolderTOC(ObjectId serverId, ObjectId folderId) {
		GetFolderTOCRepEvt repEvt = null;
		try {
			GetFolderTOCEvt evt = new GetFolderTOCEvt(this, serverId, folderId,
					"guest", "guest", null);
			EventSynchronizer synch = new EventSynchronizer(_core, this);
			synch.addEventToPost(evt);
			synch.addExpectedReplyEvent(new GetFolderTOCRepEvt());
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			
			synch.go(0, 17);
			
			repEvt = (GetFolderTOCRepEvt)synch.getReplyEvent();
		} catch(Exception e) {
			_os.println("stack trace in IndexerMod::getFolderTOC");
			quietStackTrace(e);
		}
		if (repEvt == null)
			return new Vector();
		Vector res = repEvt._folderTOC;
		for(int i=0; i<res.size(); i++) {
			ResourceInfo ri = (ResourceInfo)res.get(i);
		}
	
		return res;
	}
	
	/**
	 * Uses the server and project ids cached in `ri` to fetch a reader and returns the fully read
	 * resource. A missing reader, a missing reply (the dereference throws and is caught) or any
	 * read error all return null.
	 */
	public Resource getResource(ResourceInfo ri) {
		
		GetResourceReaderEvt evt = new GetResourceReaderEvt(this, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
				"guest", "guest", null);

		GetResourceReaderRepEvt repEvt = null;
		try {
			EventSynchronizer synch = new EventSynchronizer(_core, this);
			synch.addEventToPost(evt);
			synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			
			synch.go(0, 17);

			repEvt = (GetResourceReaderRepEvt)synch.getReplyEvent();
			if (repEvt._resourceReader == null) 
				return null;
			return repEvt._resourceReader.readResource();
		} catch(Exception e) {
			_os.println("stack trace in IndexerMod::handleIndexRequested");
			quietStackTrace(e);
			return null;
		}
	}
	
	 /**
	  * Same as the `ResourceInfo` overload, but the caller supplies the ids and the user and group
	  * sent with the request.
	  */
	 public Resource getResource(ObjectId _sid, ObjectId _pid, ObjectId _rid, String serverUser, String userGroup) {
		GetResourceReaderEvt evt = new GetResourceReaderEvt(this, _sid, _pid, _rid, serverUser, userGroup, null);
		GetResourceReaderRepEvt repEvt = null;
		try {
			EventSynchronizer synch = new EventSynchronizer(_core, this);
			synch.addEventToPost(evt);
			synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			
			synch.go(0, 17);

			repEvt = (GetResourceReaderRepEvt)synch.getReplyEvent();
			if (repEvt._resourceReader == null) 
				return null;
			return repEvt._resourceReader.readResource();
		} catch(Exception e) {
			_os.println("stack trace in IndexerMod::handleIndexRequested");
			quietStackTrace(e);
			return null;
		}
	}
	 
	 /**
	  * Returns the reader itself without reading the resource, so the caller decides whether and
	  * when to read. It returns null on an exception, a missing reply or a reply without a reader.
	  */
	 public ResourceReader getResourceReader(ObjectId _sid, ObjectId _pid, ObjectId _rid, String serverUser, String userGroup) {
			GetResourceReaderEvt evt = new GetResourceReaderEvt(this, _sid, _pid, _rid, serverUser, userGroup, null);
			GetResourceReaderRepEvt repEvt = null;
			try {
				EventSynchronizer synch = new EventSynchronizer(_core, this);
				synch.addEventToPost(evt);
				synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
				synch.setNrExpectedReplies(1);
				synch.setTimeout(-1);
				
				synch.go(0, 17);

				repEvt = (GetResourceReaderRepEvt)synch.getReplyEvent();
			} catch(Exception e) {
				_os.println("stack trace in IndexerMod::handleIndexRequested");
				quietStackTrace(e);
				return null;
			}
			if (repEvt == null) 
				return null;
			ResourceReader reader = repEvt._resourceReader;
			
			return reader;
	 }
	
	/**
	 * Redirects all later module output to `os` and announces the change on it.
	 */
	public void setVoice(PrintStream os) {
		_os = os;
		_os.println(this.getClass().getName() + " has a voice.");
	}
	
	/**
	 * Prints nothing when `_os` is null, so output can be silenced without touching callers.
	 */
	private void quietStackTrace(Exception e) {
		if (_os != null) 
			e.printStackTrace(_os);
	}
	
	private void quietPrintln(Object o) {
		if (_os != null) 
			_os.println(o);
	}
	
	/**
	 * Marks the index as changed on disk before notifying listeners, so listeners that consult the
	 * change service see the flag already set. Failures are only printed.
	 */
	public void handleRootDirectoryChangedEvt(RootDirectoryChangedEvt rces) {
		System.out.println("IndexerMod::HandleRootDirectoryChangedEvt");
		try {
			IndexChangeService.getIndexChangeService()._changedOnDisk = true;
			notifyRootDirectoryChanged();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	  
	/**
	 * Each listener is both key and value, so adding the same listener twice keeps one entry. A
	 * null listener makes `Hashtable` throw.
	 */
	public void addListener(CMapServerListener cmsl) {
		_cmapServerListeners.put(cmsl, cmsl);
	}
	/**
	 * Notification order follows the `Hashtable` enumeration and is not registration order.
	 */
	public void notifyRootDirectoryChanged() {
		for(Enumeration e = _cmapServerListeners.elements(); e.hasMoreElements(); ) {
			((CMapServerListener)e.nextElement()).rootDirectoryChanged();
		}
	}
	
	public static IndexerMod getIndexerMod() {
		return _this;
	}

	/**
	 * Keeps only `ResourceSearchResult` elements in their original order. Every element must be a
	 * `SearchResult`, or the cast throws.
	 */
	private Vector getResourceResults(Vector results) {
		Vector v = new Vector();
		for(Enumeration e=results.elements(); e.hasMoreElements(); ) {
			SearchResult sr = (SearchResult)e.nextElement();
			if (sr instanceof ResourceSearchResult) {
				v.add(sr);
			}
		}
		return v;
	}
	
	/**
	 * Same filter as `getResourceResults`, keeping `WebSearchResult` elements.
	 */
	private Vector getWebResults(Vector results) {
		Vector v = new Vector();
		for(Enumeration e=results.elements(); e.hasMoreElements(); ) {
			SearchResult sr = (SearchResult)e.nextElement();
			if (sr instanceof WebSearchResult) {
				v.add(sr);
			}
		}
		return v;
	}	
	
	/**
	 * Same filter as `getResourceResults`, keeping `CBRSearchResult` elements.
	 */
	private Vector getCBRResults(Vector results) {
		Vector v = new Vector();
		for(Enumeration e=results.elements(); e.hasMoreElements(); ) {
			SearchResult sr = (SearchResult)e.nextElement();
			if (sr instanceof CBRSearchResult) {
				v.add(sr);
			}
		}
		return v;
	}	
	
	/**
	 * Runs `saveWResult` on its own thread and keeps the returned identities in `res`, which stays
	 * null until `run` completes.
	 */
	public static class SaveWRThread extends Thread {
		private final IndexerMod owner;
		public Vector res; 
		public Vector webResults; 
		public ObjectId sid; 
		public ObjectId fid;
		
		public SaveWRThread(IndexerMod owner, Vector webResults, ObjectId sid, ObjectId fid) {
			this.owner = owner;
			res = null; this.webResults = webResults; this.sid = sid; this.fid = fid;
		}
		public void run() {
			res = owner.saveWResult(webResults, sid, fid);
		}
		
		public Vector getResults() { return res; }
	}
	
	/**
	 * Starts the save thread and waits for it, so the caller still blocks until the save ends. If
	 * the wait is interrupted, the interruption is swallowed and the result may still be null.
	 */
	public Vector threadedSave(Vector webResults, ObjectId sid, ObjectId fid) {
		SaveWRThread swrt = new SaveWRThread(this, webResults, sid, fid);
		swrt.start(); 
		try {
			swrt.join();
		} catch(InterruptedException ie) { }
		return swrt.getResults();
	}
	
	/**
	 * Acts only on drops whose owner module is named "Folder Browser Module". Each resource and
	 * each CBR result is saved on its own thread, while all web results go together on one thread.
	 * No thread is joined, so the handler returns before any save finishes.
	 */
	public void handleDroppedSearchResultsEvt(DroppedSearchResultsEvt dsre) {
		Vector resultList = dsre._results;
		
		System.out.println("\nIn handleDroppedSearchResultsEvt");
		System.out.println("module instance of:::::: " + dsre.getOwnerModule().getClass());
		if (dsre.getOwnerModule().getName() != null && dsre.getOwnerModule().getName().equals("Folder Browser Module")) {
			Vector rResults = getResourceResults(resultList);
			Vector wResults = getWebResults(resultList);
			Vector cResults = getCBRResults(resultList);
			// The destination server and folder come from the drop event and are captured by every
			// save thread started below.
			ObjectId sid = dsre._serverId;
			ObjectId fid = dsre._folderId;
			
			for(Enumeration e=rResults.elements(); e.hasMoreElements(); ) {
				final ResourceSearchResult result = (ResourceSearchResult)e.nextElement();
				( new Thread() {
					public void run() {
						saveRResult(result, sid, fid);
					}
				}	).start(); 
			}
			
			if(wResults.size() > 0) {
				( new Thread() {
					public void run() {			
						saveWResult(wResults, sid, fid);
					}
				} ).start();
			}
			
			for(Enumeration e=cResults.elements(); e.hasMoreElements(); ) {
				final CBRSearchResult result = (CBRSearchResult)e.nextElement();
				( new Thread() {
					public void run() {
						saveCResult(result, sid, fid);
					}
				}	).start(); 
			}	
		}
	}

	/**
	 * Copies one indexed resource into the drop's destination folder. It normalises the source
	 * server id, fetches a reader, builds a new `ResourceInfo` carrying the destination ids and
	 * hands both to `Save`. Errors are printed, not rethrown.
	 */
	public void saveRResult(ResourceSearchResult result, ObjectId sid, ObjectId fid) {
		
		System.out.println("*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&   Saving the resource");
		String _sidString = result.getSid();
		String _pidString = result.getPid();
		String _ridString = result.getRid();
		try {
			System.out.println("           Opening " + _sidString 
					+ ", " + _pidString + ", "	+ _ridString);
			// Replaces the first two characters of an id starting with S or C with "S:" or "C:".
			// For example, "Cx42" becomes "C:42"; other ids are left unchanged.
			if (_sidString.startsWith("S")) { 
				_sidString = "S:" + _sidString.substring(2);
			} else if (_sidString.startsWith("C")) {
				_sidString = "C:" + _sidString.substring(2);
			} 
			System.out.println("Changed to Opening " + _sidString 
					+ ", " + _pidString + ", "	+ _ridString);	
			
			ObjectId _sid = new ObjectId(_sidString);
			ObjectId _pid = new ObjectId(_pidString);
			ObjectId _rid = new ObjectId(_ridString);
			ObjectId lsid = PrivServer.getPrivServer().getServerId();
			
			System.out.println("This id is " + lsid.toString() + " dest id is " + sid.toString());
			// A C-prefixed id that does not match the local server id is replaced by the local id,
			// so the read goes to this machine's server.
			if (_sidString.startsWith("C") && !_sid.equals(lsid)) {
				System.out.println("Server ID requested is " + _sid.toString() + " and this id is " + lsid.toString() + " resetting it. Probably means index needs to be rebuilt.");
				_sid = lsid;
			}
						
			GetResourceReaderEvt getReaderEvt = new GetResourceReaderEvt(this, _sid, _pid, _rid, "guest", "guest", null);
		
			EventSynchronizer synch = new EventSynchronizer(_core, this);
			synch.addEventToPost(getReaderEvt);
			synch.addExpectedReplyEvent(new GetResourceReaderRepEvt());
			synch.setNrExpectedReplies(1);
			synch.setTimeout(-1);
			synch.go(0, 17);
			GetResourceReaderRepEvt repEvt = (GetResourceReaderRepEvt)synch.getReplyEvent();
		
			if (repEvt._resourceReader != null) {
				ResourceReader reader = repEvt._resourceReader;
				ResourceInfo res = reader.getResourceInfo();
				// Only name, description, owner, creator and MIME type are carried over, and the
				// destination is set through the cached ids on the next lines.
				ResourceInfo resInfo = new ResourceInfo(
						res.getResourceName(),
						res.getResourceDescription(),
						res.getResourceOwner(),
						res.getResourceCreator(),
						res.getResourceMIMETypeRef());	
				resInfo.cacheServerId(sid);
				resInfo.cacheProjectId(fid);
				Resource r = null;
				// Only resources whose major MIME type is x-cmap are read in full here. Every
				// other type passes a null resource, which makes `Save` use the copy request
				// without content.
				if (res.getResourceMIMETypeRef().getMajorType().equals("x-cmap"))
					r = reader.readResource();
				Save(res, resInfo, r);
			}
		} catch (Exception ex) {
			System.out.println("stack trace #2 in CMIndexSearch::openResource");
			ex.printStackTrace();
		} 
	}

	
	//Replaces every character that is neither a letter, a digit nor a space with '-'
	public String checkValidity(String temp){
		StringBuffer sbTemp = new StringBuffer(temp);
		int i;
		for(i = 0; i < sbTemp.length(); i++){
			if(Character.isLetterOrDigit(sbTemp.charAt(i))){
				continue;
			}else
				if(sbTemp.charAt(i) == ' '){
					continue;
				}else{
					sbTemp.deleteCharAt(i);
					sbTemp.insert(i,'-');
			}
		}
		return sbTemp.toString();
	}
	
	/**
	 * Writes a shortcut file named after the sanitised title into the JVM temp directory, holding
	 * the URL on its first line and in the two sections below. The file is removed when the JVM
	 * exits. It returns null if writing fails.
	 */
	public File tempURLAlias(String name, String url){
	
		try {
			String dirName = System.getProperty("java.io.tmpdir");
		    String title = checkValidity(name);
			
			// Results whose names sanitise to the same title share this path, and
			// `FileOutputStream` truncates the file, so the later URL replaces the earlier one.
			File file = new File(dirName + File.separator + title + ".url");
			file.deleteOnExit();
			
			FileOutputStream fo = new FileOutputStream(file);
			PrintWriter pw = new PrintWriter(fo);
			
			pw.println(url);
			pw.println("[DEFAULT]");
			pw.println("BASEURL=" + url);
			pw.println("[InternetShortcut]");
			pw.println("URL=" + url);
			pw.close();
			fo.close();			
			
			return file;
		} catch (IOException e) {
			System.out.println("Threw an ioexecption making temp url file " + 
					url + " : " + e);
			return null;
		}
	}
	
	//**********************************************************
	//	Returns to caller the resource identities returned
	//	after an add action. 
	//**********************************************************
	public Vector saveWResult(Vector wrv, ObjectId newServerId, ObjectId newProjectId) {
		try {		
			Vector vfse = new Vector();
			
			for (Enumeration e=wrv.elements(); e.hasMoreElements(); ) {
				final WebSearchResult result = (WebSearchResult)e.nextElement();
				vfse.add(new FileSystemEntry(tempURLAlias(result.getName(), result.getUrl()), result.getIcon()));
			}
			
			AddResourcesEvt are = new AddResourcesEvt(this, vfse, newServerId, newProjectId, false, false, false, (CoreWnd)null); 
			
			EventSynchronizer synch = new EventSynchronizer(_core, this, are, new AddResourcesRepEvt(), -1, 1);
			synch.go(0, 17);
			
			AddResourcesRepEvt arre = (AddResourcesRepEvt)synch.getReplyEvent();
					
			if(arre == null)  {
				System.out.println("*** Error Saving the Resource: arre = null");
				new CoreOptionPane(_i18n.getString("toolsName"), _i18n.getString("errorMsgSaving"),
					0).showMessage();
				return null;
			} else if(arre._exceptions != null) {
				
			//Check for Duplicate Resource
				Enumeration ex = arre._exceptions.elements();
				while(ex.hasMoreElements()) {
					GenericXcp xcp = (GenericXcp)ex.nextElement();
					System.out.println("*** Error Saving the resource: " + xcp.getCode());
					System.out.println(xcp._stackTrace);
					// Code 37 is treated as a duplicate name and only logged; any other code also
					// shows the message to the user.
					if(xcp.getCode() == 37) {
						System.out.println("Duplicate name ");
					} else {
						System.out.println("Other error " + xcp.getMessage());
						new CoreOptionPane(_i18n.getString("toolsName"), _i18n.getString("errorMsgSaving") + xcp.getMessage(),
							1).showMessage();
					
					}
				}
			}

			return arre._resourceIdentities;
	
		} catch(Exception e) {
			System.out.println("Failed to post/respond to addresources event " + e);
			e.printStackTrace();
		}
		return null;
	}
	
	public void saveCResult(CBRSearchResult result, ObjectId sid, ObjectId fid) {
		
	}
	
	/**
	 * Copies a resource from the location cached in `res` to the one cached in `resInfo`, passing
	 * the new content when `r` is non-null and omitting it otherwise. A progress dialog stays open
	 * while the request is outstanding.
	 */
	public void Save(ResourceInfo res, ResourceInfo resInfo, Resource r) {
		ObjectId fromServerId = res.getCachedServerId();
		ObjectId fromProjectId = res.getCachedProjectId();
		ObjectId fromResourceId = res.getResourceId();
		ObjectId toServerId = resInfo.getCachedServerId();
		ObjectId toProjectId = resInfo.getCachedProjectId();
		
		CoreProgressDialog dialog = new CoreProgressDialog("Saving Resources",
				"Saving Resource " + res.getResourceName() ,"",1,null,true);
		
		dialog.showDialog(1, true);
		
		
		CopyResourceEvt cre = null;
		if(r == null)  {
			
			cre = new CopyResourceEvt(this, 
					fromServerId, // fromServerId
					fromProjectId, // fromProjectId
					fromResourceId, // fromResourceId 
					"guest", // userName
					"guest", // userGroup
					toServerId, // toServerId
					toProjectId, // toProjectId
					resInfo,   // newResInfo
					"guest", // inst Name
					"guest", // inst Group
					false, // overwrite
					dialog   // dialog
					);
		} else {
			
			cre = new CopyResourceEvt(this, 
					fromServerId,
					fromProjectId,
					fromResourceId,
					"guest",
					"guest",
					toServerId,
					toProjectId,
					resInfo, r,
					"guest",
					"guest",
					false,
					dialog
					);
		}
		
		CopyResourceRepEvt srre = null;
		try {
			// Waits for one copy reply. The dialog was passed into the request, so it can show
			// progress until this returns.
			EventSynchronizer synch = new EventSynchronizer(_core, this, cre, new CopyResourceRepEvt(), -1, 1);
			synch.go(0, 17);		
			
			// The dialog is closed as soon as the wait ends, before any message box below is
			// shown.
			dialog.setVisible(false);
			dialog.dispose();
			dialog = null;
			
			srre = (CopyResourceRepEvt)synch.getReplyEvent();
			
			if(srre == null)  {
				System.out.println("*** Error Saving the Resource: srre = null");
				new CoreOptionPane(_i18n.getString("toolsName"), _i18n.getString("errorMsgSaving"),
					0).showMessage();
			} else if(srre._exception != null) {
				
				//Check for Duplicate Resource
				
				GenericXcp xcp = srre._exception;
				System.out.println("*** Error Saving the resource: " + xcp.getCode());
				System.out.println(xcp._stackTrace);
				// On a duplicate name, the user is asked whether to overwrite. Choosing the first
				// option reuses the id carried in the exception information and repeats the whole
				// save by calling `Save` again with a fresh dialog.
				if(xcp.getCode() == 37) {
					System.out.println("Duplicate name ");
					// overwrite existing resource?
					String[] options = { _i18n.getString("yes"), _i18n.getString("no") };
					int option =  new CoreOptionPane(_i18n.getString("toolsName"),_i18n.getString("msgOverwrite1") + " " + res.getResourceName() + " " + _i18n.getString("msgOverwrite2"), 
						options, options[0]).showMessage();
					System.out.println("Option chosen was " + option);
					if (option == 0) {
						resInfo.setNewResourceId(new ObjectId(xcp.getInformation()));
						Save(res, resInfo, r);
					}
				} else {
					System.out.println("Other error " + xcp.getMessage());
					new CoreOptionPane(_i18n.getString("toolsName"), _i18n.getString("errorMsgSaving") + xcp.getMessage(),
						1).showMessage();
				}
			}
			
		} catch(Exception e) {
			// Disposes the dialog only when the exception came before it was closed above, then
			// reports the exception.
			if(dialog != null) {
				dialog.setVisible(false);
				dialog.dispose();
				dialog = null;
			}
			System.out.println("*** Error Saving the resource: " + e);
			new CoreOptionPane(_i18n.getString("toolsName"), _i18n.getString("errorMsgSaving") + e.getMessage(),
				1).showMessage();
		}		
	}
	
	/**
	 * Returns true only when the core returns a non-null module for that class name; an invalid
	 * name or a null result both give false.
	 */
	public boolean searchFolderPresent() {
		try {
			Module sfm = _core.getModule("nlk.searchfolder.SearchFolderMod");
			if (sfm != null) 
				return true;
		} catch (InvalidModuleNameXcp xcp) {
			System.out.println("Invalid Search Folder Module name " + xcp);
			return false;
		}
		return false;
	}
	
	//
	//  Dropped Event handler
	//
	
	public void handleDroppedEvt(CMapDroppedObjectEvt dde) throws Exception  {

		Transferable t = dde._dtde.getTransferable();
		Vector resourceLinks = new Vector();
		
		if (t.isDataFlavorSupported(TransferableSearchResults.TSR_FLAVOR)) {
			
			List fileList = (List)t.getTransferData(TransferableSearchResults.TSR_FLAVOR);
			Vector resultList = new Vector(fileList.size());
			for(int i = 0; i < fileList.size(); i++) {
				Object entry = fileList.get(i);
				if (entry instanceof WebSearchResult) {
					final WebSearchResult result = (WebSearchResult)entry;
					// Brings the map window to the front before the add runs, and again before the
					// resource links are added below.
					dde._cmc.getContainingCoreWnd().toFront();

					CMapAddURLEvt addUrlEvt = new CMapAddURLEvt(_this, result.getUrl(), dde._ge, dde._cmc);
					CMapEditMod.EvtThread thread = new CMapEditMod.EvtThread(addUrlEvt) {
						public void run() {
							try {
								handleCMapAddURLEvt(_evt);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					thread.start();
				} else if (entry instanceof ResourceSearchResult) {
			
			try {
				final ResourceSearchResult result = (ResourceSearchResult)entry;

				// Rewrites every 'a' and every '-' in the id to ':'. For example, "Cab-c" becomes
				// "C:b:c".
				String sidString = result.getSid().replace('a',':');
				sidString = sidString.replace('-',':');
				ObjectId sid = new ObjectId(sidString);

				ObjectId pid = new ObjectId(result.getPid());
				ObjectId rid = new ObjectId(result.getRid());				
				
				ResourceReference resRef = new ResourceReference(sid, pid, rid);
				
				GetFolderPathToResourceRepEvt gfprre = null;
				// The path lookup runs synchronously on the drop handler's thread. A failure here
				// is printed, and the fallback below is tried.
				try
				{
					// ask the server the resource is dragged from for its folder path
					GetFolderPathToResourceEvt gfptre = new GetFolderPathToResourceEvt(getIndexerMod(), sid, pid, rid,
										"none", "none", true);
		
					EventSynchronizer synch = new EventSynchronizer(getIndexerMod()._core, getIndexerMod());
					synch.addEventToPost(gfptre);
					synch.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
					synch.setNrExpectedReplies(1);
					synch.setTimeout(-1);
					synch.go(0, 17);
					gfprre = (GetFolderPathToResourceRepEvt)synch.getReplyEvent();
				}
				catch(Exception e)
				{
					System.out.println("TransferrableSearchResutls::Getting folder path " + e);
					e.printStackTrace();
				}
		
				Vector fp = null;
				// Prefers the folder path from the reply; otherwise it asks the local server
				// directly, but only when the resource lives there, and leaves the path null in
				// all other cases.
				if(gfprre != null && gfprre._folderPath != null) {
					fp = gfprre._folderPath;
				} else {
					if(sid.equals(PrivServer.getPrivServer().getServerId())) {
						fp = PrivServer.getPrivServer().getFolderPathToResource(pid, rid);
					}
				}
		
				
				ResourceLink sRLnk = new ResourceLink(resRef, result.getName(), 
				result.getDesc(), result.getName(), result.getMIMEType(), fp);
				
				// The resource group key comes from the MIME type string, so results of the same
				// type end up under the same group when added.
				resourceLinks.add( new LinkEntry(sRLnk, IconMapper.getAssociatedResourceGroupKey(result.getMIMEType().toString())));
				
			} catch(Exception e) {
				System.out.println("Exception dragging resource result: " + e);
				e.printStackTrace();
			}
		} else {
			System.out.println("CMapEditMod::Entry is not known " + entry.getClass().getName());
		}
	}

	// All resource links from this drop go out in one event on one thread, and nothing is posted
	// when the drop held no resource results.
	if (!resourceLinks.isEmpty()) {
		dde._cmc.getContainingCoreWnd().toFront();
		final CMapAddResourcesEvt cmare = new CMapAddResourcesEvt(_this, resourceLinks, dde._ge, dde._cmc);
			CMapEditMod.EvtThread thread = new CMapEditMod.EvtThread(cmare) {
				public void run() {
					try	{
						handleCMapAddResourcesEvt(_evt);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}};
				thread.start();
			}
			return;
		} 

	}

	/**
	 * Adds the dropped resources to the concept map's own server and project, then places each
	 * returned resource under the target node. It reuses or creates a resource group per icon key
	 * and posts one add-link event per resource. Any target other than a node or a resource group
	 * ends the method before any request is sent.
	 */
	public void handleCMapAddResourcesEvt(BaseEvt evt) throws Exception 	{
		CMapAddResourcesEvt carle = (CMapAddResourcesEvt)evt;	

		ResourceInfo cmapResInfo = carle._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		AddResourcesEvt arc = new AddResourcesEvt(_this, carle._folderEntries, 
				cmapResInfo.getCachedServerId(), cmapResInfo.getCachedProjectId(), false, true,
				false, carle._cmc.getContainingCoreWnd());

		EventSynchronizer synch = null;
		GraphicalNode gn;
		if (carle._ge instanceof GraphicalNode) {
			gn = (GraphicalNode)carle._ge;
		} else  if (carle._ge instanceof GraphicalResourceGroup) {
				GraphicalResourceGroup grg = (GraphicalResourceGroup)carle._ge;
				gn = grg.getGraphicalNodeRef();
			} else {
				return;
		}
		// Replaces "\r\n" first, so a Windows line break becomes one space rather than two. For
		// example, "a\r\nb" becomes "a b".
		String nodeText = gn.getNodeLabel().replaceAll("\r\n", " ").replaceAll("\n"," ").replaceAll("\r"," ");
		String[] args = {nodeText};
		arc._title = _i18n.getString("AddingResourceLinks_Title", args);
		synch = new EventSynchronizer(_core, _this);
		synch.addEventToPost(arc);
		synch.addExpectedReplyEvent(new AddResourcesRepEvt());
		synch.setNrExpectedReplies(1);
		synch.setTimeout(-1);		
		synch.go(0, 17);
		AddResourcesRepEvt arre = (AddResourcesRepEvt)synch.getReplyEvent();	
		// With no identities returned, nothing is added to the map.
		if (arre._resourceIdentities != null &&
				arre._resourceIdentities.size() > 0) {
			if (carle._ge instanceof GraphicalResourceGroup)
				carle._ge = ((GraphicalResourceGroup)carle._ge).getGraphicalNodeRef();
				
			if (carle._ge instanceof GraphicalNode) {
				GraphicalNode node = (GraphicalNode)carle._ge;
				ObjectId graphConMapId;
				graphConMapId = node.getGraphicalContainerId();
				// Maps the icon name of each existing group on the node to its graphical group.
				// Results with the same `_rgStr` therefore share one group, including groups
				// created in this loop.
				Hashtable gResourceGroups = new Hashtable(5);
				for(Enumeration e=node.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements(); ) {
					
					ResourceGroup rg = (ResourceGroup)e.nextElement();
					try {
						GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(graphConMapId);
						gResourceGroups.put(grg.getIconName(), grg);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				// This one id is set on every group and link event posted by this call.
				ObjectId undoActionId = new ObjectId();
					
				for(int i=0; i<arre._resourceIdentities.size(); i++) {
					ResourceIdentity ident = (ResourceIdentity)arre._resourceIdentities.elementAt(i);

					GraphicalResourceGroup 	grg = null;
					
					grg = (GraphicalResourceGroup)gResourceGroups.get(ident._rgStr);
					// A missing group is created, attached to the node's concept map and announced
					// by its own event. It is then stored under its icon name, so later identities
					// with the same key reuse it.
					if (grg == null) {
						
						ResourceGroup rg = new ResourceGroup(); 
						rg.setNodeRef(node.getNodeRef());
						grg = new GraphicalResourceGroup(rg, node);
						grg.setIconName(ident._rgStr);
						rg.addGraphicalRepRef(node.getGraphicalConceptMapRef(), grg);
						CMapAddResourceGroupEvt carge = new CMapAddResourceGroupEvt(_this);
						carge._actionId = undoActionId;
						carge._bTransient = true;
						carge._cmapComp = carle._cmc;
						carge._ge = grg; 
						try { 
							_core.postModuleEvt(carge);
						} catch (Exception e) {
							System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
							e.printStackTrace();
						} 
						
						gResourceGroups.put(grg.getIconName(), grg);
					}
					
					
					// Identities without a prepared link need their `ResourceInfo` to build one.
					// The folder path is fetched first, reusing the synchronizer after `reset` so
					// earlier expected replies are cleared.
					if (ident._link == null) {
								
						if (ident._resourceInfo == null) 
							throw new NullPointerException("ident._link && ident._resourceInfo!");
								
						ResourceInfo ri = ident._resourceInfo;
								
						ResourceReference resRef = new ResourceReference(ri.getCachedServerId(),
								ri.getCachedProjectId(), ri.getResourceId());
			
						GetFolderPathToResourceEvt gfpre = new GetFolderPathToResourceEvt(_this, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
								"guest", "guest");
						synch.reset();
						synch.addEventToPost(gfpre);
						synch.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						synch.setNrExpectedReplies(1);
						synch.setTimeout(-1);
						synch.go(0, 17);
								
						GetFolderPathToResourceRepEvt gfpRepEvt = (GetFolderPathToResourceRepEvt)synch.getReplyEvent();
						if (gfpRepEvt._exception != null) 
							gfpRepEvt._exception.printStackTrace();
						
						ident._link = new ResourceLink(resRef, ident._label, ri.getResourceDescription(),
														ri.getResourceName(), ri.getResourceMIMETypeRef(),
														gfpRepEvt._folderPath);
					} 
					
					ResourceLink rl = ident._link;
					// The lookup succeeds here because the code above either found the group or
					// stored a new one under this key.
					grg = (GraphicalResourceGroup)gResourceGroups.get(ident._rgStr);
					rl.setResourceGroupRef(grg.getResourceGroupRef());
					GraphicalResourceLink grl = new GraphicalResourceLink(rl, ident._link.getCachedResourceMIMEType());
					grl.setGraphicalResourceGroupRef(grg);
					CMapAddResourceLinkEvt carle2 = new CMapAddResourceLinkEvt(_this);
					carle2._actionId = undoActionId;
					carle2._bTransient = false;
					carle2._cmapComp = carle._cmc;
					carle2._ge = grl;
					try {
						_core.postModuleEvt(carle2);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			}	else {
				System.out.println("Not a gNode!!!");
				return;
			}
		}
	}

	/**
	 * Adds the dropped URL as a resource in the map's server and project, then links it to the
	 * drop target. A reply exception is rethrown, and a reply without resource info raises a
	 * `NullPointerException`. When run from `handleDroppedEvt`, both are printed by its thread.
	 */
	public void handleCMapAddURLEvt(BaseEvt evt) throws Exception {

		CMapAddURLEvt caue = (CMapAddURLEvt)evt;
		
		ResourceInfo cmapResInfo = caue._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		
		AddURLEvt aue = new AddURLEvt(_this, caue._url,
				"", "", cmapResInfo.getCachedServerId(),
				cmapResInfo.getCachedProjectId(), caue._cmc.getContainingCoreWnd());
		
		EventSynchronizer synch = new EventSynchronizer(_core, _this);
		synch.addEventToPost(aue);
		synch.addExpectedReplyEvent(new AddURLRepEvt());
		synch.setNrExpectedReplies(1);
		synch.setTimeout(-1);
		synch.go(0, 17);
				
		AddURLRepEvt repEvt = (AddURLRepEvt)synch.getReplyEvent();
		
		if(repEvt._exception != null) {
			throw repEvt._exception;
		}		
		if(repEvt._resourceInfo != null) {
			addResourceLinkToGraphicalEntity(repEvt._resourceInfo, caue._ge,caue._cmc);
		}	else {
			throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");	
		}
	}
	
	/**
	 * Builds a resource link with its folder path and gives the link its own style sheet. It then
	 * posts the add-link event and waits for the added confirmation, rethrowing any exception that
	 * confirmation carries. A failed folder-path lookup is printed and the link is still built,
	 * with whatever path the reply holds.
	 */
	private void addResourceLinkToGraphicalEntity(ResourceInfo ri, 
							GraphicalEntity ge, CMapComponent cmc) throws Exception {
				
		ResourceReference resRef = new ResourceReference(
				ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId());
				
		GetFolderPathToResourceEvt gfpre = new GetFolderPathToResourceEvt(_this, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(),
											"guest", "guest");
		 
		EventSynchronizer synch = new EventSynchronizer(_core, _this);
		synch.reset();
		synch.addEventToPost(gfpre);
		synch.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
		synch.setNrExpectedReplies(1);
		synch.setTimeout(-1);
		synch.go(0, 17);
				
		GetFolderPathToResourceRepEvt gfpRepEvt = (GetFolderPathToResourceRepEvt)synch.getReplyEvent();
		if (gfpRepEvt._exception != null) {
			gfpRepEvt._exception.printStackTrace();
		}         
		ResourceLink rl = new ResourceLink(resRef, ri.getResourceName(),
		ri.getResourceDescription(), ri.getResourceName(), ri.getResourceMIMETypeRef(), gfpRepEvt._folderPath);

		GraphicalResourceLink grl = new GraphicalResourceLink(rl, ri.getResourceMIMETypeRef());
		

		StyleSheet grlSS = new StyleSheet();
				
		StyleSheet cmapSS;   			
		StyleSheet namedCmapSS;
		cmapSS = null;
		namedCmapSS = null;		
		// Errors while reading the map's sheets are ignored. When no map sheet is obtained, the
		// static default sheet is used, which `initialize` filled.
		try {
		cmapSS = cmc.getGraphicalConceptMapRef().getStyleSheet();
		namedCmapSS = cmc.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
		} catch(Exception _ig) { }
		if(cmapSS == null)
			cmapSS = defaultStyleSheet;

		// Copies into the link's own sheet only the non-null values whose keys start with the
		// GraphicalResourceLink prefix.
		for(Enumeration e=cmapSS.getAllKeysStartingWith("nlk.base.GraphicalResourceLink"); e.hasMoreElements(); ) {
			String key = (String)e.nextElement();
			Object val = cmapSS.get(key);
			if (val != null)
				grlSS.put(key, val);
		}
		
		// Keys that the named sheet also defines are dropped from the copy and the named sheet
		// becomes the parent. For example, if the map sheet has A and B and the named sheet
		// defines A, only B stays local.
		if (namedCmapSS != null) {			
			for(Enumeration e=namedCmapSS.getAllKeysStartingWith("nlk.base.GraphicalResourceLink");
					e.hasMoreElements(); ) {
				grlSS.remove(((String)e.nextElement()));
			}
			grlSS.setParent(namedCmapSS);
		}
		
		grl.setStyleSheet(grlSS);
		
		rl.addGraphicalRepRef(cmc.getGraphicalConceptMapRef(), grl);
				
		CMapAddResourceLinkEvt carle = new CMapAddResourceLinkEvt(_this);
		carle._bTransient = false;
		carle._geAddTo = ge;
		carle._ge = grl;
		carle._cmapComp = cmc;
		
		// The same synchronizer is reset before reuse, so it waits only for the link-added reply
		// and not for the earlier folder-path reply.
		synch.reset();
		synch.addEventToPost(carle);
		synch.addExpectedReplyEvent(new CMapResourceLinkAddedEvt());
		synch.setNrExpectedReplies(1);
		synch.setTimeout(-1);
		synch.go(0, 17);
		CMapResourceLinkAddedEvt arle = (CMapResourceLinkAddedEvt)synch.getReplyEvent();
		if (arle._xcp != null) {
			throw arle._xcp;
		}
	}
	
	
	/**
	 * Converts the cursor position to map coordinates, finds the entity under it and lets
	 * `getDropActionForIndexer` choose the action.
	 */
	public class IndexerDragOverListener implements DragOverListener {
		public int getDropAction(DropTargetDragEvent e) {
            DropTarget targetObject = (DropTarget) e.getSource();
            CMapComponent capc = (CMapComponent) targetObject.getComponent();
            GraphicalEntity ge = capc.getEntityAt(capc.ComponentToMap(e.getLocation()));
            e.getCurrentDataFlavors();
            
            return getDropActionForIndexer(ge, e.getCurrentDataFlavorsAsList());
		}
	}

	/**
	 * Offers a link drop only over a node or a resource group, and only when search results are
	 * among the dragged flavors. A null entity, or any other case, gives `ACTION_NONE`.
	 */
	private int getDropActionForIndexer(GraphicalEntity ge, List flavors) {
		if (ge instanceof GraphicalNode || ge instanceof GraphicalResourceGroup) {
			if (flavors.contains(TransferableSearchResults.TSR_FLAVOR)) {
				return(DnDConstants.ACTION_LINK);
			}
		}         
		return(DnDConstants.ACTION_NONE);
	}
	
	/**
	 * Calls `run()` directly rather than `start()`, so the document build runs on the thread
	 * delivering the event, and the handler returns only after it finishes.
	 */
	public void handleNewDTMsg(NewMsgAddedToDTEvt na){
		System.out.println("Add a new Discussion Thread message");
		new DocumentBuilder(na).run();
	}
	
	/**
	 * Output target for the module's quiet logging and dumps; it is set in `initialize` and can be
	 * changed by `setVoice`.
	 */
	private PrintStream _os;
    private String _sRemoteHost;
    private String _sRemotePort;
    private String[] _sResult;           
    private String[][] _sResultM;          
    private String[] _sFilteredResult;
    public Vector _allServers;			
    /**
     * Public because the drop handler reaches it through `getIndexerMod()` when building
     * synchronizers.
     */
    public Core _core;
    protected String _wsQuery;
    public I18N _i18n = null;
    /**
     * Holds the most recently initialised instance; it is null before `initialize`.
     */
    public static IndexerMod _this;
    private Hashtable _cmapServerListeners = new Hashtable();
    
	/**
	 * The style sheet to use as a default.
	 */
	public static StyleSheet defaultStyleSheet = new StyleSheet();
	/**
	 * Set by `initCompleted` and returned by `getFis`; it is separate from the `_fis` that
	 * `handleResetIndex` reads from `CMIndex`.
	 */
	protected static FindIndexServers _fis = null;
	
	
}
