package nlk.SynchCollabMod;

import core.base.Core;
import core.base.CoreWnd;
import core.util.CoreOptionPane;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import nlk.SynchCollabMod.messages.ActionMessage;
import nlk.SynchCollabMod.messages.ChatMessage;
import nlk.SynchCollabMod.messages.ClientJoinedSessionMessage;
import nlk.SynchCollabMod.messages.ClientLeftSessionMessage;
import nlk.SynchCollabMod.messages.CollaborationRequestMessage;
import nlk.SynchCollabMod.messages.ConnectClientToSessionMessage;
import nlk.SynchCollabMod.messages.EntitySelectionLostMessage;
import nlk.SynchCollabMod.messages.EstimateBandwidthMessage;
import nlk.SynchCollabMod.messages.EstimateLatencyMessage;
import nlk.SynchCollabMod.messages.GetMapFromClientMessage;
import nlk.SynchCollabMod.messages.GetSessionClientsMessage;
import nlk.SynchCollabMod.messages.MapClosedMessage;
import nlk.SynchCollabMod.messages.Message;
import nlk.SynchCollabMod.messages.Packet;
import nlk.SynchCollabMod.messages.SendMapToClientMessage;
import nlk.SynchCollabMod.messages.SessionMasterChangedMessage;
import nlk.SynchCollabMod.messages.TransferLockToServiceMessage;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReference;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanelButton;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.SynchCollab.CollaborationReqToClientEvt;
import nlk.event.SynchCollab.CollaborationSessionMasterChangedEvt;
import nlk.event.SynchCollab.CollaborationStartedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.resourceManager.TransferResourceLockEvt;
import nlk.resio.LockToken;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;

/**
 * A client that is collaborating on a map with others.
 * Class has a comm handler that maintains a connection to the collaboration
 * service. The class process the messages it receives from the comm handler.
 * Class also generates actions when it receives events from the map's panel
 * and send them to the service via the comm handler.
 */
public class CollaborationClient implements MessageListener {

    /** Reference to the NLK core object. **/
    private Core _core;

    /** Reference to the module object. Has data members that are shared between CollaborationClient objects. **/
    private CollaborationMod _collaborationMod;

    /** The client's cmap resource id, like a handle. **/
    private ObjectId _cmapResId;

    /** Reference to the client's component which functions as the ConceptMap window in a collaboration session. **/
    private CMapComponent _cmapComponent;

    /** Flag that indicates whether the cmap is under collaboration or not. **/
    private boolean _isCmapUnderCollaboration = false;

    /**	Object of the class that hanldes connection to the collaboration service. **/
    private ClientCommunicationHandler _commHandler;

    /** The id of the client that sent this client the (starting) map. **/
    private ObjectId _mapSenderId;

    /** Flag for indicating whether the sender of the map has received it or not. **/
    private boolean _haveReceivedCmap = false;

    /**	Messages received before cmap was received are buffered into the waiting queue. **/
    private Vector _waitingQueue;

    /** The receiving client's last applied service sequence number, set to the service's <code>_lastServiceConfirmedSequence</code> on receiving a map from the client. **/
    private long _receivedConfirmedServiceSequence;

    /** The receiving client's last confirmed sequence number, set to the service's <code>_lastClientAppliedSequence</code> on receiving a map from the client. **/
    private long _receivedAppliedClientSequence;

    /**	The next sequence to assign to an action message. **/
    private long _sequenceNumberGenerator = 0;

    /** The last client sequence number that this client has found to be validated and applied by the service. **/
    private long _lastAppliedLocalSequence = -1;

    /** The last service sequence number that this client has found to be valid and applied. **/
    private long _lastServiceConfirmedSequence = -1;

    /** Side panel that has chat and contact info for a collab session. **/
    private CollaborationSidePanel _collaborationSidePanel;

    /** User name of the person whose client this is. **/
    private String _collaborationUserName = "";

    /** Reference to the object that logs communication. This is null once the logger has been closed. **/
    private CollaborationLogger _logger;

    /** Icon for the chat side panel button that is displayed when CMapView panel is open and no new message has been received. **/
    private ImageIcon _sidePanelButtonNormalIcon;

    /** Icon for the chat side panel button that is displayed when CMapView panel is closed and new message has been received. **/
    private ImageIcon _sidePanelButtonNewMessageIcon;

    /** True when SwitchSidePanelIconThread is running. **/
    private boolean _isSwitchSidePanelIconThreadRunning;

    /** Constants for the chat side panel button. **/
    protected static final String SIDE_PANEL_BUTTON_TYPE = "synchronous_collaboration";
    private static final int SIDE_PANEL_BUTTON_POSITION = 300;
    private static final String SIDE_PANEL_BUTTON_NORMAL_ICON_NAME = "images/chat2.gif";
    private static final String SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME = "images/chat1.gif";
    /**
     * Cached class used to locate the icon resources. It is filled on first use by
     * createCollaborationSidePanel.
     */
    static Class sidePanelClass;

    /**
     * Creates a new collaboration client object.
     * Sets various data members to the arguments received as parameters and sets other data members to default values.
     * Also, initializes the logger.
     *
     * @param core The core component of NLK which is required to access functionality of cmaptools that's external to the module.
     * @param mod The object of the module, which has data members shared by many CollaborationClient objects.
     * @param component Reference to the client's component which functions as the ConceptMap window in a collaboration session.
     * @param cmapResId The cmap resource id of the client, like a handle.
     */
    public CollaborationClient( Core core, CollaborationMod mod, CMapComponent component, ObjectId cmapResId )
    {
        // All four references are required. The logger set up at the end of the constructor reads
        // the component's map.
        if ( core == null )
            throw new NullPointerException( "core" );
        if ( mod == null )
            throw new NullPointerException( "module" );
        if (component == null)
            throw new NullPointerException("cmapComponent");
        if (cmapResId == null)
            throw new NullPointerException("cmapResId");

        _core = core;
        _collaborationMod = mod;
        _cmapComponent = component;
        _cmapResId = cmapResId;

        // This must run after _cmapComponent is set, because it reads the server id from the
        // component's map.
        initializeLogger();
    }

