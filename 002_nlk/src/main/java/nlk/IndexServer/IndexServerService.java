package nlk.IndexServer;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.net.SocketException;
import java.security.InvalidParameterException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.IndexServer.index.ISIndex;
import nlk.IndexServer.search.ResourceQuery;
import nlk.base.MIMEType;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.CMapServerXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.resio.CMapServerSettings;
import nlk.resio.ServiceRequest;

import us.quadenia.admintool.common.AdminServiceRequest;
import us.quadenia.admintool.util.AdminUtil;

/**
 *
 * This service receives indexes and answers queries against the Lucene index.
 *
 *<p> Format of the contained hashtable is
 * <br> "function.name" --- "string - function name specific to this service"
 * <br> Various function specific attributes--- varies by function
 *
 */
public class IndexServerService extends Service{

    public final static String SERVICE_GUI_JAR_FILE        =  "issgui.jar";

    private static String _isRoot;

    public ISIndex _isi;

    private int spawnCount = 0;


    public final static String  SEND_INDEX                 =  "sendIndex";
    public final static String SERVICE_NAME                =  "IndexServerService";
    public final static String INDEX_CONTAINS             =  "indexContains";
    public final static String INDEX_CONTAINS_LIST         =  "indexContainsList";
    public final static String QUERY                       =  "query";
    public final static String NUM_SERVERS                 =  "numServers";
    public final static String INDEX_STATS                 =  "indexStats";
    public final static String  SEND_SERVER_INFO          =  "sendServerInfo";

    /**
     * public void handleRequest(CommHelper commHelper, boolean lockedToThread)
     *
     * Hands the incoming connection to a new ThreadedAddIndex thread.
       */
    public void handleRequest(CommHelper commHelper, boolean lockedToThread)
    {
        System.out.println("IndexServerService::handleRequest"+" local is "+lockedToThread);

        if (null == commHelper)
            throw new NullPointerException("commHelper") ;
        try { // Set up the socket
            commHelper.getSocket().setTcpNoDelay(true);
            // Disables Nagle batching and sets a 600000 ms (10 minute) read timeout; blocking
            // reads on this socket then fail with SocketTimeoutException. If setting an option
            // fails, the connection is still handed on.
            commHelper.getSocket().setSoTimeout(600000);
        }catch(SocketException e){
            System.out.println("IndexServerService :: Exception while setting socket's TCP No Delay property.");
            e.printStackTrace();
        }
        // Each connection gets its own thread and this method returns at once; spawnCount numbers
        // the threads in arrival order.
        new ThreadedAddIndex(commHelper.getSocket(), spawnCount++, _isi).start();
    }


    /**
     * public Serializable handleHashtable(ServiceRequest serviceRequest, Hashtable h, boolean lockedToThread)
     *
     * returns either serializable or throwable.
     * throwable is an exception that occurred on this side for transport back
     * to the requesting side
     *
       */
    public Serializable handleHashtable(ServiceRequest serviceRequest, Hashtable h, boolean lockedToThread)
    {
        String whoAmI = "ISS::handleHashtable: ";

        // These null checks sit outside the try, so they throw to the caller instead of being
        // returned as a result.
        if (null == serviceRequest) throw new NullPointerException("serviceRequest") ;
        // Extract the service param.
        Object serviceParamObj = serviceRequest.getServiceParam();
        if (serviceParamObj == null) {
            NullPointerException e = new NullPointerException(whoAmI + "Expected to find a serviceParam in the ServiceRequest object.");
            e.printStackTrace();
            throw e;
        }

        System.out.println(whoAmI + "For the key service.request, we found a class of type " + serviceParamObj.getClass().getName());

        // Extract the service function.
        String function = (String)h.get("function.name");
        if (null == function) throw new NullPointerException("serviceFunction") ;
        System.out.println(whoAmI+": function == " + function);

        try{
        if (function.equals(INDEX_CONTAINS)) {
            return(indexContains(serviceRequest, h) );
        } else if (function.equals(NUM_SERVERS)){
            return(numServers(serviceRequest, h) );
        } else if (function.equals(INDEX_CONTAINS_LIST)){
            return(indexContainsList(serviceRequest, h) );
        } else if (function.equals(QUERY)){
            return( query(serviceRequest, h) );
        } else if (function.equals(INDEX_STATS)){
            return( getStats(serviceRequest, h) );
        }

        System.out.println(whoAmI+": function '" + function + "' not recognized.");
        // An unrecognised function is reported by returning ResioXcp code 49.
        return new ResioXcp(49, getServiceName() + ":" + function);
    } catch(Throwable e) {
        return ((Serializable)e);
    }
    }



    /**
     * public Serializable handleServiceRequestEvt(ServiceRequestEvt serviceRequestEvt, boolean lockedToThread)
     *
     * returns either serializable or throwable.
     * throwable is an exception that occurred on this side for transport back
     * to the requesting side.
     *
       */
    public Serializable handleServiceRequestEvt(ServiceRequestEvt serviceRequestEvt, boolean lockedToThread){
        String whoAmI = "IndexServerService::requestService: ";
        try{
        String function = serviceRequestEvt.getServiceFunction();
        ServiceRequestRepEvt repEvt = null;
        // For INDEX_CONTAINS the reply is null; every other function gets a reply event carrying
        // CMapServerXcp code 1.
        if (function.equals(INDEX_CONTAINS)) {
            System.out.println(whoAmI + ": function '" + function + "' was recognized, but not run.");
        }
        else {
            System.out.println(whoAmI + ": function '" + function + "' not recognized.");
            repEvt = new ServiceRequestRepEvt();
            repEvt._exception = new CMapServerXcp(1, getServiceName() + ":" + function);
        }
            return(repEvt);
        }
        catch(Throwable e){
            return (Serializable)(e);
        }
    }



