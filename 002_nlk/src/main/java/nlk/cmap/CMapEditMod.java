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
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.util.SysUtils;
import nlk.event.cmap.CMapEvt;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndCreatedEvt;
import core.event.WndOpenedEvt;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapReplaceVisibleMapRepEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.print.PageFormat;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import nlk.base.ConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.IgnoreMIMETypeForCMapDroppedObjectReplyEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.Cloner;
import nlk.util.ComponentToImageFile;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.UserInfo;
import nlk.util.WholeNumberField;
import nlk.util.resourceChoosers.EditLinkDialog;
import core.base.BaseEvt;
import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterJob;
import java.util.List;
import javax.swing.JComboBox;
import javax.swing.WindowConstants;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.util.IconMapper;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;
import java.util.Hashtable;
import nlk.base.ExtIcon;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.util.resourceChoosers.ResourceIdentity;
import core.exception.InvalidModuleXcp;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import core.base.CorePopup;
import core.exception.InvalidMenuItemXcp;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import nlk.base.Concept;
import nlk.base.ExtPoint;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionCtrlPtEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapRemoveConnectionCtrlPtEvt;
import nlk.event.cmap.CMapRemoveStylesEvt;
import nlk.event.cmap.CMapRepaintEntityEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.OpenDialog;
import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;
import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.net.URL;
import nlk.util.URLModifier;
import java.awt.event.InputEvent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nlk.base.Node;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectConnectionEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingConceptEvt;
import nlk.event.cmap.CMapDraggingConnectionEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedConceptEvt;
import nlk.event.cmap.CMapDroppedConnectionEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import core.exception.InvalidParameterXcp;
import java.awt.Dimension;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import java.awt.Component;
import java.awt.FontMetrics;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.EtchedBorder;
import nlk.base.LinkingPhrase;
import nlk.base.ResourceReader;
import nlk.event.cmap.CMapAddLinkingPhraseEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapResourceLinkAddedEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.resio.LockToken;
import java.awt.Font;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import nlk.base.Connection;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtEvt;
import nlk.event.cmap.CMapModifyEntityRelativeLocationEvt;
import nlk.util.GeneralUtils;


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



                            // The core.
                            // The I18N property helper.

  /* Add Windows Menu. */
  public void addMenus( )
    throws Exception
  {
    /* Setup the menu strings for the Cmap editors. */
    String[] wndTypes = _core.getWndTypes();
    // Scans the window types the core reports. A type equal to "FolderBrowserWnd" in any letter
    // case enables the folder browser entries. With an empty array or no match those entries are
    // skipped, while the CMapWnd menus below are still registered.
    for ( int i = 0; i < wndTypes.length; i++ ) {
      // equalsIgnoreCase is called on the array element, so a null entry in wndTypes throws here
      // before any menu is added.
      if ( wndTypes[i].equalsIgnoreCase( "FolderBrowserWnd" ) ) {
          /* Add 'New Map' to main menu. */
        MenuItemParams nmMI =
          new MenuItemParams(
            _i18N.getString( "FB_File_NewMap_MenuItem_Text" ),
            Integer.parseInt( _i18N.getString( "FB_File_NewMap_MenuItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "FB_File_NewMap_MenuItem_Mnemonic" ) ),
            SysUtils.getKeyStroke( _i18N.getString( "FB_File_NewMap_MenuItem_ShortCutKey" ) )
          );
        // Order keys go through Integer.parseInt with no guard. A missing (null) or non-numeric
        // value throws NumberFormatException out of addMenus. Entries already registered stay, and
        // none after the failing one are added. Only the fourth concept and linking phrase
        // separators fall back to a default instead.
        _core.addWndMenuItem( this, "FolderBrowserWnd", "File/NewMap", nmMI );
        
          /* Add 'New' submenu and 'New Map' to FolderBrowserWnd Popup menu. */
        MenuParams psnPI =
          new MenuParams(
            _i18N.getString( "FB_File_New_PopupItem_Text" ),
            Integer.parseInt( _i18N.getString( "FB_File_New_PopupItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "FB_File_New_PopupItem_Mnemonic" ) )
          );
        // The "New" submenu is registered before its "New/Cmap" item. This keeps the parent-first
        // order every submenu in this method follows (Export, Format, ChangeCase, Background).
        _core.addPopupMenu( this, "FolderBrowserWndPopup", "New", psnPI );
        
        MenuItemParams nmPI =
          new MenuItemParams(
            _i18N.getString( "FB_File_NewMap_PopupItem_Text" ),
            Integer.parseInt( _i18N.getString( "FB_File_NewMap_PopupItem_Order" ) ),
            SysUtils.getKeyCode( _i18N.getString( "FB_File_NewMap_PopupItem_Mnemonic" ) )
          );
        // The popup path ends in "Cmap", while the folder browser's main menu item is
        // "File/NewMap". They are separate entries with their own text, order and mnemonic keys,
        // and the popup item has no shortcut key.
        _core.addPopupMenuItem( this, "FolderBrowserWndPopup", "New/Cmap", nmPI );
        
        // Leaving on the first match keeps the folder browser entries from being added twice when
        // the type is listed more than once, e.g. as both "FolderBrowserWnd" and
        // "folderbrowserwnd".
        break;     // exit for...
      }
    }

      /* Add 'New Map' to CMapWnd menu. */
    MenuItemParams nmMI =
      new MenuItemParams(
        _i18N.getString( "File_NewMap_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_NewMap_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_NewMap_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "File_NewMap_MenuItem_ShortCutKey" ) )
      );
    // The CMapWnd menus are registered whatever the loop above found. The same path "File/NewMap"
    // is used here under a different window, with File_* keys instead of FB_* keys.
    _core.addWndMenuItem( this, "CMapWnd", "File/NewMap", nmMI );

      /* 1st separator under File menu */
    MenuSeparatorParams f1sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "File_1_Separator_Order" ) ) );
    // Separators are told apart by names like "--1--". Each menu and popup numbers its own, so
    // "File/--1--" and "Edit/--1--" are different entries, and some popups start at "--2--" or
    // "--3--".
    _core.addWndMenuItem( this, "CMapWnd", "File/--1--", f1sMI );

      /* 'Save Map' to CMapWnd menu. */
    MenuItemParams smMI =
      new MenuItemParams(
        _i18N.getString( "File_SaveMap_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_SaveMap_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_SaveMap_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "File_SaveMap_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "File/SaveMap", smMI );

      /* 'Save Map As...' to CMapWnd menu. */
    MenuItemParams saMI =
      new MenuItemParams(
        _i18N.getString( "File_SaveMapAs_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_SaveMapAs_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_SaveMapAs_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "File_SaveMapAs_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "File/SaveMapAs", saMI );

      /* 2nd separator under File menu */
    MenuSeparatorParams f2sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "File_2_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "File/--2--", f2sMI );

      /* 'Export' Menu. */
    MenuParams expMI =
      new MenuParams(
        _i18N.getString( "File_Export_Menu_Text" ),
        Integer.parseInt( _i18N.getString( "File_Export_Menu_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_Export_Menu_Mnemonic" ) )
      );
    // Export is registered as a submenu before its IMG item, keeping the parent-first order.
    _core.addWndMenu( this, "CMapWnd", "File/Export", expMI );

      /* 'Export IMG' to CMapWnd menu. */
    MenuItemParams iMI =
      new MenuItemParams(
        _i18N.getString( "File_Export_IMG_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_Export_IMG_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_Export_IMG_MenuItem_Mnemonic" ) )
      );
    // The only export item. It has a mnemonic but no shortcut key.
    _core.addWndMenuItem( this, "CMapWnd", "File/Export/IMG", iMI );

      /* 3rd separator under File menu */
    MenuSeparatorParams f3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "File_3_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "File/--3--", f3sMI );

      /* 'Print Preview' to CMapWnd menu. */
    MenuItemParams ppMI =
      new MenuItemParams(
        _i18N.getString( "File_PrintPreview_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_PrintPreview_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_PrintPreview_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "File/PrintPreview", ppMI );

      /* 'Print' to CMapWnd menu. */
    MenuItemParams pMI =
      new MenuItemParams(
        _i18N.getString( "File_Print_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "File_Print_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "File_Print_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "File_Print_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "File/Print", pMI );
    
      /* 'Undo' to CMapWnd menu. */
    MenuItemParams edUmi =
      new MenuItemParams(
        _i18N.getString( "Edit_Undo_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Undo_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Undo_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString("Edit_Undo_MenuItem_ShortCutKey") )
      );
    // No menu for "Edit" (or "File") is registered in this method, unlike Format and Tools. Items
    // here go straight under the "Edit/" path.
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Undo", edUmi );

      /* 'Redo' to CMapWnd menu. */
    MenuItemParams edRmi =
      new MenuItemParams(
        _i18N.getString( "Edit_Redo_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Redo_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Redo_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_Redo_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Redo", edRmi );

      /* 1st separator under Edit menu */
    MenuSeparatorParams e1sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Edit_1_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/--1--", e1sMI );

      /* 'Cut' to CMapWnd menu. */
    MenuItemParams cutMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Cut_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Cut_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Cut_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_Cut_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Cut", cutMI );

      /* 'Copy' to CMapWnd menu. */
    MenuItemParams copyMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Copy_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Copy_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Copy_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_Copy_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Copy", copyMI );

      /* 'Paste' to CMapWnd menu. */
    MenuItemParams pastMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Paste_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Paste_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Paste_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_Paste_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Paste", pastMI );

      /* 'Delete' to CMapWnd menu. */
    MenuItemParams delMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Delete_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Delete_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Delete_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( "DELETE" )
      );
    // The Delete shortcut is the literal keystroke "DELETE" rather than a resource key, so no
    // translation can change it. Its text, order and mnemonic still come from I18N.
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Delete", delMI );

      /* 2nd separator under Edit menu */
    MenuSeparatorParams e2sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Edit_2_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/--2--", e2sMI );

      /* 'Select Concepts' to CMapWnd menu. */
    MenuItemParams selcMI =
      new MenuItemParams(
        _i18N.getString( "Edit_SelectConcepts_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_SelectConcepts_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_SelectConcepts_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/SelectConcepts", selcMI );

      /* 'Select Linking Phrases' to CMapWnd menu. */
    MenuItemParams sellMI =
      new MenuItemParams(
        _i18N.getString( "Edit_SelectLinkingPhrases_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_SelectLinkingPhrases_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_SelectLinkingPhrases_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/SelectLinkingPhrases", sellMI );

      /* 'Select Connections' to CMapWnd menu. */
    MenuItemParams selcoMI =
      new MenuItemParams(
        _i18N.getString( "Edit_SelectConnections_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_SelectConnections_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_SelectConnections_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/SelectConnections", selcoMI );

      /* 'Select All' to CMapWnd menu. */
    MenuItemParams selaMI =
      new MenuItemParams(
        _i18N.getString( "Edit_SelectAll_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_SelectAll_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_SelectAll_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_SelectAll_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/SelectAll", selaMI );

      /* 'Lasso Selection' to CMapWnd menu. */
    MenuCheckBoxParams lassMI =
      new MenuCheckBoxParams(
        _i18N.getString( "Edit_LassoSelection_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_LassoSelection_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_LassoSelection_MenuItem_Mnemonic" ) ),
        false
      );
    // Lasso Selection is a check box that starts unchecked. The two background popups register
    // their own check boxes, also starting false, and nothing here links the three states.
    _core.addWndMenuItem( this, "CMapWnd", "Edit/LassoSelection", lassMI );

      /* 3rd separator under Edit menu */
    MenuSeparatorParams e3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Edit_3_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/--3--", e3sMI );

      /* 'Resources...' to CMapWnd menu. */
    MenuItemParams resMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Resources_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Resources_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Resources_MenuItem_Mnemonic" ) ),
        SysUtils.getKeyStroke( _i18N.getString( "Edit_Resources_MenuItem_ShortCutKey" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Resources", resMI );
            
      /* 'Reverse Connections' to CMapWnd menu. */
    MenuItemParams revcMI =
      new MenuItemParams(
        _i18N.getString( "Edit_RevConnDir_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_RevConnDir_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_RevConnDir_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/ReverseConnections", revcMI );
  
      /* 4th separator under Edit menu */
    MenuSeparatorParams e4sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Edit_4_Separator_Order" ) ) );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/--4--", e4sMI );

      /* 'Styles' to CMapWnd menu. */
    MenuItemParams stylMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Styles_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Styles_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Styles_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Styles", stylMI );

      /* 'Properties' to CMapWnd menu. */
    MenuItemParams propMI =
      new MenuItemParams(
        _i18N.getString( "Edit_Properties_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Edit_Properties_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Edit_Properties_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Edit/Properties", propMI );

      /* 'Format' Menu. */
    MenuParams formatMI =
      new MenuParams(
        _i18N.getString( "Format_Menu_Text" ),
        Integer.parseInt( _i18N.getString( "Format_Menu_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Format_Menu_Mnemonic" ) )
      );
    // Format is created here as a top-level menu, before its own item and before the ChangeCase
    // and Background submenus.
    _core.addWndMenu( this, "CMapWnd", "Format", formatMI );
            
      /* 'Reset Default Styles' to CMapWnd menu. */
    MenuItemParams resetMI =
      new MenuItemParams(
        _i18N.getString( "Format_ResetDefaultStyles_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Format_ResetDefaultStyles_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Format_ResetDefaultStyles_MenuItem_Mnemonic" ) )
      );
    _core.addWndMenuItem( this, "CMapWnd", "Format/ResetDefaultStyles", resetMI );

      /* 'Change Case' Menu. */
    MenuParams casesMI =
      new MenuParams(
        _i18N.getString( "Format_ChangeCase_Menu_Text" ),
        Integer.parseInt( _i18N.getString( "Format_ChangeCase_Menu_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Format_ChangeCase_Menu_Mnemonic" ) )
      );
    // ChangeCase is registered before its four items, which all use "Format/ChangeCase/" paths.
    _core.addWndMenu( this, "CMapWnd", "Format/ChangeCase", casesMI );
      
      /* *** CMapWnd Menu > Format > ChangeCase  *** */

      // Format > Change Case > […]
        /* 'lowercase' to change selected RC type text to lowercase. */
    MenuItemParams lowcaseMI =
        new MenuItemParams(
          _i18N.getString("Format_ChangeCase_lower_MenuItem_Text"),
          Integer.parseInt(_i18N.getString("Format_ChangeCase_lower_MenuItem_Order") ),
          SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_lower_MenuItem_Mnemonic") )
        );

      _core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/lowercase", lowcaseMI );

        /* 'UPPERCASE' to change selected RC type text to uppercase. */
    MenuItemParams uppercaseMI =
      new MenuItemParams(
        _i18N.getString("Format_ChangeCase_UPPER_MenuItem_Text"),
        Integer.parseInt( _i18N.getString("Format_ChangeCase_UPPER_MenuItem_Order") ),
        SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_UPPER_MenuItem_Mnemonic"))
      );

    _core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/UPPERCASE", uppercaseMI );

        /* 'Sentance case' to change first letter to uppercase */
    MenuItemParams sentanceMI =
      new MenuItemParams(
        _i18N.getString( "Format_ChangeCase_Sentance_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString("Format_ChangeCase_Sentance_MenuItem_Order") ),
        SysUtils.getKeyCode(_i18N.getString("Format_ChangeCase_Sentance_MenuItem_Mnemonic") )
      );

    // The path segment "Sentance_case" and the key stem "Format_ChangeCase_Sentance" are spelled
    // this way. Any resource entry or code that looks them up must use the same spelling.
    _core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/Sentance_case", sentanceMI );

        /* 'Title_Case' to change first letter in every word to uppercase. */
    MenuItemParams titleMI =
      new MenuItemParams(
        _i18N.getString( "Format_ChangeCase_Title_MenuItem_Text" ),
        Integer.parseInt(_i18N.getString( "Format_ChangeCase_Title_MenuItem_Order")),
        SysUtils.getKeyCode(_i18N.getString( "Format_ChangeCase_Title_MenuItem_Mnemonic"))
      );

    // "Title_Case" uses an underscore like "Sentance_case", while the other two items are
    // "lowercase" and "UPPERCASE".
    _core.addWndMenuItem(this, "CMapWnd", "Format/ChangeCase/Title_Case", titleMI );
      
      /* *** CMapWnd Menu > Format > Background  *** */
      
      /* 'Background' Menu. */
    MenuParams bgMI =
      new MenuParams(
        _i18N.getString( "Format_Background_Menu_Text" ),
        Integer.parseInt( _i18N.getString( "Format_Background_Menu_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Format_Background_Menu_Mnemonic" ) )
      );
    // Background is registered before Add, Change, Reposition and Remove. The background popups
    // offer the same actions under their own keys and paths.
    _core.addWndMenu( this, "CMapWnd", "Format/Background", bgMI );
      
      /* 'Add Background' to CMapWnd menu.  */
    MenuItemParams addBGMI =
      new MenuItemParams(
        _i18N.getString( "Format_Background_Add_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString("Format_Background_Add_MenuItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Format_Background_Add_MenuItem_Mnemonic"))
      );
    _core.addWndMenuItem( this, "CMapWnd", "Format/Background/Add", addBGMI );
      
      /* 'Change Background' to CMapWnd menu.  */
    MenuItemParams chgBGMI =
      new MenuItemParams(
        _i18N.getString("Format_Background_Change_MenuItem_Text"),
        Integer.parseInt( _i18N.getString("Format_Background_Change_MenuItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Format_Background_Change_MenuItem_Mnemonic"))
      );
    _core.addWndMenuItem( this, "CMapWnd", "Format/Background/Change", chgBGMI );
    
      /* 'Reposition Background' to CMapWnd menu.  */
    MenuItemParams rpsnBGMI =
      new MenuItemParams(
        _i18N.getString("Format_Background_Reposition_MenuItem_Text"),
        Integer.parseInt( _i18N.getString("Format_Background_Reposition_MenuItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Format_Background_Reposition_MenuItem_Mnemonic"))
      );
    _core.addWndMenuItem( this, "CMapWnd", "Format/Background/Reposition", rpsnBGMI );

      /* 'Remove Background' to CMapWnd menu.  */
    MenuItemParams rmvBGMI =
      new MenuItemParams(
        _i18N.getString("Format_Background_Remove_MenuItem_Text"),
        Integer.parseInt( _i18N.getString("Format_Background_Remove_MenuItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Format_Background_Remove_MenuItem_Mnemonic"))
      );
    _core.addWndMenuItem( this, "CMapWnd", "Format/Background/Remove", rmvBGMI );

    //------------------------------------------------------------------------
    // Lines sets antialias on cmap components
    //------------------------------------------------------------------------
    CMapComponent.setAntiAlias( true );

      /* 'Tools' Menu. */
    MenuParams tlsMI =
      new MenuParams(
        _i18N.getString("Tools_Menu_Text"),
        Integer.parseInt( _i18N.getString("Tools_Menu_Order") ),
        SysUtils.getKeyCode(_i18N.getString("Tools_Menu_Mnemonic") )
      );

    // Tools is a top-level menu created here before MergeNodes. The multiple entities popup offers
    // Merge Nodes too, under Multiple_* keys.
    _core.addWndMenu( this, "CMapWnd", "Tools", tlsMI );

      /* 'Merge Nodes' to CMapWnd menu. */
    MenuItemParams mergiNodesMI =
      new MenuItemParams(
        _i18N.getString( "Tools_Merge_Nodes_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString("Tools_Merge_Nodes_MenuItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Tools_Merge_Nodes_MenuItem_Mnemonic"))
      );
    _core.addWndMenuItem( this, "CMapWnd", "Tools/MergeNodes", mergiNodesMI );
               
      /* 'Cut' to CMapWndConceptPopup menu. */
    MenuItemParams cncutMI =
      new MenuItemParams(
        _i18N.getString( "Concept_Cut_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("Concept_Cut_PopupItem_Order")),                           
        SysUtils.getKeyCode( _i18N.getString("Concept_Cut_PopupItem_Mnemonic"))
      );
    // Popup entries name a popup instead of a window. The only popup submenu created with
    // addPopupMenu in this method is the folder browser's "New".
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "Cut", cncutMI );

      /* 'Copy' to CMapWndConceptPopup menu. */
    MenuItemParams cncopyMI =
      new MenuItemParams(
        _i18N.getString( "Concept_Copy_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("Concept_Copy_PopupItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("Concept_Copy_PopupItem_Mnemonic"))
      );
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "Copy", cncopyMI );

      /* 'Paste' to CMapWndConceptPopup menu. */
    MenuItemParams cnpastMI =
      new MenuItemParams(
        _i18N.getString( "Concept_Paste_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("Concept_Paste_PopupItem_Order")),
        SysUtils.getKeyCode(_i18N.getString( "Concept_Paste_PopupItem_Mnemonic"))
      );
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "Paste", cnpastMI );

      /* 'Delete' to CMapWndConceptPopup menu. */
    MenuItemParams cndeleteMI =
      new MenuItemParams(
        _i18N.getString( "Concept_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("Concept_Delete_PopupItem_Order") ),
        SysUtils.getKeyCode(_i18N.getString( "Concept_Delete_PopupItem_Mnemonic"))
      );
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "Delete", cndeleteMI );

      /* separator in concept popup menu */
    MenuSeparatorParams c3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Concept_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "--3--", c3sMI );

      /* 'Resources' to CMapWndConceptPopup menu. */
    MenuItemParams cnresMI =
      new MenuItemParams(
        _i18N.getString( "Concept_EditResources_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("Concept_EditResources_PopupItem_Order") ),
        SysUtils.getKeyCode( _i18N.getString("Concept_EditResources_PopupItem_Mnemonic"))
      );
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "Resources", cnresMI );

    // Unlike every other order lookup in this method, the fourth concept separator falls back to
    // 7000 when its key cannot be used. The catch takes any Exception, so a missing key, an empty
    // value or non-numeric text all leave 7000 in place and registration carries on.
    int c4sOrd = 7000;
    try {
      // Only this assignment can replace the default. If getString or parseInt throws, c4sOrd
      // keeps 7000.
      c4sOrd = Integer.parseInt( _i18N.getString( "Concept_4_Separator_Order" ) );
    } catch ( Exception ex ) {}
      
      /* separator in concept popup menu */
    MenuSeparatorParams c4sMI =
      new MenuSeparatorParams( c4sOrd );
    // Added with the defaulted order, so this separator is registered even when the resource has
    // no entry for it.
    _core.addPopupMenuItem( this, "CMapWndConceptPopup", "--4--", c4sMI );

      /* 'Cut' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams cutlpMI =
      new MenuItemParams(
        _i18N.getString( "LinkingPhrase_Cut_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString("LinkingPhrase_Cut_PopupItem_Order")),
        SysUtils.getKeyCode(_i18N.getString("LinkingPhrase_Cut_PopupItem_Mnemonic"))
      );
      
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "Cut", cutlpMI );

      /* 'Copy' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams lpcopyMI =
      new MenuItemParams(
        _i18N.getString("LinkingPhrase_Copy_PopupItem_Text"),
        Integer.parseInt( _i18N.getString("LinkingPhrase_Copy_PopupItem_Order")),
        SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Copy_PopupItem_Mnemonic"))
      );
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "Copy", lpcopyMI );

      /* 'Paste' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams lppastMI =
      new MenuItemParams(
        _i18N.getString( "LinkingPhrase_Paste_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "LinkingPhrase_Paste_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_Paste_PopupItem_Mnemonic" )) 
      );
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "Paste", lppastMI );

      /* 'Delete' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams lpdeleteMI =
      new MenuItemParams(
        _i18N.getString( "LinkingPhrase_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "LinkingPhrase_Delete_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString("LinkingPhrase_Delete_PopupItem_Mnemonic") )
      );
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "Delete", lpdeleteMI );
      
        /* separator in linking phrase popup menu */
    MenuSeparatorParams l3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "LinkingPhrase_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "--3--", l3sMI );

      /* 'Resources' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams lnresMI =
      new MenuItemParams(
        _i18N.getString( "LinkingPhrase_EditResources_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "LinkingPhrase_EditResources_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_EditResources_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "Resources", lnresMI );

    // Same fallback as the concept popup. The fourth linking phrase separator gets order 7000
    // unless LinkingPhrase_4_Separator_Order parses to an int, and any failure in the lookup or
    // the parse is swallowed.
    int l4sOrd = 7000;
    try {
      l4sOrd = Integer.parseInt( _i18N.getString( "LinkingPhrase_4_Separator_Order" ) );
    } catch ( Exception ex ) {}

      /* separator in linking phrase popup menu */
    MenuSeparatorParams l4sMI =
      new MenuSeparatorParams( l4sOrd );
    // Registered with the defaulted order like the concept popup's fourth separator. Reverse
    // Connections follows it in this popup.
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "--4--", l4sMI );

      /* 'Reverse Connections' to CMapWndLinkingPhrasePopup menu. */
    MenuItemParams lrevcMI =
      new MenuItemParams(
        _i18N.getString( "LinkingPhrase_ReverseConnections_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "LinkingPhrase_ReverseConnections_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "LinkingPhrase_ReverseConnections_PopupItem_Mnemonic" ) )
      );
    // The path "ReverseConnections" also appears in the Edit menu and in the connection popup,
    // read from different keys in each.
    _core.addPopupMenuItem( this, "CMapWndLinkingPhrasePopup", "ReverseConnections", lrevcMI );

      /* 'Delete' to CMapWndConnectionPopup menu. */
    MenuItemParams cnndeleteMI =
      new MenuItemParams(
        _i18N.getString( "Connection_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Connection_Delete_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Connection_Delete_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndConnectionPopup", "Delete", cnndeleteMI );

      /* separator in connection popup menu */
    MenuSeparatorParams cn2sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Connection_2_Separator_Order" ) ) );
    // The connection popup has no Cut, Copy or Paste. Its separator falls between Delete and the
    // control point items.
    _core.addPopupMenuItem( this, "CMapWndConnectionPopup", "--2--", cn2sMI );

      /* 'Add Control Point' to CMapWndConnectionPopup menu. */
    MenuItemParams cnncpaMI =
      new MenuItemParams(
        _i18N.getString( "Connection_CtrlPtAdd_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Connection_CtrlPtAdd_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Connection_CtrlPtAdd_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndConnectionPopup", "CtrlPtAdd", cnncpaMI );

      /* 'Remove Control Point' to CMapWndConnectionPopup menu. */
    MenuItemParams cnncpdMI =
      new MenuItemParams(
        _i18N.getString( "Connection_CtrlPtRemove_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Connection_CtrlPtRemove_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Connection_CtrlPtRemove_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndConnectionPopup", "CtrlPtRemove", cnncpdMI );

      /* 'Reverse Connection' to CMapWndConnectionPopup menu. */
    MenuItemParams cnndirMI =
      new MenuItemParams(
        _i18N.getString( "Connection_ReverseConnection_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Connection_ReverseConnection_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Connection_ReverseConnection_PopupItem_Mnemonic" ) )
      );
    // The key stem here is singular, "Connection_ReverseConnection", while the path is plural,
    // "ReverseConnections".
    _core.addPopupMenuItem( this, "CMapWndConnectionPopup", "ReverseConnections", cnndirMI );

      /* 'Cut' to CMapWndResourceGroupPopup menu. */
    MenuItemParams rgcutMI =
      new MenuItemParams(
        _i18N.getString( "ResourceGroup_Cut_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceGroup_Cut_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceGroup_Cut_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndResourceGroupPopup", "Cut", rgcutMI );

      /* 'Copy' to CMapWndResourceGroupPopup menu. */
    MenuItemParams rgcopyMI =
      new MenuItemParams(
        _i18N.getString( "ResourceGroup_Copy_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceGroup_Copy_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceGroup_Copy_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndResourceGroupPopup", "Copy", rgcopyMI );

      /* 'Delete' to CMapWndResourceGroupPopup menu. */
    MenuItemParams rgdeleteMI =
      new MenuItemParams(
        _i18N.getString( "ResourceGroup_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceGroup_Delete_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceGroup_Delete_PopupItem_Mnemonic" )
        ));
    _core.addPopupMenuItem( this, "CMapWndResourceGroupPopup", "Delete", rgdeleteMI );

      /* separator in resource group popup menu */
    MenuSeparatorParams rg3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "ResourceGroup_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndResourceGroupPopup", "--3--", rg3sMI );

      /* 'Resources' to CMapWndResourceGroupPopup menu. */
    MenuItemParams rgresMI =
      new MenuItemParams(
        _i18N.getString( "ResourceGroup_EditResources_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceGroup_EditResources_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceGroup_EditResources_PopupItem_Mnemonic" )
        ));
    _core.addPopupMenuItem( this, "CMapWndResourceGroupPopup", "Resources", rgresMI );

    /**
    *  allows mnemonics for resource links
    *  popup menus
    */
      /* 'Cut' to CMapWndResourceLinkPopup menu. */
    MenuItemParams rlcutMI =
      new MenuItemParams(
        _i18N.getString( "ResourceLink_Cut_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceLink_Cut_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceLink_Cut_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndResourceLinkPopup", "Cut", rlcutMI );

      /* 'Copy' to CMapWndResourceLinkPopup menu. */
    MenuItemParams rlcopyMI =
      new MenuItemParams(
        _i18N.getString( "ResourceLink_Copy_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceLink_Copy_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceLink_Copy_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndResourceLinkPopup", "Copy", rlcopyMI );

      /* 'Delete' to CMapWndResourceLinkPopup menu. */
    MenuItemParams rldeleteMI =
      new MenuItemParams(
        _i18N.getString( "ResourceLink_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceLink_Delete_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceLink_Delete_PopupItem_Mnemonic" ) )
      );
      _core.addPopupMenuItem( this, "CMapWndResourceLinkPopup", "Delete", rldeleteMI );

      /* separator in resource link popup menu */
    MenuSeparatorParams rl3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "ResourceLink_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndResourceLinkPopup", "--3--", rl3sMI );

      /* 'Resources' to CMapWndResourceLinkPopup menu. */
    MenuItemParams rlresMI =
      new MenuItemParams(
        _i18N.getString( "ResourceLink_EditResources_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "ResourceLink_EditResources_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "ResourceLink_EditResources_PopupItem_Mnemonic" ))
      );
    _core.addPopupMenuItem( this, "CMapWndResourceLinkPopup", "Resources", rlresMI );
    
    /**
    *  allows mnemonics for Multiple Entities
    *  popup menus
    */
      /* 'Cut' to CMapWndMultipleEntitiesPopup menu. */
    MenuItemParams cutmeMI =
      new MenuItemParams(
        _i18N.getString( "Multiple_Cut_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Multiple_Cut_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Multiple_Cut_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndMultipleEntitiesPopup", "Cut", cutmeMI );

      /* 'Copy' to CMapWndMultipleEntitiesPopup menu. */
    MenuItemParams copymeMI =
      new MenuItemParams(
        _i18N.getString( "Multiple_Copy_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Multiple_Copy_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Multiple_Copy_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndMultipleEntitiesPopup", "Copy", copymeMI );

      /* 'Paste' to CMapWndMultipleEntitiesPopup menu. */
    MenuItemParams pastemeMI =
      new MenuItemParams(
        _i18N.getString( "Multiple_Paste_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Multiple_Paste_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Multiple_Paste_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndMultipleEntitiesPopup", "Paste", pastemeMI );

      /* 'Delete' to CMapWndMultipleEntitiesPopup menu. */
    MenuItemParams deletemeMI =
      new MenuItemParams(
        _i18N.getString( "Multiple_Delete_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Multiple_Delete_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Multiple_Delete_PopupItem_Mnemonic" ) )
      );
      _core.addPopupMenuItem( this, "CMapWndMultipleEntitiesPopup", "Delete", deletemeMI );
        
        /* 'Merge Nodes' to CMapWndMultipleEntitiesPopup menu. */
      MenuItemParams mergmNodesMI =
          new MenuItemParams(
            _i18N.getString( "Multiple_Merge_Nodes_PopupItem_Text" ),
            Integer.parseInt( _i18N.getString("Multiple_Merge_Nodes_PopupItem_Order")),
            SysUtils.getKeyCode( _i18N.getString("Multiple_Merge_Nodes_PopupItem_Mnemonic"))
          );
        // Merge Nodes is offered in this popup and in the Tools menu only; the single-concept
        // popup does not get it.
        _core.addPopupMenuItem( this, "CMapWndMultipleEntitiesPopup", "MergeNodes", mergmNodesMI );
       
    /**
    *  allows mnemonics for Background with No Selection
    *  popup menus
    */
      /* 'Add Concept' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams bgnemiMI =
      new MenuItemParams(
        _i18N.getString( "Background_NewConcept_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_NewConcept_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_NewConcept_PopupItem_Mnemonic" ) )
      );
    // From NewConcept through the third separator, this popup and the no background popup read
    // identical keys.
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "NewConcept", bgnemiMI );

      /* 'Paste' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams bgnseMI =
      new MenuItemParams(
        _i18N.getString( "Background_Paste_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_Paste_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_Paste_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "Paste", bgnseMI );

      /* separator under add concept menu */
    MenuSeparatorParams bgn2sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Background_2_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "--2--", bgn2sMI );

      /* 'Select Concepts' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams selNsSC =
      new MenuItemParams(
        _i18N.getString( "Background_SelectConcepts_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectConcepts_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectConcepts_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "SelectConcepts", selNsSC );
            
      /* 'Select Linking Phrases' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams selLsn =
      new MenuItemParams(
        _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "SelectLinkingPhrases", selLsn );
  
      /* 'Select Connections' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams selSN =
      new MenuItemParams(
        _i18N.getString( "Background_SelectConnectons_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectConnectons_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectConnectons_PopupItem_Mnemonic" ) )
      );
    // The key stem "Background_SelectConnectons" is spelled this way in both background popups.
    // The resource file must use that exact spelling.
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "SelectConnections", selSN );
        
      /* 'Select All' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams selAn =
      new MenuItemParams(
        _i18N.getString("Background_SelectAll_PopupItem_Text"),
        Integer.parseInt( _i18N.getString("Background_SelectAll_PopupItem_Order") ),
        SysUtils.getKeyCode(_i18N.getString("Background_SelectAll_PopupItem_Mnemonic") )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "SelectAll", selAn );

      /* 'Lasso Selection' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuCheckBoxParams lasnMI =
      new MenuCheckBoxParams(
        _i18N.getString( "Background_LassoSelection_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_LassoSelection_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_LassoSelection_MenuItem_Mnemonic" ) ),
        false
      );
    // Check box keys carry "MenuItem" in their names although they are added to a popup. The no
    // background popup reads the same keys.
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "LassoSelection", lasnMI );
        
      /* 3rd separator in background popup menu */
    MenuSeparatorParams bgn3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Background_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "--3--", bgn3sMI );
        
      /* 'Change Background' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams chgnBGsMI =
      new MenuItemParams(
        _i18N.getString("Background_ChangeBackground_PopupItem_Text"),
        Integer.parseInt( _i18N.getString("Background_ChangeBackground_PopupItem_Order") ),
        SysUtils.getKeyCode(_i18N.getString("Background_ChangeBackground_PopupItem_Mnemonic") )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "ChangeBackground", chgnBGsMI );

      /* 'Reposition Background' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams rpsnnBGMI =
      new MenuItemParams(
        _i18N.getString( "Background_RepositionBackground_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_RepositionBackground_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_RepositionBackground_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "RepositionBackground", rpsnnBGMI );
    
      /* 'Remove Background' to CMapWndNoSelectionBackgroundPopup menu. */
    MenuItemParams rmvnBGMI =
      new MenuItemParams(
        _i18N.getString( "Background_RemoveBackground_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_RemoveBackground_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_RemoveBackground_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionBackgroundPopup", "RemoveBackground", rmvnBGMI );

    /**
    *  allows mnemonics for background with no selection
    *  and there is no background added in the cmap
    */
      /* 'NewConcept' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams nbckMI =
      new MenuItemParams(
        _i18N.getString( "Background_NewConcept_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_NewConcept_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_NewConcept_PopupItem_Mnemonic" ) )
      );
    // This popup reuses the Background_* keys of CMapWndNoSelectionBackgroundPopup, so editing one
    // of those keys changes both popups. Only the last entry differs: AddBackground here, against
    // Change, Reposition and Remove there.
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "NewConcept", nbckMI );

      /* 'Paste' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams nbpckMI =
      new MenuItemParams(
        _i18N.getString( "Background_Paste_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_Paste_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_Paste_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "Paste", nbpckMI );

      /* separator under add concept menu */
    MenuSeparatorParams nb2sMI = new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Background_2_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "--2--", nb2sMI );

      /* 'Select Concepts' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams selnsbMI =
      new MenuItemParams(
        _i18N.getString( "Background_SelectConcepts_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectConcepts_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectConcepts_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConcepts", selnsbMI );
        
      /* 'Select Linking Phrases' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams selLpsnMI =
      new MenuItemParams(
        _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectLinkingPhrases_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "SelectLinkingPhrases", selLpsnMI );

      /* 'Select Connections' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams selSnbMI =
      new MenuItemParams(
        _i18N.getString( "Background_SelectConnectons_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectConnectons_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectConnectons_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConnections", selSnbMI );
  
      /* 'Select All' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams selAnbMI =
      new MenuItemParams(
        _i18N.getString( "Background_SelectAll_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_SelectAll_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_SelectAll_PopupItem_Mnemonic" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "SelectAll", selAnbMI );

      /* 'Lasso Selection' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuCheckBoxParams lasnbMI =
      new MenuCheckBoxParams(
        _i18N.getString( "Background_LassoSelection_MenuItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_LassoSelection_MenuItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_LassoSelection_MenuItem_Mnemonic" ) ),
        false
      );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "LassoSelection", lasnbMI );

      /* 3rd separator in background popup menu */
    MenuSeparatorParams nb3sMI =
      new MenuSeparatorParams( Integer.parseInt( _i18N.getString( "Background_3_Separator_Order" ) ) );
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "--3--", nb3sMI );
        
      /* 'Add Background' to CMapWndNoSelectionNoBackgroundPopup menu. */
    MenuItemParams addnbgMI =
      new MenuItemParams(
        _i18N.getString( "Background_AddBackground_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Background_AddBackground_PopupItem_Order" ) ),
        SysUtils.getKeyCode( _i18N.getString( "Background_AddBackground_PopupItem_Mnemonic" ) )
      );
    // Add Background is offered only in the popup for a map without a background. The other
    // background popup offers Change, Reposition and Remove instead.
    _core.addPopupMenuItem( this, "CMapWndNoSelectionNoBackgroundPopup", "AddBackground", addnbgMI );

    /**
    *  background reposition popup menu (no mnemonics)
    */
      /* 'Accept Background Changes' to CMapWndRepositionBackgroundPopup menu. */
    MenuItemParams rpsnacMI =
      new MenuItemParams(
        _i18N.getString( "Reposition_Accept_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Reposition_Accept_PopupItem_Order" ) )
      );
    // This popup uses the two-argument constructor, so its items have neither mnemonic nor
    // shortcut. Only text and order come from I18N.
    _core.addPopupMenuItem( this, "CMapWndRepositionBackgroundPopup", "AcceptBGPosChanges", rpsnacMI );

      /* 'Cancel Background Changes' to CMapWndRepositionBackgroundPopup menu. */
    MenuItemParams rcancelMI =
      new MenuItemParams(
        _i18N.getString( "Reposition_Cancel_PopupItem_Text" ),
        Integer.parseInt( _i18N.getString( "Reposition_Cancel_PopupItem_Order" ) )
      );
    _core.addPopupMenuItem( this, "CMapWndRepositionBackgroundPopup", "CancelBGPosChanges", rcancelMI );
  }

  /**
   * Handler for CMapEvt. The body only writes the event to standard output, using its toString. A
   * null event prints "CMapEvt Posted: null" rather than throwing.
   */
  public void hndlCMapEvt( CMapEvt evt )
  {
      System.out.println( "CMapEvt Posted: "+evt );
  }


    
    /**
     * Registers every handler this module needs. Handlers are named by strings, so the compiler
     * never checks them against real methods, and renaming a handler means updating every string
     * that names it. An exception from any call outside the folder-browser block leaves the
     * method, and all later registrations are skipped.
     */
    public void addEvtHandlers() throws Exception {
        //
        // Register handlers for events fired by other modules
        //
        _core.registerForModuleEvt(
                this,
                new IgnoreMIMETypeForCMapDroppedObjectEvt(),
                this,
                "hndlIngoreMTfCMapDropObjEvt",
                5);
        // The final argument is 5, 9 or 17 across these registrations. When adding an entry, keep
        // the value used by the entries it resembles, since the core decides what the value does.
        _core.registerForModuleEvt(
                this,
                new CMapMouseEvt(),
                this,
                "hndlCMapMouseEvent",
                5);
        _core.registerForModuleEvt(
                this,
                new CMapKeyPressedEvt(),
                this,
                "hndlCMapKeyPressedEvent",
                5);
        _core.registerForModuleEvt(
                this,
                new CMapReplaceVisibleMapRepEvt(),
                this,
                "hndlReplaceVisibleMapRepEvt",
                5);
        // This entry and the entity-selection entry pass 17, unlike the neighbouring entries that
        // pass 5.
        _core.registerForModuleEvt(
                this,
                new CMapAddEditMenusEvt(),
                this,
                "hndlAddEditMenusEvt",
                17);
        _core.registerForModuleEvt(
                this,
                new CMapRegisterTransResLnkMTEvt(),
                this,
                "hndlRegisterTransResLnkMT",
                5);
        _core.registerForModuleEvt(
                this,
                new CMapEntitySelectionEvt(),
                this,
                "hndlEntitySelectionEvt",
                17);
        //
        // Data source changes
        //
        _core.registerForModuleEvt(
                this,
                new CMapDSChangedEvt(),
                this,
                "hndlCMapDSChangedEvt",
                17);
        //
        // Register for ViewNodeSelected and ViewNodeDeSelected
        //
        _core.registerForModuleEvt(this,
                new ViewNodeSelectedEvt(),
                this,
                "handleViewNodeSelected",17);
        _core.registerForModuleEvt(this,
                new ViewNodeDeselectedEvt(),
                this,
                "handleViewNodeDeselected",
                17);
        _core.registerForModuleEvt(
                this,
                new CMapAddResourcesEvt(),
                this,
                "handleCMapAddResourcesEvt",
                17);
        // The drop-event registration after this one is the only one that passes 9.
        _core.registerForModuleEvt(
                this,
                new CMapAddURLEvt(),
                this,
                "handleCMapAddURLEvt",
                17);
        //
        // Register for drop events.
        //
        _core.registerForModuleEvt(
                this,
                new CMapDroppedObjectEvt(),
                this,
                "handleCMapDroppedObjectEvt",
                9);
        //
        // Register for the menu items which this module controls
        //
        MenuItemChosenEvt menuItemChosenEvt = new MenuItemChosenEvt();
        //
        // File Menu
        //
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/NewMap", menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        // Every menu item registration shares the single MenuItemChosenEvt created above. Popup
        // and window event registrations each create a fresh event object instead.
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMap", menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/SaveMapAs", menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/IMG", menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/PrintPreview", menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Print",         menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        //
        // Edit Menu
        //
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Undo",                  menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Redo",                  menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Cut",                   menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Copy",                  menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Paste",                 menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Delete",                menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConcepts",        menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectLinkingPhrases",  menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectConnections",     menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/SelectAll",             menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Resources",             menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/ReverseConnections",    menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Styles",                menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Properties",            menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);

        // Enable voting covers only some of the Edit items: the select items, Styles, Properties
        // and all File items have none. Each path here repeats a path registered above, and the
        // two must stay identical.
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Undo",                 false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Redo",                 false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Cut",                  false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Copy",                 false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Paste",                false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Edit/Delete",               false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd","Edit/Resources",              false);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd","Edit/ReverseConnections",             false);
        //
        //Format Menu
        //
        _core.registerForWndMenuItemEvt(this, "CMapWnd","Format/ResetDefaultStyles",      menuItemChosenEvt,this,"handleMenuItemChosenEvents",17);
        // The voting calls below repeat these paths character for character, including the
        // spelling Sentance_case, so change both together.
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/ChangeCase/lowercase",  menuItemChosenEvt,this,"handleMenuItemChosenEvents",17);
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/ChangeCase/UPPERCASE",  menuItemChosenEvt,this,"handleMenuItemChosenEvents",17);
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/ChangeCase/Sentance_case", menuItemChosenEvt,this,"handleMenuItemChosenEvents",17);
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/ChangeCase/Title_Case", menuItemChosenEvt,this,"handleMenuItemChosenEvents",17);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/ChangeCase/lowercase", false);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/ChangeCase/UPPERCASE", false);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/ChangeCase/Sentance_case", false);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/ChangeCase/Title_Case", false);
        //
        //Format/Background items
        //
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/Background/Add", menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        // Background items go to hndlPopupMenuItemEvts, the same handler the background entries of
        // the no-selection popups use, not to handleMenuItemChosenEvents. Add passes true for
        // voting and the other three pass false.
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/Background/Change", menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/Background/Reposition", menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Format/Background/Remove", menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/Background/Add", true);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/Background/Change", false);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/Background/Reposition", false);
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Format/Background/Remove", false);
        //
        //Merge Nodes
        //
        _core.registerForWndMenuItemEvt(this,"CMapWnd","Tools/MergeNodes", menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        // Tools/MergeNodes also uses the popup handler, like the MergeNodes entry of the
        // multiple-entities popup. Its voting flag is true here but false for that popup entry.
        _core.registerForWndMenuItemEnableVoting(this,"CMapWnd","Tools/MergeNodes", true);
        //
        // Folder browser menu items; failures to register are ignored.
        //
        try {
            // The folder browser registrations sit in a try block whose catch discards the
            // exception. A failure skips only the calls after it inside this block, so the folder
            // browser popup opening handler is the first one lost if an earlier call throws.
            // Registration then carries on with the popup closing handlers.
            _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewMap", menuItemChosenEvt, this, "handleFBMenuItemChosenEvents", 17);
            _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/NewMap", true);
            _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "New/Cmap",  menuItemChosenEvt, this, "handleFBPopupMenuItemChosenEvents", 17);
            _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/Cmap", false);
            _core.registerForPopupEvt(this, "FolderBrowserWndPopup", new PopupOpeningEvt(), this, "hndlFBPopupOpenEvts", 17);
        } catch(java.lang.Exception ex) {}
        //
        // Register for popup closing evts
        //
        _core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupClosingEvt(),this,"hndlPopupClosingEvts", 5);
        // Closing handlers pass 5, while the matching opening handlers below pass 17. Every popup
        // listed here except the reposition-background popup also gets an opening handler.
        _core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndRepositionBackgroundPopup", new PopupClosingEvt(), this, "hndlPopupClosingEvts", 5);
        //
        // Popup opening evts and popup menu items
        //
        _core.registerForPopupEvt(this, "CMapWndConceptPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        // Each popup has one opening registration followed by its item registrations, all routed
        // to hndlPopupMenuItemEvts. Cut, Copy, Paste, Delete, Resources and MergeNodes items pass
        // 5. Creation, selection, control-point, reverse and background items pass 17.
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Cut",            menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Copy",           menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Paste",          menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Delete",         menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "Resources",       menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        // Paste is the only concept-popup item registered for voting, and it passes false.
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConceptPopup", "Paste", false);
        _core.registerForPopupEvt(this, "CMapWndConnectionPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "Delete", menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        // CtrlPtAdd and CtrlPtRemove both register voting with false, while Delete and
        // ReverseConnections register none.
        _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtAdd", menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "CtrlPtRemove",menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndConnectionPopup", "ReverseConnections",menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtAdd", false);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConnectionPopup", "CtrlPtRemove", false);
        _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Cut",            menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Copy",           menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Paste",          menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Delete",         menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "Resources",       menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "ReverseConnections",menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndLinkingPhrasePopup","Paste",false);
        _core.registerForPopupEvt(this, "CMapWndResourceGroupPopup", new PopupOpeningEvt(),this, "hndlPopupOpenEvts", 17);
        // The resource group and resource link popups have no Paste item and register no voting.
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Cut",            menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Copy",           menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Delete",         menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceGroupPopup", "Resources",       menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndResourceLinkPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Cut",            menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Copy",           menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Delete",         menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndResourceLinkPopup", "Resources",       menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupEvt(this, "CMapWndMultipleEntitiesPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Cut",            menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Copy",           menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Paste",          menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "Delete",         menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndMultipleEntitiesPopup", "MergeNodes",          menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        // MergeNodes passes false here even though Tools/MergeNodes passes true.
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "MergeNodes", false);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndMultipleEntitiesPopup", "Paste", false);
        _core.registerForPopupEvt(this, "CMapWndNoSelectionBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        // The two no-selection popups differ only in their background items: this one offers
        // change, remove and reposition, and the other offers only add.
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "NewConcept",        menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "Paste",        menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConcepts",     menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectLinkingPhrases",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectConnections",   menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "SelectAll",     menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "LassoSelection",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "ChangeBackground",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RemoveBackground",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionBackgroundPopup", "RepositionBackground",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionBackgroundPopup","Paste",false);
        _core.registerForPopupEvt(this, "CMapWndNoSelectionNoBackgroundPopup", new PopupOpeningEvt(), this, "hndlPopupOpenEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "NewConcept",        menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "Paste",        menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 5);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConcepts",     menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectLinkingPhrases",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectConnections",   menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "SelectAll",     menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "LassoSelection",    menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17 );
        _core.registerForPopupMenuItemEvt(this, "CMapWndNoSelectionNoBackgroundPopup", "AddBackground",        menuItemChosenEvt, this, "hndlPopupMenuItemEvts", 17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndNoSelectionNoBackgroundPopup","Paste",false);
        // The reposition popup registers only these two items and a closing handler, with no
        // opening handler and no voting.
        _core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup","AcceptBGPosChanges",menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        _core.registerForPopupMenuItemEvt(this, "CMapWndRepositionBackgroundPopup","CancelBGPosChanges",menuItemChosenEvt, this,"hndlPopupMenuItemEvts",17);
        //
        // CMap window evts
        //
        _core.registerForWndEvt(this, "CMapWnd", new WndCreatedEvt(), this, "hndlCMapWndCreated", 17);
        // Together with the created handler above, the opened and activated handlers are
        // registered in that order, all passing 17.
        _core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this, "hndlCMapWndOpened", 17);
        _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "hndlCMapWndActivated", 17);
    }


  

  

  /**
   * Static, so new-map numbering is shared by every instance of this module.
   */
  protected static int         mapNum            =            1;

  /**
   * Page format and pages wide/high are static, so print settings are shared by all map windows.
   */
  protected static PageFormat  _pageFormat       = new PageFormat();
  protected static int         iPgsWide          =            1;
  protected static int         iPgsHigh          =            1;

  /**
   * Shared by all windows. It is set only after an image export is approved.
   */
  protected static File        _lastSaveDirectory = null;

  // ////////////////////////////////////////////////////////////////
  // Begin Module interface methods

  public void addDSInstances() throws Exception
  {
    // this module does not add any DS Instances
  }

  public void getFromCore() throws Exception
  {
    // this module does not get anything from the core
  }

  /**
   * Without app settings, the working directory stays null and the image-file controls are not
   * set. 1024 * 1024 is 1,048,576.
   */
  public void initCompleted()
  {
  CMapSettings appSettings = (CMapSettings) _core.getAppSettings();

  if (appSettings != null)
  {
    _workingDir = appSettings.getWorkingDirectory();
    ComponentToImageFile.setVMMControls(new File(_workingDir), 1024 * 1024);
  }

    Thread dragThread = new Thread(_dragThread = new MyDragThread());
    // A daemon thread, so the drag thread does not keep the VM running at exit.
    dragThread.setDaemon(true);
    dragThread.start();
  }

  public boolean okToTerminate()
  {
    return true;
  }

  public void preliminaryCleanup() throws Exception
  {
  }

  public void finalCleanup()
  {
  }

  public String getAuthorAddress()
  {
    return "maintainer@cmap.example";
  }

  // End Module interface methods
  // ////////////////////////////////////////////////////////////////

  protected Module             _thisMod          = this;

  protected CMapComponent      _currentCMC       = null;
  protected CMapComponent      _currentCMCInFocus = null;
  // 0: no edit in progress, 1: node text is being edited
  protected int                _EditMode         =  0;
  protected Point              _lastMousePos     = null;
  protected Point              _lastViewPos      = null;

  protected GraphicalEntity    _currentGe        = null;

  protected int                _ctrlPt;

  protected int                _lastCursor       = -1;

  protected ObjectId           _actionId         = null;

  protected Point              _dXY              = null;

  protected MyDragThread       _dragThread       = null;

  protected boolean            _bResourceLinksVisible = false;

  

  protected boolean            bEnablePaste      = false;

  /**
   * Collection of MIME types that should be ignored. Types are stored as Strings
   * in lowercase.
   */
  private HashSet              _excludedMIMETypeStrings = new HashSet();

  public String space = "";
  public JFileChooser fctmp;
  public int conCombos = 0;
  public String _workingDir   = null;

  /**
   * Records a MIME type to be ignored for dropped objects and always replies. A null type is
   * reported in the reply's exception instead of being thrown. Types are lowercased before
   * storing, so the same type in a different case is stored once.
   */
  public void hndlIngoreMTfCMapDropObjEvt(
      IgnoreMIMETypeForCMapDroppedObjectEvt evt)
  {
    IgnoreMIMETypeForCMapDroppedObjectReplyEvt ignoreMTfCMapDObjRplyEvt =
        new IgnoreMIMETypeForCMapDroppedObjectReplyEvt(this);

    // Silly checks...
    if (evt._mimeType == null)
    {
      ignoreMTfCMapDObjRplyEvt._xcp =
          new NullPointerException("_mimeType");
    }
    else
    {
      String mimeTypeAsString = evt._mimeType.toString().toLowerCase();

      _excludedMIMETypeStrings.add(mimeTypeAsString);
    }

    evt.reply(ignoreMTfCMapDObjRplyEvt);
  }

  /**
   * Only reacts when the replaced component is the one being edited. It then stops the drag thread
   * and clears the edit state.
   */
  public void hndlReplaceVisibleMapRepEvt(CMapReplaceVisibleMapRepEvt evt)
  {
    if (evt._cmapComp == _currentCMC)
    {
      // Stop editing the node; the edited component is being replaced.
      _dragThread.stop();
      _EditMode = 0;
      _currentCMC = null;
      _currentGe  = null;
    }
  }

  public void handleMenuItemChosenEvents(MenuItemEvt evt)
  {
    if (!(evt.menuContainer instanceof CMapComponentWndInterface))
    {
      return;
    }

    CMapComponent cmapComponentInFocus =
        ((CMapComponentWndInterface) evt.menuContainer)
            .getCMapComponentInFocus();

    ObjectId multiCaseActionId = null;
    CoreWnd containingCoreWnd = (CoreWnd) evt.menuContainer;

    // Zoom is handled before the edit-mode gate below, so it applies whatever the edit mode is,
    // and handling continues past it.
    if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom50"))
    {
      cmapComponentInFocus.setScaleFactor(0.5);
    }
    else if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom100"))
    {
      cmapComponentInFocus.setScaleFactor(1.0);
    }
    else if(evt.menuSpec.equalsIgnoreCase("Edit/Zoom200"))
    {
      cmapComponentInFocus.setScaleFactor(2.0);
    }

    // Only edit modes 0 (idle) and 1 (node text editing) get past this point. Any other mode
    // ignores the remaining menu items.
    if ((_EditMode != 0) &&
        (_EditMode != 1))
    {
      return;
    }

    if (evt.menuSpec.equalsIgnoreCase("File/NewMap"))
    {
      GraphicalConceptMap parent = cmapComponentInFocus
        .getGraphicalConceptMapRef();
      ResourceInfo parentInfo = parent.getConceptMapRef().getResourceInfoRef();
      ConceptMap conceptMap;
      GraphicalConceptMap gMap;
      ResourceInfo resourceInfo;
      conceptMap = new ConceptMap();
      gMap = new GraphicalConceptMap(conceptMap);
	  // copy defaultStyles from current default styles
      StyleSheet styles = new StyleSheet();
      for (java.util.Enumeration e = defaultStyleSheet.getAllKeys(); e.hasMoreElements();)
      {
        String key = (String) e.nextElement();
        Object o = defaultStyleSheet.get(key);
        if (o!=null)
        {
          styles.put(key, o );
        }
      }
      if (defaultStyleSheet.getParent() != null)
      {
        styles.setParent(defaultStyleSheet.getParent());
      }
      gMap.setStyleSheet( styles );
      try
      {
        gMap.setCanvasWidth(500);
        gMap.setCanvasHeight(500);
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
      // mapNum is static, so numbering runs across all windows: the first new map is named with
      // suffix 1, the next with 2. It is incremented only after the name is built.
      resourceInfo = new ResourceInfo(conceptMap, _i18N.getString("Default_New_Map_Prefix")+" "+mapNum, _i18N.getString("Default_New_Map_Description"), _i18N.getString("Default_New_Map_Owner"), _i18N.getString("Default_New_Map_Creator"), new MIMEType("x-cmap", "x-storable") );
      resourceInfo.putTrans( "SAVED_ONCE", new Integer(0));
      // get parent's CachedServerId, etc. and set in new map
      try
      {
	    // A parent without cached server or project ids still yields a new map. The exception is
	    // ignored and the new map simply lacks those ids.
	    resourceInfo.cacheServerId( parentInfo.getCachedServerId() );
	    resourceInfo.cacheProjectId( parentInfo.getCachedProjectId() );
      }
      catch (Exception e)
      {
      }
	  
      // set author info from the user settings in new map
      UserInfo ui;
      CMapSettings settings = (CMapSettings) _core.getAppSettings();
      if (settings!=null) 
      {
        ui = (UserInfo)settings.get("userInfo");
        if (ui!=null)
        {
          // Creator, owner and author are set only when a name exists. Email and organization are
          // copied independently of the name.
          if (ui.getName()!=null) 
          {
            resourceInfo.setResourceCreator( ui.getName() );
            resourceInfo.setResourceOwner( ui.getName() );
            resourceInfo.put( ResourceInfo.CMAP_AUTHOR_KEY, ui.getName() );
          }
          if (ui.getEmail()!=null) resourceInfo.put( ResourceInfo.CMAP_EMAIL_KEY, ui.getEmail() );
          if (ui.getOrganization()!=null) resourceInfo.put( ResourceInfo.CMAP_ORGANIZATION_KEY, ui.getOrganization() );
        }
      }			
      mapNum = mapNum+1;
      conceptMap.setResourceInfoRef(resourceInfo);

      ShowResourceInWnd_Res_ResInfoEvt showResInEvt =
          new ShowResourceInWnd_Res_ResInfoEvt(this);
      showResInEvt.resource = conceptMap;
      showResInEvt.resInfo = resourceInfo;
      showResInEvt.viewHints = "FolderBrowser";

      try
      {
        _core.postModuleEvt( showResInEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/SaveMap"))
    {
      // An in-progress node text edit is asked to stop, and the edit state is cleared, before the
      // map is saved. This leaves _EditMode at 0 for the rest of this handler.
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      // do any canvas shrinking here
      cmapComponentInFocus.shrinkCanvasToFit();

      CMapSaveMapEvt cmSaveMapEvt = new CMapSaveMapEvt( this );
      cmSaveMapEvt._cmapComp = cmapComponentInFocus;
      try
      {
        _core.postModuleEvt( cmSaveMapEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/SaveMapAs"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      // do any canvas shrinking here
      cmapComponentInFocus.shrinkCanvasToFit();

      CMapSaveMapAsEvt cmSaveMapAsEvt = new CMapSaveMapAsEvt( this );
      cmSaveMapAsEvt._cmapComp = cmapComponentInFocus;
      try
      {
        _core.postModuleEvt( cmSaveMapAsEvt );
      }
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/PrintPreview"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }
      
      CMapPrintPreviewDLG printPreviewDlg =
        new CMapPrintPreviewDLG( (CMapWnd)containingCoreWnd,
                                 _i18N.getString("Print_Preview_Dialog_Title"),
                                 _pageFormat);
      printPreviewDlg.setPageLayout( iPgsWide, iPgsHigh );
      printPreviewDlg.setVisible(true);
      // 0: canceled, 2: print requested
      if (printPreviewDlg.iRetVal != 0)
      {
        _pageFormat = printPreviewDlg.getPageFormat();
        iPgsWide = printPreviewDlg.getPagesWide();
        iPgsHigh = printPreviewDlg.getPagesHigh();
        
        if (printPreviewDlg.iRetVal == 2)
        {
          printMap( cmapComponentInFocus );
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/Print"))
    {
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck( cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }

      printMap( cmapComponentInFocus );
    }
    else if (evt.menuSpec.equalsIgnoreCase("File/Export/IMG"))
    {
      System.out.println("***>>> Exporting: Exporting Map to Image:");
      if (_EditMode == 1)
      {
        CMapStopTextEditNodeEvt cmStopTextEditNodeEvt = new CMapStopTextEditNodeEvt( _thisMod );
        cmStopTextEditNodeEvt._ge = _currentGe;
        cmStopTextEditNodeEvt._cmapComp = _currentCMC;

        try
        {
          _core.postModuleEvt( cmStopTextEditNodeEvt );
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent"); e.printStackTrace();}

        this.changeCaseMenuEnableCheck(
            cmStopTextEditNodeEvt._cmapComp.getContainingCoreWnd() );

        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
      }

      try
      {
        cmapComponentInFocus.getGraphicalConceptMapRef()
            .getConceptMapRef().getResourceInfoRef().getResourceName();

        JFileChooser chooser = new JFileChooser()
        {
          // Holds the chooser itself so the confirmation dialog is parented on it.
          private JFileChooser _this = this;
          
          /**
           * Override the default response to cancel and close buttons so a
           * confirmation dialog can be shown before the JFileChooser is killed.
           */
          public void cancelSelection()
          {
            if( JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(_this,
                _i18N.getString("Cancel_Export_Dialog_Warning"),
                _i18N.getString("Cancel_Export_Dialog_Title"),
                JOptionPane.YES_NO_OPTION) )
            {
              super.cancelSelection();
            }
          }
        };

        // The scale field starts at 100 percent. The value is divided by 100 later, so 150 gives a
        // scale of 1.5.
        WholeNumberField scaleField = new WholeNumberField(100, 4);
        scaleField.setHorizontalAlignment(WholeNumberField.RIGHT);
        JPanel p = new JPanel( new FlowLayout(FlowLayout.RIGHT) );
        p.add(scaleField);
        p.add(new JLabel("%"));
        JPanel zoomPanel = new JPanel(new BorderLayout());
        zoomPanel.add(new JLabel(
            _i18N.getString("Export_Image_Scale_Text")), BorderLayout.NORTH);
        zoomPanel.add(p, BorderLayout.CENTER);
        Box verticalBox = Box.createVerticalBox();
        verticalBox.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 5));
        verticalBox.add(zoomPanel);
        verticalBox.add(Box.createGlue());
        chooser.setAccessory(verticalBox);
        
        
        if (_lastSaveDirectory != null) 
        {
          chooser.setCurrentDirectory( _lastSaveDirectory );
        }
        chooser.setDialogTitle(
            _i18N.getString("Export_To_Image_Dialog_Title"));
        chooser.setFileSelectionMode(
            JFileChooser.FILES_ONLY);
        // With the accept-all filter turned off, the chosen filter is always one of those added
        // below, which the cast at the ImageFilter line relies on.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.setMultiSelectionEnabled(false);
        fctmp = chooser;
        // The suggested file name is the window title.
        chooser.setSelectedFile(new File(containingCoreWnd.getTitle()));

        Vector v = getImgFilters();
        Enumeration e = v.elements();
        // The array is sized by the vector's capacity. The three filters added below come from the
        // last three slots of that array, taken from the end backwards: length-1, length-2,
        // length-3.
        FileFilter[] fs = new FileFilter[v.capacity()];
        int counter = 0;
        while (e.hasMoreElements())
        {
          fs[counter] = (FileFilter) e.nextElement();
          counter++;
        }
        // offer the last three filters in the chooser
        for( int i=1; i<=3; i++ )
        {
          chooser.addChoosableFileFilter(
              fs[fs.length-i] );
        }

        // On anything but approval the export ends here and the map window is brought back to the
        // front. The last save directory is only updated after approval.
        if (chooser.showSaveDialog(cmapComponentInFocus
            .getContainingCoreWnd().getContentPane()) != JFileChooser.APPROVE_OPTION)
        {
          System.out.println("  Export Canceled.");
          containingCoreWnd.toFront();
          return;
        }

        _lastSaveDirectory = chooser.getSelectedFile().getParentFile();

        String filename = chooser.getSelectedFile().getAbsolutePath();
        ImageFilter filter = (ImageFilter) chooser.getFileFilter();
        System.out.println("***>>> Exporting: Chose to export to: " + filename);
        System.out.println("***>>> Exporting:         FileFilter: "
                           + chooser.getFileFilter().getDescription());

        double scale = scaleField.getValue() / 100.0;

        // append the filter's default extension if the filename has no
        // extension or one the chosen filter does not accept
        if ( getExtension(filename) == null
            || !filter.accept(chooser.getSelectedFile()) )
        {
          filename += "." + filter.getDefaultExt();
        }

        // jpeg images are saved with a quality of 90
        int quality = 0;
        if( filter.getDefaultExt().equalsIgnoreCase("jpg") )
        {
          quality = 90;
        }
        // now save the image
       
        Thread t =
            new Thread(new ImageSaverThread(cmapComponentInFocus,
                                            filename, quality, scale) );
        t.start();

      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      catch(OutOfMemoryError oome)
      {
    	  oome.printStackTrace();
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Format/Antialias"))
    {
      // A selected-item event turns antialiasing on. Any other menu event for this item turns it
      // off.
      boolean useAntiAlias = evt instanceof MenuItemSelectedEvt;

      // use static method to set whether every one does, not just the one requested...
      CMapComponent.setAntiAlias(useAntiAlias);

      // reset the menu items of all map windows.
      Enumeration e = null;
      // If the windows cannot be listed, e stays null and the loop is skipped.
      try {e = _core.getAllWndInstances( "CMapWnd" );} catch (Exception err) {err.printStackTrace();}
      while (e != null && e.hasMoreElements())
      {
        CMapWnd _cmapWnd = (CMapWnd)e.nextElement();
        try {_cmapWnd.setMenuItemState( this, "Format/Antialias", useAntiAlias );} catch (Exception err) {err.printStackTrace(); }

        // use that cmapComponentInFocus to redraw all components.
        CMapComponent cmapComponentOfFocus = _cmapWnd.getCMapComponentInFocus();
        CMapRepaintAllEntitiesEvt cmapRepaintAllEvt = new CMapRepaintAllEntitiesEvt( this );
        cmapRepaintAllEvt._cmapComp     = cmapComponentOfFocus;
        try {_core.postModuleEvt(cmapRepaintAllEvt);} catch (Exception err) {err.printStackTrace();}
      }
    }
    
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Properties"))
    {
      System.out.println("Need to edit the Maps Properties here.");

      ResourceInfo info = null;
      try
      {
        info =
			cmapComponentInFocus.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
      if(info == null)
      {
        return;
      }

      String ai_as = (String)info.get( ResourceInfo.CMAP_AUTHOR_KEY );
      String ai_or = (String)info.get( ResourceInfo.CMAP_ORGANIZATION_KEY );
      String ai_em = (String)info.get( ResourceInfo.CMAP_EMAIL_KEY );
      // When no author is stored, organization and email are shown blank too, whatever is stored
      // for them.
      if( ai_as == null )  { ai_as = "";  ai_or = "";  ai_em = "";  }

      EditLinkDialog editLinkDialog =
          new EditLinkDialog( info.getResourceName(),
                              info.getResourceMIMETypeRef().toString(),
                              info.getResourceDescription(),
                              info.getKeywords(),
                              info.getResourceCreator(),

                              info.getTimeResourceAddedRef(),
                              info.getTimeResourceModifiedRef(),
                              info.getResourceSize(),

                              ai_as, ai_or, ai_em,

                              containingCoreWnd );

      editLinkDialog.centerOnCoreWnd();
      // 1: dialog confirmed
      if (editLinkDialog.showDlg() == 1)
      {
        EditLinkDialog.Properties properties = editLinkDialog.getInput();
        // Properties are written back, and the map marked modified, only when at least one field
        // differs from what was shown.
        if( !properties._resourceName.equals(info.getResourceName())
         || !properties._resourceMIMEType.equals
            ( info.getResourceMIMETypeRef().toString())
         || !properties._description.equals(info.getResourceDescription())
         || !properties._keywords.equals(info.getKeywords())
         || !properties._author.equals(ai_as)
         || !properties._organization.equals(ai_or)
         || !properties._email.equals(ai_em)
           )
        {
          try
          {
            // An unparsable MIME type keeps the old type. The other fields are still written.
            info.setResourceMIMETypeRef(new MIMEType(properties._resourceMIMEType));
          }
          catch (Exception e)
          { e.printStackTrace(); }
          info.setResourceDescription(properties._description);
          info.setKeywords(properties._keywords);
          info.put( ResourceInfo.CMAP_AUTHOR_KEY, properties._author);
          info.put( ResourceInfo.CMAP_ORGANIZATION_KEY, properties._organization);
          info.put( ResourceInfo.CMAP_EMAIL_KEY, properties._email);
          // A rename also retitles the containing window.
          if( !properties._resourceName.equals(info.getResourceName()) )
          {
            info.setResourceName(properties._resourceName);
            containingCoreWnd.setTitle( properties._resourceName );
          }
          
          info.putTrans("MAP_MODIFIED", new Integer(1));

          CMapResourceInfoChangedEvt cmapResourceInfoChangedEvt = new CMapResourceInfoChangedEvt( this );
          cmapResourceInfoChangedEvt._cmapComp  = cmapComponentInFocus;
          try {_core.postModuleEvt(cmapResourceInfoChangedEvt);} catch (Exception e) { e.printStackTrace(); }
        }
      }
    }
        else if (evt.menuSpec.equalsIgnoreCase("Format/ResetDefaultStyles"))
        {
          // The default styles are added into the map's existing sheet in place. No new sheet is
          // created.
          StyleSheet styles = cmapComponentInFocus.getGraphicalConceptMapRef().getStyleSheet();
          GraphicalConcept.addDefaultStyles(styles);
          GraphicalConnection.addDefaultStyles(styles);
          GraphicalLinkingPhrase.addDefaultStyles(styles);
          GraphicalResourceGroup.addDefaultStyles(styles);
          GraphicalResourceLink.addDefaultStyles(styles);
        }
        else if (evt.menuSpec.equalsIgnoreCase("File/cloneMap"))
        {
          try
          {
            ConceptMap parentCMap =
                cmapComponentInFocus.getGraphicalConceptMapRef()
                    .getConceptMapRef();
            // The deep copy gets a new resource id so it is a distinct resource from its source.
            // Like a new map, it starts with SAVED_ONCE at 0.
            Resource clonedCMap = (Resource) Cloner.deepCopy( parentCMap );
            ResourceInfo clonedInfo = clonedCMap.getResourceInfoRef();
            clonedInfo.setNewResourceId( new ObjectId() );
            clonedInfo.putTrans( "SAVED_ONCE", new Integer(0));
            // get parent's CachedServerId, etc. and set in new map
            try
            {
        	  // Missing cached ids on the source are ignored, the same as for a new map.
        	  clonedInfo.cacheServerId( parentCMap.getResourceInfoRef().getCachedServerId() );
        	  clonedInfo.cacheProjectId( parentCMap.getResourceInfoRef().getCachedProjectId() );
            }
            catch (Exception e)
            {
            }
            ShowResourceInWnd_Res_ResInfoEvt resourceEvent =
                new ShowResourceInWnd_Res_ResInfoEvt(this);
            resourceEvent.resInfo = clonedInfo;
            resourceEvent.resource = clonedCMap;
            _core.postModuleEvt(resourceEvent);
          }
          catch(Exception e)
          {
            e.printStackTrace();
          }
        }

        else if (evt.menuSpec.equalsIgnoreCase("File/SimpleCMap"))
        {
          CoreFrame cmapFrame = new CoreFrame("Simple CMap View");
          SimpleCMapComp smap = new SimpleCMapComp(cmapComponentInFocus
              .getGraphicalConceptMapRef());
          smap.centerMapOnComponent(true);
          smap.scaleMapToComponent(true);
          smap.setBrowsable(true, _core, _thisMod);

          smap.addSimpleCMapEventListener(new SimpleCMapEventListener()
          {
            public void graphicalEntityClicked(SimpleCMapEvent event)
            {
              System.out.println("*****> Clicked on " +
                                 event.getGraphicalEntity() );
            }
          });

          cmapFrame.getContentPane().add(smap);
          // The preview frame opens 30 pixels right of and below the map window.
          cmapFrame
              .setLocation(containingCoreWnd.getLocation().x + 30,
                           containingCoreWnd.getLocation().y + 30);
          cmapFrame.pack();
          cmapFrame.setVisible(true);
        }
        else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectAll"))
    {
      // Select All is handled in edit modes 0 and 1, unlike the select-by-kind items below.
      CMapEvt selectAllEntitiesEvt = new CMapSelectAllEntitiesEvt( _thisMod );
      selectAllEntitiesEvt._cmapComp = cmapComponentInFocus;
      try {_core.postModuleEvt( selectAllEntitiesEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }

    // These select-by-kind items act only when no text edit is in progress. They return at once,
    // skipping the focus check below.
    if (_EditMode == 0)
    {
      if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConcepts"))
      {
        CMapEvt selectAllConceptsEvt = new CMapSelectAllConceptsEvt( _thisMod );
        selectAllConceptsEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllConceptsEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
      else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectLinkingPhrases"))
      {
        CMapEvt selectAllLinkingPhrasesEvt = new CMapSelectAllLinkingPhrasesEvt( _thisMod );
        selectAllLinkingPhrasesEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllLinkingPhrasesEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
      else if (evt.menuSpec.equalsIgnoreCase("Edit/SelectConnections"))
      {
        CMapEvt selectAllConnectionsEvt = new CMapSelectAllConnectionsEvt( _thisMod );
        selectAllConnectionsEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt( selectAllConnectionsEvt );} catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        return;
      }
    }
    // this handler has the last say, in the event this cmapComponent
    // no longer has the focus abort!

    if (!cmapComponentInFocus.stillHaveFocus())
    {
      System.out.println
          ("***> Ignored MenuItemChosenEvt: [" + evt.menuSpec+
           "] The CMapComponent does not have the focus.");
      return;
    }

    // A selected resource group is deleted whole. A resource link deletes its group when it is the
    // group's last link (count of 1 or less), otherwise just the link. Anything else deletes the
    // current selection. The edit mode is reset in every case except a single-link delete.
    if (evt.menuSpec.equalsIgnoreCase("Edit/Delete"))
    {
      CMapEvt cmDeleteEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmDeleteEvt = new CMapDeleteResourceGroupEvt(_thisMod);
        ((CMapDeleteResourceGroupEvt)cmDeleteEvt)._ge = _currentGe;

        _EditMode = 0;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        // delete the whole group if this is its last resource link
        GraphicalResourceLink rl = (GraphicalResourceLink)_currentGe;
        if( rl.getGraphicalResourceGroupRef() != null &&
            rl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1 )
        {
          cmDeleteEvt = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)cmDeleteEvt)._ge = rl.getGraphicalResourceGroupRef();

          _EditMode = 0;

        }
        else
        {
          cmDeleteEvt = new CMapDeleteResourceLinkEvt(_thisMod);
          ((CMapDeleteResourceLinkEvt)cmDeleteEvt)._ge = _currentGe;
        }
      }
      else
      {
        cmDeleteEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );
        ((CMapDeleteSelectedEntitiesEvt)cmDeleteEvt)._cmapComp = cmapComponentInFocus;
        _EditMode = 0;
      }
      if( cmDeleteEvt != null )
      {
        try
        {
          cmDeleteEvt._cmapComp = cmapComponentInFocus;
          _core.postModuleEvt(cmDeleteEvt);
        }
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
      }
    }

    else if (evt.menuSpec.equalsIgnoreCase("Edit/Cut"))
    {
      // Copy and delete share this one action id so the cut is treated as a single action. The
      // copy is posted before the delete so the entities still exist when they are copied.
      ObjectId cutActionId = new ObjectId();

      CMapEvt cmCopyEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else
      {
        cmCopyEvt = new CMapCopySelectedEvt( _thisMod );
      }
      if( cmCopyEvt != null )
      {// lets copy...
        cmCopyEvt._actionId = cutActionId;
        cmCopyEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt(cmCopyEvt);}
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}

        CMapEvt cutDelEvt = null;
        if (_currentGe instanceof GraphicalResourceGroup)
        {
          cutDelEvt = new CMapDeleteResourceGroupEvt(_thisMod);
          ((CMapDeleteResourceGroupEvt)cutDelEvt)._ge = _currentGe;

          _EditMode = 0;
        }
        else if (_currentGe instanceof GraphicalResourceLink)
        {
          // delete the whole group if this is its last resource link
          GraphicalResourceLink rl = (GraphicalResourceLink)_currentGe;
          if( rl.getGraphicalResourceGroupRef() != null &&
              rl.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1 )
          {
            cutDelEvt = new CMapDeleteResourceGroupEvt(_thisMod);
            ((CMapDeleteResourceGroupEvt)cutDelEvt)._ge = rl.getGraphicalResourceGroupRef();

            _EditMode = 0;
          }
          else
          {
            cutDelEvt = new CMapDeleteResourceLinkEvt( _thisMod );
            ((CMapDeleteResourceLinkEvt)cutDelEvt)._ge = _currentGe;
          }
        }
        else
        {
          cutDelEvt = new CMapDeleteSelectedEntitiesEvt( _thisMod );
          _EditMode = 0;
        }
        if( cutDelEvt != null )
        {
          cutDelEvt._actionId = cutActionId;
          cutDelEvt._cmapComp = cmapComponentInFocus;
          try {_core.postModuleEvt(cutDelEvt);}
          catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
          // A failed paste-enable vote is ignored. The cut has already been posted.
          try {containingCoreWnd.setMenuItemEnableVote(this,"Edit/Paste",true);} catch (Exception e) { }
        }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Copy"))
    {
      CMapEvt cmCopyEvt = null;
      if (_currentGe instanceof GraphicalResourceGroup)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else if (_currentGe instanceof GraphicalResourceLink)
      {
        cmCopyEvt = new CMapCopyEntityEvt( _thisMod );
        ((CMapCopyEntityEvt)cmCopyEvt)._ge = _currentGe;
      }
      else
      {
        cmCopyEvt = new CMapCopySelectedEvt( _thisMod );
      }
      if( cmCopyEvt != null )
      {
        cmCopyEvt._cmapComp = cmapComponentInFocus;
        try {_core.postModuleEvt(cmCopyEvt);}
        catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
        try {containingCoreWnd.setMenuItemEnableVote(this,"Edit/Paste",true);} catch (Exception e) { }
      }
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Paste"))
    {
      CMapEvt cmPasteEvt = new CMapPasteFromClipboardEvt( _thisMod );
      cmPasteEvt._cmapComp = cmapComponentInFocus;
      try {_core.postModuleEvt(cmPasteEvt);}
      catch (Exception e) {System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents"); e.printStackTrace();}
    }

    // Undo, redo and the entity editors below run only when no node text is being edited,
    // including after a delete or cut above reset the mode.
    if (_EditMode != 0) return;

    if (evt.menuSpec.equalsIgnoreCase("Edit/Undo"))
    {
      // Undo entries live as a transient value on the map. With none stored, or an empty list,
      // there is nothing to undo.
      Vector undoEntries =
          (Vector) cmapComponentInFocus.getGraphicalConceptMapRef()
              .getTrans("UNDO_ENTRIES");
      if (undoEntries == null || undoEntries.isEmpty())
      {
        return;
      }
      handleUndoRedoLastAction(containingCoreWnd, cmapComponentInFocus,
          undoEntries, "Edit/Undo", "UNDO_ACTION");
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Redo"))
    {
      Vector redoEntries =
          (Vector) cmapComponentInFocus.getGraphicalConceptMapRef()
              .getTrans("REDO_ENTRIES");
      if (redoEntries == null || redoEntries.isEmpty())
      {
        return;
      }
      handleUndoRedoLastAction(containingCoreWnd, cmapComponentInFocus,
          redoEntries, "Edit/Redo", "REDO_ACTION");
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Styles"))
    {
      editEntityStyles(cmapComponentInFocus, containingCoreWnd );
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/Resources"))
    {
      GraphicalNode gNode = null;
      // Only the first selected entity is used. A group or link is resolved to its owning node,
      // and a failure to resolve ends handling silently.
      Object o = cmapComponentInFocus.getSelectedGraphicalEntitys().nextElement();

      if (o instanceof GraphicalNode)
      {
        gNode = (GraphicalNode) o;
      }
      else if (o instanceof GraphicalResourceGroup)
      {
        try
        {
          gNode =
              ((GraphicalResourceGroup) o).getGraphicalNodeRef();
        }
        catch (Exception exc)
        {
          return;
        }
      }
      else if (o instanceof GraphicalResourceLink)
      {
        try
        {
          gNode = ((GraphicalResourceLink)o).
              getGraphicalResourceGroupRef().getGraphicalNodeRef();
        }
        catch (Exception exc)
        {
          return;
        }
      }
      else return;
      editNodeResources(cmapComponentInFocus, gNode );
    }
    else if (evt.menuSpec.equalsIgnoreCase("Edit/ReverseConnections"))
    {
      GraphicalEntity ge = null;
      // The first selected connection or node is reversed. Other selected entities are ignored.
      Enumeration e = cmapComponentInFocus.getSelectedGraphicalEntitys();
      while( e.hasMoreElements() )
      {
        Object o = e.nextElement();
        if( o instanceof GraphicalConnection || o instanceof GraphicalNode)
        {
          ge = (GraphicalEntity)o;
          break;
        }
      }
      if( ge == null ) {return;} // nothing to do unless a connection or node is selected
      CMapReverseConnectionDirectionEvt cmapReverseConnectionDirectionEvt =
        new CMapReverseConnectionDirectionEvt( this );
      cmapReverseConnectionDirectionEvt._cmapComp = cmapComponentInFocus;
      cmapReverseConnectionDirectionEvt._ge = ge;
      try { _core.postModuleEvt( cmapReverseConnectionDirectionEvt ); } catch (Exception exc) {exc.printStackTrace();}
    }
        else if(evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case")
        || evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case"))
    {
      // apply the chosen case change to the label of every selected node,
      // grouped under one action id
      multiCaseActionId = new ObjectId();
      for (Enumeration e = cmapComponentInFocus.getSelectedGraphicalEntitys();
           e.hasMoreElements(); )
      {
        Object o = e.nextElement();
        if (o instanceof GraphicalNode)
        {
          GraphicalNode gN = (GraphicalNode) o;
          String label = gN.getNodeRef().getLabel();
          String newLabel = label;
          if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/lowercase") )
          {
           newLabel = label.toLowerCase();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/UPPERCASE") )
          {
            newLabel = label.toUpperCase();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Sentance_case") )
          {
            // Sentence case lowercases the whole label, then uppercases only the first
            // non-whitespace character, e.g. "  the BIG cat" becomes "  The big cat". An empty or
            // all-whitespace label is left lowercased and otherwise unchanged.
            StringBuffer newLabelBuffer = new StringBuffer( label.toLowerCase() );
            int i = 0;
            while( i < newLabelBuffer.length() && Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
            if( i < newLabelBuffer.length() )
            {
              newLabelBuffer.
                  setCharAt(i,(""+newLabelBuffer.charAt(i)).toUpperCase().charAt(0));
            }
            newLabel = newLabelBuffer.toString();
          }
          else if( evt.menuSpec.equalsIgnoreCase("Format/ChangeCase/Title_Case") )
          {
            // Title case lowercases the label, then uppercases the first character of each
            // whitespace-separated word, e.g. "the big cat" becomes "The Big Cat". Leading
            // whitespace is skipped first, so it stays as it is.
            StringBuffer newLabelBuffer = new StringBuffer( label.toLowerCase() );
            int i = 0;
            while( i < newLabelBuffer.length() && Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }

            while( i < newLabelBuffer.length() )
            {
              newLabelBuffer.setCharAt
                (i,
                 (""+newLabelBuffer.charAt(i)).toUpperCase().charAt(0)
                 );
              i++;
              // run to the end of the current word
              while( i < newLabelBuffer.length() && !Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
              i++;
              // skip the whitespace up to the start of the next word
              while( i < newLabelBuffer.length() &&
                     Character.isWhitespace(newLabelBuffer.charAt(i)) ) { i++; }
            }
            newLabel = newLabelBuffer.toString();
          }
          if (label == newLabel) {continue;}

          CMapModifyEntityTextEvt cmapModLabelEvt;
          // The event type follows the node's class, so concepts and linking phrases get their
          // specific text events.
          if( gN instanceof GraphicalConcept )
          {
            cmapModLabelEvt =
              new CMapModifyConceptTextEvt(_thisMod);
          }
          else if( gN instanceof GraphicalLinkingPhrase )
          {
            cmapModLabelEvt =
              new CMapModifyLinkingPhraseTextEvt(_thisMod);
          }
          else
          {
            cmapModLabelEvt =
              new CMapModifyEntityTextEvt(_thisMod);
          }
          cmapModLabelEvt._actionId = multiCaseActionId;
          cmapModLabelEvt._cmapComp = cmapComponentInFocus;
          cmapModLabelEvt._ge = gN;
          cmapModLabelEvt._text = newLabel;
          try { _core.postModuleEvt(cmapModLabelEvt); }
          catch (Exception ex) {ex.printStackTrace();}
        }
      }
    }
    
  }




    /******************************************************************/
    /*                        Data Members                            */
    
    
            //Handles translation of strings into different languages
    

    /******************************************************************/
    /*                        Debugging stuff                         */
    
    
    

    public class CoreDialogShower implements Runnable {
        public CoreDialogShower(CoreDialog dlg)
        {
            _dlg = dlg;
        }
        public void run()
        {
            // A null dialog is skipped, so the thread just ends.
            if(_dlg != null)
                _dlg.show();
        }
        protected CoreDialog _dlg = null;

    }

    public class MyCancelActionListener implements ActionListener {
        public MyCancelActionListener(Thread t)
        {
            _t = t;
        }
        public void actionPerformed(ActionEvent e) {
            if(_t != null)
                _t.stop();
            if(SimpleCMapComp._tempScmc != null) {
                SimpleCMapComp._tempScmc.cleanUpComputedData();
                SimpleCMapComp._tempScmc = null;
            }
        }
        protected Thread _t = null;
    }

    public class ImageSaverThread implements Runnable
    {
        public ImageSaverThread(CMapComponent cmc, String FileName, int jpgQuality, double scale)
        {
            _cmc = cmc;
            _FileName = FileName;
            _jpgQuality = jpgQuality;
            _dScale = scale;
        }
        public void run()
        {
            //Show Progress Dialog
            CoreProgressDialog dlg = new CoreProgressDialog(_i18N.getString("Export_To_Image_ProgressDlg_Title"),
                                                            _FileName,
                                                            null,
                                                            1,
                                                            _cmc.getContainingCoreWnd(),
                                                            true);
            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            // Cancel stops the thread running this run() and clears the shared
            // SimpleCMapComp._tempScmc.
            dlg.addCancelActionListener(new MyCancelActionListener(Thread.currentThread()));
            dlg.centerOnCoreWnd();

            // The dialog is shown from a separate thread so this run() goes on to the export even
            // if show() blocks.
            Thread dlgView = new Thread(new CoreDialogShower(dlg));
            dlgView.start();

            boolean bErrorOccurred = false;

            // Export Map
            try {
                SimpleCMapComp.exportMapToImageFile(_cmc.getGraphicalConceptMapRef(), _FileName,  _jpgQuality,  _dScale);
            }
            catch(Exception e) {
                e.printStackTrace();
                bErrorOccurred = true;
            }
            // The dialog is disposed on both success and failure, before the result message is
            // shown.
            dlg.dispose();

            CoreWnd cw = _cmc.getContainingCoreWnd();
            // Stays empty when the component has no containing window.
            String Title = "";
            if(cw != null) {
                Title = cw.getTitle();
            }
            // Text after the last '.', for example "map.jpg" gives "jpg". A name without a dot
            // gives the whole name, since lastIndexOf returns -1.
            String ImageExtension = _FileName.substring(_FileName.lastIndexOf(".") + 1);
            String args[] = new String[] {Title, ImageExtension};

            if(bErrorOccurred == false) {
                CoreOptionPane.showMessage(cw,
                                        _i18N.getString("Export_To_Image_Dialog_Title"),
                                        _i18N.getString("exportDone", args), 2);
            }
            else {
                CoreOptionPane.showMessage(cw,
                                                        _i18N.getString("Export_Error_Dialog_Title"),
                                                        _i18N.getString("Export_Error_Dialog_Msg", args), 1);
            }
        }

        protected CMapComponent _cmc;
        protected String _FileName;
        protected int _jpgQuality;
        protected double _dScale;
    }

    /**
     * Recursively dumps the component tree to stdout. Each JComboBox is renamed "combo" plus a
     * running count and gets a new listener, so calling this twice on the same tree adds a second
     * listener to each combo.
     */
    public void printComponent(Container c) {
            System.out.println(space + " resived Component = " + c.getClass()+" no= "+c.getComponentCount());
            space += " ";
            String spc= space;
            if(c instanceof JComboBox) {
                final JComboBox tmp= (JComboBox)c;
                tmp.setName("combo"+conCombos);
                conCombos ++;
                tmp.addActionListener(
                    new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            JComboBox temp2 = (JComboBox)e.getSource();
                            System.out.println("esta vaina cambio: "+temp2.getName());
                            // fctmp must be assigned before any tagged combo fires, or this throws
                            // a NullPointerException.
                            if(fctmp.getSelectedFile()!=null) {
                                System.out.println("fctmp.getSelectedFile().toString()" + fctmp.getSelectedFile().getPath());
                                System.out.println("fctmp.getToolTipText()"+ fctmp.getToolTipText());
                            }
                        }
                    }
                );
            }
            for(int i = 0; i<c.getComponentCount(); i++) {
                   if(c.getComponent(i) instanceof Container) {
                          System.out.println(spc +i+ "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
                          System.out.println(spc +i+  "Component = " + c.getComponent(i).getClass());
                          System.out.println(spc + c.getComponents());
                          printComponent((Container)c.getComponent(i));
                   }
                   else {
                          System.out.println(spc + i+ c.getComponent(i).getClass());
                   }
            }
        System.out.println(spc + "xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
    }

    // Prints the concept map of the CMapComponent argument.
    public void printMap(CMapComponent cmc) {
        PrinterJob printJob = PrinterJob.getPrinterJob();
        // Printing uses a separate component built from the same map, sized to its preferred size
        // so the whole map is scaled onto iPgsWide by iPgsHigh pages.
        SimpleCMapComp printableMap = new SimpleCMapComp(cmc.getGraphicalConceptMapRef());
        printableMap.setSize(printableMap.getPreferredSize());
        JComponentVista vista = new JComponentVista(printableMap, _pageFormat);
        vista.scaleToFit(iPgsWide, iPgsHigh);
        printJob.setPageable(vista);
        try {
            if (printJob.printDialog()) {
                System.out.println("Print Map");
                printJob.print();
            } //end if
        } catch (Exception PrintException) {
        PrintException.printStackTrace();
        } //end catch
        // Runs whether the dialog was cancelled, printing succeeded or an exception was caught.
        printableMap.cleanUpComputedData();
    }


    
    

    


    /******************************************************************/
    /*                        Helper Classes                          */
    /******************************************************************/

    //used by CMapEditMod to handle events in a separate thread
    public static class EvtThread extends Thread {
        /**
         * Only carries the event. The subclasses below override run(), and the inherited run() has
         * no target, so it does nothing.
         */
        public EvtThread(BaseEvt evt) { _evt = evt; }
        protected BaseEvt _evt;
    }

    /******************************************************************/
    /*                      Helper Classes                            */
    

    /**
     * Returns the drop action allowed for the given entity and data flavors.
     */
    private int getDropAction(GraphicalEntity ge, List listOfDataFlavors) {
        // Rules are checked in this order: only a node, resource group or the map itself can take
        // a drop. Folder entries link and file lists copy on any of those three. Text links only
        // on a node or group. Anything else returns 0, meaning no drop.
        int result = 0;
        if(!((ge instanceof GraphicalNode) || (ge instanceof GraphicalResourceGroup) || (ge instanceof GraphicalConceptMap)))
            return 0;
        // If we are dragging from the explorer...
        if(listOfDataFlavors.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))
            return DnDConstants.ACTION_LINK;
        // If we have a list of files...
        if(listOfDataFlavors.contains(DataFlavor.javaFileListFlavor))
            return DnDConstants.ACTION_COPY;
        // If we have some text...
        // Do not allow dropping text to the concept map itself.
        if(ge instanceof GraphicalConceptMap)
            return 0;
        for(int i = 0; i < listOfDataFlavors.size(); i++) {
            DataFlavor df = (DataFlavor)listOfDataFlavors.get(i);
            // Matches by substring, so a MIME type with parameters such as "text/plain;
            // charset=unicode" also counts as text.
            int idx = df.getMimeType().indexOf("text/plain");
            if(idx > -1)
                return DnDConstants.ACTION_LINK;
        }
        // result is never reassigned, so this is always 0.
        return result;
    }

    /******************************************************************/
    /*                         Event Handling                         */
    /******************************************************************/

    //////////////////////////////////////////////////////////////////
    ////////////////////////  CMapAddURLEvt  /////////////////////////
    //////////////////////////////////////////////////////////////////
    /**
     * Posts an AddURLEvt and links the returned resource to the entity.
     */
    public void handleCMapAddURLEvt(BaseEvt evt) throws Exception {
        CMapAddURLEvt cmapEvt = (CMapAddURLEvt)evt;
        // Server and project ids come from the map's own resource info, so the URL is added
        // alongside the map.
        ResourceInfo ri = cmapEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        AddURLEvt e1 = new AddURLEvt(_thisMod, cmapEvt._url, "", "",
                                     ri.getCachedServerId(),
                                     ri.getCachedProjectId(),
                                     cmapEvt._cmc.getContainingCoreWnd());

        EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
        es.addEventToPost(e1);
        AddURLRepEvt repEvt = new AddURLRepEvt();
        es.addExpectedReplyEvent(repEvt);
        es.setNrExpectedReplies(1);
        es.setTimeout(-1);
        es.go(0L, 17);
        // An exception carried by the reply is rethrown. A reply with neither exception nor
        // resource info is turned into a NullPointerException.
        repEvt = (AddURLRepEvt)es.getReplyEvent();
        // If an exception occurred then report it.
        if(repEvt._exception != null)
            throw repEvt._exception;
        // If no exeption received, then we expect that the add
        // operation was successful.
        if(repEvt._resourceInfo != null)
            // create the graphical Link to the resource
            addResourceLinkToGraphicalEntity(repEvt._resourceInfo,
                                             cmapEvt._ge, cmapEvt._cmc);
        else
            throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
    }

    //////////////////////////////////////////////////////////////////
    ///////////////  CMapDroppedObjectEvt (from DnD) /////////////////
    //////////////////////////////////////////////////////////////////
    /**
     * Handles CMapDroppedObjectEvt; the dropped resources are added
     * in a separate thread.
     */
    public void handleCMapDroppedObjectEvt(BaseEvt evt) throws Exception {
        CMapDroppedObjectEvt droppedObjectEvt = (CMapDroppedObjectEvt)evt;
        // Uses the same rule as the drag-over feedback, so a drop is accepted exactly where the
        // cursor showed it could be. With action 0 the drop is neither accepted nor rejected here.
        int action = getDropAction(droppedObjectEvt._ge, droppedObjectEvt._dtde.getCurrentDataFlavorsAsList());
        if(action != 0) {
            droppedObjectEvt._dtde.acceptDrop(action);
            Transferable t = droppedObjectEvt._dtde.getTransferable();
            // Folder entries take priority over file lists, which take priority over a URL found
            // in the transferable. Only one branch handles a drop.
            if(t.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
                Vector transferData = (Vector)t.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
                Vector filteredTransferData = new Vector();
                for(int i = 0; i < transferData.size(); ++i) {
                    FolderEntry fe = (FolderEntry)transferData.elementAt(i);
                    if(fe instanceof ViewEntry) {
                        ViewEntry ve = (ViewEntry)fe;
                        // ViewEntry MIME strings are lowercased before the lookup, so
                        // _excludedMIMETypeStrings must hold lowercase strings to exclude
                        // anything.
                        if(!_excludedMIMETypeStrings.contains(ve.getResourceInfo().getResourceMIMETypeRef().toString().toLowerCase()))
                            filteredTransferData.addElement(fe);
                    }
                    else if(fe instanceof LinkEntry) {
                        LinkEntry le = (LinkEntry)fe;
                        // The cached LinkEntry MIME string is looked up as it is, without
                        // lowercasing. Entries that are neither ViewEntry nor LinkEntry are left
                        // out.
                        if(!_excludedMIMETypeStrings.contains(le.getResourceLink().getCachedResourceMIMEType()))
                            filteredTransferData.addElement(fe);
                    }
                }
                // If every entry was excluded, nothing is added, although the drop has already
                // been accepted.
                if(!filteredTransferData.isEmpty()) {
                    CMapAddResourcesEvt r2evt = new CMapAddResourcesEvt(_thisMod, filteredTransferData,
                                                                        droppedObjectEvt._ge,
                                                                        droppedObjectEvt._cmc);
                    // addResources runs on its own thread so the drop handler returns at once.
                    // Failures there are only printed and never reach the caller.
                    EvtThread evtThread = new EvtThread(r2evt) {
                        public void run() {
                            try {
                                CMapAddResourcesEvt me = (CMapAddResourcesEvt)_evt;
                                Vector transferredResources = me._fileInfo;
                                GraphicalEntity selected_entity = me._ge;
                                CMapComponent cmc = me._cmc;
                                addResources(transferredResources, selected_entity, cmc);
                            } catch(Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
            else if(t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                List fileList = (List)t.getTransferData(DataFlavor.javaFileListFlavor);
                Vector filteredTransferData = new Vector(fileList.size());
                for(int i = 0; i < fileList.size(); ++i) {
                    File f = (File)fileList.get(i);
                    MIMEType mt = MIMETypeFileInfoMapper.getMIMEType(f);
                    // Skip over excluded MIME types
                    if(_excludedMIMETypeStrings.contains(mt.toString().toLowerCase()))
                        continue;
                    FileSystemEntry fse = new FileSystemEntry(f, IconMapper.getAssociatedIcon(mt));
                    filteredTransferData.addElement(fse);
                }
                if(!filteredTransferData.isEmpty()) {
                    // The window is brought to front for file and URL drops, but not for
                    // folder-entry drops.
                    droppedObjectEvt._cmc.getContainingCoreWnd().toFront();
                    CMapAddResourcesEvt r2evt = new CMapAddResourcesEvt(_thisMod, filteredTransferData,
                                                                        droppedObjectEvt._ge,
                                                                        droppedObjectEvt._cmc);
                    EvtThread evtThread = new EvtThread(r2evt) {
                        public void run() {
                            try {
                                CMapAddResourcesEvt me = (CMapAddResourcesEvt)_evt;
                                Vector transferredResources = me._fileInfo;
                                GraphicalEntity selected_entity = me._ge;
                                CMapComponent cmc = me._cmc;
                                addResources(transferredResources, selected_entity, cmc);
                            } catch(Throwable t) {
                                t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
            else {
                String url = SysUtils.getURLInTransferable(t);
                // A transferable with no URL is ignored silently.
                if(url != null) {
                    droppedObjectEvt._cmc.getContainingCoreWnd().toFront();
                    CMapAddURLEvt addURLEvt = new CMapAddURLEvt(_thisMod, url, droppedObjectEvt._ge, droppedObjectEvt._cmc);
                    EvtThread evtThread = new EvtThread(addURLEvt) {
                        public void run() {
                            try {
                                CMapAddURLEvt me = (CMapAddURLEvt)_evt;
                                // Runs handleCMapAddURLEvt off the drop thread because it waits
                                // for the AddURLRepEvt reply.
                                CMapEditMod.this.handleCMapAddURLEvt(me);
                            } catch (Throwable t) {
                                 t.printStackTrace();
                            }
                        }
                    };
                    evtThread.start();
                }
            }
        }
    }


  
  

  
  
  
	
  /** Adds the dropped folder entries to ge as a CMapAddResourcesEvt would. */
  void addResources(Vector folderEntries, GraphicalEntity ge, CMapComponent cmc) throws Exception {
    CMapAddResourcesEvt evt = new CMapAddResourcesEvt(_thisMod, folderEntries, ge, cmc);
    evt._folderEntries = folderEntries;
    handleCMapAddResourcesEvt(evt);
  }

  /**
   * Handles resources dropped onto a map element. A single image may become a background;
   * otherwise the user picks resources in a dialog and each becomes a resource link filed under a
   * resource group of the target node.
   */
  public void handleCMapAddResourcesEvt(BaseEvt evt) throws Exception {
    CMapAddResourcesEvt artme = (CMapAddResourcesEvt)evt;
    boolean isBackgroundPicture = false;
    MIMEType mt = null;
    ResourceInfo ri = null;

    // A background is considered only when exactly one entry was chosen and it landed on the map
    // or a node. Only an entry whose MIME major type is "image", in any letter case, qualifies; an
    // exception while reading the entry leaves the drop treated as not a picture.
    if (artme._folderEntries.size() == 1) {
      if ((artme._ge instanceof GraphicalConceptMap) || (artme._ge instanceof GraphicalNode)) {
	try {
	  final FolderEntry folderEntry = (FolderEntry)artme._folderEntries.firstElement();
	  if (folderEntry instanceof FileSystemEntry) {
	    mt = MIMETypeFileInfoMapper.getMIMEType(((FileSystemEntry)folderEntry).getFileRepresentation());
	    String pathName = ((FileSystemEntry)folderEntry).getFileRepresentation().getPath();

	    ri = new ResourceInfo("background Image", pathName, "background image", "guest", "guest", mt);

	  } else if (folderEntry instanceof ViewEntry) {
	    ri = ((ViewEntry)folderEntry).getResourceInfo();
	    mt = ri.getResourceMIMETypeRef(); 

	  } else if (folderEntry instanceof LinkEntry) {
	    ResourceLink rl = ((LinkEntry)folderEntry).getResourceLink();
	    mt = rl.getCachedResourceMIMEType();
	    ri = new ResourceInfo(rl.getCachedResourceName(), 
			          rl.getResourceDescription(),
			          "guest", "guest",
				  mt
				  );
            ri.setNewResourceId(rl.getResourceReferenceRef().getResourceId());
	    ri.cacheProjectId(rl.getResourceReferenceRef().getProjectId());
	    ri.cacheServerId(rl.getResourceReferenceRef().getServerId());
	  }


	  if (mt != null) {
            String mt_ty = mt.getMajorType();
            if (mt_ty.equalsIgnoreCase("image")) {
              isBackgroundPicture = true;
            }
	  }
	} catch(Exception e) {
	  e.printStackTrace();
    	}
      }
    }


    // Dropping exactly one image onto the map itself sets the map background at once, without the
    // add-resources dialog, and returns after posting the style change. If building the style
    // throws, the catch does not return, so the drop falls through to the normal dialog flow.
    if (isBackgroundPicture && (artme._ge instanceof GraphicalConceptMap)) {
      try {
        final ExtIcon icon = getImage(ri);

        if (icon == null) {
          CoreOptionPane.showMessage(
	          artme._cmc.getContainingCoreWnd(),
	          _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
	          _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
	          1
	          );
	  return;
        }


        final ObjectId actId = new ObjectId();
        StyleSheet ss = artme._ge.getStyleSheet();
        if (ss == null) ss = artme._cmc.getGraphicalConceptMapRef().getStyleSheet();

        final CMapAddStylesEvt sse = new CMapAddStylesEvt(_thisMod);
        sse._cmapComp = artme._cmc;
        sse._actionId = actId;
        sse._ge = artme._ge;
        sse._styles = new StyleSheet();

        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap", icon);
        // The bitmap's far corner is its existing top-left corner in the map's style sheet plus
        // the icon size; a missing x1 or y1 counts as 0. With x1 = 40 and an icon 200 wide, x2
        // becomes 240.
        final Integer _X1 = (Integer)artme._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
        final int X1 = (_X1 != null) ? _X1.intValue() : 0;
        final Integer _Y1 = (Integer)artme._cmc.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
        final int Y1 = (_Y1 != null) ? _Y1.intValue() : 0;

        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(X1 + icon.getIconWidth()));
        sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(Y1 + icon.getIconHeight()));

        // The draw mode is read from the element's own style sheet, or the map's when the element
        // has none. It is overwritten only when absent or equal to 1; any other value the user set
        // is kept.
        final Integer _drawMode = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
        if (_drawMode == null || _drawMode.intValue() == 1) {
	  sse._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", new Integer(2));
        }
        try {
	  _core.postModuleEvt(sse);
        } catch(Exception e) {
	  System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
	  e.printStackTrace();
        }
        return;
      } catch (Exception e) {
	e.printStackTrace();
      }
    }

    // Added resources are placed using the server and project ids cached in the map's own resource
    // info.
    ResourceInfo ri2 = artme._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

    final AddResourcesEvt are = new AddResourcesEvt(
                      _thisMod, 
		      artme._folderEntries, 
		      ri2.getCachedServerId(),
		      ri2.getCachedProjectId(),
		      false,
		      true,
		      false,
		      artme._cmc.getContainingCoreWnd()
		    );

    // Tells the dialog that the single dropped item is an image that may be offered as a
    // background.
    are._bBackgroundCapable = isBackgroundPicture;
	    

    final String labelStr;
    // The dialog title needs a node label. A resource group uses its owning node's label; any
    // other element, including the map itself, ends the handler here without showing the dialog.
    if (artme._ge instanceof GraphicalNode) {
      labelStr = ((GraphicalNode)artme._ge).getNodeLabel();
    } else if (artme._ge instanceof GraphicalResourceGroup) {
      labelStr = ((GraphicalResourceGroup)artme._ge).getGraphicalNodeRef().getNodeLabel();
    } else {
      return;
    }

    // Line breaks in a multi-line label become single spaces so the dialog title stays on one
    // line. "\r\n" is replaced first so a CRLF pair yields one space, not two: "Big\r\nIdea"
    // becomes "Big Idea".
    final String argStrCleaned = labelStr.replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ");
    final String title = _i18N.getString("AddingResourceLinks_Title", new String[] {argStrCleaned});

    are._title = title;

    EventSynchronizer synchronizer = new EventSynchronizer(_core, _thisMod);
    synchronizer.addEventToPost(are);
    synchronizer.addExpectedReplyEvent(new AddResourcesRepEvt());
    synchronizer.setNrExpectedReplies(1);
    synchronizer.setTimeout(-1);

    synchronizer.go(0L, 17);

    AddResourcesRepEvt arre = (AddResourcesRepEvt)synchronizer.getReplyEvent();



    // The user chose to use the dropped item as a background. ri still holds the info built from
    // the single entry above. Only concept and linking-phrase nodes accept it; each replaces the
    // draw mode with 5 only when it is absent or 1.
    if (arre._UseAsBackground) {
      try {
        final ExtIcon icon = getImage(ri);

        if (icon == null) {
          CoreOptionPane.showMessage(
	        artme._cmc.getContainingCoreWnd(),
	        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Title"),
	        _i18N.getString("ErrorMsg_Background_Selection_Image_Null_Message"),
	        1
	        );
	  return;
        }


        final ObjectId actId = new ObjectId();
        StyleSheet ss = artme._ge.getStyleSheet();
        if (ss == null) ss = artme._cmc.getGraphicalConceptMapRef().getStyleSheet();

        final CMapAddStylesEvt sse = new CMapAddStylesEvt(_thisMod);
        sse._cmapComp = artme._cmc;
        sse._actionId = actId;
        sse._ge = artme._ge;
        sse._styles = new StyleSheet();

	if (artme._ge instanceof GraphicalConcept) {
          sse._styles.put("nlk.base.graphicalconcept.background.bitmap", icon);

          final Integer _drawMode = (Integer)ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
          if (_drawMode == null || _drawMode.intValue() == 1) {
	    sse._styles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
          }
	} else if (artme._ge instanceof GraphicalLinkingPhrase) {
          sse._styles.put("nlk.base.graphicallinkingphrase.background.bitmap", icon);
          final Integer _drawMode = (Integer)ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
          if (_drawMode == null || _drawMode.intValue() == 1) {
	    sse._styles.put("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode", new Integer(5));
          }
	} else {
          System.out.println("***>>> Unable to place the background image. Drop was not on a know Node type.");
	  return;
	}

        try {
          _core.postModuleEvt(sse);
        } catch(Exception e) {
          System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
          e.printStackTrace();
        }
        return;
      } catch (Exception e) {
	e.printStackTrace();
	return;
      }

    } else if (arre._resourceIdentities != null && arre._resourceIdentities.size() > 0) {

      // A resource-group target is replaced by its owning node, so new links attach to that node's
      // groups.
      if (artme._ge instanceof GraphicalResourceGroup) {
        artme._ge = ((GraphicalResourceGroup)artme._ge).getGraphicalNodeRef();
      }

      if (artme._ge instanceof GraphicalNode) {
	  
	GraphicalNode gnr = (GraphicalNode)artme._ge;
	ObjectId gcmrId = gnr.getGraphicalContainerId();

	// Indexes this node's existing graphical groups in the current container by icon name. A group
	// whose graphical representation cannot be fetched is printed and left out, and a repeated
	// icon name keeps the last group seen.
	Hashtable hash = new Hashtable(5);

	for (Enumeration e = gnr.getNodeRef().getAllResourceGroupRefs(); e.hasMoreElements();) {
          ResourceGroup rg = (ResourceGroup)e.nextElement();
          try {
            GraphicalResourceGroup grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcmrId);
	    hash.put(grg.getIconName(), grg);
	  } catch(Exception ex) {
	    ex.printStackTrace();
	  }
	}

	// One action id is shared by every group and link added for this drop.
	ObjectId actionId = new ObjectId();

        for (int i = 0; i < arre._resourceIdentities.size(); i++) {
          ResourceIdentity ident = (ResourceIdentity)arre._resourceIdentities.elementAt(i);

          GraphicalResourceGroup grg = (GraphicalResourceGroup)hash.get(ident._rgStr);
          // A group is created the first time an icon name appears and is stored in the table, so
          // later identities with the same name join it instead of creating another.
          if (grg == null) {
            // create a new ResourceGroup
            ResourceGroup rg = new ResourceGroup();
	    rg.setNodeRef(gnr.getNodeRef());

    	    GraphicalResourceGroup rgRef = new GraphicalResourceGroup(rg, gnr);
            rgRef.setIconName(ident._rgStr);

            rg.addGraphicalRepRef(gnr.getGraphicalConceptMapRef(), rgRef);

	    CMapAddResourceGroupEvt acgre = new CMapAddResourceGroupEvt(_thisMod);
	    acgre._actionId = actionId;
	    acgre._bTransient = true;
	    acgre._cmapComp = artme._cmc;
	    acgre._ge = rgRef;

            try {
              _core.postModuleEvt(acgre);

            } catch(Exception e) {
              System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
              e.printStackTrace();
            }
	    hash.put(rgRef.getIconName(), rgRef);
          }

          // An identity without a prepared link must carry resource info. Otherwise the exception
          // ends the loop, and links posted for earlier identities stay added.
          if (ident._link == null) {
	    if (ident._resourceInfo == null) {
	      throw new NullPointerException("ident._link && ident._resourceInfo!");
	    }

            ResourceInfo identRi = ident._resourceInfo;

            ResourceReference rr = new ResourceReference(
			      identRi.getCachedServerId(),
			      identRi.getCachedProjectId(),
			      identRi.getResourceId()
			    );

	    GetFolderPathToResourceEvt gfptre = new GetFolderPathToResourceEvt(
			      _thisMod,
			      identRi.getCachedServerId(),
			      identRi.getCachedProjectId(),
			      identRi.getResourceId(),
			      "guest", "guest"
			    );

	    // The synchronizer from the dialog step is reused, so its previous event and reply must be
	    // cleared first.
	    synchronizer.reset();
            synchronizer.addEventToPost(gfptre);
            synchronizer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);

            synchronizer.go(0L, 17);

            GetFolderPathToResourceRepEvt gfpr = (GetFolderPathToResourceRepEvt)synchronizer.getReplyEvent();

	    // A failed folder-path lookup is only printed; the link is still built with whatever
	    // folder path the reply holds.
	    if (gfpr._exception != null) {
              gfpr._exception.printStackTrace();
	    }

	    // for an x-nlk-alias resource the MIME type of the alias target is used

            MIMEType folderRepMimeType = identRi.getResourceMIMETypeRef();
        
            if (folderRepMimeType.getMajorType().equals("x-nlk-alias")) {
              folderRepMimeType = (MIMEType)identRi.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
            }

            ident._link = new ResourceLink(
	  		      rr,
		              ident._label,
		              identRi.getResourceDescription(),
		              identRi.getResourceName(),
		              folderRepMimeType,
			      gfpr._folderPath
			    );

          }

          final ResourceLink rl = ident._link;

	  // Looked up again because the group may have been created just above.
	  GraphicalResourceGroup rgRef = (GraphicalResourceGroup)hash.get(ident._rgStr);

	  rl.setResourceGroupRef(rgRef.getResourceGroupRef());

    	  GraphicalResourceLink grlr = new GraphicalResourceLink(rl, ident._link.getCachedResourceMIMEType());
	  grlr.setGraphicalResourceGroupRef(rgRef);

          CMapAddResourceLinkEvt arle = new CMapAddResourceLinkEvt(_thisMod);
          arle._actionId = actionId;
          // Whether the link addition is transient depends on the link's MIME type.
          arle._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
          arle._cmapComp = artme._cmc;
          arle._ge = grlr;

          try {
            _core.postModuleEvt(arle);
          } catch(Exception e) {
            e.printStackTrace();
          }
        }

      } else System.out.println("Not a gNode!!!");
    }
  }

  /**
   * The popup's New/Cmap entry runs the same path as File/NewMap.
   */
  public void handleFBPopupMenuItemChosenEvents(MenuItemChosenEvt evt) {
    if (evt.menuSpec.equalsIgnoreCase("New/Cmap")) {
      handleFBMenuItemChosenEvents(new MenuItemChosenEvt("File/NewMap", null));
    }
  }

  /**
   * Creates and shows a new empty map, or exports the selected stored map to a JPEG file.
   */
  public void handleFBMenuItemChosenEvents(MenuItemChosenEvt evt) {
    if (evt.menuSpec.equalsIgnoreCase("File/NewMap")) {
	  final ConceptMap map = new ConceptMap();

	  final GraphicalConceptMap gcm = new GraphicalConceptMap(map);
	  StyleSheet styles = new StyleSheet();

	  // Copies the default sheet's own non-null entries into a fresh sheet, so styling the new map
	  // never writes into the shared static default. The parent sheet is shared by reference, not
	  // copied.
	  for (Enumeration e = defaultStyleSheet.getAllKeys(); e.hasMoreElements();) {
	    String key = (String)e.nextElement();
	    Object value = defaultStyleSheet.get(key);
	    if (value != null) {
	      styles.put(key, value);
	    }
	  }

	  if (defaultStyleSheet.getParent() != null) {
	    styles.setParent(defaultStyleSheet.getParent());
	  }

	  gcm.setStyleSheet(styles);

          try {
	    gcm.setCanvasWidth(500);
	    gcm.setCanvasHeight(500);
	  } catch(Exception e) {
	    System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	    e.printStackTrace();
	  }

	  ResourceInfo resourceInfo;
	  resourceInfo = new ResourceInfo(
				      map, 
				      "" + _i18N.getString("Default_New_Map_Prefix") + " " + (mapNum++),
				      _i18N.getString("Default_New_Map_Description"),
				      _i18N.getString("Default_New_Map_Owner"),
				      _i18N.getString("Default_New_Map_Creator"),
				      new MIMEType("x-cmap", "x-storable")
				   );
	  resourceInfo.putTrans("SAVED_ONCE", new Integer(0));
          map.setResourceInfoRef(resourceInfo);

	  // These "0" ids remain if the selection query throws, so a new map still opens.
	  GetSelectedViewNodeRepEvt gsvnre = new GetSelectedViewNodeRepEvt();
	  gsvnre._folderId = new ObjectId("0");
	  gsvnre._serverId = new ObjectId("0");

	  try {

	    GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
	    EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
	    synchronizer.addEventToPost(gsvne);
	    synchronizer.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
	    synchronizer.setNrExpectedReplies(1);
	    synchronizer.setTimeout(-1);

	    synchronizer.go(0L, 17);

	    gsvnre = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();
          } catch(Exception e) {
            System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	    e.printStackTrace();
	  }



	  resourceInfo.cacheServerId(gsvnre._serverId);
	  // The project id is the selected folder id when the selection is a non-folder item that has
	  // one; otherwise it is the selected resource id.
	  if (gsvnre._folderId != null && !gsvnre._isFolder) {
	    resourceInfo.cacheProjectId(gsvnre._folderId);
	  } else {
	    resourceInfo.cacheProjectId(gsvnre._resourceId);
	  }
          // User info replaces the localized default owner and creator only for fields that are
          // non-null.
          CMapSettings c_settings = (CMapSettings)_core.getAppSettings();
          if (c_settings != null) {
            UserInfo ui = (UserInfo)c_settings.get("userInfo");
            if(ui != null) {
              if(ui.getName() != null) {
                resourceInfo.setResourceCreator(ui.getName());
                resourceInfo.setResourceOwner(ui.getName());
                resourceInfo.put(ResourceInfo.CMAP_AUTHOR_KEY, ui.getName());
              }
              if(ui.getEmail() != null) {
                resourceInfo.put(ResourceInfo.CMAP_EMAIL_KEY, ui.getEmail());
              }
              if(ui.getOrganization() != null) {
                resourceInfo.put(ResourceInfo.CMAP_ORGANIZATION_KEY, ui.getOrganization());
              }
            }
          }

	  ShowResourceInWnd_Res_ResInfoEvt shriwe = new ShowResourceInWnd_Res_ResInfoEvt(this);
	  shriwe.resource = map;
	  shriwe.resInfo = resourceInfo;
          shriwe.viewHints = "FolderBrowser";

          try {
            _core.postModuleEvt(shriwe);

          } catch(Exception e) {
            System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
            e.printStackTrace();
          }

    } else if (evt.menuSpec.equalsIgnoreCase("File/ExportCMapToImage")) {
	    System.out.println("***>>> Get handle to the currently selected resource in the view.");

	    GetSelectedViewNodeRepEvt gsvnre = new GetSelectedViewNodeRepEvt();
	    gsvnre._folderId = new ObjectId("0");
	    gsvnre._serverId = new ObjectId("0");

	    try {
	      GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
	      EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
	      synchronizer.addEventToPost(gsvne);
	      synchronizer.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
	      synchronizer.setNrExpectedReplies(1);
	      synchronizer.setTimeout(-1);

	      synchronizer.go(0L, 17);

	      gsvnre = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();

	      System.out.println("***>>> serverID = " + gsvnre._serverId);
	      System.out.println("***>>> folderID = " + gsvnre._folderId);
            } catch(Exception e) {
              System.out.println("stack trace in CMapEditMod::handleFBMenuItemChosenEvents");
	      e.printStackTrace();
	    }

	    if (gsvnre._isFolder) {
	      System.out.println("***>>> A server is selected.");
	      return;
	    }
	    // Only maps stored as x-cmap/x-storable, compared case-insensitively, are exported.
	    if (!gsvnre._resourceInfo.getResourceMIMETypeRef().toString().equalsIgnoreCase("x-cmap/x-storable")) {
	      System.out.println("***>>> Non CMapResource mt = " + gsvnre._resourceInfo.getResourceMIMETypeRef().toString());
	      return;
	    }

	    System.out.println("***>>> Okay Now load the selected Resource.");
	    GetResourceReaderRepEvt grrre = null;
	    GetResourceReaderEvt grre = new GetResourceReaderEvt(
			    this, 
			    gsvnre._serverId,
			    gsvnre._folderId,
			    gsvnre._resourceId,
			    "guest",
			    "guest",
			    null
			   );

	    try {
	      EventSynchronizer synchronizer = new EventSynchronizer(_core, _thisMod);
	      synchronizer.addEventToPost(grre);
	      synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
	      synchronizer.setNrExpectedReplies(1);
	      synchronizer.setTimeout(-1);

	      synchronizer.go(0L, 17);

	      grrre = (GetResourceReaderRepEvt)synchronizer.getReplyEvent();

	      System.out.println("***>>> Got the GetResourceReaderRepEvt");
	    } catch (Exception e) {
	    }

	    // Any exception from the reader request leaves grrre null, which ends the export the same
	    // way as an error reply.
	    if (grrre == null || grrre._exception != null) {
	      System.out.println("***>>> Error Openting Resource.");
	      return;
	    }

	    System.out.println("***>>> Okay now Read the resource into memory.");

	    try {
              ConceptMap cMap = (ConceptMap)grrre._resourceReader.readResource();
              GraphicalConceptMap gcm = (GraphicalConceptMap)cMap.getSelectedGraphicalRepRef();
              System.out.println("***>>> Okay now save the Resource to an image file.");
              // The image file is named after the resource with ".jpg" appended: "Map 1" becomes
              // "Map 1.jpg".
              SimpleCMapComp.exportMapToImageFile(gcm, cMap.getResourceInfoRef().getResourceName() + ".jpg", 90);
	    } catch(Exception e) {
        e.printStackTrace();
	    }
    }
  }


	
	 //map comp w/ focus currently
			// entity mcomp or edit mode midrag, if any
	
	
	
	//Zoom to Fit in Window Zoom Combo Box selection value
	protected String FitInWindow = null;
	protected KeyStroke _ZoomFitInWndShortCut = null; 


	/**
	 * Handles key presses on a concept map component
	 * 
	 * @param evt A CMapKeyPressedEvt
	 */
	public void hndlCMapKeyPressedEvent(CMapKeyPressedEvt evt) {
		
		// Each mode handles its own keys; any key not listed for the current mode is ignored.
		if(_EditMode == 0){
			
			CMapEntityEvt M_evt = null; //media edit evt ref
			boolean bSend = false;
			
			switch(evt._kevt.getKeyCode()){
			case KeyEvent.VK_DELETE:
			case KeyEvent.VK_BACK_SPACE:
				// Backspace always deletes, but Delete deletes only with a modifier held; plain
				// Delete returns before the resource link popup is hidden.
				if(KeyEvent.VK_DELETE != evt._kevt.getKeyCode() || evt._kevt.getModifiers() != 0){
					// The cut copy and the delete share one action id so both carry the same id.
					ObjectId actionId = new ObjectId();
					// Shift+Delete without Ctrl copies the selection before it is deleted.
					if (KeyEvent.VK_DELETE == evt._kevt.getKeyCode() && evt._kevt.isShiftDown() && !evt._kevt.isControlDown()) {
						System.out.println("\r\n***>>> Posting a Cut Event because of Shift+Delete." + "\r\n");
						//We can cut the components to the Clipboard before we delete them.
	                    CMapCopySelectedEvt ncse = new CMapCopySelectedEvt(_thisMod);
	                    ncse._actionId = actionId;
	                    ncse._cmapComp = evt._cmapComp;
						try {
							_core.postModuleEvt(ncse);
						} catch(Exception xc) {
			               System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
			               xc.printStackTrace();
						}
					}
					if(_currentGe instanceof GraphicalResourceGroup){
						M_evt = new CMapDeleteResourceGroupEvt(_thisMod);
						((CMapDeleteResourceGroupEvt)M_evt)._ge = _currentGe;
					}
					else if(_currentGe instanceof GraphicalResourceLink){
						GraphicalResourceLink gre = (GraphicalResourceLink)_currentGe;
						// Deleting the last link of a group deletes the whole group, so no empty
						// group is left.
						if(gre.getGraphicalResourceGroupRef() != null && gre.getGraphicalResourceGroupRef().getResourceGroupRef().getResourceLinkCount() <= 1){
							M_evt = new CMapDeleteResourceGroupEvt(_thisMod);
							((CMapDeleteResourceGroupEvt)M_evt)._ge = gre.getGraphicalResourceGroupRef();
						}
						else {
							M_evt = new CMapDeleteResourceLinkEvt(_thisMod);
							((CMapDeleteResourceLinkEvt)M_evt)._ge = _currentGe;
						}
					}
					else M_evt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
					if(M_evt != null){
						try {
							M_evt._actionId = actionId;
							M_evt._cmapComp = evt._cmapComp;
							_core.postModuleEvt(M_evt);
						} catch(Exception xc) {
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							xc.printStackTrace();
						}
						// Set even if posting failed, so the resource link popup is still hidden.
						bSend = true;
					}
				}
				else {
					System.out.println("\r\n***>>> Ignoring Delete KeyPress.\r\n");
					return;
				}
				break;
			case KeyEvent.VK_TAB:
				if(evt._kevt.isShiftDown()){
				}
				else {
					
				}
				break;

			case KeyEvent.VK_UP:
			case KeyEvent.VK_DOWN:
			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_PAGE_UP: //pass thru
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_END:
			case KeyEvent.VK_SHIFT:
			case KeyEvent.VK_CONTROL:
			case KeyEvent.VK_ALT:
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				break;
			// Util/Logistical ops
			case KeyEvent.VK_INSERT:

				if(evt._kevt.isControlDown() && !evt._kevt.isShiftDown()){
					CMapCopySelectedEvt cse = new CMapCopySelectedEvt(_thisMod);
					cse._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(cse);
					} catch(Exception ee) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ee.printStackTrace();
						
					}
					bSend = true;
				}
				else if(!evt._kevt.isControlDown() && evt._kevt.isShiftDown()){
					CMapPasteFromClipboardEvt pe = new CMapPasteFromClipboardEvt(_thisMod);
					pe._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(pe);
					} catch(Exception ee) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ee.printStackTrace();
						
					}
					bSend = true;
				}
				break;

			default:
				//Zoom Combo Box keyboard shortcut handler
				if(_ZoomFitInWndShortCut != null && evt._kevt.getKeyCode() == _ZoomFitInWndShortCut.getKeyCode() 
						&& (evt._kevt.getModifiers() + evt._kevt.getModifiersEx()) == _ZoomFitInWndShortCut.getModifiers())
				{
					boolean bZoomComboFound = false;
					//GET the CoreWnds Toolbar and find the control.
					CoreWnd cw = evt._cmapComp.getContainingCoreWnd();
					Enumeration props = cw.getToolBarItems();
					CoreWnd.ToolbarCompInfo tbci = null;
					while(props.hasMoreElements()){
						tbci = (CoreWnd.ToolbarCompInfo)props.nextElement();
						if(tbci.comp instanceof ZoomComboBox){
							bZoomComboFound = true;
							break;
						}
					}
					if(bZoomComboFound){
						ZoomComboBox zcb = (ZoomComboBox)tbci.comp;
						zcb.setSelectedItem(FitInWindow);
						// Returns early, so the key neither starts a text edit nor hides the
						// resource link popup.
						return;
					}
				}
				//fall thru
				if(!evt._kevt.isAltDown() && !evt._kevt.isControlDown() && !evt._kevt.isMetaDown()){
					Enumeration eles = evt._cmapComp.getSelectedGraphicalEntitys();
					Object ge = null;
					if(eles.hasMoreElements()) {
						ge = eles.nextElement();
					}
					if(ge != null && !eles.hasMoreElements()){ //only one currently selected
						
						// An expanded big node is not edited from here.
						if(ge instanceof GraphicalNode && (!((GraphicalNode)ge).isExpanded() 
							|| !((GraphicalNode)ge).getNodeRef().isBigNode())) //can't start editing too big a node here
						{
							CMapStartTextEditNodeEvt edit = new CMapStartTextEditNodeEvt(_thisMod);
							edit._ge = (GraphicalEntity) ge;
							edit._cmapComp = evt._cmapComp;
							edit._kevt = evt._kevt;
							// Cached so the Escape branch of mode 1 stops the same entity on the
							// same component.
							_currentGe = edit._ge;
							_currentCMC = edit._cmapComp;
							try {
								_core.postModuleEvt(edit);
							} catch(Exception ce) {
								System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
								ce.printStackTrace();
							}
							changeCaseMenuEnableCheck(evt._cmapComp.getContainingCoreWnd());
							_EditMode = 1;
						}
					}
				}
				break;
			}
			
			// Only delete, copy and paste set bSend; modes 14 and 15 are reset only when the
			// resource link popup exists.
			if(bSend){ //catch the display hide here...
				CMapHideResourceLinksEvt dre = null;	
				if (null != evt._cmapComp.getResourceGroupLinksPopup())
				{
					dre = new CMapHideResourceLinksEvt(_thisMod);
					dre._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(dre);
					} catch(Exception ieee) {
						ieee.printStackTrace();
					}
					if(_EditMode == 15 || _EditMode == 14){
							_EditMode = 0;
					}
				}
			}
		} else if( _EditMode == 6 || _EditMode == 7) { // startConnection or dragging endpoint in progress
			//if esc cancel it
			if(evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE){
				CMapStopNewConnectionEvt sce = new CMapStopNewConnectionEvt(_thisMod);
				sce._ge = _currentGe; //GraphicalConnection
				sce._cmapComp = _currentCMC;
				sce._iReason = 0; //cancel it
				try {
					_core.postModuleEvt(sce);
				} catch(Exception sb) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					sb.printStackTrace();
					
				}

				// Clearing all state sends the next key back to the idle branch.
				_EditMode = 0;
				_currentGe = null;
				_currentCMC = null;
				_currentCMCInFocus = null;
			}
		} else if (_EditMode == 13){
			if (evt._kevt.getKeyCode() == KeyEvent.VK_ENTER) {
				// Mode 13 requires _currentCMC to be set; Enter keeps the new background position.
				_currentCMC.bRepositioningBackground = false;
				if (_lastCursor != Cursor.DEFAULT_CURSOR) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				//Adjust the background menu items.
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				}
				catch(Exception exc) {
		               exc.printStackTrace();
				}
				
				// Only the four bitmap bounds go into a fresh StyleSheet, with _bModifyDefault
				// false, under the action id stored in _actionId.
				CMapAddStylesEvt am = new CMapAddStylesEvt();
				am._ge = _currentCMC.getGraphicalConceptMapRef();
				am._cmapComp = _currentCMC;
				am._bModifyDefault = false;
				am._actionId = _actionId;
				am._styles = new StyleSheet();
				int ix1,iy1,ix2,iy2;
				// A missing bound takes a default, so a map with none of these keys posts (0, 0,
				// 100, 100).
				Integer pval = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				if(pval != null){
					ix1 = pval.intValue();
				}
				else ix1 = 0;
				pval = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				if(pval != null){
					iy1 = pval.intValue();
				}
				else iy1 = 0;
				pval = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
				if(pval != null){
					ix2 = pval.intValue();
				}
				else ix2 = 100;
				pval = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
				if(pval != null){
					iy2 = pval.intValue();
				}
				else iy2 = 100;
				am._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ix1));
				am._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(iy1));
				am._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ix2));
				am._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(iy2));
		  		try {
		               _core.postModuleEvt(am);
		        } catch(Exception ox) {
		               System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
		               ox.printStackTrace();
		         	}
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
			}
			else if (evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE) { //esc
				//reset
				_currentCMC.bRepositioningBackground = false; //flag just turn off.
				if (_lastCursor != Cursor.DEFAULT_CURSOR) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				}
				catch(Exception exc) {
		               exc.printStackTrace();
	  		    }
				//undo, so fire the undo event on the _cmapComp using the data stored in the UNDO_ENTRIES GraphicalConceptMap trans.
				Vector vPreActions = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				// When UNDO_ENTRIES is absent or empty nothing is undone, but the mode is still
				// reset.
				if(vPreActions != null && !vPreActions.isEmpty()) 
					this.handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, vPreActions, "Edit/Undo", "UNDO_ACTION");
                _currentGe = null;
                _currentCMC = null;
                _EditMode = 0;
			}
		} else if(_EditMode == 1){ //text editing
			
			CMapEntityEvt M_evt = null; 
			
			switch(evt._kevt.getKeyCode()){
			
			case KeyEvent.VK_ESCAPE:
				CMapStopTextEditNodeEvt stop = new CMapStopTextEditNodeEvt(_thisMod);
				stop._ge = _currentGe;
				stop._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(stop);
				} catch(Exception dc) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					dc.printStackTrace();
					
				}
				changeCaseMenuEnableCheck(stop._cmapComp.getContainingCoreWnd());
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
				break;
					
			case KeyEvent.VK_DELETE:
				// While text editing, only Shift+Delete without Ctrl cuts the selection; the mode
				// stays 1 afterwards.
				if(evt._kevt.isShiftDown() && !evt._kevt.isControlDown()){
					ObjectId actionId = new ObjectId();
                    CMapCopySelectedEvt cse = new CMapCopySelectedEvt(_thisMod);
                    cse._actionId = actionId;
                    cse._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(cse);
					} catch(Exception xx) {
		               System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
		               xx.printStackTrace();
					}
					//issue delete
					M_evt = new CMapDeleteSelectedEntitiesEvt(_thisMod);
					M_evt._actionId = actionId;
					M_evt._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(M_evt);
					} catch(Exception nd) {
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						nd.printStackTrace();
						
					}
				}
				break;
				
			// Unlike the idle branch, copy and paste here do not hide the resource link popup.
			case KeyEvent.VK_INSERT:
				if(evt._kevt.isControlDown() && !evt._kevt.isShiftDown()){
					CMapCopySelectedEvt cse = new CMapCopySelectedEvt(_thisMod);
					cse._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(cse);
					} catch(Exception ee) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ee.printStackTrace();
						
					}
				}
				else if(!evt._kevt.isControlDown() && evt._kevt.isShiftDown()){
					CMapPasteFromClipboardEvt pe = new CMapPasteFromClipboardEvt(_thisMod);
					pe._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(pe);
					} catch(Exception ee) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ee.printStackTrace();
						
					}
				}
				break;

			default:
			}
		}	
	}
	
	/**
	 * Adds the Edit menu and its Delete item for the window type and registers for its menu item events
	 * 
	 * @param evt The CMapAddEditMenusEvt
	 */
    public void hndlAddEditMenusEvt(CMapAddEditMenusEvt evt){
            try {
                   // Priority passed when registering for Edit/Delete.
                   int evtPriority = 17;
                   boolean bDidIt = false;
                   String wtypes[] = _core.getWndTypes();
                   for(int ii=0;ii<wtypes.length;ii++){
                         if(wtypes[ii].equalsIgnoreCase(evt._wndType)){
                                bDidIt = true;
                                break;
                         }
                   }
                   // Nothing is added for a window type the core does not know.
                   if(!bDidIt) return;
                   // A failure adding the Edit menu is caught here, so the Delete item and
                   // separator are still added.
                   try {
                          core.base.MenuParams param = new core.base.MenuParams("Edit", 1000, KeyEvent.VK_E);
                          _core.addWndMenu(this, evt._wndType, "Edit", param);
                   }
                   catch(Exception x) {
                          System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
                          x.printStackTrace();
                   }
                   MenuItemParams params = new MenuItemParams("Delete", 10000, KeyEvent.VK_D);
                   _core.addWndMenuItem(this, evt._wndType, "Edit/Delete", params);

                   //add sep at bottom of Edit Menu ...
                   MenuSeparatorParams sps = new MenuSeparatorParams(20000);
                   _core.addWndMenuItem(this, evt._wndType, "Edit/-", sps);
                   
                   //then re/register for the appropriate events
                   _core.registerForWndMenuItemEvt(this, evt._wndType, "Edit/Delete", new MenuItemChosenEvt(), this, "handleMenuItemChosenEvents",evtPriority);
	      } 
	      catch(Exception xx) {
	             System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
	             xx.printStackTrace();
	      }
    }
    
    /**
     * If this popup[file browser] requests the new menu get map, copy our map impl entry
     * @param evt The PopupOpeningEvt
     */
    public void hndlFBPopupOpenEvts(PopupOpeningEvt evt) {
		CoreWnd cw = evt._corePopup.getComponentsWindow();
		try {
			// The popup's New/Cmap item follows the window's File/NewMap enable vote.
			boolean bNewMapEnabledVote = cw.getMenuItemEnableVote(_thisMod, "File/NewMap");
			evt._corePopup.setMenuItemEnableVote(_thisMod, "New/Cmap", bNewMapEnabledVote);
		} catch(Exception e) {
			System.out.println("stack trace in CMapEditMod::hndlFBPopupOpenEvts");
			e.printStackTrace();
		}
	}
    
    protected boolean bPopupVisible = false;
    
    public void hndlPopupClosingEvts(PopupClosingEvt pce){
    	bPopupVisible = false;
    }
    
    public void hndlPopupOpenEvts(PopupOpeningEvt evt) {
    	
    	// Both no-selection popups copy the window's LassoSelection state, but only for CMapWnd
    	// windows.
    	if(evt._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionNoBackgroundPopup") || 
    			evt._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionBackgroundPopup")){
    		//bake whether the window still has the lasso capability in this popup.
        	CoreWnd cw = evt._corePopup.getComponentsWindow();
        	if(cw instanceof CMapWnd){
        		boolean actionItem = false;
	      		try {
					actionItem = cw.getMenuItemState(this, "Edit/LassoSelection");
					evt._corePopup.setMenuItemState(this, "LassoSelection", actionItem );
				} catch (core.exception.InvalidMenuItemXcp e) {
					e.printStackTrace();
				} catch (InvalidModuleXcp e) {
					e.printStackTrace();
				}	//set the menu item state of the protected popup 
        	}
    	}
    	
    	if(evt._corePopup.getContainerType().equalsIgnoreCase("CMapWndConnectionPopup")){
    		try {
    		// The control point items are enabled only when the cached mouse position falls in the
    		// selectable area of the current connection; otherwise inside that test, the votes are
    		// left unchanged.
    		if(this._currentGe != null && _currentCMC != null && _currentGe instanceof GraphicalConnection && _lastMousePos != null){ 
    			// The cached position is in component coordinates and must be converted before the
    			// hit tests.
    			Point p = _currentCMC.ComponentToMap(_lastMousePos);
    			boolean bOK = ((GraphicalConnection)_currentGe).isPtInSelectableArea(_currentCMC.getDrawingContext(), p.x, p.y);
    			if(bOK){
		    		//enable add
		    		evt._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd", true);
		    		// -1 means no control point lies under the pointer, so Remove is disabled.
		    		if(-1 != ((GraphicalConnection)_currentGe).isPtSelectingCtrlPoint(_currentCMC.getDrawingContext(), p.x, p.y)) //find the cont pt that was clicked on so we can delete it
		    			//enable remove
		    			evt._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", true);
		    		else
		    			evt._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
    			}
    		}
    		else {
    			//disable control point popup menu items
    			evt._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd", false);
    			evt._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
    		}     			
    		}
    		catch(Exception e) {
    			e.printStackTrace();
    		}
    	}
    	else {
    		//Recheck if Clipboard Content is still Pastable.
    		try	{
       			// Every other popup rechecks whether the clipboard can be pasted; any exception,
       			// including a popup component that is not a CMapComponent, leaves the vote as it
       			// was.
       			evt._corePopup.setMenuItemEnableVote(_thisMod, "Paste", ((CMapComponent)(evt._corePopup.getPopupComponent())).isItemOnClipboardPastable());
    		}
    		catch (Exception exc) {
    		}
    	}
    	//If this popup[by the name of the container type] and current selected items say so, enable the
    	//MergeNodes menu item while this is being shown
    	if(evt._corePopup.getContainerType().equalsIgnoreCase("CMapWndMultipleEntitiesPopup")) {
    		// Counts the selection of the component last cached in _currentCMC, not the popup's
    		// own component.
    		if(this._currentCMC != null){
   	    	 	int iConceptCount = 0;
   	    	 	int iLinkCount = 0;
   	    	 	GraphicalEntity ge = null;
   	    	 	Enumeration eles = _currentCMC.getSelectedGraphicalEntitys();
   	    	 	while(eles.hasMoreElements()){
   	    	 		ge = (GraphicalEntity)eles.nextElement();
   	    	 		if(ge instanceof GraphicalConcept) iConceptCount++;
   	    	 		else if(ge instanceof GraphicalLinkingPhrase) iLinkCount++;
   	    	 	}
   	    	 	try {
	   	    	 	// Merging needs two or more concepts or two or more linking phrases; one of
	   	    	 	// each is not enough.
	   	    	 	if(iConceptCount > 1 || iLinkCount > 1){ //enable merge nodes menu item
	   	    	 		evt._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", true);
	   	    	 	}
	   	    	 	else
	   	    	 		evt._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", false);
   	    		}
   	    	 	catch(Exception e) {
      			e.printStackTrace();
   	    	 	}
   	    	 }
    	} //end multiple selected items popupcase
    }


	

	
	

	

	public void editEntityStyles(CMapComponent cmapComp, CoreWnd pwObj) {

		Enumeration eSel = cmapComp.getSelectedGraphicalEntitys();
		Vector vSelEnt = new Vector(10);
		while(eSel.hasMoreElements()) {
			vSelEnt.addElement((GraphicalEntity)eSel.nextElement());
		}

		CMapEditStylesDLG esd = new CMapEditStylesDLG(pwObj, "Editing Styles", true);
		esd.setGraphicalEntities(vSelEnt);
		esd.setVisible(true);
		if(esd.bOk) {
			int ignCnt = 0;
			for (int ii=0; ii<vSelEnt.size(); ++ii) {
				GraphicalEntity ge = (GraphicalEntity) vSelEnt.elementAt(ii);
				StyleSheet ss = ge.getStyleSheet();
				// An entity without a style sheet gets a new one, which is then set on it below.
				if(ss == null) ss = new StyleSheet();
				boolean bIgn = false;
				for(int kk=0; kk<esd._keys.length; kk++) {
					try {
						// Keys are compared ignoring case. A size key only touches a node of the
						// matching class, and a value that is not an Integer throws and is caught
						// below.
						if(esd._keys[kk].equalsIgnoreCase("nlk.base.graphicalconcept.height") 
						&& ge instanceof GraphicalConcept) {
							((GraphicalNode)ge).setHeight(((Integer)esd._values[kk]).intValue());
						} else if(esd._keys[kk].equalsIgnoreCase("nlk.base.graphicalconcept.width") 
							&& ge instanceof GraphicalConcept) {
							((GraphicalNode)ge).setWidth(((Integer)esd._values[kk]).intValue());
						} else if(esd._keys[kk].equalsIgnoreCase("nlk.base.graphicallinkingphrase.height") 
							&& ge instanceof GraphicalLinkingPhrase) {
							((GraphicalNode)ge).setHeight(((Integer)esd._values[kk]).intValue());
						} else if(esd._keys[kk].equalsIgnoreCase("nlk.base.graphicallinkingphrase.width") 
							&& ge instanceof GraphicalLinkingPhrase) {
							((GraphicalNode)ge).setWidth(((Integer)esd._values[kk]).intValue());
						}
					} catch(Exception e) {
						System.out.println("Exception: in CMapEditMod::editEntityStyles()");
						e.printStackTrace();
					}
					// The value is stored even after a height or width was applied, or after that
					// step threw. A null value leaves any earlier entry in the style sheet.
					Object o = esd._values[kk];
					if (o != null) ss.put(esd._keys[kk], o);
				}
				ge.setStyleSheet(ss);
			}
		}
		esd.dispose();

		//
		// Send repaint to all components
		//
 		CMapRepaintAllEntitiesEvt evt = new CMapRepaintAllEntitiesEvt(this);
		// The repaint is posted even when the dialog was not confirmed.
		evt._cmapComp = cmapComp;
		try{
			_core.postModuleEvt(evt);
		}catch(Exception e) {
			System.out.println("stack trace in CMapEditMod::editEntityStyles");
			e.printStackTrace();
		}
	}

	public void editNodeResources(CMapComponent cmc, GraphicalNode gn) {
		// The runnable posts events and then waits on EventSynchronizer for replies, so it runs on
		// its own thread instead of the caller's.
		Thread t = 
			new Thread(new editNodeResourcesRunnable(cmc, gn));
		t.start();
	}

	public class editNodeResourcesRunnable
	implements Runnable
	{
		protected CMapComponent _cmc;
		protected GraphicalNode _gn;
		
		public editNodeResourcesRunnable(CMapComponent cmc, GraphicalNode gn) {
			_cmc = cmc;
			_gn  = gn;
		}
		
		public void run() {
			//
			// Let's organize these little buggers into a list for user
			// to use any to express his connections.
			//
			CMapComponent cmc = _cmc;
			GraphicalNode gn = _gn;
			ResourceInfo ri  = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
			ObjectId serverId= ri.getCachedServerId();
			ObjectId projId  = ri.getCachedProjectId();
			ObjectId gcontId = gn.getGraphicalContainerId();
			// Keyed by icon name. Groups still here after the reply was processed are deleted.
			Hashtable htRGsDone = new Hashtable();  // key=iconName
			// Keyed by link id string. Links still here after the reply was processed are deleted.
			Hashtable htRLsFound= new Hashtable(); // key=oi
			Vector vLE = new Vector(); // build list of resources
			Enumeration enumRG = gn.getNodeRef().getAllResourceGroupRefs();
			try {
				while(enumRG.hasMoreElements()) {
					ResourceGroup rg = (ResourceGroup) enumRG.nextElement();
					GraphicalResourceGroup grg = 
						(GraphicalResourceGroup) rg.getGraphicalRepRef(gcontId);
					htRGsDone.put(grg.getIconName(), grg);

					// ... check if there are any links defined
					Enumeration e2 = rg.getAllResourceLinkRefs();
					while(e2.hasMoreElements()) {
						ResourceLink rl = (ResourceLink) e2.nextElement();
						GraphicalResourceLink grl = 
							(GraphicalResourceLink) rl.getGraphicalRepRef(gcontId);
						ObjectId origOI        = rl.getId();
						ObjectId origOI_grl = grl.getId();
						// key=oi
						htRLsFound.put(origOI.toString(), rl); 

						// Prepare and add to list:
						ResourceLink tmp = (ResourceLink) rl.copyForGUICutCopyPaste(new Hashtable());
						// The copy keeps the original link id, and its graphical rep keeps the
						// original rep id, so a link the chooser hands back can be found again in
						// htRLsFound.
						tmp.setIdToNewId(origOI);
						tmp.setResourceGroupRef(rg);
						tmp.updateTransients();
						GraphicalResourceLink tmp_grl = 
							(GraphicalResourceLink) tmp.getGraphicalRepRef(gcontId);
						tmp_grl.setIdToNewId(origOI_grl);
						tmp_grl.setGraphicalResourceGroupRef(grg);
						vLE.addElement(new LinkEntry(tmp, grg.getIconName()));
					}
				}
				AddResourcesEvt evt = 
					new AddResourcesEvt(_thisMod,
						vLE,
						serverId,
						projId,
						true,
						true,
						true,
						cmc.getContainingCoreWnd());
				// "\r\n" is replaced first so that a CRLF pair becomes one space, not two. The
				// title ends up on one line.
				String title = gn.getNodeLabel().replaceAll("\r\n", " ").replaceAll("\n", " ").replaceAll("\r", " ");
				String [] parms = new String[1];
				parms[0] = title;
				evt._title = _i18N.getString("AddEditResourceLinks_Title", parms);
				EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
				sync.addEventToPost(evt);
				sync.addExpectedReplyEvent(new AddResourcesRepEvt());
				sync.setNrExpectedReplies(1);
				sync.setTimeout(-1);
				sync.go(0L, 17);
				AddResourcesRepEvt reply_evt = 
					(AddResourcesRepEvt)sync.getReplyEvent();
				// When the reply has no identity list, nothing is added or deleted.
				if ( reply_evt._resourceIdentities != null ) {
					//
					// Go through the idents and decide if to:
					// a) Add/Delete RG
					// b) Add/Delete RL
					//
					Hashtable htRGsHandled = new Hashtable();
					// Every add and delete event posted for this edit carries this same actionId.
					ObjectId actionId = new ObjectId();
					for(int ii = 0; ii<reply_evt._resourceIdentities.size(); ii++) {
						// key=rgName;
						// data=ResourceGroup
						CMapAddResourceGroupEvt evtARG = null;
						CMapAddResourceLinkEvt evtARL = null;
						CMapDeleteResourceLinkEvt evtDRL = null;
						ResourceIdentity ident = (ResourceIdentity) reply_evt._resourceIdentities.elementAt(ii);
						// A group is created at most once per name in this pass. An existing group
						// is taken out of htRGsDone so the final sweep keeps it, and only a name
						// never seen before posts a transient add-group event.
						GraphicalResourceGroup grg =
							(GraphicalResourceGroup) htRGsHandled.get(ident._rgStr);
						if ( grg == null ) {
							grg = (GraphicalResourceGroup) htRGsDone.remove(ident._rgStr);
							if (grg != null) {
								htRGsHandled.put(grg.getIconName(), grg);
							}
							else {
								ResourceGroup rg = new ResourceGroup();
								rg.setNodeRef(gn.getNodeRef());
								grg = new GraphicalResourceGroup(rg, gn);
								grg.setIconName(ident._rgStr);
								
								rg.addGraphicalRepRef(
										gn.getGraphicalConceptMapRef(), grg);
								evtARG = new CMapAddResourceGroupEvt(_thisMod);
								evtARG._actionId = actionId;
								evtARG._bTransient = true;
								evtARG._cmapComp = cmc;
								evtARG._ge = grg;
								try{
									_core.postModuleEvt(evtARG);
								}catch(Exception e) {
									System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
									e.printStackTrace();
								}
								htRGsHandled.put(grg.getIconName(), grg);
								evtARG = null;
							}
						}
						// Let's check for changes between existing
						// RL and this ident
						if ( ident._link == null ) {
							if ( ident._resourceInfo != null ) {
								ResourceInfo r_i = ident._resourceInfo;
								ResourceReference rr =
									new ResourceReference(r_i.getCachedServerId(),
										r_i.getCachedProjectId(),
										r_i.getResourceId());
								
								// Give folderPath
								GetFolderPathToResourceEvt evtGFPTR = 
									new GetFolderPathToResourceEvt(_thisMod,
										r_i.getCachedServerId(),
										r_i.getCachedProjectId(),
										r_i.getResourceId(),
										"guest",
										"guest");
								// The synchronizer is reused, so reset clears the event and reply
								// set up for the earlier request.
								sync.reset();
								sync.addEventToPost(evtGFPTR);
								sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
								sync.setNrExpectedReplies(1);
								sync.setTimeout(-1);
								sync.go(0L, 17);
								GetFolderPathToResourceRepEvt reply_evtGFPTR =
									(GetFolderPathToResourceRepEvt)sync.getReplyEvent();					
								// A failed folder-path lookup is only printed. The link is still
								// built with whatever folder path the reply holds.
								if ( reply_evtGFPTR._exception != null ) {
									reply_evtGFPTR._exception.printStackTrace();
								}
								ident._link = 
									new ResourceLink(rr,
										ident._label,
										r_i.getResourceDescription(),
										r_i.getResourceName(),
										r_i.getResourceMIMETypeRef(),
										reply_evtGFPTR._folderPath);
							}
							else {
								throw
								new NullPointerException("ident._link && ident._resourceInfo!");
							}
						}
						ResourceLink rlNew = ident._link;
						// Links are matched by id string, which works because the chooser copies
						// kept their original ids. A match is removed from htRLsFound so the final
						// sweep does not delete it.
						ResourceLink rlOld = (ResourceLink)htRLsFound.get(rlNew.getId().toString());
						if ( rlOld != null ) {
							// Take out of htRLsFound
							htRLsFound.remove(rlNew.getId().toString());
							GraphicalResourceGroup grgOld = 
								(GraphicalResourceGroup) rlOld.getResourceGroupRef().getGraphicalRepRef(gcontId);
							// A link counts as unchanged only when its group icon name, resource
							// name and description all match. Nothing is posted for it then.
							if ( grgOld.getIconName().equals(ident._rgStr) &&
								rlOld.getResourceName().equals(rlNew.getResourceName()) &&
								rlOld.getResourceDescription().equals(rlNew.getResourceDescription()) ) {
								// junk it, no change
							}
							else {
								// A changed link is re-parented and given fresh ids for itself and
								// its graphical rep, so the added link never shares an id with the
								// old one. The add is posted before the old link's delete.
								rlNew.setResourceGroupRef(grg.getResourceGroupRef());
								rlNew.setIdToNewId(new ObjectId());
								GraphicalResourceLink grlNew = (GraphicalResourceLink) rlNew.getGraphicalRepRef(gcontId);
								grlNew.setIdToNewId(new ObjectId());
								// Delete OLD and Add NEW, replace any data from older version
								evtARL = new CMapAddResourceLinkEvt(_thisMod);
								evtARL._actionId = actionId;
								evtARL._bTransient = isRegisteredTransientResourceLinkMT(rlNew.getCachedResourceMIMEType());
								evtARL._cmapComp = cmc;
								evtARL._ge = grlNew;
								try{
									_core.postModuleEvt(evtARL);
								}catch(Exception e) {
									e.printStackTrace();
								}
								evtARL = null;
								
								evtDRL = new CMapDeleteResourceLinkEvt(_thisMod);
								evtDRL._actionId = actionId;
								evtDRL._cmapComp = cmc;
								evtDRL._ge = rlOld.getGraphicalRepRef(gcontId);
								try{
									_core.postModuleEvt(evtDRL);
								}catch(Exception e) {
									e.printStackTrace();
								}
								evtDRL = null;
							}
						}
						else {
							// Add new
							
							//
							// rlNew has wrong parent, fix it
							//
							rlNew.setResourceGroupRef(grg.getResourceGroupRef());
							MIMEType mt;
							// Without resource info, the link came from the chooser list and
							// already caches its MIME type. Otherwise the type comes from the
							// chosen resource.
							if (ident._resourceInfo == null) { // RL existed
								mt = rlNew.getCachedResourceMIMEType();
							}
							else { // new RL
								mt = ident._resourceInfo.getResourceMIMETypeRef();
							}
							GraphicalResourceLink grlNew = new GraphicalResourceLink(rlNew, mt);
							grlNew.setGraphicalResourceGroupRef(grg);
							evtARL = new CMapAddResourceLinkEvt(_thisMod);
							evtARL._actionId = actionId;
							evtARL._bTransient= 
								isRegisteredTransientResourceLinkMT(rlNew.getCachedResourceMIMEType());
							evtARL._cmapComp = cmc;
							evtARL._ge = grlNew;
							try{
								_core.postModuleEvt(evtARL);
							}catch(Exception e) {
								e.printStackTrace();
							}
							evtARL = null;
						}
					}
					// anything left in htRLsFound -- remove
					Enumeration eRL = htRLsFound.elements();
					while(eRL.hasMoreElements()) {
						ResourceLink rl = (ResourceLink) eRL.nextElement();
						CMapDeleteResourceLinkEvt evtDRL = new CMapDeleteResourceLinkEvt(_thisMod);
						evtDRL._actionId = actionId;
						evtDRL._cmapComp = cmc;
						evtDRL._ge = rl.getGraphicalRepRef(gcontId);
						try{
							_core.postModuleEvt(evtDRL);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
					// anything left in htRGsDone -- remove
					Enumeration eRG = htRGsDone.elements();
					while(eRG.hasMoreElements()) {
						GraphicalResourceGroup grg =
							(GraphicalResourceGroup) eRG.nextElement();
						CMapDeleteResourceGroupEvt evtDRG = 
							new CMapDeleteResourceGroupEvt(_thisMod);
						evtDRG._actionId = actionId;
						evtDRG._cmapComp = cmc;
						evtDRG._ge = grg;
						try{
							_core.postModuleEvt(evtDRG);
						}catch(Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
	
			
		} //run
	} //editNodeResourcesRunnable


	
	protected Vector _vRegisteredTransientResourceLinkMTs = new Vector(11);
	
	public boolean isRegisteredTransientResourceLinkMT(MIMEType inMT) {
		
		// Registered types are stored lowercased, so the match ignores case. A null inMT throws
		// here.
		if (_vRegisteredTransientResourceLinkMTs.contains(inMT.toString().toLowerCase())) return true;
		return false;
	}
	
	public void hndlRegisterTransResLnkMT(CMapRegisterTransResLnkMTEvt inEvt) {
		// A null type is ignored and a duplicate is stored only once.
		if (inEvt._mt != null && 
			!_vRegisteredTransientResourceLinkMTs.contains(inEvt._mt.toString().toLowerCase()) ) {
			_vRegisteredTransientResourceLinkMTs.add(inEvt._mt.toString().toLowerCase());
			System.out.println("***>>> Registered New Trans RL MT: " + inEvt._mt.toString().toLowerCase());
		}
	}

	

	public void printNodeResourceGrps( GraphicalNode gn ) {
		Enumeration erg = gn.getNodeRef().getResourceGroupRefs();
		int ii, jj;
		ii=1;
		while(erg.hasMoreElements()) {
			ResourceGroup rg = (ResourceGroup)erg.nextElement();
			System.out.println("   " + ii++ + " - " + rg);
			// ... check if there are any links defined
			jj=1;
			Enumeration erl = rg.getResourceLinkRefs();
			while(erl.hasMoreElements()) {
				ResourceLink rl = (ResourceLink) erl.nextElement();
				System.out.println("       rl " + jj++ + " - [" + rl.getResourceName() + "] " + rl);
			}
		}		
	}



	
	
	

	

	

	

	

	

	

	

	
	
	

	
	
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

				ge.setX((int) (( newPt.x - ((double) bounds.width) / 2.0 ) < 0 ?
						(double) (bounds.width / 2) : (double) newPt.x));
				ge.setY((int) (( newPt.y - ((double) bounds.height) / 2.0 ) < 0 ?
						(double) (bounds.height / 2) : (double) newPt.y));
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
			// are read from the map the image goes to. Example: x1 10 and width 200 give x2 210.
			Integer x1i = (Integer)cmapComp.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.x1");
			int x1 = ( x1i != null ) ? x1i.intValue() : 0;
			Integer y1i = (Integer)cmapComp.getGraphicalConceptMapRef().getStyleSheet().
			get("nlk.base.graphicalconceptmap.background.bitmap.y1");
			int y1 = ( y1i != null ) ? y1i.intValue() : 0;
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.x2",
					new Integer( (x1 + bgImage.getIconWidth()) ) );
			stylesEvt._styles.put( "nlk.base.graphicalconceptmap.background.bitmap.y2",
					new Integer( (y1 + bgImage.getIconHeight()) ) );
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



    
    

    

    /**
     * Gets an image from a location specified in a ResourceInfo object.
     * Returns null if unable to find the image on the server or in a file on disk.
     */
    public ExtIcon getImage(ResourceInfo rinfo) {

        String filename = rinfo.getFilename();

	URL url = null;
	// Both cached ids must be set to use the resource manager. Otherwise the filename is taken as
	// a local path.
	if (rinfo.getCachedProjectId() != null && rinfo.getCachedServerId() != null) {

	    // cached server resource: ask the resource manager for a reader
	    try {
		EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
		GetResourceReaderEvt e  = new GetResourceReaderEvt( _thisMod, 
								    rinfo.getCachedServerId(),
								    rinfo.getCachedProjectId(), 
								    rinfo.getResourceId(),
								    "guest", "guest", null);
		// Clear any earlier state before setting up exactly one posted event and one expected
		// reply.
		sync.reset();
		sync.addEventToPost(e);
		sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0L, 17);
		GetResourceReaderRepEvt replyEvt
		    = (GetResourceReaderRepEvt) sync.getReplyEvent();
		url = replyEvt._resourceReader.getURLToResource();
	    } catch (Exception ex ) {
		ex.printStackTrace();
	    } catch (OutOfMemoryError ex ) {
		System.out.println("***>>> OutOfMemoryError.");
		ex.printStackTrace();
	    }
	} else {
	    // not a server resource, so just open it as a file
	    try {
		url = new File(filename).toURL();  // local file
	    } catch (Exception e) {
		e.printStackTrace();
		url = null;
	    }
	}
	// Either branch leaves url null on failure, which gives null here.
	if (url == null) {
	    return null;
	}

	// attempt to return the image represented by the url
	try {
	    ExtIcon image;
	         // BMP, TIFF and PICT images are converted to JPEG first
		 String t = rinfo.getResourceMIMETypeRef().toString();
		 // Only these three MIME types, matched case-insensitively, go through JPEG conversion.
		 // The BMP type is matched as "image/x-bmp" but handed to Jimi as "image/bmp".
		 if (t.equalsIgnoreCase("image/x-bmp")) {
		     image = getImage(url, "image/bmp");
		 } else if (t.equalsIgnoreCase("image/tiff")) {
		     image = getImage(url, "image/tiff");
		 } else if (t.equalsIgnoreCase("image/pict")) {
		     image = getImage(url, "image/pict");
		 } else {
		     image = getImage(url);
		 }	
	    if (image == null) {
		return null;
	    } else {
		return image;
	    }

	} catch (Exception e) {
	    e.printStackTrace();
	} catch (OutOfMemoryError e) {
	    System.out.println("***>>> OutOfMemoryError.");
	    e.printStackTrace();
	}	
	return null;
     }

     public ExtIcon getImage(URL url) {
	byte[] b = ImageLoader.returnImageData(url);
	if (b != null) {
	    System.out.println("");
	    System.out.println("***>>> Image Byte Array size = " +b.length);
	    System.out.println("");
	    return new ExtIcon(b);
	} else {
	    return null;
	}


    }
 
    public ExtIcon getImage(URL url, String mime) {
	byte[] b = ImageLoader.returnImageData(url);
	if (b == null) {
	    return null;
	}

	try {  // try to get image using Jimi

	    Image image = Jimi.getImage(new ByteArrayInputStream (b), mime);  // load in entire large image
	    // Without a working directory the file goes to the root of the current drive. Every
	    // conversion writes to this same temp.jpg, replacing the previous one.
	    String path = File.separator + "temp.jpg";
	    if (_workingDir != null) {
		path = _workingDir + File.separator + "temp.jpg";
	    }

	    // write it to a jpeg file
	    JimiWriter w;
		  
	    w = Jimi.createJimiWriter(path);
	    JPGOptions jo = new JPGOptions();
	    jo.setQuality(80);
	    w.setOptions(jo);
	    w.setSource(image);
	    w.putImage(path);

	    // read the jpeg file we just created and create an icon from it.
	    String loc = "file:/" + path;
	    // Reads the written JPEG back through the one-argument overload, so the result is never
	    // converted again.
	    return getImage(URLModifier.fixResourceURL(new URL(loc)));
		
	} catch (Exception e) {

	    e.printStackTrace();
	    return null;
	}
     }





  





  
  
  
  
  
  
  
  
  
  

  
  
  

  

  

  
  /**
   * Cleared when a lasso selection ends.
   */
  protected boolean _bLassoSelect = false;


  // --------------------------------------------------------------------
  // Handling Mouse Events 
  // --------------------------------------------------------------------

  /**
   * Handles a mouse event on a concept map component according to the current edit mode.
   * @param evt The event to act upon
   */
  public void hndlCMapMouseEvent (CMapMouseEvt evt)
  {
    // Triple and higher clicks are dropped entirely; only single and double clicks reach the modes
    // below.
    if (evt._mevt.getClickCount () > 2) return;

    
    // Only a press-like event from another component ends the gesture running in the old one.
    // Moves, drags, enters, exits and releases pass through, so a move, drop or new connection can
    // cross into another component and be finished there.
    if (evt._cmapComp != _currentCMC && 
       !(evt instanceof CMapMouseMovedEvt)  && 
       !(evt instanceof CMapMouseDraggedEvt) &&
       !(evt instanceof CMapMouseEnteredEvt) && 
       !(evt instanceof CMapMouseExitedEvt)  && 
       !(evt instanceof CMapMouseReleasedEvt) ){
      // Any links popup shown for the previous component is hidden before that component's gesture
      // is ended.
      if (_bResourceLinksVisible && _currentCMC != null) {
        _bResourceLinksVisible = false;
        CMapHideResourceLinksEvt hrle = new CMapHideResourceLinksEvt ();
        hrle._cmapComp = _currentCMC;
        try
        {
          _core.postModuleEvt ( hrle );
        }
        catch ( Exception ex )
        {
          System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
          ex.printStackTrace ();
        }
      }
   
      
      switch ( _EditMode ) {
      case 1 : {
        CMapEntityEvt sevt = new CMapStopTextEditNodeEvt ( _thisMod );
        sevt._ge      = _currentGe;
        sevt._cmapComp = _currentCMC;
        try
        {
          _core.postModuleEvt ( sevt );
        }
        catch ( Exception ex )
        {
          System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
          ex.printStackTrace ();
        }
        // The case-change menu state depends on whether a text edit is active, so it is rechecked
        // once editing stops.
        changeCaseMenuEnableCheck ( sevt._cmapComp.getContainingCoreWnd () );
        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
        break;
      }
        
      // These modes only wind down here: the auto-scroll thread is stopped and nothing is dropped,
      // selected or committed.
      case 2:   // fall-thru
      case 3:   // fall-thru
      case 5:   // fall-thru
      case 6:   // fall-thru
      case 8:   // fall-thru
      case 9:   // fall-thru
      case 10:
                  _dragThread.stop ();
                  
                  _EditMode = 0;
                  _currentGe = null;
                  _currentCMC = null;
                  break;
      case 7:

                  // A press in another component keeps the new connection alive so it can be
                  // completed there on release. Other events that get this far cancel it with
                  // reason 0.
                  if (! (evt instanceof CMapMousePressedEvt) ) {
                    // Stop connection
                    CMapEntityEvt sevt = new CMapStopNewConnectionEvt ( _thisMod );
                    sevt._ge                   = _currentGe;
                    sevt._cmapComp             = _currentCMC;
                    ( (CMapStopNewConnectionEvt) sevt )._iReason = 0;
                    try
                    {
                      _core.postModuleEvt ( sevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                    
                    _currentGe = null;
                    _currentCMC = null;
                    _currentCMCInFocus = null;
                    _EditMode = 0;
                  }
                  break;
      case 11: {
                  _dragThread.stop ();
                  
                  CMapStopDragSelectEvt dsevt
                    = new CMapStopDragSelectEvt ( _thisMod );
                  dsevt._cmapComp = _currentCMC;
                  // A selection ended this way reports (0,0) instead of the pointer position.
                  dsevt._x = 0;
                  dsevt._y = 0;
                  try
                  {
                    _core.postModuleEvt ( dsevt );
                  }
                  catch ( Exception ex )
                  {
                    System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                    ex.printStackTrace ();
                  }
                  
                  _currentGe = null;
                  _currentCMC = null;
                  _EditMode = 0;
                  break;
      }
      case 12: {
                  _dragThread.stop ();
                  
                  CMapStopLassoSelectEvt lsevt
                    = new CMapStopLassoSelectEvt ( _thisMod );
                  lsevt._cmapComp = _currentCMC;
                  lsevt._x = 0;
                  lsevt._y = 0;
                  try
                  {
                    _core.postModuleEvt ( lsevt );
                  }
                  catch ( Exception ex )
                  {
                    System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                    ex.printStackTrace ();
                  }
                  
                  _currentGe = null;
                  _currentCMC = null;
                  _EditMode = 0;
                  break;
      }
      // Leaving repositioning by acting in another component keeps the bounds as they are, like
      // the accept command. This write carries _actionId, unlike the interim drag writes. Missing
      // corners default to 0, 0, 100, 100 here.
      case 13 : {
        // Leaving background repositioning: keep the current background bounds
        try {
          _currentCMC.bRepositioningBackground = false;
          if ( _lastCursor != Cursor.DEFAULT_CURSOR ) { _currentCMC.setCursor ( new Cursor ( Cursor.DEFAULT_CURSOR ) ); _lastCursor = Cursor.DEFAULT_CURSOR; }
          try {
            _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Add", false );
            _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Change", true );
            _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Reposition", true );
            _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Remove", true );
          } catch (Exception e) {
            e.printStackTrace ();
          }
          CMapAddStylesEvt aste = new CMapAddStylesEvt ();
          aste._ge = _currentCMC.getGraphicalConceptMapRef ();
          aste._cmapComp = _currentCMC;
          aste._bModifyDefault = false; 
          aste._actionId = _actionId;
          aste._styles = new StyleSheet ();
          Integer x1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x1" );
          int x1V = (x1O != null) ? x1O.intValue () : 0;
          Integer y1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y1" );
          int y1V = (y1O != null) ? y1O.intValue () : 0;
          Integer x2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x2" );
          int x2V = (x2O != null) ? x2O.intValue () : 100;
          Integer y2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y2" );
          int y2V = (y2O != null) ? y2O.intValue () : 100;
          aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer ( x1V ) );
          aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer ( y1V ) );
          aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer ( x2V ) );
          aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer ( y2V ) );
          try
          {
            _core.postModuleEvt ( aste );
          }
          catch ( Exception ex )
          {
            System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
            ex.printStackTrace ();
          }
        } catch (Exception e) {
          e.printStackTrace ();
        }
        _currentGe = null;
        _currentCMC = null;
        _EditMode = 0;
        break;
      }
      default:
      }
    }

    // Map coordinates of the component that fired this event. In modes 5 and 7 that can be a
    // different component than _currentCMC.
    Point pt  = evt._cmapComp.ComponentToMap ( evt._mevt.getPoint () );

    // Modes as this method uses them: 0 idle, 1 editing node text, 2 plain press waiting for a
    // release or drag, 3 multi-select press waiting, 4 first step of moving the selection, 5
    // moving it, 6 mini bar press waiting to start a connection, 7 drawing a new connection, 8
    // dragging a connection control point, 9 and 10 ignoring the rest of a control point press, 11
    // rubber band selection, 12 lasso selection, 13 repositioning the background image.
    switch ( _EditMode ) {

    case 0:

                  // Plain button-1 click on a resource link with nothing in the extended
                  // modifiers; any other click on it falls through to the press handling below.
                  if ( 
                       ( evt instanceof CMapMouseClickedResourceLinkEvt ) && 
                       ( evt._mevt.getModifiers () == InputEvent.BUTTON1_MASK ) &&
                       ( evt._mevt.getModifiersEx () == 0 ) ) {

                    
                   // A visible links popup is closed first, and rollover goes back to the map.
                   if (_bResourceLinksVisible) {
                     _bResourceLinksVisible = false;
                     CMapEntityEvt sro = new CMapSetRolloverFocusEvt ();
                     sro._cmapComp = evt._cmapComp;
                     sro._ge = evt._cmapComp.getGraphicalConceptMapRef ();
                     try {
                       _core.postModuleEvt ( sro );
                     }
                     catch ( Exception ex ) {
                       System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                       ex.printStackTrace ();
                     }

                     CMapHideResourceLinksEvt hrle = new CMapHideResourceLinksEvt ();
                     hrle._cmapComp = evt._cmapComp;
                     try {
                       _core.postModuleEvt ( hrle );
                     }
                     catch ( Exception ex ) {
                       System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                       ex.printStackTrace ();
                     }                   
                   }
                                  

                   // The cast relies on this event type carrying a GraphicalResourceLink in _ge.
                   GraphicalResourceLink mrlr = (GraphicalResourceLink) evt._ge;
                   ResourceLink rl = mrlr.getResourceLinkRef ();
                   // A link whose DO_NOT_SHOW_BY_DEFAULT is 1 is never opened by a click.
                   Integer dnsbd = (Integer) rl.get ( "DO_NOT_SHOW_BY_DEFAULT" );
                   if ((dnsbd != null) && (dnsbd.intValue () == 1)) {
                     break;
                   }

                   ResourceReference rr = rl.getResourceReferenceRef ();
                   System.out.println ( "Need to show the Resource " + rl.getResourceName () );
                   System.out.println ( "              rid = " + rr.getResourceId () );
                   System.out.println ( "              fid = " + rr.getProjectId () );
                   System.out.println ( "              sid = " + rr.getServerId () );
                               
                   ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef ().getConceptMapRef ().getResourceInfoRef ();
                   // The map's cached server and project ids go to the opener when it has resource
                   // info; without it both are passed as null.
                   if (ri != null) {
                     OpenResourceThread ort = new OpenResourceThread ( this, mrlr, ri.getCachedServerId (), ri.getCachedProjectId (), evt._cmapComp.getContainingCoreWnd () );
                     ort.start ();
                   }
                   else {
                     OpenResourceThread ort = new OpenResourceThread ( this, mrlr, null, null, evt._cmapComp.getContainingCoreWnd () );
                     ort.start ();
                   }                                   
                   
                   break;
                 }


                 // Check for mouse down on entity
                 if (evt instanceof CMapMousePressedEvt) {

                   // Recorded on every press; mode 4 measures the first drag step from here.
                   _lastMousePos = evt._mevt.getPoint ();
                   // Pressing on a resource link keeps its popup open; pressing anywhere else
                   // closes it.
                   if (_bResourceLinksVisible) {
                     if (!(evt._ge instanceof GraphicalResourceLink)) {
                       _bResourceLinksVisible = false;
                       CMapEntityEvt sro = new CMapSetRolloverFocusEvt ();
                       sro._cmapComp = evt._cmapComp;
                       sro._ge = evt._ge;
                       try {
                         _core.postModuleEvt ( sro );
                       }
                       catch ( Exception ex ) {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }

                       CMapHideResourceLinksEvt hrle = new CMapHideResourceLinksEvt ();
                       hrle._cmapComp = evt._cmapComp;
                       try {
                         _core.postModuleEvt ( hrle );
                       }
                       catch ( Exception ex ) {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                     }
                   }
                   
                   // A right press only opens a popup and never starts a gesture; the mode stays
                   // 0.
                   if (SysUtils.isRightClick (evt._mevt)) {
                     
                     String menu = null;
                     Point ppt = evt._mevt.getPoint ();
                     if ( evt._ge instanceof GraphicalConceptMap ) {
                       CMapEntityEvt deese = new CMapDeselectAllEntitiesEvt ( this );
                       deese._cmapComp = evt._cmapComp;
                       deese._ge = evt._ge;
                       try
                       {
                         _core.postModuleEvt ( deese );
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                      
                       try {
                         StyleSheet ss = evt._cmapComp.getGraphicalConceptMapRef ().getStyleSheet ();
                         if (ss != null) {
                           Integer drawMode = (Integer) ss.get ( "nlk.base.graphicalconceptmap.background.bitmap.draw_mode" );
                           // The background popup is used when a bitmap style exists and draw_mode
                           // is missing or not 1. Without a style sheet, or on any exception, the
                           // no-background popup is used.
                           if ((ss.get ( "nlk.base.graphicalconceptmap.background.bitmap" ) != null) && 
                               ((drawMode == null) || 
                                (drawMode.intValue () != 1)) )
                           {
                             menu = "CMapWndNoSelectionBackgroundPopup";
                           }
                           else {
                             menu = "CMapWndNoSelectionNoBackgroundPopup";
                           }
                         }
                         else {
                           menu = "CMapWndNoSelectionNoBackgroundPopup";
                         }
                       } catch ( Exception e ) {
                         e.printStackTrace ();
                         menu = "CMapWndNoSelectionNoBackgroundPopup";
                       }
                       
                     } else {
                       // A right press on an unselected entity replaces the selection with it. On
                       // an already selected entity, the multi-selection is kept so the popup acts
                       // on all of it.
                       if ( !evt._cmapComp.isGraphicalEntitySelected ( evt._ge ) ) {
                         CMapEntityEvt deese = new CMapDeselectAllEntitiesEvt ( this );
                         deese._cmapComp = evt._cmapComp;
                         deese._ge = evt._ge;
                         try
                         {
                           _core.postModuleEvt ( deese );
                         }
                         catch ( Exception ex )
                         {
                           System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                           ex.printStackTrace ();
                         }
                              
                         CMapEntityEvt evt2 = null;
                         if ( evt._ge instanceof GraphicalConcept )
                           evt2 = new CMapSelectConceptEvt ( _thisMod );
                         else if ( evt._ge instanceof GraphicalConnection )
                           evt2 = new CMapSelectConnectionEvt ( _thisMod );
                         else if ( evt._ge instanceof GraphicalLinkingPhrase )
                           evt2 = new CMapSelectLinkingPhraseEvt ( _thisMod );
                         else
                           evt2 = new CMapSelectEntityEvt ( _thisMod );

                         
                         if ( evt2 != null ) {
                           evt2._ge      = evt._ge;
                           evt2._cmapComp = evt._cmapComp;
                           _currentGe = evt._ge;
                           try
                           {
                             _core.postModuleEvt ( evt2 );
                           }
                           catch ( Exception ex )
                           {
                             System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                             ex.printStackTrace ();
                           }
                         }
                       }
                       // Only the first one or two selected entities are read. Two or more give
                       // the multiple-entities popup; otherwise the first one's type decides. With
                       // an empty selection menu stays null and no popup opens.
                       Enumeration ee = evt._cmapComp.getSelectedGraphicalEntitys ();
                       Object oo = null;
                       if ( ee != null )
                       if ( ee.hasMoreElements () )
                         oo = ee.nextElement ();

                       if ( ( ee != null ) && ( oo != null ) && ee.hasMoreElements () )
                         menu = "CMapWndMultipleEntitiesPopup";
                       else if ( oo instanceof GraphicalConcept )
                         menu = "CMapWndConceptPopup";
                       else if ( oo instanceof GraphicalConnection )
                         menu = "CMapWndConnectionPopup";
                       else if ( oo instanceof GraphicalLinkingPhrase )
                         menu = "CMapWndLinkingPhrasePopup";
                       else if ( oo instanceof GraphicalResourceGroup )
                         menu = "CMapWndResourceGroupPopup";
                       else if ( oo instanceof GraphicalResourceLink )
                         menu = "CMapWndResourceLinkPopup";
                     }
                     
                     if ( menu != null ) {
                       try {
                         
                         _lastMousePos = evt._mevt.getPoint ();
                         
                         _core.createPopup ( evt._cmapComp.getContainingCoreWnd (),
                                             evt._cmapComp.getContainingCoreView (),
                                             menu, evt._cmapComp,
                                             ppt.x, ppt.y );

                         // From here on, idle presses and moves return early (see bPopupVisible).
                         bPopupVisible = true;
                         
                         _currentCMC = evt._cmapComp;
                         _currentGe = evt._ge;
                         
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                     }
                     break;  // Right mouse button click
                   }
                   
                   // The mini bar starts a connection when pressed with no modifiers or with Shift
                   // only; other modifier combinations fall through to the checks below.
                   if ((evt instanceof CMapMousePressedMiniBarEvt) &&
                       (!SysUtils.anyModifiers (evt._mevt) || 
                        evt._mevt.isShiftDown () ) ) 
                   {
                     _EditMode = 6;
                     _currentGe = evt._ge;
                     _currentCMC = evt._cmapComp;
                     break;
                   }

                   // Control points are only dragged with no modifiers; a modified press on one is
                   // treated like a press on the connection.
                   if (( evt instanceof CMapMousePressedConnectionCtrlPtEvt ) &&
                       (evt._ge instanceof GraphicalConnection) &&
                       (!SysUtils.anyModifiers (evt._mevt)) ) 
                   {
                     
                     _EditMode = 8;
                     _currentGe = evt._ge;
                     _currentCMC = evt._cmapComp;
                     _ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt) evt)._ctrlPt;

                     // First make sure that the _ctrlPt value is valid
                     if (_ctrlPt != 0) {
                       Enumeration cpee = ((GraphicalConnection) evt._ge).getControlPointRefs ();
                       int i = 0;
                       while (cpee.hasMoreElements ()) {
                         i++;
                         if (i == _ctrlPt ) {
                           break;
                         }
                       }

                       // When the loop ends with i short of _ctrlPt, the press goes to mode 10 and
                       // the gesture is ignored.
                       if (i != _ctrlPt) {
                         _EditMode = 10;
                       }
                     }
                     else {
                       // Index 0 is never dragged; mode 9 ignores the rest of the gesture.
                       _EditMode = 9;
                     }
                     

                     // The first location update is posted right on the press. It leaves _actionId
                     // at its default, while the later drag steps in mode 8 use ignoreActionId.
                     if (_EditMode == 8) {
                       CMapModifyConnectionCtrlPtLocationEvt me = new CMapModifyConnectionCtrlPtLocationEvt ( this  );
                       me._ctrlPt = _ctrlPt;
                       me._ge      = _currentGe; 
                       me._cmapComp = _currentCMC;
                       me._x = pt.x;
                       me._y = pt.y;
                       try
                       {
                         _core.postModuleEvt ( me );
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                     
                     }
                     break;  // Left mouse button drag of connection ctrl point
                   }

                   // Multi-select presses are handled before the popup check, so they still work
                   // while bPopupVisible is set.
                   if ( SysUtils.isMultiSelect (evt._mevt) ) {

                     _currentGe = evt._ge;
                     _currentCMC = evt._cmapComp;
                     _EditMode = 3;
                     break;
                   }

                   if (bPopupVisible) return;
                   _currentGe = evt._ge;
                   _currentCMC = evt._cmapComp;

                   // A double click without modifiers either edits a node's text or creates a
                   // concept; with modifiers it is handled as a single press.
                   if ( ( evt._mevt.getClickCount () == 2 ) && ( ! SysUtils.anyModifiers (evt._mevt) ) ) {

                     // Double click on a node: edit its text
                     if ( (evt._ge instanceof GraphicalNode) && 
                          ( (! ((GraphicalNode) evt._ge).getNodeRef ().isBigNode ()) || 
                            (! ((GraphicalNode) evt._ge).isExpanded ()) ) && 
                          (! ( (GraphicalNode) evt._ge).isPtInBigNodeExpandShrinkBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) ) &&
                          (! ((GraphicalNode) evt._ge).isPtInShortcutBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) ) )
                     {
                       // Expanded big nodes and the expand/shrink and shortcut buttons are left
                       // out, so a double click there does not start a text edit.
                       CMapEntityEvt tevt = new CMapStartTextEditNodeEvt ( _thisMod );
                       tevt._ge      = evt._ge;
                       tevt._cmapComp = evt._cmapComp;
                       try
                       {
                         _core.postModuleEvt ( tevt );
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                       changeCaseMenuEnableCheck ( tevt._cmapComp.getContainingCoreWnd () );
                       _EditMode = 1;
                       break;
                     }

                     // Double click on the map or inside an expanded big node: create a new concept
                     if ( (!(evt._ge instanceof GraphicalConceptMap)) && 
                          ( (!(evt._ge instanceof GraphicalNode)) || 
                            (! ((GraphicalNode) evt._ge).getNodeRef ().isBigNode ()) || 
                            (! ((GraphicalNode) evt._ge).isExpanded ()) ) ) break;

                     // One action id groups the new concept, its addition to a big node, and the
                     // selection change that follows.
                     ObjectId actionId = new ObjectId ();

                     GraphicalEntity newge = createGraphicalConcept ( evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt, actionId );
                     // When the double click was inside an expanded big node, the new concept is
                     // added to that big node.
                     if (! (evt._ge instanceof GraphicalConceptMap) ) {
                       CMapAddNodeToBigNodeEvt anbe = new CMapAddNodeToBigNodeEvt ( _thisMod );
                       anbe._actionId = actionId;
                       anbe._cmapComp = _currentCMC;
                       anbe._ge = newge;
                       anbe._geBigNode = (GraphicalNode) evt._ge;
                       try {
                         _core.postModuleEvt ( anbe );
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                     }

                     CMapEntityEvt deese = new CMapDeselectAllEntitiesEvt ( _thisMod );
                     deese._actionId = actionId;
                     deese._ge = newge;
                     deese._cmapComp = _currentCMC;
                     try
                     {
                       _core.postModuleEvt ( deese );
                     }
                     catch ( Exception ex )
                     {
                       System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                       ex.printStackTrace ();
                     }

                     CMapEntityEvt evt22 = new CMapSelectConceptEvt ( _thisMod );
                     evt22._actionId = actionId;
                     evt22._ge = newge;
                     evt22._cmapComp = _currentCMC;
                     try
                     {
                       _core.postModuleEvt ( evt22 );
                     }
                     catch ( Exception ex )
                     {
                       System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                       ex.printStackTrace ();
                     }
                     break;
                   }

                   // Single click
                   _EditMode = 2;

                   // Mode 2 selects on release, or on the first drag when the pressed entity is
                   // not already selected.
                   break;
                 } // if (evt instanceof CMapMousePressedEvt)


                 // Check for mouse moved / rollover
                 if ( evt instanceof CMapMouseMovedEvt ) {

                   if (bPopupVisible) return;
                   // The popup may have closed since the last event, so its visibility is read
                   // again on every move.
                   _bResourceLinksVisible = (evt._cmapComp.getResourceGroupLinksPopup () == null) ? false : evt._cmapComp.getResourceGroupLinksPopup ().isVisible ();
                   
                   if (_currentGe != evt._ge) {
                     // While links are shown, rollover only moves to another resource group;
                     // hovering anything else keeps focus on the group whose links are open.
                     if ((evt._ge instanceof GraphicalResourceGroup) || (!_bResourceLinksVisible)) {
                       
                       CMapEntityEvt sro = new CMapSetRolloverFocusEvt ();
                       sro._cmapComp = evt._cmapComp;
                       sro._ge = evt._ge;
                       try {
                         _core.postModuleEvt ( sro );
                       }
                       catch ( Exception ex ) {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                       
                       if (_bResourceLinksVisible) {
                        if (evt._ge instanceof GraphicalResourceGroup) {
                     

                         // A group in another component takes the links over: the old component's
                         // rollover goes back to its map first.
                         if ((_currentCMC != null) && (_currentCMC != evt._cmapComp)) {
                           sro = new CMapSetRolloverFocusEvt ();
                           sro._cmapComp = _currentCMC;
                           sro._ge = _currentCMC.getGraphicalConceptMapRef ();
                           try {
                             _core.postModuleEvt ( sro );
                           }
                           catch ( Exception ex ) {
                             System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                             ex.printStackTrace ();
                           }
                         }
                     
                         CMapEntityEvt srle = new CMapShowResourceLinksEvt ( this );
                         srle._cmapComp = evt._cmapComp;
                         srle._ge = evt._ge;
                         try {
                           _core.postModuleEvt ( srle );
                         }
                         catch ( Exception ex ) {
                           System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                           ex.printStackTrace ();
                         }                         
                        }
                       }
                     }
                   }

                   // The hand cursor marks resource groups and the expand/shrink and shortcut
                   // buttons on nodes, the places a plain click acts on.
                   if ( (evt._ge != null) && 
                        ( (evt._ge instanceof GraphicalResourceGroup) || 
                          ( (evt._ge instanceof GraphicalNode) && 
                            ( ( ( (GraphicalNode) evt._ge).isPtInBigNodeExpandShrinkBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) ) ||
                              ( ((GraphicalNode) evt._ge).isPtInShortcutBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) ) ) )
                          ) ) {
                     if ( _lastCursor != Cursor.HAND_CURSOR ) {
                       evt._cmapComp.setCursor ( new Cursor ( Cursor.HAND_CURSOR ) );
                       _lastCursor = Cursor.HAND_CURSOR;
                     }
                   } else if ( _lastCursor != Cursor.DEFAULT_CURSOR ) {
                     evt._cmapComp.setCursor ( new Cursor ( Cursor.DEFAULT_CURSOR ) );
                     _lastCursor = Cursor.DEFAULT_CURSOR;
                   }

                   // _currentGe and _currentCMC follow the hovered entity in idle mode. The edit
                   // menu is refreshed only when it changes.
                   if ( _currentGe != evt._ge ) {
                     
                     _currentGe = evt._ge;
                     _currentCMC = evt._cmapComp;
                     
                     
                     fixEditMenuItems ( _currentCMC.getContainingCoreWnd (),
                                        _currentCMC.getSelectedGraphicalEntitys (),
                                        _currentGe );
                   }
                 } // if CMapMouseMovedEvt

                 break;

    case 1:

                  // Only a press can end text editing, and only when it lands in another
                  // component, on another entity, or on the mini bar. Presses on the edited node
                  // keep editing.
                  if ((evt instanceof CMapMousePressedEvt) &&
                      ( ( _currentCMC != evt._cmapComp ) ||
                          ( _currentGe != evt._ge ) || (evt instanceof CMapMousePressedMiniBarEvt) ) ) {

                    CMapEntityEvt sevt = new CMapStopTextEditNodeEvt ( _thisMod );
                    sevt._ge = _currentGe;
                    sevt._cmapComp = _currentCMC;
                    try
                    {
                      _core.postModuleEvt ( sevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                    changeCaseMenuEnableCheck ( sevt._cmapComp.getContainingCoreWnd () );
                    
                    _currentGe = null;
                    _currentCMC = null;
                    // The mode is reset before the press is handled again, so the repeat runs in
                    // idle mode and cannot come back here.
                    _EditMode = 0;

                    // Run this mouse event again
                    hndlCMapMouseEvent ( evt );
                  }


                  break;

    case 2:

                 // On release, or on a drag of an entity not yet selected, the selection becomes
                 // the pressed entity alone. Presses on a node's expand/shrink or shortcut button
                 // leave the selection alone. Dragging an already selected entity keeps the whole
                 // selection, so it all moves.
                 if (
                     ( (evt instanceof CMapMouseReleasedEvt) ||
                     ( (evt instanceof CMapMouseDraggedEvt) && 
                       ( ! _currentCMC.isGraphicalEntitySelected ( _currentGe ) ) ) 
                     ) && 
                         ( (!(evt._ge instanceof GraphicalNode)) || 
                           ( (!( ( (GraphicalNode) evt._ge).isPtInBigNodeExpandShrinkBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) )) &&
                             (!( ((GraphicalNode) evt._ge).isPtInShortcutBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) )) )
                         ) 
                     ) {
                         
                   CMapEntityEvt deese = new CMapDeselectAllEntitiesEvt ( _thisMod );
                   deese._ge = _currentGe;
                   deese._cmapComp = _currentCMC;
                   try
                   {
                     _core.postModuleEvt ( deese );
                   }
                   catch ( Exception ex )
                   {
                     System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                     ex.printStackTrace ();
                   }

                   if (! (evt instanceof CMapMousePressedBackgroundEvt )) {
                     CMapEntityEvt evt2 = null;
                     if ( _currentGe instanceof GraphicalConcept )
                       evt2 = new CMapSelectConceptEvt ( _thisMod );
                     else if ( _currentGe instanceof GraphicalConnection )
                       evt2 = new CMapSelectConnectionEvt ( _thisMod );
                     else if ( _currentGe instanceof GraphicalLinkingPhrase )
                       evt2 = new CMapSelectLinkingPhraseEvt ( _thisMod );
                     else
                       evt2 = new CMapSelectEntityEvt ( _thisMod );

                     if ( evt2 != null ) {
                       evt2._ge      = _currentGe;
                       evt2._cmapComp = _currentCMC;
                       try
                       {
                         _core.postModuleEvt ( evt2 );
                       }
                       catch ( Exception ex )
                       {
                         System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                         ex.printStackTrace ();
                       }
                     }
                   }
                 }

                 if ( (evt instanceof CMapMouseReleasedEvt) && 
                      (evt._ge instanceof GraphicalResourceGroup)
                      ) {
                   CMapEntityEvt srle = new CMapShowResourceLinksEvt ();
                   srle._cmapComp = _currentCMC = evt._cmapComp;
                   srle._ge = _currentGe = evt._ge;
                   try {
                     _core.postModuleEvt ( srle );
                     // The mode only returns to 0 when the post succeeds; if it throws, mode 2 is
                     // kept.
                     _bResourceLinksVisible = true;
                     _EditMode = 0;
                   }
                   catch ( Exception ex ) {
                     System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                     ex.printStackTrace ();
                   } 
                   
                   break;
                 }


                 if ( (evt instanceof CMapMouseReleasedEvt) && (evt._ge instanceof GraphicalNode) &&
                      ( ( (GraphicalNode) evt._ge).isPtInBigNodeExpandShrinkBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) )
                    ) {
                   // A release on a big node's button expands or shrinks it
                   CMapExpandShrinkBigNode esbn = new CMapExpandShrinkBigNode ( _thisMod );
                   esbn._actionId = new ObjectId ();
                   esbn._cmapComp = evt._cmapComp;
                   esbn._ge = evt._ge;
                   esbn._bExpand = ! ((GraphicalNode) evt._ge).isExpanded ();
                   esbn._bRepaintRequested = true;
                   try {
                     _core.postModuleEvt ( esbn );
                   }
                   catch ( Exception ex ) {
                     ex.printStackTrace ();
                   }
                   _currentGe = null;
                   _currentCMC = null;
                   _EditMode = 0;
                   break;
                 }

                 if ( (evt instanceof CMapMouseReleasedEvt) && (evt._ge instanceof GraphicalNode) &&
                      ( ( (GraphicalNode) evt._ge).isPtInShortcutBtn (evt._cmapComp.getDrawingContext (), pt.x, pt.y) )
                    ) {
                   // A release on a shortcut button opens the node's shortcut link and ends the
                   // gesture.
                   ResourceLink rl = ((Node) evt._ge.getEntityRef ()).getShortcut ();
                   System.out.println ( "***>>> Clicked on a ShortCut Node's btn." );
                   OpenResourceThread ort = new OpenResourceThread ( this, rl, null, null, evt._cmapComp.getContainingCoreWnd () );
                   ort.start ();

                   _currentGe = null;
                   _currentCMC = null;
                   _EditMode = 0;
                   break;
                 }

                 // Dragging any entity except the map or a connection starts a move. Mode 4
                 // handles the very next event, whatever its type.
                 if ((evt instanceof CMapMouseDraggedEvt) && !(_currentGe instanceof GraphicalConceptMap) && !(_currentGe instanceof GraphicalConnection)) {
                   _EditMode = 4;
                   break;
                 }

                 // Dragging on the background starts a rubber band or lasso selection
                 if (evt instanceof CMapMouseDraggedEvt) {
                   // Dragging on the map or on a connection starts an area selection instead.
                   // Rollover is moved to the map first.
                   CMapEntityEvt sro = new CMapSetRolloverFocusEvt ();
                   sro._cmapComp = evt._cmapComp;
                   sro._ge = evt._cmapComp.getGraphicalConceptMapRef ();
                   try {
                     _core.postModuleEvt ( sro );
                   }
                   catch ( Exception ex ) {
                     System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                     ex.printStackTrace ();
                   }
                   
                   _currentCMC = evt._cmapComp;
                   _currentCMCInFocus = evt._cmapComp;
                   _lastViewPos = null;

                   try
                   {
                     CMapEvt evt3;
                     // The Edit/LassoSelection menu state decides between lasso (mode 12) and
                     // rectangle (mode 11) selection. Both start at the drag point.
                     if (evt._cmapComp.getContainingCoreWnd ().getMenuItemState ( this, "Edit/LassoSelection" ) ) {
                       evt3 = new CMapStartLassoSelectEvt ( _thisMod );
                       evt3._cmapComp = _currentCMC;
                       ( (CMapStartLassoSelectEvt) evt3 )._x = pt.x;
                       ( (CMapStartLassoSelectEvt) evt3 )._y = pt.y;
                       
                       _EditMode = 12;
                     }
                     else {
                       evt3 = new CMapStartDragSelectEvt ( _thisMod );
                       evt3._cmapComp = _currentCMC;
                       ( (CMapStartDragSelectEvt) evt3 )._x = pt.x;
                       ( (CMapStartDragSelectEvt) evt3 )._y = pt.y;

                       _EditMode = 11;
                     }
                     _core.postModuleEvt ( evt3 );
                   }
                   catch ( Exception ex )
                   {
                     System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                     ex.printStackTrace ();
                   }
                   break;
                 }

                 // Any other event ends the press without selecting anything new.
                 _currentGe = null;
                 _currentCMC = null;
                 _EditMode = 0;
                 

                 break;


    case 3: 

                  // A multi-select click toggles the pressed entity in or out of the selection on
                  // release.
                  if ((evt instanceof CMapMouseReleasedEvt)) {

                    CMapEntityEvt sevt = null;
                    if ( _currentCMC.isGraphicalEntitySelected ( _currentGe ) ) {
                      if (_currentGe instanceof GraphicalConcept)
                        sevt = new CMapDeselectConceptEvt ( _thisMod );
                      else if (_currentGe instanceof GraphicalConnection)
                        sevt = new CMapDeselectConnectionEvt ( _thisMod );
                      else if (_currentGe instanceof GraphicalLinkingPhrase)
                        sevt = new CMapDeselectLinkingPhraseEvt ( _thisMod );
                      else
                        sevt = new CMapDeselectEntityEvt ( _thisMod );
                    }
                    else {
                      if (_currentGe instanceof GraphicalConcept)
                        sevt = new CMapSelectConceptEvt ( _thisMod );
                      else if (_currentGe instanceof GraphicalConnection)
                        sevt = new CMapSelectConnectionEvt ( _thisMod );
                      else if (_currentGe instanceof GraphicalLinkingPhrase)
                        sevt = new CMapSelectLinkingPhraseEvt ( _thisMod );
                      else
                        sevt = new CMapSelectEntityEvt ( _thisMod );
                    }    
                    if ( sevt != null ) {
                     sevt._ge      = _currentGe;
                     sevt._cmapComp = _currentCMC;
                     try
                     {
                       _core.postModuleEvt ( sevt );
                     }
                     catch ( Exception ex )
                     {
                       System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                       ex.printStackTrace ();
                     }
                    }
                    _EditMode = 0;
                    _currentGe = null;
                    _currentCMC = null;
                    break;
                  }

                  // A multi-select drag on a node adds it to the selection if needed and then
                  // moves the whole selection.
                  if ((evt instanceof CMapMouseDraggedEvt) && (_currentGe instanceof GraphicalNode) ) {
                       if (! _currentCMC.isGraphicalEntitySelected ( _currentGe ) ) {
                           CMapEntityEvt sevt = null;
                           if (_currentGe instanceof GraphicalConcept)
                             sevt = new CMapSelectConceptEvt ( _thisMod );
                           else if (_currentGe instanceof GraphicalConnection)
                             sevt = new CMapSelectConnectionEvt ( _thisMod );
                           else
                             sevt = new CMapSelectEntityEvt ( _thisMod );
                           sevt._ge      = _currentGe;
                           sevt._cmapComp = _currentCMC;
                           try
                           {
                             _core.postModuleEvt ( sevt );
                           }
                           catch ( Exception ex )
                           {
                             System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                             ex.printStackTrace ();
                           }
                     }

                    _EditMode = 4;
                    break;
                  }

                  
                  
                  // A multi-select drag elsewhere starts an area selection, in the same way as
                  // mode 2.
                  if ((evt instanceof CMapMouseDraggedEvt)) {
                    CMapEntityEvt srro = new CMapSetRolloverFocusEvt ();
                    srro._cmapComp = evt._cmapComp;
                    srro._ge = evt._cmapComp.getGraphicalConceptMapRef ();
                    try {
                      _core.postModuleEvt ( srro );
                    }
                    catch ( Exception ex ) {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }                    
                    
                    
                    _currentCMC = evt._cmapComp;
                    _currentCMCInFocus = evt._cmapComp;
                    _lastViewPos = null;
                    try
                    {

                      CMapEvt evt3;
                      if (evt._cmapComp.getContainingCoreWnd ().getMenuItemState ( _thisMod, "Edit/LassoSelection" ) ) {
                        evt3 = new CMapStartLassoSelectEvt ( _thisMod );
                        evt3._cmapComp = _currentCMC;
                        ( (CMapStartLassoSelectEvt) evt3 )._x = pt.x;
                        ( (CMapStartLassoSelectEvt) evt3 )._y = pt.y;
                        
                        _EditMode = 12;
                      }
                      else {
                        evt3 = new CMapStartDragSelectEvt ( _thisMod );
                        evt3._cmapComp = _currentCMC;
                        ( (CMapStartDragSelectEvt) evt3 )._x = pt.x;
                        ( (CMapStartDragSelectEvt) evt3 )._y = pt.y;

                        _EditMode = 11;
                      }
                      _core.postModuleEvt ( evt3 );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                    break;
                  }

                  _currentGe = null;
                  _currentCMC = null;
                  _EditMode = 0;
                  break;


    case 4: {
                  
                  // The selection is copied into a Vector because the enumeration cannot be reused
                  // for the drop in mode 5.
                  Enumeration e = _currentCMC.getSelectedGraphicalEntitys ();
                  _currentCMCInFocus = _currentCMC;
                  _lastViewPos = null;
                  Vector selege = new Vector ( 11 );
                  Object opj;
                  while (e.hasMoreElements ()) {
                    opj = e.nextElement ();
                    selege.addElement ( opj );
                    
                  }
                  
                  CMapDraggingEntityEvt sevt = null;
                  // More than one selected entity gives the vector event; otherwise the event type
                  // follows the pressed entity.
                  if (selege.size() > 1) {
                    sevt = new CMapDraggingVectorOfEntitiesEvt ( this );
                    ((CMapDraggingVectorOfEntitiesEvt) sevt)._vEntities = selege;
                  } else {
                    if (_currentGe instanceof GraphicalConcept)
                      sevt = new CMapDraggingConceptEvt ( this );
                    else if (_currentGe instanceof GraphicalConnection)
                      sevt = new CMapDraggingConnectionEvt ( this );
                    else if (_currentGe instanceof GraphicalLinkingPhrase)
                      sevt = new CMapDraggingLinkingPhraseEvt ( this );
                    else
                      sevt = new CMapDraggingEntityEvt ( this );
                  }
                  sevt._cmapComp = _currentCMC;
                  sevt._ge      = _currentGe;
                  sevt._mevt    = evt._mevt;
                  // The dragging event and the first relative move share this new id. Later moves
                  // in mode 5 use CMapEvt.ignoreActionId.
                  sevt._actionId = new ObjectId ();
                  
                  try
                  {
                    _core.postModuleEvt ( sevt );
                  }
                  catch ( Exception ex )
                  {
                    System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvent" );
                    ex.printStackTrace ();
                  }
                  
                  try {
                    Rectangle rl = _currentGe.getBounds ( _currentCMC.getDrawingContext () );
                    Point p = _currentCMC.ComponentToMap ( _lastMousePos );
                    // Offset of the press point inside the entity's bounds, in map units. Example:
                    // a press at map (120,80) on bounds starting at (100,60) gives _dXY = (20,20).
                    // Mode 5 uses it to keep the entity at the same spot under the cursor.
                    _dXY = new Point ( (p.x - rl.x), (p.y - rl.y) );

                    CMapEntityEvt msevt = new CMapModifySelectedRelativeLocationEvt ( _thisMod );
                    msevt._actionId = sevt._actionId;
                    msevt._ge      = _currentGe;
                    msevt._cmapComp = _currentCMC;
                    // The component-space delta since the press, converted to map units, becomes
                    // the first relative move.
                    Point pt2 = _currentCMC.ComponentToMap ( evt._mevt.getX () - _lastMousePos.x, 
                                                             evt._mevt.getY () - _lastMousePos.y );
                    ( (CMapModifySelectedRelativeLocationEvt) msevt )._x = pt2.x;
                    ( (CMapModifySelectedRelativeLocationEvt) msevt )._y = pt2.y;
                    _lastMousePos = evt._mevt.getPoint ();


                    // The viewport position is saved as the reference for later scroll checks.
                    JScrollPane sp = _currentCMC.getContainingScrollPane ();
                    _lastViewPos = null;
                    if (sp != null) {
                      _lastViewPos = sp.getViewport ().getViewPosition ();
                    }

                    try
                    {
                      _core.postModuleEvt ( msevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                    
                    
                  }
                  catch ( Exception ex )
                  {
                    System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                    ex.printStackTrace ();
                  }
                  
                  // Mode 5 is entered even when computing the first move throws, so later drags
                  // still move the selection.
                  _EditMode = 5;
                  break;
    }


    case 5: 

                 // Every event stops the auto-scroll thread. It keeps running only if this drag
                 // step restarts it.
                 _dragThread.stop ();
                 
                  if ( evt instanceof CMapMouseDraggedEvt ) {

                    try {
                      // The scroll check compares references. The drag thread is restarted only
                      // when _lastViewPos refers to a different Point object after getMouseDelta
                      // than before it.
                      Point prevMousePos = _lastViewPos;
                      
                      Point pt2 = getMouseDelta ( evt._mevt.getPoint () );
                      Point pt22  = _currentCMC.ComponentToMap ( pt2 );

                      // A zero delta, or a drag over another component, ends this event without
                      // moving anything.
                      if (((pt22.x == 0) && (pt22.y == 0)) || (_currentCMC != evt._cmapComp)) break;

                      CMapEntityEvt evt3 = new CMapModifySelectedRelativeLocationEvt ( _thisMod );
                      evt3._ge      = _currentGe;
                      evt3._cmapComp = _currentCMC;
                      ( (CMapModifySelectedRelativeLocationEvt) evt3 )._x = pt22.x;
                      ( (CMapModifySelectedRelativeLocationEvt) evt3 )._y = pt22.y;
                      // Step moves are posted with ignoreActionId; only the first step in mode 4
                      // carries the new action id.
                      evt3._actionId = CMapEvt.ignoreActionId;

                      try
                      {
                        _core.postModuleEvt ( evt3 );
                      }
                      catch ( Exception ex )
                      {
                        System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                        ex.printStackTrace ();
                      }
                      
                      
                      // Keep the cursor at the same offset within the entity's bounds
                      Rectangle rl = _currentGe.getBounds ( _currentCMC.getDrawingContext () );
                      // The first move only applies the pointer delta. This second step restores
                      // the grab offset recorded in _dXY, reading the bounds after the first move
                      // has been posted. Example: _dXY = (20,20), cursor at map (150,95) and
                      // bounds at (125,70) give p = (25,25), so a further (5,5) move is posted.
                      // When the offset already matches, nothing more is posted.
                      Point p = new Point ( (pt.x - rl.x), (pt.y - rl.y) );
                      int dx = p.x - _dXY.x;
                      int dy = p.y - _dXY.y;
                      if ((dx != 0) || (dy != 0)) {
                          
                      evt3 = new CMapModifySelectedRelativeLocationEvt ( _thisMod );
                      evt3._ge = _currentGe;
                      evt3._cmapComp = _currentCMC;
                      ( (CMapModifySelectedRelativeLocationEvt) evt3 )._x = dx; 
                      ( (CMapModifySelectedRelativeLocationEvt) evt3 )._y = dy;
                      evt3._actionId = CMapEvt.ignoreActionId;

                      try
                      {
                        _core.postModuleEvt ( evt3 );
                      }
                      catch ( Exception ex )
                      {
                        System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                        ex.printStackTrace ();
                      }
                      
                      }
                      
                      
                      // The view has scrolled: let the drag thread continue
                      if ((prevMousePos != null) && (prevMousePos != _lastViewPos) ) {
                        // evt3 is the correction move when one was posted in this step, otherwise
                        // the plain pointer move.
                        _dragThread.start ( evt3, pt2 );
                      }                 
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                  }
                  else if ( evt instanceof CMapMouseReleasedEvt ) {

                    // The selection is read again at release to build the drop event, with the
                    // same vector-or-single rule as in mode 4.
                    Enumeration e = _currentCMC.getSelectedGraphicalEntitys ();
                    Vector selege = new Vector ( 11 );
                    Object opj;
                    while (e.hasMoreElements ()) {
                      opj = e.nextElement ();
                      selege.addElement ( opj );
                    }
                    CMapDroppedEntityEvt sevt = null;
                    if (selege.size() > 1) {
                      sevt = new CMapDroppedVectorOfEntitiesEvt ( this );
                      ((CMapDroppedVectorOfEntitiesEvt) sevt)._vEntities = selege;
                    } else {

                    if ( _currentGe instanceof GraphicalConcept )
                      sevt = new CMapDroppedConceptEvt ( this );
                    else if ( _currentGe instanceof GraphicalConnection )
                      sevt = new CMapDroppedConnectionEvt ( this );
                    else if ( _currentGe instanceof GraphicalLinkingPhrase )
                      sevt = new CMapDroppedLinkingPhraseEvt ( this );
                    else
                      sevt = new CMapDroppedEntityEvt ( this );
                    }

                    sevt._cmapComp = _currentCMC;
                    sevt._ge      = _currentGe;

                    // If we are in now the same view as we were before
                    GraphicalEntity ge = null;

                    // The drop target is only looked for when the release happens in the component
                    // the drag started in, otherwise it stays null. The walk goes down the stack
                    // of entities under the pointer. It skips the dragged entity and everything
                    // selected with it, and stops at the first other entity or at the map itself.
                    if (_currentCMC == evt._cmapComp) {
                      ge = _currentCMC.getEntityAt  ( pt );
                      while ((ge != null) && (! (ge instanceof GraphicalConceptMap)) &&
                             ((selege.contains ( ge )) || (ge == _currentGe)) ) {
                        ge = _currentCMC.getNextEntityAt ( pt, ge );
                      }
                    }

                    sevt._geDropTarget = ge;
                    sevt._mevt  = evt._mevt;
                    try
                    {
                      _core.postModuleEvt ( sevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvent" );
                      ex.printStackTrace ();
                    }

                    // Every drop ends the move, whether or not a target was found.
                    _currentGe = null;
                    _currentCMC = null;
                    _currentCMCInFocus = null;
                    _EditMode = 0;
                  }

                  break;


    case 6: {
                  // Presses and moves are ignored. A release ends the wait as well as a drag does,
                  // so a plain click on the mini bar starts a connection that follows the pointer
                  // until the next release.
                  if ( !(evt instanceof CMapMouseReleasedEvt) && !(evt instanceof CMapMouseDraggedEvt) ) {
                    break;
                  }
                  CMapEntityEvt sevt = new CMapStartNewConnectionEvt ( _thisMod );
                  sevt._ge = _currentGe;
                  sevt._cmapComp = _currentCMC;
                  _currentCMCInFocus = _currentCMC;
                  _lastViewPos = null;
                  // The mode is set to 7 before posting; a failed post puts everything back to
                  // idle.
                  _EditMode = 7;
                  ((CMapStartNewConnectionEvt) sevt)._pt = pt;
                  try
                  {
                    _core.postModuleEvt ( sevt );
                  }
                  catch ( Exception ex )
                  {
                    System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                    ex.printStackTrace ();
                    _EditMode = 0;
                    _currentGe = null;
                    _currentCMC = null;
                    _currentCMCInFocus = null;
                  }
                  break;
    }

    case 7:
                  // The auto-scroll thread is stopped on every event and restarted only when the
                  // view has scrolled.
                  _dragThread.stop ();
                  
                  
                  if ( (evt instanceof CMapMouseReleasedEvt) ) {

                    // Find the node (or the map) under the release point
                    GraphicalEntity ge;
                    // From the entity under the pointer, the walk goes down to the first node or
                    // the map. With nothing suitable under the pointer, ge ends up null.
                    for (ge = evt._ge;
                         (ge != null) && (!(ge instanceof GraphicalNode)) && (!(ge instanceof GraphicalConceptMap));
                         ge = evt._cmapComp.getNextEntityAt ( evt._mevt.getPoint (), ge ) ) {
                    }

                    // When the start is missing or is not a node, the component's pending
                    // connection supplies its first node.
                    if ((_currentGe == null) || (!(_currentGe instanceof GraphicalNode))) {
                      System.out.println ( "***>>> HEY I'm Making a connection here and _currentGe is not pointing to a NODE." );
                      System.out.println ( "***>>>      _currentGe = " + ((_currentGe == null) ? "NULL" : _currentGe.getClass ().getName ()) );
                      _currentGe = null;
                      if (_currentCMC != null) {
                        GraphicalConnection newConnectionInfo = _currentCMC.getNewConnectionInfo ();
                        if (newConnectionInfo != null) {
                          _currentGe = newConnectionInfo.getFirstGraphicalNodeRef ();
                        }
                      }
                    }

                    CMapEntityEvt sevt = new CMapStopNewConnectionEvt ( _thisMod );
                    sevt._ge                   = _currentGe;
                    sevt._cmapComp             = _currentCMC;
                    ( (CMapStopNewConnectionEvt) sevt )._iReason = 2;


                    // The stop event's _iReason starts at 2. A lost start node, a link to itself,
                    // a button other than the left one, or a modifier other than Shift sets it to
                    // 0. A non-concept start onto a linking phrase without Shift and Ctrl both
                    // held sets it to 1. The checks run in this order, so a later one overwrites
                    // an earlier reason. Any of them makes the connection unusable.
                    boolean bLegitimateConnection = true;

                    if ( _currentGe == null ) {
                      System.out.println ( "***>>>" );
                      System.out.println ( "***>>> Error the starting node of the new connection was lost." );
                      System.out.println ( "***>>> Why?  I do not know yet." );
                      System.out.println ( "***>>>" );
                      ( (CMapStopNewConnectionEvt) sevt )._iReason = 0;
                      System.out.println ( "***>>>" );
                      System.out.println ( "***>>> unusable 1" );
                      System.out.println ( "***>>>" );
                      bLegitimateConnection = false;
                    }
                    // ------------------------------------
                    // don't allow link to same object
                    if ( (_currentGe == ge) ||
                         (!SysUtils.isLeftClick (evt._mevt)) ||
                         ((SysUtils.anyModifiers (evt._mevt)) && 
                          (!evt._mevt.isShiftDown ())) ) {
                      ( (CMapStopNewConnectionEvt) sevt )._iReason = 0;
                      System.out.println ( "***>>>" );
                      System.out.println ( "***>>> unusable 2" );
                      System.out.println ( "***>>>" );
                      bLegitimateConnection = false;
                    }

                    // ------------------------------------
                    // don't allow L.P. to L.P.
                    if ((!(_currentGe instanceof GraphicalConcept)) && (ge instanceof GraphicalLinkingPhrase) && 
                        ( (!evt._mevt.isShiftDown ()) || (!evt._mevt.isControlDown ()) ) ) {
                      System.out.println ( "***>>>" );
                      System.out.println ( "***>>> unusable 3" );
                      System.out.println ( "***>>>" );
                      ( (CMapStopNewConnectionEvt) sevt )._iReason = 1;
                      bLegitimateConnection = false;
                    }

                    // The stop event is always posted before any checking result is acted on, so
                    // the pending connection is closed in every case.
                    try
                    {
                      _core.postModuleEvt ( sevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }


                    // An unusable connection resets all gesture state and creates nothing.
                    if ( !bLegitimateConnection ) { _currentGe = null; _currentCMC = null; _currentCMCInFocus = null; _lastViewPos = null; _EditMode = 0; return; }

                      
                    // Every node, linking phrase, connection and big-node change made for this
                    // release shares this action id.
                    ObjectId actId = new ObjectId ();

                      // Only a release in another component runs the cross-map branch.
                      boolean bProceed = (_currentCMC == evt._cmapComp);
                      if (!bProceed) {
                        
                        System.out.println ( "***>>>" );
                        System.out.println ( "***>>>  Trying to connect to a node in another map!" );
                        System.out.println ( "***>>>" );

                        // A linking phrase at either end of a cross-map link stops the gesture
                        // without creating anything.
                        if ((_currentGe instanceof GraphicalLinkingPhrase) || 
                            (   ( ge != null) &&
                                ( ge instanceof GraphicalLinkingPhrase) )
                            ) {
                          System.out.println ( "***>>> Not sure how to handle this yet. (LF -> C or C -> LF in other map)" );
                          _currentGe = null;
                          _currentCMC = null;
                          _currentCMCInFocus = null;
                          _lastViewPos = null;
                          _EditMode = 0;
                          return;
                        }
                        else 
                        {
                          boolean bAllSaved = false;
                          try {
                            // A missing SAVED_ONCE value counts as saved, as does 1. Any other
                            // value, or any exception while reading it, stops the cross-map link
                            // with a message.
                            Integer intObj1 = (Integer) _currentCMC.getGraphicalConceptMapRef ().getConceptMapRef ().getResourceInfoRef ().getTrans ( "SAVED_ONCE" );
                            Integer intObj2 = (Integer) evt._cmapComp.getGraphicalConceptMapRef  ().getConceptMapRef ().getResourceInfoRef ().getTrans ( "SAVED_ONCE" );

                            bAllSaved = ((intObj1 == null) || (intObj1.intValue () == 1)) &&
                                        ((intObj2 == null) || (intObj2.intValue () == 1));
                          }
                          catch (Exception pp) {
                            pp.printStackTrace ();
                            bAllSaved = false;
                          }


                          if (!bAllSaved) {
                            System.out.println ( "***>>>" );
                            System.out.println ( "***>>> Both maps need to be saved before you can make the link." );
                            System.out.println ( "***>>>" );
                            CoreOptionPane.showMessage ( evt._cmapComp.getContainingCoreWnd (),
                                                         _i18N.getString ( "SaveMapsFirst_Dialog_Title" ),
                                                         _i18N.getString ( "SaveMapsFirst_Dialog_Text" ),
                                                         0 );
                            _currentGe = null;
                            _currentCMC = null;
                            _currentCMCInFocus = null;
                            _lastViewPos = null;
                            _EditMode = 0;
                            return;
                          }



                          // Make new shortcut for this Concept to the other map. ----------------------------
                          ResourceReference rr1  = null;
                          ResourceLink      rl11 = null;
                          // Reaching this line means both getResourceInfoRef() calls in the
                          // SAVED_ONCE check returned objects. A null there would have thrown
                          // inside the try and left bAllSaved false.
                          ResourceInfo ri = _currentCMC.getGraphicalConceptMapRef ().getConceptMapRef ().getResourceInfoRef ();
                          rr1 = new ResourceReference ( ri.getCachedServerId (), ri.getCachedProjectId (), ri.getResourceId () );
                          rl11 = new ResourceLink ();
                          rl11.setResourceReferenceRef ( rr1 );
                          rl11.setResourceDescription ( ri.getResourceDescription () );
                          rl11.setResourceName ( ri.getResourceName () );
                          rl11.setCachedResourceMIMEType ( ri.getResourceMIMETypeRef () );
                          rl11.setCachedResourceName ( ri.getResourceName () );



                          
                          // Make new shortcut for the OTHER Concept to the other map. ----------------------------
                          ResourceReference rr2  = null;
                          ResourceLink      rl22 = null;
                          // rl11 points at the start map and rl22 at the target map. Each becomes
                          // the shortcut on the copy placed in the other map.
                          ri = evt._cmapComp.getGraphicalConceptMapRef ().getConceptMapRef ().getResourceInfoRef ();
                          rr2 = new ResourceReference ( ri.getCachedServerId (), ri.getCachedProjectId (), ri.getResourceId () );
                          rl22 = new ResourceLink ();
                          rl22.setResourceReferenceRef ( rr2 );
                          rl22.setResourceDescription ( ri.getResourceDescription () );
                          rl22.setResourceName ( ri.getResourceName () );
                          rl22.setCachedResourceMIMEType ( ri.getResourceMIMETypeRef () );
                          rl22.setCachedResourceName ( ri.getResourceName () );


                          // The two nodes live in different components, so the angle between them
                          // is measured in screen coordinates. Each map position is converted to
                          // its own component and then to the screen. The offsets from that angle
                          // are still added to map coordinates.
                          Point savePoint1 = new Point ( ((GraphicalNode) _currentGe).getX (), ((GraphicalNode) _currentGe).getY () ),
                                screenLocSavePoint1 =  _currentCMC.MapToComponent ( savePoint1 );
                          SwingUtilities.convertPointToScreen ( screenLocSavePoint1, _currentCMC );

                          
                          // A release on the map, or on nothing, creates the target concept at pt.
                          // Otherwise pt is anchored at the existing target node.
                          if ( !(ge instanceof GraphicalNode) ) {
                            ge = createGraphicalConcept ( evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt, actId );
                          } else {
                            pt.x = ((GraphicalNode) ge).getX ();
                            pt.y = ((GraphicalNode) ge).getY ();
                          }                        

                          Point screenLocSavePoint2 =  evt._cmapComp.MapToComponent ( pt );
                          SwingUtilities.convertPointToScreen ( screenLocSavePoint2, evt._cmapComp );
                          

                            // Moving the objects a certain distance apart.    

                            double theta1 = 0.0 + Math.atan2 ( screenLocSavePoint2.y - screenLocSavePoint1.y, 
                                                               screenLocSavePoint2.x - screenLocSavePoint1.x );
                                                               
                            double theta2 = 0.0 + Math.atan2 ( screenLocSavePoint1.y - screenLocSavePoint2.y, 
                                                               screenLocSavePoint1.x - screenLocSavePoint2.x );
                            // The two copies are pushed 200 units apart along the on-screen line
                            // between the nodes. Example: start at screen (100,100) and target at
                            // (400,100) give theta1 = 0 and theta2 = pi. pt moves by (int)(-200 +
                            // 0.5), which is -199 because the cast truncates toward zero.
                            // savePoint1 moves by +200 in x. The y steps round to 0. So the
                            // start's copy lands 199 units left of the target, and the target's
                            // copy 200 units right of the start.
                            double dstMove = ( 200.0 );
                            
                            // Fix the current and the new position
                            pt.x += (int) ( ( dstMove * Math.cos ( theta2 ) ) + .5 );
                            pt.y += (int) ( ( dstMove * Math.sin ( theta2 ) ) + .5 );
                            savePoint1.x += (int) ( ( dstMove * Math.cos ( theta1 ) ) + .5 );
                            savePoint1.y += (int) ( ( dstMove * Math.sin ( theta1 ) ) + .5 );

                            
                            // Each shortcut records the id of the node it was copied from.
                            rl11.put ( "_positionalClue", _currentGe.getEntityRef ().getId () );
                            rl22.put ( "_positionalClue", ge.getEntityRef ().getId () );



                          Node node = null;
                          GraphicalNode nodeGR = null;
                          
                          try {
                            node = (Node) _currentGe.getEntityRef ().copyForGUICutCopyPaste ( null );
                            // The copy drops its big-node members and has its graphical rep
                            // rebound from the start map to the target map before it gets the
                            // shortcut.
                            node.removeAllNodesFromBigNode ();
                            node.replaceGraphicalRep ( _currentCMC.getGraphicalConceptMapRef ().getId (),
                              evt._cmapComp.getGraphicalConceptMapRef () );
                            node.setShortCut ( rl11 );
                            nodeGR = (GraphicalNode) node.getSelectedGraphicalRepRef ();
                               
                            Rectangle rect = nodeGR.getBounds ( _currentCMC.getDrawingContext () );
                          
                            // The position is clamped so that pt minus half the node's size does
                            // not go below 0. Example: width 80 and pt.x 30 give 30 - 40 < 0, so x
                            // becomes 40; pt.x 50 stays 50.
                            nodeGR.setX ( pt.x - (((double) rect.width)/(2.0)) < 0.0 ? rect.width/2 : pt.x );
                            nodeGR.setY ( pt.y - (((double) rect.height)/(2.0)) < 0.0 ? rect.height/2 : pt.y );

                            CMapEntityEvt evt2 = new CMapAddConceptEvt ( _thisMod );
                            evt2._actionId = actId;
                            evt2._ge      = nodeGR;
                            evt2._cmapComp = evt._cmapComp;
                            _core.postModuleEvt ( evt2 );
                          }
                          catch (Exception e) {
                            System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                            e.printStackTrace ();
                            // When copying fails, a plain concept is made instead, with the
                            // start's label, or with the default text if reading the label also
                            // fails.
                            try {
                              nodeGR = createGraphicalConcept ( evt._cmapComp, ((GraphicalNode) _currentGe).getNodeLabel (), pt, actId );
                            } catch (Exception pp) {
                              pp.printStackTrace ();
                              nodeGR = createGraphicalConcept ( evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt, actId );
                            }
                          }
                          
                          // Without Shift, the copy and the target are joined through a new
                          // linking phrase at their midpoint. With Shift they are connected
                          // directly.
                          if (!evt._mevt.isShiftDown ()) {
                            // Create a Linking Phrase
                            Point ptt = new Point ( 0, 0 );
                            try {
                              Point2D p2D00 = CoreGraphicsUtils.getMidPoint ( new Point ( nodeGR.getX (), nodeGR.getY () ), new Point ( ((GraphicalNode) ge).getX (), ((GraphicalNode) ge).getY () ) );
                              ptt.x = (int) p2D00.getX ();
                              ptt.y = (int) p2D00.getY ();
                            } catch (Exception e) {
                              System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                              e.printStackTrace ();
                            }

                            GraphicalNode newL = createGraphicalLinkingPhrase ( evt._cmapComp, _i18N.getString("Default_New_LinkingPhrase_Text"), ptt, actId );
                            // Make connection 
                            createGraphicalConnection ( evt._cmapComp, nodeGR, newL, actId );
                            // The following connection then runs from the linking phrase to the
                            // target.
                            nodeGR = newL;
                          }

                          // Make connection 
                          createGraphicalConnection ( evt._cmapComp, nodeGR, (GraphicalNode) ge, actId );

                          
                          // The target gets the mirrored treatment: a copy with rl22 goes into the
                          // start map at savePoint1.
                          try {
                            node = (Node) ge.getEntityRef ().copyForGUICutCopyPaste ( null );
                            node.removeAllNodesFromBigNode ();
                            node.replaceGraphicalRep ( evt._cmapComp.getGraphicalConceptMapRef ().getId (),
                              _currentCMC.getGraphicalConceptMapRef () );
                            node.setShortCut ( rl22 );
                            nodeGR = (GraphicalNode) node.getSelectedGraphicalRepRef ();

                            Rectangle rect = nodeGR.getBounds ( _currentCMC.getDrawingContext () );
                          
                            nodeGR.setX ( savePoint1.x - (((double) rect.width)/(2.0)) < 0.0 ? rect.width/2 : savePoint1.x );
                            nodeGR.setY ( savePoint1.y - (((double) rect.height)/(2.0)) < 0.0 ? rect.height/2 : savePoint1.y );

                            
                            CMapEntityEvt evt2 = new CMapAddConceptEvt ( _thisMod );
                            evt2._actionId = actId;
                            evt2._ge      = nodeGR;
                            evt2._cmapComp = _currentCMC;
                            _core.postModuleEvt ( evt2 );
                          }
                          catch (Exception e) {
                            System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                            e.printStackTrace ();
                            try {
                              nodeGR = createGraphicalConcept ( evt._cmapComp, ((GraphicalNode) _currentGe).getNodeLabel (), pt, actId );
                            } catch (Exception pp) {
                              pp.printStackTrace ();
                              nodeGR = createGraphicalConcept ( evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), pt, actId );
                            }
                          }
                          
                          // Continue with the copy of the target node in the starting map
                          ge = nodeGR;
                          // From here on the start is linked to the target's copy inside the start
                          // map, at the copy's position.
                          pt = savePoint1;
                        }   
                      }


                    // ggg is the entity selected at the end; it starts as the start node.
                    GraphicalEntity ggg = _currentGe;

                    // A release inside an expanded big node that already holds the start node
                    // counts as a release on empty space in it. A new node is created there and
                    // added to that big node, instead of linking the start to its own container.
                    boolean bInBigNode = (ge instanceof GraphicalNode) && (((GraphicalNode) ge).isExpanded ()) && 
                        (((GraphicalNode) ge).getNodeRef ().containsNodeInBigNode ( _currentGe.getEntityRef ().getId () ));

                    // A release on empty space creates the target: a linking phrase with
                    // Shift+Ctrl, otherwise a concept.
                    if ( (!(ge instanceof GraphicalNode)) || bInBigNode ) {

                        // Released on the map or inside the expanded big node holding the start: create the target node
                        if ( evt._mevt.isShiftDown () && evt._mevt.isControlDown () ) {
                          ggg = createGraphicalLinkingPhrase ( _currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), pt, actId );
                        }
                        else
                        {
                          ggg = createGraphicalConcept ( _currentCMC, _i18N.getString("Default_New_Concept_Text"), pt, actId );
                        }

                        if (bInBigNode) {
                          CMapAddNodeToBigNodeEvt anbe = new CMapAddNodeToBigNodeEvt ( _thisMod );
                          anbe._actionId = actId;
                          anbe._cmapComp = _currentCMC;
                          anbe._ge = ggg;
                          anbe._geBigNode = (GraphicalNode) ge;
                          try {
                            _core.postModuleEvt ( anbe );
                          }
                          catch ( Exception ex )
                          {
                            System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                            ex.printStackTrace ();
                          }
                        }

                        ge = ggg;
                    }

                    // Concept to concept without Shift always gets a new linking phrase at the
                    // midpoint. _currentGe is moved to it, so the connection below runs from the
                    // phrase to the target.
                    if ((_currentGe instanceof GraphicalConcept) && (ge instanceof GraphicalConcept) && (!evt._mevt.isShiftDown ())) {
                      // Concept to concept: put a new linking phrase between them
                      Point ptt = new Point ( 0, 0 );
                      try {
                        Point2D p2D00 = CoreGraphicsUtils.getMidPoint ( new Point ( ((GraphicalNode) _currentGe).getX (), ((GraphicalNode) _currentGe).getY () ),
                                                                       new Point ( ((GraphicalNode) ge).getX (), ((GraphicalNode) ge).getY () ) );
                        ptt.x = (int) p2D00.getX ();
                        ptt.y = (int) p2D00.getY ();
                      } catch (Exception e) {
                        System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                        e.printStackTrace ();
                      }

                      GraphicalLinkingPhrase newL = createGraphicalLinkingPhrase ( _currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), ptt, actId );

                      // The new linking phrase joins the shared parent big node only when both
                      // ends have the same non-null parent. That big node must also have a
                      // graphical rep in this map; otherwise the phrase stays at map level.
                      if ( (((GraphicalNode) _currentGe).getNodeRef ().getParentBigNodeRef () != null) &&
                           (((GraphicalNode) _currentGe).getNodeRef ().getParentBigNodeRef ()
                            == ((GraphicalNode) ge).getNodeRef ().getParentBigNodeRef ()) ) {
                        // Both ends are in the same big node: put the linking phrase in it too
                        GraphicalNode bigNodeGR = null;
                        try {
                          bigNodeGR = (GraphicalNode) ((GraphicalNode) ge).getNodeRef ().getParentBigNodeRef ()
                            .getGraphicalRepRef ( _currentCMC.getGraphicalConceptMapRef ().getId () );
                        } catch (Exception ex) {
                          // no graphical representation of the big node in this map
                        }
                        if (bigNodeGR != null) {
                          CMapAddNodeToBigNodeEvt anbe = new CMapAddNodeToBigNodeEvt ( _thisMod );
                          anbe._actionId = actId;
                          anbe._cmapComp = _currentCMC;
                          anbe._ge = newL;
                          anbe._geBigNode = bigNodeGR;
                          try {
                            _core.postModuleEvt ( anbe );
                          }
                          catch ( Exception ex )
                          {
                            System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                            ex.printStackTrace ();
                          }
                        }
                      }

                      createGraphicalConnection ( _currentCMC, (GraphicalNode) _currentGe, newL, actId );
                      ggg = newL;
                      _currentGe = newL;
                    }
                      
                    // Final connection from the start, or from the inserted linking phrase, to the
                    // target.
                    createGraphicalConnection ( _currentCMC, (GraphicalNode) _currentGe, 
                                                (GraphicalNode) ge, actId );

                    CMapEntityEvt devt0 = new CMapDeselectAllEntitiesEvt ( _thisMod );
                    devt0._cmapComp = _currentCMC;
                    try
                    {
                      _core.postModuleEvt ( devt0 );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }

                    // The last of these wins for selection. By default it is the start node; a
                    // newly created target node replaces it, and a new linking phrase replaces
                    // both.
                    _currentGe = ggg;
                    
                        CMapEntityEvt sevt2 = null;
                        // Anything that is not a concept is selected with the linking phrase
                        // event.
                        if ( _currentGe instanceof GraphicalConcept )
                          sevt2 = new CMapSelectConceptEvt ( _thisMod );
                        else
                          sevt2 = new CMapSelectLinkingPhraseEvt ( _thisMod );
                        
                        sevt2._ge = _currentGe;
                        sevt2._cmapComp = _currentCMC;
                        try
                        {
                          _core.postModuleEvt ( sevt2 );
                        }
                        catch ( Exception ex )
                        {
                          System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                          ex.printStackTrace ();
                        }
                      
                    _EditMode = 0;

                  } else
                  if ((evt instanceof CMapMouseMovedEvt) || 
                      ( (evt instanceof CMapMouseDraggedEvt)) ) {

                    
                    // On entering another component, _lastViewPos is dropped so that the scroll
                    // check does not compare viewports of two different components.
                    if (_currentCMCInFocus != evt._cmapComp) {
                      _currentCMCInFocus = evt._cmapComp;
                      // View Position has changed a lot!!!
                      _lastViewPos = null;
                    }
                    
                    
                    Point prevMousePos = _lastViewPos;
                    Point pt22 = getMouseDelta ( evt._mevt.getPoint () );
                      
                    // The connection preview is updated only when the pointer actually moved. pt
                    // is in the map coordinates of the component under the pointer.
                    if ((pt22.x != 0) || (pt22.y != 0) ) {

                    CMapEntityEvt evt3 = new CMapUpdateNewConnectionEvt ( _thisMod );
                    evt3._ge      = _currentGe;
                    evt3._cmapComp = evt._cmapComp;
                    ( (CMapUpdateNewConnectionEvt) evt3 )._pt = pt;
                    try
                    {
                      _core.postModuleEvt ( evt3 );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }

                    // The view has scrolled: let the drag thread continue
                    if ((prevMousePos != null) && (prevMousePos != _lastViewPos) ) {
                      _dragThread.start ( evt3, pt22 );
                    }
                    }
                    
                    
                    // While a connection is drawn, the selection previews the target. Several
                    // selected entities are all deselected. A single one is deselected if it is
                    // not under the pointer, or if it is the start node.
                    Enumeration e = evt._cmapComp.getSelectedGraphicalEntitys ();
                    GraphicalEntity ge = null;
                    CMapEntityEvt sevt = null;
                    if (e.hasMoreElements ()) {
                      ge = (GraphicalEntity) e.nextElement ();
                      if (e.hasMoreElements ()) {
                        ge = null;
                        sevt = new CMapDeselectAllEntitiesEvt ( _thisMod );
                      } else if ((ge != evt._ge) || (ge == _currentGe)) {
                        sevt = new CMapDeselectEntityEvt ( _thisMod );
                      }
                    }
                    if (sevt != null) {
                      sevt._cmapComp = evt._cmapComp;
                      sevt._ge      = ge;
                      try
                      {
                        _core.postModuleEvt ( sevt );
                      }
                      catch ( Exception ex2 )
                      {
                        ex2.printStackTrace ();
                      }
                    }

                    sevt = null;
                    // A concept under the pointer is always offered as target. A linking phrase is
                    // offered only in the start's component, and only when the start is a concept
                    // or Shift and Ctrl are both held. This matches the rule the release applies.
                    if ((evt._ge instanceof GraphicalNode) && (evt._ge != ge) && (evt._ge != _currentGe) ) {
                      if ( evt._ge instanceof GraphicalConcept )
                        sevt = new CMapSelectConceptEvt ( _thisMod );
                      else if ((evt._cmapComp == _currentCMC) &&
                               ((_currentGe instanceof GraphicalConcept) ||
                                ((evt._ge instanceof GraphicalLinkingPhrase) && (evt._mevt.isControlDown ()) && (evt._mevt.isShiftDown ()))) )
                        sevt = new CMapSelectLinkingPhraseEvt ( _thisMod );
                    }
                    if (sevt != null) {
                      sevt._cmapComp = evt._cmapComp;
                      sevt._ge      = evt._ge;
                      try
                      {
                        _core.postModuleEvt ( sevt );
                      }
                      catch ( Exception ex2 )
                      {
                        ex2.printStackTrace ();
                      }
                    }

                  }
                  break;


    case 8:

                  _dragThread.stop ();
                  
                  // A release ends the control point drag; the last position posted stays.
                  if ( evt instanceof CMapMouseReleasedEvt ) {
                    _EditMode = 0;
                    break;
                  }

                  // Steps from another component or with a zero delta are ignored.
                  if (_currentCMC == evt._cmapComp) {
                    Point prevMousePos = _lastViewPos;
      
                    Point pt22 = getMouseDelta ( evt._mevt.getPoint () );
                    if ((pt22.x == 0) && (pt22.y == 0) ) break;

                    CMapModifyConnectionCtrlPtLocationEvt sevt = new CMapModifyConnectionCtrlPtLocationEvt ( this  );
                    // Drag steps use ignoreActionId; only the first position, posted on the press,
                    // does not.
                    sevt._actionId = CMapEvt.ignoreActionId;
                    sevt._ctrlPt = _ctrlPt;
                    sevt._ge      = _currentGe;  
                    sevt._cmapComp = _currentCMC;
                    sevt._x = pt.x;
                    sevt._y = pt.y;

                    try
                    {
                      _core.postModuleEvt ( sevt );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }

                    // The view has scrolled: let the drag thread continue
                    if ((prevMousePos != null) && (prevMousePos != _lastViewPos) ) {
                      _dragThread.start ( sevt, pt22 );
                    }
                  }
                  break;

    case 9:   // fall-thru
    case 10:
                  // Modes 9 and 10 consume whatever event comes next and return to idle.
                  _EditMode = 0;
                  break;

    case 11:  // fall-thru
    case 12:

                  _dragThread.stop ();

                  if (evt instanceof CMapMouseReleasedEvt) {
                    CMapEvt oo2 = null;
                    // Both selection modes share this code; _EditMode picks the lasso or rectangle
                    // events. On release the final pointer position is reported.
                    if (_EditMode == 12) {
                      oo2 = new CMapStopLassoSelectEvt ( _thisMod );
                      oo2._cmapComp = _currentCMC;
                      ( (CMapStopLassoSelectEvt) oo2 )._x = pt.x;
                      ( (CMapStopLassoSelectEvt) oo2 )._y = pt.y;
                      _bLassoSelect = false;
                    }
                    else {
                      oo2 = new CMapStopDragSelectEvt ( _thisMod );
                      oo2._cmapComp = _currentCMC;
                      ( (CMapStopDragSelectEvt) oo2 )._x = pt.x;
                      ( (CMapStopDragSelectEvt) oo2 )._y = pt.y;
                    }
                    try
                    {
                      _core.postModuleEvt ( oo2 );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                    
                    _EditMode = 0;
                    _currentCMC = null;
                    _currentCMCInFocus = null;
                    _currentGe = null;
                    break;
                  }

                  // Updates come only from the component the selection started in, and only after
                  // real pointer movement.
                  if (_currentCMC == evt._cmapComp) {
                    Point prevMousePos = _lastViewPos;
      
                    Point pt22 = getMouseDelta ( evt._mevt.getPoint () );
                    if ((pt22.x == 0) && (pt22.y == 0) ) break;

                    CMapEvt oo0 = null;
                    if (_EditMode == 12) {
                      oo0 = new CMapUpdateLassoSelectEvt ( _thisMod );
                      oo0._cmapComp = _currentCMC;
                      ( (CMapUpdateLassoSelectEvt) oo0 )._x = pt.x;
                      ( (CMapUpdateLassoSelectEvt) oo0 )._y = pt.y;
                    }
                    else {
                      oo0 = new CMapUpdateDragSelectEvt ( _thisMod );
                      oo0._cmapComp = _currentCMC;
                      ( (CMapUpdateDragSelectEvt) oo0 )._x = pt.x;
                      ( (CMapUpdateDragSelectEvt) oo0 )._y = pt.y;
                    }
                    try
                    {
                      _core.postModuleEvt ( oo0 );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }

                    // The view has scrolled: let the drag thread continue
                    if ((prevMousePos != null) && (prevMousePos != _lastViewPos) ) {
                      _dragThread.start ( oo0, pt22 );
                    }
                  }
                  
                  break;



    case 13:
                  
                  // Events from other components are ignored here; the first switch ends
                  // repositioning when one of them is a press.
                  if (_currentCMC != evt._cmapComp) break;
                  Rectangle2D.Double r2d;
                  try {
                    r2d = _currentCMC.getGraphicalConceptMapRef ().getBackgroundImageBounds2D ( _currentCMC.getDrawingContext () );
                  }
                  catch (Exception e) {
                    _currentGe = null;
                    _currentCMC = null;
                    _EditMode = 0;
                    r2d = null;
                  }

                  // Without bounds the event is dropped. Only an exception also resets to idle; a
                  // null result keeps mode 13.
                  if (r2d == null) return;
                  
                  // Size of the handles around the background image
                  int halfSipno = 6;
                  double scLF = _currentCMC.getScaleFactor ();
                  // The handles keep a minimum size in map units when zoomed out. At scale 0.5
                  // halfSipno becomes 12; at 0.75 it becomes 8. At scale 1 or more it stays 6.
                  if (scLF < 1.0) halfSipno = (int) ( ( (double) halfSipno ) / scLF );
                  if ( evt instanceof CMapMouseMovedEvt ) {
                    // Hit testing only happens while no button is held. _lastMousePos is non-null
                    // between a press on a handle and its release, so _ctrlPt stays fixed for the
                    // whole drag.
                    if (_lastMousePos == null) {
                      
                      _ctrlPt = -1;
                      if ( (r2d != null) && (r2d.width > 0) && (r2d.height > 0) ) {
                        if (r2d.contains ( pt.x, pt.y ) ) {
                          // Inside the background
                          _ctrlPt = 0;
                          if (_lastCursor != Cursor.HAND_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.HAND_CURSOR ) ); _lastCursor = Cursor.HAND_CURSOR; }
                        }
                        else {
                          // Handles sit just outside the image, in strips halfSipno wide. Side
                          // handles are centred on the edge midpoints, halfSipno/2 to each side (3
                          // when halfSipno is 6). Handles run clockwise: 1 NW, 2 N, 3 NE, 4 E, 5
                          // SE, 6 S, 7 SW, 8 W. All bounds are strict, so a point exactly on a
                          // boundary picks no handle.
                          if ((pt.x < r2d.x) && (pt.x > r2d.x - halfSipno)) {
                            if ( (pt.y < r2d.y) && (pt.y > r2d.y - halfSipno) ) {
                              _ctrlPt = 1;
                              if (_lastCursor != Cursor.NW_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.NW_RESIZE_CURSOR) ); _lastCursor = Cursor.NW_RESIZE_CURSOR; }
                            }
                            else if ( (pt.y > r2d.y + (r2d.height/2.0) - (halfSipno/2) ) && 
                                      (pt.y < r2d.y + (r2d.height/2.0) + (halfSipno/2) )) { _ctrlPt = 8;
                              if (_lastCursor != Cursor.W_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.W_RESIZE_CURSOR) ); _lastCursor = Cursor.W_RESIZE_CURSOR; }
                            }  
                            else if ( (pt.y > r2d.y + r2d.height) && (pt.y < r2d.y + r2d.height + halfSipno) ) { _ctrlPt = 7;
                              if (_lastCursor != Cursor.SW_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.SW_RESIZE_CURSOR) ); _lastCursor = Cursor.SW_RESIZE_CURSOR; }
                            }
                              
                          }
                          else if ((pt.x > r2d.x + (r2d.width/2.0) - (halfSipno/2) ) && (pt.x < r2d.x + (r2d.width/2.0) + (halfSipno/2) )) {
                            if ( (pt.y < r2d.y) && (pt.y > r2d.y - halfSipno) ) {
                              _ctrlPt = 2;
                              if (_lastCursor != Cursor.N_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.N_RESIZE_CURSOR) ); _lastCursor = Cursor.N_RESIZE_CURSOR; }
                            }
                            else if ( (pt.y > r2d.y + r2d.height) && (pt.y < r2d.y + r2d.height + halfSipno) ) { _ctrlPt = 6;
                              if (_lastCursor != Cursor.S_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.S_RESIZE_CURSOR) ); _lastCursor = Cursor.S_RESIZE_CURSOR; }
                            }
                              
                          }
                          else if ((pt.x > r2d.x + r2d.width) && (pt.x < r2d.x + r2d.width + halfSipno)) {
                            if ( (pt.y < r2d.y) && (pt.y > r2d.y - halfSipno) ) {
                              _ctrlPt = 3;
                              if (_lastCursor != Cursor.NE_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.NE_RESIZE_CURSOR) ); _lastCursor = Cursor.NE_RESIZE_CURSOR; }
                            }
                            else if ((pt.y > r2d.y + (r2d.height/2.0) - (halfSipno/2) ) && 
                                     (pt.y < r2d.y + (r2d.height/2.0) + (halfSipno/2) )
                                    ) { _ctrlPt = 4;
                              if (_lastCursor != Cursor.E_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.E_RESIZE_CURSOR) ); _lastCursor = Cursor.E_RESIZE_CURSOR; }
                            }  
                            else if ( (pt.y > r2d.y + r2d.height) && (pt.y < r2d.y + r2d.height + halfSipno) ) { _ctrlPt = 5;
                              if (_lastCursor != Cursor.SE_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.SE_RESIZE_CURSOR) ); _lastCursor = Cursor.SE_RESIZE_CURSOR; }
                            }
                              
                          }
                        }
                      }
                    
                      // Outside the image and its handles the default cursor is restored, and a
                      // press will not start a drag.
                      if (_ctrlPt == -1) { if ( _lastCursor != Cursor.DEFAULT_CURSOR ) { _currentCMC.setCursor ( new Cursor ( Cursor.DEFAULT_CURSOR ) ); _lastCursor = Cursor.DEFAULT_CURSOR; } }
                    }
                    
                    
                    break;
                  }

                  // A right click opens the repositioning popup and changes nothing.
                  if (SysUtils.isRightClick (evt._mevt)){
                    _core.createPopup ( _currentCMC.getContainingCoreWnd (),
                                        _currentCMC.getContainingCoreView (),
                                        "CMapWndRepositionBackgroundPopup", _currentCMC,
                                        evt._mevt.getX (), evt._mevt.getY () );
                    break;
                  } 

                  // Presses, drags and releases edit the bounds. Only a mini bar press or a double
                  // click leaves the mode.
                  if (! ((evt instanceof CMapMousePressedMiniBarEvt) ||
                         ((evt instanceof CMapMouseClickedEvt) && (evt._mevt.getClickCount () == 2))) ){
                    // A press starts a drag only on a handle or inside the image.
                    if ((evt instanceof CMapMousePressedEvt) && (_ctrlPt != -1) ) {
                      _lastMousePos = evt._mevt.getPoint ();
                      break;
                    }
                    else if (evt instanceof CMapMouseReleasedEvt) { _lastMousePos = null; break; }
                    else if ((_lastMousePos != null) && (evt instanceof CMapMouseDraggedEvt)) {
                      // The offset is last minus current in component space. It is converted with
                      // ComponentToMap and then negated, so the image follows the cursor.
                      int xOffset = _lastMousePos.x - evt._mevt.getX (); 
                      int yOffset = _lastMousePos.y - evt._mevt.getY ();

                      _lastMousePos = evt._mevt.getPoint ();
                      
                      // Stored corners are x1,y1 for the top-left and x2,y2 for the bottom-right.
                      // Missing values default to 0,0 and to the far corner of the current image
                      // bounds.
                      Point ppt1 = new Point ();
                      Point ppt2 = new Point ();
                      Integer x1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x1" );
                      ppt1.x =           (x1O != null) ? x1O.intValue () : 0;
                      Integer y1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y1" );
                      ppt1.y =           (y1O != null) ? y1O.intValue () : 0;
                      Integer x2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x2" );
                      ppt2.x =           (x2O != null) ? x2O.intValue () : (int) ( r2d.x + r2d.width );
                      Integer y2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y2" );
                      ppt2.y =           (y2O != null) ? y2O.intValue () : (int) ( r2d.y + r2d.height );
                      switch (_ctrlPt) {
                        case 0: {
                          // Move the whole image
                          Point ppt22 = new Point ( xOffset, yOffset );
                          ppt22 = _currentCMC.ComponentToMap ( ppt22 );
                          ppt22.x = 0 - ppt22.x;
                          ppt22.y = 0 - ppt22.y;

                            ppt1.x += ppt22.x;
                            ppt2.x += ppt22.x;

                            ppt1.y += ppt22.y;
                            ppt2.y += ppt22.y;
                          
                          break;
                        }
                        // Each handle sets its corner coordinates straight to the pointer's map
                        // position; edge handles set only one coordinate.
                        case 1: ppt1.x = pt.x;     ppt1.y = pt.y;

                                break;
                        case 2:                    ppt1.y = pt.y;
                                
                                break;
                        case 3:                    ppt1.y = pt.y;     ppt2.x = pt.x;
                            
                                break;
                        case 4:                      ppt2.x = pt.x;
                           
                                break;
                        case 5:                      ppt2.x = pt.x;     ppt2.y = pt.y;
                            
                                break;
                        case 6:                                         ppt2.y = pt.y;
                            
                                break;
                        case 7:           ppt1.x = pt.x;                ppt2.y = pt.y;
                            
                                break; 
                        case 8:           ppt1.x = pt.x;
                            
                                break;
                        default:
                      }

                      // Corner and edge handles can be dragged past the opposite edge. The corners
                      // are then swapped so that x1 <= x2 and y1 <= y2 again. _ctrlPt is remapped
                      // to the mirrored handle, so the next drag step keeps moving the edge under
                      // the cursor. Example: handle 4 with x1 = 100 and x2 = 300, dragged to x 80,
                      // gives x2 = 80 and txxVal = -20. After the swap x1 = 80, x2 = 100 and the
                      // handle becomes 8.
                      if (_ctrlPt != 0) {
                        // if ppt1 > ppt2 then flip....
                        
                        int txxVal = ppt2.x - ppt1.x;
                        int tyyVal = ppt2.y - ppt1.y;
                        // Only a corner handle can invert both axes at once. Its handle maps to
                        // the diagonally opposite corner, and the edge handles 2, 4, 6 and 8 keep
                        // their number.
                        if ((txxVal < 0) && (tyyVal < 0)) {
                          int x  = ppt1.x;
                          int y  = ppt1.y;
                          ppt1.x = ppt2.x;
                          ppt1.y = ppt2.y;
                          ppt2.x = x;
                          ppt2.y = y;

                          switch (_ctrlPt) {
                            case 1: _ctrlPt = 5; break;
                            case 3: _ctrlPt = 7; break;
                            case 5: _ctrlPt = 1; break;
                            case 7: _ctrlPt = 3; break;
                            default:
                          }
                        }
                        else if (txxVal < 0) {
                          int x  = ppt1.x;
                          ppt1.x = ppt2.x;
                          ppt2.x = x;

                          // Horizontal flip: left and right handles trade places (1<->3, 8<->4,
                          // 7<->5); 2 and 6 are unchanged.
                          switch (_ctrlPt) {
                            case 1: _ctrlPt = 3; break;
                            case 3: _ctrlPt = 1; break;
                            case 4: _ctrlPt = 8; break;
                            case 5: _ctrlPt = 7; break;
                            case 7: _ctrlPt = 5; break;
                            case 8: _ctrlPt = 4; break;
                            default:
                          }
                        }
                        else if (tyyVal < 0) {
                          int y  = ppt1.y;
                          ppt1.y = ppt2.y;
                          ppt2.y = y;

                          // Vertical flip: top and bottom handles trade places (1<->7, 2<->6,
                          // 3<->5); 4 and 8 are unchanged.
                          switch (_ctrlPt) {
                            case 1: _ctrlPt = 7; break;
                            case 2: _ctrlPt = 6; break;
                            case 3: _ctrlPt = 5; break;
                            case 5: _ctrlPt = 3; break;
                            case 6: _ctrlPt = 2; break;
                            case 7: _ctrlPt = 1; break;
                            default:
                          }
                        }
                        
                      }
                      
                      // Interim drag writes use ignoreActionId. Leaving the mode writes the final
                      // bounds again with _actionId.
                      CMapAddStylesEvt aste = new CMapAddStylesEvt ();
                      aste._ge = _currentCMC.getGraphicalConceptMapRef ();
                      aste._cmapComp = _currentCMC;
                      aste._actionId = CMapEvt.ignoreActionId; 
                      aste._bModifyDefault = false; 
                      aste._styles = new StyleSheet ();
                      aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer ( ppt1.x ) );
                      aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer ( ppt1.y ) );
                      aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer ( ppt2.x ) );
                      aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer ( ppt2.y ) );
                      try
                      {
                        _core.postModuleEvt ( aste );
                      }
                      catch ( Exception ex )
                      {
                        System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                        ex.printStackTrace ();
                      }
                    }
                    break;
                  }

                  // Mini bar command or double click: leave background repositioning
                  String commandId = "bg.change.accept";
                  
                  // A double click counts as accept; a mini bar press passes its own command.
                  if (evt instanceof CMapMousePressedMiniBarEvt) {
                    commandId = ((CMapMousePressedMiniBarEvt) evt)._command;
                  }

                  try
                  {
                    // Leaving repositioning enables every background menu item except Add.
                    _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Add", false );
                    _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Change", true );
                    _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Reposition", true );
                    _currentCMC.getContainingCoreWnd ().setMenuItemEnableVote ( _thisMod, "Format/Background/Remove", true );
                  } catch (Exception e) {
                    e.printStackTrace ();
                  }
                  _currentCMC.bRepositioningBackground = false;
                  if ( _lastCursor != Cursor.DEFAULT_CURSOR ) { _currentCMC.setCursor ( new Cursor ( Cursor.DEFAULT_CURSOR ) ); _lastCursor = Cursor.DEFAULT_CURSOR; }

                  if (commandId.equalsIgnoreCase ("bg.change.accept") ) {
                    CMapAddStylesEvt aste = new CMapAddStylesEvt ();
                    aste._ge = _currentCMC.getGraphicalConceptMapRef ();
                    aste._cmapComp = _currentCMC;
                    aste._bModifyDefault = false; 
                    aste._actionId = _actionId;
                    aste._styles = new StyleSheet ();
                    Integer x1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x1" );
                    int x1V = (x1O != null) ? x1O.intValue () : 0;
                    Integer y1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y1" );
                    int y1V = (y1O != null) ? y1O.intValue () : 0;
                    Integer x2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x2" );
                    // Missing far corners default to the current image bounds here, not to the
                    // 100,100 used when leaving from another component.
                    int x2V = (x2O != null) ? x2O.intValue () : (int) ( r2d.x + r2d.width );
                    Integer y2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y2" );
                    int y2V = (y2O != null) ? y2O.intValue () : (int) ( r2d.y + r2d.height );
                    aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer ( x1V ) );
                    aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer ( y1V ) );
                    aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer ( x2V ) );
                    aste._styles.put ( "nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer ( y2V ) );
                    try
                    {
                      _core.postModuleEvt ( aste );
                    }
                    catch ( Exception ex )
                    {
                      System.out.println ( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
                      ex.printStackTrace ();
                    }
                  }
                  else {
                    // Any other command undoes the repositioning
                    Vector undoActions = (Vector) _currentCMC.getGraphicalConceptMapRef ().getTrans ( "UNDO_ENTRIES" );
                    // Any command other than accept undoes the last action recorded in the map's
                    // UNDO_ENTRIES, if there is one.
                    if (undoActions != null && !undoActions.isEmpty ()) {
                      handleUndoRedoLastAction ( _currentCMC.getContainingCoreWnd (), _currentCMC, undoActions,
                                                 "Edit/Undo", "UNDO_ACTION" );
                    }
                  }

                  // Every exit path from mode 13 clears the gesture state.
                  _currentGe = null;
                  _currentCMC = null;
                  _EditMode = 0;
    
         
                  break;   // Case background repositioning
    default:
                  break;
                  } // switch  _EditMode
  }


	

	

	
	
	

	
	

	

	

	/**
	 * Returns the pointer movement since the last call. _lastMousePos must be set beforehand. The
	 * result is zero when the view scrolled in between, when the pointer is outside the view, or
	 * when either axis jumps by more than 200 pixels.
	 */
	public Point getMouseDelta(Point current)
	{
		JScrollPane scrollPane = null;
		JViewport viewport = null;
		Rectangle viewRect = null;
		Rectangle borders = null;
		Point nextViewPos = null;
		if (_currentCMCInFocus != null &&
		    (scrollPane = _currentCMCInFocus.getContainingScrollPane()) != null)
		{
			viewport = scrollPane.getViewport();
			nextViewPos = viewport.getViewPosition();
			if (_lastViewPos == null)
			{
				_lastViewPos = nextViewPos;
			}
			// shift the last mouse position by the movement of the view
			viewRect = viewport.getViewRect();
			_lastMousePos.x += nextViewPos.x - _lastViewPos.x;
			_lastMousePos.y += nextViewPos.y - _lastViewPos.y;
			borders = new Rectangle(viewRect);
			// The scroll zone is 20 pixels inside each edge. For a view at x 0, width 400, the
			// zone starts at x 20 and is 360 wide.
			borders.x += 20;
			borders.y += 20;
			borders.width -= 2*20;
			borders.height -= 2*20;
		}
		Point delta = new Point(current.x - _lastMousePos.x, current.y - _lastMousePos.y);
		// The base is updated before the checks, so the next call measures from here even when
		// this delta is dropped.
		_lastMousePos = current;
		/// view moved, pointer left the view or suspicious kind of delta
		if ((nextViewPos != null && !(nextViewPos.x == _lastViewPos.x && nextViewPos.y == _lastViewPos.y)) ||
		    ((viewRect != null) && !viewRect.contains(current)) ||
		    (delta.x > 200 || delta.x < -200) ||
		    (delta.y > 200 || delta.y < -200)
		   )
		{
			delta.x = 0;
			delta.y = 0;
			_lastViewPos = nextViewPos;
			return delta;
		}
		// pointer near the view border: scroll the view
		if ((borders != null) && (!borders.contains(current)))
		{
			delta.x = 0;
			delta.y = 0;
			if (current.x < borders.x)
			{
				delta.x = current.x - borders.x;
			}
			else if (current.x > (borders.x + borders.width))
			{
				delta.x = current.x - borders.x - borders.width;
			}
			if (current.y < borders.y)
			{
				delta.y = current.y - borders.y;
			}
			else if (current.y > (borders.y + borders.height))
			{
				delta.y = current.y - borders.y - borders.height;
			}
			nextViewPos.x += delta.x;
			nextViewPos.y += delta.y;
			// Scrolling stops at the origin. No upper clamp is needed because the canvas grows
			// below.
			if (nextViewPos.x < 0 )
			{
				nextViewPos.x = 0;
			}
			
			if (nextViewPos.y < 0 )
			{
				nextViewPos.y = 0;
			}
			
			// Clamped at the origin with no change, so nothing scrolls, but the overshoot is still
			// returned.
			if (nextViewPos.x == _lastViewPos.x && nextViewPos.y == _lastViewPos.y)
			{
				return delta;
			}
			viewport.setViewPosition(new Point(nextViewPos));
			// shift the last mouse position by the movement of the view
			_lastMousePos.x += nextViewPos.x - _lastViewPos.x;
			_lastMousePos.y += nextViewPos.y - _lastViewPos.y;
			_lastViewPos = nextViewPos;
			int canvasWidth = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasWidth();
			int canvasHeight = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasHeight();
			// The canvas grows 500 pixels at a time once the view passes its edge. Canvas 1000,
			// view at 700, width 400: 700 + 399 > 1000 gives 1500.
			if (nextViewPos.x + viewRect.width - 1 > canvasWidth)
			{
				try
				{
					canvasWidth += 500;
					_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasWidth(canvasWidth);
					// The component is resized to the new canvas, and revalidate lets the scroll
					// pane take up the new extent.
					_currentCMCInFocus.setSize(canvasWidth, canvasHeight);
					scrollPane.revalidate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (nextViewPos.y + viewRect.height - 1 > canvasHeight)
			{
				try
				{
					canvasHeight += 500;
					_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasHeight(canvasHeight);
					_currentCMCInFocus.setSize(canvasWidth, canvasHeight);
					scrollPane.revalidate();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return delta;
	}

	/**
	 * Replays the newest entry of actions, newest event first. Each event is posted and waits for
	 * a CMapChangedEvt before the next one. All events share one new id starting with actnPrefix,
	 * so the handler can tell replays apart and group their inverses. An empty actions vector
	 * throws in lastElement.
	 */
	public void handleUndoRedoLastAction(CoreWnd coreWnd,  CMapComponent cmapComp,  Vector actions, String menuItem, String actnPrefix)
	{
		Vector actionToPerform = (Vector)actions.lastElement();
		if ((actionToPerform == null) || (actionToPerform.isEmpty()))
		{
			return ;
		}
		ObjectId id = new ObjectId(actnPrefix+((new ObjectId()).toString()));
		while (!(actionToPerform.isEmpty()))
		{
			CMapEvt evt = (CMapEvt)actionToPerform.lastElement();
			evt._actionId = id;
			try
			{
				EventSynchronizer postSync = new EventSynchronizer(_core, _thisMod);
				postSync.addEventToPost(evt);
				postSync.addExpectedReplyEvent(new CMapChangedEvt());
				postSync.setExactReplyMatch(false);
				postSync.setNrExpectedReplies(1);
				postSync.setTimeout(-1);
				postSync.go(0L, 17);
			}
			catch (InvalidParameterXcp xcp)
			{
				xcp.printStackTrace();
			}
			// The event is removed even when posting failed, so the loop always ends.
			actionToPerform.remove(evt);
		}
		actions.remove(actionToPerform);
		// menuItem is disabled only when the stack is drained.
		if (actions.isEmpty())
		{
			try
			{
				coreWnd.setMenuItemEnableVote(this , menuItem, false);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void hndlCMapDSChangedEvt(CMapDSChangedEvt evt)
	{
		// Events that carry an exception are ignored entirely, including for undo.
		if (evt._xcp != null)
		{
			return ;
		}
		CoreWnd coreWnd = evt._cmapComp.getContainingCoreWnd();
		evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		if (evt instanceof CMapEntityStylesModifiedEvt)
		{
			StyleSheet styles = null;
			try
			{
				styles = evt._cmapComp.getGraphicalConceptMapRef().getStyleSheet();
				// A map without a sheet gets its own copy of defaultStyleSheet. Values are copied
				// key by key and the parent is shared, so changes to the copy's own keys stay out
				// of the shared default.
				if (styles == null)
				{
					//clone default style
					styles = new StyleSheet();
					Enumeration enume = defaultStyleSheet.getAllKeys();
					while (enume.hasMoreElements())
					{
						String key = (String)enume.nextElement();
						Object value = defaultStyleSheet.get(key);
						if (value != null)
						{
							styles.put(key, value);
						}
					}
					if (defaultStyleSheet.getParent() != null)
					{
						styles.setParent(defaultStyleSheet.getParent());
					}
					evt._cmapComp.getGraphicalConceptMapRef().setStyleSheet(styles);
				}
			}
			catch (Exception ex)
			{
				styles = null;
			}
			// Style changes that carry the map's own sheet, come from an undo or redo replay, or
			// pass the name test below never write into the map's sheet. Background menu votes
			// still apply to them.
			boolean bUndoOrRedo = false;
			if (((CMapEntityStylesModifiedEvt)evt)._styles == styles ||
			    (evt._actionId != null &&
			     (evt._actionId.toString().startsWith("REDO_ACTION")
			      ||
			      evt._actionId.toString().startsWith("UNDO_ACTION")
			     )) ||
			    ((CMapEntityStylesModifiedEvt)evt)._styles.getName() != null &&
			    ((CMapEntityStylesModifiedEvt)evt)._styles.getName() != StyleSheet.SS_NO_NAME)
			{
				bUndoOrRedo = true;
			}
			if (styles != null)
			{
				if (evt instanceof CMapEntityStylesAddedEvt)
				{
					StyleSheet st = ((CMapEntityStylesAddedEvt)evt)._styles;
					if (st != null)
					{
						Enumeration enume = st.getKeys();
						while (enume.hasMoreElements())
						{
							String key = (String)enume.nextElement();
							Object value = st.get(key);
							if (value != null)
							{
								// Keys of the concept map itself are never copied. They only
								// switch the Background menu items.
								if (key.toLowerCase().indexOf("nlk.base.graphicalconceptmap") != -1)
								{
									if (coreWnd != null && key.equals("nlk.base.graphicalconceptmap.background.bitmap"))
									{
										try
										{
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", false);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", true);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", true);
											coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", true);
										}
										catch (Exception ex)
										{
											// ignore is CMapWnd
										}
									}
									if (key.equals("nlk.base.graphicalconceptmap.background.bitmap.draw_mode"))
									{
										// The value is cast to Integer, so any other type throws
										// here. Draw mode 1 puts the menu back into its
										// no-background state.
										if (((Integer)value).intValue() == 1)
										{
											try
											{
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", true);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", false);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", false);
												coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", false);
											}
											catch (Exception ex)
											{
												// ignore is CMapWnd
											}
										}
									}
								}
								else if (!((key.toLowerCase().indexOf("graphicalconnection.line.style") != -1) ||
								           (key.toLowerCase().indexOf(".background.bitmap") != -1 ) ||
								           ((key.equals("nlk.base.graphicalconnection.direction")) &&
								            (((Integer)value).intValue() != 6 &&
								             ((Integer)value).intValue() != 5 &&
								             ((Integer)value).intValue() != 4))) &&
								         (!bUndoOrRedo))
								{
									// Connection line styles, background bitmap keys and direction
									// values other than 4, 5 and 6 are never copied into the map's
									// sheet.
									if (((CMapEntityStylesModifiedEvt)evt)._bModifyDefault)
										styles.put(key, value);
								}
							}
						}
					}
				}
				else if (evt instanceof CMapEntityStylesRemovedEvt)
				{
					StyleSheet st = ((CMapEntityStylesRemovedEvt)evt)._styles;
					if (st != null)
					{
						Enumeration enume = st.getKeys();
						while (enume.hasMoreElements())
						{
							String key = (String)enume.nextElement();
							if (!(bUndoOrRedo))
							{
								if (((CMapEntityStylesModifiedEvt)evt)._bModifyDefault)
									styles.remove(key);
							}
							if (coreWnd != null &&
							    key.equals("nlk.base.graphicalconceptmap.background.bitmap")
							   )
							{
								try
								{
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Add", true);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Change", false);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Reposition", false);
									coreWnd.setMenuItemEnableVote(_thisMod , "Format/Background/Remove", false);
								}
								catch (Exception ex)
								{
									// ignore is CMapWnd
								}
							}
						}
					}
				}
			}
		}
		if (evt instanceof CMapEntityDeletedEvt ||
		    evt instanceof CMapNodesMergedEvt
		   )
		{
			// Deletion and merging change the selection, so the Edit menu is recomputed.
			fixEditMenuItems(coreWnd, evt._cmapComp.getSelectedGraphicalEntitys(), evt._cmapComp.getGraphicalConceptMapRef());
		}
		// If the entity of an edit in progress was deleted, the edit is abandoned. Modes 6 and 7
		// also post CMapStopNewConnectionEvt so the pending connection is ended.
		if (evt._cmapComp == _currentCMC)
		{
			if (evt instanceof CMapEntityDeletedEvt)
			{
				boolean bForCurrent = false;
				if (evt instanceof CMapVectorOfEntitiesDeletedEvt)
				{
					Enumeration enume = ((CMapVectorOfEntitiesDeletedEvt)evt)._vEntities.elements();
					while (enume.hasMoreElements() && bForCurrent == false)
					{
						if (enume.nextElement() == _currentGe)
						{
							bForCurrent = true;
						}
					}
				}
				else if (evt._ge == _currentGe)
				{
					bForCurrent = true;
				}
				if (bForCurrent)
				{
					CMapEvt evtToSend = null;
					switch (_EditMode)
					{
					case 1:
					case 8:
					case 9:
					case 10:
						_dragThread.stop();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
					case 6:
					case 7:
						evtToSend = new CMapStopNewConnectionEvt(_thisMod);
						((CMapStopNewConnectionEvt)evtToSend)._ge = _currentGe;
						evtToSend._cmapComp = _currentCMC;
						_dragThread.stop();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
					default:
						break;
					}
					if (evtToSend != null)
					{
						try
						{
							_core.postModuleEvt(evtToSend);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							ex.printStackTrace();
						}
					}
				}
			}
			else if (evt instanceof CMapEntityTextModifiedEvt)
			{
				switch (_EditMode)
				{
				case 1:
					_EditMode = 0;
					_currentGe = null;
					_currentCMC = null;
					break;
				default:
					break;
				}
			}
		}
		// The id is compared by identity with CMapEvt.ignoreActionId, so only that exact object
		// keeps an event out of the undo and redo history.
		if (evt._actionId != null &&
		    evt._actionId == CMapEvt.ignoreActionId
		   )
		{
			return ;
		}
		// The undo and redo stacks are kept per map and created on first use.
		Vector undoActions = (Vector)evt._cmapComp.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
		if (undoActions == null)
		{
			undoActions = new Vector(31);
			evt._cmapComp.getGraphicalConceptMapRef().putTrans("UNDO_ENTRIES", undoActions);
		}
		Vector redoActions = (Vector)evt._cmapComp.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
		if (redoActions == null)
		{
			redoActions = new Vector(10);
			evt._cmapComp.getGraphicalConceptMapRef().putTrans("REDO_ENTRIES", redoActions);
		}
		Vector theAction = null;
		Vector actions = null;
		// Inverse events from an undo replay go on the redo stack. All other inverse events go on
		// the undo stack, and an edit that is not a redo replay clears the redo stack.
		if (evt._actionId != null && evt._actionId.toString().startsWith("UNDO_ACTION"))
		{
			actions = redoActions;
		}
		else
		{
			if (!(evt._actionId != null && evt._actionId.toString().startsWith("REDO_ACTION")) &&
			    !(redoActions.isEmpty())
			   )
			{
				redoActions.removeAllElements();
				try
				{
					coreWnd.setMenuItemEnableVote(this , "Edit/Redo", false);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			actions = undoActions;
		}
		// An event whose id matches the first event of an earlier entry (newest first, ignoring
		// case) joins that entry, so all events of one replay form a single undo step. An empty
		// _undoEvents list never matches.
		if (evt._actionId != null && (!(actions.isEmpty())))
		{
			for (int i = actions.size()-1; i>=0; i--)
			{
				Vector a = (Vector)actions.elementAt(i);
				CMapEvt vevt = (CMapEvt)a.firstElement();
				if (vevt._actionId != null &&
				    evt._actionId.toString().equalsIgnoreCase(vevt._actionId.toString()) &&
				    !(evt._undoEvents.isEmpty())
				   )
				{
					a.addAll(evt._undoEvents);
					theAction = a;
					break;
				}
			}
		}
		if (theAction == null)
		{
			// The list is cloned so that later changes to the event's list leave the stored entry
			// alone. An empty list adds no entry.
			Vector undoActionsAtTimOfEvent = (Vector)evt._undoEvents.clone();
			if (!undoActionsAtTimOfEvent.isEmpty())
			{
				actions.add(undoActionsAtTimOfEvent);
				try
				{
					if (actions == undoActions && coreWnd != null)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Undo", true);
					}
					else if (actions == redoActions && coreWnd != null)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Redo", true);
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	public void hndlEntitySelectionEvt(CMapEntitySelectionEvt evt)
	{
		fixEditMenuItems(evt._cmapComp.getContainingCoreWnd(), evt._cmapComp.getSelectedGraphicalEntitys(), evt._cmapComp.getGraphicalConceptMapRef());
	}

	/**
	 * Consumes selectedGes. A resource group or link hint enables Cut, Copy and Delete. No
	 * selection, or only the map, disables them.
	 */
	public void fixEditMenuItems(CoreWnd coreWnd, Enumeration selectedGes, GraphicalEntity hint)
	{
		GraphicalEntity ge = null;
		if (selectedGes.hasMoreElements())
		{
			ge = (GraphicalEntity)selectedGes.nextElement();
		}
		try
		{
			if (hint != null && ( (hint instanceof GraphicalResourceGroup) || (hint instanceof GraphicalResourceLink) ))
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
				coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
			}
			else if ( (ge == null || (ge instanceof GraphicalConceptMap)) &&
			          (!selectedGes.hasMoreElements())
			        )
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
				coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
				coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", true);
			}
			else
			{
				coreWnd.setMenuItemEnableVote(this , "Edit/Cut", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Copy", true);
				coreWnd.setMenuItemEnableVote(this , "Edit/Delete", true);
				// Anything left after the first element means more than one entity is selected.
				if (selectedGes.hasMoreElements())
				{
					GraphicalEntity ge2 = null;
					int nCs = 0;
					int nLps = 0;
					if (ge instanceof GraphicalConcept)
					{
						nCs++;
					}
					else if (ge instanceof GraphicalLinkingPhrase)
					{
						nLps++;
					}
					while (selectedGes.hasMoreElements())
					{
						ge2 = (GraphicalEntity)selectedGes.nextElement();
						if (ge2 instanceof GraphicalConcept)
						{
							nCs++;
						}
						else if (ge2 instanceof GraphicalLinkingPhrase)
						{
							nLps++;
						}
					}
					// Merge needs at least two concepts or two linking phrases. Two concepts and
					// one phrase give nCs = 2, which enables it.
					if (nCs <= 1 && nLps <= 1)
					{
						coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", true);
					}
				}
				else
				{
					coreWnd.setMenuItemEnableVote(this , "Tools/MergeNodes", false);
					if (ge instanceof GraphicalNode)
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Resources", true);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/Resources", false);
					}
					if ((ge instanceof GraphicalConnection) ||
					    (ge instanceof GraphicalLinkingPhrase )
					   )
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", true);
					}
					else
					{
						coreWnd.setMenuItemEnableVote(this , "Edit/ReverseConnections", false);
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		changeCaseMenuEnableCheck(coreWnd);
		try
		{
			// coreWnd is cast to CMapWnd. Any failure here is caught and printed.
			coreWnd.setMenuItemEnableVote(this , "Edit/Paste", ((CMapWnd)coreWnd).getCMapComponentInFocus().isItemOnClipboardPastable());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void hndlCMapWndCreated(WndCreatedEvt evt)
	{
		ZoomComboBox zcb = new ZoomComboBox(this, (CMapWnd)evt._coreWnd);
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(13), 999, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(new JToolBar.Separator(), 1000, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(13), 1010, -1, 0, "ZOOM");
		JLabel label = null;
		Dimension size = null;
		if (zoomIcon == null)
		{
			label = new JLabel("Zoom");
		}
		else
		{
			// Fixing minimum, preferred and maximum size keeps the toolbar from stretching the
			// icon. Without an icon, a text label is used.
			label = new JLabel(zoomIcon);
			size = new Dimension(zoomIcon.getIconWidth(), zoomIcon.getIconHeight());
			label.setMinimumSize(size);
			label.setPreferredSize(size);
			label.setMaximumSize(size);
		}
		evt._coreWnd.addToolBarItem(label, 1011, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(3), 1012, -1, 0, "ZOOM");
		evt._coreWnd.addToolBarItem(zcb, 1013, -1, 0, "ZOOM");
	}

	

	
	
	
	
	
	
	protected Vector Scales = new Vector(7);

	protected String defaultScale = null;
	
	protected String ListFormat = null;


	

	

	

	

	

	

	


	public static class ZoomComboBox extends JComboBox implements ActionListener
	{
		protected  String        sLastValue;
		protected  CMapWnd     _cwnd = null;
        final CMapEditMod _mod; 
		
		public ZoomComboBox(CMapEditMod mod, CMapWnd wnd)
		{
           _mod = mod;
			sLastValue = "";
			_cwnd = null;

			// The labels and the Scales list live on the module and are filled only by the first
			// combo box built; later boxes reuse them, so a second box never appends the scales
			// again.
			if (_mod.FitInWindow == null)
			{
				_mod.FitInWindow = _mod._i18N.getString ("Zoom_Fit_In_Window");
				_mod._ZoomFitInWndShortCut = SysUtils.getKeyStroke(
                    _mod._i18N.getString ("Zoom_Fit_In_Window_Shortcut"));

				if (_mod._ZoomFitInWndShortCut != null)
				{
                    _mod.FitInWindow +=
						"   " + KeyEvent.getKeyModifiersText(_mod._ZoomFitInWndShortCut.getModifiers()) + "+";

					int nKeyCode = _mod._ZoomFitInWndShortCut.getKeyCode();
					if (nKeyCode != 0)
					{
						_mod.FitInWindow += KeyEvent.getKeyText (nKeyCode);
					}
					else
					{
						_mod.FitInWindow += _mod._ZoomFitInWndShortCut.getKeyChar();
					}
				}

				_mod.ListFormat = _mod._i18N.getString("Zoom_List_Format");

                _mod.defaultScale = _mod._i18N.getString("Zoom_Scale_Default");

				String snum = _mod._i18N.getString("Zoom_Scale_Num_Scales");
				int num = 0;

				try
				{
					num = Integer.parseInt (snum);
					String num_str;
					for (int i=1; i<=num; i++)
					{
						num_str = _mod._i18N.getString ("Zoom_Scale_" + i);
						// Keys that I18N reports as missing are skipped, so the list can hold
						// fewer than num entries.
						if (!num_str.startsWith ("MISSING I18N KEY="))
						{
                            _mod.Scales.addElement (num_str);
						}
					}
				}
				catch (Exception ex)
				{
                    // Fallback scales are used when the count is not a number; a lookup failing
                    // inside the loop keeps any entries already added and appends these after
                    // them.
                    _mod.Scales.addElement ("250");
                    _mod.Scales.addElement ("125");
                    _mod.Scales.addElement ("100");
                    _mod.Scales.addElement ("75");
                    _mod.Scales.addElement ("50");
				}
			}

			this.getEditor().getEditorComponent().addKeyListener(new CMapEditModKeyListener(this));

			_cwnd = wnd;
			this.setEditable(true);

			for (int i = 0; i < _mod.Scales.size(); i++)
			{
				this.addItem(_mod.Scales.elementAt(i));
			}


			// The fit-in-window entry is always the last item, after the numeric scales.
			this.addItem(_mod.FitInWindow);


			FontMetrics fontM = getFontMetrics(getFont());
			int FitInWnd_Len = fontM.stringWidth(_mod.FitInWindow);

			this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

			// sLastValue is set before the listener is attached at the end, so the initial
			// selection causes no zoom.
			sLastValue = _mod.defaultScale;
			this.setSelectedItem (_mod.defaultScale);

			this.setMaximumSize(new Dimension(FitInWnd_Len, 100));

			this.setRenderer(new MyComboBoxRenderer(_mod));
			// Added last so that none of the setup calls above reach actionPerformed.
			this.addActionListener(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			String Selected = (String) this.getSelectedItem();

			// When not invoked by the combo box itself, the typed editor text is used instead of
			// the selected item.
			if (!(e.getSource() instanceof JComboBox))
			{
				Selected = this.getEditor().getItem().toString();
			}

			// Compared against the full label, including any appended shortcut text.
			if (Selected.equalsIgnoreCase(_mod.FitInWindow))
			{
				try
				{
					Rectangle rect = _cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getBounds();

					Rectangle rectOut = new Rectangle();
					rectOut.setFrame(
							_cwnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getPrintBounds2D(_cwnd.getCMapComponentInFocus().getDrawingContext()));

					// Example: viewport 800x600 and map bounds 1600x800 give x=0.5 and y=0.75, so
					// 0.5 is used and "50" is shown.
					double x = rect.width*1.0 / rectOut.width;
					double y = rect.height*1.0 / rectOut.height;

					// Use the smaller value, so that it will fit both in width and height.  Otherwise, you'd have to scroll.

					if (x > y)
					{
						x = y;
					}

					_cwnd.getCMapComponentInFocus().setScaleFactor(x);

					Point pt = new Point ((int)rectOut.getCenterX(), (int)rectOut.getCenterY());

					// Truncated, so a factor of 0.678 is shown as 67.
					Integer scale = new Integer ((int)(100 * x));

					// Recentering is queued to run after events already pending from the scale
					// change.
					SwingUtilities.invokeLater (_mod.new RepositionView (_cwnd.getCMapComponentInFocus(), pt) );

					// Storing the value first makes the action event fired by setSelectedItem land
					// in the "Do Nothing" branch.
					sLastValue = scale.toString();
					this.setSelectedItem(sLastValue);
				}
				catch (Exception e2)
				{
				}
			}
			else if(Selected.equalsIgnoreCase(sLastValue))
			{
				// Do Nothing
			}
			else
			{
				int scale;
				// Kept so that an invalid entry can be rolled back in the catch block.
				String sPrevValue = sLastValue;
				sLastValue = Selected;

				try
				{
                    scale = Integer.parseInt(Selected);
					// Negative entries are taken as positive, e.g. -150 becomes 150;
					// Integer.MIN_VALUE becomes Integer.MAX_VALUE and is then capped at 5000. Zero
					// passes through as a scale factor of 0.
					scale = (scale >= 0 ? scale : (int) (scale * -1.0));
					if (scale > 5000)
					{
						System.out.println ("***>>> Invalid Option using 5000.");
						scale = 5000;
					}

					// Percent to factor, e.g. 150 becomes 1.5.
					double newScale = scale/100.0;

					// The map point under the viewport center is taken before the scale changes,
					// so that the same point can be recentered afterwards.
					Rectangle rect = _cwnd.getCMapComponentInFocus().getContainingScrollPane().getViewport().getViewRect();

					Point pt = new Point ((int)rect.getCenterX(), (int)rect.getCenterY());

					Point newCenter = _cwnd.getCMapComponentInFocus().ComponentToMap (pt);

					_cwnd.getCMapComponentInFocus().setScaleFactor(newScale);

					SwingUtilities.invokeLater (_mod.new RepositionView (_cwnd.getCMapComponentInFocus(), newCenter) );

					// Normalized text, e.g. "-075" is stored and shown as "75".
					sLastValue = new Integer(scale).toString();
                    this.setSelectedItem (sLastValue);
				}

				catch (Exception e2)
				{
					System.out.println("***>>> Not a Number - Invalid setting. " +Selected);

					sLastValue = sPrevValue;

					this.setSelectedItem (sLastValue);
					// The editor is reset as well, because typed text that is not a list item
					// would otherwise stay visible.
					this.getEditor().setItem(sLastValue);
				}
			}
		}
	}

	/**
	 * Non-static, so it is created through a module instance (_mod.new).
	 */
	public class RepositionView implements Runnable
	{
		protected CMapComponent _cmc;
		protected Point _pt;

		public RepositionView (CMapComponent cmc, Point pt)
		{
            _cmc = cmc;
            _pt = pt;
		}

		public void run()
		{
            _cmc.centerInViewableArea(_pt.x, _pt.y);
		}
	}

	public void hndlCMapWndActivated (WndActivatedEvt evt)
	{
		try
		{
			// Paste is enabled only when the clipboard item is pastable; any failure, including a
			// window that is not a CMapWnd, is logged with the window class.
			boolean bPastable = ((CMapWnd)evt._coreWnd).getCMapComponentInFocus().isItemOnClipboardPastable();
			evt._coreWnd.setMenuItemEnableVote (this, "Edit/Paste", bPastable);
		}
		catch (Exception e)
		{
			System.out.println ("***>>> CoreWnd type = " + evt._coreWnd.getClass().getName());
            e.printStackTrace();
		}
	}

	/**
	 * This method is called when a window is opened.
	 * Background menu items are enabled/disabled here.
	 */
	public void hndlCMapWndOpened (WndOpenedEvt evt)
	{
		// Return if the coreWnd is initialized null.
		if (evt._coreWnd == null)
		{
			return;
		}

		// Make sure this is a CMapWnd, or return out.
		if ( ! (evt._coreWnd instanceof CMapWnd) )
		{
			return;
		}

		CMapWnd cmapwnd = (CMapWnd)evt._coreWnd;

		// Make sure the cmapcomponent is not null
		CMapComponent cmapcomp = cmapwnd.getCMapComponentInFocus();
		if (cmapcomp == null)
		{
			return;
		}

		// Now that we know we have a CMapWnd and a CMapComponent, get the stylesheet.
		// If it is null, return
		StyleSheet ss = cmapcomp.getGraphicalConceptMapRef().getStyleSheet();
		if (ss == null)
		{
			return;
		}

		// get the background bitmap and the draw mode.
		Object bitmap = ss.get ("nlk.base.graphicalconceptmap.background.bitmap");
		Integer drawModeInteger = (Integer)ss.get ("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");

        // If there is no background bitmap or
		// if the background bitmap has draw mode 1, enable "Add Background", disable everything else.
		// else
		// there is a background map enable and disable accordingly.

		if(bitmap == null || 
			(drawModeInteger != null && drawModeInteger.intValue() == 1))
		{
			try
			{
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Add", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Change", false);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Reposition", false);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Remove", false);
			}
			catch (Exception eee)
			{
			}
		}
		else
		{
			try
			{
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Add", false);

				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Change", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Reposition", true);
				evt._coreWnd.setMenuItemEnableVote (_thisMod, "Format/Background/Remove", true);
			}
			catch (Exception ee)
			{
			}
		}
	}

	public void handleViewNodeSelected (BaseEvt evt)
		throws Exception
	{
		((ViewNodeSelectedEvt)evt)._folderBrowserWnd.setMenuItemEnableVote (this, "File/NewMap", true);
	}

	public void handleViewNodeDeselected (BaseEvt evt)
	throws Exception
	{
		((ViewNodeDeselectedEvt)evt)._folderBrowserWnd.setMenuItemEnableVote (this, "File/NewMap", false);
	}

	public static class MyComboBoxRenderer extends JLabel implements ListCellRenderer
	{
        final private CMapEditMod _mod;

		public MyComboBoxRenderer(CMapEditMod mod)
		{
			super();
            _mod= mod;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object   value,
			int            index,
			boolean        isSelected,
			boolean        cellHasFocus
		)
		{
			if(isSelected)
			{
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			}
			else
			{
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}


			String item = value.toString();

			// The fit-in-window label is shown as is; numeric items go through ListFormat.
			if(!item.equals(_mod.FitInWindow))
			{
				String pParameters[ ] = new String[ ] { item };

				item = _mod._i18N.formatString(_mod.ListFormat, pParameters );
			}


			setText(" " + item);

			return this;
		}
	}

	/**
	 * All change-case items are disabled when there is no component in focus or when text is being
	 * edited.
	 */
	public void changeCaseMenuEnableCheck ( CoreWnd wnd)
	{
		if (wnd != null && wnd instanceof CMapWnd )
		{
			CMapComponent cmc = ((CMapWnd)wnd).getCMapComponentInFocus();

			if(cmc != null && !cmc.isInTextEditMode() )
			{
				// The change-case items are enabled only when a node is among the selected entities.

				Enumeration entys = cmc.getSelectedGraphicalEntitys();

				GraphicalEntity entity = null;
				// Stops at the first GraphicalNode. If there is none, entity is null or the last
				// entity seen, and the instanceof test below fails.
				while (entity == null || !(entity instanceof GraphicalNode)) //not a GraphicalNode
				{
					if (entys.hasMoreElements())
					{
						entity = (GraphicalEntity)entys.nextElement();
					}
					else
					{
						break;
					}
				}

				try
				{
					if(entity instanceof GraphicalNode) 
					{
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", true);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", true);
					}
					else //not a GraphicalNode
					{
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", false);
						wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", false);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else 
			{
				try
				{
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/lowercase", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/UPPERCASE", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Sentance_case", false);
					wnd.setMenuItemEnableVote (this, "Format/ChangeCase/Title_Case", false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

	}











   //---------//
   // OpenRes //
   //---------//
   // attempt to open the resource link and show in a resource window

   protected void openResource( GraphicalResourceLink graphicalResourceLink,
                                ResourceLink resourceLink,
                                ObjectId groupId,
                                ObjectId mapId,
                                CoreWnd parentWnd )
   {

      // get a progress dialog to inform the user that the resource is being
      // loaded
      String[] lnks = new String[]{ resourceLink.getResourceName() };
      // Runs synchronously. It locates a reader for the link, shows it in a resource window, moves
      // to the positional clue if one exists, and may offer to repoint the link to the resource
      // actually found.
      CoreProgressDialog pd = 
         new CoreProgressDialog( 
            _i18N.getString( "OpenResourceLink_ProgressDLG_Title" ),
            _i18N.getString( "OpenResourceLink_ProgressDLG_Message",
                             lnks ),
            "",
            1,
            parentWnd,
            true );

      // bring up the progress dialog
      pd.showDialog( 0,
                     true,
                     1 );

      // get a resource reader
      GetResourceReaderViaHeuristicRepEvt repEvt = null;

      try
         {
            // get the resource reference in the ResourceLink
            ResourceReference resRef = 
               resourceLink.getResourceReferenceRef();

            // try to locate the resource
            GetResourceReaderViaHeuristicEvt getResReaderEvt =
               new GetResourceReaderViaHeuristicEvt
                    ( _thisMod,
                      groupId,
                      mapId,
                      resRef.getServerId(),
                      resRef.getProjectId(),
                      resRef.getResourceId(),
                      resourceLink.getCachedResourceMIMEType(),
                      new String[]
                          {
                             resourceLink.getCachedResourceName(),
                             resourceLink.getResourceName()
                          },
                      "guest",
                      "guest", // for now I'm not using user prefs
                      pd );

            // Any exception in the lookup or in the debug output is swallowed here. A reply that
            // never arrived leaves repEvt null, and that is handled by the error branch below.
            try
               {
                  EventSynchronizer es = new EventSynchronizer( _core, _thisMod );
                  es.addEventToPost( getResReaderEvt );
                  es.addExpectedReplyEvent(
                        new GetResourceReaderViaHeuristicRepEvt() );
                  es.setNrExpectedReplies( 1 );
                  es.setTimeout( -1 );
                  es.go( 0,
                         17 );
                  repEvt = (GetResourceReaderViaHeuristicRepEvt) 
                     es.getReplyEvent();

System.out.println( "***>>>" );
System.out.println( "***>>> Found Resource Id = " + 
                    repEvt._resLocation );
System.out.println( "***>>>    Name Found = " + 
                    repEvt.
                    _resourceReader.getResourceInfo().getResourceName() );                    

               }
            catch (Exception ee) { }

            // if the event got timed out then inform the user
            if ( repEvt == null || repEvt._exception != null )
               {
                 System.out.println( "***>>> Error Openting Resource Link." );

                 // kill the progress dialog
                 pd.dispose();

                 // This default message stays when no reply arrived or when the exception code is
                 // not one of the three handled in the switch.
                 String msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Default",
                                               lnks );

                 // if rep event is null then file not found, otherwise try to
                 // pull out the exception
                 if ( repEvt != null )
                    {
                      System.out.println( "***>>>    Exception ["+
                                          repEvt._exception.getCode() +
                                          "] - " + 
                                          repEvt._exception.getErrorMsg() );

                      // There is no default case: any other code keeps the default message.
                      switch ( repEvt._exception.getCode() )
                         {
                            case 6:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Folder",
                                                        lnks );
                                 break;
                            case 39:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Resource",
                                                        lnks );
                                 break;
                            case 25:
                                 msg = _i18N.getString( "OpenResourceLink_ErrorDLG_Message_Server",
                                                        lnks );
                                 break;
                         } // end switch
                    } // end if repEvt

                 // show a dialog informing the user of the error
                 CoreOptionPane.showMessage(
                    parentWnd,
                             _i18N.getString( "OpenResourceLink_ErrorDLG_Title" ),
                             msg,
                    1 );

System.out.println( "***>>>" );
                    

                 // After an error the dialog is already disposed, so no resource window is opened
                 // and the link-update check is skipped.
                 return;

               } // end if repEvt._e != null

            // first figure out the parent map (if possible)
            ResourceReference parentMapRef = null;
            // The parent map reference is built only when a graphical link is given. Any exception
            // along the getter chain leaves it null, and RL_PARENT_MAP_REF is then not passed to
            // the viewer.
            if ( graphicalResourceLink != null )
               {
                  try
                     {
                        ObjectId parentMapId = graphicalResourceLink.getGraphicalResourceGroupRef().
                           getGraphicalNodeRef().getGraphicalConceptMapRef().getConceptMapRef().
                           getResourceInfoRef().getResourceId();

                        parentMapRef = new ResourceReference( groupId,
                                                              mapId,
                                                              parentMapId );
                     }
                  catch ( Exception e ) { }
               }
             
             
            // By this point repEvt is non-null and carries no exception, because the error branch
            // returns.
            ResourceReader resReader = repEvt._resourceReader;
            
            // get a resource window for the resource reader
            ShowResourceInWnd_ResReaderEvt showResWndEvt = 
               new ShowResourceInWnd_ResReaderEvt( (Module) this );
            showResWndEvt.resReader = resReader;
            showResWndEvt.viewHints = "CMap";
            showResWndEvt.progressReporter = pd;
            if ( parentMapRef != null )
               {
                  showResWndEvt.viewObjects.put( "RL_PARENT_MAP_REF", parentMapRef );
               }
            if ( graphicalResourceLink != null )
               showResWndEvt.viewObjects.put( "RL_GRAPHICAL_REF", graphicalResourceLink );
            if ( graphicalResourceLink != null &&
                 graphicalResourceLink.getGraphicalResourceGroupRef() == null ) {
               System.out.println("***>>>");
               System.out.println("***>>> Hey the GraphicalResourceLink's GraphicalResourceGroupRef == null.");
               System.out.println("***>>>");
            }
            // RL_GRAPHICAL_NODE_PARENT is passed only when both the resource group and its node
            // exist.
            if ( graphicalResourceLink != null && 
                 graphicalResourceLink.getGraphicalResourceGroupRef() != null &&
                 graphicalResourceLink.getGraphicalResourceGroupRef().getGraphicalNodeRef() != null
               ) {
                  showResWndEvt.viewObjects.put
                     ( "RL_GRAPHICAL_NODE_PARENT",
                       graphicalResourceLink.getGraphicalResourceGroupRef().getGraphicalNodeRef()
                     );
            } else if ( graphicalResourceLink != null ) {
               System.out.println("***>>>");
               System.out.println("***>>> Hey the GraphicalResourceGroup's GraphicalNodeRef == null.");
               System.out.println("***>>>");
            }


            EventSynchronizer es = new EventSynchronizer( _core, (Module) this );
            es.addEventToPost( showResWndEvt );
            es.addExpectedReplyEvent( new ResourceWndShownEvt() );
            es.setNrExpectedReplies( 1 );
            es.setTimeout( -1 );
            es.go( 0,
                   17 );
            ResourceWndShownEvt rwme = (ResourceWndShownEvt)es.getReplyEvent();

            // kill the progress dialog
            pd.dispose();
            
            if ( rwme.resWnd != null )
               { 
                  // make the component visible
                  rwme.resWnd.toFront();
                  // Polls every 10 ms until the window is showing, so positioning happens only
                  // once it is visible. There is no time limit; an interrupt is ignored and
                  // polling continues.
                  while ( !rwme.resWnd.isShowing() )
                     { 
                        try
                           { 
                              Thread.sleep( 10 );
                           }
                        catch (InterruptedException ie )
                           { 
                           }
                      }
   
                  // implement positional clue
                  Object obj = resourceLink.get( "_positionalClue" );
                  if ( obj != null && obj instanceof ObjectId )
                     { 
                        ObjectId positionalClue = (ObjectId) obj;
System.out.println( "***>>>" );
System.out.println( "***>>> Got a positional clue: " +
                       positionalClue.toString() );
                        
                        // This cast requires the resource window to implement
                        // CMapComponentWndInterface. A ClassCastException falls to the outer
                        // catch.
                        CMapComponent cmapComp = 
                           ((CMapComponentWndInterface)rwme.resWnd).getCMapComponentInFocus();

                        // The clue id is tried first as a concept, then as a linking phrase. An
                        // exception from either lookup counts as not found.
                        Node node = null;
                        try
                           { 
                              node = cmapComp.getGraphicalConceptMapRef().
                                 getConceptMapRef().getConceptRef( positionalClue );
                           }
                        catch (Exception e)
                           { 
                           }
                        if ( node == null )
                           { 
                              try
                                 { 
                                    node = cmapComp.getGraphicalConceptMapRef().
                                       getConceptMapRef().
                                       getLinkingPhraseRef( positionalClue );
                                 }
                              catch (Exception e )
                                 { 
                                 }
                           }
                        
                        if ( node != null ) {
System.out.println( "***>>>  Okay found the Node: " +
                    node.getLabel() );
                              try
                                 { 
                                    // the positional clue will be an
                                    // ObjectId of the Node in question
      
                                    // From the CMapComp and the positionalClue (cf above)
                                    // figure out the center point of the GraphicalNode
                                    GraphicalNode gn = (GraphicalNode) 
                                       node.getGraphicalRepRef( cmapComp.
                                                                getGraphicalConceptMapRef().
                                                                getId() );
                                    // Centring, deselecting everything and then selecting are
                                    // posted in that order, so only the clue node should end up
                                    // selected.
                                    CMapCenterViewPortEvt gcvpe = 
                                       new CMapCenterViewPortEvt
                                          ( this, cmapComp, 
                                            gn.getX(), gn.getY() );
                                    _core.postModuleEvt( gcvpe );
      
                                    // Deselect everything
                                    CMapDeselectAllEntitiesEvt cdaee = 
                                       new CMapDeselectAllEntitiesEvt( this );
                                    cdaee._cmapComp = cmapComp;
                                    _core.postModuleEvt( cdaee );
      
                                    // Select the GraphicalNode
                                    CMapSelectConceptEvt scme = 
                                       new CMapSelectConceptEvt( this );
                                    scme._cmapComp = cmapComp;
                                    scme._ge = gn;
                                    _core.postModuleEvt( scme );
                                 }
                              catch (Exception e)
                                 {
                                    e.printStackTrace();
                                 }
                        } else {
System.out.println( "***>>>      Did not find the node!!!" );
                        }
System.out.println( "***>>>" );
                    }
               }

            // check the resource info and prompt user if different from ResourceLink's
            
            ResourceInfo resourceInfo = repEvt._resourceReader.getResourceInfo();

            // Prompts only when all of these hold: the user has not declined for this link, the
            // located resource's server id or resource id differs from the link's reference, and
            // the opening window is a CMap window. The project id is not compared.
            if ( resourceLink.getTrans("DO_NOT_ASK_AGAIN") == null &&
                 resourceInfo != null &&
                 resRef != null &&
                 graphicalResourceLink != null &&
                 !(resourceInfo.getCachedServerId().equals( resRef.getServerId() ) &&
                   resourceInfo.getResourceId().equals( resRef.getResourceId() ) ) && 
                 parentWnd != null &&
                 parentWnd instanceof CMapComponentWndInterface )
            {
               // do prompt
               CMapComponent cmapComp = 
                  ((CMapComponentWndInterface)parentWnd).getCMapComponentInFocus();
               // The map used here is the one in focus in the opening window, not in the resource
               // window.
               GraphicalConceptMap graphicalConceptMap = cmapComp.getGraphicalConceptMapRef();

               // look up the concept map's lock token
               Object obj = graphicalConceptMap.getConceptMapRef().getResourceInfoRef().
                  getTrans("CMVM_LOCK_TOKEN");

               // only offer to replace the link if there is a token whose lock
               // is not restricted
               if ( obj != null && 
                    ( !( obj instanceof LockToken ) || 
                      ( ((LockToken)obj).getLockInfo() != null && 
                        !((LockToken)obj).getLockInfo().isRestricted() )   ) )
               {
                  // Also reached when the token is any object other than a LockToken. With no
                  // token at all, no prompt appears and no flag is stored, so the check repeats on
                  // every open.
                  String[] buttons = new String[]{
                     _i18N.getString("UpdateResLink_Dialog_Yes"),
                     _i18N.getString("UpdateResLink_Dialog_No") };
                  int choice = 
                     CoreOptionPane.showMessage
                        ( parentWnd,
                          _i18N.getString("UpdateResLink_Dialog_Title"),
                          _i18N.getString("UpdateResLink_Dialog_Text"), 
                          buttons, buttons[0], 2 );
   
                  // Only the first button (Yes) replaces the link. Any other result stores
                  // DO_NOT_ASK_AGAIN on the link, which suppresses this prompt on later opens.
                  if ( choice == 0 ) 
                  {  
                     // get the ResourceReference to the resource that was
                     // actually found
                     ResourceReference cachedTargetResRef = 
                        new ResourceReference( resourceInfo.getCachedServerId(),
                                               resourceInfo.getCachedProjectId(),
                                               resourceInfo.getResourceId() );
   
                     // get the text for the folder contianing the replacement
                     // RL from the server RM
                     GetFolderPathToResourceEvt getFolderEvt = 
                        new GetFolderPathToResourceEvt
                        ( _thisMod,
                          cachedTargetResRef.getServerId(),
                          cachedTargetResRef.getProjectId(),
                          cachedTargetResRef.getResourceId(),
                          "guest",
                          "guest" // for now not using user prefs
                        );

                     // Reuses the synchronizer from the window step. reset() clears the previous
                     // event and expected reply before the folder query.
                     es.reset();
                     es.addEventToPost( getFolderEvt );
                     es.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
                     es.setNrExpectedReplies( 1 );
                     es.setTimeout( -1 );
                     es.go( 0, 17 );
                     GetFolderPathToResourceRepEvt repEvent = 
                        (GetFolderPathToResourceRepEvt)es.getReplyEvent();
      
                     // create a "replacement" ResourceLink
                     ResourceLink replacementResourceLink = new ResourceLink( 
                        cachedTargetResRef,                         // the target resource
                        resourceLink.getResourceName(),             // the target rez name
                        resourceLink.getResourceDescription(),      // the target rez descrip
                        resourceLink.getCachedResourceName(),       // the cached rez name
                        resourceInfo.getResourceMIMETypeRef(), // the cached rez mime type
                        repEvent._folderPath                        // the folder target lives in
                     );

             
                     // get the (graphical) resource group to which the old resource
                     // link belonged
                     GraphicalResourceGroup graphicalResourceGroup = 
                        graphicalResourceLink.getGraphicalResourceGroupRef();
      
                     // Create the new GraphicalResourceLink ...
                     GraphicalResourceLink replacementGraphicalResourceLink = 
                        new GraphicalResourceLink
                           ( replacementResourceLink,
                             graphicalResourceLink.getMIMETypeRef()
                           );
      
                     // Do necessary mumbo jumbo setting...
                     replacementGraphicalResourceLink.setGraphicalResourceGroupRef( 
                        graphicalResourceGroup );
      
                     // The replacement's graphical representation is registered against this map
                     // before the add event is posted.
                     replacementResourceLink.addGraphicalRepRef
                        ( graphicalConceptMap, 
                          replacementGraphicalResourceLink );
      
                     // create Undo/Redo token
                     ObjectId actionID = new ObjectId();
      
                     // post events
                     CMapAddResourceLinkEvt carle = 
                        new CMapAddResourceLinkEvt( _thisMod );
                     // The same action id goes on the add event and on the delete event below,
                     // tying the two under one undo/redo action.
                     carle._actionId = actionID;
                     carle._cmapComp = cmapComp;
                     carle._ge = replacementGraphicalResourceLink;
                     carle._geAddTo = graphicalResourceGroup;
                     // The transient flag follows whether the owning node holds this group as a
                     // transient resource group.
                     carle._bTransient = 
                        graphicalResourceGroup.getGraphicalNodeRef().getNodeRef().
                           containsTransientResourceGroup( 
                              graphicalResourceGroup.getEntityRef().getId() 
                           );
                     // The replacement is added before the old link is deleted. Neither post waits
                     // for a reply, and each has its own try, so one failing post does not stop
                     // the other.
                     try
                     { 
                        _core.postModuleEvt( carle );
                     }
                     catch (Exception e )
                     { 
                        e.printStackTrace();
                     }
      
                     CMapDeleteResourceLinkEvt cdrle = new CMapDeleteResourceLinkEvt( _thisMod );
                     cdrle._actionId = actionID;
                     cdrle._cmapComp = cmapComp;
                     cdrle._ge = graphicalResourceLink;
                     try
                     { 
                        _core.postModuleEvt( cdrle );
                     }
                     catch (Exception e )
                     { 
                        e.printStackTrace();
                     }
                  }
                  else
                  {
                     // dont ask again
                     resourceLink.putTrans( "DO_NOT_ASK_AGAIN", new Integer(1) );
                  }
               }
            }
            
         }
      catch ( Exception e1 )
         {
            // Any exception after the dialog is shown lands here. The dialog may already have been
            // disposed on the normal path.
            pd.dispose();
            // debug
            System.out.println( "stack trace in CMapEditMod::openResource" );
            e1.printStackTrace();
         }
   }

   //---------------------------------//
   // addResourceLinkToGraphicalEntity //
   //---------------------------------//
   private void addResourceLinkToGraphicalEntity
      ( ResourceInfo ri,
        GraphicalEntity graphicalParent,
        CMapComponent cmapComp ) throws Exception
      {
        // Builds a resource link to ri, styles it from the map, and adds it under graphicalParent.
        // It blocks twice, once for the folder path and once for the added reply, and rethrows any
        // exception the add handler reports.
        ResourceLink resLink;
        GraphicalResourceLink graphicalResLink;

        // load the resource link with all necessary data
        ResourceReference resRef =
          new ResourceReference( ri.getCachedServerId(),
                                 ri.getCachedProjectId(),
                                 ri.getResourceId() );

        // get the text for the resource link's folder path
        GetFolderPathToResourceEvt getFolderEvt = 
          new GetFolderPathToResourceEvt
              ( _thisMod, 
                ri.getCachedServerId(),
                ri.getCachedProjectId(),
                ri.getResourceId(),
                "guest",
                "guest"   // for now I will not use this
              );   // end GetFolderPathToResourceEvt

        EventSynchronizer es = new EventSynchronizer( _core, _thisMod );
        es.reset();
        es.addEventToPost( getFolderEvt );
        es.addExpectedReplyEvent( new GetFolderPathToResourceRepEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1 );
        es.go( 0, 17 );
        GetFolderPathToResourceRepEvt repEvent = 
          (GetFolderPathToResourceRepEvt)es.getReplyEvent();
        // A failed folder lookup only prints its trace. The link is still built from whatever
        // _folderPath the reply carries.
        if ( repEvent._exception != null )
           repEvent._exception.printStackTrace();

        // The resource name is used both as the link name and as the cached name.
        resLink =
           new ResourceLink( resRef,
                             ri.getResourceName(),
                             ri.getResourceDescription(),
                             ri.getResourceName(),
                             ri.getResourceMIMETypeRef(),
                             repEvent._folderPath
                           );

        // create the corresponding graphical resource link
        graphicalResLink =
           new GraphicalResourceLink( resLink, 
                                      ri.getResourceMIMETypeRef() );

        // get the concept maps graphical entitie's style sheet and its default named
        // style sheet
        StyleSheet generatedSS;
        generatedSS = new StyleSheet();
        StyleSheet mapSS = null;
        StyleSheet mapDefaultNamedSS = null;
        try { 
           // get the style sheets from the concept map
           mapSS = 
             cmapComp.getGraphicalConceptMapRef().getStyleSheet();
           mapDefaultNamedSS = 
             cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
        } catch ( Exception e )
        {
           // just use the default...
        }
        // A null map sheet, or an exception while reading it, falls back to the shared static
        // defaultStyleSheet. An exception also leaves mapDefaultNamedSS null, so no keys are
        // removed and no parent is set.
        if ( mapSS == null )
        {
           mapSS = defaultStyleSheet;
        }

        // effect the new graphical resource link to be a logical composite of the
        // style sheet of the map and ...

        // get all the keys that begin with "nlk.base.GraphicalResourceLink" from the
        // style sheet of the map
        Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink" );
        while ( enm.hasMoreElements() )
        {
           String key = (String) enm.nextElement();
           Object obj = mapSS.get( key );
           if ( obj != null )
           {
              generatedSS.put( key, obj );
           }
        }

        // get rid of all the keys starting with "nlk.base.GraphicalResourceLink" from
        // the default named style sheet and ...
        if ( mapDefaultNamedSS != null ) {
           enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalResourceLink" );
           while ( enm.hasMoreElements() ) {
              generatedSS.remove( (String) enm.nextElement() );
           }

           // set the generated style sheet's parent to be the default named style
           // sheet
           generatedSS.setParent( mapDefaultNamedSS );
        }

        // set the style sheet to the generated one
        graphicalResLink.setStyleSheet( generatedSS );

        // link the Res Link to the graphical CMap
        resLink.addGraphicalRepRef( cmapComp.getGraphicalConceptMapRef(), graphicalResLink );

        // add the graphical res link to the graphical entity
        CMapAddResourceLinkEvt carle = new CMapAddResourceLinkEvt(this._thisMod);
        // Transient when the link's cached MIME type is registered as a transient resource link
        // type.
        carle._bTransient = this.isRegisteredTransientResourceLinkMT( 
           resLink.getCachedResourceMIMEType()
        );
        carle._geAddTo = graphicalParent;
        carle._ge = graphicalResLink;
        carle._cmapComp = cmapComp;

        es.reset();
        es.addEventToPost( carle );
        es.addExpectedReplyEvent( new CMapResourceLinkAddedEvt() );
        es.setNrExpectedReplies( 1 );
        es.setTimeout( -1  );
        es.go( 0, 17 );
        CMapResourceLinkAddedEvt repEvt = 
          (CMapResourceLinkAddedEvt)es.getReplyEvent();

        // The add handler's exception is passed on to the caller.
        if ( repEvt._xcp != null )
           throw repEvt._xcp;

      } // end addResourceLinkToGraphicalEntity


   /**
    * Creates a concept and its graphical form, styles it from the map, places it near atPt, and
    * posts the add event. The concept is returned without waiting for a reply, even if placement
    * or posting failed.
    */
   public GraphicalConcept createGraphicalConcept(
      CMapComponent cmapComp,
      String labelText,
      java.awt.Point atPt,
      ObjectId actionId )
   {

      // Create a new concept
      Concept concept = new Concept( labelText );

      // Create its graphical representation
      GraphicalConcept graphicalConcept = new GraphicalConcept( concept );

      // get the concept maps graphical entitie's style sheet and its default named
      // style sheet
      StyleSheet generatedSS;
      generatedSS = new StyleSheet();
      StyleSheet mapSS = null;
      StyleSheet mapDefaultNamedSS = null;
      try { 
         // get the style sheets from the concept map
         mapSS = 
           cmapComp.getGraphicalConceptMapRef().getStyleSheet();
         mapDefaultNamedSS = 
           cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      } catch ( Exception e )
      {
         // just use the default...
      }
      if ( mapSS == null )
      {
         mapSS = defaultStyleSheet;
      }

      // effect the new graphical concept to be a logical composite of the
      // style sheet of the map and ...

      // get all the keys that begin with "nlk.base.GraphicalConcept" from the
      // style sheet of the map
      Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalConcept" );
      while ( enm.hasMoreElements() )
      {
         String key = (String) enm.nextElement();
         Object obj = mapSS.get( key );
         if ( obj != null )
         {
            generatedSS.put( key, obj );
         }
      }

      // get rid of all the keys starting with "nlk.base.GraphicalConcept" from
      // the default named style sheet and ...
      if ( mapDefaultNamedSS != null ) {
         enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalConcept" );
         while ( enm.hasMoreElements() ) {
            generatedSS.remove( (String) enm.nextElement() );
         }

         // set the generated style sheet's parent to be the default named style
         // sheet
         generatedSS.setParent( mapDefaultNamedSS );
      }

      // set the style sheet to the generated one
      graphicalConcept.setStyleSheet( generatedSS );

      // If measuring the bounds fails, X and Y are left unset and the add event is still posted.
      try
      { 
         // figure out the upper left hand corner of
         // where to position the graphical concept
         Rectangle graphicalConceptBounds = 
            graphicalConcept.getBounds( cmapComp.getDrawingContext() );
         // X and Y are treated as the centre of the concept. If centring at atPt would push the
         // left edge below 0, X becomes half the width so the left edge sits at 0. Example: width
         // 80 and atPt.x 30 gives 30 - 40 = -10, so X = 40; atPt.x 50 gives 10, so X stays 50. The
         // 1.0 makes the test floating point, while the replacement value uses integer division,
         // so width 81 gives 40.
         graphicalConcept.setX( (atPt.x - 1.0*graphicalConceptBounds.width/2.0)<0 ?
                                (graphicalConceptBounds.width/2) :
                                atPt.x 
                              );
         // Same clamp for the top edge. Example: height 30 and atPt.y 10 gives 10 - 15 < 0, so Y =
         // 15.
         graphicalConcept.setY( (atPt.y - 1.0*graphicalConceptBounds.height/2.0)<0 ?
                                (graphicalConceptBounds.height/2) :
                                atPt.y 
                              );
      }
      catch (Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      // Post a create concept event ...
      CMapAddConceptEvt ace = new CMapAddConceptEvt(this._thisMod);
      // actionId is passed through unchanged for the undo/redo handling of the add.
      ace._actionId = actionId;
      ace._ge = graphicalConcept;
      ace._cmapComp = cmapComp;

      try
      { 
         _core.postModuleEvt( ace );
      }
      catch ( Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      return graphicalConcept;
   }

   /**
    * Same steps as createGraphicalConcept, using the GraphicalLinkingPhrase style keys.
    */
   public GraphicalLinkingPhrase createGraphicalLinkingPhrase( 
                                            CMapComponent cmapComp,
                                            String labelText,
                                            java.awt.Point atPt,
                                            ObjectId actionId )
   { 
      // Create a new linking phrase
      LinkingPhrase linkingPhrase = new LinkingPhrase( labelText );

      // Create its graphical representation
      GraphicalLinkingPhrase graphicalLinkingPhrase = 
         new GraphicalLinkingPhrase( linkingPhrase );

      // get the concept maps graphical entitie's style sheet and its default named
      // style sheet
      StyleSheet generatedSS;
      generatedSS = new StyleSheet();
      StyleSheet mapSS = null;
      StyleSheet mapDefaultNamedSS = null;
      try { 
         // get the style sheets from the concept map
         mapSS = 
           cmapComp.getGraphicalConceptMapRef().getStyleSheet();
         mapDefaultNamedSS = 
           cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      } catch ( Exception e )
      {
         // just use the default...
      }
      if ( mapSS == null )
      {
         mapSS = defaultStyleSheet;
      }

      // effect the new graphical linking phrase to be a logical composite of the
      // style sheet of the map and ...

      // get all the keys that begin with "nlk.base.GraphicalLinkingPhrase" from the
      // style sheet of the map
      Enumeration enm = mapSS.getAllKeysStartingWith( "nlk.base.GraphicalLinkingPhrase" );
      while ( enm.hasMoreElements() )
      {
         String key = (String) enm.nextElement();
         Object obj = mapSS.get( key );
         if ( obj != null )
         {
            generatedSS.put( key, obj );
         }
      }

      // get rid of all the keys starting with "nlk.base.GraphicalLinkingPhrase" from
      // the default named style sheet and ...
      if ( mapDefaultNamedSS != null ) {
         enm = mapDefaultNamedSS.getAllKeysStartingWith( "nlk.base.GraphicalLinkingPhrase" );
         while ( enm.hasMoreElements() ) {
            generatedSS.remove( (String) enm.nextElement() );
         }

         // set the generated style sheet's parent to be the default named style
         // sheet
         generatedSS.setParent( mapDefaultNamedSS );
      }

      // set the style sheet to the generated one
      graphicalLinkingPhrase.setStyleSheet( generatedSS );

      try
      { 
         // figure out the upper left hand corner of
         // where to position the graphical linking phrase
         Rectangle graphicalLinkingPhraseBounds = 
            graphicalLinkingPhrase.getBounds( cmapComp.getDrawingContext() );
         // Same edge clamp as for concepts. Example: width 60 and atPt.x 20 gives X = 30.
         graphicalLinkingPhrase.setX( (atPt.x - 1.0*graphicalLinkingPhraseBounds.width/2.0)<0 ?
                                (graphicalLinkingPhraseBounds.width/2) :
                                atPt.x
                              );
         graphicalLinkingPhrase.setY( (atPt.y - 1.0*graphicalLinkingPhraseBounds.height/2.0)<0 ?
                                (graphicalLinkingPhraseBounds.height/2) :
                                atPt.y
                              );
      }
      catch (Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }

      // Post a create linking phrase event ...
      CMapAddLinkingPhraseEvt ace = new CMapAddLinkingPhraseEvt(this._thisMod);
      ace._actionId = actionId;
      ace._ge = graphicalLinkingPhrase;
      ace._cmapComp = cmapComp;

      try
      { 
         _core.postModuleEvt( ace );
      }
      catch ( Exception e )
      { 
         //debug
         System.out.println( "stack trace in CMapEditMod::hndlCMapMouseEvt" );
         e.printStackTrace();
      }
      // Returned without waiting for a reply to the posted add event.
      return graphicalLinkingPhrase;   
   }



  
  

  

  /**
   * Utility method to create a graphical connection between the given nodes
   */
  public GraphicalConnection createGraphicalConnection(CMapComponent cmapComp,
      GraphicalNode firstGN,
      GraphicalNode secondGN,
      ObjectId actionId) {
    // Returns null only if building the Connection or GraphicalConnection failed. Any later
    // failure, including posting the add event, is printed and the built connection is still
    // returned.
    GraphicalConnection gc = null;
    try {
      Node firstNode = firstGN.getNodeRef();
      Node secondNode = secondGN.getNodeRef();
      Connection conn = new Connection(firstNode, secondNode);
      gc = new GraphicalConnection(conn);
      StyleSheet ss = new StyleSheet();
      StyleSheet cmapSS = null;
      StyleSheet defaultNamedCmapSS = null;
      try {
        cmapSS = cmapComp.getGraphicalConceptMapRef().getStyleSheet();
        defaultNamedCmapSS = cmapComp.getGraphicalConceptMapRef().getDefaultNamedStyleSheet();
      }
      catch (Exception e) {
        //Ignore just leave cmapSS
      }

      if (cmapSS == null) {
        cmapSS = defaultStyleSheet;
      }

      // Every connection style key of the map sheet is copied into a new sheet owned by this
      // connection, skipping null values. The shared default sheet is used when the map has no
      // sheet or the lookup threw.
      Enumeration eKeys = cmapSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
      while (eKeys.hasMoreElements()) {
        String key = (String) eKeys.nextElement();
        Object obj = cmapSS.get(key);
        if (obj != null) {
          ss.put(key, obj);
        }
      }
      // Keys that the named default sheet also defines are removed from the local copy before that
      // sheet is set as parent. Only keys it does not define keep the values copied from the map
      // sheet.
      if (defaultNamedCmapSS != null) {
        Enumeration namedKeys = defaultNamedCmapSS.getAllKeysStartingWith("nlk.base.GraphicalConnection");
        while (namedKeys.hasMoreElements()) {
          ss.remove( (String) (namedKeys.nextElement()));
        }
        ss.setParent(defaultNamedCmapSS);
      }
      gc.setStyleSheet(ss);
      gc.setFirstGraphicalNodeRef(firstGN);
      gc.setSecondGraphicalNodeRef(secondGN);
      // The connection is added to the map through an event posted to the core. actionId is passed
      // through unchanged.
      CMapAddConnectionEvt addConnEvt = new CMapAddConnectionEvt(_thisMod);
      addConnEvt._actionId = actionId;
      addConnEvt._ge = gc;
      addConnEvt._cmapComp = cmapComp;
      try {
        _core.postModuleEvt(addConnEvt);
      }
      catch (Exception e) {
        System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
        e.printStackTrace();
      }
    }
    catch (Exception e) {
      System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
      e.printStackTrace();

    }
    return gc;

  }
  

  

  //Thread that opens a resource link
  public static class OpenResourceThread
      extends Thread {
    GraphicalResourceLink _grl;
    ResourceLink _rl;
    ObjectId _pSvrId;
    ObjectId _pPrjId;
    CoreWnd _parent;
    private final CMapEditMod _outer;

    public OpenResourceThread(CMapEditMod outer, ResourceLink rl,
        ObjectId pSvrId, ObjectId pPrjId,
        CoreWnd cw) {
      _outer = outer;
      _grl = null;
      _rl = rl;
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = cw;
    }

    public OpenResourceThread(CMapEditMod outer, GraphicalResourceLink grl,
        ObjectId pSvrId, ObjectId pPrjId,
        CoreWnd cw) {
      _outer = outer;
      _grl = grl;
      _rl = _grl.getResourceLinkRef();
      _pSvrId = pSvrId;
      _pPrjId = pPrjId;
      _parent = cw;
    }

    public void run() {
      _outer.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);
    }
  }

  private Boolean _bDragThreadLock = new Boolean(true);

  /**
   * This Runnable loops forever, and start and stop only change the state it polls under
   * _bDragThreadLock. While started, every 100 ms it scrolls the viewport by _dxy and reposts the
   * event. While stopped, it checks again every 10 ms.
   */
  public class MyDragThread
      implements Runnable {

    /**
     * This does not create a thread; it only arms the running loop. A viewport is taken only when
     * the component sits in a scroll pane. Otherwise only the event is reposted.
     */
    public void start(CMapEvt me, Point dxy) {
      synchronized (_bDragThreadLock) {
        _me = me;
        _dxy = dxy;
        if (_me._cmapComp != null &&
            _me._cmapComp.getContainingScrollPane() != null) {
          _jvp = _me._cmapComp.getContainingScrollPane().getViewport();
        }
        _bStop = false;
      }
    }

    public void stop() {
      synchronized (_bDragThreadLock) {
        _bStop = true;
        _dxy = null;
        _me = null;
        _jvp = null;
      }
    }

    public void run() {
      long sleepMs = 100;
      while (true) {
        try {
          Thread.sleep(sleepMs);
        }
        catch (Exception ex) {}
        synchronized (_bDragThreadLock) {
          if (_bStop) {
            sleepMs = 10;
          }
          else {
            sleepMs = 100;
            try {
              if (_jvp != null) {
                // The new view position is clamped at 0 on both axes. For example, a view at
                // (5,40) with _dxy (-20,10) becomes (0,50).
                Point pt = _jvp.getViewPosition();
                pt.x += _dxy.x;
                pt.y += _dxy.y;
                if (pt.x < 0) {
                  pt.x = 0;
                }
                if (pt.y < 0) {
                  pt.y = 0;
                }
                _jvp.setViewPosition(pt);
                //Dragging Cursor has to move, too...
                _lastMousePos.x += (pt.x - _lastViewPos.x);
                _lastMousePos.y += (pt.y - _lastViewPos.y);
                _lastViewPos = pt;
              }
              if (_me != null) {
                // The step is converted to map coordinates and the same event object is posted
                // again on every tick. Most event types add the step to their stored position, so
                // it grows each tick. Relative-location events are overwritten with only this
                // tick's step.
                Point p = _me._cmapComp.ComponentToMap(_dxy);
                if (_me instanceof CMapModifyEntityCtrlPtEvt) {
                  ( (CMapModifyEntityCtrlPtEvt) _me)._x += p.x;
                  ( (CMapModifyEntityCtrlPtEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapUpdateNewConnectionEvt) {
                  ( (CMapUpdateNewConnectionEvt) _me)._pt.x += p.x;
                  ( (CMapUpdateNewConnectionEvt) _me)._pt.y += p.y;
                }
                else if (_me instanceof CMapUpdateDragSelectEvt) {
                  ( (CMapUpdateDragSelectEvt) _me)._x += p.x;
                  ( (CMapUpdateDragSelectEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapUpdateLassoSelectEvt) {
                  ( (CMapUpdateLassoSelectEvt) _me)._x += p.x;
                  ( (CMapUpdateLassoSelectEvt) _me)._y += p.y;
                }
                else if (_me instanceof CMapModifyEntityRelativeLocationEvt) {
                  ( (CMapModifyEntityRelativeLocationEvt) _me)._x = p.x;
                  ( (CMapModifyEntityRelativeLocationEvt) _me)._y = p.y;

                }

                _core.postModuleEvt(_me);
              }
            }
            catch (Exception ex) {
              System.out.println("stack trace in MyDragThread::run()");
              ex.printStackTrace();
            }
          }
        }
      }
    }
    protected Point _dxy = null;
    protected CMapEvt _me = null;
    protected boolean _bStop = true;
    protected JViewport _jvp = null;
  }

  
  

  
  /**
   * The list is built once and cached in the static imgFltrs, so every instance shares the first
   * result. The count comes from "Export_To_Image_Num_Filters". Filter j then reads keys such as
   * "Export_Image_Filter_2_Description", "Export_Image_Filter_2_Num_exts" and
   * "Export_Image_Filter_2_ext_1". A missing key comes back as text starting with "MISSING I18N
   * KEY=".
   */
  protected Vector getImgFilters() {
    if (imgFltrs != null) {
      return imgFltrs;
    }

    imgFltrs = new Vector(3);
    final String PREFIX = "Export_Image_Filter_";
    final String SUFFIX = "_Description";
    int minDigits = 1;
    int maxDigits = 1;
    String description = null;
    ImageFilter filter = null;
    String temp = null;
    int numFileFilters = 0;
    int numExts = 0;
    String countValue = null;
    temp = _i18N.getString("Export_To_Image_Num_Filters");
    // If the count is missing or not a number, no filters are read and the JPEG fallback below is
    // used.
    if (!temp.startsWith("MISSING I18N KEY=")) {
      try {
        numFileFilters = Integer.parseInt(temp);
      }
      catch (Exception e) {
        System.out.println("***>>> Invalid value for number of Filters in encodings file.");
      }
      for (int j = 1; j <= numFileFilters; j++) {
        description = _i18N.getString(PREFIX + j + SUFFIX);
        if (!description.startsWith("MISSING I18N KEY=")) {
          filter = new ImageFilter(this);
          filter.setDescription(" " + description);
          numExts = 0;
          temp = _i18N.getString(PREFIX + j + "_Num_exts");
          if (!temp.startsWith("MISSING I18N KEY=")) {
            try {
              numExts = Integer.parseInt(temp);
            }
            catch (Exception e) {
              System.out.println("***>>> Invalid value for number of Exts for filter '" + j + "' in encodings file.");
            }
          }
          String ext = null;
          boolean isDefault = false;
          for (int k = 1; k <= numExts; k++) {
            ext = null;
            try {
              ext = _i18N.getString(PREFIX + j + "_ext_" + k);
            }
            catch (Exception e) {
            }
            if (ext.startsWith("MISSING I18N KEY=")) {
              System.out.println("*****>>> IGNORE PREVIOUS I18N Warning!!!");
            }
            else {
              isDefault = false;
              // The first listed extension of a filter is its default.
              if (k == 1) {
                isDefault = true;
              }
              filter.addExt(ext, isDefault);
            }

          } //end for each extension for this filter description
          //Only add the filter if it has at least one extension
          if (numExts > 0) {
            imgFltrs.add(filter);
          }
        } //end if current description is described properly
      } //end for each filter described in the encodings file
    }
    // The JPEG fallback ensures the returned list is never empty.
    if (imgFltrs.isEmpty()) {
      filter = new ImageFilter(this);
      filter.setDescription("JPEG image (.jpg, .jpeg)");
      filter.addExt("jpg", true);
      filter.addExt("jpeg", false);
      imgFltrs.add(filter);
    }
    return imgFltrs;
  }
  protected static Vector imgFltrs = null;

  public static class ImageFilter
      extends FileFilter {
    private final CMapEditMod _outer;

    public ImageFilter(CMapEditMod cmem) {
      _outer = cmem;
      _description = "";
      _exts = new Vector(2);
      _defExt = null;
    }

    /**
     * Directories are always accepted so the chooser can navigate into them. Extensions are
     * compared without regard to case, and files without an extension are rejected.
     */
    public boolean accept(File file) {
      if (file.isDirectory()) {
        return true;
      }

      String extension = getExtension(file);
      Enumeration eExts = _exts.elements();
      while ( (extension != null) && eExts.hasMoreElements()) {
        if ( ( (String) eExts.nextElement()).equalsIgnoreCase(extension)) {
          return true;
        }
      }

      return false;
    } //end boolean accept()

    public String getDescription() {
      return _description;
    }

    public void setDescription(String description) {
      _description = description;
    }

    /**
     * A null extension is ignored. The first extension becomes the default unless a later one is
     * flagged default, and the last flagged one wins.
     */
    public void addExt(String ext, boolean bDefault) {
      if (ext != null) {
        _exts.add(ext);
        if ( (bDefault) || (_defExt == null)) {
          _defExt = ext;
        }
      }
    }

    public String getDefaultExt() {
      return _defExt;
    }

    protected String _description;
    protected Vector _exts;
    protected String _defExt;
  } //end class ImageFilter
  public static String getExtension(File f) {
    return getExtension(f.getName());
  }

  /**
   * The extension is returned lowercased. For example, "map.CXL" gives "cxl" and "a.b.png" gives
   * "png". ".profile" gives null because the dot is the first character, and "name." gives null
   * because nothing follows the dot.
   */
  public static String getExtension(String s) {
    String ext = null;
    int i = s.lastIndexOf('.');

    if (i > 0 && i < (s.length() - 1)) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }
  
    public static class MergeDLG extends CoreDialog implements ActionListener
    {
        protected CMapComponent _cmc = null;
        protected JCheckBox jcbConcepts = null;
        protected JCheckBox jcbLinkingPhrases = null;
        protected JCheckBox jcbDuplicateLabel = null;
        protected Vector vConcepts = new Vector(5);
        protected Vector vLinkingPhrases = new Vector(5);
        protected Hashtable htDuplicateConcepts = new Hashtable(11);
        protected Hashtable htDuplicateLinkingPhrases = new Hashtable(11);
        public Vector _vEvents = new Vector(5);
        private final CMapEditMod _outer;

        /**
         * The dialog is modal, and the lists and checkbox states are fixed once, during
         * construction.
         */
        public MergeDLG(CMapEditMod outer,CoreWnd parent, CMapComponent cmc)
        {
            super(parent, outer._i18N.getString("Merge_Dialog_Title"), true);
            _outer = outer;
            _cmc = cmc;
            initDialog();
        }
        protected void initDialog()
        {
            Font f = GeneralUtils.FONT_TAHOMA_11;
            JLabel jlabTopMsg = new JLabel(_outer._i18N.getString("Merge_Dialog_Text"));
            jlabTopMsg.setFont(f);
            jcbConcepts =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_Concepts"));
            jcbConcepts.setFont(f);
            jcbLinkingPhrases =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_LinkingPhrases"));
            jcbLinkingPhrases.setFont(f);

            jcbDuplicateLabel =
                new JCheckBox(_outer._i18N.getString("Merge_Dialog_Duplicate_Labels"));
            jcbDuplicateLabel.setFont(f);

            JButton jbOk =
                new JButton(_outer._i18N.getString("Merge_Dialog_Ok_Btn_Text"));
            jbOk.setFont(f);
            jbOk.setActionCommand("OK");
            jbOk.addActionListener(this);
            JButton jbCancel =
                new JButton(_outer._i18N.getString("Merge_Dialog_Cancel_Btn_Text"));
            jbCancel.setFont(f);
            jbCancel.setActionCommand("CANCEL");
            jbCancel.addActionListener(this);
            // The current selection is used first. Only when it holds no concepts and no linking
            // phrases is the whole map scanned instead.
            Enumeration eEntities = _cmc.getSelectedGraphicalEntitys();
            boolean bDups = getNodesToProcess(eEntities);
            if (vConcepts.size() < 1
                && vLinkingPhrases.size() < 1)
            {
                eEntities = _cmc.getAllGraphicalEntitys();
                bDups = getNodesToProcess(eEntities);
            }
            // A merge kind can be chosen only when at least two nodes of that kind were found.
            if (vConcepts.size() > 1)
            {
                jcbConcepts.setSelected(true);
            }
            else
            {
                jcbConcepts.setSelected(false);
                jcbConcepts.setEnabled(false);
            }
            if (vLinkingPhrases.size() > 1)
            {
                jcbLinkingPhrases.setSelected(true);
            }
            else
            {
                jcbLinkingPhrases.setSelected(false);
                jcbLinkingPhrases.setEnabled(false);
            }
            if (bDups)
            {
                jcbDuplicateLabel.setSelected(true);

            }
            else
            {
                jcbDuplicateLabel.setSelected(false);
                jcbDuplicateLabel.setEnabled(false);
            }
            JPanel jp =
                new JPanel(new BorderLayout());
            jp.setBorder(new EmptyBorder(13, 13, 13, 13));
            getContentPane().setLayout(new BorderLayout());
            getContentPane().add(jp);
            jp.add(jlabTopMsg, BorderLayout.NORTH);
            Box box = Box.createVerticalBox();
            box.setBorder(new EmptyBorder(0, 10, 20, 0));
            box.add(Box.createVerticalStrut(10));
            box.add(jcbConcepts);
            box.add(Box.createVerticalStrut(5));
            box.add(jcbLinkingPhrases);
            box.add(Box.createVerticalStrut(10));
            box.add(new JSeparator(SwingConstants.HORIZONTAL));
            box.add(Box.createVerticalStrut(10));
            box.add(jcbDuplicateLabel);
            jp.add(box, BorderLayout.CENTER);
            box = Box.createHorizontalBox();
            box.add(Box.createHorizontalGlue());
            box.add(jbOk);
            box.add(Box.createHorizontalStrut(11));
            box.add(jbCancel);
            jp.add(box, BorderLayout.SOUTH);

            pack();
            setResizable(false);
            centerOnCoreWnd();
        }
        /**
         * Clears and refills both lists and both label tables. Concepts are grouped by lowercased,
         * trimmed label and linking phrases by their exact label. For example, "Water " and
         * "water" fall in one concept group, while linking phrases "is" and "Is" stay apart.
         * Returns true if any group holds more than one node.
         */
        protected boolean getNodesToProcess(Enumeration eEntities)
        {
            vConcepts.removeAllElements();
            vLinkingPhrases.removeAllElements();
            htDuplicateConcepts.clear();
            htDuplicateLinkingPhrases.clear();
            boolean bDups = false;
            String key = null;
            while (eEntities.hasMoreElements())
            {
                Object obj = eEntities.nextElement();
                if (obj instanceof GraphicalConcept)
                {
                    vConcepts.add(obj);
                    key = ((GraphicalNode)obj).getNodeLabel().toLowerCase().trim();
                    Vector vOfNodes = null;
                    if (htDuplicateConcepts.containsKey(key))
                    {
                        vOfNodes = (Vector)htDuplicateConcepts.get(key);
                        vOfNodes.add(obj);
                        bDups = true;
                    }
                    else
                    {
                        vOfNodes = new Vector(5);
                        htDuplicateConcepts.put(key, vOfNodes);
                        vOfNodes.add(obj);

                    }
                }
                else if (obj instanceof GraphicalLinkingPhrase)
                {
                    vLinkingPhrases.add(obj);
                    key = ((GraphicalNode)obj).getNodeLabel();
                    Vector vOfNodes = null;
                    if (htDuplicateLinkingPhrases.containsKey(key))
                    {
                        vOfNodes = (Vector)htDuplicateLinkingPhrases.get(key);
                        vOfNodes.add(obj);
                        bDups = true;
                    }
                    else
                    {
                        vOfNodes = new Vector(5);
                        htDuplicateLinkingPhrases.put(key, vOfNodes);
                        vOfNodes.add(obj);
                    }
                }
            }
            return bDups;
        }

        public void actionPerformed(ActionEvent ae)
        {
            if (ae.getActionCommand().equalsIgnoreCase("OK"))
            {
                Enumeration eEntities = null;
                Vector vNodesToMerge = null;
                Vector vOfNodes = null;
                String key = null;
                ObjectId actionId = new ObjectId();
                CMapMergeNodesEvt mnevt = null;
                // With duplicate labels checked, one event is made per label group of two or more
                // nodes, each targeting the first node of its group. Otherwise one event per kind
                // merges all collected nodes into the first. All events share one actionId and are
                // only collected in _vEvents, not posted here.
                if (jcbDuplicateLabel.isSelected())
                {
                    if (jcbConcepts.isSelected())
                    {
                        eEntities = htDuplicateConcepts.elements();
                        while (eEntities.hasMoreElements())
                        {
                            vOfNodes = (Vector)eEntities.nextElement();
                            if (vOfNodes.size() > 1)
                            {
                                mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                                mnevt._actionId = actionId;
                                mnevt._cmapComp = _cmc;
                                mnevt._ge = (GraphicalEntity)vOfNodes.elementAt(0);
                                mnevt._vNodesToMerge = vOfNodes;
                                _vEvents.add(mnevt);
                            }
                        }
                    }
                    if (jcbLinkingPhrases.isSelected())
                    {
                        eEntities = htDuplicateLinkingPhrases.elements();
                        while (eEntities.hasMoreElements())
                        {
                            vOfNodes = (Vector)eEntities.nextElement();
                            if (vOfNodes.size() > 1)
                            {
                                mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                                mnevt._actionId = actionId;
                                mnevt._cmapComp = _cmc;
                                mnevt._ge = (GraphicalEntity)vOfNodes.elementAt(0);
                                mnevt._vNodesToMerge = vOfNodes;
                                _vEvents.add(mnevt);
                            }
                        }
                    }
                }
                else
                {
                    if (jcbConcepts.isSelected() && vConcepts.size() > 1)
                    {
                        mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                        mnevt._actionId = actionId;
                        mnevt._cmapComp = _cmc;
                        mnevt._ge = (GraphicalEntity)vConcepts.elementAt(0);
                        mnevt._vNodesToMerge = vConcepts;
                        _vEvents.add(mnevt);
                    }
                    if (jcbLinkingPhrases.isSelected() && vLinkingPhrases.size() > 1)
                    {
                        mnevt = new CMapMergeNodesEvt(_outer._thisMod);
                        mnevt._actionId = actionId;
                        mnevt._cmapComp = _cmc;
                        mnevt._ge = (GraphicalEntity)vLinkingPhrases.elementAt(0);
                        mnevt._vNodesToMerge = vLinkingPhrases;
                        _vEvents.add(mnevt);
                    }
                }
            }
            // The dialog closes on both OK and Cancel. After Cancel, _vEvents stays empty.
            dispose();
        }
    }
}
