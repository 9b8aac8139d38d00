package nlk.cmap;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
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
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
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
import nlk.util.CMapComponent;

/**
 * Centralized control of editing ConceptMap
 */
public class CMapEditMod implements Module {

  // --------------------------------------------------------------------
  // Members 
  // --------------------------------------------------------------------
  
  protected Core _core;

  /** Reference to this Module, useful inside inner classes */
  protected Module _thisMod = this;

  // Keeps track of which CMapComponent last got a mouse event
  protected CMapComponent _currentCMC = null;
  // Keeps track of which CMapComponent a drag_select or drop is currently in
  protected CMapComponent _currentCMCInFocus = null;

  // Current edit mode (0 = off)
  protected int _EditMode = 0;
  
  /**
   * Last press or drag position in component coordinates, not map coordinates. Mode 4 converts it
   * with ComponentToMap. In mode 13, null means no button is held.
   */
  protected Point _lastMousePos = null;
  
  /** Last position of scrolling viewport for CMapComponent in focus */
  protected Point _lastViewPos = null;
  
  /**
   * The entity the current gesture started on. In idle mode it follows the hovered entity, so
   * rollover and menu updates fire only when that changes. While a connection is drawn it is the
   * start node.
   */
  protected GraphicalEntity _currentGe = null;
  /**
   * Mode 8 keeps the pressed control point index here. Mode 13 uses it for the background handle
   * under the pointer: -1 none, 0 inside the image, 1 to 8 the handles clockwise from the top-left
   * corner.
   */
  protected int _ctrlPt;
  /**
   * The cursor type last set, -1 before any. Each setCursor call is guarded by it, so the same
   * cursor is not set again on every move.
   */
  protected int _lastCursor = -1;
  
  /** Used to create a MultiAction or Batch action when an event is posted */
  protected ObjectId _actionId = null;

  /** Used to calculate offset of click within node's bounding box to maintain 
   *  relative position of cursor within bounding box during drag */
  protected Point _dXY = null;
  
  /** Thread used to handle dragging of entities near edge of CMapComponent */
  protected MyDragThread _dragThread = null;

  /**
   * True while a resource group's links popup is shown. Idle moves re-read it from the popup, so
   * it can turn false without a hide event posted here.
   */
  protected boolean _bResourceLinksVisible = false;

  protected I18N _i18N;

  /**
   * Set when a context popup is created. While it is set, idle mode drops plain presses and moves.
   * Nothing in hndlCMapMouseEvent clears it.
   */
  protected boolean bPopupVisible = false;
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
                        ge = (GraphicalEntity) _currentCMC.getNextEntityAt ( pt, ge );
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
                            double dstMove = ( (double) 200.0 );
                            
                            // Fix the current and the new position
                            pt.x += (int) ( ( dstMove * Math.cos ( theta2 ) ) + (double) .5 );
                            pt.y += (int) ( ( dstMove * Math.sin ( theta2 ) ) + (double) .5 );
                            savePoint1.x += (int) ( ( dstMove * Math.cos ( theta1 ) ) + (double) .5 );
                            savePoint1.y += (int) ( ( dstMove * Math.sin ( theta1 ) ) + (double) .5 );

                            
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
                            nodeGR.setX ( pt.x - (((double) rect.width)/((double) 2.0)) < (double) 0.0 ? rect.width/2 : pt.x );
                            nodeGR.setY ( pt.y - (((double) rect.height)/((double) 2.0)) < (double) 0.0 ? rect.height/2 : pt.y );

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
                          
                            nodeGR.setX ( savePoint1.x - (((double) rect.width)/((double) 2.0)) < (double) 0.0 ? rect.width/2 : savePoint1.x );
                            nodeGR.setY ( savePoint1.y - (((double) rect.height)/((double) 2.0)) < (double) 0.0 ? rect.height/2 : savePoint1.y );

                            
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
                            else if ( (pt.y > r2d.y + ((double) r2d.height/(double) 2.0) - (halfSipno/2) ) && 
                                      (pt.y < r2d.y + ((double) r2d.height/(double) 2.0) + (halfSipno/2) )) { _ctrlPt = 8;
                              if (_lastCursor != Cursor.W_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.W_RESIZE_CURSOR) ); _lastCursor = Cursor.W_RESIZE_CURSOR; }
                            }  
                            else if ( (pt.y > r2d.y + r2d.height) && (pt.y < r2d.y + r2d.height + halfSipno) ) { _ctrlPt = 7;
                              if (_lastCursor != Cursor.SW_RESIZE_CURSOR) { _currentCMC.setCursor ( new Cursor ( Cursor.SW_RESIZE_CURSOR) ); _lastCursor = Cursor.SW_RESIZE_CURSOR; }
                            }
                              
                          }
                          else if ((pt.x > r2d.x + ((double) r2d.width/(double) 2.0) - (halfSipno/2) ) && (pt.x < r2d.x + ((double) r2d.width/(double) 2.0) + (halfSipno/2) )) {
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
                            else if ((pt.y > r2d.y + ((double) r2d.height/(double) 2.0) - (halfSipno/2) ) && 
                                     (pt.y < r2d.y + ((double) r2d.height/(double) 2.0) + (halfSipno/2) )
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
                      ppt1.x =           (x1O != null) ? (int) x1O.intValue () : 0;
                      Integer y1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y1" );
                      ppt1.y =           (y1O != null) ? (int) y1O.intValue () : 0;
                      Integer x2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x2" );
                      ppt2.x =           (x2O != null) ? (int) x2O.intValue () : (int) ( r2d.x + r2d.width );
                      Integer y2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y2" );
                      ppt2.y =           (y2O != null) ? (int) y2O.intValue () : (int) ( r2d.y + r2d.height );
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
                    int x1V = (x1O != null) ? (int) x1O.intValue () : 0;
                    Integer y1O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y1" );
                    int y1V = (y1O != null) ? (int) y1O.intValue () : 0;
                    Integer x2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.x2" );
                    // Missing far corners default to the current image bounds here, not to the
                    // 100,100 used when leaving from another component.
                    int x2V = (x2O != null) ? (int) x2O.intValue () : (int) ( r2d.x + r2d.width );
                    Integer y2O = (Integer) _currentCMC.getGraphicalConceptMapRef ().getStyleSheet ().get ( "nlk.base.graphicalconceptmap.background.bitmap.y2" );
                    int y2V = (y2O != null) ? (int) y2O.intValue () : (int) ( r2d.y + r2d.height );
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

}
