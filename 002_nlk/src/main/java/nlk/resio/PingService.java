package nlk.resio;

import edu.cyverix.io.CommHelper;
import edu.cyverix.server.Service;

import java.io.Serializable;
import java.util.Hashtable;

import nlk.util.ServerRegistrar;

public class PingService extends Service 
{

  public final static String PING = "PING_REQUEST";
  public final static String OK = "PING_OK";
  public final static String SERVICE_NAME = "PingService";
  final static int DEFAULT_TIMEOUT = 30000; // 30 seconds

  public Hashtable getAttributes(){return null;}

/**
 * Return the service name.
 */
 
  public String getServiceName(){ return SERVICE_NAME; }

/**
 * Handle a request from a client that has connected to this service.
 * "PING_REQUEST:<services>" is answered with the requested services,
 * a plain "PING_REQUEST" with "PING_OK".
 */
 
  public void handleRequest(CommHelper commHelper, boolean synchronous)
  {
    try
    {
      commHelper.getSocket().setSoTimeout(DEFAULT_TIMEOUT);
      String line = commHelper.receiveLine();
      if(line.startsWith(PING+":"))
        commHelper.sendObject(ServerRegistrar.getRequestedServices(line.substring(line.indexOf(':') + 1)));
      else if(line.equalsIgnoreCase(PING))
        commHelper.sendLine(OK);
    }catch(Exception e){ e.printStackTrace(); }
    commHelper.closeConnection();
  }
  
  public boolean initService(){ return true; }
  public boolean okToStopService(){ return false; }
  public Serializable requestToService(Serializable ser, boolean synchronous){return null;}
  public void restartService() {}
  public String getServiceType(){ return getServiceName(); }
}
