/*
 * Tests the network page of the preferences on real Swing components. The first test starts a
 * local HTTP server to act as the proxy, fills in the page's fields and saves them. It then checks
 * that a new page shows the values again and that a web fetch passes through that server. The
 * second test switches the program's language and checks the proxy field labels in each one. The
 * proxy manager is a static field on NetConfigMod that is replaced here by one kept in an
 * in-memory Hashtable, so every page built in this JVM shares it. The helpers radio and collect
 * walk the component tree depth first to find controls.
 */
package nlk.netConfig;

import static nlk.basic.ViewsWindowTest.all;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import core.util.I18N;

import edu.cyverix.net.proxy.ProxyManager;
import edu.cyverix.net.proxy.URLProxyConn;
import edu.cyverix.utils.AppSettings;

import java.awt.Component;
import java.awt.Container;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The network page of the preferences: an HTTP proxy entered there is kept, shown again, and
 * used for web access; its texts read right in each language.
 */
public class NetworkSettingsTest
{
	@Test
	public void proxyEnteredInPreferencesIsKeptAndUsed() throws Exception
	{
		// a proxy on this machine that answers every request itself
		List<String> proxied = new ArrayList<>();
		// Port 0 lets the system pick a free port, so the test never collides with another
		// listener; the real port is read back from the server address.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Each request URI is recorded before the reply is sent. A request sent to an HTTP proxy
		// carries the absolute URL, and the last check of the test compares against that.
		proxy.createContext("/", exchange -> {
			proxied.add(exchange.getRequestURI().toString());
			byte[] body = "via proxy".getBytes();
			// The length given is the exact body size, so the client gets a fixed-length reply;
			// closing the stream ends the exchange.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		proxy.start();
		String port = String.valueOf(proxy.getAddress().getPort());

		Hashtable<Object, Object> stored = new Hashtable<>();
		// The manager is set before any page is built, over a store that lives for the whole test,
		// so the second page can read what the first one saved.
		NetConfigMod._proxyManager = ProxyManager.init(new Settings(stored));
		try {
			ProxyPanel page = new ProxyPanel(new NetConfigMod(), null);
			page.initializeValues(null);
			// doClick fires the button's listeners as a user's click would.
			radio(page, "Use these proxy settings:").doClick();
			List<JTextField> fields = new ArrayList<>();
			// Fields come back in tree order, and the indexes below depend on that order.
			collect(page, fields);
			// HTTP host and port, then SOCKS host and port
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText(port);
			fields.get(2).setText("127.0.0.1");
			fields.get(3).setText(port);
			page.okSelected(null);
			// Saving may take effect later, so this polls up to 50 times at 100 ms, about five
			// seconds, for proxying to turn on. It never fails by itself; the assertions after it
			// do.
			for (int i = 0; i < 50 && !NetConfigMod._proxyManager.useProxy(); i++)
				Thread.sleep(100);

			// shown again when the preferences are opened next
			ProxyPanel again = new ProxyPanel(new NetConfigMod(), null);
			again.initializeValues(null);
			List<JTextField> shown = new ArrayList<>();
			collect(again, shown);
			assertEquals("127.0.0.1", shown.get(0).getText());
			assertEquals(port, shown.get(1).getText());
			assertTrue(radio(again, "Use these proxy settings:").isSelected());

			// a web page is fetched through the proxy
			InputStream in = URLProxyConn.openConnection(new URL("http://plants.example.org/botany.html")).getInputStream();
			assertEquals("via proxy", new java.io.BufferedReader(new java.io.InputStreamReader(in)).readLine());
			in.close();
			// The recorded URI is the full URL, which shows the request went through the proxy.
			assertEquals("http://plants.example.org/botany.html", proxied.get(0));
		} finally {
			// Proxying is turned off again even when an assertion fails, so later code using the
			// static manager is not routed to a stopped server.
			NetConfigMod._proxyManager.setUseProxy(false, "", "");
			// A delay of 0 stops the server at once, without waiting for exchanges to finish.
			proxy.stop(0);
		}
	}

	/** Under each proxy field, its protocol and the page's text read as one phrase, e.g. "HTTP proxy server:". */
	@Test
	public void proxyServerHintReadsAfterItsProtocolInEachLanguage()
	{
		try {
			// A new page is built after each setLocale, so its labels are created in that
			// language.
			for (String language : new String[] { "en", "it", "pt", "es" }) {
				I18N.setLocale(language);
				List<String> hints = new ArrayList<>();
				// A label counts as a hint only if HTTP or SOCKS is followed by something other
				// than a colon. This leaves out labels that are just a protocol name and a colon.
				for (JLabel label : all(new ProxyPanel(new NetConfigMod(), null), JLabel.class))
					if (label.getText().matches("(HTTP|SOCKS)[^:].*"))
						hints.add(label.getText());
				// Exactly two hints must be found. The message names the language and the hints so
				// a failure shows which ones.
				assertEquals(language + ": " + hints, 2, hints.size());
				for (String hint : hints)
					assertTrue(language + ": " + hint, hint.matches("(HTTP|SOCKS) \\p{L}[\\p{L} ]*:"));
			}
		} finally {
			// The locale is set back even when an assertion fails.
			I18N.setLocale("");
		}
	}

	/**
	 * Searches depth first and returns the first radio button whose text matches exactly, or null.
	 * A null result makes the caller's doClick or isSelected throw.
	 */
	private static JRadioButton radio(Container c, String text)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof JRadioButton && text.equals(((JRadioButton) child).getText()))
				return (JRadioButton) child;
			if (child instanceof Container) {
				JRadioButton found = radio((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Appends every text field except password fields, depth first in component order. The first
	 * test depends on this order: HTTP host, HTTP port, SOCKS host, SOCKS port.
	 */
	private static void collect(Container c, List<JTextField> fields)
	{
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField && !(child instanceof javax.swing.JPasswordField))
				fields.add((JTextField) child);
			if (child instanceof Container)
				collect((Container) child, fields);
		}
	}

	/** the settings the proxy manager keeps its choice in */
	private static class Settings implements AppSettings
	{
		/**
		 * This is the test's own Hashtable, held by reference. Transient and persistent values go
		 * into the same map, and the Default variants write only when the key is absent.
		 */
		final Hashtable<Object, Object> _values;
		Settings(Hashtable<Object, Object> values) { _values = values; }
		public Object get(Object key) { return _values.get(key); }
		public void put(Object key, Serializable value) { _values.put(key, value); }
		public void putDefault(Object key, Serializable value) { _values.putIfAbsent(key, value); }
		public void putTransient(Object key, Serializable value) { _values.put(key, value); }
		public void putTransientDefault(Object key, Serializable value) { _values.putIfAbsent(key, value); }
		public Object removeTransient(Object key) { return _values.remove(key); }
		public Object remove(Object key) { return _values.remove(key); }
		/**
		 * The system temporary directory serves as the working directory.
		 */
		public String getWorkingDirectory() { return System.getProperty("java.io.tmpdir"); }
	}
}
