/*
 * Maintains a Lucene full-text index of the resources served by the local PrivServer, and finds
 * the index server that receives them. init runs initKeys, starts or takes a FindIndexServers
 * thread, and places the index under the working directory in local or remote, then the root
 * folder name. It decides whether to rebuild from the version file, the index itself, the cbr file
 * and the notFinished marker. A rebuild queues DocumentBuilder jobs on two thread pools, with HTML
 * kept apart. Writes and deletes open a fresh IndexWriter or IndexReader per call under both the
 * class monitor and iwLock. On a remote server each change is also queued in _recentChanges. All
 * state is static, so init must run before any write, delete or query.
 */
package nlk.indexer;

import core.util.CoreProgressDialog;
import core.util.I18N;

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
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.cbr.MapEntries;
import nlk.resio.PrivServer;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermDocs;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

/**
 * Every member is static, so the class acts as one shared index per process, and all static
 * synchronized methods below share the CMIndex.class monitor.
 */
public class CMIndex
{
    // the filename of the index
    protected static String _indexFileDirName = "cmindex.luc";
    /**
     * Starts as the bare directory name; init replaces it with the full path of the Lucene index
     * directory, so it names a directory, not a file.
     */
    protected static String _indexFileName = _indexFileDirName;
    /**
     * Handed to DocumentBuilder in init before any indexing job is created.
     */
    protected static String[] _stopWords = { "apofls", "fjjfsl", "9ewfls" };

    // the privserver contact information
    protected static PrivServer _server = null;
    // the entrymanager
    protected static EntryManager _entryManager = null;
    
    // flags
    protected static boolean _initialized = false;          // load queried keysets/prefs yet?
    /**
     * Set true through setReady once init finishes without a pending rebuild, or when a rebuild
     * has nothing to index; reset() sets it false.
     */
    protected static boolean _ready = false;                // for concurrency; makes sure indexserver is fully initialized first
    /**
     * Created in init, fresh with IndexInfo(true) on a rebuild; delete and markEnd use it, so it
     * must exist before either runs.
     */
    public static IndexInfo _indexInfo = null;              // keeps table of contents about the index
    protected static String _extraWords = null;
    /**
     * Running count of documents added by writeIndex, used against _optimizeLimit to optimize the
     * index on every 50th addition.
     */
    protected static int _numAdded = 0;
    protected static int _optimizeLimit = 50;

    /**
     * Set from the PrivServer in init and passed to the MasterACL created there.
     */
    protected static ObjectId _thisServerId = null;
	
    // the version number
    private static String _version = "1.131";                   
    
    // Map (HashMap) for tracking cmap URLs
    protected static HashMap _urls = new HashMap();
    protected static HashMap _ris = new HashMap();
    
    // Info for the Local Index Server - used for structured local queries as well as feeding resources to the CMAP Index Server
    protected static boolean _findServersFinished = false;     // checks to see if we're done searching
    /**
     * Index server name, id and port; initKeys overwrites them from the server settings when
     * indexserver.hostname is present.
     */
    protected static String _isName = "none";
    protected static String _isServerId = "";
    protected static int _isTcpPort = 31097;
    /**
     * Incremented only by delete(String).
     */
    protected static int _numDeletions = 0;

    /**
     * True when indexserver.hostname is configured; the client getters then build their client
     * from _isName and _isServerId and ignore the discovery thread.
     */
    protected static boolean _initializationPresent = false;

    protected static ServerInfo _defaultIS = null;
    protected static Hashtable _defaultAttributes = null;

    //Use one pool for most indexing actions (other than html files)
    protected static ThreadPool _pool = null;
    //Use a second pool for html files (can take a very long time!)
    protected static ThreadPool _htmlPool = null;

    //feedback for interface
    protected static int _totalResources = 0;
    /**
     * Only _totalResources, the non-HTML job count, sets the progress range, so HTML jobs do not
     * count toward completion.
     */
    protected static int _totalHTMLResources = 0;
    protected static CoreProgressDialog _progressReporter = null;
    protected static CoreProgressDialog _startupProgressReporter = null;
    /**
     * Shared by updateProgress and updateStartupProgress, which both increment it.
     */
    protected static int _numCompleted = 0;
    protected static Vector _allIS = new Vector();
    //Reset only... if true, stops indexing
    protected static boolean _cancelJob = false;
    
    /**
     * Rebuilt in init, which adds entries for the root folder and, on the non-rebuild path, for
     * every folder.
     */
    public static MasterACL masterAcl;  // manages the master ACL (in RAM) for indexed cmaps

    //new index server code
    protected static FindIndexServers _fis;
    /**
     * Set by initKeys to 5 when indexserver.index is configured and to -1 otherwise.
     */
    private static int _indexCount;

    //remote query construction
    private static int _findIndexRetry = 0;
    private static int _maxIndexRetries = 3;

    /**
     * Each write, optimize or delete method replaces and closes this writer inside
     * synchronized(iwLock), so it is only valid within that block.
     */
    public static IndexWriter _indexWriter = null;
    public static Object iwLock = new Object();

    //Index writing/updating info
    public static Date _lastUpdate = null;
    
    //This is the index directory, for writing the times out
    public static String _timeDir = "";
    //These hold the start and end times of an indexing run
    public static Date _startTime = null;
    public static Date _endTime = null;

    //Distributed Indexing Info
    public static boolean _isRemote = false;
    /**
     * Opened in init over _indexFileName without erasing it; every writer and reader below works
     * on it.
     */
    public static Directory _indexDirectory = null;
    public static IndexServerFeed _isf = null;
    public static boolean reset = false;

    //cache of IS info
    public static String _isIPCache = "";
    /**
     * Last index server IP and port, persisted by writeIS and reloaded by readIS from the
     * iservercache file beside the index.
     */
    public static int _isPortCache = 0;
    
    /**
     * Copies of added or deleted documents, each tagged with an action field, gathered only on a
     * remote server until recentStatus clears them.
     */
    public static Vector _recentChanges = new Vector();
    public static Date _lastSend = null;
    public static int _numberOfChangesThreshold = 50;
    /**
     * Ten minutes: 10 * 60 * 1000 = 600000 ms.
     */
    public static long _timeBetweenSendThreshold = 10 * 60 * 1000;  //in milliseconds

