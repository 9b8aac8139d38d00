package us.quadenia.slp;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import us.quadenia.slp.misc.IntVector;

/**
 * This handler encapsulates the DAs discovery mechanism.
 * The kinds of discoveries that can be performed are: active, passive and passive without secrecy.
 */
public class DAFinder {
	/**
	 * The agent that uses this handler.
	 */
	private SLPAgent _agent;
	
	/**
	 * The configuration object used in this agent.
	 */
	private SLPConfig _slpConfig;	
	
	/**
	 * The InetAddress used to send SLP Messages (SrvRqst, SAAdvert)
	 */
	private InetAddress _slpAddress;
	
	/**
	 * The port number used to send SLP Messages (SrvRqst, SAAdvert)
	 */
	private int _slpPort;


	/**
	 * Constructor.
	 */
	public DAFinder() {
		// An instance built this way has no tester. Lookups return null or an empty enumeration,
		// and adverts are only recycled.
		super();
	}
	
	/**
	 * Creates a new instance of DAFinder.
	 * 
	 * It initializes all necessary attributes and launches the DA discovery
	 * mechanism.
	 * 
	 * @param agent
	 *            The agent that uses this DAFinder.
	 * @param scopes
	 *            The scopes to use.
	 * @param SLPAddress
	 *            The address associated with the SLPAgent.
	 * @param SLPPort
	 *            The port used to send SLP messages.
	 * @throws ServiceLocationException
	 */
	public DAFinder(SLPAgent agent, ScopeList scopes, InetAddress SLPAddress, int SLPPort)
			throws ServiceLocationException {
		super();
		_agent = agent;
		_slpAddress  = SLPAddress;
		_slpPort = SLPPort;
		_slpConfig = SLPConfig.getSLPConfig();
		
		/*
		 * If the creator of the agent does not give the desired scopes, the
		 * agent will use the default one in the system.
		 */
		if (scopes != null) {
			_agentScopes = scopes;
		} else {
			_agentScopes = _slpConfig.getScopes();
		}
	
		/* launch the discovery mechanism */
		Timer t = new Timer(true);
		
		/*
		 * If active discovery is being used, launch the "active discoverer" to
		 * discover DA servers. Active discovery uses a multicast SrvRqst query
		 * to discover DA servers. This timer uses the discovery trigger values
		 * to start the discovery and the discovery timeouts to set waiting
		 * periods.
		 */

		ActiveDiscoverer discoverer = new ActiveDiscoverer(this);

		/* 
		 * create a new object that will be used to test
		 * if the responders to our service request are 
		 * in fact DA servers.
		 */
		_activeDiscoverer = discoverer;
		// The tester and _activeDiscoverer are set before anything is scheduled. DAAdvertReceived
		// relies on both once replies to the first discovery arrive.
		_daTester = new DATester(_slpConfig,_agent,_agentScopes);

		/*
		 * Schedule the active DA discovery mechanism. Subsequent discoveries
		 * will only happen if the discovery interval is at least 15 minutes.
		 */
		if (_slpConfig.getDAActiveDiscoveryInterval() >= 15 * 60 * 1000) {
			// An interval of 900000 ms or more repeats discovery at that period. An interval from
			// 1 to 899999 ms runs it once, and 0 or less never runs it. The initial delay is
			// random in [0, bound), and nextInt requires the bound to be positive.
			t
					.schedule(discoverer, _randomWait.nextInt(_slpConfig
							.getRandomWaitBound()), _slpConfig
							.getDAActiveDiscoveryInterval());
		} else if (_slpConfig.getDAActiveDiscoveryInterval() > 0) {
			t.schedule(discoverer, _randomWait.nextInt(_slpConfig
					.getRandomWaitBound()));
		}


		/* launch the DATester object */
		_daTester.start();

	}


	/**
	 * Returns a DAInfo object that contains all available information about a
	 * DA. When SLP is just starting the list of discovered das is empty. Any
	 * request by an agent performed by an agent just after the start of SLP is
	 * executed with a zero length DA list.
	 * 
	 * @return The DAInfo.
	 * 
	 */
	public DAInfo getDAInfo(InetSocketAddress daAddr) {
		DAInfo info=null;
		/* if the system is just starting there is no DATester object */
		if (_daTester != null) {
			info = _daTester.getDAInfo(daAddr);
		}
		return info;	
	}


	/**
	 * Returns a ServiceLocationEnumeration with all the known DA as a list
	 * DAInfo objects. When SLP is just started the list of DAs is null. Any
	 * request by an agent performed by an agent just after the start of SLP is
	 * executed with a zero length DAInfo enumeration.
	 * 
	 * @return The ServiceLocationEnumeration containing DAInfos.
	 */
	public ServiceLocationEnumeration getDAInfoList() {
		ServiceLocationEnumeration enumeration;
		/* if the system is just starting there is no DATester object */
		if (_daTester != null) {
			enumeration = _daTester.getDAList();
		} else {
			enumeration = ServiceLocationEnumeration.getEmptyEnumeration();
		}
		return enumeration;
	}
	

