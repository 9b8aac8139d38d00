package nlk.autolayout;

import edu.cyverix.ds.graph.Edge;
import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;

/**
 * Strcuture for saving/restoring info abour a layout
 * of a cmap.
 * <p>
 * This includes coordinates of nodes and edges.
 */
public class RestoreInfoCMapLayout
{
  private GraphicalConceptMap _gcmap;
  private Vector _nodes;
  private Vector _edges;
  private int _canvasW, _canvasH;
  private int _minX, _minY;


  /**
   * Constructor. 
   * Each RestoreInfo node info is gleaned from the actual graphicnode
   */
  public RestoreInfoCMapLayout(GraphicalConceptMap gcmap)
  {
    msg("Creating restore info obj from GraphicalConceptMap");
    if (gcmap == null)
    {
      throw new IllegalArgumentException("Null parameter creating RestoreInfoCMapLayout Object");
    }

    // Initialize
    ObjectId gcmapId = gcmap.getId();
    ConceptMap cmap =gcmap .getConceptMapRef();
    _gcmap = gcmap;
    _canvasH = gcmap.getCanvasHeight();
    _canvasW = gcmap.getCanvasWidth();
    _minX = 0;
    _minY = 0; 
    // Initial capacities only; the Vectors grow as needed. With 10 concepts and 4 phrases, _nodes
    // starts at 15 and _edges at 22.
    int nnodes = cmap.getNumConcepts();
    int nlinkingP = cmap.getNumLinkingPhrases();
    _nodes = new Vector(nnodes + nlinkingP + 1);
    _edges = new Vector(nnodes + nlinkingP * 3);

    Enumeration nodes = null;
    for (nodes = cmap.getConceptRefs(); nodes.hasMoreElements(); )
    {
      Concept c = (Concept) nodes.nextElement();
      // A node whose graphical form fails is printed and skipped, so _nodes can hold fewer entries
      // than the map has nodes.
      try {
        GraphicalConcept gcc = (GraphicalConcept) c.getGraphicalRepRef(gcmapId); 
        _nodes.addElement(new RestoreInfoNode(gcc));
      } catch (Exception e) { e.printStackTrace(); }
      // Each connection is collected from the node it leaves, so both loops together visit every
      // connection once.
      for (Enumeration edges = c.getOutgoingConnectionRefs();
        edges.hasMoreElements(); )
      {
        Connection conn = (Connection) edges.nextElement();
        try {
          GraphicalConnection gconn = (GraphicalConnection) conn.getGraphicalRepRef(gcmapId);
          _edges.addElement(new RestoreInfoEdge(gconn));
        } catch (Exception e) { e.printStackTrace(); }
      }
    }

    // Linking phrases
    for (nodes = cmap.getLinkingPhraseRefs(); nodes.hasMoreElements(); )
    {
      LinkingPhrase lp = (LinkingPhrase) nodes.nextElement();
      try
      {
        GraphicalLinkingPhrase gclp = 
          (GraphicalLinkingPhrase) lp.getGraphicalRepRef(gcmapId);
        _nodes.addElement(new RestoreInfoNode(gclp));
      }
      catch (Exception e) { e.printStackTrace(); }
      for (Enumeration edges = lp.getOutgoingConnectionRefs();
        edges.hasMoreElements(); )
      {
        Connection conn = (Connection) edges.nextElement();
        try {
          GraphicalConnection gconn = (GraphicalConnection) conn.getGraphicalRepRef(gcmapId);
          _edges.addElement(new RestoreInfoEdge(gconn));
        } catch (Exception e) { e.printStackTrace(); }
      }
    }
  }


