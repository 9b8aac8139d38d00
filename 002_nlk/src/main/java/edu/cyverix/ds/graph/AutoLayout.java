/*
 * Lays out a graph whose vertices carry GraphNode objects: it splits the graph into connected
 * components, lays out each component of two or more vertices either as a layered hierarchy or
 * with a spring simulation, packs the results left to right in rows, and puts single-vertex
 * components in rows underneath. All the work runs inside the constructor. The hierarchical path
 * runs cycle removal, layering, dummy insertion, crossing reduction, x assignment and then edge
 * trajectory rebuilding, in that order, because each step reads the levels and positions left by
 * the one before. Layout settings sit in static fields that every construction overwrites, so all
 * instances share them, and the final bounds are read back through the accessors.
 */
package edu.cyverix.ds.graph;

import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Each vertex's object is swapped for an hvInfo wrapper that holds the working position, size,
 * level and scratch counters; coordinates end up in those wrappers, in the wrapped GraphNodes
 * moved by translateGraph, and in the trajectory points of the GraphEdge objects.
 */
public class AutoLayout {
    /**
     * Throws IllegalArgumentException if the graph is null, a vertex object is null or not a
     * GraphNode, or an edge object is neither null nor a GraphEdge; vertices checked before the
     * failing one may already have been wrapped. A null params keeps the static alp, which holds
     * either the defaults or whatever an earlier non-null call stored.
     */
    public AutoLayout(Graph G, AutolayoutParameters params) {
        msg("Creating autolayout object");
        if (G == null) {
            throw new IllegalArgumentException("Trying to create AutoLayout object with a null Graph");
        }

        Vertex v;
        GraphNode gNode;
        for (v = G.getFirstVertex(); v != null; v = v.next) {
            if (v.obj == null) {
                throw new IllegalArgumentException("Null object in vertex with id " + v.id + " in input graph " + G.getName());
            }
            if (!(v.obj instanceof GraphNode)) {
                throw new IllegalArgumentException("Object in vertex " + v.id + " is of class " + v.obj.getClass().getName() + " which doesn't implement GraphNode");
            }
            gNode = (GraphNode) v.obj;
            // Only a vertex that is not already an hvInfo is wrapped; the new wrapper copies the
            // GraphNode's position and size.
            if (!(v.obj instanceof hvInfo)) {
                v.obj = new hvInfo(gNode, gNode.getX(), gNode.getY(), gNode.getWidth(), gNode.getHeight());
            }
            // Also check the object in the graph Edges
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                if (e.edgeObj != null) {
                    if (!(e.edgeObj instanceof GraphEdge)) {
                        throw new IllegalArgumentException("Object in Edge (" + e.source.id + "," + e.target.id + ") is of class " + e.edgeObj.getClass().getName() + " which doesn't implement GraphEdge");
                    }
                }
            }
        }
        if (params != null) {
            alp = params;
        }
        // Validation runs on the shared static parameter object, also when params was null.
        alp.validateParams();

