package nlk.exception.dt;

import edu.cyverix.exception.GenericXcp;

/** NullParameterXcp is thrown by a discussion thread service when a required parameter is null. */
public class NullParameterXcp extends GenericXcp {

	public NullParameterXcp() {}

	public NullParameterXcp(String msg)
	{
		super(msg);
	}

}
