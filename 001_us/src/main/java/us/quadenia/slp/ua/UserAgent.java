package us.quadenia.slp.ua;

import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Locale;

import us.quadenia.slp.CallBack;
import us.quadenia.slp.DAFinder;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.DASelector;
import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.SLPAgent;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPLogger;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.UDPListener;

/**
 * This is an User Agent implementation of the RFC 2608 (SLPv2).
 */
public class UserAgent extends SLPAgent implements Locator {

	protected static final String SLP_REQUESTER = "SLP_REQUESTER";

	private java.net.InetAddress _requestAddress;

	private MulticastSocket _uaSocket;

	private int _requestXID;

	/**
	 * this listens for the incoming SLP messages
	 */
	private UDPListener _udpListener;

	/**
	 * _daFInder is initialized on the first request.
	 */
	private DAFinder _daFinder;

	/**
	 * this hashtable stores all the request currently running. The keys are the
	 * XID of the request.
	 */
	private java.util.Hashtable _requests;

	/** keep the discovered DAs here */
	private java.util.Vector _daList;

	/**
	 * UserAgent is a singleton class
	 */
	private static UserAgent _userAgent;

	/** Locale is established in the configuration file */
	private Locale _locale;

	/** The scope list of this Agent */
	private ScopeList _uaScopes;

	/**
	 * Starts true and is cleared by the first request; resetLocator sets it again. Running
	 * requesters poll this flag to stop sending and to stop reporting DA failures. Volatile so
	 * those threads see the change.
	 */
	protected static volatile boolean _stopThreads = true;

	/**
	 * Constructs a new user agent and opens its socket.
	 * 
	 * @throws ServiceLocationException
	 *           Any problem with the configuration and we will throw this
	 *           exception.
	 */
	private UserAgent() throws ServiceLocationException {
		SLPLogger.log("Starting User Agent.");
		// Must be set before startSocket, because getNewSocket reads the TTL and MTU from it.
		_slpConfig = SLPConfig.getSLPConfig();
		startSocket();
		_requests = new java.util.Hashtable();
		_daList = new java.util.Vector();

		_locale = _slpConfig.getLocale();
	}

	/**
	 * Opens a new socket, chooses the broadcast or multicast address from the configuration, and
	 * starts a listener. Both I/O and security failures become error code 17.
	 */
	public void startSocket() throws ServiceLocationException {
		try {
			_uaSocket = getNewSocket();
			_requestAddress = _slpConfig.isBroadcastOnly() ? _slpConfig.getBroadcastAddress() : _slpConfig
					.getMulticastAddress();

			_udpListener = new UDPListener(this);

		} catch (java.io.IOException e) {
			throw new ServiceLocationException((short) 17);
		} catch (java.lang.SecurityException e) {
			throw new ServiceLocationException((short) 17);
		}
	}

	public void noResponseFromDA(DAInfo daInfo) {
		_daFinder.DADoNotRespond(daInfo);
	}

	/**
	 * Returns the single instance of this UA, creating it on the first call.
	 * 
	 * @return the instance of the UA
	 */
	public static synchronized UserAgent getUserAgent() throws ServiceLocationException {
		// Synchronized so that concurrent first calls create only one instance.
		if (_userAgent == null)
			_userAgent = new UserAgent();

		return _userAgent;
	}

	/**
	 * the first time it is called, this method initializes the DAFinder object.
	 * It will probe the discovery process for the DAs for the proposed scopes
	 */
	private synchronized void initDAFinder(ScopeList scopeList) throws ServiceLocationException {
		// The DAFinder is built only once per session, using the scopes of the first request;
		// later requests with other scopes reuse it. Every request clears the stop flag.
		if (_daFinder == null) {
			_daFinder = new DAFinder(this, scopeList, _requestAddress, _slpConfig.getPort());
		}
		_stopThreads = false;
	}

	/**
	 * Resets this UA to start another session.
	 */
	public synchronized void resetLocator() {
		_stopThreads = true;
		// Dropping the finder makes the next request start DA discovery again.
		_daFinder = null;
		_daList = new java.util.Vector();
	}

