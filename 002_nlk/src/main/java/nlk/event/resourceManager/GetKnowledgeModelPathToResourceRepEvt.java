package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import java.util.Vector;
import nlk.exception.resio.ResioXcp;

/**
  The reply to a GetKnowledgeModelPathToResourceEvt: its result, or the exception that kept it from being done.
 */
public class GetKnowledgeModelPathToResourceRepEvt extends ModuleEvt {

	public GetKnowledgeModelPathToResourceRepEvt() {
		super(null);
	}

	public GetKnowledgeModelPathToResourceRepEvt(Module module) {
		super(module);
	}

	public GetKnowledgeModelPathToResourceRepEvt(Module module, Vector kmPath) {
		super(module);
		_kmPath = kmPath;
	}

	public GetKnowledgeModelPathToResourceRepEvt(Module module, ResioXcp exception) {
		super(module);
		_exception = exception;
	}

	/** The exception that kept the request from being done, or null. */
	public ResioXcp _exception;
	public Vector _kmPath;
}
