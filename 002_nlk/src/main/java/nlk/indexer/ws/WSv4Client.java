package nlk.indexer.ws;

import java.rmi.Naming;
import java.util.Vector;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.wsServer.WSServer;
import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;
import us.quadenia.cmapsearch.common.WebPageInfo;
import nlk.wsServer.util.WSServerUtil;

/**
 * Class <code>WSv4Client</code>: runs a meta search through the remote
 * WSServer object.
 */
public class WSv4Client
{
    /**
     *              Constructor
     */
    public WSv4Client(String smap) 
    {
        _smap = smap;
        _squery = null;
        _vlist  = new Vector(50);
    }
    
    public WSv4Client(String smap, String squery, String squeryType) 
    {
        _smap = smap;
        _squery = squery;
        _squeryType = squeryType;
        _vlist  = new Vector(50);
    }
    
    /**
     *              search
     * Searches using the query given to the constructor.
     */
    public String[][] search()
    {
        return search(_squery);
    }
    
    public String[][] search(String smap)
    {
		// Looks up the proxy unless a previous call both found it and completed; returns null if
		// the lookup fails.
		getServerProxy();
		
		if(!_proxyFound)
		{
			return null;
		}
		
		String[][]	results = null;
		
        // Do nothing with smap..
        if(_squery == null)
        {
            return null;
        }
        
        String 			strQuery = _squery;

		// Newlines become spaces in all three values, as in WSv3Client.
		strQuery = strQuery.replace('\n', ' ');
        String strMap = _smap.replace('\n', ' ');

        String strQueryType = _squeryType.replace('\n', ' ');

        // Now tack on search terms..
        try{
			//
			//	Build ServiceRequest necessary for doing the metaSearch...
			//
			_servReq = new ServiceRequest();
			_servReq.setEncMap(strMap);
			_servReq.setMetaSearchQuery(strQuery);
			_servReq.setMetaSearchQueryType(strQueryType);
			_servReq.setServicesToUse( 2 );
			_servReq.setMetaSearchType( 4096 );
			_servReq.setRequestedItems( 256 );

			//
			//	The processRequest method will do the MetaSearch...
			//
			_servReply = _wsServer.processRequest(_servReq);
			
			// A null reply leaves results null yet still counts as connected.
			if(_servReply != null)
			{
				Vector 		pageInfosV = _servReply.getPageInfosV();
				int 		vsize = pageInfosV.size();
				WebPageInfo	wpInfo;
				
				
				
				// Allocate the return variable
				results = new String[vsize][4];
				System.out.println("WSv4 >>> I received "+vsize+" pages from the server.");
				
				for(int ii = 0; ii < vsize; ii++)
				{
					wpInfo = (WebPageInfo) pageInfosV.elementAt(ii);
					
					// Same four columns as WSv3Client: URL, title, rank as text, summary.
					results[ii][0] = wpInfo.getURL().toExternalForm();
					results[ii][1] = wpInfo.getTitle();
					results[ii][2] = ""+wpInfo.getRank();
					results[ii][3] = wpInfo.getSummary();
				}			
			}
			
			// The proxy is reused on the next search only while this stays true.
			_couldConnect = true;
			
			return results;
        }
        catch(Exception e)
		{
			e.printStackTrace();
			// Forces a fresh lookup on the next search.
			_couldConnect = false;
		}
        
        return null;
    }
    
   
    /**
     * Looks up the remote WSServer object, unless a working proxy is
     * already available.
     */
    private 	void	getServerProxy()
    {
		try
		{
			// Both flags are needed: a proxy that was found but whose last call failed is looked
			// up again.
			if(_proxyFound && _couldConnect)
			{
				return;
			}
		
			//	
			//	Get the Server Info. object...	
			//
			ServerInfo 	servInfo = WSServerUtil.getServerInfo();
			
			// RMI Naming URL of the form //host:port/WSServer.
			String srvUrl = "//" + servInfo.getIPAddress() + ":" + servInfo.getPortNumber()  + "/WSServer";
			
			System.out.println("Ready to get Proxy from: "+srvUrl);
			
			//	
			//	Get reference to the WSServer remote object...	
			//
			_wsServer = (WSServer) Naming.lookup(srvUrl);
			
			System.out.println("Got Proxy Object: "+_wsServer.toString());
			_proxyFound = true;
		}
		catch(Exception e)
		{
			System.out.println("WSv4Client >> getSeverProxy() :: There was a problem trying to connect to the wsServer:\n");
			e.printStackTrace();
			// search then returns null without attempting the request.
			_proxyFound = false;
		}
	}

// Private members and functions
    private 	WSServer      _wsServer;
    
    private 	ServiceRequest 	_servReq;
    private 	ServerReply		_servReply;
    private 	WebPageInfo []	_wpInfoList;
    
    private    Vector  _vlist;
    private     String  _smap;
    private     String  _squery;
    private     String  _squeryType;
    
	private 	boolean	_proxyFound = false;
	private 	boolean	_couldConnect = false;
}
