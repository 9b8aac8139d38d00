package core.event;

import core.base.CoreDSHandle;

/**
 * An event about one data structure instance; _dsType decides which type's handlers get it.
 */
public class DataStructEvt extends CoreEvt
{
	public DataStructEvt()
	{
	}

	public DataStructEvt(String dsType, CoreDSHandle dsHandle)
	{
		_dsType = dsType;
		_dsHandle = dsHandle;
	}

	public String _dsType;

	public CoreDSHandle _dsHandle;
}
