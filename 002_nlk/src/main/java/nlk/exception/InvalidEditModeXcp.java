package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** InvalidEditModeXcp is thrown when an edit is asked for in a mode that does not allow it. */
public class InvalidEditModeXcp extends GenericXcp {

	public InvalidEditModeXcp() {}

	public InvalidEditModeXcp(String msg)
	{
		super(msg);
	}

}
