package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The methods shared by the stored objects of a concept map beside those of StorableObject:
 * fields by key, transient values that are never stored, and the copies made for the clipboard
 * and for sending objects elsewhere (references turned into ids, and back).
 */
public interface Base
{
	public void setIdToNewId(ObjectId id);

	public Object get(String key);

	public Object get(ObjectId key);

	public Object remove(String key);

	public Object remove(ObjectId key);

	public boolean putIfNotThere(String key, Object value);

	public boolean putIfNotThere(ObjectId key, Object value);

	public Object getTrans(Object key);

	public void putTrans(Object key, Object value);

	public Object removeTrans(Object key);

	public void removeAllTrans();

	public Enumeration getTransKeys();

	public Object copyForGUICutCopyPaste(Hashtable copies) throws CloneXcp;

	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable copies) throws CloneXcp;

	public void ConvertIDsToRefs(Hashtable idsToObjects, Vector visited)
		throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp;
}
