package edu.cyverix.ds.graph;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is the brains of the Sugiyama-style layout algorithm. It is the
 * thesaurus documenting all things to do with the hierarchical layout of graphs.
 * This information is kept in a different object than the Graph itself so that,
 * in the case of cycles, the graph information may be temporarily altered
 * <i>(i.e., some edges reversed)</i> in order to get a layout, then returned
 * to the way it was. To facilitate it's job, the Hierarchy object
 * stores extra information about the graph in those hvInfo objects of it's nodes.
 * This extra information is needed for making placement algorithms more efficient.
 *
 * @see hvInfo
 * @see Edge
 * @see Vertex
 * @see AutoLayout
 */
public class Hierarchy {

	/** Possible values for the ordering method */
	public static final int METHOD_SPLIT = 1;
	/** Possible values for the ordering method */
	public static final int METHOD_MEDIAN = 2;
	/** Possible values for the ordering method */
	public static final int METHOD_BARYCENTER = 3; /* XXX not implemented */
	/** Possible values for the ordering method */
	public static final int METHOD_PRSTEP3 = 4; /* priority-sort method */

	/** Minimum allowed horizontal gap between any two vertices in a level */
	public static int MIN_GAPX = 25;

	/** Minimum vertical gap between any two levels in a graph */
	public static int MIN_GAPY = 25;

	/** For priority-sort method in step 3. */
	private static int MAX_PRIORITY;

	/**
	 * Constants I made up to indicate the direction of the sweep. Used by ScanUp(),
	 * ScanDown() and other methods.
	 */
	private static final int SWEEPING_UP = -1;
	/**
	 * calcMedians, addCrossings and totalCrossings compare direction with the literals 1 and -1,
	 * so these values must stay as they are.
	 */
	private static final int SWEEPING_BOTH = 0;
	private static final int SWEEPING_DOWN = 1;

	/** Graph in the hierarchical layout */

	Graph G;

	/** Collection of levels, each of which is a Vector */

	Vector H;

	/** Size of the Collection (alternative to .size() call ) */

	int nlevels;

	/** Maximum width of a level */

	int maxLevWidth;

	/** Pixel coordinates indicating the real size of the layout */

	int minX, maxX, maxY;

	/**
	 * The Height of each individual level has to be large enough to accommodate the
	 * tallest Vertex it contains.
	 */

	int[] levelHeight;

	/** You must also know where each level is located on the screen, in y-coords */

	int[] levelY;

	/**
	 * For upwards and downwards crossing numbers (computed by
	 * calcCrossingNumbers())
	 */

	int[][] CU, CD;

	/** Medians are needed by SORT_LEVEL() */

	int[] MED, MEDx;

	/** Best order found so far */

	Vertex[] bestOrder;

	/** Operation Statistics about how many crossings got eliminated */

	int initialCrossings, reducedCrossings;

	/**
	 * The first "floating" level number. Levels from this number on are left out
	 * of the crossing reduction and the x-coordinate assignment.
	 */

	int floating1stLevel;

	public Hierarchy(Graph G, int nlevels, int floating1stLevel) {
		this.G = G;
		this.nlevels = nlevels;
		this.floating1stLevel = floating1stLevel;

		/** initialize variables */
		H = new Vector(nlevels);
		levelHeight = new int[nlevels]; // java autoinit's to 0
		levelY = new int[nlevels];

		/** Allocate the Levels as Vectors of Vertices */
		for (int i = 0; i < nlevels; i++) {
			H.addElement(new Vector()); // an empty level
			// Levels start at MIN_GAPY, so an empty level, or one holding only short vertices,
			// still takes that much height.
			levelHeight[i] = MIN_GAPY; // actual amount used if no vertex requires taller.
		}

		/** Add each Vertex into its respective Level */
		maxLevWidth = 0;
		for (Vertex v = G.headVertices; v != null; v = v.next) {
			// vInfo.lev must lie in 0..nlevels-1, or elementAt throws
			// ArrayIndexOutOfBoundsException. Columns follow the order of G.headVertices.
			hvInfo vInfo = (hvInfo) v.obj;
			/* direct access to v's corresponding level */
			Vector theLevel = (Vector) H.elementAt(vInfo.lev);
			/* column based on current size of level */
			vInfo.col = theLevel.size();
			/* finally, add vertex to level */
			theLevel.addElement(v);
			/* update maxLevWidth, for later... */
			if (theLevel.size() > maxLevWidth)
				maxLevWidth = theLevel.size();
			/* and it's level's Height accordingly */
			int tallest = vInfo.height;
			if (levelHeight[vInfo.lev] < tallest)
				levelHeight[vInfo.lev] = tallest;
		}

		/** Update MAX_PRIORITY for use in step3 */
		MAX_PRIORITY = 1 + maxLevWidth * 2; // any "big enough" constant will do

		/** Assign Y coords of the layout */
		int y = 0;
		for (int i = 0; i < nlevels; i++) {
			levelY[i] = y; // top of this level
			// A level 40 tall at levelY 50 centers on 70, so a vertex 20 tall gets y 60.
			int YofThisLevel = y + levelHeight[i] / 2; // center of this level
			/** Compute the pixel Y coord and update vertices of this level. */
			Vector theLevel = (Vector) H.elementAt(i); // this level
			int noVertices = theLevel.size(); // no. vertices on this level
			for (int j = 0; j < noVertices; j++) {
				Vertex v = (Vertex) theLevel.elementAt(j);
				hvInfo vi = (hvInfo) v.obj;
				/* Vi's y is centered on its level: */
				vi.setY(YofThisLevel - vi.height / 2);
			}
			y += levelHeight[i] + MIN_GAPY; // vertical spacing between levels
		}

		// The last level adds a trailing MIN_GAPY that is taken off again. Two levels 25 tall give
		// levelY 0 and 50 and maxY 75.
		maxY = (y == 0 ? 0 : y - MIN_GAPY); // adjust value once y of last level is computed
	}

