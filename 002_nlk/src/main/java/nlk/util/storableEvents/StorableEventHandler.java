/*
 * Declares two families of handlers, one turning concept-map and drawing events into action
 * objects and one applying those actions to a component. Each event method takes one event class
 * and returns one action class. Each action method takes that action plus the CMapComponent to act
 * on, and most return a CMapEvt. Some action types are shared: both big-node events yield a
 * BigNodeAction, and both entity-modified methods yield an EntityModifiedAction. The pairing of
 * each event method with an action method is by the action type they share.
 */
package nlk.util.storableEvents;

import nlk.event.cmap.CMapBigNodeChildrenModifiedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.drawing.DrawingUpdateEvent;
import nlk.util.CMapComponent;

public interface StorableEventHandler
{
	// Events
	public BigNodeAction handleCMapBigNodeChildrenModifiedEvt(CMapBigNodeChildrenModifiedEvt e);
	/**
	 * Returns the same action type as the children-modified handler above, so handleBigNodeAction
	 * must cover both kinds of change.
	 */
	public BigNodeAction handleCMapBigNodeExpandedStateChangedEvt(CMapBigNodeExpandedStateChangedEvt e);
	public ControlPointAction handleCMapEntityCtrlPtModifiedEvt(CMapEntityCtrlPtModifiedEvt e);
	public EntityAddedAction handleCMapEntityAddedEvt(CMapEntityAddedEvt e);
	public EntityDeletedAction handleCMapEntityDeletedEvt(CMapEntityDeletedEvt e);
	public EntitySelectedAction handleCMapEntitySelectedEvt(CMapEntitySelectedEvt e);
	public EntityDeselectedAction handleCMapEntityDeselectedEvt(CMapEntityDeselectedEvt e);
	/**
	 * The only event method whose argument comes from the drawing event package rather than the
	 * cmap one.
	 */
	public EntityDrawingAction handleDrawingEvt(DrawingUpdateEvent e);
	public EntityLayoutAction handleCMapModifiedLayoutEvt(CMapModifiedLayoutEvt e);
	public EntityModifiedAction handleCMapEntityModifiedEvt(CMapEntityModifiedEvt e);
	public EntityReplacedAction handleCMapEntityReplacedEvt(CMapEntityReplacedEvt e);
	/**
	 * Takes the same event class as handleCMapEntityModifiedEvt, so which of the two runs is
	 * decided by the caller, not by the event's type.
	 */
	public EntityModifiedAction handleCMapEntityStylesModifiedEvt(nlk.event.cmap.CMapEntityModifiedEvt e);
	
	// Actions
	public CMapEvt handleEntityAddedAction(EntityAddedAction e, CMapComponent cmc);
	public CMapEvt handleEntitySelectedAction(EntitySelectedAction e, CMapComponent cmc);
	public CMapEvt handleEntityDeselectedAction(EntityDeselectedAction e, CMapComponent cmc);
	public CMapEvt handleEntityDeletedAction(EntityDeletedAction e, CMapComponent cmc);
	public CMapEvt handleEntityModifiedAction(EntityModifiedAction e, CMapComponent cmc);
	public CMapEvt handleEntityLayoutAction(EntityLayoutAction e, CMapComponent cmc);
	public CMapEvt handleEntityReplacedAction(EntityReplacedAction e, CMapComponent cmc);
	/**
	 * The only action method with no CMapEvt result; callers get nothing back to pass on.
	 */
	public void handleEntityDrawingAction(EntityDrawingAction e, CMapComponent cmc);
	public CMapEvt handleControlPointAction(ControlPointAction e, CMapComponent cmc);
	public CMapEvt handleBigNodeAction(BigNodeAction e, CMapComponent cmc);
	
}
