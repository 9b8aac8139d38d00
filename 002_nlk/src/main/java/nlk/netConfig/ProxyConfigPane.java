/*
 * Swing panel for choosing no proxy, an automatic proxy, or a manual setup with HTTP and SOCKS
 * host/port rows, optional credentials and a list of hosts that bypass the proxy. The three radio
 * buttons share one ButtonGroup, and each one's listener calls setConfigEnabled to enable or grey
 * out the manual section. setAuthEnabled also gates the credential fields on the checkbox. Callers
 * fill it through setProtocolInfos, setUsername, setPassword, setAuthSelected and setDirectHosts,
 * then pick a mode with the set methods. They read the result back with isAutoEnabled,
 * isNoAutoEnabled, getProxyConfig and getDirectHosts.
 */
package nlk.netConfig;

import core.util.I18N;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import nlk.util.IntegerTextField;

public class ProxyConfigPane extends JPanel {

	JRadioButton _noUseProxyRdBtn;
	JRadioButton _autoRdBtn;
	JRadioButton _noAutoRdBtn;
	ButtonGroup _settingsBtnGrp;
	JCheckBox _authChkBox;
	JLabel _userLbl;
	JTextField _userFld;
	JLabel _passLbl;
	JPasswordField _passFld; 
	JLabel _directHostsLbl;
	JTextArea _directHostsTxtArea;
	JLabel _dhostInst;
	Font _miniFont;
	
	/**
	 * One row per protocol; their keys "http" and "socks" are what setProtoInfo compares incoming
	 * entries against.
	 */
	ProtocolInfo _httpInfo;
	ProtocolInfo _socksInfo;
	
	I18N _i18N;

	public boolean isAutoEnabled() {
		return _autoRdBtn.isSelected();
	}
	
	/**
	 * Selecting a button from code does not fire its ActionListener, so each mode setter applies
	 * the matching enablement itself.
	 */
	public void setAutoEnable() {
		_autoRdBtn.setSelected(true);
		setConfigEnabled(false);
	}
	
	public boolean isNoAutoEnabled() {
		return _noAutoRdBtn.isSelected();
	}
	
	public void setNoAutoEnabled() {
		_noAutoRdBtn.setSelected(true);
		setConfigEnabled(true);
	}
	
	public void setNoUseProxy(){
		_noUseProxyRdBtn.setSelected(true);
		setConfigEnabled(false);
	}
	
	/**
	 * Builds "http=host:port;socks=host:port" and appends ":user:password" to both entries when
	 * authentication is checked. For example, host p, HTTP port 8080, SOCKS port 1080, user u and
	 * password s give "http=p:8080:u:s;socks=p:1080:u:s". If either row lacks a host or port, the
	 * result is the empty string.
	 */
	public String getProxyConfig () {
		String proxyConfig = "";
		String HTTP = _httpInfo.getProtocolInfo();
		String SOCKS = _socksInfo.getProtocolInfo();
		
		if (HTTP==null || SOCKS==null) 
			return proxyConfig;

		// getUsername is non-null exactly when the checkbox is selected. An empty username still
		// appends, so "http=p:80" becomes "http=p:80::" when both fields are blank.
		if (getUsername() != null) {
			SOCKS = SOCKS + ":" + getUsername() + ":" + getPassword();
			HTTP = HTTP + ":" + getUsername() + ":" + getPassword();
		}
		
		proxyConfig = HTTP +";"+ SOCKS;
		return proxyConfig;
	}
	
	/**
	 * Each element must be a Vector of three strings: protocol, host and port. Other sizes are
	 * skipped, and a later entry for the same protocol overwrites an earlier one.
	 */
	public void setProtocolInfos (Vector hostPortVectors) {
		Enumeration vs = hostPortVectors.elements();
		
		while (vs.hasMoreElements ()) {
			Vector proxyInfo = (Vector)vs.nextElement();
			setProtoInfo (proxyInfo);
		}
	}
	
	/**
	 * setConfigEnabled recomputes the credential fields from the checkbox and the mode, so a mode
	 * setter called afterwards, as ProxyPanel does, brings them back in line.
	 */
	public void setAuthSelected (boolean selected) {
		_authChkBox.setSelected (selected);
		setAuthEnabled (selected);
	}
	
	
	/**
	 * Returns null rather than an empty string when authentication is off; getProxyConfig relies
	 * on that to leave credentials out.
	 */
	public String getUsername() {
		return _authChkBox.isSelected ()? _userFld.getText().trim () : null;
	}

	public void setUsername(String _username) {
		this._userFld.setText(_username);
	}

	/**
	 * Unlike the username, the password is not trimmed.
	 */
	public String getPassword() {
		return _authChkBox.isSelected ()? new String (_passFld.getPassword()) : null;
	}

