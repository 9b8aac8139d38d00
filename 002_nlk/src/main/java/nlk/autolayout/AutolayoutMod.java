package nlk.autolayout;

import core.base.Core;
import core.base.CoreCnt;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.WndOpenedEvt;
import core.util.EventSynchronizer;
import core.util.ImageLoader;

import edu.cyverix.ds.graph.AutoLayout;
import edu.cyverix.ds.graph.AutolayoutParameters;
import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.autolayout.AutolayoutReqReplyEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapModifiedLayoutEvt;
import nlk.event.cmap.CMapModifyLayoutEvt;
import nlk.event.cmap.GCMapModifiedLayoutEvt;
import nlk.navtool.CMapContextView;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.GeneralUtils;
import nlk.util.i18nWrapper;

//+----------------------------------------------------------------------------------------------+
//|  
//|    Module to facilitate viewing, exercising and testing the autolayout parameters
//|    for cmaps, either through the Autolayout dialog of a CMapWnd or through
//|    AutolayoutReqEvt requests from other modules.
//|
//|    _CMComp 	! not null if GraphicalConceptMap was gotten from CMapComp
//|    _GCMap 	! the GraphicalConceptMap used in Input & Output
//| ..
//|---------------------------------------------------------------------------------------------   
public class AutolayoutMod extends CoreCnt implements Module,  ALDlgCaller {

	// Data Structures
	protected Hashtable _nodeIdMapper; 	// cmap node id -> graph vertex
	protected GraphsFromCmap _gfromc; 	// the cmap as graphs for processing
	protected Graph _cmapGraph;		  	// graphics elements in graph form
	protected Graph _selGraph;		  	// selected nodes in graph form
	protected AutolayoutDialog _ADialog; 	// dialog allowing parameter tryout

	// cmap & selection tracking for use in layout, and constraining UI
	
	protected Vector _selectedNodes;	// selected nodes in orig graphical cmap by id
	protected GraphicalConceptMap _GCMap; // graphical cmap at time of autolayout
	protected CMapComponent _CMComp;    // the cmapCompWnd from which we were called
	protected int _canvasW, _canvasH;	// canvas w & h
	protected double _baryX = 0, _baryY = 0; // node centre of gravity of selected nodes only	
	protected int  _nselected = 0; 	  	// -- the number of nodes selected
	
	//  navigation tool is sometimes made available
	protected CMapContextView _navTool = null;  	
	
	//  core
	private Core _core;
	private AutolayoutMod _thisModule;
	
	//  module specification given to CoreSystem 
	private String _moduleName; 
	private String _moduleInfo;
	private String _version;
	private String _description;
	private String _authorEmailAddress;
	
	//  for undo  of changes to cmap layout made visible in the CMap
	protected RestoreInfoCMapLayout _origLayout = null;     // layout before we got called 
	protected RestoreInfoCMapLayout _newrLayout = null;     // layout produced by the last autolayout run
	
	//  runtime setting channel for the autolayout engine
	public AutolayoutParameters _aparams;
	
	protected JFrame _parentFrame = null;
	
	//  i18n
	protected static i18nWrapper _i18n = new i18nWrapper("nlk.autolayout.encodings.AutolayoutMod");
	protected static String intl(String token) { return _i18n.getstr(token); }
	
	//  top level menu name
	protected static final String FORMAT = 	intl("Format");
	protected static final String AUTOLAYOUT = 	intl("Autolayout");
	protected static final Dimension BUTTON_SIZE = GeneralUtils.BUTTON_SIZE; 

	
//  ===================================================================================================
//  ==============================================  CONSTRUCTORS  =====================================
//	...................................................................................................
//  ===================================================================================================

	public AutolayoutMod() {
		_thisModule = this;
		_moduleInfo = "Autolayout Module";

		_moduleName = getName();
		_description = getDescription();
		_version = "$Revision: 1.75 $";
		_authorEmailAddress = "layout-team@mail.example";
	}
 
