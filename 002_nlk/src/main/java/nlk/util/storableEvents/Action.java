package nlk.util.storableEvents;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.BaseStorableObject;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtAddedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtRemovedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapReplaceVisibleMapEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A storable record of one user action on a c-map. Its values live in transient fields.
 * updateHashtable copies them into the storage table, and updateTransients copies them back.
 * Subclasses pass the number of extra values they store, so the table is sized for the base and
 * the subclass together.
 */
public class Action extends BaseStorableObject
{
   /** Constant used to define entities being added. */
   public static final String ENTITY_ADDED_ACTION_ID = "001";

   /** Constant used to define entities being deleted. */
   public static final String ENTITY_DELETED_ACTION_ID = "002";

   /** Constant used to define entity's text being changed. */
   public static final String ENTITY_TEXT_MODIFIED_ACTION_ID = "101";

   /** Constant used to define entity's styles being changed. */
   public static final String ENTITY_STYLES_MODIFIED_ACTION_ID = "102";

   /** Constant used to define vector entity being moved. */
   public static final String ENTITY_VECTOR_LOCATION_MODIFIED_ACTION_ID = "103";

   /** Constant used to define entity being moved. */
   public static final String ENTITY_LOCATION_MODIFIED_ACTION_ID = "104";

   /** Constant used to define a change in c-map's layout being done. */
   public static final String ENTITY_LAYOUT_ACTION = "201";

   /** Constant used to define a control point location being changed. */
   public static final String CTRL_PT_LOCATION_MODIFIED = "301";

   /** Constant used to define a control point being removed. */
   public static final String CTRL_PT_REMOVED = "302";

   /** Constant used to define a control point being added. */
   public static final String CTRL_PT_ADDED = "303";

   /** Constant used to BigNode's expanded state changed. */
   public static final String BIG_NODE_EXPANDED_STATE_CHANGED = "401";

   /** Constant used to descrbie a vector of nodes being added to a big node. */
   public static final String VECTOR_OF_NODES_ADDED_TO_BIG_NODES = "402";

   /** Constant used to descrbie a vector of nodes being removed from a big node. */
   public static final String VECTOR_OF_NODES_REMOVED_FROM_BIG_NODES = "403";

   /** Constant used to describe a c-map being replaced. */
   public static final String ENTITY_REPLACE_ACTION_ID = "501";

   /** Constant used to describe an entity being selected. */
   public static final String ENTITY_SELECTED_ACTION_ID = "601";

   /** Constant used to describe an entity being deselected. */
   public static final String ENTITY_DESELECTED_ACTION_ID = "602";

   /** Constant used to describe an entity being dropped. */
   public static final String ENTITY_DROPPED_ACTION_ID = "603";

   /** Constant used to describe a vector of entities being dropped. */
   public static final String ENTITY_VECTOR_DROPPED_ACTION_ID = "604";

   /** Constant used to describe a drawing being done. */
   public static final String ENTITY_DRAWING_ACTION_ID = "605";

   /** Constant used to describe a set of styles being removed from an entity. */
   public static final String ENTITY_STYLES_REMOVED_ACTION_ID = "606";

   /** Constant used to describe a set of styles being added to an entity. */
   public static final String ENTITY_STYLES_ADDED_ACTION_ID = "607";

   /**
    * Returns true if the action is still in-the-making, that is more events are
    * being added to it; false otherwise.
    * 
    * @return true if the action is still in-the-making; false otherwise.
    */
   public boolean isMaking()
   {
      return _making;
   }

   /**
    * Returns the type of the event.
    * 
    * @return type identifying this event.
    */
   public String getActionId()
   {
      return _actionId;
   }

   /**
    * Returns the id of the event from where this action took place.
    * 
    * @return the id of the event from where this event originated.
    */
   public ObjectId getEventId()
   {
      return _eventId;
   }

   /**
    * Returns the name of the client user who generated the event.
    * 
    * @return the name of the client user who generated the event.
    */
   public String getClientUserName()
   {
      return _clientUserName;
   }

   /**
    * Returns a vector of entities which are being added to the c-map or deleted
    * from it.
    * 
    * @return a vector of entities which are being added to the c-map or deleted
    *         from it.
    */
   public Vector getVectorOfEntities()
   {
      return _vectorOfEntities.getVector();
   }

   /**
    * Returns the collection of undo actions.
    * 
    * @return the collection of undo actions.
    */
   public Vector getUndoActions()
   {
      // Stays null until setUndoActions is given a non-empty vector. Callers must handle a null
      // result.
      return _undoActions != null ? _undoActions.getVector() : null;
   }

