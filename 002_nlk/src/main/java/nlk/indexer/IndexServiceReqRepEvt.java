package nlk.indexer;

import java.util.Vector;

import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
  The reply of an index server to an IndexServiceReqEvt: the hits of a query, or the exception.
 */
public class IndexServiceReqRepEvt extends ServiceRequestRepEvt {

	public IndexServiceReqRepEvt() {
		super(null);
	}

	public IndexServiceReqRepEvt(String serviceFunction) {
		super(null);
		_serviceFunction = serviceFunction;
	}

	/** The function of the request this answers. */
	public String _serviceFunction;

	/** The hits of the query. */
	public Vector _hits;
}
