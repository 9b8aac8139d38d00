/*
 * Declares what a module can ask of the Core. It can post events of each kind, register and
 * unregister handlers for them, build menus, windows, popups and views, lock and unlock data
 * structures, and look up modules, strings and settings. A handler is named by its container
 * object plus a method name, and most registrations also take an execution type from the class
 * comment. getInstance is the only method with a body.
 */
package core.base;

import core.event.DataStructEvt;
import core.event.DataStructModifiedEvt;
import core.event.MenuItemEvt;
import core.event.ModuleEvt;
import core.event.PopupEvt;
import core.event.ViewEvt;
import core.event.WndEvt;
import core.exception.DSCreationXcp;
import core.exception.DSLockFailedXcp;
import core.exception.DSNotWLockedByModuleXcp;
import core.exception.DuplicateModuleNameXcp;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidDSEvtXcp;
import core.exception.InvalidDSHandleXcp;
import core.exception.InvalidDSLockModeXcp;
import core.exception.InvalidDSOwnerXcp;
import core.exception.InvalidDSTypeXcp;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidEvtXcp;
import core.exception.InvalidMenuItemEvtXcp;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleEvtXcp;
import core.exception.InvalidModuleNameXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidViewEvtXcp;
import core.exception.InvalidViewTypeXcp;
import core.exception.InvalidViewXcp;
import core.exception.InvalidWndEvtXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.InvalidWndXcp;
import core.exception.KeyNotFoundXcp;
import core.exception.PrelimCleanupFailedXcp;
import core.exception.WndCreationXcp;

import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.util.Enumeration;
import java.util.Vector;

/**
 * What the modules get from the Core: module events, menus, windows, popups, views, data
 * structures, strings and settings. CoreImp implements it; see there for each operation.
 * Execution types, given at registration, tell how a handler runs: 0 on the posting thread,
 * 2 on a thread of its own, 8 on the Swing thread (with 2: queued there), 0x10 on the posting
 * thread unless that is the Swing thread or 2 is set too, then on a thread of its own.
 */
public interface Core
{
	/** The Core of this program, the CoreImp constructed last. */
	public static Core getInstance()
	{
		// Delegates to the static CoreImp.getCore(), so a caller needs only this interface.
		return CoreImp.getCore();
	}

	public void setTrace(boolean value);

	public void registerPopupType(String popupType);

	/**
	 * A view type is registered under a window type, and either name can be rejected, as the two
	 * declared exceptions show.
	 */
	public void registerViewType(String wndType, String viewType) throws InvalidWndTypeXcp, InvalidViewTypeXcp;

	public void addCoreWndClass(Class wndClass);

	/**
	 * DuplicateModuleNameXcp is declared beside a plain Exception, so a name already taken is
	 * reported apart from other failures.
	 */
	public void addModuleClass(Class c) throws DuplicateModuleNameXcp, Exception;

