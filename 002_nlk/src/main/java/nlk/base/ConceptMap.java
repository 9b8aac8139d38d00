package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * Use: The top level class of the base package.
 */
public class ConceptMap extends Resource implements Cloneable {

    ////////////////////////////////////////////////////////////////////////
    // Transient variables
    ////////////////////////////////////////////////////////////////////////
    protected transient ExtVector _predefinedLinkingPhraseTexts;
    // The root concept can be null, so it is stored under ROOT_CONCEPT_KEY
    // only when set (see updateHashtable()).
    protected transient Concept _rootConcept;
    protected transient ExtHashtable _concepts;
    protected transient ExtHashtable _linkingPhrases;
    protected transient ExtHashtable _connections;
    protected transient ExtHashtable _propositions;
    protected transient ExtHashtable _resourceGroups;
    protected transient ExtHashtable _genericEntities;
    // not stored in the storage hashtable
    protected transient ExtHashtable _transientEntities;


    /////////////////////////////////////////////////////////////////////////
    // Parameters
    /////////////////////////////////////////////////////////////////////////
    private static final int DEFAULT_PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE = 6;
    /**
     * These are initial sizes, used only when a table is first created on its first add.
     */
    private static final int DEFAULT_CONCEPTS_HASHTABLE_SIZE = 23;
    private static final int DEFAULT_LINKING_PHRASE_HASHTABLE_SIZE = 23;
    private static final int DEFAULT_CONNECTIONS_HASHTABLE_SIZE = 41;
    private static final int DEFAULT_PROPOSITIONS_HASHTABLE_SIZE = 19;
    private static final int DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE = 17;
    private static final int DEFAULT_GENERIC_ENTITIES_HASHTABLE_SIZE = 5;
    private static final int DEFAULT_TRANSIENT_ENTITIES_HASHTABLE_SIZE = 5;


    ////////////////////////////////////////////////////////////////////////
    // Storage keys
    ////////////////////////////////////////////////////////////////////////
    protected static final String PREDEFINED_LINKING_PHRASE_TEXTS_KEY = "_predefinedLinkingPhraseTexts";
    /**
     * updateTransients reads stored data by these strings. Changing one means previously stored
     * maps no longer find that value.
     */
    protected static final String ROOT_CONCEPT_KEY = "_rootConcept";
    protected static final String CONCEPTS_KEY = "_concepts";
    protected static final String LINKING_PHRASES_KEY = "_linkingPhrases";
    protected static final String CONNECTIONS_KEY = "_connections";
    protected static final String PROPOSITIONS_KEY = "_propositions";
    protected static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
    protected static final String GENERIC_ENTITIES_KEY = "_genericEntities";

    /**
     * This must equal the number of transient fields declared above, which is nine. Keep it in
     * step when a transient field is added or removed.
     */
    private static final int TRANSIENT_VARIABLE_COUNT = 9;

    /**
     * This is fixed so that serialized instances of ConceptMap still match the class. Changing it
     * makes Java reject existing serialized data.
     */
    private static final long serialVersionUID = -7411283880825996798L;


    ////////////////////////////////////////////////////////////////////////
    // Method definitions
    ////////////////////////////////////////////////////////////////////////

    /**
     * Constructor method. Initializes a <code>ConceptMap</code> instance with a
     * new <code>ObjectId</code> 
     * 
     */
    public ConceptMap() { 
        super(TRANSIENT_VARIABLE_COUNT);
    }

    /**
     * Constructor method. Initializes a <code>ConceptMap</code> instance with
     * the given <code>ObjectId</code>
     * 
     * @param id The <code>ObjectId</code> of this <code>ConceptMap</code>.
     */
    public ConceptMap(ObjectId id) { 
        super(id, TRANSIENT_VARIABLE_COUNT);
    }

    /**
     * Adds a <code>GraphicalRep</code> reference to this <code>ConceptMap</code>. An exception
     * is thrown if the <code>GraphicalContainer<code> is not the graphical representation 
     * of this <code>ConceptMap</code> or if the <code>GraphicalEntity</code> is not a 
     * <code>GraphicalConceptMap</code> instance representing this <code>ConceptMap</code>.
     *
     * Conditional post-conditions:
     * 1. (gc instanceof GraphicalConceptMap()) => ((GraphicalConceptMap)gc).getConceptMapRef() != null =>
     *    ((GraphicalConceptMap)gc).getConceptMapRef().getId().equals(this.getId())
     * 2. 
     *    Refer to <code>Resource.protectedAddGraphicalRepRef</code>
     * @param gc
     *    The graphical representation of this <code>ConceptMap</code> instance.
     * @param ge
     *    The <code>GraphicalEntity</code> instance that corresponds to <code>gc</code>.
     * @exception DuplicateElementXcp
     *    As thrown by <code>Resource.protectedAddGraphicalRepRef</code>.
     * @throws IllegalArgumentException 
     *    if <code>gc</code> is not the graphical representation of this <code>ConceptMap
     *    </code> or if ge is not a <code>GraphicalConceptMap</code> instance corresponding
     *    to <code>gc</code>.
     */
    public void addGraphicalRepRef(GraphicalContainer gc,
				   GraphicalEntity ge)
	throws DuplicateElementXcp {
	ConceptMap cm;
	ObjectId id = getId();
	// gc is checked only when it is a GraphicalConceptMap. Other container types, and a
	// GraphicalConceptMap with no map reference yet, pass through.
	if (gc instanceof GraphicalConceptMap) {
	    cm = ((GraphicalConceptMap)gc).getConceptMapRef();
	    if (cm != null && !id.equals(cm.getId()))
		throw new IllegalArgumentException("gc represents a " +
						   "concept map other than " +
						   "this one");
	}
	// ge may be null. If it is not null, it must be a GraphicalConceptMap whose map reference is
	// either unset or carries this map's ID.
	if (ge instanceof GraphicalConceptMap) {
	    cm = ((GraphicalConceptMap)ge).getConceptMapRef();
	    if (cm != null && !id.equals(cm.getId()))
		throw new IllegalArgumentException("ge represents a "+
						 "concept map other than "+
						 "this one");
	}
	else if (ge != null)
	    throw new IllegalArgumentException("ge not a " +
					      "GraphicalConceptMap");
	// All checks run before delegating, so a rejected pair leaves nothing added.
	super.protectedAddGraphicalRepRef(gc, ge);
    }

