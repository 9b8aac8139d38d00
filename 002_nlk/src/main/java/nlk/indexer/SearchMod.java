/*
 * Adds a search feature to a module-based desktop core. It registers Search menus and popup items
 * on the folder browser and cmap windows, binds each item to a handler method by name, and each
 * handler opens a SearchFrame preset with a query text and three source checkboxes. Handlers that
 * start from a cmap selection first call processQueryString, which turns the selected concepts and
 * linking phrases into a quoted query and, as a side effect, resets and refills the shared
 * _xmlMapEncoder and _wsQuery fields that the handler then passes to the frame. The core is
 * expected to call initialize before addMenus, because menu labels come from the I18N object made
 * there, and to call initCompleted last, which starts loading the web search server list. The core
 * and module are also kept in static fields that getCore and getModule return.
 */
package nlk.indexer;

import core.base.Core;
import core.base.CorePopup;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.tree.TreePath;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FBTree;
import nlk.folderBrowser.FolderNode;
import nlk.folderBrowser.PlaceNode;
import nlk.folderBrowser.ViewNode;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.wsServer.util.EnhancedMapEncoder;
import nlk.wsServer.util.WSServerUtil;
import nlk.wsServer.util.XmlMapEncoder;

/**
 * The core binds menu events to the handler methods below by their name strings in addEvtHandlers,
 * so renaming any handler also needs the matching string changed there.
 */
public class SearchMod implements Module
{

////////////////////////////////////////////////////////////////////////////
//Public Methods
////////////////////////////////////////////////////////////////////////////

/**
 * Performs the initialization that does not require the rest of the core system.
 *
 * @param core - A reference to the Core System.
 *
 * @exception java.lang.Exception
 */
public void initialize(Core core) throws Exception
{
    _core = core;
    // The static copies are overwritten on each call, so getCore and getModule return whatever the
    // most recent initialize stored.
    _staticCore = core;
    _staticMod = this;

    // Startup trace that prints every module name the core reports, one per indented line.
    System.out.println("Modules are: ");
    String[] sModlist = _core.getModuleList();
    for(int i = 0; i < sModlist.length; i++)
    {
        System.out.println("    " + sModlist[i]);
    }
    System.out.println("Done.\n\n\n");

    // remote server settings
    _sRemoteHost = "search-host.example";
    _sRemotePort = "1099";

    // Creating the I18N object here lets addMenus use _i18n directly, with no null check, when the
    // core calls it later.
    initI18N();
}

public static Core getCore()
{
    // Returns null until initialize has run at least once.
    return _staticCore;
}

public static Module getModule()
{
    return _staticMod;
}

/**
 * Initialize I18N.
 */
 public void initI18N()
 {
     // Only the first call creates the object, so initI18N, getI18N, getName and getDescription
     // all share one I18N instance.
     if(_i18n == null)
     {
        _i18n = new I18N(this);
     }//if
 }

/**
 * Return a reference to the internationalization object
 */
public I18N getI18N()
{
    if(_i18n == null)
    {
        _i18n = new I18N(this);
    }//if

    return _i18n;
}

/**
 * Return the name of the module.
 */
 public String getName()
 {
    if(_i18n==null)
    {
        initI18N();
    }//if

    // The name and the description are both looked up by key in the module's strings, so they
    // follow the active locale.
    return _i18n.getString("Module_Name");
 }

