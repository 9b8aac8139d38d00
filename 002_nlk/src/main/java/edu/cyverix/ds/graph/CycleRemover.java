package edu.cyverix.ds.graph;

/////////////////////////////////////////////////////////////////////
////     CycleRemover

public class CycleRemover {

	private static void msg(String s) {
		if(AutoLayout.verbose)
			System.out.println("  CycRemv: " + s);
	}

	/////////////////////////////////////////////////////////////////////
	////                          private data                         ////

	private static final int NIL = -1; // for internal use

	/**
	 * These values also index head[] and tail[], so they must stay within 0..2.
	 */
	private static final int SOURCE = 0;
	private static final int OTHER = 1;
	private static final int SINK = 2;

	private Graph G;
	private Graph G2;
	private VertexIDMapper vidmapper;
	private CompFinder CF;

	private boolean[] rts;	//[]  // true if corresponding vertex ID is root
	private boolean[] lnk;	//[]  // true if corresponding vertex ID is link

	// the following arrays of ints are indexed by an INDEX (not by ID)
	private int[] next;  // like linked list
	private int[] prev;  // like linked list
	private int[] type;  // list (SOURCE, OTHER or SINK) the index is currently in
	// the following arrays of ints have length 3 and are indexed by list type
	private int[] head;
	private int[] tail;
	private int[] S;     // acyclic ordering of vertices (holds INDEX values)
	private int[] invS;
	private int nv;