	/**
	 * <p>
	 * Constructor. Expands the given layout: each level i of the given hierarchy
	 * becomes numInst[i] + 1 levels. A vertex goes to the instance given for its
	 * id in the expand table (0 if absent); dummy vertices always go to the last
	 * instance of their level.
	 * </p>
	 *
	 * <p>
	 * The constructor adds dummy Vertices and Edges to the expanded graph, in order
	 * to route the incoming edges of a vertex that was moved down through the
	 * levels it skipped.
	 * </p>
	 *
	 * @exception IllegalArgumentException If any parameter is null or numInst has
	 *                                     the wrong length
	 */
	public Hierarchy(Hierarchy H, int[] numInst, Hashtable expand) {
		msg("Creating a expanded hierarchy ");

		/** Check input params */

		if (H == null || numInst == null || expand == null)
			throw new IllegalArgumentException("Hierarchy: Null parameter");

		/* ---------------- initialization  ---------------- */

		int nc = H.nlevels; // number of levels in the original hierarchy

		/* check input len */

		if (numInst.length != nc)
			throw new IllegalArgumentException("Invalid size in array of expansions");

		/* base[i] == number of extra levels added above original level i */
		int[] base = new int[nc];
		for (int i = 0; i < nc; i++)
			base[i] = (i == 0) ? 0 : numInst[i - 1] + base[i - 1];

		// Requires at least one level, since base[nc - 1] is read.
		int nw = base[nc - 1] + numInst[nc - 1] + nc;

		this.nlevels = nw;

		levelHeight = new int[nw]; // tallest vertex on level
		levelY = new int[nw]; // pixel y where levs are placed

		this.G = H.G;

		/* a new hierar. with nw levels */
		this.H = new Vector(nw);
		bestOrder = new Vertex[G.nNodes];

		/* ---------------- expansion ---------------- */

		int curlev = 0; // current level in the new hierarchy
		for (int i = 0; i < nc; i++) {
			Vector h = (Vector) H.H.elementAt(i);
			int levsz = h.size();

			for (int inst = 0; inst <= numInst[i]; inst++) {

				/* the new level for this instance */
				Vector pred = new Vector(levsz);
				this.H.add(pred);

				for (int j = 0; j < h.size(); j++) {
					Vertex v = (Vertex) h.elementAt(j);
					hvInfo info = (hvInfo) v.obj;

					/* instance (sub-level) where this vertex belongs; dummies (flag 2) go last */
					int expInst;
					// Flag bit 2 marks dummy vertices, which always go to the last instance of
					// their level.
					if ((v.flags & 2) != 0) {
						expInst = numInst[i];
					} else {
						// expand maps decimal id strings to decimal instance strings, expected in
						// 0..numInst[i]. A non-numeric value makes parseInt throw
						// NumberFormatException.
						String num = (String) expand.get(v.id + "");
						expInst = (num == null) ? 0 : Integer.parseInt(num);
					}

					if (inst == expInst) {
						pred.add(v);

						/* Update my level height, now that I'm here. */
						int vheight = info.height;
						if (levelHeight[curlev] < vheight)
							levelHeight[curlev] = vheight;

						/* Report nodes with children that were not moved to the last instance */
						if (inst < numInst[i] && v.outDegree > 0) {
							msg("Node " + info.name + " relocated before end of expansion has " + v.outDegree + " child(ren)");
						}

					} else if (inst < expInst && v.inDegree > 0) {
						/*
						 * Add one dummy vertex per incoming edge to this level and route each edge
						 * through it.
						 */

						/* "record" phase */

						int cid; // stored temporarily
						int nsaved = -1;
						// The buffer is sized from inDegree before any edge is removed.
						int[] sources = new int[v.inDegree];

						for (Edge e = v.headInEdges; e != null; e = e.nxtin) {
							sources[++nsaved] = e.source.id;
							G.removeEdge(e.source.id, v.id);
						}

						while (nsaved >= 0) {
							/* "add dummy v and connecting edges" phase */
							cid = AutoLayout.generateDummyId(G);
							hvInfo dInfo = new hvInfo(curlev, 0);
							dInfo.width = dInfo.height = 1;
							G.addVertex(cid, dInfo, (byte) 2);
							pred.add(G.getVertex(cid));
							// Sources are popped in reverse, so the dummies enter the level in
							// reverse in-edge order.
							G.addEdge(sources[nsaved--], cid, null);
							G.addEdge(cid, v.id, null);
						}
					}
				}

				curlev++;
				levsz = h.size();
			}
		}

		/* ---------------- Adjust coordinates ---------------- */

		int y = 0;
		for (int i = 0; i < nw; i++) {
			levelY[i] = y; // top of this level
			int YofThisLevel = y + levelHeight[i] / 2; // center of this level

			Vector C = (Vector) this.H.elementAt(i);
			int nv = C.size();
			if (nv > maxLevWidth)
				maxLevWidth = nv;
			for (int j = 0; j < nv; j++) {
				Vertex v = (Vertex) C.elementAt(j);
				hvInfo vinfo = (hvInfo) v.obj;
				// Level numbers and columns shift in the expanded hierarchy, so both are rewritten
				// for every vertex.
				vinfo.lev = i;
				vinfo.col = j;
				vinfo.setY(YofThisLevel - vinfo.height / 2); // centered
			}
			y += levelHeight[i] + MIN_GAPY; // vertical spacing between levels
		}

		/* ---------------- Compute best order ---------------- */

		/* the graph may have grown with the dummies: */
		this.bestOrder = new Vertex[G.getNumVertices()];
		// saveOrder followed by restoreOrder leaves the order unchanged but sets col and the left
		// and right neighbor links that the x placement reads.
		saveOrder();
		restoreOrder();

		maxY = (y == 0 ? 0 : y - MIN_GAPY); // adjust value now that y is full

		/* no level is floating: */
		this.floating1stLevel = nlevels;
	}

	/**
	 * Since most other methods are private, this one could be used for debugging,
	 * for example.
	 */
	public void dump() {
		Vector H = this.H;

		msg("Dumping Hierarchy object");
		for (int i = 0; i < nlevels; i++)
			printLevel((Vector) H.elementAt(i));
	}

	/**
	 * Prints the contents of a level collection
	 */
	public void printLevel(Vector Row) {
		System.out.println("==========");
		for (int j = 0; j < Row.size(); j++) {
			Vertex v = (Vertex) Row.elementAt(j);
			hvInfo vi = (hvInfo) v.obj;

			System.out.print("  [" + v.id + "]\t");
			vi.dump();

			/* Here we print the parents and then the children: */
			System.out.print("\t<<");
			for (Edge e = v.headInEdges; e != null; e = e.nxtin)
				System.out.print(e.source.id + (e.nxtin != null ? "," : ""));
			System.out.print(" >>");
			for (Edge e = v.headOutEdges; e != null; e = e.nxtout)
				System.out.print((e != v.headOutEdges ? "," : "") + e.target.id);
			System.out.println();
		}
	}

	// ======================================================= Accessors
	/**
	 * Return the pixel height of the specified level, only if within bounds
	 */
	public int getLevelHeight(int i) {
		int ret = 0;
		// Level numbers out of range give 0.
		if (i >= 0 && i < nlevels)
			ret = levelHeight[i];
		return ret;
	}

