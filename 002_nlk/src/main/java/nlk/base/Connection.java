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
 * A connection element of a concept map model.  A Connection is a logical relationship between 
 * two Nodes (specifically, A Connection connects two and only two Nodes).
 *
 */
public class Connection extends Entity
{	
	//Variables are labeled transient; their values are also
	//kept in the hashtable under the matching property names.
	 
     protected transient ConceptMap      _conceptMap;
     protected transient Node            _firstNode;
     protected transient ExtVector       _propositions;
     protected transient Qualifier       _qualifier;
     protected transient Node            _secondNode;
     protected transient Boolean         _bidirectional;
     
     
 private static final int  PROPOSITIONS_VECTOR_SIZE           = 6;
     
     //Final String property names.  All property names begin with a "_" and are followed by
     //the name of the protected variable, in this case "_propositions".
     
 private static final String CONCEPT_MAP_KEY    = "_conceptMap";
 private static final String FIRST_NODE_KEY     = "_firstNode";
 private static final String PROPOSITIONS_KEY   = "_propositions";
 private static final String QUALIFIER_KEY      = "_qualifier";
 private static final String SECOND_NODE_KEY    = "_secondNode";
 private static final String BIDIRECTIONAL_KEY  = "_bidirectional";
 
	   
	private static final int  TRANSIENT_VARIABLE_COUNT		      = 5;
	private static final long serialVersionUID                    = 127595270178126242L;


   /**
    * Both ends are required and must carry different ids; the concept map is left null until it is
    * set.
    */
   public Connection (Node firstNode, Node secondNode)
    throws InvalidParameterXcp
  {
    // call the Entity constructor for variable elements
    super (TRANSIENT_VARIABLE_COUNT);

    if (null == firstNode) throw new NullPointerException ("firstNode");
    if (null == secondNode) throw new NullPointerException ("secondNode");

    // Ids are compared, not references, so two distinct Node objects with the same id are also
    // rejected.
    if (firstNode.getId ().equals (secondNode.getId ()))
      throw new InvalidParameterXcp ("identical nodes; both contain id " + secondNode.getId ());
    
    _firstNode = firstNode;
    
    _secondNode = secondNode;
    // Null means the direction was never set; isBidirectional reports false for it, and
    // updateHashtable then leaves the key out.
    _bidirectional = null;
  }

   public Connection (Node firstNode,
                     Node secondNode,
                     ConceptMap conceptMap)
    throws InvalidParameterXcp
  {
    // call the Entity constructor for variable elements
    super (TRANSIENT_VARIABLE_COUNT);

    if (null == conceptMap) throw new NullPointerException ("conceptMap");
    if (null == firstNode) throw new NullPointerException ("firstNode");
    if (null == secondNode) throw new NullPointerException ("secondNode");

    if (firstNode.getId ().equals (secondNode.getId ()))
      throw new InvalidParameterXcp ("identical nodes; both contain id " + secondNode.getId ());
    
    _firstNode = firstNode;
    
    _secondNode = secondNode;
    _conceptMap = conceptMap;
  }

   /**
    * Fields stay null until updateTransients reloads them from the hashtable.
    */
   public Connection (ObjectId oid)
  {
    // call the Entity constructor for an Entity with a Java friendly ObjectId
    super (oid, TRANSIENT_VARIABLE_COUNT);
  }

  /////////////////////
  // class providers //
  /////////////////////

  /**
   * Returns a reference to the first Node of this Connection.
   * @return a reference to the first Node of this Connection; can be null
   */
  public Node getFirstNodeRef ()
  {
    return _firstNode;
  }

  /**
   * Sets the reference to the first Node of this Connection. 
   * @param node the first Node of this Connection
   */
  public void setFirstNodeRef (Node node)
    throws InvalidParameterXcp
  {
    if (null == node) throw new NullPointerException ("node");

    // The second node must already be set; it is dereferenced here without a null check.
    if (node.getId ().equals (_secondNode.getId ()))
      throw new InvalidParameterXcp ("new node has same id as existing second node:  " + _secondNode.getId ());

    _firstNode = node;

    setModified ();
  }

  /**
   * Returns a reference to the second Node of this Connection.
   * @return a reference to the second Node of this Connection; can be null
   */
  public Node getSecondNodeRef ()
  {
    return _secondNode;
  }

