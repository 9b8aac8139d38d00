/*
 * Shows the favorites tree and lets users rearrange favorites, or add new ones, by drag and drop.
 * As a drag source it packs the selected nodes into a TransferableFavoritesNodes, which can also
 * offer link entries built from those nodes. As a drop target it finds the destination folder and
 * turns the incoming data (its own nodes, folder entries or search results) into move, copy or add
 * events, which it posts through the helper's core; it does not change the model here. During a
 * drag, dragOver flags the node under the cursor as pseudo-selected and keeps its path in
 * _destinationPath, and dragExit and drop clear it. The Autoscroll methods scroll one row at a
 * time while the cursor is in a _margin-wide band at the visible edges.
 */
package nlk.folderBrowser;

import core.event.ModuleEvt;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.folderBrowser.AddFavoritesEvt;
import nlk.event.folderBrowser.CopyFavoritesEvt;
import nlk.event.folderBrowser.MoveFavoritesEvt;
import nlk.indexer.ResourceSearchResult;
import nlk.indexer.SearchResult;
import nlk.indexer.TransferableSearchResults;
import nlk.indexer.WebSearchResult;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * Acts as its own drag gesture listener, drag source listener, drop target listener and
 * autoscroller, so all drag state lives in this instance's fields.
 */
public class FavoritesTree extends JTree implements DragGestureListener, DropTargetListener, DragSourceListener, Autoscroll
{
  /**
   * The model's root must be a FavoritesNode, because it is cast and kept as the drop destination
   * used when no row is hit.
   */
  public FavoritesTree(TreeModel model, FBHelper fbHelper)
  {
    super(model);

    setSelectionModel(new MyTreeSelectionModel());

    _fbHelper = fbHelper;
    
    _rootNode = (FavoritesNode)model.getRoot();
    
    // enable drag and drop
    DragSource dragSource = DragSource.getDefaultDragSource();
    
    // Drags may start as move, copy or link, and the recognizer calls dragGestureRecognized on
    // this tree.
    dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE | DnDConstants.ACTION_COPY | DnDConstants.ACTION_LINK, this);

    // Registering the tree as its own drop target listener routes dragEnter, dragOver, dragExit
    // and drop here.
    new DropTarget(this, this);
    
    // This makes the tooltips work
    setToolTipText("");

