package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** EssentialFieldMissingXcp is thrown when a stored object lacks a field it can not be rebuilt without; the message names the field. */
public class EssentialFieldMissingXcp extends GenericXcp {

	public EssentialFieldMissingXcp() {}

	public EssentialFieldMissingXcp(String msg)
	{
		super(msg);
	}

}
