package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.resio.LockInfo;

/**
  This event is posted to ask for: create resource and get lock.
 */
public class CreateResourceAndGetLockEvt extends ModuleEvt {

	public CreateResourceAndGetLockEvt() {
		super(null);
	}

	public CreateResourceAndGetLockEvt(Module module) {
		super(module);
	}

	public CreateResourceAndGetLockEvt(Module module, ObjectId serverId, ObjectId folderId, ResourceInfo resourceInfo, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceInfo = resourceInfo;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Puts an entry in the lock information sent with this request. */
	public void put(String key, Object value) {
		if(_lockInfo == null)
			_lockInfo = new LockInfo();
		_lockInfo.put(key, value);
	}

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public LockInfo _lockInfo;
	public String _password;
	public ProgressReporter _progressReporter;
	public ResourceInfo _resourceInfo;
	public ObjectId _serverId;
}
