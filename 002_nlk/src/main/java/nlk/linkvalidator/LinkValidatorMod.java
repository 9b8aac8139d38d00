/*
 * Adds a link-validation tool to the folder browser, to concept-map windows and to the folder
 * browser's popup menu, and starts the threads that find, check and optionally fix links. addMenus
 * and addEvtHandlers register the menu items, enable votes and handlers with the core, while
 * selection events keep _folderBrowserWnd and the tool's enabled state current. runValidator
 * collects the selected maps and folders into _selectedFB, starts a LinksFinder, asks whether to
 * search and fix or only search, and then starts checkers that share one LinksWorkShop. The
 * remaining public methods make blocking EventSynchronizer round trips to the server as guest to
 * read or locate the resource a link points to.
 */
package nlk.linkvalidator;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.TreePath;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderBrowserMod;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.ResourceNode;
import nlk.folderBrowser.ViewNode;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

public class LinkValidatorMod implements Module {

    protected boolean _cancel = false;
    protected boolean _done = false;
    protected Core _core;
    /**
     * Set only by handleViewNodeSelected; runValidator with singleLevel true and
     * handlePopupOpenEvts both read it, so a selection event must have arrived before either runs.
     */
    protected FolderBrowserWnd _folderBrowserWnd;
    protected LinkValidatorWnd _wnd = null;
    protected Module _thisModule = this;
    protected String _valideLinks;
    private boolean _sessionRunning;
    protected boolean _localView;
    /**
     * Replaced with a new Vector on each runValidator call; holds the ResourceInfo of every
     * selected map or folder that passed the type checks.
     */
    protected Vector _selectedFB;
    private I18N _i18n;
    /**
     * Shared result flag: isResourceInServer resets it to false, and resourceInFolder can only set
     * it to true.
     */
    private boolean _isResource;

    public void initialize(Core core) throws Exception {
        // Every later handler dereferences _core, so a null core is rejected up front.
        if (core == null) throw new NullPointerException("core");

        _core = core;
        // _i18n must exist before the string lookup below; getName and getDescription also call
        // initI18N, so they work even if initialize has not run.
        initI18N();
        _valideLinks = new String(_i18n.getString("linkValidator"));
        _sessionRunning = false;
    }

    public void initI18N() {
        if (_i18n == null) _i18n = new I18N("nlk.linkvalidator.encodings.LinkValidatorMod");
    }

    public String getName() {
        initI18N();
        return _i18n.getString("moduleName");
    }

    public String getVersion() {
        String rev = "$Revision: 1.76 $";
        // Cuts the keyword down to the number: from "$Revision: 1.76 $", index 11 skips
        // "$Revision: " and dropping the last two characters removes " $", leaving "1.76".
        return rev.substring(11, rev.length() - 2);
    }

