package nlk.autosave;

import core.base.Core;
import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import core.util.I18N;

import nlk.event.autosave.AutoSaveNowEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.profile.ProfileMod;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * Module that periodically posts an auto-save event and contributes a
 * profile panel for configuring the auto-save interval.
 */
public class AutoSaveMod implements Module {
  /** A key for the CMapSettings config value that is set when this
   * modules configuration is changed.
   */
  public static final String AUTOSAVE_INTERVAL_KEY = "AUTOSAVE_INTERVAL_KEY";

  /** A key indicating whether AutoSave is enabled currently.
   */
  public static final String AUTOSAVE_ENABLED_KEY = "AUTOSAVE_ENABLED_KEY";

  /** A reference to the core */
  protected Core _core;

  /**
   * Created lazily by initI18N, which getName and getDescription call so they work even before
   * initialize.
   */
  private I18N _i18N;

  /**
   * This is the common connection between a module and the core that allows
   * methods on the core to be invoked.
   */
  public void initialize(Core core) throws Exception {
    initI18N();
    _core = core;
  }

  public void initI18N() {
    if (_i18N == null)
      _i18N = new I18N("nlk.autosave.encodings.Resources");
  }

  /**
   * Returns a human readable name of this module.
   */
  public String getName() {
    this.initI18N();
    return _i18N.getString("AutoSave_Module");
  }

  /**
   * Returns a short string indicating the version of the plug in.
   * This is the version as specified by RCS when the file is checked in.
   */
  public String getVersion() {
    String rcsVer = "$Revision: 1.3 $";
    // "$Revision: " is 11 characters and the trailing " $" is 2, so "$Revision: 1.3 $" yields
    // "1.3".
    return rcsVer.substring(11, rcsVer.length()-2);
  }

  /**
   * Returns a short paragraph explaining the functionality of this module.
   */
  public String getDescription() {
    this.initI18N();
    return _i18N.getString("AutoSave_Description");
  }

  /**
   * Hook for registering data structure types with the core.
   */
  public void registerDSTypes() throws Exception {
  }

  /**
   * Hook for adding items to popup menus.
   */
  public void registerPopupTypes() throws Exception {
  }

  /**
   * This method is provided to allow a module to contribute menu items.  These
   * menu items may be either to the main menu bar or to popup menus.
   */
  public void addMenus() throws Exception {
  }


  /**
   * This method allows a module to add to the event handler hashtable
   * in the core so it can respond to events.
   */
  public void addEvtHandlers() throws Exception {
  }


  public void addDSInstances() throws Exception {
  }


  /**
   * Hook called after all modules are loaded, for work that requires
   * access to services from other modules.
   */
  public void getFromCore() throws Exception {
  }


  /**
   * Called after all modules have initialized.  Reads the saved settings,
   * adds the profile panel and starts the auto-save thread if enabled.
   */
  public void initCompleted() {
    initI18N();

    _cmapSettings = (CMapSettings)_core.getAppSettings();

    Integer interval;
    Boolean enabled;

    // A value missing from the settings leaves the field default: an interval of 1 minute,
    // disabled.
    if (null != (interval = (Integer)_cmapSettings.get(AutoSaveMod.AUTOSAVE_INTERVAL_KEY) )) {
      _saveInterval = interval.intValue();
    }
    if (null != (enabled = (Boolean)_cmapSettings.get(AutoSaveMod.AUTOSAVE_ENABLED_KEY) )) {
      _saveEnabled = enabled.booleanValue();
    }

    // Add the general tab.
    AddProfilePanelEvt ape =
        new AddProfilePanelEvt(_thisModule,
            new AutoSaveProfilePanel(this),
            ProfileMod.GENERAL_PROFILE_TAB,
            1);
    try {
      // Posts the panel event and waits for a single AddProfilePanelRepEvt. A missing reply
      // becomes an exception, which is printed like any other failure, and startup continues.
      EventSynchronizer evtSync = new EventSynchronizer( _core, _thisModule);
      evtSync.addEventToPost(ape);
      evtSync.addExpectedReplyEvent( new AddProfilePanelRepEvt() );
      evtSync.setNrExpectedReplies(1);
      evtSync.setTimeout(10);
      evtSync.go(0L, 17);
      AddProfilePanelRepEvt evtRep = (AddProfilePanelRepEvt)evtSync.getReplyEvent();

      if (evtRep != null) {
        if (evtRep._xcp != null) {
          evtRep._xcp.printStackTrace();
        }
      } else {
        throw new NullPointerException("AddProfilePanelRepEvt");
      }
    } catch ( Exception exc ) {
      exc.printStackTrace();
    }


    // The thread starts whatever the outcome of the panel registration.
    if (_saveEnabled == true) {
      _autoSaveThread = new Thread(new AutoSaveThread());
      _autoSaveThread.start();
    }
  }

  /**
   * Returns whether this module can be terminated.
   */
  public boolean okToTerminate() {
    return true;
  }

  /**
   * Called before finalCleanup; stops the auto-save thread.
   */
  public void preliminaryCleanup() throws Exception {
    if (_autoSaveThread != null) {
      if (_autoSaveThread.isAlive() == true) {
        _autoSaveThread.stop();
      }
      // drop the reference to the old thread
      _autoSaveThread = null;
    }
  }

  /**
   * Called after preliminaryCleanup.
   */
  public void finalCleanup() {
  }

  /**
   * This method returns the email of the author for this module.
   */
  public String getAuthorAddress() {
    return "author@mail.example";
  }




