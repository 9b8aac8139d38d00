package nlk.indexer.ws;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.util.CMapComponent;

/**
 * The idea is basically to encapsulate the encoding process within its
 * own class: 
 * <p>
 * MapEncoderV3 encoder = new MapEncoderV3(conceptMap);
 * String encodedMap = encoder.getEncodedMap(); 
 */
public class MapEncoderV3
{
    
    /**
     * Uses the CMapComponent to generate the encoded map, but keeps a 
     * reference to the CMapComponent for future needs (retrieving selected
     * concepts for example).
     */
    public MapEncoderV3(CMapComponent component)
    {
        // Java requires the delegating call first, so encoding and root finding have already run
        // before _cmc is set; nothing reached from that constructor may rely on _cmc.
        this(component.getGraphicalConceptMapRef().getConceptMapRef());
        
        _cmc = component;
    }
    
    /**
     * This constructor generates the encoded map from the specified ConceptMap, 
     * but without keeping any reference to the source.
     */
    public MapEncoderV3(ConceptMap map)
    {
        _conceptMap = map;
        
        // Encoding must run before updateRoots: it builds _cInfos through calculateIndexes, and
        // findRootConcepts returns null while _cInfos is null.
        encode();
        
        updateRoots();
    }
    
    /**
     * Gets the encoded map for this Object's ConceptMap.
     */
    public String getEncodedMap()
    {
        encode();
        
        return _encodedMap;
    }
    
    /**
     * Returns direct upstream concepts, following through upstream
     * linking phrases. Does not handle duplicates in this list.
     */
    public Concept[] getUpstreamConcepts(Concept c)
    {
// ........Get upstream concepts
        Vector vUpstreamConcepts = getUpstreamConceptsV(c);
        
// ........Manufacture an array
        Concept[] upstreams = new Concept[vUpstreamConcepts.size()];
        for (int i = 0; i < upstreams.length; i++)
            upstreams[i] = (Concept) vUpstreamConcepts.get(i);

        return upstreams;
    }
    
