package us.quadenia.slp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import us.quadenia.slp.misc.IntVector;
import us.quadenia.slp.misc.StringVector;

/**
 * This class do the tests about the DAs and contains the information obtained
 * by these tests: the DA addresses to be tested and the DAInfo of the DAs that
 * answered the Service Requests sent in these tests.
 */

class DATester extends Thread {

  private static final String DA_SERVICE_TYPE = "service:directory-agent";

  /**
   * _lock guards _daInfoVector, _testersRunning and _requestedDALists. _lock2 keeps a discovery
   * round and addDAToTest from touching _dasToTest at the same time.
   */
  private SLPConfig _config;

  private Vector _daInfoVector;
  private Vector _oldDAInfoVector;
  private Vector _dasToTest; 

  private SLPAgent _agent;	// SLPAgent that has created this tester

  // Scopes covered by the UA
  private ScopeList _agentScopes;

  public DATester( SLPConfig config, SLPAgent agent, ScopeList agentScopes ) {

    // General configuration
    _config = config;

    // We will be notified to this agent
    _agent = agent;

    // Initialize the agent-scopes
    if ( agentScopes != null )
      _agentScopes = agentScopes;
    else
      _agentScopes = config.getScopes();

    // Initial DAs
    StringVector temp = _config.getDAAddresses();
    _testersRunning = 0;
    _requestedDALists = new Vector();

    // Add the DAs of the configuration.
    int numberOfDAs = 0;
    if ( (temp != null) && ((numberOfDAs = temp.getNumberOfElements()) > 0 ) ) {
      _dasToTest = new Vector(numberOfDAs);
      _daInfoVector = new Vector(numberOfDAs);
      for ( int i = 0; i < numberOfDAs; i++ ) {
	try {
	  // There could be an empty String in the cfg file,
	  // if so don't add that resolve that host.
	  if ( temp.getElementAt(i).equals("") ) continue;
	  String host = temp.getElementAt(i);

	  // Default port number or explicitly given
	  StringTokenizer st = new StringTokenizer(host, ":");
	  host = st.nextToken();
	  int port;
	  if ( st.hasMoreTokens() )
	    port = Integer.parseInt( st.nextToken() );
	  else 
	    port = _config.getPort();

	  // accept only unicasts
	  InetSocketAddress addr = new InetSocketAddress(InetAddress.getByName(host), port);
	  // Each DA is tested over a unicast connection, so multicast entries are dropped.
	  if ( addr.getAddress().isMulticastAddress() ) {
	    SLPLogger.log("ERROR: List of preconfigured DAs contains a multicast address.");
	    continue;
	  }

	  // We don't have a DAInfo, we add just the address.
	  // When we receive a response, the DAInfo will be created.
	  _dasToTest.addElement(addr);

	} catch(UnknownHostException e) {
	  SLPLogger.log(new StringBuffer().append("HOST: ")
			  .append(temp.getElementAt(i)).append(" unknown.").toString());
	}
      }
    }
    else {
      _dasToTest = new Vector();
      _daInfoVector = new Vector();
    }
  }

  public void removeFromDAInfoVector( DAInfo daInfo ) {
    synchronized(_lock) {
      _daInfoVector.remove( daInfo );
    }
  }
	
  public DAInfo getDAInfo( InetSocketAddress daAddress ) {
	
    DAInfo daInfo = null;

    synchronized(_lock) {
      Enumeration elements = _daInfoVector.elements();
      while ( (daInfo == null) && elements.hasMoreElements() ) {
	Object obj = elements.nextElement();
	// The order matters here: DAInfo.equals accepts an InetSocketAddress, but the reverse call
	// would never match.
	if ( obj.equals(daAddress) ) 
	  daInfo = (DAInfo) obj;
      }
    }

    return daInfo;
  }


