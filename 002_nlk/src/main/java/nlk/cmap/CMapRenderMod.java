/*
 * Turns concept-map module events into changes on a CMapComponent. addEvtHandlers binds each event
 * type to a handler; most handlers first check the component's edit mode, then act through the
 * component, then reply to the request with a result event. That result event carries either an
 * exception or undo events that would reverse the change. Many handlers share one check: mode 0
 * passes, mode 3 passes only when the originating module's name is on the component's module list,
 * and mode 4 asks the component's authenticator. Selection changes become select and deselect
 * events through generateSelectionChangedEvents, which serves the handlers and also
 * selectionChanged, which posts its events through the Core. Shared state is the Core reference,
 * the label saved when a text edit starts, and three fields that track a connection being dragged,
 * possibly across components.
 */
package nlk.cmap;

import core.base.Core;
import core.base.Module;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.autolayout.RestoreInfoEdge;
import nlk.autolayout.RestoreInfoNode;
import nlk.base.Connection;
import nlk.base.Entity;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapAddEntityCtrlPtEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapAddVectorOfEntitiesEvt;
import nlk.event.cmap.CMapAddVectorOfNodesToBigNodeEvt;
import nlk.event.cmap.CMapBidirectionalValueChangedEvt;
import nlk.event.cmap.CMapBigNodeExpandedStateChangedEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapConceptAddedEvt;
import nlk.event.cmap.CMapConceptDeletedEvt;
import nlk.event.cmap.CMapConceptDeselectedEvt;
import nlk.event.cmap.CMapConceptSelectedEvt;
import nlk.event.cmap.CMapConceptTextModifiedEvt;
import nlk.event.cmap.CMapConnectionAddedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtAddedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtLocationModifiedEvt;
import nlk.event.cmap.CMapConnectionCtrlPtRemovedEvt;
import nlk.event.cmap.CMapConnectionDeselectedEvt;
import nlk.event.cmap.CMapConnectionDirectionModifiedEvt;
import nlk.event.cmap.CMapConnectionSelectedEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeleteVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDragSelectEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntityCtrlPtModifiedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityDeselectedEvt;
import nlk.event.cmap.CMapEntityHiddenEvt;
import nlk.event.cmap.CMapEntityLocationModifiedEvt;
import nlk.event.cmap.CMapEntityReplacedEvt;
import nlk.event.cmap.CMapEntitySelectedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityShownEvt;
import nlk.event.cmap.CMapEntitySmartlyHiddenEvt;
import nlk.event.cmap.CMapEntitySmartlyShownEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEntityTransparencyModifiedEvt;
import nlk.event.cmap.CMapEntityTransparencySmartlySetEvt;
import nlk.event.cmap.CMapEntityVisibilityModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapHideEntityEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapHideVectorOfEntitiesEvt;
import nlk.event.cmap.CMapLassoSelectEvt;
import nlk.event.cmap.CMapLinkingPhraseAddedEvt;
import nlk.event.cmap.CMapLinkingPhraseDeletedEvt;
import nlk.event.cmap.CMapLinkingPhraseDeselectedEvt;
import nlk.event.cmap.CMapLinkingPhraseSelectedEvt;
import nlk.event.cmap.CMapLinkingPhraseTextModifiedEvt;
import nlk.event.cmap.CMapMapEditModeSetEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyConnectionDirectionEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityLocationEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyEntityTransparencyEvt;
import nlk.event.cmap.CMapModifyEntityVisibilityEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapModifyVectorOfEntitiesLocationEvt;
import nlk.event.cmap.CMapNewConnectionStartedEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapOrphanResourceGroupEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRegisterListenersEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveEntityCtrlPtEvt;
import nlk.event.cmap.CMapRemoveNodeFromBigNodeEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRemoveVectorOfNodesFromBigNodeEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapReplaceEntityEvt;
import nlk.event.cmap.CMapResourceGroupAddedEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapReversedConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSetBidirectionalValueEvt;
import nlk.event.cmap.CMapSetMapEditModeEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapSetVectorOfEntitiesTransparencyEvt;
import nlk.event.cmap.CMapShowEntityEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapShowVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSmartlyHideEntityEvt;
import nlk.event.cmap.CMapSmartlyHideVectorOfEntitiesEvt;
import nlk.event.cmap.CMapSmartlySetEntityTransparencyEvt;
import nlk.event.cmap.CMapSmartlySetVectorOfEntitiesTransparencyEvt;
import nlk.event.cmap.CMapSmartlyShowEntityEvt;
import nlk.event.cmap.CMapSmartlyShowVectorOfEntitiesEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesAddedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeselectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesHiddenEvt;
import nlk.event.cmap.CMapVectorOfEntitiesLocationModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSelectedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesShownEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSmartlyHiddenEvt;
import nlk.event.cmap.CMapVectorOfEntitiesSmartlyShownEvt;
import nlk.event.cmap.CMapVectorOfEntitiesTransparencySetEvt;
import nlk.event.cmap.CMapVectorOfEntitiesTransparencySmartlySetEvt;
import nlk.event.cmap.CMapVectorOfNodesAddedToBigNodeEvt;
import nlk.event.cmap.CMapVectorOfNodesRemovedFromBigNodeEvt;
import nlk.event.cmap.GCMapModifiedLayoutEvt;
import nlk.exception.InvalidEditModeXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.CMapUpdateListener;

/** {@linkplain Module}  implementation that handles the events
 * used to render a {@linkplain CMapComponent} and to dynamically modify it.
 * Also is the object treated as a {@linkplain CMapUpdateListener} and
 * generates module events as appropriate whenever the Concept Map is modified.
 * @see CMapEvt
 * @see CMapComponent
 * @see GraphicalConceptMap
 * @see Module
 * @see CMapUpdateListener
 */
public class CMapRenderMod implements Module, CMapUpdateListener
{
    /** Constructor, note this obj's 'initialize(Core)' method subsequently
     * used to finalize this objects initialization. */
    public CMapRenderMod()
    {
        // nop
    }

    /** Initializes this Module with a ref to the core.
     * @param core The Core ref that the module can use if needed. */
    public void initialize(Core core) throws Exception
    {
        // The stored Core is used later to register handlers, to post events from selectionChanged
        // and hndlExpandShrinkBigNode, and to build each CMapListener in hndlRegisterListeners. So
        // initialize has to run before addEvtHandlers or any of those.
        _core = core;
    }

    /** Gets the name of this module.
     * @return The name of this module.
     */
    public String getName()
    {
        return (NAME);
    }

    /** Gets the version number of this module.
     * @return The version number of this module.
     */
    public String getVersion()
    {
        // use cvs rev of this file to make version string
        return (VERSION);
    }

    /** Gets the description of this module.
     * @return The description of this module.
     */
    public String getDescription()
    {
        return (DESCRIPTION);
    }

    /** Register DataStructs.  No-op implementation. */
    public void registerDSTypes() throws Exception
    {
    }

    /** Adds custom popup menu descriptions. No-op implementation.
     */
    public void registerPopupTypes() throws Exception
    {
    }

    /** Adds dynamic menus to this Module. No-op implementation.
     */
    public void addMenus() throws Exception
    {
    }

    /** Registers the EventHandlers that this Module uses to
     * process events with the Core.
     */
    public void addEvtHandlers() throws Exception
    {
        // register the handlers for all map modification events
        int priority = 5;

        // Each call binds one event type to a handler named by a string, all at the same priority.
        // The string must match the handler method's declared name exactly, so renaming a handler
        // means changing its string here too.
        _core.registerForModuleEvt(this, new CMapRegisterListenersEvt(),
            this, "hndlRegisterListeners", priority);
        _core.registerForModuleEvt(this, new CMapCopyEntityEvt(),
            this, "hndlCopyEntity", priority);
        _core.registerForModuleEvt(this, new CMapPasteFromClipboardEvt(),
            this, "hndlPasteFromClipboard", priority);
        // hndlSelectEntity receives this base type and tells the select-all, vector and
        // single-entity requests apart with instanceof.
        _core.registerForModuleEvt(this, new CMapSelectEntityEvt(),
            this, "hndlSelectEntity", priority);
        _core.registerForModuleEvt(this, new CMapDeselectEntityEvt(),
            this, "hndlDeselectEntity", priority);
        _core.registerForModuleEvt(this, new CMapStartTextEditNodeEvt(),
            this, "hndlStartTextEditNode", priority);
        _core.registerForModuleEvt(this, new CMapStopTextEditNodeEvt(),
            this, "hndlStopTextEditNode", priority);
        // The string matches the handler's name exactly as it is declared below,
        // hndlModifyEnitityLocation.
        _core.registerForModuleEvt(this, new CMapModifyEntityLocationEvt(),
            this, "hndlModifyEnitityLocation", priority);
        _core.registerForModuleEvt(this, new CMapAddEntityEvt(),
            this, "hndlAddEntity", priority);
        _core.registerForModuleEvt(this, new CMapStartNewConnectionEvt(),
            this, "hndlStartNewConnection", priority);
        _core.registerForModuleEvt(this, new CMapUpdateNewConnectionEvt(),
            this, "hndlUpdateNewConnection", priority);
        _core.registerForModuleEvt(this, new CMapStopNewConnectionEvt(),
            this, "hndlStopNewConnection", priority);
        // hndlDeleteEntity also serves the selected-entities and vector subclasses of this event,
        // choosing the component call by instanceof.
        _core.registerForModuleEvt(this, new CMapDeleteEntityEvt(),
            this, "hndlDeleteEntity", priority);
        _core.registerForModuleEvt(this, new CMapRepaintEntityEvt(),
            this, "hndlRepaint", priority);
        // One handler covers moving, adding and removing connection control points, telling the
        // three subclasses apart inside.
        _core.registerForModuleEvt(this, new CMapModifyEntityCtrlPtEvt(),
            this, "hndlModifyCtrlPt", priority);
        _core.registerForModuleEvt(this, new CMapShowResourceLinksEvt(),
            this, "hndlShowResourceLinks", priority);
        _core.registerForModuleEvt(this, new CMapSetRolloverFocusEvt(),
            this, "hndlSetRolloverFocus", priority);
        _core.registerForModuleEvt(this, new CMapHideResourceLinksEvt(),
            this, "hndlHideResourceLinks", priority);
        _core.registerForModuleEvt(this, new CMapLassoSelectEvt(),
            this, "hndlLassoSelect", priority);
        _core.registerForModuleEvt(this, new CMapDragSelectEvt(),
            this, "hndlDragSelect", priority);
        _core.registerForModuleEvt(this, new CMapModifyEntityTextEvt(),
            this, "hndlModifyEntityText", priority);
        _core.registerForModuleEvt(this, new CMapAddStylesEvt(),
            this, "hndlAddStyles", priority);
        _core.registerForModuleEvt(this, new CMapRemoveStylesEvt(),
            this, "hndlRemoveStyles", priority);
        _core.registerForModuleEvt(this, new CMapAddNodeToBigNodeEvt(),
            this, "hndlAddNodeToBigNode", priority);
        _core.registerForModuleEvt(this, new CMapRemoveNodeFromBigNodeEvt(),
            this, "hndlRemoveNodeFromBigNode", priority);
        _core.registerForModuleEvt(this, new CMapExpandShrinkBigNode(),
            this, "hndlExpandShrinkBigNode", priority);
        _core.registerForModuleEvt(this, new CMapMergeNodesEvt(),
            this, "hndlMergeNodes", priority);
        _core.registerForModuleEvt(this, new CMapReplaceEntityEvt(),
            this, "hndlReplaceEntity", priority);
        // hndlEntityVisibilityEvts sorts the show, hide and smart subclasses of this event with
        // instanceof, and uses the base type as its last case.
        _core.registerForModuleEvt(this, new CMapModifyEntityVisibilityEvt(),
            this, "hndlEntityVisibilityEvts", priority);
        _core.registerForModuleEvt(this, new CMapCenterViewPortEvt(),
            this, "hndlCenterViewPortEvt", priority);
        _core.registerForModuleEvt(this, new CMapModifyLayoutEvt(),
            this, "hndlCMapModifyLayoutEvt", priority);
        // Transparency requests reach hndlEntityTransparencyEvts the same way visibility requests
        // do, with the base type as the fallback case.
        _core.registerForModuleEvt(this, new CMapModifyEntityTransparencyEvt(),
            this, "hndlEntityTransparencyEvts", priority);
        _core.registerForModuleEvt(this, new CMapOrphanResourceGroupEvt(),
            this, "hndlCMapOrphanResourceGroupEvt", priority);
		_core.registerForModuleEvt(this, new CMapSetMapEditModeEvt(),
            this, "hndlSetMapEditModeEvt", priority);
		_core.registerForModuleEvt(this,
            new CMapModifyConnectionDirectionEvt(),
            this, "hndlCMapModifyConnectionDirectionEvt", priority);
    }

    /** Adds/Registers the default DSInstances for the DSTypes of this Module.
     * No-op implementation. */
    public void addDSInstances() throws Exception
    {
    }

    /** Used to retieve any info or objects needed from the Core that was not
     * available at this Modules initialization time.
     * No-op implementation.
     */
    public void getFromCore() throws Exception
    {
    }

    /** Informational method that is called when all modules are done
     * initializing and all of there event handlers have been setup etc. */
    public void initCompleted()
    {
    }

    /** Informational method used to let the Module know that it is going
     * to be terminated soon.
     * @return Always true.
     */
    public boolean okToTerminate()
    {
        // Always returning true means this module never holds back termination.
        return (true);
    }

    /** Called before finalCleanup. No-op implementation.
     */
    public void preliminaryCleanup() throws Exception
    {
    }

    /** Instructs the Module to free any resources. No-op implementation.
     */
    public void finalCleanup()
    {
    }

    /** Must return the email, or web address for module support to
     * notify or direct users to.
     * @return The support address. */
    public String getAuthorAddress()
    {
        return (AUTHOR_ADDRESS);
    }

    //---------------------------------------------------------------------//
    //                          EVENT HANDLING METHODS
    //---------------------------------------------------------------------//

