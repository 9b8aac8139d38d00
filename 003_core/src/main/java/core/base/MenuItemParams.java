package core.base;

import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * How a menu item looks, with its optional accelerator. Choosing the item posts a
 * MenuItemChosenEvt for its menu spec through the Core, to the handlers registered for the item
 * on the window (type and instance) or popup type holding it.
 */
public class MenuItemParams extends MenuParams
{
	public MenuItemParams(String text, int order)
	{
		super(text, order);
	}

	public MenuItemParams(String text, int order, int mnemonic)
	{
		super(text, order, mnemonic);
	}

	public MenuItemParams(String text, int order, KeyStroke keyStroke)
	{
		this(text, order, 0, keyStroke);
	}

	public MenuItemParams(String text, int order, int mnemonic, KeyStroke keyStroke)
	{
		super(text, order, mnemonic);

		_keyStroke = keyStroke;
	}

	public Component createMenuComponent(String menuSpec, String menuCommand, CoreMenuContainer cntr)
	{
		JMenuItem item = new JMenuItem(_text);

		setUp(item, menuSpec, menuCommand, cntr);

		return item;
	}

	/**
	 * Gives the item its command, mnemonic and accelerator, and the listener that posts it.
	 */
	protected void setUp(JMenuItem item, final String menuSpec, String menuCommand, final CoreMenuContainer cntr)
	{
		item.setActionCommand(menuCommand);

		if(_mnemonic != 0){

			item.setMnemonic(_mnemonic);
		}

		if(_keyStroke != null && !(cntr instanceof CorePopup)){

			item.setAccelerator(_keyStroke);
		}

		item.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
				postChosen(menuSpec, cntr);
			}
		});
	}

	static void postChosen(String menuSpec, CoreMenuContainer cntr)
	{
		try{
			if(cntr instanceof CorePopup){

				((CorePopup)cntr).postMenuItemEvt(menuSpec, new MenuItemChosenEvt(menuSpec, cntr));

			}else{

				CoreImp.getCore().postWndMenuItemEvt((CoreWnd)cntr, menuSpec, new MenuItemChosenEvt(menuSpec, cntr));
			}
		}catch(Exception xcp){

			xcp.printStackTrace();
		}
	}

	public boolean equals(Object o)
	{
		if(!super.equals(o)){

			return false;
		}

		KeyStroke k = ((MenuItemParams)o)._keyStroke;

		return _keyStroke == null ? k == null : _keyStroke.equals(k);
	}

	protected KeyStroke _keyStroke;
}