  /**
   * Starts the Tester. Every given time interval, the tester sends a SrvRqst of the
   * especial SLP type "service:directory-agent". These requests will be answered
   * by the active available DAs it knows about, and then we obtain their current
   * status.
   */
  public void run() {

    // It contains the information of old DAInfo'es (after an active discovery)
    Vector oldDAInfoVector = null;    

    // Enter the infinite-loop
    while ( true ) {

      // _lock2 is held for the whole round, so addDAToTest cannot change _dasToTest while it is
      // enumerated.
      synchronized( _lock2 ) {

	synchronized( _lock ) {
		
	  // If other ActiveDiscoverys are running, finish all of them
	  if ( _testersRunning > 0 ) {
	    // The counter is forced to 1 so that this single decrement brings it to 0. That finishes
	    // every enumeration still waiting on the earlier round.
	    _testersRunning = 1; // It will be 0 at the end.
	    DATestFinished( null ); 
	  }

	  // Save the old DAs if any
	  if ( (_daInfoVector != null) && (_daInfoVector.size() > 0) ) {
	    // The previous results are kept so each DA can be classed as new, rebooted or unchanged. A
	    // fresh vector collects this round's answers.
	    oldDAInfoVector = _daInfoVector;
	    _daInfoVector = new Vector(_dasToTest.size());
	  }

	  // Ready for a new Active Discovery
	  _testersRunning = _dasToTest.size();
	}

	// Starts an active discovery
	DAInfo oldDaInfo = null;
	Enumeration DAsEnum = _dasToTest.elements();
	while ( DAsEnum.hasMoreElements() ) {
			
	  // Get the DA
	  InetSocketAddress daAddress = (InetSocketAddress) DAsEnum.nextElement();
	  SLPLogger.log( new StringBuffer().append("Testing DA: ").append(daAddress).toString() );

	  // Check if we have an old DInfo for this DA
	  if ( oldDAInfoVector != null ) {
				
	    if ( oldDAInfoVector.size() > 0 ) {
	      // Try to find a old DInfo. If a match is found,
	      // remove the oldDInfo from old-vector 
	      // and set oldDInfo variable (not null).
	      boolean match = false;
	      for (int i=0; (i<oldDAInfoVector.size()) && ( !match ); i++) {
		oldDaInfo = (DAInfo) oldDAInfoVector.elementAt(i);
		if ( daAddress.equals( oldDaInfo.getDAAddress() ) ) {
		  match = true;
		  // A matched entry is removed, so each old DAInfo pairs with at most one address.
		  oldDAInfoVector.remove( oldDaInfo );
		}
	      }
	      if ( !match )
		oldDaInfo = null;
	    }

	  }

	  // Run the single-DA-tester
	  (new SingleDATester(this, oldDaInfo, daAddress, _agent.getNextXID() )).start();

	  // To check a correct matching between Active Discoverys
	  oldDaInfo = null;

	} // end-looking DA
                
      } // synchronized

      try {
                
	long sleepTime = 0;

	// Get the Active Discovery Interval, at least 15 minutes
	sleepTime = _config.getDAActiveDiscoveryInterval();
	// The interval has a floor of 900000 ms, which is 15 minutes. A configured 60000 still sleeps
	// 900000.
	if ( sleepTime < 900000L )
	  sleepTime = 900000L;
                
	// Sleep sleepTime milliseconds
	Thread.currentThread().sleep( sleepTime );
                
      } catch( Exception ignore ) {
	// An interrupted or failed sleep is logged, and the next round starts at once.
	SLPLogger.log( ignore );
      }
            
    } // while (true)
  }

  /**
   * Called by the internal tester threads, each time that
   * they finishes to test a DA. If there aren't more testers, this method notifies
   * all the requesters <code>ServiceLocationEnumeration</code> of this event in order
   * to get the DAs they want.
   * @param daInfo The DAInfo of the DA tested, or null if the DA was unavailable.
   * @see ServiceLocationEnumeration.
   */
  public void DATestFinished( DAInfo daInfo ) {

    // A found DA is added to the known list and also pushed into every open enumeration. When the
    // counter reaches 0 or below, all open enumerations are finished and dropped.
    synchronized (_lock) {

      // Add to vector if not null
      if ( daInfo != null ) {
	_daInfoVector.addElement( daInfo );
	Enumeration enumera = _requestedDALists.elements();
	while (enumera.hasMoreElements()) {
	  // updated the enumerations possesed by the UAs
	  ((ServiceLocationEnumeration) enumera.nextElement()).addElement( daInfo );
	}
      }

      // One tester has finished
      _testersRunning--;

      if ( _testersRunning <= 0 ) {

	// Finish all the DAList-enumerations
	while ( _requestedDALists.size() > 0 ) {
	  ServiceLocationEnumeration sle = (ServiceLocationEnumeration) _requestedDALists.remove(0);
	  sle.finishEnumeration();
	}
      }
    }
  }

  /**
   * Returns an <code>ServiceLocationEnumeration</code> object containing
   * the currently known DAs.
   * @return The requested ServiceLocationEnumeration.
   */
  public ServiceLocationEnumeration getDAList() {

    // Create the enumeration
    ServiceLocationEnumeration enumeration = new ServiceLocationEnumeration();
    synchronized (_lock) {
      // The enumeration is registered before the copy, and both steps run under _lock. So a DA
      // found later is appended exactly once by DATestFinished.
      _requestedDALists.addElement( enumeration );
      Enumeration enumera = _daInfoVector.elements();
      while (enumera.hasMoreElements())
	enumeration.addElement( enumera.nextElement() );
      // If no testers are running, the list is complete
      if ( _testersRunning <= 0 )
	enumeration.finishEnumeration();
    }

    return enumeration;
  }

