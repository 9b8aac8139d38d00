package core.event;

import core.base.CoreView;
import core.base.CoreWnd;

/**
 * An event on a view of a window.
 */
public class ViewEvt extends CoreEvt
{
	public ViewEvt()
	{
	}

	public ViewEvt(CoreWnd coreWnd, CoreView coreView)
	{
		_coreWnd = coreWnd;
		_coreView = coreView;
	}

	public CoreWnd _coreWnd;

	public CoreView _coreView;
}
