/*
 * Adds files, folders, URLs and existing server resources into a folder of a browsed view, running
 * as a module plugged into the core. addMenus and addEvtHandlers wire menu items, popup items and
 * module events to the handle* methods. Each handler finds the target server and folder, shows an
 * AddDialog or URLDialog, and turns the user's picks into ResourceIdentity objects through
 * createIdentity or addURL. It then passes each identity to addResource, which talks to the
 * resource manager only by posting an event through an EventSynchronizer and waiting for one
 * reply. The instance field _overwriteYesToAll is shared across one batch, and initialize must run
 * before any handler and initCompleted before any add.
 */
package nlk.importResource;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.ExtDate;
import nlk.base.ExtImageIcon;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;
import nlk.util.resourceChoosers.AddDialog;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

public class ImportResourceMod implements Module
{
	/**
	 * Passed as the delay argument to every CoreProgressDialog this module creates.
	 */
	public static final int PROGRESS_DIALOG_DELAY = 1;
	/**
	 * createIdentity gives file-system resources this owner and creator, and addResource replaces
	 * both with the user name from settings when the creator still equals it.
	 */
	public static final String UNDEFINED_KEY = "undefined";  // Placeholder for owner and creator values not yet defined
	private Core _core;
	/**
	 * Always the same object as this; the handlers pass it as the requesting module in every event
	 * they post.
	 */
	private ImportResourceMod _thisModule = this;
	private String _moduleName;
	// Module-specific fields
	private String _moduleInfo = "Import Resource Module";
	private String _version = "$Revision: 1.95 $";
	private String _description = "Handles importing resources into the views";
	private String _authorEmailAddress = "dev-list@mail.example";
	/**
	 * Static but assigned in the constructor, so the static createIdentity can only look up
	 * messages after at least one instance has been constructed.
	 */
	private static I18N _i18N;
	/**
	 * Set only when the user answers yes-to-all in handleDuplicateResourceNameXcp; both batch
	 * loops clear it at their start and end so the choice applies to one batch.
	 */
	private boolean _overwriteYesToAll;
	/**
	 * Null until initCompleted runs; addURL and addResource read the stored user info from it.
	 */
	private CMapSettings _cmapSettings;

	public ImportResourceMod()
	{
		_i18N = new I18N("nlk.importResource.encodings.ImportResourceMod");
	}

	public void initialize(Core core) throws Exception
	{
		// Fails at once on null because every handler later posts its events through _core.
		if (core == null)
			throw new NullPointerException("core");
		_core = core;
	}

	public String getName()
	{
		return _moduleInfo;
	}

	public String getVersion()
	{
		return _version;
	}

	public String getDescription()
	{
		return _description;
	}

	public void registerDSTypes() throws Exception
	{
	}

	public void registerPopupTypes() throws Exception
	{
	}

