package nlk.SynchCollabMod;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndClosingEvt;
import core.exception.InvalidEvtHandlerXcp;
import core.exception.InvalidModuleEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.I18N;
import core.util.SysUtils;

import edu.cyverix.io.ServiceRequestXcp;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import nlk.SynchCollabMod.messages.Packet;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.SynchCollab.CollaborationReplyFromClientEvt;
import nlk.event.SynchCollab.CollaborationReplyFromServiceEvt;
import nlk.event.SynchCollab.CollaborationReqToClientEvt;
import nlk.event.SynchCollab.CollaborationReqToServiceEvt;
import nlk.event.SynchCollab.CollaborationSessionCreatedEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.event.resourceManager.CreateResourceAndGetLockEvt;
import nlk.event.resourceManager.CreateResourceAndGetLockRepEvt;
import nlk.event.resourceManager.GetResourceLockEvt;
import nlk.event.resourceManager.GetResourceLockRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.storableEvents.Action;
import nlk.util.storableEvents.EntityDrawingAction;

/**
 * Module for collaborating on one concept map from several clients at once. It tags lock requests,
 * turns a refused lock into a collaboration request, answers requests from other clients and
 * forwards local map edits, using one CollaborationClient per map id.
 */
public class CollaborationMod implements Module
    {
    protected static final String SAVE_CHAT_MENU_ITEM  = "File/SaveChat";

    protected int _locationModifiedCounter = 0;
    protected int _locationModifiedSize = 0;
    protected Core _core;
    protected CollaborationStorableEventHandler _storableEvtHandler;
    protected int _numCollaborationSessions = 0;
    protected I18N _i18n;

    // string containing the IP address of this client
    private String _clientIP = "";
    // client id read from the application settings
    private ObjectId _clientId;
    // maps the resourceId of a map object to its corresponding collaboration client
    private Hashtable _clients = new Hashtable();
    // hashtable containing lock tokens for cmaps opened by this client
    private Hashtable _lockTokens = new Hashtable();
    // maps progress dialogs to their cmap ids
    private Hashtable _progressDialogIds = new Hashtable();
    // maps cmap ids to corresponding progress dialogs
    private Hashtable _progressDialogs = new Hashtable();
    // hashtable used to avoid multiple collaboration requests of the same client for
    // the same cmap... the flag is removed only when the reply is sent
    private Hashtable _collaborationRequests = new Hashtable();
    // used to store action events... these events are treated in an independent thread from
    // the dispatcher thread.. this thread is started on demand and dies afterwards
    private Vector _eventsVector = new Vector();
    private EventHandlerThread _evtHandlerThread = null;
    private static String COLLABORATION_RUNNING_KEY = "collaboration.running";
    private static String GET_RESOURCE_LOCK_REP_EVT_KEY = "get_resource_lock_rep_evt";
    private static String COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY = "collaboration_get_resource_lock_evt";


    public void initialize( Core core )
	{
	if ( core == null )
	    throw new NullPointerException("core");

       	_core = core;

	_i18n = new I18N("nlk.SynchCollabMod.encodings.CollaborationMod");
	// try to get the client IP address
	try
	    {
	    InetAddress iAddr = InetAddress.getLocalHost();
	    // If the local host cannot be resolved, _clientIP keeps its empty default and
	    // initialization still completes.
	    _clientIP =  new String( iAddr.getHostAddress() );
	    }
	catch (Exception e)
	    {
	    System.out.println("CollaborationMod :: Error trying to get local IP address");
	    e.printStackTrace();
	    }
	}

    public void registerDSTypes() throws Exception
	{
	}

    public void registerPopupTypes() throws Exception
	{
	}

    public void addMenus() throws Exception
	{
	_core.addWndMenuItem(this, "CMapWnd", SAVE_CHAT_MENU_ITEM,new MenuItemParams(_i18n.getString("saveChat"),2400));
	}


    public void addEvtHandlers() throws Exception
	{
	int priority = 18;

	_core.registerInterceptorForModuleEvt( this, new GetResourceLockEvt(), this, "interceptGetResourceLockEvt", priority );
	_core.registerInterceptorForModuleEvt( this, new GetResourceLockRepEvt(), this, "interceptGetResourceLockRepEvt", priority);
	_core.registerInterceptorForModuleEvt( this, new CreateResourceAndGetLockEvt(), this, "interceptCreateResourceAndGetLockEvt", priority );
	_core.registerInterceptorForModuleEvt( this, new CreateResourceAndGetLockRepEvt(), this, "interceptCreateResourceAndGetLockRepEvt", priority );
	_core.registerForModuleEvt(this,new CollaborationReqToClientEvt(),this,"handleCollaborationRequestToClientEvt",priority );
	_core.registerForModuleEvt(this,new CollaborationReplyFromServiceEvt(), this, "handleCollaborationReplyFromServiceEvt",priority );
	_core.registerForModuleEvt(this, new CollaborationSessionCreatedEvt(), this,"handleCollaborationSessionCreatedEvt",priority);
	_core.registerForWndEvt(this,"CMapWnd",new WndClosingEvt(),this,"handleWndClosedEvt", priority);
	_core.registerForModuleEvt(this,new DrawingUpdateEvent(),this,"handleDrawingEvt",priority);
	_core.registerForModuleEvt(this,new CMapMapSavedEvt(),this,"handleMapSaved",priority);
	_core.registerForWndMenuItemEvt(this,"CMapWnd",SAVE_CHAT_MENU_ITEM, new MenuItemChosenEvt(), this,"handleSaveChat",priority);
	_core.registerForWndMenuItemEnableVoting(this,"CMapWnd",SAVE_CHAT_MENU_ITEM,false);
	}

    public void addDSInstances() throws Exception
	{
	}

    public void getFromCore() throws Exception
	{
	CMapSettings settings = (CMapSettings)_core.getAppSettings();
        if ( settings == null )
	    throw new NullPointerException("CMapSettings");

	// The client id is read once from the application settings; missing settings stop module
	// start-up with a NullPointerException.
	_clientId = (ObjectId)settings.get("client.id");
	}

    public void initCompleted()
	{
	}

    public String getName()
	{
	return "CollaborationMod";
	}

    public String getVersion()
	{
	return "V1";
	}

    public String getDescription()
        {
        return "Module for synchronous collaboration between different clients";
        }

    public boolean okToTerminate()
        {
	return true;
	}

    public void preliminaryCleanup() throws Exception
	{
	}

    public void finalCleanup()
        {
	}


    public String getAuthorAddress()
        {
	return "author@mail.example";
	}


    public ObjectId getClientId()
	{
	return _clientId;
	}

    public void interceptCreateResourceAndGetLockEvt( CreateResourceAndGetLockEvt evt )
	{
	// place a key so we know
	// that the client is running the collaboration module
	evt.put( COLLABORATION_RUNNING_KEY, "true" );

	try
	    {
	    // The bypass variant passes the tagged event on to the other handlers without it coming
	    // back into this interceptor.
	    _core.postModuleEvtBypassInterceptors( evt );
	    }
	catch (Exception e)
	    {
	    System.out.println("CollaborationMod :: Exception while interceptingCreateResourceAndGetLockRepEvt and placing CollaborationRunningKey");
	    }
	}

    // used to keep track of lock ids of maps opened by this client during this session
    public void interceptCreateResourceAndGetLockRepEvt(CreateResourceAndGetLockRepEvt evt)
	{

	// Only a reply without an exception has a lock token to record; the reply is reposted either
	// way.
	if ( evt._exception == null )
	    {
	    ObjectId resId = evt.getLockToken().getResourceId();
	    _lockTokens.put(resId, evt.getLockToken());
	    }
	try
	    {
	    _core.postModuleEvtBypassInterceptors( evt );
	    }
	catch (Exception e)
	    {
	    System.out.println("CollaborationMod :: Exception while reposting CreateResourceAndGetLockRepEvt");
	    }
	}

    // this is used to signal the server that the collaboration module is
    // running
    public void interceptGetResourceLockEvt( GetResourceLockEvt evt )
	{
	// place a key so we know
	// that the client is running the collaboration module
	evt.put( COLLABORATION_RUNNING_KEY, "true" );

	try
	    {
	    _core.postModuleEvtBypassInterceptors( evt );
	    }
	catch (Exception e)
	    {
	    System.out.println("CollaborationMod :: Exception while interceptingGetResourceLockEvt and placing CollaborationRunningKey.");
	    }
	}

    // if the lock was refused and the reply carries the CollaborationRunning key,
    // then we offer to collaborate on the cmap... otherwise
    // we repost the event so it can be handled by the registered handlers
    public void interceptGetResourceLockRepEvt( GetResourceLockRepEvt evt )
	{

	// The collaboration path runs only when the lock was refused, lock info came back
	// unrestricted, the holder's lock info carries the collaboration-running key and the resource
	// type is "x-cmap/x-storable". Every other reply, including a granted lock, passes through to
	// the regular handlers.
	if ( evt._exception == null || evt._lockInfo == null || evt._lockInfo.isRestricted() ||
	     evt._lockInfo.get(COLLABORATION_RUNNING_KEY) == null ||
	     !( evt._lockInfo.getResourceInfo().getResourceMIMETypeRef().toString().equals("x-cmap/x-storable") ) )
	    {
	    // On the pass-through path the lock token is stored only for a granted lock, and any
	    // pending client for the map is ended and removed before the reply is reposted.
	    ObjectId resId = ( evt.getLockToken() != null ) ? evt.getLockToken().getResourceId() :
		( ( evt._lockInfo != null ) ? evt._lockInfo.getResourceInfo().getResourceId() : null );
	    // if there is no exception then the lock has been granted
	    if ( evt._exception == null )
		{
		// put the lock token in the hashtable
		_lockTokens.put(resId, evt.getLockToken());
		}
	    // get the client for this cmap
	    CollaborationClient client = ( resId == null ) ? null : (CollaborationClient)_clients.remove( resId );
	    if ( client != null )
		{
		client.endCollaboration();
		}
	    repostGetResourceLockRepEvt(evt);
	    }
	else
	    {
	    ObjectId resId = evt.getLockInfo().getResourceInfo().getResourceId();
	    CollaborationClient client;
	    CMapComponent cmapComp;
	    StartCollaborationDialog startCollDialog;
	    // get the cmapComponent
	    CMapWnd wnd = getCMapWnd( resId );
	    // A closed window has no component to collaborate on, so the reply is passed on unchanged.
	    if ( wnd == null )
		{
		// the window has been closed...so just repost the event and return
		repostGetResourceLockRepEvt(evt);
		return;
		}
	    // check if we have made the request already.. if so, just do the request
	    if ( evt.getOriginatingEvt().getTrans(COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY) != null )
		{
		// This branch is reached on a retry, when handleFailedCollaborationAttempt reposted the
		// lock request with the trans flag set. The client stored when the user first agreed is
		// reused, and the start dialog is not shown again.
		client = (CollaborationClient)_clients.get(resId);
		makeRequestToService(client,evt);
		return;
		}
	    // get the cmapcomponent
	    cmapComp = wnd.getCMapComponentInFocus();
	    // create the client
	    client = new CollaborationClient(_core,this,cmapComp,resId);
	    String cMapName = evt.getLockInfo().getResourceInfo().getResourceName();
	    // create a dialog asking the user if he/she wants to collaborate
	    startCollDialog = new StartCollaborationDialog(wnd, (CMapSettings)_core.getAppSettings(), cMapName );
	    // set the client name
	    client.setCollaborationUserName(startCollDialog.getCollaborationUserName());
	    // The client is created before the dialog so it can take the chosen user name, but it is
	    // stored in _clients only if the user agrees to collaborate.
	    if ( startCollDialog.attemptCollaboration() )
		{
		client.getLogger().logMessage(resId,"CollaborationMod::interceptGetResourceLockRepEvt","the client wants to attempt collaboration", 2 );
		_clients.put(resId,client);
		// make request to service
		makeRequestToService(client,evt);
		}
	    else
		{
		client.getLogger().logMessage(resId,"CollaborationMod::interceptGetResourceLockRepEvt","the client does not want to attempt collaboration", 2 );
		client.getLogger().logMessage(resId,"CollaborationMod::interceptGetResourceLockRepEvt","calling repostGetResourceLockRepEvt", 2 );
		client.endCollaboration();
		_clients.remove( resId );
		repostGetResourceLockRepEvt(evt);
		}
	    }
	}

    // this method makes a request to the service informing of the intention of starting a
    // synchronous collaboration activity
    public void makeRequestToService(CollaborationClient client, GetResourceLockRepEvt evt)
	{
	String methodName = "CollaborationMod::makeRequestToService";

	ObjectId resId = evt.getLockInfo().getResourceInfo().getResourceId();

	CollaborationLogger logger = client.getLogger();
	logger.logMessage(resId,methodName,"entered", 2 );
	// put the request event (for getting the lock) in a trans.. this is done
	// so we are able to handle the cancel process gracefully
	ConceptMap cMap = client.getCmapComponent().getGraphicalConceptMapRef().getConceptMapRef();
	// The lock reply is held here until either the service reply handler or the cancel handler
	// takes it; whichever runs first removes the trans, and the other finds null and does not
	// repost it a second time.
	cMap.putTrans(GET_RESOURCE_LOCK_REP_EVT_KEY,evt);
	// create the collaboration event handler
	_storableEvtHandler = new CollaborationStorableEventHandler(_core,this,client.getCollaborationUserName());
	// get the resource info
	ResourceInfo rInfo = evt.getLockInfo().getResourceInfo();
	// create the collaboration request to serv evt
	CollaborationReqToServiceEvt collEvt = new CollaborationReqToServiceEvt(this,client.getCollaborationUserName(),
								  rInfo.getCachedServerId(),
								  rInfo.getResourceId(),_clientId,
								  evt.getLockInfo().getClientId(),rInfo.getResourceName());
	// display a waiting dialog
	createAndShowProgressDialog(resId,_i18n.getString("requestCollaboration"), _i18n.getString("waitForAnswer") );
	try
	    {
	    logger.logMessage(resId,methodName,"about to post the CollaborationReqToServiceEvt", 2 );
	    // The waiting dialog is already registered when this is posted, so a cancel can always
	    // find it by map id.
	    _core.postModuleEvt(collEvt);
	    logger.logMessage(resId,methodName,"posted CollaborationReqToServiceEvt", 2 );
	    }
	catch (Exception e)
	    {
	    e.printStackTrace();
	    System.out.println("CollaborationMod :: Exception while posting CollaborationReqToServiceEvt");
	    logger.logMessage(resId,methodName,"caught exception - ",e, 4 );
	    }
	logger.logMessage(resId,methodName,"leaving", 2 );
	}

    // this method is used to clean the hashtables where we keep references
    // to clients and lock tokens
    //
    // if the cmap is being collaborated over when the window is closed
    // then QUIT ONLY THAT COLLABORATION
    public void handleWndClosedEvt(WndClosingEvt evt )
	{
	// get the CMapComponent
	CMapComponent cmapComp = ((CMapWnd)evt._coreWnd).getCMapComponentInFocus();
	// A closing window with no focused component leaves both tables unchanged.
	if ( cmapComp != null )
	    {
	    // cleanup ...
	    ObjectId resId = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
	    // get the client
	    CollaborationClient client = (CollaborationClient)_clients.get( resId );

	    if ( client != null )
		{
		client.endCollaboration();
		// remove the client from the hashtable
		_clients.remove( resId );
		}
	    // remove the lock token
	    _lockTokens.remove(resId);
	    }
	}

  public void handleSaveChat( MenuItemChosenEvt evt )
  {
    JFileChooser fileChooser = new JFileChooser();
    fileChooser.setFileFilter( new ChatFileFilter() );

    int returnVal = fileChooser.showSaveDialog(((CoreWnd)evt.menuContainer).getDialogParentFrame());
    if(returnVal == JFileChooser.APPROVE_OPTION)
    {
      BufferedWriter stream = null;
      try
      {
        stream = new BufferedWriter( new FileWriter( fileChooser.getSelectedFile().getAbsolutePath() ) );
        stream.flush();
        ObjectId cMapId = ((CMapWnd)evt.menuContainer).getResourceInfo().getResourceId();
        CollaborationSidePanel sidePanel = ((CollaborationClient)_clients.get(cMapId)).getCollaborationSidePanel();
        // Newlines in the chat are replaced with the platform line separator, so "a\nb" is written
        // as "a\r\nb" on Windows. Any failure is only printed.
        stream.write( sidePanel.getCompleteChatText().replaceAll("\n",System.getProperty("line.separator")) );
        stream.close();
      }
      catch (Exception e)
      {
        System.out.println("CollaborationMod :: Exception while saving chat to a file");
      }
      finally
      {
        if ( stream != null )
        {
          try
          {
            stream.close();
          }
          catch (Exception e)
          {
            System.out.println("CollaborationMod :: Exception while closing chat file");
          }
        }
      }

    }
  }

    // if the cmap is being collaborated over and it was saved without errors, then we
    // mark its resource info so the lock token is requested again
    public void handleMapSaved(CMapMapSavedEvt evt )
	{
	ResourceInfo rInfo = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	ObjectId resId = rInfo.getResourceId();
	CollaborationClient client = (CollaborationClient)_clients.get( resId );
	// A saved map may come back with a new component or id, so the client is pointed at them. The
	// relock marker is set only for a map under collaboration saved without an exception.
	if ( client != null )
	    {
	    // if the cmap is being collaborated over and the savemap event has not thrown an exception
	    if ( client.isCmapUnderCollaboration() && evt._xcp == null )
		{
		client.getLogger().logMessage(resId,"CollaborationMod::handleMapSaved","cmap under collaboration was saved",2);
		// put a key in the resourceInfo so we know that we must
		// re-establish the lock token
		rInfo.putTrans( "CMVM_REQUESTED_LOCK_TOKEN", new Integer(1) );
		}
	    // update the component in the client
	    client.setCmapComponent( evt._cmapComp );
	    client.setCmapResId( resId );
	    }
	}

    public void handleCollaborationSessionCreatedEvt(CollaborationSessionCreatedEvt evt)
	{
	String methodName = "CollaborationMod::handleCollaborationSessionCreatedEvt";

	ObjectId cMapId = evt.getMapId();
	CollaborationClient client = (CollaborationClient)_clients.get( cMapId );

	CollaborationLogger logger = client.getLogger();
	logger.logMessage( cMapId, methodName, "entered", 2 );
	logger.logMessage( cMapId, methodName, "about to call connectToCollaborationService",2 );
	// connect to the collaboration service
	client.connectToCollaborationService(evt.getServerId());
	// connect the client to the session
	logger.logMessage( cMapId, methodName, "about to call connectClientToSession",2 );
	// A session announced by the service is joined with this client's own id as both the requester
	// and the lock owner.
	client.connectClientToSession( evt.getMapId(), _clientId, _clientId );
	logger.logMessage( cMapId, methodName, "leaving",2 );
	}

    public void handleCollaborationRequestToClientEvt(CollaborationReqToClientEvt evt)
	{

  String methodName = "CollaborationMod::handleCollaborationRequestToClientEvt";


  ObjectId cMapId  = evt.getCMapId();
	CMapWnd wnd = getCMapWnd( cMapId );

	// abort the request if there is not a wnd with this map
	if ( wnd == null )
	    return;

	CMapComponent cmapComp = wnd.getCMapComponentInFocus();

	CollaborationClient client = (CollaborationClient)_clients.get(cMapId);

	if( client == null )
	  {
	  client = new CollaborationClient( _core, this, cmapComp, cMapId );
	  // keep track of the client
	  _clients.put(cMapId, client);
	  }

  client.getLogger().logMessage(cMapId,methodName,"entered",2);
	// check if this client is already in the process of making a request
	// for that cmap.. if so, then return
	String requestId = evt.getCMapId().toString() + ":" + evt.getRequestingClientId().toString();
	// The key joins the map id text and the requesting client id text with a colon, for example
	// "A:B". A second request with the same key is ignored while the first dialog is still open.
	if ( _collaborationRequests.get(requestId) != null )
	    {
            client.getLogger().logMessage(cMapId,methodName,"request already in progress",2);
            client.getLogger().logMessage(cMapId,methodName,"leaving",2);
	    return;
	    }
	// keep track of this request
	_collaborationRequests.put( requestId, requestId );
	// get the map we have open
	CMapWnd cmapWnd = getCMapWnd( evt.getCMapId() );
	// construct the message
	String userDescription = evt.getRequestingClientUserName();
	// create the dialog to ask for permission to collaborate
	StartCollaborationDialog startCollDialog = new StartCollaborationDialog(cmapWnd, (CMapSettings)_core.getAppSettings(),
						       userDescription,
						       evt.getRequestingClientUserName(),
						       evt.hasSessionStarted());
	if ( startCollDialog.attemptCollaboration() )
	    client.setCollaborationUserName(startCollDialog.getCollaborationUserName());
	// make reply
	makeReplyToClient(client,evt,startCollDialog.attemptCollaboration());

	// remove the mapping from the table
	_collaborationRequests.remove( requestId );

	// if the answer was negative no collaboration sessions started for this client ...
	// and if all the requests we made have been answered...
	// it means that we are not doing anything dealing with clients ... so clean up
        if ( (startCollDialog.attemptCollaboration() == false) &&
	     (client.isCmapUnderCollaboration() == false ) &&
	     (_collaborationRequests.isEmpty() == true) )
            {
	    // The client is dropped only when the user declined, no session is running on this map and
	    // no other request is still waiting for an answer. Only then is its logger closed.
	    client.endCollaboration(false);
	    _clients.remove( cMapId );
	    client.getLogger().logMessageAndClose(cMapId,methodName,"leaving",2);
	    }
	else
	    client.getLogger().logMessage(cMapId,methodName,"leaving",2);
	}

    public void makeReplyToClient(CollaborationClient client, CollaborationReqToClientEvt evt, boolean result)
	{
	String methodName = "CollaborationMod::makeReplyToClient";

	ObjectId cMapId = evt.getCMapId();

	CollaborationLogger logger = client.getLogger();
        logger.logMessage(cMapId,methodName,"entered",2);
	// create the event handler
	_storableEvtHandler = new CollaborationStorableEventHandler(_core,this,client.getCollaborationUserName());
	// create the reply evt
	CollaborationReplyFromClientEvt collEvt = new CollaborationReplyFromClientEvt(this, evt.getServerId(), evt.getCMapId(),
										evt.getRequestingClientId(), evt.getLockOwnerClientId(),
										result);
	try
	    {
	    logger.logMessage(cMapId,methodName,"about to post CollaborationReplyFromClientEvt", 2 );
	    _core.postModuleEvt(collEvt);
	    }
	catch (Exception e)
	    {
            logger.logMessage(cMapId,methodName,"caught exception - ",e,4);
	    e.printStackTrace();
	    System.out.println("CollaborationMod :: Exception while trying to post collaboration reply event.");
	    }
        logger.logMessage(cMapId,methodName,"leaving",2);
	}


    // we get this event when the service has an answer for a request we have made
    public void handleCollaborationReplyFromServiceEvt( CollaborationReplyFromServiceEvt evt )
	{
	String methodName = "CollaborationMod::handleCollaborationReplyFromServiceEvt";

	// get cMapId
	ObjectId cMapId = evt.getCMapId();
	// get the client
	CollaborationClient client = (CollaborationClient)_clients.get(cMapId);

	// Cancelling the progress dialog already reposts the lock reply and removes the client, so a
	// reply arriving afterwards stops here or at the dialog check below.
	if( client == null ) return;

	CollaborationLogger logger = client.getLogger();
        logger.logMessage(cMapId,methodName,"entered",2);
	// get the concept map
	ConceptMap cMap = client.getCmapComponent().getGraphicalConceptMapRef().getConceptMapRef();
	// get the get resource lock evt from the trans (if there is one)
	GetResourceLockRepEvt lockEvt = (GetResourceLockRepEvt)cMap.getTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
	// if we found the trans ... remove it from the cmap
	if ( lockEvt != null )
	    cMap.removeTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
	// check if we still have the dialog up.. if the user cancelled the progress dialog then return
	// right away
	if ( getProgressDialog(cMapId) == null )
	    return;
	// since we still have the dialog up... dispose it
	disposeProgressDialog(cMapId);
	// boolean flag that indicates if after handling the message we must repost the event
	boolean repostEvt = true;
	// boolean flag that indicates if after handling the exception we must terminate the
	// collaboration session with the server
	boolean endCollaboration = true;
	// was there a failure, and if so was it a timeout or did we receive an exception
	// from the service?
	if ( evt._exception != null )
            {
	    logger.logMessage(cMapId,methodName,"received an exception in the reply - " + evt._exception,4);
	    evt._exception.printStackTrace();
	    // if we have an exception caused by incompatible versions (wrong collaboration service version)
	    // then put the error message in the untitled tab
	    if ( ((evt._exception instanceof ServiceRequestXcp) &&
		  (evt._exception.getCode() == 8)) ||
		 (evt._exception.getCode() == 7) ||
		 (evt._exception.getCode() == 99) )
		{
		// Codes 8 from a ServiceRequestXcp, 7 or 99 are treated as an incompatible service
		// version. No retry is offered, so both flags keep their true default and the lock reply
		// is reposted and the client ended.
		ObjectId serverId = evt.getServerId();
		StringBuffer failReason = new StringBuffer(_i18n.getString("incompatibleVersion1"));

		if ( serverId != null )
		    {
		    ServerInfo serverInfo = ServerList.getServerList().getServerInfo(serverId);
		    if ( serverInfo != null && serverInfo.getServerName() != null )
			{
			failReason.append(" ");
			failReason.append(_i18n.getString("incompatibleVersion2"));
			failReason.append(" ");
			failReason.append( serverInfo.getServerName() );
			}
		    }
		String message = failReason.toString();		    
		client.showConceptMapAsUntitled( _i18n.getString("unavailable"), message + ". " + _i18n.getString("saveAsOption"), 2 );
		}
	    else
		{
		// give the user the opportunity to re-do the request
		boolean tryAgain = handleFailedCollaborationAttempt( client, cMapId, lockEvt, _i18n.getString("failedConnection") );
		// A retry leaves both flags false, so the lock reply is neither reposted nor the client
		// ended; the client must stay in _clients for the retried reply to find it.
		repostEvt = endCollaboration = !tryAgain;
		}
            }
	else
	    {
	    // get the response we got from the collaboration service
	    int response = evt.getCollaborationResponse();
	    // if it was accepted
	    if ( response == 1 )
		{
		// Response 1 is accepted, 2 denied and 0 a timeout. Any other value leaves both flags
		// true, which reposts the lock reply and ends the client. Only the accepted case keeps the
		// client alive.
		handleCollaborationAcceptedResponse(client,cMapId,evt.getServerId(),evt.getLockOwnerClientId(),lockEvt);
		endCollaboration = false;
		}
	    // was it denied?
	    else if ( response == 2 )
		{
		handleCollaborationDeniedResponse(client,cMapId,lockEvt);
		repostEvt = true;
		endCollaboration = true;
		}
	    // was it a time out? ==> receiving clients did not respond in time
	    else if ( response == 0 )
		{
		boolean tryAgain = handleCollaborationTimeoutResponse(client,cMapId,lockEvt);
		// forward the get resource lock rep event only if the user
		// decided to cancel the operation
		repostEvt = endCollaboration = !tryAgain;
		}
	    }
	// if we have to repostEvt, do so
	if ( repostEvt )
	    {
	    repostGetResourceLockRepEvt( lockEvt );
	    }
	// check if we have to end collaboration
	if ( endCollaboration )
	    {
	    client.endCollaboration(false);
	    _clients.remove(cMapId);
	    logger.logMessageAndClose(cMapId,methodName,"leaving",2);
	    }
	else
	    logger.logMessage(cMapId,methodName,"leaving",2);
	}

    public void handleCMapChangedEvt( CMapEvt evt )
	{

	// get the client that is associated to this cmap
	ObjectId cMapId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
	CollaborationClient client = (CollaborationClient)_clients.get(cMapId);

	// if the cmap is not under collaboration or
	// the module that fired the event is the collaboration module then we get out of here
	if ( client != null &&
	     client.isCmapUnderCollaboration() &&
	     evt.getOriginatingModule() != this )
	    {
	    // Map events are queued and sent from a worker thread rather than the dispatcher thread.
	    // The worker exits once the queue is empty, and a new one is started on the next event if
	    // none is alive.
	    synchronized(_eventsVector)
		{
		addEventToVector(evt);
		// start the handler thread if it is not running
		if ( ( _evtHandlerThread == null ) || !_evtHandlerThread.isAlive() )
		    _evtHandlerThread = new EventHandlerThread(this);
		}
	    }
	}

    public void handleDrawingEvt(DrawingUpdateEvent dupEvt)
	{
	// get the resourceId
	ObjectId cMapId = dupEvt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
	CollaborationClient client = (CollaborationClient)_clients.get(cMapId);

	// if the cmap is under collaboration and the orignating module is not the collaboration module
	// then handle the event
	if ( client != null && client.isCmapUnderCollaboration() && dupEvt.getOriginatingModule() != this )
	    {
	    // Drawing updates are turned into actions and sent on the calling thread instead of going
	    // through the queue. The packet is named after the event class without its package.
	    EntityDrawingAction action = _storableEvtHandler.handleDrawingEvt(dupEvt);
	    // send the action to the server through the client
	    client.sendActionToServer(
		new Packet(getClassNameWithoutPackage(dupEvt.getClass()),
			   action, false, client.getNextSequenceNumber()), cMapId, _clientId);

	    }
	}

    //--------------------------- protected methods -----------------------------------

    protected String getClassNameWithoutPackage(Class cls)
        {
        // Relies on Class.toString starting with "class " and Package.toString with "package ",
        // which is two characters longer. For nlk.event.drawing.DrawingUpdateEvent the package
        // string has length 25, so the substring starts at 24, just past the last dot, and gives
        // "DrawingUpdateEvent".
        return cls.toString().substring(cls.getPackage().toString().length()-1,cls.toString().length());
        } //getClassNameWithoutPackage

    protected String getClientIPAddress()
	{
	return _clientIP;
	}

    protected Hashtable getLockTokens()
	{
	return _lockTokens;
	}

    protected CoreProgressDialog getProgressDialog( ObjectId id )
	{
	return (CoreProgressDialog)_progressDialogs.get( id );
	}

    protected void disposeProgressDialog( ObjectId id )
	{
	// A dialog must be registered for the id. Both table entries are removed before the dialog is
	// disposed.
	CoreProgressDialog dialog = (CoreProgressDialog)_progressDialogs.remove(id);
	// remove the id
	_progressDialogIds.remove(dialog);
	dialog.dispose();
	}

    protected void registerForCmapChangedEvents()
	{
	int priority = 5;

	_core.registerForModuleEvt(this,new CMapEntityDeselectedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapEntitySelectedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapEntityAddedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapEntityModifiedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapEntityDeletedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapModifiedLayoutEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapBigNodeExpandedStateChangedEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapDraggingEntityEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapDroppedEntityEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapDraggingVectorOfEntitiesEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapDroppedVectorOfEntitiesEvt(),this,"handleCMapChangedEvt",priority);
	_core.registerForModuleEvt(this,new CMapEntityReplacedEvt(),this,"handleCMapChangedEvt",priority);
	}

    protected void unregisterForCmapChangedEvents()
	{

	try
	    {
	    _core.unregisterForModuleEvt(new CMapEntityDeselectedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapEntitySelectedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapEntityAddedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapEntityModifiedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapEntityDeletedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapModifiedLayoutEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapBigNodeExpandedStateChangedEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapDraggingEntityEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapDroppedEntityEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapDraggingVectorOfEntitiesEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapDroppedVectorOfEntitiesEvt(),this,"handleCMapChangedEvt");
	    _core.unregisterForModuleEvt(new CMapEntityReplacedEvt(),this,"handleCMapChangedEvt");
	    }
	catch (InvalidEvtHandlerXcp xcp)
	    {
	    System.out.println("CollaborationMod::unregisterForCmapChangedEvents: failed to unregister handler");
	    xcp.printStackTrace();
	    }
	catch (InvalidModuleEvtXcp xcp)
	    {
	    System.out.println("CollaborationMod::unregisterForCmapChangedEvents: failed to unregister handler");
	    xcp.printStackTrace();
	    }
	}


    //----------- private methods --------------------------------------------

    private void repostGetResourceLockRepEvt(GetResourceLockRepEvt evt)
	{
	try
	    {
	    _core.postModuleEvtBypassInterceptors( evt );
	    }
	catch (Exception e)
	    {
	    System.out.println("CollaborationMod::repostGetResourceLockRepEvt: Exception while reposting GetResourceLockRepEvt");
	    e.printStackTrace();
	    }
	}


    private void handleCollaborationAcceptedResponse(CollaborationClient client, ObjectId cMapId, ObjectId serverId,
						     ObjectId collaboratingClientId, GetResourceLockRepEvt evt)
	{
	String methodName = "CollaborationMod::handleCollaborationAcceptedResponse";
	CollaborationLogger logger = client.getLogger();

	logger.logMessage(cMapId,methodName,"entered",2);

	// the collaboration started ok... so drop the exception in the event
	evt._exception = null;
	// display a progress dialog while connecting to the session
	createAndShowProgressDialog(cMapId,_i18n.getString("startCollaboration"), _i18n.getString("acceptAndRetrieve") );
	// tell the client to connect to the service
	logger.logMessage(cMapId,methodName,"about to call connectToCollaborationService", 2 );
	client.connectToCollaborationService(serverId);
	logger.logMessage(cMapId,methodName,"about to call connectClientToSession",2 );
	// tell the client to connect to the session
	client.connectClientToSession( cMapId, _clientId, collaboratingClientId );
	logger.logMessage(cMapId,methodName,"leaving",2 );
	}


    private void handleCollaborationDeniedResponse(CollaborationClient client,ObjectId cMapId, GetResourceLockRepEvt evt)
	{
	String methodName = "CollaborationMod::handleCollaborationDeniedResponse";
	CollaborationLogger logger = client.getLogger();

	logger.logMessage(cMapId,methodName,"entered",2);

	// drop the event's exception
	evt._exception = null;
	// The denied case also clears the exception; the map is then shown as untitled with the
	// save-as hint, and the caller reposts the reply and ends the client.
	String message = _i18n.getString("collaborationDenied") + ' ' + _i18n.getString("saveAsOption");
	// put the message in the untitled cmap
	client.showConceptMapAsUntitled( _i18n.getString("unavailable"), message, 2 );

	logger.logMessage(cMapId,methodName,"leaving",2);
	}

    private boolean handleCollaborationTimeoutResponse(CollaborationClient client,ObjectId cMapId, GetResourceLockRepEvt evt)
	{
	return handleFailedCollaborationAttempt( client, cMapId, evt, _i18n.getString("requestTimeout") );
	}

    private boolean handleFailedCollaborationAttempt(CollaborationClient client,ObjectId cMapId, GetResourceLockRepEvt evt,String message)
	{
	String methodName = "CollaborationMod::handleCollaborationTimeoutResponse";
	CollaborationLogger logger = client.getLogger();
	logger.logMessage(cMapId,methodName,"entered",2);

	String[] options = new String[] {_i18n.getString("yes"),_i18n.getString("no") };
	// Index 0 is the first option, "yes". Any other result, including closing the message, counts
	// as no.
	int result = CoreOptionPane.showMessage( client.getCmapComponent().getContainingCoreWnd(),
						 _i18n.getString("unavailable"),	
						 message +
						 _i18n.getString("tryAgain"),
						 options, options[0],
						 2);
	// if the users chooses to try again... repost the collaboration evt
	if ( result == 0 )
	    {
	    // repost the getResourceLockEvt with the flag COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY=true
	    GetResourceLockEvt lockEvt = (GetResourceLockEvt)evt.getOriginatingEvt();
	    lockEvt.putTrans( COLLABORATION_GET_RESOURCE_LOCK_EVT_KEY, "true" );
	    try
		{
		// Posted through the interceptors on purpose, so interceptGetResourceLockEvt adds the
		// running key again and the reply comes back through interceptGetResourceLockRepEvt, where
		// the trans flag sends it straight to makeRequestToService.
		_core.postModuleEvt( lockEvt );
		}
	    catch (Exception e)
		{
		System.out.println("CollaborationMod:: Exception while interceptingCreateResourceAndGetLockRepEvt and placing CollaborationRunningKey");
		}
	    logger.logMessage(cMapId,methodName,"leaving",2);
	    return true;
	    }

	logger.logMessage(cMapId,methodName,"leaving",2);
	return false;
	}


    private void createAndShowProgressDialog(ObjectId cMapId, String caption, String message)
	{
	CoreProgressDialog dialog = new CoreProgressDialog(caption, message, "", 1, getCMapWnd(cMapId), true);
	dialog.addCancelActionListener( new ActionListener()
	  {
	  public void actionPerformed(ActionEvent evt)
	      {
	      // get the dialog
	      CoreProgressDialog dialog = (CoreProgressDialog)SysUtils.getParentWindow( (Component)evt.getSource() );
	      handleProgressDialogCancelled(dialog);
	      }
	  });

	// Both tables are kept in step. The dialog is stored under its map id, and the map id under
	// the dialog, so the cancel listener can get back to the map.
	_progressDialogs.put( cMapId, dialog );
	_progressDialogIds.put( dialog, cMapId );
	dialog.showDialog(1, true );
	}

    // this method will be called if we receive the progress dialog canceled event
    // when this method gets called, it means that the client HAS TO be under collaboration.. so we tell it to
    // finish the collaboration attempt
    private void handleProgressDialogCancelled(CoreProgressDialog dialog)
	{
	// get the cmap id
	ObjectId cMapId = (ObjectId)_progressDialogIds.get(dialog);
	// dispose the dialog
	disposeProgressDialog(cMapId);
	// finish the collaboration
	CollaborationClient client = (CollaborationClient)_clients.get(cMapId);

	// get the resource lock rep event
	ConceptMap cMap = client.getCmapComponent().getGraphicalConceptMapRef().getConceptMapRef();
	GetResourceLockRepEvt lockEvt = (GetResourceLockRepEvt)cMap.getTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
	if ( lockEvt != null )
	    {
	    cMap.removeTrans(GET_RESOURCE_LOCK_REP_EVT_KEY);
	    // add an exception to the event which indicates that the user canceled the dialog
	    lockEvt._exception = new ResioXcp(30, "");
	    // Clears the same relock marker that handleMapSaved places, so a cancelled attempt leaves
	    // none behind.
	    cMap.getResourceInfoRef().removeTrans( "CMVM_REQUESTED_LOCK_TOKEN" );
	    repostGetResourceLockRepEvt( lockEvt );
	    }
	client.endCollaboration();
	_clients.remove(cMapId);
	}

    private CMapWnd getCMapWnd( ObjectId cMapId )
	{
        // Returns the first window whose focused map has the given id. Any exception while
        // scanning is logged and gives null, the same as no match.
        try
            {
            // don't just use the container, we must check the whole vector for a coincidence
            Enumeration wndEnumeration = _core.getAllWndInstances("CMapWnd");
            while ( wndEnumeration.hasMoreElements() )
                {
                CMapWnd wnd = (CMapWnd)wndEnumeration.nextElement();
                // get the resource Id of the currently edited cmap
                ObjectId cMapResId =  wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
                // if it is equal to the one we're looking for
                if ( cMapResId.equals(cMapId) )
                    {
		    return wnd;
		    }
                }
            }
        catch (Exception e)
            {
            System.out.println("CollaborationMod :: Exception while getting all window instances from core.");
            e.printStackTrace();
            }
	return null;
	}


    // ------------------ methods for handling of cmap changed events -------------------------

    // events are added to the _eventsVector so they can be treated in the
    // _evtHandlerThread thread
    private void addEventToVector(CMapEvt evt)
	{
	synchronized(_eventsVector)
	    {
	    _eventsVector.addElement(evt);
	    }
	}

    private CMapEvt getEventFromVector()
	{
	synchronized(_eventsVector)
	    {
	    // Events are taken from the front, so actions reach the server in the order the events
	    // were queued.
	    return (CMapEvt)_eventsVector.remove(0);
	    }
	}

    private boolean isEventVectorEmpty()
	{
	synchronized(_eventsVector)
	    {
	    return _eventsVector.isEmpty();
	    }
	}

    /**
     * Save-dialog filter that shows directories and ".txt" files of any case.
     */
    private class ChatFileFilter extends FileFilter
    {
      public boolean accept(File f)
      {
          // Directories are accepted so the user can navigate in the save dialog.
          if (f.isDirectory()) {
              return true;
          }

          String ext = getFileExtension(f);
          if (ext != null) {
              if (ext.equals("txt"))  {
                      return true;
              } else {
                  return false;
              }
          }

          return false;

      }

      public String getDescription()
      {
          return _i18n.getString("filterDescription");
      }

	public String getFileExtension(File f)
	{
	    String ext = null;
	    String s = f.getName();
	    // For "notes.TXT" this gives "txt". For ".txt" or "notes." there is no extension and the
	    // result is null, because the dot must be neither the first nor the last character.
	    int i = s.lastIndexOf(".");

	    if (i > 0 &&  i < s.length() - 1) {
		ext = s.substring(i+1).toLowerCase();
	    }
	    return ext;
	}
    }

    // ------------------------ inner class that handles evts from the vector ---------------------
    private static class EventHandlerThread extends Thread
	{
	/**
	 * Worker that drains the module's event queue and sends one action per event. It ends when the
	 * queue is empty.
	 */
	private CollaborationMod _mod;

	public EventHandlerThread(CollaborationMod mod)
	    {
	    // start the thread
	    super();
	    _mod = mod;
	    // The constructor starts the thread itself, so creating an instance is all a caller does.
	    this.start();
	    }

	public void run()
	    {
	    CMapEvt evt;

	    while ( true )
		{
		synchronized(_mod._eventsVector)
		    {
		    if ( _mod.isEventVectorEmpty() )
			{
			_mod._evtHandlerThread = null;
			return;
			}
		    // get the evt from the vector
		    evt = _mod.getEventFromVector();
		    }
		// handle the event
		handleEvt(evt);
		}
	    }

	/**
	 * The event's own map id selects the client. Events matching none of the branches below, such
	 * as the dragging events, leave action null and send nothing.
	 */
	private void handleEvt(CMapEvt evt)
	    {
	    // if the evt is not valid then return
	    if ( evt._cmapComp == null || evt._cmapComp.getGraphicalConceptMapRef() == null )
		return;
	    // get the map id
	    ObjectId cMapId = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceId();
	    // get the client
	    CollaborationClient client = (CollaborationClient)_mod._clients.get(cMapId);
	    // if the cmap is not under collaboration then get out of here!
	    if ( !client.isCmapUnderCollaboration() ) return;
	    // if the originating module of the event is the collaboration mod it must not be handled of course
	    if ( evt.getOriginatingModule() == _mod ) return;
	    // create the action
	    Action action = null;
	    // check the event
	    if ( evt instanceof CMapModifiedLayoutEvt )
		action = _mod._storableEvtHandler.handleCMapModifiedLayoutEvt( (CMapModifiedLayoutEvt)evt );
	    else if ( evt instanceof CMapEntityReplacedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityReplacedEvt( (CMapEntityReplacedEvt)evt );
	    else if ( evt instanceof CMapEntityCtrlPtModifiedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityCtrlPtModifiedEvt( (CMapEntityCtrlPtModifiedEvt)evt );
	    else if ( evt instanceof CMapBigNodeExpandedStateChangedEvt )
		action = _mod._storableEvtHandler.handleCMapBigNodeExpandedStateChangedEvt( (CMapBigNodeExpandedStateChangedEvt)evt );
	    else if ( evt instanceof CMapBigNodeChildrenModifiedEvt )
		action = _mod._storableEvtHandler.handleCMapBigNodeChildrenModifiedEvt( (CMapBigNodeChildrenModifiedEvt)evt );
	    else if ( evt instanceof CMapEntityDeletedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityDeletedEvt( (CMapEntityDeletedEvt)evt );
	    else if ( evt instanceof CMapEntityDeselectedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityDeselectedEvt( (CMapEntityDeselectedEvt)evt );
	    else if ( evt instanceof CMapEntityModifiedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityModifiedEvt( (CMapEntityModifiedEvt)evt );
	    else if ( evt instanceof CMapEntitySelectedEvt )
		action = _mod._storableEvtHandler.handleCMapEntitySelectedEvt( (CMapEntitySelectedEvt)evt );
	    else if ( evt instanceof CMapEntityAddedEvt )
		action = _mod._storableEvtHandler.handleCMapEntityAddedEvt( (CMapEntityAddedEvt)evt );
	    else if ( evt instanceof CMapDroppedVectorOfEntitiesEvt )
		action = _mod._storableEvtHandler.handleCMapDroppedVectorOfEntitiesEvt( (CMapDroppedVectorOfEntitiesEvt)evt );
	    else if ( evt instanceof CMapDroppedEntityEvt )
		action = _mod._storableEvtHandler.handleCMapDroppedEntityEvt( (CMapDroppedEntityEvt)evt );
	    // if the action was not created then do nothing
	    if ( action != null )
		{
		// send the action to the collaboration server
		Packet packet = new Packet("",action,false,client.getNextSequenceNumber());
		// make the concept map consistent
		client.makeMapConsistent( evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef() );
		// send the action
		client.sendActionToServer( packet, cMapId, _mod._clientId );
		}
	    }
	}
    }