    /**
     * Adds a predefined linking phrase text to this <code>ConceptMap</code>.
     * 
     * <p>
     * Conditions
     * <ol>
     *
     * <p>
     * 1. <code>plpt != null</code> <br>
     * 2. <code>!_predefinedLinkingPhraseTexts.contains(plpt) </code>
     * 
     * <p>
     * Post-conditions
     * <ol>
     *
     * <p>
     * 1. <code>_predefinedLinkingPhraseTexts.contains(String plpt) </code> <br>
     * 
     * 
     * @param      plpt the text of the predefined linking phrase.
     * @exception  DuplicateElementXcp This exception is thrown if
     *             <code>plpt</code> is already a predefined linking phrase text.
     * @exception  NullPointerException is thrown if <code>plpt</code> is null
     */
    public void addPredefinedLinkingPhraseText(String plpt)
	throws DuplicateElementXcp {
	if (null == plpt)
	    throw new NullPointerException("plpt");

	// The vector is created on the first add and registered under its key. A newly created vector
	// is empty, so the duplicate check is needed only in the else branch.
	if (null == _predefinedLinkingPhraseTexts) {
	    _predefinedLinkingPhraseTexts = new ExtVector(DEFAULT_PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE);
	    put(PREDEFINED_LINKING_PHRASE_TEXTS_KEY,
				  _predefinedLinkingPhraseTexts);
	}
	else {
	    if (_predefinedLinkingPhraseTexts.contains(plpt))
		throw new DuplicateElementXcp(plpt);
	}
	_predefinedLinkingPhraseTexts.addElement(plpt);
    }

    /**
     * Adds a set of predefined linking phrase texts to this
     * <code>ConceptMap</code>.
     * 
     * <p>
     * Condition: <br>
     * 1. <code>plpt != null</code> <br>
     * 
     * @param      plpt a <code>String[]</code> containing the new linking
     *             phrase texts to be added.
     * @exception  DuplicateElementXcp This exception is thrown if any element
     *             of <code>plpt</code> already exists as a predefined linking
     *             phrase text. In that case no element is added.
     * @exception  NullPointerException is thrown if <code>plpt</code> is null.
     */
    public void addPredefinedLinkingPhraseTexts(String[] plpt)
	throws DuplicateElementXcp {
	if (null == plpt)
	    throw new NullPointerException("plpts");
	// The vector is created and registered before any element is checked. An empty array, or a
	// call that then throws, still leaves an empty vector registered.
	if (null == _predefinedLinkingPhraseTexts) {
	    _predefinedLinkingPhraseTexts = new ExtVector(DEFAULT_PREDEFINED_LINKING_PHRASE_TEXTS_VECTOR_SIZE);
	    put(PREDEFINED_LINKING_PHRASE_TEXTS_KEY,
				  _predefinedLinkingPhraseTexts);
	}
	// All elements are checked before any are added, so one duplicate leaves the list unchanged.
	// The check compares only against texts already stored, not against other elements of plpt.
	for (int i = 0; i < plpt.length; i++) {
	    if (_predefinedLinkingPhraseTexts.contains(plpt[i]))
		throw new DuplicateElementXcp("plpts[" + i + "] = " + plpt[i]);
	}
	// Elements are appended in array order. For example, {"is", "has"} on an empty list gives the
	// enumeration order "is", "has".
	for (int i = 0; i < plpt.length; i++) {
	    _predefinedLinkingPhraseTexts.addElement(plpt[i]);
	}
    }

    /**
     * Returns an enumeration of the predefined linking phrase texts in this
     * <code>ConceptMap</code>. The elements will be <code>String</code>s. If
     * there are no predefined linking phrase texts in this
     * <code>ConceptMap</code> the result will be a non-null Enumeration whose
     * <i>hasMoreElements()</i> method returns <i>false</i>.
     * 
     * 
     * @return an <code>Enumeration</code> of the predefined linking phrase texts
     *         in this <code>ConceptMap</code>.
     */
    public Enumeration getPredefinedLinkingPhraseTexts() {
	if (null == _predefinedLinkingPhraseTexts) {
	    return EmptyEnumeration.ENUMERATION;
	}
        else {
            // The enumeration is over the live vector, not a copy.
            return _predefinedLinkingPhraseTexts.elements();
        }
    }

