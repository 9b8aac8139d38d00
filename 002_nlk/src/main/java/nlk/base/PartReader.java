package nlk.base;

import java.util.Hashtable;

/**
 * Reads the parts of a resource that a module wrote beside it (see PartWriter): given the object
 * read and the readers of its parts keyed by part name, it adds what the parts hold.
 */
public interface PartReader
{
	public void readData(Object data, Hashtable partReaders);
}
