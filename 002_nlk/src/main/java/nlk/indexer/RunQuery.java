package nlk.indexer;

import core.exception.GenericXcp;

import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.resio.RequestHandler;

/**
 * Class for running queries against the set of private servers.
 * Results are either collected and returned or handed to a ResultListener.
 */
public class RunQuery
{
	/**
	 * Shared by every RunQuery instance. The first constructor that finds it null creates it, and
	 * all later instances reuse it.
	 */
	protected static ThreadPool _searchServerPool = null;
	private Vector _privateResults = new Vector();
	public String _queryString;
	private ResultListener _rl = null;

	public RunQuery ( String queryString ) {
		this(queryString, null);
	}

	/**
	 * With a null listener, hits are gathered and returned by searchPrivateServers. Otherwise each
	 * server's hits go to the listener and nothing is gathered.
	 */
	public RunQuery ( String queryString, ResultListener rl ) {
		_queryString = queryString;
		_rl = rl;
		
		if (_searchServerPool == null)
			initPool();
	}

	/**
	 * Each call replaces the pool shared by all instances, including any pool other queries are
	 * still using.
	 */
	public void initPool() {
		Properties props = new Properties();
		props.setProperty("maxThreads", "5");
		props.setProperty("minThreads", "2");
		props.setProperty("name", "RunQuery");
		props.setProperty("noEndTest", "");
		_searchServerPool = new ThreadPoolImpl(props);
	}


	/***
	 * Performs a search of the private servers that are up. If
	 * checkSelected is set, only the servers listed in sids (server id
	 * codes) are searched, or all of them if sids is empty.
	 * Waits at most a minute for the searches to finish.
	 * @param sids
	 * @param checkSelected 
	 * @return the collected results
	 */
	public Vector searchPrivateServers(Vector sids, boolean checkSelected) {
		// This is used only as a flag. It is set to 1 on the first job queued and is never counted
		// up.
		int sendCount = 0;
		String serverid;
		// The same Vector is cleared on every call. Callers only ever get a copy of it.
		_privateResults.removeAllElements();

		Enumeration e = CMQuery.getPrivateServers().elements();
		while (e.hasMoreElements()) {
			ServerInfo si = (ServerInfo)e.nextElement();
			serverid = si.getServerId().toString();
			// A server must report "up". When checkSelected is set, a null sids selects no server
			// and an empty sids selects every server.
			if (si.getStatus().equals("up") && (!checkSelected ||
					(sids != null && (sids.isEmpty() || sids.contains(serverid))))) {
				System.out.println ("Sending request to private server " + serverid);

				sendCount = 1;
				_searchServerPool.addJob(new PrivateServerSearch(si, _queryString));
			} else {
				System.out.println ("Skipping send to private server " + serverid);
			}
		}
	
		// Polls every 5 seconds until the shared pool is empty or 60 seconds have passed, which is
		// about 12 checks at most. Jobs queued by other instances also keep this loop waiting.
		if (sendCount != 0) {
			Date expireDate = new Date ();
			expireDate = new Date(expireDate.getTime() + (60 * 1000));
			Date curDate = new Date ();
			while ((!_searchServerPool.poolReallyEmpty()) && curDate.before(expireDate)) {
				// An interrupt only cuts this sleep short. The loop carries on until the deadline.
				try {Thread.sleep(5000);} catch (InterruptedException ie) {}
				curDate = new Date();
				if (! curDate.before(expireDate))
					System.out.println ("Quitting due to lack of time");
				
			}
		}
		else
			System.out.println ("Didn't start any threads so exiting");
		// Jobs still running after the deadline can add to the shared Vector, so a copy is returned.
		// With a listener set, each job returns as soon as its streaming thread starts, so the
		// wait above does not cover streamed hits.
		return new Vector(_privateResults);
	}

	/**
	 * One job per server. It reports through the enclosing query's listener or its shared result
	 * Vector.
	 */
	public class PrivateServerSearch implements Runnable {

		private Vector _results = new Vector();
		private String _sid;
		private String _queryString;

		public PrivateServerSearch(ServerInfo si, String queryString) {
			_sid = si.getServerId().toString();
			_queryString = queryString;
		}

		public PrivateServerSearch (String serverIdString, String queryString) {
			_sid = serverIdString;
			_queryString = queryString;
		}

