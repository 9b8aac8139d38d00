package nlk.cmapSrvLoc;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class represents the information of a server.
 */
public class ServerInfo implements Serializable, Cloneable {

  /** Unknown status */
  public static final String UNKNOWN_ST = "unknown";
  /** Havent tried to connect status */
  public static final String HAVENT_TRIED_ST = "havent_tried";
  /** trying connection status */
  public static final String TRYING_ST = "trying";
  /** up status */
  public static final String UP_ST = "up";
  /** down status */
  public static final String DOWN_ST = "down";

  /** Name of the server */
  protected String _serverName;

  /** Host machine name */
  protected String _hostName;

  /** Port number of the server */
  protected int _port;

  /**
   * Creates the server Info, only with the service type,
   * ip address and port number.
   * These three parameters are used to create the key
   * that will identify this ServerInfo inside a hash.
   *
   * @param ipAddr ipAddr of the server.
   * @param portNumber port number of the server.
   * @param serviceType service type of the server.
   */
  public ServerInfo(
      String ipAddr,
      int portNumber,
      String serviceType) {

    // In this minimal form name, organization, host and serverId stay null and _dateOfReg stays 0.
    // Only ports below 1 are rejected, so 0 or -1 throw InvalidParameterException.
    if(ipAddr == null)
      throw new NullPointerException("ipAddress");
    else if(portNumber < 1)
      throw new InvalidParameterException("Invalid port number");
    else if(serviceType == null)
      throw new NullPointerException("serviceType");

    _port        = portNumber;
    _ipAddress   = ipAddr;
    _serviceType = serviceType;
    _status      = UNKNOWN_ST;
    _isHidden    = false;
  }

  /**
   * Creates the server Info.
   *
   * @param serverName Server name.
   * @param serverOrg Server organization.
   * @param hostName Host machine name.
   * @param ipAddr IP address of the server.
   * @param portNumber port number of the server.
   * @param serverId server id, should be unique.
   * @param services list of services listening.
   * @param serviceType service type of the server.
   */
  public ServerInfo(
      String serverName,
      String serverOrg,
      String hostName,
      String ipAddr,
      int portNumber,
      String serverId,
      Vector services,
      String serviceType) {

    if(serviceType == null)
      throw new NullPointerException("serviceType");

    // A null services list becomes an empty one, so getServices has a Vector to enumerate.
    if(services == null)
      services = new Vector();


    if(ipAddr == null)
      throw new NullPointerException("ipAddress");
    else if(portNumber < 1)
      throw new InvalidParameterException("Invalid port number");

    _serverName  = serverName;
    _hostName    = hostName;
    _port        = portNumber;
    _ipAddress   = ipAddr;
    _services    = services;
    _serverId    = serverId;
    _serviceType = serviceType;
    _serverOrg   = serverOrg;
    _status      = UNKNOWN_ST;
    _isHidden    = false;
    _dateOfReg   = System.currentTimeMillis();
  }

  /**
   * Creates the server Info.
   *
   * @param serverName Server name.
   * @param serverOrg Server organization.
   * @param hostName Host network name.
   * @param ipAddr IP address of the server.
   * @param portNumber port number of the server.
   * @param serverId server id, should be unique.
   * @param services list of services listening.
   * @param serviceType service type of the server.
   * @param attributes other attributes
   */
  public ServerInfo(
      String serverName,
      String serverOrg,
      String hostName,
      String ipAddr,
      int portNumber,
      String serverId,
      Vector services,
      String serviceType,
      Hashtable attributes) {

    if(serviceType == null)
      throw new NullPointerException("serviceType");

    if(services == null)
      services = new Vector();


    if(ipAddr == null)
      throw new NullPointerException("ipAddress");
    else if(portNumber < 1)
      throw new InvalidParameterException("Invalid port number");

    _serverName  = serverName;
    _hostName  = hostName;
    _port = portNumber;
    _ipAddress   = ipAddr;
    _services = services;
    _serverId = serverId;
    _serviceType = serviceType;

    _serverOrg = serverOrg;
    _status = UNKNOWN_ST;
    _isHidden = false;

    // A null attributes table leaves the default empty Hashtable, so get and put still work. A
    // given table is kept by reference, not copied, so later put calls write into the caller's
    // table.
    if(attributes != null) {
      _attributes = attributes;

      // Known keys are copied into fields only here, and later put calls do not update those
      // fields. Their values must be Strings, or the cast throws ClassCastException.
      if(_attributes.containsKey(PACKAGE_IP_ID))
        _packageAddress = (String)_attributes.get(PACKAGE_IP_ID);


      if(_attributes.containsKey(DA_IP_ADDRESS))
        _daAddress = (String)_attributes.get(DA_IP_ADDRESS);

      if(_attributes.containsKey(SERVER_DESCRIPTION))
        _description = (String)_attributes.get(SERVER_DESCRIPTION);

      if(_attributes.containsKey(WEBSERVER_PORT_NUMBER)) {
        String tmpWPort = (String)_attributes.get(WEBSERVER_PORT_NUMBER);

        // An absent key leaves 0, while a value that is not a positive integer gives -1. For
        // example "8080" gives 8080, and "0", "-3" or "abc" give -1.
        try {
          _webserverPortNumber = Integer.parseInt(tmpWPort);
          // If is not positive throw an exception.
          if(_webserverPortNumber < 1)
            throw new NumberFormatException();
        } catch(NumberFormatException nfe) {
          System.err.println("Error in _webserverPortNumber: setting to -1");
          _webserverPortNumber = -1;
        }
      }

      if(_attributes.containsKey(SERVER_VERSION))
        _version = (String)_attributes.get(SERVER_VERSION);

      if(_attributes.containsKey(SERVER_NEWS))
        _news = (String)_attributes.get(SERVER_NEWS);


    }

    _dateOfReg = System.currentTimeMillis();
  }

