package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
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
