package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** VersionMismatchXcp is thrown when a stored object was written by another version of its class. */
public class VersionMismatchXcp extends GenericXcp {

	public VersionMismatchXcp() {}

	public VersionMismatchXcp(String msg)
	{
		super(msg);
	}

}
