package nlk.exception.resourceViewer;

import edu.cyverix.exception.GenericXcp;

/** NoResourceViewerXcp is thrown when no viewer is known for a MIME type; the message names the type. */
public class NoResourceViewerXcp extends GenericXcp {

	public NoResourceViewerXcp() {}

	public NoResourceViewerXcp(String msg)
	{
		super(msg);
	}

}
