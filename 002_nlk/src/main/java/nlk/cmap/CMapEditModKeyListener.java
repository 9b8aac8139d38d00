package nlk.cmap;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens to the text typed in the zoom box of a map window: Enter applies the typed scale
 * through the box's own action handling, which reads the editor's text.
 */
public class CMapEditModKeyListener extends KeyAdapter
{
	protected CMapEditMod.ZoomComboBox _zoomBox;

	public CMapEditModKeyListener(CMapEditMod.ZoomComboBox zoomBox)
	{
		_zoomBox = zoomBox;
	}

	public void keyReleased(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			_zoomBox.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, "zoom"));
	}
}