	/////////////////////////////////////////////////////////////////////
	////                          constructor                        ////
	public CycleRemover(Graph graph, boolean useRoots) {

		// Builds S, an ordering of all vertex indices, one component at a time. Sinks fill each
		// component's range from the right, and sources and chosen vertices from the left.
		Vertex vertex;
  		Edge edge;

		if(graph == null)
			throw new IllegalArgumentException("Input Graph for CycleRemover cannot be null");

		G = graph;
  		nv = G.nNodes;

  		S = new int[nv];
  		// With no vertices only S is set, and it is empty; the lists and the mapper stay null.
  		if (nv == 0)
  			return;

  		// Edges and vertices are deleted from the clone G2, while G keeps its edges for the link
  		// pass and getAcyclicGraph.
  		G2 = (Graph)G.clone();
  		vidmapper = new VertexIDMapper(G); //<::::::::::::::::::::::::::::::::::::::: too expensive? O(# vertices)
  		// The component finder reuses this mapper, so every array here shares one index numbering.
  		CF = new CompFinder(vidmapper, CompFinder.WEAKLY_CONNECTED); //<:::::::::: too expensive? O(# edges)

  		head = new int[3];
  		tail = new int[3];
  		next = new int[nv];
  		prev = new int[nv];
  		type = new int[nv];
  		invS = new int[nv];
		rts = new boolean[nv];
		lnk = new boolean[nv];
		for (int i=0; i<nv; i++) {
			int id = vidmapper.index2vid(i);
			vertex = G2.getVertex(id);
			// Flag bit 1 marks a link and bit 4 a root; roots count only when useRoots is set.
			lnk[i] = (vertex.flags & 1) != 0;
			rts[i] = ( ( (vertex.flags & 4) != 0) && useRoots );
		}

		// calculate (acyclic) vertex ordering (size is G.nNodes)
		int nc = CF.getNumComponents();
		// Component cc occupies the contiguous slice S[vi .. vi+cnv-1].
		int vi = 0; //////// this var represents an index into the 1-D array S[]
		for (int cc=0; cc<nc; cc++) {
			Graph subG = CF.getComponent(cc);
			int cnv = subG.nNodes;	// "component" num-vertices

			// Sources use ++head_idx and sinks --tail_idx; for example, vi=5 and cnv=3 put the
			// first source at S[5] and the first sink at S[7].
			int head_idx = vi-1; //indicates next free index in array
			int tail_idx = vi+cnv; //indicates next free index in array

			int ci;
			// step-1: lookups and initialize lists
			for (int i=0; i<3; i++) {
				head[i] = NIL;
				tail[i] = NIL;
			}
			for (vertex = subG.headVertices; vertex != null; vertex = vertex.next) {
				// step-1 also observes graph properties
				edge = vertex.headOutEdges;
				while (edge != null) {
					Vertex wvertex = edge.target;
					if (vertex.id <= wvertex.id) {
						Edge opp_edge = G2.getEdge(wvertex, vertex);
						if (opp_edge != null) {
							G2.removeEdge(opp_edge);
							// vertex *might* have no outgoing edges now
							Edge nextedge = edge.nxtout;
							G2.removeEdge(edge);
              edge = nextedge; //removeEdge() destroyed edge
              continue;
						}
					}
					edge = edge.nxtout;
				}
				ci = vidmapper.vid2index(vertex.id);

				// Sinks are tested first, so a vertex with no edges at all is classed as a sink.
				if (vertex.outDegree == 0)	// SINK
					addToList(ci, SINK);
				else if (vertex.inDegree == 0)	// SOURCE
					addToList(ci, SOURCE);
				else				// OTHER
					addToList(ci, OTHER);
			}
			// steps 2-4: remove vertices one (or more) at a time until there are none left

			int target;

			// The loop ends only when every vertex of the component has been placed.
			while (head[SINK] != NIL  || head[SOURCE] != NIL || head[OTHER] != NIL) {

				// Make sure all sinks are added to appropriate place in S[] and removed
				// See call to removeFromGraph() below for more details.
				while ((target = head[SINK]) != NIL) {
					removeFromGraph(target); // includes removeFromList()
					S[--tail_idx] = target;
					invS[target] = tail_idx;
				}

				// Now do sources
				while ((target = head[SOURCE]) != NIL) {
					removeFromGraph(target); // includes removeFromList()
					S[++head_idx] = target;
					invS[target] = head_idx;
				}
				// Now do one of the "other."  Make sure that if there are sources/sinks
				// as a result of this vertex's deletion, they will be handled first (see
				// while loop up top).
				if (head[OTHER] != NIL) {
					// The OTHER with the largest out-minus-in degree wins, for example out 3, in 1
					// over out 2, in 1; ties go to the smaller in-degree, then to the earlier list
					// entry.
					int best_ci = head[OTHER];
					int best_vi = vidmapper.index2vid(best_ci);
					Vertex best_vertex = G2.getVertex(best_vi);
					int best_delta_degree = best_vertex.outDegree - best_vertex.inDegree;
					int best_inDegree = best_vertex.inDegree;
					for (int ni=next[best_ci]; ni!=NIL; ni=next[ni]) {
						vertex = G2.getVertex(vidmapper.index2vid(ni));
						int delta_degree = vertex.outDegree - vertex.inDegree;
						// tie-breaker on equality case is the in-degree
						if (delta_degree > best_delta_degree) {
							best_ci = ni;
							best_delta_degree = delta_degree;
							best_inDegree = vertex.inDegree;
						} else if (delta_degree == best_delta_degree) {
							if (vertex.inDegree < best_inDegree) {
							best_ci = ni;
							best_delta_degree = delta_degree;
							best_inDegree = vertex.inDegree;
							}
						}
					}

					//step 4: remove vertex v_i and update lists
					removeFromGraph(best_ci); // includes removeFromList()
					S[++head_idx] = best_ci;
					invS[best_ci] = head_idx;
				}
			}

			// Move roots to the front of this component's range in S[], and move links
			// between their sources and targets when they lie outside of them.
			int top = vi;
			for (int ii = vi; ii<vi+cnv; ii++) {
				int ci2 = S[ii];	// this is an [] index
				if (rts[ci2]) {			
					// copy up
					for (int kk = ii; kk>top; kk--) {
						S[kk] = S[kk-1];
						invS[S[kk]] = kk;
					}
					S[top] = ci2;
					invS[ci2] = top;
					top++;
				} else if (lnk[ci2]) {
					// link moved as far to the median as "needed"
					int vi2 = vidmapper.index2vid(ci2);
					// Links are read from G because their vertices and edges are gone from G2 by
					// now.
					Vertex link = G.getVertex(vi2); // note we are using G here, not G2
					// A link without both incoming and outgoing edges stays where it is.
					if ((link.headInEdges==null) || (link.headOutEdges==null))
						continue;
					// These sentinels bound every position 0..nv-1 from outside.
					int source_min = nv+1;
					int source_max = -1;
					int target_min = nv+1;
					int target_max = -1;
					for (edge=link.headInEdges; edge!=null; edge=edge.nxtin) {
						int svi = edge.source.id;
						int sci = vidmapper.vid2index(svi);
						int s = invS[sci];
						if (source_min > s)
							source_min = s;
						if (source_max < s)
							source_max = s;
					}
					for (edge=link.headOutEdges; edge!=null; edge=edge.nxtout) {
						int tvi = edge.target.id;
						int tci = vidmapper.vid2index(tvi);
						int t = invS[tci];
						if (target_min > t)
							target_min = t;
						if (target_max < t)
							target_max = t;
					}
					// A link is moved only when it lies before all its neighbours or after all of
					// them.
					if ((ii < source_min && ii < target_min) || (ii > source_max && ii > target_max)) {
						// link is outside source/target boundary, so move it to the middle

						int tti = (source_max < target_min) ? (source_max+target_min) : (source_min+target_max);
						int rounding_offset;
						if (tti >= 0)
							rounding_offset = 1;
						else
							rounding_offset = -1;
						int ti = (tti+rounding_offset)/2;

						// The entries between ii and ti shift one step toward ii, and the link
						// drops into ti.
						if (ii < ti) {
							// copy back
							for (int kk = ii; kk<ti; kk++) {
								S[kk] = S[kk+1];
								invS[S[kk]] = kk;
							}
						} else {
							// copy up
							for (int kk = ii; kk>ti; kk--) {
								S[kk] = S[kk-1];
								invS[S[kk]] = kk;
							}
						}
						S[ti] = ci2;
						invS[S[ti]] = ti;
						// After a move, slot ii holds a different vertex, so it is examined again.
						if (ti != ii)
							ii--;
					}
				}
			}			
			// The next component's slice starts right after this one.
			vi += subG.nNodes;
		}
					
		// S, rts, G, G2, the mapper and CF stay for later calls; isRoot still reads rts.
		next = null;
		prev = null;
		type = null;
		head = null;
		tail = null;
		lnk = null;
		invS = null;
        }

