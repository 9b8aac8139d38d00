package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

public class CMapEditMod
implements Module
{
	protected Core _core;

	/**
	 * Used as the event source by the inner runnable.
	 */
	protected Module    _thisMod= this;
	protected ObjectId _actionId= null;

	/**
	 * Internationalization.
	 */
	protected I18N _i18N;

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
}
