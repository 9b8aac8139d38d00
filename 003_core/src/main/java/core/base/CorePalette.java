package core.base;

import javax.swing.JDialog;

/**
 * A floating tool window that stays open beside the windows it works on.
 */
public class CorePalette extends JDialog
{
	public CorePalette()
	{
		setModal(false);
	}
}
