package nlk.IndexServer;

import edu.cyverix.io.CommHelper;
import edu.cyverix.io.RequestSender;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.IndexServer.index.EncodedIndex;
import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import edu.cyverix.exception.GenericXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.ResultListener;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;
import nlk.util.UserInfo;

/**
 * The program's side of an index server's IndexServerService (ThreadedAddIndex on the server):
 * it sends a query, or this place's index, over the service's socket. A query is the header
 * "queryThread", then the query, the accounts of this place with the user's own, and the ids of the known servers as
 * objects; the server answers ResourceSearchResult objects, the last one named "finalResult".
 */
public class ISRHClient
{
	public static final String SERVICE_NAME = "IndexServerService";

	public String _isHost;
	public ObjectId _indexServerId;
	private ServerInfo _info;
	private boolean _connected = false;

	public ISRHClient(ServerInfo info)
	{
		_info = info;
		if (info.getServerId() != null) _indexServerId = new ObjectId(info.getServerId());
		_isHost = info.getHostName() != null ? info.getHostName() : info.getIPAddress();
	}

	public ISRHClient(String host, ObjectId serverId)
	{
		_isHost = host;
		_indexServerId = serverId;
	}

	/** Finds the server's address and checks that it answers. */
	public void init()
	{
		if (_info == null && _indexServerId != null)
			_info = ServerList.getServerList().getServerInfo(_indexServerId);
		_connected = false;
		if (_info == null) return;
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(_info.getIPAddress(), _info.getPortNumber()), 10000);
			s.close();
			_connected = true;
		}
		catch (Exception e) {
			System.out.println("ISRHClient: index server " + _isHost + " does not answer: " + e);
		}
	}

	public boolean connected()
	{
		return _connected;
	}

	/** The results of a query, in the order the server sent them. */
	public Vector query(String queryString) throws GenericXcp
	{
		Vector results = new Vector();
		runQuery(queryString, results, null);
		return results;
	}

	/** Hands each result of a query to the listener as it arrives; returns how many came. */
	public int socketQuery(String queryString, ResultListener listener) throws GenericXcp
	{
		return runQuery(queryString, null, listener);
	}

	private int runQuery(String queryString, Vector results, ResultListener listener) throws GenericXcp
	{
		CommHelper ch = open();
		int n = 0;
		try {
			OutputStream outs = ch.getSocket().getOutputStream();
			writeHeader(outs, "queryThread");
			ObjectOutputStream out = new ObjectOutputStream(outs);
			out.writeObject(queryString);
			out.writeObject(accounts());
			out.writeObject(serverIds());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(ch.getSocket().getInputStream());
			while (true) {
				ResourceSearchResult r = (ResourceSearchResult)in.readObject();
				if (r.getName().equals("finalResult")) break;
				n++;
				if (listener != null) listener.addResult(r);
				else results.add(r);
			}
		}
		catch (EOFException e) {
			// the server closed the stream: no more matches
		}
		catch (Exception e) {
			throw GenericXcp.convertToGeneric(e);
		}
		finally {
			ch.closeConnection();
		}
		return n;
	}

	/** The ids of the servers whose indexes the index server holds. */
	public Vector indexContainsList() throws GenericXcp
	{
		if (_info == null) init();
		if (_info == null) throw new GenericXcp("No index server " + _isHost);
		Hashtable params = new Hashtable(1);
		params.put("function.name", "indexContainsList");
		return (Vector)RequestHandler.sendServerRequest(_info.getIPAddress(), _info.getPortNumber(), SERVICE_NAME, params);
	}

	/** Sends the whole index in dir (as a jar) when addIndexOK, else tells that it has not changed. */
	public void sendIndex(String name, String dir, boolean addIndexOK, String sid)
	{
		send(name, dir, addIndexOK ? "T" : "F", sid, null);
	}

	/** Sends only the changes to the index. */
	public void sendIndex(String name, String dir, boolean addIndexOK, String sid, Vector changes)
	{
		send(name, dir, "C", sid, changes);
	}

	private void send(String name, String dir, String mode, String sid, Vector changes)
	{
		CommHelper ch = null;
		try {
			// the index is packed before the server is told that one comes, so that a jar that can't be made is not sent
			EncodedIndex ei = new EncodedIndex(dir, sid);
			if (mode.equals("T")) ei.encode();
			ch = open();
			OutputStream outs = ch.getSocket().getOutputStream();
			writeHeader(outs, name);
			// the server's id as the index's documents hold it, with 'a' in place of ':'
			writeHeader(outs, sid.replace(':', 'a'));
			outs.write(mode.getBytes());
			if (mode.equals("T")) {
				InputStream in = new FileInputStream(ei.getJarName());
				try {
					byte[] b = new byte[8192];
					for (int k; (k = in.read(b)) > 0; ) outs.write(b, 0, k);
				}
				finally {
					in.close();
					new File(ei.getJarName()).delete();
				}
			}
			else if (mode.equals("C")) {
				ObjectOutputStream out = new ObjectOutputStream(outs);
				out.writeObject(changes);
				out.flush();
			}
			outs.flush();
		}
		catch (Exception e) {
			System.out.println("ISRHClient: could not send the index to " + _isHost + ": " + e);
			e.printStackTrace();
		}
		finally {
			if (ch != null) ch.closeConnection();
		}
	}

	private CommHelper open() throws GenericXcp
	{
		if (_info == null) init();
		if (_info == null) throw new GenericXcp("No index server " + _isHost);
		try {
			return RequestSender.talkToService(_info.getIPAddress(), _info.getPortNumber(), SERVICE_NAME);
		}
		catch (Throwable t) {
			throw GenericXcp.convertToGeneric(t);
		}
	}

	private static void writeHeader(OutputStream outs, String s) throws java.io.IOException
	{
		byte[] b = s.getBytes();
		outs.write(b.length);
		outs.write(b);
	}

	private static Vector accounts()
	{
		try {
			Vector accounts = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory())
				.getPrincipals(PrivServer.getPrivServer().getServerId());
			// the user's own account, as RequestHandler adds it to each request
			UserInfo ui = (UserInfo)PrivServer.getAppSettings().get("userInfo");
			if (ui != null)
				accounts.add(new Vector(Arrays.asList(ui.getAccount(), ui.getPassword())));
			return accounts;
		}
		catch (Exception e) {
			return new Vector();
		}
	}

	private static Vector serverIds()
	{
		Vector ids = new Vector();
		for (Enumeration e = ServerList.getServerList().keys(); e.hasMoreElements(); )
			ids.add(e.nextElement().toString());
		return ids;
	}
}
