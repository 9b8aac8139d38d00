/*
 * Keeps a set of per-server Lucene sub-indexes, each stored as a subdirectory of one index
 * directory, and tracks each one's segment directory, last upload time, server id, master ACL file
 * and CBR entry manager in synchronized maps. The constructor loads server records from the server
 * list manager. init then scans the disk, deletes stale or broken subdirectories and registers the
 * rest, and updateMultiSearcher builds one parallel searcher over the sub-indexes uploaded within
 * the last 15 minutes. addToIndex and updateIndex change a sub-index on disk and then rebuild that
 * searcher, which is replaced only while _msLock is held.
 */
package nlk.IndexServer.index;

import EDU.oswego.cs.dl.util.concurrent.ReentrantLock;
import edu.cyverix.io.CommHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.indexer.CMapAnalyzer;
import nlk.indexer.CMapSimilarity;
import nlk.indexer.EntryManager;
import nlk.indexer.MasterACL;
import nlk.indexer.cbr.MapEntries;
import nlk.resio.RequestHandler;
import nlk.serverManager.ServerListManager;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MultiSearcher;
import org.apache.lucene.search.ParallelMultiSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class ISIndex{
	
	/**
	 * Both defaults are replaced in the constructor: the index directory becomes the argument, and
	 * the temp dir becomes the argument plus "tmp" with no separator added, so the argument should
	 * end in a separator for tmp to sit inside it.
	 */
	String _indexDirectory = "./ISIndicies/";
	String _tmpDir = "./tmp/";
	/**
	 * A subdirectory is kept by init while its stored update time is at most this many whole days
	 * old; by integer division 3.9 days counts as 3 and is kept, while 4.0 days counts as 4 and is
	 * deleted.
	 */
	int _maxDaysIdle = 3;
	/**
	 * Keyed by subdirectory name (the server alias); the value is the directory that directly
	 * holds the Lucene segments file, which may be nested below the subdirectory.
	 */
	Map  _servers;
	/**
	 * Keyed by subdirectory name; finalizeIndex fills it with the document count after optimizing.
	 */
	Map  _serverDocCount;
	/**
	 * Keyed by subdirectory name; its key set drives the freshness checks, getStats and
	 * mergeIndices.
	 */
	public  Map  _serverTime;
	/**
	 * Keyed by server id; the value is a directory path: the whole subdirectory when filled by
	 * init, the segments file's parent when filled by addToIndex.
	 */
	public Map _serverIds;
	/**
	 * Keyed by server id.
	 */
	public Map _entryManagers;
	/**
	 * Keyed by server id; the value is the path of a macl.obj file, and init stores null when none
	 * was found.
	 */
	public Map _aclManagers;
	/**
	 * _serverInfos keeps list order for notifyServer; _serverInfoTable maps the raw server id to
	 * its record for serverName.
	 */
	Vector _serverInfos;
	Hashtable _serverInfoTable;
	MasterIndex _masterIndex;
	/**
	 * Rebuilt as a whole by updateMultiSearcher while holding _msLock; stays null when no
	 * sub-index is current.
	 */
	MultiSearcher _ms = null;
	IndexSearcher[] _searchers = null;
	ReentrantLock _msLock = new ReentrantLock();
	
	/**Instance creator. Checks to see if there is a directory for the desired index.
	 * Initializes the index.
	 */
	public ISIndex(String dir){
		System.out.println("ISIndex::Constructor " + dir);
		_servers = Collections.synchronizedMap(new HashMap());
		_serverDocCount = Collections.synchronizedMap(new HashMap());
		_serverTime = Collections.synchronizedMap(new HashMap());
		_serverIds = Collections.synchronizedMap(new HashMap());
		_entryManagers = Collections.synchronizedMap(new HashMap());
		_aclManagers = Collections.synchronizedMap(new HashMap());
		_serverInfoTable = new Hashtable();
		_indexDirectory = dir;
		_tmpDir = dir + "tmp";
		
		_serverInfos = new Vector();
		
		// A failure here is only logged, leaving both server tables empty, so notifyServer finds
		// no record and serverName falls back to the raw id.
		try{
			ServerListManager slm = ServerListManager.getInstance();
			new GregorianCalendar(100, 1,1).getTime();
			Enumeration servers = slm.getListOfServers("cmapV3");
			ServerInfo si;
			while(servers.hasMoreElements()){
				si = (ServerInfo)servers.nextElement();
				_serverInfos.add(si);
				_serverInfoTable.put(si.getServerId(),si);
			}
		}
		catch(Exception e){
			System.out.println("Exception getting list of servers " + e);
			e.printStackTrace();
		}
		// Order matters: init must fill the maps from disk before getStats and updateMultiSearcher
		// read them.
		init(dir);
		getStats();
		updateMultiSearcher();
	}
	
	public boolean getMSLock(){
		try{
			// Waits at most 60000 ms; returns false on timeout or interrupt, and only a true
			// result should be paired with releaseMSLock.
			return _msLock.attempt(60000);
		}
		catch(InterruptedException ie){
			ie.printStackTrace();
			return false;
		}
	}
	
	public void releaseMSLock(){
		_msLock.release();
	}
	
	public MultiSearcher getMS(){
		return _ms;
	}
	
	private void updateMultiSearcher(){
		// If the lock is not obtained within a minute the old searcher is left in place.
		if(!getMSLock()){
			System.out.println("Could not obtain the multisearcher lock");
			return;
		}
		try {
			// The previous searcher is closed before a new one is built, so a reference obtained
			// earlier from getMS is closed as well.
			if(_ms != null){
				_ms.close();
				_ms = null;
			}
			// Counts keys that are under 15 minutes old and have a directory; upToDateServerNames
			// checks only the time, so keys without a directory are skipped below and the array is
			// filled by exactly the keys that pass both tests.
			int upToDate = numUpToDateServers(new Date());
			// With no current server _ms stays null, and getMS returns null.
			if (upToDate > 0){
				_searchers = new IndexSearcher[upToDate];
				int count = 0;
				Enumeration servers = upToDateServerNames(new Date()).elements();
				String currServer, path;
				while(servers.hasMoreElements()){
					currServer = (String) servers.nextElement();
					path = getDir(currServer);
					if(path != null) {
						System.out.println("ResourceQuery::Run Adding searcher for " + serverName(currServer) + " at dir " + path);
						_searchers[count] = new IndexSearcher(path);
						_searchers[count].setSimilarity(new CMapSimilarity());
						count++;
					}		
				}
				
				_ms = new ParallelMultiSearcher(_searchers);
			}
		}
		catch (java.io.IOException ioe){
			System.out.println("Error generating multisearcher");
			ioe.printStackTrace();
		}
		finally{
			releaseMSLock();
		}
	}
	
	public String serverName(String sid){
		String res = null;
		ServerInfo si = (ServerInfo)this._serverInfoTable.get(sid);
		// Unknown ids fall back to the id itself, so the result is never null for a non-null id.
		if(si != null){
			System.out.println("Server Name is " + si.getServerName());
			res = si.getServerName();
		}
		else{
			res = sid;
		}
		
		return res;
	}
	
	/**Returns the number of servers that contribute information to this index*/
	public int numServers(){
		return _servers.size();
	}
	
	/**Notifies a server that new (presumably newer) search index is available.*/
	public void notifyServer(String serverID, Date isdate){
		boolean found = false;
		Hashtable params = new Hashtable(2);
		params.put("function.name", "sendIndex");
		params.put("isdate",isdate);
		
		if(_serverInfos != null){
			Enumeration servers = _serverInfos.elements();
			while(servers.hasMoreElements()){
				ServerInfo si = (ServerInfo)servers.nextElement();
				// Record ids are compared after replacing ':' with '_', e.g. "host:80" matches a
				// serverID of "host_80"; the loop does not stop at a match, so every matching
				// record is notified.
				String sid = si.getServerId().replace(':', '_');
				if(si != null && sid.equals(serverID)){
					found = true;
					try{
						System.out.println("Sending notification to server "+  serverName(serverID) +" : " + serverID);
						
						// The reply is not used; any Throwable from the request is logged and the
						// loop continues.
						String response = (String)RequestHandler.sendServerRequest(si.getIPAddress(),
														si.getPortNumber(),
														"IndexChangeService",
														params);
					}
					catch(Throwable e){
						System.out.println("Some problem with notifying the server " + e);
					}
				}
			}
			if(!found){
				System.out.println("Could not find the server info record for " + serverID);
			}
		}
		else{
			System.out.println("Server info vector is null");
		}
	}
	
	public synchronized Vector containsList(){
		// Returns a copy of the server-id keys, so the caller can iterate it while the map
		// changes.
		return new Vector(_serverIds.keySet());
	}

	/**Determine whether or not the index contains the specified server.*/
	public synchronized boolean contains(String sid){
		boolean ret = false;
		// The id is looked up in _serverIds by server id, but getLastUpdate and getDir read maps
		// keyed by subdirectory name, so the result is true only when the server id is also a
		// subdirectory name with a directory recorded.
		if(_serverIds.get(sid) != null){
			ret = true;
		}
		if(ret){
			String id = sid;
		 	Date now = new Date();
		 	Date last = getLastUpdate(id);
		 	if(last != null){
		 		// Whole minutes by integer division: 14 min 59 s gives 14 and counts as current,
		 		// exactly 15 min gives 15 and does not.
		 		if((((now.getTime() - last.getTime())/60000) < 15 ) && (getDir(id) != null)){
		 			ret = true;
		 		}
		 		else{
		 			ret = false;
		 		}	 		
	 		}
	 		else{
	 			ret = false;
	 		}
		}
		return ret;
	}
	
	/**Returns true if the specified server has a MACL on this IS. False otherwise*/
	public boolean hasMACL(String id){
		boolean ret = false;
		// Keys stored with a null path, as init does when no macl.obj exists, report false.
		if(_aclManagers.get(id)!= null){
			ret = true;
		}
		return ret;
	}
	
	public void dumpMACL(){
		System.out.println("Dumping list of macls");
		Set keys = _aclManagers.keySet();
		Iterator iter = keys.iterator();
		String key;
		while(iter.hasNext()){
			key = (String)iter.next();
			// Keys whose stored path is null are listed as having no macl.
			if(_aclManagers.get(key) != null){
				System.out.println("Key: " + key + " has macl");
			}
			else{
				System.out.println("Key: " + key + " has NO macl");
			}
		}
	}
	
	/**The classes of a master ACL, as a server sends it in its index*/
	private static boolean isAcceptedClass(String name){
		// Predicate handed to CommHelper.filteredStream in getMACL; a class name passes if it lies
		// in the nlk package or is exactly one of the four listed names, where
		// "[Ljava.lang.Object;" is the JVM name for Object[].
		return name.startsWith("nlk.")
			|| name.equals("java.util.Hashtable")
			|| name.equals("java.util.Vector")
			|| name.equals("[Ljava.lang.Object;")
			|| name.equals("java.lang.Boolean");
	}
	
	/**Returns the MasterACL object for the specified server. null if it doesnt exist*/
	public MasterACL getMACL(String serverId){
		MasterACL ret = null;
		// The ACL is read from disk on every call, so the result reflects the latest uploaded
		// macl.obj file.
		String dir = (String)_aclManagers.get(serverId);
		ObjectInputStream ois;
		try{
			if(dir != null){
				ois = CommHelper.filteredStream(new FileInputStream(dir), ISIndex::isAcceptedClass);
				// Returns null when the path is missing or on IO or class errors; the cast is not
				// guarded, so a top-level object of another accepted class raises
				// ClassCastException to the caller.
				ret = (MasterACL)ois.readObject();
				ois.close();
			}
			else{
				System.out.println("The aclPath was null for " + serverId);
				System.out.println("Just checking: " + _aclManagers.get(serverId));
			}
		}
		catch(IOException ioe){
			System.out.println("Problem with files reading in macl for " + serverId + " " + ioe);
			ioe.printStackTrace();
		}
		catch(ClassNotFoundException cnfe){
			System.out.println("Could not find the MasterACL class " + cnfe);
			cnfe.printStackTrace();
		}
		return ret;
	}
	
	/**Returns the number of servers on this IS that have a current version of their index*/
	public int numUpToDateServers(Date now){
		int ret= 0;
		
		Set keys = _serverTime.keySet();
		Iterator iter = keys.iterator();
		String key;
		Date time;
		while(iter.hasNext()){
			key = (String)iter.next();
			// Keys come from _serverTime, whose values are always Dates, so time is not null here.
			time = getLastUpdate(key);
			if(	(((now.getTime()- time.getTime())/60000) < 15) &&
				(getDir(key) != null)){
				ret++;
			}
		}		
		return ret;
	}
	
	/**Returns the names of the servers on this IS that have a current version of their index*/
	public Vector upToDateServerNames(Date now){
		Vector ret= new Vector();
		
		Set keys = _serverTime.keySet();
		Iterator iter = keys.iterator();
		String key;
		Date time;
		while(iter.hasNext()){
			key = (String)iter.next();
			time = getLastUpdate(key);
			// Same 15-minute test as numUpToDateServers but without the directory check, so this
			// list can be longer than that count.
			if(((now.getTime()- time.getTime())/60000) < 15){
				System.out.println("           " + key + " is current");
				ret.add(key);
			}
		}		
		return ret;
	}
	
	/**Computes the text statistics for all sub indicies. Combines the statistics into an overall statistics
	 *  object and prints out a report on the current global stats.*/
	public void getStats(){
		Vector vec = new Vector(_serverTime.keySet());
		int numSubIndicies = vec.size();
		// Sized for every timed key, but only keys with a directory fill a slot, so just the first
		// count entries are used below.
		IndexStatistics[] indexStats = new IndexStatistics[numSubIndicies];
		Enumeration e = vec.elements();
		int count =0;
		String key;
		String path;
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			
			path = (String)_servers.get(key);
			
			if(path != null){
				System.out.println("Getting statistics for index " + count + " at " + path);
				indexStats[count] = new IndexStatistics(path);
				count++;
			}	
		}
		
		IndexStatistics global = new IndexStatistics();
		int incomplete =0;
		for(int i = 0; i<count; i++){
			// Sub-indexes whose statistics did not complete are left out of the global totals and
			// only counted.
			if(indexStats[i].hasCompleted()){
				global.add(indexStats[i]);
			}
			else{
				incomplete++;
			}
		}
		System.out.println("Global stats are, with " + incomplete + " of " + count + " not completed\n");
		System.out.println(global.report());	
	}
	
	public void mergeIndices(){
		/*for each index, get its directory and merge it into the merge index*/
		Vector vec = new Vector(_serverTime.keySet());
		// Directories that fail to open are skipped, so the array is trimmed below to the i that
		// opened.
		FSDirectory[] dirs = new FSDirectory[vec.size()];
		Enumeration e = vec.elements();
		String key;
		String path;
		int i =0;
		while(e.hasMoreElements()){
			key = (String)e.nextElement();
			
			path = (String)_servers.get(key);
			if(path != null){
					try{
					dirs[i]  = FSDirectory.getDirectory(path,false);
					i++;
				}
				catch(IOException  ioe){
					ioe.printStackTrace();
				}
			}	
		}
		FSDirectory[] used = new FSDirectory[i];
		System.arraycopy(dirs, 0, used, 0, i);
		// The merge goes to a sibling of the index directory, e.g. "./ISIndicies/../merge".
		String mergeDir = _indexDirectory + "../merge";
		IndexWriter writer = null;
		try{
			System.out.println("Opening Writer");
			// Passing true creates the merge index, replacing any earlier merge output.
			writer = new IndexWriter(mergeDir, new CMapAnalyzer(), true);
			System.out.println("adding readers");
			writer.addIndexes(used);
			System.out.println("optimizing");
			writer.optimize();
			System.out.println("closing");
			writer.close();
			// Clearing the writer after a successful close stops the finally block from closing it
			// again.
			writer = null;
			System.out.println("Done.");
		}
		catch(IOException ioe){
			ioe.printStackTrace();
		}
		finally{
			if(writer != null){
				try{
					writer.close();
				}
				catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
	}
	
	public void dumpConceptsAndLinkingPhrases(){
		BufferedWriter bw1 = null, bw2 = null, bw3 = null;
		try{
		// All entry managers append to the same three files in the index directory, each replaced
		// on every call.
		bw1 = new BufferedWriter(new FileWriter(_indexDirectory  + "/concepts.out"));
		bw2 = new BufferedWriter(new FileWriter(_indexDirectory + "/links.out"));
		bw3 = new BufferedWriter(new FileWriter(_indexDirectory + "/props.out"));
		
		
		Set keys = _entryManagers.keySet();
		Iterator iter = keys.iterator();
		while(iter.hasNext()){
			EntryManager em = (EntryManager)_entryManagers.get((String)iter.next());
			em.dump(bw1, bw2, bw3);	
		}
		
		// Closing here and again in finally is harmless, since closing an already closed Writer
		// has no effect; the finally closes also cover a dump that throws.
		bw3.close();
		
		bw1.close();
		bw2.close();
		}
		catch(IOException ioe){
			System.out.println("Exception dumping concepts and linking phrases " + ioe);
			ioe.printStackTrace();
		}
		finally{
			closeWriter(bw1);
			closeWriter(bw2);
			closeWriter(bw3);
		}
	}
	
	private void closeWriter(BufferedWriter w){
		if(w != null){
			try{
				w.close();
			}
			catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
	
	/**Returns a MapEntries object for all propositions in the specified map */
	public MapEntries getMapEntries(String serverId,String userId, String mapId){
		System.out.println("Get map entry for " + serverId + ", " +  userId + ", " + mapId);
		// Returns null when the server has no entry manager; entries are stored under the map id
		// plus ".dat".
		EntryManager em = (EntryManager)_entryManagers.get(serverId);
		if(em != null){
		  return em.get(mapId + ".dat");	
		}
		return null;
	}
	
	public HashSet getConceptsEntriesForCMap(String serverId,String userId, String mapId){
		HashSet ret = new HashSet();
	
	
		MapEntries entries = getMapEntries(serverId,userId,mapId);
		if(entries == null){
			return ret;
		}
		
		// Each element is a Vector of entries, flattened into one set so repeated entries appear
		// once; an unknown map yields an empty set.
		Iterator iter = entries.getEntryIterator();
		Vector ents = null;
		Iterator eiter;
		while(iter.hasNext()){
			ents = (Vector)iter.next();
			eiter = ents.iterator();
			
			while(eiter.hasNext()){
				 ret.add(eiter.next());
			}
		}
		return ret;
	}
	
	/**Return the index searcher for the server specified.*/
	public IndexSearcher getSearcher(String serverName){
		// Looks up by subdirectory name first, then by server id.
		String dir = (String)_servers.get(serverName);
		if(dir == null){
			dir = (String)_serverIds.get(serverName);
		}
		if(dir == null){
			System.out.println("Returning none for searcher name ");
			return null;
		}
		IndexSearcher ret = null;
		System.out.println("Found dir for " + serverName + " at " + dir);
		try{
			// The new searcher is not registered anywhere and uses the default similarity, unlike
			// updateMultiSearcher; the caller owns it and must close it.
			ret = new IndexSearcher(dir);
		}
		catch(IOException ioe){
			System.out.println("IO Exception getting searcher ");
			ioe.printStackTrace();
		}
		return ret;
	}
	
	/**Initialize the ISIndex. Looks for subDirectories in the specified directory. 
	 * For every DIR in the specified dir looks to see if the last update was recent
	 * enough. If so gathers all of the meta data associated with that dir. If
	 * it hasn't been been updated recently deletes th directory.*/
	public void init(String dir){
		System.out.println("ISIndex::init " + dir);
		File file = new File(dir);
		String fname =  null;
		File td = null;
		if(file.exists()) {
			//check to see if tmp directory exists
			File tmp = new File(_tmpDir);
			System.out.println("Checking for tmp directory " + _tmpDir);
			if(!tmp.exists()){
				if((tmp.mkdir())){
					System.out.println("ISIndex::init " + _tmpDir + " directory was created");
				}
			}
			else{
				System.out.println("Tmp dir already exists!");
			}
		
			//check to see which dir's have somthing written to them
			File[] files = file.listFiles();
			System.out.println("There are " + files.length +  " indices that have been stored.");
			for (int i = 0; i < files.length; i++){
				System.out.println("\n\n\n*****************************");
				fname =  files[i].getName();
				// A subdirectory counts as an index only if a file named "segments" exists
				// somewhere beneath it.
				td = findSegmentDir(files[i]);
				if(td != null){
					//Check to see if this directory was updated recently
					
					Date up = readTime(files[i].getPath());
					Date now = new Date();
					long diff = -1;
			 		// A missing or unreadable lastUpdate.txt leaves up null, and the subdirectory
			 		// is deleted as too old.
			 		if(up != null){
			 			diff = now.getTime() - up.getTime();
			 		}
			 		
					if(up != null && (diff/86400000) <=  _maxDaysIdle){
						System.out.println("Time difference is " + diff + " equivalent to " + diff/86400000 +
										" days.");
						//add time
						System.out.println("Server Time  (" + files[i].getName() + ", " + up + ")");
						_serverTime.put(files[i].getName(),up);
						
						//add server name
						String fn = td.getParent();
						System.out.println("Server Name  (" + files[i].getName() +  ", " + fn + ")");
						// The stored directory is the segments file's parent, which may be several
						// levels below the subdirectory.
						_servers.put(files[i].getName(),fn);
					
						//read the server id and add to server id list
						String sid =  readId(files[i].getPath());
						System.out.println("Server ID (" + sid + ", " + files[i].getPath() + ")");
						
						_serverIds.put(sid,files[i].getPath());
						
						//see if it has a macl and add it
						String maclPath = findMacl(files[i].getPath());
						// Stored even when findMacl returns null, which hasMACL then reports as
						// false.
						_aclManagers.put(sid,maclPath);
						System.out.println("Putting acl path for " + sid + " as " + maclPath);
						
						//see if it has a cbr dir and add it
						File cbrDir = findCBRDir(files[i]);
						if(cbrDir != null){
							System.out.println("Initializing with " + sid + " " + cbrDir.getParent());
							_entryManagers.put(sid,new EntryManager(cbrDir.getParent()));
						}
						else{
							System.out.println("Could not find the CBR directory");
						}
						
						//finalize index (deletes stale lock files)
						String indexName = files[i].getName();
						// On failure the sub-index is removed from _serverTime, _serverDocCount,
						// _servers and the entry and ACL managers, so it is not searched; its
						// files stay on disk.
						boolean finalized = finalizeIndex(indexName);
						if(!finalized){
							System.out.println("Could not finalize index for " + indexName);
							
							//we want to get rid of this index
							_serverTime.remove(indexName);
							_serverDocCount.remove(indexName);
							_servers.remove(indexName);
							_serverIds.remove(indexName);
							_entryManagers.remove(sid);
							_aclManagers.remove(sid);
						}
					}
					else{
						System.out.println(files[i].getName() + " is too old, so we're deleting it");
						deleteAll(files[i]);
						
					}
							
				}
				else{
					//we need to delete the directory
					System.out.println("Could not find segment dir for " + files[i].getName());
					// The tmp directory has no segments file but is kept; with dir "./ISIndicies/"
					// it is "./ISIndicies/tmp", listed here under the name "tmp".
					if(!files[i].getName().equals("tmp")){
						deleteAll(files[i]);
					}
				}
			}
		}
		else{
			// A missing index directory is created together with tmp, and nothing is loaded.
			if (file.mkdir()) {
				System.out.println("ISIndex::init " + dir + " directory was created");
		
				if ((new File(_tmpDir)).mkdir()) {
					System.out.println("ISIndex::init " + _tmpDir + " directory was created");
				} else {
					System.out.println("Directory " + _tmpDir + " could not be created");
				}
			} else {
				System.out.println("Directory " + dir + " could not be created");
			}
		}
	}
	
	private void deleteAll(File f){
		// Children are deleted depth first so each directory is empty before its own delete;
		// failed deletes are ignored.
		if(f.isDirectory()){
			File[] files = f.listFiles();
			for(int i=0; i < files.length; i++){
				deleteAll(files[i]);
			}
		}
		f.delete();
		
	}
	
	/** Returns the temp directory where subindices are written to.*/
	public String getTmpDir(){
		// The separator is added here because the constructor builds _tmpDir without one.
		return _tmpDir + File.separator;
	}
	
	/** Returns the top level directory where subindices are written.*/
	public String getIndexDir(){
		return _indexDirectory;
	}
	
	
	public static void main(String[] args){
		// Runs the full constructor sequence (scan, stats, searcher build) for the directory in
		// args[0].
		ISIndex is = new ISIndex(args[0]);
	}
	
	/**	Adds a zip'd index to this subdir. The contents of the zip'd file
	are written to the subDirectory _servers(serverId). This servers file structure is:
	
	_servers(serverAlias)
	->cbr
	->cmindex
	*/
	public void addToIndex(String serverAlias, EncodedIndex index){
		
		String fname = index.getJarName();
		DecodedIndex jarrer = new DecodedIndex(fname);
		String dir = _indexDirectory;
		System.out.println("indexdir is " + _indexDirectory);
		String fs = new String(File.separator);
		// Ensures a separator before the alias, e.g. "./ISIndicies" plus "srvA" gives
		// "./ISIndicies/srvA/".
		if(!dir.endsWith("/")){
			dir = dir.concat(fs);
		}
		dir = dir + serverAlias + fs;
		// Canonical resolution rejects aliases such as "../other" that leave the index directory,
		// and an empty alias, which resolves to the directory itself.
		if(!isInsideIndexDir(dir)){
			System.out.println("Server alias " + serverAlias + " does not name a directory inside " + _indexDirectory);
			return;
		}
	/**cleanup**/
		deleteAll(new File(dir + fs + "cmindex.luc" + fs));
	
		
		//udpate _serverTime
		Date now = new Date();
		// The time is recorded before decoding and stays even when decoding fails or no segments
		// file is found.
		_serverTime.put(serverAlias,now);
		jarrer.setDirName(dir);

		// Registration needs both a successful decode and a segments file somewhere in the new
		// tree.
		if(jarrer.decode() && findSegmentDir(new File(dir)) != null){
			File mainDir = new File(dir);
			File file = findSegmentDir(mainDir);
			_servers.put(serverAlias, file.getParent());
			_serverIds.put(index.getSid(), file.getParent());
			//see if it has a cbr dir and add it
			File cbrDir = findCBRDir(mainDir);
			String maclPath = findMacl(dir);
			File tmpACL = maclPath != null ? new File(maclPath) : null;
			// A macl is recorded only if found and present on disk; otherwise any earlier path for
			// this id is left as it was.
			if(tmpACL != null && tmpACL.exists()){
				_aclManagers.put(index.getSid(), tmpACL.getPath());
				System.out.println("Putting macl diretory at " + tmpACL.getPath());
			}
			if(cbrDir != null){
				_entryManagers.put(index.getSid(),new EntryManager(cbrDir.getParent()));
			}
			else{
				System.out.println("Could not find the CBR directory while adding new index. ACLManager is null");
			}
			
			//write the server's id and update time
			writeId(dir,index.getSid());
			writeTime(dir,now);
			
			System.out.println("Going to delete jar file at " + fname);
			//finalize index (deletes stale lock files)
			boolean finalized = finalizeIndex(serverAlias);
			if(!finalized){
				System.out.println("Could not finalize index for " + serverAlias);
				
				//we want to get rid of this index
				_serverTime.remove(serverAlias);
				_serverDocCount.remove(serverAlias);
				_servers.remove(serverAlias);
				_serverIds.remove(serverAlias);
				_entryManagers.remove(index.getSid());
				_aclManagers.remove(index.getSid());
			}		
		}
		//remove the tar
		(new File(fname)).delete();
		
		//make the index searchable
		updateMultiSearcher();
	}
	
	private boolean isInsideIndexDir(String path){
		try{
			// An empty index directory is treated as the working directory; canonical paths
			// resolve ".." and links before the prefix test.
			String base = new File(_indexDirectory.length() == 0 ? "." : _indexDirectory).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			// The target must be strictly longer than the base plus separator, so the base itself
			// is rejected; e.g. base "/srv/ISIndicies" and target "/srv/etc" fail the prefix test.
			return target.startsWith(prefix) && target.length() > prefix.length();
		}
		catch(IOException ioe){
			System.out.println("Could not resolve path " + path + " " + ioe);
			return false;
		}
	}
	
	private boolean finalizeIndex(String indexName) {
		boolean ret = true;
		IndexWriter iw = null;
		Directory d = null;
		String dir = (String)_servers.get(indexName);
		if(dir != null){
			File fd = new File(dir);
			File[] files = fd.listFiles();
			for (int i = 0; i < files.length; i++) {
				// Any file whose name ends in "lock" in the segment directory is removed so the
				// writer below can open the index.
				if ((files[i].getName()).endsWith("lock")) {
					try {
						System.out.println("Deleting an extraneous lock file " + files[i].getName());
						files[i].delete();
					} catch (SecurityException se) {
						System.out.println("Had a security exception removing lucene index lock " + se);
					}
				}
			}
	
		
			try {
				d = FSDirectory.getDirectory(dir, false);
				if(d != null){
					// Opening with false reuses the existing index; optimizing merges its segments
					// and gives the document count.
					iw = new IndexWriter(d, new CMapAnalyzer(), false);
					if (iw != null) {
						System.out.println("Optimizing directory " + dir);
						iw.optimize();
						_serverDocCount.put(indexName, new Integer(iw.docCount()));
						System.out.println("There are " + iw.docCount() + " documents in " + indexName + "'s index.");
						iw.close();
					}
				}
			} catch (IOException ioe) {
				System.out.println("Error accessing " + indexName + " at " + _servers.get(indexName) + " " + ioe);
				ioe.printStackTrace();
				// Only an IOException reports failure; a name with no recorded directory returns
				// true.
				ret = false;
			}
		}
		
		return ret;
	}
	
	/**Writes the given time to lastUpdate.txt in the specified subdirectory*/
	public void writeTime(String dir, Date time){
		String subDirName  = dir;
		String fs = new String(File.separator);
		if(!subDirName.endsWith("/")){
			subDirName = subDirName.concat(fs);
		}
		String fname = subDirName + "lastUpdate.txt";
		
		ObjectOutputStream oos;
		try{
		 
		 // The Date is written as a serialized object despite the .txt name, and readTime reads it
		 // back with ObjectInputStream.
		 oos = new ObjectOutputStream(new FileOutputStream(fname));
		 oos.writeObject(time);
		 oos.close();
		}
		catch(IOException ioe){
			System.out.println("Could not write lastUpdate to " + fname);
			System.out.println(ioe);
		}
	}
	
	/**Reads the last updatetime from the subDirectory, null if it cannot be read*/
	public Date readTime(String dir){
		Calendar.getInstance().add(Calendar.HOUR, -2);
		Date update = null;
		ObjectInputStream ois = null;
		try{
		 // Returns null if the file is missing or does not hold a serializable Date.
		 ois = new ObjectInputStream(new FileInputStream(dir + "/lastUpdate.txt"));
		 update = (Date)ois.readObject();
		 ois.close();
		}
		catch(IOException ioe){
			System.out.println("Could not read lastUpdate from " + dir + "/lastUpdate.txt");
			System.out.println(ioe);
		}
		catch(ClassNotFoundException cnfe){
			System.out.println("Could not read lastUpdate from " + dir + "/lastUpdate.txt");
			System.out.println("Date class not found.");
			System.out.println(cnfe);
		}
		finally{
			if(ois != null){
				try{
					ois.close();
				}
				catch(IOException ioe){
					System.out.println(ioe);
				}
			}
		}
		return update;
	}
	
	/**Writes the server ID in the subdirectory*/
	public void writeId(String dir, String sid){
		String subDirName  = dir;
		String fs = new String(File.separator);
		if(!subDirName.endsWith("/")){
			subDirName = subDirName.concat(fs);
		}
		String fname = subDirName + "id.txt";
		try{
			BufferedWriter bw = new BufferedWriter(new FileWriter(fname));
			
			// Written as plain text, one line, so readId can read it with readLine.
			bw.write(sid);
			bw.close();
		}
		catch(IOException ioe){
			System.out.println("Could not write serverid to " + fname);
			System.out.println(ioe);
		}
	}
	
	/**Reads the Server ID from the subDirectory*/
	public String readId(String dir){
		String ret = "none";
		try{
			FileReader fr = new FileReader(dir + "/id.txt");
			if(fr != null){
				BufferedReader br = new BufferedReader(fr);
				if(br != null){
					ret = br.readLine();
					if(ret == null){
						ret = "none";
					}
					br.close();
				}
			}
		}
		catch(IOException ioe){
			System.out.println("Could not read id from " + dir  + "/id.txt");
			System.out.println(ioe);
		}
		// Example: "host:80" is returned as "hosta80", a different substitution from the '_' used
		// in notifyServer.
		return ret.replace(':','a');
	}
	
	
	
	
	/**Return an iterator over the keys of _servers*/
	public Iterator getServers(){
		return _servers.keySet().iterator();
	}
	
	
	/**Return the directory for the specified id, null if it doesnt exist */
	public String getDir(String id){
		return  (String) _servers.get(id);
	}
	
	/**Returns the time that the dir was last updated*/
	public Date getLastUpdate(String id){
		return (Date)_serverTime.get(id);
	}
	
	/**Returns the first segment directory (search index) that exists within the tree whose top is dir*/
	public File findSegmentDir(File dir){
		File ret = null;
		// The result is the "segments" file itself, not a directory; callers take its parent to
		// get the index directory.
		if(dir.isFile()){
			if(dir.getName().equals("segments")){
				return dir;	
			}
			
			return null;
		}
		
		File[] files = dir.listFiles();
		
		// Depth first in listFiles order, stopping at the first match.
		for(int i = 0; i < files.length; i++){
			ret = findSegmentDir(files[i]);
			if(ret != null){
				break;
			}
		}
		return ret;
	}
	
	/**Returns the path to the first macl.obj file that exists within the tree whose top is dir*/
	public String findMacl(String dir){
		String ret = null;
		System.out.println("Starting at " + dir);
		File[] files = (new File(dir)).listFiles();
		for(int i = 0; i < files.length; i++){
			// Searches for a file named exactly macl.obj, depth first; the first match found ends
			// the search at every level.
			if(files[i].getName().equals("macl.obj")){
				System.out.println("\n\nFound macl at " + files[i].getName()); 
				ret = files[i].getPath();
				break;
				
			}
			else if(files[i].isDirectory()){
				ret = findMacl(files[i].getPath());
			}
			if(ret != null){
				break;
			}
		}
		return ret;
	}
	
	/**Returns the cbr directory within the tree whoses top is dir, null f it doesnt exist*/
	public File findCBRDir(File dir){
		File ret = null;
		if(dir.isDirectory()){
			// Returns the directory named "cbr" itself; callers pass its parent to EntryManager.
			if(dir.getName().equals("cbr")){
				return dir;
			}
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++){
				ret = findCBRDir(files[i]);
				if(ret != null){
					break;
				}
			}
		}
	
		return ret;
	}
	

	public void updateIndex(String server, String serverDir, Vector update) {
		Query q;
		IndexReader ir = null;
		IndexSearcher is = null;
		IndexWriter iw = null;
		
		String dir = (String)_servers.get(server);
		Document d;
		// Documents are applied in order: consecutive "add" documents share one writer, and any
		// other action closes it first so the reader that deletes is the only one writing the
		// index.
		for (int i = 0; i < update.size(); i++) {
			
			d = (Document)update.elementAt(i);
			// Every document must carry an "action" field; a missing one makes get return null and
			// equals throws.
			if(d.get("action").equals("add")){
			
				try {
					if(iw == null){
						iw = new IndexWriter(dir, new CMapAnalyzer(), false);
						iw.setSimilarity(new CMapSimilarity());
					}
					System.out.println("Adding document " + d.get("title"));
					iw.addDocument(d);
				} 
				catch (IOException ioe) {
					// A failed add is logged and the remaining documents are still processed.
					ioe.printStackTrace();
				}
			}
			else{
				if(iw != null){
					try{	
						iw.close();
					}
					catch(Exception e){
						System.out.println("Exception closing indexwriter in UPdateIndex " + e);
					}	
				}
				iw = null;
				try {
					ir = IndexReader.open(dir);
					String rid = d.get("rid");
					
					String qstr = " + rid: " + rid + ")";
					q = QueryParser.parse(qstr, "concepts", new CMapAnalyzer());
					System.out.println("Delete Searching for: " + q.toString("concepts"));
					is = new IndexSearcher(ir);
					is.setSimilarity(new CMapSimilarity());
					final int max = ir.maxDoc();
					// Matching document numbers are collected first and deleted after the search,
					// so the index is not changed while the searcher runs.
					final BitSet hits = new BitSet(max);
					//collect every matching document number, then delete them through the reader
					is.search(q, new HitCollector() {
						public void collect(int doc, float score) {
							hits.set(doc);
						}
					});
				
					for (int j = 0; j < max; j++) {
						if (hits.get(j)) {
							// Every document whose rid query matched is deleted through the
							// reader, which the finally block closes.
							ir.delete(j);
						}
					}
				}
				catch (ParseException pe){
					System.out.println("ISI.updateIndex::delete::Error parsing query: " + pe);
					pe.printStackTrace();
					// A parse or IO error ends the whole batch here, so later documents are
					// skipped and the searcher is not rebuilt.
					return;
				} 
				catch (IOException ioe) {
					System.out.println("ISI.updateIndex::delete::IO exception : " + ioe);
					ioe.printStackTrace();
					return;
				}
				finally{
					try{
				            	if(is != null){
				            		is.close();
				            	}
				            	if(ir != null){
				            		ir.close();
				            	}
				         } 
				         catch(IOException ioe){
				           	ioe.printStackTrace();
				         }
				
				}
			}
		}
		// Closes the writer left open by a trailing run of adds before the searcher is rebuilt.
		if(iw != null){
			try{	
				iw.close();
			}
			catch(Exception e){
				System.out.println("Exception closing indexwriter in UPdateIndex " + e);
			}	
		}
		//make the changes searchable
		updateMultiSearcher();
	}
}
