/*
 * Adds Find and Find Next items to the Edit menu of each CMapWnd and searches the focused concept
 * map for concepts and linking phrases whose labels contain the typed text. The menu handlers
 * record the CMapWnd the menu came from in _cmapWindow and then call doFind. doFind refreshes the
 * map references, lets nodeFinder collect matching graphical entities, centres the viewport on the
 * first one and waits for the reply, then posts deselect and select events. A single FindToolDlg
 * is shared: it starts with no owner and is rebuilt for the parent frame of each newly activated
 * CMapWnd, keeping its text, position and visibility.
 */
package nlk.findTool;

import core.base.Core;
import core.base.CoreCnt;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.EventSynchronizer;
import core.util.SysUtils;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.cmap.CMapCenteredViewPortEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectVectorOfEntitiesEvt;
import nlk.util.CMapComponent;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

/**
 *  Provides a 'Find' tool for CMaps
 */

public class FindToolMod extends CoreCnt implements Module {

  /**
   * Values for doFind's onlyFindNext flag: true stops the scan at the first match, false collects
   * every match.
   */
  public static final boolean FIND_NEXT = true;
  public static final boolean FIND_ALL = false;

  protected Core _core;
  /**
   * Reference to this module, used as the source module for the events it posts and for the
   * EventSynchronizer.
   */
  private FindToolMod _mod;

  private String _modName;
  private String _modInfo;
  private String _version;
  private String _description;
  private String _authorEmailAddress;

  /**
   * These map references are set by doFind before every search, and nodeFinder reads them, so
   * nodeFinder only works when called through doFind.
   */
  protected CMapComponent _cmapComp;
  protected GraphicalConceptMap _gcmap;
  protected ObjectId _gcmapid;
  protected CMapWnd _cmapWindow;
  protected ConceptMap _cmap;

  protected FindToolDlg _findDialog;
  /**
   * Always kept in lower case, so matching against lower-cased labels ignores case.
   */
  protected String _textToFind = "";


  /**
   * Static fields start in textual order, so _i18n must stay declared above the intl-based
   * constants below, which call intl while the class loads.
   */
  protected static i18nWrapper _i18n = new i18nWrapper ( "nlk.findTool.encodings.FindToolMod" );

  protected static String intl ( String msg ) {
    return _i18n.getstr ( msg );
  }

  protected static String EDIT = intl("Edit");
  protected static String FIND = intl("Find");

  protected static String FIND_NXT_MITEM = intl("Find_Next");

  public FindToolMod () {
    _mod = this;
    _modInfo = "Find Tool Module";
    _modName = "FindToolMod: ";
    _version = "$Revision: 1.17 $";
    _description = "Provides a 'Find' tool for CMaps";
    _authorEmailAddress = "findtool-dev@mail.example";
  }

  public void initialize ( Core c ) throws Exception {
    if ( c == null )
      throw ( new NullPointerException ( "core" ) );
    _core = c;
    // The first dialog has no owner; CMapWndActivatedEvtHandler replaces it with one owned by the
    // active window's parent frame.
    _findDialog = new FindToolDlg ( null , this );
  }

  public String getName () {
    return _modInfo;
  }

  public String getVersion () {
    return _version;
  }

  public String getDescription () {
    return _description;
  }

  public void registerDSTypes () throws Exception {
  }

  public void registerPopupTypes () throws Exception {
  }

  public void addMenus () throws Exception {
    // Creating the Edit menu fails if another module already added it
    try {
      // Creating the Edit menu throws if another module already added it; the exception is caught
      // and logged so the items below are still added.
      MenuParams pp = new MenuParams ( EDIT , 1000 , (int) 'E' );
      _core.addWndMenu ( this , "CMapWnd" , "Edit" , pp );
    } catch ( Exception e ) {
      msg ( "Edit menu already created in CMapWnd" );
    }

    // The separator gets a smaller order value than the Find (30000) and Find Next (30050) items,
    // so the three are passed in increasing order.
    MenuSeparatorParams msp = new MenuSeparatorParams ( 29999 );
    _core.addWndMenuItem ( this , "CMapWnd" , "Edit/-preFind-" , msp );

    // Meta-F and Meta-G match the Ctrl-F / Ctrl-G check in the dialog's key handler, so both
    // shortcuts also work while the text field has focus.
    KeyStroke findKeyStroke = KeyStroke.getKeyStroke ( KeyEvent.VK_F , SysUtils.metaMask() );
    MenuItemParams pp1 = new MenuItemParams ( FIND + "..." , 30000 , findKeyStroke );
    // This menu path must match the one in addEvtHandlers exactly, or the menu choice never
    // reaches FindMenuItemHandler.
    _core.addWndMenuItem ( this , "CMapWnd" , "Edit/" + FIND + "..." , pp1 );

    KeyStroke findNextKeyStroke = KeyStroke.getKeyStroke ( KeyEvent.VK_G , SysUtils.metaMask() );
    MenuItemParams pp2 = new MenuItemParams ( FIND_NXT_MITEM , 30050 , findNextKeyStroke );
    _core.addWndMenuItem ( this , "CMapWnd" , "Edit/" + FIND_NXT_MITEM , pp2 );
  }

