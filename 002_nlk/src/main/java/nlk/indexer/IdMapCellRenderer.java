package nlk.indexer;

/**
 * What a node of an IdMapPanel's tree holds: the text shown and, for a result, the SearchResult
 * (null for a group).
 */
public class IdMapCellRenderer
{
	private String _text;
	private SearchResult _searchResult;

	public IdMapCellRenderer(String text, SearchResult searchResult)
	{
		_text = text;
		_searchResult = searchResult;
	}

	public SearchResult getSearchResult() { return _searchResult; }

	public String toString() { return _text; }
}
