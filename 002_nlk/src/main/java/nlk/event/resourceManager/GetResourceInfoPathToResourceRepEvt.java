package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetResourceInfoPathToResourceEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceInfoPathToResourceRepEvt extends ModuleEvt {

	public GetResourceInfoPathToResourceRepEvt() {
		super(null);
	}

	public GetResourceInfoPathToResourceRepEvt(Module module) {
		super(module);
	}

	public GetResourceInfoPathToResourceRepEvt(Module module, Vector folderPath) {
		super(module);
		_folderPath = folderPath;
	}

	public GetResourceInfoPathToResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Vector _folderPath;
}
