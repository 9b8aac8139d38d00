package edu.cyverix.net.proxy;

import java.util.Vector;

/**
 * The proxy of one protocol: its host, port and the hosts reached directly.
 * As such it sets the JVM's SOCKS proxy properties; {@link HttpProxyConfig}
 * sets the HTTP ones.
 */
public class ProxyConfig {

    public ProxyConfig(String protocol) {
        this(protocol, "", 0, new String[0]);
    }

    public ProxyConfig(String protocol, String host, int port, String[] nphosts) {
        _protocol = protocol;
        _host = (host == null) ? "" : host;
        _port = port;
        _directHosts = (nphosts == null) ? new String[0] : nphosts;
    }

    /** @return protocol, host and port, as three Strings. */
    public Vector getInfo() {
        Vector info = new Vector();
        info.addElement(_protocol);
        info.addElement(_host);
        info.addElement((_port > 0) ? String.valueOf(_port) : "");
        return info;
    }

    /**
     * Activates or deactivates this proxy. Does nothing if the proxy host
     * name is empty.
     */
    public void setProxy(boolean tf) {
        if (_host.equals("")) {
            return;
        }
        if (tf) {
            System.getProperties().put("socksProxyHost", _host);
            System.getProperties().put("socksProxyPort", String.valueOf(_port));
        } else {
            System.getProperties().remove("socksProxyHost");
            System.getProperties().remove("socksProxyPort");
        }
    }

    public void setUsername(String uname) {
        setProperty("java.net.socks.username", uname);
    }

    public String getUsername() {
        return System.getProperty("java.net.socks.username");
    }

    public void setPassword(String passwd) {
        setProperty("java.net.socks.password", passwd);
    }

    public String getPassword() {
        return System.getProperty("java.net.socks.password");
    }

    private static void setProperty(String key, String value) {
        if (value == null) {
            System.getProperties().remove(key);
        } else {
            System.getProperties().put(key, value);
        }
    }

    protected String _protocol;
    protected String _host;
    protected int _port;
    protected String[] _directHosts;
}
