package nlk.exception.resourceViewer;

import edu.cyverix.exception.GenericXcp;

/** ExternalViewerFailedXcp is thrown when an outside program could not show a resource. */
public class ExternalViewerFailedXcp extends GenericXcp {

	public ExternalViewerFailedXcp(String msg)
	{
		super(msg);
	}

	public ExternalViewerFailedXcp(Throwable xcp)
	{
		super(xcp);
	}

}
