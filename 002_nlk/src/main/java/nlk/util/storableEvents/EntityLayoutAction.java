/*
 * Holds a change of a c-map's layout as six vectors: the canvas, node and connection information,
 * each before and after. The vectors sit in transient fields. updateHashtable copies them into the
 * action's table under fixed keys, and updateTransients reads them back from it, so both methods
 * must use the same six keys. The getters return the stored vectors themselves, not copies.
 */
package nlk.util.storableEvents;

import java.util.Vector;

import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Records a change of a c-map's layout: the canvas size, and the node and connection layout
 * information, before and after.
 */
public class EntityLayoutAction extends Action
{
   public EntityLayoutAction(String actionId, String clientUserName,
         Vector prevCanvasInfo, Vector newCanvasInfo, Vector prevNodes,
         Vector newNodes, Vector prevEdges, Vector newEdges)
   {
      // The entity vector is left empty because the layout data travels in the six fields. The
      // count handed to the base class matches those six fields.
      super(actionId, clientUserName, new Vector(), TRANSIENT_VARIABLE_COUNT);
      _prevCanvasInfo = prevCanvasInfo;
      _newCanvasInfo = newCanvasInfo;
      _prevNodes = prevNodes;
      _newNodes = newNodes;
      _prevEdges = prevEdges;
      _newEdges = newEdges;
   }

   public Vector getPrevCanvasInfo()
   {
      return _prevCanvasInfo;
   }

   public Vector getNewCanvasInfo()
   {
      return _newCanvasInfo;
   }

   public Vector getPrevNodes()
   {
      return _prevNodes;
   }

   public Vector getNewNodes()
   {
      return _newNodes;
   }

   public Vector getPrevEdges()
   {
      return _prevEdges;
   }

   public Vector getNewEdges()
   {
      return _newEdges;
   }

   /**
    * All six vectors are put, including a side that was passed as null, whatever put does with it.
    */
   public void updateHashtable()
   {
      super.updateHashtable();
      put(PREV_CANVAS_KEY, _prevCanvasInfo);
      put(NEW_CANVAS_KEY, _newCanvasInfo);
      put(PREV_NODES_KEY, _prevNodes);
      put(NEW_NODES_KEY, _newNodes);
      put(PREV_EDGES_KEY, _prevEdges);
      put(NEW_EDGES_KEY, _newEdges);
   }

   /**
    * Each vector is cast back from the entry under the same key that updateHashtable wrote, after
    * the base class has restored its own fields.
    */
   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      _prevCanvasInfo = (Vector) get(PREV_CANVAS_KEY);
      _newCanvasInfo = (Vector) get(NEW_CANVAS_KEY);
      _prevNodes = (Vector) get(PREV_NODES_KEY);
      _newNodes = (Vector) get(NEW_NODES_KEY);
      _prevEdges = (Vector) get(PREV_EDGES_KEY);
      _newEdges = (Vector) get(NEW_EDGES_KEY);
   }

   private transient Vector _prevCanvasInfo;
   private transient Vector _newCanvasInfo;
   private transient Vector _prevNodes;
   private transient Vector _newNodes;
   private transient Vector _prevEdges;
   private transient Vector _newEdges;
   private static final String PREV_CANVAS_KEY = "prev_canvas_info";
   private static final String NEW_CANVAS_KEY = "new_canvas_info";
   private static final String PREV_NODES_KEY = "prev_nodes";
   private static final String NEW_NODES_KEY = "new_nodes";
   private static final String PREV_EDGES_KEY = "prev_edges";
   private static final String NEW_EDGES_KEY = "new_edges";
   /**
    * Must equal the number of transient fields written and read above, which is six.
    */
   private static final int TRANSIENT_VARIABLE_COUNT = 6;
   private static final long serialVersionUID = 1L;
}