  /**
   * Creates a Server Info
   *
   * @param serverName server name.
   * @param serverOrg server organization.
   * @param serverOrgUnit server organization unit.
   * @param department server department.
   * @param hostName Host machine name.
   * @param ipAddr IP address of the server.
   * @param portNumber port number of the server.
   * @param serverId server id, should be unique.
   * @param services list of services listening.
   * @param serviceType service type of the server.
   */
  public ServerInfo(
      String serverName,
      String serverOrg,
      String serverOrgUnit,
      String department,
      String hostName,
      String ipAddr,
      int portNumber,
      String serverId,
      Vector services,
      String serviceType){

    // Delegation fills every other field first. The null checks below then reject the whole
    // object, and _dateOfReg is taken again after the delegate's.
    this(
        serverName,
        serverOrg,
        hostName,
        ipAddr,
        portNumber,
        serverId,
        services,
        serviceType);

    if(serverOrgUnit == null)
      throw new NullPointerException("serverOrgUnit");

    if(department == null)
      throw new NullPointerException("department");

    _serverOrgUnit = serverOrgUnit;
    _department = department;
    _dateOfReg = System.currentTimeMillis();
  }

  /**
   * Returns the value of attribute.
   *
   * @return the value of attribute.
   */
  public String getServerId() {
    return _serverId;
  }

  /**
   * Server name.
   *
   * @return The server name
   */
  public String getServerName() {
    return _serverName;
  }

  /**
   * Server organization.
   *
   * @return The organization name of the server.
   */
  public String getServerOrg() {
    return _serverOrg;
  }

  /**
   * Host machine name.
   *
   * @return Host machine name.
   */
  public String getHostName() {
    return _hostName;
  }

  /**
   * IP address of the server.
   *
   * @todo SHOULD check whether the correct ip address is the registration one.
   *
   * @return IP address of the server.
   */
  public String getIPAddress() {
    // Once set, the valid address overrides the registered one here, but getKey and getShortKey
    // still use the registered _ipAddress.
    if(_validIpAddr != null)
      return _validIpAddr;

    return _ipAddress;
  }

  /**
   * REGISTERED IP address of the server.
   *
   * @return registered IP address of the server.
   */
  public String getRegIPAddress() {
      return _ipAddress;
  }

  public void setRegIPAddress(String ip){
      // Changes getKey(). A ServerInfo already stored in an SUList under its old key will not be
      // found under the new one.
      _ipAddress = ip;
  }
  /**
   * Port number of the server.
   *
   * @return Port number of the server.
   */
  public int getPortNumber() {
    return _port;
  }

  /**
   * Port number of the webServer.
   *
   * @return Port number of the WebServer.
   */
  public int getWebserverPortNumber() {
    return _webserverPortNumber;
  }

  /**
   * Returns a Enumeration of the services listening.
   *
   * @return A Enumeration of the services listening.
   */
  public Enumeration getServices() {
    return _services.elements();
  }

  /**
   * Type of the service.
   *
   * @return The type of the service.
   */
  public String getServiceType() {
    return _serviceType;
  }

  /**
   * Returns a description of the server.
   *
   * @return A description or null if unknown.
   *
   * @todo ver si a todos los ServerInfo se les pone atributos.
   */
  public String getDescription() {
      return _description;
  }