		public void run() {
			int numHits = 0;
			// The hits are collected in the job's own Vector first, then added under the lock as
			// one step so concurrent jobs don't interleave.
			if (_rl == null) { 
				numHits = searchServer(_sid, _queryString, _results);
				synchronized (_privateResults) {
					_privateResults.addAll(_results);
				}}
			else
				numHits = searchServerDynamic(_sid, _queryString);
			
		}
	}

    /**
     * Method to perform query on a server referenced by the argument
     * serverIdString and put the resulting hits in the supplied results
     * vector.
     *
     * @param  serverIdString  a String containing the Server ID of the
     *                         server to search against.
     * @param  queryString     a String containing the actual query.
     * @param  results         a Vector to put the results in.
     *
     * @return   an int indicating the number of results returned,
     *           of which are also contained in the supplied results
     *           vector.
     */
	public int searchServer(String serverIdString, String queryString, Vector results) {
		ObjectId serverId = new ObjectId(serverIdString);
		IndexServiceReqRepEvt rep = null;
      
		// A request for the remote server, 
		// sent through its IndexChangeService.
		IndexServiceReqEvt req = new IndexServiceReqEvt(new IndexServiceReqRepEvt()
			, SearchMod.getModule()    // originating module
			, serverId                 // server we're targeting
			, "SearchService"          // module on target server
			, "QueryLocalIndexServerReq"
			, null                     // no called object
			, queryString              // String argument (query)
			);
		
		// Any failure, including a reply of the wrong type, is caught here. The method then
		// returns 0 and adds nothing.
		try {
			Object genericRep = RequestHandler.sendServerRequest
				(serverId, "IndexChangeService", req);
			rep = (IndexServiceReqRepEvt) genericRep;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof GenericXcp) {
			}
		}
		int num = 0;
		if (rep != null && rep._hits != null) {
			num = rep._hits.size();
			System.out.println ("There were " + rep._hits.size() + " hits.");

			results.addAll(rep._hits);
		}
		return num;

	}

	/**
	 * Performs the query on a remote server and hands each hit to the
	 * result listener, if there is one.
	 *
	 * @param   serverIdString  a String containing the Server ID of the
	 *                          server to contact for search query.
	 * @param   queryString     a String containing query.
	 * @return  an int indicating number of hits matching the query.
	 */
	public int searchServerEvent(String serverIdString, String queryString) {

		ObjectId serverId = new ObjectId(serverIdString);
		IndexServiceReqRepEvt rep = null;
      
		// A request for the remote server, 
		// sent through its IndexChangeService.
		IndexServiceReqEvt req = new IndexServiceReqEvt(new IndexServiceReqRepEvt()
			, SearchMod.getModule()    // originating module
			, serverId                 // server we're targeting
			, "SearchService"          // module on target server
			, "QueryLocalIndexServerReq"
			, null                     // no called object
			, queryString              // String argument (query)
			);
		
		try {
			Object genericRep = RequestHandler.sendServerRequest
				(serverId, "IndexChangeService", req);
			rep = (IndexServiceReqRepEvt) genericRep;
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof GenericXcp) {
			}
		}
		int num = 0;
		if (rep != null && rep._hits != null) {
			num = rep._hits.size();
			System.out.println ("There were " + rep._hits.size() + " hits.");

			// Hits are counted even when there is no listener. A hit that is not a SearchResult
			// throws ClassCastException out of this method.
			Enumeration e = rep._hits.elements();
			while (e.hasMoreElements()) {
				Object hit = e.nextElement();
				if (_rl != null) {
					_rl.addResult((SearchResult) hit);
				}
			}
		}
		return num;
	}

    /**
     * Starts a RemoteQueryThread that runs the query on the given
     * server and streams the hits to the result listener.
     *
     * @param   serverIdString  a String containing the Server ID of the
     *                          server to contact for search query.
     * @param   queryString     a String containing query.
     * @return  always 0.
     */
	public int searchServerDynamic(String serverIdString, String queryString) {
		// Creating and starting the thread is all that can fail here. The hit count is unknown
		// while streaming, so 0 is returned.
		try {
			System.out.println ("RunQuery::searchServerDynamic::starting up a RemoteQueryThread");
			ObjectId serverId = new ObjectId(serverIdString);
			RemoteQueryThread rqt = new RemoteQueryThread(queryString, serverId, "IndexChangeService", _rl); 
			rqt.start();
		} catch(Exception e) {
			System.out.println("Caught an exception streaming query from server " + serverIdString + " " + e);
			e.printStackTrace();
		}
		return 0;
	}


}
