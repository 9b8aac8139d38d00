/*
 * A Swing tree node that holds an icon, a display label, its own id and optionally a parent id. It
 * also keeps UI state flags for pseudo-selection, focus, validity and drop-target highlighting.
 * Validity is pushed down through the subtree.
 */
package nlk.folderBrowser;

import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import nlk.base.ObjectId;

/** The ViewNode class implements tree nodes that carry an icon,
 * a label and the ids of the node and its parent.
 */
public class ViewNode
    extends DefaultMutableTreeNode
{
  protected ImageIcon _nodeIcon;
  protected ObjectId _id;
  protected ObjectId _parentId;
  protected String _label;

  /**
   * Only the id is set here; icon and label stay null and the parent id is null.
   */
  public ViewNode() {
    _id = new ObjectId();
  }

  public ViewNode(ImageIcon nodeIcon, String label) {
    super();
    if (nodeIcon == null){
      throw new NullPointerException("nodeIcon");
    }
    if (label == null){
      throw new NullPointerException("label");
    }
    _nodeIcon = nodeIcon;
    _label = label;
    _id = new ObjectId();
    _parentId = null;
  }

  public ViewNode(ImageIcon nodeIcon, String label, ObjectId id){
    super();
    if (nodeIcon == null){
      throw new NullPointerException("nodeIcon");
    }
    if (label == null){
      throw new NullPointerException("label");
    }
    if (id == null){
      throw new NullPointerException("id");
    }
    _nodeIcon = nodeIcon;
    _label = label;
    _id = id;
    _parentId = null;
  }

  /**
   * This is the only constructor that sets a parent id; the others leave getParentId returning
   * null.
   */
  public ViewNode(ImageIcon nodeIcon, String label, ObjectId id, ObjectId parentId){
    super();
    if (nodeIcon == null){
      throw new NullPointerException("nodeIcon");
    }
    if (label == null){
      throw new NullPointerException("label");
    }
    if (id == null){
      throw new NullPointerException("id");
    }
    if (parentId == null){
      throw new NullPointerException("parentId");
    }

    _nodeIcon = nodeIcon;
    _label = label;
    _id = id;
    _parentId = parentId;
  }

  /**
   * The flag is ignored; the stored icon is always returned.
   */
  public ImageIcon getIcon(boolean lookForValid){
    return _nodeIcon;
  }

  public void setIcon(ImageIcon nodeIcon){
    if (nodeIcon == null){
      throw new NullPointerException("nodeIcon");
    }
    _nodeIcon = nodeIcon;
  }

  public String getLabel(){
    return _label;
  }
  public ObjectId getId(){
    return _id;
  }
  public ObjectId getParentId(){
    return _parentId;
  }

  public void setPseudoSelected (boolean b) {
    _sel = b;
  }
  public boolean isPseudoSelected () {
    return (_sel);
  }
  public void setFocus (boolean b){
    _focus = b;
  }
  /**
   * The argument is ignored; the stored focus flag is returned.
   */
  public boolean hasFocus (boolean b) {
    return _focus;
  }

  public void setValid (boolean isValid) {
    _valid = isValid;
    // Every child is cast to ViewNode, so each child must be a ViewNode or a ClassCastException is
    // thrown. The call recurses to set the same flag on the whole subtree.
    Enumeration e = children();

    while (e.hasMoreElements()) {
      ((ViewNode)e.nextElement ()).setValid (isValid);
    }
  }
  public boolean isValid() {
    return _valid;
  }

  public void setDropTarget(boolean isTarget){
    _isDropTarget = isTarget;
  }
  public boolean isDropTarget(){
    return _isDropTarget;
  }

  /**
   * Returning the label makes a JTree that uses the default renderer show the label as the node
   * text.
   */
  public String toString(){
    return _label;
  }

  // protected fields
  protected boolean           _valid = true;
  /**
   * Holds one of the change codes below and starts at NOTHING_CHANGED.
   */
  protected int               _whatChanged = NOTHING_CHANGED;
  protected boolean           _isDropTarget = false;

  protected boolean _sel=false;
  protected boolean _focus=false;

  public static final int NOTHING_CHANGED = 0;
  public static final int LABEL_CHANGED = 1;

}
