package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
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
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
