package nlk.util;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/** A Vector that sorts its elements by their text (toString). */
public class SortableVector extends Vector {

	public SortableVector(int initialCapacity) {
		super(initialCapacity);
	}

	/** Holds the elements of the enumeration. */
	public SortableVector(Enumeration en) {
		while (en.hasMoreElements())
			addElement(en.nextElement());
	}

	public void sort() {
		Collections.sort(this, new Comparator() {
			public int compare(Object a, Object b) {
				return String.valueOf(a).compareTo(String.valueOf(b));
			}
		});
	}
}
