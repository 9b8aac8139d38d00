package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ProjectACL;

/**
  This event is posted to ask for: set project ACL.
 */
public class SetProjectACLEvt extends ModuleEvt {

	public SetProjectACLEvt() {
		super(null);
	}

	public SetProjectACLEvt(Module module) {
		super(module);
	}

	/** The account used to access the folder. */
	public String _account;
	public Vector _accountPasswords;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	public ProjectACL _projectACL;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
