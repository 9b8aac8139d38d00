package nlk.spchker;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Point;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;

import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.spchk.SpchkReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.i18nWrapper;

public class SpchkMod extends CoreCnt implements Module, SpchkerCaller
{
	// CMaps Core
	protected Core           _core;
	/**
	 * Lets the static loader class pass the module to Spchker as its caller.
	 */
	private SpchkMod       _thisMod = this;
	private String           _modName ,
							_modInfo,    // friendly name
							_version,
							_description,
							_authorEmailAddress; // to send troubles




	private volatile boolean _dictioLoaded = false,
					_dictioLoadErr = false,
					_loadInitiated = false; // true once the dictionary loader has started
	protected Spchker _SPCHK;	
	protected CMapComponent _CMComp;
	protected GraphicalConceptMap _GCMap;
	protected spchkerLoader _DLoader;
	private int _prefDlgX =0,
				_prefDlgY = 0;
	
	protected ImageIcon _icon;

	/**
	 * Frame that will be set as parent/owner of this modules' Dialogs
	 * This is stored from incoming messages (events)
	 */
	protected JFrame _frame = null;

	/**
	 * Spell checker specific internationalization wrapper
	 */
	protected static i18nWrapper _i18n = 
		new i18nWrapper ("nlk.spchker.encodings.SpchkMod");

	/**
	 * Menu labels of the Module
	 */
	protected static final String
		TOOLS_TXT      = i18n("tools"),
		SPELLING_TXT   = i18n("spelling"),
		SPELLING_OPTS  = i18n("spell_options");


	public SpchkMod()
	{
		_modInfo = "Spchk Module";
		_modName =   "SpchkMod: ";
		_version =     "$Revision: 1.36 $";
		_description = ("Provides spell-checking functionality");
		_authorEmailAddress =   "dev-list@mail.example";
		_icon = IconMapper.getCMapHeadIcon();
	}




	/**
	 * Initializes the module by registering the module-core link;
	 */
	public void initialize(Core core) throws Exception {

		if (core == null)
			throw new NullPointerException("core");	 

		_core = core;
	}

	public String getName()
	{
		return _modInfo;
	}



	/**
	 * Gets Module's version
	 */
	public String getVersion()
	{
		return _version;
	}



	/**
	 * Gets a brief description of the Module
	 */
	public String getDescription()
	{
		return _description;
	}



	/**
	 * Registers the DSParticipationType instances for data sources
	 * this module cares about.
	 * This has to be done before any DSProvider instance is
	 * created.
	 */
	public void registerDSTypes() throws Exception 
	{
	}



	/**
	 * Registers the PopupParticipationType instances for the popup menu
	 * this module has items in.
	 * This has to be done before creating those tems
	 */
	public void registerPopupTypes() throws Exception {
	}


	/**
	 * Adds Menu items to this Module. To be done through core instance
	 */
	public void addMenus() throws Exception
	{
		MenuItemParams mp = new MenuItemParams(SPELLING_TXT + "...", 3000, 80);
		// This path must match the one registered in addEvtHandlers, or choosing the item reaches
		// no handler.
		_core.addWndMenuItem(this, "CMapWnd", "Tools/"+SPELLING_TXT + "...", mp);
		mp = new MenuItemParams(SPELLING_OPTS + "...", 3500, 79);
		_core.addWndMenuItem(this, "CMapWnd", "Tools/"+SPELLING_OPTS + "...", mp);
	}




	/**
	 * Adds the event handlers for events this module is interested in
	 */
	public void addEvtHandlers() throws Exception
	{
		int priority = 17;
		// Handlers are looked up by method name, so renaming MenuItemHandler, OpMenuItemHandler or
		// SpchkReqEvtHandler requires changing these strings too.
		_core.registerForWndMenuItemEvt(this, "CMapWnd",
										"Tools/"+SPELLING_TXT + "...",
										new MenuItemChosenEvt(),
										this, "MenuItemHandler", priority);
		_core.registerForWndMenuItemEvt(this, "CMapWnd",
										"Tools/"+SPELLING_OPTS + "...",
										new MenuItemChosenEvt(),
										this, "OpMenuItemHandler", priority);
		_core.registerForModuleEvt(this,
									new SpchkReqEvt(),
									this, "SpchkReqEvtHandler",
									17);
	}