  /**
   * Sets the reference to the second Node of this Connection. 
   * @param node the second Node of this Connection
   */
  public void setSecondNodeRef (Node node)
    throws InvalidParameterXcp
  {
    if (null == node) throw new NullPointerException ("node");

    // The first node must already be set; it is dereferenced here without a null check.
    if (node.getId ().equals (_firstNode.getId ()))
      throw new InvalidParameterXcp ("new node has same id as existing first node:  " + _firstNode.getId ());

    _secondNode = node;

    setModified ();
  }

  /**
   * Returns a reference to the other Node of this Connection.
   * @return a reference to the other Node of this Connection
   */
  public Node getOtherNodeRef (Node node)
    throws InvalidParameterXcp
  {
    // Ends are matched by id. A null node causes a NullPointerException, and a node that is
    // neither end causes InvalidParameterXcp.
    if (node.getId ().equals (_firstNode.getId()))
      return _secondNode;
    if (node.getId ().equals (_secondNode.getId()))
      return _firstNode;

    throw new InvalidParameterXcp ();
  }

  /**
   * Returns a reference to ConceptMap of this Connection.
   * @return a reference to the ConceptMap of this Connection; can be null
   */
  public ConceptMap getConceptMapRef ()
  {
    return _conceptMap;
  }

  /**
   * Sets the reference to the ConceptMap of this Connection.
   * @param conceptMap the ConceptMap of this Connection
   */
  public void setConceptMapRef (ConceptMap conceptMap)
  {
    if (null == conceptMap) throw new NullPointerException ("conceptMap");

    _conceptMap = conceptMap;

    setModified();
  }
  
  public boolean isBidirectional ()
  {
  	// An unset value counts as false.
  	return _bidirectional == null? false : _bidirectional.booleanValue ();
  }
  
  public void setBidirectional (boolean value)
  {
  	// Marks the entity modified only on a real change, or the first time an explicit value is
  	// stored.
  	if (_bidirectional == null || _bidirectional.booleanValue () != value)
  	{
  		_bidirectional = new Boolean (value);
  		setModified ();
  	}
  }
  

  /**
   * Adds a reference to a Proposition to this Connection.
   * @param proposition a Proposition of this Connection
   */
  public void addPropositionRef (Proposition proposition)
    throws DuplicateElementXcp
  {
    if (null == proposition) throw new NullPointerException ("proposition");

    // The vector is created on the first add and stored in the hashtable at once. Later adds
    // change that same object, so the hashtable entry stays current without another put.
    if (null == _propositions)
    {
    	_propositions = new ExtVector (PROPOSITIONS_VECTOR_SIZE);
    	put (PROPOSITIONS_KEY, _propositions);
    }
    else if (_propositions.containsId (proposition.getId ()))
    	throw new DuplicateElementXcp (proposition.getId ().toString ());
    
    _propositions.addElement (proposition);
  }
  
  /**
   * Removes all references to Propositions from this Connection.
   */
  
  public void removeAllPropositions ()
  {
  	// Does nothing when no proposition was ever added.
  	if (_propositions != null)
  		_propositions.removeAllElements ();
  }

  /**
   * Removes the reference to a Proposition of this Connection.
   * @param id the Id of the Proposition
   */
  public void removeProposition (ObjectId id)
    throws ItemNotFoundXcp
  {
    if (null == id) throw new NullPointerException ("id");
  
    // A missing vector and an id with no match both raise ItemNotFoundXcp.
    if (null == _propositions)
    	throw new ItemNotFoundXcp (id.toString ());
    if (! _propositions.removeElement (id))
    	throw new ItemNotFoundXcp (id.toString ());
  }
  
  /**
   * @return an Enumeration of References to Propositions, or an empty Enumeration if none exist
   */
  
  public Enumeration getPropositionRefs ()
  {
    // The same shared empty enumeration is returned whenever no vector exists.
    if (null == _propositions) return EmptyEnumeration.ENUMERATION;
    return  _propositions.elements ();
  }

  /**
   * Sets the reference to a Qualifier of this Connection.
   * @param qualifier a Qualifier of this Connection
   */
  public void setQualifierRef (Qualifier qualifier)
  {
    if (null == qualifier) throw new NullPointerException ("qualifier");

    _qualifier = qualifier;

    setModified ();
  }

  /**
   * Returns a reference to a Qualifier of this Connection.
   * @return a reference to a Qualifier of this Connection
   */
  public Qualifier getQualifierRef ()
  {
    return _qualifier;
  }

