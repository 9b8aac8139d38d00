/*
 * Converts between local concept-map events and storable action objects, in both directions. The
 * outgoing handle*Evt methods turn a CMap event into an action that carries a string action id,
 * this client's user name and entity ids instead of entity references. The incoming handle*Action
 * methods resolve those ids against a given CMapComponent and build a CMap event whose source is
 * the parent module, stamped with the sender's name. Layouts are flattened into nested vectors of
 * strings and rebuilt on receipt. Entity moves and drops share two counters held on the parent
 * module: each move increments them, and each drop reports them and then resets them.
 */
package nlk.SynchCollabMod;

import core.base.Core;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Vector;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.ConceptMap;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityCtrlPtRemovedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.storableEvents.BigNodeAction;
import nlk.util.storableEvents.ControlPointAction;
import nlk.util.storableEvents.EntityAddedAction;
import nlk.util.storableEvents.EntityDeletedAction;
import nlk.util.storableEvents.EntityDeselectedAction;
import nlk.util.storableEvents.EntityDrawingAction;
import nlk.util.storableEvents.EntityLayoutAction;
import nlk.util.storableEvents.EntityModifiedAction;
import nlk.util.storableEvents.EntityReplacedAction;
import nlk.util.storableEvents.EntitySelectedAction;
import nlk.util.storableEvents.StorableEventHandler;

/**
 * Implements both directions of StorableEventHandler. The same action id string is written by an
 * outgoing method and tested by the matching incoming method. For example, "402" is produced for
 * nodes added to a big node and is turned back into a CMapAddVectorOfNodesToBigNodeEvt.
 */
public class CollaborationStorableEventHandler implements StorableEventHandler
{
	/**
	 * Used to post events immediately instead of returning them: the drawing update and the expand
	 * step before nodes are added to a big node.
	 */
	private Core _core;
	/**
	 * Source object of every CMap event built here. It also holds the location counters and the
	 * class-name helper.
	 */
	private CollaborationMod _parentModule;
	/**
	 * Stamped on every outgoing action as its client user name. Incoming actions use the sender's
	 * name from the action instead.
	 */
	private String _clientUserName;

	public CollaborationStorableEventHandler(Core core, CollaborationMod mod, String name)
	{
		// All three arguments are required. The exception message names the argument that was
		// null; for the third argument the message is "userName".
		if(core == null)
			throw new NullPointerException("core");
		if(mod == null)
			throw new NullPointerException("mod");
		if(name == null)
			throw new NullPointerException("userName");
		
		_core = core;
		_parentModule = mod;
		_clientUserName = name;
	}

