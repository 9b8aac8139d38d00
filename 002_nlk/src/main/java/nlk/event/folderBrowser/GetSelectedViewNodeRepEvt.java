package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;

/**
  The reply to a GetSelectedViewNodeEvt: its result, or the exception that kept it from being done.
 */
public class GetSelectedViewNodeRepEvt extends ModuleEvt {

	public GetSelectedViewNodeRepEvt() {
		super(null);
	}

	public GetSelectedViewNodeRepEvt(Module module) {
		super(module);
	}

	public ObjectId _folderId;
	public boolean _isFolder;
	public PlaceInfo _placeInfo;
	public ObjectId _resourceId;
	public ResourceInfo _resourceInfo;
	public ObjectId _serverId;
}