    /**
     * Removes the specified predefined linking phrase text from this
     * <code>ConceptMap</code>.
     * 
     * @param      plpt a <code>String</code> whose value equals one of the
     *             predefined linking phrase texts to be removed.
     * @exception  ItemNotFoundXcp This exception is thrown if
     *             <code>plpt</code> is not a predefined linking phrase text of
     *             this <code>ConceptMap</code>.
     * @exception  NullPointerException is thrown if <code>plpt</code> is null.
     */
    public void removePredefinedLinkingPhraseText(String plpt)
    throws ItemNotFoundXcp {
        if (null == plpt) {
            throw new NullPointerException("plpt");
        }
	// removeElement returns false when the text is absent, which is reported as ItemNotFoundXcp.
	// Only the first equal entry is removed.
	if (null == _predefinedLinkingPhraseTexts
	    || !_predefinedLinkingPhraseTexts.removeElement(plpt)) {
            throw new ItemNotFoundXcp(plpt);
        }
    }

    /**
     * Retrieves the nlk.base.Entity object associated with the given ID.
     * The concepts, linking phrases, connections, generic entities, transient
     * entities, propositions and resource groups are searched in that order.
     *
     * @param entityId   The ObjectId of the desired Entity object.
     *
     * @return   The nlk.base.Entity object with ID <code>entityId</code>.
     * @throws NullPointerException
     *             if <code>entityId</code> is null
     * @throws ItemNotFoundXcp
     *             if there is no matching <code>Entity</code>
     */
    public Entity getEntityRef(ObjectId entityId)
        throws ItemNotFoundXcp {
        if (null == entityId) {
            throw new NullPointerException("entityId");
        }

        Entity entity = null;

        // Tables are searched in a fixed order and the first match wins. If the same ID sits in
        // two tables, the earlier table hides the later one. Transient entities are included in
        // the search even though they are not stored.
        if (null != _concepts &&
            null != (entity = (Entity)_concepts.get(entityId))) {
            return entity;
        }
        if (null != _linkingPhrases &&
            null != (entity = (Entity)_linkingPhrases.get(entityId))) {
            return entity;
        }
        if (null != _connections &&
            null != (entity = (Entity)_connections.get(entityId))) {
            return entity;
        }
        if (null != _genericEntities &&
            null != (entity = (Entity)_genericEntities.get(entityId))) {
            return entity;
        }
        if (null != _transientEntities &&
            null != (entity = (Entity)_transientEntities.get(entityId))) {
            return entity;
        }
        if (null != _propositions &&
            null != (entity = (Entity)_propositions.get(entityId))) {
            return entity;
        }
        else if (null != _resourceGroups &&
                 null != (entity = (Entity)_resourceGroups.get(entityId))) {
            return entity;
        }
        else {
            // No table holds the ID, including the case where every table is still null.
            throw new ItemNotFoundXcp(entityId.toString());
        }
    }


    /**
     * Returns the root concept of this <code>ConceptMap</code>, or null if
     * none is set.
     */
    public Concept getRootConceptRef() { 
        return _rootConcept;
    }

    /**
     * Sets the root concept of this <code>ConceptMap</code>.
     * 
     * @param      rootConceptId The <code>ObjectId</code> of the new root
     *             concept
     * @throws NullPointerException
     *             if <code>rootConceptId</code> is null
     * @throws ItemNotFoundXcp
     *             if there is no <code>Concept</code> with that ID
     */
    public void setRootConceptRef(ObjectId rootConceptId)
        throws ItemNotFoundXcp {
        // getConceptRef throws before the assignment. A null or unknown ID therefore leaves the
        // old root in place and does not call setModified.
        _rootConcept = getConceptRef(rootConceptId);
        setModified();
    }

    /**
     * Clears the root concept reference by setting the
     * <code>Concept<code> reference to null. Note that the <code>Concept</code> 
     * still exists in this <code>ConceptMap</code>.
     *
     */
    public void clearRootConceptRef() {
        // Only the reference is dropped. The concept stays in _concepts, and its key is removed
        // from storage at the next updateHashtable.
        _rootConcept = null;
        setModified();
    }

    /**
     * Adds a <code>Concept</code> instance, which is assumed to have assigned to
     * it a new <code>ObjectId</code>, to this <code>ConceptMap</code>. 
     *
     *
     * @param concept The <code>Concept</code> instance to be added to this
     *                   <code>ConceptMap</code>.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the <code>Concept</code> 
     *             instance is already a <code>Concept</code> of
     *             this <code>ConceptMap</code>.
     * @throws NullPointerException
     *             if <code>concept</code> is null.
     */
    public void addConceptRef(Concept concept)
	throws DuplicateElementXcp {
	if (null == concept) {
	    throw new NullPointerException("concept");
	}
	// The table is created on the first add and registered under CONCEPTS_KEY. A newly created
	// table is empty, so only the else branch checks for a duplicate ID.
	if (null == _concepts) {
	    _concepts = new ExtHashtable(DEFAULT_CONCEPTS_HASHTABLE_SIZE);
	    put(CONCEPTS_KEY, _concepts);
	}
        else if (_concepts.containsKey(concept.getId())) {
            throw new DuplicateElementXcp(concept.toString());
        }

	// Entries are keyed by the concept's ID. The back-reference is set only after the insert
	// succeeds, so a duplicate leaves the concept's map reference untouched.
	_concepts.put(concept.getId(), concept);
    concept.setConceptMapRef(this);
    }

    /**
     * Retrieves the <code>Concept</code> instance that corresponds to the given
     * <code>ObjectId</code>.
     * 
     * @param      conceptId The <code>ObjectId</code> of the desired
     *             <code>Concept</code>.
     * @return the Concept with ID <code>conceptId</code>
     * @throws NullPointerException
     *             if <code>conceptId</code> is null
     * @throws ItemNotFoundXcp
     *             if there is no matching <code>Concept</code>
     */
    public Concept getConceptRef(ObjectId conceptId)
        throws ItemNotFoundXcp {
        if (null == conceptId) {
            throw new NullPointerException("conceptId");
        }

        Concept concept;

        if (null != _concepts &&
            null != (concept = (Concept)_concepts.get(conceptId))) {
            return concept;
        }
        else {
            throw new ItemNotFoundXcp(conceptId.toString());
        }
    }

