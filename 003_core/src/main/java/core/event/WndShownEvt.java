/*
 * Marks a window that was shown; the no-argument form passes a null window up.
 */
package core.event;

import core.base.CoreWnd;

public class WndShownEvt extends WndEvt
{
	public WndShownEvt()
	{
		super(null);
	}

	public WndShownEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
