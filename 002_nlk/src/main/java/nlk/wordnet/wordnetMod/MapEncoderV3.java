/*
 * Turns a concept map into a compact text encoding, and also finds root concepts and shortest
 * upstream paths from the map's link structure. Concepts link to each other through linking
 * phrases, so a neighbour is found by hopping from a concept to a connection, a linking phrase,
 * another connection and then a concept. Construction runs calculateIndexes through encode, which
 * numbers the concepts and records each one's upstream and downstream neighbour indexes in
 * ConceptInfo records. findRootConcepts then prunes a copy of those records to pick the roots. The
 * encoded string, the index table and the roots are cached in fields, and the shortest-path search
 * depends on the roots already being cached, because it stops at them.
 */
package nlk.wordnet.wordnetMod;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.util.CMapComponent;

public
class MapEncoderV3 {
       protected CMapComponent _cmc=null;


	/**
	 * Delegates to the ConceptMap constructor, so the whole encoding and the root search have
	 * already run before the component reference is stored.
	 */
	public MapEncoderV3(CMapComponent cmc) {
		this(cmc.getGraphicalConceptMapRef().getConceptMapRef());
		_cmc = cmc;
	}

	/**
	 * The order matters here: encode must fill _cInfos before updateRoots runs, because
	 * findRootConcepts returns null when the index table is absent. Field initialisers have
	 * already set _encodedMap to the empty string, so encode really computes.
	 */
	public MapEncoderV3(ConceptMap cmapRef) {
		this._conceptMap = cmapRef;
		encode();
                updateRoots();
	}

	/**
	 * Returns the cached encoding. encode rebuilds it only while the cache still holds the empty
	 * string, so later edits to the map do not show up here.
	 */
	public String getEncodedMap() {
               encode();
		return _encodedMap;
	}

         /**
          * Collects the concepts two hops upstream. The first node of each incoming connection is
          * a linking phrase, and that phrase's own incoming connections start at the upstream
          * concepts. A concept that reaches this one through two linking phrases appears twice,
          * and the cast assumes that phrases are fed only by concepts.
          */
         public Concept[] getUpstreamConcepts(Concept concept) {
                Vector vUpstreamConcepts=null;
                Concept[] upstreamConcepts=null;
                int size;
                Enumeration incomingIt;
                Connection connection;
                Enumeration incomingItLp;
                Concept upstreamConcept;

                vUpstreamConcepts = new Vector(30,10);
                incomingIt = concept.getIncomingConnectionRefs();
                while (incomingIt.hasMoreElements()) {
                        connection = (Connection) incomingIt.nextElement();
                        incomingItLp = connection.getFirstNodeRef().getIncomingConnectionRefs();
                        while (incomingItLp.hasMoreElements()) {
                                connection = (Connection) incomingItLp.nextElement();
                                upstreamConcept = (Concept) connection.getFirstNodeRef();
                                vUpstreamConcepts.add(upstreamConcept);
                        }
                }
                // Copies the Vector into a typed array, which is empty when the concept has no
                // incoming links.
                size = vUpstreamConcepts.size();
                upstreamConcepts = new Concept[size];
                for (int i=0; i < size; i++) {
                        upstreamConcepts[i] = (Concept) vUpstreamConcepts.elementAt(i);
                }
                return upstreamConcepts;
        }