    /**
     * Must run before init reads _server. If anything throws, including a non-numeric tcpport, the
     * catch falls back to name none and port 31099, which differs from the field's initial 31097.
     */
    public static void initKeys()
    {
	try
	    {
		_server = PrivServer.getPrivServer();
		if( _server.getSetting("indexserver.index") != null)
		    _indexCount = 5;
		else
		    _indexCount = -1;
				
		String indexName = _server.getSetting("indexserver.hostname");
		if(indexName != null)
		    {
			_initializationPresent = true;
			_isName = indexName;
			_isServerId = _server.getSetting("server.id");
			String tcpPort = _server.getSetting("indexserver.tcpport");
			if(tcpPort != null)
			    _isTcpPort = Integer.parseInt(tcpPort);
		    }
	    }
	catch(Exception e)
	    {
		System.out.println("Error reading initializations for indexserver, going with defaults " + e);
		e.printStackTrace();
		// Default values for the Local Index Server - used for structured local queries as well as feeding resources to the CMAP Index Server
		_isName = "none";
		_isTcpPort = 31099;
	    }
    }
    //Initiate the FindIndexServers thread
    public static void startFIS()
    {
	// The discovery thread sets its own _findServersFinished flag, which getISClient and the
	// server counts read.
	System.out.println("Starting FIS at time " + new Date());
	_fis = new FindIndexServers();
	_fis.start();
    }

    public static ISRHClient getISClient()
    {
	// Uses the first discovered server.
	return getISClient(0);
    }

    /**
     * With a configured server, the client is built from the settings. Otherwise the discovery
     * thread decides: if it has not finished, _isName becomes none and null is returned without
     * waiting; if it has, the isNum-th server is used. A null _fis also yields null.
     */
    public static ISRHClient getISClient(int isNum)
    {
	ISRHClient result = null;

	if(!_initializationPresent)
	    {
		if(_fis != null)
		    {
			// This reads the discovery thread's flag, not the static _findServersFinished, which
			// init only clears.
			if(!_fis._findServersFinished)
			    {
				System.out.println("Finding index servers is taking too long.  Assuming network problem.");
				_isName = "none";
				result = null;
			    }
			else
			    {
				ServerInfo info = getIndexServer(isNum);
				if(info != null)
				    {
					_isName = info.getHostName();
					result = new ISRHClient(info);
					result.init();
				    }
			    }
		    }
	    }
	else 
	    {
		result = new ISRHClient(_isName, new ObjectId(_isServerId));
		result.init();
	    }
	
	return result;
    }


    /**
     * Unlike getISClient, this asks the discovery thread for the server assigned to this server's
     * id and IP, passing the cached IP and port. _fis must be set when no server is configured.
     */
    public static ISRHClient getISForServer()
    {	
	ISRHClient result = null;
	PrivServer ps = PrivServer.getPrivServer();
	String me = ps.getServerId().toString();
	String myIP = ps.getServerIPAddr();

	System.out.println("Trying to get IndexServer....");

	if(!_initializationPresent)
	    {
		ServerInfo info = _fis.getISForServer(me, myIP, _isIPCache, _isPortCache);
		if(info != null)
		    {
			_isName = info.getHostName();
			_isIPCache = info.getIPAddress();
			_isPortCache = info.getPortNumber();
			// Persists the newly found IP and port to _timeDir, so a later readIS starts from
			// them.
			writeIS();
			System.out.println("Creating a new IndexServerClient to " + _isName);
			result = new ISRHClient(info);
			result.init();
		    }
		else
		    {
			System.out.println("Server info was null");
		    }
	    }
	else 
	    {
		result = new ISRHClient(_isName, new ObjectId(_isServerId));
		result.init();
	    }

	return result;
    }

    /**
     * Keeps the string's length: each character that is not a letter, digit or space is swapped
     * for a space in place. For example "a-b\nc" becomes "a b c".
     */
    public static String stripChars(String contents)
    {
	//Replace everything other than letters, digits and spaces with spaces
	StringBuffer trans = new StringBuffer(contents.replace('\r', ' ').replace('\n', ' '));
	// deleteCharAt followed by insert at the same index leaves the length unchanged, so the loop
	// index stays aligned with the original characters.
	for(int i = 0; i < trans.length(); i++)
	    {
		if(!Character.isLetterOrDigit(trans.charAt(i)) && (trans.charAt(i) != ' '))
		    {
			trans.deleteCharAt(i);
			trans.insert(i, ' ');
		    }
	    }
	return trans.toString();
    }

    /** Initializes the index, starting a new FindIndexServers thread
     */
    public static void init() {
		// No supplied discovery thread, so a new one is started, and no forced rebuild.
		init(null, false);
    }