    /**
     * Returns an enumeration of the <code>Concept</code>s that are in this
     * <code>ConceptMap</code>. If there are none, the result is an empty
     * enumeration.
     *
     * @return A enumeration of the <code>Concept</code>s that are in this
     *         <code>ConceptMap</code>.
     */
    public Enumeration getConceptRefs() { 
	if (null == _concepts) {
	    return EmptyEnumeration.ENUMERATION;
	}
        else {
            return _concepts.elements();
        }
    }

    /**
     * Retrieves the number of concepts in this <code>ConceptMap</code>
     *
     *
     * @return the number of Concepts in this <code>ConceptMap</code>
     */
    public int getNumConcepts() { 
        // A table that was never created counts as zero.
        return _concepts == null? 0 : _concepts.size();
    }

    /**
     * Returns the number of linking phrases in this <code>ConceptMap</code>
     * 
     *
     *
     * @return the number of linking phrases in this <code>ConceptMap</code>.
     */
    public int getNumLinkingPhrases() { 
        return _linkingPhrases == null? 0 : _linkingPhrases.size();
    }

    /**
     * Removes a concept from this <code>ConceptMap</code>.
     * 
     */
    public void removeConcept(ObjectId conceptId) throws ItemNotFoundXcp {
        if (null == conceptId) {
            throw new NullPointerException("conceptId");
        }
        // A null return from remove means the ID was absent. Only the concepts table changes:
        // _rootConcept and any connections that reference the concept are left as they are.
        if (null == _concepts || null == _concepts.remove(conceptId)) {
            throw new ItemNotFoundXcp(conceptId.toString());
        }
    }


    /**
     * Adds a <code>LinkingPhrase</code> instance, which is assumed to have assigned to
     * it a new <code>ObjectId</code>, to this <code>ConceptMap</code>. 
     *
     *
     * @param lp The <code>LinkingPhrase</code> instance to be added to this
     *                   <code>ConceptMap</code>.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the <code>LinkingPhrase</code> 
     *             instance is already a <code>LinkingPhrase</code> of
     *             this <code>ConceptMap</code>.
     * @throws NullPointerException
     *             if <code>lp</code> is null.
     */
    public void addLinkingPhraseRef(LinkingPhrase lp)
            throws DuplicateElementXcp {
        if (null == lp) {
            throw new NullPointerException("lp");
        }

        // The table is created on the first add and registered under LINKING_PHRASES_KEY. Only an
        // existing table can hold a duplicate ID.
        if (null == _linkingPhrases) {
            _linkingPhrases = new ExtHashtable(DEFAULT_LINKING_PHRASE_HASHTABLE_SIZE);
            put(LINKING_PHRASES_KEY, _linkingPhrases);
        }
        else if (_linkingPhrases.containsKey(lp.getId())) {
            throw new DuplicateElementXcp(lp.toString());
        }
    
        // As with concepts, the back-reference is set after the insert succeeds.
        _linkingPhrases.put(lp.getId(), lp);
    lp.setConceptMapRef(this);
    }

    public LinkingPhrase getLinkingPhraseRef(ObjectId lpId) throws ItemNotFoundXcp {
        if (null == lpId) {
            throw new NullPointerException("lpId");
        }

        LinkingPhrase lp;

        // Absent table and absent ID both end in ItemNotFoundXcp, never a null return.
        if (null != _linkingPhrases &&
            null !=  (lp = (LinkingPhrase)_linkingPhrases.get(lpId))) {
            return lp;
        }
        else {
            throw new ItemNotFoundXcp(lpId.toString());
        }
    }

    public Enumeration getLinkingPhraseRefs() {
        if (null == _linkingPhrases) {
            return EmptyEnumeration.ENUMERATION;
        }
        else {
            return _linkingPhrases.elements();
        }
    }

    /**
     * Removes a linking phrase from this <code>ConceptMap</code>.
     * 
     */
    public void removeLinkingPhrase(ObjectId lpId) throws ItemNotFoundXcp {
        if (null == lpId) {
            throw new NullPointerException("lpId");
        }
        if (null == _linkingPhrases || null == _linkingPhrases.remove(lpId)) {
            throw new ItemNotFoundXcp(lpId.toString());
        }
    }

    
    /**
     * Returns all the big <code>Node</code>s (concepts and linking phrases
     * whose <code>isBigNode()</code> is true) in this <code>ConceptMap</code>.
     *
     * @return All the big <code>Node</code>s in this
     * <code>ConceptMap</code>.
     */
    public Enumeration getBigNodeRefs() {
        // The capacity is the combined count of concepts and linking phrases, an upper bound on
        // the result. Matching concepts come first, then matching linking phrases. The returned
        // enumeration is over this separate vector.
        Vector bigNodes = new Vector(getNumConcepts() + getNumLinkingPhrases());
        {
            Enumeration e = getConceptRefs();
            while (e.hasMoreElements()) {
                Node n = (Node)e.nextElement();
                if (n.isBigNode()) {
                    bigNodes.addElement(n);
                }
            }
        }
        {
            Enumeration e = getLinkingPhraseRefs();
            while (e.hasMoreElements()) {
                Node n = (Node)e.nextElement();
                if (n.isBigNode()) {
                    bigNodes.addElement(n);
                }
            }
        }
        return bigNodes.elements();
    }