	/**
	 * Returns the number of edge-crossings in the original graph
	 */
	public int getIniCrossings() {
		return initialCrossings;
	}

	/** Returns the number of edge-crossings after reduction */
	public int getRedCrossings() {
		return reducedCrossings;
	}

	/**
	 * Exported so that the caller may know when floating levels start (for
	 * graphics)
	 */
	public int getFloating1stLevel() {
		return floating1stLevel;
	}

	// ======================================================= Methods
	/**
	 * Main operation in Step2 of the hierarchical layout. Each round shuffles the
	 * levels and then sweeps with the "median" method followed by the "split"
	 * method.
	 */
	public void reduceCrossings() {
		int SWEEPPER_MAX = 2; // maximum number of sweeps
		int ROUNDS_FOR_SPLIT = 23;
		int ROUNDS_FOR_MEDIAN = 31;

		// Column indices never reach maxLevWidth, so every per-level table fits in these sizes. CD
		// and CU must exist before totalCrossings runs below.
		bestOrder = new Vertex[G.nNodes];
		CD = new int[maxLevWidth][maxLevWidth];
		CU = new int[maxLevWidth][maxLevWidth];
		MED = new int[maxLevWidth];
		MEDx = new int[maxLevWidth];

		saveOrder();
		initialCrossings = totalCrossings();
		msg("" + initialCrossings + " Edge-Xings in original graph.");
		reducedCrossings = initialCrossings;

		/** Provisions for a huge graph */
		if (G.nNodes > 700) {
			SWEEPPER_MAX = 1; // maximum number of sweeps
			ROUNDS_FOR_MEDIAN = 25;
			ROUNDS_FOR_SPLIT = 19;
		}

		int previous = reducedCrossings;
		for (int best = 0; best < SWEEPPER_MAX; best++) {

			// Orders reached after the shuffle are kept only when a sweep totals no more crossings
			// than the best so far. Otherwise restoreOrder at the end of the sweep brings back the
			// previous best.
			randomShuffle();

			/** Try it with median method. */
			layerByLayerSweep(METHOD_MEDIAN, ROUNDS_FOR_MEDIAN);
			if (previous > reducedCrossings)
				msg("" + reducedCrossings + " Edge-Xings achieved with Median method");
			previous = reducedCrossings;

			/** Then try with split method. */
			layerByLayerSweep(METHOD_SPLIT, ROUNDS_FOR_SPLIT);
			if (previous > reducedCrossings)
				msg("" + reducedCrossings + " Edge-Xings achieved with SPLIT method");
			previous = reducedCrossings;
		}

		// Each call prefixes the graph name again.
		G.gname = "XingsReduced_" + G.gname;
	}

	/**
	 * Alternates down and up sweeps, keeping the best order found, until the given
	 * number of rounds passes without improvement.
	 */
	protected void layerByLayerSweep(int method, int rounds) {

		int previous = reducedCrossings;
		int nimproves = 0;
		int last_improve = 0;
		int nsames = 0;
		int nworse = 0;

		// The loop can stop only before an even (up) sweep, so the last sweep run is always a down
		// sweep. It ends once more than rounds sweeps have passed since the last improvement. For
		// example, with rounds = 31 and the last improvement at sweep 4, sweeps 5 to 35 still run
		// and the loop stops at 36.
		for (int niter = 1; niter % 2 != 0 || niter - last_improve <= rounds; niter++) {

			int tot = (niter % 2 == 0 ? ScanUp(method) : ScanDown(method));

			if (tot < previous) {
				nimproves++;
				last_improve = niter;
				previous = tot;
				saveOrder();
			} else if (tot == previous) { // when it was the same, keep the newer order
				saveOrder();
			}
		}

		/** now restore bestOrder found for faster up/down scans: */
		restoreOrder();
		// reducedCrossings ends up holding the lowest sweep total found.
		reducedCrossings = previous;
	}

	/** Updates array bestOrder in the obvious way */
	private void saveOrder() {
		int v = 0;
		for (int i = 0; i < nlevels; i++) { // each level:
			Vector C = (Vector) H.elementAt(i);
			int ncol = C.size();
			for (int j = 0; j < ncol; j++) { // each indiv. node:
				bestOrder[v++] = (Vertex) C.elementAt(j);
			}
		}
	}

	/** shuffles node (column) positions within a level */
	private void randomShuffle() {
		int k; // free variable

		/* for each non-floating level, swap every node with a random one: */
		for (int i = 0; i < nlevels && i < floating1stLevel; i++) {
			// Floating levels are never shuffled.
			Vector crow = (Vector) H.elementAt(i);
			int len = crow.size();
			for (int j = 0; j < len; j++) {
				/* assign random position to node j: */
				k = (int) (Math.random() * len);
				/* swap nodes j and k: */
				Vertex vj = (Vertex) crow.elementAt(k);
				Vertex vk = (Vertex) crow.elementAt(j);
				// vj is the vertex at slot k and vk the one at slot j, and each col is set to the
				// slot it moves into. When k equals j nothing changes. Neighbor links stay stale
				// until restoreOrder.
				hvInfo di = (hvInfo) vj.obj;
				hvInfo uj = (hvInfo) vk.obj;
				di.col = j;
				uj.col = k;
				crow.setElementAt(vk, k);
				crow.setElementAt(vj, j);
			}
		}
	}

	/**
	 * Updates the layout by restoring the "best order" found so far. Also updates
	 * all neighbors in the hvInfo object of each node.
	 */
	private void restoreOrder() {
		int v = 0;
		for (int i = 0; i < nlevels; i++) // each level:
		{
			Vector C = (Vector) H.elementAt(i);
			int ncol = C.size();
			int colnum = 0;
			for (int j = 0; j < ncol; j++) // each individual node:
			{
				// Assumes every level has the same size as when saveOrder ran, since bestOrder is
				// read back level by level in the same order. Neighbor links come from adjacent
				// entries of the same level.
				C.setElementAt(bestOrder[v], j);

				hvInfo uj = (hvInfo) bestOrder[v].obj;
				uj.col = colnum;
				uj.leftNeighbor = j == 0 ? null : bestOrder[v - 1];
				uj.rightNeighbor = j == ncol - 1 ? null : bestOrder[v + 1];
				colnum++;
				v++;
			}
		}
	}

	/**
	 * Sweep down, use SORT_LEVEL().
	 *
	 * @param method Which method should I use to order nodes in each level ?
	 * @return Number of Edge-Xings in this sweep.
	 * @see #SORT_LEVEL does the job.
	 * @see #threeLayerCrossings on to sub_problems.
	 * @see #totalCrossings function to count crossings.
	 */
	private int ScanDown(int method) {
		int total = 0;

		// Level 0 has no level above it to sort against, so the down sweep starts at 1.
		for (int i = 1; i < nlevels && i < floating1stLevel; i++)
			total += threeLayerCrossings(i, method, SWEEPING_DOWN);
		return total;
	}

