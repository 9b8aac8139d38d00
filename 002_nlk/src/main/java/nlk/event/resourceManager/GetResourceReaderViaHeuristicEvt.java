package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
import java.util.Hashtable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: get resource reader via heuristic.
 */
public class GetResourceReaderViaHeuristicEvt extends ModuleEvt {

	public GetResourceReaderViaHeuristicEvt() {
		super(null);
	}

	public GetResourceReaderViaHeuristicEvt(Module module) {
		super(module);
	}

	public GetResourceReaderViaHeuristicEvt(Module module, ObjectId relativeServerId, ObjectId relativeFolderId, ObjectId serverId, ObjectId folderId, ObjectId resourceId, MIMEType mimeType, String[] resourceNames, String account, String password, ProgressReporter progressReporter) {
		super(module);
		_relativeServerId = relativeServerId;
		_relativeFolderId = relativeFolderId;
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
		_mimeType = mimeType;
		_resourceNames = resourceNames;
		_account = account;
		_password = password;
		_progressReporter = progressReporter;
	}

	public Object getTrans(Object key) { return _trans.get(key); }

	/** Values kept with this event in this process only; they are not serialized. */
	private transient Hashtable _trans = new Hashtable();

	public String _account;
	public ObjectId _folderId;
	public MIMEType _mimeType;
	public String _partName;
	public String _password;
	public ProgressReporter _progressReporter;
	public ObjectId _relativeFolderId;
	public ObjectId _relativeServerId;
	public ObjectId _resourceId;
	public String[] _resourceNames;
	public ObjectId _serverId;
}
