/*
 * Hooks discussion threads into the core as a module: initialize keeps the core and loads the
 * shared static strings, addMenus and addEvtHandlers tie the Views window menu item to
 * handleNewDT, and initCompleted posts the viewer registration. handleNewDT runs one request after
 * another through EventSynchronizer: first the selected node, then a dialog loop on the Swing
 * thread, then the service's create call and the registration of the creator. Of the viewer
 * methods, every getWindowWithDisplayedResource overload ends in the Resource one, which builds a
 * DTWnd over a proxy thread and the lazily built read-messages index, while every
 * getComponentWithDisplayedResource returns null.
 */
package nlk.dtclient;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.cyverix.exception.GenericXcp;

import java.awt.Font;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.dtclient.gui.panels.DTInfoPanel;
import nlk.dtclient.gui.panels.DTPanel;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.DiscussionThreadService;
import nlk.dtservice.client.DTProxy;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.utils.Utils;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.exception.dt.DTXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;

/**
 * The client of the discussion threads: the Views window's File > New Discussion Thread... creates
 * one in the selected server folder through the discussion thread service, and a thread opened
 * from the Views window or a search is shown in a DTWnd, as the viewer of its MIME type.
 */
public class DTClientMod implements Module, ResourceViewer {

  /**
   * The same path is passed to addMenus and addEvtHandlers; the two must match or choosing the
   * item never reaches handleNewDT.
   */
  public static final String NEW_DT_MENU = "File/NewDT";

  /**
   * A null core is rejected at once, as every later method posts its events through _core.
   */
  public void initialize(Core core) throws Exception {
    if (core == null) throw new NullPointerException("core");
    _core = core;
    initI18N();
  }

  /**
   * _i18n is static, so the first instance to get here creates it and all later ones reuse it;
   * getName and getDescription call this too, so they also work before initialize.
   */
  private void initI18N() {
    if (_i18n == null) _i18n = new I18N(this);
  }

  public String getName() {
    initI18N();
    return _i18n.getString("Module_Name");
  }

  public String getVersion() {
    return "1.0";
  }

  public String getDescription() {
    initI18N();
    return _i18n.getString("Module_Description");
  }

  public String getAuthorAddress() {
    return "author@modules.example";
  }

  public void registerDSTypes() throws Exception {
  }

  public void registerPopupTypes() throws Exception {
  }

  /**
   * This reads _i18n without calling initI18N, so initialize (or getName or getDescription) must
   * have run first; a NewDT_Order string that is not a number throws NumberFormatException here.
   */
  public void addMenus() throws Exception {
    _core.addWndMenuItem(this, "FolderBrowserWnd", NEW_DT_MENU, new MenuItemParams(_i18n.getString("NewDT_Text"),
        Integer.parseInt(_i18n.getString("NewDT_Order")), SysUtils.getKeyCode(_i18n.getString("NewDT_Mnemonic"))));
  }

  public void addEvtHandlers() throws Exception {
    // The handler is given as the string "handleNewDT", so that method must keep this name and its
    // MenuItemChosenEvt parameter.
    _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", NEW_DT_MENU, new MenuItemChosenEvt(), this, "handleNewDT", 17);
  }

  public void addDSInstances() throws Exception {
  }

  public void getFromCore() throws Exception {
  }

