/*
 * Wraps a java.util.Hashtable whose keys are stored as strings, so an ObjectId key and its
 * toString() form address the same entry, while the reserved "_id" key is diverted into a separate
 * id field. Mutating calls set a transient modified flag that callers read and clear.
 * clone(Hashtable) deep-copies the values through a shared table of originals to copies, reusing a
 * copy already recorded for an object.
 */
package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.Cloner;
import nlk.util.HashtableElementsEnum;
import nlk.util.HashtableKeysEnum;

public class ExtHashtable implements StorableObject, Serializable, Cloneable
{
	public ExtHashtable() {
		super();
		_container = new Hashtable();
	}


	public ExtHashtable(int initialCapacity) {
		super();
		_container = new Hashtable(initialCapacity);
	}


	public ExtHashtable(int initialCapacity, float loadFactor) throws IllegalArgumentException {
		super();
		_container = new Hashtable(initialCapacity, loadFactor);
	}

	
	/**
	 * Unlike the other constructors, this one starts unmodified and takes a caller-supplied id
	 * instead of the generated default.
	 */
	public ExtHashtable(ObjectId id) {
		super();
		if (null == id) {
			throw new NullPointerException("id");
		}
		_id = id;
		_modified = false;
		_container = new Hashtable();
	}


	public ObjectId getId() {
		return _id;
	}


	public final ObjectId getIdNonTransient() {
		return _id;
	}


	public Object get(ObjectId id) {
		return _container.get(id.toString());
	}

	
	/**
	 * Only the contained entries are compared, so two tables with different ids but equal contents
	 * are equal.
	 */
	public boolean equals(
		Object o)
	{
		if (o instanceof ExtHashtable)
		{
			ExtHashtable eht = (ExtHashtable) o;
			return _container.equals(eht._container);
		}
		return false;
	}

	
	public Object get(String key) {
		return _container.get(key);
	}


	public Object put(String key, Object value) {
		// The match ignores case, so "_ID" is also treated as the id: it must be a non-null
		// ObjectId, does not mark the table modified and returns null instead of a previous value.
		if (key.equalsIgnoreCase(ID_KEY)) {
			if (null == value) {
				throw new NullPointerException("value");
			}
			_id = (ObjectId) value;
			return null;
		}
		setModified();
		return _container.put(key, value);
	}


	public Object put(ObjectId key, Object value) {
		return put(key.toString(),value);
	}

	
	public boolean containsKey(Object key) {
		return _container.containsKey(key.toString());
	}

	
	public Object remove(
		Object key)
	{
		// The table is marked modified even when the key was absent and nothing was removed.
		setModified();
		return _container.remove(key.toString());
	}

	
	public Enumeration elements() {
		return _container.elements();
	}


	public boolean contains(Object value) {
		return _container.contains(value);
	}


	public int size() {
		return _container.size();
	}


	public boolean isEmpty() {
		return _container.isEmpty();
	}


	public Enumeration keys() {
		return _container.keys();
	}


	public void clear() {
		setModified();
		_container.clear();
	}


	public Enumeration getKeys() {
		return new HashtableKeysEnum(_container,ID_KEY);
	}


	public Enumeration getValues() {
		return new HashtableElementsEnum(_container,_id);
	}

	
	/**
	 * On deserialization the transient _modified comes back false, while _id and _container are
	 * restored and must be present.
	 */
	public void updateTransients() throws IncompatibleVersionXcp,
								  			EssentialFieldMissingXcp,
								  			VersionMismatchXcp 
	{
		if (null == _id) {
			throw new EssentialFieldMissingXcp(ID_KEY);
		}
		if (null == _container) {
			throw new EssentialFieldMissingXcp("_container");
		}
	}


	public void updateHashtable() {}


	public boolean isModified() { return _modified; }


	protected void setModified() {
		_modified = true;
	}


	public void clearModified() {
		_modified = false;
	}


	public Object clone(
		Hashtable h)
	throws CloneXcp {
		boolean bWasModified = _modified;
		ExtHashtable copy = null;
		try {
			copy = (ExtHashtable)clone();
		} catch(CloneNotSupportedException e) {
			throw new CloneXcp(e.getMessage());
		}
		// The copy is registered before values are walked, so values that consult h while being
		// cloned can resolve a reference back to this table.
		h.put(this,copy);
		Enumeration oldhv = keys();
		Object temp;
		String key;
		Object copyOfValue;
		while(oldhv.hasMoreElements()) {
			key = (String) oldhv.nextElement();
			// Values are read from the copy, which still shares them with the original after the
			// shallow clone().
			temp = copy.get(key);
			if (temp instanceof StorableObject)
			{
				StorableObject so = (StorableObject) temp;
				copyOfValue = h.get(so);
				if (null == copyOfValue)
				{
					copyOfValue = so.clone(h);
				}
			}
			else
			{
				copyOfValue = Cloner.getCopy(temp);
			}
			copy.put(key, copyOfValue);
		}
		// The copy's put() calls marked it modified; both flags are reset to the original's state.
		copy._modified = bWasModified;
		_modified = bWasModified;
		return copy;
	}

	
	public Object clone()
	throws CloneNotSupportedException {
		ExtHashtable	newExtHashtable = (ExtHashtable) super.clone();
		// The copy gets a fresh id and its own Hashtable, so later puts on either table don't
		// affect the other, though values stay shared.
		newExtHashtable._id = new ObjectId();
		newExtHashtable._container = (Hashtable) _container.clone();
		return newExtHashtable;
	}

	
	// key under which put() stores the id instead of putting it into the container;
	// getKeys() skips it
	private static final String ID_KEY  = "_id";
	// the id is kept outside the container
	protected ObjectId _id = new ObjectId();
	// fields
	private transient boolean _modified = true;
	private Hashtable 	_container;

	// serialization
	private static final long serialVersionUID = 3904585346111338484L;

}