	public void addMenus() throws Exception
	{
		// FolderBrowserWnd File Menu
		MenuItemParams menuItemParams = new MenuItemParams(_i18N.getString("add"), 5000, KeyEvent.VK_R);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Add...", menuItemParams);
		menuItemParams = new MenuItemParams(_i18N.getString("addURL"), 6500, KeyEvent.VK_W);
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Add URL...", menuItemParams);
		// Add menu on FolderBrowserWndPopup
		MenuParams menuParams = new MenuParams(_i18N.getString("popupAddMenu"), 6500, KeyEvent.VK_A);
		_core.addPopupMenu(this, "FolderBrowserWndPopup", "Add", menuParams);
		// Add menu items for FolderBrowserWndPopup
		menuItemParams = new MenuItemParams(_i18N.getString("popupAddResources"), 100, KeyEvent.VK_R);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Add/Add...", menuItemParams);
		menuItemParams = new MenuItemParams(_i18N.getString("popupAddURL"), 500, KeyEvent.VK_W);
		_core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Add/Add URL...", menuItemParams);
		// Window items start with an enabled vote and popup items with a disabled one; the node
		// selection handlers change the window votes, and handlePopupOpenEvts copies them onto the
		// popup each time it opens.
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Add...", true);
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Add URL...", true);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Add/Add...", false);
		_core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "Add/Add URL...", false);
	}

	/**
	 * Both popup items go to the single dispatcher handlePopupMenuItemEvts, which picks by menu
	 * spec, while the two window items go straight to their own handlers.
	 */
	public void addEvtHandlers() throws Exception
	{
		// Window menu item handlers
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Add...",
			new MenuItemChosenEvt(), this, "handleAddResource",
			17);
		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Add URL...",
			new MenuItemChosenEvt(), this, "handleAddURL",
			17);
		// AddURLEvt and AddResourcesEvt let other modules ask for these dialogs with a target
		// server and folder of their own, instead of the browser's current selection.
		_core.registerForModuleEvt(this, new AddURLEvt(), this,
			"handleAddURLEvt", 17);
		_core.registerForModuleEvt(this, new AddResourcesEvt(), this,
			"handleAddResourcesEvt", 17);
		// For enabling/disabling menu items when a ViewNode is selected
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
			"handleViewNodeSelected", 17);
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
			"handleViewNodeDeselected", 17);
		// Popup menu item handlers
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Add/Add...",
			new MenuItemChosenEvt(), this, "handlePopupMenuItemEvts",
			17);
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Add/Add URL...",
			new MenuItemChosenEvt(), this, "handlePopupMenuItemEvts",
			17);
		_core.registerForPopupEvt(this, "FolderBrowserWndPopup",
			new PopupOpeningEvt(), this, "handlePopupOpenEvts",
			17);
	}

	public void addDSInstances() throws Exception
	{
	}

	public void getFromCore() throws Exception
	{
	}

	/**
	 * Must run before any add, since addURL and addResource dereference _cmapSettings; the cast
	 * requires the core's settings object to be a CMapSettings.
	 */
	public void initCompleted()
	{
		// gets settings object from core
		_cmapSettings = (CMapSettings)_core.getAppSettings();
	}

	public boolean okToTerminate()
	{
		// Return 'false' if module should not be terminated.
		return true;
	}

	public void preliminaryCleanup() throws Exception
	{}

	public void finalCleanup()
	{
	}

	public String getAuthorAddress()
	{
		return _authorEmailAddress;
	}

	// ********************** EVENT HANDLERS **********************************

	public void handleViewNodeSelected(BaseEvt evt) throws Exception
	{
		// The event carries the window whose votes change; a selection enables both File items and
		// a deselection disables them again.
		CoreWnd wnd = ((ViewNodeSelectedEvt)evt)._folderBrowserWnd;
		wnd.setMenuItemEnableVote(this, "File/Add...", true);
		wnd.setMenuItemEnableVote(this, "File/Add URL...", true);
	}

	public void handleViewNodeDeselected(BaseEvt evt) throws Exception
	{
		CoreWnd wnd = ((ViewNodeDeselectedEvt)evt)._folderBrowserWnd;
		wnd.setMenuItemEnableVote(this, "File/Add...", false);
		wnd.setMenuItemEnableVote(this, "File/Add URL...", false);
	}

	public void handlePopupMenuItemEvts(MenuItemChosenEvt evt)
	{
		// Routes by menu spec ignoring case; a spec matching neither does nothing, and exceptions
		// are printed rather than passed back to the core's event dispatch.
		if (evt.menuSpec.equalsIgnoreCase("Add/Add..."))
		{
			try
			{
				handleAddResource(evt);
			}
			catch (Exception e)
			{
				System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
				e.printStackTrace();
			}
		}
		else if (evt.menuSpec.equalsIgnoreCase("Add/Add URL..."))
		{
			try
			{
				handleAddURL(evt);
			}
			catch (Exception e)
			{
				System.out.println("Printing stack trace in IRM::handlePopupMenuItemEvts");
				e.printStackTrace();
			}
		}
	}

	public void handlePopupOpenEvts(PopupOpeningEvt evt)
	{
		// The popup keeps no votes of its own: on every opening it mirrors the window's current
		// votes for the matching File items, so a selection change shows up the next time the
		// popup opens.
		CoreWnd componentsWindow = (evt._corePopup).getComponentsWindow();
		try
		{
			evt._corePopup.setMenuItemEnableVote(
				_thisModule, "Add/Add...",
				componentsWindow.getMenuItemEnableVote(_thisModule, "File/Add..."));
			evt._corePopup.setMenuItemEnableVote(
				_thisModule, "Add/Add URL...",
				componentsWindow.getMenuItemEnableVote(_thisModule, "File/Add URL..."));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 *  The responsibilities of this implementation of handleAddResource are:
	 *  A. to show a dialog giving the user options (FileSystem and ResourceInfo
	 *       listings) of what to add to the tree.
	 *  B. add the selected resources to the selected folder.
	 *  C. do error handling.
	 */
	public void handleAddResource(MenuItemChosenEvt evt) throws Exception
	{
		// Get the selected ViewNode
		EventSynchronizer svnSync = new EventSynchronizer(_core, _thisModule);
		// Asks the folder browser for its selected node and waits for exactly one
		// GetSelectedViewNodeRepEvt before reading the reply.
		svnSync.addEventToPost(new GetSelectedViewNodeEvt(_thisModule));
		svnSync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
		svnSync.setNrExpectedReplies(1);
		svnSync.setTimeout(-1);
		svnSync.go(0, 17);
		GetSelectedViewNodeRepEvt gsvn_e = (GetSelectedViewNodeRepEvt)svnSync.getReplyEvent();
		ObjectId serverId   = gsvn_e._serverId;
		ObjectId folderId = gsvn_e._folderId;
		ObjectId resourceId = gsvn_e._resourceId;
		// When the selected node is itself a folder, new resources go inside it; otherwise they go
		// into the folder that holds the selected node.
		if (gsvn_e._isFolder)
			folderId = gsvn_e._resourceId; // resourceId is the id of the selected viewnode, if not root
		System.out.println("IRM:handleAddResource: serverId = " + serverId
			+ ", folderId = " + folderId);
		// get a folder fetcher object to pass to the addDialog
		FolderFetcher fetcher = new FolderFetcher(_core, _thisModule);
		CoreWnd wnd = null;
		// The dialog parent comes from whichever container raised the menu event; anything other
		// than a window or a popup is rejected with an exception.
		if (evt.menuContainer instanceof CoreWnd)
			wnd = (CoreWnd)evt.menuContainer;
		else if (evt.menuContainer instanceof CorePopup)
			wnd = ((CorePopup)evt.menuContainer).getComponentsWindow();
		else
			throw new NullPointerException("Could not get a CoreWnd");
		// Opened with no preset identities and in plain add mode, so the user picks everything
		// inside the dialog; the last argument tells it whether the target server is the local
		// one.
		AddDialog addDlg = new AddDialog(
			fetcher, // for getting resource info
			null, // resourceIdentities
			false, // resourceLinkMode
			false, // editMode
			"", // kmPathStr
			wnd, // parent of dialog
			null, // no root viewEntry
			false,             //No background button
			serverId.equals(fetcher.getLocalInfo().getCachedServerId())); // whether the target is the local server
		addDlg.centerOnScreen();
		// Show the dialog and get what to add to tree
		int action = addDlg.showDlg();
		// Any other dialog result returns without touching the tree.
		if (AddDialog.ADD_SELECTED == action)
		{
			Vector selectedResources = addDlg.getSelectedResources();
			// Only batches of two or more get the yes-to-all choice in the duplicate-name prompt.
			boolean bAddedMultipleResources = (selectedResources.size() > 1);
			_overwriteYesToAll = false;
			// Maps the relative path key of each folder created in this loop to its new id.
			// Example from getFileSystemEntries: directory docs holding a.txt gives docs an empty
			// relative path and a.txt the path separator plus docs; creating docs stores key
			// separator plus docs, exactly a.txt's relative path, so a.txt lands inside the new
			// folder.
			Hashtable projectIds = new Hashtable();
			CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("addingResourcesTitle"), _i18N.getString("addingResourcesMsg"), "", PROGRESS_DIALOG_DELAY, wnd, true);
			cpd.showDialog(0, true, 1);
			for (int i = 0; i < selectedResources.size(); i++)
			{
				try
				{
					ResourceIdentity ri = (ResourceIdentity) selectedResources.elementAt(i);
					String lowerMsg = _i18N.getString("addingResource", new String[] { ri._resourceInfo.getResourceName() });
					cpd.updateLowerMessage(lowerMsg);
					ObjectId targetFolderId = folderId;
					// A non-empty relative path means the entry belongs below a folder created
					// earlier in this loop; if that folder was never created the lookup yields
					// null, the exception below is printed, and the loop moves on.
					if (ri._relPath != null && ri._relPath.length() > 0)
					{
						targetFolderId = (ObjectId) projectIds.get(ri._relPath);
					}
					if (targetFolderId == null)
					{
						throw new NullPointerException("folderId");
					}
					ResourceInfo resInfo = addResource(ri, serverId, targetFolderId, wnd, bAddedMultipleResources);
					// Only folders are recorded, and a child finds its parent only when the name
					// in the returned info equals the directory name used in the child's relative
					// path.
					if (resInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
					{
						String keyPath = ri._relPath + File.separator + resInfo.getResourceName();
						projectIds.put(keyPath, resInfo.getResourceId());
					}
				}
				catch (Exception xcp)
				{
					// A code 37 ResioXcp reaching here means the user declined to overwrite a
					// duplicate, so it is only printed like other non-ResioXcp failures; a cancel
					// from the prompt arrives as a plain Exception with message cancelSelected and
					// ends the whole batch, while any other ResioXcp is shown and the loop
					// continues.
					if (!(xcp instanceof ResioXcp) || (xcp instanceof ResioXcp && ((ResioXcp) xcp).getCode() == 37))
					{
						if (xcp.getMessage() != null && xcp.getMessage().equals("cancelSelected"))
							break;
						xcp.printStackTrace();
					}
					else
					{
						showResioXcp((ResioXcp) xcp, _i18N.getString("errorAddingResource"), wnd);
					}
				}
			}
			// Disposed once after the loop, whether it ran to the end or broke on cancel.
			cpd.dispose();
			_overwriteYesToAll = false;  //Reset
		}
	}

	/**
	 *  The responsibilities of this implementation of handleAddURL are:
	 *  A. to show a dialog giving the user options on what URL to add
	 *  B. add the URL to the selected folder.
	 *  C. do error handling.
	 */
	public void handleAddURL(MenuItemChosenEvt evt) throws Exception
	{
		CoreWnd wnd = null;
		if (evt.menuContainer instanceof CoreWnd)
			wnd = (CoreWnd)evt.menuContainer;
		else if (evt.menuContainer instanceof CorePopup)
			wnd = ((CorePopup)evt.menuContainer).getComponentsWindow();
		else
			throw new NullPointerException("Could not get a CoreWnd");
		// Show a dialog that takes a single URL as input
		URLDialog dlg = new URLDialog(wnd);
		dlg.centerOnScreen();
		dlg.setModal(true);
		int status = dlg.showDlg();
		if (status == URLDialog.OK_SELECTED)
		{
			// User chose something so add it to the tree
			ResourceIdentity ri = addURL(dlg.getURLTitle(),
				dlg.getURL(), dlg.getDescription(), dlg.getKeywords());
			// The URL is already written to a temp file at this point; the target is then read
			// from the browser's selection the same way handleAddResource does.
			EventSynchronizer svnSync = new EventSynchronizer(_core, _thisModule);
			svnSync.addEventToPost(new GetSelectedViewNodeEvt(_thisModule));
			svnSync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			svnSync.setNrExpectedReplies(1);
			svnSync.setTimeout(-1);
			svnSync.go(0, 17);
			GetSelectedViewNodeRepEvt gsvn_e = (GetSelectedViewNodeRepEvt)svnSync.getReplyEvent();
			CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("saveURLTitle"), _i18N.getString("saveURLText", new String[] { dlg.getURLTitle() }) , "", PROGRESS_DIALOG_DELAY, wnd, true);
			cpd.showDialog(1, true, 1);
			try
			{
				// Same target rule as handleAddResource: inside the selected node when it is a
				// folder, otherwise into the folder holding it.
				addResource(ri, gsvn_e._serverId,
					gsvn_e._isFolder?gsvn_e._resourceId:gsvn_e._folderId,
					wnd, false);
				cpd.dispose();
			}
			catch (Exception xcp)
			{
				cpd.dispose();
				// A duplicate error with code 37 here means the user answered no, so nothing is
				// shown; a cancel is dropped silently and any other failure is only printed.
				if (xcp instanceof ResioXcp)
				{
					if (((ResioXcp) xcp).getCode() != 37)
						showResioXcp((ResioXcp) xcp, _i18N.getString("errorAddingResource"), wnd);
				}
				else if (xcp.getMessage() == null || !xcp.getMessage().equals("cancelSelected"))
				{
					xcp.printStackTrace();
				}
			}
		}
	}

	/**
	 * Serves another module's request: the dialog is prefilled from the event, the target comes
	 * from the event rather than the browser selection, and the outcome goes back in an
	 * AddURLRepEvt. A reply is sent only when the dialog returns OK_SELECTED.
	 */
	public void handleAddURLEvt(AddURLEvt evt) throws Exception
	{
		// Show a dialog that takes a single URL as input
		URLDialog dlg = new URLDialog(
			evt._title, evt._url, evt._description,
			new Vector(), null, null, null,
			evt._coreWnd);
		dlg.centerOnScreen();
		dlg.setModal(true);
		int status = dlg.showDlg();
		if (status == URLDialog.OK_SELECTED)
		{
			// User chose something so add it to the tree
			ResourceIdentity ri = addURL(dlg.getURLTitle(),
				dlg.getURL(), dlg.getDescription(), dlg.getKeywords());
			AddURLRepEvt aure = new AddURLRepEvt(_thisModule);
			CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("saveURLTitle"), _i18N.getString("saveURLText", new String[] { dlg.getURLTitle() }) , "", PROGRESS_DIALOG_DELAY, evt._coreWnd, true);
			cpd.showDialog(1, true, 1);
			try
			{
				aure._resourceInfo
					= addResource(ri, evt._serverId,
						evt._folderId,
						evt._coreWnd, false);
				cpd.dispose();
			}
			catch (Exception xcp)
			{
				cpd.dispose();
				if (xcp instanceof ResioXcp)
				{
					// Any ResioXcp, a declined duplicate included, is returned to the requester in
					// the reply rather than shown; a cancel leaves both reply fields unset, and
					// any other exception propagates with no reply sent.
					aure._exception = (ResioXcp) xcp;
				}
				else if (xcp.getMessage() == null || !xcp.getMessage().equals("cancelSelected"))
				{
					throw xcp;
				}
			}
			evt.reply(aure);
		}
	}

	/**
	 * Serves an AddResourcesEvt: entries handed in by the requester are expanded into
	 * ResourceIdentity objects preset in the AddDialog, and the added identities, errors or
	 * background choice go back in an AddResourcesRepEvt. In resource-link mode entries become
	 * links and folders are refused; otherwise folders are walked recursively and their contents
	 * added one by one. Each dialog outcome replies once, except when a non-cancel exception
	 * escapes the add loop.
	 */
	public void handleAddResourcesEvt(AddResourcesEvt evt) throws Exception
	{
		FolderFetcher fetcher = new FolderFetcher(_core, _thisModule);
		// Path string of the target folder; createIdentity compares each resource's folder path
		// against it to decide whether the label needs a path prefix.
		String kmPathStr = fetcher.getKnowledgeModelPathStr(evt._serverId, null, evt._folderId, true);
		Vector folderEntries = evt._folderEntries;
		// Stays null when the requester passes no entries, and the dialog then opens with nothing
		// preset.
		Vector resourceIdentities = null;
		if (folderEntries != null)
		{
			resourceIdentities = new Vector(folderEntries.size());
			boolean triedAddingFolder = false;

			EventSynchronizer svnSync;
			// One synchronizer serves every link lookup in the loop; reset clears the previous
			// post and reply before each reuse.
			svnSync = new EventSynchronizer(_core, _thisModule);
			for (int i = 0; i < folderEntries.size(); i++)
			{
				FolderEntry currentFolderEntry = (FolderEntry) folderEntries.elementAt(i);
				if (currentFolderEntry instanceof LinkEntry)
				{
					// Fill in the cached type and name of the link if they are missing
					ResourceLink rl = ((LinkEntry) currentFolderEntry).getResourceLink();
					// Links lacking a cached type or name get them from the server, since
					// createIdentity derives the icon key from the type; if the lookup fails the
					// link is marked with an x-unknown type and a localized unknown name instead
					// of failing the batch.
					if (rl.getCachedResourceMIMEType() == null || rl.getCachedResourceName() == null)
					{
						ResourceReference rRef = rl.getResourceReferenceRef();
						GetResourceInfoEvt griEvt = new GetResourceInfoEvt(_thisModule, rRef.getServerId(), rRef.getProjectId(), rRef.getResourceId(), "guest", "guest", null);
						svnSync.reset();
						svnSync.addEventToPost(griEvt);
						svnSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
						svnSync.setNrExpectedReplies(1);
						svnSync.setTimeout(-1);
						svnSync.go(0, 17);
						GetResourceInfoRepEvt grirEvt = (GetResourceInfoRepEvt) svnSync.getReplyEvent();
						// If the info cannot be fetched, mark the link as unknown
						if (grirEvt._exception == null)
						{
							rl.setCachedResourceMIMEType(grirEvt._resourceInfo.getResourceMIMETypeRef());
							rl.setCachedResourceName(grirEvt._resourceInfo.getResourceName());
						}
						else
						{
							rl.setCachedResourceMIMEType(new MIMEType("x-unknown", "x-unknown"));
							rl.setCachedResourceName(_i18N.getString("unknown"));
						}
					}
					ResourceIdentity ri = createIdentity(currentFolderEntry, kmPathStr, fetcher, evt._resourceLinkMode, evt._coreWnd);
					if (ri != null)
					{
						resourceIdentities.addElement(ri);
					}
				}
				else if (currentFolderEntry instanceof ViewEntry)
				{
					ViewEntry vEntry = (ViewEntry) currentFolderEntry;
					if (vEntry.getResourceInfo().getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
					{
						if (evt._resourceLinkMode)
						{
							// Folders cannot be added as links; they are dropped here and one
							// notice is shown after the loop, however many were dropped.
							triedAddingFolder = true; //Just ignore
						}
						else
						{
							Vector viewEntries = new Vector();
							try
							{
								// Pre-order walk starting at the folder itself with an empty
								// relative path; if it fails partway, the entries collected before
								// the error are still turned into identities below.
								getViewEntries(vEntry.getResourceInfo(), viewEntries, "", fetcher);
							}
							catch (Exception xcp)
							{
								if (xcp instanceof ResioXcp)
								{
									String[] fillIns = new String[] { vEntry.getResourceInfo().getResourceName() };
									showResioXcp((ResioXcp) xcp, _i18N.getString("getViewEntriesError", fillIns), evt._coreWnd);
								}
								else
								{
									xcp.printStackTrace();
								}
							}
							for (int counter = 0; counter < viewEntries.size(); counter++)
							{
								ViewEntry ve = (ViewEntry) viewEntries.elementAt(counter);
								ResourceIdentity ri = createIdentity(ve, kmPathStr, fetcher, evt._resourceLinkMode, evt._coreWnd);
								if (ri != null)
								{
									resourceIdentities.addElement(ri);
								}
							}
						}
					}
					else
					{
						ResourceIdentity ri = createIdentity(currentFolderEntry, kmPathStr, fetcher, evt._resourceLinkMode, evt._coreWnd);
						if (ri != null)
						{
							resourceIdentities.addElement(ri);
						}
					}
				}
				else if (currentFolderEntry instanceof FileSystemEntry)
				{
					FileSystemEntry fse = (FileSystemEntry) currentFolderEntry;
					if (fse.isDir())
					{
						if (evt._resourceLinkMode)
						{
							triedAddingFolder = true; //Just ignore
						}
						else
						{
							Vector folderFileSystemEntries = new Vector();
							// Lists each directory before its contents, the order the add loop
							// needs to create every folder before the entries that go inside it.
							getFileSystemEntries(fse.getFileRepresentation(), folderFileSystemEntries, "");
							for (int counter = 0; counter < folderFileSystemEntries.size(); counter++)
							{
								FileSystemEntry fsEntry = (FileSystemEntry) folderFileSystemEntries.elementAt(counter);
								ResourceIdentity ri = createIdentity(fsEntry, kmPathStr, fetcher, evt._resourceLinkMode, evt._coreWnd);
								if (ri != null)
								{
									resourceIdentities.addElement(ri);
								}
							}
						}
					}
					else
					{
						ResourceIdentity ri = createIdentity(currentFolderEntry, kmPathStr, fetcher, evt._resourceLinkMode, evt._coreWnd);
						if (ri != null)
						{
							resourceIdentities.addElement(ri);
						}
					}
				}
			}
			if (triedAddingFolder)
			{
				evt._coreWnd.toFront();
				CoreOptionPane.showMessage(evt._coreWnd,
					_i18N.getString("noFoldersTitle"),
					_i18N.getString("noFoldersText"),
					2);
			}
			// Entries were given but none became an identity, and the requester wants no chooser,
			// so an empty reply ends the request without showing the dialog.
			if (resourceIdentities.size() == 0 && !(evt._showResourceChooser))
			{
				AddResourcesRepEvt arre = new AddResourcesRepEvt(_thisModule);
				evt.reply(arre);
				return; // folderEntries wasn't empty, but none of them became resources
			}
		}
		ViewEntry selectedViewNode = null;
		// With a chooser the dialog needs a root entry: the target folder's own info when it can
		// be fetched, otherwise the local info when the target server is the local one, or else
		// the server's place info from the resource manager.
		if (evt._showResourceChooser)
		{
			try
			{
				ResourceInfo selected = fetcher.getResourceInfo(evt._serverId, evt._folderId, evt._folderId, "guess", "guess", null);
				selectedViewNode = new ViewEntry(selected);
			}
			catch (Exception exc)
			{
				// Target is not an actual resource: use the local info or the place info of the server.
				ResourceInfo localInfo = fetcher.getLocalInfo();
				// Servers are compared through the string forms of their ids.
				String serverName = localInfo.getCachedServerId().toString();
				String targetName = evt._serverId.toString();
				if (serverName.equals(targetName))
				{
					selectedViewNode = new ViewEntry(localInfo);
				}
				else
				{
					ServerList servList = ServerList.getServerList();
					ServerInfo placeSrvInfo = servList.getServerInfo(evt._serverId);
					GetPlaceInfoEvt gpiEvt = new GetPlaceInfoEvt(_thisModule,
						placeSrvInfo, "guess", "guess", null);
					EventSynchronizer svnSync = new EventSynchronizer(_core, _thisModule);
					svnSync.addEventToPost(gpiEvt);
					svnSync.addExpectedReplyEvent(new GetPlaceInfoRepEvt());
					svnSync.setNrExpectedReplies(1);
					svnSync.setTimeout(-1);
					svnSync.go(0, 17);
					GetPlaceInfoRepEvt gsvn_e = (GetPlaceInfoRepEvt) svnSync.getReplyEvent();
					PlaceInfo placeInfo = gsvn_e._placeInfo;
					selectedViewNode = new ViewEntry(placeInfo);
				}
			}
		}
		// The caller's link, edit and background flags pass straight through to the dialog.
		AddDialog addDlg = new AddDialog(
			(evt._showResourceChooser)?(fetcher):(null), // needed for proper display of Resource info
			resourceIdentities, // what is listed after choosing
			evt._resourceLinkMode,
			evt._editMode, // whether this is being used for editing or simply added
			kmPathStr,
			evt._coreWnd,
			selectedViewNode,
			evt._bBackgroundCapable,
			evt._serverId.equals(fetcher.getLocalInfo().getCachedServerId()));  // whether the target is the local server
		// Override the default title if one was given
		if (evt._title != null)
		{
			addDlg.setTitle(evt._title);
		}
		AddResourcesRepEvt arrEvt = new AddResourcesRepEvt(_thisModule);
		System.out.println(new StringBuffer().append("kmPathStr: ").append(kmPathStr).toString());
		addDlg.toFront();
		int action = addDlg.showDlg();
		if (action == AddDialog.ADD_SELECTED)
		{
			Vector selectedResources = addDlg.getSelectedResources();
			Vector added = new Vector();
			Vector exceptions = new Vector();
			CoreProgressDialog cpd = new CoreProgressDialog(_i18N.getString("addingResourcesTitle"), _i18N.getString("addingResourcesMsg"), "", PROGRESS_DIALOG_DELAY, evt._coreWnd, true);
			cpd.showDialog(0, true, 1);
			try
			{
				// Same batch setup as handleAddResource: yes-to-all only for two or more, and a
				// fresh map of created folder ids.
				boolean bAddedMultipleResources = (selectedResources.size() > 1);
				_overwriteYesToAll = false;
				Hashtable projectIds = new Hashtable();  // Maps relative paths of created folders to their ids
				for (int i = 0; i < selectedResources.size(); i++)
				{
					ResourceIdentity ri = (ResourceIdentity) selectedResources.elementAt(i);
					// An identity that has what its mode needs, a URL in link mode or resource
					// info otherwise, is sent to addResource; any other identity is passed back
					// unchanged in the added list without contacting the server.
					if ((evt._resourceLinkMode && ri._url != null) ||
						(!evt._resourceLinkMode && ri._resourceInfo != null))
					{
						String lowerMsg = _i18N.getString(
							"addingResource",
							new String[] { ri._resourceInfo.getResourceName() } );
						cpd.updateLowerMessage(lowerMsg);
						//Do the actual adding of resources.
						ObjectId serverId   = evt._serverId;
						ObjectId folderId = evt._folderId; //Default
						if (ri._relPath != null && ri._relPath.length() > 0)
						{
							folderId = (ObjectId) projectIds.get(ri._relPath);
						}
						// Unlike handleAddResource, an entry whose parent folder was not created
						// is skipped silently and appears neither in the added list nor in the
						// exceptions.
						if (folderId == null)
						{
							// The parent folder was not created, so this child is skipped
							continue;
						}
						try
						{
							// The returned info replaces the identity's own, so the reply carries
							// the stored resource as the server reports it.
							ri._resourceInfo = addResource(ri, serverId, folderId, evt._coreWnd, bAddedMultipleResources);
							if (ri._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
							{
								String keyPath = ri._relPath + File.separator + ri._resourceInfo.getResourceName();
								projectIds.put(keyPath, ri._resourceInfo.getResourceId());
							}
							added.addElement(ri);
						}
						catch (ResioXcp xcp)
						{
							// Every ResioXcp is collected for the reply; all except a declined
							// duplicate, code 37, are also shown to the user, and the loop goes on
							// with the next entry.
							exceptions.addElement(xcp);
							if (xcp.getCode() != 37)
								showResioXcp(xcp, _i18N.getString("errorAddingResource"), evt._coreWnd);
						}
					}
					else
					{ // pass the identity back unchanged
						added.addElement(ri);
					}
				}
				_overwriteYesToAll = false;
			}
			catch (Exception xcp)
			{
				// A cancel from the duplicate prompt stops the loop but still replies with what
				// was added so far; any other exception disposes the progress dialog and
				// propagates with no reply.
				if (xcp.getMessage() == null || !xcp.getMessage().equals("cancelSelected"))
				{
					cpd.dispose();
					throw (xcp);
				}
			}
			cpd.dispose();
			arrEvt._resourceIdentities = added;
			// The exceptions field is assigned only when at least one add failed.
			if (!exceptions.isEmpty())
				arrEvt._exceptions = exceptions;
			evt.reply(arrEvt);
		}
		else if (action == AddDialog.BACKGROUND_SELECTED)
		{
			arrEvt._UseAsBackground = true; // no resourceIdentities
			evt.reply(arrEvt);
		}
		else
		{
			// reply with an empty result
			evt.reply(arrEvt);
		}
	}

	// Adds a FileSystemEntry for the given file to the Vector and,
	// if it is a directory, recursively for everything below it.
	public static void getFileSystemEntries(File mainFolder,
		Vector fileSystemEntries, String relPath)
	{
		// Get the image
		ExtImageIcon icon = IconMapper.getAssociatedIcon(
			MIMETypeFileInfoMapper.getMIMEType(mainFolder));
		// Create and add the FileSystemEntryInstance
		fileSystemEntries.addElement(new FileSystemEntry(mainFolder, icon, relPath));
		// Each recursion appends the directory's own name to the path, so a descendant's relative
		// path names every directory above it from the top one passed in; with docs holding sub
		// holding x, sub gets separator docs and x gets separator docs separator sub.
		if (mainFolder.isDirectory())
		{
			File[] files = mainFolder.listFiles();
			String newPath = relPath + File.separator + mainFolder.getName();
			// listFiles returns null when the directory cannot be read, and the loop condition
			// then treats it as having no children.
			for (int i = 0; files != null && i < files.length; i++)
			{
				getFileSystemEntries(files[i], fileSystemEntries, newPath);
			}
		}
	}

	// Adds a ViewEntry for the given resource to the Vector and,
	// if it is a folder, recursively for everything below it.
	public static void getViewEntries(ResourceInfo mainFolder,
		Vector viewEntries, String relPath, FolderFetcher fetcher) throws Exception
	{
		// Create and add the ViewEntry
		ViewEntry currentEntry = new ViewEntry(mainFolder);
		// Kept on the entry because createIdentity copies it into the identity's relative path,
		// which the add loops use to find the parent folder.
		currentEntry._relpath = relPath;
		viewEntries.addElement(currentEntry);
		if (currentEntry.isDir())
		{
			Vector folderContentsInfo = null;
			// Fetches the folder's contents from the server; a null result just ends this branch,
			// while a thrown error aborts the whole walk and leaves the entries gathered so far in
			// the Vector.
			folderContentsInfo = fetcher.getFolderTOC(mainFolder.getCachedServerId(), mainFolder.getResourceId(), "guest", "guest", null);
			if (folderContentsInfo != null)
			{
				// Same path building as getFileSystemEntries, using the entry's name.
				String newPath = relPath + File.separator + currentEntry.getName();
				for (int i = 0; i < folderContentsInfo.size(); i++)
				{
					getViewEntries((ResourceInfo) folderContentsInfo.elementAt(i), viewEntries, newPath, fetcher);
				}
			}
		}
		else
		{
			return;
		}
	}

	/**
	 * Turns one browser entry into a ResourceIdentity, or returns null after printing a trace or
	 * showing a message when it cannot. File entries become uploads from a file URL, view entries
	 * become a link in link mode or a server copy otherwise, and any other entry is handled as a
	 * LinkEntry. Static, yet it reads _i18N, so an instance must exist first.
	 */
	public static ResourceIdentity createIdentity(FolderEntry fEntry, String kmPath, FolderFetcher fetcher, boolean resourceLinkMode, CoreWnd coreWnd)
	{
		ResourceIdentity ri;
		if (fEntry instanceof FileSystemEntry)
		{
			FileSystemEntry fse = (FileSystemEntry) fEntry;
			File file = fse.getFileRepresentation();
			URL url;
			try
			{
				// A file that cannot be turned into a URL is skipped with a printed trace.
				url = SysUtils.toURL(file);
			}
			catch (Exception xcp)
			{
				xcp.printStackTrace();
				return null;
			}
			MIMEType mime = MIMETypeFileInfoMapper.getMIMEType(file);
			String key = IconMapper.getAssociatedResourceGroupKey(mime.toString());
			String name = MIMETypeFileInfoMapper.getResourceName(file.getName(),
				mime);
			// Description starts empty and owner and creator stay UNDEFINED_KEY; addResource fills
			// in owner and creator from the user info at save time.
			ResourceInfo resInfo = new ResourceInfo(name, "",
				UNDEFINED_KEY , UNDEFINED_KEY, mime);
			resInfo.setTimeResourceModifiedRef(new ExtDate(file.lastModified()));
			ri = new ResourceIdentity(url, resInfo, null, key);
			ri._label = name;
			ri._relPath = fse.getRelativePath();
			// A .url shortcut file keeps its target text in _urlString, from which addResource
			// writes a fresh temp .url file; if the file cannot be opened the identity is still
			// returned without that string.
			if (mime.equals(new MIMEType("text", "x-url")))
			{
				try
				{
					ri._urlString
						= SysUtils.getURLInURLFile(
							new FileReader(file));
				}
				catch (FileNotFoundException fnfe)
				{
					fnfe.printStackTrace();
				}
			}
		}
		else if (fEntry instanceof ViewEntry)
		{
			ViewEntry vEntry = (ViewEntry) fEntry;
			ResourceInfo resInfo = vEntry.getResourceInfo();
			if (resourceLinkMode)
			{
				// Check if it is an alias
				if (resInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
				{
					// Check if it is an alias to a cmap folder
					MIMEType aliasToMime = (MIMEType) resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
					// Aliases to folders are refused in link mode, just like folders themselves.
					if (aliasToMime.getMajorType().equals("x-nlk-project"))
					{
						CoreOptionPane.showMessage(coreWnd,
							_i18N.getString("noFoldersTitle"),
							_i18N.getString("noFoldersText"),
							2);
						return null;
					}
					// Get the AliasResource
					String tmp = "";
					AliasResource aliasRes = null;
					try
					{
						// If the alias cannot be fetched, its message is shown, using the ResioXcp
						// error text when there is one, and the entry is skipped.
						aliasRes = fetcher.getAliasResource(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId());
					}
					catch (Exception xcp)
					{
						if (xcp instanceof ResioXcp)
						{
							tmp += ((ResioXcp) xcp).getErrorMsg();
						}
						else
						{
							tmp += xcp;
						}
						CoreOptionPane.showMessage(coreWnd,
							_i18N.getString("getAliasErrorTitle"),
							_i18N.getString("getAliasErrorText",
							new String[] { resInfo.getResourceName() }) +
							"\n" + tmp, 1);
						return null;
					}
					// Check if the target is external
					if (aliasRes.isTargetExternalFile())
					{
						// For an alias to an external file the link points at the alias itself,
						// named after the alias but typed as its target, with the alias's own
						// folder path as location.
						ResourceReference rRef = new ResourceReference(
							resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId() );
						Vector folderPathRefs = fetcher.getFolderPath(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId(), false);
						MIMEType rmt = (MIMEType)resInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
						String key = IconMapper.getAssociatedResourceGroupKey(rmt.toString());
						ResourceLink rl = new ResourceLink(
							rRef, resInfo.getResourceName(),
							resInfo.getResourceDescription(), resInfo.getResourceName(),
							rmt, // same type as target
							folderPathRefs );
						return new ResourceIdentity(null, null, rl, key);
					}
					else
					{ // Alias to internal resource, could be link or file though.
						try
						{
							// For an alias to a server resource, resInfo is replaced by the
							// target's info, so the shared code after this block builds the link
							// to the target.
							resInfo = fetcher.getResourceInfo(aliasRes.getTargetServerId(),
								aliasRes.getTargetProjectId(),
								aliasRes.getTargetResourceIdRef(), "guest", "guest", null);
						}
						catch (Exception xcp)
						{
							if (xcp instanceof ResioXcp)
							{
								tmp += ((ResioXcp) xcp).getErrorMsg();
							}
							else
							{
								tmp += xcp;
							}
							// resInfo is still the alias's info here because the assignment above
							// failed. Answering yes builds the link from the target name, type and
							// locations recorded on the alias; any other answer skips the entry.
							String[] options = new String[] {
								_i18N.getString("yes"),
								_i18N.getString("no") };
							int choice =
								CoreOptionPane.showMessage(coreWnd,
									_i18N.getString("getAliasTargetErrorTitle"),
									_i18N.getString("getAliasTargetErrorText",
									new String[] { resInfo.getResourceName() }) + "\n" + tmp +
									"\n" + _i18N.getString("getAliasTargetErrorQuestion"),
									options, options[1]);
							if (choice == 0)
							{
								String aliasName = (String) resInfo.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
								ResourceReference rRef = new ResourceReference(
									aliasRes.getTargetServerId(), aliasRes.getTargetProjectId(),
									aliasRes.getTargetResourceIdRef() );
								ExtVector vec = (ExtVector) resInfo.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY);
								// Copies the ExtVector of recorded locations into a plain Vector
								// for the link.
								Vector locs = new Vector(vec.size());
								for (Enumeration e = vec.elements(); e.hasMoreElements();)
								{
									locs.addElement(e.nextElement());
								}
								String key = IconMapper.getAssociatedResourceGroupKey(aliasToMime.toString());
								ResourceLink rl = new ResourceLink(
									rRef, aliasName, "",
									aliasName,
									aliasToMime, // type recorded for the alias target
									locs );
								return new ResourceIdentity(null, null, rl, key);
							}
							else
							{
								return null;
							}
						}
					}
				}
				else if (resInfo.getResourceMIMETypeRef().toString().indexOf("x-cmapstylesheet") > -1)
				{
					// Stylesheets are refused in link mode; the test looks for the substring
					// anywhere in the type string.
					CoreOptionPane.showMessage(coreWnd,
						_i18N.getString("noStylesheetsTitle"),
						_i18N.getString("noStylesheetsText"),
						2);
					return null;
				}
			}
			// Reached by plain view entries and by link-mode entries that passed the checks above,
			// including aliases now holding their target's info.
			String key = IconMapper.getAssociatedResourceGroupKey(resInfo.getResourceMIMETypeRef().toString());
			String mimeStr = "";
			String path = fetcher.getKnowledgeModelPathStr(resInfo.getCachedServerId(), null, resInfo.getCachedProjectId(),true);
			// The label gets the resource's folder path string as a prefix only when that string
			// does not start with kmPath; a resource whose path does start with it keeps its bare
			// name.
			if (!path.startsWith(kmPath))
			{
				mimeStr = path;
			}
			String label = mimeStr + resInfo.getResourceName();
			if (resourceLinkMode)
			{
				Vector folderPathRefs = null;
				try
				{
					// A failed folder path lookup is printed and the link is built with null
					// locations.
					folderPathRefs = fetcher.getFolderPath(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId(), false);
				}
				catch (Exception xcp)
				{
					xcp.printStackTrace();
				}
				ResourceReference rRef = new ResourceReference(
					resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId() );
				ResourceLink rl = new ResourceLink(
					rRef,
					label,
					resInfo.getResourceDescription(),
					resInfo.getResourceName(),
					resInfo.getResourceMIMETypeRef(),
					folderPathRefs );
				ri = new ResourceIdentity(null, null, rl, key);
			}
			else
			{
				// With no URL, addResource will copy this resource on the server, unless it is a
				// URL resource handled below.
				ri = new ResourceIdentity(null, resInfo, null, key);
				ri._label = label;
				ri._relPath = vEntry._relpath;

				// For URL resources, read the target URL from the stored .url file
				if (resInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url")))
				{
					try
					{
						// The stored .url file is downloaded into the temp directory under the
						// last path component of the resource name, parsed, and marked for
						// deletion at exit; any failure, including a file holding no URL, is shown
						// to the user and the entry is skipped.
						ResourceReader rdr = fetcher.getResourceReader(resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId() );
						String tempDirPath = System.getProperty("java.io.tmpdir");
						String tempFilePath = tempDirPath + File.separator + new File(resInfo.getResourceName()).getName() + ".url";
						rdr.readResource(tempFilePath);
						File urlFile = new File(tempFilePath);
						urlFile.deleteOnExit();
						String tmpurl=SysUtils.getURLInURLFile(new FileReader(urlFile));
						if(tmpurl==null){  //self-check
							throw new NullPointerException(tmpurl);
						}
						ri._urlString = tmpurl;
					}
					catch (Exception xcp)
					{
						xcp.printStackTrace();
						//notify user there was a problem
						CoreOptionPane.showMessage(coreWnd, _i18N.getString("errorReadingURLFileTitle"), _i18N.getString("errorReadingURLFileText", new String[] { resInfo.getResourceName()} ), 1);
						return null;
					}
				}
			}
		}
		else
		{
			// Callers must pass only file, view or link entries, since anything else fails this
			// cast.
			LinkEntry lEntry = (LinkEntry) fEntry;
			MIMEType mime = lEntry.getResourceLink().getCachedResourceMIMEType();
			String key = lEntry.getResourceGroupKey();
			// The entry's own group key wins; otherwise one is derived from the cached type, which
			// handleAddResourcesEvt fills in beforehand when it is missing.
			if (key == null)
				key = IconMapper.getAssociatedResourceGroupKey(mime.toString());
			ri = new ResourceIdentity(null, null, ((LinkEntry) fEntry).getResourceLink(), key);
		}
		return ri;
	}

	/**
	 * Builds an upload identity for a URL typed in a dialog: the URL is written to a temporary
	 * .url file and the identity points at that file, with info typed text/x-url. Owner and
	 * creator are both the user name from settings, or empty strings when no user info is stored;
	 * neither equals UNDEFINED_KEY, so addResource leaves them alone. No resource group key is
	 * set.
	 */
	private ResourceIdentity addURL(String title, String strURL,
		String description, Vector keywords) throws Exception
	{
		// Write the URL to a temporary .url file
		File fURL = SysUtils.createTempURLFile(title, strURL);

		// Add default owner and creator names as found in user info obj.
		UserInfo usrInfo = (UserInfo)_cmapSettings.get("userInfo");
		String resOwnerNm = "";
		String resCreatNm = "";
		if (usrInfo != null)
		{
			resOwnerNm = usrInfo.getName();
			resCreatNm = usrInfo.getName();
		}

		ResourceInfo resInfo = new ResourceInfo(title,
			description, resOwnerNm, resCreatNm,
			new MIMEType("text/x-url"));

		// keywords must be non-null and hold only Strings.
		for (int i = 0; i < keywords.size(); i++)
		{
			resInfo.addKeyword((String) keywords.elementAt(i));
		}
		// Because the identity has a URL and a text/x-url type but no _urlString, addResource
		// uploads this temp file as it is.
		return new ResourceIdentity(SysUtils.toURL(fURL),
			resInfo, null, null);
	}

	/**
	 * This method handles saving a resource on disk to the Server (via remote), or
	 * handles copying of remote resource.
	 */
	private ResourceInfo addResource(ResourceIdentity ri, ObjectId serverId,
		ObjectId folderId, CoreWnd coreWnd, boolean bAddedMultipleResources)throws Exception
	{
		// Every branch below reads the identity's resource info, so a missing one fails before any
		// event is posted.
		if (ri._resourceInfo == null)
		{
			throw new NullPointerException("identity._resourceInfo");
		}
		// For a URL resource with a known target string, a fresh temp .url file replaces _url;
		// this also sends URL resources taken from a server down the file-on-disk branch below
		// instead of a server copy.
		if (ri._resourceInfo.getResourceMIMETypeRef().equals(new MIMEType("text", "x-url")))
		{
			if (ri._urlString != null)
			{
				ri._url = SysUtils.toURL(
					SysUtils.createTempURLFile(ri._resourceInfo.getResourceName(),
						ri._urlString));
			}
		}

		// Set resource owner and creator if they're undefined.
		// Use cached values stored in the user preferences obj.
		if (ri._resourceInfo.getResourceCreator().equals(UNDEFINED_KEY))
		{
			// File-system identities from createIdentity start with UNDEFINED_KEY as creator; if
			// no user info is stored, the placeholder stays in both fields and is saved as it is.
			UserInfo usrInfo = (UserInfo)_cmapSettings.get("userInfo");
			if (usrInfo != null)
			{
				String resOwnerNm = usrInfo.getName();
				String resCreatNm = usrInfo.getName();
				ri._resourceInfo.setResourceOwner(resOwnerNm);
				ri._resourceInfo.setResourceCreator(resCreatNm);
			}
		}

		EventSynchronizer svnSync = new EventSynchronizer(_core, _thisModule);

		// Folders are created empty with the identity's metadata, and their contents are added by
		// the caller's loop one identity at a time; the final flag is true when the minor type is
		// x-nlk-knowledgemodel.
		if (ri._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
		{
			CreateFolderEvt createEvt = new CreateFolderEvt(_thisModule, serverId,
				folderId,
				ri._resourceInfo.getResourceName(),
				ri._resourceInfo.getResourceDescription(),
				ri._resourceInfo.getKeywords(),
				ri._resourceInfo.getResourceCreator(),
				ri._resourceInfo.getResourceOwner(),
				null,
				"guest", "guest", null,
				ri._resourceInfo.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel") );
			svnSync.reset();
			svnSync.addEventToPost(createEvt);
			svnSync.addExpectedReplyEvent(new CreateFolderRepEvt());
			svnSync.setNrExpectedReplies(1);
			svnSync.setTimeout(-1);
			svnSync.go(0, 17);
			CreateFolderRepEvt cfre = (CreateFolderRepEvt) svnSync.getReplyEvent();
			// A folder with a duplicate name gets no prompt here; the error goes straight to the
			// caller.
			if (cfre._exception != null)
			{
				throw (cfre._exception);
			}
			else
			{
				return cfre._resourceInfo;
			}
		}

		// No URL means the resource already lives on a server, so it is copied there from its
		// cached server, folder and id into the target.
		URL resURL = ri._url;
		if (resURL == null) // It's a remote resource
		{
			ResourceInfo resInfo = CopyUtils.cloneResourceInfoForCopy(ri._resourceInfo);
			// Overwrite is requested up front only in a multi-resource batch where yes-to-all was
			// already chosen.
			CopyResourceEvt copyEvt = new CopyResourceEvt(_thisModule,
				ri._resourceInfo.getCachedServerId(),
				ri._resourceInfo.getCachedProjectId(),
				ri._resourceInfo.getResourceId(),
				"guest",
				"guest",
				serverId,
				folderId,
				resInfo,
				"guest", "guest",
				(bAddedMultipleResources && _overwriteYesToAll),
				null );
			svnSync.reset();
			svnSync.addEventToPost(copyEvt);
			svnSync.addExpectedReplyEvent(new CopyResourceRepEvt());
			svnSync.setNrExpectedReplies(1);
			svnSync.setTimeout(-1);
			svnSync.go(0, 17);
			CopyResourceRepEvt cre = (CopyResourceRepEvt) svnSync.getReplyEvent();
			if (cre._exception != null)
			{
				// Code 37 brings up the duplicate-name prompt: yes re-posts the same event with
				// overwrite set, no rethrows the original error, and cancel throws out of the
				// prompt itself.
				if (cre._exception.getCode() == 37)
				{
					if (handleDuplicateResourceNameXcp(resInfo.getResourceName(),
						bAddedMultipleResources,
						coreWnd))
					{
						copyEvt._overwrite = true;
						// Try again
						svnSync.reset();
						svnSync.addEventToPost(copyEvt);
						svnSync.addExpectedReplyEvent(new CopyResourceRepEvt());
						svnSync.setNrExpectedReplies(1);
						svnSync.setTimeout(-1);
						svnSync.go(0, 17);
						CopyResourceRepEvt crrePfAEvt = (CopyResourceRepEvt) svnSync.getReplyEvent();
						if (crrePfAEvt._exception != null)
						{
							throw crrePfAEvt._exception;
						}
						else
						{
							return crrePfAEvt._resourceInfo;
						}
					}
					else
					{
						throw cre._exception;
					}
				}
				else
				{ // default exception handling, can't overwrite anything anyhow
					throw cre._exception;
				}
			}
			else // no exception
			{
				return cre._resourceInfo;
			}
		}
		else // It's a file on disk
		{
			SaveResourceEvt evt = null;
			// With _linkToExternalFile set, the server stores an alias to the local file rather
			// than the file's contents; the alias info copies name, description, owner, creator
			// and keywords and records the target name, type and a one-element location list
			// holding the file path.
			if (ri._linkToExternalFile)
			{
				// Alias Resource
				System.out.println("IRM: link to external file: " + resURL.getFile());
				File f = new File(resURL.getFile());
				AliasResource aliasRes = new AliasResource(f);
				ResourceInfo aliasResInfo = new ResourceInfo(
					aliasRes, ri._resourceInfo.getResourceName(),
					ri._resourceInfo.getResourceDescription(),
					ri._resourceInfo.getResourceOwner(),
					ri._resourceInfo.getResourceCreator(),
					new MIMEType("x-nlk-alias", "x-storable"));
				aliasResInfo.setKeywords(ri._resourceInfo.getKeywords());
				// Set the alias info properties
				aliasResInfo.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, ri._resourceInfo.getResourceName());
				aliasResInfo.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY,
					ri._resourceInfo.getResourceMIMETypeRef());
				ExtVector targetLocs = new ExtVector(1);
				targetLocs.addElement(resURL.getFile());
				aliasResInfo.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, targetLocs);
				evt = new SaveResourceEvt(
					this,
					serverId, folderId,
					aliasResInfo,
					null, // No resourceReader
					"guest",
					"guest",
					aliasRes, // AliasResource
					null,
					false );
			}
			else
			{
				// Otherwise the resource is uploaded from its URL.
				evt = new SaveResourceEvt(
					this,                     /*Requesting module*/
					serverId, folderId, ri._resourceInfo,
					null,                  /*No resourceReader */
					"guest", "guest",
					resURL, null, false);
			}
			svnSync.reset();
			svnSync.addEventToPost(evt);
			svnSync.addExpectedReplyEvent(new SaveResourceRepEvt());
			svnSync.setNrExpectedReplies(1);
			svnSync.setTimeout(-1);
			svnSync.go(0, 17);
			SaveResourceRepEvt sre = (SaveResourceRepEvt) svnSync.getReplyEvent();
			if(sre._exception != null)
			{
				if (sre._exception.getCode() == 37)
				{
					// An earlier yes-to-all skips the prompt on this branch, whereas the copy
					// branch carries the flag in its first request.
					boolean overwrite = _overwriteYesToAll;
					if (!overwrite)
					{
						overwrite = handleDuplicateResourceNameXcp(
							evt._resourceInfo.getResourceName(),
							bAddedMultipleResources,
							coreWnd);
					}
					if (overwrite)
					{
						// re-use the evt
						evt._overwrite = true;
						// Get existing resource info so as not to lose
						// the description, keywords when overwriting.
						if( evt._resourceInfo.getResourceDescription().length() == 0 &&
							(evt._resourceInfo.getKeywords()).isEmpty()
							)
						{
							// When the new info has no description and no keywords, the existing
							// resource's are kept: the duplicate error's information string is
							// read as the existing resource's id and its info is fetched from the
							// target folder. If that fetch fails, the overwrite still goes ahead
							// without them.
							ObjectId fileRsrcId
								= new ObjectId(sre._exception.getInformation());
							FolderFetcher fetcher = new FolderFetcher(_core, _thisModule);
							try
							{
								ResourceInfo main
									= fetcher.getResourceInfo(evt._serverId, evt._folderId, fileRsrcId,
										"guest", "guest", null );
								evt._resourceInfo.setResourceDescription(main.getResourceDescription());
								evt._resourceInfo.setKeywords(main.getKeywords());
							}
							catch(Exception e)
							{
								System.err.println("IRM: could not get existing resource info for replacing " + evt._resourceInfo.getResourceName() + " (" + fileRsrcId + "), old description and keywords will be lost");
								e.printStackTrace();
							}
						}
						// Try again
						svnSync.reset();
						svnSync.addEventToPost(evt);
						svnSync.addExpectedReplyEvent(new SaveResourceRepEvt());
						svnSync.setNrExpectedReplies(1);
						svnSync.setTimeout(-1);
						svnSync.go(0, 17);
						SaveResourceRepEvt sreTryAgain = (SaveResourceRepEvt) svnSync.getReplyEvent();
						if (sreTryAgain._exception != null)
						{
							throw sreTryAgain._exception;
						}
						else
						{
							return sreTryAgain._resourceInfo;
						}
					}
					else
					{
						throw sre._exception;
					}
				}
				else // default exception handling
				{
					throw sre._exception;
				}
			}
			else // no exception
			{
				return sre._resourceInfo;
			}
		}
	}

	/* Returns true if the resource should be overwritten; throws if the user cancels */
	private boolean handleDuplicateResourceNameXcp(String resName,
		boolean bAddedMultipleResources, CoreWnd coreWnd ) throws Exception
	{
		String[] options;
		int noOptionIndex;
		// A batch of two or more gets yes, yes-to-all, no and cancel; a single resource gets only
		// yes and no. The last option is the default, so cancel for a batch and no for a single
		// resource.
		if (bAddedMultipleResources)
		{
			options = new String[] { _i18N.getString("yes"), // yesOptionIndex = 0
				_i18N.getString("yesToAll"),     // yesAllOptionIndex = 1
				_i18N.getString("no"), _i18N.getString("cancel") };
			//noOptionIndex = 2
			//cancelOptionIndex = 3
			noOptionIndex = 2;
		}
		else
		{
			options = new String[] { _i18N.getString("yes"),
				_i18N.getString("no") };
			noOptionIndex = 1;
		}

		// Keep delayed progress dialogs from appearing while the question is shown
		CoreProgressDialog.setEnableDelayedDialogs(false);
		int choice = CoreOptionPane.showMessage(coreWnd,
			_i18N.getString("duplicateResourceNameTitle"),
			_i18N.getString( "duplicateResourceNameText",
				new String[] { resName }),
			options, options[options.length - 1]);
		CoreProgressDialog.setEnableDelayedDialogs(true);

		// Index 3, which exists only in a batch, or -1 aborts by throwing the cancelSelected
		// message the callers test for. In a batch 0 returns true, 1 also sets yes-to-all and
		// returns true, and 2 returns false; for a single resource 1 equals noOptionIndex and
		// returns false, so yes-to-all is never set there.
		if (choice == 3 || choice == -1)
		{
			throw new Exception("cancelSelected");
		}
		else if (choice != noOptionIndex)
		{
			if (choice == 1)
				_overwriteYesToAll = true;
			return true;
		}
		return false;
	}

	private boolean onlyOneEntry(Vector fEntries)
	{
		if (fEntries == null)
			return false;
		if (fEntries.size() > 1)
			return false;
		if (fEntries.size() == 1)
		{
			Object obj = fEntries.elementAt(0);
			if (obj instanceof FileSystemEntry)
			{
				File f = ((FileSystemEntry) obj).getFileRepresentation(); // as File for FileSystemEntry
				if (f.isDirectory())
				{
					if (f.list().length > 0)
						return false;
				}
			}
		}
		return true;
	}

	/**
	 * Wraps the modal error message the same way as the duplicate prompt, with delayed progress
	 * dialogs off only while it is open; the body text comes from ResioXcpHelper and the caller
	 * supplies only the caption.
	 */
	private void showResioXcp(ResioXcp e, String caption, CoreWnd coreWnd)
	{
		// Disable delayed dialogs
		CoreProgressDialog.setEnableDelayedDialogs(false);
		// Show the dialog
		CoreOptionPane.showMessage(coreWnd,
			caption, ResioXcpHelper.getErrorMsg(e), 1);
		// Turn delayed dialogs back on
		CoreProgressDialog.setEnableDelayedDialogs(true);
	}
}
