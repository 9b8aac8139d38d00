/*
 * Translates Swing mouse, key, menu-action and drag-and-drop input on a concept map component into
 * module events posted through the core. The click, press, release, drag and move handlers map the
 * pointer into map coordinates and look up a mini-bar command, a connection control point and the
 * entity under it. They then pick an event class in that order of priority, falling back to a
 * background event. A static current component, set on enter, press and move, lets release and
 * drag events be redirected to another visible component. Drag-over highlighting is tracked
 * through the last select event posted, and registered drag-over listeners decide which drop
 * action is accepted.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyReleasedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapMouseClickedBackgroundEvt;
import nlk.event.cmap.CMapMouseClickedConceptEvt;
import nlk.event.cmap.CMapMouseClickedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseClickedConnectionEvt;
import nlk.event.cmap.CMapMouseClickedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseClickedMiniBarEvt;
import nlk.event.cmap.CMapMouseClickedResourceGroupEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedBackgroundEvt;
import nlk.event.cmap.CMapMouseDraggedConceptEvt;
import nlk.event.cmap.CMapMouseDraggedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseDraggedConnectionEvt;
import nlk.event.cmap.CMapMouseDraggedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseDraggedMiniBarEvt;
import nlk.event.cmap.CMapMouseDraggedResourceGroupEvt;
import nlk.event.cmap.CMapMouseDraggedResourceLinkEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedBackgroundEvt;
import nlk.event.cmap.CMapMouseMovedConceptEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedConnectionEvt;
import nlk.event.cmap.CMapMouseMovedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseMovedMiniBarEvt;
import nlk.event.cmap.CMapMouseMovedResourceGroupEvt;
import nlk.event.cmap.CMapMouseMovedResourceLinkEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConceptEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedConnectionEvt;
import nlk.event.cmap.CMapMousePressedLinkingPhraseEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMousePressedResourceGroupEvt;
import nlk.event.cmap.CMapMousePressedResourceLinkEvt;
import nlk.event.cmap.CMapMouseReleasedBackgroundEvt;
import nlk.event.cmap.CMapMouseReleasedConceptEvt;
import nlk.event.cmap.CMapMouseReleasedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseReleasedConnectionEvt;
import nlk.event.cmap.CMapMouseReleasedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseReleasedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedResourceGroupEvt;
import nlk.event.cmap.CMapMouseReleasedResourceLinkEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;

/**
 * Each instance serves the one component given to its constructor, while the drag-over listener
 * list and the current component are shared by all instances.
 */
