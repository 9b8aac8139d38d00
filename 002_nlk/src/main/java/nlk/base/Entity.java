package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.EmptyEnumeration;
import nlk.util.SingleEnumeration;

/**
 * Entity keeps its graphical reps in one of three states: none (all three fields null), one (only
 * _selectedGraphicalRep and its container id set), or two or more (_graphicalReps holds every rep,
 * the selected one included, keyed by container id string). The table is never kept with fewer
 * than two entries.
 */
public class Entity extends BaseStorableObject {
	// Graphical Reps of the entity : each Graphical Rep of the entity belongs to a container. While there is only
	// one, it is held in _selectedGraphicalRep alone; once there are several, all of them are kept in _graphicalReps,
	// keyed by container id, and _selectedGraphicalRepContainerId identifies the "selected" GraphicalRep.
	private transient ObjectId _selectedGraphicalRepContainerId;
	private transient GraphicalEntity _selectedGraphicalRep;
	private transient ExtHashtable _graphicalReps;
	private static final int DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE = 5;
	protected static final String SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY = "_selectedGraphicalRepContainerId";
	protected static final String SELECTED_GRAPHICAL_REP_KEY = "_selectedGraphicalRep";
	protected static final String GRAPHICAL_REPS_KEY = "_graphicalReps";

	// serialization fields
	private static final int TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = 4993776873021292718L;

	// constructors
	public Entity(
			int transientVariableCount) {
		// Adds this class's transient count to the subclass's count. A subclass declaring 2 passes
		// 2, and the base receives 5.
		super(TRANSIENT_VARIABLE_COUNT + transientVariableCount);
	}

	protected Entity(ObjectId id, int transientVariableCount) {
		super(id, TRANSIENT_VARIABLE_COUNT + transientVariableCount);
	}

	// Must be overridden by subclasses that support graphical reps.
	public void addGraphicalRepRef(GraphicalContainer gc,
			GraphicalEntity ge) throws DuplicateElementXcp, IllegalStateException {
		// Subclasses that support reps override this, usually delegating to
		// protectedAddGraphicalRepRef.
		throw new IllegalStateException("***>>> This method should be overridden by base classes.");
	}

	// Adds the given GraphicalEntity as the graphical rep of this entity in the given container.
	// Throws DuplicateElementXcp if the container already holds a graphical rep of this entity.
	protected void protectedAddGraphicalRepRef(
		GraphicalContainer gc,
		GraphicalEntity	ge)
			throws DuplicateElementXcp {
		if (null == gc) {
			throw new NullPointerException("gc");
		}
		if (null == ge) {
			throw new NullPointerException("ge");
		}
		// The first rep becomes the selected one. It is written to the stored hashtable later, by
		// updateHashtable.
		if (null == _selectedGraphicalRep) {
			// case: no other GraphicalRepsRefs have been put into relations
			_selectedGraphicalRep = ge;
			_selectedGraphicalRep.setGraphicalContainerRef(gc);
			_selectedGraphicalRepContainerId = gc.getId();
			setModified();
		}
		else if (null == _graphicalReps) {
			// case: one other GraphicalRepsRefs have been put into relations
			if (_selectedGraphicalRepContainerId.equals(gc.getId())) {
				throw new DuplicateElementXcp(gc.getId().toString());
			}
			// Switching to the table form. The table is registered under GRAPHICAL_REPS_KEY at
			// once so it is stored with the entity. It then receives the existing selected rep and
			// the new one, and the selection does not change.
			_graphicalReps = new ExtHashtable(DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE);
			put(GRAPHICAL_REPS_KEY,_graphicalReps);
			// put selected graphical rep in hashtable
			_graphicalReps.put(_selectedGraphicalRepContainerId,_selectedGraphicalRep);
			// set current graphical rep
			ge.setGraphicalContainerRef(gc);
			_graphicalReps.put(gc.getId(),ge);
		}
		else {
			// case: several Graphical Reps have already been put into relations
			if (_graphicalReps.containsKey(gc.getId())) {
				throw new DuplicateElementXcp(gc.toString());
			}
			ge.setGraphicalContainerRef(gc);
			_graphicalReps.put(gc.getId(),ge);
		}
	}