 /*
 * Return a string representing the module's version.
 *
 * @return The version of this module.
 */
 public String getVersion()
 {
     // Unlike the name and description, the version is a fixed string and is not localized.
     return "Search Interface Module - Version 0.1.0";
 }

/**
 * Return a string containing the description of the module.
 */
 public String getDescription()
 {
     if(_i18n==null)
     {
         initI18N();
     }//if

     return _i18n.getString("Module_Description");
 }


/***
 * Register all DS types defined by this module.
 */
 public void registerDSTypes() throws Exception
 {
 }

/**
 * Register all popup types defined by this module.
 */
 public void registerPopupTypes() throws Exception
 {
 }

/**
 * Add the search menus and menu items to the core.
 */
public void addMenus() throws Exception
{
    // Create the Tools menu.
    MenuParams toolsMenuParams = new MenuParams(_i18n.getString("Tools"),
                                                5000,
                                                KeyEvent.VK_T);

    // Tools menu on the folder browser window, with ordering value 5000 and mnemonic T; the Search
    // submenu added next is addressed by the path Tools/Search beneath it.
    _core.addWndMenu(this, "FolderBrowserWnd", "Tools", toolsMenuParams);

    // Add Search menu
    MenuParams searchMenuParams = new MenuParams(_i18n.getString("Search"),
                                                 3000,
                                                 KeyEvent.VK_S);

    _core.addWndMenu(this, "FolderBrowserWnd", "Tools/Search", searchMenuParams);


    // Add Default item.
    MenuItemParams defaultItemParams = new MenuItemParams(_i18n.getString("Default"),
                                                          100,
                                                          KeyEvent.VK_C);

    // The path string, not the localized label, is the key that addEvtHandlers uses to bind
    // handleDefaultQuery. In this window it reads "Resources and" with no comma, unlike the cmap
    // window, and the registration repeats it exactly.
    _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Search/Cmaps, Resources and Web Information...", defaultItemParams);

    // Add resources search
    MenuItemParams resourcesItemParams = new MenuItemParams(_i18n.getString("Resources"),
                                                            500,
                                                            KeyEvent.VK_R);

    // Ordering values 100, 500 and 1000 fix the order of the three items inside the Search
    // submenu.
    _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Search/Cmaps and Resources...", resourcesItemParams);

    // Add web information search
    MenuItemParams webItemParams = new MenuItemParams(_i18n.getString("WebInformation"),
                                                      1000,
                                                      KeyEvent.VK_W);

    _core.addWndMenuItem(this, "FolderBrowserWnd", "Tools/Search/Web Information...", webItemParams);

/////////////////////////////////////////////////////////////

   // Create a Search popup for FolderBrowserWnd
   MenuParams popupSearchParams = new MenuParams(_i18n.getString("Search"),
	    								     13000);

    // Folder browser popup Search menu, placed with ordering value 13000 and no mnemonic.
    _core.addPopupMenu(this, "FolderBrowserWndPopup", "Search", popupSearchParams);

    MenuItemParams popupResourcesItemParams =
	new MenuItemParams(_i18n.getString("ResourcesIn"),
			   500);

    // Chosen from the tree popup, this item runs hndlPopupSearchThisServer, which limits the
    // search to the selected places and folders.
    _core.addPopupMenuItem(this, "FolderBrowserWndPopup",
			   "Search/Cmaps and Resources in...",
			   popupResourcesItemParams);

/////////////////////////////////////////////////////////////
    // Create the tools mnu sep.
    MenuSeparatorParams toolsSepParams = new MenuSeparatorParams(4500);

    // The path argument for this separator is a localized string, while the popup separator
    // further down uses the fixed path "----".
    _core.addWndMenuItem(this,"CMapWnd", _i18n.getString("Tools_Sep"),toolsSepParams);

    // Add Search menu
    MenuParams wndSearchParams = new MenuParams(_i18n.getString("Search"),
                                                5000,
                                                KeyEvent.VK_S);

    _core.addWndMenu(this, "CMapWnd", "Tools/Search", wndSearchParams);


   // Add Default item.
    MenuItemParams wndDefaultItemParams = new MenuItemParams(_i18n.getString("Default"),
                                                          100,
                                                          KeyEvent.VK_C);

    // On the cmap window the default item path has a comma before "and", and its registration uses
    // the same spelling.
    _core.addWndMenuItem(this, "CMapWnd", "Tools/Search/Cmaps, Resources, and Web Information...", wndDefaultItemParams);

    // Add resources search
    MenuItemParams wndResourcesItemParams = new MenuItemParams(_i18n.getString("Resources"),
                                                            500,
                                                            KeyEvent.VK_R);

    _core.addWndMenuItem(this, "CMapWnd", "Tools/Search/Cmaps and Resources...", wndResourcesItemParams);

    // Add web information search
    MenuItemParams wndWebItemParams = new MenuItemParams(_i18n.getString("WebInformation"),
                                                      1000,
                                                      KeyEvent.VK_W);

    _core.addWndMenuItem(this, "CMapWnd", "Tools/Search/Web Information...", wndWebItemParams);

/////////////////////////////////////////////////////////////

   // Create a Search popup for ConceptWnd
   	MenuParams conceptSearchParams = new MenuParams(_i18n.getString("Search"),
	    								     8500);

    // Concept popup Search menu at 8500; inside it, items 100, 500, 1000 and 1500 set the order.
    _core.addPopupMenu(this, "CMapWndConceptPopup", "Search",conceptSearchParams);

    MenuItemParams conceptDefaultParams =
	new MenuItemParams(_i18n.getString("Default"),
			   100,
			   KeyEvent.VK_C);

    _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Search/Cmaps, Resources, and Web Information...", conceptDefaultParams);

    MenuItemParams conceptResourcesParams =
	new MenuItemParams(_i18n.getString("ResourcesContaining"),
			   500,
			   KeyEvent.VK_M);

    // Popup items use mnemonic M for this entry where the window menus use R.
    _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Search/Cmaps and Resources Containing the Selection...", conceptResourcesParams);

    MenuItemParams conceptWebRelatedParams =
	new MenuItemParams(_i18n.getString("WebRelated"),
			   1000,
			   KeyEvent.VK_W);

    _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Search/Web Information Related to the Selection and the Cmap...", conceptWebRelatedParams);

    MenuItemParams conceptWebContainingParams =
	new MenuItemParams(_i18n.getString("WebContaining"),
			   1500,
			   KeyEvent.VK_B);

    _core.addPopupMenuItem(this, "CMapWndConceptPopup", "Search/Web Information Containing the Selection...", conceptWebContainingParams);

/////////////////////////////////////////////////////////////

   // Create a Search popup for LinkingPhraseWnd
   MenuParams phraseSearchParams = new MenuParams(_i18n.getString("Search"),
                                                  8500);

    // The linking phrase popup gets only the default item and the Cmaps and Resources item, with
    // no web items.
    _core.addPopupMenu(this, "CMapWndLinkingPhrasePopup", "Search",phraseSearchParams);

    MenuItemParams phraseDefaultParams =
	new MenuItemParams(_i18n.getString("Default"),
			   100,
			   KeyEvent.VK_C);

    _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Search/Cmaps, Resources, and Web Information...", phraseDefaultParams);

    MenuItemParams phraseResourcesParams =
	new MenuItemParams(_i18n.getString("ResourcesContaining"),
			   500,
			   KeyEvent.VK_M);

    _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "Search/Cmaps and Resources Containing the Selection...", phraseResourcesParams);

/////////////////////////////////////////////////////////////

    // Create the tools MultipleEntities sep.
    MenuSeparatorParams multiSepParams = new MenuSeparatorParams(8000);

    // Separator at 8000, just ahead of the Search menu at 8500 in the multiple entities popup.
    _core.addPopupMenuItem(this,"CMapWndMultipleEntitiesPopup", "----",multiSepParams);

   // Create a Search popup for MultipleEntitiesPopup
    MenuParams multiSearchParams = new MenuParams(_i18n.getString("Search"),
                                                  8500);

    _core.addPopupMenu(this, "CMapWndMultipleEntitiesPopup", "Search",multiSearchParams);

    MenuItemParams multiDefaultParams =
	new MenuItemParams(_i18n.getString("Default"),
			   100,
			   KeyEvent.VK_C);

    _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Search/Cmaps, Resources, and Web Information...", multiDefaultParams);

    MenuItemParams multiResourcesParams =
	new MenuItemParams(_i18n.getString("ResourcesContaining"),
			   500,
			   KeyEvent.VK_M);

