package core.base;

import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;

/**
 * What holds a menu tree: a window (CoreWnd) or a popup (CorePopup).
 */
public interface CoreMenuContainer
{
	/** The window or popup type the container was registered under. */
	public String getContainerType();

	public String getTitle();

	public boolean getMenuItemState(Module m, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp;

	public void setMenuItemState(Module m, String menuSpec, boolean state) throws InvalidModuleXcp, InvalidMenuItemXcp;

	public boolean setMenuItemEnableVote(Module m, String menuSpec, boolean vote) throws InvalidModuleXcp, InvalidMenuItemXcp;

	public boolean getMenuItemEnableVote(Module m, String menuSpec) throws InvalidModuleXcp, InvalidMenuItemXcp;
}
