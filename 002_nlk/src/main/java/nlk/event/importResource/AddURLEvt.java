package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: add URL.
 */
public class AddURLEvt extends ModuleEvt {

	public AddURLEvt() {
		super(null);
	}

	public AddURLEvt(Module module) {
		super(module);
	}

	public AddURLEvt(Module module, String url, String title, String description, ObjectId serverId, ObjectId folderId, CoreWnd coreWnd) {
		super(module);
		_url = url;
		_title = title;
		_description = description;
		_serverId = serverId;
		_folderId = folderId;
		_coreWnd = coreWnd;
	}

	/** The window concerned. */
	public CoreWnd _coreWnd;
	public String _description;
	/** The id of the folder. */
	public ObjectId _folderId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
	public String _title;
	public String _url;
}
