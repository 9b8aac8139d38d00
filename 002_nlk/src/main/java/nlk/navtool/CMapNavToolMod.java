package nlk.navtool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndOpenedEvt;
import core.util.SysUtils;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;

import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.i18nWrapper;

/**
 * This module controls the display of and access to navigation tool windows associated with
 * CMapWnds. A navigation tool window is opened from the Window menu, or automatically when a
 * CMapWnd is opened that is too small to show its whole map.
 */
public class CMapNavToolMod extends CoreCnt implements Module {
    private Core _core;
    private CMapNavToolMod _thisModule = this;
    private String _moduleName;
    private String _moduleInfo = "Navigation Tool Module";
    private String _version;
    private String _description;
    private String _authorEmailAddress;
    /**
     * These three tables hold one association and are kept in step: CMapWnd to (navigation window,
     * component), navigation window to CMapWnd, and component to CMapWnd. Every add and remove
     * touches all three.
     */
    private Hashtable _CMapWindowsHT;
    private Hashtable _NavTWindowsHT;
    private Hashtable _CMComponentHT;
    // The ResourceBundle for this Java class.
    protected static i18nWrapper _i18n = new i18nWrapper("nlk.navtool.encodings.CMapNavToolMod");

    /**
     * function to internationalize
     */
    protected static String intl(String str) {
        return _i18n.getstr(str);
    }

    public static final String WINDOW_MITEM_TXT = intl("Window"); // Cmap menuitem
    /** settings key: whether the navigation tool is shown with each map */
    public static final String _MOD_ID_ACTIVATED = "nlk.navtool.activated";
    public static final String SHOW_NAVTOOL_TXT = intl("Show_Navigation_Tool");  // Cmap menuitem

    /**
     * Constructor for the CMapNavToolMod.
     */
    public CMapNavToolMod() {
        _moduleName = "NavTool: ";
        _version = "$Revision: 1.6 $";
        _description = "Floating window with navigation tool for CMaps";
        _authorEmailAddress = "maintainers@devlist.example";
    }

    // implement the abstract methods
    public void initialize(Core core) throws Exception {
        if (core == null) throw new NullPointerException("core");
        _core = core;
        _CMapWindowsHT = new Hashtable();
        _NavTWindowsHT = new Hashtable();
	_CMComponentHT = new Hashtable();
    }

    public String getName() {
        return _moduleInfo;
    }

    public String getDescription() {
        return _description;
    }

    public String getVersion() {
        return _version;
    }

    public void registerPopupTypes() throws Exception {}

    public void registerDSTypes() throws Exception {}
    public void addMenus() throws Exception {

        // Add the new menu.  If the menu(s) have already been
        // added to the menubar, an exception will be thrown.
        try {
            // If the menu already exists, the exception is only logged and the item is still added
            // below.
            MenuParams mpar = // name, index, mnemonic
                new MenuParams(WINDOW_MITEM_TXT, 2000, KeyEvent.VK_T);
            _core.addWndMenu(this, "CMapWnd", "Window", mpar);
        }
        catch (Exception e) {
            msg("'Window' menu already added to CMapWnd's");
        }

        // Add the menu item.
        MenuItemParams itemParams = // name, index, mnemonic
            new MenuItemParams(SHOW_NAVTOOL_TXT, 3000, KeyEvent.VK_N);
        _core.addWndMenuItem(this, "CMapWnd", "Window" + "/"
                             + SHOW_NAVTOOL_TXT, itemParams);
    }

