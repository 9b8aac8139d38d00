package nlk.base;

import nlk.exception.FreezeXcp;

/**
 * Writes stored objects to a store; SerializingObjectDefroster's counterpart.
 */
public interface ObjectFreezer
{
	/** writes the object and marks it not modified */
	public void saveObject(StorableObject so) throws FreezeXcp;

	/** writes the object whole, as if it had never been written */
	public void saveObjectAsNew(StorableObject so) throws FreezeXcp;
}
