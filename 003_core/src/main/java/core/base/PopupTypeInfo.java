/*
 * Holds what modules register on a popup type: menus and menu items in the order added, the
 * modules voting on item enablement, and the handler tables for the popup's events and for each
 * menu item. Getters hand out enumerations over clones, so callers may store or remove entries
 * while iterating. CoreWndTypeInfo extends it and works on the protected fields directly.
 */
package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A registered popup type: its menus and menu items in the order added, the modules voting on
 * its items, and the handlers registered for its popup and menu item events.
 */
public class PopupTypeInfo
{
	public PopupTypeInfo(String type, CoreImp core)
	{
		_type = type;
		_core = core;
	}

	public Enumeration getMenus() { return ((Vector)_menus.clone()).elements(); }

	public Enumeration getMenuItems() { return ((Vector)_menuItems.clone()).elements(); }

	public void storeMenuInfo(MenuInfo menuInfo) { _menus.addElement(menuInfo); }

	public void storeMenuItemInfo(MenuItemInfo menuItemInfo) { _menuItems.addElement(menuItemInfo); }

	public MenuInfo getMenuInfo(String menuSpec) { return find(_menus, menuSpec); }

	/**
	 * The cast holds because storeMenuItemInfo only adds MenuItemInfo entries to _menuItems.
	 */
	public MenuItemInfo getMenuItemInfo(String menuItemSpec) { return (MenuItemInfo)find(_menuItems, menuItemSpec); }

	public Enumeration getRegisteredVoters() { return ((Vector)_voters.clone()).elements(); }

	public void addMenuItemEnableVote(Module module, String menuItemSpec, boolean initialVote)
	{
		_voters.addElement(new RegisteredVoterInfo(module, menuItemSpec, initialVote));
	}

	public Hashtable getPopupEvtsHashtable() { return _evts; }

	/** Created at first use. */
	public Hashtable getMenuItemEvtsHashtable(String menuItemSpec)
	{
		return tableFor(_menuItemEvts, menuItemSpec);
	}

	/**
	 * Locking the outer table makes get-then-put one step: two threads asking for the same new key
	 * both get the same inner table, instead of one put replacing a table the other already
	 * filled.
	 */
	static Hashtable tableFor(Hashtable tables, String key)
	{
		synchronized(tables){

			Hashtable table = (Hashtable)tables.get(key);

			if(table == null){

				table = new Hashtable(3);

				tables.put(key, table);
			}

			return table;
		}
	}

	/**
	 * Linear scan comparing specs with equals; the first match wins, and null comes back when none
	 * matches.
	 */
	static MenuInfo find(Vector infos, String menuSpec)
	{
		for(Enumeration e = infos.elements(); e.hasMoreElements(); ){

			MenuInfo info = (MenuInfo)e.nextElement();

			if(info.getMenuSpec().equals(menuSpec)){

				return info;
			}
		}

		return null;
	}

	protected String _type;
	protected CoreImp _core;
	protected Vector _menus = new Vector();
	protected Vector _menuItems = new Vector();
	protected Vector _voters = new Vector();
	protected Hashtable _evts = new Hashtable(5);
	protected Hashtable _menuItemEvts = new Hashtable(5);
}