	public static void init(FindIndexServers fisSupplied, boolean REINDEX) {
	System.out.println("\n\n++++++++++ Initializing the Index +++++++++\n\n");
	initKeys();
	// initKeys must come first, because it sets _server, which is read below.
	_findServersFinished = false;

	if(fisSupplied != null)
	    _fis = fisSupplied;
	else
	    startFIS();
	
	_cancelJob = false;
	
	_thisServerId = _server.getServerId();
	// Create a new Master ACL manager
	masterAcl = new MasterACL(_thisServerId);
	
	// Set the location and name for the index
	String folderName = "";
	String tab = File.separator;
	String workingDir = PrivServer.getWorkingDirectory();
	
	//Get the root folder
	Vector path = null;
	try
	    {
		// The last element of the path is the root folder's own path string, which names the index
		// folder below.
		path = _server.getFolderPathToResource(_server.getRootFolderId(), _server.getRootFolderId());	    
		// No indexed folder holds the top folder, so its entry is added here.
		masterAcl.addACL(_server.getRootFolderId(), new ProjectACLLink(_server.getRootFolderId()), (String) path.lastElement());
	    }
	catch(ResioXcp e)
	    {
		System.out.println("Exception getting path to root folder " + e);
		e.printStackTrace();
		// With no root path, the index goes under a folder named NONE.
		folderName = "NONE";
	    }
	    
	if(path != null)
	    {
		// Keeps the text after the last separator and swaps colons for underscores; for example an
		// element ending in "/Root:1" gives the folder Root_1.
		String rootFolder = (String)path.get(path.size() - 1);
		int lastFileName = rootFolder.lastIndexOf(File.separator) + 1;
		folderName = rootFolder.substring(lastFileName).replace(':', '_');
	    }

	//Finally, store the data in workingDir/(local|remote)/rootFolder/cmindex.luc
	String storageLocation = "";
	_isRemote = _server.isRemote();
		
	//See if we're remote
	if(_isRemote)
	    {
		storageLocation = tab + "remote" + File.separator;
		// check if the directory doesnt exist
		String storageDir = workingDir + storageLocation + File.separator;
			
		File sd = new File(storageDir);
		// File.mkdir creates only one level, so the working directory must already exist.
		if(!sd.exists() && !sd.mkdir())
		    System.out.println("Could not make the directory: " + storageDir);
	    }
	else
	    {
		storageLocation = tab + "local" + File.separator;
		String storageDir = workingDir + storageLocation + File.separator;
		
		File ld = new File(storageDir);
		if(!ld.exists() && !ld.mkdir())
		    System.out.println("Could not make the directory: " + storageDir);
	    }
	
	// check if the directory doesnt exist
	String newDir = storageLocation + folderName + File.separator;
	String directory = workingDir + newDir;
	File dd = new File(directory);
	if(!dd.exists() && !dd.mkdir())
	    System.out.println("Could not make the directory: " + directory);
	
	// For example, with working directory /w, a local server and root folder Root, the index is
	// /w/local/Root/cmindex.luc and _timeDir is /w/local/Root/.
	_indexFileName = workingDir + newDir + _indexFileDirName;

	// The version and cbr files sit beside the index directory, not inside it.
	File vFile =  new File(workingDir + newDir + "version");
	File cbrFile = new File( workingDir + newDir + "cbr");

	_timeDir = workingDir + newDir;


	// check the last time the index was updated
	reset = false;
	try
	    {
		// The checks run in order and the first one that fails forces a rebuild; REINDEX skips
		// them all and takes the rebuild path.
		if(vFile.exists()  && !REINDEX)
		    {
			BufferedReader br = new BufferedReader(new FileReader(vFile));
			String versionString = br.readLine();
			br.close();	
			
			if(!(new File(_indexFileName)).exists())
			    {
				//Doesn't exist, reset
				System.out.println("Index directory is not present.  Creating it...");
				reset = true;
			    }
			else if(!IndexReader.indexExists(_indexFileName))
			    {
				System.out.println("Directory present but no index.  Creating it.");
				reset = true;
			    }
			else if(!versionString.equals(_version))
			    {
				// index version out of date, reset
				System.out.println("Index versions are not equal.  Re-Creating it.");	    
				System.out.println("  On disk version is " + versionString + " and code version is " + _version);	    
				// Only the version mismatch rewrites the version file in this chain, so the next
				// start sees the current version.
				writeVersionFile(vFile);
				reset = true;
			    }
			else if(!cbrFile.exists())
			    {
				System.out.println( "CBR file does not exist... creating it" );
				reset = true;
			    }
			else if(markStartPresent()) //the mark start file is still there
			    {
				System.out.println("The markStart file is present.  The previous indexing run never finished, " +
						   "so we  should restart it.");
				reset = true;
			    }
			else //index exists
			    {
				reset = false;
			    }

		    }
		else
		    {
			// version file not present, so reset
			System.out.println("Version file is not present, so rebuild index or " + REINDEX);
			// The first run, or a forced reindex, writes the version file and removes the old
			// index directory before rebuilding.
			writeVersionFile(vFile);
			removeIndexDirs();
			reset = true;
		    }
		
		//Get the time ... this may be null if no lastupdate file is in the directory
		_lastUpdate = readTime();
		//If it is, just make lastupdate now.  This should work the very first time indexing config is run.
		if(_lastUpdate == null)
		    _lastUpdate = new Date();
		//Now write this out
		writeTime(_lastUpdate);

		//Get cached IS values for remote indexing
		if(_isRemote)
		    {
			System.out.println("Reading cached IS values");
			readIS();
			System.out.println("Cached ip addres is " + _isIPCache + " port " 
					   + _isPortCache);
		    }

		// set the properties of the document builder
		DocumentBuilder._indexFileName = _indexFileName;
		DocumentBuilder._stopWords = _stopWords;
		
		if(reset)
		    {
			//Get our threadpools
			Properties props = new Properties();
			// Base pool runs 2 to 5 threads; the HTML pool below runs 2 to 15.
			props.setProperty("maxThreads", "5");
			props.setProperty("minThreads", "2");
			props.setProperty("name", "BaseIndexing");

			_pool = new ThreadPoolImpl(props);
			System.out.println("\n**********\n" + _pool.getStats() + "**********\n\n");

			System.out.println("\n\n\nReset is " + reset);
			Properties htmlProps = new Properties();
			htmlProps.setProperty("maxThreads", "15");
			htmlProps.setProperty("minThreads", "2");
			htmlProps.setProperty("name", "HTMLIndexing");
			htmlProps.setProperty("start", "");

			_htmlPool = new ThreadPoolImpl(htmlProps);
			System.out.println("\n**********\n" + _htmlPool.getStats() + "**********\n\n");


			//Need to put mark start into initial reset since we're always doing a Reset
			reset();
			
			try
			    {
				_indexDirectory = FSDirectory.getDirectory(_indexFileName, false);
				System.out.println("After reset Set indexDirectory " + (_indexDirectory == null));
			    }
			catch(IOException e)
			    {
				System.out.println("IOException getting the index directory.  Bad error " + e);
				e.printStackTrace();
			    }

			_entryManager = new EntryManager(getIndexDir());
			// A rebuild starts the entry store empty.
			_entryManager.clearContents();
					
			_indexInfo = new IndexInfo( true );

			// Element 0 holds the non-HTML jobs and element 1 the HTML jobs.
			Vector result = getLocalResourcesAndHTMLJobs(null);
			Vector nonHtml = (Vector)result.get(0);
			Vector html = (Vector)result.get(1);
			_totalResources = nonHtml.size();
			_totalHTMLResources = html.size();

			System.out.println("\n\n\nThere are " + _totalResources 
					   + " resources to index." + nonHtml.size()
					   + " non-html and " + html.size() + " html resources.");
			_numCompleted = 0;
			if(_totalResources > 0)
			    {
				_startTime = new Date();
				// MarkEndJob goes last in the non-HTML queue, so the marker is removed after those
				// jobs are queued ahead of it.
				nonHtml.add(new MarkEndJob(_indexFileName, _pool, _htmlPool));
				_pool.addPendingJobs(nonHtml);
				System.out.println("\n**********\n" + _pool.getStats() + "**********\n\n");
			    }
			else
			    {
				// With no non-HTML resources there is no MarkEndJob, so the marker is removed and
				// readiness set right away; _indexInfo was created above, which markEnd needs.
				markEnd();
				setReady( true );
			    }

			//Add html
			if(html.size() > 0)
			    {
				_htmlPool.addPendingJobs(html);
				System.out.println("\n**********\n" + _htmlPool.getStats() + "**********\n\n");
			    }
			else
			    System.out.println("There were no html resources to add");
		    }
		else //This is not a reset, notes for this run have already been done
		    {
			try
			    {
				_indexDirectory = FSDirectory.getDirectory(_indexFileName, false);
				System.out.println("Set indexDirectory " + (_indexDirectory == null));
			    }
			catch(IOException e)
			    {
				System.out.println("IOException getting the index directory.  Bad error " + e);
				e.printStackTrace();
			    }


			_entryManager = new EntryManager(getIndexDir());
			_indexInfo = new IndexInfo();
			// A current index builds no folder document, so each folder's entry in the master ACL is added here.
			for(Iterator it = getLocalResources(null).iterator(); it.hasNext();)
			    {
				ResourceInfo info = (ResourceInfo)it.next();
				if(info.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project"))
				    masterAcl.addACL(info.getResourceId(), new ProjectACLLink(info.getResourceId()), info.getResourceName());
			    }
			
			// signal the end of initialization and readiness of the index to process any requests
			setReady(true);

			// Runs after readiness, deleting any lock files left in the index directory.
			checkIndexLock();

		    }
	    }
	catch(Exception e)
	    {
		// Any exception aborts init here, so later steps such as setReady may never run.
		System.out.println("Could not access index file " + _indexFileName + " : " + e);
		e.printStackTrace();
	    }
    }

    /**
     * Also true when init skipped the rebuild and never created a pool.
     */
    public static boolean poolEmpty()
    {
	if(_pool == null)
	    return true;
	return _pool.poolEmpty();
    }

    /**
     * Only a local server shows the dialog; its range is the non-HTML job count.
     */
    public static void showProgress()
    {
	if(!_isRemote)
	    {
		I18N i18n = IndexerMod.getIndexerMod()._i18n;
		_progressReporter = new CoreProgressDialog(i18n.getString("CreatingIndex"), i18n.getString("CreatingIndex2"),
							   i18n.getString("CreatingIndex3"), 2, false, 0, 0, "Close", false);
		_progressReporter.setRange(0, _totalResources);
		_progressReporter.showDialog(1, true);
	    }
    }

    /**
     * Static synchronized, so it waits on the same class monitor as writeIndex, optimize and
     * delete. The dialog closes when the count reaches _totalResources; for example, with 3
     * resources it closes on the third call.
     */
    public synchronized static int updateProgress()
    {
	_numCompleted++;
	if(!_isRemote)
	    {
		if(_progressReporter != null)
		    {
			_progressReporter.updateUnitsCompleted(_numCompleted, _totalResources);
			if(_numCompleted == _totalResources)
			    {
				_progressReporter.setVisible(false);
				_progressReporter.dispose();
			    }
		    }
	    }
	return _numCompleted;
    }

    public static void showStartupProgress()
    {
	if(!_isRemote)
	    {
		I18N i18n = IndexerMod.getIndexerMod()._i18n;
		_startupProgressReporter = new CoreProgressDialog("Preparing Search Index", "Preparing resources in My Cmaps for indexing",
							   i18n.getString("CreatingIndex3"), 2, false, 0, 0, "Close", false);
		_startupProgressReporter.setRange(0, _totalResources);
		_startupProgressReporter.showDialog(1, true);
	    }
    }

    /**
     * Increments the shared counter but drives the dialog and the return value from the caller's
     * completed count.
     */
    public synchronized static int updateStartupProgress(int completed)
    {
	_numCompleted++;
	if(!_isRemote)
	    {
		if(_startupProgressReporter != null)
		    {
			_startupProgressReporter.updateUnitsCompleted(completed, _totalResources);
			if(completed == _totalResources)
			    {
				_startupProgressReporter.setVisible(false);
				_startupProgressReporter.dispose();
			    }
		    }
	    }
	return completed;
    }

    /**
     * Gets all the resources in the folder specified by your id.  If you
     * send a null id, it gets them in the root folder.
     */
    public static Vector getLocalResources(ObjectId folderId)
    {
	// Depth-first, folder before contents: a root holding folder F (with a) and then b yields F,
	// a, b. A ResioXcp is caught per folder, so a failing subfolder contributes nothing and its
	// parent continues.
	Vector tocList = new Vector();
	Vector toc = new Vector();


	try
	    {
		if(folderId == null)
		    toc = PrivServer.getPrivServer().getRootFolderTOC();
		else
		    toc = PrivServer.getPrivServer().getFolderTOC(folderId);
		//each folder is followed by the resources inside it
		ResourceInfo info;
		for(Iterator it = toc.iterator(); it.hasNext();)
		    {
			info = (ResourceInfo)it.next();
			tocList.add(info);
			MIMEType m = info.getResourceMIMETypeRef();
			String majorType = m.getMajorType();
			String subType = m.getMinorType();
			
			if(majorType.equals("x-nlk-project"))
			    tocList.addAll(getLocalResources(info.getResourceId()));
		    }
	    }
	catch(ResioXcp e)
	    {
		System.out.println("Exception getting folder toc from privserver " + e);
	    }

	return tocList;
    }

    /**
     * Gets all the resources in the folder specified by your id.  If you
     * send a null id, it gets them in the root folder.
     */
    public static Vector getLocalResourcesAsJobs(ObjectId folderId)
    {
	// Jobs come in post-order: a root holding folder F (with a) and then b yields jobs for a, F,
	// b.
	Vector tocList = new Vector();
	Vector toc = new Vector();


	try
	    {
		if(folderId == null)
		    toc = PrivServer.getPrivServer().getRootFolderTOC();
		else
		    toc = PrivServer.getPrivServer().getFolderTOC(folderId);
		//this sorts the folders after the resources that are inside them
		ResourceInfo info;
		for(Iterator it = toc.iterator(); it.hasNext();)
		    {
			info = (ResourceInfo)it.next();
			MIMEType m = info.getResourceMIMETypeRef();
			String majorType = m.getMajorType();
			String subType = m.getMinorType();
			
			if(majorType.equals("x-nlk-project"))
			    tocList.addAll(getLocalResourcesAsJobs(info.getResourceId()));

			tocList.add(new DocumentBuilder(info.getResourceId().toString(), true, true));
		    }
	    }
	catch(ResioXcp e)
	    {
		System.out.println("Exception getting folder toc from privserver " + e);
	    }

	return tocList;
    }


    /**
     * Gets all the resources in the folder specified by your id.  If you
     * send a null id, it gets them in the root folder.
     */
    public static Vector getLocalResourcesAndHTMLJobs(ObjectId folderId)
    {
	// An HTML resource is text/html, text/x-html or text/x-url. For a root holding folder F
	// (containing page and map m) and b, where page is HTML, element 0 is m, F, b and element 1 is
	// page.
	Vector tocList = new Vector();
	Vector toc = new Vector();

	Vector html = new Vector();

	try
	    {
		if(folderId == null)
		    toc = PrivServer.getPrivServer().getRootFolderTOC();
		else
		    toc = PrivServer.getPrivServer().getFolderTOC(folderId);
		//this sorts the folders after the resources that are inside them
		ResourceInfo info;
		for(Iterator it = toc.iterator(); it.hasNext();)
		    {
			info = (ResourceInfo)it.next();
			MIMEType m = info.getResourceMIMETypeRef();
			String majorType = m.getMajorType();
			String subType = m.getMinorType();
			
			if(majorType.equals("x-nlk-project"))
			    {
				Vector result = getLocalResourcesAndHTMLJobs(info.getResourceId());
				tocList.addAll((Vector)result.get(0));
				html.addAll((Vector)result.get(1));
			    }
			
			if(majorType.equals("text") && (subType.equals("html") || subType.equals("x-html") || subType.equals("x-url")) )
			    html.add(new DocumentBuilder(info.getResourceId().toString(), true, true));
			else
			    tocList.add(new DocumentBuilder(info.getResourceId().toString(), true, true));
		    }
	    }
	catch(ResioXcp e)
	    {
		System.out.println("Exception getting folder toc from privserver " + e);
	    }

	Vector result = new Vector();
	result.add(tocList);
	result.add(html);
	return result;
    }


    /** 
     * Writes (and updates) the index version file
     */
    public static void writeVersionFile(File f)
    {
	try
	    {
		// Writes the version with no line break; init compares the first line read back with
		// _version.
		BufferedWriter bw = new BufferedWriter(new FileWriter(f));
		bw.write(_version);
		bw.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Could not write version file");
	    }
    }




    /**
     * Writes a date out to a file
     */
    public static void writeTime(Date indexedTime) 
    {
	// Also updates _lastUpdate, then stores the Date by Java serialization, so lastUpdate.txt is
	// binary despite its name.
	String theDir = _timeDir;
	_lastUpdate = indexedTime;
	
	String separatorString = new String( File.separator );
	if( !theDir.endsWith("/") ) { theDir = theDir.concat( separatorString ); }
	String theFile = theDir + "lastUpdate.txt";
	try 
	    {
		ObjectOutputStream oos = new ObjectOutputStream( new FileOutputStream(theFile) );
		oos.writeObject(indexedTime);
		oos.close();
	    } 
	catch(IOException e) 
	    {
		System.out.println("Could not write lastUpdate to " + theFile);
		System.out.println(e);
	    }
    }
    
    
    // reads from a file the last time that this index was "touched"

    /**
     * Reads a Date object from a file
     */
    public static Date readTime() 
    {
	// The calendar value is not used; the result is only the deserialized Date, or null on any
	// failure.
	String theDir = _timeDir;
	Date theDate = null;
	Calendar cal = Calendar.getInstance();
	cal.add( Calendar.HOUR, -2 );

	try 
	    {
		ObjectInputStream ois = new ObjectInputStream( new FileInputStream(theDir + "/lastUpdate.txt") );
		theDate = (Date) ois.readObject();
		ois.close();
	    } 
	catch(IOException e) 
	    {
		System.out.println("Could not read lastUpdate from " + theDir + "/lastUpdate.txt");
		System.out.println(e);
	    }
	catch( ClassNotFoundException ce )
	    {
		System.out.println("Could not read lastUpdate from " + theDir + "/lastUpdate.txt");
		System.out.println("Date class not found.");
		System.out.println(ce);
	    }
	return theDate;
    }

    /**
     * Stores the cache as one line, the IP, a space, then the port.
     */
    public static void writeIS()
    {
	String theDir = _timeDir;
			
	String separatorString = new String( File.separator );
	if( !theDir.endsWith(separatorString) ) { theDir = theDir.concat( separatorString ); }
	String theFile = theDir + "iservercache";
	try 
	    {
		BufferedWriter bw = new BufferedWriter(new FileWriter(theFile));
		String toWrite = _isIPCache + " " + _isPortCache;
		bw.write(toWrite);
		bw.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Could not write version file");
	    }
    }
    
    /**
     * Reads the recently used index server ip/port from a file
     */
    public static void readIS() 
    {	    
	// The cache is cleared first, so a missing or unreadable file leaves an empty IP and port -1.
	_isIPCache = "";
	_isPortCache = -1;

	String theDir = _timeDir;
			
	String separatorString = new String( File.separator );
	if( !theDir.endsWith(separatorString) ) { theDir = theDir.concat( separatorString ); }
	String theFile = theDir + "iservercache";
	try 
	    {
		BufferedReader br = new BufferedReader(new FileReader(theFile));
		String s = br.readLine();
		br.close();
		System.out.println("Line is " + s);
		int sp = s.indexOf(' ');
		System.out.println("Sp is " + sp);
		// Splits at the first space: the IP before it, the port after it.
		_isIPCache = s.substring(0, sp);//seperate them
		_isPortCache = Integer.parseInt(s.substring(sp + 1));
	    }
	catch(IOException e)
	    {
		System.out.println("Could not read version file");
	    }
	catch(NumberFormatException n)
	    {
		System.out.println("Error converting cached ip values");
	    }
    }

    /**
     * Returns the location of the index
     */
    public static String getIndexDir()
    {
	// Returns the parent of the index directory; for example /w/local/Root/cmindex.luc gives
	// /w/local/Root.
	int lastSlash = _indexFileName.lastIndexOf(File.separator);
	return _indexFileName.substring(0, lastSlash);
    }



    /**
     * Returns the name of the index.
     * @return java.lang.String
     */
    public static String getIndexFileName()
    {
	return _indexFileName;
    }

    /**
     * Removes all index directories.
     * VERY IMPORTANT!
     */
    public static void removeIndexDirs()
    {
	// remove the index

	File parentDir = new File( _indexFileName );
	// Deletes only the files directly in the index directory, then the directory itself, then the
	// cbr directory; exceptions are swallowed.
	if (parentDir.exists())
	    {
		try
		    {
			File[] files = parentDir.listFiles();
			for (int i = 0; i < files.length; i++) 
			    {
				files[i].delete();
			    }
			boolean deleted = parentDir.delete();
			_entryManager.removeCbrDir();
		    }
		catch (Exception e) 
		    {
		    }
	    }
    }

    /**
     * Writes the markStart file when the indexer starts indexing
     */
   public static void markStart()
   {
	// The marker goes in the folder that holds the index directory, which is the same place
	// markStartPresent and markEnd look.
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
	
	try 
	    {
		BufferedWriter bw = new BufferedWriter(new FileWriter(dir + "notFinished"));
		bw.write("This file is deleted when the indexer finishes.  if you're reading this, something bad has happened.");
		bw.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Could not write markStart file");
	    }
    }

    /** See if we need to restart indexing
     */
    public static boolean markStartPresent()
    {
	boolean result = false;
	// True only if a run wrote the marker and markEnd has not yet removed it.
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);
	
	try 
	    {
		File check = new File(dir + "notFinished");
		result = check.exists();
	    }
	catch(Exception e)
	    {
		System.out.println("Could not write markStart file");
	    }
	return result;
    }