  /**
   * This method is used when a DA must be tested.
   * We add <code>addr</code> to be tested. After that, send a <i>DATestFinished</i>.
   * @param addr The InetSocketAddress of the DA to be tested.
   * @param daInfo The DAInfo of the DA, if we have the DAInfo,
   * or null if we don't have it.
   */
  public void addDAToTest( InetSocketAddress addr, DAInfo daInfo ) {

    // Add the address to the addresses
    // (only if we haven't this address)
    synchronized( _lock2 ) {

      if ( _dasToTest == null )
	_dasToTest = new Vector();

      // Add to list if we don't have it
      if ( !_dasToTest.contains( addr ) ) {
	_dasToTest.addElement(addr);
      }

    }

    synchronized( _lock ) {

      // Consider the DA as alive.
      // If we have DAInfo, call DATestFinished
      if ( daInfo != null ) {

	// The increment offsets the decrement in DATestFinished. This lets a known DAInfo be added
	// without ending a round in progress.
	_testersRunning++; // Plus one

	// Simulate that the tester has ended
	DATestFinished(daInfo);
      }

    } // synchronized


  }


  // ------------------------------------------------------
  // Active Discovery processing
  // ------------------------------------------------------

  /**
   * Test if the DATester is testing the DAs. Returns <code>TRUE</code>
   * if it is, an <code>FALSE</code> otherwise.
   * @return TRUE if it is testing DAs, FALSE otherwise.
   */
  private boolean isTesting() {

    boolean isTesting = false;

    synchronized (_lock) {
      isTesting = _testingDAs;
    }

    return isTesting;
  }

  /**
   * Set the state of the tester.
   * @param value TRUE if it is testing, FALSE otherwise.
   */
  private void setTesting(boolean value) {
    synchronized (_lock) {
      _testingDAs = value;
    }
  }

  private Object _lock = new Object();
  private Object _lock2 = new Object();

  /** Number of testers currently running */
  private int _testersRunning = 0;

  /** Flag to indicate if the DATester is testing the DAs */
  private boolean _testingDAs = false;

  /* Enumerations requested by getDAList that are not finished yet */
  private Vector _requestedDALists; 

  /**
   * Tests one DA and calls DATestFinished exactly once per run: with the DAInfo on a valid reply,
   * otherwise with null.
   */
  static class SingleDATester extends Thread {

    private final DATester tester;

    private InetSocketAddress _address;
    private int _xid;
    private DAInfo _oldInfo;

    public SingleDATester( DATester tester, DAInfo daInfo, InetSocketAddress address, int xid ) {
      this.tester = tester;
      _address = address;
      _xid = xid;
      _oldInfo = daInfo;
    }

