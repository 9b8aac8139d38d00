package nlk.folderBrowser;

import core.base.Core;
import core.exception.InvalidNodeXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import edu.cyverix.utils.AppSettings;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nlk.base.AliasResource;
import nlk.base.ConceptMap;
import nlk.base.ExtDate;
import nlk.base.ExtHashtable;
import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ProjectACL;
import nlk.base.ProjectAclInfo;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.NewFolderBrowserWndEvt;
import nlk.event.folderBrowser.NewFolderBrowserWndRepEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoEvt;
import nlk.event.resourceManager.GetDefaultProjectAclInfoRepEvt;
import nlk.event.resourceManager.GetProjectACLEvt;
import nlk.event.resourceManager.GetProjectACLRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetProjectAclInfoEvt;
import nlk.event.resourceManager.SetProjectAclInfoRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResioXcpHelper;
import nlk.serverManager.ServerListManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapSettings;
import nlk.util.CopyDelete;
import nlk.util.CopyUtils;
import nlk.util.FolderFetcher;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.Mapper;
import nlk.util.UserInfo;

/**
  Helper methods for the FolderBrowser: tree updates, opening nodes and
  copying, moving, publishing and saving resources.
*/
public class FBHelper {

	/**
	  Constructor
	*/
	protected FBHelper(Core core,
	           FolderBrowserMod folderBrowserMod,
	           FolderBrowserWnd folderBrowserWnd,
	           Mapper mapper,
	           AppSettings cmapSettings) {
		
		// The first four arguments are required and rejected when null. cmapSettings is not
		// checked; it is only cast, so a null passes, but an AppSettings of another class fails
		// with ClassCastException.
		if (core == null) throw new NullPointerException("core");
		if (folderBrowserMod == null) throw new NullPointerException("folderBrowserMod");
		if (folderBrowserWnd == null) throw new NullPointerException("folderBrowserWnd");
		if (mapper == null) throw new NullPointerException("mapper");
		
		_core = core;
		_folderBrowserMod = folderBrowserMod;
		_folderBrowserWnd = folderBrowserWnd;
		_mapper = mapper;
		_cmapSettings = (CMapSettings) cmapSettings;
		// One FolderFetcher per helper, bound to the module. Every folder listing, resource info
		// lookup, alias read and delete in this class goes through it.
		_folderFetcher = new FolderFetcher(_core, _folderBrowserMod);

		// _i18N is static, so the first helper built loads the message bundle and every later
		// helper reuses it. The static nested ACL helper classes read it too, so they only work
		// once some FBHelper has been constructed.
		if (_i18N == null) _i18N = new I18N("nlk.folderBrowser.encodings.FBHelper");
		
	} // end constructor
	
	/**
	  Retrieves the latest version of a ResourceInfo object.
	  
	  @return an up-to-date ResourceInfo object
	*/
	protected ResourceInfo getResourceInfo(ObjectId serverId, ObjectId projectId,
	                              ObjectId resourceId, String account, String password, CoreProgressDialog pbar) throws Exception {
		// Pure delegation to the fetcher; any exception from the lookup, including an access
		// refusal, reaches the caller unchanged.
		return _folderFetcher.getResourceInfo(serverId, projectId, resourceId, account, password, pbar);
		
	} // end getResourceInfo()

	/**
	  Requests the LTOCs for the top level folders and fills the view
	  with nodes for each direct child of the top level root folder.
	*/
	protected void updateViews() {
		// Only My View is filled here; the Places tree is rebuilt separately by
		// updateRootFolderPlacesView when a list of places is supplied.
		updateMyView();
		
	} // end updateViews()
	
	/**
	  Expands the My View root node
	*/
	protected void updateMyView() {
		// get the repository ResourceInfo
		try {
			// Reads the local store root, lists its folder, replaces the My View root's
			// LoadingNode with the real children and expands the root. If the root info cannot be
			// read, the method returns before touching the tree and _localRootResourceInfo keeps
			// its previous value.
			_localRootResourceInfo = _folderFetcher.getLocalInfo();
		}
		catch (Exception x) {
			System.out.println("stack trace in FBHelper::updateViews");
			x.printStackTrace();
			return;
		}
		// The local store root acts as its own project, so its cached project id is set to its
		// resource id; later getCachedProjectId calls on this info return the root id.
		_localRootResourceInfo.cacheProjectId(_localRootResourceInfo.getResourceId());

		// get the LTOC
		try {
			// Lists the root folder with the fixed guest credentials and no progress reporter; any
			// failure jumps to the catch below.
			Vector ltoc = _folderFetcher.getFolderTOC(_localRootResourceInfo.getCachedServerId(),
			                                _localRootResourceInfo.getResourceId(), "guest", "guest", null);
			
			// The 'Loading' node was only there to give the root a handle;
			// remove it and make the root show its handle.
			removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1); 
			_folderBrowserMod._myViewTree.setShowsRootHandles(true);

			// now fill in the LTOC with nodes
			updateFolder(ltoc, _folderBrowserMod._rootNodeMyView._id, 1);
			
			if (_firstUpdateViews) {
				restoreSavedTreeView(1);
			}
		}
		catch (Exception x) {
			// The LoadingNode is removed on failure too, so the root does not keep an animated
			// loading label; the root path is expanded below on both paths.
			removeLoadingNode(_folderBrowserMod._rootNodeMyView, 1);
			System.out.println("Printing stack trace in FBHelper::updateViews");
			x.printStackTrace();
		}