    /**
     * Returns one of the standard names for a service.
     *
       */
    public String getServiceName(){
        return SERVICE_NAME;
    }


    public Hashtable getAttributes(){
        // A null here contributes no attributes; initServerInfo skips services whose attributes
        // are null.
        return(null);
    }

    public String getServiceType(){
        return("indexer");
    }

    public void restartService(){
    }

    private Boolean indexContains(ServiceRequest serviceRequest, Hashtable hash) throws ResioXcp{
        String id_s = (String) hash.get("server.id");
        return new Boolean(_isi.contains(id_s));
    }

    private Vector indexContainsList(ServiceRequest serviceRequest, Hashtable hash) throws ResioXcp{
        return(_isi.containsList());
    }

    private Vector query(ServiceRequest serviceRequest, Hashtable hash) throws ResioXcp{
    // The query text is stored under the same key as the QUERY function name.
    String q = (String) hash.get(QUERY);
    Vector searchOptions = (Vector) hash.get("accountlist");
    Vector m_servers = (Vector) hash.get("serverlist");
    
    System.out.println("IndexServerService::Performing query ....");

    // try to get the mutually-exclusive lock
    if(_isi.getMSLock()==false) {
            Vector results = new Vector();
            try {
                results.add(
                    new ResourceSearchResult("Could not get lock for IndexSearcher",
                                 "please try your search again",
                                 new MIMEType("x-unknown/x-unknown"),
                                 "0",
                                 "0",
                                 "0", new Float(-1F),
                                 (ImageIcon)null, "nodata"));
            } catch ( RuntimeException e2 ) { e2.printStackTrace(); }
            
            return(results);
    } else {
        try {
            ResourceQuery query =
                new ResourceQuery(_isi, q, null, null, _isRoot, null,
                          searchOptions, m_servers);
            query.run();
            System.out.println("Done.");
            return(query.results);
        }
        finally {
            _isi.releaseMSLock();
        }
    }
    }

    private Integer numServers(ServiceRequest serviceRequest, Hashtable hash) throws ResioXcp{
        return(new Integer(_isi.numServers()));
    }

    private String getStats(ServiceRequest serviceRequest, Hashtable hash) throws ResioXcp
    {
        return("The stats from the IndexServer");
    }


    public static void initRegistrationParameters(String configFile) throws Exception{
    // Read the config file.
    CMapServerSettings settings = new CMapServerSettings(configFile);

    // indexserver.root is mandatory. It is stored in a static field, so all instances share it.
    _isRoot = (String)settings.getRequired("indexserver.root");
    }

    /**
     * public boolean initService()
     *
     * Reads the index server root from the config file and opens the index.
     *
     */
    public boolean initService(){
    System.out.println("*********************************Running the IndexServerService*********************************");
    try{
        // The config file name is resolved against the working directory. If reading it fails, the
        // error is printed and the service reports that it could not start.
        initRegistrationParameters("indexserverconfig.txt");
    }catch(Exception e){
        e.printStackTrace();
        return false;
    }

    _isi = new ISIndex(_isRoot);

    return true;
    }

    /**
     * public boolean okToStopService()
     *
     * This service may never be stopped.
     *
       */
    public boolean okToStopService()
    {
        // Returning false keeps this service from ever being stopped.
        return false;
    }


    /**
     * public Serializable requestToService(Serializable s, boolean lockedToThread)
     *
     * The request to the service
     *
       */
public Serializable requestToService(
	Serializable      clientRequest,
	boolean           lockedToThread){

    ServiceRequest serviceRequest;
    Object serviceParamObj;
    String whoAmI  = "ISS::requestService: ";

    // Check to see if the serviceRequest is an Admin request

    if (clientRequest instanceof AdminServiceRequest) {
        String adminServiceFunction = ((AdminServiceRequest)clientRequest).getServiceFunction();
        if (adminServiceFunction.endsWith("getVersion") ) {
            return(AdminUtil.getVersion(SERVICE_GUI_JAR_FILE));
        } else if (adminServiceFunction.equals("getGui") ) {
            return(AdminUtil.getGui(SERVICE_GUI_JAR_FILE, "nlk.IndexServer.IndexServerServiceGui"));
        } else {
            System.out.println(whoAmI + " is an unknown adminservice function ");
            // Unknown admin functions are answered with an exception object, not thrown.
            return(new InvalidParameterException(whoAmI));
        }
    }
    // Every non-admin request must be a ServiceRequest; anything else fails this cast with
    // ClassCastException.
    serviceRequest = (ServiceRequest) clientRequest;
    serviceParamObj = serviceRequest.getServiceParam();
    if (serviceParamObj instanceof ServiceRequestEvt) {
        System.out.println(whoAmI + "calling handleServiceRequest");
        ServiceRequestEvt serviceReqObj = (ServiceRequestEvt) serviceParamObj;
        return(handleServiceRequestEvt(serviceReqObj, lockedToThread));
    } else if (serviceParamObj instanceof Hashtable) {
        System.out.println(whoAmI + "calling handleHashtable");
        Hashtable htable = (Hashtable) serviceParamObj;
        return(handleHashtable(serviceRequest, htable, lockedToThread));
    } else {
        // The service param must be non-null here, since its class name is read.
        System.out.println(whoAmI + "returning bad adminservice function or InvalidParameterException (" + serviceParamObj.getClass().getName() + ")");
        return(new InvalidParameterException(serviceParamObj.getClass().getName()));
    }

}

}
