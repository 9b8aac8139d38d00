package nlk.event.SynchCollab;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

/**
 * This event notifies that a new session master has been
 * determined.
 */
public class CollaborationSessionMasterChangedEvt
   extends ModuleEvt{

   /**
    * Creates a new instance of this class.
    */
   public CollaborationSessionMasterChangedEvt(){
      // The no-argument constructor creates the event with a null module and null ids.
      super(null);
   }

   /**
    * Creates a new instance of this class.
    * @param module
    */
   public CollaborationSessionMasterChangedEvt(Module module){
      super(module);
   }

   /**
    * Creates a new instance of this class.
    * @param module module creating this event
    * @param sessionMasterId id of the client promoted as
    *         session master.
    *  @param cmapResId id of the resource with the cmap in it
    *        that this session is managing.
    */
   public CollaborationSessionMasterChangedEvt(
         Module module,
         ObjectId sessionMasterId,
         ObjectId cmapResId){
      // This is a plain ModuleEvt with no table. Both ids are kept as ordinary fields, and both
      // are required.
      super(module);
      if( sessionMasterId == null ){
         throw new NullPointerException("sessionMasterId");
      }
      if( cmapResId == null ){
         throw new NullPointerException("cmapResId");
      }
      // The ids are stored as given; nothing is copied.
      _sessionMasterId = sessionMasterId;
      _cmapResId = cmapResId;
   }

   /** @return session master id */
   public ObjectId getSessionMasterId(){
      return _sessionMasterId;
   }
   /** @return the cmap */
   public ObjectId getCmapResId(){
      return _cmapResId;
   }


   /** cmt id of client promoted as session master */
   private ObjectId _sessionMasterId;
   /** cmt id of the resource with the cmap in it being managed */
   private ObjectId _cmapResId;
}