    /**
     * Removes the notFinished file when the indexer is done.  This is
     * put in the same folder where the cmindex.luc directory goes
     * to take care of the case when totally nested cmaps have no
     * resources.
     */
   public static void markEnd()
   {
	// _indexInfo is stored only when the marker existed, so a second call does nothing.
	String dir = _indexFileName.substring(0, _indexFileName.lastIndexOf(File.separator) + 1);	
	try 
	    {
		File mark = new File(dir + "notFinished");
		if(mark.exists())
		    {
			mark.delete();
			_indexInfo.store();
		    }
	    }
	catch(Exception e)
	    {
		System.out.println("Could not write markStart file");
	    }
    }
    
    /**
     * This will forcibly delete the index and create a new one
     */
    public static void reset()
    {
	System.out.println("\n\n++++++++++ Resetting the Index +++++++++\n\n");
	// The marker goes down before the index is erased, so a crash during the rebuild still forces
	// another one at the next init.
	markStart();

	IndexWriter iw = null;
	// write the index
	try
	    {
		// Passing true makes the writer create a fresh index, dropping every document; closing it
		// right away leaves the index empty.
		iw = new IndexWriter(_indexFileName, new CMapAnalyzer(), true);
		iw.setSimilarity( new CMapSimilarity() );
	    }
	catch(IOException ex)
	    {
		System.out.println("Trying to reset the index and got an error: " + ex);
	    }
	finally
	    {
		if(iw != null) 
		    {
			try
			    {
				iw.close();
			    }
			catch(Exception e2)
			    {
			    }
		    }
	    }

	_ready = false;
	return;

    }