	/**
	 * Sweep up, use SORT_LEVEL().
	 *
	 * @param method Which method should I use to order nodes in each level ?
	 * @return Number of Edge-Xings in this sweep.
	 * @see #SORT_LEVEL does the job.
	 * @see #threeLayerCrossings on to sub_problems.
	 * @see #totalCrossings function to count crossings.
	 */
	private int ScanUp(int method) {
		int total = 0;

		// Starts two above the first floating level (or nlevels), since the bottom non-floating
		// level has no level below it.
		for (int i = Math.min(nlevels, floating1stLevel) - 2; i >= 0 && i < floating1stLevel; i--)
			total += threeLayerCrossings(i, method, SWEEPING_UP);
		return total;
	}

	/**
	 * Heuristic to minimize number of Edge-Crossings on a 3-levels graph.
	 *
	 * @param method Which method should I use to order nodes in each level ?
	 * @return Returns total crossings on this 3-levels sub_problem.
	 */
	private int threeLayerCrossings(int LevNum, int method, int direction) {
		Vector H = this.H;
		Vector C;

		C = (Vector) H.elementAt(LevNum);
		calcCrossingNumbers(C);

		if (method == METHOD_MEDIAN)
			calcMedians(C, direction);

		Vector T;
		T = SORT_LEVEL(C, method, direction);
		// addCrossings must run before the col values are rewritten below. It indexes CD and CU by
		// each vertex's column from when calcCrossingNumbers ran, not by its place in T.
		int total = addCrossings(T, direction);

		/* update the hierarchy */
		int ncol = T.size();
		for (int j = 0; j < ncol; j++) {
			Vertex v = (Vertex) T.elementAt(j);
			hvInfo dv = (hvInfo) v.obj;
			dv.col = j;
		}
		H.setElementAt(T, LevNum);

		return total;
	}

	/**
	 * Populates CD and CU for the given level, taking advantage of fast array
	 * access.
	 */
	private void calcCrossingNumbers(Vector crow) {
		int rowsize = crow.size();

		for (int i = 0; i < rowsize; i++) {
			Vertex u = (Vertex) crow.elementAt(i);
			for (int j = 0; j < rowsize; j++) {
				if (i == j)
					continue;
				Vertex w = (Vertex) crow.elementAt(j);
				// CU[i][j] counts crossings among the in-edges of u and w with u left of w,
				// indexed by current column. For example, u's parent at column 2 and w's parents
				// at 0 and 1 give 2. The diagonal is never written.
				CU[i][j] = UPCrossingNumber(u, w);
			}
		}

		for (int i = 0; i < rowsize; i++) {
			Vertex u = (Vertex) crow.elementAt(i);
			for (int j = 0; j < rowsize; j++) {
				if (i == j)
					continue;
				Vertex w = (Vertex) crow.elementAt(j);
				// CD[i][j] is the same count taken over out-edges.
				CD[i][j] = DOWNCrossingNumber(u, w);
			}
		}
	}

