package nlk.indexer;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
  A request to an index server's service, such as a query of its local index.
 */
public class IndexServiceReqEvt extends ServiceRequestEvt {

	public IndexServiceReqEvt() {
		super(null);
	}

	public IndexServiceReqEvt(ServiceRequestRepEvt serviceRequestRepEvt,
		Module module,
		ObjectId serverId,
		String serviceName,
		String serviceFunction,
		Object calledObject,
		String queryStr)
	{
		super(serviceRequestRepEvt, module, serverId, serviceName, serviceFunction, calledObject);
		_queryStr = queryStr;
	}

	public String getQueryStr() { return _queryStr; }

	/** The query the index is searched with. */
	private String _queryStr;
}
