/*
 * A folder-browser tree that serves as its own drag source, drop target and autoscroll handler. A
 * drag gesture packages the selected folder and resource nodes into a TransferableViewNodes tagged
 * with the first such node's server id, and editing stays off until dragDropEnd. While something
 * is dragged over the tree, dragOver asks getDefaultDropAction for an action, falls back to the
 * static _dragOverListeners, and records the highlighted node in _destinationPath. The drop then
 * reads that path, turns the payload into a module event chosen by data flavor, posts it through
 * _fbHelper and clears the highlight.
 */
package nlk.folderBrowser;

import core.util.SysUtils;

import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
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
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.cmap.CMapDroppedStyleEvt;
import nlk.event.folderBrowser.CopyViewNodesEvt;
import nlk.event.folderBrowser.FBDroppedObjectEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.indexer.DroppedSearchResultsEvt;
import nlk.indexer.TransferableSearchResults;
import nlk.styleSheets.TransferableSS;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;

public class FBTree extends JTree
	implements DragGestureListener, DropTargetListener, DragSourceListener, Autoscroll
{
  public FBTree(TreeModel dm, FBHelper fbHelper)
  {
    super(dm);
    setSelectionModel(new MyTreeSelectionModel());
    _fbHelper = fbHelper;

    // The model root must be a ViewNode; it is the drop target whenever the pointer is over no
    // row.
    _rootNode = (ViewNode) dm.getRoot();
    _allowDropOnNull = !_fbHelper.isPlacesRootNode(_rootNode);

    DragSource ds = DragSource.getDefaultDragSource();
    ds.createDefaultDragGestureRecognizer(this, 3 | DnDConstants.ACTION_LINK, this);
    new DropTarget(this, this);
    // A non-null tooltip text registers the tree with Swing's tooltip manager.
    setToolTipText("");
    setRowHeight(18);
  }
  
  /**
   * Widens JTree's protected method to public so outside code can discard the remembered expanded
   * and collapsed paths.
   */
  public void clearToggledPaths()
  {
    super.clearToggledPaths();
  }
  
  /**
   * Public entry point for firing a property change with Boolean values from outside the tree.
   */
  public void firePropertyChange(String propertyName, Boolean oldValue, Boolean newValue)
  {
    super.firePropertyChange(propertyName, oldValue, newValue);
  }

    public void dragGestureRecognized(DragGestureEvent evt)
    {
        // a drag starting outside any row only clears the selection
        Point p = evt.getDragOrigin();
        if (this.getPathForLocation((int) p.getX(), (int) p.getY()) == null)
        {
            clearSelection();
            return;
        }

        // Editing stays off for the whole drag; dragDropEnd, or the early exits below, turn it
        // back on.
        this.setEditable(false);
        
        // get dragAction
        int dragAction = evt.getDragAction();
        
        // get paths of items to drag
        TreePath paths[] = getSelectionPaths();
        if (paths == null)
        {
            setEditable(true);
            return;
        }
        
        Vector transferableObjects = new Vector();
        ObjectId commonServerId = null;
        // Only FolderNode and ResourceNode entries are dragged, and the server id of the first one
        // found tags the whole bundle.
        for (int i = 0; i < paths.length; ++i)
        {
            ViewNode targetNode = (ViewNode) paths[i].getLastPathComponent();
            if (targetNode == null)
                continue;
            if (targetNode instanceof FolderNode || targetNode instanceof ResourceNode)
            {
                System.out.println("Adding viewnodes: " + targetNode._label);
                transferableObjects.addElement(targetNode);
                if (commonServerId == null)
                {
                    if (targetNode instanceof FolderNode)
                        commonServerId = ((FolderNode)targetNode).getResourceInfo().getCachedServerId();
                    else
                        commonServerId = ((ResourceNode)targetNode).getResourceInfo().getCachedServerId();
                }
            }
        }
        
        if (transferableObjects.size() > 0)
        {
            // The last argument tells the transferable whether the dragged nodes come from the
            // local server.
            TransferableViewNodes t = new TransferableViewNodes(commonServerId, transferableObjects, _fbHelper,
                commonServerId.equals(_fbHelper.getLocalInfo().getCachedServerId()));
            
            if (t == null)
            {
                System.out.println("Transferable is null!");
                return;
            }
            // The 1x1 image and null cursor leave visual feedback to this class's
            // DragSourceListener methods, which set the cursor per target action.
            evt.startDrag(null, createImage(1, 1), new Point(0, 0), t, this);
        }
        else
            setEditable(true);
    }

    public void dragDropEnd(DragSourceDropEvent dse)
    {
        // reenable editing
        setEditable(true);
    }

    public void dragEnter(DragSourceDragEvent dsde)
    {
        // The target actions are tested for exact equality, so a target offering several actions
        // at once gets the default cursor instead of the copy or link one.
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY)
            dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        else if (dsde.getTargetActions() == DnDConstants.ACTION_LINK)
            dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        else
            dsde.getDragSourceContext().setCursor(null);
    }

    public void dragOver(DragSourceDragEvent dsde)
    {
        if (dsde.getTargetActions() == DnDConstants.ACTION_COPY)
            dsde.getDragSourceContext().setCursor(DragSource.DefaultCopyDrop);
        else if (dsde.getTargetActions() == DnDConstants.ACTION_LINK)
            dsde.getDragSourceContext().setCursor(DragSource.DefaultLinkDrop);
        else
            dsde.getDragSourceContext().setCursor(null);
    }

    public void dropActionChanged(DragSourceDragEvent dsde)
    {
    }

    public void dragExit(DragSourceEvent dse)
    {
        dse.getDragSourceContext().setCursor(null);
    }

  /**
   * Finds the folder a drag hovers over. A resource row yields its parent folder, a place yields
   * its root folder, and empty space yields the model root, whose user object is then the result.
   * The result is null for a place without info or for any other non-root node. For example,
   * hovering over a file inside folder Docs returns the ResourceInfo of Docs.
   */
  public static ResourceInfo getSelectedFolderInfo(DropTargetDragEvent dtde)
  {
    DropTarget target = (DropTarget) dtde.getSource();
    JTree tree = (JTree) target.getComponent();

    ViewNode targetNode = null;
    Point p = dtde.getLocation();
    TreePath targetPath = tree.getPathForLocation((int) p.getX(), (int) p.getY());
    if (targetPath != null)
      targetNode = (ViewNode) targetPath.getLastPathComponent();
    else
      targetNode = (ViewNode) tree.getModel().getRoot();
      
    if (targetNode instanceof ResourceNode)
      targetNode = (ViewNode) targetNode.getParent();
      
    nlk.base.ResourceInfo resInfo = null;
    if (targetNode instanceof FolderNode)
      resInfo = ((FolderNode) targetNode).getResourceInfo();
    else if (targetNode instanceof PlaceNode)
    {
      PlaceInfo placeInfo = ((PlaceNode) targetNode).getPlaceInfo();
      if (placeInfo != null)
        resInfo = placeInfo.getRootFolderInfo();
    } else
    {
      if (targetNode.isRoot())
      {
        resInfo = (nlk.base.ResourceInfo) targetNode.getUserObject();
      }
    }

	return resInfo;
  }
  
  /**
   * Uses the _destinationPath recorded by dragOver rather than the drop point, so the highlighted
   * node is the one that receives the drop; with no highlight the root node is used.
   */
  public void drop(DropTargetDropEvent dtde)
  {
    try
    {
      ViewNode targetNode = null;      
      if (_destinationPath == null)
      {
        targetNode = _rootNode;
      } else
      {
        targetNode = (ViewNode) _destinationPath.getLastPathComponent();
      }

      // targetResInfo describes the node itself and only feeds FBDroppedObjectEvt; resInfo below
      // is the folder that actually receives new content.
      nlk.base.ResourceInfo targetResInfo = null;
      if (targetNode instanceof ResourceNode)
        targetResInfo = ((ResourceNode) targetNode).getResourceInfo();
      else if (targetNode instanceof FolderNode)
        targetResInfo = ((FolderNode) targetNode).getResourceInfo();
      else if (targetNode instanceof PlaceNode)
      {      
        PlaceInfo placeInfo = ((PlaceNode) targetNode).getPlaceInfo();
        if (placeInfo != null)
          targetResInfo = placeInfo.getRootFolderInfo();
      } else
      {
        targetResInfo = (nlk.base.ResourceInfo) targetNode.getUserObject();
      }

      int action = getDefaultDropAction(targetNode, dtde.getDropAction(), dtde.getCurrentDataFlavorsAsList());
      if (action != DnDConstants.ACTION_NONE)
      {
        dtde.acceptDrop(action);
        boolean isMove = (action == DnDConstants.ACTION_MOVE);

        // a resource target drops into its parent node
        ViewNode parentNode = targetNode;
        if (parentNode instanceof ResourceNode)
        {
          parentNode = (ViewNode) parentNode.getParent();
        }
        nlk.base.ResourceInfo resInfo = null;
        if (parentNode instanceof FolderNode)
          resInfo = ((FolderNode) parentNode)._resourceInfo;
        else if (parentNode instanceof PlaceNode)
          resInfo = ((PlaceNode) parentNode)._placeInfo.getRootFolderInfo();
        else
        {
          resInfo = (nlk.base.ResourceInfo) parentNode.getUserObject();
        }

        Transferable ttn = dtde.getTransferable();
        // Flavors are tried in a fixed order: view nodes, file list, style sheets, search results,
        // folder entries, then any URL. Only the first supported flavor is handled.
        if (ttn.isDataFlavorSupported(TransferableViewNodes.TVN_FLAVOR))
        {
          Vector seInfo = (Vector) ttn.getTransferData(TransferableViewNodes.TVN_FLAVOR);
          _fbHelper.setFBModFBWndRef();
          // Copying or moving the nodes is left to the module receiving CopyViewNodesEvt, which
          // gets the parent node's id as destination.
          CopyViewNodesEvt evt = new CopyViewNodesEvt(_fbHelper._folderBrowserMod, seInfo, parentNode.getId(), isMove);
          _fbHelper._core.postModuleEvt(evt);
        } else if (ttn.isDataFlavorSupported(DataFlavor.javaFileListFlavor))
        {
          List seInfo = (List) ttn.getTransferData(DataFlavor.javaFileListFlavor);
          Vector fseEntries = new Vector();
          // Each dropped file becomes a FileSystemEntry with an icon looked up from its MIME type.
          for (Iterator i = seInfo.iterator(); i.hasNext();)
          {
            File f = (File) i.next();
            fseEntries.addElement(new FileSystemEntry(f, IconMapper.getAssociatedIcon(MIMETypeFileInfoMapper.getMIMEType(f))));
          }

          _fbHelper.bringFBWndToFront();

          AddResourcesEvt evt = new AddResourcesEvt(_fbHelper._folderBrowserMod, fseEntries, resInfo.getCachedServerId(), resInfo.getResourceId(), false, false, false, _fbHelper._folderBrowserWnd);
          _fbHelper._core.postModuleEvt(evt);
        } else if (ttn.isDataFlavorSupported(nlk.styleSheets.TransferableSS.TSS_FLAVOR))
        {
          Vector seInfo = (Vector) ttn.getTransferData(nlk.styleSheets.TransferableSS.TSS_FLAVOR);
          CMapDroppedStyleEvt evt = new CMapDroppedStyleEvt(_fbHelper._folderBrowserMod, seInfo, resInfo.getCachedServerId(), resInfo.getResourceId());
          _fbHelper._core.postModuleEvt(evt);
        } else if (ttn.isDataFlavorSupported(TransferableSearchResults.TSR_FLAVOR))
        {
          Vector seInfo = (Vector) ttn.getTransferData(TransferableSearchResults.TSR_FLAVOR);
          DroppedSearchResultsEvt evt = new DroppedSearchResultsEvt(_fbHelper._folderBrowserMod, seInfo, resInfo.getCachedServerId(), resInfo.getResourceId());
          _fbHelper._core.postModuleEvt(evt);
        } 
        else if (ttn.isDataFlavorSupported(FolderEntry.FOLDER_ENTRIES_FLAVOR))
        {
          Vector folderEntries = (Vector) ttn.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
          Vector saveResourceEvts = new Vector();
          for (Enumeration en = folderEntries.elements(); en.hasMoreElements(); )
          {
            FolderEntry entry = (FolderEntry)en.nextElement();
            // Only link entries become shortcut requests; other folder entries are skipped.
            if (!(entry instanceof LinkEntry))
            {
              continue;
            }
            LinkEntry linkEntry = (LinkEntry)entry;
            ResourceLink link = linkEntry.getResourceLink();
            ResourceReference refInfo = link.getResourceReferenceRef();
            
            saveResourceEvts.addElement(
                _fbHelper.createAliasResourceSRE(refInfo.getServerId(),
                                                 refInfo.getProjectId(),
                                                 refInfo.getResourceId(),
                                                 link.getCachedResourceName(),
                                                 link.getCachedPathToResource(),
                                                 link.getCachedResourceMIMEType(),
                                                 resInfo.getCachedServerId(),
                                                 resInfo.getResourceId(),
                                                 link.getResourceName()) );
          }
          
          if (!saveResourceEvts.isEmpty())
          {
            // Shortcuts are saved on a separate thread, so the drop callback returns without
            // waiting for the save.
            SaveShortcutsThread t = new SaveShortcutsThread(this, saveResourceEvts);
            t.start();
          }
        } 
        else
        {
          // Anything else is tried as a URL. If none can be extracted, nothing is added, but the
          // drop still completes.
          String url = SysUtils.getURLInTransferable(ttn);
          if (url != null)
          {
            _fbHelper.bringFBWndToFront();
            AddURLEvt evt = new AddURLEvt(_fbHelper._folderBrowserMod, url, "", "", resInfo.getCachedServerId(), resInfo.getResourceId(), _fbHelper._folderBrowserWnd);
            _fbHelper._core.postModuleEvt(evt);
          }
        } 
      }
      
      {
        // Posted for every drop, including rejected ones, so listeners see each drop together with
        // its target.
        FBDroppedObjectEvt evt = new FBDroppedObjectEvt(_fbHelper._folderBrowserMod, dtde, targetResInfo);
        _fbHelper._core.postModuleEvt(evt);
      }
      if (action == DnDConstants.ACTION_NONE)
        dtde.rejectDrop();
      else
        dtde.dropComplete(true);
    } catch (Exception e)
    {
      // Any failure, such as payload data that cannot be read, ends the drop as unsuccessful; the
      // finally block still clears the highlight.
      System.out.println("Stack trace #1 in FBTree::drop");
      e.printStackTrace();
      dtde.dropComplete(false);
      return;
    } finally
    {
      // Clearing the highlight and _destinationPath here keeps a stale target from carrying into
      // the next drag.
      if (_destinationPath != null)
      {
        ViewNode dn = (ViewNode) _destinationPath.getLastPathComponent();
        dn.setFocus(false);
        dn.setPseudoSelected(false);
        repaint();
      }
      _destinationPath = null;
    }
    return;
  }

  /**
   * Holds the tree and the prepared requests, and calls saveShortcuts once when started.
   */
  private static class SaveShortcutsThread extends Thread
  {
    public void run()
    {
      tree._fbHelper.saveShortcuts(_saveResourceEvts);
    }

    public SaveShortcutsThread(FBTree tree, Vector evts)
    {
      this.tree = tree;
      _saveResourceEvts = evts;
    }

    private Vector _saveResourceEvts;
    final private FBTree tree;
  }

  /**
   * The entry check is made against the root node, not the row under the pointer; dragOver refines
   * the action afterwards. Registered DragOverListeners are asked in order, only while no action
   * has been found.
   */
  public void dragEnter(DropTargetDragEvent dtde)
  {
    int action = getDefaultDropAction(_rootNode, dtde.getDropAction(), dtde.getCurrentDataFlavorsAsList());
    for (Iterator i = _dragOverListeners.iterator(); action == DnDConstants.ACTION_NONE
        && i.hasNext();)
    {
      action = ((DragOverListener) i.next()).getDropAction(dtde);
    }
    dtde.acceptDrag(action);
  }

  public void dragExit(DropTargetEvent dte)
  {
    if (_destinationPath != null)
    {
      ViewNode dn = (ViewNode) _destinationPath.getLastPathComponent();
      dn.setFocus(false);
      dn.setPseudoSelected(false);
      repaint();
    }
    _destinationPath = null;
    return;
  }

  /**
   * Recomputes the action for the row under the pointer and moves the highlight. If the row is
   * unchanged, it returns before touching any highlight, and leaving all rows while nothing is
   * highlighted is a no-op. Otherwise the old node is unhighlighted, one repaint covers both
   * changes, and the new path is stored.
   */
  public void dragOver(DropTargetDragEvent dtde)
  {
    Point p = dtde.getLocation();
    boolean changed = false;

    TreePath targetPath = getPathForLocation((int) p.getX(), (int) p.getY());
    ViewNode targetNode = null;
    if (targetPath == null)
    {
      targetNode = _rootNode;
    } else
    {
      targetNode = (ViewNode) targetPath.getLastPathComponent();
    }

    int action = getDefaultDropAction(targetNode, dtde.getDropAction(), dtde.getCurrentDataFlavorsAsList());
    for (Iterator i = _dragOverListeners.iterator(); action == DnDConstants.ACTION_NONE
        && i.hasNext();)
      action = ((DragOverListener) i.next()).getDropAction(dtde);
    dtde.acceptDrag(action);

    if (targetPath != null)
    {
      if (targetPath.equals(_destinationPath))
      {
        return;
      }

      targetNode = (ViewNode) targetPath.getLastPathComponent();
      
      // The places root is never highlighted; clearing targetPath makes a drop there fall back to
      // the root node.
      if (_fbHelper.isPlacesRootNode(targetNode))
      {
        targetPath = null;
      } else
      {
        targetNode.setPseudoSelected(true);
        targetNode.setFocus(true);
        changed = true;
      }

    } else if (_destinationPath == null)
    {
      return;
    }

    if (_destinationPath != null)
    {
      targetNode = (ViewNode) _destinationPath.getLastPathComponent();
      targetNode.setPseudoSelected(false);
      targetNode.setFocus(false);
      changed = true;
    }
    if (changed)
    {
      repaint();
    }

    _destinationPath = targetPath;

    return;
  }
  
  public void dropActionChanged(DropTargetDragEvent dtde)
  {
  }

    /**
     * Scrolls one row towards the edge the pointer is near. b.y is the tree's offset inside its
     * parent, so b.y + p.y is the pointer's height within the parent's area. At or within _margin
     * of the top, the row above is shown; otherwise the row below is shown, clamped to the first
     * and last rows. For example, with the tree at y = -200 and p.y = 205, the sum is 5, which is
     * at most 12, so the view moves up a row.
     */
    public void autoscroll(Point p)
    {
        // point "p" is in the coordinate space of the JTree
        int specialRow = getClosestRowForLocation(p.x, p.y);
        Rectangle b = getBounds();
        int barEnd = 0 + _margin; 
        if ((b.y + p.y) <= barEnd)
        {
            if (specialRow < 1) 
                specialRow = 0; 
            else 
                specialRow -= 1; 
        } 
        else 
        {
            if (specialRow < (getRowCount() - 1)) 
                specialRow += 1;
        }
        scrollRowToVisible(specialRow);
    }
    
    /**
     * Builds bands _margin pixels wide inside the parent's visible area. For example, with the
     * parent at y = 0 with height 300 and the tree at y = -200 with height 1000, the top inset is
     * 0 + 200 + 12 = 212. The bottom inset is 1000 - 300 - 0 - 200 + 12 = 512. The visible bands
     * are then tree rows 200..212 and 488..500, the top and bottom 12 pixels of the view.
     */
    public Insets getAutoscrollInsets()
    {
        // insets are in JTree's coord space
        Rectangle b1 = this.getBounds(); 
        Rectangle b2 = getParent().getBounds(); 
        return new Insets(b2.y - b1.y + _margin, b2.x - b1.x + _margin, b1.height - b2.height - b2.y + b1.y + _margin, b1.width - b2.width - b2.x + b1.x + _margin); 
    }
  
  /**
   * Path of the node currently highlighted as drop target; null means a drop goes to the root
   * node.
   */
  private TreePath _destinationPath = null;
  private boolean _allowDropOnNull;
  private ViewNode _rootNode;
  private int _dropAction;

  /**
   * Width in pixels of the autoscroll bands, also used as the top threshold in autoscroll.
   */
  private int _margin = 12;
  private FBHelper _fbHelper;

  /**
   * Static, so every FBTree consults the same fallback listeners.
   */
  private static Vector _dragOverListeners = new Vector();
  
  /**
   * Returns NONE for a root without a user object, for a place without info, or when no offered
   * flavor is one this tree handles; plain text counts by MIME substring. Otherwise it resolves
   * the target's server id. It keeps the requested action only if the drag offers an ObjectId
   * flavor naming that same server, and forces COPY for any other acceptable drag, so a move
   * between two servers becomes a copy.
   */
  private int getDefaultDropAction(ViewNode targetNode, int currentAction, List currentFlavors)
  {
    // no drop on a root node without a user object
    if (targetNode.isRoot() &&
        targetNode.getUserObject() == null)
      return DnDConstants.ACTION_NONE;
    
    // accept only the known flavors
    boolean basicMatch = false;
    for (int flavorNr = 0; flavorNr < currentFlavors.size(); flavorNr++)
    {
      DataFlavor df = (DataFlavor) (currentFlavors.get(flavorNr));
      if (df.equals(TransferableViewNodes.TVN_FLAVOR) ||
    	  df.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR) ||
          df.equals(DataFlavor.javaFileListFlavor) || 
          df.getMimeType().indexOf("text/plain")>-1 || 
          df.equals(TransferableSS.TSS_FLAVOR) ||
          df.equals(TransferableSearchResults.TSR_FLAVOR))
      {
        basicMatch = true;
        break;
      }
    }
    if (!basicMatch)
      return DnDConstants.ACTION_NONE;
    
    // search for a flavor which matches the current target
    nlk.base.ObjectId serverId = null;
    if (targetNode instanceof ResourceNode)
      serverId = ((ResourceNode) targetNode).getResourceInfo().getCachedServerId();
    else if (targetNode instanceof FolderNode)
      serverId = ((FolderNode) targetNode).getResourceInfo().getCachedServerId();
    else if (targetNode instanceof PlaceNode)
    {
      PlaceInfo placeInfo = ((PlaceNode) targetNode).getPlaceInfo();
      if (placeInfo == null) // no drop on a place without info
        return DnDConstants.ACTION_NONE;
      serverId = new ObjectId(placeInfo.getServerInfoRef().getServerId());
    } 
    else 
    { // probably local place root
      serverId = _fbHelper.getLocalInfo().getCachedServerId();
    }
    
    for (int flavorNr = 0; flavorNr < currentFlavors.size(); flavorNr++)
    {
      DataFlavor df = (DataFlavor) (currentFlavors.get(flavorNr));
      // DataFlavor.equals does not compare human-presentable names, so the server id text is
      // checked separately.
      if (df.equals(new DataFlavor(objectIdClass != null ? objectIdClass : (objectIdClass = loadClass("nlk.base.ObjectId")), serverId.toString())) && df.getHumanPresentableName().equals(serverId.toString()))
        return currentAction;
    }
    return DnDConstants.ACTION_COPY;
  }
  
    /**
     * Resolves a class by name, turning a missing class into NoClassDefFoundError.
     */
    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

  /**
   * Loaded and cached by getDefaultDropAction on first use.
   */
  static Class objectIdClass;
}
