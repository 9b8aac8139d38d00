/*
 * Turns each call on a dynamic proxy into a DTServiceRequestEvt that names the called method and
 * carries the server and project ids, the resource info, the account, the password, the permission
 * flag and the arguments. It posts that event through an EventSynchronizer and blocks with no
 * timeout until a DTServiceRequestRepEvt with the same request id comes back. The reply's "result"
 * entry becomes the call's return value. Failures reach the caller as exceptions, mostly DTXcp,
 * whether they come in the reply or are raised while waiting.
 */
package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.EventSynchronizer;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.event.DTServiceRequestEvt;
import nlk.dtservice.event.DTServiceRequestRepEvt;
import nlk.dtservice.utils.NullParameter;
import nlk.exception.dt.DTXcp;
import nlk.exception.dt.NullParameterXcp;

public class ServiceInvocationHandler implements InvocationHandler {

    public ServiceInvocationHandler(ObjectId serverId, ObjectId projectId,
				    ResourceInfo resourceInfo,
				    String account, String password,
				    Module module, Core core,
				    boolean bypassPermissions) {
	super();
	_serverId = serverId;
	_projectId = projectId;
	_resourceInfo = resourceInfo;
	_account = account;
	_password = password;
	_module = module;
	_core = core;
	_bypassPermissions = bypassPermissions;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
	Object result = null;
	DTServiceRequestRepEvt replyEvt = new DTServiceRequestRepEvt();
	DTServiceRequestEvt requestEvt  =
	    new DTServiceRequestEvt(replyEvt, _module,
				    _serverId, _projectId,
				    _resourceInfo, method.getName(),
				    _account, _password);
	requestEvt.setBypassPermissions(_bypassPermissions);
	requestEvt.setServiceRequestRepEvt(new DTServiceRequestRepEvt(requestEvt));
	// Arguments are stored under their position as a string, "0", "1" and so on, and a null
	// argument is replaced in the caller's array by a NullParameter marker. The cast runs before
	// the try block, so an argument that is not Serializable fails with ClassCastException rather
	// than DTXcp.
	if (args != null) {
	    for (int i = 0; i < args.length; i++) {
		if (args[i] == null) {
		    args[i] = new NullParameter();
		}
		requestEvt.put(Integer.toString(i), (Serializable) args[i]);
	    }
	}
	ObjectId requestId = requestEvt.getRequestId();
	try {
	    EventSynchronizer synchronizer = new EventSynchronizer(_core, _module);
	    boolean done = false;
	    // A reply whose request id is null or differs leaves done false, so the synchronizer is
	    // reset and the same request is posted again.
	    while (!done) {
		synchronizer.reset();
		synchronizer.addEventToPost(requestEvt);
		synchronizer.addExpectedReplyEvent(new DTServiceRequestRepEvt());
		synchronizer.setNrExpectedReplies(1);
		synchronizer.setTimeout(-1); //wait forever
		synchronizer.go(0, 17);
		DTServiceRequestRepEvt ppRepEvt =
		    (DTServiceRequestRepEvt)synchronizer.getReplyEvent();
		if (ppRepEvt == null) throw new DTXcp(5);
		if (ppRepEvt.getRequestId() != null &&
		    ppRepEvt.getRequestId().equals(requestId)) {
		    done = true;
		    if (ppRepEvt._exception != null) {
			if ((ppRepEvt._exception instanceof DTXcp) ||
			    (ppRepEvt._exception instanceof NullParameterXcp)) {
			    throw ppRepEvt._exception;
			} else {
			    // Any other exception from the service is printed here, and only its message is
			    // kept in DTXcp(6).
			    ppRepEvt._exception.printStackTrace();
			    throw new DTXcp(6, ppRepEvt._exception.getMessage());
			}
		    }
		    result = ppRepEvt.get("result");
		}
	    }
	} catch (InvalidParameterXcp e) {
	    System.err.println("DTServiceInvocationHandler : Problem creating EventSynchronizer: "+e.toString());
	    throw new DTXcp(5, e.getMessage());
	} catch (NoReplyEvtXcp e) {
	    System.err.println("DTServiceInvocationHandler : No DTServiceRequestRepEvt returned: "+e.toString());
	    throw new DTXcp(5, e.getMessage());
	} catch (Throwable e) {
	    // Other throwables, including those raised above, pass through unchanged only if they are
	    // DTXcp; anything else becomes DTXcp(5) with the original message.
	    if (e instanceof DTXcp) {
		throw e;
	    } else {
		throw new DTXcp(5, e.getMessage());
	    }
	}
	return result;
    }

    private ObjectId _serverId;
    private ObjectId _projectId;
    private ResourceInfo _resourceInfo;
    private String _account;
    private String _password;
    private Module _module;
    private Core _core;
    private boolean _bypassPermissions = false;
}