  /** Registers this module as the viewer of discussion threads. */
  public void initCompleted() {
    RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt(this);
    evt.mt = Utils.DT_MIMETYPE;
    evt.resViewer = this;
    try {
      // A failed post is only printed, so the module stays loaded but is not registered as the
      // viewer of threads.
      _core.postModuleEvt(evt);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public boolean okToTerminate() {
    return true;
  }

  public void preliminaryCleanup() throws Exception {
  }

  public void finalCleanup() {
  }

  /**
   * Threads live on a resource server: on a folder of My Cmaps the user is told so. Otherwise asks
   * for the new thread's values in a DTInfoPanel until they pass its check or the user
   * cancels, then has the service create the thread in the selected folder and registers its
   * creator with the notification he chose.
   */
  public void handleNewDT(MenuItemChosenEvt evt) throws Exception {
    // Posts the request for the Views window's selected node and waits in go for the one reply it
    // expects.
    EventSynchronizer sync = new EventSynchronizer(_core, this);
    sync.addEventToPost(new GetSelectedViewNodeEvt(this));
    sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
    sync.setNrExpectedReplies(1);
    sync.setTimeout(-1);
    sync.go(0, 17);
    GetSelectedViewNodeRepEvt node = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
    // With no reply, or a node that has no server, the command ends silently.
    if (node == null || node._serverId == null) return;
    if (node._serverId.equals(ServerList.getServerList().getLocalServerId())) {
      CoreOptionPane.showMessage(_i18n.getString("NewDT_Title"), _i18n.getString("NewDT_NotOnServer"), CoreOptionPane.INFO);
      return;
    }
    // A selected folder is itself the target; for a selected resource its containing folder is
    // used.
    ObjectId folderId = node._isFolder ? node._resourceId : node._folderId;
    final CMapSettings settings = (CMapSettings) _core.getAppSettings();
    // One-element arrays let the anonymous Runnables, which can only read final locals, hand their
    // results back to this thread; invokeAndWait throws an Error if called on the event thread, so
    // this handler must run off it.
    final DTInfoPanel[] panel = new DTInfoPanel[1];
    final int[] answer = new int[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        panel[0] = new DTInfoPanel(settings, new Font("Dialog", Font.PLAIN, 12));
      }
    });
    // The same panel is shown again after a failed check, so what the user typed stays; any answer
    // but OK, such as Cancel or closing the dialog, ends without creating anything.
    while (true) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          answer[0] = JOptionPane.showConfirmDialog(null, panel[0], _i18n.getString("NewDT_Title"),
              JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
        }
      });
      if (answer[0] != JOptionPane.OK_OPTION) return;
      try {
        panel[0].checkData();
        break;
      } catch (Exception x) {
        // The check's exception message is used as a key into the module's strings.
        CoreOptionPane.showMessage(_i18n.getString("NewDT_Title"), _i18n.getString(x.getMessage()), CoreOptionPane.WARNING);
      }
    }
    DTInfoPanel p = panel[0];
    p.saveChanges();
    UserInfo ui = (UserInfo) settings.get("userInfo");
    // The owner is the signed-in user's name, or else the full name typed into the panel.
    String owner = ui != null ? ui.getName() : p.getFullName();
    ResourceInfo ri = new ResourceInfo(p.getDiscussionThreadName(), "", owner, owner, Utils.DT_MIMETYPE);
    ri.cacheServerId(node._serverId);
    ri.cacheProjectId(folderId);
    // Days become an absolute time: 7 gives now + 7 × 86,400,000 = now + 604,800,000 ms, while 0
    // or less stays 0; the long constant keeps the product from overflowing int.
    long expiration = p.getDTExpiration() > 0 ? System.currentTimeMillis() + p.getDTExpiration() * MILLISECONDS_PER_DAY : 0;
    // The service call uses the signed-in account, or "guest" for account and password when none
    // is set.
    DTServiceRequestEvt req = new DTServiceRequestEvt(null, this, node._serverId, folderId, ri,
        DiscussionThreadService.CREATE_SERVICE_FUNCTION, account(), password());
    // The reply event is attached to the request, and below the synchronizer waits for one of its
    // type.
    req.setServiceRequestRepEvt(new DTServiceRequestRepEvt(req));
    req.put("properties", new DTProperties(expiration, p.getMessageExpiration(), p.askForUserRegistration(), 0));
    try {
      sync = new EventSynchronizer(_core, this);
      sync.addEventToPost(req);
      sync.addExpectedReplyEvent(new DTServiceRequestRepEvt());
      sync.setNrExpectedReplies(1);
      sync.setTimeout(-1);
      sync.go(0, 17);
      DTServiceRequestRepEvt rep = (DTServiceRequestRepEvt) sync.getReplyEvent();
      if (rep == null) throw new GenericXcp(_i18n.getString("NewDT_Failed"));
      // A service error comes back inside the reply and is rethrown here so the one catch below
      // reports it.
      if (rep._exception != null) throw rep._exception;
      // The creator is added to the new thread, with the notification he chose, only when he did
      // not choose to be anonymous.
      if (!p.isUserAnonymous()) {
        getDiscussionThread(ri).addUser(new DTUserAuthenticator(p.getUserId(), p.getPassword(), p.getFullName(), p.getEmail()),
            p.getEmailNotification());
      }
    } catch (Exception x) {
      x.printStackTrace();
      // DTXcp codes are put into words; any other exception shows its own message.
      String text = x instanceof DTXcp ? HumanReadableErrorMessage.getHumanReadableMessage((DTXcp) x) : x.getMessage();
      CoreOptionPane.showMessage(_i18n.getString("NewDT_Title"), _i18n.getString("NewDT_Failed") + "\n" + text, CoreOptionPane.ERROR);
    }
  }

  /** The thread, whose every call goes to the service of its server. */
  protected DiscussionThread getDiscussionThread(ResourceInfo ri) {
    return new DTProxy(ri.getResourceId()).getDiscussionThread(ri.getCachedServerId(), ri.getCachedProjectId(), ri,
        account(), password(), this, _core, false);
  }

  private String account() {
    UserInfo ui = (UserInfo) _core.getAppSettings().get("userInfo");
    // The "guest" fallback applies when there is no user info or it has no account; password()
    // below does the same.
    return ui != null && ui.getAccount() != null ? ui.getAccount() : "guest";
  }

  private String password() {
    UserInfo ui = (UserInfo) _core.getAppSettings().get("userInfo");
    return ui != null && ui.getPassword() != null ? ui.getPassword() : "guest";
  }

  // ---- ResourceViewer: a thread is only shown in a window of its own

  public ResourceWnd getWindowWithDisplayedResource(ResourceReader resourceReader, ProgressReporter progressReporter,
      String viewerSpecification, Hashtable viewerData) throws GenericXcp {
    // Only the reader's ResourceInfo is used; the resource content is not read here.
    return getWindowWithDisplayedResource((Resource) null, resourceReader.getResourceInfo(), progressReporter,
        viewerSpecification, viewerData);
  }

  public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter,
      String viewerSpecification, Hashtable viewerData) throws GenericXcp {
    return getWindowWithDisplayedResource((Resource) null, resInfo, progressReporter, viewerSpecification, viewerData);
  }

  /** A DTWnd listing the messages of the thread, read through the service of its server. */
  public ResourceWnd getWindowWithDisplayedResource(Resource resource, final ResourceInfo resInfo,
      ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData) throws GenericXcp {
    try {
      final DTWnd wnd = (DTWnd) _core.createWnd(DTWnd.WND_NAME, false);
      final DTPanel panel = new DTPanel(getDiscussionThread(resInfo), resInfo);
      // The read-messages list is looked up in the index under the string form of the thread's
      // resource id.
      panel.setReadMessagesList(readMessages().getReadMessagesList(resInfo.getResourceId().toString()));
      // The window is set up on the event thread; updateDT runs after, back on the calling thread.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          wnd.initialize(DTClientMod.this, panel);
          wnd.setTitle(resInfo.getResourceName());
          wnd.setSize(560, 480);
        }
      });
      wnd.updateDT();
      return wnd;
    } catch (GenericXcp x) {
      // A GenericXcp passes through as it is; any other exception is converted, so callers only
      // see GenericXcp.
      throw x;
    } catch (Exception x) {
      throw GenericXcp.convertToGeneric(x);
    }
  }

  /**
   * synchronized so that two windows opening at once share one index instead of building two.
   */
  private synchronized ReadMessagesListIndex readMessages() {
    if (_readMessages == null)
      _readMessages = new ReadMessagesListIndex(new File(((CMapSettings) _core.getAppSettings()).getWorkingDirectory()));
    return _readMessages;
  }

  public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter progressReporter,
      String viewerSpecification, Hashtable viewerData) {
    // Threads are only shown in windows of their own, so none of these overloads gives a
    // component.
    return null;
  }

  public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo, ProgressReporter progressReporter,
      String viewerSpecification, Hashtable viewerData) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(Resource resource, MIMEType mimeType,
      ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(Resource resource, ResourceInfo resInfo,
      ProgressReporter progressReporter, String viewerSpecification, Hashtable viewerData) {
    return null;
  }

  public JComponent getComponentWithDisplayedResource(ResourceReader resourceReader, ProgressReporter progressReporter,
      String viewerSpecification, Hashtable viewerData) {
    return null;
  }

  private static final long MILLISECONDS_PER_DAY = 24L * 3600 * 1000;

  protected Core _core;
  protected static I18N _i18n;
  private ReadMessagesListIndex _readMessages;
}