    _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Search/Cmaps and Resources Containing the Selection...", multiResourcesParams);

    MenuItemParams multiWebRelatedParams =
	new MenuItemParams(_i18n.getString("WebRelated"),
			   1000,
			   KeyEvent.VK_W);

    _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Search/Web Information Related to the Selection and the Cmap...", multiWebRelatedParams);

    MenuItemParams multiWebContainingParams =
	new MenuItemParams(_i18n.getString("WebContaining"),
			   1500,
			   KeyEvent.VK_B);

    // The multiple entities popup repeats the four items of the concept popup with the same paths
    // and ordering values.
    _core.addPopupMenuItem(this, "CMapWndMultipleEntitiesPopup", "Search/Web Information Containing the Selection...", multiWebContainingParams);


 }

/**
 * Register the handlers for the search menu items.
 */
public void addEvtHandlers() throws Exception {

    // Popup handlers are registered with 18 and window handlers with 17; the core receives these
    // as each registration's priority.
    int ppHandlerPriority = 18;
    int wndHandlerPriority = 17;
    // One event instance is passed to every popup registration, while each window registration
    // below builds its own.
    MenuItemChosenEvt evt = new MenuItemChosenEvt();

    //Register for CMapWnd
    _core.registerForWndMenuItemEvt(this,
                                    "CMapWnd",
                                    "Tools/Search/Cmaps, Resources, and Web Information...",
                                    new MenuItemChosenEvt(),
                                    this,
                                    "handleDefaultQuery",
                                    wndHandlerPriority);

    //Register for CMapWnd
    _core.registerForWndMenuItemEvt(this,
                                    "CMapWnd",
                                    "Tools/Search/Cmaps and Resources...",
                                    new MenuItemChosenEvt(),
                                    this,
                                    "handleResQueryRequested",
                                    wndHandlerPriority);

    //Register for CMapWnd
    _core.registerForWndMenuItemEvt(this,
                                    "CMapWnd",
                                    "Tools/Search/Web Information...",
                                    new MenuItemChosenEvt(),
                                    this,
                                    "handleWsQueryRequested",
                                    wndHandlerPriority);

  //Register for FolderBrowserWnd
    _core.registerForWndMenuItemEvt(this,
                                    "FolderBrowserWnd",
                                    "Tools/Search/Cmaps, Resources and Web Information...",
                                    new MenuItemChosenEvt(),
                                    this,
                                    "handleDefaultQuery",
                                    wndHandlerPriority);

    //Register for FolderBrowserWnd
    _core.registerForWndMenuItemEvt(this,
                                    "FolderBrowserWnd",
                                    "Tools/Search/Cmaps and Resources...",
                                    new MenuItemChosenEvt(),
                                    this,
                                    "handleResQueryRequested",
                                    wndHandlerPriority);

    //Register for FolderBrowserWnd
    _core.registerForWndMenuItemEvt(this,
                                    "FolderBrowserWnd",
                                    "Tools/Search/Web Information...",
                                    new MenuItemChosenEvt(),
                                    this,
				    "handleWsQueryRequested",
				    wndHandlerPriority);



////////////////////////////////////////////////////////////////////////
//Register handlers for Popup
////////////////////////////////////////////////////////////////////////

//ConceptPopup Default

 _core.registerForPopupMenuItemEvt(this,
                                      "CMapWndConceptPopup",
                                      "Search/Cmaps, Resources, and Web Information...",
                                      evt,
                                      this,
                                      "hndlDefaultQueryRequested",
                                      ppHandlerPriority);

 //ConceptPopup Cmaps And Res
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndConceptPopup",
                                   "Search/Cmaps and Resources Containing the Selection...",
                                   evt,
                                   this,
                                   "hndlPopupConceptQueryRequested",
                                   ppHandlerPriority);

 //ConceptPopup WebContaining
 _core.registerForPopupMenuItemEvt(this,
				   "CMapWndConceptPopup",
				   "Search/Web Information Containing the Selection...",
				   evt,
				   this,
				   "hndlPopupConceptWsRequested",
				   ppHandlerPriority);

 //ConceptPopUp Web Related
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndConceptPopup",
                                   "Search/Web Information Related to the Selection and the Cmap...",
                                   evt,
                                   this,
                                   "hndlPopupConceptWsRelatedRequested",
                                   ppHandlerPriority);


////////////////////////////////////////////////////////////////////////
//LinkingPhraseWnd Popup
////////////////////////////////////////////////////////////////////////


 //LinkingPhraseWnd Default
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndLinkingPhrasePopup",
                                   "Search/Cmaps, Resources, and Web Information...",
                                   evt,
                                   this,
                                   "hndlDefaultQueryRequested",
                                   ppHandlerPriority);


 //PhrasePopUp ResCmaps
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndLinkingPhrasePopup",
                                   "Search/Cmaps and Resources Containing the Selection...",
                                   evt,
                                   this,
                                   "hndlPopupConceptQueryRequested",
                                   ppHandlerPriority);


 //MultipleEntitiesPopup Default
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndMultipleEntitiesPopup",
                                   "Search/Cmaps, Resources, and Web Information...",
                                   evt,
                                   this,
                                   "hndlDefaultQueryRequested",
                                   ppHandlerPriority);


 //MultipleEntities CmapRes
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndMultipleEntitiesPopup",
                                   "Search/Cmaps and Resources Containing the Selection...",
                                   evt,
                                   this,
				   "hndlPopupConceptQueryRequested",
				   ppHandlerPriority);

//MultEntities WebContaining

 _core.registerForPopupMenuItemEvt(this,
				   "CMapWndMultipleEntitiesPopup",
				   "Search/Web Information Containing the Selection...",
				   evt,
				   this,
				   "hndlPopupConceptWsRequested",
				   ppHandlerPriority);

//MultEntities WebRelated
 _core.registerForPopupMenuItemEvt(this,
                                   "CMapWndMultipleEntitiesPopup",
                                   "Search/Web Information Related to the Selection and the Cmap...",
                                   evt,
				   this,
				   "hndlPopupConceptWsRelatedRequested",
				   ppHandlerPriority);

