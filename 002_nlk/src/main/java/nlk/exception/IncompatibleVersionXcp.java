package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** IncompatibleVersionXcp is thrown when a stored object holds a field of another type than this version reads. */
public class IncompatibleVersionXcp extends GenericXcp {

	public IncompatibleVersionXcp() {}

	public IncompatibleVersionXcp(String msg)
	{
		super(msg);
	}

}