  public void addGraphicalRepRef (GraphicalContainer gc, GraphicalEntity ge)
  throws DuplicateElementXcp
  {
		// The map check runs only when both sides know their concept map. A container with no map
		// reference is accepted.
		if (_conceptMap != null && gc instanceof GraphicalConceptMap) {
			ConceptMap gcConceptMapRef = ((GraphicalConceptMap) gc).getConceptMapRef();
			if (gcConceptMapRef != null && !_conceptMap.getId().equals(gcConceptMapRef.getId()))
				throw new IllegalArgumentException("gc represents a concept map other than the one that contains this connection");
		}
		
		// A null ge passes through; any other type must be a GraphicalConnection showing this
		// connection or none.
		if (ge instanceof GraphicalConnection) {
			Connection geConnectionRef = ((GraphicalConnection)ge).getConnectionRef();
			if (geConnectionRef != null && !getId().equals(geConnectionRef.getId()))
				throw new IllegalArgumentException("ge represents a connection other than this one");
		}
		else if (ge != null)
			throw new IllegalArgumentException("ge not a GraphicalConnection");
		
		super.protectedAddGraphicalRepRef(gc, ge);
  }
  
    public Object copyForGUICutCopyPaste (Hashtable copyTable)
    throws CloneXcp
  {
    if (copyTable == null) copyTable = new Hashtable (5);
    // The copy table maps originals to copies. Nodes shared between connections are copied once,
    // and a repeated visit returns the existing copy.
    if (copyTable.containsKey (this)) return copyTable.get (this);
    
    Connection theCopy = (Connection) super.copyForGUICutCopyPaste (copyTable);
    
     // The superclass copy still refers to the source's map, nodes and propositions; these are
     // cleared so the copy never shares them.
     theCopy._conceptMap = null;
     theCopy._firstNode = null;
     theCopy._propositions = null;
     theCopy._secondNode = null;
    
    theCopy.remove (CONCEPT_MAP_KEY);
    theCopy.remove (FIRST_NODE_KEY);
    theCopy.remove (SECOND_NODE_KEY);
    theCopy.remove (PROPOSITIONS_KEY);
    
    //Construct the theCopy's first node
    theCopy._firstNode = (Node)getFirstNodeRef ().copyForGUICutCopyPaste (copyTable);
    theCopy._secondNode = (Node) getSecondNodeRef ().copyForGUICutCopyPaste (copyTable);
    //Place the new nodes inside the Hashtable
    theCopy.put (FIRST_NODE_KEY, theCopy._firstNode);
    theCopy.put (SECOND_NODE_KEY, theCopy._secondNode);
    
    //Copy bidirectional attribute
    if (_bidirectional != null)
    	theCopy.put (BIDIRECTIONAL_KEY, _bidirectional);
    
    //Set backpointers
    try {
 // The first node records the copy as outgoing and the second as incoming, which keeps the
 // direction. Any failure here becomes CloneXcp.
 theCopy._firstNode.addOutgoingConnectionRef(theCopy);
 theCopy._secondNode.addIncomingConnectionRef(theCopy);
    }
    catch (Exception e) {
        throw new CloneXcp ("Unable to set a Node's Backpointer");
    }
    
    return theCopy;
  } 
    
  public Object CloneConvertRefsToIDsAndAddToHT (Hashtable copyTable)
    throws CloneXcp
  {
    if (copyTable == null) copyTable = new Hashtable (5);
    // Returns the earlier copy if this connection was already converted.
    if (copyTable.containsKey (this)) return copyTable.get (this);
    
    Connection theCopy = (Connection) super.CloneConvertRefsToIDsAndAddToHT (copyTable);
    
     theCopy._conceptMap = null;
     theCopy._firstNode = null;
     theCopy._propositions = null;
     theCopy._secondNode = null;
    
    theCopy.remove (CONCEPT_MAP_KEY);
    theCopy.remove (FIRST_NODE_KEY);
    theCopy.remove (SECOND_NODE_KEY);
    
    //Construct the theCopy's for concept map and nodes
    if (_conceptMap != null)
    {
    	// A concept map already copied into the table is linked directly. Otherwise only its id
    	// string is stored, to be resolved later by ConvertIDsToRefs.
    	theCopy._conceptMap = (ConceptMap)copyTable.get (_conceptMap);
    	if (theCopy._conceptMap == null)
    		theCopy.put (CONCEPT_MAP_KEY, _conceptMap.getId ().toString ());  //ID of concept map
    	else
    		theCopy.put (CONCEPT_MAP_KEY, theCopy._conceptMap);
    }
    
    // Nodes are always stored as id strings, so both ends must be non-null.
    theCopy.put (FIRST_NODE_KEY, _firstNode.getId ().toString ());  //ID of first node
    theCopy.put (SECOND_NODE_KEY, _secondNode.getId ().toString ());  //ID of second node    
    
    //Copy bidirectional attribute
    if (_bidirectional != null)
    	theCopy.put (BIDIRECTIONAL_KEY, _bidirectional);
    
    return theCopy;
  }  
    
