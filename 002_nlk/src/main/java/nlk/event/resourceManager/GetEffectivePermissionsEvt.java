package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;

/**
  This event is posted to ask for: get effective permissions.
 */
public class GetEffectivePermissionsEvt extends ModuleEvt {

	public GetEffectivePermissionsEvt() {
		super(null);
	}

	public GetEffectivePermissionsEvt(Module module) {
		super(module);
	}

	public GetEffectivePermissionsEvt(Module module, ObjectId serverId, ObjectId folderId, ProjectAclInfo projectAclInfo, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_projectAclInfo = projectAclInfo;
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
	/** The access control list of the folder. */
	public ProjectAclInfo _projectAclInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
