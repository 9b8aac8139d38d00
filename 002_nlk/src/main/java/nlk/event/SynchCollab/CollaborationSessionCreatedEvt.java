package nlk.event.SynchCollab;

import core.base.Module;

import nlk.base.ObjectId;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.serviceRequest.ServiceRequestRepEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * CollaborationSessionCreatedEvt describes the event generated when a new collaborative
 * session is created.
 */
public class CollaborationSessionCreatedEvt
   extends ServiceRequestEvt{

   /**
    * Creates a new instance of this class.
    */
   public CollaborationSessionCreatedEvt(){
      // The no-argument constructor creates the event with a null module.
      super(null);
   }

   /**
    * Creates a new instance of this class.
    */
   public CollaborationSessionCreatedEvt(Module module){
      super(module);
   }

   /**
    * Creates a new instance of this class.
    * @param mapId ObjectId of the map over which the session
	*          has started a collaborative session.
    */
   public CollaborationSessionCreatedEvt(ObjectId mapId,ObjectId requestId){
      // The module is always null here. Only requestId and mapId come from the caller.
      super(
            new ServiceRequestRepEvt(),
            null,
            requestId,
            "CollaborationService",
            "CollaborationSessionCreated",
            null
         );

      // mapId is required. The other constructors leave it null.
      if( mapId == null ){
         throw new NullPointerException("mapId");
      }
      _mapId = mapId;
   }

   /**
	*  @return the id of the map over which the session has started.
	*/
   public ObjectId getMapId(){
      return _mapId;
   }


   /** @see ServiceRequestEvt#updateHashtable */
   public void updateHashtable() {
      super.updateHashtable();

      // A null id is left out of the table rather than stored.
      if( _mapId != null ){
         put(MAP_ID_KEY, _mapId);
      }
   }

   /** @see ServiceRequestEvt#updateTransients */
   public void updateTransients()
               throws IncompatibleVersionXcp,
                      EssentialFieldMissingXcp,
                      VersionMismatchXcp{
      super.updateTransients();
      // The id is restored by cast from the key written by updateHashtable.
      _mapId = (ObjectId)get(MAP_ID_KEY);
   }

   /** ObjectId of the map being used for the collaborative session */
   private transient ObjectId _mapId;

   /**
    * This key must match in updateHashtable and updateTransients.
    */
   private static final String MAP_ID_KEY = "map_id";

   private static final long serialVersionUID = -9193862538238628634L;
}
