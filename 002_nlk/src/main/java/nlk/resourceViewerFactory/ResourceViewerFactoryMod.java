/*
 * Module that registers with the core for three module events and one window event, and hands each
 * of them to a ResourceViewerFactory that it owns. Registration events add a viewer for a MIME
 * type to the factory. Show-in-component and show-in-window events are sorted by their concrete
 * subtype and passed to the matching factory overload. Each is answered with one reply event that
 * carries the result or the caught exception. Activation of a FolderBrowserWnd updates the
 * factory's last-active window fields. The static GenericMovieViewer.qtPlayer is shared state: the
 * window handler checks it to decide whether to block, and preliminaryCleanup stops it.
 */
package nlk.resourceViewerFactory;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndEvt;

import javax.swing.JComponent;

import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponentEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_Res_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.resourceViewers.ResourceWnd;
import nlk.resourceViewers.movieViewer.GenericMovieViewer;

public class ResourceViewerFactoryMod implements Module, RVFListener {

  protected Core _core = null;
  /**
   * Created once in the constructor and not replaced in this class, so every handler and
   * hndlWndEvts work on this same factory instance.
   */
  protected ResourceViewerFactory _RVF;
 
  public ResourceViewerFactoryMod() {
    // The factory is built before initialize supplies _core, and it receives this module as its
    // RVFListener.
    _RVF = new ResourceViewerFactory(this);
  }
  
  /**
   * initialize() gives the module a reference to the executive before
   * we enter the module's primary lifecycle.
   */
  public void initialize(Core core) throws Exception {
    // Must run before addEvtHandlers, which dereferences _core.
    _core = core;
  }  
  
  public String getName() { return "Resource Viewer Factory Module"; }
  public String getVersion() { return new String("$Revision: 1.32 $"); }
  public String getDescription() {
    return "Allows viewers to register to display resouces with a specific MIMEType and "
         + "allows other modules to post events to have specific resources shown.";
  }
  
  
  /* ****************** Registration and modification methods ***********************/
  public void registerDSTypes() throws Exception {}
  public void registerPopupTypes() throws Exception {}

  public void addMenus() throws Exception {}
  
  public void addEvtHandlers() throws Exception {
    // register for events that want us to show resources
    int priority = 18;
    // Handlers are named by string, so each string must match a public method name below exactly.
    // All four registrations share priority 18.
    _core.registerForModuleEvt(this, 
                               new RegisterResourceViewerEvt(),
                               this,
                               "HandleRegisterResourceViewer",
                               priority);
    _core.registerForModuleEvt(this, 
                               new ShowResourceInComponentEvt(),
                               this,
                               "HandleShowResourceInComponent",
                               priority);
    _core.registerForModuleEvt(this, 
                               new ShowResourceInWindowEvt(),
                               this,
                               "HandleShowResourceInWindow",
                               priority);
                               
    // register for events from the FolderBrowserWnd to keep track of which Wnd is active 
    _core.registerForWndEvt(this, "FolderBrowserWnd", new WndActivatedEvt(), 
      this, "hndlWndEvts", priority);
                       
  }  
  
  public void addDSInstances() throws Exception {}
  public void getFromCore() throws Exception {}
  public void initCompleted() {}
  public boolean okToTerminate() {
    return true;
  }
  public void preliminaryCleanup() throws Exception {
    try {
      // qtPlayer is a static that may be null, so it is tested before isAlive. Any Throwable is
      // caught and printed, so a failure to stop the player does not propagate out of this method.
      if (GenericMovieViewer.qtPlayer != null && GenericMovieViewer.qtPlayer.isAlive())
        GenericMovieViewer.qtPlayer.stopQTPlayer();
    }
    catch (Throwable e) {
      System.err.println("Unable to cleanup quicktime: "+e);
    }
  }
  public void finalCleanup() {}  

  public String getAuthorAddress() {
    return "devlist@lab.example";
  }
  
