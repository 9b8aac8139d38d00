package nlk.util;

import java.util.Hashtable;

/** Told by a CMapComponent when its selections change. */
public interface CMapUpdateListener {

	/**
	 * @param cmapComp the component whose selections changed
	 * @param selectedEntities for each selection name (DrawingContext.DEFAULT_SELECTION_NAME for
	 *        the unnamed one), the Vector of entities whose selection state changed
	 */
	public void selectionChanged(CMapComponent cmapComp, Hashtable selectedEntities);
}