	// Given a Container Id, Removes the GraphicalEntity reference corresponding to the given Container Id.
	// Throws an ItemNotFound exception if none is found for the given containerId.
	public void removeGraphicalRep(ObjectId containerId)
		throws ItemNotFoundXcp {
		if (null == containerId) {
			throw new NullPointerException("containerId");
		}
		// Neither form is set, so no rep exists for any container.
		if ((null == _selectedGraphicalRep) && (null == _graphicalReps)) {
			throw new ItemNotFoundXcp(containerId.toString());
		}
		if (null == _graphicalReps) {
			// case: only _selectedGraphicalRep
			if (!_selectedGraphicalRepContainerId.equals(containerId)) { // the container doesn't exist
				throw new ItemNotFoundXcp(containerId.toString());
			}
			_selectedGraphicalRep = null;
			_selectedGraphicalRepContainerId = null;
			boolean bRemoved1 = null != remove(SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY);
			boolean bRemoved2 = null != remove(SELECTED_GRAPHICAL_REP_KEY);
			if ((!bRemoved1) && (!bRemoved2)) {
				setModified();
			}
		} else {
			// case: several gr reps are in hashtable
			if (_selectedGraphicalRepContainerId.equals(containerId)) {
				// case: gr rep to be removed is the selected one: select a new one
				_graphicalReps.remove(containerId);
				// The selected rep was removed. The table held at least two entries, so one
				// remains. Its keys are strings, hence the ObjectId rebuilt from the key. Which
				// entry becomes selected follows hashtable order, not insertion order.
				_selectedGraphicalRepContainerId = new ObjectId((String) _graphicalReps.keys().nextElement());
				_selectedGraphicalRep = (GraphicalEntity) _graphicalReps.get(_selectedGraphicalRepContainerId);
				setModified();
			} else {
				if (_graphicalReps.containsKey(containerId)) {
					_graphicalReps.remove(containerId);
				} else {
					throw new ItemNotFoundXcp(containerId.toString());
				}
			}
			// Back to one rep. The table is dropped, and the remaining entry is the one already
			// selected.
			if (_graphicalReps.size() == 1) {
				_graphicalReps = null;
				if (null == remove(GRAPHICAL_REPS_KEY)) {
					setModified();
				}
			}
		}
	}

	// Removes all GraphicalEntity references.
	public void removeAllGraphicalReps() {
		// A null selected rep means there are no reps at all, since every non-empty state has one.
		if (null == _selectedGraphicalRep) {
			return;
		}
		_selectedGraphicalRep = null;
		_selectedGraphicalRepContainerId = null;
		_graphicalReps = null;
		boolean bRemoved1 = null != remove(SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY);
		boolean bRemoved2 = null != remove(SELECTED_GRAPHICAL_REP_KEY);
		boolean bRemoved3 = null != remove(GRAPHICAL_REPS_KEY);
	}

	// Returns true if the given Container Id is associated with this entity in some graphical rep.
	public boolean containsGraphicalRep(ObjectId containerId) {
		if (null == containerId) {
			throw new NullPointerException("containerId");
		}
		// The table also holds the selected rep, so checking the selected id first only saves a
		// lookup.
		if (null != _selectedGraphicalRepContainerId) {
			if (_selectedGraphicalRepContainerId.equals(containerId)) {
				return true;
			}
			else if (null != _graphicalReps) {
				return _graphicalReps.containsKey(containerId);
			}
		} 
		return false;
	}

