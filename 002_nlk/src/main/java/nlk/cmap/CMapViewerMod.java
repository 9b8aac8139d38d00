/*
 * Shows concept maps in CMapWnd windows and manages their save, save-as, lock and close lifecycle
 * through events exchanged with the Core. Per-map state lives in transient entries on each map's
 * ResourceInfo: MAP_MODIFIED equal to 1 marks unsaved changes, SAVED_ONCE equal to 0 marks a map
 * never stored, CMVM_LOCK_TOKEN holds a LockToken or a ResourceReference for a held lock, and
 * CMVM_REQUESTED_LOCK_TOKEN marks a lock request still waiting for its reply. Change events and
 * the edit-mode button request locks; lock replies store tokens or rebind the map to an untitled
 * copy; save handlers choose between MapSave and MapSaveAs; close polling, exit checks and
 * auto-save all read the same flags. Blocking request-reply exchanges go through
 * EventSynchronizer, and dialogs that must wait for a save run on helper threads.
 */
package nlk.cmap;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtColor;
import nlk.base.ExtImageIcon;
import nlk.base.ExtInsets;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceEvt;
import nlk.event.resourceLockMod.CreateAndLockResourceRepEvt;
import nlk.event.resourceLockMod.LockResourceEvt;
import nlk.event.resourceLockMod.LockResourceRepEvt;
import nlk.event.resourceLockMod.UnlockResourceEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.EmptyEnumeration;
import nlk.util.FolderFetcher;
import nlk.util.LayerManagerComponent;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.SaveCMapDialog;

/**
 * Concept Map Viewer Module.
 * <BR><BR>
 * This Module creates CMapWnd's that display concept maps and
 * handles saving and locking of the displayed maps.
 */

public class CMapViewerMod implements Module, ResourceViewer {

    /**
     * Creates the message bundle first because button tooltips and every dialog text come from it.
     * The toolbar icons are static and loaded only while editModeIcon is still null, so normally
     * one instance loads them for all. A loading failure is printed and not rethrown, which leaves
     * any icon not yet assigned null. MyEditModeBtn reads editModeIcon's size, so building a
     * button needs this load to have succeeded.
     */
    public CMapViewerMod () {
	_i18N = new I18N("nlk.cmap.encodings.CMapViewerMod");
	// After _i18N is set we can now load the ImageIcons
	if (editModeIcon == null) {
	    try {
		EmptyEnumeration enum_ = new EmptyEnumeration ();
		editModeIcon = ImageLoader.getImageAsImageIcon(enum_, "toolbar/editMode.gif");
		browseModeIcon = ImageLoader.getImageAsImageIcon(enum_, "toolbar/browseMode.gif");
  		_icon = ImageLoader.getImageAsImageIcon(enum_, "mini/CmapWindowIcon.gif").getImage();
	    }
	    catch (Exception e) {
		e.printStackTrace();
	    }
	}

    }

    /**
     * Shared by every MyEditModeBtn: browseModeIcon is drawn while the button is unselected and
     * editModeIcon while it is selected, which is how the toolbar shows whether an edit lock is
     * held or wanted.
     */
    protected static ImageIcon editModeIcon = null;
    protected static ImageIcon browseModeIcon = null;

    /**
     * Stores the Core that every other method posts events to and looks windows up in; addMenus,
     * addEvtHandlers and all handlers use _core, so this must run before them.
     */
    public void initialize(Core core) throws Exception {
	_core = core;
    }

    public String getName() {
	return _i18N.getString("Module_Name");
    }

    public String getVersion() {
	// cut out everything but the numbers.
	String version = "$Revision: 1.83 $";
	// The revision text is 17 characters long and its number starts at index 11, so substring(11,
	// 15) drops the leading "$Revision: " and the trailing " $" and keeps only the number.
	return version.substring(11, version.length()-2);
    }

    public String getDescription() {
	return _i18N.getString("Module_Description");
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    /**
     * Adds File/CloseMap to every CMapWnd menu, with text, order, mnemonic and shortcut all read
     * from the bundle; the order goes through Integer.parseInt, so a non-numeric bundle entry
     * makes addMenus throw.
     */
    public void addMenus() throws Exception {
	/* CMap Wnd Menus */
	MenuItemParams menuItemParams = 
	    new MenuItemParams(_i18N.getString("File_CloseMap_MenuItem_Text"),
			       Integer.parseInt(_i18N.getString("File_CloseMap_MenuItem_Order")),
			       SysUtils.getKeyCode(_i18N.getString("File_CloseMap_MenuItem_Mnemonic")),
			       SysUtils.getKeyStroke(_i18N.getString("File_CloseMap_MenuItem_ShortCutKey")));
	_core.addWndMenuItem(this, "CMapWnd", "File/CloseMap", menuItemParams);
    }

    /**
     * Registers the menu, window and module handlers by method name, all at priority 17; each
     * string must stay equal to the name of the public handler method it refers to.
     */
    public void addEvtHandlers() throws Exception {
	int thisPriority = 17;
	_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/CloseMap", 
					   new MenuItemChosenEvt(), 
					   this, "handleMenuItemChosenEvents", 
					   thisPriority);

	// The WndClosingEvt handler does nothing; the closing decision is made by the window-close
	// poller registered next, which can veto a close.
	_core.registerForWndEvt(this, "CMapWnd", new WndClosingEvt (), this,
				    "hndlCMapWndClosingEvts", thisPriority);

	_core.registerForWindowClosePolling(this, "CMapWnd", this,
				    "hndlCMapWndClosePolling");

	// hndlCMapSaveEvts tells a CMapSaveMapAsEvt apart from a plain save by instanceof.
	_core.registerForModuleEvt(this, new CMapSaveMapEvt (), this,
				    "hndlCMapSaveEvts", thisPriority);

	_core.registerForModuleEvt(this, new CMapDSChangedEvt (), this,
				   "hndlCMapDSChangedEvt", thisPriority);

	_core.registerForModuleEvt(this, new SetResourceInfoRepEvt(), this,
				   "hndlSetResourceInfoRepEvt", thisPriority);

	// hndlGetResLockRepEvt ignores any reply whose originating module is not this one.
	_core.registerForModuleEvt(this, new LockResourceRepEvt (), this,
				    "hndlGetResLockRepEvt", thisPriority);

	_core.registerForModuleEvt(this, new CMapReplaceVisibleMapEvt (), this,
				    "hndlReplaceVisibleMapEvt", thisPriority);

	// Auto-save requests reach hndlAutoSaveNowEvt, which saves through the same CMapSaveMapEvt
	// path as a user save.
	_core.registerForModuleEvt(this, new AutoSaveNowEvt (), this,
				    "hndlAutoSaveNowEvt", thisPriority);
   } 

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    /**
     * Builds the sample map from generateDefaultMap and opens it: asks the folder browser for its
     * selected folder through a blocking request, caches the reply's server and folder ids on the
     * map's ResourceInfo so later saves have a target, then posts ShowResourceInWnd_Res_ResInfoEvt
     * carrying both the map and its ResourceInfo. Any other menu spec is ignored.
     */
    public void handleFBDefaultMap(MenuItemChosenEvt evt) {
	if (evt.menuSpec.equalsIgnoreCase("File/NewDefaultMap")) {
	    ConceptMap defaultMap = generateDefaultMap();
	    GetSelectedViewNodeRepEvt getSelectedViewNodeRepEvt = new GetSelectedViewNodeRepEvt();
	    
	    // defaults server & folder ID's
	    getSelectedViewNodeRepEvt._folderId = new ObjectId("0");
	    getSelectedViewNodeRepEvt._serverId = new ObjectId("0");
	    
	    try {
		GetSelectedViewNodeEvt getSelectedViewNodeEvt = new GetSelectedViewNodeEvt
		    (this);
		
		EventSynchronizer eventSync = new EventSynchronizer
		    (_core, this);
		// Posts one GetSelectedViewNodeEvt and waits for exactly one GetSelectedViewNodeRepEvt;
		// the calling thread stays in go until it arrives.
		eventSync.addEventToPost(getSelectedViewNodeEvt);
		eventSync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
		eventSync.setNrExpectedReplies(1);
		eventSync.setTimeout(-1);
		
		eventSync.go(0, 17);  // Block for reply
		getSelectedViewNodeRepEvt = (GetSelectedViewNodeRepEvt) 
		    eventSync.getReplyEvent();
		System.out.println("serverID = " + getSelectedViewNodeRepEvt._serverId);
		System.out.println("folderID = " + getSelectedViewNodeRepEvt._folderId);}
	    catch (Exception e) {e.printStackTrace();}
	    
	    // MapSave and the lock requests read these cached ids, and hndlCMapSaveEvts sends a map
	    // with a null server or folder id through Save As.
	    defaultMap.getResourceInfoRef().cacheServerId(getSelectedViewNodeRepEvt._serverId);
	    defaultMap.getResourceInfoRef().cacheProjectId(getSelectedViewNodeRepEvt._folderId);
	    
	    ShowResourceInWnd_Res_ResInfoEvt showResourceInWnd_Res_ResInfoEvt = new
		ShowResourceInWnd_Res_ResInfoEvt(this);
	    showResourceInWnd_Res_ResInfoEvt.resource = defaultMap;
            showResourceInWnd_Res_ResInfoEvt.resInfo = defaultMap.getResourceInfoRef();
	    try {_core.postModuleEvt
		 (showResourceInWnd_Res_ResInfoEvt);} 
	    catch (Exception e) {e.printStackTrace();}
	}
    }

    /**
     * Registers this module with the resource viewer factory for MIME type x-cmap/x-storable, so
     * maps of that type are opened through the getComponent and getWindow methods below; a posting
     * failure is only printed.
     */
    public void initCompleted() {
      	RegisterResourceViewerEvt rrvEvt =
  	    new RegisterResourceViewerEvt(this);
  	rrvEvt.mt = new MIMEType("x-cmap", "x-storable");
  	rrvEvt.resViewer = this;
  	try {
  	    _core.postModuleEvt(rrvEvt);
  	} catch (Exception ex) {
  	    System.out.println("Exception while trying to register the CMap Viewer with the ResourceViewerFactory.");
  	    ex.printStackTrace();
  	}

    }

    protected Image _icon = null;
    protected Core _core;

