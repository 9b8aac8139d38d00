package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * A node keeps its state in transient fields mirrored into the Entity hashtable under the *_KEY
 * names. updateHashtable copies the fields into the table, and updateTransients reads them back.
 */
public class Node extends nlk.base.Entity {

	protected transient String _matchableSymbol;
	protected transient ExtVector _outgoingConnections;
	protected transient ExtVector _incomingConnections;
	protected transient ConceptMap _conceptMap;
	protected transient String _phrase;
	protected transient ExtHashtable _resourceGroups;
	protected transient ExtVector _containedNodes;
	protected transient Node _parentBigNode;
	
	// run-time only resource groups; they are not stored in the hashtable
	// when added
    protected transient ExtHashtable _transientResourceGroups;
    // a ResourceLink used as a shortcut to this node
    protected transient ResourceLink _shortcut;

    /**
     * Used whenever a restored node has no phrase stored. The node is then marked modified.
     */
    protected static final String DEFAULT_PHRASE = "???";

	private static final int DEFAULT_INCOMING_CONNECTIONS_VECTOR_SIZE = 6;
	private static final int DEFAULT_OUTGOING_CONNECTIONS_VECTOR_SIZE = 6;
	private static final int DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE = 7;
	private static final int DEFAULT_CONTAINED_NODES_VECTOR_SIZE = 7;

	//definitions for the hashkeys of the transient objects
	protected static final String CONCEPT_MAP_KEY = "_conceptMap";
	protected static final String INCOMING_CONNECTIONS_KEY = "_incomingConnections";
	protected static final String MATCHABLE_SYMBOL_KEY = "_matchableSymbol";
	protected static final String OUTGOING_CONNECTIONS_KEY = "_outgoingConnections";
	protected static final String PHRASE_KEY = "_phrase";
	protected static final String RESOURCE_GROUPS_KEY = "_resourceGroups";
	protected static final String CONTAINED_NODES_KEY = "_containedNodes";
	protected static final String PARENT_BIG_NODE_KEY = "_parentBigNode";	
	protected static final String SHORTCUT_KEY = "_shortcut";
	
	// added to the subclass count of extra transient variables
	private static final int TRANSIENT_VARIABLE_COUNT = 6;

	private static final long serialVersionUID = 9039386936461877870L;

	// creates a node with an existing id
	public Node(ObjectId objectId, int specialNumberOfExtraTransientVariables) {
		// Six of the transient slots belong to this class. Subclasses pass the count of their own
		// extra slots, and the total goes to Entity.
		super(objectId, TRANSIENT_VARIABLE_COUNT + specialNumberOfExtraTransientVariables);
		_parentBigNode = null;
		_shortcut = null;
	}
	
//constructor to build Node with the specified phrase
	public Node(String phrase, int specialNumberOfExtraTransientVariables) {
		super(TRANSIENT_VARIABLE_COUNT + specialNumberOfExtraTransientVariables);
		if ( null == phrase ) {
			throw new NullPointerException("phrase");
		}
		_phrase = phrase;
		_parentBigNode = null;
		_shortcut = null;
		
	}
	
	public Node(ConceptMap conceptMap, String phrase, int specialNumberOfExtraTransientVariables) {
		super(TRANSIENT_VARIABLE_COUNT + specialNumberOfExtraTransientVariables);
		if ( null == conceptMap ) {
			throw new NullPointerException("conceptMap");
		}
		if ( null == phrase ) {
			throw new NullPointerException("phrase");
		}
		_conceptMap = conceptMap;
		_phrase = phrase;
		_parentBigNode = null;
		_shortcut = null;
		
	}
	
// -----------------------------------------------
// setters
// -----------------------------------------------		
	public void setLabel(String phrase) {
		if ( null == phrase ) {
			throw new NullPointerException("phrase");
		}
		_phrase = phrase;
		setModified();
	}
	
	public void setMatchableSymbol(String matchableSymbol) {
		if ( null == matchableSymbol ) {
			throw new NullPointerException("matchableSymbol");
		}
		_matchableSymbol = matchableSymbol;
		setModified();
	}
	
	public void setConceptMapRef(ConceptMap conceptMap) {
		if ( null == conceptMap ) {
			throw new NullPointerException("conceptMap");
		}
		_conceptMap = conceptMap;
		setModified();
	}
	