    public void run() {

      DAInfo daInfo = null;
      
      boolean validResponse = false;

      try {
 
	// Get the language list
	String lang = tester._config.getLocale().getLanguage();

	// Create the Service Request for DA-active-discovery
	FixedSLPMessage sentMsg = (FixedSLPMessage)
	  FixedSLPMessage.SrvRqst(_xid,     // XID
				  false,    // Multicast flag
				  lang,     // Locale
				  "",       // PRList
				  DA_SERVICE_TYPE, // Service Type
				  tester._agentScopes.toString(), 		    // Scopes
				  "", 		    // LDAP predicate
				  ""); 	            // SPI

	// The same receive buffer is reused on every attempt.
	FixedSLPMessage receivedMsg = (FixedSLPMessage)
	  FixedSLPMessage.getEmptyMessage();

	// Get the times for reply-waiting Socket.setSoTimeout. 
	// This is a vector of int values.
	IntVector _VectorTimeouts =  tester._config.getDatagramTimeouts();
	// There is one attempt per configured timeout, each using the next value. For example, {2000,
	// 4000} means two attempts, waiting 2000 ms and then 4000 ms.
	int _numberOfDatagramTimeouts = _VectorTimeouts.getNumberOfElements();
            
	// Test the DA by means of a Unicast conversation

	// Create the socket only once
	Socket socket = DAConnection.getInstance().openConnection( _address, 30 * 1000 );
	  
	// Repetition control
	int retryCount = 0;    

	// Start time of this query
	long poolingInterval = System.currentTimeMillis();

	while ( !validResponse && (retryCount < _numberOfDatagramTimeouts) ) {	
		
	  try {
	    // Set the timeout for this socket
	    socket.setSoTimeout( _VectorTimeouts.getElementAt( retryCount++ ) );
                
	    // Now, send the message
	    sentMsg.sendSLPMessage( socket );
			
	    // Receive an answer, an SLPMessage
	    receivedMsg.receiveSLPMessage( socket );

	    // Ok, we got a response. Now we should parse it
	    try {

	      // Parse the header
	      receivedMsg.parseSLPHeader();

	      // Check if the DA that sent the response is the DA
	      // that we want to test
	      InetSocketAddress daAddress = new InetSocketAddress( receivedMsg.getInetAddress(),
								   receivedMsg.getPortNumber() );

	      // Only a reply from the address under test is accepted. Any other reply is logged, and
	      // the loop tries again with the next timeout.
	      if ( (receivedMsg.getXID() == _xid) && _address.equals( daAddress ) ) {

		// Parse the rest of the message
		receivedMsg.parseSLPMessageBody();

		// Now create the DAInfo object	                  
		String daURL = receivedMsg.getURL();
		long bootTimestamp = receivedMsg.getDAStatelessBootTimestamp();
		String scopeList = receivedMsg.getScopeList();
		String attributeList = receivedMsg.getAttributeList();
		String SPI = receivedMsg.getSPI();
		Vector authenticationBlockVector = receivedMsg.getAuthenticationBlockVector();
		if (authenticationBlockVector != null) {
		  // The vector is copied so the DAInfo does not share it with the message.
		  authenticationBlockVector = new Vector(authenticationBlockVector);
		}

		// Create the DA info
		daInfo = new DAInfo( _address, daURL, bootTimestamp,
				     scopeList, attributeList, SPI,
				     authenticationBlockVector);

		// Set the response time
		poolingInterval = System.currentTimeMillis() - poolingInterval;
		// An elapsed time of 0 ms is stored as Long.MAX_VALUE by setResponseTime.
		daInfo.setResponseTime( poolingInterval );

		// Yes, the DA has sent a valid response
		validResponse = true;

	      } // if who sent

	      // For debugging purposes
	      else {
		SLPLogger.log("Invalid 'address' or 'XID'." );
		SLPLogger.log(new StringBuffer().append("Address = ")
				.append(daAddress).append(", XID = ")
				.append(sentMsg.getXID()).toString());
	      }
			
	    } // try-validResponse
	    catch(ServiceLocationException e)  {
	      SLPLogger.log(new StringBuffer().append("SingleDATester got bad response from DA: ").
			      append(_address).toString());
	      SLPLogger.log( e );
	    } // catch-invalidResponse		
	    catch( Exception e ) {
	      SLPLogger.log(new StringBuffer().append("SingleDATester got bad response from DA: ").
			      append(_address).toString());
	      SLPLogger.log( new StringBuffer().append("rSLPMsg: ").append(receivedMsg.toString()).toString() );
	      SLPLogger.log( e );
	    }

	  }							
	  catch( SocketException e ) {
	    SLPLogger.log( e );
	  }					
	  catch( ServiceLocationException e ) {
	    SLPLogger.log( "An IOException occurs when sending SLPMessage." );
	    SLPLogger.log( e );
	  } // error sending

	} // while: repetition process

	if ( validResponse ) {

	  // Add the DAInfo to the vector
	  tester.DATestFinished( daInfo );

	  // Notify the events if there were an active discovery
	  if ( (_oldInfo != null) && (_oldInfo.getBootStatelessTimestamp() < daInfo.getBootStatelessTimestamp()) ) {
	    SLPLogger.log(new StringBuffer().append("DA reboot: ").append(_address).toString());
	    tester._agent.DAReboot( _address );
	  }
	  else {
	    if ( _oldInfo == null ) {
	      SLPLogger.log(new StringBuffer().append("DA found: ").append(_address).toString());
	      tester._agent.newDAFound( _address );
	    }
	    else {
	      SLPLogger.log(new StringBuffer().append("DA: ").append(_address).append(" is OK.").toString());
	    }
	  }
	}
   
      } catch(Exception e) {
	SLPLogger.log( e );
      }
      
      // If the DA isn found, notify events
      if ( !validResponse ) {
    	SLPLogger.log(new StringBuffer().append("DA is down: ").append(_address).toString());
    	tester.DATestFinished( null );
    	tester._agent.DAGoingDown( _address );
      }

    } // run

  } // class SingleDATester

}
