package nlk.basic;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndEvt;
import core.event.WndHiddenEvt;
import core.event.WndOpenedEvt;
import core.event.WndShownEvt;
import core.event.WndTitleChangedEvt;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.MultipleAppInstanceHandler;
import core.util.Splash;
import core.util.SysUtils;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.help.HelpWnd;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.IconMapper;
import nlk.util.JarMappingsLoader;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.UserInfo;

import us.quadenia.util.FileMultipleAppInstancesManager;

/**
 * The <em>mother</em> module in CMap.  It defines several basic menu items and
 * their associated behaviors.
 * 
 */
public class BasicMod implements Module 
{
	/**
	 * Keys for the default user id and password, if any.
	 */
	public static final String DEFAULT_USER_ID = "BasicMod.defaultUserId";
	public static final String DEFAULT_USER_PASSWORD = 
		"BasicMod.defaultUserPassword";
    /**
     * Key for the root map reference.
     */
	public static final String ROOT_MAP_REF_KEY = "rootMapRef";
    /**
     * Key for the root map knowledge model reference.
     */
	public static final String ROOT_MAP_KM_REF_KEY = "rootMapKMRef";
	/**
	 * Key for the reference to the map of maps object.
	 */
	public static final String MOM_KEY = "mapOfMapsRef";
	public static final String MOM_FOLDER_KEY = "momFolderRef";
	public static String USER_INFO_PROFILE_TAB;
	/**
	 * Constructor making sure that the language based values are setup
	 * and that the application cropped icon is set to the default for
	 * JFrames.
	 */
	public BasicMod()
	{
		// Runs first so the locale is set before any module resource file is opened through I18N.
		setLanguage();
		try
		{
			// A missing or failing icon is only logged; construction continues.
			ImageIcon ii = IconMapper.getCMapHeadIcon();
			if (ii != null)
				CoreWnd.setDefaultFrameIcon(ii.getImage());
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
	}
	/**
	 * Setups up the look and feel.  We use the system look and feel and,
	 * when it is the Windows look and feel, install a custom version of the
	 * WinXPCheckBoxMenuItemUI class to change the drawing of the icons.
	 */
	public void initialize(Core core)
		throws Exception
	{
		try
		{
			// If the system look and feel fails, the cross-platform one is tried. If that also
			// fails, startup continues with whatever look and feel was already installed.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception xcp)
		{
			try
			{
				UIManager.setLookAndFeel(
					UIManager.getCrossPlatformLookAndFeelClassName());
			}
			catch (Exception t_xcp)
			{
				System.out.println("stack trace #2 in BasicMod::initialize");
				t_xcp.printStackTrace();
			}
		}
		try
		{
			// Checked after the look and feel is set, so the name is that of the one actually
			// installed, including the fallback.
			if (UIManager.getLookAndFeel().getName().startsWith("Windows"))
			{
                //
                // This makes the menu items "check boxes" look more like
                // Microsoft's new Check Box menu items.
                //
				UIManager.getLookAndFeelDefaults().put(
					"CheckBoxMenuItemUI",
					"nlk.basic.WinXPCheckBoxMenuItemUI");
			}
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		//
		// When we are running in Windows we change the default fonts
		// of the user interface.
		//
        if (SysUtils.currentOS() == 1)
            fixWin2kFonts("Tahoma",11);
        CMapSettings cmapSettings = CMapSettings.getCMapSettings();

		// Boolean.valueOf is true only for "true" in any letter case, so any other value of
		// checkForMultipleAppInstances turns the check off. When the property is absent the check
		// runs.
		if (Boolean.valueOf( 
				System.getProperty("checkForMultipleAppInstances","true")).
				booleanValue() )
        {
			System.out.println("BasicMod :: initialize "
				+ ">> will check for multiple instances of the application.");
			String lockFilePath = cmapSettings.getWorkingDirectory();
			lockFilePath += System.getProperty("file.separator");
			lockFilePath += ".cmaptools.lock";
			FileMultipleAppInstancesManager man = 
				new FileMultipleAppInstancesManager(lockFilePath);
			if ( ! man.isAllowedToRun()) 
			{	
				// The handler class can be replaced through the
				// multipleAppInstancesAppHandlerClassName property. It needs a public no-argument
				// constructor and must implement MultipleAppInstanceHandler. A failure to load,
				// create or cast it propagates out of initialize.
				MultipleAppInstanceHandler handler = (MultipleAppInstanceHandler) 
					(Class.forName( 
						System.getProperty("multipleAppInstancesAppHandlerClassName",
							"nlk.basic.MultipleAppInstanceHandlerImpl")).
						newInstance());
				if ( ! handler.checkIfMultipleInstancesShouldBeAllowed())
				{
					System.out.println(  "\n***** Terminating because one or more "
						+ "other instances of this application are already running *****" );
					// Exits with status -2 only when another instance holds the lock and the
					// handler refuses a second one.
					System.exit(-2);
				}
			}

		}

        else
			System.out.println("BasicMod :: initialize "
				+ ">> will not check for multiple instances of the application.");

		
		//
		// Now we can initialize the module. We start with 
		// the i18n initialization.
		//
		
		initI18N();
		
		// _core is set only here. Menu, handler and cleanup methods all use it, so they must not
		// run before initialize.
		_core = core;

		
		//
		// Next we initialize the mime type mapping system.
		//
		JarMappingsLoader mappingsLoader = new JarMappingsLoader("mappings.txt");
		IconMapper.load(mappingsLoader, false);
		MIMETypeFileInfoMapper.load(mappingsLoader, false);
        //
        // Mac OS has the following special handling.
        //
		if (SysUtils.currentOS() == 4)
		{
			Application macApp; 
			macApp = new Application();
			macApp.addApplicationListener(new ApplicationAdapter()
				{
                    public void handleAbout(ApplicationEvent evt)
					{
						((BasicMod)_thisModule).handleAbout((MenuItemChosenEvt)null);
						evt.setHandled(true);
					}
					public void handleQuit(ApplicationEvent evt)
					{
						((BasicMod)_thisModule).handleExit(null);
					}
				});
		}

	}
	/**
	 * This method is used to change the fonts used in the user interface 
	 * when the os underneath Java is Windows NT/2000/XP. 
	 */
	public void fixWin2kFonts(String actualFontName, int size)
	{
        // fixFont reads the defaults of the installed look and feel, so this must run after the
        // look and feel is set in initialize.
        fixFont("CheckBox.font",actualFontName,size);
        fixFont("Tree.font",actualFontName,size);
        fixFont("Viewport.font",actualFontName,size);
        fixFont("ProgressBar.font",actualFontName,size);
        fixFont("ToggleButton.font",actualFontName,size);
        fixFont("Panel.font",actualFontName,size);
        fixFont("TableHeader.font",actualFontName,size);
        fixFont("TextField.font",actualFontName,size);
        fixFont("Button.font",actualFontName,size);
        fixFont("Label.font",actualFontName,size);
        fixFont("ScrollPane.font",actualFontName,size);
        fixFont("List.font",actualFontName,size);
        fixFont("EditorPane.font",actualFontName,size);
        fixFont("Table.font",actualFontName,size);
        fixFont("TabbedPane.font",actualFontName,size);
        fixFont("RadioButton.font",actualFontName,size);
        fixFont("TextPane.font",actualFontName,size);
        fixFont("TitledBorder.font",actualFontName,size);
        fixFont("ComboBox.font",actualFontName,size);
        fixFont("TextArea.font",actualFontName,size);
	}
    public void fixFont(String property, String actualFontName, int size)
    {
        Object f = UIManager.get(property);
        // Only FontUIResource values are replaced, and the replacement is again a FontUIResource,
        // so it is still treated as a look and feel default. Keys with no value give null and are
        // skipped. The current style is kept; only face and size change.
        if (f instanceof FontUIResource)
        {
            FontUIResource fr = (FontUIResource)f;
            UIManager.put(property,
                new FontUIResource(actualFontName, fr.getStyle(), size));
        }
    }
	/*
     * This method assumes that a CMapSettings object implementation 
     * is available.  It should be called in 
     * the constructor for this Module.
     */
	public void setLanguage() 
	{
		String language;
		CMapSettings cms;
		
		cms = CMapSettings.getCMapSettings();
		language = (String)cms.get("language");
		I18N.setLocale(language);
	}
	/*
        Helper method for getting hold of the resource file for this
        Module.
	 */
	public void initI18N()
	{

		// Created once and reused. getName, getDescription and addMenus call this, so they work
		// even before initialize.
		if(_i18N == null) {
			_i18N = new I18N("nlk.basic.encodings.Resources");
		}
	}
	/*
     * Because we often have to fetch the name, this is the helper 
     * method to do so. 
     */

	public String getName() 
	{	
		initI18N();
		String name = _i18N.getString("Module_Name");
		if ( name == null )
			return "Default Name Basic Module";
		else
			return name;
	}
	/*
     * Because we often have to fetch the version this is the helper
     * method to do so. 
     */
	public String getVersion() 
	{
		String rcs = "$Revision: 1.75 $";
		// Strips the revision keyword wrapper. "$Revision: " is 11 characters and " $" is 2, so
		// "$Revision: 1.75 $" (17 characters) gives substring(11, 15), which is "1.75".
		return rcs.substring(11, rcs.length() - 2);
	}
	/*
     * Because we often have to fetch the description, this is the helper 
     * method to do so. 
     */
	public String getDescription() 
	{
		initI18N();
		return _i18N.getString("Module_Description");
	}
	/**
	 * No Data Structures are registered in the Basic module.
	 * 
	 */
	public void registerDSTypes() throws Exception
	{
	}
	/** 
	 * No Popup Structures are registered in this module.
	 * 
	 */
	public void registerPopupTypes()  throws Exception 
	{
	}
	/*
     * Create the menu items used in the Application. 
     */
	public void addMenus() throws Exception
	{
		MenuParams mp  = null;
		MenuItemParams mip = null;
		MenuSeparatorParams msp = null;

		initI18N();


		// Order and mnemonic strings go through Integer.parseInt. A missing or non-numeric value
		// in the resource file throws out of addMenus.
		mp  = new MenuParams(_i18N.getString("File_Menu_Text"),
			Integer.parseInt(_i18N.getString("File_Menu_Order")),
			SysUtils.getKeyCode(_i18N.getString("File_Menu_Mnemonic")));
		_core.addApplicationMenu(this, "File", mp);
		
		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("File_Exit_Separator_Order")));
		_core.addApplicationMenuItem(this, "File/--Exit--", msp);


		mip = new MenuItemParams(_i18N.getString("File_Exit_MenuItem_Text"),
			Integer.parseInt(_i18N.getString("File_Exit_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("File_Exit_MenuItem_Mnemonic")),
			SysUtils.getKeyStroke(_i18N.getString("File_Exit_MenuItem_ShortCutKey")));
		_core.addApplicationMenuItem(this, "File/Exit", mip);

		//
                // Edit menu
		//
		
		mp = new MenuParams(_i18N.getString("Edit_Menu_Text"),
			Integer.parseInt(_i18N.getString("Edit_Menu_Order")),
			SysUtils.getKeyCode(_i18N.getString("Edit_Menu_Mnemonic")));
		_core.addApplicationMenu(this, "Edit", mp);

		//
		// Window Menu
		//
		mp = new MenuParams(
			_i18N.getString("Window_Menu_Text"), 
			Integer.parseInt(_i18N.getString("Window_Menu_Order")),
			SysUtils.getKeyCode(_i18N.getString("Window_Menu_Mnemonic")));
		_core.addApplicationMenu(this, "Window", mp);
		// This separator order is also the base for the order of every window entry added in
		// hndlWndEvts.
		msp = new MenuSeparatorParams(Integer.parseInt(_i18N.getString("Window_1_Separator_Order")));
		_core.addApplicationMenuItem(this, "Window/--1--", msp);

        //
		// Help Menu
        //
		mp = new MenuParams(
			_i18N.getString("Help_Menu_Text"), 
			Integer.parseInt(_i18N.getString("Help_Menu_Order")),
			SysUtils.getKeyCode(_i18N.getString("Help_Menu_Mnemonic")));
		_core.addApplicationMenu(this, "Help", mp);
		mip = new MenuItemParams(_i18N.getString("Help_CMapWebSite_MenuItem_Text"), 
			Integer.parseInt(_i18N.getString("Help_CMapWebSite_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("Help_CMapWebSite_MenuItem_Mnemonic")));
		_core.addApplicationMenuItem(this, "Help/CMapWebSite", mip);
		mip = new MenuItemParams(_i18N.getString("Help_About_MenuItem_Text"),
			Integer.parseInt(_i18N.getString("Help_About_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("Help_About_MenuItem_Mnemonic"))); 
		_core.addApplicationMenuItem(this, "Help/About", mip);

	}
	/*
     * Register for the events used in the the Basic Module.
     */

	public void addEvtHandlers() throws Exception
	{
		// The menu paths here must match those created in addMenus. The handler names are passed
		// as strings, so they must be changed along with the methods below.
		int basicOffset = 18;
		//
                // File Menu Items
		//
		
		_core.registerForApplicationMenuItemEvt(this, "File/Exit", 
			new MenuItemChosenEvt(), this, "handleExit", basicOffset);

		//
                // Help Menu Items
		//
		_core.registerForApplicationMenuItemEvt(this, "Help/About", 
			new MenuItemChosenEvt(), this, "handleAbout", basicOffset);
		_core.registerForApplicationMenuItemEvt(this, "Help/CMapWebSite", 
			new MenuItemChosenEvt(), this, "handleCMapWebSite", basicOffset);
		

		//
        // We want to know about window open and close events.
        //
		_core.registerForAllWndEvts(this, this, "hndlWndEvts",basicOffset);
	}
	/*
     * Any Global DS instances are stored in Core's application settings.
     * We put the client.id in the basic module. 
     */

	public void addDSInstances() throws Exception
	{
		CMapSettings cmapSettings;
		cmapSettings = CMapSettings.getCMapSettings();
        //
        // A new ObjectId identifies this client; it is transient, so it
        // changes when a new CMap instance is started.
        //
		cmapSettings.putTransient("client.id", new ObjectId());
		_core.setAppSettings(cmapSettings);
	}
	/*
     * The Basic Module does not use any DS instances that are already present. 
     */
	public void getFromCore() throws Exception
	{
	}
	/**
	 * After all modules are initialized, the <code>BasicMod</code> asks the
	 * <code>ProfileUI</code> module to add a <code>UserInfoProfilePanel</code> 
	 * to the profile tab panel. In addition, the <code>BasicMod</code> 
	 * chooses to register for various events here to implement system
	 * initialization.
	 */
	public void initCompleted()
	{
		String className = "BasicMod::initCompleted: ";

		// Set only here; the static tab name is null until initCompleted has run.
		USER_INFO_PROFILE_TAB = _i18N.getString("userInfoTab");
		// _cmapSettings is first assigned here. finalCleanup reads it, so it depends on
		// initCompleted having run.
		_cmapSettings = (CMapSettings)_core.getAppSettings();

		/*
		 * We should first ask the ProfileUI module to add
		 * the UserInfoProfilePanel before we start
		 * anything else.
		 */

		AddProfilePanelEvt addProfilePanelEvt;
		
		addProfilePanelEvt = new AddProfilePanelEvt(_thisModule, 
				new UserInfoProfilePanel(_thisModule, _cmapSettings),
				USER_INFO_PROFILE_TAB, 0 );
		try
		{
			EventSynchronizer sync = new EventSynchronizer(_core, _thisModule);
			sync.addEventToPost(addProfilePanelEvt);
			sync.addExpectedReplyEvent(new AddProfilePanelRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(10); 
			sync.go(0, 17);
			AddProfilePanelRepEvt aprpEvt = (AddProfilePanelRepEvt)sync.getReplyEvent();
			// A missing reply after the timeout is turned into an exception so it lands in the
			// same catch as other failures. In every case initialization continues.
			if (aprpEvt == null) {
				throw new NullPointerException("AddProfilePanelRepEvt");
			}
			if (aprpEvt._xcp != null) {
				aprpEvt._xcp.printStackTrace();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		String deletePasswords = 
			(String)_cmapSettings.get(DELETE_PASSWORDS_ON_EXIT);
		// equalsIgnoreCase also accepts "TRUE" or "True"; any other value, or none, keeps saved
		// passwords. The reset happens at startup as well as in finalCleanup.
		if (deletePasswords != null && 
			deletePasswords.equalsIgnoreCase("true")) {

			XmlProfileHelper.resetAccountsProfile(PrivServer.getWorkingDirectory());
		}
		UserInfo userInfo = (UserInfo)_cmapSettings.get("userInfo");
		// The welcome dialog appears whenever the account or password is empty. If it is not
		// accepted, nothing is stored, so the same check shows it again on the next start.
		if (userInfo == null ||
			userInfo.getAccount().length() == 0 ||
			userInfo.getPassword().length() == 0) {
			WelcomeDialog wd = new WelcomeDialog();
			wd.centerOnScreen();
			int option = wd.showDlg();
			if (option == 1) {
				userInfo = new UserInfo(
						wd.getName(),
						wd.getOrganization(),
						wd.getEmail(),
						wd.getAccount(),
						wd.getPassword());
				_cmapSettings.put("userInfo", userInfo);
			}
		}
		/*
		 * After initialization has been completed, if the user has never
		 * saved a map, then desire to hear when the user has opened
		 * something.
		 */
		if (_cmapSettings.get(SAVED_ONE_MAP) == null) {
			// Any non-null value under SAVED_ONE_MAP counts as saved. Once a save has succeeded,
			// these registrations are skipped on later starts.
			int priority = 18;
			_core.registerForModuleEvt(this,
					new ViewNodeSelectedEvt(),
					this,
					"hndlViewNodeSelectedEvt",
					priority);
			_core.registerForModuleEvt(this,
					new CMapMapSavedEvt(),
					this,
					"hndlCMapSavedEvt",
					priority);
		}
		/**
		 * Initialize the socket factory for generic 
		 * stream handling.
		 */
		RequestHandler.setDefaultSocketFactory();
	}
	/**
	 * Default is always true.  It may be desired for an application to 
	 * initiative a question to the user to determine if its ok to terminate.
	 * @return true
	 */
	public boolean okToTerminate()
	{
		return true;
	}
	/**
	 * Nothing required for this module.
	 */
	public void preliminaryCleanup() throws Exception
	{
	}
	/** At this point the application is just an empty shell.  So this methods
	 * is being used to delete any saved passwords.
	 * 
	 */
	public void finalCleanup()
	{
		String className = "BasicMod::finalCleanup: ";
		String deletePasswords = 
			(String)_cmapSettings.get(DELETE_PASSWORDS_ON_EXIT);
		if (deletePasswords != null && 
			deletePasswords.equalsIgnoreCase("true")) {

			XmlProfileHelper.resetAccountsProfile(PrivServer.getWorkingDirectory());
		}

	}
	/**
	 * Only email address for the author of this module.
	 *
	 */
	public String getAuthorAddress()
	{
		return "author@modules.example";
	}
	//
        // Start of File Menu Handling
	//
	/**
	 * Implement the entire termination of the application.
	 */
	public void handleExit(MenuItemChosenEvt evt)
	{
		try
		{
			_core.terminate();
		}
		catch (Exception xcp)
		{
			System.out.println("stack trace in BasicMod::handleExit");
			xcp.printStackTrace();
		}
	}
	//
    // Start of Help Menu Handling
	//
	protected Splash aboutWnd = null;
	public static final String SAVED_ONE_MAP = "saved_one_map";
	public static final String DELETE_PASSWORDS_ON_EXIT = 
	"delete.passwords.on.exit";
	/**
	 * Constructs a new Splash screen if it isn't already opened and showing.
	 */
	public void handleAbout(MenuItemChosenEvt evt)
	{
		// A visible About splash is reused. A new one is made only when there is none or it has
		// been hidden. The image path is relative to the nlk.basic package.
		if(aboutWnd == null || !aboutWnd.isVisible())
			aboutWnd = new Splash(this.getClass().getResource("images/About.gif"));
	}

	public void handleCMapWebSite(MenuItemChosenEvt evt)
	{
		String cmapWebSite = null;
		
		try
		{
			cmapWebSite = _i18N.getString("Help_CMapWebSite_URL");
		}
		catch (Exception xcp) {;}
		// The fallback is used both when the lookup throws and when it returns null.
		if (cmapWebSite == null)
		{
			System.out.println("***>>> CMapWebSite URL in resource file is invalid using default.");
			cmapWebSite = "http://cmap.example";
		}
		System.out.println("***>>> Show CMapWebSite URL: " + cmapWebSite);
		try
		{
			ShowResourceInWnd_URL_ResInfoEvt showEvt = new ShowResourceInWnd_URL_ResInfoEvt(this);
			// A malformed URL throws here and is only logged; no event is posted.
			showEvt.url = new URL(cmapWebSite);
			showEvt.resInfo = new ResourceInfo("CMapWebSite",
										"CMapTools Web Site", 
										"Example Institute", 
										"Example Institute", 
										new MIMEType("x-unknown","x-unknown") );
			_core.postModuleEvt(showEvt);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		
	}
	//
    // Common Menu Item Handling
	//
	public void HideWindow(MenuItemChosenEvt evt)
	{
		// Only CoreWnd containers are hidden; other containers are left as they are.
		if (evt.menuContainer instanceof CoreWnd)
		{
			((CoreWnd)evt.menuContainer).setVisible(false);
		}
	}
	/**
	 * Maps each tracked CoreWnd to the title shown for it in the Window menu; titles are unique
	 * among the values.
	 */
	protected Hashtable _openWnds = new Hashtable(11);
	protected int _numWndsOpened = 0;
	protected WndEvt _lastEvt = null;
	/**
	 * This method handles the CoreWndEvt chain of events when 
	 * CoreWnds are opened, shown, closed and hidden in the system.
	 * The <code>BasicMod</code> class uses this mechanism to 
	 * know when all windows have been closed and then asks Core
	 * to terminate.
	 */
	public synchronized void hndlWndEvts(WndEvt evt)
	{
		String className = "BasicMod::hndlWndEvts: ";

		// The same WndEvt object delivered twice in a row is handled once. Hidden and closed
		// events clear _lastEvt, so a repeat of one of those gets through, but it then stops at
		// the table lookup because the window was already removed.
		if (_lastEvt != null && _lastEvt == evt)
		{
			return;
		}
		_lastEvt = evt;
		//
        // If the application still has open windows we go our marks.
        // Otherwise
		// we will issue a terminate event.
        //
		
		if ((evt instanceof WndHiddenEvt) || (evt instanceof WndClosedEvt))
		{
			_lastEvt = null;
			String wndTitle;
            wndTitle = (String)_openWnds.get(evt._coreWnd);
            if (wndTitle == null)
            {
                //
                // This window is not in our table.
                //
                return;
            }
            // Remove this window from our table.
			_openWnds.remove(evt._coreWnd);
			try
			{
				// The path is built from the title stored in the table, not the window's current
				// title, because the item was added under the stored one.
				_core.unregisterForApplicationMenuItemEvt(this, "Window/" + wndTitle,
            		new MenuItemChosenEvt(), this, "hndlWndMenuItemEvt");
			}
			catch (Exception xcp) 
			{
				System.out.println("stack trace in BasicMod::hndlWndEvts");
				xcp.printStackTrace();
			}
			try
			{
				_core.removeApplicationMenuItem(this, "Window/" + wndTitle);
			}
			catch (Exception xcp) 
			{
				System.out.println("stack trace in BasicMod::hndlWndEvts");
				xcp.printStackTrace();
			}

			// The application ends when no tracked window is left, or when the only one left is a
			// HelpWnd, so a help window alone never keeps the process running. nextElement()
			// cannot fail here because size() is 1.
			if ((_openWnds.isEmpty()) || (_openWnds.size() == 1 && _openWnds.keys().nextElement() instanceof HelpWnd))
			{	
				try
				{
					_core.terminate();
				}
				catch (Exception xcp)
				{
					System.out.println("stack trace in BasicMod::hndlWndEvts");
					xcp.printStackTrace();
				}
			}
			else
			{
				System.out.println(className + "Not exiting because "
				  + "there are still apparently windows opened.");
				System.out.println(className + "Here is what we have "
				  + "in our table of opened windows.");
				System.out.println(className + "==================================");
				Enumeration keys;
				
				keys =_openWnds.keys();
				while (keys.hasMoreElements())
				{
					Object key = keys.nextElement();
					System.out.println("    " + key.getClass().getName());
				}
				System.out.println(className + "==================================");

			};
		}
		else if (evt instanceof WndTitleChangedEvt)
		{
			String oldTitle;

			// A title change re-registers the window under its new title. If the window was not
			// tracked yet, it is added here as if it had been opened.
			oldTitle = (String)_openWnds.get(evt._coreWnd);
			if (oldTitle != null)
			{
				_openWnds.remove(evt._coreWnd);
				try
				{
					_core.unregisterForApplicationMenuItemEvt(this, "Window/" + oldTitle,
						new MenuItemChosenEvt(), this, "hndlWndMenuItemEvt");
				}
				catch (Exception xcp) 
				{
					System.out.println("stack trace in BasicMod::hndlWndEvts");
					xcp.printStackTrace();
				}
				try
				{
					_core.removeApplicationMenuItem(this, "Window/" + oldTitle);
				}
				catch (Exception xcp) 
				{
					System.out.println("stack trace in BasicMod::hndlWndEvts");
					xcp.printStackTrace();
				}
			}
			String newTitle = evt._coreWnd.getTitle();
			int counter = 2;
			// Hashtable.contains checks values, i.e. the titles already in the Window menu, which
			// keeps them unique among tracked windows. A third window titled "Map" becomes "Map
			// (2)" or "Map (3)", whichever is free first; each call starts trying from 2.
			while (_openWnds.contains(newTitle))
			{
				newTitle = evt._coreWnd.getTitle() + " (" + counter + ")";
				counter++;
			}
			_numWndsOpened++;
			_openWnds.put(evt._coreWnd, newTitle);
			MenuItemParams mip;;
			mip = new MenuItemParams(newTitle,
							Integer.parseInt(_i18N.getString("Window_1_Separator_Order")) + _numWndsOpened);
			try
			{
				_core.addApplicationMenuItem(this, "Window/" + newTitle, mip);
				_core.registerForApplicationMenuItemEvt(this, "Window/" + newTitle,
					new MenuItemChosenEvt(), this, "hndlWndMenuItemEvt", 17);
			}
			catch (Exception xcp)
			{
				System.out.println("stack trace in BasicMod::hndlWndEvts");
				xcp.printStackTrace();
			}

		}
		else  if ( (evt instanceof WndOpenedEvt) || (evt instanceof WndShownEvt) )
		{
			String	wndTitle;
				
			if (_openWnds.containsKey(evt._coreWnd)) 
			{
				//
                                // We've already seen this wnd. Like when a wnd gets 
				// deIconified.
				//
				
				return;
			}
			wndTitle = evt._coreWnd.getTitle();
			int counter = 2;
			while (_openWnds.contains(wndTitle))
			{
				wndTitle = evt._coreWnd.getTitle() + " (" + counter + ")";
				counter++;
			}			
			_numWndsOpened++;
			_openWnds.put(evt._coreWnd, wndTitle);
			MenuItemParams mip;;
			mip = new MenuItemParams(wndTitle,
							Integer.parseInt(_i18N.getString("Window_1_Separator_Order")) + _numWndsOpened);
			try
			{
				_core.addApplicationMenuItem(this, "Window/" + wndTitle, mip);
				_core.registerForApplicationMenuItemEvt(this, "Window/" + wndTitle,
					new MenuItemChosenEvt(), this, "hndlWndMenuItemEvt", 17);
			}
			catch (Exception xcp)
			{
				System.out.println("stack trace in BasicMod::hndlWndEvts");
				xcp.printStackTrace();
			}
		}
		else if (evt instanceof WndActivatedEvt) 
		{
			_activeWnd = evt._coreWnd;
		}
	}
	/**
	 * This method processes choices from the Window menu and brings the selected window
	 * to the front.
	 */
	public void hndlWndMenuItemEvt(MenuItemChosenEvt evt)
	{
		if (evt.menuContainer instanceof CoreWnd)
		{
			CoreWnd wnd;
			String wndTitle;

			Enumeration keys = _openWnds.keys();
			while (keys.hasMoreElements())
			{
				wnd = (CoreWnd)keys.nextElement();
				wndTitle = (String)_openWnds.get(wnd);
				// Menu specs are "Window/" plus the stored title, so the whole spec is compared
				// with that path. The window whose title matches is brought to the front. Events
				// whose container is not a CoreWnd are ignored.
				if (evt.menuSpec.equals("Window/" + wndTitle))
				{
					wnd.toFront();
					break;
				}
			}
		}
	}
	/**
	 * This method sets a flag in the system settings so that it is possible
	 * to determine that the user has saved one map when the application is
	 * restarted. If an exception is generated during the save then the flag
	 * is not set.
	 * 
	 */
	public void hndlCMapSavedEvt(CMapMapSavedEvt evt)
	{
		// A save that reported an exception leaves the flag unset.
		if (evt._xcp == null) {
			_cmapSettings = (CMapSettings)_core.getAppSettings();
			_cmapSettings.put(SAVED_ONE_MAP, "Yes");
		}

	}
	
	/**
	 * Set once a new map has been requested on the first view node selection.
	 */
	private static boolean bOpenedEmptyMapAlready = false;
	private CMapSettings _cmapSettings;
	Module _thisModule = this;
	public synchronized void hndlViewNodeSelectedEvt(ViewNodeSelectedEvt evt)
	{
		// The flag is static, so only the first view node selection in the process posts a new map
		// request. Synchronization stops two events on this module from both passing the check
		// before it is set.
		if (bOpenedEmptyMapAlready)
			return;
		bOpenedEmptyMapAlready = true;
		
		try {
			// After the first selection this handler has nothing left to do. If unregistering
			// fails, the flag still keeps later calls from acting.
			_core.unregisterForModuleEvt(new ViewNodeSelectedEvt(),
					this,
					"hndlViewNodeSelectedEvt");
			
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}	

		//
		// After this event the first folder browser window is selected
		// and is available to get a new map event.
		//
		MenuItemChosenEvt newMapEvt = new MenuItemChosenEvt("File/NewMap", 
				evt._folderBrowserWnd);
		try {
			_core.postWndMenuItemEvt(evt._folderBrowserWnd, 
					"File/NewMap", newMapEvt);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}

	}
	
	/**
	 * Helps us support the idea of a login onto the system.
	 */
	public static AccountPassword promptForAccountPassword()
	{
		return promptForAccountPassword(null, null, null, null);
	}
	/**
	 * Allows us to provide context sensitive dialogs when used for 
	 * access control purposes. 
	 */
	public static AccountPassword promptForAccountPassword(
		ACLXcpHelper xcpHelper, ObjectId pscId, 
        ObjectId rmId, String acctVal)
	{
	    String msg = null;
	    if (xcpHelper != null)
	    {
	    	// With no helper the dialog is always shown, with no message. A helper that does not
	    	// want the user prompted makes this return null without showing anything.
	    	if (! xcpHelper._promptUser)
	    		return null;
	    	msg =  xcpHelper.getUserMessage(pscId, rmId, acctVal);
	    }
		CoreWnd owner = _activeWnd;
		AccountPasswordDialog apd = 
			new AccountPasswordDialog(msg,owner);
		apd.centerOnScreen();
		//
        // Even though this dialog is modal we must block other dialogs since
        // other threads could call this method when a CoreProgressDialog
        // is being displayed.
        //
		CoreProgressDialog.setEnableDelayedDialogs(false);
		APDRunnable r = new APDRunnable(apd);
		try
		{
			SwingUtilities.invokeAndWait(r);
		}
		catch (Exception xcp)
		{
			xcp.printStackTrace();
		}
		// Delayed dialogs are turned back on whether the dialog completed or invokeAndWait threw
		// an Exception.
		CoreProgressDialog.setEnableDelayedDialogs(true);
		// Null when the dialog was not accepted, or when invokeAndWait failed before run() stored
		// a value.
		return r._ap;
	}
	/**
	 * Shows the account/password dialog on the event dispatch thread and
	 * keeps the entered account and password.
	 */
	private static class APDRunnable implements Runnable
	{
		private AccountPasswordDialog _apd; 
		public AccountPassword _ap;
		public APDRunnable(AccountPasswordDialog apd)
		{
			_apd = apd;
		}
		public void run()
		{
			int rc = _apd.showDlg();
			// Only a return of 1 from showDlg keeps the entered account and password; any other
			// result gives null.
			if (rc == 1)
				_ap = _apd.getAccountPassword();
			else
				_ap = null;
		}
	}
	/** Provides our best guess at where the basicmod should set the parent
	 * of its dialogs.
	 * 
	 */
	public static void setActiveCoreWnd(CoreWnd wnd)
	{
		_activeWnd = wnd;
	}	
	public static CoreWnd getActiveCoreWnd() { return _activeWnd; }
	/**
	 * Shared by all instances. It is set on WndActivatedEvt or through setActiveCoreWnd and is
	 * null until then. It is used as the owner of the account/password dialog.
	 */
	protected static CoreWnd _activeWnd = null;

	private I18N _i18N;
	protected Core _core; 
}
