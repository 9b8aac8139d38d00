package nlk.cmap;
import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ExtIcon;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Handles edit commands from concept map popups and window menus. Every change is posted as an
 * event through _core rather than applied to the map here.
 */
public class CMapEditMod implements Module {

	/**
	 * Shared fallback used by NewConcept when the map gives no stylesheet.
	 */
	public static StyleSheet defaultStyleSheet = new StyleSheet();
	
	protected Core _core;

	protected Module	_thisMod = this;

	protected CMapComponent _currentCMC = null;

	/**
	 * 0 means no mode. It is set to 1 after NewConcept and to 13 while a background is being
	 * repositioned. 14 and 15 are reset to 0 when a resource links popup is hidden.
	 */
	protected int _EditMode = 0;

	/**
	 * When null, the popup location falls back to (0,0). Starting a background reposition clears
	 * it.
	 */
	protected Point _lastMousePos = null;

	protected GraphicalEntity _currentGe = null;

	protected int _lastCursor = -1;

	protected ObjectId		_actionId = null;

	/**
	 * When set at the end of a command, and there is a current entity and component, the links are
	 * hidden and the flag is cleared.
	 */
	protected boolean _bResourceLinksVisible = false;
	
	protected I18N _i18N;

	
	
	///////////////////////////////////////////////////////////////
	//
	// hndlPopupMenuItemEvts
	//

