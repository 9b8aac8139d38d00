package nlk.util;

import java.util.Vector;

/**
 * The storage values of an ExtVector: its id, its size, then every element that is not null, in
 * the same order as VectorKeysEnumeration gives the keys.
 */
public class VectorElementsEnumeration extends VectorKeysEnumeration {

	public VectorElementsEnumeration(Vector v, Object id) {
		super(v, null);
		_first = id;
	}

	protected Object size() {
		return new Integer(_v.size());
	}

	protected Object element(int i) {
		return _v.elementAt(i);
	}
}
