package core.event;

import core.base.CoreWnd;

/**
 * An event on a window.
 */
public class WndEvt extends CoreEvt
{
	public WndEvt(CoreWnd coreWnd)
	{
		_coreWnd = coreWnd;
	}

	public CoreWnd _coreWnd;
}
