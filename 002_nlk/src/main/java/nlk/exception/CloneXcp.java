package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** CloneXcp is thrown when an object or one of the objects it holds can not be copied. */
public class CloneXcp extends GenericXcp {

	public CloneXcp() {}

	public CloneXcp(String msg)
	{
		super(msg);
	}

}
