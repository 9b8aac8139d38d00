package nlk.profile;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.util.I18N;

import java.util.Vector;

import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;

public class ProfileMod implements Module {
  /**
   * Null until initCompleted; ProfileTabbedPane.addTab compares titles against it, so a tab
   * created before then is appended instead of put first.
   */
  public static String GENERAL_PROFILE_TAB; // assigned in initCompleted()

  private Core _core;

  private ProfileMod _thisModule;
  private String _moduleInfo = "Profile Module";
  private String _version = "$Revision: 1.28 $";
  private String _description = "The profile stores user specific settings and information in memory and on disk. The location of the profile is wherever the operating system stores user data.";
  private String _authorEmailAddress = "dev-list@mail.example";

  private I18N _i18N;

  private ProfileTabbedPane _tabbedPane;

  public ProfileMod() {
    _thisModule = this;
  }

  /**
   * Phase I
   *
   * Initialize the module.  Do not expect other modules or the manager to be
   * initialized.
   *
   * @param   core   the handle provided by the CmapTools kernel
   *
   * @exception   Exception   throw if something breaks
   */
  public void initialize(Core core) throws Exception {
    _i18N = new I18N("nlk.profile.encodings.ProfileMod");
    _core = core;
    // One tabbed pane for the module's lifetime; panels accumulate in it and every dialog reuses
    // it.
    _tabbedPane = new ProfileTabbedPane();
  }

  /**
   * Returns name of module.
   *
   * @return name of module
   */
  public String getName() {
    return _moduleInfo;
  }

  /**
   * Returns version of module.
   *
   * @return version of module
   */
  public String getVersion() {
    return _version;
  }

  /**
   * Returns description of module.
   *
   * @return description of module
   */
  public String getDescription() {
    return _description;
  }

  /**
   * Phase II
   *
   * Register data source types.
   *
   * @exception   Exception   fail to register data source types
   */
  public void registerDSTypes() throws Exception {
  }

  /**
   * Phase II
   *
   * Register all the popup menu types.
   *
   * @exception   Exception   fail to register popup types
   */
  public void registerPopupTypes() throws Exception {
  }

  /**
   * Phase II
   *
   * Add menu items.
   *
   * @exception   Exception   fail to add menus
   */
  public void addMenus() throws Exception {
    MenuItemParams mip = new MenuItemParams(_i18N.getString("preferences"), 6500, 70);
    _core.addWndMenuItem(this, "FolderBrowserWnd", "Edit/Preferences", mip);
  }

  /**
   * Phase II
   *
   * Add event handlers.
   *
   * @exception   Exception   fail to add event handlers
   */
  public void addEvtHandlers() throws Exception {
    // Register for events
    _core.registerForModuleEvt(this, new AddProfilePanelEvt(), this, "handleAddProfilePanel", 17);
    // The string arguments name the handler methods below, so they must stay in step with those
    // method names.
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "Edit/Preferences", new MenuItemChosenEvt(), this, "handleEditProfile", 17);
  }

  /**
   * Phase II
   *
   * Add data source instances.
   *
   * @exception   Exception   fail to add data sources
   */
  public void addDSInstances() throws Exception {
  }

  /**
   * Phase II
   *
   * Get data from the core using Core.get() and register any modules whom you'd
   * like to see things.
   *
   * @exception   Exception   fail to get anything
   */
  public void getFromCore() throws Exception {
  }

  /**
   * Phase III
   *
   * Called after all the modules have been initialized.
   */
  public void initCompleted() {
    GENERAL_PROFILE_TAB = _i18N.getString("generalTab");
  }

  /**
   * Signals the Module that the kernel wants to terminate the application.
   *
   * @return   the Module returns true if it's OK to terminate; otherwise
   * false
   */
  public boolean okToTerminate() {
    return true;
  }

  /**
   * Performs clean-up operations before the Module is terminated.
   *
   * @exception   Exception   fail to do cleanup
   */
  public void preliminaryCleanup() throws Exception {
  }

  /**
   * Performs clean-up operations right before JVM is shutdown.
   */
  public void finalCleanup() {
  }

  /**
   * Returns the author's email address.
   *
   * @return email address of author
   */
  public String getAuthorAddress() {
    return _authorEmailAddress;
  }

  /**
   * Adds a panel to the profile dlg.
   */
  public void handleAddProfilePanel(AddProfilePanelEvt evt) {
    // evt._gridy becomes the panel's row within its tab, so a lower value places it higher.
    _tabbedPane.addProfilePanel(evt._panel, evt._tabTitle, evt._gridy);
    // Replies with a null payload once the panel is in place.
    evt.reply(new AddProfilePanelRepEvt(_thisModule, null));
  }

  /**
   * Edits the profile.
   */
  public void handleEditProfile(MenuItemChosenEvt e) {
    CoreWnd parent = null;
    // parent stays null when the menu container is not a CoreWnd; panels and the dialog then
    // receive null.
    if (e.menuContainer instanceof CoreWnd) {
      parent = (CoreWnd) e.menuContainer;
    }

    Vector profilePanels = _tabbedPane.getProfilePanels();
    // Every panel reloads its values before each showing, including panels whose edits were
    // cancelled last time.
    for (int i = 0; i < profilePanels.size(); i++) {
      ((ProfilePanel) profilePanels.elementAt(i)).initializeValues(parent);
    }

    // A new dialog per edit; adding the shared tabbed pane to its content pane moves it out of any
    // earlier dialog, since a Swing component has only one parent.
    ProfileDialog db = new ProfileDialog(_tabbedPane, parent);
    db.setModal(true);
    db.centerOnScreen();

    // Returns only after the dialog hides, because it is modal.
    int choice = db.showDlg();

    if (choice == ProfileDialog.OK_SELECTED) {
      Vector moduleEvts = db.getEvents();
      // Events are posted only after OK and in panel order; a failing post is printed and the rest
      // are still sent.
      for (int i = 0; i < moduleEvts.size(); i++) {
        try {
          _core.postModuleEvt((ModuleEvt) moduleEvts.elementAt(i));
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    }
  }
}