	public ServiceLocationEnumeration findServices(String serviChe, ScopeList scopes, String filter)
			throws ServiceLocationException {

		initDAFinder(scopes);
		ServiceLocationEnumeration result;

		int requestXID = this.getNextXID();
		SLPRequester requester = SLPRequester.getSrvRequester(requestXID, _locale.getLanguage(), scopes, this, serviChe,
				filter);
		// The requester is registered before start() so that replies arriving at once can be
		// routed to it by XID. Integer keys match by value.
		_requests.put(new Integer(requestXID), requester);
		requester.start();
		// Returned while the request is still running; the enumeration fills as replies arrive.
		result = requester.getResult();

		return result;
	}

	/**
	 * Calls this to notify a new DA has been found.
	 * 
	 * @param daAddress
	 *          Address of the new DA
	 */
	public void newDAFound(InetSocketAddress daAddress) {
		_daList.addElement(daAddress);
		CallBack.notifyListeners(CallBack.NEW_DA, daAddress.toString());
	}

	/**
	 * This method is called by a DAFinder when it knows that an advertisement has
	 * been arrived with boot timestamp equal to 0. The DA associated with that
	 * DAFinder is going down.
	 * 
	 * @param rebootedDAAddress
	 *          Address of the DA that is going down
	 */
	public void DAGoingDown(InetSocketAddress rebootedDAAddress) {
		// Vector.remove uses equals; an address that is not in the list changes nothing.
		_daList.remove(rebootedDAAddress);
		CallBack.notifyListeners(CallBack.DA_GOING_DOWN, rebootedDAAddress.toString());
	}

	/**
	 * Called when a DA has rebooted. The DA is assumed to be up and running, so
	 * nothing is done.
	 * 
	 * @param rebootedDAAddress
	 *          Address of the DA that has rebooted
	 */
	public void DAReboot(InetSocketAddress rebootedDAAddress) {
	}

	private MulticastSocket getNewSocket() throws java.net.SocketException, java.io.IOException,
			java.lang.SecurityException {
		MulticastSocket socket = new MulticastSocket();
		// TTL limits how far multicast requests travel; both buffers are sized to the configured
		// MTU.
		socket.setTimeToLive(_slpConfig.getMulticastTTL());
		socket.setSendBufferSize(_slpConfig.getMTU());
		socket.setReceiveBufferSize(_slpConfig.getMTU());
		return socket;
	}

	/**
	 * With newSocket true, the current socket is closed and replaced while this agent's monitor is
	 * held. With false, the existing socket is returned unchanged.
	 */
	public java.net.DatagramSocket getDatagramSocket(boolean newSocket) throws ServiceLocationException {
		if (newSocket) {
			try {
				java.net.DatagramSocket current = _uaSocket;
				synchronized (this) {
					// Another thread may already have replaced the socket seen above.
					if (_uaSocket == current) {
						_uaSocket.close();
						_uaSocket = getNewSocket();
					}
					return _uaSocket;
				}
			} catch (java.io.IOException e) {
				throw new ServiceLocationException((short) 17);
			} catch (java.lang.SecurityException e) {
				throw new ServiceLocationException((short) 17);
			}
		}
		return _uaSocket;
	}

	public Runnable getSLPMessageHandler(SLPMessage slpMsg) {
		return new SLPMessageHandler(slpMsg);
	}

	private class SLPMessageHandler implements Runnable {
		protected SLPMessage _slpMsg;

		public SLPMessageHandler(SLPMessage slpMsg) {
			_slpMsg = slpMsg;
		}

		public void run() {

			try {
				_slpMsg.parseSLPHeader();

				// SrvRply and SrvTypeRply go to the requester that owns the XID, and DAAdvert goes
				// to the DAFinder. Any other function id is recycled here.
				switch (_slpMsg.getFunctionId()) {
				case 2: // SrvRply
					manageReply(_slpMsg);
					break;
				case 8: // DAAdvert
					DAFinder finder = _daFinder;
					if (finder != null)
						finder.DAAdvertReceived(_slpMsg);
					else
						((FixedSLPMessage) _slpMsg).recicleMsg();
					break;
				case 10: // SrvTypeRply
					manageReply(_slpMsg);
					break;
				default:
					((FixedSLPMessage) _slpMsg).recicleMsg();
					break;
				}
			} catch (ServiceLocationException e) {
				// Errors with codes 2 and 22 are not logged. On any error, a fixed-size message is
				// recycled so it is not lost.
				switch (e.getErrorCode()) {
				case 2:
					break;
				case 22:
					break;
				default:
					SLPLogger.log(e);
				}
				if (_slpMsg != null && _slpMsg instanceof FixedSLPMessage)
					((FixedSLPMessage) _slpMsg).recicleMsg();
			}
		}

