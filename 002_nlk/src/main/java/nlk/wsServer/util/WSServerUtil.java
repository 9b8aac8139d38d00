package nlk.wsServer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Enumeration;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerListManager;
import nlk.wsServer.client.WebSearchClient;

/**
 * Finds the web search server: among the servers that advertise the web search service, or, until
 * one is found, the one written in the cache file (a line "address port"). The server found is
 * written to the cache file for the next start.
 */
public class WSServerUtil
{
	private static String _cacheFilename = null;
	private static ServerInfo _serverInfo = null;

	public static void setCacheFilename(String filename)
	{
		_cacheFilename = filename;
	}

	/** Reads the cache now and looks for the servers in a thread of its own. */
	public static void loadServersAsynchronously()
	{
		readCache();
		new Thread("Web search servers") {
			public void run() {
				findServer();
			}
		}.start();
	}

	/** The web search server to ask, or null when none is known. */
	public static synchronized ServerInfo getServerInfo()
	{
		if (_serverInfo == null) readCache();
		return _serverInfo;
	}

	private static void findServer()
	{
		try {
			Enumeration servers = ServerListManager.getInstance().getListOfServers(WebSearchClient.SERVICE_NAME);
			if (servers != null && servers.hasMoreElements()) {
				ServerInfo si = (ServerInfo)servers.nextElement();
				synchronized (WSServerUtil.class) {
					_serverInfo = si;
				}
				writeCache(si);
			}
		}
		catch (Exception e) {
			System.out.println("WSServerUtil: no web search server found: " + e);
		}
	}

	private static synchronized void readCache()
	{
		if (_cacheFilename == null || _serverInfo != null || !new File(_cacheFilename).exists()) return;
		try {
			BufferedReader in = new BufferedReader(new FileReader(_cacheFilename));
			String[] line;
			try {
				line = in.readLine().trim().split("\\s+");
			}
			finally {
				in.close();
			}
			_serverInfo = new ServerInfo(line[0], Integer.parseInt(line[1]), WebSearchClient.SERVICE_NAME);
		}
		catch (Exception e) {
			System.out.println("WSServerUtil: could not read " + _cacheFilename + ": " + e);
		}
	}

	private static void writeCache(ServerInfo si)
	{
		if (_cacheFilename == null) return;
		try {
			FileWriter out = new FileWriter(_cacheFilename);
			out.write(si.getIPAddress() + " " + si.getPortNumber() + "\n");
			out.close();
		}
		catch (Exception e) {
			System.out.println("WSServerUtil: could not write " + _cacheFilename + ": " + e);
		}
	}
}