    /**
     * Adds a <code>Connection</code> instance, which is assumed to have assigned to
     * it a new <code>ObjectId</code>, to this <code>ConceptMap</code>. 
     *
     *
     * @param c The <code>Connection</code> instance to be added to this
     *                   <code>ConceptMap</code>.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the <code>Connection</code> 
     *             instance is already a <code>Connection</code> of
     *             this <code>ConceptMap</code>.
     * @throws NullPointerException
     *             if <code>c</code> is null.
     */
    public void addConnectionRef(Connection c)
            throws DuplicateElementXcp {
        if (null == c) {
            throw new NullPointerException("c");
        }

        // The table is created on the first add and registered under CONNECTIONS_KEY. Only an
        // existing table can hold a duplicate ID.
        if (null == _connections) {
            _connections = new ExtHashtable(DEFAULT_CONNECTIONS_HASHTABLE_SIZE);
            put(CONNECTIONS_KEY, _connections);
        }
        else if (_connections.containsKey(c.getId())) {
            throw new DuplicateElementXcp(c.toString());
        }
    
        // The back-reference to this map is set only after the insert succeeds.
        _connections.put(c.getId(), c);
    c.setConceptMapRef(this);
    }


    /**
     * Returns the specified <code>Connection</code> from this <code>ConceptMap</code>.
     * 
     * @return     The <code>Connection</code> instance with ID 
     *             <code>cId</code>.
     * @exception  ItemNotFoundXcp This exception is thrown if there is no
     *             <code>Connection</code> instance with ID <code>cId</code>
     *             in this <code>ConceptMap</code>.
     * @throws NullPointerException
     *             if <code>cId</code> is null
     */
    public Connection getConnectionRef(ObjectId cId) throws ItemNotFoundXcp {
        if (null == cId) {
            throw new NullPointerException("cId");
        }

        Connection c;

        if (null != _connections &&
            null !=  (c = (Connection)_connections.get(cId))) {
            return c;
        }
        else {
            throw new ItemNotFoundXcp(cId.toString());
        }
    }

    public Enumeration getConnectionRefs() {
        if (null == _connections) {
            return EmptyEnumeration.ENUMERATION;
        }
        else {
            return _connections.elements();
        }
    }

    /**
     * Removes a connection from this <code>ConceptMap</code>.
     * 
     */
    public void removeConnection(ObjectId connId) throws ItemNotFoundXcp {
        if (null == connId) {
            throw new NullPointerException("connId");
        }
        if (null == _connections || null == _connections.remove(connId)) {
            throw new ItemNotFoundXcp(connId.toString());
        }
    }

    /**
     * Adds a <code>Proposition</code> instance, which is assumed to have assigned to
     * it a new <code>ObjectId</code>, to this <code>ConceptMap</code>. 
     *
     *
     * @param p The <code>Proposition</code> instance to be added to this
     *                   <code>ConceptMap</code>.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the <code>Proposition</code> 
     *             instance is already a <code>Proposition</code> of
     *             this <code>ConceptMap</code>.
     * @throws NullPointerException
     *             if <code>p</code> is null.
     */
    public void addPropositionRef(Proposition p)
            throws DuplicateElementXcp {
        if (null == p) {
            throw new NullPointerException("p");
        }

        // The table is created on the first add and registered under PROPOSITIONS_KEY. Unlike
        // concepts, linking phrases and connections, no back-reference is set on p.
        if (null == _propositions) {
            _propositions = new ExtHashtable(DEFAULT_PROPOSITIONS_HASHTABLE_SIZE);
            put(PROPOSITIONS_KEY, _propositions);
        }
        else if (_propositions.containsKey(p.getId())) {
            throw new DuplicateElementXcp(p.toString());
        }
    
        _propositions.put(p.getId(), p);
    }

    public Proposition getPropositionRef(ObjectId pId) throws ItemNotFoundXcp {
        if (null == pId) {
            throw new NullPointerException("pId");
        }

        Proposition p;

        if (null != _propositions &&
            null !=  (p = (Proposition)_propositions.get(pId))) {
            return p;
        }
        else {
            throw new ItemNotFoundXcp(pId.toString());
        }
    }

    public Enumeration getPropositionRefs() {
        if (null == _propositions) {
            return EmptyEnumeration.ENUMERATION;
        }
        else {
            return _propositions.elements();
        }
    }

    /**
     * Removes a proposition from this <code>ConceptMap</code>.
     * 
     */
    public void removeProposition(ObjectId propId) throws ItemNotFoundXcp {
        if (null == propId) {
            throw new NullPointerException("propId");
        }
        if (null == _propositions || null == _propositions.remove(propId)) {
            throw new ItemNotFoundXcp(propId.toString());
        }
    }

    /**
     * Adds a <code>ResourceGroup</code> instance to this <code>ConceptMap</code>. 
     *
     *
     * @param rg The <code>ResourceGroup</code> instance to be added to this
     *                   <code>ConceptMap</code>.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the <code>ResourceGroup</code> instance is 
     *             already a <code>ResourceGroup</code> of this <code>ConceptMap</code>.
     */
    public void addResourceGroupRef(ResourceGroup rg)
            throws DuplicateElementXcp {
        if (null == rg) {
            throw new NullPointerException("rg");
        }

        // The table is created on the first add and registered under RESOURCE_GROUPS_KEY.
        if (null == _resourceGroups) {
            _resourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
            put(RESOURCE_GROUPS_KEY, _resourceGroups);
        }
        else if (_resourceGroups.containsKey(rg.getId())) {
            throw new DuplicateElementXcp(rg.toString());
        }
    
        // Entries are keyed by the group's ID.
        _resourceGroups.put(rg.getId(), rg);
    }