    /**
     * Processes a message received from the service by calling the appropriate handler
     * depending on the message type.
     *
     * @param message The object that is to be received.
     */
    public void receiveMessage(Message message)
    {
        if (message != null)
        {
            // The bandwidth reply is sent before the message is dispatched, and for any message
            // type that asks for it. The flag on the reply marks estimates taken on a map
            // transfer.
            if ( message.isEstimatingBandwidth() )
            {
                EstimateBandwidthMessage estimateMsg = new EstimateBandwidthMessage( message.getResourceId(), message.getServiceDepartureTime(), message.getMessageSize() );

                if ( message instanceof SendMapToClientMessage )
                {
                    estimateMsg.setReplyingToSendMapToClientMsg();
                }

                _commHandler.sendMessage( estimateMsg );
            }

            if (message instanceof ActionMessage)
            {
                handleActionMsg(message);
            }
            else if (message instanceof EntitySelectionLostMessage)
            {
                handleEntitySelectionLostMessage((EntitySelectionLostMessage) message);
            }
            else if(message instanceof ChatMessage)
            {
                handleChatMessage((ChatMessage) message);
            }
            else if(message instanceof CollaborationRequestMessage)
            {
                handleCollaborationReqMsg((CollaborationRequestMessage) message);
            }
            else if (message instanceof GetMapFromClientMessage)
            {
                handleGetMapFromClientMsg((GetMapFromClientMessage) message);
            }
            else if (message instanceof SendMapToClientMessage)
            {
                handleSendMapToClientMsg((SendMapToClientMessage) message);
            }
            else if(message instanceof TransferLockToServiceMessage)
            {
                handleTransferLockToServiceMsg((TransferLockToServiceMessage)message);
            }
            else if ( message instanceof EstimateLatencyMessage )
            {
                // The latency probe is echoed back unchanged so the service can time the round
                // trip.
                _commHandler.sendMessage( (EstimateLatencyMessage) message );
            }
            else if ( message instanceof ClientJoinedSessionMessage )
            {
                handleClientJoinedSessionMessage( (ClientJoinedSessionMessage) message );
            }
            else if ( message instanceof GetSessionClientsMessage )
            {
                handleGetSessionClientsMessage( (GetSessionClientsMessage) message );
            }
            else if ( message instanceof ClientLeftSessionMessage )
            {
                handleClientLeftSessionMessage( (ClientLeftSessionMessage) message );
            }
            else if ( message instanceof SessionMasterChangedMessage )
                handleSessionMasterChangedMessage( (SessionMasterChangedMessage) message );
        }
    }

    /**
     * Disconnects this client from the service.
     * Before disconnection, end the collaboration.
     * A message to tell the user that collaboration has ended is also displayed.
     */
    public void disconnectClientFromService()
    {
        // endCollaboration closes the logger here, before the untitled dialog is shown.
        if (_isCmapUnderCollaboration)
        {
            endCollaboration();
            showConceptMapAsUntitled(_collaborationMod._i18n.getString(
                    "commError"),
                    _collaborationMod._i18n.getString("connectionLost") + " " +
                    _collaborationMod._i18n.getString("saveAsOption"),
                    2);
        }
    }

    /**
     * Initializes the collaboration logger which logs messages sent to and received from the collaboration service.
     */
    protected void initializeLogger()
    {
        // The service address for the log comes from the server cached on the map's resource info.
        ObjectId serverId = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getCachedServerId();
        ServerInfo serverInfo = ServerList.getServerList().getServerInfo( serverId );

        String clientIP = _collaborationMod.getClientIPAddress();
        String serviceIP = serverInfo.getIPAddress();

        _logger = new CollaborationLogger( clientIP, serviceIP, "CLIENT", this.getClass() );
        _logger.logMessage( _cmapResId, "", "*****StartingCollaboration", 2 );
    }

    /**
     * Connects to the collaboration service, unless a connection already exists.
     *
     * @param logId The id handed to the communication handler.
     */
    protected void connectToCollaborationService(ObjectId logId)
    {
        // A repeated call keeps the existing handler, so there is at most one connection per
        // client.
        if (_commHandler == null)
        {
            _commHandler = new ClientCommunicationHandler(logId, this);
        }
    }