    /**
     * Vetoes desktop termination while any CMapWnd's map has MAP_MODIFIED equal to 1. If the
     * window lookup throws or no map is modified it returns true at once; otherwise it hands the
     * unsaved windows to a thread and returns false, and that thread asks about each map and calls
     * terminate itself when all are settled. For example, with three open maps of which one is
     * modified, the result is false and the thread asks about that one only.
     */
    public boolean okToTerminate() {
	Enumeration cmapViewerWnds = null;

	try {
 	    cmapViewerWnds = _core.getAllWndInstances("CMapWnd");
 	} catch (Exception ex) {
 	    //did not find any instances of CMapWnd on the desktop
 	}
	
 	if (cmapViewerWnds == null) {
	    return true;
	} else {
	    Vector vUnsavedWnds = new Vector(5);
	    while (cmapViewerWnds.hasMoreElements()) {
		// A window whose map chain throws is printed and not counted as unsaved, so it cannot
		// block termination.
		try {
		    CMapWnd wnd = (CMapWnd) cmapViewerWnds.nextElement();
		    ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		    ResourceInfo ri = cm.getResourceInfoRef();
		    Integer changed = (Integer) ri.getTrans("MAP_MODIFIED");
		    if (changed != null && changed.intValue() == 1) {
			System.out.println("Need to save this Map before Closing it.");
			vUnsavedWnds.addElement(wnd);
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	    if (!vUnsavedWnds.isEmpty()) {
		HNDLCMapChangedAndExitingDLG req = new HNDLCMapChangedAndExitingDLG (this);
		req._vUnsavedMaps = vUnsavedWnds;
		// Running the dialogs on their own thread lets okToTerminate return its veto at once
		// instead of waiting for the user and for each blocking save.
		req.start();
		return false;
	    }
	    else {
		return true;
	    }
	}
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
	return "author@cmap.example";
    }


    /////////////////////////////////////////////////////
    ////              Event Handlers                ////
    /////////////////////////////////////////////////////
    protected Module _thisMod = this;
    /**
     * Set by the constructor; the nested classes read it through their owner field for tooltips
     * and dialogs. _thisMod, declared just above, is the originating module put on every lock and
     * unlock event and is compared by reference when lock replies arrive.
     */
    protected I18N _i18N;

    /**
     * Handles the File/CloseMap menu item.
     */
    public void handleMenuItemChosenEvents (MenuItemChosenEvt mice) {
	// Handles the closing of a CMapWnd.
	if (mice.menuSpec.equalsIgnoreCase("File/CloseMap")) {
	    // menuContainer is the window whose menu was used; a failure to destroy it is only
	    // printed.
	    CoreWnd wnd = (CoreWnd) mice.menuContainer;
	    try {
		_core.destroyWnd(wnd);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
    }

    /**
     * Flags the changed map as modified and requests a lock on it.
     */
    public void hndlCMapDSChangedEvt(CMapDSChangedEvt evt) {
	// Flag the map's ResourceInfo as modified so the window
	// is known to have unsaved changes.
	if (evt._xcp == null && evt._bRequiresPerms) {
	    // Runs only for changes that carry no exception and need permissions. After marking the
	    // map modified it decides whether a lock request is due: it returns without one for a
	    // never-saved map, while a request is pending, when a non-LockToken reference is held,
	    // when an unrestricted lock is held, or for a transient change under a restricted lock.
	    // Otherwise it releases any restricted lock and requests WRITE_LOCK, or ANY_LOCK for a
	    // transient change. Example: an annotation with no lock held requests ANY_LOCK; a later
	    // edit while that restricted lock is held releases it and requests WRITE_LOCK.
	    ConceptMap cm = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
	    
	    ResourceInfo ri = null;
	    try {
		ri = cm.getResourceInfoRef();
	    } catch (Exception e) {}
	    // Without a ResourceInfo there is nowhere to record the change or the lock state, so the
	    // event is dropped.
	    if (ri == null) { return; }
	    
	    // if the ResourceInfo is not flagged as modified then change
	    Integer changed = (Integer) ri.getTrans("MAP_MODIFIED");
	    // Any value other than 1, including absence, becomes 1; MAP_MODIFIED equal to 1 is what
	    // close polling, okToTerminate and auto-save test.
	    if (changed == null || changed.intValue() != 1) {
		ri.putTrans("MAP_MODIFIED", new Integer(1));
	    }
	    
	    // if the Resource has not been saved Once then we don't want to do
	    // anything else like getting a write lock on it yet.
	    Integer savedOnce = (Integer) ri.getTrans("SAVED_ONCE");
	    Object oLtOrig = ri.getTrans("CMVM_LOCK_TOKEN");
	    Integer cmvmReqLt = (Integer) ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");

	    // If it has not been saved yet then don't try to get a write lock on it.
	    if (savedOnce != null && savedOnce.intValue() == 0) {return;}

	    // If we've already requested a lock and haven't gotten it yet don't request again.
	    if (cmvmReqLt != null) { return; }

	    // If we already hold a restricted lock and this is not a transient
	    // change, release the old lock before requesting a new one.
	    if (oLtOrig != null) {
		// A ResourceReference is stored here for a lock granted without a LockToken; a change
		// event neither upgrades nor releases it.
		if (!(oLtOrig instanceof LockToken)) {return;}
		LockToken oLt = (LockToken) oLtOrig;
		// An unrestricted lock already allows the change.
		if (oLt.getLockInfo() != null && !oLt.getLockInfo().isRestricted()) {return;}
		// _bTransient will be true if its an annotation
		if (evt._bTransient) {return;}

		// at this point we need to release the old lock.
		UnlockResourceEvt ulEvt = new UnlockResourceEvt
		    (_thisMod, oLt.getServerId(), ri.getCachedProjectId(),
		     oLt.getResourceId(), null);
		System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + oLt);
		// The unlock is posted without waiting for its reply and the stored token is dropped right
		// after, so from here the map counts as holding no lock.
		try {_core.postModuleEvt(ulEvt);}
		catch (Exception e) {e.printStackTrace();}
		ri.removeTrans("CMVM_LOCK_TOKEN");
	    }

	    // The pending flag is set before the request is posted, so further change events for this
	    // map return early above. It stays set until a reply in hndlGetResLockRepEvt,
	    // or a close or release, removes it.
	    ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));

	    // Otherwise lets request this resources write lock.
	    LockResourceEvt lrEvt = new LockResourceEvt
		(_thisMod, ri.getCachedServerId(), 
		 ri.getCachedProjectId(),
		 ri.getResourceId(), "WRITE_LOCK", null);
	    // The request carries the ResourceInfo, the map and the window so hndlGetResLockRepEvt can
	    // find them again through getOriginatingEvt; a reply whose request lacks CMVM_LT_RES_ID is
	    // ignored there.
	    lrEvt.putTrans("CMVM_LT_RES_ID", ri);
	    lrEvt.putTrans("CMVM_LT_CMAP", evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
	    lrEvt.putTrans("CMVM_LT_CWND", evt._cmapComp.getContainingCoreWnd());
	    System.out.print(">>> CMVM - Requesting a write");
	    if (evt._bTransient) {
		// ANY_LOCK is used only when no token is held, because a transient change under a
		// restricted token already returned above.
		lrEvt._lockType = "ANY_LOCK";
		System.out.print(" or Annotate");
	    }
	    System.out.println(" lock.");
	    try {_core.postModuleEvt(lrEvt);}
	    catch (Exception e) {e.printStackTrace();}
 
	    // Set the edit mode lock button selected
	    Enumeration tbCompInfos = evt._cmapComp.getContainingCoreWnd().getToolBarItems();
	    while (tbCompInfos.hasMoreElements()) {
		CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo) tbCompInfos.nextElement();
		if (tbci.group.equals("EditMode")) {
		    JButton editBtn = (JButton) tbci.comp;
		    editBtn.setSelected(true);
		    break;
		}
	    }

 	    System.out.println(">>> CMVM - Finished handling CMapDSChangedEvt.");
	    return;
	}
    }

    /**
     * Handles the reply to a lock request made by this module.
     */
    public void hndlGetResLockRepEvt(LockResourceRepEvt evt) {
 	// Completes a lock request made by a change event or the edit button. On an error reply it
 	// clears the pending flag and, for the two ResioXcp codes it handles, tells the user and
 	// rebinds the map to an untitled, never-saved copy of its ResourceInfo so the work can be kept
 	// through Save As. On success it stores the LockToken, or a ResourceReference when no token
 	// came back, may offer to load a newer stored version, and may show a collaboration notice.
 	System.out.println(">>> CMVM - Got a LockReqReply");
	// Reference comparison with _thisMod skips replies to requests made by other modules.
	if (evt.getOriginatingModule() != _thisMod) {
	    System.out.println(">>> CMVM -    Not originated from CMVM so Ignoring it.");
	    return;
	}
	ResourceInfo ri = (ResourceInfo) evt.getOriginatingEvt().getTrans("CMVM_LT_RES_ID");
	if (ri == null) {
	    System.out.println(">>> CMVM -    No ResourceInfo value in hashtable can't do anything.");
	    return;
	}
	System.out.println(">>> CMVM -    Handling reply for lock of " + ri.getCachedServerId().toString() +
			   " : " + ri.getCachedProjectId().toString() + " : " + ri.getResourceId());
	// if an exception
	if (evt._exception != null) {
	    // Cleared before the copies below are built, so a copy does not inherit the pending flag;
	    // any other error code leaves the map bound to ri with no lock and no pending request, so
	    // the next change event asks again.
	    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
 	    System.out.println(">>> CMVM -    There was an Exception.");
	    // if it's the already locked exception
	    if (evt._exception instanceof ResioXcp && 
		evt._exception.getCode() == 47) {
		// Code 47 is the case this handler reports as already locked; the map and window come from
		// the originating request's transient entries.
		ConceptMap cm = (ConceptMap) 
		    evt.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
		CoreWnd cwnd = (CoreWnd)
		    evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");
		
		System.out.println(">>> CMVM -    This Resource is already locked.");
		System.out.println(">>> CMVM -    cwnd = " + (cwnd == null ? "NULL" : cwnd.toString()));
		
		String[] OptionNames = {
		    _i18N.getString("CMap_Locked_Dialog_Ok_Text")
		};
		CoreOptionPane.showMessage
		    (cwnd,
		     _i18N.getString("CMap_Locked_Dialog_Title"),
		     _i18N.getString("CMap_Locked_Dialog_Message"),
		     OptionNames, 
		     _i18N.getString("CMap_Locked_Dialog_Ok_Text"), 
		     0);

		// The original ResourceInfo is marked unmodified and the copy modified, so closing or
		// exiting asks about the copy, not the locked original.
		ri.removeTrans("MAP_MODIFIED");
		// if the map is locked we still need to get an edit lock or something.
		// so lets make a copy. This is similar to SaveAs but since we can't make
		// annotations either we will make a new copy for the user.
		// Generate New ResourceInfo
		ResourceInfo newRi = new ResourceInfo (_i18N.getString("Default_New_Map_Prefix"), 
						       ri.getResourceDescription(), 
						       ri.getResourceOwner(),
						       ri.getResourceCreator(),
						       ri.getResourceMIMETypeRef());
		newRi.cacheProjectId(ri.getCachedProjectId());
		newRi.cacheServerId(ri.getCachedServerId());
		Enumeration transKeys = ri.getTransKeys();
		while (transKeys.hasMoreElements()) {
		    Object key = transKeys.nextElement();
		    newRi.putTrans(key, ri.getTrans(key));
		}
		newRi.putTrans("SAVED_ONCE", new Integer(0));
		newRi.putTrans("MAP_MODIFIED", new Integer(1));

		try {
		    // A failure to cache the map on the copy is ignored; the map is rebound to the copy
		    // either way, the window's ResourceInfo follows when it is a ResourceWnd, and its
		    // title always follows.
		    newRi.cacheResourceRef(cm);
		} catch(Exception e) {}
		cm.setResourceInfoRef(newRi);
		if (cwnd instanceof ResourceWnd) {
		    ((ResourceWnd) cwnd).setResourceInfo(newRi);
		}
		cwnd.setTitle(newRi.getResourceName());
	    }
	    else if (evt._exception instanceof ResioXcp &&
		evt._exception.getCode() == 55) {
		// Same rebinding as the code-47 branch, reached for code 55, which this handler reports as
		// no valid account to edit; the two branches differ only in dialog text and message type,
		// so they need to be changed together.
		ConceptMap cm = (ConceptMap) 
		    evt.getOriginatingEvt().getTrans("CMVM_LT_CMAP");
		CoreWnd cwnd = (CoreWnd)
		    evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");

		System.out.println(">>> CMVM -    No Valid Account to edit this Resource.");
		System.out.println(">>> CMVM -    cwnd = " + (cwnd == null ? "NULL" : cwnd.toString()));
		
		String[] OptionNames = {
		    _i18N.getString("No_Valid_Perms_Dialog_Ok_Text")
		};
		CoreOptionPane.showMessage
		    (cwnd,
		     _i18N.getString("No_Valid_Perms_Dialog_Title"),
		     _i18N.getString("No_Valid_Perms_Dialog_Message"),
		     OptionNames, 
		     _i18N.getString("No_Valid_Perms_Dialog_Ok_Text"), 
		     2);
		
		ri.removeTrans("MAP_MODIFIED");
		// Without permission to edit, make a new copy for the user.
		// Generate New ResourceInfo
		ResourceInfo newRi = new ResourceInfo (_i18N.getString("Default_New_Map_Prefix"), 
						       ri.getResourceDescription(), 
						       ri.getResourceOwner(),
						       ri.getResourceCreator(),
						       ri.getResourceMIMETypeRef());
		newRi.cacheProjectId(ri.getCachedProjectId());
		newRi.cacheServerId(ri.getCachedServerId());
		Enumeration transKeys = ri.getTransKeys();
		while (transKeys.hasMoreElements()) {
		    Object key = transKeys.nextElement();
		    newRi.putTrans(key, ri.getTrans(key));
		}
		newRi.putTrans("SAVED_ONCE", new Integer(0));
		newRi.putTrans("MAP_MODIFIED", new Integer(1));
		
		try {
		    newRi.cacheResourceRef(cm);
		} catch(Exception e) {}
		cm.setResourceInfoRef(newRi);
		if (cwnd instanceof ResourceWnd) {
		    ((ResourceWnd) cwnd).setResourceInfo(newRi);
		}
		cwnd.setTitle(newRi.getResourceName());
	    }
	}
	else {
  	    System.out.println(">>> CMVM -    I got the Lock.");
	    if (evt._lockToken == null) {
		// LockToken is null when collaborating, so a
		// ResourceReference is stored instead so the lock
		// can be released later.
		System.out.println(">>> CMVM -    lockToken collaboration");
		// A refused request leaves the map on its untitled copy, not on ri: the lock held for
		// the map is released at once, so the next request for it goes to the server again.
		if (((ConceptMap) evt.getOriginatingEvt().getTrans("CMVM_LT_CMAP")).getResourceInfoRef() != ri) {
		    try {_core.postModuleEvt(new UnlockResourceEvt(_thisMod, ri.getCachedServerId(), ri.getCachedProjectId(), ri.getResourceId(), null));}
		    catch (Exception e) {e.printStackTrace();}
		}
		else {
		// The reference records server, project and resource ids so close, Save As, map
		// replacement and RequestChangesBeSaved can post an unlock later; being no LockToken, it
		// is not passed with saves and the edit button leaves it alone.
		ri.putTrans("CMVM_LOCK_TOKEN", 
			    new ResourceReference (ri.getCachedServerId(),
						   ri.getCachedProjectId(),
						   ri.getResourceId()));
		}
	    }
	    else {
		System.out.println(">>> CMVM -    lockToken = " + evt._lockToken);
		System.out.println(">>> CMVM -    lockType = " + (evt._lockToken.getLockInfo().isRestricted() ? "Annotate" : "Edit"));
		// Stored before the time check so a reload below can move it to the reloaded map's
		// ResourceInfo.
		ri.putTrans("CMVM_LOCK_TOKEN", evt._lockToken);
				
		// compare the resource's time on disk with the time we have cached. 
		if (evt._lockToken.getLockInfo() != null &&
		    evt._lockToken.getLockInfo().getResourceInfo() != null) {
		    CMapWnd cwnd = (CMapWnd)
			evt.getOriginatingEvt().getTrans("CMVM_LT_CWND");
 		    ResourceInfo newRi = evt._lockToken.getLockInfo().getResourceInfo();
		    System.out.println(">>> CMVM - oldRI ID       = " + ri.getResourceId());
		    System.out.println(">>> CMVM - newRI ID       = " + newRi.getResourceId());
		    System.out.println(">>> CMVM - oldRI Modified = " + ri.getTimeResourceModifiedRef());
		    System.out.println(">>> CMVM - newRI Modified = " + newRi.getTimeResourceModifiedRef());
		    
		    // check if the resource has changed since we cached it on the client.
		    if (newRi.getTimeResourceModifiedRef().compareTo(ri.getTimeResourceModifiedRef()) > 0) {
			// ask if the user wants to open newer version or use cached version
			String[] viewOptions = {
			    _i18N.getString("Newer_Verson_On_Disk_Yes_Text"), 
			    _i18N.getString("Newer_Verson_On_Disk_No_Text")};
			// Reached only when the stored time is later than the cached one, compareTo greater
			// than zero; equal or earlier times keep the window as it is. The first option is the
			// default and answers YES_OPTION.
			int rc = CoreOptionPane.showMessage
			    (cwnd,
			     _i18N.getString("Newer_Verson_On_Disk_Title"), 
			     _i18N.getString("Newer_Verson_On_Disk_Message"),
			     viewOptions, 
			     _i18N.getString("Newer_Verson_On_Disk_Yes_Text"));
			
			if (rc == JOptionPane.YES_OPTION) {
			    // The reload blocks this handler until the GetResourceReaderRepEvt arrives, reads
			    // the map with its part readers, and leaves the window unchanged if the reply
			    // holds an exception or the read fails.
			    try {
				// read the newer version and show it in the window
				GetResourceReaderEvt grrEvt = new GetResourceReaderEvt
				    (_thisMod, ri.getCachedServerId(), ri.getCachedProjectId(),
				     ri.getResourceId(), "Guest", "Guest", null);
				EventSynchronizer eventSync = new EventSynchronizer
				    (_core, _thisMod);
				eventSync.addEventToPost(grrEvt);
				eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
				eventSync.setNrExpectedReplies(1);
				eventSync.setTimeout(-1);
				eventSync.go(0, 17);  // Block for reply
				GetResourceReaderRepEvt grrRep = (GetResourceReaderRepEvt)
				    eventSync.getReplyEvent();
				ConceptMap diskCm = null;
				if (grrRep._exception == null) {
				    try {
					diskCm = (ConceptMap) readResourceWithPartReaders(grrRep._resourceReader);
				    }
				    catch (Exception e) {
					e.printStackTrace();
					diskCm = null;
				    }
				}
				else {
				    grrRep._exception.printStackTrace();
				}
				if (diskCm != null) {
				    // Only the lock token moves to the reloaded ResourceInfo; the other transient
				    // entries of ri, such as MAP_MODIFIED, are not carried over, so the local
				    // changes are replaced and the reloaded map is not flagged as modified by this
				    // code.
				    GraphicalConceptMap diskGcm = (GraphicalConceptMap) diskCm.getSelectedGraphicalRepRef();
				    ResourceInfo diskRi = diskCm.getResourceInfoRef();
				    diskRi.putTrans("CMVM_LOCK_TOKEN", evt._lockToken);
				    ri.removeTrans("CMVM_LOCK_TOKEN");
				    CMapComponent cmapComp = cwnd.getCMapComponentInFocus();
				    cmapComp.setGraphicalConceptMap(diskGcm);
				    cmapComp.redrawAll();
				    cwnd.setResourceInfo(diskRi);
				    cwnd.setTitle(diskRi.getResourceName());
				}
			    }
			    catch (Exception exc) {
				exc.printStackTrace();
			    }
			}
		    }
		
		    // Set only by the edit button when the application's server id differs from the map's
		    // cached server id; the notice is shown only when that request got an unrestricted
		    // lock.
		    Integer syncCollab = (Integer) evt.getOriginatingEvt().getTrans("CMVM_LT_SYNC_COLLAB");
		    // if this is a possible collaboration
		    if (syncCollab != null && syncCollab.intValue() == 1) {
			// and we got a write lock so the local client is
			// going to try and change the map.
			if (!evt._lockToken.isRestricted()) {
			    // Let the user know that remote collaborators
			    // may be viewing the map being changed.
			    String[] OptionNames = {
				_i18N.getString("SyncCollabNotice_Dialog_Ok_Text")
			    };
			    CoreOptionPane.showMessage
				(cwnd,
				 _i18N.getString("SyncCollabNotice_Dialog_Title"),
				 _i18N.getString("SyncCollabNotice_Dialog_Message"),
				 OptionNames, 
				 _i18N.getString("SyncCollabNotice_Dialog_Ok_Text"), 
				 2);
			}
		    }
		}
	    }
	    // The pending flag is cleared here after a successful reply; an error reply clears it
	    // before any rebinding to a copy.
	    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
	}
	
	System.out.println(">>> CMVM - Finished handling LockReqReply");
    }

    /**
     * 
     */
    public void hndlCMapWndClosingEvts(WndClosingEvt wce) {
	return; // hndlCMapWndClosePolling is registered as a WindowClosePoller and handles closing the CMapWnd
    }

    /**
     * Asks to save unsaved changes and releases the map's lock before the window closes.
     */
    public boolean hndlCMapWndClosePolling(CoreWnd wnd) {
	// Decides whether a CMapWnd may close. Windows of other classes, and maps whose ResourceInfo
	// cannot be reached, close at once. A modified map vetoes the close and starts a thread that
	// asks the user; that thread's RequestChangesBeSaved destroys the window itself after a
	// successful save or on No. An unmodified map releases any held lock before closing.
	if (!(wnd instanceof CMapWnd)) {return true;}
	CMapWnd cmapWnd = (CMapWnd) wnd;

	ResourceInfo ri = null;
	try {
	    ri = cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	} catch (Exception e) {}
	
	if (ri != null) {
	    Integer changed = (Integer) ri.getTrans("MAP_MODIFIED");
	    if (changed != null && changed.intValue() == 1) {
		System.out.println("Need to save this Map before Closing it.");
		HNDLCMapChangedDLG req = new HNDLCMapChangedDLG (this);
		req._ri = ri;
		req._wnd = cmapWnd;
		req.start();
		return false;
	    }
	    else {
		// Both token forms are released: a ResourceReference supplies its own project id, while
		// for a LockToken the project id comes from ri's cache. The unlock is posted without
		// waiting and both lock entries are cleared.
		Object oLt = ri.getTrans("CMVM_LOCK_TOKEN");
		if (oLt != null) {
		    UnlockResourceEvt ulEvt = new UnlockResourceEvt (_thisMod);
		    if (oLt instanceof ResourceReference) {
			ulEvt._serverId = ((ResourceReference) oLt).getServerId();
			ulEvt._folderId = ((ResourceReference) oLt).getProjectId();
			ulEvt._resourceId = ((ResourceReference) oLt).getResourceId();
		    }
		    else {
			ulEvt._serverId = ((LockToken) oLt).getServerId();
			ulEvt._folderId = ri.getCachedProjectId();
			ulEvt._resourceId = ((LockToken) oLt).getResourceId();
		    }
		    System.out.println(">>> CMVM -   1. Releasing lockToken = " + oLt);
		    try {_core.postModuleEvt(ulEvt);}
		    catch (Exception e) {e.printStackTrace();}
		    ri.removeTrans("CMVM_LOCK_TOKEN"); 
		    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN"); 
		}
		else {
		    System.out.println(">>> CMVM -   1. No Lock Token to release so just let the window close.");
		}
	    }
	}
	// With _cwnd null, getWindowWithDisplayedResource builds a new window next time instead of
	// replacing the map in an old one.
	_cwnd = null;
	return true;
    }

    

    /**
     * hndlCMapSaveEvts
     */
    public void hndlCMapSaveEvts(CMapSaveMapEvt csme) {
	// Chooses between a direct save and Save As. A direct save needs cached server and folder ids,
	// a plain CMapSaveMapEvt and a map saved before; a missing id, a CMapSaveMapAsEvt, or
	// SAVED_ONCE equal to 0 selects MapSaveAs. Example: a map rebound to an untitled copy after a
	// lock error carries SAVED_ONCE 0, so even a plain Save opens the Save As dialog.
	if (csme == null) {return;}

	// Callers block for one CMapMapSavedEvt, so even a missing component gets an error reply.
	if (csme._cmapComp == null) {
	    CMapMapSavedEvt rep = new CMapMapSavedEvt (this);
	    rep._xcp = new NullPointerException ("_cmapComp is null");
	    csme.reply(rep);
	    return;
	}

	ConceptMap cm = csme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
	ResourceInfo ri = cm.getResourceInfoRef();
	CoreWnd cwnd = csme._cmapComp.getContainingCoreWnd();

	ObjectId serverId = ri.getCachedServerId();
	ObjectId folderId = ri.getCachedProjectId();
	System.out.println("***>>> hndlSaveEvt RI.id = "+ri.getResourceId());

	// If SAVED_ONCE is 0 then change the resourceOwner &
	// resourceCreator to match the UserInfo in the CMap Settings.
	Integer savedOnce = (Integer) ri.getTrans("SAVED_ONCE");
	if (savedOnce != null && savedOnce.intValue() == 0) {
	    // On a first save the owner and creator become the user's name from the settings, before
	    // the route is chosen, so they stay changed even if Save As is then cancelled.
	    CMapSettings bush = (CMapSettings) _core.getAppSettings();
	    UserInfo uInfo = (UserInfo) bush.get("userInfo");
	    if (uInfo != null && uInfo.getName() != null) {
		ri.setResourceCreator(uInfo.getName());
		ri.setResourceOwner(uInfo.getName());
	    }
	}

	// If the required parameters aren't set its the same as a SaveAs
	boolean bOkToSave = true;
	if (serverId == null || folderId == null) {
	    bOkToSave = false;
	    // Forcing savedOnce to 0 makes the check below treat a map without a location as never
	    // saved.
	    savedOnce = new Integer(0);
	}
	
	// Want to let user change the name of the resource.
	if (csme instanceof CMapSaveMapAsEvt) {
	    bOkToSave = false;
	}

	// If it hasn't been Saved Once yet then close enough to SaveAs.
	if (savedOnce != null && savedOnce.intValue() == 0) {
	    bOkToSave = false;
	}

	CMapMapSavedEvt mse = null;
	if (bOkToSave) {
	    mse = MapSave(cm, ri, cwnd, csme);
	}
	else {
	    mse = MapSaveAs(cm, ri, cwnd, csme);
	}
	// A null result means the save was cancelled and no reply has been sent yet.
	if (mse == null) {
	    // The reply carries a Save cancelled exception so a waiting caller such as auto-save or
	    // RequestChangesBeSaved sees a failure, and RequestChangesBeSaved then keeps the window
	    // open.
	    mse = new CMapMapSavedEvt (this);
	    mse._cmapComp = csme._cmapComp;
	    mse._name = csme._name;
	    mse._xcp = new Exception ("Save cancelled");
	    csme.reply(mse);
	}

	return;
    }

    /**
     * Plain save to the map's current location, asking for no new lock.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt csme) {
	return MapSave(cm, ri, cwnd, csme, false);
    }

    /**
     * Saves cm to ri's cached location with one blocking SaveResourceEvt and replies to csme
     * itself. It binds the map to ri before saving, and on success moves the transient state from
     * the previous ResourceInfo to the one the save returns, clearing SAVED_ONCE and MAP_MODIFIED.
     * On failure it rebinds the previous ResourceInfo, reports, and lets the user go to Save As,
     * returning that result instead without replying here. Example: a failed plain Save leaves
     * MAP_MODIFIED set, since it is cleared only on success.
     */
    public CMapMapSavedEvt MapSave(ConceptMap cm, ResourceInfo ri, CoreWnd cwnd, CMapSaveMapEvt csme, boolean bNeedNewLock) {
	// Pretty much everything needed for a Save is there.
	ObjectId serverId = ri.getCachedServerId();
	ObjectId folderId = ri.getCachedProjectId();
	
	String[] params = {ri.getResourceName()};
	CoreProgressDialog dlg = null;

	if (!(csme._bBackground)) { // If Running in Background don't show a dialog
	    dlg = new CoreProgressDialog 
		(_i18N.getString("Saveing_Map_Progress_Dialog_Title"), 
		 _i18N.getString("Saveing_Map_Progress_Dialog_Message", params),
		 "", 
		 1, 
		 cwnd, true);
	    
	    dlg.showDialog(1, true);
	}
	
	LockToken lt = null;
	// Only a real LockToken goes with the save; a ResourceReference is not passed.
	Object oLt = ri.getTrans("CMVM_LOCK_TOKEN");
	if (oLt != null && oLt instanceof LockToken) {
	    // we have a real Lock Token so pass it with the save.
	    lt = (LockToken) oLt;
	}
 	
  	// For a plain save oldRi and ri are the same object; for Save As ri is the target from the
  	// dialog and oldRi is what the map is rolled back to on failure.
  	ResourceInfo oldRi = cm.getResourceInfoRef();
 	try {
 	    // The map is bound to ri and given its resource id before the save event is built, so the
 	    // map passed in the event already refers to the target resource.
 	    cm.setResourceInfoRef(ri);
 	    cm.setIdToNewId(ri.getResourceId());
 	    ri.cacheResourceRef(cm);
 	} catch(Exception e) {
 	    System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
 	    System.out.println("stack trace in CMapViewerMod::MapSaveAs");
 	    e.printStackTrace();
 	}
  	System.out.println("***>>> Saving Map OldRI id = " + oldRi.getResourceId().toString());
  	System.out.println("***>>>               RI id = " + ri.getResourceId().toString());
	
 	SaveResourceEvt srEvt = new SaveResourceEvt
 	    (this, serverId, folderId, ri, "guest", "guest",
 	     cm, dlg, bNeedNewLock);
	if (lt != null) {
	    srEvt._lockToken = lt;
	    // With a restricted token the principal part is left out of the save.
	    if (lt.isRestricted()) {
		srEvt._savePrincipalPart = false;
	    }
	}

	CMapMapSavedEvt mse = new CMapMapSavedEvt(this);
	if (csme != null) {
	    mse._cmapComp = csme._cmapComp;
	    mse._name = csme._name;
	}
	try {
	    EventSynchronizer eventSync = new EventSynchronizer 
		(_core, this, srEvt, 
		 new SaveResourceRepEvt(), -1, 1);
	    eventSync.go(0, 17);  // Block for reply
	    // The progress dialog is closed only after the blocking wait returns.
	    if (dlg != null) {
 		dlg.setVisible(false);
 		dlg.dispose();
		dlg = null;
	    }
	    SaveResourceRepEvt srre = (SaveResourceRepEvt) eventSync.getReplyEvent();
	    if (srre == null) {
		mse._xcp = new NullPointerException
		    ("Null Reply to SaveResourceEvt");
	    }
	    else if (srre._exception == null) {
		ResourceInfo newRi = srre._resourceInfo;

		// SAVED_ONCE and MAP_MODIFIED are removed from oldRi first so they are not copied, and
		// from newRi after the copy in case it already held them; null values are not copied.
		oldRi.removeTrans("SAVED_ONCE");
		oldRi.removeTrans("MAP_MODIFIED");
		
		// Generate New ResourceInfo
		System.out.println("***>>>            newRI id = " +
				   newRi.getResourceId().toString());
		Enumeration transKeys = oldRi.getTransKeys();
		while (transKeys.hasMoreElements()) {
		    Object key = transKeys.nextElement();
		    Object oVal = oldRi.getTrans(key);
		    if (oVal != null) {
			newRi.putTrans(key, oVal);
		    }
		}
		newRi.removeTrans("SAVED_ONCE");
		newRi.removeTrans("MAP_MODIFIED");

		// Both lock entries were copied to newRi above; they are now removed from oldRi and the
		// token read before the save is put on newRi again, so the lock follows the saved
		// resource.
		oldRi.removeTrans("CMVM_LOCK_TOKEN");
		oldRi.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
		if (oLt != null) {
		    newRi.putTrans("CMVM_LOCK_TOKEN", oLt);
		}

		try {
		    cm.setResourceInfoRef(newRi);
		    cm.setIdToNewId(newRi.getResourceId());
		    newRi.cacheResourceRef(cm);
		} catch(Exception e) {
		    System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
		    System.out.println("stack trace in CMapViewerMod::MapSaveAs");
		    e.printStackTrace();
		}
		// The title and, for a ResourceWnd, the window's ResourceInfo follow the info returned by
		// the save.
		cwnd.setTitle(newRi.getResourceName());
		if (cwnd instanceof ResourceWnd) {
		    ((ResourceWnd) cwnd).setResourceInfo(newRi);
		}
	    }
	    else {
		System.out.println("*** Error Saving the Resource: " + srre._exception.getCode());
		srre._exception.printStackTrace();
		mse._xcp = srre._exception;
	    }
	}
	catch (Exception e) {
	    if (dlg != null) { 
		dlg.setVisible(false); 
		dlg.dispose(); 
	    }
	    mse._xcp = e;
	}

	// On any failure the map is bound back to oldRi and its id, then a dialog is shown, even for a
	// background save; Yes goes to Save As with the same ri and returns its result, which replies
	// on its own or returns null for a cancel.
	if (mse._xcp != null) {
	    try {
		// If the Save returned with an Exception reset the CMap's ResourceInfo
		// to the value of oldRI.
		cm.setResourceInfoRef(oldRi);
		cm.setIdToNewId(oldRi.getResourceId());
		oldRi.cacheResourceRef(cm);
	    } catch(Exception e) {
		System.out.println("Error Trying to set the ResourceRef of the New ResourceInfo.");
		System.out.println("stack trace in CMapViewerMod::MapSaveAs");
		e.printStackTrace();
	    }

	    mse._xcp.printStackTrace();

	    String[] OptionNames = {
		_i18N.getString("Save_Error_Dialog_Yes_Text"),
		_i18N.getString("Save_Error_Dialog_No_Text")
	    };

	    int rc = CoreOptionPane.showMessage
		(cwnd,
		 _i18N.getString("Save_Error_Dialog_Title", params),
		 _i18N.getString("Save_Error_Dialog_Message"),
		 OptionNames, 
		 _i18N.getString("Save_Error_Dialog_Yes_Text"));
	    if (rc == JOptionPane.YES_OPTION) {
		return MapSaveAs(cm, ri, cwnd, csme);
	    }
	}
	// Reached on success or when the user declines Save As, so csme gets exactly one reply from
	// this method on these paths.
	if (csme != null) { csme.reply(mse); }
	return mse;
    }

    /**
     * Asks the user for a name and location and saves there through MapSave. When the target
     * differs from the map's current resource, or the map holds no lock entry or was never saved,
     * it first creates and locks the target, then releases the original lock; saving an already
     * saved map onto itself keeps the current lock and asks for none. Returns null when the dialog
     * is cancelled or the user gives up after a lock conflict, which hndlCMapSaveEvts turns into a
     * cancelled reply.
     */
    public CMapMapSavedEvt MapSaveAs(ConceptMap cm, ResourceInfo ri,
				     CoreWnd cwnd, CMapSaveMapEvt csmEvt) {
	// Have not Saved this Map Yet so need to get info and location
	// to Save Map to. Could also be the result of a "Save As".
	
	FolderFetcher folderFetcher = new FolderFetcher (_core, this);
 	
 	String userName = "";
 	String userOrg = "";
 	String userEmail = "";
 	// Name, organization and email start empty and prefill the dialog only when the settings hold
 	// a UserInfo.
 	CMapSettings bush = (CMapSettings) _core.getAppSettings();
	UserInfo uInfo = (UserInfo) bush.get("userInfo");
	if (uInfo != null) {
	    userName = uInfo.getName();
	    userOrg = uInfo.getOrganization();
	    userEmail = uInfo.getEmail();
	}

 	ResourceInfo oldRi = cm.getResourceInfoRef();
	Integer oldSavedOnce = (Integer) oldRi.getTrans("SAVED_ONCE");
	boolean bFirstSave = false;
	if (oldSavedOnce != null && oldSavedOnce.intValue() == 0) {
	    bFirstSave = true;
	}
        // ri, the info the dialog edits, gets the map's current SAVED_ONCE value when one is set.
        if (oldSavedOnce != null) {
 	    ri.putTrans("SAVED_ONCE", oldSavedOnce);
 	}

	// Show the getFileInfo Dialog
	SaveCMapDialog scMapDlg = new SaveCMapDialog (folderFetcher, ri, userName,
						      userOrg, userEmail, cwnd);
	scMapDlg.setTitle(_i18N.getString("SaveMapAs_Dialog_Title"));
 	System.out.println("***>>> OrigResInfo = "+oldRi);
	System.out.println("***>>>          ri = "+ri);
 	System.out.println("***>>> OrigResInfo.rid = "+oldRi.getResourceId());
	System.out.println("***>>>          ri.rid = "+ri.getResourceId());
	// Any result other than SAVE_SELECTED is a cancel and ends in the final null.
	int rc = scMapDlg.showDlg();
	if (rc == SaveCMapDialog.SAVE_SELECTED) {
	    ResourceInfo newRi = scMapDlg.getResultingResourceInfo();
	    System.out.println("***>>>       newRI = "+newRi);
	    System.out.println("***>>>       newRI.rid = "+newRi.getResourceId());
	    Object oLtOrig = oldRi.getTrans("CMVM_LOCK_TOKEN");
	    
	    // If the user saves over the same map that is already open
	    // then no new resource or lock is needed.
	    boolean bOverwrite = true;
	    boolean bNeedNewLock = true;
 	    // Ids are compared as strings. bOverwrite is true for a first save or a different resource
 	    // id or server; it is false only when a saved map is saved onto itself, which is also the
 	    // one case that asks MapSave for no new lock.
 	    if (bFirstSave ||
		!(newRi.getResourceId().toString().equals(oldRi.getResourceId().toString())) ||
		!(newRi.getCachedServerId().toString().equals(oldRi.getCachedServerId().toString()))) {
		bOverwrite = true;
	    }
	    else {
		bOverwrite = false;
		bNeedNewLock = false;
 		System.out.println("***>>>    bOverwrite = false");
 		System.out.println("***>>>  bNeedNewLock = false");
	    }
 	    System.out.println("***>>>     oLtOrig = "+oLtOrig);
	    

	    boolean bNeedToCreateResource = false;
	    // Example: a saved map holding a token for resource R, saved again as R on the same
	    // server, skips this block; saved as S, it creates and locks S here and then releases R's
	    // lock below.
	    if (oLtOrig == null || bOverwrite) {
		bNeedToCreateResource = true;
		// If we need a lock then just get one with
		// CreateAndLockResource and then we don't have to worry
		// about getting the ResourceReader information on the
		// ResourceInfo since that takes the LockToken but the
		// LockToken isn't received until the function returns.
		
		System.out.println(">>> CMVM - Get a lock on the new map first.");
		
		// Creation and lock come in one request so the lock is known before MapSave runs; a reply
		// without a token stores a ResourceReference, as a granted lock without token does.
		CreateAndLockResourceEvt clrEvt = new CreateAndLockResourceEvt
		    (_thisMod, newRi.getCachedServerId(), newRi.getCachedProjectId(),
		     newRi, null);

		try {
		    EventSynchronizer eventSync = new EventSynchronizer
			(_core, this, clrEvt,
			 new CreateAndLockResourceRepEvt(), -1, 1);
		    eventSync.go(0, 17);
		    
		    CreateAndLockResourceRepEvt reply = (CreateAndLockResourceRepEvt) eventSync.getReplyEvent();
		    
		    // if no exception
		    if (reply._exception == null) {
			LockToken lt = reply._lockToken;
			if (lt != null) {
			    // YES
			    System.out.println(">>> CMVM -    I got the Lock.");
			    System.out.println(">>> CMVM -    lockToken = " + lt);
			    newRi.putTrans("CMVM_LOCK_TOKEN", lt);
			}
			else {
			    newRi.putTrans("CMVM_LOCK_TOKEN", 
					   new ResourceReference (newRi.getCachedServerId(),
								  newRi.getCachedProjectId(),
								  newRi.getResourceId()));
			}
			// A successful create-and-lock also clears any pending flag on newRi and selects the
			// edit button, as a granted lock does.
			newRi.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
			// Set the edit mode lock button selected
			Enumeration tbCompInfos = cwnd.getToolBarItems();
			while (tbCompInfos.hasMoreElements()) {
			    CoreWnd.ToolbarCompInfo tbci = 
				(CoreWnd.ToolbarCompInfo) tbCompInfos.nextElement();
			    if (tbci.group.equals("EditMode")) {
				JButton editBtn = (JButton) tbci.comp;
				editBtn.setSelected(true);
				break;
			    }
			}
		    }
		    else { 
			// THERE WAS AN EXCEPTION
			System.out.println(">>> CMVM - Can't get lock on selected resource.");
			reply._exception.printStackTrace();
			
			// For a ResioXcp, code 47 asks whether to pick another target: Yes reopens this dialog
			// by recursion and No returns null as a cancel; any other code shows an error and
			// reopens the dialog. An exception that is not a ResioXcp, or one thrown by the
			// request itself, falls through to the save without a new lock.
			if (reply._exception instanceof ResioXcp) {
			    String[] nameParam = {newRi.getResourceName()};
			    switch (reply._exception.getCode()) {
			    case 47:
				System.out.println(">>> CMVM - Can't get lock because Res Already Locked.");
				String[] OptionNames = {
				    _i18N.getString("SaveAs_CMap_Locked_Dialog_Yes_Text"),
				    _i18N.getString("SaveAs_CMap_Locked_Dialog_No_Text")
				};
				int lockedRc = CoreOptionPane.showMessage
				    (cwnd,
				     _i18N.getString("SaveAs_CMap_Locked_Dialog_Title", nameParam), 
				     _i18N.getString("SaveAs_CMap_Locked_Dialog_Message", nameParam),
				     OptionNames, 
				     _i18N.getString("SaveAs_CMap_Locked_Dialog_Yes_Text"), 
				     0);
				if (lockedRc == JOptionPane.YES_OPTION) {
				    return MapSaveAs(cm, ri, cwnd, csmEvt);
				}
				return null;
			    default:
				String[] OptionNames1 = {
				    _i18N.getString("SaveAs_CMap_Lock_Error_Dialog_Ok_Text")
				};
				CoreOptionPane.showMessage
				    (cwnd,
				     _i18N.getString("SaveAs_CMap_Lock_Error_Dialog_Title", nameParam), 
				     _i18N.getString("SaveAs_CMap_Lock_Error_Dialog_Message"),
				     OptionNames1, 
				     _i18N.getString("SaveAs_CMap_Lock_Error_Dialog_Ok_Text"));

				return MapSaveAs(cm, ri, cwnd, csmEvt);
			    }
			}
		    }
		}
		catch (Exception e) {}
	    }

	    // The original lock is released only after a new resource was set up, using oldRi's
	    // project id for a LockToken; clearing oLtOrig marks it gone.
	    if (bNeedToCreateResource && oLtOrig != null) {
		// We Saved as a different Map so we should release
		// the original ResourceInfo lockToken.
		System.out.println(">>> CMVM -   Saving as a different Map so need to release original token");
		
		UnlockResourceEvt ulEvt = new UnlockResourceEvt (_thisMod);
		if (oLtOrig instanceof ResourceReference) {
		    ulEvt._serverId = ((ResourceReference) oLtOrig).getServerId();
		    ulEvt._folderId = ((ResourceReference) oLtOrig).getProjectId();
		    ulEvt._resourceId = ((ResourceReference) oLtOrig).getResourceId();
		}
		else {
		    ulEvt._serverId = ((LockToken) oLtOrig).getServerId();
		    ulEvt._folderId = oldRi.getCachedProjectId();
		    ulEvt._resourceId = ((LockToken) oLtOrig).getResourceId();
		}
		System.out.println(">>> CMVM -   2. Releasing lockToken = " + oLtOrig);
		try {_core.postModuleEvt(ulEvt);}
		catch (Exception e) {e.printStackTrace();}
		oldRi.removeTrans("CMVM_LOCK_TOKEN"); 
		oldRi.removeTrans("CMVM_REQUESTED_LOCK_TOKEN"); 
		oLtOrig = null;
	    }
	    
	    ObjectId serverId = newRi.getCachedServerId();
	    ObjectId folderId = newRi.getCachedProjectId();
	    // MapSave binds the map to newRi, saves, replies, and falls back to oldRi on failure.
	    return MapSave(cm, newRi, cwnd, csmEvt, bNeedNewLock);
	}
	return null;
    }

    /**
     * setResourceInfo
     */
    public void hndlSetResourceInfoRepEvt (SetResourceInfoRepEvt srirEvt) {
	
	// Merges an updated ResourceInfo for a cmap resource into the first open window whose map has
	// the same resource id, project id and server id, the last two required non-null on both
	// sides. Properties of the map's current info are added only where the update lacks them,
	// every transient entry including the lock and modified flags is copied over, and then the map
	// is bound to the updated info. Error replies and other MIME types are ignored.
	if (srirEvt._exception != null) {return;}
	if (!srirEvt._resourceInfo.getResourceMIMETypeRef().
	    toString().equalsIgnoreCase("x-cmap/x-storable")) {
	    return;
	}
	try {
	    Enumeration cmapWnds = 
		_core.getAllWndInstances("CMapWnd");
	    while (cmapWnds.hasMoreElements()) {
		CMapWnd wnd = (CMapWnd) cmapWnds.nextElement();
		ResourceInfo ri = 
		    wnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		if (ri.getResourceId().equals(srirEvt._resourceInfo.getResourceId()) &&
		    ri.getCachedProjectId() != null && 
		    srirEvt._resourceInfo.getCachedProjectId() != null &&
		    ri.getCachedProjectId().equals(srirEvt._resourceInfo.getCachedProjectId()) &&
		    ri.getCachedServerId() != null && 
		    srirEvt._resourceInfo.getCachedServerId() != null && 
		    ri.getCachedServerId().equals(srirEvt._resourceInfo.getCachedServerId())) {
		    Enumeration keys = ri.getKeys();
		    while (keys.hasMoreElements()) {
			Object key = keys.nextElement();
			srirEvt._resourceInfo.putIfNotThere(key.toString(), ri.get(key.toString()));
		    }		    
		    Enumeration transKeys = ri.getTransKeys();
		    while (transKeys.hasMoreElements()) {
			Object tKey = transKeys.nextElement();
			srirEvt._resourceInfo.putTrans(tKey.toString(), ri.getTrans(tKey.toString()));
		    }
		    wnd._cmc.getGraphicalConceptMapRef().getConceptMapRef().setResourceInfoRef(srirEvt._resourceInfo);
		    break;
		}
	    }
	} catch (Exception e) {e.printStackTrace();}
    }

    /**
     * hndlReplaceVisibleMapEvt
     */
    public void hndlReplaceVisibleMapEvt(CMapReplaceVisibleMapEvt rvme) {
	// Swaps the map shown in a component for another and replies with a
	// CMapReplaceVisibleMapRepEvt, carrying an exception for missing input. Lock state is kept
	// when both infos name the same server:project:resource string, for example S1:F2:R3 on both
	// sides, and otherwise the old lock is released. Selected entities are deselected and
	// announced before the swap, then the window's ResourceInfo and title follow the new map.
	CMapReplaceVisibleMapRepEvt rep = new CMapReplaceVisibleMapRepEvt (_thisMod);
	
	if (rvme._cmap == null || rvme._cmapComp == null) {
	    rep._xcp = new NullPointerException ("Invalid Parameters _cmap or _cmapComp == null");
	    rvme.reply(rep);
	    return;
	}

	GraphicalConceptMap gcm = (GraphicalConceptMap) 
	    rvme._cmap.getSelectedGraphicalRepRef();
	if (gcm == null) {
	    rep._xcp = new NullPointerException ("No GraphicalConceptMap for _cmap");
	    rvme.reply(rep);
	    return;
	}

	ResourceInfo oldRi = rvme._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	String oldRiName = oldRi.getCachedServerId().toString() + ":" + oldRi.getCachedProjectId().toString() + ":" + oldRi.getResourceId().toString();
	ResourceInfo newRi = rvme._cmap.getResourceInfoRef();
	String newRiName = newRi.getCachedServerId().toString() + ":" + newRi.getCachedProjectId().toString() + ":" + newRi.getResourceId().toString();
	
	// Make sure the New ResourceInfo has the Locking status.
	Object oLtOrig = oldRi.getTrans("CMVM_LOCK_TOKEN");
	Integer cmvmReqLt = (Integer) oldRi.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
		
	// If it is the same map keep its locking status, otherwise
	// release the lock of the old map.
	if (oldRiName.equals(newRiName)) {
	    if (oLtOrig != null) {
		newRi.putTrans("CMVM_LOCK_TOKEN", oLtOrig);
	    }
	    if (cmvmReqLt != null) {
		newRi.putTrans("CMVM_REQUESTED_LOCK_TOKEN", cmvmReqLt);
	    }
	}
	else {
	    if (oLtOrig != null) {
		// We Replaced CMap with a new one so we should release
		// the original ResourceInfo lockToken.
		UnlockResourceEvt ulEvt = new UnlockResourceEvt (_thisMod);
		if (oLtOrig instanceof ResourceReference) {
		    ulEvt._serverId = ((ResourceReference) oLtOrig).getServerId();
		    ulEvt._folderId = ((ResourceReference) oLtOrig).getProjectId();
		    ulEvt._resourceId = ((ResourceReference) oLtOrig).getResourceId();
		}
		else {
		    ulEvt._serverId = ((LockToken) oLtOrig).getServerId();
		    ulEvt._folderId = oldRi.getCachedProjectId();
		    ulEvt._resourceId = ((LockToken) oLtOrig).getResourceId();
		}
		System.out.println(">>> CMVM -   3. Releasing lockToken = " + oLtOrig);
		try {_core.postModuleEvt(ulEvt);}
		catch (Exception e) {e.printStackTrace();}
		oldRi.removeTrans("CMVM_LOCK_TOKEN");
		oldRi.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
	    }
 	}

	// The selection is copied to a Vector before unSelectAllGraphicalEntitys so the deselection
	// event can list what was selected.
	Vector selectedEntities = new Vector ();
	Enumeration entities = rvme._cmapComp.getSelectedGraphicalEntitys();
	while (entities.hasMoreElements()) {
	    selectedEntities.add(entities.nextElement());
	}

	if (!(selectedEntities.isEmpty())) {
	    rvme._cmapComp.unSelectAllGraphicalEntitys();

	    CMapVectorOfEntitiesDeselectedEvt evt = new CMapVectorOfEntitiesDeselectedEvt (_thisMod);
	    evt._vEntities = selectedEntities;
	    evt._ge = null; // If a single GraphicalNode was unselected
			    // we could send it here (evt._ge).
	    evt._cmapComp = rvme._cmapComp;
	    
	    try {_core.postModuleEvt(evt);}
	    catch (Exception e) {e.printStackTrace();}
	}

	rvme._cmapComp.setGraphicalConceptMap(gcm);
	rvme._cmapComp.redrawAll();
	CMapWnd wnd = (CMapWnd) rvme._cmapComp.getContainingCoreWnd();
	if (wnd != null) {
	    
	    if (newRi != null) {
		String title = newRi.getResourceName();
		if (wnd instanceof ResourceWnd) {
		    ((ResourceWnd) wnd).setResourceInfo(newRi);
		}
		wnd.setTitle(title);
	    }
	}
	rep._cmapComp = rvme._cmapComp;
	rvme.reply(rep);
	return;
    }

    /**
     * Generates structure for concept map view
     * (CMapComponent).
     *
     * @return the CMapComponent to be displayed.
     */
    protected CMapComponent generateCMapComp (ConceptMap cmap) {
	GraphicalConceptMap gcm = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
	CMapComponent cmapComp = new CMapComponent(gcm);

	return cmapComp;
    }

    public JComponent getComponentWithDisplayedResource(URL resourceURL, MIMEType mType,
							ProgressReporter progressReporter,
							String viewerSpecification,
							Hashtable viewerData) {
	// ignore (for now)
	return null;
    }
    public JComponent getComponentWithDisplayedResource(URL resourceURL, ResourceInfo resInfo,
							ProgressReporter progressReporter,
							String viewerSpecification,
							Hashtable viewerData) {
	// ignore (for now)
	return null;
    }
    public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mType,
							ProgressReporter progressReporter,
							String viewerSpecification,
							Hashtable viewerData) {
	// ignore (for now)
	return null;
    }
    /**
     * Builds a layered component for a ConceptMap without a window: the map layer is named from
     * the bundle, the layer manager is sized to the canvas, and CMapRegisterListenersEvt is posted
     * with the component; any other resource type, or a failure to post, returns null.
     */
    public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo,
							ProgressReporter progressReporter,
							String viewerSpecification,
							Hashtable viewerData) {
	//if bad parms return null
	if (!(resource instanceof ConceptMap)) {return null;}
	
	LayerManagerComponent layerMgr = 
	    new LayerManagerComponent ();
	
	// Create the CMapComp
	CMapComponent cmapComp = 
	    generateCMapComp((ConceptMap) resource);
	cmapComp.setName(_i18N.getString("Default_CMap_Layer_Name"));
	
	// Add it to the LayerManger.
	layerMgr.addLayer(cmapComp);
	layerMgr.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(),
			 cmapComp.getGraphicalConceptMapRef().getCanvasHeight());
	
