package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetResourceReaderEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceReaderRepEvt extends ModuleEvt {

	public GetResourceReaderRepEvt() {
		super(null);
	}

	public GetResourceReaderRepEvt(Module module) {
		super(module);
	}

	public GetResourceReaderRepEvt(Module module, ResourceReader resourceReader) {
		super(module);
		_resourceReader = resourceReader;
	}

	public GetResourceReaderRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public ResourceReader _resourceReader;
}
