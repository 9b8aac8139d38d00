package nlk.base;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * The identity of every stored object, server, folder and resource. An id is kept as its string
 * form: new ids are upper-case hex parts (a counter, the time and a random part) written one after
 * the other, so they hold no lower-case letter and no character that the index's queries read as
 * syntax (':' ends a field name there); any string read back is taken as it is.
 */
public class ObjectId implements Serializable
{
	/** creates a new id, unique on this and other machines */
	public ObjectId()
	{
		long count;
		synchronized (ObjectId.class) { count = ++_counter; }
		_id = (Long.toHexString(count)
			+ Long.toHexString(System.currentTimeMillis())
			+ Long.toHexString(_random.nextLong() & Long.MAX_VALUE)).toUpperCase();
	}

	/** creates the id whose string form is id, as toString gave it */
	public ObjectId(String id)
	{
		if (null == id) throw new NullPointerException("id");
		_id = id;
	}

	public boolean equals(Object o)
	{
		return (o instanceof ObjectId) && _id.equals(((ObjectId) o)._id);
	}

	public int hashCode()
	{
		return _id.hashCode();
	}

	public String toString()
	{
		return _id;
	}

	private final String _id;

	private static long _counter = 0;
	private static final SecureRandom _random = new SecureRandom();

	private static final long serialVersionUID = 1L;
}
