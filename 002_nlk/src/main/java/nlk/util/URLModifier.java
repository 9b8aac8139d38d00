package nlk.util;

import java.net.MalformedURLException;
import java.net.URL;

/** Rewrites resource URLs before they are handed to a viewer. */
public class URLModifier {

	/** query parameter that tells the resource servlet the request comes from an outside viewer */
	public static final String EXTERNAL_PARAM = "external=true";

	/** Adds the external parameter to a URL of the resource servlet; other URLs stay as they are. */
	public static URL addExternalQueryParam(URL url) throws MalformedURLException {
		if (url == null || !isServletURL(url))
			return url;
		String s = url.toString();
		if (s.indexOf(EXTERNAL_PARAM) >= 0)
			return url;
		return new URL(s + (url.getQuery() == null ? "?" : "&") + EXTERNAL_PARAM);
	}

	/**
	 * A resource URL of a server's web port written as http://host:port/rid=ID is turned into
	 * the URL of the resource servlet, http://host:port/servlet/SBReadResourceServlet?rid=ID.
	 */
	public static URL fixResourceURL(URL url) throws MalformedURLException {
		if (url == null || !url.getProtocol().startsWith("http"))
			return url;
		String file = url.getFile();
		if (!file.startsWith("/rid="))
			return url;
		return new URL(url.getProtocol(), url.getHost(), url.getPort(),
				"/servlet/SBReadResourceServlet?" + file.substring(1));
	}

	protected static boolean isServletURL(URL url) {
		return url.getProtocol().startsWith("http") && url.getPath().startsWith("/servlet/");
	}
}
