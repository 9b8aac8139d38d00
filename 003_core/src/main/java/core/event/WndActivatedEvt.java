/*
 * Marks a window becoming active; the no-argument form leaves the window null.
 */
package core.event;

import core.base.CoreWnd;

public class WndActivatedEvt extends WndEvt
{
	public WndActivatedEvt()
	{
		super(null);
	}

	public WndActivatedEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
