package nlk.autolayout;

import edu.cyverix.ds.graph.Graph;
import edu.cyverix.ds.graph.Vertex;
import edu.cyverix.ds.graph.hvInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;
import nlk.util.SortableVector;

/**
 * This class creates graph(s) from a GraphicalConceptMap.<p>
 * The step makes a single graph with all the nodes at the same level,
 * along with a tree of the big node nestings.  The object is to
 * cleanly divide the Graph creation step from the step that
 * actually uses the Graph (Graph embedding, n-level clustering, etc).
 */
public class GraphsFromCmap
{
  // input
  protected GraphicalConceptMap _GCMap;
  protected ObjectId _GCMapId;
  protected CMapComponent _CMComp; 
  /**
   * Maps a node's ObjectId to its NodeInfo. Every connection endpoint must already be in it when
   * edges are added, otherwise the lookup returns null and reading nid throws.
   */
  protected Hashtable _nodeIdMapper;

  // output
  protected Graph _cmapGraph; // The composite graph representing the cmap
  /**
   * Stays null when no CMapComponent was given.
   */
  protected Graph _selGraph; // The portion of the composite graph which represents the selected nodes
  protected TreeOfBigNodeInfos _tree;

  protected int _canvasW;
  protected int _canvasH;
  /**
   * Size of _selectedNodes after createGraph, and the divisor for the barycenter.
   */
  protected int _nselected = 0;
  protected Vector _selectedNodes;  
  protected double _baryX = 0.0;  // barycenter of selected nodes.
  protected double _baryY = 0.0;


  /**
   * This is a wrapper to help sort graphicalNodes.  It has the advantage that
   * it returns the GraphicalConcept as a Sortable item.
   */
  private static class SortableGraphicalNode
  {
    GraphicalNode _gn;  // the actual graphical node
    /**
     * Text returned by toString: the object id, a tab, then the label. For id 17 and label "Sun"
     * it is "17\tSun".
     */
    String _s; // the string that goes int Sortable vector

    public SortableGraphicalNode(GraphicalNode gn)
    {
      if (gn != null) 
      {
        _gn = gn;
        _s = gn.getId().toString() + "\t" + gn.getNodeLabel();
      } 
      else
      {
        // In createGraph this lands in the outer catch, so one concept without a graphical
        // representation aborts the whole graph.
        throw new IllegalArgumentException("Cannot sort null GraphicalNode");
      }
    }

    public String toString()
    {
      return _s;
    }
  }

  protected TreeOfBigNodeInfos getTreeOfGraphNestings()
  {
    return _tree;
  }

  
  /**
   * Vertex id plus the graphical node's X/Y, recorded per node by addNodeAsVertex.
   */
  protected class NodeInfo 
  {
    int nid;
    int x;
    int y;
    public NodeInfo(int n, int xx, int yy) 
    { 
      nid = n;
      x = xx;
      y = yy;
    }
  }
  

  /**
   * Building the nesting tree also runs createGraph. Afterwards _cmapGraph refers to the flat
   * graph that createGraph built, not the "CmapGraph" instance handed to the tree.
   */
  public GraphsFromCmap(GraphicalConceptMap gcmap, CMapComponent cmapComp) throws Exception
  {
    _GCMap = gcmap;
    _CMComp = cmapComp;

    _cmapGraph = null;
    // Must be set before createTreeOfBigNodes, because recurseIntoNode reads _GCMapId to find each
    // node's graphical representation.
    _GCMapId = _GCMap.getId();
    _selGraph = null;
    _nodeIdMapper = new Hashtable();
    _selectedNodes = new Vector();
    _tree = null;

    createTreeOfBigNodes();
  }


