package core.base;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A menu added to the application, a window type or a popup type, with the modules that added it
 * (the first one first).
 */
public class MenuInfo
{
	public static final int APPLICATION = 0;
	public static final int WINDOW = 1;
	public static final int POPUP = 2;

	public MenuInfo(Module m, String menuSpec, MenuParams menuParams, int kind)
	{
		_modules.addElement(m);
		_menuSpec = menuSpec;
		_menuParams = menuParams;
		_kind = kind;
	}

	public String getMenuSpec() { return _menuSpec; }

	public MenuParams getMenuParams() { return _menuParams; }

	public Module getModule() { return (Module)_modules.firstElement(); }

	/** A copy, so that callers may add or remove modules while enumerating. */
	public Enumeration getModules() { return ((Vector)_modules.clone()).elements(); }

	public void addModule(Module m) { _modules.addElement(m); }

	public void removeModule(Module m) { _modules.removeElement(m); }

	private Vector _modules = new Vector(1);
	private String _menuSpec;
	private MenuParams _menuParams;
	private int _kind;
}
