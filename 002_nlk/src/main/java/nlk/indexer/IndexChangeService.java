/*
 * Keeps a local search index in step with resource changes on a server, answers admin and index
 * requests, and manages notification rules. initService registers an IndexChangedListener with the
 * PrivServer (and with IndexerMod on a local server) and starts FindIndexServers. Each listener
 * callback first applies notification rules, then builds a ResAdd, ResDelAndAdd or ResDel job.
 * Until reindexingComplete runs, these jobs wait in _pendingJobs; after that they go straight to
 * the shared thread pool. reindexingComplete initializes CMIndex, loads the rules, replays the
 * waiting jobs unless the index was reset, and on a remote server starts an IndexServerFeed.
 * Incoming requests enter through requestToService, which routes them by the type of the service
 * parameter.
 */
package nlk.indexer;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.IndexServerFeed;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.resio.ServiceRequest;
import nlk.util.UserInfo;

import us.quadenia.admintool.common.AdminServiceRequest;
import us.quadenia.admintool.util.AdminUtil;

/**
 * Holds its most recently constructed instance in a static field and its thread pool in another,
 * so the nested job classes and the static accessor all reach the same service state.
 */
public class IndexChangeService extends Service {


  /**
   * Jar name given to AdminUtil when answering the getVersion and getGui admin functions in
   * requestToService.
   */
  public static final String SERVICE_GUI_JAR_FILE = "icsgui.jar";


  /**
   * Sets socket options, then gives the socket to a new ThreadedQuery thread and returns at once.
   * spawnCount goes up by one per connection, so each thread gets the next sequential number. A
   * null commHelper throws before any socket is touched. A failure to set the options is only
   * logged, and the request is still served.
   */
  public void handleRequest(CommHelper commHelper, boolean local) {
      System.out.println( "IndexServerService::handleRequest local is " + local );

      if( commHelper == null )
        throw new NullPointerException( "commHelper" );

      //try to set TCP_NODELAY true on socket and print error if exception thrown
      try{

          commHelper.getSocket().setTcpNoDelay( true );
          // 2 * 60 * 1000 = 120000 ms, so a read on this socket that blocks longer than two
          // minutes throws SocketTimeoutException instead of waiting forever.
          commHelper.getSocket().setSoTimeout( 2 * 60 * 1000 ); //2 min in millis

      } catch( SocketException se ) {

          System.out.println( "IndexServerService :: Exception while setting socket's TCP No Delay property." );
          se.printStackTrace();

      }//end try/catch SocketException

      //create a ThreadedQuery object and start it
      new ThreadedQuery( commHelper.getSocket(), spawnCount++ ).start();

    }//end handleRequest

    /**
     * Returns null, so callers of getAttributes must handle a missing table.
     */
    public Hashtable getAttributes() {
      
      return null;
    }
    
    /**
     * The type is the same string as the service name, "IndexChangeService".
     */
    public String getServiceType() {
    	return this.getServiceName();
    }

  /**
   * Set only when a listener event is queued before reindexing has finished; reindexingComplete
   * replays _pendingJobs only when this is true.
   */
  protected boolean _changedOnDisk = false;
  protected PrivServer _privServer;
  /**
   * Read and written only while holding the _pendingJobs lock; while it is false, listener events
   * are queued instead of sent to the pool.
   */
  private boolean _reindexingFinished = false;
  /**
   * Incremented by each ResAdd, ResDelAndAdd and ResDel run that gets past its early returns.
   */
  private int _numChanges = 0;
  /**
   * Captured in initService; it decides whether IndexerMod events are also listened to and whether
   * an IndexServerFeed is started.
   */
  private boolean _isRemote;
  /**
   * Stays null until reindexingComplete or rootDirectoryChanged starts a feed on a remote server
   * with sending enabled, so every use is guarded by a null check.
   */
  private IndexServerFeed _isf = null;
  /**
   * Assigned by the constructor, so it always refers to the most recently constructed service.
   */
  private static IndexChangeService _thisClass = null;
  protected static ThreadPool _pool = null;
  /**
   * Holds jobs that arrive before reindexing completes, and also serves as the lock for
   * _reindexingFinished and _changedOnDisk.
   */
  private Vector _pendingJobs = new Vector();

  /**
   * Filled by the background thread started in handleVerifyIndex. Vector methods are synchronized,
   * so size() can be read while that thread is still adding, which gives a partial count.
   */
  Vector _notInIndex = new Vector();
  /**
   * Number of local resources found by the most recent handleVerifyIndex call.
   */
  private int _totalResources = 0;
  /**
   * Created and started in initService and passed to every CMIndex.init call.
   */
  private FindIndexServers _fis = null;
  /**
   * Counts accepted connections in handleRequest; each ThreadedQuery receives the value before the
   * increment.
   */
  private int spawnCount = 0;

  // Service name for use in getServiceName abstract method
  public static final String SERVICE_NAME = "IndexChangeService";

  //ICS functions
  public static final String ICS_RESET     = "resetIndex";
  /**
   * Values of the "function.name" entry that handleHashtable recognizes; each maps to one handler.
   */
  public static final String ICS_VERIFY    = "verifyIndex";
  public static final String ICS_DUMPTABLE = "dumpTable";
  public static final String ICS_DUMPINDEX = "dumpIndex";
  public static final String ICS_STATS     = "showStats";
  public static final String ICS_SEND      = "sendIndex";
  public static final String ICS_SHOWIS    = "showIS";
  public static final String ICS_RESETIS   = "resetIS";
  public static final String ICS_QUERY     = "query";

