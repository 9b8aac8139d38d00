package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get folder TOC.
 */
public class GetFolderTOCEvt extends ModuleEvt {

	public GetFolderTOCEvt() {
		super(null);
	}

	public GetFolderTOCEvt(Module module) {
		super(module);
	}

	public GetFolderTOCEvt(Module module, ObjectId serverId, ObjectId folderId, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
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
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
