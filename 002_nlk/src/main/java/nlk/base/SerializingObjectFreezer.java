/*
 * Wraps the given stream in one ObjectOutputStream and writes each StorableObject to it, flushing
 * after each one. saveObject then clears the object's modified mark, while saveObjectAsNew first
 * resets the stream.
 */
package nlk.base;

import edu.cyverix.exception.GenericXcp;

import java.io.ObjectOutputStream;
import java.io.OutputStream;

import nlk.exception.FreezeXcp;

/**
 * Writes stored objects with Java serialization; SerializingObjectDefroster reads them back.
 */
public class SerializingObjectFreezer implements ObjectFreezer
{
	/** the stream to which to write the objects */
	protected ObjectOutputStream _oos;

	public SerializingObjectFreezer(OutputStream os) throws FreezeXcp
	{
		if (null == os) throw new NullPointerException("os");
		try { _oos = new ObjectOutputStream(os); }
		catch (Exception ex)
		{
			throw new FreezeXcp(
				"could not construct an object output stream:\n" +
				GenericXcp.getGenericStackTrace(ex));
		}
	}

	public void saveObject(StorableObject so) throws FreezeXcp
	{
		write(so);
		// This runs only after write returns, so a failed write leaves the object marked modified.
		so.clearModified();
	}

	public void saveObjectAsNew(StorableObject so) throws FreezeXcp
	{
		// reset makes the stream forget the objects it has already written. This object, and all
		// it reaches, is then written in full rather than as back-references to earlier copies.
		try { _oos.reset(); }
		catch (Exception ex)
		{
			throw new FreezeXcp("error resetting the stream:\n" + GenericXcp.getGenericStackTrace(ex));
		}
		write(so);
	}

	private void write(StorableObject so) throws FreezeXcp
	{
		if (null == so) throw new NullPointerException("so");
		try
		{
			_oos.writeObject(so);
			_oos.flush();
		}
		catch (Exception ex)
		{
			throw new FreezeXcp("error saving object:\n" + GenericXcp.getGenericStackTrace(ex));
		}
	}
}