	/**
	 * Auxiliary to calcCrossingNumbers(). Counts how many edge-crossings would
	 * occur if w were located to the right of u.
	 */
	private int UPCrossingNumber(Vertex u, Vertex w) {
		int cnt = 0;

		for (Edge e = u.headInEdges; e != null; e = e.nxtin) {
			int upos = ((hvInfo) e.source.obj).col;
			for (Edge p = w.headInEdges; p != null; p = p.nxtin) {
				int wpos = ((hvInfo) p.source.obj).col;
				if (wpos < upos)
					cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Auxiliary to calcCrossingNumbers(). Counts how many edge-crossings would
	 * occur if w were located to the right of u.
	 */
	private int DOWNCrossingNumber(Vertex u, Vertex w) {
		int cnt = 0;

		for (Edge e = u.headOutEdges; e != null; e = e.nxtout) {
			int uchdpos = ((hvInfo) e.target.obj).col;
			for (Edge p = w.headOutEdges; p != null; p = p.nxtout) {
				int wchdpos = ((hvInfo) p.target.obj).col;
				if (wchdpos < uchdpos)
					cnt++;
			}
		}
		return cnt;
	}

	/**
	 * Counts the edge-crossings between each level and the one above it, over
	 * the whole hierarchy.
	 */
	public int totalCrossings() {
		int total = 0;

		for (int LevNum = 0; LevNum < nlevels; LevNum++) {
			Vector C = (Vector) H.elementAt(LevNum);
			calcCrossingNumbers(C);
			// Direction 1 reads CU, so each level counts its crossings with the level above.
			total += addCrossings(C, 1); // CD and CU:
		}
		return total;
	}

	/**
	 * Assumes that calcCrossingNumbers() was invoked to get the corresponding
	 * total crossings for this level.
	 */
	private int addCrossings(Vector T, int direction) {

		int total = 0;
		int ncol = T.size();

		for (int i = 0; i < ncol; i++) {
			Vertex v = (Vertex) T.elementAt(i);
			hvInfo uvi = (hvInfo) v.obj;
			int uj = uvi.col;

			// Sums over every pair in T's order with u left of w. SWEEPING_UP (-1) reads CD, and
			// any other direction reads CU.
			for (int j = i + 1; j < ncol; j++) {
				Vertex w = (Vertex) T.elementAt(j);
				hvInfo wvi = (hvInfo) w.obj;
				int wj = wvi.col;

				/** I need this, don't change the direction in which you use CD and CU. */
				total += (direction == -1 ? CD[uj][wj] : CU[uj][wj]);
			}
		}
		return total;
	}

	/**
	 * Computes the barycenter value of a given Vertex. If sweeping up, only looks
	 * at its children; if sweeping down, only at its parents; otherwise at both.
	 */
	private double calcLevBarycenter(Vertex v, int direction) {

		// Parents at columns 1 and 4 give 2.5. With no neighbors counted, the vertex keeps its own
		// column.
		Edge e = v.headInEdges;
		int nvert = 0;
		double bctr = 0.0;

		/* barycentre in relation to parents: */
		if (direction != SWEEPING_UP)
			for (; e != null; e = e.nxtin) {
				Vertex u = e.source;
				hvInfo dui = (hvInfo) u.obj;
				bctr += dui.col;
				nvert++;
			}

		/* barycentre in relation to children: */
		if (direction != SWEEPING_DOWN)
			for (e = v.headOutEdges; e != null; e = e.nxtout) {
				Vertex w = e.target;
				hvInfo dwi = (hvInfo) w.obj;
				bctr += dwi.col;
				nvert++;
			}

		if (nvert == 0) {
			hvInfo dvi = (hvInfo) v.obj;
			bctr = dvi.col;
		} else
			bctr /= nvert;

		return bctr;
	}

	/**
	 * Computes the real barycenter of a given Vertex. Similar to
	 * calcLevBarycenter, except computes x-barycenter, not level-coordinates
	 * barycenter.
	 */
	private double calcRealBarycenter(Vertex v, int direction) {

		Edge e = v.headInEdges;
		int nvert = 0;
		double bctr = 0.0;
		// Unlike calcLevBarycenter, a vertex with no neighbors on the swept side falls back to the
		// other side; sweeping up with no children, it uses its parents. Parents with xc 10 and 30
		// give 20.
		hvInfo dvi = (hvInfo) v.obj;

		/* barycentre in relation to parents: */
		if (direction != SWEEPING_UP || v.headOutEdges == null)
			for (; e != null; e = e.nxtin) {
				Vertex u = e.source;
				hvInfo dui = (hvInfo) u.obj;
				bctr += dui.xc;
				nvert++;
			}

		/* barycentre in relation to children: */
		if (direction != SWEEPING_DOWN || v.headInEdges == null)
			for (e = v.headOutEdges; e != null; e = e.nxtout) {
				Vertex w = e.target;
				hvInfo dwi = (hvInfo) w.obj;
				bctr += dwi.xc;
				nvert++;
			}

		return (nvert == 0 ? dvi.xc : (bctr / nvert));
	}

	/**
	 * Populates array of medians, so I don't have to calculate each time, faster.
	 */
	private void calcMedians(Vector C, int direction) {
		int ncol = C.size();
		Vertex v;

		// Direction 1 (SWEEPING_DOWN) takes parent medians, and any other direction takes child
		// medians. MED[i] is indexed by position, which matches col while columns are in sync.
		if (direction == 1) {
			for (int i = 0; i < ncol; i++) {
				v = (Vertex) C.elementAt(i);
				MED[i] = IN_MEDIAN(v);
			}
		} else {
			for (int i = 0; i < ncol; i++) {
				v = (Vertex) C.elementAt(i);
				MED[i] = OUT_MEDIAN(v);
			}
		}
	}

	/** Computes median value over the parents (inneighbors) of this vertex */
	private int IN_MEDIAN(Vertex v) {
		int n;

		if (v.inDegree == 0) {
			hvInfo dvi = (hvInfo) v.obj;
			return dvi.col;
		}

		/* If I keep going, v has at least 1 parent: */

		n = -1; // index to last filled slot of sort buffer

		Edge e = v.headInEdges;
		for (; e != null; e = e.nxtin) {
			Vertex p = e.source;
			hvInfo pi = (hvInfo) p.obj;
			MEDx[++n] = pi.col;
		}

		sortMEDx(n);

		// Takes the lower median for even counts, so columns {3, 0, 5, 1} sort to {0, 1, 3, 5} and
		// give 1. Without parents the vertex's own column is used.
		return MEDx[n / 2];
	}

	/** Computes median value over the children (outneighbors) of this vertex */
	private int OUT_MEDIAN(Vertex v) {
		int n;

		if (v.outDegree == 0) {
			hvInfo dvi = (hvInfo) v.obj;
			return dvi.col;
		}

		/* If I keep going, v has at least 1 child: */

		n = -1; // index to last filled slot of sort buffer

		Edge e = v.headOutEdges;
		for (; e != null; e = e.nxtout) {
			Vertex c = e.target;
			hvInfo ci = (hvInfo) c.obj;
			MEDx[++n] = ci.col;
		}

		sortMEDx(n);

		return MEDx[n / 2];
	}

	/** Aux. function used in IN_MEDIAN/OUT_MEDIAN() */
	private void sortMEDx(int n) {
		/* ---------------- Sort MEDx[0..n]. Old-fashioned selectsort ---------------- */

		for (int i = 0; i < n; i++) {
			// This is an ascending selection sort over MEDx[0..n]; n of 0 or -1 does nothing.
			int minj = i; // current location of the smallest integer
			int minv = MEDx[minj];
			for (int j = i + 1; j <= n; j++)
				if (MEDx[j] < minv) {
					minj = j;
					minv = MEDx[minj];
				}
			if (minj != i) {
				MEDx[minj] = MEDx[i];
				MEDx[i] = minv;
			}
		}
	}

	/**
	 * <p>
	 * Auxiliary to ScanUp and ScanDown. Implements a `split-sort' recursive
	 * algorithm around a random pivot.
	 * </p>
	 *
	 * <p>
	 * C is the vector of Vertices to sort (single level)
	 * </p>
	 *
	 * <p>
	 * direction indicates whether I am sweeping up or down. It can be
	 * SWEEPING_BOTH, SWEEPING_UP or SWEEPING_DOWN.
	 * </p>
	 *
	 * <p>
	 * The method is any one of the four defined:
	 * </p>
	 * <ul>
	 * <li>1. METHOD_SPLIT</li>
	 * <li>2. METHOD_MEDIAN</li>
	 * <li>3. METHOD_BARYCENTER</li>
	 * <li>4. METHOD_PRSTEP3</li>
	 * </ul>
	 *
	 * @return Sorted level of vertices
	 * @see #layerByLayerSweep invokes SORT_LEVEL() when computing threeLayerXings.
	 * @see hvInfo has the info about each Vertex to be sorted.
	 */
	private Vector SORT_LEVEL(Vector C, int method, int direction) {

		Vector Left, Right;
		int i;
		int ncol = C.size();

		// Empty input is returned as it is. Otherwise a new vector is returned and C is not
		// modified, except that the median and priority cases return C itself for a single vertex.
		if (ncol == 0)
			return C;

		Left = new Vector(ncol);
		Right = new Vector(ncol);

		/* only used by the barycenter and median approach: */
		double bctr;

		/* Choose random pivote */
		int r = (int) (Math.random() * ncol);

		/* u IS the pivot for now: */
		Vertex u = (Vertex) C.elementAt(r);
		hvInfo uvi = (hvInfo) u.obj;
		int uj = uvi.col; // current position of pivote

		switch (method) {
		case METHOD_SPLIT:
			/**
			 * Step [1.] : compare Vertex[i] with the pivote to see to which side I
			 * should go.
			 */
			for (i = 0; i < ncol; i++) {
				if (i == r)
					continue;
				Vertex v = (Vertex) C.elementAt(i);
				hvInfo dvi = (hvInfo) v.obj;
				int vj = dvi.col;

				int CD_u_v = CD[uj][vj];
				int CD_v_u = CD[vj][uj];
				int CU_u_v = CU[uj][vj];
				int CU_v_u = CU[vj][uj];
				/* crossings with v to the left of u, and with v to the right of u */
				int CROSS_DOWN = CD_v_u + CU_v_u;
				int CROSS_UP = CD_u_v + CU_u_v;

				/* now compare crossings; v goes to the side that yields less crossings */
				if (CROSS_DOWN < CROSS_UP)
					Left.addElement(v);
				else if (CROSS_UP < CROSS_DOWN)
					Right.addElement(v);
				/* -------------------------------------------------- */
				else if (CD_v_u < CD_u_v)
					Right.addElement(v);
				else if (CD_u_v < CD_v_u)
					Left.addElement(v);
				else /* random */
				{
					if (Math.random() < 0.5)
						Left.addElement(v);
					else
						Right.addElement(v);
				}
			}

			break;

		case METHOD_MEDIAN:
			/**
			 * Step [1.] : Compare Vertex[i]'s Median with the pivote's Median to see to
			 * which side I should go. In case of tieue, compare barycenters instead.
			 */
			bctr = calcLevBarycenter(u, direction);
			// The pivot's bctr is set before the single-vertex return, so even a lone vertex ends
			// with a bctr.
			uvi.bctr = bctr;

			/* no other nodes: nothing to sort */
			if (ncol == 1)
				return C;

			/* first see whether the pivot has an even number of neighbors or it's odd. */
			int num_neighbors = (direction == 1 ? u.inDegree : u.outDegree);
			// Uses the same side as calcMedians, taking in-degree only when direction is 1.
			int pivotIsOdd = (num_neighbors % 2 == 1 ? 1 : 0);

			int MEDu = MED[uj];
			for (i = 0; i < ncol; i++) {
				if (i == r)
					continue;
				Vertex v = (Vertex) C.elementAt(i);
				hvInfo dvi = (hvInfo) v.obj;
				int vj = dvi.col;

				if (MED[vj] < MEDu)
					Left.addElement(v);
				else if (MED[vj] > MEDu)
					Right.addElement(v);
				else {
					/**
					 * In case of tieue, the node with smaller barycenter goes Left.
					 */
					dvi.bctr = calcLevBarycenter(v, direction);
					if (dvi.bctr < uvi.bctr)
						Left.addElement(v);
					else if (dvi.bctr > uvi.bctr)
						Right.addElement(v);
					else {
						// tieue: an ODD node goes Left of an even pivot

						int num_neighbors_v = (direction == 1 ? v.inDegree : v.outDegree);
						int vIsOdd = (num_neighbors_v % 2 == 1 ? 1 : 0);

						if (vIsOdd != 0 && pivotIsOdd == 0)
							Left.addElement(v);
						else {
							// random choice if equal
							if (Math.random() < 0.5)
								Left.addElement(v);
							else
								Right.addElement(v);
						}
					}
				}
			}

			break;

		case METHOD_BARYCENTER: /** XXX not implemented */
			break;

		case METHOD_PRSTEP3:
			/**
			 * Lay out _first_ the nodes with HIGHER priority in this same level, then
			 * left-to-right by current column.
			 */

			hvInfo du = (hvInfo) u.obj;

			bctr = calcRealBarycenter(u, direction);
			du.bctr = bctr;
			du.priority = getStep3Priority(u, direction);

			int uwidth = du.width;

			/* no other nodes: nothing to sort */
			if (ncol == 1)
				return C;

			for (i = 0; i < ncol; i++) {
				if (i == r)
					continue;
				Vertex v = (Vertex) C.elementAt(i);
				hvInfo dv = (hvInfo) v.obj;
				dv.priority = getStep3Priority(v, direction);
				dv.bctr = calcRealBarycenter(v, direction);

				// Together with the col tie-break this is a total order (priority descending, then
				// column ascending) wherever columns are distinct in the level, so the result does
				// not depend on the random pivot. As a side effect every vertex of the level gets
				// fresh priority and bctr values, which xCoordByPriority reads.
				if (dv.priority > du.priority)
					Left.addElement(v);
				else if (dv.priority == du.priority && dv.col < du.col)
					Left.addElement(v);
				else
					Right.addElement(v);
			}

			break;

		}

		/**
		 * By now you have Left and Right filled, call myself recursively on each one
		 */
		Left = SORT_LEVEL(Left, method, direction);
		Right = SORT_LEVEL(Right, method, direction);

		/* ---------------- Step [2.] Concatenate Left, pivot and Right ---------------- */

		Left.addElement(u);
		int rcol = Right.size();

		for (i = 0; i < rcol; i++)
		{
			Vertex v = (Vertex) Right.elementAt(i);
			Left.addElement(v);
		}
		return Left;
	}

	// ======================================================= Methods
	/**
	 * Conventional algorithm of layer-by_layer assignment of x-coords.
	 */
	protected void xCoordinateAssignment() {

		int maxW = 0;
		int maxWidthAmongLevels = 0;

		/* ----------------------------------------------------------------
		 Calculate initial x positions, packed from the left
		*/

		for (int i = 0; i < nlevels; i++) {
			Vector C = (Vector) H.elementAt(i);
			int ncol = C.size();
			int xc = 0;

			for (int j = 0; j < ncol; j++) {
				Vertex u = (Vertex) C.elementAt(j);
				hvInfo dui = (hvInfo) u.obj;
				// Packs each level from x = 0 with MIN_GAPX between vertices. Widths 40 and 10
				// give x 0 and 65 and a level width of 75.
				dui.setX(xc);
				xc += (dui.width + MIN_GAPX);
			}

			/* width of level discounts the trailing gap: */
			if (xc > 0)
				xc -= MIN_GAPX;

			if (maxWidthAmongLevels < xc) {
				maxW = i;
				maxWidthAmongLevels = xc;
			}
		}

		/**
		 * A transversal sweep first, to avoid further "dancing" of nodes in the first
		 * sweep
		 */

		for (int i = 1; i < floating1stLevel; i++) {
			// doubleSweepDown reads level i - 1, so the loop starts at 1.
			doubleSweepDown(i);
		}

		/** Vertical sweeps now - starting from the widest layer so far! */

		int widestLevel = 0;
		int mostWidth = 0;

		for (int k = floating1stLevel - 2; k >= 0; k--) {
			Vector C = (Vector) H.elementAt(k);
			Vector T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_UP);

			// The first call may push neighbors of lower or equal priority, while the second only
			// moves vertices into free room.
			xCoordByPriority(T, true);
			xCoordByPriority(T, false);

			int len = getLevelWidth(C);
			if (mostWidth < len) {
				mostWidth = len;
				widestLevel = k;
			}
		}

		// The downward pass starts just below the widest level found by the upward pass.
		for (int i = widestLevel + 1; i < floating1stLevel; i++) {
			Vector C = (Vector) H.elementAt(i);
			Vector T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_DOWN);

			xCoordByPriority(T, true);
			xCoordByPriority(T, false);
		}

		/**
		 * One more pass to finish the task.
		 */

		for (Vertex u = G.headVertices; u != null; u = u.next) {
			// For the last pass, sources aim at their children and sinks at their parents. Every
			// other vertex gets bctr = xc and so does not move, and the pass below never pushes
			// neighbors.
			hvInfo di = (hvInfo) u.obj;

			/* special cases of input and output vertices: */
			if (u.inDegree == 0 && u.outDegree != 0)
				di.bctr = calcRealBarycenter(u, SWEEPING_UP);
			else if (u.inDegree != 0 && u.outDegree == 0)
				di.bctr = calcRealBarycenter(u, SWEEPING_DOWN);
			else
				di.bctr = di.xc;
		}

		for (int i = 0; i < floating1stLevel; i++) {
			Vector C = (Vector) H.elementAt(i);
			xCoordByPriority(C, false);
		}

		/**
		 * After final placement, find the leftmost x among the levels.
		 */
		this.minX = mostWidth;
		this.maxX = 0;
		for (int i = 0; i < floating1stLevel; i++) {
			Vector C = (Vector) H.elementAt(i);
			if (C.size() == 0)
				continue; // empty level

			// Reads the first vertex of each level as its leftmost one.
			Vertex uLeft = (Vertex) C.elementAt(0); // first element in the level
			hvInfo diLeft = (hvInfo) uLeft.obj;

			/* update minX if this level starts before */
			if (diLeft.x < minX || i == 0)
				minX = diLeft.x;
		}

		/* ---------------- avoid big gaps in the layout ---------------- */
		/**
		 * Nodes of all levels are visited in order of x; any empty stretch wider than
		 * needed is removed and everything is shifted so the layout starts at x = 0.
		 */
		int accumX = minX;
		// Starting lost at minX shifts the leftmost vertex to x = 0.
		int lost = minX; /* pixels shifted to the left so far */
		int[] savedSlot = new int[nlevels]; /* elem in C_i that have already been processed */

		// Merges the non-floating levels through their savedSlot cursors, visiting vertices in
		// increasing x as long as each level is in x order. It ends when every cursor has passed
		// the end of its level. Unvisited vertices still have their old x, so comparing getX()
		// values stays consistent.
		while (true) {

			boolean noCurrent = true; // assume no active node in all levels

			/** Keep searching for minimum x-coordinate element. */
			int minx = 0;
			int ulevnum = 0;

			/* Looking for u with minimum x-coord among all levels */
			for (int i = 0; i < floating1stLevel; i++) { // each layer
				Vector C = (Vector) H.elementAt(i);
				int ncol = C.size();
				if (savedSlot[i] < ncol) // if there's such element[i]
				{
					Vertex ui = (Vertex) C.elementAt(savedSlot[i]);
					hvInfo duiy = (hvInfo) ui.obj;
					int curxui1 = duiy.getX(); // current x coord for ui
					int ilastX = curxui1 + duiy.width; // width counts from zero

					/* is it any good? compare with smallest so far: */
					if (curxui1 < minx || noCurrent == true) {
						ulevnum = i;
						minx = curxui1;
					}
					noCurrent = false; // <- at least ONE in this loop
				}
			}

			if (noCurrent)
				break; // no more nodes to place

			/* If minx is beyond the space used so far, drop the gap. */
			if (minx > accumX) {
				msg("Gap column (width=" + (minx - accumX) + ") removed from layout");
				lost += (minx - accumX);
			}

			Vector C = (Vector) H.elementAt(ulevnum); // find elem in its level
			Vertex u = (Vertex) C.elementAt(savedSlot[ulevnum]);
			hvInfo dui = (hvInfo) u.obj; // get corresponding hvInfo

			int wi = dui.width;
			int curxui1 = dui.getX(); // current x coord for ui
			int ilastX = curxui1 + wi; // width counts from zero

			if (ilastX + MIN_GAPX > accumX)
				accumX = ilastX + MIN_GAPX;

			int pixel = minx - lost;
			dui.setX(pixel);

			int rightmostX = pixel + wi;
			if (rightmostX > maxX)
				maxX = rightmostX; // again, width counts from zero

			savedSlot[ulevnum]++;
		}
	}

	/**
	 * Places the given level sweeping up, then the level below it, then the given
	 * level again.
	 */
	private void doubleSweepUp(int levelNum) {

		// Reads level levelNum + 1, so levelNum must be below nlevels - 1.
		Vector C = (Vector) H.elementAt(levelNum);
		Vector T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_UP);
		xCoordByPriority(T, true);
		xCoordByPriority(T, false);

		C = (Vector) H.elementAt(levelNum + 1);
		T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_DOWN);
		xCoordByPriority(T, false);

