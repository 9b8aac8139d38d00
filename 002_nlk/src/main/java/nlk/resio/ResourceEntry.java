/*
 * Holds one node of a folder tree in memory: its name, its parent's id and the ids of its
 * children.
 */
package nlk.resio;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ObjectId;

public class ResourceEntry {
  
  public ResourceEntry (String name, ObjectId parentId) {
    _name = name;
    _parentId = parentId;
  }

  public String getName() {
    return _name;
  }

  public void setName (String name) {
    _name = name;
  }
  
  public ObjectId getParentId () {
    return _parentId;
  }
  
  /**
   * A null name or parent prints as root. For example, a null name, a null parent and one child
   * give "(root, parentId root) with 1 child", and three children give "with 3 children".
   */
  public String toString () {
    String numChildren;
    String parentIdName, entryName;
    String nameHolder;
    int numberChildren;
    
    numChildren = "children";
    nameHolder = null;
    entryName = this._name;
    numberChildren = this._childIds.size ();
    if (1 == numberChildren) {
      numChildren = "child";
    }
    if (null == _parentId) {
      parentIdName = "root";
    } else {
      parentIdName = _parentId.toString ();
    }
    if (null == entryName) { entryName = "root"; }
    nameHolder = "(" + entryName + ", parentId " + parentIdName + ") with "
                 + numberChildren + " " + numChildren;
    return nameHolder;
  }
  
  public void addChildId (ObjectId childId) {
    _childIds.addElement (childId);
  }
  
  /**
   * Vector.remove removes only the first element equal to childId, so an id added twice needs two
   * removals; an absent id leaves the list unchanged.
   */
  public void removeChildId (ObjectId childId) {
    _childIds.remove (childId);
  }
  
  /**
   * The enumeration reads the live vector rather than a copy, so children added or removed during
   * enumeration can appear or be skipped.
   */
  public Enumeration getChildIds () {
    return _childIds.elements ();
  }
  
  
  private String _name;
  private ObjectId _parentId;
  private String _filename;
  private boolean isFolder;
	private boolean markedForDeletion;
  private Vector _childIds = new Vector ();    // ids of children in this folder
  
}
