package edu.cyverix.ds.graph;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/******************************************************************************
 * The class <code>edu.cyverix.ds.graph.Graph</code> implements a "generic" directed 
 * graph. The vertices are kept in a doubly linked list and in a hash table 
 * keyed by the vertex id; every vertex keeps linked lists of its incoming 
 * and outgoing edges. 
 * The constructor may be given the vector of graph vertices (named nodes). These 
 * graph vertices must be instances of the class
 * {@link edu.cyverix.ds.graph.Vertex}. 
 * The functions 
 * <code>getEnumerationEdges</code> 
 * and <code>getSubgraph</code> 
 * should be used with care, since they generate new vectors from the graph 
 * at runtime. For large graphs, this could be a waste of time and space, which 
 * could be critical. 
 * <p>
 * The edges and vertices in this graph are 
 * not assumed to have a color label, or weight. 
 * </p>
 ******************************************************************************/
public class Graph
{
  protected String  gname;      // The name of the graph 
  protected int     nNodes;     // number of vertices in the graph 
  protected int     nEdges;     // number of edges in the graph 
  protected Hashtable   tnodes;     // nodes (list of id vs Vertex )
  protected Vertex	headVertices;			// head of graphs vertices list 
  protected Vertex  tailVertices;     // tail of graph's vertices list

  /** Constructor with a given number of vertices, no edges. This constructor 
   * creates a graph with vertices numbered 0,1,...,nodeCount-1 and no objects 
   * attached to them. A negative number of vertices gives an empty graph. 
   * @param gname The name of the graph
   * @param nodeCount <code>int</code>, Number of vertices in graph.
   */
  public Graph(String gname, int nodeCount)
  {
    // addVertex counts each vertex it adds, so nNodes starts at zero here.
    this.gname = gname;
    nEdges = 0;
    nNodes = 0;
    tnodes = new Hashtable(5 + (int)(nNodes * 1.3));
    
    int n = nodeCount < 0 ? 0: nodeCount;
    int           nodeID = 0;
    // addVertex increments nNodes, which ends the loop after nodeCount vertices with ids 0 to
    // nodeCount-1. A zero or negative count skips the loop.
    while (nNodes < nodeCount)
    {
      // Create id/vertex pair of ids 0,1,2,..., nodeCount-1
      addVertex(nodeID, null);
      nodeID++;
    }
  }
  
  /** Constructor with vertex labels, no edges. This constructor 
   * creates a graph by forming the vertex list of the Vector we 
   * pass in. Elements of this list must be instances of vertices.
   * @param gname The name of the graph
   * @param vector Vector list of the vertices for constructing graph.
   */
  public Graph(String gname, Vector vector)
  {
    this.gname = gname;
    nEdges = 0;
    nNodes = 0;
    
    int count = (vector == null) ? 0 : vector.size();
    
    Object nd;
    tnodes = new Hashtable(7 + (int)(nNodes * 1.3));
    for (int k = 0; k < count; k++)
    {
      nd = vector.elementAt(k);
      if (nd == null)
        throw new IllegalArgumentException
                ("Cannot add a null vertex to a graph");
      // The null test comes before the type test because the message below calls nd.getClass().
      if (!(nd instanceof Vertex ))
        throw new IllegalArgumentException
                ("Element at " +k+ " in vector of nodes is not a Vertex, but an object " +
                  "of class "+nd.getClass().getName());
      Vertex vv = (Vertex ) nd;
      // Only the id, object and flags are copied into a fresh Vertex. The given vertex's edges are
      // not copied, and it does not join this graph. A repeated id makes addVertex throw, which
      // ends construction.
      addVertex(vv.id, vv.obj, vv.flags);
    }
  }

