/*
 * Marks the release of a lock on a data structure instance, with its type and handle.
 */
package core.event;

import core.base.CoreDSHandle;

public class DataStructUnlockedEvt extends DataStructEvt
{
	public DataStructUnlockedEvt()
	{
	}

	public DataStructUnlockedEvt(String dsType, CoreDSHandle dsHandle)
	{
		super(dsType, dsHandle);
	}
}
