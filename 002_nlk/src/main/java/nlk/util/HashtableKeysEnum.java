package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;

/**
 * The storage keys of an ExtHashtable: first its id key, then the table's keys, in the same order
 * as HashtableElementsEnum gives the values.
 */
public class HashtableKeysEnum implements Enumeration {

	protected Object _first;
	protected Enumeration _rest;

	public HashtableKeysEnum(Hashtable container, String idKey) {
		_first = idKey;
		_rest = container.keys();
	}

	public boolean hasMoreElements() {
		return _first != null || _rest.hasMoreElements();
	}

	public Object nextElement() {
		if (_first != null) {
			Object o = _first;
			_first = null;
			return o;
		}
		if (!_rest.hasMoreElements())
			throw new NoSuchElementException();
		return _rest.nextElement();
	}
}
