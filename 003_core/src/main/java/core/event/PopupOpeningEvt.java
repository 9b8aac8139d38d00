/*
 * Marks a popup menu about to open; the test sees it before any item is chosen.
 */
package core.event;

import core.base.CorePopup;

public class PopupOpeningEvt extends PopupEvt
{
	public PopupOpeningEvt()
	{
	}

	public PopupOpeningEvt(CorePopup corePopup)
	{
		super(corePopup);
	}
}
