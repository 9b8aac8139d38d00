package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The storage keys of an ExtVector: its id key, then "_size", then "vec_0", "vec_1", ... for every
 * element that is not null, in the same order as VectorElementsEnumeration gives the values.
 */
public class VectorKeysEnumeration implements Enumeration {

	protected Vector _v;
	protected Object _first;
	protected boolean _sizeDone = false;
	protected int _index = 0;

	public VectorKeysEnumeration(Vector v, String idKey) {
		_v = v;
		_first = idKey;
	}

	public boolean hasMoreElements() {
		if (_first != null || !_sizeDone)
			return true;
		while (_index < _v.size() && _v.elementAt(_index) == null)
			++_index;
		return _index < _v.size();
	}

	public Object nextElement() {
		if (_first != null) {
			Object o = _first;
			_first = null;
			return o;
		}
		if (!_sizeDone) {
			_sizeDone = true;
			return size();
		}
		if (!hasMoreElements())
			throw new NoSuchElementException();
		return element(_index++);
	}

	protected Object size() {
		return "_size";
	}

	protected Object element(int i) {
		return "vec_" + i;
	}
}
