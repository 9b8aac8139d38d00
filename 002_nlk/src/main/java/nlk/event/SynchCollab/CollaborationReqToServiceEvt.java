package nlk.event.SynchCollab;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * This event is used to request authorization
 * for collaborating over an specific cmap.
 */
public class CollaborationReqToServiceEvt
   extends ServiceRequestEvt{

   /**
    * Creates a new instance of this class.
    */
   public CollaborationReqToServiceEvt(){
   }

   /**
    * Creates a new instance of this class.
    */
   public CollaborationReqToServiceEvt(Module module){
      // Only the module is set. The fields stay null until updateTransients fills them.
      super(module);
   }

   /**
    * Creates a new instance of this class.
    */
   public CollaborationReqToServiceEvt(
         Module module,
         String requestClientUserName,
         ObjectId requestId,
         ObjectId cmapUid,
         ObjectId requestingClientUid,
         ObjectId lockOwnerClientUid,
         String cmapName){

      // Unlike the other request events here, the first argument is a
      // CollaborationReplyFromServiceEvt, not a plain ServiceRequestRepEvt.
      super(
            new CollaborationReplyFromServiceEvt(),
            module,
            requestId,
            "CollaborationService",
            "CollaborationRequestToService",
            null
         );

      // All five arguments besides module and requestId are required, the lock owner id included.
      if( requestClientUserName == null ){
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

      if( cmapName == null ){
         throw new NullPointerException("mapName");
      }

      // The arguments are stored as given; nothing is copied.
      _requestingClientUserName = requestClientUserName;
      _cmapId = cmapUid;
      _requestingClientId = requestingClientUid;
      _lockOwnerClientId = lockOwnerClientUid;
      _cmapName = cmapName;
   }

   /** @return the cmap id value */
   public ObjectId getCMapId(){
      return _cmapId;
   }
   /** @return requesting client id cmt */
   public ObjectId getRequestingClientId(){
      return _requestingClientId;
   }
   /** @return current lock owner id cmt */
   public ObjectId getLockOwnerClientId(){
      return _lockOwnerClientId;
   }
   /** @return the requesting client user name */
   public String getRequestingClientUserName(){
      return _requestingClientUserName;
   }
   /** @return the map name */
   public String getCMapName(){
      return _cmapName;
   }


   /** @see ServiceRequestEvt#updateHashtable */
   public void updateHashtable() {
      // The superclass entries are written first. Null fields, possible only after the short
      // constructors, are left out.
      super.updateHashtable();

      if( _requestingClientUserName != null ){
         put(REQUESTING_CLIENT_USER_NAME_KEY,
               _requestingClientUserName);
      }
      if( _cmapId != null ){
      	put(CMAP_ID_KEY, _cmapId);
      }
      if( _requestingClientId != null ){
         put(REQUESTING_CLIENT_ID_KEY, _requestingClientId);
      }
      if( _lockOwnerClientId != null ){
         put(LOCK_OWNER_CLIENT_ID_KEY, _lockOwnerClientId);
      }
      if( _cmapName != null ){
         put(CMAP_NAME_KEY, _cmapName);
      }
   }

   /** @see ServiceRequestEvt#updateTransients */
   public void updateTransients()
               throws IncompatibleVersionXcp,
                      EssentialFieldMissingXcp,
                      VersionMismatchXcp{
      // Every field here is a reference, so no unboxing is needed and an absent key gives a null
      // field.
      super.updateTransients();
      _requestingClientUserName =
         (String)get(REQUESTING_CLIENT_USER_NAME_KEY);

      _cmapId = (ObjectId)get(CMAP_ID_KEY);

      _requestingClientId =
         (ObjectId)get(REQUESTING_CLIENT_ID_KEY);

      _lockOwnerClientId =
         (ObjectId)get(LOCK_OWNER_CLIENT_ID_KEY);

      _cmapName =
        (String)get(CMAP_NAME_KEY);
   }

   /** User name of the user  requesting collaboration*/
   private transient String _requestingClientUserName;
   /** cmt id of the cmap to collab on */
   private transient ObjectId _cmapId;
   /** cmt id of the client requesting the collaboration */
   private transient ObjectId _requestingClientId;
   /** cmt id of the owner lock of the CMAP */
   private transient ObjectId _lockOwnerClientId;
   /** cmt name of the map */
   private transient String _cmapName;

   private static final String REQUESTING_CLIENT_USER_NAME_KEY =
      "requesting_client_user_name";
   private static final String CMAP_ID_KEY = "cmap_id";
   private static final String REQUESTING_CLIENT_ID_KEY = "requesting_client_id";
   private static final String LOCK_OWNER_CLIENT_ID_KEY = "lock_owner_client_id";
   /**
    * This key is "cmap_name", while the client-side events use "map_name" for the name.
    */
   private static final String CMAP_NAME_KEY =	"cmap_name";

   /**
    * Changing this value makes instances serialized with the old value unreadable.
    */
   private static final long serialVersionUID = -2902178846835845391L;

}
