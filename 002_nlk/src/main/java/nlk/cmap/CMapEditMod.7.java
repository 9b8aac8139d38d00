package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.exception.InvalidModuleXcp;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.KeyStroke;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.util.CMapComponent;

/**
 * Module that turns key presses and popup openings on concept map components into posted module
 * events, tracking one in-progress operation through _EditMode.
 */
public class CMapEditMod implements Module
	{
	
	protected Core _core;							//an instance of the Core
	protected Module _thisMod			= this;		// allows for clients to pass instance ptr when add event listeners
	protected CMapComponent _currentCMC = null; 	// map comp w/ mouse currently over it, if any
	protected CMapComponent _currentCMCInFocus = null; //map comp w/ focus currently
	/**
	 * Values used here are 0 (idle), 1 (text editing), 6 and 7 (connection in progress), 13
	 * (background repositioning), and 14 and 15, which are reset to 0 after a delete, copy or
	 * paste.
	 */
	protected int _EditMode				= 0;		//flag indicating edit mode
	protected Point _lastMousePos		= null;		//cache last mouse location for ops that get cmd execution from menu item click
	protected GraphicalEntity _currentGe= null;		// entity mcomp or edit mode midrag, if any
	/**
	 * Starts at -1, which matches no cursor type, so the first DEFAULT_CURSOR check always sets
	 * the cursor.
	 */
	protected int _lastCursor  			= -1;
	protected ObjectId _actionId		= null;
	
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

}
