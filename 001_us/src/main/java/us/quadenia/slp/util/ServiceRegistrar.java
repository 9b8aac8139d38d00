/*
 * Registers and deregisters services with the shared SLP advertiser through static methods. Both
 * operations build the service URL the same way from type, address and port, so a deregistration
 * matches its registration only when the same three values are given. main registers a test
 * service on the local host's address and then sleeps forever, keeping the process alive.
 */
package us.quadenia.slp.util;

import java.net.InetAddress;
import java.util.Vector;

import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceLocationManager;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.sa.Advertiser;

public class ServiceRegistrar
{
	private static final String ADDR_SPEC_STR = "://";
	
	private ServiceRegistrar()
	{
		//cannot instantiate directly
	}
	
	public static void register(String serviceType, String ipAddress, int port, Vector attributes, int lifetime, boolean fresh) throws ServiceLocationException
	{
		// A null attribute list becomes an empty Vector, so ServiceInfo and the advertiser always
		// receive a list.
		if (attributes == null)
			attributes = new Vector();
    
		register(new ServiceInfo(serviceType, ipAddress, port, attributes), lifetime, fresh);
	}
  
  public static void register(ServiceInfo serviceInfo, int lifetime, boolean fresh) throws ServiceLocationException
  {
    if (serviceInfo == null)
      throw new NullPointerException("serviceInfo");
      
    Advertiser advertiser = ServiceLocationManager.getAdvertiser(null);
    
    // A missing advertiser is reported as a NullPointerException before any URL is built or
    // anything is sent.
    if (advertiser == null)
      throw new NullPointerException("advertiser");
      
    String serviceURLStr = getURL(serviceInfo.getServiceType(),
                                  serviceInfo.getIpAddress(),
                                  serviceInfo.getPort());

    // The lifetime goes into the ServiceURL; fresh is passed through to the advertiser unchanged.
    advertiser.register(new ServiceURL(serviceURLStr, lifetime), serviceInfo.getAttributes(), fresh);
  }
	
	public static void deregister(String serviceType, String ipAddress, int port) throws ServiceLocationException
	{
    Advertiser advertiser = ServiceLocationManager.getAdvertiser(null);
    
    if (advertiser == null)
      throw new NullPointerException("advertiser");
    
    // The lifetime here is 0; the URL, rebuilt by getURL, identifies which registration to remove.
    advertiser.deregister(new ServiceURL(getURL(serviceType, ipAddress, port), 0));
	}
	
  public static void deregister(ServiceInfo serviceInfo) throws ServiceLocationException
  {
    if (serviceInfo == null)
      throw new NullPointerException("serviceInfo");
      
    deregister(serviceInfo.getServiceType(),
                serviceInfo.getIpAddress(),
                serviceInfo.getPort());
  }
  
  public static void resetAdvertiser() throws ServiceLocationException
  {
    ServiceLocationManager.getAdvertiser(null).resetAdvertiser();
  }
  
  private static String getURL(String serviceType, String ipAddress, int port)
  {
    String url = serviceType + ADDR_SPEC_STR + ipAddress;
    
    if (port > 0)
      url += ":" + port;
    
    return url;
  }
  
  public static void main(String[] args) throws Exception
  {
    InetAddress ipAddress = InetAddress.getLocalHost();
    
    Vector atts = new Vector();
    
    Vector values = new Vector();
    values.add("test");
    
    atts.add(new ServiceInfoAttribute("name", values));
    
    // The test service gets a lifetime of 15 and fresh set to true.
    register("test", ipAddress.getHostAddress(), 2020, atts, 15, true);
    
    while(true)
    {
      Thread.currentThread();
      // The loop only keeps the process running so the registration is not dropped by the program
      // exiting.
      Thread.sleep(60000);
    }
  }
}
