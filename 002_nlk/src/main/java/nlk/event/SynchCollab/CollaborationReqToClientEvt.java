package nlk.event.SynchCollab;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * This event is used to notify AT THE CLIENT side about
 * a user requesting a collaborative session.
 */
public class CollaborationReqToClientEvt
   extends ServiceRequestEvt{

   /**
    * Creates a new instance of this class
    */
   public CollaborationReqToClientEvt(){
      // The no-argument constructor creates the event with a null module.
      super(null);
   }

   /**
    * Creates a new instance of this class.
    * @param module
    */
   public CollaborationReqToClientEvt(Module module){
      // Only the module is set. The fields stay null until updateTransients fills them.
      super(module);
   }

   /**
    * Creates a new instance of this class. The event is created
    * with a null module.
    */
   public CollaborationReqToClientEvt(
         String requestingClientUserName,
         ObjectId cmapUid,
         ObjectId requestId,
         ObjectId requestingClientUid,
         ObjectId lockOwnerClientUid,
         String serverIPAddress,
         String mapName,
         boolean hasSessionStarted){

      // The module passed on is always null here, but requestId is still forwarded, along with
      // "CollaborationService" and "CollaborationReqToClient".
      super(
            new ServiceRequestRepEvt(),
            null,
            requestId,
            "CollaborationService",
            "CollaborationReqToClient",
            null
         );

      // All six object arguments are required. hasSessionStarted is a primitive, so it always has
      // a value.
      if( requestingClientUserName == null ){
         throw new NullPointerException("requestClientName");
      }

      if( cmapUid == null ){
         throw new NullPointerException("mapId");
      }
      if( requestingClientUid == null ){
         throw new NullPointerException("requestClientId");
      }
      if( lockOwnerClientUid == null ){
      	 throw new NullPointerException("lockClientId");
      }

      if( serverIPAddress == null ){
         throw new NullPointerException("serverIP");
      }

      if( mapName == null ){
         throw new NullPointerException("mapName");
      }


      // The arguments are stored as given; nothing is copied.
      _requestingClientUserName = requestingClientUserName;
      _cmapId = cmapUid;
      _requestingClientId = requestingClientUid;
      _lockOwnerClientId = lockOwnerClientUid;
      _serverIPAddress = serverIPAddress;
      _mapName = mapName;
      _hasSessionStarted = hasSessionStarted;
   }


   /** @return the id value  */
   public ObjectId getCMapId(){
      return _cmapId;
   }
   /** @return the id value */
   public ObjectId getRequestingClientId(){
      return _requestingClientId;
   }
   /** @return the id value */
   public ObjectId getLockOwnerClientId(){
      return _lockOwnerClientId;
   }

   /** @return the usser name of the requesting client */
   public String getRequestingClientUserName(){
      return _requestingClientUserName;
   }

   /** @return the server IP address to which to connect to  */
   public String getServerIPAddress(){
      return _serverIPAddress;
   }
   /**
	* @return the name of the map for which collaboration is requested
	*/
   public String getCMapName(){
      return _mapName;
   }

   /**
	* @return TRUE if a session has already started
	*/
   public boolean hasSessionStarted(){
	  // Returns the flag set by the constructor or restored by updateTransients; it is false on
	  // instances built without it.
	  return _hasSessionStarted;
   }

   /** @see ServiceRequestEvt#updateHashtable */
   public void updateHashtable() {
      // The superclass entries are written first, then these keys are added to the same table.
      super.updateHashtable();

      // The null checks only matter for instances from the short constructors, whose fields were
      // never set.
      if( _cmapId != null ){
         put(CMAP_ID_KEY, _cmapId);
      }
      if( _requestingClientId != null ){
         put(REQUESTING_CLIENT_ID_KEY, _requestingClientId);
      }
      if( _lockOwnerClientId != null ){
         put(LOCK_OWNER_CLIENT_ID_KEY, _lockOwnerClientId);
      }
      if( _requestingClientUserName != null ){
         put(REQUESTING_CLIENT_USER_NAME_KEY,
               _requestingClientUserName);
      }
      if( _serverIPAddress != null ){
         put(SERVER_IP_ADDRESS_KEY, _serverIPAddress);
      }
      if( _mapName != null ){
         put(MAP_NAME_KEY, _mapName);
      }

      // The flag is always written, boxed as a Boolean.
      put(HAS_SESSION_STARTED_KEY,
            new Boolean(_hasSessionStarted));
   }

   /** @see ServiceRequestEvt#updateTransients*/
   public void updateTransients()
      throws IncompatibleVersionXcp,
            EssentialFieldMissingXcp,
            VersionMismatchXcp{

      // The superclass must restore its own state before these fields are read back.
      super.updateTransients();

      _cmapId =
         (ObjectId)get(CMAP_ID_KEY);

      _requestingClientId =
          (ObjectId)get(REQUESTING_CLIENT_ID_KEY);

      _lockOwnerClientId =
         (ObjectId)get(LOCK_OWNER_CLIENT_ID_KEY);

      _requestingClientUserName =
         (String)get(REQUESTING_CLIENT_USER_NAME_KEY);

      _serverIPAddress =
         (String)get(SERVER_IP_ADDRESS_KEY);

      _mapName =
         (String)get(MAP_NAME_KEY);

      // The unboxing relies on updateHashtable always storing this key.
      _hasSessionStarted =
         ((Boolean)get(HAS_SESSION_STARTED_KEY)).booleanValue();

   }


   /** cmt ObjectId of CMAP */
   private transient ObjectId _cmapId;
   /** cmt ObjectId of client requesting the collaboration */
   private transient ObjectId _requestingClientId;
   /** cmt ObjectId of the current LOCK owner if any */
   private transient ObjectId _lockOwnerClientId;
   /** cmt name of the user requesting collaboration*/
   private transient String _requestingClientUserName;
   /** cmt IP address of the collaboration server */
   private transient String _serverIPAddress;
   /** cmt name of the map for which is requested collaboration */
   private transient String _mapName;
   /** cmt TRUE if this event is received from a Session in which a SessionMaster has already joined */
   private transient boolean _hasSessionStarted;


   /**
    * These key strings must stay in step with updateHashtable and updateTransients in this class.
    * Renaming one loses that field.
    */
   private static final String CMAP_ID_KEY = "cmap_id";
   private static final String REQUESTING_CLIENT_ID_KEY = "requesting_client_id";
   private static final String LOCK_OWNER_CLIENT_ID_KEY = "lock_owner_client_id";
   private static final String REQUESTING_CLIENT_USER_NAME_KEY =
      "requesting_client_user_name";
   private static final String SERVER_IP_ADDRESS_KEY = "server_ip_address";
   private static final String MAP_NAME_KEY = "map_name";
   private static final String HAS_SESSION_STARTED_KEY = "has_session_started";

   /**
    * Changing this value makes instances serialized with the old value unreadable.
    */
   private static final long serialVersionUID = -6162993889892149323L;
}
