package nlk.history;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.util.I18N;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.resourceViewers.ResourceWnd;

/**
 * Module that keeps a navigation history of resource windows and adds
 * a navigation toolbar to each of them.
 */
public class HistoryMod implements Module
{
  /**
   * Sets only descriptive fields. The history collections are created in initialize.
   */
  public HistoryMod()
  {
    _thisModule = this;
    _moduleInfo = "Resource Toolbar";
    _version = "$Revision: 1.12 $";
    _description = "Allows each media window to have a toolbar.";
    _authorEmailAddress = "maintainer@mail.example";
  } // end of constructor

  /**
   * Set the core reference, initialize i18n services (allows getString(<string ID>)
   * to work properly).
   * @param theCore <code>Core</code> reference inherited from core to allow talking
   * to core.
   */
  public void initialize(Core theCore) throws Exception
  {
    // Checked before any state is touched, so a failed call leaves the module unchanged.
    if(theCore == null)
    {
      throw new NullPointerException("core");
    }
    _core         = theCore;
    _i18n         = new I18N(this);

    // _goMenuIds, _goMenuItems and _goMenuWindows are parallel: index i in each describes the same
    // resource. Every add, replace and remove must apply to all three at one index. They are
    // static, so calling this again replaces them for every later GoMenu and NavigationBar.
    _coreWnd2contextObject = new Hashtable(25, .5f);
    _goMenuIds            = new Vector(25, 10);
    _goMenuItems          = new Vector(25, 10);
    _goMenuWindows        = new Vector(25, 10);
    _windowOpener         = new WindowOpener(_thisModule);
  } // end of initialize(...)

  /** Get the descriptive name of this module. (see: Module) */
  public String getName(){ return _moduleInfo; }
  /** Get the version of this module. (see: Module) */
  public String getVersion(){ return _version; }
  /** Get the description of this module. (see: Module) */
  public String getDescription(){ return _description; }

  /**
   * We don't register for additional data store types, so we return
   * immediately.
   * (see: Module)
   */
  public void registerDSTypes() throws Exception{ return;
  }

  /**
   * We don't register for additional popup types, so we return
   * immediately.
   * (see: Module)
   */
  public void registerPopupTypes() throws Exception{ return;
  }

  /**
   * We don't add menu to any menubars, so we return immediately.
   * (see: Module)
   */
  public void addMenus() throws Exception{ return;
  }

  /**
   * Registers for the creation, activation and closing of resource windows
   * and for resource windows being shown.
   * (see: Module)
   */
  public void addEvtHandlers() throws Exception
  {
    // Handlers are named by string here, so renaming addToolBarToWindow, addWindowIntoContext,
    // moveInContext or windowClosed requires changing these registrations too.
    _core.registerForWndEvt(_thisModule, "CMapWnd", new WndCreatedEvt(),
                            _thisModule, "addToolBarToWindow", 17);
    _core.registerForWndEvt(_thisModule, "GenericResWnd", new WndCreatedEvt(),
                            _thisModule, "addToolBarToWindow", 17);
    _core.registerForModuleEvt(_thisModule, new ResourceWndShownEvt(),
                               _thisModule, "addWindowIntoContext", 17);
    _core.registerForWndEvt(_thisModule, "CMapWnd", new WndActivatedEvt(),
                            _thisModule, "moveInContext", 17);
    _core.registerForWndEvt(_thisModule, "GenericResWnd", new WndActivatedEvt(),
                            _thisModule, "moveInContext", 17);
    _core.registerForWndEvt(_thisModule, "CMapWnd", new WndClosedEvt(),
                            _thisModule, "windowClosed", 17);
    _core.registerForWndEvt(_thisModule, "GenericResWnd", new WndClosedEvt(),
                            _thisModule, "windowClosed", 17);
  }

  /**
   * We add no data store instances, so we return immediately.
   * (see: Module)
   */
  public void addDSInstances() throws Exception{ return; }

  /**
   * We ask the core for nothing, so we return immediately.
   * (see: Module)
   */
  public void getFromCore() throws Exception
  {
  }


  /**
   * This method is called after initialize has been called on every module
   * and has terminated successfully.
   * (see: Module)
   */
  public void initCompleted(){ return; }

  /** Ok to terminate this module? (see: Module) */
  public boolean okToTerminate(){ return true; }

  /**
   * This method will be called prior to finalCleanup. Nothing to clean up here.
   */
  public void preliminaryCleanup() throws Exception
  {}

  /**
   * Nothing to clean up here.
   * (see: core.base.Module)
   */
  public void finalCleanup(){ return; }

  /** Get the email address to contact the author(s) of this class. */
  public String getAuthorAddress() {  return _authorEmailAddress; }