    public ResourceGroup getResourceGroupRef(ObjectId rgId) throws ItemNotFoundXcp {
        if (null == rgId) {
            throw new NullPointerException("rgId");
        }

        ResourceGroup rg;

        if (null != _resourceGroups &&
            null !=  (rg = (ResourceGroup)_resourceGroups.get(rgId))) {
            return rg;
        }
        else {
            throw new ItemNotFoundXcp(rgId.toString());
        }
    }


    public Enumeration getResourceGroupRefs() {
        if (null == _resourceGroups) {
            return EmptyEnumeration.ENUMERATION;
        }
        else {
            return _resourceGroups.elements();
        }

    }

    /**
     * Removes a resource group from this <code>ConceptMap</code>.
     * 
     */
    public void removeResourceGroup(ObjectId resourceGroupId) throws ItemNotFoundXcp {
        if (null == resourceGroupId) {
            throw new NullPointerException("resourceGroupId");
        }
        if (null == _resourceGroups ||
            null == _resourceGroups.remove(resourceGroupId)) {
            throw new ItemNotFoundXcp(resourceGroupId.toString());
        }
    }


    /**
     * Adds a generic entity to this <code>ConceptMap</code>. 
     *
     * @param g the generic Entity instance.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the instance is already present. 
     */
    public void addGenericEntityRef(Entity g)
            throws DuplicateElementXcp {
        if (null == g) {
            throw new NullPointerException("entity");
        }

        // The table is created on the first add and registered under GENERIC_ENTITIES_KEY. Only an
        // existing table can hold a duplicate ID.
        if (null == _genericEntities) {
            _genericEntities = new ExtHashtable(DEFAULT_GENERIC_ENTITIES_HASHTABLE_SIZE);
            put(GENERIC_ENTITIES_KEY, _genericEntities);
        }
        else if (_genericEntities.containsKey(g.getId())) {
            throw new DuplicateElementXcp(g.toString());
        }
    
        _genericEntities.put(g.getId(), g);
    }


