package nlk.cmapSidePanel;

import core.base.Module;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * A button of a map window's side panel. It stands for one panel that a module puts beside the
 * map: pressing it shows that panel, pressing it again hides it.
 */
public class CMapSidePanelButton extends JToggleButton {

	protected CMapSidePanel _sidePanel;
	protected String _type;
	protected JComponent _panel;
	protected Module _module;
	protected int _position;

	public CMapSidePanelButton(CMapSidePanel sidePanel, Icon normalIcon, Icon rolloverIcon, Icon pressedIcon,
			String text, String type, JComponent panel, Module module, int position) {
		super(text, normalIcon);
		if (rolloverIcon != null) {
			setRolloverIcon(rolloverIcon);
			setRolloverEnabled(true);
		}
		if (pressedIcon != null)
			setPressedIcon(pressedIcon);
		setToolTipText(text);
		_sidePanel = sidePanel;
		_type = type;
		_panel = panel;
		_module = module;
		_position = position;
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (isSideButtonDisplayed())
					_sidePanel.collapse();
				else
					expandParentSidePanel();
			}
		});
	}

	/** opens the side panel on this button's panel */
	public void expandParentSidePanel() {
		_sidePanel.expand(this);
	}

	/** whether this button's panel is the one shown */
	public boolean isSideButtonDisplayed() {
		return _sidePanel.getDisplayedButton() == this;
	}

	public void setSideButtonNormalIcon(Icon icon) {
		setIcon(icon);
	}
}
