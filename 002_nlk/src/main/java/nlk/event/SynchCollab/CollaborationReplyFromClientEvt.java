package nlk.event.SynchCollab;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * This event is used to send the response to a collaboration request
 * received from the service.
 */
public class CollaborationReplyFromClientEvt
   extends ServiceRequestEvt{

   /**
    * Creates a new instance of this class
    */
   public CollaborationReplyFromClientEvt(){
   }

   /**
    * Creates a new instance of this class
    * @param module the module creating this event.
    */
   public CollaborationReplyFromClientEvt(Module module){
      super(module);
   }

   /**
    * Creates a new instance of this class
    * @param module the moduel creating this event.
    * @param cmapUid
    * @param requestingClientUid
    * @param lockOwnerClientUid
    * @param collaborationAccepted TRUE if the client would like
    *        to join the collaboration. FALSE otherwise.
    */
   public CollaborationReplyFromClientEvt(
         Module module,
         ObjectId requestId,
         ObjectId cmapUid,
         ObjectId requestingClientUid,
         ObjectId lockOwnerClientUid,
         boolean collaborationAccepted
      ){
      // The event is addressed to "CollaborationService" under the name
      // "CollaborationReplyFromClient", with a plain ServiceRequestRepEvt as the first argument.
      super(
            new ServiceRequestRepEvt(),
            module,
            requestId,
            "CollaborationService",
            "CollaborationReplyFromClient",
            null
         );

      // All three ids are required. The checks run only after super() has already run.
      if( cmapUid == null ){
         throw new NullPointerException("cmapId");
      }
      if( requestingClientUid == null ){
         throw new NullPointerException("requestingClientId");
      }
      if( lockOwnerClientUid == null ){
         throw new NullPointerException("lockOwnerClientId");
      }

      _cmapId = cmapUid;
      _requestingClientId =
         requestingClientUid;
      _lockOwnerClientId = lockOwnerClientUid;
      _collaborationAccepted = collaborationAccepted;
   }


   /** @return the id value */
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
   /** @return the authorized collaboration value */
   public boolean isCollaborationAccepted(){
      return _collaborationAccepted;
   }

   /** @see ServiceRequestEvt#updateHashtable */
   public void updateHashtable() {
      // The superclass entries are written first, then these keys are added to the same table.
      super.updateHashtable();

      // Ids are null only on instances built by the shorter constructors. In that case the key is
      // left out of the table.
      if( _cmapId != null ){
         put(CMAP_ID_KEY, _cmapId);
      }
      if( _requestingClientId != null ){
         put(REQUESTING_CLIENT_ID_KEY, _requestingClientId);
      }
      if( _lockOwnerClientId != null ){
         put(LOCK_OWNER_CLIENT_ID_KEY, _lockOwnerClientId);
      }


      // The flag is always written, boxed as a Boolean.
      put(COLLABORATION_ACCEPTED_KEY,
            new Boolean(_collaborationAccepted));
   }

   /** @see ServiceRequestEvt#updateTransients */
   public void updateTransients()
      throws IncompatibleVersionXcp,
            EssentialFieldMissingXcp,
            VersionMismatchXcp{
      super.updateTransients();

      // The fields are transient, so their values are restored here from the table entries written
      // by updateHashtable.
      _cmapId =
         (ObjectId)get(CMAP_ID_KEY);

      _requestingClientId =
         (ObjectId)get(REQUESTING_CLIENT_ID_KEY);
      _lockOwnerClientId =
         (ObjectId)get(LOCK_OWNER_CLIENT_ID_KEY);

      // The unboxing relies on updateHashtable always storing this key.
      _collaborationAccepted =
         ((Boolean)get(COLLABORATION_ACCEPTED_KEY)).booleanValue();
   }

   /** ObjectId of collaborative context map */
   private transient ObjectId _cmapId;
   /** ObjectId to the client that requested the collaboration */
   private transient ObjectId _requestingClientId;
   /** Objectid that identifies the client which has locked the COLLABORATIVE_CONTEXT_MAP */
   private transient ObjectId _lockOwnerClientId;
   /** TRUE if this client joined the collaboration. */
   private transient boolean _collaborationAccepted;

   /**
    * Writer and reader must use the same key strings. Renaming one here stops this field from
    * being read back.
    */
   private static final String CMAP_ID_KEY = "cmap_id";
   private static final String REQUESTING_CLIENT_ID_KEY = "requesting_client_id";
   private static final String LOCK_OWNER_CLIENT_ID_KEY = "lock_owner_client_id";
   private static final String COLLABORATION_ACCEPTED_KEY =
      "collaboration_accepted";

   /**
    * Changing this value makes instances serialized with the old value unreadable.
    */
   private static final long serialVersionUID = -6018850064386286259L;
}
