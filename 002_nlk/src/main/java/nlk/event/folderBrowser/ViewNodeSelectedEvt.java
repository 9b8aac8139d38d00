package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.folderBrowser.FolderBrowserWnd;

/**
  This event is posted when this happened: view node selected.
 */
public class ViewNodeSelectedEvt extends ModuleEvt {

	public ViewNodeSelectedEvt() {
		super(null);
	}

	public ViewNodeSelectedEvt(Module module) {
		super(module);
	}

	public FolderBrowserWnd _folderBrowserWnd;
	public ObjectId _folderId;
	public boolean _isFolder;
	public boolean _isLocal;
	public boolean _isRootFolder;
	public PlaceInfo _placeInfo;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public ObjectId _serverId;
}
