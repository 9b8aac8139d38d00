package nlk.help;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.exception.InvalidModuleXcp;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.KeyStroke;

/**
 * This class is the help module. It opens a window showing the help files
 */
public class HelpMod implements Module {

  /**
  * Help Module String Constants
  */
  protected static final String
    HELP_MUDULE                = "help",
    HELP_INDEX_NAME            = "splash.htm",
    HELP_INDEXS_FILE           = "indexinfo.txt",
    HELP_FILES_FOLDER          = "help_files",
    HELP_FILES_FOLDER_APP      = "help",
    HELP_ICON                  = "TutorialHeader.gif",
    HELP_PROTOCOL_FILE_LINUX   = "file://",
    HELP_PROTOCOL_FILE_MAC     = "file://",
    HELP_PROTOCOL_FILE_WIN     = "file:/";

  // folder of the help files, set when the index file is located
  protected static String HELP_FILES_PATH;
    
  private I18N _i18n;
  private Core _core;
  protected HelpMod _thisMod = this;
  private HelpWnd _wnd;

  /*************************************************************************
   * This is the constructor
   */
  public HelpMod() {
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to initialize.
   * Returns quickly.
   * @param core The Core interface, used to access core services
   * @exception Exception, if a severe error occurred
   */
  public void initialize(Core core) throws Exception {
    if (core == null) {
      throw new NullPointerException("core");
    }
    _core = core;
    initI18N();
  }

  /*************************************************************************
   * initialize the i18n variable
   */
  public void initI18N() {
    // set i18n if it's null
    if (_i18n == null)
      _i18n = new I18N("nlk.help.encodings.HelpMod");
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to get its name.
   * @return This Module's Name
   */
  public String getName() {
    // The name and description may be requested before initialize, so the bundle is created on
    // demand here.
    initI18N();
    return (_i18n.getString("moduleName"));
  }

  /*************************************************************************
   * Call-back,  Core Calls the Module to get the Version of the Modul
   * @return The Version of the Module
   */
  public String getVersion() {
  	// Worked example: "$Revision: 1.17 $" has 17 characters, so substring(11, 15) yields "1.17".
  	// Any change to the text around the number shifts these offsets.
  	String ver = "$Revision: 1.17 $"; //The number of revision is between positions 11 to (length - 2)
  	return (ver.substring(11, ver.length() - 2));
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to get the Modules Description
   * @return The Description of the Module
   */
  public String getDescription() {
    // set i18n if it's null
    initI18N();
    return (_i18n.getString("moduleDescription"));
  }

  /*************************************************************************
   * Register the Data Source types to Core.
   */
  public void registerDSTypes() throws Exception {
  }

  /*************************************************************************
   *Register the types of popup(context, drop down) menu to Core.
   */
  public void registerPopupTypes() throws Exception {
  }

  /*************************************************************************
   * Register its Menu Items with Core.
   * Adds its Menus
   */
  public void addMenus() throws Exception {
    // create the Help Menu item
    MenuItemParams mipCMapHelp = new MenuItemParams(_i18n.getString("cmapTools_Help"),
        30, 72);
    // addMenus and addEvtHandlers use _core and _i18n directly, so initialize must run first.
    // These localized menu paths must match the ones registered in addEvtHandlers, or the handlers
    // are never reached.
    _core.addApplicationMenuItem(this, _i18n.getString("Help/Help"), mipCMapHelp);

    // create the Help Print menu item
    KeyStroke ksHelpPrint = KeyStroke.getKeyStroke(KeyEvent.VK_P, SysUtils.metaMask());
    MenuItemParams mipHelpPrint = new MenuItemParams(_i18n.getString("Print"),
        20, 80, ksHelpPrint);
    // "HelpWnd" is the window type name also passed to createWnd and getAllWndInstances. The names
    // must stay identical.
    _core.addWndMenuItem(this, "HelpWnd", _i18n.getString("File/Print"), mipHelpPrint);

    // create the Help Close menu item
    MenuItemParams mipCMapHelpClose = new MenuItemParams(
        "Close Help", 10);
    _core.addWndMenuItem(this, "HelpWnd", _i18n.getString("File/Close"),
        mipCMapHelpClose);
  }

  /*************************************************************************
   * Register for the types of Module Level Events that it Listen for.
   * Register for Events that it Fires.
   */
  public void addEvtHandlers() throws Exception {
    // Handlers are named by string in the calls below, so they must stay in step with the public
    // handler method names of this class.
    int dispatchMode = 18;
    // get a reference to the Menu Item Chosen Event
    MenuItemChosenEvt mice = new MenuItemChosenEvt();
    // register to listen to the Help Menu item
    _core.registerForApplicationMenuItemEvt(this, _i18n.getString("Help/Help"),
        new MenuItemChosenEvt(), _thisMod, "handleCMapHelp",
        dispatchMode);
    // register to listen for the Help Print menu item
    _core.registerForWndMenuItemEvt(this, "HelpWnd", _i18n.getString("File/Print"),
        mice, _thisMod, "handleCMapHelpPrint",
        dispatchMode);
    // register to listen for the Help Close menu item
    _core.registerForWndMenuItemEvt(this, "HelpWnd", _i18n.getString("File/Close"),
        mice, _thisMod,
        "handleCMapHelpClose", dispatchMode);
    // enable menu item voting for Help Menu item
    _core.registerForWndMenuItemEnableVoting(this, "HelpWnd", _i18n.getString("Help/Help"),
        false);
  }

  /*************************************************************************
   * Add Instances of Data Source Types to Core
   */
  public void addDSInstances() throws Exception {
  }

  /*************************************************************************
   * Get Pointers to Data Source and Services
   */
  public void getFromCore() throws Exception {
  }


  /*************************************************************************
   * Call-back, Core Calls the Module to indicate that the
   * InitCycle is completed.
   * Returns immediately.
   */
  public void initCompleted() {
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to indicate that the
   * Core is being terminated soon.
   * The Module should respond immediately by indicating
   * if shutdown is OK
   * @return true if a shutdown should continue
   * ,false to stop a shutdown
   */
  public boolean okToTerminate() {
    return true;
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to allows it do to some Cleanup
   * before the more drastic stuff happens
   */
  public void preliminaryCleanup() throws Exception {
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to allows it do to
   * some final cleanup
   */
  public void finalCleanup() {
  }

  /*************************************************************************
   * Call-back, Core Calls the Module to get the modules author
   * @return the modules author's address
   */
  public String getAuthorAddress() {
    return "dev-list@help.example";
  }

  /*************************************************************************
   * Handle the Help Print Event
   * @param mice The MenuItemChosenEvt which called this method
   */
  public void handleCMapHelpPrint(MenuItemChosenEvt mice) {
    // The page and size are read from _wnd, so this assumes a help window has been opened.
    JFramePrintable jfpHelp = new JFramePrintable(_wnd.getEditorPane().getPage().toString(),
                  _wnd.getEditorPane().getWidth(), _wnd.getEditorPane().getHeight());

  }

  /*************************************************************************
   * Handle the Help Close event
   * @param mice The MenuItemChosenEvt which called this method
   */
  public void handleCMapHelpClose(MenuItemChosenEvt mice) {
    try {
      // Any exception from destroyWnd is ignored.
      _core.destroyWnd(_wnd);
    }catch (Exception ex) {}
  }

  /*************************************************************************
   * Handle the Help event. Opens a new window with the help web site
   * @param mice The MenuItemChosenEvt which called this method
   */
  public void handleCMapHelp(MenuItemChosenEvt mice) {

    Enumeration e = null;
    boolean exist = false;   // flag to prevent multiple openings of the help window
    try {
     // If the lookup throws, e stays null and a new help window is opened.
     e = _core.getAllWndInstances("HelpWnd");
    } catch (Exception ee) {
    }
   		// look through all the open windows to see if a help window is alread open
     if (e != null){
			// The loop stops at the first HelpWnd found. This handler opens a new window only when
			// none exists.
			while (e.hasMoreElements() && exist == false)
				if ((CoreWnd) e.nextElement() instanceof HelpWnd){
			    exist = true;
          }
      }
      if (!exist){
        URL url = locateHTMLIndexFile();
    			if (url == null)
    				System.out.println("HelpMod >>> CMapWebSite URL in resource file is invalid using default.");
    			else
    				System.out.println("HelpMod >>> Show CMapWebSite URL: " + url.toString());
    			// open a new window
    			try {
            // _wnd holds the last window created here. When a help window already exists, toFront
            // acts on this reference.
            _wnd = (HelpWnd) _core.createWnd("HelpWnd", false);
            try {
                _wnd.setMenuItemEnableVote(this, _i18n.getString("Help/Help"), false);
            }catch (InvalidModuleXcp imx) {
               System.out.println(">>HelpMod Eexception: " + imx.getLocalizedMessage());
            }
            _wnd.initWnd(url.toString());
            _wnd.setSize(800, 600);
            _wnd.setLocation(300,100);
            _wnd.setVisible(true);
      		} catch (Exception ex) {
      			ex.printStackTrace();
      	  }
      }

    else
      _wnd.toFront();
  }
  /*************************************************************************
   * Return a URL to the HMTL index page of the help files
   */
  public static URL locateHTMLIndexFile(){
    URL urlRet = null;
    String file = locateFile(HELP_INDEX_NAME);
    
    // set the help files path
    File f = new File(file);
    // Side effect: HELP_FILES_PATH is set here. IndexPanel.getLines builds its link paths from it,
    // so this must run before an index panel reads its lines file.
    HELP_FILES_PATH = f.getParentFile().getAbsolutePath();
    
    String cmapticWebSite = getProtocol() + file;
    try{
      urlRet = new URL(cmapticWebSite);
    }catch(Exception ex){
      ex.printStackTrace();
    }
    System.out.println("HelpMod :: locateHTMLIndexFile >> the file is [" + urlRet.toString() + "]");
    return urlRet;
  }

  /*************************************************************************
   * Return the indexsFile of the helps files map
   */
  public static String locateIndexsFile(){
    return locateFile(HELP_INDEXS_FILE);
  }

  /*************************************************************************
   * look for a file path
   * @param fileName the file to search
   * @return the full path to the file
   */
  public static String locateFile(String fileName){
    // Search order: first <parent of working directory>/help/<fileName>, then
    // help_files/<fileName> as a resource relative to this class's package.
    String path     = System.getProperty("user.dir");
    String fs       = System.getProperty("file.separator");
    File tmpFile    = null;
    String sFilePathOnApp = null;
    URL urlFilePathOnModule = null;

    // look in the help folder of the parent of the working directory
    tmpFile = new File(path);
    // The parent of the working directory is used, so the help folder is looked for one level
    // above where the application starts.
    tmpFile = tmpFile.getParentFile() ;
    path = tmpFile.getAbsolutePath();
    tmpFile  = new File(path + fs + HELP_FILES_FOLDER_APP + fs + fileName);

    if(tmpFile.exists()){
      sFilePathOnApp = tmpFile.getAbsolutePath();
    }


    // If no filePathOnApp
    if (sFilePathOnApp == null){
      // look the file on the module classpath
      urlFilePathOnModule = HelpMod.class.getResource(HELP_FILES_FOLDER + "/" + fileName);

      tmpFile  = new File(HELP_FILES_FOLDER + fs + fileName);
      if (urlFilePathOnModule != null)
        try { tmpFile = new File(urlFilePathOnModule.toURI()); } catch (Exception e) { }
      sFilePathOnApp = tmpFile.getAbsolutePath();

      // The fallback path is returned even when that file does not exist; only a message is
      // printed.
      if (!tmpFile.exists()){
        System.out.println(">>ERROR finding the file: " + fileName);
      }
    }
    return sFilePathOnApp;
  }
  /*************************************************************************
   * This Mehtod Print a Page.
   */
  protected void printPage() {
  }
  /*************************************************************************
   * Returns the correct protocol for the local OS.
   * @return the protocol for the OS
   */
  public static String getProtocol(){
    String protocol = null;
    // get the default protocol for local OS; OS codes 2 to 4 use the two-slash form
    switch (SysUtils.currentOS()) {
      case 2: protocol = HelpMod.HELP_PROTOCOL_FILE_LINUX; break;
      case 3: protocol = HelpMod.HELP_PROTOCOL_FILE_LINUX; break;
      case 4: protocol = HelpMod.HELP_PROTOCOL_FILE_LINUX; break;
      // Every other code, including unknown ones, gets the single-slash form.
      default: protocol = HelpMod.HELP_PROTOCOL_FILE_WIN; break;
    }
    return protocol;
  }

      }
