package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** DuplicateElementXcp is thrown when an element is added to a collection that already holds it. */
public class DuplicateElementXcp extends GenericXcp {

	public DuplicateElementXcp() {}

	public DuplicateElementXcp(String msg)
	{
		super(msg);
	}

}