  /**
   * Builds the flat graph. Concepts get vertex ids 0..nconcepts-1 in sorted order and linking
   * phrases follow. With 5 concepts and 3 linking phrases, the phrases are vertices 5, 6 and 7.
   * Any exception is printed and thrown on, so no caller works on a graph left partly built.
   */
  private void createGraph() throws Exception
  {
    try 
    {
      ConceptMap cmap = _GCMap.getConceptMapRef();
      ObjectId gcmapId = _GCMap.getId();
      Graph graph = new Graph(gcmapId.toString(), 0);
      Concept rootConcept = cmap.getRootConceptRef();

      // reinitialize instance variables
      _cmapGraph = null;
      _selGraph = null;
      _nodeIdMapper = new Hashtable();
      _selectedNodes = new Vector();

      // Put all the concepts into a graphs vertices
      int nconcepts = cmap.getNumConcepts();
      Enumeration concepts = cmap.getConceptRefs();

      // Sort the GraphicalConcepts according to their object ids.
      SortableVector  sortedGraphicalNodes = new SortableVector(1 + nconcepts);
      Concept c = null;
      GraphicalConcept gc = null;

      while(concepts.hasMoreElements()) 
      {
        c = (Concept) concepts.nextElement();
        // For now, we do nothing with the info about nesting.
        c.getParentBigNodeRef();
        gc = (GraphicalConcept) c.getGraphicalRepRef(gcmapId);
        sortedGraphicalNodes.add(new SortableGraphicalNode(gc));
      }

      // Sorting makes concept vertex ids independent of the order in which the map enumerates its
      // concepts.
      sortedGraphicalNodes.sort();

      int i = 0;
      // i is left equal to nconcepts, so the linking phrase loop continues numbering from there.
      for (i = 0; i < nconcepts; ++i) 
      {
        gc = (GraphicalConcept) ((SortableGraphicalNode) 
            sortedGraphicalNodes.elementAt(i))._gn;
        // get concept again
        c = gc.getConceptRef();
        // Flag 0 marks a concept vertex.
        addNodeAsVertex(c, gcmapId, i, (byte) 0, graph);

        // Mark the vertex as a root node 
        // if this concept is the root of its concept map.
        if ((rootConcept != null) 
          && (c == rootConcept)
          && (_selectedNodes == null))
        {
          // This is the graph's root vertex
          _selectedNodes = new Vector();
          _selectedNodes.addElement(graph.getVertex(i));
        }
      }   

      // Now create the linking phrase vertices with the appropriate indices.
      Enumeration lps = cmap.getLinkingPhraseRefs();
      LinkingPhrase lp = null;

      while(lps.hasMoreElements()) 
      {
        lp = (LinkingPhrase) lps.nextElement();
        // We don't do anything with the nesting structure for now.
        lp.getParentBigNodeRef();
        // Flag 1 marks a linking phrase vertex.
        addNodeAsVertex(lp, gcmapId, i, (byte) 1, graph);
        ++i;
      }

      // OK, all the vertices are represented by now

      Node n2 = null;
      int id1 = 0;
      int id2 = 0;

      // Edges are taken from each node's outgoing connections. Concepts and linking phrases are
      // walked separately, and both need their vertices to exist already.
      for (concepts = cmap.getConceptRefs(); concepts.hasMoreElements(); ) 
      {
        Node n1 = (Node) concepts.nextElement();
        id1 = ((NodeInfo) _nodeIdMapper.get(n1.getId())).nid;

        // Add edges
        for (Enumeration conns = n1.getOutgoingConnectionRefs(); conns.hasMoreElements(); ) 
        {
          Connection conn = (Connection) conns.nextElement();
          n2 = conn.getSecondNodeRef();
          GraphicalConnection gconn = (GraphicalConnection) conn.getGraphicalRepRef(gcmapId);
          id2 = ((NodeInfo) _nodeIdMapper.get(n2.getId())).nid;

          RestoreInfoEdge rie = new RestoreInfoEdge(gconn);
          try 
          {
            // A failed edge is logged and skipped; the rest of the graph is still built.
            graph.addEdge(id1, id2, rie);
          } 
          catch (Exception e) 
          {
            msg("Warning: exception adding edge, " +
              "maybe overlapping edges in the CMap\n" +
              "  Edge: " +
              n1.getLabel() + " -> " + n2.getLabel());
          }
        }
      }

      //done with concepts, create graph edges for linking phrases
      Node n3 = null;

      for (Enumeration nodes = cmap.getLinkingPhraseRefs(); nodes.hasMoreElements(); ) 
      {
        Node n1 = (Node) nodes.nextElement();
        id1 = ((NodeInfo) _nodeIdMapper.get(n1.getId())).nid;

        for (Enumeration linksout = n1.getOutgoingConnectionRefs(); linksout.hasMoreElements(); ) 
        {
          Connection conn = (Connection) linksout.nextElement();
          n3 = conn.getSecondNodeRef();
          GraphicalConnection gconn = (GraphicalConnection) conn.getGraphicalRepRef(gcmapId);
          id2 = ((NodeInfo) _nodeIdMapper.get(n3.getId())).nid;

          RestoreInfoEdge rie = new RestoreInfoEdge(gconn);

          try {	
            graph.addEdge(id1, id2, rie);
          } catch (Exception e) {
            msg("Warning: exception adding edge, " + 
              "maybe overlapping edges in the CMap\n" + 
              "  Edge: " + 
              n1.getLabel() + " -> " + n3.getLabel());
          }
        }
      }

      // Graph created, assign field value
      _cmapGraph = graph;

      // clear the field
      _selGraph = null;

      // Selected nodes?
      _canvasW = _GCMap.getCanvasWidth();
      _canvasH = _GCMap.getCanvasHeight();

      _baryX = 0;
      _baryY = 0;

      // Without a CMapComponent nothing is selected and _selGraph stays null.
      if (_CMComp != null) 
      {
        // Not null => the selected nodes on the canvas panel
        Vector vSelNodes = new Vector();
        for (Enumeration selectedSymbols = _CMComp.getSelectedGraphicalEntitys();
          selectedSymbols.hasMoreElements();  ) 
        {
          GraphicalEntity ge = (GraphicalEntity) selectedSymbols.nextElement();

          // Only nodes count toward the selection; other selected entities are ignored.
          if (ge instanceof GraphicalNode)
          {
            GraphicalNode gn = (GraphicalNode) ge;

            Node n = gn.getNodeRef();
            int id = ((NodeInfo)_nodeIdMapper.get(n.getId())).nid;
            Vertex v = _cmapGraph.getVertex(id);

            // Mark it as a selected node (flag bit 4)
            v.setFlags((byte) (v.getFlags() | 4));

            // Keep track of the selected nodes and vertices
            _selectedNodes.addElement(gn);
            vSelNodes.addElement(v);

            // Update the barycenter of the selection
            _baryX += gn.getX(); 
            _baryY += gn.getY();
          }
        }

        // Let's create the sel subgraph from vSelNodes
        _selGraph = _cmapGraph.getSubgraph("SelectionSubGraph", vSelNodes);
      }

      _nselected = _selectedNodes.size();

      // DEBUG
      msg(((_nselected > 0) ? "" + _nselected : "No") + " vertices selected");

      // Guards the division. With nothing selected the barycenter stays (0, 0). Nodes at (100, 50)
      // and (300, 150) give (200, 100).
      if (_nselected > 0)
      {
        _baryX /= _nselected;
        _baryY /= _nselected;
      }

    } 
    catch (Exception e) 
    {
      msg("Exception creating graph:"); 
      e.printStackTrace();
      throw e;
    }
  }