	/**
	 * Notifies the DAFinder about a DA that does not respond.
	 * 
	 * @param daInfo
	 *            The DAInfo of the DA that does not respond.
	 */
	public void DADoNotRespond(DAInfo daInfo) {
		if (_daTester != null) {
			_daTester.removeFromDAInfoVector(daInfo);
		}
	}

	
	/**
	 * Notifies the DAFinder about a received DAAdvert message.
	 * If there is no daTester, no DAAdvert message is stored.
	 * 
	 * This method is called by other parts of SLP (multicast listener, unicast
	 * listener).
	 * 
	 * This method should be called as fast as possible. This method should be
	 * called from de unicast/multicast/daadvert listener threads. This method
	 * only parses the DAAdvert body because the header has already been parsed.
	 * 
	 * 
	 * @param msg
	 *            A DAAdvert SLP message.
	 */
	public void DAAdvertReceived(SLPMessage msg) {
		// An advert with XID 0 is handled only under passive detection. A positive XID is treated
		// as a reply to a request; ActiveDiscoverer then decides whether it matches its own.
		int XID = msg.getXID();
		FixedSLPMessage _msg = (FixedSLPMessage) msg;

		/*
		 * Decide if a DA discovery is taking place or if passive discovery
		 * without secrecy is being used.
		 */
		if (_daTester != null
				&& (XID > 0 || _slpConfig.isUsingPassiveDADetection())) {
			InetSocketAddress daAddr;
			String daURL;
			String scopeList;
			String attrList;
			String SPIList;
			Vector authBlocks;
			long bootTimeStamp;
			DAInfo newDAInfo;

			/* Start the parsing of the DAAdvert message. */
			try {
				_msg.parseSLPMessageBody();

				daAddr = new InetSocketAddress(_msg.getInetAddress(), _msg.getPortNumber());
				daURL = _msg.getURL();
				bootTimeStamp = _msg.getDAStatelessBootTimestamp();
				scopeList = _msg.getScopeList();
				attrList = _msg.getAttributeList();
				SPIList = _msg.getSPI();
				authBlocks = _msg.getAuthenticationBlockVector();
				
				// The vector is copied before the message is recycled below, so DAInfo does not
				// keep the message's own vector.
				if (authBlocks!=null) {
					authBlocks = new Vector(authBlocks);
				}
				// Every value needed later has been read above, before the message is recycled.
				/*
				 * check if it is the first time that we receive his DA or if it
				 * already reported a reboot.
				 */
				newDAInfo = _daTester.getDAInfo(daAddr);
		
				// For a known DA, a boot timestamp of 0 reports that it is going down. A larger
				// timestamp reports a reboot and is stored. An equal or smaller one is ignored,
				// and the going-down DA stays in the tester.
				if (newDAInfo == null) {
					/* new DA */
					DAInfo daInfo;
					daInfo = new DAInfo(daAddr, daURL, bootTimeStamp, scopeList,
							attrList, SPIList, authBlocks);
					daInfo.setResponseTime(1);
					/* Put the new DAInfo into the tester */
					_daTester.addDAToTest(daAddr, daInfo);

					/*
					 * If active discovery is occurring then send it to this
					 * moment. This call is synchronized (only if its XID matchs
					 * the activeDiscoveryXID then it is stored as a responder)
					 */
					if (XID > 0) {
						// Only a first-seen DA reaches this point. A DA that is already known is
						// not added to the responder list.
						_activeDiscoverer.DAAdvertReceived(XID, daAddr);
					}

					_agent.newDAFound(daAddr);
				}else{
					/* old DA, see if it has rebooted */
					if (bootTimeStamp == 0) {
						/* the DA signals that it is going down */	
						_agent.DAGoingDown(daAddr);
					} else if (bootTimeStamp > newDAInfo.getBootStatelessTimestamp()) {

						/* DA has rebooted */
						newDAInfo.setBootStatelessTimestamp(bootTimeStamp);
						_agent.DAReboot(daAddr);			

					}						
					}					
			} catch (ServiceLocationException serviceEx) {
				// A parse error adds nothing to the tester and notifies nothing.
				System.err.println("Error parsing DA info");
			}				
		}
		_msg.recicleMsg();
	}
	
	/**
	 * The Random object used to wait for multiple random time values.
	 */
	private Random _randomWait = new Random();

	/**
	 * The task that performs the active DA discovery.
	 * 
	 * @see ActiveDiscoverer
	 */
	private ActiveDiscoverer _activeDiscoverer;

	/**
	 * The DATester object used to test if the discovered agents are indeed DA
	 * servers.
	 */
	private DATester _daTester;
	
	/**
	 * The default Scopes to use. This variable will be the default scope list
	 * of the property scope list or the scope list provided by the agent
	 * creator.
	 */
	private ScopeList _agentScopes;

	/**
	 * The Service URL used to filter DA servers.
	 */
	private static final String DA_SERVICE_TYPE = "service:directory-agent";

