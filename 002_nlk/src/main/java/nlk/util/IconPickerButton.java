package nlk.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A button that opens a popup of choices, each an IconButtonInfo. Choosing one selects its value
 * and only then notifies the button's action listeners; closing the popup without a choice
 * notifies nobody.
 */
public class IconPickerButton extends JButton {

	protected IconButtonInfo[] _choices;
	protected int _selected;
	protected ImageIcon _defaultIcon;

	/**
	 * @param choices the choices offered
	 * @param selected index of the choice selected at first, -1 for none
	 * @param defaultIcon icon shown while no choice is selected
	 */
	public IconPickerButton(IconButtonInfo[] choices, int selected, ImageIcon defaultIcon) {
		super(defaultIcon);
		_choices = choices;
		_defaultIcon = defaultIcon;
		select(selected);
	}

	/** the value of the selected choice, null when none is selected */
	public Object getSelectedValue() {
		return (_selected < 0) ? null : _choices[_selected].value;
	}

	/** selects the choice whose value equals the given one; none for null or an unknown value */
	public void setSelectedValue(Object value) {
		int found = -1;
		for (int i = 0; value != null && i < _choices.length; i++)
			if (value.equals(_choices[i].value))
				found = i;
		select(found);
	}

	protected void select(int index) {
		_selected = index;
		ImageIcon icon = (index < 0 || _choices[index].buttonIcon == null) ? _defaultIcon : _choices[index].buttonIcon;
		setIcon(icon);
	}

	/** A press opens the popup instead of notifying the listeners. */
	protected void fireActionPerformed(final ActionEvent event) {
		JPopupMenu popup = new JPopupMenu();
		for (int i = 0; i < _choices.length; i++) {
			final int index = i;
			IconButtonInfo info = _choices[i];
			JMenuItem item = new JMenuItem(info.text, info.popupIcon != null ? info.popupIcon : info.buttonIcon);
			item.setToolTipText(info.toolTip);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					select(index);
					IconPickerButton.super.fireActionPerformed(event);
				}
			});
			popup.add(item);
		}
		popup.show(this, 0, getHeight());
	}
}