	// Get the listeners if possible.
	CMapRegisterListenersEvt listeners = new CMapRegisterListenersEvt (this);
	listeners._cmapComp = cmapComp;
	try {
	    _core.postModuleEvt(listeners);
	}
	catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}

	return layerMgr;
    }
    public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader,
							ProgressReporter progressReporter,
							String viewerSpecification,
							Hashtable viewerData){
        // Reads the map including its parts and shows it through the Resource variant; any
        // exception is printed and gives null.
        try {
            ResourceInfo resInfo = resourceReader.getResourceInfo();
	    Resource r = readResourceWithPartReaders(resourceReader);
            return getComponentWithDisplayedResource(r,
						     resInfo,
						     progressReporter,
						     viewerSpecification,
						     viewerData);
	}
	    
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public ResourceWnd getWindowWithDisplayedResource(URL resourceURL, ResourceInfo resInfo,
						      ProgressReporter progressReporter,
						      String viewerSpecification,
						      Hashtable viewerData){
	// ignore (for now)
	return null;
    }

    /**
     * When set, getWindowWithDisplayedResource shows a new map by replacing the one in this window
     * instead of creating another; close polling sets it to null.
     */
    protected CMapWnd _cwnd = null;

    /**
     * Creates a CMapWnd for a ConceptMap: sets icon and title, adds the edit-mode button in
     * toolbar group EditMode, builds the map layer and posts CMapRegisterListenersEvt. A
     * never-saved map starts with the button selected, since it needs no lock to be edited.
     * Returns null for other resource types, when a reusable window exists, or when window
     * creation or the listener post fails.
     */
    public ResourceWnd getWindowWithDisplayedResource(Resource resource, ResourceInfo resInfo,
						      ProgressReporter progressReporter,
						      String viewerSpecification,
						      Hashtable viewerData) {
	//if bad parms return null
	if(!(resource instanceof ConceptMap)) {return null;}

	// The reuse path returns null after posting; the replacement is done by
	// hndlReplaceVisibleMapEvt.
	if (_cwnd != null) {
	    CMapReplaceVisibleMapEvt evt = new CMapReplaceVisibleMapEvt (_thisMod);
	    evt._cmap = (ConceptMap) resource;
	    evt._cmapComp = _cwnd.getCMapComponentInFocus();
	    try {_core.postModuleEvt(evt);}
	    catch (Exception e) {e.printStackTrace();}
	    _cwnd.toFront();
	    return null;
	}

	CMapWnd wnd = null;
	try {
	    wnd = (CMapWnd) _core.createWnd("CMapWnd", false);
	} catch (Exception e) {
	    e.printStackTrace();
	    return null;
	}
	if(wnd!=null) {
	    String title = resInfo.getResourceName();
	    wnd.setIcon(_icon); //need to create auto icon factory, if icon not specified.

	    MyEditModeBtn editModeBtn = new MyEditModeBtn(this);
	    editModeBtn._cwnd = wnd;
	    // EditMode is the group the lock handlers and MapSaveAs search the toolbar for to select
	    // this button.
	    wnd.addToolBarItem(editModeBtn, 0, 1,
				       0,
				       "EditMode");
	    Integer savedOnce = (Integer) resInfo.getTrans("SAVED_ONCE");
	    if (savedOnce != null && savedOnce.intValue() == 0) {
		editModeBtn.setSelected(true);
	    }

 	    wnd.setTitle(title);
	    LayerManagerComponent components=new LayerManagerComponent ();
	    
	    // Create the CMapComp
	    CMapComponent cmapComp = 
		generateCMapComp((ConceptMap) resource);
	    cmapComp.setName(_i18N.getString("Default_CMap_Layer_Name"));

	    // Should we show what to do?
	    if (viewerSpecification != null &&
		viewerSpecification.equalsIgnoreCase("show.initial.background.help")) {
		cmapComp.setShowInitialBackgroundHelp(true);
	    }

	    // Add it to the LayerManger.
	    components.addLayer(cmapComp);
	    components.setSize(cmapComp.getGraphicalConceptMapRef().getCanvasWidth(),
			       cmapComp.getGraphicalConceptMapRef().getCanvasHeight());
	    
 	    wnd.setLayerManger(components);

	    // Get the listeners if possible.
	    CMapRegisterListenersEvt listeners = new CMapRegisterListenersEvt (this);
	    listeners._cmapComp = cmapComp;
	    try {
		_core.postModuleEvt(listeners);
	    }
	    catch (Exception e) {
		e.printStackTrace();
		return null;
	    }
	}
	return wnd;
    }

    /**
     * Reads the principal resource, then lets each PartReaderInfo's part reader add its data from
     * the secondary readers in list order. A part reader that throws is printed and skipped, so
     * the map comes back with its other parts; with no part list or no secondary readers the
     * principal resource is returned alone.
     */
    public Resource readResourceWithPartReaders(ResourceReader reader) throws Exception{
        Resource resource = reader.readResource();
        Vector partReaderInfos = (Vector)reader.get("part.Reader.Infos");
        Hashtable secondaryResourceReaders = reader.getSecondaryResourceReaders();

	if(partReaderInfos!=null && secondaryResourceReaders!=null && !secondaryResourceReaders.isEmpty()){
	    for(int i=0;i<partReaderInfos.size();i++){
		PartReaderInfo partInfo = (PartReaderInfo)partReaderInfos.elementAt(i);
		try{
		    partInfo.getPartReader().readData(resource, secondaryResourceReaders);
		}
		catch(Exception e){
		    e.printStackTrace();
		    continue;
		}
	    }
	    return resource;
	}
	else{
	    return resource;
	}
    }
    
    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader,
						      ProgressReporter progressReporter,
						      String viewerSpecification,
						      Hashtable viewerData){
        try {
            // Same read as the component variant, ending in a window; failures give null.
            ResourceInfo resInfo = resourceReader.getResourceInfo();
	    Resource r = readResourceWithPartReaders(resourceReader);
            return getWindowWithDisplayedResource(r,
						  resInfo,
						  progressReporter,
						  viewerSpecification,
						  viewerData);
	}
	    
        catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks to save each unsaved map before the desktop terminates.
     *
     */
    protected static class HNDLCMapChangedAndExitingDLG extends Thread {
	/**
	 * Set before start to the windows whose maps were modified when termination was requested.
	 */
	public Vector _vUnsavedMaps;
	
	private final CMapViewerMod owner;

	protected HNDLCMapChangedAndExitingDLG(CMapViewerMod parent) {
	    owner = parent;
	    _vUnsavedMaps = null;
	}

	/**
	 * Asks about each window in order and stops at the first one RequestChangesBeSaved reports as
	 * staying open, leaving the desktop running; a window whose check throws is printed and
	 * skipped. Only when every window is settled does it call terminate. Example: of three maps,
	 * saving the first and choosing No for the second closes both, and Cancel on the third stops
	 * before terminate.
	 */
	public void run() {
	    if (_vUnsavedMaps == null || _vUnsavedMaps.isEmpty()) {return;}

	    for (int i = 0; i < _vUnsavedMaps.size(); i++) {
		try {
		    CMapWnd wnd = (CMapWnd) _vUnsavedMaps.elementAt(i);
		    ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		    ResourceInfo ri = cm.getResourceInfoRef();
		    boolean bExit = owner.RequestChangesBeSaved(wnd, ri);
		    if (!bExit) { return; }
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }

	    // if got here then we should terminate the Desktop.
	    try {
		owner._core.terminate();
	    }
	    catch (Exception e) {}
	}

    }

    /**
     * Runs the save question for one window after close polling has vetoed the close; _wnd and _ri
     * must be set before start.
     */
    protected static class HNDLCMapChangedDLG extends Thread {
	public CMapWnd _wnd;
	public ResourceInfo _ri;
	
	private final CMapViewerMod owner;

	protected HNDLCMapChangedDLG(CMapViewerMod parent) {
	    owner = parent;
	}

	public void run() {
	    // RequestChangesBeSaved destroys the window itself when the close may go ahead, so its
	    // result is not needed here.
	    owner.RequestChangesBeSaved(_wnd, _ri);
	}

    }

    /**
     * Saves every modified CMapWnd map in the background, one blocking CMapSaveMapEvt at a time,
     * skipping maps with SAVED_ONCE 0 because hndlCMapSaveEvts would send them to the Save As
     * dialog. Each canvas is shrunk to fit before saving, and errors are only printed so the
     * remaining maps are still tried.
     */
    public void hndlAutoSaveNowEvt(AutoSaveNowEvt asnEvt) {
	Enumeration cmapViewerWnds = null;

	try {
 	    cmapViewerWnds = _core.getAllWndInstances("CMapWnd");
 	} catch (Exception ex) {
 	    //did not find any instances of CMapWnd on the desktop
 	}
	
 	if (cmapViewerWnds == null) {
	    return;
	} else {
	    while (cmapViewerWnds.hasMoreElements()) {
		try {
		    CMapWnd wnd = (CMapWnd) cmapViewerWnds.nextElement();
		    ConceptMap cm = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		    ResourceInfo ri = cm.getResourceInfoRef();
		    Integer changed = (Integer) ri.getTrans("MAP_MODIFIED");
		    Integer savedOnce = (Integer) ri.getTrans("SAVED_ONCE");
		    if (changed != null && changed.intValue() == 1 &&
			(savedOnce == null || (savedOnce != null && savedOnce.intValue() != 0))) {
			try {
			    CMapSaveMapEvt csme = new CMapSaveMapEvt (_thisMod);
			    csme._cmapComp = wnd.getCMapComponentInFocus();
			    csme._cmapComp.shrinkCanvasToFit();
			    // _bBackground suppresses MapSave's progress dialog; its error dialog is still
			    // shown on failure.
			    csme._bBackground = true;
			    try {
				EventSynchronizer eventSync = new EventSynchronizer 
				    (_core, this, csme, 
				     new CMapMapSavedEvt (), -1, 1);
				eventSync.go(0, 17);  // Block for reply
				CMapMapSavedEvt mse = 
				    (CMapMapSavedEvt) eventSync.getReplyEvent();
				if (mse._xcp != null) {
				    System.out.println
					(">>> CMVM - Error trying to save the map 1.");
				    mse._xcp.printStackTrace();
				}
			    }
			    catch (Exception e) {
				System.out.println
				    (">>> CMVM - Error trying to save the map 2.");
				e.printStackTrace();
			    }
			}
			catch (Exception e) {
			    System.out.println
				(">>> CMVM - Error trying to save the map 3.");
			    e.printStackTrace();
			}
		    }
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    /**
     * returns true if the window may be closed
     *
     */
    public boolean RequestChangesBeSaved(CMapWnd wnd, ResourceInfo ri) {
	// Asks whether to save a changed map and returns true only when the window was destroyed. Yes
	// saves through a blocking CMapSaveMapEvt and, on success, releases the lock and destroys the
	// window; a failed or cancelled save returns false. No drops the modified and never-saved
	// markers, releases any lock and destroys the window. Cancel, or a closed dialog, keeps it
	// open.
	String[] nameParam = {ri.getResourceName()};

	String[] OptionNames = {
	    _i18N.getString("Save_Changes_Dialog_Yes_Text"),
	    _i18N.getString("Save_Changes_Dialog_No_Text"),
	    _i18N.getString("Save_Changes_Dialog_Cancel_Text")
	};

	// Bring the window to front 
	wnd.toFront();
	
	int rc = CoreOptionPane.showMessage
	    (wnd,
	     _i18N.getString("Save_Changes_Dialog_Title"),
	     _i18N.getString("Save_Changes_Dialog_Message", nameParam),
	     OptionNames,
	     _i18N.getString("Save_Changes_Dialog_Yes_Text"));

	switch (rc) {
	case JOptionPane.YES_OPTION:
	    // YES to Saving the Map first.
	    CMapSaveMapEvt csme = new CMapSaveMapEvt (_thisMod);
	    csme._cmapComp = wnd.getCMapComponentInFocus();
	    csme._cmapComp.shrinkCanvasToFit();
	    try {
		EventSynchronizer eventSync = new EventSynchronizer 
		    (_core, this, csme, 
		     new CMapMapSavedEvt (), -1, 1);
		eventSync.go(0, 17);  // Block for reply
		CMapMapSavedEvt mse = 
		    (CMapMapSavedEvt) eventSync.getReplyEvent();
		if (mse._xcp == null) {
		    // Release the lock of the saved map and close the window.
		    ConceptMap cm = mse._cmapComp.getGraphicalConceptMapRef().getConceptMapRef();
		    ResourceInfo ri2 = cm.getResourceInfoRef();

		    Object oLt = ri2.getTrans("CMVM_LOCK_TOKEN");
		    if (oLt != null) {
			UnlockResourceEvt ulEvt = new UnlockResourceEvt (_thisMod);
			if (oLt instanceof ResourceReference) {
			    ulEvt._serverId = ((ResourceReference) oLt).getServerId();
			    ulEvt._folderId = ((ResourceReference) oLt).getProjectId();
			    ulEvt._resourceId = ((ResourceReference) oLt).getResourceId();
			}
			else {
			    ulEvt._serverId = ((LockToken) oLt).getServerId();
			    ulEvt._folderId = ri2.getCachedProjectId();
			    ulEvt._resourceId = ((LockToken) oLt).getResourceId();
			}
			System.out.println(">>> CMVM -   4. Releasing lockToken = " + oLt);
			try {_core.postModuleEvt(ulEvt);}
			catch (Exception e) {e.printStackTrace();}
			ri2.removeTrans("CMVM_LOCK_TOKEN"); 
			ri2.removeTrans("CMVM_REQUESTED_LOCK_TOKEN"); 
		    }
		    _core.destroyWnd(wnd);
		    return true;
		}
		else {
		    System.out.println
			(">>> CMVM - Error trying to save the map 1.");
		    mse._xcp.printStackTrace();
		}
	    }
	    catch (Exception e) {
		System.out.println
		    (">>> CMVM - Error Savomg Map 2.");
		e.printStackTrace();
	    }
	    return false;
	case JOptionPane.NO_OPTION:
	    // NO to Saving the Map first.
	    ri.removeTrans("SAVED_ONCE");
	    ri.removeTrans("MAP_MODIFIED");
	    
 	    try {
		Object oLt = ri.getTrans("CMVM_LOCK_TOKEN");
		if (oLt != null) {
		    UnlockResourceEvt ulEvt = new UnlockResourceEvt (_thisMod);
		    if (oLt instanceof ResourceReference) {
			ulEvt._serverId = ((ResourceReference) oLt).getServerId();
			ulEvt._folderId = ((ResourceReference) oLt).getProjectId();
			ulEvt._resourceId = ((ResourceReference) oLt).getResourceId();
		    }
		    else {
			ulEvt._serverId = ((LockToken) oLt).getServerId();
			ulEvt._folderId = ri.getCachedProjectId();
			ulEvt._resourceId = ((LockToken) oLt).getResourceId();
		    }
		    System.out.println(">>> CMVM -   5. Releasing lockToken = " + oLt);
		    try {_core.postModuleEvt(ulEvt);}
		    catch (Exception e) {e.printStackTrace();}
		    ri.removeTrans("CMVM_LOCK_TOKEN"); 
		    ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN"); 
		}
		_core.destroyWnd(wnd);
	    }
 	    catch (Exception e) {
 		e.printStackTrace();
 	    }
	    return true;
	case JOptionPane.CANCEL_OPTION:
	default:
	    // Cancel: keep the window open.
	    break;
	}
	return false;
    }

    /**
     * Simple mechanism to generate window with initial state for client convenience 
     *
     * @return the ConceptMap to be displayed.
     */
    private ConceptMap generateDefaultMap() {
	// Builds a sample map in memory: six concepts, one linking phrase joining the first two
	// concepts through two connections, four style sheets, and graphical positions on a 500 by 500
	// canvas. Any exception is printed and the map is returned as far as it was built.
	ConceptMap cm = new ConceptMap ();
	ResourceInfo ri =
	    new ResourceInfo (cm, "Plants", "Simple Map", "Jane Sample", "Jane Sample",
			      new MIMEType ("x-cmap", "x-storable"));
	cm.setResourceInfoRef(ri);

	DrawingContext dc = new DrawingContext ();
	try {
	    Concept cLeft = new Concept ("Plants");
	    cm.addConceptRef(cLeft);
	    Concept cRight = new Concept ("Leaves\nAnd\nRoots.");
	    cm.addConceptRef(cRight);
	    Concept cNewLeft = new Concept ("wwwww");
	    cm.addConceptRef(cNewLeft);
	    Concept cNewRight = new Concept ("WWWWW");
	    cm.addConceptRef(cNewRight);
	    Concept cNewLeftWg = new Concept ("ggygg");
	    cm.addConceptRef(cNewLeftWg);
	    Concept cNewRightWg = new Concept ("WgWyWg");
	    cm.addConceptRef(cNewRightWg);
	    LinkingPhrase link = new LinkingPhrase ("Have");
	    cm.addLinkingPhraseRef(link);
	    // Each connection is registered on both of its ends and in the map.
	    Connection con = new Connection (cLeft, link);
	    cLeft.addOutgoingConnectionRef(con);
	    link.addIncomingConnectionRef(con);
	    cm.addConnectionRef(con);
	    Connection con2 = new Connection (link, cRight);
	    link.addOutgoingConnectionRef(con2);
	    cRight.addIncomingConnectionRef(con2);
	    cm.addConnectionRef(con2);

	    // Now make the StyleSheet
	    ExtColor transColor = new ExtColor (Color.black);
	    transColor.setTransparent(true);
	    StyleSheet linkingPhraseSheet = new StyleSheet ();
	    // Border Shape
	    linkingPhraseSheet.put ("nlk.base.graphicallinkingphrase.border.shape",
			       new Integer (3));
	    // Transparent Background
	    linkingPhraseSheet.put
		("nlk.base.graphicallinkingphrase.background.color", transColor);
	    // Boarder Shape
	    linkingPhraseSheet.put ("nlk.base.graphicalconcept.border.shape",
			       new Integer (3));
	    // Border Line Thickness
	    linkingPhraseSheet.put ("nlk.base.graphicalconcept.line.thickness",
			    new Integer (2));
	    // Border Line Type
	    linkingPhraseSheet.put ("nlk.base.graphicalconcept.line.type",
			    new Integer (4));
	    // Transparent Background
	    linkingPhraseSheet.put
		("nlk.base.graphicalconcept.background.color", transColor);
	    // Connection Line Type
	    linkingPhraseSheet.put ("nlk.base.graphicalconnection.line.type",
			    new Integer (3));
	    // Connection Line Style
	    linkingPhraseSheet.put ("nlk.base.graphicalconnection.line.style",
			    new Integer (4));
	    // Connection Line Thickness
	    linkingPhraseSheet.put ("nlk.base.graphicalconnection.line.thickness", 
			    new Integer (5));

	    StyleSheet conceptSheet = new StyleSheet ();
	    // Boarder Thickness
	    conceptSheet.put ("nlk.base.graphicalconcept.line.thickness",
			    new Integer (2));
	    // Boarder Shape
	    conceptSheet.put ("nlk.base.graphicalconcept.border.shape",
			       new Integer (2));
	    // Boarder Line Type
	    conceptSheet.put ("nlk.base.graphicalconcept.line.type",
			    new Integer (5));
	    // Transparent Background
	    conceptSheet.put
		("nlk.base.graphicalconcept.background.color", transColor);
	    // Background Bitmap
	    // Bitmap draw mode
	    conceptSheet.put ("nlk.base.graphicalconcept.background.bitmap.draw_mode",
			    new Integer(5));
	    // Bitmap horizontal alignment
	    conceptSheet.put ("nlk.base.graphicalconcept.background.bitmap.horizontal_alignment",
			    new Integer(2));
	    // Bitmap vertical alignment
	    conceptSheet.put ("nlk.base.graphicalconcept.background.bitmap.vertical_alignment",
			    new Integer(4));
	    // Insets
	    conceptSheet.put ("nlk.base.graphicalconcept.insets",
			    new ExtInsets (15, 15, 15, 15));
	    // Text horizontal alignment
	    conceptSheet.put ("nlk.base.graphicalconcept.text.horizontal_alignment",
			    new Integer(2));
	    // Text vertical alignment
	    conceptSheet.put ("nlk.base.graphicalconcept.text.vertical_alignment",
			    new Integer(4));
	    conceptSheet.put ("nlk.base.graphicalconnection.line.style", new Integer
			    (2));

	    // Map Bitmap

	    StyleSheet conceptMapSheet = new StyleSheet ();
	    // Connection Direction
	    conceptMapSheet.put("nlk.base.graphicalconnection.direction",
				new Integer
				(3));
	    // Bitmap draw mode
	    conceptMapSheet.put ("nlk.base.graphicalconceptmap.background.bitmap.draw_mode",
			    new Integer(2));
	    // Bitmap horizontal alignment
	    conceptMapSheet.put ("nlk.base.graphicalconceptmap.background.bitmap.horizontal_alignment",
			    new Integer(1));
	    // Bitmap vertical alignment
	    conceptMapSheet.put ("nlk.base.graphicalconceptmap.background.bitmap.vertical_alignment",
			    new Integer(1));

	    // The bitmaps are optional; each is put into its sheet only when getImageIcon returns
	    // non-null, which it does unless reading throws.
	    ExtImageIcon mapBitmap = getImageIcon("images"+File.separator+"cloudtile.jpg");
	    if (mapBitmap != null) {
		conceptMapSheet.put ("nlk.base.graphicalconceptmap.background.bitmap",
				mapBitmap);
	    }
	    ExtImageIcon ytree1Icon = getImageIcon("images"+File.separator+"snowflake.gif");
	    if (ytree1Icon != null) {
		conceptSheet.put ("nlk.base.graphicalconcept.background.bitmap",
				ytree1Icon);
	    }
 
	    GraphicalConceptMap gcm = new GraphicalConceptMap (cm);
	    gcm.setCanvasWidth(500);
	    gcm.setCanvasHeight(500);
	    gcm.setStyleSheet(conceptMapSheet);
	    dc.styleSheet = gcm.getStyleSheet();
	    GraphicalConcept gcLeft = new GraphicalConcept (cLeft);
	    gcLeft.setX(120);
	    gcLeft.setY(140);
	    gcLeft.setGraphicalConceptMapRef(gcm);
	    gcLeft.setStyleSheet(conceptSheet);
	    cLeft.addGraphicalRepRef(gcm, gcLeft);

	    GraphicalLinkingPhrase gcLink = new GraphicalLinkingPhrase (link);
	    gcLink.setX(300);
	    gcLink.setY(300);
	    gcLink.setGraphicalConceptMapRef(gcm);
	    gcLink.setStyleSheet(linkingPhraseSheet);
	    link.addGraphicalRepRef(gcm, gcLink);

	    GraphicalConcept gcRight = new GraphicalConcept (cRight);
	    gcRight.setX(400);
	    gcRight.setY(400);
	    gcRight.setGraphicalConceptMapRef(gcm);
	    gcRight.setStyleSheet(linkingPhraseSheet);
	    cRight.addGraphicalRepRef(gcm, gcRight);

	    GraphicalConnection gcon = new GraphicalConnection (con);
	    gcon.setFirstGraphicalNodeRef(gcLeft);
	    gcon.setSecondGraphicalNodeRef(gcLink);
	    gcon.setFirstNodeConnectionPointPos(6);
	    gcon.setSecondNodeConnectionPointPos(1);
	    gcon.addControlPointRef(new ExtPoint (400, 100));
	    gcon.setStyleSheet(conceptSheet);
	    con.addGraphicalRepRef(gcm, gcon);

	    GraphicalConnection gcon2 = new GraphicalConnection (con2);
	    gcon2.setFirstGraphicalNodeRef(gcLink);
	    gcon2.setSecondGraphicalNodeRef(gcRight);
	    gcon2.setFirstNodeConnectionPointPos(5);
	    gcon2.setSecondNodeConnectionPointPos(8);

	    ExtPoint point = new ExtPoint (382,500);
	    gcon2.addControlPointRef(new ExtPoint (300, 400));
	    gcon2.addControlPointRef(point);

	    gcon2.setStyleSheet(linkingPhraseSheet);
	    con2.addGraphicalRepRef(gcm, gcon2);

// Now for the Word G.E.'s

	    StyleSheet wordSheet = new StyleSheet ();
	    // Boarder Thickness
	    wordSheet.put ("nlk.base.graphicalconcept.line.thickness",
			    new Integer (2));
	    // Text Name
	    wordSheet.put ("nlk.base.graphicalconcept.text.font.name",
			    "SanSerif");
	    // Text Size
	    wordSheet.put ("nlk.base.graphicalconcept.text.font.size",
			    new Integer (12));

	    // The four extra concepts share wordSheet and stack at x 400 from y 20 in steps of 40, up
	    // to y 140.
	    GraphicalConcept gcNLeft = new GraphicalConcept (cNewLeft);
	    gcNLeft.setX(400);
	    gcNLeft.setY(20);
	    gcNLeft.setGraphicalConceptMapRef(gcm);
	    gcNLeft.setStyleSheet(wordSheet);
	    cNewLeft.addGraphicalRepRef(gcm, gcNLeft);

	    GraphicalConcept gcNRight = new GraphicalConcept (cNewRight);
	    gcNRight.setX(400);
	    gcNRight.setY(60);
	    gcNRight.setGraphicalConceptMapRef(gcm);
	    gcNRight.setStyleSheet(wordSheet);
	    cNewRight.addGraphicalRepRef(gcm, gcNRight);

	    GraphicalConcept gcNLeftWg = new GraphicalConcept (cNewLeftWg);
	    gcNLeftWg.setX(400);
	    gcNLeftWg.setY(100);
	    gcNLeftWg.setGraphicalConceptMapRef(gcm);
	    gcNLeftWg.setStyleSheet(wordSheet);
	    cNewLeftWg.addGraphicalRepRef(gcm, gcNLeftWg);

	    GraphicalConcept gcNRightWg = new GraphicalConcept (cNewRightWg);
	    gcNRightWg.setX(400);
	    gcNRightWg.setY(140);
	    gcNRightWg.setGraphicalConceptMapRef(gcm);
	    gcNRightWg.setStyleSheet(wordSheet);
	    cNewRightWg.addGraphicalRepRef(gcm, gcNRightWg);
	} catch (Exception e) {e.printStackTrace();}
	return cm;
    }

   /**
     * Retrieves an image as <code>ExtImageIcon</code> from the
     * resources next to the CMapWnd class
     * 
     * @param resource    Resource to retrieve
     * @return            <code>ExtImageIcon</code> containing requested
     *                    resource
     */
    private static ExtImageIcon getImageIcon
	(String resource) {
	// The resource is looked up next to the CMapWnd class. The code waits in 50 ms steps while
	// available() reports 0, then reads the stream to its end.
	byte[] data=null;
	try{ 
	    // Get resource
	    InputStream istream=
		Class.forName("nlk.cmap.CMapWnd").getResourceAsStream(resource);
	    // getResourceAsStream on the CMapWnd class resolves a relative name against that class's
	    // package; a missing resource gives a null stream, leaves data null, and an ExtImageIcon
	    // is still built from it.
	    if (istream!=null)
	    {
		// Get data
		istream.available();
		int d;
		// block until data is available
		while((d=istream.available())==0)
		{
		    try
		    {
			Thread.sleep(50);
		    }
		    catch (InterruptedException e)
		    {
		    }
		}

		// The first non-zero available() count sizes both the buffer and the stream's initial
		// capacity; reading continues until read returns -1, so with 4096 bytes available a
		// 10000-byte image needs at least three reads.
		ByteArrayOutputStream bout = new ByteArrayOutputStream (d);
		byte[] buf = new byte[d];
		int n;
		while ((n = istream.read(buf)) != -1) {
		    bout.write(buf, 0, n);
		}
		data=bout.toByteArray();
		istream.close();
	    }
	}
	catch (Exception e)
	{
	    System.out.println("Error: IOException "+e);
	    e.printStackTrace();
	    // Any exception, including one from Class.forName, yields null instead of an icon.
	    return null;
	}
	return (new ExtImageIcon(data));
    }


    /**
     * Toolbar toggle for the edit lock of its window's map; the selected state is set by code,
     * because a JButton does not toggle its selection on a click. _cwnd must be set after
     * construction, and while it is null clicks do nothing.
     */
    public static class MyEditModeBtn extends JButton 
	implements ActionListener, ChangeListener {
	public CMapWnd _cwnd;

	private final CMapViewerMod owner;

	public MyEditModeBtn (CMapViewerMod parent) {
	    owner = parent;
	    _cwnd = null;
	    setIcon(browseModeIcon);
	    setSelectedIcon(editModeIcon);
   	    setBorderPainted(false);
 	    setFocusPainted(false);
 	    setRolloverEnabled(false);
 	    setContentAreaFilled(false);
 	    setText(null);
 	    setIconTextGap(0);
 	    setToolTipText(parent._i18N.getString("GetEditLock"));
	    // The size is fixed at the icon size plus 4 in each direction, so a 16 by 16 icon gives a
	    // 20 by 20 button.
	    Dimension dim = new Dimension (0, 0);
	    dim.width = editModeIcon.getIconWidth() + 4;
	    dim.height = editModeIcon.getIconHeight() + 4;
	    setMinimumSize(dim);
	    setMaximumSize(dim);
	    setPreferredSize(dim);

	    addActionListener(this);
	    addChangeListener(this);
	}

	/**
	 * Keeps the tooltip in step with the selection, which the lock handlers also change: selected
	 * offers releasing the lock, unselected offers getting one.
	 */
	public void stateChanged(ChangeEvent e) {
	    JButton btn = (JButton) e.getSource();
	    String toolTip = "";
	    if (btn.isSelected()) {
		toolTip = owner._i18N.getString("ReleaseEditLock");
	    } 
	    else {
		toolTip = owner._i18N.getString("GetEditLock");
	    }
	    btn.setToolTipText(toolTip);
	    return;
	}

	/**
	 * Handles a click. Ignored while the component's edit mode is not 0, while a request is
	 * pending, or while a ResourceReference is held. With a LockToken held it unselects and posts
	 * an unlock, clearing both lock entries only if posting did not throw; with no lock it
	 * selects, sets the pending flag and requests ANY_LOCK, leaving the rest to the reply handler.
	 */
	public void actionPerformed (ActionEvent e) {
	    if (_cwnd != null) {
		CMapComponent cmapComp = _cwnd.getCMapComponentInFocus();
		if (cmapComp.getEditMode() != 0) {
		    return;
		}

		ResourceInfo ri = null;
		try {
		    ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		} catch (Exception ex) {}
		
		// if we can't find the Resource's ResourceInfo then someone else can't
		// get in and change the Map while a tool is working with it either.
		if (ri == null) {
		    // Without a reachable ResourceInfo there is nothing to lock, so the button just shows
		    // edit mode.
		    setSelected(true);
		    return;
		}
		
		// if the resource has not been saved yet then there isn't a persistent object
		// out there that would need the lock or anything.
		Integer savedOnce = (Integer) ri.getTrans("SAVED_ONCE");
		Object oLtOrig = ri.getTrans("CMVM_LOCK_TOKEN");
		Integer cmvmReqLt = (Integer) ri.getTrans("CMVM_REQUESTED_LOCK_TOKEN");
		
		// If it has not been saved yet then don't try to get a write lock on it.
		if (savedOnce != null && savedOnce.intValue() == 0) {
		    setSelected(true);
		    return;
		}
		
		// If we've already requested a lock and haven't gotten it yet we can make the user wait.
		if (cmvmReqLt != null) { return; }
		
		
		if (oLtOrig != null) {
		    if (!(oLtOrig instanceof LockToken)) {return;}
		    
		    setSelected(false);
		    
		    // We have a real Lock Token So Release It, because this is a user interaction part of
		    // the explicit release of a lock.
		    System.out.println(">>> CMVM -   1. Releasing Old lockToken = " + oLtOrig);
		    UnlockResourceEvt ulEvt = new UnlockResourceEvt
			(owner._thisMod, ((LockToken) oLtOrig).getServerId(),
			 ri.getCachedProjectId(), ((LockToken) oLtOrig).getResourceId(), null);
		    try {
			owner._core.postModuleEvt(ulEvt);
			
			// if success remove the traits from the ri
			ri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
			ri.removeTrans("CMVM_LOCK_TOKEN");
		    }
		    catch (Exception ex) {ex.printStackTrace();}
		}
		else { // We don't already have a Lock.
		    
		    // Since we don't have a lock try to GET one
		    setSelected(true);
		    
		    // Set before posting so further clicks and change events return early until
		    // hndlGetResLockRepEvt or a release clears it.
		    ri.putTrans("CMVM_REQUESTED_LOCK_TOKEN", new Integer(1));
		    
		    // Request LockToken for this Resource
		    LockResourceEvt lrEvt = new LockResourceEvt
			(owner._thisMod, ri.getCachedServerId(), 
			 ri.getCachedProjectId(),
			 ri.getResourceId(), "ANY_LOCK", null);
		    // Same three transient entries as the change-event request, so one reply handler
		    // serves both.
		    lrEvt.putTrans("CMVM_LT_RES_ID", ri);
		    lrEvt.putTrans("CMVM_LT_CMAP", cmapComp.getGraphicalConceptMapRef().getConceptMapRef());
		    lrEvt.putTrans("CMVM_LT_CWND", cmapComp.getContainingCoreWnd());
		    CMapSettings sb = (CMapSettings) owner._core.getAppSettings();
		    // Example: settings server.id "A" and a map cached from server "B" mark the request as
		    // a possible collaboration, and an unrestricted lock reply then shows the
		    // collaboration notice; a map with no cached server id is never marked.
		    String serverId_str = (String) sb.get("server.id");
		    if (ri.getCachedServerId() != null && 
			!(serverId_str.equals(ri.getCachedServerId().toString()))) {
			lrEvt.putTrans("CMVM_LT_SYNC_COLLAB", new Integer(1));
		    }
		    System.out.print(">>> CMVM - Requesting a write or annotate lock.");
		    try {owner._core.postModuleEvt(lrEvt);}
		    catch (Exception ex) {ex.printStackTrace();}
		    
		}
	    }
	}
    }
}
