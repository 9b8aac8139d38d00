package nlk.dtservice.event;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;

/**
  A call of a discussion thread's method on the discussion thread service of a server. The
  method's name is the service function and its arguments are put under "0", "1", ...
  Each request gets a new id, which its reply carries back.
 */
public class DTServiceRequestEvt extends ServiceRequestEvt {

	public DTServiceRequestEvt() {
		super(null);
	}

	public DTServiceRequestEvt(ServiceRequestRepEvt serviceRequestRepEvt,
		Module module,
		ObjectId serverId,
		ObjectId projectId,
		ResourceInfo resourceInfo,
		String methodName,
		String account,
		String password)
	{
		super(serviceRequestRepEvt, module, serverId, "DiscussionThreadService", methodName, null);
		_requestId = new ObjectId();
		_projectId = projectId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
	}

	public ObjectId getRequestId() { return _requestId; }

	public ObjectId getProjectId() { return _projectId; }

	public ResourceInfo getResourceInfo() { return _resourceInfo; }

	public Boolean canBypassPermissions() { return _bypassPermissions; }

	public void setBypassPermissions(boolean bypassPermissions) { _bypassPermissions = Boolean.valueOf(bypassPermissions); }

	private ObjectId _requestId;
	private ObjectId _projectId;
	private ResourceInfo _resourceInfo;
	private String _account;
	private String _password;
	private Boolean _bypassPermissions;
}
