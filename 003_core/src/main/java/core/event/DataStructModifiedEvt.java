/*
 * Passed to unlockDS to report a change to one data structure instance.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructModifiedEvt extends DataStructEvt
{
	public DataStructModifiedEvt()
	{
	}

	public DataStructModifiedEvt(String dsType, CoreDSHandle dsHandle)
	{
		super(dsType, dsHandle);
	}
}