  public void addEvtHandlers () throws Exception {

    // Handles the 'Find' and 'Find next' menu selections posted from CMapWnd.
    _core.registerForWndMenuItemEvt ( this , "CMapWnd" , "Edit/" + FIND + "..." ,
        new MenuItemChosenEvt () , this , "FindMenuItemHandler" , 17 );
    _core.registerForWndMenuItemEvt ( this , "CMapWnd" , "Edit/" + FIND_NXT_MITEM ,
        new MenuItemChosenEvt () , this , "FindNextMenuItemHandler" , 17 );

    // Handle Cmap window closed -> Close Find dialog
    _core.registerForWndEvt ( this , "CMapWnd" , new WndClosedEvt () ,
                              this , "CMapWndClosedEvtHandler" , 17 );

    // Handles WndActivatedEvt. The main idea here is to have the 'Find' dialog change
    // its owner whenever another CMapWnd is activated.
    _core.registerForWndEvt ( this , "CMapWnd" , new WndActivatedEvt () ,
                              this , "CMapWndActivatedEvtHandler" , 17 );
  }

  public void addDSInstances () throws Exception {
  }

  public void getFromCore () throws Exception {
  }

  public void initCompleted () {
  }

  public boolean okToTerminate () {
    return true;
  }

  public void preliminaryCleanup () throws Exception {
  }

  public void finalCleanup () {
  }

  public String getAuthorAddress () {
    return _authorEmailAddress;
  }

  /**
   * The menu container becomes _cmapWindow, the window doFind will search. The dialog is centred
   * only when hidden, so a dialog that is already open keeps its position.
   */
  public synchronized void FindMenuItemHandler ( MenuItemChosenEvt e ) {
    msg ( "Find menu item was selected on cmap window" );
    _cmapWindow = (CMapWnd)e.menuContainer;
    // Select the previous text so that typing replaces it
    _findDialog._findWhat.selectAll ();
    _findDialog._findWhat.requestFocus ();
    if ( ! _findDialog.isVisible () )
      SysUtils.centerDialog ( _findDialog , _cmapWindow.getDialogParentFrame() );
    _findDialog.setVisible ( true );
  }

  /**
   * Searches straight away with the dialog's current text; if that text is empty, doFind opens the
   * dialog instead.
   */
  public synchronized void FindNextMenuItemHandler ( MenuItemChosenEvt e ) {
    msg ( "Find NEXT menu item was selected on cmap window" );
    _cmapWindow = (CMapWnd)e.menuContainer;
    doFind ( FIND_NEXT );
  }

  public void CMapWndClosedEvtHandler ( WndClosedEvt evt ) {
    msg ( "Running CMapWindowClosedEvtHandler ()" );
    // Hides the dialog only when the closed window is the one the last search or activation
    // targeted.
    if ( ( (CMapWnd)evt._coreWnd ).equals ( _cmapWindow ) ) {
      msg ( "Closing Find dialogue" );
      _findDialog.setVisible ( false );
    }
  }

  /**
   *  Handles WndActivatedEvt. The main idea here is to have the 'Find' dialog
   *  change its owner whenever another CMapWnd is activated.
   */

  public void CMapWndActivatedEvtHandler ( WndActivatedEvt e ) {
    CMapWnd new_cmw = (CMapWnd)e._coreWnd;
    // Re-activating the tracked window keeps the current dialog. On the first activation
    // _cmapWindow is still null, so the dialog is always rebuilt then.
    if ( new_cmw.equals ( _cmapWindow ) ) return;
    msg ( "Running CMapWindowActivatedEvtHandler ()" );
    Point location = _findDialog.getLocation ();
    String prevFindText = _findDialog._findWhat.getText ();
    // A JDialog's owner is fixed when it is constructed, so a new dialog is built for the new
    // frame and given the old one's location, text and visibility before the old one is disposed.
    FindToolDlg new_findDialog = new FindToolDlg ( new_cmw.getDialogParentFrame() , this );
    new_findDialog.setLocation ( location );
    new_findDialog._findWhat.setText ( prevFindText );
    new_findDialog.setVisible ( _findDialog.isVisible () );
    _findDialog.setVisible ( false );
    _findDialog.dispose ();
    _findDialog = new_findDialog;
    _cmapWindow = new_cmw;
  }