		private void manageReply(SLPMessage msgReceived) {

			int xid = msgReceived.getXID();

			// A missing requester means the request has already finished or was never made here;
			// in that case no one else will recycle the message.
			SLPRequester requester = (SLPRequester) _requests.get(new Integer(xid));
			if (requester != null) {
				requester.replyReceived(msgReceived);
			} else {
				// necesitamos liberar recursos del msg.
				((FixedSLPMessage) msgReceived).recicleMsg();
			}
		}
	}

	/**
	 * get the Locale that this Locator uses
	 * 
	 * @return Locale
	 */
	public Locale getLocale() {
		return _locale;
	}

	/**
	 * return all of the service types for the given Naming Authority.
	 * 
	 * @param namingAuthority
	 *          Naming Authority for the service.
	 * @param scopeNames
	 *          Vector of Strings - If scopes is null or the vector is empty, the
	 *          configured scopes are used
	 * @return ServiceLocationEnumeration - of ServiceTypes
	 * @throws ServiceLocationException
	 */
	public ServiceLocationEnumeration findServiceTypes(String namingAuthority, java.util.Vector scopeNames)
			throws ServiceLocationException {

		ScopeList scopeList = null;
		// Scope names are joined with commas, so ["a", "b"] becomes "a,b". A null or empty vector
		// falls back to the configured scopes.
		if (scopeNames != null && scopeNames.size() > 0) {
			StringBuffer scopesTokenizer = new StringBuffer();
			scopesTokenizer.append((String) scopeNames.elementAt(0));
			for (int i = 1; i < scopeNames.size(); i++) {
				scopesTokenizer.append(',');
				scopesTokenizer.append(((String) scopeNames.elementAt(i)));
			}
			scopeList = new ScopeList(scopesTokenizer.toString());
		} else {
			scopeList = _slpConfig.getScopes();
		}

		initDAFinder(scopeList);
		ServiceLocationEnumeration result;

		int requestXID = this.getNextXID();
		SLPRequester requester = SLPRequester.getSrvTypeRequester(requestXID, _locale.getLanguage(), scopeList, this,
				namingAuthority);
		_requests.put(new Integer(requestXID), requester);
		requester.start();
		result = requester.getResult();

		return result;
	}

	/**
	 * Locate a service given a service type and/or a search expression (see
	 * Service Template and Service: Schemes section of RFC 2608). Either a list
	 * of scopes is supplied or the configured scopes are used.
	 * 
	 * @param type
	 *          a ServiceType that reflects the abstract service type to find.
	 *          It must not be null.
	 * @param scopeNames
	 *          Vector of Strings - If scopes is null or the vector is empty, the
	 *          configured scopes are used
	 * @param filter
	 *          String to search with. It can be null and the search then just
	 *          uses the type parameter
	 * @return ServiceLocationEnumeration - of ServiceURLs
	 * @throws IllegalArgumentException
	 *           if type is <code>null</code>. This is an unchecked exception.
	 * @throws ServiceLocationException
	 */
	public ServiceLocationEnumeration findServices(ServiceType type, java.util.Vector scopeNames, String filter)
			throws ServiceLocationException {
		ScopeList scopeList = null;
		if (scopeNames != null && scopeNames.size() > 0) {
			StringBuffer scopesTokenizer = new StringBuffer();
			scopesTokenizer.append((String) scopeNames.elementAt(0));
			for (int i = 1; i < scopeNames.size(); i++) {
				scopesTokenizer.append(',');
				scopesTokenizer.append((String) scopeNames.elementAt(i));
			}
			scopeList = new ScopeList(scopesTokenizer.toString());
		} else {
			scopeList = _slpConfig.getScopes();
		}

		// The null check comes after the scope list is built, so a bad scope list fails first. A
		// null filter is sent as an empty string.
		if (type != null) {
			java.lang.String serviChe = type.toString();

			if (filter == null)
				filter = "";

			return findServices(serviChe, scopeList, filter);
		} else {
			throw new java.lang.IllegalArgumentException("ServiceType cannot be null");
		}
	}