////////////////////////////////////////////////////////////////////////
// Register for handlers for FolderBrowserPopup
////////////////////////////////////////////////////////////////////////

 _core.registerForPopupMenuItemEvt(this,
                                   "FolderBrowserWndPopup",
                                   "Search/Cmaps, Resources, and Web Information...",
                                   evt,
                                   this,
                                   "handleDefaultQuery",
                                   ppHandlerPriority);


 // Restricted search bound for the tree popup; the handler reads the tree's current selection
 // paths.
 _core.registerForPopupMenuItemEvt(this,
                                   "FolderBrowserWndPopup",
                                   "Search/Cmaps and Resources in...",
				   evt,
				   this,
				   "hndlPopupSearchThisServer",
				   ppHandlerPriority);



 _core.registerForPopupMenuItemEvt(this,
                                   "FolderBrowserWndPopup",
                                   "Search/Web Information Containing the Selection...",
                                   evt,
                                   this,
                                   "handleDefaultQuery",
                                   ppHandlerPriority);


// Passes false for the Open item of the folder browser popup through the core's enable-voting
// registration.
_core.registerForPopupMenuItemEnableVoting(this,
					    "FolderBrowserWndPopup",
					    "Open",
					    false);

//////////////////////////////////////////////////////////////////////

}

/**
 * Add instances of DSs defined in this module to the Core.
 */
public void addDSInstances() throws Exception
{
}

/**
 * Get all DS instances from the core that are needed by this module.
 */
public void getFromCore() throws Exception
{
}

/**
 * Called once the core has finished loading all modules.
 */
public void initCompleted()
{
    //we're starting to retrieve the wsServer list cache
    System.out.println("Let's cache the server list...");
    // The cast assumes the application settings object is a CMapSettings; any other type throws
    // ClassCastException.
    String workingDirectory = ((CMapSettings)_core.getAppSettings()).getWorkingDirectory();
    // A working directory named work gives work, then the platform separator, then
    // wsServerCache.txt.
    WSServerUtil.setCacheFilename(workingDirectory + File.separator + "wsServerCache.txt");
    // The cache file name is set before the load is started.
    WSServerUtil.loadServersAsynchronously();
    System.out.println("Done. \n<Search Module> Hello. Init is completed.");
}

/**
 * Tells the core whether this module is ready to terminate.
 *
 * @return true if this module is ready to terminate.
 */
public boolean okToTerminate()
{
    // This module never holds up shutdown.
    return true;
}

/**
 * Cleanup to be completed before the system goes down.
 *
 * @exception java.lang.Exception
 */
public void preliminaryCleanup() throws Exception
{
}

/**
 * Final cleanup right before the application exits.
 */
public void finalCleanup()
{
}

/***
 * Return the module author's address (probably email).
 *
 * @return The module author's address.
 */
 public String getAuthorAddress()
 {
     return "module-author@mail.example";
 }


 /**
  * This handles the search for the Default Menu Items.
  */
 public void handleDefaultQuery(MenuItemChosenEvt evt)
	{
        System.out.println("SearchMod::DefaultQuery");

	// A new frame is built on each invocation, so choosing the item again opens another window.
	SearchFrame sMain = new SearchFrame(_core, this);

	CorePopup pop=null;
	String searchString="";
	// Starts as "Selection Search" and is switched to "CMap Search" only when a query was built
	// from the cmap.
	sMain._sp.setWsType("Selection Search");
	//Build the search string from the cmap in focus
	if (evt != null && evt.menuContainer != null
	    && evt.menuContainer instanceof CMapComponentWndInterface)
	{
	    // Only cmap windows reach this branch; from the folder browser the container fails the
	    // instanceof test, the query stays empty and the frame opens blank.
	    CMapComponentWndInterface window =
		       (CMapComponentWndInterface)evt.menuContainer;
	    CMapComponent cmapComponent = window.getCMapComponentInFocus();
	    // processQueryString resets and refills _xmlMapEncoder and _wsQuery, so both fields must
	    // be read after this call.
	    searchString = processQueryString( cmapComponent, true);

	    // The encoder is null when nothing is selected in the focused cmap, and then no encoded
	    // map is passed.
	    if (_xmlMapEncoder != null)
	    {
	        sMain._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
	    }
	    // _wsQuery is the bracketed root text from getRoots, or empty when nothing was selected.
	    sMain._sp.setRootWebQuery(_wsQuery);
	}

	sMain._sp.setQueryField(searchString);

	// Setting the checkboxes
	sMain._rp._placesCheckBox.setSelected(true);
	// All three sources are ticked for the default search.
	sMain._rp._cmapCheckBox.setSelected(true);
	sMain._rp._webCheckBox.setSelected(true);

	// In each handler here startApp comes before startSearch.
	sMain.startApp();

	// When no entity gave a label, processQueryString returns the empty literal it began with, so
	// the frame stays open for manual entry and no search starts.
	if(searchString != "")
	{
	    sMain._sp.setWsType("CMap Search");
	    sMain._sp.startSearch(false);
	}

	}



/**
 * This handles the search for the Resource Only Menu Item.
 */
public void handleResQueryRequested(MenuItemChosenEvt evt)
{
    System.out.println("SearchMod::ResQuery with new Search");
    SearchFrame sMain = new SearchFrame(_core, this);
    CorePopup pop=null;
    String searchString="";

 	//Build the search string from the cmap in focus
	if (evt != null && evt.menuContainer != null
	    && evt.menuContainer instanceof CMapComponentWndInterface)
	{
	    CMapComponentWndInterface window =
		       (CMapComponentWndInterface)evt.menuContainer;
	    CMapComponent cmapComponent = window.getCMapComponentInFocus();
	    searchString = processQueryString( cmapComponent, true);

	    if (_xmlMapEncoder != null)
	    {
	        sMain._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
	    }
	    // Same focused-cmap path as the default handler, so the encoder and root query describe
	    // the current selection.
	    sMain._sp.setRootWebQuery(_wsQuery);
	}

	sMain._sp.setQueryField(searchString);

	// Setting the checkboxes
	sMain._rp._placesCheckBox.setSelected(true);
	sMain._rp._cmapCheckBox.setSelected(true);
	// Web is unticked, so only places and cmaps are searched.
	sMain._rp._webCheckBox.setSelected(false);

	sMain.startApp();

	// Unlike the default and web handlers, this one never sets a ws type before searching.
	if(searchString != "")
	{
	    sMain._sp.startSearch(false);
	}

	}