	/*
	 * This thread will be launched by the Timer object launched by the
	 * constructor and will be responsible to send the SrvRqst query to
	 * discover the available DA servers via multicast.
	 */
	private static class ActiveDiscoverer extends TimerTask {
		/**
		 * The lock used to serialize the runs of the active discovery.
		 */
		private Object _lock;
		/**
		 * The default timeouts used to wait for DA replies when doing active
		 * discovery.
		 */
		private IntVector _daDiscoveryTimeouts;

		/**
		 * The previous responder list.
		 */
		private volatile PRList _prList;

		/**
		 * The responders that have responded to the active discovery.
		 */
		private Vector _DAsDiscovered;

		/**
		 * The XID of the current active discovery operation. This attribute is
		 * used to decide when to store the responders to the active discovery
		 * operation. When there is no active discovery process taking place,
		 * this value is set to -1. If a SLP message with this XID is received
		 * it is stored as a response.
		 */
		private volatile int _activeDiscoveryXID;

        private final DAFinder daFinder;
		/**
		 * The constructor used in the active discovery class to discover DAs
		 */
		public ActiveDiscoverer(DAFinder daFinder) {
			super();
            this.daFinder = daFinder;
			this._lock = new Object();
			this._daDiscoveryTimeouts = daFinder._slpConfig
					.getDADiscoveryTimeouts();
			this._DAsDiscovered = new Vector();
		}

		/**
		 * Stores all responders to the active discovery request.
		 * 
		 * This method is called by other parts of SLP (multicast listener,
		 * unicast listener).
		 * 
		 * This method should be called as fast as possible. This method should
		 * be called from the unicast listener thread. If we know we are
		 * executing the active discovery the DA is added as a PR
		 * 
		 * @param XID
		 *            The XID of the message.
		 * @param daAddr
		 *            The address of thea that has replied to the active
		 *            discovery.
		 */
		public void DAAdvertReceived(int XID, InetSocketAddress daAddr) {
			// _activeDiscoveryXID is 0 before the first run and -1 after a finished run. Callers
			// pass only positive XIDs, so replies count only while a discovery is running.
			if (XID == this._activeDiscoveryXID) {
				// _prList is null until the first run creates it.
				if (_prList != null) {
					_prList.addResponder(daAddr);
				}
			}
		}


		/**
		 * Each run performs one complete discovery. It takes a fresh XID and an empty responder
		 * list, so responders from earlier runs are not listed.
		 */
		public void run() {
			synchronized (_lock) {
				try {
					/* clean the vector before the start of the discoveries */
					synchronized (_DAsDiscovered) {
						_DAsDiscovered.removeAllElements();
					}
					
					/* get the next XID for this active discovery message. */
					this._prList = new PRList();
					this._activeDiscoveryXID = daFinder._agent.getNextXID();
					String language = daFinder._slpConfig.getLocale().getLanguage();
					
					FixedSLPMessage state = (FixedSLPMessage) FixedSLPMessage.SrvRqst(_activeDiscoveryXID, // XID 
							true, // multicast 
							language, // lang tag
							_prList.toString(), // PRList
							DA_SERVICE_TYPE, //Service URL 
							daFinder._agentScopes.toString(), // Scope list 
							"", // Predicate
							""); //SLPSPI 

					/*
					 * Send the multicast query several times according to
					 * Trivial Convergence Algorithm.
					 */

					int nTrys = this._daDiscoveryTimeouts.getNumberOfElements();
					int i = 0;
					// There is one send per timeout entry. Timeouts {2000, 3000} send, wait 2 s,
					// send again, then wait 3 s.
					while (i < nTrys) {
						// The request is rebuilt only when new responders have arrived. Under RFC
						// 2608, DAs named in the PRList do not reply again.
						if (_prList.isThereNewPR()) {
							state.recicleMsg();
							state = (FixedSLPMessage) FixedSLPMessage.SrvRqst(_activeDiscoveryXID, true, language,
									_prList.toString(), DA_SERVICE_TYPE,
									daFinder._agentScopes.toString(), "", "");

						}

						state.sendSLPMessage(daFinder._agent
								.getDatagramSocket(false),daFinder._slpAddress, daFinder._slpPort);

						/*
						 * This wait has to be on this cycle because the other
						 * steps of the Trivial Convergence Algorithm depend on
						 * the DA ADvert responses received by the agent. An
						 * interrupted wait repeats the current step.
						 */
						try {
							Thread.sleep(this._daDiscoveryTimeouts
									.getElementAt(i));
							i++;
						} catch (InterruptedException e) {
						}
					}// Trivial Convergence algorithm end.
					state.recicleMsg();
					/* Free the XID of the now finished active discovery */
					this._activeDiscoveryXID = -1;
				} catch (ServiceLocationException e) {
					// On an exception the XID is not reset and the last message is not recycled.
					// Matching adverts keep reaching this run's list until the next run replaces
					// it.
					SLPLogger.log(e);
				}
			}// synchronized end
		}
	}
}