  /////// additional stuff for auto save

  protected int _saveInterval = 1;
  protected boolean _saveEnabled = false;
  protected volatile Thread _autoSaveThread = null;

  /** A reference to the CMapSettings because this is a convenient place
   * to store configuration data.
   */
  private CMapSettings _cmapSettings;

  private Module _thisModule = this;


  public class AutoSaveThread implements Runnable {

    public void run() {
      long now, last;
      long diff, sleepTime;
      long intervalMs;

      last = now = System.currentTimeMillis();

      diff     = 0;
      // The interval is read once, when the thread starts, so a changed interval needs a new
      // thread. For example, 5 minutes gives 300000 ms. The product is computed in int, so it
      // holds only up to 35791 minutes.
      intervalMs = _saveInterval * 1000 * 60;
      sleepTime = 0;

      // The first auto-save comes one full interval after start. The loop ends only when
      // _saveEnabled is false at the top of a pass, or when this thread is no longer the
      // module's auto-save thread, or when the thread is stopped.
      while ( _saveEnabled == true && _autoSaveThread == Thread.currentThread() ) {
        now = System.currentTimeMillis();
        diff = now - last;
        if (diff > intervalMs) {
          last = now;
          AutoSaveNowEvt asnEvt = new AutoSaveNowEvt(_thisModule);
          try {
            _core.postModuleEvt(asnEvt);
          } catch (Exception exc) {
            exc.printStackTrace();
          }
        } else {
          try {
            // Sleeps for the remaining time only. An interrupted sleep just re-enters the loop,
            // which recomputes what is left.
            Thread.currentThread().sleep(intervalMs - diff);
          } catch (Exception exc) {
            // no debug traces for sleep exceptions
          }
        }
      }
    }

  }


  /** The panel for enabling auto-save and setting its interval in minutes.
   */
  public static class AutoSaveProfilePanel extends ProfilePanel {

    protected javax.swing.JCheckBox _chkEnabled;

    protected nlk.util.WholeNumberField _numField;

    /**
     * Outer module reference; this nested class is static, so it reads and writes the module's
     * fields through this reference.
     */
    private final AutoSaveMod autoSaveMod;

    public AutoSaveProfilePanel( AutoSaveMod autoSaveMod ) {
      super();
      this.autoSaveMod = autoSaveMod;	
      this.initPanel();
    }


    public void initPanel() {

      javax.swing.JLabel label1 = new javax.swing.JLabel(autoSaveMod._i18N.getString("AutoSave_Enabled_Text"));
      label1.setHorizontalAlignment(javax.swing.JLabel.RIGHT);

      // Initial values are taken from the module when the panel is built, after initCompleted has
      // read the settings; initializeValues refreshes them later.
      _chkEnabled = new javax.swing.JCheckBox("", autoSaveMod._saveEnabled);
      _chkEnabled.setAlignmentX(0.0f);

      javax.swing.JLabel label2 = new javax.swing.JLabel(autoSaveMod._i18N.getString("AutoSave_Interval_Text"));
      label2.setHorizontalAlignment(javax.swing.JLabel.RIGHT);

      _numField = new nlk.util.WholeNumberField(autoSaveMod._saveInterval, 3);
      _numField.setHorizontalAlignment(javax.swing.JTextField.RIGHT);

      javax.swing.JLabel label3 = new javax.swing.JLabel(autoSaveMod._i18N.getString("AutoSave_Interval_Minutes_Text"));
      label3.setHorizontalAlignment(javax.swing.JLabel.LEFT);

      //---------------------------------------------------------------

      this.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER));
      this.add(label1);
      this.add(_chkEnabled);
      this.add(label2);
      this.add(_numField);
      this.add(label3);
    }

    public void initializeValues(CoreWnd cwp) {
      _chkEnabled.setSelected(autoSaveMod._saveEnabled);
      _numField.setValue(autoSaveMod._saveInterval);
    }


    public ModuleEvt okSelected(CoreDialog cd) throws Exception  {

      boolean newEnabled = _chkEnabled.isSelected();
      int newInterval = _numField.getValue();
      // If nothing changed, the running thread is left alone and keeps its timing.
      if ((newEnabled != autoSaveMod._saveEnabled) || (newInterval != autoSaveMod._saveInterval)) {
        // something changed, restart with the new settings
        if (autoSaveMod._autoSaveThread != null) {
          // The old thread ends at its next pass, once it is no longer the module's thread. The
          // new thread reads _saveInterval when it starts, so the interval must be updated first.
          autoSaveMod._autoSaveThread = null;
        }
        autoSaveMod._saveInterval = newInterval;
        autoSaveMod._cmapSettings.put(AutoSaveMod.AUTOSAVE_INTERVAL_KEY, new Integer(autoSaveMod._saveInterval));

        // An interval of 0 or less forces auto-save off whatever the checkbox says, and that
        // forced value is what gets saved in the settings.
        if (autoSaveMod._saveInterval <= 0 ) {
          autoSaveMod._saveEnabled = false;
        } else {
          autoSaveMod._saveEnabled = newEnabled;
        }
        autoSaveMod._cmapSettings.put(AutoSaveMod.AUTOSAVE_ENABLED_KEY, new Boolean(autoSaveMod._saveEnabled));

        if (autoSaveMod._saveEnabled == true) {
          autoSaveMod._autoSaveThread = new Thread(autoSaveMod.new AutoSaveThread());
          autoSaveMod._autoSaveThread.start();
        }
      }

      return null;
    }
  }

}
