package core.base;

/**
 * A menu item added to the application, a window type or a popup type.
 */
public class MenuItemInfo extends MenuInfo
{
	public MenuItemInfo(Module m, String menuItemSpec, MenuItemParams menuItemParams, int kind)
	{
		super(m, menuItemSpec, menuItemParams, kind);
	}

	public String getMenuItemSpec() { return getMenuSpec(); }

	public MenuItemParams getMenuItemParams() { return (MenuItemParams)getMenuParams(); }
}
