package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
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

	/** Puts an entry in the lock information sent with this request. */
	public void put(String key, Object value) {
		if(_lockInfo == null)
			_lockInfo = new LockInfo();
		_lockInfo.put(key, value);
	}

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The information kept with the lock. */
	public LockInfo _lockInfo = new LockInfo();
	public String _lockType;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
