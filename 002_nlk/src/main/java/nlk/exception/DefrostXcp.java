package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** DefrostXcp is thrown when an object can not be read back from its store. */
public class DefrostXcp extends GenericXcp {

	public DefrostXcp() {}

	public DefrostXcp(String msg)
	{
		super(msg);
	}

}
