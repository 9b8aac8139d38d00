package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** InvalidParameterXcp is thrown when a parameter has a value the method can not work with. */
public class InvalidParameterXcp extends GenericXcp {

	public InvalidParameterXcp() {}

	public InvalidParameterXcp(String msg)
	{
		super(msg);
	}

}