  public void addToolBarToWindow(WndCreatedEvt e)
  {
    CoreWnd cwnd = e._coreWnd;
    // Only ResourceWnd windows get a bar. The bar keeps itself alive by registering as a context
    // listener.
    if(! (cwnd instanceof ResourceWnd)) return;
    new NavigationBar(this, cwnd);
  }

  public void addWindowIntoContext(ResourceWndShownEvt e)
  {
    ResourceWnd rwnd = e.resWnd;
    ResourceInfo ri = e.resInfo;
    if(ri != null)
    {
      ri.getTrans("SAVED_ONCE");
      // Resources without a cached server id are left out of the history altogether.
      if(ri.getCachedServerId() == null)
      {
        return;
      }
      ContextObject co = new ContextObject(ri);
      // With a null window no mapping is stored, so activating or closing that window later will
      // not find a context object.
      if (rwnd != null)
      {
        _coreWnd2contextObject.put(rwnd, co);
      }
      // Entries stay in first-seen order. A resource seen again keeps its index, and only its info
      // and window are replaced there.
      if (! _goMenuIds.contains(ri.getResourceId()) )
      {
        _goMenuIds.addElement(ri.getResourceId());
        _goMenuItems.addElement(ri);
        _goMenuWindows.addElement(rwnd);
      }
      else
      {
        int i = _goMenuIds.indexOf(ri.getResourceId());
        _goMenuItems.setElementAt(ri, i);
        _goMenuWindows.setElementAt(rwnd, i);
      }
    _context.forwardIn(co);
  }
  }

  // Called when a resource window is activated; moves the context to its resource
  public void moveInContext(WndActivatedEvt e)
  {
  CoreWnd cwnd = e._coreWnd;
    ContextObject co = (ContextObject)_coreWnd2contextObject.get(cwnd);
    // co is null for windows that never passed through addWindowIntoContext.
    if (_context != null && co != null)
    {
    ResourceInfo resInfo = co.getResourceInfo();
       if(_goMenuIds.contains(resInfo.getResourceId()))
      {

        int i = _goMenuIds.indexOf(resInfo.getResourceId());
        // Rebinds the slot when the same resource is now shown in a different window, or when the
        // slot holds the closed-window marker.
        if(_goMenuWindows.elementAt(i) != cwnd)
        {
          _goMenuItems.setElementAt(resInfo, i);
          _goMenuWindows.setElementAt(cwnd, i);
        }
      }
      if(!((ContextObject)_context.current()).getId().equals(resInfo.getResourceId()))
      {
        // Jump to the last position of this resource in the context
        _context.jumpIn(_context.lastIndexOf(co));
      }
    }
  }

  public void windowClosed(WndClosedEvt e)
  {
    CoreWnd cwnd = e._coreWnd;
    System.out.println("***> HistoryMod handling Window Closed Event: " + cwnd);
    // The window mapping is dropped before SAVED_ONCE is examined, so it is removed even when the
    // method returns early.
    ContextObject closeCont= (ContextObject)_coreWnd2contextObject.get(cwnd);
    if(closeCont == null)
    {
      return;
    }
    ResourceInfo closeRI = closeCont.getResourceInfo();
    Object savedOnceObj = closeRI.getTrans("SAVED_ONCE");
    _coreWnd2contextObject.remove(cwnd);
    int savedOnce;
    try
    {
      // Unboxing a missing SAVED_ONCE value throws here, and the method then leaves the history
      // unchanged.
      savedOnce = (Integer)savedOnceObj;
    }
    catch(NullPointerException npe)
    {
      return;
    }
    int i = _goMenuIds.indexOf(closeRI.getResourceId());
    // 0 removes the resource from all three vectors at the same index and from the context. Any
    // other value keeps the entry and puts an Integer(0) marker in place of its window.
    if(savedOnce == 0)
    {
      if(i >= 0)
      {
        _goMenuItems.removeElementAt(i);
        _goMenuWindows.removeElementAt(i);
        _goMenuIds.removeElementAt(i);
      }
      _context.forget(closeCont);
    }
    else if(i >= 0)
    {
      _goMenuWindows.setElementAt(new Integer(0), i);
    }
  }

  /**
   * Static so that code without a module instance can read the shared context.
   */
  public static Object getCurrentContextClone()
  {
    return _context.getContext();
  }

  // static vars
  protected static Context _context = new Context(25);
  protected static Hashtable _coreWnd2contextObject;
  protected static Vector _goMenuIds;
  protected static Vector _goMenuItems;
  protected static Vector _goMenuWindows;

  // Package vars
  protected WindowOpener _windowOpener;
  protected I18N _i18n;

  // Private var for object.
  private HistoryMod _thisModule;
  private String _moduleInfo;
  private String _version;
  private String _description;
  private String _authorEmailAddress;
  protected Core _core;
} // end of class: HistoryMod