		_folderBrowserMod._myViewTree.expandPath(
		                 new TreePath(_folderBrowserMod._rootNodeMyView.getPath()));
		
	} // end updateMyView

	/**
	 * Re-reads the folder behind vn and reconciles its children through updateFolder. It then
	 * walks expanded child folders: one that is visibly expanded in some browser window is
	 * refreshed recursively with the same dialog, while any other is collapsed back to a single
	 * LoadingNode so it reloads on its next expansion. A null pbar marks the outermost call, which
	 * creates and later disposes its own progress dialog. When vn yields no folder info, the
	 * server list is refreshed instead.
	 */
	protected void refreshFolder(ViewNode vn, CoreProgressDialog pbar) {
		if (vn == null) {
			throw new NullPointerException("FBHelper::refreshFolder:vn");
		}
		
		// the parameter node is actually a child
		if (vn instanceof ResourceNode) {
			// A ResourceNode is a leaf, so the refresh targets the folder that contains it.
			vn = (ViewNode) vn.getParent();
		}

		// ri stays null for a node that is not a place, a folder or the My View root, which
		// selects the server list branch below.
		ResourceInfo ri = null;
		
		// get ResourceInfo from PlaceNode
		if (vn instanceof PlaceNode) {
			ri = ((PlaceNode) vn)._placeInfo.getRootFolderInfo();
		}
		// get ResourceInfo from FolderNode
		else if (vn instanceof FolderNode) {
			ri = ((FolderNode) vn)._resourceInfo;
		}
		else if (vn.equals(_folderBrowserMod._rootNodeMyView)) {
			ri = _localRootResourceInfo;
		}

		// Defaults to Places and switches to My View only when the folder lives on the same server
		// as the local store root, the same rule used by handleResourceInfoChanged and openFolder.
		int treeIndex = 2;
		CoreProgressDialog localDialog = null;
		
		// update direct children
		if (ri != null) {
			
			// Requires _localRootResourceInfo to be set; a refresh before updateMyView or
			// setLocalInfo would fail here with a NullPointerException.
			if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
				treeIndex = 1; // myView
			}

			// The message is filled with the node's label, e.g. a folder labelled Maps gives an
			// openFolderText message naming Maps.
			String[] array = new String[1];
			array[0] = vn.getLabel();
			String openFolder = _i18N.getString("openFolderText", array);

			if (pbar == null) {
				// pbar is null, so this isn't a recursive call.  We
				// must create a new dialog.
				localDialog = new CoreProgressDialog(_i18N.getString("refreshFolder"),
				                        openFolder,
				                        "", 1, _folderBrowserWnd, 
				                        false,
				                        2,
				                        0, // no delay
				                        _i18N.getString("hide"));
				localDialog.showDialog(1, true /* delay */, 1);
				// From here pbar refers to the local dialog, so recursive calls below reuse it
				// instead of opening dialogs of their own.
				pbar = localDialog;
			}
			else {
				// A nested call only replaces the upper message of the caller's dialog with this
				// folder's name.
				pbar.updateUpperMessage(openFolder);
			}
	
			try {
				Vector _ltoc = _folderFetcher.getFolderTOC(ri.getCachedServerId(),
				            ri.getResourceId(), "guest", "guest", null, new ACLXcpHelper(false));
				// The fetched listing goes to updateFolder, which adds, updates and removes
				// children of vn to match it.
				updateFolder(_ltoc, vn._id, treeIndex);
			}
			catch (Exception x) {
				// permission denied
				if (x instanceof ResioXcp && ((ResioXcp)x).getCode() == 55) {
					// remove children and reset the handle
					int numSavedChildren = vn.getChildCount();
					// The child count is taken before removal so the expand handle is restored
					// only for a folder that had content.
					removeChildrenFromNode(vn, treeIndex);
					if (vn instanceof FolderNode) {
						((FolderNode) vn).setExpanded(false);
					} 
					else if (vn instanceof PlaceNode) {
						((PlaceNode) vn).setExpanded(false);
					}
					
					// show handle if vn is not a leaf node
					JTree tree = _folderBrowserWnd.getTree(treeIndex);
					DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
					// Reinserting a single LoadingNode at index 0, queued on the event thread,
					// keeps the handle visible without listing any entries of the refused folder.
					if (numSavedChildren > 0) {
						// add back a LoadingNode, so handle shows
						SwingUtilities.invokeLater(
						        new FolderBrowserMod.InsertNodeRunnable(model,
						                            new LoadingNode(model), vn, 0));
					}

					// close any open FolderBrowser windows associated with vn;
					// then collapse the node
					_folderBrowserMod.closeWndsWithRootNode(vn);
					// vn itself stays in the tree; only its path is collapsed, after any windows
					// rooted at it were closed.
					tree.collapsePath(new TreePath(model.getPathToRoot(vn)));
				}
				else {
					// Other failures are only printed; the walk over expanded children below still
					// runs.
					System.out.println("Printing stack trace #1 in FBHelper::refreshFolder");
					x.printStackTrace();
				}
			}
		}
		
		// no folder info, so refresh the server list
		else {
			try {
				// Refreshes the server list registered under the key cmapV3; failures are printed
				// and ignored.
				ServerListManager.getInstance().refresh("cmapV3");
			}
			catch (Exception exc) {
				exc.printStackTrace();
			}
		}
		
		// update expanded children of vn
		Enumeration enumeration = vn.children();
		while(enumeration.hasMoreElements()) {
			ViewNode child = (ViewNode)enumeration.nextElement();
			// Only folder and place nodes carry an expanded flag; ResourceNodes and LoadingNodes
			// are skipped.
			if ((child instanceof FolderNode && ((FolderNode)child).isExpanded()) ||
			    (child instanceof PlaceNode && ((PlaceNode)child).isExpanded())) {
			              
				// refresh visibly expanded folders; otherwise just put a
				// 'Loading' node under them
				if (isNodeVisiblyExpanded(child, treeIndex)) {
					// The recursion passes the same pbar, so nested refreshes never create extra
					// dialogs and only the outermost call disposes one.
					refreshFolder(child, pbar);
				}
				else {
					// remove current children and replace with one loading node
					removeChildrenFromNode(child, treeIndex);
			
					// make sure the node is not expanded 
					if (child instanceof FolderNode) {
						((FolderNode) child).setExpanded(false);
					}
					else if (child instanceof PlaceNode) {
						((PlaceNode) child).setExpanded(false);
					}
	
					// add a 'Loading' node to show the handle next time
					DefaultTreeModel model = (DefaultTreeModel)_folderBrowserWnd.getTree(treeIndex).getModel();
					// Insertion at index 0 is queued on the event thread after the old children
					// were removed and the expanded flag cleared.
					SwingUtilities.invokeLater(
					          new FolderBrowserMod.InsertNodeRunnable(model,
					                            new LoadingNode(model), child, 0));
				}
			}
		}

		// dispose of the progress bar created by this method
		if (localDialog != null) {
			// Only a dialog created by this call is disposed; a pbar passed in by a caller stays
			// open.
			localDialog.dispose();
		}
		
	} // end refreshFolder()

	/**
	 * Returns true as soon as any open browser window shows vn expanded in its tree of the given
	 * index. Windows without such a tree, and trees where vn has no path to the root, are skipped;
	 * an empty window list gives false.
	 */
	protected boolean isNodeVisiblyExpanded(ViewNode vn, int treeIndex) {
		Iterator itr = _folderBrowserMod._folderBrowserWnds.iterator();
		while (itr.hasNext()) {
			FolderBrowserWnd wnd = (FolderBrowserWnd) itr.next();
			JTree tree = wnd.getTree(treeIndex);
			if (tree != null) {
				DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
			
				// note: getPathToRoot returns null if vn is not really under the root()
				// so make sure vn exists under the treeModel
				TreeNode[] path = model.getPathToRoot(vn);
				if (path != null && tree.isExpanded(new TreePath(path))) {
					return true;
				}
			}
		}
		
		return false;
	} // end isNodeVisiblyExpanded
	
	/**
	 * Removes every child of vn from the given tree. LoadingNodes go through removeLoadingNode,
	 * which also stops their label thread, and other children through the module's removeViewNode.
	 * The loop always takes child 0, so it relies on each removal taking that child out of vn.
	 */
	protected void removeChildrenFromNode(ViewNode vn, int treeIndex) {
		// Leaf resource nodes have no children to clear.
		if (vn instanceof ResourceNode) return;
		
		while (vn.getChildCount() > 0) {
			ViewNode child = (ViewNode)vn.getChildAt(0);
			if (child instanceof LoadingNode) {
				removeLoadingNode(vn, treeIndex);
			}
			else {
				_folderBrowserMod.removeViewNode(child._id, treeIndex);
			}
		}
	} // end removeChildrenFromNode
	
	/**
	  Creates the child nodes for parentNode.  Called from openFolder.
	*/
	protected void updateFolder(Vector folderTOC, ObjectId id, int treeIndex) {
		// Reconciles the children of the node with view id id against folderTOC. Existing children
		// are matched by resource id string and passed to handleResourceInfoChanged when their
		// info differs, new entries become FolderNodes or ResourceNodes, and children absent from
		// the listing are removed. For a FolderNode parent its own info is re-read first. Example:
		// children A and B with a listing of B and C keep B, add C and remove A.
		if (folderTOC == null) {
			throw new NullPointerException("FBHelper::updateFolder:folderTOC");
		}
		
		// Throws when the module no longer knows the id, for instance after the node was removed
		// in the meantime.
		ViewNode parentNode = getViewNode(id);
		if (parentNode == null) {
			throw new NullPointerException("FBHelper::updateFolder:parentNode");
		}

		// Get the folder's updated ResourceInfo, in case the folder info has changed.
		if (parentNode instanceof FolderNode) {
			ResourceInfo parentRI = ((FolderNode) parentNode)._resourceInfo;
			try {
				System.out.println("Trying to get resource info");
				// A failure to re-read the parent's info is printed only; the children are still
				// reconciled below.
				ResourceInfo updatedRI = _folderFetcher.getResourceInfo(
				                                    parentRI.getCachedServerId(),
				                                    parentRI.getCachedProjectId(),
				                                    parentRI.getResourceId(),
				                                    "guest", "guest", null);
				System.out.println("Got resource info");
				// Any difference is handed on; handleResourceInfoChanged then works out whether a
				// full update or just a relabel is needed.
				if (!parentRI.equals(updatedRI)) {
					handleResourceInfoChanged(parentNode, updatedRI);
				}
			}
			catch (Exception x) {
				System.out.println("Printing stack trace #1 in FBHelper::updateFolder");
				x.printStackTrace();
			}
		}
		
		// Maps the resource id string to the existing child node. Entries are removed as listing
		// entries match them, so whatever remains after the loop is the set of stale children.
		Hashtable children = new Hashtable(parentNode.getChildCount());

	    // get the current keys in the subtree
	    Enumeration enumeration = parentNode.children();
	    while(enumeration.hasMoreElements()) {
			ViewNode child = (ViewNode)enumeration.nextElement();
			// ignore LoadingNodes
			if (child instanceof LoadingNode) continue;
			ResourceInfo ri = null;
			if (child instanceof FolderNode) {
				ri = ((FolderNode)child)._resourceInfo;
			}
			else if (child instanceof ResourceNode) {
				ri = ((ResourceNode)child)._resourceInfo;
			}
			if (ri != null) {
				// Keys are the toString form of the resource id, and the lookup in the listing
				// loop uses the same form.
				children.put(ri.getResourceId().toString(), child);
			}
			else {
				// Every child other than a LoadingNode must be a FolderNode or ResourceNode
				// carrying info; anything else aborts the whole update.
				throw new NullPointerException("FBHelper::updateFolder:ri");
			}
	    }

		// Add leaf nodes for resources and folder nodes for subfolders (x-nlk-project).
	    System.out.println("in updateFolder, numEntries = "+folderTOC.size());
		System.out.println("parent id = "+id+", label: "+parentNode._label);
	    // The listing order decides the order in which new nodes are added.
	    int numEntries = folderTOC.size();
	    for(int i=0; i < numEntries; i++) {
			ResourceInfo ri = (ResourceInfo)folderTOC.elementAt(i);
			ViewNode child;

			// see if child already exists
			child = (ViewNode)children.remove(ri.getResourceId().toString());

			// Major type x-nlk-project marks a folder; every other type becomes a leaf
			// ResourceNode.
			if (child == null) {
				if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
					// A fresh ObjectId becomes the view node id, separate from the resource id; id
					// is the parent's view id.
					child = new FolderNode(ri, new Vector(), new ObjectId(), id);
					System.out.println("created a folder with label: "+child._label);
					// if the resource size is > 0, make sure the handle shows
					if (ri.getResourceSize() > 0) {
						// The LoadingNode is attached before addViewNode, so the new folder enters
						// the tree already carrying a child and showing its handle.
						child.add(new LoadingNode((DefaultTreeModel)_folderBrowserWnd.getTree(
						             treeIndex).getModel()));
					}
				}
				else {
					child = new ResourceNode(ri, new ObjectId(), id);
					System.out.println("created a resource with label: "+child._label);
				}
				// New nodes are registered with the module in the tree given by treeIndex.
				_folderBrowserMod.addViewNode(child, treeIndex);
			}
			else {
				boolean resourceInfoChanged = false;
				ResourceInfo childRI;
				if (child instanceof FolderNode) {
					childRI = ((FolderNode)child)._resourceInfo;
					resourceInfoChanged = true;
				}
				else {
					childRI = ((ResourceNode)child)._resourceInfo;
				}
				System.out.println("child exists: name = "+child.getLabel());
				// Handle updated RIs
				if (!childRI.equals(ri)) {
					// Existing nodes are updated in place rather than replaced, so their view ids
					// and expansion state survive the refresh.
					handleResourceInfoChanged(child, ri);
				}
				else {
					System.out.println("RI is not different! not setting!");
				}
			}
	    }

	    // remove unused nodes
		if (!children.isEmpty()) {
	  	  	// Stale children are removed by view id through the module.
	  	  	Enumeration value = children.elements();
	      	while (value.hasMoreElements()) {
			   	ViewNode child = (ViewNode)value.nextElement();
				_folderBrowserMod.removeViewNode(child.getId(), treeIndex);
		  	}
		}
		
	} // end updateFolder()
	
	/**
	  Updates the NLK ResourceInfo object of one of the items in the
	  FolderBrowser view.
	  
	  @param vn the item's ViewNode
	  @param newRI new ResourceInfo
	*/	
	protected void handleResourceInfoChanged(ViewNode vn, ResourceInfo newRI) {
		
		// Updates vn with newRI and refreshes the trees as needed. A name or modification time
		// change counts as a full update: the expanded and selected paths of every window are
		// saved, a structure change is fired for vn's parent and both states are restored. A
		// change limited to the MIME type of a folder, or to the presence of a root map KM
		// reference on a resource, only refreshes vn's label. Both the structure change and the
		// restore wait on the event thread, so this must not run on it.
		int treeIndex;
		
		if (newRI.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
			treeIndex = 1; // myView
		}
		else {
			treeIndex = 2; // placesView
		}

		// the following booleans are used to determine if vn's tree label
		// or ResourceInfo needs to be updated
		boolean updateResourceInfo = false;
		boolean updateLabel = false;

		// For folders only the name and modification time force a full update; a MIME type change
		// alone is treated as a label change.
		if (vn instanceof FolderNode) {
			ResourceInfo oldRI = ((FolderNode)vn).getResourceInfo();
			// compare the names and modified times
			if (!oldRI.getResourceName().equals(newRI.getResourceName()) ||
			    !oldRI.getTimeResourceModifiedRef().equals(newRI.getTimeResourceModifiedRef())) {
				updateResourceInfo = true;
			}
			else if (!oldRI.getResourceMIMETypeRef().equals(newRI.getResourceMIMETypeRef())) {
				updateLabel = true;
			}
		}
		else if (vn instanceof ResourceNode) {
			// For resources the MIME type is part of the full comparison as well.
			ResourceInfo oldRI = ((ResourceNode)vn).getResourceInfo();

			// compare names, MIME types and modified times
			if (!oldRI.getResourceName().equals(newRI.getResourceName()) ||
			    !oldRI.getResourceMIMETypeRef().equals(newRI.getResourceMIMETypeRef()) ||
			    !oldRI.getTimeResourceModifiedRef().equals(newRI.getTimeResourceModifiedRef()) ) {
				updateResourceInfo = true;
			}
			else {
				// if exactly one of the infos has a root map KM reference,
				// the tree label needs to be updated.
				Object oldRootMapKMRef = oldRI.get("rootMapKMRef");
				Object newRootMapKMRef = newRI.get("rootMapKMRef");
				// Only presence is compared, not the references themselves: e.g. old absent and
				// new present gives true, both present gives false even if they differ.
				if (oldRootMapKMRef == null) {
					updateLabel = (newRootMapKMRef == null) ? false : true;
				}
				else {
					updateLabel = (newRootMapKMRef == null) ? true : false;
				}
			}
		}

		// If needed, before updating ResourceInfo, save the selected and
		// expanded paths of every tree, so that they can be restored once
		// the nodes are changed.
		Hashtable selectionTable = new Hashtable();
		// Both tables are keyed by JTree, so each window's tree gets back exactly its own
		// selection and expansion.
		Hashtable expandedTable = new Hashtable();
		
		if (updateResourceInfo) {
			int wndIndex = 0;
			while (wndIndex < _folderBrowserMod._folderBrowserWnds.size()) {
				FolderBrowserWnd wnd = (FolderBrowserWnd)_folderBrowserMod._folderBrowserWnds.elementAt(wndIndex);
				System.out.println("wnd title = "+wnd.getTitle());
				JTree tree = wnd.getTree(treeIndex);
				DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
				// getSelectionPaths returns null when nothing is selected, so such trees are left
				// out of the selection table.
				TreePath[] selected = tree.getSelectionPaths();
				
				// save selected tree paths
				if (selected != null) {
					for (int i=0; i < selected.length; i++) {
						System.out.println("got selection path: "+selected[i]);
					}
					selectionTable.put(tree, selected);
				}
				Enumeration expanded;
				// if vn is the root, save its expanded descendants;
				// otherwise save the expanded descendants of vn's parent
				if (model.getRoot() == vn) {
					// The enumeration is captured before the structure change and read later by
					// ExpandAndSelectPathsRunnable on the event thread.
					expanded = tree.getExpandedDescendants(new TreePath(vn));
				}
				else {
					// Descendants of vn's parent are saved because the structure change below is
					// fired for the parent, so its whole expanded subtree is what needs restoring.
					expanded = tree.getExpandedDescendants(
					        new TreePath(model.getPathToRoot(vn.getParent())));
				}
				// Save expanded node paths
				if (expanded != null) {
					expandedTable.put(tree, expanded);
				}
				wndIndex++;
			}
		}

		// Set new ResourceInfo in vn
		if (vn instanceof ResourceNode) {
			((ResourceNode)vn).setResourceInfo(newRI);
		}
		else if (vn instanceof FolderNode) {
			((FolderNode)vn).setResourceInfo(newRI);
		}
		else {
			// PlaceNodes cannot take a new ResourceInfo; the message is printed and the rest of
			// the method still runs.
			System.err.println("FBHelper:handleResourceInfoChanged: can't update PlaceNode");
		}
		
		// update the structure under vn's parent
		if (updateResourceInfo) {
			// Only the first model of the chosen view is notified, and it is given vn's parent so
			// the whole sibling level is rebuilt.
			FolderBrowserMod.NodeStructureChangedRunnable runnable;
			if (treeIndex == 1) {
				runnable = new FolderBrowserMod.NodeStructureChangedRunnable(
				                    (DefaultTreeModel)_folderBrowserMod._myViewTreeModels.elementAt(0),
				                    vn.getParent());
			}
			else { /*treeIndex == 2*/
				runnable = new FolderBrowserMod.NodeStructureChangedRunnable(
				            (DefaultTreeModel)_folderBrowserMod._placesViewTreeModels.elementAt(0),
				            vn.getParent());
			}
			try {
				// invokeAndWait blocks until the event thread has applied the change, so the saved
				// paths are restored only after it.
				SwingUtilities.invokeAndWait(runnable);
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		}

		// keep the selected node's info in sync
		if (_folderBrowserMod._selectedNodeInfo != null &&
		    _folderBrowserMod._selectedNodeInfo.getViewNodeId().equals(vn.getId())) {
			// The module's record of the selected node is updated only when it refers to vn.
			_folderBrowserMod._selectedNodeInfo.setResourceInfo(newRI);
		}
		
		// if the ResourceInfo was updated, restore selection and
		// expansion state of the trees in all browser windows
		if (updateResourceInfo) {
			// The restore is awaited too, so callers continue with the trees already back in their
			// saved state.
			try {
				SwingUtilities.invokeAndWait(
				    new ExpandAndSelectPathsRunnable(expandedTable, selectionTable));
			}
			catch (Exception x) {
				x.printStackTrace();
			}
		} // end if (updateResourceInfo)
	
		// If the ResourceInfo has changed such that the tree label
		// must be updated, fire a changeNode event for vn.
		if (updateLabel || updateResourceInfo) {
			// Fires for both a label-only change and a full update.
			FolderBrowserMod.NodeChangedRunnable runnable;
			if (treeIndex == 1) {
				runnable = new FolderBrowserMod.NodeChangedRunnable(
				                    (DefaultTreeModel)_folderBrowserMod._myViewTreeModels.elementAt(0),
				                    vn);
			}
			else { /*treeIndex == 2*/
				runnable = new FolderBrowserMod.NodeChangedRunnable(
				            (DefaultTreeModel)_folderBrowserMod._placesViewTreeModels.elementAt(0),
				            vn);
			}
			// The label refresh is only queued, not awaited.
			SwingUtilities.invokeLater(runnable);
		}

	} // end handleResourceInfoChanged()

	/**
	 * Reapplies, on the event thread, the expanded paths and then the selections saved by
	 * handleResourceInfoChanged, tree by tree. Each stored enumeration can be walked only once, so
	 * an instance is good for a single run.
	 */
	private class ExpandAndSelectPathsRunnable implements Runnable {
	
		private Hashtable _expandedPaths;
		private Hashtable _selectionPaths;
		
		public ExpandAndSelectPathsRunnable(Hashtable expandedPaths, Hashtable selectionPaths) {
			_expandedPaths = expandedPaths;
			_selectionPaths = selectionPaths;
		}
	
		/**
		 * Expansion is applied before selection.
		 */
		public void run() {
			Iterator iter = _expandedPaths.keySet().iterator();
			while (iter.hasNext()) {
				JTree tree = (JTree)iter.next();
				Enumeration expanded = (Enumeration)_expandedPaths.get(tree);
				while (expanded.hasMoreElements()) {
					tree.expandPath((TreePath)expanded.nextElement());
				}
			}
			iter = _selectionPaths.keySet().iterator();
			while (iter.hasNext()) {
				JTree tree = (JTree)iter.next();
				TreePath[] paths = (TreePath[])_selectionPaths.get(tree);
				for (int i=0; i < paths.length; i++) {
					System.out.println("setting selection path: "+paths[i]);
				}
				// The whole saved selection array is set at once, replacing whatever the tree
				// selected meanwhile.
				tree.setSelectionPaths(paths);
			}
		}
		
	} // end Class ExpandAndSelectPathsRunnable
	
	
	/**
	 * Rebuilds the Places tree from placeInfos: every existing child of the Places root is
	 * cleared, then one PlaceNode per entry is added with the shared places icon.
	 */
	protected void updateRootFolderPlacesView(Vector placeInfos) {
		// clear the My Places tree
		removeChildrenFromNode(_folderBrowserMod._rootNodePlacesView, 2);
		
		ImageIcon icon = _mapper.getPlacesIcon();
		// add PlaceNodes to the Places tree
		int numPlaces = placeInfos.size();
		for (int i=0; i < numPlaces; i++) {
			PlaceInfo placeInfo = (PlaceInfo)placeInfos.elementAt(i);
			ResourceInfo ri = placeInfo.getRootFolderInfo();
			// add non-expanded root node
			PlaceNode placeNode = new PlaceNode(placeInfo, icon, new ObjectId());
			// A place whose root folder reports a positive size gets a LoadingNode so its handle
			// shows.
			if (ri.getResourceSize() > 0) {
				placeNode.add(new LoadingNode(_folderBrowserMod._placesViewModel));
			}
			else {
				// An empty place is marked expanded, so openPlace returns at once instead of
				// fetching its listing.
				placeNode.setExpanded(true);
			}
			// Places are added in the order of placeInfos, all to tree 2.
			_folderBrowserMod.addViewNode(placeNode, 2);
		}
		
	} // end updateRootFolderPlacesView()
	
	/**
	  Sets the local store ResourceInfo
	*/
	protected void setLocalInfo(ResourceInfo localRootResourceInfo) {
		// Rejects null because tree selection and the local/remote checks in several methods
		// dereference this field.
		if (localRootResourceInfo == null) {
			throw new NullPointerException("localRootResourceInfo");
		}
		_localRootResourceInfo = localRootResourceInfo;
		
	} // end setLocalInfo()
	
	/**
	  Gets the local store ResourceInfo
	*/
	protected ResourceInfo getLocalInfo() {
		return _localRootResourceInfo;
		
	} // end getLocalInfo()
	
	/**
	 * Posts a GetProjectACLEvt and reads its single reply right after go returns. A failure while
	 * posting or waiting is printed and yields null, while an exception carried in the reply is
	 * rethrown, so callers have to handle both a null result and a ResioXcp.
	 */
	protected ProjectACL getProjectACL(ObjectId serverId, ObjectId projectId,
	                String userName, String userEmail, CoreProgressDialog pbar) throws ResioXcp {
		
		GetProjectACLRepEvt repEvt;
		try {
			GetProjectACLEvt gpaaEvt = new GetProjectACLEvt(_folderBrowserMod,
			                                             serverId, projectId, userName, userEmail, pbar);
			EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
			evtSynchronizer.addEventToPost(gpaaEvt);
			evtSynchronizer.addExpectedReplyEvent(new GetProjectACLRepEvt());
			evtSynchronizer.setNrExpectedReplies(1);
			evtSynchronizer.setTimeout(-1);
			evtSynchronizer.go(0 /* delay */, 17);
			repEvt = (GetProjectACLRepEvt) evtSynchronizer.getReplyEvent();
		}
		catch (Exception x) {
			x.printStackTrace();
			return null;
		}
		
		if (repEvt._exception != null) throw repEvt._exception;
		return repEvt._projectACL;
	}

	/**
	 * Same request pattern as getProjectACL: a local failure is printed and the method returns
	 * normally, while an exception in the reply is rethrown to the caller.
	 */
	protected void setProjectAclInfo(ProjectAclInfo projectAclInfo, ObjectId serverId, 
	                ObjectId projectId, String userName, String userEmail, 
	                CoreProgressDialog pbar) throws ResioXcp {
		
		SetProjectAclInfoRepEvt repEvt;
		try {
			SetProjectAclInfoEvt spaiEvt = new SetProjectAclInfoEvt(_folderBrowserMod,
			                                             projectAclInfo, serverId, projectId, userName, userEmail, pbar);
			EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
			evtSynchronizer.addEventToPost(spaiEvt);
			evtSynchronizer.addExpectedReplyEvent(new SetProjectAclInfoRepEvt());
			evtSynchronizer.setNrExpectedReplies(1);
			evtSynchronizer.setTimeout(-1);
			evtSynchronizer.go(0 /* delay */, 17);
			repEvt = (SetProjectAclInfoRepEvt) evtSynchronizer.getReplyEvent();
		}
		catch (Exception x) {
			x.printStackTrace();
			return;
		}
		
		if (repEvt._exception != null) throw repEvt._exception;
	}
	
	/**
	  Opens a ViewNode's subtree
	*/
	protected void openNode(ViewNode vn) {
		// Opens for the same node run one at a time while holding its monitor; openFolder and
		// openPlace test and set the expanded flag inside that lock.
		synchronized(vn) {
			if (vn instanceof FolderNode) {
				openFolder((FolderNode)vn);
			}
			else if (vn instanceof ResourceNode) {
				openResource((ResourceNode)vn);
			}
			else if (vn instanceof PlaceNode) {
				openPlace((PlaceNode)vn);
			}
		}
		
	} // end openNode()
	
	/**
	  Opens a place. Called from openNode()
	*/
	protected void openPlace(PlaceNode placeNode) {
		// An already expanded place is not fetched again; refreshFolder handles updates of open
		// places.
		if (placeNode.isExpanded()) return;

		// Starts the animated label of the place's LoadingNode, if any, while the listing is
		// fetched.
		startLoadingNode(placeNode);
		
		ResourceInfo ri = placeNode._placeInfo.getRootFolderInfo();

		// get the place's root folder's LTOC
		try {
			Vector ltoc = _folderFetcher.getFolderTOC(ri.getCachedServerId(),
			         ri.getResourceId(), "guest", "guest", null);
			// The place is marked expanded only once its listing arrived; the catch resets the
			// flag.
			placeNode.setExpanded(true);
			updateFolder(ltoc, placeNode._id, 2);
			// The LoadingNode is removed after the real children were added, so the node never
			// appears childless in between.
			removeLoadingNode(placeNode, 2);
		}
		catch (Exception x) {
			placeNode.setExpanded(false);
			// On failure the LoadingNode is kept but stopped, so the handle stays and the place
			// can be opened again.
			stopLoadingNode(placeNode);
			try {
				// create the string array
				String[] array = new String[1];
				array[0] = placeNode.getLabel();
				String errorText = _i18N.getString("openPlaceErrorText", array);
				showException(_i18N.getString("openPlaceErrorTitle"), errorText,
				                                               x, false /*ignore*/);
			}
			catch (Exception y) {}
		
			JTree tree = _folderBrowserWnd.getTree(2);
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

			// If the failed place is the root of this window's Places tree, the window has nothing
			// to show and is destroyed; otherwise only the node is collapsed.
			if (((ViewNode)model.getRoot()).equals(placeNode)) {
				// destroy the window
				try {
					_core.destroyWnd(_folderBrowserWnd);
				}
				catch (Exception y) { y.printStackTrace(); }
			}
			else {
				// collapse the node
				tree.collapsePath(new TreePath(model.getPathToRoot(placeNode)));
			}
		}
		
	} // end openPlace

	/**
	 * Starts only the first LoadingNode child; a node without one is left as it is.
	 */
	private void startLoadingNode(ViewNode vn) {
		Enumeration enumeration = vn.children();
		while (enumeration.hasMoreElements()) {
			ViewNode node = (ViewNode)enumeration.nextElement();
			if (node instanceof LoadingNode) {
				((LoadingNode)node).startLoadingLabelThread();
				break;
			}
		}
	} // end startLoadingNode

	/**
	 * Stops only the first LoadingNode child; the node stays in the tree.
	 */
	private void stopLoadingNode(ViewNode vn) {
		Enumeration enumeration = vn.children();
		while (enumeration.hasMoreElements()) {
			ViewNode node = (ViewNode)enumeration.nextElement();
			if (node instanceof LoadingNode) {
				((LoadingNode)node).stopLoadingLabelThread();
				break;
			}
		}
	} // end stopLoadingNode

	/**
	  Stops and removes the first LoadingNode under vn.
	*/
	private void removeLoadingNode(ViewNode vn, int treeIndex) {
		// Stops and removes the first LoadingNode under vn, locking on the view's root node so
		// removals in the same tree run one at a time.
		ViewNode rootNode;
		if (treeIndex == 1) {
			rootNode = _folderBrowserMod._rootNodeMyView;
		}
		else {
			rootNode = _folderBrowserMod._rootNodePlacesView;
		}
		// The removal goes through invokeAndWait on the first model of the view, so this method
		// must not run on the event thread.
		synchronized(rootNode) {
			Enumeration enumeration = vn.children();
			while (enumeration.hasMoreElements()) {
				ViewNode node = (ViewNode)enumeration.nextElement();
				if (!(node instanceof LoadingNode)) {
					continue;
				}
				((LoadingNode)node).stopLoadingLabelThread();
				DefaultTreeModel model;
				if (treeIndex == 1) {
					model = (DefaultTreeModel)_folderBrowserMod._myViewTreeModels.elementAt(0);
				}
				else {
					model = (DefaultTreeModel)_folderBrowserMod._placesViewTreeModels.elementAt(0);
				}
				try {
					SwingUtilities.invokeAndWait(new FolderBrowserMod.RemoveNodeRunnable(model, node));
				}
				catch (Exception x) {
					x.printStackTrace();
				}
				// Only one LoadingNode is handled per call.
				break;
			}
		}
	} // end removeLoadingNode

		
	/**
	  Opens a folder. Called from openNode()
	*/
	protected void openFolder(FolderNode folderNode) {
		// An already expanded folder is not fetched again.
		if (folderNode.isExpanded()) return;
		
		startLoadingNode(folderNode);

		ResourceInfo ri = folderNode._resourceInfo;
		int treeIndex;

		// Tree index follows the folder's server: the local store server means My View, any other
		// server Places.
		if (ri.getCachedServerId().equals(_localRootResourceInfo.getCachedServerId())) {
			treeIndex = 1; // myView
		}
		else {
			treeIndex = 2; // placesView
		}

		// No progress reporter is used for the listing; pbar stays null.
		ProgressReporter pbar = null;
		// The ACL helper carries the readPermForFolder message for this folder's label.
		ACLXcpHelper aclXcpHelper = new ACLXcpHelper(_i18N.getString("readPermForFolder", new String[] { folderNode.getLabel() } ));

		// get the folder's LTOC
		try {
			Vector ltoc = _folderFetcher.getFolderTOC(ri.getCachedServerId(),
			     ri.getResourceId(), "guest", "guest", pbar, aclXcpHelper);
			// The folder is marked expanded only after its listing arrived; the catch resets the
			// flag.
			folderNode.setExpanded(true);
			updateFolder(ltoc, folderNode._id, treeIndex);
			// The LoadingNode goes only after the real children are in.
			removeLoadingNode(folderNode, treeIndex);
		}
		catch (Exception x) {
			folderNode.setExpanded(false);
			try {
				// create the string array
				String[] array = new String[1];
				array[0] = folderNode.getLabel();
				String errorText = _i18N.getString("openFolderErrorText", array);
				showException(_i18N.getString("openFolderErrorTitle"), errorText,
				                                               x, false /*ignore*/);
			}
			catch (Exception y) {}
		
			JTree tree = _folderBrowserWnd.getTree(treeIndex);
			DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

			// Remove the loading node of an empty folder so that the handle
			// will be removed; otherwise just stop it.
			if (ri.getResourceSize() <= 0) {
				removeLoadingNode(folderNode, treeIndex);
			}
			else {
				stopLoadingNode(folderNode);
			}

			ViewNode rootNode = (ViewNode)model.getRoot();
			// A failure on the root of this window's tree destroys the window, as in openPlace;
			// otherwise only the folder is collapsed.
			if (model.getRoot().equals(folderNode)) {
				// destroy the window
				try {
					System.out.println("FBHelper: destroying wnd at line 1127");
					_core.destroyWnd(_folderBrowserWnd);
				}
				catch (Exception y) { y.printStackTrace(); }
			}
			else {
				// collapse the node
				tree.collapsePath(new TreePath(model.getPathToRoot(folderNode)));
			}
		}
		
	} // end openFolder()
	
	/**
	  Opens a resource. Called from openNode()
	*/
	protected void openResource(ResourceNode resourceNode) {

		// handle opening shortcuts that point to a project
		if (resourceNode._resourceInfo.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
		
			// get target MIMETypeRef
			MIMEType targetMTRef = (MIMEType) resourceNode._resourceInfo.get(
			                                     ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
	
			// if target is folder, go to either existing or a
			// new FolderBrowserWnd by firing a NewFolderBrowserWnd event
			if (targetMTRef.getMajorType().equals("x-nlk-project")) {
				// A shortcut to a folder does not open the alias itself: the alias is read for its
				// target ids and a NewFolderBrowserWndEvt asks for a browser window on that
				// target. A shortcut to anything else falls through and is opened like a normal
				// resource.
				try {
					AliasResource alias = _folderFetcher.getAliasResource(
					                 resourceNode._resourceInfo.getCachedServerId(),
					                 resourceNode._resourceInfo.getCachedProjectId(),
					                 resourceNode._resourceInfo.getResourceId());
	
					NewFolderBrowserWndEvt evt = new NewFolderBrowserWndEvt(_folderBrowserMod,
					                                alias.getTargetServerId(),
					                                alias.getTargetProjectId(),
					                                alias.getTargetResourceIdRef());
					EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
					evtSynchronizer.addEventToPost(evt);
					evtSynchronizer.addExpectedReplyEvent(new NewFolderBrowserWndRepEvt());
					evtSynchronizer.setNrExpectedReplies(1);
					evtSynchronizer.setTimeout(-1);
					evtSynchronizer.go(0 /* delay */, 17);
					NewFolderBrowserWndRepEvt repEvt = (NewFolderBrowserWndRepEvt)
					                           evtSynchronizer.getReplyEvent();
	
					// An error carried in the reply is rethrown so the catch below reports it like
					// a local failure.
					if (repEvt._xcp != null) throw repEvt._xcp;
				}
				catch (Exception x) {
					try {
						String[] array = new String[1];
						array[0] = resourceNode._resourceInfo.getResourceName();
						showException(_i18N.getString("openShortcutErrorTitle"),
						              _i18N.getString("openShortcutErrorText", array),
						              x, false /* ignore */);
					}
					catch (Exception y) {}
				}
				
				// Returns after both success and a reported failure.
				return;
			}
		}
	
		// Plain resources, and shortcuts to anything but a folder, open through the name and id
		// based overload.
		ResourceInfo ri = resourceNode._resourceInfo;
		// open the resource attached to the Node
		openResource(ri.getResourceName(),
	               ri.getCachedServerId(), ri.getCachedProjectId(),
	               ri.getResourceId());

	} // end openResource()
	
	/**
	 * Loads a resource through a ResourceReader and asks the viewer side, via
	 * ShowResourceInWnd_ResReaderEvt, to show it, waiting for the ResourceWndShownEvt reply. The
	 * same progress dialog is handed to the reader and the viewer event and is disposed on both
	 * the success and the failure path.
	 */
	protected void openResource(String resourceName, ObjectId serverId, ObjectId projectId,
	                          ObjectId resourceId) {

		// show the progress dialog
		String[] array = new String[1]; 
		array[0] = resourceName;
		String openString = _i18N.getString("loadingResource", array);
		// The dialog is created without a cancel option, so loading cannot be aborted from it.
		CoreProgressDialog pbar = new CoreProgressDialog(_i18N.getString("openResource"),
		                        openString, "", 1, _folderBrowserWnd,
		                        false /*canCancel*/);
		pbar.showDialog(1, true /*delay*/, 1);

		try {
			ResourceReader reader = getResourceReader(serverId, projectId,
			                                          resourceId, pbar);
		
			// open the ResourceReader
			ShowResourceInWnd_ResReaderEvt srirEvt =
			        new ShowResourceInWnd_ResReaderEvt(_folderBrowserMod);
			srirEvt.resReader = reader;
			srirEvt.viewHints = "FolderBrowser";
			srirEvt.progressReporter = pbar;
			EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
			evtSynchronizer.addEventToPost(srirEvt);
			evtSynchronizer.addExpectedReplyEvent(new ResourceWndShownEvt());
			evtSynchronizer.setNrExpectedReplies(1);
			evtSynchronizer.setTimeout(-1);
			evtSynchronizer.go(0 /* delay */, 17);
			ResourceWndShownEvt wndEvt = (ResourceWndShownEvt) evtSynchronizer.getReplyEvent();
		
			// An error carried in the reply is rethrown so the catch reports it.
			if (wndEvt._xcp != null) throw wndEvt._xcp;
		}
		catch (Exception x) {
			// The dialog is disposed before the error is shown.
			pbar.dispose();
			
			try {
				showException(_i18N.getString("openResourceErrorTitle"),
				                       _i18N.getString("openResourceErrorText", array),
				                       x, false /* ignore */);
			}
			catch (Exception y) {}
			
			return;
		}
		
		// close the progress dialog
		pbar.dispose();
		
	} // end of openResource()
	
	/**
	  Returns a reference to a file containing the source of a resource.
	  If the resource is a folder the folder's contents will be under a
	  temp dir, which will be returned.
	  
	   @param id  ViewNode id of the resource.
	   @param deleteOnExit  If true, a local file is copied to a temp file
		                that is deleted automatically upon program exit.
	*/
	protected File getFileRef(ObjectId id, boolean deleteOnExit) throws Exception {
		// Delegates with an empty extra path, so files land directly in the temp directory.
		return getFileRef(id, deleteOnExit, "");
	} // end getFileRef()

	/**
	 * Produces a local File for the node with view id id. For an http URL a resource is downloaded
	 * into the temp directory below extraPath, named from its resource name plus the extension for
	 * its MIME type. A folder becomes a new subdirectory filled by recursive calls on each child,
	 * with extraPath growing one component per level. Other URLs name a local file, returned as it
	 * is or, with deleteOnExit, copied into the temp directory first. Example: folder Maps holding
	 * Intro on http gives tmp/Maps/ containing Intro with its extension.
	 */
	protected File getFileRef(ObjectId id, boolean deleteOnExit, String extraPath) throws Exception {
		//get tmpdir
		String tmpDir = System.getProperty("java.io.tmpdir");
		// Guarantees a trailing separator so tmpDir plus a name forms a valid path.
		if (!tmpDir.endsWith(File.separator)) tmpDir += File.separator;
		
		// get the file's ViewNode
		ViewNode vn = getViewNode(id);
		
		// get the URL and associated file name
		URL url = getURLToResource(id);
		// The URL comes from a ResourceReader for the node's resource; its file part is the local
		// path used by the non-http branch.
		String fileName = url.getFile();
		
		// copy the file to a temp file
		if (url.getProtocol().equals("http")) {
			
			// if the parameter node is a ResourceNode
			if (vn instanceof ResourceNode) {
				// get the resource's info
				ResourceInfo ri = ((ResourceNode)vn)._resourceInfo;
				// create a filename consisting of the label and file extension
				String tmpFile = ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef());
				// Rejects names with separators or dot components, so the temp file cannot end up
				// outside tmpDir plus extraPath.
				checkFileName(tmpFile);
				// read the file into a temp file
				ResourceReader reader = getResourceReader(ri.getCachedServerId(),
				                                   ri.getCachedProjectId(),
				                                   ri.getResourceId(), null);
				// The reader writes the resource content to the given path.
				reader.readResource(tmpDir + extraPath + tmpFile);
				// instance the File object
				File f = new File(tmpDir + extraPath + tmpFile);
				// Downloaded files are marked for deletion at program exit on this path.
				f.deleteOnExit();
				return f;
			}
			
			// if the parameter node is a FolderNode
			else if (vn instanceof FolderNode) {
				// create the subdirectory
				checkFileName(vn.getLabel());
				// subPath always ends with a separator, so child names can be appended directly.
				String subPath = extraPath + vn.getLabel() + File.separator;
				File f = new File(tmpDir + subPath);
				// mkdir fails when the directory already exists or its parent is missing, which
				// becomes an IOException below.
				if (f.mkdir()) {
					// copy each resource
					for (int i=0; i < vn.getChildCount(); i++) {
						ViewNode child = (ViewNode)vn.getChildAt(i);
						// Only the children currently present under the node in the view are
						// exported; recursing with subPath places each inside the new directory.
						getFileRef(child.getId(), deleteOnExit, subPath);
					}
					return f;
				}
				else {
					throw new IOException("FBHelper::getFileRef:File.mkdir() failed");
				}
			}
			// vn is not a resource or folder
			else {
				throw new InvalidNodeXcp("FBHelper::getFileRef:ViewNode not folder or resource");
			}
		}
		
		// open a reference to the file
		else {
			// For a non-http URL the file part is used as a local path.
			File f = new File(fileName);
			
			// if deleteOnExit is true, copy file and delete when exiting
			if (deleteOnExit) {
				// The temp copy goes to tmpDir with the source file's own name.
				String tmpFileName = tmpDir + f.getName();
				File tmp = new File(tmpFileName);
						
				// now copy the file and delete on exit
				CopyDelete.copyFile(f, tmp, true, null);
				tmp.deleteOnExit();
				return tmp;
			}
				
			// Without deleteOnExit the caller gets the original local file itself.
			return f;  // return a reference to a local file
		}
			
	} // end getFileRef()

	/**
	  Makes sure a resource or folder name is a single path component.
	*/
	private static void checkFileName(String name) throws IOException {
		// Rejects null, names containing '/' or the platform separator, '.' and '..', and anything
		// File still sees as having a parent. Example: Maps passes, while a/b and .. throw an
		// IOException.
		if (name == null || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
		        || name.equals(".") || name.equals("..") || new File(name).getParent() != null) {
			throw new IOException("FBHelper::getFileRef:invalid file name: " + name);
		}
	}

	/**
	   Opens the node whose expansion triggered the event.
	*/
	protected void handleNodeExpanded(TreeExpansionEvent nodeExpandedEvt) {
		// The last component of the expansion event's path is the node that was expanded.
		ViewNode node = (ViewNode)nodeExpandedEvt.getPath().getLastPathComponent();
		openNode(node);
		
	} // end handleNodeExpanded()
	
	/** 
	   Returns a reference to the ViewNode with the given id.
		
	   @param id ObjectId of the ViewNode
	*/
	protected ViewNode getViewNode(ObjectId id) {
		return _folderBrowserMod.getViewNode(id);
		
	} // end getViewNode
	
	/**
	   Publishes a folder to a given folder on the given repository server.
	*/
	protected ExtDate publishFolder(ResourceInfo sourceFolderRI, 
	       ExtHashtable extIdMap, ObjectId serverId, ObjectId projectId, 
	       String parentPath, CoreProgressDialog pbar) throws Exception {
		
		// get the contents of the remote directory
		Vector destToc = null;
	
		// Publishes sourceFolderRI into the folder projectId on serverId. extIdMap maps source
		// resource ids, as strings, to ids of earlier published copies; it is turned into an
		// ObjectId-keyed table, updated by the recursive publishFolder, then written back with
		// ObjectId keys. Returns that call's ExtDate, or null when the destination listing cannot
		// be read.
		try {
			destToc = _folderFetcher.getFolderTOC(serverId, projectId,
		                       "guest", "guest", pbar);
		}
		catch (Exception x) {
			// create the string array to hold the parent path
			String[] array = new String[1];
			array[0] = parentPath;
			String text = _i18N.getString("errorGettingDestFolderContentsTxt", array);
			showException(_i18N.getString("publishErrorTitle"), text, x, false);
			return null;
		}
		
		// existing destination resources by ObjectId
		Hashtable destTocById = new Hashtable(destToc.size());
		for (int i=0; i < destToc.size(); i++) {
			ResourceInfo child = (ResourceInfo)destToc.elementAt(i);
			destTocById.put(child.getResourceId(), child);
		}
		
		// convert keys in extIdMap from String to ObjectId
		Hashtable publishedIds = new Hashtable(extIdMap.size());
		Enumeration enumeration = extIdMap.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			System.out.println("extIdMap value = "+extIdMap.get(key).getClass().toString());
			// new ObjectId(key) rebuilds the id from its string form; values are carried over
			// unchanged.
			publishedIds.put(new ObjectId(key), extIdMap.get(key));
		}
		
		Hashtable delayedCMaps = new Hashtable();
		Hashtable publishedNames = new Hashtable();
		Hashtable delayedShortcuts = new Hashtable();

		// Shared tables start empty: queued cmaps, names of published folders and queued shortcuts
		// are filled during the walk and consumed by the top-level call's final steps.
		ExtDate extDate = publishFolder(sourceFolderRI, publishedIds,  serverId, 
			       projectId, destTocById, parentPath, 
		            pbar, delayedCMaps, publishedNames, delayedShortcuts, false);

		// rebuild extIdMap
		extIdMap.clear();
		enumeration = publishedIds.keys();
		while (enumeration.hasMoreElements()) {
			ObjectId key = (ObjectId)enumeration.nextElement();
			extIdMap.put(key, publishedIds.get(key));
		}
		return extDate;

	} // end publishFolder

	/**
	 * Set by the top-level recursive call and read by the moved-copy check of every level, so one
	 * helper runs only one publish at a time.
	 */
	private ObjectId publishedFolderId; // the destination folder of the top-level publish

	/**
	 * Recursive worker that publishes one folder level. It creates or updates the destination
	 * folder, then for each source child either recurses into subfolders or decides whether the
	 * published copy is new, moved, changed or up to date. Cmaps and shortcuts that need a save
	 * are only queued in delayedCMaps and delayedShortcuts. Only the top-level call (isSubfolder
	 * false) copies the queued items and rewrites folder references, after the whole tree has been
	 * walked. publishedIds maps source ids to published ids and grows as copies are made.
	 */
	private ExtDate publishFolder(ResourceInfo sourceFolderRI, 
	       Hashtable publishedIds,  ObjectId destServerId, 
	       ObjectId destFolderId, Map destTocById,
		    String parentPath,  CoreProgressDialog pbar,
		    Hashtable delayedCMaps, Hashtable publishedNames, 
		    Hashtable delayedShortcuts, boolean isSubfolder) throws Exception {
				    
		// make sure the source ResourceInfo is a folder
		if (!sourceFolderRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
			// A non-folder source publishes nothing and returns null.
			System.out.println("FBHelper::publishFolder:sourceFolderRI is not a folder!");
			return null;
		}
	  
		// for the top-level folder, map the source's parent to the destination folder
		if (!isSubfolder) {
			// The source folder's parent now maps to the destination, so lookups of that parent id
			// in publishedIds, such as the root map KM project id below, yield the destination
			// folder.
			publishedIds.put(sourceFolderRI.getCachedProjectId(), destFolderId);
			publishedFolderId = destFolderId;
		}
	
		// check to see if this folder has been published before
		ObjectId destFolderId2 = (ObjectId)publishedIds.get(sourceFolderRI.getResourceId());
		ResourceInfo destFolderRI;
		
		// relPath only feeds progress and error messages, e.g. parentPath /Pub and folder Maps
		// give /Pub, a separator and Maps.
		String relPath = parentPath + File.separator + sourceFolderRI.getResourceName();
		
		System.out.print("PUBLISH: folder " + sourceFolderRI.getResourceName());
		
		// folder hasn't been published, so create it
		if (destFolderId2 == null) {
			System.out.println(" has not been published before, so creating...");
			if (pbar != null) {
				String[] array = new String[1];
				array[0] = relPath;
				pbar.updateLowerMessage(_i18N.getString("createFolder", array));
			}
			// The minor type x-nlk-knowledgemodel is carried over so the new folder is created as
			// the same kind.
			boolean isKnowledgeModel = sourceFolderRI.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");
			try {
				destFolderRI = createFolder(sourceFolderRI.getResourceName(),
				                     sourceFolderRI.getResourceDescription(),
				                     sourceFolderRI.getKeywords(), isKnowledgeModel,
				                     destServerId, destFolderId);
				// add an entry to the hashtable of published resources
				publishedNames.put(new PidRid(sourceFolderRI.getCachedProjectId(),
				                                        sourceFolderRI.getResourceId()), 
				                                        sourceFolderRI.getResourceName());
				publishedIds.put(sourceFolderRI.getResourceId(),
				                                        destFolderRI.getResourceId());
	
			}
			catch (Exception x) {
				String[] array = new String[1];
				array[0] = relPath;
				String text = _i18N.getString("errorCreatingFolderTxt", array);
				// isSubfolder serves as the multiple flag, so errors inside subfolders offer
				// Continue and Cancel while a top-level failure only offers OK.
				showException(_i18N.getString("publishErrorTitle"), text, x, isSubfolder);
				return null;
			}
			
		}
		else {
			System.out.print(" has been published before ");

			// find the destination ResourceInfo
			destFolderRI = (ResourceInfo)destTocById.get(destFolderId2);
			// A null lookup means the earlier copy is no longer in the destination folder; it is
			// created again in the else branch.
			if (destFolderRI != null) {
				
				// add an entry to the hashtable of published resources
				publishedNames.put(new PidRid(sourceFolderRI.getCachedProjectId(),
				                                        sourceFolderRI.getResourceId()), 
				                                        sourceFolderRI.getResourceName());
				
			    // Name, MIME type, description and keywords are compared; a full match skips the
			    // update request.
			    if (sourceFolderRI.getResourceName().equals(destFolderRI.getResourceName()) &&
			            sourceFolderRI.getResourceMIMETypeRef().equals(destFolderRI.getResourceMIMETypeRef()) &&
			            sourceFolderRI.getResourceDescription().equals(destFolderRI.getResourceDescription()) &&
				        sourceFolderRI.getKeywords().equals(destFolderRI.getKeywords())) {
				    System.out.println("and does not need to be updated");
				}
				else {
					System.out.print("but needs to be updated...");
					
					// set relevant values in the published folder's ResourceInfo
					destFolderRI.setResourceName(sourceFolderRI.getResourceName());
					destFolderRI.setResourceMIMETypeRef(sourceFolderRI.getResourceMIMETypeRef());
					destFolderRI.setResourceDescription(sourceFolderRI.getResourceDescription());
					destFolderRI.setKeywords(sourceFolderRI.getKeywords());
					
					if (pbar != null) {
						String[] array = new String[1];
						array[0] = relPath;
						pbar.updateLowerMessage(_i18N.getString("updateFolder", array));
					}
					try {
						// The update targets destFolderId2 within destFolderId; a failure is
						// reported but publishing continues into the existing folder.
						setResourceInfo(destServerId, destFolderId, destFolderId2, destFolderRI);
					}
					catch (Exception x) {
						String[] array = new String[1];
						array[0] = relPath;
						String text = _i18N.getString("errorUpdatingFolderTxt", array);
						showException(_i18N.getString("publishErrorTitle"), text, x, isSubfolder);
					}
				}
			}
			else {
				System.out.print("but no longer exists, so creating...");
				if (pbar != null) {
					String[] array = new String[1];
					array[0] = relPath;
					pbar.updateLowerMessage(_i18N.getString("createFolder", array));
				}
				boolean isKnowledgeModel = sourceFolderRI.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");
				try {
					destFolderRI = createFolder(sourceFolderRI.getResourceName(),
					                     sourceFolderRI.getResourceDescription(),
					                     sourceFolderRI.getKeywords(), isKnowledgeModel,
					                     destServerId, destFolderId);
					// add an entry to the hashtable of published resources
					publishedNames.put(new PidRid(sourceFolderRI.getCachedProjectId(),
					                                        sourceFolderRI.getResourceId()), 
					                                        sourceFolderRI.getResourceName());
					publishedIds.put(sourceFolderRI.getResourceId(),
					                                        destFolderRI.getResourceId());
		
				}
				catch (Exception x) {
					String[] array = new String[1];
					array[0] = relPath;
					String text = _i18N.getString("errorCreatingFolderTxt", array);
					showException(_i18N.getString("publishErrorTitle"), text, x, isSubfolder);
					return null;
				}
			}
		}
		
		// get the contents of the source folder
		Vector sourceToc = null;
		try {
			// The source listing uses the source's own server. A failure ends this level with
			// null, while a parent level's loop carries on with its next child.
			sourceToc = _folderFetcher.getFolderTOC(sourceFolderRI.getCachedServerId(),
			             sourceFolderRI.getResourceId(), "guest", "guest", pbar);
		}
		catch (Exception x) {
			String[] array = new String[1];
			array[0] = sourceFolderRI.getResourceName();
			String text = _i18N.getString("errorGettingSourceFolderContentsTxt", array);
			showException(_i18N.getString("publishErrorTitle"), text, x, isSubfolder);
			return null;
		}
	
		// get the contents of the destination folder
		Vector publishedFolderToc = null;
		try {
			System.out.println("PUBLISH: ************");
			System.out.println("destFolder name = "+destFolderRI.getResourceName());
			publishedFolderToc = _folderFetcher.getFolderTOC(destFolderRI.getCachedServerId(),
			              destFolderRI.getResourceId(), "guest", "guest", pbar);
		}
		catch (Exception x) {
			String[] array = new String[1];
			array[0] = relPath;
			String text = _i18N.getString("errorGettingDestFolderContentsTxt", array);
			showException(_i18N.getString("publishErrorTitle"), text, x, isSubfolder);
			return null;
		}
		// Published children indexed by id for the per-resource checks below.
		Hashtable children2ById = new Hashtable();
		for (int i=0; i < publishedFolderToc.size(); i++) {
			ResourceInfo child2 = (ResourceInfo)publishedFolderToc.elementAt(i);
			children2ById.put(child2.getResourceId(), child2);
		}

		for (int i=0; i < sourceToc.size(); i++) {
			ResourceInfo childRI = (ResourceInfo)sourceToc.elementAt(i);
			// subfolders are published recursively
			if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
				// Subfolders publish into the destination folder just resolved, with its listing
				// as their lookup table; their return values are not used.
				publishFolder( childRI, publishedIds, 
					      destFolderRI.getCachedServerId(),  destFolderRI.getResourceId(), 
					      children2ById, relPath, pbar, delayedCMaps, publishedNames, delayedShortcuts, true);
			}
			// a resource, so see if it needs to be updated
			else {
				System.out.print("PUBLISH: resource "+childRI.getResourceName());
			
				// relPath2 appends name and file extension, e.g. /Pub/Maps with Notes gives
				// /Pub/Maps, a separator, Notes and its extension.
				String relPath2 = relPath + File.separator + childRI.getResourceName() + 
				              MIMETypeFileInfoMapper.getFileExtension(childRI.getResourceMIMETypeRef());
				// check to see if the resource has already been published
				ObjectId child2Id = (ObjectId)publishedIds.get(childRI.getResourceId());
				boolean publishChildResource = false;
				if (child2Id == null) {
					System.out.print(" has not been published before, saving...");
					publishChildResource = true;
				}
				else {
					System.out.print(" has been published before ");
					ResourceInfo child2RI = (ResourceInfo)children2ById.get(child2Id);
					// the published copy is not in the destination folder, so check
					// whether it has been moved
					if (child2RI == null) {
						// The copy's parent chain is fetched. A parent that is itself a published
						// folder, other than the top destination, means the copy moved within the
						// published tree and is moved back; otherwise a new copy is saved.
						boolean is_moved = false; // is the copy moved within the published folders?
						try {
							Vector parentResourceInfos = _folderFetcher.getParentResourceInfos(destServerId, 
							                null, child2Id);

							Iterator itr = parentResourceInfos.iterator();
							// skip the first (itself)
							if (itr.hasNext()) itr.next();
							while(itr.hasNext()) {
								Object o = itr.next();
								if (!(o instanceof ResourceInfo)) continue;
								ObjectId parentID = ((ResourceInfo)o).getResourceId();
								if (!parentID.equals(publishedFolderId) && publishedIds.contains(parentID)) {
									is_moved = true;
									break;
								}
							}
							
							if (is_moved) {
								System.out.print("but has moved within the KM, so moving... ");
							}
							else {								
								System.out.print("but has moved outside the KM, so saving a new copy");
								publishChildResource = true;
							}
						}
						catch (Exception x) {
							// the published copy no longer exists
							if (x instanceof ResioXcp && ((ResioXcp) x).getCode() == 39) {
								System.out.print("but no longer exists, saving...");
								publishChildResource = true;
							}
							else {
								String[] array = new String[1];
								array[0] = relPath2;
								String text = _i18N.getString("errorUpdatingResourceTxt", array);
								// Continue and Cancel are offered while more source children
								// remain or inside a subfolder; the last top-level child only
								// offers OK.
								showException(_i18N.getString("publishErrorTitle"),
												   text, x, (i+1 < sourceToc.size() || isSubfolder));
								continue; /* goes to next source file */
							}
						}
						
						if (is_moved) {
							// move the published copy into the destination folder
							MoveResourceEvt evt = new MoveResourceEvt(_folderBrowserMod,
				                                    destServerId,
				                                    null,
				                                    child2Id, "guest", "guest",
				                                    destFolderRI.getResourceId(), 
				                                    "guest", "guest", true, null);
							try {
								// The part after the last separator and the part before it become
								// the name and folder path shown by moveResource's duplicate name
								// prompt.
								int index = relPath2.lastIndexOf(File.separator);
								String oldFolderPath = relPath2.substring(0, index);
								// multiple false, so a name clash offers only Yes and No.
								child2RI = moveResource(evt, relPath2.substring(index + 1), oldFolderPath, false);
							}
							catch (Exception x) {
								String[] array = new String[1];
								array[0] = relPath2;
								String text = _i18N.getString("errorUpdatingResourceTxt", array);
								showException(_i18N.getString("publishErrorTitle"),
												   text, x, (i+1 < sourceToc.size() || isSubfolder));
								continue; /* goes to next source file */
							}
						}
					}
					
					if (child2RI != null) {
						publishedFolderToc.removeElement(child2RI);

						ResourceInfo childRI2 = childRI;
						
						// When the source is a shortcut but its published copy is not, the
						// shortcut was published as its target, so the target's info is compared;
						// a missing added time and a negative size are taken from the published
						// copy.
						if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias") &&
								!child2RI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
							childRI2 = resolveAliasResourceIfNeeded(childRI, destFolderRI.getCachedServerId() );
							if (childRI2.getTimeResourceAddedRef() == null) {
								childRI2.setTimeResourceAddedRef(child2RI.getTimeResourceAddedRef());
							}
							if (childRI2.getResourceSize() < 0) {
								childRI2.setResourceSize(child2RI.getResourceSize());
							}
						}

						// compare the timeResourceModified values
						if (!childRI2.getTimeResourceModifiedRef().equals(child2RI.getTimeResourceModifiedRef())) {
							System.out.print("but has been changed, saving...");
							publishChildResource = true;
						}
						else {
							// timeResourceModified values are the same, so check
							// the remaining values
							boolean updateResourceInfo = false;
							ResourceReference newRootMapKM = null;
							if (!childRI2.getResourceName().equals(child2RI.getResourceName()) ||
							        !childRI2.getResourceMIMETypeRef().equals(child2RI.getResourceMIMETypeRef()) ||
		    	    			     !childRI2.getResourceDescription().equals(child2RI.getResourceDescription()) ||
							     !childRI2.getKeywords().equals(child2RI.getKeywords()) ) 
								updateResourceInfo = true;
		
							// For cmaps, author, organization and email are compared only when the
							// source has an author; the root map KM reference is checked in any
							// case.
							if (!updateResourceInfo &&  childRI2.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
								String author2 = (String) childRI2.get(ResourceInfo.CMAP_AUTHOR_KEY);
								if (author2 != null) {
									String organization2 = (String)childRI2.get(ResourceInfo.CMAP_ORGANIZATION_KEY);
									String email2 = (String)childRI2.get(ResourceInfo.CMAP_EMAIL_KEY);
									
									String publishedAuthor = (String)child2RI.get(ResourceInfo.CMAP_AUTHOR_KEY);
									String publishedOrganization = (String)child2RI.get(ResourceInfo.CMAP_ORGANIZATION_KEY);
									String publishedEmail = (String)child2RI.get(ResourceInfo.CMAP_EMAIL_KEY);
									
									if (!author2.equals(publishedAuthor) || !organization2.equals(publishedOrganization) || !email2.equals(publishedEmail)) {
										updateResourceInfo = true;
									}
								}
								
								ResourceReference rootMapKM2 = (ResourceReference) childRI2.get("rootMapKMRef");
								ResourceReference publishedRootMapKM = (ResourceReference) child2RI.get("rootMapKMRef");
								if (rootMapKM2 == null) {
									if (publishedRootMapKM != null) {
										updateResourceInfo = true;
									}
								}
								else {
									// The source map's root map KM ids are translated through
									// publishedIds; ids not yet published translate to null.
									ObjectId newRootMapKMId = (ObjectId) publishedIds.get(rootMapKM2.getResourceId());
									ObjectId newRootMapKMPId = (ObjectId) publishedIds.get(rootMapKM2.getProjectId());

									// Without a published reference, any source reference counts
									// as a change.
									boolean rootKMchanged = true;
									// is this different than the old one?
									if (publishedRootMapKM != null) {
										rootKMchanged = !publishedRootMapKM.getResourceId().equals(newRootMapKMId) ;
									}

									if (rootKMchanged) {
										updateResourceInfo = true;
										// The new reference points at the destination server with
										// the translated project and resource ids.
										newRootMapKM = new ResourceReference(destServerId, newRootMapKMPId, newRootMapKMId);
									}
								}
							}
	
							// handle updated ResourceInfo objects
							if (updateResourceInfo) {
								System.out.println("but RI has changed, setting");
								if (pbar != null) {
									String[] array = new String[1];
									array[0] = relPath2;
									pbar.updateLowerMessage(_i18N.getString("updateResource", array));
								}
								try {
									// The clone takes the published copy's resource id through
									// setNewResourceId before being sent to that copy.
									ResourceInfo _ri = CopyUtils.cloneResourceInfoForCopy(childRI2);
									_ri.setNewResourceId(child2RI.getResourceId());
									if (newRootMapKM != null) {
										_ri.put("rootMapKMRef", newRootMapKM);
									}

									setResourceInfo(child2RI.getCachedServerId(),
									     child2RI.getCachedProjectId(),
									     child2RI.getResourceId(),
									     _ri);
								}
								catch (Exception x) {
									String[] array = new String[1];
									array[0] = relPath2;
									String text = _i18N.getString("errorUpdatingResourceTxt", array);
									showException(_i18N.getString("publishErrorTitle"),
													   text, x, (i+1 < sourceToc.size() || isSubfolder));
									continue; /* goes to next source file */
								}
							}
							else {
								System.out.println("and has not changed");
							}
						} // end of else timeResourceModified values are the same
					} // end of RI update
				} // end of check for already published
				
				// Cmaps and shortcuts are queued under the source folder id and resource id, with
				// their name and relPath, and are copied by the top-level call once all plain
				// resources have published ids their links can point at.
				if (publishChildResource) {
					// cmaps and shortcuts are published after all other resources
					if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
						System.out.println("delayed because it's a cmap");
						PidRid cmapId = new PidRid(sourceFolderRI.getResourceId(), 
						                        childRI.getResourceId());
						delayedCMaps.put(cmapId, new NameAndPath(childRI.getResourceName(), relPath));
					}
					else if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
						System.out.println("delayed because it's a shortcut");
						PidRid cmapId = new PidRid(sourceFolderRI.getResourceId(), 
						                        childRI.getResourceId());
						delayedShortcuts.put(cmapId, new NameAndPath(childRI.getResourceName(), relPath));
					}
					else {
						// prepare to copy the source resource
						if (pbar != null) {
							String[] array = new String[1];
							array[0] = relPath2;
							pbar.updateLowerMessage(_i18N.getString("saveResource", array));
						}
	           		 							 
						// Plain resources are copied right away with the overwrite flag set and
						// multiple false.
						ResourceInfo ri2 = CopyUtils.cloneResourceInfoForCopy(childRI);
						CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod, 
								   childRI.getCachedServerId(),
								   childRI.getCachedProjectId(),
								   childRI.getResourceId(), "guest", "guest",
								   destFolderRI.getCachedServerId(),
								   destFolderRI.getResourceId(),
								   ri2, "guest", "guest", true, pbar);
	           		 							 
						try {
							// add an entry to the hashtable of published resources
							ResourceInfo pubChild = copyResource(crEvt, "", false);
							// Recording source id to copy id lets the cmap and shortcut passes
							// redirect references to the published copy.
							publishedIds.put(childRI.getResourceId(), 
							          pubChild.getResourceId());
							
						}
						catch (Exception x) {
							String[] array = new String[1];
							array[0] = relPath2;
							String text = _i18N.getString("errorSavingResourceTxt", array);
							showException(_i18N.getString("publishErrorTitle"),
											   text, x, (i+1 < sourceToc.size() || isSubfolder));
						}
					}
				} // end of saving source resource
			} // end of branch for resources
		} // end of children loop
		
		// if the source node is not being published recursively, delayed
		// cmaps and shortcuts can be published and fixed here, using either
		// existing or just published resources
		if (!isSubfolder) {
			// Order matters. Shortcuts run first, and those pointing at cmaps queued in this
			// publish land in delayedShortcuts2. The cmaps run next, then those delayed shortcuts,
			// now that the cmaps have ids, and finally the folder references. All of these steps
			// overwrite existing copies.
			Hashtable delayedShortcuts2 = new Hashtable();
			fixAndCopyShortcuts(delayedShortcuts, delayedCMaps,
			        new Hashtable(), delayedShortcuts2, publishedIds,
			        sourceFolderRI.getCachedServerId(),
			        destServerId, destFolderId, true, pbar);

			fixAndCopyCMaps(delayedCMaps, publishedIds,
			        sourceFolderRI.getCachedServerId(), destServerId,
			        destFolderId, true, pbar);
                    
            // handle shortcuts pointing to cmaps
            fixAndCopyShortcuts(delayedShortcuts2, new Hashtable(),
                    new Hashtable(), new Hashtable(), publishedIds,
			        sourceFolderRI.getCachedServerId(),
			        destServerId, destFolderId, true, pbar);

			// fix up folder references
			fixFolderRefs(publishedNames, publishedIds, sourceFolderRI.getCachedServerId(),
			        destServerId, destFolderId, pbar);
		} // end of cleanup code
    
		// A completed level returns a new ExtDate, while failures return null; only the top-level
		// result reaches the public method.
		return new ExtDate();
		
	} // end publishFolder()
	
	/**
	 * Display name and destination path of a queued cmap or shortcut. The name is the one the copy
	 * will get, which may be a copy-of name.
	 */
	private class NameAndPath {
		public String _name;
		public String _path;
		
		public NameAndPath(String name, String path) {
			_name = name;
			_path = path;
		}
		
	} // end private class NameAndPath
	
	/**
	  Copies a list of ViewNode's to a given folder on the given
	  repository server.
	*/
	protected Hashtable copyNodes(Vector nodes, ResourceInfo destRI, String destPath, boolean multiple, CoreProgressDialog pbar) throws Exception {

	  // Copies each node into destRI in two phases: newCopyResource copies folders and plain
	  // resources at once and queues cmaps and shortcuts, then the shortcut, cmap and folder
	  // reference passes copy those with rewritten references. The returned table maps source
	  // PidRids to display names. A folder is named only when everything under it was copied;
	  // otherwise its individually copied contents are listed.
	  Hashtable delayedCMaps = new Hashtable();
	  Hashtable createdFolderIds = new Hashtable();
	  Hashtable pastedIds = new Hashtable();
	  Hashtable pastedNames = new Hashtable();
	  Hashtable folderNames = new Hashtable();
	  Hashtable delayedShortcuts = new Hashtable();
	  
	  // Yes to All answers from an earlier operation must not carry over, so both flags are
	  // cleared here and again after the passes.
	  _overwriteYesToAll = false;
	  _mergeFolderYesToAll = false;
	  
	  ObjectId sourceServerId = null;
	  // A single selected node counts as a single paste for the top-level prompts; recursion into
	  // folders always passes true.
	  boolean multiplePaste = (nodes.size() > 1);
		
		for(int i=0; i < nodes.size(); i++) {
			
			ViewNode source = (ViewNode)nodes.elementAt(i);
			
			ResourceInfo sourceRI;
			if (source instanceof FolderNode) {
				sourceRI = ((FolderNode)source).getResourceInfo();
			}
			else {
				sourceRI = ((ResourceNode)source).getResourceInfo();
			}
			
			if (i == 0) {
				// The first node's server is used as the source server when the queued shortcuts
				// and cmaps are read later.
				sourceServerId = sourceRI.getCachedServerId();
			}
			
			// copy the node
			pastedNames.putAll(newCopyResource(sourceRI, destRI.getCachedServerId(), 
			            destRI.getResourceId(), destPath, delayedCMaps,
			            pastedIds, new Vector() /*createdFolderIds*/,
			            new Hashtable() /*failedIds*/, createdFolderIds, folderNames,
			            delayedShortcuts, pbar, multiple, multiplePaste));
		}

		// fixedShortcuts receives shortcuts replaced by their cmap targets; fixedShortcutTargets
		// receives shortcuts to cmaps of this copy, which are handled after the cmaps.
		Hashtable fixedShortcuts = new Hashtable();
		Hashtable fixedShortcutTargets = new Hashtable();
		Hashtable fixedShortcuts2 = fixAndCopyShortcuts(delayedShortcuts,
			       delayedCMaps, fixedShortcuts, fixedShortcutTargets,
			       pastedIds, sourceServerId, destRI.getCachedServerId(),
			        destRI.getResourceId(), false /* overwrite */, pbar);
			                                
		Hashtable fixedCMaps = fixAndCopyCMaps(delayedCMaps, pastedIds,
			        sourceServerId, destRI.getCachedServerId(), destRI.getResourceId(), false, pbar);

		// handle shortcuts pointing to cmaps
		Hashtable fixedShortcuts3 = fixAndCopyShortcuts(fixedShortcutTargets,
			       new Hashtable(), new Hashtable(), new Hashtable(), pastedIds, 
			       sourceServerId,  destRI.getCachedServerId(), destRI.getResourceId(), false, pbar);
		// Names from both shortcut passes are merged.
		fixedShortcuts2.putAll(fixedShortcuts3);

		// cmaps copied in place of shortcuts are recorded under the shortcut's key
		Iterator itr = fixedShortcuts.keySet().iterator();
		// fixedShortcuts maps a shortcut's PidRid to the key under which its target cmap was
		// queued; moving the cmap's name to the shortcut's key makes the result refer to the
		// source shortcut.
		while (itr.hasNext()) {
			PidRid key = (PidRid) itr.next();
			PidRid value = (PidRid) fixedShortcuts.get(key);
			if (fixedCMaps.containsKey(value)) {
				fixedCMaps.put(key, fixedCMaps.remove(value));				
			}
		}
		
		_overwriteYesToAll = false;
		_mergeFolderYesToAll = false;
		// Combined names of every cmap and shortcut actually copied.
		Hashtable fixedCMapsShortcuts = new Hashtable(fixedShortcuts2);
		fixedCMapsShortcuts.putAll(fixedCMaps);
			
		// Update the pastedNames hashtable to refer to individually copied
		// resources instead of the folders that contain delayed items that
		// were not copied.
		Hashtable remainingShortcutsCMaps = new Hashtable(delayedShortcuts);
		remainingShortcutsCMaps.putAll(delayedCMaps);
		
		Iterator iterator = fixedCMapsShortcuts.keySet().iterator();
		while (iterator.hasNext()) {
			PidRid ids = (PidRid)iterator.next();
			// the resource is outside of a created folder
			if (!createdFolderIds.containsKey(ids._pid)) {
				// Items inside a folder created by this copy are already covered by that folder's
				// entry, so only items outside such folders are added individually.
				pastedNames.put(ids, (String)fixedCMapsShortcuts.get(ids));
			}
			remainingShortcutsCMaps.remove(ids);
		}

		// For each queued item that was not copied, the chain of created folders containing it is
		// walked upward through CopiedFolderInfo._pid.
		iterator = remainingShortcutsCMaps.keySet().iterator();
		while (iterator.hasNext()) {
			PidRid child = (PidRid)iterator.next();
			Vector pidPidRids = new Vector();
			ObjectId parentId;
			// collect the created folders containing child
			for (ObjectId current = child._pid; createdFolderIds.containsKey(current); current = parentId) {
				parentId = ((CopiedFolderInfo)createdFolderIds.get(current))._pid;
				pidPidRids.addElement(new PidRid(parentId, current));
			}
			int size = pidPidRids.size();
			// From the outermost folder inward, each folder's entry is replaced by its contents'
			// entries, so no folder holding the failed item is reported as fully copied. Example:
			// a failed map in Sub inside Top replaces Top by its children, then Sub by its
			// children.
			for (int i=size-1; i >= 0; i--) {
				PidRid parentPidRid = (PidRid)pidPidRids.elementAt(i);
				Hashtable pidRids = ((CopiedFolderInfo)createdFolderIds.get(parentPidRid._rid))._tocPidRids;
				pastedNames.remove(parentPidRid);
				pastedNames.putAll(pidRids);
			}
		}


		// fix up folder references and root map KM references
		fixFolderRefs(folderNames, pastedIds, sourceServerId, destRI.getCachedServerId(),
			        destRI.getResourceId(), pbar);
		// These names feed moveNodes, which deletes the sources the keys identify.
		return pastedNames;
	  
	} // end copyNodes()

	/**
	  Convenience class for storing source ResourceInfo keys
	*/
	private class PidRid {
		public ObjectId _pid;
		public ObjectId _rid;
		
		public PidRid(ObjectId pid, ObjectId rid) {
			_pid = pid;
			_rid = rid;
		}
		
		/**
		 * Two PidRids are equal when both parent and resource ids match.
		 */
		public boolean equals(Object obj) {
			if (!(obj instanceof PidRid)) return false;
			PidRid pr = (PidRid)obj;
			return _pid.equals(pr._pid) && _rid.equals(pr._rid);
		}

		/**
		 * Combines the same two ids as hash(pid) * 31 + hash(rid), treating a null id as 0,
		 * consistent with equals.
		 */
		public int hashCode() {
			int hash = (_pid == null) ? 0 : _pid.hashCode();
			return hash * 31 + ((_rid == null) ? 0 : _rid.hashCode());
		}
		
	} // end class PidRid
	
	/**
	  Class for storing the contents of copied folders.  Used to
	  update the pasted names hashtable so that individually copied
	  resources are used instead of folders.
	*/
	private class CopiedFolderInfo {
		
		/**
		 * _pid is the source parent folder id of the copied folder and _tocPidRids the names of
		 * its contents, used by copyNodes to walk upward and expand a folder entry.
		 */
		public ObjectId _pid;
		public Hashtable _tocPidRids;
		
		public CopiedFolderInfo(ObjectId pid, Hashtable tocPidRids) {
			_pid = pid;
			_tocPidRids = tocPidRids;
		}
	} // end class CopiedFolderInfo
	
	/**
	  Fixes root map and map of maps references of copied folders, so that
	  they refer to the copies under them rather than the original ones.
	  
	  @param folderNames A hashtable with PidRid keys. A PidRid
	         instance is a <parentOId, resourceOId> pair of the original
	         folder. The value is a displayable name of the folder.
	*/
	protected void fixFolderRefs(Hashtable folderNames, Hashtable pastedIds,
	                  ObjectId srcServerOId, ObjectId dstServerOId,
	                  ObjectId folderOId, CoreProgressDialog pbar) {
	                  
	  // For each copied folder, the source and copy infos are both fetched. rootMapRef and
	  // mapOfMapsRef on the copy are pointed at the copies of the maps the source refers to, or
	  // removed when the source has none. A reference to a map that was not copied is left as it
	  // is. Errors are printed and the next folder is processed.
	  Iterator itr = folderNames.keySet().iterator();
	  while(itr.hasNext()) {
		PidRid pidRid = (PidRid) itr.next();
		String pasteName = (String) folderNames.get(pidRid);
		
		// get the resource info
		try {
			ResourceInfo srcRI = _folderFetcher.getResourceInfo(srcServerOId,
			            pidRid._pid, pidRid._rid, "guest", "guest", pbar);
			// The copy's parent is the copy of the source parent, or folderOId for a top-level
			// folder whose parent was not copied.
			ObjectId pOId2 = (ObjectId) pastedIds.get(pidRid._pid);
			if (pOId2 == null) pOId2 = folderOId;
			ObjectId rOId2 = (ObjectId) pastedIds.get(pidRid._rid);
			ResourceInfo dstRI = _folderFetcher.getResourceInfo(dstServerOId,
			            pOId2, rOId2, "guest", "guest", pbar);
	
			boolean riSet = false;
	
			// if needed, update root map ref
			ResourceReference oldRootMapRef = (ResourceReference) dstRI.get("rootMapRef");
			
			ResourceReference srcRootMapRef = (ResourceReference) srcRI.get("rootMapRef");
			// if there isn't any map, but there used to be one, remove it
			if (srcRootMapRef == null) {
				if (oldRootMapRef != null) {
					dstRI.remove("rootMapRef");
					riSet = true;
				}
			}
			else {
				// get the copied resource's id
				if (pastedIds.containsKey(srcRootMapRef.getResourceId())) {
					// Only maps that were copied can be retargeted; the copy is only changed when
					// it does not already point at that map.
					ObjectId newRootMapROId = (ObjectId) pastedIds.get(
					                srcRootMapRef.getResourceId());
					boolean mapIdChanged = true;
					if (oldRootMapRef != null) {
						mapIdChanged = !oldRootMapRef.getResourceId().equals(
						                newRootMapROId);
					}
					if (mapIdChanged) {
						ObjectId newRootMapPOId = (ObjectId) pastedIds.get(
						                srcRootMapRef.getProjectId());
						// A map whose folder was not copied lies directly in folderOId.
						if (newRootMapPOId == null) newRootMapPOId = folderOId;
						ResourceReference newRootMapRef = new ResourceReference(dstServerOId,
							    newRootMapPOId, newRootMapROId);
						dstRI.put("rootMapRef", newRootMapRef);
						riSet = true;
					}
				}
			}

			// if the root map was replaced, unmark the old root map
			if (riSet && oldRootMapRef != null) {
				// When the copy's previous root map was replaced and was not itself one of the
				// pasted copies, that map's own rootMapRef entry is removed and saved; a failure
				// there is printed only.
				if (!pastedIds.containsKey(oldRootMapRef.getResourceId())) {
					try {
						ResourceInfo oldRootMapRI = getResourceInfo(
					                oldRootMapRef.getServerId(),
					                oldRootMapRef.getProjectId(),
					                oldRootMapRef.getResourceId(),
					                "guest", "guest", pbar);

						oldRootMapRI.remove("rootMapRef");
						setResourceInfo(oldRootMapRI);
					}
					catch (Exception x) {
						System.out.println("FBHelper.fixFolderRefs: exception trying"+
						                    " to unmark old root map of folder " + pasteName);
						x.printStackTrace();
					}
				}
			}				
			
			// if needed, update 'Map of maps' link reference			
			srcRootMapRef = (ResourceReference) srcRI.get("mapOfMapsRef");
			// The same procedure is repeated for the map-of-maps reference, reusing both local
			// variables.
			oldRootMapRef = (ResourceReference) dstRI.get("mapOfMapsRef");
			// if there isn't any map, but there used to be one, remove it
			if (srcRootMapRef == null) {
				if (oldRootMapRef != null) {
					dstRI.remove("mapOfMapsRef");
					riSet = true;
				}
			}
			else {
				// get the copied resource's id
				if (pastedIds.containsKey(srcRootMapRef.getResourceId())) {
					ObjectId newRootMapROId = (ObjectId) pastedIds.get(
					                srcRootMapRef.getResourceId());
					boolean mapIdChanged = true;
					if (oldRootMapRef != null) {
						mapIdChanged = !oldRootMapRef.getResourceId().equals(
						                newRootMapROId);
					}
					if (mapIdChanged) {
						ObjectId newRootMapPOId = (ObjectId) pastedIds.get(
						                srcRootMapRef.getProjectId());
						if (newRootMapPOId == null) newRootMapPOId = folderOId;
						ResourceReference newRootMapRef = new ResourceReference(dstServerOId,
							    newRootMapPOId, newRootMapROId);
						dstRI.put("mapOfMapsRef", newRootMapRef);
						riSet = true;
					}
				}
			}

			// update the resource info
			if (riSet) {
				// One setResourceInfo call covers both references; a failure is printed only.
				try {
					setResourceInfo(dstRI);
				}
				catch (Exception x) {
					System.out.println("FBHelper.fixFolderRefs: exception trying to set resource info for folder " +
			                      pasteName );
				}
			}
		}
		catch (Exception x) {
			System.out.println("FBHelper.fixFolderRefs: exception trying to get resource infos for folder " + pasteName );
			x.printStackTrace();
		}
	  } // end while
	  
	} // end fixFolderRefs()
	
	/**
	   Moves nodes to a destination folder.  On the same server the nodes
	   are moved; otherwise they are copied and the sources are deleted.
		 
	   This method does not refresh the views at all.  That has to be done externally.
	*/
	protected Hashtable moveNodes(Vector nodes, ResourceInfo destRI, String destPath, boolean multiple, CoreProgressDialog pbar) throws Exception {
	
		// Moves nodes into destRI. When the first node's server equals the destination's, each
		// node gets a server-side move and the result maps source resource ids to names with
		// extension. Otherwise the nodes are copied with copyNodes and every reported source is
		// deleted from the source server; sources that cannot be deleted are dropped from the
		// result. pbar must not be null.
		Hashtable moveNamesIds = new Hashtable();
		// Empty input returns an empty table before pbar is touched.
		if (nodes.isEmpty()) return moveNamesIds;

		// pbar should already be visible
		pbar.updateUpperMessage(_i18N.getString("moveNodesTo", new String[] { destPath }));
		
		// get the server of the first node
		ResourceInfo sourceRI = null;
		// Only the first node decides between a move and a copy with delete; all nodes are
		// expected to share its server.
		ObjectId sourceServerId = null;
		Object obj = nodes.elementAt(0);
		if (obj instanceof FolderNode) {
			sourceRI = ((FolderNode)obj).getResourceInfo();
			sourceServerId = sourceRI.getCachedServerId();
		}
		else if (obj instanceof ResourceNode) {
			sourceRI = ((ResourceNode)obj).getResourceInfo();
			sourceServerId = sourceRI.getCachedServerId();
		}

		// move the nodes on the same server
		if (sourceServerId.equals(destRI.getCachedServerId())) {
			
			_overwriteYesToAll = false;
			_mergeFolderYesToAll = false;
			// move each node
			for (int i=0; i < nodes.size(); i++) {
				ViewNode vn = (ViewNode)nodes.elementAt(i);
				ResourceInfo sourceNodeRI = null;
				
				if (vn instanceof FolderNode) {
					sourceNodeRI = ((FolderNode)vn).getResourceInfo();
				}
				else if (vn instanceof ResourceNode) {
					sourceNodeRI = ((ResourceNode)vn).getResourceInfo();
				}
				// Each node's name is shown before its move.
				pbar.updateLowerMessage(_i18N.getString("moving", new String[] {sourceNodeRI.getResourceName() }));

				try {
					// move the node on the server
					MoveResourceEvt evt = new MoveResourceEvt(_folderBrowserMod,
					                        sourceNodeRI.getCachedServerId(),
					                        sourceNodeRI.getCachedProjectId(),
					                        sourceNodeRI.getResourceId(),
					                        "guest", "guest", destRI.getResourceId(), "guest", "guest", pbar);
					// The name includes the file extension for the duplicate name prompt and the
					// result.
					String name = sourceNodeRI.getResourceName() 
					   + MIMETypeFileInfoMapper.getFileExtension(sourceNodeRI.getResourceMIMETypeRef());
					// multiple is taken from the node count here, not from the multiple parameter,
					// and enables the Yes to All option.
					moveResource(evt, name, destPath, nodes.size() > 1);
					// Keys here are resource ObjectIds, while the copy branch returns PidRid keys.
					moveNamesIds.put(sourceNodeRI.getResourceId(), name);
				}
				catch (Exception x) {
					String errorText;
					// create the string array
					String[] array = new String[2];
					array[0] = sourceNodeRI.getResourceName();
					array[1] = destPath;
					
					if (sourceNodeRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
						errorText = _i18N.getString("errorMovingFolderTxt", array);
					}
					else {
						// same thing using composite string
						array[0] = sourceNodeRI.getResourceName() + 
						   MIMETypeFileInfoMapper.getFileExtension(sourceNodeRI.getResourceMIMETypeRef());
						errorText = _i18N.getString("errorMovingResourceTxt", array);
					}
	
					// Continue and Cancel are offered while nodes remain; a confirmed cancel
					// rethrows and ends the loop.
					showException(_i18N.getString("moveErrorTitle"),
									   errorText, x, i+1 < nodes.size());
		        }
			}
			
			// Both flags are cleared after the moves as well as before.
			_overwriteYesToAll = false;
			_mergeFolderYesToAll = false;
			
			return moveNamesIds;
		}

		// source and dest servers are not the same, so copy files first, then delete the old ones
		moveNamesIds = copyNodes(nodes, destRI, destPath, multiple, pbar);

		// provide feedback
		pbar.updateUpperMessage(_i18N.getString("moveCleaningUpTxt"));

		// delete the source nodes
		Iterator iterator = moveNamesIds.keySet().iterator();
		// Only entries reported by copyNodes are deleted, so a folder is deleted as one resource
		// only when everything under it was copied.
		while (iterator.hasNext()) {
			PidRid pidRid = (PidRid)iterator.next();
			String name = (String)moveNamesIds.get(pidRid);
			// construct an appropriate message
			String errorText;
			String[] array = new String[1];
			// Folder entries end with the separator added by newCopyResource, which selects the
			// folder messages; it is stripped for display.
			if (name.endsWith(File.separator)) {
				array[0] = name.substring(0, name.length() - File.separator.length()); // strip separator from name
				errorText = _i18N.getString("deletingSourceFolderTxt", array);
			}
			else {
				array[0] = name;
				errorText = _i18N.getString("deletingSourceResourceTxt", array);
			}
			// delete the source node
			pbar.updateLowerMessage(errorText);
			try {
				_folderFetcher.removeResource(sourceServerId,
				         pidRid._pid, pidRid._rid, "guest", "guest", pbar);
			}
			catch (Exception x) {
				// construct an appropriate error message
				if (name.endsWith(File.separator)) {
					array[0] = name.substring(0, name.length() - File.separator.length()); // strip separator from name
					errorText = _i18N.getString("errorDeletingSourceFolderTxt", array);
				}
				else {
					array[0] = name;
					errorText = _i18N.getString("errorDeletingSourceResourceTxt", array);
				}				
				// Continue and Cancel are offered only while more entries remain.
				showException(_i18N.getString("moveErrorTitle"), errorText, x, iterator.hasNext());
				// the source could not be deleted, so it is not reported as moved
				iterator.remove();
			}
		}
		
		// The result only lists sources that were deleted after their copy.
		return moveNamesIds;

	} // end moveNodes()

	/**
	 * Sends one MoveResourceEvt and returns the moved resource's new info. If the name already
	 * exists at the destination the user is asked whether to overwrite: Yes or Yes to All resends
	 * with _overwrite set, by recursion; No rethrows the clash exception; a confirmed Cancel
	 * throws Exception("cancelSelected"). With multiple false only Yes and No are offered.
	 */
	private ResourceInfo moveResource(MoveResourceEvt moveResEvt,
	              String name, String pathtoResource, boolean multiple) throws Exception {
		// An earlier Yes to All in the same operation overwrites without asking, but only when
		// several items are being processed.
		if (multiple && _overwriteYesToAll) {
			moveResEvt._overwrite = true;
		}

		// send move message
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		evtSynchronizer.reset();
		evtSynchronizer.addEventToPost(moveResEvt);
		evtSynchronizer.addExpectedReplyEvent(new MoveResourceRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
		MoveResourceRepEvt moveResRep = (MoveResourceRepEvt)
		                                 evtSynchronizer.getReplyEvent();
		
		// A missing reply is turned into a NullPointerException rather than read.
		if (moveResRep == null) {
			throw new NullPointerException("FBHelper::moveResource:moveResRep = null!");
		}
		// if the move operation didn't succeed
		if (moveResRep._exception != null) {
			// the resource already exists
			if (moveResRep._exception.getCode() == 37) {
				// use yesToAll only if there are multiple files
				String[] options;
				int defaultIndex;
				// Four options with No as default, or two with No as default; defaultIndex always
				// points at No.
				if (multiple) {
					options = new String[4];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("yesToAll");
					options[2] = _i18N.getString("no");
					options[3] = _i18N.getString("cancel");
					defaultIndex = 2;
				}
				else {
					options = new String[2];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("no");
					defaultIndex = 1;
				}
				
				String title = _i18N.getString("duplicateResourceNameTitle");
			    String text = _i18N.getString("duplicateResourceNameText", new String[] { name, pathtoResource });
			    
				// Delayed progress dialogs are disabled while the question is open and re-enabled
				// in finally, even when cancel throws.
				CoreProgressDialog.setEnableDelayedDialogs(false);
				int result = -1;
				try {
					boolean cancelSelected = true;
					while (cancelSelected) {
		  			    result = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, title, text, options, options[defaultIndex]);
					    // Closing the dialog counts as the default answer, No.
					    if (result == -1) result = defaultIndex; //set to default if X hit

					    // Index 3 is Cancel and exists only in the four-option layout; declining
					    // the confirmation shows the question again.
					    if (result == 3) {
							String[] cancelOption = new String[2];
							cancelOption[0] = _i18N.getString("yes");
							cancelOption[1] = _i18N.getString("no");
							int cancelConfirmed = CoreOptionPane.showMessage(
							                    	_folderBrowserMod._folderBrowserWnd,
							                    	_i18N.getString("cancelConfirmTitle"),
							                    	_i18N.getString("cancelConfirmTxt"),
							                    	cancelOption, cancelOption[1]);
							if (cancelConfirmed == 0) {
								throw new Exception("cancelSelected");
							}
					    }
					    else {
					    	cancelSelected = false;
					    }
					}

					// Any answer other than No is Yes or Yes to All, e.g. with four options 0 or 1
					// overwrite and 2 declines.
					if (result != defaultIndex) {  // if yes or yesToAll
						if (result == 1) {
							_overwriteYesToAll = true;
						}
						moveResEvt._overwrite = true;
						return moveResource(moveResEvt, name, pathtoResource, multiple);
					}

				}
				finally {
					CoreProgressDialog.setEnableDelayedDialogs(true);
				}
			}

	        // A declined overwrite or any other error ends here and propagates the reply's
	        // exception.
	        throw moveResRep._exception;
		}
		else {
			return moveResRep._resourceInfo;
		}
	}

	/**
	   Copies a resource or a folder (recursively) onto a destination folder.
	   Cmaps and shortcuts are only recorded here; they are copied later.
		 
		This method does not refresh the views at all.  That has to be done externally.
	*/
	private Hashtable newCopyResource(ResourceInfo sourceRI, ObjectId destServerId,
	                ObjectId destFolderId, String destPath,
	                Hashtable delayedCMaps, Hashtable pastedIds,
	                Vector createdFolderIds, Hashtable failedIds,
	                Hashtable copiedFolders, Hashtable folderNames,
	                Hashtable pendingShortcuts, CoreProgressDialog pbar, 
	                boolean copyAll, boolean multiple) throws Exception {
	                
		// the failedIds hashtable contains <ObjectId, Exception> pairs
		Hashtable pastedNames2 = new Hashtable(); // holds names of pasted items
	
		// Copies one resource or folder tree into destFolderId and returns source PidRid to
		// display name entries for what was copied. Plain resources are copied at once; cmaps go
		// to delayedCMaps and shortcuts to pendingShortcuts with their future names and paths. A
		// folder is created, or merged into an existing one after asking, and its children are
		// copied recursively. Failures are shown, recorded in failedIds and do not stop siblings;
		// only a confirmed cancel aborts.
		if (pbar != null) {
			String[] array = new String[1];
			array[0] = destPath;
			pbar.updateUpperMessage(_i18N.getString("copyingTo", array));
		}

		// handle non-folders
		if (!sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-project")) {
		
			try {
				// get the source resource's name
				String relPath = sourceRI.getResourceName();
	
				// if source and dest are the same, then create a "copy of " name
				if (destFolderId.equals(sourceRI.getCachedProjectId())) {
					// Copying into the source's own folder needs a new name;
					// generateDuplicateNameForResource lists that folder and picks an unused
					// copy-of name.
					relPath = generateDuplicateNameForResource(sourceRI);
				}
			
				// a shortcut's target could be anywhere, so copying of the
				// shortcut is delayed until its target may have been copied
				if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
					// Keyed by source parent and resource id; the value keeps the name the copy
					// will get and its destination path.
					pendingShortcuts.put(new PidRid(sourceRI.getCachedProjectId(), sourceRI.getResourceId()),
					                  new NameAndPath(relPath, destPath));
				}
				else if (sourceRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
					// cmaps are copied later so that their links can be fixed
					delayedCMaps.put(new PidRid(sourceRI.getCachedProjectId(), sourceRI.getResourceId()),
					                    new NameAndPath(relPath, destPath));	
				}
				else {
				
					// pathName keeps the original name plus extension for messages and the result,
					// even when the copy is renamed.
					String pathName = sourceRI.getResourceName()
				          + MIMETypeFileInfoMapper.getFileExtension(sourceRI.getResourceMIMETypeRef());
					
					if (pbar != null) {
						String[] array = new String[1];
						array[0] = pathName; // composite resource + extension
						pbar.updateLowerMessage(_i18N.getString("copyingResource", array));
					}
	
					ResourceInfo pastedRI = CopyUtils.cloneResourceInfoForCopy(sourceRI);
					// Only the clone carries the new name; the source info is left unchanged.
					pastedRI.setResourceName(relPath);
					
					CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
					                        sourceRI.getCachedServerId(),
					                        sourceRI.getCachedProjectId(),
					                        sourceRI.getResourceId(), "guest", "guest",
					                        destServerId, destFolderId, pastedRI, "guest", "guest", pbar);
					// Attaches a helper for permission messages that names the destination path;
					// the source folder name is left empty.
					crEvt.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
						sourceRI.getCachedServerId(), sourceRI.getCachedProjectId(),
						"",
						destServerId, destFolderId, destPath));
	
					// copy the resource
					ResourceInfo pastedRI2 = copyResource(crEvt, destPath, multiple);
					// Recording source id to copy id lets cmaps and shortcuts copied later
					// redirect references to the copy.
					pastedIds.put(sourceRI.getResourceId(), pastedRI2.getResourceId());
					pastedNames2.put(new PidRid(sourceRI.getCachedProjectId(),
					               sourceRI.getResourceId()), pathName);
				}
			}
			catch (Exception x) {
				// create string array for error message
				String[] array = new String[2];
				array[0] = sourceRI.getResourceName() +
				               MIMETypeFileInfoMapper.getFileExtension(sourceRI.getResourceMIMETypeRef());
				array[1] = destPath;
				String text = _i18N.getString("errorCopyingResourceTxt", array);
				showException(_i18N.getString("copyErrorTitle"), text, x, multiple);
				// put the error in the hashtable
				failedIds.put(sourceRI.getResourceId(), x);
	
				// resource already exists and overwrite was declined,
				// so save the old resource's ObjectId
				if (x instanceof ResioXcp) {
					ResioXcp xcp = (ResioXcp)x;
					if (xcp.getCode() == 37) {
						// The exception's information string holds the id of the resource already
						// there; mapping to it lets later link rewriting point at that resource.
						ObjectId oId = new ObjectId(xcp.getInformation());
						pastedIds.put(sourceRI.getResourceId(), oId);
					}
				}
			}
	
			// check to see if the process should be aborted
			if (pbar != null && pbar.checkAbort()) {
				// The abort check runs after each resource, whether it succeeded or not.
				throw new Exception("cancelSelected");
			}
		} // end copying of resources
		else {
			
			// Folders whose ids are in createdFolderIds were made by this copy and are skipped, so
			// copying A into A does not copy the new copy found inside A again.
			boolean isKnowledgeModel = sourceRI.getResourceMIMETypeRef().getMinorType().equals("x-nlk-knowledgemodel");
		
			// if the folder isn't one just created by this copy
			if (!createdFolderIds.contains(sourceRI.getResourceId())) {
			
				if (pbar != null) {
					String[] array = new String[1];
					array[0] = sourceRI.getResourceName();
					pbar.updateLowerMessage(_i18N.getString("createFolder", array));
				}
			
				// get the sourceRI's TOC
				Vector srcTocRaw = null;
				// The ACL helper carries the readPermForFolder message for this folder's name.
				ACLXcpHelper aclXcpHelper = new ACLXcpHelper(_i18N.getString("readPermForFolder", new String[] { sourceRI.getResourceName() } ));
				try {
					srcTocRaw = _folderFetcher.getFolderTOC(sourceRI.getCachedServerId(),
					     sourceRI.getResourceId(), "guest", "guest", null, aclXcpHelper);
				}
				catch (Exception x) {
					String[] array = new String[2];
					array[0] = sourceRI.getResourceName();
					array[1] = destPath;
					String text = _i18N.getString("errorCopyingFolderTxt", array);
					showException(_i18N.getString("copyErrorTitle"), text, x, multiple);
					// put the error in the hashtable
					failedIds.put(sourceRI.getResourceId(), x);
					// A folder whose listing fails is not created at all.
					return pastedNames2;
				}
				// use a "copy of" name when copying into the source's own folder
				String relPath = sourceRI.getResourceName();
				// Same copy-of naming rule as for resources.
				if (destFolderId.equals(sourceRI.getCachedProjectId())) {
					relPath = generateDuplicateNameForResource(sourceRI);
				}
				
				ResourceInfo pastedItem = null;
				// get the UserInfo
				UserInfo userInfo = (UserInfo)_cmapSettings.get("userInfo");

				// get the ProjectAclInfo to copy, if the permissions of the
				// original folder are to be copied
				ProjectAclInfo projectAclInfo = null;
				
				// With copyAll the source folder's own permissions are copied; a ResioXcp while
				// reading them abandons this folder.
				if (copyAll) {
					try {
						projectAclInfo = _folderFetcher.getProjectAclInfo(sourceRI.getCachedServerId(),
						                                sourceRI.getResourceId(), pbar);
					}
					catch (ResioXcp xcp) {
						String[] array = new String[2];
						array[0] = sourceRI.getResourceName();
						array[1] = destPath;
						String text = _i18N.getString("errorCopyingFolderTxt", array);
						showException(_i18N.getString("copyErrorTitle"), text, xcp, multiple);
						// put the error in the hashtable
						failedIds.put(sourceRI.getResourceId(), xcp);
						return pastedNames2;
					}
				}
				
				// otherwise use the default permissions of the destination
				if (projectAclInfo == null) {
					// Otherwise the destination's default permissions are requested for the new
					// folder.
					try {
						GetDefaultProjectAclInfoEvt evt = new GetDefaultProjectAclInfoEvt(_folderBrowserMod,
						                             destServerId, destFolderId, "guest", "guest", null);
						EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
						evtSynchronizer.addEventToPost(evt);
						evtSynchronizer.addExpectedReplyEvent(new GetDefaultProjectAclInfoRepEvt());
						evtSynchronizer.setNrExpectedReplies(1);
						evtSynchronizer.setTimeout(-1);
						evtSynchronizer.go(0 /* delay */, 17);
						GetDefaultProjectAclInfoRepEvt repEvt = (GetDefaultProjectAclInfoRepEvt) evtSynchronizer.getReplyEvent();
						if (repEvt._exception != null) {
							throw repEvt._exception;
						}
						projectAclInfo = repEvt._defaultProjectAclInfo;
						System.out.println("replaceEntry: using userId dummy_owner");
						// The entry named dummy_owner in the defaults is replaced with the current
						// user's account and password.
						projectAclInfo.replaceEntry("dummy_owner", userInfo.getAccount(), userInfo.getPassword());
					}
					catch (Exception x) {
						String[] array = new String[1];
						array[0] = relPath;
						String errorText = _i18N.getString("getDefaultPermsErrorText", array);
						showException(_i18N.getString("getDefaultPermsErrorTitle"), errorText, x, multiple);
						failedIds.put(sourceRI.getResourceId(), x);
						return pastedNames2;
					}
				}
				
				try {
					// create the folder
					pastedItem = createFolder(relPath, sourceRI.getResourceDescription(),
					  sourceRI.getKeywords(), isKnowledgeModel, destServerId, destFolderId, projectAclInfo);

					// A null result is turned into an exception so the catch handles it like a
					// failed creation.
					if (pastedItem == null) {
						throw new NullPointerException("FBHelper::createFolder returned null");
					}
					// Created folders are recorded for fixFolderRefs under their source PidRid.
					folderNames.put(new PidRid(sourceRI.getCachedProjectId(), sourceRI.getResourceId()), sourceRI.getResourceName());
					pastedIds.put(sourceRI.getResourceId(), pastedItem.getResourceId());

				}
				catch (Exception x) {
					boolean showError = true;
					String[] array = new String[1];
					array[0] = destPath + relPath;
					String text;
					
					// the folder already exists
					if (x instanceof ResioXcp) {
						ResioXcp xcp = (ResioXcp)x;
						if (xcp.getCode() == 26) {
							showError = false;
							// only ask if merging hasn't already been accepted for all
							int rc;
							// A previous Yes to All merges without asking.
							if (_mergeFolderYesToAll) {
								rc = 0;
							}
							else {
								String[] options = new String[4];
								options[0] = _i18N.getString("yes");
								options[1] = _i18N.getString("yesToAll");
								options[2] = _i18N.getString("no");
								options[3] = _i18N.getString("cancel");
								text = _i18N.getString("folderExistsTxt", new String[] { destPath, relPath });	
								CoreProgressDialog.setEnableDelayedDialogs(false);
								try {
									// Any answer other than Cancel leaves the loop, and closing or
									// No declines the merge; Cancel asks for confirmation and
									// repeats the question when declined.
									while (true) {
										rc = CoreOptionPane.showMessage(
							        			_folderBrowserMod._folderBrowserWnd,
							                    _i18N.getString("folderExistsTitle"),
							                    text, options, options[0] /* Yes */);
										if (rc != 3) {
											break;
										}
										String[] cancelOption = new String[2];
										cancelOption[0] = _i18N.getString("yes");
										cancelOption[1] = _i18N.getString("no");
										int cancelConfirmed = CoreOptionPane.showMessage(
										                    	_folderBrowserMod._folderBrowserWnd,
										                    	_i18N.getString("cancelConfirmTitle"),
										                    	_i18N.getString("cancelConfirmTxt"),
										                    	cancelOption, cancelOption[1]);
										if (cancelConfirmed == 0) {
											throw new Exception("cancelSelected");
										}
									}
								}
								finally {
									CoreProgressDialog.setEnableDelayedDialogs(true);
								}
							}

							// if the user wants to merge, use the existing folder
							if (rc == 0 || rc == 1 /* Yes or Yes to ALL*/) {
								if (rc == 1) {
									_mergeFolderYesToAll = true;
								}
								// The existing folder's id comes from the exception's information;
								// its info becomes the paste target and the children are copied
								// into it.
								ObjectId newOId = new ObjectId(xcp.getInformation());
								try {
									pastedItem = getResourceInfo(destServerId, destFolderId,
									            newOId, "guest", "guest", pbar);
									pastedIds.put(sourceRI.getResourceId(), pastedItem.getResourceId());
									
								}
								catch (Exception y) {
									text = _i18N.getString("errorGettingFolderInfoTxt", array);
									showException(_i18N.getString("copyErrorTitle"), text, y, multiple);
									// save a reference to the exception
									failedIds.put(sourceRI.getResourceId(), y);
									return pastedNames2;
								}
							}
							else {
								// Declining the merge records the failure without a message and
								// skips the folder.
								failedIds.put(sourceRI.getResourceId(), x);
								return pastedNames2;
							}
						}
					}
					if (showError) {
						text = _i18N.getString("errorCreatingFolderTxt", array);
						showException(_i18N.getString("copyErrorTitle"), text, x, multiple);
						// save a reference to the exception
						failedIds.put(sourceRI.getResourceId(), x);
						return pastedNames2;
					}
				}

				// mark the pasted folder as created, so it isn't copied into itself
				createdFolderIds.addElement(pastedItem.getResourceId());
			 
				// check to see if the process should be aborted
				if (pbar != null && pbar.checkAbort()) {
					// The pasted folder was recorded in createdFolderIds just before, so recursion
					// never copies it.
					throw new Exception("cancelSelected");
				}
				// paste each child of source folder
				String pastePath = destPath + relPath + File.separator;
				// The failure count before the children is compared with the count after each
				// child to detect any failure in this folder's subtree.
				int cntFailedIds = failedIds.size();
				Hashtable pastedNames3  = new Hashtable();
				for (int i=0; i < srcTocRaw.size(); i++) {
					ResourceInfo ri = (ResourceInfo)srcTocRaw.elementAt(i);
					Hashtable tmpPastedNames = newCopyResource(
					    ri, pastedItem.getCachedServerId(),
					    pastedItem.getResourceId(), pastePath,
					    delayedCMaps, pastedIds, createdFolderIds,
					    failedIds, copiedFolders, folderNames,
					    pendingShortcuts, pbar, copyAll, true);
			
					pastedNames3.putAll(tmpPastedNames);
				    // if copying failed, report the children individually
					if (failedIds.size() > cntFailedIds) {
						// Once a failure has occurred, the names of each later child are also
						// added individually.
						pastedNames2.putAll(tmpPastedNames);
					}
				}
			
				// if all children were copied, report the folder itself
				if (failedIds.size() == cntFailedIds) {
					// With no failure below it the folder alone is reported, its trailing
					// separator marking it as a folder, and its contents are kept in copiedFolders
					// for copyNodes; otherwise every child entry is reported.
					pastedNames2.put(new PidRid(sourceRI.getCachedProjectId(), sourceRI.getResourceId()),
					                 sourceRI.getResourceName() + File.separator);
					copiedFolders.put(sourceRI.getResourceId(), new CopiedFolderInfo(
					                  sourceRI.getCachedProjectId(), pastedNames3));
				}
				else {
					pastedNames2.putAll(pastedNames3);
				}
				// Folders that were skipped because this copy created them fall through to an
				// empty result.
				return pastedNames2;
			}
			
		} // end copying folders
				
		return pastedNames2;
		
	} // end newCopyResource()
	
	/**
	  Resolves an alias file and returns the info of its target.  An internal
	  target on the local store is only resolved if the destination server is
	  not the local one; for an external target a ResourceInfo describing
	  the target file is built.  Otherwise pastedRI is returned.
	*/
	protected ResourceInfo resolveAliasResourceIfNeeded(
	              ResourceInfo pastedRI, ObjectId _destServerId) throws Exception {
		              	  
		// Only shortcuts are resolved; any other info is returned unchanged.
		if (pastedRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
			AliasResource alias = _folderFetcher.getAliasResource(pastedRI.getCachedServerId(),
			                             pastedRI.getCachedProjectId(), pastedRI.getResourceId());
			if (!alias.isTargetExternalFile()) {
				// An internal target is resolved only when it is on the local store and the
				// destination is another server; otherwise the shortcut's own info is returned.
				if (_localRootResourceInfo.getCachedServerId().equals(alias.getTargetServerId()) 
				            && !_localRootResourceInfo.getCachedServerId().equals(_destServerId)) {

					ResourceInfo resRI = getResourceInfo(alias.getTargetServerId(),
		                    alias.getTargetProjectId(),
		                    alias.getTargetResourceIdRef(),
		                    "guest", "guest", null);
		            return resRI;
				}
			} // target is external
			else {
				// create a ResourceInfo with the values of the target file
				ResourceInfo rr = new ResourceInfo(pastedRI.getResourceName(), pastedRI.getResourceDescription(),
				       pastedRI.getResourceOwner(), pastedRI.getResourceCreator(),
				       (MIMEType) pastedRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY));
	
				// The built info takes name, description, owner, creator and keywords from the
				// shortcut, the MIME type recorded for the target and the target file's last
				// modified time; File.lastModified gives 0 for a missing file.
				rr.setKeywords(pastedRI.getKeywords());
	            File urlFile = new File(alias.getTargetURL().getFile());
	            rr.setTimeResourceModifiedRef(new ExtDate(urlFile.lastModified()));
	            return rr;
			} 
		}
		return pastedRI;
	}

	/**
	  Fixes and copies shortcuts.  Shortcuts to copied resources are
	  retargeted; shortcuts to local resources copied to another server
	  are replaced by copies of their targets.

	  @param fixedShortcuts receives, for shortcuts whose cmap target is
	         delayed, the shortcut's PidRid mapped to the target's PidRid
	  @param delayedShortcuts receives shortcuts to cmaps that are part of
	         this copy, to be copied after the cmaps
	*/
	protected Hashtable fixAndCopyShortcuts(Hashtable shortcuts,
	        Hashtable delayedCMaps, Hashtable fixedShortcuts,
	        Hashtable delayedShortcuts, Hashtable newIds,
	        ObjectId sOId, ObjectId dOId, ObjectId folderOId,
	        boolean overwrite, CoreProgressDialog pbar) throws Exception {

		// Copies every shortcut in shortcuts into the destination and returns PidRid to name plus
		// .alias for each copied one. Internal shortcuts whose target was copied are rewritten to
		// the copy; those pointing at a cmap queued in delayedCMaps go to delayedShortcuts. A
		// local target copied to another server replaces the shortcut, with cmap targets queued
		// and noted in fixedShortcuts. An external file copied to another server is uploaded
		// itself; all other shortcuts are copied as they are.
		Hashtable names = new Hashtable();
		if (pbar != null)
			pbar.updateUpperMessage(_i18N.getString("fixAndCopyShortcutsTxt"));
	
		Iterator iterator = shortcuts.keySet().iterator();
	
		while (iterator.hasNext()) {
	
			if (pbar != null) {
				if (pbar.checkAbort()) { // progress dialog cancel pressed
					throw new Exception("cancelSelected");
				}
			}
	
			PidRid pidRid = (PidRid)iterator.next();
			// The destination folder is the copy of the shortcut's source folder, or folderOId
			// when that folder was not copied.
			ObjectId pOId2 = (ObjectId) newIds.get(pidRid._pid);
			if (pOId2 == null) pOId2 = folderOId;
	
			NameAndPath nameAndPath = (NameAndPath) shortcuts.get(pidRid);
			// update the dialog
			String[] array = new String[2];
			array[0] = nameAndPath._name;
			array[1] = nameAndPath._path;
	
			pbar.updateLowerMessage(_i18N.getString("copyShortcutTo", array));
	
			try {
				// get the AliasResource
				AliasResource alias = _folderFetcher.getAliasResource(sOId, pidRid._pid, pidRid._rid);
				// Requires pbar, which is read without a null check above this call.
				System.out.println("fixAndCopyShortcuts: fixing and copying "+alias.getResourceInfoRef().getResourceName()+".alias");
				ResourceInfo targetRI;
				ResourceInfo destRI;
				if (!alias.isTargetExternalFile()) {
					ObjectId newRId = (ObjectId) newIds.get(alias.getTargetResourceIdRef());
					// if the target has been copied, then fix the shortcut
					if (newRId != null && !newRId.equals(newIds.get(pidRid._rid))) {
						// The target must have been copied to an id other than the shortcut's own
						// copy; both ids are the same when an earlier pass replaced the shortcut
						// with its target.
						System.out.println("shortcut points to a copied resource, so updating and saving");
						ObjectId newTargetOId = (ObjectId) newIds.get(alias.getTargetResourceIdRef());
						ObjectId newTargetPOId = (ObjectId) newIds.get(alias.getTargetProjectId());
						if (newTargetPOId == null) newTargetPOId = folderOId;
						
						// assign new target location to alias
						alias.setTargetServerId(dOId);
						// A target folder that was not copied is taken to be folderOId.
						alias.setTargetProjectId(newTargetPOId);
						alias.setTargetResourceId(newTargetOId);
						
						// get target's path
						Vector pathToTargetRaw = _folderFetcher.getFolderPath(dOId,
				                                 newTargetPOId, newTargetOId, false);
	
						// The target's folder path on the destination is stored in the shortcut's
						// info under ALIAS_TARGET_LOCATION_KEY as an ExtVector.
						ExtVector vec = new ExtVector(pathToTargetRaw.size());
						Enumeration enumeration = pathToTargetRaw.elements();
	
						while(enumeration.hasMoreElements()) {
							vec.addElement(enumeration.nextElement());
						}
						
						targetRI = alias.getResourceInfoRef();
						ResourceInfo ri = CopyUtils.cloneResourceInfoForCopy(targetRI);
						ri.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, vec);
						
						// resource has shortcut's name, not the target's name
						ri.setResourceName(nameAndPath._name);
			
						// An id already assigned to the shortcut's source is reused for the saved
						// copy.
						ObjectId newSelfId = (ObjectId) newIds.get(targetRI.getResourceId());
						if (newSelfId != null) ri.setNewResourceId(newSelfId);
					
						SaveResourceEvt crEvt = new SaveResourceEvt(_folderBrowserMod, dOId,
						                        pOId2, ri, "guest", "guest", alias, null);
	
						crEvt._overwrite = overwrite;
						// The shortcut is saved rather than copied, because its alias content now
						// points at the new target.
						destRI = saveResource(crEvt, nameAndPath._path, true);
					}
					else {
						targetRI = getResourceInfo(alias.getTargetServerId(),
							    alias.getTargetProjectId(), alias.getTargetResourceIdRef(),
							    "guest", "guest", pbar);
						boolean isCMap = false;
	
						// shortcuts to cmaps that are part of this copy are
						// copied after the cmaps
						if (targetRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
							isCMap = true;
							boolean delayedCMapFound = false;
							// Linear search of the queued cmaps by resource id; a match defers
							// this shortcut until after the cmaps are copied.
							for (Iterator itr = delayedCMaps.keySet().iterator(); itr.hasNext(); ) {
								PidRid delayedCMapPidRid = (PidRid) itr.next();
								if (delayedCMapPidRid._rid.equals(targetRI.getResourceId())) {
									delayedShortcuts.put(pidRid, nameAndPath);
									System.out.println("shortcut points to a cmap which is part of this copy, so need to fix after cmaps are copied");
									delayedCMapFound = true;
									break;
								}
							}
	
							if (delayedCMapFound) {
								continue;
							}
						}
						
						ResourceInfo pastedRI;
						// When the target is on the local store and the destination is not, the
						// target itself is copied in place of the shortcut.
						if (alias.getTargetServerId().equals(_localRootResourceInfo.getCachedServerId())
						        && !dOId.equals(_localRootResourceInfo.getCachedServerId())) {
							System.out.println("shortcut points to a local resource, and dest is not local, so copying target");
	
							if (isCMap) {
								System.out.println("delayed because its a cmap");
								// delay copying of the cmap
								PidRid newResourceForCMap = new PidRid(pidRid._pid, targetRI.getResourceId());
								// The target cmap is queued under the shortcut's folder id, and
								// fixedShortcuts records which queue key stands for this shortcut
								// so copyNodes can rename the result.
								delayedCMaps.put(newResourceForCMap, new NameAndPath(targetRI.getResourceName(), nameAndPath._path));
								fixedShortcuts.put(pidRid, newResourceForCMap);
								continue;
							}
							// copy the target
							pastedRI = CopyUtils.cloneResourceInfoForCopy(targetRI);
							pbar.updateLowerMessage(_i18N.getString("copyTargetTo", new String[] {nameAndPath._name, nameAndPath._path}));
						}
						else {
							System.out.println("shortcut just needs to be copied, so copying");
							targetRI = alias.getResourceInfoRef();
							pastedRI = CopyUtils.cloneResourceInfoForCopy(targetRI);
							pastedRI.setResourceName(nameAndPath._name);
						}
	
						// If the source already has an assigned id, the copy takes it.
						ObjectId newId = (ObjectId) newIds.get(targetRI.getResourceId());
						if (newId != null) pastedRI.setNewResourceId(newId);
	
						// do the copy
						CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
					                            targetRI.getCachedServerId(),
					                            targetRI.getCachedProjectId(),
					                            targetRI.getResourceId(), "guest", "guest",
					                            dOId, pOId2, pastedRI, "guest", "guest", pbar);
						crEvt.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
							targetRI.getCachedServerId(), targetRI.getCachedProjectId(),
							"",
							dOId, pOId2, nameAndPath._path));
	
						// overwrite comes from the caller: true when publishing, false when
						// pasting.
						crEvt._overwrite = overwrite;
						destRI = copyResource(crEvt, nameAndPath._path, true);
					}
				}
				else if (!dOId.equals(_localRootResourceInfo.getCachedServerId())) {
					// external file, copied to a non-local server
					System.out.println("shortcut points to an external file, so copying target");
					// An external file shortcut copied to a non-local server uploads the file
					// behind its URL, with the shortcut's name and recorded target MIME type.
					targetRI = alias.getResourceInfoRef();
					MIMEType mt = (MIMEType)targetRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
					ResourceInfo pastedRI3 = new ResourceInfo(targetRI.getResourceName(),
				                             targetRI.getResourceDescription(),
				                             targetRI.getResourceOwner(),
				                             targetRI.getResourceCreator(),
				                             mt);
					pastedRI3.setKeywords(targetRI.getKeywords());
					pastedRI3.setTimeResourceModifiedRef(new ExtDate((new File(alias.getTargetURL().getFile())).lastModified()));
			
					ObjectId newId = (ObjectId) newIds.get(targetRI.getResourceId());
					if (newId != null) pastedRI3.setNewResourceId(newId);
			
					// The target URL is passed as the content of the save.
					destRI = saveResource(dOId, pOId2, pastedRI3, alias.getTargetURL(),
					                         overwrite, pbar, nameAndPath._path, true);
				}
				else {
					System.out.println("shortcut just needs to be copied, so copying");
					targetRI = alias.getResourceInfoRef();
					ResourceInfo pastedRI = CopyUtils.cloneResourceInfoForCopy(targetRI);
					pastedRI.setResourceName(nameAndPath._name);
					ObjectId newId = (ObjectId) newIds.get(targetRI.getResourceId());
					if (newId != null) pastedRI.setNewResourceId(newId);
					CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
				                            targetRI.getCachedServerId(),
				                            targetRI.getCachedProjectId(),
				                            targetRI.getResourceId(), "guest", "guest",
				                            dOId, pOId2, pastedRI, "guest", "guest", pbar);
					crEvt.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
						targetRI.getCachedServerId(), targetRI.getCachedProjectId(),
						"",
						dOId, pOId2, nameAndPath._path));
	
					crEvt._overwrite = overwrite;
					destRI = copyResource(crEvt, nameAndPath._path, true);
				}
	
				// Both the target and the shortcut now map to the new resource, so cmap links to
				// either are redirected to it.
				newIds.put(targetRI.getResourceId(), destRI.getResourceId());
				newIds.put(pidRid._rid, destRI.getResourceId());
	
				// add an entry to the hashtable of pasted resources
				names.put(pidRid, nameAndPath._name + ".alias");
			}
			catch (Exception x) {
				String[] array2 = new String[2];
				array2[0] = nameAndPath._name;
				array2[1] = nameAndPath._path;
			
				String errorText = _i18N.getString("errorCopyingResourceTxt", array2);
				// Errors always offer Continue and Cancel; a confirmed cancel propagates out of
				// the method.
				showException(_i18N.getString("copyErrorTitle"), errorText, x, true /*multiple*/);
			}
		}
	
		// Deferred shortcuts are not in the result; they are reported by the later pass that
		// copies them.
		return names;
	
	} // end fixAndCopyShortcuts()

	/**
	  Copies cmaps, fixing their links.  Links to copied resources are
	  retargeted; local resources linked from maps copied to another server
	  are copied as well (after asking the user).  Maps linking to maps
	  that got a new id are copied again with updated links.
	*/
	protected Hashtable fixAndCopyCMaps(Hashtable cmaps, Hashtable newIds,
	                ObjectId sOId, ObjectId dOId, ObjectId folderOId,
		            boolean overwrite, CoreProgressDialog pbar) throws Exception {

		// Reads each queued cmap, rewrites its links, root map KM and map-of-maps references to
		// copies, and copies it with a preset new id. Local links from maps copied to another
		// server would break: with overwrite set (publishing) the user is only warned; otherwise
		// they are asked whether to copy the linked resource into a folder made for the map.
		// Linked cmaps join the work list. A map that ends up with another id than preset makes
		// the maps linking to it be copied again in a second pass.
		Hashtable names = new Hashtable();
		if (pbar != null)
			pbar.updateUpperMessage(_i18N.getString("fixAndCopyCMapsTxt"));

		// A Vector, so linked cmaps can be appended while the index loop below runs.
		Vector resourcesCopiedList = new Vector(cmaps.keySet());
		// key = resource id of a copied cmap, value = Vector of the PidRids
		// of the cmaps linking to it
		Hashtable sourceRIidToListMap = new Hashtable(cmaps.size());
		Iterator itr1 = resourcesCopiedList.iterator();
		Vector newList = new Vector();
		while (itr1.hasNext()) {
			PidRid pidRid = (PidRid)itr1.next();
			// Each queued cmap without a known copy gets a fresh id in advance, so maps linking to
			// each other can point at copies not made yet; newList remembers which ids were
			// preassigned.
			sourceRIidToListMap.put(pidRid._rid, new Vector());
			if (!newIds.containsKey(pidRid._rid)) {
				ObjectId newOId = new ObjectId();
				newIds.put(pidRid._rid, newOId);
				newList.addElement(newOId);
			}
		}
		// Maps whose links were written with a preset id that later changed; they are copied again
		// after the main loop.
		Vector resaveList = new Vector();
		// cmaps added only because a copied map links to them; they are not reported
		Vector linkedCMapIds = new Vector();
		// Keyed by the map's resource id string followed by the linked resource's folder id
		// string; the value is the subfolder made for that folder, so links into one source folder
		// share one subfolder.
		Hashtable linkFolderIds = new Hashtable();
		// Copy id to destination folder id, for copies placed in link folders rather than in
		// copied folders.
		Hashtable nodeIdToFolderIdMap = new Hashtable();
		// Both answers hold for the whole call, across all maps.
		boolean ignoreAll = false;
		boolean yesToAll = false;
		
		for(int i=0; i < resourcesCopiedList.size(); i++) {
		
			if (pbar != null) {
				if (pbar.checkAbort()) { // progress dialog cancel pressed
					throw new Exception("cancelSelected");
				}
			}

			// One link folder per map, created on its first copied link.
			ObjectId linkFolderId = null; // folder for copied linked resources
			PidRid ids = (PidRid)resourcesCopiedList.elementAt(i);
		
			NameAndPath nameAndPath = (NameAndPath)cmaps.get(ids);
		
			if (pbar != null) {
				String[] array = new String[1];
				array[0] = nameAndPath._name;
				pbar.updateLowerMessage(_i18N.getString("updateResourceLinksIn", array));
			}
			System.out.println("fixAndCopyCmaps: copying "+nameAndPath._path+File.separator+nameAndPath._name+" to "+ids._pid);
		
			try {
				ResourceReader reader = getResourceReader(sOId, ids._pid, ids._rid, pbar);
				System.out.println("******************************** Got RR");
			
				ResourceInfo sourceRI = reader.getResourceInfo();
				// The copy takes the queued name, which may be a copy-of name.
				sourceRI.setResourceName(nameAndPath._name);
				String folderLabel = _i18N.getString("folderForCmapResources", new String[] {sourceRI.getResourceName()});
				
				ObjectId cmapObjectId = (ObjectId) newIds.get(sourceRI.getResourceId());
			
				// get the destination folder of the cmap
				ObjectId destResOId;
				// Destination: the copy of the source folder, else the link folder chosen when the
				// map was queued as a linked map, else folderOId.
				if (newIds.containsKey(ids._pid)) {
					destResOId = (ObjectId)newIds.get(ids._pid);
				}
				else if (nodeIdToFolderIdMap.containsKey(cmapObjectId)) {
					destResOId = (ObjectId)nodeIdToFolderIdMap.get(cmapObjectId);
				}
				else {
					destResOId = folderOId;
				}
			
				ResourceReference resourceRef = (ResourceReference) sourceRI.get("rootMapKMRef");
	 			if (resourceRef != null) {
					ObjectId newRid = (ObjectId) newIds.get(resourceRef.getResourceId());
					ObjectId newPid = (ObjectId) newIds.get(resourceRef.getProjectId());
					if (newPid == null) newPid = folderOId;
					// newPid cannot be null after the fallback, so only the resource id decides
					// whether the root map KM reference is rewritten or removed.
					if (newRid != null && newPid != null) {
						sourceRI.put("rootMapKMRef", new ResourceReference(dOId, newPid, newRid));
					}
					else {
						sourceRI.remove("rootMapKMRef");
					}
				}
			
				// Unlike the root map KM reference, an untranslatable map-of-maps reference is
				// kept as it is.
				resourceRef = (ResourceReference) sourceRI.get("momFolderRef");
	 			if (resourceRef != null) {
					ObjectId newRid = (ObjectId) newIds.get(resourceRef.getResourceId());
					ObjectId newPid = (ObjectId) newIds.get(resourceRef.getProjectId());
					if (newPid == null) newPid = folderOId;
					if (newRid != null && newPid != null) {
						sourceRI.put("momFolderRef", new ResourceReference(dOId, newPid, newRid));
					}
				}
			
				// Links are edited in place on this object, which is later handed to the copy
				// event.
				ConceptMap cMap = (ConceptMap) reader.readResource();
			
				// collect the links of each node
				Hashtable linkInfos = new Hashtable();
			
				// Collects per node its shortcut, if any, and every resource link in its groups.
				Enumeration enumeration = cMap.getConceptRefs();
				while(enumeration.hasMoreElements()) {
					Node node = (Node)enumeration.nextElement();
				
					Vector packedLinks = new Vector();
					if (node.hasShortCut()) packedLinks.addElement(node.getShortcut());
					Enumeration rgEnum = node.getResourceGroupRefs();
					while(rgEnum.hasMoreElements()) {
						ResourceGroup group = (ResourceGroup)rgEnum.nextElement();
						Enumeration rgrEnum = group.getResourceLinkRefs();
						while(rgrEnum.hasMoreElements()) {
							packedLinks.addElement(rgrEnum.nextElement());
						}
					}
					if (!packedLinks.isEmpty()) linkInfos.put(node, packedLinks);
				} // end enumerating conceptrefs

				Iterator iter = linkInfos.keySet().iterator();
				while(iter.hasNext()) {
				
					Node node = (Node)iter.next();
					Iterator itr = ((Vector)linkInfos.get(node)).iterator();
				
					while(itr.hasNext()) {
					
						if (pbar != null) {
							String[] array = new String[1];
							array[0] = nameAndPath._name;
							pbar.updateLowerMessage(_i18N.getString("updateResourceLinksIn", array));
						}
					
						ResourceLink link = (ResourceLink)itr.next();
						ResourceReference origResRef = link.getResourceReferenceRef();
						ObjectId linkedResOId = origResRef.getResourceId();
					
						// remember that this cmap links to the copied cmap
						if (sourceRIidToListMap.containsKey(linkedResOId)) {
							// Back-pointers record which maps link to each queued cmap, for the
							// second pass.
							Vector backpointers = (Vector)sourceRIidToListMap.get(linkedResOId);
							if (!backpointers.contains(ids)) backpointers.addElement(ids);
						}
					
						// Links to anything copied are retargeted. The folder is the copy of the
						// link's folder, else the link folder, else folderOId, and the cached path
						// is recomputed on the destination.
						if (newIds.containsKey(linkedResOId)) {
							// the linked resource was copied, so point the link to the copy
							ObjectId pasteId = (ObjectId)newIds.get(linkedResOId);
							ObjectId targetProjectID;
							if (newIds.containsKey(origResRef.getProjectId())) {
								targetProjectID = (ObjectId)newIds.get(origResRef.getProjectId());
							}
							else if (nodeIdToFolderIdMap.containsKey(pasteId)) {
								targetProjectID = (ObjectId)nodeIdToFolderIdMap.get(pasteId);
							}
							else {
								targetProjectID = folderOId;
							}
							link.setResourceReferenceRef(new ResourceReference(dOId, targetProjectID, pasteId));
							link.setCachedPathToResource(_folderFetcher.getFolderPath(dOId, null, targetProjectID, true));
							continue;
						}
					
						// only links to local resources from maps copied to another server are broken
						if (!(origResRef.getServerId().equals(_localRootResourceInfo.getCachedServerId()) &&
						            !dOId.equals(_localRootResourceInfo.getCachedServerId()))) {
							// Every other link is left unchanged.
							continue;
						}

						// With overwrite set the user may ignore, ignore all, ask for more
						// information or cancel; the linked resource is never copied in this mode.
						if (overwrite) {
							// publishing: report the broken link
							if (!ignoreAll) {
								String[] options = new String[4];
								options[0] = _i18N.getString("ignore");
								options[1] = _i18N.getString("ignoreAll");
								options[2] = _i18N.getString("moreInfo");
								options[3] = _i18N.getString("cancel");

								Object[] args = { sourceRI.getResourceName(), node.getLabel(), link.getResourceName() };
		
								CoreProgressDialog.setEnableDelayedDialogs(false);
								try {
									while (true) {
										int result = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd,
													_i18N.getString("brokenLinkTitle"),
													_i18N.getString("brokenLinkPublishText", args),
													options,
													options[0] /* ignore */);
										// Ignore All stops further warnings for the rest of the
										// call; More Info shows a second message and asks again.
										if (result == 1) { /* ignoreAll */
											ignoreAll = true;
											break;
										}
										if (result == 2) { /* moreInfo */
											CoreOptionPane.showMessage(
											                    	_folderBrowserMod._folderBrowserWnd,
											                    	_i18N.getString("moreInfoTitle"),
											                    	_i18N.getString("moreInfoText"),
											                    	2);
											continue;
										}
										if (result != 3) {
											break;
										}
										String[] cancelOption = new String[2];
										cancelOption[0] = _i18N.getString("yes");
										cancelOption[1] = _i18N.getString("no");
										int cancelConfirmed = CoreOptionPane.showMessage(
										                    	_folderBrowserMod._folderBrowserWnd,
										                    	_i18N.getString("cancelConfirmTitle"),
										                    	_i18N.getString("cancelConfirmTxt"),
										                    	cancelOption, cancelOption[1]);
										if (cancelConfirmed == 0) {
											throw new Exception("cancelSelected");
										}
									}
								}
								finally {						
									CoreProgressDialog.setEnableDelayedDialogs(true);
								}
							}
							continue;
						}

						// ask whether the linked resource should be copied
						boolean copyLinked = false;
						// Ask only until Yes to All or Ignore All has been chosen.
						if (!yesToAll && !ignoreAll) {									
							String[] options = new String[6];
							options[0] = _i18N.getString("yes");
							options[1] = _i18N.getString("yesToAll");
							options[2] = _i18N.getString("ignore");
							options[3] = _i18N.getString("ignoreAll");
							options[4] = _i18N.getString("moreInfo");
							options[5] = _i18N.getString("cancel");

							Object[] args = { sourceRI.getResourceName(), node.getLabel(), link.getResourceName() };
							
							CoreProgressDialog.setEnableDelayedDialogs(false);
							try {
								while (true) {
									int rc = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd,
												_i18N.getString("brokenLinkTitle"),
												_i18N.getString("brokenLinkText", args),
												options, options[0] /* yes */);
									// Yes copies this link, Yes to All this and all later ones,
									// Ignore All none of the later ones.
									if (rc == 0) {
										copyLinked = true;
										break;
									}
									if (rc == 1) { /* yesToAll */
										yesToAll = true;
										break;
									}
									if (rc == 3) { /* ignoreAll */
										ignoreAll = true;
										break;
									}
									if (rc == 4) { /* moreInfo */
										CoreOptionPane.showMessage(
										                    	_folderBrowserMod._folderBrowserWnd,
										                    	_i18N.getString("moreInfoTitle"),
										                    	_i18N.getString("moreInfoText"),
										                    	2);
										continue;
									}
									// Ignore and closing the dialog leave the loop without
									// copying; Cancel asks for confirmation and repeats the
									// question when declined.
									if (rc != 5) {
										break;
									}
									String[] cancelOption = new String[2];
									cancelOption[0] = _i18N.getString("yes");
									cancelOption[1] = _i18N.getString("no");
									int cancelConfirmed = CoreOptionPane.showMessage(
									                    	_folderBrowserMod._folderBrowserWnd,
									                    	_i18N.getString("cancelConfirmTitle"),
									                    	_i18N.getString("cancelConfirmTxt"),
									                    	cancelOption, cancelOption[1]);
									if (cancelConfirmed == 0) {
										throw new Exception("cancelSelected");
									}
								}
							}
							finally {
								CoreProgressDialog.setEnableDelayedDialogs(true);
							}
						}
						if (!copyLinked && !yesToAll) {
							continue;
						}

						// File name for messages: cached name plus the extension of the cached
						// MIME type.
						String actualFileName = link.getCachedResourceName() +
				        	        MIMETypeFileInfoMapper.getFileExtension(link.getCachedResourceMIMEType());
						if (pbar != null) {
							pbar.updateLowerMessage(_i18N.getString("copyingResource", new String[] { actualFileName }));
						}

						Vector pathToTargetRaw;
						try {
							// Element 0 is the linked resource itself and element 1 its folder.
							pathToTargetRaw = _folderFetcher.getParentResourceInfos(
								    origResRef.getServerId(), origResRef.getProjectId(),
								    origResRef.getResourceId());
						}
						catch (Exception x) {
							String errorMsg = _i18N.getString("errorCopyingResourceTxt", new String[] { actualFileName, folderLabel });
							showException(_i18N.getString("copyErrorTitle"), errorMsg, x, true /*ignore*/);
							continue;
						}
							
						// create the folder for the cmap's linked resources
						if (linkFolderId == null) {
							// The link folder is created inside the map's destination folder on
							// the first copied link.
							try {
								linkFolderId = createFolder(folderLabel,
										                 _i18N.getString("folderDescForLinkedCmapResources",
														 		new String[] { sourceRI.getResourceName()} ),
										                 new Vector(), false, dOId, destResOId).getResourceId();
							}
							catch (Exception x) {
								// An existing folder of that name, code 26 as in newCopyResource,
								// is reused through the id in the exception's information; other
								// errors skip this link.
								if (!(x instanceof ResioXcp) || ((ResioXcp) x).getCode() != 26) {
									String errorMsg = _i18N.getString("errorCreatingFolderTxt", new String[] { folderLabel } );
									showException(_i18N.getString("errorCreatingFolderTitle"), errorMsg, x, true /*ignore*/);
									continue;
								}
								// the folder exists, so use it
								ResioXcp xcp = (ResioXcp) x;
								linkFolderId = new ObjectId(xcp.getInformation());
							}
						}
						
						// path of the folders containing the linked resource
						Vector tmpVector = new Vector(pathToTargetRaw);
						// Element 0 is dropped, so pathName describes the folder chain only.
						tmpVector.removeElementAt(0);
						String pathName = FolderFetcher.getRIPathStr(tmpVector);
						
						ObjectId pastedRIOId = linkFolderId;
						String pastedRIName = folderLabel;

						// resources outside the cmap's folder go into a subfolder
						// named after their parent folder
						if (pathToTargetRaw.size() > 1) {
							// A resource whose folder differs from the map's own source folder
							// goes into a subfolder named after that folder inside the link
							// folder.
							ResourceInfo ri2 = (ResourceInfo)pathToTargetRaw.elementAt(1);
							if (!ri2.getResourceId().equals(ids._pid)) {
								String key = ids._rid.toString() + origResRef.getProjectId().toString();
								if (!linkFolderIds.containsKey(key)) {
									pastedRIName = ri2.getResourceName();
									int idx = 1;
									boolean failed = false;
									while (true) {
										try {
											pastedRIOId = createFolder(pastedRIName,
										          _i18N.getString("folderDescForCopiedResources",
													  	new String[] { pathName } ),
											   new Vector(), false, dOId, linkFolderId).getResourceId();
										}
										catch (Exception x) {
											if (x instanceof ResioXcp && ((ResioXcp) x).getCode() == 26) {
												ResioXcp xcp = (ResioXcp) x;
												ObjectId oId = new ObjectId(xcp.getInformation());
												// the name is taken by a folder created for another
												// link, so try a numbered name
												if (linkFolderIds.contains(oId)) {
													// A clash with a folder already made for another
													// link in this call gets a numbered name, e.g.
													// Images, then Images (2), then Images (3); a clash
													// with any other existing folder reuses it.
													idx++;
													pastedRIName = ri2.getResourceName() + " (" + idx + ")";
													continue;
												}
												pastedRIOId = oId;
											}
											else {
												String errorMsg = _i18N.getString("errorCreatingFolderTxt", new String[] { pastedRIName } );
												showException(_i18N.getString("errorCreatingFolderTitle"), errorMsg, x, true /*ignore*/);
												failed = true;
											}
										}
										break;
									}
									// A failed subfolder skips this link without recording a key,
									// so a later link into the same folder tries again.
									if (failed) continue;
									linkFolderIds.put(key, pastedRIOId);
								}
								else {
									pastedRIOId = (ObjectId)linkFolderIds.get(key);
								}
							}
						}

						ResourceInfo linkedRI = (ResourceInfo)pathToTargetRaw.elementAt(0);
						ResourceInfo pastedLinkedRI = CopyUtils.cloneResourceInfoForCopy(linkedRI);
						Vector folderPath = _folderFetcher.getFolderPath(dOId, null, pastedRIOId, true);
						String folderPathStr = FolderFetcher.getFolderPathStr(folderPath);

						// linked cmaps are added to the list of cmaps to copy
						if (linkedRI.getResourceMIMETypeRef().getMajorType().equals("x-cmap")) {
							// A linked cmap is not copied here: it joins the work list with a
							// preset id and its link points at that id, so it is copied with its
							// own links rewritten later in this loop and left out of the result
							// through linkedCMapIds.
							PidRid newPidRid = new PidRid(linkedRI.getCachedProjectId(), linkedRI.getResourceId());
							resourcesCopiedList.addElement(newPidRid);
							linkedCMapIds.addElement(newPidRid);
							cmaps.put(newPidRid, new NameAndPath(linkedRI.getResourceName(), folderPathStr));
							if (!sourceRIidToListMap.containsKey(origResRef.getResourceId())) {
								sourceRIidToListMap.put(linkedRI.getResourceId(), new Vector());
							}
							Vector backpointers = (Vector)sourceRIidToListMap.get(linkedRI.getResourceId());
							if (!backpointers.contains(ids)) {
								backpointers.addElement(ids);
							}
							ObjectId newOId = new ObjectId();
							newIds.put(linkedRI.getResourceId(), newOId);
							nodeIdToFolderIdMap.put(newOId, pastedRIOId);
							newList.addElement(newOId);
							link.setResourceReferenceRef(new ResourceReference(dOId, pastedRIOId, newOId));
							link.setCachedPathToResource(folderPath);
							continue;
						}

						try {
							ResourceInfo copiedRI;
							if (linkedRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
								// copy the target of the shortcut
								AliasResource alias = _folderFetcher.getAliasResource(linkedRI.getCachedServerId(),
								                             linkedRI.getCachedProjectId(), linkedRI.getResourceId());
								MIMEType mt = (MIMEType) linkedRI.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
								ResourceInfo targetRI = new ResourceInfo(linkedRI.getResourceName(),
								                             linkedRI.getResourceDescription(),
								                             linkedRI.getResourceOwner(),
								                             linkedRI.getResourceCreator(), mt);
								targetRI.setKeywords(linkedRI.getKeywords());
								ObjectId newId = (ObjectId) newIds.get(linkedRI.getResourceId());
								if (newId != null) {
									targetRI.setNewResourceId(newId);
								}
								// A shortcut link uploads the file behind the alias's target URL
								// under the shortcut's name and recorded target MIME type.
								copiedRI = saveResource(dOId, pastedRIOId, targetRI, alias.getTargetURL(),
								                   overwrite || _overwriteYesToAll, pbar, folderPathStr, true);
							}
							else {
								// Other links copy the resource into the chosen folder,
								// overwriting when overwrite or an earlier Yes to All is set.
								copiedRI = copyResource(new CopyResourceEvt(_folderBrowserMod,
								                   origResRef.getServerId(), origResRef.getProjectId(),
								                   origResRef.getResourceId(), "guest", "guest", dOId, pastedRIOId,
								                   pastedLinkedRI, "guest", "guest", overwrite || _overwriteYesToAll, pbar),
								                   folderPathStr, true);
							}
							// Later links to the same resource reuse this copy through newIds and
							// nodeIdToFolderIdMap.
							newIds.put(linkedRI.getResourceId(), copiedRI.getResourceId());
							nodeIdToFolderIdMap.put(copiedRI.getResourceId(), pastedRIOId);
							link.setResourceReferenceRef(new ResourceReference(dOId, pastedRIOId, copiedRI.getResourceId()));
							link.setCachedPathToResource(folderPath);
						}
						catch (Exception x) {
							// the resource exists and wasn't overwritten, so link to it
							if (x instanceof ResioXcp && ((ResioXcp) x).getCode() == 37) {
								// A resource with that name exists and was not overwritten, so the
								// link points at the existing resource.
								ResioXcp xcp = (ResioXcp) x;
								ObjectId oId = new ObjectId(xcp.getInformation());
								newIds.put(linkedRI.getResourceId(), oId);
								nodeIdToFolderIdMap.put(oId, pastedRIOId);
								link.setResourceReferenceRef(new ResourceReference(dOId, pastedRIOId, oId));
								link.setCachedPathToResource(folderPath);
								continue;
							}
							String errorMsg = _i18N.getString("errorCopyingResourceTxt", new String[] { actualFileName, pastedRIName });
							showException(_i18N.getString("copyErrorTitle"), errorMsg, x, true);
						}
					}
				}

				// assign the new resource id unless a copy with this name exists
				ObjectId newId = (ObjectId)newIds.get(sourceRI.getResourceId());
				ResourceInfo pastedRI = CopyUtils.cloneResourceInfoForCopy(sourceRI);

				// Preassigned ids are always used. An id from an earlier copy is reused only when
				// the resource with that id at the destination has a different name, or the lookup
				// fails with code 39 or 2; other errors abort this map.
				if (newList.contains(newId)) {
					pastedRI.setNewResourceId(newId);
				}
				else {
					try {
						System.out.println("******************************** About to get RI");
						ResourceInfo modelCopy = getResourceInfo(dOId, destResOId, newId, "guest", "guest", pbar);
						if (!modelCopy.getResourceName().equals(pastedRI.getResourceName())) {
							pastedRI.setNewResourceId(newId);
						}
					}
					catch (Exception x) {
						System.out.println("******************************** Caught exceptoin getting RI");
						if (!(x instanceof ResioXcp)) {
							throw x;
						}
						ResioXcp xcp = (ResioXcp)x;
						if (xcp.getCode() != 39 && xcp.getCode() != 2) {
							throw xcp;
						}
						pastedRI.setNewResourceId(newId);
					}
				}

				// copy the map to destination
				if (pbar != null) {
					String[] array = new String[2];
					array[0] = sourceRI.getResourceName();
					array[1] = nameAndPath._path;
					pbar.updateLowerMessage(_i18N.getString("copyingCMapTo", array));
				}
				System.out.println("********************* folderId3 = "+destResOId);
				// The edited ConceptMap travels with the copy event, so the destination receives
				// the rewritten links.
				CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
				                        sourceRI.getCachedServerId(),
				                        sourceRI.getCachedProjectId(),
				                        sourceRI.getResourceId(), "guest", "guest",
				                        dOId, destResOId, pastedRI, cMap, "guest", "guest", overwrite || _overwriteYesToAll, pbar);

				ObjectId oId = null;
				try {
					ResourceInfo pastedModelRI = copyResource(crEvt, nameAndPath._path, true);
					// A copy that came back with an id other than the preset one is recorded,
					// which triggers the second pass.
					if (!pastedModelRI.getResourceId().equals(newId)) {
						oId = pastedModelRI.getResourceId();
					}
					// Maps added only because a copied map links to them stay out of the result.
					if (!linkedCMapIds.contains(ids)) {
						names.put(ids, sourceRI.getResourceName() + ".cmap");
					}
				}
				catch(Exception x) {
					if (!(x instanceof ResioXcp) || ((ResioXcp) x).getCode() != 37) {
						throw x;
					}
					// a cmap with this name already exists and wasn't overwritten
					ResioXcp xcp = (ResioXcp) x;
					// A name clash without overwrite maps this map to the existing one's id.
					oId = new ObjectId(xcp.getInformation());
				}

				// the cmap got a different id, so maps linking to it must be copied again
				if (oId != null) {
					newIds.put(sourceRI.getResourceId(), oId);
					nodeIdToFolderIdMap.put(oId, destResOId);
	
					// Every map linking to this one is dropped from the result and queued for
					// resaving, because its links were written with the old id.
					Vector backpointers = (Vector)sourceRIidToListMap.get(sourceRI.getResourceId());

					for(int ii=0; ii < backpointers.size(); ii++) {
						PidRid pr = (PidRid)backpointers.elementAt(ii);

						if (names.containsKey(pr)) {
							names.remove(pr);
						}
						if (!resaveList.contains(pr)) resaveList.addElement(pr);
					}

				}
			}
			catch (Exception x) {
				String[] array = new String[2];
				array[0] = nameAndPath._name;
				array[1] = nameAndPath._path;

				String errorText = _i18N.getString("errorCopyingCmapTxt", array);
				// Continue and Cancel while more maps remain or a resave is pending.
				showException(_i18N.getString("copyErrorTitle"), errorText, x,
				        i+1 < resourcesCopiedList.size() || resaveList.size() > 0);
			}
		} // end loop through copied cmaps
	
		// copy again the maps linking to maps that got a new id
		for (int i=0; i < resaveList.size(); i++) {
			// Second pass: each affected map is read again from the source, its links are
			// rewritten with the final ids and it is copied again under its recorded id.
			if (pbar != null && pbar.checkAbort()) {
				throw new Exception("cancelSelected");
			}
			PidRid ids = (PidRid)resaveList.elementAt(i);
			NameAndPath nameAndPath = (NameAndPath)cmaps.get(ids);
			if (pbar != null) {
				String[] array = new String[1];
				array[0] = nameAndPath._name;
				pbar.updateLowerMessage(_i18N.getString("updateResourceLinksIn", array));
			}
			try {
				ResourceReader reader = getResourceReader(sOId, ids._pid, ids._rid, pbar);
				ResourceInfo sourceRI = reader.getResourceInfo();
				sourceRI.setResourceName(nameAndPath._name);

				ResourceReference resourceRef = (ResourceReference) sourceRI.get("rootMapKMRef");
	    		if (resourceRef != null) {
					ObjectId newRid = (ObjectId) newIds.get(resourceRef.getResourceId());
					ObjectId newPid = (ObjectId) newIds.get(resourceRef.getProjectId());
					if (newPid == null) newPid = folderOId;
					if (newRid != null && newPid != null) {
						sourceRI.put("rootMapKMRef", new ResourceReference(dOId, newPid, newRid));
					}
					else { 
						sourceRI.remove("rootMapKMRef");
					}
				}
			
				resourceRef = (ResourceReference) sourceRI.get("momFolderRef");
				if (resourceRef != null) {
					ObjectId newRid = (ObjectId) newIds.get(resourceRef.getResourceId());
					ObjectId newPid = (ObjectId) newIds.get(resourceRef.getProjectId());
					if (newPid == null) newPid = folderOId;
					if (newRid != null && newPid != null) {
						sourceRI.put("momFolderRef", new ResourceReference(dOId, newPid, newRid));
					}
				}
			
				ConceptMap cMap = (ConceptMap) reader.readResource();
				// Same link collection as in the first pass, without the back-pointer bookkeeping
				// or any copying of linked resources.
				Vector linkedResDataV = new Vector();
				Enumeration enumeration = cMap.getConceptRefs();
				while(enumeration.hasMoreElements()) {
					Node node = (Node)enumeration.nextElement();
					if (node.hasShortCut()) {
						linkedResDataV.addElement(node.getShortcut());
					}
					Enumeration rgEnum = node.getResourceGroupRefs();
					while(rgEnum.hasMoreElements()) {
						ResourceGroup group = (ResourceGroup)rgEnum.nextElement();
						Enumeration rgrEnum = group.getResourceLinkRefs();
						while(rgrEnum.hasMoreElements()) {
	 						linkedResDataV.addElement(rgrEnum.nextElement());
						}
					}
				} // end enumerating conceptrefs

				// point the links to the copied resources
				enumeration = linkedResDataV.elements();
				while(enumeration.hasMoreElements()) {
					ResourceLink link = (ResourceLink) enumeration.nextElement();
					ResourceReference origResRef = link.getResourceReferenceRef();
					ObjectId linkedResOId = origResRef.getResourceId();
					// Only links to copied resources are changed; all others keep their original
					// reference.
					if (newIds.containsKey(linkedResOId)) {
						ObjectId pasteId = (ObjectId)newIds.get(linkedResOId);
						ObjectId targetProjectID;
						if (newIds.containsKey(origResRef.getProjectId())) {
							targetProjectID = (ObjectId)newIds.get(origResRef.getProjectId());
						}
						else if (nodeIdToFolderIdMap.containsKey(pasteId)) {
							targetProjectID = (ObjectId)nodeIdToFolderIdMap.get(pasteId);
						}
						else {
							targetProjectID = folderOId;
						}
						link.setResourceReferenceRef(new ResourceReference(dOId, targetProjectID, pasteId));
						link.setCachedPathToResource(_folderFetcher.getFolderPath(dOId, null, targetProjectID, true));
					}
				}

				// Destination folder chosen by the same three-way rule as in the first pass.
				ObjectId newId = (ObjectId)newIds.get(sourceRI.getResourceId());
				ObjectId destResOId;
				if (newIds.containsKey(sourceRI.getCachedProjectId())) {
					destResOId = (ObjectId)newIds.get(sourceRI.getCachedProjectId());
				}
				else if (nodeIdToFolderIdMap.containsKey(newId)) {
					destResOId = (ObjectId)nodeIdToFolderIdMap.get(newId);
				}
				else {
					destResOId = folderOId;
				}
				ResourceInfo pastedRI = CopyUtils.cloneResourceInfoForCopy(sourceRI);
				pastedRI.setNewResourceId(newId);
				// Overwrite follows the caller's flag or an earlier Yes to All.
				copyResource(new CopyResourceEvt(_folderBrowserMod,
				                        sourceRI.getCachedServerId(),
				                        sourceRI.getCachedProjectId(),
				                        sourceRI.getResourceId(), "guest", "guest",
				                        dOId, destResOId, pastedRI, cMap, "guest", "guest",
				                        overwrite || _overwriteYesToAll, pbar), nameAndPath._path, true);
				// Linked-only maps stay out of the result here as well.
				if (!linkedCMapIds.contains(ids)) {
					names.put(ids, sourceRI.getResourceName() + ".cmap");
				}
			}
			catch (Exception x) {
				String[] array = new String[2];
				array[0] = nameAndPath._name;
				array[1] = nameAndPath._path;
				String errorText = _i18N.getString("errorCopyingCmapTxt", array);
				// Continue and Cancel while more resaves remain.
				showException(_i18N.getString("copyErrorTitle"), errorText, x, i+1 < resaveList.size());
			}
		}

		return names;
	} // end fixAndCopyCMaps()


	/**
	 * Builds a save event carrying the resource content and passes it to the prompting
	 * saveResource.
	 */
	protected ResourceInfo saveResource(ObjectId dstServerId, ObjectId dstFolderId, ResourceInfo pastedRI,
	                        Resource resource, boolean overwrite, CoreProgressDialog pbar, String path, boolean multiple) throws Exception {
	                        	
		return saveResource(new SaveResourceEvt(_folderBrowserMod, dstServerId,
			                        dstFolderId, pastedRI, "guest", "guest", resource, pbar, overwrite), path, multiple);
		
	}

	/**
	 * Uses an empty user id.
	 */
	protected ResourceInfo saveResource(ObjectId dstServerId, ObjectId dstFolderId, ResourceInfo pastedRI, URL url, boolean overwrite, CoreProgressDialog pbar, String path, boolean multiple) throws Exception {
	                        	
		return saveResource(dstServerId, dstFolderId, pastedRI, "", url, overwrite, pbar, path, multiple);
		
	}

	/**
	 * The URL supplies the content to be saved.
	 */
	protected ResourceInfo saveResource(ObjectId dstServerId, ObjectId dstFolderId, ResourceInfo pastedRI, String userId, URL url, boolean overwrite, CoreProgressDialog pbar, String path, boolean multiple) throws Exception {
	                        	
		return saveResource(new SaveResourceEvt(_folderBrowserMod, dstServerId,
			                        dstFolderId, pastedRI, userId, "guest", "guest", url, pbar, overwrite), path, multiple);
		
	}

	/**
	 * Sends one save event and returns the saved resource's info. On a name clash it asks Yes or
	 * No, or Yes, Yes to All, No or Cancel when multiple, and resends with _overwrite set on a
	 * yes; No rethrows and a confirmed Cancel throws Exception("cancelSelected"). Yes to All sets
	 * _overwriteYesToAll, which later calls with multiple true honour without asking.
	 */
	protected ResourceInfo saveResource(SaveResourceEvt saveResEvt, String path, boolean multiple) throws Exception {

		// An earlier Yes to All overwrites without asking, but only when several items are being
		// processed.
		if (multiple && _overwriteYesToAll) {
			saveResEvt._overwrite = true;
		}

		// send  message and process reply
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		evtSynchronizer.reset();
		evtSynchronizer.addEventToPost(saveResEvt);
		evtSynchronizer.addExpectedReplyEvent(new SaveResourceRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
		SaveResourceRepEvt saveResRep = (SaveResourceRepEvt)
		                                 evtSynchronizer.getReplyEvent();
		
		// A missing reply is turned into a NullPointerException rather than read.
		if (saveResRep == null) {
			throw new NullPointerException("FBHelper::saveResource:saveResRep = null!");
		}

		// if the save operation didn't succeed
		if (saveResRep._exception != null) {

			// the resource already exists
			if (saveResRep._exception.getCode() == 37) {

				// use yesToAll only if there are multiple files
				String[] options;
				int defaultIndex;
				if (multiple) {
					options = new String[4];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("yesToAll");
					options[2] = _i18N.getString("no");
					options[3] = _i18N.getString("cancel");
					defaultIndex = 2;
				}
				else {
					options = new String[2];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("no");
					defaultIndex = 1;
				}
				
				String title = _i18N.getString("duplicateResourceNameTitle");
			    // The prompt names the resource with its extension and the destination path.
			    String text = _i18N.getString("duplicateResourceNameText", new String[] { saveResEvt._resourceInfo.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(saveResEvt._resourceInfo.getResourceMIMETypeRef()), path });
			    
			    // Delayed progress dialogs stay disabled while the question is open, restored in
			    // finally.
			    CoreProgressDialog.setEnableDelayedDialogs(false);
				try {
					int rc = -1;
					boolean cancelSelected = true;
					while (cancelSelected) {
		  			    rc = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, title,
					                                     text, options, options[defaultIndex]);
					    // Closing the dialog counts as No.
					    if (rc == -1) rc = defaultIndex; // if user hits X rather than clicking a button
					    
					    if (rc == 3) {
							String[] cancelOption = new String[2];
							cancelOption[0] = _i18N.getString("yes");
							cancelOption[1] = _i18N.getString("no");
							int cancelConfirmed = CoreOptionPane.showMessage(
							                    	_folderBrowserMod._folderBrowserWnd,
							                    	_i18N.getString("cancelConfirmTitle"),
							                    	_i18N.getString("cancelConfirmTxt"),
							                    	cancelOption, cancelOption[1]);
							if (cancelConfirmed == 0) {
								throw new Exception("cancelSelected");
							}
					    }
					    else {
					    	cancelSelected = false;
	    				}
					}

					// user wants to overwrite the resource
					if (rc != defaultIndex) {  // if yes or yesToAll
						// Yes to All is only offered, and so only set, when multiple is true.
						if (rc == 1) {
							_overwriteYesToAll = true; // only if multiple is true
						}
						saveResEvt._overwrite = true;
			 			// The resend goes through the same method, so a second clash would prompt
			 			// again.
			 			return saveResource(saveResEvt, path, multiple);
					}

				}
				finally {
					CoreProgressDialog.setEnableDelayedDialogs(true);
				}
			}
			
	        // A declined overwrite or any other error propagates the reply's exception.
	        throw saveResRep._exception;
		}
		else {
			return saveResRep._resourceInfo;
		}
	}

	/**
	 * Copy counterpart of saveResource: the clash prompt, the recursive resend with _overwrite and
	 * the cancel rule are the same.
	 */
	protected ResourceInfo copyResource(CopyResourceEvt copyResEvt, String path, boolean multiple) throws Exception {
		if (multiple && _overwriteYesToAll) {
			copyResEvt._overwrite = true;
		}

		// copy the resource
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		evtSynchronizer.reset();
		evtSynchronizer.addEventToPost(copyResEvt);
		evtSynchronizer.addExpectedReplyEvent(new CopyResourceRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
		CopyResourceRepEvt copyResRep = (CopyResourceRepEvt)
		                                 evtSynchronizer.getReplyEvent();
		
		if (copyResRep == null) {
			throw new NullPointerException("FBHelper::copyResource:copyResRep = null!");
		}

		// if the copy operation didn't succeed
		if (copyResRep._exception != null) {
			// the resource already exists
			if (copyResRep._exception.getCode() == 37) {
				// use yesToAll only if there are multiple files
				String[] options;
				int defaultIndex;
				if (multiple) {
					options = new String[4];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("yesToAll");
					options[2] = _i18N.getString("no");
					options[3] = _i18N.getString("cancel");
					defaultIndex = 2;
				}
				else {
					options = new String[2];
					options[0] = _i18N.getString("yes");
					options[1] = _i18N.getString("no");
					defaultIndex = 1;
				}
				
				String title = _i18N.getString("duplicateResourceNameTitle");
			    // The prompt names the destination info's resource with its extension.
			    String text = _i18N.getString("duplicateResourceNameText", new String[] { copyResEvt._dstResourceInfo.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(copyResEvt._dstResourceInfo.getResourceMIMETypeRef()), path });
			    
				CoreProgressDialog.setEnableDelayedDialogs(false);
				try {
					int rc = -1;
					boolean cancelSelected = true;
					while (cancelSelected) {
		  			    rc = CoreOptionPane.showMessage(_folderBrowserMod._folderBrowserWnd, title,
					                                     text, options, options[defaultIndex]);
					    if (rc == -1) rc = defaultIndex; // if user hits X rather than clicking a button

					    if (rc == 3) {
							String[] cancelOption = new String[2];
							cancelOption[0] = _i18N.getString("yes");
							cancelOption[1] = _i18N.getString("no");
							int cancelConfirmed = CoreOptionPane.showMessage(
							                    	_folderBrowserMod._folderBrowserWnd,
							                    	_i18N.getString("cancelConfirmTitle"),
							                    	_i18N.getString("cancelConfirmTxt"),
							                    	cancelOption, cancelOption[1]);
							if (cancelConfirmed == 0) {
								throw new Exception("cancelSelected");
							}
					    }
					    else {
					    	cancelSelected = false;
	    				}
					}

					// user wants to overwrite the resource
					if (rc != defaultIndex) {  // if yes or yesToAll
						if (rc == 1) {
							_overwriteYesToAll = true;
						}
						copyResEvt._overwrite = true;
				    	// The same event is resent with _overwrite set.
				    	return copyResource(copyResEvt, path, multiple);
					}

				}
				finally {
					CoreProgressDialog.setEnableDelayedDialogs(true);
				}
			}
			
	        throw copyResRep._exception;
		}
		else {
			return copyResRep._resourceInfo;
		}
	}

	/**
	 * Uses an empty user id.
	 */
	protected ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId, CoreProgressDialog pbar) throws Exception {
		return getResourceReader(serverId, projectId, resourceId, "", pbar);
	} // end getResourceReader
	
	/**
	 * Requests a ResourceReader; a null reply or an exception in the reply is thrown. Callers use
	 * the reader to read content, its info or its URL.
	 */
	protected ResourceReader getResourceReader(ObjectId serverId, ObjectId projectId, ObjectId resourceId, String userId, CoreProgressDialog pbar) throws Exception {
	
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);

		// send a GetResReaderEvt
		evtSynchronizer.addEventToPost(
			                    new GetResourceReaderEvt(_folderBrowserMod,
			                    serverId,
			                    projectId,
			                    resourceId, userId,
			                    "guest", "guest", pbar));
    	
		evtSynchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
    	
		GetResourceReaderRepEvt getResRep = (GetResourceReaderRepEvt)
		                                 evtSynchronizer.getReplyEvent();
		
		if (getResRep == null) {
			throw new NullPointerException("FBHelper::getResourceReader:getResRep = null!");
		}
		if (getResRep._exception != null) {
			throw getResRep._exception;
		}
	
		return getResRep._resourceReader;
		
	} // end getResourceReader

	/**
	  Copies the resource of a ResourceNode into a destination folder.
	*/
	private ResourceInfo copyResourceNode(ResourceNode sourceNode,
	        ResourceInfo destFolderRI, String path, CoreProgressDialog pbar, boolean multiple) throws Exception {
	        	
		// Copies a leaf node's resource into destFolderRI, naming the copy from its view siblings
		// when the destination is its own folder.
		ResourceInfo resourceRI = sourceNode._resourceInfo;
		
		if (pbar != null) {
			Object[] array = new Object[1];
			array[0] = resourceRI.getResourceName() + 
			   MIMETypeFileInfoMapper.getFileExtension(resourceRI.getResourceMIMETypeRef());
			pbar.updateLowerMessage(_i18N.getString("copyingResource", array));
		}
			
		String resourceName = resourceRI.getResourceName();
		
		// copying a node into its own parent needs a "copy of" name
		if (destFolderRI.getResourceId().equals(resourceRI.getCachedProjectId())) {
			// Uses the view-based overload, so only the siblings currently in the tree are
			// checked.
			resourceName = generateDuplicateNameForResource(sourceNode);
		}
			
		ResourceInfo pastedRI = CopyUtils.cloneResourceInfoForCopy(resourceRI);
		pastedRI.setResourceName(resourceName);
		
		ObjectId destServerId = destFolderRI.getCachedServerId();
		ObjectId destFolderId = destFolderRI.getResourceId();
		
		CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
				                            resourceRI.getCachedServerId(),
				                            resourceRI.getCachedProjectId(),
				                            resourceRI.getResourceId(),
				                            "guest", "guest",
				                            destServerId,
				                            destFolderId,
				                            pastedRI, "guest", "guest", pbar);
		// Attaches the permission helper naming the destination path; the source folder name is
		// left empty.
		crEvt.putTrans("acl.xcp.helper", new CopyMoveResourceACLXcpHelper(
			resourceRI.getCachedServerId(), resourceRI.getCachedProjectId(),
			"",
			destServerId, destFolderId, path));
		// path and multiple are passed on to copyResource for its duplicate name prompt.
		return copyResource(crEvt, path, multiple);
		
	} // end copyResourceNode
	
	/**
	 * Picks a copy name from the node's view siblings of the same MIME type: the copyOf message
	 * with the name, then the copyOfNum message with 2, 3 and so on until unused. Example: when
	 * the copyOf form and the copyOfNum form with 2 are taken, the copyOfNum form with 3 is
	 * returned.
	 */
	protected String generateDuplicateNameForResource(ResourceNode sourceNode) {
		ResourceInfo oldRI = sourceNode.getResourceInfo();

		// get the names of the siblings of the same type
		Enumeration enumeration = sourceNode.getParent().children();
        Vector siblings = new Vector();
		while (enumeration.hasMoreElements()) {
			ViewNode vn = (ViewNode) enumeration.nextElement();
			ResourceInfo ri;
			if (vn instanceof FolderNode) {
				ri = ((FolderNode)vn).getResourceInfo();
			}
			else {
				ri = ((ResourceNode)vn).getResourceInfo();
			}
			// Only siblings with the same MIME type can clash, so other types are ignored.
			if (ri.getResourceMIMETypeRef().equals(oldRI.getResourceMIMETypeRef())) {
				siblings.addElement(ri.getResourceName());
			}
		}
		
		String rootName = oldRI.getResourceName();
		int i = 1;
		// handle "Copy of "
		Object[] array = new Object[1];
		array[0] = rootName;
		String name = _i18N.getString("copyOf", array);
		
		// keep adding numbers
		while (siblings.contains(name)) {
			i++;
			Object[] numArray = new Object[2];
			numArray[0] = "" + i;
			numArray[1] = rootName;
			name = _i18N.getString("copyOfNum", numArray);
		}

		return name;
	}
	
	/**
	 * Same naming rule as the view-based version, but with siblings from a fresh listing of the
	 * resource's folder; on any error the original name is returned.
	 */
	protected String generateDuplicateNameForResource(ResourceInfo resourceInfo) {
		try {
			// get the names of the siblings of the same type
			Vector ltoc = _folderFetcher.getFolderTOC(resourceInfo.getCachedServerId(), resourceInfo.getCachedProjectId(), "guest", "guest", null);
	        
			Vector siblings = new Vector();
			for (int i = 0; i < ltoc.size(); i++) {
				ResourceInfo ri = (ResourceInfo) ltoc.elementAt(i);
				if (ri.getResourceMIMETypeRef().equals(resourceInfo.getResourceMIMETypeRef())) {
					siblings.addElement(ri.getResourceName());
				}
			}
			
			String rootName = resourceInfo.getResourceName();
			int i = 1;
			// handle "Copy of "
			Object[] array = new Object[1];
			array[0] = rootName;
			String name = _i18N.getString("copyOf", array);
			
			// keep adding numbers
			while (siblings.contains(name)) {
				i++;
				Object[] numArray = new Object[2];
				numArray[0] = "" + i;
				numArray[1] = rootName;
				name = _i18N.getString("copyOfNum", numArray);
			}

			return name;
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		// The fallback returns the unchanged name, which can clash with the source in the same
		// folder.
		return resourceInfo.getResourceName();
	}
	
	
	/**
	 * Creates the folder without permissions by passing a null projectAclInfo.
	 */
	protected ResourceInfo createFolder(String name, String description, Vector keywords, boolean isKnowledgeModel, ObjectId serverOId, ObjectId folderOId) throws Exception {
		
		return createFolder(name, description, keywords, isKnowledgeModel, serverOId, folderOId, null);
	}

	/**
		Creates an empty folder.
		@return the ResourceInfo of the created folder
	*/
	protected ResourceInfo createFolder(String name, String description, Vector keywords, boolean isKnowledgeModel, ObjectId serverOId, ObjectId folderOId, ProjectAclInfo projectAclInfo) throws Exception {
	
		// The user's name serves as both user id and user name; without user info both stay empty.
		UserInfo userInfo = (UserInfo)_cmapSettings.get("userInfo");
		
		String userId = "";
		String userName = "";
		if ( userInfo != null) {
			userId = userInfo.getName();
			userName = userInfo.getName();
		}
		
		CreateFolderEvt cfEvt;
		cfEvt = new CreateFolderEvt(_folderBrowserMod, serverOId, folderOId,
			name, description, keywords, userId, userName, projectAclInfo, "guest", "guest", null, isKnowledgeModel);

		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		evtSynchronizer.addEventToPost(cfEvt);
		evtSynchronizer.addExpectedReplyEvent(new CreateFolderRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
		CreateFolderRepEvt cfRep = (CreateFolderRepEvt) evtSynchronizer.getReplyEvent();
		
		if (cfRep == null) {
			throw new NullPointerException("FBHelper::createFolder:CreateFolderRepEvt");
		}

		if (cfRep._exception != null) {
			throw cfRep._exception;
		}

		// Returns the server's info for the new folder.
		return cfRep._resourceInfo;
		
	} // end createFolder

	/**
	  Deletes the resource described by ri.
	*/
	protected void removeViewNode(ObjectId id, ResourceInfo ri) {
		// Deletes ri's resource on its server; the view is not changed here. Failures are shown
		// with Continue and Cancel, and even a confirmed cancel is swallowed.
		try {
			_folderFetcher.removeResource(ri.getCachedServerId(),
			                          ri.getCachedProjectId(),
			                          ri.getResourceId(), "guest", "guest", null);
		}
		catch (Exception x) {
			try {
				String[] array = new String[1];
				array[0] = ri.getResourceName();

				String text = _i18N.getString("deleteResourceErrorText", array);

				showException(_i18N.getString("deleteResourceErrorTitle"),
				          text, x, true /*always multiple*/);
			}
			catch (Exception exception) {}
		} 
	} // end removeViewNode
	
	/**
	 * Serializable snapshot of both trees' expanded and selected nodes, stored as label paths so
	 * it can be kept in the app settings.
	 */
	private class ExpandedNodes implements Serializable {
		
		/**
		 * Each vector holds label paths from convertPathsToLabels: one vector of labels per tree
		 * path, root first.
		 */
		public Vector _myViewExpandedNodes;
		public Vector _placesViewExpandedNodes;
		public Vector _myViewSelectionPath;
		public Vector _placesViewSelectionPath;
		
		public ExpandedNodes() {
			_myViewExpandedNodes = null;
			_placesViewExpandedNodes = null;
			_myViewSelectionPath = null;
			_placesViewSelectionPath = null;
		}
		
		public ExpandedNodes(Vector myViewExp,
		                     Vector myViewSel,
		                     Vector placesViewExp,
		                     Vector placesViewSel) {
			_myViewExpandedNodes = myViewExp;
			_myViewSelectionPath = myViewSel;
			_placesViewExpandedNodes = placesViewExp;
			_placesViewSelectionPath = placesViewSel;
		}
		
		/**
		 * Fields are written and read in the same order; changing either side alone breaks
		 * settings saved earlier.
		 */
		private void writeObject(ObjectOutputStream oos) throws IOException {
			oos.writeObject(_myViewExpandedNodes);
			oos.writeObject(_myViewSelectionPath);
			oos.writeObject(_placesViewExpandedNodes);
			oos.writeObject(_placesViewSelectionPath);
		}
		private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
			_myViewExpandedNodes = (Vector)ois.readObject();
			_myViewSelectionPath = (Vector)ois.readObject();
			_placesViewExpandedNodes = (Vector)ois.readObject();
			_placesViewSelectionPath = (Vector)ois.readObject();
		}
		
	} // end private class ExpandedNodes
	
	/**
	 * Settings key under which saveCurrentTreeView stores the ExpandedNodes snapshot.
	 */
	public static final String EXPANDED_NODES = "expandedNodes";
	
	/**
	 * Records the expanded rows of both trees and their single selections as label paths in the
	 * app settings under EXPANDED_NODES; failures are printed only.
	 */
	protected void saveCurrentTreeView() {
		Vector myViewExpandedNodes = convertPathsToLabels(getExpandedPaths(_folderBrowserMod._myViewTree));
		Vector placesViewExpandedNodes = convertPathsToLabels(getExpandedPaths(_folderBrowserMod._placesViewTree));
		// getSelectionPath may return null, in which case convertPathsToLabels yields null for
		// that tree.
		Vector myViewSel = new Vector(1);
		myViewSel.addElement(_folderBrowserMod._myViewTree.getSelectionPath());
		Vector myViewSelectionPath = convertPathsToLabels(myViewSel);
		Vector placesViewSelectionPathV = new Vector(1);
		placesViewSelectionPathV.addElement(_folderBrowserMod._placesViewTree.getSelectionPath());
		Vector placesViewSelectionPath = convertPathsToLabels(placesViewSelectionPathV);
		ExpandedNodes expandedNodes = new ExpandedNodes(myViewExpandedNodes,
		                                                myViewSelectionPath,
		                                                placesViewExpandedNodes,
		                                                placesViewSelectionPath );
		                                              	
		try {
			// save the labels of expanded and selected nodes in the settings
			CMapSettings settings = (CMapSettings)_core.getAppSettings();
			settings.put(EXPANDED_NODES, expandedNodes);
		}
		catch (Exception x) {
			System.out.println("stack trace in FBHelper::saveCurrentTreeView");
			x.printStackTrace();
		}
	} // end saveCurrentTreeView()
	
	/**
	 * Turns each TreePath into a vector of node labels from root to leaf. A null input or any null
	 * path element returns null for the whole list. Example: Root > Maps > Intro gives [Root,
	 * Maps, Intro].
	 */
	private Vector convertPathsToLabels(Vector treePaths) {
		if (treePaths == null) {
			System.out.println("paths is null, returning");
			return null;
		}
		Vector paths = new Vector(treePaths.size());
		for (int i=0; i < treePaths.size(); i++) {
			TreePath treePath = (TreePath)treePaths.elementAt(i);
			if (treePath == null) {
				return null;
			}
			Object[] path = treePath.getPath();
			Vector path2 = new Vector(path.length);
			for (int j=0; j < path.length; j++) {
				ViewNode vn = (ViewNode)path[j];
				String label = vn.getLabel();
				path2.addElement(label);
			}
			paths.addElement(path2);
		}
		return paths;
	} 
	
	protected void restoreSavedTreeView(int treeIndex) {
		System.out.println("Trying to restore the tree view");
		System.out.println("finished restoring");
	} // end restoreSavedTreeView

	// point the module's FolderBrowser window ref to this helper's window
	protected void setFBModFBWndRef() {
		// Saves the module's current window and substitutes this helper's window, so prompts
		// parented on the module's window appear over this one; resetFBModFBWndRef restores it, so
		// the two calls belong together.
		_FBModFBWndRef = _folderBrowserMod._folderBrowserWnd;
		_folderBrowserMod._folderBrowserWnd = _folderBrowserWnd;
	}
	/**
	 * Does nothing unless setFBModFBWndRef ran before.
	 */
	protected void resetFBModFBWndRef() {
		if (_FBModFBWndRef != null) {
			_folderBrowserMod._folderBrowserWnd = _FBModFBWndRef;
		}
	}
	/**
	 * Creates a shortcut to node in parentNode's folder. A ResourceNode parent stands for its
	 * containing folder. The name is the shortcut message for the target's name, numbered against
	 * existing shortcut siblings. Copying a shortcut duplicates it; anything else gets a new alias
	 * saved through createAliasResourceSRE. Errors are shown with OK only.
	 */
	protected void createShortcut(ViewNode parentNode, ViewNode node) {
		
		ResourceInfo parentRI = null;
		if (parentNode instanceof ResourceNode) {
			parentNode = (ViewNode) parentNode.getParent();
		}
		
		if (parentNode instanceof FolderNode) {
			parentRI = ((FolderNode) parentNode).getResourceInfo();
		}
		else if (parentNode instanceof PlaceNode) {
			parentRI = ((PlaceNode) parentNode).getPlaceInfo().getRootFolderInfo();
		}
		else if (parentNode == _folderBrowserMod._rootNodeMyView) {
			parentRI = _localRootResourceInfo;
		}
		
		// A parent that is neither a folder, a place nor the My View root has no folder to hold
		// the shortcut.
		if (parentRI == null) {
			throw new NullPointerException("createShortcut: invalid parent node");
		}
		
		ResourceInfo childRI = null;
		if (node instanceof ResourceNode) {
			childRI = ((ResourceNode) node).getResourceInfo();
		}
		else if (node instanceof FolderNode) {
			childRI = ((FolderNode) node).getResourceInfo();
		}
			
		if (childRI == null) {
			throw new NullPointerException("createShortcut: invalid source node");
		}

		// collect the names of the shortcuts in the folder
		Enumeration enumeration = parentNode.children();
        Vector siblings = new Vector();
		while (enumeration.hasMoreElements()) {
			ViewNode vn = (ViewNode) enumeration.nextElement();
			if (vn instanceof ResourceNode) {
				ResourceInfo ri = ((ResourceNode) vn).getResourceInfo();
				if (ri.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
					siblings.addElement(ri.getResourceName());
				}
			}
		}
		
		// For a shortcut, the name is based on the name of its own target, not on the shortcut's
		// name.
		String rootName;
		if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
			rootName = (String) childRI.get(ResourceInfo.ALIAS_TARGET_NAME_KEY);
		}
		else {
			rootName = childRI.getResourceName();
		}
		
		int i = 1;
		String shortcutName = _i18N.getString("shortcut", new String[] { rootName });
		String name = shortcutName;
		
		// keep adding numbers
		while (siblings.contains(name)) {
			// Example: with shortcut name S taken, S (2) is tried, then S (3), until a free one is
			// found.
			i++;
			name = shortcutName + " (" + i + ")";
		}
      	
		// The parent's folder path is only used for messages.
		String path = FolderFetcher.getFolderPathStr(_folderFetcher.getFolderPath(
		                       parentRI.getCachedServerId(),
		                       parentRI.getCachedProjectId(),
		                       parentRI.getResourceId(), true));
		try {
			// An existing shortcut is copied under the new name rather than wrapped in another
			// alias.
			if (childRI.getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias")) {
				// copy the shortcut
			 	ResourceInfo tempRI = CopyUtils.cloneResourceInfoForCopy(childRI);
			 	tempRI.setResourceName(name);
				CopyResourceEvt crEvt = new CopyResourceEvt(_folderBrowserMod,
					                            childRI.getCachedServerId(),
					                            childRI.getCachedProjectId(),
					                            childRI.getResourceId(),
					                            "guest", "guest",
					                            parentRI.getCachedServerId(),
					                            parentRI.getResourceId(),
					                            tempRI, "guest", "guest", null);	                            	
				copyResource(crEvt, path, false);
			}
			else {
	           	Vector path2 = _folderFetcher.getFolderPath(
						                  	childRI.getCachedServerId(),
						                  	childRI.getCachedProjectId(),
						                   	childRI.getResourceId(), false);
				// The target's folder path is stored in the new alias so its location can be
				// shown.
				SaveResourceEvt sre = createAliasResourceSRE(
						childRI.getCachedServerId(),
						childRI.getCachedProjectId(),
						childRI.getResourceId(), childRI.getResourceName(),
						path2, childRI.getResourceMIMETypeRef(), 
						parentRI.getCachedServerId(),
						parentRI.getResourceId(), name);
				saveResource(sre, path, false);
			}
		}
		catch (Exception x) { 
			String[] array2 = new String[1];
			array2[0] = path + File.separator + name;
			try {
				String text = _i18N.getString("errorCreatingShortcutTxt", array2);
				
				showException(_i18N.getString("errorCreatingShortcutTitle"),
								   text, x, false);
			}
			catch (Exception y) {}
		}
	}
	
	/**
	 * Saves prepared shortcut events one by one, using the first event's folder path for all
	 * messages. Yes to All is honoured while more events remain. An error shows an OK box and the
	 * loop continues, but a cancel exception escaping saveResource or showException ends the loop.
	 * _overwriteYesToAll is cleared before and after.
	 */
	public void saveShortcuts(Vector saveResourceEvents) {
		String path = null;
		Iterator itr = saveResourceEvents.iterator();
		_overwriteYesToAll = false;
		while (itr.hasNext()) {
			SaveResourceEvt sre = (SaveResourceEvt) itr.next();
			// The path is computed once, so every event is assumed to share the first one's
			// folder.
			if (path == null) {
				path = FolderFetcher.getFolderPathStr(_folderFetcher.getFolderPath(
					                       sre._serverId, null, sre._folderId, true));
			}
			// Passing hasNext as multiple offers Yes to All for all but the last shortcut.
			try {
				// save a shortcut
				saveResource(sre, path, itr.hasNext());
				continue;
			}
			catch (Exception x) {
				String[] array2 = new String[1];
				array2[0] = path + File.separator +
				      sre._resourceInfo.getResourceName();
				try {
					String text = _i18N.getString("errorCreatingShortcutTxt", array2);
					
					showException(_i18N.getString("errorCreatingShortcutTitle"),
									   text, x, false);
					continue;
				}
				catch (Exception y) {}
			}
			// the user canceled
			break;
		}
		_overwriteYesToAll = false;
	}
	
	/**
	 * Builds, without sending it, a save event for a new alias pointing at the given target.
	 * Target name and MIME type are put on both the alias and its info, and the path to the target
	 * on the info. The info has MIME type x-nlk-alias/x-storable and the current user's name as
	 * owner and creator.
	 */
	public SaveResourceEvt createAliasResourceSRE(ObjectId serverOId,
	                        ObjectId projectOId, ObjectId resourceOId,
	                        String targetName, Vector pathToResource,
	                        MIMEType targetMTRef, ObjectId newServerOId, 
	                        ObjectId newFolderOId, String newName) {
		// create the AliasResource pointing to the target
		AliasResource alias = new AliasResource(serverOId, projectOId, resourceOId);
		alias.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, targetName);
		alias.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetMTRef);
		
		String userName = "";
		UserInfo ui = (UserInfo)_cmapSettings.get("userInfo");
		if ( ui != null) {
			userName = ui.getName();
		}

		ResourceInfo shortcutRI = new ResourceInfo(alias, newName, "",
		                   userName, userName,
		                   new MIMEType("x-nlk-alias", "x-storable"));
		shortcutRI.put(ResourceInfo.ALIAS_TARGET_NAME_KEY, targetName);
		shortcutRI.put(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY, targetMTRef);
    	
		// The path is copied into an ExtVector before being stored in the info.
		ExtVector vec = new ExtVector(pathToResource.size());
		Enumeration enumeration = pathToResource.elements();
          			
		while(enumeration.hasMoreElements()) {
			vec.addElement(enumeration.nextElement());
		}
    	
		shortcutRI.put(ResourceInfo.ALIAS_TARGET_LOCATION_KEY, vec);
    	
		// event saving the alias in the new folder
		return new SaveResourceEvt(_folderBrowserMod,
		                      newServerOId, newFolderOId,
		                      shortcutRI, "guest", "guest", alias, null);
	}
	
	// make a temp url file
	protected File createAliasURLFile(String s) {
		// Writes s in the internet shortcut layout to the fixed name tempurl2.url in the temp
		// directory, replacing it on each call, and marks it for deletion on exit. A write error
		// is printed and then reported as a NullPointerException.
		String tmpDir = System.getProperty("java.io.tmpdir");
		if (!tmpDir.endsWith(File.separator)) tmpDir += File.separator;
		String fileName = tmpDir + "tempurl2.url";
		File tempURLFile = null;
		try {
			FileOutputStream fos = new FileOutputStream(fileName);
			PrintWriter printer = new PrintWriter(fos);
			printer.println(s);
			printer.println("[DEFAULT]");
			printer.println("BASEURL="+s);
			printer.println("[InternetShortcut]");
			printer.println("URL="+s);
			printer.close();
			fos.close();
			tempURLFile = new File(fileName);
			tempURLFile.deleteOnExit();
		}
		catch (Exception x) {
			x.printStackTrace();
		}
		
		if (tempURLFile == null) {
			throw new NullPointerException("tempURLFile");
		}
		
		return tempURLFile;
		
	} // end createAliasURLFile()

	// read the URL contained in a .url resource
	protected String getURLInURLResource(ObjectId serverId, ObjectId projectId,
	                       ObjectId resourceId) throws Exception {
		// Reads the URL out of a stored .url resource. Content reached over http is first
		// downloaded to tempurl.url in the temp directory and deleted afterwards; otherwise it is
		// read from the URL's file path. A missing file becomes ResioXcp code 32, other IO errors
		// ResioXcp code 38, and a file without a URL a NullPointerException.
		ResourceReader reader = getResourceReader(serverId, projectId, resourceId, null);
		URL url = reader.getURLToResource();
		
		String fileString = url.getFile();
		String tmpString = null;
		
		// copy the file to a temp file
		if (url.getProtocol().equals("http")) {
			// Every call uses the same temp name, so two calls at once would share one file.
			String tmpDir = System.getProperty("java.io.tmpdir");
			if (!tmpDir.endsWith(File.separator)) tmpDir += File.separator;
			tmpString = tmpDir + "tempurl.url";
			reader.readResource(tmpString);
			fileString = tmpString;
		}
		String url2 = null;
		FileReader r = null;
		try {
			r = new FileReader(fileString);
			url2 = SysUtils.getURLInURLFile(r);
		}
		catch (IOException x) {
			if (x instanceof FileNotFoundException) {
				throw new ResioXcp(32, x);
			}
			else {
				throw new ResioXcp(38, x);
			}
		}
		finally {
			if (r != null) {
				try {
					r.close();
				}
				catch (IOException y) {}
			}
			// delete the temp file
			if (tmpString != null) {
				// The temp file is deleted whether reading succeeded or not.
				new File(tmpString).delete();
			}
		}
			
		if (url2 == null) {
			throw new NullPointerException("Could not get URL from .URL file");
		}
			
		return url2;
		
	} // end getURLInURLResource()
	
	/**
	 * Returns null for nodes that are neither resources nor folders; otherwise a ResourceReader
	 * for the node's resource supplies the URL of its content.
	 */
	protected URL getURLToResource(ObjectId id) throws Exception {
			
		ViewNode vn = getViewNode(id);

		// make sure the node is a resource or a folder
		if (!(vn instanceof ResourceNode || vn instanceof FolderNode)) {
			return null;
		}
		
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		
		ResourceInfo ri = null;
			
		if (vn instanceof ResourceNode) {
			ri = ((ResourceNode)vn)._resourceInfo;
		}
		else if (vn instanceof FolderNode) {
			ri = ((FolderNode)vn)._resourceInfo;
		}
			
		if (ri != null) {
			ResourceReader resReader = getResourceReader(ri.getCachedServerId(),
			                                             ri.getCachedProjectId(),
			                                             ri.getResourceId(), null);
			return resReader.getURLToResource();
		}
		else {
			return null;
		}
	
	} // end getURLToResource()
	
	/**
	 * Uses the info's own cached server, project and resource ids as the target.
	 */
	protected void setResourceInfo(ResourceInfo ri) throws Exception {
		setResourceInfo(ri.getCachedServerId(), ri.getCachedProjectId(),
		                ri.getResourceId(), ri);
	}
	
	/**
	 * Sends the new info with a permission helper naming the resource; an exception in the reply
	 * is rethrown and a missing reply becomes a NullPointerException.
	 */
	protected void setResourceInfo(ObjectId serverId, ObjectId projectId,
	                               ObjectId resourceId, ResourceInfo ri) throws Exception {
		EventSynchronizer evtSynchronizer = new EventSynchronizer(_core, _folderBrowserMod);
		SetResourceInfoEvt spiEvt = new SetResourceInfoEvt(_folderBrowserMod, 
		                                        serverId, projectId, resourceId, 
		                                        ri, "guest", "guest", null);
		spiEvt.putTrans("acl.xcp.helper", new SetResourceInfoACLXcpHelper(ri));                                        
		
		evtSynchronizer.reset();
		evtSynchronizer.addEventToPost(spiEvt);
		evtSynchronizer.addExpectedReplyEvent(new SetResourceInfoRepEvt());
		evtSynchronizer.setNrExpectedReplies(1);
		evtSynchronizer.setTimeout(-1);
		evtSynchronizer.go(0 /* delay */, 17);
		SetResourceInfoRepEvt spiRep = (SetResourceInfoRepEvt)
		                                 evtSynchronizer.getReplyEvent();
		
		if (spiRep == null) {
			throw new NullPointerException("FBHelper::setResourceInfo: repEvt = null!");
		}
	
		else if (spiRep._exception != null) {
			System.out.println("FBHelper::setResourceInfo: repEvt contains unhandled exceptions!");
			throw spiRep._exception;
		}
		
	} // end setResourceInfo
	
	protected boolean isPlacesRootNode(ViewNode vn) {
		return _folderBrowserMod.isPlacesRootNode(vn);
	}
	
	protected void bringFBWndToFront() {
		_folderBrowserWnd.toFront();
	}
	
	/**
	 * Expands each given path in order, skipping paths that are already expanded.
	 */
	protected void setExpandedPaths(Vector trees, JTree tree) {
		for (int i=0; i < trees.size(); i++) {
			// only expand if the path is not already expanded
			if (!tree.isExpanded((TreePath)trees.elementAt(i))) {
				tree.expandPath((TreePath)trees.elementAt(i));
			}
		}
	}
	
	/**
	 * Only currently visible rows are scanned, so expanded nodes below collapsed parents are not
	 * reported.
	 */
	protected Vector getExpandedPaths(JTree tree) {
		// walk through the rows, looking for expanded rows
		Vector paths = new Vector();
		int rowCount = tree.getRowCount();
		for (int i=0; i < rowCount; i++) {
			if (tree.isExpanded(i)) {
				paths.addElement(tree.getPathForRow(i));
			}
		}
		return paths;
	}
	
	/**
	 * Shows text followed by an error description. The cancelSelected exception is rethrown
	 * untouched, and a ResioXcp name clash is not shown at all, because the copy, save and move
	 * methods prompt for it themselves. With multiple the box offers Continue and Cancel; a
	 * confirmed Cancel throws Exception("cancelSelected"), which callers use to abort the whole
	 * operation, and a declined confirmation shows the box again.
	 */
	protected void showException(String title, String text, Exception x, boolean multiple) throws Exception {
		
		if (x.getMessage() != null) {
			if (x.getMessage().equals("cancelSelected")) {
				throw x;
			}
		}
		
		String message = text + "\n";
		
		// get the error message
		if (x instanceof ResioXcp) {
			ResioXcp exception = (ResioXcp) x;
			// duplicate names are handled by the callers
			if (exception.getCode() == 37) {
				// A clash that reaches here, e.g. after the user declined to overwrite, produces
				// no second message.
				return;
			}
			message += ResioXcpHelper.getErrorMsg(exception);
		}
		else {
			// Errors other than ResioXcp are printed and described with the generic
			// unexpectedClientError text.
			x.printStackTrace();
			message += _i18N.getString("unexpectedClientError");
		}
		
		String[] options;
		int rc;
		if (multiple) {
			options = new String[2];
			options[0] = _i18N.getString("continue");
			options[1] = _i18N.getString("cancel");
		}
		else {
			options = new String[1];
			options[0] = _i18N.getString("ok");
		}
		// Delayed progress dialogs stay disabled while the box is open and are restored in
		// finally, even when cancel throws.
		CoreProgressDialog.setEnableDelayedDialogs(false);
		try {
			boolean viewAgain = true;
			while (viewAgain) {
			    rc = CoreOptionPane.showMessage(
				              _folderBrowserMod._folderBrowserWnd,
				              title, message,
				              options, options[0]);
					
				// Index 1 exists only in the Continue and Cancel layout, so single-option boxes
				// always end after one answer.
				if (rc == 1) {
					String[] cancelOption = new String[2];
					cancelOption[0] = _i18N.getString("yes");
					cancelOption[1] = _i18N.getString("no");
					int cancelConfirmed = CoreOptionPane.showMessage(
					                    	_folderBrowserMod._folderBrowserWnd,
					                    	_i18N.getString("cancelConfirmTitle"),
					                    	_i18N.getString("cancelConfirmTxt"),
					                    	cancelOption, cancelOption[1]);
					if (cancelConfirmed == 0) {
						// cancel paste
						throw new Exception("cancelSelected");
					}
				}
				else {
					break;
				}
			}
		}
		finally {
			CoreProgressDialog.setEnableDelayedDialogs(true);
		}
	}
	
	protected Core _core;
	protected FolderBrowserMod _folderBrowserMod;
	protected FolderBrowserWnd _folderBrowserWnd;
	/**
	 * Module window saved by setFBModFBWndRef for resetFBModFBWndRef.
	 */
	private FolderBrowserWnd _FBModFBWndRef = null;
	private FolderFetcher _folderFetcher;
	private Mapper _mapper;
	/**
	 * Info of the local store root, set by updateMyView or setLocalInfo; its server id decides My
	 * View versus Places and the local versus remote handling of shortcuts and links.
	 */
	private ResourceInfo _localRootResourceInfo;
	private boolean _firstUpdateViews = true;
	private static final int PROGRESS_DIALOG_DELAY = 1;
	/**
	 * Shared by all helpers and the nested ACL helper classes; assigned in the first constructor
	 * call.
	 */
	private static I18N _i18N;
	/**
	 * Set by a Yes to All answer in copyResource, saveResource or moveResource and honoured only
	 * by calls with multiple true; fixAndCopyCMaps also adds it into its overwrite flags.
	 */
	private boolean _overwriteYesToAll;
	/**
	 * Set by Yes to All in newCopyResource's folder-exists prompt, so later existing folders are
	 * merged without asking.
	 */
	private boolean _mergeFolderYesToAll;
	private CMapSettings _cmapSettings;

	/**
	  Explains missing permissions when copying or moving a resource.
	*/
	public static class CopyMoveResourceACLXcpHelper extends ACLXcpHelper {
		/**
		 * Holds the source and destination folders of one copy or move, for matching the folder
		 * named in a permission failure.
		 */
		private ObjectId _srcServerId;
		private ObjectId _srcFolderId;
		private String _srcFolderName;
		private ObjectId _dstServerId;
		private ObjectId _dstFolderId;
		private String _dstFolderName;

		public CopyMoveResourceACLXcpHelper(ObjectId srcServerId, ObjectId srcFolderId, String srcFolderName,
		                                   ObjectId dstServerId, ObjectId dstFolderId, String dstFolderName) {
			super(true);
			_srcServerId = srcServerId;
			_srcFolderId = srcFolderId;
			_srcFolderName = srcFolderName;
			_dstServerId = dstServerId;
			_dstFolderId = dstFolderId;
			_dstFolderName = dstFolderName;
		}

		/**
		 * Returns a message for a missing read or add_modify_delete_resources permission on the
		 * source folder, or a missing add_modify_delete_resources permission on the destination
		 * folder, and null otherwise. Example: missing read on the source folder gives
		 * readPermForFolder with the source folder's name.
		 */
		public String getUserMessage(ObjectId serverId, ObjectId folderId, String permission) {
			if (serverId.equals(_srcServerId) && folderId.equals(_srcFolderId)) {
				if (permission.equals("read")) {
					return FBHelper._i18N.getString("readPermForFolder", new String[] { _srcFolderName });
				}
				if (permission.equals("add_modify_delete_resources")) {
					return FBHelper._i18N.getString("writeResourcePermForFolder", new String[] { _srcFolderName });
				}
			}
			else if (serverId.equals(_dstServerId) && folderId.equals(_dstFolderId)
			         && permission.equals("add_modify_delete_resources")) {
				return FBHelper._i18N.getString("writeResourcePermForFolder", new String[] { _dstFolderName });
			}
			return null;
		}
	} // end class CopyMoveResourceACLXcpHelper

	/**
	  Explains a missing modify permission when setting a resource's info.
	*/
	public static class SetResourceInfoACLXcpHelper extends ACLXcpHelper {
		/**
		 * The modifyPerm message names the resource with its file extension, e.g. its name plus
		 * the extension Mapper gives for its MIME type.
		 */
		public SetResourceInfoACLXcpHelper(ResourceInfo ri) {
			super(FBHelper._i18N.getString("modifyPerm",
			        new String[] { ri.getResourceName() + Mapper.getFileExtension(ri.getResourceMIMETypeRef()) }));
		}
	} // end class SetResourceInfoACLXcpHelper

} // end class FBHelper
