/*
 * Marks a newly created window; the no-argument form used for registering has a null window.
 */
package core.event;

import core.base.CoreWnd;

public class WndCreatedEvt extends WndEvt
{
	public WndCreatedEvt()
	{
		super(null);
	}

	public WndCreatedEvt(CoreWnd coreWnd)
	{
		super(coreWnd);
	}
}