    public String getDescription() {
        initI18N();
        return _i18n.getString("moduleDescription");
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    public void addMenus() throws Exception {
        MenuParams p = new MenuParams(_i18n.getString("tools"), 5000, KeyEvent.VK_T);
        // The same "Tools/_valideLinks" spec is added to FolderBrowserWnd and CMapWnd; the
        // handlers compare menuSpec against this exact string, ignoring case, so both must change
        // together.
        _core.addWndMenu(this, "FolderBrowserWnd", "Tools", p);
        MenuItemParams midef = new MenuItemParams(_i18n.getString("linkValidator"), 100, KeyEvent.VK_V);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/_valideLinks", midef);
        _core.addWndMenuItem(this, "CMapWnd", "Tools/_valideLinks", midef);
        MenuItemParams midefPopup = new MenuItemParams(_i18n.getString("linkValidator"), 8500, KeyEvent.VK_V);
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "_valideLinks", midefPopup);

        MenuItemParams validWndMenuItem = new MenuItemParams(_i18n.getString("menuItemClose"), 10050, KeyEvent.VK_C);
        _core.addWndMenuItem(this, "LinkValidatorWnd", "File/close", validWndMenuItem);

        // Puts the tool's items under enable voting, which handleViewNodeSelected,
        // handleViewNodeDeselected and handlePopupOpenEvts drive.
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "Tools/_valideLinks", true);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Tools/_valideLinks", true);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "_valideLinks", true);
    }

    public void handleCloseMenuValidator(MenuItemChosenEvt evt) {

        // The close item is registered only on LinkValidatorWnd, so its container is cast to a
        // CoreWnd; a failure while destroying it is printed, not thrown.
        CoreWnd cw = (CoreWnd) evt.menuContainer;

        try {

            _core.destroyWnd(cw);
        } catch (Exception e) {
            e.printStackTrace();
        }

        System.gc();
    }

    public void addEvtHandlers() throws Exception {
        MenuItemChosenEvt midef = new MenuItemChosenEvt();
        // Each handler is named by a string, so renaming a handler method silently detaches its
        // registration. One MenuItemChosenEvt template serves all three tool items.
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "Tools/_valideLinks", midef, this,
                "handleMenuItemChosenEvents", 18);

        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Tools/_valideLinks", midef, this,
                "handleMenuItemChosenEventsInWnd", 18);

        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "_valideLinks", midef, this,
                "handlePopupMenuItemEvts", 18);

        MenuItemChosenEvt closeWindowsMenuEvt;
        closeWindowsMenuEvt = new MenuItemChosenEvt();

        _core.registerForWndMenuItemEvt(this, "LinkValidatorWnd", "File/close", closeWindowsMenuEvt, this,
                "handleCloseMenuValidator", 18);

        _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "handlePopupOpenEvts",
                18);

        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelected",
                17);

        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselected",
                17);

        _core.registerForWndEvt(this, "LinkValidatorWnd", new WndClosedEvt(), this, "handleWndClosedValidator",
                18);
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    public boolean okToTerminate() {

        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return "devteam@project.example";
    }

    /** Called when a menu item is chosen on a FolderBrowserWnd. */
    public void handleMenuItemChosenEvents(MenuItemChosenEvt midefEvt) {

        if (midefEvt.menuSpec.equalsIgnoreCase("Tools/_valideLinks")) {

            // Validates whatever is currently selected in the folder browser, with no root map.
            runValidator(null, true);
        }
    }

/** Called when a menu item is chosen on a window showing a cmap. */
    public void handleMenuItemChosenEventsInWnd(MenuItemChosenEvt midefEvt) {

        // Only windows that expose a concept-map component are handled; the ResourceInfo of the
        // map in focus becomes the root map to validate, and the selection is not read.
        if (!(midefEvt.menuContainer instanceof CMapComponentWndInterface)) return;

        ResourceInfo cmapresInfo = ((CMapComponentWndInterface) midefEvt.menuContainer).getCMapComponentInFocus()
                .getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

        if (midefEvt.menuSpec.equalsIgnoreCase("Tools/_valideLinks")) {

            runValidator(cmapresInfo, false);
        }
    }

    /** Called when a menu item is chosen on a FolderBrowserWndPopup. */
    public void handlePopupMenuItemEvts(MenuItemChosenEvt midefEvt) {

        // Popup events from anything other than a CorePopup are ignored.
        if (! (midefEvt.menuContainer instanceof CorePopup)) return;

        String menuSpec = midefEvt.menuSpec;

        if (menuSpec.equalsIgnoreCase("_valideLinks")) {
            runValidator(null, true);
        }
    }