	public void hndlSetMapEditModeEvt(CMapSetMapEditModeEvt evt)
	{
		// if an edit mode other than 0 is already in use on this map, only
		// events allowed by that mode may change it
		if (evt._cmapComp.getEditMode() != 0)
		{
			// Once a non-zero mode is set, a later mode change succeeds only through mode 3's
			// module list or mode 4's authenticator. Any other non-zero mode, such as 1 or 2,
			// leaves this false, so this handler then refuses every further mode change.
			boolean eventIsAllowed = false;
			int currentEditMode = evt._cmapComp.getEditMode();
			if (currentEditMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					// The match is by module name. For example, a list holding only one module's
					// name admits events whose originating module reports that name, and refuses
					// all others.
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (currentEditMode == 4)
			{
				// In mode 4 the authenticator is called without a null check, so a component in
				// that mode must have one set.
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				// The refusal reply is built with this module as its source and an exception set.
				// The success reply at the end uses the no-argument constructor and carries no
				// exception.
				CMapMapEditModeSetEvt outEvt = new CMapMapEditModeSetEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._name = evt._name;
				// send back an exception letting the caller know what happened
				outEvt._xcp = new InvalidEditModeXcp();
				
				evt.reply(outEvt);
				return;
			}
		}
		
		// otherwise set the new edit mode
		evt._cmapComp.setEditMode(evt._editMode);
		// set the moduleList for module controlled edit mode
		evt._cmapComp.setEditModeModuleList(evt._moduleList);
		// set the authenticator for specific edit mode
		evt._cmapComp.setEditModeCMapEventAuthenticator(evt._evtAuthenticator);
		
		// The mode, module list and authenticator all come straight from the event. So a request
		// for mode 0 with a null list and a null authenticator clears all three restrictions at
		// once.
		CMapMapEditModeSetEvt outEvt = new CMapMapEditModeSetEvt();
		outEvt._actionId = evt._actionId;
		outEvt._cmapComp = evt._cmapComp;
		outEvt._name = evt._name;
		
		evt.reply(outEvt);
	}

    /**
     * Centers the view on the event's point. Only mode 4's authenticator can refuse this; every
     * other mode lets it through. A failure while centering is only printed, and a normal reply is
     * still sent without an exception.
     */
    public void hndlCenterViewPortEvt(CMapCenterViewPortEvt evt)
    {
        // if evt._cmapComp is in Specific Edit Mode and not allowed supply an
        // exception
        boolean eventIsAllowed = true;
        if (evt._cmapComp.getEditMode() == 4)
        {
            if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
            {
                // event will be processed
                eventIsAllowed = true;
            }
            else
            {
                eventIsAllowed = false;
            }
        }

        if (!eventIsAllowed)
        {
            CMapCenteredViewPortEvt outEvt = new CMapCenteredViewPortEvt(this);
            outEvt._actionId = evt._actionId;
            outEvt._cmapComp = evt._cmapComp;
            outEvt._name = evt._name;
            outEvt._xcp = new InvalidEditModeXcp();
            evt.reply(outEvt);
            return;
        }

        try
        {
            System.out.println("Running CMapRenderMod.hndlCenterViewPortEvt()");
            evt._cmapComp.centerInViewableArea(evt._x, evt._y);
        }
        catch (Exception ex)
        {
            System.out.println("Exception trying to center viewport:");
            ex.printStackTrace();
        }
		CMapCenteredViewPortEvt outEvt = new CMapCenteredViewPortEvt(this);
		// Unlike the refusal reply, this one copies no action id, component or name. It points
		// back to the request through _centerViewPortRequestingEvt instead.
		outEvt._centerViewPortRequestingEvt = evt;
        evt.reply(outEvt);
    }

	/**
	 * Applies a saved layout. Every node and every connection control point is shifted so the
	 * layout's minimum corner lands at the origin, then the canvas grows to fit and the component
	 * is refreshed. A null component is allowed: the event's own map is changed and a map-level
	 * reply is sent instead.
	 */
	public void hndlCMapModifyLayoutEvt(CMapModifyLayoutEvt evt)
	{
		// if evt._cmapComp is in a restricted edit mode and not allowed supply an exception
		boolean eventIsAllowed = true;
		// With no component there is no edit mode to read, so a component-less layout request is
		// always allowed.
		if (evt._cmapComp != null)
		{
			if (evt._cmapComp.getEditMode() != 0)
			{
				eventIsAllowed = false;
				int currentEditMode = evt._cmapComp.getEditMode();
				
				if (currentEditMode == 3)
				{
					Vector editModuleList = evt._cmapComp.getEditModeModuleList();
					if (editModuleList != null)
					{
						if (editModuleList.contains(evt.getOriginatingModule().getName()))
						{
							eventIsAllowed = true;
						}
					}
				}
				else if (currentEditMode == 4)
				{
					if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
					{
						// event will be processed
						eventIsAllowed = true;
					}				
				}
			}
		}
		
		if (!eventIsAllowed)
		{
			CMapModifiedLayoutEvt outEvt = new CMapModifiedLayoutEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._cmapComp = evt._cmapComp;
			outEvt._ge = evt._gcmap;
			outEvt._name = evt._name;
			outEvt._xcp = new InvalidEditModeXcp();
			evt.reply(outEvt);
			return;
		}

		Exception layoutXcp = null;
		try
		{
			System.out.println("CMapRenderMod: running hndlCMapModifyLayoutEvt()");
			CMapComponent cmapComp = evt._cmapComp;
			// When a component is present, its map is used and evt._gcmap is ignored for the
			// changes. The refusal and no-previous-layout replies still report evt._gcmap.
			GraphicalConceptMap gcmap = cmapComp != null ? cmapComp.getGraphicalConceptMapRef() : evt._gcmap;
			RestoreInfoCMapLayout eventLayout = evt._newLayout;

			// apply node positions first
			int eventMinX = eventLayout.getMinX();
			// Subtracting the minimum moves the layout's top-left corner to the origin. For
			// example, with minX 40 and minY 10, a node saved at (100, 30) is placed at (60, 20).
			int eventMinY = eventLayout.getMinY();
			Enumeration nodeInfos = eventLayout.getRestoreInfosNodes();
			while (nodeInfos.hasMoreElements())
			{
				RestoreInfoNode rNodeInf = (RestoreInfoNode)nodeInfos.nextElement();
				GraphicalNode gNode = rNodeInf.getGNode();

				// try location from saved layout
				int newX = rNodeInf.getX();
				int newY = rNodeInf.getY();
				gNode.setX(newX - eventMinX);
				gNode.setY(newY - eventMinY);
			}

			// apply connections and control points
			Enumeration edgeInfos = eventLayout.getRestoreInfosEdges();
			while (edgeInfos.hasMoreElements())
			{
				RestoreInfoEdge edgeInf = (RestoreInfoEdge)edgeInfos.nextElement();
				GraphicalConnection gConn = edgeInf.getGraphicalConnection();

				StyleSheet styleSheet = gConn.getStyleSheet();
				if (styleSheet == null)
				{
					// A connection without a style sheet gets a new empty one, so the line style
					// below always has somewhere to be stored.
					styleSheet = new StyleSheet();
					gConn.setStyleSheet(styleSheet);
				}
				// map the layout edge style to the connection line style
				int style = edgeInf.getStyle();
				// Edge styles map to line styles as follows: 3 stays 3, 2 becomes 4, 4 becomes 5,
				// and any other value becomes 1. For example, an edge with style 2 stores Integer
				// 4 under the line-style key.
				int edgeStyle = 1;
				if (style == 3)
					edgeStyle = 3;
				else if (style == 2)
					edgeStyle = 4;
				else if (style == 4)
					edgeStyle = 5;
				styleSheet.put("nlk.base.graphicalconnection.line.style",
					new Integer(edgeStyle));

				// All control points are dropped first, so the connection ends with exactly the
				// saved points and no old ones. The two enumerations are read in step, one saved
				// coordinate per ExtPoint. The coordinate enumeration must hold at least as many
				// elements as the point enumeration, or nextElement throws. The catch below prints
				// it, and the reply is still sent, carrying it in _xcp.
				gConn.removeAllControlPoints();
				Enumeration extPointRefs = edgeInf.getPoints();
				Enumeration savedCoords = edgeInf.getSavedCoordinates();
				while (extPointRefs.hasMoreElements())
				{
					ExtPoint point = (ExtPoint)extPointRefs.nextElement();
					java.awt.Point coords = (java.awt.Point)savedCoords.nextElement();
					// try location from saved layout
					point.x = coords.x - eventMinX;
					point.y = coords.y - eventMinY;
					gConn.addControlPointRef(point);
				}
			}

			// The layout's canvas size is only a floor; below, the map's edit bounds can make it
			// larger but never smaller.
			int canvasWidth = evt._newLayout.getCanvasWidth();
			int canvasHeight = evt._newLayout.getCanvasHeight();

			// if the size has gotten bigger set the new size
			if (cmapComp != null)
			{
				Rectangle rect = new Rectangle();
				rect.setFrame(
					gcmap.getEditBounds2D(cmapComp.getDrawingContext()));
				// The canvas must reach the far edge of the edit bounds. For example, bounds
				// starting at x 10 with width 900 against a layout width of 800 give a canvas
				// width of 910.
				canvasWidth = Math.max((rect.x + rect.width), canvasWidth);
				canvasHeight = Math.max((rect.y + rect.height), canvasHeight);
			}
			gcmap.setCanvasWidth(canvasWidth);
			gcmap.setCanvasHeight(canvasHeight);

			if (cmapComp != null)
			{
				cmapComp.setBounds(0, 0, canvasWidth, canvasHeight);
				// SwingUtilities.getWindowAncestor returns null for a component outside any
				// window. The component must therefore be inside a window here, or validate throws
				// and the catch below records the exception.
				Window window = SwingUtilities.getWindowAncestor(cmapComp);
				window.validate();
				cmapComp.redrawAll();

				JScrollPane scrollPane = cmapComp.getContainingScrollPane();
				scrollPane.revalidate();
				scrollPane.paintAll(cmapComp.getGraphics());
				// Hiding and then showing the scroll pane again after revalidate and paintAll
				// makes Swing paint it once more at the new component bounds.
				scrollPane.setVisible(false);
				scrollPane.setVisible(true);
			}
		}
		catch (Exception ex)
		{
			System.out.println("CMapRenderMod: Xcp running hnldCMapModifyLayoutEvt:");
			ex.printStackTrace();
			// The exception is kept so the component reply can report it. The loops above may have
			// stopped part way, leaving only some nodes or connections moved.
			layoutXcp = ex;
		}

		// Without a component, the reply is a GCMapModifiedLayoutEvt. It does not carry the
		// exception kept above, so a failure here reaches listeners only through the printed
		// trace.
		if (evt._cmapComp == null)
		{
			GCMapModifiedLayoutEvt outEvt = new GCMapModifiedLayoutEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._gcmap = evt._gcmap;
			outEvt._modifyLayoutRequestingEvt = evt;
			System.out.println("CMapRenderMod: About to post GCMapModifiedLayoutEvt");
			evt.reply(outEvt);
			System.out.println("CMapRenderMod: GCMapModifiedLayoutEvt has been post");
		}
		else
		{
			CMapModifiedLayoutEvt outEvt = new CMapModifiedLayoutEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._cmapComp = evt._cmapComp;
			outEvt._name = evt._name;
			outEvt._modifyLayoutRequestingEvt = evt;
			outEvt._xcp = layoutXcp;
			// With no previous layout, the reply names the map and carries no undo. Otherwise the
			// undo is a new layout request built with evt._prvLayout before evt._newLayout, for
			// the same component, action id and name.
			if (evt._prvLayout == null)
			{
				outEvt._ge = evt._gcmap;
			}
			else
			{
				CMapModifyLayoutEvt undoEvt = new CMapModifyLayoutEvt(this,
					evt._cmapComp, evt._prvLayout, evt._newLayout);
				undoEvt._actionId = evt._actionId;
				undoEvt._name = evt._name;
				undoEvt._cmapComp = evt._cmapComp;
				outEvt._undoEvents.add(undoEvt);
			}

			System.out.println("CMapRenderMod: About to post CMapModifiedLayoutEvt");
			evt.reply(outEvt);
			System.out.println("CMapRenderMod: CMapModifiedLayoutEvt has been post");
		}
	}

    /**
     * Passes a resource group to the component's orphanResourceGroup. A refusal and unsuitable
     * input are both silent: no reply is ever sent.
     */
    public void hndlCMapOrphanResourceGroupEvt(CMapOrphanResourceGroupEvt evt)
    {
        // if evt._cmapComp is in a restricted edit mode and not allowed do not
        // process
        boolean eventIsAllowed = false;
        // The edit mode is read before the null checks further down, so the event must already
        // carry a component at this point.
        if (evt._cmapComp.getEditMode() == 0)
        {
            eventIsAllowed = true;
        }
        else
        {

            int editMode = evt._cmapComp.getEditMode();
            if (editMode == 3)
            {
                Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
                if (editModeModuleList != null)
                {
                    if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
                    {
                        eventIsAllowed = true;
                    }
                }
            }
            else if (editMode == 4)
            {
                if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
                {
                    // event will be processed
                    eventIsAllowed = true;
                }
            }
        }

        if (!eventIsAllowed)
        {
            return;
        }
        // Only a GraphicalResourceGroup is accepted; a missing entity or any other kind ends the
        // handler without effect.
        if (evt._cmapComp == null || evt._ge == null || ! (evt._ge instanceof GraphicalResourceGroup))
            return;
        evt._cmapComp.orphanResourceGroup((GraphicalResourceGroup)evt._ge);
    }

    /**
     * Copies either the current selection or one given entity through the component. No reply is
     * sent in any case.
     */
    public void hndlCopyEntity(CMapCopyEntityEvt evt)
    {
        // copying is refused in edit mode 2 and for disallowed events in edit mode 4
        boolean eventIsAllowed = true;
        // Copying uses its own rule: mode 2 refuses and mode 4 asks the authenticator. Every other
        // mode, mode 3 included, copies with no module-list check.
        if (evt._cmapComp.getEditMode() == 2)
        {
            eventIsAllowed = false;
        }
        if (evt._cmapComp.getEditMode() == 4)
        {
            if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
            {
                eventIsAllowed = true;
            }
            else
            {
                eventIsAllowed = false;
            }
        }

        if (!eventIsAllowed)
        {
            return;
        }
        // The selected-entities subclass is tested first. A plain copy request that carries no
        // entity does nothing.
        if (evt instanceof CMapCopySelectedEvt)
        {
            evt._cmapComp.copySelectedNodes();
        }
        else if (evt._ge != null)
        {
            evt._cmapComp.copyGraphicalEntity(evt._ge);
        }
    }

    /**
     * Pastes from the component's clipboard. It replies with either a text-modified event or an
     * added event. When one pasted node takes the place of one selected node of the same kind, it
     * also replies with a replace and delete pair. Finally the selection is reset to exactly the
     * pasted entities.
     */
    public void hndlPasteFromClipboard(CMapPasteFromClipboardEvt evt)
    {
        // if evt._cmapComp is in a restricted edit mode and not allowed supply an
        // exception
        boolean eventIsAllowed = false;
        if (evt._cmapComp.getEditMode() == 0)
        {
            eventIsAllowed = true;
        }
        else
        {

            int editMode = evt._cmapComp.getEditMode();
            if (editMode == 3)
            {
                Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
                if (editModeModuleList != null)
                {
                    if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
                    {
                        eventIsAllowed = true;
                    }
                }
            }
            else if (editMode == 4)
            {
                if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
                {
                    // event will be processed
                    eventIsAllowed = true;
                }
            }
        }

        if (!eventIsAllowed)
        {
            CMapDSChangedEvt outEvt = new CMapDSChangedEvt(this);
            outEvt._actionId = evt._actionId;
            outEvt._cmapComp = evt._cmapComp;
            outEvt._name = evt._name;
            outEvt._xcp = new InvalidEditModeXcp();
            evt.reply(outEvt);
            return;
        }
        // The selection is captured before the paste, so the first selected node's label can serve
        // as the undo text for a node paste. The placeholder stays when nothing is selected or
        // when the first selected entity is not a node.
        Vector currentSelectedEntities = new Vector(10);
        Enumeration currentSelectedGEs = evt._cmapComp.getSelectedGraphicalEntitys();
        while(currentSelectedGEs.hasMoreElements())
            currentSelectedEntities.add(currentSelectedGEs.nextElement());
        String firstSelOrigName = "????";
        if(!currentSelectedEntities.isEmpty() && currentSelectedEntities.firstElement() instanceof GraphicalNode)
        {
            GraphicalNode gNode = (GraphicalNode)currentSelectedEntities.firstElement();
            firstSelOrigName = gNode.getNodeLabel();
        }

        // A null paste result means nothing was pasted; the handler ends with no reply and no
        // selection change.
        Object object = evt._cmapComp.pasteFromClipboard();
        if(object == null)
            return;

        // A single node result is reported as a text change on that node. The reply carries the
        // node's label after the paste, and its undo sets back the label of the node that was
        // first in the selection before the paste.
        if(object instanceof GraphicalNode)
        {
            CMapEntityTextModifiedEvt tmpEvt = null;
            CMapModifyEntityTextEvt tmpUndoEvt = null;
            if(object instanceof GraphicalConcept)
            {
                tmpEvt = new CMapConceptTextModifiedEvt(this);
                tmpUndoEvt = new CMapModifyConceptTextEvt(this);
            }
            else if(object instanceof GraphicalLinkingPhrase)
            {
                tmpEvt = new CMapLinkingPhraseTextModifiedEvt(this);
                tmpUndoEvt = new CMapModifyLinkingPhraseTextEvt(this);
            }
            tmpEvt._actionId = evt._actionId;
            tmpEvt._cmapComp = evt._cmapComp;
            tmpEvt._ge = (GraphicalEntity) object;
            tmpEvt._name = evt._name;
            GraphicalNode gNode = (GraphicalNode) object;
            tmpEvt._text = gNode.getNodeLabel();

            tmpUndoEvt._actionId = evt._actionId;
            tmpUndoEvt._cmapComp = evt._cmapComp;
            tmpUndoEvt._ge = (GraphicalEntity) object;
            tmpUndoEvt._name = evt._name;
            tmpUndoEvt._text = firstSelOrigName;
            tmpEvt._undoEvents.add(tmpUndoEvt);
            evt.reply(tmpEvt);

            return;
        }
        else if(object instanceof Hashtable || object instanceof Vector)
        {
            Hashtable hashTable = null;
            Vector newGEs = null;
            Vector transientGEs = null;
            Vector addedEntities = null;
            // A Hashtable result splits the paste into normal and transient entities. A bare
            // Vector counts entirely as normal entities.
            if(object instanceof Hashtable)
            {
                hashTable = (Hashtable) object;
                newGEs = (Vector) hashTable.get("normal_entities");
                transientGEs = (Vector) hashTable.get("transient_entities");
            }
            else
                newGEs = (Vector) object;
            addedEntities = new Vector(11);
            // The reply is marked transient only when there were no normal entities. For example,
            // 0 normal and 2 transient entities give a transient vector-added reply; 1 normal and
            // 2 transient give a non-transient one.
            boolean firstPasteTransient = true;
            if(newGEs != null && !newGEs.isEmpty())
            {
                addedEntities.addAll(newGEs);
                firstPasteTransient = false;
            }
            if(transientGEs != null)
                addedEntities.addAll(transientGEs);
            GraphicalEntity firstEntity = null;
            CMapEntityAddedEvt tmpEvt = null;
            CMapDeleteEntityEvt tmpUndoEvt = null;
            // When the paste yields no entities at all, no reply is sent and the selection is left
            // alone.
            if(!addedEntities.isEmpty())
            {
                firstEntity = (GraphicalEntity)addedEntities.elementAt(0);
                // Two or more entities share one vector-added reply and one vector delete as undo.
                // The undo holds a clone, so it keeps its own list apart from the reply's.
                if(addedEntities.size() > 1)
                {
                    tmpEvt = new CMapVectorOfEntitiesAddedEvt(this);
                    ((CMapVectorOfEntitiesAddedEvt) tmpEvt)._vEntities = addedEntities;
                    tmpEvt._ge = null;

                    tmpUndoEvt = new CMapDeleteVectorOfEntitiesEvt(this);
                    ((CMapDeleteVectorOfEntitiesEvt) tmpUndoEvt)._vEntities = (Vector) addedEntities.clone();
                }
                else
                {
                    tmpUndoEvt = new CMapDeleteEntityEvt(this);
                    tmpUndoEvt._ge = firstEntity;

                    // A single entity is reported with the most specific added-event type that
                    // matches it. Anything else falls back to the generic added event.
                    if(firstEntity instanceof GraphicalConcept)
                        tmpEvt = new CMapConceptAddedEvt(this);
                    else if(firstEntity instanceof GraphicalConnection)
                        tmpEvt = new CMapConnectionAddedEvt(this);
                    else if(firstEntity instanceof GraphicalLinkingPhrase)
                        tmpEvt = new CMapLinkingPhraseAddedEvt(this);
                    else if(firstEntity instanceof GraphicalResourceGroup)
                        tmpEvt = new CMapResourceGroupAddedEvt(this);
                    else if(firstEntity instanceof GraphicalResourceLink)
                        tmpEvt = new CMapResourceLinkAddedEvt(this);
                    else
                        tmpEvt = new CMapEntityAddedEvt(this);
                    tmpEvt._ge = firstEntity;
                }
                // A request without an action id gets a fresh one, so the added, replaced and
                // deleted replies of this paste share one id. The selection replies further down
                // still use evt._actionId as given.
                ObjectId actionId = evt._actionId;
                if(actionId == null)
                    actionId = new ObjectId();
                tmpEvt._actionId = actionId;
                tmpEvt._cmapComp = evt._cmapComp;
                tmpEvt._name = evt._name;
                tmpEvt._bTransient = firstPasteTransient;

                tmpUndoEvt._actionId = actionId;
                tmpUndoEvt._cmapComp = evt._cmapComp;
                tmpUndoEvt._name = evt._name;
                tmpEvt._undoEvents.add(tmpUndoEvt);
                evt.reply(tmpEvt);
                // a single pasted node replaces a single selected node of the same kind
                if(newGEs != null && newGEs.size() == 1 && addedEntities.size() == 1)
                {
                    // A replace needs exactly one normal pasted entity, nothing transient, and
                    // exactly one entity selected now. For example, pasting a concept while one
                    // concept is selected replaces it. With two entities selected, or a concept
                    // selected when pasting a linking phrase, the paste stays a plain addition.
                    Enumeration selEnums = evt._cmapComp.getSelectedGraphicalEntitys();
                    if(selEnums.hasMoreElements())
                    {
                        GraphicalEntity cmpEntity = (GraphicalEntity) selEnums.nextElement();
                        if(cmpEntity != null && !selEnums.hasMoreElements() && ((firstEntity instanceof GraphicalConcept && cmpEntity instanceof GraphicalConcept) || (firstEntity instanceof GraphicalLinkingPhrase && cmpEntity instanceof GraphicalLinkingPhrase)))
                        {
                            // The replace is reported twice. First as a replacement, whose undo
                            // swaps the two nodes back, then as a deletion of the old node, whose
                            // undo adds it again. The else branch below can assume a linking
                            // phrase, because the condition above admits only matching concept or
                            // linking-phrase pairs.
                            evt._cmapComp.replaceNode((GraphicalNode) cmpEntity, (GraphicalNode) firstEntity);
                            CMapEntityReplacedEvt replacedEvt = new CMapEntityReplacedEvt(this);
                            replacedEvt._actionId = actionId;
                            replacedEvt._cmapComp = evt._cmapComp;
                            replacedEvt._ge = cmpEntity;
                            replacedEvt._geNew = firstEntity;
                            replacedEvt._name = evt._name;

                            CMapReplaceEntityEvt undoReplacedEvt = new CMapReplaceEntityEvt(this);
                            undoReplacedEvt._actionId = actionId;
                            undoReplacedEvt._cmapComp = evt._cmapComp;
                            undoReplacedEvt._ge = firstEntity;
                            undoReplacedEvt._geNew = cmpEntity;
                            undoReplacedEvt._name = evt._name;
                            replacedEvt._undoEvents.add(undoReplacedEvt);
                            evt.reply(replacedEvt);

                            CMapEntityDeletedEvt deletedEvt = null;
                            CMapAddEntityEvt undoDeletedEvt = null;
                            if(cmpEntity instanceof GraphicalConcept)
                            {
                                deletedEvt = new CMapConceptDeletedEvt(this);
                                undoDeletedEvt = new CMapAddConceptEvt(this);
                            }
                            else
                            {
                                deletedEvt = new CMapLinkingPhraseDeletedEvt(this);
                                undoDeletedEvt = new CMapAddLinkingPhraseEvt(this);
                            }
                            deletedEvt._actionId = actionId;
                            deletedEvt._cmapComp = evt._cmapComp;
                            deletedEvt._ge = cmpEntity;
                            deletedEvt._name = evt._name;

                            undoDeletedEvt._actionId = actionId;
                            undoDeletedEvt._cmapComp = evt._cmapComp;
                            undoDeletedEvt._ge = cmpEntity;
                            undoDeletedEvt._name = evt._name;
                            deletedEvt._undoEvents.add(undoDeletedEvt);

                            evt.reply(deletedEvt);
                        }
                    }
                }
                // Selection is fully cleared before the pasted entities are selected, and each
                // step is reported through generateSelectionChangedEvents. This order sends the
                // deselect events of the clear ahead of the select events for the paste.
                Hashtable unselEntities = evt._cmapComp.unSelectAllGraphicalEntitys();
                Enumeration eventEnums = generateSelectionChangedEvents(unselEntities, evt._cmapComp).elements();
                while(eventEnums.hasMoreElements())
                {
                    CMapEvt mapEvt = (CMapEvt) eventEnums.nextElement();
                    mapEvt._actionId = evt._actionId;
                    evt.reply(mapEvt);
                }
                Hashtable selEntities = evt._cmapComp.selectVectorOfEntities(addedEntities);
                eventEnums = generateSelectionChangedEvents(selEntities, evt._cmapComp).elements();
                while(eventEnums.hasMoreElements())
                {
                    CMapEvt mapEvt = (CMapEvt) eventEnums.nextElement();
                    mapEvt._actionId = evt._actionId;
                    evt.reply(mapEvt);
                }
                return;
            }
        }
    }

    /**
     * Calls the component's select method that matches the event's subclass. It then replies with
     * the selection-change events that follow from the result, each stamped with the request's
     * action id. Only mode 4's authenticator can refuse.
     */
    public void hndlSelectEntity(CMapSelectEntityEvt evt)
    {
        boolean eventAllowed = false;
        CMapEntitySelectedEvt replyEvt = null; // used for error condition
        if (evt._cmapComp.getEditMode() == 4)
        {
            if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
            {
                // event will be processed
                eventAllowed = true;
            }
            else
            {
                eventAllowed = false;
            }
        }
        else
        {
            // default
            eventAllowed = true;
        }

        if (!eventAllowed)
        {
            // The refusal reply carries InvalidEditModeXcp and no entity, so listeners can tell it
            // apart from a real selection.
            replyEvt = new CMapEntitySelectedEvt(this);
            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._xcp = new InvalidEditModeXcp();
            evt.reply(replyEvt);
            return;
        }

        if (evt == null || evt._cmapComp == null)
        {
            return;
        }
        CMapComponent cmapComp = evt._cmapComp;
        Hashtable selectedEntities = null;

        // The subclass tests all come before the final branch, which treats any other select event
        // as selecting the single entity evt._ge. Each call passes the event's name as the
        // selection name.
        if (evt instanceof CMapSelectAllConceptsEvt)
        {
            selectedEntities = cmapComp.selectAllConcepts(evt._name);
        }
        else if (evt instanceof CMapSelectAllLinkingPhrasesEvt)
        {
            selectedEntities = cmapComp.selectAllLinkingPhrases(evt._name);
        }
        else if (evt instanceof CMapSelectAllConnectionsEvt)
        {
            selectedEntities = cmapComp.selectAllConnections(evt._name);
        }
        else if (evt instanceof CMapSelectAllEntitiesEvt)
        {
            selectedEntities = cmapComp.selectAllGraphicalEntities(evt._name);
        }
        else if (evt instanceof CMapSelectVectorOfEntitiesEvt)
        {
            Vector vEntities = ((CMapSelectVectorOfEntitiesEvt)evt)._vEntities;
            selectedEntities = cmapComp.selectVectorOfEntities(vEntities, evt._name);
        }
        else
        {
            selectedEntities = cmapComp.selectGraphicalEntity(evt._ge, evt._name);
        }

        // A null result from the component means there is nothing to report, so no reply is sent.
        if (selectedEntities == null)
        {
            return;
        }

        // Entities still selected after the call produce select events, and the others produce
        // deselect events; see generateSelectionChangedEvents.
        Enumeration eventEnum = generateSelectionChangedEvents(selectedEntities, evt._cmapComp).elements();

        while (eventEnum.hasMoreElements())
        {
            CMapEvt selectionEvt = (CMapEvt)eventEnum.nextElement();
            selectionEvt._actionId = evt._actionId;
            evt.reply(selectionEvt);
        }
    }

    /**
     * Mirrors hndlSelectEntity for deselection: the subclass picks the component call, and each
     * resulting event goes back as a reply stamped with the request's action id.
     */
    public void hndlDeselectEntity(CMapDeselectEntityEvt evt)
    {
        boolean eventIsAllowed = false;
        CMapEntityDeselectedEvt replyEvt = null; // used for error condition
        if (evt._cmapComp.getEditMode() == 4)
        {
            if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
            {
                // event will be processed
                eventIsAllowed = true;
            }
            else
            {
                eventIsAllowed = false;
            }
        }
        else
        {
            // default
            eventIsAllowed = true;
        }

        if (!eventIsAllowed)
        {
            replyEvt = new CMapEntityDeselectedEvt(this);
            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._xcp = new InvalidEditModeXcp();
            evt.reply(replyEvt);
            return;
        }

        CMapComponent cmapComp = evt._cmapComp;
        Hashtable unSelectedEntities = null;

        // Only the deselect-all call passes the event's name. The vector and single-entity calls
        // work without a selection name.
        if (evt instanceof CMapDeselectAllEntitiesEvt)
        {
            unSelectedEntities = cmapComp.unSelectAllGraphicalEntitys(evt._name);
        }
        else if (evt instanceof CMapDeselectVectorOfEntitiesEvt)
        {
            Vector vEntities = ((CMapDeselectVectorOfEntitiesEvt)evt)._vEntities;
            unSelectedEntities = cmapComp.unSelectVectorOfEntities(vEntities);
        }
        else
        {
            unSelectedEntities = cmapComp.unSelectGraphicalEntity(evt._ge);
        }

        if (unSelectedEntities == null)
        {
            return;
        }

        Enumeration eventEnum = generateSelectionChangedEvents(unSelectedEntities, evt._cmapComp).elements();

        while (eventEnum.hasMoreElements())
        {
            CMapEvt selectionEvt = (CMapEvt)eventEnum.nextElement();
            selectionEvt._actionId = evt._actionId;
            evt.reply(selectionEvt);
        }
    }

    /**
     * Starts in-place text editing of a node and saves its current label in _origText, for the
     * undo built when editing stops. A refusal is silent.
     */
    public void hndlStartTextEditNode(CMapStartTextEditNodeEvt evt)
    {
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				return;
			}
		}	  