  //rule set object, containing rules specific to this server' objects
  private RuleSet _ruleSet = null;

  //notification functions
  public static final String NS_ADDRULE  = "addrule";
  public static final String NS_REMOVERULE   = "removerule";
  public static final String NS_SHOWRULES   = "showrules";
  public static final String NS_CLEARRULES   = "clearrules";
  /**
   * This function expects a UserInfo under the key "userinfo".
   */
  public static final String NS_GETNOTIFICATIONS   = "getnotifications";

  //flag for enabling/disabling notifications
  private boolean _notificationsEnabled;




  /**
   * Builds a pool of 2 to 5 threads named IndexChange. Because _pool is static, constructing a
   * second service replaces the pool that the nested job classes use.
   */
  public IndexChangeService() {

    System.out.println( "IndexChangeService Constructor" );
    _thisClass = this;
    Properties props = new Properties();
    props.setProperty( "maxThreads", "5" );
    props.setProperty( "minThreads", "2" );
    props.setProperty( "name", "IndexChange" );
    _pool = new ThreadPoolImpl( props );
  }


  /** Return a reference to this Service **/
  public static IndexChangeService getIndexChangeService() {

    // Returns null if no IndexChangeService has been constructed yet.
    return _thisClass;
  }



  /**
   * Dispatches on the "function.name" entry. A missing serviceParam or function name throws
   * NullPointerException to the caller, because both checks sit outside the try. Inside the try,
   * anything a handler throws, including ClassCastException from a wrong parameter type, is
   * returned as the result rather than thrown. Callers must therefore check the type of the
   * returned object.
   */
  public Serializable handleHashtable(
                                      ServiceRequest serviceRequest
                                      , Hashtable hashtable
                                      , boolean confirmedLocal
                                      )
                                      {
                         	
    String functionName = null;
    String methodName = "IndexChangeService::handleHashtable: ";

    if( serviceRequest == null )
      throw new NullPointerException( "serviceRequest" );

    // Only checked for null and logged; the handlers below read their inputs from the hashtable,
    // not from this object.
    Object proofOfConcept = serviceRequest.getServiceParam();

    if( proofOfConcept == null ) {

      NullPointerException npe = new NullPointerException( methodName + "Expected to find a serviceParam in the ServiceRequest object." );
      npe.printStackTrace();
      throw npe;

    } else {

        System.out.println( methodName + "For the key service.request, we found a class of type " +
                    proofOfConcept.getClass().getName() );
    }

    //get the required function name for the service
    functionName = (String)hashtable.get( "function.name" );

    if( functionName == null )
      throw new NullPointerException( "serviceFunction" );

    System.out.println( methodName + ": function == " + functionName );

    //branch on the request
    try {

      // ICS Service functions

      if( functionName.equals( ICS_RESET ) ) {

        return handleResetIndex();

      } else
      if( functionName.equals( ICS_VERIFY ) ) {

        return handleVerifyIndex();

      } else
      if( functionName.equals( ICS_DUMPTABLE ) ) {

        return handleDumpTable();

      } else
      if( functionName.equals( ICS_DUMPINDEX ) ) {

        return handleDumpIndex();

      } else
      if( functionName.equals( ICS_STATS ) ) {

        return handleShowStats();

      } else
      if( functionName.equals( ICS_SEND ) ) {

        // Expects a java.util.Date under "isdate". A null value passes through and handleSendIndex
        // does nothing; a value of another type fails the cast and is returned by the catch below.
        return handleSendIndex( (java.util.Date)hashtable.get( "isdate" ) );

      } else
      if( functionName.equals( ICS_SHOWIS ) ) {

        return handleShowIS();

      } else
      if( functionName.equals( ICS_RESETIS ) ) {

        return handleResetIS();

      } else
      if( functionName.equals( ICS_QUERY ) ) {

          return query( serviceRequest, hashtable );

      } else

      // Notification Service functions

      if( functionName.equals( NS_ADDRULE ) ) {

        // Expects a Rule under "rule"; a value of another type ends in the catch below as a
        // returned ClassCastException.
        return handleAddRule( (Rule)hashtable.get( "rule" ) );

      } else
      if( functionName.equals( NS_REMOVERULE ) ) {

        return handleRemoveRule( (Rule)hashtable.get( "rule" ) );

      } else
      if( functionName.equals( NS_GETNOTIFICATIONS ) ) {

          return handleGetNotifications( (UserInfo)hashtable.get( "userinfo" ) );

      } else
      if( functionName.equals( NS_SHOWRULES ) ) {

          return handleShowRules();

      } else
      if( functionName.equals( NS_CLEARRULES ) ) {

          return handleClearRules();

      } else {
          System.out.println("In IndexChangeService:: " +  methodName + ": function '" + functionName + "' not recognized." );

          // The unknown-function error is returned as the result, not thrown, like every other
          // outcome of this method.
          ResioXcp exception = new ResioXcp( 49, getServiceName() + ":" + functionName );

          return exception;
      }//end branching on function name

    } catch( Throwable t ) {

      // Catches Throwable, so Errors are also handed back to the caller as the response object.
      return t;
    }

  }//end handleHashtable


    // handles a query request; the index is not queried here, an empty result is returned
    private Vector query(ServiceRequest serviceRequest, Hashtable hashtable) throws ResioXcp{

     String query = (String)hashtable.get("query");
     Vector userList = (Vector)hashtable.get("accountlist");
     Vector serverHits = (Vector)hashtable.get("serverlist");

     System.out.println("IndexServerService::Performing query ....");
     return new Vector();

    }


