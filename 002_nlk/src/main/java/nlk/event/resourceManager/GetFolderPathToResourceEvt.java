package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Hashtable;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get folder path to resource.
 */
public class GetFolderPathToResourceEvt extends ModuleEvt {

	public GetFolderPathToResourceEvt() {
		super(null);
	}

	public GetFolderPathToResourceEvt(Module module) {
		super(module);
	}

	public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, boolean includeResourceName) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_includeResourceName = includeResourceName;
	}

	public GetFolderPathToResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password) {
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
	public boolean _includeResourceName;
	public String _password;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
