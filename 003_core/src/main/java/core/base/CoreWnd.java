package core.base;

import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.event.WndEvt;
import core.event.WndHiddenEvt;
import core.event.WndOpenedEvt;
import core.event.WndShownEvt;
import core.event.WndTitleChangedEvt;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidViewAreaXcp;
import core.exception.InvalidViewTypeXcp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

/**
 * A window of a type registered with the Core (see CoreImp.addCoreWndClass). The Core creates it
 * through a public constructor taking the Core, gives it the menus and menu items of the
 * application and of its type, then calls init. It shows itself through a CoreFrame: contents go
 * in getContentPane(), below the tool bar. Its window events are posted to the handlers
 * registered for its type and for it; closing it asks the Core to destroy it, which polls the
 * close handlers first.
 *
 * A subclass gives its type name through public static String getStaticWndType() and
 * getContainerType(), and may register view types in public static void registerViewTypes(Core).
 */
public class CoreWnd implements CoreMenuContainer
{
	/**
	 * A tool bar item, in its order, with the group it was added under (null when none).
	 */
	public static class ToolbarCompInfo
	{
		public Component comp;
		public int order;
		public int nSelectable;
		public String group;
	}

	public CoreWnd(Core core)
	{
		_core = core;

		_frame = new CoreFrame("", this);

		_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		if(_defaultFrameIcon != null){

			_frame.setIconImage(_defaultFrameIcon);
		}

		_frame.getContentPane().setLayout(new BorderLayout());

		_frame.getContentPane().add(_contentPane, BorderLayout.CENTER);

		_frame.addWindowListener(new WindowAdapter(){

			public void windowOpened(WindowEvent e)
			{
				if(_packWhenOpened){

					_frame.pack();
				}

				post(new WndOpenedEvt(CoreWnd.this));
			}

			public void windowActivated(WindowEvent e) { post(new WndActivatedEvt(CoreWnd.this)); }

			public void windowClosing(WindowEvent e)
			{
				try{
					_core.destroyWnd(CoreWnd.this);
				}catch(Exception xcp){
					xcp.printStackTrace();
				}
			}
		});

		_frame.addComponentListener(new ComponentAdapter(){

			public void componentShown(ComponentEvent e) { post(new WndShownEvt(CoreWnd.this)); }

			public void componentHidden(ComponentEvent e) { post(new WndHiddenEvt(CoreWnd.this)); }
		});
	}

	/** The icon every CoreWnd created afterwards shows. */
	public static void setDefaultFrameIcon(Image image)
	{
		_defaultFrameIcon = image;
	}

	/** Window types without views register none. */
	public static void registerViewTypes(Core core) throws Exception
	{
	}

	public String getContainerType()
	{
		return getClass().getName();
	}

	/**
	 * Called by the Core once the menus are in place: lays the window out and shows it if asked.
	 */
	public void init(boolean visible)
	{
		rebuildMenuBar();

		if(_frame.getWidth() == 0 || _frame.getHeight() == 0){

			_frame.pack();
		}

		if(_restrictedArea != null){

			_frame.setBounds(_frame.getBounds().intersection(_restrictedArea));
		}

		_frame.setVisible(visible);
	}

	/**
	 * Called by the Core when the window is destroyed, whichever way it was closed (its close box,
	 * a menu's Close), once the close handlers agreed.
	 */
	public void destroy()
	{
		post(new WndClosingEvt(this));

		_frame.dispose();
	}

	/**
	 * When restrict is true, init keeps the window inside the area (such as the visible part of a
	 * display) when it opens.
	 */
	public void restrictSizeToVisibleAreaOnOpen(boolean restrict, Rectangle area)
	{
		_restrictedArea = restrict ? area : null;
	}

	/** When true, the window takes the size its contents want as it opens. */
	public void packWhenOpened(boolean pack)
	{
		_packWhenOpened = pack;
	}

	private void post(WndEvt evt)
	{
		_core.postWndEvt(this, evt);
	}

	//------------------------------------------------------------------------
	// The frame.
	//------------------------------------------------------------------------
	public CoreFrame getDialogParentFrame() { return _frame; }