	/**
	 * Adds DataSource instances to the core.  Don't forget to use
	 * the DataRequestor interface to ask for necessary data.
	 */
	public void addDSInstances() throws Exception {
	}



	/**
	 * Extracts useful from the core. Acquire references to core components
	 * you're interested in here (before doing "real work"); saves work if
	 * error handling must be done
	 */
	public void getFromCore() throws Exception {
	}




	 /**
	  * Called after the initialization phase is finished, right before
	  * the module-core interface is activated. Right after this method
	  * the core begins providing timer notifications and handling events,
	  * data requests, etc.
	  */
	 public void initCompleted()
	 {
	 	 // Starts the loader and returns at once. Minimum priority keeps dictionary loading from
	 	 // competing with the user interface. Handlers can therefore see the load still in
	 	 // progress.
	 	 _DLoader = new spchkerLoader(this, "Spell Checker Loader for CMaps" );
	 	 _DLoader.setPriority(Thread.MIN_PRIORITY);
	 	 _loadInitiated = true;
		 _DLoader.start();
	 }



	/**
	 * Lets the Core know whether this module is ready to shut down
	 *@return true if Module agrees to terminate.
	 */
	public boolean okToTerminate()
	{
		return true;  // key to suicide allowed
	}



	/**
	 * Perform any cleanup operations that need to take place before the
	 * Core self-destructs
	 * This happens just after the interface defined by Core is shut down,
	 * so the last methods it will be able to call are event handlers
	 * (e.g., OK or Cancel button handlers for dialogs).
	 * After this method is completed finalCleanup is called.
	 */
	public void preliminaryCleanup() throws Exception {
	}



	/**
	 * Perform static cleanups that need to take place before the
	 * Core self-destructs. After this call returns, Core will quit
	 * Consider saving user settings here
	 */
	public void finalCleanup()
	{
	}


	/**
	 * @return The email address of the author of the module
	 */
	public String getAuthorAddress()
	{
		return _authorEmailAddress;
	}


	/**
	 *  Deal with Module specific options
	 */
	public void OpMenuItemHandler(MenuItemChosenEvt evt)
	{
		// Unlike the spelling handler, this one never starts the load. It needs a loaded _SPCHK to
		// build the options dialog.
		if (!_loadInitiated) // should not happen, but .. just in case
		{
			msg(i18n("cant_check"), "Dictionary load not initiated");
			return;
		}

		if (!_dictioLoaded)
			if (_dictioLoadErr)
			{
				msg( i18n("err_load"), i18n("cant_check") );
				return;
			}
			else
			{
				msg( i18n("still_loading"), i18n("try_again") );
				return;
			}

		// The dialog parent is refreshed from each event, so msg and centerSpchkDialog use the
		// most recent window.
		CMapWnd cWnd = (CMapWnd) evt.menuContainer;
		_frame =  cWnd.getDialogParentFrame();
		JDialog  dlg = new OptionsDialog(_frame, _SPCHK);
		SysUtils.centerDialog(dlg);
		System.out.println(_modName+"Opening SPCHKER Options dialog");
		dlg.setVisible(true);
		System.out.println(_modName+"Returned from SPCHKER Options dialog");
	}


	// Menu Handlers

