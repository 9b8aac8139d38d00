package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get resource.
 */
public class GetResourceEvt extends ModuleEvt {

	public GetResourceEvt() {
		super(null);
	}

	public GetResourceEvt(Module module) {
		super(module);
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
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
