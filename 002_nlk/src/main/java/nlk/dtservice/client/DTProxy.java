package nlk.dtservice.client;

import core.base.Core;
import core.base.Module;

import java.lang.reflect.Proxy;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.DiscussionThread;

/**
 * Client side of a discussion thread: hands out a DiscussionThread whose every call is posted to
 * the discussion thread service through a ServiceInvocationHandler.
 */
public class DTProxy {

    public DTProxy(ObjectId resourceId) {
	_resourceId = resourceId;
    }

    public DiscussionThread getDiscussionThread(ObjectId serverId, ObjectId projectId,
						ResourceInfo resourceInfo,
						String account, String password,
						Module module, Core core,
						boolean bypassPermissions) {
	return (DiscussionThread) Proxy.newProxyInstance(
	    DiscussionThread.class.getClassLoader(), new Class[] { DiscussionThread.class },
	    new ServiceInvocationHandler(serverId, projectId, resourceInfo, account, password,
					 module, core, bypassPermissions));
    }

    protected ObjectId _resourceId;
}
