package core.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One window of a registered type, with the handlers registered on it alone: for its window
 * events, its menu items, its view types and its views.
 */
public class WndInstInfo
{
	public WndInstInfo(CoreWnd coreWnd)
	{
		_coreWnd = coreWnd;
	}

	public CoreWnd getCoreWnd() { return _coreWnd; }

	public Hashtable getWndEvtsHashtable() { return _wndEvts; }

	/** Created at first use. */
	public Hashtable getMenuItemEvtsHashtable(String menuItemSpec)
	{
		return PopupTypeInfo.tableFor(_menuItemEvts, menuItemSpec);
	}

	public ViewTypeInfo getViewTypeInfo(String viewType)
	{
		return (ViewTypeInfo)_viewTypes.get(viewType);
	}

	/** Returns 0 when added, 1 when the view type was already there. */
	public int addViewType(String viewType)
	{
		if(_viewTypes.get(viewType) != null){

			return 1;
		}

		_viewTypes.put(viewType, new ViewTypeInfo(viewType));

		return 0;
	}

	/** The info of one of this window's views, created at first use; null for another view. */
	public ViewInstInfo getViewInstInfo(CoreView coreView)
	{
		ViewInstInfo info = (ViewInstInfo)_viewInsts.get(coreView);

		if(info == null && _coreWnd.hasView(coreView)){

			info = new ViewInstInfo(coreView);

			_viewInsts.put(coreView, info);
		}

		return info;
	}

	/** Adds every event table of this window to the vector. */
	void addEvtHierarchies(Vector tables)
	{
		tables.addElement(_wndEvts);

		for(Enumeration e = _menuItemEvts.elements(); e.hasMoreElements(); ){

			tables.addElement(e.nextElement());
		}

		for(Enumeration e = _viewTypes.elements(); e.hasMoreElements(); ){

			tables.addElement(((ViewTypeInfo)e.nextElement()).getViewEvtsHashtable());
		}

		for(Enumeration e = _viewInsts.elements(); e.hasMoreElements(); ){

			tables.addElement(((ViewInstInfo)e.nextElement()).getViewEvtsHashtable());
		}
	}

	private CoreWnd _coreWnd;
	private Hashtable _wndEvts = new Hashtable(5);
	private Hashtable _menuItemEvts = new Hashtable(5);
	private Hashtable _viewTypes = new Hashtable(3);
	private Hashtable _viewInsts = new Hashtable(3);
}