public class CMapListener
   implements ActionListener, MouseListener, MouseMotionListener, KeyListener, 
      DropTargetListener
{

   /******  Constructors *********************************************************/
	
   public CMapListener(CMapComponent cmapComponent, Core core, Module mod){
   	
   	_cmc = cmapComponent;
   	_core = core;
   	_mod = mod;
   	
      // DropTarget takes a cmapComponent as the drag target, 
      // and a CMapListener as the listener so that the methods 
      // "drop", "dropActionChanged", "dragEnter", "dragExit", and "dragOver"
      // can be called when a dragged object interacts with the cmapComponent.
   	new DropTarget(cmapComponent, this);
   }


	/******  Listener Methods *****************************************************/

	/**
	 * The CMapComponent most recently entered, pressed or moved over. Released and
	 * dragged mouse events are redirected to it when it differs from this listener's
	 * own CMapComponent.
	 */
	protected static CMapComponent _currentCMC = null;
	

	/**	Implements the ActionListener interface. **/
   public void actionPerformed(ActionEvent evt) {

		// Only menu items for resource links are handled, and any other action source is ignored.
		// Choosing such an item replays a press, release and click on its link, so handlers see
		// the same sequence as a real click.
		if (evt.getSource () instanceof CMapRLPopupMenuItem) {	
			GraphicalEntity ge = null;
			GraphicalResourceLink grg =
				((CMapRLPopupMenuItem)evt.getSource ())
					.getGraphicalResourceLinkRef ();

			// The component's last focus is pointed at the link once, before the three events are
			// posted.
			_cmc.setLastFocusOfMouseEvent (grg);
			CMapMouseEvt cmapMouseEvt = new CMapMousePressedResourceLinkEvt (_mod);
			cmapMouseEvt._cmapComp = _cmc;
			cmapMouseEvt._ge = grg;
			// The synthetic events have time 0, position (0,0) and click count 1; the click is a
			// plain button-1 click, which opens the link. Handlers must not rely on coordinates.
			cmapMouseEvt._mevt = new MouseEvent ((Component)_cmc, 0, 0, 0, 0,0, 1, false);	

				
			// Each post has its own try block, so a failure while posting the press still lets the
			// release and click follow.
			try{
				_core.postModuleEvt(cmapMouseEvt);}
			catch(Exception e){
				e.printStackTrace();}

			cmapMouseEvt = new CMapMouseReleasedResourceLinkEvt (_mod);
			cmapMouseEvt._cmapComp = _cmc;
			cmapMouseEvt._ge = grg;
			cmapMouseEvt._mevt = new MouseEvent ((Component)_cmc, 0, 0, 0, 0,0, 1, false);

			try{
				_core.postModuleEvt(cmapMouseEvt);}
			catch(Exception e){
				e.printStackTrace();}

			cmapMouseEvt = new CMapMouseClickedResourceLinkEvt (_mod);
			cmapMouseEvt._cmapComp = _cmc;
			cmapMouseEvt._ge = grg;
			// Only this third event carries the MOUSE_CLICKED id and an explicit button; the first
			// two use id 0 and the constructor without a button argument.
			cmapMouseEvt._mevt = new MouseEvent ((Component)_cmc, MouseEvent.MOUSE_CLICKED, 0, 0, 0,0, 1, false, MouseEvent.BUTTON1);

			try{
				_core.postModuleEvt(cmapMouseEvt);}
			catch(Exception e){
				e.printStackTrace();}
				
		}
	}

	/**	Implements the MouseListener Interface. **/
   public void mouseClicked(MouseEvent mevt) {
		GraphicalEntity ge = null;
		GraphicalEntity geTmp = null;
		Point pt = null;
		int nCtrlPt = -1;
		String sCommand = null;
		
		// A popup menu item forwards its own mouse events. Its point is moved into the map
		// component's coordinates by way of the screen, and the event is rebuilt with the
		// component as source. No control point or mini-bar lookup is made, so with a non-null
		// link the type tests below yield a resource link event.
		if (mevt.getSource () instanceof CMapRLPopupMenuItem) {
			
			pt = mevt.getPoint ();
			SwingUtilities.convertPointToScreen (pt, (Component)mevt.getSource ());
			SwingUtilities.convertPointFromScreen (pt, (Component)_cmc);
			ge = ((CMapRLPopupMenuItem)mevt.getSource ())
					.getGraphicalResourceLinkRef ();

		
			mevt = new MouseEvent ((Component)_cmc,
				mevt.getID (), mevt.getWhen (), mevt.getModifiersEx (),
				pt.x, pt.y, mevt.getClickCount (),
				mevt.isPopupTrigger (), mevt.getButton ());
		}				
		else {
			// Component coordinates are turned into map coordinates before any hit test. The
			// previous hit is passed as a hint and then replaced by the new one, so successive
			// events share it.
			pt = _cmc.ComponentToMap (mevt.getPoint ());
			ge = _cmc.getEntityAt (pt, _geLastFocus);
			_geLastFocus = ge;		
			nCtrlPt = _cmc.getCtrlPointAt (pt);
			sCommand = _cmc.isPtInMiniBar (pt);
		}
		
	
		CMapMouseEvt cmapMouseEvt = null;
		
		// A mini-bar command wins over a control point, which wins over the entity. The first
		// matching entity type picks the event class, and anything unmatched becomes a background
		// click.
		if (null != sCommand) {
			cmapMouseEvt = new CMapMouseClickedMiniBarEvt (_mod);
			((CMapMouseClickedMiniBarEvt)cmapMouseEvt)._command = sCommand;
		}
		else if (nCtrlPt >= 0) {
			cmapMouseEvt = new CMapMouseClickedConnectionCtrlPtEvt (_mod);
			((CMapMouseClickedConnectionCtrlPtEvt)cmapMouseEvt)._ctrlPt = nCtrlPt;
		}
		else {
			if (ge instanceof GraphicalConcept) {
				cmapMouseEvt
					= new CMapMouseClickedConceptEvt (_mod);
			}
			else if (ge instanceof GraphicalConnection) {
				cmapMouseEvt
					= new CMapMouseClickedConnectionEvt (_mod);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				cmapMouseEvt
					= new CMapMouseClickedLinkingPhraseEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceGroup) {
				cmapMouseEvt
					= new CMapMouseClickedResourceGroupEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceLink) {
				cmapMouseEvt
					= new CMapMouseClickedResourceLinkEvt (_mod);
			}
			else {
				cmapMouseEvt 
					= new CMapMouseClickedBackgroundEvt (_mod);
			}
		}
		// The component's focus is overwritten with whatever ge holds, including on a background
		// click.
		_cmc.setLastFocusOfMouseEvent (ge);
		cmapMouseEvt._ge = ge;
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = _cmc;
		// Any Exception thrown while posting is printed and not rethrown, so it does not reach the
		// caller of this listener.
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
   }

	/**	Implements the MouseListener Interface. **/
   public void mousePressed(MouseEvent mevt){
	   
	   // Recording this component as current lets a later release or drag, even one delivered to
	   // another listener, be redirected here.
	   _currentCMC = _cmc;
	   
   	GraphicalEntity ge = null;
		Point pt = null;
		int nCtrlPt = -1;
		String sCommand = null;
		

		if (mevt.getSource () instanceof CMapRLPopupMenuItem) {
			pt = mevt.getPoint ();
			SwingUtilities.convertPointToScreen (pt, (Component)mevt.getSource ());
			SwingUtilities.convertPointFromScreen (pt, (Component)_cmc);
			
			ge = ((CMapRLPopupMenuItem)mevt.getSource ())
					.getGraphicalResourceLinkRef ();

			mevt = new MouseEvent ((Component)_cmc,
				mevt.getID (), mevt.getWhen (), mevt.getModifiersEx (),
				pt.x, pt.y, mevt.getClickCount (),
				mevt.isPopupTrigger (), mevt.getButton ());
		}
		else {
			pt = _cmc.ComponentToMap (mevt.getPoint ());
			ge = _cmc.getEntityAt (pt, _geLastFocus);
			_geLastFocus = ge;		
			nCtrlPt = _cmc.getCtrlPointAt (pt);
			sCommand = _cmc.isPtInMiniBar (pt);
		}
			
		CMapMouseEvt cmapMouseEvt = null;

		// The press variants mirror the click mapping; mini-bar and control-point events also
		// carry the command string or the control point index.
		if (null != sCommand) {
			cmapMouseEvt = new CMapMousePressedMiniBarEvt (_mod);
			((CMapMousePressedMiniBarEvt)cmapMouseEvt)._command = sCommand;
		}
		else if (nCtrlPt >= 0) {
			cmapMouseEvt = new CMapMousePressedConnectionCtrlPtEvt (_mod);
			((CMapMousePressedConnectionCtrlPtEvt)cmapMouseEvt)._ctrlPt = nCtrlPt;
		}
		else {
			if (ge instanceof GraphicalConcept) {
				cmapMouseEvt
					= new CMapMousePressedConceptEvt (_mod);
			}
			else if (ge instanceof GraphicalConnection) {
				cmapMouseEvt
					= new CMapMousePressedConnectionEvt (_mod);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				cmapMouseEvt
					= new CMapMousePressedLinkingPhraseEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceGroup) {
				cmapMouseEvt
					= new CMapMousePressedResourceGroupEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceLink) {
				cmapMouseEvt
					= new CMapMousePressedResourceLinkEvt (_mod);
			}
			else {
				cmapMouseEvt 
					= new CMapMousePressedBackgroundEvt (_mod);
			}
		}
		_cmc.setLastFocusOfMouseEvent (ge);
		cmapMouseEvt._ge = ge;
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = _cmc;
		cmapMouseEvt._cmapComp = _cmc;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
	}
			 
	/**	Implements the MouseListener Interface. **/
   public void mouseReleased(MouseEvent mevt){
   	GraphicalEntity ge = null;
		Point pt = null;
		int nCtrlPt = -1;
		String sCommand = null;
		
		// Starts as this listener's component and may be swapped for the current one below. Every
		// lookup, the focus update and the event's component use this variable.
		CMapComponent cmapComp = _cmc;

		// The popup branch always converts into this listener's own component; redirection applies
		// only to events from the component itself.
		if (mevt.getSource () instanceof CMapRLPopupMenuItem) {
			pt = mevt.getPoint ();
			SwingUtilities.convertPointToScreen (pt, (Component)mevt.getSource ());
			SwingUtilities.convertPointFromScreen (pt, (Component)cmapComp);
		
			ge = ((CMapRLPopupMenuItem)mevt.getSource ())
					.getGraphicalResourceLinkRef ();

			mevt = new MouseEvent ((Component)cmapComp,
				mevt.getID (), mevt.getWhen (), mevt.getModifiersEx (),
				pt.x, pt.y, mevt.getClickCount (),
				mevt.isPopupTrigger (), mevt.getButton ());
		}				
		else {
			pt = mevt.getPoint ();
			
			// Redirects when the last entered, pressed or moved-over component is a different,
			// visible one. The point is carried through screen coordinates: with this component at
			// screen (100,100) and the current one at (400,100), point (350,50) becomes screen
			// (450,150) and then (50,50).
			if (_currentCMC != null && _currentCMC.isVisible() && _currentCMC != cmapComp) {
			   cmapComp = _currentCMC;	
				SwingUtilities.convertPointToScreen (pt, _cmc);
				SwingUtilities.convertPointFromScreen (pt, (Component)cmapComp);

				mevt = new MouseEvent ((Component)cmapComp,
					mevt.getID (), mevt.getWhen (), mevt.getModifiersEx (),
					pt.x, pt.y, mevt.getClickCount (),
					mevt.isPopupTrigger (), mevt.getButton ());
			}
			
			// Map point!
			pt = cmapComp.ComponentToMap (pt);
			// The hint is this listener's last focus, even when another component's entities are
			// searched.
			ge = cmapComp.getEntityAt (pt, _geLastFocus);
			_geLastFocus = ge;
			nCtrlPt = cmapComp.getCtrlPointAt (pt);
			sCommand = cmapComp.isPtInMiniBar (pt);
		}
						
		CMapMouseEvt cmapMouseEvt = null;
		if (null != sCommand) {
			cmapMouseEvt = new CMapMouseReleasedMiniBarEvt (_mod);
			((CMapMouseReleasedMiniBarEvt)cmapMouseEvt)._command = sCommand;
		}
		else if (nCtrlPt >= 0) {
			cmapMouseEvt = new CMapMouseReleasedConnectionCtrlPtEvt (_mod);
			((CMapMouseReleasedConnectionCtrlPtEvt)cmapMouseEvt)._ctrlPt = nCtrlPt;
		}
		else {

			if (ge instanceof GraphicalConcept) {
				cmapMouseEvt
					= new CMapMouseReleasedConceptEvt (_mod);
			}
			else if (ge instanceof GraphicalConnection) {
				cmapMouseEvt
					= new CMapMouseReleasedConnectionEvt (_mod);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				cmapMouseEvt
					= new CMapMouseReleasedLinkingPhraseEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceGroup) {
				cmapMouseEvt
					= new CMapMouseReleasedResourceGroupEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceLink) {
				cmapMouseEvt
					= new CMapMouseReleasedResourceLinkEvt (_mod);
			}
			else {
				cmapMouseEvt 
					= new CMapMouseReleasedBackgroundEvt (_mod);
			}
		}
		// Focus is set on the component that was actually searched.
		cmapComp.setLastFocusOfMouseEvent (ge);
		cmapMouseEvt._ge = ge;
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = cmapComp;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
	}

	/**	Implements the MouseListener Interface. **/
   public void mouseEntered(MouseEvent mevt){
      
      // Entering also makes this component current. Exiting does not clear it, so it stays current
      // until another component is entered, pressed or moved over.
      _currentCMC = _cmc;
      
   	CMapMouseEnteredEvt cmapMouseEvt = new CMapMouseEnteredEvt (_mod);
		// Enter and exit events carry the whole graphical concept map as their entity; no hit test
		// is made.
		cmapMouseEvt._ge = _cmc.getGraphicalConceptMapRef ();
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = _cmc;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
	}

	/**	Implements the MouseListener Interface. **/
   public void mouseExited(MouseEvent mevt){

   	CMapMouseExitedEvt cmapMouseEvt = new CMapMouseExitedEvt (_mod);
		cmapMouseEvt._ge = _cmc.getGraphicalConceptMapRef ();
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = _cmc;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**	Implements the MouseMotionListener Interface. **/
   public void mouseDragged(MouseEvent mevt){
   	GraphicalEntity ge = null;
		Point pt = null;
		int nCtrlPt = -1;
		String sCommand = null;
		
		CMapComponent cmapComp = _cmc;
		MouseEvent mevtNew;

		// Unlike press, release and click, a popup-item drag is forwarded with its original event
		// and point, and is never redirected.
		if (mevt.getSource () instanceof CMapRLPopupMenuItem) {
			pt = mevt.getPoint ();
			ge = ((CMapRLPopupMenuItem)mevt.getSource ())
					.getGraphicalResourceLinkRef ();
		}
		else {
			pt = mevt.getPoint ();
			
			// Same redirection and screen-coordinate conversion as in mouseReleased, so the
			// rebuilt event and the lookups refer to the current component.
			if (_currentCMC != null && _currentCMC.isVisible() && _currentCMC != cmapComp) {
			   cmapComp = _currentCMC;	
			   SwingUtilities.convertPointToScreen(pt, _cmc);	
			   SwingUtilities.convertPointFromScreen(pt, cmapComp);
				mevtNew = new MouseEvent (cmapComp,
					mevt.getID (), mevt.getWhen (), mevt.getModifiersEx (),
					pt.x, pt.y, mevt.getClickCount (),
					mevt.isPopupTrigger (), mevt.getButton ());
				mevt = mevtNew;
			}
			
			// Map point!
			pt = cmapComp.ComponentToMap (pt);

			ge = cmapComp.getEntityAt (pt, _geLastFocus);
			_geLastFocus = ge;
			nCtrlPt = cmapComp.getCtrlPointAt (pt);
			sCommand = cmapComp.isPtInMiniBar (pt);
		}
		
		CMapMouseEvt cmapMouseEvt = null;
		if (null != sCommand) {
			cmapMouseEvt = new CMapMouseDraggedMiniBarEvt (_mod);
			((CMapMouseDraggedMiniBarEvt)cmapMouseEvt)._command = sCommand;
		}
		else if (nCtrlPt >= 0) {
			cmapMouseEvt = new CMapMouseDraggedConnectionCtrlPtEvt (_mod);
			((CMapMouseDraggedConnectionCtrlPtEvt)cmapMouseEvt)._ctrlPt = nCtrlPt;
		}
		else {
			if (ge instanceof GraphicalConcept) {
				cmapMouseEvt
					= new CMapMouseDraggedConceptEvt (_mod);
			}
			else if (ge instanceof GraphicalConnection) {
				cmapMouseEvt
					= new CMapMouseDraggedConnectionEvt (_mod);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				cmapMouseEvt
					= new CMapMouseDraggedLinkingPhraseEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceGroup) {
				cmapMouseEvt
					= new CMapMouseDraggedResourceGroupEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceLink) {
				cmapMouseEvt
					= new CMapMouseDraggedResourceLinkEvt (_mod);
			}
			else {
				cmapMouseEvt 
					= new CMapMouseDraggedBackgroundEvt (_mod);
			}
		}
		cmapComp.setLastFocusOfMouseEvent (ge);
		cmapMouseEvt._ge = ge;
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = cmapComp;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
   }
						
	/**	Implements the MouseMotionListener Interface. **/
   public void mouseMoved(MouseEvent mevt){
      
      // Moving over this component makes it current, which is what lets later drags and releases
      // received by other listeners be redirected here.
      _currentCMC = _cmc;
      
   	GraphicalEntity ge = null;
		Point pt = null;
		int nCtrlPt = -1;
		String sCommand = null;
		
		if (mevt.getSource () instanceof CMapRLPopupMenuItem) {
			pt = mevt.getPoint ();
			ge = ((CMapRLPopupMenuItem)mevt.getSource ())
					.getGraphicalResourceLinkRef ();
		}			
		else {
			// Map point!
			pt = _cmc.ComponentToMap (mevt.getPoint ());
			ge = _cmc.getEntityAt (pt, _geLastFocus);
			_geLastFocus = ge;
			nCtrlPt = _cmc.getCtrlPointAt (pt);
			sCommand = _cmc.isPtInMiniBar (pt);
		}
		CMapMouseEvt cmapMouseEvt = null;
		if (null != sCommand) {
			cmapMouseEvt = new CMapMouseMovedMiniBarEvt (_mod);
			((CMapMouseMovedMiniBarEvt)cmapMouseEvt)._command = sCommand;
		}
		else if (nCtrlPt >= 0) {
			cmapMouseEvt = new CMapMouseMovedConnectionCtrlPtEvt (_mod);
			((CMapMouseMovedConnectionCtrlPtEvt)cmapMouseEvt)._ctrlPt = nCtrlPt;
		}
		else {
			if (ge instanceof GraphicalConcept) {
				cmapMouseEvt
					= new CMapMouseMovedConceptEvt (_mod);
			}
			else if (ge instanceof GraphicalConnection) {
				cmapMouseEvt
					= new CMapMouseMovedConnectionEvt (_mod);
			}
			else if (ge instanceof GraphicalLinkingPhrase) {
				cmapMouseEvt
					= new CMapMouseMovedLinkingPhraseEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceGroup) {
				cmapMouseEvt
					= new CMapMouseMovedResourceGroupEvt (_mod);
			}
			else if (ge instanceof GraphicalResourceLink) {
				cmapMouseEvt
					= new CMapMouseMovedResourceLinkEvt (_mod);
			}
			else {
				cmapMouseEvt 
					= new CMapMouseMovedBackgroundEvt (_mod);
			}
		}
		// Unlike the other hit-testing handlers, a move does not update the component's last
		// focus; only this listener's own hint changes.
		cmapMouseEvt._ge = ge;
		cmapMouseEvt._mevt = mevt;
		cmapMouseEvt._cmapComp = _cmc;
		try{
			_core.postModuleEvt(cmapMouseEvt);}
		catch(Exception e){
			e.printStackTrace();}
   }

	/**	Implements the KeyListener Interface. **/
   public void keyTyped(KeyEvent kevt){
   	// Key events carry only the component and the raw key event; no entity lookup is made and no
   	// entity is attached.
   	CMapKeyTypedEvt cmapKeyEvt = new CMapKeyTypedEvt (_mod);
		cmapKeyEvt._cmapComp = _cmc;
		cmapKeyEvt._kevt = kevt;
		try{
			_core.postModuleEvt (cmapKeyEvt);
		}
		catch(Exception e){
			e.printStackTrace();}
   }

	/**	Implements the KeyListener Interface. **/
   public void keyPressed(KeyEvent kevt){
   	CMapKeyPressedEvt cmapKeyEvt = new CMapKeyPressedEvt (_mod);
		cmapKeyEvt._cmapComp = _cmc;
		cmapKeyEvt._kevt = kevt;
		try{
			_core.postModuleEvt (cmapKeyEvt);
		}
		catch(Exception e){
			e.printStackTrace();}
	}

	/**	Implements the KeyListener Interface. **/
   public void keyReleased(KeyEvent kevt){
   	CMapKeyReleasedEvt cmapKeyEvt = new CMapKeyReleasedEvt (_mod);
		cmapKeyEvt._cmapComp = _cmc;
		cmapKeyEvt._kevt = kevt;
		try{
			_core.postModuleEvt (cmapKeyEvt);
		}
		catch(Exception e){
			e.printStackTrace();}
   }

	/**	Implements the DropTargetListener Interface. **/
   public void dragEnter(DropTargetDragEvent dtde){
   
   	// The registered drag-over listeners choose the action. With none registered, or none offering
   	// an action, ACTION_NONE is passed.
   	int acceptType = getAcceptType(dtde);
   	dtde.acceptDrag(acceptType);
   }

	/** Returns the first non-none drop action offered by a registered DragOverListener. **/
	private int getAcceptType(DropTargetDragEvent dtde){
   	// Listeners are asked in registration order, and the loop stops at the first answer other than
   	// none. For answers NONE, COPY, MOVE the result is COPY, and an empty list leaves ACTION_NONE.
   	Iterator listeners = _dragOverListeners.iterator();
   	int acceptType = DnDConstants.ACTION_NONE;
   	while (listeners.hasNext()){
   		DragOverListener listener = (DragOverListener)listeners.next();
   		acceptType = listener.getDropAction(dtde);
   		if (acceptType != DnDConstants.ACTION_NONE)
   				break;
   	}
		return acceptType;
   	
   }

	/**	Implements the DropTargetListener Interface. **/
   public void dragOver(DropTargetDragEvent dtde){
   	
   	Point mapLoc = _cmc.ComponentToMap (dtde.getLocation ());
		// The hit test here takes no last-focus hint.
		GraphicalEntity ge = _cmc.getEntityAt(mapLoc);

   	// The accepted action is recomputed from the listeners on every call, each of which receives
   	// the current drag event.
   	int acceptType = getAcceptType(dtde);
   	dtde.acceptDrag(acceptType);
   
   	// Staying over the entity already highlighted posts nothing, so repeated drag-over calls do
   	// not repeat the select events.
   	if (ge != null && _dragOverSelectEvt != null
   			&& ge.equals(_dragOverSelectEvt._ge))
   				return;
   	
   	// The previous highlight is undone before the new one is made. A concept or linking phrase
   	// selection is paired with the matching deselect for the same entity and component. A rollover
   	// focus is followed by a rollover event carrying whatever entity is now under the pointer.
   	if (_dragOverSelectEvt != null){
			CMapEntityEvt deselectEvt = null;
			
			if (_dragOverSelectEvt instanceof CMapSelectConceptEvt){
				deselectEvt = new CMapDeselectConceptEvt (_mod);
			   deselectEvt._ge = _dragOverSelectEvt._ge;
			   deselectEvt._cmapComp = _dragOverSelectEvt._cmapComp;
			}
			else if (_dragOverSelectEvt instanceof CMapSelectLinkingPhraseEvt){
				deselectEvt = new CMapDeselectLinkingPhraseEvt(_mod);
			   deselectEvt._ge = _dragOverSelectEvt._ge;
			   deselectEvt._cmapComp = _dragOverSelectEvt._cmapComp;
			}
			else if (_dragOverSelectEvt instanceof CMapSetRolloverFocusEvt){
				deselectEvt = new CMapSetRolloverFocusEvt(_mod);
			   deselectEvt._ge = ge;
			   deselectEvt._cmapComp = _dragOverSelectEvt._cmapComp;
			}
					
			if (deselectEvt != null){
				try{
					_core.postModuleEvt(deselectEvt);}
				catch(Exception e){
					System.out.println("stack trace #1 in CMapListener::dragOver");
					e.printStackTrace();}
			}
   	}
   	
		CMapEntityEvt selectEvt = null;	
		// Only concepts, linking phrases and resource groups are highlighted, and resource groups
		// get rollover focus instead of selection. Any other entity, or the background, posts
		// nothing here.
		if (ge instanceof GraphicalConcept){
			selectEvt = new CMapSelectConceptEvt (_mod);
		}
		else if (ge instanceof GraphicalLinkingPhrase){
			selectEvt = new CMapSelectLinkingPhraseEvt(_mod);
		}
		else if (ge instanceof GraphicalResourceGroup){
			selectEvt = new CMapSetRolloverFocusEvt(_mod);
		}
		
		if (selectEvt != null){
				
			_cmc.setLastFocusOfMouseEvent (ge);
			selectEvt._ge = ge;
			selectEvt._cmapComp = _cmc;
	   	
			try{
				_core.postModuleEvt(selectEvt);}
			catch(Exception e){
				System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
				e.printStackTrace();}
		}
		// Stored even when null, so once the pointer is over a spot with no highlight, the next
		// call has nothing to undo.
		_dragOverSelectEvt = selectEvt;
   }
	/**	Implements the DropTargetListener Interface. **/
	public void dropActionChanged(DropTargetDragEvent dtdte){}
	
	/**	Implements the DropTargetListener Interface. **/
	public void dragExit(DropTargetEvent dte){
		
		// Only a concept or linking phrase selection is undone on exit; the stored event supplies
		// both the entity and the component.
		if (_dragOverSelectEvt != null){
			
			CMapEntityEvt deselectEvt = null;
			
			if (_dragOverSelectEvt instanceof CMapSelectConceptEvt){
				deselectEvt = new CMapDeselectConceptEvt (_mod);
			}
			else if (_dragOverSelectEvt instanceof CMapSelectLinkingPhraseEvt){
				deselectEvt = new CMapDeselectLinkingPhraseEvt(_mod);
			}
			else if (_dragOverSelectEvt instanceof CMapSetRolloverFocusEvt){
			}
				
			if (deselectEvt != null){
				deselectEvt._ge = _dragOverSelectEvt._ge;
				deselectEvt._cmapComp = _dragOverSelectEvt._cmapComp;
				try{
					_core.postModuleEvt(deselectEvt);}
				catch(Exception e){
					System.out.println("stack trace #1 in CMapListener::dragExit");
					e.printStackTrace();}
			}
		}
		// Cleared in every case, so the next drag starts with no highlight to undo.
		_dragOverSelectEvt = null;
	}
	
	/**	Implements the DropTargetListener Interface. **/
   public void drop(DropTargetDropEvent dtde){
   	
   	Point mapLoc = _cmc.ComponentToMap (dtde.getLocation ());
		GraphicalEntity ge = null;
   	
   	 // The target is whatever entity lies under the drop point in map coordinates, found without a
   	 // hint.
   	 ge = _cmc.getEntityAt(mapLoc);
   	 
   	 try{
   	 	_cmc.setLastFocusOfMouseEvent(ge);
			CMapDroppedObjectEvt dropObjectEvt = new CMapDroppedObjectEvt (_mod, dtde, ge, _cmc);
	
			_core.postModuleEvt (dropObjectEvt);
			// Completion is reported only if posting returned normally. If posting throws, the
			// exception is printed and dropComplete is not called.
			dtde.dropComplete(true);
		}
		catch(Exception e){
			System.out.println("Printing exception in CMapListener::drop");
		   e.printStackTrace();}
   }

	/**
	 * The list is static, so a listener registered here answers drop-action queries for every
	 * CMapListener instance. Vector keeps duplicates, and remove drops only the first matching
	 * entry.
	 */
	public static void addDragOverListener(DragOverListener dragOverListener){
		_dragOverListeners.add(dragOverListener);
	}
	public static void removeDragOverListener(DragOverListener dragOverListener){
		_dragOverListeners.remove(dragOverListener);
	}
	
	/**
	 * Shared by all instances and consulted in insertion order by getAcceptType.
	 */
	private static Vector _dragOverListeners = new Vector();
	/**
	 * The component this listener was built for. Handlers use it unless a release or drag is
	 * redirected to the current component.
	 */
	protected CMapComponent _cmc = null;
	/**
	 * Every translated event is posted to this core.
	 */
	protected Core _core = null;
	/**
	 * Passed to the constructor of each event this listener creates.
	 */
	protected Module _mod = null;
	/**
	 * The select or rollover event posted on the last drag-over, or null. Its type decides which
	 * undo event the next drag-over or the drag exit posts.
	 */
	protected CMapEntityEvt _dragOverSelectEvt = null;
	/**
	 * Last entity found under the pointer by this listener, fed back as the hint for the next
	 * lookup. It is shared by the click, press, release, drag and move handlers.
	 */
	protected GraphicalEntity _geLastFocus = null;
}