    /**
     * True for the listed major types; for example image gives true and x-nlk-project gives false.
     */
    public static boolean delayableResource( ResourceInfo ri )
    {
	int count = 0;

	String className = ri.getResourceClassName();
	MIMEType m = ri.getResourceMIMETypeRef();
	String majorType = m.getMajorType();
	
	boolean inclusionType = 
	    (majorType.equals("text") || majorType.equals("image") || majorType.equals("video") || majorType.equals("audio") ||
	     majorType.equals("x-unknown") || majorType.equals("x-cmapstylesheet") || majorType.equals("x-cdt" ) ||
	     majorType.equals("x-soup"));

	return inclusionType;
    }

    /**
     * Locks both the class monitor and iwLock. Each call opens a writer without erasing, adds the
     * document and closes the writer in finally. If opening fails or doc is null, _indexWriter
     * stays null and the exception from close is absorbed by the inner catch.
     */
    public static synchronized void writeIndex(Document doc)
    {
	synchronized(iwLock)
	    {
		_indexWriter = null;
		try
		    {
			if( doc != null )
			    {
				_indexWriter = new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
				_indexWriter.setSimilarity( new CMapSimilarity() );
				_indexWriter.addDocument(doc);
				// On a remote server a copy carrying every field plus action=add is queued for
				// sending.
				if(_isRemote)
				    {
					Document newDoc = new Document();
					Enumeration fieldEnum = doc.fields();
					while(fieldEnum.hasMoreElements())
					    {
						newDoc.add((Field)fieldEnum.nextElement());
					    }
					newDoc.add(Field.Text("action", "add"));
					addChange(newDoc);
				    }
				// Post-increment, so optimize runs when the count was 0, 50, 100 and so on, that
				// is on the 1st, 51st and 101st document.
				if(_numAdded++ % _optimizeLimit == 0)
				    _indexWriter.optimize();
			    }
			else
			    System.out.println("Document to be added was null. Nothing written.");
		    }
		catch ( IOException e )
		    {
			System.out.println("Error opening indexwriter file: " + e);
		    }
		finally
		    {
			try
			    {
				_indexWriter.close();
			    }
			catch(Exception e)
			    {
				System.out.println("Exception trying to optimize index " + e);
			    }

		    }
	    }
    }

