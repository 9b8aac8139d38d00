package core.event;

import core.base.CoreMenuContainer;

/**
 * An event on a menu item: its menu spec and the window or popup holding it.
 */
public class MenuItemEvt extends CoreEvt
{
	public MenuItemEvt()
	{
	}

	public MenuItemEvt(String menuSpec, CoreMenuContainer menuContainer)
	{
		this.menuSpec = menuSpec;
		this.menuContainer = menuContainer;
	}

	public String menuSpec;

	public CoreMenuContainer menuContainer;
}
