package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get resource info path to resource.
 */
public class GetResourceInfoPathToResourceEvt extends ModuleEvt {

	public GetResourceInfoPathToResourceEvt() {
		super(null);
	}

	public GetResourceInfoPathToResourceEvt(Module module) {
		super(module);
	}

	public GetResourceInfoPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
	}

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The password of that account. */
	public String _password;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
