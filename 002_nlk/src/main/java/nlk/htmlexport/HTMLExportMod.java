/*
 * Exports a concept map as a web page, either on demand from a map window's menu or as the part
 * writer registered for stored maps. Window activation and map-saved events record the focused map
 * in _currentCMap and _coreWnd. For maps held on a non-local server they also add a toolbar URL
 * field and View button, whose preview posts a show-URL event. The menu export calls writeJPEG,
 * getImageMap, getHtmlMetaTags, writeHTML and copyLogo in that order, passing names, markup and
 * paths through one HTMLJob. The part-writer path calls genAutHTML before genAutHTMLjpeg because
 * both use the _jobA field, and it links resources by servlet URL instead of copying files. Each
 * resource lookup posts a request event through an EventSynchronizer and blocks until its one
 * reply arrives.
 */
package nlk.htmlexport;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;

import edu.cyverix.utils.Exiting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.Proposition;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.ResourceWriter;
import nlk.cmap.CMapRenderMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.resio.LockToken;
import nlk.resio.WriteInfo;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.SimpleCMapComp;


/**
 * Implements Module to receive the core's setup, menu and event callbacks, and PartWriter so the
 * core can ask it for the HTML and JPEG parts of a stored map through getData and getMIMEType.
 */
public class HTMLExportMod implements Module
, PartWriter
{
    
    private HTMLExportMod _thisModule;
    
    /**
     * Set once in initialize and never replaced; every registration, event post and
     * EventSynchronizer in this class goes through it.
     */
    protected Core _core;
    
    /**
     * Fetched in initCompleted and set to null there if the lookup or the part-writer registration
     * throws.
     */
    protected CMapRenderMod _cmapRenderMod;
    
    /**
     * Static and created in initialize, so getDescription and every localized label or dialog text
     * depend on initialize having run first; a later instance's initialize replaces it for all
     * instances.
     */
    protected static I18N _i18n;
    
    public void initialize(Core core)
        throws Exception
    {
        // Rejects a missing core at once, because every later method dereferences _core without
        // checking it.
        if ( null == core )
            throw new NullPointerException ("core");
        
        _core = core;
        _i18n = new I18N (this);
        
        // The manager carries out folder exports through exportFolder and update, and holds the
        // logoCopied flag that copyLogo and MenuActionFired set and clear.
        _html = new HTMLExportMgr(_core, this);
        
        // The shared toolbar widgets are configured once here; addButtons and dropButtons later
        // only enable, place and remove them.
        initToolbar();
    }
    
    public String getName() {
	return "HTMLExportMod";
    }
    
    public java.lang.String getVersion() {
	String revision = "$Revision: 1.92 $";
	
	// Cuts the 11-character '$Revision: ' prefix and the two-character ' $' suffix from the
	// keyword string, leaving only the revision number between them.
	return revision.substring(11,revision.length() - 2);
    }
    
    public String getDescription() {
        return _i18n.getString("Module_Description");
    }
    
    public void registerDSTypes() throws Exception {
    }
    
    public void addDSInstances() throws Exception {
    }
    
    public void registerPopupTypes() throws Exception {
    }
    
    public boolean okToTerminate() {
	return true;
    }
    
    public void preliminaryCleanup() throws Exception {
    }
    
    public void finalCleanup() {
    }
    
    public String getAuthorAddress() {
        return "devlist@mapsite.example";
    }
    
    /**
     * Puts View Web Page and Export/WEB on map windows, and the folder export item on both the
     * folder browser's menu and its popup. The numbers and key codes in each MenuItemParams go to
     * the core unchanged. Items registered for enable voting start with a false vote and are
     * switched on later by the activation, save and selection handlers.
     */
    public void addMenus() throws Exception {
        MenuItemParams mi = null;
        MenuItemParams mi1 = null;
        MenuItemParams mi2 = null;
        
        mi = new MenuItemParams (_i18n.getString("View_Web_Page")
        , 3100
        , KeyEvent.VK_W);
        _core.addWndMenuItem(this, "CMapWnd", "File/View Web Page", mi);
        // Starts disabled; handleWndActivatedEvt and handleCmapSavedEvt vote it on only for a
        // focused map held on a non-local server.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "File/View Web Page", false);
        
        mi1 = new MenuItemParams (_i18n.getString("Export_Menu_Item")
        ,200
        ,KeyEvent.VK_W);
        
        // Export/WEB is not registered for enable voting, so this module never disables it.
        _core.addWndMenuItem(this, "CMapWnd", "File/Export/WEB", mi1);
        
        mi2 = new MenuItemParams(_i18n.getString("Export_Folder_Menu_Item")
		,7500
                ,KeyEvent.VK_E);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export Folder as Web Page...", mi2);
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Export Folder as Web Page...", false);
        
        // The popup entry gets its own MenuItemParams with a different number, not the object
        // already given to the window menu.
        mi2 = new MenuItemParams(_i18n.getString("Export_Folder_Menu_Item")
		,7000
                ,KeyEvent.VK_E);
        // The popup item is keyed by its localized label, so this call, the handler registration
        // in addEvtHandlers and the vote in handlePopupOpenEvts must all look up the same string.
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", _i18n.getString("Export_Folder_Menu_Item"), mi2);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", _i18n.getString("Export_Folder_Menu_Item"), false);
    }
    
    /**
     * Each handler is named as a string, so these literals must match the public method names
     * below exactly; the compiler will not catch a renamed method.
     */
    public void addEvtHandlers()
        throws Exception
    {
        _core.registerForWndMenuItemEvt(this, "CMapWnd","File/View Web Page", new MenuItemChosenEvt(), this, "MenuActionFiredPreviewWebPage"
        ,17);
        _core.registerForModuleEvt(this, new nlk.event.cmap.CMapMapSavedEvt(), this, "handleCmapSavedEvt", 17);
        
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/WEB"
        , new MenuItemChosenEvt(), this, "MenuActionFired", 17);
        
        // Activation and close events keep _currentCMap and _coreWnd in step with the focused map
        // window, which previewPage and MenuActionFired read.
        _core.registerForWndEvt(this, "CMapWnd",
        new WndActivatedEvt(), this, "handleWndActivatedEvt", 5);
        _core.registerForWndEvt(this, "CMapWnd",
        new WndClosedEvt(), this, "handleWndClosedEvt", 5);
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelectedEvt"
        ,17);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselectedEvt"
        ,17);
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd"
        , "File/Export Folder as Web Page..."
        , new MenuItemChosenEvt(), this, "handleExportHTMLFolder", 17);
                
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup"
        , _i18n.getString("Export_Folder_Menu_Item")
        , new MenuItemChosenEvt(), this, "handleExportHTMLFolderPopup"
        ,17);
        
        // The popup-opening handler copies the window's vote onto the popup item just before the
        // popup shows.
        _core.registerForPopupEvt(this,"FolderBrowserWndPopup"
        , new PopupOpeningEvt(), this, "handlePopupOpenEvts", 17);
    }
    
    public void getFromCore() throws Exception {
    }
    
    /**
     * Fetches the render module, then registers this object as the part writer for the
     * 'x-cmap/x-storable' type under the name 'htmltextRegistrant'. Any failure in either step
     * prints the trace and ends the application through Exiting.
     */
    public void initCompleted() {
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        try {
            _cmapRenderMod = (CMapRenderMod)_core.getModule("nlk.cmap.CMapRenderMod");
            
            // This object is passed both as event source and as writer; getData later casts the
            // rendition it receives to ConceptMap.
            PartWriterRegistrationEvt partWriterRegistrationEvt = new PartWriterRegistrationEvt(this, "x-cmap/x-storable", "htmltextRegistrant", this, 0);
            _core.postModuleEvt(partWriterRegistrationEvt);
            System.out.println("HMTLExportMod :: initCompleted: Registered my partWriter.");
        }
        catch (Throwable e) {
            e.printStackTrace();
            Exiting.exitWithMessage("HMTLExportMod :: initCompleted: Could not register my partWriter.");
            _cmapRenderMod = null;
        }
    }
    
    /**
     * Fixes the View button at 50 by 19 pixels with no margin, makes the URL field read-only at 70
     * by 19, and sizes the label to its text. Both the button and pressing Enter in the field call
     * previewPage.
     */
    public void initToolbar() {
        _bview.setFont(_font);
        _bview.setMinimumSize(new Dimension(50, 19));
        _bview.setMaximumSize(new Dimension(50, 19));
        _bview.setPreferredSize(new Dimension(50, 19));
        _bview.setMargin(new Insets(0,0,0,0));
        _bview.addActionListener(new addListener ());
        
        _tURL.setEditable(false);
        _tURL.setFont(_font);
        _tURL.setAlignmentX(0);
        _tURL.setSize(new Dimension (70,19));
        _tURL.setMinimumSize(new Dimension (70,19));
        _tURL.setPreferredSize(new Dimension (70,19));
        _tURL.addActionListener (new addListenerText ());
        
        _tlabel.setFont(_font);
        _tlabel.setAlignmentX(1);
        
        Dimension d = new Dimension();
        // Width is the label text's pixel width plus 3 and height the font height plus 4; setting
        // minimum, preferred and maximum to the same size keeps the toolbar from stretching or
        // squeezing it.
        d.width = _tlabel.getFontMetrics(_font).stringWidth(_tlabel.getText())+3;
        d.height = _tlabel.getFontMetrics(_font).getHeight()+4;
        _tlabel.setMinimumSize(d);
        _tlabel.setPreferredSize(d);
        _tlabel.setMaximumSize(d);
        
    }
    
    /**
     * Both listeners only call previewPage, so clicking View and pressing Enter in the URL field
     * behave the same.
     */
    class addListener implements ActionListener {
        public void actionPerformed (ActionEvent e){
            previewPage();
        }
    }
    class addListenerText implements ActionListener {
        public void actionPerformed (ActionEvent e){
            previewPage();
        }
    }
    
    /**
     * Recomputes _cmapUrl from _currentCMap before filling the field, so the field shows the
     * focused map's address. Every item is added under the 'HTML' key so that dropButtons can take
     * the group away again in one call.
     */
    public void addButtons (CoreWnd coreWnd){
        cmapURL();
        
        String windowKey = "HTML";
        _tURL.setText(_cmapUrl);
        _tURL.enable();
        _tlabel.enable();
        _bview.enable();
        _tsepar.enable();
        
        coreWnd.addToolBarItem(_tsepar, 1015,-1,1,windowKey);
        coreWnd.addToolBarItem(_tlabel, 1015,-1,1,windowKey);
        coreWnd.addToolBarItem(_tURL,   1026,-1,1,windowKey);
        coreWnd.addToolBarItem(_tsepar, 1035,-1,1,windowKey);
        coreWnd.addToolBarItem(_bview,  1037,-1,1,windowKey);
    }
    
    /**
     * Disables the three widgets, removes them one by one and then removes everything added under
     * the 'HTML' key, which includes the separator. It is also called when the buttons were never
     * added.
     */
    public void dropButtons (CoreWnd coreWnd){
        String windowKey = "HTML";
        _tURL.disable();
        _tlabel.disable();
        _bview.disable();
        coreWnd.removeToolBarItem(_tURL);
        coreWnd.removeToolBarItem(_tlabel);
        coreWnd.removeToolBarItem(_bview);
        coreWnd.removeToolBarItems(windowKey);
    }
    /**
     * Acts only on successful saves, where _xcp is null. The saved map's cached server id and the
     * local server's id are compared as case-insensitive strings: a local map loses the web
     * toolbar and its View Web Page vote, a remote map gains both. Any exception is printed and
     * leaves the toolbar as it was.
     */
    public void handleCmapSavedEvt(nlk.event.cmap.CMapMapSavedEvt event) {
        CMapMapSavedEvt e = event;
        if (e._xcp == null) {
            try {
                CoreWnd coreWnd = e. _cmapComp.getContainingCoreWnd();
                
                boolean IAmAddingTheButtons = false;
                
                ResourceInfo resInfo = e._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                ObjectId temp = resInfo.getCachedServerId();
                ObjectId tempS = ServerList.getServerList().getLocalServerId();
                String s = temp.toString();
                String ss = tempS.toString();
                
                if (s.equalsIgnoreCase(ss)) {
                    dropButtons(coreWnd);
                    IAmAddingTheButtons = false;
                } else {
                    addButtons(coreWnd);
                    IAmAddingTheButtons = true;
                }
                coreWnd.setMenuItemEnableVote(this, "File/View Web Page", IAmAddingTheButtons);
            } catch(Exception xcp) {
                xcp.printStackTrace();
            }
        }
    }
    
    /**
     * Clears the folder-export vote whenever the folder browser reports a deselection, and
     * remembers that window for later votes.
     */
    public synchronized void handleViewNodeDeselectedEvt(BaseEvt event)
    throws Exception
    {
        _folderBrowserWnd = ((ViewNodeDeselectedEvt)event)._folderBrowserWnd;
        
        _folderBrowserWnd.setMenuItemEnableVote(this, "File/Export Folder as Web Page...", false);
    }
    
    /**
     * Copies the folder browser window's current vote for folder export onto the popup item as the
     * popup opens, so menu and popup show the state set by handleViewNodeSelectedEvt.
     */
    public void handlePopupOpenEvts(PopupOpeningEvt event)
    {
        CorePopup cPopup = event._corePopup;
        CoreWnd cWnd = event._corePopup.getComponentsWindow();
        
        if (cPopup.getContainerType().equals("FolderBrowserWndPopup"))
        {
            try
            {
                boolean enabled = cWnd.getMenuItemEnableVote(this, "File/Export Folder as Web Page...");
                cPopup.setMenuItemEnableVote(this, _i18n.getString("Export_Folder_Menu_Item"), enabled);
            }
            catch(Exception xcp)
            {
                System.out.println("stack trace in HTMLExportMod::hndlePopupOpenEvts");
                xcp.printStackTrace();
            }
        }
    }
    
    /**
     * Menu and popup both call HTMLExportMgr.exportFolder; both are synchronized on this module,
     * so they do not run alongside each other or the other synchronized handlers.
     */
    public synchronized void handleExportHTMLFolderPopup (MenuItemChosenEvt event)
    throws Exception
    {
        _html.exportFolder(event);
    }
    
    public synchronized void handleExportHTMLFolder (MenuItemChosenEvt event)
    throws Exception
    {
        _html.exportFolder(event);
    }
    
    public synchronized void MenuActionFiredPreviewWebPage(MenuItemChosenEvt event)
    throws Exception{
        previewPage();
    }
    
    public void cmapURL() {
        try {
            HTMLJob jobA = new HTMLJob(_currentCMap);
            
            ConceptMap cmap = jobA.cMap;
            
            String path = getNameServerPort(cmap.getResourceInfoRef().getCachedServerId());
            path = path + cmap.getResourceInfoRef().getResourceId().toString();
            _cmapUrl = path + urlSuffix;
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Any closing map window clears _currentCMap, even when it was not the focused one; the next
     * activation sets it again.
     */
    public void handleWndClosedEvt(WndClosedEvt event)
    throws Exception
    {
        _coreWnd = event._coreWnd;
        if(_coreWnd instanceof CMapComponentWndInterface)
        {
            _currentCMap = null;
        }
    }
    
    
    /**
     * Records the activated window and, for a map window, the map in focus and its drawing
     * context. For a focused map the web toolbar is dropped when the map lives on the local server
     * or its 'SAVED_ONCE' transient is 0, and added otherwise. The View Web Page vote follows the
     * same decision.
     */
    public void handleWndActivatedEvt(WndActivatedEvt event) throws Exception {
        _coreWnd = event._coreWnd;
        // If the activated window is not a map window, _currentCMap keeps the previous map while
        // _coreWnd now refers to the new window.
        if(_coreWnd instanceof CMapComponentWndInterface){
            _currentCMap = ((CMapComponentWndInterface)_coreWnd).getCMapComponentInFocus();
            
            if(_currentCMap != null)
            {
                _drawingContext = _currentCMap.getDrawingContext();
            }
        }
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        if(_currentCMap == null)
            return;
        ResourceInfo ri = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();        
        
        // A missing 'SAVED_ONCE' value counts as saved; only an explicit 0 hides the toolbar for a
        // remote map.
        Integer checkFirstSave = (Integer) ri.getTrans("SAVED_ONCE");
        boolean IAmAddingTheButtons = false;
        
        ObjectId temp = ri.getCachedServerId();
        ObjectId tempS = ServerList.getServerList().getLocalServerId();
        
        // The server ids are compared as case-insensitive strings, as in handleCmapSavedEvt.
        if(temp.toString().equalsIgnoreCase(tempS.toString()))
        {
            IAmAddingTheButtons = false;
            dropButtons(_coreWnd);
        }
        else
            if(checkFirstSave !=null && checkFirstSave.intValue() == 0)
            {
                    IAmAddingTheButtons = false;
                    dropButtons(_coreWnd);
            }
            else
            {
                IAmAddingTheButtons = true;
                addButtons(_coreWnd);
            }
        
        _coreWnd.setMenuItemEnableVote(this, "File/View Web Page", IAmAddingTheButtons);
        
    }
    /**
     * Runs RequestChangesBeSaved on its own thread, so previewPage returns at once while the save
     * dialog is open; _wnd and _ri must be set before start because run reads them.
     */
    protected static class HNDLCMapChangedDLG extends Thread {
        public CMapWnd _wnd;
        public ResourceInfo _ri;
        private final HTMLExportMod owner;
        protected HNDLCMapChangedDLG(HTMLExportMod o) {
            owner = o;
        }
        public void run() {
            owner.RequestChangesBeSaved(_wnd, _ri);
        }
    }
    /**
     * Asks whether to save a modified map before previewing it. Yes saves through a
     * CMapSaveMapEvt, waits for the CMapMapSavedEvt reply, releases any lock token and then
     * previews. No sets _dontSave so the next previewPage skips the modified check. Any other
     * answer returns false without a preview.
     */
    public boolean RequestChangesBeSaved( CMapWnd wnd, ResourceInfo ri ) {
        String resName = ri.getResourceName();
        String[] text = new String[1];
        text[0] = resName;
        String[] buttons = new String[3];
        buttons[0] = _i18n.getString("Save_Changes_Yes");
        buttons[1] = _i18n.getString("Save_Changes_No");
        buttons[2] = _i18n.getString("Save_Changes_Cancel");
        wnd.toFront();
        // The returned index matches the buttons array: 0 is the Yes label, 1 No, and anything
        // else, such as Cancel, falls to the default case.
        int confirmMoveToFolder = CoreOptionPane.showMessage( wnd, _i18n.getString("Save_Changes_Title") , _i18n.getString("Save_Changes_Comment"),buttons,_i18n.getString("Save_Changes_Yes"));
        switch(confirmMoveToFolder){
            case 0:
                CMapSaveMapEvt evt = new CMapSaveMapEvt (_thisMod);
                evt._cmapComp = wnd.getCMapComponentInFocus();
                
                evt._cmapComp.shrinkCanvasToFit();
                try {
                    // Posts the save event and blocks until the CMapMapSavedEvt reply arrives; a
                    // reply carrying an exception stops here with false and no preview.
                    EventSynchronizer synch = new EventSynchronizer( _core, this, evt, new CMapMapSavedEvt(), -1, 1 );
                    synch.go(0L, 17);
                    CMapMapSavedEvt msge = (CMapMapSavedEvt) synch.getReplyEvent();
                    if ( msge._xcp != null ) {
                        System.out.println("EHF :: - Error trying to save the map 1.");
                        msge._xcp.printStackTrace();
                        return false;
                    }
                    ResourceInfo mri = msge._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
                    // The lock token stored on the saved map is released and both lock transients
                    // are removed, so the map no longer holds the lock after the save.
                    LockToken lockToken = (LockToken) mri.getTrans("CMVM_LOCK_TOKEN");
                    ReleaseResourceLockEvt releaseEvt = null;
                    if ( null != lockToken ) {
                        releaseEvt = new ReleaseResourceLockEvt (_thisMod, lockToken, null);
                        System.out.println("\n EHF :: -   4. Releasing lockToken = "+lockToken+"\n");
                        try {
                            _core.postModuleEvt(releaseEvt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mri.removeTrans("CMVM_LOCK_TOKEN");
                        mri.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                    }
                    
                    previewPage();
                    return true;
                } catch (Exception xcp) {
                    System.out.println("EHF :: - Error Savomg Map 2.");
                    xcp.printStackTrace();
                    return false;
                }
            case 1:
                // previewPage resets _dontSave when it finishes, so one No answer skips the check
                // for one preview only.
                _dontSave = true;
                previewPage();
                return true;
            default:
                return false;
        }
    }
    
    public boolean verifyMapChanges()
    {
        return false;
    }
    
    
    /**
     * If the focused map's 'MAP_MODIFIED' transient is 1 and _dontSave is off, hands off to
     * HNDLCMapChangedDLG on a new thread and returns. Otherwise it posts a ShowResourceInWnd event
     * for _cmapUrl, using a fixed site address when _cmapUrl is null. Without resource info
     * nothing is shown, and _dontSave is cleared on every path.
     */
    public void previewPage(){
        HTMLJob jobA = new HTMLJob(_currentCMap);
        ConceptMap cmap = jobA.cMap;
        
        CMapWnd wnd = (CMapWnd)_coreWnd;
        ResourceInfo ri = null;
        try {
            ri = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        } catch (Exception e) {
        }
        if ( null != ri ) {
            Integer intObj = (Integer) ri.getTrans("MAP_MODIFIED");
            
            // Example: MAP_MODIFIED 1 with _dontSave false opens the save prompt; MAP_MODIFIED 0,
            // a missing value, or _dontSave true goes straight to showing the page.
            if ( null != intObj && intObj.intValue() == 1 && !_dontSave ) {
                System.out.println("\n EHA :: Need to save this Map before View HTML Version.\n");
                HNDLCMapChangedDLG dlg = new HNDLCMapChangedDLG(this);
                dlg._ri = ri;
                dlg._wnd = wnd;
                dlg.start();
            } else {
                try {
                    System.out.println("\n EHP ::  The URL is: "+_cmapUrl+"\n");
                } catch(Exception xcp) {
                }
                
                if ( _cmapUrl == null ) {
                    System.out.println( "\n EHP :: CmapWebSite URL in resource file is invalid using default.\n");
                    _cmapUrl = "http://www.mapsite.example/";
                }
                
                System.out.println("\n EHP ::  Show CMap URL: "+_cmapUrl+"\n");
                
                try {
                    
                    ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt (this);
                    evt.url = new URL (_cmapUrl);
                    // The event carries the URL together with a new ResourceInfo named after this
                    // handler whose MIME type is x-unknown/x-unknown.
                    evt.resInfo = new ResourceInfo("MenuActionFiredPreviewWebPage"
                    , "CMap Web Site"
                    ,"IHMC"
                    ,"IHMC"
                    ,new MIMEType("x-unknown"
                    ,"x-unknown"));
                    
                    _core.postModuleEvt (evt);
                } catch (Exception xcp) {
                    xcp.printStackTrace();
                }
            }
        }
        _dontSave = false;
    }
    
    /**
     * The order matters: writeJPEG sets the job's names, directory and fileName or cancels;
     * getImageMap needs them to place copied resources; getHtmlMetaTags fills the keyword and
     * description texts that writeHTML prints. copyLogo runs only after the page is written.
     */
    public synchronized void MenuActionFired(BaseEvt evt)
        throws Exception
    {
        // Reset for each export; writeJPEG sets it when the save dialog is not approved, and then
        // nothing else runs.
        _cancelExport = false;
        HTMLJob jobA = new HTMLJob(_currentCMap);
        writeJPEG(jobA);
        if(!_cancelExport) {
            CoreProgressDialog progressDlg = new CoreProgressDialog( _i18n.getString("Window_Title_Current_Map")
            , _i18n.getString("Msg_Progress_Dialog")+" "+jobA.mapName
            , "", 1, _coreWnd, true);
            progressDlg.showDialog(1, true);
            getImageMap(jobA);
            getHtmlMetaTags(jobA);
            if(!writeHTML(jobA)) {
                // the page was not written: the user is told so, not that the export is done
                progressDlg.dispose();
                JOptionPane.showMessageDialog(_currentCMap, jobA.fileName + ".html", _i18n.getString("Window_Title_Current_Map"), JOptionPane.ERROR_MESSAGE);
                return;
            }
            copyLogo(jobA);
            
            // copyLogo sets logoCopied; clearing it here leaves the manager's flag false after
            // every single-map export.
            _html.logoCopied = false;
            progressDlg.dispose();
            JOptionPane.showMessageDialog(_currentCMap,  _coreWnd.getTitle()+_i18n.getString("exportDone")+" "+jobA.mapNameHtml);
        }
    }
    
    /**
     * Folder export is enabled for a local folder other than the root, or for a non-local folder
     * with no _placeInfo; files, the local root and folders with place info disable it. Example: a
     * local subfolder votes true, the local root false, a remote folder with place info false.
     * Only enabled selections are passed to the manager's update, so it holds the last exportable
     * one.
     */
    public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt event)
        throws Exception
    {
        ViewNodeSelectedEvt e = event;
        _folderBrowserWnd = e._folderBrowserWnd;
        
        _localView = e._isLocal;
        
        boolean enable = true;
        
        if (e._isLocal) {
            if (e._isRootFolder) {
                enable = false;
            } else if (e._isFolder) {
                enable = true;
            } else {
                enable = false;
            }
        } else if (e._placeInfo != null) {
            enable = false;
        } else if (e._isFolder) {
            enable = true;
        } else {
            enable = false;
        }
        
        _folderBrowserWnd.setMenuItemEnableVote(this, "File/Export Folder as Web Page...", enable);
        if (enable) {
            _html.update(e);
        }
    }
    
    /**
     * Asks for a reader by heuristic, passing the map's cached server and project, the link's
     * referenced server, project and resource ids, its cached MIME type and both its cached and
     * current names as candidate names, with guest credentials. Blocks for one reply; any
     * exception, or a reply without a reader, returns null. getImageMap closes each reader it gets
     * once it has read the ResourceInfo.
     */
    public ResourceReader getResourceReader(ResourceInfo ri, ResourceLink rl)
    {
        ResourceReader resourceReader = null;
        EventSynchronizer evtSync = null;
        GetResourceReaderViaHeuristicRepEvt grrvher = null;
        try {
            ResourceReference ref = rl.getResourceReferenceRef();
            String[] resourceRIDs = new String[2];
            resourceRIDs[0] = rl.getCachedResourceName();
            resourceRIDs[1] = rl.getResourceName();
            
            GetResourceReaderViaHeuristicEvt getResourceReaderViaHeuristicEvt =
            new GetResourceReaderViaHeuristicEvt( this,
                ri.getCachedServerId(),
                ri.getCachedProjectId(),
                ref.getServerId(),
                ref.getProjectId(),
                ref.getResourceId(),
                rl.getCachedResourceMIMEType(),
                resourceRIDs,
                "guest",
                "guest",
                null
            );
	    try {
		evtSync = new EventSynchronizer( _core, this );
		evtSync.addEventToPost(getResourceReaderViaHeuristicEvt);
		evtSync.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
		evtSync.setNrExpectedReplies(1);
		evtSync.setTimeout(-1);
		evtSync.go(0L, 17);
                
		grrvher = (GetResourceReaderViaHeuristicRepEvt)evtSync.getReplyEvent();
	    } catch ( Exception xcp ) {
		return null;
	    }
            resourceReader = grrvher._resourceReader;
        } catch (Exception xcp) {
            return null;
        }
        return resourceReader;
    }
    
    /**
     * One GetResourceInfoEvt round trip with guest credentials; returns the ResourceInfo from the
     * reply, or null after printing any failure.
     */
    public ResourceInfo getResourceInSameServer(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
        ResourceInfo resInfo = null;
        EventSynchronizer evtSync = null;
        GetResourceInfoRepEvt gri = null;
        
        try {
            GetResourceInfoEvt getResourceInfoEvt = new GetResourceInfoEvt( this,
                serverId,
                projectId,
                resourceId,
                "guest",
                "guest",
                null
            );
            
            evtSync = new EventSynchronizer( _core, this );
            evtSync.addEventToPost(getResourceInfoEvt);
            evtSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            evtSync.setNrExpectedReplies(1);
            evtSync.setTimeout(-1);
            evtSync.go(0L, 17);
            
            gri = (GetResourceInfoRepEvt)evtSync.getReplyEvent();
            
            resInfo = gri._resourceInfo;
            return resInfo;
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
        return null;
    }
    
    /**
     * Writes the image without a dialog: the file is named after job.mapName, with '.jpg' added
     * when missing, in job.defaultExportDirectory, drawn at the component's current size at
     * quality 90. job.fileName becomes directory plus map name without extension, so writeHTML
     * later appends '.html'. Example: directory /out and name M give fileName /out/M and image
     * /out/M.jpg. The job fields are filled after the try, so they are set even if writing fails.
     */
    public void writeJPEG(HTMLJob job, CMapComponent cMapComp) {
        cMapComp.redrawAll();
        String mapName = "";
        String jpegName = "";
        String jpegNameHtml = "";
        String mapNameHtml = "";
        String lastKnownDirectory = job.defaultExportDirectory;
        try {
            mapName = job.mapName;
            mapNameHtml = mapName;
            File defaultFile = new File(job.defaultExportDirectory);
            jpegName = mapName;
            if (!jpegName.toLowerCase().endsWith(".jpg")) {
                jpegName = jpegName + ".jpg";
            }
            jpegNameHtml = jpegName;
            mapNameHtml  = mapName;
            // Overwrites the static last directory, so the next interactive save dialog opens
            // here.
            _lastKnownDirectory = job.defaultExportDirectory;
            lastKnownDirectory = _lastKnownDirectory;
            
            // A separator is appended unless the path already ends with a backslash or slash, so
            // '/out' and '/out/' both become '/out/'.
            if (lastKnownDirectory.endsWith("\\") || lastKnownDirectory.endsWith("/"))
            {
            }
            else
            {
                lastKnownDirectory = lastKnownDirectory + File.separator;
            }
            
            job.fileName = lastKnownDirectory + mapName;
            jpegName = lastKnownDirectory + jpegName;
            
            JPGOptions opts = null;
            opts = new JPGOptions();
            opts.setQuality(90);
            
            Dimension size = cMapComp.getSize();
            BufferedImage    Bimage = new BufferedImage( size.width, size.height,BufferedImage.TYPE_INT_RGB);
            
            Graphics g = Bimage.createGraphics();
            g.setColor(Color.white);
            // A TYPE_INT_RGB image starts black, so it is painted white first; the extra pixel on
            // each side lies outside the image and is clipped.
            g.fillRect(0, 0, size.width+1, size.height+1);
            
            cMapComp.paint(g);
            
            JimiWriter writer = Jimi.createJimiWriter(jpegName);
            writer.setSource(Bimage);
            
            if (opts != null) {
                writer.setOptions(opts);
            }
            writer.putImage(jpegName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        job.mapName = mapName;
        job.jpegName = jpegName;
        job.lastKnownDirectory = lastKnownDirectory;
        job.mapNameHtml = mapNameHtml;
        job.jpegNameHtml = jpegNameHtml;
    }
    
    /**
     * Returns the lowercase text after the last dot, or null when there is no dot or the dot is
     * the first or last character. Example: 'Map.JPG' gives 'jpg'; '.hidden' and 'file.' give
     * null.
     */
    public static String getExtension(String s) {
        String ext = null;
        int i = s.lastIndexOf('.');
        
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i+1).toLowerCase();
        }
        return ext;
    }
    
    /**
     * The characters that eliminateChars turns into spaces: backslash, angle brackets, asterisk,
     * plus, slash, bar, colon, semicolon, double quote, underscore, hash and newline.
     */
    public static final String INVALID_CHARS = "\\<*+>/|:;\"_#\n";
    public static final String NUMBERS = "0123456789";
    
    /**
     * Replaces each character found in INVALID_CHARS with a space, one for one, so the length
     * never changes. Example: 'a/b_c' becomes 'a b c'. Used on file names, keywords and
     * descriptions.
     */
    static public String eliminateChars(String in)
    {
        String resString = in;
        StringBuffer input = new StringBuffer(resString);
        for(int i = 0; i < input.length(); i++)
            if(INVALID_CHARS.indexOf(input.charAt(i)) >= 0)
            {
                input.setCharAt(i, ' ');
            }
        return input.toString();
    }
    /**
     * Removes every uppercase 'I' and returns the last six characters left. It is given prepString
     * output, where separators in the id have become 'I', so they disappear here. Example:
     * 'ABI123I4567' becomes 'AB1234567' and then '234567'. The input must leave at least six
     * characters for substring to succeed.
     */
    static public String leaveNumbers(String in)
    {
        String resString , s1 = in, c1 = "I", resT = "";
        String compare = c1;
        for(int i =0; i<s1.length(); i++)
        {
            if(s1.substring(i,i+1).compareTo(compare) != 0)
            {
                resT = resT + s1.substring(i,i+1);
            }
        }
        
        resString = resT.substring(resT.length()-6);
        return resString;
    }
    
    /**
     * Same GetResourceInfoEvt round trip as getResourceInSameServer, but returns the resource name
     * with its MIME type's file extension appended, or null when no info comes back or the call
     * fails.
     */
    public String getResourceName(ObjectId serverId, ObjectId projectId, ObjectId resourceId)
    {
        String resName = null;
        EventSynchronizer evtSync = null;
        GetResourceInfoRepEvt gri = null;
        
        try{
            GetResourceInfoEvt getResourceInfoEvt = new GetResourceInfoEvt( this,
                serverId,
                projectId,
                resourceId,
                "guest",
                "guest",
                null
            );
            
            evtSync = new EventSynchronizer( _core, this );
            evtSync.addEventToPost(getResourceInfoEvt);
            evtSync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            evtSync.setNrExpectedReplies(1);
            evtSync.setTimeout(-1);
            evtSync.go(0L, 17);
            
            gri = (GetResourceInfoRepEvt)evtSync.getReplyEvent();
            
            ResourceInfo resInfo = gri._resourceInfo;
            
            if (resInfo!=null)
            {
                resName = resInfo.getResourceName()+MIMETypeFileInfoMapper.getFileExtension(resInfo.getResourceMIMETypeRef());
            }
        }
        catch(Exception xcp)
        {
            xcp.printStackTrace();
        }
        
        return resName;
    }
    
    /**
     * Interactive version: shows a save dialog filtered to .html and .htm, derives the page and
     * image names from the chosen file, lays out job.scmc at its preferred size and writes the
     * JPEG at quality 90 beside the page. Cancelling sets _cancelExport, brings the map window to
     * the front and returns before any job field changes.
     */
    public void writeJPEG(HTMLJob job) {
        String mapName = "";
        String jpegName = "";
        String jpegNameHtml = "";
        String mapNameHtml = "";
        try {
            mapName = job.mapName;
            mapNameHtml = job.mapNameHtml;
            // Directories stay listed whichever filter is chosen, so the user can always move
            // between folders.
            JFileChooser fc = new JFileChooser (){
                public boolean accept(File f)
                {
                    return f.isDirectory() || super.accept(f);
                }
            };
            
            fc.setSelectedFile(new File (mapName));
            
            // The static _lastKnownDirectory lets the dialog reopen where the previous export
            // went; while it is null the chooser starts in its own default directory.
            if (_lastKnownDirectory == null) {
                fc.setCurrentDirectory(null);
            } else {
                fc.setCurrentDirectory(new File(_lastKnownDirectory));
            }
            
            fc.getCurrentDirectory();
            
            
            fc.setDialogTitle(_i18n.getString("Window_Title_Current_Map"));
            fc.setFileSelectionMode (JFileChooser.FILES_ONLY);
            fc.setAcceptAllFileFilterUsed(false);
            fc.setMultiSelectionEnabled (false);
            
            FileFilter styleFilter = new FileFilter() {
                public boolean accept(File f)
                {
                    String name = f.getName().toLowerCase();
                    return f.isDirectory() || name.endsWith(".html") || name.endsWith(".htm");
                }
                public String getDescription()
                {
                    return "HTML (*.html, *.htm)";
                }
            };
            fc.addChoosableFileFilter(styleFilter);
            int returnVal = fc.showSaveDialog(job.cMapComp);
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                _cancelExport = true;
                _coreWnd.toFront();
                return;
            }
            
            File selFil = fc.getSelectedFile();
            mapName = fc.getSelectedFile().getName();
            jpegNameHtml = mapName;
            mapNameHtml = mapName;
            
            
            
            // A name without .html or .htm gets both extensions added: 'Map' gives page 'Map.html'
            // and image 'Map.jpg'. A name with one is trimmed first, so 'Map.htm' gives the same
            // two names.
            if ( !(mapName.toLowerCase().endsWith(".html") || mapName.toLowerCase().endsWith(".htm")) ) {
                mapNameHtml = mapName + ".html";
                jpegNameHtml = jpegNameHtml + ".jpg";
            } else {
                if (mapName.toLowerCase().endsWith(".html"))
                {
                    mapName = mapName.substring(0,mapName.lastIndexOf(".html"));
                }
                else
                    if (mapName.toLowerCase().endsWith(".htm"))
                    {
                        mapName = mapName.substring(0,mapName.lastIndexOf(".htm"));
                    }
                jpegNameHtml = mapName + ".jpg";
                mapNameHtml = mapName + ".html";
            }
            // The chooser's current directory becomes both the export directory and the default
            // for the next dialog.
            _lastKnownDirectory = fc.getCurrentDirectory().toString();
            String tempLastKnownDirectory =_lastKnownDirectory;
            
            
            if (tempLastKnownDirectory.endsWith("\\") || tempLastKnownDirectory.endsWith("/"))
            {
            }
            else
            {
                tempLastKnownDirectory = tempLastKnownDirectory + File.separator;
            }
            
            JPGOptions opts = null;
            
            opts = new JPGOptions();
            
            opts.setQuality(90);
            
            
            jpegName = tempLastKnownDirectory + jpegNameHtml;
            
            // mapName becomes the full path of the image without '.jpg', e.g. /out/Map, and is
            // stored below as job.fileName, which writeHTML turns into /out/Map.html.
            mapName = jpegName.substring(0,jpegName.lastIndexOf(".jpg"));
            
            
            
            System.out.println("\n\n****** EH :: The final mapName is : "+mapName+"\n");
            
            
            System.out.println("\n  ***** I got the SimpleCmapComp"+ _currentCMap.toString()+"\n");
            // getImageMap later reads area coordinates from this component's drawing context, so
            // the component must be sized, scaled and centered here before it is painted.
            job.scmc.setSize(job.scmc.getPreferredSize());
            job.scmc.scaleMapToComponent(false);
            job.scmc.centerMapOnComponent(false);
            
            Dimension size = job.scmc.getPreferredSize();
            
            BufferedImage    Bimage    = new BufferedImage( size.width, size.height,BufferedImage.TYPE_INT_RGB);
            
            Graphics g = Bimage.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, size.width+1, size.height+1);
            
            job.scmc.paint(g);
            job.scmc.repaint();
            
            JimiWriter writer = Jimi.createJimiWriter(jpegName);
            writer.setSource(Bimage);
            
            if (opts != null) {
                writer.setOptions(opts);
            }
            writer.putImage(jpegName);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after success or after a caught error; the job gets whatever names had been
        // computed by then.
        job.mapName = mapName;
        job.fileName = mapName;
        job.jpegName = jpegName;
        job.lastKnownDirectory = _lastKnownDirectory;
        job.mapNameHtml = mapNameHtml;
        job.jpegNameHtml = jpegNameHtml;
    }
    
    /**
     * Builds the description text. Each connection whose first node is a Concept is paired with
     * every other connection that starts at its second node, and each pair becomes a Proposition.
     * The node labels of each proposition are joined with a leading space each, propositions are
     * separated by commas, then the final comma is cut and INVALID_CHARS become spaces.
     */
    public String getListPropositions(ConceptMap cMap)
    {
        Vector propositions = new Vector();
        
        String resString = "";
        
        Vector cons = new Vector();
        Enumeration cEnum = cMap.getConnectionRefs();
        
        // A null enumeration yields an empty description instead of failing.
        if(cEnum == null)
        {
            System.err.println("\nEH :: Connection Enumeration is null!\n");
            return resString;
        }
        
        while(cEnum.hasMoreElements())
        {
            // Copied into a Vector so that every connection can be compared with every other by
            // index in the nested loops.
            cons.add(cEnum.nextElement());
        }
        
        for(int i=0; i<cons.size(); i++)
        {
            Connection con0 = (Connection)cons.get(i);
            
            if((con0.getFirstNodeRef() instanceof Concept))
            {
                Node n = con0.getSecondNodeRef();
                for(int j=0; j < cons.size(); j++)
                {
                    Connection con1 = null;
                    // A connection is never paired with itself.
                    if(i == j) continue;
                    
                    con1 = (Connection)cons.get(j);
                    if(n == con1.getFirstNodeRef())
                    {
                        try
                        {
                            Proposition pr = new Proposition(con0, con1);
                            propositions.add(pr);
                        }
                        catch(InvalidParameterXcp xcp)
                        {
                            System.err.println("\n EH :: Something went wrong building the Propositions"+xcp.toString());
                        }
                        
                    }
                }
            }
        }
        
        for(int i = 0; i < propositions.size(); i++)
        {
            Proposition pr = (Proposition)propositions.elementAt(i);
            Node[] prNd = pr.getNodes();
            for(int j = 0; j < prNd.length; j++)
            {
                resString +=  " " + prNd[j].getLabel();
            }
            resString +=  ",";
        }
        
        // Trimming runs only after something was appended; every appended item ends with a comma,
        // so lastIndexOf finds the trailing separator.
        if( resString != "" )
        {
            resString = eliminateChars(resString.substring(0, resString.lastIndexOf(",")));
        }
        return resString;
    }
    
    /**
     * Keywords are the map's resource name followed by up to 20 non-empty concept labels,
     * comma-separated, with INVALID_CHARS turned into spaces and everything lowercased. Example:
     * map 'Solar' with concepts 'Sun' and 'Moon' gives 'solar, sun, moon'. The proposition text
     * for the description tag is stored in the job first.
     */
    public void getHtmlMetaTags(HTMLJob job) {
        ConceptMap cMap = job.cMap;
        String resString = "";
        ResourceInfo ri = cMap.getResourceInfoRef();
        job.listPropositions = getListPropositions(cMap);
        
        resString += ri.getResourceName() + ", ";
        
        Enumeration hsEnum = cMap.getConceptRefs();
        int ntags = 0;
        while(hsEnum.hasMoreElements()) {
            Concept con = null;
            con = (Concept)hsEnum.nextElement();
            
            String resTemp2 = con.getLabel();
            // Empty labels add nothing and do not count toward the 20.
            if ("".equals(resTemp2)) {
            } else {
                resString += con.getLabel() + ", ";
                ntags++;
            }
            
            // At most 20 labels are added, whatever the number of concepts.
            if (ntags >= 20) {
                break;
            }
        }
        if( resString != "" )
        {
            resString = eliminateChars( resString.substring( 0, resString.lastIndexOf(",") ) );
            resString = resString.toLowerCase();
        }
        job.listConcepts = resString;
    }
    
    /**
     * Builds the same keyword and description texts as getHtmlMetaTags, but stores them in the
     * HTMLJobAut fields that writeHTMLAut prints.
     */
    public void getHtmlMetaTagsAut(HTMLJobAut jobA, ConceptMap cMap) {
        String resString = "";
        ResourceInfo ri = cMap.getResourceInfoRef();
        
        jobA.listPropositionsA = getListPropositions(cMap);
        
        resString += ri.getResourceName() + ", ";
        
        Enumeration hsEnum = cMap.getConceptRefs();
        int ntags = 0;
        
        while(hsEnum.hasMoreElements()) {
            Concept con = null;
            con = (Concept)hsEnum.nextElement();
            
            String resTemp2 = con.getLabel();
            if (resTemp2 == "") {
            } else {
                resString += con.getLabel() + ", ";
                ntags++;
            }
            
            if (ntags >= 20) {
                break;
            }
        }
        
        if( resString != "" ) {
            resString = eliminateChars( resString.substring( 0, resString.lastIndexOf(",") ) );
            resString = resString.toLowerCase();
        }
        jobA.listConceptsA = resString;
    }
    
    
    /**
     * Builds the <map> area list and the hidden popup divs for the interactive export. A concept
     * with a shortcut gets an area linking to '<cached name>.html'; each graphical resource-group
     * icon gets an area that opens a div listing its resources. Coordinates come from job.scmc's
     * drawing context, so writeJPEG(job) must have laid it out first. Resource files are copied
     * next to the page; linked maps point to their .html page, and missing resources get a 'Not
     * Found' row.
     */
    public void getImageMap(HTMLJob job) {
        String imageMap = "";
        String divList = "";
        String resString = "";
        
        GraphicalConceptMap gCMap = job.gCMap;
        ConceptMap cMap = job.cMap;
        ResourceInfo ri = cMap.getResourceInfoRef();
        
        ObjectId cmapServerId = ri.getCachedServerId();
        ObjectId cmapProjectId = ri.getCachedProjectId();
        
        job.imageMapName = job.mapName;
        
        // The map name is the escaped page name; writeHTML puts '#' plus the same escaped value in
        // the img USEMAP attribute, which ties the image to this map.
        imageMap = "<map name=\"" + escapeHtml(job.mapNameHtml) + "\">" + _endl;
        
        Enumeration hsEnum = cMap.getConceptRefs();
        
        while(hsEnum.hasMoreElements()) {
            Concept con = null;
            con = (Concept)hsEnum.nextElement();
            
            // conString is the concept id with each non-alphanumeric character turned into 'I';
            // number is its last six characters once the 'I's are gone, passed to openResource in
            // the script.
            String conString = prepString(con.getId().toString());
            String number    = leaveNumbers(conString);
            
            
            if(con.hasShortCut())
            {
                try{
                    ResourceLink shortcutRL = con.getShortcut();
                    GraphicalConcept gC = (GraphicalConcept)con.getGraphicalRepRef(gCMap.getId());
                    DrawingContext dC = job.scmc.getDrawingContext();
                    Rectangle scBounds = gC.getShortcutBounds(dC);
                    
                    // Bounds are shifted by the drawing context's translation to give image
                    // pixels. Example: bounds at (10,20) of size 30 by 15 with translation (5,5)
                    // give coords 15,25,45,40.
                    int x = (int)(scBounds.x + dC.dTransX), y =  (int)(scBounds.y + dC.dTransY);
                    int x1 = x + (scBounds.width), y1 = y +(scBounds.height);
                    
                    String label = shortcutRL.getCachedResourceName();
                    
                    String shortUrl = label+".html";
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + escapeHtml(shortUrl) + "\"" + _endl;
                    imageMap +=  "        onClick=\"openResource(event,'"+escapeScriptArg(shortUrl)+"' ,"+"0"+ ", "+"2); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                    
                    
                }
                catch(ItemNotFoundXcp xcp)
                {
                    xcp.printStackTrace();
                }
            }
            
            
            // Each graphical representation of each resource group gets its own area and its own
            // div, so one concept can contribute several.
            Enumeration rGEnum = con.getResourceGroupRefs();
            while(rGEnum.hasMoreElements()) {
                ResourceGroup resourceGroup = null;
                resourceGroup = (ResourceGroup)rGEnum.nextElement();
                Enumeration gREnum = resourceGroup.getGraphicalRepRefs();
                while(gREnum.hasMoreElements()) {
                    GraphicalResourceGroup gRG = null;
                    gRG = (GraphicalResourceGroup)gREnum.nextElement();
                    
                    DrawingContext dC = job.scmc.getDrawingContext();
                    Rectangle b = gRG.getBounds(dC);
                    
                    int x = (int)(b.x + dC.dTransX);
                    int y = (int)(b.y + dC.dTransY);
                    int height = b.height;
                    int width = b.width;
                    int x1 = x + width;
                    int y1 = y + height;
                    
                    // The div id is conString, an 'I', and the icon name from its fourth character
                    // on, with the first '/' turned into 'I'. Example: conString 'abcI12' and icon
                    // name 'xx_img/doc' give 'abcI12IimgIdoc'. The area's href and popUpEvt call
                    // use the same id.
                    String comment = (conString + "I" + gRG.getIconName().substring(3));
                    
                    String openListCommented = null;
                    String commentWithExt = null;
                    int periodPlace = -1;
                    if((periodPlace=comment.indexOf("/")) != -1) {
                        String firstPart = comment.substring(0,periodPlace);
                        String secondPart = comment.substring(periodPlace+1);
                        commentWithExt = firstPart + "I" + secondPart;
                    } else{
                        commentWithExt = comment;
                    }
                    openListCommented = commentWithExt;
                    
                    // Copied resources go into the parent folder of job.fileName, the folder the
                    // page itself is written to.
                    File ff = new File(job.fileName);
                    String parentPath = ff.getParent();
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + openListCommented + "\"" + _endl;
                    imageMap +=  "        onClick=\"popUpEvt(event,'"+openListCommented+"'); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                    
                    
                    
                    divList +=  "<div id=\""+ openListCommented + "\" ";
                    divList +=  "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">" + _endl;
                    divList +=  "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;
                    
                    ResourceGroup rg = gRG.getResourceGroupRef();
                    Enumeration resLinksEnum = rg.getResourceLinkRefs();
                    while(resLinksEnum.hasMoreElements()) {
                        ResourceLink resourceLink = (ResourceLink)resLinksEnum.nextElement();
                        ResourceReference ref = resourceLink.getResourceReferenceRef();
                        ObjectId rServId =  ref.getServerId();
                        ObjectId rProjId =  ref.getProjectId();
                        ObjectId rId =      ref.getResourceId();
                        
                        // The file name is the link's cached name plus its MIME type's extension,
                        // with INVALID_CHARS turned into spaces before it is used as a path and as
                        // the href.
                        String resourceURL = eliminateChars(resourceLink.getCachedResourceName()+MIMETypeFileInfoMapper.getFileExtension(resourceLink.getCachedResourceMIMEType()));
                        
                        ResourceInfo myri = null;
                        // The reader only confirms that the resource can be reached and supplies
                        // its ResourceInfo, then it is closed; no reader makes this a 'Not Found'
                        // row.
                        ResourceReader rr =  getResourceReader(ri, resourceLink);
                        if(rr!=null)
                        {
                            myri = rr.getResourceInfo();
                            try {
                                rr.closeResource();
                            } catch (Exception xcp) {
                                xcp.printStackTrace();
                            }
                        }
                        else
                        {
                            resourceURL = null;
                        }
                        
                        if(resourceURL != null)
                        {
                            
                            String resPath = parentPath + "/" + resourceURL;
                            boolean copy = true;
                            // A .url resource is not copied; its link becomes the first line of
                            // its content as read by getUrlFromUrlResource, or a single space if
                            // that read fails.
                            if(resourceURL.endsWith(".url"))
                            {
                                copy = false;
                                try{
                                    resourceURL = getUrlFromUrlResource(myri.getCachedServerId(), myri.getCachedProjectId(),rId, " ");
                                }
                                catch(RuntimeException xcp)
                                {
                                    xcp.printStackTrace();
                                }
                            }
                            MIMEType typ = resourceLink.getCachedResourceMIMEType();
                            String mjType = typ.getMajorType();
                            String col =    "4";
                            
                            // The type code passed to openResource: image 0, video 1, text or
                            // x-unknown 2, audio 3, anything else 4.
                            if(mjType.equals("image"))
                            {
                                col="0";
                            }
                            else if(mjType.equals("video"))
                            {
                                col="1";
                            }
                            else if(mjType.equals("text") || mjType.equals("x-unknown") )
                            {
                                col="2";
                            }
                            else if(mjType.equals("audio"))
                            {
                                col="3";
                            }
                            else
                            {
                                col="4";
                            }
                            
                            
                            try {
                                // A linked map is not copied but points to its sibling page, so
                                // 'Other.cmap' becomes 'Other.html'; any other resource that is
                                // not a URL is downloaded to resPath first.
                                if(resourceURL.endsWith(".cmap"))
                                {
                                    resourceURL =  resourceURL.substring(0,resourceURL.lastIndexOf(".cmap"));
                                    resourceURL += ".html";
                                }
                                else if(!copy)
                                {
                                    System.out.println("\n EH :: Don't copy URL resource \n");
                                }
                                else
                                {
                                    // A failed download jumps to the catch below, so this resource
                                    // gets no row in the div.
                                    saveResourceToLocalDisk(myri.getCachedServerId(), myri.getCachedProjectId(),rId, resPath);
                                }
                                
                                
                                
                                
                                divList +=  "    <tr>" + _endl;
                                divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                divList +=  "      <a href=\"" + escapeHtml(resourceURL) + "\" " + _endl;
                                divList +=  "         onClick=\"openResource(event,'"+escapeScriptArg(resourceURL)+"',"+number+ ", "+col+"); return false;\">" + _endl;
                                divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + _endl;
                                divList +=  "      </a>" + _endl;
                                divList +=  "      </td>" + _endl;
                                divList +=  "    </tr>" + _endl;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                        else
                        {
                            divList +=  "    <tr>" + _endl;
                            divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + ": Not Found" + _endl;
                            divList +=  "      </td>" + _endl;
                            divList +=  "    </tr>" + _endl;
                        }
                    }
                    divList +=  "  </table>" + _endl;
                    divList +=  "</div>" + _endl;
                    
                }
            }
        }
        
        imageMap += "</map>" + _endl;
        job.imageMap = imageMap;
        job.divList = divList;
    }
    
    /**
     * Variant that reads resource-group bounds from the given component's own drawing context with
     * no translation added, while shortcut areas still use job.scmc shifted by its translation.
     * Resource names come from each reader's ResourceInfo, and files are saved under
     * job.lastKnownDirectory, which writeJPEG must have set.
     */
    public void getImageMap(HTMLJob job, CMapComponent cMapComp) {
        String imageMap = "";
        String divList = "";
        String resString = "";
        
        GraphicalConceptMap gCMap = job.gCMap;
        ConceptMap cMap = job.cMap;
        ResourceInfo ri = cMap.getResourceInfoRef();
        ObjectId cmapServerId = ri.getCachedServerId();
        ObjectId cmapProjectId = ri.getCachedProjectId();
        
        DrawingContext dC = cMapComp.getDrawingContext();
        cMapComp.redrawAll();
        
        job.imageMapName = job.mapName;
        imageMap = "<map name=\"" + escapeHtml(job.mapNameHtml) + "\">" + _endl;
        
        Enumeration hsEnum = cMap.getConceptRefs();
        while(hsEnum.hasMoreElements()) {
            Concept con = null;
            con = (Concept)hsEnum.nextElement();
            
            String conString = prepString(con.getId().toString());
            String number    = leaveNumbers(conString);
            
            if(con.hasShortCut())
            {
                try{
                    ResourceLink shortcutRL = con.getShortcut();
                    GraphicalConcept gC = (GraphicalConcept)con.getGraphicalRepRef(gCMap.getId());
                    DrawingContext dCSC = job.scmc.getDrawingContext();
                    Rectangle scBounds = gC.getShortcutBounds(dCSC);
                    // Shortcut areas here pass the concept's number to openResource, where the
                    // one-argument version passes 0.
                    int x = (int)(scBounds.x + dCSC.dTransX), y =  (int)(scBounds.y + dCSC.dTransY);
                    int x1 = x + (scBounds.width), y1 = y +(scBounds.height);
                    
                    String label = shortcutRL.getCachedResourceName();
                    String shortUrl = label+".html";
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + escapeHtml(shortUrl) + "\"" + _endl;
                    imageMap +=  "        onClick=\"openResource(event,'"+escapeScriptArg(shortUrl)+"', "+number+ ",2); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                }
                catch(ItemNotFoundXcp xcp)
                {
                    xcp.printStackTrace();
                }
            }
            
            
            Enumeration rGEnum = con.getResourceGroupRefs();
            while(rGEnum.hasMoreElements()) {
                ResourceGroup resourceGroup = null;
                resourceGroup = (ResourceGroup)rGEnum.nextElement();
                Enumeration gREnum = resourceGroup.getGraphicalRepRefs();
                while(gREnum.hasMoreElements()) {
                    GraphicalResourceGroup gRG = null;
                    gRG = (GraphicalResourceGroup)gREnum.nextElement();
                    
                    Rectangle b = gRG.getBounds(dC);
                    int x = b.x;
                    int y = b.y;
                    
                    int height = b.height;
                    int width = b.width;
                    
                    int x1 = x + width;
                    int y1 = y + height;
                    
                    String comment = (conString + "I" + gRG.getIconName().substring(3));
                    
                    String openListCommented = null;
                    String commentWithExt = null;
                    int periodPlace = -1;
                    if((periodPlace=comment.indexOf("/")) != -1) {
                        String firstPart = comment.substring(0,periodPlace);
                        String secondPart = comment.substring(periodPlace+1);
                        commentWithExt = firstPart + "I" + secondPart;
                    } else{
                        commentWithExt = comment;
                    }
                    openListCommented = commentWithExt;
                    
                    File ff = new File(job.fileName);
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + openListCommented + "\"" + _endl;
                    imageMap +=  "        onClick=\"popUpEvt(event,'"+openListCommented+"'); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                    
                    
                    
                    
                    
                    
                    divList +=  "<div id=\""+ openListCommented + "\" ";
                    divList +=  "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">" + _endl;
                    divList +=  "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;
                    
                    ResourceGroup rg = gRG.getResourceGroupRef();
                    Enumeration resLinksEnum = rg.getResourceLinkRefs();
                    while(resLinksEnum.hasMoreElements()) {
                        
                        ResourceLink resourceLink = (ResourceLink)resLinksEnum.nextElement();
                        ResourceReference ref = resourceLink.getResourceReferenceRef();
                        
                        ObjectId rServId =  ref.getServerId();
                        ObjectId rProjId =  ref.getProjectId();
                        ObjectId rId =      ref.getResourceId();
                        
                        String label = null;
                        ResourceInfo myri = null;
                        ResourceReader rr =  getResourceReader(ri, resourceLink);
                        if(rr!=null)
                        {
                            myri = rr.getResourceInfo();
                            try {
                                rr.closeResource();
                            } catch (Exception xcp) {
                                xcp.printStackTrace();
                            }
                            // The name comes from the resource's own ResourceInfo, not from the
                            // link's cached name as in the one-argument getImageMap.
                            label = myri.getResourceName()+MIMETypeFileInfoMapper.getFileExtension(myri.getResourceMIMETypeRef());
                            // a linked map's page keeps the map's own name, as the folder export writes it
                            if(!label.endsWith(".cmap"))
                                label = eliminateChars(label);
                        }
                        else
                        {
                            label = null;
                        }
                        
                        if(label != null) {
                            String rr_out = null;
                            
                            rr_out = job.lastKnownDirectory;
                            // Files go straight into job.lastKnownDirectory, whereas the
                            // one-argument getImageMap uses the parent folder of job.fileName.
                            String resPath = rr_out+"/"+label;
                            
                            if(label.endsWith(".url"))
                            {
                                try{
                                    // A .url resource's label becomes the address read from its
                                    // content, or a single space if the read fails.
                                    label = getUrlFromUrlResource(myri.getCachedServerId(), myri.getCachedProjectId(),rId, " ");
                                }
                                catch(RuntimeException xcp)
                                {
                                    xcp.printStackTrace();
                                }
                            }
                            MIMEType typ = resourceLink.getCachedResourceMIMEType();
                            String mjType = typ.getMajorType();
                            // Same type codes as in getImageMap: image 0, video 1, text or
                            // x-unknown 2, audio 3, others 4.
                            String cold =    "4";
                            
                            if(mjType.equals("image"))
                            {
                                cold="0";
                            }
                            else if(mjType.equals("video"))
                            {
                                cold="1";
                            }
                            else if(mjType.equals("text") || mjType.equals("x-unknown") )
                            {
                                cold="2";
                            }
                            else if(mjType.equals("audio"))
                            {
                                cold="3";
                            }
                            else
                            {
                                cold="4";
                            }
                            
                            
                            try {
                                if(label.endsWith(".cmap"))
                                {
                                    // A linked map points to its sibling page instead of being
                                    // copied, so 'Other.cmap' becomes 'Other.html'.
                                    label =  label.substring(0,label.lastIndexOf(".cmap"));
                                    label += ".html";
                                }
                                else if(label.endsWith(".url"))
                                {
                                }
                                else
                                {
                                    saveResourceToLocalDisk(myri.getCachedServerId(), myri.getCachedProjectId(),rId, resPath);
                                }
                                
                                
                                
                                divList +=  "    <tr>" + _endl;
                                divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                divList +=  "      <a href=\"" + escapeHtml(label) + "\" " + _endl;
                                divList +=  "         onClick=\"openResource(event,'"+escapeScriptArg(label)+"',"+number+ ", "+cold+"); return false;\">" + _endl;
                                divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + _endl;
                                divList +=  "      </a>" + _endl;
                                divList +=  "      </td>" + _endl;
                                divList +=  "    </tr>" + _endl;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                            
                        }
                        else
                        {
                            divList +=  "    <tr>" + _endl;
                            divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + ": Not Found" + _endl;
                            divList +=  "      </td>" + _endl;
                            divList +=  "    </tr>" + _endl;
                        }
                    }
                    divList +=  "  </table>" + _endl;
                    divList +=  "</div>" + _endl;
                    
                }
            }
        }
        
        imageMap += "</map>" + _endl;
        job.imageMap = imageMap;
        job.divList = divList;
    }
    
    /**
     * Opens the resource through one GetResourceReaderEvt round trip and returns the first line of
     * its content as the address. The url argument is the fallback: it is returned unchanged after
     * any error, and the result becomes null when the content is empty, since readLine then
     * returns null.
     */
    public String getUrlFromUrlResource(ObjectId serverId, ObjectId projectId, ObjectId rId, String url) {
        try {
            EventSynchronizer eventSync = new EventSynchronizer(_core,this);
            
            GetResourceReaderEvt evt = new GetResourceReaderEvt(this
            ,serverId
            , projectId
            , rId
            ,"guest"
            ,"guest"
            ,null);
            
            eventSync.addEventToPost(evt);
            eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            eventSync.setNrExpectedReplies(1);
            eventSync.setTimeout(-1);
            eventSync.go(0L, 17);
            
            GetResourceReaderRepEvt evt0 = (GetResourceReaderRepEvt) eventSync.getReplyEvent();
            if ( null == evt0 )
                throw new NullPointerException( "HMTLExportMod::ResourceReader = null!" );
            // An exception carried in the reply is thrown into the catch below, so the caller gets
            // the fallback value.
            if ( null != evt0._exception )
                throw evt0._exception;
            
            ResourceReader rr = evt0._resourceReader;
            try {
                URL rrURL = rr.getURLToResource();
                InputStream is = rrURL.openStream();
                BufferedReader br = new BufferedReader (new InputStreamReader(is));
                try {
                    url = br.readLine();
                } finally {
                    br.close();
                }
            } finally {
                // The reader is closed even when opening or reading the stream fails.
                rr.closeResource();
            }
        } catch (Exception xcp) {
            xcp.printStackTrace();
        }
        
        return url;
    }
    
    /**
     * Copies the bundled logo GIF into the export directory in 1024-byte chunks until read returns
     * -1; an existing file of that name is left as it is. logoCopied is set before any I/O, so it
     * is true even if the copy throws.
     */
    public void copyLogo(HTMLJob j) throws Exception {
        this._html.logoCopied = true;
        String path = j.lastKnownDirectory;
        if (path.endsWith("\\") || path.endsWith("/")) {
        } else {
            path = path + File.separator;
        }
        
        String filePath = path + "CmapToolsTrademark.gif";
        File f = new File(filePath);
        
        if( f.exists() == false ) {
            
            // The path is resolved relative to this class's package, as Class.getResourceAsStream
            // does for names without a leading slash.
            BufferedInputStream in  = new BufferedInputStream(this.getClass().getResourceAsStream
            ("resources/CmapToolsTrademark.gif")
            );
            try {
                FileOutputStream tempFileOs = new FileOutputStream(f);
                BufferedOutputStream out = new BufferedOutputStream(tempFileOs);
                try {
                    byte[] buf = new byte[1024];
                    int len=0;
                    
                    len =  in.read(buf, 0, buf.length);
                    while (len != -1) {
                        out.write(buf, 0, len);
                        len =  in.read(buf, 0, buf.length);
                    }
                } finally {
                    out.close();
                    tempFileOs.close();
                }
            } finally {
                in.close();
            }
        }
    }
    
    /**
     * Downloads a resource to rrPath, replacing any file already there: gets a reader through one
     * GetResourceReaderEvt round trip, then copies in 512 KB blocks (524288 bytes). A null reply
     * or an exception in the reply is thrown to the caller, and the reader is closed on every
     * path.
     */
    protected void saveResourceToLocalDisk(ObjectId serverId, ObjectId projectId, ObjectId rId, String rrPath)
        throws Exception
    {
        EventSynchronizer eventSync = new EventSynchronizer(_core,this);
        
        GetResourceReaderEvt evt = new GetResourceReaderEvt(this,
            serverId,
            projectId,
            rId,
            "guest",
            "guest",
            null);
        
        eventSync.addEventToPost(evt);
        eventSync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        eventSync.setNrExpectedReplies(1);
        eventSync.setTimeout(-1);
        eventSync.go(0L, 17);
        
        GetResourceReaderRepEvt evt0 = (GetResourceReaderRepEvt) eventSync.getReplyEvent();
        if ( null == evt0 ) throw new NullPointerException("HMTLExportMod::ResourceReader = null!");
        if ( null != evt0._exception ) throw evt0._exception;
        
        ResourceReader rr = evt0._resourceReader;
        try {
            File f = new File(rrPath);
            FileOutputStream tempFileOs = new FileOutputStream(f);
            BufferedOutputStream out = new BufferedOutputStream(tempFileOs);
            try {
                int many = 0, bufferSize = 512*1024;
                byte[] buf = new byte[bufferSize];
                // Only a negative count ends the loop; a read of zero bytes writes nothing and
                // reads again.
                while ( (many = rr.readResourceBytes( buf, 0, bufferSize )) >= 0 )
                    out.write(buf, 0, many);
            } finally {
                out.close();
                tempFileOs.close();
            }
        } finally {
            rr.closeResource();
        }
    }
    
    /** Returns false when the page could not be written. */
    public boolean writeHTML(HTMLJob j) {
        // Names and meta texts are HTML-escaped, while imageMap and divList are printed as built
        // because they already contain markup. The script, the noscript block and the tail come
        // from bundled resources and are printed in this fixed order.
        try {
            // fileName has no extension here, so /out/Map becomes /out/Map.html, beside the image
            // that writeJPEG wrote.
            String fileToSave = j.fileName + ".html";
            PrintWriter w;
            
            w = new PrintWriter(new BufferedWriter(new FileWriter(fileToSave)));
            
            w.println("<HTML>");
            w.println("<HEAD>");
            w.println("  <TITLE> IHMC CmapTools - Concept Map: "+escapeHtml(j.jpegNameHtml)+"</TITLE>");
            w.println("  <meta NAME = \"GENERATOR\"          CONTENT = \"IHMC CmapTools vr. 3.0 \">");
            w.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \""+escapeHtml(j.listConcepts)+"\">");
            w.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \""+escapeHtml(j.listPropositions)+"\">");
            w.println("  <meta NAME = \"AUTHOR\"             CONTENT = \"IHMC CmapTools\">");
            w.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = iso-8859-1\">");
            w.println("  <script LANGUAGE=\"JavaScript1.2\">");
            w.println("  <!--");
            w.println(ImageLoader.returnStringData(this.getClass().getResource("resources/viewer.js")));
            w.println("  //-->");
            w.println("  </script>");
            w.println("</HEAD>");
            w.println("<BODY bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\"   onClick=\"popDownNoGecko(); return false;\">");
            w.println(ImageLoader.returnStringData(this.getClass().getResource("resources/noscript.html")));
            // The proposition text is printed between the bundled noscript text and the closing
            // noscript tag written below.
            w.println(escapeHtml(j.listPropositions));
            w.println();
            w.println("</noscript>");
            w.println();
            w.println(j.imageMap);
            w.println("<center>");
            w.println("  <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
            w.println("    <tr>");
            w.println("      <td valign=center align=center>");
            w.println("      <img USEMAP=\"#"+escapeHtml(j.mapNameHtml)+"\"");
            w.println("           SRC=\""+escapeHtml(j.jpegNameHtml)+"\"");
            w.println("           ALIGN=middle");
            w.println("           BORDER=0>");
            w.println(ImageLoader.returnStringData(this.getClass().getResource("resources/htmltail.html")));
            // The popup divs follow the tail; each is hidden by its style until the page's script
            // shows it.
            w.println(j.divList);
            w.close();
            // PrintWriter keeps its write errors to itself
            return !w.checkError();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Part-writer output for a stored map: index 0 holds the HTML bytes as 'htmltext' (text/html),
     * index 1 the JPEG file as 'htmljpeg' (image/jpeg). genAutHTML runs first because it creates
     * the _jobA that genAutHTMLjpeg reads. The part names match the 'partName' values that the
     * generated links request.
     */
    public Vector getData(Object rendition) {
        ConceptMap cMap = (ConceptMap)rendition;
        Vector v = new Vector(2);
        
        v.add(0, new PartWriterData("htmltext",
        "text/html",
        genAutHTML(cMap))
        );
        
        File f = genAutHTMLjpeg(cMap);
        v.add(1, new PartWriterData("htmljpeg",
        "image/jpeg",
        f)
        );
        
        return v;
    }
    
    /**
     * Gives text/html for any rendition; if building the MIMEType throws, null is returned.
     */
    public MIMEType getMIMEType(Object rendition) {
        try {
            return new MIMEType("text/html");
        } catch (Throwable xcp) {
        }
        
        return null;
    }
    
    public void writePart(Object partId, ResourceWriter rw) {
    }
    
    
    /**
     * Exports the map to '<mapNameA>.jpg' in the root scratch directory through
     * SimpleCMapComp.exportMapToImageFile, records the names in the job and returns the file; any
     * failure returns null and leaves the job's names unchanged.
     */
    public File writeJPEGAut(HTMLJobAut jobA, CMapComponent cMapComp) {
        String mapNameA = "";
        String jpegNameA = "";
        String jpegNameHtmlA = "";
        String mapNameHtmlA = "";
        try {
            mapNameA = jobA.mapNameA;
            String localPath = WriteInfo.getRootScratchDirectory().toString();
            String filePathA = localPath + File.separator + mapNameA;
            jpegNameA = filePathA;
            // '.jpg' is appended unless the name already ends with it in any letter case.
            if (!jpegNameA.toLowerCase().endsWith(".jpg")) {
                jpegNameA = jpegNameA + ".jpg";
            }
            jpegNameHtmlA = jpegNameA;
            mapNameHtmlA = filePathA;
            
            SimpleCMapComp.exportMapToImageFile(cMapComp.getGraphicalConceptMapRef(),
            jpegNameA, 100);
            System.out.println(" Done Calling SimpleCMapComp.export...\n");
            File f = new File(jpegNameA);
            
            jobA.jpegNameA      = jpegNameA;
            jobA.mapNameHtmlA   = mapNameHtmlA;
            jobA.jpegNameHtmlA  = jpegNameHtmlA;
            return f;
            
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds a new CMapComponent from the map's selected graphical representation, stores the job
     * in _jobA, fills its keywords and image map, and returns the page bytes, or null if writing
     * fails.
     */
    public byte[] genAutHTML(ConceptMap cMap)
    {
        
        CMapComponent cmap = new CMapComponent( (GraphicalConceptMap) cMap.getSelectedGraphicalRepRef());
        
        _jobA = new HTMLJobAut( cMap, cmap );
        getHtmlMetaTagsAut(_jobA, cMap);
        
        getImageMapAut(_jobA, cMap);
        
        
        byte[] barray = writeHTMLAut (_jobA);
        
        return barray;
    }
    
    /**
     * Uses the _jobA left by the preceding genAutHTML call for its names, so it must be called
     * after it for the same map.
     */
    public File genAutHTMLjpeg(ConceptMap cMap)
    {
        CMapComponent cmap = new CMapComponent((GraphicalConceptMap) cMap.getSelectedGraphicalRepRef());
        
        SimpleCMapComp cmapSimp = new SimpleCMapComp( (GraphicalConceptMap)cMap.getSelectedGraphicalRepRef());
        cmapSimp.redrawMap();
        
        return writeJPEGAut(_jobA, cmap);
    }
    
    public String getNameServerPort(ObjectId servId) {
        ServerInfo servInfo = ServerList.getServerList().getServerInfo(servId);
        String nameServerPort = "";
        
        if (servInfo != null) {
            int digitPort = servInfo.getWebserverPortNumber();
            String port;
            if (digitPort != 0) {
                port = Integer.toString(digitPort);
            } else {
                port = "8001";
            }
            
            nameServerPort = "http://" + servInfo.getHostName() + ":" + port + "/servlet/SBReadResourceServlet?rid=";
            
        }
        return nameServerPort;
    }
    
    /**
     * Builds the stored-map version of the image map: the same area and popup structure as
     * getImageMap, but bounds come from a new SimpleCMapComp converted to component space, and
     * every link is a servlet URL instead of a local file, so nothing is copied to disk. A null
     * job map or job component ends the application through Exiting.
     */
    public void getImageMapAut(HTMLJobAut jobA, ConceptMap cMap) {
        String InSameServer = "HTMLExportMod::getImageMapAut: ";
        String imageMap = "";
        String divList = "";
        String resString = "";
        GraphicalConceptMap gCMap    = (GraphicalConceptMap) cMap.getSelectedGraphicalRepRef();
        SimpleCMapComp scmc          = new SimpleCMapComp( gCMap );
        CMapComponent cMapCompA      = jobA.cMapCompA;
        
        
        scmc.redrawMap();
        
        if (jobA.gCMapA == null) {
            Exiting.exitWithMessage(InSameServer+"\n>**** EHA :: Didn't expect jobA.gCMap to be NULL.\n");
        }
        if (jobA.cMapCompA == null) {
            Exiting.exitWithMessage(InSameServer+"\n>**** EHA :: Didn't expect jobA.cmapCompA to be null.\n");
        } else {
            System.out.println("\n>**** EHA :: The mapNameA is: "+jobA.mapNameA +" The mapId is: "+cMap.getResourceInfoRef().getResourceId().toString()+"\n\n" );
        }
        ResourceInfo ri = cMap.getResourceInfoRef();
        ObjectId cmapServerId = ri.getCachedServerId();
        ObjectId cmapProjectId = ri.getCachedProjectId();
        
        jobA.imageMapNameA = jobA.mapNameA;
        imageMap = "<map name=\"" + escapeHtml(jobA.mapNameA) + "\">" + _endl;
        
        Enumeration hsEnum = cMap.getConceptRefs();
        while(hsEnum.hasMoreElements()) {
            
            Concept con = null;
            con = (Concept)hsEnum.nextElement();
            
            String conString = prepString(con.getId().toString());
            String number    = leaveNumbers(conString);
            
            
            if(con.hasShortCut())
            {
                try{
                    ResourceLink shortcutRL = con.getShortcut();
                    GraphicalConcept gC = (GraphicalConcept)con.getGraphicalRepRef(gCMap.getId());
                    DrawingContext dC = scmc.getDrawingContext();
                    // Shortcut bounds are converted to component space and then shifted by the
                    // translation; resource-group bounds below are converted but not shifted.
                    Rectangle scBounds = scmc.convertFromMapToComponentSpace(gC.getShortcutBounds(dC));
                    
                    int x = (int)(scBounds.x + dC.dTransX), y =  (int)(scBounds.y + dC.dTransY);
                    int x1 = x + (scBounds.width), y1 = y +(scBounds.height);
                    
                    ResourceReference ref = shortcutRL.getResourceReferenceRef();
                    String path    = getNameServerPort(ref.getServerId());
                    path           += ref.getResourceId().toString();
                    String shortUrl = path+"&partName=htmltext";
                    
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + escapeHtml(shortUrl) + "\"" + _endl;
                    imageMap +=  "        onClick=\"openResource(event,'"+escapeScriptArg(shortUrl)+"', "+number+ ", "+"2); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                }
                catch(ItemNotFoundXcp xcp)
                {
                    xcp.printStackTrace();
                }
            }
            
            Enumeration rGEnum = con.getResourceGroupRefs();
            while(rGEnum.hasMoreElements()) {
                
                ResourceGroup resourceGroup = null;
                resourceGroup = (ResourceGroup)rGEnum.nextElement();
                Enumeration gREnum = resourceGroup.getGraphicalRepRefs();
                while(gREnum.hasMoreElements()) {
                    GraphicalResourceGroup gRG = null;
                    gRG = (GraphicalResourceGroup)gREnum.nextElement();
                    DrawingContext dC = scmc.getDrawingContext();
                    Rectangle b = scmc.convertFromMapToComponentSpace(gRG.getBounds(dC));
                    
                    int x = b.x;
                    int y = b.y;
                    int height = b.height;
                    int width = b.width;
                    int x1 = x + width;
                    int y1 = y + height;
                    
                    String comment = (conString + "I" + gRG.getIconName().substring(3));
                    String openListCommented = null;
                    String commentWithExt = null;
                    int periodPlace = -1;
                    if((periodPlace=comment.indexOf("/")) != -1) {
                        String firstPart = comment.substring(0,periodPlace);
                        String secondPart = comment.substring(periodPlace+1);
                        commentWithExt = firstPart + "I" + secondPart;
                    } else{
                        commentWithExt = comment;
                    }
                    openListCommented = commentWithExt;
                    
                    imageMap +=  "  <area shape=\"rect\"" + _endl;
                    imageMap +=  "        href=\"" + openListCommented + "\"" + _endl;
                    imageMap +=  "        onClick=\"popUpEvt(event,'"+openListCommented+"'); return false;\"" + _endl;
                    imageMap +=  "        coords=\"" + x + "," + y + "," + x1 + "," + y1 + "\">" + _endl;
                    
                    divList +=  "<div id=\""+ openListCommented + "\" ";
                    divList +=  "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">" + _endl;
                    divList +=  "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;
                    
                    ResourceGroup rg = gRG.getResourceGroupRef();
                    Enumeration resLinksEnum = rg.getResourceLinkRefs();
                    while(resLinksEnum.hasMoreElements()) {
                        
                        ResourceLink resourceLink = (ResourceLink)resLinksEnum.nextElement();
                        ResourceReference ref = resourceLink.getResourceReferenceRef();
                        
                        ObjectId rServId =  ref.getServerId();
                        ObjectId rProjId =  ref.getProjectId();
                        ObjectId rId =      ref.getResourceId();
                        
                        if(rServId == cmapServerId && rProjId == cmapProjectId)
                        {
                            System.out.println("\n>****** EHA ::  The resource is IN THE SAME Server of the Cmap");
                            rServId = cmapServerId;
                            rProjId = cmapProjectId;
                        }
                        
                        String label = resourceLink.getCachedResourceName() + MIMETypeFileInfoMapper.getFileExtension(resourceLink.getCachedResourceMIMEType());
                        String LinkHTMLSuffix = "";
                        boolean IReadTheURL = false;
                        
                        if(label == null && resourceLink.getCachedResourceMIMEType() == null)
                        {
                            divList +=  "    <tr>" + _endl;
                            divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + ": Not Found" + _endl;
                            divList +=  "      </td>" + _endl;
                            divList +=  "    </tr>" + _endl;
                            continue;
                        }
                        else
                        {
                            if(label.endsWith(".url"))
                            {
                                try{
                                    
                                    // The label becomes the address stored in the resource, and
                                    // IReadTheURL keeps it from being replaced by a servlet link
                                    // further down.
                                    label = getUrlFromUrlResource(rServId, rProjId,rId, " ");
                                    IReadTheURL     = true;
                                    
                                }
                                catch(RuntimeException xcp)
                                {
                                    xcp.printStackTrace();
                                }
                            }
                            else
                                if(label.endsWith(".cmap"))
                                    LinkHTMLSuffix = urlSuffix;
                            
                        }
                        try{
                            MIMEType typ = resourceLink.getCachedResourceMIMEType();
                            String mjType = typ.getMajorType();
                            String cold =    "4";
                            
                            if(mjType.equals("image"))
                            {
                                cold="0";
                            }
                            else if(mjType.equals("video"))
                            {
                                cold="1";
                            }
                            else if(mjType.equals("text") || mjType.equals("x-unknown") )
                            {
                                cold="2";
                            }
                            else if(mjType.equals("audio"))
                            {
                                cold="3";
                            }
                            else
                            {
                                cold="4";
                            }
                            
                            try {
                                String path = "";
                                // Every label except a read URL becomes the server prefix plus the
                                // resource id plus the suffix: ...?rid=R for a picture,
                                // ...?rid=R&partName=htmltext for a map.
                                if(!IReadTheURL)
                                {
                                    path    = getNameServerPort(rServId);
                                    path    += rId.toString();
                                    label   = path+LinkHTMLSuffix;
                                }
                                
                                divList +=  "    <tr>" + _endl;
                                divList +=  "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                divList +=  "      <a href=\"" + escapeHtml(label) + "\" " + _endl;
                                divList +=  "         onClick=\"openResource(event,'"+escapeScriptArg(label)+"',"+number+ ", "+cold+"); return false;\">" + _endl;
                                divList +=  "      " + escapeHtml(resourceLink.getResourceName()) + _endl;
                                divList +=  "      </a>" + _endl;
                                divList +=  "      </td>" + _endl;
                                divList +=  "    </tr>" + _endl;
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        catch(RuntimeException xcp)
                        {
                            xcp.printStackTrace();
                        }
                    }
                    divList +=  "  </table>" + _endl;
                    divList +=  "</div>" + _endl;
                }
            }
        }
        
        imageMap += "</map>" + _endl;
        jobA.imageMapA = imageMap;
        jobA.divListA = divList;
    }
    
    /**
     * Writes the page into an in-memory buffer that starts at 10240 bytes and grows as needed, and
     * returns its bytes, or null on error. The image source is the relative servlet path with the
     * job's map id and '&partName=htmljpeg', which is the JPEG part getData stores, resolved
     * against the page's own address.
     */
    public byte[] writeHTMLAut(HTMLJobAut j) {
        try {
            int initialSize = 10240;
            ByteArrayOutputStream barray = new ByteArrayOutputStream(initialSize);
            PrintWriter w = new PrintWriter(barray);
            
            String jpegPath = "../servlet/SBReadResourceServlet?rid=" + j.cmaprId;
            
            String jpegPartAut = "&partName=htmljpeg";
            
            // The job's image name is replaced with the servlet path written below, whatever
            // writeJPEGAut had stored.
            j.jpegNameHtmlA = jpegPath+jpegPartAut;
            
            w.println("<HTML>");
            w.println("<HEAD>");
            w.println("  <TITLE> IHMC CmapTools - Concept Map :: " + escapeHtml(j.mapNameA) + " </TITLE>");
            w.println("  <meta NAME = \"GENERATOR\"          CONTENT = \"IHMC CmapTools vr. 3.0\">");
            w.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \"" + escapeHtml(j.listConceptsA) + "\">");
            w.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \"" + escapeHtml(j.listPropositionsA) + "\">");
            w.println("  <meta NAME = \"AUTHOR\"             CONTENT = \" IHMC CmapTools \">");
            w.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = iso-8859-1\">");
            w.println("  <script LANGUAGE=\"JavaScript1.2\">");
            w.println("  <!--");
            
            w.println(ImageLoader.returnStringData(this.getClass().getResource("resources/viewer.js")));
            
            w.println("  //-->");
            w.println("  </script>");
            w.println("</HEAD>");
            w.println("<body bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\"   onClick=\"popDownNoGecko(); return false;\">");
            w.println(ImageLoader.returnStringData(this.getClass().getResource("resources/noscript.html")));            
            w.println(escapeHtml(j.listPropositionsA));
            w.println();
            w.println("</noscript>");
            w.println();
            w.println(j.imageMapA);
            w.println("<center>");
            w.println("  <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
            w.println("    <tr>");
            w.println("      <td valign=center align=center>");
            w.println("      <img USEMAP=\"#"+escapeHtml(j.mapNameA)+"\"");
            w.println("           SRC=\""+jpegPath+jpegPartAut+"\"");
            w.println("           ALIGN=middle");
            w.println("           BORDER=0>");
            w.println("    </tr> ");
            w.println("    <tr> ");
            w.println("       <td valign=top align=right>");
            w.println("       <table cellpadding=0 cellspacing=0 border=0>");
            w.println("\t<tr> ");
            w.println("              <td align=right valign=middle>");
            w.println("                 <map name=\"CMapToolsTrademark\"> ");
            w.println("                     <area shape=\"rect\" ");
            w.println("                           href=\"http://www.mapsite.example/\" ");
            w.println("                            onClick=\"openResource(event,'http://www.mapsite.example/', 0, 2); return false;\"");
            w.println("                           coords=\"1,1,210,50\"> ");
            w.println("                  </map>");
            w.println(" \t<tr>");
            w.println(" \t  <td ALIGN=right VALIGN=middle>");
            w.println("           <img USEMAP=\"#CMapToolsTrademark\"");
            w.println("   SRC=\"");
            // The logo is requested from the same servlet with the 'getLogo' query instead of
            // being copied next to the page as copyLogo does.
            w.println("../servlet/SBReadResourceServlet?getLogo");
            w.println("\" alt=\"CMap Tools Trademark\" width=\"210\" height=\"50\" ");
            w.println("                ALIGN=middle");
            w.println("                BORDER=0>");
            w.println(" \t   </td>");
            w.println(" \t     <td valign=middle>");
            w.println("          </td>");
            w.println(" \t</tr>");
            w.println("       </table>");
            w.println("    </td> ");
            w.println("  </tr> ");
            w.println(" </table>");
            w.println("</center> ");
            w.println("</BODY> ");
            w.println("</HTML> ");
            w.println(j.divListA);
            
            w.close();
            
            return barray.toByteArray();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    
    // Encodes text for use in HTML content and attribute values.
    private static String escapeHtml(String s)
    {
        // String.valueOf turns a null argument into the text 'null' instead of throwing.
        String str = String.valueOf(s);
        StringBuffer out = new StringBuffer(str.length());
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            // Example: Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;; the single quote becomes
            // &#39;, so the result fits inside single- or double-quoted attributes.
            switch(c)
            {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&#39;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
    
    // Encodes text as a quoted JavaScript string argument inside an HTML attribute.
    private static String escapeScriptArg(String s)
    {
        // The text is backslash-escaped for JavaScript first and HTML-escaped after, because it
        // sits inside a quoted onClick attribute whose entities the browser decodes before the
        // script runs. Example: O'Neil becomes O\'Neil and then O\&#39;Neil, which the script
        // reads as O\'Neil.
        String str = String.valueOf(s);
        StringBuffer out = new StringBuffer(str.length());
        for(int i = 0; i < str.length(); i++)
        {
            char c = str.charAt(i);
            switch(c)
            {
                case '\\': out.append("\\\\"); break;
                case '\'': out.append("\\'"); break;
                case '"': out.append("\\\""); break;
                case '\n': out.append("\\n"); break;
                case '\r': out.append("\\r"); break;
                default: out.append(c);
            }
        }
        return escapeHtml(out.toString());
    }
    
    // Replaces every character that is not an ASCII letter or digit with 'I'.
    private String prepString(String str)
    {
        // Example: an id 'a-b:9' becomes 'aIbI9'; leaveNumbers then drops those 'I's again.
        StringBuffer input = new StringBuffer(str);
        for(int i = 0; i < input.length(); i++)
        {
            byte b = (byte)input.charAt(i);
            if(b < (byte)'a' || b > (byte)'z')
                if(b < (byte)'A' || b > (byte)'Z')
                    if(b < (byte)'1' || b > (byte)'9')
                        if(b != (byte)'0')
                        {
                            input.setCharAt(i, 'I');
                        }
        }
        return input.toString();
    }
    
    /**
     * Folder-export manager created in initialize; its logoCopied flag is written by copyLogo and
     * MenuActionFired.
     */
    protected HTMLExportMgr _html = null;
    /**
     * The source module for the save and lock-release events posted from RequestChangesBeSaved.
     */
    protected Module _thisMod = this;
    
    /**
     * Set by genAutHTML and read by genAutHTMLjpeg, which links the two calls made by getData to
     * one job.
     */
    private HTMLJobAut _jobA;
    
    /**
     * The window from the last activation or close event; previewPage casts it to CMapWnd, and
     * MenuActionFired uses it for the progress dialog and its title.
     */
    private CoreWnd _coreWnd;
    /**
     * The focused map of the last activated map window; null after any map window closes, until
     * the next activation.
     */
    private CMapComponent _currentCMap;
    private DrawingContext _drawingContext;
    
    protected boolean _dontSave = false;
    
    /**
     * The focused map's web address from cmapURL; previewPage uses a fixed site address when it is
     * null.
     */
    protected String _cmapUrl;
    protected boolean _toolbarWeb = false;
    /**
     * One set of widgets is shared by every map window: addButtons places them in the activated
     * window's toolbar and dropButtons disables and removes them.
     */
    protected JLabel _tlabel = new JLabel("  Web Page: ");
    protected JToolBar.Separator _tsepar = new JToolBar.Separator();
    protected JTextField _tURL = new JTextField();
    protected JButton _bview = new JButton("View");
    protected Font _font = new Font("Tahoma", Font.PLAIN, 11);
    /**
     * Appended to a servlet URL to ask for the 'htmltext' part that getData produces.
     */
    protected  String urlSuffix = "&partName=htmltext";
    
    
    private boolean _getParent = false;
    
    /**
     * Static, so every instance's save dialog starts in the most recent export's directory; null
     * until the first export.
     */
    private static String _lastKnownDirectory = null;
    
    /**
     * Set when the save dialog is not approved; MenuActionFired checks it right after writeJPEG.
     */
    private boolean _cancelExport = false;
    
    /**
     * Refreshed from the core's app settings in initCompleted and on every window activation.
     */
    public CMapSettings _cmapSettings;
    
    /**
     * Platform line separator placed between the lines of the generated area and div markup;
     * println in the page writers ends lines with the same separator.
     */
    private static final String _endl = System.getProperty("line.separator");
    
    /**
     * The folder browser window from the last selection or deselection event, whose folder-export
     * vote those handlers set.
     */
    protected CoreWnd _folderBrowserWnd;
    
    protected boolean _localView;
    
    public CoreProgressDialog cpr = null;
}
