package nlk.event.resourceLockMod;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;
import nlk.util.ACLXcpHelper;

/**
  This event is posted to ask for: lock resource.
 */
public class LockResourceEvt extends ModuleEvt {

	public LockResourceEvt() {
		super(null);
	}

	public LockResourceEvt(Module module) {
		super(module);
	}

	public LockResourceEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String lockType, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_lockType = lockType;
		_progressReporter = progressReporter;
	}

	public void putTrans(Object key, Object value) { _trans.put(key, value); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public ACLXcpHelper _aclXcpHelper;
	public ObjectId _folderId;
	public String _lockType;
	public ProgressReporter _progressReporter;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
