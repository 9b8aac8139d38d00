package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** CircularReferenceXcp is thrown when an element would come to contain itself. */
public class CircularReferenceXcp extends GenericXcp {

	public CircularReferenceXcp() {}

	public CircularReferenceXcp(String msg)
	{
		super(msg);
	}

}
