/*
 * Reports a server removed for a service type within a scope. It carries the same three fields as
 * the found event, filled the same way.
 */
package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
  This event is posted when this happened: server removed.
 */
public class ServerRemovedEvt extends ModuleEvt {

	public ServerRemovedEvt() {
		super(null);
	}

	public ServerRemovedEvt(Module module) {
		super(module);
	}

	/**
	 * Sets all three fields; the other constructors leave them null.
	 */
	public ServerRemovedEvt(Module module, String serviceType, String scope, ServerInfo serverInfo) {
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
