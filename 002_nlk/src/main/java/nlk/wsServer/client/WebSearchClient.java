package nlk.wsServer.client;

import nlk.cmapSrvLoc.ServerInfo;
import nlk.wsServer.util.WSServerUtil;

import us.quadenia.cmapsearch.wsServer.client.WSClient;
import us.quadenia.cmapsearch.wsServer.common.ServerReply;
import us.quadenia.cmapsearch.wsServer.common.ServiceRequest;

/**
 * WebSearchClient forwards service requests to the web search server.
 *
 */
public class WebSearchClient {

   /**
   *  SERVICE_NAME is the name of the web search service.
   */
  public static final String SERVICE_NAME = "wsServerService";

  public static final int TIMEOUT = 120000; // milliseconds

  //___________________________________________________________
  public WebSearchClient() {
    System.out.println ("new WebSearchClient object created.");
  }

  //___________________________________________________________
  /**
  *  processRequest sends the request to the server described by WSServerUtil and
  *  returns its reply, or null if no server information is available.
  */
  public ServerReply processRequest (ServiceRequest request) {
    System.out.println ("WebSearchClient :: processRequest()");

    ServerReply reply = null;
    // Server information is fetched on every call, so a changed server location is used by the
    // next request.
    ServerInfo si = WSServerUtil.getServerInfo();
    if (si == null) {
      System.out.println ("\nWebSearchClient :: processRequest() >> WSServerUtil returned a null ServerInfo object. Cannot process the request.");
      return reply;
    }
    String host = si.getIPAddress();
    int port = si.getPortNumber();
    // A new WSClient is created for each request.
    WSClient client = new WSClient(host, port);
    reply = client.processRequest (request);
    return reply;
  }

}