/**
 * This handles the search for the WebOnly Menu Item
 */
public void handleWsQueryRequested(MenuItemChosenEvt evt)
{
    System.out.println("SearchMod::WsQuery");
    SearchFrame sMain = new SearchFrame(_core, this);
	CorePopup pop=null;
	String searchString="";
	sMain._sp.setWsType("Selection Search");
	//Build the search string from the cmap in focus
	if (evt != null && evt.menuContainer != null
	    && evt.menuContainer instanceof CMapComponentWndInterface)
	{
	    CMapComponentWndInterface window =
		       (CMapComponentWndInterface)evt.menuContainer;
	    CMapComponent cmapComponent = window.getCMapComponentInFocus();
	    searchString = processQueryString( cmapComponent, true);

	    if (_xmlMapEncoder != null)
	    {
	        sMain._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
	    }
	    sMain._sp.setRootWebQuery(_wsQuery);
	}
	sMain._sp.setQueryField(searchString);

	// Setting the checkboxes
	sMain._rp._placesCheckBox.setSelected(false);
	// Web only: places and cmaps unticked.
	sMain._rp._cmapCheckBox.setSelected(false);
	sMain._rp._webCheckBox.setSelected(true);
	sMain.startApp();

	if(searchString != "")
	{
	    // As in the default handler, the type changes to "CMap Search" only when a query was
	    // built.
	    sMain._sp.setWsType("CMap Search");
	    sMain._sp.startSearch(false);
	}

	}


/**
 * Opens a search restricted to the selected places and folders.
 */
public void hndlPopupSearchThisServer(MenuItemChosenEvt evt)
{
    System.out.println("You selected SearchTHisServer");
    //Get the selected folder nodes.

    /*Now selected node should be in the MenuItemChosenEvt as a popup,
      test for this, if test is false Return*/

    if (!(evt.menuContainer instanceof CorePopup))
    {
	   // Events that do not come from a popup are ignored.
	   return;
    }

    // The popup component is cast to FBTree, so this handler assumes the folder browser tree
    // popup; any other component throws ClassCastException.
    CorePopup pp = (CorePopup)evt.menuContainer;

    //Cast popup as a FolderBrowserTree
    FBTree fbt = (FBTree)pp.getPopupComponent();
    System.out.println("Type is " + fbt.getClass());

    //Get the current selection paths, should be a place
    TreePath[] tp = fbt.getSelectionPaths();

    // ri and nodeLabel are parallel arrays with one slot per selected path; they stay null when
    // nothing is selected.
    ResourceInfo ri[] = null;
    String[] nodeLabel = null;

    if (tp != null)
    {
	System.out.println("length of tree paths is " + tp.length);
	ri = new ResourceInfo[tp.length];
	nodeLabel = new String[tp.length];

	for (int j=0; j<tp.length; ++j)
	{
	    Object[] ochar = tp[j].getPath();

	    // Printing ochar[1] requires every selected path to have at least two elements.
	    System.out.println("Type is " + ochar[0].getClass() + " " + ochar[1].getClass());

	    //Here I'm just testing on the folder level, no recursive stuff yet
	    Object node = tp[j].getLastPathComponent();

	    // The root of each path is cast to ViewNode, which throws if the root is any other type.
	    ViewNode vn = (ViewNode)ochar[0];

	    //Testing to see if it is a PlaceNode
	    if (node instanceof PlaceNode)
	    {
		// For a place, the search location is the place's root folder, and the place's label is
		// kept to pass to SearchLocation.
		PlaceNode placeNode = (PlaceNode)node;
		PlaceInfo placeInfo = placeNode.getPlaceInfo ();

		ServerInfo si = placeInfo.getServerInfoRef();
		ResourceInfo rit = placeInfo.getRootFolderInfo();
		ri[j] = rit;
		nodeLabel[j] = placeNode.getLabel();
	    }
	    //Testing to see if this is a FolderNode
	    else if (node instanceof FolderNode)
	    {
		FolderNode folderNode = (FolderNode)node;
		ri[j] = folderNode.getResourceInfo();
		// Folders pass a null label to SearchLocation.
		nodeLabel[j] = null;
	    }
	    else
	    {
		// Any other node leaves a null slot, which the loop below skips.
		ri[j] = null;
		nodeLabel[j] = null;
	    }
	}
	//////////////////////////////////////////////////////////////////////

	SearchFrame sMain = new SearchFrame( _core, this);

	sMain._rp._placesCheckBox.setSelected(true);
	sMain._rp._cmapCheckBox.setSelected(true);
	sMain._rp._webCheckBox.setSelected(false);
	// Both restriction flags start false and are switched on below, one per location.
	sMain._rp._myCmapsRestriction = false;
	sMain._rp._placesRestriction = false;

	for (int j = 0; j < ri.length; j++)
	{
	    if (ri[j] != null)
	    {
		String id = ri[j].getResourceId().toString();
		String servId = ri[j].getCachedServerId().toString();
		String privServId = PrivServer.getPrivServer().getServerId().toString();
		// _folderRestriction and _serverRestriction are parallel lists: entry i of one goes with
		// entry i of the other.
		int i = sMain._rp._folderRestriction.indexOf (id);

		// A location is added unless its folder id is already present with the same server id at
		// the first matching index. For example, folder F on server S selected twice is added
		// once, while F on S and then F on T are both added.
		if ((i < 0) || ((i >= 0) &&
				!(((String)(sMain._rp._serverRestriction.get(i))).equals(servId))))
		{
		    SearchLocation sl = new SearchLocation (ri[j], _core, this, nodeLabel[j]);
		    sMain._rp._ltm.addLocation (sl);
		    sMain._rp._folderRestriction.add (id);
		    sMain._rp._serverRestriction.add (servId);
		    // Adding any location switches restricted search on.
		    sMain._rp.restrictSearchButton.setSelected(true);

		    // A folder on the private server sets the my-cmaps restriction, and any other sets the
		    // places restriction; either way the cmap and places checkboxes both end unticked.
		    if (servId.equals (privServId))
		    {
			sMain._rp._myCmapsRestriction = true;
			sMain._rp._cmapCheckBox.setSelected(false);
			sMain._rp._placesCheckBox.setSelected(false);
		    }
		    else
		    {
			sMain._rp._placesRestriction = true;
			sMain._rp._placesCheckBox.setSelected(false);
			sMain._rp._cmapCheckBox.setSelected(false);
		    }
		}
	    }

	}
	sMain._rp.validate();
	sMain.startApp();
    }
    else
    {
	// With no selection, the search opens unrestricted with all three sources ticked.
	SearchFrame sMain = new SearchFrame( _core, this);
	sMain._rp._placesCheckBox.setSelected(true);
	sMain._rp._cmapCheckBox.setSelected(true);
	sMain._rp._webCheckBox.setSelected(true);
	sMain.startApp();
    }

}



