/*
 * Sends a search query over a socket to a service and collects the results it streams back. The
 * constructor gathers the query, this server's principals from the profile helper, and the ids of
 * all known servers. run writes a length-prefixed tag and those three objects, then reads result
 * objects until one named finalResult arrives. Each result goes to the listener when one was given
 * and otherwise into the results vector, and the count rises either way. getSuccess reports only
 * that the request was written, not that any results arrived.
 */
package nlk.indexer;

import edu.cyverix.io.CommHelper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.ObjectId;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.util.ServerList;

public class RemoteQueryThread extends Thread
{
	String _query;
	XmlProfileHelper _xph;
	Vector _accountsList;
	Vector _serverList;
	Vector _results;
	ResultListener _rl = null;
	int _numResults;
	ObjectId _serviceId;
	String _serviceType;
	boolean sendSuccess = false;

	public RemoteQueryThread(String query, ObjectId serviceId, String serviceType, ResultListener rl)
	{
		_rl = rl;

		_query = query;

		_xph = XmlProfileHelper.getXmlProfileHelper(PrivServer.getWorkingDirectory());
		_accountsList = _xph.getPrincipals(PrivServer.getPrivServer().getServerId());

		_results = new Vector();
		_serverList = new Vector();

		Enumeration serverIds = ServerList.getServerList().keys();

		while(serverIds.hasMoreElements())
		{
			ObjectId id = (ObjectId)serverIds.nextElement();
			_serverList.add(id.toString());
		}

		_serviceId = serviceId;
		_serviceType = serviceType;
	}

	public Vector getResults()
	{
		return _results;
	}

	public int getNumResults()
	{
		return _numResults;
	}

	public boolean getSuccess()
	{
		return sendSuccess;
	}

	private static boolean isAcceptedResultClass(String className)
	{
		String name = className;
		boolean isArray = false;
		while(name.startsWith("["))
		{
			name = name.substring(1);
			isArray = true;
		}
		if(isArray)
		{
			if(name.length() == 1)
			{
				return true;
			}
			if(name.startsWith("L") && name.endsWith(";"))
			{
				name = name.substring(1, name.length() - 1);
			}
		}
		return name.startsWith("java.lang.")
			|| name.startsWith("java.util.")
			|| name.startsWith("java.awt.")
			|| name.startsWith("javax.swing.")
			|| name.startsWith("nlk.");
	}

	public void run()
	{
		String fileName = null;
			
		OutputStream outs = null;
		ObjectOutputStream out = null;
		InputStream inputStream = null;
		ObjectInputStream ins = null;
		Socket result = null;

		byte[] tmpBuf;

		_numResults = 0;

		try
		{
			System.out.println("RemoteQueryThread::run::setting up connection");
	
			result = RequestHandler.talkToService(_serviceId, _serviceType).getSocket();
			// A read blocks at most two minutes (120000 ms); a timeout then ends the loop through
			// the exception handlers.
			result.setSoTimeout(2 * 60 * 1000);
			
			outs = result.getOutputStream();
				
			//Send it down the pipe to get thinking as quick as possible.
			tmpBuf = new String("queryThread").getBytes();
		
			// The header is one byte holding the tag length, here 11 for queryThread, followed by
			// the tag bytes.
			outs.write(new Integer(tmpBuf.length).byteValue());
			outs.write(tmpBuf);
		
			out = new ObjectOutputStream(outs);
			out.writeObject(_query);
			out.writeObject(_accountsList);
			out.writeObject(_serverList);
			
			System.out.println("Done reading bytes.");
			// Set as soon as all three objects are written, before any reply is read.
			sendSuccess = true;

			ResourceSearchResult currResult;

			boolean done = false;
			inputStream = result.getInputStream();

			if(inputStream != null)
			{
				// Incoming objects are read through a stream given isAcceptedResultClass as its
				// class filter.
				ins = CommHelper.filteredStream(inputStream, RemoteQueryThread::isAcceptedResultClass);
			}
			else
			{
				System.out.println("RemoteQueryThread::run::ObjectInputStream is null ");
				done = true;
			}

			while(!done)
			{
				currResult = (ResourceSearchResult)ins.readObject();

				System.out.println("Received object " + currResult.getName());

				// The sentinel is neither counted nor delivered.
				if(currResult.getName().equals("finalResult"))
				{
					done = true;
				}
				else
				{
					_numResults++;

					if(_rl != null)
					{
						_rl.addResult(currResult);
					}
					else
					{
						_results.add(currResult);
					}
				}
			}
		}
		catch(MalformedURLException e)
		{
			System.out.println("malformed url in servelet call " + e);
			e.printStackTrace();
		}
		catch(EOFException e)
		{
			// An EOF before the sentinel is logged as the server finding no matches, and any
			// results already read are kept.
			System.out.println("Eof execption reading servlet response " + e);
			System.out.println("This means server did not find any matches.");
			System.out.println("Recovering");
		}
		catch(IOException e)
		{
			System.out.println("io exception sending query call " + e);
			e.printStackTrace();
		}
		catch(Exception e)
		{
			System.out.println("Exception in sending query call " + e);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if(outs != null)
				{
					outs.flush();
					outs.close();
				}
		
				if(out != null)
				{
					out.flush();
					out.close();
				}
		
				if(ins != null)
				{
					ins.close();
				}
		
				if(inputStream != null)
				{
					inputStream.close();
				}
		
				if(result != null)
				{
					result.close();
				}
			}
			catch(IOException e)
			{
				System.out.println("Caught an ioexception cleaning up after sending index to indexserver. " + e);
				e.printStackTrace();
			}
		}
	}
}