        /**
         * Mirror of getUpstreamConcepts: it follows outgoing connections to a linking phrase, then
         * that phrase's outgoing connections to the downstream concepts. Duplicates are kept.
         */
        public Concept[] getDownstreamConcepts(Concept concept) {
                Vector vDowntreamConcepts=null;
                Concept[] downstreamConcepts=null;
                int size;
                Enumeration outgoingIt;
                Connection connection;
                Enumeration outgoingItLp;
                Concept downstreamConcept;

                vDowntreamConcepts = new Vector(30,10);
                outgoingIt = concept.getOutgoingConnectionRefs();
                while (outgoingIt.hasMoreElements()) {
                        connection = (Connection) outgoingIt.nextElement();
                        outgoingItLp = connection.getSecondNodeRef().getOutgoingConnectionRefs();
                        while (outgoingItLp.hasMoreElements()) {
                                connection = (Connection) outgoingItLp.nextElement();
                                downstreamConcept = (Concept) connection.getSecondNodeRef();
                                vDowntreamConcepts.add(downstreamConcept);
                        }
                }
                size = vDowntreamConcepts.size();
                downstreamConcepts = new Concept[size];
                for (int i=0; i < size; i++) {
                        downstreamConcepts[i] = (Concept) vDowntreamConcepts.elementAt(i);
                }
                return downstreamConcepts;
        }

	/**
	 * Numbers the concepts in the map's enumeration order, so index i is both the array slot and
	 * the ConceptInfo index. The array is sized by getNumConcepts, which must match the number of
	 * concepts enumerated.
	 */
	public void calculateIndexes(ConceptMap cmapRef) {
                Concept concept;
                ConceptInfo ciTmp;
                int i;
                int cIdsIndex;

		Enumeration iConcepts = cmapRef.getConceptRefs();
                ConceptInfo[] cIds = new ConceptInfo[cmapRef.getNumConcepts()];
                i = 0;
                while (iConcepts.hasMoreElements()) {
                        concept = (Concept) iConcepts.nextElement();
                        ciTmp = new ConceptInfo(concept, i);
                        cIds[i++] = ciTmp;
                        // Keyed by the concept itself, so concepts sharing a label keep their own entries.
                        _htConcepts.put(concept, ciTmp);
                }

                // Neighbour indexes are filled in a second pass, because a neighbour's index is
                // known only once every concept has an entry in _htConcepts.
                for (cIdsIndex=0; cIdsIndex < cIds.length; cIdsIndex++) {
                        ciTmp = cIds[cIdsIndex];
                        concept = ciTmp.getConceptRef();
                        ciTmp.setDownstreamIndexes(getDownstreamConceptsIndexes(concept));
                        ciTmp.setUpstreamIndexes(getUpstreamConceptsIndexes(concept));
                }

                _cInfos = cIds;
	}

	/**
	 * Joins the indexes with commas and no trailing separator: {3,0,5} gives "3,0,5". An empty
	 * array gives an empty string, which the encoding uses to mean "no neighbours".
	 */
	public String getEncodingForIndexes(int[] indexes) {
		StringBuffer sbTmp = new StringBuffer("");
			int index;
                        for (int i = 0; i < indexes.length; i++) {
                                index = indexes[i];
                                sbTmp.append(index);
				if (i != (indexes.length - 1)) {
                                        sbTmp.append(",");
				}
			}
		return sbTmp.toString();
	}

          /**
           * Turns each upstream concept into its index through _htConcepts, so calculateIndexes
           * must already have registered every concept. A neighbour outside the map has no entry,
           * and the getIndex call then fails.
           */
          public int[] getUpstreamConceptsIndexes(Concept concept) {
                Concept[] upstreamConcepts;
                String concept2Find = concept.getLabel();
                ConceptInfo ciTmp;
                int upstreamIndex;
                int i;
		upstreamConcepts = getUpstreamConcepts(concept);
                int[] upstreamConceptsIndexes = new int[upstreamConcepts.length];
                for (i=0; i < upstreamConcepts.length; i++) {
                        concept2Find = upstreamConcepts[i].getLabel();
                        ciTmp = (ConceptInfo) _htConcepts.get(upstreamConcepts[i]);
                        upstreamIndex = ciTmp.getIndex();
                        upstreamConceptsIndexes[i] = upstreamIndex;
                }
		return upstreamConceptsIndexes;
	}