   /**
    * Determines when this action was executed.
    * 
    * @return time when this action was executed.
    */
   public long getTime()
   {
      return _time;
   }

   /**
    * Sets a flag indicating whether this event is being modified or not.
    * 
    * @param making true if more events are added to this action; false
    *                 otherwise.
    */
   public void setMaking(boolean making)
   {
      _making = making;
   }

   /**
    * Sets the origin of this event.
    * 
    * @param eventId descibes the origin of the event.
    */
   public void setEventId(ObjectId eventId)
   {
      _eventId = eventId;
   }

   /**
    * Sets the user name of the client.
    * 
    * @param clientUserName user name of the client.
    */
   public void setClientUserName(String clientUserName)
   {
      _clientUserName = clientUserName;
   }

   /**
    * Sets the vector of undo actions.
    * 
    * @param vEvents vector of undo actions.
    * @param handler a class which will be used to create undo events.
    */
   public void setUndoActions(Vector vEvents, StorableEventHandler handler)
   {
      // A null or empty vector leaves any earlier undo list untouched. Otherwise the list is
      // rebuilt from scratch. Each recognised request event is turned into the matching "done"
      // event, and the handler builds the Action from it. Unrecognised event types, and handler
      // calls that return null, add nothing, so the list can end up shorter than vEvents or even
      // empty.
      if (vEvents != null && vEvents.size() >= 1)
      {
         Action action = null;
         _undoActions = new ExtVector();
         int size = vEvents.size();
         for (int i = 0; i < size; ++i)
         {
            action = null;
            if (vEvents.elementAt(i) instanceof CMapEvt)
            {
               CMapEvt evt = ((CMapEvt) vEvents.elementAt(i));
               if (evt instanceof CMapReplaceEntityEvt)
               {
                  CMapReplaceEntityEvt rep = (CMapReplaceEntityEvt) evt;
                  CMapEntityReplacedEvt newRep;
                  newRep = new CMapEntityReplacedEvt();
                  newRep._actionId = rep._actionId;
                  newRep._cmapComp = rep._cmapComp;
                  // The old and new entities are swapped relative to the request, so the replaced
                  // event runs the replacement the other way round.
                  newRep._ge = rep._geNew;
                  newRep._geNew = rep._ge;
                  newRep._name = rep._name;
                  action = handler.handleCMapEntityReplacedEvt(newRep);
               } else if (evt instanceof CMapModifyEntityCtrlPtEvt)
               {
                  // Only these three control point subtypes are converted. Any other
                  // CMapModifyEntityCtrlPtEvt yields no undo action.
                  if (evt instanceof CMapModifyEntityCtrlPtLocationEvt)
                  {
                     CMapModifyEntityCtrlPtLocationEvt cme;
                     cme = (CMapModifyEntityCtrlPtLocationEvt) evt;
                     CMapConnectionCtrlPtLocationModifiedEvt newEvt;
                     newEvt = new CMapConnectionCtrlPtLocationModifiedEvt();
                     newEvt._actionId = cme._actionId;
                     newEvt._ge = cme._ge;
                     newEvt._ctrlPt = cme._ctrlPt;
                     newEvt._name = cme._name;
                     newEvt._x = cme._x;
                     newEvt._y = cme._y;
                     action = handler.handleCMapEntityCtrlPtModifiedEvt(newEvt);
                  } else if (evt instanceof CMapAddEntityCtrlPtEvt)
                  {
                     CMapAddEntityCtrlPtEvt cme;
                     cme = (CMapAddEntityCtrlPtEvt) evt;
                     CMapConnectionCtrlPtAddedEvt newEvt;
                     newEvt = new CMapConnectionCtrlPtAddedEvt();
                     newEvt._actionId = cme._actionId;
                     newEvt._ge = cme._ge;
                     newEvt._ctrlPt = cme._ctrlPt;
                     newEvt._name = cme._name;
                     newEvt._x = cme._x;
                     newEvt._y = cme._y;
                     action = handler.handleCMapEntityCtrlPtModifiedEvt(newEvt);
                  } else if (evt instanceof CMapRemoveEntityCtrlPtEvt)
                  {
                     CMapRemoveEntityCtrlPtEvt cme;
                     cme = (CMapRemoveEntityCtrlPtEvt) evt;
                     CMapConnectionCtrlPtRemovedEvt newEvt;
                     newEvt = new CMapConnectionCtrlPtRemovedEvt();
                     newEvt._actionId = cme._actionId;
                     newEvt._ge = cme._ge;
                     newEvt._ctrlPt = cme._ctrlPt;
                     newEvt._name = cme._name;
                     // A removed control point has no location, so x and y are not copied.
                     action = handler.handleCMapEntityCtrlPtModifiedEvt(newEvt);
                  }
               } else if (evt instanceof CMapBigNodeExpandedStateChangedEvt)
               {
                  CMapBigNodeExpandedStateChangedEvt cme;
                  cme = (CMapBigNodeExpandedStateChangedEvt) evt;
                  // Unlike the other branches, this one passes the caller's own event to the
                  // handler. Its action id is overwritten with a fresh ObjectId, so the change is
                  // visible to whoever holds that event.
                  cme._actionId = new ObjectId();
                  action = handler.handleCMapBigNodeExpandedStateChangedEvt(cme);
               } else if (evt instanceof CMapAddNodeToBigNodeEvt)
               {
                  CMapAddNodeToBigNodeEvt cme;
                  cme = (CMapAddNodeToBigNodeEvt) evt;
                  CMapVectorOfNodesAddedToBigNodeEvt newEvt;
                  newEvt = new CMapVectorOfNodesAddedToBigNodeEvt();
                  newEvt._actionId = cme._actionId;
                  newEvt._cmapComp = cme._cmapComp;
                  newEvt._ge = cme._ge;
                  // The vector subtype is tested inside this branch because it is also a
                  // CMapAddNodeToBigNodeEvt. A single node is wrapped in a one-element vector, so
                  // the handler always receives a vector of nodes.
                  if (evt instanceof CMapAddVectorOfNodesToBigNodeEvt)
                  {
                     CMapAddVectorOfNodesToBigNodeEvt evtVector;
                     evtVector = (CMapAddVectorOfNodesToBigNodeEvt) cme;
                     newEvt._vNodes = evtVector._vNodes;
                  } else
                  {
                     newEvt._vNodes = new Vector<>();
                     newEvt._vNodes.add(cme._ge);
                  }
                  newEvt._geBigNode = cme._geBigNode;
                  newEvt._name = cme._name;
                  action = handler.handleCMapBigNodeChildrenModifiedEvt(newEvt);
               } else if (evt instanceof CMapRemoveVectorOfNodesFromBigNodeEvt)
               {
                  CMapRemoveVectorOfNodesFromBigNodeEvt cme;
                  cme = (CMapRemoveVectorOfNodesFromBigNodeEvt) evt;
                  CMapVectorOfNodesRemovedFromBigNodeEvt newEvt;
                  newEvt = new CMapVectorOfNodesRemovedFromBigNodeEvt();
                  newEvt._actionId = cme._actionId;
                  newEvt._cmapComp = cme._cmapComp;
                  newEvt._ge = cme._ge;
                  newEvt._geBigNode = cme._geBigNode;
                  newEvt._name = cme._name;
                  newEvt._vNodes = cme._vNodes;
                  action = handler.handleCMapBigNodeChildrenModifiedEvt(newEvt);
               } else if (evt instanceof CMapModifyEntityEvt)
               {
                  // Only these four subtypes of CMapModifyEntityEvt are converted. The two style
                  // branches copy neither the action id nor the name.
                  if (evt instanceof CMapModifyVectorOfEntitiesLocationEvt)
                  {
                     CMapModifyVectorOfEntitiesLocationEvt me;
                     me = (CMapModifyVectorOfEntitiesLocationEvt) evt;
                     CMapVectorOfEntitiesLocationModifiedEvt evtNew;
                     evtNew = new CMapVectorOfEntitiesLocationModifiedEvt();
                     evtNew._actionId = me._actionId;
                     evtNew._cmapComp = me._cmapComp;
                     evtNew._ge = me._ge;
                     evtNew._name = me._name;
                     evtNew._vEntities = me._vEntities;
                     evtNew._vExtPointValues = me._vExtPointValues;
                     evtNew._x = me._x;
                     evtNew._y = me._y;
                     action = handler.handleCMapEntityModifiedEvt(evtNew);
                  } else if (evt instanceof CMapModifyEntityTextEvt)
                  {
                     CMapModifyEntityTextEvt me;
                     me = (CMapModifyEntityTextEvt) evt;
                     CMapEntityTextModifiedEvt evtNew;
                     evtNew = new CMapEntityTextModifiedEvt();
                     evtNew._actionId = me._actionId;
                     evtNew._ge = me._ge;
                     evtNew._name = me._name;
                     evtNew._text = me._text;
                     action = handler.handleCMapEntityModifiedEvt(evtNew);
                  } else if (evt instanceof CMapAddStylesEvt)
                  {
                     CMapAddStylesEvt styles = (CMapAddStylesEvt) evt;
                     CMapEntityStylesAddedEvt sAdded;
                     sAdded = new CMapEntityStylesAddedEvt();
                     sAdded._ge = styles._ge;
                     sAdded._styles = styles._styles;
                     sAdded._bModifyDefault = styles._bModifyDefault;
                     action = handler.handleCMapEntityStylesModifiedEvt(sAdded);
                  } else if (evt instanceof CMapRemoveStylesEvt)
                  {
                     CMapRemoveStylesEvt styles = (CMapRemoveStylesEvt) evt;
                     CMapEntityStylesRemovedEvt sRemoved;
                     sRemoved = new CMapEntityStylesRemovedEvt();
                     sRemoved._ge = styles._ge;
                     sRemoved._styles = styles._styles;
                     sRemoved._bModifyDefault = styles._bModifyDefault;
                     action = handler.handleCMapEntityStylesModifiedEvt(sRemoved);
                  }
               } else if (evt instanceof CMapAddEntityEvt)
               {
                  CMapAddEntityEvt ae = (CMapAddEntityEvt) evt;
                  CMapVectorOfEntitiesAddedEvt nEvt;
                  nEvt = new CMapVectorOfEntitiesAddedEvt();
                  nEvt._actionId = ae._actionId;
                  nEvt._cmapComp = ae._cmapComp;
                  nEvt._name = ae._name;
                  // As with big nodes, a single entity is wrapped in a one-element vector, so the
                  // handler sees the same shape for one entity or many.
                  if (ae instanceof CMapAddVectorOfEntitiesEvt)
                  {
                     CMapAddVectorOfEntitiesEvt	newAEv;
                     newAEv = (CMapAddVectorOfEntitiesEvt) ae;
                     nEvt._vEntities = newAEv._vEntities;
                  } else
                  {
                     nEvt._vEntities = new Vector<>();
                     nEvt._vEntities.add(ae._ge);
                  }
                  nEvt._bTransient = ae._bTransient;
                  action = handler.handleCMapEntityAddedEvt(nEvt);
               } else if (evt instanceof CMapDeleteEntityEvt)
               {
                  CMapDeleteEntityEvt ae = (CMapDeleteEntityEvt) evt;
                  CMapVectorOfEntitiesDeletedEvt nEvt;
                  nEvt = new CMapVectorOfEntitiesDeletedEvt();
                  nEvt._actionId = ae._actionId;
                  nEvt._cmapComp = ae._cmapComp;
                  // Deleted events are always marked transient and carry no name. The add branch
                  // instead copies the transient flag from the request.
                  nEvt._bTransient = true;
                  if (ae instanceof CMapDeleteVectorOfEntitiesEvt)
                  {
                     CMapDeleteVectorOfEntitiesEvt newAEv;
                     newAEv = (CMapDeleteVectorOfEntitiesEvt) ae;
                     nEvt._vEntities = newAEv._vEntities;
                  } else
                  {
                     nEvt._vEntities = new Vector<>();
                     nEvt._vEntities.add(ae._ge);
                  }
                  action = handler.handleCMapEntityDeletedEvt(nEvt);
               } else if (evt instanceof CMapModifyLayoutEvt)
               {
                  CMapModifyLayoutEvt evtLayout = (CMapModifyLayoutEvt) evt;
                  CMapModifiedLayoutEvt me;
                  me = new CMapModifiedLayoutEvt();
                  me._actionId = evtLayout._actionId;
                  me._cmapComp = evtLayout._cmapComp;
                  me._name = evtLayout._name;
                  // The requesting event is kept by reference, and the map's _gcmap stands in as
                  // the entity.
                  me._modifyLayoutRequestingEvt = evtLayout;
                  me._ge = evtLayout._gcmap;
                  action = handler.handleCMapModifiedLayoutEvt(me);
               }
            } else if (vEvents.elementAt(i) instanceof CMapReplaceVisibleMapEvt)
            {
               CMapReplaceVisibleMapEvt revm;
               revm = (CMapReplaceVisibleMapEvt) vEvents.elementAt(i);
               action = new ReplaceCMapAction(getActionId(), null,
                     revm._cmap);
            }
            if (action != null)
            {
               _undoActions.addElement(action);
            }
         }
      }
   }

