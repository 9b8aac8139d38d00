package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get resource reader.
 */
public class GetResourceReaderEvt extends ModuleEvt {

	public GetResourceReaderEvt() {
		super(null);
	}

	public GetResourceReaderEvt(Module module) {
		super(module);
	}

	public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String account, String password, Object progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_account = account;
		_password = password;
		// The last argument is the progress reporter or null; the principal part ("") is read.
		_progressReporter = (ProgressReporter)progressReporter;
		_partName = "";
	}

	public GetResourceReaderEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId, String partName, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_partName = partName;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	public String _partName;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
