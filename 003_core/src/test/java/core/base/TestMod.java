/*
 * Records, in the shared LOG, each lifecycle phase the Core calls on a module and each event its
 * handler receives, so tests can assert the exact order of calls. start builds a CoreImp the way
 * the program does, then empties LOG so a test sees only what follows. Each module registers
 * handle for CoreInitCompletedEvt in addEvtHandlers, using the Core saved by initialize.
 * refuseTerminate and NoExit let tests drive and survive the Core's termination path.
 */
package core.base;

import core.event.CoreInitCompletedEvt;

import edu.cyverix.utils.AppSettings;

import java.io.Serializable;
import java.security.Permission;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Test modules: each phase the Core calls, and each event a handler gets, is written to LOG.
 */
public class TestMod implements Module
{
	/**
	 * Static, so it is shared by every module instance and persists between tests; phases are
	 * logged as "ModA.initialize" and events as "ModA:CoreInitCompletedEvt".
	 */
	public static final Vector LOG = new Vector();

	/**
	 * Only ModB reads this flag, in okToTerminate.
	 */
	public static boolean refuseTerminate;

	public static class ModA extends TestMod { }

	public static class ModB extends TestMod { }

	/** Named like ModA, ignoring case. */
	public static class ModADup extends TestMod { public String getName() { return "MODA"; } }

	/**
	 * Only put stores a value; defaults and transient values are dropped, and removeTransient
	 * always returns null.
	 */
	public static class Settings extends Hashtable implements AppSettings
	{
		public void put(Object key, Serializable value) { super.put(key, value); }
		public void putDefault(Object key, Serializable value) { }
		public void putTransient(Object key, Serializable value) { }
		public void putTransientDefault(Object key, Serializable value) { }
		public Object removeTransient(Object key) { return null; }
		public String getWorkingDirectory() { return "."; }
	}

	/** Turns System.exit, which the Core's terminate ends with, into a SecurityException. */
	public static class NoExit extends SecurityManager
	{
		/**
		 * Left empty so every permission except exit is granted.
		 */
		public void checkPermission(Permission p) { }
		public void checkExit(int status) { throw new SecurityException("exit " + status); }
	}

	/** A Core started as the program starts it, with these module classes. */
	public static CoreImp start(Class[] modules, Class[] wnds, AppSettings settings) throws Exception
	{
		CoreImp core = new CoreImp();
		core.setAppSettings(settings);
		for(int i = 0; i < modules.length; i++) core.addModuleClass(modules[i]);
		for(int i = 0; i < wnds.length; i++) core.addCoreWndClass(wnds[i]);
		core.finalizeWndClassRegistration();
		core.instantiateModules();
		// Drops whatever setup logged, so assertions start from the first call made after start.
		LOG.clear();
		return core;
	}

	/** Handler of every test: logs "module:event class" (or the menu spec of menu events). */
	public void handle(BaseEvt evt)
	{
		String what = evt.getClass().getSimpleName();
		if(evt instanceof core.event.MenuItemEvt) what += " " + ((core.event.MenuItemEvt)evt).menuSpec;
		LOG.addElement(getName() + ":" + what);
		// Keeps the most recent event so a test can inspect its fields after the log shows it
		// arrived.
		last = evt;
	}

	public BaseEvt last;

	/**
	 * Set by initialize; addEvtHandlers dereferences it, so initialize must come first.
	 */
	protected Core _core;

	private void log(String phase) { LOG.addElement(getName() + "." + phase); }

	public String getName() { return getClass().getSimpleName(); }
	public String getVersion() { return "1"; }
	public String getDescription() { return "test module"; }
	public String getAuthorAddress() { return "author@example.org"; }
	public void initialize(Core core) throws Exception { _core = core; log("initialize"); }
	public void registerDSTypes() throws Exception { log("registerDSTypes"); }
	public void registerPopupTypes() throws Exception { log("registerPopupTypes"); }
	public void addMenus() throws Exception { log("addMenus"); }
	public void addEvtHandlers() throws Exception { log("addEvtHandlers"); _core.registerForModuleEvt(this, new CoreInitCompletedEvt(), this, "handle", 0); }
	public void addDSInstances() throws Exception { log("addDSInstances"); }
	public void getFromCore() throws Exception { log("getFromCore"); }
	public void initCompleted() { log("initCompleted"); }
	/**
	 * With refuseTerminate set, ModB answers false and ModA true, so termination can be vetoed by
	 * one module.
	 */
	public boolean okToTerminate() { log("okToTerminate"); return !(refuseTerminate && this instanceof ModB); }
	public void preliminaryCleanup() { log("preliminaryCleanup"); }
	public void finalCleanup() { log("finalCleanup"); }
}
