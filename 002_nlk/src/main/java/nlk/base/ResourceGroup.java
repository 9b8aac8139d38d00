package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;

/**
 * A ResourceGroup is used for defining Resources that are reusable within your
 *   system.  Holds all of the {@link ResourceLink}s that are used within that
 *   your system for that Resource in a system without redundancy. This is a <i>
 *   NSK Entity</i>.
 */
public class ResourceGroup extends Entity implements Cloneable {
	/**
	 * Initializes a newly created ResourceGroup with transient variables and a
	 *   newly generated {@link ObjectId identifier}.
	 */
	public ResourceGroup() {
		super(TRANSIENT_VARIABLE_COUNT);
	}
	/**
	 * Initializes a newly created ResourceGroup with transient variables and the
	 *   given {@link ObjectId identifier}.
	 * @param	id	the <code>ObjectId</code> to use as an identifier
	 */
	public ResourceGroup(ObjectId id) {
		super(id, TRANSIENT_VARIABLE_COUNT);
	}
	
	public void replaceGraphicalRep(ObjectId groupId, GraphicalContainer gc)
	  throws DuplicateElementXcp, ItemNotFoundXcp {
		// Every link, transient or not, gets the same replacement so its graphics follow the
		// group's.
		super.replaceGraphicalRep(groupId, gc);
		GraphicalResourceGroup ogrg = null;
		if (_resourceLinks != null) {
			Enumeration resLinkRefs = _resourceLinks.elements();
			while(resLinkRefs.hasMoreElements()) {
				((Entity) resLinkRefs.nextElement()).replaceGraphicalRep(groupId, gc);
			}
		}
		if (_transientResourceLinks != null) {
			Enumeration transResLinkRefs = _transientResourceLinks.elements();
			while(transResLinkRefs.hasMoreElements()) {
				((Entity) transResLinkRefs.nextElement()).replaceGraphicalRep(groupId, gc);
			}
		}
	}
	/**
	 * Sets the reference to the {@link Node} to which this ResourceGroup belongs.
	 *   The field is set with a reference to the given <code>Node</code>. Existing
	 *   reference is cleared.
	 * @param	n	the <code>Node</code> to which this ResourceGroup belongs
	 */
	public void setNodeRef(Node n) {
		// Null is rejected; clearNodeRef is the way to drop the Node.
		if (null == n) throw new NullPointerException("node");
		// The old Node is detached only if it still lists this group. Any exception from that step
		// is swallowed, and the new Node is set either way.
		try { if (null != _node && _node.containsResourceGroup(getId())) {
			_node.removeResourceGroup(getId());
			_node = null;
		}} catch (Exception xcp) {}
		_node = n;
		setModified();
	}
	/**
	 * Gets the reference to the {@link Node} to which this ResourceGroup belongs.
	 * @return	the <code>Node</code> to which this ResourceGroup belongs
	 */
	public Node getNodeRef()		{ return _node;	}
	/**
	 * Clears a reference to the {@link Node} to which this ResourceGroup belongs.
	 */
	public void clearNodeRef() {
		// Unlike setNodeRef, this leaves the Node's own list of groups untouched.
		_node = null;
		setModified();
	}
	/**
	 * Adds a reference to the given {@link ResourceLink}. Used the define the
	 *   {@link ResourceLink}s that belong to this ResourceGroup. Cannot be null.
	 * @param	rl	the <code>ResourceLink</code> to associate with this ResouceGroup; must
	 *								not be null
	 * @exception	DuplicateElementXcp	if <code>rl</code> is already in <code>
	 *              _resourceLinks</code> or <code>_transientResourceLinks</code>
	 */
	public void addResourceLinkRef(ResourceLink rl) throws DuplicateElementXcp {
		if (null == rl) throw new NullPointerException("rl");
		// The transient vector is checked first because it is never null, while _resourceLinks is
		// created lazily. Together the two checks keep a link in at most one of the two vectors.
		if (_transientResourceLinks.contains(rl)) throw new DuplicateElementXcp(rl.getId().toString());
		if (null == _resourceLinks) {
			// The vector is put into the hashtable as soon as it is created, so the field and the
			// RESOURCE_LINKS_KEY entry are the same object.
			_resourceLinks = new ExtVector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
			put(RESOURCE_LINKS_KEY, _resourceLinks);
		} else if (_resourceLinks.contains(rl)) throw new DuplicateElementXcp(rl.getId().toString());
		_resourceLinks.addElement(rl);
		// The back-reference is set only after the add succeeds, so a duplicate leaves the link
		// untouched.
		rl.setResourceGroupRef(this);
		setModified();
	}
	/**
	 * Gets an <code>Enumeration</code> of all {@link ResourceLink}s that this
	 *   ResourceGroup references.
	 * @return	an <code>Enumeration</code> of references to <code>ResourceLink</code>s
	 */
	public Enumeration getAllResourceLinkRefs() {
		// When only one vector has entries, its live enumeration is returned. When both do, a
		// snapshot holds the non-transient links first and then the transient ones.
		if (null == _resourceLinks && _transientResourceLinks.isEmpty()) {
			return (Enumeration) EmptyEnumeration.ENUMERATION;
		}
		if (null == _resourceLinks) {
			return _transientResourceLinks.elements();
		}
		if (_transientResourceLinks.isEmpty()) {
			return _resourceLinks.elements();
		}
		Vector v = new Vector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
		Enumeration rls = _resourceLinks.elements();
		Object nrl;
		while (rls.hasMoreElements()) {
			nrl = rls.nextElement();
			v.add(nrl);
		}
		rls = _transientResourceLinks.elements();
		while (rls.hasMoreElements()) {
			nrl = rls.nextElement();
			v.add(nrl);
		}
		return v.elements();
	}
	/**
	 * Gets an <code>Enumeration</code> of the non-transient {@link ResourceLink}s
	 *   that this ResourceGroup references.
	 * @return	an <code>Enumeration</code> of non-transient <code>ResourceLink</code>s
	 */
	public Enumeration getResourceLinkRefs() {
		if (null == _resourceLinks) return EmptyEnumeration.ENUMERATION;
		return _resourceLinks.elements();
	}
	/**
	 * Gets the {@link ResourceLink}s matching the given identifier in <code>
	 *   _resourceLinks</code>. Returns the <code>ResourceLink</code> corresponding
	 *   to the given identifier.
	 * @param id the identifier of the {@link ResourceLink} object references.
	 * @return	the <code>ResourceLink</code> corresponding to the given identifier
	 * @exception ItemNotFoundXcp	if the <code>ResourceLink</code> with the given
	 *              identifier does not exist
	 */
	public ResourceLink getResourceLinkRef(ObjectId id) throws ItemNotFoundXcp {
		if (null == id) throw new NullPointerException("id");
		// Only non-transient links are searched; transient ones need getTransientResourceLinkRef.
		if (null == _resourceLinks) throw new ItemNotFoundXcp(id.toString());
		ResourceLink rl = (ResourceLink) _resourceLinks.getElement(id);
		if (null == rl) throw new ItemNotFoundXcp(id.toString());
		return rl;
	}
	/**
	 * Checks if the given {@link ObjectId} identifies any of the
	 *   <code>ResourceLink</code>s directly referenced by this ResourceGroup.
	 * @param id the identifier of the <code>ResourceLink</code> objects referenced
	 * @return true if this ResourceGroup refers to a <code>ResourceLink</code> with
	 *   the specified <code>ObjectId</code> identifier; false otherwise
	 */
	public boolean containsResourceLinkRef(ObjectId id) {
		if (null == _resourceLinks) return false;
		return _resourceLinks.containsId(id);
	}
	/**
	 * Gets the number of non-transient {@link ResourceLink}s directly referenced
	 *   by this ResourceGroup. <br>Does not include any transient
	 *   <code>ResourceLink</code>s.
	 * @return	the number of non-transient <code>ResourceLink</code>s
	 */
	public int getResourceLinkCount() { return (null == _resourceLinks) ? 0 : _resourceLinks.size(); }
	/**
	 * Removes a {@link ResourceLink} from this ResourceGroup. <br>This method
	 *   attempts to remove the link from <code>_resourceLinks</code>. If successful,
	 *   the set is flagged as modified.
	 * @param resourceLink the <code>ResourceLink</code> to be removed; must not be
	 *                       null
	 * @exception	ItemNotFoundXcp	if <code>resourceLink</code> does not exist in
	 *              <code>_resourceLinks</code>
	 */
	public void removeResourceLink(ResourceLink resourceLink)
	  throws ItemNotFoundXcp {
		if (null == resourceLink) throw new NullPointerException("resourceLink");
		// Only this side of the association changes; the link keeps its group reference.
		if ((null == _resourceLinks) || !_resourceLinks.removeElement(resourceLink)) {
			throw new ItemNotFoundXcp("resourceLink");
		}
		setModified();
	}
	/**
	 * The transient section of this ResourceGroup object's
	 *   {@link #_resourceLinks} vector is used to hold references to
	 *   {@link ResourceLink}s that are used within the system during a given
	 *   session, before they are used to create non-transient ResourceLinks.  Is it
	 *   composed of links to {@link ResourceLink}s (cannot be null).
	 * @serial
	 */
	protected transient ExtVector _transientResourceLinks = new ExtVector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
	/**
	 * Adds a reference to the given {@link ResourceLink} to this ResourceGroup's
	 *   transient vector. Unlike non-transient {@link ResourceLink}s, transient
	 *   ResourceLinks are temporary objects and are not maintained during loads.
	 * @param rl the transient <code>ResourceLink</code> to add; must not be null
	 * @exception DuplicateElementXcp if the given <code>ResourceLink</code> already
	 *              exists as a transient or non-transient link
	 */
	public void addTransientResourceLinkRef(ResourceLink rl)
	  throws DuplicateElementXcp {
		if (null == rl) throw new NullPointerException("rl");
		// Checks both vectors so that a link can be transient or non-transient, never both.
		if ((_resourceLinks != null && _resourceLinks.contains(rl)) ||
      _transientResourceLinks.contains(rl)) 
      throw new DuplicateElementXcp(rl.getId().toString());
		_transientResourceLinks.addElement(rl);
		rl.setResourceGroupRef(this);
	}
	/**
	 * Gets the transient {@link ResourceLink}s matching the given identifier.
	 * @param id the identifier of the <code>ResourceLink</code> object
	 * @return	the <code>ReosurceLink</code> corresponding to the given identifier
	 * @exception	ItemNotFoundXcp	if the <code>ResourceLink</code> with the given
	 *              identifier does not exist
	 */
	public ResourceLink getTransientResourceLinkRef(ObjectId id)
	  throws ItemNotFoundXcp {
		if (null == id) throw new NullPointerException("id");
		ResourceLink rl = (ResourceLink) _transientResourceLinks.getElement(id);
		if (null == rl) throw new ItemNotFoundXcp(id.toString());
		return rl;
	}
	/**
	 * Checks if the given {@link ObjectId} identifies any of the transient
	 *   {@link ResourceLink}s directly referenced by this ResourceGroup.
	 * @param id the <code>ObjectId</code> identifier of the transient
	 *             <code>ResourceLink</code> objects referenced
	 * @return	true if this ResourceGroup refers to a transient
	 *            <code>ResourceLink</code> with the specified <code>ObjectID</code>
	 *            identifier; false otherwise
	 */
	public boolean containsTransientResourceLinkRef(ObjectId id) {
		return _transientResourceLinks.containsId(id);
	}
	/**
	 * Gets an <code>Enumeration</code> of the transient
	 *   {@link ResourceLink}s referenced by this ResourceGroup (does not include
	 *   non-transient <code> ResourceLink</code>s).
	 * @return	an <Code>Enumeration</code> of references to transient
	 *            <code>ResourceLink</code>s
	 */
	public Enumeration getTransientResourceLinkRefs() {
		if (_transientResourceLinks.isEmpty()) {
			return (Enumeration) EmptyEnumeration.ENUMERATION;
		}
		return _transientResourceLinks.elements();
	}
	/**
	 * Gets the number of transient {@link ResourceLink}s directly associated with
	 *   this ResourceGroup. (Does not include non-transient <code>ResourceLink
	 *   </code>s.)
	 * @return	the number of transient <code>ResourceLink</code>s
	 */
	public int getTransientResourceLinkCount() {
		return _transientResourceLinks.size();
	}
	/**
	 * Removes a transient {@link ResourceLink} from this ResourceGroup. <br>This
	 *   method attempts to remove the link from <code>_transientResourceLinks
	 *   </code>. If successful, the set is flagged as modified.
	 * @param resourceLink the transient <code>ResourceLink</code> object to be
	 *                       removed; must not be null
	 * @exception	ItemNotFoundXcp	if <code>resourceLink</code> does not exist in
	 *              <code> _transientResourceLinks</code>
	 */
	public void removeTransientResourceLink(ResourceLink resourceLink)
	  throws ItemNotFoundXcp {
		if (null == resourceLink) throw new NullPointerException("resourceLink");
		// Only this side of the association changes; the link keeps its group reference.
		if (!_transientResourceLinks.removeElement(resourceLink)) {
			throw new ItemNotFoundXcp("resourceLink");
		}
		setModified();
	}
	/**
	 * Adds a graphic reference to this ResouceGroup.
	 * @param ng		the <code>GraphicalContainer</code> to which the ge is to be added
	 * @param ge		the <code>GraphicalEntitiy</code> this ns represents
	 * @exception	IllegalArgumentException If ge is not a <code>GraphicalResourceGroup</code> or if
	 *              ge does not represent this <code>ResourceGroup</code>
	 * @exception	DuplicateElementXcp	If ge has already been added to the <code>GraphicalContainer</code>
	 */
	public void addGraphicalRepRef(GraphicalContainer ng, GraphicalEntity ge)
	  throws DuplicateElementXcp {
		// Groups are compared by id, not identity. A representation with no group yet is accepted,
		// and a null ge passes through to the superclass.
		if (ge instanceof GraphicalResourceGroup) {
			ResourceGroup rg = ((GraphicalResourceGroup) ge).getResourceGroupRef();
			if ((null != rg) && !getId().equals(rg.getId())) {
				throw new IllegalArgumentException(
				  "ge represents a resource group other than this one");
			}
		} else if (null != ge) {
			throw new IllegalArgumentException("ge not a GraphicalResourceGroup");
		}
		super.protectedAddGraphicalRepRef(ng, ge);
	}
	/**
	 * Updates the {@link #_transientVariables} and {@link #_id} fields during
	 *   deserialization or cloning. Also updates the {@link #_resourceLinks} and
	 *   {@link #_node} fields.
	 * @exception IncompatibleVersionXcp If the serialized version is not the same
	 *              as the current one
	 * @exception EssentialFieldMissingXcp	If an essential field is missing from the
	 *              hashtable or unreferenced
	 * @exception VersionMismatchXcp If the serialized version ID does not match the
	 *              current version ID
	 */
	public void updateTransients()
	  throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
	  VersionMismatchXcp {
		super.updateTransients();
		// After deserialization this field can be null because field initializers are skipped, and
		// the transient vector must never be null for the rest of this class.
		if (null == _transientResourceLinks) {
			_transientResourceLinks = new ExtVector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
		}
		try {
			_resourceLinks = (ExtVector) get(RESOURCE_LINKS_KEY);
			_node = (Node) get(NODE_KEY);
		} catch (ClassCastException xcp) {
			throw new IncompatibleVersionXcp();
		}
	}
	/**
	 * Updates the fields in this ResourceGroup's hashtable. Updates the fields <i
	 *   >_resourceLinks</i> and <i>_node</i>.
	 */
	public void updateHashtable() {
		// Null fields remove their keys so that a stale entry cannot be read back by
		// updateTransients.
		super.updateHashtable();
		// update our Hashtable fields:
		if (_resourceLinks != null)
			put(RESOURCE_LINKS_KEY, _resourceLinks);
		else
			remove(RESOURCE_LINKS_KEY);
		if (_node != null)
			put(NODE_KEY, _node);
		else
			remove(NODE_KEY);
	}
	/**
	 * Method copyForGUICutCopyPaste.
	 * @param newEntities	<code>Map</code> which contains the Object Hashkey and Object
	 *                      value for this <code>Entity</code>
	 * @return the <code>ResourceGroup</code> created from newEntities
	 * @exception CloneXcp
	 */
	public Object copyForGUICutCopyPaste(Hashtable newEntities)
	  throws CloneXcp {
		if (newEntities == null)
			newEntities = new Hashtable(5);
		// newEntities maps each original to its copy; returning an existing copy keeps shared
		// objects shared and ends the cycle when a link's copy refers back to this group.
		if (newEntities.containsKey(this))
			return newEntities.get(this);
		// The superclass copy may carry this group's own Node and link vector, so they are cleared
		// from both the fields and the hashtable before the copy's own are rebuilt.
		ResourceGroup nrg = (ResourceGroup) super.copyForGUICutCopyPaste(newEntities);
		nrg._node = null;
		nrg.remove(NODE_KEY);
		nrg._resourceLinks = null;
		nrg._transientResourceLinks = new ExtVector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
		nrg.remove(RESOURCE_LINKS_KEY);
		nrg.updateHashtable(); //before adding _resourceLinks & _transientResourceLinks
		if (_node != null) {
			// The Node is linked only if it was already copied in this operation; otherwise the
			// copy has no Node. It is set after updateHashtable, so NODE_KEY stays absent until
			// the next updateHashtable call.
			nrg._node = (Node) newEntities.get(_node);
			System.out.println("***>>> ResourceGroup.CopyGUI NodeRef = " + ((nrg._node == null) ? "null" : "valid"));
		}
		Enumeration resLinkRefs = getResourceLinkRefs();
		while (resLinkRefs.hasMoreElements()) {
			// addResourceLinkRef sets each copied link's group reference to the copy and registers
			// the new vector in the hashtable; any failure there is rethrown as CloneXcp.
			ResourceLink rl = (ResourceLink) ((ResourceLink) resLinkRefs.nextElement()).copyForGUICutCopyPaste(newEntities);
			try {
				nrg.addResourceLinkRef(rl);
			} catch (Exception xcp) {
				throw new CloneXcp(xcp.getMessage());
			}
		}
		Enumeration transResLinkRefs = getTransientResourceLinkRefs();
		while (transResLinkRefs.hasMoreElements()) {
			ResourceLink rl = (ResourceLink) ((ResourceLink) transResLinkRefs.nextElement()).copyForGUICutCopyPaste(newEntities);
			try {
				nrg.addTransientResourceLinkRef(rl);
			} catch (Exception xcp) {
				throw new CloneXcp(xcp.getMessage());
			}
		}
		return nrg;
	}
	/**
	 * Converts references to IDs. Creates a clone of this ResourceGroup whose
	 *   references to entities not yet in <code>IDkeyedReferences</code> are
	 *   stored as Ids. If this entity has been previously cloned, the existing
	 *   clone is returned.
	 * @param IDkeyedReferences	<code>Map</code> which contains
	 *        <code>Entity</code> references and ObjectIDs
	 * @exception CloneXcp
	 */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable IDkeyedReferences)
	  throws CloneXcp {
		if (IDkeyedReferences == null)
			IDkeyedReferences = new Hashtable(5);
		if (IDkeyedReferences.containsKey(this)) {
			return IDkeyedReferences.get(this);
		}
		// The clone holds its Node as the clone reference when that Node is already in
		// IDkeyedReferences, otherwise as the Node's id string; ConvertIDsToRefs later turns that
		// string back into a reference.
		ResourceGroup nrg = (ResourceGroup) super.CloneConvertRefsToIDsAndAddToHT(IDkeyedReferences);
		nrg._node = null;
		nrg.remove(NODE_KEY);
		nrg._resourceLinks = null;
		nrg._transientResourceLinks = new ExtVector(RESOURCE_LINKS_VECTOR_DEFAULT_SIZE);
		nrg.remove(RESOURCE_LINKS_KEY);
		nrg.updateHashtable(); //before adding _node _resourceLinks & _transientResourceLinks
		if (_node != null) {
			//if not in table, add Id, else add ref
			nrg._node = (Node) IDkeyedReferences.get(_node);
			if (nrg._node == null)
				nrg.put(NODE_KEY, _node.getId().toString());
			else
				nrg.put(NODE_KEY, nrg._node);
		}
		Enumeration resLinkRefs = getResourceLinkRefs();
		if (resLinkRefs.hasMoreElements()) {
			// The vector is created only when there is at least one link, so a group without links
			// keeps _resourceLinks null and no RESOURCE_LINKS_KEY entry.
			nrg._resourceLinks =
			  new ExtVector(11);
		}
		while (resLinkRefs.hasMoreElements()) {
			ResourceLink rl = (ResourceLink) ((ResourceLink) resLinkRefs.nextElement()).CloneConvertRefsToIDsAndAddToHT(IDkeyedReferences);
			// Links go straight into the vector rather than through addResourceLinkRef, so no
			// duplicate check runs and no link's group reference is set here.
			nrg._resourceLinks.addElement(rl);
		}
		if (nrg._resourceLinks != null && !nrg._resourceLinks.isEmpty()) {
			nrg.put(RESOURCE_LINKS_KEY, nrg._resourceLinks);
		}
		Enumeration transResLinkRefs = getTransientResourceLinkRefs();
		while (transResLinkRefs.hasMoreElements()) {
			ResourceLink rl = (ResourceLink) ((ResourceLink) transResLinkRefs.nextElement()).CloneConvertRefsToIDsAndAddToHT(IDkeyedReferences);
			nrg._transientResourceLinks.addElement(rl);
		}
		if (!_transientResourceLinks.isEmpty()) {
			// Transient links travel in the hashtable under this key only on the clone;
			// ConvertIDsToRefs adopts them and removes the key again, so it never persists beside
			// RESOURCE_LINKS_KEY.
			nrg.put("TRANSIENT_RESOURCE_LINKS", nrg._transientResourceLinks);
		}
		return nrg;
	} // CloneConvertRefsToIDsAndAddToHT
	/**
	 * Converst ObjectIds to references.
	 * @param IDkeyedRefs <code>Hashtable</code>which contains <code>Entity</code>
	 *                      references and ObjectIDs
	 * @param visited     <code>Vector</code> which contains all object that have
	 *                      previously been visited
	 * @exception IncompatibleVersionXcp
	 * @exception EssentialFieldMissingXcp
	 * @exception VersionMismatchXcp
	 */
	public void ConvertIDsToRefs(Hashtable IDkeyedRefs, Vector visited)
	  throws IncompatibleVersionXcp, EssentialFieldMissingXcp,
	  VersionMismatchXcp {
		// Returns early for an object already visited. The same visited vector goes to the
		// superclass and to every link, which ends cycles between groups and links.
		if (null == visited) visited = new Vector(11);
		else if (visited.contains(this)) return;
		super.ConvertIDsToRefs(IDkeyedRefs, visited);
		Object o = get(NODE_KEY);
		// Only the id-string form is resolved. A Node reference is left as it is, and an id
		// missing from IDkeyedRefs leaves both the string and _node unchanged.
		if (o instanceof String) { //in case already set via add...Ref();
			Object x = IDkeyedRefs.get(o);
			if ((x != null) && (x instanceof Node)) {
				_node = (Node) x;
				put(NODE_KEY, x);
			}
		}
		_resourceLinks = (ExtVector) get(RESOURCE_LINKS_KEY);
		if (_resourceLinks != null && !_resourceLinks.isEmpty()) {
			Enumeration rls = _resourceLinks.elements();
			ResourceLink rl = null;
			while (rls.hasMoreElements()) {
				rl = (ResourceLink) rls.nextElement();
				rl.ConvertIDsToRefs(IDkeyedRefs, visited);
			}
		}
		ExtVector v = (ExtVector) get("TRANSIENT_RESOURCE_LINKS");
		// An empty or absent vector leaves the current transient vector in place.
		if (v != null && !v.isEmpty()) {
			_transientResourceLinks = v;
			remove("TRANSIENT_RESOURCE_LINKS");
			Enumeration rls = _transientResourceLinks.elements();
			ResourceLink rl = null;
			while (rls.hasMoreElements()) {
				rl = (ResourceLink) rls.nextElement();
				rl.ConvertIDsToRefs(IDkeyedRefs, visited);
			}
		}
	}
	/**
	 * The total number of transient variables in this ResourceGroup.
	 * @serial
	 */
	private static final int TRANSIENT_VARIABLE_COUNT = 2;
	/**
	 * The default size of the {@link #_resourceLinks} and {@link
	 *   #_transientResourceLinks} vectors.
	 * @serial
	 */
	private static final int RESOURCE_LINKS_VECTOR_DEFAULT_SIZE = 17;
	/**
	 * Combined hashtable Key for <code>_resourceLinks</code>.
	 * @serial
	 */
	protected static final String RESOURCE_LINKS_KEY = "_resourceLinks";
	/**
	 * Combined hashtable Key for <code>_node</code>.
	 * @serial
	 */
	protected static final String NODE_KEY = "_node";
	/**
	 * static generated id.
	 * @serial
	 */
	private static final long serialVersionUID = -3581612407403146057L;
	/**
	 * Holds references to the non-transient {@link ResourceLink}s of this
	 *   ResourceGroup. Is null until the first one is added.
	 * @serial
	 */
	protected transient ExtVector _resourceLinks;
	/**
	 * The {@link Node} to which the ResouceGroup belongs.
	 * @serial
	 */
	protected transient Node _node;
}
