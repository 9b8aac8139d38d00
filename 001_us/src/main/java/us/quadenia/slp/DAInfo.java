package us.quadenia.slp;

import java.net.InetSocketAddress;
import java.util.Vector;

/**
 * Class that holds all the information about a Directory Agent.
 */
public class DAInfo {

  private String _URL;

  private InetSocketAddress _daAddress;
  private long _bootStatelessTimestamp;
  private String _scopeListString;
  private ScopeList _scopeList;
  private String _attributes;
  private Vector _attributesVector;
  private String _SPI;
  private Vector _authenticationBlockVector;
  private boolean _isMeshEnhanced;
  private long _responseTime;

  /**
   * Creates a DA Information object. Receives all the information needed
   * about the DA.
   * @param daAddress A DA address
   * @param URL The URL-entry that describes the service.
   * @param bootStatelessTimestamp DA Stateless Boot Timestamp
   * @param scopeListString DA Scope List
   * @param attributes DA Attributes
   * @param SPI DA SPI
   * @param authenticationBlockVector DA Authentication Block Vector
   * @exception ServiceLocationException When occurs some problems with the scope list
   * or the attributes.
   */
  public DAInfo(InetSocketAddress daAddress,
		String URL,
		long bootStatelessTimestamp,
		String scopeListString,
		String attributes,
		String SPI,
		Vector authenticationBlockVector)
    throws ServiceLocationException
  {
    _URL = URL;
    _daAddress = daAddress;
    _bootStatelessTimestamp = bootStatelessTimestamp;
    _attributes = attributes;
    _attributesVector = (new SLPAttributeParser(_attributes)).getServiceLocationAttributes();
    _scopeListString = scopeListString;
    _scopeList = new ScopeList(_scopeListString);
    // The DA counts as mesh-enhanced only when its attribute list holds a bare "mesh-enhanced"
    // tag. The check uses ServiceLocationAttribute equality against a tag with no values.
    _isMeshEnhanced = _attributesVector.contains(new ServiceLocationAttribute("mesh-enhanced", null));
    _SPI = SPI;
    _authenticationBlockVector = authenticationBlockVector;
    // Starts at Long.MAX_VALUE, so a DA that has not been timed ranks as farthest away until
    // setResponseTime is called.
    _responseTime = Long.MAX_VALUE;
  }

  /**
   * Gets the response time of the DA. The units of the time are milliseconds.
   * @return The response time of the DA.
   */
  public long getResponseTime() {
    return _responseTime;
  }

  /**
   * Sets the response time for the DA. It overwrites previous
   * calculation.
   * @param time The time in milliseconds. A 0 or negative value will be
   * considered as infinite response time (far away).
   */
  public void setResponseTime( long time ) {

    // Only positive times are stored. Zero or negative become Long.MAX_VALUE, so a bad measurement
    // never makes a DA look close.
    if ( time > 0 )
      _responseTime = time;
    else
      _responseTime = Long.MAX_VALUE;
  }

  /**
   * Returns whwether the DA is mesh-enhanced.
   * @return <i>true</i> if the DA is mesh-enhanced, otherwise returns
   * a <i>false</i> value.
   */
  public boolean isMeshEnhanced() {
    return _isMeshEnhanced;
  }
  
  /**
   * Returns the InetSocketAddress of the DA.
   * @return The DA address.
   */
  public InetSocketAddress getDAAddress() {
    return _daAddress;
  }

  /**
   * Returns <i>true</i> if exists at least one common scope in either DAs
   * and <i>false</i> if there is no common scopes.
   * @param scopeList The other DA ScopeList.
   * @return The result.
   */
  public boolean shareScopes ( ScopeList scopeList ) {
      
    boolean shareScopes = _scopeList.shareScopes( scopeList );  
        
    return shareScopes;
  }
    
  /**
   * Returns the scope list of this DA.
   * @return The scope list.
   */
  public ScopeList getScopeList() {
    return _scopeList;
  }

  /**
   * Returns the stored DA Stateless Boot Timestamp.
   * @return The DA Stateless Boot Timestamp.
   */
  public synchronized long getBootStatelessTimestamp() {
    return _bootStatelessTimestamp;
  }

  /**
   * Sets the Stateless Boot Timestamp of the DA. The value is stored only if it
   * is 0 or higher than the old value.
   * @param timestamp The new Boot Timestamp.
   */
  public synchronized void setBootStatelessTimestamp( long timestamp ) {
    // A higher timestamp replaces the stored one, and 0 always does. With 500 stored, 400 is
    // ignored, while 600 or 0 is stored.
    if ( (timestamp == 0) || ( timestamp > _bootStatelessTimestamp ) )
      _bootStatelessTimestamp = timestamp;
  }
	
  /**
   * The toString method of <i>DAInfo</i> type returns the
   * IP of the DA and the port that it is listening.
   * @return IP:port of the DA.
   */
  public String toString(){
    return new StringBuffer().append(_daAddress.getAddress().getHostAddress())
      .append(":").append(_daAddress.getPort()).toString();
  }
	
  /**
   * Overrides the equals method. Can test for equals an object of <b>DAInfo</b> type,
   * or an object of <b>InetSocketAddress</b> type.
   * @param obj The object to be compared.
   */
  public boolean equals(Object obj){
    boolean result = false;

    if ( obj instanceof DAInfo ) {
      // Equality uses only the socket address, so DAInfo objects for one DA with different scopes
      // or timestamps are equal. When looking up by address, call equals on the DAInfo.
      // InetSocketAddress.equals never matches a DAInfo.
      if ( this._daAddress.equals(((DAInfo)obj)._daAddress) )
	result = true;
    }
    else
      if ( obj instanceof InetSocketAddress ) {
	if ( this._daAddress.equals(obj) )
	  result = true;
      }
    return result;
  }

}
