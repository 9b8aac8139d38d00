/*
 * Module whose main work happens in initCompleted. It builds one instance each of the image, text,
 * external, movie and alias viewers, and posts a RegisterResourceViewerEvt for every MIME type
 * each should handle, so the factory module receives them through its event handler. It also adds
 * a File/Close item to windows of type GenericResWnd and handles that item by destroying the
 * window it was chosen in.
 */
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.SysUtils;

import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nlk.base.MIMEType;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.resourceViewers.aliasViewer.AliasViewer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;
import nlk.resourceViewers.movieViewer.MovieViewer;
import nlk.resourceViewers.textViewer.TextViewer;


/**
 * This module's primary purpose is to register the Default Resource viewer modules
 * with the ResourceViewerFactory
 */
public class DefaultResourceViewerMod implements Module {
  
  /**
   * Set by initialize. addMenus, addEvtHandlers, initCompleted and the registration helper all
   * dereference it, so initialize must come first.
   */
  protected Core _core = null;
 
  /**
   * initialize() gives the module a reference to the executive before
   * we enter the module's primary lifecycle.
   */
  public void initialize(Core core) throws Exception {
    _core = core;
  }  
  
  public String getName() { return "Default Resource Viewer Module"; }
  public String getVersion() { return "$Revision: 1.19 $"; }
  public String getDescription() {
    return "This Module is responsible for registering the Default Resource Viewers "
         + "with the Resource Viewer Factory.";
  }
  
   
  public void registerDSTypes() throws Exception {} 
  public void registerPopupTypes() throws Exception {}
  
  public void addMenus() throws Exception {
    // close menu item
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_W, SysUtils.metaMask());
    MenuItemParams params = new MenuItemParams("Close", 
                                               1000, 
                                               KeyEvent.VK_C, 
                                               keyStroke);
    // The item is added to the GenericResWnd window type. The path "File/Close" must match the one
    // in addEvtHandlers and the one tested in handleMenuItemChosenEvents.
    _core.addWndMenuItem(this, "GenericResWnd", "File/Close", params);    
  }
  
  public void addEvtHandlers() throws Exception {
    // Choices of that same window type and path are routed by method name to
    // handleMenuItemChosenEvents, at priority 17.
    _core.registerForWndMenuItemEvt(this,
                                    "GenericResWnd",
                                    "File/Close",
                                    new MenuItemChosenEvt(), 
                                    this, 
                                    "handleMenuItemChosenEvents", 
                                    17);
  }
  public void addDSInstances() throws Exception {}
  public void getFromCore() throws Exception {}
  
  
  /**
   * Each viewer object is created once and registered for several types, so all of those types
   * share one instance. Registration goes through posted events, so it depends on the factory
   * module's RegisterResourceViewerEvt handler already being registered with the core.
   */
  public void initCompleted() {
    ImageViewer imgViewer = new ImageViewer(this, _core);
    registerViewerForMIMEType(imgViewer, new MIMEType("image","jpeg"));
    registerViewerForMIMEType(imgViewer, new MIMEType("image","gif"));
    registerViewerForMIMEType(imgViewer, new MIMEType("image","x-png"));
    registerViewerForMIMEType(imgViewer, new MIMEType("image","x-bmp"));
    registerViewerForMIMEType(imgViewer, new MIMEType("image","tiff"));
    registerViewerForMIMEType(imgViewer, new MIMEType("image","pict"));
    
    TextViewer textViewer = new TextViewer(this, _core);
    registerViewerForMIMEType(textViewer, new MIMEType("text","plain"));
    
    // Unlike the other viewers, the external viewer is built with only the core, without this
    // module.
    ExternalViewer externalViewer = new ExternalViewer(_core);
    registerViewerForMIMEType(externalViewer, new MIMEType("text","html"));
    registerViewerForMIMEType(externalViewer, new MIMEType("text","x-url"));
    // the generic mime type that refers to everything!
    registerViewerForMIMEType(externalViewer, new MIMEType("x-unknown","x-unknown"));
    
    // Both audio and video types go to this one viewer. Several formats are registered under more
    // than one spelling, such as x-mpeg and mpeg, or wav and x-wav, and each spelling is posted as
    // its own type.
    MovieViewer movieViewer = new MovieViewer(this,_core);
    registerViewerForMIMEType(movieViewer, new MIMEType("video","quicktime"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","x-msvideo"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","msvideo"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","avi"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","flc"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","x-mpeg"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","mpeg"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","mp4"));
    registerViewerForMIMEType(movieViewer, new MIMEType("video","x-dv"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-wav"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","wav"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-aiff"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","aiff"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","basic"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mid"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-midi"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","midi"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-sd2"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-gsm"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-mpeg"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mpeg"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mp4"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mp3"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-mp3"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mpeg3"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-mpeg3"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","mpegurl"));
    registerViewerForMIMEType(movieViewer, new MIMEType("audio","x-mpegurl"));
    
    AliasViewer aliasViewer = new AliasViewer(this, _core);
    registerViewerForMIMEType(aliasViewer,new MIMEType("x-nlk-alias","x-storable"));
  } 
  
  /**
   * Wraps one viewer/type pair in a RegisterResourceViewerEvt and posts it. A posting failure is
   * printed and swallowed, so one failed registration does not stop the remaining calls in
   * initCompleted. The arguments are not checked here; the receiving handler drops events that
   * have a null field.
   */
  private void registerViewerForMIMEType(ResourceViewer resViewer, MIMEType mt) {
    RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt(this);
    evt.mt = mt;
    evt.resViewer = resViewer;
    try {
      _core.postModuleEvt(evt);
    }
    catch (Exception e) {
      System.out.println("Exception while trying to register the "
        + mt.toString() + " Viewer with the ResourceViewerFactory.");
      e.printStackTrace();
    }
  }
    
  public boolean okToTerminate() {
    return true;
  }
  
  public void preliminaryCleanup() throws Exception {}
  
  public void finalCleanup() {}  

  public String getAuthorAddress() {
    return "author@lab.example";
  }

  /**
   * For our close menu item, do a destroy of the container and jump out
   * @param evt MenuItemChosenEvt
   */
  public void handleMenuItemChosenEvents(MenuItemChosenEvt evt) {
    // The spec is compared without regard to case. Any other menu item routed here is ignored.
    if (evt.menuSpec.equalsIgnoreCase("File/Close")) {

      // The container is cast to CoreWnd so it can be passed to destroyWnd. A failure to destroy
      // it is only printed.
      CoreWnd menuContainer = (CoreWnd)evt.menuContainer;

      try {
        _core.destroyWnd(menuContainer);
      } catch (Exception e) { 
        e.printStackTrace();
      }      
    }
  }
}
