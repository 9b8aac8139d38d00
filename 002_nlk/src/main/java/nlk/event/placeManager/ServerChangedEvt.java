/*
 * Reports that the server for a service type and scope was replaced, carrying both the previous
 * and the new server info.
 */
package nlk.event.placeManager;

import core.base.Module;
import core.event.ModuleEvt;
import nlk.cmapSrvLoc.ServerInfo;

/**
  This event is posted when this happened: server changed.
 */
public class ServerChangedEvt extends ModuleEvt {

	public ServerChangedEvt() {
		super(null);
	}

	public ServerChangedEvt(Module module) {
		super(module);
	}

	public ServerChangedEvt(Module module, String serviceType, String scope, ServerInfo oldServerInfo, ServerInfo newServerInfo) {
		super(module);
		_serviceType = serviceType;
		_scope = scope;
		_oldServerInfo = oldServerInfo;
		_newServerInfo = newServerInfo;
	}

	/**
	 * This field is left null by the shorter constructors. The four-field constructor sets it
	 * together with the old info.
	 */
	public ServerInfo _newServerInfo;
	public ServerInfo _oldServerInfo;
	public String _scope;
	public String _serviceType;
}