  /**
   * This is a "shallow" clone of the graph into a copy with the same name 
   * prefixed with "CLONE_". New vertices and edges are created, but the 
   * objects attached to them are shared with the original graph. 
   * @return Object Clone of the graph
   */
  public Object clone()
  {
    Vertex vv;
    // create a vector of vertices so that new vertices use the same internal objects 
    Vector vvc = new Vector(nNodes+1);
    // Walking the list keeps the clone's vertices in the same order as this graph's.
    for (vv = headVertices; vv != null; vv = vv.next)
      vvc.addElement(vv);
    Graph g = null;
    try
    {
	    g = new Graph("CLONE_" + gname, vvc);
	    // include edges now, sharing the edge objects of the original graph 
	    // NOTE: Target vertex id number is the "key" in the hash table; use it to get the 
	    // new vertex object identifier, g.getVertex(int id)
	    for (vv = headVertices; vv != null; vv = vv.next)
	    {
	      int id = vv.id;
	      // Edges are added by id because the clone has its own Vertex objects. Each out-list
	      // keeps its order, but the order of an in-list can differ from the original.
	      for (Edge ee = vv.headOutEdges; ee != null; ee = ee.nxtout)
	      {
	        int tv_id = ee.target.id;
	        g.addEdge(id, tv_id, ee.edgeObj);
	      }
	    }
    }
    catch (Exception ignored) {}
    // g is null only if copying the vertices threw. An exception while copying edges returns the
    // clone as far as it got.
    return g;
  }
  
  /** Add a new vertex to the graph with default flags. 
   * @param id Vertex's new integer id number
   * @param obj Graph Object that goes at new vertex
   */
  public void addVertex(int id, Object obj)
  {
    addVertex(id, obj, Vertex.NORMAL_VERTEX);
  }
  /** Add a new vertex with object to the graph. 
   * @param id Vertex's new identifier
   * @param obj Graph Object that goes at new vertex
   * @param flags Flags describing the vertex in drawing
   * @throws IllegalArgumentException 
   */
  public void addVertex(int id, Object obj, byte flags)
  {
    // create vertex and enter it into hash table 
    Vertex vv = new Vertex(id, obj, flags);
    // Keys are the hex strings of the ids, e.g. 255 gives "ff" and -1 gives "ffffffff". Distinct
    // ints always give distinct keys, so any int id works, and every lookup must use the same
    // form.
    Object vertexPutResult = tnodes.put(Integer.toHexString(id), vv);
    // put has already replaced the earlier vertex, so that vertex is restored before throwing. The
    // vertex list is not touched on this path.
    if (vertexPutResult != null)
    {
      // keep the vertex already registered under this id
      tnodes.put(Integer.toHexString(id), vertexPutResult);
      throw new IllegalArgumentException
              ("Adding vertex with key " +id+ " already in use");
    }
    // enter it at the tail of the vertex list
    vv.prev = tailVertices;
    // An empty list has null head and tail, and the tail is what prev was just set to.
    if (headVertices == null)
      headVertices = vv;
    else
      tailVertices.next = vv;
    tailVertices = vv;
    nNodes++;
  }
  
  /** Adds an edge between the labeled source and target vertices.
   * @param soure Integer identifying source vertex
   * @param target Integer identifying target vertex
   * @param edgeObj The object that may be connected to an 
   * edge between two vertices
   * @return the method returns an Edge pointer to the newly 
   * created edge
   * @throws IllegalArgumentException 
   */
  public Edge addEdge(int soure, int target, Object edgeObj)
  {
    // Both ids must exist, and at most one edge is kept per ordered pair. A self-loop (soure ==
    // target) is accepted once.
    Vertex vSrc = (Vertex )tnodes.get(Integer.toHexString(soure));
    Vertex vTrg = (Vertex )tnodes.get(Integer.toHexString(target));
    if (vSrc == null)
      throw new IllegalArgumentException
            ("Adding edge using invalid source vertex id " +soure);
    if (vTrg == null)
      throw new IllegalArgumentException
              ("Adding edge using invalid target vertex id " +target);
    if ((getEdge(vSrc, vTrg)) != null)
      throw new IllegalArgumentException
              ("Adding edge between (" +soure+ ","+target+
               ") already connected by an edge");

    // The current tails are read here, before the lists below are changed to end at the new edge.
    Edge ee = new Edge(vSrc, vTrg, edgeObj, vSrc.tailOutEdges, vTrg.tailInEdges);
    // add this as the tail of edge list both in and out 
    if (vSrc.headOutEdges == null)
      vSrc.headOutEdges = ee;
		else
			vSrc.tailOutEdges.nxtout = ee;
    vSrc.tailOutEdges = ee;
    vSrc.outDegree++;
    // put this edge in the incoming edges list of target 
    if (vTrg.headInEdges == null)
      vTrg.headInEdges = ee;
    else
      vTrg.tailInEdges.nxtin = ee;
    vTrg.tailInEdges = ee;
    vTrg.inDegree++;
    // count the new edge in the number of edges. 
    nEdges++;
    return ee;
  }
  