    //////////////////////////////////////////////////////////////////////
    ////                   public methods                             ////

    /** Returns vertex ordering as an int[] indexed 0..nv-1, where the contents of each
    *  such item is the vertex' index value (in a G.headVertices linked-list topological sense)
    */
    public int[] getVertexOrdering() {
        // The internal array itself is returned, so changes by the caller also alter what
        // getAcyclicGraph uses.
        return S;
    }

    /**
     * Create a copy of the original graph with cycles removed.
     * @return Graph
     */
    public Graph getAcyclicGraph() {

    	int wti, wti2;
    	Vertex wv, wv2;

    	Graph G3 = new Graph("ACYCLIC_" + G.gname, 0);
    	// pos inverts S: pos[index] is that vertex's place in the ordering.
    	int[] pos = new int[nv];

    	for (int i = 0; i < nv; i++) {
    	    int indx = S[i];
    	    pos[indx] = i;
    	    wv = G.getVertex(vidmapper.index2vid(indx));
    	    G3.addVertex(wv.id, wv.obj, wv.flags);
			}
    	for (wv = G.headVertices; wv != null; wv = wv.next) {
				wti = pos[vidmapper.vid2index(wv.id)];
				for (Edge e=wv.headOutEdges; e!=null;e=e.nxtout) {
	    			wv2 = e.target;
	    			wti2 = pos[vidmapper.vid2index(wv2.id)];
	    			try {
					// every edge points forward in the ordering
					if (wti2 > wti) {
		    				G3.addEdge(wv.id, wv2.id, e.edgeObj);
					} else {
							G3.addEdge(wv2.id, wv.id, e.edgeObj);
					}
			} catch (Exception exc) {
				// edges that cannot be added are skipped
	    		}
		}
	}
	return G3;
}

