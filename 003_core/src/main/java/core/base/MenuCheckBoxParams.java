package core.base;

import java.awt.Component;

import javax.swing.JCheckBoxMenuItem;

/**
 * A menu item with a check mark, starting in the given state. Choosing it flips the state, then
 * posts a MenuItemChosenEvt; handlers read the state with getMenuItemState.
 */
public class MenuCheckBoxParams extends MenuItemParams
{
	public MenuCheckBoxParams(String text, int order, int mnemonic, boolean state)
	{
		super(text, order, mnemonic);

		_state = state;
	}

	public Component createMenuComponent(String menuSpec, String menuCommand, CoreMenuContainer cntr)
	{
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(_text, _state);

		setUp(item, menuSpec, menuCommand, cntr);

		return item;
	}

	public boolean equals(Object o)
	{
		return super.equals(o) && ((MenuCheckBoxParams)o)._state == _state;
	}

	protected boolean _state;
}