	public void setPassword(String _password) {
		this._passFld.setText(_password);
	}
	
	public String getDirectHosts () {
		return _directHostsTxtArea.getText ().trim ();
	}
	
	/**
	 * hosts must be non-null, because trim is called on it directly.
	 */
	public void setDirectHosts (String hosts) {
		_directHostsTxtArea.setText (hosts.trim ());
	}

	/**
	 * Constructor
	 * @param isAuto whether the automatic proxy option is offered
	 * @param i18N localized strings for the pane
	 */
	public ProxyConfigPane(boolean isAuto, I18N i18N) {
		if (i18N==null) throw new NullPointerException ("i18N");
		
		this._i18N = i18N;
		
		// Small font used for the instruction line under the bypass list.
		_miniFont = new Font ("Tahoma", Font.PLAIN, 9);
		
		setLayout(new GridBagLayout ());
		
		JPanel innerP = new JPanel ();
		innerP.setLayout (new GridBagLayout ());
		
		// Starts selected; init selects it again after the whole layout is built.
		_noUseProxyRdBtn = new JRadioButton (_i18N.getString("noProxyOption"),true);
		_noUseProxyRdBtn.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent arg0) {
				setConfigEnabled (false);			
			}
		});
		
		_autoRdBtn = new JRadioButton (_i18N.getString("autoOption"),false);
		_autoRdBtn.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent arg0) {
				setConfigEnabled (false);			
			}
		});
		
		_noAutoRdBtn = new JRadioButton (_i18N.getString("userProxyOption"),false);
		_noAutoRdBtn.addActionListener (new ActionListener () {
			public void actionPerformed(ActionEvent arg0) {
				setConfigEnabled (true);			
			}
		});
		
		_settingsBtnGrp = new ButtonGroup ();
		_settingsBtnGrp.add (_noUseProxyRdBtn);
		_settingsBtnGrp.add (_autoRdBtn);
		_settingsBtnGrp.add (_noAutoRdBtn);
		
		JPanel manualConfig = new JPanel ();
		manualConfig.setLayout (new GridBagLayout ());
		manualConfig.setBorder (BorderFactory.createEtchedBorder ());
		
		JPanel protoInfo = new JPanel ();
		protoInfo.setLayout (new GridBagLayout ());
		GridBagConstraints tmp = new GridBagConstraints ();
		tmp.fill = GridBagConstraints.NONE;
		tmp.anchor = GridBagConstraints.WEST;
		tmp.weightx = 1.0;
		tmp.insets = new Insets (0,8,0,0);
		_httpInfo = new ProtocolInfo (this, _i18N.getString("httpProto"), "http");
		protoInfo.add (_httpInfo, tmp);
		tmp.gridy = 1;
		tmp.insets = new Insets (10,0,0,0);
		_socksInfo = new ProtocolInfo (this, _i18N.getString("socksProto"), "socks");
		protoInfo.add (_socksInfo, tmp);
		
		_authChkBox = new JCheckBox (_i18N.getString("authOption"));
		_authChkBox.setSelected (false);
		_authChkBox.addActionListener (new ActionListener () {
			public void actionPerformed (ActionEvent arg0) {
				setAuthEnabled (_authChkBox.isSelected ());					
			}
		});
		
		_userLbl = new JLabel (_i18N.getString("username"));
		_userLbl.setHorizontalAlignment (JLabel.CENTER);
		_userFld = new JTextField ();
		_userFld.setColumns (12);
		_passLbl = new JLabel (_i18N.getString("password"));
		_passLbl.setHorizontalAlignment (JLabel.CENTER);
		_passFld = new JPasswordField ();
		_passFld.setColumns (11);
		
		JPanel authPanel = new JPanel ();
		authPanel.setLayout (new GridBagLayout ());
		tmp = new GridBagConstraints ();
		tmp.anchor = GridBagConstraints.WEST;
		tmp.insets = new Insets (0,0,0,0);
		authPanel.add (_userLbl, tmp);
		tmp.weightx = 1.0;
		tmp.gridx = 1;
		tmp.insets = new Insets (0,11,0,0);
		authPanel.add (_userFld, tmp);
		tmp.weightx = 0;
		tmp.gridx = 0;
		tmp.gridy = 1;
		tmp.insets = new Insets (10,0,0,0);
		authPanel.add (_passLbl, tmp);
		tmp.weightx = 1.0;
		tmp.gridx = 1;
		tmp.insets = new Insets (10,11,0,0);
		authPanel.add (_passFld, tmp);
		
		_directHostsLbl = new JLabel (_i18N.getString("noUseProxyForAddressesLbl"));
		_directHostsTxtArea = new JTextArea ();
		_directHostsTxtArea.setWrapStyleWord (true);
		_directHostsTxtArea.setLineWrap (true);
		_directHostsTxtArea.setRows (3);
		JScrollPane directHostsScroll = new JScrollPane (_directHostsTxtArea);
		directHostsScroll.setHorizontalScrollBarPolicy (
				JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		
		_dhostInst = new JLabel (_i18N.getString("noUseProxyForAddrInstructionsLbl"));
		_dhostInst.setFont (_miniFont);	
		
		int row = 0;
		tmp = new GridBagConstraints ();
		tmp.fill = GridBagConstraints.HORIZONTAL;
		tmp.anchor = GridBagConstraints.WEST;
		tmp.gridy = row++;
		tmp.weightx = 1.0;
		tmp.insets = new Insets (13,13,0,13);
		manualConfig.add (protoInfo, tmp);
		tmp.gridy = row++;
		tmp.insets = new Insets (20,13,0,13);
		manualConfig.add (_authChkBox, tmp);
		tmp.gridy = row++;
		tmp.insets = new Insets (10,30,0,0);
		manualConfig.add (authPanel, tmp);
		tmp.gridy = row++;
		tmp.insets = new Insets (20,13,0,13);
		manualConfig.add (_directHostsLbl, tmp);
		tmp.gridy = row++;
		tmp.fill = GridBagConstraints.BOTH;
		tmp.weighty = 1;
		tmp.insets = new Insets (5,13,0,13);
		manualConfig.add (directHostsScroll, tmp);
		tmp.gridy = row++;
		tmp.fill = GridBagConstraints.HORIZONTAL;
		tmp.insets = new Insets (5,13,10,13);
		manualConfig.add (_dhostInst, tmp);
		
		row = 0;
		GridBagConstraints radioBtns = new GridBagConstraints ();
		radioBtns.fill = GridBagConstraints.HORIZONTAL;
		radioBtns.anchor = GridBagConstraints.WEST;
		radioBtns.weighty = 1.0;
		radioBtns.weightx = 1.0;
		radioBtns.gridy = row++;
		innerP.add(_noUseProxyRdBtn, radioBtns);
		
		// When isAuto is false, the auto button stays in the ButtonGroup but is never laid out, so
		// only setAutoEnable can select it.
		if (isAuto){
			radioBtns.gridy = row++;
			radioBtns.insets = new Insets (0,0,0,0);
			innerP.add(_autoRdBtn, radioBtns);
		}
		
		// Rows are counted with row++, so the manual button and section move up one row when the
		// auto button is left out.
		radioBtns.gridy = row++;
		radioBtns.insets = new Insets (0,0,0,0);
		innerP.add(_noAutoRdBtn, radioBtns);
		radioBtns.gridy = row++;
		// The left inset of 20 indents the manual section under its radio button.
		radioBtns.insets = new Insets (0,20,0,0);
		innerP.add(manualConfig, radioBtns);
		
		radioBtns = new GridBagConstraints ();
		radioBtns.fill = GridBagConstraints.BOTH;
		radioBtns.weightx = 1.0;
		radioBtns.weighty = 1.0;
		this.add(innerP, radioBtns);
		
		// Must run last, because setConfigEnabled touches every field created above.
		init();		
	}
	
	private void init() {
		setConfigEnabled (false);
		_noUseProxyRdBtn.setSelected (true);
	}
	
	/**
	 * The credential fields are enabled only when the manual mode is on and the checkbox is
	 * ticked. Disabled text areas take the panel background so they look inactive.
	 */
	private void setConfigEnabled (boolean enable) {
		_httpInfo.setInfoEnabled (enable);
		_socksInfo.setInfoEnabled (enable);
		_authChkBox.setEnabled (enable);
		setAuthEnabled (_authChkBox.isSelected () && enable);
		_directHostsLbl.setEnabled (enable);
		_directHostsTxtArea.setEnabled (enable);
		_directHostsTxtArea.setBackground (enable? Color.WHITE : getBackground ());
		_dhostInst.setEnabled (enable);
	}

	private void setAuthEnabled (boolean enable) {
		_userLbl.setEnabled (enable);
		_userFld.setEnabled (enable);
		_userFld.setBackground (enable? Color.WHITE : getBackground ());
		_passLbl.setEnabled (enable);
		_passFld.setEnabled (enable);
		_passFld.setBackground (enable? Color.WHITE : getBackground ());
	}
	
	/**
	 * Protocol names match case-insensitively, so "HTTP" fills the http row; an entry matching
	 * neither row is dropped.
	 */
	private void setProtoInfo (Vector pInfo) {
		if (pInfo.size () == 3) {
			String proto = (String)pInfo.get(0);
			String host = (String)pInfo.get (1);
			String port = (String)pInfo.get (2);
			
			if (proto.equalsIgnoreCase (_httpInfo.getProto ()))
				_httpInfo.setProtocolInfo (host, port);
			
			if (proto.equalsIgnoreCase (_socksInfo.getProto ()))
				_socksInfo.setProtocolInfo (host, port);
		}
	}
	
	/**
	 * One protocol row: a label, a host field, a port field and an instruction line. getProto
	 * returns the key given to the constructor.
	 */
	static class ProtocolInfo extends JPanel {
		
		private String _proto;
		private JLabel _protoLbl;
		private JTextField _proxyHost;
		private JLabel _instLbl;
		private IntegerTextField _proxyPort;
		private JLabel _portLbl;
		
		public ProtocolInfo (final ProxyConfigPane owner, String csProto, String proto) {
			Font regular = new Font ("Tahoma", Font.PLAIN, 11);
			Font mini = new Font ("Tahoma", Font.PLAIN, 9);
			this._proto = proto;

			GridBagConstraints tmp = new GridBagConstraints ();
			tmp.fill = GridBagConstraints.HORIZONTAL;
			
			this.setLayout (new GridBagLayout ());
			
			this._proxyHost = new JTextField ();
			this._proxyHost.setColumns (18);
			this._proxyHost.setFont (regular);
			this._proxyPort = new IntegerTextField (owner._i18N, 0, 6);
			this._proxyPort.setColumns (6);
			this._proxyPort.setFont (regular);
			this._protoLbl = new JLabel (csProto + ":");
			this._protoLbl.setFont (regular);
			this._protoLbl.setHorizontalAlignment (JLabel.RIGHT);
			this._portLbl = new JLabel (owner._i18N.getString("portLbl"));
			this._portLbl.setFont (regular);
			this._instLbl = new JLabel (csProto + owner._i18N.getString("proxyServerAddrLbl"));
			this._instLbl.setFont (mini);
			
			tmp.anchor = GridBagConstraints.WEST;
			tmp.insets = new Insets (0,0,0,0);
			tmp.gridwidth = 2;
			tmp.weightx = 1.0;
			this.add (_protoLbl, tmp);
			tmp.gridwidth = 1;
			tmp.weightx = 0.0;
			tmp.gridx = 2;
			tmp.insets = new Insets (0,11,0,0);
			this.add (_proxyHost, tmp);
			tmp.gridx = 3;
			tmp.insets = new Insets (0,10,0,0);
			this.add (_portLbl, tmp);
			tmp.gridx = 4;
			tmp.insets = new Insets (0,11,0,0);
			this.add (_proxyPort, tmp);
			tmp.gridy = 1;
			tmp.gridx = 2;
			tmp.insets = new Insets (2,11,0,0);
			this.add (_instLbl, tmp);
		}
		
		/**
		 * Returns, for example, "http=proxy:8080", or null when the host or port is empty. The
		 * host is not trimmed, so a single space counts as present.
		 */
		public String getProtocolInfo () {			
			String host = _proxyHost.getText ();
			String port = _proxyPort.getText ();

			if (host.equalsIgnoreCase ("") || 
					port.equalsIgnoreCase ("") || 
					port.equalsIgnoreCase ("")) return null;

			return _proto.toLowerCase ()+ "=" + 
			host + ":" + port;
		}
		
		/**
		 * An empty host also clears the port, so no port is left without a host. The host must be
		 * non-null.
		 */
		public void setProtocolInfo (String host, String port) {
			this._proxyHost.setText (host);
			if (host.equalsIgnoreCase(""))
				this._proxyPort.setText("");
			else
				this._proxyPort.setText (port);
		}
		
		
		public String getProxyHost() {
			return _proxyHost.getText();
		}
		public String getProxyPort() {
			return _proxyPort.getText();
		}

		public String getProto() {
			return _proto;
		}

		/**
		 * Disabled fields take the row's background colour, just as the owner pane does for its
		 * own fields.
		 */
		public void setInfoEnabled (boolean enable) {
			_proxyHost.setEnabled (enable);
			_proxyHost.setBackground (enable? Color.WHITE : getBackground ());
			_proxyPort.setEnabled (enable);
			_proxyPort.setBackground (enable? Color.WHITE : getBackground ());
			_protoLbl.setEnabled (enable);
			_portLbl.setEnabled (enable);
			_instLbl.setEnabled (enable);
		}
		
		/**
		 * Reflects only the host field, which setInfoEnabled always toggles together with the rest
		 * of the row.
		 */
		public boolean isInfoEnabled () {
			return _proxyHost.isEnabled ();
		}
	}
}
