package nlk.util.storableEvents;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Records entities added to a c-map. The entity vector holds copies of the added entities whose
 * references are stored as ids (CMapComponent.CloneAndConvertToIDs); the receiving side turns
 * them back into references (CMapComponent.ConvertIDsToRefs) before adding them.
 */
public class EntityAddedAction extends Action
{
   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param vEntities copies of the entities added.
    * @param bTransient whether the addition is transient (not kept as an undoable change).
    */
   public EntityAddedAction(String actionId, String clientUserName,
         Vector vEntities, boolean bTransient)
   {
      super(actionId, clientUserName, vEntities, TRANSIENT_VARIABLE_COUNT);
      _transient = bTransient;
   }

   /**
    * Returns whether the addition is transient.
    * 
    * @return the transient flag of the addition.
    */
   public boolean getTransientValue()
   {
      return _transient;
   }

   public void updateHashtable()
   {
      super.updateHashtable();
      put(TRANSIENT_KEY, new Boolean(_transient));
   }

   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _transient = ((Boolean) get(TRANSIENT_KEY)).booleanValue();
   }

   private transient boolean _transient;
   private static final String TRANSIENT_KEY = "transient";
   private static final int TRANSIENT_VARIABLE_COUNT = 1;
   private static final long serialVersionUID = 1L;
}
