package us.quadenia.slp.ua;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Vector;

import us.quadenia.slp.DAConnection;
import us.quadenia.slp.DAInfo;
import us.quadenia.slp.DASelector;
import us.quadenia.slp.FixedSLPMessage;
import us.quadenia.slp.PRList;
import us.quadenia.slp.SLPAttributeParser;
import us.quadenia.slp.SLPConfig;
import us.quadenia.slp.SLPLogger;
import us.quadenia.slp.SLPMessage;
import us.quadenia.slp.ScopeList;
import us.quadenia.slp.ServiceLocationEnumeration;
import us.quadenia.slp.ServiceLocationException;
import us.quadenia.slp.ServiceType;
import us.quadenia.slp.ServiceURL;
import us.quadenia.slp.URLEntry;
import us.quadenia.slp.VariableSizeSLPMessage;
import us.quadenia.slp.misc.IntVector;

/**
 * This class implements a service request client according to the specifications
 * of the RFC 2608 (SLPv2). On a service location request through UserAgent, a
 * new SLPRequester object is created. This new thread will take charge of all
 * the details of the specific service request protocol. When a reply is
 * received, UserAgent sends it to the correct SLPRequester object (it knows
 * that from the XID in the SLP message).
 */
public final class SLPRequester extends java.lang.Thread {

	/** function id of the reply */
	private int _replyType;

	/** function id of the request */
	private int _requestType;

	/** helper UserAgent */
	private UserAgent _helper;

	/**
	 * this is the main result of the request: a collection of responses from the
	 * SAs. It depends on the request type. It may be a vector of ServiceURL,
	 * ServiceType or ServiceLocationAttribute.
	 */
	private ServiceLocationEnumeration _result;

	/** this is the scope list of the request element */
	private ScopeList _scopeList;

	/** this is the XID of the request */
	private int _XID;

	/** this is the PRList object used in the request process */
	private PRList _prList;

	/** LanguageTag to use in the request */
	private String _languageTag;

	/** namingAuthority, in case of SrvTypeRqst */
	private String _namingAuthority;

	/** service type, in case of SrvRqst */
	private String _serviceType;

	/** search filter, in case of SrvRqst */
	private String _searchFilter;

	/** URL, in case of AttrRqst */
	private String _url;

	/** tag list, in case of AttrRqst */
	private String _tagList;

	/**
	 * This method construct a new SLPRequester for a service type request
	 * 
	 * @param namingAuthority
	 *          Naming Authority for the service.
	 * @param XID
	 *          XID of the future message request
	 * @param languageTag
	 *          Language tag to use for the future message request
	 * @param scopeList
	 *          Scope list for the future request
	 */
	public static SLPRequester getSrvTypeRequester(int XID, String languageTag, ScopeList scopeList, UserAgent userAgent,
			String namingAuthority) {
		// Request type 9 (SrvTypeRqst); the constructor pairs it with reply type 10.
		SLPRequester requester = new SLPRequester(XID, languageTag, scopeList, 9, userAgent);
		requester._namingAuthority = namingAuthority;

		return requester;
	}

	/**
	 * This method constructs a new SLPRequester for a service request
	 * 
	 * @param serviceType
	 *          Service type for the future query
	 * @param searchFilter
	 *          Search filter for the future query
	 * @param XID
	 *          XID of the future message request
	 * @param languageTag
	 *          Language tag to use for the future message request
	 * @param scopeList
	 *          Scope list for the future query
	 */
	public static SLPRequester getSrvRequester(int XID, String languageTag, ScopeList scopeList, UserAgent userAgent,
			String serviceType, String searchFilter) {
		// Request type 1 (SrvRqst); replies are expected with function id 2.
		SLPRequester requester = new SLPRequester(XID, languageTag, scopeList, 1, userAgent);
		requester._serviceType = serviceType;
		requester._searchFilter = searchFilter;

		return requester;
	}

