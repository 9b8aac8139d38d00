/*
 * Gives one element once, then reports no more and throws on further calls.
 */
package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** An enumeration over one element. */
public class SingleEnumeration implements Enumeration {

	protected Object _element;
	protected boolean _done = false;

	public SingleEnumeration(Object element) {
		_element = element;
	}

	public boolean hasMoreElements() {
		return !_done;
	}

	public Object nextElement() {
		if (_done)
			throw new NoSuchElementException();
		// A null element is still returned once; only _done tracks it.
		_done = true;
		return _element;
	}
}
