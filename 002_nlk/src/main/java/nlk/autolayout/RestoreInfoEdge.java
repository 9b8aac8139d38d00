package nlk.autolayout;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.GraphEdge;

import java.awt.Point;
import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtPoint;
import nlk.base.GraphicalConnection;
import nlk.base.StyleSheet;

/**
 * Keeps an edge's layout style plus its trajectory points in two parallel vectors: ExtPoints in
 * _vpts and int Points in _vptsxy. Index i refers to the same point in both, so the two must stay
 * the same length and order.
 */
public class RestoreInfoEdge implements GraphEdge {

  private GraphicalConnection _gconn;  // null for an edge constructed without a connection

  private Vector _vpts;  // trajectory points, stored as ExtPoints
  private Vector _vptsxy; // int coordinate copies of the trajectory points

  public final static Integer DEFAULT_STYLE = new Integer(2);
  static public final String CONN_STYLE_KEY = "nlk.base.graphicalconnection.line.style";

  private Integer _style = DEFAULT_STYLE;


  /**
   * Construct with the graphical connection.
   */
  public RestoreInfoEdge(GraphicalConnection gconn) {
    _gconn = gconn;
    StyleSheet ss = gconn.getStyleSheet();

    // With no style sheet iStyle stays 0, and with a sheet that lacks the key it becomes 1; the
    // mapping below turns both into layout style 1.
    int iStyle = 0;
    if (ss != null) {
      Integer istyle = (Integer) ss.get(CONN_STYLE_KEY);
      if (istyle != null)
        iStyle = istyle.intValue();
      else
        iStyle = 1;
    }

    // map the connection line style to the layout edge style
    if (iStyle == 3 || iStyle == 2)
      iStyle = 3;
    else if (iStyle == 4)
      iStyle = 2;
    else if (iStyle == 5)
      iStyle = 4;
    else
      iStyle = 1;

    _style = new Integer(iStyle);

    _vpts = new Vector();
    _vptsxy = new Vector();

    // save the control points for edges
    Enumeration iter = gconn.getControlPointRefs();
    while (iter.hasMoreElements()) {
      // _vpts holds the enumerated objects themselves, not copies, so translateEdge and
      // swapXYinEdge change those same ExtPoints, while _vptsxy gets fresh Points.
      ExtPoint extPt = (ExtPoint) iter.nextElement();
      _vpts.addElement(extPt);
      _vptsxy.addElement(new Point(extPt.x, extPt.y));
    }
  }


  /**
   * Copies another edge; its edge object must be a RestoreInfoEdge, otherwise
   * IllegalArgumentException is thrown.
   */
  public RestoreInfoEdge(Edge oldEdge) {
    if (oldEdge == null)
      throw (new IllegalArgumentException("Trying to create RestoreInfoEdge object using a null edge"));

    if (!(oldEdge.getEdgeObject() instanceof RestoreInfoEdge))
      throw (new IllegalArgumentException("Trying to create RestoreInfoEdge object using an edge that doesn't contain a RestoreInfoEdge object"));

    RestoreInfoEdge ri = (RestoreInfoEdge) oldEdge.getEdgeObject();
    _style = ri._style;
    _gconn = ri._gconn;

    // copy vpts and vptsxy from old RestoreInfoEdge object

    int nElems = ri._vpts.size();
    _vpts = new Vector(nElems + 1);
    _vptsxy = new Vector(nElems + 1);

    for (int i = 0; i < nElems; i++) {
      // The ExtPoints are shared with the old edge, and only the int Points are new, so
      // translating either edge moves both edges' ExtPoints.
      _vpts.addElement(ri._vpts.elementAt(i));

      Point oldPt = (Point) ri._vptsxy.elementAt(i);
      Point newPt = new Point(oldPt.x, oldPt.y);
      _vptsxy.addElement(newPt);
    }
  }


  // creates an edge object without a connection
  public RestoreInfoEdge() {
    _gconn = null;

    _vpts = new Vector();
    _vptsxy = new Vector();
    _style = new Integer(2);
  }


  /**
   * Construct with the edge type and graphical
   * connection.
   */
  public RestoreInfoEdge(GraphicalConnection gconn, Vector vpts, Vector vptsxy, Integer style) {
    // The vectors are stored as given, so the caller must pass ExtPoints and Points of equal
    // length in matching order.
    _gconn = gconn;
    _vpts = vpts;
    _vptsxy = vptsxy;
    _style = style;
  }

  /**
   * Both vectors are cleared together to keep them parallel.
   */
  public void clearTrajectoryPoints() {
    _vpts.removeAllElements();
    _vptsxy.removeAllElements();
  }

  public int getNumTrajectoryPoints() {
    return _vpts.size();
  }

  /**
   * Set the edge type.
   */
  public void setEdgeType(int type) {
    // Stored as given; the connection-style mapping of the first constructor is not applied here.
    _style = new Integer(type);
  }

  /**
   * Add a point to the trajectory points vector.
   */
  public void addTrajectoryPoint(int x, int y) {
    _vpts.add(new ExtPoint(x, y));
    _vptsxy.add(new Point(x, y));
  }

  /**
   * Get the associated graphical connection.
   */
  public GraphicalConnection getGraphicalConnection() {
    return (_gconn);
  }

  /**
   * Get the points in the vector associated with this edge.
   */
  public Enumeration getPoints() {
    return (_vpts.elements());
  }

  /**
   * Get the saved int coordinates of the points associated with this edge.
   */
  public Enumeration getSavedCoordinates() {
    return (_vptsxy.elements());
  }

  /**
   * Get the edge type.
   */
  public Integer getStyle() {
    return (_style);
  }


  /**
   * translates an edge
   *
   * @param offsetX
   * @param offsetY
   */
  public void translateEdge(int offsetX, int offsetY) {
    // If the vectors differ in length or content type, the exception is printed and any points
    // already moved stay moved.
    try {
      int nPts = _vpts.size();

      for (int i = 0; i < nPts; i++) {
        Point pt = (Point) _vptsxy.elementAt(i);
        ExtPoint extpt = (ExtPoint) _vpts.elementAt(i);

        // translate "the vector" _vptsxy (based on ints) and _vpts (based on ExtPoints)
        pt.x += offsetX;
        pt.y += offsetY;

        extpt.x += offsetX;
        extpt.y += offsetY;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * swaps X and Y dims on stored edge points
   */
  public void swapXYinEdge() {
    try {
      int nPts = _vpts.size();

      for (int i = 0; i < nPts; i++) {
        Point pt = (Point) _vptsxy.elementAt(i);
        ExtPoint extpt = (ExtPoint) _vpts.elementAt(i);

        // swap points in _vptsxy (based on ints) and _vpts (based on ExtPoints)
        int oldX = pt.x;
        pt.x = pt.y;
        pt.y = oldX;


        oldX = extpt.x;
        extpt.x = extpt.y;
        extpt.y = oldX;

      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

} // RestoreInfoEdge
