/*
 * Marks a popup menu that is about to close, and carries that popup.
 */
package core.event;

import core.base.CorePopup;

public class PopupClosingEvt extends PopupEvt
{
	public PopupClosingEvt()
	{
	}

	public PopupClosingEvt(CorePopup corePopup)
	{
		super(corePopup);
	}
}
