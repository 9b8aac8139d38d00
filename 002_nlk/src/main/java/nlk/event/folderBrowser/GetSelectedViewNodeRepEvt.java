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

	/** The id of the folder. */
	public ObjectId _folderId;
	public boolean _isFolder;
	/** The place. */
	public PlaceInfo _placeInfo;
	/** The id of the resource. */
	public ObjectId _resourceId;
	/** The resource information. */
	public ResourceInfo _resourceInfo;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
}
