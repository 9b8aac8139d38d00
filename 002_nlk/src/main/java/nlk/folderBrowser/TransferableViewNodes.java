/*
 * Wraps a set of dragged or copied tree nodes as a clipboard and drag-and-drop payload. The
 * constructor walks the nodes once, recording each node's id and a ViewEntry built from its
 * resource info, and picks which data flavors to advertise. getTransferData then hands out the id
 * list, the entry list, or a file list that is resolved through FBHelper the first time it is
 * asked for. When a server id is given, an extra flavor carries that id as its human-presentable
 * name.
 */
package nlk.folderBrowser;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.ViewEntry;

/**
 * This is the transferable object for the ViewNodes.
 * The node ids are transferred instead of the Nodes.  It is up to the drop
 * target to query the back-end for data associated with the node
 */
public class TransferableViewNodes extends Vector
    implements Transferable, ClipboardOwner
{
  /**
    * TVNFlavor represents the ViewNodeid's
    */
  public static final DataFlavor TVN_FLAVOR =
             new DataFlavor(TransferableViewNodes.classTransferableViewNodes==null ?
             (TransferableViewNodes.classTransferableViewNodes = classForName("nlk.folderBrowser.TransferableViewNodes")) 
             : TransferableViewNodes.classTransferableViewNodes, "TransViewNodes");

  /**
   * Stays null when no server id is passed; otherwise its human-presentable name is the server
   * id's text.
   */
  private DataFlavor SERVER_ID_FLAVOR = null;
  /**
   * Order of preference shown to drop targets; the server flavor, when present, comes first.
   */
  protected DataFlavor[] flavors;
  private Vector _nodeIds;
  /**
   * Filled lazily by getFileList on the first file-list request and reused after that.
   */
  private Vector _fileList = null;
  private FBHelper _fbHelper;
  private Vector _folderEntries; // contains FolderEntry entries to be serialized

  //
  // array of nodeIDs.
  //
  public TransferableViewNodes(ObjectId sid,
                               Vector nodes,
                               FBHelper fbHelper,
                               boolean moreFlavors)
  {
    _fbHelper = fbHelper;
    _folderEntries = new Vector(nodes.size());
    _nodeIds = new Vector(nodes.size());

    for (int i = 0; i < nodes.size(); i++) {
      ViewNode vnode = (ViewNode)nodes.elementAt(i);
      // A node that is neither a ResourceNode nor a FolderNode leaves ri null, and a ViewEntry is
      // still built from that null.
      ResourceInfo ri = null;
      if (vnode instanceof ResourceNode) {
        ri = ((ResourceNode)vnode)._resourceInfo;
      } else
      if (vnode instanceof FolderNode) {
        ri = ((FolderNode)vnode)._resourceInfo;
      }

      ViewEntry fe = new ViewEntry(ri);
      _folderEntries.addElement((Object)fe);
      // _nodeIds and _folderEntries stay parallel, one element per input node in input order.
      _nodeIds.addElement((Object)vnode.getId());
    }

    if (sid != null) {
      // The (Class, String) DataFlavor constructor makes a serialized-object flavor whose
      // presentable name here is the server id text.
      SERVER_ID_FLAVOR = new DataFlavor(classObjectId==null ?
                        (classObjectId = classForName("nlk.base.ObjectId")) : classObjectId,
                       sid.toString());
      // With a server id and moreFlavors set there are four flavors, three without moreFlavors,
      // and two when sid is null.
      if (moreFlavors) {
        flavors = new DataFlavor[] {SERVER_ID_FLAVOR,
                                    TVN_FLAVOR,
                                    DataFlavor.javaFileListFlavor,
                                    FolderEntry.FOLDER_ENTRIES_FLAVOR};
      } else {
        flavors = new DataFlavor[] {SERVER_ID_FLAVOR,
                                    TVN_FLAVOR,
                                    FolderEntry.FOLDER_ENTRIES_FLAVOR};
      }
    } else {
      flavors = new DataFlavor[] {TVN_FLAVOR, FolderEntry.FOLDER_ENTRIES_FLAVOR};
    }
  }

  public boolean isDataFlavorSupported(DataFlavor fl) {
    if (this.SERVER_ID_FLAVOR != null && fl.equals(this.SERVER_ID_FLAVOR)) {
      System.out.println("Dataflavor instanceof ServerIDFlavor");
      System.out.println("Dataflavor.getHumanPresentableName = " + fl.getHumanPresentableName());
      // DataFlavor.equals compares MIME type and representation class, not the presentable name,
      // so the name check is what tells one server's flavor from another's.
      return fl.getHumanPresentableName().equals(this.SERVER_ID_FLAVOR.getHumanPresentableName());
    } else {
      System.out.println("Not a SERVER_ID_FLAVOR");
      // The file-list flavor is accepted here whatever moreFlavors was.
      return ((fl.equals(TVN_FLAVOR)) || (fl.equals(DataFlavor.javaFileListFlavor)) ||
              (fl.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)));
    }
  }

  public Object getTransferData(DataFlavor fl)
      throws UnsupportedFlavorException, IOException {
    if (fl.equals(TVN_FLAVOR)) {
      return _nodeIds;
    } else
    if (fl.equals(DataFlavor.javaFileListFlavor)) {
      // A failed lookup leaves _fileList null, so the next request tries the lookup again.
      if (_fileList == null) _fileList = getFileList();
      if (_fileList == null) throw new IOException("File references could not be obtained");
      return _fileList;
    } else
    if (fl.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR)) {
      return _folderEntries;
    } else
    if (fl.equals(SERVER_ID_FLAVOR)) {
      // The server flavor carries its information in its name, so no payload object is returned
      // for it.
      return null;
    } else {
      throw new UnsupportedFlavorException(fl);
    }
  }

  public DataFlavor[] getTransferDataFlavors() {
    return flavors;
  }

  public void lostOwnership(Clipboard clip, Transferable t) {}


/* Returns a vector with the file references of the transferred node ids */
private Vector getFileList() {
    Vector files = new Vector();

    for(int i = 0; i < _nodeIds.size(); i++){
      try {
        // The first lookup that throws ends the loop; the partial list is dropped and null tells
        // getTransferData to raise an IOException.
        files.addElement(_fbHelper.getFileRef((ObjectId)_nodeIds.elementAt(i), true));
      } catch (Exception e){
        e.printStackTrace();
        return null;
      }
    }
  return files;
}

        static Class classObjectId;
        static Class classTransferableViewNodes;

          /**
           * Turns a ClassNotFoundException into a NoClassDefFoundError, so a missing class fails
           * flavor creation with an Error rather than a checked exception.
           */
          static Class classForName(String className) {
            try {
               return Class.forName(className);
            } 
            catch(ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
            }
         }

      }
