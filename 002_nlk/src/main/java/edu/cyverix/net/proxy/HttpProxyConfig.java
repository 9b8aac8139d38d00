package edu.cyverix.net.proxy;

/**
 * This class makes it easy to manage the JVM instance's default HTTP proxy
 * configuration. It is a simple wrapper to set system properties that control
 * the behavior of the JVM's default HTTP connection handler.
 * The <code>setProxy</code> method provides a convenient way to activate
 * or deactivate all the proxy configuration properties. The proxy host,
 * port, and non-proxy hosts properties are always set appropriately. You
 * can also configure the username and password that will be used for
 * proxy authentication so that you don't have to write the code for an
 * <code>Authenticator</code> subclass.
 */
public class HttpProxyConfig extends ProxyConfig {

    //
    // Well known configuration property names used by the JVM's default
    // HttpURLConnection class
    //
    private static final String PROXY_HOST_KEY = "http.proxyHost";
    private static final String PROXY_PORT_KEY = "http.proxyPort";
    private static final String NON_PROXY_HOSTS_KEY = "http.nonProxyHosts";
    private static final String PROXY_USERNAME = "http.proxyUsername";
    private static final String PROXY_PASSWORD = "http.proxyPassword";

    /**
     * Constructor. Initializes the instance data to default values.
     */
    public HttpProxyConfig() {
        super("http");
    }

    /**
     * Constructor. Initializes the instance data with the
     * provided values. Does not activate or deactivate the proxy settings.
     * @param host The name of the proxy host server.
     * @param port The port number of the proxy server.
     * @param nphosts List of hosts that do not require a proxified
     * connection.
     */
    public HttpProxyConfig(String host, int port, String[] nphosts) {
        super("http", host, port, nphosts);
    }

    /**
     * Constructor. Initializes the instance data with the
     * provided values. Does not activate or deactivate the proxy settings.
     * @param host The name of the proxy host server.
     * @param port The port number of the proxy server.
     * @param nphosts List of hosts that do not require a proxified
     * connection.
     * @param uname The proxy server username. Can be <code>null</code>.
     * @param passwd The proxy server password. Can be <code>null</code>.
     */
    public HttpProxyConfig(
            String host,
            int port,
            String[] nphosts,
            String uname,
            String passwd) {

        super("http", host, port, nphosts);

        setUsername(uname);
        setPassword(passwd);
    }

    /**
     * Activates or deactivates the default HTTP proxy settings.
     * This method does not work if the proxy host name is empty.
     *
     * @param tf If true, activate proxy settings, otherwise deactivate them.
     */
    public void setProxy(boolean tf) {

        if (_host.equalsIgnoreCase("")) {
            return;
        }

        if (tf) {
            System.getProperties().put(PROXY_HOST_KEY, _host);
            System.getProperties().put(PROXY_PORT_KEY, String.valueOf(_port));

            // The nonProxyHosts property takes a pattern specification
            // expressed as a regular expression. Very convenient - just
            // stitch the hosts together with OR characters ( '|' ) and the
            // trick is done.
            String hosts = "";
            for (int i = 0; i < _directHosts.length; ++i) {
                hosts += (_directHosts[i] + "|");
            }

            System.getProperties().put(NON_PROXY_HOSTS_KEY, hosts);
        }
        else {
            System.getProperties().remove(PROXY_HOST_KEY);
            System.getProperties().remove(PROXY_PORT_KEY);
            System.getProperties().remove(NON_PROXY_HOSTS_KEY);
        }
    }

    /**
     * Sets the proxy server username to use. The username is not set if
     * the provided value is <code>null</code>.
     * @param uname The username to use during proxy server authentication.
     * If <code>null</code>, then the username will be removed from the
     * configuration properties (if it had been present) so that it will not
     * be used for proxy authentication.
     */
    public void setUsername(String uname) {

        if (uname == null) {
            System.getProperties().remove(PROXY_USERNAME);
        }
        else {
            System.getProperties().put(PROXY_USERNAME, uname);
        }
    }

    /**
     * Returns the proxy server username that is currently active (if any).
     * @return The proxy server username, or <code>null</code> if one is
     * not set.
     */
    public String getUsername() {
        return (System.getProperty(PROXY_USERNAME));
    }

    /**
     * Sets the proxy server password to use. The password is not set if
     * the provided value is <code>null</code>.
     * @param passwd The password to use during proxy server authentication.
     * If <code>null</code>, then the password will be removed from the
     * configuration properties (if it had been present) so that it will not
     * be used for proxy authentication.
     */
    public void setPassword(String passwd) {

        if (passwd == null) {
            System.getProperties().remove(PROXY_PASSWORD);
        }
        else {
            System.getProperties().put(PROXY_PASSWORD, passwd);
        }
    }

    /**
     * Returns the proxy server password that is currently active (if any).
     * @return The proxy server password, or <code>null</code> if one is
     * not set.
     */
    public String getPassword() {
        return (System.getProperty(PROXY_PASSWORD));
    }
}
