package nlk.autolayout;

import edu.cyverix.ds.graph.hvInfo;

import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.ObjectId;

/**
 * Stores the location of a graphical node so that it can be
 * restored to that location after auto-layout if necessary.
 */
public class RestoreInfoNode {
  //-------------------------------------------------------------
  // V A R I A B L E S   &   O B J E C T S
  //-------------------------------------------------------------
  private GraphicalNode _gn = null;
  /**
   * The first and third constructors store a top-left position, but the hvInfo constructor stores
   * the centre of the bounds.
   */
  private int _x = 0,
      _y = 0;

  //------------------------------------------------------------
  // C O N S T R U C T O R S
  //------------------------------------------------------------
  /**
   * Creates an instance of RestoreInfoNode using the specified
   * GraphicalNode.  The X and Y coordinates of this node are
   * used to store the location of the specified graphicalNode.
   */
  public RestoreInfoNode(GraphicalNode gn) {
    _gn = gn;
    _x = gn.getX();
    _y = gn.getY();
  }


  /**
   * Creates an instance of RestoreInfoNode from the specified hvInfo,
   * using the center of its bounds as the location.
   */
  public RestoreInfoNode(hvInfo n, ObjectId gridId) throws Exception {
    // The hvInfo's object must be a Node, otherwise the cast throws; the graphical representation
    // is the one for gridId.
    _gn = (GraphicalNode) ((Node) n.getObject()).getGraphicalRepRef(gridId);
    // The centre uses integer division, e.g. x 100 and width 41 give 100 + 20 = 120.
    _x = n.getX() + n.getWidth() / 2;
    _y = n.getY() + n.getHeight() / 2;
  }


  /**
   * Creates an instance of RestoreInfoNode using the specified
   * GraphicalNode.  This constructor allows the caller to set
   * the X and Y coordinates of this node.
   */
  public RestoreInfoNode(GraphicalNode gn, int x, int y) {
    _gn = gn;
    _x = x;
    _y = y;
  }


  //-------------------------------------------------------------------
  // M E T H O D S
  public GraphicalNode getGNode() {
    return _gn;
  }

  public int getX() {
    return _x;
  }

  public int getY() {
    return _y;
  }
} // RestoreInfoNode
