package nlk.event.resourceManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.base.ServerId;

/**
  The reply to a GetLocalServerIdEvt: its result, or the exception that kept it from being done.
 */
public class GetLocalServerIdRepEvt extends ModuleEvt {

	public GetLocalServerIdRepEvt() {
		super(null);
	}

	public GetLocalServerIdRepEvt(Module module) {
		super(module);
	}

	public GetLocalServerIdRepEvt(Module module, ServerId localServerId) {
		super(module);
		_localServerId = localServerId;
	}

	public ServerId _localServerId;
}
