package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.base.ObjectId;

/**
  This event is posted to ask for: add resources.
 */
public class AddResourcesEvt extends ModuleEvt {

	public AddResourcesEvt() {
		super(null);
	}

	public AddResourcesEvt(Module module) {
		super(module);
	}

	public AddResourcesEvt(Module module, Vector folderEntries, ObjectId serverId, ObjectId folderId, boolean showResourceChooser, boolean resourceLinkMode, boolean editMode, CoreWnd coreWnd) {
		super(module);
		_folderEntries = folderEntries;
		_serverId = serverId;
		_folderId = folderId;
		_showResourceChooser = showResourceChooser;
		_resourceLinkMode = resourceLinkMode;
		_editMode = editMode;
		_coreWnd = coreWnd;
	}

	public boolean _bBackgroundCapable;
	/** The window concerned. */
	public CoreWnd _coreWnd;
	public boolean _editMode;
	public Vector _folderEntries;
	/** The id of the folder. */
	public ObjectId _folderId;
	public boolean _resourceLinkMode;
	/** The id of the server the folder or resource is on. */
	public ObjectId _serverId;
	public boolean _showResourceChooser;
	public String _title;
}
