package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** ItemNotFoundXcp is thrown when the element asked for is not held. */
public class ItemNotFoundXcp extends GenericXcp {

	public ItemNotFoundXcp() {}

	public ItemNotFoundXcp(String msg)
	{
		super(msg);
	}

}