	/**
	 * This method constructs a new SLPRequester for an attribute request
	 * 
	 * @param XID
	 *          XID of the future message request
	 * @param languageTag
	 *          Language tag to use for the future message request
	 * @param scopeList
	 *          Scope list for the future query
	 * @param url
	 *          URL of the service to request for (may be an abstract type)
	 * @param tagList
	 *          Comma separated tag list
	 */
	public static SLPRequester getAttrRequester(int XID, String languageTag, ScopeList scopeList, UserAgent userAgent,
			String url, String tagList) {
		// Request type 6 (AttrRqst); replies are expected with function id 7.
		SLPRequester requester = new SLPRequester(XID, languageTag, scopeList, 6, userAgent);
		requester._url = url;
		requester._tagList = tagList;

		return requester;
	}

	/**
	 * This constructor is private, because it is used only by the static
	 * factory methods
	 * 
	 * @param requestType
	 *          1 (SrvRqst), 6 (AttrRqst) or 9 (SrvTypeRqst).
	 */
	private SLPRequester(int XID, String languageTag, ScopeList scopeList, int requestType, UserAgent userAgent) {
		_XID = XID;
		_scopeList = scopeList;
		_requestType = requestType;
		_helper = userAgent;

		// Rejecting other types here means the switch below always assigns _replyType.
		if ((requestType != 1) && (requestType != 9) && (requestType != 6))
			throw new java.lang.IllegalArgumentException("Bad request type");

		switch (_requestType) {
		case 1: // SrvRqst -> SrvRply
			_replyType = 2;
			break;
		case 9: // SrvTypeRqst -> SrvTypeRply
			_replyType = 10;
			break;
		case 6: // AttrRqst -> AttrRply
			_replyType = 7;
			break;
		}

		// The result exists before the thread starts, so UserAgent can hand it to the caller right
		// after start() while replies are still being added.
		_result = new ServiceLocationEnumeration();
		_prList = new PRList();
		_languageTag = languageTag;
	}

	/**
	 * execute the request task
	 */
	public void run() {
		// Multicast discovery runs on its own thread in parallel with the unicast DA requests
		// below, so a slow or silent DA does not delay the multicast rounds.
		Runnable multiRequestTask = new Runnable() {
			public void run() {
				multicastResquestAllScopes();
			}
		};

		Thread multiRequestThread = new Thread(multiRequestTask);

		SLPLogger.log("Starting broadcast request.");
		multiRequestThread.start();

		SLPLogger.log("Starting request to DAs.");
		requestToDAs();
		SLPLogger.log("Request to DAs finished.");

		try {
			multiRequestThread.join();
			SLPLogger.log("Broadcast request finished.");
		} catch (Exception e) {
		}

		// The enumeration is closed only after both the DA requests and the multicast rounds have
		// returned. Removing the XID afterwards makes UserAgent recycle any later reply with this
		// XID instead of delivering it.
		_result.finishEnumeration();
		_helper.requestFinished(_XID);
	}

	/**
	 * multicast the request for all the scopes of this request, in order to
	 * discover SAs
	 */
	private void multicastResquestAllScopes() {
		multicastRequest(_scopeList);
	}

	/**
	 * return the request message to be send
	 */
	private FixedSLPMessage getRequestMessage(boolean multicast, String prList, ScopeList scopeList) {
		FixedSLPMessage slpMsg = null;

		switch (_requestType) {
		case 1:
			slpMsg = (FixedSLPMessage) FixedSLPMessage.SrvRqst(_XID, multicast, _languageTag, prList, _serviceType,
					scopeList.toString(), _searchFilter, "");
			break;
		case 6:
			slpMsg = (FixedSLPMessage) FixedSLPMessage.AttrRqst(_XID, _languageTag, multicast, prList, _url,
					scopeList.toString(), _tagList, "");
			break;
		case 9:
			slpMsg = (FixedSLPMessage) FixedSLPMessage.SrvTypeRqst(_XID, _languageTag, multicast, prList, _namingAuthority,
					scopeList.toString());
			break;
		}

		return slpMsg;
	}

	/**
	 * get the list of responses from the SAs
	 */
	public ServiceLocationEnumeration getResult() {
		return _result;
	}

