package nlk.cmap;

import core.base.Core;
import core.base.MenuCheckBoxParams;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.util.I18N;
import core.util.SysUtils;
import nlk.event.cmap.CMapEvt;
import nlk.util.CMapComponent;

/**
 * Module that registers the concept map window's menus and context popups with the core. When that
 * window type exists, it also adds a New Map entry to the folder browser. Labels, orders and
 * mnemonics all come from I18N keys, and so do all shortcuts except Delete.
 */
public class CMapEditMod implements Module
{

  /**
   * Must be non-null before addMenus runs; every registration below calls through it.
   */
  protected Core _core;                          // The core.
  /**
   * Must be non-null before addMenus runs. Every text, order, mnemonic and shortcut string below
   * is looked up through it by key.
   */
  protected I18N _i18N;                          // The I18N property helper.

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
    
}
