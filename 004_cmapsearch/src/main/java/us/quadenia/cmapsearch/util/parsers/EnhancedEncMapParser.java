package us.quadenia.cmapsearch.util.parsers;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class parsers the CmapTools enc file to get the different variables
 * lists.
 */
public class EnhancedEncMapParser {
	public static final String SECTION_SEP = "#";
	public static final String SECTION_BEGIN = "[";
	public static final String SECTION_END = "]";

	public static final String CONCEPT_SEP = ";";

	/**
	 * CONC_LP_IDX_SEP and PATH_INDEX_SEP share ",", and CONC_IDX_REL_SEP and PATH_SEP share "|",
	 * so changing one of a pair changes only the code that uses that name.
	 */
	public static final String CONC_REL_SEP = "^";
	public static final String CONC_LP_IDX_SEP = ",";
	public static final String CONC_IDX_REL_SEP = "|";
	public static final String LP_LP_IDX_SEP = ":";

	public static final String PATH_INDEX_SEP = ",";
	public static final String PATH_SEP = "|";

	/**
	 * Characters the encoding uses as separators, plus tab and line breaks. A label holding one of
	 * them would be split at that character when the map is tokenized.
	 */
	public static final String INVALID_CHARS = "\r\t\n^,;:#[]";

	public static final String SECTION_NAME_MAP_NAME = "MapName";
	public static final String SECTION_NAME_CONCEPTS = "Concepts";
	public static final String SECTION_NAME_LPHRASES = "LinkingPhrases";
	public static final String SECTION_NAME_ROOT_CONCS = "RootConcepts";
	public static final String SECTION_NAME_RELATIONS = "Relations";
	public static final String SECTION_NAME_SHORT_PATHS = "ShortestPaths";
	public static final String SECTION_NAME_SEL_CONCS = "SelectedConcepts";
	public static final String SECTION_NAME_VERSION = "Version";

	public static final String EMPTY_LABEL_TEXT = "<empty>";

	public static final String ENCODER_VERSION = "1.1";

	private String _encodedMap;

	public EnhancedEncMapParser(String encodedMap) {
		this._encodedMap = encodedMap;
		// All parsing happens here, so malformed input surfaces as an exception from the
		// constructor. Accessors for sections absent from the input return null.
		parse();
	}

	/**
	 * Returns the index of the given concept.
	 *
	 * @param concept
	 *            The name of the concept to retrieve. It is case sensitive.
	 * @return The index of the concept with the given name. -1 if a concept
	 *         with such name is not found.
	 */
	public int getConceptIndex(String concept) {
		if (_concepts == null) {
			return -1;
		}
		int index = -1;
		for (int i = 0; i < _concepts.length && index == -1; i++) {
			// The loop stops at the first match, so duplicate labels resolve to the lowest index.
			if (_concepts[i].equals(concept)) {
				index = i;
			}
		}
		return index;
	}

	public String[] getHighlightedConcepts() {
		// Null when the map had no SelectedConcepts section.
		return getConcepts(_selectedConceptsIndexes);
	}

	/**
	 * Returns the concept names of the concepts that have the larges number of
	 * downstream relations (concepts).
	 *
	 */
	public String[] getConceptsWithMoreDownstreamConcepts() {
		int[] indexes = getConceptsWithMoreDownstreamConceptsIndexes();
		return getConcepts(indexes);
	}

	/**
	 * Returns the concept names of the concepts that have the larges number of
	 * upstream relations (concepts).
	 *
	 */
	public String[] getConceptsWithMoreUpstreamConcepts() {
		int[] indexes = getConceptsWithMoreUpstreamConceptsIndexes();
		return getConcepts(indexes);
	}

	/**
	 * Returns the index of the concepts that have the larges number of upstream
	 * relations (concepts).
	 *
	 */
	public int[] getConceptsWithMoreUpstreamConceptsIndexes() {
		return getConceptsWithMoreUpstreamConceptsIndexes(1);
	}

	/**
	 * Returns the index of the concepts that have the larges number of
	 * downstream relations (concepts).
	 *
	 */
	public int[] getConceptsWithMoreDownstreamConceptsIndexes() {
		return getConceptsWithMoreDownstreamConceptsIndexes(1);
	}

