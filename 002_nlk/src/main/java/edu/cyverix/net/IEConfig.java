/*
 * Reads the current user's Internet Settings registry key through the JNI registry library and
 * turns its proxy values into per-protocol host and port fields plus a list of bypass hosts. All
 * loading happens in the constructor. It reads the enable flag, then passes the server string to
 * parseProxyServer. That method either sets one shared host:port or splits protocol=address
 * entries through parseProtocol and parseAddress. The constructor then passes the override string
 * to parseProxyOverride. The getters only read fields set during construction, and main prints
 * them.
 */
package edu.cyverix.net;

import com.ice.jni.registry.RegDWordValue;
import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryKey;

import java.util.StringTokenizer;

/**
 * A utility class that loads Internet Explorer's Proxy configurations from Windows Registry.
 */
public class IEConfig {

    /**
     * Key path opened under HKEY_CURRENT_USER by the no-argument constructor.
     */
    public static String IE_SETTINGS_KEY_NAME =
                "Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

    public static String PROXY_ENABLE = "ProxyEnable";
    public static String PROXY_SERVER = "ProxyServer";
    public static String PROXY_OVERRIDE = "ProxyOverride";

    public static String HTTP_PROTO = "http";
    public static String HTTPS_PROTO = "https";
    public static String FTP_PROTO = "ftp";
	public static String SOCKS_PROTO = "socks";
	public static String GOPHER_PROTO = "gopher";

	protected boolean _proxyEnable = false;
	/**
	 * True only when ProxyServer holds a single entry with no '='; the getters then ignore the
	 * protocol and return _proxyHost and _proxyPort.
	 */
	protected boolean _sameProxyForAllProtocols = false;

	protected String _proxyHost; // same for all protocols
	protected int	 _proxyPort;

	protected String _httpProxyHost;
	protected int    _httpProxyPort;

	protected String _httpsProxyHost;
	protected int    _httpsProxyPort;

	protected String _ftpProxyHost;
	protected int    _ftpProxyPort;

	protected String _gopherProxyHost;
	protected int    _gopherProxyPort;

	protected String _socksProxyHost;
	protected int    _socksProxyPort;

	/**
	 * Starts empty so getDirectHosts returns a non-null array even when ProxyOverride is missing
	 * or unreadable.
	 */
	protected String[] _directHosts = new String[0];


	public IEConfig()
	{
		this(IE_SETTINGS_KEY_NAME);
	}

	public IEConfig(String regkey)
	{
		RegistryKey r  = null;
        RegistryKey rp = null;

		try {
            r = Registry.HKEY_CURRENT_USER;
		}
		catch (Throwable t) {
			// throwable included in case the "registry" class isn't loadable
			System.out.println("ICE_JNIRegistry: file not found or system does not support this feature.");

			// Returning here leaves every host null, every port 0 and no direct hosts.
			_proxyEnable = false;
			_sameProxyForAllProtocols = false;

			return;
        }

        try {
			rp = r.openSubKey(regkey);
			// Only a DWORD of exactly 1 enables the proxy. If openSubKey throws, rp stays null and
			// everything below is skipped. A missing value leaves the flag false.
			_proxyEnable = ((((RegDWordValue)rp.getValue(PROXY_ENABLE)).getData()) == 1);
		} catch (Exception e) {}

		if (rp != null) {
			try {
				// A missing value or a non-numeric port (NumberFormatException) disables the
				// proxy, but fields set by entries parsed before the failure keep their values.
				parseProxyServer(((RegStringValue)rp.getValue(PROXY_SERVER)).getData());
			} catch (Exception e) { 
				_proxyEnable = false;
			}

			try {
				// Parsed even when the proxy is disabled, so direct hosts can be present without a
				// proxy.
				parseProxyOverride(((RegStringValue)rp.getValue(PROXY_OVERRIDE)).getData());
			} catch (Exception e) {}

			try {
				rp.closeKey();
			} catch (Exception e) {}
		}
    }

	public boolean proxyIsEnable()
	{
		return _proxyEnable;
	}

	public boolean isSameProxyForAllProtocols()
	{
		return _sameProxyForAllProtocols;
	}

	public String getProxyHost(String proto)
	{
		// proto must be non-null; it is matched case-insensitively.
		String protoLow = proto.toLowerCase();

		// In shared mode any protocol string, even an unrecognised one, gets the shared host;
		// otherwise unknown protocols give null.
		if (_sameProxyForAllProtocols) return _proxyHost;

		if (protoLow.equals(HTTP_PROTO))
		{
			return _httpProxyHost;
		}
		else if (protoLow.equals(HTTPS_PROTO))
		{
			return _httpsProxyHost;
		}
		else if (protoLow.equals(FTP_PROTO))
		{
			return _ftpProxyHost;
		}
		else if (protoLow.equals(GOPHER_PROTO))
		{
			return _gopherProxyHost;
		}
		else if (protoLow.equals(SOCKS_PROTO))
		{
			return _socksProxyHost;
		}
		else
		{
			return null;
		}
	}