    public void addEvtHandlers() throws Exception {
        int priority = 17;
        // Handlers are registered by method name, so renaming any of the public EvtHandler methods
        // breaks its registration.
        _core.registerForWndMenuItemEvt(this, "CMapWnd",
                                        "Window" + "/" + SHOW_NAVTOOL_TXT,
                                        new MenuItemChosenEvt(), this, "MenuItemChosenEvtHandler", priority);
        _core.registerForWndEvt(this, "CMapWnd",
                                new WndOpenedEvt(), this, "WndOpenedEvtHandler", priority);
        _core.registerForWndEvt(this, "CMapWnd",
                                new WndActivatedEvt(), this, "WndActivatedEvtHandler", priority);
        _core.registerForWndEvt(this, "CMapWnd",
                                new WndClosedEvt(), this, "WndClosedEvtHandler", priority);

        // Register for changes to the CMap data source so the navigation tool can be repainted
	_core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "CMapDSChangedEvtHandler", priority);

    }

    public void addDSInstances() throws Exception {

    }

    public void getFromCore() throws Exception {}

    public void initCompleted() {}

    public void preliminaryCleanup() throws Exception {}

    public void finalCleanup() {}

    public boolean okToTerminate() {
        return true;
    }

    public String getAuthorAddress() {
        return _authorEmailAddress;
    }

    public void MenuItemChosenEvtHandler(MenuItemChosenEvt evt) {
        System.out.println("Nav Tool Menu Item selected");
	// There is only one navigation window per CMapWnd, and an existing one is brought to front
	// instead. Menu containers that do not offer a focused CMapComponent are ignored.
	if (!(evt.menuContainer instanceof CMapComponentWndInterface)) return;
	CMapWnd cmw = (CMapWnd) ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus().getContainingCoreWnd();
	pair p = (pair) _CMapWindowsHT.get(cmw);
	// get the Hash Entry
	if (p != null) {
	    p.ntw.toFront();
	    return;
	} else {
	    newNavToolWnd(cmw);
	};

    }

    public void WndOpenedEvtHandler(WndOpenedEvt evt) {
	// Get the CMap drawing
	CMapWnd cmw = (CMapWnd)evt._coreWnd;
	GraphicalConceptMap gcmap = cmw.getCMapComponentInFocus().getGraphicalConceptMapRef();
	// A navigation window opens when either dimension of the window is at most 85% of the canvas
	// plus a 20 or 45 pixel allowance. Example: a 1000x800 canvas opens the tool for a window up
	// to 867 wide or 718 high.
	Rectangle r = cmw.getBounds();
	// Open a navigation window when the CMapWnd is at most 85% of the size of the drawing.
	if ((r.width <= (gcmap.getCanvasWidth() + 20)*0.85) ||
	    (r.height <= (gcmap.getCanvasHeight() + 45)*0.85)) {
	    newNavToolWnd(cmw);
	}

    }

    private void newNavToolWnd(CMapWnd cmw) {
	// The window is registered in all three tables before it is shown, so later change and close
	// events find it. Any earlier entry for the same CMapWnd is replaced.
	NavToolWnd ntw = new NavToolWnd(_thisModule, cmw);
	ntw.setSize(140, 140);
	CMapComponent cmc = cmw.getCMapComponentInFocus();
	_CMapWindowsHT.put(cmw,new pair(ntw,cmc)); // Put it in a (CMW, NTW, CMC) hashmap+hmref
	_NavTWindowsHT.put(ntw,cmw); 
	_CMComponentHT.put(cmc, cmw);
	SysUtils.centerDialog(ntw);
	ntw.setVisible(true);

    }

    public void WndActivatedEvtHandler(WndActivatedEvt evt) {
	pair p = (pair) _CMapWindowsHT.get((CMapWnd) evt._coreWnd);
	// get the Hash Entry
	if (p != null) {
	    if (p.ntw != null) {
	    }
	}
    }

    public void WndClosedEvtHandler(WndClosedEvt evt) {
	CMapWnd cmw = (CMapWnd)evt._coreWnd;
	pair p = (pair) _CMapWindowsHT.get(cmw);
	if (p != null) {
	    // The navigation window is hidden here, not disposed, and dropped from all three tables.
	    p.ntw.setVisible(false);
	    _NavTWindowsHT.remove(p.ntw);
	    _CMComponentHT.remove(p.cmc);
	    _CMapWindowsHT.remove(cmw);
	};
    }


    public void NavToolWndClosedEvtHandler(NavToolWnd wnd) {
	// wnd is expected to have been registered by newNavToolWnd. The component key is taken from
	// the stored entry for the CMapWnd.
	CMapWnd cmw = (CMapWnd) _NavTWindowsHT.get(wnd);	
	_NavTWindowsHT.remove(wnd);	
	pair p = (pair) _CMapWindowsHT.remove(cmw);
	_CMComponentHT.remove(p.cmc);
	wnd.setVisible(false);
	wnd.dispose();
    }

    public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt) {
	// Find the correct Wnd using the CMapComponent
	CMapComponent cmc = evt._cmapComp;
	// Change events for maps without a navigation window find no entry and are ignored.
	CMapWnd cmw = (CMapWnd)_CMComponentHT.get(cmc);
	if (cmw != null) {
	    pair p = (pair) _CMapWindowsHT.get(cmw);
	    if (p != null) {
		if (p.ntw != null) {
		    p.ntw.repaint();
		}
	    };
	};
    }


    /**
     * Internal pair class for association
     * CompWnd->NavToolWnd, CmapComp, NTW->CWnd
     *
     */
    private class pair {
	NavToolWnd ntw;
	CMapComponent cmc;

	public pair (NavToolWnd ntw, CMapComponent cmc) {
	    this.ntw = ntw;
	    this.cmc = cmc;
	}
    }

    protected static void msg(String str) {
        System.out.println("NAVTOOL: "+str);

    }
}