	/****
	 *   Stores the core and sets up the default autolayout parameters.
	 */
    public void initialize(Core core) throws Exception {
		// Rejected here so later calls through _core cannot fail on a missing core.
		if (core == null)
    		throw new NullPointerException("core");
     	_core = core;
	    _aparams = new AutolayoutParameters();
	    _aparams._verbose = true;
    }
//  ===================================================================================================
//  ========================================  ACCESSOR FUNCTIONS ======================================
//  ===================================================================================================

    /** returns the user visible name for this module */
    public String getName() 		{ return intl("Module_Name"); }
    public String getVersion()   	{ return _version; }
    public String getDescription() 	{ 
		String desc = intl("Module_Description"); 
		// Falls back to a fixed text when the resource has no description.
		if(desc==null)desc = "Provides autolayout functionality";
		return desc;
	}    				  
    
//  ===================================================================================================
//  ======================================  MODULE SPEC SERVICES ======================================
//  ===================================================================================================
    
    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    //  get menus and items in them put into the toolbar and menu system
    public void addMenus() throws Exception {
		MenuParams mpar;
		MenuItemParams mipar;
		// add the Format menu to the CMapWnd
		try {
			mpar = new MenuParams(FORMAT,
				 2000, KeyEvent.VK_O);
			_core.addWndMenu(this, "CMapWnd", "Format", mpar);
		} catch (Exception ex ) {
			// A failure here is only logged, and the Autolayout item is still added under Format.
			msg("AutolayoutMod is not adding the Format menu for CMapWnd");
		}
        // add the Autolayout...
		mipar = new MenuItemParams(AUTOLAYOUT + "...",
			 5000, KeyEvent.VK_L);
		// This path must equal the one used for the event handler and the enable vote, or the item
		// loses its handler and vote.
		_core.addWndMenuItem(this, "CMapWnd", "Format/" +AUTOLAYOUT + "...", mipar);
	}

   	public void addEvtHandlers() throws Exception {
       	// priority used for all registrations below
		int priority = 17;  
		//  autolayout request
        _core.registerForModuleEvt(this, new AutolayoutReqEvt(), this,
				 "handleAutolayoutReqEvt", priority); 				 
		// autolayout menu item
	    _core.registerForWndMenuItemEvt(this, "CMapWnd", "Format/" + AUTOLAYOUT + "...",
						     new MenuItemChosenEvt(), this, "AutolayoutMenuItemHandler", priority);
	    // the enable state of the Autolayout menu item is voted on by this module
		_core.registerForWndMenuItemEnableVoting(this, "CMapWnd" , "Format/" + AUTOLAYOUT + "...", false);
		// DS changes and selection changes both re-evaluate the menu item's enable vote.
		_core.registerForModuleEvt(this, new CMapDSChangedEvt(), this, "CMapDSChangedEvtHandler", priority);
		_core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this, "CMapEntitySelectionEvtHandler", priority);
		// Lets the vote be set as soon as a window opens, before any DS change arrives.
		_core.registerForWndEvt(this, "CMapWnd", new WndOpenedEvt(), this, "CMapWndOpenedEvtHandler", priority);
   	}
   	
   	public void addDSInstances() throws Exception {
   	}
   	
    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
    }

    public boolean okToTerminate() {
		return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }    
    
	public String getAuthorAddress() {
		return _authorEmailAddress;
	}


