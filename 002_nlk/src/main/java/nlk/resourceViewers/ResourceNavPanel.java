package nlk.resourceViewers;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nlk.base.ExtImageIcon;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.IconMapper;

/**
 * Navigation panel shown at the bottom of a resource view: a label to
 * return to the source map, the resource description, and the resource
 * groups of the parent node with their resource links.
 */
public class ResourceNavPanel 
       extends JPanel 
	   implements MouseListener, 
			      ActionListener,
			      PopupMenuListener
{
	/**
	 * These are keys into the view objects table. The presence of PARENT_MAP_KEY decides whether
	 * navigation is built.
	 */
	public static final String PARENT_MAP_KEY = "RL_PARENT_MAP_REF";
	public static final String RES_LINK_KEY = "RL_GRAPHICAL_REF";
	public static final String PARENT_NODE_KEY = "RL_GRAPHICAL_NODE_PARENT";

	public static final boolean _debug = false;
	
	/**
	 * A label for one resource group. It carries its popup of links, its regular and rollover
	 * icons, and its slot in the display order.
	 */
	private static class RGJLabel extends JLabel {
		public ResourceGroup _rg;
		public JPopupMenu _popup;
		public int iconOrderIdx; //for display order purposes.
		public ImageIcon _icon;
		public ImageIcon _rolloverIcon;
		public String _rgName;

		public RGJLabel(ImageIcon ii, ResourceGroup rg) {
			super(ii);
			_rg = rg;			
			_rgName = ((GraphicalResourceGroup)
			_rg.getSelectedGraphicalRepRef()).getIconName();
			_icon = ii;

			// The rollover icon is looked up by the part after the first ':'. For example,
			// "rg:x-cmap/x-storable" gives "x-cmap/x-storable". With no ':', indexOf gives -1 and
			// the whole name is used.
			_rolloverIcon = IconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT
					                                     + _rgName.substring(_rgName.indexOf(':')+1));				

			//Create the display order for the respective label according to our convention.
			//The idea is to have a label order when displayed in the navigation panel according to our wishes.
			iconOrderIdx = 0;
			// The first matching substring wins, so the order of these checks matters: "text/html"
			// contains "html" before "text" is tested and gets 3. A name matching none keeps 0 and
			// shares the audio slot.
			if ( _rgName.indexOf( "audio" ) != -1 )
				iconOrderIdx = 0;
			else if ( _rgName.indexOf( "image" ) != -1 )
				iconOrderIdx = 1;
			else if ( _rgName.indexOf( "style" ) != -1 )
				iconOrderIdx = 2;
			else if ( _rgName.indexOf( "html" ) != -1 )
				iconOrderIdx = 3;
			else if ( _rgName.indexOf( "text" ) != -1 )
				iconOrderIdx = 4;
			else if ( _rgName.indexOf( "video" ) != -1 )
				iconOrderIdx = 5;
			else if ( _rgName.indexOf( "cdt" ) != -1 )
				iconOrderIdx = 6;
			else if ( _rgName.indexOf( "cmap" ) != -1 )
				iconOrderIdx = 7;
			else if ( _rgName.indexOf( "soup" ) != -1 )
				iconOrderIdx = 8;
			else if ( _rgName.indexOf( "unknown" ) != -1 )
				iconOrderIdx = 9;
		}
			
		public void showRolloverIcon() {
			this.setIcon(_rolloverIcon);
		}

		public void showRegularIcon() {
			this.setIcon(_icon);
		}
	}

	/**
	 * A menu item that remembers the resource link it opens.
	 */
	private static class RLJMenuItem extends JMenuItem {
		public ResourceLink _rl;

		public RLJMenuItem(String s, ResourceLink rl) {
			super(s);
			_rl = rl;
			this.setFont(_font);
		}
	}
	
	/**
	 * Shared by the description area and the link menu items.
	 */
	public final static Font _font;
	static {
		_font = new Font("Tahoma", Font.PLAIN, 11);
	}

	//Variables.
	private static boolean _popupShown = false;
	private JTextArea _descTextArea = null;
	private JScrollPane _descScroller = null;
	
	protected ResourceReference _mapRef = null;
	protected GraphicalResourceLink _curResLink = null;
	protected Hashtable _viewObjects;
	protected GraphicalNode _parentNode = null;

	protected DefaultResourceViewerMod _drvMod;
	protected Core _core;
	protected I18N _i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");

	/**
	 * Constructor - Builds the navigation, or only a region for the
	 * description of the resource when there is no parent map.
	 */
	public ResourceNavPanel(Core core, Hashtable viewObjs, String resDesc) {
		super(new BorderLayout(), true);
		
		try {
			// Without a parent map the panel shows only the description. _core and _drvMod then
			// stay null, and the navigation labels are never created.
			if (viewObjs != null && 
				viewObjs.get(PARENT_MAP_KEY) != null)
			{
				_viewObjects = viewObjs;
				_mapRef = (ResourceReference) _viewObjects.get(PARENT_MAP_KEY);
				_curResLink = (GraphicalResourceLink) _viewObjects.get(RES_LINK_KEY);
				_parentNode = (GraphicalNode) _viewObjects.get(PARENT_NODE_KEY);
				_core = core;

				_core.getModuleList();
				_drvMod = (DefaultResourceViewerMod) 
						  _core.getModule("nlk.resourceViewers.DefaultResourceViewerMod");
				
				this.initNavigation();
			}
			else
				this.addDescriptionTextArea(resDesc);
		}
		
		catch (Throwable t) {
			// Any failure is only logged, and the panel keeps whatever parts were already added.
			System.out.println((new StringBuffer("ResourceNavPanel:")).append("failed to initialize due to error. ").
							   append(t.getMessage()).toString());
		}
	}

	/**
	 * Used to add description if any.
	 */
	public void addDescriptionTextArea(String description) {
			
		// The description must be non-null. An empty description, or one equal (ignoring case) to
		// the localized "noDescription" text, adds nothing to the panel.
		if (description.length() == 0 ||
		    description.equalsIgnoreCase(_i18N.getString("noDescription")))
			return;
		
		//Add resource description.
		_descTextArea = new JTextArea(description);
		_descTextArea.setFont(_font);
		// Disabling the area makes it read-only. The next line keeps the disabled text black so it
		// stays readable.
		_descTextArea.setEnabled(false); //make uneditable
		_descTextArea.setDisabledTextColor(Color.BLACK);
		_descTextArea.setMargin(new Insets(0,5,0,5));
		_descTextArea.setLineWrap(true);
		_descTextArea.setWrapStyleWord(true);
		_descTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		Dimension dim2 = _descTextArea.getPreferredSize();

		//Create our desc scroller.
		_descScroller = new JScrollPane(_descTextArea);
		// The 20 extra pixels leave room for the scroller's border and bar. For example, a text
		// height of 60 gives a scroller of 80.
		_descScroller.setMinimumSize(new Dimension(60, dim2.height+20));
		
		//make sure we don't cover nodes on the cmap.
		if (dim2.height > 100)
			_descScroller.setPreferredSize(new Dimension(50,100));
		else
			_descScroller.setPreferredSize(new Dimension(dim2.width, dim2.height+20));
			
		this.add(_descScroller, BorderLayout.CENTER);
		this.add(Box.createVerticalStrut(3), BorderLayout.SOUTH);
		this.add(Box.createVerticalStrut(3), BorderLayout.NORTH);
	}

	/**
	 * This method should only be called after _mapRef, _curResLink and
	 * _parentNode are set.
	 */
	protected void initNavigation() {
		// A one-pixel line on top only separates the panel from the view above it.
		this.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black));
		this.setLayout(new BorderLayout());

		//
		// Used to return to the map being viewed.
		// West panel.
		//
		ExtImageIcon mapIcon = IconMapper.getAssociatedIcon(
			"rg:x-cmap/x-storable"); //use ':' separated idents.
		
		JPanel wp = new JPanel(true);
		String backToMapName = _i18N.getString("backToMap");
		
		JLabel ml = new JLabel(mapIcon);
		ml.addMouseListener(this);

		//Get name of the source map for the tooltip.
		try {
			// Failure here only leaves the map label without a tooltip.
			ResourceReader rr = this.getResourceReader(_mapRef.getServerId(),
													   _mapRef.getProjectId(),
													   _mapRef.getResourceId(), 
													   "" ,null);
			
			String tooltip = backToMapName + ": " + rr.getResourceInfo().getResourceName();
			ml.setToolTipText(tooltip);
		}
		catch (Exception f) {			
			System.out.println((new StringBuffer("ResourceNavPanel::initNavigation - error getting ")).
							   append("the name of the source map: ").
							   append(f.getMessage()).toString());
		}
		
		wp.add(ml);
		this.add(wp, BorderLayout.WEST);
		
		//
		// Have the ResourceGroups that bound this resource in the map.
		// east panel.
		//
		
		// Add the description of the current node.
		this.addDescriptionTextArea(_curResLink.getResourceLinkRef().getResourceDescription());

		// Add resource group nodes.
		JPanel ep = new JPanel(true);
		this.add(ep, BorderLayout.EAST);

		// Ten placeholder slots, one per order index 0 to 9. Placeholders that stay Integers are
		// skipped when the labels are added.
		Vector allRgVec = new Vector(10);
		for (int i=0; i<10; i++)
			allRgVec.add(new Integer(i));
						
		Enumeration rgEnum = _parentNode.getNodeRef()
			                            .getResourceGroupRefs();
		
		while (rgEnum.hasMoreElements())
		{
			ResourceGroup rg = (ResourceGroup) rgEnum.nextElement();
			
			rg.getResourceLinkRefs();
			int nrRefs = rg.getResourceLinkCount();

			// Skip the group of the current link when it holds no other links.
			if (rg == _curResLink.getGraphicalResourceGroupRef().getResourceGroupRef() &&
				nrRefs <= 1)
			{
				continue;
			}
			
			ExtImageIcon rgImgIcon = IconMapper.getAssociatedIcon(
									 ((GraphicalResourceGroup) 
									  rg.getSelectedGraphicalRepRef()).getIconName());

			RGJLabel label = new RGJLabel(rgImgIcon, rg);
			// Each label goes into the slot of its order index, so the panel shows groups in that
			// fixed order. A later group with the same index replaces the earlier one in the slot.
			allRgVec.set(label.iconOrderIdx, label);

			label.addMouseListener(this);
			
			//create popup, tied to the event.
			JPopupMenu popup = new JPopupMenu();
			
			//Enumerate the resource link refs and have them available
			// via the popup menu.
			Enumeration refEnum = rg.getResourceLinkRefs();
			while (refEnum.hasMoreElements()) {
				ResourceLink rl = (ResourceLink) refEnum.nextElement();
				// The current link is compared by identity and left out of the menu.
				if (rl == _curResLink.getResourceLinkRef())
					continue;
				
				String rlName = rl.getResourceName();
				RLJMenuItem mi = new RLJMenuItem(rlName, rl);
				mi.addActionListener(this);
				popup.add(mi);
			}
			
			popup.addPopupMenuListener(this);
			
			//Add as property of label.
			label._popup = popup;
		}
		
		Enumeration iconEnum = allRgVec.elements();
		while ( iconEnum.hasMoreElements() ) {
			Object obj = iconEnum.nextElement();
			if (obj instanceof RGJLabel)
				ep.add( (RGJLabel) obj );
		}
	}
	
	// Retrive resource reader for resource link passed in.
	protected ResourceReader getResourceReader(GraphicalResourceLink  rLinkRef,
											   CoreProgressDialog prgReporter)
	{		
		// Get resource from server.
		ResourceReference rRef = null;
		ResourceLink rlRef = rLinkRef.getResourceLinkRef();
		
		try {			
			// Get resource reference.
			rRef = rlRef.getResourceReferenceRef();			
			
			// Get reader.
			String [] resNames = new String [] { rlRef.getCachedResourceName(), 
													  rlRef.getResourceName() };
			
			// The heuristic tries the cached resource name first, then the resource name, with the
			// cached MIME type.
			GetResourceReaderViaHeuristicEvt grv = new GetResourceReaderViaHeuristicEvt(_drvMod, // source.
											_mapRef.getServerId(),      // server id of server that holds the map.
											_mapRef.getProjectId(),     // project of map.
											rRef.getServerId(),	 	    // server id of server that holds the resource.
											rRef.getProjectId(),        // project of resource.
											rRef.getResourceId(),       // resource id.
											rlRef.getCachedResourceMIMEType(), // desired MIME type.
											resNames,	 				// cached resource name and resource name to try.
											"guest", // RCP credentials.
											"guest", 
											(prgReporter));				// Progress dialog.
			
			// Send request.			
			GetResourceReaderViaHeuristicRepEvt grvRep = null;
			try {
				EventSynchronizer synchronizer = new EventSynchronizer(_core, _drvMod );
				synchronizer.addEventToPost( grv );
				synchronizer.addExpectedReplyEvent( new GetResourceReaderViaHeuristicRepEvt() );
				synchronizer.setNrExpectedReplies(1);
				synchronizer.setTimeout(-1);
				synchronizer.go(0L, 17);
				Object retObj = synchronizer.getReplyEvent();
				grvRep = (GetResourceReaderViaHeuristicRepEvt) retObj;
			}
			catch (Exception e) {
				// A failure while posting or waiting returns null without a dialog. Only a missing
				// or failed reply shows the error dialog below.
				return null;
			}
			
			if (grvRep == null || grvRep._exception != null) {				
				//add error message.
				System.out.println("***>>> Error Openting Resource Link.");
				I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
				String temp = rlRef.getResourceName();
				String[] objects = new String[] {temp};
				String errMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Default", objects);
				if (grvRep != null) {
					System.out.println((new StringBuffer("***>>>    Exception [")).append(grvRep._exception.getCode()).append("] - ").append(grvRep._exception.getErrorMsg()).toString());
					
					// Codes 6, 25 and 39 select the Folder, Server and Resource messages. Any
					// other code keeps the default message.
					switch (grvRep._exception.getCode()) {
						case 6:
							errMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Folder", objects);
							break;
						
						case 25:
							errMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Server", objects);
							break;

						case 39:
							errMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Resource", objects);
							break;
						
						default:
							break;
					}
				}
				
				CoreOptionPane.showMessage(i18n.getString("OpenResourceLink_ErrorDLG_Title"), errMsg, 1);
				System.out.println("***>>>");
				
				return null;
			}

			// return resource reader.
			return grvRep._resourceReader;
		}
		catch (Exception e) {
			return null;
		}
	}

	/** Retrive resource reader for a resource. */
	protected ResourceReader getResourceReader( ObjectId mapServerIdRef,
												ObjectId mapProjectIdRef,
												ObjectId resourceIdRef,
											    String mimeType,
											    CoreProgressDialog prgReporter)
			throws Exception
	{
		// Assumes there's only 1 reply message to wait for.
		EventSynchronizer synchronizer = new EventSynchronizer(_core, _drvMod );
		synchronizer.addEventToPost(new GetResourceReaderEvt(_drvMod, mapServerIdRef, mapProjectIdRef, 
								                              resourceIdRef, mimeType, "guest", "guest", prgReporter) );
		synchronizer.addExpectedReplyEvent( new GetResourceReaderRepEvt() );
		synchronizer.setNrExpectedReplies(1);
		synchronizer.setTimeout(-1);
		synchronizer.go(0L, 17);
		Object replyMsg = synchronizer.getReplyEvent();
		
		// Process Reply.
		GetResourceReaderRepEvt getResRep = 
			(GetResourceReaderRepEvt)replyMsg; 
	
		// A missing reply is turned into an exception, and an exception carried by the reply is
		// rethrown, so callers never get a null reader from this method.
		if (getResRep == null) {
			throw new NullPointerException(
				"FBHelper::getResourceReader:getResRep = null!");
		}

		if (getResRep._exception != null)
			throw getResRep._exception;		
		else
			return getResRep._resourceReader;
	}

	/**
	 * Shows a reactor associated to resource reference.
	 */
	protected void openResource(ResourceReference rr) throws Exception {
		
		I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
		String temp = "Cmap";
		String[] objects = new String[] {temp};
		CoreProgressDialog prgReporter = 
			new CoreProgressDialog(i18n.getString("OpenResourceLink_ProgressDLG_Title"),
			i18n.getString("OpenResourceLink_ProgressDLG_Message", objects), "", 
			1, null, true);
		
		ResourceReader resReader = null;
		
		try {
			resReader = this.getResourceReader(rr.getServerId(),
						rr.getProjectId(), rr.getResourceId(), "" ,prgReporter);
				
			ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(_drvMod);
			evt.resReader =  resReader;
			evt.viewHints = "FolderBrowser";
			evt.progressReporter = prgReporter;

			EventSynchronizer synchronizer = new EventSynchronizer(_core, _drvMod );
			synchronizer.addEventToPost( evt );
			synchronizer.addExpectedReplyEvent( new ResourceWndShownEvt() );
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			ResourceWndShownEvt repMsg = (ResourceWndShownEvt) synchronizer.getReplyEvent();

		}
		catch (Exception e) {
			prgReporter.dispose();
			throw e;
		}

		// The progress dialog is disposed after success; on an exception it is disposed before rethrowing.
		prgReporter.dispose();
	}

	/**
	 * Shows a reactor associated to resource link.
	 */
	protected void openResource(GraphicalResourceLink link) throws Exception {
		
		I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
		String temp = link.getResourceLinkRef().getResourceName();
		String[] objects = new String[] {temp};
		CoreProgressDialog prgReporter = 
			new CoreProgressDialog(i18n.getString("OpenResourceLink_ProgressDLG_Title"),
			i18n.getString("OpenResourceLink_ProgressDLG_Message", objects), "",
			1, null, true);
		
		ResourceReader resReader = null;
		
		try {
			ResourceLink rl = link.getResourceLinkRef();
			ResourceReference rr = rl.getResourceReferenceRef();
			resReader = this.getResourceReader(link, (prgReporter));
			
			ShowResourceInWnd_ResReaderEvt evt = new ShowResourceInWnd_ResReaderEvt(_drvMod);
			evt.resReader = resReader;
			evt.viewHints = "CMap";
			// The new window gets its own copy of the view objects with the chosen link, so this
			// panel's table still points to its current link. The copy is shallow, so the map
			// reference and parent node are shared.
			Hashtable ht = (Hashtable)_viewObjects.clone();
			ht.remove( RES_LINK_KEY );
			ht.put( RES_LINK_KEY, link );
			evt.viewObjects = ht; 
			
			EventSynchronizer synchronizer = new EventSynchronizer(_core, _drvMod );
			synchronizer.addEventToPost( evt );
			synchronizer.addExpectedReplyEvent( new ResourceWndShownEvt() );
			synchronizer.setNrExpectedReplies(1);
			synchronizer.setTimeout(-1);
			synchronizer.go(0L, 17);
			ResourceWndShownEvt repMsg = (ResourceWndShownEvt) synchronizer.getReplyEvent();
						
		}
		catch (Exception e) {
			prgReporter.dispose();
			throw e;
		}
		
		// The progress dialog is disposed here after success, and in the catch before rethrowing.
		prgReporter.dispose();
	}

	/**
	 * Returns to the source map, or shows the popup menu with the
	 * resource links of a resource group label.
	 */
	public void mouseClicked(MouseEvent me) {
		
		// Only the map label and the group labels have this listener, so any other source is the
		// map label and means returning to the source map.
		if (!(me.getComponent() instanceof RGJLabel)) {
			JLabel jl = (JLabel) me.getComponent(); 

			try {
				this.openResource( _mapRef ); //go back to the map is main idea.
			}
			catch (Throwable t) {
				System.out.println((new StringBuffer("ResourceNav:")).append("error trying to return to the source cmap.").
								   append(t.getMessage()).toString());
			}
		}
		else {
			RGJLabel label = (RGJLabel) me.getComponent();

			// The popup opens just below the label.
			label._popup.show(label, 0, label.getHeight());
		}
	}

	public void mouseEntered(MouseEvent me) {
		if (me.getComponent() instanceof RGJLabel)
		{
			RGJLabel label = (RGJLabel) me.getComponent();
			// _popupShown is static and shared by every panel. While any popup is open, hovering
			// over another group label opens that label's popup, so the user can slide from menu
			// to menu.
			if (_popupShown)
				label._popup.show(label, 0, label.getHeight());			
		}
	}
	
	public void mouseExited(MouseEvent me) {
		if (me.getComponent() instanceof RGJLabel) {
			RGJLabel label = (RGJLabel) me.getComponent();
		}
	}
	
	public void mousePressed(MouseEvent me) {}
	public void mouseReleased(MouseEvent me) {}

	/**
	 * Used to handle the clicking of a ResourceLink corresponding to a
	 * ResourceGroup of the current GraphicalResourceNode.
	 */
	public void actionPerformed(ActionEvent ae) {
		try {				
			RLJMenuItem menuItem = (RLJMenuItem) ae.getSource();
			// The window is opened for the selected graphical representation of the link chosen in
			// the menu.
			GraphicalResourceLink glNode =
				(GraphicalResourceLink) menuItem._rl.getSelectedGraphicalRepRef();
			
			this.openResource(glNode);			
		}
		catch (Throwable t) {
			System.out.println((new StringBuffer("ResourceNav:")).
							   append("error trying to open a resource link.").
							   append(t.getMessage()).toString());
		}
	}

	public void itemStateChanged(ItemEvent ie) {}
	public void popupMenuCanceled(PopupMenuEvent pme) {}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent pme) {
		// Cleared here so that hovering opens a popup only while one is already visible.
		_popupShown = false;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.PopupMenuListener#popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent)
	 */
	public void popupMenuWillBecomeVisible(PopupMenuEvent pme) {
		_popupShown = true;
	}

}
