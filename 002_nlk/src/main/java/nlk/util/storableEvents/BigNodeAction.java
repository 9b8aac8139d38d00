package nlk.util.storableEvents;

import java.util.Vector;

import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Records a change of a big node (a node holding other nodes): nodes added to or removed from it
 * (the entity vector holds their ids), or its expanded state changed.
 */
public class BigNodeAction extends Action
{
   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param nodeId id of the big node, may be null.
    * @param vNodeIds ids of the nodes added to or removed from the big node.
    */
   public BigNodeAction(String actionId, String clientUserName,
         ObjectId nodeId, Vector vNodeIds)
   {
      super(actionId, clientUserName, vNodeIds, TRANSIENT_VARIABLE_COUNT);
      _nodeId = nodeId;
   }

   /**
    * @param actionId type of action defined for this event.
    * @param clientUserName user name of the client who generated this event.
    * @param nodeId id of the big node.
    * @param bExpanded whether the big node is now expanded.
    */
   public BigNodeAction(String actionId, String clientUserName,
         ObjectId nodeId, boolean bExpanded)
   {
      this(actionId, clientUserName, nodeId, new Vector());
      _expanded = bExpanded;
   }

   public ObjectId getNodeId()
   {
      return _nodeId;
   }

   public boolean isNodeExpanded()
   {
      return _expanded;
   }

   public void updateHashtable()
   {
      super.updateHashtable();
      if (_nodeId != null)
      {
         put(NODE_ID_KEY, _nodeId);
      }
      put(EXPANDED_KEY, new Boolean(_expanded));
   }

   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _nodeId = (ObjectId) get(NODE_ID_KEY);
      _expanded = ((Boolean) get(EXPANDED_KEY)).booleanValue();
   }

   private transient ObjectId _nodeId;
   private transient boolean _expanded;
   private static final String NODE_ID_KEY = "node_id";
   private static final String EXPANDED_KEY = "expanded";
   private static final int TRANSIENT_VARIABLE_COUNT = 2;
   private static final long serialVersionUID = 1L;
}