	/**
	 * Returns the concept names of the upstream concepts of the given concept.
	 *
	 * @param index
	 *            The index of the texts.
	 * @return The names of the upstream concepts. Null if the given index is
	 *         out of range.
	 */
	public String[] getUpstreamConcepts(int index) {
		int[] indexes = getUpstreamConceptsIndexes(index);
		return getConcepts(indexes);
	}

	/**
	 * Returns the concept names of the downstream concepts of the given
	 * concept.
	 *
	 * @param index
	 *            The index of the texts.
	 * @return The names of the downstream concepts. Null if the given index is
	 *         out of range.
	 */
	public String[] getDownstreamConcepts(int index) {
		int[] indexes = getDownstreamConceptsIndexes(index);
		return getConcepts(indexes);
	}

	/**
	 * Returns the indexes of the upstream concepts of the given concept.
	 *
	 * @param index
	 *            The index of the texts.
	 * @return The indexes of the upstream concepts. Null if the given index is
	 *         out of range.
	 */
	public int[] getUpstreamConceptsIndexes(int index) {
		if (index < 0 || _concepts == null || index > _concepts.length - 1) {
			return null;
		}
		// _concRelations[i] is taken to describe concept i, so the Relations section must list one
		// entry per concept in the same order. The range check is made against _concepts only.
		ConceptRelationInfo cInfo = _concRelations[index];
		return cInfo.getUpstreamConceptsIndexes();
	}

	/**
	 * Returns the indexes of the downstream concepts of the given concept.
	 *
	 * @param index
	 *            The index of the texts.
	 * @return The indexes of the downstream concepts. Null if the given index
	 *         is out of range.
	 */
	public int[] getDownstreamConceptsIndexes(int index) {
		if (index < 0 || _concepts == null || index > _concepts.length - 1) {
			return null;
		}
		ConceptRelationInfo cInfo = _concRelations[index];
		return cInfo.getDownstreamConceptsIndexes();
	}

	/**
	 * Returns the index of the root concept.
	 *
	 * @return the index of the root concept.
	 */
	public int getRootConceptIndex() {
		if (_rootConceptsIndexes != null && _rootConceptsIndexes.length > 0) {
			// Only the first listed root is used when several are given.
			return _rootConceptsIndexes[0];
		}
		return -1;
	}

	/**
	 * Returns the name of the root concept.
	 *
	 * @return the name of the root concept.
	 */
	public String getRootConcept() {
		int index = getRootConceptIndex();
		if (index < 0) {
			return null;
		}
		return _concepts[index];
	}

	/**
	 * Returns the indexes of the concept maps root concepts.
	 *
	 * @return the indexes of the concept maps roots.
	 */
	public int[] getRootConceptsIndexes() {
		return this._rootConceptsIndexes;
	}

	/**
	 * Returns the names of the concepts maps roots.
	 *
	 * @return the names of the concepts maps roots.
	 */
	public String[] getRootConcepts() {
		int[] indexes = getRootConceptsIndexes();
		return getConcepts(indexes);
	}

	/**
	 * Returns the shortest path to the root from the given concept.
	 *
	 * @param index
	 *            The index of the concept that will used as starting point.
	 * @return The concept names of the path to the root. Null if the given index is
	 *         out of range.
	 */
	public String[] getShortestPathToRoot(int index) {
		int[] indexes = getShortestIndexesToRoot(index);
		return getConcepts(indexes);
	}

	public int[] getShortestIndexesToRoot(int index) {
		Vector paths = getShortestPathsToRoot(index);
		if (paths == null || paths.isEmpty()) {
			return null;
		}
		// Only the first stored path is returned. A concept with no recorded paths gives null.
		return (int[]) paths.get(0);
	}

	public Vector getShortestPathsToRoot(int index) {
		if ((index < 0) || (index >= _concepts.length)) {
			return null;
		}
		// Returns the stored Vector itself, so changes made by the caller alter this parser's
		// state.
		return _concRelations[index].getShortestPaths();
	}

	/**
	 * Returns the names of the concepts that have more upstream relations.
	 *
	 * @param number
	 *            The number of concepts to return.
	 * @return The concepts names of the concepts with more upstream concepts.
	 */
	public String[] getConceptsWithMoreUpstreamConcepts(int number) {
		int[] indexes = getConceptsWithMoreUpstreamConceptsIndexes(number);
		return getConcepts(indexes);
	}