          /**
           * Downstream counterpart of getUpstreamConceptsIndexes, with the same requirement that
           * every neighbour is already registered in _htConcepts.
           */
          public int[] getDownstreamConceptsIndexes(Concept concept) {
                Concept[] downstreamConcepts;
                String concept2Find = concept.getLabel();
                ConceptInfo ciTmp;
                int downstreamIndex;
                int i;
		downstreamConcepts = getDownstreamConcepts(concept);
                int[] downstreamConceptsIndexes = new int[downstreamConcepts.length];
                for (i=0; i < downstreamConcepts.length; i++) {
                        concept2Find = downstreamConcepts[i].getLabel();
                        ciTmp = (ConceptInfo) _htConcepts.get(downstreamConcepts[i]);
                        downstreamIndex = ciTmp.getIndex();
                        downstreamConceptsIndexes[i] = downstreamIndex;
                }
		return downstreamConceptsIndexes;
	}

	/**
	 * Unwraps the minimal Path objects into their Vectors, each ordered from startConcept up to a
	 * root. The result is empty when no root can be reached or the roots have not been computed.
	 */
	public Vector getShortestPaths(Concept startConcept) {
		Vector v1 = findMinPaths(startConcept);
		Vector realPaths = new Vector(v1.size());
		for (int i = 0; i < v1.size(); i++) {
			//cast to internal path Class
			Path path = (Path) v1.get(i);
			realPaths.add( path.getInternalVector() );
		}
		return realPaths;
	}

          /**
           * Replaces each reserved separator character with a space so that a label cannot break
           * the encoding: "a:b;c" becomes "a b c".
           */
          public String cleanUpConcept(String concept) {
                char[] cArray = concept.toCharArray();
                String currChar;
                for (int i = 0; i < cArray.length; i++) {
                        currChar = String.valueOf(cArray[i]);
                        if (INVALID_CHARS.indexOf(currChar) >= 0) {
                                cArray[i] = ' ';
                        }
                }
		return new String(cArray);
	}

          /**
           * Needs calculateIndexes to have run, which the constructor guarantees.
           */
          public int getConceptCount() {
		return _cInfos.length;
	}

         /**
          * Returns the concepts in index order, so position i matches index i in the encoding.
          */
         public Concept[] getConceptList(int algorithm) {
                int i;
		Concept[] concepts;
		concepts = new Concept[_cInfos.length];
		for (i =0; i < concepts.length; i++) {
			concepts[i] = _cInfos[i].getConceptRef();
		}
		return concepts;
	}

         /**
          * Builds one "upstream:index:downstream" string per concept, the same records as the
          * second section of the encoded map. For example, concept 2 with upstream {0} and
          * downstream {3,4} gives "0:2:3,4". The loop counter can serve as the index because
          * calculateIndexes stores each ConceptInfo at its own index.
          */
         public String[] getEncodedPropositions(int algorithm, final Concept[] rootConcepts) {
                ConceptInfo ciTmp;
                int upStreamConceptsIndexes[];
                int i;
                String encodingForIndexes;
                String upstreamConceptsIndexesData;
                int cInfosLength = _cInfos.length;
                String[] result = new String[cInfosLength];

		for (i=0; i < cInfosLength; i++) {
			ciTmp = _cInfos[i];
			upStreamConceptsIndexes = ciTmp.getUpstreamIndexes();
			encodingForIndexes = getEncodingForIndexes(upStreamConceptsIndexes);
			encodingForIndexes += ":";
			encodingForIndexes += i + ":";
			result[i] = encodingForIndexes;
			upstreamConceptsIndexesData = getEncodingForIndexes(ciTmp.getDownstreamIndexes());
			result[i] += upstreamConceptsIndexesData;
		}
                encodingForIndexes = null;
                upstreamConceptsIndexesData = null;
		return result;
	}

         public void addSelectedLinks(Object selectedLinks) {

	}

        /**
         * Computes the roots only if they are still null; the constructor normally fills them
         * already.
         */
        public Concept[] getRootConcepts() {
                if (_rootConcepts == null) {
                        _rootConcepts = findRootConcepts();
                }
		return _rootConcepts;
	}

