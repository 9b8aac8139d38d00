package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: new folder browser wnd.
 */
public class NewFolderBrowserWndEvt extends ModuleEvt {

	public NewFolderBrowserWndEvt() {
		super(null);
	}

	public NewFolderBrowserWndEvt(Module module) {
		super(module);
	}

	public NewFolderBrowserWndEvt(Module module, ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
		super(module);
		_serverId = serverId;
		_folderId = folderId;
		_resourceId = resourceId;
	}

	/** The id of the folder. */
	public ObjectId _folderId;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
