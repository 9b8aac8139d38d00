package nlk.dtservice.event;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
  The reply to a DTServiceRequestEvt: the method's result under "result", or the exception.
 */
public class DTServiceRequestRepEvt extends ServiceRequestRepEvt {

	public DTServiceRequestRepEvt() {
		super(null);
	}

	/** A reply to request, carrying its id. */
	public DTServiceRequestRepEvt(DTServiceRequestEvt request) {
		super(null);
		_requestId = request.getRequestId();
	}

	public ObjectId getRequestId() { return _requestId; }

	private ObjectId _requestId;
}