	/**
	 * The empty string marks "not yet encoded". Any real encoding holds at least "##", so the map
	 * is encoded once per instance.
	 */
	private void encode() {
		if ("".equals(_encodedMap)) {
			_encodedMap = getEncodedMap(_conceptMap);
		}
	}

        /**
         * Runs a linear equals search over the cached roots. It returns false while the roots are
         * not computed, so a path search made then finds no roots.
         */
        private boolean isRootNode(Concept c) {
                boolean isRootNode_ = false;
                if (_rootConcepts != null) {
                        int i = 0;
                        while (!isRootNode_ && (i < _rootConcepts.length)) {
                               isRootNode_ = _rootConcepts[i].equals(c);
                               i++;
                        }
                }
                return isRootNode_;
        }
        /**
         * Recomputes the roots unconditionally from the current _cInfos.
         */
        private void updateRoots() {
                _rootConcepts = findRootConcepts();
        }

	/**
	 * Builds two sections, each ending in '#'. The first holds the cleaned labels separated by
	 * ';'. The second holds one "upstream:index:downstream" record per concept, also separated by
	 * ';'. For example, Dog (0) linked through a phrase to Animal (1) gives
	 * "Dog;Animal#:0:1;0:1:#". An empty map gives "##".
	 */
	private String getEncodedMap(ConceptMap cmapRef) {
		StringBuffer sbEncodedMap = new StringBuffer("");
		int i;
		String nomalizedConcept;
		Concept conceptTmp;
		ConceptInfo ciTmp;
		int index;
                String upstreamConceptsIndexesData;
                String downstreamConceptsIndexesData;

                calculateIndexes(cmapRef);
                if (_cInfos.length > 0) {
                        for (i =0; i < _cInfos.length; i++) {
			ciTmp = _cInfos[i];
			conceptTmp = ciTmp.getConceptRef();
			nomalizedConcept = cleanUpConcept( conceptTmp.getLabel() );
                        // A label that is blank after cleanup gets a placeholder, so every concept
                        // fills a non-empty field between the separators.
                        if ("".equals(nomalizedConcept.trim())) {
                                nomalizedConcept = CONCEPT_EMPTY_TEXT;
                        }
			sbEncodedMap.append(nomalizedConcept);
			sbEncodedMap.append(";");
		}
		// Turns the trailing ';' into the section terminator; the length check above ensures that
		// at least one ';' was appended.
		sbEncodedMap.setCharAt(sbEncodedMap.length() - 1, '#');
                        for (i =0; i < _cInfos.length; i++) {
			ciTmp = _cInfos[i];
			index = ciTmp.getIndex();
			upstreamConceptsIndexesData = getEncodingForIndexes(ciTmp.getUpstreamIndexes());
			downstreamConceptsIndexesData = getEncodingForIndexes(ciTmp.getDownstreamIndexes());
			sbEncodedMap.append( upstreamConceptsIndexesData  + ":" + index + ":" + downstreamConceptsIndexesData + ";");
		}
		// Same terminator swap for the record section, which also holds at least one record here.
		sbEncodedMap.setCharAt(sbEncodedMap.length() - 1, '#');
                } else {
                        sbEncodedMap.append("##");
                }
		return sbEncodedMap.toString();
	}

	/**
	 * Makes two passes over all the paths: the first finds the smallest size, the second keeps
	 * every path of that size. Sizes 3, 2 and 2 keep both size-2 paths. With no paths, minSize
	 * stays Integer.MAX_VALUE and the result is empty.
	 */
	private Vector findMinPaths(Concept concept) {
		Vector minPaths = null;
		int minSize = Integer.MAX_VALUE;
		Vector v1 = findAllPaths(concept);
		minPaths = new Vector();
		//we need to find the minimun size
		for (int i = 0; i < v1.size(); i++) {
			Path path = (Path) v1.get(i);
			if (path.getSize() < minSize) {
				minSize = path.getSize();
			}
		}

		for (int i = 0; i < v1.size(); i++) {
			Path path = (Path) v1.get(i);
			if (path.getSize() == minSize) {
				minPaths.add(path);
			}
		}
		return minPaths;

	}