    /**
     * Each document is first looked up by sid, pid and rid, outside iwLock, and only those not
     * found are added. Two documents in the same vector with the same ids both pass this check.
     */
    public static synchronized void writeIndex(Vector docVector)
    {
	Vector actuallyAdd = new Vector();
	//Check on the master index to see if we're going to add some
	for(Enumeration docs = docVector.elements(); docs.hasMoreElements();)
	    {
		Document doc = (Document)docs.nextElement();

		Document findDoc = CMQuery.findDocument(doc.get("sid"), doc.get("pid"), doc.get("rid"));

		if(findDoc == null)
		    {
			actuallyAdd.add(doc);
		    }
	    }

	synchronized(iwLock)
	    {
		_indexWriter = null;
		try
		    {
			boolean optimize = false;
			_indexWriter = new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
			_indexWriter.setSimilarity( new CMapSimilarity() );
			for(Enumeration docs = actuallyAdd.elements(); docs.hasMoreElements();)
			    {
				Document doc = (Document)docs.nextElement();
				_indexWriter.addDocument(doc);
				_numAdded++;
				if(_isRemote)
				    {
					Document newDoc = new Document();
					Enumeration fieldEnum = doc.fields();
					while(fieldEnum.hasMoreElements())
					    {
						newDoc.add((Field)fieldEnum.nextElement());
					    }
					newDoc.add(Field.Text("action", "add"));
					addChange(newDoc);
				    }
				
				// Optimizes once after the batch if any addition reached a multiple of 50; for
				// example, from 48, adding three documents reaches 50, so the index is optimized
				// once at the end.
				if(_numAdded % _optimizeLimit == 0)
				    optimize = true;
			    }
			if(optimize)
			    _indexWriter.optimize();
		    }
		catch ( IOException e )
		    {
			System.out.println("Error adding multiple documents: " + e);
		    }
		finally
		    {
			try
			    {
				_indexWriter.close();
			    }
			catch(Exception e)
			    {
				System.out.println("Exception trying to close indexwriter in writeIndex " + e);
			    }

		    }
	    }
    }