  /** Get the edge between source and target.
   * @param soure The integer id of the source vertex
   * @param target The integer id of the target vertex
   * @throws IllegalArgumentException
   */
  public Edge getEdge(int soure, int target)
  {
    Vertex vSrc = (Vertex )tnodes.get(Integer.toHexString(soure));
    Vertex vTrg = (Vertex )tnodes.get(Integer.toHexString(target));

    // Unknown ids throw, while a missing edge between known vertices gives null.
    if (vSrc == null || vTrg == null)
      throw new IllegalArgumentException("Looking for edge using invalid node id's (" +
                                    soure+","+target+")");
    return getEdge(vSrc, vTrg);
  }
  /** Helper function used to access the edge between vertices in 
   * the graph from among adjacency lists of source and target.
   * @param vvs Vertex source
   * @param vvt Vertex target
   * @return Edge between vvs and vvt, or null if there is none
   */
  protected Edge getEdge(Vertex vvs, Vertex vvt)
  {
    Edge ee = null;
    // start from the list which is shorter.
    if (vvs.outDegree <= vvt.inDegree)
    {
      ee = vvs.headOutEdges;
      while (ee != null && (ee.target.id != vvt.id))
        ee = ee.nxtout;
    }
    else
    {
      ee = vvt.headInEdges;
      while (ee != null && (ee.source.id != vvs.id))
        ee = ee.nxtin;
    }
    return ee;
  }
	
  /** Removes the edge between the labeled source and target vertices.
   * @param soure Integer identification for source vertex
   * @param target Integer identification for target vertex
   * @exception IllegalArgumentException
   */
  public void removeEdge(int soure, int target)
  {
    // A missing edge makes getEdge return null, which removeEdge(Edge) then rejects, so unknown
    // ids and absent edges both throw.
    removeEdge(getEdge(soure, target));
  }
  
  /**
   * Remove an edge from the graph.
   * @param thisEdge The Edge to be removed from the graph.
   * @exception IllegalArgumentException
   */ 
  public void removeEdge(Edge thisEdge)
	{
    // The edge must be linked into this graph. Its out-list and in-list links are undone
    // separately, fixing the head or tail of the owning vertex at either end. The removed edge
    // keeps its own link fields.
    if (thisEdge == null)
			throw new IllegalArgumentException("Trying to remove null edge from graph");
    
		if (thisEdge.prvout != null)
      thisEdge.prvout.nxtout = thisEdge.nxtout;
		else
      thisEdge.source.headOutEdges = thisEdge.nxtout;
		if (thisEdge.nxtout != null) 
			thisEdge.nxtout.prvout = thisEdge.prvout;
		else
      thisEdge.source.tailOutEdges = thisEdge.prvout;
		thisEdge.source.outDegree--;

		if (thisEdge.prvin != null)
			thisEdge.prvin.nxtin = thisEdge.nxtin;
		else
      thisEdge.target.headInEdges = thisEdge.nxtin;
		if (thisEdge.nxtin != null)
			thisEdge.nxtin.prvin = thisEdge.prvin;
		else
      thisEdge.target.tailInEdges = thisEdge.prvin;
		thisEdge.target.inDegree--;
		// decrement edge count in graph 
    nEdges--;
	}
  
  /** Remove vertex with id from the graph.
   * @param id <code>int</code>, number identifying vertex.
   * @exception IllegalArgumentException
   */
  public void removeVertex(int id)
  {
    // Taking the vertex out of the table first means an unknown id throws before anything changes.
    Vertex nd = (Vertex )tnodes.remove(Integer.toHexString(id));
    if (nd == null)
      throw new IllegalArgumentException
              ("Trying to remove vertex " +id+ " that doesn't exist in graph");
    // remove all edges going out of and into the vertex 
    while (nd.headInEdges != null)
      removeEdge(nd.headInEdges);
    while (nd.headOutEdges != null)
      removeEdge(nd.headOutEdges);
    // remove from vertex list 
    if (nd.prev != null)
      nd.prev.next = nd.next;
    else
      headVertices = nd.next;
    if (nd.next != null)
      nd.next.prev = nd.prev;
    else
      tailVertices = nd.prev;

    nNodes--;
  }

