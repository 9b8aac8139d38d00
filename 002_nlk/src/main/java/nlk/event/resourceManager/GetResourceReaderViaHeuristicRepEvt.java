package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetResourceReaderViaHeuristicEvt: its result, or the exception that kept it from being done.
 */
public class GetResourceReaderViaHeuristicRepEvt extends ModuleEvt {

	public GetResourceReaderViaHeuristicRepEvt() {
		super(null);
	}

	public GetResourceReaderViaHeuristicRepEvt(Module module) {
		super(module);
	}

	public GetResourceReaderViaHeuristicRepEvt(Module module, ResourceReader resourceReader, int resLocation) {
		super(module);
		_resourceReader = resourceReader;
		_resLocation = resLocation;
	}

	public GetResourceReaderViaHeuristicRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public int _resLocation;
	public ResourceReader _resourceReader;
}