	public int getProxyPort(String proto)
	{
		String protoLow = proto.toLowerCase();

		// Same rule as getProxyHost, with 0 in place of null for unknown protocols.
		if (_sameProxyForAllProtocols) return _proxyPort;

		if (protoLow.equals(HTTP_PROTO))
		{
			return _httpProxyPort;
		}
		else if (protoLow.equals(HTTPS_PROTO))
		{
			return _httpsProxyPort;
		}
		else if (protoLow.equals(FTP_PROTO))
		{
			return _ftpProxyPort;
		}
		else if (protoLow.equals(GOPHER_PROTO))
		{
			return _gopherProxyPort;
		}
		else if (protoLow.equals(SOCKS_PROTO))
		{
			return _socksProxyPort;
		}
		else
		{
			return 0;
		}
	}

	public String[] getDirectHosts()
	{
		// Returns the field itself, so changes made by a caller show up in this object.
		return _directHosts;
	}

	private void parseProxyServer(String s)
	{
		StringTokenizer st = 
			new StringTokenizer(s.trim(), ";");

		// Zero tokens means the string is blank or only semicolons.
		if (st.countTokens() == 0) 
		{
			_proxyEnable = false;
			_sameProxyForAllProtocols = false;
		}
		else if (st.countTokens() == 1 && s.indexOf('=') < 0)
		{
			_sameProxyForAllProtocols = true;

			StringTokenizer ad = 
				new StringTokenizer(st.nextToken(), ":");

			// StringTokenizer skips empty tokens, so ":8080" yields host "8080" and port 0, and
			// "proxy" yields port 0.
			_proxyHost = ad.hasMoreTokens() ? ad.nextToken() : "";
			_proxyPort = ad.hasMoreTokens() ? Integer.parseInt(ad.nextToken()) : 0;
		}
		else
		{
			_sameProxyForAllProtocols = false;

			while (st.hasMoreTokens())
			{
				parseProtocol(st.nextToken());
			}
		}
	}

	private void parseProtocol(String s)
	{
		StringTokenizer st = new StringTokenizer(s.trim(), "=");

		// Entries that do not split into exactly two non-empty parts, such as "http=" or "a=b=c",
		// are silently ignored.
		if (st.countTokens() == 2)
		{
			parseAddress(st.nextToken(), st.nextToken());
		}
	}

	private void parseAddress(String proto, String addr)
	{
		String host = "";
		int port = 0;

		StringTokenizer st = new StringTokenizer(addr.trim(), ":");

		if (st.hasMoreTokens())
		{
			host = st.nextToken();
			// Extra colon-separated parts after the port are ignored.
			if (st.hasMoreTokens()) port = Integer.parseInt(st.nextToken());
		}

		// Unknown protocol names are dropped; if a protocol appears twice, the later entry wins.
		proto = proto.toLowerCase();

		if (proto.equals(HTTP_PROTO))
		{
			_httpProxyHost = host;
			_httpProxyPort = port;
		}
		else if (proto.equals(HTTPS_PROTO))
		{
			_httpsProxyHost = host;
			_httpsProxyPort = port;
		}
		else if (proto.equals(FTP_PROTO))
		{
			_ftpProxyHost = host;
			_ftpProxyPort = port;
		}
		else if (proto.equals(GOPHER_PROTO))
		{
			_gopherProxyHost = host;
			_gopherProxyPort = port;
		}
		else if (proto.equals(SOCKS_PROTO))
		{
			_socksProxyHost = host;
			_socksProxyPort = port;
		}
	}

	private void parseProxyOverride(String s)
	{
		StringTokenizer st
			= new StringTokenizer(s.trim(), " ;");

		// Space and semicolon both separate hosts, and the array is sized from the token count so
		// every slot is filled: "*.local;<local>" gives ["*.local", "localhost"].
		_directHosts = new String[st.countTokens()];
		int i = 0;
		while (st.hasMoreTokens())
		{
			String h = st.nextToken();

			if (h.equalsIgnoreCase("<local>")) h = "localhost";

			_directHosts[i++] = h;
		}
	}

	public static void main(String[] args)
	{
		IEConfig ie = new IEConfig();

		System.out.println("Proxy is enabled: " + ie.proxyIsEnable());

		if (ie.proxyIsEnable())
		{
			System.out.println("Use same proxy for all protocols: " + ie.isSameProxyForAllProtocols());
			System.out.println("HTTP:   " + ie.getProxyHost(IEConfig.HTTP_PROTO) + ":" + ie.getProxyPort(IEConfig.HTTP_PROTO));
			System.out.println("HTTPS:  " + ie.getProxyHost(IEConfig.HTTPS_PROTO) + ":" + ie.getProxyPort(IEConfig.HTTPS_PROTO));
			System.out.println("FTP:    " + ie.getProxyHost(IEConfig.FTP_PROTO) + ":" + ie.getProxyPort(IEConfig.FTP_PROTO));
			System.out.println("GOPHER: " + ie.getProxyHost(IEConfig.GOPHER_PROTO) + ":" + ie.getProxyPort(IEConfig.GOPHER_PROTO));
			System.out.println("SOCKS:  " + ie.getProxyHost(IEConfig.SOCKS_PROTO) + ":" + ie.getProxyPort(IEConfig.SOCKS_PROTO));
		}

		String[] dhs = ie.getDirectHosts();

		if (dhs.length > 0)
		{
			System.out.print("Direct hosts: ");
			int i;
			// Stops one short so the last host prints without a trailing ';'.
			for (i = 0; i < dhs.length - 1; i++)
			{
				System.out.print(dhs[i] + ";");
			}
			System.out.println(dhs[i]);
		}
		System.out.println();
	}
}
