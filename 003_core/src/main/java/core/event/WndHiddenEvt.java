/*
 * Marks a window that was hidden; the no-argument form leaves its window null.
 */
package core.event;

import core.base.CoreWnd;

public class WndHiddenEvt extends WndEvt
{
	public WndHiddenEvt()
	{
		super(null);
	}

	public WndHiddenEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