    /**
     * Connects the client to a session that is already running for the map.
     *
     * @param logId The id logged with the messages and sent in the connect request.
     * @param mapUriRef The URI reference of the map to which the client is to connect.
     * @param userSystemId The id passed on in the collaboration started event.
     */
    protected void connectClientToSession( ObjectId logId, ObjectId mapUriRef, ObjectId userSystemId )
    {
        String functionName = "CollaborationClient::connectClientToSession";
        _logger.logMessage( logId, functionName, "entered", 2 );

        // This resets the receive state, so action messages queue until the service delivers the
        // map for this session.
        _haveReceivedCmap = false;
        _waitingQueue = new Vector();

        //Ask the service to connect this client's user name to the session
        _commHandler.sendMessage( new ConnectClientToSessionMessage( mapUriRef, logId, _collaborationUserName ) );

        // A failure to post the started event is only logged. The connect request has already been
        // sent.
        try
        {
            CollaborationStartedEvt evt = new CollaborationStartedEvt( _collaborationMod, logId, userSystemId );
            _collaborationMod._core.postModuleEvt( evt );
        }
        catch ( Exception e )
        {
            _logger.logMessage( _cmapResId, functionName, "caught exception posting CollaborationStartedEvt - ", e, 2 );
            System.out.println( functionName + ": Exception while posting CollaborationStartedEvt" );
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Creates a chat window which can be displayed by clicking the chat icon in the concept map's side panel when the collaboration session has started.
     *
     * @param cmapWnd The main concept map window.
     */
    protected void createCollaborationSidePanel( CMapWnd cmapWnd )
    {
        String functionName = "CollaborationClient::createCollaborationSidePanel";
        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        try
        {
            _collaborationSidePanel = new CollaborationSidePanel( cmapWnd, this, _collaborationUserName );
            // The class is loaded once and cached in a static field. Icon paths resolve relative
            // to CollaborationSidePanel's package.
            _sidePanelButtonNormalIcon = new ImageIcon( ( sidePanelClass == null ? ( sidePanelClass = loadClass( "nlk.SynchCollabMod.CollaborationSidePanel" ) ) : sidePanelClass ).getResource( SIDE_PANEL_BUTTON_NORMAL_ICON_NAME ) );
            _sidePanelButtonNewMessageIcon = new ImageIcon( ( sidePanelClass == null ? ( sidePanelClass = loadClass( "nlk.SynchCollabMod.CollaborationSidePanel" ) ) : sidePanelClass ).getResource( SIDE_PANEL_BUTTON_NEW_MESSAGE_ICON_NAME ) );

            String buttonText = _collaborationMod._i18n.getString( "synchCollab" );
            cmapWnd.getSidePanel().addSidePanelButton( _sidePanelButtonNormalIcon, null, null, buttonText, SIDE_PANEL_BUTTON_TYPE, _collaborationSidePanel, _collaborationMod, SIDE_PANEL_BUTTON_POSITION );
            // The side panel is opened immediately so the chat is visible when the session starts.
            cmapWnd.getSidePanel().getSidePanelButton( SIDE_PANEL_BUTTON_TYPE ).expandParentSidePanel();

            //Enable saving of chat
            cmapWnd.setMenuItemEnableVote( _collaborationMod, "File/SaveChat", true );
        }
        catch ( Exception e )
        {
            _logger.logMessage( _cmapResId, functionName, "caught exception creating chat window - ", e, 2 );
            System.out.println( functionName + ": Exception while creating CollaborationSidePanel" );
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Wraps the packet parameter into an ActionMessage and sends it off to the service.
     *
     * @param packet The packet to be sent to the service.
     * @param clientId Id of the client whose message this is.
     * @param resourceId The uri of the resource which is being collaborated on.
     */
    protected synchronized void sendActionToServer(Packet packet, ObjectId clientId, ObjectId resourceId)
    {
        // An action is sent only once a handler exists. Without one, the local applied sequence is
        // left unchanged.
        if (_commHandler != null)
        {
            _commHandler.sendMessage(new ActionMessage(resourceId, clientId, packet));
            // The last sent packet's sequence counts as applied locally. This value is what
            // handleGetMapFromClientMsg passes to a joining client.
            _lastAppliedLocalSequence = packet.getClientSequenceNumber();
        }
    }

    /**
     * Sends a message to the service.
     */
    protected synchronized void sendMessageToServer(Message message)
    {
        // Messages are silently dropped while no communication handler exists.
        if (_commHandler != null)
            _commHandler.sendMessage(message);
    }

    /**
     * Changes the cmap document's resource info (name, id, etc.) so that it is considered untitled.
     * Called when the client looses connection with the service or cannot access the map.
     *
     * @param dialogTitle The dialog title of the modal dialog that is to pop up and tell the user what happened.
     * @param message The message to be displayed in the dialog.
     * @param messageType The type of the message box that is to turn up.
     */
    protected void showConceptMapAsUntitled(String dialogTitle, String message, int messageType)
    {
        if ( _cmapComponent != null )
        {
            ConceptMap cmap = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
            ResourceInfo resourceInfo = cmap.getResourceInfoRef();
            CoreWnd cmapWnd = _cmapComponent.getContainingCoreWnd();

            CoreOptionPane.showMessage( cmapWnd, dialogTitle, message, messageType );

            //For making the conceptmap untitled
            resourceInfo.removeTrans( "MAP_MODIFIED" );
            ResourceInfo untitledResourceInfo = new ResourceInfo( _collaborationMod._i18n.getString( "untitled" ), resourceInfo.getResourceDescription(), resourceInfo.getResourceOwner(), resourceInfo.getResourceCreator(), resourceInfo.getResourceMIMETypeRef() );
            untitledResourceInfo.cacheProjectId( resourceInfo.getCachedProjectId() );
            untitledResourceInfo.cacheServerId( resourceInfo.getCachedServerId() );
            //Copy the trans objects over to the new resource info one by one
            Enumeration untitledTransKeys = resourceInfo.getTransKeys();
            Object untitledTransKey;
            while( untitledTransKeys.hasMoreElements() )
            {
                untitledTransKey = untitledTransKeys.nextElement();
                untitledResourceInfo.putTrans( untitledTransKey, resourceInfo.getTrans( untitledTransKey ) );
            }

            // These values are set after the copy so they override any copied ones.
            untitledResourceInfo.putTrans( "SAVED_ONCE", new Integer( 0 ) );
            untitledResourceInfo.putTrans( "MAP_MODIFIED", new Integer( 1 ) );

            try
            {
                // Failure to cache the resource reference is ignored. The map is still switched to
                // the untitled resource info.
                untitledResourceInfo.cacheResourceRef( cmap );
            }
            catch ( Exception e )
            {}

            cmap.setResourceInfoRef( untitledResourceInfo );

            if( cmapWnd instanceof ResourceWnd )
            {
                ( (ResourceWnd) cmapWnd ).setResourceInfo( untitledResourceInfo );
            }

            cmapWnd.setTitle( untitledResourceInfo.getResourceName() );
        }
    }

    /**
     * Ends the collaboration session and closes the logger.
     */
    protected void endCollaboration()
    {
        endCollaboration( true );
    }

    /**
     * Ends the collaboration session by removing the chat side panel and telling the service that the map was closed.
     *
     * @param closeLogger If true, the logger of the collaboration session is closed.
     */
    protected void endCollaboration( boolean closeLogger )
    {
        // The logger is closed even when no collaboration is active. After this, _logger is null
        // and methods that log would fail.
        if ( closeLogger && _logger != null )
        {
            _logger.close();
            _logger = null;
        }

        if ( _isCmapUnderCollaboration )
        {
            // The flag is cleared first, so a repeated call skips this block and does not
            // decrement the session counter twice.
            _isCmapUnderCollaboration = false;
            _mapSenderId = null;
            _haveReceivedCmap = false;
            _waitingQueue = null;
            // The containing window is cast to CMapWnd, so this path expects a concept map window.
            CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
            if ( _collaborationSidePanel != null )
            {
                try
                {
                    cmapWnd.getSidePanel().removeSidePanelButton( SIDE_PANEL_BUTTON_TYPE );
                }
                catch ( Exception e )
                {}

                _collaborationSidePanel = null;
            }

            if ( _commHandler != null )
            {
                // The service is told the map was closed before the communication thread is
                // stopped, so the message can still go out.
                MapClosedMessage message = new MapClosedMessage( _collaborationMod.getClientId(), _cmapResId );
                _commHandler.sendMessage( message );
                _commHandler.stopThread();
            }

            // The vote is updated even after the chat panel is removed.
            try //Update the vote for the save chat menu item
            {
                cmapWnd.setMenuItemEnableVote( _collaborationMod, "File/SaveChat", false );
            }
            catch( Exception e)
            {
                System.out.println( "CollaborationClient::endCollaboration: Exception while setting save chat menu item voting" );
            }

            System.out.println( "CollaborationClient::endCollaboration: number of active collaboration sessions is " + _collaborationMod._numCollaborationSessions );

            //If there are no collaboration sessions on, then unhook the concept map changed event handlers
            System.out.println( "CollaborationClient::endCollaboration: about to decrement collaboration sessions counter" );
            // The session counter is shared by every client of the module. The cmap-changed
            // handlers stay registered until the last active session ends. This decrement pairs
            // with the increment in startCollaboration and runs only for a client whose
            // collaboration was active.
            if ( --_collaborationMod._numCollaborationSessions <= 0 )
            {
                //Unregister the event handlers since no collaboration session is underway
                _collaborationMod.unregisterForCmapChangedEvents();
            }
            System.out.println( "CollaborationClient::endCollaboration: decremented collaboration sessions counter" );
            System.out.println( "CollaborationClient::endCollaboration: number of active collaboration sessions left is " + _collaborationMod._numCollaborationSessions );
        }
    }

    /**
     * Set up the connection links on all the concepts of the concept map.
     *
     * @param cmap The concept map that is to be made consistent.
     */
    protected void makeMapConsistent(ConceptMap cmap)
    {
        Enumeration everyItem;

        //make consistent
        everyItem = cmap.getConceptRefs();
        while (everyItem.hasMoreElements())
        {
            Concept concept = (Concept) everyItem.nextElement();
            // Both connection lists on every concept and linking phrase are emptied first, so that
            // rebuilding from the connection list cannot leave duplicate or stale links.
            concept.removeAllIncomingConnections();
            concept.removeAllOutgoingConnections();
        }

        everyItem = cmap.getLinkingPhraseRefs();
        while (everyItem.hasMoreElements())
        {
            LinkingPhrase linkingPhrase = (LinkingPhrase) everyItem.nextElement();
            linkingPhrase.removeAllIncomingConnections();
            linkingPhrase.removeAllOutgoingConnections();
        }

        everyItem = cmap.getConnectionRefs();
        while (everyItem.hasMoreElements())
        {
            Connection connection = (Connection) everyItem.nextElement();

            Node firstNode = connection.getFirstNodeRef();
            // A failure on one connection is swallowed so that the remaining connections are still
            // linked.
            try
            {
                firstNode.addOutgoingConnectionRef(connection);
            } catch (Exception e)
            {
            }

            Node secondNode = connection.getSecondNodeRef();
            try
            {
                secondNode.addIncomingConnectionRef(connection);
            } catch (Exception e)
            {
            }
        }
    }

    /**
     * Sets the cmap component reference to the parameter.
     */
    protected void setCmapComponent( CMapComponent cmc )
    {
        if (cmc == null)
            throw new NullPointerException("cmc");

        _cmapComponent = cmc;
    }

    /**
     * Sets the cmap resource id reference to the parameter.
     */
    protected void setCmapResId( ObjectId cmapResId )
    {
        if (cmapResId == null)
            throw new NullPointerException("cmapResId");

        _cmapResId = cmapResId;
    }

    /**
     * Sets this client's user name into the data member.
     *
     * @param name The user name of the client.
     */
    protected void setCollaborationUserName(String name)
    {
        _collaborationUserName = name;
    }

    /**
     * Returns a reference to the collaboration module.
     *
     * @return The collaboration module being used by the client.
     */
    protected CollaborationMod getCollaborationMod()
    {
        return _collaborationMod;
    }

    /**
     * Returns a reference to the component for which this collaboration client is functioning.
     *
     * @return The concept map that the client is working on.
     */
    protected CMapComponent getCmapComponent()
    {
        return _cmapComponent;
    }

    /**
     * Returns true or false depending on whether the concept map is under collaboration or not.
     *
     * @return True if and only if collaboration has started and not yet ended.
     */
    protected boolean isCmapUnderCollaboration()
    {
        return _isCmapUnderCollaboration;
    }

    /**
     * Returns the next sequence number to be used for hooking onto a packet / action.
     *
     * @return The the next sequence number to be assigned to a packet / action.
     */
    protected synchronized long getNextSequenceNumber()
    {
        // Post-increment, so the first call returns 0, the next 1, and so on. Being synchronized
        // keeps numbers unique across threads.
        return _sequenceNumberGenerator++;
    }

    /**
     * Returns the user name of the user being represented by this client.
     *
     * @return The name of the user whose client this is.
     */
    protected String getCollaborationUserName()
    {
        return _collaborationUserName;
    }

    /**
     * Returns the collaboration side panel for the chat.
     *
     * @return The chat window (side panel) of the client.
     */
    protected CollaborationSidePanel getCollaborationSidePanel()
    {
        return _collaborationSidePanel;
    }

    /**
     * Returns the object that logs the communication.
     *
     * @return The reference to the logger, null if it has been closed.
     */
    protected CollaborationLogger getLogger()
    {
        return _logger;
    }

    /**
     * Starts the collaboration session, registering for concept map events if this is the first active session.
     */
    private void startCollaboration()
    {
        String functionName = "CollaborationClient::startCollaboration";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        _isCmapUnderCollaboration = true;

        System.out.println( "CollaborationClient::startCollaboration: number of active collaboration sessions is " + _collaborationMod._numCollaborationSessions );

        //Reset the number of collaboration sessions if it got messed up
        System.out.println( "CollaborationClient::startCollaboration: about to check that collaboration sessions counter >= 0" );
        // A negative count is forced back to 0 so that this session still registers the handlers.
        if ( _collaborationMod._numCollaborationSessions < 0 )
        {
            System.out.println( "CollaborationClient::startCollaboration: collaboration sessions counter < 0, resetting counter" );
            _collaborationMod._numCollaborationSessions = 0;
        }

        System.out.println( "CollaborationClient::startCollaboration: about to increment collaboration sessions counter" );
        // Post-increment, so only the transition from 0 to 1 registers the shared handlers. Later
        // sessions just raise the count.
        if ( _collaborationMod._numCollaborationSessions++ == 0 ) //Register the event handlers only for the first session
        {
            _logger.logMessage( _cmapResId, functionName, "about to register event handlers", 2 );
            _collaborationMod.registerForCmapChangedEvents();
        }
        System.out.println( "CollaborationClient::startCollaboration: incremented collaboration sessions counter" );

        System.out.println( "CollaborationClient::startCollaboration: number of active collaboration sessions now is " + _collaborationMod._numCollaborationSessions );
        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Sends a message with the concept map to the requesting client.
     *
     * @param message The message that contains the get map from client request.
     */
    private void handleGetMapFromClientMsg(GetMapFromClientMessage message)
    {
        String functionName = "CollaborationClient::handleGetMapFromClientMsg";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        try
        {
            //Start collaboration for this sending map client.
            if ( !_isCmapUnderCollaboration )
                startCollaboration();

            // startCollaboration runs first, so this client is counted as an active session before
            // the snapshot is taken.
            ConceptMap receiverCM = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
            Enumeration transientEntities = receiverCM.getTransientEntityRefs();

            // Transient entities are copied into a vector so they travel with the snapshot.
            Vector vTransientEntities = new Vector();
            while ( transientEntities.hasMoreElements() )
            {
                vTransientEntities.addElement( transientEntities.nextElement() );
            }

            // The map is sent along with this client's last confirmed service sequence and its
            // last sent client sequence. The receiver uses them to skip actions that are already
            // reflected in this snapshot.
            SendMapToClientMessage sendMapMsg = new SendMapToClientMessage( message.getClientId(), message.getResourceId(), receiverCM, vTransientEntities, _lastServiceConfirmedSequence, _lastAppliedLocalSequence, _collaborationMod.getClientId() );

            // Stamps the departure time so the bandwidth estimate can be measured on this map
            // transfer.
            sendMapMsg.setEstimateBandwidth(System.currentTimeMillis());

            _logger.logMessage( _cmapResId, functionName, "about to send SendMapToClientMessage", 2 );

            _commHandler.sendMessage(sendMapMsg);

            // This client already holds the map, so its own incoming actions are applied directly
            // instead of being queued.
            _haveReceivedCmap = true;

            // A threshold of -1 lets every action through. Sequence numbers from
            // getNextSequenceNumber start at 0, so the first one, 0, is greater than -1.
            _receivedAppliedClientSequence = -1;

            _receivedConfirmedServiceSequence = -1;
        }
        catch(Exception ex)
        {
            System.out.println(functionName+": exception handling message");
            ex.printStackTrace();

            _logger.logMessage( _cmapResId, functionName, "caught exception - ", ex, 4 );
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Hands off a lock to the service that had been placed on the map and was being used for synchronous collaboration.
     *
     * @param message The message that asks the client for the lock for the map that is being collaborated on.
     */
    private void handleTransferLockToServiceMsg(TransferLockToServiceMessage message)
    {
        final String functionName = "CollaborationClient::handleTransferLockToServiceMsg";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        // Removing the token hands ownership away: after this the client no longer holds a lock
        // entry for the map.
        LockToken lockToken = (LockToken) _collaborationMod.getLockTokens().remove( _cmapResId );

        if ( lockToken != null )
        {
            TransferResourceLockEvt transferLockEvt = new TransferResourceLockEvt( _collaborationMod, lockToken, message.getServiceId(), null );

            // The incoming request is reused as the reply, now carrying the lock token.
            message.setLockToken( lockToken );

            _logger.logMessage( _cmapResId, functionName, "about to send TransferLockToServiceMessage", 2 );

            _commHandler.sendMessage( message );

            ResourceInfo resInfo = _cmapComponent.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

            //Keep a lock token entry referring to the map in the resource info
            resInfo.putTrans( "CMVM_LOCK_TOKEN", new ResourceReference( resInfo.getCachedServerId(), resInfo.getCachedProjectId(), resInfo.getResourceId() ) );

            try
            {
                _logger.logMessage( _cmapResId, functionName, "about to post TransferResourceLockEvt", 2 );
                _core.postModuleEvt( transferLockEvt );
            }
            catch ( Exception e )
            {
                _logger.logMessage( _cmapResId, functionName, "caught exception posting TransferResourceLockEvt - ", e, 2 );
                System.out.println( functionName + ": Exception while posting TransferResourceLockEvt" );
                e.printStackTrace();
            }

            _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
        }
        else
        {
            _logger.logMessage( _cmapResId, functionName, "throwing null pointer exception", 4 );
            // A request for a lock this client does not hold is rejected with an exception raised
            // to the caller.
            throw new NullPointerException( functionName + "Client does not have the lock that is being transferred." );
        }
    }

    /**
     * Add the name of the newly connected client to the contact list and re-draws it.
     *
     * @param message The message that tells this client that a new client joined the collaboration session.
     */
    private void handleClientJoinedSessionMessage( ClientJoinedSessionMessage message )
    {
        String functionName = "CollaborationClient::handleClientJoinedSessionMessage";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        if ( _isCmapUnderCollaboration )
        {
            CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
            String joiningUserName = message.getJoiningUserName();
            // The side panel is created on demand if a join arrives before the panel exists.
            if ( _collaborationSidePanel == null )
                createCollaborationSidePanel( cmapWnd );
            _collaborationSidePanel.addNewContact( joiningUserName );
            invokeSwitchSidePanelIcon();
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Remove the name of the leaving client from the contact list
     * @param msg The message that tells this client that a client left the collaboration session.
     */
    private void handleClientLeftSessionMessage( ClientLeftSessionMessage msg )
    {
        String functionName = "CollaborationClient::handleClientLeftSessionMessage";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        if ( _isCmapUnderCollaboration )
        {
            String leavingUserName = msg.getLeavingUserName();

            // A leave that arrives without a side panel is ignored, since there is no contact list
            // to update.
            if ( _collaborationSidePanel != null )
            {
                _collaborationSidePanel.removeContact( leavingUserName );
                invokeSwitchSidePanelIcon();
            }
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Inform the listeners the session master has been changed
     * @param message The message naming the new session master.
     */
    private void handleSessionMasterChangedMessage( SessionMasterChangedMessage message )
    {
        String functionName = "CollaborationClient::handleSessionMasterChangedMessage";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        // The event carries the new master's client id and the resource id from the message.
        CollaborationSessionMasterChangedEvt evt = new CollaborationSessionMasterChangedEvt( _collaborationMod, message.getClientId(), message.getResourceId() );

        //Post the event so that listeners learn of the new session master
        try
        {
            _logger.logMessage( _cmapResId, functionName, "posting CollaborationSessionMasterChangedEvt", 2 );
            _collaborationMod._core.postModuleEvt( evt );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            _logger.logMessage( _cmapResId, functionName, "Exception posting CollaborationSessionMasterChangedEvt", 2 );
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Sends the received chat message to the chat window.
     *
     * @param message The message containing the text to be chatted.
     */
    private void handleChatMessage( ChatMessage message )
    {
        // Chat that arrives before the side panel exists is dropped.
        if ( _collaborationSidePanel != null )
        {
            _collaborationSidePanel.receiveMessage( message.getMessageSender(), message.getMessageBody() );
            invokeSwitchSidePanelIcon();
        }
    }

    /**
     * Passes a synchronous collaboration request on to the module.
     *
     * @param message The message that contains the collaboration request to this client.
     */
    private void handleCollaborationReqMsg(CollaborationRequestMessage message)
    {
        // The trailing true is passed through unchanged to the module's handler.
        CollaborationReqToClientEvt evt = new CollaborationReqToClientEvt(message.getRequestingClientName(),
                                                                           message.getResourceId(),
                                                                           message.getServerId(),
                                                                           message.getRequestingClientId(),
                                                                           message.getClientId(),
                                                                           message.getServerIP(),
                                                                           message.getMapName(),
                                                                           true);

        _collaborationMod.handleCollaborationRequestToClientEvt(evt);
    }

    /**
     * Takes the message's vector of connected clients and has the collaboration side panel display it.
     *
     * @param message The message containing the vector of clients currently connected via a collaboration session.
     */
    private void handleGetSessionClientsMessage( GetSessionClientsMessage message )
    {
        // The contact list is ignored if there is no side panel to show it.
        if ( _collaborationSidePanel != null )
        {
            _collaborationSidePanel.setContactList( message.getConnectedClients() );
        }
    }

    /**
     * Performs required processing for a SendMapToClientMessage which contains a map. Shows the map and starts the synchronous collaboration session.
     *
     * @param message The message that contains a map to be displayed.
     */
    private void handleSendMapToClientMsg(SendMapToClientMessage message)
    {
        String functionName = "CollaborationClient::handleSendMapToClient";

        _logger.logMessage( _cmapResId, functionName, "entered", 2 );

        try
        {
            // A map arriving when no progress dialog exists for this resource id is ignored, and
            // so is never shown.
            if ( _collaborationMod.getProgressDialog( _cmapResId ) == null )
                return;

            _collaborationMod.disposeProgressDialog( _cmapResId );

            ConceptMap cmap = message.getCMap();
            // Connection links are rebuilt on the received map before it is displayed.
            cmap.makeConsistent();

            // Add transient entities into the map
            Object objEntity;
            // Transient entities from the sender are re-added to the received map before it
            // replaces the visible one.
            Enumeration transientEntities = message.getTransientEntities().elements();
            while( transientEntities.hasMoreElements() )
            {
                objEntity = transientEntities.nextElement();
                message.getCMap().addTransientEntityRef( (Entity) objEntity );
            }

            //Tell the service that this client joined and ask for the contact list
            _logger.logMessage( _cmapResId, functionName, "about to send ClientJoinedSessionMessage", 2 );
            // The join is announced and the contact list requested only after the map has been
            // taken in.
            _commHandler.sendMessage( new ClientJoinedSessionMessage( message.getResourceId(), _collaborationMod.getClientId(), _collaborationUserName ) );
            _logger.logMessage( _cmapResId, functionName, "about to send GetSessionClientsMessage", 2 );
            _commHandler.sendMessage( new GetSessionClientsMessage( message.getResourceId(), _collaborationMod.getClientId() ) );  //Get contact/client list

            //Start up chat session and chat window
            CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
            createCollaborationSidePanel( cmapWnd );
            // createCollaborationSidePanel swallows its own exceptions, so a null panel here means
            // the chat could not be created. The session continues without chat after telling the
            // user.
            if ( _collaborationSidePanel == null )
            {
                CoreOptionPane.showMessage( cmapWnd, _collaborationMod._i18n.getString(
                        "noChatTitle" ), _collaborationMod._i18n.getString( "noChat" ), 2 );
            }
            _logger.logMessage( _cmapResId, functionName, "started the chat window", 2 );

            // Collaboration starts only when a component exists to display the received map.
            if ( _cmapComponent != null )
            {
                CMapReplaceVisibleMapEvt replaceMapEvt = new CMapReplaceVisibleMapEvt();

                replaceMapEvt._cmap = cmap;
                replaceMapEvt._cmapComp = _cmapComponent;
                _core.postModuleEvt(replaceMapEvt);

                _logger.logMessage( _cmapResId, functionName, "replaced Cmap in CMapWnd", 2 );

                //Start the collaboration session
                startCollaboration();

                SendMapToClientMessage sendMapMsg = message;

                // The thresholds and the sender id must be set before _haveReceivedCmap becomes
                // true and before the queue is drained. Otherwise buffered actions would be
                // filtered against stale values.
                _receivedAppliedClientSequence = sendMapMsg.getLastAppliedClientSequence(); //so that only actions received after this sequence are valid and applied

                _receivedConfirmedServiceSequence = sendMapMsg.getLastConfirmedServiceSequence(); //the above same reason as client sequence number

                _mapSenderId = sendMapMsg.getSenderId();

                _haveReceivedCmap = true;

                dequeueWaitingMessages();
            }
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            _logger.logMessage( _cmapResId, functionName, "exception occurred - ", e, 4 );
            // Any failure while taking in the map leaves the user with an untitled copy that can
            // still be saved elsewhere.
            showConceptMapAsUntitled( _collaborationMod._i18n.getString( "commError" ), _collaborationMod._i18n.getString( "accessError" ) + " " + _collaborationMod._i18n.getString( "saveAsOption" ), 2 );
        }

        _logger.logMessage( _cmapResId, functionName, "leaving", 2 );
    }

    /**
     * Updates the place & location of entities of this client's map according to the selected entities of the receiving client.
     *
     * @param message The message that contains updated location of the entities of the sending client's cmap.
     */
    private void handleEntitySelectionLostMessage (EntitySelectionLostMessage message)
    {
        // A null message is rejected outright, and the selection's new positions are applied as
        // one event.
        if (message == null)
            throw new NullPointerException("msg");

        CMapModifyVectorOfEntitiesLocationEvt evt = new CMapModifyVectorOfEntitiesLocationEvt(_collaborationMod);
        evt._vEntities = message.getEntityIds().getVector();
        evt._vExtPointValues = message.getEntityPositions().getVector();
        evt._cmapComp = _cmapComponent;
        evt._name = message.getSelectionGainedClientUserName();

        // A failure to post the event is printed and the entity positions stay unchanged.
        try
        {
            _core.postModuleEvt(evt);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Processes any messages that were queued while the cmap was being received from the other client.
     */
    private void dequeueWaitingMessages()
    {
        while(!_waitingQueue.isEmpty())
        {
            Message msg = (Message) _waitingQueue.firstElement();

            // Queued messages are checked against the thresholds taken from the map, so actions
            // already in the snapshot are skipped. Every message is removed whether it is applied
            // or dropped, and they are handled in arrival order.
            if(isValidServiceSequence(msg) && isValidClientSequence(msg))
            {
                performAction(msg, _cmapComponent);
            }

            _waitingQueue.remove(msg);
        }

        // Clearing the queue is safe only because _haveReceivedCmap is already true, so later
        // action messages go straight to performAction instead of the queue.
        _waitingQueue = null;
    }

    /**
     * Sends the message to the performAction( msg ) if the message is valid and has had its cmap received.
     * Else adds the message to the waiting queue.
     *
     * @param msg The message containing events that are to be processed.
     */
    private void handleActionMsg(Message msg)
    {
        // Until the map arrives, every action message is buffered in arrival order instead of
        // being applied. Applying it to the old map and then replacing that map would lose it.
        if(_haveReceivedCmap)
        {
            if(isValidServiceSequence(msg) && isValidClientSequence(msg))
            {
                // A null pointer raised while applying one action is printed, so the remaining
                // messages are still processed.
                try
                {
                    performAction(msg, _cmapComponent);
                }
                catch(NullPointerException npe)
                {
                    npe.printStackTrace();
                }
            }
        }
        else
        {
            _waitingQueue.addElement(msg);
        }
    }

    /**
     * Returns whether the passed in message has a valid service sequence.
     *
     * @param msg The message whose service sequence number is to be validated.
     *
     * @return True if the sequence is larger than the previously applied service sequence.
     */
    private boolean isValidServiceSequence(Message msg)
    {
        long serviceSequence = msg.getPacket().getServiceSequenceNumber();

        // An action is applied only if its service sequence is strictly greater than the one the
        // map was snapshotted at. For example, if the map arrived carrying 41, an action stamped
        // 41 is dropped because it is already in the map, and 42 is applied. In this class the
        // threshold is set only when a map is sent or received, so it filters just the actions
        // that overlap the snapshot.
        if(serviceSequence > _receivedConfirmedServiceSequence)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns whether the passed in message has a valid client sequence.
     *
     * @param msg The message whose client sequence number is to be validated.
     *
     * @return True if the message is not from the map sender or its sequence is larger than the previously applied client sequence, else false.
     */
    private boolean isValidClientSequence(Message msg)
    {
        // Only actions from the client that sent the map are compared against its applied-sequence
        // threshold. Actions from any other client always pass, because the snapshot says nothing
        // about their sequences.
        if(msg.getClientId().equals(_mapSenderId))
        {
            return (msg.getPacket().getClientSequenceNumber()>_receivedAppliedClientSequence);
        }

        return true;
    }

    /**
     * Performs all the actions within a message by taking action according to the action instance type and then fires an event on the cmap component.
     *
     * @param message The action that's to be performed.
     * @param cmapComponent Graphical concept map on which the actions are performed.
     */
    private synchronized void performAction( Message message, CMapComponent cmapComponent )
    {
        CMapEvt entityEvt = null;

        if ( message!=null && message.getPacket()!=null )
        {
            ConceptMap conceptMap = cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();

            // The node connection lists are rebuilt from the map's connections before every
            // action, so the handlers see links that match the current connection set.
            makeMapConsistent( conceptMap );

            // The confirmed service sequence advances for any packet that reaches this point, even
            // one whose action matches no branch below.
            _lastServiceConfirmedSequence = message.getPacket().getServiceSequenceNumber();

            Action action = message.getPacket().getAction();

            if (action instanceof EntityAddedAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityAddedAction((EntityAddedAction) action, cmapComponent);
            }
            else if (action instanceof EntitySelectedAction)
            {
                // A selection made by this client itself carries no user name, so no name label
                // appears over its own selection.
                if (_collaborationMod.getClientId().equals(message.getClientId()))
                    action.setClientUserName(null); //The selection was made on this client, so no user name is shown over the entity.

                entityEvt = _collaborationMod._storableEvtHandler.handleEntitySelectedAction((EntitySelectedAction) action, cmapComponent);
            }
            else if (action instanceof EntityDeselectedAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityDeselectedAction((EntityDeselectedAction) action, cmapComponent);
            }
            else if (action instanceof EntityDeletedAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityDeletedAction((EntityDeletedAction) action, cmapComponent);
            }
            else if (action instanceof EntityModifiedAction)
            {
                EntityModifiedAction eAction = (EntityModifiedAction) action;
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityModifiedAction(eAction, cmapComponent);
            }
            else if (action instanceof EntityReplacedAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityReplacedAction((EntityReplacedAction) action, cmapComponent);
            }
            else if (action instanceof ControlPointAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleControlPointAction((ControlPointAction) action, cmapComponent);
            }
            else if (action instanceof EntityLayoutAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleEntityLayoutAction((EntityLayoutAction) action, cmapComponent);
            }
            else if (action instanceof BigNodeAction)
            {
                entityEvt = _collaborationMod._storableEvtHandler.handleBigNodeAction((BigNodeAction) action, cmapComponent);
            }
            else if (action instanceof EntityDrawingAction)
            {
                // The drawing action's result is not kept, so no event is posted for it here.
                _collaborationMod._storableEvtHandler.handleEntityDrawingAction((EntityDrawingAction) action, cmapComponent);
            }

            // A handler may return null, for example for an action type with no branch. In that
            // case no event is posted.
            if (entityEvt != null)
            {
                try
                {
                    _core.postModuleEvt(entityEvt);
                } catch (Exception e)
                {
                    System.out.println("CollaborationClient :: Exception while posting CMapEvt in performAction");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Invokes a thread to blink the side panel icon.
     */
    private void invokeSwitchSidePanelIcon()
    {
        // The window is assumed to be a CMapWnd with a side panel.
        CMapWnd cmapWnd = (CMapWnd) _cmapComponent.getContainingCoreWnd();
        CMapSidePanelButton sidePanelButton = cmapWnd.getSidePanel().getSidePanelButton( SIDE_PANEL_BUTTON_TYPE );

        //If the Side Panel Button is not displayed, then the Icon is blinked
        if ( !_isSwitchSidePanelIconThreadRunning && sidePanelButton != null && !sidePanelButton.isSideButtonDisplayed() )
        {
            new SwitchSidePanelIconThread( this );
        }
    }

    /**
     * Returns the class object associated with the class or interface with the given string name.
     *
     * @param name The name of the class we wish to load.
     *
     * @return The Class of given name.
     */
    static Class loadClass( String name )
    {
        try
        {
            return Class.forName( name );
        }
        catch ( ClassNotFoundException e )
        {
            // The checked exception is rethrown as an Error, so callers do not need a throws
            // clause.
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * Thread to switch the SidePanelIcon from Normal Icon ( chat2.gif ) to New Message Icon ( chat1.gif ) continously
     */
    private static class SwitchSidePanelIconThread extends Thread
    {
        /** The client that is invoking a new SwitchSidePanelIconThread. **/
        private final CollaborationClient _outer;

        /**
         * Creates and starts a new SwitchSidePanelIconThread.
         *
         * @param clientRef The collaboration client that is invoking this thread.
         */
        public SwitchSidePanelIconThread( CollaborationClient clientRef )
        {
            _outer = clientRef;
            // The flag is set before the thread starts, so a second call that arrives immediately
            // sees it and does not start another blinker.
            _outer._isSwitchSidePanelIconThreadRunning = true;
            this.start();
        }

        /**
         * Thread method to blink the side panel icon.
         */
        public void run()
        {
            // The button is looked up once. If it is absent, the loop does not run.
            CMapWnd cmapWnd = (CMapWnd) _outer._cmapComponent.getContainingCoreWnd();
            CMapSidePanelButton sidePanelButton = cmapWnd.getSidePanel().getSidePanelButton( SIDE_PANEL_BUTTON_TYPE );

            // The icon alternates every 1000 ms, a two-second cycle, until the user opens the chat
            // button.
            while ( sidePanelButton != null && !sidePanelButton.isSideButtonDisplayed() )
            {
                try
                {
                    sidePanelButton.setSideButtonNormalIcon( _outer._sidePanelButtonNewMessageIcon );
                    Thread.sleep( 1000 );
                    sidePanelButton.setSideButtonNormalIcon( _outer._sidePanelButtonNormalIcon );
                    Thread.sleep( 1000 );
                }
                catch ( Exception e )
                {
                    System.out.println( "CollaborationClient:: Exception inside the SwitchIconThread" );
                }
            }
            // The normal icon is restored on exit so that the button is not left showing the
            // new-message icon.
            if ( sidePanelButton != null )
                sidePanelButton.setSideButtonNormalIcon( _outer._sidePanelButtonNormalIcon );

            // Clearing the flag allows a later message to start a new blink thread.
            _outer._isSwitchSidePanelIconThreadRunning = false;
        }
    }
}