  /** 
   * Adds the node to the internal IdMapper, lifts graphical info
   * from gcmapId and adds a vertex to the graph with equivalent 
   * graphical info from gcmapId.
   */
  private void addNodeAsVertex(Node n, ObjectId gcmapId, int vid, 
      byte vflags, Graph graph)
    throws Exception 
  {
    // The node may be a concept or a linking phrase
    GraphicalNode gn = (GraphicalNode) n.getGraphicalRepRef(gcmapId);

    // We keep track of the vertex id as well as the coordinates
    // of the GraphicalNode
    _nodeIdMapper.put(n.getId(), 
        new NodeInfo(vid,
          gn.getX(), 
          gn.getY()));

    // hvInfo gets the position shifted by half the size, so X=100 with w=40 gives 80. Integer
    // division makes w=41 also give 80.
    int w = gn.getWidth();
    int h = gn.getHeight();
    graph.addVertex(vid, 
        new hvInfo(n, 
          gn.getX() - w/2, 
          gn.getY() - h/2, 
          w, h, 
          gn.getNodeLabel()),
        vflags);
  }

  /**
   * Builds the nesting tree. Only nodes without a parent big node become vertices of the top
   * graph, concepts first and then linking phrases. An exception, here or in createGraph, is
   * printed and thrown on.
   */
  private void createTreeOfBigNodes() throws Exception
  {
    _cmapGraph = new Graph("CmapGraph", 0);
    Hashtable htConnectors = new Hashtable();
    _tree = new TreeOfBigNodeInfos("Nestings", 
        _cmapGraph, 
        _GCMap, 
        htConnectors);
    ConceptMap cmap = _GCMap.getConceptMapRef();
    try
    {
      int vid = 0;

      for (Enumeration concepts = cmap.getConceptRefs();
          concepts.hasMoreElements(); )
      {
        Concept c = (Concept) concepts.nextElement();
        if (c.getParentBigNodeRef() == null)
        {
          // Nodes inside a big node are reached through recursion, not here.
          Object oo = recurseIntoNode("", null, c, htConnectors);
          _cmapGraph.addVertex(vid, oo);
          ++vid;
        }
      }

      for (Enumeration lps = cmap.getLinkingPhraseRefs(); lps.hasMoreElements(); )
      {
        LinkingPhrase lp = (LinkingPhrase) lps.nextElement();
        if (lp.getParentBigNodeRef() == null)
        {
          Object oo = recurseIntoNode("", null, lp, htConnectors);
          _cmapGraph.addVertex(vid, oo);
          ++vid;
        }
      }

      // Add the edges
      addEdgesToSubGraph(_cmapGraph, htConnectors);

      createGraph();
    }
    catch (Exception e) 
    {
      e.printStackTrace();
      throw e;
    }
  }