    /**
     * Returns direct downstream concepts, following through downstream
     * linking phrases. Does not handle duplicates in this list.
     */
    public Concept[] getDownstreamConcepts(Concept c)
    {
// ........Get downstream concepts
        Vector vDownstreamConcepts = getDownstreamConceptsV(c);
        
// ........Manufacture an array
        Concept[] downstreams = new Concept[vDownstreamConcepts.size()];
        for (int i = 0; i < downstreams.length; i++)
            downstreams[i] = (Concept) vDownstreamConcepts.get(i);

        return downstreams;
    }
    
    
    /**
     * Creates the ConceptInfo[] array and _htConcepts Hashtable used for random 
     * lookup informations.
     */
    public void calculateIndexes(ConceptMap cMap)
    {
        // Indexes follow the enumeration order, 0 to n-1. The array is sized from getNumConcepts,
        // so the enumeration must yield exactly that many concepts.
        Enumeration eConcepts = cMap.getConceptRefs();
        int ii = 0;
        ConceptInfo[] cInfos = new ConceptInfo[cMap.getNumConcepts()];
        while (eConcepts.hasMoreElements())
        {
            Concept c = (Concept) eConcepts.nextElement();
            
            ConceptInfo ci = new ConceptInfo(c, ii);
            cInfos[ii++] = ci;
            // Keyed by the concept itself, so concepts sharing a label keep their own entries.
            // Entries from earlier calls are kept.
            _htConcepts.put(c, ci);
        }
        
        // A second pass is needed because a neighbour may come later in the enumeration; every
        // concept must be in _htConcepts before any label lookup.
        for (int i = 0; i < cInfos.length; i++)
        {
            ConceptInfo ci = cInfos[i];
            Concept c = ci.getConceptRef();
            
// ............Get Downstream concept number & tuple
            ci.setDownstreamIndexes(getDownstreamConceptsIndexes(c));
            
// ............Get Upstream concept number & tuple
            ci.setUpstreamIndexes(getUpstreamConceptsIndexes(c));
        }
        
// ....Save the newly generated catalog
        _cInfos = cInfos;
    }
    
    
    /**
     * Joins with commas and no trailing comma: {3,0,5} gives "3,0,5"; an empty array gives "".
     */
    public String getEncodingForIndexes(int[] indexes)
    {
        StringBuffer sbIndexes = new StringBuffer("");
        for (int i = 0; i < indexes.length; i++)
        {
            sbIndexes.append(indexes[i]);
            if (i != indexes.length - 1)
                sbIndexes.append(",");
        }
        return sbIndexes.toString();
    }
    
    
    /**
     * Maps each upstream concept to its index; a neighbour missing from
     * _htConcepts throws NullPointerException. Duplicates are kept, so a concept reached through
     * two linking phrases appears twice.
     */
    public int[] getUpstreamConceptsIndexes(Concept c)
    {
        String str = c.getLabel();
        Concept[] upstreams = getUpstreamConcepts(c);
        
        int[] upstreamIndexes = new int[upstreams.length];
        for (int i = 0; i < upstreams.length; i++)
        {
            Concept cup = upstreams[i];
            String lab = cup.getLabel();
            ConceptInfo cInfo = (ConceptInfo) _htConcepts.get(cup);
            upstreamIndexes[i] = cInfo.getIndex();
        }
        return upstreamIndexes;
    }
    
    
    /**
     * Same as getUpstreamConceptsIndexes, following outgoing links instead.
     */
    public int[] getDownstreamConceptsIndexes(Concept c)
    {
        String str = c.getLabel();
        Concept[] downstreams = getDownstreamConcepts(c);
// ........Create the encoded tuple
        int[] downstreamIndexes = new int[downstreams.length];
        for (int i = 0; i < downstreams.length; i++)
        {
            Concept cdown = downstreams[i];
            String lab = cdown.getLabel();
            ConceptInfo cInfo = (ConceptInfo) _htConcepts.get(cdown);

            downstreamIndexes[i] = cInfo.getIndex();
        }
        return downstreamIndexes;
    }
    
    
    /**
     * Returns a Vector of Vectors: each one of these holds the Concepts of one
     * of the shortest paths between the concept passed as a parameter and a
     * root concept.
     */
    public Vector getShortestPaths(Concept c)
    {
        // Each path starts at c and ends at a root, and only the shortest ones are kept. If c is
        // itself a root the path holds only c; the result is empty when no root is reachable or
        // roots are not yet known.
        Vector vectorOfPaths = findMinPaths(c);
        Vector vlist = new Vector(vectorOfPaths.size());
        for (int i = 0; i < vectorOfPaths.size(); i++)
        {
            vlist.add(((Path) vectorOfPaths.get(i)).getInternalVector());
        }
        return vlist;
    }

    
    /**
     * ';' and ':' delimit fields in the encoding, so these characters become spaces. The length
     * never changes: "a;b" gives "a b".
     */
    public String cleanUpConcept(String conceptLabel)
    {
        char[] cchar = conceptLabel.toCharArray();
        
        for (int i = 0; i < cchar.length; i++)
        {
            if (INVALID_CHARS.indexOf(String.valueOf(cchar[i])) >= 0)
                    cchar[i] = ' ';
        }
        
        
        return new String(cchar);
    }
    
    
    public int getConceptCount()
    {
        // Throws NullPointerException until calculateIndexes has run; both constructors run it.
        return _cInfos.length;
    }
    
    public Concept[] getConceptList(int conceptCount)
    {
        // Concepts come back in index order.
        Concept[] concepts = new Concept[_cInfos.length];
        for (int i = 0; i < concepts.length; i++)
        {
            concepts[i] = _cInfos[i].getConceptRef();
        }
        return concepts;
    }
    
    
    public String[] getEncodedPropositions(int conceptCount, Concept[] concepts)
    {
        // Same text as the index part of the encoded map, without the trailing ';'. Using i as the
        // index works because calculateIndexes stores each ConceptInfo at its own index. Concept 1
        // with upstream {0} and downstream {2,3} gives "0:1:2,3".
        int numberOfConcepts = _cInfos.length;
        String[] propositions = new String[numberOfConcepts];
        for (int i = 0; i < numberOfConcepts; i++)
        {
            ConceptInfo cInfo = _cInfos[i];
            
            String upIndexes = getEncodingForIndexes(cInfo.getUpstreamIndexes());
            
            
            String encodedTuples = upIndexes + ":" + i + ":"; // Initial Part
            encodedTuples += getEncodingForIndexes(cInfo.getDownstreamIndexes()); // Ending part
            propositions[i] = encodedTuples;
        }
        
        return propositions;
    }
    
