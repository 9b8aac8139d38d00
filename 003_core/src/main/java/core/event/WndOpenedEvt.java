/*
 * Marks a window that was opened; without an argument the window is null.
 */
package core.event;

import core.base.CoreWnd;

public class WndOpenedEvt extends WndEvt
{
	public WndOpenedEvt()
	{
		super(null);
	}

	public WndOpenedEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
