package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** An enumeration with no elements; ENUMERATION is the shared instance. */
public class EmptyEnumeration implements Enumeration {

	public static final EmptyEnumeration ENUMERATION = new EmptyEnumeration();

	public boolean hasMoreElements() {
		return false;
	}

	public Object nextElement() {
		throw new NoSuchElementException();
	}
}