	/**
	 * Locate the attributes given a service url. See RFC 2608. Either a list of
	 * scopes is supplied or the configured scopes are used.
	 * 
	 * @param url
	 *          a ServiceURL of the service
	 * @param scopeNames
	 *          Vector of Strings - If scopes is null or the vector is empty, the
	 *          configured scopes are used
	 * @param attrNames
	 *          List of attribute tags. If vector is null or empty, all the
	 *          attributes are searched
	 * @return ServiceLocationEnumeration - of ServiceLocationAttributes
	 * @throws ServiceLocationException
	 */
	public ServiceLocationEnumeration findAttributes(ServiceURL url, java.util.Vector scopeNames,
			java.util.Vector attrNames) throws ServiceLocationException {
		return (findAttributes(url.toString(), scopeNames, attrNames));
	}

	/**
	 * Locate the attributes for a given service type.
	 * 
	 * @param type
	 *          a ServiceType
	 * @param scopeNames
	 *          Vector of Strings - If scopes is null or the vector is empty, the
	 *          configured scopes are used
	 * @param attrNames
	 *          List of attribute tags. If vector is null or empty, all the
	 *          attributes are searched
	 * @return ServiceLocationEnumeration - of ServiceLocationAttributes
	 * @throws ServiceLocationException
	 */
	public ServiceLocationEnumeration findAttributes(ServiceType type, java.util.Vector scopeNames,
			java.util.Vector attrNames) throws ServiceLocationException {
		return (findAttributes(type.toString(), scopeNames, attrNames));
	}

	/**
	 * Locate the attributes. This method collect the attributes associated with
	 * the url proposed in all the scopes. The replies may arrive in any order.
	 * 
	 * @param url
	 *          a service url or a service type
	 * @param scopeNames
	 *          Vector of Strings - If scopes is null or the vector is empty, the
	 *          configured scopes are used
	 * @param attrNames
	 *          List of attribute tags. If vector is null or empty, all the
	 *          attributes are searched
	 * @return ServiceLocationEnumeration - of ServiceLocationAttributes
	 * @throws ServiceLocationException
	 */
	private ServiceLocationEnumeration findAttributes(String url, java.util.Vector scopeNames,
			java.util.Vector attrNames) throws ServiceLocationException {

		ScopeList scopeList = null;
		if (scopeNames != null && scopeNames.size() > 0) {
			StringBuffer scopesTokenizer = new StringBuffer();
			scopesTokenizer.append((String) scopeNames.elementAt(0));
			for (int i = 1; i < scopeNames.size(); i++) {
				scopesTokenizer.append(',');
				scopesTokenizer.append((String) scopeNames.elementAt(i));
			}
			scopeList = new ScopeList(scopesTokenizer.toString());
		} else {
			scopeList = _slpConfig.getScopes();
		}
		initDAFinder(scopeList);

		ServiceLocationEnumeration result;

		String att = "";
		// Tags are joined with commas, so ["x", "y"] becomes "x,y". With no tags, "*" is sent to
		// ask for all attributes.
		if (attrNames != null && attrNames.size() > 0) {
			StringBuffer attribList = new StringBuffer();
			attribList.append((String) attrNames.elementAt(0));
			for (int i = 1; i < attrNames.size(); i++) {
				attribList.append(',');
				attribList.append((String) attrNames.elementAt(i));
			}
			att = attribList.toString();
		} else {
			att = "*";
		}

		int requestXID = this.getNextXID();
		SLPRequester requester = SLPRequester.getAttrRequester(requestXID, _locale.getLanguage(), scopeList, this, url,
				att);
		_requests.put(new Integer(requestXID), requester);
		requester.start();
		result = requester.getResult();

		return result;

	}

	/**
	 * return a instance of a DASelector given a ScopeList.
	 */
	public synchronized DASelector getDASelector(ScopeList daScopeList) {
		ServiceLocationEnumeration daInfoList;
		// Before the first request or after a reset there is no finder, so the selector gets no
		// DAs and only multicast is used.
		if (_daFinder != null)
			daInfoList = _daFinder.getDAInfoList();
		else
			daInfoList = ServiceLocationEnumeration.getEmptyEnumeration();
		return new DASelector(daInfoList, daScopeList);
	}

	public void noAnswerFromDA(InetSocketAddress daAddress) {
		_daList.remove(daAddress);
		CallBack.notifyListeners(CallBack.NO_ANSWER_FROMDA, daAddress.toString());
	}

	public void requestFinished(int requestXID) {
		Integer xid = new Integer(requestXID);
		// After removal, manageReply recycles late replies with this XID.
		_requests.remove(xid);
	}

	public java.net.InetAddress getRequestAddress() {
		return _requestAddress;
	}

	int con = 0;
}
