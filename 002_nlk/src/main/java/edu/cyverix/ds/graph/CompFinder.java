/*
 * Splits a graph into strongly or weakly connected components with a recursive Tarjan-style
 * depth-first search, run once from either constructor. A VertexIDMapper turns vertex IDs into
 * dense indices 0..nv-1, which key every per-vertex array. A component closes when the search
 * finishes a vertex whose lowlink still equals its own DFS number. Components are stored in the
 * order they close and read through getNumComponents and getComponent.
 */
package edu.cyverix.ds.graph;

import java.util.Vector;

public class CompFinder {

    private static void msg(String s) {
		System.out.println("  CompFnd: " + s);
	}


    ////////////////////////////////////////////////////////////////////
    ////                       public data                          ////

    public final static boolean STRONGLY_CONNECTED = true;
    /**
     * With false, searchC also walks incoming edges backwards, so edge direction is ignored.
     */
    public final static boolean WEAKLY_CONNECTED = false;


    ////////////////////////////////////////////////////////////////////
    ////                       private data                         ////

    private Graph     g;
    private boolean   strongly;	// true for strongly-connected components
    private int             nv;
    /**
     * Next DFS number to hand out; it starts at 1.
     */
    private int             count;
    private boolean[]       newv;
    /**
     * True while the index sits on the stack; only such vertices may lower a lowlink through their
     * DFS number.
     */
    private boolean[]       stacked;
    /**
     * Smallest DFS number reachable from the index through its subtree plus one edge to a
     * still-stacked vertex.
     */
    private int[]           lowlink;
    private int[]           dfnumber;
    private String          label;	// graph-name prefix for the components
    private Vector          stack;
    private VertexIDMapper     vidmapper;

    private Vector components; // vector of subgraphs which are the components


    ////////////////////////////////////////////////////////////////////
    ////                         constructors                       ////

    /** construct component-finder with an input graph.
	*/
    public CompFinder (Graph g, boolean strongly) {
		if(g == null)
	    	throw new IllegalArgumentException
			("Input graph for CompFinder cannot be null");
		this.g = g;
		this.vidmapper = new VertexIDMapper(this.g);
		this.strongly = strongly;
		findConnectedComponents();
    }

    /** construct component-finder with an input VIDMapper.
      */
    public CompFinder (VertexIDMapper vidmapper, boolean strongly) {
    	if(vidmapper == null)
    		throw new IllegalArgumentException
			("Input VertexIDMapper for CompFinder cannot be null");
    	this.vidmapper = vidmapper;
    	// The mapper's own graph is used, so indices match the caller's mapper.
    	this.g = vidmapper.g;
    	this.strongly = strongly;
    	findConnectedComponents();
    }

    /** get number of components of graph */
    public int getNumComponents() {
      return components.size();
    }

    /** get component of graph
     *  @param index the index of the component
     */
    public Graph getComponent(int index) {
      // An out-of-range index yields null rather than an exception.
      if( index >= 0 && index < components.size())
		return (Graph) components.elementAt(index);
      else return null;
    }

    /** The vertexID mapper established for the graph
	*/
    public VertexIDMapper getVertexIDMapper() {
      return vidmapper;
    }

    //////////////////////////////////////////////////////////////////////
    ////                     private methods                          ////

    /** Find (strongly or weakly) connected components
     */
    private void findConnectedComponents() {
		nv = g.getNumVertices();
		label = (strongly ? "Strong" : "Weak") + "_Component_";
		components = new Vector();
		Vertex u;

		u = g.headVertices;
		lowlink = new int[nv];
		dfnumber = new int[nv];
		newv = new boolean[nv];
		stacked = new boolean[nv];
		for(int i = 0; i < nv; i++) {
				u = u.next;
				lowlink[i] = 0;
				dfnumber[i] = 0;
				newv[i] = true;
				stacked[i] = false;
		}
		stack = new Vector(nv);
		count = 1;

		int i = 0;
		// Each pass starts a new search at the next unvisited index; every such search closes at
		// least one component.
		while(i < nv) {
			while((i < nv) && !newv[i]) i++;
			if(i == nv) break;
			searchC(i); // dfs of connected component containing v_i
		}
		// The scratch state is dropped; only components and the mapper stay reachable.
		newv = null;
		stacked = null;
		lowlink = null;
		dfnumber = null;
		label = null;
		stack = null;
    }

    private void searchC(int ndx) {
		Vertex v, w;
		v = g.getVertex(vidmapper.index2vid(ndx));
		newv[ndx] = false;
		dfnumber[ndx] = count;
		count++;
		lowlink[ndx] = dfnumber[ndx];
		stack.addElement(new Integer(ndx));
		stacked[ndx] = true;
		for(Edge e = v.headOutEdges; e != null; e = e.nxtout) {
		    w = e.target;
		    int wndx = vidmapper.vid2index(w.id);
		    // An unvisited neighbour is searched first, and its lowlink then flows back to this
		    // vertex.
		    if(newv[wndx]) {
			searchC(wndx);
			lowlink[ndx] = Math.min(lowlink[ndx], lowlink[wndx]);
		    } else if(dfnumber[wndx] < dfnumber[ndx] && stacked[wndx]) {
			lowlink[ndx] = Math.min(lowlink[ndx], dfnumber[wndx]);
		    }
		}
		if(!strongly) {
		  // if WEAK connected check edges on opposite direction.
		  for(Edge e = v.headInEdges; e != null; e = e.nxtin) {
		    w = e.source;
		    int wndx = vidmapper.vid2index(w.id);
		    if(newv[wndx]) {
			searchC(wndx);
			lowlink[ndx] = Math.min(lowlink[ndx], lowlink[wndx]);
		    } else if(dfnumber[wndx] < dfnumber[ndx] && stacked[wndx]) {
			lowlink[ndx] = Math.min(lowlink[ndx], dfnumber[wndx]);
		    }
		}
		}
		// Example with edges 0→1, 1→0, 1→2: 0, 1 and 2 get numbers 1, 2 and 3. Vertex 2 closes
		// first as component 0. Vertex 1's lowlink drops to 1, so 0 and 1 close together as
		// component 1.
		if(lowlink[ndx] == dfnumber[ndx]) {
			Vector compv = new Vector(stack.size());
		    int	ivertex = stack.size();
			ndx = -1;
			// Everything stacked above v, plus v itself, belongs to v's component.
			while(ndx != vidmapper.vid2index(v.id)) {
			    ivertex--;
				ndx = ((Integer) stack.elementAt(ivertex)).intValue();
				stack.removeElementAt(ivertex);
				stacked[ndx] = false;
				w = g.getVertex(vidmapper.index2vid(ndx));
				compv.addElement(w);
			}
			// The name suffix is the number of components found so far, e.g. "Weak_Component_0".
			Graph comp = g.getSubgraph(label + components.size(),compv);
			components.addElement(comp);
		}
    }
}