	/** Get the top-level name of the graph.
   * @return <code>String</code>, The name of the graph structure
   */
  public String getName()
  {
    return gname;
  }
  /** Reset the name of the graph.
   * @param gname <code>String</code>, The name of the graph
   */
  public void setName(String gname)
  {
    this.gname = gname;
  }
  /** Return the number of vertices in the graph. 
   * @return Number of vertices (nodes) in the graph.
   */
  public int getNumVertices()
  {
    return nNodes;
  }
  /** Return number of edges in the graph. 
   * @return Number of edges in the graph.
   */
  public int getNumEdges()
  {
    return nEdges;
  }
  /** Returns Vertex specified by vertex's id number. 
   * @return Vertex with this id number.
   */
  public Vertex getVertex(int id) 
  { 
    // Returns null for an unknown id, unlike getEdge(int, int).
    return (Vertex )tnodes.get(Integer.toHexString(id)); 
  }
  /** Returns first vertex in graph list of vertices. 
   * @return First Vertex in the graph.
   */
  public Vertex getFirstVertex() 
  { 
    return headVertices; 
  }
  
  /** Returns all edges of the graph. 
   * @return Enumeration class instance for all edges in the graph, which is 
   * generated from this adjacency list at runtime. 
   */
  public Enumeration getEnumerationEdges()
  {
    Vertex vv;
    // The enumeration is a snapshot ordered by vertex list, then by each out-list. Later changes
    // to the graph are not reflected in it.
    Vector vve = new Vector(nEdges+1);
    for (vv = headVertices; vv != null; vv = vv.next)
      for (Edge ee = vv.headOutEdges; ee != null; ee = ee.nxtout)
        vve.addElement(ee);
        
        return vve.elements();
  }
  
  /** Function to return the subgraph that would be induced from a given vertex 
   * subset of the original graph. 
   * <p>
   * The subgraph consists of all the edges in the graph induced by the 
   * vertices selected. 
   * </p>
   * @param subName Name to give the subgraph
   * @param vSubset <code>Vector</code> list of vertices to induce the subgraph
   * @return subgraph induced by these vertices in graph 
   */
  public Graph getSubgraph(String subName, Vector vSubset)
  {
    // Vertices are copied by id as in the constructor, so vSubset must hold non-null Vertex
    // objects with distinct ids. A null vSubset gives an empty graph.
    Graph g = new Graph(subName, vSubset);
    if (vSubset == null)
      return g;
    // fetch the edge lists of each vertex in this subset. 
    // edges ending outside the subset are rejected by addEdge and skipped. 
    Vertex vs, vt;
		int countsub = vSubset.size();
		for (int k = 0; k < countsub; k++)
    {
      vs = (Vertex )vSubset.elementAt(k);
      // Out-edges are read from the given Vertex objects, not from their copies in g.
      for (Edge ee = vs.headOutEdges; ee != null; ee = ee.nxtout)
      {
        vt = ee.target;
        try
        {
          g.addEdge(vs.id, vt.id, ee.edgeObj);
        }
        catch (Exception overlap_ignored) {}
      }
    }
    return g;
  }
  
  /** Function returns a reduced copy of the graph: for every path s --> m --> t 
   * of two edges, the direct edge (s,t) is deleted if it exists. 
   * @return Reduced graph from this graph
   */
  public Graph getReduced()
  {
    // start with a clone of original graph 
    Graph gred = (Graph )clone();
    // Replaces the "CLONE_" name that clone gave it.
    gred.gname = "Reduced_" + gname;
    
    Vertex vs;
    for (vs = gred.headVertices; vs != null; vs = vs.next)
      for (Edge ees = vs.headOutEdges; ees != null; ees = ees.nxtout)
        for (Edge eet = ees.target.headOutEdges; eet != null; eet = eet.nxtout)
        {
          // if vs --> mid --> t, is a path, delete edge vs --> t
          // if already exists 
          Edge ef = gred.getEdge(vs, eet.target);
          if (ef != null)
          {
            try
            {
              gred.removeEdge(ef);
            }
            catch (Exception ignored) {}
          }
        }
    return gred;
  }

