package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get knowledge model path to resource.
 */
public class GetKnowledgeModelPathToResourceEvt extends ModuleEvt {

	public GetKnowledgeModelPathToResourceEvt() {
		super(null);
	}

	public GetKnowledgeModelPathToResourceEvt(Module module) {
		super(module);
	}

	public GetKnowledgeModelPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, boolean includeResourceName) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_includeResourceName = includeResourceName;
	}

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	public boolean _includeResourceName;
	/** The password of that account. */
	public String _password;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
