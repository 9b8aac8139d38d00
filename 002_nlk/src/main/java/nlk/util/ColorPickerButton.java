package nlk.util;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;

import nlk.base.ExtColor;

/**
 * A button that lets the user choose a color. A press opens a color chooser; the action
 * listeners are notified only once a color has been chosen, and _currentColor then holds it.
 */
public class ColorPickerButton extends JButton {

	/** the color chosen or set last, may be null */
	public ExtColor _currentColor = null;

	public ColorPickerButton(ImageIcon icon) {
		super(icon);
	}

	public ColorPickerButton(ImageIcon icon, ExtColor color) {
		this(icon);
		setColor(color);
	}

	public void setColor(ExtColor color) {
		_currentColor = color;
		setBackground(color);
	}

	protected void fireActionPerformed(ActionEvent event) {
		Color c = JColorChooser.showDialog(this, getToolTipText(), _currentColor);
		if (c == null)
			return;
		setColor(new ExtColor(c));
		super.fireActionPerformed(event);
	}
}
