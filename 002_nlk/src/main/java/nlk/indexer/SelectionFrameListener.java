package nlk.indexer;

/**
 * Told when the items chosen in a SelectionFrame change.
 */
public interface SelectionFrameListener
{
	public void itemChanged();
}
