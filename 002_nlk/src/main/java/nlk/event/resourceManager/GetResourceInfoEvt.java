package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get resource info.
 */
public class GetResourceInfoEvt extends ModuleEvt {

	public GetResourceInfoEvt() {
		super(null);
	}

	public GetResourceInfoEvt(Module module) {
		super(module);
	}

	public GetResourceInfoEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public String _password;
	public ProgressReporter _progressReporter;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
