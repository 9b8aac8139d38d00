/*
 * Reports a server found for a service type within a scope, carrying that server's info.
 */
package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
  This event is posted when this happened: server found.
 */
public class ServerFoundEvt extends ModuleEvt {

	public ServerFoundEvt() {
		super(null);
	}

	public ServerFoundEvt(Module module) {
		super(module);
	}

	/**
	 * This is the only constructor that fills the fields; the others leave all three null.
	 */
	public ServerFoundEvt(Module module, String serviceType, String scope, ServerInfo serverInfo) {
		super(module);
		_serviceType = serviceType;
		_scope = scope;
		_serverInfo = serverInfo;
	}

	public String _scope;
	/** The server. */
	public ServerInfo _serverInfo;
	public String _serviceType;
}