   /**
    * Sets the vector of undo actions.
    * 
    * @param vEvents vector of undo actions.
    */
   public void setUndoActions(Vector vEvents)
   {
      // This overload stores the elements exactly as given, with no conversion. As above, a null
      // or empty vector leaves the earlier list in place.
      if (vEvents != null && vEvents.size() >= 1)
      {
         _undoActions = new ExtVector();
         Enumeration en = vEvents.elements();
         while (en.hasMoreElements())
         {
            _undoActions.addElement(en.nextElement());
         }
      }
   }

   /**
    * Updates all the transitent variables to persistent ones for storage.
    * Should be called before storing an event.
    */
   public void updateHashtable()
   {
      // The base class must fill its part of the table first. Optional values are put only when
      // non-null, and updateTransients then reads them back as null.
      super.updateHashtable();
      put(MAKING_KEY, new Boolean(_making));
      if (_eventId != null)
      {
         put(EVENT_ID_KEY, _eventId);
      }
      put(ACTION_ID_KEY, _actionId);
      if (_clientUserName != null)
      {
         put(CLIENT_USER_NAME_KEY, _clientUserName);
      }
      put(VECTOR_OF_ENTITIES_KEY, _vectorOfEntities);
      if (_undoActions != null)
         put(UNDO_ACTIONS_KEY, _undoActions);
      put(TIME_KEY, new Long(_time));
   }

