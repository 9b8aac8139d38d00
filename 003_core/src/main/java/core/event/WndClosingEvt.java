/*
 * Marks a window about to close; without an argument the window stays null.
 */
package core.event;

import core.base.CoreWnd;

public class WndClosingEvt extends WndEvt
{
	public WndClosingEvt()
	{
		super(null);
	}

	public WndClosingEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