   private Boolean handleClearRules()
   {
       return new Boolean(true);
   }

   private Boolean handleShowRules()
   {
       return new Boolean(true);
   }

  /**
   * Only an IndexServiceReqEvt gets a real answer. For the function QueryLocalIndexServerReq
   * (matched ignoring case), the reply carries the hits from doQuery. Any other function on such
   * an event returns a reply with no hits and no exception. Any other event type returns a reply
   * whose _exception is a CMapServerXcp naming the function. Throwables are returned, not thrown.
   */
  public Serializable handleServiceRequestEvt( ServiceRequestEvt evt, boolean local )
      {
    String methodName = "IndexChangeService::requestService: ";

    try
      {
          String functionName;

          functionName = evt.getServiceFunction();

          if(evt instanceof IndexServiceReqEvt)
              {
                  IndexServiceReqEvt indexEvt = (IndexServiceReqEvt)evt;

                  functionName = indexEvt.getServiceFunction();

                  IndexServiceReqRepEvt res =new IndexServiceReqRepEvt(functionName);

                  if(functionName.equalsIgnoreCase("QueryLocalIndexServerReq"))
                      {
                          String query = indexEvt.getQueryStr();
                          System.out.println("REQUEST SERVICE::QueryLocalIndexServerReq:: " + query);
                          // doQuery returns null when the query fails, so _hits can be null in the
                          // reply.
                          res._hits = doQuery(query);
                      }
                  return res;
              }
          else
              {
                  System.out.println(methodName + ": function '" + functionName + "' not recognized." );

                  IndexServiceReqRepEvt res =new IndexServiceReqRepEvt();
                  res._exception =  new CMapServerXcp(1,
                                                      getServiceName() + ":" + functionName );

                  return res;
              }

      } catch( Throwable t ) {
          return t;
      }

  }



  /**
   * <p> Handles request getting notifications for modified, deleted, and moved for a user (UserInfo).
   * @param _userinfo
   * @return the notifications for the user
   */
    public Vector handleGetNotifications(UserInfo _userinfo)
        {
            // Rules are loaded only in reindexingComplete; before that, every user gets an empty
            // Vector.
            if (_ruleSet == null)
                return new Vector();
            return _ruleSet.getNotifications(_userinfo);
        }



  /**
   * <p> Handles request adding a rule.
   * @param _rule
   */
    public Boolean handleAddRule(Rule _rule)
        {
            // Returns false when no rule set is loaded yet or when the rule names another server.
            // Only a rule whose server id equals this server's id is added and persisted. A null
            // rule throws NullPointerException at getServerId(), which handleHashtable returns as
            // the response.
            boolean _result = false;
            if (_ruleSet == null)
                return _result;
            ObjectId serverId = _privServer.getServerId();

            if(_rule.getServerId().equals(serverId))
                {
                    _ruleSet.addRule(_rule);
                    // Persists after every change so rules.ser matches memory. A write failure is
                    // only logged, and the method still reports true.
                    writeRules();
                    _result = true;
                }
            return _result;
        }


  /**
   * <p> Handles request removing a rule.
   * @param _rule
   */
    public Boolean handleRemoveRule(Rule _rule)
        {
            boolean _result = false;
            if (_ruleSet == null)
                return _result;
            // Same gate as handleAddRule: nothing changes unless the rule belongs to this server.
            ObjectId serverId = _privServer.getServerId();

            if(_rule.getServerId().equals(serverId))
                {
                    _ruleSet.removeRule(_rule);
                    writeRules();
                    _result = true;
                }
            return _result;
        }


  /**
   * <p> Writes out the rule set to file.
   */
    private void writeRules()
        {
            //create path name
            String _path = CMIndex.getIndexDir() + "/" + "rules.ser";

            //catch any exceptions
            try
                {
                    //write out serialized rule set
                    FileOutputStream _fout = new FileOutputStream(_path);
                    // The inner finally closes the file stream even if building or writing the
                    // ObjectOutputStream throws. On success it runs after _out.close() has already
                    // closed it, and closing a closed FileOutputStream has no effect.
                    try
                        {
                            ObjectOutputStream _out = new ObjectOutputStream(_fout);
                            _out.writeObject(_ruleSet);
                            _out.close();
                        }
                    finally
                        {
                            _fout.close();
                        }
                }
            //deal with any exceptions thrown
            catch (IOException e)
                {
                    // On failure the in-memory rule set keeps the change, while rules.ser keeps
                    // the previous contents.
                    System.out.println("Could not write new rules to " + _path);
                    System.out.println(e);
                }
        }