	/**
	 * Sends the request unicast to the known Directory Agents for the scopes of
	 * the request. Returns the scopes that were not covered by an answering DA.
	 */
	private ScopeList requestToDAs() {
		// Sends the request to each known DA over a TCP connection. Returns the requested scopes
		// that no answering DA covered.

		ScopeList willRequestForScopes;
		try {
			// The uncovered-scope list is kept as a copy so it can shrink without touching
			// _scopeList; if cloning fails, the same object is used.
			willRequestForScopes = (ScopeList) _scopeList.clone();
		} catch (CloneNotSupportedException e) {
			willRequestForScopes = _scopeList;
		}

		// get the corresponding DA list and go ahead making unicast requests
		DASelector daSelector = _helper.getDASelector(willRequestForScopes);
		// Stops when the selector has no more DAs or when the session is being reset.
		for (DAInfo daInfo = daSelector.getNextDA(); daInfo != null; daInfo = daSelector.getNextDA()) {
			if (_helper._stopThreads)
				break;

			try {
				// we send requests to DAInfo using the scopeList proposed for the
				// request
				if (unicastRequest(daInfo.getDAAddress(), _scopeList.intersect(daInfo.getScopeList())))
					willRequestForScopes = willRequestForScopes.subtract(daInfo.getScopeList());
				else {
					// During a reset, a missing answer is not reported against the DA.
					if (!_helper._stopThreads) {
						System.out.println("no answer from da");
						_helper.noAnswerFromDA(daInfo.getDAAddress());
					}
				}
			} catch (ServiceLocationException e) {
				SLPLogger.log("" + e);
				if (!_helper._stopThreads) {
					System.out.println("no response from DA");
					_helper.noResponseFromDA(daInfo);
				}
			}
		}

		return willRequestForScopes;
	}

	/**
	 * this method send a unicast request for one DA
	 * 
	 * @returns true if a matching reply has been received
	 */
	private boolean unicastRequest(java.net.InetSocketAddress daAddress, ScopeList scopeList)
			throws ServiceLocationException {
		// Only a reply with the expected function id and this XID counts as success and is passed
		// to replyReceived; any other reply leaves the result false.
		boolean sucess = false;
		Socket socket = null;
		SLPConfig slpConfig = SLPConfig.getSLPConfig();
		try {
			int timeout = slpConfig.getUnicastRequestTimeout();
			socket = DAConnection.getInstance().openConnection(daAddress, timeout);

			// The same configured timeout bounds both opening the connection and each read.
			socket.setSoTimeout(timeout);

			FixedSLPMessage slpMsg = this.getRequestMessage(false, "", scopeList);
			// This try starts only once the socket is open, so the finally below always has a
			// socket to close and a message to recycle.
			try {
				slpMsg.sendSLPMessage(socket);

				SLPMessage replyMsg = VariableSizeSLPMessage.receiveVariableSizeSLPMessage(socket);

				if (replyMsg != null) {
					replyMsg.parseSLPHeader();
					if (replyMsg.getFunctionId() == _replyType && replyMsg.getXID() == _XID) {
						sucess = true;
						this.replyReceived(replyMsg);
					}
				}

			} catch (ServiceLocationException e) {
				throw new ServiceLocationException((short) 18);
			} finally {
				slpMsg.recicleMsg();
				try {
					socket.close();
				} catch (Exception e) {
				}
			}

		} catch (java.lang.SecurityException e) {
			throw new ServiceLocationException((short) 17);
		} catch (ServiceLocationException e) {
			throw e;
		} catch (Exception e1) {
			throw new ServiceLocationException((short) 19);
		}

		return sucess;
	}

