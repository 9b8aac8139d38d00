package nlk.indexer;

/**
 * Told when the sources or restrictions of a search change in the RestrictPanel.
 */
public interface RestrictPanelListener
{
	public void searchChanged(boolean localSearch, boolean serverSearch, boolean webSearch,
		boolean corporateSearch, boolean restrictions);
}
