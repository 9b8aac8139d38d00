/*
 * Wraps a ProxyConfigPane as a profile dialog panel and moves proxy settings between it and the
 * module's shared ProxyManager. initializeValues loads the HTTP and SOCKS host and port, the SOCKS
 * credentials, the bypass hosts and the mode into the pane. okSelected applies the pane's choice
 * back to the manager on a new thread and then refreshes the server list.
 */
package nlk.netConfig;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Vector;

import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * ProxyPanel prepares a ProxyConfigPane to be used inside the profile dialog for configuring proxy settings.
 *
 */
public class ProxyPanel extends ProfilePanel {
	
	private ProxyConfigPane _configPane;
	private NetConfigMod _netConfigMod;
	
	public ProxyPanel(Module _mod, CMapSettings cmapSettings){
		// set local values
		boolean supported = (SysUtils.currentOS() == 5 || SysUtils.currentOS() == 1);
		I18N i18N = new I18N("nlk.netConfig.encodings.ProxyPanel");
		_configPane = new ProxyConfigPane(supported, i18N);
		_netConfigMod = (NetConfigMod)_mod;
		
		// layout panel
		setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(13, 13, 13, 13);
		add(_configPane, gbc);
		
	}
	
	public void initializeValues (CoreWnd ownerWnd) {
		Vector proxyInfos = new Vector ();
		// Needs the ProxyManager built by NetConfigMod.getFromCore. Each getInfo result goes to
		// setProtocolInfos, which uses only three-element vectors.
		proxyInfos.add(_netConfigMod._proxyManager.getProxy("http").getInfo());
		proxyInfos.add(_netConfigMod._proxyManager.getProxy("socks").getInfo());
		_configPane.setProtocolInfos (proxyInfos);
		
		// Credentials are read from the SOCKS proxy alone, and authentication is ticked only when
		// both user and password are non-null.
		String user = _netConfigMod._proxyManager.getProxy("socks").getUsername();
		String pswd = _netConfigMod._proxyManager.getProxy("socks").getPassword();

		if (user != null && pswd != null) {
			_configPane.setUsername (user);
			_configPane.setPassword (pswd);
			_configPane.setAuthSelected(true);
		} 
		else
			_configPane.setAuthSelected (false);
		
		_configPane.setDirectHosts(_netConfigMod._proxyManager.getDirectHostsAsString());
		
		// Auto takes precedence over useProxy. Setting the mode last also recomputes the
		// enablement of the credential fields set just above.
		if (_netConfigMod._proxyManager.isAuto())
			_configPane.setAutoEnable ();
		else if (_netConfigMod._proxyManager.useProxy())
			_configPane.setNoAutoEnabled ();
		else 
			_configPane.setNoUseProxy();
	}

	/**
	 * Used to apply the settings
	 *
	 */
	public ModuleEvt okSelected(CoreDialog coredialog) throws Exception {
		// Returns null: no follow-up event is produced, and applying happens asynchronously.
		setProxyConfig();
		return null;
	}
	
	private void setProxyConfig(){
		Runnable configProxy = new Runnable(){
			public void run(){
				if (_configPane.isAutoEnabled())
					_netConfigMod._proxyManager.setAuto();
				else if (_configPane.isNoAutoEnabled())
					_netConfigMod._proxyManager.setUseProxy(true, _configPane.getProxyConfig(), _configPane.getDirectHosts());
				else
					_netConfigMod._proxyManager.setUseProxy(false, _configPane.getProxyConfig(), _configPane.getDirectHosts());
				
				_netConfigMod.refreshAll();
			}
		};
		
		// okSelected returns before the manager is updated and before refreshAll runs; the worker
		// thread also reads the pane's fields itself.
		new Thread(configProxy).start();
	}
}
