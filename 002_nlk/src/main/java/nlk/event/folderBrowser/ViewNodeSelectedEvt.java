package nlk.event.folderBrowser;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;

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

	public CoreWnd _folderBrowserWnd;
	/** The id of the folder. */
	public ObjectId _folderId;
	public boolean _isFolder;
	public boolean _isLocal;
	public boolean _isRootFolder;
	/** The place. */
	public PlaceInfo _placeInfo;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