	private Vector findAllPaths(Concept concept) {
		return findAllPaths(concept, new Vector());

	}

	/**
	 * Walks upstream through linking phrases until it reaches a root, and returns every route it
	 * finds. used holds the concepts already on the current chain. Each branch gets its own clone
	 * of it, so sibling branches don't block each other, while skipping concepts in used ends
	 * cycles. A branch that ends at a concept with no incoming links and no root returns nothing
	 * and is dropped.
	 */
	private Vector findAllPaths(Concept concept, Vector used) {
                //check if c is the root node
                if (isRootNode(concept)) {
                        // Base case: a root is a complete one-element path, and the search does
                        // not go past it.
                        Path path0 = new Path();
                        path0.add(concept);
                        Vector result = new Vector();
                        result.add(path0);
                        return result;
                }

                Vector result = new Vector();
                Enumeration incomingIt = concept.getIncomingConnectionRefs();
                while( incomingIt.hasMoreElements() ){
                        Connection connection = (Connection)incomingIt.nextElement();
                        LinkingPhrase linkingPhrase = (LinkingPhrase)connection.getFirstNodeRef();
                        Enumeration incomingItLp = linkingPhrase.getIncomingConnectionRefs();
                        while( incomingItLp.hasMoreElements() ) {
                                connection = (Connection)incomingItLp.nextElement();
                                Concept upstreamConcept = (Concept)connection.getFirstNodeRef();
                                //detect the loop
                                if (used.contains(upstreamConcept)) {
                                        continue;
                                }
                                Vector cIncomingClone = (Vector) used.clone();
                                cIncomingClone.add(concept);
                                Vector v1 = findAllPaths(upstreamConcept, cIncomingClone);
                                for (int i = 0; i < v1.size(); i++) {
                                        Path path = (Path) v1.elementAt(i);
                                        //append the current node
                                        path.add(concept);
                                        result.add(path);
                                }
                        }
                }
                return result;
	}
                   /**
                    * Prunes a copy of the index table in three stages: first it strips leaves,
                    * then everything reachable from concepts with no upstream links, then it
                    * breaks cycles. Whatever remains is returned as the roots, with the most
                    * downstream links first. The method returns null only when calculateIndexes
                    * has not run.
                    */
                   private Concept[] findRootConcepts() {
                        //1. detect o crear tree
                        if (_cInfos == null) {
                                return null;
                        }
                        int cInfosLength = _cInfos.length;
                        ConceptInfo[] cInfos = new ConceptInfo[cInfosLength];

                        // Works on clones, so the pruning below never changes the neighbour lists
                        // in _cInfos, which the encoding and later calls still read.
                        for (int i = 0; i < cInfosLength; i++) {
                                cInfos[i] = (ConceptInfo) _cInfos[i].clone();
                        }

                        //2. elimina y analiza hojas
                        //iteracion 1
                        removeLeaves(cInfos);
                        //2. elimina y analiza roots
                        //iteracion 2
                        boolean changed = true;
                        // A concept with no upstream links keeps its slot but loses everything
                        // reachable from it. The pass repeats while the last such concept handled
                        // in a pass reported a removal.
                        while (changed) {

                                changed = false;
                                for (int i = 0; i < cInfos.length; i++) {

                                        ConceptInfo ci = cInfos[i];
                                        if (ci == null) {
                                                continue;
                                        }
                                        int[] upstreamIndexes = ci.getUpstreamIndexes();
                                        boolean isRoot = upstreamIndexes == null || upstreamIndexes.length == 0;
                                        if (isRoot) {
                                                int index = ci.getIndex();
                                                int[] path = {index};
                                                changed = removeReachableConcepts(cInfos, index);
                                        }
                                }//for
                        }

                        // Removes one concept that still has both upstream and downstream links,
                        // then restarts the sweep. Upstream lists in the copies never shrink. For
                        // a cycle 0→1→2→0 with no other links, removing 0 also empties 2's
                        // downstream list; 1 is removed next, and 2 survives as that cycle's root.
                        boolean done = true;
                        while (done) {
                                done = false;
                                //Elimina loops
                                //Sino es root o leave
                                for (int i = 0; i < cInfosLength; i++) {
                                        if (done) {
                                                break;
                                        }
                                        ConceptInfo ci = cInfos[i];
                                        if (ci == null) {
                                                continue;
                                        }
                                        int[] downstreamIndexes = ci.getDownstreamIndexes();
                                        int[] upstreamIndexes = ci.getUpstreamIndexes();
                                        boolean hasParentsAndChildren = downstreamIndexes != null && downstreamIndexes.length > 0
                                                        && upstreamIndexes != null && upstreamIndexes.length > 0;
                                        if (hasParentsAndChildren) {
                                                //Caso  A -> B -> C -> A
                                                ci.setDownstreamIndexes(null);
                                                done = removeConcept(cInfos, ci.getIndex());
                                        }
                                }
                        }

                        //s?lo conceptos de interes
                        Vector conceptsOfInterest = new Vector();
                        for (int i = 0; i < cInfos.length; i++) {
                                ConceptInfo ci = cInfos[i];
                                if (ci == null) {
                                        continue;
                                }
                                // Each survivor is swapped for its original ConceptInfo, so the
                                // sort uses the full, unpruned downstream counts.
                                ci = _cInfos[ci.getIndex()];
                                if (ci != null) {
                                        conceptsOfInterest.add(ci);
                                }
                        }
                        //conceptos m?s importantes primero
                        Collections.sort(conceptsOfInterest, new Comparator() {

                                // Orders by downstream count with the largest first and null lists
                                // last. Collections.sort is stable, so ties keep their index
                                // order.
                                public int compare(Object o1, Object o2) {
                                        ConceptInfo ci1 = (ConceptInfo) o1;
                                        ConceptInfo ci2 = (ConceptInfo) o2;
                                        int[] l1 = ci1.getDownstreamIndexes();
                                        int[] l2 = ci2.getDownstreamIndexes();
                                        if (l1 == null || l2 == null) {
                                                if (l1 == null && l2 == null) {
                                                        return 0;
                                                } else if (l1 == null) {
                                                        return 1;
                                                } else if (l2 == null) {
                                                        return -1;
                                                }
                                        }
                                        if (l1.length > l2.length) {
                                                return -1;
                                        } else if (l1.length < l2.length) {
                                                return 1;
                                        } else if (l1.length == l2.length) {
                                                return 0;
                                        }
                                        return 0;
                                }
                        });

                        Concept[] rootConcepts = new Concept[conceptsOfInterest.size()];
                        for(int i = 0; i < rootConcepts.length; i++) {
                                rootConcepts[i] = ((ConceptInfo)conceptsOfInterest.get(i)).getConceptRef();
                        }
                        conceptsOfInterest = null;
                        return rootConcepts;
		}//end

