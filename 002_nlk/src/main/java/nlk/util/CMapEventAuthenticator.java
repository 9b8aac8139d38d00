package nlk.util;

import core.event.ModuleEvt;

/**
 * Decides, for a map component in the specific edit mode (4), which map events may change it
 * (CMapComponent.setEditModeCMapEventAuthenticator).
 */
public interface CMapEventAuthenticator {

	public boolean isEventAllowed(ModuleEvt evt);
}
