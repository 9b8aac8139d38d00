package core.base;

import java.awt.Component;

/**
 * Chooses, for a right click on a component of a window's view, the type of popup to show.
 */
public interface PopupChooser
{
	public String getPopupType(CoreWnd coreWnd, CoreView view, Component component);
}