  /**
   * Returns the server version.
   *
   * @return the server version or "" if unknown.
   */
  public String getServerVersion() {
      // Unlike getDescription, this returns "" rather than null when the attribute was missing.
      return (_version != null) ? _version : "";
  }

  /**
   * Returns the server news.
   *
   * @return the server news or "" if unknown.
   */
  public String getServerNews() {
      return (_news != null) ? _news : "";
  }

  /**
   * Returns the attributes.
   *
   * @return the attributes.
   */
  public Hashtable getAttributes() {
    return _attributes;
  }

  /**
   * Sets the status.
   *
   * @param status the status.
   */
  public void setStatus(String status) {
    if(_status == null)
      throw new NullPointerException("status");
    _status = status;
  }

  /**
   * Returns the status.
   *
   * @return the status.
   */
  public String getStatus() {
    return _status;
  }

  /**
   * Sets the hide status.
   *
   * @param hide hide status.
   */
  public void setHide(boolean hide) {
    _isHidden = hide;
  }

  /**
   * Return the hidden status.
   *
   * @return hidden flag.
   */
  public boolean isHidden() {
    return _isHidden;
  }

  /**
   * Sets the valid IP address.
   *
   * @param ipAddr
   */
  public void setValidIpAddr(String ipAddr) {
    if(ipAddr == null)
      throw new NullPointerException("ipAddr");

    _validIpAddr = ipAddr;
  }


  /**
   * Return the package address.
   *
   * @return the package address or null if it does not have one.
   */
  public String getPackageAddress() {
    return _packageAddress;
  }

  /**
   * Sets the package address.
   *
   * @param packageAddress package address.
   */
  public void setPackageAddress(String packageAddress) {
    _packageAddress = packageAddress;
  }

  /**
   * Sets the Da address.
   *
   * @param daAddress da address.
   */
  public void setDaAddress(String daAddress) {
    // Unlike setPackageAddress, null is refused here, so a DA address once set cannot be cleared
    // through this method.
    if(daAddress == null)
      throw new NullPointerException("daAddress");

    _daAddress = daAddress;
  }

  /**
   * Return the Da address.
   *
   * @return the Da address or null if it does not have one.
   */
  public String getDaAddress() {
    return _daAddress;
  }

  /**
   * Returns the organization unit.
   *
   * @return the organization unit or "unknown" if it was not registered.
   */
  public String getServerOrgUnit() {
    return (_serverOrgUnit != null) ? _serverOrgUnit : "unknown";
  }

  /**
   * Returns the department.
   *
   * @return the department or "unknown" if it was not registered.
   */
  public String getDepartment() {
      return (_department != null) ? _department : "unknown";
  }

  /**
   * Returns the date of registration of this server.
   *
   * @return the date of registration of this server.
   */
  public long getDateOfReg() {
    return _dateOfReg;
  }

  /**
   * ServerName, HostName, IPAddress, Port, ServerOrg.
   *
   * @return ServerName, HostName, IPAddress, Port, ServerOrg.
   */
  public String toString() {
    String str = "ServerName=" + _serverName + ":" +
                 "HostName=" + _hostName + ":" +
                 "IPAddress=" + _ipAddress + ":" +
                 "Port=" + _port + ":" +
                 "ServerOrg=" + _serverOrg ;


    // DA and package parts are appended only when set. The valid IP is never shown.
    if(getDaAddress() != null)
      str = str + ":DA Address= " + getDaAddress();
    if(getPackageAddress() != null)
      str = str + ":Package Address=" + getPackageAddress();

    return str;
  }

  /**
   * Method <code>equals</code> compares two ServerInfo objects.
   *
   * !!!Very restrictive comparision:
   * It uses: hostName, serverName, serverOrg
   *
   * @param serverInfo
   * @return boolean value
   */
  public boolean equals(ServerInfo serverInfo) {

    // Compares host, server name and organization ignoring case. IP, port and service type are not
    // compared. The argument and its three fields must be non-null or this throws
    // NullPointerException, while a null field on this side just gives false.
    if (!serverInfo._hostName.equalsIgnoreCase(_hostName))
      return false;
    if (!serverInfo._serverName.equalsIgnoreCase(_serverName))
      return false;
    if (!serverInfo._serverOrg.equalsIgnoreCase(_serverOrg))
      return false;
    return true;
  }

