package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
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

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
