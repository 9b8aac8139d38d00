package nlk.util;

/** A window that shows concept maps, each in a CMapComponent, one of which has the focus. */
public interface CMapComponentWndInterface {

	/** the map component that has the focus in this window */
	public CMapComponent getCMapComponentInFocus();
}
