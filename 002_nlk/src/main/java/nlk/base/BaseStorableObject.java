package nlk.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.BaseIOXcp;
import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The stored form shared by the entities of a concept map: an id and a hashtable of fields keyed
 * by name (an ObjectId key is kept as its string). Subclasses keep their fields in transient
 * variables; updateHashtable writes them into the table before the object is written, and
 * updateTransients reads them back after it is read, so only the table is serialized. Values
 * kept under the "trans" methods are never stored.
 * <p>
 * A copy made by CloneConvertRefsToIDsAndAddToHT may hold ids in place of references; it is not
 * updateable (its table is written and read as it is) until ConvertIDsToRefs has run.
 */
public class BaseStorableObject implements Base, StorableObject, Serializable, Cloneable
{
	public BaseStorableObject(int transientVariableCount)
	{
		this(new ObjectId(), transientVariableCount);
	}

	public BaseStorableObject(ObjectId id, int transientVariableCount)
	{
		if (null == id) throw new NullPointerException("id");
		_id = id;
		_hashtable = new Hashtable(Math.max(1, transientVariableCount));
	}

	private void writeObject(ObjectOutputStream s) throws IOException
	{
		if (_bUpdateable) updateHashtable();
		s.defaultWriteObject();
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
	{
		s.defaultReadObject();
		try
		{
			if (_bUpdateable) updateTransients();
		}
		catch (IncompatibleVersionXcp xcp) { throw new BaseIOXcp(xcp); }
		catch (EssentialFieldMissingXcp xcp) { throw new BaseIOXcp(xcp); }
		catch (VersionMismatchXcp xcp) { throw new BaseIOXcp(xcp); }
	}

	// ================= id =================
	public ObjectId getId() { return _id; }

	public final ObjectId getIdNonTransient() { return _id; }

	public void setIdToNewId(ObjectId id)
	{
		if (null == id) throw new NullPointerException("id");
		_id = id;
		setModified();
	}

	// ================= stored fields =================
	public Object get(String key) { return _hashtable.get(key); }

	public Object get(ObjectId key) { return _hashtable.get(key.toString()); }

	/** a null value removes the key; this is marked modified only if the stored value changes */
	public Object put(String key, Object value)
	{
		if (null == value) return remove(key);
		Object old = _hashtable.put(key, value);
		if (!value.equals(old)) setModified();
		return old;
	}

	public Object put(ObjectId key, Object value) { return put(key.toString(), value); }

	public Object remove(String key)
	{
		Object old = _hashtable.remove(key);
		if (null != old) setModified();
		return old;
	}

	public Object remove(ObjectId key) { return remove(key.toString()); }

	/** puts the value only if the key holds nothing; returns whether it was put */
	public boolean putIfNotThere(String key, Object value)
	{
		if (_hashtable.containsKey(key)) return false;
		put(key, value);
		return true;
	}

	public boolean putIfNotThere(ObjectId key, Object value) { return putIfNotThere(key.toString(), value); }

	public Enumeration getKeys() { return _hashtable.keys(); }

	/** in the order of getKeys */
	public Enumeration getValues() { return _hashtable.elements(); }

	// ================= transient values =================
	public Object getTrans(Object key) { return trans().get(key); }

	public void putTrans(Object key, Object value) { trans().put(key, value); }

	public Object removeTrans(Object key) { return trans().remove(key); }

	public void removeAllTrans() { trans().clear(); }

	public Enumeration getTransKeys() { return trans().keys(); }

	private Hashtable trans()
	{
		if (null == _trans) _trans = new Hashtable(5);
		return _trans;
	}

	// ================= modified =================
	public boolean isModified() { return _modified; }

	public void clearModified() { _modified = false; }

	protected void setModified() { _modified = true; }

	// ================= conversion =================
	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if (null == _id) throw new EssentialFieldMissingXcp(ID_KEY);
		if (null == _hashtable) throw new EssentialFieldMissingXcp("_hashtable");
	}

	public void updateHashtable() {}

	// ================= copying =================
	public Object clone() throws CloneNotSupportedException
	{
		BaseStorableObject copy = (BaseStorableObject) super.clone();
		copy._hashtable = (Hashtable) _hashtable.clone();
		copy._trans = null;
		return copy;
	}

	/** a deep copy with a new id: stored objects are copied once each, other values are shared */
	public Object clone(Hashtable h) throws CloneXcp
	{
		boolean bWasModified = _modified;
		updateHashtable();
		BaseStorableObject copy = shallowCopy();
		copy._id = new ObjectId();
		h.put(this, copy);
		for (Enumeration e = _hashtable.keys(); e.hasMoreElements(); )
		{
			Object key = e.nextElement();
			Object value = _hashtable.get(key);
			if (value instanceof StorableObject)
			{
				Object done = h.get(value);
				copy._hashtable.put(key, (null != done) ? done : ((StorableObject) value).clone(h));
			}
		}
		try { copy.updateTransients(); }
		catch (Exception xcp) { throw new CloneXcp(xcp.getMessage()); }
		copy._modified = bWasModified;
		_modified = bWasModified;
		return copy;
	}

	/** a copy with a new id whose table holds the same values; subclasses copy what they own */
	public Object copyForGUICutCopyPaste(Hashtable copies) throws CloneXcp
	{
		if (null == copies) copies = new Hashtable(5);
		else if (copies.containsKey(this)) return copies.get(this);
		updateHashtable();
		BaseStorableObject copy = shallowCopy();
		copy._id = new ObjectId();
		copy._modified = true;
		copies.put(this, copy);
		return copy;
	}

	/** a copy with the same id, not updateable until ConvertIDsToRefs; subclasses store their
	 *  references to objects not in copies as id strings */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable copies) throws CloneXcp
	{
		if (null == copies) copies = new Hashtable(5);
		else if (copies.containsKey(this)) return copies.get(this);
		updateHashtable();
		BaseStorableObject copy = shallowCopy();
		copy._bUpdateable = false;
		copies.put(this, copy);
		return copy;
	}

	/** marks this visited, converts the stored objects it holds, and makes it updateable again */
	public void ConvertIDsToRefs(Hashtable idsToObjects, Vector visited)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if (null == visited) visited = new Vector(11);
		if (!visited.contains(this)) visited.addElement(this);
		for (Enumeration e = _hashtable.elements(); e.hasMoreElements(); )
		{
			Object value = e.nextElement();
			if ((value instanceof Base) && !visited.contains(value))
				((Base) value).ConvertIDsToRefs(idsToObjects, visited);
		}
		_bUpdateable = true;
	}

	private BaseStorableObject shallowCopy() throws CloneXcp
	{
		try { return (BaseStorableObject) clone(); }
		catch (CloneNotSupportedException xcp) { throw new CloneXcp(xcp.getMessage()); }
	}

	private static final String ID_KEY = "_id";

	private ObjectId _id;
	private Hashtable _hashtable;
	private boolean _bUpdateable = true;
	private transient Hashtable _trans;
	private transient boolean _modified = true;

	private static final long serialVersionUID = 1L;
}