	/**
	 * The four posting forms differ in name and in whether a target Module m is given. All declare
	 * EvtHandlersFailedXcp and InvalidParameterXcp.
	 */
	public void postModuleEvt(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	public void postModuleEvtBypassInterceptors(ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	public void postModuleEvtToModuleBypassInterceptors(Module m, ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	public void postModuleEvtToModule(Module m, ModuleEvt evt) throws EvtHandlersFailedXcp, InvalidParameterXcp;

	public void postDataStructEvt(DataStructEvt dsEvt);

	/**
	 * Takes the window and the spec of the menu item that fired there. InvalidWndXcp is declared
	 * for the window.
	 */
	public void postWndMenuItemEvt(CoreWnd menuItemFiredOnThisCoreWnd, String menuItemSpec, MenuItemEvt evt) throws InvalidWndXcp;

	/**
	 * Takes a CorePopup where the window form takes a CoreWnd, yet declares the same
	 * InvalidWndXcp.
	 */
	public void postPopupMenuItemEvt(CorePopup menuItemFiredOnThisCoreWnd, String menuItemSpec, MenuItemEvt evt) throws InvalidWndXcp;

	public void postViewEvt(CoreWnd coreWnd, CoreView coreView, ViewEvt evt);

	public void postWndEvt(CoreWnd coreWnd, WndEvt evt);

	public void postPopupEvt(CorePopup corePopup, PopupEvt evt);

	public void finalizeWndClassRegistration();

	public Vector getModuleInitXcps();

	public void instantiateModules() throws Exception;

	public void terminate() throws PrelimCleanupFailedXcp;

	public void addApplicationMenu(Module m, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void addApplicationMenuItem(Module m, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void addWndMenu(Module m, String windowType, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void addWndMenuItem(Module m, String windowType, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void addPopupMenu(Module m, String popupType, String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void addPopupMenuItem(Module m, String popupType, String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * Each registerForAll form takes its flags from the class comment. For example, 0x10 | 2 =
	 * 0x12 runs the handler on a thread of its own even when posted off the Swing thread, and 8 |
	 * 2 = 10 queues it on the Swing thread.
	 */
	public void registerForAllBaseEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllCoreEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllDSEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllMenuItemEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllModuleEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllViewEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllWndEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForAllPopupEvts(Module m, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidParameterXcp;

	public void registerForWndMenuItemEvt(Module m, String wndType, String menuItemSpecName, MenuItemEvt menuItemEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp;

	public void registerForPopupMenuItemEvt(Module m, String popupType, String menuItemSpecName, MenuItemEvt menuItemEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp;

	public void unregisterForPopupMenuItemEvt(Module m, String popupType, String menuItemSpecName, MenuItemEvt menuItemEvtInOut, Object handlerContainer, String evtHandlerMethodName) throws InvalidEvtHandlerXcp, InvalidEvtXcp, InvalidMenuItemXcp, InvalidWndTypeXcp;

	public void unregisterForWndMenuItemEvt(Module m, String wndType, String menuItemSpecName, MenuItemEvt menuItemEvtInOut, Object handlerContainer, String evtHandlerMethodName) throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp;

	public void registerForApplicationMenuItemEvt(Module m, String menuItemSpec, MenuItemEvt menuItemEvt, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidMenuItemXcp, InvalidWndTypeXcp, InvalidWndXcp;

	/**
	 * The three registerForViewEvt forms narrow from a window type, to one window and a view type,
	 * to one window and one view. Their declared exceptions move from InvalidViewTypeXcp to
	 * InvalidViewXcp to match.
	 */
	public void registerForViewEvt(Module m, String wndType, String viewType, ViewEvt viewEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void registerForViewEvt(Module m, CoreWnd coreWndInOut, String viewType, ViewEvt viewEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidViewTypeXcp, InvalidWndTypeXcp, InvalidWndXcp;

	public void registerForViewEvt(Module m, CoreWnd coreWndInOut, CoreView viewInOut, ViewEvt viewEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidViewXcp, InvalidWndTypeXcp, InvalidWndXcp;

	public String[] getWndTypes();

	/**
	 * One form takes a window type and declares InvalidWndTypeXcp; the other takes one window and
	 * declares InvalidWndXcp.
	 */
	public void registerForWndEvt(Module m, String windowType, WndEvt wndEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidWndTypeXcp;

	public void registerForWndEvt(Module m, CoreWnd coreWndInOut, WndEvt wndEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidWndXcp;

	public void registerForPopupEvt(Module m, String popupType, PopupEvt popupEvtInOut, Object handlerContainer, String evtHandlerMethodName, int executionType) throws InvalidWndTypeXcp;

	public Enumeration getAllWndInstances(String wndType) throws InvalidWndTypeXcp;

	/**
	 * Same as the two-argument form, with the show flag chosen by the caller.
	 */
	public CoreWnd createWnd(String wndType) throws InvalidWndTypeXcp, WndCreationXcp;

	public CoreWnd createWnd(String wndType, boolean show) throws InvalidWndTypeXcp, WndCreationXcp;

	public boolean destroyWnd(CoreWnd coreWnd) throws InvalidWndXcp;

	/**
	 * This form returns the CorePopup. The form below takes a position x, y and returns nothing.
	 */
	public CorePopup createPopup(CoreWnd coreWnd, CoreView view, String popupType, Component component);

	public void createPopup(CoreWnd coreWnd, CoreView view, String popupType, Component component, int x, int y);

	public void registerComponentForPopup(CoreWnd coreWnd, CoreView view, Component component, PopupChooser pc);

	public boolean canWndBeClosed(Module module, CoreWnd coreWnd);

	public void registerForWindowClosePolling(Module module, String wndType, Object pollHandlerContainer, String pollHandlerMethodName) throws InvalidWndTypeXcp;

	public void registerForApplicationMenuItemEnableVoting(Module module, String menuItemSpec, boolean initialVote) throws InvalidMenuItemXcp;

	public void registerForWndMenuItemEnableVoting(Module module, String wndType, String menuItemSpec, boolean initialVote) throws InvalidWndTypeXcp;

	public void registerForPopupMenuItemEnableVoting(Module module, String popupType, String menuItemSpec, boolean initialVote) throws InvalidWndTypeXcp;

	/**
	 * The three reportBug forms run from most detail (module name, address, subject, form name) to
	 * a module, a description and an exception.
	 */
	public void reportBug(String moduleName, String address, String subject, String description, String formName, Exception e, boolean showDialog);

	public void reportBug(Module module, String description, Exception e, boolean showDialog);

	public void reportBug(Module module, String description, Exception e);

	/**
	 * Only this form declares KeyNotFoundXcp. getString does not, and getStringDefault takes the
	 * value to use instead.
	 */
	public String getStringExact(Module module, String key) throws InvalidParameterXcp, KeyNotFoundXcp;

	public String getString(Module module, String key) throws InvalidParameterXcp;

	public String getStringDefault(Module module, String key, String defaultValue) throws InvalidParameterXcp;

	public EventDisp getEventDisp();

	public void setAppSettings(AppSettings appSettings);

	public AppSettings getAppSettings();

	/**
	 * The unregister forms mirror the register forms, without the Module and the execution type.
	 */
	public void unregisterForViewEvt(String wndType, String viewType, ViewEvt viewEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void unregisterForViewEvt(CoreWnd wndInOut, String viewType, ViewEvt viewEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewTypeXcp, InvalidWndXcp;

	public void unregisterForViewEvt(CoreWnd wndInOut, CoreView view, ViewEvt viewEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidEvtHandlerXcp, InvalidViewEvtXcp, InvalidViewXcp, InvalidWndXcp;

	public void unregisterForWndEvt(String wndType, WndEvt wndEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidWndEvtXcp, InvalidWndTypeXcp, InvalidEvtHandlerXcp;

	public void unregisterForWndEvt(CoreWnd wndInOut, WndEvt wndEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidWndEvtXcp, InvalidWndXcp, InvalidEvtHandlerXcp;

	public void unregisterForApplicationMenuItemEvt(Module m, String menuItemSpec, MenuItemEvt menuItemEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidEvtHandlerXcp, InvalidMenuItemXcp, InvalidMenuItemEvtXcp, InvalidModuleXcp, InvalidWndTypeXcp, InvalidWndXcp;

	public void unregisterForDataStructEvt(String dsType, DataStructEvt dsEvt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidDSTypeXcp, InvalidDSEvtXcp, InvalidEvtHandlerXcp;

	public void removeApplicationMenu(Module m, String menuSpec) throws InvalidMenuXcp, InvalidModuleXcp;

	public void removeApplicationMenuItem(Module m, String menuItemSpec) throws InvalidMenuItemXcp, InvalidModuleXcp;

	public void removeWndMenu(Module m, String windowType, String menuSpec) throws InvalidMenuXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	public void removeWndMenuItem(Module m, String windowType, String menuItemSpec) throws InvalidMenuItemXcp, InvalidModuleXcp, InvalidViewTypeXcp, InvalidWndTypeXcp;

	/**
	 * A data-structure type is mapped to a class name. createDS declares the exceptions of loading
	 * and instantiating a class by reflection.
	 */
	public void registerDSType(String dsType, String className) throws InvalidDSTypeXcp;

	public CoreDSHandle createDS(String dsType) throws ClassNotFoundException, DSCreationXcp, IllegalAccessException, InstantiationException, InvalidDSTypeXcp;

	/**
	 * Unlike createDS, this takes an object the caller already built and returns a handle for it.
	 */
	public CoreDSHandle addDSInstance(String dsType, Object dataStruct) throws InvalidDSTypeXcp;

	public Enumeration getDSHandles(String dsType) throws InvalidDSTypeXcp;

	/**
	 * DSNotWLockedByModuleXcp is declared, so destroying depends on which module holds the lock.
	 */
	public void destroyDS(Module m, CoreDSHandle handle) throws InvalidDSHandleXcp, DSNotWLockedByModuleXcp;

	/**
	 * The returned object is the one unlockDS takes back for the same handle and module, together
	 * with the DataStructModifiedEvt to post.
	 */
	public Object lockDS(CoreDSHandle handle, Module m, int lockMode, int timeout) throws DSLockFailedXcp, InvalidDSHandleXcp, InvalidDSLockModeXcp;

	public void unlockDS(CoreDSHandle handle, Object dataStruct, Module m, DataStructModifiedEvt dsModifiedEvt) throws InvalidDSHandleXcp, InvalidDSOwnerXcp;

	/**
	 * The window type is tied to a class given by name, hence ClassNotFoundException.
	 */
	public void registerWndType(String wndType, String staticRegisterViewTypesClassName) throws InvalidWndTypeXcp, ClassNotFoundException;

	public Module getModule(String moduleName) throws InvalidModuleNameXcp;

	public String[] getModuleList();

	/**
	 * Same parameters as registerForModuleEvt below. Unlike the other registrations, neither
	 * declares an exception.
	 */
	public void registerInterceptorForModuleEvt(Module m, ModuleEvt evt, Object evtHandlerContainer, String evtHandlerMethod, int executionType);

	public void registerForModuleEvt(Module m, ModuleEvt evt, Object evtHandlerContainer, String evtHandlerMethod, int executionType);

	/**
	 * Takes no Module, and declares InvalidEvtHandlerXcp and InvalidModuleEvtXcp for a handler or
	 * event that does not match.
	 */
	public void unregisterForModuleEvt(ModuleEvt evt, Object evtHandlerContainer, String evtHandlerMethod) throws InvalidEvtHandlerXcp, InvalidModuleEvtXcp;

	public void registerForDataStructEvt(Module m, String dsType, DataStructEvt dsEvt, Object evtHandlerContainer, String evtHandlerMethod, int executionType) throws InvalidDSTypeXcp;
}
