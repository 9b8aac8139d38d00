package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** AccessControlListXcp is thrown when an access control list can not be read or changed as asked. */
public class AccessControlListXcp extends GenericXcp {

	public AccessControlListXcp() {}

	public AccessControlListXcp(String msg)
	{
		super(msg);
	}

}
