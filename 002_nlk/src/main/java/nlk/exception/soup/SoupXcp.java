package nlk.exception.soup;

import edu.cyverix.exception.GenericXcp;

/** SoupXcp is thrown by a Soup; the code tells what failed, the information whom or what it concerns. */
public class SoupXcp extends GenericXcp {

	public SoupXcp(int code)
	{
		super(code, (String) null);
	}

	/** information is kept as its string form */
	public SoupXcp(int code, Object information)
	{
		super(code, (null == information) ? null : information.toString());
	}

}