	/**
	 * multicastRequest will attemp to discover new SAs for the request at
	 * proposed scope
	 */
	private void multicastRequest(ScopeList scopeList) {
		try {
			// Responders already in the PRList are named in the request, so in line with RFC 2608
			// they do not answer the same multicast again.
			FixedSLPMessage slpMsg = this.getRequestMessage(true, _prList.toString(), scopeList);

			SLPConfig slpConfig = _helper.getSLPConfig();
			IntVector mcTimeout = slpConfig.getMulticastTimeouts();
			// One send per configured timeout, each followed by a wait of that length. For
			// example, timeouts {1000, 2000, 3000} give three sends and about six seconds of
			// waiting.
			int wait = mcTimeout.getNumberOfElements();
			boolean newPR = false;
			// if we found new responders while multicasting, we will modify the
			// PRList;
			int i = 0;
			while (i < wait) {

				if (_helper._stopThreads)
					break;

				// The message is rebuilt only when new responders have appeared, so the next send
				// carries the updated PRList.
				if (newPR) {
					slpMsg.recicleMsg();
					slpMsg = this.getRequestMessage(true, _prList.toString(), scopeList);
					newPR = false;
				}

				try {
					slpMsg.sendSLPMessage(_helper.getDatagramSocket(false), _helper.getRequestAddress(), SLPConfig
							.getSLPConfig().getPort());
				} catch (ServiceLocationException e) {
					slpMsg.recicleMsg();
					throw e;
				}
				// an interrupted wait repeats the same timeout step
				try {
					java.lang.Thread.sleep(mcTimeout.getElementAt(i));
					i++;
				} catch (java.lang.InterruptedException e) {
				}

				// Replies arrive on other threads during the wait, so the PRList is checked for
				// new responders only after each wait.
				newPR = _prList.isThereNewPR();
			}

			slpMsg.recicleMsg();

		} catch (ServiceLocationException e) {
			SLPLogger.log(e);
		}
	}

	/**
	 * Called both from unicastRequest and from UserAgent's message handlers. Messages with a
	 * different XID or function id add nothing but are still recycled below.
	 */
	public void replyReceived(SLPMessage replyMsg) {

		if (replyMsg.getXID() == _XID && replyMsg.getFunctionId() == _replyType) {
			try {
				replyMsg.parseSLPMessageBody();

				// Only error-free replies are processed. Results are added only when
				// _prList.addResponder accepts the responder's address and port.
				if (replyMsg.getErrorCode() == 0) {
					InetSocketAddress responder = new InetSocketAddress(replyMsg.getInetAddress(), replyMsg
							.getPortNumber());
					if (_prList.addResponder(responder)) {
						Vector vector = null;
						String serviceTypes;
						SLPAttributeParser slpAttParser;
						int i;

						switch (_requestType) {
						case 1:
							vector = replyMsg.getURLEntryVector();
							if (vector != null)
								for (i = 0; i < vector.size(); i++) {
									URLEntry entry = (URLEntry) vector.elementAt(i);
									try {
										// A URL that fails to parse is logged and skipped; the
										// remaining entries are still added.
										ServiceURL serviceURL = new ServiceURL(entry.getURL(), entry.getLifeTime());
										_result.addElement(serviceURL);
									} catch (Exception e) {
										SLPLogger.log("Error parsing URL: " + entry.getURL());
										SLPLogger.log(e);
									}
								}
							break;
						case 9:
							serviceTypes = replyMsg.getServiceTypeList();
							if (serviceTypes != null) {
								// service type replies are comma separated
								java.util.StringTokenizer typesTokenizer = new java.util.StringTokenizer(serviceTypes, ",");
								while (typesTokenizer.hasMoreTokens()) {
									try {
										// Tokens rejected by ServiceType are dropped without
										// logging.
										ServiceType serviceType = new ServiceType(typesTokenizer.nextToken());
										_result.addElement(serviceType);
									} catch (java.lang.IllegalArgumentException e) {
									}
								}
							}
							break;
						case 6:
							slpAttParser = new SLPAttributeParser(replyMsg.getAttributeList());
							vector = slpAttParser.getServiceLocationAttributes();
							// A null attribute vector adds nothing to the result.
							if (vector != null)
								for (i = 0; i < vector.size(); i++)
									_result.addElement(vector.elementAt(i));
							break;
						}
					}
				}

			} catch (ServiceLocationException e) {
				SLPLogger.log(e);
			}
		}

		// we must recicle the message if it is fixed size
		if (replyMsg instanceof FixedSLPMessage)
			((FixedSLPMessage) replyMsg).recicleMsg();

	}//replyReceived

}
