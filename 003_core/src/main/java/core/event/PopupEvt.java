package core.event;

import core.base.CorePopup;

/**
 * An event on a popup menu.
 */
public class PopupEvt extends CoreEvt
{
	public PopupEvt()
	{
	}

	public PopupEvt(CorePopup corePopup)
	{
		_corePopup = corePopup;
	}

	public CorePopup _corePopup;
}