/**
 * For each selected path this opens its own frame with all three sources ticked, so selecting
 * three nodes opens three frames.
 */
public void hndlPopupSearchAllServers(MenuItemChosenEvt evt)
{
    System.out.println("You selected IndexServer");
    //Get the selected folder nodes.

    /*Now selected node should be in the MenuItemChosenEvt as a popup,
      test for this, if test is false Return*/

    if (!(evt.menuContainer instanceof CorePopup))
    {
	   // As in hndlPopupSearchThisServer, only popup events continue, and the popup component must
	   // be an FBTree.
	   return;
    }

    CorePopup pp = (CorePopup)evt.menuContainer;

    //Cast popup as a FolderBrowserTree
    FBTree fbt = (FBTree)pp.getPopupComponent();
    System.out.println("Type is " + fbt.getClass());

    //Get the current selection paths, should be a place
    TreePath[] tp = fbt.getSelectionPaths();

    if (tp != null)
    {
	System.out.println("length of tree paths is " + tp.length);

	for (int j=0; j<tp.length; ++j)
	{
	    System.out.println(" tp[i] path is " + tp[j].getPath());

	    Object[] ochar = tp[j].getPath();

	    // Requires each selected path to have at least two elements.
	    System.out.println("Type is " + ochar[0].getClass() + " " + ochar[1].getClass());

	    ViewNode vn = (ViewNode)ochar[0];

	    //Testing to see if it is a PlaceNode
	    if (ochar[1] instanceof PlaceNode)
	    {
		// For a place at the second path level, the place list is fetched through getServers
		// before the frame is built.
		getServers();
		SearchFrame sMain = new SearchFrame(_core, this);
		sMain._rp._placesCheckBox.setSelected(true);
		sMain._rp._cmapCheckBox.setSelected(true);
		sMain._rp._webCheckBox.setSelected(true);
		sMain.startApp();
	    }
	    else
	    {
		SearchFrame sMain = new SearchFrame(_core, this);
		sMain._rp._placesCheckBox.setSelected(true);
	        sMain._rp._cmapCheckBox.setSelected(true);
		sMain._rp._webCheckBox.setSelected(true);
		sMain.startApp();
	    }

	}

    }
    else
    {
	SearchFrame sMain = new SearchFrame(_core, this);
	sMain._rp._placesCheckBox.setSelected(true);
	sMain._rp._cmapCheckBox.setSelected(true);
	sMain._rp._webCheckBox.setSelected(true);
	sMain.startApp();
    }

}


/**
 * This handles the popup search for Cmaps and Resources containing the selection
 */
 public void hndlPopupConceptQueryRequested(MenuItemChosenEvt evt)
{
   	// The one-argument overload uses queryRoot true, so _wsQuery holds shortest-path roots for the
   	// selected concepts.
   	String searchString = processQueryString(evt);
    // Unlike the window handlers, popup handlers open no frame at all when the selection yields no
    // labels.
    if(searchString != "")
    {
    	SearchFrame sMain = new SearchFrame(_core, this);
    	if (_xmlMapEncoder != null)
		{
	    	sMain._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
		}
		sMain._sp.setRootWebQuery(_wsQuery);
		sMain._sp.setQueryField(searchString);
		// Marked "Selection Search", whereas the default popup handler uses "CMap Search".
		sMain._sp.setWsType("Selection Search");
		sMain._rp._placesCheckBox.setSelected(true);
		sMain._rp._cmapCheckBox.setSelected(true);
		// Places and cmaps only; web unticked.
		sMain._rp._webCheckBox.setSelected(false);
		sMain.startApp();
		// The search starts right away, since this branch is reached only with a non-empty string.
		sMain._sp.startSearch(false);
	}
	else
    {
    	System.out.println("Nothing to Search for.");
    }

}

/**
 * This handles the Concept Wnd Popup Default Req *
 */
 public void hndlDefaultQueryRequested(MenuItemChosenEvt evt)
{
   	String searchString = processQueryString(evt);
    if(searchString != "")
    {
    	SearchFrame sMain = new SearchFrame(_core, this);
    	if (_xmlMapEncoder != null)
		{
	    	sMain._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap());
		}
		sMain._sp.setRootWebQuery(_wsQuery);
		sMain._sp.setQueryField(searchString);
		// The default popup handler ticks all three sources and marks the search as "CMap Search".
		sMain._sp.setWsType("CMap Search");
		sMain._rp._placesCheckBox.setSelected(true);
		sMain._rp._cmapCheckBox.setSelected(true);
		sMain._rp._webCheckBox.setSelected(true);
		sMain.startApp();
		sMain._sp.startSearch(false);
	}
	else
    {
    	System.out.println("Nothing to Search for.");
    }

}

