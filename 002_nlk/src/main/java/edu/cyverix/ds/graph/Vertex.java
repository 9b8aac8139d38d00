package edu.cyverix.ds.graph;

/**********************************************************************
 * This class forms the vertices of the graphs. Vertices will generally 
 * have both an integer identifier, and an object, which would be the 
 * pointee for this vertex. This vertex may have additional information 
 * used during the drawing of the graph or tree in windows. 
 */

public class Vertex
{
  // Adjacency List representation of graph. A graph is a collection of vertices 
  // and edges; every vertex keeps the lists of its incoming and outgoing edges. 
	
  public static final byte	NORMAL_VERTEX	= 0x00;      
  /**
   * The flags are single bits, so they can be combined with |. NORMAL_VERTEX has no bit set, and
   * each is... method tests one bit.
   */
  public static final byte	LINKING_VERTEX	= 0x01;       // used for drawing trees 
  public static final byte	DUMMY_VERTEX	= 0x02;       // used for drawing trees 
  public static final byte	SELECTD_VERTEX	= 0x04;       // used for selected vertex 
  /**
   * Same value as NORMAL_VERTEX. The constructors without a flags argument use it, so such a
   * vertex has no flag set.
   */
  public static final byte	BYTE_ZERO	    = 0x00;     // bits to set to zero 
  
  /**
   * Graph keys its table by this id when the vertex is added, and compares vertices by id when
   * looking up edges.
   */
  protected int       id;       	// number corresponding to vertex 
  protected byte      flags;      // Drawing flags (like linking node, dummy,...)
  /**
   * Graph keeps the degrees and the four list ends in step with the edge lists as edges are added
   * and removed.
   */
  protected int       inDegree;   // indegree of vertex (edges going into it),
  protected int       outDegree;  // outdegree (number of "children" vertices)
  protected Edge      headInEdges;// head of the list of incoming edges of vertex 
  protected Edge      headOutEdges; // head of the list of outgoing edges of vertex 
  protected Edge      tailInEdges;
  protected Edge      tailOutEdges;
  protected Vertex    prev;       // pointer to previous vertex in the graph 
  protected Vertex    next;       // pointer to next vertex in the graph 
  protected Object    obj;        // object at this vertex of the graph 

  /**
	 * Constructor 
	 * @param i <code>int</code>, Integer unique identifier in vertex 
	 */
  public Vertex(int i) 
  { 
    iniVertex(i, null, BYTE_ZERO); 
  }
	/**
	 * Constructor 
	 * @param i <code>int</code>, Integer unique identifier in vertex 
	 * @param o <code>Object</code>, Object at vertex 
	 */
  public Vertex(int i, Object o) 
  { 
    iniVertex(i, o, BYTE_ZERO);
  }
  /**
	 * Constructor 
	 * @param i <code>int</code>, Integer unique identifier in vertex 
	 * @param o <code>Object</code>, Object at vertex 
	 * @param aFlags <code>byte</code>, Flags for drawing or linking 
	 */
  public Vertex(int i, Object o, byte aFlags) 
  { 
    iniVertex(i, o, aFlags); 
  }
	/**
	 * Initialization for each vertex 
	 * @param i <code>int</code>, Integer unique assigned identifier 
	 * @param o <code>Object</code>, Object at vertex 
	 * @param aFlags <code>byte</code>, Flags for drawing or linking 
	 */
  private void iniVertex(int i, Object o, byte aFlags)
  {
		// Every link starts null, so a new vertex is in no list until Graph links it.
		id = i;
    obj = o;
    flags = aFlags;
		inDegree = 0;
		outDegree = 0;
    headInEdges = null;
    headOutEdges = null;
    tailInEdges = null;
    tailOutEdges = null;
    prev = null;
    next = null;
  }
  
    /**
	 * Return first edge in the list of incoming edges to this vertex
	 * @return Edge first incoming edge (<code>head</code>) 
	 */
  public Edge getFirstEdgeIn()
  {
    return headInEdges;
  }

	/**
	 * Return first edge in list of outgoing edges from this vertex
	 * @return Edge first outgoing edge  (<code>head</code>) 
	 */
  public Edge getFirstEdgeOut()
  {
    return headOutEdges;
  }
	/**
	 * Get integer id associated with this vertex
	 * @return <code>int</code> unique vertex identifier 
	 */
  public int getId() 
  { 
    return id; 
  }
  /**
	 * Set vertex's integer id 
	 * @param i <code>int</code>, new integer identifier 
	 */
  public void setId(int i) 
  { 
    // Changing the id of a vertex already in a Graph does not rekey the table. Lookups by the new
    // id miss it, while the old id still finds it.
    id = i; 
  }
	/**
	 * Get Object pointer placed at this vertex
	 * @return Object */
  public Object getObject() 
  { 
    return obj; 
  }  
  /**
	 * Set Object pointer placed at this vertex
	 * @param o Object */
  public void setObject(Object o) 
  { 
    obj = o; 
  }
	/**
	 * Get integer describing indegree of vertex
	 * @return <code>int</code> indegree of vertex 
	 */
  public int getInDegree() 
  { 
    return inDegree; 
  }
	/**
	 * Get integer describing outdegree of vertex
	 * @return <code>int</code> outdegree of vertex 
	 */
  public int getOutDegree() 
  { 
    return outDegree; 
  }
    /**
     * Get byte describing drawing flags
     * @return <code>byte</code> 
     */
    public byte getFlags()
    {
      return flags;
    }
    /**
     * Set byte describing drawing flags
     */
    public void setFlags(byte aFlags)
    {
      flags = aFlags;
    }
	/**
	 * Get next vertex in graph vertices list
	 * @return <code>Vertex</code> next 
	 */
  public Vertex getNextVertex()
  {
    return next;
  }
  
  	/**
	 * Get previous vertex to this in graph vertices list
	 * @return <code>Vertex</code> previous 
	 */
  public Vertex getPrevVertex()
  {
    return prev;
  }  
  
  /**
   * @return true if the linking flag is set
   */
  public boolean isLinking()
  {
    // For example, flags 0x05 (LINKING_VERTEX | SELECTD_VERTEX) make isLinking and isSelected true
    // and isDummy false.
    return (flags & LINKING_VERTEX) != 0;
  }

  /**
   * @return true if the selected flag is set
   */
  public boolean isSelected()
  {
    return (flags & this.SELECTD_VERTEX) != 0;
  }

  /**
   * @return true if the dummy flag is set
   */
  public boolean isDummy()
  {
    return (flags & DUMMY_VERTEX) != 0;    
  }  
  
}