	/**
	 * The id list holds only ObjectIds taken from the event's node vector. If the event is neither
	 * the added nor the removed subtype, the action id stays empty and the list stays empty. If
	 * the big node is null, the action carries a null node id.
	 */
	public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt evt)
	{
		Vector involvedEntities = new Vector();
		String actionId = "";
		if(evt instanceof CMapVectorOfNodesAddedToBigNodeEvt)
		{
			actionId = "402";
			Enumeration enumeration = ((CMapVectorOfNodesAddedToBigNodeEvt)evt)._vNodes.elements();
			while(enumeration.hasMoreElements())
			{
				GraphicalEntity node = (GraphicalEntity)enumeration.nextElement();
				involvedEntities.addElement(node.getId());
			}
		}
		else if(evt instanceof CMapVectorOfNodesRemovedFromBigNodeEvt)
		{
			actionId = "403";						
			Enumeration enumeration = ((CMapVectorOfNodesRemovedFromBigNodeEvt)evt)._vNodes.elements();
			while(enumeration.hasMoreElements())
			{
				GraphicalEntity node = (GraphicalEntity)enumeration.nextElement();
				involvedEntities.addElement(node.getId());				
			}
		}
		BigNodeAction action;
		if(evt._geBigNode != null)
			action = new BigNodeAction(actionId,_clientUserName,((GraphicalEntity)evt._geBigNode).getId(),involvedEntities);
		else
			action = new BigNodeAction(actionId,_clientUserName,null,involvedEntities);		
		
		return action;
	}

	/**
	 * Sends the node's current expanded flag, read after the change, so the receiver sets the same
	 * state rather than toggling it.
	 */
	public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt evt)
	{
		return new BigNodeAction("401",_clientUserName,((GraphicalNode)evt._ge).getId(),((GraphicalNode)evt._ge).isExpanded());
	}

	/**
	 * All three control-point subtypes send the same fields, so only the action id tells them
	 * apart. Any other subtype yields null and no action.
	 */
	public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt evt)
	{
		if(evt instanceof CMapEntityCtrlPtLocationModifiedEvt)
		{
			return new ControlPointAction("301", _clientUserName, evt._ctrlPt,evt._x,evt._y,evt._ge);
		}
		else if(evt instanceof CMapEntityCtrlPtRemovedEvt)
		{
			return new ControlPointAction("302", _clientUserName, evt._ctrlPt,evt._x,evt._y,evt._ge);
		}
		else if(evt instanceof CMapEntityCtrlPtAddedEvt)
		{
			return new ControlPointAction("303", _clientUserName, evt._ctrlPt,evt._x,evt._y,evt._ge);
		}
		else
			return null;
	}

	/**
	 * A single added entity is wrapped in a one-element vector, so both cases go through
	 * CloneAndConvertToIDs and build the same kind of action. The transient flag is passed along
	 * unchanged.
	 */
	public EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt evt)
	{
		Vector entitiesVector = null;
		if(evt instanceof CMapVectorOfEntitiesAddedEvt)
			entitiesVector = ((CMapVectorOfEntitiesAddedEvt)evt)._vEntities;
		else
		{
			entitiesVector = new Vector(1);
			entitiesVector.add(evt._ge);
		}
		// The component builds the id-based copies. This is the vector that
		// handleEntityAddedAction later passes back through ConvertIDsToRefs.
		Vector clonedEntities = evt._cmapComp.CloneAndConvertToIDs(entitiesVector);
		return new EntityAddedAction("001",_clientUserName,clonedEntities,evt._bTransient);
	}

	/**
	 * For the vector subtype, the event's own vector instance is sent as it is. For a single
	 * entity, only its id is sent. The receiving side's removeNonExistingEntitiesFromVector
	 * accepts either entities or ObjectIds in the list.
	 */
	public EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt evt)
	{
		Vector idsVector = new Vector();
		
		if(evt instanceof CMapVectorOfEntitiesDeletedEvt)
		{
			idsVector = ((CMapVectorOfEntitiesDeletedEvt)evt)._vEntities;
		}
		else
		{
			idsVector.add(evt._ge.getId());
		}
		return new EntityDeletedAction("002",_clientUserName,idsVector);
	}

	/**
	 * Follows the same vector-or-single-id pattern as deletion. On receipt the list is filtered to
	 * entities that still exist locally.
	 */
	public EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt evt)
	{
		Vector idsVector = new Vector();
		if(evt instanceof CMapVectorOfEntitiesSelectedEvt)
		{
			idsVector = ((CMapVectorOfEntitiesSelectedEvt)evt)._vEntities;
		}
		else
		{
			idsVector.add(evt._ge.getId());
		}
		return new EntitySelectedAction("601",_clientUserName,idsVector);
	}

	/**
	 * Mirror of the selection handler, using its own action id.
	 */
	public EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt evt)
	{
		Vector idsVector = new Vector();
		if(evt instanceof CMapVectorOfEntitiesDeselectedEvt)
		{
			idsVector = ((CMapVectorOfEntitiesDeselectedEvt)evt)._vEntities;
		}
		else
		{
			idsVector.add(evt._ge.getId());
		}
		return new EntityDeselectedAction("602",_clientUserName,idsVector);
	}

	/**
	 * Only the image is sent. The receiver rebuilds a DrawingUpdateEvent for its own component.
	 */
	public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent evt)
	{
		return new EntityDrawingAction("605",_clientUserName,evt._image);
	}

	/**
	 * Both the previous and the new layout are sent, so the receiver can rebuild either one. A
	 * null layout becomes canvas values of -1 and empty node and edge lists, through the helpers
	 * below.
	 */
	public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt evt)
	{				
		EntityLayoutAction action = new EntityLayoutAction("201",
				                                                                            _clientUserName,
				                                             						getCanvasInformation(evt._modifyLayoutRequestingEvt._prvLayout),
				                                             						getCanvasInformation(evt._modifyLayoutRequestingEvt._newLayout),
				                                             						getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._prvLayout),
				                                             						getRestoreInfoNodeInformation(evt._modifyLayoutRequestingEvt._newLayout),
																					getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._prvLayout),
																					getRestoreInfoEdgeInformation(evt._modifyLayoutRequestingEvt._newLayout));
		return action;
	}

	/**
	 * Text and style changes are marked with finalAction true. Location changes are delegated to
	 * handleEntityLocationModifiedEvt and get no finalAction field. Any other subtype returns
	 * null.
	 */
	public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt evt)
	{
		EntityModifiedAction action = null;
		if(evt instanceof CMapEntityTextModifiedEvt)
		{
			action = new EntityModifiedAction("101",_clientUserName,evt._ge.getId(),((CMapEntityTextModifiedEvt)evt)._text);
			action.addField("finalAction",new Boolean(true));
		}
		else if(evt instanceof CMapEntityStylesAddedEvt)
		{
			CMapEntityStylesAddedEvt e = (CMapEntityStylesAddedEvt)evt;
			// The modify-default flag and the style sheet travel together. On receipt, "607" and
			// "102" both become a CMapAddStylesEvt, and "606" becomes a CMapRemoveStylesEvt.
			action = new EntityModifiedAction("607",_clientUserName,evt._ge.getId(),e._bModifyDefault ,e._styles);
			action.addField("finalAction",new Boolean(true));			
		}
		else if(evt instanceof CMapEntityStylesRemovedEvt)
		{
			CMapEntityStylesRemovedEvt e = (CMapEntityStylesRemovedEvt)evt;
			action = new EntityModifiedAction("606",_clientUserName,evt._ge.getId(),e._bModifyDefault,e._styles);
			action.addField("finalAction",new Boolean(true));			
		}
		else if(evt instanceof CMapEntityStylesModifiedEvt)
		{
			CMapEntityStylesModifiedEvt e = (CMapEntityStylesModifiedEvt)evt;
			action = new EntityModifiedAction("102",_clientUserName,evt._ge.getId(),e._bModifyDefault ,e._styles);
			action.addField("finalAction",new Boolean(true));						
		}
		else if((evt instanceof CMapVectorOfEntitiesLocationModifiedEvt) || (evt instanceof CMapEntityLocationModifiedEvt))
		{
			// This call also updates the parent module's location counters as a side effect.
			action = handleEntityLocationModifiedEvt(evt);
		}
		
		return action;
	}

	public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt evt)
	{
		return new EntityReplacedAction("501",_clientUserName,evt._ge.getId(),evt._geNew.getId());
	}

	/**
	 * Returns null for every event. Style changes are turned into actions by
	 * handleCMapEntityModifiedEvt instead.
	 */
	public EntityModifiedAction handleCMapEntityStylesModifiedEvt(CMapEntityModifiedEvt evt)
	{
		return null;
	}

	/**
	 * Returns null when conversion fails. Each known version or field exception is logged by name,
	 * and any other exception prints its stack trace.
	 */
	public CMapEvt handleEntityAddedAction(EntityAddedAction action, CMapComponent cmapComponent)
	{
		try
		{
			// Converts the action's entity vector in place, so the same vector, now holding local
			// references, is handed to the event below.
			cmapComponent.ConvertIDsToRefs(action.getVectorOfEntities());
			CMapAddVectorOfEntitiesEvt evt = new CMapAddVectorOfEntitiesEvt(_parentModule);	
			evt._cmapComp = cmapComponent;
			evt._bTransient = action.getTransientValue();
			evt._vEntities = action.getVectorOfEntities();
			evt._name = action.getClientUserName();
			return evt;
		}
		catch(IncompatibleVersionXcp xcp)
		{
				System.out.println("CollaborationClient :: IncompatibleVersionXcp on handleEntityAddedAction");	
		}
		catch(EssentialFieldMissingXcp xcp)
		{
				System.out.println("CollaborationClient :: EssentialFieldMissingXcp on handleEntityAddedAction");			
		}
		catch(VersionMismatchXcp xcp)
		{
				System.out.println("CollaborationClient :: VersionMismatchXcp on handleEntityAddedAction");				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Entities that no longer exist locally are dropped. If none remain, null is returned and no
	 * selection event is made.
	 */
	public CMapEvt handleEntitySelectedAction(EntitySelectedAction action, CMapComponent cmapComponent)
	{
		CMapSelectVectorOfEntitiesEvt evt = null;
		Vector parsedVector = removeNonExistingEntitiesFromVector(action.getVectorOfEntities(),cmapComponent);
		if(parsedVector.size() > 0)
		{
			evt = new CMapSelectVectorOfEntitiesEvt(_parentModule);	
			evt._vEntities = parsedVector;
			evt._name = action.getClientUserName();
			evt._cmapComp = cmapComponent;
		}
		return evt;		
	}

	/**
	 * Uses the same filtering as selection. An empty result gives null.
	 */
	public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction action, CMapComponent cmapComponent)
	{
		CMapDeselectVectorOfEntitiesEvt evt = null;
		Vector parsedVector = removeNonExistingEntitiesFromVector(action.getVectorOfEntities(),cmapComponent);
		if(parsedVector.size() > 0)
		{
			evt = new CMapDeselectVectorOfEntitiesEvt(_parentModule);	
			evt._vEntities = parsedVector;
			evt._name = action.getClientUserName();
			evt._cmapComp = cmapComponent;
		}
		return evt;		
	}

	/**
	 * Deleting ids that are already gone locally is skipped by filtering. If every id is gone,
	 * null is returned.
	 */
	public CMapEvt handleEntityDeletedAction(EntityDeletedAction action, CMapComponent cmapComponent)
	{
		CMapDeleteVectorOfEntitiesEvt evt = null;		
		Vector parsedVector = removeNonExistingEntitiesFromVector(action.getVectorOfEntities(),cmapComponent);
		if(parsedVector.size() > 0)
		{
			evt = new CMapDeleteVectorOfEntitiesEvt(_parentModule);	
			evt._vEntities = parsedVector;
			evt._cmapComp = cmapComponent;
			evt._name = action.getClientUserName();
		}
		return evt;		
	}

	/**
	 * The entity carried by the action is used only for its id. The event gets the local entity
	 * with that id, so later changes apply to this component's object.
	 */
	public CMapEvt handleControlPointAction(ControlPointAction action, CMapComponent cmapComponent)
	{
		CMapModifyEntityCtrlPtEvt ctrlPtEvt = null;
		GraphicalEntity extPointsRefEntity = cmapComponent.getGraphicalEntity(((GraphicalEntity)action.getGraphicalEntity()).getId());			
		if(extPointsRefEntity != null)
		{
			if(action.getActionId().equals("301"))
				ctrlPtEvt = new CMapModifyEntityCtrlPtLocationEvt(_parentModule);
			else if(action.getActionId().equals("303"))
				ctrlPtEvt = new CMapAddEntityCtrlPtEvt(_parentModule);
			else if(action.getActionId().equals("302"))
				ctrlPtEvt = new CMapRemoveEntityCtrlPtEvt(_parentModule);		
		}
		// Null is returned either when the entity is missing locally or when the action id is not
		// one of the three control-point ids.
		if(ctrlPtEvt == null)
			return null;
		ctrlPtEvt._cmapComp = cmapComponent;
		ctrlPtEvt._x = action.getX();
		ctrlPtEvt._y = action.getY();
		ctrlPtEvt._ctrlPt = action.getCtrlPt();		
		ctrlPtEvt._ge = extPointsRefEntity;
		ctrlPtEvt._name = action.getClientUserName();
		
		return ctrlPtEvt;		
	}

	/**
	 * "103" and "604" carry parallel lists of ids and points. All other ids carry a single entity
	 * id. Null is returned when the target entities are missing or the id is not handled.
	 */
	public CMapEvt handleEntityModifiedAction(EntityModifiedAction action, CMapComponent cmapComponent)
	{
		CMapEvt evt = null;		
		String actionId = action.getActionId();
		if(actionId.equals("103") || actionId.equals("604"))
		{
			Vector newVector = new Vector();
			// Unresolved ids are removed from the action's own vectors together with their point
			// at the same index, so ids and points stay aligned. Example: ids [A,B,C] with B
			// missing: at i=1, B and its point are removed and i drops back to 0. The next pass
			// checks C at index 1, leaving entities [A,C] and points [pA,pC].
			for(int i = 0; i < action.getVectorOfEntities().size(); i++)
			{
				ObjectId id = (ObjectId)action.getVectorOfEntities().elementAt(i);
				if(cmapComponent.getGraphicalEntity(id) == null)
				{
					action.getVectorOfEntities().removeElementAt(i);
					action.getVExtPointValues().removeElementAt(i);
					i--;
				}
				else
					newVector.add(cmapComponent.getGraphicalEntity(id));
			}
			// If every id was removed, no event is made and null is returned.
			if(action.getVectorOfEntities().size() > 0)
			{
				evt = new CMapModifyVectorOfEntitiesLocationEvt(_parentModule);	
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vEntities = newVector;
				((CMapModifyVectorOfEntitiesLocationEvt)evt)._vExtPointValues = action.getVExtPointValues();
				evt._cmapComp = cmapComponent;				
			}
		}
		else 
		{
			GraphicalEntity ge = cmapComponent.getGraphicalEntity(action.getEntityId());
			if(ge != null)
			{
				// Both the dragged-move id and the drop id set an absolute position from the
				// action's point.
				if(actionId.equals("104") || actionId.equals("603"))
				{
					CMapModifyEntityLocationEvt e = new CMapModifyEntityLocationEvt(_parentModule);	
					e._x = action.getPoint().x;
					e._y = action.getPoint().y;
					e._cmapComp = cmapComponent;
					e._ge = ge;
					evt = e;
				}
				else if(actionId.equals("101"))
				{
					CMapModifyEntityTextEvt e = new CMapModifyEntityTextEvt(_parentModule);	
					e._text = action.getText();
					e._ge = ge;
					e._cmapComp = cmapComponent;
					evt = e;
				}
				else if(actionId.equals("606"))
				{
					CMapRemoveStylesEvt e = new CMapRemoveStylesEvt(_parentModule);	
					e._bModifyDefault = action.getModifyDefault();
					e._cmapComp = cmapComponent;
					e._ge = ge;
					e._styles = (StyleSheet) action.getStyle();
					evt = e;
				}
				else if(actionId.equals("607")||actionId.equals("102"))
				{
					CMapAddStylesEvt e = new CMapAddStylesEvt(_parentModule);	
					e._bModifyDefault = action.getModifyDefault();
					e._cmapComp = cmapComponent;
					e._ge = ge;
					e._styles = (StyleSheet) action.getStyle();
					evt = e;
				}
			}					
		}
		if(evt != null)
			evt._name = action.getClientUserName();
		return evt;	
	}

	/**
	 * Each canvas vector holds two numeric strings, and Integer.parseInt throws on anything else.
	 * A slot value of -1 means the sender had no layout on that side, and that layout is left null
	 * here.
	 */
	public CMapEvt handleEntityLayoutAction(EntityLayoutAction action,CMapComponent cmapComponent)
	{
		Vector prvCanvasInfo = action.getPrevCanvasInfo();
		int prvHeight = ((Integer.parseInt((String)prvCanvasInfo.get(1))));
		int prvWidth  = ((Integer.parseInt((String)prvCanvasInfo.get(0))));
		
		Vector newCanvasInfo = action.getNewCanvasInfo();
		int newHeight = ((Integer.parseInt((String)newCanvasInfo.get(1))));
		int newWidth  = ((Integer.parseInt((String)newCanvasInfo.get(0))));

		// Node and edge ids are resolved against this concept map, so restore infos point at local
		// graphical objects.
		ConceptMap cmap = cmapComponent.getGraphicalConceptMapRef().getConceptMapRef();
		
		RestoreInfoCMapLayout prvLayout = null;
		if(prvHeight != -1)
		{
			Vector prvRestoreInfosNodes = getReconstructedRestoreInfoNode(action.getPrevNodes().elements(),cmap);
			Vector prvRestoreInfosEdges = getReconstructedRestoreInfoEdge(action.getPrevEdges().elements(),cmap);
			prvLayout = new RestoreInfoCMapLayout(cmapComponent.getGraphicalConceptMapRef(),prvRestoreInfosNodes,prvRestoreInfosEdges, prvHeight,prvWidth);
		}
		
		RestoreInfoCMapLayout newLayout = null;
		if(newHeight != -1)
		{
			Vector newRestoreInfosNodes = getReconstructedRestoreInfoNode(action.getNewNodes().elements(), cmap);
			Vector newRestoreInfosEdges = getReconstructedRestoreInfoEdge(action.getNewEdges().elements(),cmap);
			newLayout = new RestoreInfoCMapLayout(cmapComponent.getGraphicalConceptMapRef(),newRestoreInfosNodes,newRestoreInfosEdges,newHeight,newWidth);
		}
		else
			newLayout = null;
					
		// The new layout is passed before the previous one, matching the event constructor's
		// parameter order.
		CMapModifyLayoutEvt event = new	CMapModifyLayoutEvt(_parentModule,cmapComponent,newLayout,prvLayout);		
		event._name = action.getClientUserName();							
		return event;
	}

	/**
	 * Posts the drawing update to the core itself and returns nothing, unlike the other incoming
	 * handlers. A failure to post is logged and dropped.
	 */
	public void handleEntityDrawingAction(EntityDrawingAction action,CMapComponent cmapComponent)
	{
		try
		{
			DrawingUpdateEvent evt = new DrawingUpdateEvent(_parentModule,action.getImage(),cmapComponent);
			_core.postModuleEvt(evt);
		}
		catch(Exception e)
		{
			System.out.println("CollaborationClient :: Exception while posting CMapDrawingEvt");
			e.printStackTrace();
		}
	}

	/**
	 * Every branch leaves evt non-null only for "401", "402" or "403". The component and the
	 * sender's name are then set on whichever event was built.
	 */
	public CMapEvt handleBigNodeAction(BigNodeAction action, CMapComponent cmapComponent)
	{
		CMapEvt evt = null;		
		if(action.getActionId().equals("401"))
		{
			CMapExpandShrinkBigNode e = new CMapExpandShrinkBigNode(_parentModule);				
			e._bExpand = action.isNodeExpanded();
			// The entity may be null if the node id is not found locally; no check is made here.
			e._ge = cmapComponent.getGraphicalEntity(action.getNodeId());
			evt = e;
		}
		else if(action.getActionId().equals("402"))
		{
			CMapAddVectorOfNodesToBigNodeEvt e = new CMapAddVectorOfNodesToBigNodeEvt(_parentModule);				
			ObjectId id = action.getNodeId();
			e._geBigNode = (GraphicalNode)cmapComponent.getGraphicalEntity(id);				
			Vector entitiesVector = new Vector();
			Enumeration enumeration = action.getVectorOfEntities().elements();				
			while(enumeration.hasMoreElements())
			{
				Object nextElement = enumeration.nextElement();	
				// Each element is rebuilt as an ObjectId from its string form. This accepts
				// ObjectIds or any element whose toString gives the id. Ids not found locally are
				// added as null entries rather than filtered out.
				ObjectId nextId = new ObjectId(nextElement.toString());
				GraphicalEntity ge = cmapComponent.getGraphicalEntity(nextId);
				entitiesVector.addElement(ge);
			}				
			// Expand the big node before adding the nodes to it
			CMapExpandShrinkBigNode c = new CMapExpandShrinkBigNode(_parentModule);
			c._bExpand = true;
			c._ge = cmapComponent.getGraphicalEntity(id);
			c._cmapComp = cmapComponent;				
			try
			{
				// This event is posted to the core at once, while the add event is only returned
				// to the caller, so the expand is dispatched first. Any exception from posting is
				// ignored, and the add event is still returned.
				_core.postModuleEvt(c);				
			}
			catch(Exception xcp)
			{}			
			e._vNodes = entitiesVector;
			evt = e;
		}
		else if(action.getActionId().equals("403"))
		{
			CMapRemoveVectorOfNodesFromBigNodeEvt e = new CMapRemoveVectorOfNodesFromBigNodeEvt(_parentModule);				
			// The removal event never names the big node. The node id in the action is not read in
			// this branch.
			e._geBigNode = null;
			Enumeration enumeration = action.getVectorOfEntities().elements();				
			Vector enumerationVector = new Vector();				
			while(enumeration.hasMoreElements())
			{
				Object nextElement = enumeration.nextElement();
				Object nextId = new ObjectId(nextElement.toString());
				GraphicalEntity ge = cmapComponent.getGraphicalEntity((ObjectId)nextId);
				enumerationVector.addElement(ge);
			}
			e._vNodes = enumerationVector;
			evt = e;
		}
		evt._cmapComp = cmapComponent;
		evt._name = action.getClientUserName();
		return evt;
	}

	/**
	 * Either entity may be null if its id is not found locally; both lookups are passed through
	 * unchecked.
	 */
	public CMapEvt handleEntityReplacedAction(EntityReplacedAction action, CMapComponent cmapComponent)
	{
		CMapReplaceEntityEvt evt = new CMapReplaceEntityEvt(_parentModule);
		evt._cmapComp = cmapComponent;
		evt._ge = cmapComponent.getGraphicalEntity(action.getOldEntityId());
		evt._geNew = cmapComponent.getGraphicalEntity(action.getNewEntityId());				
		evt._name = action.getClientUserName();
		return evt;			
	}

	/**
	 * Each entity gets a point at the same index. Non-node entities get a default ExtPoint so the
	 * id and point lists stay aligned. The action reports how many location updates came before
	 * the drop and the size of the last one, then resets both counters to zero.
	 */
	public EntityModifiedAction handleCMapDroppedVectorOfEntitiesEvt(
		CMapDroppedVectorOfEntitiesEvt evt)
	{
		Vector entitiesVector = new Vector();
		Vector pointsVector = new Vector();
		Enumeration enumeration = evt._vEntities.elements();
		while(enumeration.hasMoreElements())
		{
			GraphicalEntity ge = (GraphicalEntity)enumeration.nextElement();
			entitiesVector.addElement(ge.getId());
			ExtPoint p = new ExtPoint();
			if(ge instanceof GraphicalNode)
			{
				p = new ExtPoint(((GraphicalNode)ge).getX(),((GraphicalNode)ge).getY());
			}
			pointsVector.addElement(p);
		}		
		EntityModifiedAction action = new EntityModifiedAction("604",_clientUserName,entitiesVector,pointsVector);				
		action.addField("locationEvtSize",String.valueOf(_parentModule._locationModifiedSize));
		action.addField("locationEvtCounter",String.valueOf(_parentModule._locationModifiedCounter));
		action.addField("finalAction",new Boolean(true));		
		_parentModule._locationModifiedCounter = 0;
		_parentModule._locationModifiedSize = 0;
		return action;
	}

	/**
	 * The drop position comes from the mouse event's coordinates, not from the entity. The
	 * location counters are reported and reset the same way as for a vector drop.
	 */
	public EntityModifiedAction handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt)
	{
		EntityModifiedAction action = new EntityModifiedAction("603",_clientUserName,evt._ge.getId(),evt._mevt.getX(),evt._mevt.getY());				
		action.addField("locationEvtSize",String.valueOf(_parentModule._locationModifiedSize));
		action.addField("locationEvtCounter",String.valueOf(_parentModule._locationModifiedCounter));
		action.addField("finalAction",new Boolean(true));	
		_parentModule._locationModifiedCounter = 0;
		_parentModule._locationModifiedSize = 0;
		return action;
	}
	
	/**
	 * Only called for the two location subtypes, so action is never null by the time the counters
	 * are updated. Each call stores the serialized size of the new action and increments the
	 * counter, and both values are attached to the action. Example: three moves before a drop give
	 * counter values 1, 2 and 3, and the drop then sends counter 3.
	 */
	private EntityModifiedAction handleEntityLocationModifiedEvt(CMapEntityModifiedEvt evt)
	{
		EntityModifiedAction action = null;
		if(evt instanceof CMapVectorOfEntitiesLocationModifiedEvt)
		{
			CMapVectorOfEntitiesLocationModifiedEvt e = (CMapVectorOfEntitiesLocationModifiedEvt)evt;
			Vector idsVector = new Vector(e._vEntities.size());
			// The event's point vector is sent as is. Its order matches the entity order, which
			// the loop below keeps for the ids.
			Vector pointsVector = e._vExtPointValues;
			Enumeration enumeration = ((CMapVectorOfEntitiesLocationModifiedEvt)evt)._vEntities.elements();
			while(enumeration.hasMoreElements())
			{
				GraphicalEntity ge = (GraphicalEntity)enumeration.nextElement();
				idsVector.add(ge.getId());
			}
			action = new EntityModifiedAction("103",_clientUserName,idsVector,pointsVector);				
		}
		else if(evt instanceof CMapEntityLocationModifiedEvt)
		{
			CMapEntityLocationModifiedEvt e = (CMapEntityLocationModifiedEvt)evt;				
			action =  new EntityModifiedAction("104",_clientUserName,evt._ge.getId(),e._x,e._y);							
		}
		// The size is measured before the two counter fields are added, so it excludes them.
		_parentModule._locationModifiedSize = estimateObjectSize(action);
		_parentModule._locationModifiedCounter++;
		action.addField("locationEvtSize",String.valueOf(_parentModule._locationModifiedSize));
		action.addField("locationEvtCounter",String.valueOf(_parentModule._locationModifiedCounter));				
		return action;
	}

	/**
	 * Returns a two-element vector of numeric strings, one from the canvas height and one from the
	 * width. When there is no layout, both are -1, and handleEntityLayoutAction tests for that
	 * value.
	 */
	private Vector getCanvasInformation(RestoreInfoCMapLayout restoreInfo)
	{
		Vector v = new Vector();
		if(restoreInfo != null)
		{			
			v.add(0,String.valueOf(restoreInfo.getCanvasHeight()));
			v.add(1,String.valueOf(restoreInfo.getCanvasWidth()));
		}
		else
		{
			// -1 marks a missing layout
			v.add(0, String.valueOf(-1));
			v.add(1, String.valueOf(-1));			
		}
		return v;
	}
	
	/**
	 * Each edge becomes a four-element vector: the connection's id string, a vector of its points,
	 * a vector of its saved coordinates, and its style as a numeric string.
	 * getReconstructedRestoreInfoEdge reads those same indexes. A null layout gives an empty
	 * vector.
	 */
	private Vector getRestoreInfoEdgeInformation(RestoreInfoCMapLayout restoreInfo)
	{
		Vector v = new Vector();				
		if(restoreInfo != null)
		{			
			Enumeration enumeration = restoreInfo.getRestoreInfosEdges();
			while(enumeration.hasMoreElements())	
			{
				RestoreInfoEdge rinfo = (RestoreInfoEdge)enumeration.nextElement();
				Vector restoreInfoVector = new Vector();				
				ObjectId id = (rinfo.getGraphicalConnection()).getConnectionRef().getId();								
				restoreInfoVector.add(0,id.toString());
				Vector ctrlPts = new Vector();
				Enumeration	enumeration2 = rinfo.getPoints();
				while(enumeration2.hasMoreElements())
					ctrlPts.addElement(enumeration2.nextElement());									
				restoreInfoVector.add(1, ctrlPts);				
				Vector extCtrlPts = new Vector();
				enumeration2 = rinfo.getSavedCoordinates();
				while(enumeration2.hasMoreElements())
					extCtrlPts.addElement(enumeration2.nextElement());
				restoreInfoVector.add(2,extCtrlPts);
				restoreInfoVector.add(3,String.valueOf(rinfo.getStyle().intValue()));
				v.add(restoreInfoVector);								
			}
			return v;			
		}
		return v;	
	}

	/**
	 * Each node becomes a four-element vector: the node id string, the node's class name without
	 * its package, and x and y as strings. getReconstructedRestoreInfoNode uses the class name to
	 * choose the lookup. A null layout gives an empty vector.
	 */
	private Vector getRestoreInfoNodeInformation(RestoreInfoCMapLayout restoreInfo)
	{
		Vector v = new Vector();
		if(restoreInfo != null)
		{			
			Enumeration enumeration = restoreInfo.getRestoreInfosNodes();
			while(enumeration.hasMoreElements())
			{
				RestoreInfoNode rinfo = (RestoreInfoNode)enumeration.nextElement();
				GraphicalNode ref = rinfo.getGNode();
				Node nodeRef = ref.getNodeRef();
				Vector restoreInfoVector = new Vector();
				restoreInfoVector.add(0,nodeRef.getId().toString());
				restoreInfoVector.add(1,_parentModule.getClassNameWithoutPackage(nodeRef.getClass()));
				restoreInfoVector.add(2,String.valueOf(rinfo.getX()));
				restoreInfoVector.add(3,String.valueOf(rinfo.getY()));
				v.add(restoreInfoVector);								
			}
			return v;
		}
		return v;		
	}

	/**
	 * Measures the object by serializing it into memory and taking the byte count. If
	 * serialization fails, the error is logged and 0 is returned.
	 */
	private int estimateObjectSize(Object o)
	{
		int i = 0;
		try
		{
			ByteArrayOutputStream bOut = new ByteArrayOutputStream();
			ObjectOutputStream oOut =  new ObjectOutputStream(bOut);
			oOut.writeObject(o);
			i = bOut.size();
			bOut.close();
			oOut.close();			
		}
		catch(Exception e)
		{
			System.out.println("Exception while calculating object size.");
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Returns local GraphicalEntity references, not ids. Elements may be entities, resolved by
	 * their id, or ObjectIds. Order is kept, and ids with no local entity are skipped.
	 */
	private Vector removeNonExistingEntitiesFromVector(Vector vector, CMapComponent cmapComponent)
	{
		Enumeration enumeration = vector.elements();			
		Vector newVector = new Vector();
		while(enumeration.hasMoreElements())
		{
			ObjectId id = null;
			Object next = enumeration.nextElement();	
			if(next instanceof GraphicalEntity)
			{
				id = ((GraphicalEntity) next).getId();
			}
			else if (next instanceof ObjectId)
			{
				id = (ObjectId)next;
			}
			
			GraphicalEntity ge = cmapComponent.getGraphicalEntity(id);				
			if(ge != null)
			{
				newVector.add(ge);
			}
		}
		return newVector;
	}
	
	/**
	 * Rebuilds each edge from the four-element form written by getRestoreInfoEdgeInformation. The
	 * style string is parsed back into an Integer, and the point vectors are reused as received.
	 */
	private Vector getReconstructedRestoreInfoEdge(Enumeration e, ConceptMap cmap)
	{
		Vector restoreInfosEdges = new Vector();
		while(e.hasMoreElements())
		{
			Vector restoreInfoVector = (Vector)e.nextElement();
			GraphicalConnection ge = getGraphicalConnectionFromId(new ObjectId((String)restoreInfoVector.get(0)),cmap);
			Vector restoreInfoPoints = (Vector)restoreInfoVector.get(1);			
			Vector restoreInfoExtPoints = (Vector)restoreInfoVector.get(2);
			Integer restoreInfoStyle = new Integer((String)restoreInfoVector.get(3));
			RestoreInfoEdge rie = new RestoreInfoEdge(ge,restoreInfoPoints,restoreInfoExtPoints,restoreInfoStyle);
			restoreInfosEdges.add(rie);
		}
		return restoreInfosEdges;		
	}
	
	/**
	 * Rebuilds each node from the four-element form written by getRestoreInfoNodeInformation. For
	 * example, an entry whose type is "Concept" with x "120" and y "45" gives a RestoreInfoNode at
	 * (120,45) for that concept's graphical node.
	 */
	private Vector getReconstructedRestoreInfoNode(Enumeration e, ConceptMap cmap)	
	{
		Vector restoreInfosNodes = new Vector();		
		while(e.hasMoreElements())
		{
			Vector restoreInfoVector = (Vector)e.nextElement();
			GraphicalEntity ge = getGraphicalNodeFromId(new ObjectId((String)restoreInfoVector.get(0)),cmap,(String)restoreInfoVector.get(1));
			int restoreInfoX = Integer.parseInt((String)restoreInfoVector.get(2));
			int restoreInfoY = Integer.parseInt((String)restoreInfoVector.get(3));
			RestoreInfoNode rin = new RestoreInfoNode((GraphicalNode)ge,restoreInfoX,restoreInfoY);						
			restoreInfosNodes.add(rin);
		}			
		return restoreInfosNodes;
	}

	/**
	 * Uses the first graphical representation of the connection. If the id is unknown,
	 * ItemNotFoundXcp is swallowed and null is returned.
	 */
	private GraphicalConnection getGraphicalConnectionFromId(ObjectId id, ConceptMap cmap)
	{
		GraphicalConnection ge = null;
		try
		{
			ge = (GraphicalConnection)cmap.getConnectionRef(id).getGraphicalRepRefs().nextElement();
		}
		catch(ItemNotFoundXcp xcp)
		{
			
		}						
		return ge;
	}	
	/**
	 * Any type name other than "Concept" is looked up as a linking phrase. The first graphical
	 * representation is used, and a missing id gives null.
	 */
	private GraphicalEntity getGraphicalNodeFromId(ObjectId id, ConceptMap cmap, String type)
	{
		GraphicalEntity ge = null;
		if(type.equals("Concept"))
		{
			try
			{
				ge = (GraphicalEntity)cmap.getConceptRef(id).getGraphicalRepRefs().nextElement();
			}
			catch(ItemNotFoundXcp xcp)
			{
			
			}
		}
		else
		{
			try
			{
				ge = (GraphicalEntity)cmap.getLinkingPhraseRef(id).getGraphicalRepRefs().nextElement();
			}
			catch(ItemNotFoundXcp xcp)
			{
			
			}			
		}
		return ge;
	}
		
}