  /**
   * Constructor from a vector of nodes (Node, GraphicalNode or
   * RestoreInfoNode objects) with the given canvas dimensions.
   * minX and minY are set to 0.
   */
  public RestoreInfoCMapLayout(GraphicalConceptMap gcmap,
      Vector nodePositions,
      int canvasW, int canvasH)
  {
    msg("Creating restore info obj from GraphicalConceptMap and Vector of nodes");
    if (gcmap == null)
    {
      throw new IllegalArgumentException("Null GraphicalConceptMap creating RestoreInfoCMapLayout");
    }
    if (nodePositions == null)
    {
      throw new IllegalArgumentException("Null vector of nodes creating RestoreInfoCMapLayout");
    }
    ObjectId gcmapId = gcmap.getId();
    ConceptMap cmap =gcmap .getConceptMapRef();
    _gcmap = gcmap;
    _canvasW = canvasW;
    _canvasH = canvasH;
    _minX = 0;
    _minY = 0; 
    int nnodes = nodePositions.size();

    /*
     * CAUTION: it is not clear that all non RestoreInfoNode
     *          entries in nodePositions actually represent GraphicalNode
     *          objects!  Other objects are ignored.
     */

    _nodes = new Vector(nnodes + 1);
    // Stays empty for layouts built this way.
    _edges = new Vector(); // we don't use this yet

    for (int i = 0; i < nnodes; ++i)
    {
      // A null element reaches the else branch, where getClass() throws; the exception is printed
      // and the element skipped.
      Object obj = nodePositions.elementAt(i);
      try
      { 
        // Node is tested before GraphicalNode; any other class is logged and dropped.
        if (obj instanceof Node)
        {
          Node c = (Node) obj;
          GraphicalNode gcc = (GraphicalNode) c.getGraphicalRepRef(gcmapId); 
          _nodes.addElement(new RestoreInfoNode(gcc));
        }
        else if (obj instanceof GraphicalNode)
        {
          GraphicalNode gcc = (GraphicalNode) obj;
          _nodes.addElement(new RestoreInfoNode(gcc));
        }
        else if (obj instanceof RestoreInfoNode)
        {
          // Kept as the same object, not copied.
          _nodes.addElement(obj);
        }
        else
        {
          msg("Object of class " + obj.getClass() + " (?) ignored");
        }
      }
      catch (Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Construct from a graph.
   */
  public RestoreInfoCMapLayout(Graph g, 
      GraphicalConceptMap gcmap,
      int xx, int yy, int canvasW, int canvasH)
  {
    msg("Creating restore info obj from Graph");
    // gcmap must be non-null here; there is no check before getId().
    ObjectId gcmapId = gcmap.getId();
    _gcmap = gcmap;
    _minX = xx;
    _minY = yy;
    _canvasW = canvasW;
    _canvasH = canvasH;

    // allocate vectors.
    int nnodes = g.getNumVertices();
    _nodes = new Vector(nnodes + 1);
    _edges = new Vector(g.getNumEdges() + 1);

    // Create each node based on its hotspot info
    for (Vertex v = g.getFirstVertex(); v != null; v = v.getNextVertex())
    {
      // Dummy vertices get no RestoreInfoNode, so _nodes holds only real vertices.
      if (v.isDummy())
      {
        msg("Watch out! Dummy vertices in input graph" +
          " creating RestoreInfoCMapLayout object" );
      }
      else
      {
        /* get hvInfo object from vertex and pair it
         * with the id of gcmap */
        hvInfo chvi = (hvInfo) v.getObject();
        try
        {
          RestoreInfoNode renew = new RestoreInfoNode(chvi, gcmapId);
          _nodes.addElement(renew);
        }
        catch (Exception e)
        {
          msg("Xcp trying to create RestoreInfoNode:");
          e.printStackTrace();
        }
      } // else
    } // for

    // Add edges
    Enumeration edges = g.getEnumerationEdges();
    // Every edge of the graph is wrapped, with no filtering.
    while (edges.hasMoreElements())
    {
      Edge edge = (Edge) edges.nextElement();
      RestoreInfoEdge renew = new RestoreInfoEdge(edge);
      _edges.addElement(renew);
    }
  }


  /**
  * Constructor setting all instance variables explicitly.
  */
  public RestoreInfoCMapLayout(GraphicalConceptMap gcmap, 
      Vector nodes,
      Vector edges,
      int w, int h)
  {
    _minX = 0;
    _minY = 0;
    _canvasH = h;
    _canvasW = w;
    // The caller's Vectors are kept by reference, so later changes to them show up here.
    _edges = edges;
    _nodes = nodes;
    _gcmap = gcmap;
  }


  public GraphicalConceptMap getGraphicalCMap()
  {
    return _gcmap;
  }


  /** height of cmap image */
  public int getCanvasHeight()
  {
    return _canvasH;
  }


  /** width of cmap image */
  public int getCanvasWidth()
  {
    return _canvasW;
  }


  /**
   * X value to be added to coords of graphicalNodes
   * returned in the enumeration 
   */
  public int getMinX()
  {
    return _minX;
  }

  /**
   * Y value to be added to coords of graphicalNodes
   * returned in the enumeration 
   */
  public int getMinY()
  {
    return _minY;
  }

  public int getNumNodes()
  {
    // Reports 0 for a null Vector. The enumeration getters below have no such guard.
    return _nodes==null ? 0 : _nodes.size();
  }

  public int getNumEdges()
  {
    return _edges==null ? 0 : _edges.size();
  }

  public Enumeration getRestoreInfosNodes()
  {
    return _nodes.elements();
  }

  public Enumeration getRestoreInfosEdges()
  {
    return _edges.elements();
  }


  private static void msg(String s)
  {
    System.out.println("  RestInfCmapLayout: " + s);
  }
}
