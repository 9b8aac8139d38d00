/*
 * Marks that a menu item was chosen; it carries the item's spec and the window or popup holding
 * it.
 */
package core.event;

import core.base.CoreMenuContainer;

public class MenuItemChosenEvt extends MenuItemEvt
{
	public MenuItemChosenEvt()
	{
	}

	public MenuItemChosenEvt(String menuSpec, CoreMenuContainer menuContainer)
	{
		super(menuSpec, menuContainer);
	}
}