	/**
	 * Moves the rep held for container newOid to newContainer. Equal ids, compared as strings, do
	 * nothing. A rep already in newContainer raises DuplicateElementXcp, and no rep in newOid
	 * raises ItemNotFoundXcp.
	 */
	public void replaceGraphicalRep(
		ObjectId newOid,
		GraphicalContainer newContainer) throws DuplicateElementXcp, ItemNotFoundXcp {
		if (null == newOid){
			throw new NullPointerException("oldId");
		}
		if (null == newContainer){
			throw new NullPointerException("newContainer");
		}
		if (newOid.toString().equals(newContainer.getId().toString())){
			// no action necessary
			return;
		}
		else if (containsGraphicalRep(newContainer.getId())) {
			throw new DuplicateElementXcp("newContainer");
		}
		if (null != _selectedGraphicalRepContainerId) {
			if (_selectedGraphicalRepContainerId.equals(newOid)) {
				_selectedGraphicalRepContainerId = newContainer.getId();
				_selectedGraphicalRep.setGraphicalContainerRef(newContainer);
				if (null != _graphicalReps) {
					_graphicalReps.remove(newOid);
					_graphicalReps.put(newContainer.getId(),_selectedGraphicalRep);
				}
				setModified();
				return;
			}
			else if (null != _graphicalReps) {
				// case: alternative representations associated with this entity -- check each of the alternative representations
				GraphicalEntity ge = (GraphicalEntity) _graphicalReps.get(newOid);
				if (null != ge) {
					_graphicalReps.remove(newOid);
					ge.setGraphicalContainerRef(newContainer);
					_graphicalReps.put(newContainer.getId(),ge);
					setModified();
					return;
				}
			}
		}
		throw new ItemNotFoundXcp("GraphicalRep Container ID: " + newOid.toString());
	}

	// returns the graphical entity representation associated with the currently selected
	// graphical relation.
	public GraphicalEntity getSelectedGraphicalRepRef() {
		return _selectedGraphicalRep;
	}
	
	// returns the graphical entity representation associated with the specified entity Container
	public GraphicalEntity getGraphicalRepRef(
		ObjectId containerId)
			throws ItemNotFoundXcp {
		if (null == containerId) {
			throw new NullPointerException("containerId");
		}
		GraphicalEntity ge = null;
		if ((null != _selectedGraphicalRepContainerId)
			&& _selectedGraphicalRepContainerId.equals(containerId)) {
			ge = _selectedGraphicalRep;
		} 
		if ((null == ge) && (null != _graphicalReps)) {
			ge = (GraphicalEntity) _graphicalReps.get(containerId);
		}
		if (null == ge) {
			throw new ItemNotFoundXcp(containerId.toString());
		}
		return ge;
	}

	public Enumeration getGraphicalRepRefs() {
		// In the table form, the table enumeration already includes the selected rep.
		if ((null != _selectedGraphicalRep) && (null == _graphicalReps)) {
			return new SingleEnumeration(_selectedGraphicalRep);
		} 
		else if (null != _graphicalReps) {
			return _graphicalReps.elements();
		}
		return EmptyEnumeration.ENUMERATION;
	}

	public int getNumGraphicalReps() {
		if ((null != _selectedGraphicalRep) && (null == _graphicalReps)) {
			return 1;
		} 
		else if (null != _graphicalReps) {
			return _graphicalReps.size();
		}
		return 0;
	}

	// Selects the graphical representation associated with the given Container.
	public void selectGraphicalRep(ObjectId containerId)
		throws ItemNotFoundXcp {
		if (null == containerId) {
			throw new NullPointerException("containerId");
		}
		// verify that the specified entity is in the given graphical container
		if (null == _selectedGraphicalRep) {
			// No rep exists in any container.
			throw new ItemNotFoundXcp(containerId.toString());
		}
		if (null != _graphicalReps) {
			if (!_graphicalReps.containsKey(containerId)) {
				throw new ItemNotFoundXcp(containerId.toString());
			}
			_selectedGraphicalRep = (GraphicalEntity) _graphicalReps.get(containerId);
			_selectedGraphicalRepContainerId = containerId;
			setModified();
		} else {
			// With a single rep, selecting succeeds only for its own container and changes
			// nothing.
			if (!_selectedGraphicalRepContainerId.equals(containerId)) {
				throw new ItemNotFoundXcp(containerId.toString());
			}
		}
	}