  /**
   * <p> Reads in a serialized RuleSet.
   */
    public void readRules()
        {
            //create path name
            String _path = CMIndex.getIndexDir() + "/" + "rules.ser";

            //catch any exceptions
            try
                {
                    //try to read in RuleSet from file
                    FileInputStream _fin = new FileInputStream(_path);
                    // Same close pattern as writeRules, so the file handle is released whether or
                    // not deserialization succeeds.
                    try
                        {
                            ObjectInputStream _in = new ObjectInputStream(_fin);
                            // Replaces the current rule set with the file's contents. If reading
                            // fails, this assignment is skipped and any earlier set stays; only
                            // when nothing was ever loaded does the null check below create an
                            // empty RuleSet.
                            _ruleSet = (RuleSet) _in.readObject();
                            _in.close();
                        }
                    finally
                        {
                            _fin.close();
                        }
                }

            //catch FileNotFoundException
            catch (FileNotFoundException e)
                {
                    // A missing file is normal on first start; it is created by the first
                    // writeRules call after a rule is added or removed.
                    System.out.println("Rule file does not exist, so create it.");
                }

            //deal with any exceptions thrown
            catch (IOException e)
                {
                    System.out.println("Could not read ruleset from " + _path);
                    System.out.println(e);
                }
            catch (ClassNotFoundException e)
                {
                    System.out.println("Could not read ruleset from " + _path);
                    System.out.println("RuleSet class not found.");
                    System.out.println(e);
                }

            //if _ruleSet has not been filled, re-instantiate it
            if (_ruleSet == null)
                _ruleSet = new RuleSet();
        }


  /**
   * Reports only to the console; the returned string is the same whatever the feed's state.
   */
  public String handleShowIS()
  {
      if(_isf != null)
          if(_isf.getISClient() != null)
              System.out.println("Index Server name is " + _isf.getISClient()._isHost);
          else
              System.out.println("Index Server Client is null");
      else
          System.out.println("The ISF is null");
      return "handleShowIS:done";
  }

  public String handleResetIS()
  {
      if(_isf != null)
          {
              // Points the existing feed at the index server that CMIndex now selects for this
              // server; nothing happens when no feed exists.
              _isf.setISClient(CMIndex.getISForServer());
              System.out.println("New Index Server name is " + _isf.getISClient()._isHost);
          }
      return "handleResetIS:done";
  }

    /**
     * Always records the current time through CMIndex.writeTime. The feed is flagged only when it
     * exists, so a server without a feed still gets its index time updated.
     */
    public void setIndexChanged()
    {
        if(_isf != null) {
            _isf.setIndexChanged(true);
        }
        CMIndex.writeTime(new java.util.Date());
    }


  /**
   * Resends only when a feed exists, a date was given, and that date is strictly before
   * CMIndex._lastUpdate. If the index changed after the time the caller reports, setIndexChanged
   * marks it for sending. Equal times count as not before, so nothing is resent.
   */
  public String handleSendIndex(java.util.Date isdate)
  {
      if(_isf != null)
          {
              if(isdate!=null)
                  {
                      if(isdate.before(CMIndex._lastUpdate))
                          {
                              System.out.println("The date on the server is before the last update of the index, so send it again");
                              setIndexChanged();
                          }
                      else
                          System.out.println("The date on the server is after the last update of the index, so no problems");
                  }
          }
      return "handleSendIndex:done";
  }


    /**
     * <p> Resets the index.</p>
     */
    public Integer handleResetIndex() {
        // Passes true as the second argument to CMIndex.init, whereas reindexingComplete and
        // rootDirectoryChanged pass false. The returned 1 is constant.
        CMIndex.init(_fis, true);
        return new Integer(1);
    }



    /**
     * <p> Dumps out the index.</p>
     */
    public String handleDumpIndex() {

        System.out.println("IndexChangeService::handleDumpIndex: Current state of index is :");
        CMIndex.dumpIndex();
        return "Done.";
    }




  /**
   * <p> Dumps out a table of resources in the indexed. </p>
   */
    public String handleDumpTable()
    {
        System.out.println("IndexChangeService::handleDumpTable: Current state of index usage is :");
        // Prints the usage table that the job classes update through addIndexed and
        // resetIdInFolder.
        CMIndex._indexInfo.dump();
        return "Done";
    }




    // collects, in a background thread, the local resources that are not in the index
    public String handleVerifyIndex() {

        System.out.println("IndexChangeService::handleVerifyIndex: Verifing Index :");

        // The list of local resources is taken synchronously, while the check runs in a new thread
        // and the call returns "Started" at once. Results are read later through numNotInIndex,
        // notInIndex or handleShowStats. With zero resources no thread starts and the cleared list
        // stays empty.
        final Vector localResources = CMIndex.getLocalResources(null);
        _totalResources = localResources.size();
        _notInIndex.clear();
        if(_totalResources > 0)
            {
                Thread t = new Thread()
                            {
                                public void run()
                                {
                                    Enumeration localResourcesEnum = localResources.elements();
                                    while(localResourcesEnum.hasMoreElements())
                                        {
                                            ResourceInfo rInfo = (ResourceInfo)localResourcesEnum.nextElement();
                                            // A resource counts as indexed when its id string is
                                            // in the usage table; contents are not compared.
                                            if(!CMIndex._indexInfo.alreadyIndexed(rInfo.getResourceId().toString()))
                                                {
                                                    _notInIndex.add(rInfo);
                                                }
                                        }
                                }
                            };
                t.start();
            }

        return "Started";
    }

  public String handleShowStats()
  {
      System.out.println("IndexChangeService::ShowStats: ");
      Stats stats = _pool.getStats();
      // The count reflects whatever the verify thread has added so far, so it can grow between
      // calls while verification is running.
      return "Number not in index is " + numNotInIndex() + "\n\n" + stats.toString();
  }
    public int numNotInIndex()
    {
        return _notInIndex.size();
    }
    public Enumeration notInIndex()
    {
        // Enumerates the live Vector, which the verify thread may still be extending.
        return _notInIndex.elements();
    }