        CMapComponent cmapComp = evt._cmapComp;
        // Entities that are not nodes are ignored, and _origText then keeps whatever the last edit
        // start left in it.
        if (evt._ge instanceof GraphicalNode)
        {
            GraphicalNode gNode = (GraphicalNode)evt._ge;
            // remember the text before editing for the undo event
            _origText = gNode.getNodeLabel();
            cmapComp.startTextEditNode(gNode, evt._kevt);
        }
    }

    /**
     * _origText is read by hndlStopTextEditNode and hndlExpandShrinkBigNode. It holds the label
     * from the most recent edit start on any component, so starting a second edit before the first
     * stops replaces the first node's saved label.
     */
    protected String _origText = "????";

    /**
     * Ends the component's text edit and replies with a text-modified event whose undo sets the
     * label back to _origText. When the component was not editing a node it returns null, and
     * nothing is sent.
     */
    public void hndlStopTextEditNode(CMapStopTextEditNodeEvt evt)
    {
        boolean eventIsAllowed = false;
        CMapEntityTextModifiedEvt replyEvt = null; // used for error condition
        if (evt._cmapComp.getEditMode() == 4)
        {
            if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
            {
                // event will be processed
                eventIsAllowed = true;
            }
            else
            {
                eventIsAllowed = false;
            }
        }
        else
        {
            // default
            eventIsAllowed = true;
        }

        if (!eventIsAllowed)
        {
            replyEvt = new CMapEntityTextModifiedEvt(this);
            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._xcp = new InvalidEditModeXcp();
            evt.reply(replyEvt);
            return;
        }

        GraphicalNode editedNode = evt._cmapComp.stopTextEditNode();
        if(editedNode == null)
            return;

        CMapEntityTextModifiedEvt tmpEvt = null;
        CMapModifyEntityTextEvt tmpUndoEvt = null;
        // Any edited node that is not a concept is reported as a linking phrase.
        if(editedNode instanceof GraphicalConcept)
        {
            tmpEvt = new CMapConceptTextModifiedEvt(this);
            tmpUndoEvt = new CMapModifyConceptTextEvt(this);
        }
        else
        {
            tmpEvt = new CMapLinkingPhraseTextModifiedEvt(this);
            tmpUndoEvt = new CMapModifyLinkingPhraseTextEvt(this);
        }
        tmpEvt._actionId = evt._actionId;
        tmpEvt._cmapComp = evt._cmapComp;
        tmpEvt._name = evt._name;
        tmpEvt._ge = (GraphicalEntity)editedNode;
        // The new text is read back from the node after the edit ends; the stop event does not
        // supply it.
        tmpEvt._text = editedNode.getNodeLabel();

        tmpUndoEvt._actionId = evt._actionId;
        tmpUndoEvt._cmapComp = evt._cmapComp;
        tmpUndoEvt._ge = (GraphicalEntity)editedNode;
        tmpUndoEvt._name = evt._name;
        tmpUndoEvt._text = _origText;

        tmpEvt._undoEvents.add(tmpUndoEvt);
        evt.reply(tmpEvt);
    }

    /**
     * Moves entities in one of three ways and replies with their new positions. A single moved
     * entity gets one plain event; several get a vector event. The undo moves the same entities
     * back to their recorded starting points.
     */
    public void hndlModifyEnitityLocation(CMapModifyEntityLocationEvt evt)
    {
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityLocationModifiedEvt outEvt = new CMapEntityLocationModifiedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapComponent cmapComp = evt._cmapComp;

		CMapEntityLocationModifiedEvt replyEvt = null;
		Vector movedGEs = null;
		Vector preMoveCoords = null;
		Vector postMoveCoords = null;
		Hashtable movedInfo = null;
		// Relative moves apply only to the current selection. A relative event that is not the
		// selected-entities subclass is dropped without a reply.
		if(evt instanceof CMapModifyEntityRelativeLocationEvt)
		{
			if(! (evt instanceof CMapModifySelectedRelativeLocationEvt))
				return;
			// Each move call returns a Hashtable. Under 'moved_entities', 'orig_pos_info' and
			// 'new_pos_info' it holds the entities and their before and after positions,
			// index-aligned with each other. When nothing moved, the handler ends without a reply.
			movedInfo = cmapComp.moveSelectedGraphicalEntitysBy(evt._x, evt._y);
			movedGEs = (Vector)movedInfo.get("moved_entities");
			preMoveCoords = (Vector)movedInfo.get("orig_pos_info");
			postMoveCoords = (Vector)movedInfo.get("new_pos_info");
			if (movedGEs == null || movedGEs.isEmpty())
			{
				return;
			}
		}
		else if(evt instanceof CMapModifyVectorOfEntitiesLocationEvt)
		{
			CMapModifyVectorOfEntitiesLocationEvt modEvt
				= (CMapModifyVectorOfEntitiesLocationEvt)evt;
			movedInfo = cmapComp.moveGraphicalEntitiesTo(modEvt._vEntities, modEvt._vExtPointValues);
			movedGEs = (Vector)movedInfo.get("moved_entities");
			preMoveCoords = (Vector)movedInfo.get("orig_pos_info");
			postMoveCoords = (Vector)movedInfo.get("new_pos_info");
			if (movedGEs == null || movedGEs.isEmpty())
			{
				return;
			}
		}
		else
		{
			// A single-entity move is wrapped as two one-element vectors, so it takes the same
			// absolute-move path as the vector form.
			Vector geAsVector = new Vector(1);
			geAsVector.add(evt._ge);
			Vector point = new Vector(1);
			point.add(new ExtPoint(evt._x, evt._y));
			movedInfo = cmapComp.moveGraphicalEntitiesTo(geAsVector, point);
			movedGEs = (Vector)movedInfo.get("moved_entities");
			preMoveCoords = (Vector)movedInfo.get("orig_pos_info");
			postMoveCoords = (Vector)movedInfo.get("new_pos_info");
			if (movedGEs == null || movedGEs.isEmpty())
			{
				return;
			}
		}
		Boolean isTransient = (Boolean)movedInfo.get("is_transient_action");
		// A missing 'is_transient_action' entry counts as false, so the reply is then not
		// transient.
		if (isTransient == null) { isTransient = new Boolean(false); }

		if(movedGEs.size() > 1)
		{
			// send multiple entity move event
			replyEvt = new CMapVectorOfEntitiesLocationModifiedEvt(this);
			((CMapVectorOfEntitiesLocationModifiedEvt)replyEvt)._vEntities = movedGEs;
			replyEvt._ge = null;
			((CMapVectorOfEntitiesLocationModifiedEvt)replyEvt)._vExtPointValues = postMoveCoords;
		}
		else
		{
			// With exactly one moved entity, its new position goes straight into the reply's _x
			// and _y.
			ExtPoint point = (ExtPoint)postMoveCoords.elementAt(0);
			replyEvt = new CMapEntityLocationModifiedEvt(this);
			replyEvt._ge = (GraphicalEntity)movedGEs.elementAt(0);
			replyEvt._x = point.x;
			replyEvt._y = point.y;
		}
		replyEvt._name = evt._name;
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._bTransient = isTransient.booleanValue();
		// undo info is skipped for actions marked to be ignored
		if ((evt._actionId == null || evt._actionId != CMapEvt.ignoreActionId) && movedGEs != null && !movedGEs.isEmpty())
		{
			// The undo is always the vector form, even for one entity, so every entity returns to
			// its own pre-move point. For example, moving A from (10,20) to (50,60) gives an undo
			// that moves A to (10,20). The ignore check above compares by reference, so only that
			// exact ObjectId skips the undo.
			CMapModifyVectorOfEntitiesLocationEvt undoEvt = new CMapModifyVectorOfEntitiesLocationEvt(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._ge = evt._ge;
			undoEvt._name = evt._name;
			undoEvt._vEntities = movedGEs;
			undoEvt._vExtPointValues = preMoveCoords;
			undoEvt._x = evt._x;
			undoEvt._y = evt._y;
			replyEvt._undoEvents.add(undoEvt);
		}
		evt.reply(replyEvt);
    }

	/**
	 * Adds one entity or a vector of entities. The set is first widened with the nodes inside big
	 * nodes and the connections of every node. The reply is an added event, and its undo deletes
	 * exactly what the component reports it added.
	 */
	public void hndlAddEntity(CMapAddEntityEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityAddedEvt outEvt = new CMapEntityAddedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapComponent cmapComp = evt._cmapComp;
		Exception cmapCmpExcp = null;
		Vector visualEntity = null;
	
		// UNDO information to be generated
		CMapDeleteEntityEvt undoEvt = null;
	
		Vector newGEs = null;
		// For the vector form, newGEs is the event's own vector and is extended in place below.
		// The request's vector therefore ends up holding the widened set.
		if(evt instanceof CMapAddVectorOfEntitiesEvt)
			newGEs = ((CMapAddVectorOfEntitiesEvt)evt)._vEntities;
		else
		{
			newGEs = new Vector(2);
			newGEs.add(evt._ge);
		}

		Vector newNodes = new Vector(10);
		Vector newConnections = new Vector(10);
		Enumeration geEnums = newGEs.elements();
		GraphicalEntity tmpGE = null;
		while(geEnums.hasMoreElements())
		{
			tmpGE = (GraphicalEntity) geEnums.nextElement();
			if(newNodes.contains(tmpGE))
				continue;
			if(tmpGE instanceof GraphicalNode)
				newNodes.add(tmpGE);
			else if(tmpGE instanceof GraphicalConnection)
				newConnections.add(tmpGE);
		}
		Node tmpEntity = null;
		Connection tmpConn = null;
		GraphicalConnection tmpGConn = null;
		ObjectId gcmapId = evt._cmapComp.getGraphicalConceptMapRef().getId();
		// collect the nodes within big nodes and the connections of all nodes
		while(!newNodes.isEmpty())
		{
			// newNodes works as a queue. Each node taken from the front adds its big-node members
			// to the back, so nested big nodes are walked to any depth. For example, a big node
			// holding a big node holding a concept ends with all three in newGEs.
			GraphicalNode tmpGNode = (GraphicalNode) newNodes.firstElement();
			newNodes.remove(tmpGNode);

			if(! newGEs.contains(tmpGNode))
				newGEs.add(tmpGNode);
			tmpEntity = tmpGNode.getNodeRef();
			if(tmpEntity.isBigNode())
			{
				Enumeration mergedNodes = tmpEntity.getNodeWithinBigNodeRefs();
				while(mergedNodes.hasMoreElements())
				{
					Node mergedNode = (Node) mergedNodes.nextElement();
					// A member or connection without a graphical form in this map throws; it is
					// skipped silently and left out of the addition.
					try
					{
						GraphicalNode mergedGNode = (GraphicalNode)mergedNode.getGraphicalRepRef(gcmapId);
						if(! newNodes.contains(mergedGNode))
							newNodes.add(mergedGNode);
					}
					catch(Exception xcp)
					{
					}
				}
			}
			
			Enumeration inConns = tmpEntity.getIncomingConnectionRefs();
			while(inConns.hasMoreElements())
			{
				tmpConn = (Connection) inConns.nextElement();
				try
				{
					tmpGConn = (GraphicalConnection)tmpConn.getGraphicalRepRef(gcmapId);
					if(! newConnections.contains(tmpGConn))
						newConnections.add(tmpGConn);
				}
				catch(Exception xcp)
				{
				}
			}
			
			Enumeration outConns = tmpEntity.getOutgoingConnectionRefs();
			while(outConns.hasMoreElements())
			{
				tmpConn = (Connection) outConns.nextElement();
				try
				{
					tmpGConn = (GraphicalConnection)tmpConn.getGraphicalRepRef(gcmapId);
					if(! newConnections.contains(tmpGConn))
						newConnections.add(tmpGConn);
				}
				catch(Exception xcp)
				{
				}
			}
		}//end while
		
		// connections go after the nodes, and only if not already in the map
		geEnums = newConnections.elements();
		while(geEnums.hasMoreElements())
		{
			tmpGConn = (GraphicalConnection) geEnums.nextElement();
			// Every connection is moved behind all nodes in newGEs, and a connection the component
			// already shows is dropped. For example, [C1, N1] becomes [N1, C1], or just [N1] when
			// C1 is already in the map.
			while(newGEs.contains(tmpGConn))
				newGEs.remove(tmpGConn);

			if(evt._cmapComp.getGraphicalEntity(tmpGConn.getId()) == null)
				newGEs.add(tmpGConn);
		}
		// now add the collected Connections and Nodes to the map
		try
		{
			// An exception from the component is caught and reported in the reply's _xcp; it does
			// not reach the Core.
			visualEntity = cmapComp.addVectorOfGraphicalEntities(newGEs, evt._geAddTo,
				evt._bTransient, true);
		}
		catch(Exception xcp)
		{
			cmapCmpExcp = xcp;
		}
		// A null or empty result without an exception also counts as a failure, reported as an
		// InvalidParameterXcp naming _ge.
		if (cmapCmpExcp == null && (visualEntity == null || visualEntity.size() <= 0))
		{
			cmapCmpExcp = new InvalidParameterXcp("_ge");
		}
		// report back to caller about success/failure of operation
		GraphicalEntity vizEntityToRet = evt._ge;

		CMapEntityAddedEvt replyEvt = null;
		if ( cmapCmpExcp == null)
		{
			// undoEvt is declared as a single delete but is always built as the vector form, so
			// undo removes exactly the entities the component returned.
			undoEvt = new CMapDeleteVectorOfEntitiesEvt(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._ge = evt._ge;
			undoEvt._name = evt._name;
			((CMapDeleteVectorOfEntitiesEvt)undoEvt)._vEntities = visualEntity;

			if(visualEntity.size() > 1)
			{
				replyEvt = new CMapVectorOfEntitiesAddedEvt(this);
				((CMapVectorOfEntitiesAddedEvt)replyEvt)._vEntities = (Vector)visualEntity.clone();
			}
			else
			{
				// With one added entity, the reply's _ge is that entity, which may differ from
				// evt._ge. With several, _ge stays evt._ge and the entities go in _vEntities.
				vizEntityToRet = (GraphicalEntity)visualEntity.firstElement();
				if (vizEntityToRet instanceof GraphicalConcept)
				{ replyEvt = new CMapConceptAddedEvt(this); }
				else if (vizEntityToRet instanceof GraphicalConnection)
				{ replyEvt = new CMapConnectionAddedEvt(this); }
				else if (vizEntityToRet instanceof GraphicalLinkingPhrase)
				{ replyEvt = new CMapLinkingPhraseAddedEvt(this); }
				else if (vizEntityToRet instanceof GraphicalResourceGroup)
				{ replyEvt = new CMapResourceGroupAddedEvt(this); }
				else if (vizEntityToRet instanceof GraphicalResourceLink)
				{ replyEvt = new CMapResourceLinkAddedEvt(this); }
				else
				{ replyEvt = new CMapEntityAddedEvt(this); }
			}
		}
		else // exception encountered
		{
			// On failure the reply has the generic type, carries the exception, and gets no undo
			// event.
			replyEvt = new CMapEntityAddedEvt(this);
		}
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._name = evt._name;
		replyEvt._ge = vizEntityToRet;
		replyEvt._xcp = cmapCmpExcp;
		replyEvt._bTransient = evt._bTransient;
		if(undoEvt != null)
			replyEvt._undoEvents.add(undoEvt);
		evt.reply(replyEvt);
	}

	/**
	 * _cmcOrigin, _ptOrigin and _cmcLastUpdate track one connection drag at a time.
	 * hndlStartNewConnection sets them, hndlUpdateNewConnection reads and moves them, and
	 * hndlStopNewConnection clears them. They are instance fields, shared by every component this
	 * module serves.
	 */
	public CMapComponent _cmcOrigin = null;
	/**
	 * _ptOrigin is used as a point in the origin component's map coordinates;
	 * hndlUpdateNewConnection converts it through MapToComponent.
	 */
	public Point _ptOrigin = null;
	public CMapComponent _cmcLastUpdate = null;
	/**
	 * Starts a connection drag and always replies. A refusal is reported in the reply's _xcp and
	 * leaves the three drag fields unchanged.
	 */
	public void hndlStartNewConnection(CMapStartNewConnectionEvt evt)
	{
		CMapNewConnectionStartedEvt newConnStartedEvt = new CMapNewConnectionStartedEvt(this);
		newConnStartedEvt._actionId = evt._actionId;
		newConnStartedEvt._cmapComp = evt._cmapComp;
		newConnStartedEvt._ge = evt._ge;
		newConnStartedEvt._name = evt._name;
		newConnStartedEvt._xcp = null;

		// if evt._cmapComp is in a restricted edit mode and not allowed supply an exception
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() != 0)
		{
			eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}
		}

		if (!eventIsAllowed)
		{
			newConnStartedEvt._xcp = new InvalidEditModeXcp();
		}
		else
		{
			_cmcOrigin = evt._cmapComp;
			_cmcLastUpdate = evt._cmapComp;
			_ptOrigin = evt._pt;
			// Starting from a node anchors _ptOrigin at the node's connection point 0 instead of
			// the pressed point. The component is still started at evt._pt.
			if(evt._ge instanceof GraphicalNode)
			{
				GraphicalNode srcNode = (GraphicalNode)evt._ge;
				_ptOrigin = srcNode.getConnectionPoint(evt._cmapComp.getDrawingContext(), 0);
			}
			_cmcOrigin.startNewConnection(evt._ge, evt._pt);
		}
		evt.reply(newConnStartedEvt);
	}

	/**
	 * Updates the rubber-band line. When the pointer is over a different component, the point is
	 * converted through screen coordinates, and both the origin and the current component draw
	 * their part of the line. Edit mode is not checked and no reply is sent.
	 */
	public void hndlUpdateNewConnection(CMapUpdateNewConnectionEvt evt)
	{
		// An update that arrives with no drag started adopts the current component as both origin
		// and last component.
		if (_cmcOrigin == null)
		{
			_cmcOrigin = evt._cmapComp;
			_cmcLastUpdate = evt._cmapComp;
		}
		//if the _cmcLastUpdate is different from both _cmcOrigin and evt._cmapComp then call stopNewConnection on it and reset it to _cmcOrigin
		if (_cmcLastUpdate != null)
		{
			// A third component that held part of the line is cleared once the pointer moves on
			// again. For example, with origin A and previous B, an update on C stops the line on B
			// and resets the last component to A.
			if(_cmcLastUpdate != _cmcOrigin && _cmcLastUpdate != evt._cmapComp)
			{
				// call stop
				_cmcLastUpdate.stopNewConnection();
				_cmcLastUpdate = _cmcOrigin;
			}
		}

		Point updatePt = evt._pt;
		// if we are not dragging on the _cmcOrigin then _pt needs to be translated from the component that 
		//  it is being dragged on to the _cmcOrigin coords so they can be properly applied
		if (_cmcOrigin != evt._cmapComp)
		{
			// start with translating the current pt into _cmcOrigin coords
			Point newPt = evt._cmapComp.MapToComponent(updatePt);
			SwingUtilities.convertPointToScreen(newPt, evt._cmapComp);
			SwingUtilities.convertPointFromScreen(newPt, _cmcOrigin);
			newPt = _cmcOrigin.ComponentToMap(newPt);
			_cmcOrigin.updateNewConnection(newPt);

			// start a new connection on the current component at the translated
			//  location of _ptOrigin
			Point staticPoint = _cmcOrigin.MapToComponent(_ptOrigin);
			SwingUtilities.convertPointToScreen(staticPoint, _cmcOrigin);
			SwingUtilities.convertPointFromScreen(staticPoint, evt._cmapComp);
			staticPoint = evt._cmapComp.ComponentToMap(staticPoint);
			evt._cmapComp.startNewConnection(staticPoint, updatePt);
			_cmcLastUpdate = evt._cmapComp;
		}
		// The current component always gets the raw event point, which is already in its own map
		// coordinates.
		evt._cmapComp.updateNewConnection(evt._pt);
	}

	/**
	 * Ends the drag on the event's component and, if the line had crossed into another component,
	 * on that one too, then clears the drag state. No edit-mode check and no reply.
	 */
	public void hndlStopNewConnection(CMapStopNewConnectionEvt evt)
	{
		evt._cmapComp.stopNewConnection();
		// When no drag was started, both fields are null and compare equal, so no second component
		// is stopped.
		if (_cmcLastUpdate != _cmcOrigin)
		{
			_cmcLastUpdate.stopNewConnection();
		}

		_cmcLastUpdate = null;
		_cmcOrigin = null;
		_ptOrigin = null;
	}

	/**
	 * Removes the selection, a vector of entities, or one entity. The reply is a vector-deleted
	 * event that lists the removed entities and carries undo events that add them back.
	 */
	public void hndlDeleteEntity(CMapDeleteEntityEvt evt)
	{
		CMapVectorOfEntitiesDeletedEvt outEvt = new CMapVectorOfEntitiesDeletedEvt(this);
		outEvt._actionId = evt._actionId;
		outEvt._cmapComp = evt._cmapComp;
		outEvt._ge = evt._ge;
		outEvt._name = evt._name;
		// The reply starts out transient. generateUndoEventsForRemovedEntitys sets it to false
		// when normal entities were removed; if nothing was removed it stays true.
		outEvt._bTransient = true;

		// if evt._cmapComp is in a restricted edit mode and not allowed supply an exception
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() != 0)
		{
			eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}
		}

		if (!eventIsAllowed)
		{
			outEvt._xcp = new InvalidEditModeXcp();
			evt.reply(outEvt);
			return;
		}

		Hashtable removedEntities = null;
		CMapComponent cmapComp = evt._cmapComp;
		if(evt instanceof CMapDeleteSelectedEntitiesEvt)
		{
		   removedEntities = cmapComp.removeSelectedEntities();
		}
		else if (evt instanceof CMapDeleteVectorOfEntitiesEvt)
		{
			Vector vEntities = ((CMapDeleteVectorOfEntitiesEvt)evt)._vEntities;
			removedEntities = cmapComp.removeVectorOfEntities(vEntities);
		}
		else
		{
		   removedEntities = cmapComp.removeGraphicalEntity(evt._ge);
		}

		// The helper both fills outEvt's undo list and returns the removed entities, transient
		// ones before normal ones. That returned vector becomes the reply's _vEntities.
		Vector undoEvents = generateUndoEventsForRemovedEntitys(removedEntities, outEvt);
		outEvt._vEntities = undoEvents;
		evt.reply(outEvt);
	}

	/**
	 * Turns a removal result into undo events added to replyEvt and returns every removed entity.
	 * It reads the keys 'normal_entities', 'transient_entities' and 'bignode_n_child'. A null
	 * table gives no undo events and an empty vector.
	 */
	protected Vector generateUndoEventsForRemovedEntitys(Hashtable removedEntities, CMapDSChangedEvt replyEvt)
	{
		Vector undoEvents = new Vector(11);

		Vector newGEs = null;
		Vector transientGEs = null;
		Vector deletedNChildren = null;
		if(removedEntities != null)
		{
			newGEs = (Vector)removedEntities.get("normal_entities");
			transientGEs = (Vector)removedEntities.get("transient_entities");
			deletedNChildren = (Vector)removedEntities.get("bignode_n_child");
		}
		// undo events restore the big node relations first, then the transient and
		//  last the normal entities
		if(deletedNChildren != null && !deletedNChildren.isEmpty())
		{
			Enumeration children = deletedNChildren.elements();
			CMapComponent.BigNodeNChild nChildInfo = null;
			while(children.hasMoreElements())
			{
				nChildInfo = (CMapComponent.BigNodeNChild) children.nextElement();
				// An entry missing its child or its parent, or whose parent is not a node, is
				// skipped and gets no undo.
				if(nChildInfo.child == null || nChildInfo.parent == null || !(nChildInfo.parent instanceof GraphicalNode))
					continue;

				// add a new CMapAddNodeToBigNodeEvt for each nChildInfo
				CMapAddNodeToBigNodeEvt addEvt = new CMapAddNodeToBigNodeEvt(this);
				// These big-node undos copy the action id and component but not the name, unlike
				// the add undos below.
				addEvt._actionId = replyEvt._actionId;
				addEvt._cmapComp = replyEvt._cmapComp;
				addEvt._ge = nChildInfo.child;
				addEvt._geBigNode = (GraphicalNode)nChildInfo.parent;
				replyEvt._undoEvents.add(addEvt);
			}
		}
		// Transient and normal removals each get one vector add. The reply ends transient only
		// when no normal entities were removed: for example, 2 transient and 1 normal leave it
		// false.
		if(transientGEs != null && !transientGEs.isEmpty())
		{
			// create addition event for _vEntities = transientGEs
			undoEvents.addAll(transientGEs);

			CMapAddVectorOfEntitiesEvt addEvt = new CMapAddVectorOfEntitiesEvt(this);
			addEvt._actionId = replyEvt._actionId;
			addEvt._cmapComp = replyEvt._cmapComp;
			addEvt._ge = replyEvt._ge;
			addEvt._name = replyEvt._name;
			// The undo holds a clone, so the vector returned to the caller and the undo's list are
			// separate objects.
			addEvt._vEntities = (Vector)transientGEs.clone();
			addEvt._bTransient = true;

			replyEvt._undoEvents.add(addEvt);
			replyEvt._bTransient = true;
		}
		if(newGEs != null && !newGEs.isEmpty())
		{
			// create addition event for _vEntities = newGEs
			undoEvents.addAll(newGEs);

			CMapAddVectorOfEntitiesEvt addEvt = new CMapAddVectorOfEntitiesEvt(this);
			addEvt._actionId = replyEvt._actionId;
			addEvt._cmapComp = replyEvt._cmapComp;
			addEvt._ge = replyEvt._ge;
			addEvt._name = replyEvt._name;
			addEvt._vEntities = (Vector)newGEs.clone();

			replyEvt._undoEvents.add(addEvt);
			replyEvt._bTransient = false;
		}

		// return a Vector of ge's removed
		return (undoEvents);
	}

	/**
	 * Redraws one entity, or the whole component for the repaint-all subclass. Only mode 4's
	 * authenticator can block it, and no reply is sent.
	 */
	public void hndlRepaint(CMapRepaintEntityEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		CMapComponent cmapComp = evt._cmapComp;
		if (evt instanceof CMapRepaintAllEntitiesEvt)
		{
			cmapComp.redrawAll();
		}
		else
		{
			cmapComp.redrawEntity(evt._ge);
		}
	}

	/**
	 * Moves, adds or removes one control point of a connection and replies with the matching
	 * event. Entities that are not connections, and requests of any other subclass, are ignored
	 * without a reply.
	 */
	public void hndlModifyCtrlPt(CMapModifyEntityCtrlPtEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityCtrlPtModifiedEvt outEvt = new CMapEntityCtrlPtModifiedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}
	
		CMapComponent cmapComp = evt._cmapComp;
	
		if (evt._ge instanceof GraphicalConnection)
		{
			if(evt instanceof CMapModifyEntityCtrlPtLocationEvt)
			{
				Point oldCtrlPt = cmapComp.moveGraphicalConnectionCtrlPtTo(
				   (GraphicalConnection)evt._ge, evt._ctrlPt, evt._x, evt._y);

				// an x of -9999 marks a failed move
				CMapModifyConnectionCtrlPtLocationEvt undoEvt = null;
				// The undo moves the point back to the old location the component returned. It is
				// skipped when the move failed or when the action id is the ignoreActionId object
				// itself; that comparison is by reference.
				if(oldCtrlPt.x != -9999 && (evt._actionId == null || evt._actionId != CMapEvt.ignoreActionId))
				{
					undoEvt = new CMapModifyConnectionCtrlPtLocationEvt(this);
					undoEvt._actionId = evt._actionId;
					undoEvt._cmapComp = evt._cmapComp;
					undoEvt._ctrlPt = evt._ctrlPt;
					undoEvt._ge = evt._ge;
					undoEvt._name = evt._name;
					undoEvt._x = oldCtrlPt.x;
					undoEvt._y = oldCtrlPt.y;
				}
				// The reply is sent even when the move failed, and it carries the requested
				// coordinates, not the old ones.
				CMapConnectionCtrlPtLocationModifiedEvt newEvt = new CMapConnectionCtrlPtLocationModifiedEvt(this);
				newEvt._actionId = evt._actionId;
				newEvt._cmapComp = evt._cmapComp;
				newEvt._ge = evt._ge;
				newEvt._ctrlPt = evt._ctrlPt;
				newEvt._name = evt._name;
				newEvt._x = evt._x;
				newEvt._y = evt._y;

				if(undoEvt != null)
					newEvt._undoEvents.add(undoEvt);
				evt.reply(newEvt);
			}
			else if(evt instanceof CMapAddEntityCtrlPtEvt)
			{
				// Adding returns no old position, so its undo only names the control point to
				// remove.
				cmapComp.addGraphicalConnectionCtrlPtTo(
				   (GraphicalConnection)evt._ge, evt._ctrlPt, evt._x, evt._y);

				CMapRemoveConnectionCtrlPtEvt undoEvt = null;
				if(evt._actionId == null || evt._actionId != CMapEvt.ignoreActionId)
				{
					undoEvt = new CMapRemoveConnectionCtrlPtEvt(this);
					undoEvt._actionId = evt._actionId;
					undoEvt._cmapComp = evt._cmapComp;
					undoEvt._ctrlPt = evt._ctrlPt;
					undoEvt._ge = evt._ge;
					undoEvt._name = evt._name;
				}

				CMapConnectionCtrlPtAddedEvt newEvt = new CMapConnectionCtrlPtAddedEvt(this);
				newEvt._actionId = evt._actionId;
				newEvt._cmapComp = evt._cmapComp;
				newEvt._ge = evt._ge;
				newEvt._ctrlPt = evt._ctrlPt;
				newEvt._name = evt._name;
				newEvt._x = evt._x;
				newEvt._y = evt._y;

				if(undoEvt != null)
					newEvt._undoEvents.add(undoEvt);
				evt.reply(newEvt);
			}
			else if(evt instanceof CMapRemoveEntityCtrlPtEvt)
			{
				Point ctrlPt = cmapComp.removeGraphicalConnectionCtrlPtFrom(
				   (GraphicalConnection)evt._ge, evt._ctrlPt);

				CMapAddConnectionCtrlPtEvt undoEvt = null;
				// The removed point's coordinates become the undo's add location. The same -9999 x
				// value suppresses the undo here as in the move branch.
				if(ctrlPt.x != -9999 && (evt._actionId == null || evt._actionId != CMapEvt.ignoreActionId))
				{
					undoEvt = new CMapAddConnectionCtrlPtEvt(this);
					undoEvt._actionId = evt._actionId;
					undoEvt._cmapComp = evt._cmapComp;
					undoEvt._ctrlPt = evt._ctrlPt;
					undoEvt._ge = evt._ge;
					undoEvt._name = evt._name;
					undoEvt._x = ctrlPt.x;
					undoEvt._y = ctrlPt.y;
				}

				CMapConnectionCtrlPtRemovedEvt newEvt = new CMapConnectionCtrlPtRemovedEvt(this);
				newEvt._actionId = evt._actionId;
				newEvt._cmapComp = evt._cmapComp;
				newEvt._ge = evt._ge;
				newEvt._ctrlPt = evt._ctrlPt;
				newEvt._name = evt._name;

				if(undoEvt != null)
					newEvt._undoEvents.add(undoEvt);
				evt.reply(newEvt);
			}
		}
	}

	/**
	 * Opens the component's links popup for a resource group. A refusal, a missing component, or
	 * any other kind of entity ends it silently.
	 */
	public void hndlShowResourceLinks(CMapShowResourceLinksEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		if (evt == null || evt._cmapComp == null || !(evt._ge instanceof GraphicalResourceGroup))
			return;
		evt._cmapComp.showResourceGroupLinksPopup((GraphicalResourceGroup) evt._ge);
	}

	/**
	 * Closes the links popup. Like showing it, only mode 4 can refuse, and no reply is sent.
	 */
	public void hndlHideResourceLinks(CMapHideResourceLinksEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		if (evt == null || evt._cmapComp == null)
			return;
		evt._cmapComp.hideResourceGroupLinksPopup();
	}

	/**
	 * Gives rollover focus to evt._ge as it is, with no type check; only mode 4's authenticator
	 * can refuse.
	 */
	public void hndlSetRolloverFocus(CMapSetRolloverFocusEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		if (evt == null || evt._cmapComp == null)
			return;
		evt._cmapComp.setRolloverFocus(evt._ge);
	}

	/**
	 * Connects a component to this module. A new CMapListener is built from the component, the
	 * Core and this module, and this module itself is added as the component's update listener, so
	 * selectionChanged runs for that component. _core must already be set by initialize.
	 */
	public void hndlRegisterListeners(CMapRegisterListenersEvt evt)
	{
		if(evt == null || evt._cmapComp == null)
			return;

		CMapComponent cmapComp = evt._cmapComp;
		CMapUpdateListener mapUpdateListener = (CMapUpdateListener)this;
		cmapComp.addCMapListener(new CMapListener(cmapComp, _core, this));
		cmapComp.addCMapUpdateListener(mapUpdateListener);
	}

	/**
	 * Forwards the start, update and stop of a lasso to the component by subclass. A lasso event
	 * of any other subclass does nothing.
	 */
	public void hndlLassoSelect(CMapLassoSelectEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		if(evt == null || evt._cmapComp == null)
			return;
		if(evt instanceof CMapStartLassoSelectEvt)
			evt._cmapComp.startLassoSelection(evt._x, evt._y);
		else if(evt instanceof CMapStopLassoSelectEvt)
			evt._cmapComp.stopLassoSelection();
		else if(evt instanceof CMapUpdateLassoSelectEvt)
			evt._cmapComp.updateLassoSelection(evt._x, evt._y);
	}

	/**
	 * Works like lasso selection, except that stopping a drag selection also passes the final
	 * point.
	 */
	public void hndlDragSelect(CMapDragSelectEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			return;
		}
	
		if(evt == null || evt._cmapComp == null)
			return;
		if(evt instanceof CMapStartDragSelectEvt)
			evt._cmapComp.startDragSelection(evt._x, evt._y);
		else if(evt instanceof CMapStopDragSelectEvt)
			evt._cmapComp.stopDragSelection(evt._x, evt._y);
		else if(evt instanceof CMapUpdateDragSelectEvt)
			evt._cmapComp.updateDragSelection(evt._x, evt._y);
	}

	/**
	 * Sets a node's label directly on its model node and redraws it. The reply is a text-modified
	 * event whose undo sets the old label back.
	 */
	public void hndlModifyEntityText(CMapModifyEntityTextEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityTextModifiedEvt outEvt = new CMapEntityTextModifiedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		if (evt._cmapComp == null || evt._ge == null || evt._text == null)
		{
			return;
		}
		// Entities that are not nodes are ignored without a reply.
		if (evt._ge instanceof GraphicalNode)
		{
			GraphicalNode gNode = (GraphicalNode)evt._ge;

			// modify original text
			Node node = gNode.getNodeRef();
			String oldText = node.getLabel();
			// An unchanged label ends here without a reply, so no undo step is recorded for it.
			if (evt._text.equals(oldText))
			{
				return;
			}
			node.setLabel(evt._text);

			evt._cmapComp.redrawEntity(gNode);

			CMapEntityTextModifiedEvt tmpEvt = null;
			CMapModifyEntityTextEvt tmpUndoEvt = null;
			if(gNode instanceof GraphicalConcept)
			{
				tmpEvt = new CMapConceptTextModifiedEvt(this);
				tmpUndoEvt = new CMapModifyConceptTextEvt(this);
			}
			else
			{
				tmpEvt = new CMapLinkingPhraseTextModifiedEvt(this);
				tmpUndoEvt = new CMapModifyLinkingPhraseTextEvt(this);
			}
			tmpEvt._actionId = evt._actionId;
			tmpEvt._cmapComp = evt._cmapComp;
			tmpEvt._name = evt._name;
			tmpEvt._ge = gNode;
			tmpEvt._text = evt._text;

			tmpUndoEvt._actionId = evt._actionId;
			tmpUndoEvt._cmapComp = evt._cmapComp;
			tmpUndoEvt._ge = gNode;
			tmpUndoEvt._name = evt._name;
			tmpUndoEvt._text = oldText;

			tmpEvt._undoEvents.add(tmpUndoEvt);
			evt.reply(tmpEvt);
		}
	}

	/**
	 * Applies a StyleSheet to an entity. A named sheet, unless the entity is the map itself,
	 * becomes the parent of the entity's sheet; otherwise its non-null values are copied in. Every
	 * value replaced or removed along the way gets an undo event that puts it back.
	 */
	public void hndlAddStyles(CMapAddStylesEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityStylesAddedEvt outEvt = new CMapEntityStylesAddedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapEntityStylesAddedEvt replyEvt = new CMapEntityStylesAddedEvt(this);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._name = evt._name;
		replyEvt._ge = evt._ge;
		replyEvt._styles = evt._styles;
		replyEvt._bModifyDefault = evt._bModifyDefault;

		// A null entity or null styles still get a reply, carrying an InvalidParameterXcp.
		if (evt._cmapComp == null || evt._ge == null || evt._styles == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_cmapComp, _ge, or styles is NULL");
			evt.reply(replyEvt);
			return;
		}

		StyleSheet geStyleSheet = evt._ge.getStyleSheet();
		String key = null;

		// a named style sheet becomes the parent of evt._ge's style sheet,
		// otherwise the styles are copied into evt._ge's style sheet
		boolean bSetAsParent = (evt._styles.getName()!=null
				&& !evt._styles.getName().equalsIgnoreCase(StyleSheet.SS_NO_NAME)
				&& !(evt._ge instanceof GraphicalConceptMap));

		// when replacing the parent, values of the old parent without a local value
		//  are copied into evt._ge's style sheet and undo events are generated
		Object geStyleVal = null;
		// Example of a parent swap: the new named sheet S replaces old parent P, which holds
		// color=red, while the entity has no local color. red is copied into the local sheet, and
		// the undo events both restore P and remove the copied red.
		StyleSheet addedValuesSheet = null;
		StyleSheet removedValuesSheet = null;
		if(bSetAsParent && geStyleSheet != null && geStyleSheet.getParent() != null)
		{
			StyleSheet replacedParent = geStyleSheet.getParent();
			//first clear the parent of evt._ge
			geStyleSheet.clearParent();
			Enumeration oldGEStyle = replacedParent.getAllKeys();
			while(oldGEStyle.hasMoreElements())
			{
				key = (String) oldGEStyle.nextElement();
				geStyleVal = replacedParent.get(key);
				// putIfNotThere reports whether it stored the value. Only stored keys go into the
				// sheet that the removal undo will delete.
				if(geStyleVal != null && geStyleSheet.putIfNotThere(key, geStyleVal))
				{
					if(addedValuesSheet == null)
						addedValuesSheet = new StyleSheet();
					addedValuesSheet.put(key, geStyleVal);
				}
			}
			removedValuesSheet = replacedParent;
			if(removedValuesSheet != null)
			{
				// undo event to restore the replaced parent
				CMapAddStylesEvt undoEvt = new CMapAddStylesEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._name = evt._name;
				undoEvt._ge = evt._ge;
				undoEvt._styles = removedValuesSheet;
				replyEvt._undoEvents.add(undoEvt);
				// Setting these back to null lets the later steps start fresh sheets for their own
				// undo events.
				removedValuesSheet = null;
			}
			if(addedValuesSheet != null)
			{
				// for all the values successfully put add an undo event to delete them
				CMapRemoveStylesEvt undoEvt = new CMapRemoveStylesEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._name = evt._name;
				undoEvt._ge = evt._ge;
				undoEvt._styles = addedValuesSheet;
				replyEvt._undoEvents.add(undoEvt);
				addedValuesSheet = null;
			}				
		}

		// remove the local values of the given keys so they can be restored on undo
		if(geStyleSheet != null)
		{
			Enumeration oldStyleKeys = evt._styles.getAllKeys();
			while(oldStyleKeys.hasMoreElements())
			{
				key = (String) oldStyleKeys.nextElement();
				// Only keys held locally are removed; a key found only through a parent is left
				// alone. For example, styles {width} with a local width of 2 removes that 2 and
				// records an add undo for width=2.
				if(geStyleSheet.getStyleSheetContainingKey(key) == geStyleSheet)
				{
					geStyleVal = geStyleSheet.get(key);
					if(geStyleVal != null)
					{
						if(removedValuesSheet == null)
							removedValuesSheet = new StyleSheet();
						// now actually remove the value and put it into the removed styles for the event
						geStyleSheet.remove(key);
						removedValuesSheet.put(key, geStyleVal);
					}
				}
			}
			
			if(removedValuesSheet != null)
			{
				// undo event to restore the removed values
				CMapAddStylesEvt undoEvt = new CMapAddStylesEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._name = evt._name;
				undoEvt._ge = evt._ge;
				undoEvt._styles = removedValuesSheet;
				replyEvt._undoEvents.add(undoEvt);
			}
		}

		// IF THERE ISN'T A CURRENT STYLESHEET SET FOR THE GE ASSOCIATED
		//  WITH THE EVENT THEN CREATE ONE AND ASSIGN IT
		if(geStyleSheet == null)
		{
			// A new sheet is attached only after the removal step, since an entity with no sheet
			// has nothing to remove or record.
			geStyleSheet = new StyleSheet();
			evt._ge.setStyleSheet(geStyleSheet);
		}

		// When copying, keys whose value in the event's sheet is null are skipped.
		if(!bSetAsParent)
		{
			Object styleHelper = null;
			Enumeration styleEnums = evt._styles.getAllKeys();
			while(styleEnums.hasMoreElements())
			{
				key = (String) styleEnums.nextElement();
				styleHelper = evt._styles.get(key);
				if(styleHelper != null)
				{
					if(addedValuesSheet == null)
						addedValuesSheet = new StyleSheet();
					addedValuesSheet.put(key, styleHelper);
					geStyleSheet.put(key, styleHelper);
				}
			}
		}
		else
		{
			geStyleSheet.setParent(evt._styles);
			// In parent mode, the removal undo names the whole event sheet.
			addedValuesSheet = evt._styles;
		}

		if(addedValuesSheet != null)
		{
			// for all the values successfully put add an undo event to delete them
			CMapRemoveStylesEvt undoEvt = new CMapRemoveStylesEvt(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._name = evt._name;
			undoEvt._ge = evt._ge;
			undoEvt._styles = addedValuesSheet;
			replyEvt._undoEvents.add(undoEvt);
		}
		// The entity is redrawn before the reply goes out.
		evt._cmapComp.redrawEntity(evt._ge);
		evt.reply(replyEvt);		
	}

	/**
	 * Removes style values, or a parent sheet, from an entity and replies with an undo that adds
	 * them back. A null entity or styles, or an entity with no sheet, is reported as an
	 * InvalidParameterXcp.
	 */
	public void hndlRemoveStyles(CMapRemoveStylesEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityStylesRemovedEvt outEvt = new CMapEntityStylesRemovedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapEntityStylesRemovedEvt replyEvt = new CMapEntityStylesRemovedEvt(this);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._ge = evt._ge;
		replyEvt._name = evt._name;
		replyEvt._styles = evt._styles;
		// _bModifyDefault is always false in this reply, whatever the request held.
		replyEvt._bModifyDefault = false;

		if(evt._cmapComp == null || evt._ge == null || evt._styles == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_cmapComp, _ge, or styles is NULL");
			evt.reply(replyEvt);
			return;
		}

		StyleSheet geStyleSheet = evt._ge.getStyleSheet();
		if(geStyleSheet == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_ge has no currently defined style sheet");
			evt.reply(replyEvt);
			return;
		}
		// if the event styles name == null then we remove the specified styles from the
		//  local styles, otherwise we need to remove that specific styleSheet as
		//  the parent if it is found to be the parent
		boolean genericRemoval = (evt._styles.getName() == null
				|| evt._styles.getName().equalsIgnoreCase(StyleSheet.SS_NO_NAME));
		if(genericRemoval)
		{
			// remove all keys that are found in the styles of the event from the local styles if
			//  they're there
			StyleSheet removedValuesSheet = new StyleSheet();
			boolean madeChanges = false;
			Object value = null;
			String key = null;
			Enumeration keyEnums = evt._styles.getAllKeys();
			while(keyEnums.hasMoreElements())
			{
				key = (String) keyEnums.nextElement();
				// remove returns the value that was present, so only keys actually set are
				// recorded for undo and lead to a redraw. For example, removing {a, b} when only a
				// is set records just a.
				value = geStyleSheet.remove(key);
				if(value != null)
				{
					removedValuesSheet.put(key, value);
					madeChanges = true;
				}
			}
			if(madeChanges)
			{
				evt._cmapComp.redrawEntity(evt._ge);
				// create the undo event
				CMapAddStylesEvt undoEvt = new CMapAddStylesEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._ge = evt._ge;
				undoEvt._name = evt._name;
				undoEvt._styles = removedValuesSheet;
				replyEvt._undoEvents.add(undoEvt);
			}
		}
		else
		{
			// remove the given sheet if it is the parent
			StyleSheet parentSheet = geStyleSheet.getParent();
			// The parent is matched by identity, so a different but equal sheet is not removed.
			// This branch does not redraw the entity.
			if(parentSheet == evt._styles)
			{
				geStyleSheet.clearParent();

				// for the undo of this add back the parent
				CMapAddStylesEvt undoEvt = new CMapAddStylesEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._ge = evt._ge;
				undoEvt._name = evt._name;
				undoEvt._styles = evt._styles;
				replyEvt._undoEvents.add(undoEvt);
			}
		}
		evt.reply(replyEvt);
	}

	/**
	 * Puts one or more nodes into a big node. For each node it records whether the node left
	 * another big node or had none, so undo can put every node back where it was.
	 */
	public void hndlAddNodeToBigNode(CMapAddNodeToBigNodeEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapVectorOfNodesAddedToBigNodeEvt outEvt = new CMapVectorOfNodesAddedToBigNodeEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapVectorOfNodesAddedToBigNodeEvt replyEvt = new CMapVectorOfNodesAddedToBigNodeEvt(this);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._ge = null;
		replyEvt._geBigNode = evt._geBigNode;
		replyEvt._name = evt._name;
		replyEvt._vNodes = null;

		if(evt._cmapComp == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_cmapComp == null");
			evt.reply(replyEvt);
			return;
		}

		if(evt._geBigNode == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_geBigNode == null");
			evt.reply(replyEvt);
			return;			
		}
		else if(!(evt._geBigNode instanceof GraphicalNode))
		{
			replyEvt._xcp = new InvalidParameterXcp("_geBigNode is not an instanceof GraphicalNode");
			evt.reply(replyEvt);
			return;
		}

		Vector newNodes = null;
		if(evt instanceof CMapAddVectorOfNodesToBigNodeEvt)
		{
			newNodes = ((CMapAddVectorOfNodesToBigNodeEvt)evt)._vNodes;
		}
		else if(evt._ge != null && evt._ge instanceof GraphicalNode)
		{
			newNodes = new Vector(1);
			newNodes.add(evt._ge);
		}

		// now for each of the nodes:
		//  i) look for an existing parent big node
		//  ii) remember it so the old relation can be restored on undo
		//  iii) add the node to the new big node
		if(newNodes != null && !newNodes.isEmpty())
		{
			replyEvt._vNodes = newNodes;

			GraphicalNode gNode = null;
			Node node = null;
			// splitInfo maps each former parent's graphical node to the nodes taken from it.
			// addRemovedEvtInfo lists the nodes that had no parent before.
			Hashtable splitInfo = new Hashtable(3);
			Vector tmpEntityGEs = null;
			Vector addRemovedEvtInfo = new Vector(newNodes.size());

			Node bigNode = (Node) evt._geBigNode.getEntityRef();

			Enumeration nodeEnums = newNodes.elements();
			Object tmpGE = null;
			while(nodeEnums.hasMoreElements())
			{
				tmpGE = nodeEnums.nextElement();
				if(!(tmpGE instanceof GraphicalNode))
				{
					// only GraphicalNodes can be added
					continue;
				}

				gNode = (GraphicalNode) tmpGE;
				node = gNode.getNodeRef();
				Node nChildBigNodeRef = node.getParentBigNodeRef();
				if(nChildBigNodeRef != null)
				{
					// A node already inside this big node is skipped entirely and gets no undo.
					if(nChildBigNodeRef == bigNode)
					{
						continue;
					}
					// there is a current relationship between a big node and this nChildNode
					//  so we need to find the corresponding parentNode graphical node relationship
					GraphicalNode tmpParentNode = null;
					try
					{
						// If the former parent has no graphical form in this map, the node still
						// moves, but its old membership is not recorded for undo.
						tmpParentNode = (GraphicalNode) nChildBigNodeRef.getGraphicalRepRef(evt._cmapComp.getGraphicalConceptMapRef().getId());
						tmpEntityGEs = (Vector) splitInfo.get(tmpParentNode);
						if(tmpEntityGEs == null)
						{
							tmpEntityGEs = new Vector(3);
							splitInfo.put(tmpParentNode, tmpEntityGEs);
						}
						tmpEntityGEs.add(gNode);
					}
					catch(Exception xcp)
					{
						xcp.printStackTrace();
					}
				}
				else
				{
					addRemovedEvtInfo.add(gNode);
				}

				// A failure to add is only printed. The node still stays listed in the reply's
				// _vNodes.
				try
				{
					bigNode.addNodeToBigNode(node);
				}
				catch(Exception xcp)
				{
					xcp.printStackTrace();
				}
			}
			if(!addRemovedEvtInfo.isEmpty())
			{
				// create a remove event for this vector
				CMapRemoveVectorOfNodesFromBigNodeEvt removeEvt = new CMapRemoveVectorOfNodesFromBigNodeEvt(evt.getOriginatingModule());
				// The undo events in this handler are created with the originating module as their
				// source, not this module.
				removeEvt._actionId = evt._actionId;
				removeEvt._cmapComp = evt._cmapComp;
				removeEvt._geBigNode = evt._geBigNode;
				removeEvt._name = evt._name;
				removeEvt._vNodes = addRemovedEvtInfo;
				replyEvt._undoEvents.add(removeEvt);
			}
			// The map's draw-order list is fetched with true after the membership changes, before
			// the big node and each former parent are redrawn.
			evt._cmapComp.getGraphicalConceptMapRef().getDrawOrderListOfGEs(evt._cmapComp.getDrawingContext(), true);
			evt._cmapComp.redrawEntity(evt._geBigNode);
			Enumeration splits = splitInfo.keys();
			while(splits.hasMoreElements())
			{
				gNode = (GraphicalNode) splits.nextElement();
				evt._cmapComp.redrawEntity(gNode);

				// Each former parent gets its own undo that adds its nodes back. For example, X
				// and Y taken from big node P give one add event for P holding [X, Y].
				CMapAddVectorOfNodesToBigNodeEvt addEvt = new CMapAddVectorOfNodesToBigNodeEvt(evt.getOriginatingModule());
				addEvt._actionId = evt._actionId;
				addEvt._cmapComp = evt._cmapComp;
				addEvt._geBigNode = gNode;
				addEvt._name = evt._name;
				addEvt._vNodes = (Vector) splitInfo.get(gNode);

				replyEvt._undoEvents.add(addEvt);
			}
			evt.reply(replyEvt);
		}
		else
		{
			replyEvt._xcp = new InvalidParameterXcp("No GraphicalNodes specified to be added");
			evt.reply(replyEvt);
			return;
		}
	}

	/**
	 * Takes nodes out of their big nodes. When evt._geBigNode is set, only nodes inside that big
	 * node are taken out. It records one undo per parent that adds its nodes back.
	 */
	public void hndlRemoveNodeFromBigNode(CMapRemoveNodeFromBigNodeEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapVectorOfNodesRemovedFromBigNodeEvt outEvt = new CMapVectorOfNodesRemovedFromBigNodeEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		CMapVectorOfNodesRemovedFromBigNodeEvt replyEvt = new CMapVectorOfNodesRemovedFromBigNodeEvt(this);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._ge = null;
		replyEvt._geBigNode = evt._geBigNode;
		replyEvt._name = evt._name;
		replyEvt._vNodes = null;

		if(evt._cmapComp == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_cmapComp == null");
			evt.reply(replyEvt);
			return;
		}

		Vector nodesToRemove = null;
		if(evt instanceof CMapRemoveVectorOfNodesFromBigNodeEvt)
		{
			nodesToRemove = ((CMapRemoveVectorOfNodesFromBigNodeEvt)evt)._vNodes;
		}
		else if(evt._ge != null)
		{
			nodesToRemove = new Vector(1);
			nodesToRemove.add(evt._ge);
		}

		// now for each of the nodesToRemove:
		//  i) look for an existing parent big node
		//  ii) skip it if a big node was given and it is a different one
		//  iii) remove the node from its parent and remember it for undo
		if(nodesToRemove != null && !nodesToRemove.isEmpty())
		{
			replyEvt._vNodes = nodesToRemove;

			GraphicalNode tmpNchildGN = null;
			Node tmpNChildNode = null;
			Node nChildsParentRef = null;
			Hashtable removedNChildren = new Hashtable(3);
			Vector tmpParentGEs = null;

			Enumeration nodeEnums = nodesToRemove.elements();
			GraphicalEntity tmpGE = null;
			while(nodeEnums.hasMoreElements())
			{
				tmpGE = (GraphicalEntity) nodeEnums.nextElement();
				if(!(tmpGE instanceof GraphicalNode))
				{
					// only GraphicalNodes can be removed
					continue;
				}

				tmpNchildGN = (GraphicalNode) tmpGE;
				tmpNChildNode = (Node) tmpNchildGN.getEntityRef();
				nChildsParentRef = tmpNChildNode.getParentBigNodeRef();
				// Nodes with no parent are skipped and get no undo, though they stay listed in the
				// reply's _vNodes.
				if(tmpNChildNode != null && nChildsParentRef != null)
				{
					GraphicalNode tmpParentNode = null;
					try
					{
						tmpParentNode = (GraphicalNode) nChildsParentRef.getGraphicalRepRef(evt._cmapComp.getGraphicalConceptMapRef().getId());
						// With a big node given, nodes whose parent is a different big node are
						// skipped. With none given, every node leaves whatever parent it has.
						if(evt._geBigNode != null && tmpParentNode != evt._geBigNode)
							continue;

						tmpParentGEs = (Vector) removedNChildren.get(tmpParentNode);
						if(tmpParentGEs == null)
						{
							tmpParentGEs = new Vector(3);
							removedNChildren.put(tmpParentNode, tmpParentGEs);
						}
						tmpParentGEs.add(tmpNchildGN);
						// The model removal goes by node id, and the freed node is then redrawn.
						nChildsParentRef.removeNodeFromBigNode(tmpNChildNode.getId());
						evt._cmapComp.redrawEntity(tmpNchildGN);
					}
					catch(Exception xcp)
					{
						xcp.printStackTrace();
					}
				}
			}
			evt._cmapComp.getGraphicalConceptMapRef().getDrawOrderListOfGEs(evt._cmapComp.getDrawingContext(), true);
			Enumeration parentNodes = removedNChildren.keys();
			GraphicalNode tmpParentNode = null;
			while(parentNodes.hasMoreElements())
			{
				tmpParentNode = (GraphicalNode) parentNodes.nextElement();
				evt._cmapComp.redrawEntity(tmpParentNode);

				CMapAddVectorOfNodesToBigNodeEvt addEvt = new CMapAddVectorOfNodesToBigNodeEvt(evt.getOriginatingModule());
				addEvt._actionId = evt._actionId;
				addEvt._cmapComp = evt._cmapComp;
				addEvt._geBigNode = tmpParentNode;
				addEvt._name = evt._name;
				addEvt._vNodes = (Vector) removedNChildren.get(tmpParentNode);

				replyEvt._undoEvents.add(addEvt);
			}
			evt.reply(replyEvt);
		}
		else
		{
			replyEvt._xcp = new InvalidParameterXcp("No GraphicalNodes specified to be removed");
			evt.reply(replyEvt);
			return;
		}
	}

	/**
	 * Expands or shrinks a big node, after first finishing any text edit in progress. The reply
	 * carries an undo that flips the state back.
	 */
	public void hndlExpandShrinkBigNode(CMapExpandShrinkBigNode evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}
		if (!eventIsAllowed)
		{
			CMapBigNodeExpandedStateChangedEvt outEvt = new CMapBigNodeExpandedStateChangedEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._cmapComp = evt._cmapComp;
			outEvt._ge = evt._ge;
			outEvt._name = evt._name;
			outEvt._xcp = new InvalidEditModeXcp();
			evt.reply(outEvt);
			return;
		}

		if(evt._ge == null || !(evt._ge instanceof GraphicalNode) || evt._cmapComp == null)
			return;

		//----------------------------------------------------------------------------
		// IF A GRAPHICAL NODE IS CURRENTLY BEING EDITED STOP THE TEXT EDIT FIRST,
		//  THEN PROCEED WITH THE EXPAND/SHRINK REQUEST
		//----------------------------------------------------------------------------
		GraphicalNode stoppedNode = evt._cmapComp.stopTextEditNode();
		// A finished edit is posted through the Core as its own event, not sent as a reply, with
		// its undo text taken from _origText.
		if(stoppedNode != null)
		{
			// post an event reporting the finished text edit
			CMapEntityTextModifiedEvt tmpEvt = null;
			CMapModifyEntityTextEvt tmpUndoEvt = null;
			if(stoppedNode instanceof GraphicalConcept)
			{
				tmpEvt = new CMapConceptTextModifiedEvt(this);
				tmpUndoEvt = new CMapModifyConceptTextEvt(this);
			}
			else
			{
				tmpEvt = new CMapLinkingPhraseTextModifiedEvt(this);
				tmpUndoEvt = new CMapModifyLinkingPhraseTextEvt(this);
			}
			tmpEvt._actionId = evt._actionId;
			tmpEvt._cmapComp = evt._cmapComp;
			tmpEvt._name = evt._name;
			tmpEvt._ge = (GraphicalEntity)stoppedNode;
			tmpEvt._text = stoppedNode.getNodeLabel();

			tmpUndoEvt._actionId = evt._actionId;
			tmpUndoEvt._cmapComp = evt._cmapComp;
			tmpUndoEvt._ge = (GraphicalEntity)stoppedNode;
			tmpUndoEvt._name = evt._name;
			tmpUndoEvt._text = _origText;
			tmpEvt._undoEvents.add(tmpUndoEvt);
			try
			{
				_core.postModuleEvt(tmpEvt);
			}
			catch(Exception xcp)
			{
				xcp.printStackTrace();
			}
		}

		GraphicalNode bigGNode = (GraphicalNode) evt._ge;
		CMapBigNodeExpandedStateChangedEvt replyEvt = new CMapBigNodeExpandedStateChangedEvt(this);
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._ge = evt._ge;
		replyEvt._name = evt._name;
		replyEvt._bRequiresPerms = false;

		// Only a real change records an undo. For example, expanding a node that is already
		// expanded changes nothing.
		if(evt._bExpand != bigGNode.isExpanded())
		{
			// expand/shrink the node visially first, then create undo response
			bigGNode.setExpandedStatus(evt._bExpand);
			evt._cmapComp.getGraphicalConceptMapRef().getDrawOrderListOfGEs(evt._cmapComp.getDrawingContext(), true);

			// repaint only if requested
			if(evt._bRepaintRequested)
				evt._cmapComp.redrawEntity(bigGNode);
			// The undo asks for the opposite state on the same node.
			CMapExpandShrinkBigNode undoEvt = new CMapExpandShrinkBigNode(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._bExpand = !evt._bExpand;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._ge = evt._ge;
			undoEvt._name = evt._name;

			replyEvt._undoEvents.add(undoEvt);
		}
		else
		{
			// nothing changed, mark the reply to be ignored
			replyEvt._actionId = CMapExpandShrinkBigNode.ignoreActionId;
		}
		evt.reply(replyEvt);
	}

	/**
	 * Merges the nodes in evt._vNodesToMerge into evt._ge through the component, and builds undo
	 * events from what the merge added and removed.
	 */
	public void hndlMergeNodes(CMapMergeNodesEvt evt)
	{
		// The reply is built first with no source module, so the refusal and bad-parameter replies
		// below reuse it.
		CMapNodesMergedEvt replyEvt = new CMapNodesMergedEvt();
		replyEvt._actionId = evt._actionId;
		replyEvt._cmapComp = evt._cmapComp;
		replyEvt._ge = evt._ge;
		replyEvt._name = evt._name;
		replyEvt._vNodesMerged = evt._vNodesToMerge;

		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				replyEvt._xcp = new InvalidEditModeXcp();
				evt.reply(replyEvt);
				return;
			}
		}

		if(evt._cmapComp == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_cmapComp = null");
			evt.reply(replyEvt);
			return;
		}
		else if(evt._ge == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_ge = null");
			evt.reply(replyEvt);
			return;
		}
		else if(evt._vNodesToMerge == null)
		{
			replyEvt._xcp = new InvalidParameterXcp("_vNodesToMerge = null");
			evt.reply(replyEvt);
			return;
		}
		else if(!(evt._ge instanceof GraphicalNode))
		{
			replyEvt._xcp = new InvalidParameterXcp("_ge is not an instanceof GraphicalNode");
			evt.reply(replyEvt);
			return;
		}

		// mergeNodes returns one Hashtable. The keys read here name the added normal entities, the
		// added transient entities and the big-node children. The same table is read again for
		// removals, under the keys that generateUndoEventsForRemovedEntitys uses.
		Hashtable mergeStuff = evt._cmapComp.mergeNodes((GraphicalNode)evt._ge, evt._vNodesToMerge);
		Vector entitiesAdded = (Vector)mergeStuff.get("added_normal_entities_key");
		Vector transientsAdded = (Vector)mergeStuff.get("added_transient_entities_key");
		Hashtable nChildAdded = (Hashtable)mergeStuff.get("bignode_n_kids");

		//----------------------------------------------------------------------------
		//>	CREATE THE UNDO EVENTS
		//----------------------------------------------------------------------------
		if (transientsAdded != null && !transientsAdded.isEmpty())
		{
			// Added entities are undone by deleting them, transient ones first. The reply's flag
			// therefore ends false whenever normal entities or big-node children were added,
			// unless the removal step changes it again.
			CMapDeleteVectorOfEntitiesEvt undoEvt = new CMapDeleteVectorOfEntitiesEvt(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._name = evt._name;
			undoEvt._vEntities = transientsAdded;
			replyEvt._undoEvents.add(undoEvt);
			replyEvt._bTransient = true;
		}
		if (entitiesAdded != null && !entitiesAdded.isEmpty())
		{
			CMapDeleteVectorOfEntitiesEvt undoEvt = new CMapDeleteVectorOfEntitiesEvt(this);
			undoEvt._actionId = evt._actionId;
			undoEvt._cmapComp = evt._cmapComp;
			undoEvt._name = evt._name;
			undoEvt._vEntities = entitiesAdded;
			replyEvt._undoEvents.add(undoEvt);
			replyEvt._bTransient = false;
		}
		if(nChildAdded != null && !nChildAdded.isEmpty())
		{
			Enumeration bigNodes = nChildAdded.keys();
			GraphicalNode tmpBigNode = null;
			Vector tmpAddedEntitities = null;
			while(bigNodes.hasMoreElements())
			{
				tmpBigNode = (GraphicalNode) bigNodes.nextElement();
				tmpAddedEntitities = (Vector) nChildAdded.get(tmpBigNode);

				// One undo event is made per big-node key, holding the vector stored for that key.
				CMapAddVectorOfNodesToBigNodeEvt undoEvt = new CMapAddVectorOfNodesToBigNodeEvt(this);
				undoEvt._actionId = evt._actionId;
				undoEvt._cmapComp = evt._cmapComp;
				undoEvt._name = evt._name;
				undoEvt._geBigNode = tmpBigNode;
				undoEvt._vNodes = tmpAddedEntitities;
				replyEvt._undoEvents.add(undoEvt);
				replyEvt._bTransient = false;
			}
		}

		// undo events for the entities removed by the merge
		generateUndoEventsForRemovedEntitys(mergeStuff, replyEvt);
		// Just before this reply, the removal helper adds its undo events straight into replyEvt
		// and may change its transient flag; its returned vector is not kept.
		evt.reply(replyEvt);
	}

	/**
	 * Replaces a node with another of the same kind, a concept with a concept or a linking phrase
	 * with a linking phrase. Any other pair does nothing and sends no reply.
	 */
	public void hndlReplaceEntity(CMapReplaceEntityEvt evt)
	{
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapEntityReplacedEvt outEvt = new CMapEntityReplacedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

		if(evt._cmapComp == null || evt._ge == null || evt._geNew == null)
			return;

		if((evt._ge instanceof GraphicalConcept && evt._geNew instanceof GraphicalConcept)
				|| (evt._ge instanceof GraphicalLinkingPhrase && evt._geNew instanceof GraphicalLinkingPhrase))
		{
			// A fresh action id ties the replaced and deleted replies together when the request
			// has none.
			ObjectId actionId = evt._actionId;
			if(actionId == null)
				actionId = new ObjectId();

			evt._cmapComp.replaceNode((GraphicalNode) evt._ge, (GraphicalNode) evt._geNew);
			CMapEntityReplacedEvt replacedEvt = new CMapEntityReplacedEvt(this);
			replacedEvt._actionId = actionId;
			replacedEvt._cmapComp = evt._cmapComp;
			replacedEvt._ge = evt._ge;
			replacedEvt._geNew = evt._geNew;
			replacedEvt._name = evt._name;

			CMapReplaceEntityEvt undoReplacedEvt = new CMapReplaceEntityEvt(this);
			undoReplacedEvt._actionId = actionId;
			undoReplacedEvt._cmapComp = evt._cmapComp;
			undoReplacedEvt._ge = evt._geNew;
			undoReplacedEvt._geNew = evt._ge;
			undoReplacedEvt._name = evt._name;
			replacedEvt._undoEvents.add(undoReplacedEvt);
			// Two replies follow, as in the replace step of hndlPasteFromClipboard. The
			// replacement is undone by swapping back, and the old node's deletion is undone by
			// adding it again.
			evt.reply(replacedEvt);

			CMapEntityDeletedEvt deletedEvt = null;
			CMapAddEntityEvt undoDeletedEvt = null;
			if(evt._ge instanceof GraphicalConcept)
			{
				deletedEvt = new CMapConceptDeletedEvt(this);
				undoDeletedEvt = new CMapAddConceptEvt(this);
			}
			else
			{
				deletedEvt = new CMapLinkingPhraseDeletedEvt(this);
				undoDeletedEvt = new CMapAddLinkingPhraseEvt(this);
			}
			deletedEvt._actionId = actionId;
			deletedEvt._cmapComp = evt._cmapComp;
			deletedEvt._ge = evt._ge;
			deletedEvt._name = evt._name;

			undoDeletedEvt._actionId = actionId;
			undoDeletedEvt._cmapComp = evt._cmapComp;
			undoDeletedEvt._ge = evt._ge;
			undoDeletedEvt._name = evt._name;
			deletedEvt._undoEvents.add(undoDeletedEvt);

			evt.reply(deletedEvt);
		}
	}

	/** Creates a Vector of Default CMapEntity*Events (depending on what entity shows selected or unselected) for each Entity selected/deslected specified in the Hashtable of selections, original selections.
	 */
	protected Vector generateSelectionChangedEvents(Hashtable originalSelections, CMapComponent cmapComp)
	{
		// The table's keys are selection names, with '__default.name__' standing for the null
		// name. Each value lists the entities whose selection changed under that name.
		Vector hashTableEvents = new Vector(1);
		String dsPrefix = null;
		Vector compGraphicalEntities = null;
		Enumeration dsPrefixes = originalSelections.keys();
		while(dsPrefixes.hasMoreElements())
		{
			dsPrefix = (String) dsPrefixes.nextElement();
			compGraphicalEntities = (Vector) originalSelections.get(dsPrefix);
			if(dsPrefix.equals("__default.name__"))
				dsPrefix = null;
			hashTableEvents.addAll(generateSelectionChangedEvents(compGraphicalEntities, dsPrefix, cmapComp));
		}
		Vector returnSelectionChangedEvents = new Vector(hashTableEvents.size());
		Object element = null;
		Enumeration allEvents = hashTableEvents.elements();
		while(allEvents.hasMoreElements())
		{
			// Each CMapEntityDeselectedEvt is inserted at the front, so deselects come out in
			// reverse order while the rest keep theirs. For example, [S1, D1, S2, D2] becomes [D2,
			// D1, S1, S2].
			element = allEvents.nextElement();
			// Deselect Events Must Come First
			if(element instanceof CMapEntityDeselectedEvt)
				returnSelectionChangedEvents.insertElementAt(element, 0);
			else
				returnSelectionChangedEvents.addElement(element);
		}
		return returnSelectionChangedEvents;
	}

	/**
	 * Splits the changed entities by what the component now reports as selected under
	 * dsPrefixName. Those still selected give a select event and the rest give a deselect event;
	 * either becomes a vector event when it covers more than one entity.
	 */
	protected Vector generateSelectionChangedEvents(Vector originalSelectedEntities, String dsPrefixName, CMapComponent cmapComp)
	{
		Vector retEvents = new Vector(2);

		CMapEntitySelectionEvt resultEvt = null;
		GraphicalEntity resultGE = null;
		Enumeration currentSelection = cmapComp.getSelectedGraphicalEntitys(dsPrefixName);
		Vector newSelection = new Vector(10);
		while(currentSelection.hasMoreElements())
		{
			resultGE = (GraphicalEntity) currentSelection.nextElement();
			if(originalSelectedEntities.contains(resultGE))
			{
				// The given vector is changed in place: entities now selected are moved out of it,
				// leaving only the deselected ones. For example, changed [A, B, C] with current
				// selection [B, X] gives a select event for B and a vector deselect for A and C; X
				// is ignored because it did not change.
				originalSelectedEntities.remove(resultGE);
				newSelection.addElement(resultGE);
			}
		}

		if(!originalSelectedEntities.isEmpty())
		{
			if(originalSelectedEntities.size() > 1)
			{
				resultEvt = new CMapVectorOfEntitiesDeselectedEvt(this);
				((CMapVectorOfEntitiesDeselectedEvt)resultEvt)._vEntities = originalSelectedEntities;
				resultEvt._ge = null;
			}
			else
			{
				resultGE = (GraphicalEntity) originalSelectedEntities.elementAt(0);
				if (resultGE instanceof GraphicalConcept)
				{ resultEvt = new CMapConceptDeselectedEvt(this); }
				else if (resultGE instanceof GraphicalConnection)
				{ resultEvt = new CMapConnectionDeselectedEvt(this); }
				else if (resultGE instanceof GraphicalLinkingPhrase)
				{ resultEvt = new CMapLinkingPhraseDeselectedEvt(this); }
				else
				{ resultEvt = new CMapEntityDeselectedEvt(this); }
				resultEvt._ge = resultGE;
			}
			resultEvt._cmapComp = cmapComp;
			// A null name here stands for the default selection, matching the key translation in
			// the Hashtable overload.
			resultEvt._name = dsPrefixName;
			retEvents.addElement(resultEvt);
		}

		if(!newSelection.isEmpty())
		{
			if(newSelection.size() > 1)
			{
				resultEvt = new CMapVectorOfEntitiesSelectedEvt(this);
				((CMapVectorOfEntitiesSelectedEvt)resultEvt)._vEntities = newSelection;
				resultEvt._ge = null;
			}
			else
			{
				resultGE = (GraphicalEntity) newSelection.elementAt(0);
				if (resultGE instanceof GraphicalConcept)
				{ resultEvt = new CMapConceptSelectedEvt(this); }
				else if (resultGE instanceof GraphicalConnection)
				{ resultEvt = new CMapConnectionSelectedEvt(this); }
				else if (resultGE instanceof GraphicalLinkingPhrase)
				{ resultEvt = new CMapLinkingPhraseSelectedEvt(this); }
				else
				{ resultEvt = new CMapEntitySelectedEvt(this); }
				resultEvt._ge = resultGE;
			}
			resultEvt._cmapComp = cmapComp;
			resultEvt._name = dsPrefixName;
			retEvents.addElement(resultEvt);
		}
		return retEvents;
	}

	//------------------------------------------------------------------------//
	//				  *--> CMapUpdateListener MEthods <--*
	//------------------------------------------------------------------------//

	/** This method is called when the selected Entitys of a
	 * CMapComponent are changed; it posts the matching selection events.
	 * @param cmapComp The CMapComponent where the selections occured.
	 * @param selectedEntities The entities that changed selections. */
	public void selectionChanged(CMapComponent cmapComp,
		Hashtable selectedEntities)
	{
		// ensure params supplied are okely dokely
		if(cmapComp == null || selectedEntities == null || selectedEntities.isEmpty())
			return;
		CMapEvt returnSelectionEvt = null;
		Enumeration generatedEvents = generateSelectionChangedEvents(selectedEntities, cmapComp).elements();
		// One new action id groups every event that comes from this single change.
		ObjectId actionId = new ObjectId();
		while(generatedEvents.hasMoreElements())
		{
			try
			{
				returnSelectionEvt = (CMapEvt) generatedEvents.nextElement();
				returnSelectionEvt._actionId = actionId;
				// The events are posted through the Core because no request exists to reply to. A
				// failure to post one event is printed and does not stop the rest.
				_core.postModuleEvt(returnSelectionEvt);
			}
			catch(Exception xcp)
			{
				System.out.println("stack trace in CMapRenderMod::selectionChanged");
				xcp.printStackTrace();
			}
		}
	}

	/**
	 * Shows or hides entities according to the subclass. The smart variants spread the change to
	 * connected entities through smartlyShowEntity or smartlyHideEntity, while the plain variants
	 * change only the listed entities. The tests run from specific to general, and the last one
	 * matches any request, so every allowed request gets a reply.
	 */
	public void hndlEntityVisibilityEvts(CMapModifyEntityVisibilityEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			CMapEntityVisibilityModifiedEvt outEvt = new CMapEntityVisibilityModifiedEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._cmapComp = evt._cmapComp;
			outEvt._ge = evt._ge;
			outEvt._name = evt._name;
			outEvt._xcp = new InvalidEditModeXcp();
			evt.reply(outEvt);
			return;
		}

		CMapEntityVisibilityModifiedEvt replyEvt = null;
		if (evt instanceof CMapSmartlyShowVectorOfEntitiesEvt)
		{
			CMapSmartlyShowVectorOfEntitiesEvt smartEvt =
				(CMapSmartlyShowVectorOfEntitiesEvt)evt;
			// The reply's _vEntities gathers every entity the recursive calls changed, across all
			// the listed entities.
			Vector undoModifyEvents = new Vector(3);
			Enumeration eliminatedEnums = smartEvt._vEntities.elements();
			while(eliminatedEnums.hasMoreElements())
				undoModifyEvents.addAll(smartlyShowEntity(
					(GraphicalEntity)eliminatedEnums.nextElement(), evt._cmapComp, evt._actionId));
			smartEvt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesSmartlyShownEvt();
			((CMapVectorOfEntitiesSmartlyShownEvt)replyEvt)._vEntities =
				undoModifyEvents;
		}
		else if (evt instanceof CMapSmartlyHideVectorOfEntitiesEvt)
		{
			CMapSmartlyHideVectorOfEntitiesEvt smartEvt =
				(CMapSmartlyHideVectorOfEntitiesEvt)evt;
			Vector undoModifyEvents = new Vector(3);
			Enumeration eliminatedEnums = smartEvt._vEntities.elements();
			while(eliminatedEnums.hasMoreElements())
				undoModifyEvents.addAll(smartlyHideEntity(
					(GraphicalEntity)eliminatedEnums.nextElement(), evt._cmapComp, evt._actionId));
			smartEvt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesSmartlyHiddenEvt();
			((CMapVectorOfEntitiesSmartlyHiddenEvt)replyEvt)._vEntities =
				undoModifyEvents;
		}
		else if (evt instanceof CMapSmartlyShowEntityEvt)
		{
			replyEvt = new CMapEntitySmartlyShownEvt();
			CMapSmartlyShowEntityEvt irevt = (CMapSmartlyShowEntityEvt)evt;
			((CMapEntitySmartlyShownEvt)replyEvt)._vEntities =
				smartlyShowEntity(irevt._ge, evt._cmapComp, evt._actionId);
			evt._cmapComp.redrawAll();
		}
		else if (evt instanceof CMapSmartlyHideEntityEvt)
		{
			replyEvt = new CMapEntitySmartlyHiddenEvt();
			CMapSmartlyHideEntityEvt irevt = (CMapSmartlyHideEntityEvt)evt;
			((CMapEntitySmartlyHiddenEvt)replyEvt)._vEntities =
				smartlyHideEntity(irevt._ge, evt._cmapComp, evt._actionId);
			evt._cmapComp.redrawAll();
		}
		else if (evt instanceof CMapShowVectorOfEntitiesEvt)
		{
			CMapShowVectorOfEntitiesEvt cmevt =
				(CMapShowVectorOfEntitiesEvt)evt;
			GraphicalEntity ge = null;
			Enumeration eliminatedEnums = cmevt._vEntities.elements();
			while(eliminatedEnums.hasMoreElements())
			{
				ge = (GraphicalEntity)eliminatedEnums.nextElement();
				// A plain show changes only entities that report transparent. A plain hide changes
				// only visible ones, collapsing an expanded node first.
				if(ge.isTransparent())
					ge.setEntityVisible(true);
			}
			cmevt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesShownEvt();
			((CMapVectorOfEntitiesShownEvt)replyEvt)._vEntities =
				cmevt._vEntities;
		}
		else if (evt instanceof CMapHideVectorOfEntitiesEvt)
		{
			CMapHideVectorOfEntitiesEvt cmevt =
				(CMapHideVectorOfEntitiesEvt)evt;
			Enumeration eliminatedEnums = cmevt._vEntities.elements();
			GraphicalEntity ge = null;
			while(eliminatedEnums.hasMoreElements())
			{
				ge = (GraphicalEntity)eliminatedEnums.nextElement();
				if(ge.isVisible())
				{
					if (ge instanceof GraphicalNode
						&& ((GraphicalNode)ge).isExpanded())
					{ ((GraphicalNode)ge).setExpandedStatus(false); }
					ge.setEntityVisible(false);
				}
			}
			cmevt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesHiddenEvt();
			((CMapVectorOfEntitiesHiddenEvt)replyEvt)._vEntities =
				cmevt._vEntities;
		}
		else if (evt instanceof CMapShowEntityEvt)
		{
			CMapShowEntityEvt cmevt =
				(CMapShowEntityEvt)evt;
			if(cmevt._ge.isTransparent())
			{
				cmevt._ge.setEntityVisible(true);
				cmevt._cmapComp.redrawEntity(cmevt._ge);
			}
			replyEvt = new CMapEntityShownEvt();
		}
		else if (evt instanceof CMapHideEntityEvt)
		{
			CMapHideEntityEvt cmevt =
				(CMapHideEntityEvt)evt;
			if(cmevt._ge.isVisible())
			{
				if (cmevt._ge instanceof GraphicalNode
					&& ((GraphicalNode)cmevt._ge).isExpanded())
				{ ((GraphicalNode)cmevt._ge).setExpandedStatus(false); }
				cmevt._ge.setEntityVisible(false);
				cmevt._cmapComp.redrawEntity(cmevt._ge);
			}
			replyEvt = new CMapEntityHiddenEvt();
		}
		else if (evt instanceof CMapModifyEntityVisibilityEvt)
		{
			// The base event sets visibility to _visible unconditionally, whether or not it was
			// already so, and always redraws.
			CMapModifyEntityVisibilityEvt cmevt = evt;
			cmevt._ge.setEntityVisible(cmevt._visible);
			cmevt._cmapComp.redrawEntity(cmevt._ge);
			replyEvt = new CMapEntityVisibilityModifiedEvt();
			replyEvt._visible = cmevt._visible;
		}

		if(replyEvt != null)
		{
			replyEvt._actionId = evt._actionId;
			replyEvt._cmapComp = evt._cmapComp;
			replyEvt._ge = evt._ge;
			evt.reply(replyEvt);
		}
	}

	/**
	 * Makes an entity visible along with whatever its rule allows, and returns each entity it
	 * showed. A connection shows only between two non-transparent ends, and a linking phrase only
	 * with at least one usable input and one usable output. Other nodes show themselves and their
	 * big-node members, then reach their connections, or the linking phrases beyond them, through
	 * recursion.
	 */
	public Vector smartlyShowEntity(GraphicalEntity ge,
		CMapComponent cmapComp, ObjectId actionId)
	{
		Vector elimGEs = new Vector(3);
		// The container id selects the graphical forms of related model objects within the same
		// map.
		ObjectId containerDrawId = ge.getGraphicalContainerId();
		if (ge instanceof GraphicalConnection)
		{
			System.out.println("GraphicalConnection");
			GraphicalConnection gConn = (GraphicalConnection)ge;
			// A connection is shown only when both its end nodes are non-transparent. For example,
			// a connection from concept A to a transparent phrase L stays hidden until L is shown.
			if (!gConn.getFirstGraphicalNodeRef().isTransparent()
				&& !gConn.getSecondGraphicalNodeRef().isTransparent()
				&& ge.isTransparent())
			{
				ge.setEntityVisible(true);
				elimGEs.addElement(ge);
			}
		}
		else if (ge instanceof GraphicalLinkingPhrase)
		{
			// a linking phrase is shown only if it has both a visible input and output
			Vector relevantInputs = new Vector(2);
			Vector relevantOutputs = new Vector(2);
			Node lpNode = ((GraphicalLinkingPhrase)ge).getNodeRef();
			Enumeration relevantConns = lpNode.getIncomingConnectionRefs();
			GraphicalConnection gConn = null;
			while(relevantConns.hasMoreElements())
			{
				try
				{
					gConn = (GraphicalConnection)((Connection)
						relevantConns.nextElement()).getGraphicalRepRef(
						containerDrawId);
					// An incoming connection counts as an input when its first node is
					// non-transparent; an outgoing one counts as an output when its second node
					// is.
					if (!gConn.getFirstGraphicalNodeRef().isTransparent())
						relevantInputs.addElement(gConn);
				}
				catch(ItemNotFoundXcp infxcp)
				{ infxcp.printStackTrace(); }
			}
			relevantConns = lpNode.getOutgoingConnectionRefs();
			while(relevantConns.hasMoreElements())
			{
				try
				{
					gConn = (GraphicalConnection)((Connection)
						relevantConns.nextElement()).getGraphicalRepRef(
						containerDrawId);
					if (!gConn.getSecondGraphicalNodeRef().isTransparent())
						relevantOutputs.addElement(gConn);
				}
				catch(ItemNotFoundXcp infxcp)
				{ infxcp.printStackTrace(); }
			}
			// Without at least one input and one output, nothing is shown, not even the phrase
			// itself. For example, a phrase with a visible source but no visible target stays as
			// it is.
			if (relevantInputs.isEmpty() || relevantOutputs.isEmpty())
				return elimGEs;
			if (ge.isTransparent())
			{
				ge.setEntityVisible(true);
				elimGEs.addElement(ge);
				// Big-node members are shown through recursion, each by its own rule.
				if (lpNode.isBigNode())
				{
					Entity nChild = null;
					Enumeration nChildren = lpNode.getNodeWithinBigNodeRefs();
					while(nChildren.hasMoreElements())
					{
						try
						{
							nChild = (Entity)nChildren.nextElement();
							elimGEs.addAll(
								smartlyShowEntity(
								nChild.getGraphicalRepRef(
								containerDrawId), cmapComp, actionId));
						}
						catch(ItemNotFoundXcp infxcp)
						{ infxcp.printStackTrace(); }
					}
				}
			}
			Enumeration relatedGEs = relevantInputs.elements();
			while(relatedGEs.hasMoreElements())
			{
				gConn = (GraphicalConnection)relatedGEs.nextElement();
				if (gConn.isTransparent())
				{
					gConn.setEntityVisible(true);
					elimGEs.addElement(gConn);
				}
			}
			relatedGEs = relevantOutputs.elements();
			while(relatedGEs.hasMoreElements())
			{
				gConn = (GraphicalConnection)relatedGEs.nextElement();
				if (gConn.isTransparent())
				{
					gConn.setEntityVisible(true);
					elimGEs.addElement(gConn);
				}
			}
		}
		else if (ge instanceof GraphicalNode)
		{
			if (ge.isTransparent())
			{
				ge.setEntityVisible(true);
				elimGEs.addElement(ge);
				Node gcMapGCMapRef = ((GraphicalNode)ge).getNodeRef();
				if (gcMapGCMapRef.isBigNode())
				{
					Enumeration nChildren = null;
					nChildren = gcMapGCMapRef.getNodeWithinBigNodeRefs();
					Entity nChild = null;
					while(nChildren.hasMoreElements())
					{
						try
						{
							nChild = (Entity)nChildren.nextElement();
							elimGEs.addAll(smartlyShowEntity(
								nChild.getGraphicalRepRef(containerDrawId),
								cmapComp, actionId));
						}
						catch(ItemNotFoundXcp infxcp)
						{ infxcp.printStackTrace(); }
					}
				}
			}
			Node nodeRef = ((GraphicalNode)ge).getNodeRef();
			Enumeration incomingConnRefs = nodeRef.getIncomingConnectionRefs();
			Connection connRef;
			while(incomingConnRefs.hasMoreElements())
			{
				connRef = (Connection)incomingConnRefs.nextElement();
				try
				{
					// When the far end of a connection is a linking phrase, the phrase is passed
					// on instead, and its own rule decides which connections appear. Otherwise the
					// connection itself is passed on. The phrase and connection branches never
					// recurse back into end nodes, which keeps the recursion short.
					if(connRef.getFirstNodeRef() instanceof LinkingPhrase)
						elimGEs.addAll(smartlyShowEntity(
							connRef.getFirstNodeRef().getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
					else
						elimGEs.addAll(smartlyShowEntity(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
				}
				catch(ItemNotFoundXcp infxcp)
				{ infxcp.printStackTrace(); }
			}
			Enumeration outgoingConnRefs = nodeRef.getOutgoingConnectionRefs();
			while(outgoingConnRefs.hasMoreElements())
			{
				connRef = (Connection)outgoingConnRefs.nextElement();
				try
				{
					if(connRef.getSecondNodeRef() instanceof LinkingPhrase)
						elimGEs.addAll(smartlyShowEntity(
							connRef.getSecondNodeRef().getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
					else
						elimGEs.addAll(smartlyShowEntity(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
				}
				catch(ItemNotFoundXcp infxcp)
				{ infxcp.printStackTrace(); }
			}
		}
		else
			if (ge.isTransparent())
			{
				ge.setEntityVisible(true);
				elimGEs.addElement(ge);
			}
		return (elimGEs);
	}

	/**
	 * Hides an entity and spreads the hiding. A node takes its big-node members and all its
	 * connections with it. A connection takes an end linking phrase with it once that phrase has
	 * no other visible connection on that side. Returns every entity it hid.
	 */
	public Vector smartlyHideEntity(GraphicalEntity ge,
		CMapComponent cmapComp, ObjectId actionId)
	{
		Vector elimGEs = new Vector(3);
		// An entity that is already hidden returns at once. This also ends the recursion between
		// nodes and their connections.
		if (!ge.isVisible())
			return (elimGEs);
		ge.setEntityVisible(false);
		elimGEs.addElement(ge);
		ObjectId containerDrawId = ge.getGraphicalContainerId();
		if (ge instanceof GraphicalNode)
		{
			Node gcMapNode = ((GraphicalNode)ge).getNodeRef();
			if (gcMapNode.isBigNode())
			{
				Enumeration nChildren = gcMapNode.getNodeWithinBigNodeRefs();
				while(nChildren.hasMoreElements())
				{
					try
					{
						elimGEs.addAll(smartlyHideEntity(
							((Entity)nChildren.nextElement()).
							getGraphicalRepRef(containerDrawId), cmapComp, actionId));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
			}
		}
		if (ge instanceof GraphicalConnection)
		{
			// hide linking phrases at the ends that have no other visible connection
			GraphicalConnection gConn = (GraphicalConnection)ge;
			GraphicalNode connEnd_1 = gConn.getFirstGraphicalNodeRef();
			GraphicalNode connEnd_2 = gConn.getSecondGraphicalNodeRef();
			// For the first end, only its outgoing connections are checked. This connection is
			// already hidden, so it does not count; for example, a phrase whose only outgoing
			// connection is this one is hidden as well.
			if (connEnd_1.isVisible()
				&& connEnd_1 instanceof GraphicalLinkingPhrase)
			{
				Enumeration mapConnectionRefs =
					connEnd_1.getNodeRef().getOutgoingConnectionRefs();
				Connection relatedConnRef = null;
				boolean keepVisible = false;
				while(mapConnectionRefs.hasMoreElements())
				{
					try
					{
						relatedConnRef = (Connection)mapConnectionRefs.nextElement();
						if (relatedConnRef.getGraphicalRepRef(containerDrawId).isVisible())
						{
							keepVisible = true;
							break;
						}
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				if (!keepVisible)
					elimGEs.addAll(smartlyHideEntity(
						connEnd_1, cmapComp, actionId));
			}
			// The second end mirrors the first end, checking its incoming connections.
			if (connEnd_2.isVisible()
				&& connEnd_2 instanceof GraphicalLinkingPhrase)
			{
				Enumeration mapConnectionRefs =
					connEnd_2.getNodeRef().getIncomingConnectionRefs();
				Connection relatedConnRef = null;
				boolean keepVisible = false;
				while(mapConnectionRefs.hasMoreElements())
				{
					try
					{
						relatedConnRef = (Connection)mapConnectionRefs.nextElement();
						if (relatedConnRef.getGraphicalRepRef(containerDrawId).isVisible())
						{
							keepVisible = true;
							break;
						}
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				if (!keepVisible)
					elimGEs.addAll(smartlyHideEntity(
						connEnd_2, cmapComp, actionId));
			}
		}
		else
			if (ge instanceof GraphicalNode)
			{
				GraphicalNode gNode = (GraphicalNode)ge;
				Enumeration incomingConnRefs =
					gNode.getNodeRef().getIncomingConnectionRefs();
				Connection connRef = null;
				while(incomingConnRefs.hasMoreElements())
				{
					try
					{
						connRef = (Connection)incomingConnRefs.nextElement();
						elimGEs.addAll(smartlyHideEntity(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				Enumeration outgoingConnRefs =
					gNode.getNodeRef().getOutgoingConnectionRefs();
				connRef = null;
				while(outgoingConnRefs.hasMoreElements())
				{
					try
					{
						connRef = (Connection)outgoingConnRefs.nextElement();
						elimGEs.addAll(smartlyHideEntity(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
			}
		return (elimGEs);
	}

	/**
	 * Sets transparency levels the way hndlEntityVisibilityEvts handles visibility. The smart
	 * variants spread through smartlySetEntityTransparency, the plain vector form sets only the
	 * listed entities, and the base type sets one entity and redraws it.
	 */
	public void hndlEntityTransparencyEvts(CMapModifyEntityTransparencyEvt evt)
	{
		// if evt._cmapComp is in Specific Edit Mode and not allowed do not process
		boolean eventIsAllowed = true;
		if (evt._cmapComp.getEditMode() == 4)
		{
			if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
			{
				// event will be processed
				eventIsAllowed = true;
			}
			else
			{
				eventIsAllowed = false;
			}
		}

		if (!eventIsAllowed)
		{
			CMapEntityTransparencyModifiedEvt outEvt = new CMapEntityTransparencyModifiedEvt(this);
			outEvt._actionId = evt._actionId;
			outEvt._cmapComp = evt._cmapComp;
			outEvt._ge = evt._ge;
			outEvt._name = evt._name;
			outEvt._xcp = new InvalidEditModeXcp();
			evt.reply(outEvt);
			return;
		}

		CMapEntityTransparencyModifiedEvt replyEvt = null;
		if (evt instanceof CMapSmartlySetVectorOfEntitiesTransparencyEvt)
		{
			CMapSmartlySetVectorOfEntitiesTransparencyEvt smartEvt =
				(CMapSmartlySetVectorOfEntitiesTransparencyEvt)evt;
			Vector undoModifyEvents = new Vector(3);
			Enumeration eliminatedEnums = smartEvt._vEntities.elements();
			while(eliminatedEnums.hasMoreElements())
				undoModifyEvents.addAll(smartlySetEntityTransparency(
					(GraphicalEntity)eliminatedEnums.nextElement(),
					evt._cmapComp, evt._actionId, smartEvt._transparency));
			smartEvt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesTransparencySmartlySetEvt();
			((CMapVectorOfEntitiesTransparencySmartlySetEvt)replyEvt)._vEntities =
				undoModifyEvents;
		}
		else if (evt instanceof CMapSmartlySetEntityTransparencyEvt)
		{
			CMapSmartlySetEntityTransparencyEvt smartImElem =
				(CMapSmartlySetEntityTransparencyEvt)evt;
			replyEvt = new CMapEntityTransparencySmartlySetEvt();
			((CMapEntityTransparencySmartlySetEvt)replyEvt)._vEntities =
				smartlySetEntityTransparency(smartImElem._ge,
				smartImElem._cmapComp, smartImElem._actionId, smartImElem._transparency);
			smartImElem._cmapComp.redrawAll();
		}
		else if (evt instanceof CMapSetVectorOfEntitiesTransparencyEvt)
		{
			CMapSetVectorOfEntitiesTransparencyEvt cmevt =
				(CMapSetVectorOfEntitiesTransparencyEvt)evt;
			Enumeration enums = cmevt._vEntities.elements();
			while(enums.hasMoreElements())
				((GraphicalEntity)enums.nextElement()).setTransparencyLevel(
					cmevt._transparency);
			cmevt._cmapComp.redrawAll();
			replyEvt = new CMapVectorOfEntitiesTransparencySetEvt();
			((CMapVectorOfEntitiesTransparencySetEvt)replyEvt)._vEntities =
				cmevt._vEntities;
		}
		else if (evt instanceof CMapModifyEntityTransparencyEvt)
		{
			CMapModifyEntityTransparencyEvt cmevt = evt;
			cmevt._ge.setTransparencyLevel(cmevt._transparency);
			cmevt._cmapComp.redrawEntity(cmevt._ge);
			replyEvt = new CMapEntityTransparencyModifiedEvt();
		}

		if(replyEvt != null)
		{
			replyEvt._actionId = evt._actionId;
			replyEvt._cmapComp = evt._cmapComp;
			replyEvt._ge = evt._ge;
			// Every reply carries the request's transparency level, whichever branch built it.
			replyEvt._transparency = evt._transparency;
			evt.reply(replyEvt);
		}
	}

	/**
	 * Sets a transparency level and spreads it the way smartlyHideEntity spreads hiding. A node
	 * passes it to its big-node members and all its connections. A connection passes it to an end
	 * linking phrase once every connection on that side already has the level.
	 */
	public Vector smartlySetEntityTransparency(GraphicalEntity ge,
		CMapComponent cmapComp, ObjectId actionId, float transparency)
	{
		Vector elimGEs = new Vector(3);
		// An entity already at the level returns at once. The float comparison is exact, and this
		// check also ends the recursion between nodes and connections.
		if (ge.getTransparencyLevel() == transparency)
			return (elimGEs);
		ge.setTransparencyLevel(transparency);
		ObjectId containerDrawId = ge.getGraphicalContainerId();
		Node gcMapNode;
		if (ge instanceof GraphicalNode)
		{
			gcMapNode = ((GraphicalNode)ge).getNodeRef();
			if (gcMapNode.isBigNode())
			{
				Enumeration nChildren = gcMapNode.getNodeWithinBigNodeRefs();
				while(nChildren.hasMoreElements())
				{
					try
					{
						elimGEs.addAll(smartlySetEntityTransparency(
							((Entity)nChildren.nextElement()).
							getGraphicalRepRef(containerDrawId), cmapComp,
							actionId, transparency));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
			}
		}
		if (ge instanceof GraphicalConnection)
		{
			// linking phrases at the ends follow once all their connections match
			GraphicalConnection gConn = (GraphicalConnection)ge;
			GraphicalNode connEnd_1 = gConn.getFirstGraphicalNodeRef();
			GraphicalNode connEnd_2 = gConn.getSecondGraphicalNodeRef();
			// Example: level 0.5 is set on connection C leaving phrase L. If all of L's outgoing
			// connections are now at 0.5, L is set to 0.5 too and passes it on to all its
			// connections.
			if (connEnd_1.getTransparencyLevel() != transparency
				&& connEnd_1 instanceof GraphicalLinkingPhrase)
			{
				Enumeration mapConnectionRefs =
					connEnd_1.getNodeRef().getOutgoingConnectionRefs();
				Connection relatedConnRef = null;
				boolean allMatch = true;
				while(mapConnectionRefs.hasMoreElements())
				{
					try
					{
						relatedConnRef = (Connection)mapConnectionRefs.nextElement();
						if (relatedConnRef.getGraphicalRepRef(containerDrawId).getTransparencyLevel() != transparency)
						{
							allMatch = false;
							break;
						}
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				if (allMatch)
					elimGEs.addAll(smartlySetEntityTransparency(
						connEnd_1, cmapComp, actionId, transparency));
			}
			if (connEnd_2.getTransparencyLevel() != transparency
				&& connEnd_2 instanceof GraphicalLinkingPhrase)
			{
				Enumeration mapConnectionRefs =
					connEnd_2.getNodeRef().getIncomingConnectionRefs();
				Connection relatedConnRef = null;
				boolean allMatch = true;
				while(mapConnectionRefs.hasMoreElements())
				{
					try
					{
						relatedConnRef = (Connection)mapConnectionRefs.nextElement();
						if (relatedConnRef.getGraphicalRepRef(containerDrawId).getTransparencyLevel() != transparency)
						{
							allMatch = false;
							break;
						}
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				if (allMatch)
					elimGEs.addAll(smartlySetEntityTransparency(
						connEnd_2, cmapComp, actionId, transparency));
			}
		}
		else
			if (ge instanceof GraphicalNode)
			{
				GraphicalNode gNode = (GraphicalNode)ge;
				Enumeration incomingConnRefs =
					gNode.getNodeRef().getIncomingConnectionRefs();
				Connection connRef = null;
				while(incomingConnRefs.hasMoreElements())
				{
					try
					{
						connRef = (Connection)incomingConnRefs.nextElement();
						elimGEs.addAll(smartlySetEntityTransparency(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId, transparency));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
				Enumeration outgoingConnRefs =
					gNode.getNodeRef().getOutgoingConnectionRefs();
				connRef = null;
				while(outgoingConnRefs.hasMoreElements())
				{
					try
					{
						connRef = (Connection)outgoingConnRefs.nextElement();
						elimGEs.addAll(smartlySetEntityTransparency(
							connRef.getGraphicalRepRef(containerDrawId),
							cmapComp, actionId, transparency));
					}
					catch(ItemNotFoundXcp infxcp)
					{ infxcp.printStackTrace(); }
				}
			}
		return (elimGEs);
	}

    /**
     * Reverses a connection's direction or sets its bidirectional flag. A request of any other
     * subclass gets a reply carrying UnsupportedOperationException.
     */
    public void hndlCMapModifyConnectionDirectionEvt(CMapModifyConnectionDirectionEvt evt)
    {
		if (evt._cmapComp.getEditMode() != 0)
		{
			boolean eventIsAllowed = false;
			int editMode = evt._cmapComp.getEditMode();
			if (editMode == 3)
			{
				Vector editModeModuleList = evt._cmapComp.getEditModeModuleList();
				if (editModeModuleList != null)
				{
					if (editModeModuleList.contains(evt.getOriginatingModule().getName()))
					{
						eventIsAllowed = true;
					}
				}
			}
			else if (editMode == 4)
			{
				if (evt._cmapComp.getEditModeCMapEventAuthenticator().isEventAllowed(evt))
				{
					// event will be processed
					eventIsAllowed = true;
				}
			}

			if (!eventIsAllowed)
			{
				CMapConnectionDirectionModifiedEvt outEvt = new CMapConnectionDirectionModifiedEvt(this);
				outEvt._actionId = evt._actionId;
				outEvt._cmapComp = evt._cmapComp;
				outEvt._ge = evt._ge;
				outEvt._name = evt._name;
				outEvt._xcp = new InvalidEditModeXcp();
				evt.reply(outEvt);
				return;
			}
		}

        CMapConnectionDirectionModifiedEvt replyEvt = null;
        if(evt instanceof CMapReverseConnectionDirectionEvt)
        {
            replyEvt = new CMapReversedConnectionDirectionEvt(this);

            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._ge = evt._ge;

            // Reversal accepts either a node or a connection. The undo is the same reversal
            // requested again.
            if(evt._ge instanceof GraphicalNode)
            {
                try
                {
                    evt._cmapComp.reverseConnectionDirection((GraphicalNode) evt._ge);
                }
                catch(Exception xcp)
                {
                    // A failed reversal is reported in the reply and suppresses the undo.
                    replyEvt._xcp = xcp;
                }
            }
            else if(evt._ge instanceof GraphicalConnection)
            {
                try
                {
                    evt._cmapComp.reverseConnectionDirection((GraphicalConnection) evt._ge);
                }
                catch(Exception xcp)
                {
                    replyEvt._xcp = xcp;
                }
            }
            else
            {
                replyEvt._xcp = new InvalidParameterXcp("_ge");
            }

            if(replyEvt._xcp == null)
            {
                CMapReverseConnectionDirectionEvt undoEvt = new CMapReverseConnectionDirectionEvt(this);
                undoEvt._actionId = evt._actionId;
                undoEvt._cmapComp = evt._cmapComp;
                undoEvt._ge = evt._ge;
                undoEvt._name = evt._name;
                replyEvt._undoEvents.add(undoEvt);
            }
        }
        else if(evt instanceof CMapSetBidirectionalValueEvt)
        {
            replyEvt = new CMapBidirectionalValueChangedEvt(this);
            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._ge = evt._ge;
            if(evt._ge instanceof GraphicalConnection)
            {
                GraphicalConnection gConnection = (GraphicalConnection) evt._ge;
                boolean bidirectional = ((CMapSetBidirectionalValueEvt)evt)._bidirectional;
                // An unchanged flag gives a reply with no undo. A change redraws the connection
                // and records the opposite flag as the undo.
                if(gConnection.getConnectionRef().isBidirectional() != bidirectional)
                {
                    gConnection.getConnectionRef().setBidirectional(bidirectional);
                    evt._cmapComp.redrawEntity(gConnection);

                    CMapSetBidirectionalValueEvt undoEvt = new CMapSetBidirectionalValueEvt(this);
                    undoEvt._actionId = evt._actionId;
                    undoEvt._cmapComp = evt._cmapComp;
                    undoEvt._bidirectional = !bidirectional;
                    undoEvt._ge = evt._ge;
                    undoEvt._name = evt._name;
                    replyEvt._undoEvents.add(undoEvt);
                }
            }
            else
            {
                replyEvt._xcp = new InvalidParameterXcp("_ge");
            }
        }

        if(replyEvt == null)
        {
            replyEvt = new CMapConnectionDirectionModifiedEvt(this);
            replyEvt._actionId = evt._actionId;
            replyEvt._cmapComp = evt._cmapComp;
            replyEvt._name = evt._name;
            replyEvt._ge = evt._ge;
            replyEvt._xcp = new UnsupportedOperationException("Event not supported.");
        }
        evt.reply(replyEvt);
    }

    //---------------------------------------------------------------------//
    //                                MEMBER VARS
    //---------------------------------------------------------------------//
    protected Core _core;

    //---------------------------------------------------------------------//
    //                             STATIC CONSTANTS
    //---------------------------------------------------------------------//
    private static final String NAME = "CMap Rendering Module";

	// module version taken from the CVS revision
	private static final String _revision = "$Revision: 1.103 $";
	/**
	 * VERSION keeps the text of _revision that follows the colon and its space, dropping the last
	 * two characters.
	 */
	private static final String VERSION =
		_revision.substring(_revision.indexOf(":") + 2,
		(_revision.length() - 2));

    private static final String DESCRIPTION =
        "This Module is responsible for Rendering Concept Maps and"
        +" handling the Core Events that are used to dynamically"
        +" modify them.";

    private static final String AUTHOR_ADDRESS = "support@cmaps.example";
}
