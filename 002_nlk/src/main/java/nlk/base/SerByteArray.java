/*
 * Serializes the given object into a byte array when constructed and keeps only those bytes.
 */
package nlk.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * An object carried in its serialized form, as bytes.
 */
public class SerByteArray implements Serializable
{
	protected byte[] _bytes;

	public SerByteArray(Object obj)
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.close();
			_bytes = baos.toByteArray();
		}
		catch (IOException xcp)
		{
			// An object that cannot be serialized, for example one reaching a non-Serializable
			// field, surfaces here as an IllegalArgumentException carrying the I/O error's text.
			throw new IllegalArgumentException(xcp.toString());
		}
	}

	private static final long serialVersionUID = 1L;
}
