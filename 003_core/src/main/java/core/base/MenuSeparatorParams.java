package core.base;

import java.awt.Component;

import javax.swing.JSeparator;

/**
 * A separator line placed by its order among the items of a menu.
 */
public class MenuSeparatorParams extends MenuItemParams
{
	public MenuSeparatorParams(int order)
	{
		super("", order);
	}

	public Component createMenuComponent(String menuSpec, String menuCommand, CoreMenuContainer cntr)
	{
		return new JSeparator();
	}
}