		C = (Vector) H.elementAt(levelNum);
		T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_UP);
		xCoordByPriority(T, true);
		xCoordByPriority(T, false);
	}

	/**
	 * Places the given level sweeping down, then the level above it, then the
	 * given level again.
	 */
	private void doubleSweepDown(int levelNum) {

		/* first sweep DOWN: */

		Vector C = (Vector) H.elementAt(levelNum);
		Vector T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_DOWN);
		xCoordByPriority(T, true);
		xCoordByPriority(T, false);

		C = (Vector) H.elementAt(levelNum - 1);
		T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_UP);
		xCoordByPriority(T, false);

		C = (Vector) H.elementAt(levelNum);
		T = SORT_LEVEL(C, METHOD_PRSTEP3, SWEEPING_DOWN);
		xCoordByPriority(T, true);
		xCoordByPriority(T, false);
	}

	/**
	 * Assumes that C has already been sorted using the priority-ordering method.
	 * Moves each node towards its barycenter as far as its neighbors allow,
	 * repeating until nothing moves or size+1 passes are done.
	 */
	private void xCoordByPriority(Vector C, boolean pri) {
		int iter;

		int ncol = C.size();

		// Runs at most ncol + 1 passes.
		for (iter = ncol; iter >= 0; iter--)
		{
			int savedistcum = 0; /* for convergence */

			for (int i = 0; i < ncol; i++) {
				Vertex u = (Vertex) C.elementAt(i);
				hvInfo dui = (hvInfo) u.obj;

				int oldx = dui.x;
				int wi = dui.width;
				// This is the rounded distance from xc to bctr. bctr 42.6 and xc 40 ask for 3
				// pixels to the right, and negative values move left.
				int didit = (int) Math.round((dui).bctr - (dui).xc);
				int howmuch;
				if (didit != 0) {
					if (didit > 0) {
						int forward = oldx + wi;
						howmuch = howMuchCanIMoveRightUpTo(dui.rightNeighbor, didit, forward, dui.priority, pri);
						dui.setX(oldx + (howmuch)); /* avoid ambiguity of using dui.x */
					} else // if ( didit < 0 )
					{
						int backward = oldx;
						howmuch = howMuchCanIMoveLeftUpTo(dui.leftNeighbor, -didit, backward, dui.priority, pri);
						dui.setX(oldx - (howmuch)); /* avoid ambiguity of using dui.x */
					}
					// howmuch is never negative, so a zero sum means no vertex moved in this pass.
					savedistcum += (howmuch);
				}
			}

			/* If no changes have been done in this scan, leave this loop */
			if (savedistcum == 0)
				break;
		}
	}

	/**
	 * Obvious
	 *
	 * @param C vertices of the level; may be empty
	 */
	private int getLevelWidth(Vector C) {

		if (C.size() == 0)
			return 0;
		Vertex uLeft = (Vertex) C.elementAt(0); // first vertex in the level
		Vertex uRight = (Vertex) C.elementAt(C.size() - 1); // last vertex in the level
		hvInfo diLeft = (hvInfo) uLeft.obj;
		hvInfo diRight = (hvInfo) uRight.obj;
		// Counts pixels inclusively: a left x of 10 and a right vertex at 100 of width 20 give
		// 111.
		return (diRight.x + diRight.width - diLeft.x + 1);
	}

	/**
	 * See how far can I move to my right without overlapping, return this amount
	 * such that amount <= wanted. Neighbors of no higher priority may be pushed.
	 *
	 * @param pur My priority under review. Only the ones not bigger than me get
	 *            their coordinates incremented.
	 */
	private int howMuchCanIMoveRightUpTo(Vertex nexT, int wanted, int goalfwd, int pur, boolean propagate) {

		// With no neighbor, nothing limits the move.
		if (nexT == null)
			return wanted;
		hvInfo dnext = (hvInfo) nexT.obj;
		int nexTx = dnext.x;

		// This is the free room beyond the minimum gap. A right edge at 100 and a neighbor at 140
		// leave 15 pixels, so asking for 20 means pushing the neighbor by 5.
		int roomfordui = (nexTx - (goalfwd + MIN_GAPX));
		int myBite = (roomfordui >= 0 ? roomfordui : 0);
		if (myBite >= wanted)
			return wanted; /* doesn't push anyone no matter what */

		/* now I'm the one who has to push nexT */
		int wnx = dnext.width;
		int his_week = dnext.priority;

		/* next.priority must not be bigger than my priority to be moved */
		int _didi = (wanted - myBite); // this is all I should ask
		// A higher-priority neighbor, or propagate set to false, yields only the free room.
		if (his_week > pur || propagate == false)
			return myBite; // no luck
		else if (his_week == pur) // equal priority: meet his barycenter halfway
		{
			// An equal-priority neighbor gives half of the shortfall plus its own wish to move
			// right. A shortfall of 10 and a wish of -4 gives 3. Nothing is pushed if the result
			// is not positive.
			_didi = (_didi + (int) Math.round(dnext.bctr - dnext.xc)) / 2;
			if (_didi <= 0)
				return myBite;
		}

		// The whole chain is judged against the priority of the vertex that started the move, not
		// of each pushed neighbor. The neighbor is moved here by what its own right side allowed.
		int howmuch = howMuchCanIMoveRightUpTo(dnext.rightNeighbor, _didi, nexTx + wnx, pur, propagate);
		dnext.setX(nexTx + howmuch);
		return Math.min(wanted, howmuch + myBite); // could be much less
	}

	/**
	 * See how far can I move to my left without overlapping, return this amount
	 * such that amount <= wanted. Neighbors of no higher priority may be pushed.
	 */
	private int howMuchCanIMoveLeftUpTo(Vertex prEv, int wanted, int goalbwd, int pri, boolean propagate) {

		if (prEv == null)
			return wanted;
		hvInfo dprEv = (hvInfo) prEv.obj;
		int wpr = dprEv.width;
		int prdui = dprEv.x;

		/* Current room available in prEv */
		int roomfordui = (goalbwd - (prdui + wpr + MIN_GAPX));
		int myBite = (roomfordui >= 0 ? roomfordui : 0);

		if (myBite >= wanted)
			return wanted; /* doesn't push anyone no matter what */

		/* his priority not bigger than pri and I'm still short, he must -concede- some room: */
		int his_newT = dprEv.priority;
		if (his_newT > pri || propagate == false)
			return myBite; /* how much I could get, at least */

		int _didi = (wanted - myBite);
		if (his_newT == pri) // equal priority: meet his barycenter halfway
		{
			// This mirrors the right case: xc - bctr is how far the neighbor itself wants to move
			// left.
			_didi = (_didi + (int) Math.round(dprEv.xc - dprEv.bctr)) / 2;
			if (_didi <= 0)
				return myBite;
		}

		int howmuch = howMuchCanIMoveLeftUpTo(dprEv.leftNeighbor, _didi, prdui, pri, propagate);
		dprEv.setX(prdui - (howmuch));
		return Math.min(wanted, howmuch + myBite); // This is what'll happen in the end
	}

	/**
	 * <p>
	 * DUMMY vertices get the highest priority. Other vertices get their in-degree
	 * when sweeping down, or their out-degree otherwise.
	 * </p>
	 */
	private int getStep3Priority(Vertex v, int direction) {
		// Flag bit 2 marks dummies, which outrank every vertex whose degree is below MAX_PRIORITY.
		if ((v.flags & 2) != 0) {
			return MAX_PRIORITY; // dummy vertex
		} else {
			return (direction == SWEEPING_DOWN ? v.inDegree : v.outDegree);
		}
	}

	/** -- Returns the value of this.maxX. */
	public int getMaxX() {
		return this.maxX;
	}

	/** -- Returns the value of this.maxY. */
	public int getMaxY() {
		return this.maxY;
	}

	/**
	 * Prints message using println when verbose
	 *
	 * @param s String to print.
	 */
	private static void msg(String s) {
		// Prints only while AutoLayout.verbose is set.
		if (AutoLayout.verbose)
			System.out.println("  Hierarc: " + s);
	}

}