	/**
	 * Removes concepts without downstream links, sweep after sweep, until a sweep removes nothing,
	 * so a chain 0→1→2 loses 2 and then 1. A leaf with no upstream links stays, because
	 * removeConcept leaves it in place and reports no change. That is how source concepts and
	 * isolated concepts survive as root candidates.
	 */
	private void removeLeaves(ConceptInfo[] cInfos) {
		//iteramos hasta que todo sea raiz
		int cInfosLength = cInfos.length;
		boolean done = true;
		while (done) {
			done = false;
			//iteramos
			for (int i = 0; i < cInfosLength; i++) {
				ConceptInfo ci = cInfos[i];
				if (ci == null) {
					continue;
				}
				if (isLeafConcept(ci)) {
					done |= removeConcept(cInfos, ci.getIndex());
				}
			}
		}
	}
        /**
         * A concept counts as a leaf when its downstream list is null, as it is after
         * removeConcept, or empty.
         */
        private boolean isLeafConcept(ConceptInfo ci) {
                int[] downStreamIndexes = ci.getDownstreamIndexes();
                return downStreamIndexes == null || downStreamIndexes.length == 0;
        }
        /**
         * Starts a depth-first removal from index, with an empty chain of visited records.
         */
        private boolean removeReachableConcepts(ConceptInfo[] cInfos, int index) {
                Vector v = new Vector();
                int[] path = {index};
                boolean removed = removeReachableConcepts(cInfos, index, path, v);
                v = null;
                return removed;
        }