    /**
     * Asks the remote index server and keeps only the ResourceSearchResult entries. For example,
     * results [resource, other SearchResult, resource] give 2 hits. A missing client, a failed
     * connection or any exception is logged, and the method returns an empty Vector.
     */
    public Vector queryIndexServer(String queryStr)
        {

            Vector hitsList = new Vector();
            Vector queryResults = new Vector();

            System.out.println("***********Search Index Server********");

            try {

                //make a connection to the index server
                ISRHClient isClient = CMIndex.getISClient();
                if(isClient != null) {

                    // init() must come first, because connected() reports on the connection that
                    // init sets up.
                    isClient.init();
                    if(isClient.connected()) {

                        System.out.println("******** going to query ***********");

                        queryResults = isClient.query(queryStr);
                        System.out.println("******** finish query, hits number is :" + queryResults.size() + "***********");
                    }
                    else {
                        System.out.println("a connection error");
                    }
                }
                else {
                    System.out.println("a connection error -- isc is null");
                }
            } catch (Exception e) {

                System.out.println("An exception while creating the index server client " + e);
            }

            // isClient.query may yield null, which becomes an empty result here.
            if(queryResults == null) {

                System.out.println("******** queryResults is null, returning ***********");
                return new Vector();
            }

            for(int i=0; i < queryResults.size(); i++) {
                // Every element must be a SearchResult; anything else throws ClassCastException,
                // and this loop does not catch it.
                SearchResult _searchResult = (SearchResult) queryResults.get(i);
                if(_searchResult instanceof ResourceSearchResult)
                    hitsList.add((ResourceSearchResult) _searchResult);
            }

            System.out.println("************ IndexService::queryIndexServer finished ****************");
            return hitsList;
        }//end queryIndexServer


    public String getServiceName(){

        return SERVICE_NAME;
    }


    /**
     * Has an empty body, so a restart changes no state.
     */
    public void restartService(){
    }

    //DON'T MESS WITH THIS CODE
    private Vector doQuery( String query ) {

        // Stays null if any step throws, so callers get null instead of an empty Vector on
        // failure.
        Vector myVector = null;

        try {
            // Order matters: init opens the query side, submitWildcardLocal runs the wildcard
            // query on the local Lucene index, and hitsToVector converts the Hits. Hits must be
            // converted before close in the finally block.
            CMQuery.init();
            org.apache.lucene.search.Hits v = CMQuery.submitWildcardLocal( query );
            myVector = CMQuery.hitsToVector(v);
        } catch( Exception e ) {

            System.out.println("caught a " + e.getClass() + "\n with message: " + e.getMessage());
            e.printStackTrace();

        } finally {

            try {
                // A RuntimeException from close is swallowed so it cannot replace the result or
                // the exception already handled.
                CMQuery.close();
            }
            catch(RuntimeException e) {

            }
        }

        return myVector;
    }

    /**
     *<p> Initializes the service by registering the index change listener
     * and starting the search for index servers.
     */
    public boolean initService(){

      // _privServer must be set before any listener is registered, because the listener and job
      // classes read it. The listener is always added to the PrivServer. On a local server it is
      // also added to IndexerMod, so both sources deliver events to the same listener. Always
      // returns true.
      _privServer = PrivServer.getPrivServer();
      IndexChangedListener _indChangedListener = new IndexChangedListener();
      _privServer.addListener(_indChangedListener);

      _isRemote = _privServer.isRemote();
      if(!_isRemote) {

          IndexerMod.getIndexerMod().addListener(_indChangedListener);

      }//end if

      //create a new FindIndexServer object
      _fis = new FindIndexServers();
      // Started here; its instance is later passed to each CMIndex.init call.
      _fis.start();

      return true;

    }//end initService

    /**
     * Always false.
     */
    public boolean okToStopService() {
      return false;
    }


  /**
   *<p> Delegates requests to their handler methods: admin requests are answered directly,
   * ServiceRequest objects go to handleServiceRequestEvt() or handleHashtable()
   * depending on their service parameter.
   */
  public Serializable requestToService(
                                       Serializable obj
                                       , boolean confirmedLocal
                                       )
                                       {

	  // Admin requests are answered first. Any function name ending in "getVersion" matches, while
	  // "getGui" must match exactly, and anything else returns, not throws, an
	  // InvalidParameterException. Any other object is cast to ServiceRequest; a different type
	  // throws ClassCastException to the caller. A null service parameter reaches the last branch,
	  // where getClass() throws NullPointerException.
	  Serializable retVal = null;
      String methodName = "IndexChangeService::requestService: ";
      if( obj instanceof AdminServiceRequest ) {
    	  String functionName = ((AdminServiceRequest)obj).getServiceFunction(); 
    	  if( functionName.endsWith("getVersion") ) {
    		  return AdminUtil.getVersion( SERVICE_GUI_JAR_FILE );
    	  }else if( functionName.equals("getGui") ) {
    		  return AdminUtil.getGui( SERVICE_GUI_JAR_FILE , "nlk.indexer.IndexChangeServiceGui" );
    	  }else {
    	      System.out.println( methodName + " is an unknown adminservice function " );
    	      return new InvalidParameterException( methodName );
    	  }
    	  
      }
      ServiceRequest serviceRequest = (ServiceRequest)obj;
      Object hashtable = serviceRequest.getServiceParam();

      if( hashtable instanceof ServiceRequestEvt ) {
          System.out.println( methodName + "calling handleServiceRequest" );
          retVal = handleServiceRequestEvt( (ServiceRequestEvt)hashtable, confirmedLocal );
          
      }else if( hashtable instanceof Hashtable ) {

          System.out.println( methodName + "calling handleHashtable" );
          retVal = handleHashtable( serviceRequest, (Hashtable)hashtable, confirmedLocal );

      } else {

          //return an InValidParameterException
          System.out.println( methodName + "returning InvalidParameterException (" + hashtable.getClass().getName() + ")" );

          retVal = new InvalidParameterException( hashtable.getClass().getName() );
      }//end branching on class of serviceParam

      return retVal;
  }

