package edu.cyverix.net.proxy;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Base64;

/**
 * Opens URL connections through the proxy that {@link ProxyManager} set,
 * sending the HTTP proxy's user name and password when there are some.
 */
public class URLProxyConn {

    public static URLConnection openConnection(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        String user = System.getProperty("http.proxyUsername");
        if (user != null && System.getProperty("http.proxyHost") != null) {
            String pass = System.getProperty("http.proxyPassword", "");
            conn.setRequestProperty("Proxy-Authorization", "Basic "
                    + Base64.getEncoder().encodeToString((user + ":" + pass).getBytes("UTF-8")));
        }
        return conn;
    }
}
