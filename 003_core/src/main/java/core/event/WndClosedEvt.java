/*
 * Marks a closed window; the no-argument form used for registering passes a null window.
 */
package core.event;

import core.base.CoreWnd;

public class WndClosedEvt extends WndEvt
{
	public WndClosedEvt()
	{
		super(null);
	}

	public WndClosedEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
