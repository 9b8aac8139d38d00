package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;

/**
  This event is posted to ask for: set resource info.
 */
public class SetResourceInfoEvt extends ModuleEvt {

	public SetResourceInfoEvt() {
		super(null);
	}

	public SetResourceInfoEvt(Module module) {
		super(module);
	}

	public SetResourceInfoEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, ResourceInfo resourceInfo, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	public Object getTrans(Object key) { return _trans.get(key); }

	public void putTrans(Object key, Object value) { _trans.put(key, value); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public String _password;
	public ProgressReporter _progressReporter;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public ObjectId _serverId;
}