        /**
         * Removes every concept reachable downstream from index, deepest first, but keeps index
         * itself. v holds the records on the current chain and is cloned for each child, so a
         * cycle ends the descent while a concept reached by two routes is still visited through
         * both. The loop walks the array it captured at entry, and removeConcept installs new
         * arrays, so removals during the loop leave that array as it was.
         */
        private boolean removeReachableConcepts(ConceptInfo[] cInfos, int index, int[] path, Vector v) {
                boolean changed = false;
                if (cInfos == null) {
                        return changed;
                }
                ConceptInfo tmp = cInfos[index];
                if (tmp == null) {
                        return changed;
                }
                if (v.contains(tmp)) {
                        //already visited on this path
                        return changed;
                }
                int[] downstreamIndexes = tmp.getDownstreamIndexes();
                if (downstreamIndexes == null) {
                        return changed;
                }

                ConceptInfo current = tmp;
                for (int i = 0; i < downstreamIndexes.length; i++) {
                        tmp = cInfos[downstreamIndexes[i]];
                        if (tmp == null) {
                                continue;
                        }
                        int index2Remove = tmp.getIndex();

                        Vector clonedVector = (Vector) v.clone();
                        clonedVector.add(current);
                        changed = removeReachableConcepts(cInfos, index2Remove, path, clonedVector)
                                        | removeConcept(cInfos, index2Remove);
                        clonedVector = null;
                        tmp = null;
                }

                return changed;
        }


        /**
         * Detaches index from the copied graph: it clears the concept's downstream list and drops
         * index from each upstream neighbour's downstream list. The slot is nulled, and true
         * returned, only when the concept has at least one upstream neighbour. A concept with none
         * stays in place with a null downstream list and the method returns false, which keeps
         * sources from being deleted and lets the calling loops stop.
         */
        private boolean removeConcept(ConceptInfo[] cInfos, int index) {
                //Elimina el nodo
                ConceptInfo ci = cInfos[index];
                if (ci == null) {
                        return false;
                }
                ci.setDownstreamIndexes(null);
                int[] upstreamIndexes = ci.getUpstreamIndexes();
                if (upstreamIndexes == null) {
                        return false;
                }
                for (int i = 0; i < upstreamIndexes.length; i++) {
                        ConceptInfo ci2 = cInfos[upstreamIndexes[i]];
                        if (ci2 == null) {
                                continue;
                        }
                        int[] downstreamIndexes = ci2.getDownstreamIndexes();
                        if (downstreamIndexes == null) {
                                continue;
                        }
                        downstreamIndexes = removeElement(downstreamIndexes, index);
                        ci2.setDownstreamIndexes(downstreamIndexes);
                }
                boolean changed = false;
                if (upstreamIndexes.length > 0) {
                        cInfos[index] = null;
                        changed = true;
                }
                return changed;
        }