    /**
     * Tests if a reference with the given <code>ObjectId</code> exists in this
     * <code>ConceptMap</code>.
     *
     * @param eid The <code>ObjectId</code> of the desired
     *             <code>Entity</code>.
     * @return     <code>true</code> if it contains the given <code>ObjectId</code>
     */
    public boolean containsGenericEntityRef(ObjectId eid) { 
        // A null ID returns false rather than throwing, unlike the get and remove methods.
        if (null != eid) {
            if (null != _genericEntities) {
                return (null != _genericEntities.get(eid));
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }


    /**
     * Retrieves the entity instance with the given
     * <code>ObjectId</code>.
     *
     * @param eid The <code>ObjectId</code> of the desired
     *             <code>Entity</code>.
     * @return     The <code>Entity</code> instance corresponding to the given
     *             <code>ObjectId</code>.
     */
    public Entity getGenericEntityRef(ObjectId eid) throws ItemNotFoundXcp {
        // The message names entityId, not eid, matching the other entity lookups.
        if (null == eid) {
            throw new NullPointerException("entityId");
        }

        Entity e;

        if (null != _genericEntities &&
            null != (e = (Entity)_genericEntities.get(eid))) {
            return e;
        }
        else {
            throw new ItemNotFoundXcp(eid.toString());
        }
    }


    /**
     * Returns an enumeration of the generic entities in this <code>ConceptMap</code>.
     *
     * @return A enumeration of the generic entities in this <code>ConceptMap</code>.
     */
    public Enumeration getGenericEntityRefs() { 
	if (null == _genericEntities) {
	    return EmptyEnumeration.ENUMERATION;
	}
        else {
            return _genericEntities.elements();
        }
    }

    /**
     * Retrieves the number of generic entities in this 
     * <code>ConceptMap</code>
     *
     * @return the number of generic entities in this <code>ConceptMap</code>
     */
    public int getNumGenericEntities() { 
        return _genericEntities == null? 0 : _genericEntities.size();
    }


    /**
     * Removes a generic entity from this <code>ConceptMap</code>.
     * 
     */
    public void removeGenericEntity(ObjectId entityId) throws ItemNotFoundXcp {
        if (null == entityId) {
            throw new NullPointerException("entityId");
        }
        if (null == _genericEntities ||
            null == _genericEntities.remove(entityId)) {
            throw new ItemNotFoundXcp(entityId.toString());
        }
    }

    /**
     * Adds a transient entity to this <code>ConceptMap</code>. 
     *
     * @param g the transient Entity instance.
     * @exception DuplicateElementXcp This exception is  
     *             thrown if the instance is already present. 
     */
    public void addTransientEntityRef(Entity g)
            throws DuplicateElementXcp {
        if (null == g) {
            throw new NullPointerException("entity");
        }

        // The table is not put into the storage hashtable, so transient
        // entities are not persisted.

        if (null == _transientEntities) {
            _transientEntities = new ExtHashtable(DEFAULT_TRANSIENT_ENTITIES_HASHTABLE_SIZE);
        }
        else if (_transientEntities.containsKey(g.getId())) {
            throw new DuplicateElementXcp(g.toString());
        }
    
        _transientEntities.put(g.getId(), g);
    }


    /**
     * Tests if a reference with the given <code>ObjectId</code> exists in this
     * <code>ConceptMap</code>'s transient list.
     *
     * @param eid The <code>ObjectId</code> of the desired
     *             <code>Entity</code>.
     * @return     <code>true</code> if it contains the given <code>ObjectId</code>
     */
    public boolean containsTransientEntityRef(ObjectId eid) { 
        // A null ID or a table that was never created both give false.
        if (null != eid) {
            if (null != _transientEntities) {
                return (null != _transientEntities.get(eid));
            }
            else {
                return false;
            }
        }
        else {
            return false;
        }
    }


    /**
     * Retrieves the entity instance with the given
     * <code>ObjectId</code>.
     *
     * @param eid The <code>ObjectId</code> of the desired
     *             <code>Entity</code>.
     * @return     The <code>Entity</code> instance corresponding to the given
     *             <code>ObjectId</code>.
     */
    public Entity getTransientEntityRef(ObjectId eid) throws ItemNotFoundXcp {
        if (null == eid) {
            throw new NullPointerException("entityId");
        }

        Entity e;

        if (null != _transientEntities &&
            null != (e = (Entity)_transientEntities.get(eid))) {
            return e;
        }
        else {
            throw new ItemNotFoundXcp(eid.toString());
        }
    }


    /**
     * Returns an enumeration of this <code>ConceptMap</code>'s transient
     * entities.
     *
     * @return A enumeration of this <code>ConceptMap</code>'s transient entities.
     */
    public Enumeration getTransientEntityRefs() { 
	if (null == _transientEntities) {
	    return EmptyEnumeration.ENUMERATION;
	}
        else {
            return _transientEntities.elements();
        }
    }

    /**
     * Retrieves the number of this <code>ConceptMap</code>'s transient entities.
     *
     * @return the number of this <code>ConceptMap</code>'s transient entities.
     */
    public int getNumTransientEntities() { 
        return _transientEntities == null? 0 : _transientEntities.size();
    }


    /**
     * Removes a transient entity from this <code>ConceptMap</code>.
     * 
     */
    public void removeTransientEntity(ObjectId entityId) throws ItemNotFoundXcp {
        if (null == entityId) {
            throw new NullPointerException("entityId");
        }
        if (null == _transientEntities ||
            null == _transientEntities.remove(entityId)) {
            throw new ItemNotFoundXcp(entityId.toString());
        }
    }


    /**
     * Clears the root concept and empties the concept, linking phrase,
     * connection, proposition, resource group, generic entity and
     * transient entity tables.
     */
    public void eraseAll() {
        // setModified is called once, even if every table is already empty. The predefined linking
        // phrase texts are not cleared.
        _rootConcept = null;
        setModified();

	// Tables are cleared in place rather than set to null, so the objects registered with put stay
	// the same.
	if (null != _concepts) {
	    _concepts.clear();
	}
	if (null != _linkingPhrases) {
	    _linkingPhrases.clear();
	}
	if (null != _connections) {
	    _connections.clear();
        }
        if (null != _propositions) {
            _propositions.clear();
        }
        if (null != _resourceGroups) {
            _resourceGroups.clear();
        }
	if (null != _genericEntities) {
	    _genericEntities.clear();
        }
	if (null != _transientEntities) {
	    _transientEntities.clear();
        }
    }

    /**
     * Updates internal transient data for faster runtime access.
     * 
     */
    public void updateTransients()
        throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
        try {
            // The superclass restores its own transients first, so they are in place before this
            // class reads its keys.
            super.updateTransients();

            // Each table is read back from storage by its key. A key that was never stored gives
            // null, and every accessor treats a null table as empty. _transientEntities is left as
            // it is, so transient entities survive this call.
            _predefinedLinkingPhraseTexts = (ExtVector)get(PREDEFINED_LINKING_PHRASE_TEXTS_KEY);
            _rootConcept = (Concept)get(ROOT_CONCEPT_KEY);
            _concepts = (ExtHashtable)get(CONCEPTS_KEY);
            _linkingPhrases = (ExtHashtable)get(LINKING_PHRASES_KEY);
            _connections = (ExtHashtable)get(CONNECTIONS_KEY);
            _propositions = (ExtHashtable)get(PROPOSITIONS_KEY);
            _resourceGroups = (ExtHashtable)get(RESOURCE_GROUPS_KEY);
            _genericEntities = (ExtHashtable)get(GENERIC_ENTITIES_KEY);
            // _transientEntities has no equivalent key, so it is not
            // retrieved here.
        }
        catch(ClassCastException e) {
            // A stored value of the wrong type for its key is reported as IncompatibleVersionXcp
            // instead of escaping as ClassCastException. Fields assigned before the bad key keep
            // their new values.
            throw new IncompatibleVersionXcp();  
        }
    }

    /**
     * Enforces class consistency over instance variables.
     */
    public void makeConsistent()
	throws Exception {

	// The ConceptMap is the topmost level. It is referenced by the
	// GraphicalConceptMap.
	{
	    Enumeration e = getGraphicalRepRefs();
	    while (e.hasMoreElements()) {
		// Every graphical rep of this map is expected to be a GraphicalConceptMap. Any other type
		// throws ClassCastException out of this method.
		GraphicalConceptMap gcm =
		    (GraphicalConceptMap)e.nextElement();
		gcm.setConceptMapRef(this);
	    }
	}
	// Each Concept points to its GraphicalRep, and each GraphicalConcept should be
	// pointing back at its Concept.
	{
	    Enumeration e = getConceptRefs();
	    while (e.hasMoreElements()) {
		Concept concept = (Concept)e.nextElement();
		Enumeration graphics = concept.getGraphicalRepRefs();
		while (graphics.hasMoreElements()) {
		    // Each rep of a Concept is cast to GraphicalConcept and pointed back at that concept.
		    // Any other rep type throws ClassCastException.
		    GraphicalConcept graphCon =
                            (GraphicalConcept)graphics.nextElement();
		    graphCon.setConceptRef(concept);
		}
	    }
	}
	// Similarly, each LinkingPhrase points to its GraphicalRep, and each GraphicalLinkingPhrase
	// should be pointing back at its LinkingPhrase.
	{
	    Enumeration e = getLinkingPhraseRefs();
	    while (e.hasMoreElements()) {
		LinkingPhrase linkingPhrase = (LinkingPhrase)e.nextElement();
		Enumeration graphics = linkingPhrase.getGraphicalRepRefs();
		while (graphics.hasMoreElements()) {
		    // Each rep of a LinkingPhrase is cast to GraphicalLinkingPhrase. Any other rep type
		    // throws ClassCastException.
		    GraphicalLinkingPhrase graphLp =
                            (GraphicalLinkingPhrase)graphics.nextElement();
		    graphLp.setLinkingPhraseRef(linkingPhrase);
		}
	    }
	}
	// For each Concept in the ConceptMap, make sure its outgoing and incoming
	// Connection lists are clear, since we're going to set all this up now
	// with the Connections in the ConceptMap.
	{
	    // Every node's connection lists are emptied before the connection pass below. This lets
	    // the lists be rebuilt from the connections table alone. It also means a repeated call
	    // does not find connections already listed.
	    Enumeration e = getConceptRefs();
	    while (e.hasMoreElements()) {
		Concept concept = (Concept)e.nextElement();
		concept.removeAllIncomingConnections();
		concept.removeAllOutgoingConnections();
	    }
	}
	// Same done with LinkingPhrases.
	{
	    Enumeration e = getLinkingPhraseRefs();
	    while (e.hasMoreElements()) {
		LinkingPhrase linkingPhrase = (LinkingPhrase)e.nextElement();
		linkingPhrase.removeAllIncomingConnections();
		linkingPhrase.removeAllOutgoingConnections();
	    }
	}
	// The nodes should know their incoming and outgoing connections.
	// Go to each Connection and register it with its two nodes.
	// For each connection, get its first node.
	{
	    // Direction follows the connection: the first node records it as outgoing and the second
	    // node records it as incoming. A connection with both ends on the same node is added to
	    // both of that node's lists.
	    Enumeration e = getConnectionRefs();
	    while (e.hasMoreElements()) {
		Connection connection = (Connection)e.nextElement();
		Node firstNode = connection.getFirstNodeRef();
		// The connection lists were cleared above, so a duplicate is
		// not expected here; it is reported and otherwise ignored.
		try {
		    // A null first node raises NullPointerException inside this try. It goes to the
		    // general catch, which prints it and rethrows it.
		    firstNode.addOutgoingConnectionRef(connection);
		} catch (DuplicateElementXcp dexc) {
		    System.out.println("Didn't expect a DuplicateElementXcp while adding outgoing connection.");
		    dexc.printStackTrace();
		} catch (Exception e1) {
		    e1.printStackTrace();
		    // Any failure other than a duplicate aborts the whole pass. Connections not yet
		    // visited stay unregistered on their nodes.
		    throw e1;
		}
		// Then get its second node.
		Node secondNode = connection.getSecondNodeRef();
		try {
		    // A null second node is handled the same way as a null first node: printed and
		    // rethrown.
		    secondNode.addIncomingConnectionRef(connection);
		} catch (DuplicateElementXcp dexc) {
		    System.out.println("Didn't expect a DuplicateElementXcp while adding incoming connection.");
		    dexc.printStackTrace();
		} catch (Exception e1) {
		    e1.printStackTrace();
		    throw e1;
		}
	    }
	}
    }

    /**
     * Updates the <code>Hashtable</code> containing the persistent variables
     * with the variables that contain transient data for faster access.
     * 
     */
    public void updateHashtable() {
        super.updateHashtable();
        // Only the root concept is written here. setRootConceptRef and clearRootConceptRef assign
        // only the field. Each table is handed to put once, when it is first created, and is not
        // put again.
        if (null != _rootConcept) {
            put(ROOT_CONCEPT_KEY, _rootConcept);
        }
        else {
            // The key is removed when there is no root, so a later updateTransients reads null
            // here rather than an earlier root.
            remove(ROOT_CONCEPT_KEY);
        }
        // No other transients need to be stored.
    }

    /**
     * Pretty prints class to a string
     */
    public String prettyPrint() {
        // Only concepts, connections and propositions are listed. Linking phrases, resource
        // groups, and generic and transient entities are left out.
        StringBuffer b = new StringBuffer();
        b.append("ConceptMap:");
        b.append(getId().toString());
        b.append(":");
        // The line begins with "ConceptMap:", the ID and the graphical rep count, each followed by
        // a colon.
        b.append(getNumGraphicalReps());
        b.append(":");
	b.append("\n");
        {
            Enumeration e = getConceptRefs();
            while (e.hasMoreElements()) {
                Concept c = (Concept)e.nextElement();
                b.append("\t");
                b.append(c.prettyPrint());
            }
        }
        {
            Enumeration e = getConnectionRefs();
            while (e.hasMoreElements()) {
                Connection c = (Connection)e.nextElement();
                b.append("\t");
                b.append(c.prettyPrint());
            }
        }
        {
            Enumeration e = getPropositionRefs();
            while (e.hasMoreElements()) {
                Proposition p = (Proposition)e.nextElement();
                b.append("\t");
                b.append(p.prettyPrint());
            }
        }
	b.append("\n");
        return b.toString();
    }
}
