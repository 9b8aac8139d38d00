package us.quadenia.cmapsearch.common;

import java.util.Hashtable;

import us.quadenia.cmapsearch.util.DictioUtil;

/**
 * StemHashtable 
 * 
 * Extension of a Hashtable that uses word-stems as the hashkeys.
 */
public class StemHashtable extends Hashtable {

	public StemHashtable() {
		_dictioUtil = new DictioUtil();
	}

	public StemHashtable (DictioUtil du) {
		_dictioUtil = du;
	}

	/**
	 * String keys are stored under their main root, so the inflected forms of a word share one
	 * entry. Non-String keys pass unchanged.
	 */
	public Object put(Object key, Object obj) {
		Object newKey = convertKey(key);
		return super.put(newKey, obj);
	}

	public Object get(Object key) {
		Object newKey = convertKey (key);
		return super.get(newKey);
	}

	public boolean containsKey(Object key) {
		Object newKey = convertKey (key);
		return super.containsKey(newKey);
	}

	/**
	 * Uses the key as-is to get the actual value, without converting it to 
	 * the stem-root.
	 */
	public Object getNoTransformKey(String key) {
		// Matches only a stored key, which is the root, so an inflected form passed here is not
		// found.
		return super.get(key);
	}

	public Object convertKey (Object key) {
		if ((_dictioUtil != null) && (key instanceof String))
			return _dictioUtil.getMainRoot((String)key);
		else
			return key;
	}

	public DictioUtil _dictioUtil = null;
}
