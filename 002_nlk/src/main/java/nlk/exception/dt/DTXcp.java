package nlk.exception.dt;

import edu.cyverix.exception.GenericXcp;

/** DTXcp is thrown by the discussion thread classes; the code tells what failed. */
public class DTXcp extends GenericXcp {

	public DTXcp(int code)
	{
		super(code, (String) null);
	}

	public DTXcp(int code, String information)
	{
		super(code, information);
	}

}
