package nlk.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nlk.base.ConceptMap;
import nlk.exception.CloneXcp;

/** Copies values held by the storable containers, and whole storable objects. */
public class Cloner {

	/**
	 * Copy of a value that is not a StorableObject. Such values have a constructor taking their
	 * text (see ExtVector.qualifyElement), through which they are copied; immutable values
	 * (strings, numbers, booleans, characters) are shared.
	 */
	public static Object getCopy(Object ob) throws CloneXcp {
		if (ob == null || ob instanceof String || ob instanceof Number || ob instanceof Boolean
				|| ob instanceof Character)
			return ob;
		try {
			return ob.getClass().getConstructor(new Class[] { String.class }).newInstance(new Object[] { ob.toString() });
		} catch (Exception e) {
			throw new CloneXcp(ob.getClass().getName() + ": " + e);
		}
	}

	/** Deep copy through serialization; a copied concept map is made consistent as after loading. */
	public static Object deepCopy(Object ob) throws CloneXcp {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(ob);
			oos.close();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			Object copy = ois.readObject();
			ois.close();
			if (copy instanceof ConceptMap)
				((ConceptMap) copy).makeConsistent();
			return copy;
		} catch (Exception e) {
			throw new CloneXcp(String.valueOf(e));
		}
	}
}