	public CoreFrame getFrame() { return _frame; }

	public void setIcon(Image image) { _frame.setIconImage(image); }

	public Container getContentPane() { return _contentPane; }

	public String getTitle() { return _frame.getTitle(); }

	public void setTitle(String title)
	{
		_frame.setTitle(title);

		post(new WndTitleChangedEvt(this));
	}

	protected void setDefaultCloseOperation(int op) { _frame.setDefaultCloseOperation(op); }

	public void setVisible(boolean visible) { _frame.setVisible(visible); }

	public boolean isShowing() { return _frame.isShowing(); }

	public void toFront() { _frame.toFront(); }

	public void pack() { _frame.pack(); }

	public Rectangle getBounds() { return _frame.getBounds(); }

	public Point getLocation() { return _frame.getLocation(); }

	public void setLocation(int x, int y) { _frame.setLocation(x, y); }

	public Dimension getSize() { return _frame.getSize(); }

	public void setSize(int width, int height) { _frame.setSize(width, height); }

	//------------------------------------------------------------------------
	// Menus, built by the Core.
	//------------------------------------------------------------------------
	void addMenu(String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp
	{
		_rootMenu.addMenu(menuSpec, menuParams);

		rebuildMenuBar();
	}

	void addMenuItem(String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp
	{
		_rootMenu.addMenuItem(menuItemSpec, menuItemParams);

		rebuildMenuBar();
	}

	void removeMenu(String menuSpec) throws InvalidMenuXcp
	{
		_rootMenu.removeMenu(menuSpec);

		rebuildMenuBar();
	}

	void removeMenuItem(String menuItemSpec) throws InvalidMenuItemXcp
	{
		_rootMenu.removeMenuItem(menuItemSpec);

		rebuildMenuBar();
	}

	void registerForMenuItemEnableVoting(Module m, String menuItemSpec, boolean initialVote) throws InvalidMenuItemXcp
	{
		_rootMenu.registerForMenuItemEnableVoting(m, menuItemSpec, initialVote);
	}

	private void rebuildMenuBar()
	{
		JMenuBar menuBar = _frame.getJMenuBar();

		if(menuBar == null){

			menuBar = new JMenuBar();

			_frame.setJMenuBar(menuBar);
		}

		menuBar.removeAll();

		for(Enumeration e = _rootMenu.getMenusOrdered(); e.hasMoreElements(); ){

			Object o = e.nextElement();

			menuBar.add(o instanceof CoreMenu ? (Component)((CoreMenu)o).getMenuContainer() : ((CoreMenuItem)o).getMenuComponent());
		}

		menuBar.revalidate();
	}

	public boolean setMenuItemEnableVote(Module m, String menuSpec, boolean vote) throws InvalidModuleXcp, InvalidMenuItemXcp
	{
		return _rootMenu.setMenuItemEnableVote(m, menuSpec, vote);
	}

	public boolean getMenuItemEnableVote(Module m, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp
	{
		return _rootMenu.getMenuItemEnableVote(m, menuSpec);
	}

	public void setMenuItemState(Module m, String menuSpec, boolean state) throws InvalidModuleXcp, InvalidMenuItemXcp
	{
		_rootMenu.setMenuItemState(m, menuSpec, state);
	}

	public boolean getMenuItemState(Module m, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp
	{
		return _rootMenu.getMenuItemState(m, menuSpec);
	}

	//------------------------------------------------------------------------
	// The tool bar, above the contents; items are kept by order.
	//------------------------------------------------------------------------
	public void addToolBarItem(Component comp, int order, int pos)
	{
		addToolBarItem(comp, order, pos, 0, null);
	}

	/**
	 * Places the item after the items of lower or equal order, or at pos among them when pos is
	 * not -1.
	 */
	public void addToolBarItem(Component comp, int order, int pos, int nSelectable, String group)
	{
		if(_toolBar == null){

			_toolBar = new JToolBar();

			_toolBar.setFloatable(false);

			_frame.getContentPane().add(_toolBar, BorderLayout.NORTH);
		}

		// a component already in the bar moves to its new place
		removeToolBarItem(comp);

		ToolbarCompInfo info = new ToolbarCompInfo();

		info.comp = comp;
		info.order = order;
		info.nSelectable = nSelectable;
		info.group = group;

		int index = 0;

		while(index < _toolBarItems.size() && ((ToolbarCompInfo)_toolBarItems.elementAt(index)).order <= order){

			index++;
		}

		if(pos >= 0 && pos < index){

			index = pos;
		}

		_toolBarItems.insertElementAt(info, index);

		_toolBar.add(comp, index);

		_toolBar.revalidate();
	}

	public void removeToolBarItem(Component comp)
	{
		// an item that another window's bar has taken since is forgotten too
		for(int i = _toolBarItems.size() - 1; i >= 0; i--){

			Component item = ((ToolbarCompInfo)_toolBarItems.elementAt(i)).comp;

			if(item == comp || item.getParent() != _toolBar){

				_toolBarItems.removeElementAt(i);

				_toolBar.remove(item);
			}
		}

		if(_toolBar != null){

			_toolBar.revalidate();

			_toolBar.repaint();
		}
	}

	/** Removes the items added under the group. */
	public void removeToolBarItems(String group)
	{
		for(Enumeration items = getToolBarItems(); items.hasMoreElements(); ){

			ToolbarCompInfo info = (ToolbarCompInfo)items.nextElement();

			if(group.equals(info.group)){

				removeToolBarItem(info.comp);
			}
		}
	}

	public Enumeration getToolBarItems()
	{
		return ((Vector)_toolBarItems.clone()).elements();
	}

	//------------------------------------------------------------------------
	// View areas, each showing one view of the types added to it.
	//------------------------------------------------------------------------
	public void addViewArea(String viewAreaName)
	{
		_viewAreas.put(viewAreaName, new CoreViewArea());
	}

	/** Adds a view of the type to the area and makes it the area's active view. */
	public CoreView addViewType(String viewAreaName, String viewType) throws InvalidViewAreaXcp
	{
		return getViewArea(viewAreaName).addView(viewType);
	}

	public Container getViewAreaContainer(String viewAreaName) throws InvalidViewAreaXcp
	{
		return getViewArea(viewAreaName).getContainer();
	}

	/** Null when the area holds no view of the type. */
	public Enumeration getViewsFromViewArea(String viewAreaName, String viewType) throws InvalidViewAreaXcp
	{
		return getViewArea(viewAreaName).getViews(viewType);
	}

	private CoreViewArea getViewArea(String viewAreaName) throws InvalidViewAreaXcp
	{
		CoreViewArea area = (CoreViewArea)_viewAreas.get(viewAreaName);

		if(area == null){

			throw new InvalidViewAreaXcp("No view area " + viewAreaName);
		}

		return area;
	}

	/**
	 * The active view of the area holding the keyboard focus, else of the first area with one;
	 * null for a window without views.
	 */
	public CoreView getViewInFocus()
	{
		CoreView found = null;

		Component focused = _frame.getFocusOwner();

		for(Enumeration areas = _viewAreas.elements(); areas.hasMoreElements(); ){

			CoreViewArea area = (CoreViewArea)areas.nextElement();

			if(area.getActiveView() != null && (found == null ||
					(focused != null && area.getContainer().isAncestorOf(focused)))){

				found = area.getActiveView();
			}
		}

		return found;
	}

	boolean hasView(CoreView view)
	{
		for(Enumeration areas = _viewAreas.elements(); areas.hasMoreElements(); ){

			Enumeration views = ((CoreViewArea)areas.nextElement()).getViews(view.getViewType());

			while(views != null && views.hasMoreElements()){

				if(views.nextElement() == view){

					return true;
				}
			}
		}

		return false;
	}

	protected Core _core;

	private static Image _defaultFrameIcon;

	private CoreFrame _frame;

	private JPanel _contentPane = new JPanel(new BorderLayout());

	private CoreMenu _rootMenu = new CoreMenu(this);

	private JToolBar _toolBar;

	private Vector _toolBarItems = new Vector();

	private Hashtable _viewAreas = new Hashtable(3);

	private Rectangle _restrictedArea;

	private boolean _packWhenOpened;
}