    /**
     * Opens its own writer on _indexDirectory, so init must have set the directory.
     */
    public static synchronized void optimize()
    {
	synchronized(iwLock)
	    {
		try
		    {
			_indexWriter = new IndexWriter(_indexDirectory, new CMapAnalyzer(), false);
			_indexWriter.setSimilarity(new CMapSimilarity());
			_indexWriter.optimize();
			System.out.println("Done optimizing index.");
		    }
		catch ( IOException e )
		    {
			System.out.println("Error optimizing indexwriter file: " + e);
		    }
		finally
		    {
			try
			    {
				_indexWriter.close();
			    }
			
			catch(Exception e)
			    {
				System.out.println("Exception trying to close optimize index " + e);
			    }

		    }
	    }
    }

    /**
     * Runs at init on the non-rebuild path, removing any file whose name ends in lock from the
     * index directory.
     */
    public static void checkIndexLock()
    {
	//Remove leftover lock files from the index directory
	if(_indexFileName != null)
	    {
		File dirFiles = new File(_indexFileName);
		File[] files = dirFiles.listFiles();
		for(int i = 0; i < files.length; i++)
		    {
			if(files[i].getName().endsWith("lock"))
			    {
				try
				    {
					System.out.println("Deleting an extraneous lock file " + files[i].getName());
					files[i].delete();
				    }
				catch(SecurityException e)
				    {
					System.out.println("Had a security exception removing lucene index lock " + e);
				    }
			    }
		    }
	    }
    }

    /**
     * Parses qString with concepts as the default field and first collects every hit into a bit
     * set, then deletes through the reader. This keeps the search finished before any document is
     * marked deleted.
     */
    public static synchronized void delete(String qString)
    {
	synchronized(iwLock)
	    {	
			_numDeletions++;
			try
				{	
					
					Query query = QueryParser.parse(qString, "concepts", new CMapAnalyzer());
					IndexReader ir = IndexReader.open(_indexDirectory);
					IndexSearcher searcher = new IndexSearcher(ir);
					searcher.setSimilarity( new CMapSimilarity() );
					int maxDocs = ir.maxDoc();
					final BitSet bits = new BitSet(maxDocs);
					searcher.search(query, 
									new HitCollector() { public void collect(int doc, float score){ bits.set(doc); } });             			

					for(int i = 0; i < maxDocs; i++)
						{
							//Only documents that matched the query
							if(bits.get(i))
								{
									try
										{										
											//Get the doc
											Document doc = ir.document(i);
											// On a remote server the stored document, tagged
											// action=delete, is queued for sending.
											if(_isRemote)
												{
													doc.add(Field.Text("action", "delete"));
													addChange(doc);									
												}
											
											String docRid = doc.get("rid");
											_indexInfo.clear(docRid);
									
											ir.delete(i);
										}
									catch(IOException e)
										{
											System.out.println("IO exception : " + e);
											return;
										}
								}
						}
					//Close the stuff we opened
									
					ir.close();
					searcher.close();
							
				}
			catch(ParseException e)
				{
					System.out.println("Error parsing query in delete : " + e);
					return;
				}
			catch(IOException e)
				{
					System.out.println("IO exception : " + e);
					return;
				}

		}	
    }

    /**
     * Calls delete(sid, pid, rid, true)
     */
    public static synchronized void delete(ObjectId sid, ObjectId pid, ObjectId rid)
    {
	// Passing true also clears each deleted document's entry in _indexInfo.
	delete(sid, pid, rid, true);
    }

    /**
     * This guy does the actual deletion
     */
    public static synchronized void delete(ObjectId sid, ObjectId pid, ObjectId rid, boolean updateInfo)
    {
	synchronized(iwLock)
	    {
		try
		    {
			// Only the rid goes into the query, so every document with that rid is deleted,
			// whatever its sid or pid.
			String siteId = sid.toString();
			siteId.replace(':', 'a');
			String presentationId = pid.toString();
			String resourceId = rid.toString();
			String query = " + rid: " + resourceId + ")";
			
			Query ridQuery;
			ridQuery = QueryParser.parse(query, "concepts", new CMapAnalyzer());
							
			System.out.println("Delete Searching for: " + ridQuery.toString("concepts"));

			IndexReader ir = null;
			// Falls back to the path when the directory object is not yet set.
			if(_indexDirectory != null)
			    ir = IndexReader.open(_indexDirectory);
			else
			    ir = IndexReader.open(_indexFileName);
			IndexSearcher searcher = new IndexSearcher(ir);
			searcher.setSimilarity( new CMapSimilarity() );
			int maxDocs = ir.maxDoc();
			
			final BitSet bits = new BitSet(maxDocs);
			//Go do the search
			searcher.search(ridQuery, 
					new HitCollector() { public void collect(int doc, float score){ bits.set(doc); } });             			
			
			for(int i = 0; i < maxDocs; i++)
			    {
				//Only documents that matched the query
				if(bits.get(i))
				    {
					try
					    {										
						//Get the doc
						Document doc = ir.document(i);

						if(_isRemote)
						    {
							doc.add(Field.Text("action", "delete"));
							addChange(doc);									
						    }
						
						String docRid = doc.get("rid");
							
						// With updateInfo false the _indexInfo entry is kept while the document is
						// removed.
						if(updateInfo)
						    _indexInfo.clear(docRid);
						
						// Marked deleted in the reader; the close below writes it out.
						ir.delete(i);
					    }
					catch(IOException e)
					    {
						System.out.println("IO exception : " + e);
						searcher.close();
						ir.close();
						return;
					    }
				    }
			    }
			//close the stuff we opened
			searcher.close();	    
			ir.close();
		    }
		catch(ParseException e)
		    {
			System.out.println("CMIndex::delete::Error parsing query: " + e);
			e.printStackTrace();
		    }
		catch(IOException e)
		    {
			System.out.println("CMIndex::delete::IO exception : " + e);
			e.printStackTrace();
		    }
	    } 
    }  

    public static MapEntries getMapEntries( String archive, String dir, String rid )
    {
	// Only rid is used, as the key rid plus .dat.
	return _entryManager.get( rid + ".dat" );
    }

    public static void updateEntryManager()
    {
	// Called by setReady(true), so entries reload each time the index becomes ready.
	_entryManager.initialize();
    }