    this.setRowHeight(18);
  }

  // DnD methods
    
  // implements DragGestureListener
  @Override
  public void dragGestureRecognized(DragGestureEvent dge)
  {
    // begins dragging only if the drag starts on a node
    Point ptDragOrigin = dge.getDragOrigin();
    // The location test only decides whether a drag starts; the nodes dragged come from the whole
    // selection below, which may hold several nodes.
    TreePath path = this.getPathForLocation(ptDragOrigin.x, ptDragOrigin.y);

    if(path == null)
      return;

    // disables editing while drag is occurring
    setEditable(false);

    dge.getDragAction();
    
    // begin dragging
    TreePath[] paths = this.getSelectionPaths();
    
    // With no selection, editing is switched back on here, because dragDropEnd, which normally
    // restores it, is never called when no drag starts.
    if(paths == null)
    {
      setEditable(true);
      return;
    }
    
    Vector selectedNodes = new Vector();

    for(int pI = 0; pI < paths.length; pI++)
    {
      FavoritesNode fNode = (FavoritesNode)paths[pI].getLastPathComponent();
      selectedNodes.addElement(fNode);
    }                
    
    // build transferable object and initiate drag
    TransferableFavoritesNodes transferableFavoritesNodes = new TransferableFavoritesNodes(selectedNodes);
    
    // A 1x1 image from createImage with a zero offset serves as the drag image, the null cursor
    // leaves the first cursor to the drag system, and this tree receives the drag source
    // callbacks.
    dge.startDrag(null, createImage(1, 1), new Point(), transferableFavoritesNodes, this);
  }
  
  // implements DragSourceListener
  @Override
  public void dragDropEnd(DragSourceDropEvent dsde)
  {
    //enables editing again
    setEditable(true);       
  }
  
  // implements DragSourceListener
  @Override
  public void dragEnter(DragSourceDragEvent dsde)
  {
    // getTargetActions is compared with single actions, so a target that accepts several, e.g.
    // MOVE|COPY (2|1 = 3), matches none and the cursor is reset to null.
    int action = dsde.getTargetActions();

    if(action == DnDConstants.ACTION_MOVE)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);      
    else if(action == DnDConstants.ACTION_COPY)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);      
    else if(action == DnDConstants.ACTION_LINK)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);                    
    else
      dsde.getDragSourceContext().setCursor(null);                    
  }
  
  // implements DragSourceListener
  @Override
  public void dragOver(DragSourceDragEvent dsde)
  {
    // This repeats the cursor choice of dragEnter on every movement, so the cursor follows what
    // the target under the pointer accepts.
    int action = dsde.getTargetActions();

    if(action == DnDConstants.ACTION_MOVE)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);      
    else if(action == DnDConstants.ACTION_COPY)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);      
    else if(action == DnDConstants.ACTION_LINK)
      dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);                    
    else
      dsde.getDragSourceContext().setCursor(null);                    
  }
  
  // implements DragSourceListener
  @Override
  public void dropActionChanged(DragSourceDragEvent dsde)
  {
  }
  
  // implements DragSourceListener
  @Override
  public void dragExit(DragSourceEvent dse)
  {
    dse.getDragSourceContext().setCursor(null);        
  }
  
  // implements DropTargetListener
  @Override
  public void drop(DropTargetDropEvent dtde)
  {
    // Any exception while reading or converting the data is caught below and reported as a failed
    // drop, and the finally block clears the pseudo selection in every case.
    try
    {
    	//check for a valid drop node
    	FavoritesNode destFNode = null;
    	Point pt = dtde.getLocation();                
    	TreePath destPath = getPathForLocation(pt.x, pt.y);
    	// Dropping on empty space that holds no row targets the root.
    	if(destPath != null)
		{
			destFNode = (FavoritesNode)destPath.getLastPathComponent();

		}
		else
		{
			destFNode = this._rootNode;
		}
    	// If the dropped on node is a link then we really want to
    	// drop it on the parent folder of the link
    	if(destFNode instanceof FavoritesEntryNode)
    	{
    		// getParent is cast to FavoritesNode, so an entry's parent must be one.
    		destFNode = (FavoritesNode)destFNode.getParent();    		
    	}

		// accept the proposed drop action
    	dtde.acceptDrop(dtde.getDropAction());

		// The drop has already been accepted at this point, as the AWT drop protocol requires
		// before transfer data can be read.
		Transferable t = dtde.getTransferable();

		// Did we get a tree node back from the drag source?
		if(t.isDataFlavorSupported(TransferableFavoritesNodes.FAVORITES_FLAVOR))
		{
			// This flavor is tested first because TransferableFavoritesNodes may also offer the
			// folder-entries flavor, so drags from this tree move or copy the existing nodes
			// instead of adding link copies; with a JVM-local flavor the vector holds the dragged
			// nodes themselves.
			Vector nodes = (Vector)t.getTransferData(TransferableFavoritesNodes.FAVORITES_FLAVOR);
			// formulate an event and send it off
			ModuleEvt evt;

			// Only an exact MOVE posts a move event; COPY and LINK drops both post a copy event.
			if(dtde.getDropAction() == DnDConstants.ACTION_MOVE)
				evt = new MoveFavoritesEvt(_fbHelper._folderBrowserMod, destFNode, nodes);
			else
				evt = new CopyFavoritesEvt(_fbHelper._folderBrowserMod, destFNode, nodes);

			_fbHelper._core.postModuleEvt(evt);
		}
		// What about a folder entry?
		else if(t.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR))
		{
			Vector nodes = new Vector();
			// Items that are neither ViewEntry nor LinkEntry are skipped.
			List entries = (List)t.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);

			Iterator itr = entries.iterator();
			while(itr.hasNext())
			{
				Object nextObject = itr.next();

				if(nextObject instanceof ViewEntry)
				{
					ViewEntry ve = (ViewEntry)nextObject;
					ResourceInfo resourceInfo = ve.getResourceInfo();
					
					// A view entry becomes a favorites entry with no cached path, so dragging it
					// out again later offers no link entry for it (see getLinkEntries).
					nodes.addElement(new FavoritesEntryNode(resourceInfo.getResourceName(),
							                                resourceInfo.getResourceMIMETypeRef(),
															new ResourceReference(resourceInfo.getCachedServerId(),
															                      resourceInfo.getCachedProjectId(),
																				  resourceInfo.getResourceId()), null));

				}
				else if(nextObject instanceof LinkEntry)
				{
					LinkEntry le = (LinkEntry)nextObject;
					
					ResourceLink resourceLink = le.getResourceLink();
					
					// Make a copy of the cached path, prefixed with the cached resource name
					Vector pathToResource = new Vector(resourceLink.getCachedPathToResource());
					// Putting the name at index 0 gives the layout getLinkEntries expects: name R
					// with path [A, B] is stored as [R, A, B], and getLinkEntries splits it back
					// into R and [A, B].
					pathToResource.insertElementAt(resourceLink.getCachedResourceName(), 0);
					nodes.addElement(new FavoritesEntryNode(resourceLink.getResourceName(),resourceLink.getCachedResourceMIMEType(), resourceLink.getResourceReferenceRef(), pathToResource));
				}
			}

			// An empty list posts nothing, yet the drop still completes as successful.
			if(nodes.isEmpty() == false)
			{
				ModuleEvt evt = new AddFavoritesEvt(_fbHelper._folderBrowserMod, destFNode, nodes);

				_fbHelper._core.postModuleEvt(evt);
			}
		}
		// What about a Search Result?
		else if(t.isDataFlavorSupported(TransferableSearchResults.TSR_FLAVOR))
		{
			Vector nodes = new Vector();
			Vector webResults = new Vector();
			
			Vector tsrs = (Vector)t.getTransferData(TransferableSearchResults.TSR_FLAVOR);

			Iterator itr = tsrs.iterator();
			while(itr.hasNext())
			{
				// Every element must be a SearchResult; any other type throws ClassCastException,
				// which the catch turns into a failed drop.
				SearchResult nextObject = (SearchResult)itr.next();

				if(nextObject instanceof ResourceSearchResult)
				{
					ResourceSearchResult rsr = (ResourceSearchResult)nextObject;
					
					// The three ids are wrapped in ObjectIds in the same argument order as the
					// view-entry reference above.
					nodes.addElement(new FavoritesEntryNode(rsr.getName(), rsr.getMIMEType(),
														new ResourceReference(new ObjectId(rsr.getSid()), new ObjectId(rsr.getPid()),
														new ObjectId(rsr.getRid())), null));
				}
				else if(nextObject instanceof WebSearchResult)
				{
					webResults.add((WebSearchResult)nextObject);
				}
			}
			
			if(webResults.isEmpty() == false)
			{
			}
			
			// Only ResourceSearchResult items become favorites entries here.
			if(nodes.isEmpty() == false)
			{
				ModuleEvt evt = new AddFavoritesEvt(_fbHelper._folderBrowserMod, destFNode, nodes);

				_fbHelper._core.postModuleEvt(evt);
			}
		}
		// This line is also reached when no supported flavor matched, so such a drop counts as
		// successful though nothing was posted.
		dtde.dropComplete(true);
    }
    catch(Exception e0)
    {
		System.out.println("Stack trace #1 in FBTree::drop");
		e0.printStackTrace();
    	dtde.dropComplete(false);
    }
    finally
    {
    	// undo pseudo selection
    	if(_destinationPath != null)
    	{
    		((FavoritesNode)_destinationPath.getLastPathComponent())._pseudoSelected = false;
    		repaint();
    		_destinationPath = null;
    	}
    }
  }
  
  // implements DropTargetListener
  @Override
  public void dragEnter(DropTargetDragEvent dtde)
  {
  	// Is this an acceptable drag or a valid flavor?
  	if((dtde.isDataFlavorSupported(TransferableFavoritesNodes.FAVORITES_FLAVOR)) ||
  	   (dtde.isDataFlavorSupported(TransferableFavoritesNodes.FAVORITES_FLAVOR)))
	{
  		// Drags that carry this tree's nodes keep the user's proposed action; any other drag is
  		// accepted only as a link.
  		dtde.acceptDrag(dtde.getDropAction());
	}
	// Support link drags
	else
	{
		dtde.acceptDrag(DnDConstants.ACTION_LINK);
	}
  }
  
  // implements DropTargetListener
  @Override
  public void dragExit(DropTargetEvent dte)
  {
    // undo pseudo selection
    if(_destinationPath != null)
    {
      ((FavoritesNode)_destinationPath.getLastPathComponent())._pseudoSelected = false;
      // Clearing the flag and repainting removes the highlight when a drag leaves the tree without
      // dropping.
      repaint();
      _destinationPath = null;
    }
  }
  
  // implements DropTargetListener
  @Override
  public void dragOver(DropTargetDragEvent dtde)
  {
  	// Is this drag acceptable?
  	if((dtde.isDataFlavorSupported(TransferableFavoritesNodes.FAVORITES_FLAVOR)))
	{
		// Accept the action they suggest
  		dtde.acceptDrag(dtde.getDropAction());
	}
	// Support link drags
	else
	{
		dtde.acceptDrag(DnDConstants.ACTION_LINK);
	}    
    
    // set cursor location variable. Needed to handle autoscrolls    
    Point pt = dtde.getLocation();        

    // try to find a valid drop location
    TreePath path = getPathForLocation(pt.x, pt.y);    

    // Example: moving from row A to row B flags B, unflags A, repaints once and stores B; moving
    // from B onto empty space unflags B and stores null; staying on B returns early with no
    // repaint.
    boolean repaintRequired = false;
    
    if(path != null)
    {      
      if(path.equals(_destinationPath))
        return;
      else
      {
        ((FavoritesNode)path.getLastPathComponent())._pseudoSelected = true;
        repaintRequired = true;
      }
    }
    else
    {
      if(_destinationPath == null)
      {
        return;
      }
    }

    if(_destinationPath != null)
    {
      ((FavoritesNode)_destinationPath.getLastPathComponent())._pseudoSelected = false;
      repaintRequired = true;
    }    

    if(repaintRequired)
    {
      repaint();
    }

    _destinationPath = path;
  }
  
  // implements DropTargetListener
  @Override
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }
  
  // implements Autoscroll
  @Override
  public void autoscroll(Point p)
  {
    // determine row under p
    int row = this.getClosestRowForLocation(p.x, p.y);

    // Inside a scrolled viewport bounds.y is negative by the scrolled amount, so p.y + bounds.y is
    // the distance from the visible top: scrolled by 200 with p.y 205 gives 5, which is within 12,
    // so the tree scrolls one row up.
    Rectangle rectThis = this.getBounds();

    // scroll one row up
    if(p.y + rectThis.y <= _margin)
    {
      if(row < 1)
        row = 0;
      else
        row--;
    }// or scroll one row down
    else
    {
      // Any other autoscroll point moves one row down, stopping at the last row.
      if(row < (this.getRowCount() - 1))
        row++;
    }

    this.scrollRowToVisible(row);
  }
  
  // implements Autscoll
  @Override
  public Insets getAutoscrollInsets()
  {
    Rectangle rectThis = this.getBounds();
    // The tree must have a parent, whose bounds are taken as the visible area.
    Rectangle rectOutter = this.getParent().getBounds();
    
    // Each inset is the hidden part on that side plus _margin; e.g. parent (0,0,300,400) and tree
    // (0,-200,300,1000) give top 200+12=212, left 12, bottom 1000-400-0-200+12=412 and right 12,
    // so the active bands are the 12 pixels at each visible edge.
    return new Insets(rectOutter.y - rectThis.y + _margin,
                      rectOutter.x - rectThis.x + _margin,
                      rectThis.height - rectOutter.height - rectOutter.y + rectThis.y + _margin,
                      rectThis.width - rectOutter.width - rectOutter.x + rectThis.x + _margin);
  }
  
  /**
   * Path of the node pseudo-selected during a drag, or null; dragOver sets it, and dragExit and
   * drop clear the node's flag before nulling it.
   */
  private TreePath _destinationPath = null;
  /**
   * Drop destination when the drop point is on no row.
   */
  private FavoritesNode _rootNode = null;
  /**
   * Supplies the module and core that drop uses to post favorites events.
   */
  private FBHelper _fbHelper = null;
  private int _dropAction;
  /**
   * Width in pixels of the autoscroll band, used by both autoscroll and getAutoscrollInsets.
   */
  private int _margin = 12;
  
  // It is used to exchange the favorites nodes between drag
  // and drop operations.
  public static class TransferableFavoritesNodes implements Transferable, ClipboardOwner  
  {
	/**
	 * Link entries are computed once here, so later changes to the nodes do not change what
	 * getTransferData returns for the folder-entries flavor.
	 */
	public TransferableFavoritesNodes(Vector nodes)  
	{
		this._nodes = nodes;
    		
		this._linkEntries = new Vector();
    	
		// If any of the nodes are in fact entry nodes then
		// add them to the list of link entries
		Iterator itr = nodes.iterator();
    	
		while(itr.hasNext())
		{
			FavoritesNode fNode = (FavoritesNode)itr.next();
    			
			this._linkEntries.addAll(this.getLinkEntries(fNode));
		}
	}

	/**
	 * An entry with a cached path yields one LinkEntry, a folder recurses through all its
	 * descendants, and any other node yields nothing; e.g. a folder holding two linked entries and
	 * a subfolder with one more yields three.
	 */
	private Vector getLinkEntries(FavoritesNode fNode)
	{
		Vector linkEntries = new Vector();
		
		if(fNode instanceof FavoritesEntryNode)
		{
			FavoritesEntryNode node = (FavoritesEntryNode)fNode;
			
			// Entries created from view entries or search results have no cached path and so
			// contribute no link.
			if(node._cachedPathToResource == null)
				return(linkEntries);
			
			// Element 0 is the cached resource name and the rest is the path, the layout drop
			// writes for link entries.
			String cachedResourceName = (String)node._cachedPathToResource.firstElement();
			
			Vector cachedPathToResource = new Vector(node._cachedPathToResource);
			
			// Remove the resource name from the cached path
			cachedPathToResource.removeElementAt(0);
			
			ResourceLink resourceLink = new ResourceLink(node._ref, 
		                                                 node.getName(),
		                                                 "",
		                                                 cachedResourceName,
		                                                 node._mimeType,
		                                                 cachedPathToResource);
			
			linkEntries.addElement(new LinkEntry(resourceLink, null));
		}
		else if(fNode instanceof FavoritesFolderNode)
		{
			Enumeration children = fNode.children();
			
			while(children.hasMoreElements())
			{
				FavoritesNode cFNode = (FavoritesNode)children.nextElement();
				
				linkEntries.addAll(this.getLinkEntries(cFNode));
			}
			
			return(linkEntries);
		}
		
		return(linkEntries);
    }

	// implements Transferable
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor)  
	{
		if(flavor.equals(FAVORITES_FLAVOR))
		   return true;

		// The folder-entries flavor is offered only when at least one dragged node produced a link
		// entry.
		if(this._linkEntries.isEmpty() == false)
		   if(flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			  return true;
		
		return false;
	}

	// implements Transferable
	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
	{
		if(flavor.equals(FAVORITES_FLAVOR))
		  return this._nodes;
		
		if(flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
		  return this._linkEntries;

		throw new UnsupportedFlavorException(flavor);
	}

	// implements Transferable
	@Override
	public DataFlavor[] getTransferDataFlavors() 
	{
		// The favorites flavor is listed first, so it comes first in the offered flavors.
		if(this._linkEntries.isEmpty() == true)
		{
			DataFlavor[] ndFlavor = new DataFlavor[1];
			ndFlavor[0] = FAVORITES_FLAVOR;
			return ndFlavor;
		}
		
		DataFlavor[] dFlavor = new DataFlavor[2];
		dFlavor[0] = FAVORITES_FLAVOR;
		dFlavor[1] = FolderEntry.FOLDER_ENTRIES_FLAVOR;
		return dFlavor;
	}
    
	// implements ClipboardOwner
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable transferable) 
	{
	}
    
	// members
	private Vector _nodes;
	private Vector _linkEntries;

	/**
	 * This is the DataFlavor used to identify Favorites nodes
	 * in Swing Drag and Drop operations.
	 */
	public static final DataFlavor FAVORITES_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType, "TransFavoritesNodes");    
  }  
}