	public void MenuItemHandler(MenuItemChosenEvt evt)
	{
		// start loading the dictionaries if that has not happened yet
		if ( !_loadInitiated )
			initCompleted();
		if (_dictioLoadErr)
		{
			msg( i18n("err_load"), i18n("cant_check") );
			return;
		}

		if (!_dictioLoaded)
		{
			msg( i18n("still_loading"), i18n("try_again") );
			return;
		}

		CMapWnd cWnd = (CMapWnd) evt.menuContainer;
		_frame =  cWnd.getDialogParentFrame();
		_CMComp =  cWnd.getCMapComponentInFocus();
		_GCMap = _CMComp.getGraphicalConceptMapRef();

		Point parFrameLocation = cWnd.getLocation();
		// Upper left corner
		_prefDlgX = parFrameLocation.x + 30;
		_prefDlgY = parFrameLocation.y + 30;

		Vector spchkables = new Vector();
		spchkables.addElement(new SpchkableCMapWrapper(_CMComp, this) );
		try
		{
			System.out.println(_modName+"invoking Spell checker");
			_SPCHK.check(spchkables);
			// Other modules are told the map changed only when the checker reports at least one
			// change.
			if (_SPCHK.numChanges() > 0)
			{
				CMapDSChangedEvt cmapChangedEvt =
				new CMapDSChangedEvt(_thisMod); // source
				cmapChangedEvt._cmapComp = _CMComp;
				// Kept in its own try so that a failure to post the change event is only logged,
				// and does not go through SpchkerXcp.
				try {
									_core.postModuleEvt(cmapChangedEvt);
				} catch (Exception e) { e.printStackTrace();}

			}
		}
		catch (Exception e)
		{
			SpchkerXcp(e);
		}
	}

	public void SpchkReqEvtHandler(SpchkReqEvt evt)
	{
		if (!_loadInitiated)
				initCompleted();  // it may be running by now

		if (_dictioLoadErr)
		{
			msg( i18n("err_load"), i18n("cant_check") );
			return;
		}

		if (!_dictioLoaded)
		{
			msg( i18n("still_loading"), i18n("try_again") );
			return;
		}

		// Checks only the single item carried by the event. Unlike the menu handler, it posts no
		// change event afterwards.
		_frame =  evt._cWnd.getDialogParentFrame(); 
		Vector spchkables = new Vector(1);
		spchkables.addElement(evt._spchkable);
		try
		{
			System.out.println(_modName+"invoking Spell checker");
			_SPCHK.check(spchkables);
		}
		catch (Exception e)
		{
			SpchkerXcp(e);
		}
	}


	// Module-Spchkr communication

	public void SpchkerXcp(Exception e)
	{
		System.out.println(_modName+"Exception running Spellchecker:");
		e.printStackTrace();
		 msg( i18n("xcp_msg")+":" , e.toString() );
		 // Hides the checker dialog and clears its checking flag after a failure, so the checker
		 // is not left marked as busy.
		 _SPCHK._dialog.setVisible(false);
		 _SPCHK._checking = false;
	}


	public void SpchkerDone() {
		if (_SPCHK.numChanges() > 0)
		{
			int numchanges = _SPCHK.numChanges();
			System.out.println(_modName+"Spell check finished, "+numchanges+" change(s) made.");
		}
		else
			System.out.println(_modName+"Spell check finished, no changes made.");
	}


	public void SpchkerCannotRun(String message) {
		System.out.println(message);
		msg(message);
	}



	/**
	 * Centers the given dialog over the parent frame.
	 */
	public void centerSpchkDialog(JDialog dlg)
	{
		SysUtils.centerDialog(dlg, getParentFrame() );
	}

	public void SpchkerDLoaded()
	{
		// Runs on the loader thread once dictionaries are ready, to center the checker's loader
		// dialog.
		SysUtils.centerDialog(_SPCHK._loaderDlg);
	}

	/**
	 * Dictionary loader Thread
	 */

	private static class spchkerLoader extends Thread {

		private final SpchkMod mod;

		public spchkerLoader(SpchkMod mod, String name) {
		super(name);
		this.mod = mod;
		}