    /** direct access to the vid mapper.  Take caution modifying - might not keep it consistent!
     */
    protected VertexIDMapper getVIDMapper() {
	return vidmapper;
}

    /**  True if the corresponding vertex ID is a root node  */
    protected boolean isRoot(int vi) {
	// Any lookup failure, including an unknown ID or the unset array of an empty graph, surfaces
	// as IllegalArgumentException.
	try {
	    return rts[vidmapper.vid2index(vi)];
	} catch (Exception exc) {
	    throw new IllegalArgumentException("CycleRemover.isRoot(): " + exc.toString());
	}
    }

    //////////////////////////////////////////////////////////////////////
    ////                     private methods                          ////

    private void addToList(int ci, int d) {
		// Appends ci to the tail of list d; the lists are doubly linked through next/prev, with
		// NIL at both ends.
		type[ci] = d;

		int dtail = tail[d];
		prev[ci] = dtail;
		if (dtail != NIL)
			next[dtail] = ci;

		tail[d] = ci;

		if (head[d] == NIL)
			head[d] = ci;
		next[ci] = NIL;
	}

	/**
	 * ci must currently be in a list, since type[ci] indexes head and tail; afterwards its type is
	 * NIL.
	 */
	private void removeFromList(int ci) {
		// remove from current list
		int i = type[ci];

		if (head[i] == ci)
			head[i] = next[ci];
		else
			next[prev[ci]] = next[ci];

		if (tail[i] == ci)
			tail[i] = prev[ci];
		else
			prev[next[ci]] = prev[ci];

		next[ci] = NIL;
		prev[ci] = NIL;
		type[ci] = NIL;
	}

	private void printLists() {
		for (int d=0; d<3; d++) {
			System.out.print(( (d==SOURCE) ?  "Srces" : (d==SINK) ? "Sinks" : "Othrs") + ": ");
			int nxtc = head[d];
			while (nxtc != NIL) {
				System.out.print( (nxtc == head[d]) ? "" : ",");
				System.out.print(nxtc);
				nxtc = next[nxtc];
			}
			System.out.println();
		}
		System.out.print("S[]= ");
		for (int i=0; i<nv; i++) {
			System.out.print( (i == 0) ? "" : ",");
			System.out.print(S[i]);
		}
		System.out.println();
	}

	/**
	 * Neighbours are reclassified while v's edges still exist, and only then is v deleted from G2.
	 */
	private void removeFromGraph(int ci) {
		int v2_ci;
		Vertex v2;
                int old_type = type[ci];

		// Each deletion of a non-source requires an update of the incoming edges so
		//  that "newly formed" sinks get put into the appropriate place in S[]
		//  (i.e. at tail_idx).
		removeFromList(ci);
                int vi = vidmapper.index2vid(ci);
                Vertex vertex = G2.getVertex(vi);
                if (old_type != SOURCE) {
                	Edge e = vertex.headInEdges;
                	while (e != null) {
                		v2 = e.source;
                		// Out-degree 1 means the edge into v is v2's last outgoing edge.
                		if (v2.outDegree == 1) { // v2 *becomes* a sink by deletion of v
                			v2_ci = vidmapper.vid2index(v2.id);
                			removeFromList(v2_ci);
							addToList(v2_ci, SINK);
						}
                		e = e.nxtin;
                	}
			}

			//Now do the similar thing backwards, for the old SINKS
			if (old_type != SINK) {
	 			Edge e = vertex.headOutEdges;
	 			while (e != null) {
					v2 = e.target;
					// In-degree 1 means the edge from v is v2's last incoming edge.
					if (v2.inDegree == 1) { // v2 *becomes* a source by deletion of v
						v2_ci = vidmapper.vid2index(v2.id);
						removeFromList(v2_ci);
						addToList(v2_ci, SOURCE);
					}
					e = e.nxtout;
				}
	        }

	    // finally (because we want to keep edges intact while the lists are updated)
	    // we remove the vertex from the graph.
    	    G2.removeVertex(vi);
		}

	}