  /**
   * Creates a key based in the server Info.
   *
   * @return serviceType://IP:port
   */
   public String getKey(){
     return createKey(_ipAddress, String.valueOf(getPortNumber()), getServiceType());
   }
    /**
      * Gets the ip:port
      *
      * @return IP:port
      */
    public String getShortKey() {
        return _ipAddress + ":" + getPortNumber();
    }

  /**
   * Creates a key to identify a serverInfo based in the server Info attributes.
   *
   * @param ipAddr
   * @param port
   * @param serviceType
   * @return serviceType://IP:port
   */
  public static String createKey(String ipAddr, String port, String serviceType){
    // The port is taken as given text and is not checked here.
    return serviceType+"://"+ipAddr+":"+port;
  }

  /**
   * Returns a copy of this ServerInfo.
   * @todo Check if there are bad consequences with the Valid IP @.
   *
   * @return a copy of this ServerInfo.
   */
  public ServerInfo getCopy() {
    ServerInfo copy = null;
    try {
      // Object.clone copies fields shallowly, so the copy shares the _services Vector and the
      // _attributes table. A put on either object shows in both.
      copy = (ServerInfo)clone();
      if(_validIpAddr != null)
        copy.setValidIpAddr(_validIpAddr);
    }
    catch(CloneNotSupportedException e) {
        // The copy is null when cloning fails.
        e.printStackTrace();
    }
    return copy;
  }

    /** Calls the Hashtable get method
      */
    public Object get(Object key) {
        // Plain delegation to _attributes. Hashtable throws NullPointerException on a null key.
        return _attributes.get(key);
    }

    /** Calls the Hashtable put method
      */
    public Object put(Object key, Serializable value) {
        // The value must be Serializable so the attributes table serializes with this object. Null
        // keys and values throw NullPointerException. Cached fields such as _description are not
        // refreshed.
        return _attributes.put(key, value);
    }


  /////////
  //DATA//
  ///////

  /** Webserver port number */
  protected int _webserverPortNumber = 0;

  /** IP address of the server */
  protected String _ipAddress = null;

  /** id of the server, should be unique */
  protected String _serverId = null;

  /** list of services listening.*/
  protected Vector _services = new Vector();

  /** Type of the service */
  protected String _serviceType = null;

  /** date at which the server was registered in long time */
  protected long _dateOfReg = 0L;

  /** Name of this organization */
  protected String _serverOrg = null;

  /** Organizational unit */
  protected String _serverOrgUnit = null;

  /** department within the Organizational unit */
  protected String _department = null;

  /** Hashtable with other properties of this server */
  protected Hashtable _attributes = new Hashtable();

  /** IP address for the package */
  protected String _packageAddress = null;

  /** "true" ip address of this server */
  protected String _validIpAddr = null;


  /** DA address */
  protected String _daAddress = null;

  /** The status of this server (UP,DOWN,HAVENT-TRIED,...)*/
  protected String _status = null;

  /** Description of this server */
  protected String _description = null;

  /** Version this server*/
  protected String _version = null;

  /** News of this server */
  protected String _news = null;

  /** flag to hide this information */
  protected boolean _isHidden = false;


  /////////////
  //CONSTANTS//
  ///////////

  /** Key to identify the packageAddress attributes of a server */
  public static final String PACKAGE_IP_ID = "packageAddress";

  /** Key to identify the daAddress attributes of a server */
  public static final String DA_IP_ADDRESS = "DAIPAddress";

  /** Key to identify the webserver port number in the servers attributes of a server*/
  public static final String WEBSERVER_PORT_NUMBER = "webserverPortNumber";

  /** Key to identify the description in the servers attributes of a server*/
  public static final String SERVER_DESCRIPTION = "serverDescription";

  /** Key to identify the version in the servers attributes of a server*/
  public static final String SERVER_VERSION = "serverVersion";
    /** Key to identify the news in the servers attributes of a server*/
  public static final String SERVER_NEWS = "serverNews";

  /** Key to identify the scope in the servers attributes of a server*/
  public static final String SCOPE = "scope";

  /** Key to identify the default CmapTools project  ACL info in the server scope for level 1 users*/
  public static final String LEVEL1_DEFAULT_PROJECT_ACL_INFO = "level1.default.project.acl.info";

  /** Key to identify the default CmapTools project ACL info in the server scope for level 2 users*/
  public static final String LEVEL2_DEFAULT_PROJECT_ACL_INFO = "level2.default.project.acl.info";



  /**
   * Serialization runtime associates a version number with each serializable class.
   * We should explicitly declare a serializable class's version number.
   */
  private static final long serialVersionUID = -7309671564592421888L;

}