  /**
   * Pool job for modified or replaced resources: it reads the resource's info, marks it indexed
   * and queues a DocumentBuilder, then counts the change and flags the feed.
   */
  public class ResAdd implements Runnable {

    ObjectId serverId;
    ObjectId folderId;
    ObjectId resourceId;
    boolean recurse;

    public ResAdd( ObjectId sid, ObjectId fid, ObjectId rid, boolean t) {
      serverId = sid;
      folderId = fid;
      resourceId = rid;
      recurse = t;
    }

    public void run() {

     
      // The job runs only when serverId is the same object as this server's id, and returns
      // silently otherwise.
      ObjectId id = _privServer.getServerId();

      if(serverId != id)
        return;
    
      try {
        ResourceInfo ri = _privServer.getResourceInfo(folderId,resourceId);

        // The usage table is updated before the DocumentBuilder job even starts, so the table
        // lists the resource while its document is still being built.
        CMIndex._indexInfo.addIndexed(ri.getResourceId().toString(), ri.getResourceName());
        _pool.addJob(new DocumentBuilder(ri.getResourceId().toString()));

      } catch(ResioXcp e)
       {
        // On failure the change is not counted and the feed is not flagged.
        System.out.println("Error getting resource info " + e);
        return;
       }

      _numChanges++;
      if(_isf != null) {
          setIndexChanged();
      }
    }
  }

  /**
   * Pool job used for adds and info changes (old and new folder equal) and for moves. It clears
   * the resource from the old folder in both the usage table and the index, reads its info from
   * the new folder, marks it indexed and queues a DocumentBuilder. It then counts the change,
   * flags the feed and optimizes.
   */
  public class ResDelAndAdd implements Runnable {

    ObjectId serverId;
    ObjectId oldFolderId;
    ObjectId newFolderId;
    ObjectId resourceId;

    public ResDelAndAdd( ObjectId sid, ObjectId ofid, ObjectId nfid, ObjectId rid) {
      serverId = sid;
      oldFolderId = ofid;
      newFolderId = nfid;
      resourceId = rid;
    }

    public void run() {

      ObjectId id = _privServer.getServerId();

      if(serverId != id)
        return;

      // Both removals come before the re-add, so a failure after this point leaves the resource
      // out of the index.
      CMIndex._indexInfo.resetIdInFolder(oldFolderId.toString(), resourceId.toString());
      CMIndex.delete(serverId, oldFolderId, resourceId, false);
      try {
        ResourceInfo ri = _privServer.getResourceInfo(newFolderId,resourceId);
        CMIndex._indexInfo.addIndexed(ri.getResourceId().toString(), ri.getResourceName());

        _pool.addJob(new DocumentBuilder(ri.getResourceId().toString()));

      } catch(ResioXcp e)
       {
        // A ResioXcp returns before counting, flagging and optimize. Other exceptions are logged
        // and the method goes on with those steps.
        System.out.println("Error getting resource info " + e);
        return;
      } catch(Exception e) {
          System.out.println("Exception adding index job " + e);
          e.printStackTrace();
      }

      _numChanges++;
      if(_isf != null) {
          setIndexChanged();
      }
      // Runs right after the DocumentBuilder is queued, not after it finishes, so the new document
      // may not be in the index being optimized.
      CMIndex.optimize();
    }
  }

  /**
   * Pool job that removes a resource from the index. When the resource is a folder, it also
   * deletes by a query string built from "parents: " and the folder id. It then optimizes, counts
   * the change and flags the feed.
   */
  public class ResDel implements Runnable {

    ObjectId serverId;
    ObjectId folderId;
    ObjectId resourceId;
    boolean folder;

    public ResDel( ObjectId sid, ObjectId fid, ObjectId rid, boolean f ) {
      serverId = sid;
      folderId = fid;
      resourceId = rid;
      folder = f;
    }

    public void run() {

      ObjectId id = _privServer.getServerId();

      if(serverId != id)
        return;

      CMIndex.delete(serverId, folderId, resourceId);
      if(folder)
          CMIndex.delete("parents: " + resourceId.toString());
      CMIndex.optimize();
      _numChanges++;
      if(_isf != null) {
          setIndexChanged();
      }
    }
  }


  /**
   * Receives server events, applies notification rules to the affected ids, and turns each event
   * into an index job that is queued or run depending on whether reindexing has completed.
   */
  private class  IndexChangedListener implements CMapServerListener
  {

      public void handleCondition(ObjectId id, String condition)
      {
          // Rules are applied only after reindexingComplete has run readRules, which guarantees
          // _ruleSet is non-null. The rules file is rewritten only when applyRules reports a
          // change.
          if(_notificationsEnabled)
              if(_ruleSet.applyRules(id, condition))
                  writeRules();
      }

