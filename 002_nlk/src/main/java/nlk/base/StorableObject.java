package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An object that is stored as its id and a table of named fields. The transients (the fields a
 * class works with) are written into the table by updateHashtable before the object is stored,
 * and read back by updateTransients after it is loaded. getKeys and getValues enumerate the
 * stored fields in the same order, the id left out.
 */
public interface StorableObject
{
	public ObjectId getId();

	/** returns the id, even if the transients have not been updated yet */
	public ObjectId getIdNonTransient();

	public Object put(String key, Object value);

	public Object put(ObjectId key, Object value);

	public Enumeration getKeys();

	public Enumeration getValues();

	public void updateTransients()
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp;

	public void updateHashtable();

	public boolean isModified();

	public void clearModified();

	/** returns a deep copy; h maps the objects already copied to their copies */
	public Object clone(Hashtable h) throws CloneXcp;
}
