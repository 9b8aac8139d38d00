package nlk.base;

import nlk.exception.DefrostXcp;

/**
 * Reads back the stored objects that an ObjectFreezer wrote.
 */
public interface ObjectDefroster
{
	public StorableObject loadObject(ObjectId objectId) throws DefrostXcp;

	public StorableObject loadObject() throws DefrostXcp;
}
