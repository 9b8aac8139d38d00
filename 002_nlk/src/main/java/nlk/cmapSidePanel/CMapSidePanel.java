package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.BorderLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The side of a map window: a column of buttons, one for each panel that a module adds there
 * (in the order of their positions), and the area that shows the panel of the button pressed.
 */
public class CMapSidePanel extends JPanel {

	protected Box _buttons = Box.createVerticalBox();
	protected Vector _vButtons = new Vector();
	protected CMapSidePanelButton _displayed = null;

	public CMapSidePanel() {
		super(new BorderLayout());
		add(_buttons, BorderLayout.EAST);
	}

	public void addSidePanelButton(Icon normalIcon, Icon rolloverIcon, Icon pressedIcon, String text, String type,
			JComponent panel, Module module, int position) {
		removeSidePanelButton(type);
		CMapSidePanelButton b = new CMapSidePanelButton(this, normalIcon, rolloverIcon, pressedIcon, text, type,
				panel, module, position);
		int i = 0;
		while (i < _vButtons.size() && ((CMapSidePanelButton) _vButtons.elementAt(i))._position <= position)
			i++;
		_vButtons.insertElementAt(b, i);
		_buttons.add(b, i);
		refresh();
	}

	public CMapSidePanelButton getSidePanelButton(String type) {
		for (int i = 0; i < _vButtons.size(); i++) {
			CMapSidePanelButton b = (CMapSidePanelButton) _vButtons.elementAt(i);
			if (b._type.equals(type))
				return b;
		}
		return null;
	}

	public void removeSidePanelButton(String type) {
		CMapSidePanelButton b = getSidePanelButton(type);
		if (b == null)
			return;
		if (b == _displayed)
			collapse();
		_vButtons.removeElement(b);
		_buttons.remove(b);
		refresh();
	}

	public CMapSidePanelButton getDisplayedButton() {
		return _displayed;
	}

	/** shows the panel of b */
	public void expand(CMapSidePanelButton b) {
		collapse();
		_displayed = b;
		b.setSelected(true);
		add(b._panel, BorderLayout.CENTER);
		refresh();
	}

	/** hides the panel shown */
	public void collapse() {
		if (_displayed == null)
			return;
		remove(_displayed._panel);
		_displayed.setSelected(false);
		_displayed = null;
		refresh();
	}

	private void refresh() {
		revalidate();
		repaint();
	}
}
