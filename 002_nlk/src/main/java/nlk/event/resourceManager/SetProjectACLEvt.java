package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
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

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public Vector _accountPasswords;
	public ObjectId _folderId;
	public String _password;
	public ProgressReporter _progressReporter;
	public ProjectACL _projectACL;
	public ObjectId _serverId;
}