  public void ConvertIDsToRefs (Hashtable saveTable, Vector alreadySeenVector)
    throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
  {
    if (alreadySeenVector == null) alreadySeenVector = new Vector (11);
    // The seen list stops repeated or cyclic visits; contains uses equals and a linear scan.
    if (alreadySeenVector.contains (this)) return;
    
    super.ConvertIDsToRefs (saveTable, alreadySeenVector);
    
    //Take care of conceptMap
    ConceptMap cm;
    Object id = get (CONCEPT_MAP_KEY);
    // Only string entries are resolved. An id missing from saveTable, or mapped to the wrong type,
    // stays a string.
    if (id instanceof String)
    {
    	Object o = saveTable.get (id);
    	if (o != null && o instanceof ConceptMap)
    	{
    		cm = (ConceptMap) o;
    		_conceptMap = cm;
    		put (CONCEPT_MAP_KEY, o);
    	}
    }

    //Take care of firstNode
    Node n;
    id = get (FIRST_NODE_KEY);
    if (id instanceof String)
    {
    	Object o = saveTable.get (id);
    	if (o != null && o instanceof Node)
    	{
    		n = (Node) o;
    		_firstNode = n;
    		put (FIRST_NODE_KEY, o);
    	}
    }    
    
    //Take care of secondNode
    id = get (SECOND_NODE_KEY);
    if (id instanceof String)
    {
    	Object o = saveTable.get (id);
    	if (o != null && o instanceof Node)
    	{
    		n = (Node) o;
    		_secondNode = n;
    		put (SECOND_NODE_KEY, o);
    	}
    }    
    
  }      

  public void updateTransients ()
  throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
  {
  	super.updateTransients();
    
    try {
      // items may be null
    	 
   _qualifier = (Qualifier) get (QUALIFIER_KEY);

      // items must not be null
      if (null == (_firstNode = (Node) get (FIRST_NODE_KEY)))
        throw new EssentialFieldMissingXcp (FIRST_NODE_KEY);

      if (null == (_secondNode = (Node) get (SECOND_NODE_KEY)))
        throw new EssentialFieldMissingXcp (SECOND_NODE_KEY);      

    	// items may be null
    	
   _conceptMap  = (ConceptMap) get (CONCEPT_MAP_KEY);          
   _propositions = (ExtVector) get (PROPOSITIONS_KEY);      
   _bidirectional = (Boolean) get (BIDIRECTIONAL_KEY);
    }
    catch (ClassCastException e)
    {
      // Any stored value of an unexpected type is reported as a version incompatibility.
      throw new IncompatibleVersionXcp ();
    }
  }

  public void updateHashtable ()
  {
    super.updateHashtable ();

    // Optional keys are removed when their field is null so stale values do not survive.
    if (null != _conceptMap)
      put (CONCEPT_MAP_KEY, _conceptMap);
    else remove (CONCEPT_MAP_KEY);
      
    // Hashtable rejects null values, so both ends must be set before this is called.
    put (FIRST_NODE_KEY, _firstNode);

    if (null != _qualifier)
      put (QUALIFIER_KEY, _qualifier);
    else remove (QUALIFIER_KEY);
                        
    put (SECOND_NODE_KEY, _secondNode);
    
    if (_bidirectional != null)
    	put (BIDIRECTIONAL_KEY, _bidirectional);
    
    else remove (BIDIRECTIONAL_KEY);
  }

  /////////////
  // Display //
  /////////////

  public String prettyPrint ()
  {
    StringBuffer sb = new StringBuffer ();

    // Produces "Connection:<id>:" followed by a newline.
    sb.append ("Connection:");
    sb.append (getId ().toString ());

    sb.append (":");
    sb.append ("\n");

    return sb.toString ();
  }

}