/**
 * This handles the Concept Wnd Popup Web Containing the Selection
 */

 public void hndlPopupConceptWsRequested(MenuItemChosenEvt evt)
{
   // With queryRoot false, _wsQuery lists the selected concept labels in one bracket group instead
   // of their root paths.
   String searchString = processQueryString(evt, false);
    if(searchString != "")
    {

    	SearchFrame sFrame = new SearchFrame(_core, this);
    	if (_xmlMapEncoder != null)
		{
	    	sFrame._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
		}
		sFrame._sp.setRootWebQuery(_wsQuery);
		sFrame._sp.setQueryField(searchString);
		sFrame._rp._placesCheckBox.setSelected(false);
		sFrame._rp._cmapCheckBox.setSelected(false);
		sFrame._rp._webCheckBox.setSelected(true);
		sFrame._sp.setWsType("Selection Search");
		sFrame.startApp();
		sFrame._sp.startSearch(false);
	}
	else
    {
    	System.out.println("Nothing to Searh for.");
    }

}

/**
 * This handles the Concept Wnd Popup Web Related content
 */

 public void hndlPopupConceptWsRelatedRequested(MenuItemChosenEvt evt)
{
   String searchString = processQueryString(evt, true);
    if(searchString != "")
    {
    	SearchFrame sFrame = new SearchFrame(_core, this);
    	if (_xmlMapEncoder != null)
		{
		    sFrame._sp.setEncodedCm (_xmlMapEncoder.getEncodedMap()); //XML rep. of theMap
		}
		sFrame._sp.setRootWebQuery(_wsQuery);
		// The query is wrapped between the localized wrPrefix and wrSuffix strings; the quoted
		// labels sit unchanged between them.
		sFrame._sp.setQueryField(_i18n.getString("wrPrefix") + searchString + _i18n.getString("wrSuffix"));
		sFrame._rp._placesCheckBox.setSelected(false);
		sFrame._rp._cmapCheckBox.setSelected(false);
		sFrame._rp._webCheckBox.setSelected(true);
		sFrame._sp.setWsType("CMap Search");
		sFrame.startApp();
		sFrame._sp.startSearch(false);
	}
	else
	{
	    System.out.println("Nothing to Searh for.");
	}
}

/**
 * Shorthand for the two-argument form with root paths enabled.
 */
private String processQueryString(MenuItemChosenEvt evt){
    return processQueryString(evt, true);
}

private String processQueryString( MenuItemChosenEvt evt, boolean queryRoot ){
    String nodeSearch = "";
    String lpSearch = "";
    // Assumes the event came from a popup over a CMapComponent; otherwise either cast throws
    // ClassCastException.
    CorePopup pop =(CorePopup)evt.menuContainer;
    CMapComponent theComponent = (CMapComponent)pop.getPopupComponent();
    return processQueryString( theComponent, queryRoot);
}

/**
 * Builds the query from the component's selected entities: node labels in one group, linking
 * phrase labels in another, each label quoted and followed by a space. Along the way it resets and
 * recomputes _xmlMapEncoder and _wsQuery.
 */
private String processQueryString(CMapComponent theComponent, boolean queryRoot ) {
    String nodeSearch = "";
    String lpSearch = "";
    String queryStr = "";

    ConceptMap cm = theComponent.getGraphicalConceptMapRef().getConceptMapRef();
    Enumeration iter = theComponent.getSelectedGraphicalEntitys();
    Vector conceptLabels = new Vector();
    Vector conceptObjects = new Vector();
    // Maps each label to its concept. When two concepts share a label the later one wins, which is
    // why getRoots depends on unique labels.
    Hashtable conceptLookup = new Hashtable();
    Enumeration concepts = cm.getConceptRefs();

    // look up a concept by its label
    while( concepts.hasMoreElements() ){
	Concept dc = (Concept)concepts.nextElement();
	conceptLookup.put( dc.getLabel(), dc);
    }

    // Only GraphicalConcept entries add Concept objects for root finding; a selected label missing
    // from the map adds null.
    while(iter.hasMoreElements()) {
		Object obj = iter.nextElement();
		if (obj instanceof GraphicalConcept) {
			String label = ((GraphicalNode)obj).getNodeLabel();
		    conceptLabels.add( label);
		    Concept lookupC = (Concept)conceptLookup.get( label );
		    System.out.println( "Adding selected concept " + label + " with concept " + lookupC );
		    conceptObjects.add( lookupC );
		}
    }

    //we now encode the selected concepts and get the roots of interests.
    //____________________________________________________________________

    // by default, no xml to send
    _xmlMapEncoder = null;
    // and no web query
    _wsQuery = "" ;

    // A fresh enumeration is needed because the first one was used up. hasMoreElements consumes
    // nothing, so the loop below still sees every selected entity.
    iter = theComponent.getSelectedGraphicalEntitys();//is anything selected?
    if ( iter.hasMoreElements() ) {
    	// Encoders are built only when something is selected; otherwise the fields keep the reset
    	// values null and "".
    	_xmlMapEncoder = new XmlMapEncoder( theComponent );

		// get an xml (partial) representation and get the roots that are of interest to our search.
		EnhancedMapEncoder emp = new EnhancedMapEncoder( theComponent );
		_wsQuery = getRoots( emp, conceptObjects , queryRoot);
		System.out.println("The web query is " + _wsQuery );
	}

    while(iter.hasMoreElements()) {
		GraphicalEntity ge = (GraphicalEntity)iter.nextElement();

		// Linking phrases are tested before the general node case, so an entity that matches both
		// goes into the phrase group.
		if (ge instanceof GraphicalLinkingPhrase) {
			GraphicalLinkingPhrase gLp = (GraphicalLinkingPhrase)ge;
			String link = gLp.getNodeLabel();
			// stripChars turns punctuation, including any double quote, into spaces before the
			// label is wrapped in quotes; for example is-a becomes "is a" followed by a space.
			link = stripChars(link);
		    lpSearch = lpSearch + "\"" + link + "\" ";
		}
		else if ( ge instanceof GraphicalNode) {
			GraphicalNode gCp = (GraphicalNode)ge;
			String node = gCp.getNodeLabel();
			node = stripChars(node);
		    nodeSearch = nodeSearch + "\"" + node + "\" ";
		}
    }

    if (nodeSearch != "" )
    {
		// Example: selecting concept Water and phrase is-a gives the node group, one space, then
		// the phrase group, i.e. "Water" with a trailing space, another space, then "is a" with a
		// trailing space.
		queryStr = nodeSearch;
	}

    // If only phrases are selected, the query starts with a leading space.
    if (lpSearch != "" )
    {
		queryStr = queryStr + " " + lpSearch;
	}
    System.out.println("Search String: " + queryStr);


	// This is the same empty literal it began with when no entity gave a label.
	return queryStr;
 }


