package nlk.indexer;

/**
 * Told when the search panel's options are shown or hidden, and when it is closed.
 */
public interface SearchPanelListener
{
	public void showClicked(boolean show);
	public void closeClicked();
}
