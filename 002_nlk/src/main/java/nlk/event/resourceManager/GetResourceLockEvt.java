package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.resio.LockInfo;

/**
  This event is posted to ask for: get resource lock.
 */
public class GetResourceLockEvt extends ModuleEvt {

	public GetResourceLockEvt() {
		super(null);
	}

	public GetResourceLockEvt(Module module) {
		super(module);
	}

	public GetResourceLockEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, String lockType, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_lockType = lockType;
		_progressReporter = progressReporter;
	}

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Puts an entry in the lock information sent with this request. */
	public void put(String key, Object value) {
		if(_lockInfo == null)
			_lockInfo = new LockInfo();
		_lockInfo.put(key, value);
	}

	public void putTrans(Object key, Object value) { _trans.put(key, value); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public LockInfo _lockInfo;
	public String _lockType;
	public String _password;
	public ProgressReporter _progressReporter;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
