package nlk.exception;

import java.io.IOException;

/** BaseIOXcp carries a conversion failure out of a readObject method, which may throw only
    IOException; the failure stays available as the cause. */
public class BaseIOXcp extends IOException {

	public BaseIOXcp(Exception xcp)
	{
		super(xcp.toString());
		initCause(xcp);
	}

}
