package core.base;

import java.awt.Component;

import javax.swing.JMenu;

/**
 * How a menu looks: its text, its place among its siblings (lower orders first) and its mnemonic
 * key code (0 for none). Two params of the same class are equal when all of these are.
 */
public class MenuParams implements Cloneable
{
	public MenuParams(String text, int order)
	{
		this(text, order, 0);
	}

	public MenuParams(String text, int order, int mnemonic)
	{
		_text = text;
		_order = order;
		_mnemonic = mnemonic;
	}

	public int getOrder() { return _order; }

	public Component createMenuComponent(String menuSpec, String menuCommand, CoreMenuContainer cntr)
	{
		JMenu menu = new JMenu(_text);

		menu.setActionCommand(menuCommand);

		if(_mnemonic != 0){

			menu.setMnemonic(_mnemonic);
		}

		return menu;
	}

	public Component createPopupMenuComponent(String menuSpec, String menuCommand, CoreMenuContainer cntr)
	{
		return createMenuComponent(menuSpec, menuCommand, cntr);
	}

	public boolean equals(Object o)
	{
		if(o == null || o.getClass() != getClass()){

			return false;
		}

		MenuParams p = (MenuParams)o;

		return _order == p._order && _mnemonic == p._mnemonic &&
			(_text == null ? p._text == null : _text.equals(p._text));
	}

	public int hashCode()
	{
		return _order;
	}

	public Object clone()
	{
		try{
			return super.clone();
		}catch(CloneNotSupportedException e){
			return null;
		}
	}

	protected String _text;
	protected int _order;
	protected int _mnemonic;
}