  /**
   * Posts one event and blocks until a single reply of the expected type arrives; the timeout of
   * -1 is passed unchanged. Callers read the reply with getReplyEvent on the returned
   * synchronizer.
   */
  protected EventSynchronizer synchronize ( ModuleEvt posted , ModuleEvt expected )
  throws Exception {
    EventSynchronizer sync = new EventSynchronizer ( _core , _mod );
    sync.reset ();
    sync.addEventToPost ( posted );
    sync.addExpectedReplyEvent ( expected );
    sync.setNrExpectedReplies ( 1 );
    sync.setTimeout ( -1 );
    // Termination condition flags
    sync.go ( 0L , 1 | 0x10 );
    return sync;
  }

  protected void doFind ( boolean onlyFindNext ) {
    _textToFind = _findDialog._findWhat.getText ().toLowerCase ();
    // An empty search string runs no search; it brings up the dialog so the user can type some
    // text.
    if ( _textToFind.equals ( "" ) ) {
      msg ( "Text to find is empty" );
      if ( ! _findDialog.isVisible () ) {
        msg ( "Showing Find dialog for the user to enter a text to find" );
        _findDialog._findWhat.selectAll ();
        _findDialog._findWhat.requestFocus ();
        _findDialog.setVisible ( true );
      }
      return;
    }
    // Map references are refreshed from the component in focus on each call, so a search always
    // covers the map currently shown in _cmapWindow.
    _cmapComp = _cmapWindow.getCMapComponentInFocus ();
    _gcmap = _cmapComp.getGraphicalConceptMapRef ();
    _gcmapid = _gcmap.getId ();
    _cmap = _gcmap.getConceptMapRef ();
    String rname = _cmap.getResourceInfoRef ().getResourceName ();
    msg ( "Trying to find  \""+_textToFind+"\"  in " + rname );
    try {
      Vector v = nodeFinder ( onlyFindNext );
      if ( v.size() > 0 ) {
        // Found it or at least something similar to it, so
        // first, center viewport in the first graphical entity that has that text
        msg ( "Graphical entities with that text found!!!" );
        msg ( "Now posting event to center viewport on first one" );
        GraphicalEntity ge = (GraphicalEntity)v.elementAt(0);
        // The centre is taken in drawing coordinates; for example, bounds x=100, width=50 give
        // centerX=125.
        Rectangle bounds = ge.getBounds ( _cmapComp.getDrawingContext() );
        int centerX = bounds.x + bounds.width / 2;
        int centerY = bounds.y + bounds.height / 2;
        // Waits for the centred-viewport reply before selecting, so the viewport moves before the
        // selection changes.
        CMapCenteredViewPortEvt cvpe = (CMapCenteredViewPortEvt)synchronize (
                                           new CMapCenterViewPortEvt ( _mod , _cmapComp , centerX , centerY ) ,
                                           new CMapCenteredViewPortEvt ()
                                       ).getReplyEvent ();
        // Then, select all those graphical entities
        msg ( "Centering event posted, and reply received" );
        msg ( "Now posting event to select all those entities" );
        // Deselect is posted before select, so afterwards only the matched entities stay selected;
        // _ge passes the first match along with the whole vector.
        CMapDeselectAllEntitiesEvt cdsevt = new CMapDeselectAllEntitiesEvt ( _mod );
        CMapSelectVectorOfEntitiesEvt cseevt = new CMapSelectVectorOfEntitiesEvt ( _mod );
        cdsevt._cmapComp = _cmapComp;
        cseevt._cmapComp = _cmapComp;
        cseevt._ge = ge;
        cseevt._vEntities = v;
        _core.postModuleEvt ( cdsevt );
        _core.postModuleEvt ( cseevt );
        msg ( "Select event posted" );
      } else {
        // 'Could not find X in Y'
        couldNotFind ( _cmapWindow.getDialogParentFrame() , _textToFind , rname );
      }
    } catch ( Exception e ) {
      // Any exception is logged and reported to the user with the same 'could not find' message as
      // an empty result.
      msg ( "Xcp trying to find [" + _textToFind + "] in " + rname );
      e.printStackTrace ();
      // 'Could not find X in Y' on Exc
      couldNotFind ( _cmapWindow.getDialogParentFrame() , _textToFind , rname );
    }
  }

