package nlk.indexer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * The table of contents of the index: which resources are indexed (id to name), which resources
 * each folder holds, and which resources each map links to. It is kept in the index folder
 * (indexInfo.obj) between runs.
 */
public class IndexInfo implements Serializable
{
	private static final String FILE_NAME = "indexInfo.obj";

	private Hashtable _indexed = new Hashtable();
	private AncestorTree _folders = new AncestorTree();
	private AncestorTree _children = new AncestorTree();

	/** Reads the table kept by the last run, if there is one. */
	public IndexInfo()
	{
		try {
			File f = file();
			if (f.exists()) {
				FileInputStream fin = new FileInputStream(f);
				try {
					ObjectInputStream in = new ObjectInputStream(fin);
					IndexInfo stored = (IndexInfo)in.readObject();
					in.close();
					_indexed = stored._indexed;
					_folders = stored._folders;
					_children = stored._children;
				}
				finally {
					fin.close();
				}
			}
		}
		catch (Exception e) {
			System.out.println("IndexInfo: could not read " + FILE_NAME + ", starting empty: " + e);
		}
	}

	/** An empty table, for an index that is built anew. */
	public IndexInfo(boolean reset)
	{
		if (!reset) {
			IndexInfo stored = new IndexInfo();
			_indexed = stored._indexed;
			_folders = stored._folders;
			_children = stored._children;
		}
	}

	private static File file()
	{
		return new File(CMIndex.getIndexDir() + File.separator + FILE_NAME);
	}

	public synchronized void store()
	{
		try {
			FileOutputStream fout = new FileOutputStream(file());
			try {
				ObjectOutputStream out = new ObjectOutputStream(fout);
				out.writeObject(this);
				out.close();
			}
			finally {
				fout.close();
			}
		}
		catch (Exception e) {
			if (!(e instanceof FileNotFoundException))
				file().delete();
			System.out.println("IndexInfo: could not store " + FILE_NAME + ": " + e);
		}
	}

	public synchronized void addIndexed(String rid, String name)
	{
		_indexed.put(rid, name == null ? "" : name);
	}

	public boolean alreadyIndexed(String rid)
	{
		return _indexed.containsKey(rid);
	}

	/** Forgets a resource: it is no longer indexed, in a folder, or linked from a map. */
	public synchronized void clear(String rid)
	{
		_indexed.remove(rid);
		resetIdInFolders(rid);
		_children.remove(rid);
	}

	/** Records a folder, and a resource in it when child is not null. */
	public void addFolderNode(ResourceInfo folder, ResourceInfo child)
	{
		if (child == null)
			_folders.addNode(folder.getResourceId().toString());
		else
			addFolderNode(folder.getResourceId().toString(), child.getResourceId().toString());
	}

	public void addFolderNode(String folderId, String rid)
	{
		_folders.addNode(folderId, rid);
	}

	/** Records the resources the map links to (a Vector of ResourceLinks). */
	public void addChildren(ResourceInfo ri, Vector resourceLinks)
	{
		Vector ids = new Vector();
		for (int i = 0; i < resourceLinks.size(); i++)
			ids.add(((ResourceLink)resourceLinks.get(i)).getResourceReferenceRef().getResourceId().toString());
		_children.put(ri.getResourceId().toString(), ids);
	}

	public synchronized void resetIdInFolder(String folderId, String rid)
	{
		Vector children = _folders.get(folderId);
		if (children != null) children.remove(rid);
	}

	public synchronized void resetIdInFolders(String rid)
	{
		for (Enumeration e = _folders.elements(); e.hasMoreElements(); )
			((Vector)e.nextElement()).remove(rid);
	}

	/** Whether a folder holds itself, through the folders and references inside it. */
	public boolean cycleExists(String rid)
	{
		Vector todo = new Vector();
		HashSet seen = new HashSet();
		Vector start = _folders.get(rid);
		if (start != null) todo.addAll(start);
		while (!todo.isEmpty()) {
			String id = (String)todo.remove(0);
			if (id.equals(rid)) return true;
			if (seen.add(id) && _folders.get(id) != null) todo.addAll(_folders.get(id));
		}
		return false;
	}

	/** Brings the master ACL up to date with the current ACL of each folder it holds. */
	public void updateMasterACL()
	{
		if (CMIndex.masterAcl == null) return;
		for (Enumeration e = _folders.keys(); e.hasMoreElements(); ) {
			ObjectId folderId = new ObjectId((String)e.nextElement());
			if (CMIndex.masterAcl.getACL(folderId) != null)
				CMIndex.masterAcl.update(folderId);
		}
	}

	public void dump()
	{
		System.out.println(_indexed.size() + " resources indexed in " + _folders.size() + " folders");
		System.out.println("Folders:");
		_folders.contents();
		System.out.println("Links from maps:");
		_children.contents();
	}
}
