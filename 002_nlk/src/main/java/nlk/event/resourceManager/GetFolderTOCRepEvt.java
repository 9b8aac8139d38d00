package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetFolderTOCEvt: its result, or the exception that kept it from being done.
 */
public class GetFolderTOCRepEvt extends ModuleEvt {

	public GetFolderTOCRepEvt() {
		super(null);
	}

	public GetFolderTOCRepEvt(Module module) {
		super(module);
	}

	public GetFolderTOCRepEvt(Module module, Vector folderTOC) {
		super(module);
		_folderTOC = folderTOC;
	}

	public GetFolderTOCRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Vector _folderTOC;
}
