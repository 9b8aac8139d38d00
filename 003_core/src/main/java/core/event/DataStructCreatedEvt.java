/*
 * Marks the creation of one data structure instance, with its type and handle.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructCreatedEvt extends DataStructEvt
{
	public DataStructCreatedEvt()
	{
	}

	public DataStructCreatedEvt(String dsType, CoreDSHandle dsHandle)
	{
		super(dsType, dsHandle);
	}
}