	/**
	 * Function generates the transitive closure of the graph to which it is 
   * called. 
   * <p>
	 * If there is a (directed) path from vertex1 to vertex2, then arc 
	 * (vertex1, vertex2) is added, provided it does not already exist. The new 
	 * transitive closure graph is returned. 
   * </p>
	 * This is an O(|V|^3) algorithm in the style of Floyd-Warshall. 
   * @return <code>Graph</code>, Transitively closed graph
   */
	public Graph getTransitiveClosure()
	{
		// Working on a clone leaves this graph unchanged. The added edges carry a null object.
		Graph gstc = (Graph)clone();
		gstc.setName("Transitive_closure_of_" + getName());

		// Loop through all triples of distinct vertices i, j, and k
		// such that there are edges (i, k) and (k, j). 
		// For each such pair i, j connected through some vertex k
		// we add the edge (i, j) to the new transitive closure
		// (provided that the edge does not already exist). 
		// The complexity here is 
      // O(|V|^3) in the worst case!
    // Iterations are made over vertices in the clone 
		Vertex vk;
		// k is the outermost loop, as in Floyd-Warshall. Edges added for earlier k are seen by
		// later ones, so by the end every path through any number of intermediate vertices has a
		// direct edge.
		for (vk = gstc.getFirstVertex(); vk != null; vk = vk.getNextVertex())
		{
			int k = vk.getId();
			Vertex vi;
			for (vi = gstc.getFirstVertex(); vi != null; vi = vi.getNextVertex())
			{
				int i = vi.getId();
				if (i != k && gstc.getEdge(i, k) != null)
				{
					Vertex vj;
					for (vj = gstc.getFirstVertex(); vj != null; vj = vj.getNextVertex())
					{
						int j = vj.getId();
						// These tests mean no self-loop (i, i) is ever added, even when i lies on
						// a cycle. Existing self-loops are kept.
						if (j != i && j != k)
							if (gstc.getEdge(i, j) == null && gstc.getEdge(k, j) != null) 
								gstc.addEdge(i, j, null); 
					} // end of for loop for j
				}
			} // end of for loop for i
		} // end of for loop for k
		return gstc;
	}

  
  /** Prints graph, and its vertex lists from current vertex to the end of list. 
   * This is a diagnostic function. 
   */
  public void dump()
  {
    // Writes to standard output. dumpToString builds a similar listing as a String.
    System.out.println("GRAPH " + gname + ":  |V|=" + nNodes + ", |E|=" + nEdges);
    int cnt = 0;
    for (Vertex vv = headVertices; vv != null; vv = vv.next, cnt++)
    {
      System.out.print("   " + vv.id + " ->\t");
      for (Edge ee = vv.headOutEdges; ee != null; ee = ee.nxtout)
        System.out.print((ee.equals(vv.headOutEdges) ? "" : ", ") + ee.target.id);
      System.out.print("\n");
      if (vv.obj != null)
        System.out.println(vv.obj.toString());
    }
    System.out.println("\n");
  }
  /** Prints graph to a String object. 
   * @return <code>String</code> representation of the graph, its name, 
   * vertices and edges. 
   */
  public String dumpToString()
  {
    String s = "";
    String cs = s + "GRAPH " + gname + ":  |V|=" + nNodes + ", |E|=" + nEdges + "\n";
    int cnt = 0;
    for (Vertex vv = headVertices; vv != null; vv = vv.next, cnt++)
    {
      cs += "   " + vv.id + " ->\t";
      for (Edge ee = vv.headOutEdges; ee != null; ee = ee.nxtout)
        cs += (ee.equals(vv.headOutEdges) ? "" : ", ") + ee.target.id;
      cs += "\n";
      if (vv.obj != null)
        cs += vv.obj.toString() + "\n";
    }
    cs += "\n\n";
    return cs;
  }
  
  /** Returns the name, and number of vertices and edges in graph only. 
   * @return <code>String</code> representation of the Graph, its name, and 
   * number of vertices and edges in it. 
   */
  public String toString()
  {
    return "GRAPH:" + gname + " = (V,E);  |V|=" + nNodes + ";  |E|=" + nEdges;
  }
}
