package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** FreezeXcp is thrown when an object can not be written to its store. */
public class FreezeXcp extends GenericXcp {

	public FreezeXcp() {}

	public FreezeXcp(String msg)
	{
		super(msg);
	}

}