//  ===================================================================================================
//  ===========================================  EVENT HANDLERS =======================================
//  ===================================================================================================

	private static final double LOG_BASE = Math.log(1.3) / 5.0;
	// something changed in the cmap: check whether it still has nodes to lay out
	public void CMapDSChangedEvtHandler(CMapDSChangedEvt evt) {
		setAutolayoutMenuItemStatusFor(evt._cmapComp);
	}
	//  selection changed: re-check the menu item state
	public void CMapEntitySelectionEvtHandler(CMapEntitySelectionEvt evt) {	
		setAutolayoutMenuItemStatusFor(evt._cmapComp);	
	}	

	//  when the cmapWnd opens we can have the Autolayout menu item set
	//  without waiting for the first DSChanged event to arrive.
	public void CMapWndOpenedEvtHandler(WndOpenedEvt evt) {
		msg("Handling CMapWndOpenedEvt");
		CMapWnd wnd = (CMapWnd)evt._coreWnd;
		setAutolayoutMenuItemStatusFor(wnd.getCMapComponentInFocus());
	}

	private void setAutolayoutMenuItemStatusFor(CMapComponent cmapc) {
		try {
		 	CoreWnd wnd = cmapc.getContainingCoreWnd();
		 	GraphicalConceptMap gcm = cmapc.getGraphicalConceptMapRef();
			ConceptMap cm = gcm.getConceptMapRef();
		 	// The menu item is voted enabled only when the cmap has at least one concept or
		 	// linking phrase.
		 	int size = cm.getNumConcepts() + cm.getNumLinkingPhrases();
		 	if(size > 0) {
		 		wnd.setMenuItemEnableVote(this, "Format/" + AUTOLAYOUT + "...", true);
		 	} else {
		 		wnd.setMenuItemEnableVote(this, "Format/" + AUTOLAYOUT + "...", false);
		 	}
		} catch(Exception e) {}
	}
		
    // the menuitem "Format/AUTOLAYOUT" was selected, handle.
    synchronized public void AutolayoutMenuItemHandler(MenuItemChosenEvt evt) {
		CMapWnd owningWnd = null;
		// Only windows implementing CMapComponentWndInterface are handled; the container is then
		// cast to CMapWnd.
		if ( !(evt.menuContainer instanceof CMapComponentWndInterface) ) 
			return;
			
		msg("Autolayout Menu Item was selected");
			 
		// first null out some things we need to get new values for
		_navTool = null;
		
		// get the cmap we will work on
		try {
        	// _parentFrame, _CMComp and _GCMap must be set before graphsFromCmap, which reads the
        	// last two.
        	owningWnd = (CMapWnd)evt.menuContainer;
			_parentFrame = owningWnd.getDialogParentFrame();
			
			_CMComp = owningWnd.getCMapComponentInFocus();
	    	_GCMap = _CMComp.getGraphicalConceptMapRef();
		
			// First save the original cmap layout so we can revert
			_origLayout = new RestoreInfoCMapLayout(_GCMap);
				
            graphsFromCmap();
            if (nNodes()==0) {
				// nothing to lay out
				msgDlg(intl("Autolayout_message"), intl("No_nodes"));
				return;
			}

			//+-----------------------------------+
			//| show Dialog for UI Acqusition     |
			//+-----------------------------------+
    
			// prep the dialog with the parameters
			_aparams._applyToSelOnlyEnabled = nNodesSelected() > 1;
			// if a selection is present, use it exclusively
			_aparams._applyToSelOnly = _aparams._applyToSelOnlyEnabled; 
			_aparams._selOnTopEnabled = nNodesSelected() > 0;
			
			_ADialog = new AutolayoutDialog(_thisModule);
			_ADialog.setDialogValuesFromParams(_aparams); 
			
			// Make the dialog box visible.
			_ADialog.setVisible(true); 
			
			// read back the parameters chosen in the dialog
			_aparams = _ADialog.getParamsFromDialog();
			_aparams._verbose = true;
	
		} catch (Exception e) {
			msg("Xcp running Autolayout menu item handler");
			e.printStackTrace();
			if (_ADialog != null) _ADialog.setVisible(false); 
		}
		// TryNewLayout, RestoreOrigLayout, okayed and getNavTool read the fields cleared here, so
		// they act on a live cmap only until this point.
		clearGlobalVars();
    }

    private void clearGlobalVars() {
    	_ADialog = null;
		_cmapGraph = null;
		_selGraph = null;
    	_CMComp = null;
    	_GCMap = null;
		_navTool = null;
		_nodeIdMapper = null;
		_selectedNodes=null;
		_origLayout = null;
    }

    // autolayout request coming to us from an external module
    synchronized public void handleAutolayoutReqEvt(AutolayoutReqEvt evt) throws Exception {

		msg("Handling AutolayoutReqEvt");
		
		// The module's own parameters are saved so the requester's set is used for this run only
		// and the menu dialog gets the previous set back.
		AutolayoutParameters tmpAlParams = _aparams; 
		
		// Now get 
		//  (1) The  specification of the Autolayout param set they want
		
		_aparams = evt.getAutolayoutParameters();
		
    	// (2) The proper graphical concept map they want it to be applied to
    	// (3) The CMapComponent they want us to operate on, if any.
		_CMComp	= evt.getCMapComp();
    	_GCMap = evt.getGraphicalCMap(); 
    	
    	// Checked before graphsFromCmap, which builds every graph from _GCMap. _CMComp, by
    	// contrast, may be null here.
    	try {
    	if (_GCMap == null) throw new IllegalArgumentException("Cannot run autolayout on a null GraphicalConceptMap");
    	
    	// the current layout gives the canvas bounds used by a selection-only layout
    	_origLayout = new RestoreInfoCMapLayout(_GCMap);
    	
    	graphsFromCmap();
    	
    	// (4) Invoke the layout here
    	
    	doAutolayout();

    	} finally {
    	//  reset
    	// -----				
    	_aparams = tmpAlParams;
    	}
    	
    	//	reply with the laid-out graphical cmap
    	AutolayoutReqReplyEvt evtR = new AutolayoutReqReplyEvt(this, _GCMap);    	
    	// The reply carries the component given in the request, which may be null.
    	evtR._cmapComp = _CMComp;
    	
    	evt.reply(evtR);
			
    }

    // selection size, etc functions needed for layout processing
    // ----------------------------------------------------------

    /** return true if at least one node is selected, false otherwise */
    public boolean hasNodesSelected() {
        return _nselected > 0;
    }

    /** returns the number of nodes  selected */
    public int nNodesSelected() {
        return _nselected;
    }

    public int nNodes() {
	    // Valid only between graphsFromCmap and clearGlobalVars; outside that span the mapper is
	    // null.
	    return _nodeIdMapper.size();
      
    }
     
     /** runs the autolayout with the given parameters. The
    * changes will be reflected in the CMapWnd.
    */ 
    public void TryNewLayout(AutolayoutParameters params) {
	_aparams = params;
	doAutolayout();
    }
    

    /** restores the state of the graph editor to it's state PRIOR to
    * any autolayout having been applied
    */
    public void RestoreOrigLayout() {
		CMapModifyLayoutEvt oevt = new CMapModifyLayoutEvt(this, _CMComp, _origLayout, null);
		try { 
			EventSynchronizer sync = synchronize(oevt, new CMapModifiedLayoutEvt()); 
			msg("Layout Restored Successfully!");
		} catch (Exception ex) {
			msg("Xcp running synchronize() to restore layout :"); 
			ex.printStackTrace();
		}
    }


    /** applies the changes currently set in the  graph editor to the
    * CmapWnd.
    */
    public void okayed() {
		// Applies the latest run's layout together with the layout from before the dialog;
		// RestoreOrigLayout passes null in that place instead.
		CMapModifyLayoutEvt oevt = new CMapModifyLayoutEvt(this, _CMComp, _newrLayout, _origLayout);
		EventSynchronizer sync;
		try { 
			sync = synchronize(oevt, new CMapModifiedLayoutEvt()); 
			msg("New Layout Applied Successfully!");
		} catch (Exception ex) {
			msg("Xcp running synchronize() to apply new layout :"); 
			ex.printStackTrace();
		}
    }

	public JFrame getParentFrame() {
		return _parentFrame;
	}
	
	public Object getNavTool() { 
		if (_navTool == null) { 
			// Created lazily and only when a component is present; the menu handler resets it so
			// it is bound to the current component.
			if(_CMComp != null) _navTool = new CMapContextView(_CMComp);
		}
		return _navTool; 
	}
	

	/** returns a collection of the icons for rendering lines in any of the line shapes */
	public ImageIcon[] getLineShapeIcons() {
		// The icon order is fixed by index, and an icon that fails to load stays null in its slot.
		ImageIcon[] icons = new ImageIcon[4];
		icons[0] = loadIcon("straight-line.gif"); 
		icons[1] = loadIcon("polylines.gif");
		icons[2] = loadIcon("beziers-line.gif");
		icons[3] = loadIcon("splines.gif");
		return icons;
	}
	
	private ImageIcon loadIcon(String filename) { 
		try { 
			return ImageLoader.getImageAsImageIcon(this, filename); 
		} catch ( Exception ex ) { 
			msg ("XCP trying to load icon [" + filename + "]");
		}
		return null;
	}


