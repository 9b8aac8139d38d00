package edu.cyverix.ds.graph;

/**
 * An edge of a Graph, from its source vertex to its target vertex, with the object it carries.
 * Each edge is linked into its source's list of outgoing edges (prvout/nxtout) and its target's
 * list of incoming edges (prvin/nxtin); Graph keeps these links.
 */
public class Edge
{
  protected Vertex source;   // vertex the edge leaves
  protected Vertex target;   // vertex the edge enters
  protected Object edgeObj;  // object connected to this edge
  protected Edge   prvout;   // previous edge in the source's outgoing list
  protected Edge   nxtout;   // next edge in the source's outgoing list
  protected Edge   prvin;    // previous edge in the target's incoming list
  protected Edge   nxtin;    // next edge in the target's incoming list

  /** Creates the edge to be appended after prvout and prvin, the current ends of both lists. */
  public Edge(Vertex source, Vertex target, Object edgeObj, Edge prvout, Edge prvin)
  {
    this.source = source;
    this.target = target;
    this.edgeObj = edgeObj;
    this.prvout = prvout;
    this.prvin = prvin;
  }

  public Vertex getSource()
  {
    return source;
  }

  public Vertex getTarget()
  {
    return target;
  }

  public Object getEdgeObject()
  {
    return edgeObj;
  }

  public Edge getNextOutEdge()
  {
    return nxtout;
  }
}