        /**
         * Returns a new array without any occurrence of value, counting first so that the copy is
         * sized exactly. {1,3,1,4} without 1 gives {3,4}, and the input array is not changed.
         */
        private int[] removeElement(int[] list, int value) {
                if (list == null) {
                        return null;
                }
                //simple removal algorithm
                int size = 0;
                for (int i = 0; i < list.length; i++) {
                        int x = list[i];
                        if (x == value) {
                                continue;
                        }
                        size++;
                }
                int[] copy = new int[size];
                size = 0;
                for (int i = 0; i < list.length; i++) {
                        int x = list[i];
                        if (x == value) {
                                continue;
                        }
                        copy[size] = x;
                        size++;
                }
                return copy;
        }

        private static boolean containsElement(int[] list, int value) {
                if (list == null) {
                        return false;
                }
                boolean contained = false;
                for (int i = 0; i < list.length && !contained; i++) {
                        int x = list[i];
                        contained = x == value;
                }
                return contained;
        }

////a a partir de aqu? privadas
        private Concept[] _rootConcepts=null;
	/**
	 * Holds the empty string until encode has built the encoding.
	 */
	private String _encodedMap="";
        private ConceptMap _conceptMap;
	/**
	 * Maps each Concept to its ConceptInfo. calculateIndexes fills it, and it turns neighbour
	 * concepts into indexes.
	 */
	private Hashtable _htConcepts=new Hashtable(50);


        /**
         * Index table: slot i holds the ConceptInfo with index i, in the map's enumeration order.
         */
        private ConceptInfo[] _cInfos;
	/**
	 * Characters that delimit fields in the encoding, so cleanUpConcept removes them from labels.
	 */
	private static final String INVALID_CHARS="#;:\n";
        /**
         * Placeholder written in place of a label that is blank after cleanup.
         */
        protected static final String CONCEPT_EMPTY_TEXT="????";
        /**
         * Per-concept record of the concept's own index and its neighbours' indexes. The root
         * search prunes clones of these records, not the ones held in _cInfos.
         */
        private class ConceptInfo {

        ConceptInfo(Concept concept, int index) {
                _conceptRef = concept;
                _conceptIndex = index;
        }
	void setDuplicated(boolean flag){
		_duplicatedLabel = flag;
	}
	boolean isDuplicated(){
		return _duplicatedLabel;
	}
	int getIndex(){
		return _conceptIndex;
	}
	void setUpstreamIndexes(int[] u){
		_upstreamIndexes = u;
	}
	void setDownstreamIndexes(int[] d){
		_downstreamIndexes = d;
	}
	Concept getConceptRef(){
		return _conceptRef;
	}
	int[] getUpstreamIndexes(){
		return _upstreamIndexes;
	}
	int[] getDownstreamIndexes(){
		return _downstreamIndexes;
	}
	/**
	 * Copies both index arrays so that the clone can be pruned without touching this record; a
	 * null array stays null in the clone.
	 */
	protected Object clone() {
		int[] oldDown,newDown;
		int[] oldUp,newUp;
		int size;

		ConceptInfo ci2 = new ConceptInfo(_conceptRef,_conceptIndex);

		oldDown = _downstreamIndexes;
		if(oldDown!= null) {
			size=oldDown.length;
			newDown = new int[size];
			System.arraycopy(oldDown,0,newDown,0,size);
			ci2.setDownstreamIndexes(newDown);
		}
		oldUp = _upstreamIndexes;
		if(oldUp != null) {
			size=oldUp.length;
			newUp = new int[size];
			System.arraycopy(oldUp,0,newUp,0,size);
			ci2.setUpstreamIndexes(newUp);
		}
		return ci2;
	}
        Concept _conceptRef;
        int _conceptIndex;
        int[] _downstreamIndexes=null;
        int[] _upstreamIndexes=null;
        boolean _duplicatedLabel=false;
}//#c
     /**
      * Ordered list of concepts built from the root outward. add prepends, so the finished vector
      * starts at the concept the search began from.
      */
     private class Path {

		void add(Concept concept) {
                        _pathVector.add(0, concept);
		}

		int getSize() {
			return _pathVector.size();
		}

		Vector getInternalVector() {
			return _pathVector;
		}

                Vector _pathVector=new Vector();

	}//#c
}//#cl