    /**
     * Currently does nothing.
     */
    public void addSelectedLinks(Object link)
    {
    }
    
    
    /**
     * This method finds all root concepts in the ConceptMap and returns them
     * in an ordered way.
     */
    public Concept[] getRootConcepts()
    {
        // Both constructors already fill this; it is recomputed only while it is still null.
        if (_rootConcepts == null)
        {
            _rootConcepts = findRootConcepts();
        }
        return _rootConcepts;
    }

    
    
    //////////////////////////////////////////////
    /////////////////// Private
    //////////////////////////////////////////////
    private void encode()
    {
        // The empty string marks "not yet encoded", so the work is done once per instance and
        // later edits to the ConceptMap are not seen. A map with no concepts also encodes to "",
        // so it is rebuilt on every call.
        if ("".equals(_encodedMap))
        {
            _encodedMap = getEncodedMap(_conceptMap);
        }
    }
    
    /**
     * Checks if the specified concept is a root node within the current
     * ConceptMap. This method uses an array of concepts built with the method
     * findRootConcepts().
     */
    private boolean isRootNode(Concept c)
    {
        boolean isRoot = false;
        // Until roots are computed no concept counts as a root, so findAllPaths finds no path.
        if (_rootConcepts != null)
        {
            for (int i = 0; !isRoot && i < _rootConcepts.length; i++)
            {
                isRoot = (_rootConcepts[i].equals(c));
            }
        }
        return isRoot;
    }
    
    
    /**
     * Recalculates the root concepts: the results are kept within an internal
     * array of concepts.
     */
    private void updateRoots()
    {
        // Reads _cInfos, so encode must have run first.
        _rootConcepts = findRootConcepts();
    }
    
    
    /**
     * Returns a string representing the ConceptMap passed as parameter under 
     * the following format:
     * [CONCEPT_LABEL;]*[UPSTREAM_INDEXES:CONCEPT_INDEX:DOWNSTREAM_INDEXES;]*
     * where the upstream and downstream indexes are separated by commas.
     * 
     * For example: 2 (fully connected) concepts A & B would result in this:
     * 
     * A;B;1:0:1;0:1:0;
     * 
     */
    private String getEncodedMap(ConceptMap cMap)
    {
// ....Build index catalog
        calculateIndexes(cMap);
        
// ....Now encode each concept in the array
        StringBuffer sbEncoded = new StringBuffer("");
        
// ....Start with labels
        for (int i = 0; i < _cInfos.length; i++)
        {
            ConceptInfo ci = _cInfos[i];
            Concept c = ci.getConceptRef();
            
            String str = cleanUpConcept(c.getLabel());
            // A label that is blank after cleaning becomes "????" so the field is never empty.
            // Only this section uses cleaned labels.
            if (str.trim().equals(""))
                str = CONCEPT_EMPTY_TEXT;
            sbEncoded.append(str);
            sbEncoded.append(";");
        }
        
// ....Finish with the list of indexes
        for (int i = 0; i < _cInfos.length; i++)
        {
            ConceptInfo ci = _cInfos[i];
            
            int conceptIndex = ci.getIndex();
            String encodedUpstreams = getEncodingForIndexes(ci.getUpstreamIndexes());
            String encodedDownstreams = getEncodingForIndexes(ci.getDownstreamIndexes());
            
            
            sbEncoded.append(encodedUpstreams + ":" + conceptIndex + ":" + encodedDownstreams + ";");
        }
        
        return sbEncoded.toString();
    }
    
    
    private Vector findMinPaths(Concept c)
    {
        // With no paths this stays at MAX_VALUE and the result is empty. All paths tied at the
        // minimum are kept.
        int minPathSize = Integer.MAX_VALUE;
        Vector allPaths = findAllPaths(c);
        Vector minPaths = new Vector(); 
        
// ....Find smallest size
        for (int i = 0; i < allPaths.size(); i++)
        {
            int currentSize = ((Path) allPaths.get(i)).getSize();
            if (currentSize < minPathSize)
                minPathSize = currentSize;
        }
        
// ....Format the result
        for (int i = 0; i < allPaths.size(); i++)
        {
            Path p = (Path) allPaths.get(i);
            if (p.getSize() == minPathSize)
                minPaths.add(p);
        }
        
        return minPaths;
    }
    
