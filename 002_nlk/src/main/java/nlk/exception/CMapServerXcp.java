package nlk.exception;

import edu.cyverix.exception.GenericXcp;

/** CMapServerXcp is thrown by a server service; the code tells what failed, the information where. */
public class CMapServerXcp extends GenericXcp {

	public CMapServerXcp(int code, String information)
	{
		super(code, information);
	}

}