/**
 * Given a list of concept objects that belong to an encoded concept map, this method returns
 * the 'root' of the concept set.
 * Strict unicity of naming is essential, as a concept's label is used.
 * */
public String getRoots(EnhancedMapEncoder eme, Vector concepts, boolean queryRoot)
{
	// Result shape: "( " then one bracket group per concept when queryRoot is set, or a single
	// group otherwise, then " )".
	String roots = "( ";
	if( queryRoot ) {
		Enumeration iter = concepts.elements();
		while( iter.hasMoreElements() ){
			Concept concept = (Concept)iter.nextElement();
				// Each concept needs at least one path; Vector.get(0) on an empty vector throws
				// ArrayIndexOutOfBoundsException.
				Vector paths = eme.getShortestPaths( concept);
				Vector path = (Vector)paths.get(0);
					// The code relies on the shortest path being located at the head of
					// the vector returned by the encoder
					roots += " [ " ;
					// Example: concept Ice with shortest path Water, Ice adds the group [ "Water"
					// "Ice" ]; two selected concepts give two groups in selection order.
					Enumeration pathElts = path.elements();
					while( pathElts.hasMoreElements() ){
						Concept c = (Concept)pathElts.nextElement();
						roots += "\"" + c.getLabel() + "\" ";
					}
					roots += "] " ;

		}
	} else {
		// Without roots, all selected labels go into one group and no paths are computed.
		roots +=  " [ " ;
		Enumeration iter = concepts.elements();
		while( iter.hasMoreElements() ){
			Concept concept = (Concept)iter.nextElement();
			roots += "\"" + concept.getLabel() + "\" ";
		}
		roots += "] " ;
	}

	// Example with queryRoot false and concepts Water and Ice: "( " plus " [ " plus the quoted
	// labels plus "] " plus " )" gives ( [ "Water" "Ice" ] ), with two spaces after "(" and before
	// ")".
	roots += " )" ;
    return roots;
}



/**
 * Replace any character that is not a letter, digit or space with ' '
 */
public String stripChars(String l)
{
    // Each removed char is replaced by one space, so the length never changes and index i stays
    // valid. For example, H2O-ice! becomes "H2O ice " with a trailing space.
    StringBuffer sb = new StringBuffer(l);
    // The test is per char, so letters outside ASCII are kept, while each half of a surrogate pair
    // fails isLetterOrDigit(char) and becomes a space.
    for(int i = 0; i < sb.length(); i++)
        if(!Character.isLetterOrDigit(sb.charAt(i)) && sb.charAt(i) != ' ') {
            sb.deleteCharAt(i);  sb.insert(i, ' '); }
    return sb.toString();
}

/**
 * This is used to retrieve the list of Active Places
 */
public Vector getServers()
{
    FolderFetcher foldFetch = null;
    foldFetch = new FolderFetcher(_core,this);
    Vector pInfoVect = null;
    try
    {
	// Asks for the places with guest credentials and null as the third argument. On an exception
	// it logs the trace and falls through with a null vector.
	pInfoVect = foldFetch.getPlaces("guest", "guest", null);
    }
    catch(Exception ee)
    {
	System.out.println("stack trace in IndexerMod::handleIndexRequested");
	ee.printStackTrace();
    }

      System.out.println("Servers :");
     PlaceInfo pi;
     ServerInfo si;
     Vector allServers = new Vector();
     if (pInfoVect == null)
     {
	 // A failed or empty fetch returns an empty vector, not null.
	 return allServers;
     }
     Enumeration e = pInfoVect.elements();
     while(e.hasMoreElements())
     {
	 pi = (PlaceInfo)e.nextElement();
	 si  = pi.getServerInfoRef();
	 System.out.println("    " + si.getHostName());
	 // Two entries per place, server name then host name; two places give four entries in the
	 // order name1, host1, name2, host2.
	 allServers.add(si.getServerName());
	 allServers.add(si.getHostName());
     }

     return allServers;
}


////////////////////////////////////////////////////////////////////////////
//Fields
////////////////////////////////////////////////////////////////////////////

   // Keeps reference to the I18N object.
   public I18N _i18n = null;

   public Vector _allServers;

   private Core _core;
   /**
    * Static mirrors of the core and module, set in initialize and read through getCore and
    * getModule.
    */
   private static Core _staticCore;
   private static Module _staticMod;

   // the host and port number of a remote server
   private String _sRemoteHost;
   private String _sRemotePort;
   /**
    * Encoder from the latest processQueryString call, or null when that call found no selection;
    * shared by all handlers, so it always reflects the last selection processed.
    */
   private XmlMapEncoder _xmlMapEncoder;
   private String[] _sResult;
   private String[][] _sResultM;
   private String[] _sFilteredResult;
   /**
    * Bracketed root query from getRoots for the latest selection, or "" when there was none.
    */
   protected String _wsQuery;

}