    /**
     * Acts only on a remote server. It compares whether everyone could read the folder before and
     * after refreshing the master ACL. When public read access flips either way (for example true
     * before and false after), every resource in the folder is removed from the index and rebuilt.
     * These jobs go straight to the pool even before reindexing completes.
     */
    public void projectAclModified(ObjectId serverId, ObjectId folderId) {

      if(_privServer.isRemote())
       {
        CMIndex.masterAcl.hasReadData(folderId);
        boolean canReadFolderBefore = CMIndex.masterAcl.everyoneCanRead(folderId);

        CMIndex.masterAcl.update(folderId);

        boolean canReadFolderAfter = CMIndex.masterAcl.everyoneCanRead(folderId);

        if(canReadFolderBefore && canReadFolderAfter)
          return;

        if (!canReadFolderBefore && !canReadFolderAfter)
          return;

        // public read access changed, so reindex the folder's resources
        try {
          // Each table-of-contents entry is a ResourceInfo; a ResioXcp stops the loop and is only
          // printed.
          Enumeration it =  _privServer.getFolderTOC(folderId).elements();
          while(it.hasMoreElements())
          {
            ResourceInfo r = (ResourceInfo)it.nextElement();
            ObjectId resourceId =  r.getResourceId();

            CMIndex._indexInfo.resetIdInFolder(folderId.toString(), resourceId.toString());
            CMIndex.delete(serverId, folderId, resourceId, false);
            CMIndex._indexInfo.addIndexed(resourceId.toString(), r.getResourceName());

            System.out.println("Adding job " + r.getResourceName());
            _pool.addJob(new DocumentBuilder(resourceId.toString()));
          }
        } catch(ResioXcp e)
        {
          e.printStackTrace();
        }
      }
    }


    public void resourceAdded(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {

      System.out.println("IndexChangeService::IndexChangedListener::resourceAdded *************** ");


      // Conditions are evaluated on the calling thread, before the index job exists, so rule
      // notifications do not wait for indexing.
      handleCondition(resourceId, "modified");
      handleCondition(folderId, "modified");

      // Old and new folder are the same, so the job removes the resource and re-adds it in place.
      ResDelAndAdd f = new ResDelAndAdd(serverId, folderId, folderId, resourceId);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }
    }

    public void resourceMoved(ObjectId serverId, ObjectId oldFolderId, ObjectId newFolderId, ObjectId resourceId) {
      System.out.println("IndexChangeService::IndexChangedListener::resourceMoved");
      handleCondition(oldFolderId, "modified");
      handleCondition(newFolderId, "modified");

      // The moved resource gets the "moved" condition, while both folders get "modified".
      handleCondition(resourceId, "moved");

      ResDelAndAdd f = new ResDelAndAdd(serverId, oldFolderId, newFolderId, resourceId);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }

    }

    public void resourceDeleted(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
      // Delegates with folder false, so no child lookup and no parent delete happen.
      resourceDeleted(serverId, folderId, resourceId, false);
    }

