/*
 * Serves one page from a local HttpServer that sends its headers, waits half a second, then sends
 * the body. HTMLParser, running on its own thread, must still collect the title and the h1 text.
 */
package nlk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The page parser of nlk.util, on a page served from this machine.
 */
public class HTMLParserTest
{
	@Test
	public void pageWhoseBodyComesAMomentAfterItsHeadersIsParsed() throws Exception
	{
		// Port 0 lets the system pick a free port, which getAddress() reads back.
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		web.createContext("/", exchange -> {
			// A response length of 0 makes the server send a body of any length in chunks.
			exchange.sendResponseHeaders(200, 0);
			try
			{
				Thread.sleep(500);
			}
			catch (InterruptedException e)
			{
			}
			exchange.getResponseBody().write("<html><head><title>Tides</title></head><body><h1>Moon</h1></body></html>".getBytes("UTF-8"));
			exchange.close();
		});
		web.start();
		try
		{
			HTMLParser parser = new HTMLParser("http://127.0.0.1:" + web.getAddress().getPort() + "/tides.html");
			parser.start();
			// Allows up to 600 * 100 ms = 60 s for the parse to finish.
			for (int i = 0; i < 600 && !parser.finished(); i++)
				Thread.sleep(100);
			assertTrue(parser.finished());
			assertArrayEquals(new String[] { "Tides" }, parser.get_title_list());
			assertArrayEquals(new String[] { "Moon" }, parser.get_h1_list());
		}
		finally
		{
			web.stop(0);
		}
	}
}