		/*
		 Be sure and set
		 mod._dictioLoadErr = true;
		 when problems are found !!!!!!
		*/
		public void run() {

			// These flags are set here on the loader thread; _loadInitiated is also set in
			// initCompleted before this thread starts, so no second loader is started.
			mod._loadInitiated = true;
			mod._dictioLoadErr = false;
			mod._dictioLoaded = false;

			final String dirDelimiter = File.separator;
			try
			{
				CMapSettings cms = (CMapSettings) mod._core.getAppSettings();
				try {
					String _workingDirPath = cms.getWorkingDirectory() + dirDelimiter;
					String dictDirPath =
					 "../dict"+dirDelimiter;
					// Dictionary locations are tried in turn: build location, then Mac bundle,
					// then the checkout tree. The first Spchker that constructs without throwing
					// wins.
					mod._SPCHK = new Spchker(dictDirPath, _workingDirPath, mod._thisMod);
					 System.out.println( mod._modName+ "Dictionaries FOUND in Build location." );
				}
				catch (Exception e) { // catching all is OK
					System.out.println(mod._modName + "Dictionaries not in Build location:\n" + e );
					try {
						String dictDirPath =
						"Contents"+ dirDelimiter+ "Resources"+ dirDelimiter+ "dict" +dirDelimiter;
						String _workingDirPath = cms.getWorkingDirectory() + dirDelimiter;
						mod._SPCHK = new Spchker(dictDirPath, _workingDirPath, mod._thisMod);
						 System.out.println( mod._modName+ "Dictionaries FOUND in Mac Bundle location." );
					}
					catch (Exception xcp) { // catching all is OK
						System.out.println(mod._modName + "Dictionaries not in Mac Bundle location:\n" + xcp );
						// This last attempt has no local catch, so its failure reaches the outer
						// handler, which sets _dictioLoadErr and reports the error.
						String locationDirPath = // for cvs
							".." + dirDelimiter + "nlk" + dirDelimiter + "spchker" + dirDelimiter + "dict" +dirDelimiter;
						mod._SPCHK = new Spchker(locationDirPath, locationDirPath, mod._thisMod);
						System.out.println(mod._modName+ "Dictionaries FOUND in cvs location." );
					}
				}

				System.out.println(mod._modName + "Spchker Object created in "+mod._SPCHK.dictioLoadTime()+" msecs");
				// Set only after _SPCHK is assigned, so a handler that sees _dictioLoaded true has
				// a spell checker to use.
				mod._dictioLoaded = true;
				mod.SpchkerDLoaded();

			} catch (Exception e) { // no dictionaries found
				// Handlers test this flag before _dictioLoaded, so a failed load is reported as an
				// error rather than as "still loading".
				mod._dictioLoadErr = true;
				mod.msg(i18n("err_crea"));
				System.out.println(mod._modName + "Coudn't find dictionary files:\n" + e );
				e.printStackTrace();
			}
		} // run()
	}


	public  int getPrefDlgX() { return _prefDlgX; }
	public  int getPrefDlgY() { return _prefDlgY; }
	public JFrame getParentFrame() { return _frame; }

	/**
	 * Creates and runs an event synchronizer
	 *@param postEv the event to be posted
	 *@param waitEv the event to be waited upon
	 *@see core.util.EventSynchronizer
	 */
	protected EventSynchronizer synchronize(ModuleEvt postEv, ModuleEvt waitEv)
	throws Exception
	{
		int priority = 17;

		// Completes after one reply of the expected event type. A timeout of -1 means it waits
		// indefinitely.
		int numReplies = 1;
		int timeout = -1;

		EventSynchronizer synch = new EventSynchronizer(_core, _thisMod);

		synch.reset();
		synch.addEventToPost(postEv);
		synch.addExpectedReplyEvent(waitEv);
		synch.setNrExpectedReplies(numReplies);
		synch.setTimeout(timeout);  // no timeout
		synch.go(0, priority);

		return synch;
	}

	/**
	 * Sends a modal message (dialog) with default title, to user
	 */
	private void msg(String msg)
	{
		MsgDialog msgDlg = new MsgDialog(_frame, i18n("msg_dlg_title"), msg, true);
		msgDlg.show();
	}

	/**
	 * Sends a modal message (dialog) with default title, to user, with DETAIL
	 */
	private void msg(String msg, String detail)
	{
		MsgDialog msgDlg = new MsgDialog(_frame, i18n("msg_dlg_title") , msg, detail, true);
		msgDlg.show();

	}


	/**
	 * Gettext.  Syntactic sugar.
	 *@see nlk.util.i18nWrapper
	 */
	protected static String i18n(String textID)
	{
		return _i18n.getstr(textID);
	}

}