  /* ****************** Event handler methods *************************************** */
  public void HandleRegisterResourceViewer(RegisterResourceViewerEvt evt) {
    // A registration with a null MIME type or a null viewer is dropped with only a console
    // message. The factory is called only when both fields are set.
    if ((null == evt.mt) || (null == evt.resViewer)) {
      System.out.println(" A viewer tried to register with the RVF, but null parameters "
        + "were passed");
    }
    else { 
      _RVF.registerViewer(evt.mt, evt.resViewer);
    }
  }

  public void HandleShowResourceInComponent(ShowResourceInComponentEvt evt) {
    // The reply is built before the try, so every path, including a thrown exception, answers the
    // requester with exactly one reply. resInfo is copied onto the reply before the factory call,
    // so even a failed call still reports which resource it concerned. The URL/MIME type variant
    // has no resInfo, so its reply carries none.
    ResourceCompShownEvt shownEvt = new ResourceCompShownEvt(this);
    JComponent component = null;
    try {
      // The chain tests concrete subtypes. An event that matches none of them falls through and
      // gets a reply with a null component and no exception.
      if (evt instanceof ShowResourceInComponent_Res_ResInfoEvt) {
        ShowResourceInComponent_Res_ResInfoEvt typedEvt = (ShowResourceInComponent_Res_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        component = _RVF.showResourceInComponent(typedEvt.resource, 
                                                 typedEvt.resInfo, 
                                                 typedEvt.viewHints,
                                                 typedEvt.progressReporter,
                                                 typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInComponent_SID_PID_ResInfoEvt) {
        ShowResourceInComponent_SID_PID_ResInfoEvt typedEvt = (ShowResourceInComponent_SID_PID_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        component = _RVF.showResourceInComponent(typedEvt.serverId, 
                                                 typedEvt.projectId, 
                                                 typedEvt.resInfo, 
                                                 typedEvt.viewHints,
                                                 typedEvt.progressReporter,
                                                 typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInComponent_URL_MIMETypeEvt) {
        ShowResourceInComponent_URL_MIMETypeEvt typedEvt = (ShowResourceInComponent_URL_MIMETypeEvt) evt;
        component = _RVF.showResourceInComponent(typedEvt.url,
                                                 typedEvt.mt,
                                                 typedEvt.viewHints,
                                                 typedEvt.progressReporter,
                                                 typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInComponent_URL_ResInfoEvt) {
        ShowResourceInComponent_URL_ResInfoEvt typedEvt = (ShowResourceInComponent_URL_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        component = _RVF.showResourceInComponent(typedEvt.url, 
                                                 typedEvt.resInfo, 
                                                 typedEvt.viewHints,
                                                 typedEvt.progressReporter,
                                                 typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInComponent_ResReaderEvt) {
        ShowResourceInComponent_ResReaderEvt typedEvt = (ShowResourceInComponent_ResReaderEvt) evt;
        // A null reader is reported in the reply as an InvalidParameterXcp with a specific
        // message, instead of the NullPointerException that getResourceInfo would raise on it.
        if (typedEvt.resReader == null) {
          shownEvt._xcp = new InvalidParameterXcp("ResourceReader = null");
        }
        else {
          shownEvt.resInfo = typedEvt.resReader.getResourceInfo();
          component = _RVF.showResourceInComponent(typedEvt.resReader, 
                                                   typedEvt.viewHints,
                                                   typedEvt.progressReporter,
                                                   typedEvt.viewObjects);
        }
      }
    }
    catch (Exception e) {
      // Unlike the window handler, this handler also prints the stack trace before storing the
      // exception in the reply.
      e.printStackTrace();
      shownEvt._xcp = e;
    }
    // Assigned after the try, so on failure the reply carries a null component alongside _xcp.
    shownEvt.component = component;
    System.out.println("ResourceViewerFactoryMod sending reply event.");
    evt.reply(shownEvt);
  }

  public void HandleShowResourceInWindow(ShowResourceInWindowEvt evt) {
    // Follows the same pattern as the component handler: resInfo is set before each factory call,
    // and _bSetVisible is passed through so the caller decides whether the window is shown.
    ResourceWndShownEvt shownEvt = new ResourceWndShownEvt(this);
    ResourceWnd wnd = null;
    try {
      if (evt instanceof ShowResourceInWnd_Res_ResInfoEvt) {
        ShowResourceInWnd_Res_ResInfoEvt typedEvt = (ShowResourceInWnd_Res_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        wnd = _RVF.showResourceInWindow(typedEvt.resource,
                                        typedEvt.resInfo, 
                                        typedEvt.viewHints,
                                        typedEvt._bSetVisible,
                                        typedEvt.progressReporter,
                                        typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInWnd_SID_PID_ResInfoEvt) {
        ShowResourceInWnd_SID_PID_ResInfoEvt typedEvt = (ShowResourceInWnd_SID_PID_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        wnd = _RVF.showResourceInWindow(typedEvt.serverId,
                                        typedEvt.projectId, 
                                        typedEvt.resInfo,
                                        typedEvt.viewHints, 
                                        typedEvt._bSetVisible,
                                        typedEvt.progressReporter,
                                        typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInWnd_URL_ResInfoEvt) {
        ShowResourceInWnd_URL_ResInfoEvt typedEvt = (ShowResourceInWnd_URL_ResInfoEvt) evt;
        shownEvt.resInfo = typedEvt.resInfo;
        wnd = _RVF.showResourceInWindow(typedEvt.url,
                                        typedEvt.resInfo,
                                        typedEvt.viewHints,
                                        typedEvt._bSetVisible,
                                        typedEvt.progressReporter,
                                        typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInWnd_URL_MIMETypeEvt) {
        ShowResourceInWnd_URL_MIMETypeEvt typedEvt = (ShowResourceInWnd_URL_MIMETypeEvt) evt;
        wnd = _RVF.showResourceInWindow(typedEvt.url,
                                        typedEvt.mt,
                                        typedEvt.viewHints, 
                                        typedEvt._bSetVisible,
                                        typedEvt.progressReporter,
                                        typedEvt.viewObjects);
      }
      else if (evt instanceof ShowResourceInWnd_ResReaderEvt) {
        ShowResourceInWnd_ResReaderEvt typedEvt = (ShowResourceInWnd_ResReaderEvt) evt;
        if (typedEvt.resReader == null) {
          // As in the component handler, a null reader becomes an InvalidParameterXcp in the
          // reply, and no factory call is made.
          shownEvt._xcp = new InvalidParameterXcp("ResourceReader = null");
        }
        else {
          shownEvt.resInfo = typedEvt.resReader.getResourceInfo();
          wnd = _RVF.showResourceInWindow(typedEvt.resReader, 
                                          typedEvt.viewHints, 
                                          typedEvt._bSetVisible,
                                          typedEvt.progressReporter,
                                          typedEvt.viewObjects);
        }
      }
    }
    catch (Exception e) {
      // Exceptions are stored in the reply without being printed.
      shownEvt._xcp = e;
    }
    shownEvt.resWnd = wnd;
    // The reply is sent before the wait below, so the requester gets the window at once and does
    // not wait until it closes.
    evt.reply(shownEvt);
    // block while a QuickTime window is still being displayed
    if (wnd != null && GenericMovieViewer.qtPlayer != null && 
      GenericMovieViewer.qtPlayer.isQTWindow(wnd)) {
      // This runs when the returned window is one the movie player reports as its own. The handler
      // thread then blocks, checking every 2000 ms until the window's dialog parent frame is gone
      // or no longer displayable. An interrupt is only printed and the loop keeps going, so only
      // closing that frame ends the wait.
      while (wnd != null && wnd.getDialogParentFrame() != null && wnd.getDialogParentFrame().isDisplayable()) {
        try {
          Thread.sleep(2000);
        }
        catch(java.lang.InterruptedException ie) {
          ie.printStackTrace();
        }
      }
    }     
  }
  
  public void hndlWndEvts(WndEvt evt) {
    // Because the bounds are captured at activation time, later moves or resizes of that window
    // are not seen until it is activated again.
    _RVF._lastActiveWnd = evt._coreWnd;
    _RVF._lastActiveWndBounds = evt._coreWnd.getBounds();
  } 
}
