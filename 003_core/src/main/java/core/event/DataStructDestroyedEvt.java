/*
 * Marks the destruction of one data structure instance; handlers receive its type and handle.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructDestroyedEvt extends DataStructEvt
{
	public DataStructDestroyedEvt()
	{
	}

	public DataStructDestroyedEvt(String dsType, CoreDSHandle dsHandle)
	{
		super(dsType, dsHandle);
	}
}
