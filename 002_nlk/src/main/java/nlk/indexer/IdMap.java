package nlk.indexer;

import java.util.Hashtable;

/**
 * Search results grouped under keys (a server, a resource id), with a title.
 */
public class IdMap
{
	private Hashtable _groups;
	private String _title;

	/** @param groups each key to a Vector of SearchResults */
	public IdMap(Hashtable groups, String title)
	{
		_groups = groups;
		_title = title;
	}

	public Hashtable getGroups() { return _groups; }
	public String getTitle() { return _title; }
}
