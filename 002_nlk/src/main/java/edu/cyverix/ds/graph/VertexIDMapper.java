package edu.cyverix.ds.graph;

import java.util.Hashtable;

/********************************************************************
 * Class serves as a wrapper to graph vertex id numbers in index mapping 
 * vectors. Graph vertex id numbers may have any value between Integer minimum 
 * and Integer maximum values. The vertices are mapped to index values 
 * 0, 1, 2, 3,....,(n-1), where n is the number of vertices in the graph. 
 * Vertex id number of vertex with index 0 is stored in 
 * the vector of ids <code>aid</code> at position 0, and the index of vertices as 
 * we go through the linked list matches the position in the ids vector. Hence 
 * our vertex id to index map transforms a vertex id number to the order of the 
 * vertex in the graph. 
 */
public class VertexIDMapper
{
  private int n; // number of vertices

  protected Graph g; // the graph we are mapping 
  private int[] aid;  // array of graph vertex id's 
  private Hashtable htv;

  /**
   *class constructor calculates the vertex index map from list of vertices of 
   * graph which is passed to constructor. 
   * @param g
   */
  public VertexIDMapper(Graph g)
  {
    this.g = g;
    n = this.g.getNumVertices();
    // The length is at least 1, so an empty graph still gets an array. index2vid checks against n,
    // so no index is accepted then.
    aid = new int[n==0 ? 1 : n];
    // the hashtable is used to look up the position of 
    // each vertex when we are given the vertex id number 
    htv = new Hashtable(5+(int)(n*1.3));

    int k = 0;
    // Indices follow the vertex list order, e.g. ids 7, 3, 12 map to 0, 1, 2. The maps are a
    // snapshot: vertices added or removed later are not reflected.
    for (Vertex vv = this.g.headVertices; vv != null; vv = vv.next, k++)
    {
      aid[k] = vv.id;
      // These are the same hex-string keys as Graph uses, so any int id works, negative ones
      // included.
      htv.put(Integer.toHexString(vv.id), new Integer(k));
    }
  }

  /**
   * graph vertex id to internal vertex index mapping of the original graph
   * @param i
   * @return
   * @throws IllegalArgumentException
   */
  public int vid2index(int i)
  {
    Integer vi = (Integer )htv.get(Integer.toHexString(i));
    if (vi == null)
      throw new IllegalArgumentException("No vertex with id=" +i+
              " in graph " +g.gname);
    return vi.intValue();
  }

  /**
   * inverse function to the previous 
   * @param i
   * @return
   */
  public int index2vid(int i)
  {
    if (i < 0 || i >= n)
      throw new IllegalArgumentException("Invalid vertex index number " +i+
              " for graph " +g.gname);
    return aid[i];
  }
  /**
   * method to retrieve graph adjacency matrix, using internal vertex indices 
   * @return <code>int[][]</code> Adjacency matrix of graph with validated
   * internal indices of vertices
   */
  public int[][] getAdjacencyMatrix()
  {
    // An empty graph gives null rather than a 0x0 matrix.
    if (n == 0) return null;
    int[][] A = new int[n][n];
    for (Vertex vv = g.headVertices; vv != null; vv = vv.next)
    {
      int i = vid2index(vv.id);     
      for (Edge ee = vv.headOutEdges; ee != null; ee = ee.nxtout)
      {
        int j = vid2index(ee.target.id);
        // Graph keeps at most one edge per ordered pair, so every entry is 0 or 1. A self-loop
        // sets a diagonal entry.
        A[i][j] = 1;
      }
    }
    return A;
  }
}
