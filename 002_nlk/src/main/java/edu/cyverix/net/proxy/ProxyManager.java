/*
 * Keeps one process-wide proxy choice, created once by init from the settings and changed later
 * through setAuto or setUseProxy. Both of these go through apply and then store. apply turns the
 * current proxies off, parses the config string into new HTTP and SOCKS ProxyConfig objects, and
 * turns them on or off. store writes mode, config and direct hosts back under the same keys the
 * constructor reads, so a stored choice comes back at the next start.
 */
package edu.cyverix.net.proxy;

import edu.cyverix.net.DatagramSocketFactory;
import edu.cyverix.net.IEConfig;
import edu.cyverix.net.SocketFactoryImpl;
import edu.cyverix.utils.AppSettings;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps the program's proxy choice: none, the system's (from Internet
 * Explorer's settings where there are some) or one given by hand as
 * "http=host:port[:user:password];socks=host:port[:user:password]", and the
 * hosts reached directly, separated by ';' or white space. The choice is
 * kept in the settings under proxy.mode, proxy.config and proxy.direct.hosts.
 */
public class ProxyManager {

    /**
     * Sockets for the program's connections; they go through the SOCKS
     * proxy that is set, if any.
     */
    public static class ProxySocketFactory extends SocketFactoryImpl
            implements DatagramSocketFactory {
    }

    /**
     * Synchronized so concurrent first calls create only one instance. Later calls return that
     * instance and ignore the settings passed in.
     */
    public static synchronized ProxyManager init(AppSettings settings) {
        if (_instance == null) {
            _instance = new ProxyManager(settings);
        }
        return _instance;
    }

    /**
     * A single factory created when the class loads and shared by all callers, whether or not init
     * has run.
     */
    public static ProxySocketFactory getSocketFactory() {
        return _socketFactory;
    }

    private ProxyManager(AppSettings settings) {
        _settings = settings;
        String mode = (String) settings.get("proxy.mode");
        // "auto" takes the system's settings. "manual" applies proxy.config with the proxies on.
        // Any other mode, including none at all, applies the same config but switched off, so it
        // is kept while unused.
        if ("auto".equals(mode)) {
            setAuto();
        } else {
            setUseProxy("manual".equals(mode), (String) settings.get("proxy.config"),
                    (String) settings.get("proxy.direct.hosts"));
        }
    }

    /** @return the proxy of "http" or "socks". */
    public ProxyConfig getProxy(String protocol) {
        // Any protocol other than "socks", in any case, gets the HTTP proxy.
        return protocol.equalsIgnoreCase("socks") ? _socks : _http;
    }

    public String getDirectHostsAsString() {
        return (_directHosts == null) ? "" : _directHosts;
    }

    public boolean isAuto() {
        return _auto;
    }

    public boolean useProxy() {
        return _useProxy;
    }

    /** Uses the system's proxy settings, where it has some. */
    public void setAuto() {
        IEConfig ie = new IEConfig();
        String config = "";
        if (ie.proxyIsEnable()) {
            // Built in the same "http=host:port;socks=host:port" form that setUseProxy takes, so
            // apply parses both the same way.
            config = "http=" + ie.getProxyHost(IEConfig.HTTP_PROTO) + ":" + ie.getProxyPort(IEConfig.HTTP_PROTO)
                    + ";socks=" + ie.getProxyHost(IEConfig.SOCKS_PROTO) + ":" + ie.getProxyPort(IEConfig.SOCKS_PROTO);
        }
        String[] hosts = ie.getDirectHosts();
        StringBuffer direct = new StringBuffer();
        for (int i = 0; hosts != null && i < hosts.length; i++) {
            // Joins the hosts with ';': {"a", "b"} gives "a;b", and a null array gives "".
            direct.append((i > 0) ? ";" : "").append(hosts[i]);
        }
        // When the system proxy is disabled the config is empty, so both new proxies have empty
        // hosts and apply turns nothing on.
        apply(ie.proxyIsEnable(), config, direct.toString());
        _auto = true;
        store("auto");
    }

    /**
     * Sets the proxies from <code>proxyConfig</code>, and turns them on or off.
     */
    public void setUseProxy(boolean useProxy, String proxyConfig, String directHosts) {
        apply(useProxy, proxyConfig, directHosts);
        _auto = false;
        store(useProxy ? "manual" : "none");
    }

    private void apply(boolean useProxy, String proxyConfig, String directHosts) {
        // The current proxies are turned off before new objects replace them, because only these
        // objects hold the hosts and ports they set.
        _http.setProxy(false);
        _socks.setProxy(false);
        _config = (proxyConfig == null) ? "" : proxyConfig;
        _directHosts = (directHosts == null) ? "" : directHosts;
        Vector hosts = new Vector();
        // Splits on ';', space, tab, CR and LF and drops empty pieces: "a; b\tc" gives a, b and c.
        for (StringTokenizer st = new StringTokenizer(_directHosts, "; \t\r\n"); st.hasMoreTokens();) {
            hosts.addElement(st.nextToken());
        }
        String[] nphosts = (String[]) hosts.toArray(new String[hosts.size()]);
        // Starts from empty proxies, so a protocol missing from the config ends up with an empty
        // host and setProxy then does nothing for it.
        _http = new HttpProxyConfig();
        _socks = new ProxyConfig("socks");
        for (StringTokenizer st = new StringTokenizer(_config, ";"); st.hasMoreTokens();) {
            String part = st.nextToken().trim();
            int eq = part.indexOf('=');
            if (eq < 0) {
                continue;
            }
            // Limit -1 keeps trailing empty fields: "h:8080:u:" gives four fields with an empty
            // password. A bare "h" gives one field, so f[1] throws and is caught below.
            String[] f = part.substring(eq + 1).split(":", -1);
            int port = 0;
            try {
                port = Integer.parseInt(f[1].trim());
            } catch (Exception e) {
                // A missing or non-numeric port is logged and left at 0; the rest of the part is
                // still applied.
                System.out.println("ProxyManager: no port in " + part);
            }
            // A user and password are taken only when there are at least four fields, so "h:80:u"
            // gives neither.
            String user = (f.length > 3) ? f[2] : null;
            String pass = (f.length > 3) ? f[3] : null;
            // Only the key "socks" sets the SOCKS proxy; any other key, such as "https", replaces
            // the HTTP one. When a protocol appears twice, the later part wins.
            if (part.substring(0, eq).trim().equalsIgnoreCase("socks")) {
                _socks = new ProxyConfig("socks", f[0].trim(), port, nphosts);
                // A null user or password removes the JVM property, so a SOCKS part without
                // credentials clears earlier ones.
                _socks.setUsername(user);
                _socks.setPassword(pass);
            } else {
                _http = new HttpProxyConfig(f[0].trim(), port, nphosts, user, pass);
            }
        }
        _useProxy = useProxy;
        _http.setProxy(useProxy);
        // With useProxy false this only removes properties, because the new objects were never
        // switched on.
        _socks.setProxy(useProxy);
    }

    private void store(String mode) {
        // With null settings the choice is applied but not stored.
        if (_settings != null) {
            _settings.put("proxy.mode", mode);
            _settings.put("proxy.config", _config);
            _settings.put("proxy.direct.hosts", _directHosts);
        }
    }

    private static ProxyManager _instance;
    private static ProxySocketFactory _socketFactory = new ProxySocketFactory();

    private AppSettings _settings;
    private boolean _auto;
    private boolean _useProxy;
    private String _config = "";
    private String _directHosts = "";
    /**
     * Starts with empty proxies, so the first call to apply can turn them off before any choice
     * exists.
     */
    private ProxyConfig _http = new HttpProxyConfig();
    private ProxyConfig _socks = new ProxyConfig("socks");
}