    public static void dumpIndex()
    {
	// Prints each live document, adding a line break before occurrences of Text, then the
	// IndexInfo dump.
	IndexReader ir = null;
	try
	    {
		ir = IndexReader.open(_indexDirectory);
		for(int i = 0; i < ir.maxDoc(); i++)
		    {
			if(!ir.isDeleted(i))
			    {
				Document doc = ir.document(i);
				System.out.println();
				String title = doc.get("title");
				System.out.println("\n*********************************\nDocument " + i + " title " + title);
				
				String s = doc.toString();
				StringBuffer sb = new StringBuffer(s);
				int numAdded = 0;
				int place = s.indexOf("Text");
				while(place > 0)
				    {
					sb.insert(place + numAdded, "\n");
					numAdded++;
					place = s.indexOf("Text", place + numAdded + 1);
				    }
				s = sb.toString();
				System.out.println(s);
			    }
		    }
	    }
	catch(Exception e)
	    {
		System.out.println("Had an exception dumping index " + e);
	    }
	finally
	    {
		try
		    {
			ir.close();
		    }
		catch(Exception e2)
		    {
			System.out.println("Had an exception dumping index " + e2);
		    }
	    }
	System.out.println("\n\nCycle Data:");
	_indexInfo.dump();
    }

    public static int termFreq(Term t)
    {
	// Counts the documents that hold the term, not its occurrences; returns -1 if the index cannot
	// be read.
	int count = 0;
	TermDocs stuff = null;
	IndexReader ir = null;
	
	try
	    {
		ir = IndexReader.open(_indexDirectory);
		stuff = ir.termDocs(t);
		if(stuff != null)
		    {
			while(stuff.next())
			    count++;
		    }
	    }
	catch(IOException e)
	    {
		System.out.println("Error accessing term frequency info from the index " + e);
		e.printStackTrace();
		count = -1;
	    }
	try
	    {
		if(stuff != null)
		    stuff.close();
		if(ir != null)
		    ir.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Error closing indexreader or termdocs");
	    }

	return count;
    }

    public static int termFreq(Term t, int docNum)
    {
	// Returns the term's occurrence count in one document, or -1 when that document lacks it or
	// reading fails.
	int result = -1;
	TermDocs stuff = null;
	IndexReader ir = null;
	
	
	try
	    {
		ir = IndexReader.open(_indexDirectory);
		stuff = ir.termDocs(t);
		// skipTo stops at the first document numbered docNum or higher that holds the term, so
		// the frequency counts only when that is docNum itself. Otherwise -1 is returned.
		if(stuff.skipTo(docNum) && stuff.doc() == docNum)
		    result = stuff.freq();
		else result = -1;
	    }
	catch(IOException e)
	    {
		System.out.println("Could not write framer file");
		e.printStackTrace();
	    }
	try
	    {
		if(stuff != null)
		    stuff.close();
		if(ir != null)
		    ir.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Error closing indexreader or termdocs");
	    }

	return result;
    }


    public static void dumpFramer()
    {
	// Writes framer.out in the process's current directory, one frame-create form per live
	// document with its title, concepts, phrases and in/out values.
	IndexReader ir = null;
	BufferedWriter bw = null;
	try
	    {
		bw = new BufferedWriter(new FileWriter("framer.out"));
		ir = IndexReader.open(_indexDirectory);
		for(int i = 0; i < ir.maxDoc(); i++)
		    {
			if(!ir.isDeleted(i))
			    {
				Document doc = ir.document(i);
				System.out.println();
				bw.write( "( frame-create cmap-pool 'obj-name \"doc" + i + "\"\n");
		
				String title = doc.get("title");
				System.out.println("\n*********************************\nDocument " + i + " title " + title);
				bw.write("  'title \"" + title + "\"\n");
				
				//dump all the in
				String ins [] = doc.getValues("in");
				//dump all the out
				String outs [] = doc.getValues("out");
				String concs = doc.get("idConcepts");
				String idPhrases = doc.get("idPhrases");
				if(concs != null)
				    bw.write("  'concepts (find-or-create \"" + concs.replaceAll( "\"", "\\\"" ) + "\")\n");
				if(idPhrases != null)
				    bw.write("  'phrases (find-or-create \"" + idPhrases.replaceAll( "\"", "\\\"" ) + "\")\n");
				if(ins != null)
				    {
					for(int j = 0; j < ins.length; j++)
					    {
						bw.write("  'in  (make-prop \"in\" \"" + ins[j].replaceAll("\"", "\\\"") + "\") \n");
					    }
				    }
				if(outs != null)
				    {
					for(int j = 0; j < outs.length; j++)
					    {
						bw.write("  'out (make-prop \"out\" \"" + outs[j].replaceAll("\"", "\\\"") + "\") \n");
					    }
				    }
				bw.write(")\n");
			    }
		    }
		bw.close();
	    }
	catch(IOException e)
	    {
		System.out.println("Could not write framer file");
		e.printStackTrace();
	    }
	catch(Exception e)
	    {
		System.out.println("Had an exception dumping index " + e);
		e.printStackTrace();
	    }
	finally
	    {
		try
		    {
			ir.close();
		    }
		catch(Exception e2)
		    {
			System.out.println("Had an exception dumping index " + e2);
		    }
	    }
    }

    

    /**
     * Returns <b>true</b> if we're ready to process requests
     * @return boolean
     */
    public static boolean isReady()
    {
	// Reflects only _ready, which setReady and reset change.
	return _ready;
    }

    public static void setReady(boolean val)
    {
	// Making the index ready also reloads the entry manager.
	_ready = val;
	if(val)
	    updateEntryManager();
    }

    //Return the size of the IS vector
    public static int numIndexServers()
    {
	// Returns 0 until the discovery thread reports it has finished.
	if(_fis == null || !_fis._findServersFinished)
	    return 0;
	return _fis.numIndexServers();
    }

    //Return the specific IS
    public static ServerInfo getIndexServer(int which)
    {
	// Returns null until the discovery thread has finished.
	if(_fis == null || !_fis._findServersFinished)
	    return null;
	return _fis.getIndexServer(which);
    }

    //index census
    public static IndexInfo getIndexInfo()
    {
	return _indexInfo;
    }

    public static Vector getChanges()
    {
	// Returns the live vector itself, so callers see later additions and the clearing done by
	// recentStatus.
	return _recentChanges;
    }

    public static void addChange(Document doc)
    {
	// Vector.add is synchronized, so writer threads can queue changes concurrently.
	_recentChanges.add(doc);
    }

    public static void recentStatus()
    {
	// Logs the count and the previous send time, then stamps a new send time and empties the
	// queue.
	System.out.println("There have been " + _recentChanges.size() + " recent additions since " + _lastSend);
	_lastSend = new Date();	
	_recentChanges.removeAllElements();
    }

    
}
