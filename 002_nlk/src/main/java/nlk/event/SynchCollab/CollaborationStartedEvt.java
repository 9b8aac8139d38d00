package nlk.event.SynchCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * This event is sent to the interested modules when a collaborative
 * session over a given map has started.
 */
public class CollaborationStartedEvt
   extends ModuleEvt{

   /**
    * Creates a new instance of this class
    */
   public CollaborationStartedEvt(){
      // The no-argument constructor leaves the module and both ids null.
      super(null);
   }

    /**
     * Creates a new instance of this class
     */
   public CollaborationStartedEvt(Module module){
      super(module);
   }

   /**
    * Creates a new instance of this class
    * @param module the module notifying about
    *        the event.
    * @param mapId the id (ObjectId) of the map over
    *         which the collaboration has started.
    * @param sessionMasterId ObjectId of the session master
    *         client for this collaboration.
    */
   public CollaborationStartedEvt(
         Module module,
         ObjectId mapId,
         ObjectId sessionMasterId){

      // This is a plain ModuleEvt with no table. The map id and the session master id are both
      // required.
      super(module);
      if( mapId == null ){
         throw new NullPointerException("mapId");
      }
      if( sessionMasterId == null ){
         throw new NullPointerException("sessionMasterId");
      }

      // The ids are stored as given. No setters exist, so they stay fixed after construction.
      _mapId = mapId;
      _sessionMasterId = sessionMasterId;
   }

   /**
    * Returns the id of the collaborating map
    */
   public ObjectId getMapId(){
      return _mapId;
   }
   /**
    * Returns the id of the session master client for
    * this collaboration.
    */
   public ObjectId getSessionMasterId(){
      return _sessionMasterId;
   }

   /** id of the collaborating map */
   private ObjectId _mapId;
   /** id of the client acting as the session master */
   private ObjectId _sessionMasterId;

}
