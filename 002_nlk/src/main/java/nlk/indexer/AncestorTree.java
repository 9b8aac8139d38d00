package nlk.indexer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class  AncestorTree implements Serializable {

  private Hashtable _table = new Hashtable();
  private boolean _allowEmptyVectors = false;
  private static final long serialVersionUID = -5710958780349138906L;

  // Initialize members

  public AncestorTree(boolean allowEmptyVectors) {
    _allowEmptyVectors =  allowEmptyVectors;
  }

  public AncestorTree() {
    // Default to _allowEmptyVectors == false
    _allowEmptyVectors =  false;
  }

  public void dump() {
  String rootStr = "root";
   dumpAux(rootStr);
 }

  public void dumpAux(String key) {
 }


  public void contents() {
    for(Enumeration e = _table.keys(); e.hasMoreElements();) {
      String key = (String)e.nextElement();
      Vector entry = get(key);
      System.out.print(key + ": ");
      for(Iterator l = entry.iterator(); l.hasNext();)
        System.out.print(" " + (String)l.next());
      System.out.println();
    }
  }

  // Methods to treat it like a Hashtable

  public Enumeration keys() {
    return _table.keys();
  }

  public Enumeration elements() {
    return _table.elements();
  }

  public synchronized void put(String parent, Vector children) {
    _table.put(parent, children);
  }

  public Vector get(String parent) {
    return (Vector)_table.get(parent);
  }

  public synchronized void remove(String parent) {
    _table.remove(parent);
  }

  public int size() {
    return _table.size();
  }

  // Methods to treat it like a tree

  /**
  * Add a new node to the hierarchy as a child of the specified parent node
  * @param parent the node to which the child node should be added.
  * Note: method is synchronized
  */
  public synchronized void addNode(String parent, String child) {
    Vector children = get(parent);
    if (children == null) {
      children = new Vector();
    }
    if(!children.contains(child)) {
      children.add(child);
      put(parent, children);
    }
  }

  /**
  * Add a node to the hierarchy.
  * Note: method is synchronized
  */
  public synchronized void addNode(String key) {
    Vector children = get(key);
    if (children == null) {
      children = new Vector();
    }
    put(key, children);
  }

  /**
  * Delete a node from the hierarchy. Deletion means that any objects currently associated
  * with a node will no longer be in the hierarchy.
  * @param parent the node to delete.
  * @param ancestorTree the ancestor tree.
  */
  public synchronized void deleteNode(String parent, AncestorTree ancestorTree) {

    // If called with nonsense arguments, just return.
    try {
      Vector childVector = ancestorTree.get(parent);
      String child = null;
      if (childVector != null) {
        for (Enumeration e = childVector.elements(); e.hasMoreElements(); ) {
          child = (String) e.nextElement();
          try {
            deleteChild(child, parent);
          } catch (NullPointerException ex) {
            System.out.println("IndexInfo::deleteNode " + ex);
          }
        }
      }
    } catch (NullPointerException ex) {
      System.out.println("IndexInfo::deleteNode " + ex);
      ex.printStackTrace();
    }
  }



  public boolean containsChild(String parent, String child) {
    Vector entry = get(parent);
    if (entry != null) {
      return entry.contains(child);
    } else {
      return false;
    }
  }

  /**
  * Delete a parent-child relationship from the hierarchy.
  * @throws NullPointerException
  */
  public void deleteChild(String child, String parent) throws NullPointerException {

    Vector entries = get(child);
    if (entries != null) {
      entries.remove(parent);
      if ((entries.size() == 0) && (_allowEmptyVectors == false)) {
        _table.remove(child);
      } else {
        put(child, entries);
      }
    } else {
      throw new NullPointerException("Trying to delete a child from a parent with no children " +
                                     "P:" +  child + " C:" + parent);
    }
  }

} // end class
