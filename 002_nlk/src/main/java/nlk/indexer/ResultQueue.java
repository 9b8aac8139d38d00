package nlk.indexer;

import java.util.Vector;

/**
 * Search results waiting to be shown, taken in the order they came.
 */
public class ResultQueue extends Vector
{
	public synchronized Object pop()
	{
		return remove(0);
	}
}
