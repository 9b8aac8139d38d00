package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Records the visible c-map replaced by another one; undoing it puts the recorded map back.
 */
public class ReplaceCMapAction extends Action
{
   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param cmap the c-map shown instead.
    */
   public ReplaceCMapAction(String actionId, String clientUserName, ConceptMap cmap)
   {
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      if (cmap == null)
      {
         throw new NullPointerException("cmap");
      }
      _cmap = cmap;
   }

   public void updateHashtable()
   {
      super.updateHashtable();
      put(CMAP_KEY, _cmap);
   }

   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _cmap = (ConceptMap) get(CMAP_KEY);
   }

   private transient ConceptMap _cmap;
   private static final String CMAP_KEY = "cmap";
   private static final int TRANSIENT_VARIABLE_COUNT = 1;
   private static final long serialVersionUID = 1L;
}
