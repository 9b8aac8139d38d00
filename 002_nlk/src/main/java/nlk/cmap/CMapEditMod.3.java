package nlk.cmap;
import core.base.Core;
import core.base.Module;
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

/**
 * Module that wires concept-map editing into the core. All of its work here is registration in
 * addEvtHandlers, and every call names this object as both the registering module and the handler
 * target.
 */
public class CMapEditMod implements Module {
    /**
     * Every registration below goes through this reference, so it must be set before
     * addEvtHandlers runs; a null here fails on the first call.
     */
    protected Core _core;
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
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Edit/Properties",            menuItemChosenEvt, this, "handleMenuItemChosenEvents", 17);

        // Enable voting covers only some of the Edit items: the select items, Properties and all
        // File items have none. Each path here repeats a path registered above, and the two must
        // stay identical.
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
}
