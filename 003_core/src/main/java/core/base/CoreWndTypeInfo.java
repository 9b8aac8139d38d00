package core.base;

import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A registered window type: its class, view types and windows. Like a popup type it keeps its
 * own menus, menu items and voters, and its handlers; the application menus live in CoreImp and
 * are given to each window of every type.
 */
public class CoreWndTypeInfo extends PopupTypeInfo
{
	public CoreWndTypeInfo(String wndType, Class wndClass, CoreImp core)
	{
		super(wndType, core);

		_wndClass = wndClass;
	}

	public String getWndType() { return _type; }

	public Hashtable getWndEvtsHashtable() { return _evts; }

	/** Returns 0 when added, 1 when the view type was already there. */
	public int addViewType(String viewType)
	{
		if(_viewTypes.get(viewType) != null){

			return 1;
		}

		_viewTypes.put(viewType, new ViewTypeInfo(viewType));

		return 0;
	}

	public ViewTypeInfo getViewTypeInfo(String viewType)
	{
		return (ViewTypeInfo)_viewTypes.get(viewType);
	}

	public Vector getWndInstInfos() { return (Vector)_wndInstInfos.clone(); }

	public WndInstInfo getWndInstInfo(CoreWnd coreWnd)
	{
		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			WndInstInfo info = (WndInstInfo)e.nextElement();

			if(info.getCoreWnd() == coreWnd){

				return info;
			}
		}

		return null;
	}

	/**
	 * Creates a window through the class's constructor taking the Core, gives it the application
	 * menus and this type's menus (shallower menus first), then the menu items and the votes,
	 * calls init(show) and posts a WndCreatedEvt. A menu that fails to add is printed and
	 * skipped.
	 */
	public CoreWnd createWnd(boolean show) throws Exception
	{
		CoreWnd wnd = (CoreWnd)_wndClass.getConstructor(new Class[]{Core.class}).newInstance(new Object[]{_core});

		_wndInstInfos.addElement(new WndInstInfo(wnd));

		Vector menus = new Vector();

		for(Enumeration e = CoreImp.getApplicationMenus(); e.hasMoreElements(); ){

			menus.addElement(e.nextElement());
		}

		for(Enumeration e = getMenus(); e.hasMoreElements(); ){

			menus.addElement(e.nextElement());
		}

		for(int depth = 1; !menus.isEmpty(); depth++){

			for(int i = 0; i < menus.size(); ){

				MenuInfo info = (MenuInfo)menus.elementAt(i);

				if(CoreMenu.menuSpecToArray(info.getMenuSpec()).length <= depth){

					giveMenu(wnd, info);

					menus.removeElementAt(i);

				}else{

					i++;
				}
			}
		}

		for(Enumeration e = CoreImp.getApplicationMenuItems(); e.hasMoreElements(); ){

			giveMenu(wnd, (MenuInfo)e.nextElement());
		}

		for(Enumeration e = getMenuItems(); e.hasMoreElements(); ){

			giveMenu(wnd, (MenuInfo)e.nextElement());
		}

		for(Enumeration e = getRegisteredVoters(); e.hasMoreElements(); ){

			RegisteredVoterInfo voter = (RegisteredVoterInfo)e.nextElement();

			try{
				wnd.registerForMenuItemEnableVoting(voter.getModule(), voter.getMenuSpec(), voter.getInitialVote());
			}catch(Exception xcp){
				xcp.printStackTrace();
			}
		}

		wnd.init(show);

		_core.postWndEvt(wnd, new WndCreatedEvt(wnd));

		return wnd;
	}

	private static void giveMenu(CoreWnd wnd, MenuInfo info)
	{
		try{
			if(info instanceof MenuItemInfo){

				wnd.addMenuItem(info.getMenuSpec(), ((MenuItemInfo)info).getMenuItemParams());

			}else{

				wnd.addMenu(info.getMenuSpec(), info.getMenuParams());
			}
		}catch(Exception xcp){

			System.out.println("Error while adding " + info.getMenuSpec() + " to a " + wnd.getContainerType());
			xcp.printStackTrace();
		}
	}

	/**
	 * Destroys the window, posts a WndClosedEvt to the handlers of the type and of the window,
	 * then forgets the window.
	 */
	public void deleteWnd(CoreWnd coreWnd)
	{
		coreWnd.destroy();

		_core.postWndEvt(coreWnd, new WndClosedEvt(coreWnd));

		_wndInstInfos.removeElement(getWndInstInfo(coreWnd));
	}

	/** Gives a new application menu to the windows of this type. */
	public void addMenuFromMenuInfo(MenuInfo menuInfo)
	{
		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			giveMenu(((WndInstInfo)e.nextElement()).getCoreWnd(), menuInfo);
		}
	}

	public void addMenuItemFromMenuItemInfo(MenuItemInfo menuItemInfo)
	{
		addMenuFromMenuInfo(menuItemInfo);
	}

	public void storeMenuInfo(MenuInfo menuInfo)
	{
		super.storeMenuInfo(menuInfo);

		addMenuFromMenuInfo(menuInfo);
	}

	public void storeMenuItemInfo(MenuItemInfo menuItemInfo)
	{
		super.storeMenuItemInfo(menuItemInfo);

		addMenuFromMenuInfo(menuItemInfo);
	}

	public void addMenuItemEnableVote(Module module, String menuItemSpec, boolean initialVote)
	{
		super.addMenuItemEnableVote(module, menuItemSpec, initialVote);

		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			try{
				((WndInstInfo)e.nextElement()).getCoreWnd().registerForMenuItemEnableVoting(module, menuItemSpec, initialVote);
			}catch(Exception xcp){
				xcp.printStackTrace();
			}
		}
	}

	public void removeMenuInfo(String menuSpec)
	{
		_menus.removeElement(getMenuInfo(menuSpec));

		removeMenuFromCoreWnds(menuSpec);
	}

	public void removeMenuItemInfo(String menuItemSpec)
	{
		_menuItems.removeElement(getMenuItemInfo(menuItemSpec));

		removeMenuItemFromCoreWnds(menuItemSpec);
	}

	public void removeMenuFromCoreWnds(String menuSpec)
	{
		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			try{
				((WndInstInfo)e.nextElement()).getCoreWnd().removeMenu(menuSpec);
			}catch(Exception xcp){
				xcp.printStackTrace();
			}
		}
	}

	public void removeMenuItemFromCoreWnds(String menuItemSpec)
	{
		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			try{
				((WndInstInfo)e.nextElement()).getCoreWnd().removeMenuItem(menuItemSpec);
			}catch(Exception xcp){
				xcp.printStackTrace();
			}
		}
	}

	/** Adds every event table of this type and of its windows to the vector. */
	public void addEvtHierarchies(Vector tables)
	{
		tables.addElement(_evts);

		for(Enumeration e = _menuItemEvts.elements(); e.hasMoreElements(); ){

			tables.addElement(e.nextElement());
		}

		for(Enumeration e = _viewTypes.elements(); e.hasMoreElements(); ){

			tables.addElement(((ViewTypeInfo)e.nextElement()).getViewEvtsHashtable());
		}

		for(Enumeration e = _wndInstInfos.elements(); e.hasMoreElements(); ){

			((WndInstInfo)e.nextElement()).addEvtHierarchies(tables);
		}
	}

	private Class _wndClass;
	private Hashtable _viewTypes = new Hashtable(3);
	private Vector _wndInstInfos = new Vector();
}
