/*
 * A popup menu that keeps its own menu tree under one root CoreMenu and turns it into Swing
 * components. Each added menu or menu item goes into the tree first, then the whole popup is
 * rebuilt from the tree's ordered top-level entries. Item states and enable votes are read and set
 * on the tree alone, so they need no rebuild. Opening, closing and menu item events all go through
 * the Core, tagged with this popup.
 */
package core.base;

import core.event.MenuItemEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.exception.InvalidMenuItemParamXcp;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidMenuParamXcp;
import core.exception.InvalidMenuXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidWndXcp;

import java.awt.Component;
import java.util.Enumeration;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A popup menu of a registered popup type, built by CoreImp.createPopup over a component of a
 * window's view. Showing it posts a PopupOpeningEvt first, so that handlers can set its items;
 * its closing posts a PopupClosingEvt.
 */
public class CorePopup extends JPopupMenu implements CoreMenuContainer
{
	public CorePopup(CoreImp core, CoreWnd coreWnd, CoreView view, String popupType, Component component)
	{
		_core = core;
		_coreWnd = coreWnd;
		_popupType = popupType;
		_component = component;

		// Only the will-become-invisible notice posts an event; the other two notices are ignored.
		addPopupMenuListener(new PopupMenuListener(){

			public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }

			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				_core.postPopupEvt(CorePopup.this, new PopupClosingEvt(CorePopup.this));
			}

			public void popupMenuCanceled(PopupMenuEvent e) { }
		});
	}

	public String getContainerType() { return _popupType; }

	public String getTitle() { return getLabel(); }

	/** The window whose view the popup was opened over. */
	public CoreWnd getComponentsWindow() { return _coreWnd; }

	/** The component the popup was opened over. */
	public Component getPopupComponent() { return _component; }

	public void show(Component invoker, int x, int y)
	{
		// The opening event goes out before super.show, ahead of the menu appearing.
		_core.postPopupEvt(this, new PopupOpeningEvt(this));

		super.show(invoker, x, y);
	}

	/** Posts a menu item event of this popup, as choosing the item does. */
	public void postMenuItemEvt(String menuSpec, MenuItemEvt evt)
	{
		// Marks this popup as the event's container before it is handed to the Core.
		evt.menuContainer = this;

		try{
			_core.postPopupMenuItemEvt(this, menuSpec, evt);
		}catch(InvalidWndXcp xcp){
			xcp.printStackTrace();
		}
	}

	void addMenu(String menuSpec, MenuParams menuParams) throws InvalidMenuXcp, InvalidMenuParamXcp
	{
		_rootMenu.addMenu(menuSpec, menuParams);

		// Rebuilt after each change so the shown menu matches the tree.
		rebuild();
	}

	void addMenuItem(String menuItemSpec, MenuItemParams menuItemParams) throws InvalidMenuItemXcp, InvalidMenuItemParamXcp
	{
		_rootMenu.addMenuItem(menuItemSpec, menuItemParams);

		rebuild();
	}

	void registerForMenuItemEnableVoting(Module m, String menuItemSpec, boolean initialVote) throws InvalidMenuItemXcp
	{
		// Voting changes no structure, so unlike the add methods this needs no rebuild.
		_rootMenu.registerForMenuItemEnableVoting(m, menuItemSpec, initialVote);
	}

	private void rebuild()
	{
		// Clears every component first, so each rebuild adds each entry exactly once.
		removeAll();

		for(Enumeration e = _rootMenu.getMenusOrdered(); e.hasMoreElements(); ){

			Object o = e.nextElement();

			// A top-level entry is either a submenu, added through its container, or a lone item;
			// any other type fails the cast.
			add(o instanceof CoreMenu ? (Component)((CoreMenu)o).getMenuContainer() : ((CoreMenuItem)o).getMenuComponent());
		}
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

	private CoreImp _core;
	private CoreWnd _coreWnd;
	private String _popupType;
	private Component _component;
	private CoreMenu _rootMenu = new CoreMenu(this);
}