	//replace the graphical rep in this node, its resource groups and its contained nodes
	public void replaceGraphicalRep(ObjectId graphicalRepId, GraphicalContainer newGraphicalRep)  throws DuplicateElementXcp, ItemNotFoundXcp {
		// Passes the replacement to persistent groups, transient groups and contained nodes.
		// Contained nodes forward it to their own contents in turn, so a whole nested tree is
		// updated.
		super.replaceGraphicalRep(graphicalRepId, newGraphicalRep);	
		Entity passAlong = null;
		if (_resourceGroups != null)	{
			Enumeration e = _resourceGroups.elements();
			while (e.hasMoreElements()) {
				passAlong = ( Entity )e.nextElement();
				passAlong.replaceGraphicalRep(graphicalRepId, newGraphicalRep);
			}		
		}
		if (_transientResourceGroups != null)	{
			Enumeration e = _transientResourceGroups.elements();
			while (e.hasMoreElements()) {
				passAlong = ( Entity )e.nextElement();
				passAlong.replaceGraphicalRep(graphicalRepId, newGraphicalRep);
			}		
		}
		if (_containedNodes != null) {
			Enumeration e = _containedNodes.elements();
			while (e.hasMoreElements()) {
				passAlong = ( nlk.base.Entity )e.nextElement();
				passAlong.replaceGraphicalRep(graphicalRepId, newGraphicalRep);
			}
		}
	}
	
// ----------------------- con./decon. resource groups
	
/**
 * Adds a set of ResourceGroups to this Node.
 *
 * @exception NullPointerException    if resourceGroups or any element in it is null
 * @exception DuplicateElementXcp    if any in resourceGroups is a duplicate of a resource group that is already present in this Node, or there are duplicates in resourceGroups
 */	
	public void addResourceGroupRefs(Vector resourceGroups) throws DuplicateElementXcp {
		if ( null == resourceGroups ) {
			throw new NullPointerException("resourceGroups");
		}
		ResourceGroup resourceGroup = null;
		int numGroupsAdding = resourceGroups.size();
		Vector idVec = new Vector(numGroupsAdding);
		
		for (int g = 0; g < numGroupsAdding; g++) {
			idVec.addElement(((ResourceGroup) resourceGroups.elementAt(g)).getId());
		}
			
		//check for duplicates on the way in
		for (int z = 0; z < numGroupsAdding; z++) {
			for (int zz = z + 1; zz < numGroupsAdding; zz++) {
				if (idVec.elementAt(z).equals(idVec.elementAt(zz))) {
					throw new DuplicateElementXcp();
				}
			}
		}
	
		if ( null == _resourceGroups ) {
			_resourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
			// The table is registered under RESOURCE_GROUPS_KEY when it is created, so later puts
			// are visible through the hashtable without calling updateHashtable.
			put(RESOURCE_GROUPS_KEY, _resourceGroups);
		}
		for (Enumeration e = resourceGroups.elements(); e.hasMoreElements();) {
			resourceGroup = (ResourceGroup)e.nextElement(); 
			if ( null == resourceGroup ) {
				throw new NullPointerException("resourceGroup");
			}
			if ( _resourceGroups.containsKey(resourceGroup.getId()) ) {
				throw new DuplicateElementXcp(resourceGroup.getId().toString());
			}
		}
		ResourceGroup tempGroup = null;
		for (Enumeration e2 = resourceGroups.elements(); e2.hasMoreElements();) {
			tempGroup = (ResourceGroup)e2.nextElement();
			tempGroup.setNodeRef(this);
			_resourceGroups.put(tempGroup.getId(), tempGroup);			
		}
	}

/**
 * The same as addResourceGroupRefs() with a single element instead of a vector
 */		
	public void addResourceGroupRef(ResourceGroup newResourceGroup) throws DuplicateElementXcp {
		if ( null == newResourceGroup ) {
			throw new NullPointerException("resourceGroup");
		}
		if ( null == _resourceGroups ) {
			_resourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
			put(RESOURCE_GROUPS_KEY, _resourceGroups);
		} else if ( _resourceGroups.containsKey(newResourceGroup.getId()) ) {
			throw new DuplicateElementXcp(newResourceGroup.getId().toString());
		}
		newResourceGroup.setNodeRef(this);
		_resourceGroups.put(newResourceGroup.getId(), newResourceGroup);
	}
	