    private Vector findAllPaths(Concept c)
    {
        Vector lJunction = new Vector();
        return findAllPaths(c, lJunction);
    }
    
    
    /**
     * Returns a Vector of Paths leading from the current concept up to a root.
     * The list of junctions is used as follows:
     * DO NOT REPROCESS a Concept if it is within the list (i.e.
     * it may have already been explored in an earlier attempt)
     */
    private Vector findAllPaths(Concept c, Vector lJunction)
    {
        Path cluster;
        Vector result;
        
        // The recursion stops at a root; callers prepend their own concept to this one-element
        // path.
        if (isRootNode(c))
        {
            cluster = new Path();
            cluster.add(c);
            result = new Vector();
            result.add(cluster);
            return result; 
        }
        else
        {
            result = new Vector();
            // Find upstream Nodes
            Vector vUpstreams = getUpstreamConceptsV(c);
            for (Enumeration conceptEnum = vUpstreams.elements(); 
            conceptEnum.hasMoreElements();)
            {
                Concept parentConcept = (Concept) conceptEnum.nextElement();
                // lJunction holds the concepts on the current branch only, and skipping them stops
                // cycles. Each branch gets its own copy, so a concept may appear in several paths
                // but only once per path.
                if (!lJunction.contains(parentConcept))
                {
                    Vector nextJunction = (Vector) lJunction.clone();
                    nextJunction.add(c);
                    Vector nextClusterV = findAllPaths(parentConcept, nextJunction);

                    // Now make proper changes to Path
                    for (int i = 0; i < nextClusterV.size(); i++)
                    {
                        Path currentPath = (Path) nextClusterV.elementAt(i);
                        // Path.add prepends, so as the recursion unwinds c lands in front of its
                        // parent's path.
                        currentPath.add(c);
                        result.add(currentPath);
                    }
                }
            }
        }
        return result;
    }
    
    
    /**
     * This method recursively fetches "real" upstream concepts of a given concept
     * by exploring every upstream Node until it ends on a Concept to return it.
     */
    private Vector getUpstreamConceptsV(Node n)
    {
// ....Init result
        Vector vUpstreams = new Vector(7, 3);
        
// ....Get upstream connections for this particular Node
        Enumeration eIncomingConnections = n.getIncomingConnectionRefs();
        while (eIncomingConnections.hasMoreElements())
        {
            Connection conIncoming = (Connection) eIncomingConnections.nextElement();
            Node nodeUpstream = conIncoming.getFirstNodeRef();
            
            if (nodeUpstream instanceof Concept)
            {
                vUpstreams.add(nodeUpstream);
            }
            else if (nodeUpstream instanceof LinkingPhrase)
            {
                // Linking phrases are followed through to the concepts behind them, with no
                // visited set, so linking phrases must not form a cycle among themselves. Node
                // kinds other than Concept and LinkingPhrase are skipped.
                vUpstreams.addAll(getUpstreamConceptsV(nodeUpstream));
            }
        }
        
// ....Now return result
        return vUpstreams;
    }
    
    
    /**
     * This method recursively fetches "real" downstream concepts of a given concept
     * by exploring every downstream Node until it ends on a Concept to return it.
     */
    private Vector getDownstreamConceptsV(Node n)
    {
// ....Init result
        Vector vDownstreams = new Vector(7, 3);
        
// ....Get downstream connections for each particular Node
        Enumeration eConnections = n.getOutgoingConnectionRefs();
        while (eConnections.hasMoreElements())
        {
            Connection conOutgoing = (Connection) eConnections.nextElement();
            Node nodeDownstream = conOutgoing.getSecondNodeRef();
            
            if (nodeDownstream instanceof Concept)
            {
                vDownstreams.add(nodeDownstream);
            }
            else if (nodeDownstream instanceof LinkingPhrase)
            {
                // Same walk as getUpstreamConceptsV, following outgoing links.
                vDownstreams.addAll(getDownstreamConceptsV(nodeDownstream));
            }
        }
        
// ....Now return result
        return vDownstreams;
    }
    