  /**
   * Returns the vertex object for n. For a big node this is an hvInfo wrapping a subgraph of its
   * contents, built recursively. For a plain node it is an hvInfo with the node's geometry. It
   * returns null for a null node or on an exception, and that null is still added as a vertex
   * object.
   */
  private Object recurseIntoNode(String prefix, Node parentNode, 
      Node n, Hashtable htConnectors)
  {
    if (n == null)
    {
      return null;
    }
    try
    {

      // Records every node visited at this nesting level in the table passed in.
      htConnectors.put(n, "");

      // Create a vertex for this as BigNode
      GraphicalNode gcn = (GraphicalNode) n.getGraphicalRepRef(_GCMapId);
      if (n.isBigNode())
      {
        msgnoh(prefix + "BigNode: " + n.getLabel());
        // create the subgraph which represents the guts of this node,
        // a bg which we will name NodeGraph_(bgLabel)
        Graph gBigNode = new Graph("NodeGraph_(" + n.getLabel() + ")", 0);
        Hashtable htSub = new Hashtable();
        // The big node is registered under its parent before its children are visited, so nested
        // big nodes attach beneath it. The parent is null at the top level.
        _tree.addChildBigNode(parentNode,
            n,
            gBigNode,
            htSub);

        // OK, now we recursively work through the contents of this big node.
        int vid = 0;
        for (Enumeration children = n.getNodeWithinBigNodeRefs(); 
            children.hasMoreElements(); )
        {
          Node child = (Node) children.nextElement();
          // Each nesting level indents the log by three more spaces.
          Object oo = recurseIntoNode(prefix + "   ", n, child, htSub);
          gBigNode.addVertex(vid, oo);
          ++vid;
        }
        // Add the edges
        addEdgesToSubGraph(gBigNode, htSub);

        // Return the result of the recursion!
        return new hvInfo(gBigNode, 0, 0, -1, -1);
      }
      else
      {
        msgnoh(prefix + "Node   : " + n.getLabel());
        // Unlike addNodeAsVertex, X and Y are passed as they are, without subtracting half the
        // size.
        hvInfo hvinfo = new hvInfo(n, 
            gcn.getX(), gcn.getY(), gcn.getWidth(), gcn.getHeight());
        return hvinfo;
      }
    }
    catch (Exception e) 
    { 
      e.printStackTrace(); 
      return null; 
    }
  }


  /**
   * Only checks its parameters; no edges are added.
   */
  private void addEdgesToSubGraph(Graph g, Hashtable htConnectors)
  {
    if ( ! (g != null && htConnectors != null))
    {
      throw new IllegalArgumentException("Null parameter(s)");
    }
  }

    
  private static void msg(String s) 
  {
    System.out.println("GraphFromCmap: " + s);
  }

  private static void msgnoh(String s)
  {
    System.out.println(s);
  }

}