	/**
	 * Removes the ResourceGroup specified with id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the ResourceGroup
	 */
	public void removeResourceGroup(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		if( (null == _resourceGroups) || (null == _resourceGroups.remove(id)) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
	}
	
	/**
	 * Removes all ResourceGroups from this 
	 */
	public void removeAllResourceGroups() {
		if ( _resourceGroups != null ) {
			// The emptied table is kept rather than nulled, so hasResourceGroups() still returns
			// true afterwards.
			_resourceGroups.clear();
		}
	}
	
	/**
	 * get the ResourceGroup with the identifier id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the ResourceGroup
	 */
	public ResourceGroup getResourceGroupRef(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		ResourceGroup selected;
		if( (null == _resourceGroups) || (null == (selected = (ResourceGroup)_resourceGroups.get(id))) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		return selected;
	}
	
	/**
	 * Reports whether the table exists, not whether it holds anything.
	 */
	public boolean hasResourceGroups() {
		if( null == _resourceGroups ) {
			return false;
		}
		return true;
	}

	
	/**
	 * gives a list of all resource groups being referenced by this 
	 */
	public Enumeration getResourceGroupRefs() {
		if( null == _resourceGroups ) {
			return EmptyEnumeration.ENUMERATION;
		}
		return _resourceGroups.elements();
	}

	
	public boolean containsResourceGroup(ObjectId id) {
		if( null == id ) {
			throw new NullPointerException("id");
		}
		if( null == _resourceGroups ) {
			return false;
		}
		return _resourceGroups.containsKey(id);
	}
	
	
// ----------------------------- con./decon. connections
	
/**
 * Adds one connection to this Node.
 *
 * @exception NullPointerException    if newConnection is null
 * @exception DuplicateElementXcp    if newConnection is a duplicate of a connection that is already present in this Node
 */
	public void addOutgoingConnectionRef(Connection newConnection) throws DuplicateElementXcp {
		if ( null == newConnection ) {
			throw new NullPointerException("newConnection");
		}	
		if ( null == _outgoingConnections ) {
			// Unlike resource groups and contained nodes, this vector is never put under
			// OUTGOING_CONNECTIONS_KEY here, and updateHashtable does not write it either.
			_outgoingConnections = new ExtVector(DEFAULT_OUTGOING_CONNECTIONS_VECTOR_SIZE);
		}
		else if ( _outgoingConnections.containsId(newConnection.getId()) ) {
			throw new DuplicateElementXcp(newConnection.getId().toString());
		}
		_outgoingConnections.addElement(newConnection);
	}
	
	/**
	 * Removes the Connection specified with id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Connections Vector
	 */
	public void removeOutgoingConnection(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		if( null == _outgoingConnections ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		if ( !_outgoingConnections.removeElement(id) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
	}
	
	/**
	 * Removes the Connections from this 
	 */
	public void removeAllOutgoingConnections() {
		if ( _outgoingConnections != null ) {			
			_outgoingConnections = null;
		}
		// The key is removed as well, so a later updateTransients cannot read an old vector back
		// from the hashtable.
		remove(OUTGOING_CONNECTIONS_KEY);
	}
	
	/**
	 * get the Connection with the identifier id
	 *
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Connections Vector
	 */
	public Connection getOutgoingConnectionRef(ObjectId id) throws ItemNotFoundXcp {
		Connection selected;
		if( (null == _outgoingConnections) || (null == (selected = (Connection)_outgoingConnections.getElement(id))) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		return selected;
	}
	
	/**
	 * gives a list of all connections being referenced by this 
	 */
	public Enumeration getOutgoingConnectionRefs() {
		if( null == _outgoingConnections ) {
			return EmptyEnumeration.ENUMERATION;
		}
		return _outgoingConnections.elements();
	}
	
	public boolean containsOutgoingConnection(ObjectId id) {
		if( null == id ) {
			throw new NullPointerException("id");
		}	
		if( null == _outgoingConnections ) {
			return false;
		}
		return _outgoingConnections.containsId(id);
	}
	
	public void addIncomingConnectionRef(Connection newConnection) throws DuplicateElementXcp {
		if ( null == newConnection ) {
			throw new NullPointerException("newConnection");
		}	
		if ( null == _incomingConnections ) {
			_incomingConnections = new ExtVector(DEFAULT_INCOMING_CONNECTIONS_VECTOR_SIZE);
		}
		else if ( _incomingConnections.containsId(newConnection.getId()) ) {
			throw new DuplicateElementXcp(newConnection.getId().toString());
		}
		_incomingConnections.addElement(newConnection);			
	}
	
	/**
	 * Removes the Connection specified with id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Connections Vector
	 */
	public void removeIncomingConnection(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}
		if( null == _incomingConnections ) {
			throw new ItemNotFoundXcp(id.toString());
		}		
		if ( !_incomingConnections.removeElement(id) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
	}
	
	/**
	 * Removes the Connections from this 
	 */
	public void removeAllIncomingConnections() {
		if ( _incomingConnections != null ) {
			_incomingConnections = null;
		}
		remove(INCOMING_CONNECTIONS_KEY);
	}
	
	/**
	 * get the Connection with the identifier id
	 *
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Connections Vector
	 */
	public Connection getIncomingConnectionRef(ObjectId id) throws ItemNotFoundXcp {
		Connection selected;
		if( (null == _incomingConnections) || (null == (selected = (Connection)_incomingConnections.getElement(id))) ) {
			throw new ItemNotFoundXcp(id.toString());
		}	
		return selected;
	}
	
	/**
	 * gives a list of all connections being referenced by this 
	 */
	public Enumeration getIncomingConnectionRefs() {
		if( null == _incomingConnections ) {
			return EmptyEnumeration.ENUMERATION;
		}
		return _incomingConnections.elements();
	}

	public boolean containsIncomingConnection(ObjectId id) {
		if( null == id ) {
			throw new NullPointerException("id");
		}
		if( null == _incomingConnections ) {
			return false;
		}    
		return _incomingConnections.containsId(id);
	}
	
	public boolean hasOutgoingConnections() {
		if( null == _outgoingConnections ) {
			return false;
		}
		return !_outgoingConnections.isEmpty();
	}
	
	public boolean hasIncomingConnections() {

		if( null == _incomingConnections ) {
			return false;
		}
		return !_incomingConnections.isEmpty();
	}

	// getters
	
	public String getLabel() {
		return _phrase;
	}
	
	public String getMatchableSymbol() {
		return _matchableSymbol;
	}
	
	public ConceptMap getConceptMapRef() {
		return _conceptMap;
	}
	
/**
 * This finds whether or not this is a big node
 * or not.
 */
	public boolean isBigNode() {
		if( _containedNodes == null ) {
			// A big node with no children never persists: removing the last child nulls
			// _containedNodes.
			return false;
		}
		return true;
	}	
	
//------------------------------------------------
//	big node contents
//------------------------------------------------	
	
	public void addNodeToBigNode(Node newNode) throws DuplicateElementXcp {
		if ( null == newNode ) {
			throw new NullPointerException("node");
		}	
		
		// Walk up this node's chain of parents. If the new node appears in it, adding it would
		// make a node contain one of its own ancestors.
		Node bigBoy = getParentBigNodeRef();
		while( bigBoy != null ) {
			//cannot add a node to a node that's contained in itself
			if( bigBoy == newNode ) {
				throw new IllegalArgumentException("Big node contained in node " + newNode.getId() );
			}
			bigBoy = bigBoy.getParentBigNodeRef();
		}
		
		// take the node out of any other big node first
		Node temp = newNode.getParentBigNodeRef();
		if ( (null == temp) || (this == temp) ) {
		} else {
			try {
				temp.removeNodeFromBigNode(newNode.getId());
			} catch (Exception e) {
			}
		}
		
		// The container must exist before setParentBigNodeRef runs below, because that method
		// refuses a parent whose isBigNode() is false, and isBigNode() is true only while
		// _containedNodes is non-null. The vector is registered under CONTAINED_NODES_KEY when it
		// is created, so later additions show up in the hashtable without calling updateHashtable.
		if ( null == _containedNodes ) {
			_containedNodes = new ExtVector(DEFAULT_CONTAINED_NODES_VECTOR_SIZE);
			put(CONTAINED_NODES_KEY, _containedNodes);
		} else {
			if ( _containedNodes.containsId(newNode.getId()) ) {
				throw new DuplicateElementXcp(newNode.getId().toString());
			}
		}
		
		
		_containedNodes.addElement(newNode);
		
		try {
			newNode.setParentBigNodeRef(this);
		} catch(Exception e) {
		}
		
	}
	
	/**
	 * Removes the Node specified with id from within this bignode
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Vector
	 */
	public void removeNodeFromBigNode(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		if( null == _containedNodes ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		// Fetch the child before removing it so it can still be told to drop its parent reference.
		// By the time the child calls back through removeParentBigNodeRef, containsNodeInBigNode
		// is already false, so the two methods do not call each other again.
		Node selected = (Node)_containedNodes.getElement(id);
		
		if ( _containedNodes.removeElement(id) ) {
			selected.removeParentBigNodeRef();
			// Removing the last child turns this back into an ordinary node: the key and field are
			// cleared, so isBigNode() becomes false, and every graphical rep is collapsed. Each
			// rep must be a GraphicalNode or the cast fails.
			if (_containedNodes.isEmpty() ) {
				remove(CONTAINED_NODES_KEY);
				_containedNodes = null;
				// collapse all the reps we hold
				Enumeration e = getGraphicalRepRefs();
				while ( e.hasMoreElements() ) {
					GraphicalNode eg = (GraphicalNode)e.nextElement();
					eg.setExpandedStatus(false);
				}
			}
		}
		else {
			throw new ItemNotFoundXcp(id.toString());
		}
	}
	
	/**
	 * Removes all nodes contained in this big node
	 */
	public void removeAllNodesFromBigNode() {
		if ( _containedNodes != null ) {
			ExtVector cloneOfContainedNodes = null;
			try {
				cloneOfContainedNodes = (ExtVector)_containedNodes.clone();
			} catch (CloneNotSupportedException cloneEx){
				System.out.println("threw CloneNotSupportedException in Node>>removeAllNodesFromBigNode()");
			}
			// The children are walked from a copy because the live vector is emptied first. Each
			// child's removeParentBigNodeRef then finds itself no longer listed and only clears
			// its own reference, without calling back into removeNodeFromBigNode.
			Enumeration e = cloneOfContainedNodes.elements();
			_containedNodes.removeAllElements();
			while(e.hasMoreElements()) {
				((Node)e.nextElement()).removeParentBigNodeRef();
		   }
		   remove(CONTAINED_NODES_KEY);
		   _containedNodes = null;
		}
	   
		// collapse all the reps we hold
		Enumeration e = getGraphicalRepRefs();
		while ( e.hasMoreElements() ) {
			GraphicalNode eg = (GraphicalNode)e.nextElement();
			eg.setExpandedStatus(false);
		}
	}
	
	/**
	 * get the Node with the identifier id
	 *
	 * @exception ItemNotFoundXcp        if the id specified doesn't match any in the Node Vector
	 */
	public Node getNodeWithinBigNodeRef(ObjectId id) throws ItemNotFoundXcp {
		Node selected;
		if( (null == _containedNodes) || (null == (selected = (Node)_containedNodes.getElement(id))) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		return selected;
	}
	
	/**
	 * gives a list of all nodes being contained by this node
	 */
	public Enumeration getNodeWithinBigNodeRefs() {
		if( _containedNodes == null ) {
			return EmptyEnumeration.ENUMERATION;
		}
		return _containedNodes.elements();
	}
	
	public boolean containsNodeInBigNode(ObjectId id) {
		if( null == id ) {   
			throw new NullPointerException("id");
		}	
			
		if( null == _containedNodes ) {
			return false;
		}
		return _containedNodes.containsId(id);
	}
	
	
	// special modifier to set the parent.
	protected void setParentBigNodeRef(Node p) throws InvalidParameterXcp{
		// The parent must already be a big node, meaning its container exists before this call.
		if( null == p ) {
			throw new NullPointerException("node");
		}			
		if( !p.isBigNode() ) {
			throw new InvalidParameterXcp(p.getId().toString());
		}
		_parentBigNode = p;
	}
	
	protected void removeParentBigNodeRef(){
		if ( _parentBigNode == null )
			return;
		// The parent is asked to drop this node only while it still lists it.
		// removeNodeFromBigNode removes the entry before it calls back here, so the nested call
		// skips this branch and only clears the field.
		if( _parentBigNode.containsNodeInBigNode(getId()) ) {
			try {
				_parentBigNode.removeNodeFromBigNode(getId());
			} catch (Exception e) {}
		}
		_parentBigNode = null;
	}
	
	
	// returns null if this node is not contained in a big node
	public Node getParentBigNodeRef(){
		return _parentBigNode;
	}



/**
 * This method looks to see if the node has a shortcut
 * associated to it.
 */	
	public boolean hasShortCut() {
	
		if(_shortcut == null) {
			return false;
		}
		return true;
	}
	
/**
 * Sets the ResourceLink specified as the
 * shortcut of this node.
 *
 * @exception NullPointerException    if shortcut is null
 */
 	public void setShortCut(ResourceLink rl) throws InvalidParameterXcp {
 		// The shortcut reaches the hashtable only through updateHashtable.
 		if( null == rl ) {
 			throw new NullPointerException("shortcut");
 		}
 		_shortcut = rl;
 	}
 	
/**
 * Removes the ResourceLink associated with
 * the short cut.
 */
 	public void removeShortcut(){
 	
 		if(_shortcut == null){
 			return;
 		}
 		_shortcut = null;
 	}

/**
 * Returns the shortcut for this node.
 */	
	public ResourceLink getShortcut() {
		return _shortcut;
	}	

//### FOR TRANSIENT RES. GROUPS only ####	

	/**
	 * Adds a run-time only reference to a resource group.
	 *
	 * @exception NullPointerException    if resourceGroup is null
	 * @exception DuplicateElementXcp    if resourceGroup is a duplicate of a resource group that is already present in this Node
	 */	
	public void addTransientResourceGroupRef(ResourceGroup resourceGroup) throws DuplicateElementXcp {
		// Kept out of the hashtable on purpose, so these groups exist only at run time.
		if ( null == resourceGroup ) {
			throw new NullPointerException("resourceGroup");
		}
		if ( null == _transientResourceGroups ) {
			_transientResourceGroups = new ExtHashtable(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
		}
		else if ( _transientResourceGroups.containsKey(resourceGroup.getId()) ) {
			throw new DuplicateElementXcp(resourceGroup.getId().toString());
		}
		resourceGroup.setNodeRef(this);
		_transientResourceGroups.put(resourceGroup.getId(), resourceGroup);
	}
	
	/**
	 * Removes the ResourceGroup specified with id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp    if the id specified doesn't match any in the ResourceGroup
	 */
	public void removeTransientResourceGroup(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		if( (null == _transientResourceGroups) || (null == _transientResourceGroups.remove(id)) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
	}
	
	/**
	 * Removes all transient ResourceGroups from this 
	 */
	public void removeAllTransientResourceGroups() {
		if ( _transientResourceGroups != null ) {
			_transientResourceGroups.clear();
		}
	}
	
	/**
	 * get the ResourceGroup with the identifier id
	 *
	 * @exception NullPointerException    if id is null
	 * @exception ItemNotFoundXcp    if the id specified doesn't match any in the ResourceGroup
	 */
	public ResourceGroup getTransientResourceGroupRef(ObjectId id) throws ItemNotFoundXcp {
		if ( null == id ) {
			throw new NullPointerException("id");
		}	
		ResourceGroup selected;
		if( (null ==_transientResourceGroups ) || (null == (selected = (ResourceGroup)_transientResourceGroups.get(id))) ) {
			throw new ItemNotFoundXcp(id.toString());
		}
		return selected;
	}
	
	public boolean hasTransientResourceGroups() {
		if( null == _transientResourceGroups ) {
			return false;
		}
		return true;
	}

	
	/**
	 * gives a list of all transient resource groups being referenced by this 
	 */
	public Enumeration getTransientResourceGroupRefs() {
		if( null == _transientResourceGroups ) {
			return EmptyEnumeration.ENUMERATION;
		}
		return _transientResourceGroups.elements();
	}

	
	public boolean containsTransientResourceGroup(ObjectId id) {
		if( null == id ) {
			throw new NullPointerException("id");
		}
		if( null == _transientResourceGroups ) {
			return false;
		}
		return _transientResourceGroups.containsKey(id);
	}
	
	/**
	 * With both tables present, the result is a snapshot listing persistent groups first, then
	 * transient ones. With only one present, its live enumeration is returned.
	 */
	public Enumeration getAllResourceGroupRefs() {
		if( (null == _resourceGroups) && (null == _transientResourceGroups) ) {
			return EmptyEnumeration.ENUMERATION;
		} else if( null == _transientResourceGroups ) {
			return _resourceGroups.elements();
		} else if ( null == _resourceGroups ) {
			return _transientResourceGroups.elements();
		} else {
			Vector allRGroups = new Vector(DEFAULT_RESOURCE_GROUPS_HASHTABLE_SIZE);
			Enumeration regular = _resourceGroups.elements();
			while(regular.hasMoreElements()) {
				allRGroups.add(regular.nextElement());
			}
			Enumeration temps = _transientResourceGroups.elements();
			while(temps.hasMoreElements()) {
				allRGroups.add(temps.nextElement());
			}			
			return allRGroups.elements();		
		} 
	}
	
	
	/*************** copyForGUICutCopyPaste() methods ****************/
	
	public Object copyForGUICutCopyPaste(Hashtable copiesHT) throws CloneXcp {
		
		if ( copiesHT == null ) {
			copiesHT = new Hashtable(5);
		}
		// reference to this already exists?
		if ( copiesHT.containsKey(this) ) {
			return copiesHT.get(this);
		}
		// make a clone (but don't clone any contained objects)
		Node clone = (Node)super.copyForGUICutCopyPaste(copiesHT);

		// A cut or paste copy does not keep the concept map, the parent big node or any
		// connections. The clone is placed again by whoever pastes it.
		clone._conceptMap = null;
		clone._parentBigNode = null;
		clone._containedNodes = null;
		clone._outgoingConnections = null;
		clone._incomingConnections = null;
		clone.remove(OUTGOING_CONNECTIONS_KEY);
		clone.remove(INCOMING_CONNECTIONS_KEY);
		clone.remove(CONTAINED_NODES_KEY);
		clone._resourceGroups = null;
		clone._transientResourceGroups = null;
		clone.remove(RESOURCE_GROUPS_KEY);
		
		// transient variables
		clone.updateHashtable();
		
		Enumeration e = null;
		// deep copy of the nodes that we contain, recursively
		Node containedNodeClone = null;
		if ( isBigNode() ) {
			e = getNodeWithinBigNodeRefs();
			while ( e.hasMoreElements() ) {
				// Adding each copied child through addNodeToBigNode also sets the child's parent
				// to the clone. Failures here are ignored, while failures with resource groups
				// become CloneXcp.
				containedNodeClone = (Node)((Node) e.nextElement()).copyForGUICutCopyPaste(copiesHT);
				try {
					clone.addNodeToBigNode (containedNodeClone);
				} catch ( Exception ex ) {
				}
			}
		}
		ResourceGroup resGroupClone = null;

		// deep copy of all resource groups
		e = getResourceGroupRefs();
		while ( e.hasMoreElements() ) {
			resGroupClone = (ResourceGroup)((ResourceGroup) e.nextElement()).copyForGUICutCopyPaste(copiesHT);
			try {
				clone.addResourceGroupRef(resGroupClone);
			} catch ( Exception ex ) {
				throw new CloneXcp(ex.getMessage());
			}
		}
		// deep copy of all transient resource groups
		e = getTransientResourceGroupRefs();
		while ( e.hasMoreElements() ) {
			resGroupClone = (ResourceGroup)((ResourceGroup) e.nextElement()).copyForGUICutCopyPaste(copiesHT);
			try {
				clone.addTransientResourceGroupRef(resGroupClone);
			} catch ( Exception ex ) {
				throw new CloneXcp(ex.getMessage());
			}
		}
		
		return clone;
	}
	
	
	/*************** end copyForGUICutCopyPaste() methods ****************/
	
	
	/**
	 * Make a deep clone.
	 *
	 * <p><strong>Clone!</strong> - convert the object refs to string ID's and add
	 * the ID's and the entity references to the supplied hashtable.
	 *
	 */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable copiesHT)
		throws CloneXcp {
			
		if ( copiesHT == null ) {
			copiesHT = new Hashtable(5);
		}
		// reference to this already exists?
		if ( copiesHT.containsKey(this) ) {
			return copiesHT.get(this);
		}
		// make a clone (but don't clone any contained objects)
		Node clone = (Node)super.CloneConvertRefsToIDsAndAddToHT(copiesHT);
		
		// Both the fields and their hashtable keys are cleared so that the clone starts with none
		// of the original's references or containers. updateHashtable then writes back the fields
		// that remain.
		clone._conceptMap = null;
		clone._parentBigNode = null;
		clone._containedNodes = null;
		clone._outgoingConnections = null;
		clone._incomingConnections = null;
		clone._resourceGroups = null;
		clone._transientResourceGroups = null;
		clone.remove(OUTGOING_CONNECTIONS_KEY);
		clone.remove(INCOMING_CONNECTIONS_KEY);
		clone.remove(CONTAINED_NODES_KEY);
		clone.remove(RESOURCE_GROUPS_KEY);
		clone.updateHashtable();
		
		// use the already made clone if there is one, otherwise store the ID string
		if ( _conceptMap != null ) {
			clone._conceptMap = (ConceptMap)copiesHT.get(_conceptMap);
			if ( clone._conceptMap == null ) {
				clone.put(CONCEPT_MAP_KEY, _conceptMap.getId().toString());
			} else {
				clone.put(CONCEPT_MAP_KEY, clone._conceptMap);
			}
		}
		if ( _parentBigNode != null ) {
			clone._parentBigNode = (Node)copiesHT.get(_parentBigNode);
			if ( clone._parentBigNode == null ) {
				clone.put(PARENT_BIG_NODE_KEY, _parentBigNode.getId().toString());
			} else {
				clone.put(PARENT_BIG_NODE_KEY, clone._parentBigNode);
			}
		}
		
		Enumeration e = null;
		// deep copy of the nodes that we contain, recursively
		Node containedNodeClone = null;
		if ( isBigNode() ) {
			e = getNodeWithinBigNodeRefs();
			// The container is created only when there is at least one child. An empty or absent
			// list leaves the clone without CONTAINED_NODES_KEY.
			if ( e.hasMoreElements() ) {
				clone._containedNodes = new ExtVector(11);
			}
			while ( e.hasMoreElements() ) {
				containedNodeClone = (Node)((Node) e.nextElement()).CloneConvertRefsToIDsAndAddToHT(copiesHT);
				clone._containedNodes.addElement (containedNodeClone);
			}
			if ( _containedNodes != null && !_containedNodes.isEmpty() ) {
				clone.put(CONTAINED_NODES_KEY, clone._containedNodes);
			}
		}

		ResourceGroup resGroupClone = null;
		
		// deep copy of all resource groups
		e = getResourceGroupRefs();
		if ( e.hasMoreElements() ) {
			clone._resourceGroups = new ExtHashtable(11);
		}
		while ( e.hasMoreElements() ) {
			resGroupClone = (ResourceGroup)((ResourceGroup) e.nextElement()).CloneConvertRefsToIDsAndAddToHT(copiesHT);
			clone._resourceGroups.put (resGroupClone.getId(), resGroupClone);
		}
		if ( clone._resourceGroups != null && !clone._resourceGroups.isEmpty() ) {
			clone.put(RESOURCE_GROUPS_KEY, clone._resourceGroups);
		}
		
		// deep copy of all transient resource groups
		e = getTransientResourceGroupRefs();
		if ( e.hasMoreElements() ) {
			clone._transientResourceGroups = new ExtHashtable(11);
		}
		while ( e.hasMoreElements() ) {
			resGroupClone = (ResourceGroup)((ResourceGroup) e.nextElement()).CloneConvertRefsToIDsAndAddToHT(copiesHT);
			clone._transientResourceGroups.put (resGroupClone.getId(), resGroupClone);
		}
		if ( clone._transientResourceGroups != null ) {
			// Transient groups travel under this literal key only inside the converted clone.
			// ConvertIDsToRefs reads the same literal back and removes it, so the two strings must
			// stay identical.
			clone.put("TRANSIENT_RESOURCE_GROUPS", clone._transientResourceGroups);
		}
		
		
		return clone;
	}
	
	
	/**
	 * <strong>Clone!</strong> - convert the ID strings embedded in the object to an
	 * object reference. Some objects may not be able to be resolved (failed lookups),
	 * in this case the ID string remains and is only accessible through the
	 * hashtable. <code>super.ConvertIDsToRefs()</code> is called first.
	 */
	public void ConvertIDsToRefs(Hashtable readOIDHT, Vector verTransformReady)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {

		if ( verTransformReady == null ) {
			verTransformReady = new Vector(11);
		}
		// reference to this already exists?
		if ( verTransformReady.contains(this) ) {
			return;
		}

		super.ConvertIDsToRefs(readOIDHT, verTransformReady);
		
		_matchableSymbol = (String)get(MATCHABLE_SYMBOL_KEY);
		_containedNodes = (ExtVector)get(CONTAINED_NODES_KEY);
		_phrase = (String)get(PHRASE_KEY);
		if ( null == _phrase ) {
			_phrase = DEFAULT_PHRASE;
			this.setModified();
		}
		_resourceGroups = (ExtHashtable)get(RESOURCE_GROUPS_KEY);
			
		// refs to these may be stored as object ID strings
		Object convond = get(CONCEPT_MAP_KEY);
		if ( convond instanceof String ) {
			// A string is an object id. When it resolves to a ConceptMap, the reference replaces
			// the string in both the field and the hashtable. Otherwise the string is left in
			// place.
			convond = readOIDHT.get( (String)convond);
			// if it doesn't get converted, then just leave as string with unresolved OID
			if ( (convond != null) && (convond instanceof ConceptMap) ) {
				_conceptMap = (ConceptMap)convond;
				put(CONCEPT_MAP_KEY, convond);
			}
		}
		convond = get(PARENT_BIG_NODE_KEY);
		// Cleared first so that a stored id string that cannot be resolved leaves no parent set.
		// The string stays in the hashtable only.
		_parentBigNode = null;
		if ( convond != null ) {
			if ( convond instanceof String ) {
				convond = readOIDHT.get( (String)convond);
				// if it doesn't get converted, then just leave as string with unresolved OID
				if ( (convond != null) && (convond instanceof Node) ) {
					_parentBigNode = (Node)convond;
					put(PARENT_BIG_NODE_KEY, convond);
				}
			} else if ( convond instanceof Node ) {
				_parentBigNode = (Node)convond;
			}
		}

		// ConvertIDsToRefs for all resource groups
		Enumeration e = null;
		if ( _resourceGroups != null ) {
			e = _resourceGroups.elements();
			while ( e.hasMoreElements() ) {
				((ResourceGroup) e.nextElement()).ConvertIDsToRefs(readOIDHT, verTransformReady);
			}
		}
		// transient groups are taken back out of the hashtable
		_transientResourceGroups = (ExtHashtable)get("TRANSIENT_RESOURCE_GROUPS");
		if ( _transientResourceGroups != null ) {
			e = _transientResourceGroups.elements();
			while ( e.hasMoreElements() ) {
				((ResourceGroup) e.nextElement()).ConvertIDsToRefs(readOIDHT, verTransformReady);
			}
			remove("TRANSIENT_RESOURCE_GROUPS");
		}
		// ConvertIDsToRefs all contained nodes
		if ( (_containedNodes != null) && !_containedNodes.isEmpty() ) {
			e = _containedNodes.elements();
			while ( e.hasMoreElements() ) {
				((Node) e.nextElement()).ConvertIDsToRefs(readOIDHT, verTransformReady);
			}
		}
	}
	

	public void updateTransients() throws IncompatibleVersionXcp, VersionMismatchXcp, EssentialFieldMissingXcp {
		super.updateTransients();
		// set when a missing phrase had to be defaulted
		boolean didIt = false;
		try {
			_conceptMap = (ConceptMap)get(CONCEPT_MAP_KEY);
			_outgoingConnections = (ExtVector)get(OUTGOING_CONNECTIONS_KEY);
			_incomingConnections = (ExtVector)get(INCOMING_CONNECTIONS_KEY);
			_matchableSymbol = (String)get(MATCHABLE_SYMBOL_KEY);
			_containedNodes = (ExtVector)get(CONTAINED_NODES_KEY);
			_parentBigNode =  (Node)get(PARENT_BIG_NODE_KEY);
			_phrase = (String)get(PHRASE_KEY);
			if ( null == _phrase ) {
				didIt = true;
				_phrase = DEFAULT_PHRASE;
				setModified();
			}
			_resourceGroups = (ExtHashtable)get(RESOURCE_GROUPS_KEY);
			_shortcut = (ResourceLink)get(SHORTCUT_KEY);
		} catch(ClassCastException ce) {
			throw new IncompatibleVersionXcp();
		}
		// Thrown only after every field has been read, so the node is fully restored, with the
		// default phrase, before the caller learns that the phrase was missing.
		if ( didIt ) {
			throw new VersionMismatchXcp();
		}
	}

	/**
	 * A null field removes its key so that a stale value cannot survive in the hashtable. Resource
	 * groups and contained nodes are not written here because their containers are registered when
	 * they are created. Transient groups and connections are never written.
	 */
	public void updateHashtable() {
		super.updateHashtable();
		// copy the transient variables into the hashtable
	
			if ( null != _phrase ) {
				put(PHRASE_KEY, _phrase);
			}
			else {
				remove(PHRASE_KEY);
			}
			if ( null != _matchableSymbol ) {
				put(MATCHABLE_SYMBOL_KEY, _matchableSymbol);
			}
			else {
				remove(MATCHABLE_SYMBOL_KEY);
			}
			if ( null != _conceptMap ) {
				put(CONCEPT_MAP_KEY, _conceptMap);
			}
			else {
				remove(CONCEPT_MAP_KEY);
			}
			if ( null != _parentBigNode ) {
				put(PARENT_BIG_NODE_KEY, _parentBigNode);
			}
			else {
				remove(PARENT_BIG_NODE_KEY);
			}
			if ( null != _shortcut ) {
				put(SHORTCUT_KEY, _shortcut);
			}
			else {
				remove(SHORTCUT_KEY);
			}
	}
}