/**
 * Running the validator
 * @param cmapresInfo if you want to validate a root map
 */

    public void runValidator(ResourceInfo cmapresInfo, boolean singleLevel) {
        
        // Any exception here is printed, and no validation runs.
        try {
            // The button order sets the dialog result: index 0 is search and fix, 1 is search
            // only, 2 is cancel, matching the checks on result below.
            String dialogTitle = _i18n.getString("warningDlgTitle");
            String warningString = _i18n.getString("warningDlg");
            String searchAndFix = _i18n.getString("buttonSearchAndFix");
            String searchOnly = _i18n.getString("buttonSearchOnly");
            String cancel = _i18n.getString("buttonCancel");
            String[] btnMsg = {searchAndFix, searchOnly, cancel};
            // The first FolderBrowserWnd found, if any, is used only as the parent of the warning dialog.
            Enumeration wndEnum = _core.getAllWndInstances("FolderBrowserWnd");
            CoreWnd folderBrWnd = wndEnum.hasMoreElements() ? (CoreWnd) wndEnum.nextElement() : null;

            CoreOptionPane warningDialog = folderBrWnd != null
                    ? new CoreOptionPane(dialogTitle, warningString, folderBrWnd, btnMsg, btnMsg[0])
                    : new CoreOptionPane(dialogTitle, warningString, btnMsg, btnMsg[0]);
/*LinksWkSh is a satchel that holds working structures */
            LinksWorkShop workSh = new LinksWorkShop(this);
/*LinksFinder is a thread that searches for links*/
            LinksFinder linkFinder = new LinksFinder(workSh, this, _core, cmapresInfo);
/*LinkValidator is a thread that validates the links found*/
            LinkValidator validator = new LinkValidator(workSh, this, _core);
            LinksWorkShop lwsh = null;
            _selectedFB = new Vector();

            // collect the maps and folders selected in the folder browser
            if (singleLevel) {

                // Needs _folderBrowserWnd from an earlier selection event, showing an FBTree; only
                // the last component of each selected path is examined.
                TreePath[] treePaths = ((FBTree) _folderBrowserWnd.getComponentShowing()).getSelectionPaths(); //Returns an array of all selection paths in the current tree.
                FolderBrowserMod folderBrMod = (FolderBrowserMod) _core
                        .getModule("nlk.folderBrowser.FolderBrowserMod");

                for (int i = 0; i < treePaths.length; i++) {

                    if (treePaths[i].getLastPathComponent() instanceof ResourceNode) {
                        ResourceInfo sourceMapResInfo = ((ResourceNode) treePaths[i].getLastPathComponent())
                                .getResourceInfo();
                        String mimeTypeEnc = sourceMapResInfo.getResourceMIMETypeRef().getMajorType();

                        // Resource nodes are kept only when their major MIME type is x-cmap or
                        // x-org; other resources are skipped, while folder nodes below are added
                        // without a type check.
                        if (mimeTypeEnc.equals("x-cmap") || mimeTypeEnc.equals("x-org")) {
                            _selectedFB.add(sourceMapResInfo);
                            System.out.println("sourceMapResInfo: " + sourceMapResInfo.getResourceName());
                        }
                    } else if (treePaths[i].getLastPathComponent() instanceof FolderNode) {
                        ResourceInfo sourceMapFoldInf = ((FolderNode) treePaths[i].getLastPathComponent())
                                .getResourceInfo();
                        _selectedFB.add(sourceMapFoldInf);
                        System.out.println("sourceMapFoldInf: " + sourceMapFoldInf.getResourceName());
                    } else if (((ViewNode) treePaths[i].getLastPathComponent()).getUserObject() instanceof ResourceInfo) {
                        // the top node of My Cmaps holds its folder's info: its maps are checked like a folder's
                        _selectedFB.add(((ViewNode) treePaths[i].getLastPathComponent()).getUserObject());
                    }
                }

            }

            // The finder starts before the dialog opens, so links are collected while the user
            // chooses; if the user cancels, cancelAll is called on the same workshop.
            linkFinder.start();
            
            boolean manualFixing = true;
            // For example, choosing "Search only" returns 1, so manualFixing stays true and no
            // fixer or saver starts; any result other than 0 or 1 takes the cancel branch.
            int result = warningDialog.showMessage();
            ProgressWindow progressWnd;
            
            // reports result
            if (result == 0 || result == 1) {

                // Automatic fixing adds a LinksFixer and a MapSaver that work on the same workshop
                // as the finder and checkers; manual fixing starts neither.
                if (result == 0) {// do automatic fixing
                    manualFixing = false;
                    progressWnd = new ProgressWindow(workSh, _core, this, manualFixing);
                    LinksFixer linksFixer = new LinksFixer(workSh, this, _core);
                    MapSaver mapSaver = new MapSaver(workSh, this, _core);
                    linksFixer.start();
                    mapSaver.start();
                } else { // manual fixing
                    progressWnd = new ProgressWindow(workSh, _core, this, manualFixing);
                }

                progressWnd.setLocation(300, 100);
                // UrlValidator and LinkValidator start only after the user confirms, and the
                // progress window is shown last, after all threads are running.
                UrlValidator linksChecker = new UrlValidator(workSh, this, _core, manualFixing);
                linksChecker.start();
                validator.start();
                progressWnd.show();
            } else {
                workSh.cancelAll();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startManualFixing(LinksWorkShop workSh) {

        // The manual-fixing window opens only when the workshop still holds links that were not
        // fixed; with none, nothing is shown.
        if (workSh.getNonFixedLinks().size() > 0) {

            try {
                LinkValidatorWnd linkValidatorWnd = (LinkValidatorWnd) _core.createWnd("LinkValidatorWnd", false);
                linkValidatorWnd.setLocation(300, 100);
                linkValidatorWnd.setVisible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handlePopupOpenEvts(PopupOpeningEvt evt) {

        CorePopup cPopup = evt._corePopup;

        if (cPopup.getContainerType().equals("FolderBrowserWndPopup")) {

            try {              
                // The popup item copies the vote last set on the folder browser's Tools item, so
                // popup and menu stay enabled or disabled together.
                cPopup.setMenuItemEnableVote(_thisModule, "_valideLinks",
                    _folderBrowserWnd.getMenuItemEnableVote(_thisModule, "Tools/_valideLinks"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void handleViewNodeSelected(BaseEvt evt) throws Exception {

        ViewNodeSelectedEvt nnevt = (ViewNodeSelectedEvt) evt;
        // Kept for runValidator and handlePopupOpenEvts, which read the selection and votes from
        // this window.
        _folderBrowserWnd = (FolderBrowserWnd) nnevt._folderBrowserWnd;
        FBTree tree = (FBTree) _folderBrowserWnd.getComponentShowing();
        _localView = nnevt._isLocal;
        ResourceInfo res;

        if (nnevt._isLocal) {

            res = nnevt._resourceInfo;
            MIMEType resMIMEType = res.getResourceMIMETypeRef();

            // Since && binds tighter than ||, the tool is disabled when the node is not a folder
            // and its type is neither x-cmap nor x-org, or when nothing is selected. For example,
            // a selected x-org map or any selected folder enables it.
            if (!nnevt._isFolder && !((resMIMEType.getMajorType()).equalsIgnoreCase("x-cmap")) && 
                !((resMIMEType.getMajorType()).equalsIgnoreCase("x-org")) || tree.isSelectionEmpty()) {
                _folderBrowserWnd.setMenuItemEnableVote(this, "Tools/_valideLinks", false);
            } else {
                _folderBrowserWnd.setMenuItemEnableVote(this, "Tools/_valideLinks", true);
            }

        } else {// remote view

            // The remote branch applies the same test as the local one; only _localView records
            // the difference.
            res = nnevt._resourceInfo;
            MIMEType resMIMEType = res.getResourceMIMETypeRef();

            if (!nnevt._isFolder && !((resMIMEType.getMajorType()).equalsIgnoreCase("x-cmap")) &&
                !((resMIMEType.getMajorType()).equalsIgnoreCase("x-org")) || tree.isSelectionEmpty()) {
                _folderBrowserWnd.setMenuItemEnableVote(this, "Tools/_valideLinks", false);
            } else {
                _folderBrowserWnd.setMenuItemEnableVote(this, "Tools/_valideLinks", true);
            }
        }
    }

    public void handleViewNodeDeselected(BaseEvt evt) throws Exception {

        ViewNodeDeselectedEvt nnevt = (ViewNodeDeselectedEvt) evt;
        ((FolderBrowserWnd) nnevt._folderBrowserWnd).setMenuItemEnableVote(this, "Tools/_valideLinks", false);
    }

    public void handleWndClosedValidator(WndClosedEvt evt) {

        try {

            // Ends the session and drops the window reference; a null event skips destroying the
            // window but still clears both.
            _sessionRunning = false;

            if (evt != null) _core.destroyWnd(evt._coreWnd);

            _wnd = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accesses the server and returns a GetResourceReaderRepEvt object.
     * 
     * @param linkBuilder
     *            the builder of the link whose referred resource is read
     * @return a GetResourceReaderRepEvt 
     */
    public GetResourceReaderRepEvt getResourceReaderRep(ResourceLinkBuilder linkBuilder) {
        GetResourceReaderEvt grre;
        ObjectId resRefServerId = linkBuilder.getResRefServerId();
        ObjectId resRefProjectId = linkBuilder.getResRefProjectId();
        ObjectId resRefResId = linkBuilder.getResRefResId();
        try {

            // The referred resource is read with the ids taken from the link builder, as the guest
            // user.
            grre = new GetResourceReaderEvt(this, resRefServerId, resRefProjectId, resRefResId,
                    "guest", "guest", null);

            // Posts the request and blocks until one GetResourceReaderRepEvt arrives; any
            // exception is printed and null is returned, so callers must check the result.
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(grre);
            sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt) sync.getReplyEvent();

            return grrre;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 
     * @param linkBuilder
     *            represents the map where a link has been found
     * @return true if it's a local map
     */
    public boolean isLocalMap(ResourceLinkBuilder linkBuilder) {
        boolean ret = false;
        
        try {
            
            // True only when the map holding the link lives on the local server; for example, a
            // map cached from another server gives false. Any exception is printed and false is
            // returned.
            ObjectId currentServerId = ServerList.getServerList().getLocalServerId();
            ObjectId cmapServerId = linkBuilder.getCmapServerId();
            
            if (!currentServerId.equals(cmapServerId)) {
                
                return ret;
            }
            
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Verifies if the reference is a local one or not.
     * 
     * @param linkBuilder
     *            represents the resource reference
     * @return true if it's a local link reference.
     */
    public boolean isLocalResource(ResourceLinkBuilder linkBuilder) {
        boolean ret = false;
        
        try {
            
            // Same comparison as isLocalMap, but against the server the link points to, not the
            // server of the map holding it.
            ObjectId currentServerId = ServerList.getServerList().getLocalServerId();
            ObjectId srcReferedServerId = linkBuilder.getResRefServerId();
            
            if (!currentServerId.equals(srcReferedServerId)) {
                
                return ret;
            }
            
            ret = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return ret;
    }

    /**
     * Verifies if the referred resource can be found on the server of the map holding the link.
     * 
     * @param linkBuilder
     *            represents a ResourceLinkBuilder object
     * @return true if the referred resource was found.
     */
    public boolean isResourceInServer(ResourceLinkBuilder linkBuilder) {
        ResourceInfo clientResInfo;
        // Reset first because resourceInFolder only ever sets the flag to true, so a previous
        // match must not leak into this check.
        _isResource = false;
        // Walks from the link through its group, node and concept map to the map's own
        // ResourceInfo, whose cached ids choose where to look.
        clientResInfo = linkBuilder.getResourceLink().getResourceGroupRef().getNodeRef().getConceptMapRef()
                .getResourceInfoRef();

        try {

            // The reply's ResourceInfo is the folder that resourceInFolder then searches, together
            // with its subfolders.
            GetResourceInfoEvt rinfoEvt = new GetResourceInfoEvt(this, clientResInfo.getCachedServerId(),
                    clientResInfo.getCachedProjectId(), clientResInfo.getCachedProjectId(), "guest", "guest", null);

            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.addEventToPost(rinfoEvt);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);

            GetResourceInfoRepEvt rinfoRepEvt = (GetResourceInfoRepEvt) sync.getReplyEvent();
            ResourceInfo serverResInfo = rinfoRepEvt._resourceInfo;

            // check if the referred resource is in the current server
            resourceInFolder(linkBuilder, serverResInfo);

            return _isResource;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Searches if the resource is in a folder.
     * @param resourceLink represents a LinkBuilder object
     * @param serverResInfo represents the resourceInfo of the folder to search
     */
    public void resourceInFolder(ResourceLinkBuilder resourceLink, ResourceInfo serverResInfo) {

        try {

            FolderFetcher folderFetcher = new FolderFetcher(_core, this);
            Vector resInfVector;

            // Lists the folder's contents as the guest user; any failure is printed and that
            // folder counts as holding no match.
            resInfVector = folderFetcher.getFolderTOC(serverResInfo.getCachedServerId(),
                    serverResInfo.getResourceId(), "guest", "guest", null);

            for (int i = 0; i < resInfVector.size(); i++) {

                ResourceInfo resInfRes = (ResourceInfo) resInfVector.elementAt(i);

                // Entries of type x-nlk-project are searched recursively as subfolders; an
                // exception inside one subfolder is caught in that call, so the remaining entries
                // here are still scanned.
                if (resInfRes.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
                    // search the subfolder
                    resourceInFolder(resourceLink, resInfRes);
                } else {
                    // compares the resource if is equal, boolean = true
                    if (resInfRes.getResourceName().equals(resourceLink.getRlinkResourceName()))_isResource = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