	public void hndlPopupMenuItemEvts( MenuItemEvt evt )
	{
        // Dispatches on menuSpec, case-insensitively. The target component comes from the popup or
        // from the window's component in focus.
        CoreWnd coreWnd = null;
        CorePopup corePopup = null;

        CMapComponent cmapComp = null;
		ObjectId	actionId = null;

        if (evt.menuContainer instanceof CorePopup) {
            corePopup = (CorePopup) evt.menuContainer;
            cmapComp = (CMapComponent) corePopup.getPopupComponent();
            coreWnd = corePopup.getComponentsWindow();
        } else if (evt.menuContainer instanceof CMapComponentWndInterface) {
            coreWnd = (CoreWnd) evt.menuContainer;
            cmapComp = ((CMapComponentWndInterface) coreWnd)
                    .getCMapComponentInFocus();
        } else {
            // Menu containers that are neither a popup nor a concept map window are ignored.
            return;
        }

        // Popup location in map coordinates. It stays (0,0) when no mouse position is recorded.
        Point lastPopupLoc = new Point();
		if( _lastMousePos != null )
			lastPopupLoc = cmapComp.ComponentToMap( _lastMousePos );

		// An open resource-group links popup is closed before any command runs.
		if( cmapComp.getResourceGroupLinksPopup() != null )
		{
			CMapEvt	resourceLinksEvt =
				new CMapHideResourceLinksEvt( _thisMod );
			resourceLinksEvt._cmapComp = cmapComp;
			try
			{
				_core.postModuleEvt( resourceLinksEvt );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}

			if( (_EditMode == 15)
					|| (_EditMode == 14) )
				_EditMode = 0;
		}



		// A resource group is deleted whole. A resource link that is the last one in its group
		// (count <= 1) deletes the group instead. Any other link is deleted alone. Anything else
		// deletes the current selection.
		if( evt.menuSpec.equalsIgnoreCase("Delete") )
		{
			CMapEvt	moduleEvt = null;
			if( _currentGe instanceof GraphicalResourceGroup )
			{
				moduleEvt = new CMapDeleteResourceGroupEvt( _thisMod );
				((CMapDeleteResourceGroupEvt) moduleEvt)._ge = _currentGe;
			}
			else if( _currentGe instanceof GraphicalResourceLink )
			{
				GraphicalResourceLink glink;
				glink = (GraphicalResourceLink) _currentGe;
				if( (glink.getGraphicalResourceGroupRef() != null) &&
						(glink.getGraphicalResourceGroupRef().getResourceGroupRef().
								getResourceLinkCount() <= 1) )
				{
					moduleEvt = new CMapDeleteResourceGroupEvt( _thisMod );
					((CMapDeleteResourceGroupEvt) moduleEvt)._ge =
						glink.getGraphicalResourceGroupRef();
				}
				else
				{
					moduleEvt = new CMapDeleteResourceLinkEvt( _thisMod );
					((CMapDeleteResourceLinkEvt) moduleEvt)._ge = _currentGe;
				}
			}
			else
				moduleEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );

			if( moduleEvt != null )
			{
				try
				{
					// pathway to cmc that popup was depending on
					moduleEvt._cmapComp = cmapComp;

					_core.postModuleEvt( moduleEvt );
				}
				catch(Exception x)
				{
					System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
					x.printStackTrace();
				}
			}
		}
		else if( evt.menuSpec.equalsIgnoreCase("CtrlPtAdd") )
		{
			// Only the first selected connection is used. With none selected, nothing is posted.
			Enumeration selectedEntitys = cmapComp.getSelectedGraphicalEntitys();

			Object ge = null;
			GraphicalConnection selConn = null;
			while( selectedEntitys.hasMoreElements() )
			{
				ge = selectedEntitys.nextElement();
				if( ge instanceof GraphicalConnection )
				{
					selConn = (GraphicalConnection) ge;
					break;
				}
			}

			if (selConn == null) {
                return;
            }

			ObjectId styleActionId = new ObjectId();

			StyleSheet connectionStyleSheet = selConn.getStyleSheet();
			// Falls back to style 1 when the key is missing or not an Integer.
			int lineStyle = 1;
			try
			{
				lineStyle = ((Integer) connectionStyleSheet.get(
						"nlk.base.graphicalconnection.line.style")).intValue();
			}
			catch( Exception x ) {}


			int smalllerOrGreaterIndex=0;
			Point2D largerPt = null;

            Vector controlPoints = selConn.getAllCtrlPts(cmapComp.getDrawingContext(), null);

            // Before adding a point, the point list is trimmed to the size each style keeps: 2
            // points for style 1, 3 for style 2 and 4 for style 3. Each local removal is matched
            // by a posted remove event, so the list mirrors the connection. Example: style 1 with
            // 4 points posts two removes and leaves 2 points.
            switch( lineStyle )
			{
			case 1:
				while( controlPoints.size() > 2 )
				{
					controlPoints.remove( (Point2D) controlPoints.elementAt( 1 ));

					CMapRemoveConnectionCtrlPtEvt removeEvt
					= new CMapRemoveConnectionCtrlPtEvt( _thisMod );
					removeEvt._cmapComp = cmapComp;
					removeEvt._ctrlPt = 1;
					removeEvt._ge = selConn;
					removeEvt._actionId = styleActionId;
					try
					{
						_core.postModuleEvt( removeEvt );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				break;
			case 2:

				while( controlPoints.size() > 3 )
				{
					controlPoints.remove( (Point2D) controlPoints.elementAt( 3 ));

					CMapRemoveConnectionCtrlPtEvt removeEvt
					= new CMapRemoveConnectionCtrlPtEvt( _thisMod );
					removeEvt._cmapComp = cmapComp;
					removeEvt._ctrlPt = 2;
					removeEvt._ge = selConn;
					removeEvt._actionId = styleActionId;
					try
					{
						_core.postModuleEvt( removeEvt );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				break;
			case 3:
				while( controlPoints.size() > 4 )
				{
					controlPoints.remove( (Point2D) controlPoints.elementAt( 3 ));

					CMapRemoveConnectionCtrlPtEvt removeEvt
					= new CMapRemoveConnectionCtrlPtEvt( _thisMod );
					removeEvt._cmapComp = cmapComp;
					removeEvt._ctrlPt = 3;
					removeEvt._ge = selConn;
					removeEvt._actionId = styleActionId;
					try
					{
						_core.postModuleEvt( removeEvt );
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
				break;
			}

			// Picks where the new control point is inserted. The first segment, in list order,
			// whose 10-unit bounding polygon contains the popup location wins at once. If no
			// segment does, the index of the nearest point after the first is used. A point
			// farther than 9999.99 is never nearest, so indexFound then stays 1. Example: with
			// points A, B, C and a click near the segment B–C but not near A–B, indexFound is 2.
			int usedCtrlPt = 0;
			int indexFound = 1;
			double smallest = 9999.99;
			double distance;

			// Assumes the list holds at least one point, because elementAt(0) throws on an empty
			// Vector.
			Point2D lastCtrlPt = (Point2D) controlPoints.elementAt( 0 );
			// start with index 1 instead of 0
			for( int k = 1; k < controlPoints.size(); k++ )
			{
				Point2D ctrlPt = (Point2D) controlPoints.elementAt( k );

				if (CoreGraphicsUtils.getBoundingPolygon(lastCtrlPt, ctrlPt, 10D).contains(lastPopupLoc))
                {
                    indexFound = k;
                    break; 		// check for 'inside bounds' first
                }
				distance = CoreGraphicsUtils.distance(ctrlPt, lastPopupLoc);
				if( distance < smallest )
				{
					smallest = distance;
					indexFound = k;
				}

				lastCtrlPt = ctrlPt;
			}

			CMapAddConnectionCtrlPtEvt ctrlPtEvt
			= new CMapAddConnectionCtrlPtEvt( _thisMod );

			ctrlPtEvt._cmapComp = cmapComp;
			ctrlPtEvt._ctrlPt = indexFound;
			ctrlPtEvt._ge = selConn;
			ctrlPtEvt._x = lastPopupLoc.x;
			ctrlPtEvt._y = lastPopupLoc.y;
			ctrlPtEvt._actionId = styleActionId;

			try
			{
				_core.postModuleEvt( ctrlPtEvt );
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}


			// After the insert, the line style changes from 1 to 4, 2 to 3 and 3 to 5. Other
			// styles are left as they are. All the remove, add and style events share
			// styleActionId.
			StyleSheet addStyles = null;
			switch( lineStyle )
			{
			case 1:
				addStyles = new StyleSheet();
				addStyles.put( "nlk.base.graphicalconnection.line.style",
						new Integer( 4 ));
				break;
			case 2:
				addStyles = new StyleSheet();
				addStyles.put( "nlk.base.graphicalconnection.line.style",
						new Integer( 3 ));
				break;
			case 3:
				addStyles = new StyleSheet();
				addStyles.put( "nlk.base.graphicalconnection.line.style",
						new Integer( 5 ));
				break;
			}

			if( addStyles != null )
			{
				CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt( _thisMod );
				stylesEvt._cmapComp = cmapComp;
				stylesEvt._ge = selConn;
				stylesEvt._styles = addStyles;
				stylesEvt._actionId = styleActionId;

				try
				{
					_core.postModuleEvt( stylesEvt );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}

		}


		else if( evt.menuSpec.equalsIgnoreCase("CtrlPtRemove") )
		{
			// Uses the same first-selected-connection rule as CtrlPtAdd.
			Enumeration selectedEntitys = cmapComp.getSelectedGraphicalEntitys();

			Object ge = null;
			GraphicalConnection selConn = null;
			while( selectedEntitys.hasMoreElements() )
			{
				ge = selectedEntitys.nextElement();
				if( ge instanceof GraphicalConnection )
				{
					selConn = (GraphicalConnection) ge;
					break;
				}
			}

			if (selConn == null) {
                return;
            }

			ObjectId styleActionId = new ObjectId();

			StyleSheet connectionStyleSheet = selConn.getStyleSheet();
			int lineStyle = 1;
			try
			{
				lineStyle = ((Integer) connectionStyleSheet.get(
						"nlk.base.graphicalconnection.line.style")).intValue();
			}
			catch( Exception x ) {}


			// index is 1-based, so a ctrlPtToRemove of 0 means no point was chosen and no remove
			// event is posted. A point farther than 9999.9 is never chosen.
			int index = 0;
			ExtPoint ctrlPoint = null;
			StyleSheet addStyles = null;
			
			int ctrlPtToRemove = 0;
			double distance,smallest = 9999.9;

			Enumeration ctrlPts = selConn.getControlPointRefs();
			// Styles 2 and 3 only change the style, to 1 and 2 respectively, and remove no point.
			// Style 1 does nothing. Any other style removes the control point nearest the popup
			// location. That point is counted 1-based in getControlPointRefs order. Example:
			// distances 50, 12 and 30 give ctrlPtToRemove 2.
			switch( lineStyle )
			{
			case 1:
				// noop: nothing here...
				break;

			case 2:
				addStyles = new StyleSheet();
				addStyles.put( "nlk.base.graphicalconnection.line.style",
						new Integer( 1 ));
				break;

			case 3:
				addStyles = new StyleSheet();
				addStyles.put( "nlk.base.graphicalconnection.line.style",
						new Integer( 2 ));
				break;

			default:
				// run through list of control points
				while( ctrlPts.hasMoreElements() )
				{
					index++;

					ctrlPoint = (ExtPoint) ctrlPts.nextElement();

					distance = CoreGraphicsUtils.distance(ctrlPoint, lastPopupLoc);

					if( distance < smallest )
					{
						smallest = distance;
						ctrlPtToRemove = index;
					}
				}
			}


			if( ctrlPtToRemove != 0 )
			{
				CMapRemoveConnectionCtrlPtEvt ctrlPtEvt
				= new CMapRemoveConnectionCtrlPtEvt( _thisMod );

				ctrlPtEvt._cmapComp = cmapComp;
				ctrlPtEvt._ctrlPt = ctrlPtToRemove;
				ctrlPtEvt._ge = selConn;
				ctrlPtEvt._actionId = styleActionId;

				try
				{
					_core.postModuleEvt( ctrlPtEvt );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}

			if( addStyles != null )
			{
				CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt( _thisMod );
				stylesEvt._cmapComp = cmapComp;
				stylesEvt._ge = selConn;
				stylesEvt._styles = addStyles;
				stylesEvt._actionId = styleActionId;

				try
				{
					_core.postModuleEvt( stylesEvt );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}


		else if( evt.menuSpec.equalsIgnoreCase("Cut") )
		{
			// Cut is a copy followed by a delete, with the same entity rules as Copy and Delete.
			// Both events carry one action id. The copy event is posted before the delete event.
			actionId = new ObjectId();
			CMapEvt moduleEvt;
			if( _currentGe instanceof GraphicalResourceGroup )
			{
				moduleEvt = new CMapCopyEntityEvt( _thisMod );
				((CMapCopyEntityEvt) moduleEvt)._ge = _currentGe;
			}
			else if( _currentGe instanceof GraphicalResourceLink )
			{
				moduleEvt = new CMapCopyEntityEvt( _thisMod );
				((CMapCopyEntityEvt) moduleEvt)._ge = _currentGe;
			}
			else
				moduleEvt = new CMapCopySelectedEvt( _thisMod );

			if( moduleEvt != null )
			{
				try
				{
					moduleEvt._actionId = actionId;

					// pathway to cmc that popup was depending on
					moduleEvt._cmapComp = cmapComp;

					_core.postModuleEvt( moduleEvt );
				}
				catch(Exception x)
				{
					System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
					x.printStackTrace();
				}
			}

			CMapEvt	deleteModuleEvt = null;
			if( _currentGe instanceof GraphicalResourceGroup )
			{
				deleteModuleEvt = new CMapDeleteResourceGroupEvt( _thisMod );
				((CMapDeleteResourceGroupEvt) deleteModuleEvt)._ge = _currentGe;
			}
			else if( _currentGe instanceof GraphicalResourceLink )
			{
				GraphicalResourceLink glink;
				glink = (GraphicalResourceLink) _currentGe;
				if( (glink.getGraphicalResourceGroupRef() != null) &&
						(glink.getGraphicalResourceGroupRef().getResourceGroupRef().
								getResourceLinkCount() <= 1) )
				{
					deleteModuleEvt = new CMapDeleteResourceGroupEvt( _thisMod );
					((CMapDeleteResourceGroupEvt) deleteModuleEvt)._ge =
						glink.getGraphicalResourceGroupRef();
				}
				else
				{
					deleteModuleEvt = new CMapDeleteResourceLinkEvt( _thisMod );
					((CMapDeleteResourceLinkEvt) deleteModuleEvt)._ge = _currentGe;
				}
			}
			else
				deleteModuleEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );

			if( deleteModuleEvt != null )
			{
				try
				{
					deleteModuleEvt._actionId = actionId;

					// pathway to cmc that popup was depending on
					deleteModuleEvt._cmapComp = cmapComp;

					_core.postModuleEvt( deleteModuleEvt );
				}
				catch(Exception x)
				{
					System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
					x.printStackTrace();
				}
			}
		}


		else if( evt.menuSpec.equalsIgnoreCase("Copy") )
		{
			// Unlike Cut, this copy carries no action id.
			CMapEvt moduleEvt = null;
			if( _currentGe instanceof GraphicalResourceGroup )
			{
				moduleEvt = new CMapCopyEntityEvt( _thisMod );
				((CMapCopyEntityEvt) moduleEvt)._ge = _currentGe;
			}
			else if( _currentGe instanceof GraphicalResourceLink )
			{
				moduleEvt = new CMapCopyEntityEvt( _thisMod );
				((CMapCopyEntityEvt) moduleEvt)._ge = _currentGe;
			}
			else
				moduleEvt = new CMapCopySelectedEvt( _thisMod );

			if( moduleEvt != null )
			{
				try
				{
					// pathway to cmc that popup was depending on
					moduleEvt._cmapComp = cmapComp;

					_core.postModuleEvt( moduleEvt );
				}
				catch(Exception x)
				{
					System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
					x.printStackTrace();
				}
			}
		}


		else if( evt.menuSpec.equalsIgnoreCase("Paste") )
		{
			CMapEvt moduleEvt =
				new CMapPasteFromClipboardEvt( _thisMod );

			moduleEvt._cmapComp = cmapComp;

			try
			{
				_core.postModuleEvt( moduleEvt );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("Styles") )
		{
			editEntityStyles( cmapComp, coreWnd );
		}

		else if( evt.menuSpec.equalsIgnoreCase("Resources") )
		{
			// The node comes from the entity itself, from a resource group's node, or from a
			// link's group's node. A failed lookup returns without opening the editor.
			GraphicalNode gn = null;
			if( _currentGe instanceof GraphicalNode )
				gn = (GraphicalNode) _currentGe;
			else if( _currentGe instanceof GraphicalResourceGroup )
			{
				try
				{
					gn = ((GraphicalResourceGroup) _currentGe).getGraphicalNodeRef();
				}
				catch( Exception x )
				{
					return;
				}
			}
			else if( _currentGe instanceof GraphicalResourceLink )
			{
				try
				{
					gn = ((GraphicalResourceLink) _currentGe).getGraphicalResourceGroupRef().
					getGraphicalNodeRef();
				}
				catch( Exception x )
				{
					return;
				}
			}

			editNodeResources( cmapComp, gn );
		}

		else if( evt.menuSpec.equalsIgnoreCase("NewConcept") )
		{
			// The concept's stylesheet copies every non-null "nlk.base.GraphicalConcept" key from
			// the map stylesheet. If the map has no stylesheet, defaultStyleSheet is used. Keys
			// that the default named styles define are then removed, and those named styles become
			// the parent.
			Concept concept = new Concept( _i18N.getString("Default_New_Concept_Text") );
			GraphicalConcept ge = new GraphicalConcept( concept );

			StyleSheet popupComponentsStyleSheet = new StyleSheet();

			StyleSheet cmapStyleSheet = null;
			StyleSheet defaultNamedStyles = null;
			try {
                cmapStyleSheet = cmapComp.getGraphicalConceptMapRef().getStyleSheet();
                defaultNamedStyles = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
			} catch( Exception nopx ) {
            }


			if (cmapStyleSheet == null) {
                cmapStyleSheet = CMapEditMod.defaultStyleSheet;
            }

			Enumeration cmKeys = cmapStyleSheet.getAllKeysStartingWith("nlk.base.GraphicalConcept");
			String key; Object value;
			while( cmKeys.hasMoreElements() )
			{
				key = (String) cmKeys.nextElement();
				value = cmapStyleSheet.get(key);
				if( value != null ) {
                    popupComponentsStyleSheet.put(key, value);
                }
			}

			// overwriting values in the cmap style sheet with the default named styles
			if( defaultNamedStyles != null )
			{
				cmKeys = defaultNamedStyles.getAllKeysStartingWith("nlk.base.GraphicalConcept");
				while( cmKeys.hasMoreElements() )
				{
					key = (String) cmKeys.nextElement();
					popupComponentsStyleSheet.remove( key );
				}

				popupComponentsStyleSheet.setParent( defaultNamedStyles );
			}

			ge.setStyleSheet( popupComponentsStyleSheet );


			// Uses _currentCMC, not cmapComp, for both placement and the events below. The concept
			// is centred on the mouse point. If half its size would cross the left or top edge,
			// the centre moves to half the width or height instead. Example: width 80 and x 30
			// give 30 - 40 < 0, so x becomes 40. Any exception leaves the concept at its default
			// position.
			try
			{
				Point newPt = _currentCMC.ComponentToMap( _lastMousePos );

				Rectangle bounds = ge.getBounds(_currentCMC.getDrawingContext());

				ge.setX(( newPt.x - ((double) bounds.width) / 2.0 ) < 0 ?
						(double) (bounds.width / 2) : (double) newPt.x);
				ge.setY(( newPt.y - ((double) bounds.height) / 2.0 ) < 0 ?
						(double) (bounds.height / 2) : (double) newPt.y);
			}
			catch( Exception x )
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}


			// The four events share one action id. They are posted in this order: add the concept,
			// deselect all, select the new concept, then start text editing. The new concept
			// therefore ends up as the only selected entity.
			actionId = new ObjectId();
			CMapEntityEvt	evt_0 =
				new CMapAddConceptEvt( _thisMod );
			evt_0._actionId = actionId;
			evt_0._ge = ge;
			evt_0._cmapComp = _currentCMC;
			try
			{
				_core.postModuleEvt( evt_0 );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}

			CMapEntityEvt	evt_1 =
				new CMapDeselectAllEntitiesEvt( _thisMod );
			evt_1._actionId = actionId;
			evt_1._ge = ge;
			evt_1._cmapComp = _currentCMC;
			try
			{
				_core.postModuleEvt( evt_1 );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}

			CMapEntityEvt	evt_2 =
				new CMapSelectConceptEvt( _thisMod );
			evt_2._actionId = actionId;
			evt_2._ge = ge;
			evt_2._cmapComp = _currentCMC;
			try
			{
				_core.postModuleEvt( evt_2 );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}


			CMapEntityEvt	evt_3 =
				new CMapStartTextEditNodeEvt( _thisMod );
			evt_3._actionId = actionId;
			evt_3._ge = ge;
			evt_3._cmapComp = _currentCMC;
			try
			{
				_core.postModuleEvt( evt_3 );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}

			changeCaseMenuEnableCheck( evt_3._cmapComp.getContainingCoreWnd() );

			// The new concept becomes the current entity.
			_currentGe = ge;
			_EditMode = 1;
		}


		else if( evt.menuSpec.equalsIgnoreCase("SelectConcepts") )
		{
			CMapEvt	moduleEvt =
				new CMapSelectAllConceptsEvt( _thisMod );

			moduleEvt._cmapComp = cmapComp;

			try
			{
				_core.postModuleEvt( moduleEvt );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("SelectLinkingPhrases") )
		{
			CMapEvt	moduleEvt =
				new CMapSelectAllLinkingPhrasesEvt( _thisMod );

			moduleEvt._cmapComp = cmapComp;

			try
			{
				_core.postModuleEvt( moduleEvt );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("SelectConnections") )
		{
			CMapEvt	moduleEvt =
				new CMapSelectAllConnectionsEvt( _thisMod );

			moduleEvt._cmapComp = cmapComp;

			try
			{
				_core.postModuleEvt( moduleEvt );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("SelectAll") )
		{
			CMapEvt	moduleEvt =
				new CMapSelectAllEntitiesEvt( _thisMod );

			moduleEvt._cmapComp = cmapComp;

			try
			{
				_core.postModuleEvt( moduleEvt );
			}
			catch(Exception x)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				x.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("LassoSelection") )
		{
			// The state is read from the container under "LassoSelection" and written to the
			// window under "Edit/LassoSelection". Only CMapWnd windows are toggled.
			try
			{
				if( evt.menuContainer.getMenuItemState( this, "LassoSelection" ) == false )
				{
					if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState( this, "Edit/LassoSelection", true );
                    }
				}
				else
				{
					if (coreWnd instanceof CMapWnd) {
                        coreWnd.setMenuItemState( this, "Edit/LassoSelection", false );
                    }
				}
			}
			catch( InvalidModuleXcp imxcp )
			{
				imxcp.printStackTrace();
			}
			catch( InvalidMenuItemXcp imxcp )
			{
				imxcp.printStackTrace();
			}
		}


		////////////////////
		//
		// background image
		//

		else if( evt.menuSpec.equalsIgnoreCase("AddBackground") ||
				evt.menuSpec.equalsIgnoreCase("Format/Background/Add") ||
				evt.menuSpec.equalsIgnoreCase("ChangeBackground") ||
				evt.menuSpec.equalsIgnoreCase("Format/Background/Change") )
		{
			// Chooses the dialog's start folder. It first asks for the map's server and project.
			// On failure it uses local info when the server ids match. Otherwise it fetches place
			// info with a blocking request that waits for one reply with timeout -1. If all of
			// these fail, the dialog starts with no folder.
			FolderFetcher ff = new FolderFetcher( _core, _thisMod );
			ViewEntry parentVE = null;

			ResourceInfo cmap_ri = cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
			ResourceInfo selected_ri = null;
			ViewEntry selectedVE = null;
			try
			{
				selected_ri = ff.getResourceInfo( cmap_ri.getCachedServerId(),
						cmap_ri.getCachedProjectId(),
						cmap_ri.getCachedProjectId(),
						"guess", "guess", null
				);
				selectedVE = new ViewEntry( selected_ri );
			}
			catch( Exception x )
			{
				try
				{
					ResourceInfo localInfo = ff.getLocalInfo();

					if( localInfo.getCachedServerId().toString().equals(
							cmap_ri.getCachedServerId().toString() ))
						selectedVE = new ViewEntry( localInfo );
					else
					{
						ServerInfo si = ServerList.getServerList().getServerInfo(
								cmap_ri.getCachedServerId() );
						GetPlaceInfoEvt getProjInfoEvt = new GetPlaceInfoEvt( _thisMod, si, "guess", "guess", null );

						EventSynchronizer sync = new EventSynchronizer( _core, _thisMod );
						sync.addEventToPost( getProjInfoEvt );
						sync.addExpectedReplyEvent( new GetPlaceInfoRepEvt() );
						sync.setNrExpectedReplies(1);
						sync.setTimeout( -1 );
						sync.go( 0L, 17 );

						PlaceInfo pi = ((GetPlaceInfoRepEvt)sync.getReplyEvent())._placeInfo;
						selectedVE = new ViewEntry( pi );
					}
				}
				catch( Exception nopx )
				{
					nopx.printStackTrace();
					selectedVE = null;
				}
			}

			ExtIcon bgImage = null;

			OpenDialog imgOpenDlg = null;
			ResourceInfo ri = null;

			// Loops until an image loads or the dialog is dismissed. A result other than 1 returns
			// with no change. A null selection or an unloadable image shows a message and reopens
			// the dialog.
			while( true )
			{
				imgOpenDlg = new OpenDialog( ff, 4, coreWnd, selectedVE );
				imgOpenDlg.setTitle( _i18N.getString("Choose_Background") );
				imgOpenDlg.centerOnCoreWnd();

				if( imgOpenDlg.showDlg() != 1 )
					return;

				ri = imgOpenDlg.getSelectedItem();

				if( ri == null )
				{
					CoreOptionPane.showMessage( coreWnd, _i18N.getString("ErrorMsg_Background_Selection_ResInfo_Null_Title"),
							_i18N.getString("ErrorMsg_Background_Selection_ResInfo_Null_Message"),
							0 );
					System.out.println(">>> CMEM - Background Selection ri = null");
					continue;
				}

				bgImage = getImage( ri );
				if( bgImage == null )
				{
					CoreOptionPane.showMessage( coreWnd, _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
							_i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
							0 );
					System.out.println(">>> CMEM - Background Selection image = null");
				}
				else
					break;
			}


			actionId = new ObjectId();

			// The draw mode is read before the change. When it is absent or 1 it is set to 2. Any
			// other mode is kept.
			Integer oldDrawMode = (Integer)cmapComp.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

			// set image on graphicalconceptmap
			CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt( _thisMod );
			stylesEvt._cmapComp = cmapComp;
			stylesEvt._actionId = actionId;
			stylesEvt._ge = cmapComp.getGraphicalConceptMapRef();
			stylesEvt._styles = new StyleSheet();
			// image
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap", (Object) bgImage );
			// x2 and y2 are x1 and y1 plus the image size, with x1 and y1 defaulting to 0. They
			// are read from _currentCMC's map. Example: x1 10 and width 200 give x2 210.
			Integer x1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x1");
			int x1 = ( x1i != null ) ? x1i.intValue() : 0;
			Integer y1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y1");
			int y1 = ( y1i != null ) ? y1i.intValue() : 0;
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2",
					new Integer( (int)(x1 + bgImage.getIconWidth()) ) );
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2",
					new Integer( (int)(y1 + bgImage.getIconHeight()) ) );
			if( oldDrawMode == null ||
					oldDrawMode.intValue() == 1 )
				stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.draw_mode",
						new Integer( 2 ) );

			try
			{
				_core.postModuleEvt( stylesEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("RemoveBackground") ||
				evt.menuSpec.equalsIgnoreCase("Format/Background/Remove")	)
		{
			// The bitmap key is removed and draw mode is set to 1. Both events share one action
			// id.
			ObjectId styleActionId = new ObjectId();

			CMapRemoveStylesEvt removeStylesEvt = new CMapRemoveStylesEvt( _thisMod );
			removeStylesEvt._cmapComp = cmapComp;
			removeStylesEvt._actionId = styleActionId;
			removeStylesEvt._ge = cmapComp.getGraphicalConceptMapRef();
			removeStylesEvt._styles = new StyleSheet();
			// image
			removeStylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap", "false" );
			try {
                _core.postModuleEvt( removeStylesEvt );
			} catch( Exception e ) {
                System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
                e.printStackTrace();
            }


			CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt( _thisMod );
			stylesEvt._cmapComp = cmapComp;
			stylesEvt._actionId = styleActionId;
			stylesEvt._ge = cmapComp.getGraphicalConceptMapRef();
			stylesEvt._styles = new StyleSheet();
			// draw mode
			stylesEvt._styles.put(
					"nlk.base.graphicalconceptmap.background.bitmap.draw_mode",
					new Integer( 1 ) );
			try
			{
				_core.postModuleEvt( stylesEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("RepositionBackground") ||
				evt.menuSpec.equalsIgnoreCase("Format/Background/Reposition") )
		{
			// clicked on Popup/../Reposition
			if( _currentCMC != null && _currentCMC != cmapComp	)
			{
				_currentCMC.bRepositioningBackground = false;

				if( _lastCursor != Cursor.DEFAULT_CURSOR  )
				{
					_currentCMC.setCursor(
							new Cursor( Cursor.DEFAULT_CURSOR ));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}

				// undo repositioning background of _currentCMC
				Vector undoStack = (Vector)
				_currentCMC.getGraphicalConceptMapRef().getTrans(
						"UNDO_ENTRIES" );
				if( undoStack != null && !undoStack.isEmpty() )
					handleUndoRedoLastAction(	_currentCMC.getContainingCoreWnd(),
							_currentCMC,
							undoStack,
							"Edit/Undo",
							"UNDO_ACTION" );

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			}

			// Every background menu item is voted off while repositioning. Accept and Cancel turn
			// Change, Reposition and Remove back on and keep Add off.
			try {
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", false);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", false );
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", false);
			} catch( Exception e ) {
                e.printStackTrace();
            }

			_currentCMC = cmapComp;
			_currentGe = cmapComp.getGraphicalConceptMapRef();
			_EditMode = 13;
			_currentCMC.bRepositioningBackground = true;
			_lastMousePos = null;

			// get current values, save in undo file

			_actionId = new ObjectId();
			CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt();
			stylesEvt._ge = _currentCMC.getGraphicalConceptMapRef();
			stylesEvt._cmapComp = _currentCMC;
			stylesEvt._bModifyDefault = false;
			stylesEvt._actionId = _actionId;
			stylesEvt._styles = new StyleSheet();

			// image
			Rectangle2D.Double bir = _currentCMC.getGraphicalConceptMapRef().
			getBackgroundImageBounds2D(_currentCMC.getDrawingContext());

			Integer x1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x1");
			int x1 = ( x1i != null ) ? x1i.intValue() : (int) bir.getX();
			Integer y1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y1");
			int y1 = ( y1i != null ) ? y1i.intValue() : (int) bir.getY();
			Integer x2i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x2");
			int x2 = ( x2i != null ) ? x2i.intValue() : (int) (bir.getX() + bir.getWidth());
			Integer y2i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y2");
			int y2 = ( y2i != null ) ? y2i.intValue() : (int) (bir.getY() + bir.getHeight());

			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer( x1 ));
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer( y1 ));
			if( x2 != -99999 )
				stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer( x2 ));
			if( y2 != -99999 )
				stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer( y2 ));

			try
			{
				_core.postModuleEvt( stylesEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				e.printStackTrace();
			}

			CMapRepaintEntityEvt cmapRepaintEvt =
				new CMapRepaintEntityEvt( _thisMod );
			cmapRepaintEvt._cmapComp = _currentCMC;
			cmapRepaintEvt._ge = _currentGe;
			try
			{
				_core.postModuleEvt( cmapRepaintEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				e.printStackTrace();
			}
		}

		else if( evt.menuSpec.equalsIgnoreCase("AcceptBGPosChanges")	)
		{
			// Assumes a reposition is in progress, so _currentCMC is set. Missing corners are
			// written as 0, 0, 100, 100.
			_currentCMC.bRepositioningBackground = false;

			if( _lastCursor != Cursor.DEFAULT_CURSOR )
			{
				_currentCMC.setCursor(
						new Cursor( Cursor.DEFAULT_CURSOR ));
				_lastCursor = Cursor.DEFAULT_CURSOR;
			}

			try {
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", true );
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", true);
			} catch( Exception e ) {
                e.printStackTrace();
            }

			CMapAddStylesEvt stylesEvt = new CMapAddStylesEvt();
			stylesEvt._ge = _currentCMC.getGraphicalConceptMapRef();
			stylesEvt._cmapComp = _currentCMC;
			stylesEvt._bModifyDefault = false;
			stylesEvt._actionId = _actionId;
			stylesEvt._styles = new StyleSheet();
			// current values
			Integer x1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x1");
			int x1 = ( x1i != null ) ? x1i.intValue() : 0;
			Integer y1i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y1");
			int y1 = ( y1i != null ) ? y1i.intValue() : 0;
			Integer x2i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x2");
			int x2 = ( x2i != null ) ? x2i.intValue() : 100;
			Integer y2i = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y2");
			int y2 = ( y2i != null ) ? y2i.intValue() : 100;

			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer( x1 ));
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer( y1 ));
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer( x2 ));
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer( y2 ));

			try
			{
				_core.postModuleEvt( stylesEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				e.printStackTrace();
			}

			_currentGe = null;
			_currentCMC = null;
			_EditMode = 0;
		}

		else if( evt.menuSpec.equalsIgnoreCase("CancelBGPosChanges")	)
		{
			// Assumes a reposition is in progress, so _currentCMC is set. Afterwards the mode and
			// current entity are cleared just as in Accept.
			_currentCMC.bRepositioningBackground = false;

			if( _lastCursor != Cursor.DEFAULT_CURSOR )
			{
				_currentCMC.setCursor(
						new Cursor( Cursor.DEFAULT_CURSOR ));
				_lastCursor = Cursor.DEFAULT_CURSOR;
			}

			try {
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Add", false);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Change", true);
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Reposition", true );
                coreWnd.setMenuItemEnableVote( _thisMod, "Format/Background/Remove", true);
			} catch( Exception e ) {
                e.printStackTrace();
            }

			// undo repositioning background of _currentCMC
			Vector undoStack = (Vector)
			_currentCMC.getGraphicalConceptMapRef().getTrans(
					"UNDO_ENTRIES" );
			if( undoStack != null && !undoStack.isEmpty() )
				handleUndoRedoLastAction(	_currentCMC.getContainingCoreWnd(),
						_currentCMC,
						undoStack,
						"Edit/Undo",
						"UNDO_ACTION" );

			_currentGe = null;
			_currentCMC = null;
			_EditMode = 0;
		}

		else if( evt.menuSpec.equalsIgnoreCase("ReverseConnections")	)
		{
			// Uses the first selected connection or node. With neither selected, nothing is
			// posted.
			Enumeration selectedEntitys = cmapComp.getSelectedGraphicalEntitys();

			Object ge = null;
			GraphicalEntity selectedGE = null;
			while( selectedEntitys.hasMoreElements() )
			{
				ge = selectedEntitys.nextElement();
				if( (ge instanceof GraphicalConnection) ||
						(ge instanceof GraphicalNode) )
				{
					selectedGE = (GraphicalEntity) ge;
					break;
				}
			}

			if( selectedGE != null )
			{
				CMapReverseConnectionDirectionEvt reverseEvt = new CMapReverseConnectionDirectionEvt( this );
				reverseEvt._cmapComp = cmapComp;
				reverseEvt._ge = selectedGE;

				try
				{
					_core.postModuleEvt( reverseEvt );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}
		}

else if( evt.menuSpec.equalsIgnoreCase("Tools/MergeNodes") ||
		evt.menuSpec.equalsIgnoreCase("MergeNodes")	)
{
	// The merge events collected by the dialog are posted one at a time. Each one waits for its
	// reply before the next is posted. A failing merge is printed and the rest still run. One
	// reply template is reused for all of them.
	MergeDLG dlg = new MergeDLG( this, coreWnd, cmapComp );
	dlg.show();
	if( !dlg._vEvents.isEmpty() )
	{
		Enumeration events = dlg._vEvents.elements();
		CMapMergeNodesEvt mme;
		CMapNodesMergedEvt	mme_reply = new CMapNodesMergedEvt();
		EventSynchronizer sync;
		while( events.hasMoreElements() )
		{
			try {
                mme = (CMapMergeNodesEvt) events.nextElement();
                sync = new EventSynchronizer( _core, _thisMod );
                sync.addEventToPost( mme );
                sync.addExpectedReplyEvent( mme_reply );
                sync.setNrExpectedReplies(1);
                sync.setTimeout( -1 );
                sync.go( 0L, 17 );

			} catch( Exception e ) {
                e.printStackTrace();
            }
		}
	}
}

		// Runs after every command except those that returned early.
		if( _bResourceLinksVisible && _currentGe != null && _currentCMC != null )
		{
			_bResourceLinksVisible = false;
			CMapHideResourceLinksEvt hideEvt = new CMapHideResourceLinksEvt();
			hideEvt._cmapComp = _currentCMC;
			try
			{
				_core.postModuleEvt( hideEvt );
			}
			catch( Exception e )
			{
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				e.printStackTrace();
			}
		}
	}

}