    /**
     * Returns an ordered array of Concepts representing the root nodes of the
     * current map. The ordering is based on the number of downstream concepts, 
     * so that index 0 of the array is always a root with the highest number
     * of direct downstream concepts.
     */
    private Concept[] findRootConcepts()
    {
        if (_cInfos == null)
        {
            return null;
        }
        
// ....Clone the current array
        int roughCount = _cInfos.length;
        // Works on deep copies because removeConcept rewrites downstream arrays and nulls slots,
        // while _cInfos must keep the full graph.
        ConceptInfo[] cloneConceptInfos = new ConceptInfo[roughCount];
        for (int i = 0; i < roughCount; i++)
        {
            ConceptInfo ci = _cInfos[i];
            cloneConceptInfos[i] = (ConceptInfo) ci.clone();
        }
        
// ....Loop on each concept & remove all leaves
        removeLeaves(cloneConceptInfos);

        
// ....Loop on each concept & remove all concepts reachable from roots
        boolean hasRemovedAnything = true;
        // Concepts with an empty upstream list are root candidates, and everything reachable from
        // them is dropped. Removals never rewrite upstream arrays, so this test sees the original
        // incoming links, and removeConcept never nulls a concept without upstreams, so candidates
        // survive.
        while(hasRemovedAnything == true){

            hasRemovedAnything = false;
            for (int i = 0; i < cloneConceptInfos.length; i++)
            {
                ConceptInfo ci = cloneConceptInfos[i];
                if (ci == null) continue;
                
                int[] conceptUpstreamIndexes = ci.getUpstreamIndexes();

// ................If would have no concepts pointing to it, it is a root
                if ((conceptUpstreamIndexes == null) || (conceptUpstreamIndexes.length == 0))
                {
// ....................Mark all following concepts as redundant
                    int conceptIndex = ci.getIndex();
                    hasRemovedAnything = removeReachableConcepts(cloneConceptInfos, conceptIndex);
                }
            }
        }


// ....Loop on each concept & remove concepts having both upstream and downstream concepts
        hasRemovedAnything = true;
        // What is left here besides candidates is unreachable from them, such as cycles. One
        // concept is removed per scan, then the scan restarts. For A→B→A: A is removed, B loses A
        // from its downstream list, and B stays as a root.
        while(hasRemovedAnything == true){

            hasRemovedAnything = false;
            for (int i = 0; (i < roughCount) && !hasRemovedAnything; i++)
            {
                ConceptInfo ci = cloneConceptInfos[i];
                if (ci == null) continue;
                
                int[] conceptDownstreamIndexes = ci.getDownstreamIndexes();
                int[] conceptUpstreamIndexes = ci.getUpstreamIndexes();

// ................If it has concepts both pointing to it and from it, it is not a root
                if (((conceptDownstreamIndexes != null) && (conceptDownstreamIndexes.length > 0)) && 
                    ((conceptUpstreamIndexes != null) && (conceptUpstreamIndexes.length > 0)))
                {
// ....................Remove this concept
                    ci.setDownstreamIndexes(null);
                    hasRemovedAnything = removeConcept(cloneConceptInfos, ci.getIndex());
                }
            }
        }

        
// ....Extract remaining roots
        Vector vRoots = new Vector();
        for (int i = 0; i < cloneConceptInfos.length; i++)
        {
            ConceptInfo ciClone = cloneConceptInfos[i];
            if (ciClone == null) continue;
            
            // Maps back to the source by index so sorting uses the unmodified downstream counts.
            ConceptInfo ciSource = _cInfos[ciClone.getIndex()];

            if (ciSource != null)
            {
                vRoots.add(ciSource);
            }
        }
        
// ....Sort in order
        Collections.sort(vRoots, new Comparator() {
            // More downstream concepts sort first and null lists last; Collections.sort is stable,
            // so ties keep index order.
            public int compare(Object o1, Object o2)
            {
                ConceptInfo src1 = (ConceptInfo) o1;
                ConceptInfo src2 = (ConceptInfo) o2;
                
                int[] down1 = src1.getDownstreamIndexes();
                int[] down2 = src2.getDownstreamIndexes();

                if ((down1 != null) && (down2 != null))
                {
                    if (down1.length > down2.length)
                        return -1;
                    else if (down1.length < down2.length)
                        return 1;
                    else
                        return 0;
                }
                else if ((down1 == null) && (down2 == null))
                    return 0;
                else if (down1 == null)
                    return 1;
                else if (down2 == null)
                    return -1;
                
                return 0;
            }
        } );
        
        
// ....Fill normal array & return it
        Concept[] roots = new Concept[vRoots.size()];
        for (int i = 0; i < roots.length; i++)
        {
            ConceptInfo ci = (ConceptInfo) vRoots.get(i);
            roots[i] = ci.getConceptRef();
        }
        vRoots = null;
        
        return roots;
    }