	/**
	 * Returns the names of the concepts that have more downstream relations.
	 *
	 * @param number
	 *            The number of concepts to return.
	 * @return The concepts names of the concepts with more downstream concepts.
	 */
	public String[] getConceptsWithMoreDownstreamConcepts(int number) {
		int[] indexes = getConceptsWithMoreDownstreamConceptsIndexes(number);
		return getConcepts(indexes);
	}

	/**
	 * Returns the index of the concepts that have more downstream concepts.
	 *
	 * @param number
	 *            The number of items to return.
	 * @return The indexes of the concepts that have more downstream concepts.
	 *         The concept with more downstream concepts is Concept[0].
	 */
	public int[] getConceptsWithMoreDownstreamConceptsIndexes(int number) {
		// Root concepts are left out of this ranking, while the upstream ranking below includes
		// them.
		boolean includeRoots = false;
		if (_concRelations == null) {
			return null;
		}
		SmallLinkedList list = new SmallLinkedList();
		for (int i = 0; i < _concRelations.length; i++) {
			int value = _concRelations[i].getNumDownstreamConcepts();
			if (contains(_rootConceptsIndexes, i)) {
				if (includeRoots) {
					list.insert(i, value);
				}
			} else {
				list.insert(i, value);
			}
		}

		// Vector rejects a negative capacity, so a negative number throws IllegalArgumentException
		// here.
		Vector vector = new Vector(number, number);
		SmallLinkedList.SmallNode nodeAux = list._head;
		int index;
		int lastValueUsed = -1;
		int counter = 0;
		int value;
		// The limit counts distinct values, not concepts. With downstream counts 5, 5, 3, 2 and
		// number 2, the result holds the two concepts with 5 and the one with 3. The first node of
		// a third value pushes counter past number, so it is not added and the loop ends. A number
		// of 0 gives an empty array.
		while (counter <= number && nodeAux != null) {
			index = nodeAux._index;
			value = nodeAux._value;
			if (value != lastValueUsed) {
				lastValueUsed = value;
				counter++;
			}
			if (counter <= number) {
				vector.add(new Integer(index));
				nodeAux = nodeAux._next;
			}
		}
		int[] result = new int[vector.size()];
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				result[i] = ((Integer) vector.elementAt(i)).intValue();
			}
		}
		return result;
	}

	/**
	 * Returns the index of the concepts that have more upstream concepts.
	 *
	 * @param number
	 *            The number of items to return.
	 * @return The indexes of the concepts that have more upstream concepts. The
	 *         concept with more upstream concepts is Concept[0].
	 */
	public int[] getConceptsWithMoreUpstreamConceptsIndexes(int number) {
		if (_concRelations == null) {
			return null;
		}
		SmallLinkedList list = new SmallLinkedList();
		for (int i = 0; i < _concRelations.length; i++) {
			int value = _concRelations[i].getNumUpstreamConcepts();
			list.insert(i, value);
		}

		Vector vector = new Vector(number, number);
		SmallLinkedList.SmallNode nodeAux = list._head;
		int index;
		int lastValueUsed = -1;
		int counter = 0;
		int value;
		// Same distinct-value limit as the downstream ranking: number is the count of different
		// upstream totals kept, and ties at a kept value are all returned.
		while (counter <= number && nodeAux != null) {
			index = nodeAux._index;
			value = nodeAux._value;
			if (value != lastValueUsed) {
				lastValueUsed = value;
				counter++;
			}
			if (counter <= number) {
				vector.add(new Integer(index));
				nodeAux = nodeAux._next;
			}
		}
		int[] result = new int[vector.size()];
		if (result != null) {
			for (int i = 0; i < result.length; i++) {
				result[i] = ((Integer) vector.elementAt(i)).intValue();
			}
		}
		return result;
	}

	/**
	 * Returns the names of the concepts with the indexes passed as parameters.
	 *
	 * @param indexes
	 *            The indexes of the concepts.
	 * @return The names of the concepts of the indexes passed as parameters.
	 *         Null if the given indexes are null.
	 */
	public String[] getConcepts(int[] indexes) {
		String[] result = null;
		if (indexes != null) {
			result = new String[indexes.length];
			for (int i = 0; i < result.length; i++) {
				// Every index must lie within _concepts, or the array access throws.
				result[i] = _concepts[indexes[i]];
			}
		}
		return result;
	}

	/**
	 * Return the names of the concepts of the given map.
	 *
	 * @return the names of the concepts of the given map ordered as they appear
	 *         in the array.
	 */
	public String[] getConcepts() {
		return _concepts;
	}

	/**
	 * Returns the concept name for the concept identified by the given index.
	 *
	 * @param index
	 *            The index of the concept to return.
	 * @return The concept name corresponding to the given index. Null if the
	 *         index is out of range.
	 */
	public String getConcept(int index) {
		if (index < 0 || _concepts == null || index > _concepts.length - 1) {
			return null;
		}
		return _concepts[index];
	}

	/**
	 * Returns the names of the linking phrases.
	 *
	 * @return the names of the linking phrases.
	 */
	public String[] getLinkingPhrases() {
		return _lPhrases;
	}

	/**
	 * Returns the linking phrase for the linking phrase identified by the given
	 * index.
	 *
	 * @param index
	 *            The index of the linking phrase to return.
	 * @return The linking phrase corresponding to the given index. Null if the
	 *         index is out of range.
	 */
	public String getLinkingPhrase(int index) {
		if (index < 0 || _lPhrases == null || index > _lPhrases.length - 1) {
			return null;
		}
		return _lPhrases[index];
	}

	/**
	 * Returns a string representing the given enc map.
	 *
	 * @return the string representing the map.
	 */
	public String getOldEncodedVersion() {
		String aux;
		String[] concepts = getConcepts();
		if (concepts == null) {
			return null;
		}
		// Builds "concepts#relations#". The concept labels are joined by ";", followed per concept
		// by "upstream:i:downstream" with the indexes joined by ",". For concept A with downstream
		// B this gives "A;B#:0:1;0:1:#". Linking phrases are not written.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < concepts.length; i++) {
			if (i != 0) {
				sb.append(CONCEPT_SEP);
			}
			sb.append(concepts[i]);
		}
		sb.append(SECTION_SEP);
		for (int i = 0; i < concepts.length; i++) {
			if (i != 0) {
				sb.append(CONCEPT_SEP);
			}
			ConceptRelationInfo cri = _concRelations[i];
			int[] indexes = cri.getUpstreamConceptsIndexes();
			for (int j = 0; indexes != null && j < indexes.length; j++) {
				if (j != 0) {
					sb.append(CONC_LP_IDX_SEP);
				}
				sb.append(indexes[j]);
			}
			// The concept's own index sits between two ":" even when both of its lists are empty.
			sb.append(LP_LP_IDX_SEP + i + LP_LP_IDX_SEP);
			indexes = cri.getDownstreamConceptsIndexes();
			for (int j = 0; indexes != null && j < indexes.length; j++) {
				if (j != 0) {
					sb.append(CONC_LP_IDX_SEP);
				}
				sb.append(indexes[j]);
			}
		}
		sb.append(SECTION_SEP);
		aux = sb.toString();
		return aux;
	}

	/**
	 * Returns the name of the map.
	 *
	 * @return the name of the map.
	 */
	public String getMapName() {
		return _mapName;
	}

	/**
	 * Returns the relation info of the map.
	 *
	 * @return the relation info of the map.
	 */
	public ConceptRelationInfo[] getRelations() {
		return _concRelations;
	}

	/**
	 * Converts the given ENC CMap into an XML representation.
	 *
	 * @return The XML representation for the given ENC CMap.
	 */
	public String convertToXml() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n");
		sb.append("<encodedmap version=\"3.0\">");
		sb.append("<mapTitle>" + escapeForXml(getMapName()) + "</mapTitle>");

		// XML of the Concepts.
		sb.append("<conceptList>");
		if (_concepts != null) {
			for (int i = 0; i < _concepts.length; i++) {
				String label = escapeForXml(_concepts[i]);
				sb.append("<concept label=\"" + label + "\" id=\"" + i
						+ "\" />");
			}
		}
		sb.append("</conceptList>");

		// XML of the Linking Phrases
		sb.append("<linkingPhraseList>");
		if (_lPhrases != null) {
			for (int i = 0; i < _lPhrases.length; i++) {
				String label = escapeForXml(_lPhrases[i]);
				sb.append("<linkingPhrase label=\"" + label + "\" id=\"" + i
						+ "\" />");
			}
		}
		sb.append("</linkingPhraseList>");

		// XML of the Relations among Concepts
		sb.append("<relationList>");
		if (_concRelations != null) {
			for (int i = 0; i < _concRelations.length; i++) {
				ConceptRelationInfo cri = _concRelations[i];
				// The from ID is the same as the ID of the Concept that owns
				// the ConceptInfo
				int fromID = i;
				// Only downstream relations are written, so each link appears once, as seen from
				// its source concept.
				Relation[] rels = cri._downstreamRelations;
				for (int j = 0; rels != null && j < rels.length; j++) {
					Relation rel = rels[j];
					int toID = rel.getConceptIndex();
					int lpID = rel.getLinkingPhraseIndex();
					sb.append("<rel fromID=\"" + fromID + "\" toID=\"" + toID
							+ "\" lpID=\"" + lpID + "\" />");
				}
			}
		}
		sb.append("</relationList>");

		sb.append("</encodedmap>");
		return sb.toString();
	}

	/**
	 * This method does all the parsing of the encoded map.
	 */
	private void parse() {
		// Sections are handled in the order they appear, so a ShortestPaths section must come
		// after the Relations section, because it writes into the ConceptRelationInfo objects that
		// Relations creates. A repeated section replaces the earlier result, except ShortestPaths,
		// whose paths are appended to the existing vectors.
		Vector sects = getSections();
		for (int i = 0; i < sects.size(); i++) {
			SectionDescriptor sd = (SectionDescriptor) sects.get(i);
			parseSection(sd);
		}
	}

	/**
	 * Generates a vector of section descriptors. One item for each map section.
	 *
	 * @return a vector of section descriptors. One item for each map section.
	 */
	private Vector getSections() {
		Vector sections = new Vector(7);
		StringTokenizer st = new StringTokenizer(this._encodedMap,
				EnhancedEncMapParser.SECTION_SEP);
		while (st.hasMoreTokens()) {
			String sect = st.nextToken();

			// A section reads name[body], so "Concepts[A;B]" gives the name "Concepts" and the
			// body "A;B". The last character is dropped as the closing bracket whatever it is, and
			// tokens without "[" are ignored. StringTokenizer skips empty tokens, so a leading,
			// trailing or doubled "#" creates no section.
			int idx = sect.indexOf(SECTION_BEGIN);
			if (idx >= 0) {
				String name = sect.substring(0, idx);
				String body = sect
						.substring(idx + 1, sect.length() - 1);
				SectionDescriptor sd = new SectionDescriptor(name, body);
				sections.add(sd);
			}
		}
		return sections;
	}

	/**
	 * Identifies which section it is parsing and invoque the correct method.
	 *
	 * @param sd
	 *            the descriptor of the section to parse.
	 */
	private void parseSection(SectionDescriptor sd) {
		String sName = sd.getName();
		String sBody = sd.getBody();
		// Names are compared case-sensitively, and a Version section or any unknown name is
		// skipped.
		if (sName.equals(SECTION_NAME_MAP_NAME))
			processMapName(sBody);
		else if (sName.equals(SECTION_NAME_CONCEPTS))
			processConcepts(sBody);
		else if (sName.equals(SECTION_NAME_LPHRASES))
			processLinkingPhrases(sBody);
		else if (sName.equals(SECTION_NAME_RELATIONS))
			processRelations(sBody);
		else if (sName.equals(SECTION_NAME_ROOT_CONCS))
			processRoots(sBody);
		else if (sName.equals(SECTION_NAME_SHORT_PATHS))
			processShortestPaths(sBody);
		else if (sName.equals(SECTION_NAME_SEL_CONCS))
			processSelectedConcepts(sBody);
	}

	private void processSelectedConcepts(String selConcs) {
		// Entries are comma-separated integers. A non-numeric entry throws NumberFormatException
		// out of the constructor, and an empty body gives an empty array.
		StringTokenizer st = new StringTokenizer(selConcs, PATH_INDEX_SEP);
		int size = st.countTokens();
		int[] indexes = new int[size];
		int index = 0;
		int aux;
		while (st.hasMoreTokens()) {
			aux = Integer.parseInt(st.nextToken());
			indexes[index++] = aux;
		}
		this._selectedConceptsIndexes = indexes;
	}

	/**
	 * Receives the map name and process it. Assigns the correct value in the
	 * corresponding variables.
	 *
	 * @param name
	 *            the map name.
	 */
	private void processMapName(String name) {
		if (name == null) {
			name = "";
		}
		_mapName = name;
	}

	/**
	 * Receives the concepts list and process it. Assigns the correct value in
	 * the corresponding variables .
	 *
	 * @param concs
	 *            the concepts list.
	 */
	private void processConcepts(String concs) {
		// StringTokenizer drops empty labels between doubled ";", so the position of each
		// remaining label is its concept index.
		StringTokenizer st = new StringTokenizer(concs, CONCEPT_SEP);
		int size = st.countTokens();
		String[] concArr = new String[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			concArr[index++] = st.nextToken();
		}
		_concepts = concArr;
	}

	/**
	 * Receives the linking phrases list and process it. Assigns the correct
	 * value in the corresponding variables .
	 *
	 * @param lphrases the linking phrases list.
	 */
	private void processLinkingPhrases(String lphrases) {
		StringTokenizer st = new StringTokenizer(lphrases, CONCEPT_SEP);
		int size = st.countTokens();
		String[] lpArr = new String[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			lpArr[index++] = st.nextToken();
		}
		_lPhrases = lpArr;
	}

	/**
	 * Receives the roots list and process it. Assigns the correct value in the
	 * corresponding variables .
	 *
	 * @param roots the roots list.
	 */
	private void processRoots(String roots) {
		// Same format as the selected concepts: comma-separated integers, empty body gives an
		// empty array, and a non-numeric entry throws NumberFormatException.
		StringTokenizer st = new StringTokenizer(roots, PATH_INDEX_SEP);
		int size = st.countTokens();
		int[] rootIndexes = new int[size];
		int index = 0;
		while (st.hasMoreTokens()) {
			rootIndexes[index++] = Integer.parseInt(st.nextToken());
		}
		_rootConceptsIndexes = rootIndexes;
	}

	/**
	 * Receives the relations list and process it. Assigns the correct value in the
	 * corresponding variables .
	 *
	 * @param relations the relations list.
	 */
	private void processRelations(String relations) {
		StringTokenizer st = new StringTokenizer(relations,
				EnhancedEncMapParser.CONCEPT_SEP);
		int size = st.countTokens();
		int index = 0;
		ConceptRelationInfo[] relationsArr = new ConceptRelationInfo[size];
		while (st.hasMoreTokens()) {
			relationsArr[index++] = new ConceptRelationInfo(st.nextToken());
		}
		_concRelations = relationsArr;
	}

	/**
	 * Receives the shortest paths list and process it. Assigns the correct
	 * value in the corresponding variables .
	 *
	 * @param sPaths the shortest paths list.
	 */
	private void processShortestPaths(String sPaths) {
		if (sPaths == null) {
			return;
		}
		// The n-th ";" entry belongs to concept n. Within an entry, "|" separates alternative
		// paths and "," separates the concept indexes of one path. So "0,2|0,3;1" gives concept 0
		// the paths [0,2] and [0,3], and gives concept 1 the path [1]. Doubled ";" produce no
		// token and so do not advance index.
		StringTokenizer st = new StringTokenizer(sPaths, CONCEPT_SEP);
		int index = 0;
		while (st.hasMoreTokens()) {
			String concPaths = st.nextToken();
			StringTokenizer currPathST = new StringTokenizer(concPaths,
					PATH_SEP);
			while (currPathST.hasMoreTokens()) {
				String currPath = currPathST.nextToken();
				StringTokenizer pathST = new StringTokenizer(currPath,
						PATH_INDEX_SEP);
				int[] indexes = new int[pathST.countTokens()];
				int i = 0;
				while (pathST.hasMoreTokens()) {
					indexes[i++] = Integer.parseInt(pathST.nextToken());
				}
				// Needs _concRelations to already hold at least as many entries as there are ";"
				// entries here.
				_concRelations[index].getShortestPaths().add(
						indexes);
			}
			index++;
		}
	}

	/**
	 * This utility method checks if the given array contains the given element.
	 *
	 * @param arr
	 *            the array of integers
	 * @param elem
	 *            the integer to find inside the array.
	 * @return true if the element is inside the array and false otherwise.
	 */
	private boolean contains(int[] arr, int elem) {
		if (arr == null) {
			return false;
		}
		boolean contained = false;
		for (int i = 0; i < arr.length && !contained; i++) {
			contained = (arr[i] == elem);
		}
		return contained;
	}

	private String escapeForXml(String str) {
		if (str == null) {
			return null;
		}
		// The order of the replaceALl methods is very important. Because the
		// replacement of & is going to add another &.
		str = str.replaceAll("&", "&amp;");
		str = str.replaceAll("<", "&lt;");
		// The "&" replacement must run first, as the comment above says, because each later
		// replacement inserts a new "&".
		str = str.replaceAll(">", "&gt;");
		str = str.replaceAll("'", "&apos;");
		str = str.replaceAll("\"", "&quot;");
		return str;
	}

	class SectionDescriptor {
		public SectionDescriptor(String sectName, String sectBody) {
			_sectionName = sectName;
			_sectionBody = sectBody;
		}

		public String getName() {
			return _sectionName;
		}

		public String getBody() {
			return _sectionBody;
		}

		private String _sectionName = "";
		private String _sectionBody = "";
	}

	public class ConceptRelationInfo {
		ConceptRelationInfo(String encodedRel) {
			parseRelationInfo(encodedRel);
			_shortestPahtsToRoot = new Vector();
		}

		protected void parseRelationInfo(String encRel) {
			String aux;

			int index;
			// An entry has the form "upstream|downstream", each side a "^"-separated list of
			// "concept,linkingPhrase" pairs. For example, "3,1^4,0|5,2" gives upstream (3,1),(4,0)
			// and downstream (5,2). A leading "|" means no upstream relations and a trailing one
			// means no downstream relations, and that side's array then stays null.
			if ((index = encRel.indexOf("|")) != 0) {
				aux = encRel.substring(0, index);
				parseUpstreamRelations(aux);
			}

			// The last "|" is used here and the first one above, so any text between two "|" is
			// read by neither side.
			if ((index = encRel.lastIndexOf("|")) != encRel.length() - 1) {
				aux = encRel.substring(index + 1);
				parseDownstreamRelations(aux);
			}
		}

		protected void parseUpstreamRelations(String encRelations) {
			_upstreamRelations = parseRelations(encRelations);
		}

		protected void parseDownstreamRelations(String encRelations) {
			_downstreamRelations = parseRelations(encRelations);
		}

		protected Relation[] parseRelations(String encRelations) {
			// These literal separators match CONC_REL_SEP and CONC_LP_IDX_SEP, but they do not
			// follow those constants if the constants change.
			StringTokenizer st = new StringTokenizer(encRelations, "^");
			Vector v = new Vector(5);
			while (st.hasMoreTokens()) {
				String aux = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(aux, ",");
				// A pair without a linking phrase index keeps lpIndex at -1, which convertToXml
				// writes out as lpID "-1".
				int concIndex = -1;
				int lpIndex = -1;
				if (st2.hasMoreTokens()) {
					concIndex = Integer.parseInt(st2.nextToken());
				}
				if (st2.hasMoreTokens()) {
					lpIndex = Integer.parseInt(st2.nextToken());
				}
				Relation rel = new Relation(concIndex, lpIndex);
				v.add(rel);
			}
			Relation[] results = new Relation[v.size()];
			results = (Relation[]) v.toArray(results);
			return results;
		}

		protected Vector getShortestPaths() {
			return _shortestPahtsToRoot;
		}

		public int getNumUpstreamConcepts() {
			if (_upstreamRelations == null) {
				return 0;
			}
			return _upstreamRelations.length;
		}

		public int getNumDownstreamConcepts() {
			if (_downstreamRelations == null) {
				return 0;
			}
			return _downstreamRelations.length;
		}

		public int[] getDownstreamConceptsIndexes() {
			if (_downstreamRelations == null) {
				return null;
			}
			int size = _downstreamRelations.length;
			int[] indexes = new int[size];
			for (int i = 0; i < size; i++) {
				indexes[i] = _downstreamRelations[i].getConceptIndex();
			}
			return indexes;
		}

		public int[] getUpstreamConceptsIndexes() {
			if (_upstreamRelations == null) {
				return null;
			}
			int size = _upstreamRelations.length;
			int[] indexes = new int[size];
			for (int i = 0; i < size; i++) {
				indexes[i] = _upstreamRelations[i].getConceptIndex();
			}
			return indexes;
		}

		/**
		 * Check if the given index is one of the upstream indexes of the
		 * relations info of this object.
		 *
		 * @param index
		 *            The index to check if it is one of the upstream concepts
		 *            of this relation info.
		 * @return True if the given index is one of the upstream concepts of
		 *         this relation info.
		 */
		public boolean isIndexInUpstreamIndexes(int index) {
			boolean match = false;
			if (_upstreamRelations != null) {
				for (int i = 0; i < _upstreamRelations.length && !match; i++) {
					match = (_upstreamRelations[i].getConceptIndex() == index);
				}
			}
			return match;
		}

		/**
		 * Check if the given index is one of the downstream indexes of the
		 * relations info of this object.
		 *
		 * @param index
		 *            The index to check if it is one of the downstream concepts
		 *            of this relation info.
		 * @return True if the given index is one of the downstream concepts of
		 *         this relation info.
		 */
		public boolean isIndexInDownstreamIndexes(int index) {
			boolean match = false;
			if (_downstreamRelations != null) {
				for (int i = 0; i < _downstreamRelations.length && !match; i++) {
					match = (_downstreamRelations[i].getConceptIndex() == index);
				}
			}
			return match;
		}

		private int _conceptIndex = 0;

		private Relation[] _downstreamRelations;
		private Relation[] _upstreamRelations;

		private Vector _shortestPahtsToRoot;
	}

	public class Relation {
		Relation(int conceptIndex, int lPhraseIndex) {
			_conceptIndex = conceptIndex;
			_lPhraseIndex = lPhraseIndex;
		}

		int getConceptIndex() {
			return _conceptIndex;
		}

		int getLinkingPhraseIndex() {
			return _lPhraseIndex;
		}

		int _conceptIndex;
		int _lPhraseIndex;
	}

	private class SmallLinkedList {
		class SmallNode {
			int _index;
			int _value;
			SmallNode _next;
			SmallNode _prev;

			SmallNode(int index, int value) {
				_index = index;
				_value = value;
				_next = null;
				_prev = null;
			}
		}

		/**
		 * Inserts a node keeping the list sorted by value in descending order.
		 */
		void insert(int index, int value) {
			SmallNode node = new SmallNode(index, value);
			if (_head != null) {
				SmallNode nodeAux = _head;
				while (nodeAux != null) {
					// Using <= puts a new node before existing nodes of equal value, so among ties
					// the concept inserted later comes first. Inserting (0,3) and then (1,3)
					// yields index 1, then index 0.
					if (nodeAux._value <= node._value) {
						node._prev = nodeAux._prev;
						node._next = nodeAux;
						nodeAux._prev = node;
						if (node._prev != null) {
							node._prev._next = node;
						}
						if (nodeAux == _head) {
							_head = node;
						}
						return;
					}
					if (nodeAux._next == null) {
						nodeAux._next = node;
						node._prev = nodeAux;
						return;
					}
					nodeAux = nodeAux._next;
				}
			} else {
				_head = node;
			}
		}

		void destroy() {
			SmallNode aux = _head;
			while (aux != null) {
				_head = _head._next;
				aux._next = null;
				aux._prev = null;
				aux = _head;
			}
			aux = null;
			_head = null;
		}

		SmallNode _head = null;
	}

	private String _mapName = null;
	private String[] _concepts = null;
	private String[] _lPhrases = null;
	private int[] _rootConceptsIndexes = null;
	private int[] _selectedConceptsIndexes = null;
	private ConceptRelationInfo[] _concRelations = null;
}
