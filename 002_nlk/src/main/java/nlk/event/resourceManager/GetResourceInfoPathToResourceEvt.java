package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Hashtable;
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

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public String _password;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
