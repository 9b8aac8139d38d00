/*
 * Marks the selection of a menu item, with its menu spec and the container that holds it.
 */
package core.event;

import core.base.CoreMenuContainer;

public class MenuItemSelectedEvt extends MenuItemEvt
{
	public MenuItemSelectedEvt()
	{
	}

	public MenuItemSelectedEvt(String menuSpec, CoreMenuContainer menuContainer)
	{
		super(menuSpec, menuContainer);
	}
}