    public void resourceDeleted(ObjectId serverId, ObjectId folderId, ObjectId resourceId, boolean folder) {
      System.out.println("IndexChangeService::IndexChangedListener::resourceDeleted:");

      // For a folder, its children are found by a "pid:" query on the local index and each gets
      // "deleted" and "modified" conditions. This must run before the ResDel job removes them from
      // the index. A null result skips the children, and each hit must be a ResourceSearchResult.
      if(folder)
      {
          
          java.util.Vector _children = CMQuery.submitLocal("pid:" + folderId.toString());
          
          if(_children!=null)
              {
                  Enumeration e = _children.elements();
                  while(e.hasMoreElements())
                      {
                          ResourceSearchResult _res = (ResourceSearchResult) e.nextElement();
                          ObjectId _id = new ObjectId(_res.getRid());
                          
                          handleCondition(_id, "deleted");
                          handleCondition(_id, "modified");
                      }
              }
      }

      handleCondition(resourceId, "deleted");
      handleCondition(resourceId, "modified");
      handleCondition(folderId, "modified");


      // The folder flag is passed on so ResDel also runs its parent delete for folders.
      ResDel f = new ResDel(serverId, folderId, resourceId, folder);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }


    }

    public void resourceModified(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
      System.out.println("IndexChangeService::IndexChangedListener::resourceInfoModified:");

      handleCondition(resourceId, "modified");
      handleCondition(folderId,"modified");

      // Metadata changes take the ResAdd path, which re-adds without first deleting from the
      // index.
      ResAdd f = new ResAdd(serverId, folderId, resourceId, true);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }
    }

    public void resourceReplaced(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {
      System.out.println("IndexChangeService::IndexChangedListener::resourceReplaced:");
      handleCondition(resourceId, "modified");
      handleCondition(folderId, "modified");

      // A replaced resource is handled exactly like a modified one.
      ResAdd f = new ResAdd(serverId, folderId, resourceId, true);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }
    }


    public void resourceInfoChanged(ObjectId serverId, ObjectId folderId, ObjectId resourceId) {

      System.out.println("IndexChangeService::IndexChangedListener::resourceInfoChanged:");
      handleCondition(resourceId, "modified");
      handleCondition(folderId, "modified");

      // Info changes take the delete-then-add path in the same folder, unlike resourceModified.
      ResDelAndAdd f = new ResDelAndAdd(serverId, folderId, folderId, resourceId);

      //if reindexing is finished, add the job; else, store it in a queue
      synchronized (_pendingJobs) {
      if( _reindexingFinished ) {

          _pool.addJob(f);

      } else {

          //add the job to the vector of pending jobs
          _pendingJobs.add(f);
          _changedOnDisk = true;
      }
      }
    }

    /**
     * Steps run in a fixed order: the index is initialized, rules are loaded, and only then are
     * notifications enabled, so handleCondition never sees a null rule set. The flag is set to
     * true even when queued jobs are skipped because the index was reset. On a remote server the
     * index server feed is started last.
     */
    public void reindexingComplete() {
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Reindexing is now complete++++++++++++++++++++++++++++++++++++++");
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++"+new Date().toString() + " \n");

     CMIndex.init(_fis, false);
     readRules();
     _notificationsEnabled = true;

     synchronized (_pendingJobs) {
     // Jobs are replayed only when CMIndex.reset is false and at least one event was queued;
     // otherwise they are not submitted.
     if(!CMIndex.reset && _changedOnDisk) //don't start working on changes if we have reset
       {
          System.out.println("Working on OS file changes");
          Enumeration e = _pendingJobs.elements();
          while(e.hasMoreElements())
            _pool.addJob((Runnable)e.nextElement());
       }
     else
       System.out.println("Resetting index, so ignoring file changes");
     _reindexingFinished = true;
     }


     if(_isRemote)
         {
            // Colons in the server id become underscores for the feed name; for example
            // "host:1234" becomes "host_1234".
            String myNodeName = _privServer.getServerId().toString().replace(':','_');
            System.out.println("Hostname is " + myNodeName);
            System.out.println("Index directory is " + CMIndex.getIndexFileName());
            System.out.println("Setting server id to " + _privServer.getServerId().toString());

            System.out.println("IndexChangeService::run: Starting IndexServerFeed");

            String sendtoindexserver = _privServer.getSetting("sendtoindexserver");

            // Sending is on when the setting is missing or equals "true" in any letter case; any
            // other value, such as "no", turns it off.
            if(sendtoindexserver==null || (sendtoindexserver!=null && sendtoindexserver.toLowerCase().equals("true")))
                {
                    // The timeout falls back to 10 when the setting is missing or not an integer;
                    // for example "abc" gives 10 and "30" gives 30.
                    int timeout = 0;
                    String timeoutstr = _privServer.getSetting("sendtoindexserver.timeout");
                    try
                        {
                            if(timeoutstr!=null)
                                timeout = Integer.parseInt(timeoutstr);
                            else
                                timeout = 10;
                        }
                    catch(NumberFormatException e)
                        {
                            timeout = 10;
                        }
                    // Uses the six-argument constructor with this service as the last argument,
                    // whereas rootDirectoryChanged uses the five-argument form.
                    _isf = new IndexServerFeed(myNodeName, CMIndex.getIndexFileName(), _privServer.getServerId().toString(), CMIndex.getISForServer(), timeout, _thisClass);
                    // The index is flagged as changed before start, so the feed's first pass sees
                    // it as changed.
                    setIndexChanged();
                    _isf.start();
                    // Shares the feed with CMIndex so index code can reach it.
                    CMIndex._isf = _isf;

                }//end if( sendoindexserver )
            else {

                // Only CMIndex's reference is cleared; this service's _isf is not assigned in this
                // branch.
                CMIndex._isf = null;
                System.out.println("Send to indexserver set to false, so we're not starting the index server feed");
                System.out.println("The index will still be available as a private server");
            }

        }

    }//end reindexingComplete

    /**
     * Clears the jobs queued on CMIndex's own pool, not this service's _pool, and reinitializes
     * the index. On a remote server it creates a feed if none exists, using the same settings
     * rules as reindexingComplete. Otherwise it points the existing feed at the new name,
     * directory and id and flags the index as changed. _pendingJobs and the rules are not touched.
     */
    public void rootDirectoryChanged() {
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++Root Directory Changed ++++++++++++++++++++++++++++++++++++++");
      System.out.println("++++++++++++++++++++++++++++++++++++++++++++++"+new Date().toString() + " \n");

      CMIndex._pool.clearJobs();
      CMIndex.init(_fis, false);

      if(_isRemote)
          {
              String myNodeName = _privServer.getServerId().toString().replace(':','_');
              System.out.println("Hostname is " + myNodeName);
              System.out.println("Index directory is " + CMIndex.getIndexFileName());
              System.out.println("Setting server id to " + _privServer.getServerId().toString());

              if(_isf == null)
                  {

                      String sendtoindexserver = _privServer.getSetting("sendtoindexserver");

                      if(sendtoindexserver==null || (sendtoindexserver!=null && sendtoindexserver.toLowerCase().equals("true")))
                          {
                              int timeout = 0;
                              String timeoutstr = _privServer.getSetting("sendtoindexserver.timeout");
                              try
                                  {
                                      if(timeoutstr!=null)
                                          timeout = Integer.parseInt(timeoutstr);
                                      else
                                          timeout = 10;
                                  }
                              catch(NumberFormatException e)
                                  {
                                      timeout = 10;
                                  }
                              _isf = new IndexServerFeed(myNodeName, CMIndex.getIndexFileName(), _privServer.getServerId().toString(), CMIndex.getISForServer(), timeout);
                              setIndexChanged();
                              _isf.start();
                          }//end if( sendoindexserver )
                  } // end if( _isf == null )
              else {

                  // All three setters run before setIndexChanged, so the next send uses the new
                  // directory and identity.
                  _isf.setISFName( myNodeName );
                  _isf.setDir( CMIndex.getIndexFileName() );
                  _isf.setId( _privServer.getServerId().toString() );
                  setIndexChanged();
              } // end else
          }//end if( _isremote )

    }//end rootDirectoryChanged

    }//end class IndexChangedListener

}//end IndexChangeService
