package nlk.util.storableEvents;

import java.util.Vector;

/**
 * Records entities deleted from a c-map; the entity vector holds their ids.
 */
public class EntityDeletedAction extends Action
{
   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param vEntityIds ids of the entities concerned.
    */
   public EntityDeletedAction(String actionId, String clientUserName, Vector vEntityIds)
   {
      super(actionId, clientUserName, vEntityIds, TRANSIENT_VARIABLE_COUNT);
   }

   private static final int TRANSIENT_VARIABLE_COUNT = 0;
   private static final long serialVersionUID = 1L;
}