    /**
     * This method removes all concepts referenced within the array which
     * do not point to anything (terminating leaf).
     * 
     * This is done within a loop until no more leaves are found: this method
     * gets rid of leaves.. and parents of leaves!
     */
    private void removeLeaves(ConceptInfo[] cClone)
    {
        // Leaves with parents are dropped, then parents that become leaves on later passes. For
        // A→B→C with A having no upstream: C goes, then B, and A stays with an empty downstream
        // list.
        boolean hasRemovedAnything = true;
        int roughCount = cClone.length;
        while(hasRemovedAnything == true){

            hasRemovedAnything = false;
            for (int i = 0; i < roughCount; i++)
            {
                ConceptInfo ci = cClone[i];
                if (ci == null) continue;
                
                if (isLeafConcept(ci))
                {
// ................Mark concept as redundant (and implicitly it's parents as well) in clone version
                    hasRemovedAnything |= removeConcept(cClone, ci.getIndex());
                }
            }
        }
    }
    
    
    /**
     * This method checks a particular concept to find out if it is a leaf
     * or not (if it has no downstream concepts or not).
     */
    private boolean isLeafConcept(ConceptInfo ci)
    {
        int[] downstreamIndexes = ci.getDownstreamIndexes();
        return (downstreamIndexes == null || downstreamIndexes.length == 0);
    }

    
    /**
     * This method removes all downstream concepts reachable from the current one.
     */
    private boolean removeReachableConcepts(ConceptInfo[] cClone, int conceptIndex)
    {
        Vector lJunction = new Vector();
        return removeReachableConcepts(cClone, conceptIndex, new int[] { conceptIndex },
        lJunction);
    }
    
    
    private boolean removeReachableConcepts(ConceptInfo[] cClone, int conceptIndex,
    int[] removedList, Vector lJunction)
    {
        if (cClone == null)
            return false;
        
        ConceptInfo ci = cClone[conceptIndex];
        if (ci == null)
            return false;
        
        if (lJunction.contains(ci))
            return false;
        
        // Null once the concept was removed or cleared, leaving nothing below it to visit.
        int[] downstreams = ci.getDownstreamIndexes();
        if (downstreams == null)
            return false;
        
        
        boolean hasRemovedAnything = false;
        for (int i = 0; i < downstreams.length; i++)
        {
            ConceptInfo ciDownstream = cClone[downstreams[i]];
            if (ciDownstream != null)
            {
                int newIndex = ciDownstream.getIndex();
                
                // Prevents going into infinite recursive loops by tracking each node
                Vector nextJunction = (Vector) lJunction.clone();
                nextJunction.add(ci);
                // Recursion comes first because removeConcept clears the child's downstream list,
                // which the recursion still reads. The non-short-circuit | makes removeConcept run
                // even when the recursion returned true.
                hasRemovedAnything = removeReachableConcepts(cClone, newIndex,
                removedList, nextJunction) 
                | removeConcept(cClone, newIndex);
            }
        }
        
        return hasRemovedAnything;
    }
    
    
    /**
     * Clears the target's downstream list and drops it from its parents' lists. The slot is nulled
     * and true returned only when the target has upstream concepts, so a concept without upstreams
     * keeps its slot. Its children's upstream lists are left as they were.
     */
    private boolean removeConcept(ConceptInfo[] cClone, int conceptIndex)
    {
        ConceptInfo target = cClone[conceptIndex];
        if (target == null)
            return false;
        
        // Start by clearing the target's own downstream links
        target.setDownstreamIndexes(null);
        
        int[] upstreams = target.getUpstreamIndexes();
        if (upstreams == null)
            return false;

        // Now check for all parents and change them
        for (int i = 0; i < upstreams.length; i++)
        {
            ConceptInfo parent = cClone[upstreams[i]];
            if (parent != null)
            {
                int[] parentDown = parent.getDownstreamIndexes();
                if (parentDown != null)
                {
                    parent.setDownstreamIndexes(removeElement(parentDown, conceptIndex));
                }
            }
        }
        if (upstreams.length > 0)
        {
            cClone[conceptIndex] = null;
            return true;
        }
        else
        {
            return false;
        }
    }


