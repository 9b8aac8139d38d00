package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.I18N;
import core.util.ImageLoader;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import javax.swing.ImageIcon;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.StyleSheet;
import nlk.util.CMapComponent;
import nlk.util.CMapListener;
import nlk.util.DragOverListener;
import nlk.util.EmptyEnumeration;

/** This module provides support for editing concept maps.
 */
public class CMapEditMod implements Module {

	// instance variables
	protected I18N _i18N;		// localization support

	/** A place to define default style sheet. */
	public static StyleSheet defaultStyleSheet = new StyleSheet();


	/** The icon used for the "Zoom" buttons.
	 *  It is static so that a single image can be shared by zoom buttons everywhere.
	 */
	protected static ImageIcon zoomIcon = null;



	// Editing modes
	/** Idle mode. */
	public static final int EM_IDLE = 0;
	/** Text editing mode. */
	public static final int EM_EDITING_TEXT = 1;
	/** Start of a single click. */
	public static final int EM_START_SINGLE_CLICK = 2;
	/** Start of a multiple click. */
	public static final int EM_START_MULTI_CLICK = 3;
	/** Start of dragging entities. */
	public static final int EM_START_DRAGGING_ENTITIES = 4;
	/** Entities are being dragged. */
	public static final int EM_DRAGGING_ENTITIES = 5;
	/** Starting a new connection. */
	public static final int EM_STARTING_NEW_CONNECTION = 6;
	/** Updating a new connection. */
	public static final int EM_UPDATING_NEW_CONNECTION = 7;
	/** Updating a control point of a connection. */
	public static final int EM_UPDATING_CONNECTION_CTRLPT = 8;
	/** Updating the first control point of a connection. */
	public static final int EM_UPDATING_CONNECTION_FIRST_CTRLPT = 9;
	/** Updating the last control point of a connection. */
	public static final int EM_UPDATING_CONNECTION_LAST_CTRLPT = 10;
	/** Dragging a rectangle to select. */
	public static final int EM_DRAGGING_TO_SELECT = 11;
	/** Lassoing to select. */
	public static final int EM_LASSOING_TO_SELECT = 12;
	/** The background is being repositioned. */
	public static final int EM_REPOSITIONING_BACKGROUND = 13;
	/** A popup menu is shown. */
	public static final int EM_SHOWING_POPUP = 14;
	/** Resource links are shown. */
	public static final int EM_SHOWING_RESOURCE_LINKS = 15;


	/** Border width used for scrolling while dragging.
	 */
	public static final int DRAG_SCROLL_BORDER = 20;


	/** Reference to this module's host.
	 */
	protected Core _core;


	/** Constructor.
	 */
	public CMapEditMod() {

		String resourceName = "nlk.cmap.encodings.CMapEditMod";
		// Name, description and other texts come from this localization bundle.
		_i18N = new I18N(resourceName);

		// The icon is static, so it is loaded once and shared by every instance. If loading fails,
		// the stack trace is printed, construction still succeeds, the icon stays null, and the
		// next instance tries again.
		if (zoomIcon == null) {

			try {
				zoomIcon = ImageLoader.getImageAsImageIcon(new EmptyEnumeration(),
							 "toolbar/zoom.gif");
			}
			catch (Exception ex) { ex.printStackTrace(); }
		}


	}



	/** Keeps the host, fills the default style sheet and registers the drag-over listener.
	 */
	public void initialize(Core host) throws Exception {

		// Keep Ref to Host
		_core = host;

		// Add default styles of the graphical elements
		defaultStyleSheet.setName("Default");
		// The style sheet is static, so these defaults go into the one sheet shared by all
		// instances.
		GraphicalConcept.addDefaultStyles(defaultStyleSheet);
		GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
		GraphicalConnection.addDefaultStyles(defaultStyleSheet);
		GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
		GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);

		// Register DragOverListeners
		CMapListener.addDragOverListener(new CMapDragOverListener());
	}


	/** Name of the module.
	 */
	public String getName() {
		return _i18N.getString("Module_Name");
	}

	/** Version number of the module.
	 */
	public String getVersion() {
		String temp = "$Revision: 1.248 $";
		// Strips the 11-character "$Revision: " prefix and the 2-character " $" suffix, so
		// "$Revision: 1.248 $" gives "1.248". Changing the keyword's layout breaks these offsets.
		return temp.substring(11, temp.length() - 2);
	}

	/** Description of the module.
	 */
	public String getDescription() {
		return _i18N.getString("Module_Description");
	}


	/** Registers data space types; this module registers none.
	 */
	public void registerDSTypes() throws Exception {
	}

	/** Registers CMap popup menus.
	 */
	public void registerPopupTypes() throws Exception {

		// Uses the host kept by initialize, so initialize must run first or _core is null.
		_core.registerPopupType("CMapWndConceptPopup");
		_core.registerPopupType("CMapWndConnectionPopup");
		_core.registerPopupType("CMapWndLinkingPhrasePopup");
		_core.registerPopupType("CMapWndResourceGroupPopup");
		_core.registerPopupType("CMapWndResourceLinkPopup");
		_core.registerPopupType("CMapWndMultipleEntitiesPopup");
		_core.registerPopupType("CMapWndNoSelectionBackgroundPopup");
		_core.registerPopupType("CMapWndNoSelectionNoBackgroundPopup");
		_core.registerPopupType("CMapWndRepositionBackgroundPopup");
	}








	//-------------------------------------------------------






	/** Drag-over listener class.
	 */
	public class CMapDragOverListener implements DragOverListener {

		public int getDropAction(DropTargetDragEvent dtde) {

			//  Find the GraphicalEntity on this event.
			DropTarget dt = (DropTarget) dtde.getSource();
			// The casts require the drop target to sit on a CMapComponent; any other source or
			// component throws ClassCastException.
			CMapComponent component = (CMapComponent) dt.getComponent();
			Point p = dtde.getLocation();
			// The drag location is in component coordinates and must be converted to map
			// coordinates before the hit test.
			GraphicalEntity ge = component.getEntityAt(component.ComponentToMap(p));
			dtde.getCurrentDataFlavors();

			// Delegates to the enclosing module with the entity under the cursor and the offered
			// data flavors.
			return CMapEditMod.this.getDropAction(ge, dtde.getCurrentDataFlavorsAsList());
		}
	
	}





}