        // Initialize static data
        method = alp._hierarchicalMethod ? METHOD_HIERARCHY : METHOD_FDIRECTED;
        horizontal = alp._horizHierarchy;
        layering = alp._lpLayering ? LAYERING_LPATH : LAYERING_COFFG;
        maxNxLev = alp._maxNodesPerLevel;
        selOnTop = alp._selOnTop;
        edges = alp._lineShape;
        gapX = alp._minSpacingX;
        gapY = alp._minSpacingY;
        LUV = alp._forceSpacingParam;
        verbose = alp._verbose;
        // The minimum gaps also go into Hierarchy's static fields, so every Hierarchy built later
        // uses the same spacing.
        Hierarchy.MIN_GAPX = gapX;
        Hierarchy.MIN_GAPY = gapY;
        // Define bounds for the layout
        globalBounds = new Rectangle(0, 0, 0, 0);
        // Row width limit fixed when the first row closes; it stays 0 until then, which is why the
        // row-break test only uses it when nRow is not 0.
        int maxInSameRow0 = 0;
        // Split the graph in its connected components
        Graph CompGraph;
        this.G = G;
        CompFinder CF = new CompFinder(this.G, false);
        int nc = CF.getNumComponents();
        int totNodes = this.G.getNumVertices();
        // Column 0 holds a sort key and column 1 a component index; there are nc+1 rows because
        // singletons are written from index nc downwards.
        int[][] vCount = new int[nc + 1][2];
        int nNonSingleton = 0;
        nIsoNodes = 0;
        int vc;
        for (int i = 0; i < nc; i++) {
            CompGraph = CF.getComponent(i);
            vc = CompGraph.getNumVertices();
            if (vc > 1) {
                // Storing totNodes minus the size makes the ascending sort put the largest
                // component first: with 10 vertices, components of 3 and 6 vertices get keys 7 and
                // 4, so the 6-vertex one is laid out first.
                vCount[nNonSingleton][0] = totNodes - vc;
                vCount[nNonSingleton++][1] = i;
            } else {
                // Singletons fill rows nc, nc-1 and so on; relocateIsolatedNodes reads them back
                // with the same nc - i indexing.
                vCount[nc - nIsoNodes][1] = i;
                nIsoNodes++;
            }
        }
        // Order the components to process them starting with largest graph
        sortSmallArrays(vCount, nNonSingleton);
        // Component count allowed in the first row: 16 multi-vertex components give round(4.0) =
        // 4, while 4 components give max(2, 3) = 3.
        int maxColumns = (int) Math.max(Math.round(Math.sqrt(nNonSingleton)), 3);
        msg("NComponents:" + nc + "  NonSingletons:" + nNonSingleton + "  Isolated nodes:" + nIsoNodes);
        // Parse the components one at a time
        int maxi = 0, graphW = 0, graphH = 0, maxh = 0, nRow = 0,
                wg = gapX, hg = gapY;
        for (int i = 0; i < nNonSingleton; i++) {
            CompGraph = CF.getComponent(vCount[i][1]);
            msg("Processing component with " + CompGraph.getNumVertices() + " vertices");
            if (method == METHOD_HIERARCHY) {
                // Invert X and Y coordinates and width and height
                if (horizontal) {
                    // The hierarchy is always built top to bottom; for a horizontal layout the
                    // component is transposed first and transposed back after edge restoration.
                    swapXY(CompGraph);
                }
                // Remove cycles
                CycleRemover CR = new CycleRemover(CompGraph, selOnTop);
                // Later steps work on this acyclic graph; edgeRestoration finds its vertices by
                // the ids of the original component, so vertex ids must carry over.
                Graph acycleG = CR.getAcyclicGraph();
                // Create Acyclic Graph info
                hierarchicalInit(acycleG);
                // Create Layering scheme
                createLayering(acycleG);
                // Create Proper Hierarchy (with dummy nodes)
                msg("Creating Proper Hierarchy");
                // Needs the levels set by createLayering; inserts dummy vertices so every edge
                // spans exactly one level.
                makeProperHierarchy(acycleG);
                msg("Step1 OK: CycleRemoval + Layering (" +
                        (layering == LAYERING_COFFG ? "COFFG" : "LPATH") + ") Proper Hierarchy");
                // Reduce edge crossings
                ProperH.reduceCrossings();
                msg("Step2 OK: Edge Crossings Reduction");
                // Expand the levels that hold too many siblings of the same node
                if (layering == LAYERING_LPATH) postXRedLayeringAdjustments(acycleG);
                // X-coordinate assignment
                ProperH.xCoordinateAssignment();
                msg("Step3 OK: X-coordinate assignment");
                // Edge restoration (build edge trajectory points through the dummy nodes)
                edgeRestoration(CompGraph, acycleG);
                msg("Step4 OK: Edge Restoration");
                // Restore invertion of X and Y coordinates and width and height
                if (horizontal) {
                    swapXY(CompGraph);
                    // The hierarchy was computed transposed, so its maximum Y is the component's
                    // width and its maximum X its height.
                    graphW = ProperH.getMaxY();
                    graphH = ProperH.getMaxX();
                } else {
                    graphW = ProperH.getMaxX();
                    graphH = ProperH.getMaxY();
                }
            } else if (method == METHOD_FDIRECTED) {
                msg("ForceDirected about to run");
                // At most 125 simulation passes per component.
                Rectangle rect = springsMethod(CompGraph, 125);
                graphW = rect.width;
                graphH = rect.height;
            }
            // Now move each component to its final position in the cartesian space
            translateGraph(CompGraph, wg, hg);
            // Update the position for the next component
            maxi++;
            if (graphH > maxh) {
                maxh = graphH;
            }
            // If too many graphs in same row (according to max gap or by count), change row
            if ((nRow != 0 && wg + graphW >= maxInSameRow0)
                    || (nRow == 0 && maxi >= maxColumns)
                    || (horizontal && method == METHOD_HIERARCHY)) {
                if (nRow == 0) {
                    // The first row sets the width limit for later rows: with the numbers above it
                    // is 427 + (int)(150 * 0.75) = 539.
                    maxInSameRow0 = wg + (int) (graphW * 0.75);
                }
                // Width is only updated when a row closes; the open last row is covered after the
                // loop.
                if (wg + graphW > globalBounds.width) {
                    globalBounds.width = wg + graphW;
                }
                // The next row starts below the tallest component of this row, plus two gaps and
                // one pixel.
                hg += maxh + 2 * gapY + 1;
                wg = gapX;
                maxi = 0;
                maxh = 0;
                nRow++;
            } else {
                wg += graphW + 2 * gapX + 1;
            }
        }
        globalBounds.width = Math.max(globalBounds.width, wg);
        // With no multi-vertex component the height is just gapY, and isolated nodes then start
        // right below it.
        globalBounds.height = nNonSingleton > 0 ? hg + 2 * gapY + maxh + 1 : gapY;
        // Relocate isolated nodes in rows at the bottom of the drawing
        relocateIsolatedNodes(CF, vCount);
    }

    //------------------------
    // Translate Graph
    //------------------------
    private void translateGraph(Graph G, int wg, int hg) {
        // A zero offset leaves everything as it is.
        if (wg == 0 && hg == 0) {
            return;
        }
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            hvInfo V = (hvInfo) v.obj;
            V.x += wg;
            V.y += hg;
            // This is the wrapper's own obj field; only when it holds a GraphNode is that node's
            // position kept in step with the wrapper.
            if (V.obj != null && V.obj instanceof GraphNode) {
                GraphNode gN = (GraphNode) V.obj;
                gN.setX(V.x);
                gN.setY(V.y);
            }
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                GraphEdge ge = (GraphEdge) e.edgeObj;
                if (ge != null) {
                    ge.translateEdge(wg, hg);
                }
            }
        }
    }

    //-----------------------------------------------------------------------------------
    // Swap XY coordinates and WidthHeight (and point arrays if they exist in the edges)
    //-----------------------------------------------------------------------------------
    private void swapXY(Graph G) {
        for (Vertex v = G.getFirstVertex(); v != null; v = v.getNextVertex()) {
            hvInfo V = (hvInfo) v.getObject();
            int aux = V.x;
            V.x = V.y;
            V.y = aux;
            aux = V.width;
            V.width = V.height;
            V.height = aux;
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                GraphEdge eVal = (GraphEdge) e.edgeObj;
                if (eVal != null) {
                    eVal.swapXYinEdge();
                }
            }
        }
    }

    //------------------------
    // HierarchicalInit
    //------------------------
    private void hierarchicalInit(Graph G) {
        Vertex v = G.headVertices;
        // On an empty graph minVid and maxVid keep their values from the previous component.
        if (v != null) {
            minVid = v.id;
            maxVid = v.id;
        }
        for (; v != null; v = v.next) {
            hvInfo V = (hvInfo) v.obj;
            V.reinitialize();
            if (v.id < minVid) {
                minVid = v.id;
            }
            if (v.id > maxVid) {
                maxVid = v.id;
            }
            // Clear any previous trajectory points in edges
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                GraphEdge eVal = (GraphEdge) e.edgeObj;
                if (eVal != null) {
                    eVal.clearTrajectoryPoints();
                }
            }
        }
        // Dummy ids count down from below every real id: ids 0..9 give -1 as the first candidate,
        // ids -3..5 give -4.
        nextDummyId = (minVid >= 0 ? -1 : minVid - 1);
    }

    //------------------------
    // Create Initial Layering
    //------------------------
    private void createLayering(Graph G) {
        // Reset number of layers
        nlevels = 0;
        // Perform the layering
        switch (layering) {
            case LAYERING_COFFG:
                // maxNxLev caps the vertices per level only in Coffman-Graham layering.
                coffmanGrahamLayering(G, maxNxLev);
                break;
            case LAYERING_LPATH:
            default:
                longestPathLayering(G);
                preXRedLayeringAdjustments(G);
                break;
        }
        // floatingNodes1stLevel is set to the level count and is passed to every Hierarchy built
        // for this component.
        floatingNodes1stLevel = nlevels;
        msg("Creating Normal Hierarchy");
        NormalH = new Hierarchy(G, nlevels, floatingNodes1stLevel);
    }

    //------------------
    // Utility functions
    //------------------
    private int getMaxLevAncestor(Vertex V) {
        int maxL = -1;
        int l;
        for (Edge e = V.headInEdges; e != null; e = e.nxtin) {
            l = ((hvInfo) e.source.obj).lev;
            if (l > maxL) {
                maxL = l;
            }
        }
        return maxL;
    }

    //----------------------
    private int getMinLevDescendant(Vertex V) {
        int minL = nlevels;
        int l;
        for (Edge e = V.headOutEdges; e != null; e = e.nxtout) {
            l = ((hvInfo) e.target.obj).lev;
            if (l < minL) {
                minL = l;
            }
        }
        return minL;
    }

    //----------------------
    private int getMinLevAncestor(Vertex V) {
        int minL = nlevels;
        int l;
        for (Edge e = V.headInEdges; e != null; e = e.nxtin) {
            l = ((hvInfo) e.source.obj).lev;
            if (l < minL) {
                minL = l;
            }
        }
        return minL;
    }

    //----------------------
    private int getMaxLevDescendant(Vertex V) {
        int maxL = -1;
        int l;
        for (Edge e = V.headOutEdges; e != null; e = e.nxtout) {
            l = ((hvInfo) e.target.obj).lev;
            if (l > maxL) {
                maxL = l;
            }
        }
        return maxL;
    }

    // ----------------------------------------------------------------------

    //-----------------------------------------------------------------------------------
    // Longest path initial layering
    //-----------------------------------------------------------------------------------
    private void longestPathLayering(Graph G) {
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            lPLayering(v, 0);
        }
    }

    //------------------------
    private void lPLayering(Vertex v, int l) {
        hvInfo V = (hvInfo) v.obj;
        if (V.lev >= l) {
            return;
        }
        V.lev = l;
        l++;
        if (l > nlevels) {
            nlevels = l;
        }
        for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
            lPLayering(e.target, l);
        }
    }

    // ----------------------------------------------------------------------

    //-----------------------------------------------------------------------------------
    // Coffman-Graham initial layering
    //-----------------------------------------------------------------------------------
    private void coffmanGrahamLayering(Graph Gin, int maxW) {
        // Reduce the graph before processing it to detect isolated nodes and leave them out
        Graph G = Gin.getReduced();

        // Both queues store vertex ids as strings and look the vertices up again with G.getVertex.
        Vector Q = new Vector(G.nNodes + 1);
        Vector Z = new Vector(G.nNodes + 1);
        int maxi, newlev, p;

        // Associate priorities using an "already labeled" mark
        p = 0;
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            hvInfo V = (hvInfo) v.obj;
            V.priority = 0;
            // The ready queue starts with the sources; isolated vertices join only when
            // disNRelocFlag is false, and it is declared true.
            if (v.inDegree == 0 && (v.outDegree > 0 || !disNRelocFlag)) {
                Q.addElement(Integer.toString(v.id));
            }
        }
        while (Q.size() > 0) {
            maxi = 0;
            Vertex vmax = null;
            for (int i = 0; i < Q.size(); i++) {
                Vertex vi = G.getVertex(Integer.parseInt((String) Q.elementAt(i)));
                // vi replaces the current pick when checkLexicOrdering(vmax, vi) is positive, that
                // is when vmax's parent labels compare higher; a source always wins over a
                // non-source, and the first source found is never replaced.
                if (vmax == null || checkLexicOrdering(vmax, vi) > 0) { // check if vi is lexicographically greater than vmax
                    vmax = vi;
                    maxi = i;
                }
            }
            hvInfo Vmax = (hvInfo) vmax.obj;
            ++p;
            Vmax.priority = p;
            Vmax.col = 0;
            // Only sources seed Z, the set of vertices ready to be placed.
            if (vmax.inDegree == 0) {
                Z.addElement(Integer.toString(vmax.id));
            }
            Q.removeElementAt(maxi);
            for (Edge e = vmax.headOutEdges; e != null; e = e.nxtout) {
                Vertex v = e.target;
                hvInfo V = (hvInfo) v.obj;
                // Until a vertex gets its label, its priority counts its labelled parents; when it
                // reaches inDegree every parent has a label, so the vertex can be compared and
                // joins the queue.
                V.priority++;
                if (V.priority == v.inDegree) {
                    Q.addElement(Integer.toString(v.id));
                }
            }
        }
        // Distribute nodes between layers - sort Z array using label/priority
        int maxW_actual = 0, idmax, minLabel, newp, nPlaced = 0;
        newlev = 0;
        // This loop looks for the minimum priority node in Z[] which has all its parents in previous levels
        while (Z.size() > 0) {
            // p + 1 is above every label, so minLabel > p afterwards means no vertex was eligible.
            minLabel = p + 1;
            idmax = 0;
            Vertex vmin = null;
            for (int i = 0; i < Z.size(); i++) {
                Vertex vi = G.getVertex(Integer.parseInt((String) Z.elementAt(i)));
                hvInfo Vi = (hvInfo) vi.obj;
                newp = Vi.priority;
                maxi = getMaxLevAncestor(vi);
                // A vertex is eligible only when all its parents sit on earlier levels; a source's
                // -1 lets it go on level 0.
                if (newp < minLabel && maxi < newlev) {
                    vmin = vi;
                    idmax = i;
                    minLabel = newp;
                }
            }
            // Every vertex in Z has all its parents placed on levels up to newlev, so each one
            // becomes eligible once a new level is opened.
            if (minLabel > p) {
                // If no node in Z can be added to the current level, create new layer
                newlev++;
                maxW_actual = 0; // reinit counter of nodes in layer
            } else {
                maxW_actual++;
                nPlaced++;
                // Example with maxW 4: the fifth vertex on a level opens a new level and counts as
                // that level's first.
                if (maxW_actual > maxW) {
                    newlev++;
                    maxW_actual = 1;
                }
                // otherwise, add the node to the new layer
                hvInfo Vmin = (hvInfo) vmin.obj;
                Vmin.lev = newlev;
                Z.removeElementAt(idmax);
                for (Edge e = vmin.headOutEdges; e != null; e = e.nxtout) {
                    Vertex v = e.target;
                    hvInfo V = (hvInfo) v.obj;
                    // col counts placed parents (it was reset to 0 when the vertex was labelled);
                    // when it reaches inDegree the child becomes ready.
                    V.col++;
                    if (V.col == v.inDegree) {
                        Z.addElement(Integer.toString(v.id));
                    }
                }
            }
        }
        // Levels are numbered from 0, so the count is the last level plus one.
        nlevels = newlev + 1;
    }

    //------------------------
    private int checkLexicOrdering(Vertex V, Vertex U) {

        // nodes without in-edges go first
        if (V.inDegree == 0) {
            return -1;
        }
        if (U.inDegree == 0) {
            return 1;
        }
        // The arrays are sized by inDegree and filled from the in-edge list, so the two must agree
        // or the writes run past the end.
        int[] PredPrioV = new int[V.inDegree];
        int[] PredPrioU = new int[U.inDegree];
        int maxPredPrioV = 0, maxPredPrioU = 0;
        int j = 0;
        for (Edge e = V.headInEdges; e != null; e = e.nxtin) {
            Vertex v = e.source;
            hvInfo V_ = (hvInfo) v.obj;
            PredPrioV[j++] = V_.priority;
            if (V_.priority > maxPredPrioV) {
                maxPredPrioV = V_.priority;
            }
        }

        j = 0;
        for (Edge e = U.headInEdges; e != null; e = e.nxtin) {
            Vertex v = e.source;
            hvInfo V_ = (hvInfo) v.obj;
            PredPrioU[j++] = V_.priority;
            if (V_.priority > maxPredPrioU) {
                maxPredPrioU = V_.priority;
            }
        }
        // greatest element different in V and U determines the comparison
        if (maxPredPrioV < maxPredPrioU) {
            return -1;
        } else if (maxPredPrioV > maxPredPrioU) {
            return 1;
        }

        // sort the priorities using a selection sort
        PredPrioV = sortSmallArray(PredPrioV);
        PredPrioU = sortSmallArray(PredPrioU);

        // Compares only as many labels as the vertex with fewer parents has.
        int contmax = Math.min(V.inDegree, U.inDegree);
        for (int k = 1; k < contmax; k++) {
            if (PredPrioV[k] < PredPrioU[k]) {
                return -1;
            } else if (PredPrioV[k] > PredPrioU[k]) {
                return 1;
            }
        }
        // If every compared label ties, V ranks first when it has no more parents than U.
        if (contmax == V.inDegree) {
            return -1;
        }
        return 1;
    }

    //------------------------
    // selection sort
    //------------------------
    private int[] sortSmallArray(int[] arrIn) {
        int i, j, max, valmax, n = arrIn.length;

        for (i = 0; i < n - 1; i++) {
            max = i;
            valmax = arrIn[i];
            for (j = i + 1; j < n; j++) {
                if (arrIn[j] > valmax) {
                    valmax = arrIn[j];
                    max = j;
                }
            }
            if (max != i) {
                int temp = arrIn[i];
                arrIn[i] = valmax;
                arrIn[max] = temp;
            }
        }
        return arrIn;
    }

    //------------------------
    // selection sort of int[][]
    //------------------------
    private void sortSmallArrays(int[][] arrIn) {
        if (arrIn != null) {
            sortSmallArrays(arrIn, arrIn.length);
        }
    }

    /**
     * Sorts the first arrLen rows in ascending order of column 0 and moves column 1 with its key;
     * rows beyond arrLen are untouched.
     */
    private void sortSmallArrays(int[][] arrIn, int arrLen) {
        int i, j, min, valmin;

        for (i = 0; i < arrLen - 1; i++) {
            min = i;
            valmin = arrIn[i][0];
            for (j = i + 1; j < arrLen; j++) {
                if (arrIn[j][0] < valmin) {
                    valmin = arrIn[j][0];
                    min = j;
                }
            }
            if (min != i) {
                int temp = arrIn[i][0];
                arrIn[i][0] = valmin;
                arrIn[min][0] = temp;
                temp = arrIn[i][1];
                arrIn[i][1] = arrIn[min][1];
                arrIn[min][1] = temp;
            }
        }
    }

    // ----------------------------------------------------------------------

    //--------------------------------------------------------------
    // Force directed layout (springs method)
    //--------------------------------------------------------------
    private Rectangle springsMethod(Graph G, int iterLimit) {
        if (G == null || G.headVertices == null) {
            return new Rectangle(0, 0, 0, 0);
        }
        int i = 0;
        hvInfo vi, vj;
        Vertex v, vk;
        Edge e;
        GraphEdge eGe;
        double recommendedLinkL = 5;
        // FijK scales repulsion, FS scales the spring pull and push, and FR scales the sideways
        // pull that lines up chain vertices.
        double FijK = 300;    // Repulsion
        double FS = 5; // Spring
        double FR = 1;  // Direction Rolling elimination

        // Stopping threshold on the total movement of a pass: 10 vertices allow a total of 81.
        double totDisMin = 1 + G.nNodes * 8;
        v = G.headVertices;
        vi = (hvInfo) v.obj;
        for (; v != null; v = v.next, i++) {
            vi = (hvInfo) v.obj;
            if (v.inDegree + v.outDegree == 0) {
                vi.x = 0;
                vi.y = 0;
            }
            // xc and bctr are the box centres, with half sizes taken by integer division; the
            // simulation only moves centres.
            vi.xc = vi.x + vi.width / 2;
            vi.bctr = vi.y + vi.height / 2;
            // nodes with more than one ancestor or descendant cannot roll
            if (v.inDegree > 1 || v.outDegree > 1) {
                vi.canRoll = 0;
                continue;
            }
            vi.canRoll = 1;
            if (v.inDegree == 1) {
                Vertex v1 = v.headInEdges.getSource();
                if (v1.inDegree + v1.outDegree > 2) {
                    vi.canRoll = 0;
                }
            }
            if (v.outDegree == 1) {
                Vertex v2 = v.headOutEdges.getTarget();
                if (v2.inDegree + v2.outDegree > 2) {
                    vi.canRoll = 0;
                }
            }
        }
        // Iterate forces and displacement until change is under limit or the iteration limit is reached
        double dis;
        double JFold = totDisMin * 5 + 1;
        int i_ini = 0;
        // Rolling starts late: with iterLimit 125 it is (int)(125 / 1.7) = 73, so chain vertices
        // get the aligning force from pass 74 on.
        int maxRoll = (int) (iterLimit / 1.7);
        // i_ini is incremented inside the condition; at least five passes run (unless iterLimit is
        // smaller), and at most iterLimit passes.
        while ((i_ini < 5 || JFold > totDisMin) && iterLimit > i_ini++) {
            v = G.headVertices;
            while (v != null) {
                vi = (hvInfo) v.obj;
                if (v.inDegree + v.outDegree == 0) {
                    v = v.next;
                    continue;
                }
                // Forces for every vertex are computed from the positions of the previous pass,
                // and positions change only in the loop further down, so the vertex order does not
                // affect the result.
                vi.fx = 0f;
                vi.fy = 0f;
                boolean mustRoll = vi.canRoll == 1 && i_ini > maxRoll;
                for (Edge e2 = v.headInEdges; e2 != null; e2 = e2.nxtin) {
                    vj = (hvInfo) e2.source.obj;
                    updateFSpring(vi, vj, FS, FR, mustRoll);
                }
                for (Edge e1 = v.headOutEdges; e1 != null; e1 = e1.nxtout) {
                    vj = (hvInfo) e1.target.obj;
                    updateFSpring(vi, vj, FS, FR, mustRoll);
                }
                // Update node Repulsion forces for all other nodes (v is the selected node)
                for (vk = G.headVertices; vk != null; vk = vk.next) {
                    vj = (hvInfo) vk.obj;
                    if (vk == v || vk.inDegree + vk.outDegree == 0) {
                        continue;
                    }
                    Distances Dik = getDist(vi, vj);
                    updateFRepulsion(vi, vj, FijK, Dik);
                }
                v = v.next;
            }
            // Update positions according to cumulated forces
            double area = 5 * Math.sqrt(i_ini);
            JFold = 0;
            for (vk = G.headVertices; vk != null; vk = vk.next) {
                if (vk.inDegree + vk.outDegree == 0) {
                    continue;
                }
                vi = (hvInfo) vk.obj;
                dis = Math.sqrt(vi.fx * vi.fx + vi.fy * vi.fy);
                // Limit the displacement of each step
                if (dis > 8) {
                    vi.fx = (vi.fx * 8) / dis;
                    vi.fy = (vi.fy * 8) / dis;
                }
                // The convergence measure is the sum of the absolute x and y moves of all
                // connected vertices.
                JFold += Math.abs(vi.fx) + Math.abs(vi.fy);
                vi.xc += vi.fx;
                vi.bctr += vi.fy;
            }
        }
        msg("FDirected finished, nNodes=" + G.nNodes + " chg=" + JFold + " after " + i_ini + " loops");

        // Find Graph limits
        int nodesMaxX = 0, nodesMaxY = 0, nodesMinX = 0, nodesMinY = 0;
        // The bounds start from the first vertex's box even if it has no edges, and then grow with
        // each connected vertex.
        v = G.headVertices;
        vi = (hvInfo) v.obj;
        nodesMinX = (int) (vi.xc - vi.width / 2);
        nodesMaxX = (int) (vi.xc + vi.width / 2);
        nodesMinY = (int) (vi.bctr - vi.height / 2);
        nodesMaxY = (int) (vi.bctr + vi.height / 2);
        for (; v != null; v = v.next) {
            vi = (hvInfo) v.obj;
            if (v.inDegree + v.outDegree == 0) {
                continue;
            }
            // The casts to int drop the fraction of the centre positions.
            vi.x = (int) (vi.xc - vi.width / 2);
            vi.y = (int) (vi.bctr - vi.height / 2);
            // Enclose nodes
            if (vi.x < nodesMinX) {
                nodesMinX = vi.x;
            }
            if (vi.x + vi.width > nodesMaxX) {
                nodesMaxX = vi.x + vi.width;
            }
            if (vi.y < nodesMinY) {
                nodesMinY = vi.y;
            }
            if (vi.y + vi.height > nodesMaxY) {
                nodesMaxY = vi.y + vi.height;
            }
        }
        // Move graph to 0,0 and place isolated nodes in rows below it
        int yrel = nodesMaxY - nodesMinY + gapY;
        int xrel = 0, maxInRow = 0, gMaxX = 0;
        v = G.headVertices;
        for (; v != null; v = v.next) {
            vi = (hvInfo) v.obj;
            if (v.inDegree + v.outDegree > 0) {
                vi.x -= nodesMinX;
                vi.y -= nodesMinY;
                // Edges are drawn as straight lines
                for (e = v.headOutEdges; e != null; e = e.nxtout) {
                    eGe = (GraphEdge) e.edgeObj;
                    if (eGe == null) {
                        msg("Springs updating edges: Skipping null edgeObj in original graph");
                        continue;
                    }
                    vj = (hvInfo) e.target.obj;
                    // Edges of a spring layout are straight, so their type is forced to lines and
                    // old trajectory points are dropped.
                    eGe.setEdgeType(EDGES_LINES);
                    eGe.clearTrajectoryPoints();
                }
            } else {
                vi.x = xrel;
                vi.y = yrel;
                xrel += vi.width + gapX;
                if (vi.height > maxInRow) {
                    maxInRow = vi.height;
                }
                if (xrel > gMaxX) {
                    gMaxX = xrel;
                }
                // A row of isolated vertices wraps once x passes 500: with widths 200 and gapX 25,
                // x goes 225, 450, 675, so the third vertex ends the row.
                if (xrel > 500) {
                    yrel += maxInRow + gapY;
                    xrel = 0;
                    maxInRow = 0;
                }
            }
        }
        // The width is the larger of the connected drawing and the widest isolated row; the height
        // reaches to the bottom of the last isolated row.
        return new Rectangle(0, 0, Math.max(nodesMaxX - nodesMinX, gMaxX), yrel + maxInRow);
    }

    //---------------------------------------------------------------
    public static class Distances {
        double dx, dy, d;

        Distances(double dxp, double dyp, double dp) {
            dx = dxp;
            dy = dyp;
            d = dp;
        }
    }

    /**
     * Adds to vi's force the spring between vi and one neighbour, which pushes when the gap is
     * shorter than LUV and pulls when it is longer. Example with FS 5 and LUV 75: a gap of 25
     * gives 5*50/25 = +10 times (dx,dy), away from vj; a gap of 150 gives -2.5 times it, towards
     * vj.
     */
    private static void updateFSpring(hvInfo vi, hvInfo vj, double FS, double FR, boolean doRoll) {
        // Update forces due to Link distance
        Distances Dij = getDist(vi, vj);
        double fanj = FS * (LUV - Dij.d) / Dij.d;

        // The test is true only for NaN, since zero satisfies the QZERO test; NaN is replaced by
        // ±FS depending on whether the gap is longer than LUV.
        if (!(fanj > 0) && !(fanj < 0) && !(Math.abs(fanj) < QZERO)) {
            fanj = (LUV < Dij.d ? -1 : 1) * FS;
        }
        vi.fy += fanj * Dij.dy;
        vi.fx += fanj * Dij.dx;

        // Update forces due to Direction Rolling elimination
        if (doRoll) {
            vi.fx += FR * (vj.xc - vi.xc);
        }
    }

    //------------------------
    private static void updateFRepulsion(hvInfo vi, hvInfo vj, double FijK, Distances Dik) {
        double fanj = (Dik.d < QZERO ?
                FijK
                : FijK / Math.exp(1.85 * Math.log(Dik.d)));

        vi.fx += fanj * Dik.dx;
        vi.fy += fanj * Dik.dy;
    }

    //------------------------
    private static Distances getDist(hvInfo vi, hvInfo vj) {
        double dij = 0, diji = 0;
        double diji_ = vi.xc - vj.xc;
        if (diji_ >= 0) {
            diji = diji_ - (vj.width + vi.width) / 2;
            dij = (diji > 0 ? diji : QZERO);
        } else {
            diji = diji_ + (vj.width + vi.width) / 2;
            dij = (diji < 0 ? diji : -QZERO);
        }

        double dijj = 0, dijj_ = vi.bctr - vj.bctr;
        if (dijj_ >= 0) {
            dijj = dijj_ - (vj.height + vi.height) / 2;
            dijj = (dijj > 0 ? dijj : QZERO);
        } else {
            dijj = dijj_ + (vj.height + vi.height) / 2;
            dijj = (dijj < 0 ? dijj : -QZERO);
        }
        return new Distances(dij, dijj, Math.sqrt(dij * dij + dijj * dijj));
    }

    //------------------------
    private int howMuchCanRollDown(Vertex v) {
        hvInfo vi = (hvInfo) v.obj;
        if (vi.priority == -5) {
            return vi.canRoll;
        }
        // With selOnTop, a vertex with flag bit 4 set never moves.
        if (selOnTop && (v.flags & 4) != 0) {
            // selection nodes kept on top do not move
            vi.canRoll = 0;
        } else if (v.outDegree == 0) {
            vi.canRoll = nlevels - vi.lev - 1;
        } else {
            // Starts at nlevels; the loop always lowers it, since this branch only runs for
            // vertices with children.
            int maxRoll = nlevels, amtRoll;
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                Vertex w = e.target;
                hvInfo wi = (hvInfo) w.obj;
                amtRoll = (howMuchCanRollDown(w) + wi.lev - vi.lev - 1);
                if (amtRoll < maxRoll) {
                    maxRoll = amtRoll;
                }
            }
            vi.canRoll = maxRoll;
        }
        vi.priority = -5; // Mark as done
        return vi.canRoll;
    }

    //------------------------
    private void updateChildren(Vertex v) {
        hvInfo vi = (hvInfo) (v.obj);
        for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
            Vertex w = e.target;
            hvInfo wi = (hvInfo) w.obj;
            // Only children exactly one level below can be pushed; a fixed child (canRoll 0) stops
            // the push.
            if (wi.canRoll == 0 ||
                    wi.lev != vi.lev + 1) {
                continue;
            }
            // A child must move at least as far as its parent's push, and at least one less than
            // its parent's pull.
            wi.pushed = Math.max(Math.max(wi.pushed, vi.pulled - 1), vi.pushed);
            if (wi.pulled - 1 + wi.pushed > 0) {
                updateChildren(w);
            }
        }
    }

    //------------------------
    private void updateParents(Vertex v) {
        for (Edge e = v.headInEdges; e != null; e = e.nxtin) {
            Vertex w = e.source;
            hvInfo wi = (hvInfo) w.obj;
            if (wi.canRoll == 0) {
                continue;
            }
            // update parent and recurse if changes
            int chg = wi.pulled;
            // A parent's pull is the room above its farthest child, capped by canRoll: level 1
            // with the farthest child on level 4 and canRoll 5 gives min(5, 2) = 2.
            wi.pulled = Math.min(wi.canRoll, getMaxLevDescendant(w) - wi.lev - 1);
            if (wi.pulled != chg) {
                updateChildren(w);
            }
        }
    }

    // ----------------------------------------------------------------------

    //-------------------------------------------------------------
    // Move nodes down towards their descendants after the longest path
    // layering, then place the selection nodes between their ancestors
    // and their descendants
    //--------------------------------------------------------------
    private void preXRedLayeringAdjustments(Graph G) {
        int rpCount = 0, chg = 1, step = 0, minVal, pushedVal, pullVal;
        Vector NVec = new Vector();
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            if (v.inDegree + v.outDegree <= 0) {
                continue;
            }
            hvInfo vi = (hvInfo) v.obj;
            howMuchCanRollDown(v);
            // A sink has no pull; any other vertex wants to move down to just above its farthest
            // child.
            vi.pulled = v.outDegree == 0 ? 0 : Math.min(vi.canRoll, getMaxLevDescendant(v) - vi.lev - 1);
            NVec.addElement(v);
            if (vi.pulled > 0) {
                updateChildren(v);
            }
        } // Pushes / Pulls initial adjust

        // Parents' pulls are only set after every vertex has its first pull.
        for (Enumeration ve = NVec.elements(); ve.hasMoreElements(); ) {
            Vertex V = (Vertex) ve.nextElement();
            updateParents(V);
        }

        // Iterate layering adjustments until no node moves
        while (chg > 0) {
            chg = 0;
            NVec.elements();
            int i = 0;
            while (i < NVec.size()) {
                Vertex V = (Vertex) NVec.elementAt(i);
                hvInfo vi = (hvInfo) V.obj;
                // Fixed vertices leave the list, and i is not increased because the next vertex
                // has moved into slot i.
                if (vi.canRoll == 0) {
                    NVec.removeElementAt(i);
                    continue;
                }
                minVal = getMinLevDescendant(V);
                pushedVal = vi.pushed;
                pullVal = vi.pulled;
                // A vertex moves by the larger of its pull and push, but never onto its nearest
                // child's level: lev 1, pull 2, nearest child on 3 gives step min(2, 1) = 1.
                step = Math.min(Math.max(pullVal, pushedVal), minVal - vi.lev - 1);
                if (step > 0) {
                    chg++;
                    vi.lev += step;
                    vi.canRoll -= step;
                    vi.pulled = Math.max(0, vi.pulled - step);
                    vi.pushed = Math.max(0, vi.pushed - step);
                    updateChildren(V);
                    updateParents(V);
                }
                i++;
            }
            rpCount++;
        }

        // Find all selection nodes and move to barycentre or as close as possible
        int minAnc, maxDes;
        // Only vertices with flag bit 1 set are moved in this pass.
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            if ((v.flags & 1) == 0) {
                continue;
            }
            hvInfo vi = (hvInfo) (v.obj);
            int nodeLev = vi.lev;
            // minAnc is the highest free level below all parents and maxDes the lowest free level
            // above all children; a source or sink uses its own level for the missing side.
            minAnc = v.inDegree == 0 ? nodeLev : getMaxLevAncestor(v) + 1;
            maxDes = v.outDegree == 0 ? nodeLev : getMinLevDescendant(v) - 1;
            // SelectionNodes @ barycenter
            if (v.inDegree > v.outDegree) {
                vi.lev = minAnc;
            } else if (v.inDegree < v.outDegree) {
                vi.lev = maxDes;
            } else {
                // With equal degrees the vertex goes to the midpoint, rounded up: minAnc 2 and
                // maxDes 5 give level 4.
                vi.lev = ((minAnc + maxDes + 1) / 2);
            }
        }
    }

    // ----------------------------------------------------------------------

    private void postXRedLayeringAdjustments(Graph G) {
        if (nlevels < 1) {
            return;
        }
        int i = 0;
        int[] levelExpand = new int[nlevels];
        Hashtable splitNodes = new Hashtable();
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            hvInfo vi = (hvInfo) (v.getObject());
            // Counts for v's children exactly one level down: how many, their total width, how
            // many have more than one parent (nbig) and how many have children (njumps).
            int nbig = 0, njumps = 0, chLev = vi.lev + 1, nchild = 0, chWidth = 0;
            // Count the children at the next level and their total width
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                hvInfo ev = (hvInfo) (e.target.getObject());
                if (ev.lev == chLev) {
                    chWidth += ev.width;
                    nchild++;
                    if (e.target.inDegree > 1) {
                        nbig++;
                    }
                    if (e.target.outDegree > 0) {
                        njumps++; // This child has children of its own
                    }
                }
            }
            // Only spreads when fewer than half of the children are shared and none has children:
            // with 6 children, nbig must be at most 2 and njumps 0.
            boolean noProgeny = (nbig < nchild / 2) && njumps == 0;
            // Triggers on more than MAX_SAME_LEVEL_SIBLINGS (5) children, or on two or more whose
            // total width exceeds MAX_WIDTH_FOR_SIBLINGS (500).
            if (noProgeny && alp._levelExpansionEnabled &&
                    (nchild > MAX_SAME_LEVEL_SIBLINGS || (nchild > 1 && chWidth > MAX_WIDTH_FOR_SIBLINGS))) {
                msg("Node [" + vi.name.trim() + "] has " + nchild + " children at same level taking width=" + chWidth);
                int half = nchild / 2, pos = 0, realChild = 0, maxUsed = 0;
                // The children are visited in the order ProperH holds for that level, which is the
                // order left by crossing reduction.
                Vector currLev = ((Vector) (ProperH.H.elementAt(chLev)));
                // Children of the first half go one level deeper each, the second half come back up
                for (int j = 0; j < currLev.size(); j++) {
                    for (Edge e = ((Vertex) currLev.elementAt(j)).headInEdges; e != null; e = e.nxtin) {
                        if (e.source != v)
                            continue;
                        realChild++;
                        // The first child keeps offset 0 and is not recorded; splitNodes keeps the
                        // largest offset asked for each child id.
                        if (pos > 0) {
                            String sPrev = (String) splitNodes.get(Integer.toString(e.target.id));
                            if (sPrev == null || Integer.parseInt(sPrev) < pos)
                                splitNodes.put(Integer.toString(e.target.id), Integer.toString(pos));
                        }
                        // Offsets rise for the first half, may hold at the middle, then fall. 6
                        // children (half 3) get 0,1,2,2,1,0 and maxUsed 2; 7 children get
                        // 0,1,2,3,2,1,0 and maxUsed 3.
                        pos += realChild < half ? 1
                                : realChild > half ? -1
                                : realChild == half && nchild % 2 == 0 && nchild > 2 ? 0 : 1;
                        if (pos > maxUsed) {
                            maxUsed = pos;
                        }
                    }
                }
                // A level is expanded by the largest offset that any parent asked for on it.
                levelExpand[chLev] = Math.max(levelExpand[chLev], maxUsed);
                msg("Level " + chLev + " will be expanded by " + levelExpand[chLev]);
                i++;
            }
        }
        if (i > 0) {
            // The hierarchy is only rebuilt when some vertex triggered spreading, and nlevels
            // follows its new level count.
            ProperH = new Hierarchy(ProperH, levelExpand, splitNodes);
            nlevels = ProperH.nlevels;
        }
    }

    //------------------------
    private void makeProperHierarchy(Graph G) {
        // Create Proper Hierarchy by adding dummy vertices as required
        totDummyV = 0;
        int lev0;
        for (Vertex v = G.headVertices; v != null; v = v.next) {
            hvInfo vi = (hvInfo) v.obj;
            lev0 = vi.lev + 1;
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                Vertex v2 = e.target;
                hvInfo vi2 = (hvInfo) v2.obj;
                // Add as many dummy V's as required st levels difference = 1
                if (vi2.lev > lev0) {
                    int dummyId = generateDummyId(G);
                    hvInfo dummyVal = new hvInfo(lev0, 0);
                    dummyVal.width = 1; // Set dummy node size = minimum
                    dummyVal.height = 1;
                    // Flag 2 marks a dummy; edgeRestoration uses it to tell dummy chains from real
                    // vertices.
                    G.addVertex(dummyId, dummyVal, (byte) 2);
                    G.removeEdge(v.id, v2.id);
                    G.addEdge(v.id, dummyId, null);
                    G.addEdge(dummyId, v2.id, null);
                    totDummyV++;
                }
            }
        }
        ProperH = new Hierarchy(G, nlevels, floatingNodes1stLevel);
    }

    /**
     * Hands out ids counting down from the static nextDummyId, trying up to nNodes + 1 values and
     * returning the first one not used in G.
     */
    protected static int generateDummyId(Graph G) {
        for (int i = 0; i <= G.nNodes; i++) {
            int id = nextDummyId--;
            if (G.getVertex(id) == null) {
                return id;
            }
        }
        // Reached only when every id tried was taken.
        return nextDummyId;
    }


    //------------------------
    // Edge Restoration
    //------------------------

    private void edgeRestoration(Graph CompGraph, Graph acycleG) {

        // Map Edges according to User selected Edge Type
        Vertex v = acycleG.headVertices, u, w, utail, utail2;
        Edge eTail;
        hvInfo vi, vj, dum;
        // Tag the first dummy node of each chain with the id of the real node at its end
        for (; v != null; v = v.next) {
            if ((v.flags & 2) != 0) {
                continue;
            }
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                u = e.target;
                vi = (hvInfo) u.obj;
                if ((u.flags & 2) == 0) {
                    // A real child gets -1 so it does not match a real target id in the chain
                    // lookups below.
                    vi.priority = -1;
                    continue;
                }
                eTail = u.headOutEdges;
                while ((eTail.target.flags & 2) != 0) {
                    eTail = eTail.target.headOutEdges;
                }
                vi.priority = eTail.target.id; // id of the real node at the end of the dummy chain
            }
        }
        // Room for two points per level plus the end points; Xi and Yi get four times as much
        // because rounding writes NPOINTS (4) points per kept corner.
        int maxNh = (nlevels + 1) * 2 + 2;
        int[] Xi = new int[maxNh * 4], Yi = new int[maxNh * 4], xPcum = new int[maxNh], yPcum = new int[maxNh], pos = new int[maxNh];

        // Process the edges of the original graph following the dummy chains of the acyclic one
        GraphEdge eVal;
        // One slot per level, enough for the dummies of a single chain.
        hvInfo[] dumNext = new hvInfo[nlevels + 1];

        for (v = CompGraph.headVertices; v != null; v = v.next) {
            for (Edge e = v.headOutEdges; e != null; e = e.nxtout) {
                eVal = (GraphEdge) e.edgeObj;
                if (eVal == null) {
                    msg("edgeRestoration: Skipping null edgeObj in original graph");
                    continue;
                }
                w = e.target;
                // Positions come from the acyclic graph's vertices, found by the original ids.
                utail = acycleG.getVertex(v.id);
                utail2 = acycleG.getVertex(w.id);
                vi = (hvInfo) utail.obj;
                vj = (hvInfo) utail2.obj;

                int ndot;

                // Initialize points per edge data
                eVal.clearTrajectoryPoints();
                eVal.setEdgeType(edges);

                // The path starts and ends at the vertical centres of the two boxes.
                int turnXi = (int) vi.xc, turnYi = vi.y + vi.height / 2,
                        turnXf = (int) vj.xc, turnYf = vj.y + vj.height / 2;

                // pos records the height of the level each point lies in; it later sets the corner
                // radius.
                pos[0] = ProperH.levelHeight[vi.lev];
                Xi[0] = turnXi;
                Yi[0] = turnYi;
                ndot = 1;
                if (vi.lev < vj.lev) {
                    // Forward edge: follow the dummy chain down to the target
                    if (edges == EDGES_POLYLINES || edges == EDGES_SPLINES) {
                        Xi[ndot] = turnXi;
                        // start at the bottom of the source level
                        Yi[ndot] = 1 + turnYi + pos[0] / 2;
                        pos[ndot] = pos[0];
                        ndot++;
                    }
                    eTail = utail.headOutEdges;
                    // Looks for the out-edge whose first dummy leads to w; for an edge between
                    // adjacent levels there is none, eTail stays null and no inner points are
                    // added.
                    while (eTail != null && ((hvInfo) eTail.target.obj).priority != w.id) {
                        eTail = eTail.nxtout;
                    }
                    for (; eTail != null && eTail.target.id != w.id; eTail = eTail.target.headOutEdges) {
                        dum = (hvInfo) eTail.target.obj;
                        pos[ndot] = ProperH.levelHeight[dum.lev];
                        int dumX = (int) dum.xc;
                        int levTop = ProperH.levelY[dum.lev];
                        int levBottom = levTop + pos[ndot];
                        // polylines cross each level through its top and bottom
                        if (edges == EDGES_POLYLINES) {
                            Xi[ndot] = dumX;
                            Yi[ndot] = levTop;
                            ndot++;
                            pos[ndot] = pos[ndot - 1];
                            Xi[ndot] = dumX;
                            Yi[ndot] = levBottom;
                            ndot++;
                        } else {
                            Xi[ndot] = dumX;
                            Yi[ndot] = dum.y;
                            ndot++;
                        }
                    }
                } else if (vi.lev > vj.lev + 1) {
                    // Backward edge: its dummy chain starts at the target, add its nodes in reverse
                    eTail = utail2.headOutEdges;
                    int k = -1;
                    while (eTail != null && ((hvInfo) eTail.target.obj).priority != v.id) {
                        eTail = eTail.nxtout;
                    }
                    for (; eTail != null && eTail.target.id != v.id; eTail = eTail.target.headOutEdges) {
                        dumNext[++k] = (hvInfo) eTail.target.obj;
                    }
                    // The chain is walked backwards so the points run upward from the source, so
                    // polylines enter each level at its bottom and leave at its top.
                    for (; k >= 0; k--) {
                        dum = dumNext[k];
                        pos[ndot] = ProperH.levelHeight[dum.lev];
                        int levTop = ProperH.levelY[dum.lev];
                        int levBottom = levTop + pos[ndot];
                        int dumX = (int) dum.xc;
                        if (edges == EDGES_POLYLINES) {
                            Xi[ndot] = dumX;
                            Yi[ndot++] = levBottom;
                            pos[ndot] = pos[ndot - 1];
                            Xi[ndot] = dumX;
                            Yi[ndot++] = levTop;
                        } else {
                            Xi[ndot] = dumX;
                            Yi[ndot++] = dum.y;
                        }
                    }
                } else {
                    // Nodes in the same or adjacent levels: one point in the middle
                    pos[ndot] = gapY;
                    Xi[ndot] = turnXi;
                    Yi[ndot++] = (turnYi + turnYf) / 2;
                }

                // build final points coord
                pos[ndot] = ProperH.levelHeight[vj.lev];
                Xi[ndot] = turnXf;
                Yi[ndot++] = turnYf;

                if (edges == EDGES_BEZIERS) {
                    // control points around the middle between both levels
                    int turnYM = (ProperH.levelY[vi.lev] + ProperH.levelHeight[vi.lev] + ProperH.levelY[vj.lev]) / 2;
                    if (vi.lev < vj.lev) {
                        eVal.addTrajectoryPoint(turnXi, turnYM - 2);
                        eVal.addTrajectoryPoint(turnXf, turnYM + 2);
                    } else {
                        eVal.addTrajectoryPoint(turnXf, turnYM - 2);
                        eVal.addTrajectoryPoint(turnXi, turnYM + 2);
                    }
                } else if (edges == EDGES_SPLINES) {
                    int p_;
                    for (int pass = 1; pass <= 2; pass++) {
                        for (p_ = 1; p_ < ndot - 1; p_++) {
                            // Two passes each move every inner point 20% towards the midpoint of
                            // its neighbours, reading neighbours already moved:
                            // (0,0),(10,50),(0,100) moves x 10 to 10 + round(-2.0) = 8.
                            Xi[p_] = (int) (Xi[p_] + Math.round(((Xi[p_ - 1] + Xi[p_ + 1]) / 2.0 - Xi[p_]) * 0.2));
                            Yi[p_] = (int) (Yi[p_] + Math.round(((Yi[p_ - 1] + Yi[p_ + 1]) / 2.0 - Yi[p_]) * 0.2));
                        }
                    } // for pass
                } else if (edges == EDGES_POLYLINES) {
                    // keep only the points where the trajectory turns
                    xPcum[0] = Xi[0];
                    yPcum[0] = Yi[0];
                    int next = 1, last = ndot - 1, p_;
                    for (p_ = 1; p_ < last; p_++) {
                        // An inner point is kept only when its x differs by more than 2 from a
                        // neighbour, so straight vertical runs collapse to their ends.
                        if (Math.abs(Xi[p_ - 1] - Xi[p_]) > 2 || Math.abs(Xi[p_] - Xi[p_ + 1]) > 2) {
                            pos[next] = pos[p_];
                            xPcum[next] = Xi[p_];
                            yPcum[next++] = Yi[p_];
                        }
                    }
                    pos[next] = pos[last];
                    xPcum[next] = Xi[last];
                    yPcum[next] = Yi[last];
                    for (p_ = 0; p_ <= next; p_++) {
                        Xi[p_] = xPcum[p_];
                        Yi[p_] = yPcum[p_];
                    }

                    // round each turn with a cubic curve of NPOINTS points
                    ndot = 0;
                    for (p_ = 1; p_ < next; p_++) {
                        int cornerX = xPcum[p_];
                        int cornerY = yPcum[p_];
                        // Xi[ndot] is the last point written: the path start for the first corner
                        // and the end of the previous rounding after that.
                        float dx0 = Xi[ndot] - cornerX;
                        float dy0 = Yi[ndot] - cornerY;
                        float len0 = (float) Math.sqrt(dx0 * dx0 + dy0 * dy0);
                        // The radius is a level height over 2.1, kept within 5 to 10: a height of
                        // 30 gives 10, a height of 12 gives about 5.7.
                        float radius = Math.min(10.0F, Math.max(5.0F, pos[p_] / 2.1F));
                        float k0 = radius / len0;
                        float startX = cornerX + k0 * dx0;
                        float startY = cornerY + k0 * dy0;
                        float dx1 = xPcum[p_ + 1] - cornerX;
                        float dy1 = yPcum[p_ + 1] - cornerY;
                        float k1 = radius / (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
                        float endX = cornerX + k1 * dx1;
                        float endY = cornerY + k1 * dy1;
                        float t = 0.0F;
                        for (int n = 0; n < NPOINTS; n++) {
                            float t2 = t * t;
                            float t3 = t2 * t;
                            float s = 1.0F - t;
                            float s2 = s * s;
                            float s3 = s2 * s;
                            // A cubic Bezier with both inner control points on the corner, sampled
                            // at t = 0, 1/3, 2/3 and 1, so it runs from the start point to the end
                            // point.
                            float mid = 3.0F * (t * s2 + t2 * s);
                            ndot++;
                            Xi[ndot] = Math.round(startX * s3 + mid * cornerX + endX * t3);
                            Yi[ndot] = Math.round(startY * s3 + mid * cornerY + endY * t3);
                            t += DELTA;
                        }
                    }
                    // After the corners the target point is appended and ndot becomes the point
                    // count.
                    ndot++;
                    Xi[ndot] = xPcum[next];
                    Yi[ndot++] = yPcum[next];
                } // EDGES_POLYLINES

                // Insert trajectory points for Bezier Lines or Polyline representation
                for (int p_ = 1; p_ < ndot - 1; p_++) {
                    if (Xi[p_] == Xi[p_ - 1] && Yi[p_] == Yi[p_ - 1]) {
                        continue; // skip repeated points
                    }
                    // An exception from addTrajectoryPoint is swallowed and the remaining points
                    // are still added.
                    try {
                        eVal.addTrajectoryPoint(Xi[p_], Yi[p_]);
                    } catch (Exception _e) {
                    }
                }
                // A polyline that ended up with no inner point still gets one bend at the midpoint
                // of its ends.
                if (edges == EDGES_POLYLINES && eVal.getNumTrajectoryPoints() == 0) {
                    eVal.addTrajectoryPoint(((turnXi + turnXf) / 2), ((turnYi + turnYf) / 2));
                }
            } // For edges
        } // for Vertex - EDGE MAPPING
    }

    //------------------------
    // Move isolated nodes below current global bounds of graph they do not
    // necessitate a hierarchy structure
    //------------------------
    private void relocateIsolatedNodes(CompFinder CF, int[][] vCount) {
        if (nIsoNodes > 0) {
            msg("Relocating " + nIsoNodes + " Isolated components");
        }
        int nc = CF.getNumComponents();
        hvInfo vri;
        int startX, startY, maxInRow = 0, maxW = 0;
        // The extra gapY is only added when there is at least one multi-vertex component.
        startY = globalBounds.height + (nc > nIsoNodes ? gapY : 0);
        startX = gapX;
        for (int i = 0; i < nIsoNodes; i++) {
            vri = (hvInfo) ((CF.getComponent(vCount[nc - i][1])).getFirstVertex()).obj;
            vri.x = startX;
            vri.y = startY;
            msg("Isolated node relocated to (" + vri.x + "," + vri.y + ")  node w,h == " + vri.width + "," + vri.height);
            if (vri.height > maxInRow) {
                maxInRow = vri.height;
            }

            startX += vri.width + gapX;
            if (startX > maxW) {
                maxW = startX;
            }
            // Rows wrap once x passes 500, as in springsMethod.
            if (startX > 500) {
                startY += maxInRow + gapY;
                startX = gapX;
                maxInRow = 0;
            }
        }
        // The height always grows by a trailing gapY, so with no isolated nodes and one
        // multi-vertex component it grows by 2 * gapY.
        globalBounds.height = startY + maxInRow + gapY;
        globalBounds.width = Math.max(globalBounds.width, maxW);
        msg("Global bounds: " + globalBounds);
    }


    /**
     * Logs the first l values of k1, each paired with k2's value when k2 is given; prints only
     * when verbose is on.
     */
    public static void printArrays(String h, int[] k1, int[] k2, int l) {
        msg(h);
        for (int i = 0; i < l; i++) {
            msg(k1[i] + (k2 != null ? ", " + k2[i] : ""));
        }
    }

    //-----------------------------------
    // Access methods
    //-----------------------------------
    public static void setVerbose(boolean v) {
        verbose = v;
    }

    public static boolean getVerbose() {
        return verbose;
    }

    public int getMinX() {
        return globalBounds.x;
    }

    public int getMinY() {
        return globalBounds.y;
    }

    /**
     * The bounds start at 0,0, so their width is also the largest x.
     */
    public int getMaxX() {
        return globalBounds.width;
    }

    public int getMaxY() {
        return globalBounds.height;
    }

    /**
     * The static getters return the settings stored by the most recent construction.
     */
    public static int getGapX() {
        return gapX;
    }

    public static int getGapY() {
        return gapY;
    }

    public static int getEdgesType() {
        return edges;
    }

    public static boolean getSelOnTop() {
        return selOnTop;
    }

    public static int getMaxNxLev() {
        return maxNxLev;
    }

    public static int getLayering() {
        return layering;
    }

    public static int getMethod() {
        return method;
    }

    //------------------------
    // Log a message when verbose
    //------------------------
    protected static void msg(String s) {
        if (verbose) {
            System.out.println("  ALayout: " + s);
        }
    }

    private Graph G, AG;
    /**
     * NormalH is built from the first layering; ProperH includes the dummies and is the one the
     * later steps use.
     */
    private Hierarchy NormalH, ProperH;
    /**
     * Per-instance state for the component being laid out; nlevels is reset for each component in
     * createLayering.
     */
    private int nlevels, minVid, maxVid, totDummyV, nIsoNodes;
    private Rectangle globalBounds;
    private long t0 = System.currentTimeMillis();

    public static final int
            METHOD_HIERARCHY = 1,
            METHOD_FDIRECTED = 2,
            LAYERING_LPATH = 1,
            LAYERING_COFFG = 2,
            EDGES_LINES = 1,
            EDGES_POLYLINES = 2,
            EDGES_BEZIERS = 3,
            EDGES_SPLINES = 4,
            MAX_WIDTH_FOR_SIBLINGS = 500,
            MAX_WIDTH_FOR_ISOLATED = 500,
            MAX_SAME_LEVEL_SIBLINGS = 5;

    /**
     * NPOINTS points are written per rounded polyline corner.
     */
    static final int NPOINTS = 4; // Number of points per rounded corner of a polyline
    /**
     * With NPOINTS 4, DELTA is 1/3, so t runs 0, 1/3, 2/3, 1 and covers the whole curve.
     */
    static final float DELTA = 1.0f / (NPOINTS - 1);

    static final int DEFAULT_RAD = 10;

    /** Horizontal value of the main layout.
     * <b>true</b> if the expected layout is horizontal instead of vertical
     */
    protected static boolean horizontal = false;

    /** Maximum number of nodes allowed in a Level
     */
    protected static int maxNxLev = 4;

    /** <b>true</b> if the nodes of the graph should be relocated so SEL nodes
     *          will be drawn on top of the DAG.
     */
    protected static boolean selOnTop = true;

    /**
     * Default edge shape used until parameters overwrite it.
     */
    protected static int edges = AutoLayout.EDGES_POLYLINES;

    /** Minimum separation for horizontal and vertical spacing
     */
    protected static int gapX = 25, gapY = 25, method = METHOD_HIERARCHY, layering = LAYERING_LPATH;

    /**
     * Spring rest length in pixels; it is overwritten by the force spacing parameter.
     */
    private static double LUV = 75;
    private static boolean XBARYC = true;
    /**
     * Smallest gap value used so that distances are never zero.
     */
    private static final double QZERO = 0.01;
    private static final double SQRT2 = Math.sqrt(2);

    /**
     * Static, so the dummy id counter is shared by all instances and restarted by hierarchicalInit
     * for each component.
     */
    private static int nextDummyId;

    // Parameters of the layout
    protected static AutolayoutParameters alp = new AutolayoutParameters();

    /**
     * Set to the level count in createLayering and passed to each Hierarchy constructor.
     */
    protected int floatingNodes1stLevel;
    /**
     * Static, so a value set through setVerbose is replaced by the next construction.
     */
    protected static boolean verbose = true;
    /**
     * disNRelocFlag decides whether Coffman-Graham layering queues isolated vertices.
     */
    protected static boolean rootRelocFlag = true,
            lnkNRelocFlag = true, disNRelocFlag = true;
}
