package nlk.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The storage values of an ExtHashtable: first its id, then the table's values, in the same order
 * as HashtableKeysEnum gives the keys.
 */
public class HashtableElementsEnum extends HashtableKeysEnum {

	public HashtableElementsEnum(Hashtable container, Object id) {
		super(container, null);
		_first = id;
		_rest = container.elements();
	}
}