	// conversion support
	public void updateTransients() throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
		super.updateTransients();
		try {
			// Once super has restored the stored hashtable, the fields are read back from it. A
			// value of the wrong type means data from an incompatible version.
			_selectedGraphicalRep = (GraphicalEntity) get(SELECTED_GRAPHICAL_REP_KEY);
			_selectedGraphicalRepContainerId = (ObjectId) get(SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY);
			_graphicalReps = (ExtHashtable) get(GRAPHICAL_REPS_KEY);
		}
		catch (ClassCastException cce) {
			throw new IncompatibleVersionXcp("class cast exception:\n" + GenericXcp.getGenericStackTrace(cce));
		}
	}
	public void updateHashtable() {
		super.updateHashtable();
		// The table itself is not written here, because it is put under GRAPHICAL_REPS_KEY when it
		// is created.
		if (null != _selectedGraphicalRepContainerId) {
			put(SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY,_selectedGraphicalRepContainerId);
		}
		else {
			remove(SELECTED_GRAPHICAL_REP_CONTAINER_ID_KEY);
		}
		if (null != _selectedGraphicalRep) {
			put(SELECTED_GRAPHICAL_REP_KEY,_selectedGraphicalRep);
		}
		else {
			remove(SELECTED_GRAPHICAL_REP_KEY);
		}
	}
	// clipboard support
	public Object copyForGUICutCopyPaste(Hashtable copies)
		throws CloneXcp {
		if (null == copies) {
			copies = new Hashtable(DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE);
		}
		// copies maps originals to their copies, so an object reached twice is copied once and
		// cycles end.
		if (copies.containsKey(this)) {
			return copies.get(this);
		}
		Entity copy = (Entity) super.copyForGUICutCopyPaste(copies);
		// The copy starts with no reps and gets only a copy of the selected rep. That copy is
		// placed in the same container object as the original's; the container is not copied.
		copy.removeAllGraphicalReps();
		// Selected GraphicalRep
		GraphicalEntity currentChosen = getSelectedGraphicalRepRef();
		if (null != currentChosen) {
			GraphicalEntity temp = (GraphicalEntity) currentChosen.copyForGUICutCopyPaste(copies);
			try {
				// set copy's gr rep reference only.
				copy._selectedGraphicalRep = temp;
				copy._selectedGraphicalRep.setGraphicalContainerRef(currentChosen.getGraphicalContainerRef());
				copy._selectedGraphicalRepContainerId = currentChosen.getGraphicalContainerRef().getId();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while wiring the copy's rep becomes CloneXcp.
				throw new CloneXcp(e.getMessage());
			}
		}
		// Writes the copy's selected-rep fields into its stored hashtable.
		copy.updateHashtable();
		return copy;
	}
	// clone support - only the selected graphical rep is carried over to the copy
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable copies)	throws CloneXcp {
		if (null == copies) {
			copies = new Hashtable(DEFAULT_GRAPHICAL_REPS_HASHTABLE_SIZE);
		}
		if (copies.containsKey(this)) {
			return copies.get(this);
		}
		Entity copy = (Entity) super.CloneConvertRefsToIDsAndAddToHT(copies);
		// Same scheme as copyForGUICutCopyPaste, using the clone path for the rep.
		copy.removeAllGraphicalReps();
		// Selected GraphicalRep
		GraphicalEntity currentChosen = getSelectedGraphicalRepRef();
		if (null != currentChosen) {
			GraphicalEntity temp = (GraphicalEntity) currentChosen.CloneConvertRefsToIDsAndAddToHT(copies);
			try {
				// set copy's gr rep reference only.
				copy._selectedGraphicalRep = temp;
				copy._selectedGraphicalRep.setGraphicalContainerRef(currentChosen.getGraphicalContainerRef());
				copy._selectedGraphicalRepContainerId = currentChosen.getGraphicalContainerRef().getId();
			} catch (Exception e) {
				e.printStackTrace();
				throw new CloneXcp(e.getMessage());
			}
		}
		copy.updateHashtable();
		return copy;
	}
}