    /**
     * Removes every occurrence: {2,5,2} without 2 gives {5}; null gives null.
     */
    private int[] removeElement(int[] oldTable, int valueToRemove)
    {
        if (oldTable == null) return null;
        
// ....Remove target from parent tables
        int validCount = 0;
        for (int i = 0; i < oldTable.length; i++)
            if (oldTable[i] != valueToRemove)
                validCount++;

        int[] downstreams = new int[validCount];
        int k = 0;
        for (int i = 0; i < oldTable.length; i++)
            if (oldTable[i] != valueToRemove)
                downstreams[k++] = oldTable[i];

        return downstreams;
    }
    
    
    private static boolean containsElement(int[] intArray, int value)
    {
        boolean exists = false;
        if (intArray == null) return false;
        
        for (int i = 0; i < intArray.length && !exists; i++)
            exists = intArray[i] == value;
        
        return exists;
    }
    /////////////////////////////////////////////
    //////////////////// Private Class
    /////////////////////////////////////////////
    private class ConceptInfo
    {
        /**
         * index is the concept's position in _cInfos; the neighbour arrays are filled later by
         * calculateIndexes.
         */
        ConceptInfo(Concept c, int index)
        {
            _conceptRef = c;
            _conceptIndex = index;
        }
        
        void setDuplicated(boolean b) { _duplicatedLabel = b; }
        boolean isDuplicated() { return _duplicatedLabel; }
        
        int getIndex()
        {
            return _conceptIndex;
        }
        void setUpstreamIndexes(int[] tuple)
        {
            _upstreamIndexes = tuple;
        }
        void setDownstreamIndexes(int[] tuple)
        {
            _downstreamIndexes = tuple;
        }
        
        
        Concept getConceptRef()
        {
            return _conceptRef;
        }
        int[] getUpstreamIndexes()
        {
            return _upstreamIndexes;
        }
        int[] getDownstreamIndexes()
        {
            return _downstreamIndexes;
        }
        
        
        /**
         * Copies the index arrays so removals on the clone never reach the original.
         * _duplicatedLabel is not carried over.
         */
        protected Object clone()
        {
            ConceptInfo clone = new ConceptInfo(_conceptRef, _conceptIndex);
            if (_downstreamIndexes != null)
            {
                int size = _downstreamIndexes.length;
                int[] dindex = new int[size];
                System.arraycopy( _downstreamIndexes, 0, dindex, 0, size);
                clone.setDownstreamIndexes(dindex);
            }
            if (_upstreamIndexes != null)
            {
                int size = _upstreamIndexes.length;
                int[] uindex = new int[size];
                System.arraycopy( _upstreamIndexes, 0, uindex, 0, size);
                clone.setUpstreamIndexes(uindex);
            }
            return clone;
        }
        int _downstreamIndexes[] = null;
        int _upstreamIndexes[] = null;
        boolean _duplicatedLabel = false;
        Concept _conceptRef;
        int _conceptIndex;
    }
     
    /**
     * Ordered concepts from a starting concept to a root.
     */
    private class Path
    {
        /**
         * Prepends, so concepts added while recursion unwinds end up ordered from the start
         * concept to the root.
         */
        void add(Concept c)
        {
            _pathVector.add(0, c);
        }
        int getSize()
        {
            return _pathVector.size();
        }
        Vector getInternalVector()
        {
            return _pathVector;
        }
        Vector _pathVector = new Vector();
    }
    
    
    // Members
    protected CMapComponent _cmc = null;
    /**
     * Null until updateRoots runs; isRootNode then treats no concept as a root.
     */
    private Concept[] _rootConcepts = null;
    private String _encodedMap = "";

    
    private ConceptMap _conceptMap;
    /**
     * Concept to ConceptInfo, used to turn neighbour concepts into indexes.
     */
    private Hashtable _htConcepts = new Hashtable(50);
    private ConceptInfo[] _cInfos;

    /**
     * Characters that cleanUpConcept replaces with spaces.
     */
    private static final String INVALID_CHARS = "#;:\n";
    
    /**
     * Used for labels that are blank after cleaning.
     */
    protected static final String CONCEPT_EMPTY_TEXT = "????";

}
