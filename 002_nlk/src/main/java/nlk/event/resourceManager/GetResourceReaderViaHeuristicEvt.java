package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import core.util.ProgressReporter;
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

	/** The account used to access the folder. */
	public String _account;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The MIME type. */
	public MIMEType _mimeType;
	public String _partName;
	/** The password of that account. */
	public String _password;
	/** The object that reports the progress, or null. */
	public ProgressReporter _progressReporter;
	public ObjectId _relativeFolderId;
	public ObjectId _relativeServerId;
	/** The id of the resource. */
	public ObjectId _resourceId;
	public String[] _resourceNames;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
