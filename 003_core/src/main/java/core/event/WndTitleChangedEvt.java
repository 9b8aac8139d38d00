/*
 * Marks a change of a window's title; without an argument the window stays null.
 */
package core.event;

import core.base.CoreWnd;

public class WndTitleChangedEvt extends WndEvt
{
	public WndTitleChangedEvt()
	{
		super(null);
	}

	public WndTitleChangedEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
