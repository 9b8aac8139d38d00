package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetFolderPathToResourceEvt: its result, or the exception that kept it from being done.
 */
public class GetFolderPathToResourceRepEvt extends ModuleEvt {

	public GetFolderPathToResourceRepEvt() {
		super(null);
	}

	public GetFolderPathToResourceRepEvt(Module module) {
		super(module);
	}

	public GetFolderPathToResourceRepEvt(Module module, Vector folderPath) {
		super(module);
		_folderPath = folderPath;
	}

	public GetFolderPathToResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Vector _folderPath;
}