  /**
   * Returns the graphical entities in this map whose labels match, in search order. The order
   * comes from sorting by coordinates and then, when a concept or linking phrase is selected,
   * rotating the list to start just after it. Exceptions are logged and the matches gathered so
   * far are returned.
   */
  protected Vector nodeFinder ( boolean onlyFindNext ) {
    Vector ents = new Vector ();
    try {
      Enumeration cE = _cmap.getConceptRefs ();
      Enumeration lpE = _cmap.getLinkingPhraseRefs ();
      Vector allEntities = new Vector ( _cmap.getNumConcepts() + _cmap.getNumLinkingPhrases() + 13 );

      // Both loops collect each entity's graphical representation for the current graphical map
      // id.
      while ( cE.hasMoreElements() )
        allEntities.addElement ( ( (Concept)cE.nextElement() ).getGraphicalRepRef(_gcmapid) );
      while ( lpE.hasMoreElements() )
        allEntities.addElement ( ( (LinkingPhrase)lpE.nextElement() ).getGraphicalRepRef(_gcmapid) );
      Vector sortedEntities = GeneralUtils.sortNodesByCoords ( allEntities , true , 1 , _cmapComp.getDrawingContext() );

      // Pick the first selected concept or linking phrase, if any
      Enumeration gcs = _cmapComp.getSelectedGraphicalEntitys ();
      GraphicalEntity ge = null;
      // Only the first selected concept or linking phrase counts. Other selected entity types are
      // skipped, and ge stays null if none is selected.
      while ( gcs.hasMoreElements() ) {
        Entity ent_ge_tr = ( (GraphicalEntity)gcs.nextElement() ).getEntityRef ();
        if ( ( ent_ge_tr instanceof Concept ) ||
             ( ent_ge_tr instanceof LinkingPhrase )
           ) {
          ge = ent_ge_tr.getGraphicalRepRef ( _gcmapid );
          break;
        }
      }

      // If the user had selected a node -> start looking from it
      GraphicalEntity astge;
      int numNodes;
      int i,k;
      numNodes = sortedEntities.size ();
      if ( ge != null ) {

        // Note: this search should start from the next one (do not get stuck in the same node forever)
        astge = (GraphicalEntity)sortedEntities.elementAt(0);

        // 1) Locate the selected node
        i = 0;
        // The match uses reference identity (!=) against the list of graphical representations.
        while ( ( i < numNodes ) && ( sortedEntities.elementAt(i) != ge ) )
          i++;
        // 2) If user's node found, build the vector with all the elements which follow the user's node
        if ( i < numNodes ) {
          allEntities.removeAllElements ();
          for ( k = i + 1 ; k < numNodes ; k++ )
            allEntities.addElement ( sortedEntities.elementAt(k) );
          // 3) Add now all those before user's node, and the user's node last
          for ( k = 0 ; k <= i ; k++ )
            allEntities.addElement ( sortedEntities.elementAt(k) );
          sortedEntities = allEntities;
        }

      }

      String entityAsText = "";
      // The rotation keeps the element count, so numNodes still bounds the loop.
      int max = numNodes;
      for ( i = 0 ; i < max ; i++ ) {
        Entity ent_txtData = ( (GraphicalEntity)sortedEntities.elementAt(i) ).getEntityRef ();

        if ( ent_txtData instanceof Concept )
          entityAsText = ( (Concept)ent_txtData ).getLabel ();
        else if ( ent_txtData instanceof LinkingPhrase )
          entityAsText = ( (LinkingPhrase)ent_txtData ).getLabel ();        

        // First tries a plain substring match on the lower-cased label; only when that fails does
        // it try the fuzzy match, which gets the label in its original case.
        if ( entityAsText.toLowerCase().indexOf ( _textToFind ) >= 0 ) {

          ents.addElement ( ent_txtData.getGraphicalRepRef ( _gcmapid ) );
          // FIND_NEXT stops at the first hit in rotated order; FIND_ALL goes on and collects every
          // hit.
          if ( onlyFindNext )
            break;

        // No exact match: try a fuzzy match
        } else if ( GeneralUtils.fuzzyStringContains ( entityAsText , _textToFind ) ) {

          // Same as above
          ents.addElement ( ent_txtData.getGraphicalRepRef ( _gcmapid ) );
          if ( onlyFindNext )
            break;

        }
      }
    } catch ( Exception e ) {
      msg ( "XCP trying to find node:" );
      e.printStackTrace ();
    }
    return ents;
  }

  private void couldNotFind ( javax.swing.JFrame parent , String findtext , String mapname ) {
    // Shows a modal information box over the given frame, naming the searched text and the map's
    // resource name.
    JOptionPane.showMessageDialog ( parent,
                                    intl("Could_not_find") + "  \"" + findtext + "\"  " +
                                    intl("in") + "  [" + mapname + "]",
                                    intl("Find_Tool_Message"),
                                    JOptionPane.INFORMATION_MESSAGE );
  }

  protected static void msg ( String msg ) {
    // Dialog messages pass through here as well, so they print with both the "FindToolMod: " and
    // the "(FindToolDlg): " prefixes.
    System.out.println ( "FindToolMod: " + msg );
  }

}
