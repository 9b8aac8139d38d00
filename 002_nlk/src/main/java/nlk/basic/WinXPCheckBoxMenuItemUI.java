package nlk.basic;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicCheckBoxMenuItemUI;

/**
 * Check box menu item look installed by BasicMod under the Windows look and feel.
 */
public class WinXPCheckBoxMenuItemUI extends BasicCheckBoxMenuItemUI
{
	public static ComponentUI createUI(JComponent c)
	{
		return new WinXPCheckBoxMenuItemUI();
	}
}