//  ===================================================================================================
//  =============================================  Functions ==========================================
//  ===================================================================================================

	// posts a layout change for the current cmap component; the original layout is
	// passed along when behaveForAutolayout is set
	private void applyChanges(RestoreInfoCMapLayout newLayout, String desc, boolean behaveForAutolayout) {
		
		CMapModifyLayoutEvt oevt = new CMapModifyLayoutEvt(this, _CMComp, newLayout,
		(behaveForAutolayout?_origLayout:null));
		EventSynchronizer sync;

		try { 
			sync = synchronize(oevt, new CMapModifiedLayoutEvt()); 
		} catch (Exception ex) {
			msg("Xcp running synchronize() to apply " + desc ); 
			ex.printStackTrace();
		}
	}

	private void doAutolayout() {
		try {
			msg("invoking Autolayout");
			long startTime = System.currentTimeMillis();
			
			//+---------------------------------------------+
			//| Create parameters and call Autolayout       | 
			//+---------------------------------------------+
			
			RestoreInfoCMapLayout rawOutputPositions = null;
			RestoreInfoCMapLayout cookedOutputPositions = null;
			// Selection-only layout runs only when it was both enabled and chosen; otherwise the
			// whole cmap graph is laid out.
			if (_aparams._applyToSelOnlyEnabled && _aparams._applyToSelOnly) {
				// layout around center of gravity of selected points
				// the graph invoked should be a graph of the selected nodes
				AutoLayout a = new AutoLayout(_selGraph, _aparams);

				int width = a.getMaxX() - a.getMinX();
				int height = a.getMaxY() - a.getMinY();
				// shift back so centered at barycenter
				int dx = (int)Math.max(0, _baryX - (width + 1)/2) + 20;
				int dy = (int)Math.max(0, _baryY - (height + 1)/2) + 20;

				msg("(minX, minY)--(maxX, maxY): " + "(" + a.getMinX() + "," + a.getMinY()
					+ ")--(" + a.getMaxX() + "," + a.getMaxY() + ")");
				msg("(w , h ) : (" + width + ", " + height + ")");
				msg("(dx, dy) : (" + dx + ", " + dy + ")" + "\n\n\n");

				Vertex v = _selGraph.getFirstVertex();
				while (v != null) {
					hvInfo hv = (hvInfo) v.getObject();
					hv.setX(hv.getX()+dx);
					hv.setY(hv.getY()+dy);					
					// now translate all outgoing edges by same
					Edge e = v.getFirstEdgeOut();
					while(e != null) {
						e.getEdgeObject();
						// Edges carry their own bend geometry, so they are moved by the same dx,
						// dy as their vertices. Only outgoing edges are walked, so each edge is
						// moved once, from its source vertex.
						RestoreInfoEdge edgeInfo =(RestoreInfoEdge)e.getEdgeObject();
						edgeInfo.translateEdge(dx,dy);
						e = e.getNextOutEdge();
					}
					v = v.getNextVertex();
				}
				// the output positions are in terms of the selection only, with an offset
				// to fit into the output layout
				int mwx = Math.max(_origLayout.getCanvasWidth(), width+dx);
				int mhy = Math.max(_origLayout.getCanvasHeight(), height+dy); 

				_newrLayout = new RestoreInfoCMapLayout(_selGraph, _GCMap,
					_origLayout.getMinX(), _origLayout.getMinY(), mwx, mhy); 
			}else {
				// _cmapGraph must be used, same number of nodes and edges in it but positions change
				AutoLayout a = new AutoLayout(_cmapGraph, _aparams);

				// Margins of 50 before the minimum and 25 after the maximum, plus 20 more below. A
				// layout spanning x 10..410 gives minX -40 and width 435 + 40 + 20 = 495, widened
				// to the viewport width if that is larger.
				int minX = a.getMinX() - 50;
				int minY = a.getMinY() - 50;
				int mwx = a.getMaxX() + 25;
				int mhy = a.getMaxY() + 25;
				Rectangle rcVisible;
				if (_CMComp != null) {
					rcVisible = _CMComp.getContainingScrollPane().getVisibleRect(); 
				}else {
					rcVisible = new Rectangle(0,0,50,50);
				}
				// Find numbers for visible viewport
				mwx = Math.max(rcVisible.width, mwx - minX + 20);
				mhy = Math.max(rcVisible.height, mhy - minY + 20);

				_newrLayout = new RestoreInfoCMapLayout(_cmapGraph, _GCMap,
					minX, minY, mwx, mhy);
			}

			try {
				EventSynchronizer sync;
				CMapModifyLayoutEvt oevt = null;
				
				// The event variant must match the reply type waited for. A GCMap-only update
				// answers with GCMapModifiedLayoutEvt, a component update with
				// CMapModifiedLayoutEvt.
				if(_CMComp ==null) {
					oevt = new CMapModifyLayoutEvt(this, _GCMap, _newrLayout);
					sync = synchronize(oevt, new GCMapModifiedLayoutEvt());
					
				} else {
					oevt = new CMapModifyLayoutEvt(this, _CMComp, _newrLayout, null);
					sync = synchronize(oevt, new CMapModifiedLayoutEvt()); 
				}
				msg("Layout Modified Successfully!");
			} catch (Exception ex) {
				msg("Xcp running synchronize() to modify layout :"); 
				ex.printStackTrace();
			}

			long endTime = System.currentTimeMillis();
			long totalTime = endTime - startTime;
			msg("finished in " + totalTime + " msecs.\n");

		} catch ( Exception ex ) {
			msg ("Xcp running Autolayout:");
			ex.printStackTrace();
		}
	}
		
    private void graphsFromCmap() throws Exception {
		// Copies every derived value from one GraphsFromCmap, so graphs, barycentre and selection
		// count always describe the same cmap state.
		_gfromc = new GraphsFromCmap(_GCMap, _CMComp);
		_nodeIdMapper	= _gfromc._nodeIdMapper;
		_cmapGraph 		= _gfromc._cmapGraph;
		_canvasW		= _gfromc._canvasW;
		_canvasH 		= _gfromc._canvasH;
		_baryX		    = _gfromc._baryX;
		_baryY 		    = _gfromc._baryY;
		_nselected		= _gfromc._nselected;
		_selectedNodes	= _gfromc._selectedNodes;
		_selGraph		= _gfromc._selGraph;
			
    }
    
    //  posts the event and waits for the expected reply
    // -----------------------------------------------------------------------	
	protected EventSynchronizer synchronize(ModuleEvt evtToPost, ModuleEvt expectedReplyEvt) throws Exception {
		// A fresh synchronizer per call posts exactly one event and waits for exactly one reply of
		// the given type.
		EventSynchronizer  _sync = new EventSynchronizer(_core, _thisModule);
	    _sync.reset();
	    _sync.addEventToPost(evtToPost);
	    _sync.addExpectedReplyEvent(expectedReplyEvt);
	    _sync.setNrExpectedReplies(1); 
	    _sync.setTimeout(-1);
	    _sync.go(0L, 5);
		return _sync;
	}
	
    private void msgDlg(String title, String msgstring) {
		// The dialog is created per message and shown immediately.
		new MsgDialog(title, msgstring, true).show();		
    }
    
    private void msgDlg(String title, String msgstring, String label) {
		new MsgDialog(title, msgstring,label, true).show();		
    }
    
    // generic debug
    private static void msg(String s) { 
		System.out.println("ALMOD: " + s ); 
	} 
    private static void msgnoh(String s) { System.out.println(s); } 
    
} // class AutolayoutMod
