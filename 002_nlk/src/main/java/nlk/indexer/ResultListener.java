package nlk.indexer;

import java.util.Vector;

/**
 * Receives search results as they arrive.
 */
public interface ResultListener
{
	public void addResult(SearchResult result);
	public void addResult(Vector results);
}