   /**
    * Updates all the persistent variables back to the transients. Should be
    * called after reading the storable object.
    * 
    * @exception EssentialFieldMissingXcp represents a necessary field missing
    *               from storable object`s storage when read back.
    * @exception IncompatibleVersionXcp represents a mismatch between storable
    *               objects` version and the values of a prior class.
    * @exception VersionMismatchXcp represents a mismatch between storable
    *               objects` version and the version this library expects.
    */
   public void updateTransients() throws EssentialFieldMissingXcp,
         IncompatibleVersionXcp, VersionMismatchXcp
   {
      super.updateTransients();
      // The making flag and the time are always written by updateHashtable. Unboxing therefore
      // assumes they are present, and a table without them fails with a NullPointerException.
      _making = ((Boolean) get(MAKING_KEY)).booleanValue();
      _eventId = (ObjectId) get(EVENT_ID_KEY);
      _actionId = (String) get(ACTION_ID_KEY);
      _clientUserName = (String) get(CLIENT_USER_NAME_KEY);
      _vectorOfEntities = (ExtVector) get(VECTOR_OF_ENTITIES_KEY);
      _undoActions = (ExtVector) get(UNDO_ACTIONS_KEY);
      _time = ((Long) get(TIME_KEY)).longValue();
   }

   /**
    * Creates a new empty action. Overriding objects should call this
    * constructor.
    * 
    * @param actionId defines the type of action taking place.
    * @param clientUserName describes the client which initiated this action.
    * @param vEntities vector of entities which is either being added or removed
    *                  from the c-map.
    * @param extraVarCount number of extra variables used by the override class.
    */
   public Action(String actionId, String clientUserName, Vector vEntities,
         int extraVarCount)
   {
      // The table size is this class's own values plus the subclass's. For example,
      // ControlPointAction asks for 7 + 4 = 11.
      super(TRANSIENT_VARIABLE_COUNT + extraVarCount);
      if (actionId == null)
      {
         throw new NullPointerException("actionId");
      }
      if (vEntities == null)
      {
         throw new NullPointerException("vEntities");
      }
      // A new action starts in-the-making until setMaking(false) is called.
      _making = true;
      _actionId = actionId;
      _clientUserName = clientUserName;
      // The entity list is held as an ExtVector built from the given vector, and
      // getVectorOfEntities hands back its inner Vector.
      _vectorOfEntities = new ExtVector(vEntities);
   }
   private transient boolean _making;
   private transient ObjectId _eventId = null;
   private transient String _actionId;
   private transient String _clientUserName;
   private transient ExtVector _vectorOfEntities;
   private transient ExtVector _undoActions;
   /**
    * Milliseconds since the epoch, taken at construction. A stored action gets its saved value
    * back through updateTransients.
    */
   private transient long _time = System.currentTimeMillis();

   private static final String MAKING_KEY = "making";
   private static final String EVENT_ID_KEY = "event_id";
   private static final String ACTION_ID_KEY = "action_id";
   private static final String CLIENT_USER_NAME_KEY = "client_user_name";
   private static final String VECTOR_OF_ENTITIES_KEY = "vector_of_entities";
   private static final String UNDO_ACTIONS_KEY = "undo_actions";
   private static final String TIME_KEY = "time";
   /**
    * Must equal the number of keys this class writes in updateHashtable. There are seven: making,
    * event id, action id, user name, entities, undo actions and time.
    */
   private static final int TRANSIENT_VARIABLE_COUNT = 7;
   private static final long serialVersionUID = -298962474055523611L;
}
