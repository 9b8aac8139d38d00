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

	public ObjectId _folderId;
	public ObjectId _resourceId;
	public ObjectId _serverId;
}
